/*
 * Shows one forum module's posts in tabbed pull-to-refresh lists, under a header with the module
 * icon, article and reply counts, moderators, pinned and featured notes, a live-anchor strip and a
 * banner ad. onCreate resolves the module from a deep-link URI or an intent extra, builds the
 * views in initView, hands the per-tab list map and refresh frame to ArticleListActivityHelper,
 * then starts loading; the helper reports back through mForumModuleListCallBack. Side requests run
 * through LoadDataAsyncTaskEx: onGetAsyncLoadData picks a connector by TaskData type in the
 * background, and onGetAsyncLoadDataCompleted updates views for the same type. Pinned and featured
 * notes can also be fetched with RxJava observables whose subscriptions onDestroy disposes. A
 * search layout replaces the action-bar title while the embedded SearchFragment is shown, and back
 * closes it before returning the mark state to the caller.
 */
package cn.ralvonex.light.forum.list;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.ad.admanager.BannerAdManager;
import cn.ralvonex.ad.admanager.FeedAdManager;
import cn.ralvonex.ad.cy.CYAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.SplashAdListener;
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
import cn.ralvonex.light.bo.RefreshPreferViewEvent;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.AdDestroy;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.ThirdAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.LoadDspAdTask;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableEnum;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableHelper;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableLayout;
import cn.ralvonex.light.tab.SearchFragment;
import cn.ralvonex.light.ui.ActionBarCenterToastActivityBase;
import cn.ralvonex.light.ui.SearchModuleActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.ui.WeekHotNoteActivity;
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
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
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
 * 论坛精华和最新帖子列表界面
 *
 */
public class ArticleListActivity extends ActionBarCenterToastActivityBase
    implements AdapterView.OnItemClickListener, AsyncLoadDataListener, ForumTabGroupView.IForumButtonSelectedListener,
    ViewPager.OnPageChangeListener, CyAdvertisementCallBack, View.OnClickListener, ScrollableHelper.ScrollableContainer,
    AdapterView.OnItemSelectedListener, CyAdDspCallBack, LiveAnchorLoopScrollAdapter.OnViewClickListener {

  private static final String TAG = ArticleListActivity.class.getSimpleName();
  /**
   * Configuration key under which onCreate saves the name of the module just opened, through
   * saveCustomString.
   */
  public static final String KEY_RECENT_VISIT_MODULE = "CONFIG_RECENT_VISIT_MODULE_KEY";
  /**
   * Maps each tab type string from R.array.modulechannel_values to its inflated list; onCreate
   * hands it to the helper so the helper can find a list by view type.
   */
  private HashMap<String, PullToRefreshListView> mListViewMaps;
  /**
   * The same lists in tab order; the pager adapter indexes it by position, so its order must match
   * mTabTypes.
   */
  private ArrayList<View> mPullViewList;
  private ArticleListActivityHelper mForumModuleListHelper;
  private ForumViewPager mViewPager;
  private ForumTabGroupView mTopTabGroupView;
  /**
   * Tab type strings; the index of a type is also its pager page index, used by onButtonSelected
   * and by the constant_value extra read in onCreate.
   */
  private String[] mTabTypes;
  private View mContentView;
  private TextView mTvPost;
  private ImageView ivOrder;
  protected DisplayImageOptions mOptions;
  protected ImageLoader mImageLoader = null;
  private View mHederInfo;
  private ImageView mModuleIcon;
  private TextView mArticleNumberTv;
  private TextView mReplyNumberTv;
  private View mEmptyView;
  private EmptyViewHelper mEmptyViewHelper;
  /**
   * Written under the key instance_state1 in onSaveInstanceState and read back in
   * restoreInstanceState.
   */
  private boolean mEmptyIsVisible = false;
  private PtrFrameLayout mPtrFrame;
  private RelativeLayout mAdBannerContainer;
  /**
   * Passed to the module profile screen by showModuleProfile.
   */
  private CYAdvertisement mCyAdvertisement = null;
  /**
   * When non-empty, a tap on the module icon opens this ad link instead of the module profile.
   */
  private String mAdUrl = null;
  /**
   * Handle returned by ThirdAdManager.addBannerAd; onDestroy calls its onDestroy so the
   * third-party banner is released with the activity.
   */
  private AdDestroy mAdDestroy;
  private ImageView mAdIcon;
  /**
   * Whether the post button is currently meant to be shown; toggle compares against it so repeated
   * show or hide calls do nothing unless forced.
   */
  private boolean mVisible;
  /**
   * Last successful anchor list; onNightModeChanged rebuilds the live strip from it so the strip
   * picks up the new theme.
   */
  private List<Entity> mLiveRankList;
  private ConfigurationEx mConfiguration;
  /**
   * Container of the live-anchor strip; hidden when the anchor request fails or returns an empty
   * list.
   */
  private View mView;
  /**
   * Replaced with a new instance on every fillLiveViewParams call; onResume and onPause start and
   * stop its auto-switching.
   */
  private AutoScrollViewPagerHelper mLiveRankHelper;

  public String getForumModuleId() {
    // Returns null while no module has been resolved.
    return mModuleEntity == null ? null : mModuleEntity.getId();
  }

  /**
   * Pager adapter over a fixed list of prebuilt views: a page is the view at its position, added
   * to the container on instantiate and removed on destroy, so the same list objects are
   * re-attached when a tab comes back into range.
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

    @Override
    @NotNull
    public Object instantiateItem(ViewGroup container, int position) {
      // Adds at child index 0 and returns the view itself as the page key.
      container.addView(mListViews.get(position), 0);
      return mListViews.get(position);
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
      // Identity comparison works because instantiateItem returns the view object as the key.
      return view == object;
    }
  }

  /**
   * Listener whose callback returns true for every call; initView registers it on the pager and
   * onDestroy unregisters it.
   */
  private final ForumViewPager.PagerScrollListener mPagerScrollListener = () -> true;

  /**
   * Bridges the list helper back to this screen: before each list load it refetches the module
   * info, and after a load of task type 0 it decides whether the empty view should be forced.
   */
  private ArticleListActivityHelper.ForumModuleListCallBack mForumModuleListCallBack = new ArticleListActivityHelper.ForumModuleListCallBack() {

    @Override
    public void onAfterLoadData(TaskData taskData, ClientRecvObject clientRecvObject) {

      // Only type 0 results drive the empty view here; results of other task types are ignored.
      if (taskData.getType() == 0) {
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
          updateEmptyView(false);
        } else {
          String msg = clientRecvObject == null ? null : clientRecvObject.getMessage();
          // A failure forces the empty view unless the server message equals one of two fixed
          // texts; passing false only skips the forced show, because updateEmptyView still shows
          // the empty view when the current list has no rows.
          updateEmptyView(!"本版暂未提供精华帖子，请返回阅读".equals(msg) && !"本版暂未无帖子，请返回阅读".equals(msg));
        }

      }

    }

    @Override
    public void onBeforeLoadData() {
      // A null marker means refreshModuleInfo will not add a mark on its own after this reload.
      reloadModuleInfo(null);
    }

  };
  /**
   * Module details from the cache in onCreate or from the server; stays null until one arrives,
   * and onRefreshData, showModuleProfile and the mark tasks branch on that.
   */
  private ForumModuleInfoBo mModuleInfo;
  /**
   * Backing list of the moderator adapter; refreshModuleInfo caps it at four moderators plus one
   * placeholder entry.
   */
  private final List<Entity> mOwnerNameList = new ArrayList<>();
  /**
   * Modules the logged-in user has marked, replaced on each successful LOAD_MODULE_INFO background
   * run and scanned by refreshModuleInfo.
   */
  private final List<Entity> mMarkList = new ArrayList<>();
  private TextView mMarkModuleTv;
  private ForumModule mModuleEntity;
  /**
   * Three states: null while the mark list has not been fetched, false once it has, true when this
   * module is found in it or after a successful add.
   */
  private Boolean mIsMark = null;
  /**
   * Task types for LoadDataAsyncTaskEx; onGetAsyncLoadData and onGetAsyncLoadDataCompleted
   * dispatch on them, so each value must stay distinct from the others.
   */
  private final static int ADD_MARK_TYPE = 3;
  private final static int REMOVE_MARK_TYPE = 4;
  private final static int GET_WEEK_HOT_NOTE = 5;
  /**
   * Page size for the week hot note request, which always asks for page 1.
   */
  private final static int PAGE_SIZE_WEEK_HOT_NOTE = 20;
  private final static int GET_STICK_NOTE = 6;
  private final static int GET_AUTHOR_LIST = 7;
  private final static int LOAD_MODULE_INFO = 1;
  /**
   * Marker passed as task object data by the join button; any non-null object data makes
   * refreshModuleInfo call addMark when the module turns out to be unmarked.
   */
  private final static String CHECK_MARK = "check_mark";
  /**
   * The three pinned-note rows, looked up in initView and hidden until data fills them.
   */
  private View[] mStickItemViews = new View[3];
  private HorizontalListViewAdapter mManagerListViewAdapter;
  /**
   * Search sort order index from 0 to 4, set by searchNote and exposed through
   * getSelectedNavigationIndex.
   */
  private int mOrderCount = 0;
  private LinearLayout mWeekHotNoteLayout;
  private View mWeekHotNoteDivider;
  private ScrollableLayout mScrollLayout;
  private ImageView mWeekHotNoteImg;
  private TextView mWeekHotNoteTitle;
  /**
   * Initial tab index from the constant_value extra; 0 when the extra is absent.
   */
  private int mTabNumber;
  /**
   * Top offset of the first visible child at the previous scroll callback, compared against the
   * new offset while the same row stays first.
   */
  private int mLastScrollY;
  /**
   * Minimum change in that offset, in pixels, before a scroll within one row counts as a direction
   * change.
   */
  private int mScrollThreshold;
  /**
   * Dismisses the chooser popup before opening the question screen for this module.
   */
  private void onAskQuestionClicked(PopupWindow popupWindow, View v) {
    popupWindow.dismiss();
    ActivityBuilder.showQuestionActivity(this, mModuleEntity);
  }

  private void onPublishClicked(PopupWindow popupWindow, View v) {
    popupWindow.dismiss();
    ActivityBuilder.showPublishActivity(this, mModuleEntity);
  }

  /**
   * Runs on the io scheduler: makes the blocking pinned-note request, then emits a list or a
   * TopNoteObservableException. A null or empty result becomes an empty list so the observer can
   * hide all rows.
   */
  private void fetchStickNotes(final ObservableEmitter<List<Entity>> emitter) throws Exception {
    ClientRecvObject clientRecvObject = FocusConnector
        .getForumStickNote(this, mModuleEntity.getId());
    // If the subscription was disposed during the request, nothing is emitted to a subscriber that
    // has gone.
    if (emitter.isDisposed()) {
      return;
    }
    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
      List<Entity> entities = (ArrayList<Entity>) clientRecvObject.getClientData();
      if (entities != null && entities.size() > 0) {
        emitter.onNext(entities);
      } else {
        // An empty list stands in for no data because RxJava 2 rejects null values in onNext.
        emitter.onNext(new ArrayList<>(1));
      }
      emitter.onComplete();
    } else {
      // Signals failure with a dedicated exception type so the observer hides the rows only for
      // this cause.
      emitter.onError(new TopNoteObservableException());
    }
  }

  /**
   * Action-bar tap: scrolls the current tab's list back to its first row.
   */
  private void onBackToTopClicked(View v) {
    PullToRefreshListView pullToRefreshListView = mForumModuleListHelper.getTargetListView();
    ListView listView = pullToRefreshListView.getRefreshableView();
    ApplicationUtils.backToFirstItem(listView);
  }


  /**
   * Adds this module to the user's marks; logged-out users go to login first and the request is
   * not sent.
   */
  private void addMark() {

    if (!LoginUserManager.isLogined(mConfiguration)) {
      // Request code 102 is matched in onActivityResult, which reloads the module info after a
      // successful login.
      ActivityBuilder.showLoginActivityForResult(this, 2, 102);
      return;
    }

    // Shows the loading text while the ADD_MARK_TYPE task runs; the result is handled in
    // onGetAsyncLoadDataCompleted.
    LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, this,
        new TaskData(ADD_MARK_TYPE), getString(R.string.loading));
    loadDataAsyncTask.execute();
  }

  private void onBackButtonClicked(View v) {
    onBackPressed();
  }

  /**
   * Shows the search history while the query box has focus and hides it when focus leaves; does
   * nothing before the fragment is found.
   */
  private void onSearchFocusChanged(View view, boolean hasFocus) {
    if (mSearchFragment == null) {
      return;
    }
    if (hasFocus) {
      mSearchFragment.showSearchHistoryListView();
    } else {
      mSearchFragment.hideSearchHistoryListView();
    }
  }

  /**
   * Rebuilds the live-anchor strip: creates a new helper for the given anchors and swaps its
   * layout into header_rank, discarding whatever was there.
   */
  private void fillLiveViewParams(List<Entity> datas) {
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.header_rank);
    mLiveRankHelper = new AutoScrollViewPagerHelper(this);
    mLiveRankHelper.initLiveAnchorRankViewPager(datas, this);
    layout.removeAllViews();
    layout.addView(mLiveRankHelper.getLayout());
  }

  /**
   * Fetches the anchors linked to this module; the result fills or hides the live strip under
   * GET_AUTHOR_LIST.
   */
  private void getAuthorList() {
    LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, this,
        new TaskData(GET_AUTHOR_LIST, null));
    loadDataAsyncTask.execute();
  }

  /**
   * Fetches pinned notes through the async task; the completion step fills up to three rows.
   */
  private void getStickNote() {
    LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, this,
        new TaskData(GET_STICK_NOTE, null));
    loadDataAsyncTask.execute();
  }

  /**
   * Returns the top of the first visible child, which goes negative as that row scrolls off; 0
   * when no list is set or it has no children.
   */
  private int getTopItemScrollY() {
    if (mListView != null && mListView.getChildAt(0) != null) {
      return mListView.getChildAt(0).getTop();
    }
    return 0;
  }

  /**
   * Fetches the week hot note; the completion step sets its title.
   */
  private void getWeekHotNoteInfo() {
    LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, this,
        new TaskData(GET_WEEK_HOT_NOTE, null));
    loadDataAsyncTask.execute();
  }

  private SearchFragment mSearchFragment;
  private SearchView mSearchView;
  /**
   * Custom action-bar layout built in initSearchView and installed by showSearchFragment(true).
   */
  private View mSearchLayout;
  private ImageView ivBack;
  private LinearLayout mSearchFragmentLayer;
  private MenuItem mSearchItem;
  private PopupWindow mSearchOrderPopupWindow;
  /**
   * Whether the title was hidden by scrolling, so showSearchFragment(false) can restore the same
   * title state.
   */
  private boolean isTitleHide = false;

  /**
   * Hides the keyboard, then closes the search fragment if it is shown.
   */
  private void onSearchCancelClicked(final SearchView.SearchAutoComplete searchAutoComplete, View v) {
    ContextUtils.hideSoftInput(this, searchAutoComplete);
    onSearchFragmentShowBackPressed();
  }

  /**
   * On finger up, a touch counts as hitting the clear icon when x lies between width minus total
   * right padding and width minus plain right padding, the strip the right drawable occupies; with
   * width 600, total right padding 80 and right padding 20, x from 521 to 579 clears the text.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void onSearchClearClicked(final SearchView.SearchAutoComplete searchAutoComplete, final Drawable clearIconDrawable, View v, MotionEvent event) {

    if (event.getAction() == MotionEvent.ACTION_UP) {
      // Index 2 is the right compound drawable, present only while setClearIconVisible has put the
      // clear icon there.
      if (searchAutoComplete.getCompoundDrawables()[2] != null) {
        boolean touchable =
            event.getX() > (searchAutoComplete.getWidth() - searchAutoComplete.getTotalPaddingRight())
                && (event.getX() < ((searchAutoComplete.getWidth() - searchAutoComplete.getPaddingRight())));
        if (touchable) {
          searchAutoComplete.setText("");
        }
      }
    }

  }

  /**
   * Inflates the search action-bar layout and wires the query box, back and order icons, and
   * SearchView listeners; called from onCreateOptionsMenu and, when still missing, from
   * onOptionsItemSelected.
   */
  @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
  private void initSearchView() {
    mSearchLayout = LayoutInflater.from(this).inflate(R.layout.layout_main_search_actionbar, null);
    mSearchView = (SearchView) mSearchLayout.findViewById(R.id.search);
    ivBack = (ImageView) mSearchLayout.findViewById(R.id.back_btn);
    ivOrder = (ImageView) mSearchLayout.findViewById(R.id.iv_order);

    if (mSearchView != null) {
      mSearchView.setVisibility(View.VISIBLE);
      // Links the fragment to this SearchView only when the fragment was found in onCreate.
      if (mSearchFragment != null) {
        mSearchFragment.setSearchView(mSearchView);
      }
      mSearchView.setSubmitButtonEnabled(false);
      mSearchView.findViewById(R.id.select_seach_type).setVisibility(View.GONE);
      final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
      final Drawable clearIconDrawable = getResources().getDrawable(R.drawable.search_clear);
      // Bounds are set here because setCompoundDrawables draws nothing for a drawable without
      // bounds.
      clearIconDrawable.setBounds(0, 0, clearIconDrawable.getIntrinsicWidth(), clearIconDrawable.getIntrinsicHeight());
      if (searchAutoComplete != null) {
        searchAutoComplete.setGravity(Gravity.CENTER_VERTICAL);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_aaaaaa));
        // setTextSize(float) reads its value as scaled pixels, so the pixel dimension is converted
        // first.
        searchAutoComplete.setTextSize(ContextUtils.px2dip(this, getResources().getDimensionPixelSize(R.dimen.template_20_searchview_textsize)));
        String searchHint;
        searchHint = getResources().getString(R.string.forum_module_search_hint);

        // Applies day or night colours and backgrounds to the query box before the hint is set.
        onSearchViewNightModeChanged();
        searchAutoComplete.setHint(searchHint);
        searchAutoComplete.setOnTouchListener(
            (view, event) -> {
              onSearchClearClicked(searchAutoComplete, clearIconDrawable, view, event);
              // Returning false lets the box handle the touch normally after the clear check.
              return false;
            });
        searchAutoComplete.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
      }
      // Shrinks the built-in close button to zero size so it takes no room while staying in the
      // layout.
      ImageView imageExit = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
      LinearLayout.LayoutParams refreshBtnLayoutParams = (LinearLayout.LayoutParams) imageExit.getLayoutParams();
      refreshBtnLayoutParams.height = refreshBtnLayoutParams.width = 0;
      imageExit.setLayoutParams(refreshBtnLayoutParams);
      ivBack.setOnClickListener(view -> onSearchCancelClicked(searchAutoComplete, view));
      ivBack.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));

      ivOrder.setOnClickListener(view -> onOrderButtonClicked(view));
      ivOrder.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_order));

      mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
          // The clear icon appears only while the query has at least one character.
          setClearIconVisible(searchAutoComplete, clearIconDrawable, newText.length() > 0);
          return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
          // Submitting passes the query to the fragment; returning false keeps SearchView's own
          // submit handling.
          searchWords(query);
          return false;
        }
      });
      mSearchView.setOnCloseListener(() -> onSearchViewClosed());
      mSearchView.setOnSearchClickListener(view -> onSearchViewClicked(view));
      // Sets a custom cursor through reflection: reads the SearchView's private query view, climbs
      // three superclass levels to the class expected to declare mCursorDrawableRes, and writes
      // R.drawable.cursor there; any failure is printed and the default cursor stays.
      try {
        Field cursorDrawable = mSearchView.getClass().getDeclaredField("mQueryTextView");
        cursorDrawable.setAccessible(true);
        Class<?> cursorResource = cursorDrawable.get(mSearchView).getClass().getSuperclass().getSuperclass().getSuperclass();
        Field field = cursorResource.getDeclaredField("mCursorDrawableRes");
        field.setAccessible(true);
        field.set(cursorDrawable.get(mSearchView), R.drawable.cursor);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void onOrderButtonClicked(View view) {
    showSearchOrderPopupWindow();
  }

  /**
   * Returning false lets the SearchView collapse itself after the fragment is hidden.
   */
  private boolean onSearchViewClosed() {
    showSearchFragment(false);
    return false;
  }

  /**
   * Finds and wires every header, tab and list view; it reads the module id and icon URL, so it
   * must run after mModuleEntity is set and after setContentView, and before the helper receives
   * mListViewMaps.
   */
  private void initView() {
    mEmptyView = findViewById(android.R.id.empty);
    mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);
    mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.main_content);
    // Pull-to-refresh on the outer frame starts only when the scrollable layout reports it can,
    // and a pull reloads the current list.
    mPtrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return mScrollLayout.canPtr();
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        onRefreshData(true,false);

      }
    });
    mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
    // Registers this activity as the scrollable container, so the layout asks getScrollableView
    // for the current tab's list.
    mScrollLayout.getHelper().setCurrentScrollableContainer(this);
    mPtrFrame.disableWhenHorizontalMove(true);
    mPtrFrame.setPullToRefresh(true);
    mAdBannerContainer = (RelativeLayout) findViewById(R.id.adbanner);
    // The banner stays hidden until an ad is shown; refreshVipAd may reveal it only when the
    // container carries a tag.
    mAdBannerContainer.setVisibility(View.GONE);
    mTvPost = (TextView) findViewById(R.id.tv_post);
    mTvPost.setOnClickListener(this);
    mWeekHotNoteLayout = (LinearLayout) findViewById(R.id.ll_week_hotnote);
    mWeekHotNoteLayout.setOnClickListener(this);
    mWeekHotNoteTitle = (TextView) findViewById(R.id.tv_week_hotnote_title);
    mWeekHotNoteImg = (ImageView) findViewById(R.id.img_week_hotnote);
    mWeekHotNoteDivider = findViewById(R.id.week_hotnote_divider);

    mWeekHotNoteLayout.setVisibility(View.GONE);

    int[] stickViews = {R.id.ll_stick_item_1, R.id.ll_stick_item_2, R.id.ll_stick_item_3};

    // Each pinned row shows its pin marker but stays hidden until notes fill it; taps go to
    // onClick.
    for (int i = 0; i < 3; i++) {
      mStickItemViews[i] = findViewById(stickViews[i]);
      mStickItemViews[i].findViewById(R.id.ll_stick).setVisibility(View.VISIBLE);
      mStickItemViews[i].setVisibility(View.GONE);
      mStickItemViews[i].setOnClickListener(this);
    }

    // The two featured-note rows follow the same pattern and are filled by showForumStickDiamond.
    int[] diamond_ids = {R.id.stick_diamond_1, R.id.stick_diamond_2};
    for (int i = 0; i < 2; i++) {
      mDiamondViews[i] = findViewById(diamond_ids[i]);
      mDiamondViews[i].findViewById(R.id.diamond_ll_stick).setVisibility(View.VISIBLE);
      mDiamondViews[i].setVisibility(View.GONE);
      mDiamondViews[i].setOnClickListener(this);
    }
    mTopTabGroupView = (ForumTabGroupView) (findViewById(R.id.button_group));
    mTopTabGroupView.setForumButtonSelectedListener(this);
    // Starts on the first tab; onCreate may switch to the requested tab later.
    mTopTabGroupView.setSelection(0);
    mHederInfo = findViewById(R.id.module_list_header_info);
    mHederInfo.setOnClickListener(this);
    mModuleIcon = (ImageView) findViewById(R.id.defaut_head_icon);
    mModuleIcon.setOnClickListener(this);
    mAdIcon = (ImageView) findViewById(R.id.ad_icon);
    mArticleNumberTv = (TextView) findViewById(R.id.member_number_tv);
    mReplyNumberTv = (TextView) findViewById(R.id.note_number_tv);
    // The placeholder icon is chosen from the module id; a non-empty icon URL then loads the
    // network image over it.
    StateListDrawable stateListDrawable = StateListDrawableHelper.getStateListDrawable(this,
        StateListDrawableEnum.from(mModuleEntity.getId()));

    mModuleIcon.setImageDrawable(stateListDrawable);

    if (!TextUtils.isEmpty(mModuleEntity.getIconImageUrl())) {
      mImageLoader.displayImage(mModuleEntity.getIconImageUrl(), mModuleIcon, mOptions, null);
    }
    mViewPager = (ForumViewPager) findViewById(R.id.listviewpager);
    mViewPager.registerPagerScrollListener(mPagerScrollListener);
    // One pull list is inflated per tab type, in array order, and stored both in tab order and by
    // type.
    mTabTypes = getResources().getStringArray(R.array.modulechannel_values);
    mPullViewList = new ArrayList<>(mTabTypes.length);
    Button refreshBtn = (Button) findViewById(R.id.refresh_btn);
    refreshBtn.setOnClickListener(view -> onRefreshButtonClicked(view));
    mListViewMaps = new HashMap<>();
    for (String tabType : mTabTypes) {
      PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) View.inflate(this,
          R.layout.forum_module_pulllistview, null);
      ListView listView = pullToRefreshListView.getRefreshableView();
      listView.setFastScrollEnabled(false);
      pullToRefreshListView.setOnItemClickListener(this);
      mPullViewList.add(pullToRefreshListView);
      mListViewMaps.put(tabType, pullToRefreshListView);
      // Pull down also refetches the anchor list. When onRefreshData returns false, which happens
      // offline, the spinner is closed at once because no load will end it.
      pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
          getAuthorList();
          if (!onRefreshData(true,false)) {
            pullToRefreshListView.onRefreshComplete();
          }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
          // A false result means no further page load started, so the spinner is closed here.
          if (!mForumModuleListHelper.loadPageData()) {
            pullToRefreshListView.onRefreshComplete();
          }

        }
      });
    }
    // Pages come straight from mPullViewList, so pager index i shows the list for mTabTypes[i].
    mViewPager.setAdapter(new ForumTabsViewPagerAdapter(mPullViewList));
    mViewPager.addOnPageChangeListener(this);

    mMarkModuleTv = (TextView) findViewById(R.id.join_module_tv);
    mMarkModuleTv.setOnClickListener(this);

    // Moderator strip; selecting an entry opens the module profile through onItemSelected.
    HorizontalListView horizontalListView = (HorizontalListView) findViewById(R.id.moderators);
    mManagerListViewAdapter = new HorizontalListViewAdapter(mOwnerNameList, this);
    mManagerListViewAdapter.setIsSimpleView(true);
    horizontalListView.setAdapter(mManagerListViewAdapter);
    horizontalListView.setOnItemSelectedListener(this);

    // The live strip stays hidden until the anchor request returns at least one entry.
    mView = findViewById(R.id.live_item_layout);
    mView.setVisibility(View.GONE);

  }

  /**
   * Requests a banner ad for this module's category; needs a non-empty module id. On load the ad
   * is shown and its first child opens the ad link in a web view tagged with the category id; a
   * failure changes nothing.
   */
  private void loadAdvertisement() {
    if (mModuleEntity == null) {
      return;
    }
    final String categoryId = mModuleEntity.getId();
    if (TextUtils.isEmpty(categoryId)) {
      return;
    }
    BannerAdManager.loadBannerAd(this, categoryId, true, mAdBannerContainer, new SplashAdListener() {
      @Override
      public void onLoaded(CYAdvertisement advertisement) {
        CYAdManager.showBannerAd(ArticleListActivity.this, mAdBannerContainer, advertisement);
        // Relies on showBannerAd having placed the ad view at child index 0 of the container.
        mAdBannerContainer.getChildAt(0).setOnClickListener(view -> FeedAdManager.openBannerAd(ArticleListActivity.this,
            WebViewActivity.class, WebViewActivity.WebViewEnum.WEB.value(), advertisement.getLink(), categoryId));
      }

      @Override
      public void onFailed() {
      }
    });
    Log.e(TAG, "loadAdvertisement@ArticleListActivity");
  }

  @Override
  public void onAdLoaded(List<CYAdvertisement> list, int[] data) {
    if (list != null && list.size() > 0) {
      insertAd(list.get(0));
    }
    Log.e(TAG, "onAdLoaded@ArticleListActivity");
  }

  @Override
  public void onCyAdDspLoaded(List<Entity> dspEntity, List<Entity> thirdEntity) {
    Log.e(TAG, "onCyAdDspLoaded@ArticleListActivity");
    if (dspEntity != null && dspEntity.size() > 0 && this.mModuleEntity != null && !TextUtils.isEmpty(this.mModuleEntity.getId())) {
      new LoadDspAdTask(this, this.mModuleEntity.getId(), dspEntity, ads -> ArticleListActivity.this.insertLoadedAds(ads)).execute();
    }

    if (thirdEntity != null && thirdEntity.size() > 0) {
      ThirdAdBo ad = (ThirdAdBo) thirdEntity.get(0);
      if (ad.getId() == 10030102) {
        mAdBannerContainer.removeAllViews();
        mAdDestroy = ThirdAdManager.addBannerAd(ad.getThirdAdType(), this, mConfiguration, mAdBannerContainer, ad.getId());
      }
    }
  }

  /**
   * Passes each CYAdvertisement in the list to insertAd and skips entries of other types; a null
   * or empty list does nothing.
   */
  private void insertLoadedAds(List<Entity> dspList) {
    if (dspList == null || dspList.size() <= 0) {
      return;
    }
    for (Entity entity : dspList) {
      if (entity instanceof CYAdvertisement) {
        insertAd((CYAdvertisement) entity);
      }
    }
  }

  /**
   * Empties the banner container; any Throwable from removeAllViews is printed and swallowed.
   */
  private void insertAd(CYAdvertisement ad) {
    Log.e(TAG, "insertAd@ArticleListActivity");
    try {
      mAdBannerContainer.removeAllViews();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * True while the first visible row is the same one seen at the last row change, so onScroll
   * compares pixel offsets instead of row indexes.
   */
  private boolean isSameRow(int firstVisibleItem) {
    return firstVisibleItem == mPreviousFirstVisibleItem;
  }

  /**
   * Logged-out users get the search closed first, by setting the shown flag so
   * onSearchFragmentShowBackPressed resets and collapses the view, and then see login; logged-in
   * users get the search fragment with focus cleared from the query box.
   */
  private void onSearchViewClicked(View view) {

    if (!LoginUserManager.isLogined(mConfiguration)) {
      mIsShowSearchFragment = true;
      onSearchFragmentShowBackPressed();
      ActivityBuilder.showLoginActivity(this, 2);
    } else {
      UserEventStatistics.stateBaiduEvent(this, R.string.stat_navigation_search);
      showSearchFragment(true);
      mSearchView.clearFocus();
    }
  }

  /**
   * Reloads the current list and returns whether the caller should wait for the load to end.
   * Offline it hides content only if no module info is loaded yet, still calls the helper with
   * both flags false, shows a toast and returns false. Online it shows all content and returns
   * isScrolling, so a pull with (true, false) returns true.
   */
  private boolean onRefreshData(boolean isScrolling, boolean isDataErrorClear) {
    boolean checkedNetwork = ContextUtils.checkNetworkConnection(this);
    if (!checkedNetwork) {
      if (mModuleInfo == null) {
        mViewPager.setVisibility(View.GONE);
        mHederInfo.setVisibility(View.GONE);
        mTopTabGroupView.setVisibility(View.GONE);
        mEmptyViewHelper.setNoNetworkEmptyView(true);
      }
      mForumModuleListHelper.loadData(false, false);
      ContextUtils.showToast(this, R.string.noconnectionremind);
    } else {
      mViewPager.setVisibility(View.VISIBLE);
      mTvPost.setVisibility(View.VISIBLE);
      mTopTabGroupView.setVisibility(View.VISIBLE);
      mHederInfo.setVisibility(View.VISIBLE);
      mEmptyViewHelper.setNoNetworkEmptyView(false);

      mForumModuleListHelper.loadData(isScrolling, isDataErrorClear);
      return isScrolling;
    }

    return checkedNetwork;
  }

  /**
   * True while the search fragment is on screen; read by onBackPressed and
   * onSearchFragmentShowBackPressed.
   */
  private boolean mIsShowSearchFragment = false;

  /**
   * Clears the query and iconifies the SearchView before hiding the fragment, so the next open
   * starts empty; does nothing when search is not shown.
   */
  private void onSearchFragmentShowBackPressed() {
    if (mIsShowSearchFragment) {
      if (mSearchView != null) {
        mSearchView.setQuery("", false);
        mSearchView.setIconified(true);
      }
      showSearchFragment(false);
    }
  }

  /**
   * Restyles the query box and its frame for the current day or night mode; called from
   * initSearchView and does nothing before the SearchView exists.
   */
  private void onSearchViewNightModeChanged() {
    if (mSearchView != null) {
      final AutoCompleteTextView searchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
      ((View) searchAutoComplete.getParent()).setBackgroundResource(R.drawable.bg_efefef_10_corners);
      searchAutoComplete.setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
      searchAutoComplete.setHintTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
      mSearchView.findViewById(R.id.search_edit_frame).setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.drawable.search_bg_night, R.drawable.search_bg_day));
    }
  }

  /**
   * Tags the note with a source path, grade for the Essence tab and list for any other tab, plus
   * the module id, then opens it.
   */
  private void openForumNote(ForumNote entity) {
    CurrentSource currentSource = new CurrentSource();
    if (mForumModuleListHelper.getCurrentViewType().equals("Essence")) {
      currentSource.source_1 = "forumStand/grade";
    } else {
      currentSource.source_1 = "forumStand/list";
    }
    currentSource.source_2 = mModuleEntity.getId();

    entity.setSource(currentSource.getSource());
    ActivityBuilder.openNoteActivityFormMoudle(this, mConfiguration, entity);

    return;
  }

  private void onRefreshButtonClicked(View v) {
    onRefreshData(true,false);
  }

  /**
   * First visible row index stored at the last row change in onScroll.
   */
  private int mPreviousFirstVisibleItem;
  /**
   * Set only through setListView; getTopItemScrollY returns 0 while it is null.
   */
  private AbsListView mListView;

  /**
   * Updates the header from mModuleInfo, which must be non-null. Counts above 10000 are shown in
   * ten-thousands through R.string.wan by integer division, so 25300 gives 2 and exactly 10000
   * stays 10000. More than four moderators become the first four plus a three_points placeholder,
   * so six give five entries. The mark list is scanned for this category id, and non-null object
   * data triggers addMark when the module is known to be unmarked.
   */
  private void refreshModuleInfo(Object objectData) {
    String title = mTitleView.getText().toString();
    if (TextUtils.isEmpty(title)) {
      // The module name is used only when the title is still empty, so an existing title is kept.
      setTitle(mModuleInfo.getName());
    }

    int articleNumber = mModuleInfo.getArticleCount();
    int notesNumber = mModuleInfo.getReplyCount();
    String articleNumberText = articleNumber > 10000 ? getString(R.string.wan, (articleNumber / 10000) + "") : articleNumber + "";
    mArticleNumberTv.setText(getString(R.string.main_artical_number, articleNumberText));
    String replyNumberText = notesNumber > 10000 ? getString(R.string.wan, (notesNumber / 10000) + "") : notesNumber + "";
    mReplyNumberTv.setText(getString(R.string.reply_number, replyNumberText));
    mOwnerNameList.clear();
    List<Entity> ownerUserList = mModuleInfo.getModuleManagerList();
    if (ownerUserList != null) {
      if (ownerUserList.size() > 4) {
        ModuleManager moduleManager = new ModuleManager();
        moduleManager.setUserName("three_points");
        mOwnerNameList.addAll(ownerUserList.subList(0, 4));
        mOwnerNameList.add(moduleManager);
      } else {
        mOwnerNameList.addAll(ownerUserList);
      }
    }
    mManagerListViewAdapter.notifyDataSetChanged();
    String moduleId = mModuleInfo.getCategoryId();
    // This scan can only set the flag to true; false comes from the background task that fetched
    // the mark list.
    for (Entity markModuleEntity : mMarkList) {
      ForumModule forummodule = (ForumModule) markModuleEntity;
      if (moduleId.equals(forummodule.getId())) {
        mIsMark = true;
        break;
      }
    }

    if (objectData != null) {
      // Reached through the CHECK_MARK reload from the join button: a module that turns out to be
      // unmarked is marked right away.
      if (mIsMark != null && !mIsMark) {
        addMark();
      }
    }
    setButtonMarkState(mIsMark);

  }

  /**
   * VIP users get the banner hidden; others see it again only when the container carries a tag.
   */
  private void refreshVipAd() {
    if (VipUtils.checkVipUserLocal(this)) {
      if (mAdBannerContainer != null) {
        mAdBannerContainer.setVisibility(View.GONE);
      }
    } else {
      if (mAdBannerContainer != null && mAdBannerContainer.getTag() != null) {
        mAdBannerContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Reloads module info and the mark list; objectData travels in the TaskData and reaches
   * refreshModuleInfo on success.
   */
  private void reloadModuleInfo(Object objectData) {
    LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, this,
        new TaskData(LOAD_MODULE_INFO, objectData));
    loadDataAsyncTask.execute();
  }

  /**
   * Reads the keys written by onSaveInstanceState; the moderator list is replaced only when the
   * saved value is a List, and the strip is then refreshed. Called from onCreate and
   * onRestoreInstanceState.
   */
  private void restoreInstanceState(Bundle bundle) {
    mEmptyIsVisible = bundle.getBoolean("instance_state1");
    mEmptyViewHelper.restoreInstanceState(bundle);

    if (mOwnerNameList == null) {
      return;
    }

    Object object = bundle.getSerializable("instance_state2");
    if (object == null) {
      return;
    }
    if (object instanceof List) {
      mOwnerNameList.clear();
      mOwnerNameList.addAll((List<Entity>) object);
      mManagerListViewAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Handles a sort row in the order popup: closes the popup, stores the index from 0 to 4 and lets
   * the fragment run its search again; only reached from those rows, so the popup exists.
   */
  private void searchNote(int mOrderCount) {
    mSearchOrderPopupWindow.dismiss();
    this.mOrderCount = mOrderCount;
    mSearchFragment.searchDetail();
  }

  private void searchWords(String wordsQuery) {
    if (mSearchFragment != null) {
      mSearchFragment.search(wordsQuery);
    }
  }

  /**
   * A null state is shown as not marked. Marked shows grey text on the pressed background;
   * unmarked shows blue text on the normal one.
   */
  private void setButtonMarkState(Boolean isMark) {
    if (isMark == null) {
      ContextUtils.checkNetworkConnection(this);
      isMark = false;
    }
    mMarkModuleTv.setVisibility(View.VISIBLE);
    mMarkModuleTv.setText(isMark ? R.string.nm_marked : R.string.nm_mark_new);
    mMarkModuleTv.setBackgroundResource(isMark ? R.drawable.bg_follow_coners_press : R.drawable.bg_follow_coners);
    mMarkModuleTv.setTextColor(isMark ? getResources().getColor(R.color.color_aaaaaa) : getResources().getColor(R.color.color_blue_308ee3));
  }

  /**
   * Keeps the left, top and bottom drawables and puts the clear icon in the right slot or empties
   * it.
   */
  private void setClearIconVisible(TextView view, Drawable clearIcon, boolean visible) {
    Drawable[] compoundDrawables = view.getCompoundDrawables();
    Drawable right = visible ? clearIcon : null;
    view.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right,
        compoundDrawables[3]);
  }

  /**
   * Subscription for the featured-note fetch; onDestroy disposes it if it is still active.
   */
  private Disposable mDisposable;
  /**
   * Subscription for the pinned-note fetch; onDestroy disposes it if it is still active.
   */
  private Disposable mNoteStickDisposable;

  /**
   * Fetches featured notes on the io scheduler and handles them on the main thread. One entry
   * fills row 0 and hides row 1, two or more fill the first two rows, and an empty list hides
   * both. The entries are copied to mDiamondList so onClick can open them by row.
   */
  private void showForumStickDiamond() {
    Observable<List<Entity>> observable = Observable.create((ObservableEmitter<List<Entity>> emitter) -> fetchStickDiamonds(emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    io.reactivex.observers.DisposableObserver observer = new io.reactivex.observers.DisposableObserver<List<Entity>>() {
      @Override
      public void onNext(@NonNull List<Entity> entities) {
        if (entities != null) {
          if (entities.size() > 0) {
            mDiamondList.clear();
            mDiamondList.addAll(entities);
            if (entities.size() == 1) {
              CommonNoteBase commonNote = (ForumNote) entities.get(0);
              ((TextView) mDiamondViews[0].findViewById(R.id.diamond_tv_title_stick)).setText(commonNote.getTitle());
              mDiamondViews[0].setVisibility(View.VISIBLE);
              mDiamondViews[1].setVisibility(View.GONE);
            } else {
              int size = Math.min(entities.size(), 2);
              for (int i = 0; i < size; ++i) {
                CommonNoteBase commonNote = (ForumNote) entities.get(i);
                ((TextView) mDiamondViews[i].findViewById(R.id.diamond_tv_title_stick)).setText(commonNote.getTitle());
                mDiamondViews[i].setVisibility(View.VISIBLE);
              }
            }
          } else {
            for (int i = 0; i < 2; ++i) {
              mDiamondViews[i].setVisibility(View.GONE);
            }
          }
        }
      }

      @Override
      public void onError(@NonNull Throwable e) {
        // Only the fetch's own failure type hides the rows; any other error leaves them as they
        // were.
        if (e instanceof TopDiamondObservableException) {
          for (int i = 0; i < 2; ++i) {
            mDiamondViews[i].setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onComplete() {

      }
    };

    observable.subscribeWith(observer);
    // Kept so onDestroy can stop delivery to views that are gone.
    mDisposable = (Disposable) observer;

  }

  /**
   * Marker for a failed featured-note request, matched in showForumStickDiamond's onError.
   */
  static class TopDiamondObservableException extends Exception {
    public TopDiamondObservableException() {
      super();
    }
  }

  /**
   * Opens the profile with the full module info when it is loaded, otherwise with the module id
   * only, and records a statistics event.
   */
  private void showModuleProfile() {
    if (mModuleInfo != null) {
      ActivityBuilder.showForumModuleProfile(this, mModuleInfo, mCyAdvertisement);
    } else {
      ActivityBuilder.showForumModuleProfile(this, mModuleEntity.getId(), mCyAdvertisement);
    }
    UserEventStatistics.stateBaiduEvent(this, R.string.bde_forum_info);
  }

  /**
   * Shows a full-width post-type chooser at the bottom of the window. Text-image, question and
   * publish open their screens for this module; the video and close buttons only dismiss it. The
   * popup is built focusable, and its touch interceptor returns false so touches reach the
   * buttons.
   */
  @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
  private void showPostPopWindow(Context context) {
    Log.d(TAG, "showPostPopWindow");
    // 利用layoutInflater获得View
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    final View view = layoutInflater.inflate(R.layout.post_type_choose, null);
    TextView btnTextImage = (TextView) view.findViewById(R.id.image_text_btn);
    TextView btnVideo = (TextView) view.findViewById(R.id.video_btn);
    TextView btnQuestion = (TextView) view.findViewById(R.id.question_btn);
    TextView btnPublish = (TextView) view.findViewById(R.id.publish_btn);

    ImageView ivCloseIcon = (ImageView) view.findViewById(R.id.ic_closeIcon);
    ivCloseIcon.setImageResource(StyleUtils.getNavCloseRes(context));
    btnTextImage.setTextColor(context.getResources().getColor(StyleUtils.getNavPublishTextBgRes(context)));
    btnVideo.setTextColor(context.getResources().getColor(StyleUtils.getNavPublishTextBgRes(context)));
    btnQuestion.setTextColor(context.getResources().getColor(StyleUtils.getNavPublishTextBgRes(context)));
    btnPublish.setTextColor(context.getResources().getColor(StyleUtils.getNavPublishTextBgRes(context)));
    final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popWindow.setBackgroundDrawable(StyleUtils.getDrawable(context, R.drawable.add_pop_bg, R.drawable.add_pop_bg_night));
    popWindow.setTouchable(true);

    popWindow.setTouchInterceptor((v, event) -> false);
    ivCloseIcon.setOnClickListener(v -> popWindow.dismiss());
    // 添加Popupwindow按键监听
    btnTextImage.setOnClickListener(v -> onPostClicked(popWindow, v));
    btnVideo.setOnClickListener(v -> popWindow.dismiss());
    // 添加Popupwindow按键监听
    btnQuestion.setOnClickListener(v -> onAskQuestionClicked(popWindow, v));

    btnPublish.setOnClickListener(v -> onPublishClicked(popWindow, v));
    popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

  }

  /**
   * Switches between search and normal title mode. The layer becomes INVISIBLE rather than GONE,
   * so it keeps its space. Showing installs the search layout as the custom action-bar view;
   * hiding rebuilds the action bar and restores the title state kept in isTitleHide. The menu
   * search item is visible only while search is hidden. Requires mSearchFragment to be found.
   */
  private void showSearchFragment(boolean show) {
    mIsShowSearchFragment = show;
    if (mSearchFragmentLayer != null) {
      mSearchFragmentLayer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
    mSearchFragment.setSearchType(4);
    if (show) {
      ActionBar actionBar = getSupportActionBar();
      actionBar.setCustomView(mSearchLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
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

    if (!show && ivOrder != null) {
      ivOrder.setVisibility(View.GONE);
    }

    if (mSearchItem != null) {
      mSearchItem.setVisible(!show);
    }
    applyThemeWithConfigArg();
  }

  /**
   * Toggles the sort popup. offsetX is half the gap between the order icon's right edge and the
   * screen width: 1080 and 1000 give 40. offsetY is the visible frame top plus the bar height
   * minus half the space below the icon: 60, 150 and a bottom of 120 give 60 + 150 - 15 = 195.
   */
  @SuppressLint("InflateParams")
  private void showSearchOrderPopupWindow() {
    if ((mSearchOrderPopupWindow != null) && mSearchOrderPopupWindow.isShowing()) {
      mSearchOrderPopupWindow.dismiss();
    } else {
      Rect rect = new Rect();
      int offsetX = (ContextUtils.getScreenWidth(this) - ivOrder.getRight()) / 2;
      getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
      int offsetY = rect.top + getSupportActionBar().getHeight() - (getSupportActionBar().getHeight() - ivOrder.getBottom()) / 2;

      View view = LayoutInflater.from(this).inflate(R.layout.main_search_order_popupwindow, null);
      view.findViewById(R.id.tv_search_order_relevancy).setOnClickListener(this);
      view.findViewById(R.id.tv_search_order_create_time).setOnClickListener(this);
      view.findViewById(R.id.tv_search_order_replay_time).setOnClickListener(this);
      view.findViewById(R.id.tv_search_order_replay_num).setOnClickListener(this);
      view.findViewById(R.id.tv_search_order_click_num).setOnClickListener(this);
      mSearchOrderPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      mSearchOrderPopupWindow.setOutsideTouchable(true);
      mSearchOrderPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
      mSearchOrderPopupWindow.showAtLocation(mContentView, Gravity.TOP | Gravity.END, offsetX, offsetY);
    }
  }

  /**
   * Fetches pinned notes and sizes the rows by how many featured notes exist: none shows up to
   * three notes, one shows the first two notes and hides row three, two or more shows only the
   * first. With null diamonEntities the notes are cached but no row changes; an empty result hides
   * all three.
   */
  private void showStickNote(final List<Entity> diamonEntities) {

    Observable<List<Entity>> observable = Observable.create((ObservableEmitter<List<Entity>> emitter) -> fetchStickNotes(emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    io.reactivex.observers.DisposableObserver observer = new io.reactivex.observers.DisposableObserver<List<Entity>>() {
      @Override
      public void onNext(@NonNull List<Entity> entities) {
        if (entities != null && entities.size() > 0) {
          // Cached in row order so onClick can open the note behind each row by index.
          mStickNoteList.clear();
          mStickNoteList.addAll(entities);
          if (diamonEntities == null) {
            return;
          }
          if (diamonEntities.size() == 0) {
            int size = Math.min(entities.size(), 3);
            for (int i = 0; i < size; ++i) {
              CommonNoteBase commonNote = (ForumNote) entities.get(i);
              ((TextView) mStickItemViews[i].findViewById(R.id.tv_title_stick)).setText(commonNote.getTitle());
              mStickItemViews[i].setVisibility(View.VISIBLE);
            }
          } else if (diamonEntities.size() == 1) {
            int size = 2;
            for (int i = 0; i < size; ++i) {
              CommonNoteBase commonNote = (ForumNote) entities.get(i);
              ((TextView) mStickItemViews[i].findViewById(R.id.tv_title_stick)).setText(commonNote.getTitle());
              mStickItemViews[i].setVisibility(View.VISIBLE);
              mStickItemViews[2].setVisibility(View.GONE);
            }
          } else if ((diamonEntities.size() > 2) || (diamonEntities.size() == 2)) {
            CommonNoteBase commonNote = (ForumNote) entities.get(0);
            ((TextView) mStickItemViews[0].findViewById(R.id.tv_title_stick)).setText(commonNote.getTitle());
            mStickItemViews[0].setVisibility(View.VISIBLE);
            mStickItemViews[1].setVisibility(View.GONE);
            mStickItemViews[2].setVisibility(View.GONE);
          }
        } else {
          for (int i = 0; i < 3; ++i) {
            mStickItemViews[i].setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onError(@NonNull Throwable e) {
        if (e instanceof TopNoteObservableException) {
          for (int i = 0; i < 3; ++i) {
            mStickItemViews[i].setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onComplete() {

      }
    };

    observable.subscribeWith(observer);
    mNoteStickDisposable = (Disposable) observer;
  }

  /**
   * Same flow as fetchStickNotes for featured notes: blocking request on io, nothing emitted after
   * dispose, an empty list for no data, and TopDiamondObservableException on failure.
   */
  private void fetchStickDiamonds(final ObservableEmitter<List<Entity>> emitter) throws Exception {
    ClientRecvObject clientRecvObject = FocusConnector.getForumStickDiamond(this, mModuleEntity.getId());
    if (emitter.isDisposed()) {
      return;
    }
    if (clientRecvObject != null && clientRecvObject.isSuccess()) {

      List<Entity> entities = (List<Entity>) clientRecvObject.getClientData();
      if (entities != null && entities.size() > 0) {
        emitter.onNext(entities);
      } else {
        emitter.onNext(new ArrayList<>(1));
      }
      emitter.onComplete();
    } else {
      emitter.onError(new TopDiamondObservableException());
    }
  }

  /**
   * Called from onResume; does nothing before the first strip has been built.
   */
  private void startLoop() {
    Log.d(TAG, "living===>>> startLoop====");
    if (this.mLiveRankHelper != null) {
      this.mLiveRankHelper.startAutoSwitch();
    }
  }

  /**
   * Applies a show or hide once per state change, or on every call when forced. If the post button
   * has no height yet and the call is not forced, the move waits for the next pre-draw, where the
   * listener removes itself and retries with force, so the animation starts from a laid-out
   * button. The animation is picked by animate alone: true runs animateHide, false runs
   * animateOut.
   */
  private void toggle(final boolean show, final boolean animate, boolean force) {
    if (mVisible != show || force) {
      mVisible = show;
      if (mTvPost.getHeight() == 0 && !force) {
        ViewTreeObserver vto = mTvPost.getViewTreeObserver();
        if (vto.isAlive()) {
          vto.addOnPreDrawListener(
              new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                  ViewTreeObserver currentVto = mTvPost.getViewTreeObserver();
                  if (currentVto.isAlive()) {
                    currentVto.removeOnPreDrawListener(this);
                  }
                  toggle(show, animate, true);
                  // Returning true lets the pending draw go ahead.
                  return true;
                }
              });
          return;
        }
      }
      if (animate) {
        animateHide();
      } else {
        animateOut();
      }
    }
  }

  /**
   * Slides the post button from its current offset to 500 pixels down over 200 ms, accelerating.
   */
  public void animateHide() {
    float start = mTvPost.getTranslationY();
    float end = 500;
    ObjectAnimator animator = ObjectAnimator.ofFloat(mTvPost, "translationY", start, end);
    animator.setDuration(200);
    animator.setInterpolator(new AccelerateInterpolator());
    animator.start();
  }

  /**
   * Slides the post button from its current offset back to 0 over 200 ms.
   */
  public void animateOut() {
    float start = mTvPost.getTranslationY();
    float end = 0;
    ObjectAnimator animator = ObjectAnimator.ofFloat(mTvPost, "translationY", start, end);
    animator.setDuration(200);
    animator.setInterpolator(new AccelerateInterpolator());
    animator.start();
  }

  /**
   * Sends the REMOVE_MARK_TYPE task; logged-out users get no request and no prompt.
   */
  private void unMark() {
    if (!LoginUserManager.isLogined(mConfiguration)) {
      return;
    }
    LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, this,
        new TaskData(REMOVE_MARK_TYPE), getString(R.string.loading));
    loadDataAsyncTask.execute();
  }

  /**
   * Offline with no rows it shows the no-network view in place of the pager; offline with rows it
   * keeps the list and shows a toast. Online it shows the pager, optionally forces the empty view,
   * then decides by row count: rows hide it, no rows show the error image with an Essence-specific
   * or general tip.
   */
  private void updateEmptyView(boolean isEmpty) {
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
      mEmptyView.setVisibility(View.GONE);
      mViewPager.setVisibility(View.VISIBLE);
      mEmptyViewHelper.setNoNetworkEmptyView(false);
      if (isEmpty) {
        mEmptyViewHelper.showEmptyView(mViewPager);
      }

      if (mForumModuleListHelper.getCurrentListCount() > 0) {
        mEmptyViewHelper.hideEmptyView(mViewPager);
      } else {
        mEmptyViewHelper.showEmptyView(mViewPager);
        mEmptyViewHelper.setEmptyView(R.drawable.error);
        if ("Essence".equals(mForumModuleListHelper.getCurrentViewType())) {
          mEmptyViewHelper.setTipText(R.string.no_essence_note);
        } else {
          mEmptyViewHelper.setTipText(R.string.no_data_in_this_bbs);
        }
      }
    }
  }

  /**
   * Opens the post screen for this module, then dismisses the chooser.
   */
  private void onPostClicked(PopupWindow popWindow, View v) {
    ActivityBuilder.showPostActivity(this, mModuleEntity);
    popWindow.dismiss();
  }

  /**
   * Returns the current tab's list to the scrollable layout and attaches a new scroll listener to
   * it each time, replacing any earlier one. Scrolling toward later rows hides the post button and
   * scrolling back shows it. Within one row a move counts only past mScrollThreshold: with
   * threshold 12, an offset going from -5 to -20 moves 15 and counts as scrolling up.
   */
  @Override
  public View getScrollableView() {
    PullToRefreshListView pullToRefreshListView = mForumModuleListHelper.getTargetListView();
    ListView listView = pullToRefreshListView.getRefreshableView();
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {


      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {
        if (totalItemCount == 0) {
          return;
        }
        if (isSameRow(firstVisibleItem)) {
          int newScrollY = getTopItemScrollY();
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
          // When the first visible row changes, direction comes from the row index alone with no
          // threshold.
          if (firstVisibleItem > mPreviousFirstVisibleItem) {
            onScrollUp();
          } else {
            onScrollDown();
          }
          mLastScrollY = getTopItemScrollY();
          mPreviousFirstVisibleItem = firstVisibleItem;

        }
        // Hides the title once the first row is more than six rows above the position stored at
        // the last idle stop: idle at 20 and now at 13 gives -7.
        if (firstVisibleItem - mFirstVisiblePosition < -6 && firstVisibleItem != 0) {
          hideTitle();
          isTitleHide = true;
        }
      }

      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
          // Stores the resting position used by the title check in onScroll.
          mFirstVisiblePosition = listView.getFirstVisiblePosition();
          // After a back-to-first-item request reaches row 0, the outer layout is scrolled back as
          // well and the request flag is cleared.
          if (mIsCalledBackFirstItem && listView.getFirstVisiblePosition() == 0) {
            if (mScrollLayout != null) {
              mScrollLayout.scrollTo(0, 0);
            }
            mIsCalledBackFirstItem = false;
          }
          if (listView.getFirstVisiblePosition() == 0) {
            showTitle();
            isTitleHide = false;
          }
        }

      }
    });
    return listView;
  }

  /**
   * The sort index chosen in the order popup, 0 when none has been chosen.
   */
  public int getSelectedNavigationIndex() {
    return mOrderCount;
  }

  public void hide(boolean animate) {
    toggle(false, animate, false);
  }

  /**
   * Sets the module name as the title, or an empty title when no module is resolved; a tap on the
   * action bar scrolls to the top and a tap on the title goes back.
   */
  @Override
  protected void initActionBar() {
    super.initActionBar();
    setTitle(mModuleEntity != null ? mModuleEntity.getName() : "");
    setActionBarListener(v -> onBackToTopClicked(v));
    setTitleListener(v -> onBackButtonClicked(v));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are ignored.
    if (resultCode != RESULT_OK) {
      return;
    }

    // Logins started from this screen return here, and the module info and mark list are reloaded
    // with the new user.
    if (requestCode == 102 || requestCode == 4102) {
      reloadModuleInfo(null);
    }

  }

  /**
   * While search is shown, back only closes it. Otherwise the activity finishes with RESULT_OK,
   * including the mark state under constant_data only when it is known.
   */
  @Override
  public void onBackPressed() {

    if (mIsShowSearchFragment) {
      onSearchFragmentShowBackPressed();
    } else {
      Intent intent = new Intent();
      if (mIsMark != null) {
        intent.putExtra("constant_data", mIsMark);
      }
      setResult(RESULT_OK, intent);
      finish();
    }

  }

  /**
   * Finds the tab whose type matches, shows the title, hides the empty view, switches the pager
   * without animation and tells the helper the new view type; an unknown type changes nothing.
   */
  @Override
  public void onButtonSelected(View selectedGroup, View view, String viewType, String viewName) {
    for (int i = 0; i < mTabTypes.length; ++i) {
      String type = mTabTypes[i];
      if (type.equals(viewType)) {
        showTitle();
        isTitleHide = false;
        mEmptyViewHelper.hideEmptyView(mViewPager);
        mViewPager.setCurrentItem(i, false);
        mForumModuleListHelper.changeViewType(type);
        break;
      }
    }
  }

  /**
   * Dispatches clicks from the header, pinned and featured rows, the join and post buttons, and
   * the sort popup rows. Pinned and featured taps open the cached note at the row's index, which
   * is valid because a row is made visible only after its note is stored.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View view) {
    int resId = view.getId();
    if (resId == R.id.module_list_header_info) {
      showModuleProfile();
    } else if (resId == R.id.ll_week_hotnote) {
      Intent intent = new Intent(this, WeekHotNoteActivity.class);
      intent.putExtra("constant_data", mModuleEntity.getId());
      startActivity(intent);
      UserEventStatistics.stateForumEvent(this, R.string.stat_forum_weekhotnote);
    } else if ((resId == R.id.ll_stick_item_1) ||
        (resId == R.id.ll_stick_item_2) ||
        (resId == R.id.ll_stick_item_3)) {
      switch (resId) {
        case R.id.ll_stick_item_1:
          ActivityBuilder.openNoteActivity(this, mConfiguration, mStickNoteList.get(0));
          break;
        case R.id.ll_stick_item_2:
          ActivityBuilder.openNoteActivity(this, mConfiguration, mStickNoteList.get(1));
          break;
        case R.id.ll_stick_item_3:
          ForumNote forumNote = (ForumNote) mStickNoteList.get(2);
          String link = forumNote.getUrl();
          // A third pinned entry with note id 0 is a link: f=a is appended with ? or & as needed
          // unless it is already present, so ".../p?x=1" becomes ".../p?x=1&f=a". An empty link
          // opens nothing.
          if (forumNote.getNoteId() == 0) {
            if (!TextUtils.isEmpty(link)) {
              if (!link.contains("f=a")) {
                link += link.contains("?") ? "&" : "?";
                link += "f=a";
              }
              ActivityBuilder.showWebActivity(this, link, WebViewActivity.WebViewEnum.WEB);
            }
          } else {
            ActivityBuilder.openNoteActivity(this, mConfiguration, forumNote);
          }
          break;
        default:
          break;
      }
      UserEventStatistics.stateForumEvent(this, R.string.stat_forum_stick_note);
    } else if ((resId == R.id.stick_diamond_1) || (resId == R.id.stick_diamond_2)) {
      switch (resId) {
        case R.id.stick_diamond_1:
          ActivityBuilder.openNoteActivity(this, mConfiguration, mDiamondList.get(0));
          break;
        case R.id.stick_diamond_2:
          ActivityBuilder.openNoteActivity(this, mConfiguration, mDiamondList.get(1));
          break;
        default:
          break;
      }

    } else if (resId == R.id.defaut_head_icon) {
      if (!TextUtils.isEmpty(mAdUrl)) {
        if (mModuleEntity != null && !TextUtils.isEmpty(mModuleEntity.getId())) {
          startActivity(CyAdvertisementManager.getIntentCyAd(this, mAdUrl, mModuleEntity.getId()));
        }
      } else {
        showModuleProfile();
      }
    } else if (resId == R.id.join_module_tv) {
      // Join button: logged-out users go to login; offline users get a toast. A known state flips
      // the mark; an unknown state reloads with CHECK_MARK so refreshModuleInfo marks the module
      // if it is not marked yet.
      if (!LoginUserManager.isLogined(mConfiguration)) {
        ActivityBuilder.showLoginActivityForResult(this,
            2,
            102);
        return;
      } else {

        if (!ContextUtils.checkNetworkConnection(this)) {
          ContextUtils.showToast(this, R.string.noconnectionremind);
          return;
        }
        if (mIsMark != null) {
          if (mIsMark) {
            unMark();
          } else {
            addMark();
          }

        } else {
          if (ContextUtils.checkNetworkConnection(this)) {
            reloadModuleInfo(CHECK_MARK);
          } else {
            ContextUtils.showToast(this, R.string.noconnectionremind);
          }
        }

      }
    } else if (resId == R.id.tv_post) {
      // The post button needs a logged-in user before the chooser opens.
      if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(this))) {
        ActivityBuilder.showLoginActivity(this, 2);
        return;
      } else {
        showPostPopWindow(this);
      }
    } else if (resId == R.id.tv_search_order_relevancy) {
      // Sort rows pass indexes 0 to 4 in popup order to searchNote.
      searchNote(0);

    } else if (resId == R.id.tv_search_order_create_time) {
      searchNote(1);

    } else if (resId == R.id.tv_search_order_replay_time) {
      searchNote(2);

    } else if (resId == R.id.tv_search_order_replay_num) {
      searchNote(3);

    } else if (resId == R.id.tv_search_order_click_num) {
      searchNote(4);

    }

  }

  /**
   * Resolves the module, builds the image options and views, and wires the list helper before any
   * loading starts. A deep link with host bbsList, matched case-insensitively, supplies categoryId
   * and needs a logged-in user; otherwise the module and tab come from extras. With no module the
   * activity finishes at once.
   */
  @TargetApi(14)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The split action bar is requested only on devices matched by AdapterPhoneConfig for the
    // given brand key.
    if (AdapterPhoneConfig.isNeedBrand("meizuxxxx")) {
      getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
    }
    mVisible = true;
    mConfiguration = ApplicationController.getConfiguration(this);
    Uri data = getIntent().getData();
    if (data != null) {
      String schemeSpecific = data.getHost();
      if (!TextUtils.isEmpty(schemeSpecific) && schemeSpecific.equalsIgnoreCase("bbsList")) {
        String categoryId = data.getQueryParameter("categoryId");
        mModuleEntity = new ForumModule();
        mModuleEntity.setId(categoryId);
        if (!LoginUserManager.isLogined(mConfiguration)) {
          // The URI is passed on to login and this instance finishes, so nothing below runs for
          // logged-out deep links.
          ActivityBuilder.showLoginActivity(this, 2, data);
          finish();
          return;
        }
      }
    } else {
      mModuleEntity = (ForumModule) getIntent().getSerializableExtra("constant_data");
      mTabNumber = getIntent().getIntExtra("constant_value", 0);
    }
    if (mModuleEntity == null) {
      finish();
      return;
    }
    mImageLoader = ImageLoaderUtils.createImageLoader(this);
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    builder.showImageForEmptyUri(R.drawable.image_default_loading);
    builder.imageScaleType(ImageScaleType.EXACTLY);
    builder.showImageOnFail(R.drawable.image_default_loading);
    // Module icons are drawn with rounded corners of radius 10 and decoded as RGB_565.
    builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10));
    builder.bitmapConfig(Bitmap.Config.RGB_565);
    mOptions = builder.build();
    setContentView(R.layout.activity_forum_module);
    SystemBarCompatUtils.setActionBarActivityTranslucent(this);
    mContentView = findViewById(R.id.main);
    initView();
    // The scroll threshold is read from a dimension resource in pixels.
    mScrollThreshold = getResources().getDimensionPixelOffset(
        R.dimen.microbbs_wonderful_item_counticon_marginright);
    setScrollThreshold(mScrollThreshold);
    mForumModuleListHelper = new ArticleListActivityHelper(this, null, mConfiguration,
        mModuleEntity, null, mForumModuleListCallBack);
    mForumModuleListHelper.setListViewMap(mListViewMaps);
    mForumModuleListHelper.setPtrFrame(mPtrFrame);
    // On recreation the saved state is restored and the ad and anchor list are fetched again, but
    // this path returns before the initial list refresh and tab selection below.
    if (savedInstanceState != null) {
      restoreInstanceState(savedInstanceState);
      mEmptyViewHelper.restoreInstanceState(savedInstanceState);
      mForumModuleListHelper.restoreInstanceState(savedInstanceState);
      mSearchFragmentLayer = (LinearLayout) findViewById(R.id.searchViewLayer);
      mSearchFragment = (SearchFragment) (getSupportFragmentManager().findFragmentById(R.id.search_fragment));
      onNightModeChanged();
      loadAdvertisement();
      getAuthorList();
      return;
    }
    mForumModuleListHelper.initViewType(true);
    mEmptyViewHelper.setViewEnabled(false);
    // An out-of-range tab number leaves the view type that initViewType set.
    if (this.mTabNumber == 0) {
      mForumModuleListHelper.changeViewType(mTabTypes[0]);
    } else if (this.mTabNumber > 0 && this.mTabNumber < mTabTypes.length) {
      mForumModuleListHelper.changeViewType(mTabTypes[mTabNumber]);
    }
    // Cached module info fills the header right away, before the network result replaces it.
    EntityCacheject etntityCacheject = CacheDataManager.getDataFromCache(this,
        ForumModuleInfoBo.getCacheKey(mModuleEntity.getId()));
    if (etntityCacheject != null) {
      mModuleInfo = (ForumModuleInfoBo) etntityCacheject.getCacheData();
      refreshModuleInfo(null);
    }
    mSearchFragmentLayer = (LinearLayout) findViewById(R.id.searchViewLayer);
    mSearchFragment = (SearchFragment) (getSupportFragmentManager().findFragmentById(R.id.search_fragment));
    showSearchFragment(false);
    // First load with both flags true.
    onRefreshData(true,true);

    onNightModeChanged();
    loadAdvertisement();
    getAuthorList();

    // The tab bar and pager are moved together so they show the same tab.
    if (mTabNumber > 0 && mTabNumber < mTabTypes.length) {
      mTopTabGroupView.setSelection(mTabNumber);
      mViewPager.setCurrentItem(mTabNumber, false);
    }

    mConfiguration.saveCustomString(KEY_RECENT_VISIT_MODULE, mModuleEntity.getName());

  }

  @Override
  protected MenuDialogHelper onCreateMenuDialog() {
    return new MenuDialogHelper(this, R.xml.menu_module, this);
  }

  /**
   * Inflates the module menu, sets the themed search icon and rebuilds the search view each time
   * the menu is created.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.forum_module_menu, menu);
    mSearchItem = (MenuItem) menu.findItem(R.id.forum_module_menu_search);
    mSearchItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_serch));
    initSearchView();
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Releases the third-party banner, disposes active subscriptions so their callbacks do not touch
   * destroyed views, and unregisters the pager listener before the base class tears down.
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
   * Background step of every LoadDataAsyncTaskEx started here, dispatched on the task type.
   * LOAD_MODULE_INFO first fetches the user's mark list, on success replacing mMarkList and
   * setting mIsMark to false, then returns the module info request. Mark tasks need mModuleInfo
   * and return null without it; unknown types also return null.
   */
  @Override
  public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object taskDataObject) {
    TaskData taskData = (TaskData) taskDataObject;
    int taskType = taskData.getType();
    User loginUser = LoginUserManager.getLoginUser(mConfiguration);
    if (taskType == LOAD_MODULE_INFO) {
      ClientRecvObject clientRecvObject1 = MarkConnector.getCollectModuleList(this, loginUser);
      if (clientRecvObject1 != null && clientRecvObject1.isSuccess()) {
        List<Entity> results = (List<Entity>) clientRecvObject1.getClientData();
        mMarkList.clear();
        mMarkList.addAll(results);
        mIsMark = false;
      }
      return ForumConnector.getForumModuleInfo(this, mModuleEntity.getId());
    } else {
      if (taskData.getType() == REMOVE_MARK_TYPE) {
        if (mModuleInfo != null) {
          return MicrobbsConnector.quitMicrobbs(this, mModuleInfo.getCategoryId(), loginUser);
        }
      } else if (taskData.getType() == ADD_MARK_TYPE) {
        if (mModuleInfo != null) {
          return MicrobbsConnector.addMicrobbs(this, mModuleInfo.getCategoryId(), loginUser);
        }
      } else if (taskData.getType() == GET_WEEK_HOT_NOTE) {
        return FocusConnector.getWeekHotNote(this, mModuleEntity.getId(),
            PAGE_SIZE_WEEK_HOT_NOTE, 1);
      } else if (taskData.getType() == GET_STICK_NOTE) {
        return FocusConnector.getForumStickNote(this, mModuleEntity.getId());
      } else if (taskData.getType() == GET_AUTHOR_LIST) {
        return LiveConnector.getAnchorAtForumList(this, mModuleEntity.getId());
      }
    }

    return null;
  }

  @Override
  public void onGetAsyncLoadDataCanceled(Object taskDataObject) {
  }

  /**
   * Completion step for the same task types. Module info is stored, drawn and cached under its
   * category id. A successful mark or unmark sets the flag from the task type, updates the button,
   * shows a toast and posts RefreshPreferViewEvent on EventBus. A failure shows the server
   * message, or a dedicated string when that message contains a fixed over-limit text; a null
   * result shows nothing.
   */
  @Override
  public void onGetAsyncLoadDataCompleted(Object taskDataObject, Object result) {

    TaskData taskData = (TaskData) taskDataObject;
    int taskType = taskData.getType();
    ClientRecvObject clientRecvObject = (ClientRecvObject) result;
    if (taskType == LOAD_MODULE_INFO) {
      if (clientRecvObject != null && clientRecvObject.isSuccess()) {
        mModuleInfo = (ForumModuleInfoBo) clientRecvObject.getClientData();
        refreshModuleInfo(taskData.getObjectData());
        CacheDataManager.setDataToCache(this, ForumModuleInfoBo.getCacheKey(mModuleInfo.getCategoryId()),
            mModuleInfo);
      }
    } else {
      if (taskData.getType() == REMOVE_MARK_TYPE || taskData.getType() == ADD_MARK_TYPE) {
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
          mIsMark = !(taskData.getType() == REMOVE_MARK_TYPE);
          setButtonMarkState(mIsMark);
          ContextUtils.showToast(this, mIsMark ? R.string.marksuccess : R.string.unmarksuccess);
          de.greenrobot.event.EventBus.getDefault().post(new RefreshPreferViewEvent());
        } else if (clientRecvObject != null) {
          if (!TextUtils.isEmpty(clientRecvObject.getMessage()) && clientRecvObject.getMessage().contains("超过30个！")) {
            ContextUtils.showToast(this, R.string.markfailed_over);
          } else {
            ContextUtils.showToast(this, clientRecvObject.getMessage());
          }
        }
      } else if (taskData.getType() == GET_WEEK_HOT_NOTE) {
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
          List<Entity> list = (List<Entity>) clientRecvObject.getClientData();
          if (list.size() > 0 && list.get(0) instanceof ForumNote) {
            CommonNoteBase weekHotNote = (ForumNote) list.get(0);
            mWeekHotNoteTitle.setText(weekHotNote.getTitle());
          }
        }
        // The title is filled when data arrives, but the week hot note layout is set to GONE in
        // every case.
        mWeekHotNoteLayout.setVisibility(View.GONE);
      } else if (taskData.getType() == GET_STICK_NOTE) {
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
          List<Entity> entities = (List<Entity>) clientRecvObject.getClientData();
          Log.d(TAG, "zzzz entitys.size() =" + entities.size());
          if (entities.size() > 0) {
            // Fills at most three rows from the pinned notes; missing or failed data hides all
            // three.
            int size = Math.min(entities.size(), 3);
            for (int i = 0; i < size; ++i) {
              CommonNoteBase commonNote = (ForumNote) entities.get(i);
              Log.d(TAG, "zzzz note =" + commonNote);
              ((TextView) mStickItemViews[i].findViewById(R.id.tv_title_stick))
                  .setText(commonNote.getTitle());
              mStickItemViews[i].setVisibility(View.VISIBLE);
            }
          } else {
            for (int i = 0; i < 3; ++i) {
              this.mStickItemViews[i].setVisibility(View.GONE);
            }
          }
        } else {
          for (int i = 0; i < 3; ++i) {
            this.mStickItemViews[i].setVisibility(View.GONE);
          }
        }
      } else if (taskData.getType() == GET_AUTHOR_LIST) {
        // A non-empty anchor list shows and rebuilds the live strip; an empty list or a failure
        // hides it.
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
          this.mLiveRankList = (List< Entity >) clientRecvObject.getClientData();
          if (this.mLiveRankList.size() == 0) {
            this.mView.setVisibility(View.GONE);
          } else {
            this.mView.setVisibility(View.VISIBLE);
            fillLiveViewParams(this.mLiveRankList);
          }
        } else {
          this.mView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Shows the title again, ignores rows that are not ForumNote, marks the note read in the helper
   * once, gives promoted notes with a non-zero spread id and a non-empty spread item the module
   * name as their temp name, and then opens the note.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position,
                          long id) {
    showTitle();
    isTitleHide = false;
    Entity mMobileNoteExt = (Entity) adapterView.getItemAtPosition(position);
    if (!(mMobileNoteExt instanceof ForumNote)) {
      return;
    }

    ForumNote entity = (ForumNote) mMobileNoteExt;
    if (!entity.isReaded()) {
      entity.setReaded(true);
      mForumModuleListHelper.updateNoteReadFlag(view, entity);
    }

    if (mModuleEntity != null) {
      int adId = entity.getSpreadArtid();
      String spreadItem = entity.getSpreadItem();
      if (adId != 0 && !TextUtils.isEmpty(spreadItem)) {
        if (!TextUtils.isEmpty(mModuleEntity.getName())) {
          entity.setTempName(mModuleEntity.getName());
        }
      }

    }
    openForumNote(entity);
    return;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    // Selecting a moderator opens the module profile rather than a user page.
    showModuleProfile();

  }

  /**
   * The hardware search key opens the module search screen without a login check; the menu key
   * only records a statistics event before default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      Intent intent = new Intent(this, SearchModuleActivity.class);
      intent.putExtra("constant_data", mModuleEntity);
      startActivity(intent);
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      UserEventStatistics.stateBaiduEvent(this, R.string.stat_menu_forum);
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Dialog menu: search needs a logged-in user, and refresh reloads with both flags true, like the
   * first load.
   */
  @Override
  public void onMenuItemSelected(int itemId) {
    if (itemId == R.id.search) {
      if (!LoginUserManager.isLogined(mConfiguration)) {
        ActivityBuilder.showLoginActivity(this, 2);
        return;
      }
      Intent intent = new Intent(this, SearchModuleActivity.class);
      intent.putExtra("constant_data", mModuleEntity);
      startActivity(intent);
    } else if (itemId == R.id.refresh) {
      onRefreshData(true,true);
    }
    super.onMenuItemSelected(itemId);
  }

  /**
   * Reapplies day or night styling to the tabs, every pull list, the header rows, the refresh
   * frame and the empty view, rebuilds the live strip from the cached list, and updates the search
   * icons only if they have been created.
   */
  @Override
  public void onNightModeChanged() {
    applyThemeWithConfigArg();
    mTopTabGroupView.setOnNightModeChanged();
    if (mPullViewList != null) {
      for (View mPullView : mPullViewList) {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) mPullView;
        EntityListView.initList(pullToRefreshListView.getRefreshableView());
        pullToRefreshListView.getRefreshableView().setDivider(null);
        pullToRefreshListView.setNightModeChanged();
      }
    }

    mWeekHotNoteDivider.setBackgroundResource(StyleUtils.getListDivRes(this));
    mWeekHotNoteTitle.setTextColor(getResources().getColor(StyleUtils.getWeekHotNoteTextColorRes(this)));
    mWeekHotNoteImg.setImageResource(StyleUtils.getWeekHotNoteImgDrawable(this));

    mForumModuleListHelper.changeNightModeChange();
    mPtrFrame.setBackgroundColor(StyleUtils.getColor(this, R.color.upbarview_night_bg, R.color.white));
    ((PtrClassicFrameLayout) mPtrFrame).getHeaderView()
        .setBackgroundColor(getResources().getColor(
            StyleUtils.getCommenColorefefef(this)));

    if (mEmptyViewHelper != null) {
      mEmptyViewHelper.onNightModeChanged();
    }

    if (mStickItemViews != null) {
      for (int i = 0; i < 3; ++i) {
        mStickItemViews[i].findViewById(R.id.img_stick).setBackgroundResource(StyleUtils.getTopIcon(this));
        ((TextView) mStickItemViews[i].findViewById(R.id.tv_title_stick)).setTextColor(
            getResources().getColor(StyleUtils.getWeekHotNoteTextColorRes(this)));
        mStickItemViews[i].findViewById(R.id.stick_divider).setBackgroundResource(StyleUtils.getListDivRes(this));
      }
    }

    if (mLiveRankList != null) {
      fillLiveViewParams(mLiveRankList);
    }

    if (mSearchItem != null) {
      Drawable drawable = getResources().getDrawable(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_serch));
      mSearchItem.setIcon(drawable);
    }

    if (ivBack != null) {
      // ivOrder is assigned together with ivBack in initSearchView, so the ivBack check covers
      // both.
      ivBack.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));
      ivOrder.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_order));
    }
    onNightModeChangedCoverView();
  }

  /**
   * The search menu item builds the search view if needed, links it to the fragment, then clicks
   * the SearchView's own search button, which runs onSearchViewClicked through the search click
   * listener, and finally focuses the query box and opens the keyboard.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.forum_module_menu_search:
        if (mSearchView == null) {
          initSearchView();
        }
        if ((mSearchFragment != null) && (mSearchFragment.getSearchView() == null)) {
          mSearchFragment.setSearchView(mSearchView);
        }
        ImageView imageView = (ImageView) mSearchView.findViewById(R.id.search_button);
        imageView.performClick();
        AutoCompleteTextView autoCompleteTextView = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        autoCompleteTextView.requestFocus();
        ContextUtils.showSoftInput(this, autoCompleteTextView);
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the anchor strip's auto-switching while the screen is not in front.
    pauseLoop();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Restores this screen's fields before the base class restores its views.
    restoreInstanceState(savedInstanceState);
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-checks VIP status on each return, since it decides banner visibility, then resumes the
    // anchor strip.
    refreshVipAd();
    startLoop();
  }

  /**
   * Saves the empty-view flag, the helpers' state and the moderator list under the keys
   * restoreInstanceState reads.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("instance_state1", mEmptyIsVisible);
    mEmptyViewHelper.saveInstanceState(outState);
    mForumModuleListHelper.saveInstanceState(outState);

    if (mOwnerNameList != null) {
      // The cast holds because the field is an ArrayList, which implements Serializable.
      outState.putSerializable("instance_state2", (Serializable) mOwnerNameList);
    }
  }

  /**
   * An anchor tap in the live strip opens that anchor's live player; other entity types are
   * ignored.
   */
  @Override
  public void onViewClick(Entity entity) {
    if (entity instanceof AnchorRankingBo) {

      ActivityBuilder.showLivePlayerActivtiy(this, ((AnchorRankingBo) entity).getUserId(), 7);
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
  }

  /**
   * Called on scrolling toward earlier rows; show(false) runs animateOut, sliding the post button
   * back into place.
   */
  public void onScrollDown() {
    show(false);
  }

  /**
   * Called on scrolling toward later rows; hide(true) runs animateHide, sliding the post button
   * off screen.
   */
  public void onScrollUp() {
    hide(true);
  }

  /**
   * Called from onPause; does nothing before the strip has been built.
   */
  public void pauseLoop() {
    Log.d(TAG, "living===>>> pauseLoop====");
    if (this.mLiveRankHelper != null) {
      this.mLiveRankHelper.stopAutoSwitch();
    }
  }

  /**
   * Supplies the list that getTopItemScrollY measures.
   */
  public void setListView(@NonNull final AbsListView view) {
    mListView = view;
  }

  public void setScrollThreshold(int scrollThreshold) {
    this.mScrollThreshold = scrollThreshold;
  }

  public void show(boolean animate) {
    toggle(true, animate, false);
  }

  /**
   * Shows or hides the sort icon in the search action bar; needs initSearchView to have run.
   */
  public void showOrderItem(boolean isVisible) {
    ivOrder.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * The two featured-note rows, looked up in initView.
   */
  private View[] mDiamondViews = new View[2];

  /**
   * Pinned notes in row order, replaced by showStickNote and read by onClick by row index.
   */
  private final List<Entity> mStickNoteList = new ArrayList<>();

  /**
   * Marker for a failed pinned-note request, matched in showStickNote's onError.
   */
  static class TopNoteObservableException extends Exception {
    public TopNoteObservableException() {
      super();
    }
  }

  /**
   * Featured notes in row order, replaced by showForumStickDiamond and read by onClick by row
   * index.
   */
  private final List<Entity> mDiamondList = new ArrayList<>();

}
