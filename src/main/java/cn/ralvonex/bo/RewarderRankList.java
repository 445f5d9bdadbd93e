/*
 * Turns a reward-ranking JSON object into counters plus a list of RewarderDetail entries. The
 * private constructor, reached through ENTITY_CREATOR, runs parse once. The public no-arg
 * constructor and the setters let callers build one by hand.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RewarderRankList extends Entity {
	/**
	 * Factory that builds an instance from JSON; it only delegates to the private constructor, so
	 * any JSONException from parse reaches the caller.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject jsonObject)
				throws JSONException {
			return new RewarderRankList(jsonObject);
        }
        
    };
	
	private int dsCount;
	/**打赏的会员用户列表*/
	private List<Entity> list;
	/*累计打赏金额*/
	private double shangAmount;
	/**打赏会员列表记录数*/
	private int shangCount;
	/*总记录数*/
	private int total;
	/*会员打赏数量*/
	private long totalShang;
	
	/**
	 * @param js
	 * @throws JSONException
	 */
	private void parse(JSONObject js) throws JSONException
	{
		// total, dsCount and totalShang use the strict getters, so a payload missing any of them
		// throws JSONException and no object is built; shangCount and shangAmount fall back to 0
		// instead.
		total = js.getInt("total");
		dsCount = js.getInt("dsCount");		
		totalShang = js.getLong("totalShang");
		shangCount = js.optInt("shangCount");
		shangAmount = js.optDouble("shangAmount", 0);
		// list stays null when "list" is absent or not an array, but becomes an empty list for
		// "list": [], so callers can tell the two cases apart.
		list = null;
		JSONArray listArray = js.optJSONArray("list");
		if(listArray != null)
		{
		    list = new ArrayList<Entity>();
		    for(int i = 0; i < listArray.length(); i++)
		    {
		        JSONObject rewarderDetailJSONObject = listArray.getJSONObject(i);
		        // Each element goes through RewarderDetail's factory; an element that is not a
		        // JSON object makes getJSONObject throw, which aborts the whole parse.
		        RewarderDetail rewarderDetail = (RewarderDetail)RewarderDetail.ENTITY_CREATOR.createFromJSONObject(rewarderDetailJSONObject);
		        list.add(rewarderDetail);
		    }
		}
	}
	
	/**
	 * 
	 * @param js
	 * @throws JSONException
	 */
	private RewarderRankList(final JSONObject js) throws JSONException
	{
	 	parse(js); 
	}
	
	public RewarderRankList()
	{
	    
	}
	
	/**
	 * @return dsCount
	 */
	public int getDsCount()
	{
		return dsCount;
	}
	
	
	/**
	 * @return list
	 */
	public List<Entity> getList()
	{
		return list;
	}
	
	
	/**
	 * @return shangAmount
	 */
	public double getShangAmount()
	{
		return shangAmount;
	}
	
	
	/**
	 * @return shangCount
	 */
	public int getShangCount()
	{
		return shangCount;
	}
	
	
	/**
	 * @return total
	 */
	public int getTotal()
	{
		return total;
	}
	
	
	/**
	 * @return totalShang
	 */
	public long getTotalShang()
	{
		return totalShang;
	}

	/**
	 * @param dsCount 要设置的 dsCount
	 */
	public void setDsCount(int dsCount)
	{
		this.dsCount = dsCount;
	}
	
	
	/**
	 * @param list 要设置的 list
	 */
	public void setList(List<Entity> list)
	{
		this.list = list;
	}
	
	
	/**
	 * @param shangAmount 要设置的 shangAmount
	 */
	public void setShangAmount(double shangAmount)
	{
		this.shangAmount = shangAmount;
	}
	
	
	/**
	 * @param shangCount 要设置的 shangCount
	 */
	public void setShangCount(int shangCount)
	{
		this.shangCount = shangCount;
	}
	
	
	/**
	 * @param total 要设置的 total
	 */
	public void setTotal(int total)
	{
		this.total = total;
	}
	
	
	/**
	 * @param totalShang 要设置的 totalShang
	 */
	public void setTotalShang(long totalShang)
	{
		this.totalShang = totalShang;
	}
}
