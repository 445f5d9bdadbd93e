/*
 * Keeps app-wide and per-user settings in one private SharedPreferences file named
 * "configuration", which the constructor opens once and every getter and setter shares. The
 * logged-in user and the quick-login user are serialized to JSON, then encrypted to hex with
 * CompressEncrypt, and decrypted and parsed on read. The user name and the last-login name are
 * stored encrypted behind a marker prefix, which tells the readers to decrypt them. Each setter
 * opens its own Editor and writes with commit. Subclasses build resource-backed defaults through
 * the protected helpers.
 */
package cn.ralvonex.config.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;

/**
 * 环境配置.
 */
public abstract class ConfigurationImpl implements Configuration {

    /** sharedPreferences 名称 */
    private static final String CONFIGURATION_NAME = "configuration";
    /** 登录用户 */
    private static final String CONFIGURATION_LOGINUSER = "configuration_loginuser";
    /** 登录用户名 */
    private static final String CONFIGURATION_LOGINUSERNAME = "configuration_loginusername";
    /** 是否第一次启动 */
    private static final String CONFIGURATION_APPLICATIONFIRSTRUN = "configuration_applicationfirstrun";
    /** 当前版本号 */
    private static final String CONFIGURATION_CURRENTVERSIONCODE = "configuration_currentversioncode";

    /** 每日登录提示 */
    private static final String CONFIGURATION_DAILYAUTOLOGIN = "configuration_dailyautologin";

    /** 最后一次登录的用户 */
    private static final String CONFIGURATION_LASTLOGINUSER = "configuration_lastloginuser";

    /** 快速登录的用户 */
    private static final String CONFIGURATION_QUICKLOGINUSER = "configuration_quick_loginuser";
    /** 去掉提醒的不提醒 */
    private static final String CONFIGURATION_NO_ALERT_DISABLE_NOTIFICATION = "no_alert_disable_notification";
    /** 按用户保存的活动最后时间 */
    private static final String CONFIGURATION_LAST_TIME_FOR_ACT = "last_time_for_act";
    /** 按用户保存的打赏最后时间 */
    private static final String CONFIGURATION_LAST_TIME_FOR_DASHANG = "last_time_for_dashang";
    /** 笔记内容页中菜单功能的提示 */
    private static final String CONFIGURATION_NOTECONTENT_MENUTIP_SHOWED = "notecontent_menutip_showed";
    /**
     * Fixed at construction and shared by every accessor; subclasses reach the same handle through
     * getSharedPreferences.
     */
    private final SharedPreferences sharedPreferences;
    private final Context context;

    /**
     * 构造函数
     * 
     * @param context
     */
    public ConfigurationImpl(Context context) {

        this.context = context;
        // MODE_PRIVATE limits the file to this app, and the fixed name means every instance reads
        // and writes the same file.
        this.sharedPreferences = context.getSharedPreferences(CONFIGURATION_NAME, Context.MODE_PRIVATE);
    }

    protected boolean getBooleanSettingValue(String key, int resId) {

        // The resource text is read with Boolean.parseBoolean, so any default other than "true"
        // (in any letter case) becomes false.
        return sharedPreferences.getBoolean(key, Boolean.parseBoolean(getDefSettingValue(resId)));
    }

    /**
     * 获取环境
     * 
     * @return 环境
     */
    protected Context getContext() {

        return this.context;

    }

    @Override
    public int getCurrentVersionCode() {

        // Returns 0 when no version has been stored yet, as on a first install.
        return sharedPreferences.getInt(CONFIGURATION_CURRENTVERSIONCODE, 0);
    }

    @Override
    public String getDailyAutoLoginText() {

        // Returns null until setDailyAutoLoginText stores a value.
        return sharedPreferences.getString(CONFIGURATION_DAILYAUTOLOGIN, null);
    }

    protected String getDefSettingValue(int resId) {

        return context.getResources().getString(resId);
    }

    @Override
    public String getLastLoginUser() {

        String objectBase64 = sharedPreferences.getString(CONFIGURATION_LASTLOGINUSER, null);
        // Only a value that begins with the marker is decrypted; any other value is returned
        // exactly as stored, and a missing entry stays null.
        if (objectBase64 != null && objectBase64.startsWith("(*ISENCTYPT*)")) {
            // The marker is cut off by its length, so only the hex text written by
            // setLastLoginUser is passed to decryption.
            objectBase64 = CompressEncrypt.decrypthexstring(objectBase64.substring("(*ISENCTYPT*)".length()));
        }
        return objectBase64;
    }

    @Override
    public long getLastTimeForAct(User user) {
        // Returns -1 both for a null user and for a user who has no stored time.
        long val = -1;
        if (user != null) {
            // The key is per user: login id, underscore, suffix. For example, login id 42 gives
            // "42_last_time_for_act".
            final String key = user.getLoginId() + "_" + CONFIGURATION_LAST_TIME_FOR_ACT;
            val = sharedPreferences.getLong(key, -1);
        }
        return val;
    }

    @Override
    public long getLastTimeForDashang(User user) {
        long val = -1;
        if (user != null) {
            final String key = user.getLoginId() + "_" + CONFIGURATION_LAST_TIME_FOR_DASHANG;
            // Unlike getLastTimeForAct, a user with no stored entry gets 0 here; only a null user
            // gets -1.
            val = sharedPreferences.getLong(key, 0);
        }
        return val;
    }

    @Override
    public User getLoginUser() {

        // setLoginUser writes this entry as encrypted hex of the user's JSON, with no marker
        // prefix.
        final String objectBase64 = sharedPreferences.getString(CONFIGURATION_LOGINUSER, null);
        if (objectBase64 == null) {
            return null;
        }
        // If decryption yields null, the method returns null rather than trying to parse.
        final String dtxt = CompressEncrypt.decrypthexstring(objectBase64);
        if (dtxt != null) {
            try {
                return (User) JSONUtil.parseString(dtxt, User.class);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public String getLoginUserName() {

        String objectBase64 = sharedPreferences.getString(CONFIGURATION_LOGINUSERNAME, null);
        if (objectBase64 != null && objectBase64.startsWith("(*ISENCTYPT*)")) {
            objectBase64 = CompressEncrypt.decrypthexstring(objectBase64.substring("(*ISENCTYPT*)".length()));
        }
        return objectBase64;
    }

    @Override
    public User getQuickLoginUser() {

        // Uses the same encrypted-JSON format as the login user, but under its own key, written
        // only by setQuickLoginUser.
        final String objectBase64 = sharedPreferences.getString(CONFIGURATION_QUICKLOGINUSER, null);
        if (objectBase64 == null) {
            return null;
        }
        final String dtxt = CompressEncrypt.decrypthexstring(objectBase64);
        if (dtxt != null) {
            try {
                return (User) JSONUtil.parseString(dtxt, User.class);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    protected SharedPreferences getSharedPreferences() {

        return sharedPreferences;
    }

    protected String getStringSettingValue(String key, int resId) {

        // The resource string is used only when the key has no stored value.
        return sharedPreferences.getString(key, getDefSettingValue(resId));
    }

    @Override
    public boolean isApplicationFirstRun() {

        // Reads true until setApplicationFirstRun stores another value.
        return sharedPreferences.getBoolean(CONFIGURATION_APPLICATIONFIRSTRUN, true);
    }

    @Override
    public boolean isNoAlertNotificationDisable() {

        return sharedPreferences.getBoolean(CONFIGURATION_NO_ALERT_DISABLE_NOTIFICATION, false);
    }

    /**
     * 断笔记详细页的菜单是否已经展示用户过了
     * 
     * @return
     */
    public boolean isNoteContentMenuTipShowd() {
        // Reads false until setNoteContentMenuTipShowd stores true.
        return sharedPreferences.getBoolean(CONFIGURATION_NOTECONTENT_MENUTIP_SHOWED, false);
    }

    @Override
    public void setApplicationFirstRun(boolean applicationFirstRun) {

        final Editor editor = sharedPreferences.edit();
        editor.putBoolean(CONFIGURATION_APPLICATIONFIRSTRUN, applicationFirstRun);
        // commit writes to disk synchronously before returning.
        editor.commit();

    }

    @Override
    public void setCurrentVersionCode(int versionCode) {

        final Editor editor = sharedPreferences.edit();
        editor.putInt(CONFIGURATION_CURRENTVERSIONCODE, versionCode);
        editor.commit();
    }

    @Override
    public void setDailyAutoLoginText(String txt) {

        final Editor editor = sharedPreferences.edit();
        editor.putString(CONFIGURATION_DAILYAUTOLOGIN, txt);
        editor.commit();
    }

    @Override
    public void setLastLoginUser(String loginUser) {

        final Editor editor = sharedPreferences.edit();
        // A null or empty name removes the entry instead of storing an encrypted empty string.
        if (TextUtils.isEmpty(loginUser)) {
            editor.remove(CONFIGURATION_LASTLOGINUSER);
        } else {
            // The marker prefix is what lets getLastLoginUser recognize the value and decrypt it.
            editor.putString(CONFIGURATION_LASTLOGINUSER, "(*ISENCTYPT*)" + CompressEncrypt.encrypthexstring(loginUser));
        }
        editor.commit();
    }

    @Override
    public void setLastTimeForAct(User user, long val) {
        final Editor editor = sharedPreferences.edit();
        // With a null user nothing is put, so the commit below writes no change.
        if (user != null) {
            final String key = user.getLoginId() + "_" + CONFIGURATION_LAST_TIME_FOR_ACT;
            editor.putLong(key, val);
        }
        editor.commit();
    }

    @Override
    public void setLastTimeForDashang(User user, long val) {
        final Editor editor = sharedPreferences.edit();
        if (user != null) {
            final String key = user.getLoginId() + "_" + CONFIGURATION_LAST_TIME_FOR_DASHANG;
            editor.putLong(key, val);
        }
        editor.commit();
    }

    @Override
    public void setLoginUser(User loginUser) {

        final Editor editor = sharedPreferences.edit();
        // A null user means logout: the name and the user object are removed together in one
        // commit.
        if (loginUser == null) {
            editor.remove(CONFIGURATION_LOGINUSERNAME);
            editor.remove(CONFIGURATION_LOGINUSER);
        } else {
            // The name is stored with the marker so that getLoginUserName decrypts it on read.
            editor.putString(
                    CONFIGURATION_LOGINUSERNAME,
                    "(*ISENCTYPT*)" + CompressEncrypt.encrypthexstring(loginUser.getUserName()));

            String jsonStr = null;
            // Serialization and encryption share one try block, so a failure in either leaves
            // jsonStr null.
            try {
                jsonStr = JSONUtil.toJsonString(loginUser);
                jsonStr = CompressEncrypt.encrypthexstring(jsonStr);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            if (jsonStr != null) {
                editor.putString(CONFIGURATION_LOGINUSER, jsonStr);
            } else {
                editor.remove(CONFIGURATION_LOGINUSER);
                return;
            }
        }
        editor.commit();
    }

    @Override
    public void setNoAlertNotificationDisable(boolean disabled) {

        final Editor editor = sharedPreferences.edit();
        editor.putBoolean(CONFIGURATION_NO_ALERT_DISABLE_NOTIFICATION, disabled);
        editor.commit();

    }

    /**
     * 设置笔记内容页中的菜单提示是否展示用户
     * 
     * @param showted
     */
    public void setNoteContentMenuTipShowd(boolean showted) {
        final Editor edit = sharedPreferences.edit();
        edit.putBoolean(CONFIGURATION_NOTECONTENT_MENUTIP_SHOWED, showted);
        edit.commit();
    }

    @Override
    public void setQuickLoginUser(User loginUser) {

        final Editor editor = sharedPreferences.edit();
        if (loginUser == null) {
            // A null user clears the quick-login entry.
            editor.remove(CONFIGURATION_QUICKLOGINUSER);
        } else {
            String jsonStr = null;
            try {
                // Uses the same JSON-then-hex encryption as setLoginUser, so getQuickLoginUser can
                // read it back.
                jsonStr = JSONUtil.toJsonString(loginUser);
                jsonStr = CompressEncrypt.encrypthexstring(jsonStr);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            if (jsonStr != null) {
                editor.putString(CONFIGURATION_QUICKLOGINUSER, jsonStr);
            } else {
                editor.remove(CONFIGURATION_QUICKLOGINUSER);
                return;
            }
        }
        editor.commit();
    }
}
