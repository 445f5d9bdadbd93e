/*
 * Admits new downloads into the offline article table and changes the state of existing ones
 * through `OfflineDBManager`. `insert` first rejects a duplicate matched by type, URL and user,
 * then applies count limits. It returns either the new row id or a negative error code. Because
 * `insert` is synchronized on the class, two concurrent adds cannot both pass the checks before
 * either row is written.
 */
package cn.ralvonex.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.offline.OfflineDBManager;
import cn.ralvonex.offline.OfflineManager;
import cn.ralvonex.util.EntityUtils;

import java.util.Date;

public class DownloadManager {

    // Download not started due to over the max inmemory count
    public static final int DOWNLOAD_ERROR_OVER_INMEMORY = -12;
    // Download failed.
    public static final int DOWNLOAD_ERROR_FAILE = -12;
    // Download not started because the count is over the max allowed
    public static final int DOWNLOAD_ERROR_OVER_NUM = -10;
    // Download not started because the same download already exists
    public static final int DOWNLOAD_ERROR_SAME = -11;

    /**
     * Uses user id 0 for a download not tied to a user.
     */
    public static int add(Context context, DownloadBo downloadBo) {
        return insert(context, downloadBo, 0);
    }

    public static int add(Context context, DownloadBo downloadBo, int userId) {
        return insert(context, downloadBo, userId);
    }

    public static void stopDownload(Context context) {

    }

    public static void resetDownload(Context context) {

    }

    /**
     * Resets the item to READY and persists that state; a null item is ignored.
     */
    public static void redownload(Context context, DownloadBo item) {
        if (item != null) {
            item.setDownloadState(DownloadStateEnum.READY);
            OfflineDBManager.updateDownloadState(context, item);
        }
    }

    public static void start(Context context, DownloadBo downloadBo) {
        if (downloadBo != null) {
            downloadBo.setDownloadState(DownloadStateEnum.READY);
            OfflineDBManager.updateDownloadState(context, downloadBo);
        }
    }

    /**
     * Marks the item STOPED and persists it through `updateDownloadStateToStop`.
     */
    public static void stop(Context context, DownloadBo downloadBo) {
        if (downloadBo != null) {
            downloadBo.setDownloadState(DownloadStateEnum.STOPED);
            OfflineDBManager.updateDownloadStateToStop(context, downloadBo);
        }
    }

    /**
     * Returns the first column of the first row from the article-count URI, or 0 when there is no
     * row, no cursor, or the query throws.
     */
    private static int getDownloadCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            Uri resultUri = OfflineManager.getArticleCountContentUri(context);
            cursor = context.getContentResolver().query(resultUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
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
        return count;
    }

    /**
     * A duplicate always returns -11; a completed duplicate is first reset to READY so that it
     * downloads again. The total limit is 600 when external storage is mounted and 100 otherwise,
     * so 150 rows with no mounted storage give -10. The in-memory limit of 100 is checked last.
     */
    private static synchronized int insert(Context context, DownloadBo downloadBo, int userId) {
        DownloadBo temp = OfflineDBManager.getDownloadByTypeAndUrl(context, downloadBo.getType(), downloadBo.getUrl(), userId);
        if (temp != null) {
            if (temp.isDownloadCompleted()) {
                redownload(context, temp);
            }
            return DOWNLOAD_ERROR_SAME;
        }
        int downloadCount = getDownloadCount(context);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (downloadCount >= 600) {
                return DOWNLOAD_ERROR_OVER_NUM;
            }
        } else {
            if (downloadCount >= 100) {
                return DOWNLOAD_ERROR_OVER_NUM;
            }
        }
        if (OfflineDBManager.getDownloadCountInMemeory(context) >= 100) {
            // Returns -12, the same value that `DOWNLOAD_ERROR_FAILE` holds.
            return DOWNLOAD_ERROR_OVER_INMEMORY;
        }
        return insertDownload(context, downloadBo, userId);
    }

    static final int DOWNLOAD_STATUS_RUNNING = 2;

    static final int DOWNLOAD_STATUS_STOP = 3;

    static final int DOWNLOAD_STATUS_COMPLETE = 0;

    static final int DOWNLOAD_STATUS_FAILE = 1;

    /**
     * Writes a new READY row with zeroed page counters and file version 2, using one timestamp for
     * both time columns. Returns the id parsed from the returned row URI, cast to int. It returns
     * -1 when the insert gives no URI and 0 when anything throws.
     */
    private static int insertDownload(Context context, DownloadBo downloadBo, int userId) {
        Date now = new Date();
        int lastId = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("DOWNLOADSTATE", DownloadStateEnum.READY.to());
            values.put("TYPE", downloadBo.getType());
            values.put("TITLE", downloadBo.getTitle());
            values.put("URL", downloadBo.getUrl());
            values.put("WRITER", downloadBo.getWriter());
            values.put("WRITERID", downloadBo.getWriterId());
            values.put("BOOKCHAPTERID", downloadBo.getBookChapterId());
            values.put("DOWNLOADFLAG", 0);
            values.put("LAST_UPDATETIME", now.getTime());
            values.put("TIME_STAMP", now.getTime());
            values.put("PAGEINDEX", 0);
            values.put("PAGECOUNT", 0);
            values.put("CATEGORYNAME", downloadBo.getCategoryName());
            values.put("FILEVERSION", 2);
            values.put("USERID", userId);
            values.put("NOTE_TYPE_PUBLISH", downloadBo.getNoteType());
            Entity article = EntityUtils.getEntityFromHistoryBo(downloadBo);
            // Only forum notes also store their category and note ids; other entity types leave
            // those columns unset.
            if (article instanceof ForumNote) {
                ForumNote note = (ForumNote) article;
                values.put("CATEGORYID", note.getCategoryId());
                values.put("NOTEID", note.getNoteId());
            }
            Uri rowUri = context.getContentResolver().insert(OfflineManager.getArticleContentUri(context), values);
            if (rowUri != null) {
                lastId = (int) ContentUris.parseId(rowUri);
            } else {
                lastId = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastId = 0;
        }
        return lastId;
    }
}
