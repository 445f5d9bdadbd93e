/*
 * Holds one history record taken from an Android database row. cursor2HistoryBo looks up each
 * column by the names in HistoryColumnItems, copies the values through the setters and turns the
 * stored timestamp text into a Date. Ordering goes through compareTo on a separate long time
 * field. The other members are plain accessors, with no checks or defaults beyond Java's zero and
 * null.
 */
package cn.ralvonex.bo;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Date;

public class HistoryBo extends Entity {
    /**
     * Column names for the history table; implementing BaseColumns adds the _ID key that
     * cursor2HistoryBo reads for the record id.
     */
    public static final class HistoryColumnItems implements BaseColumns {
        private HistoryColumnItems() {
        }

        public static final String HISDATA = "HISDATA";

        public static final String CATEGORYID = "CATEGORYID";

        public static final String CATEGORYNAME = "CATEGORYNAME";

        public static final String NOTEID = "NOTEID";

        public static final String PAGECOUNT = "PAGECOUNT";

        public static final String PAGEINDEX = "PAGEINDEX";

        public static final String TIME_STAMP = "TIME_STAMP";

        public static final String TITLE = "TITLE";

        public static final String TYPE = "TYPE";

        public static final String URL = "URL";

        public static final String USERID = "USERID";

    }

    private String categoryName;

    /**
     * Optional parsed payload for the record; within this class only setData fills it.
     */
    private JsonParsable _data;

    private int _id;

    private int pageCount;

    private int pageIndex;

    /**
     * Sort key for compareTo, kept apart from _timestamp, so setting one does not update the
     * other.
     */
    private long time;

    private Date _timestamp;

    private String _title;

    private int _type;

    private String _url;

    private int userId;

    private String _writer;

    public HistoryBo() {
    }

    /**
     * 获取历史记录带有分类的情况下,获取分类的名称
     *
     * @return
     */
    public String getCategoryName() {
        return categoryName;
    }

    public JsonParsable getData() {
        return _data;
    }

    public int getId() {
        return _id;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public long getTime() {
        return time;
    }

    public Date getTimestamp() {
        return _timestamp;
    }

    public String getTitle() {
        return _title;
    }

    public int getType() {
        return _type;
    }

    public String getUrl() {
        return _url;
    }

    public int getUserId() {
        return userId;

    }

    public String getWriter() {
        return _writer;
    }

    /**
     * 获取历史记录带有分类的情况下,设置分类的名称
     *
     * @param pageTitle
     */
    public void setCategoryName(String pageTitle) {
        this.categoryName = pageTitle;
    }

    public void setData(JsonParsable data) {
        _data = data;
    }

    public void setId(int id) {
        _id = id;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimestamp(Date timestamp) {
        _timestamp = timestamp;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public void setType(int type) {
        _type = type;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWriter(String writer) {
        _writer = writer;
    }

    /**
     * Builds a record from the cursor's current row, so the caller must position the cursor first.
     * Column indexes are looked up on every call, so the row can come from any projection that
     * contains these names.
     */
    public static HistoryBo cursor2HistoryBo(Cursor cursor) {
        HistoryBo bo = new HistoryBo();

        int idIndex = cursor.getColumnIndex(HistoryColumnItems._ID);
        int userIdIndex = cursor.getColumnIndex(HistoryColumnItems.USERID);
        int typeIndex = cursor.getColumnIndex(HistoryColumnItems.TYPE);
        int titleIndex = cursor.getColumnIndex(HistoryColumnItems.TITLE);
        int urlIndex = cursor.getColumnIndex(HistoryColumnItems.URL);
        int pageIndexIndex = cursor.getColumnIndex(HistoryColumnItems.PAGEINDEX);
        int pageCountIndex = cursor.getColumnIndex(HistoryColumnItems.PAGECOUNT);
        int timestampIndex = cursor.getColumnIndex(HistoryColumnItems.TIME_STAMP);
        int categoryNameIndex = cursor.getColumnIndex(HistoryBo.HistoryColumnItems.CATEGORYNAME);

        bo.setType(cursor.getInt(typeIndex));
        bo.setUrl(cursor.getString(urlIndex));
        bo.setTitle(cursor.getString(titleIndex));

        bo.setPageIndex(cursor.getInt(pageIndexIndex));
        bo.setPageCount(cursor.getInt(pageCountIndex));
        bo.setId(cursor.getInt(idIndex));
        bo.setUserId(cursor.getInt(userIdIndex));
        // TIME_STAMP is stored as text holding milliseconds since the epoch: "1500" becomes new
        // Date(1500), while null, empty or non-digit text such as "-5" or "12:30" falls back to
        // the current time. A digit string too long for a long makes Long.parseLong throw
        // NumberFormatException.
        String timestampText = cursor.getString(timestampIndex);
        if (!TextUtils.isEmpty(timestampText) && TextUtils.isDigitsOnly(timestampText)) {
            bo.setTimestamp(new Date(Long.parseLong(timestampText)));
        } else {
            bo.setTimestamp(new Date());
        }
        // Category name is the one optional column: getColumnIndex returns -1 when the projection
        // lacks it, and the field then stays null.
        if (categoryNameIndex >= 0) {
            bo.setCategoryName(cursor.getString(categoryNameIndex));
        }
        return bo;
    }

    /**
     * Sorts newest first by time. For example, time 200 comes before time 100. another must be a
     * HistoryBo, or the cast throws ClassCastException. cursor2HistoryBo fills _timestamp, not
     * time, so rows read from it compare equal until setTime is called.
     */
    @Override
    public int compareTo(Object another) {
        // Identity shortcut; any other object still goes through the cast below.
        if (this == another) {
            return 0;
        }

        // 按时间降序排列
        HistoryBo other = (HistoryBo) another;
        // Compares with branches rather than subtracting, so a large gap between two long times
        // cannot wrap when narrowed to int.
        if (other.time > this.time) {
            return 1;
        } else if (other.time < this.time) {
            return -1;
        }

        return 0;
    }

}
