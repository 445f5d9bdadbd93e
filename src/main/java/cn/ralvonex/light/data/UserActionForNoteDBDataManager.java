/*
 * Stores one read-mode setting per combination of user, category id and note id, through a content
 * provider whose URI comes from UserActionForNoteAdapter. insertOrUpdate first calls query with
 * the same three keys. It then passes update a flag saying whether a row came back, and update
 * either rewrites the matching row or inserts a new one. Both query and update catch their
 * exceptions: query then returns null and update returns false, so a failed lookup leads
 * insertOrUpdate to attempt an insert.
 */
package cn.ralvonex.light.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.bo.UserActionForNote;

/**
 * 讨论版用户偏好订阅数据
 */
public class UserActionForNoteDBDataManager {

    // 数据提供者的字段名
    private static String[] sProjection = new String[]{"_id",
            "userid", "categoryid", "noteid",
            "readmode"};

    /**
     * 插入或更新一个讨论版用户习惯设置
     *
     * @param context          Android app context
     * @param userActionDetail 要更新对象,包括讨论版习惯设置
     */
    public static void insertOrUpdate(Context context, UserActionForNote userActionDetail, User user) {
        // The bean's item id serves as the category id key, matching the categoryid column that
        // update writes.
        UserActionForNote temp = query(context, user, userActionDetail.getItemId(), userActionDetail.getNoteId());
        boolean existed = (temp != null);
        // The boolean from update is dropped, so the caller cannot tell whether the write went
        // through.
        update(context, userActionDetail, user, existed);
    }

    static void putBooleanValues(ContentValues cv, String item, boolean itemValue) {
        // Booleans are stored as integers, e.g. true becomes 1 and false becomes 0.
        cv.put(item, itemValue ? 1 : 0);
    }

    static void putValues(ContentValues cv, String item, Object itemValue) {
        // A null value leaves the key out of cv entirely instead of storing null; any other object
        // is stored as its toString text.
        if (null == itemValue) {
            return;
        }
        cv.put(item, itemValue.toString());
    }

    /**
     * 查询某个讨论版用户习惯订阅
     *
     * @param context    Android app context
     * @param user       登录用户
     * @param categoryId 讨论版id
     * @return 用户讨论版订阅对象
     */
    public static UserActionForNote query(Context context, User user, String categoryId, int noteId) {
        // The three placeholders are bound in order to the category id, the login id as text and
        // the note id as text, e.g. note 42 is bound as "42".
        String where = "categoryid=? AND userid=? AND noteid=?";
        Cursor cursor = null;
        try {
            UserActionForNoteAdapter adapter = new UserActionForNoteAdapter();
            Uri url = adapter.getContentUri(context);
            // A null projection returns every column, so the readmode index lookup below can
            // succeed.
            cursor = context.getContentResolver().query(url, null, where,
                    new String[]{categoryId, String.valueOf(user.getLoginId()), String.valueOf(noteId)}, null);
            if (null != cursor) {
                int columnReadModeIndex;
                UserActionForNote preference = null;
                // Only the first matching row is read and any further duplicates are ignored; an
                // empty result leaves preference null.
                if (cursor.moveToFirst()) { // 数据不为空,则读取第一条
                    columnReadModeIndex = cursor.getColumnIndex("readmode");
                    int mode = cursor.getInt(columnReadModeIndex);
                    preference = new UserActionForNote(categoryId, noteId, mode);
                }
                cursor.close();
                // Nulling the reference after closing keeps the finally block from closing the
                // cursor a second time.
                cursor = null;
                return preference;
            }
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            // 使用完数据库后要关闭
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Reached when the resolver returns a null cursor or when the query throws.
        return null;
    }


    /**
     * 更新访问讨论版对象
     *
     * @param context    Android app context
     * @param user       登录用户
     * @param item       用户讨论版订阅
     * @param updateItem 是否更新已有记录
     * @return 是否更新成功
     */
    public static boolean update(Context context, UserActionForNote item, User user, boolean updateItem) {
        try {
            UserActionForNoteAdapter adapter = new UserActionForNoteAdapter();
            Uri url = adapter.getContentUri(context);
            ContentValues cv = new ContentValues();
            // An empty category id or a zero note id is written as it is, so query matches the
            // inserted row on it.
            cv.put("categoryid", item.getItemId());
            cv.put("noteid", item.getNoteId());
            cv.put("readmode", item.getReadMode());
            // The login id is stored in its string form so it matches the text bound in the
            // selection arguments of query and of the update below.
            cv.put("userid", String.valueOf(user.getLoginId()));
            // With the flag set, every row matching all three keys is rewritten; otherwise a new
            // row is inserted. true is returned even if the update matched zero rows.
            if (updateItem) {
                context.getContentResolver().update(url, cv, "categoryid=? AND userid=? AND noteid=?",
                        new String[]{item.getItemId(), String.valueOf(user.getLoginId()),
                                String.valueOf(item.getNoteId())});
            } else {
                context.getContentResolver().insert(url, cv);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
