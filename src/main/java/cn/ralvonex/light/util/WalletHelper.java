/*
 * Keeps the current user's wallet state in one shared instance: the wallet info, whether a payment
 * password is set, and the bound mobile. The getWalletUserInfo overloads all end in the
 * four-argument form, which queries the server on a new thread, writes the fields, and then posts
 * the optional listener to the main thread. checkUserMobile fills the mobile the same way but
 * gives no callback, so readers see it only after the request has finished. The fields are
 * volatile and written from worker threads, so the readers copy a field into a local before
 * testing it.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.UserMobile;
import cn.ralvonex.light.bo.WalletUserInfo;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.user.LoginUserManager;

/**
 * 钱包状态（单例）：钱包信息、是否设置了支付密码、小额免密、用户绑定的手机。
 * 从服务器读取的方法在后台线程请求，完成后在主线程回调。
 */
public class WalletHelper {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static final WalletHelper sInstance = new WalletHelper();

    /**
     * Bound to the main looper so that completion callbacks run on the UI thread whatever thread
     * posts them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced by getWalletUserInfo only when the server answers 1 or -3; stays null until such an
     * answer arrives.
     */
    private volatile WalletUserInfo mWallet;

    /**
     * Becomes false only on an answer of -4; any other answer or a failed request leaves the last
     * value in place.
     */
    private volatile boolean mHasWalletPw;

    /**
     * Written only by checkUserMobile after a successful answer, so it stays null until then.
     */
    private volatile UserMobile mUserMobile;

    private WalletHelper() {
    }

    public static WalletHelper getInstance() {
        return sInstance;
    }

    public WalletUserInfo getWallet() {
        return mWallet;
    }

    public void setWallet(WalletUserInfo wallet) {
        mWallet = wallet;
    }

    public boolean hasWalletPw() {
        return mHasWalletPw;
    }

    public void setHasWalletPw(boolean hasWalletPw) {
        mHasWalletPw = hasWalletPw;
    }

    public UserMobile getUserMobile() {
        return mUserMobile;
    }

    /**
     * 是否开通了小额免密支付
     */
    public boolean isMicropaymentNoPassword() {
        // Reads the volatile field once, so the null check and the flag read use the same object
        // even if a worker replaces it in between.
        WalletUserInfo wallet = mWallet;
        return wallet != null && wallet.hasNoPwdFlag();
    }

    public void setWalletNoPwFlag(boolean noPassword) {
        // Changes the flag on the cached object itself; when no wallet has been loaded yet the
        // call does nothing.
        WalletUserInfo wallet = mWallet;
        if (wallet != null) {
            wallet.sethasNoPwdFlag(noPassword ? 1 : 0);
        }
    }

    /**
     * @param amount 支付金额（分）
     * @return 开通了小额免密且金额不超过单笔免密限额时为 true
     */
    public boolean isNoPassWord(int amount) {
        WalletUserInfo wallet = mWallet;
        // The limit is inclusive: with an each-payment limit of 2000, an amount of 2000 gives true
        // and 2001 gives false.
        return wallet != null && wallet.hasNoPwdFlag() && amount <= wallet.getEachLimits();
    }

    public void getWalletUserInfo(Context context, Configuration configuration) {
        getWalletUserInfo(context, configuration, null);
    }

    /**
     * 读取钱包信息：返回码 1 或 -3 表示已设置支付密码（同时保存钱包信息），-4 表示未设置。
     */
    public void getWalletUserInfo(Context context, Configuration configuration, final OnCheckCompleteListener listener) {
        getWalletUserInfo(context, configuration, listener, false);
    }

    /**
     * @param showLoading 为 true 且 context 是 Activity 时，请求期间显示等待框
     */
    public void getWalletUserInfo(Context context, Configuration configuration, final OnCheckCompleteListener listener,
                                  boolean showLoading) {
        final ProgressDialog dialog;
        // A finishing activity can no longer host a window, so the dialog is skipped then, and
        // also for a non-activity context.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true, false);
        } else {
            dialog = null;
        }
        // The worker keeps only the application context, so the activity passed in is not held for
        // the length of the request.
        final Context appContext = context.getApplicationContext();
        // The login user is read on the calling thread; when it is null the worker makes no
        // request but still dismisses the dialog and calls the listener.
        final User user = LoginUserManager.getLoginUser(configuration);
        new Thread(() -> {
            if (user != null) {
                ClientRecvObject recv = WalletConnector.getWalletUserIfo(appContext, user);
                if (recv != null && recv.isSuccess()) {
                    if (recv.getErrorCode() == 1 || recv.getErrorCode() == -3) {
                        mHasWalletPw = true;
                        mWallet = (WalletUserInfo) recv.getClientData();
                    } else if (recv.getErrorCode() == -4) {
                        mHasWalletPw = false;
                    }
                }
            }
            // Runs whether or not the request succeeded, so a caller waiting on the listener is
            // always released, on the main thread.
            mMainHandler.post(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onComplete();
                }
            });
        }).start();
    }

    /**
     * 读取用户绑定的手机
     */
    public void checkUserMobile(Context context, Configuration configuration) {
        // The user is read before the thread starts, and nothing is done when nobody is logged in.
        final Context appContext = context.getApplicationContext();
        final User user = LoginUserManager.getLoginUser(configuration);
        if (user == null) {
            return;
        }
        new Thread(() -> {
            ClientRecvObject recv = UserConnector.checkUserMobile(appContext, user, UserMobile.ENTITY_CREATOR);
            // The instanceof check also rejects a null payload; the user is set on the object
            // before it is published through the volatile field.
            if (recv != null && recv.isSuccess() && recv.getClientData() instanceof UserMobile) {
                ((UserMobile) recv.getClientData()).setUser(user);
                mUserMobile = (UserMobile) recv.getClientData();
            }
        }).start();
    }

    public interface OnCheckCompleteListener {
        void onComplete();
    }
}
