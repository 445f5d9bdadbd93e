/*
 * Shows a reward panel where the user picks a reward item (DaoJuBo), sets a count and sends it to
 * the target held in the constructor's entity. The item list, the minimum-amount lookup, the VIP
 * check and the reward submission all run through LoadDataAsyncTaskEx with this view as listener.
 * The TaskData type selects the branch in both onGetAsyncLoadData and onGetAsyncLoadDataCompleted.
 * Selection state (mDaojubo, mPropNum, mPayNum, mPasswordContent, mMsgContent) is set on the UI
 * side and read when the reward task is built. The Context is cast to Activity throughout, and the
 * result goes back through Activity.setResult and OnRewardListener.onFinish.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.DaoJuBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RewardReceiverInfo;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.SwitchConfig;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RewardPropTypeAdapter;
import cn.ralvonex.light.bo.Fen;
import cn.ralvonex.light.bo.HuiliDashang;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.RewardSuccessListener;
import cn.ralvonex.light.module.TianyabeiAndShangjinAsyncLoader;
import cn.ralvonex.light.network.VipConnector;
import cn.ralvonex.light.reader.model.bean.DonationInfoBean;
import cn.ralvonex.light.reader.utils.ScreenUtils;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.light.util.RewardSettingHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.RewardPwdDialog;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.light.widget.dialog.RewardNoMobileDialog;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class RewardWindowView extends LinearLayout implements View.OnClickListener,
        AsyncLoadDataListenerEx, TextWatcher, AdapterView.OnItemClickListener, RewardSuccessListener, EventSimpleListener.OnNightModeChangedEventListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Server error codes for a wrong or repeatedly wrong wallet password;
     * onGetAsyncLoadDataCompleted answers all three by showing the password error dialog.
     */
    public static final int PWD_FALSE_ERROR = -331;
    public static final int PWD_FALSE_MORE = -332;
    public static final int PWD_FALSE_ERRORCODE = -2;
    public static final int REWARD_REQUEST_CODE = 1011;
    public static final int RECHARGE_SUCCESS_CODE = 1012;
    public static final String PROP_NUM = "prop_num";
    public static final String PROP_ID = "prop_id";
    public static final String PROP_NAME = "prop_name";
    public static final String PROP_UNIT = "prop_unit";
    /**
     * Reward modes passed as the constructor's reward argument. Any value other than these two
     * means a plain reward, which changes titles, button text and the note endpoint flags.
     */
    public static final int REWARD_ZJ = 1;
    public static final int REWARD_FQ = 0;
    //发帖验证声音失败
    public static final int REWARD_FEN_VOICE_ERROR = -101;
    //发帖赞赏非VIP用户不可以赞赏
    public static final int REWARD_FEN_VIP_ERROR = -102;
    private final static String TAG = RewardWindowView.class.getSimpleName();
    /**
     * Key published with the item list so onAsyncLoadUpdateDataProcess can tell that payload
     * apart.
     */
    private static final String KEY_DAOJU = "key_daoju";
    private static final String WENDA_NOTETYPE = "问答";
    /**
     * Upper bound for the increase button on ordinary items; the fen item is capped at 100
     * instead.
     */
    private static final int MAXPROPNUM = 9999;

    /**
     * Task codes carried in TaskData. Type 0 is the first item load and TASK_CODE_REFRESH is a
     * forced reload.
     */
    private static final int TASK_CODE_REFRESH = 10;
    private static final int TASK_REWARD = 11;
    private static final int TASK_REWARD_STATE = 12;
    private static final int TASK_REWARD_DETAIL = 13;
    private static final int TASK_CHECK_VIP = 14;

    /**
     * The reward target. Its runtime type decides which RewardConnector endpoint loads items and
     * which one receives the reward.
     */
    private final Entity mRewardEntity;
    private final ArrayList<Entity> mDaoJuBoList;
    private final Context mContext;
    /**
     * Pay type sent with every non-fen reward request.
     */
    private final String mPayType = "tyb";
    private final RalvonexUserConfiguration userConfig;
    private final RewardSettingHelper mRewardSettingHelper;
    private LinearLayout mRewardItemView;
    private ConfigurationEx mConfiguration = null;
    private View mRewardLayout;
    private View mPriceLayout;
    private EditText mEditPropNum;
    private TextView mTitle;
    private View mTitleLayout;
    private TextView mTvPrice;
    private DaoJuBo mDaojubo;
    private ImageView mDecrease;
    private ImageView mIncrease;
    private Button mRewardBtn;
    private Button mRefreshButton;
    private TextView mIvQuestion;
    /**
     * Unit price as given by the selected DaoJuBo. onClick divides it by 100 to get the per-item
     * amount in balance units.
     */
    private double mPropPrice;
    /**
     * Count multiplied by the price truncated to a whole number. The reward task sends mPayNum /
     * 100 as the money amount.
     */
    private long mPayNum;
    private int mReward;
    /**
     * Account balance; it stays null until loadTianyabeiAndShangjin returns. While it is null, the
     * reward button does nothing for non-fen items.
     */
    private TybAccountInfoBo mTybb;
    private EditText mEditText;
    /**
     * Password typed into mPwdDialog. It stays null when the reward is sent without a password.
     */
    private String mPasswordContent;
    private ImageView mIvClose;
    private String mMsgContent;
    /**
     * Created lazily on the first password prompt and reused after that, so its listeners are
     * attached only once.
     */
    private RewardPwdDialog mPwdDialog;
    private View mEmptyView;
    private String mDaojuIconUrl;
    private LinearLayout mContetnLayout;
    private EmptyViewHelper mEmptyViewHelper;
    private String mPropName;
    private int mPropId;
    private int mPropNum;
    private CircleFlowIndicator mCircleFlowIndicator;
    private ImageAdapter viewFlowAdapter;
    private ViewFlow viewFlow;
    /**
     * The same list instance is held by viewFlowAdapter, so refilling it and calling
     * notifyDataSetChanged updates the pager.
     */
    private ArrayList<View> daojuViewList;
    /**
     * The item view tapped last. Tapping it again increments the count instead of resetting it to
     * 1.
     */
    private View previouseItemView;
    private ImageView costIconIv;
    private boolean mIsNight;
    private OnRewardListener mListener;
    private boolean isTwitterDashang;
    /**
     * Score delivered by EventBus. It is only filled when isZhanduan registered this view, and it
     * stays null until then.
     */
    private Fen mFen;
    private ForumNotePageList mForumNotePageList;
    /**
     * Reply text built by onRewardSuccess and returned to the Activity as an extra.
     */
    private String replyContent;
    /**
     * Minimum amount for the two special modes, taken from the TASK_REWARD_STATE response. It is 0
     * until that response arrives.
     */
    private int mLimitMoney;
    private boolean isZhanduan;
    private int originalMarginTop;
    private int mLayoutBottomStartBottom = -1;

    public RewardWindowView(Context context, Entity entity, OnRewardListener listener, int reward) {
        this(context, entity, listener, reward, false);
    }

    /**
     * mPropNum is set to 1 before initView, which is why the decrease button starts disabled.
     * onNightModeChanged must follow initView because it styles views that initView looks up. The
     * minimum-amount request is only sent in the two special modes.
     */
    public RewardWindowView(Context context, Entity entity, OnRewardListener listener, int reward, boolean isZhanduan) {
        super(context);
        mDaoJuBoList = new ArrayList<>();
        mContext = context;
        mListener = listener;
        final View view = View.inflate(context, R.layout.reward_popup, this);
        mRewardEntity = entity;
        mConfiguration = ApplicationController.getConfiguration(context);
        userConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mContext);
        mPropPrice = 1;
        mPropNum = 1;
        mReward = reward;
        initView(view);
        onNightModeChanged();
        if (mReward == REWARD_ZJ || mReward == REWARD_FQ) {
            getData();
        }
        loadData(false, false);
        loadTianyabeiAndShangjin();
        // Casts the Context to Activity; constructing this view with a non-Activity context throws
        // here or in the async callbacks.
        mRewardSettingHelper = new RewardSettingHelper((Activity) mContext);
        // The fen option needs both the constructor flag and the remote switch. Only then does the
        // view subscribe to EventBus and request the user's fen data.
        this.isZhanduan = isZhanduan && SwitchConfig.get().isFenShang();
        if (this.isZhanduan) {
            EventBus.getDefault().register(this);
            FenUtil.getUserFenBackground((Activity) mContext, WidgetUtils.getLoginUser(mContext));
        }
    }

    /**
     * Only a count of exactly 1 disables the button. A count of 0, which comes from empty text,
     * leaves it enabled, but onClick ignores decreases at or below 1.
     */
    private void changeDecreaseIcon(int num) {
        if (num == 1) {
            mDecrease.setImageDrawable(mContext.getResources().getDrawable(R.drawable.decrease_night));
            mDecrease.setEnabled(false);
        } else {
            mDecrease.setImageDrawable(mContext.getResources().getDrawable(R.drawable.decrease));
            mDecrease.setEnabled(true);
        }
    }

    /**
     * 获取悬赏的最低金额
     */
    private void getData() {
        // The minimum amount arrives later in onGetAsyncLoadDataCompleted under TASK_REWARD_STATE,
        // which rewrites the title. When offline, only a toast is shown and the limit stays 0.
        boolean isNetworkAvailable = ContextUtils.checkNetworkConnection(getContext());
        if (isNetworkAvailable) {
            TaskData taskData = new TaskData(TASK_REWARD_STATE);
            new LoadDataAsyncTaskEx(mContext, mConfiguration, this, taskData, null).execute();
        } else {
            ContextUtils.showToast(mContext, mContext.getResources().getString(R.string.noconnection));
        }
    }

    /**
     * Builds an "@" reply from the reward_reply format. For example, count 3 of an item with unit
     * U and name N passes "3UN", then the item icon URL, mPayNum and the message. With no selected
     * item, the unit, name and icon are empty.
     */
    private String getRelyContent(String author) {
        String propCount = mPropNum + (mDaojubo != null ? mDaojubo.getUnit() : "") + (mDaojubo != null ? mDaojubo.getPropName() : "");
        return "@" + mContext.getResources().getString(R.string.reward_reply, author, propCount, mDaojubo != null ? mDaojubo.getIconURL() : "", mPayNum, mMsgContent);
    }

    private void initView(View v) {
        // Sets the panel's minimum width and the pager's width to the full display width. The
        // pager height is fixed at 230dp.
        final Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        v.setMinimumWidth(display.getWidth());
        mRewardLayout = v.findViewById(R.id.reward_prop_type_num);
        mRewardLayout.setClickable(true);
        mRewardLayout.setOnClickListener(this);
        mTitleLayout = v.findViewById(R.id.rl_title_layout);
        mTitle = (TextView) v.findViewById(R.id.tx_title);
        if (mRewardEntity instanceof ForumNotePageList) {
            mForumNotePageList = (ForumNotePageList) mRewardEntity;
        }
        // The special modes use fixed titles that TASK_REWARD_STATE may overwrite later. Other
        // modes get a named title only when the entity is a RewardReceiverInfo, and otherwise keep
        // the layout's default.
        if (mReward == REWARD_FQ) {
            mTitle.setText(mContext.getResources().getString(R.string.reward_dis));
        } else if (mReward == REWARD_ZJ) {
            mTitle.setText(mContext.getResources().getString(R.string.nm_reward));
        } else if (mRewardEntity instanceof RewardReceiverInfo) {
            RewardReceiverInfo rewardReceiverInfo = (RewardReceiverInfo) mRewardEntity;
            mTitle.setText(mContext.getResources().getString(R.string.reward_to, rewardReceiverInfo.getRewardReceiverName()));
        }
        mIvClose = (ImageView) v.findViewById(R.id.iv_close);
        mIvQuestion = (TextView) v.findViewById(R.id.iv_question);
        mIvClose.setClickable(true);
        mIvQuestion.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mTvPrice = (TextView) v.findViewById(R.id.tx_price);
        mContetnLayout = (LinearLayout) v.findViewById(R.id.fragment_layout);

        mPriceLayout = v.findViewById(R.id.ly_price);
        mPriceLayout.setClickable(true);
        mPriceLayout.setOnClickListener(this);

        mRewardItemView = (LinearLayout) v.findViewById(R.id.ll_gridview);
        mCircleFlowIndicator = (CircleFlowIndicator) v.findViewById(R.id.viewflowindic);

        // The pager is created in code and added to the grid container. Its adapter is bound to
        // the still-empty daojuViewList, which is filled when the item list arrives.
        viewFlow = new ViewFlow(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                display.getWidth(),
                ContextUtils.dip2px(mContext, 230));
        viewFlow.setLayoutParams(params);

        mRewardItemView.addView(viewFlow);

        daojuViewList = new ArrayList<>();
        viewFlowAdapter = new ImageAdapter(daojuViewList);
        viewFlow.setAdapter(viewFlowAdapter, 0);
        mDecrease = (ImageView) v.findViewById(R.id.iv_decrease);
        if (mPropNum == 1) {
            mDecrease.setImageDrawable(mContext.getResources().getDrawable(R.drawable.decrease_night));
            mDecrease.setEnabled(false);
        }
        mDecrease.setOnClickListener(this);
        mIncrease = (ImageView) v.findViewById(R.id.iv_increase);
        mIncrease.setOnClickListener(this);
        mEditPropNum = (EditText) v.findViewById(R.id.et_prop_num);
        mEditPropNum.setText("" + mPropNum);
        mEditPropNum.setSelection(mEditPropNum.getText().length());
        mEditPropNum.addTextChangedListener(this);
        mRewardBtn = (Button) v.findViewById(R.id.btn_reward);
        mRewardBtn.setOnClickListener(this);
        // Only the discount mode shows the question entry; plain rewards hide it.
        if (mReward == REWARD_FQ) {
            mRewardBtn.setText(mContext.getResources().getString(R.string.reward_dis));
            mIvQuestion.setVisibility(VISIBLE);
        } else if (mReward == REWARD_ZJ) {
            mRewardBtn.setText(mContext.getResources().getString(R.string.nm_reward));
        } else {
            mIvQuestion.setVisibility(GONE);
            mRewardBtn.setText(mContext.getResources().getString(R.string.reward_send));
        }

        mEmptyView = v.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(mContext, mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);

        // The retry button on the offline view repeats the first load (type 0), not a refresh.
        mRefreshButton = (Button) this.findViewById(R.id.refresh_btn);

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loadData(false, false);
            }
        });
        // Default message until an item with its own default message is selected.
        mMsgContent = mContext.getString(R.string.reward_messagehint);

        costIconIv = (ImageView) v.findViewById(R.id.cost_icon);
    }

    /**
     * A refresh uses TASK_CODE_REFRESH, otherwise type 0. onAsyncLoadUpdateDataProcess only
     * accepts lists from type 0, so a refresh's items are not applied. A null progress text means
     * no loading message is shown. When offline, the empty view replaces the content. The method
     * always returns true.
     */
    private boolean loadData(boolean isRefresh, boolean progress) {
        boolean isNetworkAvailable = ContextUtils.checkNetworkConnection(getContext());
        if (isNetworkAvailable) {
            setEmptyView(false);
            TaskData taskData = isRefresh ? new TaskData(TASK_CODE_REFRESH) : new TaskData(0);
            LoadDataAsyncTask asyncTask = new LoadDataAsyncTaskEx(mContext, mConfiguration, this, taskData, progress ? mContext.getString(R.string.loading) : null);
            asyncTask.execute();
        } else {
            setEmptyView(true);
        }
        return true;
    }

    private void setEmptyView(boolean isNoNetwork) {
        mEmptyView.setVisibility(isNoNetwork ? View.VISIBLE : View.GONE);
        mEmptyViewHelper.setNoNetworkEmptyView(isNoNetwork);
        mContetnLayout.setVisibility(isNoNetwork ? View.GONE : View.VISIBLE);
        mEmptyViewHelper.setNoNetworkEmptyView(isNoNetwork);
    }

    /**
     * Uses the item's default message when it is non-empty, or the generic hint otherwise. The
     * message is sent with the reward.
     */
    private void setMsgContent(DaoJuBo daojubo) {
        if (!TextUtils.isEmpty(daojubo.getdefaultMsg())) {
            mMsgContent = daojubo.getdefaultMsg();
        } else {
            mMsgContent = mContext.getString(R.string.reward_messagehint);
        }
    }

    /**
     * Shows the balance cut to two digits after the point, or hides the label when no account info
     * is loaded.
     */
    private void setTybBalance() {
        if (mTybb != null) {
            mTvPrice.setVisibility(VISIBLE);
            String balance = WidgetUtils.getAfterDotDigit(String.valueOf(mTybb.getTybBalance()), 2);
            mTvPrice.setText(balance);
        } else {
            mTvPrice.setVisibility(GONE);
        }
    }

    /**
     * Built by every path that finds the balance too low. The dialog's button opens the recharge
     * screen, and the title depends on the reward mode.
     */
    private void showRechargeDialog() {
        RewardNoMobileDialog rechargeDialog = new RewardMessageDialog((Activity) mContext)
                .setSubmitTextResId(R.string.wallet_list_recharge)
                .setSubmitOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toRecharge();
                    }
                });
        if (mReward == REWARD_FQ) {
            rechargeDialog.setTitleResId(R.string.live_gift_tyb_reward);
        } else if (mReward == REWARD_ZJ) {
            rechargeDialog.setTitleResId(R.string.nm_reward_more);
        } else {
            rechargeDialog.setTitleResId(R.string.live_gift_tyb_insufficient);
        }
        rechargeDialog.setCancelable(false);
        rechargeDialog.show();
    }

    private void showRewardState() {
        WebView webView = new WebView(mContext);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://task.forum.example/rule.jsp");

        // Any URL whose scheme is not http or https is handed to an ACTION_VIEW intent. Every URL
        // returns true, so the WebView never loads a followed link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        Uri uri = Uri.parse(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        mContext.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        String newurl = "http://" + url;
                        return true;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Passes the item name twice; only the last name argument is stored, as mPropName.
     */
    private void updatePropPrice(DaoJuBo daojubo) {
        updatePropPrice(daojubo.getPropName(), daojubo.getPrice(), daojubo.getPropId(), daojubo.getPropName());
    }

    /**
     * 获取用户账户余额
     */
    public void loadTianyabeiAndShangjin() {
        // Only the tyb account result is used. A null result keeps any balance loaded earlier.
        RewardHelper.loadRalvonexBeiAndShangjin((Activity) mContext, new TianyabeiAndShangjinAsyncLoader.OnLoadFinished() {
            @Override
            public void onLoadFinished(TybAccountInfoBo tybb, ShangJinAccountInfoBo shangJinbb) {
                if (tybb != null) {
                    mTybb = tybb;
                    setTybBalance();
                }
            }
        });
    }

    /**
     * Without a wallet password, the reward task starts at once. Otherwise wallet info is fetched
     * first and the callback decides between a VIP check, a password-free send and the password
     * dialog.
     */
    private void showWallet() {
        if (WalletHelper.getInstance().hasWalletPw()) {
            WalletHelper.getInstance().getWalletUserInfo(mContext, mConfiguration, new WalletHelper.OnCheckCompleteListener() {
                @Override
                public void onComplete() {
                    //是否需要检查VIP
                    if (mDaojubo.isFen()) {//涯宝
                        if (!VipUtils.checkVipUserLocal(mContext)) {
                            TaskData taskData = new TaskData(TASK_CHECK_VIP);
                            new LoadDataAsyncTaskEx(mContext, RewardWindowView.this, taskData).execute();
                            return;
                        }
                    }

                    // Fen rewards always require the password. Other rewards skip it when the
                    // wallet allows the amount, with mPayNum cast to int, to go without a
                    // password.
                    final boolean isNoPassword = mDaojubo.isFen() ? false : WalletHelper.getInstance().isNoPassWord((int) mPayNum);
                    if (isNoPassword) {
                        TaskData taskData = new TaskData(TASK_REWARD);
                        new LoadDataAsyncTaskEx(mContext, RewardWindowView.this, taskData).execute();
                        RewardHelper.statRewardOperationNoPostfix(((Activity) mContext), R.string.stat_reward_submit_confirm);
                    } else {
                        if (mPwdDialog == null) {
                            mPwdDialog = new RewardPwdDialog(mContext).builder().setCancelable(true)
                                    .setCanceledOnTouchOutside(true);

                            mPwdDialog.setOnBtnClickListener(new RewardPwdDialog.OnBtnConfirmListener() {
                                @Override
                                public void onConfirm(String password) {
                                    if (TextUtils.isEmpty(password)) {
                                        ContextUtils.showToast(mContext, R.string.please_input_reward_password);
                                    } else {
                                        // The confirm button is disabled before the task starts,
                                        // so a second tap cannot send the same reward twice.
                                        // showWallet enables it again the next time the dialog is
                                        // shown.
                                        mPwdDialog.setConfirmEnable(false);
                                        mPasswordContent = password;
                                        TaskData taskData = new TaskData(TASK_REWARD);
                                        new LoadDataAsyncTaskEx(mContext, RewardWindowView.this, taskData).execute();
                                    }
                                }
                            });

                            mPwdDialog.setOnPwDismissListener(new RewardPwdDialog.OnPwDismissListener() {
                                @Override
                                public void onDismiss() {
                                    hideInputMethod();
                                }
                            });
                        }

                        // The edit text is taken from the first dialog and cached, which matches
                        // the single reused mPwdDialog.
                        if (mEditText == null) {
                            mEditText = mPwdDialog.getPasswordEditText();
                        }
                        mEditText.setFocusable(true);
                        mPwdDialog.setConfirmEnable(true);
                        mPwdDialog.show();
                    }
                }
            }, true);
        } else {
            TaskData taskData = new TaskData(TASK_REWARD);
            new LoadDataAsyncTaskEx(mContext, this, taskData).execute();
            RewardHelper.statRewardOperationNoPostfix(((Activity) mContext), R.string.stat_reward_submit_confirm);
        }
    }

    private void toRecharge() {
        Intent tybRecharge = new Intent(mContext, RechargeTybActivity.class);
        mContext.startActivity(tybRecharge);
    }

    /**
     * Stores the selection and recomputes the totals from the current text, so any price change is
     * reflected in mPayNum right away.
     */
    private void updatePropPrice(String propName, double propPrice, int propId, String propItemName) {
        mPropId = propId;
        mPropName = propItemName;
        mPropPrice = propPrice;
        updateTotalInfo();
    }

    /**
     * Empty text leaves mPropNum and mPayNum unchanged. For the fen item, counts above 100 are
     * clamped to 100. Writing "100" fires afterTextChanged again, which re-enters this method with
     * 100 and stops. Example: count 3 and price 100.0 give mPayNum 300, sent as 3.0.
     */
    private void updateTotalInfo() {
        String propNum = mEditPropNum.getText().toString();
        if (!TextUtils.isEmpty(propNum)) {
            mPropNum = Integer.parseInt(propNum);
            if (mDaojubo != null && mDaojubo.isFen() && mPropNum > 100) {
                ToastUtil.showToast(mContext, "单次涯宝打赏不能超过100个");
                mPropNum = 100;
                mEditPropNum.setText("100");
            }
            mPayNum = (long) mPropNum * (long) mPropPrice;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Empty text sets the count to 0. A lone "0" is cleared, which fires this listener again with
     * empty text, so a count can never start with zero. The decrease icon and totals are then
     * refreshed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String propNum = s.toString();
        if (TextUtils.isEmpty(propNum)) {
            mPropNum = 0;
        } else if (propNum.length() == 1 && propNum.equals("0")) {
            s.clear();
            mPropNum = 0;
        }

        changeDecreaseIcon(mPropNum);
        updateTotalInfo();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object loadDataObject, Object... objects) {
        TaskData taskData = (TaskData) loadDataObject;
        Object object = objects[0];
        // Only the first load (type 0) applies its list. An empty or null list keeps the current
        // items.
        if (taskData.getType() == 0) {
            if (KEY_DAOJU.equals(object)) {
                ArrayList<DaoJuBo> loadedList = (ArrayList<DaoJuBo>) objects[1];
                if (loadedList != null && loadedList.size() > 0) {
                    mDaoJuBoList.clear();
                    mDaoJuBoList.addAll(loadedList);
                    if (isZhanduan) {
                        // Inserts the fen item as the fifth entry, or at the end when the server
                        // list holds fewer than four items.
                        mDaoJuBoList.add(Math.min(4, mDaoJuBoList.size()), DaoJuBo.getFenDaoju(mContext));
                    }
                    if (mDaoJuBoList.size() > 0) {
                        // The first item is selected by default and priced with the count from the
                        // edit text.
                        mDaojubo = (DaoJuBo) mDaoJuBoList.get(0);
                        updatePropPrice((DaoJuBo) mDaoJuBoList.get(0));
                        mRewardBtn.setVisibility(View.VISIBLE);
                        mDaojuIconUrl = mDaojubo.getMobileIconURL();
                        // Builds the pager pages from the item list, passing this view as the
                        // listener for item taps. The selection mark is then placed on the default
                        // item.
                        ArrayList<View> propViews = mRewardSettingHelper.getView(mDaoJuBoList, this, RewardPropTypeAdapter.PropType.NOTE, 1);
                        mRewardSettingHelper.setSelection(mDaojubo.getPropId());
                        setMsgContent(mDaojubo);

                        daojuViewList.clear();
                        daojuViewList.addAll(propViews);
                        viewFlowAdapter.notifyDataSetChanged();
                        // The indicator gets one dot per pager view.
                        final int pageCount = viewFlow.getViewsCount();
                        mCircleFlowIndicator.setDotCount(pageCount);
                        viewFlow.setFlowIndicator(mCircleFlowIndicator);
                    }
                }
            }
        }
    }

    public void hideInputMethod() {
        ContextUtils.hideSoftInput(mContext, mEditPropNum);
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object o) {
        TaskData taskData = (TaskData) o;
        ArrayList<DaoJuBo> resultList;
        int taskCode = taskData.getType();
        User user = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject clientRecvObject = null;
        switch (taskCode) {
            case 0:
            case TASK_CODE_REFRESH:
                Entity entity = mRewardEntity;
                // Notes request items for their category and note, and reader donations use the
                // reader endpoint. Any other entity uses the plain note endpoint. Only a
                // successful response is published; a failed one is returned for the completion
                // handler to report.
                if (entity instanceof ForumNotePageList) {
                    ForumNotePageList forumNotePageList = (ForumNotePageList) entity;
                    clientRecvObject = RewardConnector.getDaoJuFromNote(mContext, user,
                            forumNotePageList.getCategoryId(), forumNotePageList.getNoteId());
                } else if (entity instanceof DonationInfoBean.DataBean) {
                    clientRecvObject = RewardConnector.getDaoJuFromReader(mContext, user);
                } else {
                    clientRecvObject = RewardConnector.getDaoJuFromNote(mContext, user);
                }
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    resultList = (ArrayList<DaoJuBo>) clientRecvObject.getClientData();
                    loadDataAsyncTask.publishProcessData(KEY_DAOJU, resultList);
                }
                break;
            case TASK_CHECK_VIP:
                return VipConnector.isVipUser(mContext, user);
            case TASK_REWARD:
                // money converts mPayNum into balance units by dividing by 100. For example,
                // mPayNum 250 sends 2.5.
                int noPasswordFlag = WalletHelper.getInstance().isMicropaymentNoPassword() ? 1 : 0;
                float money = mPayNum / 100f;
                entity = mRewardEntity;
                if (entity instanceof ForumNotePageList) {
                    ForumNotePageList forumNotePageList = (ForumNotePageList) entity;
                    // Blog and bulu notes have their own endpoints. Other notes fall through to
                    // the note endpoint below.
                    if (forumNotePageList.isBlog()) {
                        return RewardConnector.rewardBlogEx(mContext, user, mPasswordContent, forumNotePageList.getCategoryId(), forumNotePageList.getNoteId(),
                                forumNotePageList.getAuthor(), mPayType, money, mMsgContent, null,
                                String.valueOf(mPropId), String.valueOf(mPropNum), forumNotePageList.getTitle(), noPasswordFlag);
                    } else if (forumNotePageList.isBulu()) {
                        return RewardConnector.rewardBuluNoteEx(mContext, user, mPasswordContent, forumNotePageList.getNoteId() + "", forumNotePageList.getCategoryId(),
                                forumNotePageList.getAuthor(), mPayType, money, mMsgContent, null,
                                String.valueOf(mPropId), String.valueOf(mPropNum), forumNotePageList.getTitle(), noPasswordFlag);
                    }

                    // By default the note's author is rewarded with reply id 0. When
                    // getDaShangNoteContent is set, that content's reply id, author and
                    // main-content flag are used instead.
                    int replyId = 0;
                    String replyAuthor = forumNotePageList.getAuthor();
                    boolean isMainContent = false;
                    NoteContent publishMainContent = forumNotePageList.getDaShangNoteContent();
                    if (publishMainContent != null) {
                        replyId = publishMainContent.getReplyId();
                        replyAuthor = publishMainContent.getAuthor();
                        isMainContent = publishMainContent.isMainCotent();
                    }

                    // A plain reward sends the note title and a false final flag. The two special
                    // modes send the item name and true.
                    if (mReward != REWARD_FQ && mReward != REWARD_ZJ) {
                        return RewardConnector.rewardNoteEx(mContext, user, mPasswordContent, forumNotePageList.getCategoryId(),
                                forumNotePageList.getNoteId(), replyId, replyAuthor, mPayType, money, mMsgContent, null, String.valueOf(mPropId),
                                String.valueOf(mPropNum), forumNotePageList.getTitle(), noPasswordFlag, isMainContent, false);
                    }
                    return RewardConnector.rewardNoteEx(mContext, user, mPasswordContent, forumNotePageList.getCategoryId(),
                            forumNotePageList.getNoteId(), replyId, replyAuthor, mPayType, money, mMsgContent, null, String.valueOf(mPropId),
                            String.valueOf(mPropNum), mPropName, noPasswordFlag, isMainContent, true);
                } else if (entity instanceof User) {
                    User rewardUser = (User) entity;

                    // Fen rewards to a user send the raw count × price without dividing by 100.
                    // For example, 5 items at price 10 send 50.0, together with the count.
                    if (mDaojubo.isFen()) {//是涯宝打赏
                        double unitPrice = mDaojubo.getPrice();
                        return RewardConnector.rewardFen(mContext, user, rewardUser, (double) mPropNum * unitPrice, mPasswordContent, mPropNum);
                    } else {
                        return RewardConnector.rewardZhanDuanUserEx(mContext, user, mPasswordContent, rewardUser.getLoginId(), rewardUser.getUserName(), mPayType, money, mMsgContent, null, String.valueOf(mPropId), String.valueOf(mPropNum), null, noPasswordFlag);
                    }
                } else if (entity instanceof TwitterBo) {
                    TwitterBo twitterBo = (TwitterBo) entity;
                    return RewardConnector.rewardTwitterEx(mContext, user, mPasswordContent, twitterBo.getUserId(), twitterBo.getId(), twitterBo.getUserName(), mPayType, money, mMsgContent, null, String.valueOf(mPropId), String.valueOf(mPropNum), null, noPasswordFlag);
                } else if (entity instanceof HuiliDashang) {
                    HuiliDashang ns = (HuiliDashang) entity;
                    return RewardConnector.rewardUserHomeEx(mContext, user, ns.getMerNum(), mPasswordContent, ns.getReceiveUserName(), mPayType, money, mMsgContent, null, String.valueOf(mPropId), String.valueOf(mPropNum), null, noPasswordFlag);
                } else if (entity instanceof DonationInfoBean.DataBean) {
                    DonationInfoBean.DataBean data = (DonationInfoBean.DataBean) entity;
                    return RewardConnector.rewardBookAuthor(mContext, user, mPasswordContent,
                            data.getMerId(),data.getMerNum(), data.getSign(), data.getGetName(), mPayType, money,
                            mMsgContent,null,String.valueOf(mPropId),String.valueOf(mPropNum),
                            data.getExt4(),noPasswordFlag);
                }
                // An entity type that matches none of the branches returns null here, and the
                // completion handler shows an error for it.
                break;
            case TASK_REWARD_STATE:
                return RewardConnector.rewardState(mContext, user, "");
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object obj, Object result) {
        TaskData taskData = (TaskData) obj;
        int taskCode = taskData.getType();
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        switch (taskCode) {
            // The first load only reports failures, since its items were already applied through
            // publishProcessData. Results of refresh tasks are not handled.
            case 0:
                if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                    ClientMessageUtils.showErrorMessage((Activity) mContext, clientRecvObject);
                }
                break;
            case TASK_REWARD_STATE:
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    RewardResultBo rewardResultBo = (RewardResultBo) clientRecvObject.getClientData();
                    // The title is rewritten with the limit for the special modes. Then everything
                    // from the fifth character to the end is greyed and set to 14sp. For example,
                    // in a 10-character title, characters 4 to 9 are styled.
                    mLimitMoney = rewardResultBo.getLimitMoney();
                    if (mReward == REWARD_ZJ) {
                        mTitle.setText(String.format(mContext.getResources().getString(R.string.nm_reward_money), mLimitMoney));
                    } else if (mReward == REWARD_FQ) {
                        mTitle.setText(String.format(mContext.getResources().getString(R.string.nm_faqi_money), mLimitMoney));
                    }
                    final String tempTitle = mTitle.getText().toString();
                    final SpannableString sp = new SpannableString(tempTitle);

                    sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)))
                            , 4, tempTitle.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new AbsoluteSizeSpan(ScreenUtils.spToPx(14)), 4, tempTitle.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTitle.setText(sp);
                }
                break;
            case TASK_REWARD:
                // A success needs both isSuccess and an error code of exactly 1.
                if (clientRecvObject != null && clientRecvObject.isSuccess() && clientRecvObject.getErrorCode() == 1) {
                    // Runs first so that replyContent is set before it is copied into the result
                    // intent.
                    onRewardSuccess();
                    final Intent intent = new Intent();
                    // Fen rewards return only a flag. Other rewards return the item icon URL, the
                    // reward mode, the result object and the server message.
                    if (mDaojubo.isFen()) {
                        intent.putExtra("boolean_value", true);
                    } else {
                        final RewardResultBo rewardBo = (RewardResultBo) clientRecvObject.getClientData();
                        intent.putExtra("from_draft", mDaojuIconUrl);
                        intent.putExtra("distract_issue", mReward);
                        intent.putExtra("reward_bo", rewardBo);
                        intent.putExtra("reward_message", clientRecvObject.getMessage());
                    }
                    intent.putExtra("constant_value", String.valueOf(mPropNum));
                    if (!TextUtils.isEmpty(replyContent)) {
                        intent.putExtra("constant_data", replyContent);
                    }
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    // The result is stored on the Activity before the listener is told to finish.
                    if (mListener != null) {
                        mListener.onFinish();
                    }
                } else {
                    // Any of the three password error codes hides the password dialog, when one
                    // exists, and shows the server message in an error dialog linked to it. Each
                    // case is also recorded in statistics.
                    if (clientRecvObject != null && clientRecvObject.getErrorCode() == PWD_FALSE_ERRORCODE) {
                        if (null != mPwdDialog) {
                            if (mPwdDialog.isShowing()) {
                                mPwdDialog.hide();
                            }

                            RewardHelper.showPwdErrorMessageDialog((Activity) mContext, clientRecvObject.getMessage(), mPwdDialog);
                        }
                        RewardHelper.statRewardOperation(((Activity) mContext), R.string.stat_reward_event_pwd_error);
                    } else if (clientRecvObject != null) {
                        if (clientRecvObject.getErrorCode() == RewardWindowView.PWD_FALSE_ERROR || clientRecvObject.getErrorCode() == RewardWindowView.PWD_FALSE_MORE) {
                            if (null != mPwdDialog) {
                                if (mPwdDialog.isShowing()) {
                                    mPwdDialog.hide();
                                }

                                RewardHelper.showPwdErrorMessageDialog((Activity) mContext, clientRecvObject.getMessage(), mPwdDialog);
                            }
                            RewardHelper.statRewardOperation(((Activity) mContext), R.string.stat_reward_event_pwd_error);
                        } else if (clientRecvObject.getErrorCode() == RewardWindowView.REWARD_FEN_VOICE_ERROR) {
                            String url = "https://passport.forum.example/m/identity/publicvoice.do";
                            ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.WEB);
                        } else if (clientRecvObject.getErrorCode() == RewardWindowView.REWARD_FEN_VIP_ERROR) {
                            String url = "https://www.forum.example/m/vip/pay";
                            ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.WEB);
                        } else {
                            ClientMessageUtils.showErrorMessage((Activity) mContext, clientRecvObject);
                        }
                    } else {
                        ClientMessageUtils.showErrorMessage((Activity) mContext, clientRecvObject);
                    }
                }
                break;
            case TASK_CHECK_VIP:
                // The VIP info is saved before showWallet is called again. A failed request or a
                // non-VIP answer opens the VIP payment page.
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    final VipInfoBo vipInfoBo = (VipInfoBo) clientRecvObject.getClientData();
                    User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                    VipUtils.saveVipInfoBo(mContext, loginUser, vipInfoBo);
                    if (vipInfoBo.isVip()) {//你已经是vip，我也就不提示不让赞赏了
                        showWallet();
                        return;
                    }
                }
                String url = "https://www.forum.example/m/vip/pay";
                ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.WEB);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        String propNumStr = mEditPropNum.getText().toString();
        if (!TextUtils.isEmpty(propNumStr)) {
            mPropNum = Integer.parseInt(propNumStr);
        } else {
            mPropNum = 0;
        }
        switch (vId) {
            case R.id.iv_increase:
                // Each tap raises the count by one up to 100 for the fen item or MAXPROPNUM for
                // others. Decrease stops at 1.
                int max = mDaojubo != null && mDaojubo.isFen() ? 100 : MAXPROPNUM;
                if (mPropNum < max) {
                    mPropNum++;
                    mEditPropNum.setText("" + mPropNum);
                    mEditPropNum.setSelection(mEditPropNum.getText().length());
                    RewardHelper.statRewardOperation(((Activity) mContext), R.string.stat_reward_gift_num_shift);
                }
                break;
            case R.id.iv_decrease:
                if (mPropNum > 1) {
                    mPropNum--;
                    mEditPropNum.setText("" + mPropNum);
                    mEditPropNum.setSelection(mEditPropNum.getText().length());
                    RewardHelper.statRewardOperation(((Activity) mContext), R.string.stat_reward_gift_num_shift);
                }
                break;
            case R.id.iv_question:
                showRewardState();
            // The close and price areas are only forwarded to the listener by view id.
            case R.id.iv_close:
            case R.id.ly_price:
                if (mListener != null) {
                    mListener.onClick(vId);
                }
                break;
            // Checks run in this order: network, non-empty positive count, selected item, then
            // balance. A non-fen item with no loaded balance returns silently.
            case R.id.btn_reward:
                RewardHelper.statRewardOperationNoPostfix(((Activity) mContext), R.string.stat_reward_btn_click);
                if (ContextUtils.checkNetworkConnection(mContext)) {
                    propNumStr = mEditPropNum.getText().toString();
                    if (TextUtils.isEmpty(propNumStr)) {
                        ContextUtils.showToast(mContext, R.string.reward_notiputporpnumtip);
                        return;
                    }
                    mPropNum = Integer.parseInt(propNumStr);
                    if (mPropNum <= 0) {
                        ContextUtils.showToast(mContext, R.string.reward_notiputporpnumtip);
                        return;
                    }

                    if (mDaojubo == null) {
                        return;
                    }
                    if (!mDaojubo.isFen()) {
                        if (mTybb == null) {
                            return;
                        }

                        double accountBalance = WidgetUtils.parseDouble(mTybb.getTybBalance());
                        // Per-item amount in balance units. For example, price 100 gives 1.0, so 3
                        // items cost 3.0. In the special modes this total must reach mLimitMoney:
                        // with a limit of 5, a total of 3.0 shows the minimum toast.
                        double propsAmount = mDaojubo.getPrice() / 100.0d;
                        if (mReward == REWARD_ZJ || mReward == REWARD_FQ) {
                            double limit = mLimitMoney * 1.0;
                            double money = propsAmount * Integer.parseInt(propNumStr);
                            if (money < limit) {
                                ToastUtil.showToast(mContext, "最少悬赏" + mLimitMoney + "贝");
                                return;
                            }
                        }
                        // A balance below one item or below the total opens the recharge dialog.
                        // Otherwise the wallet flow starts.
                        if (accountBalance < propsAmount) {
                            showRechargeDialog();
                        } else if (accountBalance < (propsAmount * Integer.parseInt(propNumStr))) {
                            showRechargeDialog();
                        } else {
                            showWallet();
                        }
                    } else {
                        // Fen items compare the score against the raw price × count. For example,
                        // price 10 and count 5 need a score of at least 50. A missing score counts
                        // as 0.
                        double price = mDaojubo.getPrice();
                        double score = (mFen == null) ? 0 : mFen.getScore();
                        if (score < price * Integer.parseInt(propNumStr)) {
                            ContextUtils.showToastLong(mContext, R.string.reward_shang_fen_short);
                            return;
                        }
                        showWallet();
                    }
                } else {
                    ContextUtils.showToast(mContext, R.string.noconnection);
                }
                break;
            default:
                break;
        }
    }

    /**
     * fenPropId marks the fen item by its prop id. Leaving fen restores the balance text and the
     * default icon. Entering fen shows the score, formatted by FenUtil, and the fen icon, but only
     * when mFen is loaded. Switching between two other items resets the icon to the default.
     */
    public void changeCost(int prevType, int currentType) {
        final int fenPropId = 2018;
        int res = R.drawable.ic_ds_tianyabei;
        if (fenPropId == prevType) {//之前选的是涯宝，恢复显示贝余额
            setTybBalance();
            res = R.drawable.ic_ds_tianyabei;
        } else if (fenPropId == currentType) {//现在切换成了涯宝
            if (mFen != null) {
                res = R.drawable.ic_fen;
                String afterDotDigit = FenUtil.parseToWan(mFen.getScore(), FenUtil.WAN);
                mTvPrice.setText(afterDotDigit);
            }
        }
        costIconIv.setImageResource(res);
    }

    public String getReplyContent() {
        return replyContent;
    }

    public boolean isTwitterDashang() {
        return isTwitterDashang;
    }

    public void setTwitterDashang(boolean twitterDashang) {
        isTwitterDashang = twitterDashang;
    }

    @Override
    public void onRewardSuccess() {
        Entity entity = mRewardEntity;
        if (entity instanceof ForumNotePageList) {
            ForumNotePageList forumNotePageList = (ForumNotePageList) entity;
            String content = getRelyContent(forumNotePageList.getAuthor());
            if (forumNotePageList.getDaShangNoteContent() != null) {//是评论打赏
                content = null;
            }
            replyContent = content;
        }
    }

    @Override
    public void onRewardCancel() {
    }

    /**
     * EventBus delivers Fen events to this method on the main thread, but only while the view is
     * registered.
     */
    public void onEventMainThread(Fen fen) {
        mFen = fen;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object obj) {

    }

    @Override
    public void onNightModeChanged() {
        mIsNight = userConfig != null && userConfig.isNightMode();
        this.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.application_bg_night, R.color.reward_normal_bg)));
        mContetnLayout.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.application_bg_night, R.color.white)));
        mRewardItemView.setBackgroundResource(StyleUtils.getColorOrDrawable(mContext, R.drawable.rewardsetting_gridview_item_night_selector, R.drawable.rewardsetting_gridview_item_selector));
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getColorOrDrawable(mContext, R.color.application_bg_night, R.color.white)));

        mEditPropNum.setTextColor(mContext.getResources().getColor(mIsNight ? R.color.text_white : R.color.text_black));
        mTitle.setTextColor(StyleUtils.getColor(mContext, R.color.reward_title_night, R.color.application_bg_night));

        if (mIsNight) {
            mDecrease.setImageDrawable(mContext.getResources().getDrawable(R.drawable.decrease_night));
        }
        mIncrease.setImageDrawable(mContext.getResources().getDrawable(StyleUtils.getColorOrDrawable(mContext, R.drawable.increase_night, R.drawable.increase)));
        mIvQuestion.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));

        WidgetUtils.setBackgroudResources(this, new int[]{R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4, R.id.divider5}, StyleUtils.getColorOrDrawable(mContext, R.color.sectionline_night_bg, R.color.reward_setting_line_color));
        WidgetUtils.setBackgroudResources(this, new int[]{R.id.ll_change_prop_num}, StyleUtils.getColorOrDrawable(mContext, R.drawable.bg_reward_gray_round_rect_night_shape, R.drawable.bg_reward_gray_round_rect_shape));
    }

    @Override
    public void onBrightnessChanged() {

    }

    /**
     * Pairs with the registration done in the constructor when isZhanduan is true.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        int oldId = mDaojubo != null ? mDaojubo.getPropId() : 1;
        mDaojubo = (DaoJuBo) adapter.getItemAtPosition(position);
        if (view == previouseItemView) {
            onClick(mIncrease);
        } else {
            previouseItemView = view;
            mPropNum = 1;
            mEditPropNum.setText("" + mPropNum);
            mEditPropNum.setSelection(mEditPropNum.getText().length());
            changeCost(oldId, mDaojubo.getPropId());
        }
        RewardHelper.statRewardOperation(((Activity) mContext), mDaojubo.getPropName());

        // Pricing, icon, selection mark and message are refreshed for every tap, including repeat
        // taps.
        updatePropPrice(mDaojubo);
        mDaojuIconUrl = mDaojubo.getMobileIconURL();
        //标记选中的礼物
        mRewardSettingHelper.setSelection(mDaojubo.getPropId());
        setMsgContent(mDaojubo);
    }

    @Override
    public void onGlobalLayout() {

    }


    /**
     * Serves prebuilt page views from the shared list and ignores convertView. getView returns
     * null when the list is empty.
     */
    public static class ImageAdapter extends BaseAdapter {
        private final ArrayList<View> viewList;

        public ImageAdapter(ArrayList<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (WidgetUtils.isListEmpty(viewList)) {
                return null;
            }
            return viewList.get(position);
        }
    }

    /**
     * onClick receives the id of the tapped close, price or question view. onFinish is called
     * after a successful reward, once the Activity result is set.
     */
    public interface OnRewardListener {
        void onClick(int vId);

        void onFinish();
    }
}
