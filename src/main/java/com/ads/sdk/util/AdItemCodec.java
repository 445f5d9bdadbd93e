/*
 * Converts beans to and from org.json by reflection. toJSONObject walks the class and its
 * superclasses and converts each annotated field through toJsonValue, which recurses into arrays,
 * lists and nested beans. fromJson builds the bean through its no-argument constructor and fills
 * fields through fromJsonValue, which recurses back into fromJson for nested objects. Both
 * directions use name for the key, so a bean written by one reads back through the other.
 */
package com.ads.sdk.util;

import com.by.kp.JSONConvertable;
import com.by.kp.JSONProperty;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON for the SDK's beans: every field marked {@link JSONProperty} is written and read under the
 * annotation's name (or the field's name), recursively for beans, arrays and lists.
 */
public class AdItemCodec {

    public static JSONObject toJson(Object bean) {
        return toJSONObject(bean);
    }

    public static JSONObject encode(Object bean) {
        return toJSONObject(bean);
    }

    public static JSONObject toJSONObject(Object bean) {
        JSONObject json = new JSONObject();
        if (bean == null) {
            return json;
        }
        // Subclass fields are visited first. When a superclass declares a field with the same key,
        // its put comes later and its value wins.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                JSONProperty p = f.getAnnotation(JSONProperty.class);
                if (p == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(bean);
                    // Null fields are left out of the object instead of being written as JSON
                    // null.
                    if (v != null) {
                        json.put(name(p, f), toJsonValue(v));
                    }
                } catch (Exception e) {
                    // A field that fails is logged under code 100 with its name and skipped, so
                    // the rest of the object is still written.
                    ErrorLogger.logException(e, 100, new Object[]{f.getName()});
                }
            }
        }
        return json;
    }

    private static Object toJsonValue(Object v) {
        if (v instanceof String || v instanceof Number || v instanceof Boolean) {
            return v;
        }
        // Primitive arrays work too: Array.get boxes each element, so an int[] {1, 2} becomes
        // [1,2].
        if (v.getClass().isArray()) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < Array.getLength(v); i++) {
                Object e = Array.get(v, i);
                a.put(e == null ? JSONObject.NULL : toJsonValue(e));
            }
            return a;
        }
        if (v instanceof List) {
            JSONArray a = new JSONArray();
            for (Object e : (List<?>) v) {
                a.put(e == null ? JSONObject.NULL : toJsonValue(e));
            }
            return a;
        }
        // AdItem is encoded field by field here instead of through its own toJSON. Any other
        // value, such as a Map, falls through to toJSONObject and yields only its annotated
        // fields, which is {} when it has none.
        if (v instanceof JSONConvertable && !(v instanceof com.by.kp.AdItem)) {
            return ((JSONConvertable) v).toJSON();
        }
        return toJSONObject(v);
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            // The no-argument constructor may be private but must exist; without it the whole call
            // logs and returns null.
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T bean = ctor.newInstance();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    JSONProperty p = f.getAnnotation(JSONProperty.class);
                    if (p == null || Modifier.isStatic(f.getModifiers()) || !json.has(name(p, f))) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object value = fromJsonValue(json.opt(name(p, f)), f.getType(), f.getGenericType());
                    // A JSON null leaves a primitive field at its default, since setting null on
                    // it would throw.
                    if (value != null || !f.getType().isPrimitive()) {
                        f.set(bean, value);
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            // Any failure, such as "abc" in an int field, discards the whole bean. A nested bean
            // that fails only leaves its own field null, because the inner fromJson catches the
            // failure.
            ErrorLogger.logException(e, 100, new Object[]{type.getName()});
            return null;
        }
    }

    private static Object fromJsonValue(Object v, Class<?> type, Type generic) {
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any value is accepted as text: the number 5 becomes "5", and a nested object becomes
            // its JSON string.
            return String.valueOf(v);
        }
        if (type == int.class || type == Integer.class) {
            // Numbers are narrowed, so 3.9 becomes 3 for an int. Strings are parsed and throw on
            // bad text.
            return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(String.valueOf(v));
        }
        if (type == long.class || type == Long.class) {
            return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(String.valueOf(v));
        }
        if (type == float.class || type == Float.class) {
            return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(String.valueOf(v));
        }
        if (type == double.class || type == Double.class) {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(String.valueOf(v));
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any string other than "true", in any case, reads as false.
            return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v));
        }
        if (type.isArray() && v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            Object array = Array.newInstance(type.getComponentType(), a.length());
            for (int i = 0; i < a.length(); i++) {
                Array.set(array, i, fromJsonValue(a.opt(i), type.getComponentType(), type.getComponentType()));
            }
            return array;
        }
        if (List.class.isAssignableFrom(type) && v instanceof JSONArray) {
            Class<?> element = Object.class;
            if (generic instanceof ParameterizedType) {
                // Only a plain class argument is used. A wildcard or nested generic leaves element
                // as Object, and the raw JSON values are stored.
                Type t = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (t instanceof Class) {
                    element = (Class<?>) t;
                }
            }
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) {
                list.add(element == Object.class ? a.opt(i) : fromJsonValue(a.opt(i), element, element));
            }
            return list;
        }
        if (v instanceof JSONObject) {
            return fromJson((JSONObject) v, type);
        }
        // Types not handled above, such as char, come back null when the value is not a JSON
        // object.
        return null;
    }

    private static String name(JSONProperty p, Field f) {
        // An empty annotation value falls back to the field's own name.
        return p.value().length() > 0 ? p.value() : f.getName();
    }
}
