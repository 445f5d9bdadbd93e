/*
 * Renames a fast-registered account after checking the new name with the server. executeUseCase
 * calls UserConnector.checkName. If the name passes, it calls changeFastRegisterUserName and, on
 * success, rewrites the local copies keyed by the old name and answers with code 2. If the name is
 * refused, it fetches suggested names and still answers through onSuccess with code 1, the check
 * message and any suggestions. Callers therefore tell the outcomes apart by ResponseValue.getCode.
 */
package cn.ralvonex.light.register.usecase;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.data.UserInfoDBManager;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.register.data.local.CountryCodeContentProvider;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.user.LoginUserManager;

public class UpdateUserNameCase extends UseCase<UpdateUserNameCase.RequestValues, UpdateUserNameCase.ResponseValue> {
    private Context mContext;

    public UpdateUserNameCase(Context context) {
        this.mContext = context;
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        // A null check result is the only way to reach onError before the rename; a refused name
        // is not treated as an error.
        ClientRecvObject checkRecv = UserConnector.checkName(mContext, values.newUserName);
        if (checkRecv == null) {
            getUseCaseCallback().onError(-1, null);
        } else if (checkRecv.isSuccess()) {
            ClientRecvObject recvObject = UserConnector.changeFastRegisterUserName(mContext, values.currentUser, values.newUserName);
            if (recvObject == null) {
                getUseCaseCallback().onError(-1, null);
            } else if (!recvObject.isSuccess()) {
                getUseCaseCallback().onError(recvObject.getErrorCode(), recvObject.getMessage());
            } else {
                Object clientData = recvObject.getClientData();
                // The login user and the provider row are touched only when the reply carries a
                // User. The database updates below run on any successful reply.
                if (clientData != null && clientData instanceof User) {
                    User newUser = (User) clientData;
                    LoginUserManager.setLoginUser(ApplicationController.getConfiguration(this.mContext), values.currentUser);
                    // The provider row is found by the old username and given the new one, so
                    // PasswordUpdateCase can still look it up afterwards.
                    if (!TextUtils.isEmpty(newUser.getUserName())) {
                        ContentValues cv = new ContentValues();
                        cv.put("username", newUser.getUserName());
                        mContext.getContentResolver().update(CountryCodeContentProvider.CONTENT_USERS, cv, "username=?", new String[]{values.getOldUserName()});
                    }
                }

                // Both database calls receive values.oldUserName together with the new name and
                // the current user.
                UserStoreBo userStoreBo = new UserStoreBo();
                userStoreBo.setUserName(values.newUserName);
                userStoreBo.setUser(values.currentUser);
                UserDBDataManager.addUser(mContext, userStoreBo, values.oldUserName, true);
                UserDBDataManager.updateUserAccount(mContext, values.currentUser, values.oldUserName);
                // User info is read by login id and written back under the same id.
                RalvonexUserBo localBo = UserInfoDBManager.getUserInfo(this.mContext, values.currentUser.getLoginId());
                UserInfoDBManager.addUserInfo(this.mContext, values.currentUser.getLoginId(), localBo);
                // setMobileMainUid runs only when the current user has a mobile number, with the
                // login id passed as a string.
                if (!TextUtils.isEmpty(values.currentUser.getMobileNumber())) {
                    UserConnector.setMobileMainUid(this.mContext, values.currentUser.getLoginId() + "", values.currentUser);
                }
                getUseCaseCallback().onSuccess(new ResponseValue(2, recvObject.getMessage(), null));
            }
        } else {
            // Suggestions are optional. If this call returns null or fails, the response still
            // goes out, just without a SimpleStringParse.
            ClientRecvObject suggestRecvObject = UserConnector.getSuggestName(mContext, values.newUserName);
            ResponseValue responseValue = new ResponseValue();
            responseValue.setCode(1);
            responseValue.setMessage(checkRecv.getMessage());

            if (suggestRecvObject != null && suggestRecvObject.isSuccess()) {
                responseValue.setSimpleStringParse((SimpleStringParse) suggestRecvObject.getClientData());
            }
            getUseCaseCallback().onSuccess(responseValue);
        }
    }

    /**
     * oldUserName keys the local records to rewrite, currentUser is the logged-in account and
     * newUserName is the requested name.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        private String oldUserName;
        private User currentUser;
        private String newUserName;

        public RequestValues() {
        }

        public RequestValues(String oldUserName, User currentUser, String newUserName) {
            this.oldUserName = oldUserName;
            this.currentUser = currentUser;
            this.newUserName = newUserName;
        }

        public User getCurrentUser() {
            return currentUser;
        }

        public String getNewUserName() {
            return newUserName;
        }

        public String getOldUserName() {
            return oldUserName;
        }

        public void setCurrentUser(User currentUser) {
            this.currentUser = currentUser;
        }

        public void setNewUserName(String newUserName) {
            this.newUserName = newUserName;
        }

        public void setOldUserName(String oldUserName) {
            this.oldUserName = oldUserName;
        }
    }

    /**
     * code is 1 for a refused name, 2 for a completed rename and 0 if never set.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
        private int code;
        private String message;
        private SimpleStringParse simpleStringParse;

        public ResponseValue() {
        }

        public ResponseValue(int code, String message, SimpleStringParse simpleStringParse) {
            this.code = code;
            this.message = message;
            this.simpleStringParse = simpleStringParse;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public SimpleStringParse getSimpleStringParse() {
            return simpleStringParse;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSimpleStringParse(SimpleStringParse simpleStringParse) {
            this.simpleStringParse = simpleStringParse;
        }
    }
}
