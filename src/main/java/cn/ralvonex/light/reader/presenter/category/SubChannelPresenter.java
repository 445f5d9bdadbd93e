/*
 * Loads the second-level store page for one channel. It requests that channel's module data by its
 * cat_bigid and checks connectivity as the request is subscribed. It then hands each module to the
 * view as a list or a grid before switching the view to its normal state. The request runs on the
 * RxJava io scheduler, results are observed on the Android main thread, and the Disposable goes to
 * addSubscrebe.
 */
package cn.ralvonex.light.reader.presenter.category;

import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.SubChannelContract;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.bean.BookStoreMainBean;
import cn.ralvonex.light.reader.model.remote.RemoteRepository;
import cn.ralvonex.light.reader.utils.NetworkUtils;
import cn.ralvonex.util.ListUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 二级书城@presenter
 */
public class SubChannelPresenter extends RxBasePresenter<SubChannelContract.View> implements SubChannelContract.Present<SubChannelContract.View>{

    @Override
    public void getSubCategoryList(AllCategoriesBean.DataBean.Channel channel) {
        addSubscrebe(RemoteRepository.getInstance(mView.getUser())
                .getChannelMainData(channel.getCat_bigid())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // Runs synchronously when the chain is subscribed. Offline, the view gets
                    // error state 0 and the chain is disposed, so neither consumer below runs.
                    // Online, the view shows its loading state.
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
                    public void accept(@NonNull BookStoreMainBean bookStoreBannerBean) throws Exception {
                        // Only a success flag of 1 with a non-null, non-empty module list counts
                        // as loaded. A null or empty list gives error state 1, the same as a
                        // failed flag.
                        if (bookStoreBannerBean.getSuccess() == 1) {
                            if (bookStoreBannerBean.getData() != null && !ListUtils.isListEmpty(bookStoreBannerBean.getData().getList())) {
                                for (BookStoreMainBean.DataBean.ModuleData moduleData : bookStoreBannerBean.getData().getList()) {
                                    // Modules reach the view in response order. Show type 1 goes
                                    // to loadListData and 2 to loadGridData, and other types are
                                    // skipped, so modules typed 1, 0, 2 yield one list and one
                                    // grid.
                                    switch (moduleData.getShowType()) {
                                        case 1:
                                            mView.loadListData(moduleData);
                                            break;
                                        case 2:
                                            mView.loadGridData(moduleData);
                                            break;
                                    }
                                }
                                mView.stateNormal();
                            } else {
                                mView.stateError(1);
                            }
                        } else {
                            mView.stateError(1);
                        }
                    }
                },new Consumer<Throwable>() {
                    // In RxJava 2 an exception thrown by the success consumer also arrives here,
                    // so failures while filling the view end in error state 1 as well.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.stateError(1);
                    }
                }));
    }
}
