/*
 * Gives background tasks and helpers access to the current configuration.
 */
package cn.ralvonex.light.presenter;

import cn.ralvonex.config.Configuration;

/**
 * 界面提供给后台任务和工具类的数据来源：当前的配置（其中保存登录用户）。
 */
public interface Presenter {

    Configuration getConfiguration();
}
