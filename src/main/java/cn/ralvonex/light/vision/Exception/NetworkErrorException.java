/*
 * Checked exception with no state of its own; each of its four constructors passes its optional
 * message and cause unchanged to Exception.
 */
package cn.ralvonex.light.vision.Exception;

/**
 * 网络异常
 * <p>
 */
public class NetworkErrorException extends Exception {
    public NetworkErrorException() {
    }

    public NetworkErrorException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkErrorException(Throwable throwable) {
        super(throwable);
    }
}
