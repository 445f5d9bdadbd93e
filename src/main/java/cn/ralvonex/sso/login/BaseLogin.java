/*
 * Base for the login flows. It keeps the activity weakly and its application context strongly,
 * plus a configuration, a string config map and a login callback, which subclasses use during
 * login(force).
 */
package cn.ralvonex.sso.login;

import android.app.Activity;
import android.content.Context;

import cn.ralvonex.config.Configuration;
import cn.ralvonex.sso.callback.SSOLoginAysncCallBack;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class BaseLogin {
    /**
     * Weak so a pending login does not hold the activity; subclasses call get() and may receive
     * null once it is collected.
     */
    protected final WeakReference<Activity> mActivityRef;
    protected final Configuration mConfig;
    protected final Context mApplicationContext;
    /**
     * Starts empty; setConfig replaces the reference rather than copying entries.
     */
    protected HashMap<String, String> mConfigMap = new HashMap<String, String>();
    protected SSOLoginAysncCallBack mLoginCallback;

    public BaseLogin(Activity activity, Configuration config) {
        super();
        mApplicationContext = activity.getApplicationContext();
        this.mActivityRef = new WeakReference<Activity>(activity);
        mConfig = config;
    }

    public void setConfig(HashMap<String, String> configMap) {
        mConfigMap = configMap;
    }

    public void setLoginCallback(SSOLoginAysncCallBack loginCallback) {
        this.mLoginCallback = loginCallback;
    }

    public boolean isAppInstalled(String packageName) {
        return false;
    }

    public abstract boolean isValid();

    public abstract void login(boolean force);

}
