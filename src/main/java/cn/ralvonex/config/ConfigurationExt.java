/*
 * Extends Configuration with persisted flags and values: first-visit marks per module type, flags
 * per int account id, push registration ids, free-form string and boolean entries by key,
 * location, advertisement configs and focus-module lists. Focus lists go in as List<Entity> and
 * come back typed only as List<JsonParsable>, so callers reading them work with the JsonParsable
 * view.
 */
package cn.ralvonex.config;

import cn.ralvonex.bo.Advertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.LocationBo;

import java.util.List;

/**
 * 扩展的配置接口
 *
 */
public interface ConfigurationExt extends Configuration {

    /**
     * 是否首次访问
     *
     * @param moduleType 模块类型
     * @return boolean
     */
    boolean isFirstVisitPage(String moduleType);

    /**
     * 设置模块为首次访问
     *
     * @param moduleType 模块类型
     * @param flag       标记
     */
    void setFirstVisitPage(String moduleType, boolean flag);

    /**
     * 判断账号是否存在过
     *
     * @return *
     */
    boolean isTyAccountExist(int accountId);

    /**
     * 标记账号存在过
     *
     * @param accountId 账号
     */
    void setTyAccountExist(int accountId, boolean flag);

    /**
     * Pairs with setBaiduPushId, which sets this channel id together with the user id.
     */
    String getBaiduPushChannelId();

    /**
     * Both ids arrive in one call, so setting one id means passing the other as well.
     */
    void setBaiduPushId(String channelId, String userId);

    String getBaiduPushUserId();

    void setBaiduPushBind(boolean flag);

    boolean isBaiduPushBinded();

    boolean isFirstLogin();

    void setFirstLogin(boolean firstLogin);

    /**
     * 保存自定义的配置信息
     *
     * @param key   Key
     * @param value value
     */
    void saveCustomString(String key, String value);

    /**
     * 获取自定义配置
     *
     * @param key key
     * @return value
     */
    String loadCustomString(String key);

    /**
     * Shares its key argument with loadCustomBoolean; the string pair uses saveCustomString and
     * loadCustomString.
     */
    void saveCustomBoolean(String key, boolean value);

    /**
     * 获取自定义配置
     *
     * @param key key
     * @return value
     */
    boolean loadCustomBoolean(String key);

    /**
     * The matching setter takes the same LocationBo type.
     */
    LocationBo getLocationInfo();

    void setLocationInfo(LocationBo locationInfo);

    /**
     * 是否已经提示过附近有人机制的使用(显示过红点)
     *
     * @return true | false
     */
    boolean isNearyPeopleReminded();

    /**
     * 设置附近有人机制提示(显示红点)
     *
     * @param isShown
     */
    void setNearyPeopleReminded(boolean isShown);

    /**
     * 标示已经提交了profile资料
     */
    void setEMaoSuccess(boolean flag);

    /**
     * 是否已经提交了profile资料*
     */
    boolean isEMaoSuccess();

    void setAnniversaryShown(boolean isShown);

    boolean isAnniversaryShown();

    /**
     * Keyed by an int account number, like isTyAccountExist and hasMarkupModule, so each account
     * has its own flag.
     */
    boolean hasAddDefaultFollow(int ralvonexAcount);

    boolean hasResetAddDefaultFollow(int ralvonexAcount);

    void setHasAddDefaultFollow(int ralvonexAcount, boolean hasAdd);

    void setHasResetAddDefaultFollow(int ralvonexAcount, boolean hasAdd);

    /**
     * Quit and recommend configs are each stored as one Advertisement behind a get/set pair.
     */
    Advertisement getQuitApksConfig();

    void setQuitApksConfig(Advertisement apksConfig);

    Advertisement getRecommandApksConfig();

    void setRecommandApksConfig(Advertisement apksConfig);

    /**
     * Splash, download and counter values below are single global values, not keyed by account.
     */
    boolean isSplashShown();

    void setSplashShown(boolean isShow);

    boolean isDownloadQuitApk();

    void setDownloadQuitApkVisible(boolean isShow);

    /**
     * The id is a long, wider than the int account keys used elsewhere in this interface.
     */
    long getDownloadTYDLId();

    void setDownloadTYDLId(long id);

    /**
     * Only a whole-value setter exists, so any increment is done by the caller.
     */
    int getKefuMessageCount();

    void setKefuMessageCount(int kefuMessageCount);

    /**
     * 获取上次显示首页新闻聚焦的时间
     *
     * @return 时间
     */
    long getLastUpdateNewsTime();

    /**
     * 设置上次显示首页新闻聚焦的时间
     *
     * @param time
     */
    void setLastUpdateNewsTime(long time);

    /**
     * 获取是否显示聚焦
     *
     * @return
     */
    boolean isFocusModuleShown();

    /**
     * 获取是否使用聚焦模块
     *
     * @return
     */
    boolean isFocusEnabled();

    /**
     * 设置是否使用聚焦
     *
     * @param isEnabled
     */
    void setFocusEnabled(boolean isEnabled);

    /**
     * 设置显示聚焦模块
     */
    void setFocusModule(boolean isVisible);

    /**
     * 保存配置
     *
     * @param entityList
     */
    void setFocusModules(List<Entity> entityList);

    /**
     * 获取配置列表
     *
     * @return
     */
    List<JsonParsable> getFocusModule();

    /**
     * 获取二級頁面配置列表
     *
     * @return
     */
    List<JsonParsable> getPageFocusModule();

    /**
     * 保存二級頁面配置列表
     */
    void setPageFocusModules(List<Entity> entityList);

    /**
     * 设置是否已经有标题模块
     */
    void setHasMarkupModule(int accountId, boolean flag);

    /**
     * 是否已经有标题模块**
     */
    boolean hasMarkupModule(int accountId);

    /**
     * Declared with no setter in this interface.
     */
    boolean isShowDownloadPictureDialog();
}
