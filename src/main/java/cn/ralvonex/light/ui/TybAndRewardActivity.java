/*
 * Shows one account balance in one of two modes, chosen by the isReward boolean extra: coin mode
 * uses TybConnector, and reward mode uses RewardConnector. onCreate reads the mode first, then
 * finds the views, then applies colors. onResume starts a background fetch each time; the result
 * is written into the balance text on the main thread. The two buttons change meaning with the
 * mode and open either the recharge screen or web pages. onDestroy disposes the latest fetch
 * subscription.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 此功能实现，为天涯币及打赏的金额查询及金额兑换
 */
public class TybAndRewardActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener {

    /**
     * Request code used when starting the recharge screen; the balance is refetched in onResume
     * once this screen returns to the front.
     */
    public static final int REQUESTCODE_RECHARGE = 100;
    /**
     * Name of the boolean Intent extra read in onCreate; when it is absent the value is false,
     * which selects coin mode.
     */
    public static final String ISREWARD = "isReward";
    private ConfigurationEx configuration;
    private ImageView ivIcon;//修改背景图标

    private TextView tvBalance;//修改文本
    private TextView tvBalanceNum;//显示天涯币金额数量

    private TextView tvButton1;
    private TextView tvButton2;
    private boolean isReward;
    /**
     * Holds only the subscription from the latest loaddata call, because each call overwrites it;
     * onDestroy disposes that one.
     */
    private Disposable mDisposable;// 关闭Action
    private View main;
    private UpbarView upbarView;

    @Override
    public void onClick(View v) {
        // Each branch logs its own statistics event before navigating. In coin mode button1 opens
        // recharge and button2 the detail page; in reward mode they open the cash page and the
        // change-record page.
        switch (v.getId()) {
            case R.id.button1:
                if (!isReward) {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_tyb);
                    Intent intent = new Intent(this, RechargeTybActivity.class);
                    intent.putExtra("recharge_type", 624);
                    // Started for a result with REQUESTCODE_RECHARGE; coming back to this screen
                    // runs onResume, which reloads the balance.
                    startActivityForResult(intent, REQUESTCODE_RECHARGE);
                } else {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_reward_cash);
                    toWebViewActivity(getString(R.string.wallet_reward_cash_url));
                }
                break;
            case R.id.button2:
                if (!isReward) {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_detail);
                    String url = getString(R.string.wallet_detail_url);
                    toWebViewActivity(url);
                } else {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_reward_change);
                    String url = getString(R.string.wallet_record_change_url);
                    toWebViewActivity(url);
                }
                break;
            default:
                break;
        }
    }

    private void toWebViewActivity(String url) {
        // Every web destination of this screen opens through this method, in WebViewActivity's WEB
        // mode.
        ActivityBuilder.showWebActivity(TybAndRewardActivity.this, url, WebViewActivity.WebViewEnum.WEB);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tyb_and_reward);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // Read before the title setup and findview, since both branch on it.
        isReward = getIntent().getBooleanExtra(ISREWARD, false);
        configuration = ApplicationController.getConfiguration(this);
        main = findViewById(R.id.main);
        upbarView = (UpbarView) findViewById(R.id.top);
        // Upbar button clicks come back to onUpbarButtonClick below.
        upbarView.setUpbarCallbackListener(this);
        if (isReward) {
            upbarView.setWindowTitle(R.string.wallet_list_reward);
        } else {
            upbarView.setWindowTitle(R.string.wallet_list_tyb);
        }
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
        upbarView.setLeftButtonImage(R.drawable.actionbar_back_blue);
        // Order matters: findview assigns the text and button views that onNightModeChanged
        // recolors, and main and upbarView are assigned above; calling onNightModeChanged earlier
        // would dereference null fields.
        findview();
        onNightModeChanged();
    }

    @Override
    protected void onDestroy() {
        // Null when the activity is destroyed before onResume has run loaddata.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    private void findview() {
        ivIcon = (ImageView) findViewById(R.id.icon_iv);
        tvBalance = (TextView) findViewById(R.id.balance_tv);
        tvBalanceNum = (TextView) findViewById(R.id.balance_num_tv);
        tvButton1 = (TextView) findViewById(R.id.button1);
        tvButton2 = (TextView) findViewById(R.id.button2);
        // Only the icon and the labels depend on the mode; both buttons get the same click
        // listener either way.
        if (!isReward) {
            ivIcon.setImageResource(R.drawable.ic_tyb_balance);
            tvBalance.setText(R.string.wallet_tyb_balance);
            tvButton1.setText(R.string.wallet_list_recharge);
            tvButton2.setText(R.string.walletquery);
        } else {
            ivIcon.setImageResource(R.drawable.ic_reward_balance);
            tvBalance.setText(R.string.wallet_reward_balance);
            tvButton1.setText(R.string.wallet_reward_cash);
            tvButton2.setText(R.string.wallet_reward_change);
        }
        tvButton1.setOnClickListener(this);
        tvButton2.setOnClickListener(this);
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        main.setBackgroundColor(getResources().getColor(StyleUtils.getCommenColorfffff(this)));
        tvBalance.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        tvButton1.setTextColor(getResources().getColor(StyleUtils.getCommenColorfffff(this)));
        tvButton2.setTextColor(getResources().getColor(StyleUtils.getCommenColorfffff(this)));
        tvBalanceNum.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_f8a900));
        tvButton1.setBackgroundResource(StyleUtils.getff9343Background(this));
        tvButton2.setBackgroundResource(StyleUtils.get3690e0Background(this));
        onNightModeChangedCoverView();
    }

    private void loaddata() {
        // The toast is only a notice. The Observable below still subscribes, and its own network
        // check returns without emitting, so neither consumer runs and the old balance text stays.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(TybAndRewardActivity.this, R.string.noconnectionremind);
        }
        // The connector call runs on the io scheduler; the result is delivered on the main thread
        // because the consumer writes to a TextView.
        mDisposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                if (!ContextUtils.checkNetworkConnection(TybAndRewardActivity.this)) {
                    return;
                }
                // Runs on the io thread; the logged-in user is read from the shared configuration.
                User user = LoginUserManager.getLoginUser(configuration);
                ClientRecvObject result;
                if (!isReward) {
                    result = TybConnector.getTybAccountInfo(TybAndRewardActivity.this, user);
                } else {
                    // Reward mode passes the user's login id as well as the user object.
                    result = RewardConnector.getAccountInfoByUserId(TybAndRewardActivity.this, user.getLoginId(), user);
                }
                // A null result emits nothing and neither completes nor errors, so the balance
                // text is unchanged.
                if (result != null) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject object) throws Exception {
                // Responses that are not successful are ignored and leave the current text in
                // place.
                if (object != null && object.isSuccess()) {
                    if (!isReward) {
                        TybAccountInfoBo bo = (TybAccountInfoBo) object.getClientData();
                        String tyb = null;
                        // Coin mode shows null, which is an empty TextView, when the account is
                        // not open or no data came back; for example, a closed account clears any
                        // earlier value.
                        if (bo != null && bo.isOpenAcctount()) {
                            tyb = bo.getTybBalance();
                        }
                        tvBalanceNum.setText(tyb);
                    } else {
                        ShangJinAccountInfoBo bo = (ShangJinAccountInfoBo) object.getClientData();
                        String shang = null;
                        // Reward mode has no open-account check: it shows the balance whenever
                        // data is present.
                        if (bo != null) {
                            shang = String.valueOf(bo.getBalance());
                        }
                        tvBalanceNum.setText(shang);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed request leaves the balance text as it was.
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is refetched on every resume, including the first start right after onCreate
        // and each return from recharge or a web page.
        loaddata();
    }

    @Override
    public void onUpbarButtonClick(View v, int index, String title) {
        // Only index 0 is handled, and it closes the screen; onCreate sets the right button status
        // to none.
        switch (index) {
            case 0:
                finish();
                break;
            default:
                break;

        }
    }
}
