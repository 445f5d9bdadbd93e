/*
 * Shows a themed dialog with a title, a text field and cancel and OK buttons, where OK passes the
 * typed text to a callback. onCreate inflates the layout, reads day or night mode from the user
 * configuration and has initView bind and colour the views. The two listener setters attach
 * handlers only to buttons that are already bound, so they work only when called after onCreate
 * has run. Each handler dismisses the dialog before calling the caller's listener.
 */
package cn.ralvonex.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;

public class WalletPwDialog extends Dialog {
    private Button btnCancel;
    private Button btnOk;
    private EditText pwEdit;
    private TextView titleTv;
    private View mainView;

    public WalletPwDialog(Context context) {
        super(context);
    }

    /**
     * Binds the views and picks day or night resources for the panel, title, divider and field.
     */
    private void initView(boolean isNight) {
        mainView = findViewById(R.id.mainview);
        titleTv = findViewById(R.id.title_text);
        pwEdit = findViewById(R.id.edit_text);
        btnCancel = findViewById(R.id.cancel_btn);
        btnOk = findViewById(R.id.ok_btn);
        mainView.setBackgroundResource(isNight ? R.drawable.ralvonex_dialog_bg_night : R.drawable.ralvonex_dialog_bg_day);
        titleTv.setTextColor(getContext().getResources().getColor(isNight ? R.color.text_white : R.color.text_black));
        findViewById(R.id.div1).setBackgroundResource(isNight ? R.color.dialog_divider_night_color : R.color.dialog_divider_day_color);
        pwEdit.setTextColor(getContext().getResources().getColor(isNight ? R.color.text_white : R.color.text_black));
        // The hint uses the same colour as the typed text.
        pwEdit.setHintTextColor(getContext().getResources().getColor(isNight ? R.color.text_white : R.color.text_black));
        pwEdit.setBackgroundResource(isNight ? R.drawable.bg_corners_night_dialog_pw_edit : R.drawable.bg_corners);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wallet_pw_dialog);
        // Transparent window background, so only mainview's background drawable shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils
                .loadUserConfig(getContext(), RalvonexUserConfigurationImpl.class);
        // A missing configuration counts as day mode.
        boolean isNight = configuration != null && configuration.isNightMode();
        initView(isNight);
    }

    public void setCancelButtonListener(final View.OnClickListener listener) {
        // btnCancel is null before onCreate, so a call at that point leaves the button without a
        // handler.
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then notifies; with a null listener the click only closes
                    // the dialog.
                    dismiss();
                    if (null != listener) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    public void setOkButtonListener(final OnOkButtonClickListener listener) {
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (null != listener) {
                        // The field is read after dismiss; the EditText still holds the typed
                        // text, which may be empty.
                        String str = pwEdit.getText().toString();
                        // 取出输入结果
                        listener.onClick(str);
                    }
                }
            });
        }
    }

    /**
     * Receives the field's text as a String when OK is pressed.
     */
    public interface OnOkButtonClickListener {
        void onClick(String result);
    }
}
