/*
 * Declares a get/set pair through which a configuration object stores and returns its
 * CyAdvertiseConfig.
 */
package cn.ralvonex.light.cyadvertisement;

import cn.ralvonex.light.advertisement.CyAdvertiseConfig;

/**
 * 先锋广告的配置
 */
public interface ICyAdConfiguration {

    /**
     * 广告开启设置
     *
     */
    void setCyAdvertiseConfig(CyAdvertiseConfig mCyAdvertiseConfig);

    CyAdvertiseConfig getCyAdvertiseConfig();
}
