/*
 * Base presenter that stores the attached view and gathers Rx subscriptions in one container,
 * which it creates on demand. detachView clears the view and disposes every subscription collected
 * so far.
 */
package cn.ralvonex.light.reader.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the reader's presenters. Holds the attached view in mView and collects the presenter's
 * subscriptions, which are disposed when the view detaches.
 */
public class RxBasePresenter<T> implements BaseContract.BasePresenter<T> {

    protected T mView;
    protected CompositeDisposable mCompositeDisposable;

    protected void unSubscribe() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            // Nulling after dispose matters: a disposed CompositeDisposable disposes anything
            // added later, so the next addSubscrebe creates a fresh one.
            mCompositeDisposable = null;
        }
    }

    protected void addSubscrebe(Disposable subscription) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    @Override
    public void attachView(T view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
        unSubscribe();
    }
}
