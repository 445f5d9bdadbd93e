/*
 * Loads book search results page by page from the remote repository and pushes them to the
 * attached view. getSearchResult starts a new search from page 1 and drives the view's
 * whole-screen loading, error and normal states. getMoreSearchResult fetches the next page and
 * reports only through the list footer state. Both methods share currentPage and use it to ask for
 * the next page, so a new search must run before any load-more call. Each request runs on the io
 * scheduler, and its results are delivered on the Android main thread.
 */
package cn.ralvonex.light.reader.presenter.search;

import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.SearchResultContract;
import cn.ralvonex.light.reader.model.bean.SearchResultBean;
import cn.ralvonex.light.reader.model.remote.RemoteRepository;
import cn.ralvonex.light.reader.utils.Constant;
import cn.ralvonex.light.reader.utils.NetworkUtils;
import cn.ralvonex.light.reader.view.recyclerview.LoadingFooter;
import cn.ralvonex.util.ListUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SearchResultPresenter extends RxBasePresenter<SearchResultContract.View>
        implements SearchResultContract.Presenter<SearchResultContract.View> {
    /**
     * Next page number to request, starting at 1. It goes up by one only after a page comes back
     * non-empty, so a failed or empty reply leaves it unchanged and the same page is asked for
     * again.
     */
    private int currentPage = 1;

    @Override
    public void getMoreSearchResult(String bookName) {
        // Requests the page currentPage points to with the shared request size. The repository
        // instance is built for the view's current user, and the subscription is registered with
        // the base presenter.
        addSubscrebe(RemoteRepository.getInstance(mView.getUser())
                .searchBook(bookName, Constant.DEFALT_REQUEST_SIZE, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchResultBean>() {
                    @Override
                    public void accept(@NonNull SearchResultBean searchResultResp) throws Exception {
                        // Any success value other than 1 is treated like a transport failure and
                        // shows the retryable network-error footer.
                        if (searchResultResp.getSuccess() == 1) {
                            // A missing data object and an empty list both mean the results are
                            // exhausted: no rows are appended and no further pages are offered.
                            if (searchResultResp.getData() == null
                                    || ListUtils.isListEmpty(searchResultResp.getData().getList())) {
                                mView.setHasMoreFlag(false);
                            } else {
                                currentPage++;
                                // A page shorter than the requested size is taken as the last one.
                                // Its rows are still appended, but the view stops asking for more.
                                if (searchResultResp.getData().getList().size() < Constant.DEFALT_REQUEST_SIZE) {
                                    mView.setHasMoreFlag(false);
                                }
                                mView.loadMore(searchResultResp.getData().getList());
                            }
                            // The footer returns to Normal after every successful reply, whether
                            // or not rows were added.
                            mView.setRecyclerFooterState(LoadingFooter.State.Normal);
                        } else {
                            mView.setRecyclerFooterState(LoadingFooter.State.NetWorkError);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.setRecyclerFooterState(LoadingFooter.State.NetWorkError);
                    }
                }));
    }

    @Override
    public void getSearchResult(String bookName) {
        // Resets paging so a new search always starts at page 1. After a non-empty first page it
        // becomes 2, and the next load-more asks for page 2.
        currentPage = 1;
        addSubscrebe(RemoteRepository.getInstance(mView.getUser())
                .searchBook(bookName, Constant.DEFALT_REQUEST_SIZE, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // Runs when the chain is subscribed, before any result arrives. It
                        // re-enables load-more that a previous search may have turned off.
                        mView.setHasMoreFlag(true);
                        if (!NetworkUtils.isConnected()) {
                            // When offline, the view is shown error code 0 and the subscription is
                            // disposed, so no request result reaches the handlers below.
                            mView.stateError(0);
                            disposable.dispose();
                        } else {
                            mView.stateLoading();
                        }
                    }
                })
                .subscribe(new Consumer<SearchResultBean>() {
                    @Override
                    public void accept(@NonNull SearchResultBean searchResultBean) throws Exception {
                        if (searchResultBean.getSuccess() == 1) {
                            if (searchResultBean.getData() == null
                                    || ListUtils.isListEmpty(searchResultBean.getData().getList())) {
                                mView.setHasMoreFlag(false);
                                // An empty first page shows error code 4, which is kept separate
                                // from the failure code 1 used below.
                                mView.stateError(4);
                            } else {
                                currentPage++;
                                if (searchResultBean.getData().getList().size() < Constant.DEFALT_REQUEST_SIZE) {
                                    mView.setHasMoreFlag(false);
                                }
                                mView.loadData(searchResultBean.getData().getList());
                                mView.stateNormal();
                            }
                        } else {
                            mView.stateError(1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.stateError(1);
                    }
                }));
    }
}
