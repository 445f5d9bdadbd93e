/*
 * Base class for the use cases. UseCaseHandler stores the request values and a callback on the use
 * case, then calls run on a worker thread, and run passes the values to the subclass's
 * executeUseCase. Subclasses report through getUseCaseCallback() and use checkAnswer to turn a
 * missing or failed server answer into a single onError call.
 */
package cn.ralvonex.light.scheduler;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.scheduler.util.ClientUtil;

/**
 * 用例：子类在 executeUseCase 里用 requestValues 完成工作，结果经 getUseCaseCallback() 送回。
 *
 * @param <Q> 请求参数
 * @param <P> 结果
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {

    private Q mRequestValues;

    private UseCaseCallback<P> mUseCaseCallback;

    public Q getRequestValues() {
        return mRequestValues;
    }

    public void setRequestValues(Q requestValues) {
        mRequestValues = requestValues;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return mUseCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        mUseCaseCallback = useCaseCallback;
    }

    /**
     * Package-private, so only the scheduler package can start a use case; setRequestValues must
     * be called before this, or executeUseCase receives null.
     */
    void run() {
        executeUseCase(mRequestValues);
    }

    protected abstract void executeUseCase(Q requestValues);

    /**
     * 检查服务器的应答：成功时返回 true；失败时经回调报告并返回 false（没有应答：-1 与 noAnswerMessage，
     * 否则错误码与服务器的消息，服务器没给消息时用错误码对应的文字）。
     */
    protected final boolean checkAnswer(Context context, ClientRecvObject recvObject, String noAnswerMessage) {
        if (recvObject == null) {
            getUseCaseCallback().onError(-1, noAnswerMessage);
            return false;
        }
        // Only isSuccess is checked, so a successful answer with no data still returns true;
        // callers that need the data must check it themselves.
        if (!recvObject.isSuccess()) {
            String message = recvObject.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = context.getString(ClientUtil.getErrorMessageRes(recvObject.getErrorCode()));
            }
            getUseCaseCallback().onError(recvObject.getErrorCode(), message);
            return false;
        }
        return true;
    }

    /**
     * 请求参数
     */
    public interface RequestValues {
    }

    /**
     * 结果
     */
    public interface ResponseValue {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(int errorCode, String errorMsg);
    }
}
