/*
 * Parses the current user's paged chat list into a total count and a list of MessageUserBo rows.
 * Only the static ENTITY_CREATOR reaches the private JSON constructor, which runs parse once. Any
 * total of zero or below leaves list null instead of empty, so callers must check for null.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户的聊天列表
 */
public class MessageUserList extends Entity {

    /**
     * Fixed serial version so the serialized form stays stable across builds.
     */
    private static final long serialVersionUID = -6923255117452964629L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new MessageUserList(jsonObject);
        }
    };

    // 记录数
    private int total;

    // 列表
    private List<Entity> list;

    public List<Entity> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(final List<Entity> list) {
        this.list = list;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    // ====================================================
    // JSON解析数据
    // ====================================================
    private void parse(final JSONObject json) throws JSONException {
        this.total = JSONUtil.getInt(json, "total", 0);
        // A total of 0 or below skips the array entirely, even if "list" holds entries, and list
        // stays null.
        if (this.total > 0) {
            // Total only sizes the initial capacity; the entry count comes from the array, so
            // total 3 with a two-element array gives a list of 2.
            this.list = new ArrayList<Entity>(total);
            // getJSONArray throws JSONException when "list" is absent or not an array, and that
            // exception leaves the creator uncaught.
            final JSONArray array = json.getJSONArray("list");
            if (array != null) {
                int length = array.length();
                for (int index = 0; index < length; index++) {
                    list.add(new MessageUserBo(array.getJSONObject(index)));
                }
            }
        }
    }

    public MessageUserList() {
        super();
    }

    private MessageUserList(final JSONObject json) throws JSONException {
        parse(json);
    }
}
