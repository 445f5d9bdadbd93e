/*
 * Holds a login token with an open id and an absolute expiry time in epoch milliseconds. It is
 * filled either through setters or from a JSON response, whose relative expires_in seconds become
 * that absolute time.
 */
package cn.ralvonex.sso.bo;

import cn.ralvonex.bo.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAccessToken extends Entity {

    private static final long serialVersionUID = 1L;

    static final String tag = QQAccessToken.class.getSimpleName();

    private String openid;

    private String access_token;

    private long expires_time;

    public QQAccessToken() {
    }

    public String getAccessToken() {
        return access_token;
    }

    /**
     * Remaining lifetime in whole seconds, negative once expired; e.g. an expiry 90,500 ms ahead
     * gives 90.
     */
    public long getExpiresIn() {
        return (expires_time - System.currentTimeMillis()) / 1000;
    }

    public long getExpiresTime() {
        return expires_time;
    }

    public String getOpenid() {
        return openid;
    }

    public boolean isSessionValid() {
        return (expires_time >= System.currentTimeMillis());
    }

    public void setAccessToken(final String access_token) {
        this.access_token = access_token;
    }

    public void setExpiresTime(final long time) {
        this.expires_time = time;
    }

    public void setOpenid(final String openid) {
        this.openid = openid;
    }

    public QQAccessToken(final JSONObject o) throws JSONException {
        // A missing or non-positive expires_in leaves expires_time at 0, so isSessionValid reports
        // false; openid and access_token are required, and getString throws JSONException when
        // either is absent.
        final long expiresIn = o.optLong("expires_in", 0);
        if (expiresIn > 0) {
            expires_time = System.currentTimeMillis() + expiresIn * 1000;
        }

        openid = o.getString("openid");
        access_token = o.getString("access_token");

    }

}
