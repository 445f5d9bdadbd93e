/*
 * Stores and loads cached book text per book id and chapter id through a content provider at the
 * URI from CacheContentHelper.getBookContentUri. saveBookContent compresses the string and passes
 * the bytes through EncryptUtil.encryptBytes. It then updates the existing row for the pair, or
 * inserts a new one with the key columns and FIRSTCHAPTER set to 0. getBookContent reads BOOKDATA
 * back through encryptBytes and then CompressEncrypt.uncompress. All three lookups share the
 * selection built from the column constants. Errors are printed and turned into null, 0 or false.
 */
package cn.ralvonex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.ralvonex.jni.EncryptUtil;
import cn.ralvonex.util.CompressEncrypt;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 书籍临时数据库管理
 */
public class BookCacheDataManager {
    /**
     * Column names of the book cache table; _ID comes from BaseColumns, and FIRSTCHAPTER is
     * written only on insert.
     */
    private static class CacheColumnItems implements BaseColumns {
        public final static String CHAPTERID = "CHAPTERID";

        public final static String BOOKID = "BOOKID";

        public final static String BOOKDATA = "BOOKDATA";

        public final static String FIRSTCHAPTER = "FIRSTCHAPTER";

        public final static String TIME_STAMP = "TIME_STAMP";
    }

    private static final String TAG = "BookTempDBAccess";

    /**
     * Maps each of the six column names to itself, for example CHAPTERID -> CHAPTERID; a new
     * HashMap is built per call.
     */
    public static Map<String, String> createCacheColumnItems() {
        final Map<String, String> cacheColumnItems = new HashMap<String, String>();
        cacheColumnItems.put(CacheColumnItems._ID, CacheColumnItems._ID);
        cacheColumnItems.put(CacheColumnItems.BOOKID, CacheColumnItems.BOOKID);
        cacheColumnItems.put(CacheColumnItems.CHAPTERID, CacheColumnItems.CHAPTERID);
        cacheColumnItems.put(CacheColumnItems.FIRSTCHAPTER, CacheColumnItems.FIRSTCHAPTER);

        cacheColumnItems.put(CacheColumnItems.BOOKDATA, CacheColumnItems.BOOKDATA);
        cacheColumnItems.put(CacheColumnItems.TIME_STAMP, CacheColumnItems.TIME_STAMP);
        return cacheColumnItems;
    }

    /**
     * 根据书籍ID获取书籍缓存内容
     *
     * @param context
     * @param bookId
     * @param chapterId
     * @return
     */
    public static String getBookContent(final Context context, final int bookId, final int chapterId) {
        String text = null;
        Cursor cursor = null;
        try {
            // The selection concatenates the constants into BOOKID=? AND CHAPTERID=?; for example,
            // bookId 12 and chapterId 3 become the arguments "12" and "3". Only the first matching
            // row is used.
            cursor = context.getContentResolver().query(CacheContentHelper.getBookContentUri(context), null, CacheColumnItems.BOOKID + "=? AND " + CacheColumnItems.CHAPTERID + "=?", new String[]{String.valueOf(bookId), String.valueOf(chapterId)}, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndex(CacheColumnItems._ID));
                    final int columnIndex = cursor.getColumnIndex(CacheColumnItems.BOOKDATA);
                    if (!cursor.isNull(columnIndex)) {
                        try {
                            // Only Exception is caught here, so an Error thrown while decoding
                            // reaches the outer catch and returns null. Either way, a decoding
                            // failure or a null BOOKDATA yields null.
                            final byte[] temp = EncryptUtil.encryptBytes(cursor.getBlob(columnIndex));
                            text = CompressEncrypt.uncompress(temp);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Closed here on the normal path; the finally block closes only when an exception
                // skipped this line.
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
        return text;
    }

    /**
     * Returns the first ID_PROJECTION column of the first row for the pair. It returns 0 when no
     * row matches, the cursor is null or the query throws.
     */
    public static int getBookContentId(final Context context, final int bookId, final int chapterId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CacheContentHelper.getBookContentUri(context), CacheContentProvider.ID_PROJECTION, CacheColumnItems.BOOKID + "=? AND " + CacheColumnItems.CHAPTERID + "=?", new String[]{String.valueOf(bookId), String.valueOf(chapterId)}, null);
            if (null != cursor) {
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
     * 缓存书籍静态文件
     *
     * @param context
     * @param bookId
     * @param chapterId
     * @param value
     * @return
     */
    public static boolean saveBookContent(final Context context, final int bookId, final int chapterId, final String value) {
        final Uri uri = CacheContentHelper.getBookContentUri(context);
        String objectId = null;
        Cursor cursor = null;
        try {
            try {
                // Reads the existing row id as a string for the update's _id=? argument; any
                // failure here returns false before writing.
                cursor = context.getContentResolver().query(uri, CacheContentProvider.ID_PROJECTION, CacheColumnItems.BOOKID + "=? AND " + CacheColumnItems.CHAPTERID + "=?", new String[]{String.valueOf(bookId), String.valueOf(chapterId)}, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        objectId = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (final Throwable e) {
                e.printStackTrace();
                return false;
            }

            try {
                // value is compressed and then passed through encryptBytes, the reverse of the
                // order getBookContent uses to read it.
                final byte[] dataBuff = EncryptUtil.encryptBytes(CompressEncrypt.compress(value));
                final ContentValues values = new ContentValues();
                values.put(CacheColumnItems.BOOKDATA, dataBuff);
                // Milliseconds since the epoch, refreshed on every save.
                values.put(CacheColumnItems.TIME_STAMP, (new Date()).getTime());
                // Updating leaves BOOKID, CHAPTERID and FIRSTCHAPTER as stored and replaces only
                // data and timestamp.
                if (objectId != null) {
                    context.getContentResolver().update(uri, values, "_id=?", new String[]{objectId});
                } else {
                    // Need to set a value for CacheColumnItems.FIRSTCHAPTER
                    values.put(CacheColumnItems.BOOKID, bookId);
                    values.put(CacheColumnItems.CHAPTERID, chapterId);

                    // 保存静态文件没有判断是否为第一章
                    values.put(CacheColumnItems.FIRSTCHAPTER, 0);

                    // The new row carries both key columns, so the readers' selection finds it
                    // next time.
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
        // True whenever no exception occurred; update counts and insert results are not inspected.
        return true;
    }
}
