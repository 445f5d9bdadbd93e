package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.FriendListFragment;
import cn.ralvonex.light.fragment.MessageListFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.FragmentActivityBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.twitter.network.NoticeConnector;
import cn.ralvonex.user.LoginUserManager;

import java.util.ArrayList;
import java.util.List;

public class ZhanDuanActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener, ForumTabGroupView.IForumButtonSelectedListener,
        EventSimpleListener.OnNightModeChangedEventListener {
    private static final String ACTIVIT_TYPE = "ACTIVIT_TYPE";
    private static final String TAG = ZhanDuanActivity.class.getSimpleName();
    private final int MSG_LIST_INDEX = 0; // 消息列表 Index
    private final int FRIEND_LIST_INDEX = 1; // 好友列表 Index
    private UpbarView mUpbarView;// 支持夜间模式的Upbar
    private MessageCountBo mMessageCountBo;// 消息数量
    private View mMain;
    private ForumTabGroupView mGroupView;
    private View mDivider;
    private ForumViewPager mViewPager;
    private int mCurrentIndex = 0;
    private final List<BaseFragment> mFragments = new ArrayList<>();
    private final ForumViewPager.PagerScrollListener mMainOnTouchListener = new ForumViewPager.PagerScrollListener() {
        /**
         * Tab切换过程中由ViewPager执行滑动
         */
        @Override
        public boolean scrollTo() {
            return mGroupView.isChanging();
        }
    };

    /**
     * 进入站短之后清除未读标识
     */
    private void clearZhanduan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigurationEx configuration = ApplicationController.getConfiguration(ZhanDuanActivity.this);
                // 请求未读个数
                NoticeConnector.updateUserCount(ZhanDuanActivity.this, LoginUserManager.getLoginUser(configuration));
                NewMicrobbsBo bo = NewMicobbsDBDataManager.queryItem(ZhanDuanActivity.this, "zhanduan", LoginUserManager.getLoginedUserId(configuration));
                if (bo != null && bo.isUnreadFlag()) {
                    bo.setUnreadFlag(false);
                    NewMicobbsDBDataManager.insertOrUpdate(ZhanDuanActivity.this, bo, LoginUserManager.getLoginUser(configuration));
                }
            }
        }).start();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mMain = findViewById(R.id.mainlayout);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setWindowTitle(R.string.message_zhanduan);
        mUpbarView.setUpbarCallbackListener(this);
        mGroupView = (ForumTabGroupView) findViewById(R.id.button_group);
        mGroupView.setForumButtonSelectedListener(this);
        mDivider = findViewById(R.id.divider);
        //第一个tab是“消息”
        MessageListFragment messageListFragment = new MessageListFragment();
        if (mMessageCountBo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("constant_data", mMessageCountBo);
            bundle.putInt("SHOW_LIST_TYPE", 0);
            messageListFragment.setArguments(bundle);
        }
        mFragments.add(messageListFragment);
        FriendListFragment friendListFragment = new FriendListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("constant_type", "friend");
        bundle.putString("Launch_parent", "ZhanDuanActivity");
        friendListFragment.setArguments(bundle);
        mFragments.add(friendListFragment);
        initViewPager();
        onNightModeChanged();
        mGroupView.selectButton(MSG_LIST_INDEX);
    }

    /**
     * 初始化ViewPager及其监听
     */
    private void initViewPager() {
        mViewPager = (ForumViewPager) mMain.findViewById(R.id.pager_content);
        mViewPager.setAdapter(new ZhanDuanAdapter(getSupportFragmentManager(), mFragments));
        mViewPager.setCurrentItem(MSG_LIST_INDEX);
        mViewPager.setOnPageChangeListener(new ZhanDuanOnPageChangeListener());
        mViewPager.registerPagerScrollListener(mMainOnTouchListener);
    }

    @Override
    public void onBrightnessChanged() {
        UserConfigurationUtils.getConfig(this);
    }

    @Override
    public void onButtonSelected(View view, View buttonView, String oldButtonTitle, String newButtonTitle) {
        int index = ((ForumButton) buttonView).getIndex();
        mViewPager.setCurrentItem(index);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventHandlerManager.getInstance().registerEventListener(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        mMessageCountBo = (MessageCountBo) intent.getSerializableExtra("constant_data");
        setContentView(R.layout.zhanduan);
        initView();
        clearZhanduan();
    }

    @Override
    protected void onDestroy() {
        EventHandlerManager.getInstance().unregisterEventListener(this);
        mViewPager.unregisterPagerScrollListener(mMainOnTouchListener);
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {
        mMain.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mDivider.setBackgroundResource(StyleUtils.getListDivRes(this));
        mUpbarView.onNightModeChanged();
        mGroupView.setOnNightModeChanged();
        mUpbarView.refreshUI();
        for (BaseFragment fragment : mFragments) {
            fragment.onNightModeChanged();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mCurrentIndex = savedInstanceState.getInt(ACTIVIT_TYPE, 0);
        mMessageCountBo = (MessageCountBo) savedInstanceState.getSerializable("instance_user_data");
        mGroupView.selectButton(mCurrentIndex);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(ACTIVIT_TYPE, mCurrentIndex);
        outState.putSerializable("instance_user_data", mMessageCountBo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpbarButtonClick(View view, int what, String text) {
        if (what == 0) {
            finish();
        }
    }

    public class ZhanDuanAdapter extends FragmentStatePagerAdapter {
        List<BaseFragment> mlist;

        public ZhanDuanAdapter(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            mlist = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {

            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public BaseFragment getItem(int position) {
            return mlist.get(position);
        }
    }

    public class ZhanDuanOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mGroupView.setSelection(position);
        }
    }
}
