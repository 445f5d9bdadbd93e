/*
 * Builds the hot-ranking list request and splices cached feed ads into an adapter's list. loadData
 * assembles the endpoint URL from the configured service base, the type and the paging values,
 * then passes it with the caller's listener to HttpRequest. loadFeedAd asks FeedAdManager to load
 * ads for a space, then inserts the ads that AdCache returns, each at its own position.
 */
package cn.ralvonex.light.ralvonex.request;

import android.content.Context;

import cn.ralvonex.ad.admanager.AdCache;
import cn.ralvonex.ad.admanager.FeedAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.FeedAdListener;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.adapter.ForumNoteListViewAdAdapter;
import cn.ralvonex.light.async.HttpRequest;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.log.Log;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * 热榜 做了接口数据的获取以及数据与广告数据的组合
 */
public class TYHotRankingRequest {

    //接口地址
    private static final String HOT_RANKING_URL = "forumStand/hotw?type=";

    private static final int DEFAULT_PAGE_NO = 1;
    private static final int DEFAULT_PAGE_SIZE = 20;

    //接口参数
    // 界面类型
    public static final String TYPE_SUB = "tech";
    /**
     * Values for loadData's type argument; the type is appended to the URL as given.
     */
    public static final String TYPE_BOTH = "pubtech";

    private static final String TAG = "TYHotRankingRequest";

    /**
     * 加载热榜数据
     */
    public static void loadData(@NonNull Context context, @NonNull String type, int pageSize, int pageNo, @NonNull final LoadDataListener listener) {
        final StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(HOT_RANKING_URL).append(type).append("&pageSize=");
        // Non-positive paging values fall back to the defaults, so pageSize 0 and pageNo -1 give
        // hotw?type=tech&pageSize=20&pageNo=1 after the service URL.
        if (pageSize > 0)
            builder.append(pageSize);
        else
            builder.append(DEFAULT_PAGE_SIZE);

        builder.append("&pageNo=");
        if (pageNo > 0)
            builder.append(pageNo);
        else
            builder.append(DEFAULT_PAGE_NO);

        HttpRequest request = new HttpRequest();
        //noinspection unchecked
        request.request(context, builder.toString(), ForumNote.class, listener, false, true);
    }

    /**
     * 热榜信息流广告获取
     *
     * @param context context 相关
     * @param spaceId 广告标识
     * @param adapter adpter
     */
    public static void loadFeedAd(@NonNull Context context, @NonNull String spaceId, @NonNull ForumNoteListViewAdAdapter adapter) {

        //fetch ad to cache
        FeedAdManager.loadFeedAd(context, spaceId, true, new FeedAdListener() {
            // The listener ignores the loaded ad; insertion below works only from what the cache
            // returns.
            @Override
            public void onAdLoaded(CYAdvertisement ad, int mode) {
            }
        });

        //fetch ad from cache
        CYAdvertisement[] mData = AdCache.getInstance().getFeedAd(context, spaceId, true);
        if (mData == null)
            return;
        // Counts the ads inserted so far, because each insert shifts later items down by one: ads
        // at positions 3 and 7 land at 3 and 8.
        int offset = 0;

        for (CYAdvertisement advertisement : mData) {
            List data = adapter.getData();
            // Stops at the first ad whose shifted slot is at or past the list end; later ads are
            // not tried.
            if (advertisement.position + offset >= data.size())
                break;
            Log.e("NoteContentActivity_1", "loadFeedAd@HotRankingRequest: " + advertisement.position + "/" + advertisement.getId() + "/" + data.size());
            // A slot that already holds an ad is skipped and does not advance offset.
            if (!(data.get(advertisement.position + offset) instanceof CYAdvertisement)) {
                adapter.insertAd(advertisement, advertisement.position + offset);
                offset++;
            }
        }
    }
}
