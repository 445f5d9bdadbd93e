/*
 * Static dispatch from a spread-type string to the third-party SDK managers for banner, splash and
 * feed ads. Each method compares spreadType against fixed strings. Banner and splash report an
 * unsupported type by returning null or false. fetchAd has no unsupported case and sends every
 * unmatched type to the manager in its else branch.
 */
package cn.ralvonex.light.cyadvertisement;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.cyadvertisement.gdt.GDTAdManager;
import cn.ralvonex.light.cyadvertisement.gdt.GDTBannerManager;
import cn.ralvonex.light.cyadvertisement.gdt.GDTSplashAdManager;
import cn.ralvonex.light.cyadvertisement.jw.JWAdManager;
import cn.ralvonex.light.cyadvertisement.tt.TouTiaoAdManager;
import cn.ralvonex.log.Log;

/**
 * 通过第三方SDK获取广告
 */

public class ThirdAdManager {

    private static final String TAG = "NoteContentActivity_1";

    /**
     * 初始化第三方SDK横幅广告
     *
     * @param spreadType, 广告类型, 区分不同SDK
     * @param context,    UI显示广告的上下文
     * @param position,   广告位
     * @return 不支持的广告类型返回null
     */
    public static AdDestroy addBannerAd(String spreadType, Context context, ConfigurationEx configuration, ViewGroup viewGroup, int position) {
        // Only one spread type has a banner manager; every other type returns null, so callers
        // must check for null.
        if ("guangdiantong".equals(spreadType)) {
            return new GDTBannerManager(context, configuration, viewGroup, position);
        }
        return null;
    }
    /**
     * 初始化第三方SDK闪屏广告
     *
     * @param spreadType, 广告类型, 区分不同SDK
     * @param context,    UI显示广告的上下文
     * @param spreadListener,    闪屏广告状态回调
     * @return 是否已发起广告
     */
    public static boolean addSplashAd(String spreadType, Context context, ViewGroup viewGroup, View view, SplashAdStateListener spreadListener) {
        if ("guangdiantong".equals(spreadType)) {
            // Only this branch makes the container visible here; the other two branches leave its
            // visibility unchanged in this method.
            viewGroup.setVisibility(View.VISIBLE);
            GDTSplashAdManager gdtSplashAdManager = new GDTSplashAdManager(context, viewGroup, spreadListener);
            gdtSplashAdManager.addSplashAd();
            return true;
        } else if ("toutiao".equals(spreadType)) {
            TouTiaoAdManager.createSplashAd(context, viewGroup, spreadListener);
            return true;
        } else if ("jinwei".equals(spreadType)) {
            // This branch casts context to Activity, so a context that is not an Activity throws
            // ClassCastException. Its result comes from the manager rather than being a fixed
            // true.
            return JWAdManager.createSplashAd((Activity) context, viewGroup,view, spreadListener);
        }
        return false;
    }

    /**
     * 获取第三方SDK广告
     *
     * @param spreadType, 广告类型, 区分不同SDK
     * @param context,    UI显示广告的上下文
     * @param cyAdPos,    先锋广告位
     * @param adCallBack, 广告回调接口
     */
    public static void fetchAd(String spreadType, Context context, int cyAdPos, DspAdCallBack adCallBack) {
        if ("guangdiantong".equals(spreadType)) {
            Log.d(TAG, "ThirdAdManager: TYPE_GDT");
            // In both branches the CY position id is converted to the SDK's own position string
            // before the request.
            String bdAdPos = GDTAdManager.getBdFormCyPlace(cyAdPos);
            GDTAdManager.fetchAd(context, bdAdPos, adCallBack);
        } else {
            Log.d(TAG, "ThirdAdManager: TYPE_TT");
            String bdAdPos = TouTiaoAdManager.getBdFormCyPlace(cyAdPos);
            TouTiaoAdManager.createAd(context, bdAdPos, adCallBack);
        }
    }
}
