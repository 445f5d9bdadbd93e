/*
 * Declares the generic presenter attach/detach pair and the view callbacks for normal, loading and
 * error states and toasts.
 */
package cn.ralvonex.light.reader.base;

public interface BaseContract {

    interface BasePresenter<T> {

        void attachView(T view);

        void detachView();
    }

    public interface BaseView {

        void stateNormal();

        void stateLoading();

        void stateError(int errorType);

        void toastMsg(int messageId);

    }

}
