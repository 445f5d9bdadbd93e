/*
 * Logs a user in with a session id, mobile number and SMS code, then stores the returned User in
 * three places: Global.UserInfo.CurrentUser, the login user kept through the configuration, and
 * the user database. The request is sent as a parameter map and signed with MD5. onSuccess fires
 * only after all three writes, so the callback sees a user that is already stored.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.MD5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with a mobile number and its SMS code (ssl/identityLoginToken.do), under the session id
 * that ssl/systime.do gave, and keeps the user as the login user, as RegisterCase does.
 */
public class IdentityLoginCase extends UseCase<IdentityLoginCase.RequestValues, IdentityLoginCase.ResponseValue> {
    private Context mContext;

    private RegisterRepository mRepository;
    private ConfigurationEx configuration;

    public IdentityLoginCase(Context context) {
        mContext = context;
        mRepository = new RegisterRepository(context);
        // The configuration is read once here and passed to LoginUserManager when the login user
        // is recorded.
        configuration = ApplicationController.getConfiguration(context);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        Map<String, String> params = new HashMap<>();
        params.put("__sid", values.getSid());
        params.put("mobile", values.getMobile());
        params.put("code", values.getCode());
        StringBuffer sb = new StringBuffer();
        // The signature covers sid, mobile, code, the key and the Android UUID in that order. The
        // order inside the HashMap does not matter, but each value here must match its map value
        // exactly.
        sb.append(values.getSid()).append(values.getMobile()).append(values.getCode()).append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        params.put("signature", MD5Util.MD5(sb.toString()));
        ClientRecvObject recvObject = mRepository.smsLogin(params);
        // Passing null means a missing answer reports -1 with no message, where the other cases
        // pass the network-busy text.
        if (checkAnswer(mContext, recvObject, null)) {
            User user = (User) recvObject.getClientData();
            // A successful answer without a User is still treated as a failure, reported as -1
            // with no message.
            if (user == null) {
                getUseCaseCallback().onError(-1, null);
                return;
            }
            // The login time is stamped here on the device and then copied into the stored record,
            // so the current user and the stored user agree.
            user.setLastLoginTime(new Date());
            user.setUserType(User.USER_NOSSO_TYPE);
            // If the server left the mobile number empty, the number the user entered is kept
            // instead.
            if (TextUtils.isEmpty(user.getMobileNumber())) {
                user.setMobileNumber(values.getMobile());
            }
            Global.UserInfo.CurrentUser = user;
            LoginUserManager.setLoginUser(configuration, user);
            UserStoreBo userStoreBo = new UserStoreBo();
            userStoreBo.setUserName(user.getUserName());
            userStoreBo.setUser(user);
            userStoreBo.setLastLoginTime(user.getLastLoginTime());
            UserDBDataManager.addUser(mContext, userStoreBo, true);
            getUseCaseCallback().onSuccess(new ResponseValue(user));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private String sid;
        private String mobile;
        private String code;

        public RequestValues(String sid, String mobile, String code) {
            this.sid = sid;
            this.mobile = mobile;
            this.code = code;
        }

        public String getSid() {
            return sid;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCode() {
            return code;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private User user;

        public ResponseValue(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }
    }
}
