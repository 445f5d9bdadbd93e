/*
 * Checked exception that keeps an optional message in its own field, returned by getMesage; the
 * no-argument form leaves it null.
 */
package cn.ralvonex.light.util;

/**
 * 异常处理类，如： 判断网络出现问题抛此异常
 */

public class NetErrorException extends Exception {

    private String mErrorMessage;

    public NetErrorException() {

    }

    public String getMesage() {
        return mErrorMessage;
    }

    public NetErrorException(String message) {
        this.mErrorMessage = message;
    }
}
