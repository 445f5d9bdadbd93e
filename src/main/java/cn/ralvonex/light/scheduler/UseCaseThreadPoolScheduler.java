/*
 * Runs use cases on a thread pool and posts every result or error to the main looper, skipping the
 * call when the callback is null.
 */
package cn.ralvonex.light.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用线程池执行用例，在主线程回调结果。
 */
public class UseCaseThreadPoolScheduler implements UseCaseScheduler {

    private static final int POOL_SIZE = 2;

    private static final int MAX_POOL_SIZE = 4;

    private static final int TIMEOUT = 30;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Because the queue is unbounded, no thread beyond the two core threads is ever started; at
     * most two use cases run at once, and the rest wait in submission order.
     */
    private final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, TIMEOUT,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    public void execute(Runnable runnable) {
        mThreadPoolExecutor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                 final UseCase.UseCaseCallback<V> useCaseCallback) {
        // The callback is posted even when this runs on the main thread, so it always runs later
        // and never inside the caller's current call.
        mHandler.post(() -> {
            if (useCaseCallback != null) {
                useCaseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public <V extends UseCase.ResponseValue> void onError(final int errorCode, final String errorMsg,
                                                          final UseCase.UseCaseCallback<V> useCaseCallback) {
        mHandler.post(() -> {
            if (useCaseCallback != null) {
                useCaseCallback.onError(errorCode, errorMsg);
            }
        });
    }
}
