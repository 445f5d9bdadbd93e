/*
 * Reads and writes draft rows through the ContentResolver, using the drafts URI from
 * DraftContentAdapter, so every query, insert, update and delete goes through the content
 * provider. Both add methods record the _id of the row they last wrote in the static mCurrentId,
 * which callers read back through getCurrentId. That value is shared by all callers and is
 * overwritten by each save. Most methods catch errors, print them and return false or null, so
 * callers learn of a failure only from that return value.
 */
package cn.ralvonex.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.Draft;
import cn.ralvonex.util.ContentProviderUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftDataManager {
    @SuppressWarnings("unused")
    private final static String TAG = "DraftDataManager";
    /** 当前数据库id */
    private static String mCurrentId;

    /**
     * 
     * <p>
     * 根据id获取草稿的信息
     * </p>
     *
     * @param context
     * @param id 数据库id
     * @return Draft对象,不存在时为null
     */
    public static Draft getDraft(Context context, int id) {
        // Queries all columns of the row whose _id equals id and copies the first match into a new
        // Draft; USERID and TIME_STAMP are not read. IS_UPLOAD becomes true only when it is stored
        // as exactly 1.
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = getContentUri(context);
            String selection = "_id=?";
            String[] selectionArgs = { String.valueOf(id) };

            cursor = resolver.query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                Draft draftBO = new Draft();
                draftBO.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                draftBO.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                draftBO.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                draftBO.setCategoryid(cursor.getString(cursor.getColumnIndex("CATEGORYID")));
                draftBO.setCategory(cursor.getString(cursor.getColumnIndex("CATEGORY")));
                draftBO.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                draftBO.setImagepath(cursor.getString(cursor.getColumnIndex("IMAGEPATH")));
                draftBO.setVoicepath(cursor.getString(cursor.getColumnIndex("VOICEPATH")));
                draftBO.setVoiceTime(cursor.getInt(cursor.getColumnIndex("VOICETIME")));
                draftBO.setIsSecretbuluo(cursor.getInt(cursor.getColumnIndex("ISSECRETBULUO")));
                draftBO.setReplyid(cursor.getInt(cursor.getColumnIndex("REPLYID")));
                draftBO.setVideo_path(cursor.getString(cursor.getColumnIndex("VIDEO_PATH")));
                draftBO.setVideo_summary(cursor.getString(cursor.getColumnIndex("VIDEO_SUMMARY")));
                draftBO.setUploaded(1 == cursor.getInt(cursor.getColumnIndex("IS_UPLOAD")));
                draftBO.setVideoIds(cursor.getString(cursor.getColumnIndex("VIDEO_IDS")));
                draftBO.setVote(cursor.getString(cursor.getColumnIndex("VOTE")));
                draftBO.setLocalImagePath(cursor.getString(cursor.getColumnIndex("LOACALIMAGEPATH")));
                draftBO.setPayNum(cursor.getInt(cursor.getColumnIndex("PAYNUM")));
                return draftBO;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns, so the cursor is closed after the
            // Draft has been filled.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 
     * <p>
     * 根据id获取草稿的声音路径
     * </p>
     *
     * @param context
     * @param id 数据库id
     * @return 声音路径
     */
    public static String getItemVoicePath(Context context, int id) {
        Cursor cursor = null;
        try {
            String selection = "_id=?";
            String[] selectionArgs = { String.valueOf(id) };
            ContentResolver resolver = context.getContentResolver();

            cursor = resolver.query(getContentUri(context), null, selection, selectionArgs, null);

            // Returns null both when no row has this _id and when the row's VOICEPATH is null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("VOICEPATH")) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }       
    }

    /**
     * 添加草稿
     * 
     * @param context
     * @param userId
     * @param draft
     * @param id
     */
    public static boolean addDraft(Context context, int userId, Draft draft, String id) {
        // Unpacks the Draft into the long overload. The video path, summary and upload flag are
        // not passed, so this route never writes those columns. id is the row id as a string, and
        // null means a new row.
        String title = draft.getTitle();
        String content = draft.getContent();
        int type = draft.getType();
        String categoryid = draft.getCategoryid();
        String category = draft.getCategory();
        String name = draft.getName();
        String imagepath = draft.getImagepath();
        String voicepath = draft.getVoicepath();
        int voicetime = draft.getVoiceTime();
        int isSecretbuluo = draft.getIsSecretbuluo();
        int replyid = draft.getReplyid();
        String videoIds = draft.getVideoIds();
        String vote = draft.getVote();
        String localImagePath = draft.getLocalImagePath();
        int payNum = draft.getPayNum();
        return addDraft(context, userId, id, title, content, type, categoryid, category, name, imagepath, voicepath, voicetime, isSecretbuluo, replyid, videoIds, vote, localImagePath, payNum);
    }

    /**
     * 添加视频草稿
     */
    public static boolean addVideoDraft(Context context, int userId, Draft draft, int id) {
        // Stays 0 unless an existing row is chosen for reuse; 0 means a new row is inserted.
        int draft_id = 0;
        String video_summary = draft.getVideo_summary();
        String draft_categoryid = draft.getCategoryid();
        String draft_category = draft.getCategory();
        String videoPath = draft.getVideo_path();
        String draft_name = draft.getName();
        int type = draft.getType();
        boolean isUpload = draft.isUploaded();
        String videoIds = draft.getVideoIds();

        // 存数据库
        ContentValues values = new ContentValues();
        // The summary, category id, video ids and upload flag are put only when present. An update
        // therefore keeps the stored values of those columns instead of clearing them, and
        // IS_UPLOAD is never reset to 0 here.
        if (!TextUtils.isEmpty(video_summary)) {
            values.put("VIDEO_SUMMARY", video_summary);
        }
        values.put("USERID", userId);
        values.put("TYPE", type);
        if (!TextUtils.isEmpty(draft_categoryid)) {
            values.put("CATEGORYID", draft_categoryid);
        }
        values.put("CATEGORY", draft_category);
        values.put("VIDEO_PATH", videoPath);
        values.put("TIME_STAMP", new Date().getTime());
        if (!TextUtils.isEmpty(videoIds)) {
            values.put("VIDEO_IDS", videoIds);
        }
        if (isUpload) {
            values.put("IS_UPLOAD", 1);
        }
        values.put("NAME", draft_name);

        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = getContentUri(context);
            String selection = null;
            String[] selectionArgs = null;
            // With a positive id, rows that match either the id or the same video path are
            // candidates. Otherwise only rows with the same video path are.
            if (id > 0) {
                selection = "_id=? or VIDEO_PATH=?";
                selectionArgs = new String[]{String.valueOf(id), videoPath};
            } else {
                selection = "VIDEO_PATH=?";
                selectionArgs = new String[]{videoPath};
            }

            cursor = resolver.query(uri, new String[]{"_id", "VIDEO_SUMMARY"}, selection, selectionArgs, null);

            if (cursor != null) {
                int count = cursor.getCount();
                // With several candidates, rows are read in provider order until one has _id equal
                // to id. Summaries and ids are kept so the fallback can pick the first row without
                // a summary. Example: id=5 with rows (3,"x"),(5,"y") picks 5; id=0 with rows
                // (3,"x"),(7,null) picks 7.
                if (count > 1) {
                    String[] summarys = new String[count];
                    int[] ids = new int[count];
                    int index = 0;
                    int summaryindex = 0;
                    int _id;
                    while (cursor.moveToNext()) {
                        _id = cursor.getInt(0);
                        ids[summaryindex] = _id;

                        summaryindex++;
                        summarys[index++] = cursor.getString(1);
                        if (id > 0 && id == _id) {// 草稿id
                            draft_id = _id;
                            break;
                        }
                    }

                    // Runs only when no row matched id. Entries after an early break would stay
                    // null and 0, but that case never reaches here, because a break leaves
                    // draft_id positive.
                    if (draft_id <= 0) {
                        for (int i = 0; i < count; i++) {
                            if (TextUtils.isEmpty(summarys[i])) {
                                draft_id = ids[i];
                                break;
                            }
                        }

                    }

                } else {
                    // With zero or one candidate, this while acts as a single if. An empty cursor
                    // skips it. A single row is reused when it has the given id or has no summary;
                    // otherwise a new row is inserted.
                    while (cursor.moveToFirst()) {
                        int _id = cursor.getInt(0);
                        String summary = cursor.getString(1);
                        if (id > 0 && id == _id) {// 草稿id
                            draft_id = _id;
                        } else if (TextUtils.isEmpty(summary)) {// 没有视频简介的记录
                            draft_id = _id;
                        }
                        break;
                    }
                }
            }

            cursor.close();
            // A reused row is rewritten with the values built above and its id is recorded;
            // TIME_STAMP is refreshed on each save.
            if (draft_id > 0) {
                resolver.update(uri, values, "_id=?", new String[]{String.valueOf(draft_id)});
                mCurrentId = String.valueOf(draft_id);
            } else {
                resolver.insert(uri, values);
                // No sort order is given, so the recorded _id is that of the last row in the order
                // the provider returns.
                cursor = context.getContentResolver().query(getContentUri(context), ContentProviderUtil.ID_PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToLast()) {
                        mCurrentId = cursor.getString(0);
                    }
                    cursor.close();
                } 
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Also true when nothing matched and a row was inserted; only an exception gives false.
        return true;
    }

    /**
     * 添加草稿
     */
    public static boolean addDraft(Context context, int userId, String draftId, String title, String content, int type, String categoryid, String category, String name, String imagepath, String voicepath, int voicetime, int isSecretbuluo, int replyid, String videoIds, String vote, String localImagePath, int payNum) {
        // The two cursors are tracked separately so the finally block can close whichever one the
        // chosen branch opened.
        Cursor cursor = null;
        Cursor idCursor = null;
        String id = null;
        try {
            Uri uri = getContentUri(context);
            // Every field is written, nulls included, so an update overwrites all these columns.
            // Only VIDEO_IDS is skipped when empty, which keeps its stored value.
            ContentValues values = new ContentValues();
            values.put("TITLE", title);
            values.put("USERID", userId);
            values.put("TYPE", type);
            values.put("CATEGORYID", categoryid);
            values.put("CATEGORY", category);
            values.put("NAME", name);
            values.put("IMAGEPATH", imagepath);
            values.put("VOICEPATH", voicepath);
            values.put("VOICETIME", voicetime);
            values.put("TIME_STAMP", new Date().getTime());
            values.put("CONTENT", content);
            values.put("ISSECRETBULUO", isSecretbuluo);
            values.put("REPLYID", replyid);
            values.put("VOTE", vote);
            values.put("LOACALIMAGEPATH", localImagePath);
            values.put("PAYNUM", payNum);
            if (!TextUtils.isEmpty(videoIds)) {
                values.put("VIDEO_IDS", videoIds);
            }
            ContentResolver resolver = context.getContentResolver();
            // A null draftId means the draft has not been saved yet. The insert is followed by an
            // unsorted id query, and its last row gives mCurrentId.
            if (draftId == null) { // 数据库没有草稿,进行插入
            
                resolver.insert(uri, values);
                idCursor = context.getContentResolver().query(getContentUri(context), ContentProviderUtil.ID_PROJECTION, null, null, null);
                if (idCursor != null) {
                    if (idCursor.moveToLast()) {
                        mCurrentId = idCursor.getString(0);
                    }
                    idCursor.close();
                }               
                return true;
            } else {// 数据库有草稿,进行更新
                String selection = "_id=?";
                String[] selectionArgs = { draftId };
                // Checks that the row still exists before updating. A null cursor is the only
                // failure this branch reports.
                cursor = resolver.query(getContentUri(context), ContentProviderUtil.ID_PROJECTION, selection, selectionArgs, null);
                if (cursor == null) {
                    return false;
                }
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
                cursor.close();

                // 判断是否已经保存过草稿
                if (draftId.equals(id)) {
                    resolver.update(uri, values, "_id=?", new String[] { id });
                }
                mCurrentId = draftId;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (idCursor != null && !idCursor.isClosed()) {
                idCursor.close();
            }
        }
    }

    /**
     * 根据用户的id删除草稿
     * @param context
     * @param userId
     * @return boolean
     */
    public static boolean clearDraft(Context context, int userId) {
        try {
            Uri uri = getContentUri(context);
            // Deletes every draft whose USERID equals userId. True means no exception was thrown,
            // not that any row was removed.
            String selection = "USERID=?";
            String[] selectionArgs = { String.valueOf(userId) };

            context.getContentResolver().delete(uri, selection, selectionArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 清空所有草稿
     * @param context
     * @return boolean
     */
    public static boolean clearDraft(Context context) {
        try {
            Uri uri = getContentUri(context);
            // A null selection and null args remove all rows at the drafts URI.
            context.getContentResolver().delete(uri, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除草稿
     * 
     * @param context
     * @param id  草稿id
     * @return boolean
     */
    public static boolean deleteDraft(Context context, int id) {
        try {
            Uri uri = getContentUri(context);
            String selection = "_id=?";
            String[] selectionArgs = { String.valueOf(id) };

            // Returns true even when no row has this id, because the delete count is not checked.
            context.getContentResolver().delete(uri, selection, selectionArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 获取所有录音的path
     * 
     * @param context
     * @return 返回所有录音的path
     */
    public static List<String> getAllVoicePathList(Context context) {
        // Collects the non-empty VOICEPATH values of all drafts, duplicates included. Unlike the
        // other readers, this method does not catch exceptions; a null cursor gives an empty list.
        List<String> voicePaths = new ArrayList<String>();
        Uri uri = getContentUri(context);

        Cursor cursor = context.getContentResolver().query(uri, new String[] { "VOICEPATH" }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String voicepath = cursor.getString(cursor.getColumnIndex("VOICEPATH"));
                if (!TextUtils.isEmpty(voicepath)) {
                    voicePaths.add(voicepath);
                }
            }
            cursor.close();
        }
        return voicePaths;
    }

    /**
     * 更新该视频路径对应记录的上传状态,没有记录时插入一条
     */
    public static boolean updateVideoUploadStatus(Context context, boolean isUpload, String videoPath) {
       
        Uri uri = getContentUri(context);;
        Cursor cursor = null;
        try {
            // Finds every row that shares this video path. All of them get the new upload flag.
            // When there are none, a new row holding only the path and the flag is inserted.
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION, "VIDEO_PATH=?", new String[]{videoPath}, null);

            if (cursor.getCount() > 0) {
                // The ids are joined with commas and split again, so N ids give N '?'
                // placeholders. For ids 4 and 9 the clause becomes _id in(?,?) with args
                // {"4","9"}.
                StringBuffer sb = new StringBuffer();
                while (cursor.moveToNext()) {
                    sb.append(cursor.getString(0));
                    sb.append(",");
                }

                cursor.close();

                // Drops the trailing comma that the loop appends after the last id.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length()-1);
                }

                // 每个id对应一个占位符
                String[] ids = sb.toString().split(",");
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    placeholders.append(i == 0 ? "?" : ",?");
                }

                ContentValues values = new ContentValues();
                values.put("IS_UPLOAD", isUpload);
                context.getContentResolver().update(uri, values, "_id in(" + placeholders + ")", ids);
            } else {
                ContentValues values = new ContentValues();
                values.put("VIDEO_PATH", videoPath);
                values.put("IS_UPLOAD", isUpload);
                context.getContentResolver().insert(uri, values);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return true;

    }
    
    /**
     * Creates a new adapter on each call; the URI is built from the context's authority and the
     * adapter's PATH.
     */
    private static Uri getContentUri(Context context) {
        return (new DraftContentAdapter()).getContentUri(context);
    }

    public static String getCurrentId() {
        return mCurrentId;
    }

    /**
     * Lets callers reset or preset the value that getCurrentId returns; the next add call
     * overwrites it.
     */
    public static void setCurrentId(String currentId) {
        DraftDataManager.mCurrentId = currentId;
    }
}
