/*
 * Declares paired setters and getters for app-level state on top of the base configuration and the
 * ad configuration. They cover one-time flags, free string and boolean values keyed by name,
 * per-type markers keyed by an int typeId, focus module lists, push binding ids, download ids and
 * saved ad or location objects. Callers set a value through one member and read it back through
 * its partner, so each getter is meaningful only against the key or typeId its setter used.
 */
package cn.ralvonex.light.config;

import cn.ralvonex.bo.Advertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.bo.PopTime;
import cn.ralvonex.light.cyadvertisement.ICyAdConfiguration;

import java.util.List;

public interface ConfigurationEx extends Configuration, ICyAdConfiguration {

    /**
     * 是否第一次登录？
     *
     * @return
     */
    boolean isFirstLogin();

    /**
     * 设置为第一次登录
     *
     * @param firstLogin
     */
    void setFirstLogin(boolean firstLogin);

    /**
     * Paired with isFocusEnabled below.
     */
    void setFocusEnabled(boolean focusEnabled);

    boolean isFocusEnabled();

    void setSplashShown(boolean splashShown);

    boolean isSplashShown();

    void setAnniversaryShown(boolean anniversaryShown);

    boolean isAnniversaryShown();

    /**
     * The setter name lacks "Shown", but it pairs with isFocusModuleShown.
     */
    void setFocusModule(boolean focusModuleShown);

    boolean isFocusModuleShown();

    /**
     * Paired with isNearyPeopleReminded below; the name is used as it stands.
     */
    void setNearyPeopleReminded(boolean isNearyPeopleReminded);

    /**
     * 附近的人提醒
     *
     * @return
     */
    boolean isNearyPeopleReminded();

    /**
     * 保存个人配置值
     *
     * @param key
     * @param val
     */
    void saveCustomString(String key, String val);

    /**
     * 加载个人配置值
     *
     * @param key
     * @return
     */
    String loadCustomString(String key);

    /**
     * 保存布尔值
     *
     * @param key
     * @param val
     */
    void saveCustomBoolean(String key, boolean val);

    /**
     * 加载布尔值
     *
     * @param key
     * @return
     */
    boolean loadCustomBoolean(String key);

    /**
     * 保存某些模块开启的标记
     *
     * @param typeId
     */
    void setHasMarkupModule(int typeId, boolean hasMarkup);

    /**
     * 检测某些模块开启的标记
     *
     * @param typeId
     * @return
     */
    boolean hasMarkupModule(int typeId);

    /**
     * 保存是否在刷新时添加帖子时默认关注的TAG标记
     */
    void setHasAddDefaultFollow(int typeId, boolean hasMarkup);

    /**
     * 检测是否在刷新时添加帖子时默认关注的TAG标记
     */
    boolean hasAddDefaultFollow(int typeId);

    /**
     * Kept per typeId, separately from the hasAddDefaultFollow marker above.
     */
    void setHasResetAddDefaultFollow(int typeId, boolean hasMarkup);

    boolean hasResetAddDefaultFollow(int typeId);

    /**
     * Keyed by a page string, so each page keeps its own first-visit flag.
     */
    void setFirstVisitPage(String key, boolean isFirstVisit);

    boolean isFirstVisitPage(String key);

    // 保存未读客服消息
    void setKefuMessageCount(int loadCount);

    // 设置全局焦点轮播模块
    void setFocusModules(List<Entity> focusModules);

    /**
     * The setter takes a List of Entity while this getter returns a List of JsonParsable. Callers
     * reading back get the JsonParsable view, not the declared Entity list type.
     */
    List<JsonParsable> getFocusModule();

    // 获取未读客服消息
    int getKefuMessageCount();

    // 获取逛逛的焦点图
    List<JsonParsable> getPageFocusModule();

    // 设置逛逛焦点
    void setPageFocusModules(List<Entity> focusModules);

    // 设置天涯账号是否存在
    void setTyAccountExist(int state, boolean isExist);

    /**
     * The state argument selects which existence flag is read, matching the one given to
     * setTyAccountExist.
     */
    boolean isTyAccountExist(int state);

    // 保存已推送的最新新闻时间
    void setLastUpdateNewsTime(long updateTime);

    /**
     * Returns the time last stored through setLastUpdateNewsTime, as a long.
     */
    long getLastUpdateNewsTime();

    /**
     * No setter for this flag is declared in this interface.
     */
    boolean isShowDownloadPictureDialog();

    // 保存百度推送绑定信息
    void setBaiduPushBind(boolean isBind);

    /**
     * Paired with setBaiduPushBind above.
     */
    boolean isBaiduPushBinded();

    // 设置百度推送的ID
    void setBaiduPushId(String channelId, String userId);

    /**
     * Both ids come from the single setBaiduPushId call, so they are always written together.
     */
    String getBaiduPushChannelId();

    String getBaiduPushUserId();

    /**
     * Paired with isDownloadQuitApk, whose name differs from this setter.
     */
    void setDownloadQuitApkVisible(boolean isShow);

    boolean isDownloadQuitApk();

    /**
     * Whole Advertisement objects are stored and returned, not single fields.
     */
    void setQuitApksConfig(Advertisement quitApkConfig);

    Advertisement getQuitApksConfig();

    void setRecommandApksConfig(Advertisement recommandApkConfig);

    Advertisement getRecommandApksConfig();

    void setLocationInfo(LocationBo locationInfo);

    LocationBo getLocationInfo();

    /**
     * Paired with getDownloadTYDLId below.
     */
    void setDownloadTYDLId(long downloadId);

    long getDownloadTYDLId();

    boolean isEMaoSuccess();

    /**
     * Paired with isEMaoSuccess above; the parameter name differs from the getter.
     */
    void setEMaoSuccess(boolean isMaoSuccess);

    PopTime getLastPoptime();

    /**
     * Paired with getLastPoptime above.
     */
    void setLastPoptime(PopTime poptime);
}
