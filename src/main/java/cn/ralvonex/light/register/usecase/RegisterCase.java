/*
 * Registers a new account by mobile number and SMS code, using a password the app generates
 * itself, and then signs the user in locally. executeUseCase builds and MD5-signs the request and
 * calls RegisterRepository.register. When the server returns a User, it is stored as the login
 * user, in the user database and in the users content provider. Today is also recorded as the
 * auto-login day and default subscriptions are added. The provider row written here holds the
 * username and encoded password that PasswordUpdateCase reads back when its old password is taken
 * from local storage.
 */
package cn.ralvonex.light.register.usecase;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.register.data.local.CountryCodeContentProvider;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.util.AddDefaultSubscriptionUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.MD5Util;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RegisterCase extends UseCase<RegisterCase.RequestValues, RegisterCase.ResponseValue> {
    private Context mContext;

    private RegisterRepository mRepository;
    /**
     * Taken from ApplicationController. It is used for the login user, the auto-login day and the
     * default subscriptions.
     */
    private ConfigurationEx configuration;

    public RegisterCase(Context context) {
        mContext = context;
        mRepository = new RegisterRepository(context);
        configuration = ApplicationController.getConfiguration(context);
    }

    @Override
    protected void executeUseCase(RegisterCase.RequestValues values) {
        // The capacity of 6 matches the most entries ever put; countryCode is the only optional
        // one.
        Map<String, String> params = new HashMap<>(6);
        params.put("uuid", values.getUuid());
        // An empty country code is left out of params, and appending it as an empty string adds
        // nothing to the signed text either.
        if (!TextUtils.isEmpty(values.getCountryCode())) {
            params.put("countryCode", values.getCountryCode());
        }
        params.put("mobile", values.getMobile());
        // Example: s = "3ffa8f3295a36cb9" (a random 64-bit value in hex) gives the password "pwd_3ffa8f3295a36cb9".
        // That password is encrypted before it is sent or stored, and the user never types it.
        String s = String.format("%016x", new SecureRandom().nextLong());
        String pwd = "pwd_" + s;
        // The same encoded value is reused for params, the signature, User.setPassword and the
        // provider row, so all of them agree.
        pwd = CompressEncrypt.encrypthexstring(pwd);
        params.put("dPassword", pwd);
        params.put("smsCode", values.getSmsCode());
        StringBuffer sb = new StringBuffer();
        // The signed order is uuid, country code, mobile, encoded password, SMS code, app key and
        // device id. The last two are not sent as params.
        sb.append(values.getUuid()).append(values.getCountryCode()).append(values.getMobile()).append(pwd).
                append(values.getSmsCode()).append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        String signature = MD5Util.MD5(sb.toString());
        params.put("signature", signature);
        ClientRecvObject recvObject = mRepository.register(params);
        if (recvObject == null) {
            getUseCaseCallback().onError(-1, null);
        } else if (!recvObject.isSuccess()) {
            getUseCaseCallback().onError(recvObject.getErrorCode(), recvObject.getMessage());
        } else {
            User user = (User) recvObject.getClientData();
            // A successful reply without a User is reported like a failed call: error -1 with no
            // message.
            if (user == null) {
                getUseCaseCallback().onError(-1, null);
            } else {

                // 保存用户信息
                user.setLastLoginTime(new Date());
                // The saved login user and database entry both carry the generated encoded
                // password.
                user.setPassword(pwd);
                LoginUserManager.setLoginUser(configuration, user);
                // 保存用户信息到数据库
                UserStoreBo userStoreBo = new UserStoreBo();
                userStoreBo.setUserName(user.getUserName());
                userStoreBo.setUser(user);
                userStoreBo.setLastLoginTime(user.getLastLoginTime());
                UserDBDataManager.addUser(mContext, userStoreBo, true);
                // 保存登录状态
                String dayValue = DateUtils.getDayValue();
                configuration.setDailyAutoLoginText(dayValue);
                // The callback fires before the provider insert and the default subscriptions. The
                // caller therefore receives the user while those two steps still run on this
                // thread.
                getUseCaseCallback().onSuccess(new ResponseValue(user));

                ContentValues cv = new ContentValues();
                cv.put("username", user.getUserName());
                cv.put("password", pwd);
                cv.put("userid", Integer.valueOf(user.getLoginId()));
                mContext.getContentResolver().insert(CountryCodeContentProvider.CONTENT_USERS, cv);

                // Default subscriptions are added last, after the user has been stored everywhere.
                AddDefaultSubscriptionUtils.addDefaultSubscription(mContext, user, configuration);
            }
        }
    }

    /**
     * All four values are sent and signed; only countryCode may be empty.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        private String uuid;
        private String countryCode;
        private String mobile;
        private String smsCode;

        public RequestValues() {

        }

        public RequestValues(String uuid, String countryCode, String mobile, String smsCode) {
            this.uuid = uuid;
            this.countryCode = countryCode;
            this.mobile = mobile;
            this.smsCode = smsCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getMobile() {
            return mobile;
        }

        public String getSmsCode() {
            return smsCode;
        }

        public String getUuid() {
            return uuid;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setSmsCode(String smsCode) {
            this.smsCode = smsCode;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private User user;

        public ResponseValue() {
        }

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
