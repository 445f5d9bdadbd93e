/*
 * Holds a token set with open id, union id, scope, refresh token and an absolute expiry in epoch
 * milliseconds. It is built from a JSON string, from a JSONObject through ENTITY_CREATOR, or
 * through setters. Every JSON path goes through parse, which turns relative expires_in seconds
 * into that absolute time.
 */
package cn.ralvonex.sso.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class WXAccessToken extends Entity {

    private static final long serialVersionUID = 1L;

    private String openid;

    private String unionid;

    private String access_token;

    private String scope;

    private long expires_time;

    private String refresh_token;

    public String getAccessToken() {
        return access_token;
    }

    public long getExpiresIn() {
        return (expires_time - System.currentTimeMillis()) / 1000;
    }

    public long getExpiresTime() {
        return expires_time;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }

    public String getUnionid() {
        return unionid;
    }

    public boolean isSessionValid() {
        return (expires_time >= System.currentTimeMillis());
    }

    /**
     * True only when both tokens are null or empty, so a record holding just a refresh token
     * counts as non-empty.
     */
    public boolean isTokenEmpty() {
        return TextUtils.isEmpty(access_token) && TextUtils.isEmpty(refresh_token);
    }

    public void parse(JSONObject o) throws JSONException {
        access_token = o.getString("access_token");
        // expires_time is written only for a positive expires_in; otherwise the earlier value is
        // kept, e.g. 0 on a new object, which makes isSessionValid false.
        final long expiresIn = o.optLong("expires_in", 0);
        if (expiresIn > 0) {
            expires_time = System.currentTimeMillis() + expiresIn * 1000;
        }
        // refresh_token and openid are required and throw JSONException when absent; scope and
        // unionid fall back to an empty string through optString.
        refresh_token = o.getString("refresh_token");
        openid = o.getString("openid");
        scope = o.optString("scope");
        unionid = o.optString("unionid");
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

    public void setRefreshToken(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public WXAccessToken() {
    }

    public WXAccessToken(String jsonString) throws JSONException {
        parse(new JSONObject(jsonString));
    }

    private WXAccessToken(JSONObject o) throws JSONException {
        parse(o);

    }

    /**
     * Lets generic JSON code build this type through the private JSONObject constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new WXAccessToken(object);
        }
    };

}
