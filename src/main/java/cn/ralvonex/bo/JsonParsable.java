/*
 * Two-way JSON mapping: parse fills the object, and toJson writes its fields into a given
 * JSONObject.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParsable {
    public void parse(JSONObject jsonObject) throws JSONException;

    public void toJson(JSONObject jsonObject) throws JSONException;
}
