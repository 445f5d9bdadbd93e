/*
 * Reads and writes blog rows through the ContentResolver at two content URIs: the
 * OrderBlogInfoContentAdapter one holds subscriptions keyed by USERID and BLOGID, and the
 * BlogInfoContentAdapter one holds blog lists keyed by CATEGORYID. Writers copy NAME, ICON_RES_ID,
 * DESCRIPTION and BLOGID from a BlogInfoBo into ContentValues, and the two query methods map those
 * same columns back into new BlogInfoBo objects. insertOrUpdate first looks up an existing
 * subscription _id to choose between updateOrderBlogInfo and insertOrderBlogInfo.
 * delWireDBAndNotice posts a CategoryIdForDelete event on the default EventBus before deleting.
 * Failures are printed and swallowed, so callers see only a false or null return, or nothing.
 */
package cn.ralvonex.light.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.data.ContentAdapter;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.bo.CategoryIdForDelete;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客相关表数据管理类
 */

public class BlogInfosDBDataManager {

    /**
     * 更新订阅的信息
     *
     * @param entityList
     * @param user
     * @param isClear
     */
    public static void updateOrderList(final Context context, final List<Entity> entityList, User user, boolean isClear) {
        try {
            // The URI and the login id are resolved inside the try, so a null user or context
            // fails quietly: the exception is caught below and no rows are cleared or inserted.
            Uri uri = new OrderBlogInfoContentAdapter().getContentUri(context);
            String strLoginId = String.valueOf(user.getLoginId());
            // Clearing runs before the empty-list check, so calling with isClear and an empty or
            // null list removes all of this user's subscriptions and inserts nothing.
            if (isClear) {
                context.getContentResolver().delete(uri, "USERID=?", new String[]{strLoginId});
            }

            if (entityList == null || entityList.size() == 0) {
                return;
            }

            for (Entity entity : entityList) {
                // Every entity must be a BlogInfoBo. Any other type throws ClassCastException,
                // which ends the loop and leaves in place the rows inserted so far and any clear
                // already done.
                BlogInfoBo bo = (BlogInfoBo) entity;
                ContentValues contentValues = new ContentValues();
                contentValues.put("USERID", user.getLoginId());
                contentValues.put("NAME", bo.getName());
                contentValues.put("ICON_RES_ID", bo.getIconResUrl());
                contentValues.put("DESCRIPTION", bo.getDes());
                contentValues.put("BLOGID", bo.getBlogId());
                context.getContentResolver().insert(uri, contentValues);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库更新分类下的博客列表
     *
     * @param context
     * @param entityList
     * @param isClear
     */
    public static void updateBlogList(final Context context, final List<Entity> entityList, boolean isClear, String categoryId) {
        try {
            Uri uri = new BlogInfoContentAdapter().getContentUri(context);
            // Here the empty check comes before the clear, unlike updateOrderList, so an empty or
            // null list leaves the category's stored rows untouched even when isClear is true.
            if (entityList == null || entityList.size() == 0) {
                return;
            }
            if (isClear) {
                context.getContentResolver().delete(uri, "CATEGORYID=?", new String[]{categoryId});
            }
            for (Entity entity : entityList) {
                BlogInfoBo bo = (BlogInfoBo) entity;
                ContentValues contentValues = new ContentValues();
                // Every row is stamped with the given categoryId, which is the column
                // queryBlogListByCategoryId later filters on.
                contentValues.put("CATEGORYID", categoryId);
                contentValues.put("NAME", bo.getName());
                contentValues.put("ICON_RES_ID", bo.getIconResUrl());
                contentValues.put("DESCRIPTION", bo.getDes());
                contentValues.put("BLOGID", bo.getBlogId());
                context.getContentResolver().insert(uri, contentValues);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the subscription row that matches both the blog id and the user. Returns true
     * whenever the update call does not throw, even if no row matched and nothing changed.
     */
    public static boolean updateOrderBlogInfo(final Context context, BlogInfoBo blogInfoBo, User user) {
        try {
            ContentAdapter contentAdapter = new OrderBlogInfoContentAdapter();
            String userId = String.valueOf(user.getLoginId());
            Uri uri = contentAdapter.getContentUri(context);
            ContentValues values = new ContentValues();
            values.put("USERID", userId);
            values.put("NAME", blogInfoBo.getName());
            values.put("ICON_RES_ID", blogInfoBo.getIconResUrl());
            values.put("DESCRIPTION", blogInfoBo.getDes());
            values.put("BLOGID", blogInfoBo.getBlogId());
            // Both conditions must match, so when two users have subscribed to the same blog only
            // this user's row is rewritten; selection arguments are strings, hence the converted
            // login id.
            context.getContentResolver().update(uri, values, "BLOGID=? AND USERID=?"
                    , new String[]{blogInfoBo.getBlogId(), String.valueOf(user.getLoginId())});
            return true;

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Plain insert with no existence check of its own; insertOrUpdate performs that check before
     * choosing this path.
     */
    public static void insertOrderBlogInfo(final Context context, BlogInfoBo blogInfoBo, User user) {
        try {
            ContentAdapter contentAdapter = new OrderBlogInfoContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            ContentValues values = new ContentValues();
            values.put("USERID", user.getLoginId());
            values.put("NAME", blogInfoBo.getName());
            values.put("ICON_RES_ID", blogInfoBo.getIconResUrl());
            values.put("DESCRIPTION", blogInfoBo.getDes());
            values.put("BLOGID", blogInfoBo.getBlogId());
            context.getContentResolver().insert(uri, values);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 订阅的列表
     *
     * @param context
     * @return
     */
    public static List<Entity> queryOrderBlog(Context context, User user) {
        // Returns an empty list when the user has no rows or the resolver returns no cursor, and
        // returns null only when an exception is caught.
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new OrderBlogInfoContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(uri, null, "USERID=?", new String[]{String.valueOf(user.getLoginId())}, null);
            List<Entity> entityList = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up once, after the first row is confirmed, and
                    // reused for each row until isAfterLast.
                    int indexName = cursor.getColumnIndex("NAME");
                    int indexDescription = cursor.getColumnIndex("DESCRIPTION");
                    int indexIcon = cursor.getColumnIndex("ICON_RES_ID");
                    int indexblogId = cursor.getColumnIndex("BLOGID");
                    while (!cursor.isAfterLast()) {
                        BlogInfoBo entity = new BlogInfoBo();
                        entity.setName(cursor.getString(indexName));
                        entity.setDes(cursor.getString(indexDescription));
                        entity.setBlogId(cursor.getString(indexblogId));
                        entity.setIconResUrl(cursor.getString(indexIcon));
                        entityList.add(entity);
                        cursor.moveToNext();
                    }
                }
                // The cursor is closed here on the normal path. The finally block checks isClosed,
                // so an exception mid-walk still closes the cursor and a normal run does not close
                // it twice.
                cursor.close();
            }
            return entityList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 通过categoryId查询博客列表
     *
     * @param context
     * @param categoryId
     * @return
     */
    public static List<Entity> queryBlogListByCategoryId(Context context, String categoryId) {
        // Same cursor walk and null or empty-list contract as queryOrderBlog, but filtered by
        // CATEGORYID with no user involved.
        Cursor cursor = null;
        try {
            Uri uri = new BlogInfoContentAdapter().getContentUri(context);
            cursor = context.getContentResolver().query(uri, null, "CATEGORYID=?",
                    new String[]{categoryId}, null);
            List<Entity> entityList = new ArrayList<Entity>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int indexName = cursor.getColumnIndex("NAME");
                    int indexDescription = cursor.getColumnIndex("DESCRIPTION");
                    int indexIcon = cursor.getColumnIndex("ICON_RES_ID");
                    int indexblogId = cursor.getColumnIndex("BLOGID");
                    while (!cursor.isAfterLast()) {
                        BlogInfoBo entity = new BlogInfoBo();
                        entity.setName(cursor.getString(indexName));
                        entity.setDes(cursor.getString(indexDescription));
                        entity.setBlogId(cursor.getString(indexblogId));
                        entity.setIconResUrl(cursor.getString(indexIcon));
                        entityList.add(entity);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            return entityList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 插入或者更新订阅到数据库 先查询 再插入或者更新
     *
     * @param context
     * @param bo
     * @param user
     */
    public static void insertOrUpdate(final Context context, BlogInfoBo bo, User user) {
        // Only the _id column is requested because the method just needs to know whether a
        // matching row exists.
        Cursor cursor = null;
        String id = null;
        // The URI is resolved outside the try, so a failure here propagates to the caller instead
        // of being printed.
        Uri contentUri = new OrderBlogInfoContentAdapter().getContentUri(context);
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{"_id"},
                    "BLOGID=? AND USERID=?",
                    new String[]{bo.getBlogId(), String.valueOf(user.getLoginId())}, null);
            // If the query throws or finds nothing, id stays null and the method falls through to
            // an insert.
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (id != null) {
            updateOrderBlogInfo(context, bo, user);
        } else {
            insertOrderBlogInfo(context, bo, user);
        }
    }

    /**
     * Deletes only the row that matches both the blog id and the user id. Returns true whenever
     * delete does not throw, regardless of how many rows were removed.
     */
    public static boolean deleteById(final Context context, String blogId, int userId) {
        try {
            ContentAdapter contentAdapter = new OrderBlogInfoContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            context.getContentResolver().delete(uri, "BLOGID=? AND USERID=?", new String[]{blogId, String.valueOf(userId)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks the bo as subscribed in memory even when user is null, but writes the database row
     * only when a user is present. It inserts directly rather than through insertOrUpdate, and
     * unlike delWireDBAndNotice it posts no event.
     */
    public static void addWireDBAndNotice(final Context context, BlogInfoBo blogInfoBo, User user) {
        if (null == blogInfoBo) {
            return;
        }
        blogInfoBo.setSubscribe(true);
        if (null != user) {
            BlogInfosDBDataManager.insertOrderBlogInfo(context, blogInfoBo, user);
        }

    }

    /**
     * Order of steps: clear the in-memory flag, post the event, then delete from storage only when
     * a user is present.
     */
    public static void delWireDBAndNotice(final Context context, BlogInfoBo blogInfoBo, User user) {
        if (null == blogInfoBo) {
            return;
        }
        blogInfoBo.setSubscribe(false);
        CategoryIdForDelete categoryIdForDelete = new CategoryIdForDelete();
        // The blog id becomes the event's category id and is also the key passed to
        // NewMicobbsDBDataManager.delete below.
        categoryIdForDelete.setCategoryId(blogInfoBo.getBlogId());
        categoryIdForDelete.setToDelete(true);
        // The event is posted before the user check, so subscribers receive it even when no user
        // is logged in and nothing is removed.
        EventBus.getDefault().post(categoryIdForDelete);
        if (user != null) {
            BlogInfosDBDataManager.deleteById(context, blogInfoBo.getBlogId(), user.getLoginId());
            NewMicobbsDBDataManager.delete(context, categoryIdForDelete.getCategoryId(), user.getLoginId());
        }
    }
}
