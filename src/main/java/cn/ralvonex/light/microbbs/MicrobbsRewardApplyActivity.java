/*
 * Shows the paid-join screen for a microbbs group. It reads the group, the pay item and the payee
 * from the launching intent and builds the views, then fetches reward pricing in the background.
 * When the pricing arrives it fills in the icon, the unit price and the payee note. Until that
 * load succeeds mRewardBo stays null and the reward button is disabled. For items that are not
 * permanent, a month counter drives both the note and the amount passed to
 * RewardConfirmPlusActivity. A separate activation check decides whether balance data is attached,
 * and a successful result from either launched screen opens the group and closes this one.
 */
package cn.ralvonex.light.microbbs;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.DashangBo;
import cn.ralvonex.light.bo.GroupItemPay;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.MicrobbsRewardBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.TianyabeiAndShangjinAsyncLoader;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.RewardConfirmPlusActivity;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MicrobbsRewardApplyActivity extends ActivityExBase {

    /**
     * Request code shared by the join-apply screen and the reward confirmation screen, so
     * onActivityResult treats a successful result from either the same way.
     */
    protected static final int REQ_CODE_JOIN = 101;
    /**
     * Upper limit on months: the increase button stops here and the reward button ignores any
     * larger entry.
     */
    protected static final int MAX_MONTH = 100;

    private MicrobbsBo microbbsBo;
    /**
     * Pay item from the intent; getJoinType() == 1 marks a permanent join, which hides the month
     * counter, so mPropNumEt, mDecrease and mIncrease stay null in that case.
     */
    private GroupItemPay mItemPay;
    /**
     * Reward pricing from the background load; it stays null until a successful load, and the text
     * watcher and note text need it.
     */
    private MicrobbsRewardBo mRewardBo;

    private EditText mPropNumEt;
    private ImageView mDecrease;
    private ImageView mIncrease;
    private Button mRewardBtn;
    private TextView mRewardUnitTv;
    private TextView mRewardChiefNoteTv;
    private ImageView mRewardIcon;
    private TextView mRewardSecurityDetailTv;
    private TextView mRewardSecurityDetailNoteTv;
    private ConfigurationEx configuration;
    /**
     * Payee details from the intent; its name fills the note and its merchant number becomes the
     * payee's login id.
     */
    private DashangBo dashang;

    private View mMainView;
    private UpbarView mUpbar;

    /**
     * Written only by the activation callback, so it reads false until that callback runs; when
     * true, beiAndShangjinLoader was assigned in the same callback.
     */
    protected boolean mIsActivied;
    protected TianyabeiAndShangjinAsyncLoader beiAndShangjinLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microbbs_reward_apply_act);
        configuration = ApplicationController.getConfiguration(this);

        microbbsBo = (MicrobbsBo) getIntent().getSerializableExtra("constant_data");
        mItemPay = (GroupItemPay) getIntent().getSerializableExtra("constant_value");
        dashang = (DashangBo) getIntent().getSerializableExtra("constant_user");
        // initView must run before onNightModeChanged, which touches mUpbar, mMainView and
        // mPropNumEt, and before loadData, whose completion callback fills those views.
        initView();
        onNightModeChanged();
        loadData();
        checkUserActived();
    }

    /**
     * Asks, without a dialog, whether the user is activated, and only if so starts loading the
     * balance data that the reward button later forwards.
     */
    private void checkUserActived() {
        CheckActivedUtils.checkUserActivedNoDialog(this, configuration, new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean isActive) {
                mIsActivied = isActive;
                if (mIsActivied) {
                    beiAndShangjinLoader = RewardHelper.loadRalvonexBeiAndShangjin(MicrobbsRewardApplyActivity.this);
                }
            }
        });
    }

    private void initView() {
        mMainView = findViewById(R.id.main);
        mUpbar = (UpbarView) findViewById(R.id.top);
        mUpbar.setRightButtonText(R.string.reward_apply_upbar_leftbtn_text);
        mUpbar.setWindowTitle(R.string.reward_apply_title);
        // The left button closes the screen; the right one opens the join application for the same
        // group, and its result is handled under REQ_CODE_JOIN.
        mUpbar.setUpbarCallbackListener(new UpbarSimpleListener.OnUpbarButtonClickListener() {
            @Override
            public void onUpbarButtonClick(View button, int index, String leftBtnText) {
                if (index == TOPBUTTONINDEX_LEFTBUTTON) {
                    finish();
                } else if (index == TOPBUTTONINDEX_RIGHTBUTTON) {
                    UserEventStatistics.stateBulusEvent(MicrobbsRewardApplyActivity.this, R.string.stat_micro_join_buluo);
                    Intent intent = new Intent(MicrobbsRewardApplyActivity.this, MicroBBSApplyActivity.class);
                    intent.putExtra("constant_data", microbbsBo);
                    startActivityForResult(intent, REQ_CODE_JOIN);
                }
            }
        });

        mRewardIcon = (ImageView) findViewById(R.id.reward_icon);
        mRewardUnitTv = (TextView) findViewById(R.id.reward_unit);
        mRewardBtn = (Button) findViewById(R.id.reward_btn);
        mRewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User to = new User();
                to.setUserName(dashang.getGetName());
                // The merchant number goes through Integer.parseInt, so it has to be a plain
                // decimal integer.
                to.setLoginId(Integer.parseInt(dashang.getMerNum()));
                Intent intent = new Intent(MicrobbsRewardApplyActivity.this, RewardConfirmPlusActivity.class);
                intent.putExtra("constant_data", to);
                intent.putExtra("is_secret_buluo", true);
                // permanent membership counts as a single period
                int month = mItemPay.getJoinType() != 1 ? WidgetUtils.parseInt(mPropNumEt.getText().toString()) : 1;
                // Entries below max(1, least month) or above MAX_MONTH make the click do nothing;
                // for example, with a least month of 3, typing 2 or 101 sends nothing.
                if (mItemPay.getJoinType() != 1 && (month < Math.max(1, mItemPay.getLeastMonth()) || month > MAX_MONTH)) {
                    return;
                }
                // Coins are months times the item's prop number, and money is coins times the
                // share amount divided by 100.0; for example, 3 months at prop number 10 gives 30
                // coins, and a share amount of 5 gives 150 / 100.0 = 1.5.
                int coins = month * WidgetUtils.parseInt(mItemPay.getPropNum());
                double money = coins * mRewardBo.getShangAmount() / 100.0;
                intent.putExtra("constant_value", money);
                intent.putExtra("prop_id", mItemPay.getPropId());
                intent.putExtra("prop_num", String.valueOf(coins));
                intent.putExtra("boolean_value", mIsActivied);
                // Balance objects are attached only when the user is activated, which is also the
                // only case in which the loader was created.
                if (mIsActivied) {
                    intent.putExtra("key_tyb", beiAndShangjinLoader.getTybbo());
                    intent.putExtra("key_reward", beiAndShangjinLoader.getRewardbo());
                }
                startActivityForResult(intent, REQ_CODE_JOIN);
            }
        });
        mRewardSecurityDetailTv = ((TextView) findViewById(R.id.reward_security_detail_tv));
        mRewardSecurityDetailTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        mRewardSecurityDetailNoteTv = ((TextView) findViewById(R.id.reward_security_detail_note_tv));
        mRewardSecurityDetailNoteTv.setOnClickListener(new View.OnClickListener() {
            // Toggle state kept per listener and starting false, so the first tap shows the detail
            // text and the next tap hides it again.
            private boolean isShowDetail = false;

            @Override
            public void onClick(View view) {
                isShowDetail = !isShowDetail;
                mRewardSecurityDetailTv.setVisibility(isShowDetail ? View.VISIBLE : View.GONE);
            }
        });
        mRewardChiefNoteTv = ((TextView) findViewById(R.id.reward_chief_note_tv));
        if (mItemPay.getJoinType() == 1) {
            findViewById(R.id.reward_month_layout).setVisibility(View.GONE);
        } else {
            mPropNumEt = (EditText) findViewById(R.id.et_prop_num);
            // The counter starts at the least month, which is why the decrease button starts
            // disabled.
            mPropNumEt.setText(String.valueOf(mItemPay.getLeastMonth()));
            mPropNumEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before,
                                          int count) {
                    // Edits made before the pricing loads are not reflected; once mRewardBo is
                    // set, every change, including those written by the buttons' setText, rebuilds
                    // the note.
                    if (mRewardBo != null) {
                        setChiefNoteTv(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            mDecrease = (ImageView) findViewById(R.id.iv_decrease);
            mDecrease.setEnabled(false);
            mDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Decrease does not clamp by itself; it relies on being disabled once the
                    // value reaches the least month.
                    int num = WidgetUtils.parseInt(mPropNumEt.getText().toString());
                    num--;
                    mPropNumEt.setText(String.valueOf(num));
                    if (num == mItemPay.getLeastMonth()) mDecrease.setEnabled(false);
                }
            });
            mIncrease = (ImageView) findViewById(R.id.iv_increase);
            mIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int num = WidgetUtils.parseInt(mPropNumEt.getText().toString());
                    // At MAX_MONTH the value is written back unchanged; any value above the least
                    // month re-enables decrease.
                    if (num < MAX_MONTH) num++;
                    mPropNumEt.setText(String.valueOf(num));
                    if (num > mItemPay.getLeastMonth()) mDecrease.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onNightModeChanged() {
        mUpbar.onNightModeChanged();// 顶栏变化
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(MicrobbsRewardApplyActivity.this));
        // mPropNumEt exists only for items that are not permanent, so its colour is set only then.
        if (mItemPay.getJoinType() != 1) {
            mPropNumEt.setTextColor(getResources().getColor(StyleUtils.getColorOrDrawable(this, R.color.text_white, R.color.text_black)));
        }
    }

    private void loadData() {
        LoadDataAsyncTaskEx loadDataTask = new LoadDataAsyncTaskEx(this, configuration, new AsyncLoadDataListener() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object params) {
                // Runs off the main thread and fetches pricing for this item's prop id.
                return MicrobbsConnector.getRewardApplyInfo(MicrobbsRewardApplyActivity.this, mItemPay.getPropId());
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object params, Object result) {
                // On failure a toast is shown and mRewardBo keeps its value, which is null here
                // since loadData runs once from onCreate; initView still runs, so the button ends
                // up disabled.
                ClientRecvObject cro = (ClientRecvObject) result;
                if (cro.isSuccess()) {
                    mRewardBo = (MicrobbsRewardBo) cro.getClientData();
                } else {
                    ContextUtils.showToast(MicrobbsRewardApplyActivity.this, getString(R.string.addBagFail));
                }
                initView(mRewardBo);
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object params) {

            }
        }, new TaskData(0, 1), getString(R.string.loading));
        loadDataTask.execute();
    }

    /**
     * 设置圈主收益说明文案，高亮用户名、金额和月数
     *
     * @param tvEver 是否为永久加入
     */
    private void setChiefNoteTv(boolean tvEver) {
        String username = dashang.getGetName();
        String num = tvEver ? "1" : mPropNumEt.getText().toString();
        // The amount is share amount times prop number times months; with 5, 10 and "3" it is 150,
        // and the permanent case counts as one month.
        String amount = String.valueOf(mRewardBo.getShangAmount() * Integer.parseInt(mItemPay.getPropNum()) * WidgetUtils.parseInt(num));
        String note = getString(R.string.reward_chief_note_ever, username, amount);
        if (!tvEver) {
            note = getString(R.string.reward_chief_note, username, amount, num);
        }
        SpannableString sp = new SpannableString(note);
        // The username is bolded at its first occurrence, while amount and month are located with
        // lastIndexOf, so their last occurrence in the formatted note gets the orange bold style.
        sp.setSpan(new StyleSpan(Typeface.BOLD), note.indexOf(username), note.indexOf(username) + username.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), note.lastIndexOf(amount),
                note.lastIndexOf(amount) + amount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD), note.lastIndexOf(amount), note.lastIndexOf(amount) + amount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (!tvEver) {
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), note.lastIndexOf(num), note.lastIndexOf(num) + num.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sp.setSpan(new StyleSpan(Typeface.BOLD), note.lastIndexOf(num), note.lastIndexOf(num) + num.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        mRewardChiefNoteTv.setText(sp);
    }

    /**
     * Called when loading finishes, with null when it failed; a null bo leaves the button disabled
     * and the icon, unit and note unfilled.
     */
    private void initView(MicrobbsRewardBo bo) {
        if (bo == null) {
            mRewardBtn.setEnabled(false);
        } else {
            mRewardBtn.setEnabled(true);
            // The icon is fetched through Universal Image Loader's shared instance.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bo.getMobileIconURL(), mRewardIcon);

            boolean everSwitch = mItemPay.getJoinType() == 1;//永久开关
            // The unit label shows the price of one period, share amount times prop number, with a
            // separate string for permanent joins.
            String unit = getString(everSwitch ? R.string.reward_apply_unit_ever : R.string.reward_apply_unit,
                    mRewardBo.getShangAmount() * Integer.parseInt(mItemPay.getPropNum()));
            mRewardUnitTv.setText(unit);
            setChiefNoteTv(everSwitch);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results act: a REQ_CODE_JOIN result passes OK back and opens the group
        // screen, any OK result closes this screen, and a cancelled result leaves it open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_JOIN) {
                setResult(RESULT_OK);
                ActivityBuilder.showMicroBBSActivity(this, microbbsBo, Boolean.TRUE);
            }
            finish();
        }
    }
}
