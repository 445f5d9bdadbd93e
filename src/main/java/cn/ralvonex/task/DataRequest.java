package cn.ralvonex.task;

/**
 * A running data request, as its OnDataCallback sees it in runBackgroundTask: it hands partial
 * results over to the UI thread (onTaskProgress).
 */
public interface DataRequest {

    /**
     * Passes the values to the callback's onTaskProgress on the UI thread.
     */
    void publishProgress(Object... values);

    /**
     * Calls the callback's onTaskProgress on the UI thread with no values.
     */
    void notifyProgress();
}
