/*
 * Submits a phone number and its SMS code with an HTTPS POST to mobileSubmit.do. Parameters go
 * into a map rather than the URL. Country code, mobile, old country code and old mobile are
 * included only when non-empty, while the SMS code and login cookie always are. Each value is also
 * appended, in the same order, to a source string that is MD5-signed with the CountryUtil key and
 * Android UUID. Failures are reported like in MobileCodeCase. On success with binding type 4,
 * setUserActived marks the current login user active in both the configuration and the user
 * database before the callback receives the server's code and message.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交手机号与验证码<br>
 */
public class MobileSubmitCase extends UseCase<MobileSubmitCase.RequestValues, MobileSubmitCase.ResponseValue> {

    private Context mContext;

    public MobileSubmitCase(Context context) {
        this.mContext = context;
    }

    /**
     * 设置用户又登录状态变成激活状态
     */
    public void setUserActived() {
        try {
            ConfigurationEx configuration = ApplicationController.getConfiguration(mContext);
            User user = LoginUserManager.getLoginUser(configuration);

            user.setActived(true);
            LoginUserManager.setLoginUser(configuration, user);
            // This record carries only the user, without the user name and login time that
            // LoginAccountCase also sets.
            UserStoreBo userStoreBo = new UserStoreBo();
            userStoreBo.setUser(user);
            UserDBDataManager.addUser(mContext, userStoreBo, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        StringBuilder serviceUrl = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl());
        serviceUrl.append("ssl/identity/mobileSubmit.do");

        Map<String, String> params = new HashMap<String, String>();

        StringBuilder idSource = new StringBuilder();
        if (!TextUtils.isEmpty(requestValues.getCountryCode())) {
            params.put("countryCode", requestValues.getCountryCode());
            idSource.append(requestValues.getCountryCode());
        }
        if (!TextUtils.isEmpty(requestValues.getMobile())) {
            params.put("mobile", requestValues.getMobile());
            idSource.append(requestValues.getMobile());
        }
        // The SMS code is always sent and signed even when empty; a null code adds the text "null"
        // to the signature source.
        params.put("smsCode", requestValues.getSmsCode());
        idSource.append(requestValues.getSmsCode());
        if (!TextUtils.isEmpty(requestValues.getOldCountryCode())) {
            params.put("oldCountryCode", requestValues.getOldCountryCode());
            idSource.append(requestValues.getOldCountryCode());
        }
        if (!TextUtils.isEmpty(requestValues.getOldMobile())) {
            params.put("oldMobile", requestValues.getOldMobile());
            idSource.append(requestValues.getOldMobile());
        }

        params.put("loginCookie", requestValues.getLoginCookie());
        // The signed order is country code, mobile, SMS code, old country code, old mobile,
        // cookie, key, UUID. For example, with only mobile and SMS code set it is mobile + smsCode
        // + cookie + key + UUID.
        idSource.append(requestValues.getLoginCookie()).append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));

        // 建立标识
        String sign = MD5Util.MD5(idSource.toString());
        params.put("signature", sign);

        ClientRecvObject clientRecvObject = TyClientDataUtils.postDataFromServerAboutSid(mContext,
                serviceUrl.toString(), requestValues.getLoginCookie(), params, null, null);

        // Null replies use code -1 and the busy-network string; an empty server message falls back
        // to the resource mapped from the error code.
        if (clientRecvObject == null) {
            getUseCaseCallback().onError(-1, mContext.getString(R.string.network_busy_try_again));
        } else if (!clientRecvObject.isSuccess()) {
            String errorMsg = clientRecvObject.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = mContext.getString(ClientUtil.getErrorMessageRes(clientRecvObject.getErrorCode()));
            }
            getUseCaseCallback().onError(clientRecvObject.getErrorCode(), errorMsg);
        } else {
            // bindingType is 0 unless the caller set it, so activation happens only when 4 was set
            // explicitly.
            int bindingType = requestValues.getBindingType();
            // 绑定类型 4 时激活当前登录用户
            if (bindingType == 4) {
                setUserActived();
            }
            // The success response reuses the reply's error code and message fields as its result.
            getUseCaseCallback().onSuccess(new ResponseValue(clientRecvObject.getErrorCode(),
                    clientRecvObject.getMessage()));
        }

    }

    /**
     * SMS code and login cookie come from the constructor; the rest are optional setters, and null
     * or empty optional values are neither sent nor signed.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        private String countryCode;
        private String mobile;
        private String oldCountryCode;
        private String oldMobile;
        private String smsCode;
        private int bindingType;
        private String loginCookie;

        public RequestValues(String smsCode, String loginCookie) {
            this.smsCode = smsCode;
            this.loginCookie = loginCookie;
        }

        public int getBindingType() {
            return bindingType;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getLoginCookie() {
            return loginCookie;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOldCountryCode() {
            return oldCountryCode;
        }

        public String getOldMobile() {
            return oldMobile;
        }

        public String getSmsCode() {
            return smsCode;
        }

        public void setBindingType(int bindingType) {
            this.bindingType = bindingType;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setLoginCookie(String loginCookie) {
            this.loginCookie = loginCookie;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setOldCountryCode(String oldCountryCode) {
            this.oldCountryCode = oldCountryCode;
        }

        public void setOldMobile(String oldMobile) {
            this.oldMobile = oldMobile;
        }

        public void setSmsCode(String smsCode) {
            this.smsCode = smsCode;
        }

    }

    /**
     * Holds the server's code and message from a successful submit.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private int code;

        private String message;

        public ResponseValue(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

}
