/*
 * Single-method callback that receives a loaded ad as an untyped Object.
 */
package cn.ralvonex.ad.common;

public interface DspAdCallback {

    void onDspAdLoaded(Object object);
}
