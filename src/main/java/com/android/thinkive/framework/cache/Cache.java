/*
 * Declares keyed storage of Entry values, with set-up, per-key invalidation, removal and clearing.
 */
package com.android.thinkive.framework.cache;

/**
 * A cache of entries by key.
 */
public interface Cache {
    Entry get(String key);

    void put(String key, Entry entry);

    void initialize();

    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void clear();
}
