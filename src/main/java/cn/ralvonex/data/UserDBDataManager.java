/*
 * Stores users through two content-provider tables, both reached through the Context's
 * ContentResolver. The table behind UserContentAdapter keeps one encrypted User blob per USERNAME,
 * written by UserEncryptUtil.encryptUser and read back by getUserFromEncryptedData. The table
 * behind UserAccountContentAdapter keeps plain account rows with mobile number, user id, password
 * and a DELETEFLAG soft-delete marker. Each method builds a fresh adapter, resolves its Uri, and
 * matches rows by USERNAME or by the _id found in an earlier lookup. Multi-row changes in
 * changeMainAccount and updateUserAccountList are collected into one applyBatch call. Most
 * failures are printed and reported as false or null.
 */
package cn.ralvonex.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.user.UserEncryptUtil;
import cn.ralvonex.util.ContentProviderUtil;
import cn.ralvonex.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 数据库管理器
 */
public class UserDBDataManager {

    public final static int MAX_ACCOUNT_SIZE = 10;

    private static final String TAG = "UserDBAccess";

    /**
     * 保存用户，按用户自身的用户名查询是否已存在
     * 
     * @see #addUser(Context, UserStoreBo, String, boolean)
     * @param context
     * @param userStoreBo
     * @param addOrUpdateLoginTime
     * @return
     */
    public static boolean addUser(final Context context, final UserStoreBo userStoreBo,
            final boolean addOrUpdateLoginTime) {
        // The user's own current name is the lookup key, so an existing row is found only when the
        // stored name has not changed. To rename a user, call the four-argument overload with the
        // old name.
        return addUser(context, userStoreBo, userStoreBo.getUserName(), addOrUpdateLoginTime);
    }

    /**
     * @see #updateUserAccount(Context, User, String)
     * @param context
     * @param user
     * @return
     */
    public static boolean addUserAccount(final Context context, final User user) {

        // Upserts the account-table row keyed by the user's current name and passes on
        // updateUserAccount's result unchanged.
        return updateUserAccount(context, user, user.getUserName());
    }

    /**
     * 切换主账号，并清空其他账号上相同的手机号
     * 
     * @param context
     * @param mainAccount
     * @return
     */
    public static boolean changeMainAccount(final Context context, final UserStoreBo mainAccount) {
        // The name is the selection key for the final update, so an empty name is rejected before
        // any query runs.
        if (TextUtils.isEmpty(mainAccount.getUserName())) {
            return false;
        }
        final ContentAdapter contentAdapter = new UserContentAdapter();
        final Uri currentUri = contentAdapter.getContentUri(context);
        boolean ret = false;
        Cursor cursor = null;
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // A null projection and selection load every user row, and each row's blob is
            // decrypted in the loop below.
            cursor = context.getContentResolver().query(currentUri, null, null, null, null);

            // 如果其他账号的手机号和当前账号相同，则清空其手机号
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Rows with no blob, or whose blob fails to decrypt, come back as null and are
                    // skipped.
                    UserStoreBo userStoreBo = getUserStoreBoFromCursor(context, cursor);
                    if (userStoreBo != null) {
                        // When the main account has no mobile number, nothing is cleared, and only
                        // the main account's own update is queued.
                        if (userStoreBo.getUser() != null && mainAccount.getUser().getMobileNumber() != null) {
                            // Example: main account "alice" with mobile M and a row "bob" with the
                            // same M. Bob's mobile becomes "", his row is re-encoded and an update
                            // is queued. Alice's own row is excluded by the name check.
                            if (mainAccount.getUser().getMobileNumber().equals(userStoreBo.getUser().getMobileNumber())
                                    && !mainAccount.getUserName().equals(userStoreBo.getUser().getUserName())) {
                                userStoreBo.getUser().setMobileNumber("");
                                // The whole row is rewritten from the decoded object, so
                                // LASTLOGINTIME and TIME_STAMP are written back with the values
                                // just loaded.
                                ContentValues values = userStoreBo2ContentValues(context, userStoreBo);
                                // For these rows the USERNAME value comes from the decrypted User
                                // (see getUserStoreBoFromCursor), not from the stored column.
                                ContentProviderOperation op = ContentProviderOperation.newUpdate(currentUri)
                                        .withSelection("USERNAME=?", new String[] { userStoreBo.getUserName() })
                                        .withValues(values).build();

                                ops.add(op);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            // The cursor is closed before the batch so the query is released before the provider
            // applies writes. The finally block repeats the check in case an exception skips this.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // 保存新的账户
            ContentValues values = userStoreBo2ContentValues(context, mainAccount);
            // The main account's update is appended unconditionally, so ops holds at least one
            // operation when it reaches the size check.
            ContentProviderOperation op = ContentProviderOperation.newUpdate(currentUri)
                    .withSelection("USERNAME=?", new String[] { mainAccount.getUserName() }).withValues(values).build();

            ops.add(op);
            if (ops.size() > 0) {
                // All queued updates go to the provider authority in one applyBatch call. An
                // update whose name matches no row changes nothing, and ret is still set to true.
                context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), ops);
                ret = true;
            }

        } catch (Exception e) {
            // Any failure, including one from applyBatch, leaves ret false.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return ret;
    }

    /**
     * 清除用户
     * 
     * @param context
     * @return
     */
    public static boolean clearUser(final Context context) {
        try {
            final ContentAdapter contentAdapter = new UserContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            // With a null selection, every row of the user table is deleted. Account rows are not
            // touched.
            context.getContentResolver().delete(currentUri, null, null);
            return true;
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除用户账号
     * 
     * @param context
     * @param userAccount
     * @return
     */
    public static boolean deleteUserAccount(final Context context, final UserAccount userAccount) {

        try {
            final ContentAdapter contentAdapter = new UserAccountContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            ContentValues values = new ContentValues();
            // This is a soft delete. The row and its stored fields stay, and queries that filter
            // on DELETEFLAG=0 stop returning it. removeUserAccount removes the row itself, and
            // updateUserAccount sets the flag back to 0.
            values.put("DELETEFLAG", 1);
            // Zero matching rows is not an error, and the method still returns true.
            context.getContentResolver().update(currentUri, values, "USERNAME=?", new String[] { userAccount.getUserName() });
        } catch (final Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 按用户名查询用户，查不到则返回所有用户中最后登录的用户
     * 
     * @param context
     * @return
     */
    public static UserStoreBo getLastLoginUser(final Context context, String username) {

        Cursor cursor = null;
        UserStoreBo userStoreBo = null;

        try {
            final ContentAdapter contentAdapter = new UserContentAdapter();
            Uri currentUri = contentAdapter.getContentUri(context);
            // A null username skips the exact lookup and goes straight to the last-login fallback.
            if (username != null) {
                cursor = context.getContentResolver().query(currentUri, null, "USERNAME=?", new String[] { username }, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // A row whose blob is missing or fails to decrypt gives null here, which
                        // also triggers the fallback.
                        userStoreBo = getUserStoreBoFromCursor(context, cursor);
                    }
                    cursor.close();
                    cursor = null;
                }
            }

            if (userStoreBo == null) {
                // 按照最后登录时间排序
                cursor = context.getContentResolver().query(currentUri, null, "LASTLOGINTIME IS NOT NULL", null,
                        "LASTLOGINTIME DESC,TIME_STAMP DESC");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        userStoreBo = getUserStoreBoFromCursor(context, cursor);
                    }
                    cursor.close();
                }
            }
            // Null when neither query yields a decodable row.
            return userStoreBo;
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 查询用户关联的手机号
     * 
     * @param ctx
     * @param user
     * @return
     */
    public static String getRelatedMobile(Context ctx, User user) {
        String relatedMobile = null;
        if (user != null && !TextUtils.isEmpty(user.getUserName())) {
            // This lookup also writes: the account row for the user's name is inserted or updated
            // first. The returned number is the one on the passed-in User, not one read back from
            // the table.
            if (updateUserAccount(ctx, user, user.getUserName())) {
                relatedMobile = user.getMobileNumber();
            }
        }
        return relatedMobile;
    }

    /**
     * 根据手机号列表来查询
     * 
     * @param context
     * @param phoneList
     * @return
     */
    public static List<UserAccount> getUserAccountList(final Context context, List<String> phoneList) {
        Cursor cursor = null;
        List<UserAccount> userList = null;
        try {
            final ContentAdapter contentAdapter = new UserAccountContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgs = new ArrayList<String>();
            // Soft-deleted accounts are excluded in this variant whether or not a phone list is
            // given.
            selection.append("DELETEFLAG=0");

            // A null or empty list adds no mobile filter, so every undeleted account is returned.
            if (phoneList != null && phoneList.size() > 0) {
                selection.append(" AND (");
                int index = 0;
                // Example: ["a","b"] builds "DELETEFLAG=0 AND (MOBILENUMBER=? OR MOBILENUMBER=?)"
                // with arguments ["a","b"]. Bound arguments keep the numbers out of the SQL text.
                for (String phone : phoneList) {
                    if (index > 0) {
                        selection.append(" OR ");
                    }
                    selection.append("MOBILENUMBER=?");
                    // String.valueOf turns a null element into the text "null", which is then
                    // matched literally.
                    selectionArgs.add(String.valueOf(phone));
                    index++;
                }
                selection.append(")");
            }

            // 按照手机号和名称排序
            cursor = context.getContentResolver().query(currentUri, null, selection.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]), "MOBILENUMBER,USERNAME");

            if (cursor != null) {
                // An empty list means no matching rows. Null is returned only when the provider
                // gives no cursor or the query throws.
                userList = new ArrayList<UserAccount>();
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int userNameIndex = cursor.getColumnIndex("USERNAME");
                    int userIdIndex = cursor.getColumnIndex("USERID");

                    while (!cursor.isAfterLast()) {
                        cursor.getInt(idIndex);
                        String userName = cursor.getString(userNameIndex);

                        UserAccount userAccount = new UserAccount();
                        userAccount.setUserName(userName);
                        // Only the name and user id are filled in. Mobile number and password stay
                        // unset in this variant.
                        userAccount.setUserId(cursor.getInt(userIdIndex));
                        userList.add(userAccount);

                        cursor.moveToNext();
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * 根据手机号查询账号列表
     * 
     * @param context
     * @param mobileNumber
     * @return
     */
    public static List<UserAccount> getUserAccountList(final Context context, final String mobileNumber) {
        Cursor cursor = null;
        List<UserAccount> userList = null;
        try {
            final ContentAdapter contentAdapter = new UserAccountContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            // Unlike the list-based variant, this query has no DELETEFLAG filter, so soft-deleted
            // accounts are included.
            cursor = context.getContentResolver().query(currentUri, null, "MOBILENUMBER=?",
                    new String[] { mobileNumber }, "USERNAME");

            if (cursor != null) {
                userList = new ArrayList<UserAccount>();
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int userNameIndex = cursor.getColumnIndex("USERNAME");
                    int userIdIndex = cursor.getColumnIndex("USERID");

                    while (!cursor.isAfterLast()) {
                        cursor.getInt(idIndex);
                        String userName = cursor.getString(userNameIndex);

                        UserAccount userAccount = new UserAccount();
                        userAccount.setUserName(userName);
                        // As in the list-based variant, only the name and user id are copied.
                        userAccount.setUserId(cursor.getInt(userIdIndex));
                        userList.add(userAccount);

                        cursor.moveToNext();
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * 查询账号列表
     * 
     * @param context
     * @param includeDeleted 是否包含已删除的账号
     * @param mobileNumber 为空时不按手机号过滤
     * @return
     */
    public static List<UserAccount> getUserAccountList(final Context context, final boolean includeDeleted,
            final String mobileNumber) {
        // The "1=1" seed lets each optional filter be appended with a plain " AND ...".
        StringBuilder selectionBuilder = new StringBuilder("1=1");
        List<UserAccount> userList = null;
        List<String> argList = null;
        if (!includeDeleted) {
            selectionBuilder.append(" AND DELETEFLAG=?");
            argList = new ArrayList<String>();
            // The flag value is bound as the string "0" and compared against DELETEFLAG.
            argList.add(String.valueOf(0));
        }
        if (StringUtils.isNotEmpty(mobileNumber)) {
            selectionBuilder.append(" AND MOBILENUMBER=?");
            if (argList == null) {
                argList = new ArrayList<String>();
            }
            argList.add(mobileNumber);
        }
        String selection = null;
        String[] selectionArgs = null;
        // Example: includeDeleted=false and mobile "x" give "1=1 AND DELETEFLAG=? AND
        // MOBILENUMBER=?" with ["0","x"]. With no filters at all, selection stays null and every
        // row is returned.
        if (argList != null) {
            selection = selectionBuilder.toString();
            selectionArgs = argList.toArray(new String[argList.size()]);
        }
        Cursor cursor = null;
        try {
            final ContentAdapter contentAdapter = new UserAccountContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(currentUri, null, selection, selectionArgs, "USERNAME");

            if (cursor != null) {
                userList = new ArrayList<UserAccount>();
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int userNameIndex = cursor.getColumnIndex("USERNAME");
                    int userIdIndex = cursor.getColumnIndex("USERID");
                    int timeStampIndex = cursor.getColumnIndex("TIME_STAMP");
                    int mobileNumberIndex = cursor.getColumnIndex("MOBILENUMBER");
                    int dPasswordIndex = cursor.getColumnIndex("DPASSWORD");

                    while (!cursor.isAfterLast()) {
                        cursor.getInt(idIndex);
                        String userName = cursor.getString(userNameIndex);

                        UserAccount userAccount = new UserAccount();
                        userAccount.setUserName(userName);
                        userAccount.setUserId(cursor.getInt(userIdIndex));
                        userAccount.setMobileNumber(cursor.getString(mobileNumberIndex));
                        // The password column is copied exactly as stored in the account table.
                        userAccount.setdPassword(cursor.getString(dPasswordIndex));
                        // The last-login value comes from TIME_STAMP, which updateUserAccount sets
                        // to the time of each save.
                        userAccount.setLastLoginTime(new Date(cursor.getLong(timeStampIndex)));
                        userList.add(userAccount);

                        cursor.moveToNext();
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * 获取所有用户信息
     * 
     * @param context
     * @return
     */
    public static List<UserStoreBo> getUserList(final Context context) {
        Cursor cursor = null;
        List<UserStoreBo> userList = null;
        try {
            final ContentAdapter contentAdapter = new UserContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            // Every user row is read, ordered by the stored USERNAME column.
            cursor = context.getContentResolver().query(currentUri, null, null, null, "USERNAME");

            if (cursor != null) {
                userList = new ArrayList<UserStoreBo>();
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int userNameIndex = cursor.getColumnIndex("USERNAME");
                    int userDataIndex = cursor.getColumnIndex("USERDATA");
                    int lastLoginTimeIndex = cursor.getColumnIndex("LASTLOGINTIME");
                    int timeStampIndex = cursor.getColumnIndex("TIME_STAMP");

                    while (!cursor.isAfterLast()) {
                        UserStoreBo userStoreBo = null;
                        int id = cursor.getInt(idIndex);
                        User user = null;
                        byte[] data = null;
                        data = cursor.getBlob(userDataIndex);
                        // A row with a null blob is still listed, with a null User.
                        if (data != null) {
                            try {
                                user = UserEncryptUtil.getUserFromEncryptedData(context, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The cursor must be advanced before continue. Otherwise the loop
                                // would re-read the same failing row forever.
                                cursor.moveToNext();
                                continue;
                            }
                        }
                        String userName = cursor.getString(userNameIndex);
                        // When the stored name is all digits and the blob decoded, the name inside
                        // the blob replaces it.
                        if (TextUtils.isDigitsOnly(userName) && user != null) {
                            userName = user.getUserName();
                        }
                        userStoreBo = new UserStoreBo();
                        userStoreBo.setUserName(userName);
                        userStoreBo.setUser(user);
                        userStoreBo.setId(id);
                        // LASTLOGINTIME is nullable, and the field is left unset when the column
                        // is null.
                        if (!cursor.isNull(lastLoginTimeIndex)) {
                            userStoreBo.setLastLoginTime(new Date(cursor.getLong(lastLoginTimeIndex)));
                        }
                        userStoreBo.setCreateTime(new Date(cursor.getLong(timeStampIndex)));
                        userList.add(userStoreBo);

                        cursor.moveToNext();
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * 从游标中读取UserStoreBo
     * 
     * @param cursor
     * @return
     */
    private static UserStoreBo getUserStoreBoFromCursor(Context context, Cursor cursor) {
        // Reads only the cursor's current row and never moves or closes the cursor. Positioning
        // and closing belong to the caller.
        UserStoreBo userStoreBo = null;
        int idIndex = cursor.getColumnIndex("_id");
        int userDataIndex = cursor.getColumnIndex("USERDATA");

        int id = cursor.getInt(idIndex);
        User user = null;
        byte[] data = null;
        data = cursor.getBlob(userDataIndex);
        // A null blob skips the block and returns null, so rows without data are dropped by
        // callers.
        if (data != null) {
            try {
                user = UserEncryptUtil.getUserFromEncryptedData(context, data);
                if (user == null) {
                    return null;
                }

                userStoreBo = new UserStoreBo();
                // The name comes from the decrypted User rather than the USERNAME column, unlike
                // loadUserByName.
                userStoreBo.setUserName(user.getUserName());
                userStoreBo.setId(id);
                userStoreBo.setUser(user);

                int lastLoginTimeIndex = cursor.getColumnIndex("LASTLOGINTIME");
                if (!cursor.isNull(lastLoginTimeIndex)) {
                    userStoreBo.setLastLoginTime(new Date(cursor.getLong(lastLoginTimeIndex)));
                }

                int timeStampIndex = cursor.getColumnIndex("TIME_STAMP");

                userStoreBo.setCreateTime(new Date(cursor.getLong(timeStampIndex)));

            } catch (Throwable e) {
                // Any failure during decoding or column reads becomes null, which callers treat as
                // a row to skip.
                e.printStackTrace();
                return null;
            }
        }
        return userStoreBo;
    }

    /**
     * Inserts one row per element with no lookup of existing names, unlike addUser. Elements whose
     * encoding fails or returns null are skipped, and the method still returns true.
     */
    public static boolean insert(final Context context, final List<UserStoreBo> userList) {
        try {
            final ContentAdapter contentAdapter = new UserContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            ContentValues values = null;
            values = new ContentValues();
            for (UserStoreBo userStoreBo : userList) {
                // One ContentValues object is reused. Clearing it stops an earlier user's
                // LASTLOGINTIME from leaking into a row whose own login time is null.
                values.clear();
                byte[] userData = null;
                try {
                    userData = UserEncryptUtil.encryptUser(context, userStoreBo.getUser());
                    if (userData == null) {
                        continue;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    continue;
                }

                if (userStoreBo.getLastLoginTime() != null) {
                    values.put("LASTLOGINTIME", userStoreBo.getLastLoginTime().getTime());
                }
                values.put("USERNAME", userStoreBo.getUserName());
                values.put("USERDATA", userData);

                values.put("ORDERNO", 1);

                // A null create time throws here. The outer catch then returns false, and rows
                // inserted earlier in the loop stay in place.
                values.put("TIME_STAMP", userStoreBo.getCreateTime().getTime());
                context.getContentResolver().insert(currentUri, values);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 根据用户名获取用户
     * 
     * @param context
     * @param userName
     * @return
     */
    public static UserStoreBo loadUserByName(final Context context, final String userName) {
        Cursor cursor = null;
        UserStoreBo userStoreBo = null;
        try {
            final ContentAdapter contentAdapter = new UserContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            // Exact name match, and only the first matching row is read.
            cursor = context.getContentResolver().query(currentUri, null, "USERNAME=?", new String[] { userName }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int userDataIndex = cursor.getColumnIndex("USERDATA");

                    int id = cursor.getInt(idIndex);
                    User user = null;
                    byte[] data = null;
                    data = cursor.getBlob(userDataIndex);
                    if (data != null) {
                        try {
                            // Unlike getUserStoreBoFromCursor, a null result from decryption still
                            // yields a UserStoreBo whose User is null.
                            user = UserEncryptUtil.getUserFromEncryptedData(context, data);

                            userStoreBo = new UserStoreBo();
                            // Keeps the requested name rather than the name stored inside the
                            // blob.
                            userStoreBo.setUserName(userName);
                            userStoreBo.setId(id);
                            userStoreBo.setUser(user);

                            int lastLoginTimeIndex = cursor.getColumnIndex("LASTLOGINTIME");
                            if (!cursor.isNull(lastLoginTimeIndex)) {
                                userStoreBo.setLastLoginTime(new Date(cursor.getLong(lastLoginTimeIndex)));
                            }

                            int timeStampIndex = cursor.getColumnIndex("TIME_STAMP");

                            userStoreBo.setCreateTime(new Date(cursor.getLong(timeStampIndex)));
                        } catch (Exception e) {
                            // A decoding failure turns the whole result into null without logging.
                            // A null blob also gives null.
                            userStoreBo = null;
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userStoreBo;
    }

    /**
     * 移除用户
     * 
     * @param context
     * @param userName
     * @return
     */
    public static boolean removeUser(final Context context, final String userName) {
        try {
            final ContentAdapter contentAdapter = new UserContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            // Hard delete from the user table only. Account rows for the same name remain.
            context.getContentResolver().delete(currentUri, "USERNAME=?", new String[] { userName });
            return true;
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 移除用户账号
     * 
     * @param context
     * @param userName
     * @return
     */
    public static boolean removeUserAccount(final Context context, final String userName) {
        try {
            final ContentAdapter contentAdapter = new UserAccountContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            // Removes the account row outright, unlike the soft delete in deleteUserAccount.
            context.getContentResolver().delete(currentUri, "USERNAME=?", new String[] { userName });
            return true;
        } catch (final Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存用户名密码，已存在则更新
     * 
     * @param context
     * @param user
     * @param userNameUp 用于查询已有账号的用户名
     * 
     * @return
     */
    public static boolean updateUserAccount(final Context context, final User user, final String userNameUp) {
        final ContentAdapter contentAdapter = new UserAccountContentAdapter();
        final Uri currentUri = contentAdapter.getContentUri(context);
        Cursor cursor = null;
        String userId = null;
        try {
            // ID_PROJECTION's first column is read as the row id. Only the first match is used.
            cursor = context.getContentResolver().query(currentUri, ContentProviderUtil.ID_PROJECTION, "USERNAME=?",
                    new String[] { userNameUp }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    userId = cursor.getString(0);
                }
                cursor.close();

            }

            ContentValues values = new ContentValues();
            // Every save resets the flag to 0, so saving a soft-deleted account brings it back.
            values.put("DELETEFLAG", 0);
            values.put("MOBILENUMBER", user.getMobileNumber());
            values.put("USERID", user.getLoginId());
            values.put("ORDERNO", 1);
            // The lookup used userNameUp but the row is written with the user's current name.
            // Example: userNameUp "old" and user name "new" rename the "old" row to "new". If
            // there is no "old" row, a new "new" row is inserted.
            values.put("USERNAME", user.getUserName());
            values.put("DPASSWORD", user.getPassword());
            // TIME_STAMP is refreshed on every save, and the full account list reports it as the
            // last login time.
            long time = new Date().getTime();
            values.put("TIME_STAMP", time);
            // Updating by _id targets exactly the row found above, even when the written name
            // differs from the lookup name.
            if (!TextUtils.isEmpty(userId)) {
                context.getContentResolver().update(currentUri, values, "_id=?", new String[] { userId });
            } else {
                context.getContentResolver().insert(currentUri, values);
            }
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新账号列表关联的手机号，不存在的账号则插入，并删除指定的账号
     * 
     * @param context
     * @param mobileNumber
     * @param userAccountList
     * @param deleteUserAccountList
     * @return
     */
    public static boolean updateUserAccountList(final Context context, final String mobileNumber,
            final List<UserAccount> userAccountList, final List<UserAccount> deleteUserAccountList) {
        try {
            final ContentAdapter contentAdapter = new UserAccountContentAdapter();
            final Uri currentUri = contentAdapter.getContentUri(context);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            
            // 删除需要删除的账号
            if (deleteUserAccountList != null) {
                for (UserAccount userAccount : deleteUserAccountList) {
                    ContentProviderOperation op = ContentProviderOperation.newDelete(currentUri)
                            .withSelection("USERNAME=?", new String[] { userAccount.getUserName() }).build();
                    ops.add(op);
                }
            }
            
            if (userAccountList != null) {
                // One timestamp is shared by every row inserted in this call.
                Date currentDate = new Date();
                Cursor cursor = null;
                ContentValues values = null;

                ContentProviderOperation op = null;
                for (UserAccount userAccount : userAccountList) {
                    // A fresh ContentValues per account, carrying MOBILENUMBER for both the update
                    // path and the insert path.
                    values = new ContentValues();
                    values.put("MOBILENUMBER", mobileNumber);
                    try {
                        cursor = context.getContentResolver().query(currentUri, null, "USERNAME=?",
                                new String[] { userAccount.getUserName() }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int deleteFlagIndex = cursor.getColumnIndex("DELETEFLAG");
                            // If the provider returns no DELETEFLAG column, nothing is queued for
                            // this account.
                            if (deleteFlagIndex != -1) {
                                int deleteFlag = cursor.getInt(deleteFlagIndex);
                                cursor.close();
                                // 账号未被删除时才更新关联手机号
                                if (deleteFlag == 0) {
                                    op = ContentProviderOperation.newUpdate(currentUri)
                                            .withSelection("USERNAME=?", new String[] { userAccount.getUserName() })
                                            .withValues(values).build();
                                    ops.add(op);
                                }
                            }
                        } else {
                            // No existing row: a full account row is inserted, undeleted, with the
                            // shared timestamp.
                            values.put("ORDERNO", 1);
                            values.put("USERNAME", userAccount.getUserName());
                            values.put("USERID", userAccount.getUserId());
                            values.put("DELETEFLAG", 0);
                            values.put("TIME_STAMP", currentDate.getTime());
                            op = ContentProviderOperation.newInsert(currentUri).withValues(values).build();
                            ops.add(op);
                        }
                    } catch (final Exception e) {
                        // A failed lookup skips only this account. The rest of the batch is still
                        // built.
                        e.printStackTrace();
                    } finally {
                        // Each iteration closes its own cursor here, because the variable is
                        // reused by the next iteration.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }

            // With nothing queued, no provider call is made and the method still returns true.
            if (ops.size() > 0) {
                context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), ops);
            }
            return true;
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新用户名
     * 
     * @param context
     * @param userName
     * @param user
     * @return
     */
    public static boolean updateUserName(final Context context, final String userName, final User user) {
        // The name argument is the fallback lookup key, so an empty one is rejected before any
        // query runs.
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        final ContentAdapter contentAdapter = new UserContentAdapter();
        final Uri currentUri = contentAdapter.getContentUri(context);
        String id = null;
        // When the two names differ, a row already stored under the User's own name takes
        // priority. Example: userName "old" and user name "new". If a "new" row exists, it is
        // updated and the "old" row is left as is. Otherwise the "old" row is found below and
        // renamed to "new".
        if (!userName.equals(user.getUserName())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(currentUri, ContentProviderUtil.ID_PROJECTION, "USERNAME=?",
                        new String[] { user.getUserName() }, null);
                if (cursor != null) {
                    id = cursor.moveToFirst() ? cursor.getString(0) : null;
                    cursor.close();
                    cursor = null;
                }
            } catch (final Exception e) {
                e.printStackTrace();
                // A failed lookup aborts with false rather than falling through to the second
                // query.
                return false;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (id == null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(currentUri, ContentProviderUtil.ID_PROJECTION, "USERNAME=?", new String[] { userName }, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        id = cursor.getString(0);

                    }
                    cursor.close();
                    cursor = null;
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        }
        // No matching row means false. This method never inserts.
        if (id == null) {
            return false;
        }
        try {
            byte[] userData = null;
            try {
                userData = UserEncryptUtil.encryptUser(context, user);
                if (userData == null) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            Date currentDate = new Date();
            ContentValues values = null;
            values = new ContentValues();
            // Each rename also stamps the current time as the last login. TIME_STAMP is left as it
            // was.
            values.put("LASTLOGINTIME", currentDate.getTime());

            values.put("USERNAME", user.getUserName());
            values.put("USERDATA", userData);

            values.put("ORDERNO", 1);

            // The row is rewritten by the _id chosen above, with the User's name and a freshly
            // encoded blob.
            context.getContentResolver().update(currentUri, values, "_id=?", new String[] { id });
        } catch (final Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Decodes the stored User, replaces its password, re-encodes it and writes back only USERDATA.
     * The account table's DPASSWORD is not changed.
     */
    public static boolean updateUserPassword(final Context context, final String userName, final String password) {

        Cursor cursor = null;
        final ContentAdapter contentAdapter = new UserContentAdapter();
        final Uri currentUri = contentAdapter.getContentUri(context);
        String id = null;

        User user = null;
        try {
            cursor = context.getContentResolver().query(currentUri, null, "USERNAME=?", new String[] { userName }, null);
            // Only the first row matching the name is used.
            if (cursor != null && cursor.moveToFirst()) {

                int idIndex = cursor.getColumnIndex("_id");
                int userDataIndex = cursor.getColumnIndex("USERDATA");

                id = cursor.getString(idIndex);

                byte[] data = null;
                data = cursor.getBlob(userDataIndex);

                user = UserEncryptUtil.getUserFromEncryptedData(context, data);
            }

            // False when no row matches or its blob decodes to null.
            if (id == null || user == null) {
                return false;
            }
            user.setPassword(password);

            ContentValues values = null;
            values = new ContentValues();

            byte[] userData = UserEncryptUtil.encryptUser(context, user);

            values.put("USERDATA", userData);
            context.getContentResolver().update(currentUri, values, "_id=?", new String[] { id });

            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return false;
    }

    /**
     * @param userStoreBo
     * @return
     */
    private static ContentValues userStoreBo2ContentValues(Context context, UserStoreBo userStoreBo) {
        // When encoding fails or returns null, the caller gets an empty ContentValues rather than
        // null.
        ContentValues ret = new ContentValues();
        byte[] userData = null;
        try {
            userData = UserEncryptUtil.encryptUser(context, userStoreBo.getUser());
            if (userData == null) {
                return ret;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }

        if (userStoreBo.getLastLoginTime() != null) {
            ret.put("LASTLOGINTIME", userStoreBo.getLastLoginTime().getTime());
        }
        ret.put("USERNAME", userStoreBo.getUserName());
        ret.put("USERDATA", userData);

        ret.put("ORDERNO", 1);
        // A missing create time defaults to now, so TIME_STAMP always receives a value.
        Date createTime = userStoreBo.getCreateTime();
        if (createTime == null) {
            createTime = new Date();
        }
        ret.put("TIME_STAMP", createTime.getTime());

        return ret;
    }

    /**
     * 保存用户，已存在则更新
     * @param context
     * @param userStoreBo
     * @param userNameUp 用于查询已有用户的用户名
     * 
     * @return
     */
    public static boolean addUser(final Context context, final UserStoreBo userStoreBo, final String userNameUp, final boolean addOrUpdateLoginTime) {

        // Rows are keyed by name, so an empty name is rejected before the existence lookup.
        if (TextUtils.isEmpty(userStoreBo.getUserName())) {
            return false;
        }
        final ContentAdapter contentAdapter = new UserContentAdapter();
        final Uri currentUri = contentAdapter.getContentUri(context);

        // 查询用户是否已经存在
        Cursor cursor = null;
        String userId = null;
        try {
            // Existence is checked under userNameUp, which may differ from the name being written.
            cursor = context.getContentResolver().query(currentUri, ContentProviderUtil.ID_PROJECTION, "USERNAME=?",
                    new String[] { userNameUp }, null);
            if (cursor != null && cursor.moveToFirst()) {
                userId = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup returns false before anything is encoded or written.
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        try {
            byte[] userData = null;
            try {
                userData = UserEncryptUtil.encryptUser(context, userStoreBo.getUser());
                if (userData == null) {
                    // Nothing is written when encoding yields no data.
                    return false;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                return false;
            }
            Date currentDate = new Date();
            ContentValues values = null;
            values = new ContentValues();
            // Without the flag, an update keeps the row's existing LASTLOGINTIME, and an insert
            // leaves it null. A null login time keeps the row out of getLastLoginUser's fallback
            // query.
            if (addOrUpdateLoginTime) {
                values.put("LASTLOGINTIME", currentDate.getTime());
            }

            // Writing the object's own name while matching on userNameUp renames the row when the
            // two differ.
            values.put("USERNAME", userStoreBo.getUserName());
            values.put("USERDATA", userData);

            values.put("ORDERNO", 1);

            if (userId != null) {
                // The found row id is copied into the caller's object so later calls can refer to
                // it.
                userStoreBo.setId(Integer.parseInt(userId));
                context.getContentResolver().update(currentUri, values, "_id=?", new String[] { userId });
            } else {
                // TIME_STAMP is set only when inserting, so an update keeps the original creation
                // time.
                values.put("TIME_STAMP", currentDate.getTime());
                Uri addedUri = context.getContentResolver().insert(currentUri, values);
                // The Uri returned by insert is queried to learn the new row's _id, which is then
                // stored on the object.
                Cursor c = context.getContentResolver().query(addedUri, ContentProviderUtil.ID_PROJECTION, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        userStoreBo.setId(c.getInt(0));
                    }
                    c.close();
                }
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
