/*
 * Shows a wallet top-up screen where the user picks one of six preset amounts or types a custom
 * one, agrees to the terms, and is sent to WalletPaymentActivity with the chosen amount. onClick
 * updates mMoneyNum and mIsChargeNumSelfDef, and initSelectItem restyles the tiles from those two
 * fields, so the highlight follows the stored choice. The balance is fetched through
 * LoadDataAsyncTaskEx: onGetAsyncLoadData calls TybConnector and publishes the result under
 * KEY_TYB, and onAsyncLoadUpdateDataProcess displays it. A successful payment result reloads the
 * balance and sets mRechargeSuccessed. That flag makes the back paths return RESULT_OK to the
 * caller, and it is kept across recreation through the saved instance state.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

/**
 * The activity is its own click listener, upbar listener and async-load listener, so every
 * callback below works on the same fields.
 */
public class RechargeTybActivity extends ActivityExBase implements View.OnClickListener, UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListenerEx {
    private ConfigurationEx mConfiguration = null;
    private TextView mTvItem1;
    private TextView mTvItem2;
    private TextView mTvItem3;
    private TextView mTvItem4;
    private TextView mTvItem5;
    private TextView mTvItem6;
    private EditText mEtItem;
    private TextView tvTyb;
    private TextView mTvAgree, mTvAgreement, mTvTYBAgreement;
    private CheckBox mAgreeCheckBox;
    private Button mRechargeBtn;
    private UpbarView upbarView;
    private LinearLayout mMainView;
    /**
     * True once the custom-amount box is tapped. In that mode initSelectItem highlights the box,
     * and onClick reads the amount from the box text instead of using the stored preset.
     */
    private boolean mIsChargeNumSelfDef;
    /**
     * Amount sent to the payment screen. While a tile is chosen it is one of 10, 50, 100, 200, 500
     * or 1000; in custom mode it is overwritten by the parsed entry when recharge is tapped.
     */
    private int mMoneyNum;
    private int mCustomNum;
    private boolean mIsFromRewardConfirmActivity;

    /**
     * Tag that onGetAsyncLoadData publishes together with the account object, so
     * onAsyncLoadUpdateDataProcess can recognise that payload.
     */
    private final static String KEY_TYB = "key_tyb";
    private final static String TAG = "RechargeTybActivity";

    /**
     * Set after the payment screen returns RESULT_OK. When it is true, both the system back button
     * and the upbar back pass RESULT_OK on to this activity's caller.
     */
    private boolean mRechargeSuccessed;
    /**
     * Read from the "recharge_type" extra and defaults to 0. It serves as the request code for the
     * payment screen and selects which statistics event onActivityResult logs.
     */
    private int mRechargeFromType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rechargetyb);
        mMainView = (LinearLayout) findViewById(R.id.mainview);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, mMainView);
        mConfiguration = ApplicationController.getConfiguration(this);
        // Must be set before onNightModeChanged, whose call to initSelectItem highlights the tile
        // matching mMoneyNum, so the first tile (10) starts out selected.
        mMoneyNum = 10;
        initView();
        // initView has to run first, because onNightModeChanged uses upbarView and mMainView,
        // which are only assigned there.
        onNightModeChanged();

        // Restores the success flag so a recreated activity still reports RESULT_OK when the user
        // goes back.
        if (savedInstanceState != null) {
            mRechargeSuccessed = savedInstanceState.getBoolean("instance_state");
        }

        // Passing false gives the task no loading message, so the balance refreshes without a
        // notice.
        loadData(false);

        if (getIntent() != null) {
            mRechargeFromType = getIntent().getIntExtra("recharge_type", 0);
        }
    }

    private void initView() {
        mTvItem1 = (TextView) findViewById(R.id.tv_item1);
        mTvItem2 = (TextView) findViewById(R.id.tv_item2);
        mTvItem3 = (TextView) findViewById(R.id.tv_item3);
        mTvItem4 = (TextView) findViewById(R.id.tv_item4);
        mTvItem5 = (TextView) findViewById(R.id.tv_item5);
        mTvItem6 = (TextView) findViewById(R.id.tv_item6);
        mEtItem = (EditText) findViewById(R.id.et_item);
        tvTyb = (TextView) findViewById(R.id.tv_tyb);
        mTvAgree = (TextView) findViewById(R.id.tv_agree);
        mTvAgreement = (TextView) findViewById(R.id.tv_service_agreement);
        mTvTYBAgreement = (TextView) findViewById(R.id.tv_tyb_service_agreement);

        mAgreeCheckBox = (CheckBox) findViewById(R.id.agree_check_box);

        int marginSize = ContextUtils.dip2px(this, 7);

        // Fits four tiles per row after removing ten 7dp margins from the screen width. For
        // example, if 7dp converts to 21px on a 1080px screen, each tile is (1080 - 210) / 4 =
        // 217px wide.
        int itemWidth = (int) ((ContextUtils.getScreenWidth(this) - (4 + 6) * marginSize) / (double) 4);

        int itemHeight = ContextUtils.dip2px(this, 50);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams.setMargins(marginSize, marginSize, marginSize, marginSize);
        mTvItem1.setLayoutParams(layoutParams);
        mTvItem2.setLayoutParams(layoutParams);
        mTvItem3.setLayoutParams(layoutParams);
        mTvItem4.setLayoutParams(layoutParams);
        mTvItem5.setLayoutParams(layoutParams);
        mTvItem6.setLayoutParams(layoutParams);

        // The custom box spans two tiles plus the two margins between them (217 * 2 + 21 * 2 =
        // 476px in the example above), so it lines up with the tile grid.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(itemWidth * 2 + marginSize * 2, itemHeight);
        layoutParams2.setMargins(marginSize, marginSize, marginSize, marginSize);
        mEtItem.setLayoutParams(layoutParams2);

        // All six tiles and the custom box share onClick, which tells them apart by view id.
        mTvItem1.setOnClickListener(this);
        mTvItem2.setOnClickListener(this);
        mTvItem3.setOnClickListener(this);
        mTvItem4.setOnClickListener(this);
        mTvItem5.setOnClickListener(this);
        mTvItem6.setOnClickListener(this);
        mEtItem.setOnClickListener(this);
        mRechargeBtn = (Button) findViewById(R.id.btn_recharge);
        mRechargeBtn.setOnClickListener(this);
        upbarView = (UpbarView) findViewById(R.id.toptitle);
        upbarView.setUpbarCallbackListener(this);

        // Tapping the agree text toggles the checkbox through onClick, which in turn fires the
        // checkbox listener below.
        mTvAgree.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mTvTYBAgreement.setOnClickListener(this);

        mAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking makes the recharge button unclickable and grey, so no payment can
                // start without agreement. Checking it again restores the blue style.
                mRechargeBtn.setClickable(isChecked);
                if (isChecked) {
                    mRechargeBtn.setBackground(getResources().getDrawable(R.drawable.btn_blue_corners_selector));
                } else {
                    mRechargeBtn.setBackground(getResources().getDrawable(R.drawable.btn_gray_corners_selector));
                }

            }
        });

    }

    /**
     * Starts a type-0 task, the only type handled by the load callbacks. A loading message is
     * passed only when isNotice is true; otherwise null is passed.
     */
    private void loadData(boolean isNotice) {
        TaskData taskData = new TaskData(0);
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, isNotice ? getString(R.string.loading) : null);
        task.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the success flag so onCreate can read it back after the activity is recreated.
        outState.putBoolean("instance_state", mRechargeSuccessed);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful payment counts; any other result leaves the balance and the flag
        // unchanged. requestCode is not checked because this activity starts only the payment
        // screen for a result.
        if (resultCode != RESULT_OK) return;
        // Reloads the balance to show the amount after the top-up.
        loadData(false);
        mRechargeSuccessed = true;


        // Each recognised source type logs its own success event. Any other value, including the
        // default 0, logs nothing.
        switch (mRechargeFromType) {
            case 621:
                UserEventStatistics.stateLiveEvent(this, R.string.stat_live_gift_recharge_success);
                break;
            case 620:
                UserEventStatistics.stateLiveEvent(this, R.string.stat_reward_emao_recharge_success);
                break;
            case 624:
                UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_tyb_success);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The recharge button uses the stored preset, or parses the box text when custom mode is
        // on.
        if (id == R.id.btn_recharge) {
            String numTemp = mEtItem.getText().toString();
            if (mIsChargeNumSelfDef) {
                // An empty or unparsable box gives 0, which the check below rejects with the same
                // toast.
                mMoneyNum = WidgetUtils.parseInt(numTemp);
            }
            // A zero or negative amount stops here with the toast, so the payment screen never
            // opens with a non-positive value.
            if (mMoneyNum > 0) {
                Intent intent = new Intent(this, WalletPaymentActivity.class);
                intent.putExtra("constant_data", mMoneyNum);
                // The source type doubles as the request code. onActivityResult ignores the code
                // and relies on the stored field instead.
                startActivityForResult(intent, mRechargeFromType);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            } else {
                ContextUtils.showToast(this, R.string.recharge_custom_input_error);
            }

        }

        // The recharge branch above also reaches this chain. btn_recharge matches none of these
        // ids, so it falls into the final return and the tiles are not restyled.
        if (id == R.id.tv_item1) {
            mMoneyNum = 10;
            mIsChargeNumSelfDef = false;
        } else if (id == R.id.tv_item2) {
            mMoneyNum = 50;
            mIsChargeNumSelfDef = false;
        } else if (id == R.id.tv_item3) {
            mMoneyNum = 100;
            mIsChargeNumSelfDef = false;
        } else if (id == R.id.tv_item4) {
            mMoneyNum = 200;
            mIsChargeNumSelfDef = false;
        } else if (id == R.id.tv_item5) {
            mMoneyNum = 500;
            mIsChargeNumSelfDef = false;
        } else if (id == R.id.tv_item6) {
            mMoneyNum = 1000;
            mIsChargeNumSelfDef = false;
        } else if (id == R.id.et_item) {
            // Tapping the box only switches the mode; the number itself is parsed later, when
            // recharge is tapped.
            mIsChargeNumSelfDef = true;
        } else if (id == R.id.tv_agree) {
            mAgreeCheckBox.setChecked(!mAgreeCheckBox.isChecked());
        } else if (id == R.id.tv_service_agreement || id == R.id.tv_tyb_service_agreement) {
            // Both agreement links log the same event and open the same page in WebViewActivity as
            // plain web content.
            UserEventStatistics.stateBaiduEvent(getApplicationContext(), R.string.stat_wallet_tyb_service_agreement);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("constant_webview_url", "http://service.example/m/html/rule/wallet.html");
            intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
            startActivity(intent);
        } else {
            // Clicks from any other view return without restyling.
            return;
        }

        // Reapplies the highlight after the selection fields have changed.
        initSelectItem();

    }

    /**
     * In custom mode every tile gets the normal style and the box gets the selected background
     * with white text. Otherwise, the tile whose preset equals mMoneyNum is selected and the
     * others are normal. Because the normal text colour comes from StyleUtils, onNightModeChanged
     * calls this again to pick up theme colours.
     */
    private void initSelectItem() {
        if (mIsChargeNumSelfDef) {
            mTvItem1.setBackgroundResource(R.drawable.bg_wallet_tyb);
            mTvItem1.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
            mTvItem2.setBackgroundResource(R.drawable.bg_wallet_tyb);
            mTvItem2.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
            mTvItem3.setBackgroundResource(R.drawable.bg_wallet_tyb);
            mTvItem3.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
            mTvItem4.setBackgroundResource(R.drawable.bg_wallet_tyb);
            mTvItem4.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
            mTvItem5.setBackgroundResource(R.drawable.bg_wallet_tyb);
            mTvItem5.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
            mTvItem6.setBackgroundResource(R.drawable.bg_wallet_tyb);
            mTvItem6.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
            mEtItem.setTextColor(getResources().getColor(R.color.white));
            mEtItem.setBackgroundResource(R.drawable.bg_wallet_tyb_selected);
        } else {
            // A value that matches no case leaves every style unchanged.
            switch (mMoneyNum) {
                case 10:
                    mTvItem1.setBackgroundResource(R.drawable.bg_wallet_tyb_selected);
                    mTvItem1.setTextColor(getResources().getColor(R.color.white));
                    mTvItem2.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem2.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem3.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem3.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem4.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem4.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem5.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem5.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem6.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem6.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    break;
                case 50:
                    mTvItem1.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem1.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem2.setBackgroundResource(R.drawable.bg_wallet_tyb_selected);
                    mTvItem2.setTextColor(getResources().getColor(R.color.white));
                    mTvItem3.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem3.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem4.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem4.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem5.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem5.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem6.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem6.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    break;

                case 100:
                    mTvItem1.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem1.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem2.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem2.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem3.setBackgroundResource(R.drawable.bg_wallet_tyb_selected);
                    mTvItem3.setTextColor(getResources().getColor(R.color.white));
                    mTvItem4.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem4.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem5.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem5.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem6.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem6.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    break;
                case 200:
                    mTvItem1.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem1.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem2.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem2.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem3.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem3.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem4.setBackgroundResource(R.drawable.bg_wallet_tyb_selected);
                    mTvItem4.setTextColor(getResources().getColor(R.color.white));
                    mTvItem5.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem5.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem6.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem6.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    break;

                case 500:
                    mTvItem1.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem1.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem2.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem2.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem3.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem3.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem4.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem4.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem5.setBackgroundResource(R.drawable.bg_wallet_tyb_selected);
                    mTvItem5.setTextColor(getResources().getColor(R.color.white));
                    mTvItem6.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem6.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mEtItem.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    break;

                case 1000:
                    mTvItem1.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem1.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem2.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem2.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem3.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem3.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem4.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem4.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem5.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    mTvItem5.setTextColor(getResources().getColor(StyleUtils.getTybMoneyTextColorRes(this)));
                    mTvItem6.setBackgroundResource(R.drawable.bg_wallet_tyb_selected);
                    mTvItem6.setTextColor(getResources().getColor(R.color.white));
                    mEtItem.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
                    mEtItem.setBackgroundResource(R.drawable.bg_wallet_tyb);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a successful top-up, RESULT_OK is set before finishing so the caller can refresh.
        // Without a top-up, the default back handling runs.
        if (mRechargeSuccessed) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... updateDataArray) {
        TaskData task = (TaskData) taskData;
        // The array holds the tag at index 0 and the account object at index 1, in the order
        // onGetAsyncLoadData publishes them.
        Object updateInfo = updateDataArray[0];
        switch (task.getType()) {
            case 0:
                if (KEY_TYB.equals(updateInfo)) {
                    TybAccountInfoBo tyb = (TybAccountInfoBo) updateDataArray[1];
                    // A null payload, or an account that is not open, shows 0.00 instead of a
                    // balance.
                    if (tyb != null && tyb.isOpenAcctount()) {
                        tvTyb.setText(tyb.getTybBalance());
                        // Posts the account object on the default EventBus, so subscribers
                        // elsewhere receive the new balance.
                        EventBus.getDefault().post(tyb);
                    } else {
                        tvTyb.setText("0.00");
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object taskData) {
        TaskData task = (TaskData) taskData;
        switch (task.getType()) {
            case 0:
                // The request uses the logged-in user from mConfiguration. Nothing is published
                // when the response is null or unsuccessful, so the displayed balance stays as it
                // was.
                ClientRecvObject clientRecvObject = TybConnector.getTybAccountInfo(this, LoginUserManager.getLoginUser(mConfiguration));
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    TybAccountInfoBo taskBo = (TybAccountInfoBo) clientRecvObject.getClientData();
                    asyncTask.publishProcessData(KEY_TYB, taskBo);
                }
                break;

        }

        // The result is not used; onGetAsyncLoadDataCompleted below does nothing with it.
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {

    }


    @Override
    public void onNightModeChanged() {
        // Covers the view and restyles the upbar, the page background and the balance header for
        // the current mode.
        onNightModeChangedCoverView();
        upbarView.onNightModeChanged();
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        View remainingLayout = mMainView.findViewById(R.id.remaining_layout);
        remainingLayout.setBackgroundColor(getResources().getColor(StyleUtils.getTybHeadBackgroundColor(this)));
        // Tile colours depend on the theme, so the selection styling is reapplied here as well.
        initSelectItem();

    }

    @Override
    public void onUpbarButtonClick(View view, int type, String extInfo) {
        // type 0 is the back button
        if (type == 0) {
            if (mRechargeSuccessed) {
                // Unlike onBackPressed, this path finishes in every case and sets RESULT_OK only
                // when a top-up succeeded.
                setResult(RESULT_OK);
            }
            finish();
            // Hides the keyboard that the custom-amount box may have opened.
            ContextUtils.hideSoftInput(this, mEtItem);
        }
    }

}
