/*
 * Caches board groups and the boards inside them through the content resolver.
 * updateForumModuleGroup fills both the group table and the board table in one batch, but only
 * while the group table is empty. hasForumModuleData checks the group table for any row. Failures
 * are printed and reported as false.
 */
package cn.ralvonex.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumChannel;
import cn.ralvonex.bo.ForumModule;

import java.util.ArrayList;
import java.util.List;

public class ModuleGroupDBDataManager {

    /**
     * Used by hasForumModuleData. updateForumModuleGroup creates its own adapter because it also
     * needs the adapter's authority.
     */
    private static Uri getContentUri(Context context) {
        return new ModuleGroupContentAdapter().getContentUri(context);
    }

    /**
     * 是否存在缓存
     */
    public static boolean hasForumModuleData(Context context) {
        Cursor cursor = null;
        try {
            Uri forumModuleUri = ModuleGroupDBDataManager.getContentUri(context);
            cursor = context.getContentResolver().query(forumModuleUri, null, null, null, null);
            if (cursor != null) {
                // Any row in the group table counts as cached data. A null cursor or an exception
                // gives false.
                if (cursor.moveToFirst() == true) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            } else {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新缓存
     */
    public static boolean updateForumModuleGroup(Context context, List<Entity> modulegroups) {
        if (modulegroups == null || modulegroups.size() == 0) {
            return false;
        }
        Cursor cursor = null;
        ContentAdapter contentAdapter = new ModuleGroupContentAdapter();
        Uri contentUri = contentAdapter.getContentUri(context);
        try {
            // 查询是否存在
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() == true) {
                    cursor.close();
                    return false;
                }
                cursor.close();
            } else {
                return false;
            }
            {
                // 插入版块组数据
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(500);
                for (Entity entity : modulegroups) {
                    // Each entity must be a ForumChannel. Any other type throws, and the method
                    // returns false without writing anything.
                    ForumChannel group = (ForumChannel) entity;
                    ContentValues values = new ContentValues();
                    values.put(ModuleGroupColumnItems.NAME, group.getName());
                    // Every group gets ORDERNO 0, so this column gives no order among groups.
                    values.put(ModuleGroupColumnItems.ORDERNO, 0);
                    operations.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());
                }

                // 插入模块数据
                Uri moduleContentUri = new ModuleContentAdapter().getContentUri(context);
                // Boards are added after all groups, in group order, each tagged with its group's
                // name in MODULEGROUPNAME. MODULEFLAG is not set on this path.
                for (Entity entity : modulegroups) {
                    ForumChannel group = (ForumChannel) entity;
                    for (ForumModule module : group.getList()) {
                        ContentValues values = new ContentValues();
                        values.put("NAME", module.getName());
                        values.put("CATEGORYID", module.getId());
                        if (module.getType() == null) {
                            values.putNull("TYPE");
                        } else {
                            values.put("TYPE", module.getType().toString());
                        }
                        values.put("MODULEGROUPNAME", group.getName());
                        operations.add(ContentProviderOperation.newInsert(moduleContentUri).withValues(values).build());
                    }
                }
                // Group inserts and board inserts go together in a single applyBatch call under
                // the group adapter's authority.
                context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), operations);

            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

}
