/*
 * Adds an in-memory checked flag to HistoryBo and fills history entries from a database cursor.
 * from creates a fresh instance and hands it to updateFromDatabase, which can also refresh an
 * existing instance in place.
 */
package cn.ralvonex.light.bo;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvonex.bo.HistoryBo;

import java.util.Date;

public class HistoryItemInfo extends HistoryBo {

    private boolean mIsChecked;

    public static HistoryItemInfo from(Context context, Cursor cursor) {
        HistoryItemInfo proxy = new HistoryItemInfo();
        updateFromDatabase(context, cursor, proxy);
        return proxy;
    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row. Columns
     * are looked up by name, so their order in the query does not matter. mIsChecked is not
     * touched, so refreshing an existing item keeps its checked state.
     */
    public static void updateFromDatabase(Context context, Cursor cursor, HistoryItemInfo historyItemInfo) {
        int _idIndex = cursor.getColumnIndex("_id");
        int userIDIndex = cursor.getColumnIndex("USERID");
        int typeIndex = cursor.getColumnIndex("TYPE");
        int titleIndex = cursor.getColumnIndex("TITLE");
        int urlIndex = cursor.getColumnIndex("URL");
        int pageIndex = cursor.getColumnIndex("PAGEINDEX");
        int pageCount = cursor.getColumnIndex("PAGECOUNT");
        int timestamp = cursor.getColumnIndex("TIME_STAMP");

        historyItemInfo.setType(cursor.getInt(typeIndex));
        historyItemInfo.setUrl(cursor.getString(urlIndex));
        historyItemInfo.setTitle(cursor.getString(titleIndex));
        historyItemInfo.setPageIndex(cursor.getInt(pageIndex));
        historyItemInfo.setPageCount(cursor.getInt(pageCount));
        historyItemInfo.setId(cursor.getInt(_idIndex));
        historyItemInfo.setUserId(cursor.getInt(userIDIndex));
        String timeString = cursor.getString(timestamp);

        // A digits-only TIME_STAMP is taken as epoch milliseconds, so "1000" becomes one second
        // after the epoch; any other text falls back to the current time.
        if (TextUtils.isDigitsOnly(timeString)) {
            historyItemInfo.setTimestamp(new Date(Long.parseLong(timeString)));
        } else {
            historyItemInfo.setTimestamp(new Date());
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }

}
