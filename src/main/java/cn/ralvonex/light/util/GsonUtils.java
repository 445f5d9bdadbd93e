package cn.ralvonex.light.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * json格式转换工具类
 */
public class GsonUtils {

    /**
     * Gson instances are thread-safe, so this one instance is shared by every call.
     */
    private static final Gson gson = new Gson();

    /**
     * 将对象转换为json格式
     *
     * @param obj 对象
     * @return String
     */
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * 将json转换为List<Map<String,T>>
     * <p/>
     * <p>
     * 解析：List<Map<String,T>> mapList = gson.fromJson(json,new
     * TypeToken<List<Map<String,T>>>(){}.getType());
     * </p>
     *
     * @param json  json
     * @param clazz 泛型类对象
     * @return List<Map < String, T>>
     */
    public static <T> List<Map<String, T>> toListMap(String json, Class<T> clazz) {
        Type type = TypeToken.getParameterized(List.class,
                TypeToken.getParameterized(Map.class, String.class, clazz).getType()).getType();
        return gson.fromJson(json, type);
    }

    /**
     * 将json转换为List<T>
     *
     * @param json  json
     * @param clazz 泛型类对象
     * @param <T>   泛型对象
     * @return List<T>
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        return gson.fromJson(json, type);
    }

    /**
     * 将json转换为Map<String,T>
     *
     * @param json  json
     * @param clazz 泛型类对象
     * @param <T>   对象
     * @return Map<String, T>
     */
    public static <T> Map<String, T> toMap(String json, Class<T> clazz) {
        Type type = TypeToken.getParameterized(Map.class, String.class, clazz).getType();
        return gson.fromJson(json, type);
    }


    /**
     * 将json转换为指定的对象
     *
     * @param json  json
     * @param clazz 泛型类对象
     * @param <T>   对象
     * @return 泛型对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Gson returns null for null or empty input instead of throwing.
        return gson.fromJson(json, clazz);
    }

    /**
     * 将json转换为List<T>
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        // Each element is deserialized against clazz, and the list keeps the array order.
        List<T> list = new ArrayList<>();
        Gson gson = new Gson();
        // Input whose top level is not a JSON array throws IllegalStateException here.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();

        for (final JsonElement elem : array) {
            list.add(gson.fromJson(elem, clazz));
        }
        return list;
    }


}
