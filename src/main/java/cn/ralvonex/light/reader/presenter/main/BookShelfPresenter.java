/*
 * Drives the bookshelf screen through two flows. One fetches the whole shelf and chooses between a
 * data view and an empty view. The other deletes books on the server and mirrors the deletion in
 * the view only after the server confirms it. Both requests run on the RxJava io scheduler, report
 * back on the Android main thread, and hand their Disposable to addSubscrebe.
 */
package cn.ralvonex.light.reader.presenter.main;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.BookShelfContract;
import cn.ralvonex.light.reader.model.bean.BaseBean;
import cn.ralvonex.light.reader.model.bean.BookShelfListBean;
import cn.ralvonex.light.reader.model.remote.RemoteRepository;
import cn.ralvonex.light.reader.utils.NetworkUtils;
import cn.ralvonex.util.ListUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class BookShelfPresenter extends RxBasePresenter<BookShelfContract.View> implements BookShelfContract.Presenter<BookShelfContract.View> {

    @Override
    public void deleteBooks(final String bookIds) {
        addSubscrebe(RemoteRepository.getInstance(mView.getUser())
                .delBookFromShelf(3, bookIds)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(@NonNull BaseBean baseBean) throws Exception {
                        // A flag other than 1, or any thrown error, leaves the view's list
                        // untouched and only shows the delete_books_failed message.
                        if (baseBean.getSuccess() == 1) {
                            mView.deleteBooks(bookIds);
                        } else {
                            mView.toastMsg(R.string.delete_books_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.toastMsg(R.string.delete_books_failed);
                    }
                }));
    }

    @Override
    public void refreshBooks() {
        addSubscrebe(RemoteRepository.getInstance(mView.getUser()).getCenterShelfPage(3, 10000, 1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        if (!NetworkUtils.isConnected()) {
                            mView.stateError(0);
                            disposable.dispose();
                        } else {
                            mView.stateLoading();
                        }
                    }
                }).subscribe(new Consumer<BookShelfListBean>() {
                    @Override
                    public void accept(@NonNull BookShelfListBean listBean) throws Exception {
                        // A flag of 1 puts the view in its normal state even when the shelf is
                        // empty. The list then decides between showDataView plus loadData and
                        // showEmptyView, and any other flag gives error state 1.
                        if(listBean.getSuccess()==1){
                            mView.stateNormal();
                            if (listBean.getData()!=null && !ListUtils.isListEmpty(listBean.getData().getDataList())){
                                mView.showDataView();
                                mView.loadData(listBean.getData().getDataList());
                            }else{
                                mView.showEmptyView();
                            }
                        } else {
                            mView.stateError(1);
                        }
                        // Called on both the success and the error path, so the swipe layout's
                        // refresh ends whatever the response was.
                        mView.endSwipeLayoutRefresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.stateError(1);
                        mView.endSwipeLayoutRefresh();
                    }
                }));
    }
}
