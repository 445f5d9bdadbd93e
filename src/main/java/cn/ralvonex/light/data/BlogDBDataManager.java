/*
 * Reads and writes blog articles through the ContentResolver at the URI that BlogContentAdapter
 * builds, converting between BlogItem objects and table rows. The constructor resolves that URI
 * and the resolver once. insert flattens a BlogItem into ContentValues with putValues and
 * putBooleanValues, and each list query walks its cursor through parseBlogItem, which needs all
 * fifteen columns to be present. The list queries swallow exceptions and return null, so callers
 * must tell null (failure) apart from an empty list (no rows).
 */
package cn.ralvonex.light.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.light.bo.BlogItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 用于操作博客文章数据库的工具
 * 
 */
public class BlogDBDataManager {

    private static final String TAG = BlogDBDataManager.class.getSimpleName();

    /**
     * Columns requested by the list queries; parseBlogItem looks each one up by name, so their
     * order does not matter, but dropping one makes parsing throw.
     */
    private static String[] sProjection = {
            BlogColumnItems._ID, BlogColumnItems.USERID,
            BlogColumnItems.CATEGORYID, BlogColumnItems.CONTENTID, 
            BlogColumnItems.TITLE,
            BlogColumnItems.CONTENT, BlogColumnItems.CONTENT_URL, 
            BlogColumnItems.HAS_MEDIA,
            BlogColumnItems.MEDIA_TYPE, BlogColumnItems.MEDIA_URL, 
            BlogColumnItems.TYPE,
            BlogColumnItems.CONTENT_TYPE, BlogColumnItems.ALLOWED_TO_SHARE,
            BlogColumnItems.TIME_STAMP, BlogColumnItems.CONTENT_JSON_STR };

    private ContentResolver mResolver;

    private Uri              mBaseUri;

    /**
     * constructor
     * 
     * @param context
     */
    public BlogDBDataManager(Context context) {
        initManager(context);
    }

    /**
     * 获得表的BaseUri;
     * 
     * @return
     */
    public Uri getContentUri() {
        return mBaseUri;
    }

    /**
     * Runs only while mBaseUri is still null, so the URI and the resolver are set together once
     * per instance.
     */
    void initManager(Context context) {

        if (mBaseUri == null) {
            final BlogContentAdapter adapter = new BlogContentAdapter();
            mBaseUri = adapter.getContentUri(context);
            mResolver = context.getContentResolver();
        }
    }

    /**
     * Skips null values, so that column is left out of the insert entirely; any other value is
     * stored as its toString text, e.g. an Integer 42 becomes "42".
     */
    static void putValues(ContentValues values, String key, Object value) {
        if (value == null) {
            return;
        }
        values.put(key, value.toString());
    }

    /**
     * Stores true as 1 and false as 0; parseBlogItem reads any value above 0 back as true.
     */
    static void putBooleanValues(ContentValues values, String key, boolean val) {
        values.put(key, (val ? 1 : 0));
    }

    /**
     * 插入新的博客文章到数据库
     * 
     * @param blogItem
     */
    public void insert(BlogItem blogItem) {
        // Null fields are left out by putValues, while the two flags are always written.
        ContentValues cv = new ContentValues();
        putValues(cv, BlogColumnItems.USERID, blogItem.getUserId());
        putValues(cv, BlogColumnItems.CATEGORYID, blogItem.getCategoryId());
        putValues(cv, BlogColumnItems.CONTENTID, blogItem.getContentID());
        putValues(cv, BlogColumnItems.TITLE, blogItem.getTitle());
        putValues(cv, BlogColumnItems.CONTENT, blogItem.getContent());
        putValues(cv, BlogColumnItems.CONTENT_URL, blogItem.getContentUrl());
        putBooleanValues(cv, BlogColumnItems.HAS_MEDIA, blogItem.isHasMedia());
        putValues(cv, BlogColumnItems.MEDIA_TYPE, blogItem.getMediaType());
        putValues(cv, BlogColumnItems.MEDIA_URL, blogItem.getMediaUrl());
        putValues(cv, BlogColumnItems.TYPE, blogItem.getType());
        putValues(cv, BlogColumnItems.CONTENT_TYPE, blogItem.getContentType());
        putValues(cv, BlogColumnItems.TIME_STAMP, blogItem.getTimeStamp());
        putBooleanValues(cv, BlogColumnItems.ALLOWED_TO_SHARE, blogItem.isAllowedToShare());
        putValues(cv, BlogColumnItems.CONTENT_JSON_STR, blogItem.getChildsJsonStr());

        mResolver.insert(mBaseUri, cv);
    }

    /**
     * 查询所有文章内容
     * 
     * @return
     */
    public List<BlogItem> query(int userId) {
        List<BlogItem> items = null;
        Cursor cursor = null;
        try {
            items = new ArrayList<BlogItem>();

            // No selection and no sort order are passed, so every row in the table is returned in
            // provider order.
            cursor = mResolver.query(mBaseUri, sProjection,
                    null, null, null);

            // A null cursor makes moveToNext throw; that failure and any parse error reach the
            // catch, and the method returns null.
            while (cursor.moveToNext()) {
                BlogItem item = parseBlogItem(cursor);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return items;
    }

    public List<BlogItem> query(int userId, String categoryId, int page,
            int mPageSize, String timeStamp) {
        List<BlogItem> items = null;
        Cursor cursor = null;
        try {
            items = new ArrayList<BlogItem>();

            // The caller-supplied column becomes the sort text, and LIMIT/OFFSET are appended to
            // it so the sort string carries the paging, e.g. page 3 with size 10 gives "time_stamp
            // DESC LIMIT 10 OFFSET 20".
            StringBuilder orderByClause = new StringBuilder(timeStamp);
            orderByClause.append(" DESC");
            orderByClause.append(" LIMIT ");
            orderByClause.append(mPageSize);

            // Pages count from 1; a page of 1 or lower adds no OFFSET and returns the newest
            // mPageSize rows.
            if (page > 1) {
                orderByClause.append(" OFFSET ").append((page - 1) * mPageSize);
            }

            StringBuilder where = new StringBuilder();
            where.append(BlogColumnItems.USERID);
            where.append("=?");
            where.append(" AND ");
            where.append(BlogColumnItems.CATEGORYID).append("=?");

            // Both ids are bound as arguments; a null categoryId becomes the text "null" through
            // String.valueOf and matches only that literal.
            cursor = mResolver.query(mBaseUri, sProjection,
                    where.toString(), new String[] {
                            String.valueOf(userId), String.valueOf(categoryId) }, orderByClause.toString());

            while (cursor.moveToNext()) {
                // 解析数据
                BlogItem item = parseBlogItem(cursor);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return items;
    }

    public List<BlogItem> getBlogList(int userId, String categoryId, int page,
            int mPageSize, String timeStamp) {
        return query(userId, categoryId, page, mPageSize, timeStamp);
    }

    public List<BlogItem> getBlogList(int userId, String categoryId, int page, int mPageSize) {
        return query(userId, categoryId, page, mPageSize, BlogColumnItems.TIME_STAMP);
    }

    public List<BlogItem> getBlogListByTimeStamp(int userId, String categoryId,
            long timeStamp, int mPageSize) {
        return getBlogListByTimeStamp(userId, categoryId, timeStamp, mPageSize,
                BlogColumnItems.TIME_STAMP);
    }

    /**
     * Pages by position instead of by offset: each call asks for rows older than the last time
     * stamp the caller saw. The bound always applies to time_stamp, while timeStampColumn only
     * sets the sort.
     */
    public List<BlogItem> getBlogListByTimeStamp(int userId, String categoryId,
            long timeStamp, int mPageSize, String timeStampColumn) {
        List<BlogItem> items = null;
        Cursor cursor = null;
        try {
            StringBuilder orderByClause = new StringBuilder(timeStampColumn);
            orderByClause.append(" DESC");
            orderByClause.append(" LIMIT ");
            orderByClause.append(mPageSize);
            StringBuilder where = new StringBuilder();
            where.append(BlogColumnItems.USERID);
            where.append("=?");
            where.append(" AND ");
            where.append(BlogColumnItems.CATEGORYID).append("=?");
            // A timeStamp of 0 means no bound and gives the newest page; otherwise the value is
            // written inline, e.g. 1500 adds " AND time_stamp<1500".
            if (timeStamp != 0) {
                where.append(" AND ");
                where.append(BlogColumnItems.TIME_STAMP).append("<").append(timeStamp);
            }
            // A null projection asks for all columns, which must include the fifteen that
            // parseBlogItem looks up.
            cursor = mResolver.query(mBaseUri, null, where.toString(), new String[] {
                    String.valueOf(userId), String.valueOf(categoryId) },
                    orderByClause.toString());
            // The list is created only after the query returns, but a null cursor still fails on
            // moveToNext and yields null.
            items = new ArrayList<BlogItem>();
            while (cursor.moveToNext()) {
                // 解析数据
                BlogItem item = parseBlogItem(cursor);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * 从游标当前行解析一篇博客文章
     * 
     * @param cursor
     * @return
     */
    public BlogItem parseBlogItem(Cursor cursor) {

        // The cursor must already be on a row; each column is found by name with
        // getColumnIndexOrThrow, which throws IllegalArgumentException if the column is missing
        // from the projection.
        final BlogItem item = new BlogItem();
        int nId = cursor.getColumnIndexOrThrow(BlogColumnItems._ID);
        int nUserId = cursor.getColumnIndexOrThrow(BlogColumnItems.USERID);
        int nCategoryIdColumn = cursor.getColumnIndexOrThrow(BlogColumnItems.CATEGORYID);
        int nContentIdColumn = cursor.getColumnIndexOrThrow(BlogColumnItems.CONTENTID);

        int nTitle = cursor.getColumnIndexOrThrow(BlogColumnItems.TITLE);
        int nContent = cursor.getColumnIndexOrThrow(BlogColumnItems.CONTENT);
        int nContentUrl = cursor.getColumnIndexOrThrow(BlogColumnItems.CONTENT_URL);
        int nHasMedia = cursor.getColumnIndexOrThrow(BlogColumnItems.HAS_MEDIA);
        int nMediaType = cursor.getColumnIndexOrThrow(BlogColumnItems.MEDIA_TYPE);
        int nMediaUrl = cursor.getColumnIndexOrThrow(BlogColumnItems.MEDIA_URL);
        int nType = cursor.getColumnIndexOrThrow(BlogColumnItems.TYPE);
        int nTimeStamp = cursor.getColumnIndexOrThrow(BlogColumnItems.TIME_STAMP);
        int nContentType = cursor.getColumnIndexOrThrow(BlogColumnItems.CONTENT_TYPE);
        int nAllowedToShare = cursor.getColumnIndexOrThrow(BlogColumnItems.ALLOWED_TO_SHARE);
        int nJsonStr = cursor.getColumnIndexOrThrow(BlogColumnItems.CONTENT_JSON_STR);

        item.setId(cursor.getInt(nId));
        item.setUserId(cursor.getInt(nUserId));
        item.setContentID(cursor.getString(nContentIdColumn));
        item.setCategoryId(cursor.getString(nCategoryIdColumn));
        item.setTitle(cursor.getString(nTitle));
        item.setContent(cursor.getString(nContent));
        item.setContentUrl(cursor.getString(nContentUrl));
        // Flags stored as 1 or 0 by putBooleanValues are turned back into booleans here.
        item.setHasMedia(cursor.getInt(nHasMedia) > 0);
        item.setMediaType(cursor.getInt(nMediaType));
        item.setMediaUrl(cursor.getString(nMediaUrl));
        item.setType(cursor.getInt(nType));
        item.setTimeStamp(cursor.getLong(nTimeStamp));
        item.setAllowedToShare(cursor.getInt(nAllowedToShare) > 0);
        item.setContentType(cursor.getInt(nContentType));
        item.setChildsJsonStr(cursor.getString(nJsonStr));
        return item;
    }

    public void delete(int id) {
        // The id is written into the selection as a literal, e.g. "_id = 12".
        mResolver.delete(mBaseUri, BlogColumnItems._ID + " = " + id, null);
    }

    public void delete(Collection<Integer> id) {
        String where = null;
        // A null collection leaves the selection null, which by ContentResolver convention selects
        // every row; an empty collection returns without deleting anything.
        if (id != null) {
            if (id.isEmpty()) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            int index = 0;
            // Joins one clause per id with OR, and the counter places OR before every clause
            // except the first; {3, 7} gives "_id=3 OR _id=7".
            for (int draftid : id) {
                if (index++ > 0)
                    builder.append(" OR ");
                builder.append(BlogColumnItems._ID).append("=")
                        .append(Integer.toString(draftid));
            }
            where = builder.toString();

        }
        mResolver.delete(mBaseUri, where, null);
    }

    /**
     * 删除指定uid下的版块数据
     * 
     * @param uid
     * @param categoryId
     */
    public void delete(int uid, String categoryId) {
        // The user id is inlined, while the category id is bound as an argument; a null categoryId
        // is bound as the text "null".
        String where = BlogColumnItems.USERID + "=" + Integer.toString(uid)
                + " AND "
                + BlogColumnItems.CATEGORYID + "=?";

        mResolver.delete(mBaseUri, where, new String[] { String.valueOf(categoryId) });
    }

    /**
     * 查询指定版块的数据是否存在
     * 
     * @param uid
     * @param categoryId
     * @return
     */
    public boolean doHasItem(int uid, String categoryId) {

        StringBuilder where = new StringBuilder();
        where.append(BlogColumnItems.USERID);
        where.append("=");
        where.append(Integer.toString(uid));
        where.append(" AND ");
        where.append(BlogColumnItems.CATEGORYID).append("=?");

        Cursor cursor = null;
        boolean hasItem = false;
        try {
            // Any returned row makes the result true; a null cursor or a failed query leaves it
            // false.
            cursor = mResolver.query(mBaseUri, sProjection, where.toString(),
                    new String[] { String.valueOf(categoryId) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                hasItem = true;
            }
        } catch (Exception e) {
            // 查询失败时视为不存在
        } finally {
            if (cursor != null && !cursor.isClosed()){
            	cursor.close();
            }
        }
        return hasItem;

    }

}
