/*
 * Requests a password-reset SMS code for a country code and mobile number, signs the request with
 * MD5 and returns the SMSCode from the answer. executeUseCase runs on the scheduler's worker
 * thread, and errors go out through checkAnswer. RequestValues can be built empty and filled
 * through its setters, but both fields must be set before execution, or the text "null" is
 * appended in their place.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.entity.SMSCode;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.util.MD5Util;

/**
 * Asks for the SMS code of a password reset (ssl/fp/createCode.do), signed like SendSMSCase.
 */
public class CreateCodeCase extends UseCase<CreateCodeCase.RequestValues, CreateCodeCase.ResponseValue> {
    private Context mContext;

    private RegisterRepository mRepository;

    public CreateCodeCase(Context context) {
        this.mContext = context;
        mRepository = new RegisterRepository(context);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        StringBuffer params = new StringBuffer();
        params.append("countryCode=").append(values.getCountryCode()).append("&mobile=").append(values.getMobile());
        StringBuffer sb = new StringBuffer();
        // The signature input is country code, mobile, CountryUtil.getKey() and the Android UUID,
        // concatenated in that order. For example, country code 86 and mobile 13800000000 give
        // "8613800000000" followed by the key and the UUID.
        sb.append(values.getCountryCode()).append(values.getMobile()).append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        params.append("&signature=").append(MD5Util.MD5(sb.toString()));
        ClientRecvObject recvObject = mRepository.createCode(params.toString());
        if (checkAnswer(mContext, recvObject, mContext.getString(R.string.network_busy_try_again))) {
            // The cast assumes any data in the answer is an SMSCode; if the answer carries no
            // data, the response holds null, so callers must check getSmsCode().
            getUseCaseCallback().onSuccess(new ResponseValue((SMSCode) recvObject.getClientData()));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private String countryCode;
        private String mobile;

        public RequestValues() {
        }

        public RequestValues(String countryCode, String mobile) {
            this.countryCode = countryCode;
            this.mobile = mobile;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getMobile() {
            return mobile;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private SMSCode smsCode;

        public ResponseValue(SMSCode smsCode) {
            this.smsCode = smsCode;
        }

        public SMSCode getSmsCode() {
            return smsCode;
        }
    }
}
