/*
 * Runs a blocking network request on an RxJava IO thread and hands its result to an
 * OnFinishListener. The Connector path goes through request, which checks connectivity, calls
 * connect, and emits the response's client data only when the response reports success and its
 * error code matches the chosen CodeType; otherwise it emits an error carrying the response. The
 * Task path treats any non-null result as success. When showLoading is true, callbacks are moved
 * to the main thread and, given a non-null text, a loading transformer is applied. Each rxLoad
 * subscribes at once and returns the observer so the caller can dispose it.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

public class RxUtils {

    /**
     * For DIAMOND_RECHARGE responses, this code counts as success alongside 1.
     */
    private static int DIAMOND_RECHARGE_CODE = 2; //充值钻石成功返回的code


    /***
     *
     * @param context Context
     * @param connector 请求Callback
     * @param onFinishListener 请求结果Callback
     * @param showLoading 是否在主线程回调并显示cachedialog
     * @param loadingText cachedialog 等待文案
     * @param backType 结果返回code码类型
     * @param <T> 请求回来的数据类型
     * @return DisposableObserver
     */
    public static <T> DisposableObserver rxLoad(final Context context,
                                                final Connector connector,
                                                final OnFinishListener<T> onFinishListener,
                                                final boolean showLoading,
                                                final String loadingText,
                                                final CodeType backType) {

        // 创建 Observable 数据流
        Observable<T> o = Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<T> emitter) throws Exception {
                request(emitter, context, connector, backType);
            }
        });
        // connect is blocking, so subscription is moved to the IO scheduler, off the caller's
        // thread.
        o = o.subscribeOn(Schedulers.io());

        if (showLoading) {
            // When showLoading is false there is no observeOn, so the listener is called on the IO
            // thread and must not touch views.
            o = o.observeOn(AndroidSchedulers.mainThread());

            if (loadingText != null) {
                // Composed after observeOn, so the loading transformer works on the main thread.
                o = o.compose(LoadingTransformer.<T>applyLoading(context, loadingText));
            }
        }

        // The boolean returned by the listener's onError is not used here, and completion is not
        // forwarded to the listener.
        DisposableObserver<T> observer = new DisposableObserver<T>() {

            @Override
            public void onNext(T t) {
                if (onFinishListener != null) {
                    onFinishListener.onNext(t);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (onFinishListener != null) {
                    onFinishListener.onError(e);
                }
            }

            @Override
            public void onComplete() {
            }
        };

        // Subscribing starts the request right away, so the returned observer is only needed for
        // cancelling.
        o.subscribe(observer);

        return observer;
    }


    public static <T> DisposableObserver rxLoad(final Context context, final Task<T> task, final OnFinishListener<T> onFinishListener, final boolean showLoading, String loadingText) {

        Observable<T> o = Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<T> emitter) throws Exception {
                // Unlike the Connector path, there is no code check: any non-null value from
                // task.run counts as success.
                if (ContextUtils.checkNetworkConnection(context)) {
                    T bo = task.run();
                    if (bo != null) {
                        emitter.onNext(bo);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(new ClientRecvErrorException());
                    }
                } else {
                    emitter.onError(new NetworkErrorException());
                }
            }
        });
        o = o.subscribeOn(Schedulers.io());

        if (showLoading) {
            o = o.observeOn(AndroidSchedulers.mainThread());

            if (loadingText != null) {
                o = o.compose(LoadingTransformer.<T>applyLoading(context, loadingText));
            }
        }

        DisposableObserver<T> observer = getDisposableObserver(onFinishListener);

        o.subscribe(observer);

        return observer;
    }


    public static <T> DisposableObserver rxLoad(Context context, final Connector connector, final OnFinishListener<T> onFinishListener, final boolean showLoading, String loadingText) {
        // Defaults to NORMAL, which accepts only error code 0.
        return rxLoad(context, connector, onFinishListener, showLoading, loadingText, CodeType.NORMAL);
    }

    public static <T> DisposableObserver rxLoad(final Context context, final Connector connector, final OnFinishListener<T> onFinishListener, String loadingText) {
        // Always shows the loading state and delivers on the main thread.
        return rxLoad(context, connector, onFinishListener, true, loadingText);
    }


    @NonNull
    public static <T> DisposableObserver<T> getDisposableObserver(final OnFinishListener<T> listener) {
        return new DisposableObserver<T>() {

            @Override
            public void onNext(T t) {
                if (listener != null) {
                    listener.onNext(t);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    public static <T> void request(@NonNull ObservableEmitter<T> emitter, Context context, Connector connector, CodeType codeType) {
        if (ContextUtils.checkNetworkConnection(context)) {

            ClientRecvObject crp = connector.connect();
            T t = null;
            // Both checks must pass; for example, with NEW, a response whose isSuccess is true and
            // whose error code is 1 yields its client data. The cast is unchecked, so T must match
            // what the connector puts in the client data.
            if (crp.isSuccess() && isSuccess(codeType, crp.getErrorCode())) {
                t = (T) crp.getClientData();
            }

            // Data that comes back null counts as a failure even when both success checks passed.
            if (t != null) {
                emitter.onNext(t);
                emitter.onComplete();
            } else if (!emitter.isDisposed()) {
                ClientRecvErrorException exception = new ClientRecvErrorException();
                // The whole response is attached so that onError handlers can read its error code
                // and message.
                exception.setClientRecvObject(crp);
                emitter.onError(exception);
            }
        } else {
            emitter.onError(new NetworkErrorException());
        }
    }

    /**
     * For example, code 2 succeeds for DIAMOND_RECHARGE but fails for NORMAL and NEW, and code 1
     * fails for NORMAL.
     */
    public static boolean isSuccess(CodeType type, int errorCode) {
        switch (type) {
            case NORMAL:
            default:
                return errorCode == 0;
            case NEW:
                return errorCode == 1;
            case DIAMOND_RECHARGE:
                return errorCode == 1 || DIAMOND_RECHARGE_CODE == errorCode;
        }
    }


    /***
     * 请求回来的结果类型
     */
    public enum CodeType {
        NORMAL,
        NEW,
        DIAMOND_RECHARGE
    }

    /**
     * 处理网络请求回来的公共错误逻辑处理
     */
    public interface OnFinishListener<T> {
        void onNext(T result);

        /**
         * The result is ignored by the observers built in this class.
         */
        boolean onError(Throwable e);
    }


    /***
     *  请求任务本身
     */
    public interface Connector {
        ClientRecvObject connect();
    }


    /**
     * Error raised when a response is rejected or has no data; it carries the raw response when
     * one exists.
     */
    public static class ClientRecvErrorException extends Exception implements Serializable {
        private ClientRecvObject clientRecvObject;

        public ClientRecvObject getClientRecvObject() {
            return clientRecvObject;
        }

        public void setClientRecvObject(ClientRecvObject clientRecvObject) {
            this.clientRecvObject = clientRecvObject;
        }
    }

    /**
     * Called on the IO thread; a null return is reported as a ClientRecvErrorException.
     */
    public interface Task<T> {
        T run();
    }

}
