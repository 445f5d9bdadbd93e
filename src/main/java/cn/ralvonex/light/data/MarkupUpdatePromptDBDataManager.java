/*
 * Reads and writes bookmark update reminder rows through the ContentResolver at the URI from
 * MarkupUpdatePromptContentAdapter, always filtered by a login id. A row is identified by login id
 * plus bookmark id: addMarkupPrompt updates the matching row or inserts a new one,
 * getMarkupPromptList turns a login's rows into MarkBo objects with the newest first,
 * getMarkupUpdateSwitch reads one stored switch value, and the delete methods remove one, several
 * or all of a login's rows. Exceptions raised inside the try blocks are caught, printed and turned
 * into return values (null, false or a status code).
 */
package cn.ralvonex.light.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.MarkIdsList;
import cn.ralvonex.data.ContentAdapter;
import cn.ralvonex.log.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 书签更新提醒列表数据库交互接口
 */
public class MarkupUpdatePromptDBDataManager {
    /**
     * Status codes: getMarkupUpdateSwitch returns 2 when the table lacks the switch column and 3
     * when no row matches.
     */
    public static final int MARK_UPDATE_ALERT_DB_SQL_EX = 2;
    public static final int MARK_UPDATE_ALERT_DB_NO_VALUE = 3;
    public static final int MARK_UPDATE_ALERT_DB_OTHER_EX = 4;
    private static String TAG = "MarkupUpdatePromptDBDataManager";

    /**
     * 获取 数据库 中保存的书签列表
     *
     * @param context
     * @param loginId
     * @return
     */
    public static List<Entity> getMarkupPromptList(Context context, final int loginId) {
        // Declared outside the try so the finally block can close it on both the normal and the
        // exception path.
        Cursor cursor = null;
        try {
            Uri uri = (new MarkupUpdatePromptContentAdapter()).getContentUri(context);

            // Filters to one login and sorts by UPDATETIME descending; UPDATETIME holds epoch
            // milliseconds (see addMarkupPrompt), so the most recently updated bookmark comes
            // first. If the resolver returns null, the next line throws, the catch prints it and
            // the method returns null.
            cursor = context.getContentResolver().query(uri, null, MarkupUpdatePromptColumnItems.LOGINID + "=?",
                    new String[] {String.valueOf(loginId)}, MarkupUpdatePromptColumnItems.UPDATETIME + " DESC");
            // Column indices are resolved once, before the loop, and reused for every row.
            int markId = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.MARKUPID);
            int userId = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.USERID);
            int bookTitle = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.TITLE);
            int bookContent = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.LASTCONTENT);
            int noteId = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.NOTEID);
            int author = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.AUTHOR);
            int categoryId = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.CATEGORYID);
            int categoryName = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.CATEGORYNAME);
            int updateTime = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.UPDATETIME);
            int updateResCount = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.UPDATERESCOUNT);
            int updateCountSwitch = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.UPDATECOUNTSWITCH);
            int updateResId = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.UPDATERESID);
            int updateFloorId = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.UPDATERESFLOORID);
            int markResId = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.MARKRESID);
            int markFloorId = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.MARKFLOORID);
            List<Entity> markupPromptList = new ArrayList<Entity>();
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned; null is returned only after an exception.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                MarkBo markBo = new MarkBo();
                // The bookmark id is read as a string, matching how addMarkupPrompt writes getId()
                // and how the deletes bind it; LOGINID serves only as the filter and is not copied
                // into the MarkBo.
                markBo.setId(cursor.getString(markId));
                markBo.setUserId(cursor.getInt(userId));
                markBo.setNoteId(cursor.getInt(noteId));
                markBo.setTitle(cursor.getString(bookTitle));
                markBo.setContent(cursor.getString(bookContent));
                markBo.setAuthor(cursor.getString(author));
                markBo.setCategoryId(cursor.getString(categoryId));
                markBo.setCategoryName(cursor.getString(categoryName));
                // Turns the epoch milliseconds written by addMarkupPrompt back into a Date.
                markBo.setUpdateTime(new Date(cursor.getLong(updateTime)));
                markBo.setUpdateResCount(cursor.getInt(updateResCount));
                markBo.setUpdateCountSwitch(cursor.getInt(updateCountSwitch));
                markBo.setUpdateResId(cursor.getInt(updateResId));
                markBo.setUpdateFloorId(cursor.getInt(updateFloorId));
                markBo.setMarkResId(cursor.getInt(markResId));
                markBo.setMarkFloorId(cursor.getInt(markFloorId));
                markupPromptList.add(markBo);
                cursor.moveToNext();
            }
            return markupPromptList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    // 得到更新开关(-1说明读取失败; 2说明缺少该字段; 3说明没有记录; 否则为保存的开关值)
    public static int getMarkupUpdateSwitch(Context context, final int loginId, String categoryId, int noteId) {
        Cursor cursor = null;
        try {
            Uri uri = (new MarkupUpdatePromptContentAdapter()).getContentUri(context);
            // All three of login, category and note id must match; if several rows match, the
            // first row in UPDATETIME descending order, the newest, is the one read.
            cursor = context.getContentResolver().query(uri, null,
                    MarkupUpdatePromptColumnItems.LOGINID + "=? AND " + MarkupUpdatePromptColumnItems.CATEGORYID + "=?"
                            + " AND " + MarkupUpdatePromptColumnItems.NOTEID + "=?",
                    new String[] { String.valueOf(loginId), categoryId, String.valueOf(noteId) },
                    MarkupUpdatePromptColumnItems.UPDATETIME + " DESC");
            // Stays -1 when the resolver returns no cursor.
            int result = -1;
            int markupPromptCountSwitch = -1;
            if (cursor != null) {
                int updateCountSwitch = cursor.getColumnIndex(MarkupUpdatePromptColumnItems.UPDATECOUNTSWITCH);
                // No matching row gives 3 (MARK_UPDATE_ALERT_DB_NO_VALUE).
                if (cursor.getCount() == 0) {
                    result = MARK_UPDATE_ALERT_DB_NO_VALUE;
                } else if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Returns the stored switch from the first row directly; the finally block
                    // still closes the cursor after this return.
                    markupPromptCountSwitch = cursor.getInt(updateCountSwitch);
                    return markupPromptCountSwitch;
                }
            }
            return result;
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.d(TAG, " SQLiteException = " + e);
            // 判断是否是因为缺少UPDATECOUNTSWITCH字段
            if (e.getMessage() != null
                    && (e.getMessage()).contains("no such column: " + MarkupUpdatePromptColumnItems.UPDATECOUNTSWITCH)) {
                return MARK_UPDATE_ALERT_DB_SQL_EX;
            } else {
                return -1;
            }
        } catch (Exception e) {
            // Any other exception, for example from a null context, also gives -1.
            Log.d(TAG, "Exception = " + e);
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 将要监听的书签 加入 数据库
     *
     * @param context
     * @param loginId
     * @param markListItem 要要监听的列表 item
     * @return
     */
    public static boolean addMarkupPrompt(Context context, final int loginId, final MarkBo markListItem) {
        Uri uri = (new MarkupUpdatePromptContentAdapter()).getContentUri(context);
        try {
            // Every column except _ID is written, so an update overwrites all stored fields of the
            // existing row with the values from markListItem.
            ContentValues values = new ContentValues();
            values.put(MarkupUpdatePromptColumnItems.MARKUPID, markListItem.getId());
            values.put(MarkupUpdatePromptColumnItems.USERID, markListItem.getUserId());
            values.put(MarkupUpdatePromptColumnItems.LOGINID, loginId);
            values.put(MarkupUpdatePromptColumnItems.NOTEID, markListItem.getNoteId());
            values.put(MarkupUpdatePromptColumnItems.TITLE, markListItem.getTitle());
            values.put(MarkupUpdatePromptColumnItems.LASTCONTENT, markListItem.getContent());
            values.put(MarkupUpdatePromptColumnItems.AUTHOR, markListItem.getAuthor());
            values.put(MarkupUpdatePromptColumnItems.CATEGORYID, markListItem.getCategoryId());
            values.put(MarkupUpdatePromptColumnItems.CATEGORYNAME, markListItem.getCategoryName());
            // A null update time throws here; the catch turns it into false and nothing is
            // written.
            values.put(MarkupUpdatePromptColumnItems.UPDATETIME, markListItem.getUpdateTime().getTime());
            values.put(MarkupUpdatePromptColumnItems.UPDATERESCOUNT, markListItem.getUpdateResCount());
            values.put(MarkupUpdatePromptColumnItems.UPDATECOUNTSWITCH, markListItem.getUpdateCountSwitch());
            values.put(MarkupUpdatePromptColumnItems.UPDATERESID, markListItem.getUpdateResId());
            values.put(MarkupUpdatePromptColumnItems.UPDATERESFLOORID, markListItem.getUpdateFloorId());
            values.put(MarkupUpdatePromptColumnItems.MARKRESID, markListItem.getMarkResId());
            values.put(MarkupUpdatePromptColumnItems.MARKFLOORID, markListItem.getMarkFloorId());
            // The same selection drives the existence check and the update, so only the row of
            // this login and bookmark id changes: with login 7 and id "abc", the row (7, "abc") is
            // updated if present, otherwise a new row is inserted.
            String selections = MarkupUpdatePromptColumnItems.LOGINID + "=?" + " AND " + MarkupUpdatePromptColumnItems.MARKUPID + "=?";
            String[] selectionArgs = new String[] { String.valueOf(loginId), markListItem.getId() };
            // Check-then-write: a found row means update, none means insert. If the resolver
            // returns null, neither write runs and the method still returns true.
            Cursor cursor = context.getContentResolver().query(uri, null, selections, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    context.getContentResolver().update(uri, values, selections, selectionArgs);
                } else {
                    context.getContentResolver().insert(uri, values);
                }
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 删除 数据库 中的单个的 书签
     *
     * @param context
     * @param loginId
     * @param markListItem 要要监听的列表 item
     * @return
     */
    public static boolean delete(Context context, final int loginId, final MarkBo markListItem) {
        Uri uri = (new MarkupUpdatePromptContentAdapter()).getContentUri(context);
        try {
            // Succeeds whether or not a row matched; false comes only from an exception.
            context.getContentResolver().delete(uri, MarkupUpdatePromptColumnItems.LOGINID + "=?" + " AND " + MarkupUpdatePromptColumnItems.MARKUPID + "=?",
                    new String[] { String.valueOf(loginId), markListItem.getId() });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 将要删除的书签们从数据库中 逐个 删除
     *
     * @param context
     * @param selectedMarkList 要从数据库中删除的 书签列表
     * @param loginId
     * @return
     */
    public static boolean deleteMarks(final Context context, final MarkIdsList selectedMarkList, int loginId) {
        // A null or empty id list returns false without touching the database, the same value a
        // failed batch gives.
        List<String> list = selectedMarkList.getList();
        if (list != null && list.size() >= 1) {
            try {
                ContentAdapter adapter = new MarkupUpdatePromptContentAdapter();
                Uri uri = adapter.getContentUri(context);
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                for (String markListItem : list) {
                    // One delete operation per id, each limited to this login, so rows of other
                    // logins with the same bookmark id stay.
                    operations.add(ContentProviderOperation.newDelete(uri)
                            .withSelection(MarkupUpdatePromptColumnItems.LOGINID + "=?" + " AND " + MarkupUpdatePromptColumnItems.MARKUPID + "=?",
                                    new String[] { String.valueOf(loginId), markListItem }).build());
                }
                // All deletes reach the provider in a single applyBatch call under the adapter's
                // authority instead of one resolver call per id.
                context.getContentResolver().applyBatch(adapter.getAuthority(context), operations);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 清空 数据库 中的所有书签
     *
     * @param context
     * @param loginId
     * @return
     */
    public static boolean clearMarkupPrompt(Context context, final int loginId) {
        try {
            Uri uri = (new MarkupUpdatePromptContentAdapter()).getContentUri(context);
            // Removes every row of this login; rows of other logins are kept.
            context.getContentResolver().delete(uri, MarkupUpdatePromptColumnItems.LOGINID + "=?", new String[] { String.valueOf(loginId) });
            return true;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }
}
