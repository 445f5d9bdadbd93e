/*
 * Reports a click statistic for the ad this frame layout hosts, but only on the first lifted
 * finger for each pair of ad id and login id. Both touch paths lead to onTouchEvent.
 * onInterceptTouchEvent passes an ACTION_UP there while the children keep the gesture.
 * onTouchEvent records the key in a set that every instance shares, then picks the statistic
 * string from the ad id. setAdId must be called before the first ACTION_UP arrives, setGDT(false)
 * turns counting off, and clearClickMap empties the shared set so every ad counts again.
 */
package cn.ralvonex.light.cyadvertisement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.util.UserEventStatistics;

import java.util.HashSet;
import java.util.Set;

/**
 * function:点击效果只统计一次
 */
public class CyAdFrameLayout extends FrameLayout {

    //存储已点击的广告id与用户id
    private static Set<String> mClickMap = new HashSet<>();
    //当前广告
    private String mAdId;
    /**
     * Stays empty when no user is logged in, so all logged-out taps share one key per ad; for
     * example, ad 10030121 gives the key "10030121".
     */
    private String mUserId = "";
    /**
     * Counting is on by default; after setGDT(false), every touch goes straight to the plain
     * FrameLayout handling.
     */
    private boolean isGDT = true;

    public CyAdFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public CyAdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CyAdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The login id is read once here, so a later login or logout does not change the key this
        // view uses.
        Configuration configuration = ApplicationController.getConfiguration(context);
        if (configuration.getLoginUser() != null) {
            mUserId = String.valueOf(configuration.getLoginUser().getLoginId());
        }
    }

    /**
     * Empties the set shared by every instance, so each pair of ad and user is counted again on
     * its next tap.
     */
    public static void clearClickMap(){
        mClickMap.clear();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);

        // Until this ad and user key is recorded, let onTouchEvent count ACTION_UP while the
        // children still receive the whole gesture.
        if (isGDT && !mClickMap.contains(mAdId+mUserId) && ev.getAction() == MotionEvent.ACTION_UP) {
            // onTouchEvent records the key before it reports, so when the same ACTION_UP later
            // reaches this view's own onTouchEvent it is not counted a second time.
            onTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //广点通广告，同一个广告只统计一次
        if (!isGDT || mClickMap.contains(mAdId + mUserId)) {
            // Once the key is recorded, or when counting is off, the event gets normal FrameLayout
            // handling.
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            //被点击，则统计
            mClickMap.add(mAdId + mUserId);

            // mAdId comes from setAdId, so that call must come before the first ACTION_UP; an id
            // that none of the branches below match keeps the forum banner click statistic.
            int adId = Integer.parseInt(mAdId);
            int res = R.string.stat_ad_forum_banner_click;
            if (adId == CyAdvertisementManager.CY_AD_RECOMMEND_4) {
                res = R.string.stat_ad_prefer_gdt_toast_seven_click;
            } else if (adId == CyAdvertisementManager.CY_AD_NOTE_FEED_ONE) {
                res = R.string.stat_ad_notecontent_gdt_toast_three_click;
            } else if (adId == CyAdvertisementManager.CY_AD_NOTE_FEED_TWO) {
                res = R.string.stat_ad_notecontent_gdt_toast_nine_click;
            } else if (adId == CyAdvertisementManager.CY_AD_NOTE_FEED_THREE) {
                res = R.string.stat_ad_notecontent_gdt_toast_fifteen_click;
            } else if (adId == CyAdvertisementManager.CY_AD_HOT_LIST_ONE) {
                res = R.string.stat_ad_hot_list_three_click;
            } else if (adId == CyAdvertisementManager.CY_AD_HOT_LIST_TWO) {
                res = R.string.stat_ad_hot_list_nine_click;
            } else if (adId == CyAdvertisementManager.CY_AD_HOT_LIST_THREE) {
                res = R.string.stat_ad_hot_list_fifteen_click;
            } else if (adId == CyAdvertisementManager.CY_AD_HOT_LIST_FOUR) {
                res = R.string.stat_ad_hot_list_21_click;
            } else if (adId == CyAdvertisementManager.CY_AD_HOT_LIST_FIVE) {
                res = R.string.stat_ad_hot_list_27_click;
            } else if (adId == CyAdvertisementManager.CY_AD_FORUM_MODULE_FEED) {
                res = R.string.stat_ad_forum_list_gdt_toast_7_click;
            } else if (adId == CyAdvertisementManager.CY_AD_FORUM_MODULE_FEED_12) {
                res = R.string.stat_ad_forum_list_gdt_toast_12_click;
            } else if (adId == CyAdvertisementManager.CY_AD_FORUM_MODULE_FEED_20) {
                res = R.string.stat_ad_forum_list_gdt_toast_20_click;
            } else if (adId == CyAdvertisementManager.CY_AD_FORUM_MODULE_FEED_30) {
                res = R.string.stat_ad_forum_list_gdt_toast_30_click;
            } else if (adId == CyAdvertisementManager.CY_AD_RECOMMEND_9) {
                res = R.string.stat_ad_prefer_gdt_toast_eleven_click;
            } else if (adId == CyAdvertisementManager.CY_AD_RECOMMEND_14) {
                res = R.string.stat_ad_prefer_gdt_toast_21_click;
            } else if (adId == CyAdvertisementManager.CY_AD_RECOMMEND_19) {
                res = R.string.stat_ad_prefer_gdt_toast_26_click;
            }
            UserEventStatistics.stateAdEvent(getContext(), res);
        }
        // Returning true for every action, ACTION_DOWN included, keeps the gesture on this view
        // until its key is recorded, so the ACTION_UP is delivered here even when no child takes
        // the touch.
        return true;
    }

    public void setAdId(int adId) {
        mAdId = String.valueOf(adId);
    }

    public void setGDT(boolean gdt) {
        this.isGDT = gdt;
    }
}
