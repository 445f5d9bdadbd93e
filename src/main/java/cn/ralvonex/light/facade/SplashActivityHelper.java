/*
 * Runs the splash-screen start-up. startConnect picks one of two AsyncTasks: one logs in the user
 * already held in the configuration, and the other restores the last stored user from the database
 * and logs it in. Both work on a background thread. If the network is up, both then fetch the
 * splash plan on a separate thread that is not waited for. Both report through SplashCallback:
 * onBeforeSplashTask, onBeforeLoginUser and onLoginSuccessed fire on the worker thread, then
 * onAfterSplashTask or onLoginFailed fire from onPostExecute. Each task holds the activity weakly
 * and stops when it has been collected.
 */
package cn.ralvonex.light.facade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SplashPlan;
import cn.ralvonex.bo.SplashPlanImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.ConfigDBDataManager;
import cn.ralvonex.data.SplashPlanDBDataManager;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.network.SplashPlanConnector;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.option.RegisterTypeEnum;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class SplashActivityHelper {
   private static final String TAG = "SplashActivityHelper";
   private final Activity splashActivity;
   private final SplashCallback splashCallback;
   private final Configuration configuration;
   /**
    * threadSleep blocks its worker for this many milliseconds when there is no network or no
    * stored user to log in.
    */
   private static long SPLASH_TIME = 2000;

   public SplashActivityHelper(Activity activity, SplashCallback callback, Configuration configuration) {
      splashActivity = activity;
      this.splashCallback = callback;
      this.configuration = configuration;
   }

   /**
    * Runs one blocking download after another on the calling thread. An image without a URL is
    * skipped. A null local path leaves that image's stored path as it was.
    */
   private static void downloadAllImages(Activity activity, List<SplashPlanImage> images) {
      for (SplashPlanImage image : images) {
         if (image.getImageUrl() == null)
            continue;
         String path = ImageUtils.downloadAndFetchLocalPath(activity, image.getImageUrl());
         if (path != null)
            image.setImagePath(path);
      }
   }

   /**
    * The plan is requested for the current screen size. The ngbEnable flag is written with commit,
    * which is synchronous. Images are downloaded and saved only for a festival plan that has
    * images. The register type becomes WEB only when regType is exactly "1"; null or any other
    * value gives CLIENT. It is stored both in the user configuration and in the config database
    * under "registertype".
    */
   private static void initSplashPlan(Activity activity) {
      ClientRecvObject result = SplashPlanConnector.getPlan(activity, ContextUtils.getScreenWidth(activity), ContextUtils.getScreenHeight(activity));
      if (result == null || !result.isSuccess() || (result.getClientData() == null))
         return;
      final SplashPlan plan = (SplashPlan) result.getClientData();
      boolean ngbEnable = plan.isNgbEnable();
      SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(activity).edit();
      sp.putBoolean("ngbEnable", ngbEnable);
      sp.commit();
      if (plan.isFestival() && plan.getImages() != null && !plan.getImages().isEmpty()) {
         downloadAllImages(activity, plan.getImages());
         //保存切屏图片
         SplashPlanDBDataManager.saveOrUpdateSplashPlanImage(activity, plan.getImages());
      }
      String registType = plan.getRegType();
      //更改注册方式
      RegisterTypeEnum registerTypeEnum = RegisterTypeEnum.CLIENT;
      if (registType != null && registType.equals("1")) {
         registerTypeEnum = RegisterTypeEnum.WEB;
      }
      UserConfigurationUtils.getConfig(activity).setRegisterType(registerTypeEnum);
      //保存到数据库
      ConfigDBDataManager.saveConfig(activity, "registertype", registerTypeEnum.to() + "");
   }

   public void startConnect() {
      final User loginUser = LoginUserManager.getLoginUser(configuration);
      if (loginUser != null) {
         // Each call creates a new cached thread pool, so the task never shares an executor with
         // other AsyncTasks.
         new SplashConnectAsyncTask(splashActivity, this, loginUser, configuration).executeOnExecutor(Executors.newCachedThreadPool());
      } else {
         new LoginConnectAsyncTask(splashActivity, this, configuration).executeOnExecutor(Executors.newCachedThreadPool());
      }
   }

   /**
    * 启动页回调接口
    */
   public interface SplashCallback {
      void onBeforeSplashTask();

      void onAfterSplashTask();

      void onBeforeLoginUser(User user);

      void onLoginSuccessed(User user);

      void onLoginFailed(User user, LoginResult loginResult);
   }

   /**
    * Carries the outcome back to onPostExecute. When result is true the flow continues to
    * onAfterSplashTask, and when it is false onLoginFailed receives this object. code is 0 if the
    * activity was gone, 10 if no stored user exists, 1 by default, or the server's error code.
    */
   public static class LoginResult {
      /**
       * 登录成功
       */
      boolean result;
      /**
       * 提示信息
       */
      private String message;
      /**
       * 错误码
       */
      public int code;
      /**
       * 首次映射的用户
       */
      private User user;

      /**
       * 登录信息
       *
       * @param result 结果
       * @param code   错误码
       */
      public LoginResult(boolean result, int code) {
         this.result = result;
         this.code = code;
      }

      public String getMessage() {
         return message;
      }

      public User getUser() {
         return user;
      }

      public boolean isResult() {
         return result;
      }

      public void setCode(int code) {
         this.code = code;
      }

      public void setMessage(String message) {
         this.message = message;
      }

      public void setResult(boolean result) {
         this.result = result;
      }

      public void setUser(User user) {
         this.user = user;
      }
   }

   private class SplashConnectAsyncTask extends AsyncTask<Void, User, LoginResult> {
      private final WeakReference<Activity> splashActivityReference;
      private final SplashActivityHelper splashHelper;
      private final User mLoginUser;
      private final Configuration configuration;

      public SplashConnectAsyncTask(Activity activity, SplashActivityHelper helper, User user, Configuration configuration) {
         this.splashActivityReference = new WeakReference<>(activity);
         this.splashHelper = helper;
         this.mLoginUser = user;
         this.configuration = configuration;
      }

      /**
       * 登录
       *
       * @param appContext 上下文
       * @return 登录结果
       */
      private LoginResult login(Context appContext) {
         // The default failure is code 1. Offline, it waits SPLASH_TIME and reports success
         // without logging in. A non-SSO user logs in with the mobile number, or the user name if
         // the number is empty, plus the stored password. On success the returned key, active
         // flag, cookie and current time are copied into mLoginUser, which is then stored as the
         // login user and in the user database.
         LoginResult result = new LoginResult(false, 1);
         if (mLoginUser == null)
            return result;

         ClientRecvObject response;
         // 检查网络连接
         if (!ContextUtils.checkNetworkConnection(appContext)) {
            // 休眠即可
            threadSleep();
            return new LoginResult(true, 1);
         }
         // 注册用户，登录操作
         if (mLoginUser.getUserType() != User.USER_SSO_TYPE) {
            String password = mLoginUser.getPassword();
            String loginName = mLoginUser.getMobileNumber();
            if (TextUtils.isEmpty(loginName)) {
               loginName = mLoginUser.getUserName();
            }
            // 检查登录用户名称
            if (TextUtils.isEmpty(loginName))
               return result;
            response = UserConnector.fastLogin(appContext, loginName, password, mLoginUser);
            // 保存登录信息
            if (response != null && response.isSuccess() && (response.getClientData() != null)) {
               User userInfo = (User) response.getClientData();
               mLoginUser.setLoginKey(userInfo.getLoginKey());
               mLoginUser.setActived(userInfo.isActived());
               mLoginUser.setLastLoginTime(new Date());
               mLoginUser.setCookie(userInfo.getCookie());
               LoginUserManager.setLoginUser(configuration, mLoginUser);
               UserStoreBo userStoreBo = new UserStoreBo();
               userStoreBo.setUser(mLoginUser);
               userStoreBo.setUserName(mLoginUser.getUserName());
               userStoreBo.setLastLoginTime(mLoginUser.getLastLoginTime());
               //更新用户信息
               UserDBDataManager.addUser(appContext, userStoreBo, true);
               splashHelper.onLoginSuccessed(mLoginUser);
               result.setResult(true);
               return result;
            }
         } else {
            // The SSO branch passes the application context. A success with no user data still
            // counts as a failure.
            response = UserUtils.loginOpen(appContext.getApplicationContext(), mLoginUser, true);
            if (response != null && response.isSuccess()) {
               User userInfo = (User) response.getClientData();
               if (userInfo == null)
                  return result;
               mLoginUser.setLoginKey(userInfo.getLoginKey());
               mLoginUser.setActived(userInfo.isActived());
               mLoginUser.setLastLoginTime(new Date());
               mLoginUser.setCookie(userInfo.getCookie());
               LoginUserManager.setLoginUser(configuration, mLoginUser);
               UserStoreBo userStoreBo = new UserStoreBo();
               userStoreBo.setUser(mLoginUser);
               userStoreBo.setUserName(mLoginUser.getUserName());
               userStoreBo.setLastLoginTime(mLoginUser.getLastLoginTime());
               UserDBDataManager.addUser(appContext, userStoreBo, true);
               splashHelper.onLoginSuccessed(mLoginUser);
               result.setResult(true);
               return result;
            }
         }

         if (response != null) {
            // A connection error is reported as success, so the splash goes on without a fresh
            // login.
            if (response.getErrorCode() == ClientRecvObject.RESPONCE_ERROR_CONNECTERROR) {
               result.setResult(true);
               return result;
            }
            result.setCode(response.getErrorCode());
            result.setMessage(response.getMessage());
            // Only for the unbound-user error is the server's user attached, and only when it is a
            // first mapping. A failed cast is caught so that the result is still returned.
            if (response.getErrorCode() == ClientRecvObject.LOGIN_RESPONCE_UBBINDING_USER) {
               try {
                  User user = (User) response.getClientData();
                  if (user != null && user.isFirstMapping()) {
                     result.setUser(user);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
         return result;
      }

      @Override
      protected LoginResult doInBackground(Void... params) {
         // These callbacks run on the AsyncTask worker thread. onBeforeLoginUser fires only after
         // login has finished, including any onLoginSuccessed it triggered.
         final Activity splashActivity = splashActivityReference.get();
         if (splashActivity == null)
            return new LoginResult(false, 0);
         splashHelper.onBeforeSplashTask();
         final LoginResult result = login(splashActivity);
         splashHelper.onBeforeLoginUser(mLoginUser);
         // The plan fetch is not awaited, so onPostExecute can run before the plan has been saved.
         if (ContextUtils.checkNetworkConnection(splashActivity))
            new Thread(new Runnable() {
               @Override
               public void run() {
                  initSplashPlan(splashActivity);
               }
            }).start();
         return result;
      }

      @Override
      protected void onPostExecute(LoginResult result) {
         // Runs on the main thread. Nothing is reported if the activity has been collected.
         final Activity splashActivity = splashActivityReference.get();
         if (splashActivity == null)
            return;
         //如果登录成功
         if (result.result) {
            splashHelper.onAfterSplashTask();
         } else {
            //如果登录失败
            splashHelper.onLoginFailed(mLoginUser, result);
         }
      }
   }

   /**
    * An interrupt ends the wait early and is only printed.
    */
   private static void threadSleep() {
      try {
         Thread.sleep(SPLASH_TIME);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }

   /**
    * Before forwarding, records today's value from DateUtils.getDayValue as the daily auto-login
    * text. Both login tasks call this from their worker thread.
    */
   private void onLoginSuccessed(User user) {
      final String dateText = DateUtils.getDayValue();
      configuration.setDailyAutoLoginText(dateText);
      splashCallback.onLoginSuccessed(user);
   }

   private void onLoginFailed(User user, LoginResult loginResult) {
      splashCallback.onLoginFailed(user, loginResult);
   }

   private void onAfterSplashTask() {
      splashCallback.onAfterSplashTask();
   }

   private void onBeforeLoginUser(User user) {
      splashCallback.onBeforeLoginUser(user);
   }

   private void onBeforeSplashTask() {
      splashCallback.onBeforeSplashTask();
   }

   private class LoginConnectAsyncTask extends AsyncTask<Void, User, LoginResult> {
      private final WeakReference<Activity> splashActivityReference;
      private final SplashActivityHelper splashHelper;
      private final Configuration configuration;
      private User lastLoginUser;

      public LoginConnectAsyncTask(Activity activity, SplashActivityHelper helper, Configuration config) {
         this.splashActivityReference = new WeakReference<>(activity);
         this.splashHelper = helper;
         this.configuration = config;
      }

      @Override
      protected LoginResult doInBackground(Void... params) {
         // The field this.lastLoginUser holds the User, while the local lastLoginUser holds its
         // UserStoreBo record. The record is looked up with the key from
         // configuration.getLastLoginUser().
         LoginResult result = new LoginResult(false, 1);
         final Activity activity = splashActivityReference.get();
         if (activity == null)
            return result;
         // 开始查找
         splashHelper.onBeforeSplashTask();
         final UserStoreBo lastLoginUser = UserDBDataManager.getLastLoginUser(activity, configuration.getLastLoginUser());
         if (lastLoginUser != null) {
            this.lastLoginUser = lastLoginUser.getUser();
         }
         // With no stored user, the task waits and then fails with code 10. onLoginFailed then
         // receives a null user.
         if (this.lastLoginUser == null) {
            // 睡眠吧
            threadSleep();
            result.setCode(10);
            return result;
         }
         if (this.lastLoginUser != null) {
            splashHelper.onBeforeLoginUser(this.lastLoginUser);
            ClientRecvObject response;
            User loginUser = null;
            // SSO users go through loginOpen with the activity itself. Other users call fastLogin
            // with null name and password, so only the stored user object is sent.
            if (ContextUtils.checkNetworkConnection(activity)) {
               final User storedUser = lastLoginUser.getUser();
               if (storedUser.getUserType() == User.USER_SSO_TYPE) {
                  response = UserUtils.loginOpen(activity, storedUser, true);
               } else {
                  response = UserConnector.fastLogin(activity, null, null, storedUser);
               }
               if (response != null) {
                  if (response.isSuccess()) {
                     loginUser = (User) response.getClientData();
                  } else {
                     int errorCode = response.getErrorCode();
                     // Code 3 ends the task as a failure. The user attached is storedUser,
                     // and only if it is a first mapping. loginUser is assigned but not used on
                     // this path.
                     if (response.getErrorCode() == ClientRecvObject.LOGIN_RESPONCE_UBBINDING_USER) {
                        result.setCode(errorCode);
                        // 绑定原来账号
                        try {
                           loginUser = (User) response.getClientData();
                           if (storedUser != null && storedUser.isFirstMapping()) {
                              result.setUser(storedUser);
                           }
                           return result;
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  }
               }
            } else {
               // 休眠
               threadSleep();
            }
            // 超过30天未登录,则需重新登录
            if (loginUser == null && !DateUtils.checkExpireByDay(lastLoginUser.getLastLoginTime(), 30)) {
               // When the server gave no user, the stored one is reused unless
               // DateUtils.checkExpireByDay reports its last login older than 30 days. That covers
               // being offline, a null response, a non-binding error or empty data.
               loginUser = lastLoginUser.getUser();
            }
            // If loginUser is still null here, no login user is stored, yet the result below is
            // still true, so the flow ends in onAfterSplashTask.
            if (loginUser != null) {
               this.lastLoginUser.setLoginKey(loginUser.getLoginKey());
               this.lastLoginUser.setActived(loginUser.isActived());
               this.lastLoginUser.setLastLoginTime(new Date());
               this.lastLoginUser.setCookie(loginUser.getCookie());
               // The record is updated from the user field and written back with the fresh login
               // time, so the next start finds this login.
               lastLoginUser.setUser(this.lastLoginUser);
               lastLoginUser.setLastLoginTime(this.lastLoginUser.getLastLoginTime());
               LoginUserManager.setLoginUser(configuration, this.lastLoginUser);
               UserDBDataManager.addUser(activity, lastLoginUser, true);
               splashHelper.onLoginSuccessed(this.lastLoginUser);
            }
         }
         // The plan is fetched the same way as in the other task and is not awaited.
         if (ContextUtils.checkNetworkConnection(activity))
            new Thread(new Runnable() {
               @Override
               public void run() {
                  initSplashPlan(activity);
               }
            }).start();
         result.setResult(true);
         return result;
      }

      @Override
      protected void onPostExecute(LoginResult result) {
         final Activity activity = splashActivityReference.get();
         if (activity == null)
            return;
         // 如果登录成功
         if (result.result) {
            splashHelper.onAfterSplashTask();
         } else {
            // 登录失败
            splashHelper.onLoginFailed(lastLoginUser, result);
         }
      }
   }
}
