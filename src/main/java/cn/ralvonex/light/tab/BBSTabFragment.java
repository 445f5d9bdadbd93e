/*
 * Hosts the forum sub-tabs in a ViewPager and refreshes the dynamic tab once a minute. onCreate
 * registers with both event buses, takes the child FragmentManager, reads the feature flag from
 * MainActivity and creates ForumActionBarController. initContentView then builds the fragment
 * list, which depends on that flag and controller, and the pager. A TabGroupSelectedEvent from
 * source tab 0 switches pages. Timer ticks post MESSAGE_TIME_NEW_MICRO to mHandler, which asks the
 * dynamic fragment to load its data. The timer starts on resume and when the dynamic page is
 * chosen, and stops on pause and destroy.
 */
package cn.ralvonex.light.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TabGroupSelectedEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ForumActionBarController;
import cn.ralvonex.light.module.OnForumViewPagerListener;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.TabButtonGroupView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class BBSTabFragment extends TabFragmentBase implements
    RecommandTabFragment.OnRecommendClassifyListener,
    ForumActionBarController.OnBBSTabFragmentBGListener {

  public static final String PAGE_INDEX = "BBSTabFragment_PAGE_INDEX";
  /**
   * These page indexes must match the order in which initTabViews adds the fragments: the dynamic
   * page first, the recommend page second.
   */
  public static final int INDEX_DYNAMIC = 0;//动弹
  public static final int INDEX_RECOMMEND = 1;//微热点
  /**
   * The interval between timer ticks, in milliseconds: 60000 ms is one minute.
   */
  private static final int REFRESH_GAP_TIME = 60000;
  private static final int MESSAGE_TIME_NEW_MICRO = 1;//触发器
  private static final String TAG = BBSTabFragment.class.getSimpleName();
  private ForumViewPager mViewPager;
  private Timer newMicroTimer;
  private FragmentManager mFragmentManager;
  private TabButtonGroupView mCurrentTabGroupView;
  /**
   * List order defines the page positions: 0 dynamic, 1 recommend, 2 hot Q&A, and 3 vision only
   * when the feature flag is on. That gives 3 or 4 pages.
   */
  private List<TabFragmentBase> mViewList = new ArrayList<>();
  private ForumActionBarController mForumActionBarController;
  private RecommandTabFragment.OnRecommendClassifyListener mOnRecommendClassifyListener;
  private OnForumViewPagerListener mOnForumViewPagerListener = null;
  private FragmentActivity mActivity;
  private View mPopWindowBg;
  private boolean mMoyouShiJieEnabled;//是否有摸游世界
  /**
   * Updated by onPageSelected and switchToPosition. initView restores it as the pager's starting
   * item, and refreshPrefer checks it.
   */
  private int mCurrentTab = INDEX_DYNAMIC;//当前tab index
  //动弹
  private NewMicroBBSTabFragment mNewMicroBBSTabFragment;
  //微热点
  private RecommandTabFragment mRecommendTabFragment;

  private View mEmptyView;

  /**
   * Messages are handled on the Looper of the thread that creates the fragment, not on the Timer's
   * own thread.
   */
  private final Handler mHandler = new Handler(this::handleNewMicroMessage);

  //处理定时刷新消息
  private boolean handleNewMicroMessage(Message msg) {

    // Any other what value is only logged. Returning true marks every message as handled.
    if (msg.what == MESSAGE_TIME_NEW_MICRO) {
      if (mNewMicroBBSTabFragment != null) {
        mNewMicroBBSTabFragment.loadUserMicrobbs();
      }
    }
    Log.v(TAG, "MESSAGE_TIME_NEW_MICRO: " + msg.what);
    return true;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_forum_tab_main;
  }

  @Override
  protected TabEnum getTab() {
    return null;
  }

  @Override
  protected void initContentView(View view, Bundle savedInstanceState) {
    initTabViews();
    initView(view);
    new EmptyViewHelper(getActivity(), mEmptyView).setViewEnabled(false);
    onNightModeChanged();
  }

  private void initTabViews() {
    // The list outlives view recreation, so a second call reuses the existing instances instead of
    // adding duplicates.
    if (!mViewList.isEmpty()) {
      return;
    }
    mNewMicroBBSTabFragment = new NewMicroBBSTabFragment();
    mRecommendTabFragment = new RecommandTabFragment();
    mViewList.add(mNewMicroBBSTabFragment);
    mViewList.add(mRecommendTabFragment);
    mViewList.add(new HotQATabFragment());
    // The flag is read in onCreate, so onCreate must run before this.
    if (mMoyouShiJieEnabled) {
      mViewList.add(new VisionTabFragment());
    }
    //推荐列表页面
    mRecommendTabFragment.setOnRecommendClassifyListener(this);
    // This needs the controller, which onCreate creates only when the fragment has an activity.
    mForumActionBarController.addOnGridViewChangedEventListener(mRecommendTabFragment);
  }

  //加载主体框架
  private void initView(View view) {
    //背景
    mPopWindowBg = view.findViewById(R.id.alphabg);
    mEmptyView = view.findViewById(android.R.id.empty);
    //ViewPager
    mViewPager = view.findViewById(R.id.pager_content);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        if (mOnForumViewPagerListener != null) {
          mOnForumViewPagerListener.pageSelected(position);
        }
        if (mForumActionBarController != null) {
          // Every page change sets first-click. Moving to any page other than recommend also
          // clears first-init.
          mForumActionBarController.setFirstClick(true);
          if (position != INDEX_RECOMMEND) {
            mForumActionBarController.setFirstInit(false);
          }
        }
        mCurrentTab = position;
      }
    });
    // The adapter uses the child FragmentManager and reads the same list instance.
    mViewPager.setAdapter(new ContentPagerAdapter(mFragmentManager, mViewList));
    mViewPager.setCurrentItem(mCurrentTab);
  }

  public void changeTabButtonImage(int state, TabButtonGroupView tabGroupView) {
    if (mForumActionBarController != null) {
      mForumActionBarController.changeTabButtonImage(state, tabGroupView, true);
    }
    this.mCurrentTabGroupView = tabGroupView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // If the host does not implement the interface, the listener stays null and page selections
      // are not forwarded.
      mOnForumViewPagerListener = (OnForumViewPagerListener) context;
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBackgroundChange(boolean isBackgroundVisible) {
    if (mPopWindowBg != null) {
      mPopWindowBg.setVisibility(isBackgroundVisible ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onClassifyChanged(int cityId, String cityName) {
    // Only cityId 1 (INDEX_RECOMMEND) is forwarded; all other ids are dropped.
    if (cityId == INDEX_RECOMMEND) {
      if (mOnRecommendClassifyListener != null) {
        mOnRecommendClassifyListener.onClassifyChanged(cityId, cityName);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 注册EventBus
    EventHandlerManager.getInstance().registerEventListener(this);
    // Both registrations are undone in onDestroy, so the event handlers stop after this fragment
    // is destroyed.
    EventBus.getDefault().register(this);
    mFragmentManager = getChildFragmentManager();// Fragment的Adapter需要一个FragmentManager
    mActivity = getActivity();
    if (mActivity != null) {
      // The cast requires that the host be MainActivity.
      mMoyouShiJieEnabled = ((MainActivity) mActivity).ismMoyouShiJieEnabled();
      ConfigurationEx configuration = ApplicationController.getConfiguration(mActivity);
      mForumActionBarController = new ForumActionBarController(mActivity, configuration);
      mForumActionBarController.setOnBBSTabFragmentBGListener(this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventHandlerManager.getInstance().unregisterEventListener(this);
    EventBus.getDefault().unregister(this);
    // Stopping the timer here means no refresh messages are posted after destroy.
    stopNewMicroUpdateTask();
    mForumActionBarController.onDestory();

  }

  /**
   * EventBus calls this on the main thread. Only events from source tab 0 act. Choosing the
   * dynamic page restarts the timer, and positions above 0 are recorded in statistics under the
   * old key.
   */
  public void onEventMainThread(TabGroupSelectedEvent msg) {
    if (mViewPager != null && msg.getSourceTab() == 0) {
      int currentPosition = msg.getIndex();
      String oldKey = msg.getOldKey();
      mViewPager.setCurrentItem(currentPosition);
      if (currentPosition == INDEX_DYNAMIC) {
        startNewMicroUpdateTask();
      }
      if (currentPosition > 0) {
        UserEventStatistics.stateForumEvent(mActivity, mActivity.getString(R.string.stat_forum_top_tab, oldKey));
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops ticks while paused; onResume starts them again.
    stopNewMicroUpdateTask();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mForumActionBarController != null) {
      mForumActionBarController.onResume(mActivity);
    }
    startNewMicroUpdateTask();
  }

  public void refreshPrefer() {
    if (mCurrentTab == INDEX_RECOMMEND) {
      // A refresh is requested only while the recommend page is showing.
      mRecommendTabFragment.refreshPrefer();
    }
  }

  /**
   * 设置界面切换
   *
   * @param state
   * @param tabGroupView
   */
  public void setSelectImage(int state, TabButtonGroupView tabGroupView) {
    if (mForumActionBarController != null) {
      mForumActionBarController.setSelectImage(state, tabGroupView);
    }
  }

  /**
   * 设置tab的文本。
   *
   * @param state
   * @param cityName
   */
  public void setTabText(int state, String cityName) {
    if (mForumActionBarController != null) {
      mForumActionBarController.setTabText(state, cityName, mCurrentTabGroupView);
    }
  }

  public void setVisibleHint(boolean isVisibleToUser) {
    if (mNewMicroBBSTabFragment != null) {
      // Forwards the parent's visibility to the dynamic page.
      mNewMicroBBSTabFragment.setParentVisible(isVisibleToUser);
    }
  }

  public void setmOnRecommendClassifyListener(RecommandTabFragment.OnRecommendClassifyListener mOnRecommendClassifyListener) {
    this.mOnRecommendClassifyListener = mOnRecommendClassifyListener;
  }

  /**
   * 开启每分钟一次的定时更新
   */
  public void startNewMicroUpdateTask() {
    // The lock is shared with stopNewMicroUpdateTask, and the null check makes repeated calls do
    // nothing while a timer runs. The first tick has zero delay, so the dynamic page loads
    // immediately and then every 60 s.
    synchronized (this) {
      if (newMicroTimer == null) {
        Log.v(TAG, "start load User micro BBS");
        newMicroTimer = new Timer();
        newMicroTimer.schedule(new TimerTask() {
          public void run() {
            Message msg = new Message();
            msg.what = MESSAGE_TIME_NEW_MICRO;
            mHandler.sendMessage(msg);
          }
        }, 0, REFRESH_GAP_TIME);
      }
    }
  }

  /**
   * 停止定时更新
   */
  public void stopNewMicroUpdateTask() {
    synchronized (this) {
      Log.v(TAG, "stop load User micro BBS");
      if (newMicroTimer != null) {
        // A cancelled Timer cannot schedule again, so clearing the field lets the next start
        // create a new one.
        newMicroTimer.cancel();
        newMicroTimer.purge();
        newMicroTimer = null;
      }
    }
  }

  /**
   * 切换至某个Tab
   *
   * @param position
   */
  @SuppressLint("StringFormatMatches")
  public void switchToPosition(int position) {
    if (mViewPager != null) {
      // The page changes without smooth scrolling. The statistics string receives the position as
      // its format argument.
      mViewPager.setCurrentItem(position, false);
      mCurrentTab = position;
      //发送统计事件
      if (position >= 0) {
        UserEventStatistics.stateForumEvent(mActivity, mActivity.getString(R.string.stat_forum_top_tab, position));
      }
    }
  }


  public void loadUserMicrobbs() {

  }


  @Override
  public void onNightModeChanged() {

  }

  /**
   * 论坛内容Adapter
   *
   */
  public class ContentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is the fragment's own mViewList, held by reference, so getCount reflects its
     * current size.
     */
    private List<TabFragmentBase> fragmentsList;

    public ContentPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public ContentPagerAdapter(FragmentManager fm, List<TabFragmentBase> fragmentsList) {
      super(fm);
      this.fragmentsList = fragmentsList;
    }

    @Override
    public int getCount() {
      return fragmentsList.size();
    }

    // 得到每个item
    @Override
    public TabFragmentBase getItem(int position) {
      // FragmentPagerAdapter asks for an item only when no fragment exists yet for that position,
      // and this returns the prebuilt instance.
      return fragmentsList.get(position);
    }

    @Override
    public int getItemPosition(@NotNull Object object) {
      // The default result is POSITION_UNCHANGED, so notifyDataSetChanged keeps the existing
      // pages.
      return super.getItemPosition(object);
    }
  }
}
