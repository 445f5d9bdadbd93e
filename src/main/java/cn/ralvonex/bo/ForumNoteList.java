/*
 * Holds a list of forum notes and a total. ENTITY_CREATOR goes through parseNote, which builds
 * each note with ForumNote's creator from either "list" or "notes". The private constructor that
 * takes a category id goes through parse instead, which passes that id into every ForumNote it
 * builds.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForumNoteList extends Entity {

	/**
	 * 分区
	 */
	private String categoryid;
	
	private int total;
	
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		
		@Override
		public Entity createFromJSONObject(JSONObject jo) throws JSONException {
			ForumNoteList forumNoteList = new ForumNoteList(jo);
			return  forumNoteList;
		}
	};
	
	private List<Entity> _list;

	public ForumNoteList() {

	}
	
	private ForumNoteList(JSONObject jo) throws JSONException {
		parseNote(jo);
	}
	
	private ForumNoteList(String categoryid, JSONObject jo) throws JSONException {
		this.categoryid = categoryid;
		// categoryid must be assigned before parse, because parse hands it to each note.
		parse(jo);
	}
	
	/**
	 * total is read with getInt, which throws JSONException when the value is not numeric.
	 */
	private void parse(JSONObject jo) throws JSONException {
		if(jo.has("total")){
			total = jo.getInt("total");
		}
		// Reset so that a missing or JSON-null "list" yields a null list.
		_list = null;
		if (!jo.isNull("list")) {
			JSONArray ja = jo.getJSONArray("list");
			
			if (ja != null) {
				_list = new ArrayList<Entity>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = ja.getJSONObject(i);
					ForumNote forumNote = new ForumNote(categoryid, joo);
					_list.add(forumNote);
				}
			}
		}
	}
	
	public String getCategoryid() {
		return categoryid;
	}

	public List<Entity> getList() {
		return _list;
	}
	
	public int getTotal() {
		return total;
	}
	
	/**
     * 准备解析访问的数据
     */
    public void parseNote(JSONObject jo) throws JSONException {
        // When "total" is absent, the current total is left unchanged.
        if (jo.has("total")) {
            total = jo.getInt("total");
        }
        JSONArray ja = null;
        // "list" takes precedence, so "notes" is ignored when both keys exist. If neither exists,
        // _list is set to null.
        if (jo.has("list")) {
            ja = jo.getJSONArray("list");
        } else if (jo.has("notes")) {
            ja = jo.getJSONArray("notes");
        }
        if (ja != null) {
            _list = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joo = ja.getJSONObject(i);
                ForumNote forumNote = ((ForumNote) ForumNote.ENTITY_CREATOR.createFromJSONObject(joo));
                _list.add(forumNote);
            }
        } else {
            _list = null;
        }
    }
	
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public void setList(List<Entity> _list) {
		this._list = _list;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
