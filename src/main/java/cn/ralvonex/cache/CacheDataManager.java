/*
 * Stores each cache entry as a serialized EntityCacheject in its own file under the cache folder's
 * "datacache" directory, named by the MD5 of the key, so any string can serve as a key. All reads,
 * writes and deletes are synchronized on the class, so within this process one file is never read
 * and written at the same time. isKeyInTempCacheInHour reads an entry and checks how old its
 * stored time is.
 */
package cn.ralvonex.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.MD5Util;

/**
 * Data cache: each key keeps one serialized EntityCacheject (the data and the time it was stored)
 * in a file under the app's cache folder.
 */
public class CacheDataManager {

    private static final String CACHE_DIR = "datacache";

    private static File getCacheDir(Context context) {
        // The folder is created on demand, so it exists before any file in it is opened.
        File dir = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getCacheFile(Context context, String key) {
        return new File(getCacheDir(context), MD5Util.MD5(key));
    }

    public static synchronized EntityCacheject getDataFromCache(Context context, String key) {
        // A null context or empty key counts as a miss rather than an error.
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        File file = getCacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            Object obj = in.readObject();
            if (obj instanceof EntityCacheject) {
                return (EntityCacheject) obj;
            }
        } catch (Exception e) {
            // Any read failure, such as a truncated file or a class that no longer matches,
            // deletes the file, so the next read is a plain miss.
            file.delete();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // A file holding some other kind of object is kept, but read as a miss.
        return null;
    }

    /**
     * Stores data under key with the current time; data that can't be serialized is not stored.
     */
    public static synchronized boolean setDataToCache(Context context, String key, Object data) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        // Only the top-level object is checked. A non-serializable field inside it makes
        // writeObject throw NotSerializableException, which is an IOException, and the
        // half-written file is deleted.
        if (data != null && !(data instanceof Serializable)) {
            return false;
        }
        File file = getCacheFile(context, key);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            // The stored time is the moment of writing, which isKeyInTempCacheInHour later
            // compares against.
            out.writeObject(new EntityCacheject(data, new Date()));
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static synchronized void deleteCache(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        getCacheFile(context, key).delete();
    }

    public static synchronized void clearAllCache(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Whether key holds data stored less than the given hours ago.
     */
    public static boolean isKeyInTempCacheInHour(Context context, String key, int hours) {
        EntityCacheject cacheject = getDataFromCache(context, key);
        // True only for an entry with non-null data that DateUtils.checkExpireByHour does not
        // report as expired for the given hours; a stored null counts as absent.
        return cacheject != null && cacheject.getCacheData() != null
                && !DateUtils.checkExpireByHour(cacheject.getLastUpdateDate(), hours);
    }
}
