/*
 * Loads the full category list for the current user from the remote repository and reports the
 * outcome to the view. The request runs on an IO thread and its results arrive on the Android main
 * thread. A missing connection is caught before the request, and an empty or unsuccessful response
 * is treated as a failure.
 */
package cn.ralvonex.light.reader.presenter.category;

import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.AllCategoriesContract;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.remote.RemoteRepository;
import cn.ralvonex.light.reader.utils.NetworkUtils;
import cn.ralvonex.util.ListUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AllCategoriesPresenter extends RxBasePresenter<AllCategoriesContract.View> implements AllCategoriesContract.Presenter<AllCategoriesContract.View> {

  @Override
  public void getChannelList() {

    addSubscrebe(RemoteRepository.getInstance(mView.getUser())
      .getAllCategoriesList()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe(new Consumer<Disposable>() {
        @Override
        public void accept(@NonNull Disposable disposable) throws Exception {
          // Runs when the chain is subscribed. When offline, it shows error state 0 and disposes
          // the subscription, so neither the result consumer nor the error consumer below runs for
          // this call.
          if (!NetworkUtils.isConnected()) {
            mView.stateError(0);
            disposable.dispose();
          }else {
            mView.stateLoading();
          }
        }
      })
      .subscribe(new Consumer<AllCategoriesBean>() {
        @Override
        public void accept(@NonNull AllCategoriesBean bean) throws Exception {
          // Only success code 1 with a non-null, non-empty list counts as data. A null data block,
          // an empty list or any other code ends in error state 1, the same state used for a
          // thrown error.
          if (bean.getSuccess() == 1) {
            if (bean.getData()!=null && !ListUtils.isListEmpty(bean.getData().getList())) {
              mView.loadData(bean.getData().getList());
              mView.stateNormal();
            }else {
              mView.stateError(1);
            }
          } else {
            mView.stateError(1);
          }
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable e) throws Exception {
          mView.stateError(1);
        }
      })

    );
  }
}
