/*
 * Holds one stock tied to article rewards, parsed with org.json's opt getters, plus a selection
 * flag that lives only in memory. The constructor runs parse and swallows its JSONException, so
 * construction still completes on bad input; ArticleStockList creates one of these for each array
 * element.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏过的股票
 */
public class ArticleStock extends Entity implements JsonParsable {

    private static final long      serialVersionUID = 5823835057220939676L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR   = new JsonCreator.EntityJsonCreator() {

                                                               @Override
                                                               public Entity createFromJSONObject(JSONObject json)
                                                                       throws JSONException {

                                                                   return new ArticleStock(json);
                                                               }
                                                           };

    private String              stockCode;

    private String              stockName;
    
    private int                 counter;

    private long                updateTime;
    
    private boolean isSelect;	// 用于标注选中.

    /**
     * A JSONException is printed and otherwise ignored, leaving the fields at their defaults; a
     * null json fails inside parse with NullPointerException, which this catch does not handle.
     */
    public ArticleStock(JSONObject json) {
        try {
			parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }


    public int getCounter() {

        return counter;
    }

    public String getStockCode() {

        return stockCode;
    }

    public String getStockName() {

        return stockName;
    }

    public long getUpdateTime() {

        return updateTime;
    }


    /**
     * isSelect is never read from or written to JSON, so a freshly parsed stock always starts
     * unselected.
     */
    public boolean isSelect() {
		return isSelect;
	}

	/**
	 * The opt getters do not throw on missing keys: stockCode and stockName become empty strings,
	 * and updateTime and counter become 0. For {"stockCode":"X1","counter":3}, stockName is empty
	 * and updateTime is 0.
	 */
	@Override
    public void parse(JSONObject json) throws JSONException {

        this.stockCode = json.optString("stockCode");
        this.stockName = json.optString("stockName");
        this.updateTime = json.optLong("updateTime");
        this.counter = json.optInt("counter");
    }


    public void setCounter(int counter) {

        this.counter = counter;
    }

    public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}


	public void setStockCode(String stockCode) {

        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {

        this.stockName = stockName;
    }

    public void setUpdateTime(long updateTime) {

        this.updateTime = updateTime;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {

    }

}
