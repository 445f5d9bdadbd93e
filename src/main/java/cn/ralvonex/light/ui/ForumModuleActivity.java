/*
 * Shows one forum board: a header with article and reply counts, moderators and a mark button, up
 * to three sticky-note rows, one swipeable pull-to-refresh list per tab, banner and icon ads, and
 * a search overlay in the action bar. onCreate resolves the board from a "bbsList" deep link or
 * from the "constant_data" extra, builds the views, then either restores saved state or loads
 * cached and fresh data. Network work goes through LoadDataAsyncTaskEx with a TaskData type code:
 * onGetAsyncLoadData makes the connector call and onGetAsyncLoadDataCompleted applies the result
 * to the views. moduleEntity, mModuleInfo, mMarkList and mIsMark are shared by the loading,
 * marking and header code. The list paging itself is delegated to ForumModuleListHelper, which
 * calls back through mForumModuleListCallBack.
 */
package cn.ralvonex.light.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CommonNoteBase;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumModuleInfoBo;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ModuleManager;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.AdapterPhoneConfig;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.HorizontalListViewAdapter;
import cn.ralvonex.light.adapter.LiveAnchorLoopScrollAdapter;
import cn.ralvonex.light.bo.AnchorRankingBo;
import cn.ralvonex.light.bo.CyAdvertisement;
import cn.ralvonex.light.bo.RefreshPreferViewEvent;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.AdDestroy;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.cyadvertisement.ThirdAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.LoadDspAdTask;
import cn.ralvonex.light.cyadvertisement.tt.TouTiaoAdManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ForumModuleListHelper;
import cn.ralvonex.light.module.StateListDrawableEnum;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableHelper;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableLayout;
import cn.ralvonex.light.tab.SearchFragment;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.HorizontalListView;
import cn.ralvonex.light.widget.AutoScrollViewPagerHelper;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.FocusConnector;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * ForumModule的Activity
 */
public class ForumModuleActivity extends ActionBarCenterToastActivityBase implements
        AdapterView.OnItemClickListener, AsyncLoadDataListener, ForumTabGroupView.IForumButtonSelectedListener,
        ViewPager.OnPageChangeListener, CyAdvertisementCallBack, View.OnClickListener, ScrollableHelper.ScrollableContainer,
        AdapterView.OnItemSelectedListener, CyAdDspCallBack, LiveAnchorLoopScrollAdapter.OnViewClickListener {
    /**
     * Preference key under which onCreate saves the board name with configuration.saveCustomString
     * on every fresh or restored open that reaches the end of onCreate.
     */
    public static final String KEY_RECENT_VISIT_MODULE = "CONFIG_RECENT_VISIT_MODULE_KEY";
    private static final String TAG = ForumModuleActivity.class.getSimpleName();
    /**
     * Marker passed as the TaskData object when the mark button is pressed while the mark state is
     * unknown; refreshModuleInfo sees a non-null action and then calls addMark if the board turns
     * out to be unmarked.
     */
    private static final String CHECK_MARK = "check_mark";
    /**
     * TaskData type codes that onGetAsyncLoadData and onGetAsyncLoadDataCompleted switch on; they
     * must stay distinct from each other and from type 0, which the list helper callback checks.
     */
    private static final int LOAD_MODULE_INFO = 1;
    private static final int ADD_MARK_TYPE = 3;
    private static final int REMOVE_MARK_TYPE = 4;
    private static final int GET_WEEK_HOT_NOTE = 5;
    private static final int GET_STICK_NOTE = 6;
    private static final int GET_AUTHOR_LIST = 7;
    /**
     * Page size for the week-hot-note request; the request always asks for page 1.
     */
    private static final int PAGE_SIZE_WEEK_HOT_NOTE = 20;
    /**
     * Moderators shown by mManagerListViewAdapter; refreshModuleInfo caps it at four real entries
     * plus one placeholder, and it is written to and read back from the instance state as
     * "instance_state2".
     */
    private final List<Entity> mOwnerNameList = new ArrayList<>();
    /**
     * Boards the user has collected, refilled by the LOAD_MODULE_INFO task; refreshModuleInfo
     * compares each entry's id with the board's category id to decide mIsMark.
     */
    private final List<Entity> mMarkList = new ArrayList<>();
    /**
     * The three sticky-note rows found in initView; row index i shows and opens mStickNoteList
     * entry i.
     */
    private final View[] mStickItemViews = new View[3];
    private final List<Entity> mStickNoteList = new ArrayList<Entity>();
    /**
     * The two "diamond" note rows, paired by index with mDiamondList the same way the sticky rows
     * pair with mStickNoteList.
     */
    private final View[] mDiamondViews = new View[2];
    private final List<Entity> mDiamondList = new ArrayList<Entity>();
    protected DisplayImageOptions mOptions;
    /**
     * Tab ids from R.array.modulechannel_values; position i is ViewPager page i, the key of that
     * page's list in mListViewMaps, and the id passed to the list helper.
     */
    private String[] mTabTypes;
    /**
     * Initial tab index from the "constant_value" extra, 0 when absent; any value outside 1 to
     * mTabTypes.length-1 is ignored when choosing the tab.
     */
    private int toTabNumber;
    private ForumTabGroupView mTopTabGroupView;
    private boolean mEmptyIsVisible = false;
    private EmptyViewHelper mEmptyViewHelper;
    private View mEmptyView;
    private View mHederInfo;
    private ImageView mModuleIcon;
    private TextView mArticleNumberTv;
    private TextView mReplyNumberTv;
    private ForumModule moduleEntity;
    private ImageView mAdIcon;
    private ArrayList<View> mPullViewList;
    private PtrFrameLayout mPtrFrame;
    private RelativeLayout adBannerContainer;
    private ConfigurationEx configuration;
    private HorizontalListViewAdapter mManagerListViewAdapter;
    /**
     * Three states: null means not yet known (the mark button then reloads module info first),
     * TRUE and FALSE drive the button text and which mark task runs.
     */
    private Boolean mIsMark = null;// 专栏是否收藏标志
    private TextView mMarkModuleTv;
    private ForumViewPager mViewPager;
    private AbsListView mListView;
    /**
     * Always answers true; the same instance is registered in initView and unregistered in
     * onDestroy, so it must stay a single final object.
     */
    private final ForumViewPager.PagerScrollListener mPagerScrollListener = () -> true;
    private LinearLayout mSearchFragmentLayer;
    private SearchView mSearchView;
    private View mSearchLayout;
    private MenuItem mSearchItem;
    private SearchFragment mSearchFragment;
    private CyAdvertisement mCyAdvertisement = null;
    private ImageView mWeekHotNoteImg;
    private LinearLayout mWeekHotNoteLayout;
    private TextView mWeekHotNoteTitle;
    private View mWeekHotNoteDivider;
    private TextView mTvPost;
    private PopupWindow mSearchOrderPopupWindow;
    private String adUrl = null;

    /**
     * Search sort order chosen in the order popup, 0 to 4 in the order of the popup entries,
     * exposed through getSelectedNavigationIndex.
     */
    private int mOrderCount = 0;
    /**
     * Whether scrolling has hidden the title, so that closing the search overlay restores the
     * title in the same state.
     */
    private boolean isTitleHide = false;
    private View mContentView;
    /**
     * True while the search overlay is shown; onBackPressed and onSearchFragmentShowBackPressed
     * use it to close search before leaving the screen.
     */
    private boolean mIsShowSearchFragment = false;
    /**
     * Tab id to pull list map, filled in initView and handed to the list helper in onCreate.
     */
    private HashMap<String, PullToRefreshListView> mListViewMaps;
    /**
     * Board details from the cache in onCreate or from a LOAD_MODULE_INFO result; the mark and
     * unmark tasks return nothing while it is null.
     */
    private ForumModuleInfoBo mModuleInfo;
    private Disposable mDisposable;  // 精彩帖子订阅
    private Disposable mNoteStickDisposable;    // 置顶帖订阅
    /**
     * Callback from the list helper: every list load first triggers a module-info reload, and
     * after a type 0 load the result decides how the empty view is shown.
     */
    private final ForumModuleListHelper.ForumModuleListCallBack mForumModuleListCallBack = new ForumModuleListHelper.ForumModuleListCallBack() {

        @Override
        public void onBeforeLoadData() {
            reloadModuleInfo(null);
        }

        @Override
        public void onAfterLoadData(TaskData taskData, ClientRecvObject clientRecvObject) {
            if (taskData.getType() == 0) {
                boolean isError = false;
                // A null result counts as a failure with no message, so it never matches the two
                // known texts below.
                if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                    String errText = clientRecvObject == null ? null : clientRecvObject.getMessage();

                    // These two server messages say the board has no (essence) posts; for them
                    // isError becomes true and updateEmptyView(false) skips the forced empty view,
                    // while any other failure passes true and shows it first.
                    if ("本版暂未提供精华帖子，请返回阅读".equals(errText) || "本版暂未无帖子，请返回阅读".equals(errText)) {
                        isError = true;
                    }
                    updateEmptyView(!isError);

                } else {
                    updateEmptyView(false);
                }
            }
        }

    };
    /**
     * Minimum change, in pixels, of the first row's top offset before a scroll within the same row
     * counts as up or down; onCreate takes it from a dimension resource.
     */
    private int mScrollThreshold;
    private View mView;
    private AutoScrollViewPagerHelper mLiveRankHelper;
    private ForumModuleListHelper mForumModuleListHelper;
    private ImageView ivBack;
    private ImageView ivOrder;
    /**
     * Top offset of the first visible row at the last scroll event, compared with the new offset
     * to detect small scrolls.
     */
    private int mLastScrollY;
    /**
     * First visible position at the last scroll event; a change of row decides direction by index
     * alone.
     */
    private int mPreviousFirstVisibleItem;
    private ScrollableLayout mScrollLayout;
    private List<Entity> mLiveRankList;
    /**
     * Whether the post button is currently meant to be shown; toggle only acts when the requested
     * state differs unless forced.
     */
    private boolean mVisible;
    /**
     * Handle for a third-party banner added in onCyAdDspLoaded, released in onDestroy.
     */
    private AdDestroy mAdDestroy;
    /**
     * 图片加载工具
     **/
    protected ImageLoader mImageLoader = null;

    /**
     * Used by the post-type popup; the window is passed in so each option can close the popup it
     * belongs to.
     */
    private void showPostActivityFromPopup(PopupWindow window, View v) {
        ActivityBuilder.showPostActivity(this, moduleEntity);
        window.dismiss();
    }

    private void showQuestionActivityFromPopup(PopupWindow window, View v) {
        window.dismiss();
        ActivityBuilder.showQuestionActivity(this, moduleEntity);
    }

    private void showPublishActivityFromPopup(PopupWindow window, View v) {
        window.dismiss();
        ActivityBuilder.showPublishActivity(this, moduleEntity);
    }

    /**
     * Runs on the subscribing thread and calls FocusConnector synchronously; if the subscriber
     * disposed meanwhile nothing is emitted, a success with a null or empty list emits an empty
     * list so the rows get hidden, and a failed or null result ends with
     * TopNoteObservableException.
     */
    private void emitForumStickNote(ObservableEmitter<List<Entity>> observableEmitter) throws Exception {
        ClientRecvObject clientRecvObject = FocusConnector.getForumStickNote(this, moduleEntity.getId());

        if (observableEmitter.isDisposed()) {
            return;
        }
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            // The client data is cast to ArrayList, so the connector is expected to return that
            // concrete list type for this call.
            List<Entity> entities = (ArrayList<Entity>) clientRecvObject.getClientData();
            if (entities != null && entities.size() > 0) {// 专栏没有这一项则不显示精彩帖子条目
                observableEmitter.onNext(entities);                        // 成功获得置顶帖子
            } else {
                observableEmitter.onNext(new ArrayList<>(1));
            }
            observableEmitter.onComplete();
        } else {
            observableEmitter.onError(new TopNoteObservableException());    // 置顶帖获取失败
        }
    }

    /**
     * Bound to the action bar tap in initActionBar; it scrolls the list of the tab the helper
     * currently targets back to its first item.
     */
    private void scrollListToTop(View v) {
        ApplicationUtils.backToFirstItem(mForumModuleListHelper.getTargetListView()
                .getRefreshableView());
    }

    /**
     * 添加收藏
     */
    private void addMark() {
        // Marking needs a logged-in user; otherwise the login screen is opened for result with
        // request code 102, and onActivityResult reloads module info when that returns RESULT_OK.
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivityForResult(this, 2, 102);
            return;
        }

        // The task result arrives in onGetAsyncLoadDataCompleted, which flips mIsMark only on
        // success.
        new LoadDataAsyncTaskEx(this, this, new TaskData(ADD_MARK_TYPE), getString(R.string.loading)).execute();

    }

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    /**
     * Shows the search history while the query field has focus and hides it when focus leaves;
     * does nothing before the search fragment has been found.
     */
    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (null == mSearchFragment) {
            return;
        }
        if (hasFocus) {
            mSearchFragment.showSearchHistoryListView();
        } else {
            mSearchFragment.hideSearchHistoryListView();
        }
    }

    /**
     * Builds a new auto-scrolling anchor rank pager and swaps it into the header_rank container;
     * called after the author list loads and again on night-mode changes so the pager is rebuilt
     * with the current theme.
     */
    private void fillLiveViewParams(List<Entity> entityList) {
        RelativeLayout mLiveRankLayer = (RelativeLayout) findViewById(R.id.header_rank);
        mLiveRankHelper = new AutoScrollViewPagerHelper(this);
        mLiveRankHelper.initLiveAnchorRankViewPager(entityList, this);

        // Clearing first keeps only one rank pager in the container when this runs repeatedly.
        mLiveRankLayer.removeAllViews();
        mLiveRankLayer.addView(mLiveRankHelper.getLayout());
    }

    /**
     * Results for this and the two loaders below come back through onGetAsyncLoadDataCompleted
     * under their TaskData type.
     */
    private void getAuthorList() {
        new LoadDataAsyncTaskEx(this, this, new TaskData(GET_AUTHOR_LIST, null)).execute();
    }

    private void getStickNote() {
        new LoadDataAsyncTaskEx(this, this, new TaskData(GET_STICK_NOTE, null)).execute();
    }

    /**
     * Returns the top offset of the first child of mListView, which becomes non-positive as the
     * row scrolls off; 0 when no list was set via setListView or it has no children.
     */
    private int getTopItemScrollY() {
        if (mListView == null || mListView.getChildAt(0) == null) {
            return 0;
        }
        return mListView.getChildAt(0).getTop();
    }

    private void getWeekHotNoteInfo() {
        new LoadDataAsyncTaskEx(this, this, new TaskData(GET_WEEK_HOT_NOTE, null)).execute();
    }

    /**
     * Hides the keyboard before closing search so it does not stay open over the board.
     */
    private void onSearchBackClicked(final SearchView.SearchAutoComplete searchTextView, View v) {
        ContextUtils.hideSoftInput(this, searchTextView);
        onSearchFragmentShowBackPressed();
    }

    /**
     * Inflates the custom action bar layout that showSearchFragment(true) installs, and wires its
     * SearchView, back and order buttons; runs from onCreateOptionsMenu and lazily from
     * onOptionsItemSelected.
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void initSearchView() {

        mSearchLayout = LayoutInflater.from(this).inflate(
                R.layout.layout_main_search_actionbar, null);
        mSearchView = mSearchLayout.findViewById(R.id.search);

        ivBack = mSearchLayout.findViewById(R.id.back_btn);
        ivOrder = mSearchLayout.findViewById(R.id.iv_order);

        if (mSearchView != null) {
            mSearchView.setVisibility(View.VISIBLE);
            if (mSearchFragment != null) {
                mSearchFragment.setSearchView(mSearchView);
            }
            mSearchView.setSubmitButtonEnabled(false);
            // The search type selector in the shared search layout has no use on this screen, so
            // it is hidden.
            View selectSearchType = mSearchView.findViewById(R.id.select_seach_type);
            selectSearchType.setVisibility(View.GONE);

            final SearchView.SearchAutoComplete searchTextView = mSearchView.findViewById(
                    R.id.search_src_text);
            // setCompoundDrawables uses the drawable's bounds, so they are set once here from its
            // intrinsic size before setClearIconVisible attaches it.
            final Drawable mClearDrawable = getResources().getDrawable(R.drawable.search_clear);

            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
            if (searchTextView != null) {
                searchTextView.setGravity(Gravity.CENTER_VERTICAL);
                searchTextView.setHintTextColor(getResources().getColor(R.color.color_aaaaaa));
                // setTextSize(float) reads its argument in scaled units, so the pixel dimension is
                // converted back to a density-independent number first.
                searchTextView.setTextSize(ContextUtils.px2dip(this, getResources()
                        .getDimensionPixelSize(R.dimen.template_20_searchview_textsize)));
                String hintText = getResources().getString(R.string.forum_module_search_hint);
                onSearchViewNightModeChanged();
                searchTextView.setHint(hintText);
                // On ACTION_UP a touch inside the right-hand drawable area clears the text: with
                // width 600, total right padding 80 and plain right padding 20, any x between 520
                // and 580 counts; returning false lets the field handle the touch normally as
                // well.
                searchTextView.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The right compound drawable is only present while setClearIconVisible
                        // has shown it, so taps there do nothing when the field is empty.
                        if (searchTextView.getCompoundDrawables()[2] != null) {
                            boolean isClean = (event.getX() > (searchTextView.getWidth()
                                    - searchTextView.getTotalPaddingRight()))
                                    && (event.getX() < (searchTextView.getWidth() - searchTextView.getPaddingRight()));
                            if (isClean) {
                                searchTextView.setText("");
                            }
                        }
                    }
                    return false;
                });

                searchTextView.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
            }
            // Shrinks the SearchView's own close button to zero size so only the custom clear icon
            // is used.
            ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton
                    .getLayoutParams();
            params.width = 0;
            params.height = 0;
            closeButton.setLayoutParams(params);

            ivBack.setOnClickListener(v -> onSearchBackClicked(searchTextView, v));
            ivBack.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));

            ivOrder.setOnClickListener(v -> onOrderClicked(v));
            ivOrder.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_order));

            // Submit runs the search in the fragment and text changes toggle the clear icon;
            // returning false from both keeps the SearchView's default handling.
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    searchWords(newText);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    setClearIconVisible(searchTextView, mClearDrawable, newText.length() > 0);
                    return false;
                }
            });
            mSearchView.setOnCloseListener(() -> onSearchCloseClicked());
            mSearchView.setOnSearchClickListener(v -> onSearchClicked(v));

            // Sets the cursor drawable on the SearchView's internal text field through reflection
            // on the mQueryTextView and mCursorDrawableRes fields; any failure is caught and
            // printed, leaving the default cursor.
            try {
                Class<?> argClass = mSearchView.getClass();
                Field ownField = argClass.getDeclaredField("mQueryTextView");
                ownField.setAccessible(true);
                // mCursorDrawableRes is looked up three superclasses above the query text view's
                // own class, so a different class hierarchy makes this throw into the catch below.
                Field ownField1 = ownField.get(mSearchView).getClass().getSuperclass()
                        .getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
                ownField1.setAccessible(true);
                ownField1.set(ownField.get(mSearchView), R.drawable.cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after moduleEntity, mImageLoader and mOptions are set, since it reads the board id
     * and icon URL; the list helper is created only after it, so listeners here reach
     * mForumModuleListHelper only when they fire.
     */
    private void initView() {
        mEmptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);

        mPtrFrame = findViewById(R.id.main_content);
        // Pull-to-refresh is allowed only when the scrollable layout reports it can pull; starting
        // a refresh reloads the ads and the list data as a manual event.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // mScrollLayout is assigned just below, before any touch can reach this check.
                return mScrollLayout.canPtr();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadAdvertisement();
                onRefreshData(true, false);
            }
        });

        // Registering this activity as the current scrollable container makes the layout call
        // getScrollableView for the list it should track.
        mScrollLayout = findViewById(R.id.scrollableLayout);
        mScrollLayout.getHelper().setCurrentScrollableContainer(this);

        // Stops the pull frame from reacting to horizontal swipes, which belong to the tab
        // ViewPager.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPullToRefresh(true);

        adBannerContainer = findViewById(R.id.adbanner);
        // The banner starts hidden; refreshVipAd shows it later only for non-VIP users and only
        // once the container carries a tag.
        adBannerContainer.setVisibility(View.GONE);


        mTvPost = findViewById(R.id.tv_post);
        mTvPost.setOnClickListener(this);

        mWeekHotNoteLayout = findViewById(R.id.ll_week_hotnote);
        mWeekHotNoteLayout.setOnClickListener(this);
        mWeekHotNoteTitle = findViewById(R.id.tv_week_hotnote_title);
        mWeekHotNoteImg = findViewById(R.id.img_week_hotnote);
        mWeekHotNoteDivider = findViewById(R.id.week_hotnote_divider);
        mWeekHotNoteLayout.setVisibility(View.GONE);


        // The order of these ids fixes which row is index 0, 1 and 2, matching the ll_stick_item_1
        // to _3 cases in onClick.
        int[] res = new int[]{
                R.id.ll_stick_item_1,
                R.id.ll_stick_item_2,
                R.id.ll_stick_item_3};

        // Each row's inner stick marker is made visible, but the row itself stays hidden until
        // stick notes are loaded.
        for (int i = 0; i < mStickItemViews.length; i++) {
            mStickItemViews[i] = findViewById(res[i]);

            mStickItemViews[i].findViewById(R.id.ll_stick).setVisibility(View.VISIBLE);

            mStickItemViews[i].setVisibility(View.GONE);
            mStickItemViews[i].setOnClickListener(this);
        }

        int[] resDiamond = new int[]{
                R.id.stick_diamond_1,
                R.id.stick_diamond_2};

        // Same setup for the two diamond rows, which stay hidden until showForumStickDiamond fills
        // them.
        for (int i = 0; i < mDiamondViews.length; i++) {
            mDiamondViews[i] = findViewById(resDiamond[i]);
            mDiamondViews[i].findViewById(R.id.diamond_ll_stick).setVisibility(View.VISIBLE);
            mDiamondViews[i].setVisibility(View.GONE);
            mDiamondViews[i].setOnClickListener(this);
        }

        // Tab clicks reach onButtonSelected, which switches the ViewPager page and the helper's
        // view type.
        mTopTabGroupView = findViewById(R.id.button_group);
        mTopTabGroupView.setForumButtonSelectedListener(this);
        mTopTabGroupView.setSelection(0);

        mHederInfo = findViewById(R.id.module_list_header_info);
        mHederInfo.setOnClickListener(this);

        mModuleIcon = findViewById(R.id.defaut_head_icon);
        mModuleIcon.setOnClickListener(this);

        mAdIcon = findViewById(R.id.ad_icon);
        mArticleNumberTv = findViewById(R.id.member_number_tv);
        mReplyNumberTv = findViewById(R.id.note_number_tv);

        // The default icon is a StateListDrawable chosen from the board id; when the board has an
        // icon URL the image loader replaces it with the rounded network image.
        StateListDrawable stateListDrawable = StateListDrawableHelper.getStateListDrawable(this, StateListDrawableEnum.from(moduleEntity.getId()));

        mModuleIcon.setImageDrawable(stateListDrawable);
        if (!TextUtils.isEmpty(moduleEntity.getIconImageUrl())) {
            mImageLoader.displayImage(moduleEntity.getIconImageUrl(), mModuleIcon, mOptions, null);
        }

        mViewPager = findViewById(R.id.listviewpager);
        mViewPager.registerPagerScrollListener(mPagerScrollListener);
        // Each tab id gets one pull list below, so the ViewPager page count always equals the
        // length of this array.
        mTabTypes = getResources().getStringArray(R.array.modulechannel_values);
        mPullViewList = new ArrayList<>(mTabTypes.length);
        Button reload = findViewById(R.id.refresh_btn);
        reload.setOnClickListener(v -> onRefreshClicked(v));
        mListViewMaps = new HashMap<>();


        // One pull-to-refresh list per tab: pulling down reloads ads, the anchor list and the
        // data, and pulling up loads the next page; when the load call reports false the refresh
        // indicator is closed at once.
        for (final String tabType : mTabTypes) {
            final PullToRefreshListView pulllist = (PullToRefreshListView) View.inflate(this, R.layout.forum_module_pulllistview, null);

            pulllist.getRefreshableView().setFastScrollEnabled(false);
            pulllist.setOnItemClickListener(this);
            mPullViewList.add(pulllist);

            mListViewMaps.put(tabType, pulllist);
            pulllist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadAdvertisement();
                    getAuthorList();
                    // onRefreshData returns false here only without network, since it is called as
                    // a manual event.
                    if (!onRefreshData(true, false)) {
                        pulllist.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The helper returns false when no further page load was started, for example
                    // at the end of the data.
                    if (!mForumModuleListHelper.loadPageData()) {
                        pulllist.onRefreshComplete();
                    }
                }

            });
        }

        // The adapter shares the same view list, so page i shows the list built for mTabTypes[i].
        mViewPager.setAdapter(new ForumTabsViewPagerAdapter(mPullViewList));
        mViewPager.addOnPageChangeListener(this);

        mMarkModuleTv = findViewById(R.id.join_module_tv);
        mMarkModuleTv.setOnClickListener(this);

        HorizontalListView mVhListView = findViewById(R.id.moderators);

        // The moderator strip shares mOwnerNameList, so refreshModuleInfo and restoreInstanceState
        // only need notifyDataSetChanged; selecting an item opens the board profile through
        // onItemSelected.
        mManagerListViewAdapter = new HorizontalListViewAdapter(mOwnerNameList, this);
        mManagerListViewAdapter.setIsSimpleView(true);
        mVhListView.setAdapter(mManagerListViewAdapter);
        mVhListView.setOnItemSelectedListener(this);
        // The live anchor area stays hidden until the author-list task returns a non-empty list.
        mView = findViewById(R.id.live_item_layout);
        mView.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever the banner container holds with the given ad, tagged with the board id
     * when one exists; any Throwable from ad setup is caught and printed so the page continues
     * without a banner.
     */
    private void insertAd(CyAdvertisement cyAdvertisement) {
        try {
            adBannerContainer.removeAllViews();
            if (cyAdvertisement != null) {
                CyAdvertisementManager advertisementManager = new CyAdvertisementManager(this,
                        adBannerContainer, this.configuration, cyAdvertisement, 10030102);
                if (moduleEntity != null && !TextUtils.isEmpty(moduleEntity.getId())) {
                    advertisementManager.setCategoryId(moduleEntity.getId());
                }
                advertisementManager.loadAd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the same row is still first visible, which tells the scroll listener to compare
     * pixel offsets instead of row indices.
     */
    private boolean isSameRow(int firstVisibleItem) {
        return firstVisibleItem == mPreviousFirstVisibleItem;
    }

    private void onOrderClicked(View v) {
        showSearchOrderPopupWindow();
    }

    /**
     * Returning false lets the SearchView carry out its normal collapse after the overlay is
     * hidden.
     */
    private boolean onSearchCloseClicked() {
        showSearchFragment(false);
        return false;
    }

    /**
     * 加载广告
     */
    private void loadAdvertisement() {

        //论坛顶部广告
        if (moduleEntity != null && !TextUtils.isEmpty(moduleEntity.getId())) {
            // The top banner request reports back to this activity as a CyAdvertisementCallBack
            // and CyAdDspCallBack, through onAdLoaded and onCyAdDspLoaded.
            new LoadCyAdvertisementTask(this, this, this.moduleEntity.getId(), this,
                    new int[]{10030102}).execute();
        }


        /**
         * 在栏目介绍中的大图广告,自己传广告位
         */
        int[] ids = {10030132, 10030133, 10030134, 10030135, 10030136};
        // Five slot ids for the board intro image; the result goes to onLiveAdLoaded, which may
        // swap the board icon for an ad image.
        if (moduleEntity != null && !TextUtils.isEmpty(moduleEntity.getId())) {
            new LoadCyAdvertisementTask(this, (entityList, positions) -> onLiveAdLoaded(entityList, positions), moduleEntity.getId(), ids).execute();
        }


        //头条广告
        String adId = "YOUR_TOUTIAO_AD_SLOT_ID";
        // The TouTiao ad list goes to onSecondAdLoaded, which hands the ads to the list helper.
        TouTiaoAdManager.createAd(this, adId, (entityList) -> {
            onSecondAdLoaded(entityList);
        });

    }

    /**
     * Search needs login: without it the flag is set only so that onSearchFragmentShowBackPressed
     * clears and collapses the SearchView, then the login screen opens; with it the overlay is
     * shown and focus is dropped from the field.
     */
    private void onSearchClicked(View v) {
        if (!LoginUserManager.isLogined(configuration)) {
            mIsShowSearchFragment = true;
            onSearchFragmentShowBackPressed();
            ActivityBuilder.showLoginActivity(this, 2);
            return;
        }
        UserEventStatistics.stateBaiduEvent(this, R.string.stat_navigation_search);
        showSearchFragment(true);
        mSearchView.clearFocus();
    }

    /**
     * Returns false when there is no network, otherwise returns isUserManualEvent; pull-down
     * callers close their refresh indicator on false. Offline with no module info yet, the pager,
     * header and tabs are hidden behind the no-network view, but the helper is still asked to load
     * without refresh.
     */
    private boolean onRefreshData(boolean isUserManualEvent, boolean isAlwaysRefresh) {
        boolean isNetworkConnection = ContextUtils.checkNetworkConnection(this);
        if (!isNetworkConnection) {
            if (mModuleInfo == null) {
                mViewPager.setVisibility(View.GONE);
                mHederInfo.setVisibility(View.GONE);
                mTopTabGroupView.setVisibility(View.GONE);
                mEmptyViewHelper.setNoNetworkEmptyView(true);
            }
            mForumModuleListHelper.loadData(false, false);
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return isNetworkConnection;
        }
        mViewPager.setVisibility(View.VISIBLE);
        mTvPost.setVisibility(View.VISIBLE);
        mTopTabGroupView.setVisibility(View.VISIBLE);
        mHederInfo.setVisibility(View.VISIBLE);
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        mForumModuleListHelper.loadData(isUserManualEvent, isAlwaysRefresh);

        // The two flags are passed straight to the helper, and isAlwaysRefresh is true only from
        // onCreate and the refresh menu entry.
        return isUserManualEvent;
    }

    /**
     * 点了搜索框后返回处理的相关操作
     */
    private void onSearchFragmentShowBackPressed() {
        // Resetting the query and iconifying the SearchView before hiding the overlay keeps the
        // old query from showing on the next open; nothing happens when the overlay is not marked
        // as shown.
        if (mIsShowSearchFragment) {
            if (null != mSearchView) {
                mSearchView.setQuery("", false);
                mSearchView.setIconified(true);
            }
            showSearchFragment(false);
        }
    }

    /**
     * Restyles the query field, its parent and the edit frame for the current day or night mode; a
     * no-op until the SearchView exists.
     */
    private void onSearchViewNightModeChanged() {
        if (mSearchView != null) {
            SearchView.SearchAutoComplete searchTextView = mSearchView.findViewById(R.id.search_src_text);
            View parentTextView = (View) searchTextView.getParent();
            parentTextView.setBackgroundResource(R.drawable.bg_efefef_10_corners);
            searchTextView.setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
            searchTextView.setHintTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));

            View icon = mSearchView.findViewById(R.id.search_edit_frame);
            icon.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.drawable.search_bg_night, R.drawable.search_bg_day));
        }
    }

    /**
     * Tags the note with its source before opening it: the first part depends on whether the
     * helper shows the "Essence" view, the second is the board id.
     */
    private void openForumNote(ForumNote lastNote) {
        CurrentSource source = new CurrentSource();
        if (mForumModuleListHelper.getCurrentViewType().equals("Essence")) {
            source.source_1 = "forumStand/grade";
        } else {
            source.source_1 = "forumStand/list";
        }
        source.source_2 = moduleEntity.getId();
        lastNote.setSource(source.getSource());
        ActivityBuilder.openNoteActivityFormMoudle(this, configuration, lastNote);
    }

    private void onRefreshClicked(View v) {
        onRefreshData(true, false);
    }

    /**
     * Uses the first intro ad whose title equals this board's id and whose local picture decodes:
     * the bitmap, rounded with radius 10, replaces the board icon, the ad badge appears, and the
     * ad and its link are kept for the icon click and the profile screen.
     */
    private void onLiveAdLoaded(List entityList, int[] positions) {
        for (CyAdvertisement cyLiveAdvertisement : (List<CyAdvertisement>) entityList) {
            // Ads for other boards are skipped, as are ads without a local file; an ad whose file
            // fails to decode moves on to the next.
            if (cyLiveAdvertisement != null && moduleEntity.getId().equals(cyLiveAdvertisement.getTitle())) {
                if (!TextUtils.isEmpty(cyLiveAdvertisement.getLocalPicFileName())) {
                    Bitmap bm = BitmapFactory.decodeFile(cyLiveAdvertisement.getLocalPicFileName());
                    if (bm == null) {
                        continue;
                    }
                    Bitmap rouBitmap = BitmapUtils.getRoundedCornerBitmap(bm, 10f);
                    mModuleIcon.setImageBitmap(rouBitmap);
                    mAdIcon.setVisibility(View.VISIBLE);
                    mCyAdvertisement = cyLiveAdvertisement;
                    adUrl = cyLiveAdvertisement.getLink();
                    break;
                }
            } else {
                continue;
            }
        }

    }

    /**
     * Fills the header from mModuleInfo, which must be non-null. The title is set only if still
     * empty; counts above 10000 use the R.string.wan format with integer division, so 25678 gives
     * "2" while exactly 10000 is shown as 10000.
     */
    private void refreshModuleInfo(Object actiontype) {

        if (TextUtils.isEmpty(mTitleView.getText().toString())) {
            this.setTitle(mModuleInfo.getName());
        }

        int articleNumber = mModuleInfo.getArticleCount();
        int replyNUmber = mModuleInfo.getReplyCount();
        String articleNumberStr = articleNumber > 10000 ? getString(R.string.wan, "" + articleNumber / 10000)
                : "" + articleNumber;
        mArticleNumberTv.setText(getString(R.string.main_artical_number, articleNumberStr));
        String replyNumberStr = replyNUmber > 10000 ? getString(R.string.wan, "" + replyNUmber / 10000) : "" + replyNUmber;
        mReplyNumberTv.setText(getString(R.string.reply_number, replyNumberStr));

        mOwnerNameList.clear();
        List<Entity> managerList = mModuleInfo.getModuleManagerList();
        if (managerList != null) {
            // More than four moderators show the first four plus a placeholder named
            // "three_points"; seven moderators therefore give five entries.
            if (managerList.size() > 4) {
                ModuleManager moduleManager = new ModuleManager();
                moduleManager.setUserName("three_points");
                mOwnerNameList.addAll(managerList.subList(0, 4));
                mOwnerNameList.add(moduleManager);
            } else {
                mOwnerNameList.addAll(managerList);
            }
        }

        mManagerListViewAdapter.notifyDataSetChanged();

        String categoryId = mModuleInfo.getCategoryId();
        // This loop can only set mIsMark to TRUE; the FALSE comes from the LOAD_MODULE_INFO task
        // once the collected list has loaded, and mIsMark stays null if that list failed.
        for (Entity entity : mMarkList) {
            String id = ((ForumModule) entity).getId();
            if (categoryId.equals(id)) {
                mIsMark = Boolean.TRUE;
                break;
            }
        }
        // A non-null action means the mark button asked for this reload, so an unmarked board is
        // marked right away.
        if (null != actiontype && mIsMark != null && !mIsMark) {
            addMark();
        }
        setButtonMarkState(mIsMark);
    }

    /**
     * VIP users never see the banner; others see it only when the container has a tag, so an empty
     * container stays hidden.
     */
    private void refreshVipAd() {

        boolean isVip = VipUtils.checkVipUserLocal(this);
        if (isVip) {
            if (adBannerContainer != null) {
                adBannerContainer.setVisibility(View.GONE);
            }
        } else {
            if (adBannerContainer != null) {
                // The container is made visible only when a tag is present; this method never sets
                // the tag.
                if (adBannerContainer.getTag() != null) {
                    adBannerContainer.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * @param actionType 重新加载社区版面信息
     */
    private void reloadModuleInfo(Object actionType) {
        // The action object travels in the TaskData and comes back to refreshModuleInfo, where a
        // non-null value triggers marking.
        new LoadDataAsyncTaskEx(this, this, new TaskData(LOAD_MODULE_INFO, actionType)).execute();
    }

    /**
     * Reads the keys written by onSaveInstanceState; it runs from onCreate and again from
     * onRestoreInstanceState, and the saved moderator list replaces the current one only when it
     * is a List.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        mEmptyIsVisible = savedInstanceState.getBoolean("instance_state1");
        mEmptyViewHelper.restoreInstanceState(savedInstanceState);

        if (mOwnerNameList == null || savedInstanceState.getSerializable("instance_state2") == null) {
            return;
        }

        if (savedInstanceState.getSerializable("instance_state2") instanceof List) {
            List<Entity> savedList = (List<Entity>) savedInstanceState.getSerializable("instance_state2");
            mOwnerNameList.clear();
            mOwnerNameList.addAll(savedList);
            mManagerListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the order popup, records the chosen order (0 relevance to 4 view count, per the popup
     * entries) and asks the fragment to repeat the search.
     */
    private void searchNote(int type) {
        mSearchOrderPopupWindow.dismiss();
        mOrderCount = type;
        mSearchFragment.searchDetail();
    }

    private void searchWords(String queryWords) {
        if (mSearchFragment != null) {
            mSearchFragment.search(queryWords);
        }
    }

    /**
     * 根据点击情况和设置是否已点情况更新点击按钮的资源
     */
    private void setButtonMarkState(Boolean markState) {
        // An unknown state is drawn as unmarked; the network check here has no effect on the
        // result.
        if (markState == null) {
            markState = false;
            ContextUtils.checkNetworkConnection(this);
        }
        mMarkModuleTv.setVisibility(View.VISIBLE);
        mMarkModuleTv.setText(markState ? R.string.nm_marked
                : R.string.nm_mark_new);
        mMarkModuleTv.setBackgroundResource(markState ? R.drawable.bg_follow_coners_press
                : R.drawable.bg_follow_coners);
        mMarkModuleTv.setTextColor(markState ? getResources().getColor(R.color.color_aaaaaa)
                : getResources().getColor(R.color.color_blue_308ee3));
    }

    /**
     * Only the right-hand drawable is swapped, keeping the left, top and bottom drawables already
     * on the field.
     */
    private void setClearIconVisible(TextView editText, Drawable mClearDrawable, boolean visible) {

        Drawable right = visible ? mClearDrawable : null;
        editText.setCompoundDrawables(editText.getCompoundDrawables()[0],
                editText.getCompoundDrawables()[1], right, editText.getCompoundDrawables()[3]);
    }

    /**
     * 添加获取和展示精华帖子条目
     */
    private void showForumStickDiamond() {
        // Loads the diamond notes on a background scheduler and applies them on the main thread;
        // the subscription is kept in mDisposable so onDestroy can cancel it.
        mDisposable = Observable.create((ObservableOnSubscribe<List<Entity>>) emitter -> {
            emitForumStickDiamond(emitter);
        }).H5(Schedulers.d()).Z3(AndroidSchedulers.mainThread())
            .subscribeWith(new io.reactivex.observers.d<List<Entity>>() {
                @Override
                public void onNext(@NonNull List<Entity> noteList) {
                    if (null != noteList) {
                        if (noteList.size() > 0) {         // 成功获得了置顶帖子
                            mDiamondList.clear();
                            mDiamondList.addAll(noteList);
                            // One note shows only the first row and hides the second; two or more
                            // fill both rows, since at most two are shown.
                            if (noteList.size() == 1) {
                                CommonNoteBase note = (ForumNote) noteList.get(0);
                                TextView title = mDiamondViews[0].findViewById(R.id.diamond_tv_title_stick);
                                title.setText(note.getTitle());

                                mDiamondViews[0].setVisibility(View.VISIBLE);
                                mDiamondViews[1].setVisibility(View.GONE);
                            } else {
                                int length = Math.min(noteList.size(), 2);                // 置顶帖最多展示2个
                                for (int i = 0; i < length; ++i) {
                                    CommonNoteBase note = (ForumNote) noteList.get(i);
                                    TextView title = mDiamondViews[i].findViewById(R.id.diamond_tv_title_stick);
                                    title.setText(note.getTitle());
                                    mDiamondViews[i].setVisibility(View.VISIBLE);
                                }
                            }

                        } else {                                                // 隐藏置顶帖条目
                            // An empty list from the emitter means the board has no diamond notes,
                            // so both rows are hidden.
                            for (int i = 0; i < 2; ++i) {
                                mDiamondViews[i].setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Only the emitter's own failure marker hides the rows; any other error leaves
                    // them as they were.
                    if (e instanceof TopDiamondObservableException) {
                        for (int i = 0; i < 2; ++i) {
                            mDiamondViews[i].setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });

    }

    /**
     * Prefers the full module info when loaded and falls back to the board id otherwise; the
     * current intro ad, possibly null, is passed along either way.
     */
    private void showModuleProfile() {
        if (mModuleInfo != null) {
            ActivityBuilder.showForumModuleProfile(this, mModuleInfo, mCyAdvertisement);
        } else {
            ActivityBuilder.showForumModuleProfile(this, moduleEntity.getId(), mCyAdvertisement);
        }
        UserEventStatistics.stateBaiduEvent(this, R.string.bde_forum_info);
    }

    /**
     * Bottom popup for choosing a post type; image-text, question and publish each open their
     * screen and close the popup, while the video option only closes it.
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void showPostPopWindow(Context context) {
        Log.d(TAG, "showPostPopWindow");
        View viewContent = LayoutInflater.from(context).inflate(R.layout.post_type_choose, null);

        TextView imageTextTv = viewContent.findViewById(R.id.image_text_btn);
        TextView videoTv = viewContent.findViewById(R.id.video_btn);
        TextView questTv = viewContent.findViewById(R.id.question_btn);
        TextView publishBtn = viewContent.findViewById(R.id.publish_btn);
        ImageView closeImgView = viewContent.findViewById(R.id.ic_closeIcon);

        closeImgView.setImageResource(StyleUtils.getNavCloseRes(context));

        imageTextTv.setTextColor(
                context.getResources().getColor(StyleUtils.getNavPublishTextBgRes(context)));
        videoTv.setTextColor(
                context.getResources().getColor(StyleUtils.getNavPublishTextBgRes(context)));
        questTv.setTextColor(
                context.getResources().getColor(StyleUtils.getNavPublishTextBgRes(context)));
        publishBtn.setTextColor(
                context.getResources().getColor(StyleUtils.getNavPublishTextBgRes(context)));

        // The popup is created focusable, so it takes key and touch focus while shown.
        PopupWindow pop = new PopupWindow(viewContent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(StyleUtils.getDrawable(context,
                R.drawable.add_pop_bg, R.drawable.add_pop_bg_night));
        pop.setTouchable(true);
        // The interceptor returns false, so touches reach the popup content as usual.
        pop.setTouchInterceptor((v, event) -> false);
        closeImgView.setOnClickListener(v -> {
            pop.dismiss();
        });
        imageTextTv.setOnClickListener(v -> {
            showPostActivityFromPopup(pop, v);
        });
        videoTv.setOnClickListener(v -> {
            pop.dismiss();
        });
        questTv.setOnClickListener(v -> {
            showQuestionActivityFromPopup(pop, v);
        });
        publishBtn.setOnClickListener(v -> {
            showPublishActivityFromPopup(pop, v);
        });
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Switches between the search overlay and the normal title bar: showing installs the custom
     * search layout in the action bar, hiding restores the bar and the title state. Needs
     * mSearchFragment and the support action bar to exist.
     */
    private void showSearchFragment(boolean show) {
        mIsShowSearchFragment = show;
        if (mSearchFragmentLayer != null) {
            mSearchFragmentLayer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        // Search type 4 is set every time, whether the overlay opens or closes.
        mSearchFragment.setSearchType(4);
        ActionBar actionBar = getSupportActionBar();
        if (show) {
            actionBar.setCustomView(mSearchLayout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayHomeAsUpEnabled(false);
            mSearchFragment.onShowStateChanged(View.VISIBLE);
        } else {

            initActionBar();
            if (isTitleHide) {
                hideTitle();
            } else {
                showTitle();
            }
        }
        // The order button is hidden whenever search closes; showOrderItem is how it becomes
        // visible again.
        if (!show && ivOrder != null) {
            ivOrder.setVisibility(View.GONE);
        }
        // The search menu item is hidden while the overlay is open so it cannot be opened twice.
        if (mSearchItem != null) {
            mSearchItem.setVisible(!show);
        }

        // Reapplied last because the action bar was just rebuilt.
        applyThemeWithConfigArg();
    }

    /**
     * Toggles the sort popup: a second tap closes it. Options route through onClick to
     * searchNote(0 to 4).
     */
    @SuppressLint("InflateParams")
    private void showSearchOrderPopupWindow() {
        if (mSearchOrderPopupWindow != null && mSearchOrderPopupWindow.isShowing()) {
            mSearchOrderPopupWindow.dismiss();
            return;
        }

        Rect frameRect = new Rect();
        // Horizontal offset from the right edge; with a 1080 px screen and the order icon's right
        // edge at 1040, padding is 20.
        int padding = (ContextUtils.getScreenWidth(this) - ivOrder.getRight()) / 2;
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frameRect);
        // Vertical position: frame top plus bar height minus half the gap below the icon; with top
        // 60, bar 168 and icon bottom 140 this gives 60 + 168 - 14 = 214.
        int posY = frameRect.top + getSupportActionBar().getHeight() - (getSupportActionBar().getHeight() - ivOrder.getBottom()) / 2;

        View contentView = LayoutInflater.from(this).inflate(R.layout.main_search_order_popupwindow, null);

        contentView.findViewById(R.id.tv_search_order_relevancy).setOnClickListener(this);       // 相关性
        contentView.findViewById(R.id.tv_search_order_create_time).setOnClickListener(this);    // 最新发表
        contentView.findViewById(R.id.tv_search_order_replay_time).setOnClickListener(this);    // 最新回复
        contentView.findViewById(R.id.tv_search_order_replay_num).setOnClickListener(this);       // 回复数量
        contentView.findViewById(R.id.tv_search_order_click_num).setOnClickListener(this);        // 查看数量

        // 创建一个PopuWindow对象
        mSearchOrderPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 需要设置一下此参数，点击外边可消失
        mSearchOrderPopupWindow.setOutsideTouchable(true);
        // Outside touches close the popup because it is both focusable and outside-touchable.
        mSearchOrderPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // 设置好参数之后再show

        mSearchOrderPopupWindow.showAtLocation(mContentView, Gravity.TOP | Gravity.END, padding, posY);
    }

    /**
     * 显示置顶的精彩帖子或置顶帖子
     *
     * @param entityList
     */
    private void showStickNote(List<Entity> entityList) {
        // Loads sticky notes like showForumStickDiamond and keeps the subscription in
        // mNoteStickDisposable. The size of entityList decides how many notes show: 0 shows up to
        // three, 1 shows the first two and hides the third, 2 or more shows only the first; a null
        // entityList stores the notes without touching the rows.
        mNoteStickDisposable = Observable.create((ObservableOnSubscribe<List<Entity>>) emitter -> {
            emitForumStickNote(emitter);
        }).H5(Schedulers.d()).Z3(AndroidSchedulers.mainThread())
            .subscribeWith(new io.reactivex.observers.d<List<Entity>>() {
                @Override
                public void onNext(@NonNull List<Entity> noteList) {
                    if (noteList != null && noteList.size() > 0) {         // 成功获得置顶帖子
                        mStickNoteList.clear();
                        mStickNoteList.addAll(noteList);
                        // mStickNoteList is refilled before the rows are set, so a click on row i
                        // always opens the note shown there.
                        if (null != entityList) {
                            if (entityList.size() == 0) {
                                int length = Math.min(noteList.size(), 3);                // 置顶帖最多展示3个
                                for (int i = 0; i < length; ++i) {
                                    CommonNoteBase note = (ForumNote) noteList.get(i);
                                    TextView title = mStickItemViews[i].findViewById(R.id.tv_title_stick);
                                    title.setText(note.getTitle());
                                    mStickItemViews[i].setVisibility(View.VISIBLE);
                                }
                            } else if (entityList.size() == 1) {
                                // This branch reads the first two notes, so it relies on the
                                // server returning at least two.
                                for (int i = 0; i < 2; ++i) {
                                    CommonNoteBase note = (ForumNote) noteList.get(i);
                                    TextView title = mStickItemViews[i].findViewById(R.id.tv_title_stick);
                                    title.setText(note.getTitle());
                                    mStickItemViews[i].setVisibility(View.VISIBLE);
                                    mStickItemViews[2].setVisibility(View.GONE);
                                }
                            } else if (entityList.size() > 2 || entityList.size() == 2) {
                                CommonNoteBase note = (ForumNote) noteList.get(0);
                                TextView title = mStickItemViews[0].findViewById(R.id.tv_title_stick);
                                title.setText(note.getTitle());
                                mStickItemViews[0].setVisibility(View.VISIBLE);
                                mStickItemViews[1].setVisibility(View.GONE);
                                mStickItemViews[2].setVisibility(View.GONE);
                            }
                        }
                    } else {                                                // 隐藏置顶帖条目
                        // An empty list hides all three sticky rows.
                        for (int i = 0; i < 3; ++i) {
                            mStickItemViews[i].setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // As with the diamonds, only the emitter's failure marker hides the rows.
                    if (e instanceof TopNoteObservableException) {
                        for (int i = 0; i < 3; ++i) {
                            mStickItemViews[i].setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
    }

    /**
     * Restarts the rank pager's auto switching on resume; nothing happens before the pager has
     * been built.
     */
    private void startLoop() {
        Log.d(TAG, "living===>>> startLoop====");
        if (mLiveRankHelper != null) {
            mLiveRankHelper.startAutoSwitch();
        }
    }

    /**
     * 自定义广告第二条广告，事件处理
     */
    private void onSecondAdLoaded(List entityList) {
        // Hands each CyAdvertisement in the list to the list helper in order; other entries and
        // empty or null lists are ignored.
        if (entityList == null || entityList.size() <= 0) {
            return;
        }
        for (Object adv : entityList) {
            if (adv instanceof CyAdvertisement) {
                CyAdvertisement cyAdvertisement = (CyAdvertisement) adv;
                android.util.Log.e(TAG, "mSecondCyAdvertisement=" + adv);
                mForumModuleListHelper.setCyAdvertisement(cyAdvertisement);
            }
        }
    }

    /**
     * Shows or hides the post button. When nothing changes and force is false it returns at once;
     * if the button has no height yet it waits for the next pre-draw and re-enters with force
     * true, which skips this wait.
     */
    private void toggle(boolean show, boolean animate, boolean force) {
        if (mVisible != show || force) {
            mVisible = show;
            int height = mTvPost.getHeight();
            // Waiting for a non-zero height avoids animating a view that has not been laid out
            // yet.
            if (height == 0 && !force) {
                ViewTreeObserver vto = mTvPost.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = mTvPost.getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            // The listener removes itself first so this forced re-entry runs only
                            // once.
                            toggle(show, animate, true);
                            return true;
                        }
                    });
                    return;
                }
            }
            // The direction follows the animate flag, not show: hide passes true and slides the
            // button down, show passes false and slides it back.
            if (animate) {
                animateHide();
            } else {
                animateOut();
            }
        }
    }

    /**
     * 取消收藏
     */
    private void unMark() {
        // Unmarking runs only for a logged-in user; a logged-out call does nothing.
        if (LoginUserManager.isLogined(configuration)) {
            new LoadDataAsyncTaskEx(this, this, new TaskData(REMOVE_MARK_TYPE), getString(R.string.loading)).execute();
        }
    }


    /**
     * 无网络时,更新界面
     */
    private void updateEmptyView(boolean isShowEmpty) {
        // Offline: with an empty current list the no-network view replaces the pager, otherwise
        // the list stays and a toast explains the lack of network.
        if (!ContextUtils.checkNetworkConnection(this)) {
            if (mForumModuleListHelper.getCurrentListCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                mEmptyViewHelper.setNoNetworkEmptyView(true);
            } else {
                mEmptyViewHelper.hideEmptyView(mViewPager);
                ContextUtils.showToast(this, R.string.noconnectionremind);
            }
        } else {
            // Online: the empty view is cleared first, then the final state depends on the current
            // list count, which overrides the isShowEmpty request.
            mEmptyView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mEmptyViewHelper.setNoNetworkEmptyView(false);

            if (isShowEmpty) {
                mEmptyViewHelper.showEmptyView(mViewPager);
            }

            if (mForumModuleListHelper.getCurrentListCount() > 0) {
                mEmptyViewHelper.hideEmptyView(mViewPager);
            } else {
                mEmptyViewHelper.showEmptyView(mViewPager);
                mEmptyViewHelper.setEmptyView(R.drawable.error);

                // The tip text depends on whether the helper shows the "Essence" view.
                if ("Essence".equals(mForumModuleListHelper.getCurrentViewType())) {
                    mEmptyViewHelper.setTipText(R.string.no_essence_note);
                } else {
                    mEmptyViewHelper.setTipText(R.string.no_data_in_this_bbs);
                }
            }
        }
    }

    /**
     * Each CyAdvertisement is passed to insertAd, which clears the banner container first, so a
     * later ad replaces an earlier one.
     */
    private void onDspAdLoaded(List entityList) {
        if (entityList == null || entityList.size() <= 0) {
            return;
        }
        for (Object adv : entityList) {
            if (adv instanceof CyAdvertisement) {
                CyAdvertisement cyAdvertisement = (CyAdvertisement) adv;
                insertAd(cyAdvertisement);
            }
        }
    }

    /**
     * 添加获取和展示置顶帖子
     */
    private void emitForumStickDiamond(ObservableEmitter<List<Entity>> observableEmitter) throws Exception {

        // Same contract as emitForumStickNote, but for the diamond notes and ending with
        // TopDiamondObservableException on failure.
        ClientRecvObject clientRecvObject = FocusConnector.getForumStickDiamond(this, moduleEntity.getId());

        if (observableEmitter.isDisposed()) {
            return;
        }
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            List<Entity> entities = (List<Entity>) clientRecvObject.getClientData();
            if (entities != null && entities.size() > 0) {// 专栏没有这一项则不显示置顶帖子条目
                observableEmitter.onNext(entities);                        // 成功获得置顶帖子
            } else {
                observableEmitter.onNext(new ArrayList<>(1));
            }
            observableEmitter.onComplete();
        } else {
            observableEmitter.onError(new TopDiamondObservableException());    // 置顶帖获取失败
        }
    }

    //隐藏顶部
    public void animateHide() {
        // Slides the post button from its current offset to 500 px down over 200 ms.
        float temp = mTvPost.getTranslationY();
        ObjectAnimator moveOut = ObjectAnimator.ofFloat(mTvPost, "translationY",
                new float[]{temp, 500});
        moveOut.setDuration(200);
        moveOut.setInterpolator(new AccelerateInterpolator());
        moveOut.start();
    }

    //显示顶部
    public void animateOut() {
        // Slides the post button from its current offset back to 0 over 200 ms.
        float temp = mTvPost.getTranslationY();
        ObjectAnimator moveOut = ObjectAnimator.ofFloat(mTvPost, "translationY",
                new float[]{temp, 0});
        moveOut.setDuration(200);
        moveOut.setInterpolator(new AccelerateInterpolator());
        moveOut.start();
    }

    /**
     * Null when no board is set.
     */
    public String getForumModuleId() {
        return moduleEntity == null ? null : moduleEntity.getId();
    }

    /**
     * Called by the ScrollableLayout helper; it returns the current tab's ListView after
     * installing a new scroll listener on it, which replaces any listener set earlier. The
     * listener hides or shows the post button by scroll direction and hides or restores the title.
     */
    @Override
    public View getScrollableView() {
        PullToRefreshListView pull = this.mForumModuleListHelper.getTargetListView();
        final ListView listview = pull.getRefreshableView();
        final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // An empty list carries no scroll direction.
                if (totalItemCount == 0) {
                    return;
                }

                if (isSameRow(firstVisibleItem)) {
                    int newScrollY = getTopItemScrollY();
                    // Same row: a 20 px change against a threshold of 12 counts, and a smaller one
                    // is ignored; an offset going from -30 to -50 means the content moved up.
                    boolean isSignificantDelta = Math.abs(mLastScrollY - newScrollY) > mScrollThreshold;
                    if (isSignificantDelta) {
                        if (mLastScrollY > newScrollY) {
                            onScrollUp();
                        } else {
                            onScrollDown();
                        }
                    }
                    mLastScrollY = newScrollY;
                } else {
                    // A different row: a higher first index means scrolling up, anything else
                    // down.
                    if (firstVisibleItem > mPreviousFirstVisibleItem) {
                        onScrollUp();
                    } else {
                        onScrollDown();
                    }
                    mLastScrollY = getTopItemScrollY();
                    mPreviousFirstVisibleItem = firstVisibleItem;
                }

                // mFirstVisiblePosition is taken when scrolling stops; idle at row 20 and now at
                // row 13 gives -7, so the title is hidden, unless the list has reached row 0.
                if (firstVisibleItem - mFirstVisiblePosition < -6) {//往下滑时，只有下滑距离大于6才会隐藏
                    if (firstVisibleItem != 0) {
                        hideTitle();
                        isTitleHide = true;

                    }

                }
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Only the idle state updates the stop position and title, so the per-event work
                // stays in onScroll.
                if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mFirstVisiblePosition = listview.getFirstVisiblePosition();

                    // mIsCalledBackFirstItem set elsewhere asks for the outer layout to scroll
                    // back to its top once the list reaches row 0; it is cleared after one use.
                    if (mIsCalledBackFirstItem && listview.getFirstVisiblePosition() == 0) {
                        if (mScrollLayout != null) {
                            mScrollLayout.scrollTo(0, 0);
                        }
                        mIsCalledBackFirstItem = false;
                    }

                    // Reaching the top always brings the title back.
                    if (listview.getFirstVisiblePosition() == 0) {
                        showTitle();
                        isTitleHide = false;
                    }
                }

            }
        };

        // The listener captures this listview, so it must be reinstalled when the current tab
        // changes.
        listview.setOnScrollListener(onScrollListener);
        return listview;
    }

    /**
     * The sort order chosen in the popup, 0 to 4.
     */
    public int getSelectedNavigationIndex() {
        return mOrderCount;
    }

    /**
     * Hides the post button through toggle, which may defer until the button is laid out.
     */
    public void hide(boolean animate) {
        toggle(false, animate, false);
    }

    /**
     * Besides the base bar setup, the title shows the board name, a tap on the action bar scrolls
     * the current list to the top, and a tap on the title acts as back.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();


        setTitle(moduleEntity != null ? moduleEntity.getName() : "");
        setActionBarListener(
                v -> {
                    scrollListToTop(v);
                });
        setTitleListener(v -> onBackButtonClicked(v));
    }

    /**
     * Only successful results count; request codes 102 and 4102 reload module info so the mark
     * state matches the newly logged-in user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 102 || requestCode == 4102) {
            reloadModuleInfo(null);
        }
    }

    /**
     * Only the first ad of a non-empty list is inserted into the banner.
     */
    @Override
    public void onAdLoaded(List<CyAdvertisement> entityList, int[] requestIds) {
        if (entityList != null && entityList.size() > 0) {
            insertAd(entityList.get(0));
            return;
        }
    }

    /**
     * Back first closes the search overlay; otherwise the screen finishes with RESULT_OK and, when
     * the mark state is known, returns it under "constant_data".
     */
    @Override
    public void onBackPressed() {
        if (mIsShowSearchFragment) {
            onSearchFragmentShowBackPressed();
        } else {
            // 带出收藏状态
            Intent intent = new Intent();
            if (mIsMark != null) {
                intent.putExtra("constant_data", mIsMark);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Finds the tab index for the clicked id and switches the page without animation; an id not in
     * mTabTypes is ignored.
     */
    @Override
    public void onButtonSelected(View source, View target, String id, String name) {
        for (int i = 0; i < mTabTypes.length; i++) {
            if (mTabTypes[i].equals(id)) {
                showTitle();
                isTitleHide = false;
                mEmptyViewHelper.hideEmptyView(mViewPager);
                mViewPager.setCurrentItem(i, false);
                mForumModuleListHelper.changeViewType(id);
                break;
            }
        }

    }

    /**
     * Dispatches clicks from the header, stick and diamond rows, the mark and post buttons, the
     * order popup entries and the board icon.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.module_list_header_info:
                showModuleProfile();
                break;
            // 周热帖、精彩帖子或置顶帖子
            case R.id.ll_week_hotnote:
                Intent it = new Intent(this, WeekHotNoteActivity.class);
                it.putExtra("constant_data", moduleEntity.getId());
                startActivity(it);
                UserEventStatistics.stateForumEvent(this, R.string.stat_forum_weekhotnote);
                break;
            // The row index equals the list index, so mStickNoteList must hold at least as many
            // notes as rows shown.
            case R.id.ll_stick_item_1:
                ActivityBuilder.openNoteActivity(this, configuration, mStickNoteList.get(0));
                UserEventStatistics.stateForumEvent(this, R.string.stat_forum_stick_note);
                break;
            case R.id.ll_stick_item_2:
                ActivityBuilder.openNoteActivity(this, configuration, mStickNoteList.get(1));
                UserEventStatistics.stateForumEvent(this, R.string.stat_forum_stick_note);
                break;
            // The third row opens a native note when it has a note id; otherwise its URL opens in
            // a web view with "f=a" added: "?f=a" when the URL has no query, "&f=a" when it has
            // one, and nothing when it already contains "f=a".
            case R.id.ll_stick_item_3:
                ForumNote stickNote = (ForumNote) mStickNoteList.get(2);

                String noteUrl = stickNote.getUrl();
                int noteId = stickNote.getNoteId();
                if (noteId != 0) {
                    ActivityBuilder.openNoteActivity(this, configuration, stickNote);
                } else if (!TextUtils.isEmpty(noteUrl)) {
                    if (!noteUrl.contains("f=a")) {
                        if (noteUrl.contains("?")) {
                            noteUrl = noteUrl + "&f=a";
                        } else {
                            noteUrl = noteUrl + "?f=a";
                        }
                    }
                    ActivityBuilder.showWebActivity(this, noteUrl, WebViewActivity.WebViewEnum.WEB);

                }
                UserEventStatistics.stateForumEvent(this, R.string.stat_forum_stick_note);
                break;

            case R.id.stick_diamond_1:
                ActivityBuilder.openNoteActivity(this, configuration, mDiamondList.get(0));
                break;
            case R.id.stick_diamond_2:
                ActivityBuilder.openNoteActivity(this, configuration, mDiamondList.get(1));
                break;

            // Mark button: logged-out users go to login for result; offline shows a toast; a known
            // state toggles marking; an unknown state reloads module info with CHECK_MARK so
            // refreshModuleInfo can mark afterwards.
            case R.id.join_module_tv:
                if (!LoginUserManager.isLogined(configuration)) {
                    ActivityBuilder.showLoginActivityForResult(this, 2, 102);
                } else {
                    if (!ContextUtils.checkNetworkConnection(this)) {
                        ContextUtils.showToast(ForumModuleActivity.this, R.string.noconnectionremind);
                        break;
                    } else {
                        if (mIsMark != null) {
                            if (mIsMark) {
                                unMark();
                            } else addMark();

                        } else {
                            boolean isConnected = ContextUtils.checkNetworkConnection(this);
                            if (isConnected) {
                                reloadModuleInfo(CHECK_MARK);
                            } else {
                                ContextUtils.showToast(this, R.string.noconnectionremind);
                            }
                        }
                    }
                }
                break;
            // Posting needs login; the configuration is fetched fresh from ApplicationController
            // here rather than from the field.
            case R.id.tv_post:
                if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(ForumModuleActivity.this))) {
                    ActivityBuilder.showLoginActivity(ForumModuleActivity.this, 2);
                    return;
                }
                showPostPopWindow(ForumModuleActivity.this);
                break;
            // The five order entries map to sort codes 0 to 4 in popup order.
            case R.id.tv_search_order_relevancy:
                searchNote(0);
                break;
            case R.id.tv_search_order_create_time:
                searchNote(1);
                break;
            case R.id.tv_search_order_replay_time:
                searchNote(2);
                break;
            case R.id.tv_search_order_replay_num:
                searchNote(3);
                break;
            case R.id.tv_search_order_click_num:
                searchNote(4);
                break;
            // With an intro ad link the icon opens the ad's intent for this board; without one it
            // opens the board profile.
            case R.id.defaut_head_icon:
                if (!TextUtils.isEmpty(adUrl)) {
                    if (moduleEntity != null && !TextUtils.isEmpty(moduleEntity.getId())) {
                        Intent intent = CyAdvertisementManager.getIntentCyAd(this,adUrl,moduleEntity.getId());
                        startActivity(intent);
                    }
                } else {
                    showModuleProfile();
                }
                break;
        }
    }

    /**
     * Resolves the board, builds the UI, then either restores state and returns early or runs the
     * first load; the early return skips the initial tab selection and the recent-visit save.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The split action bar UI option is applied only when this brand check passes.
        if (AdapterPhoneConfig.isNeedBrand("meizuxxxx")) {
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }
        mVisible = true;
        configuration = ApplicationController.getConfiguration(this);
        Uri data = getIntent().getData();
        // A deep link with host "bbsList" builds a board from its categoryId; without login the
        // link is forwarded to the login screen and this screen closes. A deep link with any other
        // host leaves moduleEntity null, so the screen finishes below.
        if (data != null) {
            String path = data.getHost();
            if (!TextUtils.isEmpty(path)) {
                if (path.equalsIgnoreCase("bbsList")) {
                    String categoryId = data.getQueryParameter("categoryId");
                    moduleEntity = new ForumModule();
                    moduleEntity.setId(categoryId);
                    if (!LoginUserManager.isLogined(configuration)) {
                        ActivityBuilder.showLoginActivity(this, 2, data);
                        finish();
                        return;
                    }
                }
            }
        } else {
            // Without a deep link the board and the initial tab come from the intent extras.
            moduleEntity = (ForumModule) getIntent().getSerializableExtra("constant_data");
            toTabNumber = getIntent().getIntExtra("constant_value", 0);
        }

        // Every later step reads moduleEntity, so a missing board ends the screen here.
        if (moduleEntity == null) {
            finish();
            return;
        }
        mImageLoader = ImageLoaderUtils.createImageLoader(this);
        // Image options: rounded display with radius 10 and RGB_565 bitmaps, used for the board
        // icon in initView.
        mOptions = new DisplayImageOptions.Builder().M(R.drawable.image_default_loading)// 设置位于这些情况显示的图片
                .imageScaleType(ImageScaleType.NOTE_SCALE_TYPE) // 设置图片以如何的编码方式显示
                .O(R.drawable.image_default_loading).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_forum_module);
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);
        mContentView = findViewById(R.id.main);
        initView();

        mScrollThreshold = getResources().getDimensionPixelOffset(R.dimen.microbbs_wonderful_item_counticon_marginright);
        setScrollThreshold(mScrollThreshold);
        // The helper is given the tab list map and the pull frame right after creation, before any
        // load is started.
        mForumModuleListHelper = new ForumModuleListHelper(this,
                null, configuration, moduleEntity, null, mForumModuleListCallBack);
        mForumModuleListHelper.setListViewMap(mListViewMaps);
        mForumModuleListHelper.setPtrFrame(mPtrFrame);
        mSearchFragmentLayer = findViewById(R.id.searchViewLayer);
        mSearchFragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.searchFragment);

        // On recreation the saved moderator list, empty view and helper state are restored, then
        // theme, ads and anchors are refreshed.
        if (savedInstanceState != null) {
            // 恢复楼主信息
            restoreInstanceState(savedInstanceState);
            mEmptyViewHelper.restoreInstanceState(savedInstanceState);
            mForumModuleListHelper.restoreInstanceState(savedInstanceState);
            onNightModeChanged();
            loadAdvertisement();
            getAuthorList();
            return;
        } else {
            // Fresh start: the initial view type is chosen from toTabNumber; a non-zero value
            // outside the tab range selects no tab at all here.
            mForumModuleListHelper.initViewType(true);
            mEmptyViewHelper.setViewEnabled(false);

            if (toTabNumber == 0) {
                mForumModuleListHelper.changeViewType(mTabTypes[0]);
            } else {
                if (toTabNumber > 0 && toTabNumber < mTabTypes.length) {
                    mForumModuleListHelper.changeViewType(mTabTypes[toTabNumber]);
                }
            }

            // Cached module info under the board id fills the header at once, before the network
            // refresh completes.
            EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(this, ForumModuleInfoBo.getCacheKey(moduleEntity.getId()));

            if (entityCacheject != null) {
                mModuleInfo = (ForumModuleInfoBo) entityCacheject.getCacheData();
                refreshModuleInfo(null);
            }

            // Hiding search also installs the normal action bar and title.
            showSearchFragment(false);
            onRefreshData(true, true);
            onNightModeChanged();
            loadAdvertisement();
            getAuthorList();
        }

        // Keeps the tab bar and pager in step with the view type chosen above.
        if (toTabNumber > 0 && toTabNumber < mTabTypes.length) {
            mTopTabGroupView.setSelection(toTabNumber);
            mViewPager.setCurrentItem(toTabNumber, false);
        }
        configuration.saveCustomString(KEY_RECENT_VISIT_MODULE, moduleEntity.getName());


    }

    /**
     * The overflow menu dialog comes from R.xml.menu_module and reports back through
     * onMenuItemSelected.
     */
    @Override
    protected MenuDialogHelper onCreateMenuDialog() {
        return new MenuDialogHelper(this, R.xml.menu_module, this);
    }

    /**
     * Building the menu also builds the search view, so the search layout exists before the search
     * item can be used.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_module_menu, menu);
        mSearchItem = menu.findItem(R.id.forum_module_menu_search);
        mSearchItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_serch));
        initSearchView();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * DSP ads are first resolved by LoadDspAdTask and then inserted through onDspAdLoaded; for
     * third-party ads only the first entry is used, and only when its id is the banner slot
     * requested in loadAdvertisement.
     */
    @Override
    public void onCyAdDspLoaded(List<Entity> entityList, List<Entity> thirdAdList) {
        if (entityList != null && entityList.size() > 0) {
            if (moduleEntity != null && !TextUtils.isEmpty(moduleEntity.getId())) {
                new LoadDspAdTask(this, moduleEntity.getId(), entityList, entityList1 -> {
                    onDspAdLoaded(entityList1);
                }).execute();
            }
        }
        if (thirdAdList != null && thirdAdList.size() > 0) {
            ThirdAdBo bo = (ThirdAdBo) thirdAdList.get(0);
            // The container is cleared before the third-party banner is added, and the returned
            // handle is kept for onDestroy.
            if (bo.getId() == 10030102) {
                adBannerContainer.removeAllViews();
                mAdDestroy = ThirdAdManager.addBannerAd(bo.getThirdAdType(), this, configuration, adBannerContainer, bo.getId());
            }
        }
    }

    /**
     * Releases the third-party banner, cancels any pending stick-note and diamond loads, and
     * unregisters the pager listener before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (mAdDestroy != null) {
            mAdDestroy.onDestroy();
        }
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mNoteStickDisposable != null && !mNoteStickDisposable.isDisposed()) {
            mNoteStickDisposable.dispose();
        }

        if (mViewPager != null) {
            mViewPager.unregisterPagerScrollListener(mPagerScrollListener);
        }
        super.onDestroy();
    }

    /**
     * Makes the connector call for each task type and returns its result to
     * onGetAsyncLoadDataCompleted; the mark tasks and any unknown type return null.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        TaskData taskData = (TaskData) data;
        int taskType = taskData.getType();
        User user = LoginUserManager.getLoginUser(configuration);
        // The collected-board list is fetched before the module info so refreshModuleInfo can
        // compare them; on success the list is replaced and mIsMark reset to FALSE, and on failure
        // both stay as they were.
        if (taskType == LOAD_MODULE_INFO) {
            // 加载一次收藏数据，这样就可以同步更新状态
            ClientRecvObject recvObject = MarkConnector.getCollectModuleList(
                    this, user);
            if (recvObject != null && recvObject.isSuccess()) {
                @SuppressWarnings("unchecked")
                List<Entity> list = (List<Entity>) recvObject.getClientData();
                mMarkList.clear();
                mMarkList.addAll(list);
                mIsMark = Boolean.FALSE;
            }
            return ForumConnector.getForumModuleInfo(this, moduleEntity.getId());
        } else if (taskData.getType() == REMOVE_MARK_TYPE) {
            if (mModuleInfo != null) {
                return MicrobbsConnector.quitMicrobbs(this, mModuleInfo.getCategoryId(), user);
            }
        } else if (taskData.getType() == ADD_MARK_TYPE) {
            if (mModuleInfo != null) {
                return MicrobbsConnector.addMicrobbs(this, mModuleInfo.getCategoryId(), user);
            }
        } else if (taskData.getType() == GET_WEEK_HOT_NOTE) {
            return FocusConnector.getWeekHotNote(this, moduleEntity.getId(),
                    PAGE_SIZE_WEEK_HOT_NOTE, 1);
        } else if (taskData.getType() == GET_STICK_NOTE) {
            return FocusConnector.getForumStickNote(this, moduleEntity.getId());
        } else if (taskData.getType() == GET_AUTHOR_LIST) {
            return LiveConnector.getAnchorAtForumList(this,
                    moduleEntity.getId());
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {

    }

    /**
     * Applies each task's result to the views; a null or failed result leaves the current state,
     * except for the cases below that hide their views.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        TaskData taskData = (TaskData) data;
        int taskType = taskData.getType();
        ClientRecvObject recvObject = (ClientRecvObject) result;
        if (taskType == LOAD_MODULE_INFO) {
            if (recvObject != null && recvObject.isSuccess()) {
                mModuleInfo = (ForumModuleInfoBo) recvObject.getClientData();
                refreshModuleInfo(taskData.getObjectData());
                // The info is cached under its category id, the key onCreate reads with the board
                // id.
                CacheDataManager.setDataToCache(this,
                        ForumModuleInfoBo.getCacheKey(mModuleInfo.getCategoryId()),
                        mModuleInfo);
            }
        } else if (taskData.getType() == REMOVE_MARK_TYPE || taskData.getType() == ADD_MARK_TYPE) {
            // A successful mark or unmark sets the state from the task type, redraws the button,
            // shows a toast and sends a RefreshPreferViewEvent through the default EventBus.
            if (recvObject != null && recvObject.isSuccess()) {

                mIsMark = taskData.getType() != REMOVE_MARK_TYPE;
                setButtonMarkState(mIsMark);
                ContextUtils.showToast(this, mIsMark ? R.string.marksuccess : R.string.unmarksuccess);
                EventBus.getDefault().m(new RefreshPreferViewEvent());

            } else if (recvObject != null) {
                // A failure message containing "超过30个！" shows the dedicated over-limit toast; any
                // other message is shown as it came.
                if (!TextUtils.isEmpty(recvObject.getMessage()) && recvObject.getMessage().contains("超过30个！")) {
                    ContextUtils.showToast(this, R.string.markfailed_over);
                } else {
                    ContextUtils.showToast(this, recvObject.getMessage());
                }
            }
        } else if (taskData.getType() == GET_WEEK_HOT_NOTE) {
            if (recvObject != null && recvObject.isSuccess()) {
                @SuppressWarnings("unchecked")
                List<Entity> entitys = (ArrayList<Entity>) recvObject.getClientData();
                // The week-hot title is still filled from the first note, but the layout is hidden
                // right after in every case.
                if (entitys.size() > 0 && entitys.get(0) instanceof ForumNote) {
                    CommonNoteBase bo = (CommonNoteBase) entitys.get(0);
                    mWeekHotNoteTitle.setText(bo.getTitle());

                }
            }
            mWeekHotNoteLayout.setVisibility(View.GONE);    // 去掉本周热点
        } else if (taskData.getType() == GET_STICK_NOTE) {
            if (recvObject != null && recvObject.isSuccess()) {
                List<Entity> entitys = (ArrayList<Entity>) recvObject.getClientData();
                Log.d(TAG, "zzzz entitys.size() =" + entitys.size());
                if (entitys.size() > 0) { // 专栏没有这一项则不显示精彩帖子条目

                    // Up to three notes fill the sticky rows by index; an empty list or a failed
                    // load hides all three.
                    int length = Math.min(entitys.size(), 3);                // 精彩帖子最多展示3个
                    for (int i = 0; i < length; ++i) {
                        CommonNoteBase note = (ForumNote) entitys.get(i);
                        Log.d(TAG, "zzzz note =" + note);
                        TextView title = (TextView) mStickItemViews[i].findViewById(R.id.tv_title_stick);
                        title.setText(note.getTitle());
                        mStickItemViews[i].setVisibility(View.VISIBLE);
                    }
                } else {                                                                //隐藏精彩帖条目
                    for (int i = 0; i < 3; ++i) {
                        mStickItemViews[i].setVisibility(View.GONE);
                    }
                }
            } else {                                                                //隐藏精彩帖条目
                for (int i = 0; i < 3; ++i) {
                    mStickItemViews[i].setVisibility(View.GONE);
                }
            }
        } else if (taskData.getType() == GET_AUTHOR_LIST) {
            // A non-empty anchor list shows the live area and builds the rank pager; the list is
            // kept so onNightModeChanged can rebuild it.
            if (recvObject != null && recvObject.isSuccess()) {
                mLiveRankList = (List<Entity>) recvObject.getClientData();
                if (mLiveRankList.size() != 0) {
                    mView.setVisibility(View.VISIBLE);
                    fillLiveViewParams(mLiveRankList);
                } else {
                    mView.setVisibility(View.GONE);
                }
            } else {
                mView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any item tap restores the title; non-note items are ignored. An unread note is marked read
     * and its row updated before the note opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showTitle();
        isTitleHide = false;
        Entity entity = (Entity) parent.getItemAtPosition(position);
        if (!(entity instanceof ForumNote)) {
            return;
        }
        ForumNote bbsNote = (ForumNote) entity;
        if (!bbsNote.isReaded()) {
            bbsNote.setReaded(true);
            mForumModuleListHelper.updateNoteReadFlag(view, bbsNote);
        }
        if (null != moduleEntity) {
            int spreadArtid = bbsNote.getSpreadArtid();
            String spreadItem = bbsNote.getSpreadItem();
            // Spread notes with an artid and an item get the board name as their temporary name.
            if (spreadArtid != 0 && !TextUtils.isEmpty(spreadItem) && !TextUtils.isEmpty(moduleEntity.getName())) {
                bbsNote.setTempName(moduleEntity.getName());
            }
        }
        openForumNote(bbsNote);
    }

    /**
     * Selecting any moderator opens the board profile.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        showModuleProfile();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The hardware search key opens the board search screen directly; the menu key is only counted
     * before normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            Intent intent = new Intent(this, SearchModuleActivity.class);
            intent.putExtra("constant_data", moduleEntity);
            startActivity(intent);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            UserEventStatistics.stateBaiduEvent(this, R.string.stat_menu_forum);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refresh forces a full reload; search needs login and opens the board search screen. The base
     * class is always called afterwards.
     */
    @Override
    public void onMenuItemSelected(int itemId) {
        if (itemId == R.id.refresh) {
            onRefreshData(true, true);
        } else if (itemId == R.id.search) {
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(this, 2);
                return;
            }
            Intent intent = new Intent(this, SearchModuleActivity.class);
            intent.putExtra("constant_data", moduleEntity);
            startActivity(intent);
        }
        super.onMenuItemSelected(itemId);
    }

    /**
     * Re-applies day or night styling to the tabs, every pull list, the week-hot and sticky rows,
     * the pull frame and the empty view, and rebuilds the rank pager; the views from initView and
     * the list helper must already exist.
     */
    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();

        mTopTabGroupView.setOnNightModeChanged();

        // Each list is re-initialized and its divider removed, since the theme setup may set one.
        if (mPullViewList != null) {
            for (View pullViewItem : mPullViewList) {
                PullToRefreshListView pull = (PullToRefreshListView) pullViewItem;
                ListView listView = pull.getRefreshableView();
                EntityListView.initList(listView);

                listView.setDivider(null);
                pull.setNightModeChanged();
            }
        }

        mWeekHotNoteDivider.setBackgroundResource(StyleUtils.getListDivRes(ForumModuleActivity.this));

        mWeekHotNoteTitle.setTextColor(getResources().getColor(StyleUtils.getWeekHotNoteTextColorRes(ForumModuleActivity.this)));
        mWeekHotNoteImg.setImageResource(StyleUtils.getWeekHotNoteImgDrawable(ForumModuleActivity.this));
        mForumModuleListHelper.changeNightModeChange();
        mPtrFrame.setBackgroundColor(StyleUtils.getColor(this, R.color.upbarview_night_bg, R.color.white));
        ((PtrClassicFrameLayout) mPtrFrame).onNightModeChanged(getResources().getColor(StyleUtils.getCommenColorefefef(ForumModuleActivity.this)));
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }

        if (mStickItemViews != null) {
            for (int i = 0; i < 3; ++i) {
                View stickTitle = mStickItemViews[i].findViewById(R.id.img_stick);
                stickTitle.setBackgroundResource(StyleUtils.getTopIcon(ForumModuleActivity.this));

                TextView tvStick = (TextView) mStickItemViews[i].findViewById(R.id.tv_title_stick);
                tvStick.setTextColor(getResources().getColor(StyleUtils.getWeekHotNoteTextColorRes(ForumModuleActivity.this)));

                View stickDiv = mStickItemViews[i].findViewById(R.id.stick_divider);
                stickDiv.setBackgroundResource(StyleUtils.getListDivRes(ForumModuleActivity.this));
            }
        }

        // The rank pager is rebuilt from the stored list rather than restyled.
        if (mLiveRankList != null) {
            fillLiveViewParams(mLiveRankList);
        }

        if (mSearchItem != null) {
            mSearchItem.setIcon(getResources().getDrawable(StyleUtils.getTopDrawableOnMode(ForumModuleActivity.this, R.drawable.ic_serch)));
        }

        if (ivBack != null) {
            ivBack.setImageResource(StyleUtils.getTopDrawableOnMode(ForumModuleActivity.this, R.drawable.title_back));
            ivOrder.setImageResource(StyleUtils.getTopDrawableOnMode(ForumModuleActivity.this, R.drawable.ic_order));
        }

        onNightModeChangedCoverView();
    }

    /**
     * The search item builds the search view if the menu has not, attaches it to the fragment when
     * needed, then clicks the SearchView's own search button so it expands and its search-click
     * listener runs, and opens the keyboard on the query field.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.forum_module_menu_search:

                if (null == mSearchView) {
                    initSearchView();
                }
                if (mSearchFragment != null && mSearchFragment.getSearchView() == null) {
                    mSearchFragment.setSearchView(mSearchView);
                }

                ImageView searchButton = mSearchView.findViewById(R.id.search_button);
                searchButton.performClick();

                SearchView.SearchAutoComplete searchTextView = mSearchView.findViewById(
                        R.id.search_src_text);

                searchTextView.requestFocus();
                ContextUtils.showSoftInput(this, searchTextView);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Auto switching of the rank pager stops while paused and restarts in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseLoop();
    }

    /**
     * The activity's own fields are restored before the base class restores view state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * VIP status is checked on every resume, so a change made elsewhere shows or hides the banner
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshVipAd();
        startLoop();
    }

    /**
     * Writes the keys restoreInstanceState reads: the empty flag as "instance_state1" and the
     * moderator list as "instance_state2", plus the helper and empty-view states.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("instance_state1", mEmptyIsVisible);
        mEmptyViewHelper.saveInstanceState(outState);

        mForumModuleListHelper.saveInstanceState(outState);

        // The moderator list is cast to Serializable, so its runtime list type and entries must be
        // serializable.
        if (mOwnerNameList != null) {
            outState.putSerializable("instance_state2", (Serializable) mOwnerNameList);
        }
    }

    /**
     * Scrolling down calls show(false), which slides the post button back without the hide
     * direction.
     */
    public void onScrollDown() {
        show(false);
    }

    /**
     * Scrolling up hides the post button with the slide-down animation.
     */
    public void onScrollUp() {
        hide(true);
    }

    /**
     * Only anchor ranking entries open the live player; other entity types are ignored.
     */
    @Override
    public void onViewClick(Entity entity) {
        if (entity instanceof AnchorRankingBo) {
            ActivityBuilder.showLivePlayerActivtiy(this, ((AnchorRankingBo) entity).getUserId(), 7);
        }
    }

    public void pauseLoop() {
        Log.d(TAG, "living===>>> pauseLoop====");
        if (mLiveRankHelper != null) {
            mLiveRankHelper.stopAutoSwitch();
        }
    }

    /**
     * The only place that sets mListView, which getTopItemScrollY reads.
     */
    public void setListView(@NonNull AbsListView listView) {
        this.mListView = listView;
    }

    /**
     * Overrides the threshold taken from resources in onCreate.
     */
    public void setScrollThreshold(int scrollThreshold) {
        mScrollThreshold = scrollThreshold;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Shows the post button through toggle with the given animate flag.
     */
    public void show(boolean animate) {
        toggle(true, animate, false);
    }

    /**
     * Lets callers show or hide the sort order button in the search bar.
     */
    public void showOrderItem(boolean show) {
        ivOrder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Marker thrown by emitForumStickDiamond so the diamond subscriber's onError can tell its own
     * failure from others.
     */
    static class TopDiamondObservableException extends Exception {
        public TopDiamondObservableException() {
        }
    }

    /**
     * Marker thrown by emitForumStickNote, checked in the sticky-note subscriber's onError.
     */
    static class TopNoteObservableException extends Exception {
        public TopNoteObservableException() {
        }
    }

    /**
     * Pager over a fixed list of prebuilt views: each page's view is added and removed directly,
     * and the view itself serves as the page key.
     */
    static class ForumTabsViewPagerAdapter extends PagerAdapter {

        private final List<View> mListViews;

        public ForumTabsViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NotNull Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @NotNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        /**
         * Identity comparison works because instantiateItem returns the view itself.
         */
        @Override
        public boolean isViewFromObject(@NotNull View view, @NotNull Object arg1) {
            return view == arg1;
        }
    }

}
