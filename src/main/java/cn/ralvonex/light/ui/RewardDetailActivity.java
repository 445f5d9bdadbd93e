/*
 * Shows one reward task loaded by its task id: its status or countdown, total and remaining money,
 * the post title, the rewarded users and the joined users, and lets the task's owner add to the
 * reward. initView binds the views and keeps the main scroll view hidden. sendRequestData picks a
 * connector call for each request-type string, and processRequestData handles the returned data
 * under the same string. Detail data goes through processDetailData, which lays out the screen by
 * status and ownership and ends by calling showJoinUsers. The countdown reloads the detail when
 * time runs out, and onDestroy releases the timer and the disposable.
 */
package cn.ralvonex.light.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RewardDetail;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.TakeRewardAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RewardDetailActivity extends BaseRequestActivity implements View.OnClickListener {

    public static final int REWARD_MORE_ADD = 1001;
    /**
     * Result code passed to setResult when an add-reward request reports remaining attempts, just
     * before the activity finishes.
     */
    public static final int REWARD_MORE = 1002;// 追加悬赏

    /**
     * Filled from ApplicationController in initView, and only when still null.
     */
    protected ConfigurationEx mConfiguration = null;
    private TextView mRewardStatus, mRemainMoney, mTotalMoney, mJoinMembers, mPostTItle, mTxtRewardPay, mTxtRewardObtain;
    private TextView mRewardObtainMembers;
    /**
     * Last detail received; null until the first detail response, then read by the timer, the
     * click handlers and processDetailData.
     */
    private RewardDetail mRewardDetail;
    private LinearLayout mLayoutRewardObtain;
    /**
     * At most one timer runs: processDetailData cancels the old one before making another, and
     * onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Request-type key for loading the detail; getRequestType also returns it, so the reloads
     * started by the countdown use it.
     */
    private String mTypeReqRewardDetail = "req_reward_detail";
    private ScrollView mMainView;
    /**
     * Task id from the CONSTANT_REWARD_ORDERID intent extra; sent with both requests and passed on
     * to the join list and obtain list screens.
     */
    private String mTaskId;
    private Button mAddReward;
    private LinearLayout mRootLayout;
    private RelativeLayout mDisLayout;
    private RelativeLayout mPayLayout;
    private LinearLayout mObtainLayout;
    private RelativeLayout mTopLayout;
    private View mBar1, mBar2, mBar3, mBar4;
    private TakeRewardAdapter mTakeRewardAdapter;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    private Disposable mDisposable;
    private RecyclerView mRecyclerView;
    /**
     * Request-type key for the add-reward request sent from the add button.
     */
    private String mTypeAddReward = "req_add_reward";

    /**
     * Fills every view from mRewardDetail, so it must run only after that field is set, as
     * processRequestData does. Status 2 shows a countdown, or a closed label once the end time has
     * passed, and keeps the add button for the owner. -2 and all other values show a closed state
     * with the add button hidden, and -2 also hides the pay, distribution and obtain sections.
     * Ownership, tested by comparing the login id with the reward's user id, picks the status text
     * and the visible sections.
     */
    private void processDetailData() {
        mMainView.setVisibility(View.VISIBLE);
        long currentTimeMillis = System.currentTimeMillis();
        long end = mRewardDetail.getEndTime();

        if (mRewardDetail.getStatus() == 2) {
            // The end time has already passed: the closed label is centered in place of a
            // countdown, and no timer is started.
            if (currentTimeMillis > end) {
                mRewardStatus.setText(getString(R.string.reward_status_x3));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRewardStatus.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mRewardStatus.setLayoutParams(layoutParams);
            } else {
                // Cancel the timer from an earlier load so that two timers never write the status
                // text at once.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                // Ticks once a second; each tick works out the remaining time from the reward's
                // end time and the device clock, not from millisUntilFinished.
                mCountDownTimer = new CountDownTimer(end, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Date date1 = new Date(mRewardDetail.getEndTime()); // 悬赏结束时间
                        Date date2 = new Date(); // 当前时间
                        long diff = date1.getTime() - date2.getTime();
                        // Time is up: stop ticking and reload the detail, which then takes the
                        // past-end branch.
                        if (diff <= 0) {
                            mCountDownTimer.cancel();
                            requestData(getRequestType());
                        } else {
                            // Split the remaining milliseconds into units; for example, a diff of
                            // 90061000 gives 1 day, 1 hour, 1 minute and 1 second, shown as
                            // 1天1时1分1秒.
                            long day = diff / (24 * 60 * 60 * 1000);
                            long hour = (diff % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                            long minute = (diff % (60 * 60 * 1000)) / (60 * 1000);
                            long second = (diff % (60 * 1000)) / 1000;

                            // Zero days, hours or seconds are left out, but minutes are always
                            // shown: a diff of 3600000 gives 1时0分.
                            String reMainTime = "";
                            if (day != 0) {
                                reMainTime += day + "天";
                            }
                            if (hour != 0) {
                                reMainTime += hour + "时";
                            }
                            reMainTime += minute + "分";
                            if (second != 0) {
                                reMainTime += second + "秒";
                            }
                            mRewardStatus.setText(getString(R.string.reward_status_2, reMainTime));
                        }
                    }

                    @Override
                    public void onFinish() {
                        requestData(getRequestType());
                    }
                };
                mCountDownTimer.start();
            }
            // 判断是否显示“追加悬赏”
            if (mUser.getLoginId() != mRewardDetail.getUserId()) {
                mAddReward.setVisibility(View.GONE);
            } else {
                mAddReward.setVisibility(View.VISIBLE);
            }
            // In the active state the money value is shown as returned, without the format string
            // that the owner sees in the -2 state.
            mTotalMoney.setText(mRewardDetail.getMoney());
        } else if (mRewardDetail.getStatus() == -2) {

            // Owner's view of the -2 state: its own status text, the money wrapped in a format
            // string, and the separate total_money_s view hidden.
            if (mUser.getLoginId() == mRewardDetail.getUserId()) {
                mRewardStatus.setText(getString(R.string.reward_status_x2));
                mTotalMoney.setText(getString(R.string.reward_reward_status_x32, mRewardDetail.getMoney()));
                findViewById(R.id.total_money_s).setVisibility(View.GONE);
            } else {
                mRewardStatus.setText(getString(R.string.reward_status_x3));
                mTotalMoney.setText(mRewardDetail.getMoney());
            }

            // Center the status text and collapse every section below the header; the add button
            // is also hidden in this state.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRewardStatus.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mRewardStatus.setLayoutParams(layoutParams);
            mBar4.setVisibility(View.GONE);
            mDisLayout.setVisibility(View.GONE);
            mPayLayout.setVisibility(View.GONE);
            mBar2.setVisibility(View.GONE);
            mObtainLayout.setVisibility(View.GONE);
            mAddReward.setVisibility(View.GONE);
            // The scroll view's bottom margin is zeroed in both closed branches, where the add
            // button is gone.
            LinearLayout.LayoutParams layoutParamsLayout = (LinearLayout.LayoutParams) mMainView.getLayoutParams();
            layoutParamsLayout.bottomMargin = 0;
            mMainView.setLayoutParams(layoutParamsLayout);
            // The header is darkened and the status text recolored for closed states;
            // onNightModeChanged sets the status color again from its own resource.
            mTopLayout.setBackgroundColor(Color.parseColor("#99000000"));
            mRewardStatus.setTextColor(StyleUtils.getColor(getApplication(), R.color.color_aaaaaa, R.color.white));
        } else {
            // Any status other than 2 and -2: the owner and everyone else get different closed
            // labels, and the header and margin change as for -2, but the sections are left to the
            // checks below.
            if (mUser.getLoginId() == mRewardDetail.getUserId()) {
                mRewardStatus.setText(getString(R.string.reward_status_3));
            } else {
                mRewardStatus.setText(getString(R.string.reward_status_x3));
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRewardStatus.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mRewardStatus.setLayoutParams(layoutParams);
            mTotalMoney.setText(mRewardDetail.getMoney());
            mTopLayout.setBackgroundColor(Color.parseColor("#99000000"));
            mRewardStatus.setTextColor(StyleUtils.getColor(getApplication(), R.color.color_aaaaaa, R.color.white));
            mAddReward.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParamsLayout = (LinearLayout.LayoutParams) mMainView.getLayoutParams();
            layoutParamsLayout.bottomMargin = 0;
            mMainView.setLayoutParams(layoutParamsLayout);
        }
        // Join count taken from the list size; showJoinUsers at the end of this method overwrites
        // it with the server total.
        mJoinMembers.setText(getString(R.string.reward_join_members, Integer.toString(mRewardDetail.getJoinInfos().size())));
        mRemainMoney.setText(mRewardDetail.getRemainMoney());
        mPostTItle.setText(mRewardDetail.getPostTitle());

        // Only the owner sees the pay section. The distribution section is hidden for everyone
        // else, and also hidden below when nobody has been rewarded.
        if (mUser.getLoginId() != mRewardDetail.getUserId()) {
            mPayLayout.setVisibility(View.GONE);
            mDisLayout.setVisibility(View.GONE);
        } else {
            mPayLayout.setVisibility(View.VISIBLE);
        }
        if (mRewardDetail.getRewardUsers().size() == 0) {
            mDisLayout.setVisibility(View.GONE);
        }
        // With no rewarded users the obtain section and its separator bar are hidden; otherwise
        // the header shows getTotalRewards, which can be larger than the list.
        if (mRewardDetail.getRewardUsers().size() == 0) {
            mObtainLayout.setVisibility(View.GONE);
            mBar2.setVisibility(View.GONE);
        } else {
            mRewardObtainMembers.setText(getString(R.string.reward_obtain_members, Integer.toString(mRewardDetail.getTotalRewards())));
            // At most five rewarded users get inline rows. mLayoutRewardObtain is looked up and
            // cleared once before the loop, so the rows and the more row go into an empty layout.
            mLayoutRewardObtain = findViewById(R.id.layout_reward_obtain);
            mLayoutRewardObtain.removeAllViews();
            for (int i = 0; i < mRewardDetail.getRewardUsers().size(); i++) {
                if (i < 5) {
                    RewardDetail.RewardUser rewardUser = mRewardDetail.getRewardUsers().get(i);
                    // Each row is inflated without a parent and colored through StyleUtils as it
                    // is built.
                    View itemView = LayoutInflater.from(this).inflate(R.layout.item_reward_obtain_member, null);
                    ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
                    TextView userName = (TextView) itemView.findViewById(R.id.user_name);
                    TextView obtain = (TextView) itemView.findViewById(R.id.reward_obtain);
                    itemView.setBackgroundColor(StyleUtils.getAppBackgroundColor(getApplication(), R.color.white));
                    userName.setTextColor(StyleUtils.getColor(getApplication(), R.color.color_888888, R.color.color_000000));
                    obtain.setTextColor(StyleUtils.getColor(getApplication(), R.color.color_99672e, R.color.color_ff9343));
                    userName.setText(rewardUser.getUserName());
                    obtain.setText(getString(R.string.reward_obtain, rewardUser.getReward()));
                    AvatarImageUtils.showNoteContentAvatar(this, avatar, rewardUser.getUserId(), null);
                    mLayoutRewardObtain.addView(itemView);
                }
            }
            // The more row depends on the total count, not the list size: with 8 total rewards and
            // 5 users listed, five rows and then the more row are added. Tapping it opens the join
            // list screen with the task id and the total.
            if (mRewardDetail.getTotalRewards() > 5) {
                View moreView = LayoutInflater.from(this).inflate(R.layout.item_reward_obtain_more, null);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityBuilder.showRewardJoinListActivity(RewardDetailActivity.this, mTaskId, mRewardDetail.getTotalRewards());
                    }
                });
                mLayoutRewardObtain.addView(moreView);
            }
        }
        showJoinUsers(mRewardDetail);
    }

    /**
     * Puts the joined users into the horizontal list, or the first six plus one extra entry when
     * there are more, and then sets a new adapter. With a null detail the adapter gets an empty
     * list and the count text is left as it was.
     */
    private void showJoinUsers(RewardDetail detail) {
        // Horizontal scrolling is turned off, so the row shows only the items that fit.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);

        List<RewardDetail.JoinInfo> listToShow = new ArrayList<>();
        // Extra entry with user id 0, appended only when more than six users have joined.
        RewardDetail.JoinInfo joinInfo = new RewardDetail.JoinInfo();
        joinInfo.setUserId(0);

        if (detail != null) {
            List<RewardDetail.JoinInfo> listRaw = detail.getJoinInfos();
            mRecyclerView.setVisibility(View.VISIBLE);

            // With no joined users the list is hidden and the adapter still gets an empty list;
            // with seven or more it gets the first six followed by the extra entry; otherwise it
            // gets all of them.
            if (listRaw.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
            } else if (listRaw.size() > 6) {
                listToShow = listRaw.subList(0, 6);
                listToShow.add(joinInfo);
            } else {
                listToShow.clear();
                listToShow.addAll(listRaw);
            }

            int total = detail.getTotal();

            // The server total is shown only when both the total and the list are non-zero: a
            // total of 12 with three entries shows 12, and a total of 5 with no entries shows 0.
            mJoinMembers.setText(total != 0 && listRaw.size() != 0 ? getString(R.string.reward_join_members, total) : getString(R.string.reward_join_members, 0));
        }

        mTakeRewardAdapter = new TakeRewardAdapter(this, listToShow, mAvatarAdapterHelper, mTaskId);
        mRecyclerView.setAdapter(mTakeRewardAdapter);
    }

    /**
     * Opens the rules page with JavaScript enabled, in a WebView set as the content of a dialog.
     */
    private void showRewardState() {
        WebView webview = new WebView(this);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl("http://task.ralvonex.cn/rule.jsp");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return true;
                }
                try {
                    //对特殊的协议做处理
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String newUrl = "http://" + url;
                return true;
            }
        });
        new AlertDialog.Builder(this).setView(webview).show();
    }

    @Override
    protected String getRequestType() {
        return mTypeReqRewardDetail;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reward_detail;
    }

    @Override
    protected void initView() {
        super.initView();
        // Read before any request is sent, because both connector calls need it.
        mTaskId = getIntent().getStringExtra(Constants.CONSTANT_REWARD_ORDERID);
        if (mConfiguration == null) {
            mConfiguration = ApplicationController.getConfiguration(this);
        }
        mUpbarView.setWindowTitle("");
        mUpbarView.setCenterButtonText(R.string.reward_detial_title);
        mUpbarView.setRightButtonText(R.string.reward_detial_right);
        mRewardStatus = findViewById(R.id.reward_status);
        mRemainMoney = findViewById(R.id.remain_money);
        mTotalMoney = findViewById(R.id.total_money);
        mJoinMembers = findViewById(R.id.join_members);
        mPostTItle = findViewById(R.id.post_title);
        mTxtRewardPay = findViewById(R.id.txt_reward_pay);
        mTxtRewardObtain = findViewById(R.id.txt_reward_obtain);
        mAddReward = findViewById(R.id.btn_add_reward);
        mAddReward.setOnClickListener(this);
        mPostTItle.setOnClickListener(this);
        mRewardObtainMembers = findViewById(R.id.reward_obtain_members);
        mMainView = findViewById(R.id.view_main);
        // Stays hidden until processDetailData has detail data to show.
        mMainView.setVisibility(View.GONE);
        mRootLayout = findViewById(R.id.layout_root);
        mDisLayout = findViewById(R.id.layout_dis);
        mDisLayout.setOnClickListener(this);
        mPayLayout = findViewById(R.id.layout_pay);
        mPayLayout.setOnClickListener(this);
        mObtainLayout = findViewById(R.id.layout_obtain);
        mObtainLayout.setOnClickListener(this);
        mTopLayout = findViewById(R.id.top_bar);
        mBar1 = findViewById(R.id.bar_1);
        mBar2 = findViewById(R.id.bar_2);
        mBar3 = findViewById(R.id.bar_3);
        mBar4 = findViewById(R.id.bar_4);
        mRecyclerView = findViewById(R.id.recycler_view);
        mAvatarAdapterHelper = new AvatarAdapterHelper(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_dis) {
            ActivityBuilder.showRewardObtainListActivity(this, mTaskId);
        } else if (v.getId() == R.id.btn_add_reward) {
            requestData(mTypeAddReward);
        } else if (v.getId() == R.id.layout_pay) {
            ActivityBuilder.showRewardPayListActivity(this, mRewardDetail.getPayInfos());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onNightModeChanged() {
        mRootLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this, R.color.white));
        mUpbarView.onNightModeChanged();
        mRewardStatus.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_308ee3));
        mRemainMoney.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_ff9343));
        mTotalMoney.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_ff9343));
        mRewardObtainMembers.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
        mPostTItle.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000));
        mJoinMembers.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
        mTxtRewardPay.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000));
        mTxtRewardObtain.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000));
        mBar1.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_efefef));
        mBar2.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_efefef));
        mBar3.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_efefef));
        mBar4.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_efefef));
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    @Override
    public void onUpbarButtonClick(View item, int position, String text) {
        if (position == 1) {
            showRewardState();
            return;
        }
        super.onUpbarButtonClick(item, position, text);
    }

    @Override
    protected void processRequestData(String requestType, Object data) {
        if (data != null) {
            if (requestType.equals(mTypeReqRewardDetail)) {
                mRewardDetail = (RewardDetail) data;
                processDetailData();
            } else if (requestType.equals(mTypeAddReward)) {
                RewardResultBo resultBo = (RewardResultBo) data;
                if (resultBo.getLimitRemainCount() != 0) {
                    setResult(REWARD_MORE);
                    finish();
                } else {
                    ToastUtil.showToast(this, "追加悬赏已超7次，不可再追加");
                }

            }
        }
    }

    @Override
    protected ClientRecvObject sendRequestData(String requestType) {
        if (requestType.equals(mTypeReqRewardDetail)) {
            return ForumConnector.getRewardDetail(this, mTaskId);
        } else if (requestType.equals(mTypeAddReward)) {
            return RewardConnector.rewardState(this, mUser, mTaskId);
        }
        // Any other request type sends nothing and returns null.
        return null;
    }

}
