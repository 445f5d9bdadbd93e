/*
 * Stores and reads splash-screen plan records through the app's content provider, taking the URI
 * and authority from SplashPlanContentAdapter. Reads query the provider and turn each row into a
 * SplashPlanImage with parseSplashPlanImage. Writes and cleanup collect ContentProviderOperations
 * and send them in one applyBatch call per method. After a batch succeeds, the image files named
 * by the affected records are removed from local storage through deleteSplashPlanImageFile. Most
 * errors are printed and swallowed, so callers usually get null or false rather than an exception.
 */
package cn.ralvonex.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.SplashPlanImage;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.StringUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 启动页计划DB管理类
 */
public class SplashPlanDBDataManager {
    @SuppressWarnings("unused")
    private static final String TAG = "SplashPlanDBDataManager";
    /**
     * Raw SQL text for TB_SPLASH_PLAN_IMAGE, whose ? placeholders are bound by position; the
     * insert takes five values in the listed column order.
     */
    private static final String QUERY_ALL_SQL = "select * from TB_SPLASH_PLAN_IMAGE";
    private static final String QUERY_BY_FESTIVAL_ID_SQL = "select * from TB_SPLASH_PLAN_IMAGE where FESTIVAL_ID = ?";
    private static final String INSERT_SQL = "insert into TB_SPLASH_PLAN_IMAGE (FESTIVAL_ID, BEGIN_TIME, END_TIME, IMAGE_PATH, IMAGE_URL) values (?, ? , ?, ?, ?)";
    private static final String DELETE_BY_FESTIVAL_ID_SQL = "delete from TB_SPLASH_PLAN_IMAGE where FESTIVAL_ID = ?";

    /**
     * 获取当前日期的启动页
     *
     * @param context
     * @return
     */
    public static SplashPlanImage getSplashPlanImage(Context context) {
        // Rows are sorted by the stored BEGIN_TIME value, descending, and the first row that
        // passes isValidImage is returned, or null if none does. For example, with rows whose
        // BEGIN_TIME values sort as C, B, A and only B valid, the result is B's record.
        SplashPlanImage splashPlanImage = null;
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new SplashPlanContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);

            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, "BEGIN_TIME DESC");
            if (cursor != null) {
                // The result of moveToFirst is ignored because an empty cursor already reports
                // isAfterLast, so the loop never runs and null is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    splashPlanImage = parseSplashPlanImage(cursor);
                    if (splashPlanImage.isValidImage()) {
                        break;
                    }
                    // The invalid row is cleared so that, if no later row is valid, the method
                    // returns null rather than the last row it checked.
                    splashPlanImage = null;
                    cursor.moveToNext();
                }
                // The cursor is closed here on the normal path, and the finally block checks
                // isClosed so that it only closes a cursor left open by an exception.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return splashPlanImage;
    }


    /**
     * 保存更新启动页
     *
     * @param context
     * @param splashPlanImageList 启动页图片集合
     * @return
     */
    public static boolean saveOrUpdateSplashPlanImage(Context context, @NonNull List<SplashPlanImage> splashPlanImageList) {
        // A null or empty list writes nothing and returns false, so false means either there was
        // no input or the write failed.
        if (splashPlanImageList == null || splashPlanImageList.size() == 0) {
            return false;
        }
        try {
            ContentAdapter contentAdapter = new SplashPlanContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            List<String> imagePaths = new ArrayList<String>();
            // Every delete and insert for this call goes into this list and is applied in one
            // applyBatch.
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // One timestamp is shared by every row inserted in this call.
            Date date = new Date();

            // 先删后插
            for (SplashPlanImage splashPlanImage : splashPlanImageList) {
                // Each item's insert is preceded by a delete of any stored row with the same
                // FESTIVALID, so the pair acts as a replace. If the list holds the same festival
                // id twice and the batch runs in list order, the second delete removes the first
                // insert, leaving only the later item.
                operations.add(ContentProviderOperation.newDelete(uri).withSelection("FESTIVALID=?", new String[]{splashPlanImage.getFestivalId()}).build());

                ContentValues values = new ContentValues();
                values.put("FESTIVALID", splashPlanImage.getFestivalId());
                values.put("BEGIN_TIME", splashPlanImage.getBeginTime());
                values.put("END_TIME", splashPlanImage.getEndTime());
                values.put("IMAGE_PATH", splashPlanImage.getImagePath());
                values.put("IMAGE_URL", splashPlanImage.getImageUrl());
                values.put("TIME_STAMP", date.getTime());
                operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());

                //图片标示删除 加入删除列表
                if (splashPlanImage.isDeleteImage()) {
                    imagePaths.add(splashPlanImage.getImagePath());
                }
            }

            if (operations.size() > 0) {
                ContentResolver contentResolver = context.getContentResolver();
                // applyBatch throws on failure, and the catch then returns false and skips the
                // file deletions below.
                contentResolver.applyBatch(contentAdapter.getAuthority(context), operations);
            }

            // Files are removed only after the batch has gone through, so a failed write leaves
            // the image files on disk.
            if (imagePaths.size() > 0) {
                deleteSplashPlanImageFile(imagePaths);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取指定节日的启动页
     *
     * @param context
     * @param festivalId 节日ID
     * @return
     */
    public static SplashPlanImage getSplashPlanImage(Context context, String festivalId) {
        // Returns the first row whose FESTIVALID equals festivalId, or null when nothing matches
        // or the query fails. No sort order is requested, so when several rows match, the provider
        // decides which one comes first.
        SplashPlanImage splashPlanImage = null;
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new SplashPlanContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);

            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, null, "FESTIVALID=?", new String[]{festivalId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    splashPlanImage = parseSplashPlanImage(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return splashPlanImage;
    }


    /**
     * 根据节日ID和图片地址，判断本地是否有图片，
     * 如果有一致的本地图片，直接返回启动页对象，上层将本地图片设置为启动页
     *
     * @param context
     * @param festivalId   节日ID
     * @param viewImageUrl 待验证的图片地址
     * @return
     */
    public static SplashPlanImage getSplashPlanImage(Context context, String festivalId, String viewImageUrl) {
        // Returns the stored record only when its IMAGE_URL, trimmed, equals viewImageUrl trimmed.
        // For example, a stored ' a.png' and a requested 'a.png ' match, but an empty stored URL
        // never matches. viewImageUrl must be non-null, because trim() is called on it outside any
        // catch.
        SplashPlanImage splashPlanImage = getSplashPlanImage(context, festivalId);
        if (splashPlanImage != null) {
            if (StringUtils.isNotEmpty(splashPlanImage.getImageUrl()) && splashPlanImage.getImageUrl().trim().equals(viewImageUrl.trim())) {
                // 图片URL一致 说明本地图片存储和当前要播放的图片是一样的
                return splashPlanImage;
            }
        }
        return null;
    }


    /**
     * 删除过期的图片 以及 图片文件
     * 删除表数据  以及  本地图片
     *
     * @param context
     */
    public static void deleteSplashPlanImageOvertime(Context context) {
        // Works in two phases: it first reads every row and keeps those whose isNeedDelete is
        // true, then deletes those rows in one batch and removes their files.
        Cursor cursor = null;
        List<SplashPlanImage> splashPlanImageList = null;
        ContentAdapter contentAdapter = new SplashPlanContentAdapter();
        // Unlike the other methods, this getContentUri call runs outside any try, so a failure
        // here reaches the caller.
        Uri uri = contentAdapter.getContentUri(context);
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                // The list exists only when the query returned a cursor, so a null cursor leaves
                // it null and the second phase does nothing. If parsing throws partway through the
                // scan, the rows collected so far are still deleted below.
                splashPlanImageList = new ArrayList<SplashPlanImage>();
                SplashPlanImage splashPlanImage;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    splashPlanImage = parseSplashPlanImage(cursor);
                    if (splashPlanImage.isNeedDelete()) {
                        splashPlanImageList.add(splashPlanImage);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        try {
            if (splashPlanImageList != null && splashPlanImageList.size() > 0) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                List<String> imagePaths = new ArrayList<String>();
                for (SplashPlanImage planImage : splashPlanImageList) {
                    String festivalId = planImage.getFestivalId();
                    // Rows are deleted by FESTIVALID, so every row sharing that id is removed, not
                    // just the flagged one.
                    ops.add(ContentProviderOperation.newDelete(uri)
                            .withSelection("FESTIVALID=?",
                                    new String[]{festivalId}).build());
                    String imagePath = planImage.getImagePath();
                    // Rows with no image path are still deleted from the table, and only non-empty
                    // paths are passed on for file removal.
                    if (!TextUtils.isEmpty(imagePath)) {
                        imagePaths.add(imagePath);
                    }
                }

                if (ops.size() > 0) {
                    ContentResolver contentResolver = context.getContentResolver();
                    contentResolver.applyBatch(contentAdapter.getAuthority(context), ops);
                }

                if (imagePaths.size() > 0) {
                    deleteSplashPlanImageFile(imagePaths);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes each non-empty path with FileUtils.deleteFile. Because the try wraps the whole loop,
     * a Throwable on one path is printed and the remaining paths are not deleted.
     */
    private static void deleteSplashPlanImageFile(List<String> imagePaths) {
        if (imagePaths == null || imagePaths.size() == 0) return;
        try {
            for (String path : imagePaths) {
                if (StringUtils.isNotEmpty(path)) {
                    FileUtils.deleteFile(path);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Reads the festival id, time, path and URL columns. getColumnIndexOrThrow throws when a column is
     * missing, and every caller catches and logs that.
     */
    private static SplashPlanImage parseSplashPlanImage(Cursor cursor) {
        // Reads only the cursor's current row and does not move the cursor, so callers are
        // responsible for advancing it.
        SplashPlanImage splashPlanImage = new SplashPlanImage();
        String festivalId = cursor.getString(cursor.getColumnIndexOrThrow("FESTIVALID"));
        splashPlanImage.setFestivalId(festivalId);
        String beginTime = cursor.getString(cursor.getColumnIndexOrThrow("BEGIN_TIME"));
        splashPlanImage.setBeginTime(beginTime);
        String endTime = cursor.getString(cursor.getColumnIndexOrThrow("END_TIME"));
        splashPlanImage.setEndTime(endTime);
        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));
        splashPlanImage.setImagePath(imagePath);
        String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_URL"));
        splashPlanImage.setImageUrl(imageUrl);
        return splashPlanImage;
    }


}
