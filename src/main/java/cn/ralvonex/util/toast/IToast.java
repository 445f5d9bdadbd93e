package cn.ralvonex.util.toast;

/**
 * A toast that can be shown long or short and later cancelled.
 */
public interface IToast {
    /**
     * 显示长时间吐司
     *
     * @param msg 内容
     */
    void showLongToast(String msg);

    /**
     * 显示短时间吐司
     *
     * @param msg 内容
     */
    void showShortToast(String msg);

    /**
     * 取消显示
     */
    void cancel();
}
