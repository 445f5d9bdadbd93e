/*
 * Keeps client settings in the SharedPreferences that ConfigurationImpl provides, one key per
 * setting. Most setters open an Editor, write one value and call commit(), so each write reaches
 * storage synchronously before the method returns. Getters pass a default to SharedPreferences,
 * and that default comes back when the key was never written or was removed. Some keys get a user
 * id or the login user's login id appended, so those values are kept per account. Focus-module
 * lists and location are stored as JSON text, and location is also encrypted behind a marker
 * prefix, while the two Advertisement configs live only in static fields.
 */
package cn.ralvonex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.ralvonex.bo.Advertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.FindModule;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.impl.ConfigurationImpl;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ApplicationVersionUtils;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.JSONUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 配置文件，保存客户端配置数据。
 */
public class AndroidConfiguration extends ConfigurationImpl implements ConfigurationExt {
    /**
     * Log tag; only getFocusModule writes to the log with it.
     */
    final String tag = AndroidConfiguration.class.getSimpleName();

    private static final String CONFIGURATION_CYADVERTISECONFIG = "configuration_cyadvertiseconfig"; // 暂不使用

    private static final String CONFIGURATION_DOWNLOADIMAGEPICDIALOG = "configuration_downloadimagepic"; // 下载图片提示框

    private static final String CONFIGURATION_POPTIME = "configuration_poptime";

    public static final String CONFIGURATION_ACHIEVEMENT_LEVEL = "configuration_achievement_level"; // 成就度

    public static final String CONFIGURATION_ACHIEVEMENT_UPDATE_TIME = "configuration_achievement_update_time"; // 成就度更新时间

    private static final String CONFIGURATION_KEFU_MESSAGE_COUNT = "configuration_kefu_message_count";

    private static final String CONFIGURATION_KEFU_MESSAGE_LAST_UPDATE_TIME = "configuration_kefu_message_last_update_time";

    private static final String CONFIGURATION_LAST_UPDATE_NEWS_TIME = "configuration_last_update_news_time";

    private static final String CONFIGURATION_FOCUSMODULEINFO = "configuration_focusmoduleinfo"; // 兴趣频道

    private static final String CONFIGURATION_PAGEFOCUSMODULEINFO = "configuration_pagefocusmoduleinfo"; // 兴趣频道Pager

    private static final String CONFIGURATION_LOCATIONINFO = "configuration_locationinfo"; // 位置信息消息

    private static final String CONFIGURATION_HASADDDEFAULTFOLLOW = "configuration_hasadddefaultfollow"; // 是否已经增加默认关注用户信息

    private static final String CONFIGURATION_BAIDUPUSH_USERID = "configuration_baiduPush_userid"; // 百度推送用户id

    private static final String CONFIGURATION_BAIDUPUSH_CHANNELID = "configuration_baiduPush_channelid"; // 推送频道id

    private static final String CONFIGURATION_BAIDUPUSHBIND = "configuration_baiduPushBind"; // 是否绑定推送

    private static final String CONFIGURATION_FIRSTLOGIN = "configuration_firstlogin"; // 是否首次登录应用

    private static final String CONFIGURATION_NEARYPEOPLEREMINDED = "configuration_nearyPeopleReminded";

    /**
     * Per-user prefix: the int user id is appended directly, so user 42 reads and writes
     * "configuration_has_reset_adddefaultfollow_42".
     */
    private static final String CONFIGURATION_HAS_RESET_ADDDEFAULTFOLLOW = "configuration_has_reset_adddefaultfollow_";
    /**
     * Per-user prefix for the markup-module flag; the user id is appended the same way as above.
     */
    private static final String CONFIGURATION_HAS_MARKUP_MODULE_PREFIX = "configuration_has_markup_module_";

    private static final String CONFIGURATION_EMAO_SUCCESS = "configuration_emao_success";

    private static final String CONFIGURATION_DOWNLOAD_TIANYADL = "configuration_download_tianyadl"; // 下载天涯下载软件

    /**
     * Per-user prefix for the account-exists flag; setTyAccountExist and isTyAccountExist append
     * the int user id to it.
     */
    private static final String CONFIGURATION_TY_ACCOUNT_EXTST = "configuration_ty_account_exist_";


    private static final String CONFIGURATION_QUIT_APKS_VISIBLE = "configuration_quit_visible"; // 小杯弹出是否处理可见状态

    /**
     * Static, so every AndroidConfiguration instance in the process sees the same value; it is
     * never written to preferences and is null again after a restart.
     */
    private static Advertisement gRecommandApksConfig; // 软件配置，首页推荐应用

    /**
     * Static in-memory value like the one above, never written to preferences.
     */
    private static Advertisement gQuitApksConfig; // 小杯弹框内容

    private static final String CONFIGURATION_FIRST_ENTRY_VIP = "first_entry_vip";

    private static final String CONFIGURATION_FIRST_ENTRY_NOTE = "first_entry_note";

    private static final String CONFIGURATION_FIRST_ENTRY_LIVE = "first_entry_live";

    private static final String CONFIGURATION_ANNIVERSARY_SHOWN = "configuration_anniversary_shown";

    private static final String CONFIGURATION_FOCUS_ENABLED = "configuration_focus_enabled";

    private static final String CONFIGURATION_FOCUSMODULE_SHOWN = "configuration_focusmodule_shown";

    private static final String CONFIGURATION_SPLASH_SHOWN = "configuration_splashshown";


    public AndroidConfiguration(Context context) {

        super(context);
    }

    /**
     * One-shot check: the flag defaults to true, and the first qualifying call clears it and
     * returns true, so every later call returns false. If the version code is below 22, the method
     * returns false without clearing the flag, so the dialog can still appear once a later call
     * runs on version 22 or higher. Example: flag unset and version 25 gives true, and the next
     * call gives false; flag unset and version 21 gives false and the flag stays true.
     */
    @Override
    public boolean isShowDownloadPictureDialog() {
        boolean isShowDownloadPictureDialog = super.getSharedPreferences().getBoolean(CONFIGURATION_DOWNLOADIMAGEPICDIALOG, true);
        if (!isShowDownloadPictureDialog) {
            return false;
        }

        int currentVersion = ApplicationVersionUtils.getApplicationVersionInfo(getContext()).getVersionCode();
        if (currentVersion < 22) {
            return false;
        }

        // Clearing the flag before returning is what keeps the dialog from showing a second time.
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_DOWNLOADIMAGEPICDIALOG, false);
        prefEditor.commit();
        return isShowDownloadPictureDialog;
    }

    /**
     * The key is CONFIGURATION_ACHIEVEMENT_LEVEL with the login user's login id concatenated, so
     * each account keeps its own level. With nobody logged in this returns 0, the same value as an
     * account that never stored one.
     */
    public int getAchievementLevel() {
        User loginUser = getLoginUser();
        if (loginUser == null) {
            return 0;
        }

        SharedPreferences prefs = super.getSharedPreferences();
        return prefs.getInt(CONFIGURATION_ACHIEVEMENT_LEVEL + loginUser.getLoginId(), 0);
    }

    /**
     * Without a login user the value is dropped silently, because there is no login id to build
     * the per-account key.
     */
    public void setAchievementLevel(int achievementLevel) {
        User loginUser = getLoginUser();
        if (loginUser == null) {
            return;
        }
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putInt(CONFIGURATION_ACHIEVEMENT_LEVEL + loginUser.getLoginId(), achievementLevel);
        prefEditor.commit();
    }

    /**
     * Per-account timestamp built the same way as the achievement level; returns 0 when no user is
     * logged in or nothing was stored.
     */
    public long getAchievementUpdateTime() {
        User loginUser = getLoginUser();
        if (loginUser == null) {
            return 0;
        }

        SharedPreferences prefs = super.getSharedPreferences();
        return prefs.getLong(CONFIGURATION_ACHIEVEMENT_UPDATE_TIME + loginUser.getLoginId(), 0);
    }

    /**
     * Dropped silently when no user is logged in, matching setAchievementLevel.
     */
    public void setAchievementUpdateTime(long achievementUpdateTime) {
        User loginUser = getLoginUser();
        if (loginUser == null) {
            return;
        }

        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putLong(CONFIGURATION_ACHIEVEMENT_UPDATE_TIME + loginUser.getLoginId(), achievementUpdateTime);
        prefEditor.commit();
    }

    @Override
    public void setFirstLogin(boolean isFirstLogin) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_FIRSTLOGIN, isFirstLogin);
        prefEditor.commit();
    }

    /**
     * Reads true until setFirstLogin(false) has been committed.
     */
    @Override
    public boolean isFirstLogin() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FIRSTLOGIN, true);
    }

    /**
     * The page string itself is the preference key, with no prefix, so it shares the key space of
     * this preferences file.
     */
    @Override
    public void setFirstVisitPage(String page, boolean isFirstVisit) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(page, isFirstVisit);
        prefEditor.commit();
    }

    /**
     * Any page that has never been written reads as true, meaning it has not been visited.
     */
    @Override
    public boolean isFirstVisitPage(String page) {
        return super.getSharedPreferences().getBoolean(page, true);
    }

    @Override
    public void setDownloadQuitApkVisible(boolean visible) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_QUIT_APKS_VISIBLE, visible);
        prefEditor.commit();
    }

    /**
     * Defaults to true until setDownloadQuitApkVisible stores false.
     */
    @Override
    public boolean isDownloadQuitApk() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_QUIT_APKS_VISIBLE, true);
    }

    /**
     * Only replaces the static field, with no commit; the value is visible to all instances until
     * the process ends.
     */
    @Override
    public void setRecommandApksConfig(Advertisement config) {
        gRecommandApksConfig = config;
    }

    @Override
    public Advertisement getRecommandApksConfig() {
        return gRecommandApksConfig;
    }

    @Override
    public void setQuitApksConfig(Advertisement config) {
        gQuitApksConfig = config;
    }

    @Override
    public Advertisement getQuitApksConfig() {
        return gQuitApksConfig;
    }

    @Override
    public void setNearyPeopleReminded(boolean checked) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_NEARYPEOPLEREMINDED, checked);
        prefEditor.commit();
    }

    @Override
    public boolean isNearyPeopleReminded() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_NEARYPEOPLEREMINDED, false);
    }


    @Override
    public void setKefuMessageCount(int count) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putInt(CONFIGURATION_KEFU_MESSAGE_COUNT, count);
        prefEditor.commit();
    }

    @Override
    public int getKefuMessageCount() {
        return super.getSharedPreferences().getInt(CONFIGURATION_KEFU_MESSAGE_COUNT, 0);
    }

    /**
     * Returns 0 when no time has been stored.
     */
    @Override
    public long getLastUpdateNewsTime() {
        return super.getSharedPreferences().getLong(CONFIGURATION_LAST_UPDATE_NEWS_TIME, 0);
    }

    @Override
    public void setLastUpdateNewsTime(long count) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putLong(CONFIGURATION_LAST_UPDATE_NEWS_TIME, count);
        prefEditor.commit();
    }

    /**
     * Returns null both when nothing is stored and when parsing fails, so callers cannot tell the
     * two cases apart. The stored JSON is always parsed with FindModule as the element type.
     */
    @Override
    public List<JsonParsable> getFocusModule() {
        String data = super.getSharedPreferences().getString(CONFIGURATION_FOCUSMODULEINFO, null);
        Log.v(tag, "FocusModule data---->" + data);
        if (data == null) {
            return null;
        }

        try {
            return JSONUtil.parseList(data, FindModule.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getFocusModule, but reads the pager key and does not log the raw data.
     */
    @Override
    public List<JsonParsable> getPageFocusModule() {
        String data = super.getSharedPreferences().getString(
                CONFIGURATION_PAGEFOCUSMODULEINFO, null);
        if (data == null) {
            return null;
        }
        try {
            return JSONUtil.parseList(data, FindModule.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null list removes the key. If serialization throws, nothing is put, and the previously
     * stored list stays as it was.
     */
    @Override
    public void setFocusModules(List<Entity> focusModuleInfo) {
        Editor prefEditor = super.getSharedPreferences().edit();

        if (focusModuleInfo != null) {
            final String result;
            try {
                result = JSONUtil.toJson(focusModuleInfo);
                prefEditor.putString(CONFIGURATION_FOCUSMODULEINFO, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            prefEditor.remove(CONFIGURATION_FOCUSMODULEINFO);
        }

        // commit() runs even after a failed serialization; an editor with no changes leaves the
        // stored data untouched.
        prefEditor.commit();
    }

    /**
     * Same rules as setFocusModules, applied to the pager key: null removes the value, and a
     * serialization failure keeps the old one.
     */
    @Override
    public void setPageFocusModules(List<Entity> pageFocusModuleInfo) {
        Editor prefEditor = super.getSharedPreferences().edit();
        if (pageFocusModuleInfo != null) {
            final String result;
            try {
                result = JSONUtil.toJson(pageFocusModuleInfo);
                prefEditor.putString(CONFIGURATION_PAGEFOCUSMODULEINFO, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            prefEditor.remove(CONFIGURATION_PAGEFOCUSMODULEINFO);
        }
        prefEditor.commit();
    }

    /**
     * Values that start with the 13-character marker "(*ISENCTYPT*)" are decrypted first, and
     * values without it are parsed as plain JSON. A missing key or a parse failure gives null.
     */
    @Override
    public LocationBo getLocationInfo() {
        String data = super.getSharedPreferences().getString(CONFIGURATION_LOCATIONINFO, null);
        if (data == null) {
            return null;
        }
        if (data.startsWith("(*ISENCTYPT*)")) {
            // substring(13) drops exactly the marker, because "(*ISENCTYPT*)" is 13 characters
            // long.
            data = CompressEncrypt.decrypthexstring(data.substring(13));
        }
        try {
            return (LocationBo) JSONUtil.parseString(data, LocationBo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The location is serialized through LocationBo.toJson into a JSONObject, then hex-encrypted
     * and prefixed with the marker that getLocationInfo looks for. A null argument removes the
     * key, and if serialization throws, the previously stored value stays.
     */
    @Override
    public void setLocationInfo(LocationBo locationInfo) {
        Editor prefEditor = super.getSharedPreferences().edit();

        if (locationInfo != null) {
            final String result;
            try {
                JSONObject object = new JSONObject();
                locationInfo.toJson(object);
                result = "(*ISENCTYPT*)"
                        + CompressEncrypt.encrypthexstring(object.toString());
                prefEditor.putString(CONFIGURATION_LOCATIONINFO, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            prefEditor.remove(CONFIGURATION_LOCATIONINFO);
        }
        prefEditor.commit();
    }

    /**
     * Per-user flag; the key is the prefix with the int user id appended, and it defaults to
     * false.
     */
    @Override
    public boolean hasAddDefaultFollow(int userId) {
        return super
                .getSharedPreferences()
                .getBoolean(CONFIGURATION_HASADDDEFAULTFOLLOW + userId, false);
    }

    @Override
    public void setHasAddDefaultFollow(int userId, boolean hasChecked) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_HASADDDEFAULTFOLLOW + userId, hasChecked);
        prefEditor.commit();
    }

    /**
     * Separate per-user flag from hasAddDefaultFollow, using its own prefix; it defaults to false.
     */
    @Override
    public boolean hasResetAddDefaultFollow(int userId) {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_HAS_RESET_ADDDEFAULTFOLLOW + userId, false);
    }

    @Override
    public void setHasResetAddDefaultFollow(int userId, boolean hasChecked) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_HAS_RESET_ADDDEFAULTFOLLOW + userId, hasChecked);
        prefEditor.commit();
    }

    /**
     * Per-user flag, defaulting to false until setHasMarkupModule stores true.
     */
    @Override
    public boolean hasMarkupModule(int userId) {
        return super.getSharedPreferences().getBoolean(
                CONFIGURATION_HAS_MARKUP_MODULE_PREFIX + userId, false);
    }

    /**
     * Goes through the private putBoolean helper, which commits just like the other setters.
     */
    @Override
    public void setHasMarkupModule(int userId, boolean has) {
        putBoolean(CONFIGURATION_HAS_MARKUP_MODULE_PREFIX
                + userId, has);
    }

    @Override
    public boolean isBaiduPushBinded() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_BAIDUPUSHBIND, false);
    }

    /**
     * Returns null until setBaiduPushId has stored an id.
     */
    @Override
    public String getBaiduPushUserId() {
        return super.getSharedPreferences().getString(CONFIGURATION_BAIDUPUSH_USERID, null);
    }

    @Override
    public String getBaiduPushChannelId() {
        return super.getSharedPreferences().getString(CONFIGURATION_BAIDUPUSH_CHANNELID, null);
    }

    /**
     * The bind flag and both ids are written in one commit, so readers never see the flag set
     * without the ids from the same call.
     */
    @Override
    public void setBaiduPushId(String baiduPushUserId, String baiduPushChannelId) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_BAIDUPUSHBIND, true);
        prefEditor.putString(CONFIGURATION_BAIDUPUSH_USERID, baiduPushUserId);
        prefEditor.putString(CONFIGURATION_BAIDUPUSH_CHANNELID, baiduPushChannelId);
        prefEditor.commit();
    }

    /**
     * Changes only the flag; any ids stored earlier stay in preferences.
     */
    @Override
    public void setBaiduPushBind(boolean isBind) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_BAIDUPUSHBIND, isBind);
        prefEditor.commit();
    }

    @Override
    public void setEMaoSuccess(boolean success) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_EMAO_SUCCESS, success);
        prefEditor.commit();
    }

    @Override
    public boolean isEMaoSuccess() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_EMAO_SUCCESS, false);
    }

    /**
     * Returns 0 when no download id has been stored.
     */
    @Override
    public long getDownloadTYDLId() {
        return super.getSharedPreferences().getLong(CONFIGURATION_DOWNLOAD_TIANYADL, 0);
    }

    @Override
    public void setDownloadTYDLId(long downloadId) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putLong(CONFIGURATION_DOWNLOAD_TIANYADL, downloadId);
        prefEditor.commit();
    }

    @Override
    public void setTyAccountExist(int userId, boolean exist) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_TY_ACCOUNT_EXTST + userId, exist);
        prefEditor.commit();
    }

    /**
     * Defaults to false for any user id that has no stored flag.
     */
    @Override
    public boolean isTyAccountExist(int userId) {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_TY_ACCOUNT_EXTST + userId, false);
    }

    @Override
    public void setFirstEntryVip(boolean firstEntryVip) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_FIRST_ENTRY_VIP, false);
        prefEditor.commit();
    }

    /**
     * Reads true until the key holds false.
     */
    @Override
    public boolean isFirstEntryVip() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FIRST_ENTRY_VIP, true);
    }

    @Override
    public void setFirstEntryLive(boolean firstEntryLive) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_FIRST_ENTRY_LIVE, false);
        prefEditor.commit();
    }

    /**
     * Reads true until the key holds false.
     */
    @Override
    public boolean isFirstEntryLive() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FIRST_ENTRY_LIVE, true);
    }

    @Override
    public void setFirstEntryNote(boolean firstEntryNote) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_FIRST_ENTRY_NOTE, false);
        prefEditor.commit();
    }

    /**
     * Reads true until the key holds false.
     */
    @Override
    public boolean isFirstEntryNote() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FIRST_ENTRY_NOTE, true);
    }

    @Override
    public void setAnniversaryShown(boolean anniversaryShown) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_ANNIVERSARY_SHOWN, anniversaryShown);
        prefEditor.commit();
    }

    /**
     * Defaults to false, so the anniversary content counts as not yet shown.
     */
    @Override
    public boolean isAnniversaryShown() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_ANNIVERSARY_SHOWN, false);
    }

    @Override
    public boolean isFocusEnabled() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FOCUS_ENABLED, false);
    }

    @Override
    public void setFocusEnabled(boolean enable) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_FOCUS_ENABLED, enable);
        prefEditor.commit();
    }

    @Override
    public boolean isFocusModuleShown() {
        return super.getSharedPreferences().getBoolean(CONFIGURATION_FOCUSMODULE_SHOWN, false);
    }

    /**
     * Writes the boolean "shown" flag read by isFocusModuleShown; it does not touch the
     * focus-module list stored by setFocusModules.
     */
    @Override
    public void setFocusModule(boolean focusModuleShown) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_FOCUSMODULE_SHOWN, focusModuleShown);
        prefEditor.commit();
    }

    /**
     * The caller's key is used as given in the same preferences file, so it must not collide with
     * the keys above; missing keys read false.
     */
    @Override
    public boolean loadCustomBoolean(String key) {
        return super.getSharedPreferences().getBoolean(key, false);
    }

    @Override
    public void saveCustomBoolean(String key, boolean value) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
    }

    /**
     * Returns null for a key that was never saved.
     */
    @Override
    public String loadCustomString(String key) {
        return super.getSharedPreferences().getString(key, null);
    }

    @Override
    public void saveCustomString(String key, String value) {
        Editor prefEditor = super.getSharedPreferences().edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
    }

    @Override
    public boolean isSplashShown() {
        return getSharedPreferences().getBoolean(CONFIGURATION_SPLASH_SHOWN, false);
    }

    @Override
    public void setSplashShown(boolean splashShown) {
        Editor prefEditor = getSharedPreferences().edit();
        prefEditor.putBoolean(CONFIGURATION_SPLASH_SHOWN, splashShown);
        prefEditor.commit();
    }

    /**
     * Commits synchronously; setHasMarkupModule is the only caller.
     */
    private void putBoolean(String key, boolean value) {
        SharedPreferences prefs = super.getSharedPreferences();
        Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
    }
}
