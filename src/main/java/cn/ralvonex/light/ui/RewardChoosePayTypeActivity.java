/*
 * Lets the user choose whether an amount is paid from the tyb balance or from the reward ("shang")
 * balance, presented as a screen over a transparent window background. The amount, the current
 * choice and both balances arrive as intent extras; each balance row is dimmed and disabled when
 * it cannot cover the amount, and a recharge entry appears only when neither can. An async task
 * fetches both accounts: its progress callback refreshes each balance row, and its completion
 * callback checks the tyb account state before refreshing the checkmarks. Picking a row, pressing
 * back or upbar button 0 returns the choice and balances with RESULT_OK, while a successful
 * recharge returns a separate flag instead.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

public class RewardChoosePayTypeActivity extends ActivityExBase implements View.OnClickListener, UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListenerEx {
    private static final String TAG = RewardChoosePayTypeActivity.class.getSimpleName();
    /**
     * Keys of the result extras; the incoming extras read in onCreate use different key names.
     */
    public static final String PAYTYPE_KEY = "paytype_key";
    public static final String TYB_LEFT_VALUE_KEY = "tyb_left_value_key";
    public static final String REWARD_LEFT_VALUE_KEY = "reward_left_value_key";
    public static final String TYB_CHANGETO_SHANG_LEFT_KEY = "tyb_changeto_shang_left_value_key";

    /**
     * Request code for the recharge screen, matched in onActivityResult.
     */
    private static final int REQUESTCODE_RECHARGE = 100;
    /**
     * Task type for a refresh load; type 0 is the initial load, and only type 0 results are
     * applied to the screen by the callbacks.
     */
    private static final int TASK_CODE_REFRESH = 10;

    /**
     * Amount to pay, compared directly against mTybChangeToShangLeftNum and mRewardLeftNum to
     * decide which options are usable.
     */
    private long mPayNum;
    /**
     * Either "tyb" or, after a row tap, "shang"; any value other than "tyb" is treated as the
     * reward option.
     */
    private String mPayType;
    private double mTybLeftNum;
    /**
     * Tyb balance in the same hundredfold form that updateTybInfo builds (12.50 becomes 1250), and
     * the value every tyb check compares with mPayNum.
     */
    private double mTybChangeToShangLeftNum;
    private double mRewardLeftNum;

    private LinearLayout mMainView;
    private RelativeLayout mTybTypeLayout, mRewardTypeLayout;
    private TextView tvTitle, mTvItem1, mTvLeftNumTyb, mTvItem2, mTvLeftNumReward, mGotoRecharge;
    private ImageView mIvCheckedItem1, mIvCheckedItem2;
    private ConfigurationEx mConfiguration = null;

    /**
     * Tags put first in each progress publication so onAsyncLoadUpdateDataProcess can tell the two
     * account results apart.
     */
    private static final String KEY_TYB = "key_tyb";
    private static final String KEY_REWAED = "key_reward";

    @Override
    protected void onCreate(Bundle savedInsances) {
        super.onCreate(savedInsances);
        // Android needs window features requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(R.layout.rewardchoosepaytype);

        mConfiguration = ApplicationController.getConfiguration(this);

        mPayNum = getIntent().getLongExtra("constant_value", 0);
        mPayType = getIntent().getStringExtra("constant_type");
        mTybLeftNum = getIntent().getDoubleExtra("tyb_left_value", 0);
        mTybChangeToShangLeftNum = getIntent().getDoubleExtra("tyb_changeto_shang_left_value", 0);
        mRewardLeftNum = getIntent().getDoubleExtra("reward_left_value", 0);
        initView();
        // Must run before the update calls below, because it resets every text to the main colour
        // and would otherwise undo the dimming of unusable options.
        onNightModeChanged();
        updateTybLeftNumDisplay(mTybLeftNum);
        updateRewardLeftNumDisplay(mRewardLeftNum);
        updateRechargeItemDisplay();
    }

    private void initView() {
        mMainView = (LinearLayout) findViewById(R.id.mainview);
        mTybTypeLayout = (RelativeLayout) findViewById(R.id.tybtype);
        mRewardTypeLayout = (RelativeLayout) findViewById(R.id.rewardtype);
        mTybTypeLayout.setOnClickListener(this);
        mRewardTypeLayout.setOnClickListener(this);
        mTvItem1 = (TextView) findViewById(R.id.tv_item1);
        mTvLeftNumTyb = (TextView) findViewById(R.id.tv_leftnum_tyb);
        mTvLeftNumTyb.setText(getResources().getString(R.string.reward_leftnumdesc_tyb, 0));
        mTvItem2 = (TextView) findViewById(R.id.tv_item2);
        mTvLeftNumReward = (TextView) findViewById(R.id.tv_leftnum_reward);
        mTvLeftNumReward.setText(getResources().getString(R.string.reward_leftnumdesc_reward, 0));
        mIvCheckedItem1 = (ImageView) findViewById(R.id.checked_item1);
        mIvCheckedItem2 = (ImageView) findViewById(R.id.checked_item2);
        mGotoRecharge = (TextView) findViewById(R.id.tv_recharge);
        mGotoRecharge.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // An ACTION_DOWN within 40 px beyond the left padding, while a left compound drawable is
        // present, acts as a back press; returning false leaves the event to normal handling.
        tvTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int left = 40;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (tvTitle.getCompoundDrawables()[0] != null) {
                        boolean isInnerWidth = (event.getX() < ((tvTitle.getTotalPaddingLeft() + left)));
                        if (isInnerWidth) {
                            onBackPressed();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs onGetAsyncLoadData in the background with the chosen task type; a null message means no
     * progress text is passed.
     */
    private boolean loadData(boolean isRefresh, boolean showProgress) {
        TaskData taskData = isRefresh ? new TaskData(TASK_CODE_REFRESH) : new TaskData(0);
        LoadDataAsyncTask loadTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, showProgress ? getString(R.string.loading) : null);
        loadTask.execute();
        return true;
    }

    /**
     * A checkmark is shown on the current type only if that balance reaches mPayNum. For example,
     * with mPayNum 500, tyb at 300 and reward at 800, no checkmark shows for type "tyb" and the
     * recharge entry stays hidden because reward covers the amount.
     */
    private void updateRechargeItemDisplay() {
        if (mPayType.equals("tyb")) {
            mIvCheckedItem1.setVisibility(View.VISIBLE);
            mIvCheckedItem2.setVisibility(View.GONE);
            if (mTybChangeToShangLeftNum < mPayNum) {
                mIvCheckedItem1.setVisibility(View.GONE);
            }
        } else {
            mIvCheckedItem1.setVisibility(View.GONE);
            mIvCheckedItem2.setVisibility(View.VISIBLE);
            if (mRewardLeftNum < mPayNum) {
                mIvCheckedItem2.setVisibility(View.GONE);
            }
        }
        // The recharge entry and its divider are shown only when both balances are below the
        // amount.
        if (mTybChangeToShangLeftNum < mPayNum && mRewardLeftNum < mPayNum) {
            mGotoRecharge.setVisibility(View.VISIBLE);
            WidgetUtils.setVisible(mMainView, R.id.divider3);
        } else {
            mGotoRecharge.setVisibility(View.GONE);
            WidgetUtils.setGone(mMainView, R.id.divider3);
        }
    }

    private void updateRewardInfo(ShangJinAccountInfoBo shangJinAccountInfo) {
        mRewardLeftNum = shangJinAccountInfo.getBalance();
        updateRewardLeftNumDisplay(mRewardLeftNum);
    }

    private void updateRewardLeftNumDisplay(double rewardLeftNum) {
        // The row is disabled when the passed balance is zero or the stored balance is below the
        // amount; disabling also hides its checkmark so an unusable option never looks selected.
        if (rewardLeftNum == 0 || mRewardLeftNum < mPayNum) {
            mTvLeftNumReward.setText(getString(R.string.reward_leftnumdesc_reward, mRewardLeftNum));
            mTvLeftNumReward.setTextColor(getResources().getColor(StyleUtils.getIsReadedColorRes(this)));
            mTvItem2.setTextColor(getResources().getColor(StyleUtils.getIsReadedColorRes(this)));
            mRewardTypeLayout.setEnabled(false);
            mIvCheckedItem2.setVisibility(View.GONE);
        } else {
            mRewardTypeLayout.setEnabled(true);
            mTvLeftNumReward.setText(getString(R.string.reward_leftnumdesc_reward, rewardLeftNum));
            mTvItem2.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
            mTvLeftNumReward.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        }
    }

    // The balance string is turned into cents first, then back into whole units for display
    private void updateTybInfo(TybAccountInfoBo tybAccountInfo) {
        String tybBalance = tybAccountInfo.getTybBalance();
        // An empty balance leaves both tyb fields unchanged.
        if (TextUtils.isEmpty(tybBalance)) {
            return;
        }
        int num = tybBalance.indexOf(".");
        // A value such as ".5" has its dot at index 0, falls to the digits-only check below and is
        // ignored.
        if (num > 0) {
            mTybLeftNum = Integer.parseInt(tybBalance.substring(0, num)) * 100;
            num++;
            if (tybBalance.length() > num) {
                // One digit after the dot is tenths, so "12.5" gives cents "50" and 1200 + 50 =
                // 1250, while "12.05" gives 1205; "3." has nothing after the dot and stays at 300.
                String cents = tybBalance.length() == num + 1 ? tybBalance.substring(num) + "0" : tybBalance.substring(num);
                if (TextUtils.isDigitsOnly((cents))) {
                    mTybLeftNum = mTybLeftNum + Integer.parseInt(cents);
                }
            }
        } else {
            // A value with no dot must be all digits, so "7" becomes 700; anything else keeps the
            // previous balances.
            if (!TextUtils.isDigitsOnly((tybBalance))) {
                return;
            }
            mTybLeftNum = Integer.parseInt(tybBalance) * 100;
        }
        // The hundredfold value is kept for the comparisons with mPayNum before mTybLeftNum is
        // scaled back, for example 1250 to 12.5.
        mTybChangeToShangLeftNum = mTybLeftNum;
        if (mTybLeftNum != 0) {
            mTybLeftNum = mTybLeftNum / 100;
        }
        updateTybLeftNumDisplay(mTybLeftNum);
    }

    private void updateTybLeftNumDisplay(double tybLeftNum) {
        // Same disabling rule as the reward row, but the amount check uses the hundredfold tyb
        // value rather than the displayed one.
        if (tybLeftNum == 0 || mTybChangeToShangLeftNum < mPayNum) {
            mTvLeftNumTyb.setText(getString(R.string.reward_leftnumdesc_tyb, mTybLeftNum));
            mTvLeftNumTyb.setTextColor(getResources().getColor(StyleUtils.getIsReadedColorRes(this)));
            mTvItem1.setTextColor(getResources().getColor(StyleUtils.getIsReadedColorRes(this)));
            mTybTypeLayout.setEnabled(false);
            mIvCheckedItem1.setVisibility(View.GONE);
        } else {
            mTybTypeLayout.setEnabled(true);
            mTvLeftNumTyb.setText(getString(R.string.reward_leftnumdesc_tyb, tybLeftNum));
            mTvItem1.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
            mTvLeftNumTyb.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the recharge screen closes this chooser; a cancelled recharge
        // leaves it open for another choice.
        if (requestCode == REQUESTCODE_RECHARGE) {
            if (resultCode == RESULT_OK) {
                RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_recharge);
                Intent intent = new Intent();
                // This result carries only the flag, not the payment type or balances that
                // onBackPressed returns.
                intent.putExtra("boolean_value", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {
        TaskData taskData = (TaskData) param;
        int taskCode = taskData.getType();
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject clientRecvObject = null;
        // Both account requests are made for either task type; each successful response is
        // published separately so the rows can update before the task completes.
        if (taskCode == 0 || taskCode == TASK_CODE_REFRESH) {
            clientRecvObject = TybConnector.getTybAccountInfo(this, loginUser);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                loadDataAsyncTask.publishProcessData(KEY_TYB, (TybAccountInfoBo) clientRecvObject.getClientData());
            }
            ClientRecvObject recvObject = RewardConnector.getAccountInfoByUserId(this, loginUser.getLoginId(), loginUser);
            if (recvObject != null && recvObject.isSuccess()) {
                loadDataAsyncTask.publishProcessData(KEY_REWAED, (ShangJinAccountInfoBo) recvObject.getClientData());
            }
        }
        // The tyb response is the task result, so the completion callback checks only the tyb
        // account state.
        return clientRecvObject;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... result) {
        TaskData taskData = (TaskData) param;
        int taskCode = taskData.getType();
        Object key = result[0];
        if (taskCode == 0) {
            if (KEY_TYB.equals(key)) {
                TybAccountInfoBo tybAccountInfoBo = (TybAccountInfoBo) result[1];
                // Tyb balances are applied only for an opened account; otherwise the values from
                // the intent remain.
                if (tybAccountInfoBo.isOpenAcctount()) {
                    updateTybInfo(tybAccountInfoBo);
                }
            }
            if (KEY_REWAED.equals(key)) {
                updateRewardInfo((ShangJinAccountInfoBo) result[1]);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        TaskData taskData = (TaskData) param;
        int taskCode = taskData.getType();
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        // Refresh loads (TASK_CODE_REFRESH) skip both the account-state messages and the checkmark
        // update.
        if (taskCode == 0) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                TybAccountInfoBo tybAccountInfoBo = (TybAccountInfoBo) clientRecvObject.getClientData();
                if (tybAccountInfoBo.isFreezed()) {
                    ContextUtils.showToast(this, R.string.tyb_freesed);
                } else if (tybAccountInfoBo.isNotOpenAcctount()) {
                    ContextUtils.showToast(this, R.string.tyb_noopened);
                } else {
                    // Checkmarks are recomputed only after both balances have been published,
                    // since updateRechargeItemDisplay reads both fields.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRechargeItemDisplay();
                        }
                    });
                }
            } else {
                // A failed or null tyb response shows an error message and leaves the checkmarks
                // as they were.
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(PAYTYPE_KEY, mPayType);
        intent.putExtra(TYB_LEFT_VALUE_KEY, mTybLeftNum);
        intent.putExtra(TYB_CHANGETO_SHANG_LEFT_KEY, mTybChangeToShangLeftNum);
        intent.putExtra(REWARD_LEFT_VALUE_KEY, mRewardLeftNum);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tybtype:
                mPayType = "tyb";
                break;
            case R.id.rewardtype:
                mPayType = "shang";
                break;
            case R.id.tv_recharge:
                Intent intent = new Intent(this, RechargeTybActivity.class);
                intent.putExtra("boolean_value", true);
                // Returns before the checkmark update and onBackPressed so the chooser stays open
                // until onActivityResult sees the recharge result.
                startActivityForResult(intent, REQUESTCODE_RECHARGE);
                RewardHelper.statRewardOperation(this, R.string.stat_reward_event_recharge);
                return;
            default:
                break;
        }
        // Marks the tapped row just before the screen closes; for any other id mPayType is
        // unchanged and both checkmarks are hidden.
        mIvCheckedItem1.setVisibility(view.getId() == R.id.tybtype ? View.VISIBLE : View.GONE);
        mIvCheckedItem2.setVisibility(view.getId() == R.id.rewardtype ? View.VISIBLE : View.GONE);
        // Closing through onBackPressed returns the newly chosen type with the current balances.
        onBackPressed();
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String category) {
        switch (index) {
            case 0:
                // Builds the same result as onBackPressed for the first upbar button; other
                // indexes do nothing.
                Intent intent = new Intent();
                intent.putExtra(PAYTYPE_KEY, mPayType);
                intent.putExtra(TYB_LEFT_VALUE_KEY, mTybLeftNum);
                intent.putExtra(TYB_CHANGETO_SHANG_LEFT_KEY, mTybChangeToShangLeftNum);
                intent.putExtra(REWARD_LEFT_VALUE_KEY, mRewardLeftNum);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNightModeChanged() {
        // Every text is reset to the main colour here, so dimmed rows must be re-dimmed by the
        // update methods after a mode change.
        mMainView.setBackground(getResources().getDrawable(StyleUtils.getColorOrDrawable(this, R.drawable.bg_reward_paytype_choose_corners_night, R.drawable.bg_reward_paytype_choose_corners)));
        mTvItem1.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mTvItem2.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mTvLeftNumTyb.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mTvLeftNumReward.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        tvTitle.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        WidgetUtils.setBackgroudResources(this, new int[] { R.id.divider1, R.id.divider2, R.id.divider3 }, StyleUtils.getColorOrDrawable(this, R.color.sectionline_night_bg, R.color.reward_setting_line_color));
    }
}
