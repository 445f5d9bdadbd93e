/*
 * Checked exception carrying the error text the server returned.
 */
package cn.ralvonex.light.util;

/**
 * 服务器返回错误信息
 *
 */
public class ClientRecvErrorException extends Exception {

    /**
     * Kept apart from Exception's own message, so only getMesage returns it.
     */
    private String mErrorMessage;

    public ClientRecvErrorException() {
    }

    public String getMesage() {
        return mErrorMessage;
    }

    /**
     * @param errorMessage the ErrorMessage to set
     */
    public ClientRecvErrorException(String errorMessage) {
        mErrorMessage = errorMessage;
    }
}
