/*
 * Shows a permission request with a message and OK/Cancel buttons, styled for day or night from
 * the stored user configuration. The three-argument constructor stores the message and listener.
 * onCreate loads the configuration, then initView finds the views, applies colors and passes the
 * stored values through the public setters. Those setters do nothing until initView has found the
 * views, so calls made before creation are dropped. Each button dismisses first, then reports
 * OK_BUTTON (1) or CANCEL_BUTTON (2).
 */
package cn.ralvonex.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;

public class PermissionRequestDialog extends Dialog {
    /**
     * Codes delivered to OnButtonClickListener.onClick; the click handlers pass the same literals
     * 1 and 2.
     */
    public static final int OK_BUTTON = 1;
    public static final int CANCEL_BUTTON = 2;
    /**
     * Null with the one-argument constructor; TextView shows null text as empty.
     */
    private String msg;
    /**
     * Shared by both buttons; when null, the buttons only dismiss.
     */
    private PermissionRequestDialog.OnButtonClickListener listener;
    private Button btnOk;
    private Button btnCancel;
    private TextView contentTv;

    public PermissionRequestDialog(Context context) {
        super(context);
    }

    public PermissionRequestDialog(Context context, String msg, PermissionRequestDialog.OnButtonClickListener listener) {
        super(context);
        this.msg = msg;
        this.listener = listener;
    }

    private void onCancelClicked(PermissionRequestDialog.OnButtonClickListener listener, View v) {
        // Dismisses before notifying, so the listener runs with the dialog already closed.
        dismiss();
        if (listener != null) {
            listener.onClick(2);
        }

    }

    private void onOkClicked(PermissionRequestDialog.OnButtonClickListener listener, View v) {
        this.dismiss();
        if (listener != null) {
            listener.onClick(1);
        }

    }

    private void initView(boolean nightMode) {
        View mainView = findViewById(R.id.mainview);
        TextView titleTv = findViewById(R.id.title_tv);
        this.contentTv = findViewById(R.id.content_tv);
        this.btnCancel = findViewById(R.id.negative_btn);
        this.btnOk = findViewById(R.id.positive_btn);
        // Night mode uses the night background and white texts; day mode uses black for the title
        // and gray for the content.
        mainView.setBackgroundResource(nightMode ? R.drawable.ralvonex_dialog_bg_night : R.drawable.ralvonex_dialog_bg_day);
        titleTv.setTextColor(this.getContext().getResources().getColor(nightMode ? R.color.text_white : R.color.text_black));
        this.contentTv.setTextColor(this.getContext().getResources().getColor(nightMode ? R.color.text_white : R.color.text_gray));
        this.contentTv.setHintTextColor(this.getContext().getResources().getColor(nightMode ? R.color.text_white : R.color.text_gray));
        // The setters run only now, when the view fields are set, so the constructor values take
        // effect.
        this.setMessage(this.msg);
        this.setOkButtonListener(this.listener);
        this.setCancelButtonListener(this.listener);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature id 1 is Window.FEATURE_NO_TITLE; it must precede setContentView.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.permission_request_dialog);
        // Color 0 is fully transparent, so only the mainview background is visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        RalvonexUserConfiguration baseUserConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.loadUserConfig(this.getContext(), RalvonexUserConfigurationImpl.class);
        // A missing configuration falls back to day mode.
        this.initView(baseUserConfiguration != null && baseUserConfiguration.isNightMode());
    }

    public void setCancelButtonListener(PermissionRequestDialog.OnButtonClickListener listener) {
        // Before onCreate the button is null and the call is ignored; the listener is captured per
        // call, not read from the field.
        if (this.btnCancel != null) {
            this.btnCancel.setOnClickListener((v) -> {
                this.onCancelClicked(listener, v);
            });
        }

    }

    public void setMessage(String msg) {
        if (this.contentTv != null) {
            this.contentTv.setText(msg);
        }

    }

    public void setOkButtonListener(PermissionRequestDialog.OnButtonClickListener listener) {
        if (this.btnOk != null) {
            this.btnOk.setOnClickListener((v) -> {
                this.onOkClicked(listener, v);
            });
        }

    }

    public interface OnButtonClickListener {
        void onClick(int button);
    }
}
