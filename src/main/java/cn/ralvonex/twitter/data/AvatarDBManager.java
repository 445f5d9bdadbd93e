/*
 * Keeps a local record of users known to have no avatar, read and written through the content URI
 * of AvatarNullContentAdapter via the ContentResolver. checkAvatarExists filters a list of user
 * ids against that record. insertAvatar and insertNoExistsAvatar add or refresh rows stamped with
 * the current time, and isAvatarNoExists checks a single user. clear, clearAll and delete remove
 * rows by age, all at once, or by user. Most failures are caught inside the methods, printed, and
 * reported as false or null instead of being thrown.
 */
package cn.ralvonex.twitter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.util.ContentProviderUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 头像数据管理类
 * 
 */
public class AvatarDBManager {

    private static final String TAG = "AvatarDBManager";
    /**
     * Projection used by checkAvatarExists, so the cursor carries only USERID, which is read back
     * as column index 0.
     */
    private static final String[] USERID_PROJECTION = { AvatarColumnItems.USERID };
    // 无头像
    public static final String AVATAR_NO_EXISTS = "AVATARNOEXISTS";
    /**
     * An MD5 value that insertAvatar treats the same as an empty md5Value.
     */
    public static final String AVATAR_NO_EXISTS_MD5STRING = "0e7b263dc0ace56dbc307fd4e69eb370";

    /**
     * 从userid列表中去掉已记录为无头像的userid，返回剩余列表
     * 
     * @param context
     * @param userIdList
     * @return
     */
    public static List<String> checkAvatarExists(Context context, List<String> userIdList) {
        // The caller's list is changed in place and returned; null comes back if the query throws
        // or yields no cursor. Example: ids [a, b, c] with only b recorded returns [a, c].
        Cursor cursor = null;
        try {
            Uri uri = new AvatarNullContentAdapter().getContentUri(context);
            StringBuilder sb = new StringBuilder();
            sb.append(AvatarColumnItems.USERID);
            sb.append(" IN (");

            // Builds USERID IN (...) with one ? per non-null id, so ids are passed as arguments
            // rather than pasted in; a null id becomes the literal NULL, which matches no row in
            // SQL. Example: [a, null, c] gives "USERID IN (?,NULL,?)" with args [a, c].
            List<String> selectionArgs = new ArrayList<String>();
            for (int i = 0; i < userIdList.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                String userId = userIdList.get(i);
                if (userId == null) {
                    sb.append("NULL");
                } else {
                    sb.append("?");
                    selectionArgs.add(userId);
                }
            }
            sb.append(")");
            cursor = context.getContentResolver().query(uri, USERID_PROJECTION, sb.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]), null);
            if (cursor != null) {
                // remove(Object) drops only the first equal entry, so an id listed twice in the
                // input loses one copy per returned row.
                if (cursor.moveToFirst()) {
                    do {
                        // 有则删除
                        userIdList.remove(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                // Closing here, and checking isClosed in finally, keeps the cursor from being
                // closed twice.
                cursor.close();
                return userIdList;
            }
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
     * Deletes rows whose TIME_STAMP is older than now minus three calendar days, in milliseconds.
     * Without a daylight-saving shift that is now minus 259,200,000 ms, so a user recorded as
     * lacking an avatar drops out of the record after three days.
     */
    public static boolean clear(Context context) {
        // 删除3天前的数据
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        long time = calendar.getTime().getTime();
        try {
            Uri uri = new AvatarNullContentAdapter().getContentUri(context);
            context.getContentResolver().delete(uri, AvatarColumnItems.TIME_STAMP + "<?", new String[] { String.valueOf(time) });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A null selection deletes every row behind the content URI; false is returned only if the
     * resolver throws.
     */
    public static boolean clearAll(Context context) {
        try {
            Uri uri = new AvatarNullContentAdapter().getContentUri(context);
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes the rows for one user, matched against the decimal string form of the int id.
     */
    public static boolean delete(Context context, int userId) {
        try {
            Uri uri = new AvatarNullContentAdapter().getContentUri(context);
            context.getContentResolver().delete(uri, AvatarColumnItems.USERID + "=?", new String[] { String.valueOf(userId) });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 写入头像信息到本地数据库中
     * 
     * @param context
     * @param userId
     * @param imageName
     * @param md5Value
     * @return
     */
    public synchronized static boolean insertAvatar(Context context, int userId, final String imageName, String md5Value) {
        // Only an empty md5Value or the no-avatar MD5, compared ignoring case, continues; any
        // other value returns false without touching the table.
        if (!TextUtils.isEmpty(md5Value) && !md5Value.equalsIgnoreCase(AVATAR_NO_EXISTS_MD5STRING)) {
            return false;
        }

        // count holds the _ID of the first row for this user, not a row count; a positive value
        // means a row exists and chooses update over insert.
        int count = 0;
        Cursor cursor = null;

        // This call sits outside both try blocks, so an exception here reaches the caller instead
        // of becoming false.
        Uri uri = new AvatarNullContentAdapter().getContentUri(context);
       
        try {
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION, "USERID=?", new String[] { String.valueOf(userId) }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndex(AvatarColumnItems._ID));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        try {
            // Updating an existing row rewrites its TIME_STAMP, which restarts the three-day age
            // that clear uses.
            ContentValues values = new ContentValues();
            values.put(AvatarColumnItems.TIME_STAMP, new Date().getTime());
            values.put(AvatarColumnItems.USERID, userId);
            if (count > 0) {
                context.getContentResolver().update(uri, values, AvatarColumnItems._ID + "=?", new String[] { String.valueOf(count) });
            } else {
                context.getContentResolver().insert(uri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Both insert methods synchronize on the class, so they never run at the same time. One
     * ContentValues is reused: TIME_STAMP is set once, so all rows share it, and USERID is
     * overwritten on each pass. No existing-row check is made here, and an exception part way
     * through keeps the earlier inserts and returns false.
     */
    public synchronized static boolean insertNoExistsAvatar(Context context, List<String> userIdList) {
        try {
            Uri uri = new AvatarNullContentAdapter().getContentUri(context);
            ContentValues values = new ContentValues();
            values.put(AvatarColumnItems.TIME_STAMP, new Date().getTime());
           
            for (String userId : userIdList) {
                values.put(AvatarColumnItems.USERID, userId);
                context.getContentResolver().insert(uri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true when the first row for the user has a positive _ID; any exception during the
     * query returns false.
     */
    public static boolean isAvatarNoExists(Context context, int userId) {
        int count = 0;
        try {
            Uri uri = new AvatarNullContentAdapter().getContentUri(context);
            Cursor cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION, "USERID=?",
                    new String[] { String.valueOf(userId) }, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex(AvatarColumnItems._ID));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return count > 0;
    }

}
