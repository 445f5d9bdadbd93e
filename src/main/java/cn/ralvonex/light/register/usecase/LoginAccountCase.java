/*
 * Logs a user in by building a parameter map from the session id, mobile, mobile token and user
 * name, signing it with MD5, and sending it through RegisterRepository.smsLogin. The reply is
 * checked in three steps: no reply, a reply marked unsuccessful, and a successful reply without a
 * User. On success the returned User is stamped with the current time and stored as the login user
 * in the shared configuration. It is also saved to the user database, the daily auto-login text is
 * set to today, and the callback gets a ResponseValue. Only after that are default subscriptions
 * added.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.util.AddDefaultSubscriptionUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.MD5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginAccountCase extends UseCase<LoginAccountCase.RequestValues, LoginAccountCase.ResponseValue> {

     private final RegisterRepository mRepository;

    private final Context mContext;

    /**
     * Read once in the constructor and shared by the login-user store, the daily auto-login text
     * and the default subscription step.
     */
    private final ConfigurationEx configuration;

    public LoginAccountCase(Context context) {
        mContext = context;
        mRepository = new RegisterRepository(context);
        configuration = ApplicationController.getConfiguration(context);
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        Map<String, String> params = new HashMap<>();
        params.put("__sid", requestValues.get_sid());
        String mobile = requestValues.getMobile();
        params.put("mobile", mobile);
        params.put("mobileToken", requestValues.getMobileToken());
        String userName = requestValues.getUserName();
        params.put("userName", userName);
        // The signed string joins mobile, mobile token, user name, CountryUtil key and Android
        // UUID in that order with no separators, so reordering changes the hash; a null field adds
        // the text "null" here while the map keeps a null value.
        StringBuffer signature = new StringBuffer();
        signature.append(mobile).append(requestValues.getMobileToken()).append(userName)
                .append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        params.put("signature", MD5Util.MD5(signature.toString()));
        // A null reply and a successful reply with no User both end in error code -1 with no
        // message; only an unsuccessful reply passes on the server's own code and message.
        ClientRecvObject clientRecvObject = mRepository.smsLogin(params);
        if (clientRecvObject == null) {
            getUseCaseCallback().onError(-1, null);
        } else if (!clientRecvObject.isSuccess()) {
            getUseCaseCallback().onError(clientRecvObject.getErrorCode(), clientRecvObject.getMessage());
        } else {
            // The cast assumes the client data is a User; any other type throws ClassCastException
            // before the callback runs.
            User user = (User) clientRecvObject.getClientData();
            if (user == null) {
                getUseCaseCallback().onError(-1, null);
            } else {
                Date now = new Date();
                // The time is set before storing so both LoginUserManager and the UserStoreBo
                // record the same login time.
                user.setLastLoginTime(now);
                LoginUserManager.setLoginUser(configuration, user);
                UserStoreBo userStore = new UserStoreBo();
                userStore.setUserName(user.getUserName());
                userStore.setUser(user);
                userStore.setLastLoginTime(user.getLastLoginTime());
                UserDBDataManager.addUser(mContext, userStore, true);

                // 自动登录成功，设置自动登录完成
                String today = DateUtils.getDayValue();
                configuration.setDailyAutoLoginText(today);
                // The callback fires before default subscriptions are added, so the caller is told
                // of success before that last step has run.
                getUseCaseCallback().onSuccess(new ResponseValue(user));
                // 添加默认订阅

                AddDefaultSubscriptionUtils.addDefaultSubscription(mContext, user, configuration);
            }
        }
    }

    /**
     * Plain holder whose four values are sent and signed as given; none is checked for null or
     * empty.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private String _sid;

        private String mobile;
        private String mobileToken;
        private String userName;

        public RequestValues(String _sid, String mobile, String mobileToken, String userName) {
            this._sid = _sid;
            this.mobile = mobile;
            this.mobileToken = mobileToken;
            this.userName = userName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMobileToken() {
            return mobileToken;
        }

        public String getUserName() {
            return userName;
        }

        public String get_sid() {
            return _sid;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setMobileToken(String mobileToken) {
            this.mobileToken = mobileToken;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void set_sid(String _sid) {
            this._sid = _sid;
        }
    }

    /**
     * Carries the same User object that was stored as the login user and saved to the database.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private User user;

        public ResponseValue(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

}
