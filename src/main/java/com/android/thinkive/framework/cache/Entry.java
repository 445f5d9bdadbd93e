/*
 * isExpired is true only once the clock has passed ttl, so an entry whose ttl equals the current
 * time still counts as valid.
 */
package com.android.thinkive.framework.cache;

/**
 * A cached value: its bytes and the time (ms since the epoch) until which it is valid.
 */
public class Entry {
    public byte[] data;
    public long ttl;

    public boolean isExpired() {
        return ttl < System.currentTimeMillis();
    }
}
