/*
 * Asks the server to send an SMS login code to a mobile number under a session id, signed with
 * MD5, and returns the parsed SMSCode. The answer is checked through checkAnswer, so a missing or
 * failed answer reaches onError and never onSuccess.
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
 * Sends the SMS code of an SMS login (ssl/identitySms.do) to a mobile number, under the session id
 * that ssl/systime.do gave.
 */
public class IdentitySmsCase extends UseCase<IdentitySmsCase.RequestValues, IdentitySmsCase.ResponseValue> {
    private Context mContext;

    private RegisterRepository mRepository;

    public IdentitySmsCase(Context context) {
        this.mContext = context;
        mRepository = new RegisterRepository(context);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        StringBuffer params = new StringBuffer();
        // The parameters are mobile then sid, and the signature input uses the same order, whereas
        // IdentityLoginCase signs sid first; each signed value must match its parameter text
        // exactly.
        params.append("mobile=").append(values.getMobile()).append("&__sid=").append(values.getSid());
        StringBuffer sb = new StringBuffer();
        // The signature input is mobile, sid, CountryUtil.getKey() and the Android UUID,
        // concatenated with no separators.
        sb.append(values.getMobile()).append(values.getSid()).append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        params.append("&signature=").append(MD5Util.MD5(sb.toString()));
        ClientRecvObject recvObject = mRepository.identitySms(params.toString());
        if (checkAnswer(mContext, recvObject, mContext.getString(R.string.network_busy_try_again))) {
            // The cast assumes any data in the answer is an SMSCode; an answer that carries no
            // data gives a response holding null.
            getUseCaseCallback().onSuccess(new ResponseValue((SMSCode) recvObject.getClientData()));
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private String sid;
        private String mobile;

        public RequestValues(String sid, String mobile) {
            this.sid = sid;
            this.mobile = mobile;
        }

        public String getSid() {
            return sid;
        }

        public String getMobile() {
            return mobile;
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
