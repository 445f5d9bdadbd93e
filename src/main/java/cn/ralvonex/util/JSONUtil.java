/*
 * Converts business objects to and from JSON text. Single objects get a class-name tag so they can
 * be rebuilt later, and lists are wrapped in an object that holds a size field and a "list" array.
 * toJsonString writes the tag and parseString reads it back. encrypToJsonStr and decrypJsonStr add
 * CompressEncrypt hex encoding around that pair. The deprecated getters read one field and fall
 * back to a default when the object, key or value is missing or cannot be parsed.
 */
package cn.ralvonex.util;

import cn.ralvonex.bo.BlogContentList;
import cn.ralvonex.bo.Book;
import cn.ralvonex.bo.Chapter;
import cn.ralvonex.bo.ColumnInfo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.MessageRedpacketBo;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 * 
 */
public final class JSONUtil {

    /**
     * Key for the class tag. toJsonString writes it, and parseString(String, int, int) requires
     * it, throwing JSONException when it is absent.
     */
    private static final String CLASSNAME_KEY = "CLASSNAME";
    /**
     * Tags are compared with String.equals, so each must match exactly what toJsonString writes
     * for the same type, or a round trip cannot find its class by tag.
     */
    private static final String CLASS_NAME_FORUMNOTEPAGELIST = "cn.ralvonex.bo.ForumNotePageList";
    private static final String CLASS_NAME_NOTECONTENTLIST = "cn.ralvonex.bo.NoteContentList";
    private static final String CLASS_NAME_BOOK = "cn.ralvonex.bo.Book";
    private static final String CLASS_NAME_CHAPTER = "cn.ralvonex.bo.Chapter";
    private static final String CLASS_NAME_NOTECONTENT = "cn.ralvonex.bo.NoteContent";
    private static final String CLASS_NAME_USER = "cn.ralvonex.bo.User";
    private static final String CLASS_NAME_BLOGCONTENTLIST = "cn.ralvonex.bo.BlogContentList";
    /**
     * toJsonString writes this tag, but parseString does not match it, so such text is rebuilt
     * only through the type 5 fallback.
     */
    private static final String CLASS_NAME_COLUMNINFO = "cn.ralvonex.bo.ConlumnInfo";
    private static final String CLASS_NAME_VIPINFO = "cn.ralvonex.bo.VipInfoBo";
    /**
     * Taken from the class itself, so it follows any rename of MessageRedpacketBo, unlike the
     * literal tags above.
     */
    private static final String CLASS_NAME_MSGREDPACKET = MessageRedpacketBo.class.getName();
    /**
     * Key for the element count in list JSON. Both list writers set it, and parse and parseList
     * read it before they touch the "list" array.
     */
    private static final String LIST_SIZE = "LISTZIE";

    /**
     * Values for the type argument of parseString(String, int, int); types 2 and 5 are also
     * handled there without named constants.
     */
    public static final int SOURCE_TB_OFFLINE = 0;
    public static final int SOURCE_TB_OFFLINEDATA = 1;

    /**
     * Returns the first of keys present in jsonObject, checked in array order, or null if none is
     * present; e.g. keys {"a","b"} on an object holding only "b" gives "b".
     */
    public static String getTag(JSONObject jsonObject, String[] keys) {
        String tag = null;
        for (int i = 0, len = keys.length; i < len; i++) {
            tag = keys[i];
            if (jsonObject.has(tag)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * A null object, a missing key or a JSON null all give defaultValue; otherwise the result is
     * the value's toString, so a number comes back in its text form.
     */
    @Deprecated
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        // 约定key一定存在且不为null,但约定不成立也不报解析错误
        if (jsonObject == null) {
            return defaultValue;
        }
        Object value = null;
        try {
            // Checking has and isNull first covers both a missing key and an explicit null before
            // get, which throws on a missing key.
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.get(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value == null) {
            return defaultValue;
        }
        return value.toString();
    }

    @Deprecated
    public static String getString(JSONObject jsonObject, String[] keys, String defaultValue) {
        // Tries the keys in order and reads the first one present.
        String tag = getTag(jsonObject, keys);
        return getString(jsonObject, tag, defaultValue);
    }

    @Deprecated
    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        // 约定key一定存在且不为null,但约定不成立也不报解析错误
        if (jsonObject == null) {
            return defaultValue;
        }
        Object value = null;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.get(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            // Parses the value's text, so the string "42" gives 42, while "4.2" or a number beyond
            // int range falls back to defaultValue.
            return Integer.parseInt(value.toString());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Deprecated
    public static int getInt(JSONObject jsonObject, String[] keys, int defaultValue) {
        String tag = getTag(jsonObject, keys);
        return getInt(jsonObject, tag, defaultValue);
    }

    @Deprecated
    public static Double getDouble(JSONObject jsonObject, String key, Double defaultValue) {
        // 约定key一定存在且不为null,但约定不成立也不报解析错误
        if (jsonObject == null) {
            return defaultValue;
        }
        Object value = null;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.get(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            // Works on the text form, so "1e3" gives 1000.0 and non-numeric text gives
            // defaultValue.
            return Double.parseDouble(value.toString());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Deprecated
    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        // 约定key一定存在且不为null,但约定不成立也不报解析错误
        if (jsonObject == null) {
            return defaultValue;
        }
        Object value = null;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.get(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            // Boolean.parseBoolean never throws: any text other than "true" (case ignored) gives
            // false, not defaultValue.
            return Boolean.parseBoolean(value.toString());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Deprecated
    public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
        // 约定key一定存在且不为null,但约定不成立也不报解析错误
        if (jsonObject == null) {
            return defaultValue;
        }
        Object value = null;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.get(key);
            } else {
                return defaultValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            // Same as getInt, except that a parse failure is printed before the default is
            // returned.
            return Long.parseLong(value.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Returns the nested object under key, or null when the key is missing or holds a non-object;
     * a null jsonObject also ends in null because the exception is caught.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        JSONObject result = null;
        try {
            result = jsonObject.getJSONObject(key);
        } catch (Exception e) {
            // missing or non-object value yields null
        }
        return result;
    }

    /**
     * Reads list JSON as written by toJson(List<Entity>). It builds one cls instance per array
     * element through its no-argument constructor and fills it with parse, dropping instances that
     * are not Entity. A size of 0 returns an empty list without reading "list"; a missing size or
     * array throws JSONException.
     */
    public static List<Entity> parse(String source, Class<? extends JsonParsable> cls) throws JSONException {
        JSONObject jsonObject = new JSONObject(source);
        int size = jsonObject.getInt(LIST_SIZE);
        if (size == 0) {
            return new ArrayList<Entity>();
        }

        // size only presizes the list; the number of elements read comes from the array length.
        List<Entity> list = new ArrayList<Entity>(size);

        JSONArray jsonArray = jsonObject.getJSONArray("list");
        // A failure while building an element stops the loop but keeps the elements already
        // parsed, so the result can be shorter than the array.
        try {
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JsonParsable entity = cls.newInstance();
                entity.parse(jsonArray.getJSONObject(i));
                if (entity instanceof Entity)
                    list.add((Entity) entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Same flow as parse, but every instance is kept as JsonParsable; this is the reader for
     * toJsonString(List).
     */
    public static List<JsonParsable> parseList(String content, Class<? extends JsonParsable> cls) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        int size = jsonObject.getInt(LIST_SIZE);
        if (size == 0) {
            return new ArrayList<JsonParsable>();
        }

        List<JsonParsable> list = new ArrayList<JsonParsable>(size);

        JSONArray jsonArray = jsonObject.getJSONArray("list");
        try {
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JsonParsable obj = cls.newInstance();
                obj.parse(jsonArray.getJSONObject(i));
                list.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 加密JSon字串
     * 
     * @param source 需要加密的数据
     * @return 加密后的字串
     */
    public static String encrypToJsonStr(JsonParsable source) {
        // Returns null if serialising or encrypting throws, e.g. UnsupportedOperationException for
        // a type that toJsonString does not tag.
        String returnValue = null;
        try {
            returnValue = toJsonString(source);
            returnValue = CompressEncrypt.encrypthexstring(returnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * 解密JSon字串
     * 
     * @param source 需要解密的数据
     * @return 解密并解析后的对象, 解析失败时为解密后的字串
     */
    public static Object decrypJsonStr(String source, Class<? extends JsonParsable> cls) {
        // Returns null for null input or when decryption yields null. If parsing ends in
        // JSONException, for example decrypted text that is not JSON, the decrypted string itself
        // is returned, so callers must check the result's type.
        Object returnValue = null;
        source = (source != null) ? CompressEncrypt.decrypthexstring(source) : null;
        if (source != null) {
            try {
                returnValue = parseString(source, cls);
            } catch (JSONException e) {
                e.printStackTrace();
                return source;
            }
        }
        return returnValue;
    }

    public static JsonParsable parseString(String content) throws JSONException {
        // Passing -1 for both arguments disables the type fallback, so content without a known tag
        // throws.
        return parseString(content, -1, -1);
    }

    /**
     * Writes the size and each element's toJson output without class tags, so reading the text
     * back needs parseList with the element class; two elements give
     * {"LISTZIE":2,"list":[{...},{...}]}.
     */
    public static String toJsonString(List<JsonParsable> list) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LIST_SIZE, list.size());
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject object = new JSONObject();
            JsonParsable entity = list.get(i);
            entity.toJson(object);
            jsonArray.put(object);
        }
        jsonObject.put("list", jsonArray);
        return jsonObject.toString();
    }

    /**
     * Writes source's tag into a new object and then lets source add its own fields to that same
     * object, so toJson must not reuse the tag key.
     */
    public static String toJsonString(JsonParsable source) throws JSONException {
        String className = null;

        // Checks run in order and the first instanceof match wins, so a subclass of an earlier
        // type takes that earlier tag.
        if (source instanceof Book) {
            className = CLASS_NAME_BOOK;
        } else if (source instanceof Chapter) {
            className = CLASS_NAME_CHAPTER;
        } else if (source instanceof ForumNotePageList) {
            className = CLASS_NAME_FORUMNOTEPAGELIST;
        } else if (source instanceof NoteContent) {
            className = CLASS_NAME_NOTECONTENT;
        } else if (source instanceof NoteContentList) {
            className = CLASS_NAME_NOTECONTENTLIST;
        } else if (source instanceof User) {
            className = CLASS_NAME_USER;
        } else if (source instanceof BlogContentList) {
            className = CLASS_NAME_BLOGCONTENTLIST;
        } else if (source instanceof ColumnInfo) {
            className = CLASS_NAME_COLUMNINFO;
        } else if (source instanceof VipInfoBo) {
            className = CLASS_NAME_VIPINFO;
        } else if (source instanceof MessageRedpacketBo) {
            className = CLASS_NAME_MSGREDPACKET;
        } else {
            // Any other type, and also a null source, since instanceof is false for null, ends
            // here.
            throw new UnsupportedOperationException("not supported");
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CLASSNAME_KEY, className);
        source.toJson(jsonObject);
        return jsonObject.toString();
    }

    public static JsonParsable parseString(String content, Class<? extends JsonParsable> cls) throws JSONException {
        // First tries the given class, ignoring any tag. If instantiation or parsing fails, the
        // error is printed and the tag path is used instead, which throws JSONException when
        // content is not JSON or has no tag.
        try {
            JsonParsable source = cls.newInstance();
            JSONObject jsonObject = new JSONObject(content);
            source.parse(jsonObject);
            return source;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseString(content, -1, -1);
    }

    /**
     * Picks the class from the tag. Only when no tag matches are type and detailType consulted,
     * and both must be non-negative. E.g. an unknown tag with type 2 and detailType 1 gives a
     * Chapter. A missing tag key throws at getString, before any fallback.
     */
    public static JsonParsable parseString(String content, int type, int detailType) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        String className = jsonObject.getString(CLASSNAME_KEY);
        JsonParsable source = null;
        if (CLASS_NAME_BOOK.equals(className)) {
            source = new Book();
        } else if (CLASS_NAME_CHAPTER.equals(className)) {
            source = new Chapter();
        } else if (CLASS_NAME_FORUMNOTEPAGELIST.equals(className)) {
            source = new ForumNotePageList();
        } else if (CLASS_NAME_NOTECONTENT.equals(className)) {
            source = new NoteContent();
        } else if (CLASS_NAME_NOTECONTENTLIST.equals(className)) {
            source = new NoteContentList();
        } else if (CLASS_NAME_BLOGCONTENTLIST.equals(className)) {
            source = new BlogContentList();
        } else if (CLASS_NAME_USER.equals(className)) {
            source = new User();
        } else if (CLASS_NAME_VIPINFO.equals(className)) {
            source = new VipInfoBo();
        } else if (CLASS_NAME_MSGREDPACKET.equals(className)) {
            source = new MessageRedpacketBo();
        }
        if (source == null) {
            if ((type >= 0) && (detailType >= 0)) {
                if (type == SOURCE_TB_OFFLINE) {
                    if (detailType == 0) {
                        source = new ForumNotePageList();
                    } else if (detailType == 1) {
                        source = new NoteContentList();
                    }
                } else if (type == SOURCE_TB_OFFLINEDATA) {
                    // Type 1 ignores detailType beyond the non-negative check.
                    source = new NoteContentList();
                } else if (type == 2) {
                    if (detailType == 0) {
                        source = new Book();
                    } else if (detailType == 1) {
                        source = new Chapter();
                    }
                } else if (type == 5) {
                    source = new ColumnInfo();
                }
            }
            if (source == null) {
                // Reached when neither the tag nor the type selects a class, e.g. type 3, or type
                // 0 with detailType 2.
                throw new UnsupportedOperationException("not supported");
            }
        }
        // The whole object, tag field included, is handed to the instance's parse.
        source.parse(jsonObject);
        return source;
    }

    /**
     * A null or empty list gives null rather than "[]".
     */
    public static String list2String(List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONArray jsonarray = new JSONArray();
        for (String str : list) {
            jsonarray.put(str);
        }
        return jsonarray.toString();
    }

    /**
     * Returns null when str is not a JSON array; optString gives non-string elements in text form,
     * e.g. 5 becomes "5".
     */
    public static ArrayList<String> string2List(String str) {
        try {
            JSONArray jsonarray = new JSONArray(str);
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0, l = jsonarray.length(); i < l; i++) {
                list.add(jsonarray.optString(i));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike toJsonString(List), the size counts every entry, including non-JsonParsable ones that
     * are skipped, so the size can exceed the array length.
     */
    public static String toJson(List<Entity> list) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LIST_SIZE, list.size());
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            Entity entity = list.get(i);
            if (entity instanceof JsonParsable) {
                JsonParsable source = (JsonParsable) entity;
                JSONObject object = new JSONObject();
                source.toJson(object);
                jsonArray.put(object);
            }
        }
        jsonObject.put("list", jsonArray);
        return jsonObject.toString();
    }

    /**
     * Writes obj's fields without a class tag, so the text can be read back only through
     * parseString(content, cls).
     */
    public static String toJson(JsonParsable obj) throws JSONException {
        JSONObject object = new JSONObject();
        obj.toJson(object);
        return object.toString();
    }

}
