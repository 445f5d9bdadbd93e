/*
 * Pairs a cached object with the time it was stored. getData and getCacheTime return the same
 * fields as getCacheData and getLastUpdateDate. The whole entry is serialized, so the cached
 * object must be serializable too.
 */
package cn.ralvonex.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the data cache (CacheDataManager): the cached object and when it was stored.
 */
public class EntityCacheject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object cacheData;

    private final Date lastUpdateDate;

    public EntityCacheject(Object cacheData, Date lastUpdateDate) {
        this.cacheData = cacheData;
        this.lastUpdateDate = lastUpdateDate;
    }

    public Object getCacheData() {
        return cacheData;
    }

    public Object getData() {
        return cacheData;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public Date getCacheTime() {
        return lastUpdateDate;
    }
}
