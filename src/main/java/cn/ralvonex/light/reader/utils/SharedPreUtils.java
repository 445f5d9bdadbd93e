/*
 * Keeps reader settings in one private preferences file behind a lazily created instance. Its
 * typed getters and setters delegate to SharedPreferences. Objects go through Gson: putObject
 * stores them as JSON text, and getObject parses that text back into the given class.
 */
package cn.ralvonex.light.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvonex.QingApplication;

import com.google.gson.Gson;

/**
 * 读书模块的偏好设置（SharedPreferences）；对象以 JSON 保存。
 */
public class SharedPreUtils {

    private static final String SHARED_NAME = "ralvonex_reader_pref";

    /**
     * Declared volatile for the double-checked lock in getInstance.
     */
    private static volatile SharedPreUtils sInstance;

    private final SharedPreferences mPreferences;

    private final Gson mGson = new Gson();

    private SharedPreUtils() {
        mPreferences = QingApplication.getsContext().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreUtils getInstance() {
        if (sInstance == null) {
            synchronized (SharedPreUtils.class) {
                if (sInstance == null) {
                    sInstance = new SharedPreUtils();
                }
            }
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, so the call returns before the value is saved.
        // Reads in this process still see the new value at once.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void putObject(String key, Object value) {
        // A null value stores a null string, which SharedPreferences treats as removing the key.
        // getObject then returns null for that key.
        mPreferences.edit().putString(key, value == null ? null : mGson.toJson(value)).apply();
    }

    /**
     * @return 未保存过时为 null
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
