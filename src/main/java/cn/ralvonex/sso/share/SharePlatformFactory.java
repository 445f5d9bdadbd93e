/*
 * Lazily created singleton that maps a TYPE_ constant to a new BaseShare subclass. getInstance
 * guards creation with a lock, and each getShare call builds a fresh object, so the factory keeps
 * no share state between calls.
 */
package cn.ralvonex.sso.share;

import android.app.Activity;
import android.content.Context;

/**
 * SharePlatformFactory
 */
public class SharePlatformFactory {

    private static SharePlatformFactory sInstance;
    private static Object sLock = new Object();
    public static final int TYPE_WEIXIN = 0;
    public static final int TYPE_TENCENTWEIBO = 1;
    public static final int TYPE_RENREN = 2;
    public static final int TYPE_WEIBO_SINA = 3;
    public static final int TYPE_QQ = 4;
    public static final int TYPE_QZONE = 5;

    private SharePlatformFactory() {
    }

    public static SharePlatformFactory getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new SharePlatformFactory();
            }
        }
        return sInstance;
    }

    /**
     * Returns null for an unknown type, and for the Sina, Renren, QQ and Qzone types when context
     * is not an Activity, because those classes take an Activity.
     */
    public BaseShare getShare(Context context, int type) {
        BaseShare share = null;
        switch (type) {
            case TYPE_WEIXIN:
                share = new ShareWX(context);
                break;
            case TYPE_TENCENTWEIBO:
                share = new ShareTencentWeibo(context);
                break;
            // TYPE_RENREN falls through to this case, so it also yields a ShareSinaWeibo.
            case TYPE_WEIBO_SINA:
            case TYPE_RENREN:
                if (context instanceof Activity) {
                    share = new ShareSinaWeibo((Activity) context);
                }
                break;
            case TYPE_QQ:
                if (context instanceof Activity)
                    share = new ShareQQ((Activity) context);
                break;
            case TYPE_QZONE:
                if (context instanceof Activity)
                    share = new ShareQZone((Activity) context);
                break;
            default:
                break;
        }
        return share;
    }
}
