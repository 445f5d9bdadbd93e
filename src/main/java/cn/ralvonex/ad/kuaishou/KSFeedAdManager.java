/*
 * Loads one Kuaishou feed ad and hands its view to the app's FeedAdListener, and also defines a
 * list adapter that shows KsFeedAd views in ListView rows. loadKsFeedAd asks KsAdSDK's load
 * manager for an ad at the HOT_RANKING_FEED_ID position, sized to the screen width. It applies one
 * video play config to the returned ads and wraps the first ad's feed view in a CYAdvertisement.
 * FeedListAdapter draws each non-null entry as an ad row and removes an ad from its list when the
 * user dislikes it.
 */
package cn.ralvonex.ad.kuaishou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.FeedAdListener;
import cn.ralvonex.kaishou.R;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ToastUtil;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.List;

public class KSFeedAdManager {
    private static final String TAG = "KSFeedAdManager";

    /**
     * Replaces the ad's interaction listener with one whose callbacks all do nothing, so clicks,
     * shows, dislikes and download dialog events cause no action.
     */
    public static void bindListener(@NonNull KsFeedAd ksFeedAd, KsFeedAd.AdInteractionListener listener) {
        ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onDislikeClicked() {
            }

            @Override
            public void onDownloadTipsDialogShow() {
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
            }
        });
    }

    /**
     * The listener gets onAdLoaded(null, -1) on a request error and a wrapped ad on success. No
     * callback is made when the load manager is null, the list is empty or the first ad has no
     * feed view, so callers cannot count on a reply.
     */
    public static void loadKsFeedAd(@NonNull Context context, int category, @NonNull FeedAdListener listener) {
        KsLoadManager mLoadManager = KsAdSDK.getLoadManager();
        if (mLoadManager == null) {
            return;
        }
        final long mPosId = KSAdPlace.HOT_RANKING_FEED_ID;
        final int adWidth = ContextUtils.getWidth(context);

        // The width from ContextUtils.getWidth goes to the scene unchanged, and adNum(1) asks for
        // a single ad.
        mLoadManager.loadConfigFeedAd(new KsScene.Builder(mPosId).width(adWidth).adNum(1).build(), new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "广告数据请求失败: " + mPosId + "/" + adWidth + "/" + code + "/" + msg);
                // A null advertisement with -1 signals failure to this listener; the SDK's error
                // code and message go only to the log.
                listener.onAdLoaded(null, -1);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> adList) {
                if (adList == null || adList.isEmpty()) {
                    Log.d(TAG, "广告数据为空");
                    return;
                }
                // A single config instance is built and set on every returned ad, including any
                // ads after the first, which are never shown.
                KsAdVideoPlayConfig config = new KsAdVideoPlayConfig.Builder()
                        .videoSoundEnable(true)
                        .dataFlowAutoStart(false)
                        .videoAutoPlayType(1)
                        .build();
                for (KsFeedAd ksFeedAd : adList) {
                    ksFeedAd.setVideoPlayConfig(config);
                }
                // 仅展示一个广告
                KsFeedAd ksFeedAd = adList.get(0);
                View adView = ksFeedAd.getFeedView(context);
                if (adView == null) {
                    return;
                }
                Log.e(TAG, "获取广告数据成功： " + adView);
                // 加载成功
                CYAdvertisement cyAdvertisement = new CYAdvertisement();
                // The wrapper carries the Android View itself as its partner ad, with partner
                // value 1; the second onAdLoaded argument is -1, as in the error path.
                cyAdvertisement.setPartner(1);
                cyAdvertisement.setPartnerAd(adView);
                listener.onAdLoaded(cyAdvertisement, -1);
            }
        });
    }

    /**
     * Keeps the caller's list by reference, so the removal on dislike also changes the caller's
     * list. Each row uses one of two view types, chosen by whether its entry is null.
     */
    private static class FeedListAdapter extends BaseAdapter {
        private Context mContext;
        private List<KsFeedAd> mFeedList;

        FeedListAdapter(Context context, List<KsFeedAd> dataList) {
            this.mContext = context;
            this.mFeedList = dataList;
        }

        @Override
        public int getCount() {
            return mFeedList.size();
        }

        @Override
        public KsFeedAd getItem(int position) {
            return mFeedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @ItemViewType
        @Override
        public int getItemViewType(int position) {
            // A null entry becomes a text row and any KsFeedAd an ad row, so a list can mix null
            // entries with ads.
            KsFeedAd item = getItem(position);
            if (item != null) {
                return ItemViewType.ITEM_VIEW_TYPE_AD;
            } else {
                return ItemViewType.ITEM_VIEW_TYPE_NORMAL;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two ItemViewType values: ListView needs every type that
            // getItemViewType returns to be below this count, so that it passes recycled views
            // only to rows of the same type.
            return 2;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            KsFeedAd item = getItem(i);
            if (getItemViewType(i) == ItemViewType.ITEM_VIEW_TYPE_NORMAL) {
                return getNormalItemView(convertView, viewGroup, i);
            } else {
                return getAdItemView(convertView, viewGroup, item);
            }
        }

        /**
         * Recycled rows keep their AdViewHolder in the view tag; the cast holds because ListView
         * passes back only views of the same item type.
         */
        private View getAdItemView(View convertView, ViewGroup viewGroup, KsFeedAd ksFeedAd) {
            final AdViewHolder adViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ad_banner, viewGroup, false);
                adViewHolder = new AdViewHolder(convertView);
                convertView.setTag(adViewHolder);
            } else {
                adViewHolder = (AdViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind and refers to this adapter and its
            // mFeedList; each of its callbacks shows a toast.
            ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    ToastUtil.showToast(mContext, "广告点击回调");
                }

                @Override
                public void onAdShow() {
                    ToastUtil.showToast(mContext, "广告曝光回调");
                }

                @Override
                public void onDislikeClicked() {
                    ToastUtil.showToast(mContext, "广告不喜欢回调");
                    // After the removal, notifyDataSetChanged makes the ListView rebind, and every
                    // later position moves up by one.
                    mFeedList.remove(ksFeedAd);
                    notifyDataSetChanged();
                }

                @Override
                public void onDownloadTipsDialogShow() {
                    ToastUtil.showToast(mContext, "广告展示下载合规弹窗");
                }

                @Override
                public void onDownloadTipsDialogDismiss() {
                    ToastUtil.showToast(mContext, "广告关闭下载合规弹窗");
                }
            });
            // 未挂载的广告视图放入容器
            View contentView = ksFeedAd.getFeedView(mContext);
            // A View can have only one parent, so the feed view is added only while it is
            // detached; if it already has a parent, for example this same container from an
            // earlier bind, the container is left unchanged.
            if (contentView != null && contentView.getParent() == null) {
                adViewHolder.mAdContainer.removeAllViews();
                adViewHolder.mAdContainer.addView(contentView);
            }
            return convertView;
        }

        @SuppressLint("DefaultLocale")
        private View getNormalItemView(View convertView, ViewGroup viewGroup, int i) {
            final NormalViewHolder normalViewHolder;
            if (convertView == null) {
                normalViewHolder = new NormalViewHolder();
                // Text rows inflate the same ad_banner layout and use its action0 view as the text
                // field.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ad_banner, viewGroup, false);
                normalViewHolder.textView = convertView.findViewById(R.id.action0);
                convertView.setTag(normalViewHolder);
            } else {
                normalViewHolder = (NormalViewHolder) convertView.getTag();
            }
            // Shows the position, for example "ListView item 3" at position 3; DefaultLocale is
            // suppressed because String.format is called without a Locale.
            normalViewHolder.textView.setText(String.format("ListView item %d", i));
            return convertView;
        }

        /**
         * Holds the two row type constants and marks getItemViewType as returning one of them.
         */
        @interface ItemViewType {
            int ITEM_VIEW_TYPE_NORMAL = 0;
            int ITEM_VIEW_TYPE_AD = 1;
        }

        private static class NormalViewHolder {
            public TextView textView;
        }

        private static class AdViewHolder {
            public FrameLayout mAdContainer;

            AdViewHolder(View view) {
                mAdContainer = view.findViewById(R.id.content);
            }
        }
    }
}
