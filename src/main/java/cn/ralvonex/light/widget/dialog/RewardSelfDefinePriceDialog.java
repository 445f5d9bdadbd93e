/*
 * Dialog for typing a custom reward amount. A TextWatcher limits the field to two decimals, clears
 * a lone "." or "0", shows amounts above 20000 in red, and enables submit only for amounts in (0,
 * 20000]. Submit checks the amount again, starts RewardConfirmPlusActivity for a result with the
 * amount and a self-defined flag, dismisses the dialog and records a statistic. A press on the
 * left-drawable area of the title also dismisses the dialog, and the keyboard is raised 300 ms
 * after creation.
 */
package cn.ralvonex.light.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.ui.RewardConfirmPlusActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.util.ContextUtils;

/**
 * 打赏---自定义金额设置
 */
@SuppressLint("ResourceAsColor")
public class RewardSelfDefinePriceDialog extends Dialog {
    private final Activity mAct;
    /**
     * Extra key sent as true with the amount on the confirm-activity intent.
     */
    public static final String SELF_DEFINE_PRICE = "self_define_price";
    private EditText editText;

    public RewardSelfDefinePriceDialog(Activity act) {
        super(act);
        this.mAct = act;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard for editText before the window closes; submit and the title press
        // both close the dialog through this override.
        ContextUtils.hideSoftInput(mAct, editText);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reward_selfdefineprice);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = (TextView) findViewById(R.id.text1);

        final View root = findViewById(R.id.root);
        root.setBackgroundResource(StyleUtils.getDialogBgRes(mAct));

        // 根据主题设置分割线及背景
        findViewById(R.id.divider1).setBackgroundColor(mAct.getResources().getColor(StyleUtils.getDialogDivColorRes(mAct)));
        WidgetUtils.setBackgroudResources(mAct, root, new int[]{R.id.item1},
                R.drawable.line_orange_night,
                R.drawable.line_orange);

        WidgetUtils.setTextColor(mAct, root, new int[]{R.id.text1, R.id.text2, R.id.text3}, StyleUtils.getDialogTitleColorRes(mAct));
        final Button submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setEnabled(false);
        WidgetUtils.setBackgroudResources(mAct, root, new int[]{R.id.submit}, R.drawable.btn_corners_reward_selector_night, R.drawable.btn_corners_reward_selector);

        editText = (EditText) findViewById(R.id.edit_text);
        // Focus goes to the amount field so that the delayed keyboard request targets it.
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                int inputLength = input.length();

                // clear() re-enters this watcher with empty text. Empty text matches neither
                // branch, so the colors and the button state stay as they were.
                if (inputLength == 1 && (input.equals(".") || input.equals("0"))) {
                    editable.clear();
                } else if (!TextUtils.isEmpty(input)) {
                    double inputValue = WidgetUtils.parseDouble(input);
                    // Example: 20000.5 is shown in red and leaves submit disabled; 20000 keeps the
                    // normal color and enables submit.
                    if (inputValue > 20000) {
                        editText.setTextColor(mAct.getResources().getColor(R.color.red));
                    } else {
                        editText.setTextColor(mAct.getResources().getColor(StyleUtils.getDialogTitleColorRes(mAct)));
                    }

                    if (inputValue > 0 && inputValue <= 20000) {
                        submitBtn.setTextColor(mAct.getResources().getColor(R.color.white));
                        submitBtn.setEnabled(true);
                    } else {
                        submitBtn.setTextColor(mAct.getResources().getColor(R.color.reward_settingplus_dilog_btn_enablefalse_textcolor));
                        submitBtn.setEnabled(false);
                    }

                    // Two-decimal limit: for "12.345", pos is 2 and len is 5, so the text is cut
                    // to "12.34". setText re-enters the watcher, which now sees length 5 and
                    // stops. A dot at index 0 gives pos 0 and is not trimmed.
                    int pos = input.indexOf(".");

                    if (pos > 0) {
                        int len = pos + 3;
                        if (inputLength > len) {
                            input = input.substring(0, len);
                            editText.setText(input);
                            editText.setSelection(input.length());
                        }
                    }
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses and checks the range again because the click uses the field's current
                // text, not the watcher's last result.
                double price = WidgetUtils.parseDouble(editText.getText().toString());

                if (price > 0 && price <= 20000) {
                    Intent intent = new Intent(mAct, RewardConfirmPlusActivity.class);
                    intent.putExtra("constant_value", (double) price);
                    intent.putExtra(SELF_DEFINE_PRICE, true);
                    // Started for result on the owning activity with request code 1011, so the
                    // result goes to that activity and not to this dialog.
                    mAct.startActivityForResult(intent, 1011);
                    dismiss();
                    RewardHelper.statRewardOperationNoPostfix(mAct, R.string.stat_reward_event_selfdefineprice_submit);
                }
            }
        });
        tvTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Only a press with x less than 40 pixels past the title's left padding, which
                // includes the drawable, dismisses, and only when a left drawable exists.
                // Returning false lets the title still handle the event.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(tvTitle.getCompoundDrawables()[0] != null){
                        boolean isBack = event.getX() < tvTitle.getTotalPaddingLeft()+40;
                        if(isBack){
                            dismiss();
                        }
                    }
                }
                return false;
            }
        });
        // The Handler belongs to the thread running onCreate. The delay makes the keyboard request
        // run after the dialog window is showing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContextUtils.showSoftInput(mAct, editText);
            }
        }, 300);// 设置延迟显示
    }

}
