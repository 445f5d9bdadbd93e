/*
 * Asks, through IdentityMobileCase run on the shared UseCaseHandler, how a mobile number should be
 * bound, then routes the user: "open" leads to RegisterActivity and "validate" to
 * SendSMSCodeActivity. Any other answer, or an error, is reported through the optional Callback
 * or, when there is none, as a BindingMobileFinished event. Callers set the user and the cookie
 * flag before calling identityMobile, because the request is built from them at call time.
 */
package cn.ralvonex.light.register;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.register.entity.BindingMobileFinished;
import cn.ralvonex.light.register.entity.IdentityMobile;
import cn.ralvonex.light.register.usecase.IdentityMobileCase;
import cn.ralvonex.light.ui.RegisterActivity;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;

import de.greenrobot.event.EventBus;

public class BindingMobilePresenter {

    private Context mContext;

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private IdentityMobileCase identityMobileCase;
    /**
     * Passed into the request. When it is false and a user is set, that user's cookie is also
     * added as the login cookie.
     */
    private boolean isCookieFromCurrentUser = true;
    private UseCaseHandler useCaseHandler;

    public BindingMobilePresenter(Context context) {
        this.mContext = context;
        useCaseHandler = UseCaseHandler.getInstance();
        identityMobileCase = new IdentityMobileCase(mContext);
    }

    /**
     * Without a callback, failures are announced only through EventBus.
     */
    public void identityMobile(int bindingType) {
        this.identityMobile(bindingType, null);
    }

    public boolean isCookieFromCurrentUser() {
        return isCookieFromCurrentUser;
    }

    public void setCookieFromCurrentUser(boolean cookieFromCurrentUser) {
        isCookieFromCurrentUser = cookieFromCurrentUser;
    }

    public void identityMobile(final int bindingType, final Callback callback) {
        IdentityMobileCase.RequestValues requestValues = new IdentityMobileCase.RequestValues(isCookieFromCurrentUser);
        if (!isCookieFromCurrentUser && user != null) {
            // If the flag is false but no user is set, the request goes out with only the flag and
            // no login cookie.
            requestValues.setLoginCookie(user.getCookie());
        }
        useCaseHandler.execute(identityMobileCase, requestValues, new UseCase.UseCaseCallback<IdentityMobileCase.ResponseValue>() {
            @Override
            public void onSuccess(IdentityMobileCase.ResponseValue response) {
                IdentityMobile identityMobile = response.getIdentityMobile();
                if ("open".equals(identityMobile.getType())) {
                    Intent intent = new Intent(mContext, RegisterActivity.class);
                    intent.putExtra("type_key", bindingType);
                    intent.putExtra("mobile_binding_type", identityMobile.getType());
                    // The cookie returned in the response, not the one sent, is forwarded to the
                    // next screen.
                    intent.putExtra("loginCookie", response.getCookie());
                    mContext.startActivity(intent);
                } else if ("validate".equals(identityMobile.getType())) {
                    Intent intent = new Intent(mContext, SendSMSCodeActivity.class);
                    intent.putExtra("type_key", bindingType);
                    intent.putExtra("mobile_binding_type", identityMobile.getType());
                    intent.putExtra("loginCookie", response.getCookie());
                    mContext.startActivity(intent);
                } else {
                    // A successful answer with an unrecognised type is treated like an error, so
                    // callers see a single failure path.
                    if (callback != null) {
                        callback.fail();
                    } else {
                        EventBus.getDefault().post(new BindingMobileFinished());
                    }
                }
            }

            @Override
            public void onError(int type, String error) {
                if (callback != null) {
                    callback.fail();
                } else {
                    EventBus.getDefault().post(new BindingMobileFinished());
                }
            }
        });
    }

    /**
     * Only failure is signalled; success is visible only as the activity that gets started.
     */
    public interface Callback {
        void fail();
    }

}
