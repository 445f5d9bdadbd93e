/*
 * Callback for the outcome of one authorization attempt: cancelled, completed or failed.
 */
package cn.ralvonex.sso.callback;

public interface AuthListener {

    void onCancel();

    void onComplete();

    void onError(int err, String callbackCode);
}
