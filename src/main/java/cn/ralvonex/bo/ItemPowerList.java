/*
 * Parses a JSON object holding a "needsms" flag and a "list" array of ItemPower objects, building
 * each element through ItemPower.ENTITY_CREATOR.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemPowerList extends Entity {
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new ItemPowerList(jsonObject);
        }
    };

    private boolean needsms;

    private List<ItemPower> mItemPowerList;

    public ItemPowerList(JSONObject jsonObject) throws JSONException {
        // optBoolean gives false when the key is absent.
        needsms = jsonObject.optBoolean("needsms");
        // A missing or non-array "list" leaves mItemPowerList null, while an empty array gives an
        // empty list, so callers must check for null.
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null) {
            mItemPowerList = new ArrayList<ItemPower>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Throws JSONException if an element is not an object, which ends the whole parse.
                JSONObject object = jsonArray.getJSONObject(i);
                ItemPower itemPower = (ItemPower) ItemPower.ENTITY_CREATOR.createFromJSONObject(object);
                mItemPowerList.add(itemPower);
            }
        }
    }

    public List<ItemPower> getItemPowerList() {
        return mItemPowerList;
    }

    public boolean isNeedsms() {
        return needsms;
    }

    public void setItemPowerList(List<ItemPower> mItemPowerList) {
        this.mItemPowerList = mItemPowerList;
    }

    public void setNeedsms(boolean needsms) {
        this.needsms = needsms;
    }
}
