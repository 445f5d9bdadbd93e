/*
 * Caches user profiles in the user-info table through the content resolver. The user id, name and
 * birthday are stored as a marker followed by `CompressEncrypt.encrypthexstring` output. Each
 * lookup queries both the plain and the encoded form, so rows written either way are found.
 * `parseCursor` removes the marker and decodes before filling a `RalvonexUserBo`. Exceptions are
 * printed and turned into a false or null result.
 */
package cn.ralvonex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.ContentProviderUtil;

import java.util.Date;

public class UserInfoDBManager {

    /**
     * Prepended to encoded values so that readers can tell encoded text from plain text with
     * `startsWith` before decoding.
     */
    public static final String ENCRYPT_PREFIX_TEXT = "(*ISENCTYPT*)";

    /**
     * Inserts or updates the profile for `userId`. It first looks for an existing row whose USERID
     * holds either the plain decimal id or its encoded form, then updates that row by `_id`, or
     * inserts a new one. Returns true unless any step throws.
     */
    public static boolean addUserInfo(Context context, int userId, RalvonexUserBo userBo) {
        try {
            Uri uri = new UserInfoContentAdapter().getContentUri(context);
            String rowId = String.valueOf(userId);
            rowId = ENCRYPT_PREFIX_TEXT + CompressEncrypt.encrypthexstring(rowId);
            // Only the first column of the first match is read and used as the `_id` for the
            // update below. A null cursor throws here, and the catch then returns false.
            Cursor cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION,
                    "USERID=? OR USERID=?",
                    new String[]{String.valueOf(userId), rowId}, null);
            String cursorRowId = null;
            if (cursor.moveToFirst()) {
                cursorRowId = cursor.getString(0);
            }
            cursor.close();
            ContentValues contentValues = new ContentValues();
            // `TextUtils.isEmpty` treats null and "" alike, so an empty value is stored as SQL
            // NULL rather than as empty text.
            if (TextUtils.isEmpty(userBo.getSex())) {
                contentValues.putNull("SEX");
            } else {
                contentValues.put("SEX", userBo.getSex());
            }
            if (TextUtils.isEmpty(userBo.getCity())) {
                contentValues.putNull("CITY");
            } else {
                contentValues.put("CITY", userBo.getCity());
            }
            if (TextUtils.isEmpty(userBo.getProvince())) {
                contentValues.putNull("PROVINCE");
            } else {
                contentValues.put("PROVINCE", userBo.getProvince());
            }
            if (TextUtils.isEmpty(userBo.getBirthday())) {
                contentValues.putNull("BIRTHDAY");
            } else {
                // Birthday is stored encoded with the marker; `parseCursor` strips the marker and
                // decodes it on the way back.
                contentValues.put("BIRTHDAY", ENCRYPT_PREFIX_TEXT
                        + CompressEncrypt.encrypthexstring(userBo.getBirthday()));
            }
            if (TextUtils.isEmpty(userBo.getAboutMe())) {
                contentValues.putNull("ABOUTME");
            } else {
                contentValues.put("ABOUTME", userBo.getAboutMe());
            }
            // POSTCOUNT is written from `getTwitterCount`, and `parseCursor` reads it back into
            // `setTwitterCount`.
            contentValues.put("POSTCOUNT", userBo.getTwitterCount());
            contentValues.put("FANSCOUNT", userBo.getFansCount());
            contentValues.put("FOLLOWCOUNT", userBo.getFollowCount());
            contentValues.put("FRIENDCOUNT", userBo.getFriendCount());
            contentValues.put("USERNAME", ENCRYPT_PREFIX_TEXT
                    + CompressEncrypt.encrypthexstring(userBo.getName()));
            // Milliseconds since the epoch at the moment of writing.
            contentValues.put("TIME_STAMP", new Date().getTime());
            contentValues.put("RANK_LEVEL", userBo.getRankLevel());
            // The update sets no USERID, so an existing row keeps whichever id form it was stored
            // with. Only new rows get the encoded id.
            if (cursorRowId != null) {
                context.getContentResolver().update(uri, contentValues, "_id"
                        + "=?", new String[]{cursorRowId});
            } else {
                contentValues.put("USERID", rowId);
                context.getContentResolver().insert(uri, contentValues);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first row whose USERID equals either the plain decimal id or its encoded form,
     * or null when nothing matches, the cursor is null, or anything throws.
     */
    public static RalvonexUserBo getUserInfo(Context context, int userId) {
        try {
            Uri uri = new UserInfoContentAdapter().getContentUri(context);
            final String rowId = String.valueOf(userId);
            String userIdString = ENCRYPT_PREFIX_TEXT + CompressEncrypt.encrypthexstring(rowId);
            Cursor cursor = context.getContentResolver().query(uri, null,
                    "USERID=? OR USERID=?",
                    new String[]{rowId, userIdString}, null);
            RalvonexUserBo userBo = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    userBo = parseCursor(cursor);
                }
                cursor.close();
            }
            return userBo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the cursor's current row, which the callers position with `moveToFirst`. The callers
     * query with a null projection, so every looked-up column is present. `tweetCountIndex`
     * resolves to the same POSTCOUNT column as `postCountIndex`, so both `setTwitterCount` calls
     * store the same value. NULL counts become 0.
     */
    private static RalvonexUserBo parseCursor(Cursor cursor) {
        RalvonexUserBo userBo = new RalvonexUserBo();
        int userIndex = cursor.getColumnIndex("USERID");
        int userNameIndex = cursor.getColumnIndex("USERNAME");
        int sexIndex = cursor.getColumnIndex("SEX");
        int cityIndex = cursor.getColumnIndex("CITY");
        int provinceIndex = cursor.getColumnIndex("PROVINCE");
        int birthdayIndex = cursor.getColumnIndex("BIRTHDAY");
        int aboutmeIndex = cursor.getColumnIndex("ABOUTME");
        int postCountIndex = cursor.getColumnIndex("POSTCOUNT");
        int fansCountIndex = cursor.getColumnIndex("FANSCOUNT");
        int followCountIndex = cursor
                .getColumnIndex("FOLLOWCOUNT");
        int friendCountIndex = cursor
                .getColumnIndex("FRIENDCOUNT");
        int tweetCountIndex = cursor.getColumnIndex("POSTCOUNT");
        int rankLevelIndex = cursor.getColumnIndex("RANK_LEVEL");
        String userIdString = cursor.getString(userIndex);
        // For example, a stored value of the marker plus hex text has the marker cut off by its
        // length, and the remaining hex is decoded. Plain ids pass through unchanged.
        if (userIdString.startsWith(ENCRYPT_PREFIX_TEXT)) {
            userIdString = CompressEncrypt.decrypthexstring(userIdString.substring(ENCRYPT_PREFIX_TEXT.length()));
        }
        try {
            // `Throwable` is caught so that a non-numeric id leaves the id unset but still lets
            // the remaining fields be filled.
            userBo.setId(Integer.parseInt(userIdString));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String userNameString = cursor.getString(userNameIndex);
        // The null check comes first because USERNAME may be NULL, and `startsWith` would
        // otherwise throw.
        if (userNameString != null && userNameString.startsWith(ENCRYPT_PREFIX_TEXT)) {
            userNameString = CompressEncrypt.decrypthexstring(userNameString.substring(ENCRYPT_PREFIX_TEXT.length()));
        }
        userBo.setName(userNameString);
        userBo.setSex(cursor.isNull(sexIndex) ? null : cursor.getString(sexIndex));
        userBo.setCity(cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex));
        userBo.setProvince(cursor.isNull(provinceIndex) ? null : cursor.getString(provinceIndex));
        String birthdayString = cursor.isNull(birthdayIndex) ? null : cursor.getString(birthdayIndex);
        if (birthdayString != null && birthdayString.startsWith(ENCRYPT_PREFIX_TEXT)) {
            birthdayString = CompressEncrypt.decrypthexstring(birthdayString.substring(ENCRYPT_PREFIX_TEXT.length()));
        }
        userBo.setBirthday(birthdayString);
        userBo.setAboutMe(cursor.isNull(aboutmeIndex) ? null : cursor.getString(aboutmeIndex));
        userBo.setTwitterCount(cursor.isNull(postCountIndex) ? 0 : cursor.getInt(postCountIndex));
        userBo.setFansCount(cursor.isNull(fansCountIndex) ? 0 : cursor.getInt(fansCountIndex));
        userBo.setFollowCount(cursor.isNull(followCountIndex) ? 0 : cursor.getInt(followCountIndex));
        userBo.setFriendCount(cursor.isNull(friendCountIndex) ? 0 : cursor.getInt(friendCountIndex));
        userBo.setTwitterCount(cursor.isNull(tweetCountIndex) ? 0 : cursor.getInt(tweetCountIndex));
        userBo.setRankLevel(cursor.isNull(rankLevelIndex) ? 0 : cursor.getInt(rankLevelIndex));
        return userBo;
    }

    /**
     * Looks up by name, matching either the plain name or its encoded form, and returns the first
     * row or null. The finally block closes the cursor only if an exception skipped the close
     * above; the `isClosed` guard avoids a second close on the normal path.
     */
    public static RalvonexUserBo getUserInfo(Context context, String userName) {
        Cursor cursor = null;
        try {
            Uri uri = new UserInfoContentAdapter().getContentUri(context);
            String userNameString = ENCRYPT_PREFIX_TEXT + CompressEncrypt.encrypthexstring(userName);
            cursor = context.getContentResolver().query(uri, null,
                    "USERNAME=? OR USERNAME=?",
                    new String[]{userName, userNameString}, null);
            RalvonexUserBo userBo = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    userBo = parseCursor(cursor);
                }
                cursor.close();
            }
            return userBo;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }
}
