/*
 * Callback that receives the loaded ads together with an int position array.
 */
package cn.ralvonex.light.cyadvertisement;

import cn.ralvonex.ad.cy.CYAdvertisement;

import java.util.List;

public interface CyAdvertisementCallBack {
    void onAdLoaded(List<CYAdvertisement> advertisementList, int[] position);
}
