/*
 * Splits a request into a start step and progress and finish steps on the UI thread, with the work
 * itself run off that thread in between.
 */
package cn.ralvonex.task;

/**
 * The steps of a data request: started and progress/finished on the UI thread, the work itself
 * (runBackgroundTask) off it. data is the object the request was made with.
 */
public interface OnDataCallback {

    void onTaskStarted(Object data);

    /**
     * @return the result that onTaskFinished receives
     */
    Object runBackgroundTask(DataRequest dataRequest, Object data);

    /**
     * values are the ones given to DataRequest.publishProgress, or none when notifyProgress was
     * used.
     */
    void onTaskProgress(Object data, Object... values);

    /**
     * result is what runBackgroundTask returned for the same request.
     */
    void onTaskFinished(Object result, Object data);
}
