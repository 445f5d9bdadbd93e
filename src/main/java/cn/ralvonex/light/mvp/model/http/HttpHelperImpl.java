/*
 * Performs login by passing the password through CompressEncrypt.encrypthexstring and handing the
 * result, the name and the stored context to UserConnector.loginEncrypt, returning its reply
 * unchanged.
 */
package cn.ralvonex.light.mvp.model.http;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.util.CompressEncrypt;

public class HttpHelperImpl implements HttpHelper {

    /**
     * Passed to every connector call and held for this helper's lifetime.
     */
    private Context context;

    public HttpHelperImpl(Context context) {
        this.context = context;
    }

    @Override
    public ClientRecvObject login(String name, String password) {
        String encryptPassword = CompressEncrypt.encrypthexstring(password);
        return UserConnector.loginEncrypt(context, name, encryptPassword, null, null, null);
    }
}
