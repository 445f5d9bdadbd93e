/*
 * Keeps offline downloads in up to twenty SQLite files on external storage, offline.db for file
 * index 0 and offline1.db to offline19.db for the others. Each file has a TB_DOWNLOAD list of
 * items and a TB_DOWNLOADDATA table of page blobs keyed by PARENTID and PAGEINDEX. Most operations
 * find the file from a DownloadBo's file index through getDBFilePathName and
 * getSDOfflineSQLiteOpenHelper, open a fresh helper and database, run their statements and close
 * both in a finally block. moveOfflineData brings an item in from a content provider and stores
 * the chosen file index and new row id on the DownloadBo. Later reads, state updates and page
 * saves depend on those two values. The synchronized static methods all share the one class lock.
 */
package cn.ralvonex.offline;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.ralvonex.bo.CommonNoteBase;
import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.OfflineBo;
import cn.ralvonex.jni.EncryptUtil;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.EntityUtils;
import cn.ralvonex.util.JSONUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every member is static and the class holds no state. Each call opens its own helper, except the
 * overloads that take an SQLiteDatabase, which run on the caller's database.
 */
public class DownloadDBAccessor {
    private static final String TAG = "DownloadDBAccessor";

    /**
     * 获取数据库操作Helper。SDK 7 及以下不能直接按路径打开数据库，需要做特殊处理。
     */
    public static SQLiteOpenHelper getSDOfflineSQLiteOpenHelper(final Context appCxt, final String dbFilePathName) {
        // On SDK 7 and lower the helper gets a ContextWrapper whose openOrCreateDatabase ignores
        // the name it is given and opens dbFilePathName directly with CREATE_IF_NECESSARY. When
        // the helper asks its context for a database, "offline.db" is never what gets opened.
        if (Build.VERSION.SDK_INT <= 7) {
            OfflineDataBaseHelper helper = new OfflineDataBaseHelper(new ContextWrapper(appCxt) {
                @Override
                public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
                    return SQLiteDatabase.openDatabase(dbFilePathName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                }
            }, "offline.db", null);
            return helper;
        }
        // On newer SDKs the full path goes straight through as the helper's database name.
        return new OfflineDataBaseHelper(appCxt, dbFilePathName, null);
    }

    /**
     * 获得数据库操作Helper的工具方法
     */
    public static SQLiteOpenHelper getSDOfflineSQLiteOpenHelper(final Context appCxt, final int fileIndex) {
        // A null path means external storage is not mounted. This overload then returns null, and
        // callers treat that as failure or skip the file.
        String dbFilePathName = getDBFilePathName(appCxt, fileIndex);
        if (dbFilePathName == null) {
            return null;
        }
        return getSDOfflineSQLiteOpenHelper(appCxt, dbFilePathName);
    }

    /**
     * 查找指定的下载项是否存在于数据库中，返回数据库中不存在的下载项
     */
    public static List<DownloadBo> checkDownloadListExists(Context appCxt, List<DownloadBo> allDownloadList) {
        // Null is returned both for empty input and when any exception occurs, while an empty list
        // means every item was found. Callers must not read null as "nothing missing".
        if (allDownloadList == null || allDownloadList.size() == 0) {
            return null;
        }

        List<DownloadBo> retList = null;
        SQLiteDatabase dbReader = null;
        SQLiteOpenHelper dbOpenHelper = null;
        Cursor cur = null;
        try {
            // 按fileindex分组
            SparseArray<List<DownloadBo>> fileIndexArray = new SparseArray<List<DownloadBo>>();
            // Items with a negative file index are dropped here, so they never appear in the
            // result even though no database was checked for them. The grouped lists are new
            // ArrayLists, so removals below do not touch allDownloadList.
            for (DownloadBo bo : allDownloadList) {
                int fileIndex = bo.getFileIndex();
                if (fileIndex < 0) {
                    continue;
                }
                List<DownloadBo> downloadList = fileIndexArray.get(fileIndex);
                if (downloadList == null) {
                    downloadList = new ArrayList<DownloadBo>();
                    fileIndexArray.put(fileIndex, downloadList);
                }
                downloadList.add(bo);
            }

            // One builder is reused for every file group and cleared before each query.
            StringBuilder sb = new StringBuilder();
            List<DownloadBo> downloadList;
            int downloadBoSize;
            retList = new ArrayList<DownloadBo>();
            // Example: file 2 holds items with ids 3, 5 and 9, and the query returns rows 3 and 9.
            // Both are removed from the group, only the item with id 5 is left, and it is added to
            // retList as missing.
            for (int i = 0; i < fileIndexArray.size(); i++) {
                dbOpenHelper = getSDOfflineSQLiteOpenHelper(appCxt, fileIndexArray.keyAt(i));
                // If storage is unmounted for a group, its items are skipped and left out of the
                // result rather than reported as missing.
                if (dbOpenHelper == null) {
                    continue;
                }
                downloadList = fileIndexArray.valueAt(i);
                downloadBoSize = downloadList.size();
                dbReader = dbOpenHelper.getReadableDatabase();
                sb.delete(0, sb.length());
                // The ids are plain integers joined into an IN list. A group is never empty,
                // because it is only created when its first item is added.
                sb.append("SELECT _id FROM TB_DOWNLOAD WHERE _id IN (");
                for (int j = 0; j < downloadBoSize; j++) {
                    if (j > 0) {
                        sb.append(",");
                    }
                    sb.append(downloadList.get(j).getSDOfflineId());
                }

                sb.append(")");
                cur = dbReader.rawQuery(sb.toString(), null);
                if (cur != null) {
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        int id = cur.getInt(0);
                        // Each returned _id removes only the first matching item. If two items in
                        // a group share an id, the second stays and is reported as missing.
                        DownloadBo foundBo = findDownloadBoFromList(downloadList, id);
                        if (foundBo != null) {
                            downloadList.remove(foundBo);
                        }
                        cur.moveToNext();
                    }
                    if (downloadList.size() > 0) {
                        retList.addAll(downloadList);
                    }
                    cur.close();
                    cur = null;
                }
                // Everything is closed and nulled on each pass, so the finally block only closes
                // what an exception left open partway through the loop.
                dbReader.close();
                dbReader = null;

                dbOpenHelper.close();
                dbOpenHelper = null;
            }

        } catch (Throwable e) {
            // Any failure throws away the partial result from groups already processed.
            retList = null;
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

            if (dbReader != null && dbReader.isOpen()) {
                dbReader.close();
            }

            if (dbOpenHelper != null) {
                dbOpenHelper.close();
            }
        }
        return retList;
    }

    /**
     * 删除下载信息，主要是删除帖子下载内容
     */
    public synchronized static boolean delete(Context ctx, DownloadBo bo) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            // Both deletes use getSDOfflineId. The list row and its page rows share that key,
            // because page rows store it in PARENTID.
            dbHelper = getSDOfflineSQLiteOpenHelper(ctx, bo.getFileIndex());
            if (dbHelper == null) {
                return false;
            }
            db = dbHelper.getWritableDatabase();
            // The id is an int appended as text, so no quoting is needed in this statement.
            StringBuilder sb = new StringBuilder("DELETE FROM TB_DOWNLOAD WHERE _id=");
            sb.append(bo.getSDOfflineId());
            // 首先删除下载列表信息
            db.execSQL(sb.toString());
            sb.delete(0, sb.length());
            // 删除下载内容
            sb.append("DELETE FROM TB_DOWNLOADDATA WHERE PARENTID=");
            sb.append(bo.getSDOfflineId());
            db.execSQL(sb.toString());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return false;
    }

    /**
     * 执行SQL语句的工具方法
     */
    private static synchronized boolean executeSql(final Context appCxt, final int fileIndex, final String sql) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = getSDOfflineSQLiteOpenHelper(appCxt, fileIndex);
            if (dbHelper == null) {
                return false;
            }
            db = dbHelper.getWritableDatabase();
            db.execSQL(sql);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return false;
    }

    /**
     * Linear scan that returns the first item whose SD offline id matches, or null.
     */
    private static DownloadBo findDownloadBoFromList(List<DownloadBo> downloadList, int downloadListId) {
        for (DownloadBo bo : downloadList) {
            if (bo.getSDOfflineId() == downloadListId) {
                return bo;
            }
        }
        return null;
    }

    /**
     * Example: file index 0 gives "<dir>/offline.db" and index 5 gives "<dir>/offline5.db". Any
     * state other than MEDIA_MOUNTED, read-only included, returns null, and every opener then
     * fails.
     */
    public static String getDBFilePathName(Context appCxt, int fileIndex) {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        String offlineDBPath = OfflineManager.getOfflineDBPath(appCxt);
        StringBuilder sb = new StringBuilder(offlineDBPath);
        sb.append(File.separator);
        sb.append("offline");
        if (fileIndex > 0) {
            sb.append(fileIndex);
        }
        sb.append(".db");
        return sb.toString();
    }

    /**
     * 获得帖子数据内容
     */
    public synchronized static JsonParsable getOfflineData(Context appCxt, DownloadBo downloadBo, int pageIndex) {
        Cursor cur = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = getSDOfflineSQLiteOpenHelper(appCxt, downloadBo.getFileIndex());
            if (dbHelper == null) {
                return null;
            }
            db = dbHelper.getReadableDatabase();

            // A non-blog item asked for page 0 reads page 1 instead. A blog item keeps page 0,
            // because 0 fails the check for negative values below.
            if (pageIndex == 0 && downloadBo.getType() != EntityUtils.ENTITY_TYPE_BLOG) {
                // pageIndex 从1开始的，所以需要做些转换
                pageIndex = 1;
            } else if (pageIndex < 0) {
                // 负数表示取最后一页的内容
                cur = db.rawQuery("SELECT MAX(PAGEINDEX) FROM TB_DOWNLOADDATA WHERE PARENTID=?",
                        new String[] { String.valueOf(downloadBo.getSDOfflineId()) });
                // When MAX gives back a row, its value replaces pageIndex. The check below returns
                // null only if no row came back and pageIndex is still negative.
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        pageIndex = cur.getInt(0);
                    }
                    cur.close();
                    cur = null;
                }
                if (pageIndex < 0) {
                    return null;
                }
            }

            // Pages are looked up by getSDOfflineId(), the key the save methods write to PARENTID.
            cur = db.rawQuery("SELECT * FROM TB_DOWNLOADDATA WHERE PARENTID=? AND PAGEINDEX=?", new String[] {
                    String.valueOf(downloadBo.getSDOfflineId()), String.valueOf(pageIndex) });
            String json = null;
            int id = -1;
            JsonParsable bo = null;

            // Only the first matching row is used. If there is no row or NOTEDATA is NULL, json
            // stays null and the method returns null.
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int jsonIndex = cur.getColumnIndex("NOTEDATA");
                    id = cur.getInt(cur.getColumnIndex("_id"));
                    if (!cur.isNull(jsonIndex)) {
                        byte[] jsonByte = cur.getBlob(jsonIndex);
                        try {
                            // Before uncompressing, the blob goes through the same encryptBytes
                            // call that saveBookData applies after compressing. If this step
                            // fails, the exception is caught, json stays null and the result is
                            // null.
                            jsonByte = EncryptUtil.encryptBytes(jsonByte);
                            json = CompressEncrypt.uncompress(jsonByte);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cur.close();
                cur = null;
            }
            if (json != null) {
                // The entity type chooses the parser used by JSONUtil.parseString.
                bo = JSONUtil.parseString(json, downloadBo.getType(), 1);
            }
            return bo;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return null;
    }

    /**
     * 读取离线下载列表
     */
    synchronized static List<OfflineBo> loadDownloadList(Context appCxt, int fileIndex) {
        Cursor cur = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            try {
                String dbPathFileName = getDBFilePathName(appCxt, fileIndex);
                if (dbPathFileName == null) {
                    return null;
                }
                File f = new File(dbPathFileName);
                if (!f.exists()) {
                    return null;
                }
                dbHelper = getSDOfflineSQLiteOpenHelper(appCxt, dbPathFileName);
                if (dbHelper == null) {
                    return null;
                }
                db = dbHelper.getReadableDatabase();
                cur = db.rawQuery("SELECT * FROM TB_DOWNLOAD", null);
                if (cur == null) {
                    return null;
                }
                // parseOfflineBo stamps each item with this fileIndex, because TB_DOWNLOAD rows do
                // not store which file they live in.
                List<OfflineBo> downloadList = parseOfflineBo(cur, fileIndex);
                cur.close();
                return downloadList;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return null;
    }

    /**
     * 移动离线数据，主要从content provider中转移到文件中去
     */
    public static boolean moveOfflineData(Context appCxt, DownloadBo downloadBo) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            Date createDate = new Date();
            // The current time in milliseconds modulo 20 picks one of the twenty files. For
            // example, 1234567 ms gives 1234567 % 20 = 7, so the item goes to offline7.db.
            int fileIndex = (int) (createDate.getTime() % 20L);
            dbHelper = getSDOfflineSQLiteOpenHelper(appCxt, fileIndex);
            if (dbHelper == null) {
                return false;
            }
            db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("TYPE", downloadBo.getType());
            contentValues.put("TITLE", downloadBo.getTitle());
            contentValues.put("WRITER", downloadBo.getWriter());
            contentValues.put("WRITERID", downloadBo.getWriterId());
            contentValues.put("URL", downloadBo.getUrl());
            contentValues.put("TIME_STAMP", Long.valueOf(createDate.getTime()));
            contentValues.put("PAGEINDEX", downloadBo.getPageIndex());
            contentValues.put("CATEGORYNAME", downloadBo.getCategoryName());
            contentValues.put("PAGECOUNT", downloadBo.getPageCount());
            // FILEVERSION 2 matches the default that parseOfflineBo uses when the column is NULL.
            contentValues.put("FILEVERSION", 2);

            contentValues.put("PAGECOUNT", downloadBo.getPageCount());
            contentValues.put("BOOKCHAPTERID", downloadBo.getBookChapterId());

            // write state to db
            contentValues.put("DOWNLOADSTATE", downloadBo.getDownloadState().to());
            contentValues.put("DOWNLOADFLAG", downloadBo.isDownloadCompleted() ? 1 : 0);

            if (downloadBo.getDataBytes() != null) {
                contentValues.put("ATTACHDATA", downloadBo.getDataBytes());
            }

            contentValues.put("USERID", 0);
            Entity entity = EntityUtils.getEntityFromHistoryBo(downloadBo);

            if (entity instanceof ForumNote) {
                ForumNote note = (ForumNote) entity;
                contentValues.put("CATEGORYID", note.getCategoryId());
                contentValues.put("NOTEID", note.getNoteId());
            }

            // insert returns -1 on failure. In that case nothing has been copied and the content
            // provider is left untouched.
            long rawId = db.insert("TB_DOWNLOAD", null, contentValues);
            if (rawId < 0) {
                return false;
            }

            // The _id of the new row becomes the item's SD offline id and the chosen index becomes
            // its file index. Every later call uses these two values to find this row and its
            // pages.
            Cursor cur = db.rawQuery("SELECT _id FROM TB_DOWNLOAD WHERE ROWID=?", new String[] { String.valueOf(rawId) });
            if (cur.moveToFirst()) {
                int downloadId = cur.getInt(0);
                downloadBo.setSDOfflineId(downloadId);
                downloadBo.setFileIndex(fileIndex);
                cur.close();

                // Provider page rows are keyed by the provider's own id (getId). Each row is
                // copied with its NOTEDATA blob unchanged and its PARENTID switched to the new
                // downloadId.
                Uri contentUri = OfflineManager.getArticleDataContentUri(appCxt);
                Cursor queryCursor = appCxt.getContentResolver().query(contentUri, null, "PARENTID=?",
                        new String[] { String.valueOf(downloadBo.getId()) }, null);
                if (queryCursor.moveToFirst()) {
                    int dataIndex = queryCursor.getColumnIndex("NOTEDATA");
                    int idIndex = queryCursor.getColumnIndex("_id");
                    int categoryIdIndex = queryCursor.getColumnIndex("CATEGORYID");
                    int topicIdIndex = queryCursor.getColumnIndex("NOTEID");
                    int pageIndex = queryCursor.getColumnIndex("PAGEINDEX");

                    contentValues = new ContentValues();
                    while (!queryCursor.isAfterLast()) {
                        contentValues.put("NOTEDATA", queryCursor.getBlob(dataIndex));
                        contentValues.put("PARENTID", downloadId);
                        contentValues.put("PAGEINDEX", queryCursor.getInt(pageIndex));

                        // Rows with a NULL CATEGORYID take their category and note ids from the
                        // entity. This only happens when the entity is a ForumNote.
                        if (queryCursor.isNull(categoryIdIndex)) {
                            // 如果没有categoryId，就根据entity来重新设置categoryId和topicId
                            if (entity instanceof ForumNote) {
                                ForumNote note = (ForumNote) entity;
                                contentValues.put("CATEGORYID", note.getCategoryId());
                                contentValues.put("NOTEID", note.getNoteId());
                            }
                        } else {
                            contentValues.put("CATEGORYID", queryCursor.getString(categoryIdIndex));
                            contentValues.put("NOTEID", queryCursor.getInt(topicIdIndex));
                        }
                        // A failed page insert stops the copy and returns false before the
                        // provider rows are deleted or updated, so the provider still holds the
                        // data.
                        if (db.insert("TB_DOWNLOADDATA", null, contentValues) < 0) {
                            queryCursor.close();
                            return false;
                        }
                        queryCursor.moveToNext();
                    }
                    queryCursor.close();
                }

                // 删除已转移的文档数据
                contentUri = OfflineManager.getArticleDataContentUri(appCxt);
                appCxt.getContentResolver().delete(contentUri, "PARENTID=?",
                        new String[] { String.valueOf(downloadBo.getId()) });

                // 更新文档表中其他属性
                contentValues = new ContentValues();
                contentValues.put("FILE_INDEX", fileIndex);
                contentValues.put("SDOFFLINEID", downloadId);
                contentUri = OfflineManager.getArticleContentUri(appCxt);
                appCxt.getContentResolver().update(contentUri, contentValues, "_id=?",
                        new String[] { String.valueOf(downloadBo.getId()) });
                return true;
            }
            // Reached only when reading the new row back by ROWID finds nothing.
            cur.close();
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return false;
    }

    /**
     * Clears the completed flag, sets the state to READY and writes the page count from the bo.
     * PAGEINDEX is left as it is, unlike updateDownloadAllState.
     */
    public static boolean restartDownload(Context appCxt, DownloadBo downloadBo) {
        int downloadState = DownloadStateEnum.READY.to();
        int pageCount = downloadBo.getPageCount();
        int sdOfflineId = downloadBo.getSDOfflineId();

        StringBuilder sb = new StringBuilder("UPDATE TB_DOWNLOAD SET DOWNLOADFLAG=");
        sb.append(0);
        sb.append(",DOWNLOADSTATE=");
        sb.append(downloadState);
        sb.append(",PAGECOUNT=");
        sb.append(pageCount);
        sb.append(" WHERE _id=");
        sb.append(sdOfflineId);
        return executeSql(appCxt, downloadBo.getFileIndex(), sb.toString());
    }

    /**
     * Opens and closes the database around the overload that takes an SQLiteDatabase. It returns
     * false if storage is unmounted or anything throws.
     */
    public static boolean saveBookData(Context appCxt, DownloadBo downloadBo, int pageIndex, String data) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = getSDOfflineSQLiteOpenHelper(appCxt, downloadBo.getFileIndex());
            if (dbHelper == null) {
                return false;
            }
            db = dbHelper.getWritableDatabase();

            return saveBookData(appCxt, db, downloadBo, pageIndex, data);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return false;
    }

    /**
     * 保存文档数据
     */
    public synchronized static boolean saveOfflineData(Context appCxt, DownloadBo downloadBo, int pageIndex, JsonParsable bo) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = getSDOfflineSQLiteOpenHelper(appCxt, downloadBo.getFileIndex());
            if (dbHelper == null) {
                return false;
            }
            db = dbHelper.getWritableDatabase();
            return saveOfflineData(appCxt, db, downloadBo, pageIndex, bo);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return false;
    }

    /**
     * The statement is built once and run on file indices 0 to 19. Any file that fails to open or
     * update is ignored, and the method always returns true. Rows whose DOWNLOADSTATE is not 1
     * become READY with the completed flag cleared.
     */
    public static boolean startAllDownload(Context appCxt) {
        StringBuilder sql = new StringBuilder("UPDATE TB_DOWNLOAD SET DOWNLOADFLAG=");
        sql.append(0);
        sql.append(",DOWNLOADSTATE=");
        sql.append(DownloadStateEnum.READY.to());
        sql.append(" WHERE DOWNLOADSTATE!=1");

        int fileIndex;
        for (fileIndex = 0; fileIndex < 20; fileIndex++) {
            executeSql(appCxt, fileIndex, sql.toString());
        }
        return true;
    }

    /**
     * 启动下载，把下载状态改为准备下载
     */
    public static boolean startDownload(Context appCxt, DownloadBo downloadBo) {
        // Unlike restartDownload, this leaves PAGECOUNT unchanged and only resets the flag and the
        // state.
        int downloadState = DownloadStateEnum.READY.to();
        int sdOfflineId = downloadBo.getSDOfflineId();

        StringBuilder sb = new StringBuilder("UPDATE TB_DOWNLOAD SET DOWNLOADFLAG=");
        sb.append(0);
        sb.append(",DOWNLOADSTATE=");
        sb.append(downloadState);

        sb.append(" WHERE _id=");
        sb.append(sdOfflineId);
        return executeSql(appCxt, downloadBo.getFileIndex(), sb.toString());
    }

    /**
     * Runs on all twenty file indices, moving rows in state '1' or '0' to STOPED. Failures are
     * ignored and the result is always true.
     */
    public static boolean updateAllDownloadStateToStop(Context appCxt) {
        StringBuilder sql = new StringBuilder("UPDATE TB_DOWNLOAD SET DOWNLOADSTATE=");
        sql.append(DownloadStateEnum.STOPED.to());
        sql.append(" WHERE DOWNLOADSTATE in ('1', '0')");

        int fileIndex;
        for (fileIndex = 0; fileIndex < 20; fileIndex++) {
            executeSql(appCxt, fileIndex, sql.toString());
        }
        return true;
    }

    /**
     * ATTACHDATA gets the compressed bytes, or SQL NULL when attachData is null. A compression
     * failure returns false before the database is opened. The updated-row count is ignored, so
     * true does not prove a row matched.
     */
    public synchronized static boolean updateAttachData(Context appCxt, DownloadBo downloadBo, JsonParsable attachData, int pageCount) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = getSDOfflineSQLiteOpenHelper(appCxt, downloadBo.getFileIndex());
            if (dbHelper == null) {
                return false;
            }
            // 更新页数和附加数据
            ContentValues values = new ContentValues();
            values.put("PAGECOUNT", pageCount);
            if (attachData != null) {
                byte[] attachDataBytes = OfflineManager.compressOfflineData(attachData);
                if (attachDataBytes == null) {
                    return false;
                }
                values.put("ATTACHDATA", attachDataBytes);
            } else {
                values.putNull("ATTACHDATA");
            }

            db = dbHelper.getWritableDatabase();
            db.update("TB_DOWNLOAD", values, "_id=?", new String[] { String.valueOf(downloadBo.getSDOfflineId()) });
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return false;
    }

    /**
     * Writes state, completed flag, page index and page count from the bo in one statement on its
     * own file.
     */
    public static boolean updateDownloadAllState(Context appCxt, DownloadBo downloadBo) {
        int downloadState = downloadBo.getDownloadState().to();
        int isDownloadCompleted = downloadBo.isDownloadCompleted() ? 1 : 0;
        int pageIndex = downloadBo.getPageIndex();
        int pageCount = downloadBo.getPageCount();
        int sdOfflineId = downloadBo.getSDOfflineId();

        StringBuilder sb = new StringBuilder("UPDATE TB_DOWNLOAD SET DOWNLOADSTATE=");
        sb.append(downloadState);
        sb.append(",DOWNLOADFLAG=");
        sb.append(isDownloadCompleted);
        sb.append(",PAGEINDEX=");
        sb.append(pageIndex);
        sb.append(",PAGECOUNT=");
        sb.append(pageCount);

        sb.append(" WHERE _id=");
        sb.append(sdOfflineId);
        return executeSql(appCxt, downloadBo.getFileIndex(), sb.toString());
    }

    /**
     * 更新下载列表完成标志
     */
    public static void updateDownloadCompleteFlag(Context appCxt, SQLiteDatabase db, DownloadBo downloadBo) {
        StringBuilder sb = new StringBuilder("UPDATE TB_DOWNLOAD SET DOWNLOADFLAG=");
        sb.append(1);
        sb.append(",DOWNLOADSTATE=");
        sb.append(DownloadStateEnum.COMPLETED.to());

        sb.append(",PAGEINDEX=");
        sb.append(downloadBo.getPageIndex());

        sb.append(" WHERE _id=");
        sb.append(downloadBo.getSDOfflineId());
        db.execSQL(sb.toString());
    }

    /**
     * 更新下载列表中的页码和页总数
     */
    public static void updateDownloadPage(Context appCxt, SQLiteDatabase db, DownloadBo downloadBo) {
        StringBuilder sb = new StringBuilder("UPDATE TB_DOWNLOAD SET PAGEINDEX=");
        sb.append(downloadBo.getPageIndex());
        sb.append(",PAGECOUNT=");
        sb.append(downloadBo.getPageCount());
        sb.append(" WHERE _id=");
        sb.append(downloadBo.getSDOfflineId());
        db.execSQL(sb.toString());
    }

    /**
     * 更新下载状态
     */
    public static void updateDownloadState(Context appCxt, SQLiteDatabase db, DownloadBo downloadBo) {
        StringBuilder sb = new StringBuilder("UPDATE TB_DOWNLOAD SET DOWNLOADSTATE=");
        sb.append(downloadBo.getDownloadState().to());
        sb.append(" WHERE _id=");
        sb.append(downloadBo.getSDOfflineId());
        db.execSQL(sb.toString());
    }

    /**
     * 更新下载状态为停止下载
     */
    public static void updateDownloadStateToStop(Context appCxt, SQLiteDatabase db, DownloadBo downloadBo) {
        StringBuilder sb = new StringBuilder("UPDATE TB_DOWNLOAD SET DOWNLOADSTATE=");
        sb.append(DownloadStateEnum.STOPED.to());
        sb.append(" WHERE _id=");
        sb.append(downloadBo.getSDOfflineId());
        db.execSQL(sb.toString());
    }

    /**
     * 解析查询到的离线bo
     */
    private static List<OfflineBo> parseOfflineBo(Cursor cur, int fileIndex) {
        if (cur.moveToFirst()) {
            List<OfflineBo> retList = new ArrayList<OfflineBo>(cur.getCount());

            int idIndex = cur.getColumnIndex("_id");
            int typeIndex = cur.getColumnIndex("TYPE");
            int titleIndex = cur.getColumnIndex("TITLE");
            int writerIndex = cur.getColumnIndex("WRITER");
            int writerUserIdIndex = cur.getColumnIndex("WRITERID");
            int urlIndex = cur.getColumnIndex("URL");
            int pageIndexIndex = cur.getColumnIndex("PAGEINDEX");
            int pageCountIndex = cur.getColumnIndex("PAGECOUNT");
            int bookChapterIndex = cur.getColumnIndex("BOOKCHAPTERID");
            int fileVersionIndex = cur.getColumnIndex("FILEVERSION");
            int timeStampIndex = cur.getColumnIndex("TIME_STAMP");
            int stateIndex = cur.getColumnIndex("DOWNLOADSTATE");
            int completeIndex = cur.getColumnIndex("DOWNLOADFLAG");
            int userIdIndex = cur.getColumnIndex("USERID");
            int categoryIndex = cur.getColumnIndex("CATEGORYNAME");

            while (!cur.isAfterLast()) {
                int downloadId = cur.getInt(idIndex);
                int itemType = cur.getInt(typeIndex);
                String itemUrl = cur.getString(urlIndex);
                String title = cur.getString(titleIndex);
                String writer = cur.getString(writerIndex);

                OfflineBo offlineBo = new OfflineBo();
                offlineBo.setFileIndex(fileIndex);
                offlineBo.setType(itemType);
                offlineBo.setUrl(itemUrl);

                offlineBo.setPageIndex(cur.getInt(pageIndexIndex));
                offlineBo.setPageCount(cur.getInt(pageCountIndex));
                offlineBo.setTitle(title);
                offlineBo.setWriter(writer);
                offlineBo.setWriterId(cur.getInt(writerUserIdIndex));
                // A NULL BOOKCHAPTERID becomes 0 and a NULL FILEVERSION becomes 2, the version
                // that moveOfflineData writes.
                offlineBo.setBookChapterId(cur.isNull(bookChapterIndex) ? 0 : cur.getInt(bookChapterIndex));
                offlineBo.setFileVersion(cur.isNull(fileVersionIndex) ? 2 : cur
                        .getInt(fileVersionIndex));

                // TIME_STAMP is read as text. An all-digit value such as "1234567" becomes
                // Date(1234567 ms), and any other value is replaced by the current time.
                String timeStr = cur.getString(timeStampIndex);
                if (TextUtils.isDigitsOnly(timeStr)) {
                    offlineBo.setTimestamp(new Date(Long.parseLong(timeStr)));
                } else {
                    offlineBo.setTimestamp(new Date());
                }

                offlineBo.setSDOfflineId(downloadId);
                // Id and SDOfflineId are both set to the row _id. Pages are keyed by the second.
                offlineBo.setId(downloadId);

                // Only DOWNLOADFLAG 1 counts as completed. Any other value reads as not completed.
                offlineBo.setDownloadCompleted(cur.getInt(completeIndex) == 1);
                offlineBo.setDownloadState(DownloadStateEnum.from(cur.getInt(stateIndex)));

                offlineBo.setUserId(cur.getInt(userIdIndex));
                offlineBo.setCategoryName(cur.getString(categoryIndex));
                offlineBo.setFileIndex(fileIndex);
                retList.add(offlineBo);
                cur.moveToNext();
            }
            return retList;
        }
        return null;
    }

    /**
     * Uses the same lookup as getOfflineData but with no page-index mapping, and returns the
     * uncompressed text itself. It returns null for a missing page, a NULL blob, a decode failure
     * or an unmounted file.
     */
    public static synchronized String getBookData(Context appCxt, DownloadBo bo, int pageIndex) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {

            dbHelper = getSDOfflineSQLiteOpenHelper(appCxt, bo.getFileIndex());
            if (dbHelper == null) {
                return null;
            }
            db = dbHelper.getReadableDatabase();

            String data = null;
            cur = db.rawQuery("SELECT * FROM TB_DOWNLOADDATA WHERE PARENTID=? AND PAGEINDEX=?", new String[] {
                    String.valueOf(bo.getSDOfflineId()), String.valueOf(pageIndex) });

            if (cur != null) {
                if (cur.moveToFirst()) {
                    int jsonIndex = cur.getColumnIndex("NOTEDATA");
                    int id = cur.getInt(cur.getColumnIndex("_id"));
                    if (!cur.isNull(jsonIndex)) {
                        byte[] jsonByte = cur.getBlob(jsonIndex);
                        try {
                            jsonByte = EncryptUtil.encryptBytes(jsonByte);
                            data = CompressEncrypt.uncompress(jsonByte);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cur.close();
                cur = null;
            }
            return data;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return null;
    }

    /**
     * 保存非帖子离线下载对象
     */
    public synchronized static boolean saveBookData(Context appCxt, SQLiteDatabase db, DownloadBo downloadBo, int pageIndex, String data) {
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT _id FROM TB_DOWNLOADDATA WHERE PARENTID=? AND PAGEINDEX=?", new String[] {
                    String.valueOf(downloadBo.getSDOfflineId()), String.valueOf(pageIndex) });
            String rawId = null;
            if (cur != null) {
                int idIndex = cur.getColumnIndex("_id");
                if (cur.moveToFirst()) {
                    rawId = cur.getString(idIndex);
                }
                cur.close();
                cur = null;
            }
            byte[] dataBytes;
            try {
                // Compress first, then encryptBytes. getBookData reverses this by calling
                // encryptBytes and then uncompress, so the two steps must stay in this order.
                dataBytes = CompressEncrypt.compress(data);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            dataBytes = EncryptUtil.encryptBytes(dataBytes);

            ContentValues values = new ContentValues();
            values.put("NOTEDATA", dataBytes);
            values.put("PARENTID", downloadBo.getSDOfflineId());
            values.put("PAGEINDEX", pageIndex);

            // Only forum items store CATEGORYID and NOTEID with each page, taken from the note
            // when it is a ForumNote.
            if (downloadBo.getType() == EntityUtils.ENTITY_TYPE_FORUM) {
                CommonNoteBase note = EntityUtils.getNoteFromOfflineBo(downloadBo);
                if (note != null) {
                    if (note instanceof ForumNote) {
                        ForumNote topic = (ForumNote) note;
                        values.put("CATEGORYID", topic.getCategoryId());
                        values.put("NOTEID", topic.getNoteId());
                    }
                }
            }

            if (rawId != null) {
                db.update("TB_DOWNLOADDATA", values, "_id=?", new String[] { String.valueOf(rawId) });
            } else {
                db.insert("TB_DOWNLOADDATA", null, values);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // cur is nulled after it is closed above, so this branch runs only when an exception
            // left the cursor open.
            if (cur != null && !cur.isClosed()) {
                db.close();
            }
        }
        return false;
    }

    /**
     * 保存离线下载对象
     */
    public synchronized static boolean saveOfflineData(Context appCxt, SQLiteDatabase db, DownloadBo downloadBo, int pageIndex, JsonParsable bo) {
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT _id FROM TB_DOWNLOADDATA WHERE PARENTID=? AND PAGEINDEX=?", new String[] {
                    String.valueOf(downloadBo.getSDOfflineId()), String.valueOf(pageIndex) });
            String rawId = null;
            if (cur != null) {
                int idIndex = cur.getColumnIndex("_id");
                if (cur.moveToFirst()) {
                    rawId = cur.getString(idIndex);
                }
                cur.close();
                cur = null;
            }

            byte[] dataBytes = OfflineManager.compressOfflineData(bo);
            if (dataBytes == null) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put("NOTEDATA", dataBytes);
            values.put("PARENTID", downloadBo.getSDOfflineId());
            values.put("PAGEINDEX", pageIndex);

            if (downloadBo.getType() == EntityUtils.ENTITY_TYPE_FORUM) {
                CommonNoteBase note = EntityUtils.getNoteFromOfflineBo(downloadBo);
                if (note != null) {
                    if (note instanceof ForumNote) {
                        ForumNote topic = (ForumNote) note;
                        values.put("CATEGORYID", topic.getCategoryId());
                        values.put("NOTEID", topic.getNoteId());
                    }
                }
            }

            if (rawId != null) {
                db.update("TB_DOWNLOADDATA", values, "_id=?", new String[] { String.valueOf(rawId) });
            } else {
                db.insert("TB_DOWNLOADDATA", null, values);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                db.close();
            }
        }
        return false;
    }
}
