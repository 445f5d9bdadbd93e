package cn.ralvonex.light.util;

import cn.ralvonex.log.Log;

import io.reactivex.observers.DisposableObserver;

/**
 * DisposableObserver 的默认实现：onNext、onComplete 什么都不做，onError 记日志；子类只覆盖需要的方法。
 */
public class DefaultDisposableObserver<T> extends DisposableObserver<T> {

    private static final String TAG = "DefaultDisposableObserver";

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError", e);
    }

    @Override
    public void onComplete() {
    }
}
