/*
 * Adds a UUID identity to an offline record and builds instances from another record, from an
 * existing instance with the same identity, or from a database cursor row. Equality and hashing
 * use only the UUID, so two objects with identical content but different UUIDs are separate keys
 * in sets and maps, while copy produces an equal twin. cursor2DownloadBo maps columns by name,
 * substitutes defaults for null or non-numeric values and marks the result as needing its page
 * checked again.
 */
package cn.ralvonex.bo;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class DownloadBo extends OfflineBo {
    public static final int DOWNLOAD_RETRY_NUMBER = 3;
    private static final long serialVersionUID = 1L;
    /**
     * Final and set once by a constructor, either random for new records or passed in when an
     * identity has to be kept; equals and hashCode depend on it alone.
     */
    private final String uuid;
    /**
     * Set to true by cursor2DownloadBo; createFromOfflineBo leaves it false and copy carries the
     * source value over.
     */
    private boolean needReCheckPage;

    public DownloadBo() {
        uuid = UUID.randomUUID().toString();
    }

    /**
     * Keeps the source UUID, so the result equals the source, and copies needReCheckPage and
     * noteType, which createFromOfflineBo does not; fileIndex, bookChapterId and lastUpdateTime
     * are not copied, and the second setPageCount call repeats the same value.
     */
    public static DownloadBo copy(DownloadBo initDownlaodBo) {
        DownloadBo downloadBo = new DownloadBo(initDownlaodBo.getUUID());
        downloadBo.setPageCount(initDownlaodBo.getPageCount());
        downloadBo.setId(initDownlaodBo.getId());
        downloadBo.setTimestamp(initDownlaodBo.getTimestamp());
        downloadBo.setTitle(initDownlaodBo.getTitle());
        downloadBo.setType(initDownlaodBo.getType());
        downloadBo.setUrl(initDownlaodBo.getUrl());
        downloadBo.setWriter(initDownlaodBo.getWriter());
        downloadBo.setWriterId(initDownlaodBo.getWriterId());
        downloadBo.setFileVersion(initDownlaodBo.getFileVersion());
        downloadBo.setDownloadCompleted(initDownlaodBo.isDownloadCompleted());
        downloadBo.setDownloadState(initDownlaodBo.getDownloadState());
        downloadBo.setSDOfflineId(initDownlaodBo.getSDOfflineId());
        downloadBo.setPageCount(initDownlaodBo.getPageCount());
        downloadBo.setPageIndex(initDownlaodBo.getPageIndex());
        downloadBo.setNeedReCheckPage(initDownlaodBo.isNeedReCheckPage());
        downloadBo.setCategoryName(initDownlaodBo.getCategoryName());
        downloadBo.setHasNew(initDownlaodBo.isHasNew());
        downloadBo.setLastReplyTime(initDownlaodBo.getLastReplyTime());
        downloadBo.setNoteType(initDownlaodBo.getNoteType());
        return downloadBo;
    }

    /**
     * 创建一个离线帖
     *
     * @param initBo 增加一个离线帖子。需要传入一个离线帖。
     * @return 离线帖
     */
    public static DownloadBo createFromOfflineBo(OfflineBo initBo) {
        // A fresh random UUID makes the result unequal to every existing DownloadBo, even when all
        // copied fields match.
        DownloadBo downloadBo = new DownloadBo();
        downloadBo.setPageCount(initBo.getPageCount());
        downloadBo.setId(initBo.getId());
        downloadBo.setTimestamp(initBo.getTimestamp());
        downloadBo.setTitle(initBo.getTitle());
        downloadBo.setType(initBo.getType());
        downloadBo.setUrl(initBo.getUrl());
        downloadBo.setWriter(initBo.getWriter());
        downloadBo.setWriterId(initBo.getWriterId());
        downloadBo.setFileVersion(initBo.getFileVersion());
        downloadBo.setDownloadCompleted(initBo.isDownloadCompleted());
        downloadBo.setDownloadState(initBo.getDownloadState());
        downloadBo.setSDOfflineId(initBo.getSDOfflineId());
        downloadBo.setPageCount(initBo.getPageCount());
        downloadBo.setPageIndex(initBo.getPageIndex());
        downloadBo.setCategoryName(initBo.getCategoryName());
        downloadBo.setHasNew(initBo.isHasNew());
        downloadBo.setLastReplyTime(initBo.getLastReplyTime());
        return downloadBo;
    }

    public static DownloadBo cursor2DownloadBo(Cursor cur) {
        DownloadBo downloadBo = new DownloadBo();
        // Indexes are looked up by column name on each call; getColumnIndex gives -1 for a missing
        // column, and only the HASNEW and LAST_REPLY_TIME reads below check for that.
        int idIndex = cur.getColumnIndex("_id");
        int typeIndex = cur.getColumnIndex("TYPE");
        int titleIndex = cur.getColumnIndex("TITLE");
        int writerIndex = cur.getColumnIndex("WRITER");
        int writerIdIndex = cur.getColumnIndex("WRITERID");
        int urlIndex = cur.getColumnIndex("URL");
        int pageIndex = cur.getColumnIndex("PAGEINDEX");
        int pageCount = cur.getColumnIndex("PAGECOUNT");
        int prevColumn = cur.getColumnIndex("BOOKCHAPTERID");
        int fileVersionIndex = cur.getColumnIndex("FILEVERSION");
        int timestampIndex = cur.getColumnIndex("TIME_STAMP");
        int fileIndexColumn = cur.getColumnIndex("FILE_INDEX");
        int sdofflineId = cur.getColumnIndex("SDOFFLINEID");
        int downloadComplteflag = cur.getColumnIndex("DOWNLOADFLAG");
        int downloadState = cur.getColumnIndex("DOWNLOADSTATE");
        int noteTypeIndex = cur.getColumnIndex("NOTE_TYPE_PUBLISH");
        int lastUpdateTimeColumn = cur.getColumnIndex("LAST_UPDATETIME");
        int categoryNameIndex = cur.getColumnIndex("CATEGORYNAME");
        int hasNewIndex = cur.getColumnIndex("HASNEW");
        int lastReplayIndex = cur.getColumnIndex("LAST_REPLY_TIME");

        downloadBo.setType(cur.getInt(typeIndex));
        downloadBo.setUrl(cur.getString(urlIndex));
        downloadBo.setWriter(cur.getString(writerIndex));
        downloadBo.setTitle(cur.getString(titleIndex));
        downloadBo.setPageIndex(cur.getInt(pageIndex));
        downloadBo.setPageCount(cur.getInt(pageCount));

        downloadBo.setNoteType(cur.getString(noteTypeIndex));
        // Rows read back from the database are always flagged, unlike objects built in memory.
        downloadBo.setNeedReCheckPage(true);
        // Only the stored value 1 counts as completed; 0 or any other number gives false.
        downloadBo.setDownloadCompleted(cur.getInt(downloadComplteflag) == 1);
        downloadBo.setDownloadState(DownloadStateEnum.from(cur.getInt(downloadState)));
        downloadBo.setWriterId(cur.getInt(writerIdIndex));
        int attachDataIndex = cur.getColumnIndex("ATTACHDATA");
        // A null SDOFFLINEID, FILEVERSION or BOOKCHAPTERID falls back to 0, but a null FILE_INDEX
        // falls back to -1.
        if (cur.isNull(sdofflineId)) {
            downloadBo.setSDOfflineId(0);
        } else {
            downloadBo.setSDOfflineId(cur.getInt(sdofflineId));
        }
        if (cur.isNull(fileVersionIndex)) {
            downloadBo.setFileVersion(0);
        } else {
            downloadBo.setFileVersion(cur.getInt(fileVersionIndex));
        }
        if (cur.isNull(fileIndexColumn)) {
            downloadBo.setFileIndex(-1);
        } else {
            downloadBo.setFileIndex(cur.getInt(fileIndexColumn));
        }
        if (cur.isNull(prevColumn)) {
            downloadBo.setBookChapterId(0);
        } else {
            downloadBo.setBookChapterId(cur.getInt(prevColumn));
        }

        downloadBo.setId(cur.getInt(idIndex));
        // A value such as "12345" becomes new Date(12345); a null, empty or non-digit value such
        // as "-5" or "12:30" falls back to the current time, so the timestamp is never left null.
        String timestamp = cur.getString(timestampIndex);
        if (!TextUtils.isEmpty(timestamp) && TextUtils.isDigitsOnly(timestamp)) {
            downloadBo.setTimestamp(new Date(Long.parseLong(timestamp)));
        } else {
            downloadBo.setTimestamp(Calendar.getInstance().getTime());
        }
        cur.isNull(attachDataIndex);
        // Unlike TIME_STAMP, an empty or non-digit LAST_UPDATETIME leaves lastUpdateTime unset
        // instead of using the current time.
        String lastUpdateTime = cur.getString(lastUpdateTimeColumn);
        if (!TextUtils.isEmpty(lastUpdateTime) && TextUtils.isDigitsOnly(lastUpdateTime)) {
            downloadBo.setLastUpdateTime(new Date(Long.parseLong(lastUpdateTime)));
        }

        downloadBo.setCategoryName(cur.getString(categoryNameIndex));
        // HASNEW is read only when its index is above 0, so a missing column (-1) leaves hasNew at
        // its prior value.
        if (hasNewIndex > 0) {
            downloadBo.setHasNew(cur.getInt(hasNewIndex) == 1);
        }
        if (lastReplayIndex > 0) {
            String lastReplyTime = cur.getString(lastReplayIndex);
            if (!TextUtils.isEmpty(lastReplyTime) && TextUtils.isDigitsOnly(lastReplyTime)) {
                downloadBo.setLastReplyTime(new Date(Long.parseLong(lastReplyTime)));
            }
        }
        return downloadBo;
    }

    /**
     * Returns false for null, for any object that is not a DownloadBo and when the other UUID is
     * empty; no other field enters the comparison.
     */
    @Override
    public boolean equals(Object o) { // UUID相同，就相同。

        if (o == null || !(o instanceof DownloadBo)) {
            return false;
        }
        String otherUuid = ((DownloadBo) o).getUUID();
        if (TextUtils.isEmpty(otherUuid)) {
            return false;
        }
        return otherUuid.equals(this.uuid);
    }

    public String getUUID() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Matches equals because both use only uuid, so an instance keeps the same hash while its
        // other fields change.
        return this.uuid.hashCode();
    }

    public boolean isNeedReCheckPage() {
        return needReCheckPage;
    }

    public void setNeedReCheckPage(boolean needReCheckPage) {
        this.needReCheckPage = needReCheckPage;
    }

    /**
     * Used by copy to reuse an existing identity; the value is stored exactly as given.
     */
    public DownloadBo(String uuid) {
        this.uuid = uuid;
    }
}
