/*
 * Shows a popup for picking a gift prop in a live room and sending it to the anchor, while
 * tracking the viewer's balance. The constructor inflates a layout that depends on orientation,
 * loads the prop list (from the network, falling back to a local cache) and the balance, and
 * registers with EventBus for balance and red-packet updates. A non-combo prop is sent at once. A
 * combo prop starts a 3-second countdown: each tap lowers the local balance and feeds the
 * animation callback, and when the countdown ends the whole count goes out in one request.
 * setAnchorRoomBaseInfo and setContinuedGiftAnimation must be called before sending, and close()
 * unregisters and stops the timer.
 */
package cn.ralvonex.light.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.DaoJuBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RewardPropTypeAdapter;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.animation.ArcAnimation;
import cn.ralvonex.light.animation.CircleView;
import cn.ralvonex.light.animation.LiveGiftAnimationItem;
import cn.ralvonex.light.animation.utils.AnimLoadUtil;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.LiveMessageGift;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.live.event.LiveRedpacketEvent;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.TianyabeiAndShangjinAsyncLoader;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.ui.RechargeTybActivity;
import cn.ralvonex.light.ui.RewardWindowView;
import cn.ralvonex.light.util.RewardSettingHelper;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.ContinueBatchBtn;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Acts as the item click listener for the prop views built by RewardSettingHelper, and as the icon
 * URL lookup for gift animations.
 */
public class LiveRewardWindowView extends PopupWindow implements AdapterView.OnItemClickListener,
        LiveGiftAnimationItem.ImageUrlGetter {

    private View root;
    private TextView rechargeTv;

    private ConfigurationEx mConfiguration = null;
    private RewardWindowView.ImageAdapter viewFlowAdapter;
    private ArrayList<View> daojuViewList;
    ContinueGiftBtnOnClickListener continueGiftBtnOnClickListener;

    Button continueSendBtn;
    Button sendBtn;
    private DaoJuBo mDaojubo;
    private TybAccountInfoBo mTybb;

    private RewardSettingHelper mRewardSettingHelper;

    private Context mContext;
    private AnchorRoomBaseInfo mAnchorRoomBaseInfo;
    private int[] continueValueArray;
    private CircleView circleView;

    /**
     * Receives every locally counted combo tap for animation. It must be set through
     * setContinuedGiftAnimation before any combo send, and close() sets it to null.
     */
    private ContinuedGiftAnimation continuedGiftAnimation;
    /**
     * Set to the current time when a combo run starts and passed with every addGift call of that
     * run, so all animation entries of one run share it.
     */
    private long queueId;
    /**
     * Remembers whether the batch buttons are expanded, so showContinueSendBatchBtn only starts or
     * reverses the animators when the state really changes.
     */
    private boolean isContinueSendBatchBtnShown;
    /**
     * Read once in the constructor. It picks the layout and is passed on when the prop item views
     * are built.
     */
    private int orientation;

    public LiveRewardWindowView(Context context) {
        super();
        mContext = context;
        mConfiguration = ApplicationController.getConfiguration(context);
        // The context is cast to Activity here and in several other places, so it must be an
        // Activity.
        mRewardSettingHelper = new RewardSettingHelper((Activity) mContext);

        orientation = ((Activity) mContext).getRequestedOrientation();// 获取view的方向
        // inflate the layout of the popup window
        // 设置方向
        root = View.inflate(context, orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? R.layout.view_liverewardwindowview_landscape : R.layout.view_liverewardwindowview, null);
        setContentView(root);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background lets the popup close on outside touches on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        init(root);
        loadData();
        loadTianyabeiAndShangjin();
        // From here until close(), the onEventMainThread methods get balance and red-packet
        // events.
        EventBus.getDefault().register(this);
    }

    private void init(View root) {
        ViewFlow viewFlow = (ViewFlow) root.findViewById(R.id.viewflow);
        viewFlow.setFlowIndicator((CircleFlowIndicator) root.findViewById(R.id.viewflowindic));
        daojuViewList = new ArrayList<View>();
        viewFlowAdapter = new RewardWindowView.ImageAdapter(daojuViewList);
        viewFlow.setAdapter(viewFlowAdapter);
        // Each tap on the continue button restarts the full 3-second countdown, so the run only
        // ends 3 seconds after the last tap, and then counts the tap through sendGift.
        continueGiftBtnOnClickListener = new ContinueGiftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                timer.start();
                sendGift();

            }
        });
        rechargeTv = (TextView) root.findViewById(R.id.tv_tyb);
        WidgetUtils.setOnClickListener(root, R.id.recharge_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRecharge();
                UserEventStatistics.stateLiveEvent(mContext, R.string.stat_live_gift_recharge);
            }
        });
        continueSendBtn = (Button) root.findViewById(R.id.continue_send_btn);
        continueSendBtn.setOnClickListener(continueGiftBtnOnClickListener);
        sendBtn = (Button) root.findViewById(R.id.btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGift();
            }
        });
        // Target counts for the batch buttons. The array is read by the same index as
        // continueSendBatchBtnResIds, so it needs at least four entries.
        continueValueArray = mContext.getResources().getIntArray(R.array.continue_value_array);
        circleView = (CircleView) root.findViewById(R.id.circleview);
        initContinueSendBatchBtn(root);
    }


    private void initContinueSendBatchBtn(View root) {
        // Arc radius in pixels for the animation that fans the batch buttons out around the
        // continue button.
        int radius = mContext.getResources().getDimensionPixelOffset(R.dimen.live_reward_window_circle_r);
        for (int i = 0; i < continueSendBatchBtnResIds.length; i++) {
            ContinueBatchBtn btn = (ContinueBatchBtn) root.findViewById(continueSendBatchBtnResIds[i]);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int count = (Integer) view.getTag();
                    sendGiftBatch(count);
                }
            });
            // The tag holds the target count read back in the click handler, for example a tag of
            // 10 asks sendGiftBatch to bring the run to 10 gifts.
            btn.setTag(continueValueArray[i]);
            btn.setNum(continueValueArray[i]);
            btn.setContent(continueSendBatchBtnStrResIds[i]);
            continueSendBatchBtnList.add(btn);
            // Only the first button's animator also drives the circle view, so the circle moves
            // once and not four times.
            CircleView centerView = i == 0 ? circleView : null;
            // The arc offset grows by 30 per button (0, 30, 60, 90), which spreads the four
            // buttons along the arc.
            ValueAnimator animator = ArcAnimation.create(btn, continueSendBtn, 30 * i, centerView, radius);
            continueSendBatchBtnAnimatorMap.put(btn, animator);
        }
    }

    /**
     * Field initializers run before the constructor body, so these arrays and collections already
     * exist when init() calls initContinueSendBatchBtn.
     */
    private int[] continueSendBatchBtnResIds = new int[]{R.id.continue_send_batch_btn1, R.id.continue_send_batch_btn2,
            R.id.continue_send_batch_btn3, R.id.continue_send_batch_btn4};

    private int[] continueSendBatchBtnStrResIds =
            new int[]{R.string.live_reward_window_circle_btn_str1, R.string.live_reward_window_circle_btn_str2,
                    R.string.live_reward_window_circle_btn_str3, R.string.live_reward_window_circle_btn_str4};

    private ArrayList<ContinueBatchBtn> continueSendBatchBtnList = new ArrayList<>();
    private HashMap<ContinueBatchBtn, ValueAnimator> continueSendBatchBtnAnimatorMap = new HashMap<>();

    private final ArrayList<Entity> mDaoJuBoList = new ArrayList<>();

    /**
     * Static, so the icon prefetch below runs only the first time a list is shown in the process,
     * not for every window.
     */
    private static boolean hasCachedDaojuImages;

    // 初始化道具图片
    @SuppressWarnings("unchecked")
    private void initDaojuView(ArrayList<Entity> boList, boolean isFromNet) {
        // A null or empty list changes nothing, so any views shown before stay in place.
        if (null != boList && boList.size() > 0) {

            mDaoJuBoList.clear();
            mDaoJuBoList.addAll(boList);

            if (mDaoJuBoList.size() > 0) {
                ArrayList<View> viewList = mRewardSettingHelper.getView(mDaoJuBoList, this, RewardPropTypeAdapter.PropType.LIVE, orientation);
                daojuViewList.clear();
                daojuViewList.addAll(viewList);
                viewFlowAdapter.notifyDataSetChanged();

                // 预加载大额道具的默认数目
                for (Entity entity : mDaoJuBoList) {
                    DaoJuBo daoJuBo = (DaoJuBo) entity;
                    // Registers each prop's default count with the animation loader before any
                    // gift of that prop is animated.
                    AnimLoadUtil.getInstance().putDefaultNum(daoJuBo.getPropId(), daoJuBo.getDefaultNum());
                    if (!hasCachedDaojuImages) {
                        ImageLoader.getInstance().loadImage(daoJuBo.getMobileIconURL(), null);
                    }
                }
            }
            if (isFromNet) {
                // Only fresh network data is written to the cache, and a list read back from the
                // cache is not written again.
                CacheDataManager.setDataToCache(mContext, "live_cache_daoju_key", mDaoJuBoList);
            }
            if (!hasCachedDaojuImages) {
                hasCachedDaojuImages = true;
            }
        }
    }

    /**
     * Fetches the prop list in the background with the logged-in user. If the result is null or
     * failed, it reads the cached list instead, and if there is no cache the pager stays empty.
     */
    protected void loadData() {
        // loading
        LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(mContext, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask dataAsyncTask, Object paramsObj) {
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                return RewardConnector.getDaoJuFromLive(mContext, loginUser);

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onGetAsyncLoadDataCompleted(Object paramsObj, Object resultObj) {
                ClientRecvObject clientRec = (ClientRecvObject) resultObj;
                if (clientRec != null && clientRec.isSuccess()) {
                    ArrayList<Entity> boList = (ArrayList<Entity>) clientRec.getClientData();
                    initDaojuView(boList, true);
                } else {
                    EntityCacheject entityCacheject =
                            CacheDataManager.getDataFromCache(mContext, "live_cache_daoju_key");
                    if (entityCacheject != null) {
                        Object entity = entityCacheject.getCacheData();
                        if (entity != null) {
                            ArrayList<Entity> boList = (ArrayList<Entity>) entity;
                            initDaojuView(boList, false);
                        }
                    }
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object params) {

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object sender, Object... values) {

            }

        }, new TaskData(0), null);

        asyncTask.execute();
    }

    /**
     * Runs for 3000 ms and ticks every 100 ms, so the continue button shows a countdown in tenths
     * of a second.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 100) {

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished / 100 is long division before the double conversion, so 2950 ms
            // shows as 29, not 29.5.
            double sec = millisUntilFinished / 100;
            if (mContext != null) {
                continueSendBtn.setText(mContext.getString(R.string.live_reward_continue_btn_text, WidgetUtils.getAfterDotDigit(String.valueOf(sec),
                        0)));
            }
        }

        // Also called directly from onItemClick and sendGiftBatch to end a run early. It retracts
        // the buttons, sends the counted total in one request, resets the count and brings back
        // the normal send button.
        @Override
        public void onFinish() {
            continueSendBtn.setVisibility(View.GONE);
            showContinueSendBatchBtn(false);
            // Must run before clear(), since it reads the count that clear() resets. A count of 0
            // sends nothing.
            send(continueGiftBtnOnClickListener.getCount());
            continueGiftBtnOnClickListener.clear();
            sendBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Asks the server for the balance. Only the first result is used, and it replaces any local
     * deductions, which is why send() calls this after every request.
     */
    public void loadTianyabeiAndShangjin() {
        RewardHelper.loadRalvonexBeiAndShangjin((Activity) mContext, new TianyabeiAndShangjinAsyncLoader.OnLoadFinished() {

            @Override
            public void onLoadFinished(TybAccountInfoBo tybabo, ShangJinAccountInfoBo shangJinabo) {
                if (tybabo != null) {
                    mTybb = tybabo;
                    Log.i("step", "TybAccountInfoBo:" + mTybb.getTybBalance());
                    setTybBalance();
                }
            }
        });

    }

    /**
     * Balance objects posted on EventBus arrive here on the main thread and replace the stored
     * balance.
     */
    public void onEventMainThread(TybAccountInfoBo tybAccountInfoBo) {
        mTybb = tybAccountInfoBo;
        Log.i("step", "TybAccountInfoBo:" + mTybb.getTybBalance());
        setTybBalance();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If a combo run is active, it is sent for the old prop first. This has to happen before
        // mDaojubo is replaced, because onFinish sends with mDaojubo.
        if (continueSendBtn.getVisibility() == View.VISIBLE) {
            timer.onFinish();
        }
        mDaojubo = (DaoJuBo) parent.getItemAtPosition(position);
        mRewardSettingHelper.setSelection(mDaojubo.getPropId());

    }

    /**
     * Does nothing when the room has no video id, and mAnchorRoomBaseInfo must already be set. The
     * request runs in the background. On success the gift is posted locally, and in every case the
     * balance is reloaded.
     */
    protected void send(DaoJuBo daojubo, int count, boolean isButtonClicked) {
        final LiveRoomBo liveRoomBo = (LiveRoomBo) mAnchorRoomBaseInfo.getLiveRoomBo();
        if (TextUtils.isEmpty(liveRoomBo.getVideoId())) {
            return;
        }

        LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(mContext, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask dataAsyncTask, Object paramsObj) {
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                // daojubo and count are captured now, so a later change of selection does not
                // change this request.
                return rewardLive(loginUser, daojubo, liveRoomBo, count);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object paramsObj, Object resultObj) {
                ClientRecvObject clientRec = (ClientRecvObject) resultObj;
                if (clientRec != null && clientRec.isSuccess()) {
                    UserEventStatistics.stateLiveEvent(mContext, R.string.stat_live_gift_send_success);
                    postGift(daojubo, count);
                }
                loadTianyabeiAndShangjin();
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object params) {

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object sender, Object... values) {

            }
        }, new TaskData(0), null);

        asyncTask.execute();

        // When sent straight from the button, the popup closes at once without waiting for the
        // request to finish.
        if (isButtonClicked) {
            dismiss();
        }
    }

    /**
     * Builds the viewer's own gift message with PRIORITY_MY and the count, posts it on EventBus
     * for the room's listeners, then asks AnimationUtils to check for a frame animation for this
     * prop and count.
     */
    private void postGift(DaoJuBo daojubo, int count) {
        LiveMessageGift liveMessageGift = new LiveMessageGift(daojubo, LoginUserManager.getLoginUser(mConfiguration));
        liveMessageGift.setPriority(LiveMessageGift.PRIORITY_MY);
        liveMessageGift.setPropCount(count);
        liveMessageGift.setConinued(false);
        int isCombo = daojubo.isCombo() ? 1 : 0;
        liveMessageGift.setIsCombo(isCombo);
        EventBus.getDefault().post(liveMessageGift);
        AnimationUtils.checkGiftFrameAnimation(mContext, liveMessageGift.getPropId(), liveMessageGift.getPropCount());
    }

    /**
     * Sends the total as price times count, for example a price of 100 and a count of 10 gives
     * 1000, and uses anchorId-videoId as the room key.
     */
    private ClientRecvObject rewardLive(User loginUser, DaoJuBo daojubo, LiveRoomBo liveRoomBo, int count) {
        return LiveConnector.rewardLive(mContext, loginUser, liveRoomBo.getAnchorId() + "-" + liveRoomBo.getVideoId(), liveRoomBo.getAnchorId(),
                liveRoomBo.getTyUserName(), daojubo.getPrice()
                        * count, daojubo.getPropId(), count, liveRoomBo.getVideoId(), liveRoomBo.getAnchorId(), null, daojubo.isCombo(),
                daojubo.getLargeShangProp());
    }

    private void locallyReduceTyb() {
        locallyReduceTyb(1);
    }

    /**
     * Holds the tap count of the current combo run and passes clicks on to the wrapped listener,
     * so the countdown logic and the counter share one object.
     */
    private class ContinueGiftBtnOnClickListener implements View.OnClickListener {

        private int count;
        private final View.OnClickListener onClickListener;

        public ContinueGiftBtnOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        private void add() {
            count++;
        }

        private void clear() {
            count = 0;
        }

        private int getCount() {
            return count;
        }

        @Override
        public void onClick(View v) {
            onClickListener.onClick(v);
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Prices are stored at 100 times the balance unit, so a price of 500 needs a balance of at
     * least 5.0. The check uses the locally lowered balance, so repeated combo taps stop once one
     * more gift can't be paid.
     */
    private void sendGift() {
        if (mDaojubo == null) {
            ContextUtils.showToast(mContext, R.string.live_gift_selected_note);
        } else {
            if (mTybb == null || WidgetUtils.parseDouble(mTybb.getTybBalance()) < (double) mDaojubo.getPrice() / (double) 100) {
                showRechargeDialog(R.string.live_gift_tyb_insufficient);
            } else {
                if (mDaojubo.isCombo()) {
                    // Only the first tap of a run shows the continue button and batch buttons,
                    // starts the timer, resets the count, hides the send button and stamps a new
                    // queueId.
                    if (continueSendBtn.getVisibility() != View.VISIBLE) {
                        continueSendBtn.setVisibility(View.VISIBLE);
                        showContinueSendBatchBtn(true);
                        timer.start();
                        continueGiftBtnOnClickListener.clear();
                        sendBtn.setVisibility(View.INVISIBLE);
                        queueId = System.currentTimeMillis();
                    }
                    continueGiftBtnOnClickListener.add();
                    int continueCount = continueGiftBtnOnClickListener.getCount();
                    // The batch buttons retract when the run reaches exactly 30 taps.
                    if (continueCount == 30) {
                        showContinueSendBatchBtn(false);
                    }
                    locallyReduceTyb();// 本地扣减余额，倒计时结束时再统一发送请求
                    continuedGiftAnimation.addGift(mDaojubo, LoginUserManager.getLoginUser(mConfiguration), 0, queueId);
                    UserEventStatistics.stateLiveEvent(mContext, R.string.stat_live_coninued_click);
                } else {
                    send(mDaojubo, 1, true);
                }
            }
        }
        // The statistics event is logged for every press, even when the toast or the recharge
        // dialog is shown.
        UserEventStatistics.stateLiveEvent(mContext, R.string.stat_live_gift_send);
    }

    public void send(int count) {
        Log.i("step", "continueGiftBtnOnClickListener:" + count);
        if (count > 0) {
            send(mDaojubo, count, false);
        }
    }

    /**
     * Adds only the gifts missing to reach the target. For example, with a target of 66 after 4
     * taps and a price of 100, it needs a balance of 62.0, then sets the count to 66 and sends at
     * once.
     */
    private void sendGiftBatch(int targetCount) {
        int addCount = targetCount - continueGiftBtnOnClickListener.getCount();
        // mTybb is not checked here. The batch buttons only appear after sendGift has passed its
        // balance check.
        double balance = WidgetUtils.parseDouble(mTybb.getTybBalance());
        double totalPrice = (double) mDaojubo.getPrice() / 100.0 * addCount;
        if (balance < totalPrice) {
            showRechargeDialog(R.string.live_gift_tyb_insufficient);
        } else {
            continueGiftBtnOnClickListener.setCount(targetCount);
            locallyReduceTyb(addCount);
            continuedGiftAnimation.addGift(mDaojubo, LoginUserManager.getLoginUser(mConfiguration), targetCount, queueId);
            timer.onFinish();
        }
    }

    /**
     * Turns a gift count into balance units, for example 3 gifts at a price of 250 give 7.5.
     */
    private void locallyReduceTyb(int count) {
        double price = (double) mDaojubo.getPrice() / (double) 100;
        price = price * count;
        locallyReduceTyb(price);

    }

    /**
     * Takes the amount off the stored balance, writes it back with two decimals and updates the
     * label. Until the next server reload, this is the only place the balance drops.
     */
    private void locallyReduceTyb(double val) {
        double tyb = WidgetUtils.parseDouble(mTybb.getTybBalance());
        tyb = tyb - val;
        mTybb.setTybBalance(WidgetUtils.getAfterDotDigit(String.valueOf(tyb), 2));
        setTybBalance();
    }

    /**
     * Any exception is caught and printed. This includes the case where mTybb is still null, for
     * example when a red-packet event arrives before the balance has loaded.
     */
    private void setTybBalance() {
        try {
            String aftDotDigit = WidgetUtils.getAfterDotDigit(String.valueOf(mTybb.getTybBalance()), 2);
            String balance = mContext.getString(R.string.live_reward_recharge_str, aftDotDigit);
            rechargeTv.setText(balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * start() plays each arc animation outward and reverse() plays it back, so showing and hiding
     * use the same animators.
     */
    private void showContinueSendBatchBtn(boolean enabled) {
        if (isContinueSendBatchBtnShown != enabled) {
            isContinueSendBatchBtnShown = enabled;
            for (ContinueBatchBtn btn : continueSendBatchBtnList) {
                ValueAnimator animator = continueSendBatchBtnAnimatorMap.get(btn);
                if (enabled) {
                    animator.start();
                } else {
                    animator.reverse();
                }
            }
        }
    }

    private void toRecharge() {
        Intent chargeIntent = new Intent(mContext, RechargeTybActivity.class);
        chargeIntent.putExtra("recharge_type", 621);
        mContext.startActivity(chargeIntent);
    }

    /**
     * Drops the context and callback, unregisters from EventBus and stops the timer. The window
     * must not be used after this, because the timer field is null.
     */
    public void close() {
        this.mContext = null;
        this.continuedGiftAnimation = null;
        EventBus.getDefault().unregister(this);
        timer.cancel();
        timer = null;
    }

    /**
     * Linear search of the current prop list. It returns null when the list is empty or the id is
     * not found.
     */
    @Override
    public String getImageUrl(int propId) {
        if (mDaoJuBoList != null && mDaoJuBoList.size() > 0) {
            DaoJuBo bo;
            for (Entity entity : mDaoJuBoList) {
                bo = (DaoJuBo) entity;
                if (propId == bo.getPropId()) {
                    return bo.getMobileIconURL();
                }
            }
        }
        return null;
    }

    /**
     * True only when the balance is loaded and above 0.1.
     */
    public boolean isPayMsgAvailable() {
        return mTybb != null && WidgetUtils.parseDouble(mTybb.getTybBalance()) > 0.1;
    }

    public void setAnchorRoomBaseInfo(AnchorRoomBaseInfo anchorRoomBaseInfo) {
        this.mAnchorRoomBaseInfo = anchorRoomBaseInfo;
    }

    public interface ContinuedGiftAnimation {
        public void addGift(DaoJuBo daojubo, User user, int count, long queueId);
    }

    public void setContinuedGiftAnimation(ContinuedGiftAnimation continuedGiftAnimation) {
        this.continuedGiftAnimation = continuedGiftAnimation;
    }

    public void showRechargeDialog(int msgId) {
        Dialog risView = new RewardMessageDialog((Activity) mContext).setTitleResId(msgId).setSubmitTextResId(R.string.wallet_list_recharge).setSubmitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRecharge();
            }
        });
        // Not cancelable, so the back key does not close the dialog.
        risView.setCancelable(false);
        risView.show();
    }

    /**
     * Adds or subtracts the red-packet amount from the stored balance. If the balance string can't
     * be parsed, the exception is caught and the balance is left unchanged. The label is refreshed
     * in every case.
     */
    public void onEventMainThread(LiveRedpacketEvent liveRedpacketEvent) {
        if (liveRedpacketEvent != null && mTybb != null) {
            try {
                double redPacketItemSum = liveRedpacketEvent.getGetAmount();
                double tyb = Double.valueOf(mTybb.getTybBalance());
                if (liveRedpacketEvent.isIncrease()) {
                    tyb += redPacketItemSum;
                } else {
                    tyb -= redPacketItemSum;
                }
                mTybb.setTybBalance(tyb + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mTybb != null) {
            Log.i("step", "TybAccountInfoBo:" + mTybb.getTybBalance());
        }
        setTybBalance();
    }
}
