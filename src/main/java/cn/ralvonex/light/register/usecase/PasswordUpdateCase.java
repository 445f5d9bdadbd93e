/*
 * Changes an account's password on the server and then brings the local copies in line with the
 * new one. executeUseCase first settles the encoded old password from one of three sources and
 * encodes the new one. It then gets a login cookie, logging in with the old password when the
 * caller gave none, signs the fields with MD5 and calls RegisterRepository.pwdUpdate. Each failure
 * path reports through the use-case callback and returns early. On success the provider row for
 * the user is removed, the stored password is replaced, a GeneratedPasswordUpdate event is posted
 * on the default EventBus and the callback gets a message.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.data.local.CountryCodeContentProvider;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.util.CountryUtil;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.MD5Util;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class PasswordUpdateCase extends UseCase<PasswordUpdateCase.RequestValues, PasswordUpdateCase.ResponseValue> {
    private Context mContext;
    private RegisterRepository mRepository;

    public PasswordUpdateCase(Context context) {
        this.mContext = context;
        mRepository = new RegisterRepository(context);
    }

    @Override
    protected void executeUseCase(PasswordUpdateCase.RequestValues values) {
        // params is what gets sent, and sb collects the same values in a fixed order for the
        // signature, so the two are filled side by side.
        Map<String, String> params = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        String oldDPassword = "";
        // The users provider is read only when the flag is set and no plain old password was
        // given. For example, flag true with oldPassword "abc" falls to the else branch, where
        // "abc" is encoded unless oldDPassword is also set.
        if (values.isOldPasswordFromLocal() && TextUtils.isEmpty(values.getOldPassword())) {
            Cursor cursor = mContext.getContentResolver().query(CountryCodeContentProvider.CONTENT_USERS, new String[]{"password"}, "username=?", new String[]{values.getUsername()}, null);
            try {
                // Only the first matching row is read. With no row, oldDPassword stays empty and
                // the check below reports arguments_error without contacting the server.
                if (cursor.moveToNext()) {
                    oldDPassword = cursor.getString(0);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // An already encoded old password wins over encoding the plain one, so callers of the
            // four-argument constructor skip encryption here.
            if (!TextUtils.isEmpty(values.oldDPassword)) {
                oldDPassword = values.oldDPassword;
            } else if (!TextUtils.isEmpty(values.oldPassword)) {
                oldDPassword = CompressEncrypt.encrypthexstring(values.getOldPassword());
            }

        }


        if (TextUtils.isEmpty(oldDPassword)) {
            getUseCaseCallback().onError(-1, mContext.getString(R.string.arguments_error));
            return;
        }
        params.put("oldDPassword", oldDPassword);
        sb.append(oldDPassword);
        // The same encoded new password is later written to the local user database on success.
        String dPassword = CompressEncrypt.encrypthexstring(values.getPassword());
        params.put("dPassword", dPassword);
        sb.append(dPassword);
        // vkey and vcode are sent and signed only as a pair. If either is empty, both are left out
        // of params and of the signed text.
        if (!TextUtils.isEmpty(values.getVkey()) && !TextUtils.isEmpty(values.getVcode())) {
            params.put("vkey", values.getVkey());
            params.put("vcode", values.getVcode());
            sb.append(values.getVkey());
            sb.append(values.getVcode());
        }
        String loginCookie = values.getLoginCookie();
        // Without a cookie, the method logs in with the encoded old password first. A wrong old
        // password therefore fails here with the login's code and message before any update
        // request is made.
        if (TextUtils.isEmpty(loginCookie)) {
            ClientRecvObject loginData = UserConnector.loginEncrypt(mContext, values.getUsername(), oldDPassword, null, null, null);
            if (loginData != null && loginData.isSuccess()) {
                User user = (User) loginData.getClientData();
                loginCookie = user.getCookie();
            } else {
                if (loginData == null) {
                    getUseCaseCallback().onError(-1, null);
                } else {
                    getUseCaseCallback().onError(loginData.getErrorCode(), loginData.getMessage());
                }
                return;
            }
        }
        params.put("loginCookie", loginCookie);
        // signature covers the request fields plus the app key and the device id
        sb.append(loginCookie);
        // The app key and device id go into the signed text after the cookie but are not put in
        // params. Moving any append changes the MD5.
        sb.append(CountryUtil.getKey()).append(VersionUtils.getAndroidUUID(mContext));
        String signature = MD5Util.MD5(sb.toString());
        params.put("signature", signature);

        ClientRecvObject recvObject = mRepository.pwdUpdate(params);
        if (recvObject == null) {
            getUseCaseCallback().onError(-1, null);
        } else if (!recvObject.isSuccess()) {
            getUseCaseCallback().onError(recvObject.getErrorCode(), recvObject.getMessage());
        } else {
            // This removes the row RegisterCase inserts after sign-up, so a later call with
            // oldPasswordFromLocal set finds no row and ends in the argument error.
            mContext.getContentResolver().delete(CountryCodeContentProvider.CONTENT_USERS, "username=?", new String[]{values.getUsername()});
            UserDBDataManager.updateUserPassword(mContext, values.username, dPassword);
            EventBus.getDefault().post(new GeneratedPasswordUpdate(values.getUsername()));
            // The server's message is shown when it has one, otherwise the local
            // password_update_success string.
            getUseCaseCallback().onSuccess(new ResponseValue(TextUtils.isEmpty(recvObject.getMessage()) ? mContext.getString(R.string.password_update_success) : recvObject.getMessage()));
        }
    }

    /**
     * The outer class reads some fields directly as well as through getters. oldPasswordFromLocal
     * defaults to false and changes only through its setter.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        private String username;
        private String oldPassword;
        private String oldDPassword;
        private String password;
        private String loginCookie;
        private String vkey;
        private String vcode;
        private boolean oldPasswordFromLocal;

        public RequestValues() {
        }

        /**
         * Used when the caller holds the plain old password, which executeUseCase encodes.
         */
        public RequestValues(String username, String oldPassword, String password, String vkey, String vcode, String loginCookie) {
            this.username = username;
            this.oldPassword = oldPassword;
            this.password = password;
            this.vkey = vkey;
            this.vcode = vcode;
            this.loginCookie = loginCookie;
        }

        /**
         * Used when the encoded old password is already known. vkey and vcode stay null here, so
         * they are left out unless set later.
         */
        public RequestValues(String username, String oldDPassword, String password, String loginCookie) {
            this.username = username;
            this.oldDPassword = oldDPassword;
            this.password = password;
            this.loginCookie = loginCookie;
        }

        public String getLoginCookie() {
            return loginCookie;
        }

        public String getOldDPassword() {
            return oldDPassword;
        }

        public String getOldPassword() {
            return oldPassword;
        }

        public String getPassword() {
            return password;
        }

        public String getUsername() {
            return username;
        }

        public String getVcode() {
            return vcode;
        }

        public String getVkey() {
            return vkey;
        }

        public boolean isOldPasswordFromLocal() {
            return oldPasswordFromLocal;
        }

        public void setLoginCookie(String loginCookie) {
            this.loginCookie = loginCookie;
        }

        public void setOldDPassword(String oldDPassword) {
            this.oldDPassword = oldDPassword;
        }

        public void setOldPassword(String oldPassword) {
            this.oldPassword = oldPassword;
        }

        public void setOldPasswordFromLocal(boolean oldPasswordFromLocal) {
            this.oldPasswordFromLocal = oldPasswordFromLocal;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setVcode(String vcode) {
            this.vcode = vcode;
        }

        public void setVkey(String vkey) {
            this.vkey = vkey;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private String message;

        public ResponseValue() {
        }

        public ResponseValue(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Posted on the default EventBus after a successful update, carrying only the username whose
     * password changed.
     */
    public static final class GeneratedPasswordUpdate {
        private String username;

        public GeneratedPasswordUpdate(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }
    }
}
