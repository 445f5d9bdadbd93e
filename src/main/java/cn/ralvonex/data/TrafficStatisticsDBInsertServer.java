/*
 * Queues traffic-statistics work onto one lazily created single-thread executor. Activity and API
 * traffic records are inserted through AppTrafficStatisticDBManager and
 * ApiTrafficStatisticDBManager, and a report task reads both tables and then clears them. Because
 * the executor has one thread, tasks run one at a time in submission order: a report queued after
 * some inserts sees them, and its deletes happen before any insert queued later. Every task
 * reaches the provider through QingApplication.getsContext(). byteToMB and getReportErrString turn
 * byte counts into readable text.
 */
package cn.ralvonex.data;

import android.database.Cursor;

import cn.ralvonex.QingApplication;
import cn.ralvonex.bo.ApiTrafficStatisticInfo;
import cn.ralvonex.bo.AppTrafficStatisticInfo;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrafficStatisticsDBInsertServer {
    /**
     * The shared executor is created on first use by getInstence and is never shut down in this
     * class.
     */
    private static ExecutorService insertServer = null;

    //获取某一列的总和
    private static long getColumnSum(Cursor cursor, int columnIndex) {
        // Sums a column over every row, starting from the first row. It leaves the cursor past the
        // last row, so callers must reposition it before reading a single row. An empty cursor
        // gives 0.
        long totalAppTraffic = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            totalAppTraffic += cursor.getLong(columnIndex);
            cursor.moveToNext();
        }

        return totalAppTraffic;
    }


    private static String getReportErrString(long totalAppTraffic,
                                             long totalTime, long totalApiTraffic, String useMostPage, long useMostPageTraffic, String useMostUrl,
                                             long useMostUrlTraffic
    ) {
        // Builds one 'name:value' line per metric, each ending in a newline. Byte totals go
        // through byteToMB, while totalTime is printed as a plain number. For example, a
        // totalAppTraffic of 2048 gives 'totalAppTraffic:2.00KB'.
        String totalAppTrafficString = byteToMB(totalAppTraffic);
        totalAppTrafficString += "\n";
        String totalTimeString = totalTime + "";
        totalTimeString += "\n";
        String totalApiTrafficString = byteToMB(totalApiTraffic);
        totalApiTrafficString += "\n";
        String useMostPageString = useMostPage;
        useMostPageString += "\n";
        String useMostPageTrafficString = byteToMB(useMostPageTraffic);
        useMostPageTrafficString += "\n";
        String useMostUrlString = useMostUrl;
        useMostUrlString += "\n";
        String useMostUrlTrafficString = byteToMB(useMostUrlTraffic);
        useMostUrlTrafficString += "\n";
        String finalString = "totalAppTraffic:" + totalAppTrafficString
                + "totalTime:" + totalTimeString
                + "totalApiTraffic:" + totalApiTrafficString
                + "useMostPage:" + useMostPageString
                + "useMostPageTraffic:" + useMostPageTrafficString
                + "useMostUrl:" + useMostUrlString
                + "useMostUrlTraffic:" + useMostUrlTrafficString
                ;
        return finalString;

    }

    public static void reportAppTrafficInfo() {
        // Only queues the report, which runs later on the shared executor thread.
        getInstence().execute(new ValidateTrafficInfoThread());
    }

    private static String byteToMB(float bytes) {
        // Scales in steps of 1024. For example, 512 gives '512.0byte', 1536 gives '1.50KB' and
        // 3145728 gives '3.00MB'. Long arguments are widened to float, so very large counts lose
        // precision.
        float accuracy = 1024.0f;
        DecimalFormat df = new DecimalFormat(".00");
        if (bytes < accuracy) {
            return bytes + "byte";
        }
        if (bytes < accuracy * accuracy) {
            return df.format(bytes / accuracy) + "KB";
        }
        if (bytes < accuracy * accuracy * accuracy) {
            return df.format(bytes / accuracy / accuracy) + "MB";
        }
        return df.format(bytes / accuracy / accuracy / accuracy) + "GB";
    }

    //验证读流量差值统计的值是否正确。
    public static class ValidateTrafficInfoThread implements Runnable {


        public ValidateTrafficInfoThread() {

        }

        @Override
        public void run() {
            //活动流量统计
            Cursor trafficStatisticAppCursor = null;
            // Reads the activity table sorted by DOWNSTREAM descending and the API table sorted by
            // ALLDOWN descending, takes column totals and the first (largest) row of each, then
            // closes both cursors and empties both tables.
            ContentAdapter trafficStatisticAppContentAdapter = new AppTrafficStatisticContentAdapter();
            String[] args = {"VideoPlayActiviy", "CNCPlayerActivity"};
            trafficStatisticAppCursor = QingApplication
                    .getsContext()
                    .getContentResolver()
                    .query(trafficStatisticAppContentAdapter
                                    .getContentUri(QingApplication.getsContext()), null,
                            "ACTIVITY !=?"
                                    + " or " + "ACTIVITY !=?",
                            args,
                            "DOWNSTREAM DESC"
                    );
            if (trafficStatisticAppCursor != null && trafficStatisticAppCursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column instead of throwing.
                int column_index_time = trafficStatisticAppCursor.getColumnIndex("ACTIVITYUSETIME");
                int column_index_name = trafficStatisticAppCursor.getColumnIndex("ACTIVITY");
                int column_index_up_stream = trafficStatisticAppCursor.getColumnIndex("UPSTREAM");
                int column_index_down_stream = trafficStatisticAppCursor.getColumnIndex("DOWNSTREAM");
                // Each getColumnSum call leaves the cursor past the end, which is why moveToFirst
                // is called again before the top row is read.
                getColumnSum(trafficStatisticAppCursor, column_index_time);
                getColumnSum(trafficStatisticAppCursor, column_index_down_stream);
                getColumnSum(trafficStatisticAppCursor, column_index_up_stream);
                //排序后降序取第一位活动
                trafficStatisticAppCursor.moveToFirst();
                trafficStatisticAppCursor.getLong(column_index_down_stream);
                trafficStatisticAppCursor.getString(column_index_name);
            }
            //接口流量统计
            Cursor trafficStatisticApiCursor = null;
            ContentAdapter trafficStatisticApiContentAdapter = new ApiTrafficStatisticContentAdapter();
            trafficStatisticApiCursor = QingApplication.getsContext()
                    .getContentResolver().query(trafficStatisticApiContentAdapter.getContentUri(QingApplication.getsContext()), null, null, null,
                            "ALLDOWN DESC");
            if (trafficStatisticApiCursor != null && trafficStatisticApiCursor.moveToFirst()) {
                int column_index_all_down = trafficStatisticApiCursor.getColumnIndex("ALLDOWN");
                int column_index_url = trafficStatisticApiCursor.getColumnIndex("URL");
                getColumnSum(trafficStatisticApiCursor, column_index_all_down);
                //排序后降序取第一位url
                trafficStatisticApiCursor.moveToFirst();
                trafficStatisticApiCursor.getLong(column_index_all_down);
                trafficStatisticApiCursor.getString(column_index_url);


            }
            if (trafficStatisticAppCursor != null) {
                trafficStatisticAppCursor.close();
            }
            if (trafficStatisticApiCursor != null) {
                trafficStatisticApiCursor.close();
            }
            // Both tables are emptied after being read, so each report covers only the records
            // inserted since the previous report.
            ApiTrafficStatisticDBManager.delete(QingApplication.getsContext());
            AppTrafficStatisticDBManager.delete(QingApplication.getsContext());
        }

    }

    //Api网络流量统计值插表
    public static void insertApiTrafficInfo(String url, long allDown) {
        // Each API record starts with a usage count of 1. The info object is built on the calling
        // thread, and the insert runs later on the executor.
        long usageCount = 1;
        ApiTrafficStatisticInfo apiTrafficStatisticInfo = new ApiTrafficStatisticInfo(url, usageCount, allDown);
        getInstence().execute(new InsertApiTrafficInfoThread(apiTrafficStatisticInfo));

    }

    //活动Activity网络流量统计值插表
    public static void insertAppTrafficInfo(AppTrafficStatisticInfo appTrafficStatisticInfo) {
        // The insert runs asynchronously, in submission order with the other queued tasks.
        getInstence().execute(new InsertAppTrafficInfoThread(appTrafficStatisticInfo));
    }

    public static ExecutorService getInstence() {

        // The whole check-and-create runs under the class lock, so concurrent first callers all
        // get the same executor.
        synchronized (TrafficStatisticsDBInsertServer.class) {
            if (insertServer == null) {
                synchronized (TrafficStatisticsDBInsertServer.class) {
                    if (insertServer == null) {
                        insertServer = Executors.newSingleThreadExecutor();
                    }
                }
            }
            return insertServer;
        }

    }

    public static class InsertAppTrafficInfoThread implements Runnable {
        /**
         * The object is held until run, so changes the caller makes to it before the task executes
         * are what gets inserted.
         */
        AppTrafficStatisticInfo appTrafficStatisticInfo;

        public InsertAppTrafficInfoThread(AppTrafficStatisticInfo appTrafficStatisticInfo) {
            this.appTrafficStatisticInfo = appTrafficStatisticInfo;
        }

        @Override
        public void run() {
            AppTrafficStatisticDBManager.insert(QingApplication.getsContext(),
                    appTrafficStatisticInfo.getActivityName(),
                    appTrafficStatisticInfo.getUseTime(),
                    appTrafficStatisticInfo.getAllUpStream(),
                    appTrafficStatisticInfo.getAllDownStream(),
                    appTrafficStatisticInfo.getUsageCount());
        }

    }

    public static class InsertApiTrafficInfoThread implements Runnable {
        /**
         * Read only when the task runs, at which point its URL, usage count and download total are
         * passed to ApiTrafficStatisticDBManager.insert.
         */
        ApiTrafficStatisticInfo apiTrafficStatisticInfo;

        public InsertApiTrafficInfoThread(ApiTrafficStatisticInfo apiTrafficStatisticInfo) {
            this.apiTrafficStatisticInfo = apiTrafficStatisticInfo;
        }

        @Override
        public void run() {
            ApiTrafficStatisticDBManager.insert(QingApplication.getsContext(), apiTrafficStatisticInfo.getUrl(), apiTrafficStatisticInfo.getUsageCount(), apiTrafficStatisticInfo.getAllDown());
        }

    }


}
