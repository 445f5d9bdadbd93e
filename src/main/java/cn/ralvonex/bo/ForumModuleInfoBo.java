/*
 * Holds the details of one forum section: counts, name, description, picture, type, category id
 * and its managers parsed as ModuleManager entities. JSON enters only through ENTITY_CREATOR,
 * which calls the private constructor and then parse. Only the two counts have setters.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛模块信息
 *
 */
public final class ForumModuleInfoBo extends Entity {

	private static final long serialVersionUID = 1L;
	
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		
		@Override
		public Entity createFromJSONObject(JSONObject jo) throws JSONException {
			ForumModuleInfoBo module = new ForumModuleInfoBo(jo);
			return  module;
		}
	};
	
	/**
	 * For "12" this returns "moduleinfo_12"; a null moduleId gives "moduleinfo_null".
	 */
	public static String getCacheKey(String moduleId){
		return "moduleinfo_" + moduleId;
	}

	private int articleCount;		//帖子数
	private int replyCount;   //回复数
	private String mName; 			//名称
	 
	 private String mDescribe; 		//说明
	 
	 private String mPic; 			//图片
	 
	private String mType; 
	
	private String mCategoryId;	//模块ID
	
	private List<Entity> mModuleManagerList;

	public ForumModuleInfoBo() {

	}
	
	private ForumModuleInfoBo(JSONObject jo) throws JSONException {
		parse(jo);
	}
	
	/**
	 * optInt and optString return 0 and "" for missing keys, so absent fields do not raise
	 * JSONException.
	 */
	private void parse(JSONObject jo) throws JSONException {
		this.articleCount = jo.optInt("articleCount");
		this.replyCount = jo.optInt("replyCount");
		this.mName = jo.optString("name");
		this.mDescribe = jo.optString("describe");
		this.mPic = jo.optString("pic");
		this.mType = jo.optString("type");
		this.mCategoryId = jo.optString("categoryId");
		// The manager list stays null when "list" is missing, is not an array, or is empty, so
		// callers of getModuleManagerList must handle null.
		JSONArray ja = jo.optJSONArray("list");
		if( ja != null && ja.length() > 0){
			mModuleManagerList = new ArrayList<Entity>(); 
			for(int i = 0; i < ja.length(); i++){
				// getJSONObject throws JSONException if an element is not an object, which aborts
				// the whole parse.
				JSONObject joo = ja.getJSONObject(i);
				Entity moduleManager = ModuleManager.ENTITY_CREATOR.createFromJSONObject(joo);
				mModuleManagerList.add(moduleManager);
			}
		}
		
	}
	
	/**
	 * 帖子数
	 * @return
	 */
	public int getArticleCount() {
		return articleCount;
	}

	/**
	 * 获取模块ID
	 * @return
	 */
	public String getCategoryId() {
		return mCategoryId;
	}
	
	public String getDescribe() {
		return mDescribe;
	}
	
	
	/**
	 * 模块中的版主列表
	 * @return
	 */
	public List<Entity> getModuleManagerList() {
		return mModuleManagerList;
	}

	/**
	 * 名称
	 * @return
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * 图片
	 * @return
	 */
	public String getPic() {
		return mPic;
	}

	/**
	 * 回复数
	 * @return
	 */
	public int getReplyCount() {
		return replyCount;
	}

	public String getType() {
		return mType;
	}

	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
}
