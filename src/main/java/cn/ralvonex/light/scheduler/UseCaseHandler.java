/*
 * execute stores the values and a wrapped callback on the use case, then hands its run method to
 * the scheduler. The wrapper turns each onSuccess or onError raised on the worker thread into a
 * scheduler call, and the scheduler delivers it to the caller's callback. getInstance builds one
 * shared handler over a thread-pool scheduler on first use; the public constructor allows a
 * different scheduler.
 */
package cn.ralvonex.light.scheduler;

/**
 * 在后台线程执行用例，结果与错误回到主线程。
 */
public class UseCaseHandler {

    private static UseCaseHandler INSTANCE;

    private final UseCaseScheduler mUseCaseScheduler;

    public UseCaseHandler(UseCaseScheduler useCaseScheduler) {
        mUseCaseScheduler = useCaseScheduler;
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot create two handlers.
     */
    public static synchronized UseCaseHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        }
        return INSTANCE;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        useCase.setRequestValues(values);
        // The values and the callback are stored on the use case itself, so running the same
        // instance twice at once lets the second call overwrite the first call's values and
        // callback.
        useCase.setUseCaseCallback(new UiCallbackWrapper<>(callback, this));
        mUseCaseScheduler.execute(useCase::run);
    }

    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                 final UseCase.UseCaseCallback<V> useCaseCallback) {
        mUseCaseScheduler.notifyResponse(response, useCaseCallback);
    }

    private <V extends UseCase.ResponseValue> void notifyError(final int errorCode, final String errorMsg,
                                                               final UseCase.UseCaseCallback<V> useCaseCallback) {
        mUseCaseScheduler.onError(errorCode, errorMsg, useCaseCallback);
    }

    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue> implements
            UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> mCallback;
        private final UseCaseHandler mUseCaseHandler;

        UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler useCaseHandler) {
            mCallback = callback;
            mUseCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            mUseCaseHandler.notifyResponse(response, mCallback);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            mUseCaseHandler.notifyError(errorCode, errorMsg, mCallback);
        }
    }
}
