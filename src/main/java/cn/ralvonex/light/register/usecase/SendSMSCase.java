/*
 * Asks the server to send an SMS verification code to a mobile number and returns the server's
 * SMSCode data. executeUseCase builds a form-style query string of uuid, country code and mobile,
 * adds an MD5 signature and passes the string to RegisterRepository.sendSMSCode. Errors reach the
 * callback with a readable message.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.entity.SMSCode;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.util.MD5Util;

public class SendSMSCase extends UseCase<SendSMSCase.RequestValues, SendSMSCase.ResponseValue> {
    private Context mContext;

    private RegisterRepository mRepository;

    public SendSMSCase(Context context) {
        this.mContext = context;
        mRepository = new RegisterRepository(context);
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        StringBuffer params = new StringBuffer();
        // Values are appended as given, with no URL encoding in this method, and the signature
        // pair is added last.
        params.append("uuid=").append(values.getUuid()).append("&countryCode=").append(values.getCountryCode()).append("&mobile=").append(values.getMobile());
        StringBuffer sb = new StringBuffer();
        // The signed order is uuid, country code, mobile, then app key and device id. The last two
        // are never sent themselves.
        sb.append(values.getUuid()).append(values.getCountryCode()).append(values.getMobile()).append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        String md5 = MD5Util.MD5(sb.toString());
        params.append("&signature=").append(md5);
        ClientRecvObject recvObject = mRepository.sendSMSCode(params.toString());
        // A null result is reported with the network_busy_try_again text rather than a null
        // message.
        if (recvObject == null) {
            getUseCaseCallback().onError(-1, mContext.getString(R.string.network_busy_try_again));
        } else if (!recvObject.isSuccess()) {
            String message = recvObject.getMessage();
            // When the server sends no message, ClientUtil maps the error code to a string
            // resource.
            if (TextUtils.isEmpty(message)) {
                message = mContext.getString(ClientUtil.getErrorMessageRes(recvObject.getErrorCode()));
            }
            getUseCaseCallback().onError(recvObject.getErrorCode(), message);
        } else {
            // The client data is cast to SMSCode and handed on as is; a null stays null in the
            // response.
            SMSCode smsCode = (SMSCode) recvObject.getClientData();
            getUseCaseCallback().onSuccess(new ResponseValue(smsCode));
        }

    }

    public static final class RequestValues implements UseCase.RequestValues {
        private String uuid;
        private String countryCode;
        private String mobile;

        public RequestValues() {

        }

        public RequestValues(String uuid, String countryCode, String mobile) {
            this.uuid = uuid;
            this.countryCode = countryCode;
            this.mobile = mobile;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getMobile() {
            return mobile;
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

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private SMSCode smsCode;

        public ResponseValue() {
        }

        public ResponseValue(SMSCode smsCode) {
            this.smsCode = smsCode;
        }

        public SMSCode getSmsCode() {
            return smsCode;
        }

        public void setSmsCode(SMSCode smsCode) {
            this.smsCode = smsCode;
        }
    }
}
