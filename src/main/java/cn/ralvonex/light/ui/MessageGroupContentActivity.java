/*
 * Shows one private-message conversation, taken from a MessageGroupBo passed in the intent, as a
 * list anchored to its bottom whose further pages are pulled in from the top. Each page is fetched
 * on a background thread. Its paid messages are filled in by one batched pay-info request, and the
 * page is then prepended to mContentList on the main thread before the adapter is refreshed.
 * Paying for a message runs an RxJava chain: a confirm dialog, a balance check, an optional
 * password dialog and a reward request, after which the paid content is reloaded. Workers and UI
 * callbacks share the message objects and signal through each item's pay-content load state and
 * notifyDataSetChanged calls posted to the UI thread.
 */
package cn.ralvonex.light.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MessageGroupBo;
import cn.ralvonex.bo.MessageGroupContentBo;
import cn.ralvonex.bo.MessagePayInfo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MessageGroupContentAdapter;
import cn.ralvonex.light.bo.WalletUserInfo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.view.MessageGroupContentItemView;
import cn.ralvonex.light.view.Pay2ReadDialog;
import cn.ralvonex.light.view.RewardPwdDialog;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.network.Pay2ReadConnector;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 私信的聊天界面
 *
 */
public class MessageGroupContentActivity extends ActivityBase implements AdapterView.OnItemClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener, MessageGroupContentItemView.MessageOptionListener {
    // 账号信息
    private User mloginedUser;
    // 配置信息
    private Configuration configuration;
    // 上一个界面传递过来的Bo
    private MessageGroupBo mMessageGroupBo;
    // 数据列表
    private List<Entity> mContentList = new ArrayList<Entity>();
    // mListView的Adapter
    private MessageGroupContentAdapter mMessageGroupAdapter;
    // 上部分View
    private UpbarView mUpbarView;
    // mListView
    private PullToRefreshListView mListView;
    /**
     * Shows or hides the list's empty view. It is created after the list listeners are registered,
     * which works because those listeners only use it once a callback fires.
     */
    private EmptyViewHelper mEmptyViewHelper;
    /**
     * Refresh button inside the empty view; a tap loads the next page the same way a pull-down
     * does.
     */
    private Button mRefreshButton;
    // 私信分页时使用
    private int currentPageNo = 1;

    /**
     * 初始化数据
     */
    private boolean initData() {
        // The first page goes through LoadingTransformer with a loading text; later pages come
        // from loadNextData and skip it.
        return loadData(true);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 账号信息
        mloginedUser = LoginUserManager.getLoginUser(configuration = ApplicationController.getConfiguration(this));
        // 上部分View
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setVisibility(View.VISIBLE);
        // set title
        mUpbarView.setWindowTitle(mMessageGroupBo.getUserName());
        // set right button style
        mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        // set right button type
        mUpbarView.setRightButtonType(UpbarView.UpbarButtonType.image);
        // set button image icon
        mUpbarView.setRightButtonImage(R.drawable.ic_msg_upbar);
        // add listener
        mUpbarView.setUpbarCallbackListener(this);

        // mListView
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // set OnItemClickListener
        mListView.setOnItemClickListener(this);

        // set Adapter
        mMessageGroupAdapter = new MessageGroupContentAdapter(this, mContentList, this);
        mMessageGroupAdapter.setUser(mloginedUser);
        mListView.setAdapter(mMessageGroupAdapter);

        // 设置只有下拉，不能上来
        mListView.getRefreshableView().setStackFromBottom(true);
        // Stacking from the bottom plus always-scroll transcript mode keeps the list anchored to
        // its end and scrolls there whenever the data changes.
        mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Only a pull from the top triggers a load, which matches new pages being inserted at
        // index 0.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 去掉listDivider
        mListView.getRefreshableView().setDivider(null);
        // 网络异常监听
        mListView.setOnNetworkErrorListener(new PullToRefreshBase.OnNetworkErrorListener() {
            @Override
            public void onNetworkError() {
                // Picks the empty view from the current connection: with no network the no-network
                // view is shown, and with a working connection it is hidden.
                if (!ContextUtils.checkNetworkConnection(MessageGroupContentActivity.this)) {
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                    mEmptyViewHelper.showEmptyView(mListView);
                } else {
                    mEmptyViewHelper.setNoNetworkEmptyView(false);
                    mEmptyViewHelper.hideEmptyView(mListView);
                }

            }
        });
        // listener to loadmore
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadData always returns false, so the refresh indicator is closed as soon as the
                // request is started, not when its result arrives.
                if (!loadNextData()) {
                    mListView.onRefreshComplete();
                }
            }
        });

        // set empty view
        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        mEmptyViewHelper.hideEmptyView(mListView);

        mRefreshButton = (Button) emptyView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same path as a pull-down: loads the page after the last one received.
                if (!loadNextData()) {
                    mListView.onRefreshComplete();
                }

            }
        });

    }

    /**
     * 默认加载
     *
     * @param showLoading 是否显示加载框
     */
    private boolean loadData(final boolean showLoading) {
        // The request runs on subscription, on the io scheduler, with the current currentPageNo
        // and a page size of 20; the peer's user id is sent as a string.
        Observable<List<MessageGroupContentBo>> result = Observable.create(new ObservableOnSubscribe<List<MessageGroupContentBo>>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<List<MessageGroupContentBo>> e) throws Exception {
                ClientRecvObject clientRecvObject = MessageConnector.selectGroupMessageCotentList(
                        MessageGroupContentActivity.this, currentPageNo, 20, mMessageGroupBo.getUserId() + "", mloginedUser);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    List<MessageGroupContentBo> list = (List<MessageGroupContentBo>) clientRecvObject.getClientData();
                    // The page is reversed in place before pay info is merged, and it is inserted
                    // at the top of the list in that reversed order.
                    Collections.reverse(list);
                    // An empty page completes without onNext, so currentPageNo stays put and a
                    // later pull asks for the same page again.
                    if (list.size() > 0) {
                        loadPayMsgInfoList(e, list);
                    } else {
                        e.onComplete();
                    }
                } else {
                    e.onError(new Throwable(clientRecvObject.getMessage()));
                }
            }
        });
        Observable<List<MessageGroupContentBo>> o;
        if (showLoading) {
            o = result.compose(new LoadingTransformer<List<MessageGroupContentBo>>(MessageGroupContentActivity.this, "正在加载"));
        } else {
            // Without the loading transformer, the request thread and the result thread are set
            // here explicitly.
            o = result.subscribeOn(io.reactivex.schedulers.Schedulers.io())// 在io线程执行请求
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());// 在主线程处理结果
        }
        o.subscribeWith(new DefaultObserver<List<MessageGroupContentBo>>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull List<MessageGroupContentBo> messageGroupContentBos) {
                // Page 1 replaces the whole list. Because currentPageNo is bumped after each
                // non-empty page, this only happens until the first page has arrived.
                if (currentPageNo == 1) {
                    mContentList.clear();
                }
                if (messageGroupContentBos.size() == 0) {

                } else if (messageGroupContentBos.size() < 20) {
                    // Every non-empty page advances the page number, whether full or short. For
                    // example, after a first page of 20 items currentPageNo is 2, and the next
                    // pull fetches page 2 and inserts it above the 20 shown.
                    currentPageNo++;
                    MessageGroupContentActivity.this.mContentList.addAll(0, messageGroupContentBos);
                } else {
                    currentPageNo++;
                    MessageGroupContentActivity.this.mContentList.addAll(0, messageGroupContentBos);
                }
                mMessageGroupAdapter.notifyDataSetChanged();
            }

            // Errors, including a failed request, are dropped, and the list keeps what it already
            // shows.
            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        return false;
    }

    /**
     * loadmore
     */
    private boolean loadNextData() {
        return loadData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onUpbarButtonClick(View button, int buttonType, String tag) {
        // Type 0 closes the screen. Type 1 opens the profile of the conversation peer, built from
        // the group's user id and name.
        if (buttonType == 0) {
            UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_group_msg_detail_back);
            finish();
        } else if (buttonType == 1) {
            User user = new User();
            user.setLoginId(mMessageGroupBo.getUserId());
            user.setUserName(mMessageGroupBo.getUserName());
            ActivityBuilder.showProfileActivity(this, user);
            UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_group_msg_detail_person);
        }
    }

    /**
     * 私信
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The conversation arrives as a serializable extra. Without it the activity returns before
        // setting a layout, and nothing is loaded.
        mMessageGroupBo = (MessageGroupBo) getIntent().getSerializableExtra("constant_data");
        if (mMessageGroupBo == null) {
            return;
        }
        setContentView(R.layout.pulllist_main);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // initView must run first, because it reads the user and configuration and creates the
        // adapter that loadData's results are pushed into.
        initView();
        initData();
    }

    @Override
    public void onReLoadPaidContent(final MessageGroupContentBo item) {
        // 重新获取支付私信内容
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getPaidMsgContent makes a blocking network call, so it runs on a new thread; a
                // wait of 0 means no delay before the request.
                getPaidMsgContent(item, 0);
            }
        }).start();
    }

    @Override
    public void onRewardNoteReply(final MessageGroupContentBo item, final double rewardTyb) {
        // With no connection the user is told at once and no dialog or request is started.
        if (!ContextUtils.checkNetworkConnection(this)) {
            Toast.makeText(this, R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
            return;
        }

        final User user = LoginUserManager.getLoginUser(configuration);
        //余额判断
        final Observable<Boolean> second = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Boolean> e) throws Exception {
                // Emits true only when account info was fetched and the reward exceeds the balance
                // parsed by WidgetUtils.parseDouble, for example 5.0 against a balance of 3. A
                // failed lookup emits false, which lets payment go ahead.
                ClientRecvObject clientRecvObject = TybConnector.getTybAccountInfo(MessageGroupContentActivity.this, user);

                TybAccountInfoBo tybAccountInfoBo = null;
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    tybAccountInfoBo = (TybAccountInfoBo) clientRecvObject.getClientData();
                }
                if (tybAccountInfoBo != null && rewardTyb > WidgetUtils.parseDouble(tybAccountInfoBo.getTybBalance())) {
                    e.onNext(true);
                    e.onComplete();
                } else {
                    e.onNext(false);
                    e.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        //游币不足
        final Observable<String> rechargeObservable =
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<String> e) throws Exception {

                        // Shown on the main thread when the balance is too low. It never calls
                        // onNext, so the chain ends without a reward whether the user recharges or
                        // dismisses the dialog.
                        final RewardMessageDialog rewardDialog = new RewardMessageDialog(MessageGroupContentActivity.this);

                        rewardDialog.setTitleResId(R.string.live_gift_tyb_insufficient)
                                .setSubmitTextResId(R.string.wallet_list_recharge)
                                .setSubmitOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Recharge opens RechargeTybActivity and completes the
                                        // stream, so the reward has to be started again
                                        // afterwards.
                                        Intent intent = new Intent(MessageGroupContentActivity.this, RechargeTybActivity.class);
                                        startActivity(intent);
                                        e.onComplete();
                                    }
                                });
                        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                e.onComplete();
                            }
                        });
                        rewardDialog.setCancelable(false);
                        rewardDialog.show();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread());

        final Observable<String> pswDialogObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<String> e) throws Exception {
                // Password step: confirming emits the typed password and completes, while
                // dismissing only completes, so no reward is sent.
                final RewardPwdDialog pwdDialog = new RewardPwdDialog(MessageGroupContentActivity.this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                final EditText editText = pwdDialog.getPasswordEditText();
                editText.setFocusable(true);
                pwdDialog.setOnPwDismissListener(new RewardPwdDialog.OnPwDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The keyboard opened for the password field is closed along with the
                        // dialog.
                        ContextUtils.hideSoftInput(MessageGroupContentActivity.this, editText);
                        e.onComplete();
                    }
                });
                pwdDialog.setOnBtnClickListener(new RewardPwdDialog.OnBtnConfirmListener() {
                    @Override
                    public void onConfirm(String payPassword) {
                        pwdDialog.hide();
                        e.onNext(payPassword);
                        e.onComplete();
                    }
                })
                        .show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
        //判断是否需要输入支付密码
        final Observable<String> first = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Boolean> e) throws Exception {
                // Refreshes the WalletHelper singleton from the server before querying it. Error
                // codes 1 and -3 mark a wallet password as set and store the wallet info, and -4
                // marks it as unset; other codes or a failed call leave the earlier state.
                ClientRecvObject clientRecvObject = WalletConnector.getWalletUserIfo(MessageGroupContentActivity.this, user);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    if (clientRecvObject.getErrorCode() == 1 || clientRecvObject.getErrorCode() == -3) {
                        WalletHelper.getInstance().setHasWalletPw(true);
                        WalletUserInfo walletUserInfo = (WalletUserInfo) clientRecvObject.getClientData();
                        WalletHelper.getInstance().setWallet(walletUserInfo);
                    } else if (clientRecvObject.getErrorCode() == -4) {
                        WalletHelper.getInstance().setHasWalletPw(false);
                    }
                }
                // 判断是否需要密码
                if (!WalletHelper.getInstance().isNoPassWord((int) (rewardTyb * 100))) {
                    e.onNext(true);
                    e.onComplete();
                } else {
                    e.onNext(false);
                    e.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                // When a password is needed, the password dialog runs; otherwise an empty string
                // marks password-free payment.
                if (aBoolean) {
                    return pswDialogObservable;
                }
                // 免密支付
                return Observable.just("");
            }
        });
        // The steps run in order: the pay-to-read confirmation, of which only true passes; the
        // balance check; then either the recharge dialog or the password step. Whatever string
        // comes out triggers the reward.
        Pay2ReadDialog.dialog(this, item.getUserName(), rewardTyb)
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        return second;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            return rechargeObservable;
                        }
                        return first;
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull String o) {
                        // onNext runs on the io scheduler, which rewardMsg needs for its blocking
                        // request. An empty string sends defaultPay 1 with no password; otherwise
                        // defaultPay 0 is sent with the password.
                        if (TextUtils.isEmpty(o)) {
                            rewardMsg(item, "", 1, rewardTyb);
                        } else {
                            rewardMsg(item, o, 0, rewardTyb);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 加载付费私信内容
     *
     * @param wait 加载前的等待时长
     */
    private void getPaidMsgContent(MessageGroupContentBo bo, int wait) {
        // State 1 is set and shown first so the item appears as loading while the request runs.
        // The method sleeps and blocks on the network, so callers must be off the main thread.
        bo.setPayContentLoadState(1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 刷新ListView
                mMessageGroupAdapter.notifyDataSetChanged();
            }
        });
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        User user = LoginUserManager.getLoginUser(configuration);
        // Asks for a single payReadId, and only the first returned entry is used.
        ClientRecvObject clientData = Pay2ReadConnector.getPayMsgInfo(this, bo.getPayReadId(), user);
        if (clientData != null && clientData.isSuccess()) {
            List<MessagePayInfo> payMsgList = (List<MessagePayInfo>) clientData.getClientData();
            MessagePayInfo payInfo = payMsgList.isEmpty() ? null : payMsgList.get(0);
            // An empty list or a type-0 entry counts as a failure and sets state -1. Otherwise
            // state 3 is set and the entry's text becomes the message content.
            if (payInfo != null && payInfo.getType() != 0) {
                bo.setPayContentLoadState(3);
                bo.setMessagePayInfo(payInfo);
                bo.setContent(payInfo.getText());
            } else {
                bo.setPayContentLoadState(-1);
            }
        } else {
            bo.setPayContentLoadState(-1);
        }
        // The adapter is refreshed on the UI thread because this method runs on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 刷新ListView
                mMessageGroupAdapter.notifyDataSetChanged();
            }
        });
    }


    private void rewardMsg(MessageGroupContentBo mMessage, final String payKey, final int defaultPay, final double payTyb) {
        // State 2 is shown while the reward request runs.
        mMessage.setPayContentLoadState(2);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageGroupAdapter.notifyDataSetChanged();
            }
        });
        User user = LoginUserManager.getLoginUser(configuration);
        // Sends payer and recipient: the logged-in user's id and name, then the message's user id
        // and name, plus the amount and the payReadId being paid for.
        ClientRecvObject result = RewardConnector.rewardMsg(this, user, payKey, defaultPay, mMessage.getPayReadId(),
                user.getLoginId(), user.getUserName(), mMessage.getUserId(), mMessage.getUserName(), payTyb);
        getMsgContentAtferPay(result, mMessage);
    }

    private void getMsgContentAtferPay(final ClientRecvObject result, final MessageGroupContentBo message) {
        // A null response sets state 3 and reports a payment failure.
        if (result == null) {
            message.setPayContentLoadState(3);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMessageGroupAdapter.notifyDataSetChanged();
                    ContextUtils.showToast(MessageGroupContentActivity.this, R.string.note_pay_failed);
                }
            });
            return;
        }
        // Only success with error code 1 counts as paid. The 1500 ms is passed to
        // getPaidMsgContent, which sleeps on this same worker thread before fetching the content.
        if (result.isSuccess() && result.getErrorCode() == 1) {
            //先提示付款成功，再延时加载内容
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(MessageGroupContentActivity.this, R.string.note_pay_success);
                }
            });
            getPaidMsgContent(message, 1500);
        } else if (result.getErrorCode() == -1
                && result.getMessage().contains("余额不足")) {
            // Error -1 with a message saying the balance is insufficient shows the recharge dialog
            // instead of a toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //显示游币不足
                    final RewardMessageDialog dialog = new RewardMessageDialog(MessageGroupContentActivity.this);
                    dialog.setTitleResId(R.string.live_gift_tyb_insufficient)
                            .setSubmitTextResId(R.string.wallet_list_recharge)
                            .setSubmitOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MessageGroupContentActivity.this, RechargeTybActivity.class);
                                    startActivity(intent);
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        } else {
            // Any other answer sets state 3 and shows the server's message.
            message.setPayContentLoadState(3);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(MessageGroupContentActivity.this, result.getMessage());
                    mMessageGroupAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 加载付费私信内容(较多私信)
     */
    private void loadPayMsgInfoList(ObservableEmitter<List<MessageGroupContentBo>> e, List<MessageGroupContentBo> messageGroupContentBos) {
        // 批量查询付费内容，参数为多个PayReadId，以逗号分隔
        String payReadIds = "";
        // Builds a comma-separated id list from the items whose media flag is 66. For example, ids
        // a and b give "a,b,", which the next step trims to "a,b".
        for (int i = 0; i < messageGroupContentBos.size(); i++) {
            if (messageGroupContentBos.get(i).getMediaFlag() == 66) {
                payReadIds += messageGroupContentBos.get(i).getPayReadId() + ",";
            }
        }
        // With no paid items, no request is made and the page passes through unchanged.
        if (!TextUtils.isEmpty(payReadIds)) {
            payReadIds = payReadIds.substring(0, payReadIds.length() - 1);
            ClientRecvObject payMsgResult = Pay2ReadConnector.getPayMsgInfo(MessageGroupContentActivity.this, payReadIds, mloginedUser);
            if (payMsgResult != null && payMsgResult.isSuccess()) {
                List<MessagePayInfo> payMsgList = (List<MessagePayInfo>) payMsgResult.getClientData();
                // 按key建立索引
                HashMap<String, MessagePayInfo> map = new HashMap<>(100);
                for (int j = 0; j < payMsgList.size(); j++) {
                    MessagePayInfo item = payMsgList.get(j);
                    map.put(item.getKey(), item);
                }
                // 填充ContentList
                for (int i = 0; i < messageGroupContentBos.size(); i++) {
                    MessageGroupContentBo bo = messageGroupContentBos.get(i);
                    if (bo.getMediaFlag() == 66) {
                        // Matches on payReadId. A missing or type-0 entry marks the item -1, and
                        // type 1 also copies the picture id, file extension and text onto the
                        // item.
                        MessagePayInfo payInfo = map.get(bo.getPayReadId());
                        if (payInfo != null && payInfo.getType() != 0) {
                            bo.setMessagePayInfo(payInfo);
                            if (payInfo.getType() == 1) {
                                bo.setPictureId(payInfo.getPictureId());
                                bo.setFileExt(payInfo.getFileExt());
                                bo.setText(payInfo.getText());
                            }
                        } else {
                            bo.setPayContentLoadState(-1);
                        }
                    }
                }
            } else {
                // 全部标志为加载失败
                for (int i = 0; i < messageGroupContentBos.size(); i++) {
                    MessageGroupContentBo bo = messageGroupContentBos.get(i);
                    if (bo.getMediaFlag() == 66) {
                        bo.setPayContentLoadState(-1);
                    }
                }
            }
        }
        // Always emits the page and completes, even when pay info failed, so the conversation
        // still shows.
        e.onNext(messageGroupContentBos);
        e.onComplete();
    }
}
