/*
 * Keeps objects in a process-wide HashMap keyed by string, each wrapped with the time it was
 * stored, and returns them only while they are at most an hour old. getInstance lazily builds one
 * shared instance. put stamps each entry, and get removes stale ones when they are read, so an
 * expired entry stays in memory until someone asks for it again.
 */
package cn.ralvonex.light.cache;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * the mem cache
 */
public class MemCache {
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    private static final int CACHE_MILLIS = (1000 * 60 * 60);
    private static Map<String, CacheCls> mCacheMap;
    private static MemCache mInstance;

    /**
     * The map is static but is replaced here, so calling new MemCache() directly empties the cache
     * shared with the instance from getInstance().
     */
    public MemCache() {
        mCacheMap = new HashMap<>();
    }

    public static MemCache getInstance() {
        if (mInstance == null) {
            mInstance = new MemCache();
        }
        return mInstance;
    }

    public Object get(@NonNull String key) {
        CacheCls cacheCls = mCacheMap.get(key);
        if (cacheCls == null) {
            return null;
        }
        // Strictly greater-than: an entry read exactly 3,600,000 ms after put is still returned,
        // while one read at 3,600,001 ms is removed and null comes back.
        if (System.currentTimeMillis() - cacheCls.mCreateMillis > CACHE_MILLIS) {
            mCacheMap.remove(key);
            return null;
        }
        return cacheCls.mObj;
    }

    public void put(@NonNull String key, @NonNull Object obj) {
        // Putting an existing key replaces its entry and restarts its hour.
        mCacheMap.put(key, new CacheCls(obj));
    }

    private class CacheCls {
        private final Object mObj;
        private final long mCreateMillis;

        private CacheCls(@NonNull Object obj) {
            this.mObj = obj;
            mCreateMillis = System.currentTimeMillis();
        }
    }
}
