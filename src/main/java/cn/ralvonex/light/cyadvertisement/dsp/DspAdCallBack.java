/*
 * Callback receiving the ad entity list that LoadDspAdTask builds.
 */
package cn.ralvonex.light.cyadvertisement.dsp;

import cn.ralvonex.bo.Entity;

import java.util.List;

public interface DspAdCallBack {
    void onDspAdLoaded(List<Entity> dspAdList);
}
