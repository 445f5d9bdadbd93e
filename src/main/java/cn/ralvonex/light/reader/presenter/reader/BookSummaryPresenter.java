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
import io.reactivex.disposables.b;
import io.reactivex.x.b.a;
import io.reactivex.z.g_2;

public class BookSummaryPresenter extends RxBasePresenter<BookSummaryContract.View> implements BookSummaryContract.Present<BookSummaryContract.View> {

    /**
     * Needs both success 1 and non-null data before calling loadData. If either is missing, the
     * view gets stateError(1).
     */
    @Override
    public void getBookInfo(String bookId) {
        addSubscrebe(RemoteRepository.getInstance(mView.getUser())
                .getBookInfo(bookId)
                .Q(io.reactivex.d0.a.c())
                .F(a.a())
                .o(new g_2<b>() {
                    @Override
                    public void accept(@NonNull b disposable) throws Exception {
                        // With no network the view gets stateError(0) and the subscription is
                        // disposed; otherwise it enters stateLoading.
                        if (!NetworkUtils.isConnected()) {
                            mView.stateError(0);
                            disposable.dispose();
                        } else {
                            mView.stateLoading();
                        }
                    }
                })
                .M(new g_2<BookInfoBean>() {
                    @Override
                    public void accept(@NonNull BookInfoBean bookInfoBean) throws Exception {
                        if (bookInfoBean.getSuccess() == 1) {
                            if (bookInfoBean.getData() != null) {
                                mView.loadData(bookInfoBean.getData());
                                mView.stateNormal();
                            } else
                                mView.stateError(1);
                        } else
                            mView.stateError(1);
                    }
                },new g_2<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.stateError(1);
                    }
                }));
    }

    /**
     * Uses the user passed in rather than mView.getUser(), unlike every other request in these
     * presenters. This request has no loading state or network pre-check, and its outcome reaches
     * the user only through toasts.
     */
    @Override
    public void addBookToShelf(BookSummary bookSummary,User user) {
        addSubscrebe(RemoteRepository.getInstance(user)
                .addBookToShelf(bookSummary.getBookid(), "1")
                .Q(io.reactivex.d0.a.c())
                .F(a.a())
                .M(new g_2<BaseBean>() {
                    @Override
                    public void accept(@NonNull BaseBean baseBean) throws Exception {
                        if (baseBean.getSuccess() == 1) {
                            // addBookSuccess runs before the success toast. A failure status and a
                            // thrown error both show the failure toast and skip addBookSuccess.
                            mView.addBookSuccess();
                            mView.toastMsg(R.string.add_book_shelf_success);
                        } else {
                            mView.toastMsg(R.string.add_book_shelf_failed);
                        }
                    }
                }, new g_2<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.toastMsg(R.string.add_book_shelf_failed);
                    }
                }));
    }

}
