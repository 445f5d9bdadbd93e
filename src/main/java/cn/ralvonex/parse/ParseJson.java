/*
 * Generic parser that turns a success-flagged response into a list of T built by reflection.
 * parseData unwraps the data object and records message on failure; parseJsonArray then takes the
 * first present array key, and each element becomes a T through its no-arg constructor and parse.
 * Entries under activity, stick and recommend are parsed too and placed at the front, with
 * ForumNote results flagged by their key. The paged parseList also stores page size, number, total
 * and page count on the instance, so one instance holds the last call's paging state.
 */
package cn.ralvonex.parse;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.ralvonex.bo.ForumNote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson<T extends ParseBase> {

  /**
   * Default keys tried in order when the caller passes none; the first present key wins even if
   * its array is empty.
   */
  private final String[] JSON_ARRAY_KEYS = {"list", "items", "item", "user", "rows"};
  /**
   * Position in this array is the flag passed to setSpeciality, matching ACTIVITY_TYPE, STICK_TYPE
   * and RECOMMEND_TYPE.
   */
  private final String[] SPECIAL_ARTICLE_KEY = {"activity", "stick", "recommend"};
  private String mMessage;
  private int mTotal;
  private int mPageCount;
  private int mPageSize;
  private int mPageNo;
  private static final int ACTIVITY_TYPE = 0;

  private static final int STICK_TYPE = 1;
  private static final int RECOMMEND_TYPE = 2;

  private T createInstance(Class<T> t, JSONObject json) {
    T data = null;
    try {
      // T needs an accessible no-arg constructor; any failure here or in parse drops the element
      // by returning null.
      data = t.newInstance();
      data.parse(json);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return data;
  }

  private JSONObject parseData(@NonNull String jsonText) {
    jsonText = jsonText.trim();
    if (jsonText.length() == 0) {
      return null;
    }

    JSONObject resultObject;
    try {
      resultObject = new JSONObject(jsonText);
      // optInt yields 0 when success is missing, so such a response counts as failure and message
      // is stored.
      if (resultObject.optInt("success") != 1) {
        mMessage = resultObject.optString("message");
        return null;
      }
      if (resultObject.has("data")) {
        return resultObject.getJSONObject("data");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public List<T> parseList(Class<T> t, @NonNull String jsonText, int pageSize, int pageNo, @Nullable String[] keysArray) {
    this.mPageSize = pageSize;
    this.mPageNo = pageNo;
    JSONObject dataObject = parseData(jsonText);
    if (dataObject == null) {
      return null;
    }
    try {
      if (dataObject.has("total")) {
        mTotal = dataObject.getInt("total");

        // Ceiling division: total 45 with pageSize 20 gives 2, and the remainder 5 bumps it to 3.
        // pageSize must be non-zero, since ArithmeticException is not caught here.
        mPageCount = mTotal / pageSize;
        if ((mTotal % pageSize) != 0) {
          mPageCount++;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return parseJsonArray(t, dataObject, keysArray);
  }

  public List<T> parseList(Class<T> t, @NonNull String jsonText, @Nullable String[] keysArray) {
    jsonText = jsonText.trim();
    if (jsonText.length() == 0) {
      return null;
    }

    JSONObject dataObject = parseData(jsonText);
    if (dataObject == null) {
      return null;
    }
    return parseJsonArray(t, dataObject, keysArray);
  }

  private List<T> parseJsonArray(Class<T> t, JSONObject json, String[] keysArray) {
    List<T> specList = parseSpecialList(t, json);
    JSONArray jsonArray;
    if (keysArray == null) {
      jsonArray = parseJsonArray(json, JSON_ARRAY_KEYS);
    } else {
      jsonArray = parseJsonArray(json, keysArray);
    }
    if (jsonArray == null) {
      return specList;
    }

    List<T> normalList = parseNormalList(t, jsonArray);
    if (normalList == null) {
      return specList;
    } else if (specList == null) {
      return normalList;
    } else {
      // Special items go first: specials [a] and normal [x, y] give [a, x, y].
      normalList.addAll(0, specList);
      return normalList;
    }

  }

  protected List<T> parseNormalList(Class<T> t, JSONArray jsonArray) {
    List<T> list = new ArrayList<>();
    T object;
    for (int i = 0; i < jsonArray.length(); ++i) {
      JSONObject jsonObject;
      try {
        // A non-object element fails the cast and is skipped rather than ending the loop.
        jsonObject = (JSONObject) jsonArray.get(i);
      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }

      object = createInstance(t, jsonObject);
      if (null != object) {
        list.add(object);
      }
    }
    // Null rather than an empty list signals nothing parsed; parseJsonArray relies on this to fall
    // back to specList.
    return list.size() == 0 ? null : list;
  }

  protected List<T> parseSpecialList(Class<T> t, JSONObject json) {
    List<T> list = new ArrayList<>();
    T object ;
    for (int i = 0; i < SPECIAL_ARTICLE_KEY.length; ++i) {
      String key = this.SPECIAL_ARTICLE_KEY[i];
      if (json.has(key)) {
        JSONObject jsonObject = json.optJSONObject(key);
        object = createInstance(t, jsonObject);
        if (null != object) {
          if (object instanceof ForumNote) {
            setSpeciality((ForumNote) object, i);
          }
          list.add(object);
        }
      }
    }

    return list.size() == 0 ? null : list;
  }

  protected JSONArray parseJsonArray(@NonNull JSONObject jsonObject, @NonNull String[] keysArray) {
    try {
      for (String key : keysArray) {
        if (jsonObject.has(key)) {
          JSONArray jsonArray = jsonObject.getJSONArray(key);
          if (jsonArray.length() == 0) {
            // An empty array is reported as null, and the search stops at this key without trying
            // later keys.
            jsonArray = null;
          }

          return jsonArray;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }


  private void setSpeciality(ForumNote entity, int flag) {
    switch (flag) {
      case ACTIVITY_TYPE:
        entity.setActivity(true);
        break;
      case STICK_TYPE:
        entity.setStickFlag(true);
        break;
      case RECOMMEND_TYPE:
        entity.setRecommend(true);
        break;
      default:
        break;
    }
  }
}
