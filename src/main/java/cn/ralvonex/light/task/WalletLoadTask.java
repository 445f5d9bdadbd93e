/*
 * Adapts OnDataCallback to LoadDataAsyncTaskEx. execute reports the start synchronously, then
 * builds and starts the async task. The task's listener forwards background work, progress and
 * completion to the callback with the same data object. The callback gets this object as its
 * DataRequest and reports progress through it while running. Cancellation is not forwarded to the
 * callback.
 */
package cn.ralvonex.light.task;

import android.app.Activity;

import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.presenter.Presenter;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.DataRequest;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.OnDataCallback;

/**
 * Runs one data request of a screen: the callback's runBackgroundTask on a worker thread (after the
 * daily auto login of the presenter's user), its progress and result back on the UI thread.
 */
public class WalletLoadTask implements DataRequest {

    private final Activity activity;
    private final Presenter presenter;
    private final OnDataCallback callback;
    private final Object data;
    /**
     * Null until execute runs, so publishProgress and notifyProgress must only be called after
     * execute.
     */
    private LoadDataAsyncTask task;

    public WalletLoadTask(Activity activity, Presenter presenter, OnDataCallback callback, Object data) {
        this.activity = activity;
        this.presenter = presenter;
        this.callback = callback;
        this.data = data;
    }

    public void execute() {
        // onTaskStarted runs on the caller's thread before the async task exists.
        callback.onTaskStarted(data);
        task = new LoadDataAsyncTaskEx(activity, presenter.getConfiguration(), new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask loadTask, Object taskData) {
                // Passes this wrapper rather than loadTask, so the callback sees only the
                // DataRequest methods.
                return callback.runBackgroundTask(WalletLoadTask.this, taskData);
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object taskData) {
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {
                callback.onTaskFinished(result, taskData);
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object taskData, Object... values) {
                callback.onTaskProgress(taskData, values);
            }
        }, data);
        task.execute();
    }

    @Override
    public void publishProgress(Object... values) {
        task.publishProcessData(values);
    }

    @Override
    public void notifyProgress() {
        // Same as publishProgress, but with no values.
        task.publishProcessData();
    }
}
