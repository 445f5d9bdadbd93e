/*
 * Static helpers that cache microbbs (board) data in local content-provider tables and read it
 * back into MicrobbsBo and MicrobbsTag objects. Each method gets its table's Uri from a content
 * adapter, queries or writes through the Context's ContentResolver, and maps named columns to or
 * from bean fields. Reads close their cursor on the normal path and again in finally if an
 * exception left it open. Most list writers first delete the matching rows and then insert one row
 * per entity. Exceptions are caught and printed, and the method returns null or false instead of
 * throwing.
 */
package cn.ralvonex.light.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ModuleTypeEnum;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.bo.UserNickName;
import cn.ralvonex.util.ContentProviderUtil;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MicrobbsDBDataManager {
    private static final String TAG = MicrobbsDBDataManager.class.getSimpleName();
    /**
     * The column order matters: getSecretMicrobbsMemeber reads the member JSON at index 1, which
     * is USERMEMBERS here, and index 0 is the row id.
     */
    private static final String[] MEMBER_PROJECTION = {"_id"
            , "USERMEMBERS"};

    /**
     * Lists the boards stored for one user in the table behind SecretMicrobbsContentAdapter, the
     * same table updateJoinedMicrobbs rewrites. It returns an empty list when the user has no
     * rows, and null when the query gives no cursor or any read throws.
     */
    public static List<Entity> getJoinedMicrobbsList(Context context, int userId) {
        Cursor cursor = null;
        try {
            SecretMicrobbsContentAdapter secretMicrobbsContentAdapter = new SecretMicrobbsContentAdapter();
            Uri recBbsModuleUri = secretMicrobbsContentAdapter.getContentUri(context);
            // A null projection returns every column, so the indexes below are looked up by name
            // and not by position.
            cursor = context.getContentResolver().query(recBbsModuleUri, null, "USERID=?", new String[]{String.valueOf(userId)}, null);
            if (cursor != null) {
                // Each index is looked up once before the loop and reused for every row;
                // getColumnIndex gives -1 for a column the table lacks.
                int categoryIdIndex = cursor.getColumnIndex("CATEGORYID");
                int nameIndex = cursor.getColumnIndex("NAME");
                int chiefNameIndex = cursor.getColumnIndex("FIRSTMODERATORNAME");
                int memberCountIndex = cursor.getColumnIndex("MEMBERCOUNT");
                int articleCountIndex = cursor.getColumnIndex("ACTICLECOUNT");
                int replyCountIndex = cursor.getColumnIndex("REPLYCOUNT");
                int iconImageUrlIndex = cursor.getColumnIndex("ICONIMAGEURL");
                int permissionIndex = cursor.getColumnIndex("PERMISSION");
                int mmbStateIndex = cursor.getColumnIndex("USERSTATE");
                int createTimeIndex = cursor.getColumnIndex("CREATETIME");
                int updateCountSwitchIndex = cursor.getColumnIndex("UPDATECOUNTSWITCH");
                List<Entity> list = new ArrayList<Entity>();
                // Starting with moveToFirst and testing isAfterLast also covers an empty cursor:
                // moveToFirst fails, isAfterLast is already true, and the loop body never runs.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    MicrobbsBo microbbs = new MicrobbsBo();
                    microbbs.setId((cursor.getString(categoryIdIndex)));
                    microbbs.setName((cursor.getString(nameIndex)));
                    microbbs.setChiefName(cursor.getString(chiefNameIndex));
                    microbbs.setPermission(cursor.getInt(permissionIndex));
                    microbbs.setArticleCount(cursor.getInt(articleCountIndex));
                    microbbs.setMemberCount(cursor.getInt(memberCountIndex));
                    microbbs.setReplyCount(cursor.getInt(replyCountIndex));
                    microbbs.setIconImageUrl(cursor.getString(iconImageUrlIndex));
                    microbbs.setCreateTime(cursor.getString(createTimeIndex));
                    microbbs.setUserState(cursor.getInt(mmbStateIndex));
                    // The owner id comes from the argument, not from a column; it equals the
                    // USERID the query filtered on.
                    microbbs.setOwnerUserId(userId);
                    microbbs.setUpdateCountSwitch(cursor.getInt(updateCountSwitchIndex));

                    list.add(microbbs);
                }
                // Closing here, before the return, means the finally block finds the cursor
                // already closed and skips its own close, so close runs only once.
                cursor.close();
                return list;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // This runs on the exception path, where the close inside the try was never reached.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }


    /**
     * Lists the boards stored for one user in the table behind MicrobbsOwnerContentAdapter, the
     * same table updateManageMicrobbs rewrites. Unlike getJoinedMicrobbsList it also maps
     * description, sort code and name, and coordinates, and it leaves the owner user id unset. It
     * returns an empty list for no rows and null on a null cursor or an exception.
     */
    public static List<Entity> getManageMicrobbsList(Context context, int userId) {
        Cursor cursor = null;
        try {
            MicrobbsOwnerContentAdapter microbbsOwnerContentAdapter = new MicrobbsOwnerContentAdapter();
            Uri recBbsModuleUri = microbbsOwnerContentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(recBbsModuleUri, null, "USERID=?", new String[]{String.valueOf(userId)}, null);
            if (cursor != null) {
                int categoryIdIndex = cursor.getColumnIndex("CATEGORYID");
                int nameIndex = cursor.getColumnIndex("NAME");
                int chiefNameIndex = cursor.getColumnIndex("FIRSTMODERATORNAME");
                int memberCountIndex = cursor.getColumnIndex("MEMBERCOUNT");
                int categoryDescIndex = cursor.getColumnIndex("CATEGORYDESC");
                int sortCodeIndex = cursor.getColumnIndex("SORTCODE");
                int sortNameIndex = cursor.getColumnIndex("SORTNAME");
                int permissionIndex = cursor.getColumnIndex("PERMISSION");
                int articleCountIndex = cursor.getColumnIndex("ACTICLECOUNT");
                int replyCountIndex = cursor.getColumnIndex("REPLYCOUNT");
                int iconImageUrlIndex = cursor.getColumnIndex("ICONIMAGEURL");
                // The coordinate columns use lower-case names, unlike the upper-case names of the
                // other columns, and lookups must match the stored names.
                int longitudeIndex = cursor.getColumnIndex("longitude");
                int latitudeIndex = cursor.getColumnIndex("latitude");
                int createTimeIndex = cursor.getColumnIndex("CREATETIME");
                int mmbStateIndex = cursor.getColumnIndex("USERSTATE");
                int updateCountSwitchIndex = cursor.getColumnIndex("UPDATECOUNTSWITCH");
                List<Entity> list = new ArrayList<Entity>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    MicrobbsBo microbbs = new MicrobbsBo();
                    microbbs.setId((cursor.getString(categoryIdIndex)));
                    microbbs.setName((cursor.getString(nameIndex)));
                    microbbs.setChiefName(cursor.getString(chiefNameIndex));
                    microbbs.setDesc((cursor.getString(categoryDescIndex)));
                    microbbs.setSortCode(cursor.getString(sortCodeIndex));
                    microbbs.setSortName(cursor.getString(sortNameIndex));
                    microbbs.setPermission(cursor.getInt(permissionIndex));
                    microbbs.setArticleCount(cursor.getInt(articleCountIndex));
                    microbbs.setMemberCount(cursor.getInt(memberCountIndex));
                    microbbs.setReplyCount(cursor.getInt(replyCountIndex));
                    microbbs.setIconImageUrl(cursor.getString(iconImageUrlIndex));
                    microbbs.setLongitude(cursor.getDouble(longitudeIndex));
                    microbbs.setLatitude(cursor.getDouble(latitudeIndex));
                    microbbs.setCreateTime(cursor.getString(createTimeIndex));
                    microbbs.setUserState(cursor.getInt(mmbStateIndex));
                    microbbs.setUpdateCountSwitch(cursor.getInt(updateCountSwitchIndex));
                    list.add(microbbs);
                }
                cursor.close();
                return list;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }

    /**
     * Loads one board's detail row by CATEGORYID from the table behind
     * MicrobbsModuleContentAdapter, the table addMicrobbs and setMicrobbsIsMember write. It
     * returns null when no row matches, when the cursor is null, or when reading throws.
     */
    public static MicrobbsBo getMicrobbs(Context context, String categoryid) {
        Cursor cursor = null;
        try {
            MicrobbsModuleContentAdapter secretMicrobbsContentAdapter = new MicrobbsModuleContentAdapter();
            Uri recBbsModuleUri = secretMicrobbsContentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(recBbsModuleUri, null, "CATEGORYID=?", new String[]{categoryid}, null);
            if (cursor != null) {
                // Checking moveToFirst before any read keeps column reads off an empty cursor;
                // only the first matching row is used.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                }

                int nameIndex = cursor.getColumnIndex("NAME");
                int chiefNameIndex = cursor.getColumnIndex("FIRSTMODERATORNAME");
                int memberCountIndex = cursor.getColumnIndex("MEMBERCOUNT");
                int categoryDescIndex = cursor.getColumnIndex("CATEGORYDESC");
                int sortCodeIndex = cursor.getColumnIndex("SORTCODE");
                int sortNameIndex = cursor.getColumnIndex("SORTNAME");
                int permissionIndex = cursor.getColumnIndex("PERMISSION");
                int articleCountIndex = cursor.getColumnIndex("ACTICLECOUNT");
                int replyCountIndex = cursor.getColumnIndex("REPLYCOUNT");
                int iconImageUrlIndex = cursor.getColumnIndex("ICONIMAGEURL");
                int longitudeIndex = cursor.getColumnIndex("longitude");
                int latitudeIndex = cursor.getColumnIndex("latitude");
                int createTimeIndex = cursor.getColumnIndex("CREATETIME");
                int isMemberIndex = cursor.getColumnIndex("ISMEMBER");
                MicrobbsBo microbbs = new MicrobbsBo();
                // The id comes from the argument rather than the CATEGORYID column; the two are
                // equal because the query filtered on that value.
                microbbs.setId(categoryid);
                microbbs.setName((cursor.getString(nameIndex)));
                microbbs.setChiefName(cursor.getString(chiefNameIndex));
                microbbs.setDesc((cursor.getString(categoryDescIndex)));
                microbbs.setSortCode(cursor.getString(sortCodeIndex));
                microbbs.setSortName(cursor.getString(sortNameIndex));
                microbbs.setPermission(cursor.getInt(permissionIndex));
                microbbs.setArticleCount(cursor.getInt(articleCountIndex));
                microbbs.setMemberCount(cursor.getInt(memberCountIndex));
                microbbs.setReplyCount(cursor.getInt(replyCountIndex));
                microbbs.setIconImageUrl(cursor.getString(iconImageUrlIndex));
                microbbs.setLongitude(cursor.getDouble(longitudeIndex));
                microbbs.setLatitude(cursor.getDouble(latitudeIndex));
                microbbs.setCreateTime(cursor.getString(createTimeIndex));
                // ISMEMBER holds 1 or 0 as written by setMicrobbsIsMember; only the value 1 maps
                // to true, so 0 or any other number reads as not a member.
                microbbs.setMember(cursor.getInt(isMemberIndex) == 1);
                // The module type is not read from the row; every board loaded here is tagged as
                // ModuleTypeEnum.LAIBA.
                microbbs.setModuleType(ModuleTypeEnum.LAIBA);
                cursor.close();
                return microbbs;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Inserts or updates one board's detail row, keyed by CATEGORYID. It returns true once the
     * update or insert call has been made, whatever row count the update reports, and false when
     * any step throws.
     */
    public static boolean addMicrobbs(Context context, MicrobbsBo microbbs) {
        Cursor cursor = null;
        try {
            MicrobbsModuleContentAdapter secretMicrobbsContentAdapter = new MicrobbsModuleContentAdapter();
            Uri recBbsModuleUri = secretMicrobbsContentAdapter.getContentUri(context);

            cursor = context.getContentResolver().query(
                    recBbsModuleUri,
                    ContentProviderUtil.ID_PROJECTION,
                    "CATEGORYID=?",
                    new String[]{microbbs.getId()}, null);
            String rowId = null;
            // When several rows share the CATEGORYID, moveToLast picks the last one in cursor
            // order, and only that row is updated through its _id.
            if (cursor.moveToLast()) {
                rowId = cursor.getString(0);
            }
            // The lookup cursor is closed before the write so it is not held open during the
            // update or insert; finally checks isClosed and does not close it twice.
            cursor.close();

            ContentValues values = new ContentValues();
            // An empty name is left out rather than written as null, so an update keeps the stored
            // name; on insert the NAME column is just not supplied.
            if (!TextUtils.isEmpty(microbbs.getName())) {
                values.put("NAME", microbbs.getName());
            }

            // Description, sort code and sort name, and icon URL are written as null when empty,
            // so an update clears any stored value instead of keeping it.
            if (!TextUtils.isEmpty(microbbs.getDesc())) {
                values.put("CATEGORYDESC", microbbs.getDesc());
            } else {
                values.putNull("CATEGORYDESC");
            }
            if (!TextUtils.isEmpty(microbbs.getSortCode())) {
                values.put("SORTCODE", microbbs.getSortCode());
            } else {
                values.putNull("SORTCODE");
            }
            if (!TextUtils.isEmpty(microbbs.getSortName())) {
                values.put("SORTNAME", microbbs.getSortName());
            } else {
                values.putNull("SORTNAME");
            }
            values.put("PERMISSION", microbbs.getPermission());
            values.put("MEMBERCOUNT", microbbs.getMemberCount());
            values.put("ACTICLECOUNT", microbbs.getArticleCount());
            values.put("REPLYCOUNT", microbbs.getReplyCount());
            if (!TextUtils.isEmpty(microbbs.getIconImageUrl())) {
                values.put("ICONIMAGEURL", microbbs.getIconImageUrl());
            } else {
                values.putNull("ICONIMAGEURL");
            }
            values.put("longitude", microbbs.getLongitude());
            values.put("latitude", microbbs.getLatitude());
            // An update only rewrites the editable fields above; the id, creation time, first
            // moderator name and time stamp set at insert are kept.
            if (rowId != null) {
                context.getContentResolver().update(recBbsModuleUri, values, "_id=?",
                        new String[]{rowId});
            } else {
                values.put("CATEGORYID", microbbs.getId());
                values.put("CREATETIME", microbbs.getCreateTime());
                values.put("FIRSTMODERATORNAME", microbbs.getChiefName());
                // TIME_STAMP is the current time in epoch milliseconds, taken when the row is
                // inserted.
                values.put("TIME_STAMP", new Date().getTime());
                context.getContentResolver().insert(recBbsModuleUri, values);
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

    /**
     * Replaces every stored joined-board row for one user with the given list: delete by USERID
     * first, then one insert per entity. Synchronized on the class so it does not interleave with
     * the other synchronized writers here. A null or empty list leaves the user with no rows; true
     * means the calls completed.
     */
    public synchronized static boolean updateJoinedMicrobbs(Context context, List<? extends Entity> list, int userId) {
        try {
            SecretMicrobbsContentAdapter secretMicrobbsContentAdapter = new SecretMicrobbsContentAdapter();
            Uri recBbsModuleUri = secretMicrobbsContentAdapter.getContentUri(context);
            // This delete also drops any USERMEMBERS JSON stored by updateSecretMicrobbsMemeber,
            // since the inserts below do not write that column.
            context.getContentResolver().delete(recBbsModuleUri, "USERID=?", new String[]{String.valueOf(userId)});
            // One ContentValues object is reused for all inserts. Every key is reassigned on each
            // pass, so no value leaks from one entity into the next row.
            ContentValues values = new ContentValues();
            if (list != null && list.size() > 0) {

                // USERID is put once, outside the loop, and stays in the values for every insert.
                values.put("USERID", userId);
                for (Entity entity : list) {
                    // Each element must be a MicrobbsBo; any other Entity throws
                    // ClassCastException, which the catch turns into false. Rows inserted before
                    // that stay, and the earlier delete is not undone.
                    MicrobbsBo micr = (MicrobbsBo) entity;
                    values.put("NAME", micr.getName());
                    values.put("UNREADCOUNT", micr.getUnReadCount());
                    values.put("MEMBERCOUNT", micr.getMemberCount());
                    values.put("ACTICLECOUNT", micr.getArticleCount());
                    values.put("REPLYCOUNT", micr.getReplyCount());
                    // The icon is written or set null on each pass; without the else branch an
                    // entity with no icon would reuse the previous entity's URL.
                    if (!TextUtils.isEmpty(micr.getIconImageUrl()))
                        values.put("ICONIMAGEURL", micr.getIconImageUrl());
                    else
                        values.putNull("ICONIMAGEURL");
                    values.put("CATEGORYID", micr.getId());
                    values.put("PERMISSION", micr.getPermission());
                    values.put("USERSTATE", micr.getUserState());
                    values.put("CREATETIME", micr.getCreateTime());
                    values.put("FIRSTMODERATORNAME", micr.getChiefName());
                    values.put("FIRSTMODERATORID", micr.getChiefId());

                    // Each row gets the current time in milliseconds when it is inserted, so rows
                    // from one call can differ by a few milliseconds.
                    values.put("TIME_STAMP", new Date().getTime());
                    values.put("UPDATECOUNTSWITCH", micr.getUpdateCountSwitch());

                    context.getContentResolver().insert(recBbsModuleUri, values);
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces every stored managed-board row for one user with the given list, in the same
     * delete-then-insert order as updateJoinedMicrobbs but against the owner table. It also writes
     * description, sort code and name, and coordinates. A null or empty list just clears the
     * user's rows.
     */
    public synchronized static boolean updateManageMicrobbs(Context context, List<? extends Entity> list, int userId) {
        try {
            MicrobbsOwnerContentAdapter microbbsOwnerContentAdapter = new MicrobbsOwnerContentAdapter();
            Uri recBbsModuleUri = microbbsOwnerContentAdapter.getContentUri(context);
            context.getContentResolver().delete(recBbsModuleUri, "USERID=?", new String[]{String.valueOf(userId)});
            ContentValues values = new ContentValues();
            if (list != null && list.size() > 0) {
                values.put("USERID", userId);
                // Elements must be MicrobbsBo; a different type throws, the catch returns false,
                // and rows inserted so far remain.
                for (Entity entity : list) {
                    MicrobbsBo micr = (MicrobbsBo) entity;
                    values.put("NAME", micr.getName());
                    // Each optional text column takes its value or an explicit null on every pass,
                    // because the ContentValues is shared across iterations.
                    if (!TextUtils.isEmpty(micr.getDesc())) {
                        values.put("CATEGORYDESC", micr.getDesc());
                    } else {
                        values.putNull("CATEGORYDESC");
                    }
                    if (!TextUtils.isEmpty(micr.getSortCode())) {
                        values.put("SORTCODE", micr.getSortCode());
                    } else {
                        values.putNull("SORTCODE");
                    }
                    if (!TextUtils.isEmpty(micr.getSortName())) {
                        values.put("SORTNAME", micr.getSortName());
                    } else {
                        values.putNull("SORTNAME");
                    }
                    values.put("PERMISSION", micr.getPermission());
                    values.put("MEMBERCOUNT", micr.getMemberCount());
                    values.put("ACTICLECOUNT", micr.getArticleCount());
                    values.put("REPLYCOUNT", micr.getReplyCount());
                    if (!TextUtils.isEmpty(micr.getIconImageUrl()))
                        values.put("ICONIMAGEURL", micr.getIconImageUrl());
                    else
                        values.putNull("ICONIMAGEURL");
                    values.put("longitude", micr.getLongitude());
                    values.put("latitude", micr.getLatitude());
                    values.put("CATEGORYID", micr.getId());
                    values.put("CREATETIME", micr.getCreateTime());
                    values.put("FIRSTMODERATORNAME", micr.getChiefName());
                    values.put("USERSTATE", micr.getUserState());
                    values.put("TIME_STAMP", new Date().getTime());
                    values.put("UPDATECOUNTSWITCH", micr.getUpdateCountSwitch());
                    context.getContentResolver().insert(recBbsModuleUri, values);
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tells whether the owner table has a row for this user and board code. It returns true or
     * false from the row count, and null when the cursor is null or the query throws, so callers
     * must handle a null Boolean.
     */
    public static Boolean isMyMicrobbs(Context context, int userId, User user, String mmbCode) {
        Cursor cursor = null;
        try {
            MicrobbsOwnerContentAdapter microbbsOwnerContentAdapter = new MicrobbsOwnerContentAdapter();
            Uri recBbsModuleUri = microbbsOwnerContentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(recBbsModuleUri, null, "USERID=? AND CATEGORYID=?", new String[]{String.valueOf(userId), mmbCode}, null);
            if (cursor != null) {
                // Any number of matching rows counts as true; for example two duplicate rows still
                // give true.
                boolean isMyReply = cursor.getCount() > 0;
                cursor.close();
                return isMyReply;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Tells whether the user has any row in the owner table. It returns false both when there are
     * no rows and when the query fails, so callers cannot tell the two apart.
     */
    public static boolean hasMicrobbsList(Context context, int userId) {
        Cursor cursor = null;
        try {
            MicrobbsOwnerContentAdapter microbbsOwnerContentAdapter = new MicrobbsOwnerContentAdapter();
            Uri ownerModuleUri = microbbsOwnerContentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(ownerModuleUri, null, "USERID=?", new String[]{String.valueOf(userId)}, null);
            if (cursor != null) {
                boolean hasList = cursor.getCount() > 0;
                cursor.close();
                return hasList;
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
     * Loads one joined-board row for a user and board id from the table behind
     * SecretMicrobbsContentAdapter. It returns null when no row matches, when the cursor is null,
     * or when reading throws.
     */
    public static MicrobbsBo getSecretMicrobbs(Context context, int userId, String categoryId) {
        Cursor cursor = null;
        try {
            SecretMicrobbsContentAdapter secretMicrobbsContentAdapter = new SecretMicrobbsContentAdapter();
            Uri recBbsModuleUri = secretMicrobbsContentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(recBbsModuleUri, null, "USERID=? AND CATEGORYID=?", new String[]{String.valueOf(userId), categoryId}, null);
            if (cursor != null) {
                int categoryIdIndex = cursor.getColumnIndex("CATEGORYID");
                int nameIndex = cursor.getColumnIndex("NAME");
                int chiefNameIndex = cursor.getColumnIndex("FIRSTMODERATORNAME");
                int memberCountIndex = cursor.getColumnIndex("MEMBERCOUNT");
                int articleCountIndex = cursor.getColumnIndex("ACTICLECOUNT");
                int replyCountIndex = cursor.getColumnIndex("REPLYCOUNT");
                int iconImageUrlIndex = cursor.getColumnIndex("ICONIMAGEURL");
                int permissionIndex = cursor.getColumnIndex("PERMISSION");
                int mmbStateIndex = cursor.getColumnIndex("USERSTATE");
                int createTimeIndex = cursor.getColumnIndex("CREATETIME");
                int userIdIndex = cursor.getColumnIndex("USERID");
                int updateCountSwitchIndex = cursor.getColumnIndex("UPDATECOUNTSWITCH");
                MicrobbsBo microbbs = null;
                // Only the first matching row is mapped; when nothing matches, the null set above
                // is returned after the cursor is closed.
                if (cursor.moveToFirst()) {
                    microbbs = new MicrobbsBo();
                    microbbs.setId((cursor.getString(categoryIdIndex)));
                    microbbs.setName((cursor.getString(nameIndex)));
                    microbbs.setChiefName(cursor.getString(chiefNameIndex));
                    microbbs.setPermission(cursor.getInt(permissionIndex));
                    microbbs.setArticleCount(cursor.getInt(articleCountIndex));
                    microbbs.setMemberCount(cursor.getInt(memberCountIndex));
                    microbbs.setReplyCount(cursor.getInt(replyCountIndex));
                    microbbs.setIconImageUrl(cursor.getString(iconImageUrlIndex));
                    microbbs.setCreateTime(cursor.getString(createTimeIndex));
                    // This assignment comes after the PERMISSION column read, so the returned
                    // board always has permission 3, whatever is stored.
                    microbbs.setPermission(3);
                    microbbs.setUserState(cursor.getInt(mmbStateIndex));
                    // Here the owner id is read from the USERID column; it equals the userId
                    // argument because the query filtered on it.
                    microbbs.setOwnerUserId(cursor.getInt(userIdIndex));
                    microbbs.setUpdateCountSwitch(cursor.getInt(updateCountSwitchIndex));
                }
                cursor.close();
                return microbbs;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }

    /**
     * Stores a board's member list as JSON in USERMEMBERS of the user's existing joined-board row.
     * It never creates a row: when no row matches it returns false, so updateJoinedMicrobbs must
     * have inserted the row first.
     */
    public synchronized static boolean updateSecretMicrobbsMemeber(Context context, int userId, String categoryId, List<Entity> list) {
        Cursor cursor = null;
        try {
            SecretMicrobbsContentAdapter secretMicrobbsContentAdapter = new SecretMicrobbsContentAdapter();
            Uri manageBbsModuleUri = secretMicrobbsContentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(
                    manageBbsModuleUri,
                    ContentProviderUtil.ID_PROJECTION,
                    "USERID=? AND CATEGORYID=?",
                    new String[]{String.valueOf(userId), categoryId},
                    null);

            String rowId = null;
            // Only whether a row exists is used; the row id read here is not used in the update's
            // selection.
            if (cursor.moveToLast()) {
                rowId = cursor.getString(0);
            }
            cursor.close();
            if (rowId == null)
                return false;
            String json = null;
            // A serialization failure is caught on its own and leaves json null, which the next
            // check turns into false before anything is written.
            try {
                json = JSONUtil.toJson(list);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (json == null)
                return false;
            ContentValues values = new ContentValues();
            values.put("USERMEMBERS", json);
            // The update selects by USERID and CATEGORYID, so every matching row gets the JSON,
            // not only the row found above.
            context.getContentResolver().update(
                    manageBbsModuleUri,
                    values,
                    "USERID=? AND CATEGORYID=?",
                    new String[]{String.valueOf(userId), categoryId});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    /**
     * Reads back the member list written by updateSecretMicrobbsMemeber and parses it into
     * UserNickName objects. It returns null when no row matches, when the stored column is null,
     * or when the query or parsing throws.
     */
    public synchronized static List<Entity> getSecretMicrobbsMemeber(Context context, int userId, String categoryId) {
        Cursor cursor = null;
        String json = null;
        try {
            SecretMicrobbsContentAdapter secretMicrobbsContentAdapter = new SecretMicrobbsContentAdapter();
            Uri recUserModuleUri = secretMicrobbsContentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(recUserModuleUri, MEMBER_PROJECTION, "USERID=? AND CATEGORYID=?",
                    new String[]{String.valueOf(userId), categoryId}, null);

            // With duplicate matching rows, moveToLast takes the JSON from the last one in cursor
            // order.
            if (cursor.moveToLast()) {
                json = cursor.getString(1);
            }
            cursor.close();
            if (json == null)
                return null;
            return JSONUtil.parse(json, UserNickName.class);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }

    /**
     * Replaces the whole tag table: delete with a null selection removes every row, then each
     * entity is inserted as a TAGID and TAGNAME pair. A null or empty list leaves the table empty.
     */
    public static boolean updateMicrobbsTag(Context context, List<Entity> list) {
        try {
            MicrobbsTagContentAdapter microbbsTagContentAdapter = new MicrobbsTagContentAdapter();
            Uri microbbsTagUri = microbbsTagContentAdapter.getContentUri(context);
            context.getContentResolver().delete(microbbsTagUri, null, null);
            ContentValues values = new ContentValues();
            if (list != null && list.size() > 0) {
                for (Entity entity : list) {
                    // Elements must be MicrobbsTag; another type throws, the catch returns false,
                    // and the table keeps only the tags inserted before that point.
                    MicrobbsTag micrTag = (MicrobbsTag) entity;
                    values.put("TAGID", micrTag.getId());
                    values.put("TAGNAME", micrTag.getName());
                    context.getContentResolver().insert(microbbsTagUri, values);
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads every stored tag. It returns null both when the table is empty and on failure, never
     * an empty list, unlike the board list readers above.
     */
    public static List<Entity> getMicrobbsTagList(Context context) {
        Cursor cursor = null;
        try {
            MicrobbsTagContentAdapter microbbsTagContentAdapter = new MicrobbsTagContentAdapter();
            Uri recBbsModuleUri = microbbsTagContentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(recBbsModuleUri, null, null, null, null);
            if (cursor != null) {
                int tagIdIndex = cursor.getColumnIndex("TAGID");
                int tagNameIndex = cursor.getColumnIndex("TAGNAME");
                List<Entity> list = null;
                // The list is only created when there is at least one row, which is why an empty
                // table yields null.
                if (cursor.getCount() > 0) {
                    list = new ArrayList<>();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        MicrobbsTag tag = new MicrobbsTag();
                        tag.setId((cursor.getString(tagIdIndex)));
                        tag.setName((cursor.getString(tagNameIndex)));
                        list.add(tag);
                    }
                }
                cursor.close();
                return list;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }

    /**
     * Runs the same steps against the same tag table as updateMicrobbsTag, so a call replaces the
     * whole tag set with the given tags.
     */
    public static boolean updateRecMicrobbs(Context context, List<Entity> list) {
        try {
            MicrobbsTagContentAdapter microbbsTagContentAdapter = new MicrobbsTagContentAdapter();
            Uri microbbsTagUri = microbbsTagContentAdapter.getContentUri(context);
            context.getContentResolver().delete(microbbsTagUri, null, null);
            ContentValues values = new ContentValues();
            if (list != null && list.size() > 0) {
                for (Entity entity : list) {
                    MicrobbsTag micrTag = (MicrobbsTag) entity;
                    values.put("TAGID", micrTag.getId());
                    values.put("TAGNAME", micrTag.getName());

                    context.getContentResolver().insert(microbbsTagUri, values);
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets ISMEMBER to 1 or 0 on every detail row with the given CATEGORYID, the flag getMicrobbs
     * turns back into a boolean. When no row matches, nothing changes and it still returns true;
     * only an exception gives false.
     */
    public static boolean setMicrobbsIsMember(Context context, String categoryId, boolean isMember) {
        try {
            MicrobbsModuleContentAdapter secretMicrobbsContentAdapter = new MicrobbsModuleContentAdapter();
            Uri bbsModuleUri = secretMicrobbsContentAdapter.getContentUri(context);
            ContentValues values = new ContentValues();
            values.put("ISMEMBER", isMember ? 1 : 0);
            context.getContentResolver().update(bbsModuleUri, values, "CATEGORYID=?",
                    new String[]{categoryId});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

}
