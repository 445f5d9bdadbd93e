package cn.ralvonex.sso.callback;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;

/**
 * Receives each stage of a third-party login: auth failure, processing, mobile binding, success or
 * failure.
 */
public interface SSOLoginAysncCallBack {

    /**
     * Codes passed to onAuthFailed: 0 when the user cancels, and -1 for any other authorization
     * error. Interface fields are implicitly public static final.
     */
    static int AUTH_CANCEL = 0;
    static int AUTH_EEROR = -1;

    /**
     * 当授权出现取消或者失败的回调
     *
     * @param err
     *            错字码
     * @param errMsg
     *            错误信息
     * @return boolean
     */
    boolean onAuthFailed(int err, String errMsg);

    /**
     * 正在处理当登录的回调
     *
     * @param user
     *            用户信息
     */
    void onLoginAsyncProcessing(User user);

    /**
     * 需要绑定手机号当回调
     *
     * @param user
     *            需要绑定的用户
     * @param thirdPartUser
     *            第三方用户
     */
    void onBindingMobile(User user, User thirdPartUser);

    /**
     * 登录成功的回调
     *
     * @param user
     *            用户信息
     */
    void onLoginSuccessed( User user);

    /**
     * 登录失败的回调
     *
     * @param context
     *            上下文
     * @param obj
     *            错误的client
     * @param thirdPartUser
     *            错误的第三方用户
     * @return boolean
     */
    boolean onLoginFailed(Context context , ClientRecvObject obj, User thirdPartUser);

    /**
     * 登录失败后台操作回调
     *
     * @param obj
     *            错误的client
     * @param thirdPartUser
     *            错误的第三方用户
     */
    void onLoginFailedExcutedBg( ClientRecvObject obj, User thirdPartUser);
}
