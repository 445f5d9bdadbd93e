/*
 * Backs the book detail screen through two flows. getBookInfo loads a book's details with a
 * connectivity check and loading, normal and error states. addBookToShelf posts the book to the
 * shelf and reports the outcome only through toast messages. Both run their requests on the RxJava
 * io scheduler, observe results on the Android main thread and hand the Disposable to
 * addSubscrebe.
 */
package cn.ralvonex.light.reader.presenter.reader;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.BookSummaryContract;
import cn.ralvonex.light.reader.model.bean.BaseBean;
import cn.ralvonex.light.reader.model.bean.BookInfoBean;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.remote.RemoteRepository;
import cn.ralvonex.light.reader.utils.NetworkUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class BookSummaryPresenter extends RxBasePresenter<BookSummaryContract.View> implements BookSummaryContract.Present<BookSummaryContract.View> {

    @Override
    public void getBookInfo(String bookId) {
        addSubscrebe(RemoteRepository.getInstance(mView.getUser())
                .getBookInfo(bookId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // When subscribed without a connection, the view gets error state 0 and the
                    // chain is disposed so neither consumer runs; with one, it shows its loading
                    // state.
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        if (!NetworkUtils.isConnected()) {
                            mView.stateError(0);
                            disposable.dispose();
                        } else {
                            mView.stateLoading();
                        }
                    }
                })
                .subscribe(new Consumer<BookInfoBean>() {
                    @Override
                    public void accept(@NonNull BookInfoBean bookInfoBean) throws Exception {
                        // A flag other than 1 and a null data object both give error state 1. So
                        // loadData is only called with non-null data, and stateNormal only after
                        // it.
                        if (bookInfoBean.getSuccess() == 1) {
                            if (bookInfoBean.getData() != null) {
                                mView.loadData(bookInfoBean.getData());
                                mView.stateNormal();
                            } else
                                mView.stateError(1);
                        } else
                            mView.stateError(1);
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.stateError(1);
                    }
                }));
    }

    @Override
    public void addBookToShelf(BookSummary bookSummary,User user) {
        addSubscrebe(RemoteRepository.getInstance(user)
                .addBookToShelf(bookSummary.getBookid(), "1")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(@NonNull BaseBean baseBean) throws Exception {
                        // addBookSuccess runs before the success toast. A flag other than 1 and
                        // any thrown error both show add_book_shelf_failed and make no other call
                        // to the view.
                        if (baseBean.getSuccess() == 1) {
                            mView.addBookSuccess();
                            mView.toastMsg(R.string.add_book_shelf_success);
                        } else {
                            mView.toastMsg(R.string.add_book_shelf_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.toastMsg(R.string.add_book_shelf_failed);
                    }
                }));
    }

}
