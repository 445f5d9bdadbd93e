/*
 * Loads the main book store page. It requests the store's module data, checks connectivity as the
 * request is subscribed, and hands each module to the view as a banner, a list or a grid. The
 * request runs on the RxJava io scheduler, results are observed on the Android main thread, and
 * the Disposable goes to addSubscrebe.
 */
package cn.ralvonex.light.reader.presenter.main;

import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.BookStoreContract;
import cn.ralvonex.light.reader.model.bean.BookStoreMainBean;
import cn.ralvonex.light.reader.model.remote.RemoteRepository;
import cn.ralvonex.light.reader.utils.NetworkUtils;
import cn.ralvonex.util.ListUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class BookStorePresenter extends RxBasePresenter<BookStoreContract.View> implements BookStoreContract.Presenter<BookStoreContract.View> {

    @Override
    public void getData() {
        addSubscrebe(RemoteRepository.getInstance(mView.getUser())
                .getBookStoreMainData()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // Offline, the view gets error state 0 and the chain is disposed, so no
                    // consumer runs. Online, the view shows its loading state.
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
                .subscribe(new Consumer<BookStoreMainBean>() {
                    @Override
                    public void accept(@NonNull BookStoreMainBean bookStoreMainBean) throws Exception {
                        // With a flag of 1 the view always reaches its normal state, even when the
                        // data is null or the module list is empty; in that case nothing is
                        // loaded. Any other flag gives error state 1.
                        if (bookStoreMainBean.getSuccess() == 1) {
                            if (bookStoreMainBean.getData() != null && !ListUtils.isListEmpty(bookStoreMainBean.getData().getList())) {
                                for (BookStoreMainBean.DataBean.ModuleData moduleData : bookStoreMainBean.getData().getList()) {
                                    // Show type 0 passes only the module's inner item list to
                                    // loadBanner, while 1 and 2 pass the whole module to
                                    // loadListData or loadGridData. Other types are skipped, so
                                    // modules typed 0, 1, 3 yield a banner and one list.
                                    switch (moduleData.getShowType()) {
                                        case 0:
                                            mView.loadBanner(moduleData.getList());
                                            break;
                                        case 1:
                                            mView.loadListData(moduleData);
                                            break;
                                        case 2:
                                            mView.loadGridData(moduleData);
                                            break;
                                    }
                                }
                            }
                            mView.stateNormal();
                        } else {
                            mView.stateError(1);
                        }
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.stateError(1);
                    }
                }));
    }


}
