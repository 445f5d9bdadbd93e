/*
 * Gates app start on the privacy agreement. The stored flag, false by default, decides whether to
 * show AgreementPolicyRequestDialog over an empty layout or go straight to SplashActivity.
 * Agreeing stores the flag and continues, so the dialog appears only until the user accepts once;
 * cancelling finishes the activity.
 */
package cn.ralvonex.light;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.ralvonex.config.SysConfig;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.light.widget.AgreementPolicyRequestDialog;

public class InitActivity extends AppCompatActivity {
    private static final String TAG = InitActivity.class.getSimpleName();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasAgreed = SysConfig.get(this, Global.Agreement.PRIVACY_POLICY_AGREEMENT, false);
        if (!hasAgreed) {
            // An empty placeholder layout sits behind the dialog while the user decides.
            setContentView(R.layout.null_activity);
            new AgreementPolicyRequestDialog(this, new AgreementPolicyRequestDialog.OnAgreeButtonClickListener() {
                    @Override
                    public void onAgreeButtonClicked(AgreementPolicyRequestDialog dialog) {
                        // Saved before leaving so the next launch takes the else branch directly.
                        SysConfig.set(InitActivity.this, Global.Agreement.PRIVACY_POLICY_AGREEMENT, true);
                        startSplashActivity();
                    }

                    @Override
                    public void onCancelButtonClicked(AgreementPolicyRequestDialog dialog) {
                        InitActivity.this.finish();
                    }
                }).show();
        } else {
            startSplashActivity();
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void startSplashActivity() {
        // finish removes this activity so that pressing back on the splash screen doesn't return
        // here.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

}
