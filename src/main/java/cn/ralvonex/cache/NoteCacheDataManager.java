/*
 * Caches forum note data through a content provider table whose rows are keyed by category id,
 * note id and page index, with the payload in one blob column. Page content lives at its page
 * number, paging info at index -1, and like data at -1 minus the page, so one table holds all
 * three kinds. Each save first queries for an existing row with the same three keys, then updates
 * that row's data and timestamp or inserts a new row. JSON payloads are compressed as strings,
 * entity lists are Java-serialized and compressed as bytes, and every payload is passed through
 * EncryptUtil.encryptBytes when written and again when read back.
 */
package cn.ralvonex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.ZanList;
import cn.ralvonex.jni.EncryptUtil;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.JSONUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless helper of static methods; every call resolves the table URI again from the given
 * Context and opens and closes its own cursors.
 */
public class NoteCacheDataManager {

    private static final String TAG = "NoteTempDBAccess";

    /**
     * Builds an identity projection map in which each of the five columns _ID, CATEGORYID, NOTEID,
     * NOTEDATA and TIME_STAMP maps to its own name; a new map is returned on each call.
     */
    public static Map<String, String> createCacheColumnItems() {
        Map<String, String> divListProjectionMap = new HashMap<String, String>();
        divListProjectionMap.put(CacheColumnItems._ID, CacheColumnItems._ID);
        divListProjectionMap.put(CacheColumnItems.CATEGORYID, CacheColumnItems.CATEGORYID);
        divListProjectionMap.put(CacheColumnItems.NOTEID, CacheColumnItems.NOTEID);
        divListProjectionMap.put(CacheColumnItems.NOTEDATA, CacheColumnItems.NOTEDATA);
        divListProjectionMap.put(CacheColumnItems.TIME_STAMP, CacheColumnItems.TIME_STAMP);
        return divListProjectionMap;
    }

    /**
     * Returns the cached NoteContentList for a page, or null when no row matches, the blob is
     * null, parsing fails or any query throws. A page index of 0 reads page 1, and a negative
     * index reads the highest stored page index for the note.
     */
    public static NoteContentList getNoteContent(Context context, String categoryId, int noteId, int pageIndex) {
        int dbPageIndex = pageIndex;
        // Page 0 and page 1 share the same row, so a caller asking for page 0 sees page 1's data.
        if (pageIndex == 0) {
            dbPageIndex = 1;
        } else if (pageIndex < 0) { // 先获取页数
            // 获取最后一页
            Cursor cursor = null;
            try {
                // The descending sort covers every row of the note, including the negative-index
                // paging-info and like rows, so the top value is the highest stored page number
                // whenever a page row exists; LIMIT 1 rides on the sort string to fetch just that
                // one value.
                cursor = context.getContentResolver().query(
                        CacheContentHelper.getNoteContentUri(context), new String[] {
                            CacheColumnItems.PAGEINDEX
                        }, CacheColumnItems.CATEGORYID+"=? AND " +
                                CacheColumnItems.NOTEID+"=?",
                        new String[] {
                                categoryId, String.valueOf(noteId)
                        }, CacheColumnItems.PAGEINDEX + " DESC LIMIT 1");
                // With no cursor or no matching row there is no last page to read, so the method
                // gives up early instead of querying page -1 or lower.
                if (cursor == null)
                    return null;
                if (cursor.moveToFirst()) {
                    dbPageIndex = cursor.getInt(0);
                    cursor.close();
                } else {
                    cursor.close();
                    return null;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // The second query reuses the resolved dbPageIndex, for example -5 from the caller becomes
        // 7 if page 7 is the highest row stored.
        Cursor cursor = null;
        NoteContentList contentList = null;
        try {
            cursor = context.getContentResolver().query(
                    CacheContentHelper.getNoteContentUri(context),
                    null,
                    CacheColumnItems.CATEGORYID+ "=? AND " // categoryId
                            + CacheColumnItems.NOTEID + "=? AND " // noteId
                            + CacheColumnItems.PAGEINDEX + "=?", // pageIndex
                    new String[] {
                            categoryId, String.valueOf(noteId), String.valueOf(dbPageIndex)
                    }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndex(CacheColumnItems._ID));
                    int index = cursor.getColumnIndex(CacheColumnItems.NOTEDATA);
                    // A null blob leaves contentList null, so the caller gets the same null it
                    // gets for a missing row.
                    if (!cursor.isNull(index)) {
                        try {
                            byte[] dataBytes = cursor.getBlob(index);
                            // Read path is the reverse order of the save path: the stored bytes go
                            // through EncryptUtil.encryptBytes first and are then uncompressed to
                            // a JSON string.
                            dataBytes = EncryptUtil
                                    .encryptBytes(dataBytes);
                            String data = CompressEncrypt
                                    .uncompress(dataBytes);
                            if (null != data) {
                                // The parsed object is cast to NoteContentList; a row holding
                                // another payload type fails the cast, and the inner catch leaves
                                // the result null.
                                contentList = (NoteContentList) JSONUtil.parseString(data);
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable ex) {
            // Any failure while querying is logged and reported as a cache miss rather than thrown
            // to the caller.
            ex.printStackTrace();
            contentList = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contentList;
    }

    /**
     * Looks up only the row id for the exact three keys, with no mapping of page 0 or negative
     * pages; returns 0 when no row matches or the query fails.
     */
    public static int getNoteContentId(Context context, String categoryId, int noteId, int pageIndex) {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = context.getContentResolver().query(
                    CacheContentHelper.getNoteContentUri(context),
                    CacheContentProvider.ID_PROJECTION,
                    CacheColumnItems.CATEGORYID+ "=? AND " // categoryId
                            + CacheColumnItems.NOTEID + "=? AND " // noteId
                            + CacheColumnItems.PAGEINDEX + "=?", // pageIndex
                    new String[] {
                            categoryId, String.valueOf(noteId), String.valueOf(pageIndex)
                    }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row's _ID is taken if several rows share the same
                    // keys.
                    result = cursor.getInt(cursor.getColumnIndex(CacheColumnItems._ID));
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the cached ZanList for a page, with page 0 mapped to page 1 like the content reader;
     * unlike getNoteContent a negative index is used as given, with no lookup of the last page.
     */
    public static ZanList getNoteContentZanData(Context context, String categoryId, int noteId, int pageIndex) {
        int dbPageIndex = pageIndex;
        if (pageIndex == 0) {
            dbPageIndex = 1;
        }
        Cursor cursor = null;
        ZanList contentList = null;
        // The like row index is -1 - page, so page 0 or 1 reads index -2 and page 3 reads index
        // -4, never colliding with the paging-info row at -1.
        try {
            // 点赞数据按 -1 - 页码 存放
            cursor = context.getContentResolver().query(
                    CacheContentHelper.getNoteContentUri(context),
                    null,
                    CacheColumnItems.CATEGORYID+ "=? AND " + CacheColumnItems.NOTEID+ "=? AND " + CacheColumnItems.PAGEINDEX+ "=?",
                    new String[] {
                            categoryId, String.valueOf(noteId), String.valueOf(-1 - dbPageIndex)
                    }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndex(CacheColumnItems._ID));
                    int index = cursor.getColumnIndex(CacheColumnItems.NOTEDATA);
                    if (!cursor.isNull(index)) {
                        try {
                            byte[] dataBytes = cursor.getBlob(index);
                            dataBytes = EncryptUtil
                                    .encryptBytes(dataBytes);
                            String data = CompressEncrypt
                                    .uncompress(dataBytes);
                            // The same encryptBytes, uncompress and JSON parse chain as the
                            // content reader, cast here to ZanList; a failure inside it is logged
                            // and leaves the result null.
                            JsonParsable jsonParsable = JSONUtil
                                    .parseString(data);
                            if (null != data) {
                                contentList = (ZanList) jsonParsable;
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }

                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            contentList = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contentList;
    }

    /**
     * Reads a page stored by saveNoteEntityList as a Java-serialized list of Entity, with the same
     * page 0 and negative-page rules as getNoteContent; returns null on a miss or failure.
     */
    public static List<Entity> getNoteEntityList(Context context, String categoryId, int noteId, int pageIndex) {
        int dbPageIndex = pageIndex;
        if (pageIndex == 0) {
            dbPageIndex = 1;
        } else if (pageIndex < 0) { // 先获取页数
            // 获取最后一页
            Cursor cursor = null;
            try {
                // Same last-page lookup as getNoteContent, so a negative index picks the note's
                // highest PAGEINDEX across all its rows.
                cursor = context.getContentResolver().query(
                        CacheContentHelper.getNoteContentUri(context), new String[] {
                            CacheColumnItems.PAGEINDEX
                        }, CacheColumnItems.CATEGORYID+ "=? AND "
                                + CacheColumnItems.NOTEID+ "=?",
                        new String[] {
                                categoryId, String.valueOf(noteId)
                        }, CacheColumnItems.PAGEINDEX + " DESC LIMIT 1");
                if (cursor == null)
                    return null;
                if (cursor.moveToFirst()) {
                    dbPageIndex = cursor.getInt(0);
                    cursor.close();
                } else {
                    cursor.close();
                    return null;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        Cursor cursor = null;
        List<Entity> entityList = null;
        try {
            cursor = context.getContentResolver().query(CacheContentHelper.getNoteContentUri(context), null,
                    CacheColumnItems.CATEGORYID+ "=? AND " // categoryId
                            + CacheColumnItems.NOTEID + "=? AND " // noteId
                            + CacheColumnItems.PAGEINDEX + "=?", new String[] { categoryId, String.valueOf(noteId),
                            String.valueOf(dbPageIndex) }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndex(CacheColumnItems._ID));
                    int index = cursor.getColumnIndex(CacheColumnItems.NOTEDATA);

                    if (!cursor.isNull(index)) {
                        byte[] dataBytes = cursor.getBlob(index);
                        dataBytes = EncryptUtil.encryptBytes(dataBytes);
                        // Entity rows are decompressed with unzip into raw bytes rather than
                        // uncompressed into a string, matching the byte-array compress call used
                        // when they are saved.
                        dataBytes = CompressEncrypt.unzip(dataBytes);
                        if (null != dataBytes) {
                            ObjectInputStream is = null;
                            ByteArrayInputStream bi = null;
                            try {
                                bi = new ByteArrayInputStream(dataBytes);
                                is = new ObjectInputStream(bi);
                                // Deserialization failures are logged inside this block, so
                                // entityList stays null and the method still returns normally.
                                entityList = (ArrayList<Entity>) is.readObject();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            } finally {
                                if (bi != null) {
                                    bi.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            }
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable ex) {
            // An outer failure returns null directly; the finally block still closes a cursor left
            // open.
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return entityList;
    }

    /**
     * Returns the paging info cached for a note at page index -1, or null when the row is missing,
     * holds no data, or cannot be read or parsed.
     */
    public static ForumNotePageList getNotePageInfo(Context context, String catengoryId, int noteId) {
        Cursor cursor = null;
        ForumNotePageList pageList = null;
        try {
            // 分页信息存放在页码 -1
            cursor = context.getContentResolver().query(
                    CacheContentHelper.getNoteContentUri(context),
                    null,
                    CacheColumnItems.CATEGORYID+ "=? AND " // categoryId
                            + CacheColumnItems.NOTEID + "=? AND " // noteId
                            + CacheColumnItems.PAGEINDEX+ "=?", // pageIndex
                    new String[] {
                            catengoryId, String.valueOf(noteId), "-1"
                    }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndex(CacheColumnItems._ID));
                    int index = cursor.getColumnIndex(CacheColumnItems.NOTEDATA);
                    if (!cursor.isNull(index)) {
                        try {
                            byte[] dataBytes = cursor.getBlob(index);
                            dataBytes = EncryptUtil
                                    .encryptBytes(dataBytes);
                            String data = CompressEncrypt
                                    .uncompress(dataBytes);
                            if (null != data) {
                                // The parsed JSON is cast to ForumNotePageList; a parse or cast
                                // error is caught just below and the result stays null.
                                pageList = (ForumNotePageList) JSONUtil.parseString(data);
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pageList;
    }

    /**
     * Upserts one page of note content at the exact dbPageIndex given, with no mapping of page 0;
     * returns false if the lookup query or the write throws, true otherwise.
     */
    public static boolean saveNoteContent(Context context, String catengoryId, int noteId, int dbPageIndex,
            NoteContentList contentList) {

        boolean isUpdate = false;
        Uri uri = CacheContentHelper.getNoteContentUri(context);

        Cursor cursor = null;
        String _id = null;
        try {
            // Finds an existing row for the same three keys so a repeated save updates it instead
            // of adding a duplicate row.
            cursor = context.getContentResolver().query(uri, CacheContentProvider.ID_PROJECTION,
                    CacheColumnItems.CATEGORYID+ "=? AND " // categoryId
                            + CacheColumnItems.NOTEID + "=? AND " // noteId
                            + CacheColumnItems.PAGEINDEX + "=?", // pageIndex
                    new String[] {
                            catengoryId, String.valueOf(noteId), String.valueOf(dbPageIndex) }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The row id is read as a string because it is passed straight back as the
                    // selection argument of the update.
                    _id = cursor.getString(0);
                    isUpdate = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        try {
            // Write path: the list is turned into JSON, compressed, then passed through
            // EncryptUtil.encryptBytes, the reverse of the order used by getNoteContent.
            byte[] dataBytes = EncryptUtil.encryptBytes(CompressEncrypt.compress(JSONUtil.toJsonString(contentList)));
            ContentValues values = new ContentValues();
            values.put(CacheColumnItems.NOTEDATA, dataBytes);
            // TIME_STAMP records the save time in milliseconds since the epoch and is refreshed on
            // both update and insert.
            values.put(CacheColumnItems.TIME_STAMP, new Date().getTime());
            if (isUpdate) {
                // An update rewrites only the data and timestamp, matching on _ID alone; the key
                // columns of the found row stay as they were.
                context.getContentResolver().update(uri, values, CacheColumnItems._ID + "=?", new String[] {
                    _id
                });
            } else {
                // Only a new row needs the three key columns, since they are what later lookups
                // match on.
                values.put(CacheColumnItems.CATEGORYID, catengoryId);
                values.put(CacheColumnItems.NOTEID, noteId);
                values.put(CacheColumnItems.PAGEINDEX, dbPageIndex);
                context.getContentResolver().insert(uri, values);

            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        // True is returned once update or insert has been called; the affected row count and the
        // inserted URI are not checked.
        return true;
    }

    /**
     * Upserts like data for a page at index -1 - dbPageIndex, the same mapping
     * getNoteContentZanData reads, so page 2 is stored at index -3.
     */
    public static boolean saveNoteContentZanData(Context context, String catengoryId, int noteId, int dbPageIndex,
            ZanList contentList) {

        boolean isUpdate = false;

        Uri uri = CacheContentHelper.getNoteContentUri(context);

        Cursor cursor = null;
        String _id = null;
        try {
            cursor = context.getContentResolver().query(uri, CacheContentProvider.ID_PROJECTION,
                    CacheColumnItems.CATEGORYID+ "=? AND " // categoryId
                            + CacheColumnItems.NOTEID + "=? AND " // noteId
                            + CacheColumnItems.PAGEINDEX + "=?", // pageIndex
                    new String[] {
                            catengoryId, String.valueOf(noteId), String.valueOf(-1 - dbPageIndex) }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    _id = cursor.getString(0);
                    isUpdate = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // A null list returns false after the lookup has run, so nothing is written and any
        // existing like row is left unchanged.
        if (contentList == null) {
            return false;
        }
        try {
            byte[] dataBytes = EncryptUtil.encryptBytes(CompressEncrypt.compress(JSONUtil.toJsonString(contentList)));
            ContentValues values = new ContentValues();
            values.put(CacheColumnItems.NOTEDATA, dataBytes);
            values.put(CacheColumnItems.TIME_STAMP, new Date().getTime());
            if (isUpdate) {
                context.getContentResolver().update(uri, values, CacheColumnItems._ID + "=?", new String[] {
                    _id
                });
            } else {
                values.put(CacheColumnItems.CATEGORYID, catengoryId);
                values.put(CacheColumnItems.NOTEID, noteId);
                // The insert must use the same -1 - dbPageIndex formula as the lookup above, or a
                // later save would not find this row and would insert another.
                values.put(CacheColumnItems.PAGEINDEX, -1 - dbPageIndex);
                context.getContentResolver().insert(uri, values);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Upserts a note's paging info at the fixed page index -1, the row getNotePageInfo reads.
     */
    public static boolean saveNotePageInfo(Context context, String catengoryId, int noteId,
            ForumNotePageList pageList) {
        boolean isUpdate = false;
        Uri uri = CacheContentHelper.getNoteContentUri(context);
        Cursor cursor = null;

        String _id = null;
        try {
            cursor = context.getContentResolver().query(uri, CacheContentProvider.ID_PROJECTION,
                    CacheColumnItems.CATEGORYID+ "=? AND " // categoryId
                            + CacheColumnItems.NOTEID + "=? AND " // noteId
                            + CacheColumnItems.PAGEINDEX+ "=?", // pageIndex
                    new String[] {
                            catengoryId, String.valueOf(noteId), "-1" }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    _id = cursor.getString(0);
                    isUpdate = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
       try {
            // Same JSON, compress and encryptBytes chain as saveNoteContent, applied to the paging
            // info.
            byte[] dataBytes = EncryptUtil.encryptBytes(CompressEncrypt.compress(JSONUtil.toJsonString(pageList)));
            ContentValues values = new ContentValues();
            values.put(CacheColumnItems.NOTEDATA, dataBytes);
            values.put(CacheColumnItems.TIME_STAMP, new Date().getTime());
            if (isUpdate) {
                context.getContentResolver().update(uri, values, CacheColumnItems._ID + "=?", new String[] {
                    _id
                });
            } else {
                values.put(CacheColumnItems.CATEGORYID, catengoryId);
                values.put(CacheColumnItems.NOTEID, noteId);
                // Stored at -1 so it sits below every page row and above every like row, whose
                // indexes are -2 or lower.
                values.put(CacheColumnItems.PAGEINDEX, -1);
                context.getContentResolver().insert(uri, values);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Upserts a page of Entity objects as a Java-serialized ArrayList, the format
     * getNoteEntityList expects; returns false on a null or empty list or any failure.
     */
    public static boolean saveNoteEntityList(Context context, String catengoryId, int noteId, int dbPageIndex,
            ArrayList<Entity> noteList) {
        boolean isUpdate = false;
        Uri uri = CacheContentHelper.getNoteContentUri(context);
        Cursor cursor = null;
        String _id = null;
        try {
            cursor = context.getContentResolver().query(uri, CacheContentProvider.ID_PROJECTION,
                    CacheColumnItems.CATEGORYID + "=? AND " // categoryId
                            + CacheColumnItems.NOTEID + "=? AND " // noteId
                            + CacheColumnItems.PAGEINDEX + "=?", // pageIndex
                    new String[] {
                            catengoryId, String.valueOf(noteId), String.valueOf(dbPageIndex) }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    _id = cursor.getString(0);
                    isUpdate = true;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        ObjectOutputStream os = null;
        ByteArrayOutputStream bo = null;
        try {
            // A null or empty list returns false without writing, so an existing row for this page
            // keeps its previous data.
            if (noteList != null && noteList.size() != 0) {
                bo = new ByteArrayOutputStream();
                os = new ObjectOutputStream(bo);
                // ArrayList serialization needs every element to be serializable; a failure here
                // is caught below and reported as false.
                os.writeObject(noteList);
                // The serialized bytes go through the byte-array compress overload, which
                // getNoteEntityList undoes with unzip rather than uncompress.
                byte[] dataBytes = EncryptUtil.encryptBytes(CompressEncrypt.compress(bo.toByteArray()));
                ContentValues values = new ContentValues();
                values.put(CacheColumnItems.NOTEDATA, dataBytes);
                values.put(CacheColumnItems.TIME_STAMP, new Date().getTime());
                if (isUpdate) {
                    context.getContentResolver().update(uri, values, CacheColumnItems._ID + "=?", new String[] {
                        _id
                    });
                } else {
                    values.put(CacheColumnItems.CATEGORYID, catengoryId);
                    values.put(CacheColumnItems.NOTEID, noteId);
                    values.put(CacheColumnItems.PAGEINDEX, dbPageIndex);
                    context.getContentResolver().insert(uri, values);
                }
            } else {
                return false;
            }

        } catch (Throwable ex) {

            ex.printStackTrace();
            return false;
        } finally {
            // Both streams are closed in the finally block on every path, including the early
            // false return, and a close error is only logged.
            if (bo != null) {
                try {
                    bo.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Column names of the cache table; BaseColumns adds the _ID column used as the row id in
     * updates and id lookups.
     */
    private static class CacheColumnItems implements BaseColumns {
        /**
         * 版块ID
         */
        public static final String CATEGORYID = "CATEGORYID";

        /**
         * 帖子ID
         */
        public static final String NOTEID = "NOTEID";

        /**
         * 页码
         */
        public static final String PAGEINDEX = "PAGEINDEX";

        /**
         * 帖子数据
         */
        public static final String NOTEDATA = "NOTEDATA";

        /**
         * 时间戳
         */
        public static final String TIME_STAMP = "TIME_STAMP";

    }
}
