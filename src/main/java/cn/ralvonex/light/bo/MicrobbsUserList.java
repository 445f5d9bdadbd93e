/*
 * Builds a list of SecretMicrobbsUserCard from the JSON array under list, one card per element, in
 * array order.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部落成员列表
 */
public class MicrobbsUserList extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new MicrobbsUserList(json);
        }
    };

    /**
     * Final and created empty, so getUserList never returns null. It returns this live list, so
     * callers that add or remove items change this object.
     */
    private final List<SecretMicrobbsUserCard> userList = new ArrayList<>();

    public MicrobbsUserList() {
    }

    public MicrobbsUserList(JSONObject json) throws JSONException {
        // Without a list key the list stays empty. If any element is not an object, getJSONObject
        // throws and the whole parse fails.
        if (json.has("list")) {
            JSONArray array = json.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                userList.add(new SecretMicrobbsUserCard(array.getJSONObject(i)));
            }
        }
    }

    public List<SecretMicrobbsUserCard> getUserList() {
        return userList;
    }
}
