/*
 * Turns a flat JSON object into one PushSwitchBo per key, using the key as categoryId and its
 * string value as pushCode. It is built only through ENTITY_CREATOR.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送开关的list bo
 * 
 */
public class PushSwitchBos extends Entity {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PushSwitchBos.class.getSimpleName();

    private final List<Entity> list;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new PushSwitchBos(json);
        }
    };

    protected PushSwitchBos(JSONObject json) throws JSONException {
        // The list must exist before parse runs, because parse appends to it.
        list = new ArrayList<Entity>();
        parse(json);
    }

    /**
     * @return the list
     */
    public List<Entity> getList() {
        return list;
    }

    protected void parse(JSONObject jsonObject) throws JSONException {
        // A null object or a null key iterator leaves the list empty rather than null.
        if (jsonObject == null) {
            return;
        }
        PushSwitchBo bo;
        String pushCode;
        Iterator<String> it = jsonObject.keys();
        if (it == null) {
            return;
        }
        // 每个键是版块ID，值是对应的推送开关码
        while (it.hasNext()) {
            String key = it.next();
            pushCode = jsonObject.getString(key.toString());

            bo = new PushSwitchBo();
            bo.setCategoryId(key.toString());
            bo.setPushCode(pushCode);
            list.add(bo);
        }
    }

}
