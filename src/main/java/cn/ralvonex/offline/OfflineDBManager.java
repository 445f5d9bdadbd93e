/*
 * Reads and writes offline-download records through a content provider, using URIs that
 * OfflineManager supplies for two tables. Each article row stands for one download: it is found by
 * TYPE plus URL and addressed by _id. Data rows hold the stored pages and link back to their
 * article through PARENTID and PAGEINDEX. A row is created by insert. The start, stop, restart and
 * update methods then change DOWNLOADSTATE, STOPFLAG, DOWNLOADFLAG and the page fields,
 * getNextDownloadBo picks the next row to work on, and delete removes the article row together
 * with its pages. Failures are caught and returned as false, null, zero or a negative code instead
 * of being thrown.
 */
package cn.ralvonex.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.CommonNoteBase;
import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.jni.EncryptUtil;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.ContentProviderUtil;
import cn.ralvonex.util.EntityUtils;
import cn.ralvonex.util.JSONUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every member is static and the class holds no state of its own, so all shared state lives in
 * provider rows. Only the insert overloads are synchronized; the other methods can run at the same
 * time on different threads.
 */
public class OfflineDBManager {
    public static final String TAG = "OfflineDBAccess";

    /**
     * insert writes this value into FILEVERSION. parseDownloadCursor reports version 1 for any row
     * whose FILEVERSION is NULL.
     */
    public static final int CURRENT_FILEVERSION = 2;

    public static final int MAXRECORDINSDCARD = 30;

    /**
     * ATTACHDATA is not in this list, so rows read with this projection never carry attach bytes.
     * parseDownloadCursor gets -1 as the index of that column and only reads it when its flag asks
     * for it.
     */
    private static final String[] QUERY_PROJECTION = new String[]{"_id", "TYPE", "TITLE", "WRITER",
            "WRITERID", "URL", "PAGEINDEX", "PAGECOUNT",
            "BOOKCHAPTERID", "DOWNLOADFLAG", "DOWNLOADSTATE", "FILEVERSION",
            "TIME_STAMP", "FILE_INDEX", "SDOFFLINEID"};

    /**
     * insert reads this projection by position, taking column 0 as the row id and column 1 as the
     * SD offline id, so the order of these names matters.
     */
    public static final String[] ID_OFFLINEID_PROJECTION = new String[]{"_id", "SDOFFLINEID"};

    public static final String[] ATTACHDATA_PROJECTION = new String[]{"ATTACHDATA", "TYPE"};

    public static final String[] FILEINDEX_OFFLINEID_PROJECTION = new String[]{"_id", "FILE_INDEX", "SDOFFLINEID"};

    /**
     * getDownloadList only tests for TYPE_NOT_COMPLETE. Any other value, TYPE_COMPLETE included,
     * selects rows whose DOWNLOADFLAG is 1.
     */
    public static final int TYPE_COMPLETE = 1;
    public static final int TYPE_NOT_COMPLETE = 2;

    /**
     * All these codes are negative, so a caller of insert can tell an error from a returned row id
     * by its sign. insert itself only returns SAME and OVER_SD.
     */
    public static final int INSERT_ERROR_MESSAGE_MAX = -1;
    public static final int INSERT_ERROR_MESSAGE_SAME = -2;
    public static final int INSERT_ERROR_MESSAGE_NOT_LOGIN = -3;
    public static final int INSERT_ERROR_MESSAGE_FAIL = -4;
    public static final int INSERT_ERROR_MESSAGE_OVER_RAM = -11;
    public static final int INSERT_ERROR_MESSAGE_OVER_SD = -12;

    /**
     * Forwards to the id-based overload using the row id stored in the download object.
     */
    public static boolean updateAttachData(Context context, DownloadBo downloadBo, JsonParsable object, int pageCount) {
        return updateAttachData(context, downloadBo.getId(), object, pageCount);
    }

    /**
     * PAGECOUNT is always written. The ATTACHDATA column is either replaced with the compressed
     * object or cleared when the object is null. The method returns false when compression yields
     * null or when the update throws.
     */
    public static boolean updateAttachData(Context context, int id, JsonParsable object, int pageCount) {
        ContentValues contentValue = new ContentValues();
        boolean resultValue = false;
        contentValue.put("PAGECOUNT", pageCount);
        try {
            // The object is compressed before the resolver is touched, so that a compression
            // failure leaves the stored row unchanged.
            if (object != null) {
                byte[] attach = OfflineManager.compressOfflineData(object);
                if (attach != null) {
                    contentValue.put("ATTACHDATA", attach);
                } else {
                    // Returning here skips the update entirely, so both the old attach data and
                    // the old PAGECOUNT stay as they were.
                    return false;
                }
            } else {
                // A null object is stored as SQL NULL. getAttachData reads this same column back
                // later.
                contentValue.putNull("ATTACHDATA");
            }
            Uri uri = OfflineManager.getArticleContentUri(context);
            // The number of updated rows is ignored, so a true result only means that no exception
            // was thrown, even when no row has this id.
            context.getContentResolver().update(uri, contentValue, "_id=?", new String[]{String.valueOf(id)});
            resultValue = true;
        } catch (Throwable e) {
            resultValue = false;
            e.printStackTrace();
        }
        return resultValue;
    }

    /**
     * Writes CATEGORYNAME, and LAST_REPLY_TIME when it is known, to each listed row with one
     * update per row. A null or empty list does nothing. getCategoryNameNullList returns rows
     * whose category name is missing.
     */
    public static void updateCategoryName(final Context context, final List<DownloadBo> downloads) {
        if (downloads == null || downloads.size() < 1)
            return;
        Uri uri = OfflineManager.getArticleContentUri(context);
        for (DownloadBo download : downloads) {
            Date lastReplyTime = download.getLastReplyTime();
            try {
                ContentValues updateValues = new ContentValues();
                // LAST_REPLY_TIME is only put when the object holds a date, so a null value never
                // overwrites a reply time that is already stored.
                if (lastReplyTime != null) {
                    updateValues.put("LAST_REPLY_TIME", lastReplyTime.getTime());
                }
                updateValues.put("CATEGORYNAME", download.getCategoryName());
                context.getContentResolver().update(uri, updateValues, "_id=?", new String[]{String.valueOf(download.getId())});
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes HASNEW as 1 or 0 for each listed row, plus the reply time when there is one.
     * getUpdateCount counts rows with HASNEW 1, and getNeedJudgeUpdateList lists rows with HASNEW
     * 0.
     */
    public static void updateHasNewFlag(final Context context, final List<DownloadBo> downloads) {
        if (downloads == null || downloads.size() < 1)
            return;
        Uri uri = OfflineManager.getArticleContentUri(context);
        for (DownloadBo download : downloads) {
            Date lastReplyTime = download.getLastReplyTime();
            try {
                ContentValues updateValues = new ContentValues();
                if (lastReplyTime != null)
                    updateValues.put("LAST_REPLY_TIME", lastReplyTime.getTime());
                updateValues.put("HASNEW", download.isHasNew() ? 1 : 0);
                context.getContentResolver().update(uri, updateValues, "_id=?", new String[]{String.valueOf(download.getId())});
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the page count and page index from the object into its row. It returns false only
     * when the update throws.
     */
    public static boolean updateDownloadPage(final Context context, final DownloadBo downloadBo) {
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            ContentValues updateValues = new ContentValues();
            updateValues.put("PAGECOUNT", downloadBo.getPageCount());
            updateValues.put("PAGEINDEX", downloadBo.getPageIndex());
            // 将回复时间也更新到数据库中
            Date lastReplyTime = downloadBo.getLastReplyTime();
            if (lastReplyTime != null) {
                updateValues.put("LAST_REPLY_TIME", lastReplyTime.getTime());
            }
            context.getContentResolver().update(uri, updateValues, "_id=?", new String[]{String.valueOf(downloadBo.getId())});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks the row as finished. DOWNLOADFLAG becomes 1, the state becomes COMPLETED and STOPFLAG
     * is cleared, so that getDownloadStopFlag reads false. The page index is copied, but the page
     * count is left untouched.
     */
    public static boolean updateDownloadCompleteFlag(final Context context, final DownloadBo downloadBo) {
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            ContentValues updateValues = new ContentValues();
            updateValues.put("DOWNLOADFLAG", 1);
            updateValues.put("DOWNLOADSTATE", DownloadStateEnum.COMPLETED.to());
            updateValues.put("STOPFLAG", 0);
            updateValues.put("PAGEINDEX", downloadBo.getPageIndex());
            context.getContentResolver().update(uri, updateValues, "_id=?", new String[]{String.valueOf(downloadBo.getId())});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the state held by the object. A null state makes the to() call throw, and the catch
     * turns that into false.
     */
    public static boolean updateDownloadState(final Context context, final DownloadBo downloadBo) {
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            ContentValues updateValues = new ContentValues();
            updateValues.put("DOWNLOADSTATE", downloadBo.getDownloadState().to());
            // 将回复时间也更新到数据库中
            Date lastReplyTime = downloadBo.getLastReplyTime();
            if (lastReplyTime != null) {
                updateValues.put("LAST_REPLY_TIME", lastReplyTime.getTime());
            }
            context.getContentResolver().update(uri, updateValues, "_id=?", new String[]{String.valueOf(downloadBo.getId())});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Changes only DOWNLOADSTATE. Unlike stopDownload, it does not set STOPFLAG, so
     * getDownloadStopFlag keeps returning whatever value it returned before.
     */
    public static boolean updateDownloadStateToStop(final Context context, final DownloadBo downloadBo) {
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            ContentValues updateValues = new ContentValues();
            updateValues.put("DOWNLOADSTATE", DownloadStateEnum.STOPED.to());
            context.getContentResolver().update(uri, updateValues, "_id=?", new String[]{String.valueOf(downloadBo.getId())});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the completion flag (1 when isDownloadCompleted is true, otherwise 0), the state, the
     * page index and the page count from the object in a single update.
     */
    public static boolean updateDownloadAllState(final Context context,
                                                 final DownloadBo downloadBo) {
        boolean bResult = false;
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            ContentValues updateValues = new ContentValues();
            updateValues.put("DOWNLOADFLAG", downloadBo.isDownloadCompleted() ? 1 : 0);
            updateValues.put("DOWNLOADSTATE", downloadBo.getDownloadState().to());
            updateValues.put("PAGEINDEX", downloadBo.getPageIndex());
            updateValues.put("PAGECOUNT", downloadBo.getPageCount());
            context.getContentResolver().update(uri, updateValues, "_id=?", new String[]{String.valueOf(downloadBo.getId())});
            bResult = true;
        } catch (Throwable e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Copies the author id and author name from the loaded note content into the WRITERID and
     * WRITER columns of the row with this id.
     */
    public static boolean updateNoteInfo(Context context, int nID, NoteContentList noteContentList) {
        boolean bResult;
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            ContentValues updateValues = new ContentValues();
            updateValues.put("WRITERID", noteContentList.getAuthorId());
            updateValues.put("WRITER", noteContentList.getAuthor());
            context.getContentResolver().update(uri, updateValues, "_id=?", new String[]{String.valueOf(nID)});
            bResult = true;
        } catch (Throwable e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Passing -1 for both the file index and the SD offline id makes the main overload store NULL
     * in FILE_INDEX and in SDOFFLINEID.
     */
    public static synchronized int insert(final Context context, final DownloadBo downloadBo, final int nUserId) {
        return insert(context, downloadBo, nUserId, -1, -1);
    }

    /**
     * Returns the new row id, INSERT_ERROR_MESSAGE_SAME when a row with the same TYPE and URL
     * already exists, or INSERT_ERROR_MESSAGE_OVER_SD when either resolver step throws. Because
     * the method is synchronized, two threads in this process cannot both pass the duplicate check
     * and then insert the same URL.
     */
    public static synchronized int insert(final Context context, final DownloadBo downloadBo, final int nUserId, final int nFileIndex, final int sdOfflineId) {
        final String url = downloadBo.getUrl();
        final int type = downloadBo.getType();
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        int nID = 0;
        try {
            // The duplicate check matches on TYPE and URL only. USERID is not part of it, so a URL
            // saved by one user also blocks the same URL for another user.
            cursor = context.getContentResolver().query(uri, ID_OFFLINEID_PROJECTION,
                    "TYPE=? AND URL=?", new String[]{String.valueOf(type), url}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nID = cursor.getInt(0);
                    int sdOffLineID = cursor.getInt(1);
                    // A positive SDOFFLINEID replaces the row id. Either way, the check below only
                    // needs a positive number. For example, _id 5 with SDOFFLINEID 0 gives 5, and
                    // _id 5 with SDOFFLINEID 9 gives 9; both lead to the SAME code.
                    if (sdOffLineID > 0) {
                        nID = sdOffLineID;
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // A failed duplicate query is reported with the same code as a failed insert, so the
            // caller cannot tell the two apart.
            nID = INSERT_ERROR_MESSAGE_OVER_SD;
            return nID;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // A positive id means an existing row was found, and that id is replaced by the SAME code.
        // Only a result of zero or less goes on to insert.
        if (nID > 0) {
            nID = INSERT_ERROR_MESSAGE_SAME;
        } else {
            try {
                ContentValues values = new ContentValues();
                values.put("TYPE", type);
                values.put("TITLE", downloadBo.getTitle());
                values.put("WRITER", downloadBo.getWriter());
                values.put("URL", url);
                // The time is stored in milliseconds. parseDownloadCursor turns it back into a
                // Date, and the lists ordered by TIME_STAMP use it to sort.
                values.put("TIME_STAMP", new Date().getTime());
                // A new download starts at page index 0. PAGECOUNT, by contrast, comes from the
                // object.
                values.put("PAGEINDEX", 0);
                values.put("CATEGORYNAME", downloadBo.getCategoryName());
                values.put("PAGECOUNT", downloadBo.getPageCount());
                values.put("FILEVERSION", CURRENT_FILEVERSION);
                // A NULL FILE_INDEX is what places a row in the set counted by
                // getDownloadCountInMemeory and listed by getDownloadLastList. A non-NULL value
                // places it in getDownloadSDList.
                if (nFileIndex < 0) {
                    values.putNull("FILE_INDEX");
                } else {
                    values.put("FILE_INDEX", nFileIndex);
                }
                if (sdOfflineId < 0) {
                    values.putNull("SDOFFLINEID");
                } else {
                    values.put("SDOFFLINEID", sdOfflineId);
                }
                values.put("USERID", nUserId);
                Uri insertUri = context.getContentResolver().insert(uri, values);
                try {
                    // The id is read back by querying the URI that the insert returned. If that
                    // query throws, the error is only logged, and nID stays 0.
                    cursor = context.getContentResolver().query(insertUri, ContentProviderUtil.ID_PROJECTION, null, null, null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // The object gets its id and file index only when the read-back finds a row.
                // Otherwise the method returns 0 and leaves the object unchanged.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        nID = cursor.getInt(0);
                        downloadBo.setId(nID);
                        downloadBo.setFileIndex(nFileIndex);
                    }
                    cursor.close();
                    cursor = null;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                nID = INSERT_ERROR_MESSAGE_OVER_SD;
            }
        }
        return nID;
    }

    /**
     * Returns the rows whose download is not complete when type is TYPE_NOT_COMPLETE, and the
     * completed rows for any other type. Each row is built without attach bytes.
     */
    public static List<DownloadBo> getDownloadList(Context context, int type) {
        List<DownloadBo> list = null;
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        StringBuilder selection = new StringBuilder();
        if (type == TYPE_NOT_COMPLETE) {
            selection.append("DOWNLOADFLAG!=1");
        } else {
            selection.append("DOWNLOADFLAG=1");
        }
        try {
            cursor = context.getContentResolver().query(uri, QUERY_PROJECTION, selection.toString(), null, null);
            if (cursor != null) {
                // When the query matches nothing, the method returns null rather than an empty
                // list. It also returns null when the query throws, so callers have to check for
                // null in both cases.
                if (cursor.moveToFirst()) {
                    list = new ArrayList<DownloadBo>();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        list.add(parseDownloadCursor(cursor, false));
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds a DownloadBo from the current cursor row, looking up columns by name so that it works
     * with any projection that includes them. Nullable integer columns are only copied when they
     * are not NULL, so otherwise the object keeps its own defaults.
     */
    private static DownloadBo parseDownloadCursor(final Cursor cursor, boolean isNeedBinaryAttach) {
        int nIDColumnIndex = cursor.getColumnIndex("_id");
        int nTypeColumnIndex = cursor.getColumnIndex("TYPE");
        int nTitleColumnIndex = cursor.getColumnIndex("TITLE");
        int nWriterIDColumnIndex = cursor.getColumnIndex("WRITERID");
        int nWriterColumnIndex = cursor.getColumnIndex("WRITER");
        int nUrlColumnIndex = cursor.getColumnIndex("URL");
        int nPageIndexColumnIndex = cursor.getColumnIndex("PAGEINDEX");
        int nPageCountColumnIndex = cursor.getColumnIndex("PAGECOUNT");
        int nBookChapterIDIndex = cursor.getColumnIndex("BOOKCHAPTERID");
        int nFileVersionIndex = cursor.getColumnIndex("FILEVERSION");
        int nTimeStampIndex = cursor.getColumnIndex("TIME_STAMP");
        int nFileIndexColumnIndex = cursor.getColumnIndex("FILE_INDEX");
        int nSDOfflineIDColumnIndex = cursor.getColumnIndex("SDOFFLINEID");
        int nDownloadCompletedIndex = cursor.getColumnIndex("DOWNLOADFLAG");
        int nDownloadStateColumnIndex = cursor.getColumnIndex("DOWNLOADSTATE");
        int nAttachDataColumnIndex = cursor.getColumnIndex("ATTACHDATA");
        DownloadBo downloadBo = new DownloadBo();
        downloadBo.setId(cursor.getInt(nIDColumnIndex));
        downloadBo.setType(cursor.getInt(nTypeColumnIndex));
        downloadBo.setTitle(cursor.getString(nTitleColumnIndex));
        if (!cursor.isNull(nWriterIDColumnIndex)) {
            downloadBo.setWriterId(cursor.getInt(nWriterIDColumnIndex));
        }
        downloadBo.setWriter(cursor.getString(nWriterColumnIndex));
        downloadBo.setUrl(cursor.getString(nUrlColumnIndex));
        // TIME_STAMP is read as a string. When the string is all digits it is parsed as
        // milliseconds; otherwise the current time is used.
        String timestamp = cursor.getString(nTimeStampIndex);
        if (TextUtils.isDigitsOnly(timestamp)) {
            downloadBo.setTimestamp(new Date(Long.parseLong(timestamp)));
        } else {
            downloadBo.setTimestamp(new Date());
        }
        if (!cursor.isNull(nPageIndexColumnIndex)) {
            downloadBo.setPageIndex(cursor.getInt(nPageIndexColumnIndex));
        }
        if (!cursor.isNull(nPageCountColumnIndex)) {
            downloadBo.setPageCount(cursor.getInt(nPageCountColumnIndex));
        }
        downloadBo.setDownloadCompleted(cursor.getInt(nDownloadCompletedIndex) == 1 ? true : false);
        downloadBo.setBookChapterId(cursor.getInt(nBookChapterIDIndex));
        // A NULL FILEVERSION is reported as 1, while rows written by insert hold
        // CURRENT_FILEVERSION.
        if (cursor.isNull(nFileVersionIndex)) {
            downloadBo.setFileVersion(1);
        } else {
            downloadBo.setFileVersion(cursor.getInt(nFileVersionIndex));
        }
        // When FILE_INDEX is NULL, the file index is set to -1 and the SD offline id to 0, without
        // reading SDOFFLINEID. getNextDownloadBo sets -1 for both in the same case.
        if (cursor.isNull(nFileIndexColumnIndex)) {
            downloadBo.setFileIndex(-1);
            downloadBo.setSDOfflineId(0);
        } else {
            downloadBo.setFileIndex(cursor.getInt(nFileIndexColumnIndex));
            downloadBo.setSDOfflineId(cursor.getInt(nSDOfflineIDColumnIndex));
        }
        downloadBo.setDownloadState(DownloadStateEnum.from(cursor.getInt(nDownloadStateColumnIndex)));

        // The blob is only read when the caller asks for it and the column holds data. With
        // QUERY_PROJECTION the column index is -1, so callers using that projection pass false.
        if (isNeedBinaryAttach && !cursor.isNull(nAttachDataColumnIndex)) {
            downloadBo.setDataBytes(cursor.getBlob(nAttachDataColumnIndex));
        }
        return downloadBo;
    }

    /**
     * Loads and decodes one stored page for a download. It returns null when there is no such
     * page, when the data is NULL, or when any read or decode step fails.
     */
    public static JsonParsable getOfflineData(Context context, DownloadBo downloadBo, int nPageIndex) {
        // For types other than the blog type, page 0 is moved to 1. A blog keeps page 0, because
        // the else branch below only handles negative values.
        if (nPageIndex == 0 && downloadBo.getType() != EntityUtils.ENTITY_TYPE_BLOG) {
            nPageIndex = 1;
        } else if (nPageIndex < 0) {
            // a negative page index means the last stored page
            Uri uri = OfflineManager.getArticleMaxPageContentUri(context);
            Cursor cursor = null;
            try {
                // The max-page URI is expected to return the highest page number as its first
                // column. For example, a request for -1 with pages 1 to 3 stored reads page 3.
                cursor = context.getContentResolver().query(uri, null, "PARENTID=?",
                        new String[]{String.valueOf(downloadBo.getId())}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        nPageIndex = cursor.getInt(0);
                    }
                    cursor.close();
                    cursor = null;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // When the lookup finds no row or throws, the index is still negative, and the method
            // returns null without querying the page table.
            if (nPageIndex < 0) {
                return null;
            }
        }
        Uri uri = OfflineManager.getArticleDataContentUri(context);
        Cursor cursor = null;
        JsonParsable object = null;
        try {
            // The page row is found by its owner id and its page number together. These are the
            // same keys that saveOfflineData uses when it writes the page.
            cursor = context.getContentResolver().query(uri, null, "PARENTID=? AND PAGEINDEX=?",
                    new String[]{String.valueOf(downloadBo.getId()), String.valueOf(nPageIndex)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nOfflineDataColumnIndex = cursor.getColumnIndex("NOTEDATA");
                    int nIDColumnIndex = cursor.getColumnIndex("_id");
                    cursor.getInt(nIDColumnIndex);
                    if (!cursor.isNull(nOfflineDataColumnIndex)) {
                        byte[] data = null;
                        String jsonString = null;
                        try {
                            data = cursor.getBlob(nOfflineDataColumnIndex);
                            // The blob is first passed through EncryptUtil.encryptBytes and then
                            // uncompressed. This is the reverse of the order saveBookData uses
                            // when writing, which compresses first and then calls encryptBytes.
                            data = EncryptUtil.encryptBytes(data);
                            jsonString = CompressEncrypt.uncompress(data);
                            if (jsonString != null) {
                                // The JSON text is parsed according to the download's type. A
                                // decode exception here clears the result to null instead of being
                                // passed up to the caller.
                                object = JSONUtil.parseString(jsonString, downloadBo.getType(), 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            object = null;
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            object = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return object;
    }

    /**
     * Stores one page of parsed content, updating the row for the same owner and page number when
     * one exists and inserting a new row otherwise. It returns false when the lookup fails, when
     * compression yields null, or when the write throws.
     */
    public static boolean saveOfflineData(Context context, DownloadBo downloadBo, int pageIndex, JsonParsable object) {
        Uri uri = OfflineManager.getArticleDataContentUri(context);
        Cursor cursor = null;
        String nID = null;
        try {
            // The lookup runs before compression, so that a failed lookup returns early without
            // spending time compressing the data.
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION, "PARENTID=? AND PAGEINDEX=?",
                    new String[]{String.valueOf(downloadBo.getId()), String.valueOf(pageIndex)}, null);
            if (cursor != null) {
                int nIDColumnIndex = cursor.getColumnIndex("_id");
                if (cursor.moveToFirst()) {
                    nID = cursor.getString(nIDColumnIndex);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // When compressOfflineData returns null, nothing is written, and an existing page row
        // keeps its old data.
        final byte[] data = OfflineManager.compressOfflineData(object);
        if (data == null) {
            return false;
        }
        ContentValues contentValue = new ContentValues();
        contentValue.put("NOTEDATA", data);
        contentValue.put("PARENTID", downloadBo.getId());
        contentValue.put("PAGEINDEX", pageIndex);
        // For type 0 only, CATEGORYID and NOTEID are added, and only when the note built from the
        // download is a ForumNote. For any other type these columns are left untouched.
        if (downloadBo.getType() == 0) {
            final CommonNoteBase info = EntityUtils.getNoteFromOfflineBo(downloadBo);
            if (info != null && info instanceof ForumNote) {
                final ForumNote note = (ForumNote) info;
                contentValue.put("CATEGORYID", note.getCategoryId());
                contentValue.put("NOTEID", note.getNoteId());
            }
        }
        try {
            // The update also rewrites PARENTID and PAGEINDEX, with the same values it matched on.
            // This way one ContentValues object serves both the update and the insert.
            if (nID != null) {
                context.getContentResolver().update(uri, contentValue, "_id=?", new String[]{nID});
            } else {
                context.getContentResolver().insert(uri, contentValue);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads every column of the first row that matches TYPE and URL, through
     * DownloadBo.cursor2DownloadBo. It returns null when no row matches or when the query throws.
     */
    public static DownloadBo getDownloadByTypeAndUrl(Context context, int type, String url) {
        DownloadBo downloadBo = null;
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null,
                    "TYPE=? AND URL=?", new String[]{String.valueOf(type), url}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    downloadBo = DownloadBo.cursor2DownloadBo(cursor);
                }
                cursor.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return downloadBo;
    }

    /**
     * Works like the two-key lookup, but also requires USERID to equal the given id. Rows whose
     * USERID is NULL therefore never match.
     */
    public static DownloadBo getDownloadByTypeAndUrl(Context context, int type, String url, int userId) {
        DownloadBo downloadBo = null;
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null,
                    "TYPE=? AND URL=? AND USERID=? ", new String[]{String.valueOf(type), url, String.valueOf(userId)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    downloadBo = DownloadBo.cursor2DownloadBo(cursor);
                }
                cursor.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return downloadBo;
    }

    /**
     * Deletes the article row and then every page row whose PARENTID points to it. Only Exception
     * is caught, not Throwable.
     */
    public static boolean delete(Context context, int nID) {
        boolean bResult;
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            context.getContentResolver().delete(uri, "_id=?", new String[]{String.valueOf(nID)});
            uri = OfflineManager.getArticleDataContentUri(context);
            // The pages are deleted second. If this call throws, the article row is already gone,
            // its page rows stay behind, and the method returns false.
            context.getContentResolver().delete(uri, "PARENTID=?", new String[]{String.valueOf(nID)});
            bResult = true;
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Picks the next download to work on from rows with DOWNLOADFLAG 0 and a DOWNLOADSTATE of 0 or
     * 4, walking downward by _id and wrapping around. For example, with eligible ids 3, 7 and 10:
     * an id of 7 gives 3, an id of 3 gives 10 after the wrap, and an id of 0 gives 10.
     */
    public static DownloadBo getNextDownloadBo(Context context, int id) {
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        DownloadBo downloadBo = null;
        try {
            if (id > 0) {
                cursor = context.getContentResolver().query(uri, null,
                        "DOWNLOADFLAG=0 AND DOWNLOADSTATE IN (0,4) AND _id<?",
                        new String[]{String.valueOf(id)}, "_id DESC LIMIT 1");
                // When nothing lies below the given id, the search restarts from the highest
                // eligible id. If the first query returns a null cursor, there is no fallback, and
                // the result is null.
                if (cursor != null && !cursor.moveToFirst()) {
                    cursor.close();
                    cursor = context.getContentResolver().query(uri, null,
                            "DOWNLOADFLAG=0 AND DOWNLOADSTATE IN (0,4)", null,
                            "_id DESC LIMIT 1");
                }
            } else {
                cursor = context.getContentResolver().query(uri, null,
                        "DOWNLOADFLAG=0 AND DOWNLOADSTATE IN (0,4)", null,
                        "_id DESC LIMIT 1");
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nIDColumnIndex = cursor.getColumnIndex("_id");
                    int nTypeColumnIndex = cursor.getColumnIndex("TYPE");
                    int nTitleColumnIndex = cursor.getColumnIndex("TITLE");
                    int nWriterColumnIndex = cursor.getColumnIndex("WRITER");
                    int nUrlColumnIndex = cursor.getColumnIndex("URL");
                    int nPageIndexColumnIndex = cursor.getColumnIndex("PAGEINDEX");
                    int nPageCountColumnIndex = cursor.getColumnIndex("PAGECOUNT");
                    int nFileIndexColumnIndex = cursor.getColumnIndex("FILE_INDEX");
                    int nSDOfflineIDColumnIndex = cursor.getColumnIndex("SDOFFLINEID");
                    int nDownloadCompletedIndex = cursor.getColumnIndex("DOWNLOADFLAG");
                    int nDownloadStateColumnIndex = cursor.getColumnIndex("DOWNLOADSTATE");
                    int nOfflineID = cursor.getInt(nIDColumnIndex);
                    int nType = cursor.getInt(nTypeColumnIndex);
                    final String url = cursor.getString(nUrlColumnIndex);
                    final String title = cursor.getString(nTitleColumnIndex);
                    final String writer = cursor.getString(nWriterColumnIndex);
                    downloadBo = new DownloadBo();
                    downloadBo.setType(nType);
                    downloadBo.setUrl(url);
                    downloadBo.setWriter(writer);
                    downloadBo.setTitle(title);
                    downloadBo.setPageIndex(cursor.getInt(nPageIndexColumnIndex));
                    downloadBo.setPageCount(cursor.getInt(nPageCountColumnIndex));
                    // 需要每次取得的时候检查页码
                    downloadBo.setNeedReCheckPage(true);
                    downloadBo.setDownloadCompleted(cursor.getInt(nDownloadCompletedIndex) == 1 ? true : false);
                    downloadBo.setDownloadState(DownloadStateEnum.from(cursor.getInt(nDownloadStateColumnIndex)));
                    // A NULL FILE_INDEX sets both the file index and the SD offline id to -1. Here
                    // SDOFFLINEID is read only when FILE_INDEX is present.
                    if (cursor.isNull(nFileIndexColumnIndex)) {
                        downloadBo.setFileIndex(-1);
                        downloadBo.setSDOfflineId(-1);
                    } else {
                        downloadBo.setFileIndex(cursor.getInt(nFileIndexColumnIndex));
                        downloadBo.setSDOfflineId(cursor.getInt(nSDOfflineIDColumnIndex));
                    }
                    downloadBo.setId(nOfflineID);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            downloadBo = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return downloadBo;
    }

    /**
     * Returns the first column of the count URI's result for rows with a NULL FILE_INDEX, meaning
     * rows not tied to a file index. It returns 0 when there is no result or when an Exception is
     * thrown.
     */
    public static int getDownloadCountInMemeory(Context context) {
        Uri uri = OfflineManager.getArticleCountContentUri(context);
        int nResult = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null,
                    "FILE_INDEX IS NULL", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nResult = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return nResult;
    }

    /**
     * Lists only the rows that have a file index, in ascending FILE_INDEX order. It returns null
     * when there are none or when the query fails.
     */
    public static List<DownloadBo> getDownloadSDList(Context context) {
        List<DownloadBo> list = null;
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, QUERY_PROJECTION,
                    "FILE_INDEX IS NOT NULL", null, "FILE_INDEX");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<DownloadBo>();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        list.add(parseDownloadCursor(cursor, false));
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns up to nSize rows without a file index, oldest TIME_STAMP first, each with its attach
     * bytes loaded. It reads all columns so that ATTACHDATA is present for parseDownloadCursor.
     */
    public static List<DownloadBo> getDownloadLastList(Context context, int nSize) {
        List<DownloadBo> list = null;
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null,
                    "FILE_INDEX IS NULL", null, "TIME_STAMP");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<DownloadBo>(nSize);
                    int i = 0;
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        list.add(parseDownloadCursor(cursor, true));
                        // The count is checked after each add. An nSize of 0 therefore still
                        // returns one row, while a negative nSize makes the ArrayList constructor
                        // throw, which ends in a null result.
                        if (++i >= nSize) {
                            break;
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Counts rows with HASNEW 1 and TYPE 0 through the update-count URI. It returns 0 when there
     * is no result or when an Exception is thrown.
     */
    public static int getUpdateCount(final Context context) {
        final String whereClause = "HASNEW" + " = ?" + " AND " + "TYPE" + " = ?";
        int count = 0;
        Cursor cursor = null;
        try {
            final Uri uri = OfflineManager.getUpdateCountUri(context);
            cursor = context.getContentResolver().query(uri, null, whereClause, new String[]{String.valueOf(1), String.valueOf(0)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the rows whose state is DOWNLOADING or READY, limited to the user's rows and unowned
     * rows when the user id is positive. It returns null when no row matches the selection, and an
     * empty list when rows match but none has one of those two states.
     */
    public static List<DownloadBo> getDownloadingListByUserId(Context context, int userId) {
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        StringBuilder selection = new StringBuilder();
        List<DownloadBo> list = null;
        String[] selectionArgs = null;
        // A positive user id selects that user's rows plus rows whose USERID is NULL or 0. Any
        // other user id leaves the selection empty, so every row is scanned.
        if (userId > 0) {
            selection.append("(USERID=?)");
            selectionArgs = new String[]{String.valueOf(userId)};
            selection.append("OR (USERID IS NULL OR USERID=0)");
        }

        try {
            cursor = context.getContentResolver().query(uri, QUERY_PROJECTION, selection.toString(), selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<DownloadBo>();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        DownloadBo offlineBo = parseDownloadCursor(cursor, false);
                        // The state is filtered here in Java after the query, so every row that
                        // matches the selection is parsed, even the ones that are then dropped.
                        if (offlineBo.getDownloadState() == DownloadStateEnum.DOWNLOADING
                                || offlineBo.getDownloadState() == DownloadStateEnum.READY) {
                            list.add(offlineBo);
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns one of three values: null when the row is missing or the query throws, false when
     * STOPFLAG is NULL or any value other than 1, and true only when STOPFLAG is 1. stopDownload
     * sets it to 1; start, restart and complete clear it to 0.
     */
    public static Boolean getDownloadStopFlag(Context context, int nID) {
        Boolean bStopFlag = null;
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"STOPFLAG"},
                    "_id=?", new String[]{String.valueOf(nID)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nStopFlagColumnIndex = cursor.getColumnIndex("STOPFLAG");
                    if (cursor.isNull(nStopFlagColumnIndex)) {
                        bStopFlag = false;
                    } else {
                        bStopFlag = (cursor.getInt(nStopFlagColumnIndex) == 1);
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable e) {
            bStopFlag = null;
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bStopFlag;
    }

    /**
     * Scans every article row in Java until one's state maps to the given value, stopping at the
     * first match. The cursor is closed only in the finally block, which covers both the match and
     * the no-match case.
     */
    public static boolean queryDataWithStateExist(Context context, DownloadStateEnum state) {
        Uri uri = OfflineManager.getArticleContentUri(context);
        boolean bReturn = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, QUERY_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    if (state == DownloadStateEnum.from(cursor.getInt(cursor.getColumnIndex("DOWNLOADSTATE")))) {
                        bReturn = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            bReturn = false;
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bReturn;
    }

    /**
     * Counts rows through the count URI, limited to one state unless the state is null, and
     * limited to the user's rows. The int count is widened to long.
     */
    public static long countDownloadByState(Context context, DownloadStateEnum state, int userId) {
        Uri uri = OfflineManager.getArticleCountContentUri(context);
        long nAll = 0;
        Cursor cursor = null;
        try {
            if (state == null) {
                String selection;
                // A user id of 0 selects only rows whose USERID is 0, so NULL rows do not match.
                // Any other id also counts rows with USERID 0. For example, an id of 7 counts rows
                // owned by 7 and rows owned by 0.
                if (userId == 0) {
                    selection = "USERID=?";
                } else {
                    selection = "USERID=? OR USERID=0";
                }
                cursor = context.getContentResolver().query(uri, null,
                        selection, new String[]{String.valueOf(userId)}, null);
            } else {
                String selection;
                if (userId == 0) {
                    selection = "DOWNLOADSTATE=? AND USERID=?";
                } else {
                    selection = "DOWNLOADSTATE=? AND (USERID=? OR USERID=0)";
                }
                cursor = context.getContentResolver().query(uri, null,
                        selection, new String[]{String.valueOf(state.to()), String.valueOf(userId)}, null);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nAll = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return nAll;
    }

    /**
     * Lists all columns of rows with HASNEW 0 and TYPE 0, oldest TIME_STAMP first.
     * updateHasNewFlag is what later turns HASNEW to 1 for them.
     */
    public static List<DownloadBo> getNeedJudgeUpdateList(Context context) {
        Uri uri = OfflineManager.getArticleContentUri(context);
        List<DownloadBo> list = null;
        Cursor cursor = null;
        StringBuilder selection = new StringBuilder();
        selection.append("HASNEW").append(" = ?").append(" AND ").append("TYPE").append(" = ?");
        try {
            cursor = context.getContentResolver().query(uri, null, selection.toString(), new String[]{String.valueOf(0), String.valueOf(0)},
                    "TIME_STAMP");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<DownloadBo>(32);
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        list.add(DownloadBo.cursor2DownloadBo(cursor));
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Lists type 0 rows whose CATEGORYNAME is NULL or empty, oldest first. The values are written
     * straight into the SQL, so no selection arguments are needed.
     */
    public static List<DownloadBo> getCategoryNameNullList(Context context) {
        Uri uri = OfflineManager.getArticleContentUri(context);
        List<DownloadBo> list = null;
        Cursor cursor = null;
        StringBuilder selection = new StringBuilder(32);
        selection.append("TYPE").append("=").append(0)
                .append(" AND (").append("CATEGORYNAME").append(" IS NULL OR ").append("CATEGORYNAME").append(" = '' ")
                .append(" )");
        try {
            cursor = context.getContentResolver().query(uri, null, selection.toString(), null, "TIME_STAMP");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<DownloadBo>(32);
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        list.add(DownloadBo.cursor2DownloadBo(cursor));
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Queues one row again: STOPFLAG and DOWNLOADFLAG are cleared and the state is set to READY,
     * while the page fields are left as they are.
     */
    public static boolean startDownload(Context context, DownloadBo downloadBo) {
        boolean bResult;
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("STOPFLAG", 0);
            contentValues.put("DOWNLOADFLAG", 0);
            contentValues.put("DOWNLOADSTATE", DownloadStateEnum.READY.to());
            context.getContentResolver().update(uri, contentValues, "_id=?", new String[]{String.valueOf(downloadBo.getId())});
            bResult = true;
        } catch (Throwable e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Applies the same reset as startDownload to every row whose DOWNLOADSTATE is not 1, in one
     * update. Only Exception is caught, and bResult stays false when one is thrown.
     */
    public static boolean startAllDownload(Context context) {
        boolean bResult = false;
        try {
            Uri baseUri = OfflineManager.getArticleContentUri(context);
            ContentValues values = new ContentValues();
            values.put("DOWNLOADFLAG", 0);
            values.put("DOWNLOADSTATE", DownloadStateEnum.READY.to());
            values.put("STOPFLAG", 0);
            context.getContentResolver().update(baseUri, values, "DOWNLOADSTATE!=1", null);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Sets STOPFLAG to 1 together with the STOPED state, so that getDownloadStopFlag returns true
     * for this row.
     */
    public static boolean stopDownload(Context context, DownloadBo downloadBo) {
        boolean bResult;
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("STOPFLAG", 1);
            contentValues.put("DOWNLOADSTATE", DownloadStateEnum.STOPED.to());
            context.getContentResolver().update(uri, contentValues, "_id=?", new String[]{String.valueOf(downloadBo.getId())});
            bResult = true;
        } catch (Throwable e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Stops every row whose DOWNLOADSTATE is 1 or 0, setting both STOPFLAG and the STOPED state in
     * one update. Rows in other states are not changed.
     */
    public static boolean stopAllDownload(Context context) {
        boolean bResult;
        try {
            Uri baseUri = OfflineManager.getArticleContentUri(context);
            ContentValues values = new ContentValues();
            values.put("STOPFLAG", 1);
            values.put("DOWNLOADSTATE", DownloadStateEnum.STOPED.to());
            context.getContentResolver().update(baseUri, values,
                    "DOWNLOADSTATE in ('1', '0')", null);
            bResult = true;
        } catch (Throwable e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Stops each row that getDownloadingListByUserId returns, one update per row. Because
     * stopDownload catches its own errors, this method returns true even when some of those
     * updates fail.
     */
    public static boolean stopAllDownloadByUserId(Context context, int userId) {
        boolean bResult;
        try {
            List<DownloadBo> downloadList = getDownloadingListByUserId(context, userId);
            if (downloadList != null) {
                for (DownloadBo download : downloadList) {
                    stopDownload(context, download);
                }
            }
            bResult = true;
        } catch (Throwable e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Matches the same rows as stopAllDownload but writes only DOWNLOADSTATE. STOPFLAG keeps its
     * value, so getDownloadStopFlag may still return false for these rows.
     */
    public static boolean updateAllDownloadStateToStop(Context context) {
        boolean bResult;
        try {
            Uri baseUri = OfflineManager.getArticleContentUri(context);
            ContentValues values = new ContentValues();
            values.put("DOWNLOADSTATE", DownloadStateEnum.STOPED.to());
            context.getContentResolver().update(baseUri, values,
                    "DOWNLOADSTATE in ('1', '0')", null);
            bResult = true;
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Performs the same reset as startDownload and also writes the page count and page index from
     * the object, so that the row resumes from the position the object holds.
     */
    public static boolean restartDownload(Context context, DownloadBo downloadBo) {
        boolean bResult;
        try {
            Uri uri = OfflineManager.getArticleContentUri(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("STOPFLAG", 0);
            contentValues.put("DOWNLOADSTATE", DownloadStateEnum.READY.to());
            contentValues.put("DOWNLOADFLAG", 0);
            contentValues.put("PAGECOUNT", downloadBo.getPageCount());
            contentValues.put("PAGEINDEX", downloadBo.getPageIndex());
            context.getContentResolver().update(uri, contentValues, "_id=?", new String[]{String.valueOf(downloadBo.getId())});
            bResult = true;
        } catch (Throwable e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Stores a string page for a download: the string is compressed, passed through
     * EncryptUtil.encryptBytes, and then written to the page row that matches the owner and page
     * number, or inserted as a new row.
     */
    public static boolean saveBookData(Context context, DownloadBo downloadBo, int pageIndex, String data) {
        Uri uri = OfflineManager.getArticleDataContentUri(context);
        Cursor cursor = null;
        String nID = null;
        try {
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION,
                    "PARENTID=? AND PAGEINDEX=?",
                    new String[]{String.valueOf(downloadBo.getId()), String.valueOf(pageIndex)}, null);
            if (cursor != null) {
                int nIDColumnIndex = cursor.getColumnIndex("_id");
                if (cursor.moveToFirst()) {
                    nID = cursor.getString(nIDColumnIndex);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        byte[] encodeData = null;
        try {
            // An IOException from compression returns false before anything is written. The
            // encryptBytes call that follows runs outside any catch.
            encodeData = CompressEncrypt.compress(data);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        encodeData = EncryptUtil.encryptBytes(encodeData);
        ContentValues contentValue = new ContentValues();
        contentValue.put("NOTEDATA", encodeData);
        try {
            // An update writes only NOTEDATA, because the row already holds its keys. An insert
            // adds PARENTID and PAGEINDEX so that the row can be found again by getBookData.
            if (nID != null) {
                context.getContentResolver().update(uri, contentValue,
                        "_id=?", new String[]{nID});
            } else {
                contentValue.put("PARENTID", downloadBo.getId());
                contentValue.put("PAGEINDEX", pageIndex);
                context.getContentResolver().insert(uri, contentValue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reverses saveBookData: the blob is passed through EncryptUtil.encryptBytes and then
     * uncompressed into a string. It returns null when there is no row, when the data is NULL, or
     * when decoding fails.
     */
    public static String getBookData(Context context, DownloadBo downloadBo, int pageIndex) {
        Uri uri = OfflineManager.getArticleDataContentUri(context);
        Cursor cursor = null;
        String data = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "PARENTID=? AND PAGEINDEX=?",
                    new String[]{String.valueOf(downloadBo.getId()), String.valueOf(pageIndex)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nOfflineDataColumnIndex = cursor.getColumnIndex("NOTEDATA");
                    int nIDColumnIndex = cursor.getColumnIndex("_id");
                    cursor.getInt(nIDColumnIndex);
                    if (!cursor.isNull(nOfflineDataColumnIndex)) {
                        byte[] dataBuffer = null;
                        try {
                            dataBuffer = cursor.getBlob(nOfflineDataColumnIndex);
                            dataBuffer = EncryptUtil.encryptBytes(dataBuffer);
                            data = CompressEncrypt.uncompress(dataBuffer);
                        } catch (Exception e) {
                            e.printStackTrace();
                            data = null;
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            data = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Reads the ATTACHDATA blob of one article row and turns it back into an object with
     * OfflineManager.uncompressOfflineData. This is the counterpart of updateAttachData. It
     * returns null when the row is missing or when any step throws.
     */
    public static JsonParsable getAttachData(Context context, int nID) {
        Uri uri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        JsonParsable parsable = null;
        try {
            cursor = context.getContentResolver().query(uri, null,
                    "_id=?", new String[]{String.valueOf(nID)}, null);
            if (cursor != null) {
                int nOfflineDataColumnIndex = cursor.getColumnIndex("ATTACHDATA");
                if (cursor.moveToFirst()) {
                    byte[] destBuffer = cursor.getBlob(nOfflineDataColumnIndex);
                    parsable = OfflineManager.uncompressOfflineData(destBuffer);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable throwable) {
            parsable = null;
            throwable.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return parsable;
    }

}
