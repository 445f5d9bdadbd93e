/*
 * Shows a modal consent dialog asking the user to accept the user agreement and privacy policy.
 * onCreate loads the layout, reads night mode from the stored user configuration and passes it to
 * initView. initView themes and sizes the panel, wires the four clickable views and then calls
 * setMessage to build the linked body text. Both buttons dismiss the dialog and then notify the
 * optional listener, and cancel also saves a preference flag first. The two link views and the two
 * inline text links each open WebViewActivity on the matching page without closing the dialog.
 */
package cn.ralvonex.light.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.util.SharedPreferencesUtil;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.util.ContextUtils;

public class AgreementPolicyRequestDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept apart from getContext() because initView casts it to Activity for the screen-size
     * lookups, so callers must pass an Activity.
     */
    private final Context mContext;
    private final OnAgreeButtonClickListener mListener;

    private static final String AGREEMENT_URL = "http://service.app.example/m/html/rule/regist.html";
    private static final String PRIVACY_URL = "http://service.app.example/m/html/rule/privacy.html";

    public AgreementPolicyRequestDialog(Context context, OnAgreeButtonClickListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Must run after setContentView, since every view here is looked up in the dialog's layout;
     * isNight selects the night or day background and text colors.
     */
    private void initView(boolean isNight) {
        View mainview = findViewById(R.id.mainview);
        mainview.setBackgroundResource(isNight ? R.drawable.ralvonex_dialog_bg_night : R.drawable.ralvonex_dialog_bg_day);
        TextView tv = (TextView) findViewById(R.id.title_tv);
        tv.setTextColor(getContext().getResources().getColor(isNight ? R.color.text_white : R.color.text_black));

        mContentTv = (TextView) findViewById(R.id.content_tv);
        mContentTv.setTextColor(getContext().getResources().getColor(isNight ? R.color.text_white : R.color.text_gray));
        mContentTv.setHintTextColor(getContext().getResources().getColor(isNight ? R.color.text_white : R.color.text_gray));

        // Dialog takes half the screen height and three quarters of its width
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainview.getLayoutParams();
        // On a 1080x1920 screen this gives a panel 960 pixels high and 810 wide; the cast throws
        // if the constructor received a context that is not an Activity.
        params.height = (int) (ContextUtils.getScreenHeight(((Activity) mContext)) * 0.5);
        params.width = (int) (ContextUtils.getScreenWidth(((Activity) mContext)) * 0.75);
        mainview.setLayoutParams(params);
        findViewById(R.id.negative_btn).setOnClickListener(this);
        findViewById(R.id.positive_btn).setOnClickListener(this);
        findViewById(R.id.id_register_agreement).setOnClickListener(this);
        findViewById(R.id.id_register_agreement_privacy).setOnClickListener(this);

        // Called last so that mContentTv is already assigned when the text is set.
        setMessage();
    }

    private TextView mContentTv;

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == R.id.negative_btn) {
            // The cancel choice is written to shared preferences before dismissing, so it is
            // recorded even when no listener is set.
            SharedPreferencesUtil.putBooleanValue(getContext(), "constant_usercancelagreement", true);
            dismiss();
            // The listener runs after dismiss, and a null listener just leaves the click without a
            // callback.
            if (null != mListener) mListener.onCancelButtonClicked(this);
        } else if(vId == R.id.positive_btn) {
            dismiss();
            if (null != mListener) mListener.onAgreeButtonClicked(this);
        } else if(vId == R.id.id_register_agreement || vId == R.id.id_register_agreement_privacy) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            if(vId == R.id.id_register_agreement) {
                intent.putExtra("constant_webview_url", AGREEMENT_URL);
            } else {
                intent.putExtra("constant_webview_url", PRIVACY_URL);
            }
            intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
            // The dialog stays open, so the user comes back to it after leaving the web page.
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agreement_policy_request_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the panel do not close it, so the user must pick one of the buttons.
        setCanceledOnTouchOutside(false);
        UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.loadUserConfig(getContext(),
                RalvonexUserConfigurationImpl.class);
        // A missing configuration falls back to the day theme.
        initView(null != config && config.isNightMode());
    }

    /**
     * Reads mContentTv, so it works only after initView has assigned it.
     */
    public void setMessage() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append("　本应用尊重并保护所有用户的个人隐私权，为了给您提供更准确、更有个性化的服务，本应用会按照隐私政策的规定使用和披露您的个人信息。可阅读 "  );

        SpannableString sp = new SpannableString(" 用户协议 ");
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("constant_webview_url", AGREEMENT_URL);
                intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(R.color.color_blue_text));
                ds.setUnderlineText(true);
            }
        }, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(sp);
        ssb.append(" 及 ");

        SpannableString spPrivacy = new SpannableString(" 隐私政策 ");
        spPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("constant_webview_url", PRIVACY_URL);
                intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(R.color.color_blue_text));
                ds.setUnderlineText(true);
            }
        }, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(spPrivacy);

        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // the inline links would not respond.
        mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        mContentTv.setText(ssb);
    }

    public interface OnAgreeButtonClickListener {
        void onAgreeButtonClicked(AgreementPolicyRequestDialog dialog);
        void onCancelButtonClicked(AgreementPolicyRequestDialog dialog);
    }
}
