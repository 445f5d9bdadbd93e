/*
 * Holds cache entries in a process-wide LRU map keyed by string, bounded by an eighth of the
 * maximum heap in bytes. getInstance builds the shared instance lazily; clear empties the map and
 * drops the instance, so the next getInstance call starts a fresh cache.
 */
package com.android.thinkive.framework.cache;

import android.support.v4.util.LruCache;

/**
 * 内存cache。
 */
public class DataMemoryCache implements Cache {
    private LruCache<String, Entry> memoryCache;

    private static DataMemoryCache instance;

    private DataMemoryCache(){
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory()/8);
    	memoryCache = new LruCache<String, Entry>(cacheSize) {
            @Override
            protected final int sizeOf(String key, Entry value) {
            	// Each entry weighs its data length plus 9, so a 100-byte entry counts 109 against
            	// the byte limit.
            	int entrySize = 1 + 8 + value.data.length;
                return entrySize;
            }
        };
    }

    public synchronized static DataMemoryCache getInstance(){
        if(instance == null){
            instance = new DataMemoryCache();
        }

        return instance;
    }
    
    @Override
    public Entry get(String key) {
        return memoryCache.get(key);
    }

    @Override
    public void put(String key, Entry entry) {
    	memoryCache.put(key, entry);
    }

    @Override
    public void initialize() {
    	// do nothing
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {
    	Entry entry = get(key);
        if (entry != null) {
            // A full expiry zeroes the ttl; the entry is put back either way, which also makes it
            // the most recently used.
            if (fullExpire) {
                entry.ttl = 0;
            }
            put(key, entry);
        }
    }

    @Override
    public void remove(String key) {
    	memoryCache.remove(key);
    }

    @Override
    public void clear() {
    	memoryCache.evictAll();
    	if(instance != null){
    		instance = null;
    	}
    }
}
