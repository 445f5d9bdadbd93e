/*
 * Fetches the country list for the country chooser and passes it to a
 * RegisterContract.CountryView. loadData shows a loading indicator, runs CountryCase through the
 * shared UseCaseHandler, and on either outcome dismisses the indicator before handing over the
 * list or an error message.
 */
package cn.ralvonex.light.register;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.light.R;
import cn.ralvonex.light.register.usecase.CountryCase;
import cn.ralvonex.light.register.usecase.PageFootCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.scheduler.util.ClientUtil;

/**
 * Loads the country list for the country chooser.
 */
public class ChooseCountryPresenter {
  private RegisterContract.CountryView mView;
  private UseCaseHandler               mUseCaseHandler;
  private CountryCase                  mUseCase;
  private Context                      mContext;

  public ChooseCountryPresenter(Context context, RegisterContract.CountryView view) {
    mContext = context;
    mView = view;
    mUseCaseHandler = UseCaseHandler.getInstance();
    mUseCase = new CountryCase(context);
  }

  public void loadData() {
    // CountryCase is run with a PageFootCase.RequestValues built with default settings; nothing is
    // set on it here.
    PageFootCase.RequestValues mRequestValues = new PageFootCase.RequestValues();
    mView.showProgress(R.string.loading);
    mUseCaseHandler.execute(mUseCase, mRequestValues, new UseCase.UseCaseCallback<CountryCase.ResponseValue>() {
      @Override
      public void onSuccess(CountryCase.ResponseValue response) {
        mView.dismissProgress();
        mView.loadCallback(response.getDataList());
      }

      @Override
      public void onError(int errorCode, String exception) {
        mView.dismissProgress();
        // When the use case gives no message text, the error code is mapped to a string resource
        // through ClientUtil, so the view still gets something to show.
        if (TextUtils.isEmpty(exception)) {
          mView.loadError(ClientUtil.getErrorMessageRes(errorCode));
        } else {
          mView.loadError(exception);
        }
      }
    });
  }
}
