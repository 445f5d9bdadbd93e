/*
 * OkHttp interceptor that copies each outgoing request and adds the given user's cookie string as
 * a Cookie header before passing it on.
 */
package cn.ralvonex.light.reader.view.interceptor;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.reader.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {

    private User loginUser;

    public AddCookiesInterceptor(User user) {

        super();
        this.loginUser = user;
    }

    @Override public Response intercept(Chain chain) throws IOException {
        final Request.Builder builder = chain.request().newBuilder();

        // With a null user the request goes through unchanged.
        if (loginUser != null) {

            builder.addHeader("Cookie", loginUser.getCookie());

            // Only the header name is logged, not the cookie value.
            LogUtils.d("OkHttp", "Adding Header: Cookie");

        }

        return chain.proceed(builder.build());
    }
}
