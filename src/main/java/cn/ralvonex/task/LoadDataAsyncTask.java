/*
 * Runs a listener's onGetAsyncLoadData on an RxJava io thread and hands the outcome to the
 * listener on the Android main thread, with an optional progress dialog shown while it runs.
 * execute builds the chain. Its create block calls doLoginAuto, then the listener, and stores the
 * return value in a field that onComplete later passes to onGetAsyncLoadDataCompleted.
 * publishProcessData pushes intermediate values through the same emitter to an
 * AsyncLoadDataListenerEx. cancel, which the dialog's cancel listener also reaches, disposes the
 * subscription and reports the cancellation; doFinally dismisses the dialog however the chain
 * ends.
 */
package cn.ralvonex.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

/**
 * 异步加载返回结果的Task，使用{@link AsyncLoadDataListener}传递参数和返回值.
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class LoadDataAsyncTask implements IAsyncLoadDataPublishable, DialogInterface.OnCancelListener {

    private final Context mContext;
    private final AsyncLoadDataListener mListener;
    private final Object mTaskData;
    private final boolean mIsCancelable;
    private final String mInfoText;
    private Dialog mProgressDlg = null;
    /**
     * Static, so the daily auto-login in loginOnceDaily is serialized across all task instances,
     * not just within one.
     */
    private static final Object mLock = new Object();
    /**
     * Written on the io thread in the create block and read on the main thread in onComplete;
     * onError resets it to null.
     */
    private Object mLoadDataResult;
    /**
     * Captured when the chain subscribes; publishProcessData needs it, so a call made before
     * execute subscribes ends in the exception.
     */
    private ObservableEmitter mEmitter;
    /**
     * Set to the observer only after subscribeWith returns, so a cancel before that only dismisses
     * the dialog and notifies the listener.
     */
    private Disposable mDisposable;

    public LoadDataAsyncTask(Context context, AsyncLoadDataListener listener) {
        this(context, listener, null, null);
    }

    public LoadDataAsyncTask(Context context, AsyncLoadDataListener listener, Object taskData) {
        this(context, listener, taskData, null);
    }

    public LoadDataAsyncTask(Context context, AsyncLoadDataListener listener, Object taskData, String infoText) {
        this(context, listener, taskData, infoText, true);
    }

    public LoadDataAsyncTask(Context context, AsyncLoadDataListener listener, Object taskData, String infoText, boolean isCancelable) {
        mContext = context;
        mListener = listener;
        mTaskData = taskData;
        mIsCancelable = isCancelable;
        mInfoText = infoText;
    }

    /**
     * Only a true argument does anything: it dismisses the dialog, tells the listener of the
     * cancellation and disposes the subscription. False returns false with no side effect. The
     * listener is notified even if the task already finished.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (mayInterruptIfRunning) {
            dismissLoadingProgress();
            if (mListener != null) {
                mListener.onGetAsyncLoadDataCanceled(mTaskData);
            }
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            return true;
        } else {
            return false;
        }
    }

    public void dismissLoadingProgress() {
        if (mProgressDlg != null) {
            try {
                mProgressDlg.dismiss();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    /**
     * Each call builds and subscribes a new chain and replaces mEmitter and mDisposable.
     */
    public final void execute() {
        Observable processObservable = Observable.create(new ObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Object[]> emitter) {
                mEmitter = emitter;
                try {

                    // Runs before the listener, so any subclass login finishes on the same worker
                    // thread before data is loaded.
                    doLoginAuto();
                    if (mListener != null) {
                        mLoadDataResult = mListener.onGetAsyncLoadData(LoadDataAsyncTask.this, mTaskData);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a dispose, onError would go undelivered, so the exception is only
                    // printed.
                    if (emitter.isDisposed()) {
                        return;
                    }
                    // Unwraps one level: an exception that carries a cause is reported as that
                    // cause.
                    if (e.getCause() != null) {
                        emitter.onError(e.getCause());
                    } else {
                        emitter.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) {
                        // A null context disposes the chain at once and shows no dialog.
                        if (mContext == null) {
                            disposable.dispose();
                            return;
                        }

                        if (mContext instanceof Activity && !TextUtils.isEmpty(mInfoText)) {
                            showLoadingProgress(mContext, mInfoText);
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {

                    @Override
                    public void run() {
                        dismissLoadingProgress();
                    }
                });
        // observeOn(mainThread) delivers all three callbacks on the main thread.
        DisposableObserver observer = new DisposableObserver<Object[]>() {

            @Override
            public void onComplete() {

                if (mContext == null) {
                    dispose();
                    return;
                }

                if (mListener != null) {
                    mListener.onGetAsyncLoadDataCompleted(mTaskData, mLoadDataResult);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // An error becomes a completion with a null result, so the listener receives null
                // exactly as it would for a load that returned null.
                mLoadDataResult = null;
                onComplete();
            }

            @Override
            public void onNext(@NonNull Object[] value) {

                if (mContext == null) {
                    dispose();
                    return;
                }

                if (mListener != null) {
                    // Progress values are passed on only to an AsyncLoadDataListenerEx; other
                    // listeners never see them.
                    if (mListener instanceof AsyncLoadDataListenerEx) {
                        ((AsyncLoadDataListenerEx) mListener).onAsyncLoadUpdateDataProcess(mTaskData, value);
                    }
                }
            }
        };

        processObservable.subscribeWith(observer);
        mDisposable = observer;

    }

    /**
     * Empty hook, called on the worker thread before loading; a subclass can override it, for
     * example to call loginOnceDaily.
     */
    protected void doLoginAuto() {

    }

    /**
     * 用户在后台登录
     * 
     * @param config
     */
    protected void loginOnceDaily(Configuration config) {
        // Returns quietly, with no error, when there is no stored user, user name, context,
        // network connection or password.
        User user = LoginUserManager.getLoginUser(config);
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.getUserName())) {
            return;
        }
        if (mContext == null) {
            return;
        }
        // 先看是否有网络可以再自动登录
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            return;
        }
        String passWord = user.getPassword();
        if (TextUtils.isEmpty(passWord)) {
            return;
        }
        synchronized (mLock) {

            String uname = user.getUserName();
            String lastLoginDay = config.getDailyAutoLoginText();
            String today = DateUtils.getDayValue();
            // Skips the login when both day strings are non-empty and they either differ in length
            // or are equal. An empty value on either side forces a login. For example, a stored
            // day equal to today's returns here.
            if (!(TextUtils.isEmpty(lastLoginDay) || TextUtils.isEmpty(today))) {

                if (lastLoginDay.length() != today.length() || lastLoginDay.equals(today)) {
                    return;
                }
            }
            ClientRecvObject clientRecvObject = UserConnector.login(mContext, uname, passWord, user);
            // Only a successful reply carrying data updates anything. Its key, activation flag and
            // cookie, plus a fresh login time, are copied into the existing user, which is then
            // saved to config and the user database. Today is recorded last, so later calls on the
            // same day skip.
            if ((clientRecvObject != null) && clientRecvObject.isSuccess() && (clientRecvObject.getClientData() != null)) {
                User userNew = (User) clientRecvObject.getClientData();
                user.setLoginKey(userNew.getLoginKey());
                user.setActived(userNew.isActived());
                user.setLastLoginTime(new Date());
                user.setCookie(userNew.getCookie());
                UserStoreBo userStoreBo = new UserStoreBo();
                userStoreBo.setUser(user);
                userStoreBo.setUserName(user.getUserName());
                userStoreBo.setLastLoginTime(user.getLastLoginTime());
                LoginUserManager.setLoginUser(config, user);
                UserDBDataManager.addUser(mContext, userStoreBo, true);
                config.setDailyAutoLoginText(today);
            }
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            // The dialog is dismissed only when cancel reports success, which with true it always
            // does.
            if (this.cancel(true)) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * By default returns a plain AlertDialog for an Activity and null otherwise. A null dialog
     * makes showLoadingProgress do nothing, and a subclass can override this to supply its own
     * dialog.
     */
    protected Dialog onCreateProgressDialog(Context context, String text) {
        if (context instanceof Activity) {
            return new AlertDialog.Builder(context).setMessage(text).create();

        } else {
            return null;
        }
    }

    @Override
    public void publishProcessData(Object... values) {
        if (mListener != null) {
            if (mListener instanceof AsyncLoadDataListenerEx) {
                // A disposed or not-yet-set emitter also ends in the exception, even when the
                // listener is an AsyncLoadDataListenerEx.
                if (mEmitter != null && !mEmitter.isDisposed()) {
                    mEmitter.onNext(values);
                    return;
                }
            }
        }
        throw new UnsupportedOperationException("The listener is not AsyncLoadDataListenerEx");
    }

    public void showLoadingProgress(Context context, String text) {

        // Replaces any earlier dialog reference. The task is the dialog's cancel listener, so
        // cancelling a cancelable dialog cancels the task.
        mProgressDlg = onCreateProgressDialog(context, text);
        if (mProgressDlg != null) {
            mProgressDlg.setOnCancelListener(this);
            mProgressDlg.setCancelable(mIsCancelable);
            try {
                mProgressDlg.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
