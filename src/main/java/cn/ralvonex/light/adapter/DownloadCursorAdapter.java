/*
 * Binds rows of a download cursor to downloaditem views and keeps a cache of DownloadBoInfo
 * objects keyed by _id, so each row's checked state survives cursor swaps and rebinding.
 * swapCursor fills the cache from every row before CursorAdapter sees the new cursor. bindView
 * then refreshes the cached entry from the current row and draws the title, writer, time, a
 * state-dependent status line and an action button. Tapping the button passes the row's DownloadBo
 * and the button's view id to the DownloadListCallback. checkAll, unCheckAll and isCheckAllMode
 * keep a select-all flag and the caller's collection of checked ids in step with the cache.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.DownloadListCallback;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.DateUtils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DownloadCursorAdapter extends CursorAdapter implements View.OnClickListener {
    private final Activity mActivity;
    /**
     * Keyed by the _id column. Entries are refreshed from the cursor on bind and on swap, and are
     * dropped when a swapped-in cursor no longer holds their id, or all when it is null.
     */
    private final HashMap<Integer, DownloadBoInfo> mCache = new HashMap<Integer, DownloadBoInfo>();
    private final SpannableString spanable_sd;
    private final SparseArray<List<String>> mWrongInSDList;
    private final DownloadListCallback mDownloadListCallback;
    /**
     * Select-all flag: checkAll sets it, unCheckAll clears it and isCheckAllMode recomputes it.
     */
    private boolean mCheckAll;

    public DownloadCursorAdapter(Activity context, Cursor cursor, boolean autoRequery, SparseArray<List<String>> wrongInSDList,
                                 DownloadListCallback downloadListCallback) {
        super(context, cursor, false);
        mWrongInSDList = wrongInSDList;
        mActivity = context;
        // A one-character string whose single character is drawn as the SD flag drawable.
        spanable_sd = new SpannableString(" ");
        spanable_sd.setSpan(getImageSpan(context.getResources().getDrawable(R.drawable.note_flag_sd)), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mDownloadListCallback = downloadListCallback;
    }

    private static ImageSpan getImageSpan(Drawable d) {
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1, so negative sizes are clamped to 0 to
        // keep the bounds valid.
        d.setBounds(0, 0, (width > 0) ? width : 0, (height > 0) ? height : 0);
        return new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Starts from a blue download button and overrides text, background and color by state. FAILED
     * shows the downloadupdate string, READY and DOWNLOADING show a gray pause button, and STOPED
     * shows a continue button. NOEXISTS hides the button and returns before the text or tag are
     * set. COMPLETED hides it but still sets them. Any other state, and a null item, keeps the
     * default.
     */
    private void setBtnBgAndText(TextView btn, DownloadBo item) {
        String text = mActivity.getString(R.string.download);
        btn.setVisibility(View.VISIBLE);
        int bg = R.drawable.btn_blue;
        int textColor = R.color.white;
        if (item != null) {
            DownloadStateEnum state = item.getDownloadState();
            if (state == DownloadStateEnum.NOEXISTS) {
                btn.setVisibility(View.GONE);
                return;
            }
            if (state == DownloadStateEnum.FAILED) {
                text = mActivity.getString(R.string.downloadupdate);
            } else if (state == DownloadStateEnum.READY || state == DownloadStateEnum.DOWNLOADING) {
                text = mActivity.getString(R.string.download_pause);
                bg = R.drawable.btn_gray;
                textColor = StyleUtils.getSecondaryColorRes(mActivity);
            } else if (state == DownloadStateEnum.STOPED) {
                text = mActivity.getString(R.string.download_continue);
                bg = R.drawable.btn_continue;
            } else if (state == DownloadStateEnum.COMPLETED) {
                btn.setVisibility(View.GONE);
            }
        }

        btn.setTextColor(mActivity.getResources().getColor(textColor));
        btn.setText(text);
        btn.setTag(item);
        btn.setBackgroundResource(bg);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        // Rows with an _id of zero or less are not bound. A cached entry is updated in place, so
        // its checked flag, which the cursor does not carry, is kept.
        int downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        if (downloadId > 0) {
            DownloadBoInfo item = mCache.get(downloadId);
            if (item == null) {
                item = DownloadBoInfo.form(cursor);
                mCache.put(item.getId(), item);
            } else {
                DownloadBoInfo.updateDownloadBoInfo(cursor, item);
            }

            bindView(view, context, item);
        }
    }

    private void bindView(View view, Context context, DownloadBoInfo item) {
        // The row's tag is the cached DownloadBoInfo itself, so a change to its checked flag shows
        // on the next bind.
        view.setTag(item);
        view.setBackgroundResource(StyleUtils.getListItemBgRes(context));

        // The default background is set first, so a recycled row that was selected loses its
        // highlight when this item is unchecked.
        if (item.isChecked()) {
            view.setBackgroundResource(StyleUtils.getListItemSelectedBg(mContext));
        }

        int type = item.getType();
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));

        TextView writer = (TextView) view.findViewById(R.id.writer);
        writer.setTextColor(mContext.getResources().getColor(StyleUtils.getNoteWriterColorRes(mContext)));

        TextView statusTv = (TextView) view.findViewById(R.id.status);
        statusTv.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));

        TextView timeTv = (TextView) view.findViewById(R.id.time);
        timeTv.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
        timeTv.setText(DateUtils.getCustomizedDateString(item.getTimestamp()));

        
        String status;
        DownloadStateEnum state = item.getDownloadState();
        // Each state maps to one status string. STOPED and DOWNLOADING format the page progress:
        // pageIndex 3 and pageCount 10 fill the two placeholders with 3 and 10, using the book
        // strings when type is 2. States not listed show an empty status.
        if (state == DownloadStateEnum.READY) {
            status = context.getString(R.string.downloadstatus_ready);

        } else if (state == DownloadStateEnum.COMPLETED) {
            status = context.getString(R.string.download_end);

        } else if (state == DownloadStateEnum.STOPED) {
            int pageIndex = item.getPageIndex();
            int pageCount = item.getPageCount();
            // type 2 is a book download
            if (type == 2) {
                status = context.getString(R.string.downloadstatus_book_downloading_pause, pageIndex, pageCount);
            } else {
                status = context.getString(R.string.downloadstatus_downloading_pause, pageIndex, pageCount);
            }
        } else if (state == DownloadStateEnum.FAILED) {
            status = context.getString(R.string.downloadstatus_failed);
        } else if (state == DownloadStateEnum.NOEXISTS) {
            status = context.getString(R.string.downloadstatus_noexists);
        } else if (state == DownloadStateEnum.OVERLOAD) {
            status = context.getString(R.string.offlineoverload);
        } else if (state == DownloadStateEnum.ADDERROR) {
            status = context.getString(R.string.offlineadderror);
        } else if (state == DownloadStateEnum.DOWNLOADING) {
            int pageIndex = item.getPageIndex();
            int pageCount = item.getPageCount();
            if (type == 2) {
                status = context.getString(R.string.downloadstatus_book_downloading, pageIndex, pageCount);
            } else {
                status = context.getString(R.string.downloadstatus_downloading, pageIndex, pageCount);
            }
        } else {  
            status = "";
        }

        statusTv.setText(status);

        TextView btn = (TextView) view.findViewById(R.id.item_btn);
        // The tag is set again after this call because setBtnBgAndText returns early for NOEXISTS
        // without tagging; the listener is attached whether or not the button is visible.
        setBtnBgAndText(btn, item);
        title.setText(item.getTitle());
        writer.setText(item.getWriter());

        btn.setTag(item);
        btn.setOnClickListener(this);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; CursorAdapter calls bindView on it next.
        return View.inflate(context, R.layout.downloaditem, null);
    }


    public void onClick(View view) {
        // The button's own id is forwarded so the callback can tell which control was tapped. The
        // tag is the DownloadBoInfo set during binding, which is a DownloadBo.
        int id = view.getId();
        Object tag = view.getTag();
        if (tag != null && tag instanceof DownloadBo) {
            DownloadBo item = (DownloadBo) tag;
            mDownloadListCallback.updateEntity(item, id);
        }
    }

    /**
     * Fills or refreshes the cache for every row before handing the cursor to CursorAdapter.
     * Iteration starts from the first row and leaves the cursor past the last row. Ids absent
     * from the new cursor are dropped from the cache.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            HashSet<Integer> ids = new HashSet<Integer>();
            // Position -1 makes the first moveToNext land on row 0 even if the cursor was already
            // moved.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                int downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                ids.add(downloadId);
                DownloadBoInfo item = mCache.get(downloadId);
                if (item == null) {
                    item = DownloadBoInfo.form(cursor);
                    mCache.put(item.getId(), item);
                } else {
                    DownloadBoInfo.updateDownloadBoInfo(cursor, item);
                }
            }
            // Removing keys through keySet removes the matching map entries: a cache holding ids
            // 1, 2 and 3, given a new cursor with ids 2, 3 and 4, ends with 2, 3 and 4.
            mCache.keySet().retainAll(ids);
        } else {
            mCache.clear();
        }
        // CursorAdapter returns the previous cursor and leaves closing it to the caller.
        return super.swapCursor(cursor);
    }

    /**
     * Checks every cached entry and adds its id to the collection. Ids no longer in the cursor
     * are dropped from the cache on each swap.
     */
    public void checkAll(Collection<Integer> collection) {
        mCheckAll = true;
        for (DownloadBoInfo boInfo : mCache.values()) {
            boInfo.setChecked(true);
            collection.add(boInfo.getId());
        }
        // notifyDataSetChanged rebinds the visible rows so they show the selected background.
        notifyDataSetChanged();
    }


    public DownloadBoInfo getItemInfo(Cursor cursor) {
        // Refreshes and returns an entry only if swapCursor or bindView already cached this id. An
        // uncached or non-positive id gives null, and nothing is added to the cache.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        if (id > 0) {
            DownloadBoInfo item = mCache.get(id);
            if (item != null) {
                DownloadBoInfo.updateDownloadBoInfo(cursor, item);
                return item;
            }
        }
        return null;
    }

    public boolean isCheckAllMode(int count) {
        // Compares a checked count with the row count. With 5 rows, a count of 5 or more sets the
        // flag and 4 clears it; an empty adapter with count 0 also counts as all checked.
        if (count >= getCount()) {
            mCheckAll = true;
        } else {
            mCheckAll = false;
        }
        return mCheckAll;
    }

    public void unCheckAll(Collection<Integer> collection) {
        // Ids are removed from the caller's collection one by one, so any ids in it that are not
        // in the cache stay.
        mCheckAll = false;
        for (DownloadBoInfo boInfo : mCache.values()) {
            boInfo.setChecked(false);
            collection.remove(boInfo.getId());
        }
        notifyDataSetChanged();
    }

    public DownloadBoInfo getItemInfo(int id) {
        // Lookup only; nothing is refreshed from a cursor.
        if (id > 0) {
            DownloadBoInfo item = mCache.get(id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * A DownloadBo plus a checked flag that only the adapter sets; updateDownloadBoInfo never
     * touches it.
     */
    public static class DownloadBoInfo extends DownloadBo {
        private boolean mIsChecked = false;

        public static DownloadBoInfo form(Cursor cursor) {
            DownloadBoInfo doi = new DownloadBoInfo();
            updateDownloadBoInfo(cursor, doi);
            return doi;
        }

        /**
         * Copies the current cursor row into doi. getColumnIndex gives -1 for absent columns.
         * HASNEW and LAST_REPLY_TIME are read only when their index is above 0; all other columns
         * are read unconditionally.
         */
        public static void updateDownloadBoInfo(Cursor cursor, DownloadBoInfo doi) {

            int cursorIndexid = cursor.getColumnIndex("_id");
            int cursorIndextype = cursor.getColumnIndex("TYPE");
            int cursorIndextitle = cursor.getColumnIndex("TITLE");
            int cursorIndexwriter = cursor.getColumnIndex("WRITER");
            int cursorIndexwriterId = cursor.getColumnIndex("WRITERID");
            int cursorIndexurl = cursor.getColumnIndex("URL");
            int cursorIndexpageindex = cursor.getColumnIndex("PAGEINDEX");
            int cursorIndexpagecount = cursor.getColumnIndex("PAGECOUNT");
            int cursorIndexbookchapterid = cursor.getColumnIndex("BOOKCHAPTERID");
            int cursorIndexfileversion = cursor.getColumnIndex("FILEVERSION");

            int cursorIndextimestamp = cursor.getColumnIndex("TIME_STAMP");
            int cursorIndexfileindex = cursor.getColumnIndex("FILE_INDEX");
            int cursorIndexsdOfflineId = cursor.getColumnIndex("SDOFFLINEID");
            int cursorIndexdownloadflag = cursor.getColumnIndex("DOWNLOADFLAG");
            int cursorIndexdownloadstate = cursor.getColumnIndex("DOWNLOADSTATE");

            int cursorIndexlastuptdatetime = cursor.getColumnIndex("LAST_UPDATETIME");
            int cursorIndexcategoryname = cursor.getColumnIndex("CATEGORYNAME");
            int cursorIndexhasnew = cursor.getColumnIndex("HASNEW");
            int cursorIndexlastreplytime = cursor.getColumnIndex("LAST_REPLY_TIME");

            doi.setType(cursor.getInt(cursorIndextype));
            doi.setUrl(cursor.getString(cursorIndexurl));
            doi.setWriter(cursor.getString(cursorIndexwriter));
            doi.setTitle(cursor.getString(cursorIndextitle));
            doi.setPageIndex(cursor.getInt(cursorIndexpageindex));
            doi.setPageCount(cursor.getInt(cursorIndexpagecount));
            // Set on every refresh, not only on creation.
            doi.setNeedReCheckPage(true);

            // A DOWNLOADFLAG of 1 marks completion; any other value, including 0, does not.
            doi.setDownloadCompleted(cursor.getInt(cursorIndexdownloadflag) == 1);
            doi.setDownloadState(DownloadStateEnum.from(cursor.getInt(cursorIndexdownloadstate)));

            doi.setWriterId(cursor.getInt(cursorIndexwriterId));
            int cursorIndexattachdata = cursor.getColumnIndex("ATTACHDATA");


            // Null columns get defaults: SDOFFLINEID, FILEVERSION and BOOKCHAPTERID become 0, and
            // FILE_INDEX becomes -1.
            if (cursor.isNull(cursorIndexsdOfflineId)) {
                doi.setSDOfflineId(0);
            } else {
                doi.setSDOfflineId(cursor.getInt(cursorIndexsdOfflineId));
            }

            if (cursor.isNull(cursorIndexfileversion)) {
                doi.setFileVersion(0);
            } else {
                doi.setFileVersion(cursor.getInt(cursorIndexfileversion));
            }

            if (cursor.isNull(cursorIndexfileindex)) {
                doi.setFileIndex(-1);
            } else {
                doi.setFileIndex(cursor.getInt(cursorIndexfileindex));
            }

            if (cursor.isNull(cursorIndexbookchapterid)) {
                doi.setBookChapterId(0);
            } else {
                doi.setBookChapterId(cursor.getInt(cursorIndexbookchapterid));
            }
            doi.setId(cursor.getInt(cursorIndexid));
            // Digits-only text is taken as epoch milliseconds, so "1000" gives one second after
            // the epoch. Empty, null or non-numeric text falls back to the current time.
            String dateTime = cursor.getString(cursorIndextimestamp);
            if (!TextUtils.isEmpty(dateTime) && TextUtils.isDigitsOnly(dateTime)) {
                doi.setTimestamp(new Date(Long.parseLong(dateTime)));
            } else {
                Calendar cal = Calendar.getInstance();
                doi.setTimestamp(cal.getTime());
            }


            if (cursor.isNull(cursorIndexattachdata)) {
            }

            // Unlike the timestamp, an empty or non-numeric value leaves the previous
            // lastUpdateTime in place on a reused entry.
            String lastUpdateTime = cursor.getString(cursorIndexlastuptdatetime);
            if (!TextUtils.isEmpty(lastUpdateTime) && TextUtils.isDigitsOnly(lastUpdateTime)) {
                doi.setLastUpdateTime(new Date(Long.parseLong(lastUpdateTime)));
            }


            doi.setCategoryName(cursor.getString(cursorIndexcategoryname));


            if (cursorIndexhasnew > 0)
                doi.setHasNew(cursor.getInt(cursorIndexhasnew) == 1);

            if (cursorIndexlastreplytime > 0) {
                String lastReplyTime = cursor.getString(cursorIndexlastreplytime);
                // The same digits-only rule applies; otherwise the earlier value is kept.
                if (!TextUtils.isEmpty(lastReplyTime) && TextUtils.isDigitsOnly(lastReplyTime)) {
                    doi.setLastReplyTime(new Date(Long.parseLong(lastReplyTime)));
                }
            }

        }

        public boolean isChecked() {
            return mIsChecked;
        }

        public void setChecked(boolean mIsChecked) {
            this.mIsChecked = mIsChecked;
        }
    }
}
