/*
 * Wraps a page of reward notifications: the total count from the response plus a list of
 * MsgRewardBo entries. It is built only through ENTITY_CREATOR or the setters.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新打赏信息
 */
public class MsgRewardList extends Entity {
    private static final long serialVersionUID = 1L;

    private List<Entity> list;

    private int total;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jso) throws JSONException {
            return new MsgRewardList(jso);
        }

    };

    /**
     * The list is built only when total is positive; with total 0 or missing, list stays null
     * rather than empty. When total is positive the list key is required, and getJSONArray throws
     * if it is absent. total is not checked against the array length, so total 5 with three
     * entries yields a list of three.
     */
    private void parse(JSONObject jso) throws JSONException {
        this.total = jso.optInt("total", 0);
        if (this.total > 0) {
            JSONArray jsArray = jso.getJSONArray("list");
            if (jsArray != null) {
                int size = jsArray.length();
                this.list = new ArrayList<Entity>(size);
                for (int i = 0; i < size; ++i) {
                    list.add(new MsgRewardBo(jsArray.getJSONObject(i)));
                }
            }
        }
    }

    public List<Entity> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    private MsgRewardList(JSONObject jso) throws JSONException {
        parse(jso);
    }
}
