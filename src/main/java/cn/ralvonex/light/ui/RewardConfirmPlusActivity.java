/*
 * Confirms a reward payment, or a bean recharge, for a fixed amount and carries it through the
 * chosen payment channel. onCreate reads the amount, the receiving entity and the flags from the
 * launching intent and builds the pay-type list. The submit listener then sends the selected type
 * either through the wallet-password checks or straight to reward(). reward() runs the server
 * request in a LoadDataAsyncTaskEx; on success it opens the success flow, or hands the returned
 * deposit data to rewardByThirdPart or the union pay plugin. Payment outcomes then arrive through
 * onActivityResult, the EventBus onEvent for WeChat, or the Alipay task completion, and lead to
 * turnToRewardSuccessActivity or onFaild; priceNum, password and the adapter's selected type are
 * shared state that all of these steps read.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RewardReceiverInfo;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.TybDepositBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RewardPayTypeAdapter;
import cn.ralvonex.light.adapter.RewardPayTypeAdapter.RewardPayTypeChangedListener;
import cn.ralvonex.light.bo.HuiliDashang;
import cn.ralvonex.light.bo.RewardPayTypeBo;
import cn.ralvonex.light.bo.RewardPayTypeBo.RewardPayType;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WalletHelper.OnCheckCompleteListener;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.dialog.EmceeTianyabeanRechargeDialog;
import cn.ralvonex.light.widget.dialog.RewardInputPwdDialog;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.light.widget.dialog.RewardNoMobileDialog;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.alipay.android.app.sdk.PayResult;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * 打赏确认
 */
@SuppressLint("ResourceAsColor")
public class RewardConfirmPlusActivity extends ActionBarCenterTitleActivityBase implements OnItemClickListener {

    private ListView listview;
    private TextView tvNum;
    /**
     * The same list is handed to the adapter in initListView, and onItemClick indexes it by row
     * position, so it must not be reordered or rebuilt without resetting the adapter.
     */
    private ArrayList<RewardPayTypeBo> payTypelist;
    private RewardPayTypeAdapter rewardPayTypeadapter;
    private ConfigurationEx mConfiguration;
    private Entity mRewardEntity; // 收款对象
    private double priceNum; // 打赏金额
    /**
     * The wallet password sent with every connector call. It is filled from the input dialog or
     * from the results of the password-setting and recovery screens, and stays null when none of
     * these ran, as when isNoNeedPwd lets reward run directly.
     */
    private String password;
    /**
     * Stat labels reported only on success in turnToRewardSuccessActivity; for secret rewards
     * onCreate replaces rewardType with a fixed label.
     */
    private String rewardType;
    private String rewardEntry;
    /**
     * For User receivers this picks rewardUserEx with the prop extras over rewardZhanDuanUserEx.
     */
    private boolean isSecretDashang;
    /**
     * Switches the screen to a bean recharge: no UNIPAY and no 石榴豆 option, the recharge connector
     * instead of the reward connectors, and a dialog instead of the success page.
     */
    private boolean isRalvonexBean;
    private boolean isSelfDefinePrice;
    /**
     * Set in the wallet query callback in onCreate. It is true only when micropayments need no
     * password and priceNum is under 100, and it stays false until that callback runs, so the
     * password dialog is shown until then.
     */
    private boolean isNoNeedPwd;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBarTitleTv.setText(R.string.reward_confirm_plus_title);
        displayActionBack(actionBar);
    }

    /**
     * 
     * 初始化支付方式列表
     * 
     * @param intent
     */
    private void initListView(Intent intent, boolean isInitApple) {
        // Starts from the cash channels; the balance-backed entries are appended below only when
        // the intent asked for them, and the 石榴豆 entry is left out for a bean recharge.
        payTypelist = getRewardPayTypeBoList();
        if (isInitApple) {
            if (!isRalvonexBean) {
                updateRewardInfo(intent);
            }
            updateTybInfo(intent);
        }

        // Sorts by RewardPayTypeBo's natural ordering, so every entry must be added above this
        // line.
        Collections.sort(payTypelist);
        rewardPayTypeadapter = new RewardPayTypeAdapter(this);
        rewardPayTypeadapter.setRewardPayTypeChangedListener(rewardPayTypeChangedListener);
        rewardPayTypeadapter.setPayTypeList(payTypelist);
        rewardPayTypeadapter.setSelectedRewardPayTypeAndRefresh();
        // For a bean recharge the list starts extended; otherwise it is extended only when the
        // text4 view is clicked in onCreate.
        rewardPayTypeadapter.setExtended(isRalvonexBean);
        listview.setAdapter(rewardPayTypeadapter);
        WidgetUtils.getTotalHeightofListView(listview);
        listview.setOnItemClickListener(this);

    }

    /**
     * 
     * 提交按钮事件
     * 
     */
    private final OnClickListener rewardOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            RewardHelper.statRewardOperationNoPostfix(RewardConfirmPlusActivity.this, R.string.reward_confirm_plus_title);
            if (ContextUtils.checkNetworkConnection(RewardConfirmPlusActivity.this)) {
                // The selected type decides the flow: balance types need a wallet password unless
                // isNoNeedPwd is set, WeChat needs its client installed, and every other type goes
                // straight to reward().
                final RewardPayTypeBo.RewardPayType type = rewardPayTypeadapter.getSelectedRewardPayType();
                switch (type) {
                    case TIANYABEI: // 天涯豆
                    case TIANTASHANG: // 天涯石榴豆
                        // With no wallet password set, the setting screen opens instead; its
                        // result under request 2018 carries the new password and calls reward().
                        if (!WalletHelper.getInstance().hasWalletPw()) {
                            showSettingPwdDialog();
                        } else {
                            // isNoNeedPwd sends the request with whatever password holds, which
                            // stays null unless it was set earlier.
                            if (isNoNeedPwd)
                                reward(type);
                            else
                                showInputPwdDialog();

                        }
                        break;
                    case WEIXINPAY:
                        // 微信
                        final IWXAPI api = WXAPIFactory.createWXAPI(RewardConfirmPlusActivity.this, "YOUR_WX_APP_ID");
                        if (api.isWXAppInstalled()) {
                            reward(type);
                            statPayType(false);
                        } else {
                            // 没安装微信
                            showNoWxClientMessageDialog();
                        }
                        break;
                    case ALIPAY:
                        // 支付宝
                    case UNIPAY:
                    default:
                        // The payment-type stat is sent here as an attempt; statPayType(true)
                        // follows only from turnToRewardSuccessActivity.
                        statPayType(false);
                        reward(type);
                        break;
                }
            } else {
                // 没网络
                ContextUtils.showToast(RewardConfirmPlusActivity.this, R.string.noconnection);
            }
        }
    };

    /**
     * 切换支付方式时更新底部金额文案
     */
    private final RewardPayTypeChangedListener rewardPayTypeChangedListener = new RewardPayTypeChangedListener() {

        @Override
        public void onRewardPayTypeChanged(RewardPayType type) {
            // The default label is the bean text, used for TIANYABEI and any type not listed
            // below; priceNum 1.5 gives price "1.5".
            String price = WidgetUtils.removeDotZeroForDoubleStr(String.valueOf(priceNum));
            String tvNumStr = getString(R.string.reward_price_bei, price);
            switch (type) {
                case TIANTASHANG:
                    // 石榴豆 are 100 per unit of price, rounded: priceNum 1.5 gives Math.round(150.0)
                    // = 150, shown next to the price.
                    String shangNum = WidgetUtils.removeDotZeroForDoubleStr(String.valueOf(Math.round(priceNum * 100)));
                    tvNumStr = getString(R.string.reward_confirm_plus_tv_num_shangjin, price, shangNum);
                    break;
                case WEIXINPAY:
                case ALIPAY:
                case UNIPAY:
                    // Cash channels pass the price twice into the RMB text.
                    tvNumStr = getString(R.string.reward_confirm_plus_tv_num_rmb, price, price);
                    break;
                default:
                    break;
            }

            // Only the price substring is passed to be colored with reward_button_color, and the
            // whole label goes into tvNum.
            WidgetUtils.setTextInDeffirentColors(RewardConfirmPlusActivity.this, new String[] { price }, tvNumStr,
                    new int[] { R.color.reward_button_color }, new int[] { 0 }, tvNum);
        }

    };

    /**
     * 石榴弹框密码输入dialog
     */
    private void showInputPwdDialog() {
        RewardHelper.statRewardOperation(this, R.string.stat_reward_event_inputpwd);
        final RewardInputPwdDialog dialog = new RewardInputPwdDialog(this);
        dialog.setHintResId(R.string.please_input_reward_password)
                .setAutoShowInputMethod(true)
                .setTitleResId(R.string.walletpasswordtip)
                .setSubmitOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stored in the shared field before reward() runs, because the connector
                        // calls read password from the field rather than from an argument; a wrong
                        // value comes back as error code -2 and is handled in reward()'s
                        // completion.
                        password = dialog.getInput();
                        RewardPayType type = rewardPayTypeadapter.getSelectedRewardPayType();
                        reward(type);
                    }
                })
                .setCancelOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RewardHelper.statRewardOperation(RewardConfirmPlusActivity.this, R.string.stat_reward_event_inputpwd_cancel);
                    }
                })
                .show();
    }

    /**
     * 
     * 支付结束
     * 
     */
    private void finisshReward() {
        Intent intent = new Intent();
        // Returns the amount as a 石榴豆 count: priceNum 2 gives Math.round(200.0) = 200, put under
        // constant_value as "200" with RESULT_OK.
        String shang = WidgetUtils.removeDotZeroForDoubleStr(String.valueOf(Math.round(priceNum * 100)));
        intent.putExtra("constant_value", shang);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 以下为各种打赏方式

    private void reward(final RewardPayType payType) {
        // Every channel starts with this server request; its completion decides whether a
        // third-party payment step follows.
        final TaskData taskData = new TaskData(0);
        LoadDataAsyncTaskEx asyncTaskEx = new LoadDataAsyncTaskEx(this, new AsyncLoadDataListenerEx() {

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                // The no-PIN flag is read from the wallet again at request time and sent as 1 or
                // 0, separately from isNoNeedPwd, which also checks the amount.
                boolean isFreePassword = WalletHelper.getInstance().isMicropaymentNoPassword();
                int isNoNeedPin = isFreePassword ? 1 : 0;
                // priceNum goes through its string form into a float, so 9.9 becomes "9.9" and
                // then 9.9f; the recharge call below sends the double's string instead.
                float price = Float.parseFloat(String.valueOf(priceNum));
                // The selected type's channel code tells the server which payment channel the
                // reward or recharge uses.
                String payWay = payType.getChannelType();
                // 充值天涯豆
                if (isRalvonexBean) {
                    // When isRalvonexBean is true, the recharge path is taken before any entity
                    // dispatch, so mRewardEntity is not used. TIANYABEI sends trans type 50 and
                    // every other channel sends 70.
                    int transType = (payType == RewardPayType.TIANYABEI) ? 50 : 70;
                    return WalletConnector.rechargeRalvonexBean(RewardConfirmPlusActivity.this, loginUser, String.valueOf(priceNum), transType, payWay,
                            password);

                }

                // The receiver's type picks the connector: forum entries split into blog, bulu and
                // ordinary notes, then users, twitter items and HuiliDashang.
                if (mRewardEntity instanceof ForumNotePageList) {
                    ForumNotePageList noteAuthorInfo = (ForumNotePageList) mRewardEntity;
                    if (noteAuthorInfo.isBlog()) {
                        return RewardConnector.rewardBlogEx(RewardConfirmPlusActivity.this, loginUser, password, noteAuthorInfo.getCategoryId(),
                                noteAuthorInfo.getNoteId(), noteAuthorInfo.getAuthor(), payWay, price,
                                null, null, null, null,
                                noteAuthorInfo.getTitle(), isNoNeedPin);
                    } else if (noteAuthorInfo.isBulu()) {
                        String blogId = noteAuthorInfo.getCategoryId();
                        int articleId = noteAuthorInfo.getNoteId();
                        return RewardConnector.rewardBuluNoteEx(RewardConfirmPlusActivity.this, loginUser, password, articleId + "", blogId,
                                noteAuthorInfo.getAuthor(), payWay, price,
                                null, null, null, null,
                                noteAuthorInfo.getTitle(), isNoNeedPin);
                    } else {
                        // Ordinary notes default to the post's author with noteId 0; a non-null
                        // DaShang note content overrides noteId, isMainNote and receiverId with
                        // that reply's values.
                        String channelCode = noteAuthorInfo.getCategoryId();
                        int articleId = noteAuthorInfo.getNoteId();
                        int noteId = 0;
                        boolean isMainNote = false;
                        String receiverId = noteAuthorInfo.getAuthor();
                        NoteContent reward = noteAuthorInfo.getDaShangNoteContent();
                        if (reward != null) {
                            noteId = reward.getReplyId();
                            isMainNote = reward.isMainCotent();
                            receiverId = reward.getAuthor();
                        }
                        return RewardConnector.rewardNoteEx(RewardConfirmPlusActivity.this, loginUser, password, channelCode, articleId, noteId, receiverId,
                                payWay, price, null,
                                null, null, null,
                                noteAuthorInfo.getTitle(), isNoNeedPin, isMainNote, false);
                    }
                } else if (mRewardEntity instanceof User) {
                    User user = (User) mRewardEntity; // 收款人用户信息
                    if (isSecretDashang) {
                        // Secret rewards take prop_id and prop_num from the launching intent
                        // rather than from the entity; getStringExtra gives null for an absent
                        // extra.
                        Intent intent = getIntent();
                        String propId = intent.getStringExtra("prop_id");
                        String propNum = intent.getStringExtra("prop_num");
                        return RewardConnector.rewardUserEx(RewardConfirmPlusActivity.this, loginUser, password, user.getLoginId(), user.getUserName(), payWay,
                                price, null,
                                null, propId, propNum, null, isNoNeedPin);
                    } else {
                        // Non-secret user rewards pass the same login id and name, with the prop
                        // arguments left null.
                        return RewardConnector.rewardZhanDuanUserEx(RewardConfirmPlusActivity.this, loginUser, password, user.getLoginId(),
                                user.getUserName(), payWay, price, null,
                                null, null, null, null, isNoNeedPin);
                    }

                } else if (mRewardEntity instanceof TwitterBo) {
                    TwitterBo twitterAuthorInfo = (TwitterBo) mRewardEntity;
                    return RewardConnector.rewardTwitterEx(RewardConfirmPlusActivity.this, loginUser, password, twitterAuthorInfo.getUserId(),
                            twitterAuthorInfo.getId(), twitterAuthorInfo.getUserName(), payWay, price,
                            null, null, null, null, null, isNoNeedPin);

                } else if (mRewardEntity instanceof HuiliDashang) {
                    HuiliDashang huiliDashang = (HuiliDashang) mRewardEntity;
                    return RewardConnector.rewardUserHomeEx(RewardConfirmPlusActivity.this, loginUser, huiliDashang.getMerNum(), password,
                            huiliDashang.getReceiveUserName(), payWay, price, null,
                            null, null, null, null, isNoNeedPin);
                }
                // An entity of none of these types gives null, which the completion treats as
                // failure: onFaild for cash types, and for balance types too, since the -2 check
                // needs a non-null object.
                return null;

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object obj, Object... values) {


            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object obj) {


            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object arg0, Object obj) {
                // This is the value returned by onGetAsyncLoadData above.
                final ClientRecvObject recvObject = (ClientRecvObject) obj;
                // Success needs all three: a non-null object, isSuccess(), and error code 1; any
                // other combination goes to the failure branch.
                if (recvObject != null && recvObject.isSuccess() && recvObject.getErrorCode() == 1) {
                    // The client data is read as a RewardResultBo, whose deposit holds what the
                    // third-party and union pay steps need.
                    RewardResultBo result = (RewardResultBo) recvObject.getClientData();
                    TybDepositBo depositBo = result.getTybDepositBo();
                    switch (payType) {
                        case TIANYABEI: // 天涯豆
                        case TIANTASHANG: // 天涯石榴豆
                            turnToRewardSuccessActivity();
                        case WEIXINPAY: // 微信
                        case ALIPAY: // 支付宝
                            // WeChat and Alipay need a second step with the deposit data the
                            // server returned.
                            rewardByThirdPart(payType, depositBo);
                            break;
                        case UNIPAY:
                            // The union pay plugin starts with the transaction number; its outcome
                            // arrives in onActivityResult under request code 10.
                            RewardHelper.doStartUnionPayPlugin(RewardConfirmPlusActivity.this, depositBo.getTn());
                            break;
                        default:
                            break;
                    }

                } else {
                    switch (payType) {
                        case UNIPAY:
                        case WEIXINPAY: // 微信
                        case ALIPAY: // 支付宝
                            onFaild();
                            break;
                        case TIANYABEI: // 天涯豆
                        case TIANTASHANG: // 天涯石榴豆
                            // On a balance payment, error code -2 means a wrong password; the
                            // server's message is shown and, by a keyword it may contain, decides
                            // whether re-entry is still offered.
                            if (recvObject != null && recvObject.getErrorCode() == -2) {
                                // 密码输入错误
                                String message = recvObject.getMessage();
                                showPwdErrorMessageDialog(message);
                            } else {
                                onFaild();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }, taskData, getString(R.string.submiting));
        asyncTaskEx.execute();

    }

    /**
     * 
     * 支付宝或者微信支付
     */
    private void rewardByThirdPart(final RewardPayType payType, final TybDepositBo tybDepositBo) {
        final TaskData taskData = new TaskData(0);
        LoadDataAsyncTaskEx asyncTaskEx = new LoadDataAsyncTaskEx(this, new AsyncLoadDataListenerEx() {

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                switch (payType) {
                    case WEIXINPAY: // 微信
                        // The signed fields come from the server deposit, and only packageValue is
                        // fixed here. The WeChat result arrives later through onEvent, so this
                        // branch returns null.
                        final PayReq req = new PayReq();
                        req.appId = tybDepositBo.getAppId();
                        req.partnerId = tybDepositBo.getPartnerId();
                        req.prepayId = tybDepositBo.getPrepayId();
                        req.nonceStr = tybDepositBo.getNoneStr();
                        req.timeStamp = tybDepositBo.getTimeStamp();
                        req.packageValue = "Sign=WXPay";
                        req.sign = tybDepositBo.getSign();
                        // Created with the appId from the deposit, not the one used for the
                        // install check.
                        IWXAPI api = WXAPIFactory.createWXAPI(RewardConfirmPlusActivity.this, req.appId);
                        api.sendReq(req);
                        return null;
                    case ALIPAY: // 支付宝
                        PayTask alipayApi = new PayTask(RewardConfirmPlusActivity.this);
                        // payV2 runs the Alipay flow and returns only when it ends, which is why
                        // it sits in the task's load step; the result map is wrapped in PayResult
                        // for the completion.
                        Map<String, String> resultMap = alipayApi.payV2(tybDepositBo.getInfo(), true);
                        return new PayResult(resultMap);
                    default:
                        break;
                }
                return null;

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object obj, Object... values) {


            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object obj) {


            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object arg0, Object obj) {

                // Only Alipay reports a result here; WeChat's completion receives null and is
                // ignored.
                switch (payType) {
                    case ALIPAY: // 支付宝
                        PayResult payResult = (PayResult) obj;
                        // Status 9000 opens the success flow, 6001 and 6000 show nothing, and any
                        // other status shows the failure toast.
                        if (payResult.getResultStatus() == 9000) {
                            turnToRewardSuccessActivity();
                        } else if (payResult.getResultStatus() == 6001 || payResult.getResultStatus() == 6000) {


                        } else {
                            onFaild();
                        }
                        break;
                    default:
                        break;
                }
            }
        }, taskData, getString(R.string.submiting));
        asyncTaskEx.execute();

    }

    // 微信支付回调方法
    public void onEvent(BaseResp resp) {
        // Delivered by EventBus because onCreate registers this activity. ERR_OK leads to the
        // success flow, ERR_AUTH_DENIED to the failure toast, and any other code is ignored.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: // 支付成功
                turnToRewardSuccessActivity();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onFaild();
                break;
            default:
                break;
        }

    }

    private void onFaild() {
        // Every failure path shows this one toast and leaves the screen open, so the user can pick
        // another type and submit again.
        ContextUtils.showToast(RewardConfirmPlusActivity.this, R.string.addBagFail);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results other than RESULT_OK are ignored, so backing out of any launched screen leaves
        // this one as it was.
        if (resultCode == RESULT_OK) {
            RewardPayType payType = rewardPayTypeadapter.getSelectedRewardPayType();
            switch (requestCode) {
                case 2018: // 设置钱包密码
                    // The new password comes back under constant_value, and the reward is retried
                    // with the type still selected in the adapter.
                    password = data.getStringExtra("constant_value");
                    reward(payType);
                    RewardHelper.statRewardOperationNoPostfix(RewardConfirmPlusActivity.this, R.string.stat_reward_event_pwdsetting_success);
                    break;
                case 2019: // 打赏成功页返回
                    // Returning from the success page closes this screen with the converted
                    // amount.
                    finisshReward();
                    break;
                case 2020: // 手机找回密码
                    password = data.getStringExtra("constant_value");
                    reward(payType);
                    RewardHelper.statRewardOperationSuccess(RewardConfirmPlusActivity.this, R.string.stat_reward_event_findpwd);
                    break;
                case 2022: // 密码错误多次后手机找回密码
                    // After the third wrong password the recovered password is not reused: only
                    // the stat is sent, and the user must submit again.
                    RewardHelper.statRewardOperationSuccess(RewardConfirmPlusActivity.this, R.string.stat_reward_event_findpwd);
                    break;
                case 10:
                    // 银联支付回调
                    if (data == null) {
                        return;
                    }
                    String str = data.getExtras().getString("pay_result");
                    if (str.equalsIgnoreCase("success")) {
                        turnToRewardSuccessActivity();
                    } else if (str.equalsIgnoreCase("fail")) {
                        onFaild();
                    } else if (str.equalsIgnoreCase("cancel")) {
                        // 用户中途取消
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /*
     * 钱包密码输入错误提示框
     */
    private void showPwdErrorMessageDialog(String tips) {
        RewardHelper.statRewardOperation(this, R.string.stat_reward_event_pwd_error);
        // A message containing pwd_error_3_keyword offers only password recovery, with request
        // code 2022. Any other message also offers re-entry and uses 2020, whose result retries
        // the reward.
        final boolean isThirdTime = tips.contains(getString(R.string.pwd_error_3_keyword));
        RewardNoMobileDialog dialog = new RewardMessageDialog(this)
                .setMessage(tips)
                .setMessageTextSize(getResources().getInteger(R.integer.reward_confirmplus_messagetitle_textsize))
                .setSubmitOnClickListener(new OnClickListener() {

                    // 找回密码
                    @Override
                    public void onClick(View v) {
                        Intent findPwd = new Intent(RewardConfirmPlusActivity.this, WalletFindPwByMobileActivity.class);
                        findPwd.putExtra("boolean_value", true);
                        startActivityForResult(findPwd, isThirdTime ? 2022 : 2020);
                        RewardHelper.statRewardOperation(RewardConfirmPlusActivity.this, R.string.stat_reward_event_findpwd);
                    }
                });

        if (!isThirdTime) {
            dialog.setCancelOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 重新弹出密码输入框
                    RewardHelper.statRewardOperation(RewardConfirmPlusActivity.this, R.string.stat_reward_event_reinputpwd);
                    showInputPwdDialog();
                }
            });
            dialog.setCancelTextResId(R.string.reward_confirm_plus_reinputpwd);
        }
        // The submit label matches the case chosen above: find-password after the third error,
        // forget-password before it.
        dialog.setSubmitTextResId(isThirdTime ? R.string.reward_confirm_plus_dialog_submit_findpwd : R.string.reward_confirm_plus_dialog_submit_forgetpwd).show();

    }

    private void showSettingPwdDialog() {
        RewardHelper.statRewardOperationNoPostfix(this, R.string.stat_reward_event_pwdsetting_dialogshow);
        new RewardMessageDialog(this)
                .setTitleResId(R.string.reward_confirm_plus_set_pwd_title)
                .setSubmitTextResId(R.string.reward_confirm_plus_set_pwd_submit_text)
                .setSubmitOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens the wallet password screen for request 2018; onActivityResult
                        // takes the password from it and submits.
                        Intent intent = new Intent(RewardConfirmPlusActivity.this, WalletPwSettingActivity.class);
                        intent.putExtra("boolean_value", true);
                        startActivityForResult(intent, 2018);
                        RewardHelper.statRewardOperationNoPostfix(RewardConfirmPlusActivity.this, R.string.stat_reward_event_pwdsetting);
                    }
                }).show();
    }

    private void statPayType(boolean success) {
        // Maps the selected type to a stat label, with TIANYABEI and any unlisted type falling to
        // the tyb label; success picks the success event over the attempt event.
        RewardPayType payType = rewardPayTypeadapter.getSelectedRewardPayType();
        int typeId;
        switch (payType) {
            case TIANTASHANG:
                typeId = R.string.stat_reward_type_paytype_shang;
                break;
            case WEIXINPAY:
                typeId = R.string.stat_reward_type_paytype_wx;
                break;
            case ALIPAY:
                typeId = R.string.stat_reward_type_paytype_alipay;
                break;
            case UNIPAY:
                typeId = R.string.stat_reward_type_paytype_unipay;
                break;
            default:
                typeId = R.string.stat_reward_type_paytype_tyb;
                break;
        }
        String type = getString(typeId);
        if (success) {
            RewardHelper.statRewardTypeSuccess(this, type);
        } else {
            RewardHelper.statRewardType(this, type);
        }

    }

    private void statPriceDefineType() {
        // Self-defined amounts report one fixed label, and preset ones report the price inside the
        // button label.
        String priceType = isSelfDefinePrice ? getString(R.string.stat_reward_type_selfdefineprice) :
                getString(R.string.stat_reward_event_price_btn_postfix, WidgetUtils.removeDotZeroForDoubleStr(String.valueOf(priceNum)));
        RewardHelper.statRewardTypeSuccess(this, priceType);
    }

    private void turnToRewardSuccessActivity() {
        // A bean recharge ends in a dialog that closes this screen with RESULT_OK; rewards send
        // the success stats and open the success page instead.
        if (isRalvonexBean) { // 充值天涯豆成功弹框
            new EmceeTianyabeanRechargeDialog(RewardConfirmPlusActivity.this)
                    .setPrice(priceNum)
                    .setSubmitOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).show();
        } else {
            // 打赏类型成功统计
            RewardHelper.statRewardTypeSuccess(this, rewardType);
            // 点击打赏入口统计
            RewardHelper.statRewardTypeSuccess(this, rewardEntry);
            statPriceDefineType();
            // 支付方式统计
            statPayType(true);
            // 打赏人数统计
            RewardHelper.statRewardUser(this, true);

            // The receiving entity must also implement RewardReceiverInfo, or this cast throws
            // ClassCastException; its id and name are passed on to the success page.
            final RewardReceiverInfo user = (RewardReceiverInfo) mRewardEntity;
            int mBlogUserId = user.getRewardReceiverId();
            String mBlogUserName = user.getRewardReceiverName();

            // 打赏成功直接进入打赏成功界面
            Intent intent = new Intent(RewardConfirmPlusActivity.this, RewardSuccessActivity.class);
            intent.putExtra("prop_num", priceNum);
            intent.putExtra("constant_data", mBlogUserId);
            intent.putExtra("from_draft", mBlogUserName);
            // Request 2019 brings control back to onActivityResult, which ends this screen through
            // finisshReward.
            startActivityForResult(intent, 2019);
        }
    }

    /**
     * 显示未安装微信dialog
     */
    public void showNoWxClientMessageDialog() {
        RewardMessageDialog rewardMessageDialog = new RewardMessageDialog(this);
        rewardMessageDialog.hasTitle()
                .onlyOkButton()
                .setTitleResId(R.string.remind)
                .setSubTitleResId(R.string.reward_confirm_plus_paytype_wx_nowx_client_message)
                .show();
    }

    /**
     * 
     * 获取石榴豆余额
     * 
     * @param intent
     */
    private void updateRewardInfo(Intent intent) {
        // A missing key_reward extra counts as a balance of 0, so the option shows as unavailable.
        ShangJinAccountInfoBo rewardInfo = (ShangJinAccountInfoBo) intent.getSerializableExtra("key_reward");
        double shangJin = (rewardInfo != null) ? rewardInfo.getBalance() : 0;
        String shangJinStr = WidgetUtils.removeDotZeroForDoubleStr(String.valueOf(shangJin));
        // 注意石榴豆输入是以豆为单位
        boolean isShangJinAvailable = shangJin >= (priceNum * 100);
        // The balance is in 石榴豆 while priceNum is in the larger unit: priceNum 3 needs at least
        // 300, so a balance of 299 marks the option unavailable.
        String title = getString(isShangJinAvailable ? R.string.reward_confirm_plus_paytype_shangjin_title : R.string.reward_confirm_plus_paytype_shangjin_unavailable_title,
                shangJinStr);
        RewardPayTypeBo rewardPayTypeBo = RewardPayTypeBo.getRewardPayTypeBo(RewardConfirmPlusActivity.this, RewardPayType.TIANTASHANG, title);
        rewardPayTypeBo.setAvailable(isShangJinAvailable);
        // Sets the order value that goes with this entry into the sort in initListView.
        rewardPayTypeBo.setOrder(isShangJinAvailable ? 2 : 7);
        payTypelist.add(rewardPayTypeBo);
    }

    /**
     * 
     * 获取天涯豆余额
     * 
     * @param intent
     */
    private void updateTybInfo(Intent intent) {
        TybAccountInfoBo tybInfo = (TybAccountInfoBo) intent.getSerializableExtra("key_tyb");
        // A missing key_tyb extra counts as 0. Beans compare one-to-one with priceNum, so a
        // balance of 5 at price 5 is available.
        double tyb = (tybInfo != null) ? WidgetUtils.parseDouble(tybInfo.getTybBalance()) : 0;
        boolean isTybAvailable = tyb >= priceNum;

        String title = getString(isTybAvailable ? R.string.reward_confirm_plus_paytype_bei_title : R.string.reward_confirm_plus_paytype_bei_unavailable_title,
                WidgetUtils.getAfterDotDigit(String.valueOf(tyb), 2));
        RewardPayTypeBo rewardPayTypeBo = RewardPayTypeBo.getRewardPayTypeBo(RewardConfirmPlusActivity.this, RewardPayType.TIANYABEI, title);
        rewardPayTypeBo.setAvailable(isTybAvailable);
        rewardPayTypeBo.setOrder(isTybAvailable ? 1 : 6);
        payTypelist.add(rewardPayTypeBo);
    }

    /**
     * ALIPAY and WEIXINPAY are always offered, and UNIPAY only when this is not a bean recharge;
     * without isInitApple these are the only entries.
     */
    private ArrayList<RewardPayTypeBo> getRewardPayTypeBoList() {
        ArrayList<RewardPayTypeBo> payTypeList = new ArrayList<RewardPayTypeBo>();
        payTypeList.add(RewardPayTypeBo.getRewardPayTypeBo(this, RewardPayType.ALIPAY, null));
        payTypeList.add(RewardPayTypeBo.getRewardPayTypeBo(this, RewardPayType.WEIXINPAY, null));
        if (!isRalvonexBean) {
            payTypeList.add(RewardPayTypeBo.getRewardPayTypeBo(this, RewardPayType.UNIPAY, null));
        }
        return payTypeList;
    }

    private void test() {
        RewardPayType payType = rewardPayTypeadapter.getSelectedRewardPayType();
        switch (payType) {
            case TIANYABEI:
                // 天涯豆
                showSettingPwdDialog();
                break;
            case TIANTASHANG: // 天涯石榴豆
                showInputPwdDialog();
                break;
            case WEIXINPAY:
                // 微信
                // 没安装微信
                showNoWxClientMessageDialog();
                break;
            case ALIPAY:
                // 支付宝

                turnToRewardSuccessActivity();
                break;
            default:
                showPwdErrorMessageDialog("测试");
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardconfirmplus_root);
        // The configuration must be loaded before the wallet query below and before any request
        // reads the login user from it.
        mConfiguration = ApplicationController.getConfiguration(this);

        // 查询用户钱包
        WalletHelper.getInstance().getWalletUserInfo(this, mConfiguration, new OnCheckCompleteListener() {

            @Override
            public void onComplete() {
                // Micropayments skip the password only under 100: priceNum 99.5 with the wallet
                // setting on gives true, while 100 gives false.
                isNoNeedPwd = WalletHelper.getInstance().isMicropaymentNoPassword() && priceNum < 100;
            }
        }, false);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.root);
        listview = (ListView) findViewById(R.id.listview);
        tvNum = (TextView) findViewById(R.id.tv_num);

        // The text4 view expands the list to show the remaining types and hides item3.
        WidgetUtils.setOnClickListener(this, R.id.text4, new OnClickListener() {

            @Override
            public void onClick(View v) {
                rewardPayTypeadapter.setExtended(true);
                WidgetUtils.setGone(RewardConfirmPlusActivity.this, R.id.item3);
                WidgetUtils.getTotalHeightofListView(listview);
                (new Handler()).post(new Runnable() {

                    @Override
                    public void run() {
                        // Posted so it runs on a later turn of the main looper, after the
                        // visibility change and the new list height take effect; scrolling at once
                        // would use the old content size.
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

                    }
                });
            }
        });

        // 提交按钮
        WidgetUtils.setOnClickListener(this, R.id.submit, rewardOnClickListener);

        Intent intent = getIntent();
        // Decides whether the balance-backed entries are added to the list.
        boolean isInitAPPle = intent.getBooleanExtra("boolean_value", false);// 是否显示余额支付方式
        mRewardEntity = (Entity) intent.getSerializableExtra("constant_data");
        // Defaults to 0 when absent, and every label, balance check and stat derives from this
        // value.
        priceNum = intent.getDoubleExtra("constant_value", 0);
        rewardType = intent.getStringExtra("reward_type");
        rewardEntry = intent.getStringExtra("reward_entry");
        isSecretDashang = intent.getBooleanExtra("is_secret_buluo", false);
        isRalvonexBean = intent.getBooleanExtra("is_tianyabean", false);
        isSelfDefinePrice = intent.getBooleanExtra("self_define_price", false);
        // Secret rewards replace rewardType with a fixed label and log it at once; the
        // bean-recharge layout hides item3 only when the reward is not secret.
        if (isSecretDashang) {
            rewardType = getString(R.string.stat_reward_type_joinmicrobbs);
            RewardHelper.statRewardType(this, rewardType);
        } else {
            if (isRalvonexBean) {
                WidgetUtils.setGone(this, R.id.item3);
            }
        }

        WidgetUtils.setTextForTextView(this, null, R.id.text2, isRalvonexBean ? R.string.reward_setting_tybean_title : R.string.reward);
        // This has to run after the extras are read, because the list and the labels depend on
        // isRalvonexBean and priceNum.
        initListView(intent, isInitAPPle);
        // Runs after initListView so the list view and adapter exist when colors and dividers are
        // applied.
        onNightModeChanged();
        // Registers for WeChat's BaseResp events, which arrive in onEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        RewardHelper.statRewardOperationNoPostfix(this, R.string.stat_reward_event_screen_rewardconfirm);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from holding this finished activity and calling its
        // onEvent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map to payTypelist by position, which holds because the adapter was given this same
        // list.
        RewardPayTypeBo rewardPayTypeBo = payTypelist.get(position);
        // Unavailable rows, such as a balance too small for the price, and the row already
        // selected are ignored.
        if (rewardPayTypeBo.isAvailable() && rewardPayTypeBo.getPayType() != rewardPayTypeadapter.getSelectedRewardPayType()) {
            // 选择不同的支付类型，及时更改底部的金额文案显示
            rewardPayTypeadapter.setSelectedRewardPayType(rewardPayTypeBo.getPayType());
        }

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        // The adapter may be null if this runs before initListView.
        if (rewardPayTypeadapter != null) {
            rewardPayTypeadapter.notifyDataSetChanged();
        }
        WidgetUtils.setMainViewBg(this, R.color.application_bg_night, R.color.reward_normal_bg);
        WidgetUtils.setTextColor(this, null, new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.tv_num }, R.color.white,
                R.color.black);

        WidgetUtils.setBackgroudResources(this, null, new int[] { R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4,
                R.id.divider5, R.id.divider6 }, R.color.sectionline_night_bg, R.color.reward_setting_line_color);

        WidgetUtils.setBackgroudResources(this, null, new int[] { R.id.item1, R.id.item2, R.id.item3 }, R.color.application_bg_night,
                R.color.white);

        // setDivider resets the divider height to the drawable's intrinsic height, so
        // setDividerHeight(1) must come after it.
        listview.setDivider(this.getResources().getDrawable(
                StyleUtils.getColorOrDrawable(this, R.drawable.listview_divider_reward_night, R.drawable.listview_divider_reward)));
        listview.setDividerHeight(1);

    }

}
