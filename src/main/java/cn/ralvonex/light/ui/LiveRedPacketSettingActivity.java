/*
 * Runs the screen where the user sets up a red packet (count, total price and an optional message)
 * and sends it. Two text watchers validate count and price against each other and against the
 * server limits, and each watcher sets one error flag. The submit button is enabled only while
 * both flags are false. Limits are loaded once in onCreate and the balance is reloaded on every
 * onResume, both asynchronously. Submitting checks the network and the balance, asks for the
 * payment password, and posts the packet in a background task. A password-error reply opens a
 * dialog offering re-entry or password recovery. When isLive() is overridden to return false, the
 * target user comes from the intent and the count check is skipped.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.DiamondConnector;
import cn.ralvonex.light.network.LiveRedpacketConnector;
import cn.ralvonex.light.util.DiamondUtil;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.dialog.RewardInputPwdDialog;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.light.widget.dialog.RewardNoMobileDialog;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 直播打赏相关的逻辑处理
 */
public class LiveRedPacketSettingActivity extends ActionBarCenterTitleActivityBase implements View.OnClickListener {
    /**
     * Upper bound for the packet count, and the minimum amount per packet: the total price must be
     * at least count × 0.01, so 20 packets need at least 0.20.
     */
    private static final int RED_NUM_MAX = 100;
    private static final double RED_PRICE_MIN = 0.01;


    /**
     * Shared by every instance, and used only on the message field together with a 15-character
     * length filter.
     */
    private static InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // One match anywhere in the inserted text rejects the whole insertion by returning an
            // empty string; returning null keeps the input unchanged.
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Label and unit views for each field, painted red on a validation error and black again when
     * valid.
     */
    private int[] redNumTvResIds = new int[]{R.id.red_num_text, R.id.red_num_unit_text};
    private int[] redPriceTvResIds = new int[]{R.id.red_price_text, R.id.red_price_unit_text};

    protected EditText redNumEdit, redPriceEdit;
    /**
     * Both flags start true so the send button stays disabled until each field has been validated.
     */
    private boolean mRedPacketNumError = true;
    private boolean mRedPacketPriceError = true;

    private TextView redPriceTv;
    private Button mButton;
    protected EditText mRedMessageEdit;
    /**
     * Makes the delayed focus request in onResume happen only on the first resume.
     */
    private boolean mIsFirstEnter = true;

    private ConfigurationEx mConfiguration = null;
    private User mUser;
    private Diamond mDiamond;
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
    /**
     * Key sent with the packet: the intent string in live mode, otherwise "<own login id>-<target
     * login id>". It stays null if neither is available, and then send() does nothing.
     */
    private String merMark;
    protected User toUser;
    /**
     * Current balance, refreshed on each resume; submitDiamond compares the entered price against
     * it.
     */
    private double diamondNum;
    private InputFilter[] emojiFilters = new InputFilter[] {emojiFilter, new InputFilter.LengthFilter(15) };
    private int hbDailyLimit;
    private int hbLiveLimit;
    protected int hbMsgSingleLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutId());
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);
        // In live mode the "constant_data" extra is a string key; otherwise the same extra carries
        // the target User.
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (isLive()) {
                merMark = intent.getStringExtra("constant_data");
            } else {
                toUser = (User) intent.getSerializableExtra("constant_data");
                if (toUser != null) {
                    merMark = WidgetUtils.getLoginId(this) + "-" + toUser.getLoginId();
                }
            }
        }
        // The config request is asynchronous, so hbLiveLimit is still 0 when init() runs and the
        // first edits are checked against that 0 until the server replies.
        getDiamondConfig();
        init();
    }

    /**
     * Called after every validation pass, so the button reflects the latest pair of flags.
     */
    private void changeSendButtonStatus() {
        if (mRedPacketNumError || mRedPacketPriceError) { //红包数量或者红包金额为错误的 发送按钮都不可点
            mButton.setEnabled(false);
        } else {
            mButton.setEnabled(true);
        }
    }

    /**
     * Loads the server limits; hbLiveLimit later serves as both the price ceiling and the source
     * of the integer-digit limit.
     */
    private void getDiamondConfig() {
        mDisposables.add(RxUtils.rxLoad(this, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return DiamondConnector.getZuanConfig(LiveRedPacketSettingActivity.this);
            }
        }, new RxUtils.OnFinishListener<Diamond>() {
            @Override
            public void onNext(Diamond diamond) {
                mDiamond = diamond;
                hbLiveLimit = mDiamond.getHbLiveLimit();
                hbMsgSingleLimit = mDiamond.getHbMsgSingleLimit();
            }

            @Override
            public boolean onError(Throwable e) {
                return false;
            }
        }, true, null));
    }

    /**
     * Skipped while no login user has been resolved; onResume resolves mUser before calling this.
     */
    private void getDiamondNumByUser() {
        if (mUser != null) {
            mDisposables.add(DiamondUtil.getDiamondNumByUser(this, mUser, new RxUtils.OnFinishListener<Diamond>() {
                @Override
                public void onNext(Diamond diamond) {
                    diamondNum = diamond.getNum();
                }

                @Override
                public boolean onError(Throwable e) {
                    return false;
                }
            }, true));
        }
    }

    /**
     * Hook for subclasses: true here, which makes both intent parsing and count validation take
     * the live path.
     */
    protected boolean isLive() {
        return true;
    }

    protected void init() {
        mConfiguration = ApplicationController.getConfiguration(this);
        mRedMessageEdit = (EditText) findViewById(R.id.red_msg_edit);
        mRedMessageEdit.setFilters(emojiFilters);
        redNumEdit = (EditText) findViewById(R.id.red_num_edit);
        // Only live mode edits a count; without the watcher the count flag would stay true and the
        // button could never enable, so it is cleared here.
        if (isLive()) {
            redNumEdit.addTextChangedListener(redNumWatcher);
        } else {
            mRedPacketNumError = false;   //私信功能直接修改标志位为false
        }
        redPriceTv = (TextView) findViewById(R.id.red_price);
        redPriceEdit = (EditText) findViewById(R.id.red_price_edit);
        redPriceEdit.addTextChangedListener(redPriceWatcher);
        mButton = (Button) findViewById(R.id.submit);
        // Both flags are still true in live mode at this point, so the button starts disabled.
        changeSendButtonStatus();
        mButton.setOnClickListener(this);
    }


    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        // Replaces the back arrow with a close drawable, sets the title and paints the action bar
        // with a fixed color resource.
        actionBar.setHomeAsUpIndicator(R.drawable.live_redpacket_top_close_text);
        this.displayActionBack(actionBar);
        actionBarTitleTv.setText(R.string.hongbao);
        int color = getResources().getColor(R.color.color_e62555);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard after the default back handling, using the count field as the window
        // anchor.
        ContextUtils.hideSoftInput(this, redNumEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                UserEventStatistics.stateRewardEvent(this, R.string.stat_redpacket_send);
                // The entered total is parsed again from the field; the packet count is read
                // inside submitDiamond.
                submitDiamond(WidgetUtils.parseDouble(redPriceEdit.getText().toString()));
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Timer runs its task on a background thread, so it posts to a Handler created here on the
        // main thread, and requestFocus runs there 500 ms after the first resume.
        if (mIsFirstEnter) {
            mIsFirstEnter = false;
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    requestFocus();
                }
            };
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 500);

        }
        // The login user is resolved once, but the balance is reloaded on every resume so that a
        // return from another screen shows the current amount.
        if (mUser == null) {
            mUser = WidgetUtils.getLoginUser(this);
        }
        getDiamondNumByUser();
        super.onResume();
    }

    protected void requestFocus() {
        requestFocus(redNumEdit);
    }

    /**
     * Focuses the given field and opens the soft keyboard for it; subclasses can pass a different
     * field.
     */
    protected void requestFocus(EditText edit) {
        edit.requestFocus();
        ContextUtils.showSoftInput(this, edit);
    }

    /**
     * Count and price are captured as finals, so a retry after a wrong password sends the same
     * values.
     */
    private void showInputPwdDialog(final int redpacketNumber, final double redpacketPrice) {
        final RewardInputPwdDialog dialog = new RewardInputPwdDialog(this);
        dialog.setHintResId(R.string.please_input_reward_password).setAutoShowInputMethod(true).setTitleResId(R.string.walletpasswordtip).setSubmitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed password goes straight to send(); the final false is the
                // isSetNoPaymentPwd argument.
                send(redpacketNumber, redpacketPrice, dialog.getInput(), false);
            }
        }).setCancelOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        }).show();

    }

    private void showPwdErrorMessageDialog(final int redpacketNumber, final double redpacketPrice, String message) {

        RewardHelper.statRewardOperation(this, R.string.stat_reward_event_pwd_error);
        // The reply counts as the "third time" case when it contains the keyword string resource;
        // that case removes the re-enter option.
        final boolean isThirdTime = message.contains(getString(R.string.pwd_error_3_keyword));
        final RewardNoMobileDialog dialog = new RewardMessageDialog(this).setMessage(message).setMessageTextSize(getResources().getInteger(R.integer.reward_confirmplus_messagetitle_textsize)).setSubmitOnClickListener(//
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LiveRedPacketSettingActivity.this, WalletFindPwByMobileActivity.class);
                        intent.putExtra("boolean_value", true);
                        // Both buttons start password recovery, with a request code chosen by
                        // isThirdTime.
                        startActivityForResult(intent, isThirdTime ? 2022 : 2020);
                        RewardHelper.statRewardOperation(LiveRedPacketSettingActivity.this, R.string.stat_reward_event_findpwd);
                    }
                });
        // Only before the third failure does the cancel button reopen the password dialog with the
        // same count and price.
        if (!isThirdTime) {
            dialog.setCancelOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RewardHelper.statRewardOperation(LiveRedPacketSettingActivity.this, R.string.stat_reward_event_reinputpwd);
                    showInputPwdDialog(redpacketNumber, redpacketPrice);
                }
            });
            dialog.setCancelTextResId(R.string.reward_confirm_plus_reinputpwd);
        }
        dialog.setSubmitTextResId(isThirdTime ? R.string.reward_confirm_plus_dialog_submit_findpwd : R.string.reward_confirm_plus_dialog_submit_forgetpwd).show();
    }

    /**
     * Any unparsable text, including empty text, yields 0 instead of throwing.
     */
    private int parseInt(String data) {
        try {
            return Integer.parseInt(data);
        } catch (Exception ex) {
            return 0;
        }
    }

    private TextWatcher redPriceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, and again whenever the count watcher or watchDiamondPrice
            // rewrites the field.
            String priceEditText = s.toString();
            // Blank price: restore the default label and disable sending. The error flag is set.
            if (TextUtils.isEmpty(priceEditText.trim())) {
                //输入为空的特殊情况
                WidgetUtils.setTextForTextView(LiveRedPacketSettingActivity.this, null, R.id.red_price, R.string.live_redpacket_price_default1);
                mRedPacketPriceError = true;
                mButton.setEnabled(false);
            } else if (priceEditText.length() == 1 && priceEditText.equals(".")) {
                // A lone "." is cleared; the clear fires this watcher again with empty text, which
                // sets the price error.
                s.clear();
            } else {
                // Validates the price, may trim the text, and sets mRedPacketPriceError.
                watchDiamondPrice(priceEditText);
                if (mRedPacketPriceError) {
                    setRedColor(redPriceTvResIds);
                } else {
                    setNormalColor(redPriceTvResIds);
                    // A count error can depend on the price (too many packets for the total), so a
                    // now-valid price re-runs the count check. It cannot bounce back here because
                    // the price flag is already false.
                    if (mRedPacketNumError) {
                        redNumWatcher.afterTextChanged(redNumEdit.getText());
                    }
                }
                changeSendButtonStatus();
            }
        }
    };


    private TextWatcher redNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // In live mode this is the only place the count flag changes; it also runs when the
            // price watcher calls it directly.
            String numEditText = s.toString();
            // Blank count sets the count error flag.
            if (TextUtils.isEmpty(numEditText.trim())) {
                //特殊情况 输入空的情况
                mRedPacketNumError = true;
            } else if (numEditText.length() == 1 && (numEditText.equals(".") || numEditText.equals("0"))) {  //说明此时输入的是.或0
                // A lone "." or "0" is cleared, so a count cannot start with zero; the clear
                // re-enters with empty text and sets the error.
                s.clear();
            } else {
                watchOnNum(numEditText);
                if (mRedPacketNumError) {
                    setRedColor(redNumTvResIds);
                } else {
                    setNormalColor(redNumTvResIds);
                    // Mirrors the price watcher: a valid count re-checks a price that may have
                    // failed only because of the old count.
                    if (mRedPacketPriceError) {
                        redPriceWatcher.afterTextChanged(redPriceEdit.getText());
                    }

                }
            }
            // Unlike the price watcher, this also runs on the empty branch, so a cleared count
            // disables sending at once.
            changeSendButtonStatus();
        }
    };

    private void setRedColor(int[] tvs) {
        setTextViewTextColor(tvs, R.color.alert_e94f40);
    }

    private void setNormalColor(int[] tvs) {
        setTextViewTextColor(tvs, R.color.black);
    }

    /**
     * Looks up each id in the current layout, so every id in the array must exist there or the
     * cast fails with a null view.
     */
    private void setTextViewTextColor(int[] tvs, int colorResId) {
        for (int tv : tvs) {
            ((TextView) (findViewById(tv))).setTextColor(getResources().getColor(colorResId));
        }
    }

    private void showAppMsg(int textResId) {
        showErrorMessage(textResId);
    }


    /**
     * Example: count 5 with price 0.03 gives minVal 0.05, so the count is flagged and the message
     * is shown. Count 150 fails the RED_NUM_MAX check. A price of 0 or empty skips the minimum
     * check.
     */
    private void watchOnNum(String redNumEditText) {
        int redNum = parseInt(redNumEditText);
        if (TextUtils.isEmpty(redNumEditText)) {
            mRedPacketNumError = true;
        } else if (redNum > RED_NUM_MAX) {
            mRedPacketNumError = true;
            showAppMsg(R.string.live_redpacket_num_error2);
        } else {
            // The price is read straight from the field, so the result always pairs this count
            // with the price currently shown.
            double minVal = RED_PRICE_MIN * redNum;
            double redpriceEditText = WidgetUtils.parseDouble(redPriceEdit.getText().toString());
            if (redpriceEditText > 0 && redpriceEditText < minVal) { //需要提示某个小于特定值
                mRedPacketNumError = true;
                showErrorMessage(getDiamondPriceError1Str(minVal));
            } else {
                mRedPacketNumError = false;
            }
        }
    }

    /**
     * Trims the text to the allowed digits, then sets mRedPacketPriceError. Rewriting the field
     * fires the price watcher again, and that nested pass validates the trimmed text.
     */
    private void watchDiamondPrice(String deiamondPrice) {
        int priceLen = deiamondPrice.length();
        int lengthLimit = getPriceLengthLimited();
        int pointIndex = deiamondPrice.indexOf(".");

        // A dot at index 0 (".5") is not counted here and falls to the integer-length branch. With
        // "12.345" the dot is at 2 and the length 6 exceeds 5, so the text becomes "12.34".
        if (pointIndex > 0) {
            if (priceLen > pointIndex + 3) {
                deiamondPrice = deiamondPrice.substring(0, pointIndex + 3);
                redPriceEdit.setText(deiamondPrice);
                redPriceEdit.setSelection(deiamondPrice.length());
            }
        } else {
            // Example: hbLiveLimit 2000 gives a limit of 4, so "12345" becomes "1234". Before the
            // config arrives the limit is the length of "0", which is 1.
            if (priceLen > lengthLimit && lengthLimit != 0) {  //有小数点时校验小数点后面的位数 没有小数点时校验长度
                deiamondPrice = deiamondPrice.substring(0, lengthLimit);
                redPriceEdit.setText(deiamondPrice);
                redPriceEdit.setSelection(deiamondPrice.length());
            }
        }

        // The trimmed text is parsed, not the original edit.
        double price = WidgetUtils.parseDouble(deiamondPrice);
        int redNum = getRedPacketNumber();
        double minNum = redNum * RED_PRICE_MIN;

        // Checks run in order: non-positive, below count × 0.01 (3 packets need 0.03), above
        // hbLiveLimit. Only the first failing check shows its message.
        if (price <= 0) {
            mRedPacketPriceError = true;
        } else if (price < minNum && price > 0) { //需要提示某个小于特定值
            mRedPacketPriceError = true;
            showErrorMessage(getDiamondPriceError1Str(minNum));
        } else if (price > getDiamondLimited()) {
            mRedPacketPriceError = true;
            showErrorMessage(getString(R.string.red_price_diamond_limit_error, getDiamondLimited()));
        } else {
            mRedPacketPriceError = false;
        }

        // The label always shows two decimals, e.g. "7.5" as "7.50", even when the price is
        // invalid.
        redPriceTv.setText(mDecimalFormat.format(price));
    }

    protected String getDiamondPriceError1Str(double minNum) {
        return getString(R.string.red_price_diamond_limit_error1, getRedPacketNumber(), mDecimalFormat.format(minNum));
    }

    /**
     * Protected so a subclass can use a different ceiling; price validation and its error text
     * both read it.
     */
    protected int getDiamondLimited() {
        return hbLiveLimit;
    }

    protected int getRedPacketNumber() {
        return parseInt(redNumEdit.getText().toString());
    }

    /**
     * The number of digits in the ceiling is the maximum integer-part length.
     */
    protected int getPriceLengthLimited() {
        int limit = String.valueOf(hbLiveLimit).length();
        return limit;
    }

    /**
     * The parameter is the entered price; it shadows the balance field, which is read as
     * this.diamondNum.
     */
    private void submitDiamond(final double diamondNum) {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.networkconnecterror);
            return;
        }
        // Example: balance 5 and price 7.5 show a toast and stop before any password prompt.
        if (this.diamondNum < diamondNum) {
            ContextUtils.showToast(this, R.string.note_diamond_num_short);
            return;
        }
        showInputPwdDialog(getRedPacketNumber(), diamondNum);
    }

    /**
     * Records a success event and finishes; the price is passed so overrides can use it.
     */
    protected void close(double redpacketPrice) {
        UserEventStatistics.stateLiveEvent(this, R.string.stat_live_sendredpacket_success);
        finish();
    }

    protected int getLayoutId() {
        return R.layout.activity_liveredpacket_setting_root;
    }

    /**
     * Called only from the password dialog. The network call runs in the task's background method
     * and the result is handled in the completion callback.
     */
    protected void send(final int redpacketNumber, final double redpacketPrice, final String password, final boolean isSetNoPaymentPwd) {

        if (merMark == null) return;
        String messageStr = mRedMessageEdit.getText().toString().trim();
        // An empty or whitespace-only message is replaced by the hint string, so the server always
        // receives non-empty text.
        if (TextUtils.isEmpty(messageStr)) {
            messageStr = getString(R.string.live_redpacket_message_hint);
        }
        final String redMessage = messageStr;

        LoadDataAsyncTaskEx mLoadDataTask = new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
                // The login user is read again from the configuration, not taken from mUser.
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                return LiveRedpacketConnector.sendRedpacket(LiveRedPacketSettingActivity.this, loginUser, redMessage, merMark, password, redpacketPrice, redpacketNumber, isSetNoPaymentPwd, isLive(), true, toUser);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object param, Object data) {
                final ClientRecvObject clientRecver = (ClientRecvObject) data;
                // On success the activity closes first and then shows the toast.
                if (clientRecver != null && clientRecver.isSuccess()) {
                    close(redpacketPrice);
                    ContextUtils.showToast(LiveRedPacketSettingActivity.this, R.string.live_redpacket_sended);
                } else if (clientRecver != null) {
                    String message = clientRecver.getMessage();
                    // Only replies containing one of these two fixed phrases open the
                    // password-error dialog; any other failure text is shown as a plain error.
                    if (!TextUtils.isEmpty(message) && (message.contains("输入的支付密码错误") || message.contains("请明天再试"))) {
                        showPwdErrorMessageDialog(redpacketNumber, redpacketPrice, message);
                    } else {
                        ClientMessageUtils.showErrorMessage(LiveRedPacketSettingActivity.this, clientRecver);
                    }
                } else {
                    // A null response is still passed to the shared error display.
                    ClientMessageUtils.showErrorMessage(LiveRedPacketSettingActivity.this, clientRecver);
                }
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {

            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object param) {

            }
        }, new TaskData(0), getString(R.string.loading));

        // The loading string is passed to the task; TaskData(0) is its parameter object.
        mLoadDataTask.execute();

    }

}
