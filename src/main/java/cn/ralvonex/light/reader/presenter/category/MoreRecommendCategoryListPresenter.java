/*
 * Pages through the more-recommended book list for a value passed in as an Integer and forwarded
 * to the repository as gender. A refresh through getSubCategoryList restarts at page 1 and drives
 * the page-level loading, normal and error states and the swipe indicator. getMoreSubCategoryList
 * appends the next page and only updates the list footer. Both methods read and advance the shared
 * currentPage and request Constant.DEFALT_REQUEST_SIZE items each time.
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

public class MoreRecommendCategoryListPresenter extends RxBasePresenter<SubCategoryListContract.View> implements SubCategoryListContract.Present<SubCategoryListContract.View> {

  /**
   * Page to fetch next, counted from 1. It grows by one for each non-empty page, so after a
   * refresh that returns items it is 2, and the next load-more asks for page 2.
   */
  private int currentPage = 1;

  @Override
  public void getMoreSubCategoryList(Object data) {
    // Any argument that is not an Integer, null included, makes this call do nothing: no request
    // is sent and the footer does not change.
    if (data instanceof Integer) {
      int gender = (Integer) data;
      addSubscrebe(RemoteRepository.getInstance(mView.getUser())
        .getMoreRecommendBooksList(gender,currentPage,Constant.DEFALT_REQUEST_SIZE)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<SubCategoryListBean>() {
          @Override
          public void accept(@NonNull SubCategoryListBean bean) throws Exception {

            if (bean.getSuccess() == 1) {
              if (bean.getData() != null && !ListUtils.isListEmpty(bean.getData().getList())) {
                currentPage ++;
                // Fewer items than requested marks the last page, and the items are still appended
                // below.
                if (bean.getData().getList().size() < Constant.DEFALT_REQUEST_SIZE) {
                  mView.setHasMoreFlag(false);
                }
                mView.loadMore(bean.getData().getList());
              }else {
                // A success with no items also stops paging, while the footer returns to Normal.
                mView.setHasMoreFlag(false);
              }
              mView.setRecyclerFooterState(LoadingFooter.State.Normal);
            } else {
              // A code other than 1 is shown in the footer like a transport error. currentPage
              // stays where it was, so a retry asks for the same page.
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
    // The reset happens before the type check, so a non-Integer argument still rewinds paging to
    // page 1 even though no request is sent.
    currentPage = 1;
    if (data instanceof Integer) {
      int gender = (Integer) data;
      addSubscrebe(RemoteRepository.getInstance(mView.getUser())
        .getMoreRecommendBooksList(gender,currentPage,Constant.DEFALT_REQUEST_SIZE)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(@NonNull Disposable disposable) throws Exception {
            // When offline, it shows error state 0 and disposes the subscription. None of the
            // later view calls, including endSwipeLayoutRefresh, happen for this call.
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
                  // On a short first page, the flag is cleared before loadData hands over the
                  // items.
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
            // Stops the swipe indicator both on success and on a non-1 code. The error consumer
            // below does the same for thrown errors.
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
