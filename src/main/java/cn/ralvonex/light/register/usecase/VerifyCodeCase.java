/*
 * Checks an SMS verification code for a mobile number with the server and returns the ResetPwdUser
 * it replies with. executeUseCase puts country code, SMS code and mobile into a map, adds an MD5
 * signature and calls RegisterRepository.verifyCode. Results go to the use-case callback.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeCase extends UseCase<VerifyCodeCase.RequestValues, VerifyCodeCase.ResponseValue> {
    private Context mContext;

    private RegisterRepository mRepository;

    public VerifyCodeCase(Context context) {
        this.mContext = context;
        mRepository = new RegisterRepository(context);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        Map<String, String> params = new HashMap<>();
        params.put("countryCode", values.getCountryCode());
        params.put("smsCode", values.getSmsCode());
        params.put("mobile", values.getMobile());
        StringBuffer sb = new StringBuffer();
        // The signed order is country code, mobile, SMS code, then app key and device id. A
        // HashMap keeps no order, so only this append sequence fixes what is signed.
        sb.append(values.countryCode).append(values.mobile).append(values.smsCode).append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        params.put("signature", MD5Util.MD5(sb.toString()));
        ClientRecvObject recvObject = mRepository.verifyCode(params);
        // A null result gives error -1 with no message, whereas SendSMSCase supplies a
        // network-busy text in this case.
        if (recvObject == null) {
            getUseCaseCallback().onError(-1, null);
        } else if (!recvObject.isSuccess()) {
            String message = recvObject.getMessage();
            // An empty server message is replaced by the string ClientUtil maps from the error
            // code.
            if (TextUtils.isEmpty(message)) {
                message = mContext.getString(ClientUtil.getErrorMessageRes(recvObject.getErrorCode()));
            }
            getUseCaseCallback().onError(recvObject.getErrorCode(), message);
        } else {
            // The client data is cast to ResetPwdUser and passed on unchanged.
            ResetPwdUser resetPwdUser = (ResetPwdUser) recvObject.getClientData();
            getUseCaseCallback().onSuccess(new ResponseValue(resetPwdUser));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private String smsCode;
        private String countryCode;
        private String mobile;

        public RequestValues() {
        }

        public RequestValues(String smsCode, String countryCode, String mobile) {
            this.smsCode = smsCode;
            this.countryCode = countryCode;
            this.mobile = mobile;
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

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setSmsCode(String smsCode) {
            this.smsCode = smsCode;
        }
    }

    /**
     * There is no no-argument constructor, so every instance is built with a ResetPwdUser, which
     * may be null.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
        private ResetPwdUser mResetPwdUser;

        public ResponseValue(ResetPwdUser resetPwdUser) {
            this.mResetPwdUser = resetPwdUser;
        }

        public ResetPwdUser getResetPwdUser() {
            return mResetPwdUser;
        }

        public void setResetPwdUser(ResetPwdUser resetPwdUser) {
            mResetPwdUser = resetPwdUser;
        }
    }
}
