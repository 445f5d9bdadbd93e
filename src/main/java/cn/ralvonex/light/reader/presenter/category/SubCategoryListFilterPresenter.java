/*
 * Pages through the books of one category narrowed by a BookListFilter, sending the category's
 * cat_id and the filter with every request. getSubCategoryList restarts at page 1 and owns the
 * page-level loading, normal, empty and error states plus the swipe indicator.
 * getMoreSubCategoryList appends later pages and reports through the list footer. Both methods
 * share currentPage, which is not tied to any one category or filter. Load-more should therefore
 * get the same category and filter as the last refresh, or pages from different queries get mixed.
 */
package cn.ralvonex.light.reader.presenter.category;

import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.SubCategoryListFilterContract;
import cn.ralvonex.light.reader.model.bean.BookListFilter;
import cn.ralvonex.light.reader.model.bean.Category;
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

public class SubCategoryListFilterPresenter extends RxBasePresenter<SubCategoryListFilterContract.View> implements SubCategoryListFilterContract.Present<SubCategoryListFilterContract.View> {

  /**
   * Next page to request, counted from 1. A refresh resets it, and it advances only when a
   * non-empty page arrives.
   */
  private int currentPage = 1;

  @Override
  public void getMoreSubCategoryList(Category data, BookListFilter filter) {

    // data is dereferenced for getCat_id while the chain is built, so a null category throws here
    // before anything is subscribed.
    addSubscrebe(RemoteRepository.getInstance(mView.getUser())
      .getSubCategoryBookList(data.getCat_id(),filter,currentPage,Constant.DEFALT_REQUEST_SIZE)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<SubCategoryListBean>() {
        @Override
        public void accept(@NonNull SubCategoryListBean bean) throws Exception {

          if (bean.getSuccess() == 1) {
            if (bean.getData() != null && !ListUtils.isListEmpty(bean.getData().getList())) {
              currentPage ++;
              // A short page means the end: the flag is cleared and the items are still appended.
              if (bean.getData().getList().size() < Constant.DEFALT_REQUEST_SIZE) {
                mView.setHasMoreFlag(false);
              }
              mView.loadMore(bean.getData().getList());
            }else {
              mView.setHasMoreFlag(false);
            }
            mView.setRecyclerFooterState(LoadingFooter.State.Normal);
          } else {
            // Any code other than 1 shows the footer network error and leaves currentPage
            // unchanged for a retry.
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
  public void getSubCategoryList(Category data, BookListFilter filter) {
    // Rewound before the request, so a new category or filter starts from its first page.
    currentPage = 1;

    addSubscrebe(RemoteRepository.getInstance(mView.getUser())
      .getSubCategoryBookList(data.getCat_id(),filter,currentPage,Constant.DEFALT_REQUEST_SIZE)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe(new Consumer<Disposable>() {
        @Override
        public void accept(@NonNull Disposable disposable) throws Exception {
          // When offline, it shows error state 0 and then disposes the subscription, so no result
          // and no refresh-end call follow.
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
          // Unlike the other list presenters, a null data block counts as a failure here. A
          // successful but empty first page shows error state 3 instead of the normal state and
          // does not clear the has-more flag.
          if (bean.getSuccess() == 1 && bean.getData()!= null) {
            if (ListUtils.isListEmpty(bean.getData().getList())) {
              mView.stateError(3);
            }else {
              currentPage++;

              // Here stateNormal comes before loadData, and the has-more check comes after. For
              // example, a first page shorter than the request size is shown first and then paging
              // is stopped.
              mView.stateNormal();
              mView.loadData(bean.getData().getList());
              if (bean.getData().getList().size() < Constant.DEFALT_REQUEST_SIZE) {

                mView.setHasMoreFlag(false);
              }

            }

          } else {
            // A failure clears the has-more flag as well as showing error state 1. This method
            // only ever sets the flag to false.
            mView.setHasMoreFlag(false);

            mView.stateError(1);
          }
          // Ends the swipe refresh on every response path, and the error consumer does the same
          // for thrown errors.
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
