/*
 * Base for entity parsers. parseJsonArray reads a response object and requires its success field
 * to equal 1, then walks through data to the list array and returns it. It returns null on a parse
 * error, a non-1 flag or an empty array. Subclasses supply parse to fill themselves from one JSON
 * object.
 */
package cn.ralvonex.parse;

import cn.ralvonex.bo.Entity;

import io.reactivex.annotations.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 数据abstract类
 */
public abstract class ParseBase extends Entity {

  private final String[] JSON_ARRAY_KEYS = {"data", "list"};

  /**
   * @param jsonText 返回数据
   * @return JSONArray list数组
   */
  protected JSONArray parseJsonArray(@NonNull String jsonText) {
    try {
      JSONObject resultObject = new JSONObject(jsonText);
      if (resultObject.getInt("success") == 1) {
        JSONObject jsonObject = resultObject;
        // Descends through every key but the last; with {"data","list"} that is just data.
        for (int i = 0; i < JSON_ARRAY_KEYS.length - 1; ++i) {
          jsonObject = jsonObject.getJSONObject(JSON_ARRAY_KEYS[i]);
        }

        JSONArray jsonArray = jsonObject.getJSONArray(JSON_ARRAY_KEYS[JSON_ARRAY_KEYS.length - 1]);
        if (jsonArray.length() == 0) {
          return null;
        } else {
          return jsonArray;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  protected abstract void parse(@NonNull JSONObject jsonObject) throws JSONException;
}
