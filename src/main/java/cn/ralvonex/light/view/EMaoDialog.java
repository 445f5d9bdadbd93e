/*
 * Wraps an Android Dialog that shows one action button in either TYPE_ZAN or TYPE_RECHARGE mode,
 * plus a close icon. Callers construct it, call builder() to inflate the layout and create the
 * Dialog, then chain setType() and the optional cancel settings before show(). Both the button and
 * the close icon dismiss the dialog. The dismiss listener and the button handler share
 * mBtnClicked, which is how a cancellation in recharge mode is told apart from a button press.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.util.ContextUtils;

public class EMaoDialog implements View.OnClickListener {
    /**
     * Mode values accepted by setType. Any other value is still stored in mType, but it leaves the
     * button text, the button background and the extra message as they were.
     */
    public  static final int TYPE_ZAN = 0;
    public  static final int TYPE_RECHARGE = 1;
    private final Context mContext;
    private final Display mDisplay;
    private Dialog mDialog;
    private ImageView mIvClose;
    private Button mBtnZanRec;
    private int mType;
    private TextView mTxMsgMore;
    /**
     * Set by the button handler just before it dismisses, so the dismiss listener can tell a
     * button press from any other dismissal.
     */
    private boolean mBtnClicked;

    public EMaoDialog(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
    }

    /**
     * Must run before every other method except getType, since it creates mDialog and looks up the
     * views that setCancelable, setType and show use. The minimum width is 280 dp converted to
     * pixels by ContextUtils.
     */
    public EMaoDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.emao_dialog_layout, null);
        view.setMinimumWidth(ContextUtils.dip2px(mContext, 280));
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mBtnZanRec = (Button) view.findViewById(R.id.btn_zan_recharge);
        mTxMsgMore = (TextView) view.findViewById(R.id.tx_no_more_msg);
        mIvClose.setOnClickListener(this);
        // setType replaces this button listener, and onClick below handles only the close icon, so
        // the button does nothing until setType has been called.
        mBtnZanRec.setOnClickListener(this);
        mDialog = new Dialog(mContext, R.style.dialog_activity_style);
        mDialog.setContentView(view);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal in recharge mode, except after the recharge button is
                // pressed. The cast means the context must be an Activity.
                if (mType == TYPE_RECHARGE && !mBtnClicked) {
                    RewardHelper.statRewardOperationNoPostfix((Activity) mContext, R.string.stat_reward_emao_recharge_cancel);
                }
                // Cleared on every dismissal, so a reused dialog starts its next showing as if the
                // button had not been pressed.
                mBtnClicked = false;
            }
        });

        Window dialogWindow = mDialog.getWindow();
        // getWindow can return null, in which case the dialog keeps its default gravity.
        if (dialogWindow != null) dialogWindow.setGravity(Gravity.CENTER);
        return this;
    }

    public int getType() {
        return mType;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled here; clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.iv_close) {
            mDialog.dismiss();
        }
    }

    public EMaoDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public EMaoDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Stores the mode, restyles the button and the extra message for it, and binds listener to the
     * button. The handler sets mBtnClicked and calls the listener before dismissing, so when
     * onDismiss runs no cancel statistic is sent. A null listener throws a NullPointerException on
     * click.
     */
    public EMaoDialog setType(int emaoType, final OnBtnClickListener listener) {
        mType = emaoType;
        if (emaoType == TYPE_ZAN) {
            mTxMsgMore.setVisibility(View.VISIBLE);
            mBtnZanRec.setText(mContext.getResources().getString(R.string.reward_e_mao_do_zan));
            mBtnZanRec.setBackground(mContext.getResources().getDrawable(R.drawable.bg_emao_zan_btn));
        } else if (emaoType == TYPE_RECHARGE) {
            mTxMsgMore.setVisibility(View.GONE);
            mBtnZanRec.setText(mContext.getResources().getString(R.string.reward_e_mao_do_recharge));
            mBtnZanRec.setBackground(mContext.getResources().getDrawable(R.drawable.bg_emao_recharge_btn));
        }

        mBtnZanRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnClicked = true;
                listener.onClick();
                mDialog.dismiss();
            }
        });

        return this;
    }

    public void show() {
        mDialog.show();
    }

    public interface OnBtnClickListener {
        void onClick();
    }
}
