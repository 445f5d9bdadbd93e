/*
 * Keeps NewMicrobbsBo rows in a content-provider table and reads them back, where a row is
 * identified by its CATEGORYID together with the USERID of the owning login. Every method gets the
 * table Uri from a new NewMicrobbsContentAdapter, and a null User is mapped to
 * UserUtils.VISITORUSERID so visitor data has its own rows. The entity attached to an item is
 * written as UTF-8 JSON bytes in the ENTITYDATA column through LightJSONUtil and parsed back into
 * an Entity on read. insertOrUpdate checks for an existing row and then calls update or insert,
 * and it and the single-row and creator deletes call EventHandlerManager.notifyDataChanged(4)
 * afterwards. Errors are caught and printed, and callers see them only as false, null or an empty
 * item.
 */
package cn.ralvonex.light.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.MarkIdsList;
import cn.ralvonex.bo.User;
import cn.ralvonex.data.ContentAdapter;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.util.LightJSONUtil;
import cn.ralvonex.module.EventHandlerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的管理类
 *
 */
public class NewMicobbsDBDataManager {

    /**
     * 減少重复Query的情况.
     *
     * @param context      参数
     * @param categoryItem 参数
     * @param user         参数
     */
    public static void insertOrUpdate(Context context, NewMicrobbsBo categoryItem, User user) {
        // The probe asks only for _id, because the only thing used is whether a row for this
        // category and user exists.
        Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
        Cursor cursor = null;
        // Despite its name this holds the _id of the first matching row. It stays null when no row
        // matches, the cursor is null or the query throws, and each of those cases leads to insert
        // below.
        String categoryid = null;
        try {
            // 如果有该条目就更新
            cursor = context.getContentResolver().query(uri, new String[]{"_id"},
                    "CATEGORYID=? AND USERID=?", new String[]{categoryItem.getId(),
                            String.valueOf(user == null ? UserUtils.VISITORUSERID : user.getLoginId())}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    categoryid = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // A found row is updated in place through the same CATEGORYID and USERID selection, and a
        // missing row is inserted. Going through this method is what keeps a second row for the
        // same pair from being added.
        if (categoryid != null) {
            update(context, categoryItem, user);
        } else {
            insert(context, categoryItem, user);
        }
        // The notification is sent whichever branch ran and whether or not it worked, because
        // insert and update catch their own errors and this method does not check update's boolean
        // result.
        EventHandlerManager.getInstance().notifyDataChanged(4);
    }

    public static List<Entity> query(Context context, User loginUser) {
        // A null user is read as the visitor id, so this call always passes an id string and the
        // rows returned belong to that one user.
        return queryAll(context, loginUser == null ? String.valueOf(UserUtils.VISITORUSERID) : String.valueOf(loginUser.getLoginId()));
    }

    /**
     * Returns a new list, newest TIME_STAMP first. An empty or null loginUserId reads every user's
     * rows, and any other value filters on USERID. The list is empty when the cursor is null or
     * has no rows, and the method returns null instead of a partial list when any exception
     * reaches the outer catch.
     */
    public static List<Entity> queryAll(Context context, String loginUserId) {
        Uri uri = null;
        Cursor cursor = null;
        List<Entity> departmentItemBOList = null;
        try {
            uri = new NewMicrobbsContentAdapter().getContentUri(context);
            if (TextUtils.isEmpty(loginUserId)) {
                cursor = context.getContentResolver().query(uri, null, null, null, "TIME_STAMP desc");
            } else {
                cursor = context.getContentResolver().query(uri, null, "USERID=?", new String[]{loginUserId}, "TIME_STAMP desc");
            }

            departmentItemBOList = new ArrayList<Entity>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column positions are looked up once, before the loop, and reused for every
                    // row. An exception from any later read goes to the outer catch, and the
                    // method then returns null.
                    int nameIndex = cursor.getColumnIndex("NAME");
                    int categoryidIndex = cursor.getColumnIndex("CATEGORYID");
                    int unreadedNumberIndex = cursor.getColumnIndex("UNREADED_NUMBER");
                    int unreadedflagIndex = cursor.getColumnIndex("UNREADED_FLAG");
                    int typeIndex = cursor.getColumnIndex("TYPE");
                    int newContentTitleIndex = cursor.getColumnIndex("LATEST_CONTENT_TITLE");
                    int timeStampIndex = cursor.getColumnIndex("TIME_STAMP");
                    int deleteTimeIndex = cursor.getColumnIndex("DELETE_TIME");
                    int iconResIdIndex = cursor.getColumnIndex("ICON_RES_ID");
                    int deleteflagIndex = cursor.getColumnIndex("DELETE_FLAG");
                    int PERMISSIONIndex = cursor.getColumnIndex("PERMISSION");
                    int UNCLETYPEIndex = cursor.getColumnIndex("UNCLETYPE");
                    int failedIndex = cursor.getColumnIndex("FAILDE_FLAG");
                    int entityDataColumn = cursor.getColumnIndex("ENTITYDATA");
                    int liveStatusIndex = cursor.getColumnIndex("LIVE_STATUS");
                    int createUserIndex = cursor.getColumnIndex("CREATE_USER_ID");
                    int articleTypeIndex = cursor.getColumnIndex("ARTICLETYPE");
                    int indexIdIndex = cursor.getColumnIndex("INDEXID");
                    int bbsItemIndex = cursor.getColumnIndex("BBSITEMID");
                    int bbsArticleIndex = cursor.getColumnIndex("BBSARTICLEID");
                    // moveToFirst above has already placed the cursor on row one. The loop then
                    // reads and advances until it is past the last row, so each row becomes
                    // exactly one item.
                    while (!cursor.isAfterLast()) {
                        NewMicrobbsBo item = new NewMicrobbsBo();
                        item.setName(cursor.getString(nameIndex));
                        item.setId(cursor.getString(categoryidIndex));
                        item.setUnreadedNumber(cursor.getInt(unreadedNumberIndex));
                        item.setType(cursor.getInt(typeIndex));
                        item.setLatestContentTitle(cursor.getString(newContentTitleIndex));
                        item.setTime(cursor.getLong(timeStampIndex));
                        item.setDeleteTime(cursor.getLong(deleteTimeIndex));
                        item.setIconResId(cursor.getString(iconResIdIndex));
                        // Flags are stored as integers. Only a stored 1 becomes true, so 0 and any
                        // other value read as false.
                        item.setUnreadFlag(cursor.getInt(unreadedflagIndex) == 1);
                        item.setDeleted(cursor.getInt(deleteflagIndex) == 1);
                        item.setFailed(cursor.getInt(failedIndex) == 1);
                        item.setPermission(cursor.getInt(PERMISSIONIndex));
                        item.setUncleType(cursor.getInt(UNCLETYPEIndex));
                        item.setLiveStatus(cursor.getInt(liveStatusIndex));
                        item.setCreateUserId(cursor.getInt(createUserIndex));
                        item.setArticleType(cursor.getInt(articleTypeIndex));
                        item.setIndexId(cursor.getString(indexIdIndex));
                        item.setBbsItemId(cursor.getString(bbsItemIndex));
                        item.setBbsArticleId(cursor.getString(bbsArticleIndex));

                        // A null blob leaves the item without an entity. Otherwise the bytes are
                        // decoded as UTF-8 and parsed as JSON. A failed parse is caught right
                        // here, so the row is still added, only without its entity.
                        byte[] entityRawData = cursor.getBlob(entityDataColumn);
                        if (entityRawData != null) {
                            // 把二进制变字符串
                            String entityRawJson = new String(entityRawData, "UTF-8");
                            // 转换成对象
                            try {
                                Entity entity = (Entity) LightJSONUtil.parseString(entityRawJson);
                                item.setEntity(entity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        departmentItemBOList.add(item);
                        cursor.moveToNext();
                    }
                }
                // The cursor is closed and set to null on the normal path, so the finally block
                // closes it only when an exception came first.
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return departmentItemBOList;
    }

    /**
     * @param context     参数
     * @param categoryId  参数
     * @param loginUserId 参数
     * @return 数据库对象
     */
    public static NewMicrobbsBo queryItem(Context context, String categoryId, int loginUserId) {
        // Returns null when no row matches or the cursor is null. Returns a fresh empty
        // NewMicrobbsBo when reading the matched row throws, so callers can tell a read failure
        // (empty object) from no match (null). Unlike queryAll, this method does not read
        // PERMISSION or UNCLETYPE, so those fields keep the defaults of a new NewMicrobbsBo.
        Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
        Cursor cursor = null;
        NewMicrobbsBo item = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "CATEGORYID=? AND USERID=?", new String[]{categoryId, String.valueOf(loginUserId)}, null);
            // Only the first matching row is read, even if more than one row has the same category
            // and user.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // 读取失败时返回空对象
                NewMicrobbsBo emptyItem = new NewMicrobbsBo();
                try {
                    int nameIndex = cursor.getColumnIndex("NAME");
                    int categoryidIndex = cursor.getColumnIndex("CATEGORYID");
                    int unreadedNumberIndex = cursor.getColumnIndex("UNREADED_NUMBER");
                    int unreadedflagIndex = cursor.getColumnIndex("UNREADED_FLAG");
                    int typeIndex = cursor.getColumnIndex("TYPE");
                    int newContentTitleIndex = cursor.getColumnIndex("LATEST_CONTENT_TITLE");
                    int timeStampIndex = cursor.getColumnIndex("TIME_STAMP");
                    int deleteTimeIndex = cursor.getColumnIndex("DELETE_TIME");
                    int iconResIdIndex = cursor.getColumnIndex("ICON_RES_ID");
                    int deleteflagIndex = cursor.getColumnIndex("DELETE_FLAG");
                    int failedIndex = cursor.getColumnIndex("FAILDE_FLAG");
                    int entityDataColumn = cursor.getColumnIndex("ENTITYDATA");
                    int liveStatusIndex = cursor.getColumnIndex("LIVE_STATUS");
                    int createUserIndex = cursor.getColumnIndex("CREATE_USER_ID");
                    int articleTypeIndex = cursor.getColumnIndex("ARTICLETYPE");
                    int indexIdIndex = cursor.getColumnIndex("INDEXID");
                    int bbsItemIndex = cursor.getColumnIndex("BBSITEMID");
                    int bbsArticleIndex = cursor.getColumnIndex("BBSARTICLEID");

                    item = new NewMicrobbsBo();
                    item.setName(cursor.getString(nameIndex));
                    item.setId(cursor.getString(categoryidIndex));
                    item.setUnreadedNumber(cursor.getInt(unreadedNumberIndex));
                    item.setType(cursor.getInt(typeIndex));
                    item.setLatestContentTitle(cursor.getString(newContentTitleIndex));
                    item.setTime(cursor.getLong(timeStampIndex));
                    item.setDeleteTime(cursor.getLong(deleteTimeIndex));
                    item.setIconResId(cursor.getString(iconResIdIndex));
                    item.setUnreadFlag(cursor.getInt(unreadedflagIndex) == 1);
                    item.setDeleted(cursor.getInt(deleteflagIndex) == 1);
                    item.setFailed((cursor.getInt(failedIndex) == 1));
                    item.setLiveStatus(cursor.getInt(liveStatusIndex));
                    item.setCreateUserId(cursor.getInt(createUserIndex));
                    item.setArticleType(cursor.getInt(articleTypeIndex));
                    item.setIndexId(cursor.getString(indexIdIndex));
                    item.setBbsItemId(cursor.getString(bbsItemIndex));
                    item.setBbsArticleId(cursor.getString(bbsArticleIndex));
                    byte[] entityRawData = cursor.getBlob(entityDataColumn);
                    // A missing blob leaves the entity unset. A JSON parse failure is handled
                    // locally, so the other fields already read are still returned.
                    if (entityRawData != null) {
                        // 把二进制变字符串
                        String entityRawJson = new String(entityRawData, "UTF-8");
                        // 转换成对象
                        try {
                            Entity entity = (Entity) LightJSONUtil.parseString(entityRawJson);
                            item.setEntity(entity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return emptyItem;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return item;
        }
        // The cursor is closed here after the read succeeds, and an error from close is printed
        // and ignored.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * 插入条目.
     *
     * @param context 参数
     * @param category 参数
     * @param user 参数
     */
    public static void insert(Context context, NewMicrobbsBo category, User user) {
        // Writes a complete row, including the USERID and CATEGORYID keys, and makes no check for
        // an existing row. Callers that may already have the pair stored should use
        // insertOrUpdate. A Throwable from any step, including a null category, is printed and the
        // row is not written.
        try {
            Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
            ContentValues cv = new ContentValues();
            // This is the same visitor fallback used by the selections elsewhere, so rows written
            // for a null user can later be found with UserUtils.VISITORUSERID.
            cv.put("USERID", user == null ? UserUtils.VISITORUSERID : user.getLoginId());
            cv.put("NAME", category.getName());
            cv.put("ICON_RES_ID", category.getIconResId());
            cv.put("CATEGORYID", category.getId());
            cv.put("LATEST_CONTENT_TITLE", category.getLatestContentTitle());
            cv.put("UNREADED_NUMBER", category.getUnreadedNumber());
            cv.put("TIME_STAMP", category.getTime());
            cv.put("DELETE_TIME", category.getDeleteTime());
            cv.put("TYPE", category.getType());
            cv.put("UNREADED_FLAG", category.isUnreadFlag() ? 1 : 0);
            cv.put("DELETE_FLAG", category.isDeleted() ? 1 : 0);
            cv.put("PERMISSION", category.getPermission());
            cv.put("UNCLETYPE", category.getUncleType());
            cv.put("FAILDE_FLAG", category.isFailed());
            cv.put("LIVE_STATUS", category.getLiveStatus());
            cv.put("CREATE_USER_ID", category.getCreateUserId());
            cv.put("ARTICLETYPE", category.getArticleType());
            cv.put("INDEXID", category.getIndexId());
            cv.put("BBSITEMID", category.getBbsItemId());
            cv.put("BBSARTICLEID", category.getBbsArticleId());

            // The entity is serialised only when it implements JsonParsable. In any other case
            // ENTITYDATA is not included in the values at all. If serialisation fails, the column
            // is set to NULL explicitly.
            Entity entity = category.getEntity();
            if (entity != null && entity instanceof JsonParsable) {
                try {
                    String entityJsonStr = LightJSONUtil.toJsonString((JsonParsable) entity);
                    cv.put("ENTITYDATA", entityJsonStr.getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    cv.putNull("ENTITYDATA");
                }
            }
            context.getContentResolver().insert(uri, cv);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 插入条目.
     *
     * @param context      context
     * @param categoryList list
     * @param user         user
     * @param isClearDB    true 则先删除该用户的全部数据
     */
    public static void insertList(Context context, List<Entity> categoryList, User user, boolean isClearDB) {
        // Inserts each item as its own call, not as a batch. A failure partway through therefore
        // leaves the rows inserted so far, and also any delete already done.
        try {
            Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
            String userId = String.valueOf(user == null ? UserUtils.VISITORUSERID : user.getLoginId());

            // The empty check comes before the clear. With isClearDB true and an empty or null
            // list, the user's old rows are kept, not wiped.
            if (categoryList == null || categoryList.size() == 0) {
                return;
            }
            // The clear removes only this user's rows. For example, user 7 with isClearDB true
            // deletes the rows whose USERID is "7" and then inserts the new list.
            if (isClearDB) {
                context.getContentResolver().delete(uri, "USERID=?", new String[]{userId});
            }
            for (Entity item : categoryList) {
                // Every element must be a NewMicrobbsBo. A different type throws
                // ClassCastException, which is caught by the outer catch and ends the loop, so the
                // remaining items are skipped.
                NewMicrobbsBo category = (NewMicrobbsBo) item;
                ContentValues cv = new ContentValues();
                cv.put("USERID", userId);
                cv.put("NAME", category.getName());
                cv.put("ICON_RES_ID", category.getIconResId());
                cv.put("CATEGORYID", category.getId());
                cv.put("LATEST_CONTENT_TITLE", category.getLatestContentTitle());
                cv.put("UNREADED_NUMBER", category.getUnreadedNumber());
                cv.put("TIME_STAMP", category.getTime());
                cv.put("DELETE_TIME", category.getDeleteTime());
                cv.put("TYPE", category.getType());
                cv.put("UNREADED_FLAG", category.isUnreadFlag() ? 1 : 0);
                cv.put("DELETE_FLAG", category.isDeleted() ? 1 : 0);
                cv.put("PERMISSION", category.getPermission());
                cv.put("UNCLETYPE", category.getUncleType());
                cv.put("FAILDE_FLAG", category.isFailed());
                cv.put("LIVE_STATUS", category.getLiveStatus());
                cv.put("CREATE_USER_ID", category.getCreateUserId());
                cv.put("ARTICLETYPE", category.getArticleType());
                cv.put("INDEXID", category.getIndexId());
                cv.put("BBSITEMID", category.getBbsItemId());
                cv.put("BBSARTICLEID", category.getBbsArticleId());

                Entity entity = category.getEntity();
                if (entity != null && entity instanceof JsonParsable) {
                    try {
                        String entityJsonStr = LightJSONUtil.toJsonString((JsonParsable) entity);
                        cv.put("ENTITYDATA", entityJsonStr.getBytes("UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        cv.putNull("ENTITYDATA");
                    }
                }
                // Same per-row shape as insert, but USERID is written as the string computed once
                // above. The items are not checked against existing rows, so without isClearDB,
                // repeating a category adds another row.
                context.getContentResolver().insert(uri, cv);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 更新条目.
     */
    public static boolean update(Context context, NewMicrobbsBo category, User user) {
        // Changes the row matched by category id and user. USERID, CATEGORYID, TYPE, PERMISSION
        // and UNCLETYPE are not in the values, so their stored values are kept. The method returns
        // true whenever the call does not throw, even if no row matched, because the count from
        // update is ignored.
        try {
            Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
            ContentValues cv = new ContentValues();
            cv.put("NAME", category.getName());
            cv.put("ICON_RES_ID", category.getIconResId());
            cv.put("LATEST_CONTENT_TITLE", category.getLatestContentTitle());
            cv.put("UNREADED_NUMBER", category.getUnreadedNumber());
            cv.put("TIME_STAMP", category.getTime());
            cv.put("DELETE_TIME", category.getDeleteTime());
            cv.put("UNREADED_FLAG", category.isUnreadFlag() ? 1 : 0);
            cv.put("DELETE_FLAG", category.isDeleted() ? 1 : 0);
            cv.put("FAILDE_FLAG", category.isFailed() ? 1 : 0);
            cv.put("LIVE_STATUS", category.getLiveStatus());
            cv.put("CREATE_USER_ID", category.getCreateUserId());
            cv.put("ARTICLETYPE", category.getArticleType());
            cv.put("INDEXID", category.getIndexId());
            cv.put("BBSITEMID", category.getBbsItemId());
            cv.put("BBSARTICLEID", category.getBbsArticleId());

            // When the entity is absent or does not implement JsonParsable, ENTITYDATA is left out
            // of the values and the stored blob is kept. Only a failed serialisation writes NULL
            // over it.
            Entity entity = category.getEntity();
            if (entity != null && entity instanceof JsonParsable) {
                try {
                    String entityJsonStr = LightJSONUtil.toJsonString((JsonParsable) entity);
                    cv.put("ENTITYDATA", entityJsonStr.getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    cv.putNull("ENTITYDATA");
                }
            }
            context.getContentResolver().update(uri, cv, "CATEGORYID=? AND USERID=?", new String[]{category.getId(), String.valueOf(user == null ? UserUtils.VISITORUSERID : user.getLoginId())});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新
     */
    public static boolean updateFailedFalg(Context context, String microId, boolean isFailFlag, User loginUser, boolean isUpdateCacheFlag) {
        // Sets FAILDE_FLAG to 1 or 0. When isUpdateCacheFlag is true, the same value is also
        // written to UNCLETYPE. For example, (id, true, user, true) writes FAILDE_FLAG=1 and
        // UNCLETYPE=1, while (id, false, user, false) writes only FAILDE_FLAG=0. The method
        // returns true even when no row matched.
        try {
            Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
            ContentValues cv = new ContentValues();
            cv.put("FAILDE_FLAG", isFailFlag ? 1 : 0);
            if (isUpdateCacheFlag) {
                cv.put("UNCLETYPE", isFailFlag ? 1 : 0);
            }
            context.getContentResolver().update(uri, cv, "CATEGORYID=? AND USERID=?", new String[]{microId, String.valueOf(loginUser == null ? UserUtils.VISITORUSERID : loginUser.getLoginId())});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新条目.
     *
     * @param context 参数
     * @param user 参数
     * @return 状态
     */
    private static boolean updateItem(Context context, NewMicrobbsBo category, User user, ContentAdapter adapter) {
        // Writes a narrower set of columns than update: unread count, latest title, the three
        // flags, live status, creator and entity. Name, icon, time stamps, index and bbs ids keep
        // their stored values. The adapter is passed in so that updateList can share one instance
        // across all items.
        try {
            Uri uri = adapter.getContentUri(context);
            ContentValues cv = new ContentValues();
            cv.put("UNREADED_NUMBER", category.getUnreadedNumber());
            cv.put("LATEST_CONTENT_TITLE", category.getLatestContentTitle());
            cv.put("UNREADED_FLAG", category.isUnreadFlag() ? 1 : 0);
            cv.put("DELETE_FLAG", category.isDeleted() ? 1 : 0);
            cv.put("FAILDE_FLAG", category.isFailed() ? 1 : 0);
            cv.put("LIVE_STATUS", category.getLiveStatus());
            cv.put("CREATE_USER_ID", category.getCreateUserId());
            // The entity follows the same rule as in update: it is omitted and keeps the stored
            // blob unless it implements JsonParsable, and it becomes NULL only when serialisation
            // fails.
            Entity entity = category.getEntity();
            if (entity != null && entity instanceof JsonParsable) {
                try {
                    String entityJsonStr = LightJSONUtil.toJsonString((JsonParsable) entity);
                    cv.put("ENTITYDATA", entityJsonStr.getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    cv.putNull("ENTITYDATA");
                }
            }
            context.getContentResolver().update(uri, cv, "CATEGORYID=? AND USERID=?", new String[]{category.getId(), String.valueOf(user == null ? UserUtils.VISITORUSERID : user.getLoginId())});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新条目.
     */
    public static void updateList(Context context, List<Entity> categoryList, User user) {
        // Updates each item separately through updateItem. An error inside one item's update is
        // caught there, and the loop goes on. The cast to NewMicrobbsBo happens here, though, so a
        // wrong element type is caught by this method's catch and ends the loop. No change
        // notification is sent.
        try {
            NewMicrobbsContentAdapter adapter = new NewMicrobbsContentAdapter();
            if (categoryList == null || categoryList.size() == 0) {
                return;
            }
            for (Entity item : categoryList) {
                updateItem(context, (NewMicrobbsBo) item, user, adapter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 删除条目.
     *
     * @param context 参数
     * @param loginUserId 参数
     * @return 状态
     */
    public static boolean delete(Context context, NewMicrobbsBo category, int loginUserId) {
        // The Uri is built outside the try, so an exception from getContentUri reaches the caller.
        // Only exceptions from the delete itself turn into false.
        Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
        try {
            context.getContentResolver().delete(uri, "CATEGORYID=? AND USERID=?",
                    new String[]{category.getId(), String.valueOf(loginUserId)});

            // The notification runs after any delete call that does not throw, including one that
            // removed no rows.
            EventHandlerManager.getInstance().notifyDataChanged(4);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除条目.
     *
     * @param context     参数
     * @param categoryId  参数
     * @param loginUserId 参数
     * @return 状态
     */
    public static boolean delete(Context context, String categoryId, int loginUserId) {
        // Works like the overload above but takes the category id directly, which lets a caller
        // delete without building a NewMicrobbsBo.
        Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
        try {
            context.getContentResolver().delete(uri, "CATEGORYID=? AND USERID=?",
                    new String[]{categoryId, String.valueOf(loginUserId)});

            EventHandlerManager.getInstance().notifyDataChanged(4);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除条目.
     *
     * @param context 参数
     * @param loginUserId user_id
     * @return 状态
     */
    public static boolean deleteByCreateUserId(Context context, String createUserId, int loginUserId) {
        // Removes every row of this login whose CREATE_USER_ID equals createUserId. This can be
        // several categories at once, and the notification follows as in the other deletes.
        Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
        try {
            context.getContentResolver().delete(uri, "CREATE_USER_ID=? AND USERID=?",
                    new String[]{createUserId, String.valueOf(loginUserId)});

            EventHandlerManager.getInstance().notifyDataChanged(4);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param context      context
     * @param categoryIds  categoryIds
     */
    public static boolean deleteMulti(Context context, String[] categoryIds) {
        // Returns false at once for a null or empty array, and otherwise sends one batch with a
        // delete per id.
        if (categoryIds == null || categoryIds.length < 1) {
            return false;
        }
        try {
            NewMicrobbsContentAdapter adapter = new NewMicrobbsContentAdapter();
            Uri uri = adapter.getContentUri(context);
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (String objectId : categoryIds) {
                // The selection has no USERID condition, so each id removes the matching category
                // rows of every user, not only those of the current login.
                operations.add(ContentProviderOperation.newDelete(uri).withSelection("CATEGORYID=? ", new String[]{objectId}).build());
            }
            // applyBatch needs the provider authority as well as the Uri, and both come from the
            // same adapter so they refer to the same provider. No change notification is sent
            // after the batch.
            String authority = adapter.getAuthority(context);
            context.getContentResolver().applyBatch(authority, operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除多条数据
     *
     * @param context     参数
     * @param loginUserId 参数
     * @return 状态
     */
    public static boolean deleteMarks(Context context, MarkIdsList ids, int loginUserId) {
        // ids itself must not be null, because getList is called before any check. An empty or
        // null list returns false without touching the table.
        List<String> idList = ids.getList();
        if (idList == null || idList.size() < 1) {
            return false;
        }
        try {
            NewMicrobbsContentAdapter adapter = new NewMicrobbsContentAdapter();
            Uri uri = adapter.getContentUri(context);
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (String fileId : idList) {
                // Unlike deleteMulti, each delete is limited to loginUserId, so the same ids
                // stored for other users stay in place.
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("CATEGORYID=? AND USERID=?", new String[]{fileId, String.valueOf(loginUserId)}).build());
            }
            String authority = adapter.getAuthority(context);
            context.getContentResolver().applyBatch(authority, operations);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断条目是否存在.
     *
     * @param context 参数
     * @return 是否存在
     */
    public static boolean isExist(Context context, NewMicrobbsBo category, int loginUserId) {
        // A row exists when the query for this category and user returns at least one row. A null
        // cursor, zero rows or a thrown exception all give false. For example, if the category is
        // stored only under USERID 3, asking with loginUserId 5 returns false.
        Uri uri = new NewMicrobbsContentAdapter().getContentUri(context);
        // The default of true is returned only when the cursor had rows, because each path that
        // finds no row returns false before the final close.
        boolean isExist = true;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "CATEGORYID=? AND USERID=?", new String[]{category.getId(), String.valueOf(loginUserId)}, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() <= 0) {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            isExist = false;
            e.printStackTrace();
            return isExist;
        }
        try {
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isExist;
    }

    /**
     * Returns the TIME_STAMP of the first row for this category and user. The user id is taken
     * here as a string, not an int.
     */
    public static long getTheNewest(Context context, String categoryId, String loginUserId) {
        Uri uri = null;
        Cursor cursor = null;
        try {
            uri = new NewMicrobbsContentAdapter().getContentUri(context);
            cursor = context.getContentResolver().query(uri, null, "CATEGORYID=? AND USERID=?", new String[]{categoryId, loginUserId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int timeStampIndex = cursor.getColumnIndex("TIME_STAMP");
                long time = cursor.getLong(timeStampIndex);
                return time;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // When no row matches, the cursor is null or the query throws, the current time is
        // returned, not 0. A category with no stored row therefore counts as having a time stamp
        // of now.
        return System.currentTimeMillis();
    }
}
