/*
 * Records, for each API endpoint, how many requests were made and how many downstream bytes came
 * back, and can wipe those records. The data is stored in the API traffic table through the
 * content resolver. insert strips the query string so every call to one endpoint lands on one row,
 * then hands off to insertOrUpdateUrlTrafficInfo. That method reads the row by URL and either
 * inserts fresh counters or writes back the stored values plus the new amounts. Any exception is
 * printed and reported as false.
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
public class ApiTrafficStatisticDBManager {

    /**
     * 清除所有记录
     * 
     * @param context
     * @return
     */
    public static boolean delete(Context context) {
        // A new adapter is built here only to obtain the table's content URI; nothing is kept
        // between calls.
        ContentAdapter contentAdapter = new ApiTrafficStatisticContentAdapter();
        Uri uri = contentAdapter.getContentUri(context);
        try {
            // A null selection deletes every row; the deleted count is ignored, so true means only
            // that no exception was thrown.
            context.getContentResolver().delete(uri, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 插入或更新api流量数据
     * 
     * @param context
     * @param url url带中间参数会增加流量的数量
     * @param usageCount 使用次数
     * @param packetCount 下行流量
     * @return
     */
    public static boolean insert(Context context, String url, long usageCount, long packetCount) {
        //去掉post的url的参数 ，计数一次 
        int index = url.indexOf("?");
        String newUrl = "";
        // Example: "/api/list?page=2" has '?' at index 9 and becomes "/api/list", so requests that
        // differ only in parameters add to one row.
        if (index != -1) {
            newUrl = url.substring(0, index);
        } else {
            newUrl = url;
        }
        return insertOrUpdateUrlTrafficInfo(context, newUrl, usageCount, packetCount);
    }

    /**
     * Looks up rows whose URL equals the argument exactly. A null or empty cursor leads to an
     * insert; otherwise the first row's counters are increased.
     */
    public static boolean insertOrUpdateUrlTrafficInfo(Context context, String url, long usageCount, long packetCount) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new ApiTrafficStatisticContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            //根据url查询是否有数据
            cursor = context.getContentResolver().query(uri, null, String.format("%s=?", ApiTrafficStatisticItems.URL),
                    new String[] { url }, null);
            //如果没有数据，表示要插入一条新数据
            if (cursor == null || cursor.getCount() == 0) {
                ContentValues value = new ContentValues();
                value.put(ApiTrafficStatisticItems.URL, url);
                value.put(ApiTrafficStatisticItems.ALLDOWN, packetCount);
                value.put(ApiTrafficStatisticItems.USAGECOUNT, usageCount);
                context.getContentResolver().insert(uri, value);
            } else {//如果已经有数据，则更新数据
                ContentValues value = new ContentValues();
                // Example: stored USAGECOUNT 4 and ALLDOWN 1000, called with usageCount 1 and
                // packetCount 250, gives 5 and 1250.
                if (cursor.moveToFirst()) {
                    int downStreamCol = cursor.getColumnIndex(ApiTrafficStatisticItems.ALLDOWN);
                    int usageCountCol = cursor.getColumnIndex(ApiTrafficStatisticItems.USAGECOUNT);
                    value.put(ApiTrafficStatisticItems.URL, url);
                    value.put(ApiTrafficStatisticItems.ALLDOWN, cursor.getLong(downStreamCol) + packetCount);
                    value.put(ApiTrafficStatisticItems.USAGECOUNT, cursor.getLong(usageCountCol) + usageCount);
                }
                // Closed before the update; the finally block checks isClosed, so the cursor is
                // not closed a second time.
                cursor.close();
                // The update selects on URL again, so every row with that URL receives the totals
                // computed from the first row.
                context.getContentResolver().update(uri, value, String.format("%s=?", ApiTrafficStatisticItems.URL),
                        new String[] { url });
            }
            // The results of insert and update are not checked; true means no exception was
            // raised.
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
