/*
 * A confirmation dialog with a cancel button and an open-now button, built on
 * RalvoNexCustomDialog. Confirming starts the account-opening screen for the logged-in user, gives
 * the stored callback to OpenAccountActivity as its single-shot callback, and then passes the OK
 * button to the right listener. Cancelling passes the cancel button to the left listener.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.OpenAccountActivity;
import cn.ralvonex.light.ui.RalvoNexBeiHelper;
import cn.ralvonex.user.LoginUserManager;

public class OpenRalvoNexBeiDialog extends RalvoNexCustomDialog {

    private View.OnClickListener mLeftOnClickListener;
    private View.OnClickListener mRightOnClickListener;
    private RalvoNexBeiHelper.IOnOpenAccount mAfterOpenedCallback;

    public OpenRalvoNexBeiDialog(Context context, View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener, RalvoNexBeiHelper.IOnOpenAccount afterOpenedCallback) {
        super(context);
        this.mLeftOnClickListener = leftOnClickListener;
        this.mRightOnClickListener = rightOnClickListener;
        this.mAfterOpenedCallback = afterOpenedCallback;
    }

    /**
     * Sets the button labels and the click handler each time the base class calls this hook.
     */
    @Override
    protected void onDialogCreate(boolean newCreated) {
        setCancelButtonText(R.string.cancel);
        setOkButtonText(R.string.open_tianyabei_now);
        setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // 1：确定，0：取消
                if (which == 1) {
                    Context context = getContext();
                    ActivityBuilder.showOpenAccountActivity(context, LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context)));
                    // The callback is handed over after the activity launch is requested and
                    // before the right listener is told.
                    OpenAccountActivity.resetOpenAccountSingleShotCallBack(mAfterOpenedCallback);

                    // Both listeners are optional and a null one is skipped; which values other
                    // than 0 and 1 do nothing.
                    if (mRightOnClickListener != null)
                        mRightOnClickListener.onClick(getOKButton());
                } else if (which == 0 && mLeftOnClickListener != null) {
                    mLeftOnClickListener.onClick(getCancelButton());
                }
            }
        });
    }
}
