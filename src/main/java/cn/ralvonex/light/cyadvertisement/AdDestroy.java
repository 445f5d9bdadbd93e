/*
 * Declares the single callback used to tear down an advertisement.
 */
package cn.ralvonex.light.cyadvertisement;

/**
 * 处理销毁广告
 */
public interface AdDestroy {
    public void onDestroy();
}
