/*
 * Receives each loaded ad, then a separate signal that loading ended.
 */
package cn.ralvonex.light.advertisement;

import cn.ralvonex.bo.NewChuanYangAdvertisement;

public interface ChuanYangAdvertisementCallBack {

    void onAdLoaded(NewChuanYangAdvertisement advertisement);

    void onAdLoadedOver();
}
