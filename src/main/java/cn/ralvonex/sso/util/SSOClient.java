/*
 * Each subclass instance holds one settings map and one auth listener; configOf is how subclasses
 * read a setting.
 */
package cn.ralvonex.sso.util;

import cn.ralvonex.sso.callback.AuthListener;

import java.util.HashMap;

/**
 * Shared state of a platform's sign-in (QQClient, SinaWeiboClient, WXClient): the platform settings
 * (APPKEY, APPSECRET, APPSCOPE, ...) given through setConfig, and the listener that the
 * authorization screen reports to.
 */
public abstract class SSOClient {

    private HashMap<String, String> mConfigMap = new HashMap<String, String>();
    private AuthListener mAuthListener;

    /**
     * Returns the value set for key, or null when no setting has it.
     */
    protected String configOf(String key) {
        // A null map from setConfig makes every lookup return null instead of throwing.
        return mConfigMap == null ? null : mConfigMap.get(key);
    }

    public void setConfig(HashMap<String, String> configMap) {
        // Keeps the caller's map itself and replaces all earlier settings; later changes to that
        // map show through.
        mConfigMap = configMap;
    }

    public void regsiterAuthListener(AuthListener authListener) {
        // Only one listener is kept; a new one replaces the old.
        mAuthListener = authListener;
    }

    public AuthListener getAuthListener() {
        return mAuthListener;
    }
}
