/*
 * Receives the add-friend controller's outcomes: a sent request, a failed task, or a loaded
 * verification code.
 */
package cn.ralvonex.light.profile;

import cn.ralvonex.bo.UserRegCode;

public interface UserAddFriendCallback {
    void showAddFriendMsg(boolean isSuccess);

    void onErrorMessage(int requestType, int errorCode, String errorMessage);

    void onShowPicVerifyCode(UserRegCode userRegCode);

}
