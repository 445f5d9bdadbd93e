/*
 * Binds history rows from a Cursor, keeping a HistoryItemInfo per row id in mCache so checked
 * state survives rebinding. Both swapCursor forms rebuild the cache by walking the new cursor; the
 * two-argument form also restores checked flags from a set of ids. bindView reuses a cached item,
 * refreshes its fields from the current row and draws it. checkAll and unCheckAll flip the flag on
 * every cached item and update the caller's id collection.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.HistoryItemInfo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class HistoryCursortAdapter extends CursorAdapter {
    private final Context mContext;
    /**
     * Keyed by row id; it owns the checked flag, so clearing it loses every selection.
     */
    private final HashMap<Long, HistoryItemInfo> mCache = new HashMap<Long, HistoryItemInfo>();
    /**
     * Last check-all state recorded by checkAll, unCheckAll and isCheckAllMode.
     */
    private boolean mCheckAll;

    public HistoryCursortAdapter(Context context, Cursor c) {
        // Passing false disables automatic requery on content changes.
        super(context, c, false);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view == null || cursor == null) {
            return;
        }

        HistoryItemInfo item;
        // The id is read as an int and widened. Non-positive ids skip the cache and always build a
        // fresh item.
        long id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        if (id > 0L) {
            item = mCache.get(id);
            if (item != null) {
                // Updating the cached object in place keeps its checked flag while refreshing the
                // other fields.
                HistoryItemInfo.updateFromDatabase(context, cursor, item);
                bindView(view, context, item);
                return;
            }
        }

        // A cache miss builds a new item and stores it under its own id for later binds.
        item = HistoryItemInfo.from(context, cursor);
        mCache.put((long) item.getId(), item);
        bindView(view, context, item);
    }

    /**
     * Adds every cached id to checkedIds. The returned collection is the map's live values view,
     * so later cache changes show through it.
     */
    public Collection<HistoryItemInfo> checkAll(Collection<Integer> checkedIds) {
        mCheckAll = true;
        Collection<HistoryItemInfo> items = mCache.values();
        for (HistoryItemInfo item : items) {
            item.setChecked(true);
            checkedIds.add(item.getId());
        }
        notifyDataSetChanged();
        return items;
    }

    /**
     * Looks up an item without creating one; it returns null for non-positive or uncached ids.
     */
    public HistoryItemInfo getItemInfo(Cursor cursor) {
        HistoryItemInfo item;
        long id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        if (id > 0L) {
            item = mCache.get(id);
            if (item != null) {
                HistoryItemInfo.updateFromDatabase(mContext, cursor, item);
                return item;
            }
        }

        return null;
    }

    /**
     * Reports true once the position reaches the row count; for example, with 5 rows, position 5
     * returns true. The result is also stored in mCheckAll.
     */
    public boolean isCheckAllMode(int position) {
        if (position >= getCount()) {
            mCheckAll = true;
        } else {
            mCheckAll = false;
        }
        return mCheckAll;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.history_and_mark_item, null);
    }

    /**
     * Iterates with moveToNext from the cursor's current position; the adapter repositions the
     * cursor for each later bind. A null cursor leaves the old cache untouched.
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        if (c != null) {
            mCache.clear();
            while (c.moveToNext()) {
                HistoryItemInfo item = HistoryItemInfo.from(mContext, c);
                mCache.put((long) item.getId(), item);
            }
        }
        return super.swapCursor(c);
    }

    /**
     * Removes each cached id from checkedIds and returns the same live values view.
     */
    public Collection<HistoryItemInfo> unCheckAll(Collection<Integer> checkedIds) {
        mCheckAll = false;
        Collection<HistoryItemInfo> items = mCache.values();
        for (HistoryItemInfo item : items) {
            item.setChecked(false);
            checkedIds.remove(item.getId());
        }
        notifyDataSetChanged();
        return items;
    }

    /**
     * Marks an item checked only when its id is in checkedIds. A null or empty set leaves every
     * rebuilt item unchecked.
     */
    public void swapCursor(Cursor c, HashSet<Integer> checkedIds) {
        if (c != null) {
            mCache.clear();
            while (c.moveToNext()) {
                HistoryItemInfo item = HistoryItemInfo.from(mContext, c);
                mCache.put((long) item.getId(), item);
                if (checkedIds != null && checkedIds.size() > 0) {
                    if (checkedIds.contains(item.getId())) {
                        item.setChecked(true);
                    }
                }
            }
        }
        super.swapCursor(c);
    }

    private void bindView(View view, Context context, HistoryItemInfo item) {
        // Sets the normal background first, so a recycled view loses the selected background
        // unless this item is checked.
        view.setBackgroundResource(StyleUtils.getListItemBgRes(context));
        if (item.isChecked()) {
            view.setBackgroundResource(StyleUtils.getListItemSelectedBg(mContext));
        }

        TextView titleView = view.findViewById(R.id.title);
        TextView writerView = view.findViewById(R.id.writer);
        TextView timeView = view.findViewById(R.id.time);

        View dividerView = view.findViewById(R.id.divider);
        if (dividerView != null) {
            dividerView.setBackgroundResource(StyleUtils.getListDivRes(mContext));
        }

        if (titleView != null) {
            String title = item.getTitle();
            if (!TextUtils.isEmpty(title)) {
                // Titles containing the marker string are converted by StringUtils.ToDBC before
                // display.
                if (title.contains("Fiona")) {
                    title = StringUtils.ToDBC(title);
                }
            }

            // Emptiness is tested on the stored title, so an empty title shows the failure message
            // instead.
            if (TextUtils.isEmpty(item.getTitle())) {
                titleView.setText(context.getString(R.string.get_forum_note_failed));
            } else {
                titleView.setText(title);
            }
            titleView.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        }

        if (writerView != null) {
            writerView.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
            // Type 3 hides the progress line entirely. A page index of 0 or less shows the failure
            // text, and type 2 uses the book counting format.
            if (item.getType() != 3) {
                writerView.setVisibility(View.VISIBLE);
                if (item.getPageIndex() <= 0) {
                    writerView.setText(R.string.history_access_fail);
                } else {
                    if (item.getType() == 2) {
                        writerView.setText(context.getString(R.string.bookhistorycount,
                                item.getPageIndex(), item.getPageCount()));
                    } else {
                        writerView.setText(context.getString(R.string.historycount,
                                item.getPageIndex(), item.getPageCount()));
                    }
                }
                // URLs starting with "http" hide the progress text but keep its space, because
                // INVISIBLE is used rather than GONE.
                if (item.getUrl().startsWith("http")) {
                    writerView.setVisibility(View.INVISIBLE);
                }
            } else {
                writerView.setVisibility(View.GONE);
            }
        }

        if (timeView != null) {
            timeView.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
            timeView.setText(DateUtils.getCustomizedDateString(item.getTimestamp()));
        }

        View frameLayout = view.findViewById(R.id.right_view);
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
        }

        View btnDelete = view.findViewById(R.id.btn_delete);
        if (btnDelete != null) {
            // The item is tagged on the delete button so its click handler can tell which entry to
            // remove.
            btnDelete.setTag(item);
        }

    }

}
