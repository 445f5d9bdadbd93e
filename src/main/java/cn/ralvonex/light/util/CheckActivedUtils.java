/*
 * Decides whether the logged-in user is activated and reports the answer through ActiveCallback.
 * The locally stored flag is checked first. When that flag is false, a background thread queries
 * UserConnector, updates and stores the user, and posts the result to a Handler on the calling
 * thread. That Handler may show an activation dialog before invoking the callback, and the
 * dialog's default buttons start mobile binding with the activation screen as fallback.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.register.BindingMobilePresenter;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.user.LoginUserManager;

/**
 * 检测用户是否已激活
 *
 */
public class CheckActivedUtils {


    /**
     * Shows the activation dialog with its default buttons if the user turns out not to be
     * activated.
     */
    public static void checkUserActived(Activity context, Configuration configuration, ActiveCallback activeCallback) {
        checkUserActived(context, configuration, activeCallback, null);
    }

    /**
     * Same check, but it never shows a dialog, so only the callback learns the result.
     */
    public static void checkUserActivedNoDialog(Activity context, Configuration configuration, ActiveCallback activeCallback) {
        checkUserActived(context, configuration, activeCallback, null, false);
    }

    public static void checkUserActived(Activity context, Configuration configuration, ActiveCallback activeCallback, DialogInterface
            .OnClickListener onClickListener, boolean showDialog) {
        // An activated user is answered synchronously before this method returns; otherwise the
        // answer arrives later on the calling thread's looper.
        User loginUser = LoginUserManager.getLoginUser(configuration);
        if (loginUser.isActived()) {
            activeCallback.onResult(true);
        } else {
            checkUserActivedNetWork(context, configuration, activeCallback, onClickListener, showDialog);
        }
    }

    public static void checkUserActived(Activity context, Configuration configuration, ActiveCallback activeCallback, DialogInterface
            .OnClickListener onClickListener) {
        checkUserActived(context, configuration, activeCallback, onClickListener, true);
    }

    // 从网络去读取
    private static void checkUserActivedNetWork(final Context context, final Configuration configuration, final ActiveCallback activeCallback,
                                                final DialogInterface.OnClickListener onClickListener, final boolean showDialog) {
        // A Handler built with no arguments binds to the current thread's Looper, so the check
        // must start on a thread that has one, normally the main thread, where the callback and
        // dialog then run.
        final Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        activeCallback.onResult(true);
                        break;
                    case 0:
                        if (showDialog) {
                            showActiveDialog(context, onClickListener);
                        }
                        activeCallback.onResult(false);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                User loginUser = LoginUserManager.getLoginUser(configuration);
                ClientRecvObject activeIS = UserConnector.isActive(context, loginUser.getLoginId());
                if (activeIS != null) {
                    // Anything except a failure with error code -1 counts as activated, for
                    // example a failure with code 5; a null response also counts as activated, but
                    // without updating the stored user.
                    if (activeIS.isSuccess() || (!activeIS.isSuccess() && activeIS.getErrorCode() != -1)) {
                        loginUser.setActived(true);
                        // The message is sent before the user is saved, so the callback may run
                        // before the configuration and database hold the new flag.
                        mHandler.sendEmptyMessage(1);
                    } else {
                        loginUser.setActived(false);
                        mHandler.sendEmptyMessage(0);
                    }
                    // Once true is saved, later checks answer from the stored flag and skip the
                    // network.
                    LoginUserManager.setLoginUser(configuration, loginUser);
                    UserStoreBo userStoreBo = new UserStoreBo();
                    userStoreBo.setUser(loginUser);
                    UserDBDataManager.addUser(context, userStoreBo, true);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * A caller-supplied listener replaces the default button handling entirely.
     */
    private static void showActiveDialog(final Context context, DialogInterface.OnClickListener onClickListener) {
        final RalvoNexCustomDialog dialog = new RalvoNexCustomDialog(context);
        dialog.setOkButtonText(R.string.activeaccount);
        dialog.setCancelButtonText(R.string.abandon);
        dialog.setTitle(R.string.userneedactive);
        dialog.setSubTitle(R.string.activedialogtips);
        if (onClickListener != null) {
            dialog.setOnDialogClickListener(onClickListener);
        } else {
            dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Button value 1 starts mobile identity binding and opens the activation
                    // screen only if that fails; value 0 just dismisses.
                    if (1 == i) {
                        new BindingMobilePresenter(context).identityMobile(4, new
                                BindingMobilePresenter.Callback() {
                                    @Override
                                    public void fail() {
                                        ActivityBuilder.showUserActivateActivity(context);
                                    }
                                });
                    } else if (i == 0) {
                        dialogInterface.dismiss();
                    }
                }
            });
        }

        dialog.show();
    }

    /**
     * Same button handling as the activation dialog, with bind-phone texts and no way to supply
     * another listener.
     */
    public static void showBindPhoneDialog(final Context context) {
        final RalvoNexCustomDialog dialog = new RalvoNexCustomDialog(context);
        dialog.setOkButtonText(R.string.activebind);
        dialog.setCancelButtonText(R.string.abandon);
        dialog.setTitle(R.string.userneedbindphone);
        dialog.setSubTitle(R.string.activedialogtips);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (1 == i) {
                    new BindingMobilePresenter(context).identityMobile(4, new BindingMobilePresenter
                            .Callback() {
                        @Override
                        public void fail() {
                            ActivityBuilder.showUserActivateActivity(context);
                        }
                    });
                } else if (i == 0) {
                    dialogInterface.dismiss();
                }
            }
        });

        dialog.show();
    }


    /**
     * Receives exactly one result per check, either synchronously or through the Handler.
     */
    public interface ActiveCallback {
        void onResult(boolean isActived);
    }

}
