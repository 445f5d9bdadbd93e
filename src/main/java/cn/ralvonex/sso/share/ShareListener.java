/*
 * Callbacks through which a share reports its result; SSOShareHelper turns each into an
 * IPlatformShareCallback call.
 */
package cn.ralvonex.sso.share;

/**
 * Outcome of one share sent to a platform: done, cancelled by the user, denied, or failed with a
 * code and message.
 */
public interface ShareListener {

    void onRespOK();

    void onRespCancel();

    void onRespDenied();

    void onRespErr(int sharekey, String msg);
}
