/*
 * Shows a notice built from a phone number and verification code passed in the launching intent,
 * and offers three buttons that open the device's SMS composer with that code already filled in.
 * onCreate reads both extras before initialView, because initialView formats the first notice from
 * them and sendMessage later reuses the code as the message body. Each button maps to one of three
 * static recipient numbers. onNightModeChanged recolours the background and texts from the current
 * style, and the upbar's button 0 closes the screen.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;

/**
 * 激活账号提示界面
 */
public class ActivateNotifyActivity extends ActivityExBase implements
        UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener {
    /**
     * Intent extra keys a caller must set before starting this activity; a missing extra leaves
     * the matching field null.
     */
    public static final String VERIFICATION_KEY = "verification";
    public static final String PHONE_KEY = "phone";
    static String tag = ActivateNotifyActivity.class.getSimpleName();
    /**
     * Recipient numbers that onClick passes to sendMessage; each field name matches the view id
     * that selects it.
     */
    static String Mobile = "10650000000000"; // 移动
    static String Unicom = "1060000000000"; // 联通
    static String Telecom = "1060000000000"; // 电信
    private UpbarView mUpbarView;
    private TextView mNotifyView1;
    private TextView mNotifyView2;
    private TextView mMobileView;
    private TextView mUnicomView;
    private TextView mTelecomView;
    private TextView mMobileText;
    private TextView mUnicomText;
    private TextView mTelecomText;
    private String mVerificationCode;
    private String mPhone;
    private View mMainView;

    /**
     * Must run after setContentView and after mPhone and mVerificationCode are read, since it
     * looks up views in the inflated layout and formats R.string.activate_notify1 with those two
     * values, phone first and code second; mNotifyView2 gets no text here.
     */
    private void initialView() {
        // 获取资源
        mMainView = findViewById(R.id.main);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mNotifyView1 = (TextView) findViewById(R.id.actvate_notify1);
        mNotifyView2 = (TextView) findViewById(R.id.activate_notify2);
        mMobileView = (TextView) findViewById(R.id.activate_mobile);
        mUnicomView = (TextView) findViewById(R.id.activate_unicom);
        mTelecomView = (TextView) findViewById(R.id.activate_telecom);
        mMobileText = (TextView) findViewById(R.id.activate_mobile_text);
        mUnicomText = (TextView) findViewById(R.id.activate_unicom_text);
        mTelecomText = (TextView) findViewById(R.id.activate_telecom_text);
        // 事件注册
        mUpbarView.setUpbarCallbackListener(this);
        mMobileView.setOnClickListener(this);
        mUnicomView.setOnClickListener(this);
        mTelecomView.setOnClickListener(this);
        // 设置内容
        mNotifyView1.setText(getString(R.string.activate_notify1, mPhone, mVerificationCode));
    }

    /**
     * Builds e.g. "smsto:" + Mobile with an "sms_body" extra holding the verification code, so the
     * messaging app opens with recipient and text filled in. Nothing is sent by this code, and
     * startActivity is ActivityBase's override, which also clears needAlarm.
     */
    private void sendMessage(String phoneNumber) {
        Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", mVerificationCode);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the three recipient views register this listener; any other id falls through with
        // no action.
        switch (v.getId()) {
            case R.id.activate_mobile:
                sendMessage(Mobile);
                break;
            case R.id.activate_telecom:
                sendMessage(Telecom);
                break;
            case R.id.activate_unicom:
                sendMessage(Unicom);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_notify);
        Intent intent = getIntent();
        mVerificationCode = intent.getStringExtra(VERIFICATION_KEY);
        mPhone = intent.getStringExtra(PHONE_KEY);
        // initialView runs after the extras are read and before onNightModeChanged, which needs
        // the views it looked up.
        initialView();
        onNightModeChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {
        // Runs once from onCreate and again whenever the night-mode event that ActivityExBase
        // registers for arrives; all five text views take the same colour from
        // StyleUtils.getMainColorRes.
        mUpbarView.onNightModeChanged();
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mNotifyView1.setTextColor(getResources()
                .getColor(StyleUtils.getMainColorRes(this)));
        mNotifyView2.setTextColor(getResources()
                .getColor(StyleUtils.getMainColorRes(this)));
        mMobileText.setTextColor(getResources()
                .getColor(StyleUtils.getMainColorRes(this)));
        mUnicomText.setTextColor(getResources()
                .getColor(StyleUtils.getMainColorRes(this)));
        mTelecomText.setTextColor(getResources()
                .getColor(StyleUtils.getMainColorRes(this)));
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonId, String tag) {
        // Only button id 0 closes the screen; finish is ActivityBase's override, so it also clears
        // needAlarm.
        if (buttonId == 0) {
            this.finish();
        }
    }

}
