/*
 * Keeps a browsing-history table behind a ContentProvider: it reads and writes rows through the
 * ContentResolver at the URI from HistoryContentAdapter, and takes row totals from the URI of
 * HistoryCountContentAdapter. Most update and insert methods first query for an existing row's _id
 * and then either update that row or insert a new one, so each lookup and its write are two
 * separate resolver calls. Read methods turn cursors into HistoryBo or ForumModule entities;
 * parseHistoryCursorList and parseHistoryCursor close the cursor they are given. Paged reads order
 * rows by newest TIME_STAMP and put LIMIT and OFFSET into the sort-order argument, with PAGESIZE
 * setting the page length.
 */
package cn.ralvonex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.CollectList;
import cn.ralvonex.bo.CommonNoteBase;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.HistoryBo;
import cn.ralvonex.util.ContentProviderUtil;
import cn.ralvonex.util.EntityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史记录数据管理类
 * 
 * <p>
 * 历史记录数据管理类，使用ContentProvider进行数据访问代理
 * </p>
 * 
 */
public class HistoryDBDataManager {

    private static final String TAG = "HistoryDBAccess";

    /**
     * Rows per page for getList(Context, int) and getNoteList; isNoteHistoryMoreThanLimit also
     * uses half of it, 10, as its threshold.
     */
    private static final int PAGESIZE = 20;

    private static final int MAXRECORD = 0;

    /**
     * The only column checkNoteListReaded needs to compare stored URLs with the notes in its list.
     */
    private static final String[] URL_PROJECTION = { "URL"};

    /**
     * Columns read by parseHistoryCursorList; CATEGORYNAME, USERID, CATEGORYID and NOTEID are not
     * fetched, so HistoryBo objects built from these queries get no values for them from the row.
     */
    private static final String[] historyProjection = new String[] { "_id", "TYPE", "TITLE",
        "URL", "PAGEINDEX", "PAGECOUNT", "TIME_STAMP"};

    // 获取历史记录的ContentUri
    public static Uri getContentUri(final Context context) {
        final HistoryContentAdapter contentAdapter = new HistoryContentAdapter();
        return contentAdapter.getContentUri(context);
    }

    /**
     * 更新历史记录文章信息，更新文章的总页数、当前页码、标题等
     */
    public static void updateHistoryPage(final Context context, final ForumNotePageList list, final ForumNote note,
            final String strId, final int pageIndex, final int pageCount, final int userId) {
        Cursor cursor = null;
        try {
            Uri uri = getContentUri(context);
            String url = EntityUtils.getEntityUrl(note);

            String itemId = null;

            // Looks up this user's row either by URL among TYPE 0 rows or by the note's category
            // id and note id, so a row stored under a different URL still matches; only the first
            // matching _id is used.
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION,
                "USERID=? AND ((TYPE=? AND URL=?) OR (CATEGORYID=? AND NOTEID=?)) ",
                new String[] { String.valueOf(userId), String.valueOf(0), url,
                    note.getCategoryId(), String.valueOf(note.getNoteId())}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    itemId = cursor.getString(0);
                }
                cursor.close();
            }
            // Both this check and the finally block are guarded by isClosed, so they only close a
            // cursor the lines above left open.
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            // With no matching row nothing is written and no row is inserted, so only rows already
            // created by an insert method get their page data updated.
            if (itemId != null) {
                ContentValues updateValues = new ContentValues();
                Date newTime = new Date();
                updateValues.put("TIME_STAMP", newTime.getTime());
                // The title comes from the page list rather than the note, and empty titles or
                // category names are left out so they don't overwrite stored values.
                if (!TextUtils.isEmpty(list.getTitle())) {
                    updateValues.put("TITLE", list.getTitle());
                }
                if (!TextUtils.isEmpty(note.getCategoryName())) {
                    updateValues.put("CATEGORYNAME", note.getCategoryName());
                }
                // Page index and count are written as given, with no range check, together with
                // the current time as TIME_STAMP.
                updateValues.put("PAGEINDEX", pageIndex);
                updateValues.put("PAGECOUNT", pageCount);

                context.getContentResolver().update(uri, updateValues, "_id=?",
                    new String[] { itemId });
            }
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }

    }

    /**
     * 更新历史记录文章信息，更新文章的总页数、当前页码
     */
    public static boolean updateHistoryPage(final Context context, final Entity entity, final int pageIndex,
            final int pageCount) {
        Cursor cursor = null;
        try {
            int type = EntityUtils.getEntityType(entity);
            String url = EntityUtils.getEntityUrl(entity);

            Uri uri = getContentUri(context);

            String itemId = null;

            // Matches on TYPE and URL only, with no USERID term, so the first such row of any user
            // is the one updated.
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION, "TYPE=? AND URL=?",
                new String[] { String.valueOf(type), url}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    itemId = cursor.getString(0);
                }
                cursor.close();
            }
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            // Returns true once the update call returns without throwing, whatever row count it
            // reports; no matching row gives false and an exception during the update also gives
            // false.
            if (itemId != null) {
                try {
                    ContentValues updateValues = new ContentValues();
                    Date newTime = new Date();
                    updateValues.put("TIME_STAMP", newTime.getTime());
                    updateValues.put("PAGEINDEX", pageIndex);
                    updateValues.put("PAGECOUNT", pageCount);

                    context.getContentResolver().update(uri, updateValues, "_id=?",
                        new String[] { itemId });

                    return true;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }

    }

    /**
     * Marks unread CommonNoteBase entries of result as read when their URL is present in history,
     * and returns how many were newly marked by this call.
     */
    public static int checkNoteListReaded(final Context context, final List<Entity> result) {
        // Null or empty input returns 0 without running a query.
        if (result == null || result.size() == 0) {
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("URL");
        sb.append(" IN (");
        List<String> selectionArgs = new ArrayList<String>();
        int readNum = 0;
        int count = result.size();
        Entity tempEntity = null;
        // Builds one placeholder per unread note, so three unread notes give URL IN (?,?,?); notes
        // already read and entries that are not CommonNoteBase are skipped.
        for (int i = 0; i < count; i++) {
            tempEntity = result.get(i);
            if (!(tempEntity instanceof CommonNoteBase)) {
                continue;
            }
            CommonNoteBase tempNote = (CommonNoteBase) tempEntity;
            if (!tempNote.isReaded()) {
                if (readNum > 0) {
                    sb.append(",?");
                } else {
                    sb.append("?");
                }
                // String.valueOf turns a null URL into the text null, so every unread note still
                // adds exactly one argument and placeholders and arguments stay equal in number.
                selectionArgs.add(String.valueOf(EntityUtils.getEntityUrl(tempNote)));
                readNum++;
            }
        }
        sb.append(")");

        // 如果都已阅读，不处理
        if (readNum == 0) {
            return 0;
        }

        int readed = 0;
        Cursor cursor = null;
        try {
            Uri uri = getContentUri(context);
            // The query has no TYPE or USERID condition, so a history row of any type or user with
            // a listed URL counts.
            cursor = context.getContentResolver().query(uri, URL_PROJECTION, sb.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("URL");
                // For each returned URL, every still-unread note with an equal URL is marked, so
                // notes sharing a URL are all marked; a URL returned twice does not count a note
                // twice because it is already marked by then.
                while (!cursor.isAfterLast()) {
                    String url = cursor.getString(index);
                    for (int j = 0; j < count; j++) {
                        tempEntity = result.get(j);
                        if (!(tempEntity instanceof CommonNoteBase)) {
                            continue;
                        }
                        CommonNoteBase tempNote = (CommonNoteBase) tempEntity;
                        // 处理这些已读的文章
                        if (!tempNote.isReaded()) {
                            String tempUrl = EntityUtils.getEntityUrl(tempNote);
                            if (tempUrl != null && tempUrl.equals(url)) {
                                tempNote.setReaded(true);
                                readed++;
                            }
                        }
                    }

                    cursor.moveToNext();
                }
            }
            return readed;
        } catch (Exception ex) {
            // An exception returns 0, though notes marked before the failure stay marked in the
            // list.
            ex.printStackTrace();
            return 0;
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when at least one history row of any type or user has exactly this URL; a null
     * cursor or an exception gives false.
     */
    public static boolean checkNoteReaded(final Context context, final String url) {
        Cursor cursor = null;
        try {
            Uri uri = getContentUri(context);
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION, "URL=?",
                new String[] { url}, null);
            if (cursor != null) {
                boolean res = cursor.moveToFirst();
                cursor.close();
                return res;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 删除一条历史记录
     */
    public static boolean delete(final Context context, final int id) {
        // Returns true unless the resolver throws, even when no row has this id.
        try {
            Uri uri = getContentUri(context);
            context.getContentResolver().delete(uri, "_id=?", new String[] { String.valueOf(id)});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 删除一条历史记录
     */
    public static void delete(final Context context, final int type, final String url) {
        // Removes rows matching both type and URL for every user, since no USERID term is added;
        // failures are only printed.
        try {
            Uri uri = getContentUri(context);
            StringBuilder deleteSb = new StringBuilder();
            deleteSb.append("TYPE").append("= ? AND ");
            deleteSb.append("URL").append("= ?");
            context.getContentResolver().delete(uri, deleteSb.toString(), new String[] { String.valueOf(type), url});
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 清空所有历史记录信息
     */
    public static boolean clear(final Context context) {
        try {
            Uri uri = getContentUri(context);
            // No selection or arguments are passed, so no row is excluded by a condition and the
            // delete spans all types and users.
            context.getContentResolver().delete(uri, null, null);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns TYPE 0 rows whose CATEGORYNAME is NULL or an empty string, as HistoryBo entities
     * read through historyProjection, or null if the query throws.
     */
    public static List<Entity> getNoteCategoryNameNullList(final Context context) {
        Uri uri = getContentUri(context);
        StringBuilder selectionSb = new StringBuilder();
        // The type and the empty-string literal are written straight into the selection, so no
        // selection arguments are passed.
        selectionSb.append("TYPE").append("=").append(0);
        String categoryName = "CATEGORYNAME";
        selectionSb.append(" AND (");
        selectionSb.append(categoryName).append(" IS NULL OR ").append(categoryName).append(" = '' )");

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, historyProjection, selectionSb.toString(), null, null);
            // parseHistoryCursorList closes the cursor, so the finally block then finds it closed
            // and does nothing.
            return parseHistoryCursorList(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }
    }

    /**
     * Writes each HistoryBo's category name to the row with its id, one update per item; null
     * items and other entity types are skipped, a null category name stores NULL, and a failing
     * update is printed while the loop goes on.
     */
    public static void updateNoteCategoryNameNullList(final Context context, final List<Entity> result) {
        if (result != null && result.size() >= 1) {
            Uri uri = getContentUri(context);
            for (Entity tempEntity : result) {
                if (tempEntity != null && tempEntity instanceof HistoryBo) {
                    HistoryBo historyBo = (HistoryBo) tempEntity;
                    try {
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("CATEGORYNAME", historyBo.getCategoryName());
                        context.getContentResolver().update(uri, updateValues, "_id=?",
                            new String[] { String.valueOf(historyBo.getId())});
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 从数据库中提取历史记录信息
     */
    public static CollectList getList(final Context context, int pageIndex) {
        Cursor cursor = null;
        try {
            // 首先获得总记录数，总页数
            int totalCount = -1;
            int pageCount = -1;

            // The count URI returns the total as the first column of its first row; a null cursor
            // or no row leaves totalCount at -1, and the method then returns null.
            Uri uri = new HistoryCountContentAdapter().getContentUri(context);
            cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    totalCount = cursor.getInt(0);
                }
                cursor.close();
                // Setting cursor to null keeps the checks below and the finally block from
                // touching this closed cursor before it is reused for the list query.
                cursor = null;
            }

            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            if (totalCount < 0) {
                return null;
            }

            // Pages round up: 45 rows give 45 / 20 = 2 with 5 left over, so 3 pages; exactly 40
            // rows give 2 pages.
            if (totalCount > 0) {
                // 1.得出实际的总页数
                pageCount = totalCount / PAGESIZE;
                if (totalCount % PAGESIZE > 0) {
                    pageCount++;
                }
            } else {
                pageCount = 0;
            }
            CollectList collectList = new CollectList();
            collectList.setTotalCount(totalCount);
            // An empty history returns a CollectList with total, page count and page index all 0
            // and without calling setList; a requested page past the last is clamped, so page 5 of
            // 3 becomes 3.
            if (pageCount == 0) {
                collectList.setPageCount(0);
                collectList.setPageIndex(0);
                return collectList;
            } else if (pageIndex > pageCount) {
                pageIndex = pageCount;
            }

            collectList.setPageCount(pageCount);
            collectList.setPageIndex(pageIndex);

            // 3.生成查询Sql
            int bRecord = PAGESIZE * (pageIndex - 1);

            StringBuilder querySql = new StringBuilder();
            // LIMIT and OFFSET ride on the sort-order argument, which the provider has to place at
            // the end of its ORDER BY clause; page 3 yields TIME_STAMP DESC Limit 20 Offset 40.
            querySql.append("TIME_STAMP DESC Limit ").append(PAGESIZE);
            // A pageIndex of 0 or less is not raised: it is stored in the CollectList as given,
            // and since no offset is added the first 20 rows come back.
            if (pageIndex > 1) {
                querySql.append(" Offset ").append(bRecord);
            }
            try {
                uri = getContentUri(context);
                // The list query has no selection, so it pages over rows of every type and user,
                // the same set the unfiltered count above covered.
                cursor = context.getContentResolver().query(uri, historyProjection, null, null, querySql.toString());
                List<Entity> result = parseHistoryCursorList(cursor);
                // parseHistoryCursorList already closed the cursor, so the reference is dropped
                // before the finally block runs.
                cursor = null;

                collectList.setList(result);
                return collectList;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 按页从数据库中提取历史记录列表
     */
    public static List<Entity> getList(final Context context, final int pageIndex, final int pageSize) {
        Cursor cursor = null;
        try {
            // No count or clamping here: page 1 or below gives the first pageSize rows and a page
            // past the end gives an empty list; pageIndex 2 with pageSize 15 gives Limit 15 Offset
            // 15.
            int bRecord = pageSize * (pageIndex - 1);

            StringBuilder querySql = new StringBuilder();
            querySql.append("TIME_STAMP DESC Limit ").append(pageSize);
            if (pageIndex > 1) {
                querySql.append(" Offset ").append(bRecord);
            }
            Uri uri = getContentUri(context);
            cursor = context.getContentResolver().query(uri, historyProjection, null, null, querySql.toString());
            return parseHistoryCursorList(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 更新或添加帖子的历史记录
     */
    public static boolean insert(final Context context, final ForumNote note, final int userId) {

        Uri uri = getContentUri(context);

        String entityUrl = EntityUtils.getEntityUrl(note);
        // 有转发地址时以转发地址作为记录的URL
        String url = !TextUtils.isEmpty(note.getForwardURL()) ? note.getForwardURL() : entityUrl;

        StringBuilder sb = new StringBuilder();
        // Same match as updateHistoryPage: this user's TYPE 0 row with this URL, or a row with
        // this category id and note id, so a note reached through a new URL still updates its
        // earlier row.
        sb.append("USERID=? AND ((TYPE=? AND URL=?) OR (CATEGORYID=? AND NOTEID=?)) ");

        String[] selectionArgs = new String[] { String.valueOf(userId), String.valueOf(0), url,
            note.getCategoryId(), String.valueOf(note.getNoteId())};
        String itemId = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION, sb.toString(),
                selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                itemId = cursor.getString(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // If the lookup throws, nothing is written and false is returned.
            return false;
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }
        // 4. 更新到数据库
        try {
            // Both branches write the current time, category id and note id, plus title and
            // category name only when non-empty; an existing row keeps its TYPE, URL, USERID and
            // page fields.
            ContentValues updateValues = new ContentValues();
            Date curTime = new Date();
            updateValues.put("TIME_STAMP", curTime.getTime());
            if (!TextUtils.isEmpty(note.getTitle())) {
                updateValues.put("TITLE", note.getTitle());
            }

            updateValues.put("CATEGORYID", note.getCategoryId());
            updateValues.put("NOTEID", note.getNoteId());
            if (!TextUtils.isEmpty(note.getCategoryName())) {
                updateValues.put("CATEGORYNAME", note.getCategoryName());
            }

            if (itemId != null) {
                context.getContentResolver().update(uri, updateValues, "_id=?",
                    new String[] { itemId});
                return true;
            } else {
                // New rows start with NULL page fields, which parseHistoryCursorList leaves unset
                // on the HistoryBo, and are stored as TYPE 0 under the chosen URL for this user.
                updateValues.putNull("PAGEINDEX");
                updateValues.putNull("PAGECOUNT");
                updateValues.put("TYPE", 0);
                updateValues.put("URL", url);
                updateValues.put("USERID", userId);
                // The insert result is not checked; true means only that no exception was thrown.
                context.getContentResolver().insert(uri, updateValues);
                return true;
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * 更新或添加博客文章的历史记录
     */
    public static boolean insertBlog(final Context context, final ForumNote note, final int userId) {

        Uri uri = getContentUri(context);

        // Unlike insert(ForumNote, int), the forwarded URL is not consulted; the entity URL is
        // used both for the lookup and for a new row.
        String entityUrl = EntityUtils.getEntityUrl(note);

        StringBuilder sb = new StringBuilder();
        sb.append("USERID=? AND ((TYPE=? AND URL=?) OR (CATEGORYID=? AND NOTEID=?)) ");

        String[] selectionArgs = new String[] { String.valueOf(userId), String.valueOf(0),
            entityUrl, note.getCategoryId(), String.valueOf(note.getNoteId())};
        String itemId = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION, sb.toString(),
                selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                itemId = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }
        // 4. 更新到数据库
        try {
            ContentValues updateValues = new ContentValues();
            Date curTime = new Date();
            updateValues.put("TIME_STAMP", curTime.getTime());
            if (!TextUtils.isEmpty(note.getTitle())) {
                updateValues.put("TITLE", note.getTitle());
            }

            updateValues.put("CATEGORYID", note.getCategoryId());
            updateValues.put("NOTEID", note.getNoteId());
            if (!TextUtils.isEmpty(note.getCategoryName())) {
                updateValues.put("CATEGORYNAME", note.getCategoryName());
            }

            if (itemId != null) {
                context.getContentResolver().update(uri, updateValues, "_id=?",
                    new String[] { itemId});
                return true;
            } else {
                updateValues.putNull("PAGEINDEX");
                updateValues.putNull("PAGECOUNT");
                // New rows here are stored as TYPE 1; the update branch above leaves an existing
                // row's type as it was.
                updateValues.put("TYPE", 1);
                updateValues.put("URL", entityUrl);
                updateValues.put("USERID", userId);
                context.getContentResolver().insert(uri, updateValues);
                return true;
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * 更新或添加部落帖子的历史记录
     */
    public static boolean insertBuluo(final Context context, final ForumNote note, final int userId) {
        Uri uri = getContentUri(context);

        String entityUrl = EntityUtils.getEntityUrl(note);

        StringBuilder sb = new StringBuilder();
        sb.append("USERID=? AND ((TYPE=? AND URL=?) OR (CATEGORYID=? AND NOTEID=?)) ");

        // The URL part of this lookup uses TYPE 4, the type new rows get below, while the category
        // and note id part matches rows of any type.
        String[] selectionArgs = new String[] { String.valueOf(userId), String.valueOf(4),
            entityUrl, note.getCategoryId(), String.valueOf(note.getNoteId())};
        String itemId = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION, sb.toString(),
                selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                itemId = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }
        // 4. 更新到数据库
        try {
            ContentValues updateValues = new ContentValues();
            Date curTime = new Date();
            updateValues.put("TIME_STAMP", curTime.getTime());
            if (!TextUtils.isEmpty(note.getTitle())) {
                updateValues.put("TITLE", note.getTitle());
            }

            updateValues.put("CATEGORYID", note.getCategoryId());
            updateValues.put("NOTEID", note.getNoteId());
            if (!TextUtils.isEmpty(note.getCategoryName())) {
                updateValues.put("CATEGORYNAME", note.getCategoryName());
            }

            if (itemId != null) {
                context.getContentResolver().update(uri, updateValues, "_id=?",
                    new String[] { itemId});
                return true;
            } else {
                updateValues.putNull("PAGEINDEX");
                updateValues.putNull("PAGECOUNT");
                updateValues.put("TYPE", 4);
                updateValues.put("URL", entityUrl);
                updateValues.put("USERID", userId);
                context.getContentResolver().insert(uri, updateValues);
                return true;
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * 直接将HistoryBo插入到数据库中
     */
    public static boolean insert(final Context context, final HistoryBo item, final int userId) {

        // 首先从数据库中提取是否已存在同样的项目。type、url和userId为唯一键。
        Uri uri = getContentUri(context);

        String itemId = null;
        int type = item.getType();

        String url = item.getUrl();

        Cursor cursor = null;
        try {
            // The URL is taken from the item exactly as given, and only the first matching _id is
            // used.
            cursor = context.getContentResolver().query(uri, ContentProviderUtil.ID_PROJECTION,
                "TYPE=? AND URL=? AND USERID=?", new String[] { String.valueOf(type), url, String.valueOf(userId)},
                null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    itemId = cursor.getString(0);

                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }

        // 4. 更新到数据库
        try {

            ContentValues updateValues = new ContentValues();
            // Only the timestamp and title reach an existing row; the item's own timestamp is
            // stored rather than the current time, and a null timestamp throws, which is caught
            // below and returns false.
            updateValues.put("TIME_STAMP", item.getTimestamp().getTime());
            updateValues.put("TITLE", item.getTitle());

            if (itemId != null) {
                context.getContentResolver().update(uri, updateValues, "_id=?",
                    new String[] { itemId});
            } else {
                // New rows take type and URL from the item but USERID from the parameter, not from
                // the item.
                updateValues.putNull("PAGEINDEX");
                updateValues.putNull("PAGECOUNT");
                updateValues.put("TYPE", item.getType());
                updateValues.put("URL", item.getUrl());
                updateValues.put("USERID", userId);
                context.getContentResolver().insert(uri, updateValues);
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * 更新或添加历史记录信息到数据库里
     * 
     * @param items 需要更新和添加的列表
     */
    public static boolean insert(final Context context, final List<HistoryBo> items) {
        // A null list returns false; an empty list writes nothing and returns true.
        if (items == null) {
            return false;
        }
        Uri uri = getContentUri(context);
        try {
            // One ContentValues is reused; every inserted item puts the same seven keys, so no
            // value from an earlier item carries over.
            ContentValues updateValues = new ContentValues();
            int count = items.size();
            HistoryBo item = null;
            for (int i = 0; i < count; i++) {
                item = items.get(i);
                if (item.getType() == EntityUtils.ENTITY_TYPE_MODULE) {
                    continue;
                }
                updateValues.put("TITLE", item.getTitle());
                updateValues.put("TIME_STAMP", item.getTimestamp().getTime());
                updateValues.putNull("PAGEINDEX");
                updateValues.putNull("PAGECOUNT");
                updateValues.put("TYPE", item.getType());
                updateValues.put("URL", item.getUrl());
                updateValues.put("USERID", item.getUserId());
                // Rows are inserted without any lookup, so whether a repeated type and URL is
                // refused is left to the provider; USERID comes from each item.
                context.getContentResolver().insert(uri, updateValues);
            }
        } catch (Throwable ex) {
            // The first failure, including a null element, stops the loop and returns false,
            // leaving rows already inserted in place.
            ex.printStackTrace();
            return false;
        }
        return true;

    }

    // 将Cursor转换为HistoryBo实体列表
    private static List<Entity> parseHistoryCursorList(final Cursor cursor) {
        // Returns a list even for a null or empty cursor, and closes any non-null cursor it
        // receives, so callers must not read that cursor afterwards.
        List<Entity> result = new ArrayList<Entity>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column indexes are resolved once before the loop; each column of
                // historyProjection has to be present in the cursor.
                int key_id = cursor.getColumnIndex("_id");
                int type_id = cursor.getColumnIndex("TYPE");
                int title_id = cursor.getColumnIndex("TITLE");
                int url_id = cursor.getColumnIndex("URL");
                int pageIndex_id = cursor.getColumnIndex("PAGEINDEX");
                int pageCount_id = cursor.getColumnIndex("PAGECOUNT");
                int time_id = cursor.getColumnIndex("TIME_STAMP");
                while (!cursor.isAfterLast()) {
                    HistoryBo item = new HistoryBo();
                    item.setId(cursor.getInt(key_id));
                    item.setType(cursor.getInt(type_id));
                    item.setTitle(cursor.getString(title_id));
                    item.setUrl(cursor.getString(url_id));
                    // TIME_STAMP is read as text: a value made only of digits is parsed as epoch
                    // milliseconds, while one with any other character, such as a minus sign,
                    // becomes the current time.
                    String timeStr = cursor.getString(time_id);
                    if (TextUtils.isDigitsOnly(timeStr)) {
                        item.setTimestamp(new Date(Long.parseLong(timeStr)));
                    } else {
                        item.setTimestamp(new Date());
                    }
                    // NULL page fields, as written by the insert methods, leave the HistoryBo's
                    // page index and count untouched.
                    if (!cursor.isNull(pageIndex_id)) {
                        item.setPageIndex(cursor.getInt(pageIndex_id));
                    }
                    if (!cursor.isNull(pageCount_id)) {
                        item.setPageCount(cursor.getInt(pageCount_id));
                    }
                    result.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    // 将Cursor转换为HistoryBo实体信息
    public static HistoryBo parseHistoryCursor(final Cursor cursor) {
        // Reads only the row the cursor is on, without moving it, so the caller has to position it
        // first; the cursor is closed afterwards, and null is returned only for a null cursor.
        HistoryBo item = null;
        if (cursor != null) {
            int key_id = cursor.getColumnIndex("_id");
            int type_id = cursor.getColumnIndex("TYPE");
            int title_id = cursor.getColumnIndex("TITLE");
            int url_id = cursor.getColumnIndex("URL");
            int pageIndex_id = cursor.getColumnIndex("PAGEINDEX");
            int pageCount_id = cursor.getColumnIndex("PAGECOUNT");
            int time_id = cursor.getColumnIndex("TIME_STAMP");

            item = new HistoryBo();
            item.setId(cursor.getInt(key_id));
            item.setType(cursor.getInt(type_id));
            item.setTitle(cursor.getString(title_id));
            item.setUrl(cursor.getString(url_id));
            String timeStr = cursor.getString(time_id);
            if (TextUtils.isDigitsOnly(timeStr)) {
                item.setTimestamp(new Date(Long.parseLong(timeStr)));
            } else {
                item.setTimestamp(new Date());
            }
            if (!cursor.isNull(pageIndex_id)) {
                item.setPageIndex(cursor.getInt(pageIndex_id));
            }
            if (!cursor.isNull(pageCount_id)) {
                item.setPageCount(cursor.getInt(pageCount_id));
            }
            cursor.close();
        }
        return item;
    }

    public static List<Entity> getModuleList(final Context context, final int iconId, final int size) {
        Cursor cursor = null;
        try {
            String sort = "TIME_STAMP DESC";
            // A size of 0 or less adds no limit, so every TYPE 3 row is returned, newest first.
            if (size > 0) {
                sort += " limit " + size;
            }
            String where = "TYPE=3";
            Uri uri = getContentUri(context);

            // A null projection fetches all columns; only TITLE and URL are read from them.
            cursor = context.getContentResolver().query(uri, null, where, null, sort);
            List<Entity> result = new ArrayList<Entity>();
            if (cursor != null) {
                ForumModule module = null;
                if (cursor.moveToFirst()) {
                    int title_id = cursor.getColumnIndex("TITLE");
                    int url_id = cursor.getColumnIndex("URL");
                    String id = null;
                    String title = null;
                    while (!cursor.isAfterLast()) {

                        id = cursor.getString(url_id);
                        title = cursor.getString(title_id);
                        module = new ForumModule();
                        module.setName(title);
                        // Every moduleId= in the stored URL is removed and the rest becomes the
                        // module id, so moduleId=12 gives 12; a NULL URL throws here and the
                        // method returns null.
                        id = id.replace("moduleId=", "");
                        module.setId(id);
                        module.setIconResId(iconId);
                        result.add(module);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    public static boolean isNoteHistoryMoreThanLimit(final Context context, final int userId) {
        Uri uri = new HistoryContentAdapter().getContentUri(context);

        StringBuilder sb = new StringBuilder();
        // Counts TYPE 0 and TYPE 1 rows; a positive userId limits them to that user, any other
        // value to rows whose USERID is NULL or 0.
        sb.append("(( TYPE=").append(0);
        sb.append(" ) OR ");
        sb.append(" ( TYPE=").append(1).append(" ) )");
        String[] selectionArgs = null;

        if (userId > 0) {
            sb.append(" AND (USERID=?)");
            selectionArgs = new String[] { String.valueOf(userId)};
        } else {
            sb.append(" AND (USERID IS NULL OR USERID=0)");
        }

        StringBuilder sbsort = new StringBuilder();
        sbsort.append("TIME_STAMP DESC");
        // Fetching at most 11 rows is enough, since the answer is true only when more than 10 come
        // back, that is when an 11th row exists.
        sbsort.append(" limit " + (PAGESIZE / 2 + 1));

        Cursor cursor = null;
        try {

            cursor = context.getContentResolver().query(uri, null, sb.toString(), selectionArgs, sbsort.toString());

            if (cursor != null && cursor.getCount() > PAGESIZE / 2) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A query failure is reported as false, the same as being under the limit.
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

    }

    public static CollectList getNoteList(final Context context, int pageIndex, final int userId) {
        Cursor cursor = null;
        try {
            // 首先获得总记录数，总页数
            int totalCount = -1;
            int pageCount = -1;

            Uri uri = new HistoryCountContentAdapter().getContentUri(context);
            String noteTypeStr = "TYPE=0";

            // The count covers every TYPE 0 row with no USERID condition, while the list query
            // below adds one for a positive userId, so the total and page count can exceed what
            // that user sees.
            cursor = context.getContentResolver().query(uri, null, noteTypeStr, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    totalCount = cursor.getInt(0);
                }
                cursor.close();
                cursor = null;
            }
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            if (totalCount < 0) {
                return null;
            }

            if (totalCount > 0) {
                // 1.得出实际的总页数
                pageCount = totalCount / PAGESIZE;
                if (totalCount % PAGESIZE > 0) {
                    pageCount++;
                }
            } else {
                pageCount = 0;
            }
            CollectList collectList = new CollectList();
            collectList.setTotalCount(totalCount);
            if (pageCount == 0) {
                collectList.setPageCount(0);
                collectList.setPageIndex(0);
                return collectList;
            } else if (pageIndex > pageCount) {
                pageIndex = pageCount;
            }

            collectList.setPageCount(pageCount);
            collectList.setPageIndex(pageIndex);
            // 3.生成查询Sql
            int bRecord = PAGESIZE * (pageIndex - 1);

            StringBuilder querySql = new StringBuilder();
            querySql.append("TIME_STAMP DESC Limit ").append(PAGESIZE);
            if (pageIndex > 1) {
                querySql.append(" Offset ").append(bRecord);
            }
            try {

                uri = getContentUri(context);
                String selection = noteTypeStr;
                String[] selectionArgs = null;
                // A positive userId lists that user's rows together with rows whose USERID is NULL
                // or 0; zero or a negative userId lists all TYPE 0 rows.
                if (userId > 0) {
                    StringBuilder selectionSb = new StringBuilder(noteTypeStr);
                    selectionSb.append(" AND (USERID IS NULL OR USERID=0 OR USERID=?)");
                    selectionArgs = new String[] { String.valueOf(userId)};
                    selection = selectionSb.toString();
                }

                cursor = context.getContentResolver().query(uri, historyProjection, selection, selectionArgs,
                    querySql.toString());
                List<Entity> result = parseHistoryCursorList(cursor);
                // The cursor was closed by parseHistoryCursorList, so dropping the reference keeps
                // the finally block from closing it again.
                cursor = null;
                collectList.setList(result);
                return collectList;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
