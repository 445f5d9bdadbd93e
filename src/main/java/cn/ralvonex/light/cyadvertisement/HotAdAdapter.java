/*
 * Lets a list that mixes ForumNote entries with CYAdvertisement entries show each kind in its own
 * row type. getItemViewType and getView branch on the class of each entity in the shared mEntities
 * list. Ad rows are drawn by a RalvonexNoteCyAdView, and other rows go to the inherited
 * getNoteListView. insertAd puts an ad into mEntities. deleteAd runs when the row's close area is
 * tapped: it records the close time and a stat event for the matching position id, removes the
 * row, refreshes the list and then notifies adCloseListener.
 */
package cn.ralvonex.light.cyadvertisement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumNoteListViewAdapter;
import cn.ralvonex.light.adapter.HistoryNoteRecordable;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.module.AdCloseListener;
import cn.ralvonex.light.util.StyleUtils;

import java.util.List;

/**
 * 热帖的列表广告
 */
public class HotAdAdapter extends ForumNoteListViewAdapter implements HistoryNoteRecordable {

    /**
     * Notified after an ad row has been removed; it may be null.
     */
    private final AdCloseListener adCloseListener;
    /**
     * Two view types let the ListView recycle note rows and ad rows in separate pools, so a note
     * row is not offered as convertView for an ad row.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private final int VIEW_TYPE_FORUMNOTE = 0;
    private final int VIEW_TYPE_AD = 1;

    public HotAdAdapter(Context context, Configuration configuration, List<Entity> entities, AdCloseListener adCloseListener) {
        super(context, configuration, entities);
        this.adCloseListener = adCloseListener;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entity that is not a ForumNote is typed as an ad row.
        Entity entity = mEntities.get(position);
        if (entity instanceof ForumNote) {
            return VIEW_TYPE_FORUMNOTE;
        } else {
            // note 非帖子类型，这里写的是广告
            return VIEW_TYPE_AD;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Entity entity = mEntities.get(position);
        if (entity instanceof CYAdvertisement) {
            // A recycled view of another class is replaced, because the ad branch casts
            // convertView to RalvonexNoteCyAdView.
            if (null == convertView || !(convertView instanceof RalvonexNoteCyAdView)) {
                convertView = new RalvonexNoteCyAdView(mContext);
            }
            RalvonexNoteCyAdView ralvonexNoteCyAdView = (RalvonexNoteCyAdView) convertView;
            ralvonexNoteCyAdView.setAd((CYAdvertisement) entity);
            ralvonexNoteCyAdView.setCategoryId("hotlist");
            // onNightModeChanged below reads isShowTopDivider, which defaults to false, so the top
            // divider stays hidden after it runs.
            convertView.findViewById(R.id.note_ad_top_divider).setVisibility(View.GONE);
            convertView.setBackgroundColor(StyleUtils.getColor(mContext, R.color.upbarview_night_bg, R.color.white));
            ralvonexNoteCyAdView.onNightModeChanged();
            convertView.findViewById(R.id.ad_close_layout).setBackgroundColor(StyleUtils.getColor(mContext, R.color.upbarview_night_bg, R.color.white));
            convertView.findViewById(R.id.note_ad_bottom_divider).setBackgroundColor(StyleUtils.getColor(mContext, R.color.common_light_gap_bg_night, R.color.sectionline_normal_bg));
            // A new listener is attached on every bind, so a recycled view removes the position it
            // shows now, not the one it was first built for.
            convertView.findViewById(R.id.ad_close_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAd(position);
                }
            });
        } else {
            convertView = getNoteListView(convertView, entity, position);
        }
        return convertView;
    }

    /**
     * The size check ignores a stale position from a click that arrives after the list has shrunk.
     * The listener is called last, after the removal and notifyDataSetChanged.
     */
    private void deleteAd(int position) {
        if (null == mEntities || position >= mEntities.size()) return;
        // The position id comes from the row index before removal. For example, index 8 falls in
        // the 3 to 9 range and yields 10030127.
        int adPos = findAdPos(position);
        CyAdvertisementManager.setCyAdCloseTime((ConfigurationEx) configuration, adPos);
        CyAdvertisementManager.statEvent(mContext, adPos);
        mEntities.remove(position);
        notifyDataSetChanged();
        if (adCloseListener != null) {
            adCloseListener.onCloseClick();
        }
    }

    /**
     * position is one-based, and the ad lands at index position - 1. An ad already at that index
     * is replaced rather than stacked, so two calls with the same position still leave one ad. A
     * position larger than the list size is ignored. Example: with 10 entries and position 3,
     * index 2 receives the ad and the note that was there shifts to index 3.
     */
    public void insertAd(CYAdvertisement cyAdvertisement, int position) {
        if (null == mEntities || mEntities.size() < position) {
            return;
        }
        //该位置已有广告时，删除之
        if (mEntities.get(position - 1) instanceof CYAdvertisement) {
            mEntities.remove(position - 1);
        }
        //添加当前广告
        mEntities.add(position - 1, cyAdvertisement);
        notifyDataSetChanged();
    }

    /**
     * Maps a zero-based row index to one of five fixed ids by range: below 3, 3 to 9, 10 to 16, 17
     * to 23 and 24 to 30. An index of 31 or more returns 0. These ids are what setCyAdCloseTime
     * and statEvent receive.
     */
    private int findAdPos(int position){
        if (position < 3) {
            return 10030126; //帖子第3条广告
        } else if (position < 10) {
            return 10030127; //帖子第10条广告
        }  else if (position < 17) {
            return 10030128; //帖子第17条广告
        } else if (position < 24) {
            return 10030129; //帖子第24条广告
        } else if (position < 31) {
            return 10030130; //帖子第31条广告
        }
        return 0;
    }
}
