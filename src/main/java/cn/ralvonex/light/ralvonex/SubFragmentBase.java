/*
 * Base fragment for the forum home page and its sub-pages, built around one pull-to-refresh list
 * and a header hint line. On first view creation it inflates the subclass layout once and finds
 * the hint TextView and the list. It then lets the subclass build its content, wires the pull,
 * scroll, click and network-error listeners, and finally lets initData choose between a no-network
 * view, a login view, cached data or loadData. Subclasses supply the layout, loading and page
 * refresh. The base keeps the page number and last refresh time that throttle refreshes, and a
 * handler delivers delayed messages that end a refresh and slide the hint away.
 */
package cn.ralvonex.light.ralvonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.cache.ReadCache;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.reader.ui.main.MainReaderActivity;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.user.MyUserManager;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.ErrorView;
import cn.ralvonex.light.view.ProgressView;
import cn.ralvonex.log.Log;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ToastUtil;

/**
 * 天涯论坛首页及子页面的基类
 */
public abstract class SubFragmentBase extends Fragment implements Handler.Callback {
    private static final String TAG = SubFragmentBase.class.getSimpleName();

    /**
     * Values of msg.what that handleMessage acts on; both are only ever sent with a delay through
     * mHandler.
     */
    private static final int MSG_RESET_SLIP = 1000;
    private static final int MSG_HIDE_HEADER_VIEW = 1001;
    /**
     * Highest page a pull-up may request freely; past it the page is pinned here and the
     * one-minute throttle decides.
     */
    private static final int MAX_REFRESH_PAGE_NO = 5;
    private static final int RESET_SLIP_MILLIS = 200;
    /**
     * 60,000 ms, the minimum gap between accepted refreshes.
     */
    private static final int REFRESH_INTERVAL_MILLIS = 1000 * 60;
    /**
     * Handler bound to the looper of the thread that constructs the fragment, with this fragment
     * as its callback.
     */
    protected final Handler mHandler = new Handler(Looper.myLooper(), this);
    protected ConfigurationEx mConfiguration; // 本地配置信息
    protected TextView mHeaderView; // 刷新状态提示View
    protected PullToRefreshListView mListView; // 文章列表
    private View mRootView;
    /**
     * These three flags default to true and are only read from initialize onward, so setters must
     * run before onCreateView to change the first load.
     */
    private boolean mNeedLogin = true;
    private boolean mNeedHeaderView = true;
    private boolean mNeedNetwork = true;
    private boolean mIsNightMode = false; // 是否夜间模式
    /**
     * Zero means no refresh has been stamped yet, which lets the first pull-down through
     * unconditionally.
     */
    private long mLastRefreshMillis = 0; // 上次刷新的时间戳
    protected boolean mIsArticleOpened = false; // 是否已打开文章
    protected int mCurPageNo = 1; // 当前页面号
    /**
     * Captured when the fragment is constructed and compared by reference in checkUserChanged.
     */
    protected User mUser = MyUserManager.getCurrentUser();


    /**
     * Only the TO_OTHER state acts: it opens login for result when logged out, otherwise it flags
     * the reader as new and opens it on page index 1; the slide animation is applied in both
     * cases.
     */
    private void handlePullEvent(Activity activity, final PullToRefreshBase refreshView, PullToRefreshBase.State state,
                                PullToRefreshBase.Mode direction) {
        if (state == PullToRefreshBase.State.TO_OTHER) {
            if (!LoginUserManager.isLogined(mConfiguration)) {
                ActivityBuilder.showLoginActivityForResult(activity, 2, 102);
            } else {
                SharedPreUtils.getInstance().putBoolean(
                        "is_my_reader_new",
                        true);
                Intent intent = new Intent(activity, MainReaderActivity.class);
                intent.putExtra("view_page_index", 1);
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.slide_top_in, R.anim.slide_bottom_out);
        }
    }

    private void onLastItemVisible() {
        mListView.showFooterRefreshing();
    }

    /**
     * Reloads only when login matters and the current User object is a different reference, so a
     * new object for the same user also triggers loadData.
     */
    private void checkUserChanged() {
        Log.d(TAG, "checkUserChanged@" + getClass().getSimpleName() + ": " + mNeedLogin + "/"
                + (mUser == null ? null : mUser.getUserName()) + "/"
                + (MyUserManager.getCurrentUser() == null ? null : MyUserManager.getCurrentUser().getUserName()));
        if (!mNeedLogin) {
            return;
        }

        User user = MyUserManager.getCurrentUser();
        if (user != mUser) {
            mUser = user;
            loadData();
        }
    }

    /**
     * Ends the refresh and shows the "no update" hint instead of an error view.
     */
    private void handleNetworkError() {
        Log.d(TAG, "onNetworkError@" + getClass().getSimpleName());
        if (mNeedHeaderView) {
            resetHeaderView(0);
        }
        mListView.onRefreshComplete();
    }

    /**
     * Positions that yield null or a non-ForumNote object (such as the footer) are ignored; one
     * statistic is recorded, chosen in the order activity, sticky, has videos, plain note.
     */
    private void onItemClicked(Activity activity, AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }

        if (!(object instanceof ForumNote)) {
            return;
        }

        ForumNote note = (ForumNote) object;
        if (note.isActivity()) {
            UserEventStatistics.stateNewMicroBBSEvent(activity, R.string.stat_microbbs_recommand_activity);
        } else if (note.isStickFlag()) {
            UserEventStatistics.stateNewMicroBBSEvent(activity, R.string.stat_new_microbbs_click_stick_recommand);
        } else if (note.getVideoInfoList() != null && !note.getVideoInfoList().isEmpty()) {
            UserEventStatistics.stateNewMicroBBSEvent(activity, R.string.stat_microbbs_recommand_shortvideo);
        } else {
            UserEventStatistics.stateNewMicroBBSEvent(activity, R.string.stat_microbbs_recommand_forumnote);
        }

        if (!note.isReaded()) {
            note.setReaded(true);
        }
        openArticle(note);
    }

    private void onLoginClicked(Activity activity, View view) {
        if (!hasNetwork()) {
            showNoNetworkToast();
        } else {
            ActivityBuilder.showLoginActivityForResult(activity, 2, 109);
        }
    }

    /**
     * Retry checks run in order: network first, then login when required, and only then loadData.
     */
    private void onRetryClicked(View view) {
        if (!hasNetwork()) {
            Log.e(TAG, "showNoNetworkView@" + getClass().getSimpleName());
            showNoNetworkToast();
        } else if (mNeedLogin && !isLogined()) {
            showLoginView();
        } else {
            loadData();
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void initContentView(View contentView);

    protected abstract void loadData();

    /**
     * Receives 1 on pull-down and the incremented page on pull-up.
     */
    protected abstract void refreshData(int pageNo);

    public abstract void refreshListView();

    /**
     * Returning true means cached content was shown, which stops initData from loading.
     */
    protected abstract boolean showDataFromCache();

    /**
     * Accepting a refresh also stamps the time, so every true result starts a new one-minute
     * window. Example: stamp 0 gives true; 30 s after a stamp gives false and leaves the stamp; 61
     * s after gives true and moves it.
     */
    protected boolean canPullDownRefresh() {
        Log.d(TAG, "canPullDownRefresh@" + getClass().getSimpleName() + ": " + mCurPageNo);
        long now = System.currentTimeMillis();
        if (mLastRefreshMillis == 0) {
            mLastRefreshMillis = now;
            return true;
        } else {
            if (now - mLastRefreshMillis > REFRESH_INTERVAL_MILLIS) {
                mLastRefreshMillis = now;
                return true;
            }
            return false;
        }
    }

    /**
     * Example: a pull-up to page 3 passes. At page 6 the page is pinned to 5, and a zero stamp is
     * first set to now, so that first overflow is refused because zero time has elapsed.
     */
    protected boolean canPullUpRefresh() {
        Log.d(TAG, "canPullUpRefresh@" + getClass().getSimpleName() + ": " + mCurPageNo);
        if (mCurPageNo <= MAX_REFRESH_PAGE_NO) {
            return true;
        }
        mCurPageNo = MAX_REFRESH_PAGE_NO;

        if (mLastRefreshMillis == 0) {
            mLastRefreshMillis = System.currentTimeMillis();
        }

        return canPullDownRefresh();
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        Log.d(TAG, "handleMessage@" + getClass().getSimpleName() + ": " + msg.what);
        switch (msg.what) {
            case MSG_RESET_SLIP:
                resetListViewState();
                break;
            case MSG_HIDE_HEADER_VIEW:
                // The slide-out only runs while the list is idle (RESET); during a pull it
                // re-checks 2 s later through hideHeadView.
                if (mListView.getState() == PullToRefreshBase.State.RESET) {
                    mHeaderView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each posted step raises the top margin by 5 px until it reaches
                            // minus the height. Then the view is hidden and the margin is set back
                            // to 0 so the next show starts in place. For example, a height of 40
                            // takes 8 steps.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
                            int margin = params.topMargin;
                            if (margin > -params.height) {
                                margin -= 5;
                                params.topMargin = margin;
                                mHeaderView.setLayoutParams(params);
                                mHeaderView.post(this);
                            } else {
                                mHeaderView.setVisibility(View.GONE);
                                params.topMargin = 0;
                                mHeaderView.setLayoutParams(params);
                            }
                        }
                    });
                } else {
                    hideHeadView();
                }
                break;
            default:
                break;
        }
        return false;
    }

    protected boolean hasNetwork() {
        return ContextUtils.checkNetworkConnection(getActivity());
    }

    protected void hideHeadView() {
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_HEADER_VIEW, 2000);
    }

    protected void hideListView() {
        mListView.setVisibility(View.GONE);
    }

    /**
     * Gate order: network when required, then login by current user, then load. When the network
     * is not required, cached data wins. Offline with a cache gives only a toast, and offline
     * without one gives the no-network view.
     */
    protected void initData() {
        Log.d(TAG, "initData@" + getClass().getSimpleName());
        if (getActivity() == null) {
            return;
        }

        Log.d(TAG, "mNeedNetwork@" + getClass().getSimpleName() + ": " + mNeedNetwork);
        if (mNeedNetwork && !hasNetwork()) {
            showNoNetworkView(null);
            return;
        }

        Log.d(TAG, "mNeedLogin@" + getClass().getSimpleName() + ": " + mNeedLogin);
        if (mNeedLogin && MyUserManager.getCurrentUser() == null) {
            showLoginView();
            return;
        }

        if (mNeedNetwork) {
            if (!hasNetwork()) {
                showNoNetworkView(null);
                return;
            }
        } else {
            if (showDataFromCache()) {
                if (!hasNetwork()) {
                    showNoNetworkToast();
                }
                return;
            }

            if (!hasNetwork()) {
                showNoNetworkView(null);
                return;
            }
        }

        Log.d(TAG, "loadData@" + getClass().getSimpleName());
        loadData();
    }

    /**
     * Adds a footer and sets labels; the second setRefreshingLabel applies only to pull-from-end,
     * giving pull-up its own text.
     */
    protected void initListView() {
        Log.d(TAG, "initListView@" + getClass().getSimpleName());
        final Activity activity = getActivity();
        View footerView = LayoutInflater.from(activity).inflate(R.layout.prefer_list_footer_view, null);
        mListView.setTag(true);
        final ListView listView = mListView.getRefreshableView();
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        mListView.setRefreshingLabel("刷新中...");
        mListView.setPullLabel(activity.getString(R.string.Hot_QA_pull_to_refresh_PullLabel_label));
        mListView.setBeZierViewEnable(false);
        mListView.setOnPullEventListener((refreshView, state, direction) -> {
            handlePullEvent(activity, refreshView, state, direction);
        });
        mListView.setRefreshingLabel(activity.getString(R.string.blog_pull_to_refresh_refreshing_label), PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnLastItemVisibleListener(() -> onLastItemVisible());

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Shows the footer spinner when a touch scroll starts with the last visible item
                // three from the end. For example, with 20 items the last visible position must be
                // 17.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && view.getLastVisiblePosition() == view.getCount() - 3) {
                    mListView.showFooterRefreshing();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mListView.setOnNetworkErrorListener(() -> handleNetworkError());
        final String className = getClass().getSimpleName();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                Log.d(TAG, "onPullDownToRefresh@" + className);
                // Pull-down always restarts at page 1. If the throttle refuses, the hint shows "no
                // update", the refresh ends now and MSG_RESET_SLIP ends it again 200 ms later.
                mCurPageNo = 1;
                if (!canPullDownRefresh()) {
                    if (mNeedHeaderView) {
                        resetHeaderView(0);
                    }
                    mListView.onRefreshComplete();
                    mHandler.sendEmptyMessageDelayed(MSG_RESET_SLIP, RESET_SLIP_MILLIS);
                    return;
                }
                UserEventStatistics.stateNewMicroBBSEvent(activity, R.string.stat_microbbs_recommand_pull_donw);
                refreshData(mCurPageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                Log.d(TAG, "onPullUpToRefresh@" + className);
                // The page is incremented before the check; on refusal it stays pinned at
                // MAX_REFRESH_PAGE_NO.
                mCurPageNo++;
                if (!canPullUpRefresh()) {
                    if (mNeedHeaderView) {
                        resetHeaderView(0);
                    }
                    mListView.onRefreshComplete();
                    mHandler.sendEmptyMessageDelayed(MSG_RESET_SLIP, RESET_SLIP_MILLIS);
                    return;
                }
                UserEventStatistics.stateNewMicroBBSEvent(activity, R.string.stat_microbbs_recommand_pull_up);
                refreshData(mCurPageNo);
            }
        });
    }

    /**
     * Configuration and views are looked up before initContentView so subclasses can use them, and
     * listeners are set before initData. Without an activity nothing is set up and mListView stays
     * null.
     */
    protected void initialize(View rootView) {
        Log.d(TAG, "initialize@" + getClass().getSimpleName());
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mConfiguration = ApplicationController.getConfiguration(activity);
        mHeaderView = (TextView) rootView.findViewById(R.id.tv_updatenum);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);

        initContentView(rootView);
        initListView();
        setListViewItemClickListener();
        initData();
    }

    protected boolean isLogined() {
        return MyUserManager.isLogined();
    }

    /**
     * The root view is kept across view recreation, so initialize and the first load run only once
     * per fragment instance.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView@" + getClass().getSimpleName() + ": " + (mRootView == null ? null : "true"));

        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutResId(), null);
            initialize(mRootView);
        }

        return mRootView;
    }

    /**
     * Reads mIsNightMode, which onResume updates before calling this; list dividers are removed in
     * both modes.
     */
    protected void onNightModeChanged() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Log.d(TAG, "onNightModeChanged@" + getClass().getSimpleName() + ": " + mIsArticleOpened);
        int background = StyleUtils.getAppBackgroundColor(activity, mIsNightMode);
        if (mHeaderView != null) {
            mHeaderView.setBackgroundColor(background);
        }
        if (mListView != null) {
            mListView.setNightModeChanged();
            ListView listView = mListView.getRefreshableView();
            if (listView != null) {
                listView.setDivider(null);
                listView.setBackgroundColor(background);
            }
        }
    }

    /**
     * The branches are exclusive: a night-mode change takes priority over returning from an
     * article, and user changes are only checked when neither applies.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e(TAG, "onResume@" + getClass().getSimpleName() + ": " + mIsNightMode + "/" + Global.UserInfo.NightMode);
        if (mIsNightMode != Global.UserInfo.NightMode) {
            mIsNightMode = Global.UserInfo.NightMode;
            onNightModeChanged();
            refreshListView();
        } else if (mIsArticleOpened) {
            mIsArticleOpened = false;
            refreshListView();
        } else {
            checkUserChanged();
        }
    }

    /**
     * mIsArticleOpened is set before any check, so even a refused link causes a list refresh on
     * the next resume. Non-recommended notes skip link checks and open with isNativeNote false.
     */
    protected void openArticle(ForumNote note) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        mIsArticleOpened = true;
        boolean isNativeNote = false;
        if (note.isRecommend()) {
            if (TextUtils.isEmpty(note.getArticleLink())) {
                ToastUtil.showToast(activity, R.string.note_empty_noexits);
                return;
            }

            boolean isRalvonexNote = true;
            // The scheme is stripped so links can be prefix-matched against the native URL list;
            // the first matching prefix decides, and only entries 3 and 4 mark the note as native.
            String articleUrl = note.getArticleLink().replaceFirst("http://", "");
            articleUrl = articleUrl.replaceFirst("https://", "");
            articleUrl = articleUrl.trim();
            for (String nativeUrl : Constants.NOTE_NATIVE_URLS) {
                if (articleUrl.startsWith(nativeUrl)) {
                    isRalvonexNote = false;
                    if (nativeUrl.equals(Constants.NOTE_NATIVE_URLS[3]) || nativeUrl.equals(Constants.NOTE_NATIVE_URLS[4])) {
                        isNativeNote = true;
                    }
                    break;
                }
            }

            // 非原生打开的链接：天涯站内链接用网页打开，否则提示帖子不存在
            if (isRalvonexNote) {
                // Unmatched links that contain "ralvonex" open in the web view with the original,
                // unstripped link.
                if (articleUrl.contains("ralvonex")) {
                    ActivityBuilder.showWebActivity(activity, note.getArticleLink(), WebViewActivity.WebViewEnum.WEB);
                } else {
                    ToastUtil.showToast(activity, R.string.note_empty_noexits);
                }
                return;
            }
        }

        // The note is tagged with a fixed source before opening, and its id is recorded as read
        // afterwards.
        CurrentSource currentSource = new CurrentSource();
        currentSource.source_1 = "forumStand/hotw";
        note.setSource(currentSource.getSource());
        ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, note, true, isNativeNote, isNativeNote);
        ReadCache.setRead(activity, String.valueOf(note.getNoteId()));
    }

    protected void removeEmptyView() {
        mListView.removeEmptyView();
    }

    /**
     * A size of 0 shows the "no update" text, and any other size is formatted into the
     * update-count text (for example 12 new items). Either way the hint is shown and hidden again
     * after 2 s.
     */
    protected void resetHeaderView(int size) {
        Log.d(TAG, "resetHeaderView@" + getClass().getSimpleName());
        if (!mNeedHeaderView) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (mHeaderView == null) {
            return;
        }

        if (size == 0) {
            mHeaderView.setText(activity.getResources().getString(R.string.like_noupdate));
        } else {
            mHeaderView.setText(String.format(activity.getResources().getString(R.string.hot_qa_update_num), size));
        }

        mHeaderView.setVisibility(View.VISIBLE);
        hideHeadView();
    }

    /**
     * Null-checked because it runs from a delayed message.
     */
    protected void resetListViewState() {
        Log.d(TAG, "resetListViewState@" + getClass().getSimpleName());
        if (mListView == null) {
            return;
        }

        mListView.onRefreshComplete();
    }

    protected void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * The listener captures the activity current at setup time.
     */
    protected void setListViewItemClickListener() {
        Log.d(TAG, "setListViewItemClickListener@" + getClass().getSimpleName());
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        mListView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(activity, parent, view, position, id));
    }

    protected void setNeedHeaderView(boolean needHeaderView) {
        mNeedHeaderView = needHeaderView;
    }

    protected void setNeedLogin(boolean needLogin) {
        mNeedLogin = needLogin;
    }

    protected void setNeedNetwork(boolean needNetwork) {
        mNeedNetwork = needNetwork;
    }

    /**
     * Each show* method removes the previous empty view first, so the list holds at most one of
     * login, error, no-data or progress.
     */
    protected void showLoginView() {
        Log.d(TAG, "showLoginView@" + getClass().getSimpleName());
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        removeEmptyView();
        mListView.setEmptyView(ErrorView.getNeedLoginView(activity, view -> onLoginClicked(activity, view)));
    }

    /**
     * Fixed message for the network-error variant of the same view that onRetryClicked serves.
     */
    protected void showNetworkErrorView() {
        showNoNetworkView("网络好像出了点问题，请“点击刷新”重试。");
    }

    protected void showNoDataView(@NonNull String text) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        removeEmptyView();
        mListView.setEmptyView(ErrorView.getNoDataView(activity, text));
    }

    protected void showNoNetworkToast() {
        Log.e(TAG, "showNoNetworkToast@" + getClass().getSimpleName() + ": ");
        ContextUtils.showToastLong(getContext(), R.string.noconnection);
    }

    protected void showNoNetworkView(@Nullable String text) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        removeEmptyView();
        mListView.setEmptyView(ErrorView.getNetworkErrorView(activity, text, view -> onRetryClicked(view)));
    }

    /**
     * Unlike the other show* methods, this has no activity check and uses getContext directly.
     */
    protected void showProgressView() {
        Log.d(TAG, "showProgressView@" + getClass().getSimpleName());
        removeEmptyView();
        mListView.setEmptyView(new ProgressView(getContext()));
    }
}
