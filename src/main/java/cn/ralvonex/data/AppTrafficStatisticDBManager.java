/*
 * Accumulates statistics per activity name in the app traffic table through the content resolver:
 * time in use, upload bytes, download bytes and use count. insert reads the rows keyed by
 * ACTIVITY. It inserts a new row with the given amounts when none exists; otherwise it adds the
 * amounts to the first row's stored values and writes the sums back to every row with that name.
 * delete empties the table. Each call creates an AppTrafficStatisticContentAdapter only for its
 * content URI, and any exception is printed and turns into false.
 */
package cn.ralvonex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 访问被统计流量数据库
 * 
 */
public class AppTrafficStatisticDBManager {

    /**
     * 清除所有记录
     * 
     * @param context
     * @return
     */
    public static boolean delete(Context context) {
        ContentAdapter contentAdapter = new AppTrafficStatisticContentAdapter();
        Uri uri = contentAdapter.getContentUri(context);
        try {
            // A null selection removes every row; the returned count is not used.
            context.getContentResolver().delete(uri, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param context
     * @param activity 页面名称
     * @param activityUseTime 活跃时长
     * @param upStream 上传流量
     * @param downStream 下载流量
     * @param usageCount 使用次数
     * @return
     */
    public static boolean insert(Context context, String activity, long activityUseTime, long upStream, long downStream,
            long usageCount) {
        // Declared outside the try block so the finally block can close it on every exit path.
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new AppTrafficStatisticContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            // One ContentValues object serves both branches; ACTIVITY is put in each branch so the
            // row keeps its name.
            ContentValues value = new ContentValues();
            cursor = context.getContentResolver().query(uri, null,
                    String.format("%s=?", AppTrafficStatisticItems.ACTIVITY), new String[] { activity }, null);
            // A null cursor is handled the same way as no matching row, so the amounts are
            // inserted as a new row.
            if (cursor == null || cursor.getCount() <= 0) {
                value.put(AppTrafficStatisticItems.ACTIVITYUSETIME, activityUseTime);// 所有时长
                value.put(AppTrafficStatisticItems.ACTIVITY, activity);
                value.put(AppTrafficStatisticItems.UPSTREAM, upStream);
                value.put(AppTrafficStatisticItems.DOWNSTREAM, downStream);
                value.put(AppTrafficStatisticItems.USAGECOUNT, usageCount);
                context.getContentResolver().insert(uri, value);
            } else {
                if (cursor.moveToFirst()) {
                    // Indexes are looked up by column name, so the table's column order does not
                    // matter here.
                    int activityUseTimeCol = cursor.getColumnIndex(AppTrafficStatisticItems.ACTIVITYUSETIME);
                    int upStreamCol = cursor.getColumnIndex(AppTrafficStatisticItems.UPSTREAM);
                    int downStreamCol = cursor.getColumnIndex(AppTrafficStatisticItems.DOWNSTREAM);
                    int usageCountCol = cursor.getColumnIndex(AppTrafficStatisticItems.USAGECOUNT);
                    value.put(AppTrafficStatisticItems.ACTIVITY, activity);
                    // Example: stored time 120, up 10, down 500 and uses 3, called with 30, 5, 100
                    // and 1, gives 150, 15, 600 and 4.
                    value.put(AppTrafficStatisticItems.ACTIVITYUSETIME, cursor.getLong(activityUseTimeCol)
                            + activityUseTime);// 所有时长
                    value.put(AppTrafficStatisticItems.UPSTREAM, cursor.getLong(upStreamCol) + upStream);
                    value.put(AppTrafficStatisticItems.DOWNSTREAM, cursor.getLong(downStreamCol) + downStream);
                    value.put(AppTrafficStatisticItems.USAGECOUNT, cursor.getLong(usageCountCol) + usageCount);
                }
                // Closed before the update; the isClosed check in the finally block prevents a
                // second close.
                cursor.close();
                context.getContentResolver().update(uri, value,
                        String.format("%s=?", AppTrafficStatisticItems.ACTIVITY), new String[] { activity });
            }
            // Insert and update results are not inspected; true means only that no exception
            // occurred.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    
}
