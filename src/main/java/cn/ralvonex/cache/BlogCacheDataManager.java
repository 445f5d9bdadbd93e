/*
 * Stores and loads cached blog content through a content provider, keyed by a blog id and article
 * id pair. Saving turns a BlogContentList into JSON, compresses it, passes the bytes through
 * EncryptUtil.encryptBytes and writes them to BLOGDATA with a millisecond timestamp. Loading
 * passes the blob through encryptBytes again, then CompressEncrypt.uncompress, and parses the JSON
 * back. All three methods share the URI from CacheContentHelper and the selection BLOGID=? AND
 * ARTICLEID=?, so the key columns written on insert must match what the readers query. Failures
 * are printed and reported as null, 0 or false rather than thrown.
 */
package cn.ralvonex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.ralvonex.bo.BlogContentList;
import cn.ralvonex.jni.EncryptUtil;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.JSONUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 微博临时数据库管理
 */
public class BlogCacheDataManager {

    /**
     * Column names of the cache table; _ID comes from BaseColumns.
     */
    private static class CacheColumnItems implements BaseColumns {

        public final static String ARTICLEID = "ARTICLEID";

        public final static String BLOGDATA = "BLOGDATA";

        public final static String BLOGID = "BLOGID";

        public final static String TIME_STAMP = "TIME_STAMP";
    }

    private static final String TAG = "BlogTempDBAccess";

    /**
     * Maps each column name to itself, for example BLOGID -> BLOGID, covering _ID and the four
     * declared columns; a new HashMap is built on every call.
     */
    public static Map<String, String> createCacheColumnItems() {
        final Map<String, String> cacheColumnItems = new HashMap<String, String>();
        cacheColumnItems.put(CacheColumnItems._ID, CacheColumnItems._ID);
        cacheColumnItems.put(CacheColumnItems.BLOGID, CacheColumnItems.BLOGID);
        cacheColumnItems.put(CacheColumnItems.ARTICLEID, CacheColumnItems.ARTICLEID);
        cacheColumnItems.put(CacheColumnItems.BLOGDATA, CacheColumnItems.BLOGDATA);
        cacheColumnItems.put(CacheColumnItems.TIME_STAMP, CacheColumnItems.TIME_STAMP);

        return cacheColumnItems;

    }

    /**
     * 根据微博ID获取微博缓存内容
     *
     * @param context
     * @param blogId
     * @param blockId
     * @return
     */
    public static BlogContentList getBlogContent(final Context context, final int blogId, final int blockId) {
        BlogContentList blogContentList = null;
        Cursor cursor = null;
        try {
            // A null projection asks for all columns; the int ids become strings because selection
            // arguments are strings.
            cursor = context.getContentResolver().query(CacheContentHelper.getBlogContentUri(context), null, "BLOGID=? AND ARTICLEID=?", new String[]{String.valueOf(blogId), String.valueOf(blockId)}, null);
            if (null != cursor) {
                // Only the first matching row is read; with no match the result stays null.
                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndex(CacheColumnItems._ID));
                    final int columnIndex = cursor.getColumnIndex(CacheColumnItems.BLOGDATA);
                    if (!cursor.isNull(columnIndex)) {
                        try {
                            // The blob goes through the same encryptBytes call saveBlogContent
                            // uses, then is uncompressed. A null text, a parse failure or a failed
                            // cast to BlogContentList is caught here and leaves the result null.
                            final byte[] temp = EncryptUtil.encryptBytes(cursor.getBlob(columnIndex));
                            final String text = CompressEncrypt.uncompress(temp);
                            if (null != text) {
                                blogContentList = (BlogContentList) JSONUtil.parseString(text);
                            }
                        } catch (final Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Closed here on the normal path; the finally block checks isClosed, so it only
                // closes when an exception skipped this line.
                cursor.close();
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return blogContentList;
    }

    /**
     * 返回微博内容对象的ID
     *
     * @param context
     * @param blogId
     * @param blockId
     * @return
     */
    public static int getBlogContentId(final Context context, final int blogId, final int blockId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CacheContentHelper.getBlogContentUri(context), CacheContentProvider.ID_PROJECTION, "BLOGID=? AND ARTICLEID=?", new String[]{String.valueOf(blogId), String.valueOf(blockId)}, null);
            if (null != cursor) {
                // Stays 0 when no row matches, which is also what the null-cursor and exception
                // paths return, so callers cannot tell these cases apart.
                int id = 0;
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
                return id;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;

    }

    /**
     * 缓存微博静态文件 插入或更新微博静态内容到数据库中
     *
     * @param context
     * @param blogId 微博ID
     * @param blockId 缓存的静态文件模块ID
     * @param bean 微博内容
     * @return 缓存是否成功
     */
    public static boolean saveBlogContent(final Context context, final int blogId, final int blockId, final BlogContentList bean) {
        final Uri uri = CacheContentHelper.getBlogContentUri(context);
        String objectId = null;
        Cursor cursor = null;
        try {
            try {
                // Looks up an existing row for this key pair; its id, read as a string, decides
                // between update and insert below. A failing lookup returns false before anything
                // is written.
                cursor = context.getContentResolver().query(uri, CacheContentProvider.ID_PROJECTION, "BLOGID=? AND ARTICLEID=?", new String[]{String.valueOf(blogId), String.valueOf(blockId)}, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        objectId = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                // Encoding order is JSON, then compression, then encryptBytes; getBlogContent
                // reads it back with encryptBytes and then uncompress.
                final String text = JSONUtil.toJsonString(bean);
                final byte[] dataBuff = EncryptUtil.encryptBytes(CompressEncrypt.compress(text));
                final ContentValues values = new ContentValues();
                values.put(CacheColumnItems.BLOGDATA, dataBuff);
                // Milliseconds since the epoch at save time, refreshed on every update.
                values.put(CacheColumnItems.TIME_STAMP, (new Date()).getTime());
                // An update rewrites only data and timestamp; the key columns are set only on
                // insert, so a new row can be found later by the same BLOGID and ARTICLEID
                // selection.
                if (objectId != null) {
                    context.getContentResolver().update(uri, values, "_id=?", new String[]{objectId});
                } else {
                    values.put(CacheColumnItems.BLOGID, blogId);
                    values.put(CacheColumnItems.ARTICLEID, blockId);
                    context.getContentResolver().insert(uri, values);
                }
            } catch (final Throwable e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // True means no exception was thrown; the count from update and the URI from insert are
        // not checked.
        return true;
    }
}
