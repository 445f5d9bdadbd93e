/*
 * Fetches the festival splash-screen plan for the given screen size through
 * TyClientDataUtils.getServerData. The response is parsed by SplashPlan.ENTITY_CREATOR.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SplashPlan;
import cn.ralvonex.config.ConfigurationFactory;

/**
 * 获取网络闪屏计划
 * 
 *
 */
public class SplashPlanConnector {

    private static final String SPLASH_PLAN = "mobileFestival/festivalStand";

    /**
     * 获取网络闪屏计划
     * 
     * @param context 当前环境
     * @param width 屏幕宽度
     * @param height 屏幕高度
     * @return object
     */
    public static ClientRecvObject getPlan(Context context, int width, int height) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(SPLASH_PLAN);
        // Example: width 1080 and height 1920 give "?resolution=1080x1920".
        url.append("?resolution=").append(width).append("x").append(height);
        return TyClientDataUtils.getServerData(context, url.toString(), SplashPlan.ENTITY_CREATOR);
    }

}
