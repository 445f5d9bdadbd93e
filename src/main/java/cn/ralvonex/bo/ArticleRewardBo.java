/*
 * Holds a reward summary for an article, namely how many rewards were given and their total, built
 * from JSON through ENTITY_CREATOR or filled by setters.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleRewardBo extends Entity {
	private static final long serialVersionUID = 8978798351311993340L;
	
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		
		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new ArticleRewardBo(json);
		}
	};
	/**
	 * 打赏次数
	 */
	private int recordCount;
	/**
	 * 打赏总额
	 */
	private double shangTotal;
	
	public ArticleRewardBo() {
	}




	public int getRecordCount() {
		return recordCount;
	}


	public double getShangTotal() {
		return shangTotal;
	}


	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}


	public void setShangTotal(double shangTotal) {
		this.shangTotal = shangTotal;
	}


	/**
	 * Missing keys fall back to 0 and 0d, so an article with no rewards and an absent payload
	 * field both read as zero.
	 */
	public ArticleRewardBo(JSONObject json) {
		recordCount = JSONUtil.getInt(json, "recordCount", 0);
		shangTotal =  JSONUtil.getDouble(json, "shangTotal", 0d);
	}
	
}
