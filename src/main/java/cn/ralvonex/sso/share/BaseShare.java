/*
 * Common base for the platform share classes: subclasses implement authorization, validity checks
 * and sharing, while the base holds the action type, an optional result listener and the string
 * config map that setConfig stores.
 */
package cn.ralvonex.sso.share;

import cn.ralvonex.sso.callback.AuthListener;

import java.util.HashMap;

public abstract class BaseShare {
    public static final int TYPE_SHARED = 1;
    public static final int TYPE_ANTHORIZE = 0;
    /**
     * Starts as TYPE_SHARED; subclasses may switch it when they begin an action, and getActionType
     * reports the current value.
     */
    protected int mType = TYPE_SHARED;
    protected ShareListener mShareListener;
    protected HashMap<String, String> mConfigMap = new HashMap<String, String>();

    public abstract void anthorize(AuthListener authListener);

    public int getActionType(){
        return mType;
    }

    public abstract boolean isValid();

    public void setConfig(HashMap<String, String> config) {
        mConfigMap = config;
    }

    public void setShareListener(ShareListener shareListener) {
        mShareListener = shareListener;
    }

    public abstract void share(ShareParams params);

    /**
     * Default answer is false for every package; subclasses that can check override it.
     */
    public boolean isAppInstalled(String pkg) {
        return false;
    }
}
