/*
 * Static helpers that read and write one user's favourite forum modules through
 * ModuleCollectContentAdapter's URI. A row is identified by the pair CATEGORYID and USERID, where
 * USERID holds the user's login id. insert updates or adds a single row, delete removes one pair,
 * and updateCollect replaces all of a user's rows. getModuleList and isHaveCollectModule read them
 * back. Failures are caught and printed, then reported as false or null rather than thrown.
 */
package cn.ralvonex.light.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.User;
import cn.ralvonex.module.EventHandlerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 版块收藏表的读写操作
 */
public class ModuleCollectDBDataManager {

    /**
     * 插入版块数据,已有则更新
     *
     * @param context     Activity上下文
     * @param forumModule 版块
     * @param loginId     用户loginId
     */
    public static boolean insert(Context context, ForumModule forumModule, int loginId) {
        // A new adapter is created here only to build the content URI.
        Uri uri = new ModuleCollectContentAdapter().getContentUri(context);
        String id = null;
        Cursor cursor = null;
        try {
            // 查询ID字段
            cursor = context.getContentResolver().query(uri, new String[]{"_id"},
                    "CATEGORYID=? AND USERID=?",
                    new String[]{forumModule.getId(), String.valueOf(loginId)}, null);
            // Only the first matching row's _id is kept, so if a pair was stored twice only that
            // row gets updated.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed lookup ends the call before anything is written.
            return false;
        } finally {
            // Closes the cursor if an exception came between the query and the close inside the
            // try.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        try {
            // 如果ID存在,则更新改字段
            ContentValues cv = new ContentValues();
            // NAME is put in both branches, so an existing row only gets its name refreshed and
            // keeps its original CATEGORYID, USERID and TIME_STAMP.
            cv.put("NAME", forumModule.getName());
            if (id != null) {
                context.getContentResolver().update(uri, cv, "_id=?", new String[]{id});
            } else {
                // 否则插入改字段
                cv.put("CATEGORYID", forumModule.getId());
                // Milliseconds since the epoch, set only when the row is first created.
                cv.put("TIME_STAMP", new Date().getTime());
                cv.put("USERID", loginId);
                context.getContentResolver().insert(uri, cv);
            }
            // 通知收藏数据已变化
            EventHandlerManager.getInstance().notifyDataChanged(1);
            // The change notification is sent only when the update or insert call did not throw.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 删除某个版块
     *
     * @param context     Activity上下文
     * @param forumModule 版块
     * @param loginId     用户loginId
     */
    public static boolean delete(Context context, ForumModule forumModule, int loginId) {
        Uri uri = new ModuleCollectContentAdapter().getContentUri(context);
        try {
            // The number of deleted rows is not checked, so the method returns true and still
            // notifies even when no row matched.
            context.getContentResolver().delete(uri, "CATEGORYID=? AND USERID=?",
                    new String[]{forumModule.getId(), String.valueOf(loginId)});
            // 通知收藏数据已变化
            EventHandlerManager.getInstance().notifyDataChanged(1);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 读取用户收藏的版块列表
     *
     * @param context Activity上下文
     * @param user    用户
     */
    public static List<Entity> getModuleList(Context context, User user) {
        Cursor cursor = null;
        try {
            Uri uri = new ModuleCollectContentAdapter().getContentUri(context);
            // A null projection asks for every column, although only NAME and CATEGORYID are read.
            cursor = context.getContentResolver().query(uri, null,
                    "USERID=?", new String[]{String.valueOf(user.getLoginId())}, null);
            List<Entity> resultList = new ArrayList<Entity>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up once, after moveToFirst has confirmed there is
                    // at least one row.
                    int nameColumn = cursor.getColumnIndex("NAME");
                    int categoryIdColumn = cursor.getColumnIndex("CATEGORYID");
                    while (!cursor.isAfterLast()) {
                        ForumModule forumModule = new ForumModule();
                        forumModule.setName(cursor.getString(nameColumn));
                        forumModule.setId(cursor.getString(categoryIdColumn));
                        resultList.add(forumModule);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            // An empty list means the user has no rows or the cursor was null; null is returned
            // only when an exception was caught.
            return resultList;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Returns true when at least one row has this user's login id; a null cursor or an exception
     * gives false.
     */
    public static boolean isHaveCollectModule(Context context, User user) {
        int count = 0;
        Cursor cursor = null;
        try {
            Uri uri = new ModuleCollectContentAdapter().getContentUri(context);
            cursor = context.getContentResolver().query(uri, null,
                    "USERID=?", new String[]{String.valueOf(user.getLoginId())}, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return count > 0;
    }

    /**
     * Replaces every stored favourite of the user with resultList. A null or empty list only
     * clears them. Unlike insert, the rows written here get no TIME_STAMP, and no change
     * notification is sent.
     */
    public static void updateCollect(Context context, List<Entity> resultList, User user) {
        try {
            Uri uri = new ModuleCollectContentAdapter().getContentUri(context);
            String selectType = String.valueOf(user.getLoginId());
            //delete是每次都要删除所有关注的版块，然后插入新的关注版块
            context.getContentResolver().delete(uri, "USERID=?", new String[]{selectType});
            if (resultList != null && resultList.size() != 0) {
                for (Entity model : resultList) {
                    // Every entity must be a ForumModule; any other type throws
                    // ClassCastException, which stops the loop after the delete has already run.
                    ForumModule forumModule = (ForumModule) model;
                    ContentValues cv = new ContentValues();
                    cv.put("USERID", selectType);
                    cv.put("NAME", forumModule.getName());
                    cv.put("CATEGORYID", forumModule.getId());
                    context.getContentResolver().insert(uri, cv);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
