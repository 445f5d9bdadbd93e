/*
 * Builds the ssl/identity/mobile.do URL directly instead of going through RegisterRepository,
 * signs the login cookie with MD5 and fetches an IdentityMobile using its ENTITY_CREATOR. It
 * checks the answer itself rather than calling checkAnswer, and also treats a successful answer
 * that carries no data as a failure. The response returns the cookie that was used, so the caller
 * knows which login was checked.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.entity.IdentityMobile;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.light.user.MyUserManager;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.util.MD5Util;

import java.net.URLEncoder;

/**
 * Asks the server how a login's mobile number stands (ssl/identity/mobile.do, beside
 * ssl/identity/mobileCode.do and mobileSubmit.do): "open" (no number bound yet), "validate" (a bound
 * number to confirm) or "update". The login is the current user's unless another login cookie is
 * given.
 */
public class IdentityMobileCase extends UseCase<IdentityMobileCase.RequestValues, IdentityMobileCase.ResponseValue> {
    private Context mContext;

    public IdentityMobileCase(Context context) {
        this.mContext = context;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // When isCookieFromCurrentUser is true, any cookie set through setLoginCookie is ignored
        // and the current user's cookie is used. Otherwise setLoginCookie must be called first, or
        // the empty check below fails.
        String loginCookie = requestValues.isCookieFromCurrentUser() ? MyUserManager.getCookies() : requestValues.getLoginCookie();
        // A null or empty cookie ends the case here with -1 and no message, before any request is
        // built.
        if (TextUtils.isEmpty(loginCookie)) {
            getUseCaseCallback().onError(-1, null);
            return;
        }
        StringBuilder serviceUrl = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl());
        serviceUrl.append("ssl/identity/mobile.do?");
        // Only the copy in the query is URL-encoded; the signature and the static check string
        // passed below both use the raw cookie.
        serviceUrl.append("loginCookie=").append(URLEncoder.encode(loginCookie));
        // The signature input is the raw cookie, then CountryUtil.getKey(), then the Android UUID,
        // with no separators.
        String sign = MD5Util.MD5(loginCookie + CountryUtil.getKey() + VersionUtils.getAndroidUUID(mContext));
        serviceUrl.append("&signature=").append(sign);
        ClientRecvObject clientRecvObject = TyClientDataUtils.getHttpsServerDataWithStaticCheckString(mContext,
                serviceUrl.toString(), loginCookie, IdentityMobile.ENTITY_CREATOR);
        // Null means there was no answer at all, and it is reported as -1 with the network-busy
        // text.
        if (clientRecvObject == null) {
            getUseCaseCallback().onError(-1, mContext.getString(R.string.network_busy_try_again));
        } else if (!clientRecvObject.isSuccess() || clientRecvObject.getClientData() == null) {
            String errorMsg = clientRecvObject.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = mContext.getString(ClientUtil.getErrorMessageRes(clientRecvObject.getErrorCode()));
            }
            getUseCaseCallback().onError(clientRecvObject.getErrorCode(), errorMsg);
        } else {
            getUseCaseCallback().onSuccess(new ResponseValue((IdentityMobile) clientRecvObject.getClientData(), loginCookie));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private boolean isCookieFromCurrentUser;
        private String loginCookie;

        public RequestValues(boolean isCookieFromCurrentUser) {
            this.isCookieFromCurrentUser = isCookieFromCurrentUser;
        }

        public boolean isCookieFromCurrentUser() {
            return isCookieFromCurrentUser;
        }

        public String getLoginCookie() {
            return loginCookie;
        }

        public void setLoginCookie(String loginCookie) {
            this.loginCookie = loginCookie;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private IdentityMobile identityMobile;
        private String cookie;

        public ResponseValue(IdentityMobile identityMobile, String cookie) {
            this.identityMobile = identityMobile;
            this.cookie = cookie;
        }

        public IdentityMobile getIdentityMobile() {
            return identityMobile;
        }

        public String getCookie() {
            return cookie;
        }
    }
}
