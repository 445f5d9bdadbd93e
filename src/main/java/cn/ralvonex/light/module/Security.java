/*
 * Wraps a native signature check together with a replaceable ISecurityCallback. onSuccess and
 * onError forward to whichever callback is currently set and do nothing when it is null.
 */
package cn.ralvonex.light.module;

public class Security {

    private ISecurityCallback mCallback;

    public Security(ISecurityCallback securityCallback) {
        mCallback = securityCallback;
    }

    static {
        // Runs once, when the class is first initialized; if the native library cannot be found,
        // loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("security");
    }

    /**
     * 验证签名
     * 
     * @return true-验证通过; false-验证不通过
     */
    public native boolean checkSignature(String context);

    public void onError() {
        if (mCallback != null) {
            mCallback.onError();
        }
    }

    public void onSuccess() {
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    public interface ISecurityCallback {
        /**
         * 验证通过
         */
        void onSuccess();

        /**
         * 验证失败
         */
        void onError();
    }

    public void setSecurityCallback(ISecurityCallback iSecurityCallback) {
        mCallback = iSecurityCallback;
    }

}
