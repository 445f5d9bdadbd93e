/*
 * Static helpers that read and write the board cache table through the content resolver, each
 * getting the table URI from a new ModuleContentAdapter. Rows are keyed by CATEGORYID. insert
 * works as an upsert on that key, getModuleInfo and searchModule map rows back to BBSModuleBo and
 * ForumModule, and updateForumModule bulk-loads a list only while the table is empty.
 * Subcategories are stored as one slash-joined string in SUBITEMS. Every method catches any
 * Throwable, prints it, and reports failure as false or null instead of throwing.
 */
package cn.ralvonex.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.ralvonex.bo.BBSModuleBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ModuleTypeEnum;
import cn.ralvonex.util.ContentProviderUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ModuleDBDataManager {

    private final static String TAG = "ModuleDBAccess";

    /**
     * 清除所有板块缓存
     */
    public static boolean clear(Context context) {
        // Deletes every row because no selection is given. It returns true whenever the resolver
        // call does not throw, however many rows were removed.
        try {
            ContentAdapter contentAdapter = new ModuleContentAdapter();
            Uri contentUri = contentAdapter.getContentUri(context);
            context.getContentResolver().delete(contentUri, null, null);
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除指定板块缓存
     */
    public static boolean delete(Context context, String boardId) {
        // Rows are matched on CATEGORYID, so every row with that id is deleted. It returns true
        // even when no row matched.
        try {
            ContentAdapter contentAdapter = new ModuleContentAdapter();
            Uri contentUri = contentAdapter.getContentUri(context);
            context.getContentResolver().delete(contentUri, "CATEGORYID=?", new String[]{boardId});
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取指定板块的缓存
     */
    public static BBSModuleBo getModuleInfo(Context context, String boardId) {
        // Only the first matching row is read. A board that is not found gives null, as do a null
        // cursor and any exception.
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new ModuleContentAdapter();
            Uri contentUri = contentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(contentUri, null, "CATEGORYID=?", new String[]{boardId}, null);
            if (cursor != null) {
                BBSModuleBo board = null;
                if (cursor.moveToFirst()) {
                    board = new BBSModuleBo();
                    board.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                    // The id is taken from the argument rather than the row, since the row was
                    // selected by that same value.
                    board.setId(boardId);
                    board.setContentLimitLength(cursor.getInt(cursor.getColumnIndex("CONTENTLIMITLEN")));
                    int columnIndex = cursor.getColumnIndex("TYPE");
                    // TYPE can be NULL, so the type is left unset instead of passing null to
                    // ModuleTypeEnum.from.
                    if (!cursor.isNull(columnIndex)) {
                        board.setType(ModuleTypeEnum.from(cursor.getString(columnIndex)));
                    }
                    columnIndex = cursor.getColumnIndex("SUBITEMS");
                    if (!cursor.isNull(columnIndex)) {
                        String items = cursor.getString(columnIndex);
                        // SUBITEMS holds the slash-joined list written by insert: "a/b/c" becomes
                        // [a, b, c]. split drops trailing empty pieces, and the list from
                        // Arrays.asList has a fixed size.
                        String[] subCategorys = items.split("/");
                        if (subCategorys != null) {
                            List<String> subCategoryItems = Arrays.asList(subCategorys);
                            board.setSubCategorys(subCategoryItems);
                        }
                    }
                }
                cursor.close();
                // Setting the cursor to null after closing it stops the finally block from closing
                // it a second time.
                cursor = null;
                return board;
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the cursor when an exception skipped the explicit close above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 是否存在缓存
     */
    public static boolean hasForumModuleData(Context context) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new ModuleContentAdapter();
            Uri contentUri = contentAdapter.getContentUri(context);
            // Queries all rows only to test whether a first row exists; any row at all counts as
            // cached data.
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                boolean has = cursor.moveToFirst();
                cursor.close();
                return has;
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 插入
     */
    public static boolean insert(Context context, BBSModuleBo info) {
        ContentAdapter contentAdapter = new ModuleContentAdapter();
        Uri contentUri = contentAdapter.getContentUri(context);
        String _id = null;
        Cursor cursor = null;
        try {
            // Looks up the _id of an existing row with this CATEGORYID so the write below can
            // update it instead of adding a duplicate. If the lookup fails, the method returns
            // false before anything is written.
            cursor = context.getContentResolver().query(contentUri, ContentProviderUtil.ID_PROJECTION,
                    "CATEGORYID=?", new String[]{info.getId()}, null);
            // 获取_id
            if (cursor.moveToFirst()) {
                _id = cursor.getString(0);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        StringBuilder subItems = null;
        // Joins subcategories with '/' so getModuleInfo can split them back: [a, b] becomes "a/b".
        // An empty list stores an empty string and a null list stores SQL NULL. An item that
        // contains '/' reads back as two items.
        if (info.getSubCategorys() != null) {
            subItems = new StringBuilder();
            for (String item : info.getSubCategorys()) {
                if (subItems.length() > 0) {
                    subItems.append("/");
                }
                subItems.append(item);
            }
        }

        try {
            ContentValues values = new ContentValues();
            values.put("NAME", info.getName());
            if (subItems == null) {
                values.putNull("SUBITEMS");
            } else {
                values.put("SUBITEMS", subItems.toString());
            }
            values.put("CONTENTLIMITLEN", info.getContentLimitLength());
            // When the type is null, TYPE is left out of the values, so an update keeps whatever
            // type the row already had.
            if (info.getType() != null) {
                values.put("TYPE", info.getType().toString());
            }

            if (_id != null) {
                // An update changes only NAME, SUBITEMS, CONTENTLIMITLEN and TYPE. CATEGORYID and
                // TIME_STAMP keep the values set by the first insert.
                context.getContentResolver().update(contentUri, values, BaseColumns._ID + "=?", new String[]{_id});
            } else {
                values.put("CATEGORYID", info.getId());
                // TIME_STAMP is set only when the row is first inserted, as milliseconds since the
                // epoch.
                values.put("TIME_STAMP", new Date().getTime());
                context.getContentResolver().insert(contentUri, values);
            }
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查找板块
     */
    public static List<Entity> searchModule(Context context, String keyword) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new ModuleContentAdapter();
            Uri forumContentUri = contentAdapter.getContentUri(context);
            // The keyword is wrapped in % so it matches anywhere in the name. A % or _ inside the
            // keyword also acts as a LIKE wildcard.
            cursor = context.getContentResolver().query(forumContentUri, null,
                    "NAME LIKE ?", new String[]{"%" + keyword + "%"}, null);
            if (cursor != null) {
                // An empty list, not null, is returned when nothing matches. Null means only that
                // the query gave no cursor or failed.
                List<Entity> result = null;
                result = new ArrayList<Entity>();
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up once before the loop, since every row has the
                    // same layout.
                    int nameIndex = cursor.getColumnIndex("NAME");
                    int moduleIdindex = cursor.getColumnIndex("CATEGORYID");
                    int moduleTypeindex = cursor.getColumnIndex("TYPE");
                    do {
                        ForumModule module = new ForumModule();
                        module.setName(cursor.getString(nameIndex));
                        module.setId(cursor.getString(moduleIdindex));
                        if (!cursor.isNull(moduleTypeindex)) {
                            module.setType(ModuleTypeEnum.from(cursor.getString(moduleTypeindex)));
                        }
                        result.add(module);

                    } while (cursor.moveToNext());
                }
                cursor.close();
                cursor = null;
                return result;
            } else {
                return null;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 更新板块缓存
     */
    public static boolean updateForumModule(Context context, List<Entity> modulegroups) {
        // An empty or null list is reported as failure, not as a successful no-op.
        if (modulegroups == null || modulegroups.size() == 0) {
            return false;
        }
        // 查询缓存是否存在
        ContentAdapter contentAdapter = new ModuleContentAdapter();
        Cursor cursor = null;
        Uri contentUri = contentAdapter.getContentUri(context);
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                // The bulk load runs only into an empty table. Any existing row makes the method
                // return false without writing, so a refresh needs clear first.
                if (cursor.moveToFirst() == true) {
                    cursor.close();
                    return false;
                }
                cursor.close();
            } else {
                return false;
            }

            // 插入模块数据
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(500);
            Uri moduleContentUri = new ModuleContentAdapter().getContentUri(context);
            {
                // type holds the channel name of the previous module and starts as null, so the
                // first module always starts a new channel run.
                String type = null;
                boolean flag;
                for (Entity entity : modulegroups) {
                    // Each entity must be a ForumModule; any other type throws ClassCastException,
                    // which is caught below and gives false.
                    ForumModule module = (ForumModule) entity;
                    ContentValues values = new ContentValues();
                    values.put("NAME", module.getName());
                    values.put("CATEGORYID", module.getId());
                    if (module.getType() == null) {
                        values.putNull("TYPE");
                    } else {
                        values.put("TYPE", module.getType().toString());
                    }
                    values.put("MODULEGROUPNAME", module.getChannelName());
                    // MODULEFLAG marks the first module of each run of equal channel names:
                    // channels A, A, B, A give flags 1, 0, 1, 1. A null channel name throws here,
                    // and the method returns false before any insert is applied.
                    if (module.getChannelName().equals(type)) {
                        flag = false;
                    } else {
                        flag = true;
                        type = module.getChannelName();
                    }
                    if (flag) {
                        values.put("MODULEFLAG", 1);
                    } else {
                        values.put("MODULEFLAG", 0);
                    }
                    operations.add(ContentProviderOperation.newInsert(moduleContentUri).withValues(values).build());
                }
            }
            // All inserts are sent in one applyBatch call to the adapter's authority.
            context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), operations);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
