/*
 * Shows the diamond count, the Tyb price and the wallet balance taken from the intent, then pays
 * for the diamonds when submit is tapped. onSubmit chooses one of three paths: pay at once with no
 * password, open the set-password dialog, or ask for the password in a RewardPwdDialog. That
 * dialog is built once and reused. pay hands the password, or null, to DiamondUtil.rechargeDiamond
 * on the Tyb channel. Its listener hides the dialog in both outcomes: success finishes with
 * RESULT_OK, and failure shows the server's message or a network toast.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.util.DiamondUtil;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.RewardPwdDialog;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.util.ContextUtils;

/**
 * 钻石支付: pays for the diamonds chosen on DiamondRechargeActivity from the wallet's Tyb balance
 * (zuan.api.deposit, channel "tyb"), after the wallet password unless the wallet lets this amount
 * go without one. Extras: "constant_data" the price in Tyb (double), "draft_data" the number of
 * diamonds, "key_tyb" the wallet's TybAccountInfoBo. A paid recharge ends with RESULT_OK.
 */
public class DiamondPaymentActivity extends ActionBarCenterTitleActivityBase {

    /**
     * Price in Tyb from "constant_data", 0 when absent. For the no-password check it is scaled by
     * 100 and truncated to an int, so 12.5 becomes 1250.
     */
    private double mValue;
    /**
     * 0 when "draft_data" is missing, and then submit does nothing.
     */
    private int mDiamondNum;
    /**
     * Read once in onCreate; while it is null, submit is ignored.
     */
    private User mUser;
    /**
     * Created on the first password prompt and kept for later prompts. It stays null on the
     * no-password path, so the pay callbacks check it before hiding it.
     */
    private RewardPwdDialog mPwdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_payment);
        mValue = getIntent().getDoubleExtra("constant_data", 0);
        mDiamondNum = getIntent().getIntExtra("draft_data", 0);
        TybAccountInfoBo tybAccountInfoBo = (TybAccountInfoBo) getIntent().getSerializableExtra("key_tyb");
        mUser = WidgetUtils.getLoginUser(this);

        ((TextView) findViewById(R.id.diamond_payment_num)).setText(
                getString(R.string.diamond_payment_diamond_num_str, mDiamondNum));
        ((TextView) findViewById(R.id.diamond_payment_money)).setText(
                getString(R.string.diamond_payment_diamond_money_symbol, mValue));
        TextView balanceView = (TextView) findViewById(R.id.diamond_payment_balance);
        // Without the wallet extra, the balance view keeps whatever text the layout gives it.
        if (tybAccountInfoBo != null) {
            balanceView.setText(tybAccountInfoBo.getTybBalance());
        }
        findViewById(R.id.diamond_payment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        final ActionBar actionBar = getSupportActionBar();
        actionBarTitleTv.setText(R.string.buy_zuan);
        displayActionBack(actionBar);
    }

    private void onSubmit() {
        // With no login user or no diamonds there is nothing to pay for, so no dialog opens and no
        // request is sent.
        if (mUser == null || mDiamondNum <= 0) {
            return;
        }
        // An amount the wallet lets go without a password is paid at once; otherwise the password
        // is asked for, or set first when the wallet has none.
        if (WalletHelper.getInstance().isNoPassWord((int) (mValue * 100))) {
            pay(null);
        } else if (!WalletHelper.getInstance().hasWalletPw()) {
            DiamondUtil.showSettingPwdDialog(this);
        } else {
            showInputPwdDialog();
        }
    }

    private void showInputPwdDialog() {
        if (mPwdDialog == null) {
            mPwdDialog = new RewardPwdDialog(this).builder().setCancelable(true)
                    .setCanceledOnTouchOutside(true);
            mPwdDialog.setOnBtnClickListener(new RewardPwdDialog.OnBtnConfirmListener() {
                @Override
                public void onConfirm(String password) {
                    // An empty password leaves the dialog open with a toast and sends nothing.
                    if (TextUtils.isEmpty(password)) {
                        ContextUtils.showToast(DiamondPaymentActivity.this, R.string.please_input_reward_password);
                        return;
                    }
                    // The field is cleared and confirm is disabled before paying, so a second tap
                    // cannot send another payment while this one runs.
                    mPwdDialog.getPasswordEditText().setText("");
                    mPwdDialog.setConfirmEnable(false);
                    pay(password);
                }
            });
        }
        // Re-enabled on every show, because the previous attempt left confirm disabled.
        mPwdDialog.setConfirmEnable(true);
        mPwdDialog.show();
    }

    /**
     * The password is null when the wallet lets this amount go without one.
     */
    private void pay(String password) {
        RxUtils.OnFinishListener<RewardResultBo> listener = new RxUtils.OnFinishListener<RewardResultBo>() {
            @Override
            public void onNext(RewardResultBo result) {
                if (mPwdDialog != null && mPwdDialog.isShowing()) {
                    mPwdDialog.hide();
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public boolean onError(Throwable t) {
                if (mPwdDialog != null && mPwdDialog.isShowing()) {
                    mPwdDialog.hide();
                }
                if (t instanceof RxUtils.ClientRecvErrorException) {
                    ClientRecvObject clientRecvObject = ((RxUtils.ClientRecvErrorException) t).getClientRecvObject();
                    // Error code -3 opens the password-error dialog and passes it the reused
                    // password dialog. Any other server error only shows its message, and
                    // throwables that are neither server nor network errors show nothing.
                    if (clientRecvObject != null && clientRecvObject.getErrorCode() == -3) {
                        RewardHelper.showPwdErrorMessageDialog(DiamondPaymentActivity.this, clientRecvObject.getMessage(), mPwdDialog);
                    } else if (clientRecvObject != null) {
                        ContextUtils.showToast(DiamondPaymentActivity.this, clientRecvObject.getMessage());
                    }
                } else if (t instanceof NetworkErrorException) {
                    ContextUtils.showToast(DiamondPaymentActivity.this, R.string.networkconnecterror);
                }
                return false;
            }
        };
        // The handle returned by rechargeDiamond is added to the inherited mDisposables
        // collection.
        mDisposables.add(DiamondUtil.rechargeDiamond(this, mUser, listener, LiveConnector.REWARD_CHANNELTYPE_TYB,
                password, mDiamondNum));
    }
}
