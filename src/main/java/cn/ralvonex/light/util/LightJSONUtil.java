/*
 * Turns JsonParsable objects into JSON strings tagged with a type name, and rebuilds them from
 * such strings. toJsonString writes the tag under CLASSNAME_KEY and lets the object add its own
 * fields. The one-argument parseString reads the tag back to pick the class to create. The
 * two-argument parseString first tries a caller-given class and falls back to the tag on any
 * failure.
 */
package cn.ralvonex.light.util;

import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.NoticeBo;
import cn.ralvonex.light.bo.EmceeBo;
import cn.ralvonex.light.bo.ReplyRemindBo;

import org.json.JSONException;
import org.json.JSONObject;

public class LightJSONUtil {

    /**
     * Tag strings written under CLASSNAME_KEY; they are only compared as strings, never loaded as
     * classes, so a value must match between toJsonString and parseString.
     */
    private static final String CLASS_NAME_MARKBO = "cn.ralvonex.bo.markBo";
    private static final String CLASS_NAME_ReplyRemindBo = "cn.ralvonex.bo.replyRemindBo";
    private static final String CLASS_NAME_EmceeBo = "cn.ralvonex.light.bo.EmceeBo";
    private static final String CLASS_NAME_NoticeBo = "cn.ralvonex.bo.NoticeBo";
    private static final String CLASSNAME_KEY = "CLASSNAME";

    /**
     * 按指定类型解析，失败时按字符串中记录的类型解析
     *
     * @throws JSONException
     */
    public static JsonParsable parseString(String jsonString, Class<? extends JsonParsable> clazz) throws JSONException {
        // Any exception here, whether from instantiation, malformed JSON or parse, falls back to
        // the tag; malformed JSON then throws JSONException from the fallback as well.
        try {
            JsonParsable jsonParsable = clazz.newInstance();
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonParsable.parse(jsonObject);
            return jsonParsable;
        } catch (Exception e) {
            e.printStackTrace();
            return parseString(jsonString);
        }
    }

    /**
     * 做类型判断，将对象连同类型名转换为字符串
     *
     * @throws JSONException
     */
    public static String toJsonString(JsonParsable t) throws JSONException {
        // Every branch either reassigns className or throws, so this initial value never reaches
        // the output.
        String className = CLASS_NAME_EmceeBo;
        if (t instanceof MarkBo) {
            className = CLASS_NAME_MARKBO;
        } else if (t instanceof ReplyRemindBo) {
            className = CLASS_NAME_ReplyRemindBo;
        } else if (t instanceof EmceeBo) {
            className = CLASS_NAME_EmceeBo;
        } else if (t instanceof NoticeBo) {
            className = CLASS_NAME_NoticeBo;
        } else {
            throw new UnsupportedOperationException("not supported");
        }
        JSONObject object = new JSONObject();
        object.put(CLASSNAME_KEY, className);
        t.toJson(object);
        return object.toString();
    }

    /**
     * 做类型判断，分别从字符串中解析对象
     *
     * @throws JSONException
     */
    public static JsonParsable parseString(String jsonString) throws JSONException {
        // getString throws JSONException when the tag key is absent.
        JSONObject json = new JSONObject(jsonString);
        String className = json.getString(CLASSNAME_KEY);
        if (className == null) {
            return null;
        }
        JsonParsable jsonParsable = null;
        if (CLASS_NAME_MARKBO.equals(className)) {
            jsonParsable = new MarkBo();
        }
        if (CLASS_NAME_ReplyRemindBo.equals(className)) {
            jsonParsable = new ReplyRemindBo();
        }
        if (CLASS_NAME_EmceeBo.equals(className)) {
            jsonParsable = new EmceeBo();
        }
        if (CLASS_NAME_NoticeBo.equals(className)) {
            jsonParsable = new NoticeBo();
        }
        // An unknown tag throws UnsupportedOperationException instead of returning null.
        if (jsonParsable == null) {
            throw new UnsupportedOperationException("not supported");
        }
        jsonParsable.parse(json);
        return jsonParsable;
    }
}
