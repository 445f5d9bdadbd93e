/*
 * Wraps an Android Dialog that asks for a payment password and is set up in two steps. The
 * constructor only stores the context and display, while builder() inflates the layout, wires the
 * buttons and listeners and creates the dialog, so builder() must run before show, setCancelable,
 * isShowing or any call that touches the views. Confirm passes the entered text to
 * OnBtnConfirmListener but leaves the dialog open, so the caller decides whether to hide it or
 * call changeAlertMsg; Cancel dismisses it. Every dismissal hides the soft keyboard and notifies
 * OnPwDismissListener if one is set.
 */
package cn.ralvonex.light.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.util.ContextUtils;

public class RewardPwdDialog implements View.OnClickListener {

    private final Context mContext;

    private Dialog mDialog;

    private TextView mConfirm, mCancel, mAlertMsg;

    private EditText mPassword;

    private OnBtnConfirmListener mListener;

    private Window mWindow;

    private Display mDisplay;

    /*
    * 输入框输入错误提示文案与分割线
     */
    private View mLineEdit;

    public RewardPwdDialog(Context context) {
        mContext = context;
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
    }

    /**
     * Returns this so the setters can be chained after it.
     */
    public RewardPwdDialog builder() {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.reward_pwd_layout, null);
        mConfirm = (TextView) mView.findViewById(R.id.tx_confirm);
        mCancel = (TextView) mView.findViewById(R.id.tx_cancel);
        mConfirm.setClickable(true);
        mConfirm.setOnClickListener(this);
        mCancel.setClickable(true);
        mCancel.setOnClickListener(this);
        mPassword = (EditText) mView.findViewById(R.id.ed_pay_pwd);
        mAlertMsg = (TextView) mView.findViewById(R.id.tx_alert_msg);
        mLineEdit = mView.findViewById(R.id.lien_edit);
        mDialog = new Dialog(mContext, R.style.dialog_activity_style);
        mDialog.setContentView(mView);
        mWindow = mDialog.getWindow();
        // getWindow can return null, so centering is applied only when a window exists.
        if (mWindow != null) {
            mWindow.setGravity(Gravity.CENTER);
        }
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Once the password field gains focus, the window asks for the soft keyboard
                    // to stay visible.
                    mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whether from Cancel, hide(), the back key or an outside
                // touch, so the keyboard is hidden whenever the dialog goes away.
                ContextUtils.hideSoftInput(mContext, mPassword);
                if (mPwListener != null) {
                    mPwListener.onDismiss();
                }
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty and greys the confirm text. Only the
                // colour changes; the enabled state is controlled separately through
                // setConfirmEnable.
                String content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    mConfirm.setTextColor(mContext.getResources().getColor(R.color.color_b0b0b0));
                } else {
                    mConfirm.setTextColor(mContext.getResources().getColor(R.color.color_308ee3));
                }
            }
        });
        return this;
    }

    /**
     * 改变输入错误提示的文案信息
     *
     * @param message
     */
    public void changeAlertMsg(String message) {
        // A null or empty message hides the alert text and turns the underline back to the normal
        // colour; any other message shows it and turns the underline to the alert colour.
        if (!TextUtils.isEmpty(message)) {
            mAlertMsg.setVisibility(View.VISIBLE);
            mAlertMsg.setText(message);
            mLineEdit.setBackgroundColor(mContext.getResources().getColor(R.color.alert_e94f40));
        } else {
            mAlertMsg.setVisibility(View.GONE);
            mLineEdit.setBackgroundColor(mContext.getResources().getColor(R.color.color_308ee3));
        }
    }

    public EditText getPasswordEditText() {
        return mPassword;
    }

    public RewardPwdDialog setCancelable(boolean flag) {
        // mDialog is created in builder(), so this setter and the one below need builder() to have
        // run first.
        mDialog.setCancelable(flag);
        return this;
    }

    public RewardPwdDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * The keyboard is hidden before dismissing; the dismiss listener then hides it again and
     * notifies OnPwDismissListener.
     */
    public void hide() {
        if (mDialog != null) {
            hideInputMethod();
            mDialog.dismiss();
        }
    }

    public void setConfirmEnable(boolean isEnable) {
        mConfirm.setEnabled(isEnable);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public static final int TYPE_CONFIRM = 0;

    @Override
    public void onClick(View v) {
        // Confirm hides the keyboard and reports the raw, untrimmed text without closing the
        // dialog; with no listener set, it only hides the keyboard.
        switch (v.getId()) {
            case R.id.tx_confirm : {
                hideInputMethod();
                if (this.mListener != null) {
                    this.mListener.onConfirm(mPassword.getText().toString());
                }
            } break;
            case R.id.tx_cancel : {
                hideInputMethod();
                mDialog.dismiss();
            } break;
        }
    }

    public RewardPwdDialog setOnPwDismissListener(OnPwDismissListener listener) {
        mPwListener = listener;
        return this;
    }

    public RewardPwdDialog setOnBtnClickListener(OnBtnConfirmListener listener) {
        mListener = listener;
        return this;
    }

    public void hideInputMethod() {
        ContextUtils.hideSoftInput(mContext, mPassword);
    }

    public interface OnBtnConfirmListener {
        void onConfirm(String str);
    }

    public interface OnPwDismissListener {
        void onDismiss();
    }

    /**
     * Optional; when it is null, a dismissal only hides the keyboard.
     */
    private OnPwDismissListener mPwListener;

}
