/*
 * Feeds a download list from a cursor and keeps a cache of DownloadListItemInfo objects keyed by
 * each row's _id, so that per-row checked state survives cursor swaps. changeCursor refreshes or
 * creates a cache entry for every row with a positive id and drops entries whose rows have gone.
 * bindView and getItemInfo reuse those entries. checkAll and unCheckAll flip the checked flag on
 * every cached entry and mirror the change into an id collection owned by the caller.
 * onContentChanged does not requery; it forwards to the listener, which is expected to supply a
 * new cursor.
 */
package cn.ralvonex.light.download;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import cn.ralvonex.download.UsuallyDownloadManager;
import cn.ralvonex.light.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载列表对象
 */
public class DownloadAdapter extends CursorAdapter implements AbsListView.RecyclerListener {

    private final LayoutInflater mFactory;
    private Context mContext;
    /**
     * The cached objects carry the checked flag, so refreshing them in place rather than
     * rebuilding them keeps selections across cursor changes.
     */
    private HashMap<Long, DownloadListItemInfo> mCache = new HashMap<>();
    private UsuallyDownloadManager mUsuallyDownloadManager;

    private OnContentChangedListener mOnContentChangedListener;

    /**
     * Written by checkAll, unCheckAll and isCheckAllMode.
     */
    private boolean mCheckAll;

    public DownloadAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        mFactory = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (!(view instanceof DownloadListItem)) {
            return;
        }
        DownloadListItem item = (DownloadListItem) view;
        item.setDownloadManager(mUsuallyDownloadManager);
        int cursorId = cursor.getColumnIndexOrThrow("_id");
        long downloadId = cursor.getInt(cursorId);
        DownloadListItemInfo listItem;
        // Rows whose id is zero or below skip the cache lookup and always get a freshly built
        // info, which is then cached under its own mId.
        if (downloadId > 0) {
            listItem = mCache.get(downloadId);
            if (listItem != null) {
                // The existing entry is refreshed in place from the current row so its checked
                // flag is kept.
                DownloadListItemInfo.updateFromDatabase(context, cursor, listItem);
                item.bind(context, listItem);
                return;
            }
        }
        listItem = DownloadListItemInfo.from(context, cursor);
        mCache.put(listItem.mId, listItem);
        item.bind(context, listItem);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        if (cursor != null) {
            // Every cached id starts as a removal candidate, and each id still present in the new
            // cursor is struck off, so only downloads that vanished are evicted.
            Set<Long> toBeRemoved = new HashSet<>(mCache.keySet());
            // For an empty cursor isAfterLast is true at once, so every cached entry is evicted.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int downloadIndex = cursor.getColumnIndexOrThrow("_id");
                long downloadId = cursor.getInt(downloadIndex);
                if (downloadId > 0) {
                    DownloadListItemInfo listItem = mCache.get(downloadId);
                    if (listItem != null) {
                        DownloadListItemInfo.updateFromDatabase(mContext, cursor, listItem);
                    } else {
                        listItem = DownloadListItemInfo.from(mContext, cursor);
                        mCache.put(listItem.mId, listItem);
                    }
                    toBeRemoved.remove(listItem.mId);
                }
                cursor.moveToNext();
            }
            for (Long id : toBeRemoved) {
                mCache.remove(id);
            }
        } else {
            // A null cursor empties the cache.
            mCache.clear();
        }
    }

    public Collection<DownloadListItemInfo> checkAll(Collection<Long> selectedInfoIds) {
        mCheckAll = true;
        // The loop marks every cached entry and adds its id to the caller's collection; the
        // returned value is the map's live values view.
        Collection<DownloadListItemInfo> list = mCache.values();
        for (DownloadListItemInfo info : list) {
            info.setChecked(true);
            selectedInfoIds.add(info.mId);
        }
        notifyDataSetChanged();
        return mCache.values();
    }

    /**
     * Returns null when the id is not positive or the row has no cached entry; otherwise it
     * refreshes that entry from the row before returning it.
     */
    public DownloadListItemInfo getItemInfo(Cursor cursor) {
        int downloadIndex = cursor.getColumnIndexOrThrow("_id");
        long downloadId = cursor.getInt(downloadIndex);
        DownloadListItemInfo listItem;
        if (downloadId > 0) {
            listItem = mCache.get(downloadId);
            if (listItem != null) {
                DownloadListItemInfo.updateFromDatabase(mContext, cursor, listItem);
            } else {
                return null;
            }
        } else {
            return null;
        }
        return listItem;
    }

    public boolean isCheckAllMode(int selectedListSize) {
        // Compares the selection size with the row count, e.g. 5 selected of 5 rows gives true and
        // 4 of 5 gives false; with 0 rows even an empty selection counts as all.
        if (selectedListSize >= this.getCount()) {
            mCheckAll = true;
        } else {
            mCheckAll = false;
        }
        return mCheckAll;

    }

    @Override
    public void onMovedToScrapHeap(View view) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mFactory.inflate(R.layout.download_item, parent, false);
    }

    /**
     * This replaces the default requery: with an open cursor the change goes only to the listener,
     * and a missing or closed cursor ignores it.
     */
    @Override
    protected void onContentChanged() {
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            if (mOnContentChangedListener != null) {
                mOnContentChangedListener.onContentChanged(this);
            }
        }
    }

    public void setDownloadManager(UsuallyDownloadManager usuallyDownloadManager) {
        mUsuallyDownloadManager = usuallyDownloadManager;
    }

    public void setOnContentChangedListener(OnContentChangedListener mContentChangedListener) {
        mOnContentChangedListener = mContentChangedListener;
    }

    public Collection<DownloadListItemInfo> unCheckAll(Collection<Long> selectedInfoIds) {
        mCheckAll = false;
        Collection<DownloadListItemInfo> list = mCache.values();
        for (DownloadListItemInfo info : list) {
            info.setChecked(false);
            // Only ids that belong to cached entries are removed from the caller's collection.
            selectedInfoIds.remove(info.mId);
        }
        notifyDataSetChanged();
        return mCache.values();
    }

    public interface OnContentChangedListener {

        void onContentChanged(DownloadAdapter adapter);
    }
}
