/*
 * Static helpers over the forum module table, where MODULEFLAG splits the rows into separate sets
 * that are read and replaced independently. getForumModule looks up one module by CATEGORYID.
 * getForumModuleList and searchForumModuleData turn one flag's rows into ForumSection items
 * numbered by row and by group, and hasForumModuleData checks whether the flag has any rows.
 * updateForumChannelList and updateForumModuleList replace all of a flag's rows with one
 * applyBatch whose first operation is a delete. Exceptions are caught and printed; readers then
 * return null and writers false.
 */
package cn.ralvonex.light.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumChannel;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.bo.ModuleTypeEnum;
import cn.ralvonex.data.ContentAdapter;
import cn.ralvonex.util.ContentProviderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块表的读写操作
 */
public class ModuleMainDBDataManager {
    private static final String TAG = "ModuleMainDBDataManager";

    /**
     * 读取某个版块的实体
     *
     * @param context  Activity上下文
     * @param moduleId 版块ID
     * @return 若不存在则返回null
     */
    public static ForumModule getForumModule(Context context, String moduleId) {
        Cursor cursor = null;
        try {
            Uri uri = new ModuleMainContentAdapter().getContentUri(context);
            // The lookup filters on CATEGORYID alone, not on MODULEFLAG, so if the same id is
            // stored under several flags the first row returned wins.
            cursor = context.getContentResolver().query(uri, null, ModuleMainColumnItems.CATEGORYID + "=?",
                    new String[]{moduleId}, null);

            if (cursor != null) {
                ForumModule forumModule = null;
                if (cursor.moveToFirst()) {
                    forumModule = new ForumModule();
                    // The id is copied from the argument rather than read from the row; NAME is
                    // the only column read.
                    forumModule.setId(moduleId);
                    int column = cursor.getColumnIndex(ModuleMainColumnItems.NAME);
                    forumModule.setName(cursor.getString(column));
                }
                cursor.close();
                // Returns null when no row matched. Null is also the result for a null cursor or
                // an exception, so callers cannot tell these cases apart.
                return forumModule;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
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
     * 读取tag标签类型的版块列表
     *
     * @param context Activity上下文
     * @return 版块列表
     */
    public static List<Entity> getForumModuleList(Context context, String moduleFlag) {
        Cursor cursor = null;
        try {
            Uri uri = new ModuleMainContentAdapter().getContentUri(context);
            // No sort order is given, so the order numbers below follow whatever row order the
            // provider returns.
            cursor = context.getContentResolver().query(uri, null, ModuleMainColumnItems.MODULEFLAG + "=?",
                    new String[]{moduleFlag}, null);

            if (cursor != null) {
                List<Entity> categories = new ArrayList<Entity>();
                int categoryIdColumn = cursor.getColumnIndex(ModuleMainColumnItems.CATEGORYID);
                int nameColumn = cursor.getColumnIndex(ModuleMainColumnItems.NAME);
                int typeColumn = cursor.getColumnIndex(ModuleMainColumnItems.TYPE);
                // Despite its name this is not a column index; it is a running counter that gives
                // each row its position, starting at 0.
                int rankColumn = 0;
                int channelNameColumn = cursor.getColumnIndex(ModuleMainColumnItems.MODULEGROUPNAME);

                // Counts the distinct non-null group names seen so far, and serves as the current
                // group number.
                int viewGroupRank = 0;
                List<String> groupNames = new ArrayList<String>();
                // A fresh cursor sits before the first row, so moveToNext visits every row, and an
                // empty result simply skips the loop.
                while (cursor.moveToNext()) {
                    ForumSection category = new ForumSection();
                    category.setId(cursor.getString(categoryIdColumn));
                    category.setName(cursor.getString(nameColumn));
                    category.setType(ModuleTypeEnum.from(cursor.getString(typeColumn)));
                    category.setOrderNo(rankColumn++);
                    String groupName = cursor.getString(channelNameColumn);
                    category.setChannelName(groupName);
                    if (groupName != null) {
                        // The rank grows only when a name is seen for the first time. For example,
                        // groups A, A, B, null, A give group numbers 1, 1, 2, 2, 2. The null row
                        // takes the channel name B, and the last A gets 2 because it receives the
                        // current count, not A's original number.
                        if (!groupNames.contains(groupName)) {
                            groupNames.add(groupName);
                            viewGroupRank++;
                        }
                    }
                    category.setGroupOrderNo(viewGroupRank);
                    // A null-group row that comes before any named row keeps a null channel name
                    // and group number 0.
                    if (groupName == null && groupNames.size() > 0) {
                        category.setChannelName(groupNames.get(groupNames.size() - 1));
                    }
                    categories.add(category);
                }
                // An empty list means the flag has no rows; null means the cursor was null or an
                // exception was caught.
                return categories;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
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
     * 是否有该moduleFlag指定的版块数据
     *
     * @param context Activity上下文
     * @return 是否有该moduleFlag指定的版块数据
     */
    public static boolean hasForumModuleData(Context context, String moduleFlag) {
        Cursor cursor = null;
        try {
            Uri uri = new ModuleMainContentAdapter().getContentUri(context);
            // Only ContentProviderUtil.ID_PROJECTION is requested, because this check only needs
            // to know whether a row exists.
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION,
                    ModuleMainColumnItems.MODULEFLAG + "=?", new String[]{moduleFlag}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * 读取tag标签某些版块列表
     *
     * @param context Activity上下文
     * @return 版块列表
     */
    public static List<Entity> searchForumModuleData(Context context, String moduleFlag, String keyword) {
        Cursor cursor = null;
        try {
            Uri uri = new ModuleMainContentAdapter().getContentUri(context);
            // The keyword is wrapped in "%" for a substring match. Any "%" or "_" inside it also
            // acts as a LIKE wildcard, and a null keyword becomes the text "%null%" through string
            // concatenation.
            cursor = context.getContentResolver().query(uri, null,
                    ModuleMainColumnItems.MODULEFLAG + "=? AND " + ModuleMainColumnItems.NAME + " LIKE ?",
                    new String[]{moduleFlag, "%" + keyword + "%"}, null);
            // The same grouping as getForumModuleList, but counted only over the matching rows, so
            // order and group numbers can differ from those of the full list.
            if (cursor != null) {
                List<Entity> categories = new ArrayList<Entity>();
                int categoryIdColumn = cursor.getColumnIndex(ModuleMainColumnItems.CATEGORYID);
                int nameColumn = cursor.getColumnIndex(ModuleMainColumnItems.NAME);
                int typeColumn = cursor.getColumnIndex(ModuleMainColumnItems.TYPE);
                int rankColumn = 0;
                int channelNameColumn = cursor.getColumnIndex(ModuleMainColumnItems.MODULEGROUPNAME);

                int viewGroupRank = 0;
                List<String> groupNames = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    ForumSection category = new ForumSection();
                    category.setId(cursor.getString(categoryIdColumn));
                    category.setName(cursor.getString(nameColumn));
                    category.setType(ModuleTypeEnum.from(cursor.getString(typeColumn)));
                    category.setOrderNo(rankColumn++);
                    String groupName = cursor.getString(channelNameColumn);
                    category.setChannelName(groupName);
                    if (groupName != null) {
                        if (!groupNames.contains(groupName)) {
                            groupNames.add(groupName);
                            viewGroupRank++;
                        }
                    }
                    category.setGroupOrderNo(viewGroupRank);
                    if (groupName == null && groupNames.size() > 0) {
                        category.setChannelName(groupNames.get(groupNames.size() - 1));
                    }
                    categories.add(category);
                }
                return categories;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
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
     * 同步Tab类型的版块列表到数据库
     *
     * @param context    Activity上下文
     * @param resultList 列表实体
     * @return 是否更新成功
     */
    public static boolean updateForumChannelList(Context context, List<Entity> resultList, String moduleFlag) {
        // A null or empty list returns false without deleting anything, so the rows already stored
        // for the flag remain.
        if (resultList == null || resultList.size() == 0) {
            return false;
        }
        try {
            final ContentAdapter contentAdapter = new ModuleMainContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // The delete is the first operation in the batch, so the flag's old rows are removed
            // before the new ones are inserted.
            operations.add(ContentProviderOperation.newDelete(uri).withSelection(
                    ModuleMainColumnItems.MODULEFLAG + "=?", new String[]{moduleFlag}).build());
            for (Entity model : resultList) {
                // Every entity must be a ForumChannel. A failed cast is caught and returns false
                // before applyBatch runs, so the table is left unchanged.
                ForumChannel channel = (ForumChannel) model;
                // A channel whose list is null adds no rows, while the delete of the flag still
                // runs.
                if (channel.getList() != null) {
                    for (ForumModule forumModule : channel.getList()) {
                        ContentValues cv = new ContentValues();
                        cv.put(ModuleMainColumnItems.MODULEFLAG, moduleFlag);
                        cv.put(ModuleMainColumnItems.NAME, forumModule.getName());
                        cv.put(ModuleMainColumnItems.CATEGORYID, forumModule.getId());
                        // A module without a type is stored as PUBLIC.
                        if (forumModule.getType() == null) {
                            cv.put(ModuleMainColumnItems.TYPE, ModuleTypeEnum.PUBLIC.toString());
                        } else {
                            cv.put(ModuleMainColumnItems.TYPE, forumModule.getType().toString());
                        }

                        // The check and the stored value both use the channel's name. An empty
                        // channel name stores NULL, which the readers fold into the preceding
                        // group.
                        if (!TextUtils.isEmpty(channel.getName())) {
                            cv.put(ModuleMainColumnItems.MODULEGROUPNAME, channel.getName());
                        } else {
                            cv.putNull(ModuleMainColumnItems.MODULEGROUPNAME);
                        }
                        // Unlike the group name, which is written as an explicit NULL,
                        // MODULEGROUPID is simply left out when the channel id is null.
                        if (channel.getId() != null) {
                            cv.put(ModuleMainColumnItems.MODULEGROUPID, channel.getId());
                        }
                        operations.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());
                    }
                }
            }
            // All operations are sent together to the adapter's authority. Any error the provider
            // throws is caught below and turned into false.
            context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), operations);
            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 清除数据库中的该moduleFlag标识的所有的旧版块数据，并更新插入所传进来的版块列表
     *
     * @param context    Activity上下文
     * @param resultList 列表实体
     * @param needCheck  批量插入之前是否需要查询下是否已有该moduleFlag该标识的版块数据
     * @return true表示批量插入成功
     */
    public static boolean updateForumModuleList(Context context, List<Entity> resultList, boolean needCheck, String moduleFlag) {
        // A null or empty list returns false without touching the table.
        if (resultList == null || resultList.size() == 0) {
            return false;
        }
        Cursor cursor = null;
        try {
            final ContentAdapter contentAdapter = new ModuleMainContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            // With needCheck the method writes only when the flag has no rows yet. It returns
            // false both when rows already exist and when the query gives a null cursor.
            if (needCheck) {
                cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION,
                        ModuleMainColumnItems.MODULEFLAG + "=?", new String[]{moduleFlag}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        //表示数据库中已经存在了该关键字的标签板块
                        cursor.close();
                        return false;
                    }
                    cursor.close();
                }else{
                    return false;
                }
            }

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // When needCheck is false, this delete turns the call into a full replacement of the
            // flag's rows.
            operations.add(ContentProviderOperation.newDelete(uri).withSelection(
                    ModuleMainColumnItems.MODULEFLAG + "=?", new String[]{moduleFlag}).build());
            for (Entity model : resultList) {
                ContentValues cv = new ContentValues();
                cv.put(ModuleMainColumnItems.MODULEFLAG, moduleFlag);
                // Each entity must be a ForumModule. The group name comes from each module's own
                // channel name, and MODULEGROUPID is never written here.
                ForumModule forumModule = (ForumModule) model;
                cv.put(ModuleMainColumnItems.NAME, forumModule.getName());
                cv.put(ModuleMainColumnItems.CATEGORYID, forumModule.getId());
                if (forumModule.getType() == null) {
                    cv.put(ModuleMainColumnItems.TYPE, ModuleTypeEnum.PUBLIC.toString());
                } else {
                    cv.put(ModuleMainColumnItems.TYPE, forumModule.getType().toString());
                }
                if (!TextUtils.isEmpty(forumModule.getChannelName())) {
                    cv.put(ModuleMainColumnItems.MODULEGROUPNAME, forumModule.getChannelName());
                } else {
                    cv.putNull(ModuleMainColumnItems.MODULEGROUPNAME);
                }
                operations.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());
            }
            context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), operations);
            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Closes the check cursor if an exception occurred after the query but before it was
            // closed.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }
}
