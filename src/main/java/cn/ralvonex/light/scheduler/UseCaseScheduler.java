/*
 * Declares how use-case work is run and how its response, or its error code and message, is handed
 * back through a UseCase callback; implementations choose the threads.
 */
package cn.ralvonex.light.scheduler;

public interface UseCaseScheduler {

    void execute(Runnable runnable);

    <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                          final UseCase.UseCaseCallback<V> useCaseCallback);

    <V extends UseCase.ResponseValue> void onError(final int errorCode, final String errorMsg,
                                                   final UseCase.UseCaseCallback<V> useCaseCallback);
}
