/*
 * Shows the user's Q&A as four swipeable pages of MyQAItemFragment, one per type code, kept in
 * step with a tab group. A tab tap moves the pager, and a swipe moves the tab selection. Each
 * onResume asks the server on an io thread whether the logged-in user is a master. On the main
 * thread the answer sets the right button's label and the isMaster flag, which decides which
 * screen that button opens. onCreate must set the fragment manager and main view before the view
 * and pager setup that use them.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.IsMasterBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.MyQAItemFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的问答主页面
 */

public class MyQAActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener, ForumTabGroupView.IForumButtonSelectedListener {
    /**
     * It is reassigned for each page, so afterwards it points only at the invitation-type
     * fragment.
     */
    private MyQAItemFragment myQAItemFragment;
    /**
     * These codes are passed to newInstance, and they are added in this order, so each value is
     * also its page index (0 questions through 3 invitations).
     */
    final private int QUESTION_TYPE = 0;
    final private int ANSWER_TYPE = 1;
    final private int COMMENT_TYPE = 2;
    final private int INVITATION_TYPE = 3;
    private ForumViewPager mViewPager;
    private FragmentManager mFragmentManager;
    private ForumTabGroupView mGroupView;
    private UpbarView mUpbarView;
    /**
     * The adapter holds this same list, so its order is the page order.
     */
    private final List<BaseFragment> mFragmentList = new ArrayList<>();
    private ContentPagerAdapter mContentPagerAdapter;
    private View mMainView;
    private View mDivider;
    private Configuration mConfiguration;
    private Disposable mDisposable;
    /**
     * Stays false until a successful response reports answerType 1; it chooses the right button's
     * target.
     */
    private boolean isMaster;

    private void initFragmentList() {
        myQAItemFragment = MyQAItemFragment.newInstance(QUESTION_TYPE);
        mFragmentList.add(myQAItemFragment);
        myQAItemFragment = MyQAItemFragment.newInstance(ANSWER_TYPE);
        mFragmentList.add(myQAItemFragment);
        myQAItemFragment = MyQAItemFragment.newInstance(COMMENT_TYPE);
        mFragmentList.add(myQAItemFragment);
        myQAItemFragment = MyQAItemFragment.newInstance(INVITATION_TYPE);
        mFragmentList.add(myQAItemFragment);
        // Without a connection this only shows a toast; the fragments are still created.
        if (!ContextUtils.checkNetworkConnection(this)){
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }

    }

    private void initViewPager() {
        mViewPager = (ForumViewPager) findViewById(R.id.content);
        initFragmentList();
        // Needs mFragmentManager, which onCreate sets before calling this method.
        mContentPagerAdapter = new ContentPagerAdapter(mFragmentManager, mFragmentList);
        mViewPager.setAdapter(mContentPagerAdapter);
        mViewPager.setOnPageChangeListener(new ContentOnPageChangeListener());
        // A limit of 3 on each side with only 4 pages keeps every page alive once it has been
        // created.
        mViewPager.setOffscreenPageLimit(3);
        // The pager calls scrollTo on this listener, which reports whether the tab group is in the
        // middle of a change.
        mViewPager.registerPagerScrollListener(mMainOnTouchListener);
        mViewPager.setCurrentItem(0);
    }

    // 初始化设置顶部信息条
    private void initialView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mGroupView = (ForumTabGroupView) findViewById(R.id.button_group);
        mUpbarView.setUpbarCallbackListener(this);
        mGroupView.setForumButtonSelectedListener(this);
        // Tab 0 matches the pager's starting page set in initViewPager.
        mGroupView.setSelection(0);
        mDivider = findViewById(R.id.divider);
        mUpbarView.setWindowTitleCenter(R.string.my_qa_title);
        mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        mUpbarView.setRightButtonType(UpbarView.UpbarButtonType.text);
        mUpbarView.setLeftButtonImage(R.drawable.actionbar_back_blue);
        // Uses mMainView, which onCreate sets before this call, and mDivider, found just above;
        // calling it earlier would dereference null.
        onNightModeChanged();
    }

    private void isMaster(){
        if (!ContextUtils.checkNetworkConnection(this)){
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
        mDisposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> e) throws Exception {
                // Returning without emitting leaves the observable silent, so the consumer never
                // runs and the button text stays as it was.
                if (!ContextUtils.checkNetworkConnection(MyQAActivity.this)){
                    return ;
                }
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                if (loginUser == null) {
                    return;
                }
                // A blocking network call, which is why the work is subscribed on Schedulers.io().
                ClientRecvObject result = ForumConnector.isMaster(MyQAActivity.this, loginUser);
                if (result == null) {
                    return;
                }
                e.onNext(result);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(ClientRecvObject object) throws Exception {
                        if (object == null){
                            return;
                        }
                        if (object.isSuccess()) {
                            // On success the client data is assumed to be an IsMasterBo.
                            IsMasterBo isMasterBo = (IsMasterBo) object.getClientData();
                            int answerType = isMasterBo.getAnswerType();
                            // Only answerType 1 counts as master; any other value switches the
                            // label to the become-master text.
                            if (answerType == 1) {
                                isMaster = true;
                                mUpbarView.setRightButtonText(R.string.more_forum_msg_setting);
                            }else {
                                isMaster = false;
                                mUpbarView.setRightButtonText(R.string.to_master);
                            }
                        }
                    }
                });
    }

    @Override
    public void onButtonSelected(View buttonGroup, View buttonView, String lastIndex, String currentIndex) {
        // Tab views are assumed to be ForumButton, and their index is used directly as the page
        // index.
        ForumButton forumButton = (ForumButton) buttonView;
        int index = forumButton.getIndex();
        mViewPager.setCurrentItem(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(this);
        setContentView(R.layout.activity_myqa);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        mFragmentManager = getSupportFragmentManager();
        mMainView = findViewById(R.id.main);
        initialView();
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a late response from running the consumer, which touches mUpbarView,
        // after the activity is destroyed.
        if (mDisposable!=null){
            mDisposable.dispose();
        }
        super.onDestroy();
        mViewPager.unregisterPagerScrollListener(mMainOnTouchListener);
    }

    @Override
    public void onNightModeChanged() {
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mUpbarView.onNightModeChanged();
        mGroupView.setOnNightModeChanged();
        mDivider.setBackgroundResource(StyleUtils.getListDivRes(this));
        onNightModeChangedCoverView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on every resume so the label and target refresh after returning from the
        // settings or become-master screen.
        isMaster();
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String tag) {
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
            finish();
        } else if (index == TOPBUTTONINDEX_RIGHTBUTTON){
            Intent intent = new Intent();
            // Until a response arrives isMaster is false, so an early tap opens BeMasterActivity.
            if (isMaster){
                intent.setClass(this, MasterSettingActivity.class);
            } else {
                intent.setClass(this, BeMasterActivity.class);
            }
            startActivity(intent);
        }
    }

    public class ContentPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragmentsList;

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ContentPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public BaseFragment getItem(int position) {
            // Returns the instances built in initFragmentList instead of creating new ones.
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Delegates to FragmentPagerAdapter's default, which treats every page as unchanged.
            return super.getItemPosition(object);
        }
    }

    // 定义的一个滑动页面切换监听器
    public class ContentOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Completes the two-way sync: swipes update the tabs here, and taps update the pager
            // in onButtonSelected.
            mGroupView.setSelection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Registered in initViewPager and removed in onDestroy, so it must be the same instance both
     * times; a final field guarantees that.
     */
    private final ForumViewPager.PagerScrollListener mMainOnTouchListener = new ForumViewPager.PagerScrollListener() {
        @Override
        public boolean scrollTo() {
            return mGroupView.isChanging();
        }
    };
}
