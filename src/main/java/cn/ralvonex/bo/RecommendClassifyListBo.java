/*
 * Parses one page of recommended items. Each element of the "item" array is built into a ForumNote
 * by ForumNote's creator and kept in array order, while "nextId" and "firstId" are stored as
 * paging markers. Instances come from ENTITY_CREATOR, or from the no-arg constructor plus setters.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 推荐分类列表
 * 
 */
public final class RecommendClassifyListBo extends Entity {
    private static final long serialVersionUID = 1L;
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new RecommendClassifyListBo(json);
        }

    };

    /**
     * Null when the JSON has no "item" key; otherwise its capacity is set to the array length.
     */
    private ArrayList<Entity> list;

    private int nextId;
    private int firstId;

    public RecommendClassifyListBo() {

    }

    private RecommendClassifyListBo(final JSONObject json) throws JSONException {
        parse(json);
    }

    private void parse(final JSONObject json) throws JSONException {
        list = null;
        if (json.has("item")) {
            // getJSONArray throws JSONException when "item" holds something other than an array,
            // which aborts the whole parse.
            JSONArray array = json.getJSONArray("item");
            if (array != null) {
                list = new ArrayList<Entity>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // Every element must be an object; a single bad element throws and no list is
                    // kept.
                    JSONObject object = array.getJSONObject(i);
                    // The creator's result is cast to ForumNote but stored as Entity, so readers
                    // of getList must cast back themselves.
                    ForumNote entity = (ForumNote) ForumNote.ENTITY_CREATOR.createFromJSONObject(object);
                    list.add(entity);
                }
            }
        }
        // A missing key leaves the id at 0 on a freshly parsed instance.
        if (json.has("nextId")) {
            nextId = JSONUtil.getInt(json, "nextId", 0);
        }
        if (json.has("firstId")) {
            firstId = JSONUtil.getInt(json, "firstId", 0);
        }
    }

    public int getFirstId() {
        return firstId;
    }

    public ArrayList<Entity> getList() {
        return list;
    }

    public int getNextId() {
        return nextId;
    }

    public void setFirstId(final int firstId) {
        this.firstId = firstId;
    }

    public void setList(final ArrayList<Entity> list) {
        this.list = list;
    }

    public void setNextId(final int nextId) {
        this.nextId = nextId;
    }

}
