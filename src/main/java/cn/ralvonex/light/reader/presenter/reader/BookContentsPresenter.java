/*
 * Loads a book's table of contents by book id and passes the chapter list to the view. It checks
 * connectivity when the request is subscribed and runs the request on the RxJava io scheduler. It
 * observes the result on the Android main thread and hands the Disposable to addSubscrebe.
 */
package cn.ralvonex.light.reader.presenter.reader;

import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.BookContentsContract;
import cn.ralvonex.light.reader.model.bean.BookContentsBean;
import cn.ralvonex.light.reader.model.remote.RemoteRepository;
import cn.ralvonex.light.reader.utils.LogUtils;
import cn.ralvonex.light.reader.utils.NetworkUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 书籍目录列表@presenter
 */
public class BookContentsPresenter extends RxBasePresenter<BookContentsContract.View> implements BookContentsContract.Presenter<BookContentsContract.View> {

    @Override
    public void getBookContentsList(String book_id) {
        addSubscrebe(RemoteRepository.getInstance(mView.getUser())
                .getBookContents(book_id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // No connection gives error state 0 and disposes the chain before any
                        // consumer runs; a connection shows the loading state.
                        if (!NetworkUtils.isConnected()) {
                            mView.stateError(0);
                            disposable.dispose();
                        } else {
                            mView.stateLoading();
                        }
                    }
                })
                .subscribe(new Consumer<BookContentsBean>() {
                    @Override
                    public void accept(@NonNull BookContentsBean bookContentsBean) throws Exception {
                        // A flag of 1 loads the list first and only then sets the normal state.
                        // Any other flag gives error state 1.
                        if (bookContentsBean.getSuccess() == 1) {
                            mView.loadData(bookContentsBean.getData().getList());
                            mView.stateNormal();
                        } else {
                            mView.stateError(1);
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // In RxJava 2 an exception thrown by the success consumer also arrives
                        // here. Errors from loading the list therefore end in error state 1 and
                        // are logged through LogUtils too.
                        mView.stateError(1);
                        LogUtils.e(throwable);
                    }
                }));
    }
}
