/*
 * Shows a tabbed list of question types, one RespondentFragment per type, on a ViewPager driven by
 * a LabelLayout tab strip. onCreate prepares mTitles and the views. getQuestionTypeList then loads
 * the types on an IO thread, preferring the cache over the network, and hands them to fillData on
 * the main thread. fillData copies them into mTitles and calls the resetTabList hook; fillTabView
 * then builds the adapter and fragments from mTitles, so the adapter's count and fragment list
 * stay in step only while mTitles is unchanged afterwards. Without a network connection the empty
 * view is shown instead, and its refresh button repeats the load.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.PagerAdapterEx;
import cn.ralvonex.light.bo.QuestionType;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.RespondentFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.QuestionConnector;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.LabelLayout;
import cn.ralvonex.light.view.TabChannelIndicator;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SimpleRespondentActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Key under which the question-type list is cached and read back; the refresh button reuses
     * it.
     */
    private static final String CACHE_KEY_QUESTION_TYPE = "question_type";
    /**
     * Subscription of the latest load; disposed in onDestroy so no result reaches views of a
     * destroyed activity.
     */
    protected Disposable mDisposable;
    /**
     * Current question types, created in onCreate and refilled in place by fillData; the adapter
     * reads it for its page count and tab labels.
     */
    protected List<Entity> mTitles;
    /**
     * Fragment returned by the latest getBaseFragment call, which is the one for the last title
     * once the list is built; it receives results forwarded for request code 102.
     */
    private RespondentFragment mRespondentFragment;
    private ViewPager mViewPager;
    private View mEmptyView;
    private ViewPagerAdapter mViewPagerAdapter;
    private TabChannelIndicator mTabIndicator;
    private LabelLayout mChannelLayout;
    private RespondentFragment mFragment;
    private EmptyViewHelper mEmptyViewHelper;
    private Button mRefreshButton;
    private UpbarView mUpbarView;
    /**
     * Page to open after the tabs are built, read from the launching intent with a default of 0.
     */
    private int mPageIndex = 0;

    /**
     * Does nothing on null. Order matters: the titles go to the LabelLayout first, and the adapter
     * must be on the ViewPager before the indicator is bound to it. The indicator is fetched fresh
     * from the layout on each call.
     */
    private void fillTabView(List<Entity> fillTitles) {
        if (fillTitles != null) {
            mChannelLayout.setTitles(fillTitles);
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getBaseFragmentList());
            mViewPager.setAdapter(mViewPagerAdapter);
            mTabIndicator = mChannelLayout.getTabChannel();
            mTabIndicator.setItemWidth((int) getResources().getDimension(R.dimen.tab_item_width));
            mTabIndicator.setViewPager(mViewPager);
            // The jump to mPageIndex is posted 100 ms later instead of being done at once, so it
            // runs after this setup pass.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(mPageIndex);
                }
            }, 100);
        }
    }

    /**
     * initialView must run first, since both the load and onNightModeChanged use the views it
     * looks up.
     */
    private void init() {
        initialView();
        getQuestionTypeList(CACHE_KEY_QUESTION_TYPE);
        onNightModeChanged();
    }

    private void initialView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setWindowTitle("");
        mUpbarView.setCenterButtonText(getTitleResId());
        mUpbarView.setUpbarCallbackListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mChannelLayout = (LabelLayout) findViewById(R.id.label_layout);
        mChannelLayout.setTitleResId(getTitleResId());
        mEmptyView = findViewById(R.id.tab_empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mRefreshButton = (Button) this.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getQuestionTypeList(CACHE_KEY_QUESTION_TYPE);
            }
        });
        mPageIndex = getIntent().getIntExtra(Constants.CONSTANT_CUR_PAGE_ITEM, 0);
    }

    /**
     * Null or empty lists are ignored, so the current tabs and any visible empty view stay as they
     * are; for example, a cached empty list leaves the screen unchanged. Otherwise mTitles is
     * replaced, resetTabList may adjust it, the tabs are rebuilt and the empty view is hidden.
     */
    protected void fillData(List<Entity> entityList) {
        if (entityList != null && entityList.size() != 0) {
            mTitles.clear();
            mTitles.addAll(entityList);
            resetTabList();
            fillTabView(mTitles);
            showEmptyView(false);
        }
    }

    /**
     * Creates a new fragment on each call and overwrites mRespondentFragment with it.
     */
    protected BaseFragment getBaseFragment(QuestionType questionType) {
        mRespondentFragment = RespondentFragment.getInstance(questionType);
        return mRespondentFragment;
    }

    /**
     * Every title must be a QuestionType, or the cast throws. The list follows the order of
     * mTitles, which is how getItem(position) lines up with the tab at the same position.
     */
    protected ArrayList<BaseFragment> getBaseFragmentList() {
        ArrayList<BaseFragment> fragmentsList = new ArrayList<BaseFragment>();
        if (mTitles == null || mTitles.size() == 0) {
            return fragmentsList;
        }
        for (Entity entity : mTitles) {
            QuestionType questionType = (QuestionType) entity;
            fragmentsList.add(getBaseFragment(questionType));
        }
        return fragmentsList;
    }

    protected void getQuestionTypeList(final String cacheKey) {
        // The emitter runs on an IO thread through subscribeOn, and results are delivered on the
        // main thread through observeOn.
        Observable<List<Entity>> obserable = Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Entity>> emitter) throws Exception {
                List<Entity> questionTypeArrayList = null;
                // The cache wins whenever it holds data: the network is then not asked at all, and
                // a cached empty list is emitted as an empty list.
                EntityCacheject cache = CacheDataManager.getDataFromCache(SimpleRespondentActivity.this, cacheKey);
                if (cache != null && cache.getCacheData() != null) {//读取缓存
                    questionTypeArrayList = (ArrayList<Entity>) cache.getCacheData();
                    if (questionTypeArrayList != null && questionTypeArrayList.size() != 0) {
                        emitter.onNext(questionTypeArrayList);
                        emitter.onComplete();
                    } else {
                        emitter.onNext(new ArrayList<Entity>(1));
                        emitter.onComplete();
                    }
                } else {
                    // With no cache entry a connection is required; without one,
                    // NetworkErrorException is emitted, which the observer turns into the empty
                    // view.
                    if (ContextUtils.checkNetworkConnection(SimpleRespondentActivity.this)) {
                        ClientRecvObject responseObject = QuestionConnector.getResponderTypeList(SimpleRespondentActivity.this, 0);
                        if (responseObject != null && responseObject.isSuccess()) {
                            questionTypeArrayList = (ArrayList<Entity>) responseObject.getClientData();
                            // Data from a successful response is cached under the key, so later
                            // loads with this key read the cache instead of the network.
                            CacheDataManager.setDataToCache(SimpleRespondentActivity.this, cacheKey, questionTypeArrayList);
                        }
                        if (questionTypeArrayList != null && questionTypeArrayList.size() != 0) {
                            emitter.onNext(questionTypeArrayList);
                            emitter.onComplete();
                        } else {
                            // A failed or empty response emits an empty list, which fillData
                            // ignores.
                            emitter.onNext(new ArrayList<Entity>(1));
                        }
                    } else {
                        emitter.onError(new NetworkErrorException());
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        DisposableObserver<List<Entity>> observer = new DisposableObserver<List<Entity>>() {
            @Override
            public void onError(Throwable e) {
                // Only a network error changes the screen; any other error leaves it as it was.
                if (e instanceof NetworkErrorException) {
                    showEmptyView(true);
                }
            }

            @Override
            public void onNext(List<Entity> entityList) {
                fillData(entityList);
            }

            @Override
            public void onComplete() {

            }
        };
        obserable.subscribe(observer);
        mDisposable = (Disposable) observer;
    }

    /**
     * 用于重置tab信息
     */
    protected void resetTabList() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 102 are forwarded to mRespondentFragment, the last fragment
        // built, when any tabs exist.
        if (requestCode == 102) {
            if (mRespondentFragment != null) {
                mRespondentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_respondent);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // mTitles must exist before init starts the load, because fillData clears and refills this
        // list rather than replacing it.
        mTitles = new ArrayList<Entity>();
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery of a load that is still running when the activity goes away.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mChannelLayout.onNightModeChanged();
        mEmptyViewHelper.onNightModeChanged();
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String tag) {
        // Only the left upbar button is handled; it closes the screen.
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
            finish();
        }

    }

    /**
     * true hides the tabs and pager and shows the no-network tip; false switches the visibility
     * back and leaves the empty view's tip as it was set.
     */
    protected void showEmptyView(boolean isShow) {
        if (isShow) {
            mChannelLayout.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(R.string.note_empty_network);
        } else {
            mChannelLayout.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Title used by both the upbar and the label layout; a subclass can override it.
     */
    protected int getTitleResId() {
        return R.string.ralvonex_respondent;
    }

    /**
     * Supplies the fragments built by getBaseFragmentList and one tab view per title for the
     * indicator.
     */
    public class ViewPagerAdapter extends PagerAdapterEx {
        private ArrayList<BaseFragment> fragmentsList;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;
        }

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Counts mTitles, not fragmentsList, so the two must be the same size; they are when
            // fillTabView builds them together.
            return mTitles == null ? 0 : mTitles.size();
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentsList.get(position);
        }

        @Override
        public View getTabView(int position) {
            // A fresh tab view is inflated on each call, with its text color picked for the
            // current mode. Its label comes from the QuestionType name when both the title and the
            // name are non-null.
            View view = getLayoutInflater().inflate(R.layout.tab_indicator_item, null);
            TextView holder = (TextView) view.findViewById(R.id.menu_text);
            holder.setTextColor(StyleUtils.getColorOnMode(getApplicationContext(), R.color.color_444444));
            QuestionType type = (QuestionType) mTitles.get(position);
            if (type != null) {
                String des = type.getName();
                if (des != null) {
                    holder.setText(des);
                }
            }
            return view;
        }
    }
}
