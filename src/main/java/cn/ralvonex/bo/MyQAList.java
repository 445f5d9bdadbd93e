/*
 * Parses a page of question-and-answer items plus a nextId cursor, in one of two shapes chosen by
 * the creator used. ENTITY_CREATOR fills the list with ForumNote entries, and
 * ENTITY_INVITATE_CREATOR fills it with QAInvitateMeInfo entries. Both paths share parse and
 * differ only in the datatype passed to it.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的问答列表
 */
public final class MyQAList extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * 帖子列表
     */
    private List<Entity> list;

    /**
     * 下一个ID
     */
    private int nextId;

    public MyQAList() {

    }

    public MyQAList(final JSONObject json) throws JSONException {
        parse(json, 0);
    }

    /**
     * The int argument only selects this overload; parsing always uses datatype 1, the invitation
     * shape.
     */
    private MyQAList(final JSONObject json, int datatype) throws JSONException {
        parse(json, 1);
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jso) throws JSONException {
            return new MyQAList(jso);
        }

    };

    public static final JsonCreator.EntityJsonCreator ENTITY_INVITATE_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jso) throws JSONException {
            return new MyQAList(jso, 1);
        }

    };

    /**
     * datatype 0 builds ForumNote items and 1 builds QAInvitateMeInfo items; any other value still
     * allocates the list but adds nothing to it. A present list key whose value is not an array
     * makes getJSONArray throw.
     */
    private void parse(final JSONObject json, int datatype) throws JSONException {
        list = null;
        if (json.has("list")) {
            JSONArray jsArray = json.getJSONArray("list");
            if (jsArray != null) {
                list = new ArrayList<Entity>(jsArray.length());
                for (int i = 0; i < jsArray.length(); ++i) {
                    JSONObject subJso = jsArray.getJSONObject(i);
                    if (datatype == 0) {
                        ForumNote subObj = (ForumNote) ForumNote.ENTITY_CREATOR.createFromJSONObject(subJso);
                        list.add(subObj);
                    } else if (datatype == 1) {
                        QAInvitateMeInfo subObj = (QAInvitateMeInfo) QAInvitateMeInfo.ENTITY_CREATOR.createFromJSONObject(subJso);
                        list.add(subObj);
                    }
                }
            }
        }
        // nextId keeps its previous value, 0 on a new object, when the key is absent.
        if (json.has("nextId")) {
            nextId = json.optInt("nextId", 0);
        }
    }

    public List<Entity> getList() {
        return list;
    }

    public int getNextId() {
        return nextId;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

}
