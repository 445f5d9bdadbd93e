/*
 * Charges a top-up for the amount in the intent extra "constant_data" through a channel the user
 * picks from a list. submit maps the chosen item to a channel id taken from integer resources and
 * starts a type 0 task that asks the server for a deposit order. When that task completes, a
 * second task typed by the channel id runs Alipay payV2, sends a WeChat PayReq, or hands the order
 * to the UnionPay plugin. Results return through the task completion, an EventBus BaseResp event,
 * or onActivityResult. Each path ends in onSuccess or onFailed.
 */
package cn.ralvonex.light.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.TybDepositBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.WalletPayChoiceAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.WalletPayChoiceItemView;
import cn.ralvonex.light.view.WalletPayProgressDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.alipay.android.app.sdk.PayResult;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WalletPaymentActivity extends ActivityBase implements AsyncLoadDataListenerEx, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "WalletPaymentActivity";
    protected ConfigurationEx mConfiguration = null;
    protected TextView tvTyb;
    protected TextView tvMoney;
    protected View choiceDialog;
    protected ListView payChoiceListView;
    protected WalletPayProgressDialog progressDialog;
    /**
     * Channel id set by the last submit, or 0 before any submit. It types the second task and is
     * sent to the server as a string in the deposit request.
     */
    private int payType = 0;
    private final List<WalletPayChoiceAdapter.PayChoiceItem> choiceList = new ArrayList<>();
    private BaseAdapter choiceListAdapter;
    private TextView tvChoiceTitle;

    /**
     * Channel ids read from integer resources in onCreate. They serve both as task types and as
     * payType values, so they must differ from one another and from the deposit request type 0.
     */
    private int TASK_TYPE_ALIPAY;
    private int TASK_TYPE_UNIPAY;
    private int TASK_TYPE_WECHATPAY;
    private ImageView btnClose;
    private TextView btnPay;

    private View divider1;
    private View divider2;
    private View divider4;
    /**
     * Set only from a WeChat BaseResp event. onResume reads it to decide whether a WeChat payment
     * ended without success.
     */
    private boolean isWeChatPaySuccess = false;

    private int mMoneyNum;
    private boolean mRechargeSuccessed;

    private TextView tvBack;

    private void initView() {
        tvTyb = (TextView) findViewById(R.id.tv_tyb);
        tvMoney = (TextView) findViewById(R.id.tv_money);

        // The amount defaults to 0 when the extra is absent. It drives both the titles and the pay
        // amount of every choice item.
        mMoneyNum = getIntent().getIntExtra("constant_data", 0);

        initTitle();

        choiceDialog = findViewById(R.id.dialog_choice);

        btnClose = (ImageView) findViewById(R.id.close);
        btnClose.setOnClickListener(this);

        btnPay = (TextView) findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);

        tvChoiceTitle = (TextView) findViewById(R.id.paychoicetitle);
        payChoiceListView = (ListView) findViewById(R.id.lv_paychoice);
        progressDialog = (WalletPayProgressDialog) findViewById(R.id.dialog_progress);
        // Closing the progress panel leaves the screen directly, without the confirmation that the
        // close button and back key show.
        progressDialog.setOnCloseButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        int wxSdkVersion = wxapi.getWXAppSupportAPI();
        boolean bPaySupported;
        // WeChat Pay is offered only when the WeChat API level reported by the SDK is at least
        // this constant. Otherwise the list holds Alipay alone.
        bPaySupported = wxSdkVersion >= 0x22000001;
        initListView(bPaySupported);
    }



    private void showExitDialog() {
        RalvoNexCustomDialog dialog = new RalvoNexCustomDialog(WalletPaymentActivity.this);
        dialog.setTitle(R.string.walletpayexit);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Button index 1 confirms leaving and 0 dismisses the dialog. Other values do
                // nothing.
                if (which == 1) {
                    exit();
                } else if (which == 0) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    protected void exit() {
        this.finish();
        overridePendingTransition(R.anim.actionsheet_dialog_in, R.anim.actionsheet_dialog_out);
    }

    /**
     * Exactly one item starts chosen: WeChat, placed first, when it is supported, otherwise
     * Alipay. submit relies on finding a chosen item.
     */
    protected void initListView(boolean bPaySupported) {
        if (bPaySupported) {
            WalletPayChoiceAdapter.PayChoiceItem wechat = new WalletPayChoiceAdapter.PayChoiceItem();
            wechat.setPayType(WalletPayChoiceAdapter.PayChoiceItem.PayTypeEnum.WECHATPAY);
            wechat.setPayNum(mMoneyNum);
            wechat.setIsChosen(true);
            choiceList.add(wechat);
        }

        WalletPayChoiceAdapter.PayChoiceItem pci = new WalletPayChoiceAdapter.PayChoiceItem();
        pci.setPayType(WalletPayChoiceAdapter.PayChoiceItem.PayTypeEnum.ALIPAY);
        pci.setPayNum(mMoneyNum);
        pci.setIsChosen(bPaySupported == true ? false : true);
        choiceList.add(pci);
        WalletPayChoiceItemView itemView = new WalletPayChoiceItemView(this);
        itemView.bindView(choiceList.get(0));
        itemView.setCheckView(R.drawable.tyb_arrow_down);

        choiceListAdapter = new WalletPayChoiceAdapter(this, choiceList);

        payChoiceListView.setAdapter(choiceListAdapter);
        payChoiceListView.setOnItemClickListener(this);
        choiceListAdapter.notifyDataSetChanged();
    }

    protected void initTitle() {
        // With mMoneyNum 50, the amount is scaled to two decimals with HALF_UP and shown as 50.00
        // after the currency sign. The integer itself is formatted into the other title.
        tvTyb.setText(getString(R.string.wallet_payment_tyb, mMoneyNum));
        BigDecimal moneyDec = new BigDecimal(mMoneyNum);
        moneyDec = moneyDec.setScale(2, RoundingMode.HALF_UP);
        tvMoney.setText("\uffe5" + moneyDec.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent is ignored. The pay_result extra is compared case-insensitively: success
        // leads to onSuccess, fail and cancel both lead to onFailed, and any other value leaves
        // the screen unchanged.
        if (data == null) {
            return;
        }
        /**
         * 支付插件.
         */
        String str = data.getExtras().getString("pay_result");
        /**
         * 支付成功.
         */
        if (str.equalsIgnoreCase("success")) {
            onSuccess();
        }
        /**
         * 支付失败.
         */
        else if (str.equalsIgnoreCase("fail")) {
            onFailed();
        }
        /**
         * 取消支付.
         */
        else if (str.equalsIgnoreCase("cancel")) {
            onFailed();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                showExitDialog();
                break;
            case R.id.btn_pay:
                submit();
                break;
            // The back id only hides the choice panel; it does not leave the screen.
            case R.id.back:
                choiceDialog.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The channel ids are read before any task can start, because submit and both task
        // callbacks compare against them.
        TASK_TYPE_ALIPAY = getResources().getInteger(R.integer.wallet_payment_channel_alipay);
        TASK_TYPE_UNIPAY = getResources().getInteger(R.integer.wallet_payment_channel_unipay);
        TASK_TYPE_WECHATPAY = getResources().getInteger(R.integer.wallet_payment_channel_wechat);

        this.setContentView(R.layout.activity_wallet_payment_root);

        mConfiguration = ApplicationController.getConfiguration(this);
        SystemBarCompatUtils.setTranslucent(this);

        initView();
        this.onNightModeChanged();
        // Registration lets onEvent receive WeChat's BaseResp, and onDestroy removes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Only errCode 0 counts as success; every other code, listed or not, takes the failure
        // path. The flag is set after the call, so later resumes see the final outcome.
        switch (resp.errCode) {
            case 0:
                onSuccess();
                isWeChatPaySuccess = true;
                break;
            case -1:
                onFailed();
                isWeChatPaySuccess = false;
                break;
            case -2:
                onFailed();
                isWeChatPaySuccess = false;
                break;
            case -3:
                onFailed();
                isWeChatPaySuccess = false;
                break;
            case -4:
                onFailed();
                isWeChatPaySuccess = false;
                break;
            case -5:
                onFailed();
                isWeChatPaySuccess = false;
                break;
            default:
                onFailed();
                isWeChatPaySuccess = false;
                break;
        }
    }


    protected void onFailed() {
        // Returns the UI to the choice panel with a failure title so the user can retry or pick
        // another channel. submit hides the panel again.
        progressDialog.onFailed();
        progressDialog.setVisibility(View.GONE);
        choiceDialog.setVisibility(View.VISIBLE);
        tvChoiceTitle.setText(R.string.wallet_payment_fail);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... values) {
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask dataAsyncTask, Object data) {
        // The returned value becomes the object passed to onGetAsyncLoadDataCompleted together
        // with the same task data. Type 0 is the deposit request, and its object data is the item
        // amount set by submit.
        TaskData mTaskData = (TaskData) data;
        ClientRecvObject recvObject = null;
        if (mTaskData.getType() == 0) {
            User user = LoginUserManager.getLoginUser(mConfiguration);
            int money = (int) mTaskData.getObjectData();
            // payType is sent as its decimal string, so the server order matches the channel that
            // the second task will use.
            recvObject = TybConnector.depositGeneral(this, user, user.getLoginId(),
                    user.getUserName(), money, String.valueOf(payType));
        } else if (mTaskData.getType() == TASK_TYPE_ALIPAY) {
            TybDepositBo tybGeneralBo = (TybDepositBo) mTaskData.getObjectData();
            String info = tybGeneralBo.getInfo();
            PayTask alipay = new PayTask(this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(info, true);
            PayResult payResult = new PayResult(result);
            // Status 9000 is the only one treated as success, both here and in the completion
            // handler.
            if (payResult.getResultStatus() == 9000) {
                mRechargeSuccessed = true;
            }
            return payResult;
        } else if (mTaskData.getType() == TASK_TYPE_UNIPAY) {
            TybDepositBo tybDepositBo = (TybDepositBo) mTaskData.getObjectData();
            // UnionPay needs no work at this step. The order object is passed through so the
            // completion handler can start the plugin with its tn.
            return tybDepositBo;
        } else if (mTaskData.getType() == TASK_TYPE_WECHATPAY) {
            TybDepositBo tybDepositBo = (TybDepositBo) mTaskData.getObjectData();
            PayReq req = new PayReq();
            req.appId = tybDepositBo.getAppId();
            req.partnerId = tybDepositBo.getPartnerId();
            req.prepayId = tybDepositBo.getPrepayId();
            req.nonceStr = tybDepositBo.getNoneStr();
            req.timeStamp = tybDepositBo.getTimeStamp();
            // packageValue is a fixed literal, while every other field comes from the server's
            // order.
            req.packageValue = "Sign=WXPay";
            req.sign = tybDepositBo.getSign();
            IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId);
            Log.v(TAG, "appid:" + req.appId + "partnerId:" + req.partnerId + "noncestr:" + req.nonceStr + "timestamp:" + req.timeStamp + "package:" + req.packageValue + "sign:" + req.sign);
            // This branch returns null, and the completion handler has no branch for this type.
            // The outcome arrives later through onEvent.
            boolean wxopen = api.sendReq(req);
            Log.v(TAG, String.valueOf(wxopen));
        }

        return recvObject;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(final Object taskData, Object object) {
        TaskData mTaskData = (TaskData) taskData;

        // On a successful order reply, the same listener starts the second task, typed by payType
        // and carrying the order. The original amount is kept as ext data for the success toast.
        if (mTaskData.getType() == 0) {
            if (object == null) {
                ClientMessageUtils.showErrorMessage(this, null);
                return;
            }
            String noAccountTips = getString(R.string.wallet_payment_no_account_note);
            final ClientRecvObject recvObject = (ClientRecvObject) object;
            if (recvObject != null && recvObject.isSuccess()) {
                TybDepositBo tybDepositBo = (TybDepositBo) (recvObject.getClientData());
                mTaskData = new TaskData(payType, tybDepositBo);
                mTaskData.setExtData(((TaskData) taskData).getObjectData());
                LoadDataAsyncTaskEx mDataAsyncTaskEx = new LoadDataAsyncTaskEx(WalletPaymentActivity.this, mConfiguration, this, mTaskData);
                mDataAsyncTaskEx.execute();
            } else if (noAccountTips.equals(recvObject.getMessage())) {
                RalvoNexBeiHelper.showOpenAccountDlg(this, new RalvoNexBeiHelper.IOnOpenAccount() {

                    @Override
                    public void onOpend() {
                        TybDepositBo tybDepositBo = (TybDepositBo) (recvObject.getClientData());
                        TaskData mTaskData = new TaskData(payType, tybDepositBo);
                        mTaskData.setExtData(((TaskData) taskData).getObjectData());
                        LoadDataAsyncTaskEx mDataAsyncTaskEx = new LoadDataAsyncTaskEx(WalletPaymentActivity.this, mConfiguration, WalletPaymentActivity.this, mTaskData);
                        mDataAsyncTaskEx.execute();
                    }
                });
            } else {
                // Any other failure restores the choice panel and also shows the server's error
                // message.
                onFailed();
                ClientMessageUtils.showErrorMessage(this, recvObject);

            }

        } else if (mTaskData.getType() == TASK_TYPE_ALIPAY) {
            PayResult payResult = (PayResult) object;
            // The ext data is the amount copied from the first task. It fills the success toast.
            int tybNum = (int) mTaskData.getExtData();
            if (payResult.getResultStatus() == 9000) {
                onSuccess();
                ContextUtils.showToast(this, R.string.walletrecharge_successed, tybNum);
            } else if (payResult.getResultStatus() == 6001 || payResult.getResultStatus() == 6000) {
                onFailed();

            } else {
                ContextUtils.showToast(this, payResult.getMemo());
                onFailed();
            }
        } else if (mTaskData.getType() == TASK_TYPE_UNIPAY) {
            TybDepositBo tybDepositBo = (TybDepositBo) object;
            // The plugin is started with the order's tn. Its result comes back through
            // onActivityResult.
            RewardHelper.doStartUnionPayPlugin(this, tybDepositBo.getTn());
        }

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every chosen flag is cleared before the tapped one is set, which keeps exactly one
        // chosen item for submit.
        int count = choiceList.size();
        for (int i = 0; i < count; i++) {
            choiceList.get(i).setIsChosen(false);
        }
        choiceList.get(position).setIsChosen(true);
        choiceListAdapter.notifyDataSetChanged();
        WalletPayChoiceItemView itemView = new WalletPayChoiceItemView(this);
        itemView.bindView(choiceList.get(position));
        itemView.setCheckView(R.drawable.tyb_arrow_down);
        // A TMALL item also opens the configured web page. It stays chosen here.
        if (choiceList.get(position).getPayType() == WalletPayChoiceAdapter.PayChoiceItem.PayTypeEnum.TMALL) {
            ActivityBuilder.showWebActivity(this, getString(R.string.wallet_tmall_url), WebViewActivity.WebViewEnum.WEB);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is intercepted to ask for confirmation; repeated events
        // fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onNightModeChanged() {
        final int[] divs = new int[]{R.id.divider1, R.id.divider3, R.id.divider};
        WidgetUtils.setBackgroudResources(this, divs, StyleUtils.getListDivRes(this));

        WidgetUtils.setTextColor(this, new int[]{R.id.tv_tyb, R.id.tv_money, R.id.title, R.id.paychoicetitle},
                StyleUtils.getMainColorRes(this));
        UserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        choiceDialog.setBackgroundResource(userConfiguration.isNightMode() ? R.drawable.ralvonex_dialog_bg_night
                : R.drawable.ralvonex_dialog_bg_day);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onresume");
        // Any resume while WeChat is the last chosen channel and no success has been recorded
        // shows the failure panel.
        if (!isWeChatPaySuccess && payType == TASK_TYPE_WECHATPAY) {

            onFailed();

        }
    }

    protected void onSuccess() {
        progressDialog.onSuccess();
        // The Timer fires once after 2000 ms to set RESULT_OK and close the screen. The success
        // state stays on screen until then.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                setResult(RESULT_OK);
                exit();
            }

        }, 2000);
    }

    /**
     * Takes the first chosen item and maps its type to payType; types other than the three
     * channels leave payType unchanged. It then starts the type 0 deposit request with that item's
     * amount.
     */
    protected void submit() {
        choiceDialog.setVisibility(View.GONE);
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.onProgress();
        WalletPayChoiceAdapter.PayChoiceItem choiced = null;
        int count = choiceList.size();
        for (int i = 0; i < count; i++) {
            if (choiceList.get(i).getIsChosen() == true) {
                choiced = choiceList.get(i);
                if (choiced.getPayType() == WalletPayChoiceAdapter.PayChoiceItem.PayTypeEnum.ALIPAY) {
                    payType = TASK_TYPE_ALIPAY;
                } else if (choiced.getPayType() == WalletPayChoiceAdapter.PayChoiceItem.PayTypeEnum.UNIPAY) {
                    payType = TASK_TYPE_UNIPAY;
                } else if (choiced.getPayType() == WalletPayChoiceAdapter.PayChoiceItem.PayTypeEnum.WECHATPAY) {
                    payType = TASK_TYPE_WECHATPAY;
                }
                break;
            }
        }
        TaskData mTaskData = new TaskData(0, choiced.getPayNum());
        LoadDataAsyncTaskEx mDataAsyncTaskEx = new LoadDataAsyncTaskEx(WalletPaymentActivity.this, mConfiguration, this, mTaskData, null);
        mDataAsyncTaskEx.execute();
    }
}
