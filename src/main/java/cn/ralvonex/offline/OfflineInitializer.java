/*
 * Rebuilds missing rows of the offline article table from the download lists kept in the SD-card
 * files. loadOfflineFromSDCard first reads the (SDOFFLINEID, FILE_INDEX) pair of each table row
 * that has an SD offline id. It then gathers the download lists of file indexes 0 to SD_FILE_SIZE
 * - 1 and hands both lists to saveList. saveList inserts, through the content resolver, each SD
 * item whose pair is not yet in the table. The class has only static methods and no public
 * constructor.
 */
package cn.ralvonex.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.bo.CommonNoteBase;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.OfflineBo;
import cn.ralvonex.offline.Offlines.OfflineColumns;
import cn.ralvonex.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线数据初始化
 */
public class OfflineInitializer {
    private final static String TAG = OfflineInitializer.class.getSimpleName();

    private OfflineInitializer() {
    }

    /**
     * 从SD卡中加载已下载的离线数据
     */
    public static void loadOfflineFromSDCard(Context context) {
        Uri articleUri = OfflineManager.getArticleContentUri(context);
        Cursor cursor = null;
        List<OfflineBo> dbList;
        try {
            // Only the two key columns are read. Rows whose SDOFFLINEID is NULL are left out, so
            // they never count as a match for an SD item.
            cursor = context.getContentResolver().query(articleUri, new String[]{OfflineColumns.SDOFFLINEID, OfflineColumns.FILE_INDEX},
                    OfflineColumns.SDOFFLINEID + " IS NOT NULL", null, null);
            // A null cursor ends the load before any SD file is read, so nothing is inserted.
            if (cursor == null) {
                return;
            }
            dbList = new ArrayList<OfflineBo>();
            if (cursor.moveToFirst()) {
                int fileIndex = cursor.getColumnIndex(OfflineColumns.FILE_INDEX);
                int sdofflineId = cursor.getColumnIndex(OfflineColumns.SDOFFLINEID);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    OfflineBo bo = new OfflineBo();
                    bo.setSDOfflineId(cursor.getInt(sdofflineId));
                    bo.setFileIndex(cursor.getInt(fileIndex));
                    dbList.add(bo);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Throwable e) {
            // Any failure while reading the table also ends the load without touching the SD
            // files. The finally block still closes the cursor if it is open.
            e.printStackTrace();
            return;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        List<OfflineBo> sdList = new ArrayList<OfflineBo>(300);
        // Each file index from 0 to SD_FILE_SIZE - 1 (0 to 19) is read in turn. Null or empty
        // lists add nothing.
        for (int fileIndex = 0; fileIndex < OfflineManager.SD_FILE_SIZE; fileIndex++) {
            List<OfflineBo> tmpList = DownloadDBAccessor.loadDownloadList(context, fileIndex);
            if (tmpList != null && tmpList.size() > 0) {
                sdList.addAll(tmpList);
            }
        }

        if (sdList.size() > 0) {
            // The count that saveList returns is not used here.
            saveList(context, dbList, sdList);
        }
    }

    /**
     * 保证SD上的已下载文件，一定在数据库中有
     */
    private static int saveList(final Context context, List<OfflineBo> dbList, List<OfflineBo> sdList) {
        List<OfflineBo> newList = new ArrayList<OfflineBo>();
        // An SD item counts as present when some table row has the same file index and an
        // SDOFFLINEID equal to the item's id. For example, with the table pair (id 5, file 2),
        // item id 5 in file 2 is skipped while id 5 in file 3 is inserted. Every SD item is
        // compared with every table row. With a null or empty table list, all SD items are
        // inserted.
        if (dbList != null && dbList.size() > 0) {
            for (OfflineBo sdBo : sdList) {
                boolean isInDb = false;
                for (OfflineBo dbBo : dbList) {
                    if (sdBo.getFileIndex() == dbBo.getFileIndex() && sdBo.getId() == dbBo.getSDOfflineId()) {
                        isInDb = true;
                        break;
                    }
                }

                if (!isInDb) {
                    newList.add(sdBo);
                }
            }
        } else {
            newList.addAll(sdList);
        }

        if (newList.size() == 0) {
            return 0;
        }

        Uri articleUri = OfflineManager.getArticleContentUri(context);
        // One ContentValues instance serves all rows. It is cleared for each row, so no value of
        // the previous row is carried over.
        ContentValues valuesPhone = new ContentValues();
        int count = 0;
        for (OfflineBo bo : newList) {
            valuesPhone.clear();
            valuesPhone.put(OfflineColumns.TYPE, bo.getType());
            valuesPhone.put(OfflineColumns.TITLE, bo.getTitle());
            valuesPhone.put(OfflineColumns.WRITER, bo.getWriter());
            valuesPhone.put(OfflineColumns.URL, bo.getUrl());
            valuesPhone.put(OfflineColumns.PAGEINDEX, bo.getPageIndex());
            valuesPhone.put(OfflineColumns.PAGECOUNT, bo.getPageCount());
            // A user id of 0 or less is stored as 0.
            valuesPhone.put(OfflineColumns.USERID, bo.getUserId() > 0 ? bo.getUserId() : 0);
            // A chapter id of 0 or less is stored as NULL rather than as the number.
            if (bo.getBookChapterId() > 0) {
                valuesPhone.put(OfflineColumns.BOOKCHAPTERID, bo.getBookChapterId());
            } else {
                valuesPhone.putNull(OfflineColumns.BOOKCHAPTERID);
            }
            valuesPhone.put(OfflineColumns.FILEVERSION, bo.getFileVersion());
            valuesPhone.put(OfflineColumns.TIME_STAMP, bo.getTimestamp().getTime());
            // A missing download state is stored as STOPED.
            valuesPhone.put(OfflineColumns.DOWNLOADSTATE, (bo.getDownloadState() == null ? DownloadStateEnum.STOPED : bo.getDownloadState()).to());
            valuesPhone.put(OfflineColumns.DOWNLOADFLAG, bo.isDownloadCompleted());
            valuesPhone.put(OfflineColumns.FILE_INDEX, bo.getFileIndex());
            valuesPhone.put(OfflineColumns.SDOFFLINEID, bo.getId());
            valuesPhone.put(OfflineColumns.CATEGORYNAME, bo.getCategoryName());
            // 类型0为论坛帖子
            if (bo.getType() == 0) {
                // CATEGORYID and NOTEID are filled only when the note rebuilt from a type 0 item
                // is a ForumNote. In every other case those columns are left out of the insert.
                CommonNoteBase entity = EntityUtils.getNoteFromOfflineBo(bo);
                if (entity != null && entity instanceof ForumNote) {
                    ForumNote forum = (ForumNote) entity;
                    valuesPhone.put(OfflineColumns.CATEGORYID, forum.getCategoryId());
                    valuesPhone.put(OfflineColumns.NOTEID, forum.getNoteId());
                }
            }

            context.getContentResolver().insert(articleUri, valuesPhone);
            // count grows once per insert call, whatever insert returns.
            count++;
        }

        return count;
    }
}
