/*
 * Contract for persisted client settings. It covers the logged-in and quick-login users, the
 * stored version code, a notification flag, the daily auto-login text, per-user end times keyed by
 * a User, the last login name, and first-run and first-entry flags. AndroidConfiguration
 * implements the three first-entry pairs itself.
 */
package cn.ralvonex.config;

import cn.ralvonex.bo.User;

/**
 * 配置文件接口
 */
public interface Configuration {

    public User getLoginUser();

    public void setLoginUser(User loginUser);

    public String getLoginUserName();

    public int getCurrentVersionCode();

    public void setCurrentVersionCode(int curretnVersionCode);

    public void setNoAlertNotificationDisable(boolean isNotificationDisable);

    public boolean isNoAlertNotificationDisable();

    public void setQuickLoginUser(User user);

    public User getQuickLoginUser();

    public String getDailyAutoLoginText();

    public void setDailyAutoLoginText(String userCheckText);

    public void setLastTimeForDashang(User user, long endTime);

    public long getLastTimeForDashang(User user);

    public void setLastTimeForAct(User user, long endTime);

    public long getLastTimeForAct(User user);

    public String getLastLoginUser();

    public void setLastLoginUser(final String userName);

    boolean isApplicationFirstRun();

    void setApplicationFirstRun(boolean applicationFirstRun);

    /**
     * In AndroidConfiguration, each of the three isFirstEntry getters reads true until its key
     * holds false.
     */
    boolean isFirstEntryVip();

    void setFirstEntryVip(boolean firstEntryVip);

    boolean isFirstEntryLive();

    void setFirstEntryLive(boolean firstEntryLive);

    boolean isFirstEntryNote();

    void setFirstEntryNote(boolean firstEntryNote);

}
