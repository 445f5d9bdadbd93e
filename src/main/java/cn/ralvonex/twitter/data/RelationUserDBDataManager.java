/*
 * Caches a logged-in user's social relations on the device through content-provider URIs. Data is
 * kept in two shapes. The first is one row per logged-in user holding the friend and follow ID
 * lists as comma-joined text, written by insertFollows and read by getFollows. The second is one
 * row per related user in a shared table, where a FRIENDTYPE tag keeps the friend, follow and
 * all-user lists apart; updateList rewrites a list whole and getList reads it back. The provider
 * calls sit inside try blocks that print any exception and return false or null.
 */
package cn.ralvonex.twitter.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.SimpleUser;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.util.ContentProviderUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RelationUserDBDataManager {

    private static final String TAG = "RelationUserDBDataManager";
    /**
     * Tag values written into the FRIENDTYPE column, so each list for the same logged-in user
     * lives in one table but is filtered apart.
     */
    private static final String RELATION_TYPE_FRIEND = "FRIEND";
    private static final String RELATION_TYPE_FOLLOW = "FOLLOW";
    private static final String RELATION_TYPE_ALLUSER = "ALLUSER";

    /**
     * The class lock keeps two concurrent calls of this method from both finding no row and both
     * inserting one. It does not cover other writers of the same URI.
     */
    public static synchronized boolean insertFollows(final Context context, final int loginedUserId,
            final RelationBo follow) {
        Uri uri = null;
        FollowContentAdapter adapter = new FollowContentAdapter();
        uri = adapter.getContentUri(context);
        Cursor cursor = null;
        try {
            // id stays 0 when no row exists for the user, which selects the insert branch below; a
            // positive _id selects the update.
            int id = 0;
            ContentValues values = null;
            cursor = context.getContentResolver().query(
                    uri,
                    ContentProviderUtil.ID_PROJECTION,
                    "LOGINEDUSERID=?",
                    new String[] {
                            String.valueOf(loginedUserId)
                    },
                    null);
            if (null != cursor) {
                // Only the first matching row is used, so if several rows share the LOGINEDUSERID,
                // just that one is updated.
                if (cursor.moveToFirst()) {
                    id = cursor.getInt((cursor.getColumnIndex("_id")));
                }
                cursor.close();
            }
            values = new ContentValues();
            // A null list is stored as SQL NULL, which makes getFollows skip that list. A non-null
            // list is joined, so ["12","34"] becomes "12,34" and an empty list becomes "".
            if (null == follow.getFriendList()) {
                values.putNull("FRIENDS");
            }
            else {
                values.put("FRIENDS", parseList(follow.getFriendList()));
            }
            if (null == follow.getFollowList()) {
                values.putNull("FOLLOWS");
            }
            else {
                values.put("FOLLOWS", parseList(follow.getFollowList()));
            }
            // LOGINEDUSERID is written on both paths so that an inserted row is found by the next
            // lookup and updated instead of duplicated.
            values.put("LOGINEDUSERID", loginedUserId);
            if (id > 0) {
                context.getContentResolver().update(
                        uri,
                        values,
                        "_id=?",
                        new String[] {
                                String.valueOf(id)
                        });
            }
            else {
                context.getContentResolver().insert(uri, values);
            }
            // true only means the update or insert returned without an exception; the affected row
            // count and the returned uri are not checked.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor when an exception skipped the close inside the try.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns null when the provider gives no cursor, no row matches or a call fails. Otherwise it
     * returns a new RelationBo that receives the split entries of the first matching row.
     */
    public static RelationBo getFollows(final Context context, final int loginedUserId) {
        RelationBo follow = null;
        String friend = null;
        String _follow = null;
        Uri uri = null;
        FollowContentAdapter adapter = new FollowContentAdapter();
        uri = adapter.getContentUri(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    "LOGINEDUSERID=?",
                    new String[] {
                            String.valueOf(loginedUserId)
                    },
                    null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    friend = cursor.getString(cursor
                            .getColumnIndex("FRIENDS"));
                    _follow = cursor.getString(cursor
                            .getColumnIndex("FOLLOWS"));
                    follow = new RelationBo();
                    // The split is the inverse of parseList only while no entry contains a comma.
                    // For example, "12,34" gives "12" and "34", and a NULL column leaves that list
                    // as RelationBo created it.
                    if (null != _follow) follow.getFollowList().addAll(asList(_follow));
                    if (null != friend) follow.getFriendList().addAll(asList(friend));
                }
                cursor.close();
            }
            return follow;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Each wrapper pins one FRIENDTYPE tag, so the friend, follow and all-user lists of a
     * logged-in user are replaced independently.
     */
    public static boolean updateFriendList(final Context context, final int loginedUserId,
            final List<SimpleUser> list) {
        return updateList(context, loginedUserId, list, RELATION_TYPE_FRIEND);
    }

    public static boolean updateFollowList(final Context context, final int loginedUserId,
            final List<SimpleUser> list) {
        return updateList(context, loginedUserId, list, RELATION_TYPE_FOLLOW);
    }

    public static boolean updateAllUserList(final Context context, final int loginedUserId,
            final List<SimpleUser> list) {
        return updateList(context, loginedUserId, list, RELATION_TYPE_ALLUSER);
    }

    /**
     * Replaces the stored list for one user and tag. The batch first deletes every row with that
     * LOGINEDUSERID and FRIENDTYPE, then inserts one row per entry in list order. A null or empty
     * list therefore just clears the stored list and still returns true. Rows of other tags or
     * other logged-in users are untouched.
     */
    public static boolean updateList(final Context context, final int loginedUserId,
            final List<SimpleUser> list, final String friendType) {
        try {
            FriendContentAdapter dataAdp = new FriendContentAdapter();
            Uri dbUri = dataAdp.getContentUri(context);
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // The delete is added first so that it runs before the inserts and cannot remove the
            // rows this batch adds.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(dbUri);
            builder.withSelection("LOGINEDUSERID=? AND "
                    + "FRIENDTYPE=?",
                    new String[] {
                            String.valueOf(loginedUserId), friendType
                    });
            operations.add(builder.build());
            if (null != list && list.size() > 0) {
                for (SimpleUser user : list) {
                    ContentValues newValues = new ContentValues();
                    newValues.put("LOGINEDUSERID", loginedUserId);
                    newValues.put("USERID", user.getUserId());
                    newValues.put("USERNAME", user.getUserName());
                    // When the pinyin value is null the column is left out, so the new row gets
                    // PINGYING NULL from the table definition.
                    if (null != user.getPingYing()) {
                        newValues.put("PINGYING", user.getPingYing());
                    }
                    newValues.put("FRIENDTYPE", friendType);
                    ContentProviderOperation.Builder insertBuilder = ContentProviderOperation
                            .newInsert(dbUri);
                    insertBuilder.withValues(newValues);
                    operations.add(insertBuilder.build());
                }
            }
            // Any exception from the batch, such as a RemoteException or
            // OperationApplicationException, makes the method return false.
            context.getContentResolver().applyBatch(dataAdp.getAuthority(context), operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<SimpleUser> getFriendList(final Context context, final int loginedUserId) {
        return getList(context, loginedUserId, RELATION_TYPE_FRIEND);
    }

    public static List<SimpleUser> getFollowList(final Context context, final int loginedUserId) {
        return getList(context, loginedUserId, RELATION_TYPE_FOLLOW);
    }

    public static List<SimpleUser> getAllUserList(final Context context, final int loginedUserId) {
        return getList(context, loginedUserId, RELATION_TYPE_ALLUSER);
    }

    /**
     * Returns an empty list when no rows match, and null when the provider gives no cursor or a
     * read fails. No sort order is passed, so rows arrive in the provider's default order.
     */
    public static List<SimpleUser> getList(final Context context, final int loginedUserId,
            final String friendType) {
        List<SimpleUser> list = null;
        Uri uri = null;
        FriendContentAdapter adapter = new FriendContentAdapter();
        uri = adapter.getContentUri(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    "LOGINEDUSERID=? AND "
                            + "FRIENDTYPE=?",
                    new String[] {
                            String.valueOf(loginedUserId), friendType
                    },
                    null);
            if (null != cursor) {
                list = new ArrayList<SimpleUser>();
                // The cursor starts before the first row, so moveToNext visits every row, the
                // first included.
                while (cursor.moveToNext()) {
                    list.add((parseCursor(cursor)));
                }
                cursor.close();
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    private static String parseList(final List<String> list) {
        return TextUtils.join(",", list);
    }

    /**
     * Arrays.asList gives a fixed-size list; getFollows only copies it with addAll.
     */
    private static List<String> asList(final String sList) {
        return Arrays.asList(TextUtils.split(sList, ","));
    }

    /**
     * Maps one row to a SimpleUser by column name. The query passes a null projection, so USERID,
     * USERNAME and PINGYING are all present, and a NULL PINGYING comes back as null.
     */
    private static SimpleUser parseCursor(final Cursor cursor) {
        SimpleUser user = new SimpleUser();
        int id = 0;
        String name = null;
        String pingYing = null;
        int idColumn = cursor.getColumnIndex("USERID");
        int nameColumn = cursor.getColumnIndex("USERNAME");
        int pingYingColumn = cursor.getColumnIndex("PINGYING");
        id = cursor.getInt(idColumn);
        name = cursor.getString(nameColumn);
        pingYing = cursor.getString(pingYingColumn);
        user.setUserId(id);
        user.setUserName(name);
        user.setPingYing(pingYing);
        return user;
    }

}
