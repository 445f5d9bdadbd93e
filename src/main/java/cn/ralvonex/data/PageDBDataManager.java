/*
 * Saves and reads reading positions (page index, page count, step index, reply id, external URL,
 * owner-view flag) through the content provider URI from PageContentAdapter. Rows are keyed two
 * ways: generic entities by TYPE plus URL, and forum notes by TYPE plus CATEGORYID plus NOTEID,
 * with TYPE 0 for the plain note variants and 11 for the Dehydratio ones. Readers return a
 * PageInfo or a bare index and fall back to null or -1 when no row matches or the query throws.
 * The two full writers first look up an existing row id, then update that row or insert a new one.
 * Note writes also store a comma-wrapped NOTEPAGELIST so later lookups can find a note by any
 * follow-on page id, and they can re-point rows behind HistoryContentAdapter and call
 * HistoryDBDataManager.
 */
package cn.ralvonex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.util.ContentProviderUtil;
import cn.ralvonex.util.EntityUtils;

/**
 * 页面存储的数据库访问类
 * 
 */
public class PageDBDataManager {
    private static final String TAG = "PageDBAccess";
    /**
     * Single-column projection, so column 0 of the result in getPageIndex is PAGEINDEX.
     */
    private static final String[] pageIndexProjection = {"PAGEINDEX"};

    /**
     * Builds a fresh PageContentAdapter on each call; every query, update and insert in this class
     * targets the URI it returns.
     */
    private static Uri getContentUri(Context cxt) {
        return new PageContentAdapter().getContentUri(cxt);
    }

    /**
     * Mutable holder filled from one page row. No reader in this class sets littlePageIndex, so it
     * stays 0 unless a caller sets it; replayId is filled from the REPLYID column.
     */
    public static class PageInfo {
        private int pageIndex;
        private int pageCount;
        private int littlePageIndex;
        private int stepIndex;
        private String exUrl;
        private int replayId;
        private boolean noteownerviewing;

        public String getExUrl() {
            return exUrl;
        }

        public int getLittlePageIndex() {
            return littlePageIndex;
        }

        public int getPageCount() {
            return pageCount;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getReplayId() {
            return replayId;
        }

        public int getStepIndex() {
            return stepIndex;
        }

        public boolean isNoteOwnerViewing() {
            return noteownerviewing;
        }

        public void setExUrl(String exUrl) {
            this.exUrl = exUrl;
        }

        public void setLittlePageIndex(int littlePageIndex) {
            this.littlePageIndex = littlePageIndex;
        }

        public void setNoteOwnerViewing(boolean noteownerviewing) {
            this.noteownerviewing = noteownerviewing;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setReplayId(int replayId) {
            this.replayId = replayId;
        }

        public void setStepIndex(int stepIndex) {
            this.stepIndex = stepIndex;
        }
    }

    /*******************************************************************************************************************
     * 帖子页面、最后查看的帖子页面ID
     * @param cxt
     * @param note
     */

    public static PageInfo getDehydratioNotePageInfo(Context cxt, ForumNote note) {
        // Same lookup as getNotePageInfo(cxt, note), but against rows stored with TYPE 11, the set
        // that updateDehydratioNotePage writes.
        return getNotePageInfo(cxt, note, 11);
    }

    public static PageInfo getNotePageInfo(Context cxt, ForumNote note) {
        // Reads TYPE 0 rows, the set that the plain updateNotePage writes.
        return getNotePageInfo(cxt, note, 0);
    }

    public static PageInfo getNotePageInfo(Context cxt, String categoryid, int noteid) {
        // Matches on NOTEID only, unlike the ForumNote overload, which also searches NOTEPAGELIST.
        return getNotePageInfo(cxt, categoryid, noteid, 0);
    }

    public static PageInfo getDehydratioNotePageInfo(Context cxt, String categoryid, int noteid) {
        // TYPE 11 counterpart of the overload above.
        return getNotePageInfo(cxt, categoryid, noteid, 11);
    }

    /**
     * 获取页面ID
     * 
     * @param cxt
     * @return
     */
    public static int getPageIndex(Context cxt, Entity entity) {
        Uri uri;
        String url;
        int type;
        Cursor cursor = null;
        int pageindex = -1;
        try {
            type = EntityUtils.getEntityType(entity);
            url = EntityUtils.getEntityUrl(entity);
            // Returns -1 without querying when the entity has a negative type or no URL; -1 is
            // also the result for no matching row or any exception.
            if (type < 0 || url == null) {
                return pageindex;
            }
            uri = getContentUri(cxt);

            cursor = cxt.getContentResolver().query(
                    uri,
                    pageIndexProjection,
                    "TYPE=? AND URL=?",
                    new String[]{String.valueOf(type), url},
                    null);
            if (cursor != null) {
                // Only the first matching row is read; any further rows with the same TYPE and URL
                // are ignored.
                pageindex = cursor.moveToFirst() ? cursor.getInt(0) : -1;
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            pageindex = -1;
        } finally {
            // Covers an exception thrown before the close above; the isClosed check keeps an
            // already closed cursor from being closed twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pageindex;
    }

    /**
     * 获取页面信息
     * 
     * @param cxt
     * @return
     */
    public static PageInfo getPageInfo(Context cxt, Entity entity) {
        Uri uri;
        String url;
        int type;
        Cursor cursor = null;
        PageInfo pageinfo = null;
        try {
            type = EntityUtils.getEntityType(entity);
            url = EntityUtils.getEntityUrl(entity);
            if (type < 0 || url == null) {
                return pageinfo;
            }
            uri = getContentUri(cxt);

            // A null projection returns every column, so each value below is located by name
            // rather than by position.
            cursor = cxt.getContentResolver().query(
                    uri,
                    null,
                    "TYPE=? AND URL=?",
                    new String[]{String.valueOf(type), url},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                pageinfo = new PageInfo();

                pageinfo.setPageIndex(cursor.getInt(cursor.getColumnIndex("PAGEINDEX")));
                pageinfo.setStepIndex(cursor.getInt(cursor.getColumnIndex("STEPINDEX")));
                pageinfo.setPageCount(cursor.getInt(cursor.getColumnIndex("PAGECOUNT")));

                // getColumnIndex gives -1 when the row has no REPLYID column, so the id is read
                // only when the column exists and holds a value; otherwise replayId stays 0.
                int columnIndex = cursor.getColumnIndex("REPLYID");
                if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                    pageinfo.setReplayId(cursor.getInt(columnIndex));
                }

                if (!cursor.isNull(cursor.getColumnIndex("EXURL"))) {
                    pageinfo.setExUrl(cursor.getString(cursor.getColumnIndex("EXURL")));
                }
                // ISOWNERVIEW is not read on this path, so entity lookups leave
                // isNoteOwnerViewing() false. Nulling the cursor after closing tells the finally
                // block there is nothing left to release.
                cursor.close();
                cursor = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure yields null rather than a half-filled PageInfo.
            pageinfo = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pageinfo;
    }

    /*******************************************************************************************************************
     * 更新页面ID、最后查看的页面ID
     * @param cxt
     * @param note
     */
    public static boolean updateNotePage(Context cxt, ForumNotePageList notepagelist, ForumNote note, int pageindex,
            int pagecount, int stepindex, int replayid, boolean noteOwnerViewing, int littlePageindex, boolean isHistory) {
        // Writes the TYPE 0 row for the note.
        return updateNotePage(cxt, 0, notepagelist, note, pageindex, pagecount,
                stepindex, replayid, noteOwnerViewing, littlePageindex, isHistory);
    }

    public static boolean updateDehydratioNotePage(Context cxt, ForumNotePageList notepagelist, ForumNote note,
            int pageindex, int pagecount, int stepindex, int replayid, boolean noteOwnerViewing, int littlePageindex,
            boolean isHistory) {
        // Same write into the TYPE 11 row set.
        return updateNotePage(cxt, 11, notepagelist, note, pageindex,
                pagecount, stepindex, replayid, noteOwnerViewing, littlePageindex, isHistory);
    }

    /**
     * 更新页面
     * 
     * @param cxt
     * @param entity
     * @param pageIndex
     * @return
     */
    public static boolean updatePage(Context cxt, Entity entity, int pageIndex, int pageCount) {
        // Resets STEPINDEX to 0 on every call.
        return updatePage(cxt, entity, pageIndex, pageCount, 0);
    }

    public static PageInfo getNotePageInfo(Context cxt, ForumNote note, int type) {
        Uri uri;
        Cursor cursor = null;
        PageInfo pageinfo = null;
        try {
            uri = getContentUri(cxt);
            // The LIKE pattern wraps the id in commas so only whole list entries match: with
            // NOTEPAGELIST ",12,34,", note id 34 builds "%,34,%" and matches, while note id 3
            // builds "%,3,%" and does not. A note that is a later page of a stored note therefore
            // resolves to that stored row.
            cursor = cxt.getContentResolver().query(

                    uri,
                    null,
                    "TYPE=? AND CATEGORYID=? AND (NOTEID=? OR NOTEPAGELIST LIKE ?)",
                    new String[]{String.valueOf(type), note.getCategoryId(), String.valueOf(note.getNoteId()),
                            "%," + note.getNoteId() + ",%"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                pageinfo = new PageInfo();

                pageinfo.setPageIndex(cursor.getInt(cursor.getColumnIndex("PAGEINDEX")));
                pageinfo.setStepIndex(cursor.getInt(cursor.getColumnIndex("STEPINDEX")));
                pageinfo.setPageCount(cursor.getInt(cursor.getColumnIndex("PAGECOUNT")));

                int columnIndex = cursor.getColumnIndex("REPLYID");
                if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                    pageinfo.setReplayId(cursor.getInt(columnIndex));
                }

                if (!cursor.isNull(cursor.getColumnIndex("EXURL"))) {
                    pageinfo.setExUrl(cursor.getString(cursor.getColumnIndex("EXURL")));
                }
                // updateNotePage stores 1 or 0 here; any other non-NULL value reads as false.
                if (!cursor.isNull(cursor.getColumnIndex("ISOWNERVIEW"))) {
                    pageinfo.setNoteOwnerViewing(cursor.getInt(cursor
                            .getColumnIndex("ISOWNERVIEW")) == 1);
                }

                cursor.close();
                cursor = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            pageinfo = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pageinfo;
    }

    /**
     * The row key comes from notepagelist, not from note; note is used only to find the history
     * URL to rewrite and is handed on to HistoryDBDataManager.
     */
    public static boolean updateNotePage(Context cxt, int type, ForumNotePageList notepagelist, ForumNote note,
            int pageindex, int pagecount, int stepindex, int replayid, boolean noteOwnerViewing, int littlePageindex,
            boolean isHistory) {
        Uri uri = getContentUri(cxt);
        Cursor cursor = null;
        String id = null;
        try {
            // If this lookup throws, the method returns false before anything is written.
            cursor = cxt.getContentResolver().query(
                    uri,
                    ContentProviderUtil.ID_PROJECTION,
                    "TYPE=? AND CATEGORYID=? AND NOTEID=?",
                    new String[]{String.valueOf(type), notepagelist.getCategoryId(),
                            String.valueOf(notepagelist.getNoteId())}, null);
            // The first column of ID_PROJECTION is taken as the row id and matched against _id in
            // the update below.
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(0);
                cursor.close();
                cursor = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        try {
            StringBuilder pagelist = null;
            // Puts a comma on both sides of every id, e.g. ids 12 and 34 give ",12,34,", the form
            // that the LIKE pattern in getNotePageInfo depends on. A null or empty list stores
            // NULL, so that row can then be found only through NOTEID.
            if (notepagelist.getNextPageIdList() != null && notepagelist.getNextPageIdList().size() > 0) {
                pagelist = new StringBuilder();
                for (String pid : notepagelist.getNextPageIdList()) {
                    pagelist.append(",").append(pid);
                }
                pagelist.append(",");
            }
            ContentValues values = new ContentValues();
            values.put("PAGEINDEX", pageindex);
            values.put("PAGECOUNT", pagecount);
            values.put("STEPINDEX", stepindex);
            values.put("ISOWNERVIEW", noteOwnerViewing ? 1 : 0);
            values.put("REPLYID", replayid);
            if (pagelist == null) {
                values.putNull("NOTEPAGELIST");
            } else {
                values.put("NOTEPAGELIST", pagelist.toString());
            }
            // An existing row keeps its TYPE, CATEGORYID and NOTEID, which are written only on
            // insert; EXURL is left untouched either way.
            if (id != null) {
                cxt.getContentResolver().update(uri, values, "_id=?", new String[]{id});
            } else {
                values.put("TYPE", type);
                values.put("CATEGORYID", notepagelist.getCategoryId());
                values.put("NOTEID", notepagelist.getNoteId());
                cxt.getContentResolver().insert(uri, values);
            }

            // 更新历史页面
            HistoryContentAdapter historyAdapter = new HistoryContentAdapter();
            Uri historyuri = historyAdapter.getContentUri(cxt);
            String updateurl = EntityUtils.getEntityUrl(notepagelist);
            // When the note being shown differs from the note that owns the page row, history rows
            // stored under the shown note's URL are re-pointed to the owning note's URL, so
            // history lines up with the row just written.
            if (note.getNoteId() != notepagelist.getNoteId()) {
                String searchurl = EntityUtils.getEntityUrl(note);
                ContentValues historyValues = new ContentValues();
                historyValues.put("URL", updateurl);
                cxt.getContentResolver().update(historyuri, historyValues, "URL=?", new String[]{searchurl});

            }
            // Runs only when the caller marks this write as history, and passes along the owning
            // note's URL computed above.
            if (isHistory) {
                HistoryDBDataManager.updateHistoryPage(
                        cxt,
                        notepagelist,
                        note,
                        updateurl,
                        pageindex,
                        pagecount,
                        littlePageindex);
            }
            // true means no exception was raised; the counts returned by update and insert are not
            // checked. A failure in the history steps returns false even though the page row was
            // already written.
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Upserts the row keyed by the entity's TYPE and URL, the same key that getPageIndex and
     * getPageInfo read.
     */
    public static boolean updatePage(Context cxt, Entity entity, int pageIndex, int pageCount, int stepIndex) {
        Uri uri = getContentUri(cxt);
        String id = null;
        int type = EntityUtils.getEntityType(entity);
        String url = EntityUtils.getEntityUrl(entity);
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(
                    uri,
                    ContentProviderUtil.ID_PROJECTION,
                    "TYPE=? AND URL=?",
                    new String[]{String.valueOf(type), url},
                    null);
            // Only the first match supplies the id, so at most one row is updated.
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(0);
                cursor.close();
                cursor = null;
            }
        } catch (Exception ex) {
            // A failed lookup returns false before anything is written.
            ex.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        try {
            ContentValues values = new ContentValues();
            values.put("PAGEINDEX", pageIndex);
            values.put("PAGECOUNT", pageCount);
            values.put("STEPINDEX", stepIndex);
            // Every write clears EXURL, so an external URL stored earlier for this entity is
            // dropped whenever its position is saved.
            values.putNull("EXURL");
            if (id != null) {
                cxt.getContentResolver().update(uri, values, "_id=?", new String[]{id});
            } else {
                // Key columns are added only for a new row; an updated row already matches them.
                values.put("TYPE", type);
                values.put("URL", url);
                cxt.getContentResolver().insert(uri, values);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static PageInfo getNotePageInfo(Context cxt, String categoryid, int noteid, int type) {
        Uri uri;
        Cursor cursor = null;
        PageInfo pageinfo = null;
        try {
            uri = getContentUri(cxt);
            cursor = cxt.getContentResolver().query(
                    uri,
                    null,
                    "TYPE=? AND CATEGORYID=? AND NOTEID=? ",
                    new String[]{String.valueOf(type), categoryid, String.valueOf(noteid)}, null);
            // Fills the same fields as the ForumNote overload; the two differ only in the
            // selection, which here ignores NOTEPAGELIST.
            if (cursor != null && cursor.moveToFirst()) {
                pageinfo = new PageInfo();
                pageinfo.setPageIndex(cursor.getInt(cursor.getColumnIndex("PAGEINDEX")));
                pageinfo.setStepIndex(cursor.getInt(cursor.getColumnIndex("STEPINDEX")));
                pageinfo.setPageCount(cursor.getInt(cursor.getColumnIndex("PAGECOUNT")));
                int columnIndex = cursor.getColumnIndex("REPLYID");
                if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                    pageinfo.setReplayId(cursor.getInt(columnIndex));
                }

                if (!cursor.isNull(cursor.getColumnIndex("EXURL"))) {
                    pageinfo.setExUrl(cursor.getString(cursor.getColumnIndex("EXURL")));
                }
                if (!cursor.isNull(cursor.getColumnIndex("ISOWNERVIEW"))) {
                    pageinfo.setNoteOwnerViewing(cursor.getInt(cursor
                            .getColumnIndex("ISOWNERVIEW")) == 1);
                }
                cursor.close();
                cursor = null;
            }

        } catch (Exception ex) {
            // Any failure yields null, the same result as no matching row, so callers cannot tell
            // the two apart.
            ex.printStackTrace();
            pageinfo = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pageinfo;
    }
}
