/*
 * Combines a search response into four typed lists (people, forum notes, forum modules and
 * groups), each built from its own sub-object of the JSON. parse hands each sub-object to that
 * type's factory, except the group list, which is built through BuLuoList's constructor directly.
 * blogList and tyAccountList are never set by parse and stay null unless a setter fills them.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 搜索结果（包括：人、帖子、模块、部落）
 *
 */
public class SearchResult extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Entry point for building from JSON; it delegates to the private constructor.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
			return new SearchResult(jsonObject);
		}

	};

	/**博文列表*/
	private ArrayList<BlogBo> blogList;

	/**论坛的部落*/
	private BuLuoList buLuoList;

	/**人*/
	private PeopleList peopleList;

	private TyAccountList tyAccountList;

	/**模块列表*/
	private ForumModuleList forumModuleList;
	/**帖子列表*/
	private ForumNoteList forumNoteList;

	/**
	 * @param js
	 * @throws JSONException
	 */
	private void parse(JSONObject js) throws JSONException {

		// All four keys are read with getJSONObject, so if any is missing or not an object, the
		// whole result fails with JSONException.
		JSONObject forumJSONObject = js.getJSONObject("bbs");//帖子
		JSONObject friendsJSONObject = js.getJSONObject("findPeople");//人
		JSONObject cityForumJSONObject = js.getJSONObject("searchNew");//模块
		JSONObject tyGroupJSONObject =  js.getJSONObject("groups");//部落

		// Keys and targets pair up as findPeople to people, bbs to forum notes, searchNew to
		// modules, and groups to BuLuoList.
		setPeopleList((PeopleList)PeopleList.ENTITY_CREATOR.createFromJSONObject(friendsJSONObject));
		setFormuNoteList((ForumNoteList)ForumNoteList.ENTITY_CREATOR.createFromJSONObject(forumJSONObject));
		setForumModuleList((ForumModuleList)ForumModuleList.ENTITY_CREATOR.createFromJSONObject(cityForumJSONObject));
		setBuLuoList(new BuLuoList(tyGroupJSONObject));

	}

	/**
	 * @return blogList
	 */
	public ArrayList<BlogBo> getBlogList() {
		return blogList;
	}


	/**
	 * @return buLuoList
	 */
	public BuLuoList getBuLuoList() {
		return buLuoList;
	}

	/**
	 * Returns the note list parsed from the "bbs" section.
	 */
	public ForumNoteList getFormuNoteList() {
		return forumNoteList;
	}

	/**
	 * 论坛模块
	 */
	public ForumModuleList getForumModuleList() {
		return forumModuleList;
	}

	/**
	 * 人的列表
	 */
	public PeopleList getPeopleList() {
		return peopleList;
	}


	/**
	 * Only filled through setTyAccountList; parse leaves it null.
	 */
	public TyAccountList getTyAccountList() {
		return tyAccountList;
	}

	/**
	 * @param blogList 要设置的 blogList
	 */
	public void setBlogList(ArrayList<BlogBo> blogList) {
		this.blogList = blogList;
	}


	/**
	 * @param buLuoList 要设置的 buLuoList
	 */
	public void setBuLuoList(BuLuoList buLuoList) {
		this.buLuoList = buLuoList;
	}


	/**
	 * 论坛帖子
	 */
	public void setFormuNoteList( ForumNoteList noteList) {
		this.forumNoteList = noteList;
	}

	/**
	 * 论坛模块
	 */
	public void setForumModuleList(ForumModuleList forumModuleList) {
		this.forumModuleList = forumModuleList;
	}

	/**
	 * 人的列表
	 */
	public void setPeopleList(PeopleList peopleList) {
		this.peopleList = peopleList;
	}

	public void setTyAccountList(TyAccountList tyAccountList) {
		this.tyAccountList = tyAccountList;
	}

	public SearchResult() {

	}

	/**
	 * 
	 * @param js
	 * @throws JSONException
	 */
	private SearchResult(JSONObject js) throws JSONException {
		parse(js);
	}

}
