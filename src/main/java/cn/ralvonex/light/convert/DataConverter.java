/*
 * Moves records from older on-device SQLite files into the current stores: history rows go to
 * HistoryDBDataManager.insert and user rows to UserDBDataManager.insert. Each reader opens its
 * file through an old-schema SQLiteOpenHelper and maps the cursor rows into HistoryBo or
 * UserStoreBo objects. It closes the database in a finally block and returns null if anything
 * throws. convertDatabase handles the full set of legacy files, while convertLightDatabase
 * migrates only history.db. In both, each source file is deleted after its migration attempt, so a
 * later call finds nothing left to migrate there.
 */
package cn.ralvonex.light.convert;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.ralvonex.bo.HistoryBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.data.HistoryDBDataManager;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.user.UserEncryptUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataConverter {

    /**
     * Works through the files in a fixed order. tycache.db and tyad.db are only deleted, tydata.db
     * yields history and users, and history.db yields history. The history rows from tydata.db are
     * therefore inserted before those from history.db.
     */
    public static void convertDatabase(Context context) {
        File f = context.getDatabasePath("tycache.db");
        if (f.exists()) {
            f.delete();
        }

        f = context.getDatabasePath("tydata.db");
        // tydata.db这个数据库中存的有收藏历史和用户的信息
        if (f.exists()) {
            // Both readers open tydata.db through OldDataSQLiteDataBaseHelper, so the file must
            // still be present here; it is deleted only after both reads.
            List<HistoryBo> list = getHistoryList(context);
            if (list != null && list.size() > 0) {
                HistoryDBDataManager.insert(context, list);
            }
            List<UserStoreBo> userList = getUserList(context);
            if (userList != null && userList.size() > 0) {
                UserDBDataManager.insert(context, userList);
            }
            // The file is deleted even when a reader returned null after an error, so those rows
            // are not read again on a later run.
            f.delete();
        }
        f = context.getDatabasePath("history.db");
        // history.db这个数据库中存的有收藏历史记录
        if (f.exists()) {
            List<HistoryBo> list = getHistoryListV14(context);
            if (list != null && list.size() > 0) {
                HistoryDBDataManager.insert(context, list);
            }
            f.delete();
        }
        f = context.getDatabasePath("tyad.db");
        if (f.exists()) {
            f.delete();
        }
    }


    /**
     * Runs the same history.db step as convertDatabase, without touching the other legacy files.
     */
    public static void convertLightDatabase(Context context) {
        File f = context.getDatabasePath("history.db");
        if (f.exists()) {
            List<HistoryBo> list = getHistoryListV14(context);
            if (list != null && list.size() > 0) {
                HistoryDBDataManager.insert(context, list);
            }
            f.delete();
        }
    }

    /**
     * Reads TB_HISTORY in ID order, taking columns by position in the SELECT list: 0 ID, 1 TYPE, 2
     * TITLE, 3 URL, 4 TIME_STAMP, 6 PAGEINDEX, 7 PAGECOUNT. HISDATA at position 5 is selected but
     * not copied. An empty table gives an empty list and any exception gives null, and the
     * database is closed in both cases.
     */
    private static List<HistoryBo> getHistoryList(Context context) {
        List<HistoryBo> articleList = null;
        SQLiteDatabase db = null;
        try {
            // OldDataSQLiteDataBaseHelper.onCreate does not create TB_HISTORY, so this query
            // succeeds only on an existing file that already holds the table. Otherwise the
            // exception leads to a null result.
            db = (new OldDataSQLiteDataBaseHelper(context)).getReadableDatabase();
            String sql = "SELECT ID,TYPE,TITLE,URL,TIME_STAMP,HISDATA,PAGEINDEX,PAGECOUNT FROM TB_HISTORY ORDER BY ID";
            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                articleList = new ArrayList<HistoryBo>();
                if (c.moveToFirst()) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        HistoryBo history = new HistoryBo();
                        history.setId(c.getInt(0));
                        history.setType(c.getInt(1));
                        history.setTitle(c.getString(2));
                        history.setUrl(c.getString(3));

                        String timeStamp = c.getString(4);
                        // TIME_STAMP is stored as text. A digits-only value that fits in a long is
                        // read as epoch milliseconds, and anything else becomes the current time.
                        if (TextUtils.isDigitsOnly(timeStamp)) {
                            // For example, "1400000000000" becomes that epoch time. A 20-digit
                            // string passes the digit check but overflows parseLong, so it falls
                            // back to now.
                            try {
                                history.setTimestamp(new Date(Long.parseLong(timeStamp)));
                            } catch (NumberFormatException e) {
                                history.setTimestamp(new Date());
                            }
                        } else {
                            history.setTimestamp(new Date());
                        }
                        // PAGEINDEX and PAGECOUNT are set only when not NULL, so HistoryBo keeps
                        // its own defaults otherwise.
                        if (!c.isNull(6)) {
                            history.setPageIndex(c.getInt(6));
                        }

                        if (!c.isNull(7)) {
                            history.setPageCount(c.getInt(7));
                        }
                        articleList.add(history);
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception err) {
            err.printStackTrace();
            articleList = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return articleList;
    }

    /**
     * Uses the same mapping as getHistoryList, but reads history.db through
     * OldHistorySQLiteDataBaseHelper, whose TB_HISTORY uses _id as its key column.
     */
    private static List<HistoryBo> getHistoryListV14(Context context) {
        List<HistoryBo> articleList = null;
        SQLiteDatabase db = null;
        try {
            db = (new OldHistorySQLiteDataBaseHelper(context)).getReadableDatabase();
            String sql = "SELECT _id,TYPE,TITLE,URL,TIME_STAMP,HISDATA,PAGEINDEX,PAGECOUNT FROM TB_HISTORY ORDER BY _id";
            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                articleList = new ArrayList<HistoryBo>();
                if (c.moveToFirst()) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        HistoryBo history = new HistoryBo();
                        history.setId(c.getInt(0));
                        history.setType(c.getInt(1));
                        history.setTitle(c.getString(2));
                        history.setUrl(c.getString(3));

                        String timeStamp = c.getString(4);
                        // Uses the same timestamp rule as getHistoryList: digits that fit in a
                        // long are epoch milliseconds, and anything else becomes the current time.
                        if (TextUtils.isDigitsOnly(timeStamp)) {
                            try {
                                history.setTimestamp(new Date(Long.parseLong(timeStamp)));
                            } catch (NumberFormatException e) {
                                history.setTimestamp(new Date());
                            }
                        } else {
                            history.setTimestamp(new Date());
                        }
                        if (!c.isNull(6)) {
                            history.setPageIndex(c.getInt(6));
                        }

                        if (!c.isNull(7)) {
                            history.setPageCount(c.getInt(7));
                        }
                        articleList.add(history);
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception err) {
            err.printStackTrace();
            articleList = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return articleList;
    }

    /**
     * Reads TB_USER from tydata.db in ID order, finding columns by name rather than by position in
     * the SELECT list.
     */
    private static List<UserStoreBo> getUserList(Context context) {
        List<UserStoreBo> userList = null;
        SQLiteDatabase db = null;
        try {
            db = (new OldDataSQLiteDataBaseHelper(context)).getReadableDatabase();
            String sql = "SELECT ID,USERNAME,USERDATA,TIME_STAMP,LOGINEDFLAG,LASTLOGINEDFLAG FROM TB_USER ORDER BY ID";
            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                userList = new ArrayList<UserStoreBo>();
                if (c.moveToFirst()) {
                    int idIndex = c.getColumnIndex("ID");
                    int userNameIndex = c.getColumnIndex("USERNAME");
                    int userDataIndex = c.getColumnIndex("USERDATA");
                    int timeStampIndex = c.getColumnIndex("TIME_STAMP");
                    int loginedFlagIndex = c.getColumnIndex("LOGINEDFLAG");
                    int lastLoginedFlagIndex = c.getColumnIndex("LASTLOGINEDFLAG");
                    while (!c.isAfterLast()) {
                        int id = c.getInt(idIndex);
                        // A row whose blob cannot be decrypted is skipped entirely, while a row
                        // with a NULL blob is kept with a null user.
                        byte[] userData = c.getBlob(userDataIndex);
                        User user = null;
                        if (userData != null) {
                            try {
                                user = UserEncryptUtil.getUserFromEncryptedDataOld(context, userData);
                            } catch (Exception e) {
                                e.printStackTrace();
                                c.moveToNext();
                                continue;
                            }
                        }

                        String userName = c.getString(userNameIndex);
                        // 如果老版数据异常
                        if ((user != null) && (TextUtils.isDigitsOnly(userName))) {
                            userName = user.getUserName();
                        }
                        UserStoreBo userStore = new UserStoreBo();
                        userStore.setUserName(userName);
                        userStore.setUser(user);
                        userStore.setId(id);
                        // Here TIME_STAMP is read as an integer of epoch milliseconds, unlike the
                        // text timestamps in TB_HISTORY.
                        userStore.setCreateTime(new Date(c.getLong(timeStampIndex)));
                        // The last login time is set as follows. LOGINEDFLAG 1 with
                        // LASTLOGINEDFLAG 1 gives the current time. LOGINEDFLAG 1 with
                        // LASTLOGINEDFLAG NULL or any other value gives the creation time. Any
                        // other LOGINEDFLAG leaves it unset.
                        if (!c.isNull(loginedFlagIndex)) {
                            if (c.getInt(loginedFlagIndex) == 1) {
                                if ((!c.isNull(lastLoginedFlagIndex)) && (c.getInt(lastLoginedFlagIndex) == 1)) {
                                    userStore.setLastLoginTime(new Date());
                                } else {
                                    userStore.setLastLoginTime(userStore.getCreateTime());
                                }
                            }
                        }
                        userList.add(userStore);
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception err) {
            err.printStackTrace();
            userList = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return userList;
    }
}
