/*
 * Callback contract that receives the parsed advertisement list together with its accompanying
 * news item entities.
 */
package cn.ralvonex.light.advertisement;

import cn.ralvonex.bo.AdvertisementList;
import cn.ralvonex.bo.Entity;

import java.util.List;

public interface AdvertisementCallBack {
    void doWithAdData(AdvertisementList advertisementList, List<Entity> newsitemlist);
}
