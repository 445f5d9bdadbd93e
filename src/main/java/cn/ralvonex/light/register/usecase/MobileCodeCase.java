/*
 * Asks the server for a verification code with an HTTPS GET to mobileCode.do, building the query
 * string by hand. Country code, mobile, old country code and old mobile are added only when
 * non-empty. The login cookie is always added, and each added value is also appended to a
 * signature source, followed by the CountryUtil key and Android UUID, then MD5-hashed. The reply
 * is parsed into an SMSCode by TyClientDataUtils with SMSCode.ENTITY_CREATOR. Errors get a
 * localized fallback message when the server sends none. Success wraps the SMSCode with a flag set
 * from whether a country code was given.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.entity.SMSCode;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.util.MD5Util;

import java.net.URLEncoder;

/**
 * 获取验证码<br>
 */
public class MobileCodeCase extends UseCase<MobileCodeCase.RequestValues, MobileCodeCase.ResponseValue> {

    /**
     * Used for the service URL, Android UUID, string resources and the network call.
     */
    private Context mContext;

    public MobileCodeCase(Context context) {
        mContext = context;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        StringBuilder serviceUrl = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl());
        serviceUrl.append("ssl/identity/mobileCode.do?");
        // idSource takes the same values, in the same order, as the query, so the signature covers
        // exactly the optional fields that were sent.
        StringBuilder idSource = new StringBuilder();
        StringBuilder parameters = new StringBuilder();
        // Values other than the login cookie go into the query without URL encoding.
        if (!TextUtils.isEmpty(requestValues.getCountryCode())) {
            parameters.append("&countryCode=").append(requestValues.getCountryCode());
            idSource.append(requestValues.getCountryCode());
        }
        if (!TextUtils.isEmpty(requestValues.getMobile())) {
            parameters.append("&mobile=").append(requestValues.getMobile());
            idSource.append(requestValues.getMobile());
        }

        if (!TextUtils.isEmpty(requestValues.getOldCountryCode())) {
            parameters.append("&oldCountryCode=").append(requestValues.getOldCountryCode());
            idSource.append(requestValues.getOldCountryCode());
        }
        if (!TextUtils.isEmpty(requestValues.getOldMobile())) {
            parameters.append("&oldMobile=").append(requestValues.getOldMobile());
            idSource.append(requestValues.getOldMobile());
        }

        // The login cookie must not be null, since URLEncoder.encode throws on null; the
        // single-argument form encodes with the platform default charset.
        parameters.append("&loginCookie=").append(URLEncoder.encode(requestValues.getLoginCookie()));
        // The signature uses the raw cookie, not the encoded form placed in the query.
        idSource.append(requestValues.getLoginCookie()).append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        // 建立标识
        String sign = MD5Util.MD5(idSource.toString());
        parameters.append("&signature=").append(sign);
        // Every parameter starts with '&', so dropping the first character removes the leading
        // one; with countryCode 86 and mobile 123 the query becomes
        // "countryCode=86&mobile=123&loginCookie=…&signature=…". The login cookie is always
        // present, so the builder is never empty here.
        parameters.deleteCharAt(0);
        serviceUrl.append(parameters);
        ClientRecvObject clientRecvObject = TyClientDataUtils.getHttpsServerDataWithStaticCheckString(mContext,
                serviceUrl.toString(), requestValues.getLoginCookie(), SMSCode.ENTITY_CREATOR);
        // No reply is treated as a busy network and reported with code -1 and the
        // network_busy_try_again string.
        if (clientRecvObject == null) {
            getUseCaseCallback().onError(-1, mContext.getString(R.string.network_busy_try_again));
        } else if (!clientRecvObject.isSuccess()) {
            String errorMsg = clientRecvObject.getMessage();
            // An empty server message is replaced by the resource that ClientUtil maps from the
            // error code.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = mContext.getString(ClientUtil.getErrorMessageRes(clientRecvObject.getErrorCode()));
            }
            getUseCaseCallback().onError(clientRecvObject.getErrorCode(), errorMsg);
        } else {
            SMSCode smsCode = (SMSCode) clientRecvObject.getClientData();
            ResponseValue responseValue = new ResponseValue(smsCode);
            // The flag is true whenever the request had a country code, regardless of what the
            // server returned.
            responseValue.setCallTel(!TextUtils.isEmpty(requestValues.getCountryCode()));
            getUseCaseCallback().onSuccess(responseValue);
        }
    }

    /**
     * Only the login cookie is set by the constructor; the other fields stay null unless set, and
     * null or empty ones are left out of both the query and the signature.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        private String countryCode;
        private String mobile;
        private String oldCountryCode;
        private String oldMobile;
        private String loginCookie;

        public RequestValues( String loginCookie) {
            this.loginCookie = loginCookie;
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

    }

    /**
     * isCallTel defaults to false until executeUseCase sets it from the request.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private SMSCode smsCode;

        private boolean isCallTel;

        public ResponseValue(SMSCode smsCode) {
            this.smsCode = smsCode;
        }

        public SMSCode getSmsCode() {
            return smsCode;
        }

        public boolean isCallTel() {
            return isCallTel;
        }

        public void setCallTel(boolean callTel) {
            isCallTel = callTel;
        }
    }
}
