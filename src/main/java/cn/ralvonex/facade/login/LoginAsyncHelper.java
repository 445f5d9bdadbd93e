/*
 * Runs a username and password login on a LoadDataAsyncTask worker thread and reports the outcome
 * in the completion callback. onGetAsyncLoadData picks a previous user and calls
 * UserConnector.loginEncrypt. On success it stamps and stores the user, makes it the main account,
 * records the login day and downloads the avatar. onGetAsyncLoadDataCompleted then sends the
 * returned ClientRecvObject to the success, mobile-binding or failure callback. The two
 * constructors differ in whether the password is encrypted here or taken as already stored on a
 * User.
 */
package cn.ralvonex.facade.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.facade.R;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ImageUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 用户登录异步任务
 */
public class LoginAsyncHelper implements AsyncLoadDataListener {

    private final Activity activity;
    private final Configuration configuration;
    private final LoginAysncCallBackListener loginAysncCallBackListener;
    /**
     * Null when built from credentials; when set, it is passed back to the failure callbacks and
     * supplies a missing mobile number.
     */
    private final User mPreLoginedUser; // 需要登录的用户信息
    private final String username; // 用户名
    /**
     * In the credentials constructor this holds CompressEncrypt output; in the other it is the
     * User's stored password, so it is sent and saved in the same form either way.
     */
    private final String password; // 密码（零时存储）
    /**
     * Stays null when no Activity is given, which skips the avatar download.
     */
    private String portraitDir = null; // 头像存放目录
    /**
     * This and key stay null in the User-based constructor and are passed to loginEncrypt as null.
     */
    private String picCode; // 图片验证码
    private String key; // 登录加密key

    /**
     * 异步登录回调函数
     */
    public interface LoginAysncCallBackListener {
        /**
         * 登录成功
         */
        void onLoginSuccessed(User user);

        /**
         * 后台线程中登录成功、保存用户信息之前回调
         */
        void onLoginAsyncProcessing(User user);

        /**
         * 登录失败回调，返回false时显示默认的错误信息
         */
        boolean onLoginFailed(Context context, //
                              ClientRecvObject clientRecvObject, User preUser);

        /**
         * 后台线程中登录失败回调
         */
        void onLoginFailedExcutedBg(ClientRecvObject clientRecvObject, User preUser);

        /**
         * 需要绑定手机号
         */
        void onBindingMobile(User user);
    }

    /**
     * Fills loginId into a string resource format to build the avatar URL.
     */
    private String getBigAvatarUrl(Context context, int loginId) {
        String tianyauseravatarurl = context.getString(R.string.tianyauseravatarurl_format);
        return String.format(tianyauseravatarurl, loginId);
    }

    public LoginAsyncHelper(Activity pContext, Configuration configuration, //
                            String username, String password, String picCode, String key, //
                            LoginAysncCallBackListener pLoginAysncCallBackListener) {
        this.activity = pContext;
        this.configuration = configuration;
        this.mPreLoginedUser = null;
        this.username = username;
        // Encrypted once here, so the value sent to the server is the same one saved on the user
        // afterwards.
        this.password = CompressEncrypt.encrypthexstring(password);
        this.picCode = picCode;
        this.key = key;
        this.loginAysncCallBackListener = pLoginAysncCallBackListener;
        if (pContext != null) {
            portraitDir = ImageUtils.getPortraitDir(pContext);
        }
    }

    public LoginAsyncHelper(Activity pContext, Configuration configuration, //
                            User pPreLoginedUser, //
                            LoginAysncCallBackListener pLoginAysncCallBackListener) {
        this.activity = pContext;
        this.configuration = configuration;
        // pPreLoginedUser must be non-null, since username and password are read from it next.
        this.mPreLoginedUser = pPreLoginedUser;
        this.username = mPreLoginedUser.getUserName();
        this.loginAysncCallBackListener = pLoginAysncCallBackListener;
        this.password = mPreLoginedUser.getPassword();
        if (pContext != null) {
            portraitDir = ImageUtils.getPortraitDir(pContext);
        }
    }

    /**
     * Only starts the given task; that task is expected to call back into this listener.
     */
    public void execute(LoadDataAsyncTask pLoadDataAsyncTask) {
        pLoadDataAsyncTask.execute();
    }

    /**
     * Runs on the background thread, and its return value becomes pObject of
     * onGetAsyncLoadDataCompleted. On failure, or when the response has no User, the server
     * response is returned unchanged.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask pLoadDataAsyncTask,
                                     Object pObject) {
        User preUser = mPreLoginedUser;
        // The "reLogin" argument forces a login with no previous user, even one given to the
        // constructor.
        if (pObject instanceof String && "reLogin".equals(pObject)) {
            preUser = null; // 重新登录时不使用之前的用户信息

        } else if (preUser == null) { // 从已保存的账号中查找同名用户
            // When no user was given, the saved accounts are searched by exact username; the first
            // match is used, and with none preUser stays null.
            List<UserStoreBo> userList = UserDBDataManager.getUserList(activity);
            if (userList != null) {
                for (UserStoreBo bo : userList) {
                    User u = bo.getUser();
                    if (u != null && username.equals(u.getUserName())) {
                        preUser = u;
                        break;
                    }
                }
            }
        }
        // A null result is handled below the same way as an unsuccessful one.
        ClientRecvObject clientRecvObject = UserConnector.loginEncrypt(activity, username, password, picCode, key, preUser);
        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
            if (loginAysncCallBackListener != null) {
                // Passes the constructor's user, not the one found among the saved accounts.
                loginAysncCallBackListener.onLoginFailedExcutedBg(clientRecvObject, mPreLoginedUser);
            }
            return clientRecvObject;
        }
        User user = (User) clientRecvObject.getClientData();
        // A success response without a User is returned as is, so nothing is stored and the
        // completion handler fires no callback.
        if (user == null) {
            return clientRecvObject;
        }

        // Called before the user is changed and saved, so the listener sees the User as the server
        // returned it.
        if (loginAysncCallBackListener != null) {
            loginAysncCallBackListener.onLoginAsyncProcessing(user);
        }

        // 登录成功后，保存用户的登录时间
        user.setLastLoginTime(new Date());
        // The server's password field is overwritten only when a password is held here.
        if (!TextUtils.isEmpty(password)) {
            // 保存密码
            user.setPassword(password);
        }
        // Every login handled here marks the user as User.USER_NOSSO_TYPE.
        user.setUserType(User.USER_NOSSO_TYPE);

        // 服务器未返回手机号时，沿用之前用户的手机号
        if (TextUtils.isEmpty(user.getMobileNumber()) && null != this.mPreLoginedUser
                && !TextUtils.isEmpty(mPreLoginedUser.getMobileNumber())) {
            user.setMobileNumber(mPreLoginedUser.getMobileNumber());
        }

        // Called after all field changes, so the login manager holds the final user.
        LoginUserManager.setLoginUser(configuration, user);

        UserStoreBo userStoreBo = new UserStoreBo();
        userStoreBo.setUserName(user.getUserName());
        userStoreBo.setUser(user);
        userStoreBo.setLastLoginTime(user.getLastLoginTime());

        // 保存登录过的账号
        UserDBDataManager.addUser(activity, userStoreBo, true);
        // 用户登录过后，将其状态修改为主账号
        UserDBDataManager.changeMainAccount(activity, userStoreBo);

        // 记录当天的登录日期
        String time = DateUtils.getDayValue();
        // Stores the value of DateUtils.getDayValue in the configuration on each successful login.
        configuration.setDailyAutoLoginText(time);

        // 下载登录用户的头像，文件以登录ID命名
        if (!TextUtils.isEmpty(portraitDir)) {
            File portraitDirFile = new File(portraitDir);
            if (!portraitDirFile.exists()) {
                // Creates any missing parent directories as well.
                portraitDirFile.mkdirs();
            }
            // portraitDir is joined directly to the login ID, so it is expected to end with a
            // separator; the file has no extension.
            String target = portraitDir + user.getLoginId();
            String url = getBigAvatarUrl(activity, user.getLoginId());
            ImageUtils.downloadCoverLocal(activity, url, target);
        }

        return clientRecvObject;
    }

    /**
     * Runs with the background step's return value. Success with a User goes to onLoginSuccessed,
     * and error code LOGIN_RESPONCE_UBBINDING_USER with a User goes to onBindingMobile. Anything
     * else, including null, counts as failure. A success or binding response without a User
     * triggers nothing.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object pLoadDataAsyncTask,
                                            Object pObject) {
        ClientRecvObject clientRecvObject = (ClientRecvObject) pObject;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            User user = (User) clientRecvObject.getClientData();
            // 登录成功回调
            if (user != null) {
                if (loginAysncCallBackListener != null) {
                    loginAysncCallBackListener.onLoginSuccessed(user);
                }
            }
        } else if (clientRecvObject != null
                && clientRecvObject.getErrorCode() == ClientRecvObject.LOGIN_RESPONCE_UBBINDING_USER) {
            // 需要绑定手机号
            User user = (User) clientRecvObject.getClientData();
            if (user != null) {
                if (loginAysncCallBackListener != null) {
                    loginAysncCallBackListener.onBindingMobile(user);
                }
            }
        } else {
            // The listener returns true when it has handled the failure itself; a false return or
            // a missing listener shows the default error.
            boolean executeDefault = false; // 是否执行ClientMessageUtils.showErrorMessage
            if (loginAysncCallBackListener != null) {
                executeDefault = !loginAysncCallBackListener.onLoginFailed(activity, clientRecvObject, mPreLoginedUser);
            } else {
                executeDefault = true;
            }
            if (executeDefault) {
                ClientMessageUtils.showErrorMessage(activity, clientRecvObject);
            }
        }
    }

    /**
     * Cancellation is ignored, and no callback reaches the listener.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object pLoadDataAsyncTask) {

    }
}
