/*
 * Callback for the outcome of a share: cancelled, completed or failed with a message.
 */
package cn.ralvonex.sso.callback;

public interface IPlatformShareCallback {

    void onCancel();

    void onComplete();

    void onError(int err, String errMsg);
}
