/*
 * Callback that receives two entity lists: DSP records and advertisements.
 */
package cn.ralvonex.light.cyadvertisement.dsp;

import cn.ralvonex.bo.Entity;

import java.util.List;

public interface CyAdDspCallBack {
    void onCyAdDspLoaded(List<Entity> cyAdDspBoList, List<Entity> cyAdvertisementList);
}
