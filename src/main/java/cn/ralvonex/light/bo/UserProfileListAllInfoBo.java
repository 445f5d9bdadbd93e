/*
 * Parses a JSON object into one combined entry list from the "articles" and "videos" arrays, plus
 * the article and video counts. ENTITY_CREATOR and the public constructor both go through parse.
 * Article entries come first in the list, and video entries are appended after them.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileListAllInfoBo extends Entity {

	/**
	 * 创建新的实体
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new UserProfileListAllInfoBo(json);
		}
	};

	private int articlesCount;
	private int videosCount;
	private List<Entity> list;

	public UserProfileListAllInfoBo(JSONObject json) throws JSONException {
		parse(json);
	}

	public int getArticlesCount() {
		return articlesCount;
	}

	public List<Entity> getList() {
		return list;
	}

	public int getVideosCount() {
		return videosCount;
	}

	public void parse(JSONObject json) throws JSONException {
		 if(json.has("articles"))
	        {
	            JSONArray nbos = json.optJSONArray("articles");
	            if(nbos!=null){
	                list=new ArrayList<>(nbos.length());
	                for(int i=0;i<nbos.length();i++)
	                {
	                    // getJSONObject throws JSONException if an element is not an object, which
	                    // aborts the whole parse.
	                    JSONObject julist = nbos.getJSONObject(i);
	                    // Every element is built and cast as RalvonexAccountListInfoBo, whichever
	                    // array it came from.
	                    RalvonexAccountListInfoBo	userBo= (RalvonexAccountListInfoBo) RalvonexAccountListInfoBo.ENTITY_CREATOR.createFromJSONObject(julist);
	                    list.add(userBo);
	                }
	            }
	            
	        }
		
		 if(json.has("videos"))
	        {
	            JSONArray nbos = json.optJSONArray("videos");
	            if(nbos!=null){
	                // A new list is created here only when "articles" was not an array; otherwise
	                // the videos are appended to the article list. For example, 2 articles and 3
	                // videos give a list of 5. If neither key holds an array, list stays null.
	                if(json.optJSONArray("articles")==null) list=new ArrayList<>(nbos.length());
	                for(int i=0;i<nbos.length();i++)
	                {
	                    JSONObject julist = nbos.getJSONObject(i);
	                    RalvonexAccountListInfoBo	userBo= (RalvonexAccountListInfoBo) RalvonexAccountListInfoBo.ENTITY_CREATOR.createFromJSONObject(julist);
	                    list.add(userBo);
	                }
	            }
	            
	        }
		 
		  // Each count keeps its previous value (0 on a new object) when its key is absent; optInt
		  // returns 0 when the value is not a number.
		  if (json.has("articlesCount")) {
			  articlesCount = json.optInt("articlesCount", 0);
	        }
		  
		  if (json.has("videosCount")) {
			  videosCount = json.optInt("videosCount", 0);
	        }

	}

	public void setArticlesCount(int articlesCount) {
		this.articlesCount = articlesCount;
	}

	public void setList(List<Entity> list) {
		this.list = list;
	}

	public void setVideosCount(int videosCount) {
		this.videosCount = videosCount;
	}

}
