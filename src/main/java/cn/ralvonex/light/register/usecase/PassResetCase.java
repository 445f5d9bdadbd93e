/*
 * Resets a password by sending country code, mobile, validate key, mobile token, user name and
 * dPassword, plus an MD5 signature, through RegisterRepository.resetPwd. Unlike the mobile cases,
 * all six fields are sent and signed whether empty or not. On success the user's row is deleted
 * from the CountryCodeContentProvider users table and the stored password is updated in the user
 * database. A PasswordUpdateCase.GeneratedPasswordUpdate event is then posted on the default
 * EventBus. The callback gets the server's message, or a localized fallback when that message is
 * empty.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.data.local.CountryCodeContentProvider;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.util.MD5Util;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码重置用例<br>
 */
public class PassResetCase extends UseCase<PassResetCase.RequestValues, PassResetCase.ResponseValue> {

    private RegisterRepository mRepository;

    private Context mContext;

    public PassResetCase(Context context) {
        mRepository = new RegisterRepository(context);
        mContext = context;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        Map<String, String> params = new HashMap<>();
        params.put("countryCode", requestValues.getCountryCode());
        params.put("mobile", requestValues.getMobile());
        params.put("validateKey", requestValues.getValidateKey());
        params.put("mobileToken", requestValues.getMobileToken());
        params.put("userName", requestValues.getUserName());
        params.put("dPassword", requestValues.getdPassword());
        // The signature source joins the six fields in the order they were put in the map, then
        // the CountryUtil key and Android UUID, with no separators; a null field adds the text
        // "null".
        StringBuilder builder = new StringBuilder();
        builder.append(requestValues.getCountryCode()).append(requestValues.getMobile())
                .append(requestValues.getValidateKey()).append(requestValues.getMobileToken())
                .append(requestValues.getUserName())
                .append(requestValues.getdPassword()).append(CountryUtil.getKey())
                .append(VersionUtils.getAndroidUUID(mContext));
        params.put("signature", MD5Util.MD5(builder.toString()));
        ClientRecvObject clientRecvObject = mRepository.resetPwd(params);
        // No reply gives error -1 with no message; an unsuccessful reply passes on the server's
        // code and message unchanged.
        if (clientRecvObject == null) {
            getUseCaseCallback().onError(-1, null);
        } else if (!clientRecvObject.isSuccess()) {
            getUseCaseCallback().onError(clientRecvObject.getErrorCode(), clientRecvObject.getMessage());
        } else {
            String userName = requestValues.getUserName();
            // The delete matches the user name exactly, and the event is posted only after both
            // local updates have run.
            mContext.getContentResolver().delete(CountryCodeContentProvider.CONTENT_USERS, "username=?", new String[]{userName});
            UserDBDataManager.updateUserPassword(mContext, userName, requestValues.getdPassword());
            EventBus.getDefault().post(new PasswordUpdateCase.GeneratedPasswordUpdate(userName));
            String message = clientRecvObject.getMessage();
            // An empty server message is replaced by the password_update_success string, so
            // success always carries some text.
            if (TextUtils.isEmpty(message)) {
                message = mContext.getString(R.string.password_update_success);
            }
            getUseCaseCallback().onSuccess(new ResponseValue(message));
        }
    }

    /**
     * The no-argument constructor leaves every field null until set; executeUseCase does not check
     * for that.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private String countryCode;

        private String mobile;

        private String validateKey;

        private String mobileToken;

        private String userName;

        private String dPassword;

        public RequestValues() {

        }

        public String getCountryCode() {
            return countryCode;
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

        public String getValidateKey() {
            return validateKey;
        }

        public String getdPassword() {
            return dPassword;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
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

        public void setValidateKey(String validateKey) {
            this.validateKey = validateKey;
        }

        public void setdPassword(String dPassword) {
            this.dPassword = dPassword;
        }

        public RequestValues(String countryCode, String mobile, String validateKey, String mobileToken, String userName,
                             String dPassword) {
            this.countryCode = countryCode;
            this.mobile = mobile;
            this.validateKey = validateKey;
            this.mobileToken = mobileToken;
            this.userName = userName;
            this.dPassword = dPassword;
        }
    }

    /**
     * Holds the server message or the localized fallback chosen in executeUseCase.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private String message;

        public ResponseValue() {

        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public ResponseValue(String message) {
            this.message = message;
        }

    }

}
