/*
 * Declares the settings contract that LightApplication.getConfiguration returns. It extends
 * ConfigurationExt and restates every method ConfigurationExt declares with the same signatures.
 * It adds two pairs of its own: getLastPoptime/setLastPoptime for a PopTime, and
 * getCyAdvertiseConfig/setCyAdvertiseConfig. Because the restated signatures match, an
 * implementing class writes each such method once and it satisfies both interfaces.
 */
package cn.ralvonex.config;

import cn.ralvonex.bo.Advertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.light.advertisement.CyAdvertiseConfig;
import cn.ralvonex.light.bo.PopTime;

import java.util.List;

/**
 * 扩展的配置接口
 *
 */
public interface ConfigurationEx extends ConfigurationExt {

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

    String getBaiduPushChannelId();

    /**
     * Takes the channel id and the user id in one call; their single-value readers are
     * getBaiduPushChannelId and getBaiduPushUserId.
     */
    void setBaiduPushId(String channelId, String userId);

    String getBaiduPushUserId();

    void setBaiduPushBind(boolean flag);

    /**
     * Read side of setBaiduPushBind.
     */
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
     * Boolean counterpart of saveCustomString, with its own reader loadCustomBoolean taking the
     * same key.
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
     * Returns a LocationBo, the same type LightApplication passes to its OnLocationListener
     * callbacks.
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
     * These four follow flags take an int account number, so each account keeps its own add and
     * reset state.
     */
    boolean hasAddDefaultFollow(int ralvonexAcount);

    boolean hasResetAddDefaultFollow(int ralvonexAcount);

    void setHasAddDefaultFollow(int ralvonexAcount, boolean hasAdd);

    void setHasResetAddDefaultFollow(int ralvonexAcount, boolean hasAdd);

    /**
     * The quit and recommend entries each hold one Advertisement through a get/set pair.
     */
    Advertisement getQuitApksConfig();

    void setQuitApksConfig(Advertisement apksConfig);

    Advertisement getRecommandApksConfig();

    void setRecommandApksConfig(Advertisement apksConfig);

    /**
     * 获取弹出界面对象
     *
     * @return
     */
    PopTime getLastPoptime();

    /**
     * 设置弹出界面对象
     */
    void setLastPoptime(PopTime popTime);

    boolean isSplashShown();

    void setSplashShown(boolean isShow);

    boolean isDownloadQuitApk();

    void setDownloadQuitApkVisible(boolean isShow);

    long getDownloadTYDLId();

    void setDownloadTYDLId(long id);

    /**
     * Only a setter is declared here, so callers change the count by writing the whole new value.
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
    public void setFocusModules(List<Entity> entityList);

    /**
     * 获取配置列表
     *
     * @return
     */
    public List<JsonParsable> getFocusModule();

    /**
     * 获取二級頁面配置列表
     *
     * @return
     */
    public List<JsonParsable> getPageFocusModule();

    /**
     * 保存二級頁面配置列表
     */
    public void setPageFocusModules(List<Entity> entityList);

    /**
     * Declared here and not in ConfigurationExt, like the PopTime pair, so code holding only a
     * ConfigurationExt reference cannot reach it.
     */
    CyAdvertiseConfig getCyAdvertiseConfig();

    void setCyAdvertiseConfig(CyAdvertiseConfig cyAdvertiseConfig);

    /**
     * 设置是否已经有标题模块
     */
    void setHasMarkupModule(int accountId, boolean flag);

    /**
     * 是否已经有标题模块**
     */
    boolean hasMarkupModule(int accountId);

    /**
     * Declared as a read with no setter in this interface.
     */
    public boolean isShowDownloadPictureDialog();
}
