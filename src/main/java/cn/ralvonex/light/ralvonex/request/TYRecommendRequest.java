/*
 * Builds the recommendation and category list requests and splices cached feed ads into the
 * recommendation adapter. Both loaders assemble an endpoint URL from the configured service base
 * plus query values. They pass it to HttpRequest with a listener that forwards onFailed and
 * onSuccess to the caller's listener unchanged. loadFeedAd first asks FeedAdManager to load ads
 * for the space, then inserts whatever AdCache returns at each ad's position.
 */
package cn.ralvonex.light.ralvonex.request;

import android.content.Context;

import cn.ralvonex.ad.admanager.AdCache;
import cn.ralvonex.ad.admanager.FeedAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.FeedAdListener;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.adapter.RecommendListAdapter;
import cn.ralvonex.light.async.HttpRequest;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.log.Log;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * 推荐界面的 数据请求
 */
public class TYRecommendRequest {

    //推荐 相关接口
    private static final String URL_RECOMMEND_DATA = "forumStand/getRecommendArt?";
    private static final String URL_CLASSIFY_DATA = "cms/getHotBbs?";

    private static final int DEFAULT_PAGE_NO = 1;
    private static final int DEFAULT_PAGE_SIZE = 10;

    private static final String TAG = "TYRecommendRequest";

    /**
     * 获取 推荐 板块的数据
     */
    public static void loadRecommendDefault(@NonNull Context context, int pageSize, int pageNo, @NonNull final LoadDataListener listener) {
        final StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        // Non-positive values fall back to the defaults, so pageSize 0 and pageNo 0 request
        // pageSize=10&pageNo=1.
        builder.append(URL_RECOMMEND_DATA).append("pageSize=");
        if (pageSize > 0) {
            builder.append(pageSize);
        } else {
            builder.append(DEFAULT_PAGE_SIZE);
        }

        builder.append("&pageNo=");
        if (pageNo > 0) {
            builder.append(pageNo);
        } else {
            builder.append(DEFAULT_PAGE_NO);
        }

        HttpRequest request = new HttpRequest();
        //noinspection unchecked
        request.request(context, builder.toString(), ForumNote.class, new LoadDataListener() {
            @Override
            public void onFailed() {
                listener.onFailed();
            }

            @Override
            public void onSuccess(List<?> data) {
                listener.onSuccess(data);
            }
        }, false, false);
    }

    /**
     * 获取 分类 板块的数据
     */
    public static void loadClassifyData(@NonNull Context context, @NonNull String itemName, int pageSize, int order, int type, int upCount, @NonNull final LoadDataListener listener) {
        final StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        // itemName is appended as given, and this request sends no pageNo parameter.
        builder.append(URL_CLASSIFY_DATA).append("itemName=").append(itemName).append("&pageSize=");
        if (pageSize > 0) {
            builder.append(pageSize);
        } else {
            builder.append(DEFAULT_PAGE_SIZE);
        }

        //排序规则
        builder.append("&order=").append(order);
        builder.append("&type=").append(type);
        // 点赞数
        builder.append("&upCount=").append(upCount);

        HttpRequest request = new HttpRequest();
        //noinspection unchecked
        request.request(context, builder.toString(), ForumNote.class, new LoadDataListener() {
            @Override
            public void onFailed() {
                listener.onFailed();
            }

            @Override
            public void onSuccess(List<?> data) {
                listener.onSuccess(data);
            }
        }, true, true);
    }

    /**
     * 推荐 信息流广告获取
     *
     * @param context context 相关
     * @param spaceId 广告标识
     * @param adapter adpter
     */
    public static void loadFeedAd(@NonNull Context context, @NonNull String spaceId, @NonNull RecommendListAdapter adapter) {

        //fetch ad to cache
        FeedAdManager.loadFeedAd(context, spaceId, true, new FeedAdListener() {
            // The loaded ad is ignored here; only what AdCache returns below is inserted.
            @Override
            public void onAdLoaded(CYAdvertisement ad, int mode) {
            }
        });

        //fetch ad from cache
        CYAdvertisement[] mData = AdCache.getInstance().getFeedAd(context, spaceId, true);
        if (mData == null)
            return;
        // Number of ads inserted so far, added to each later position because every insert shifts
        // the items after it: ads at 2 and 5 end up at 2 and 6.
        int offset = 0;

        for (CYAdvertisement advertisement : mData) {
            List data = adapter.getData();
            // The loop ends at the first ad that would land at or past the list end, without
            // trying the rest.
            if (advertisement.position + offset >= data.size())
                break;
            Log.e("NoteContentActivity_1", "loadFeedAd@RecommendRequest: " + advertisement.position + "/" + advertisement.getId() + "/" + data.size());
            // Slots that already hold an ad are skipped without bumping offset.
            if (!(data.get(advertisement.position + offset) instanceof CYAdvertisement)) {
                adapter.insertAd(advertisement, advertisement.position + offset);
                offset++;
            }
        }
    }

}
