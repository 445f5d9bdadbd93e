/*
 * Runs the SMS side of password recovery for a ForgetPwdView. Sending a code first fetches a page
 * uuid through PageFootCase, which also decides between down-link and up-link delivery, and then
 * requests the code with CreateCodeCase; later sends reuse the cached uuid. A successful send
 * starts a 60-second countdown on a Handler and, in up-link mode, asks the view to open the
 * code-check screen. submit checks the inputs, shows a loading dialog and verifies the code with
 * VerifyCodeCase, handing the resulting ResetPwdUser to the view. destory ends the countdown and
 * must be called when the view goes away.
 */
package cn.ralvonex.light.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvonex.light.R;
import cn.ralvonex.light.login.sms.SmsContract;
import cn.ralvonex.light.register.entity.SMSCode;
import cn.ralvonex.light.register.usecase.CreateCodeCase;
import cn.ralvonex.light.register.usecase.PageFootCase;
import cn.ralvonex.light.register.usecase.VerifyCodeCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;

public class ForgetPasswordPresenter implements SmsContract.Presenter {

  private Context                    mContext;
  private CreateCodeCase             mCreateCodeCase;
  private VerifyCodeCase             mVerifyCodeCase;
  private PageFootCase               mFootPrintCase;
  private SmsContract.ForgetPwdView mView;
  /**
   * Defaults to down-link and is replaced by the value the footprint response returns.
   */
  private boolean                    isDownLinkMessage = true;
  /**
   * Null until the first footprint request succeeds; after that sendSmsCode skips the footprint
   * request.
   */
  private String                     uuid;
  private LoadDataAsyncTaskDialog mDialog;


  public ForgetPasswordPresenter(SmsContract.ForgetPwdView view, Context context) {
    this.mView = view;
    this.mContext = context;
    this.mCreateCodeCase = new CreateCodeCase(mContext);
    this.mVerifyCodeCase = new VerifyCodeCase(mContext);
    mFootPrintCase = new PageFootCase(mContext);
  }

  private void getPageUuid(final String mobile) {
    PageFootCase.RequestValues mValues = new PageFootCase.RequestValues();
    // Down-link delivery is requested only when the user has not picked a country.
    mValues.setDownLinkMessage(TextUtils.isEmpty(mView.getCountryCode()));
    UseCaseHandler.getInstance().execute(mFootPrintCase, mValues, new UseCase.UseCaseCallback<PageFootCase.ResponseValue>() {

      @Override
      public void onSuccess(PageFootCase.ResponseValue response) {
        uuid = response.getFootprint().getUuid();
        isDownLinkMessage = response.isDownLinkMessage();
        // The code request is chained here so it runs with the uuid and delivery mode just
        // received.
        requestSmsCode(mobile);
      }

      @Override
      public void onError(int errorCode, String exception) {
        if (TextUtils.isEmpty(exception)) {
          mView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
        } else {
          mView.showErrorMessage(exception);
        }

      }
    });
  }

  // Counts the resend timer down by one every second
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // arg1 holds the seconds left. While it is above zero, the handler queues a what=1 message
      // with one less second, 1000 ms later. It then reports the current value, so 60 yields 60,
      // 59, and so on down to 0, with no message queued after 0. Because every message uses
      // what=1, removeMessages(1) cancels the whole chain.
      int time = msg.arg1;
      if(time > 0) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = time - 1;
        mHandler.sendMessageDelayed(message, 1000);
      }
      mView.updateTime(time);
    }
  };



  private void requestSmsCode(final String mobile) {
    CreateCodeCase.RequestValues mRequestValues = new CreateCodeCase.RequestValues(
        mView.getCountryCode(), mobile);
    UseCaseHandler.getInstance().execute(mCreateCodeCase, mRequestValues, new UseCase.UseCaseCallback<CreateCodeCase.ResponseValue>() {
      @Override
      public void onSuccess(CreateCodeCase.ResponseValue response) {
        // The handler is null after destory, so a late success callback does nothing.
        if (mHandler == null) {
          return;
        }
        Message message = new Message();
        message.what = 1;
        message.arg1 = 60;

        mHandler.sendMessage(message);

        mView.sendSMSFinished();

        // In down-link mode the code arrives by SMS and nothing more is needed; in up-link mode a
        // validate code is required to continue.
        if (!isDownLinkMessage) {
          SMSCode result = response.getSmsCode();
          if (result != null && !TextUtils.isEmpty(result.getValidateCode())) {
            mView.goUpLinkMessage(mView.getCountryCode(), mobile, uuid, result);
          } else {
            mView.showErrorMessage(R.string.check_sms_code_get_error);
          }
        }
      }

      @Override
      public void onError(int errorCode, String exception) {
        mView.showErrorMessage(exception);
        // A failed send cancels any countdown already running.
        if (mHandler != null) {
          mHandler.removeMessages(1);
        }
      }
    });
  }

  @Override
  public void destory() {
    // Clears queued ticks and drops the handler so pending callbacks skip the countdown.
    mHandler.removeMessages(1);
    mHandler = null;
  }

  @Override
  public void sendSmsCode() {
    final String mobile = mView.getPhone();
    if (TextUtils.isEmpty(mobile)) {
      mView.showErrorMessage(R.string.please_input_mobile_number);
    } else {
      // The footprint request runs only while no uuid is cached.
      if (TextUtils.isEmpty(uuid)) {
        getPageUuid(mobile);
      } else {
        requestSmsCode(mobile);
      }

    }
  }

  @Override
  public void submit() {
    final String phone = mView.getPhone();
    if (TextUtils.isEmpty(phone)) {
      mView.showErrorMessage(R.string.please_input_mobile_number);
      return;
    }
    String msgCode = mView.getSmsCode();
    if (TextUtils.isEmpty(msgCode)) {
      mView.showErrorMessage(R.string.check_captcha);
      return;
    }

    // The dialog is built on the first submit and reused after that.
    if(mDialog == null) {
      mDialog = new LoadDataAsyncTaskDialog(
              mContext, mContext.getResources().getString(R.string.loading_wait));
    }
    mDialog.show();

    VerifyCodeCase.RequestValues mRequestValue = new VerifyCodeCase.RequestValues(msgCode, mView.getCountryCode(), phone);
    UseCaseHandler.getInstance().execute(mVerifyCodeCase, mRequestValue, new UseCase.UseCaseCallback<VerifyCodeCase.ResponseValue>() {
      @Override
      public void onSuccess(VerifyCodeCase.ResponseValue response) {
        mDialog.dismiss();
        // The phone and country code are set on the returned user before it goes to the view,
        // which passes it on to the reset screen.
        response.getResetPwdUser().setMobile(phone);
        response.getResetPwdUser().setCountryCode(mView.getCountryCode());
        mView.onSmsVerifySuccess(response.getResetPwdUser());
      }

      @Override
      public void onError(int errorCode, String exception) {
        mDialog.dismiss();
        if (TextUtils.isEmpty(exception)) {
          mView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
        } else {
          mView.showErrorMessage(exception);
        }
      }
    });
  }

  @Override
  public void start() {

  }

}
