/*
 * Thin static wrappers around an MMKV instance: each store overload writes one typed value with
 * encode, each getter reads it back with the matching decode call, and remove deletes a key. The
 * caller passes the MMKV instance on every call, so nothing is held here, and values are written
 * key by key rather than as a collected map.
 */
package cn.ralvonex.light.util;

import com.tencent.mmkv.MMKV;

/**
 * MMKV的存储，不使用HashMap等形式进行写的调用
 */
public class MMKVStoreUtils {

    public static void remove(MMKV mmkv, String key) {
        mmkv.removeValueForKey(key);
    }

    /**
     * Java picks the store overload from the value's static type, so store(mmkv, "k", 1) writes an
     * int while store(mmkv, "k", 1L) writes a long; read it back with the getter of the same type.
     */
    public static void store(MMKV mmkv, String key, String value) {
        mmkv.encode(key, value);
    }

    public static void store(MMKV mmkv, String key, boolean value) {
        mmkv.encode(key, value);
    }

    public static String getString(MMKV mmkv, String key, String def) {
        return mmkv.decodeString(key, def);
    }

    public static boolean getBoolean(MMKV mmkv, String key, boolean def) {
        return mmkv.decodeBool(key, def);
    }

    /**
     * Getters without a def argument fall back to MMKV's own default for a missing key.
     */
    public static boolean getBoolean(MMKV mmkv, String key) {
        return mmkv.decodeBool(key);
    }

    public static void store(MMKV mmkv, String key, float value) {
        mmkv.encode(key, value);
    }

    public static float getFloat(MMKV mmkv, String key, float def) {
        return mmkv.decodeFloat(key, def);
    }

    public static float getFloat(MMKV mmkv, String key) {
        return mmkv.decodeFloat(key);
    }

    public static void store(MMKV mmkv, String key, int value) {
        mmkv.encode(key, value);
    }

    public static int getInt(MMKV mmkv, String key, int def) {
        return mmkv.decodeInt(key, def);
    }

    public static int getInt(MMKV mmkv, String key) {
        return mmkv.decodeInt(key);
    }

    public static void store(MMKV mmkv, String key, long value) {
        mmkv.encode(key, value);
    }

    public static long getLong(MMKV mmkv, String key, long def) {
        return mmkv.decodeLong(key, def);
    }

    public static long getLong(MMKV mmkv, String key) {
        return mmkv.decodeLong(key);
    }

    public static String getString(MMKV mmkv, String key) {
        return mmkv.decodeString(key);
    }

    public static byte[] getByteArray(MMKV mmkv, String key) {

        return mmkv.decodeBytes(key);
    }

    public static void store(MMKV mmkv, String key, byte[] byteArray) {
        mmkv.encode(key, byteArray);
    }

}
