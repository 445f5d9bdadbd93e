/*
 * Password prompt built on the message dialog. super.onCreate lays out and themes the shared
 * layout; this class then shows the hidden edit field, masks its input and rewires the submit
 * button. Submit stays disabled until the field has text. Clicking it dismisses the dialog, which
 * also hides the keyboard, and hands the typed text to submitOnClickListener through the clicked
 * view's tag. onCreate reads the hint, the edit background and the auto-keyboard flag, so their
 * setters must be called before the first show.
 */
package cn.ralvonex.light.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;

/**
 * 输入密码的弹出框
 */
public class RewardInputPwdDialog extends RewardMessageDialog {

    private EditText edit;
    private boolean autoShowInputMethod;// 是否自动弹出键盘
    private int hintResId;
    private int eidtBackgroundResId;

    public RewardInputPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard for edit before the window closes.
        ContextUtils.hideSoftInput(act, edit);
        super.dismiss();
    }

    public String getInput() {
        // Still holds the text after dismiss, because the submit handler dismisses first and reads
        // the input afterwards.
        return edit.getText().toString();
    }

    @Override
    public void onBackPressed() {
        // Records the cancel statistic; the default back handling then cancels the dialog, which
        // goes through dismiss and hides the keyboard.
        RewardHelper.statRewardOperation(act, R.string.stat_reward_event_inputpwd_cancel);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edit = (EditText) root.findViewById(R.id.edit);
        edit.setHint(hintResId);
        edit.setBackgroundResource(eidtBackgroundResId);
        edit.setVisibility(View.VISIBLE);
        edit.setTextColor(act.getResources().getColor(StyleUtils.getDialogTitleColorRes(act)));
        Drawable drawable = act.getResources().getDrawable(StyleUtils.getDialogEditBgRes(act));
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        edit.setCompoundDrawables(null, null, null, drawable);
        // Text class with the password variation, so typed characters are masked.
        edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        Button cancel = (Button) root.findViewById(R.id.cancel);
        cancel.setTextColor(act.getResources().getColor(StyleUtils.getDialogButtonBlueColorRes(act)));
        final Button submit = (Button) root.findViewById(R.id.submit);
        // Replaces the button's click listener. The password goes into the view's tag, and the
        // listener reads it with getTag.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (submitOnClickListener != null) {
                    v.setTag(getInput());
                    submitOnClickListener.onClick(v);

                }
            }
        });
        // Starts disabled and grey; the watcher below flips the state when the text goes between
        // empty and non-empty.
        submit.setEnabled(false);
        submit.setTextColor(act.getResources().getColor(StyleUtils.getDialogButtonNotEnabledColorRes(act)));
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = s.toString().length() > 0;
                // Touches the button only when its state actually changes, so extra characters do
                // not recolor it on each keystroke.
                if (submit.isEnabled() != enabled) {
                    submit.setEnabled(enabled);
                    submit.setTextColor(act.getResources().getColor(
                            enabled ? StyleUtils.getDialogButtonBlueColorRes(act)
                                    : StyleUtils.getDialogButtonNotEnabledColorRes(act)));
                }
            }
        });

        if (autoShowInputMethod) {
            // The Handler belongs to the thread running onCreate. The 300 ms delay makes the
            // keyboard request run after the dialog window is showing.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showSoftInput(act, edit);
                }
            }, 300);// 设置延迟显示  
        }
    }

    public RewardInputPwdDialog setAutoShowInputMethod(boolean autoShowInputMethod) {
        this.autoShowInputMethod = autoShowInputMethod;
        return this;
    }

    public RewardInputPwdDialog setEidtBackgroundResId(int eidtBackgroundResId) {
        this.eidtBackgroundResId = eidtBackgroundResId;
        return this;
    }

    public RewardInputPwdDialog setHintResId(int hintResId) {
        this.hintResId = hintResId;
        return this;
    }

}
