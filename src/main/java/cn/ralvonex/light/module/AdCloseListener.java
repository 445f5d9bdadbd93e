package cn.ralvonex.light.module;

/**
 * 广告关闭监听类
 */
public interface AdCloseListener {
    /**
     * 关点广点位的时候调用
     */
    void onCloseClick();
}
