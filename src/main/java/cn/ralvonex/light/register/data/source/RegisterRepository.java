/*
 * Wraps each registration, SMS, login and password-reset endpoint in one method that returns the
 * server's ClientRecvObject. Every method reads the HTTPS base URL from the configuration for
 * mContext and appends an endpoint path directly to it, so the base must end with a separator.
 * Methods that take a sig string append it after "?" unchanged, so callers must pass a query
 * string that is already formatted. Methods that take a map hand it to postDataFromServerAboutSid.
 * The entity creator passed with each call chooses the type the reply is parsed into.
 */
package cn.ralvonex.light.register.data.source;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.register.entity.Country;
import cn.ralvonex.light.register.entity.Footprint;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.register.entity.SMSCode;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.TyClientDataUtils;

import java.util.Map;

public class RegisterRepository {

    /**
     * The repository holds this context for its lifetime and passes it to every configuration and
     * network call.
     */
    private Context mContext;

    public RegisterRepository(Context context) {
        mContext = context;
    }


    /**
     * 校验验证码是否正确
     */
    public ClientRecvObject checkSMSCode(String sig) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory
                .getSetting(mContext).getHttpsServiceUrl())
                .append("ssl/checkSMSCode.do")
                .append("?")
                .append(sig);
        // No entity creator is passed here, unlike createCode, identitySms and sendSMSCode, which
        // each pass SMSCode's creator.
        return TyClientDataUtils.getHttpsServerDataWithStaticCheckString(mContext, urlBuilder.toString(),
                null, null);
    }

    public ClientRecvObject createCode(String sig) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory
                .getSetting(mContext).getHttpsServiceUrl())
                .append("ssl/fp/createCode.do")
                .append("?")
                .append(sig);
        return TyClientDataUtils.getHttpsServerDataWithStaticCheckString(mContext, urlBuilder.toString(),
                null, SMSCode.ENTITY_CREATOR);
    }

    /**
     * 获取地区码
     */
    public ClientRecvObject getCountryCode() {
        StringBuilder countryUrl = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl())
                .append("ssl/country.do");

        // This is the only call that uses the list request, with Country's creator.
        return TyClientDataUtils.getHttpsServerList(mContext, countryUrl.toString(), null, Country.ENTITY_CREATOR);

    }

    /**
     * 获取足迹
     */
    public ClientRecvObject getPageFootprint() {
        StringBuilder footprintUrl = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl())
                .append("ssl/systime.do");

        // Requests systime.do and parses the reply as a Footprint, which reads only time and uuid.
        return TyClientDataUtils.getHttpsServerDataWithStaticCheckString(mContext, footprintUrl.toString(), null, Footprint.ENTITY_CREATOR);


    }

    public ClientRecvObject identitySms(String sig) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl())
                .append("ssl/identitySms.do")
                .append("?")
                .append(sig);

        return TyClientDataUtils.getHttpsServerDataWithStaticCheckString(mContext, urlBuilder.toString(), null, SMSCode.ENTITY_CREATOR);
    }

    /**
     * 验证验证码是否正确
     */
    public ClientRecvObject identityVerifyCode(Map<String , String > pwd){
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl())
                .append("ssl/identityVerifyCode.do");

        // Like verifyCode, this parses the reply with ResetPwdUser's creator, which reads
        // mobileToken, validateKey and users.
        return TyClientDataUtils.postDataFromServerAboutSid(mContext , urlBuilder.toString() ,null , pwd , ResetPwdUser.ENTITY_CREATOR , null);
    }

    /**
     * 重设密码
     */
    public ClientRecvObject pwdUpdate(Map<String, String> map){
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl())
                .append("ssl/passwordReset.do");
        return TyClientDataUtils.postDataFromServerAboutSid(mContext, urlBuilder.toString(), null, map, null, null);
    }

    /**
     * 注册
     */
    public ClientRecvObject register(Map<String, String> map) {
        StringBuilder registerUrl = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl())
                .append("ssl/register.do");
        // register is the only call that passes a last argument, the map's "uuid" entry. If that
        // key is absent, map.get returns null, which is what every other call passes.
        return TyClientDataUtils.postDataFromServerAboutSid(mContext, registerUrl.toString(), null, map, User.ENTITY_CREATOR, map.get("uuid"));

    }


    /**
     * 重置密码
     */
    public ClientRecvObject resetPwd(Map<String, String> param) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl())
                .append("ssl/fp/resetPassword.do");

        return TyClientDataUtils.postDataFromServerAboutSid(mContext, url.toString(), null, param, null, null);
    }

    /**
     * 发送短信验证码
     */
    public ClientRecvObject sendSMSCode(String sig) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl());
        urlBuilder.append("ssl/sendSMSCode.do");
        // The URL is logged before "?" and sig are appended, so the log line shows only the base
        // URL and path, not the query string.
        Log.d("RegisterActivity_1", "sendSMSCode: " + urlBuilder.toString());
        urlBuilder.append("?");
        urlBuilder.append(sig);

        return TyClientDataUtils.getHttpsServerDataWithStaticCheckString(mContext, urlBuilder.toString(), null, SMSCode.ENTITY_CREATOR);

    }


    /**
     * 登陆
     */
    public ClientRecvObject smsLogin(Map<String, String> map) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl()).append("ssl/identityLoginToken.do");
        // Login replies are parsed with User's creator, the same as register.
        return TyClientDataUtils.postDataFromServerAboutSid(mContext, builder.toString(), null, map, User.ENTITY_CREATOR, null);

    }

    /**
     *验证验证码是否正确
     */
    public ClientRecvObject verifyCode(Map<String, String> map) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(mContext).getHttpsServiceUrl()).append("ssl/fp/verifyCode.do");
        return TyClientDataUtils.postDataFromServerAboutSid(mContext, builder.toString(), null, map, ResetPwdUser.ENTITY_CREATOR, null);

    }
}
