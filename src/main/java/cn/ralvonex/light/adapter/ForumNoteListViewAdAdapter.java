/*
 * Shows forum notes with feed ads mixed into the same mEntities list. getView sends notes to the
 * parent adapter and ads, by partner code, to one of three per-partner view builders. insertAd
 * either puts an ad at a given position or removes existing copies of that ad by id and repeats it
 * at index 14 and then every 21 entries from index 22. deleteAd and clearAd take ads out again.
 * Ads inserted at a given position that carry a TTFeedAd are kept in mAdvertisementMap by id, so
 * their rows bind the stored instance.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.toutiao.ToutiaoAdManager;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.RalvonexListCyAdView;
import cn.ralvonex.log.Log;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 论坛帖子列表的Adapter，带信息流广告
 */
public class ForumNoteListViewAdAdapter extends ForumNoteListViewAdapter {

    private static final String TAG = "FeedAdManager@ForumNoteListViewAdapter";

    /**
     * View type codes returned by getItemViewType; the count of two tells the list to keep
     * separate recycle pools for notes and ads.
     */
    private static final int VIEW_TYPE_FORUMNOTE = 0;           // 普通帖子
    private static final int VIEW_TYPE_AD = 1;                  // 广告
    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * Filled only by insertAd(ad, position) and read when an ad row without a TTNativeExpressAd is
     * bound.
     */
    private final Map<Integer, CYAdvertisement> mAdvertisementMap = new HashMap<>();    // 带头条信息流的广告，按id保存
    private final Context mContext;

    public ForumNoteListViewAdAdapter(Context context, Configuration configuration, SparseArray<String> imageUrlCache, List<Entity> entities) {
        super(context, configuration, imageUrlCache, entities);
        this.mContext = context;
    }

    /**
     * Records the close time and a stat event for the ad's id, then removes the entry at the
     * position captured when the close button was bound and redraws. A position at or past the end
     * of the list is ignored.
     */
    private void deleteAd(int position, CYAdvertisement ad) {
        if (mEntities == null || position >= mEntities.size()) {
            return;
        }
        int id = ad.getId();
        CyAdvertisementManager.setCyAdCloseTime((ConfigurationEx) configuration, id);
        CyAdvertisementManager.statEvent(mContext, id);
        mEntities.remove(position);
        notifyDataSetChanged();
    }


    /**
     * The recycled view is not used; the ad's own express view is returned.
     */
    private View getGDTFeedAdView(int position, View convertView, CYAdvertisement ad) {
        View res = new View(mContext);
        Log.d(TAG, position + "/" + ad.getPartner());
        NativeExpressADView gdtAd = ad.getNativeExpressADView();
        // The express view is rendered on every bind. Without one, an empty view is
        // returned.
        if (gdtAd != null) {
            gdtAd.render();
            res = gdtAd;
        }
        return res;
    }

    /**
     * Returns the partner ad object itself cast to View, without reusing the recycled view.
     */
    private View getKSFeedAdView(int position, View convertView, CYAdvertisement ad) {
        Log.d(TAG, position + "/" + ad.getPartner());
        return (View) ad.getPartnerAd();
    }

    /**
     * Uses the express ad's own view when one exists and binds dislike handling to this adapter,
     * its list and the position. Otherwise it reuses or creates a RalvonexListCyAdView, because a
     * recycled view of another class cannot show the ad.
     */
    private View getTTFeedAdView(final int position, View convertView, final CYAdvertisement cyAd) {
        View res;
        Log.d(TAG, position + "/" + cyAd.getPartner());
        // 使用头条广告
        if (cyAd.getTTNativeExpressAd() != null) {
            ToutiaoAdManager.bindDislike(mContext, this, mEntities, position);
            res = cyAd.getTTAdView();
        } else {      // 使用天涯广告
            if (!(convertView instanceof RalvonexListCyAdView)) {
                convertView = new RalvonexListCyAdView(mContext);
            }
            // Prefers the instance stored by insertAd(ad, position) under the same id over the one
            // in the list.
            if (mAdvertisementMap.containsKey(cyAd.getId())) {
                ((RalvonexListCyAdView) convertView).setAd(mAdvertisementMap.get(cyAd.getId()));
            } else {
                ((RalvonexListCyAdView) convertView).setAd(cyAd);
            }
            ((RalvonexListCyAdView) convertView).onNightModeChanged();
            // Closing removes this ad at the position it was bound with.
            convertView.findViewById(R.id.ad_close_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAd(position, cyAd);
                }
            });
            res = convertView;
        }

        return res;
    }

    /**
     * 清除广告
     */
    public void clearAd() {
        // Removal goes through the iterator so the list can be changed during the loop. No
        // notifyDataSetChanged is called here, so the list view updates on its next refresh.
        if (mEntities == null) {
            return;
        }
        Iterator<Entity> iterator = mEntities.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof CYAdvertisement) {
                iterator.remove();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A ForumNote gives type 0 and any other entity gives type 1.
        if (mEntities.get(position) instanceof ForumNote) {
            return VIEW_TYPE_FORUMNOTE;
        } else {
            return VIEW_TYPE_AD;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = mEntities.get(position);
        View res;
        if (!(entity instanceof CYAdvertisement)) {
            // Anything that is not a CYAdvertisement is drawn by the parent's note row builder.
            res = getNoteListView(convertView, entity, position);
        } else {
            CYAdvertisement ad = (CYAdvertisement) entity;
            int partner = ad.getPartner();
            // Partner code 1 goes to getKSFeedAdView, 2 to getTTFeedAdView and 4 to
            // getGDTFeedAdView.
            switch (partner) {
                case 1:
                    res = getKSFeedAdView(position, convertView, ad);
                    break;
                case 2:
                    res = getTTFeedAdView(position, convertView, ad);
                    break;
                case 4:
                    res = getGDTFeedAdView(position, convertView, ad);
                    break;
                // An unknown partner code returns an empty view.
                default:
                    res = new View(mContext);
            }
        }
        return res;
    }

    /**
     * 插入广告
     */
    public void insertAd(CYAdvertisement ad, int position) {
        Log.d("NoteContentActivity_1", "insertAd" + "@ForumNoteListViewAdapter: " + position + "/" + (mEntities == null ? null : mEntities.size()));
        // A position equal to the size appends to the end: with 10 entries, position 10 appends
        // and 11 is ignored. An empty or null list takes no ad.
        if (mEntities == null || mEntities.isEmpty() || mEntities.size() < position) {
            return;
        }
        // Only ads that carry a TTFeedAd are kept in the map.
        if (ad.getTTFeedAd() != null) {
            mAdvertisementMap.put(ad.getId(), ad);
        }
        mEntities.add(position, ad);
        notifyDataSetChanged();
    }

    public void insertAd(CYAdvertisement ad) {
        if (mEntities == null || mEntities.isEmpty()) {
            return;
        }
        // Runs backwards so that removing an entry does not shift indices that are still to be
        // checked.
        for (int i = mEntities.size() - 1; i >= 0; --i) {
            Entity eachEntity = mEntities.get(i);
            if (eachEntity instanceof CYAdvertisement && ((CYAdvertisement) eachEntity).getId() == ad.getId()) {
                mEntities.remove(i);
            }
        }
        // Index 14 is used only when more than 14 entries remain after the removal.
        if (mEntities.size() > 14) {
            mEntities.add(14, ad);
        }

        if (mEntities.size() > 22) {
            // Each add grows the list, and the bound is read again on every pass. With 50 entries:
            // adding at 14 gives 51, then ads go in at 22 and 43, and 64 stops the loop. The same
            // ad object is inserted each time.
            for (int i = 22; i < mEntities.size(); i = i + 21) {
                mEntities.add(i, ad);
            }
        }
        notifyDataSetChanged();
    }
}
