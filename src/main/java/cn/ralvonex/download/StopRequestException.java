package cn.ralvonex.download;

/**
 * Thrown by a download thread to end the download with the given final status.
 */
class StopRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public final int mFinalStatus;

    public StopRequestException(int finalStatus, String message) {
        super(message);
        mFinalStatus = finalStatus;
    }

    public StopRequestException(int finalStatus, String message, Throwable throwable) {
        super(message, throwable);
        mFinalStatus = finalStatus;
    }
}
