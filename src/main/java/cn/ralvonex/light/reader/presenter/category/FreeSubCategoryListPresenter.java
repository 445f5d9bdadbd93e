/*
 * Pages through the free book list for the user, asking for Constant.DEFALT_REQUEST_SIZE items per
 * request. getSubCategoryList starts over at page 1 and drives the page-level loading, normal and
 * error states plus the swipe-refresh indicator. getMoreSubCategoryList appends the next page and
 * reports only through the list footer. Both methods read and advance the shared currentPage, so
 * each load-more continues from wherever the last successful request left off. Neither method uses
 * the data argument.
 */
package cn.ralvonex.light.reader.presenter.category;

import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.SubCategoryListContract;
import cn.ralvonex.light.reader.model.bean.SubCategoryListBean;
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

public class FreeSubCategoryListPresenter extends RxBasePresenter<SubCategoryListContract.View> implements SubCategoryListContract.Present<SubCategoryListContract.View>  {

  /**
   * Next page to request, counted from 1. A refresh sets it to 1, and it advances only after a
   * non-empty page arrives. For example, a refresh loads page 1 and sets it to 2, then a load-more
   * fetches page 2 and sets it to 3. A failed or empty page leaves it unchanged, so the same page
   * is asked for again.
   */
  private int currentPage = 1;

  @Override
  public void getMoreSubCategoryList(Object data) {

    // Load-more reports every failure, whether thrown or a non-1 code, through the footer's
    // NetWorkError state rather than the page-level error state.
    addSubscrebe(RemoteRepository.getInstance(mView.getUser())
      .getFreeBooksList(currentPage,Constant.DEFALT_REQUEST_SIZE)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<SubCategoryListBean>() {
        @Override
        public void accept(@NonNull SubCategoryListBean bean) throws Exception {

          if (bean.getSuccess() == 1) {
            if (bean.getData() != null && !ListUtils.isListEmpty(bean.getData().getList())) {
              currentPage ++;
              // A page shorter than the request size is taken as the last one, so the view is told
              // there is nothing more. A full page leaves the flag as it is.
              if (bean.getData().getList().size() < Constant.DEFALT_REQUEST_SIZE) {
                mView.setHasMoreFlag(false);
              }
              mView.loadMore(bean.getData().getList());
            }else {
              // A successful but empty page also ends paging, and the footer still returns to
              // Normal below.
              mView.setHasMoreFlag(false);
            }
            mView.setRecyclerFooterState(LoadingFooter.State.Normal);
          } else {
            mView.setRecyclerFooterState(LoadingFooter.State.NetWorkError);
          }
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable e) throws Exception {
          mView.setRecyclerFooterState(LoadingFooter.State.NetWorkError);
        }
      })

    );
  }

  @Override
  public void getSubCategoryList(Object data) {
    // Reset before the request, so a refresh always restarts from the first page even if it then
    // fails.
    currentPage = 1;

    addSubscrebe(RemoteRepository.getInstance(mView.getUser())
      .getFreeBooksList(currentPage,Constant.DEFALT_REQUEST_SIZE)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe(new Consumer<Disposable>() {
        @Override
        public void accept(@NonNull Disposable disposable) throws Exception {
          // When offline, it shows error state 0 and disposes the subscription. No result arrives,
          // and this method does not call endSwipeLayoutRefresh.
          if (!NetworkUtils.isConnected()) {
            mView.stateError(0);
            disposable.dispose();

          } else {
            mView.stateLoading();
          }
        }
      })
      .subscribe(new Consumer<SubCategoryListBean>() {
        @Override
        public void accept(@NonNull SubCategoryListBean bean) throws Exception {
          if (bean.getSuccess() == 1) {
            if (bean.getData() != null && !ListUtils.isListEmpty(bean.getData().getList())) {
              currentPage++;
              if (bean.getData().getList().size() < Constant.DEFALT_REQUEST_SIZE) {
                mView.setHasMoreFlag(false);
              }
              mView.loadData(bean.getData().getList());
            } else {
              mView.setHasMoreFlag(false);
            }
            mView.stateNormal();
          } else {
            mView.stateError(1);

          }
          // Runs after both the success branch and the non-1 branch, and the error consumer does
          // the same. The refresh indicator therefore stops whenever a response or an error
          // arrives.
          mView.endSwipeLayoutRefresh();
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable e) throws Exception {
          mView.stateError(1);
          mView.endSwipeLayoutRefresh();
        }
      })


    );
  }
}
