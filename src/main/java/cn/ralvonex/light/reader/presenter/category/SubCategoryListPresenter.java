/*
 * Pages through the book list of one category, taken from a Category argument and sent to the
 * repository by its cat_id. getSubCategoryList starts over at page 1 and drives the page-level
 * loading, normal and error states and the swipe indicator. getMoreSubCategoryList appends the
 * following pages and only touches the list footer. The shared currentPage ties the two together,
 * and each request asks for Constant.DEFALT_REQUEST_SIZE items.
 */
package cn.ralvonex.light.reader.presenter.category;

import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.SubCategoryListContract;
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

public class SubCategoryListPresenter extends RxBasePresenter<SubCategoryListContract.View> implements SubCategoryListContract.Present<SubCategoryListContract.View> {

  /**
   * Page for the next request, counted from 1. It is 1 when a refresh starts, 2 once that refresh
   * returns items, and 3 after one successful load-more.
   */
  private int currentPage = 1;

  @Override
  public void getMoreSubCategoryList(Object data) {
    // An argument that is not a Category, null included, is ignored: no request is sent and the
    // footer is not updated.
    if (data instanceof Category) {
      Category category = (Category) data;

      addSubscrebe(RemoteRepository.getInstance(mView.getUser())
        .getSubCategoryBookList(category.getCat_id(),currentPage,Constant.DEFALT_REQUEST_SIZE)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<SubCategoryListBean>() {
          @Override
          public void accept(@NonNull SubCategoryListBean bean) throws Exception {

            if (bean.getSuccess() == 1) {
              // Items are appended and the page counter advances only when the response has
              // success code 1 and a non-empty list.
              if (bean.getData() != null && !ListUtils.isListEmpty(bean.getData().getList())) {
                currentPage ++;
                // A page shorter than requested is the last one. The flag goes false, but the
                // items are still passed to loadMore.
                if (bean.getData().getList().size() < Constant.DEFALT_REQUEST_SIZE) {
                  mView.setHasMoreFlag(false);
                }
                mView.loadMore(bean.getData().getList());
              }else {
                mView.setHasMoreFlag(false);
              }
              mView.setRecyclerFooterState(LoadingFooter.State.Normal);
            } else {
              // A non-1 code is shown the same way as a thrown error. currentPage is left
              // unchanged, so a retry requests the same page again.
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
  }

  @Override
  public void getSubCategoryList(Object data) {
    // Rewinds paging even when the argument is not a Category and no request follows.
    currentPage = 1;
    if (data instanceof Category) {
      Category category = (Category) data;

      addSubscrebe(RemoteRepository.getInstance(mView.getUser())
        .getSubCategoryBookList(category.getCat_id(),currentPage,Constant.DEFALT_REQUEST_SIZE)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(@NonNull Disposable disposable) throws Exception {
            // When offline, it shows error state 0 and disposes the subscription. No data, state
            // change or endSwipeLayoutRefresh follows from this call.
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
                // A success with no items ends paging but still shows the normal state, so an
                // empty category is not reported as an error.
                mView.setHasMoreFlag(false);
              }
              mView.stateNormal();
            } else {
              mView.stateError(1);

            }
            // Reached after both the success branch and the non-1 branch, and the error consumer
            // repeats it, so the swipe indicator stops on any response.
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
}
