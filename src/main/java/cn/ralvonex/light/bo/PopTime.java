/*
 * Tracks the times a popup was shown at each position for one module, along with the module's id,
 * popup flag and time window copied from a FindModule. updatePopTime refreshes those fields and
 * records a time for one position. For storage, toJson flattens the per-position map into one
 * string. parse splits that string back into a SparseArray through stringToSparseArray.
 */
package cn.ralvonex.light.bo;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.FindModule;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出次数记录
 *
 */
public class PopTime extends Entity implements JsonParsable {
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new PopTime(json);
        }
    };
    /**
     * SEP1 separates a key from its value, and SEP2 ends each pair; for example {3:"a", 5:"b"}
     * becomes "3#a|5#b|".
     */
    private final static String           SEP1           = "#";
    private final static String           SEP2           = "|";

    public SparseArray<String> getPopTimesArray() {
        return popTimesArray;
    }

    private String              beginTime;
    private String              endTime;
    private int                 id;
    private boolean             isPopup;

    private SparseArray<String> popTimesArray;

    /**
     * A null array gives "". Only keys above 0 are written, so a time stored at position 0 or
     * below is not kept in the string.
     */
    private String sparseArrayToString(SparseArray<String> array) {
        StringBuffer sb = new StringBuffer();
        if (array == null) {
            return sb.toString();
        }
        for (int i = 0; i < array.size(); i++) {
            Integer key = array.keyAt(i);
            // 获取得到对应的key对应的value值
            if (key > 0) {
                String value = array.valueAt(i);
                sb.append(key + SEP1 + value);
                sb.append(SEP2);
            }
        }
        return sb.toString();
    }

    /**
     * An empty or null string gives null rather than an empty array.
     */
    private SparseArray<String> stringToSparseArray(String s) {
        if (TextUtils.isEmpty(s))
            return null;
        SparseArray<String> res = new SparseArray<String>();
        // The separator is escaped because split takes a regex and "|" is a regex operator; the
        // empty piece after the trailing "|" is dropped by split.
        String[] array = s.split("\\" + SEP2);
        for (String item : array) {
            // A piece with no "#" is skipped, and for "3#a#b" only "a" is kept as the value.
            String[] parts = item.split(SEP1);
            if (parts.length >= 2) {
                try {
                    // A non-integer key throws NumberFormatException, which is caught, so that
                    // pair is skipped. For example "3#a|x#b|" yields {3:"a"}.
                    Integer key = Integer.valueOf(parts[0]);
                    String value = parts[1];
                    res.put(key, value);

                } catch (NumberFormatException ex) {
                }
            }
        }
        return res;
    }

    /**
     * 复制得到
     * 
     * @param module
     */
    public void copyFromFindModule(FindModule module) {
        // Copies the module fields but leaves popTimesArray untouched, unlike updatePopTime.
        id = module.getId();
        isPopup = module.isPopup();
        beginTime = module.getBeginTime();
        endTime = module.getEndTime();
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public boolean isPopup() {
        return isPopup;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        id = JSONUtil.getInt(json, "id", 0);
        // A boolean true or any positive number counts as popped up.
        isPopup = json.optBoolean("isPopup", false) || JSONUtil.getInt(json, "isPopup", 0) > 0;
        String s = JSONUtil.getString(json, "popTimesArray", "");
        // popTimesArray becomes null when the key is missing or its string is empty.
        popTimesArray = stringToSparseArray(s);
        beginTime = JSONUtil.getString(json, "beginTime", "");
        endTime = JSONUtil.getString(json, "endTime", "");
    }

    public PopTime(JSONObject json) throws JSONException {
        parse(json);
    }

    public PopTime() {
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPopTimesArray(SparseArray<String> popTimesArray) {
        this.popTimesArray = popTimesArray;
    }

    public void setPopup(boolean isPopup) {
        this.isPopup = isPopup;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("id", id);
        // Written as a boolean; parse reads it back through optBoolean.
        json.put("isPopup", isPopup);
        json.put("beginTime", beginTime);
        json.put("endTime", endTime);
        json.put("popTimesArray", sparseArrayToString(popTimesArray));
    }

    /**
     * 更新 popTimeArray
     * 
     * @param module
     * @param position
     * @param time
     */

    public void updatePopTime(FindModule module, int position, String time) {
        // Refreshes the same four fields as copyFromFindModule, then creates the array lazily. A
        // put at an existing position replaces the earlier time.
        id = module.getId();
        isPopup = module.isPopup();
        beginTime = module.getBeginTime();
        endTime = module.getEndTime();
        if (popTimesArray == null) {
            popTimesArray = new SparseArray<String>();
        }
        popTimesArray.put(position, time);
    }
}
