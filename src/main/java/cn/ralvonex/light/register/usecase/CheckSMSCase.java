/*
 * Sends a country code, mobile number and SMS code through RegisterRepository with an MD5
 * signature, then reports success with an empty ResponseValue or an error through checkAnswer.
 * UseCaseHandler calls executeUseCase on a worker thread. The data in the answer is never read, so
 * success only means the server answered without error.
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
 * Checks a registration SMS code (ssl/checkSMSCode.do) before the registration is sent.
 */
public class CheckSMSCase extends UseCase<CheckSMSCase.RequestValues, CheckSMSCase.ResponseValue> {
    private Context mContext;

    private RegisterRepository mRepository;

    public CheckSMSCase(Context context) {
        this.mContext = context;
        mRepository = new RegisterRepository(context);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        // Values are appended as given, with no URL encoding, so they must contain only characters
        // that are valid in a query string.
        StringBuffer params = new StringBuffer();
        params.append("countryCode=").append(values.getCountryCode()).append("&mobile=").append(values.getMobile())
                .append("&smsCode=").append(values.getSmsCode());
        StringBuffer sb = new StringBuffer();
        // The signature input is the same three values in the same order as the parameters,
        // followed by CountryUtil.getKey() and the device's Android UUID, with no separators;
        // reordering them changes the MD5 that is sent.
        sb.append(values.getCountryCode()).append(values.getMobile()).append(values.getSmsCode()).append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        params.append("&signature=").append(MD5Util.MD5(sb.toString()));
        ClientRecvObject recvObject = mRepository.checkSMSCode(params.toString());
        // On a missing or failed answer checkAnswer has already called onError, so nothing more
        // happens here.
        if (checkAnswer(mContext, recvObject, mContext.getString(R.string.network_busy_try_again))) {
            getUseCaseCallback().onSuccess(new ResponseValue());
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private String smsCode;
        private String countryCode;
        private String mobile;

        public RequestValues(String smsCode, String countryCode, String mobile) {
            this.smsCode = smsCode;
            this.countryCode = countryCode;
            this.mobile = mobile;
        }

        public String getSmsCode() {
            return smsCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getMobile() {
            return mobile;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
    }
}
