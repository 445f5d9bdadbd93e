/*
 * Stores and reads each user's record of recently browsed forum boards through a ContentResolver,
 * and every method reaches the table through the URI from getContentUri. insert and update first
 * look up the row for a category and user, then either leave it, bump it or create it.
 * insertModuleList replaces a user's whole history with a given list. The read methods build a
 * selection (by user, by board type or by excluded category ids, depending on the method), put the
 * row cap at the end of the sort string, and map rows to HistoryModule or ForumModule objects.
 * They return null when an exception is caught. clear, clearExceptEntities, update and
 * insertModuleList notify EventHandlerManager after writing.
 */
package cn.ralvonex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.HistoryModule;
import cn.ralvonex.module.EventHandlerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 使用最近浏览版块记录的数据库管理类
 */
public class ModuleHistoryDBDataManager {

    private static final String TAG = "ModuleHistoryDBDataManager";

    /**
     * Row cap for getModuleList(Context), which takes no limit parameter; it ends up as the 'limit
     * 8' suffix of that query's sort string.
     */
    private static final int MAXRECORD = 8;

    /**
     * 删除用户的历史版块
     *
     * @param context
     * @param loginUserId
     */
    public static int clear(final Context context,
                            final int loginUserId) {
        // Deletes every row whose USERID matches, with the id bound as an argument. Returns the
        // provider's deleted-row count, which is 0 when the user had no history.
        Uri uri = getContentUri(context);
        int count = context.getContentResolver().delete(uri, "USERID" + "=?",
                new String[]{
                        String.valueOf(loginUserId)});
        // Listeners are told with code 3 even when nothing was deleted.
        EventHandlerManager.getInstance().notifyDataChanged(3);
        return count;
    }

    /**
     * 删除除这些版块以外的版块
     *
     * @param context
     * @param loginUserId
     * @param exceptEntities
     */
    public static boolean clearExceptEntities(Context context, int loginUserId, List<Entity> exceptEntities) {
        try {
            // The user id is written into the clause itself, while the kept category ids are bound
            // as ? arguments. For user 7 and kept boards 5 and 9, the clause becomes 'USERID = 7
            // and CATEGORYID not in (?,?)' with args [5, 9]. A null or empty list keeps only the
            // USERID condition, so all of that user's rows are deleted.
            Uri uri = getContentUri(context);
            StringBuffer where = new StringBuffer();
            List<String> whereArgs = new ArrayList<String>();
            where.append("USERID" + " = ");
            where.append(String.valueOf(loginUserId));
            if (exceptEntities != null && !exceptEntities.isEmpty()) {
                int count = exceptEntities.size();
                where.append(" and ");
                where.append("CATEGORYID").append(" not in ");
                where.append("(");
                for (int i = 0; i < count; i++) {
                    Entity entity = exceptEntities.get(i);
                    // Every entry must be a ForumModule; any other Entity throws
                    // ClassCastException here, which the catch turns into a false result with
                    // nothing deleted.
                    ForumModule fm = (ForumModule) entity;
                    where.append("?");
                    whereArgs.add(String.valueOf(fm.getId()));
                    // The last placeholder closes the parenthesis instead of adding a comma, so n
                    // ids give exactly n placeholders.
                    if (i != count - 1) {
                        where.append(",");
                    } else {
                        where.append(")");
                    }
                }
            }
            context.getContentResolver().delete(
                    uri, where.toString(),
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]));
            EventHandlerManager.getInstance().notifyDataChanged(3);
            // True means no exception was thrown; the number of deleted rows is not checked.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Uri getContentUri(Context context) {
        // A new adapter is built on each call; every read and write in this class reaches the
        // table through the URI it returns.
        ModuleHistoryContentAdapter contentAdapter = new ModuleHistoryContentAdapter();
        return contentAdapter.getContentUri(context);
    }

    /**
     * 返回存放浏览版块记录列表
     *
     * @param context
     * @return
     */
    public static List<Entity> getModuleList(Context context) {
        Cursor dbCursor = null;
        try {
            // No selection, so rows of all users are read. The cap rides on the sort string
            // 'VISITCOUNT DESC,TIME_STAMP DESC limit 8': most visited first, with ties broken by
            // the latest visit.
            dbCursor = context.getContentResolver()
                    .query(getContentUri(context), null, null, null,
                            "VISITCOUNT" + " DESC,"
                                    + "TIME_STAMP"
                                    + " DESC limit " + MAXRECORD);
            List<Entity> moduleList = new ArrayList<Entity>();
            // An empty cursor yields an empty list; null is returned only when an exception is
            // caught.
            if (dbCursor != null && dbCursor.moveToFirst()) {
                int nameIndex = dbCursor.getColumnIndex("NAME");
                int categoryIdIndex = dbCursor.getColumnIndex("CATEGORYID");
                int microbbsTypeIndex = dbCursor.getColumnIndex("MICROBBSTYPE");
                int visitCountIndex = dbCursor.getColumnIndex("VISITCOUNT");
                while (dbCursor.isAfterLast() == false) {
                    HistoryModule entity = new HistoryModule();
                    entity.setName(dbCursor.getString(nameIndex));
                    entity.setId(dbCursor.getString(categoryIdIndex));
                    // A NULL MICROBBSTYPE leaves the entity's own default flag; any nonzero value
                    // counts as true.
                    if (!dbCursor.isNull(microbbsTypeIndex)) {
                        entity.setMicrobbsType(dbCursor.getInt(microbbsTypeIndex) != 0);
                    }
                    entity.setVisitCount(dbCursor.getInt(visitCountIndex));
                    moduleList.add(entity);
                    dbCursor.moveToNext();
                }
            }
            return moduleList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the success path and the exception path.
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        return null;
    }

    /**
     * 根据idList获取最近浏览版块记录
     *
     * @param context
     * @param ignoreEntities
     * @param userId         当前用户的id
     * @param limit          获取最近浏览版块数量
     * @return
     */
    public static List<Entity> getModuleListByNoEntityList(Context context,
                                                           List<Entity> ignoreEntities, int userId, int limit) {
        // Only ForumModule entries contribute ids; other entity types are skipped. If none are
        // ForumModule, the id list is empty and the query adds no NOT IN clause, the same as
        // passing null.
        if (ignoreEntities != null && ignoreEntities.size() > 0) {
            List<String> ignoreIds = new ArrayList<String>();
            for (Entity entity : ignoreEntities) {
                if (entity instanceof ForumModule) {
                    String id = ((ForumModule) entity).getId();
                    ignoreIds.add(id);
                }
            }
            return getModuleList(context, ignoreIds, userId, limit);
        } else {
            // Null or empty input means nothing is excluded.
            return getModuleList(context, null, userId, limit);
        }
    }

    /**
     * 根据idList获取最近浏览版块记录
     *
     * @param context
     * @param ignoreEntities
     * @param userId         当前用户的id
     * @param limit          获取最近浏览版块数量
     * @return
     */
    public static List<Entity> getModuleListByNoEntityListVisitCount(Context context,
                                                                     List<Entity> ignoreEntities, int userId, int limit) {
        // Collects ids the same way as getModuleListByNoEntityList, but the result is ranked by
        // visit count through getModuleListByVisitCount.
        if (ignoreEntities != null && ignoreEntities.size() > 0) {
            List<String> ignoreIds = new ArrayList<String>();
            for (Entity entity : ignoreEntities) {
                if (entity instanceof ForumModule) {
                    String id = ((ForumModule) entity).getId();
                    ignoreIds.add(id);
                }
            }
            return getModuleListByVisitCount(context, ignoreIds, userId, limit);
        } else {
            return getModuleListByVisitCount(context, null, userId, limit);
        }
    }

    /**
     * 根据idList获取最近浏览版块记录
     *
     * @param context
     * @param ignoreIds
     * @param userId    当前用户的id
     * @param limit     获取最近浏览版块数量
     * @return
     */
    public static List<Entity> getModuleListByVisitCount(Context context,
                                                         List<String> ignoreIds, int userId, int limit) {
        Cursor dbCursor = null;
        try {
            // Only this user's boards with MICROBBSTYPE NULL or 0 qualify. With userId 7 and
            // ignored ids "3" and "8", the selection reads '(MICROBBSTYPE IS NULL OR
            // MICROBBSTYPE=0) AND USERID=7 AND CATEGORYID NOT IN (?,?)' with args ["3","8"].
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgs = new ArrayList<String>();
            selection.append("(").append("MICROBBSTYPE")
                    .append(" IS NULL OR ").append("MICROBBSTYPE")
                    .append("=0) AND ").append("USERID")
                    .append("=").append(userId);
            if (ignoreIds != null && ignoreIds.size() > 0) {
                selection.append(" AND ").append("CATEGORYID")
                        .append(" NOT IN (");
                for (int i = 0; i < ignoreIds.size(); i++) {
                    // A comma goes before every placeholder except the first.
                    if (i > 0)
                        selection.append(",");
                    selection.append("?");
                    selectionArgs.add(String.valueOf(ignoreIds.get(i)));
                }
                selection.append(")");
            }
            // Ordered by visit count only, with no timestamp tie-break; limit 5 gives 'VISITCOUNT
            // DESC limit 5'.
            String sortOrder = "VISITCOUNT"
                    + " DESC limit " + String.valueOf(limit);
            dbCursor = context.getContentResolver().query(
                    getContentUri(context), null, selection.toString(),
                    selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]), sortOrder);
            List<Entity> moduleList = new ArrayList<Entity>();
            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    int nameIndex = dbCursor.getColumnIndex("NAME");
                    int categoryIdIndex = dbCursor.getColumnIndex("CATEGORYID");
                    int microbbsTypeIndex = dbCursor.getColumnIndex("MICROBBSTYPE");
                    while (!dbCursor.isAfterLast()) {
                        // Rows become plain ForumModule objects, so the visit count is not carried
                        // into the result.
                        ForumModule entity = new ForumModule();
                        entity.setName(dbCursor.getString(nameIndex));
                        entity.setId(dbCursor.getString(categoryIdIndex));
                        if (!dbCursor.isNull(microbbsTypeIndex)) {
                            entity.setMicrobbsType(dbCursor.getInt(microbbsTypeIndex) != 0);
                        }
                        moduleList.add(entity);
                        dbCursor.moveToNext();
                    }
                }
            }
            return moduleList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        // Reached only after a caught exception, so callers must handle a null list.
        return null;
    }

    /**
     * 向最近浏览版块表中插入数据
     *
     * @param context
     * @param forumModule 版块信息
     * @param userId      当前用户的id
     * @return
     */
    public static boolean insert(Context context, ForumModule forumModule, int userId) {
        Cursor c = null;
        String currAccountID = null;
        try {
            // Looks for an existing row for this category and user; only its _id is used below.
            c = context.getContentResolver().query(
                    getContentUri(context),
                    new String[]{"_id", "VISITCOUNT"},
                    "CATEGORYID" + "=? AND "
                            + "USERID" + "=?",
                    new String[]{forumModule.getId(), String.valueOf(userId)}, null);
            // The cursor is closed as soon as it is read. The finally block checks isClosed, so it
            // is not closed twice, and it still closes the cursor if an exception was thrown.
            if (c != null) {
                if (c.moveToFirst()) {
                    currAccountID = c.getString(0);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup reports false without writing anything.
            return false;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        // 有就不更新
        if (currAccountID != null) {
            // An existing row is left as is: its visit count and timestamp are not touched, and
            // true is still returned.
            return true;
        }

        try {
            ContentValues values = new ContentValues();
            // A new row starts at visit count 1, with the current time in milliseconds and
            // MICROBBSTYPE 0.
            values.put("TIME_STAMP", new Date().getTime());
            values.put("MICROBBSTYPE", 0);
            values.put("CATEGORYID",
                    forumModule.getId());
            values.put("NAME", forumModule.getName());
            values.put("VISITCOUNT", 1);
            values.put("USERID", userId);
            context.getContentResolver().insert(getContentUri(context), values);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Unlike update, no data-changed notification is sent.
        return true;
    }

    /**
     * 向最近浏览版块表中插入数据列表
     *
     * @param context
     * @param moduleList  版块数据列表
     * @param userId      当前用户的id
     * @param microbbType 微社区类型
     * @return
     */
    public static boolean insertModuleList(Context context, List<ForumModule> moduleList,
                                           int userId, int microbbType) {
        // All of the user's existing rows are removed first, so the list replaces the history
        // rather than merging with it. This delete and the inserts sit outside any try block, so
        // provider exceptions reach the caller, and moduleList must be non-null.
        context.getContentResolver().delete(getContentUri(context),
                "USERID" + "=?", new String[]{String.valueOf(userId)});
        for (Entity entity : moduleList) {
            ForumModule forumModule = (ForumModule) entity;
            ContentValues values = new ContentValues();
            // Each row gets its own timestamp, a count of 1 and the shared microbbType passed in.
            values.put("TIME_STAMP", new Date().getTime());
            values.put("MICROBBSTYPE", microbbType);
            values.put("CATEGORYID",
                    forumModule.getId());
            values.put("NAME", forumModule.getName());
            values.put("VISITCOUNT", 1);
            values.put("USERID", userId);
            context.getContentResolver().insert(getContentUri(context), values);
        }
        EventHandlerManager.getInstance().notifyDataChanged(2);
        // Always true when no exception escapes.
        return true;
    }

    /**
     * 更新最近浏览版块表
     *
     * @param context
     * @param forumModule    版块信息
     * @param userId         当前用户的id
     * @param isMicrobbsType 微社区类型
     * @return
     */
    public static boolean update(Context context, ForumModule forumModule,
                                 int userId, int isMicrobbsType) {
        Cursor c = null;
        String currAccountID = null;
        int visitCount = 0;
        try {
            // Reads the existing row's _id and visit count for this category and user. With no
            // row, currAccountID stays null and visitCount stays 0.
            c = context.getContentResolver().query(
                    getContentUri(context),
                    new String[]{"_id", "VISITCOUNT"},
                    "CATEGORYID"
                            + "=? AND " + "USERID" + "=?",
                    new String[]{forumModule.getId(), String.valueOf(userId)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    currAccountID = c.getString(0);
                    visitCount = c.getInt(1);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        // 没有记录且没有名字时不插入
        if (currAccountID == null
                && TextUtils.isEmpty(forumModule.getName())) {
            // With no row and no name, nothing is written and false is returned, so a nameless
            // board never creates a row.
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            // Timestamp and MICROBBSTYPE are refreshed on both the update path and the insert
            // path.
            values.put("TIME_STAMP", new Date().getTime());
            values.put("MICROBBSTYPE", isMicrobbsType);
            if (currAccountID != null) {
                // Increments the stored count, so a row at 4 visits becomes 5; the write targets
                // the row by its _id.
                values.put("VISITCOUNT", 1 + visitCount);
                //没有名字的时候不用修改名字
                if (!TextUtils.isEmpty(forumModule.getName())) {
                    // An empty name keeps the stored name.
                    values.put("NAME", forumModule.getName());
                }
                context.getContentResolver().update(getContentUri(context), values,
                        "_id" + "=?",
                        new String[]{currAccountID});
            } else {
                // A first visit inserts a new row with a count of 1.
                values.put("CATEGORYID",
                        forumModule.getId());
                values.put("NAME", forumModule.getName());
                values.put("VISITCOUNT", 1);
                values.put("USERID", userId);
                context.getContentResolver().insert(getContentUri(context), values);
            }
            // Code 2 is sent after either write, but not when the method returns early.
            EventHandlerManager.getInstance().notifyDataChanged(2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 读取数据列表
     *
     * @param context
     * @param limit    获取列表长度
     * @return
     */
    public static List<Entity> getModuleList(Context context, int limit) {
        // A userId of -1 fails the userId > 0 test, so no user filter is applied.
        return getModuleList(context, limit, -1);
    }

    /**
     * 读取数据列表
     *
     * @param context
     * @param limit   获取列表长度
     * @param userId  用户的ID
     * @return
     */
    public static List<Entity> getModuleList(Context context, int limit, int userId) {
        Cursor dbCursor = null;
        try {
            StringBuilder selection = new StringBuilder();
            // For userId 12 the selection is 'USERID = 12'; for 0 or below nothing is appended and
            // no user condition applies.
            selection = selection.append(userId > 0 ? ("USERID" + " = " + userId) : "");
            // Most visited first, then most recent; limit 10 yields 'VISITCOUNT DESC,TIME_STAMP
            // DESC limit 10'.
            String sortOrder = "VISITCOUNT"
                    + " DESC,"
                    + "TIME_STAMP"
                    + " DESC limit " + String.valueOf(limit);
            dbCursor = context.getContentResolver().query(getContentUri(context), null,
                    selection.toString(), null, sortOrder);
            List<Entity> moduleList = new ArrayList<Entity>();
            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    int nameIndex = dbCursor.getColumnIndex("NAME");
                    int categoryIdIndex = dbCursor.getColumnIndex("CATEGORYID");
                    int microbbsTypeIndex = dbCursor.getColumnIndex("MICROBBSTYPE");
                    int visitCountIndex = dbCursor.getColumnIndex("VISITCOUNT");
                    while (!dbCursor.isAfterLast()) {
                        // Result items are HistoryModule objects that carry the visit count, as in
                        // getModuleList(Context).
                        HistoryModule entity = new HistoryModule();
                        entity.setName(dbCursor.getString(nameIndex));
                        entity.setId(dbCursor.getString(categoryIdIndex));
                        if (!dbCursor.isNull(microbbsTypeIndex)) {
                            entity.setMicrobbsType(dbCursor.getInt(microbbsTypeIndex) != 0);
                        }
                        entity.setVisitCount(dbCursor.getInt(visitCountIndex));
                        moduleList.add(entity);
                        dbCursor.moveToNext();
                    }
                }
            }
            return moduleList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        // Null only after a caught exception.
        return null;
    }

    /**
     * 根据idList获取最近浏览版块记录
     *
     * @param context
     * @param ignoreIds 剔除的id列表
     * @param userId    当前用户的id
     * @param limit     获取最近浏览版块数量
     * @return
     */
    public static List<Entity> getModuleList(Context context,
                                             List<String> ignoreIds, int userId, int limit) {
        Cursor dbCursor = null;
        try {
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgs = new ArrayList<String>();
            // Same filter as getModuleListByVisitCount: this user's non-microbbs boards minus the
            // ignored category ids, each bound as a ? argument.
            selection.append("(").append("MICROBBSTYPE")
                    .append(" IS NULL OR ").append("MICROBBSTYPE")
                    .append("=0) AND ").append("USERID")
                    .append("=").append(userId);
            if (ignoreIds != null && ignoreIds.size() > 0) {
                selection.append(" AND ").append("CATEGORYID")
                        .append(" NOT IN (");
                for (int i = 0; i < ignoreIds.size(); i++) {
                    if (i > 0)
                        selection.append(",");
                    selection.append("?");
                    selectionArgs.add(String.valueOf(ignoreIds.get(i)));
                }
                selection.append(")");
            }
            // Ordered purely by last visit time, newest first, so this gives the recently browsed
            // order rather than the most visited one.
            String sortOrder = "TIME_STAMP"
                    + " DESC limit " + String.valueOf(limit);
            dbCursor = context.getContentResolver().query(
                    getContentUri(context), null, selection.toString(),
                    selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]), sortOrder);
            List<Entity> moduleList = new ArrayList<Entity>();
            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    int nameIndex = dbCursor.getColumnIndex("NAME");
                    int categoryIdIndex = dbCursor.getColumnIndex("CATEGORYID");
                    int microbbsTypeIndex = dbCursor.getColumnIndex("MICROBBSTYPE");
                    while (!dbCursor.isAfterLast()) {
                        // Returned as ForumModule objects, without the visit count.
                        ForumModule entity = new ForumModule();
                        entity.setName(dbCursor.getString(nameIndex));
                        entity.setId(dbCursor.getString(categoryIdIndex));
                        if (!dbCursor.isNull(microbbsTypeIndex)) {
                            entity.setMicrobbsType(dbCursor.getInt(microbbsTypeIndex) != 0);
                        }
                        moduleList.add(entity);
                        dbCursor.moveToNext();
                    }
                }
            }
            return moduleList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        // Null only after a caught exception.
        return null;
    }
}
