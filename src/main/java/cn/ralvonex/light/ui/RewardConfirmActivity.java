/*
 * Shows a confirmation screen for a reward payment and submits it. onCreate reads the target
 * entity, amount and prop details from the launching intent and starts a load of the user's "tyb"
 * and "shang" balances. The published balances fill the balance fields, and when the load
 * completes updateLeftNumDisplay picks a pay type that covers the amount and sets the submit
 * button to pay or to recharge. Submit checks for a bound mobile and a wallet password, then runs
 * a REWARD task that calls the RewardConnector method matching the entity's type. Password setup,
 * recharge, pay-type choice and the success screen run as child activities, and their results come
 * back through onActivityResult.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RewardReceiverInfo;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserRegCode;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.HuiliDashang;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserMobile;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.RewardSuccessListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.dialog.RewardNoMobileDialog;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

public class RewardConfirmActivity extends ActionBarCenterTitleActivityBase
        implements View.OnClickListener, AsyncLoadDataListenerEx, UpbarSimpleListener.OnUpbarButtonClickListener {

    /**
     * Task type for the reward submission, passed in TaskData and matched in both async callbacks;
     * type 0 is the first balance load.
     */
    private static final int REWARD = 2;

    /**
     * Task type whose background step returns a registration picture code;
     * onGetAsyncLoadDataCompleted has no branch for it.
     */
    private static final int GET_REG_CODE = 1;

    /**
     * Key published with the tyb account object so onAsyncLoadUpdateDataProcess can tell the two
     * balance results apart.
     */
    private static final String KEY_TYB = "key_tyb";

    private static final String KEY_REWAED = "key_reward";

    /**
     * Task type for a balance reload; it fetches the same data as type 0, but
     * onAsyncLoadUpdateDataProcess only applies results for type 0.
     */
    private static final int TASK_CODE_REFRESH = 13;

    /**
     * Intent extra key; when true, a User target is rewarded through rewardUserEx, otherwise
     * through rewardZhanDuanUserEx.
     */
    public static final String IS_SECRET_DASHANG = "is_secret_buluo";

    /**
     * Does nothing on cancel; isLoading is cleared only in onGetAsyncLoadDataCompleted.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object taskCode) {
    }

    private View choosePayTypeView;

    /**
     * 打赏右侧文本
     */
    private TextView mPayTypeText;

    /**
     * 需支付轻舟币/虫子/天涯豆的数目
     */
    private long mPayNum;

    /**
     * 充值支付方式selector Activity结果传回码
     */
    public static final int REQUESTCODE_RECHARGE = 2016;

    /**
     * 选择支付方式activity的请求码
     */
    public static final int REQUESTCODE_CHOOSEPAYTYPE = 2017;

    /**
     * 设置打赏密码Activity结果返回码
     */
    public static final int REQUESTCODE_SETPWD = 2018;

    /**
     * 打赏成功Activity结果返回码
     */
    public static final int REQUESTCODE_SUCCESS = 2019;

    /**
     * Request code for the find-password screen; its result only records a statistic.
     */
    public static final int REQUESTCODE_FINDPWD = 2020;

    /**
     * Request code for the mobile binding screen started from the dialog in isValidated.
     */
    public static final int REQUESTCODE_BIND_MOBILE = 2021;
    public static final int REQUESTCODE_FINDPWD_NOACTION = 2022;


    /**
     * Extra key under which the tyb balance is passed to the pay-type chooser.
     */
    public static final String TYB_LEFT_VALUE = "tyb_left_value";

    /**
     * Set by updateLeftNumDisplay when the chosen balance covers mPayNum; it decides whether
     * submit pays or opens recharge.
     */
    private boolean isLeftNumEnough = false;

    private boolean isSecretDashang = false;

    public static final String TYB_CHANGETO_SHANG_LEFT_VALUE = "tyb_changeto_shang_left_value";

    /**
     * 天涯币换算成虫子的值缓存，1天涯币 = 100虫子
     */
    private double mTybChangeToShangLeftNum;

    /**
     * 支付类型；天涯币需支付为“tyb”，其他为“shang”
     */
    private String mPayType;

    /**
     * 虫子剩余值tag
     */
    public static final String REWARD_LEFT_VALUE = "reward_left_value";

    /**
     * 天涯币剩余值
     */
    private double mTybLeftNum;

    /**
     * 虫子剩余值
     */
    private double mRewardLeftNum;

    private TextView mLeftNumTip;

    private EditText mPayPasswordEdt;

    private TextView mTotalNumTip;

    private TextView mMessageTip;

    private Button mSubmitBtn;

    /**
     * 打赏时留言
     */
    private String mMessageContent;

    /**
     * 打赏密码
     */
    private String mPasswordContent;

    /**
     * 打赏对象
     */
    private Entity mRewardEntity;

    /**
     * 如果密码错误返回码
     */
    public static final int PWD_FALSE_ERRORCODE = -2;

    /**
     * 是否正在加载数据
     */
    private boolean isLoading;

    private ConfigurationEx mConfiguration;

    /**
     * 打赏或者充值背景布局控件
     */
    private LinearLayout mMainView;

    /**
     * 密码字段
     */
    private static final String STATE_PASSWORD = "state_password";

    /**
     * 留言字段
     */
    private static final String STATE_MESSAGE = "state_message";

    /**
     * 设置打赏密码文本，如果已设置则隐藏
     */
    private TextView mPassWordTip;

    /**
     * 显示密码错误
     */
    private TextView mPwFalseText;

    /**
     * 忘记打赏密码则显示
     */
    private TextView mForgetPwTv;
    /**
     * Prop details taken from the intent and forwarded to the success screen and to the reward
     * calls.
     */
    private String mPayName;
    private String mPropId;
    private String mPropNum;
    private String mPropUnit;
    private String mDaojuIconUrl;
    /**
     * True when wallet micropayment without a password is on and mPayNum is at most 10000, i.e.
     * 100 tyb; the password field is then neither shown nor read.
     */
    private boolean isNoNeedPwd = false;
    UserRegCode mRegCode;
    /**
     * Static, so it is shared by every instance and stays set until replaced; it is told of
     * success in onGetAsyncLoadDataCompleted and of cancel in onBackPressed.
     */
    private static RewardSuccessListener mRewardSuccessListener;
    /**
     * Statistic keys read from the intent and reported only when a reward succeeds.
     */
    private String rewardType;
    private String rewardEntry;

    /**
     * Call before starting this activity to receive the success and cancel callbacks.
     */
    public static void setRewardSuccessListener(RewardSuccessListener rewardSuccessListener) {
        mRewardSuccessListener = rewardSuccessListener;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar mActionBar = getSupportActionBar();
        actionBarTitleTv.setText(R.string.reward_confirm_title);
        displayActionBack(mActionBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child activity changes nothing on this screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUESTCODE_RECHARGE: {
                // After a recharge the balances are reloaded with the loading text, and the
                // completion pass runs updateLeftNumDisplay again.
                loadData(false, true);
                RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_recharge);
                break;
            }
            case REQUESTCODE_CHOOSEPAYTYPE: {
                // The chooser returns true here when the user recharged from it, so balances are
                // fetched again instead of being taken from its extras.
                if (data.getBooleanExtra("boolean_value", false)) {
                    loadData(false, true);
                    RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_recharge);
                } else {
                    // Takes the chosen pay type and balances; a missing extra becomes 0, which
                    // counts as not enough for any positive amount.
                    mPayType = data.getStringExtra("paytype_key");
                    mTybLeftNum = data.getDoubleExtra("tyb_left_value_key", 0d);
                    mTybChangeToShangLeftNum = data.getDoubleExtra("tyb_changeto_shang_left_value_key", 0d);
                    mRewardLeftNum = data.getDoubleExtra("reward_left_value_key", 0d);
                    updateLeftNumDisplay();
                }
                break;
            }
            case REQUESTCODE_SETPWD: {
                // A password now exists, so the set-password tip is hidden and the pay or recharge
                // controls are shown.
                mPassWordTip.setVisibility(View.GONE);
                setPwdEditAndSubmitBtn();
                RewardHelper.statRewardOperationNoPostfix(this, R.string.stat_reward_event_pwdsetting_success);
                break;
            }
            case REQUESTCODE_SUCCESS: {
                // Closing the success screen also closes this one and passes the prop result back.
                finisshReward();
                RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_findpwd);
                break;
            }
            case REQUESTCODE_FINDPWD: {
                RewardHelper.statRewardOperationSuccess(this, R.string.stat_reward_event_findpwd);
                break;
            }
            case REQUESTCODE_BIND_MOBILE: {
                RewardHelper.statRewardOperationSuccess(this, R.string.stat_rewar_event_bind_mobile);
                break;
            }
        }
    }

    /**
     * Returns the prop count and the icon URL from the intent to the caller under the same extra
     * keys, then finishes.
     */
    private void finisshReward() {
        Intent resultData = new Intent();
        resultData.putExtra("constant_value", mPropNum);
        resultData.putExtra("from_draft", mDaojuIconUrl);
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskCode, Object... values) {
        TaskData taskData = (TaskData) taskCode;
        Object key = values[0];
        // Only the first load (type 0) applies balances; values[0] is the key and values[1] the
        // account object published in onGetAsyncLoadData.
        if (taskData.getType() == 0) {
            if (KEY_TYB.equals(key)) {
                TybAccountInfoBo tybAccountInfoBo = (TybAccountInfoBo) values[1];
                // A tyb account that is not open leaves both tyb fields at their earlier values,
                // which are 0 on a first load.
                if (tybAccountInfoBo.isOpenAcctount()) {
                    updateTybInfo(tybAccountInfoBo);
                }
            }
            if (KEY_REWAED.equals(key)) {
                updateRewardInfo((ShangJinAccountInfoBo) values[1]);
            }
        }
    }

    /**
     * 更新天涯币数目
     *
     * @param values tybAccountInfoBo
     */
    private void updateTybInfo(TybAccountInfoBo values) {
        // An empty balance string leaves the fields unchanged.
        String remain = values.getTybBalance();
        if (TextUtils.isEmpty(remain))
            return;
        int index = remain.indexOf(".");
        if (index > 0) {
            // The balance string is turned into hundredths. For "12.34": 12 * 100 + 34 = 1234. A
            // single digit after the dot counts as tenths, and the digits are dropped if they are
            // not all digits.
            mTybLeftNum = Integer.parseInt(remain.substring(0, index)) * 100;
            if (remain.length() > (index + 1)) {
                String dotNums = remain.substring(index + 1);
                if (TextUtils.isDigitsOnly(dotNums)) {
                    mTybLeftNum += Integer.parseInt(dotNums.length() == 1 ? dotNums + "0" : dotNums);
                }
            }
        } else if (TextUtils.isDigitsOnly(remain)) {
            // A whole-number string such as "7" becomes 700 hundredths.
            mTybLeftNum = Integer.parseInt(remain) * 100;
        } else {
            return;
        }
        // The hundredths value is kept for comparison with mPayNum, and mTybLeftNum is brought
        // back to whole units for display: 1234 gives 12.34.
        mTybChangeToShangLeftNum = mTybLeftNum;
        if (mTybLeftNum != 0)
            mTybLeftNum /= 100;
    }

    /**
     * 更新虫子数目
     *
     * @param values serverObject
     */
    private void updateRewardInfo(ShangJinAccountInfoBo values) {
        mRewardLeftNum = values.getBalance();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object taskCode) {
        TaskData loadData = (TaskData) taskCode;
        // Runs the network requests for the task type given in TaskData and returns the result
        // that onGetAsyncLoadDataCompleted receives.
        User user = LoginUserManager.getLoginUser(mConfiguration);
        if (loadData.getType() == 0
                || loadData.getType() == TASK_CODE_REFRESH) {
            // 获取天涯币数目
            ClientRecvObject tybRecv = TybConnector.getTybAccountInfo(RewardConfirmActivity.this, user);
            // Each balance is published only if its request succeeded, so a failed request leaves
            // that balance at its earlier value.
            if (tybRecv != null && tybRecv.isSuccess()) {
                task.publishProcessData(KEY_TYB, (TybAccountInfoBo) tybRecv.getClientData());
            }
            // 获取虫子数目
            ClientRecvObject accountRecv = RewardConnector.getAccountInfoByUserId(this, user.getLoginId(), user);
            if (accountRecv != null && accountRecv.isSuccess()) {
                task.publishProcessData(KEY_REWAED, (ShangJinAccountInfoBo) accountRecv.getClientData());
            }
        } else if (loadData.getType() == GET_REG_CODE) {
            // Returns the result object directly; no screen state changes for this task type.
            return UserConnector.getRegPictureCode(this);
        } else if (loadData.getType() == REWARD) {
            // The server gets the no-password setting as 1 or 0.
            int micropaymentNoPassword = WalletHelper.getInstance().isMicropaymentNoPassword() ? 1 : 0;
            // mPayNum is held in hundredths and the connectors take a whole-unit amount: 250
            // becomes 2.5.
            float num = mPayNum / 100F;
            // The entity's runtime type picks the reward call; if it matches none of the four
            // types the method returns null, which the completion handler treats as an error.
            if (mRewardEntity instanceof ForumNotePageList) {
                ForumNotePageList forumNote = (ForumNotePageList) mRewardEntity;
                if (forumNote.isBlog()) {
                    return RewardConnector.rewardBlogEx(this, user, mPasswordContent, forumNote.getCategoryId(),
                            forumNote.getNoteId(), forumNote.getAuthor(), mPayType, num, mMessageContent, null, mPropId,
                            mPropNum, forumNote.getTitle(), micropaymentNoPassword);
                } else if (forumNote.isBulu()) {
                    String categoryId = forumNote.getCategoryId();
                    int noteId = forumNote.getNoteId();
                    String authorName = forumNote.getAuthor();
                    String noteTitle = forumNote.getTitle();
                    // This call takes the note id as a string.
                    return RewardConnector.rewardBuluNoteEx(this, user, mPasswordContent, "" + noteId, categoryId,
                            authorName, mPayType, num, mMessageContent, null, mPropId, mPropNum, noteTitle,
                            micropaymentNoPassword);
                } else {
                    String categoryId = forumNote.getCategoryId();
                    int noteId = forumNote.getNoteId();
                    String authorName = forumNote.getAuthor();
                    String noteTitle = forumNote.getTitle();
                    // If a specific reply was picked, its id and author replace the note author;
                    // without one the reply id is 0 and the main-content flag is false.
                    NoteContent noteItem = forumNote.getDaShangNoteContent();
                    boolean isMain = false;
                    int replyId = 0;
                    if (noteItem != null) {
                        replyId = noteItem.getReplyId();
                        authorName = noteItem.getAuthor();
                        isMain = noteItem.isMainCotent();
                    }
                    return RewardConnector.rewardNoteEx(this, user, mPasswordContent, categoryId, noteId, replyId,
                            authorName, mPayType, num, mMessageContent, null, mPropId, mPropNum, noteTitle,
                            micropaymentNoPassword, isMain, false);
                }
            } else if (mRewardEntity instanceof User) {
                User tmpUser = (User) mRewardEntity;
                if (isSecretDashang) {
                    return RewardConnector.rewardUserEx(this, user, mPasswordContent, tmpUser.getLoginId(),
                            tmpUser.getUserName(), mPayType, num, mMessageContent, null, mPropId, mPropNum, null,
                            micropaymentNoPassword);
                } else {
                    return RewardConnector.rewardZhanDuanUserEx(this, user, mPasswordContent, tmpUser.getLoginId(),
                            tmpUser.getUserName(), mPayType, num, mMessageContent, null, mPropId, mPropNum, null,
                            micropaymentNoPassword);
                }
            } else if (mRewardEntity instanceof TwitterBo) {
                TwitterBo twitter = (TwitterBo) mRewardEntity;
                return RewardConnector.rewardTwitterEx(this, user, mPasswordContent, twitter.getUserId(),
                        twitter.getId(), twitter.getUserName(), mPayType, num, mMessageContent, null, mPropId, mPropNum,
                        null, micropaymentNoPassword);
            } else if (mRewardEntity instanceof HuiliDashang) {
                HuiliDashang huiliDashang = (HuiliDashang) mRewardEntity;
                return RewardConnector.rewardUserHomeEx(this, user, huiliDashang.getMerNum(), mPasswordContent,
                        huiliDashang.getReceiveUserName(), mPayType, num, mMessageContent, null, mPropId, mPropNum,
                        null, micropaymentNoPassword);
            }
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskCode, Object data) {
        TaskData loadData = (TaskData) taskCode;
        ClientRecvObject result = (ClientRecvObject) data;
        // Both balance task types end by recomputing the pay type and the button state.
        if (loadData.getType() == 0
                || loadData.getType() == TASK_CODE_REFRESH) {
            updateLeftNumDisplay();
        } else if (loadData.getType() == REWARD) {
            // Success needs both isSuccess and error code 1; the listener is called before the
            // success screen opens.
            if (result != null && result.isSuccess() && result.getErrorCode() == 1) {
                if (mRewardSuccessListener != null) {
                    mRewardSuccessListener.onRewardSuccess();
                }
                turnToRewardSuccessActivity();
            } else if (result != null && result.getErrorCode() == PWD_FALSE_ERRORCODE) {
                mPwFalseText.setVisibility(View.VISIBLE);
                mPwFalseText.setText(result.getMessage());
                RewardHelper.statRewardOperation(this, R.string.stat_reward_event_pwd_error);
            } else {
                // Any other failure hides an earlier password error and shows a general error
                // message.
                mPwFalseText.setVisibility(View.GONE);
                ClientMessageUtils.showErrorMessage(this, result);
            }

        }
        // Cleared after every task type so onClick accepts taps again.
        isLoading = false;
    }

    private void turnToRewardSuccessActivity() {
        RewardHelper.statRewardTypeSuccess(this, rewardType);
        RewardHelper.statRewardTypeSuccess(this, rewardEntry);
        // Requires every reward entity to also implement RewardReceiverInfo; any other type would
        // throw ClassCastException here.
        RewardReceiverInfo rewardEntity = (RewardReceiverInfo) mRewardEntity;
        int rewardId = rewardEntity.getRewardReceiverId();
        String rewardName = rewardEntity.getRewardReceiverName();
        Intent intent = new Intent(this, RewardSuccessActivity.class);
        intent.putExtra("prop_num", mPropNum);
        intent.putExtra("prop_name", mPayName);
        intent.putExtra("prop_unit", mPropUnit);
        intent.putExtra("constant_data", rewardId);
        intent.putExtra("from_draft", rewardName);
        // Started for a result so that closing the success screen finishes this one through
        // REQUESTCODE_SUCCESS.
        startActivityForResult(intent, REQUESTCODE_SUCCESS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_confirm);

        Intent intent = getIntent();
        // The target entity, the amount in hundredths and the message come in under shared
        // constant extra keys.
        mRewardEntity = (Entity) intent.getSerializableExtra("constant_data");
        mPayNum = intent.getLongExtra("constant_value", 0);
        mMessageContent = intent.getStringExtra("constant_pushdata");
        isSecretDashang = intent.getBooleanExtra(IS_SECRET_DASHANG, false);
        // With no message given, the hint string itself is used as the message sent with the
        // reward.
        if (TextUtils.isEmpty(mMessageContent)) {
            mMessageContent = getString(R.string.reward_messagehint);
        }
        // Prop id defaults to 0 and prop count to 1; both are kept as strings for the connector
        // calls.
        mPropId = "" + intent.getIntExtra("prop_id", 0);
        mPropNum = "" + intent.getIntExtra("prop_num", 1);
        mPayName = intent.getStringExtra("prop_name");
        mPropUnit = intent.getStringExtra("prop_unit");
        mDaojuIconUrl = intent.getStringExtra("from_draft");
        isNoNeedPwd = WalletHelper.getInstance().isMicropaymentNoPassword() && mPayNum <= 10000;
        // tyb is tried first; updateLeftNumDisplay may switch to "shang" if only that balance
        // covers the amount.
        mPayType = "tyb";
        mConfiguration = ApplicationController.getConfiguration(this);

        mMainView = (LinearLayout) findViewById(R.id.main_layout);
        mTotalNumTip = (TextView) this.findViewById(R.id.tv_totalnum);
        mLeftNumTip = (TextView) this.findViewById(R.id.tv_leftnum);
        // Shows a zero balance until the load completes.
        mLeftNumTip.setText(getResources().getString(R.string.reward_leftnumdesc_tyb, 0));

        mMessageTip = (TextView) this.findViewById(R.id.tv_messagetip);
        mPayPasswordEdt = (EditText) this.findViewById(R.id.et_paypassword);
        mPassWordTip = (TextView) this.findViewById(R.id.no_pw_text);

        mSubmitBtn = (Button) this.findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(this);

        onNightModeChanged();

        // First load as type 0, with no loading text.
        loadData(false, false);

        // The saved message replaces the one from the intent, and the saved password, if any, is
        // put back into the field.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            restoreData(savedInstanceState);
        }

        mPwFalseText = (TextView) findViewById(R.id.pw_false_text);
        mPayTypeText = (TextView) findViewById(R.id.text1);
        mForgetPwTv = (TextView) findViewById(R.id.text2);
        mForgetPwTv.setOnClickListener(this);
        choosePayTypeView = findViewById(R.id.item2);
        choosePayTypeView.setOnClickListener(this);

        // Runs after the views it uses are bound, and applies the no-password or
        // no-wallet-password tip.
        setPwdEdit();
        rewardType = intent.getStringExtra("reward_type");
        rewardEntry = intent.getStringExtra("reward_entry");
    }

    private void setPwdEdit() {
        // Without a wallet password the submit button opens password setup instead of paying.
        if (!WalletHelper.getInstance().hasWalletPw()) {
            mPassWordTip.setVisibility(View.VISIBLE);
            mSubmitBtn.setText(R.string.reward_pw_setting_text);
        } else if (isNoNeedPwd) {
            mPassWordTip.setVisibility(View.VISIBLE);
            mPassWordTip.setText(R.string.micropayment_tip);
        }
    }

    private boolean isValidated() {
        UserMobile userMobile = WalletHelper.getInstance().getUserMobile();
        boolean isValidated = false;
        // With no cached mobile info the method returns false and shows no dialog.
        if (userMobile == null) {
            return false;
        }
        User accountUser = LoginUserManager.getLoginUser(mConfiguration);
        User mobileUser = userMobile.getUser();
        // The cached mobile record counts only if it belongs to the logged-in account; otherwise
        // the binding dialog is shown.
        if (accountUser.getLoginId() == mobileUser.getLoginId()) {
            isValidated = userMobile.isMobile();
        }
        if (!isValidated) {
            new RewardNoMobileDialog(this).setTitleResId(R.string.reward_bind_mobile_title)
                    .setSubTitleResId(R.string.reward_bind_mobile_subtitle)
                    .setSubmitTextResId(R.string.reward_confirm_no_mobile_dialog_btn_ok_text)
                    .setSubmitOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityBuilder.showUserActivateActivityForResult(RewardConfirmActivity.this, REQUESTCODE_BIND_MOBILE);
                            RewardHelper.statRewardOperation(RewardConfirmActivity.this, R.string.stat_rewar_event_bind_mobile);
                        }
                    }).show();
        }
        return isValidated;
    }

    @Override
    public void onClick(View view) {
        // Ignores every tap while a balance load is running, so a reward cannot be sent with stale
        // balances.
        if (isLoading)
            return;
        switch (view.getId()) {

            case R.id.text2: {
                // start Activity for reset reward pw
                Intent resetPwIntent = new Intent(this, WalletFindPwByMobileActivity.class);
                startActivityForResult(resetPwIntent, REQUESTCODE_FINDPWD);
                RewardHelper.statRewardOperation(this, R.string.stat_reward_event_findpwd);
                break;
            }
            case R.id.submit_btn: {
                // Order of checks: bound mobile, then wallet password, then balance, then network,
                // then the password field; the first that fails stops the submit.
                if (!isValidated()) {
                    return;
                }
                if (!WalletHelper.getInstance().hasWalletPw()) {
                    // do Activity for set reward pw
                    Intent setIntent = new Intent(this, WalletPwSettingActivity.class);
                    startActivityForResult(setIntent, REQUESTCODE_SETPWD);
                    RewardHelper.statRewardOperation(this, R.string.stat_reward_event_pwdsetting);
                } else {
                    // isLeftNumEnough comes from the last updateLeftNumDisplay pass; when it is
                    // false the button opens recharge.
                    if (isLeftNumEnough) {
                        if (!ContextUtils.checkNetworkConnection(this)) {
                            ContextUtils.showToast(this, R.string.noconnection);
                            return;
                        }
                        if (validateConfirmData()) {
                            TaskData taskData = new TaskData(REWARD);
                            new LoadDataAsyncTaskEx(this, this, taskData, this.getString(R.string.submiting)).execute();
                            RewardHelper.statRewardOperationNoPostfix(this, R.string.stat_reward_submit_confirm);
                        }
                    } else {
                        // entry Activity for recharge top
                        Intent rechargeintent = new Intent(this, RechargeTybActivity.class);
                        rechargeintent.putExtra("boolean_value", true);
                        startActivityForResult(rechargeintent, REQUESTCODE_RECHARGE);
                        RewardHelper.statRewardOperation(this, R.string.stat_reward_event_recharge);
                    }
                }
                break;
            }
            case R.id.item2: {
                // The chooser gets the amount, the current pay type and all three balance values,
                // and sends its choice back through REQUESTCODE_CHOOSEPAYTYPE.
                if (WalletHelper.getInstance().hasWalletPw()) {
                    Intent intent = new Intent(this, RewardChoosePayTypeActivity.class);
                    intent.putExtra("constant_value", mPayNum);
                    intent.putExtra("constant_type", mPayType);
                    intent.putExtra(TYB_LEFT_VALUE, mTybLeftNum);
                    intent.putExtra(TYB_CHANGETO_SHANG_LEFT_VALUE, mTybChangeToShangLeftNum);
                    intent.putExtra(REWARD_LEFT_VALUE, mRewardLeftNum);
                    startActivityForResult(intent, REQUESTCODE_CHOOSEPAYTYPE);
                } else {
                    ContextUtils.showToast(this, R.string.reward_setpw_toast_text);
                }
            }
        }
    }

    /**
     * 设置提交按钮文本，余额足够时显示密码输入框，需已设置密码
     */
    public void setPwdEditAndSubmitBtn() {
        // Does nothing until a wallet password exists, so the set-password button text from
        // setPwdEdit stays.
        if (WalletHelper.getInstance().hasWalletPw()) {
            if (isLeftNumEnough) {
                mSubmitBtn.setText(R.string.recharge_pay);
                // The password row and the forgot-password link appear only when this payment
                // needs a password.
                if (!isNoNeedPwd) {
                    mForgetPwTv.setVisibility(View.VISIBLE);
                    WidgetUtils.setVisible(mMainView, R.id.text3);
                    WidgetUtils.setVisible(mMainView, R.id.paypassword_layout);
                    RewardHelper.statRewardOperation(this, R.string.stat_reward_event_inputpwd);
                }
                mLeftNumTip.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
            } else {
                setViewForRecharge();
            }
        }
    }

    /**
     * 更新虫子/天涯币显示
     */
    private void updateLeftNumDisplay() {
        // tyb amounts show in whole units: mPayNum 250 shows as 2.5, while enough-checks compare
        // the hundredths balance with mPayNum.
        if (mPayType.equals("tyb")) {
            String payNumText = mPayNum / 100.0F + "";
            WidgetUtils.setTextInTwoColors(this, WidgetUtils.formatLongDoubleToCommon(payNumText),
                    getString(R.string.reward_total_num_tyb, WidgetUtils.formatLongDoubleToCommon(payNumText)),
                    R.color.orange_color, mTotalNumTip);
            mPayTypeText.setText(R.string.reward_paytype_tianyabei);
            mLeftNumTip.setText(getResources().getString(R.string.reward_leftnumdesc_tyb, mTybLeftNum));
            // If tyb falls short but shang covers the amount, the type switches and the method
            // runs again for "shang".
            if (mTybChangeToShangLeftNum >= mPayNum) {
                isLeftNumEnough = true;
            } else {
                if (mRewardLeftNum >= mPayNum) {
                    mPayType = "shang";
                    updateLeftNumDisplay();
                    return;
                }
            }
        } else if (mPayType.equals("shang")) {
            mPayTypeText.setText(R.string.reward_paytype_shangjin);
            // shang amounts are compared with mPayNum and shown as is, with no division by 100.
            if (mRewardLeftNum >= mPayNum) {
                WidgetUtils.setTextInTwoColors(this, String.valueOf(mPayNum),
                        getString(R.string.reward_total_num, String.valueOf(mPayNum)), R.color.orange_color,
                        mTotalNumTip);
                mLeftNumTip.setText(getResources().getString(R.string.reward_leftnumdesc_reward, mRewardLeftNum));
                isLeftNumEnough = true;
            } else {
                // The switch goes back to tyb only when tyb covers the amount, so the two branches
                // cannot keep calling each other; if neither covers it, the method falls through
                // to the recharge layout.
                if (mTybChangeToShangLeftNum >= mPayNum) {
                    mPayType = "tyb";
                    updateLeftNumDisplay();
                    return;
                }
            }

        }
        // Reached when no switch happened; it shows the pay or recharge controls for the current
        // isLeftNumEnough.
        setPwdEditAndSubmitBtn();
    }

    /**
     * 轻舟币不足以支付时显示左侧文本为灰色内容，且按钮文本置为充值
     */
    private void setViewForRecharge() {
        // Hides the password row and greys the balance text so only recharge is offered.
        WidgetUtils.setGone(mMainView, R.id.paypassword_layout);
        mLeftNumTip.setTextColor(getResources().getColor(R.color.isreaded));
        mSubmitBtn.setText(R.string.reward_gotorecharge);
    }

    protected boolean validateConfirmData() {
        // In no-password mode the field is not read. mPasswordContent keeps its earlier value,
        // which is null (the saved state holds no password).
        if (isNoNeedPwd) {
            return true;
        }
        // Reads the field at submit time; an empty entry shows a toast and blocks the REWARD task.
        mPasswordContent = mPayPasswordEdt.getText().toString();

        if (TextUtils.isEmpty(mPasswordContent)) {
            ContextUtils.showToast(this, R.string.passwordrequest);
            return false;
        }
        return true;
    }

    private boolean restoreInstanceState(Bundle state) {
        // Fills only fields; restoreData then copies the password into the edit text after the
        // views are bound.
        mMessageContent = state.getString(STATE_MESSAGE);
        mPasswordContent = state.getString(STATE_PASSWORD);
        return true;
    }

    private void restoreData(Bundle state) {
        mPayPasswordEdt.setText(mPasswordContent);
    }

    private boolean loadData(boolean isRefresh, boolean forceFresh) {
        // Set before the task starts; onClick ignores taps until onGetAsyncLoadDataCompleted
        // clears it.
        isLoading = true;
        TaskData taskData = isRefresh ? new TaskData(TASK_CODE_REFRESH) : new TaskData(0);
        // forceFresh only decides whether the loading text is passed; otherwise null is passed in
        // its place.
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, forceFresh ? getString(R.string.loading) : null);
        task.execute();
        return true;
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        // Each color is picked for night or day mode through StyleUtils, and the method is called
        // from onCreate before any data arrives.
        mMainView.setBackgroundColor(getResources().getColor(StyleUtils.getColorOrDrawable(this, R.color.application_bg_night, R.color.reward_normal_bg)));
        mTotalNumTip.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mMessageTip.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mLeftNumTip.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        int secondaryColor = getResources().getColor(StyleUtils.getSecondaryColorRes(this));
        // The password text is black in both modes, and only its hint follows the theme.
        mPayPasswordEdt.setTextColor(getResources().getColor(R.color.black));
        mPayPasswordEdt.setHintTextColor(secondaryColor);
        int[] textViewIds = {R.id.tv_password_note, R.id.tv_totalnum_note, R.id.text1};
        WidgetUtils.setTextColor(this, textViewIds, StyleUtils.getMainColorRes(this));

        int[] containerIds = {R.id.paypassword_layout, R.id.item1, R.id.item2};
        WidgetUtils.setBackgroudResources(this, containerIds, StyleUtils.getColorOrDrawable(this, R.color.application_bg_night, R.color.white));
        int[] md3Ids = {R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4, R.id.divider5};
        WidgetUtils.setBackgroudResources(this, md3Ids, StyleUtils.getColorOrDrawable(this, R.color.sectionline_night_bg, R.color.reward_setting_line_color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getOptionMenu() != null) {
            // Closes an open option menu before handling the item; the home button finishes the
            // screen.
            getOptionMenu().close();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String title) {
        if (index == 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard opened for the password field before finishing, so it does not
            // stay on screen.
            imm.hideSoftInputFromWindow(mPayPasswordEdt.getWindowToken(), 0);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the message is written to the saved state; the wallet password is not kept there
        // and is typed again.
        outState.putString(STATE_MESSAGE, mMessageContent);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then tells the listener the reward was cancelled.
        super.onBackPressed();
        if (mRewardSuccessListener != null) {
            mRewardSuccessListener.onRewardCancel();
        }
    }
}
