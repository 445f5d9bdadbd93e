/*
 * Makes a stored account the main account of its mobile number and reports the outcome to the
 * calling screen. The finish button starts a background load whose work is onGetAsyncLoadData: if
 * the stored account is already the logged-in one it only sends the main uid request; otherwise it
 * logs in first (SSO accounts through loginOpen, others through loginEncrypt), saves the new login
 * and then sends the request. onGetAsyncLoadDataCompleted reads the loginFailed flag and
 * newStoreBo written there, shows a toast or error, and on success closes via onBack after 500 ms.
 * onBack, reached also from the back key and the upbar, turns the flags into the result intent.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MainAccountBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ForumFavoriteHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.Date;

/**
 * 设为主账号
 */
public class SetMainAccountActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListenerEx, View.OnClickListener {
   public static final String IN_PARAM_USER = "in_param_user";
   private static final String STATE_USER = "state_user";
   /**
    * Server message meaning success; when it matches, a localized success string is shown instead
    * of the raw text.
    */
   private static final String SUCCESS ="成功";
   private View mainContent;
   private UpbarView upbar;
   /**
    * Store entry handed back in the result: the original entry when no login was needed, or a
    * fresh one built from the login response.
    */
   private UserStoreBo newStoreBo;
   private UserStoreBo user;
   private TextView tip;
   private Button btnFinish;
   private boolean exchangeAccount =false;
   private boolean loginFailed =false;
   private boolean success =false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.set_main_account_activity);
      mainContent = findViewById(R.id.maincontent);
      upbar = (UpbarView) findViewById(R.id.top);
      tip =(TextView)findViewById(R.id.tip);
      btnFinish =(Button)findViewById(R.id.finish);
      btnFinish.setOnClickListener(this);
      // The saved copy wins over the intent, so an account replaced after a login survives
      // recreation.
      if (savedInstanceState != null) {
         user = (UserStoreBo) savedInstanceState.getSerializable(STATE_USER);
      } else {
         user = (UserStoreBo) getIntent().getSerializableExtra(IN_PARAM_USER);
      }
      // Without an account there is nothing to set, so the screen closes before any view is
      // filled.
      if (user == null || user.getUser() == null) {
         finish();
         return;
      }
      upbar.setLeftButtonText(user.getUserName());
      upbar.getBtLeftTextButton().setVisibility(View.VISIBLE);
      upbar.setUpbarCallbackListener(this);
      // Applies the current theme colors once at start.
      onNightModeChanged();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putSerializable(STATE_USER, user);
   }

   @Override
   public void onUpbarButtonClick(View v, int btn, String title) {
      // Only button 0, the left button showing the account name, is handled, and it leaves the
      // same way as the back key.
      if (btn == 0) {
         onBack();
      }
   }

   @Override
   public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
      if (user == null || user.getUser() == null) {
         return null;
      }
      User oldUser = user.getUser();
      ConfigurationEx configuration = ApplicationController.getConfiguration(this);
      User loginUser = LoginUserManager.getLoginUser(configuration);
      // Login ids are compared directly; a match means the account is already signed in, so no
      // login runs and exchangeAccount stays as it was.
      if (loginUser != null && loginUser.getLoginId() == oldUser.getLoginId()) {
         newStoreBo = user;
         return UserConnector.setMobileMainUid(this, loginUser.getLoginId() + "", loginUser);
      }
      ClientRecvObject object;
      int userType =oldUser.getUserType();
      if(userType==User.USER_SSO_TYPE) {
         object =UserUtils.loginOpen(this, oldUser, false);
      }else{
        object = UserConnector.loginEncrypt(this, null, null, null, null, oldUser);
      }
      if (object != null && object.isSuccess()) {
         loginFailed =false;
         // Set only once the stored account is logged in, so a failed login leaves onBack
         // reporting RESULT_CANCELED.
         exchangeAccount = true;
         // The returned user keeps the stored account's type and borrows its mobile number when
         // the server sent none, so the new stored entry still carries both.
         User rtnUser = (User) object.getClientData();
         rtnUser.setLastLoginTime(new Date());
         rtnUser.setUserType(userType);
         if(TextUtils.isEmpty(rtnUser.getMobileNumber())&& !TextUtils.isEmpty(oldUser.getMobileNumber())){
        	 rtnUser.setMobileNumber(oldUser.getMobileNumber());
         }
         LoginUserManager.setLoginUser(configuration, rtnUser);
         newStoreBo =new UserStoreBo();
         newStoreBo.setUserName(rtnUser.getUserName());
         newStoreBo.setUser(rtnUser);
         newStoreBo.setLastLoginTime(rtnUser.getLastLoginTime());
         user =newStoreBo;
         // The account is persisted and given default favorites before the main uid request, so
         // they remain even if that request fails.
         UserDBDataManager.addUser(this, user, true);
         ForumFavoriteHelper.insertDefaultFavoriteModule(this, rtnUser.getLoginId());
         return UserConnector.setMobileMainUid(this, rtnUser.getLoginId() + "", rtnUser);
      } else {
         loginFailed = true;
         // The failed login object is returned so the completion callback can show its error.
         return object;
      }
   }

   @Override
   public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {
   }

   @Override
   public void onGetAsyncLoadDataCompleted(Object param, Object result) {
      // Reset on each completion so a prior success does not carry into onBack.
      success =false;
      // A null result, such as when no account was set, ends here with no message.
      if (result != null) {
         ClientRecvObject object = (ClientRecvObject) result;
         if(loginFailed) {
            ClientMessageUtils.showErrorMessage(this, object);
         }
         if (object != null && object.isSuccess()) {
            Object clientData = object.getClientData();
            if (clientData != null && clientData instanceof MainAccountBo) {
               MainAccountBo bo = (MainAccountBo) clientData;
               // The main uid response can carry the bound mobile number, which then updates the
               // entry returned to the caller.
               if (!TextUtils.isEmpty(bo.getMobile()) && newStoreBo != null) {
                  User storedUser = newStoreBo.getUser();
                  if (storedUser != null) {
                     storedUser.setMobileNumber(bo.getMobile());
                     newStoreBo.setUser(storedUser);
                  }
               }
            }
            success =true;
            if (object.getMessage().equals(SUCCESS)) {
               ContextUtils.showToast(this, R.string.setting_success);
            } else {
               ContextUtils.showToast(this, object.getMessage());
            }
            // Posting through the button's view runs onBack on the UI thread 500 ms after the
            // toast is shown.
            btnFinish.postDelayed(new Runnable() {
               @Override
               public void run() {
                  onBack();
               }
            }, 500);
         }else if (!loginFailed) {
            // A failed login was shown above. For the main uid request, error code 0 carries no
            // useful text, so the generic failure message is used.
            if(object.getErrorCode() ==0){
               object.setMessage(getString(R.string.set_main_account_error));
            }
            ClientMessageUtils.showErrorMessage(this, object);
         }
      }
   }

   @Override
   public void onGetAsyncLoadDataCanceled(Object param) {
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.finish) {
         // Each tap starts a new task with this activity as both context and listener, a null
         // param and the submit label.
         LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(SetMainAccountActivity.this, SetMainAccountActivity.this, null,
               getString(R.string.submit));
         loadDataAsyncTask.execute();
      }
   }

   private void onBack() {
      // With neither a login nor a main uid change, the caller gets RESULT_CANCELED and no data.
      // Otherwise RESULT_OK carries the entry and both flags: a login that succeeded but whose
      // main uid request failed gives data_changed true and constant_is_memeber false.
      if (!success && !exchangeAccount) {
         setResult(Activity.RESULT_CANCELED);
      } else {
         Intent intent = new Intent();
         intent.putExtra("constant_data", newStoreBo);
         intent.putExtra("data_changed", exchangeAccount);
         intent.putExtra("constant_is_memeber", success);
         setResult(Activity.RESULT_OK, intent);
      }
      finish();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The back key goes through onBack so a result is set, and returning true stops the default
      // handling.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         onBack();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onNightModeChanged() {
      upbar.onNightModeChanged();
      mainContent.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
      tip.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
   }
}
