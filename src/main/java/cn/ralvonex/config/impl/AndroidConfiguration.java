/*
 * Persists the app's per-device settings and flags in the SharedPreferences that the
 * ConfigurationImpl base class provides, each under its own string key. Most values are plain
 * booleans, ints, longs or strings. Richer objects (pop time, location, ad config, module lists)
 * are turned into JSON text on write and parsed back on read, and the location text is also passed
 * through CompressEncrypt. Some keys are built by appending a user id, phase, type or the login id
 * to a fixed prefix, so each user or phase gets its own entry. The quit and recommend
 * advertisement configs are never written to disk and live only in static fields.
 */
package cn.ralvonex.config.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.ralvonex.bo.Advertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.FindModule;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.advertisement.CyAdvertiseConfig;
import cn.ralvonex.light.bo.PopTime;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ApplicationVersionUtils;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.JSONUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义Android上的配置文件存储
 */
public class AndroidConfiguration extends ConfigurationImpl implements ConfigurationEx {
    /**
     * Prefix for a per-user flag; the int user id is appended, so user 42 is stored under
     * "configuration_ty_account_exist_42".
     */
    private static final String CONFIGURATION_TY_ACCOUNT_EXTST = "configuration_ty_account_exist_";
    private static final String CONFIGURATION_EMAO_SUCCESS = "configuration_emao_success";
    private static final String CONFIGURATION_ANNIVERSARY_SHOWN = "configuration_anniversary_shown";
    private static final String CONFIGURATION_KEFU_MESSAGE_LAST_UPDATE_TIME = "configuration_kefu_message_last_update_time";
    private static final String CONFIGURATION_KEFU_MESSAGE_COUNT = "configuration_kefu_message_count";
    private static final String CONFIGURATION_CYADVERTISECONFIG = "configuration_cyadvertiseconfig";
    private static final String CONFIGURATION_DOWNLOADIMAGEPICDIALOG = "configuration_downloadimagepic";
    private static final String CONFIGURATION_QUIT_APKS_VISIBLE = "configuration_quit_visible";
    /**
     * Held only in memory and shared by every instance because it is static; it is lost when the
     * process ends and is never saved to preferences.
     */
    private static Advertisement gQuitApksConfig = null;
    private static Advertisement gRecommandApksConfig = null;
    /**
     * Log tag, used only by getFocusModule when it logs the stored module JSON.
     */
    final String tag = AndroidConfiguration.class.getSimpleName();
    private static final String CONFIGURATION_BAIDUPUSH_CHANNELID = "configuration_baiduPush_channelid";
    private static final String CONFIGURATION_BAIDUPUSH_USERID = "configuration_baiduPush_userid";
    private static final String CONFIGURATION_SPLASH_SHOWN = "configuration_splashshown";
    /**
     * Prefix for per-user markup flags, with the user id appended by setHasMarkupModule and
     * hasMarkupModule.
     */
    private static final String CONFIGURATION_HAS_MARKUP_MODULE_PREFIX = "configuration_has_markup_module_";
    /**
     * Ends in an underscore, so type 3 gives "configuration_has_reset_adddefaultfollow_3".
     */
    private static final String CONFIGURATION_HAS_RESET_ADDDEFAULTFOLLOW = "configuration_has_reset_adddefaultfollow_";
    /**
     * Has no trailing underscore, so phase 2 gives the key "configuration_hasadddefaultfollow2".
     */
    private static final String CONFIGURATION_HASADDDEFAULTFOLLOW = "configuration_hasadddefaultfollow";
    private static final String CONFIGURATION_LOCATIONINFO = "configuration_locationinfo";
    private static final String CONFIGURATION_BAIDUPUSHBIND = "configuration_baiduPushBind";
    private static final String CONFIGURATION_DOWNLOAD_TIANYADL = "configuration_download_tianyadl";
    private static final String CONFIGURATION_NEARYPEOPLEREMINDED = "configuration_nearyPeopleReminded";
    private static final String CONFIGURATION_LAST_UPDATE_NEWS_TIME = "configuration_last_update_news_time";
    private static final String CONFIGURATION_POPTIME = "configuration_poptime";
    private static final String CONFIGURATION_FOCUS_ENABLED = "configuration_focus_enabled";
    private static final String CONFIGURATION_FOCUSMODULEINFO = "configuration_focusmoduleinfo";
    private static final String CONFIGURATION_FOCUSMODULE_SHOWN = "configuration_focusmodule_shown";
    private static final String CONFIGURATION_PAGEFOCUSMODULEINFO = "configuration_pagefocusmoduleinfo";
    private static final String CONFIGURATION_FIRSTLOGIN = "configuration_firstlogin";
    private static final String CONFIGURATION_FIRST_ENTRY_LIVE = "first_entry_live";
    private static final String CONFIGURATION_FIRST_ENTRY_NOTE = "first_entry_note";
    private static final String CONFIGURATION_FIRST_ENTRY_VIP = "first_entry_vip";
    /**
     * 定义成就系统配置项文件结构
     */
    public static final String CONFIGURATION_ACHIEVEMENT_LEVEL = "configuration_achievement_level";
    /**
     * Used with the logged-in user's login id appended, so each account keeps its own achievement
     * update time.
     */
    public static final String CONFIGURATION_ACHIEVEMENT_UPDATE_TIME = "configuration_achievement_update_time";

    /**
     * @param context the context.
     */
    public AndroidConfiguration(final Context context) {
        super(context);
    }


    /**
     * 存储boolean
     *
     * @param name the config name.
     * @param val  the config value.
     */
    private void putBoolean(final String name, final boolean val) {
        // Shared write helper; in this class only setHasMarkupModule calls it. commit() writes
        // synchronously on the calling thread.
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(name, val);
        editor.commit();
    }

    @Override
    public boolean isFirstLogin() {
        // Reads true until setFirstLogin has stored a value, so a fresh install counts as a first
        // login.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FIRSTLOGIN, true);
    }

    @Override
    public void setFirstLogin(boolean value) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_FIRSTLOGIN, value);
        editor.commit();
    }

    @Override
    public PopTime getLastPoptime() {
        // A missing key and an empty string are both treated as "no pop time" and give null.
        String poptime = getSharedPreferences().getString(CONFIGURATION_POPTIME, null);
        if (TextUtils.isEmpty(poptime))
            return null;

        try {
            // The stored text is the JSON that setLastPoptime produced through PopTime.toJson, and
            // the PopTime constructor reads it back.
            JSONObject obj = new JSONObject(poptime);
            return new PopTime(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setLastPoptime(PopTime lastPoptime) {
        Editor editor = super.getSharedPreferences().edit();
        if (lastPoptime != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                lastPoptime.toJson(jsonObject);
                // If toJson throws, nothing is put for this key and the commit below leaves any
                // earlier pop time in place.
                editor.putString(CONFIGURATION_POPTIME, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Passing null clears the saved pop time, and the next getLastPoptime then returns
            // null.
            editor.remove(CONFIGURATION_POPTIME);
        }

        editor.commit();
    }

    @Override
    public LocationBo getLocationInfo() {
        String locationInfoStr = super.getSharedPreferences().getString(CONFIGURATION_LOCATIONINFO, null);
        if (locationInfoStr != null) {
            // The marker prefix tells encrypted hex text apart from plain JSON. Text without it is
            // parsed as-is, so values stored without encryption can still be read.
            if (locationInfoStr.startsWith("(*ISENCTYPT*)")) {
                locationInfoStr = CompressEncrypt.decrypthexstring(locationInfoStr
                        .substring("(*ISENCTYPT*)".length()));
            }
            try {
                // Decrypted or plain JSON is mapped onto a LocationBo. Any parse failure is
                // printed and gives null.
                return (LocationBo) JSONUtil.parseString(locationInfoStr, LocationBo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void setLocationInfo(final LocationBo locaiton) {
        Editor editor = super.getSharedPreferences().edit();

        if (locaiton != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                locaiton.toJson(jsonObject);
                String jsonString = jsonObject.toString();
                // 加密数据
                jsonString = "(*ISENCTYPT*)" + CompressEncrypt.encrypthexstring(jsonString);
                editor.putString(CONFIGURATION_LOCATIONINFO, jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            editor.remove(CONFIGURATION_LOCATIONINFO);
        }

        // Runs even when serialization failed; in that case the editor holds no change and the old
        // location stays stored.
        editor.commit();
    }

    @Override
    public String getBaiduPushUserId() {
        return super.getSharedPreferences().getString(CONFIGURATION_BAIDUPUSH_USERID, null);
    }

    @Override
    public String getBaiduPushChannelId() {
        return super.getSharedPreferences().getString(CONFIGURATION_BAIDUPUSH_CHANNELID, null);
    }

    @Override
    public boolean isBaiduPushBinded() {
        // False until setBaiduPushBind or setBaiduPushId writes the flag.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_BAIDUPUSHBIND, false);
    }

    @Override
    public void setBaiduPushBind(boolean isBind) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_BAIDUPUSHBIND, isBind);
        editor.commit();
    }

    @Override
    public void setDownloadTYDLId(long id) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putLong(CONFIGURATION_DOWNLOAD_TIANYADL, id);
        editor.commit();
    }

    @Override
    public long getDownloadTYDLId() {
        // Returns 0 when no id has been stored, so callers can treat 0 as "no download recorded".
        return super.getSharedPreferences().getLong(CONFIGURATION_DOWNLOAD_TIANYADL, 0);
    }

    @Override
    public void setNearyPeopleReminded(boolean isReminded) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_NEARYPEOPLEREMINDED, isReminded);
        editor.commit();
    }

    @Override
    public boolean isNearyPeopleReminded() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_NEARYPEOPLEREMINDED, false);
    }

    @Override
    public boolean isFirstVisitPage(final String page) {
        // The page name itself is the key, with no prefix, so it shares the key space with every
        // other setting here. An unseen page reads as true.
        return super.getSharedPreferences().getBoolean(page, true);
    }

    @Override
    public void setFirstVisitPage(final String page, boolean isFirstVisit) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(page, isFirstVisit);
        editor.commit();
    }

    @Override
    public boolean hasAddDefaultFollow(int phase) {
        // The phase is appended as a number; a phase that has never been set reads as false.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_HASADDDEFAULTFOLLOW + phase, false);
    }

    @Override
    public void setHasAddDefaultFollow(int phase, boolean isAdd) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_HASADDDEFAULTFOLLOW + phase, isAdd);
        editor.commit();
    }

    @Override
    public boolean hasResetAddDefaultFollow(int type) {
        // Reads the reset flag for the given type; a type that has never been set gives false.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_HAS_RESET_ADDDEFAULTFOLLOW + type, false);
    }

    @Override
    public void setHasResetAddDefaultFollow(int type, boolean isReset) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_HAS_RESET_ADDDEFAULTFOLLOW + type, isReset);
        editor.commit();
    }

    @Override
    public void setBaiduPushId(String userId, String channelId) {
        Editor editor = super.getSharedPreferences().edit();
        // Storing the push ids also sets the bind flag to true in the same commit, so
        // isBaiduPushBinded agrees with the stored ids.
        editor.putBoolean(CONFIGURATION_BAIDUPUSHBIND, true);
        editor.putString(CONFIGURATION_BAIDUPUSH_USERID, userId);
        editor.putString(CONFIGURATION_BAIDUPUSH_CHANNELID, channelId);
        editor.commit();
    }

    @Override
    public void setKefuMessageCount(final int count) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putInt(CONFIGURATION_KEFU_MESSAGE_COUNT, count);
        editor.commit();
    }

    @Override
    public int getKefuMessageCount() {
        // Gives 0 when no count has been saved yet.
        return super.getSharedPreferences().getInt(CONFIGURATION_KEFU_MESSAGE_COUNT, 0);
    }


    @Override
    public CyAdvertiseConfig getCyAdvertiseConfig() {
        // Null means no config was ever saved or it was removed. The stored text is parsed into a
        // fresh CyAdvertiseConfig.
        String configJson = getSharedPreferences().getString(CONFIGURATION_CYADVERTISECONFIG, null);
        if (configJson == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            CyAdvertiseConfig cyAdvertiseConfig = new CyAdvertiseConfig();
            cyAdvertiseConfig.parse(jsonObject);
            return cyAdvertiseConfig;
        } catch (JSONException e) {
            // A JSON parse failure is printed and gives null, the same result as a missing config.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void setCyAdvertiseConfig(CyAdvertiseConfig cyAdvertiseConfig) {
        Editor editor = getSharedPreferences().edit();

        // A null config removes the key, so later reads return null.
        if (cyAdvertiseConfig == null) {
            editor.remove(CONFIGURATION_CYADVERTISECONFIG);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                cyAdvertiseConfig.toJson(jsonObject);
                editor.putString(CONFIGURATION_CYADVERTISECONFIG, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike the pop-time and location setters, a serialization failure here also
                // removes any older config rather than keeping it.
                editor.remove(CONFIGURATION_CYADVERTISECONFIG);
            }
        }

        editor.commit();
    }

    @Override
    public boolean isShowDownloadPictureDialog() {
        // The flag starts as true, and once it is false this method returns false for good.
        boolean success =  super.getSharedPreferences().getBoolean(CONFIGURATION_DOWNLOADIMAGEPICDIALOG, true);
        if (!success) {
            return false;
        }

        // Apps with a version code below 22 get false without the flag being cleared, so the
        // dialog can still show after an upgrade to 22 or later.
        int code = ApplicationVersionUtils.getApplicationVersionInfo(getContext()).getVersionCode();
        if (code < 22) {
            return false;
        }

        // The flag is cleared before returning true, so the dialog is reported only once. Example:
        // a first call at version 22 returns true, and every later call returns false.
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_DOWNLOADIMAGEPICDIALOG, false);
        editor.commit();
        return success;
    }

    @Override
    public void saveCustomString(String key, String value) {
        SharedPreferences sharedPreferences = super.getSharedPreferences();
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public String loadCustomString(String key) {
        // Returns null for a key that has never been saved. The caller picks the key, so it must
        // not clash with the fixed keys above.
        return super.getSharedPreferences().getString(key, null);
    }

    @Override
    public void saveCustomBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = super.getSharedPreferences();
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public boolean loadCustomBoolean(String key) {
        // A key that has never been saved reads as false.
        return super.getSharedPreferences().getBoolean(key, false);
    }

    @Override
    public void setQuitApksConfig(Advertisement config) {
        // Only stored in the static field, never in preferences, so it has to be set again after a
        // process restart.
        gQuitApksConfig = config;
    }

    @Override
    public Advertisement getQuitApksConfig() {
        return gQuitApksConfig;
    }

    @Override
    public void setDownloadQuitApkVisible(final boolean yes) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_QUIT_APKS_VISIBLE, yes);
        editor.commit();
    }

    @Override
    public boolean isDownloadQuitApk() {
        // Defaults to true, so the quit APK download counts as visible until
        // setDownloadQuitApkVisible(false) is called.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_QUIT_APKS_VISIBLE, true);
    }

    @Override
    public void setSplashShown(boolean isShown) {
        Editor editor = getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_SPLASH_SHOWN, isShown);
        editor.commit();
    }

    @Override
    public boolean isSplashShown() {
        // False until setSplashShown(true) has been committed.
        return getSharedPreferences().getBoolean(CONFIGURATION_SPLASH_SHOWN, false);
    }

    @Override
    public void setRecommandApksConfig(Advertisement config) {
        // Like the quit config, this is kept only in a static in-memory field and is shared by all
        // instances.
        gRecommandApksConfig = config;
    }

    @Override
    public Advertisement getRecommandApksConfig() {
        return gRecommandApksConfig;
    }

    @Override
    public long getLastUpdateNewsTime() {
        // 0 means no update time has been recorded.
        return super.getSharedPreferences().getLong(CONFIGURATION_LAST_UPDATE_NEWS_TIME, 0);
    }

    @Override
    public void setLastUpdateNewsTime(long time) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putLong(CONFIGURATION_LAST_UPDATE_NEWS_TIME, time);
        editor.commit();
    }

    @Override
    public boolean isFirstEntryLive() {
        // Reads true until a setFirstEntryLive call has written the key.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FIRST_ENTRY_LIVE, true);
    }

    @Override
    public void setFirstEntryLive(boolean value) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_FIRST_ENTRY_LIVE, false);
        editor.commit();
    }

    @Override
    public boolean isFirstEntryNote() {
        // Reads true until a setFirstEntryNote call has written the key.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FIRST_ENTRY_NOTE, true);
    }

    @Override
    public void setFirstEntryNote(boolean value) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_FIRST_ENTRY_NOTE, false);
        editor.commit();
    }

    @Override
    public boolean isFirstEntryVip() {
        // Reads true until a setFirstEntryVip call has written the key.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FIRST_ENTRY_VIP, true);
    }

    @Override
    public void setFirstEntryVip(boolean value) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_FIRST_ENTRY_VIP, false);
        editor.commit();
    }

    @Override
    public boolean isFocusEnabled() {
        // Focus is off by default until setFocusEnabled stores a value.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FOCUS_ENABLED, false);
    }

    @Override
    public void setFocusEnabled(boolean value) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_FOCUS_ENABLED, value);
        editor.commit();
    }

    /**
     * @see cn.ralvonex.config.ConfigurationEx#setFocusModules(List)
     */
    @Override
    public void setFocusModules(final List<Entity> modules) {
        Editor editor = super.getSharedPreferences().edit();
        // A null list removes the stored JSON. A serialization failure writes nothing and keeps
        // the previous value.
        if (modules != null) {
            try {
                editor.putString(CONFIGURATION_FOCUSMODULEINFO, JSONUtil.toJson(modules));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            editor.remove(CONFIGURATION_FOCUSMODULEINFO);
        }

        editor.commit();
    }

    /**
     * @see cn.ralvonex.config.ConfigurationEx#getFocusModule()
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<JsonParsable> getFocusModule() {
        String focusModuleInfostr = super.getSharedPreferences().getString(CONFIGURATION_FOCUSMODULEINFO, null);
        // Logs the raw stored JSON, or "null" when nothing is stored, before parsing it.
        Log.v(tag, "FocusModule data---->" + focusModuleInfostr);
        if (focusModuleInfostr != null) {
            try {
                // Each element of the stored JSON array is parsed as a FindModule. A parse failure
                // gives null, the same as when nothing is stored.
                return JSONUtil.parseList(focusModuleInfostr, FindModule.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.ralvonex.config.ConfigurationEx#isFocusModuleShown()
     */
    @Override
    public boolean isFocusModuleShown() {
        // Reads false until setFocusModule stores a flag.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FOCUSMODULE_SHOWN, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.ralvonex.config.ConfigurationEx#setFocusModule(boolean)
     */
    @Override
    public void setFocusModule(boolean flag) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_FOCUSMODULE_SHOWN, flag);
        editor.commit();
    }

    /**
     * @see cn.ralvonex.config.ConfigurationEx#setPageFocusModules(List)
     */
    @Override
    public void setPageFocusModules(final List<Entity> modules) {
        Editor editor = super.getSharedPreferences().edit();
        // Same rules as setFocusModules but under a separate key, so the two module lists are kept
        // apart.
        if (modules != null) {
            try {
                editor.putString(CONFIGURATION_PAGEFOCUSMODULEINFO, JSONUtil.toJson(modules));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            editor.remove(CONFIGURATION_PAGEFOCUSMODULEINFO);
        }
        editor.commit();
    }

    /**
     * @see cn.ralvonex.config.ConfigurationEx#getPageFocusModule()
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List<JsonParsable> getPageFocusModule() {
        String pageFocusModuleInfostr = super.getSharedPreferences().getString(CONFIGURATION_PAGEFOCUSMODULEINFO, null);
        if (pageFocusModuleInfostr != null) {
            try {
                // Parsed into FindModule elements like getFocusModule. Any exception is printed
                // and gives null.
                return JSONUtil.parseList(pageFocusModuleInfostr, FindModule.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取成就等级
     */
    public int getAchievementLevel() {
        // With no logged-in user there is no key to read, so the level is reported as 0.
        User user = getLoginUser();
        if (user == null) {
            return 0;
        }
        // The key joins the prefix and the login id, for example "configuration_achievement_level"
        // followed by that id, so switching accounts switches levels.
        return super.getSharedPreferences().getInt(
                CONFIGURATION_ACHIEVEMENT_LEVEL + user.getLoginId(), 0);
    }

    /**
     * 设置成就等级
     *
     * @param value 成就等级
     */
    public void setAchievementLevel(int value) {
        // With no logged-in user the value is dropped without an error and nothing is written.
        User user = getLoginUser();
        if (user == null) {
            return;
        }
        Editor editor = super.getSharedPreferences().edit();
        editor.putInt(CONFIGURATION_ACHIEVEMENT_LEVEL + user.getLoginId(), value);
        editor.commit();
    }


    public long getAchievementUpdateTime() {
        // Gives 0 both when no user is logged in and when this user has no stored time.
        User user = getLoginUser();
        if (user == null) {
            return 0;
        }
        return super.getSharedPreferences().getLong(
                CONFIGURATION_ACHIEVEMENT_UPDATE_TIME + user.getLoginId(), 0);
    }

    /**
     * 设置成就等级更新时间
     *
     * @param value 等级更新时间
     */
    public void setAchievementUpdateTime(long value) {
        // Does nothing when no user is logged in; otherwise it writes under the login-id key that
        // getAchievementUpdateTime reads.
        User user = getLoginUser();
        if (user == null) {
            return;
        }
        Editor editor = super.getSharedPreferences().edit();
        editor.putLong(CONFIGURATION_ACHIEVEMENT_UPDATE_TIME + user.getLoginId(), value);
        editor.commit();
    }

    @Override
    public void setTyAccountExist(int userId, boolean value) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_TY_ACCOUNT_EXTST + userId, value);
        editor.commit();
    }

    @Override
    public boolean isTyAccountExist(final int userId) {
        // A user id that has never been stored reads as false.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_TY_ACCOUNT_EXTST + userId, false);
    }

    @Override
    public void setEMaoSuccess(boolean flag) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_EMAO_SUCCESS, flag);
        editor.commit();
    }

    @Override
    public boolean isEMaoSuccess() {
        // Reads false until setEMaoSuccess stores a value.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_EMAO_SUCCESS, false);
    }

    @Override
    public void setHasMarkupModule(int userId, boolean hasMarkup) {
        // Goes through the shared putBoolean helper, using the same prefix plus user id key that
        // hasMarkupModule reads.
        putBoolean(CONFIGURATION_HAS_MARKUP_MODULE_PREFIX + userId, hasMarkup);
    }

    @Override
    public boolean hasMarkupModule(int userId) {
        // A user id with no stored flag reads as false.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_HAS_MARKUP_MODULE_PREFIX + userId, false);
    }

    @Override
    public void setAnniversaryShown(boolean isShown) {
        Editor editor = super.getSharedPreferences().edit();
        editor.putBoolean(CONFIGURATION_ANNIVERSARY_SHOWN, isShown);
        editor.commit();
    }

    @Override
    public boolean isAnniversaryShown() {
        // Reads false until setAnniversaryShown stores a value.
        return super.getSharedPreferences().getBoolean(CONFIGURATION_ANNIVERSARY_SHOWN, false);
    }

}
