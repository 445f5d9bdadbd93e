/*
 * Provides a base screen that loads one piece of data in the background and hands it to a
 * subclass. A subclass supplies the layout, a request type, a blocking fetch (`sendRequestData`)
 * and a result handler (`processRequestData`). `onCreate` sets the layout, binds the views in
 * `initView`, applies night mode and then starts the first request. Each `Request` wraps one fetch
 * in an `Observable` that fails on no network or an unsuccessful reply, shows a loading indicator,
 * runs on the io scheduler and sends results or errors back to the screen. `mReq` always holds the
 * latest request, so `onDestroy` can cancel it.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.ClientRecvErrorException;
import cn.ralvonex.light.util.DefaultDisposableObserver;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.video.transformer.SchedulersCompat;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public abstract class BaseRequestActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener {

    protected User mUser = null;
    protected UpbarView mUpbarView;
    protected ConfigurationEx mCfg;
    protected Request mReq;
    protected View mEmptyView;
    protected EmptyViewHelper mEmptyViewHelper;

    /**
     * Passed to `setContentView` before `initView`, so the layout must contain
     * `android.R.id.empty` with a `refresh_btn` child, and an `UpbarView` with id `top`.
     */
    protected abstract int getLayoutId();

    protected abstract String getRequestType();

    /**
     * Called inside `subscribe`, so it runs on whatever thread
     * `SchedulersCompat.applyIoSchedulers` subscribes on. Its result is dereferenced without a
     * null check.
     */
    protected abstract ClientRecvObject sendRequestData(String type);

    /**
     * Invoked from `onNext` only when the emitted data is non-null.
     */
    protected abstract void processRequestData(String type, Object data);

    /**
     * Loads the configuration and the logged-in user, then wires the refresh button so that it
     * reissues a request with the current `getRequestType()` value.
     */
    protected void initView() {
        mCfg = ApplicationController.getConfiguration(this);
        this.mUser = LoginUserManager.getLoginUser(mCfg);
        mEmptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mEmptyView.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(getRequestType());
            }
        });
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before `initView`, because `findViewById` returns views only after the layout
        // is set.
        setContentView(getLayoutId());
        initView();
        // Runs after `initView`, so overrides can use the view fields that it assigns.
        onNightModeChanged();
        requestData(this.getRequestType());
    }

    @Override
    protected void onDestroy() {
        // Only the latest `Request` is referenced by `mReq`, so only its subscription is disposed.
        if (mReq != null) {
            mReq.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onUpbarButtonClick(View upbarView, int buttonId, String buttonText) {
        // Only button id 0 closes the screen; every other id is ignored.
        if (buttonId == 0) {
            finish();
        }
    }

    /**
     * Each call replaces `mReq` with a new `Request`, for example on every refresh click.
     */
    void requestData(final String type) {
        mReq = new Request(type);
        mReq.send();
    }

    class Request {
        private Disposable mDisposable;

        public Request(String type) {
            this.mType = type;
        }

        private String mType;

        /**
         * Does nothing if `send` has not yet assigned `mDisposable`.
         */
        public void cancel() {
            if (mDisposable != null) {
                mDisposable.dispose();
            }
        }

        public void send() {
            Observable<Object> observable = Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> subscriber) throws Exception {
                    // The network check happens at subscription time, on the subscribing thread,
                    // not when `send` is called.
                    if (!ContextUtils.checkNetworkConnection(BaseRequestActivity.this)) {
                        subscriber.onError(new NetworkErrorException());
                    } else {
                        ClientRecvObject recObject = sendRequestData(mType);
                        // Both conditions are needed. For example, a successful reply with null
                        // client data becomes a `ClientRecvErrorException` carrying the server
                        // message.
                        if (recObject.getClientData() != null && recObject.isSuccess()) {
                            subscriber.onNext(recObject.getClientData());
                            subscriber.onComplete();
                        } else {
                            subscriber.onError(new ClientRecvErrorException(recObject.getMessage()));
                        }
                    }
                }
            });

            // The loading transformer is composed first and the scheduler transformer second. The
            // returned disposable is kept so that `cancel` can stop delivery.
            mDisposable = observable.compose(LoadingTransformer.applyLoading(BaseRequestActivity.this, getString(R.string.loading))).compose(SchedulersCompat.applyIoSchedulers()).subscribeWith(new DefaultDisposableObserver<Object>() {

                @Override
                public void onNext(Object data) {
                    // A successful emission clears any earlier no-network state of the empty view.
                    mEmptyViewHelper.setNoNetworkEmptyView(false);
                    if (data != null) {
                        processRequestData(mType, data);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Default handling runs first. Errors other than the two types checked below
                    // get only that default handling.
                    super.onError(e);
                    // On no network, the empty view is shown, so its refresh button can retry.
                    if (e instanceof NetworkErrorException) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyViewHelper.setNoNetworkEmptyView(true);
                        mEmptyViewHelper.setErrorEmptyView();
                        ContextUtils.showToast(BaseRequestActivity.this, R.string.noconnectionremind);
                    } else if (e instanceof ClientRecvErrorException) {
                        ClientRecvErrorException error = (ClientRecvErrorException) e;
                        ContextUtils.showToast(BaseRequestActivity.this, error.getMesage());
                    }
                }
            });
        }
    }

}
