/*
 * Extends the shared LoadDataAsyncTask with an optional Configuration and its own progress dialog
 * type. Constructors without a Configuration parameter pass null, which turns automatic login into
 * a no-op. The others forward listener, request object and progress message to the base class as
 * given. When a Configuration is present, doLoginAuto queues loginOnceDaily on AsyncTask's shared
 * serial executor rather than running it on the calling thread.
 */
package cn.ralvonex.light.facade;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.ralvonex.config.Configuration;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;

public class LoadDataAsyncTaskEx extends LoadDataAsyncTask {
    private final Configuration configuration;

    public LoadDataAsyncTaskEx(Context context, AsyncLoadDataListener listener) {
        this(context, (Configuration) null, listener);
    }

    public LoadDataAsyncTaskEx(Context context, Configuration configuration, AsyncLoadDataListener listener) {
        super(context, listener);
        this.configuration = configuration;
    }

    public LoadDataAsyncTaskEx(Context context, AsyncLoadDataListener listener, Object clientRecvObject) {
        this(context, null, listener, clientRecvObject);
    }

    public LoadDataAsyncTaskEx(Context context, Configuration configuration, AsyncLoadDataListener listener, Object clientRecvObject) {
        super(context, listener, clientRecvObject);
        this.configuration = configuration;
    }

    public LoadDataAsyncTaskEx(Context context, AsyncLoadDataListener listener, Object clientRecvObject, String progressMessage) {
        this(context, null, listener, clientRecvObject, progressMessage);
    }

    public LoadDataAsyncTaskEx(Context context, Configuration configuration, AsyncLoadDataListener listener, Object clientRecvObject, String progressMessage) {
        super(context, listener, clientRecvObject, progressMessage);
        this.configuration = configuration;
    }

    @Override
    protected void doLoginAuto() {
        // A null configuration skips login entirely, and each constructor lacking that parameter
        // passes null.
        if (configuration != null) {
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    loginOnceDaily(configuration);
                }
            });
        }
    }

    @Override
    protected Dialog onCreateProgressDialog(Context context, String progressMessage) {
        // Each call builds a new LoadDataAsyncTaskDialog showing the given progressMessage.
        return new LoadDataAsyncTaskDialog(context, progressMessage);
    }

}
