/*
 * Lets the user pick a forum and returns the choice to the caller. Two lists are built. The first
 * is a followed-forum group made from the logged-in user's collected modules, which are taken from
 * the launching intent or fetched on an IO thread when the intent carries none. The second is a
 * fixed recommended group of six forums. Every item in either group reports taps to
 * onOptionChanged, which sets RESULT_OK with the forum name and id and finishes. With no network
 * and no passed list, a retry view replaces the search box and recommendations, and night-mode
 * changes restyle the headers, search box and every forum group.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.event.BackFinishEvent;
import cn.ralvonex.light.module.OnOptionChangedListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.DrawableCenterTextView;
import cn.ralvonex.light.view.ForumGroupView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.option.Option;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ForumSelectorActivity extends ActivityExBase implements OnOptionChangedListener, UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener {

    private static final String TAG = "ForumSelectorActivity";
    /**
     * Option type shared by every followed-forum item; recommended items use their own forum
     * constant as both type and id instead.
     */
    private static final String FORUM_TYPE_OFTEN = "often";
    private static final String FORUM_WATER = "water";
    private static final String FORUM_TIANYAMYSELF = "tianyamyself";
    private static final String FORUM_UNIVERSITY = "university";
    private static final String FORUM_CAREER = "828";
    private static final String FORUM_LIFE = "1095";
    private static final String FORUM_STOCKS = "stocks";
    private static final int KEY_LOAD = 0;
    private UpbarView upbarView;
    private ConfigurationEx mConfiguration;
    private TextView mTvOftenForum;
    private TextView mTvRecommendForum;
    private TextView mTvOthersForum;
    private LinearLayout mRecommendItemsView;
    private LinearLayout mOftenItemsView;
    private View mNoNetworkEmptyView;
    private Button mButton;
    private DrawableCenterTextView mDrawableCenterTextView;
    private LinearLayout mainView;
    /**
     * Followed forums shown in the often section; null or empty means none. After a successful
     * fetch it is the same list object as mDataList.
     */
    private List<ForumModule> mCollectedCategory;
    /**
     * Backing store for fetched collections, cleared and refilled on each successful fetch so a
     * retry replaces the data rather than appending to it.
     */
    private final List<ForumModule> mDataList = new ArrayList<>();

    /**
     * Loads the user's collected forum modules off the main thread, then on the main thread
     * rebuilds the followed section when the reply succeeds and holds entries.
     */
    private void getCollectedData() {
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> obe) throws Exception {
                // Runs on the IO scheduler; a null reply emits nothing, so the success consumer is
                // skipped and the screen stays as it was.
                ClientRecvObject clientRecvObject = MarkConnector.getCollectModuleList(ForumSelectorActivity.this, user);
                if (clientRecvObject != null) {
                    obe.onNext(clientRecvObject);
                }
                obe.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject clientRecvObject) throws Exception {
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    List<ForumModule> tempCollections = (List<ForumModule>) clientRecvObject.getClientData();
                    if (tempCollections != null) {
                        mDataList.clear();
                        mDataList.addAll(tempCollections);
                    }
                    // Assigned even when the reply carries no list, in which case the previous
                    // contents of mDataList stay in use.
                    mCollectedCategory = mDataList;
                    if (mCollectedCategory.size() != 0) {
                        // Restores the recommended header, which showEmptyView hides.
                        mTvRecommendForum.setVisibility(View.VISIBLE);
                        updatefollowForumItemView();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures are only logged; the screen keeps whatever it was showing.
                Log.d(TAG, "getCollectedData failed: " + throwable);
            }
        });
    }

    private void gotoForumSearchActivity() {
        Intent intent = new Intent(this, ForumSearchActivity.class);
        startActivity(intent);
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("show_login_type", 5);
        startActivity(intent);
    }

    /**
     * Undoes showEmptyView except for the recommended header, which getCollectedData makes visible
     * again only when forums come back.
     */
    private void hideEmptyView() {
        mDrawableCenterTextView.setVisibility(View.VISIBLE);
        mRecommendItemsView.setVisibility(View.VISIBLE);
        mNoNetworkEmptyView.setVisibility(View.GONE);
    }

    /**
     * Builds the fixed recommended group of six forums, each with its constant as both Option key
     * and id, so a tap returns that constant as the forum id.
     */
    private void initRecommendForumItemView() {
        Option option;
        List<Option> lists = new ArrayList<>();

        option = new Option(FORUM_WATER, 5);
        option.setTitle(getString(R.string.category_water));
        option.setSummary("想说啥就说啥，水水更健康");
        option.setId(FORUM_WATER);
        lists.add(option);

        option = new Option(FORUM_TIANYAMYSELF, 5);
        option.setTitle(getString(R.string.category_tianyamyself));
        option.setSummary("自拍天下，再不自恋你就老了");
        option.setId(FORUM_TIANYAMYSELF);
        lists.add(option);

        option = new Option(FORUM_UNIVERSITY, 5);
        option.setTitle(getString(R.string.category_university));
        option.setSummary("同桌的你，毕业的她");
        option.setId(FORUM_UNIVERSITY);
        lists.add(option);

        option = new Option(FORUM_CAREER, 5);
        option.setTitle(getString(R.string.category_career));
        option.setSummary("这里传递最真实的普通老百姓的声音");
        option.setId(FORUM_CAREER);
        lists.add(option);

        option = new Option(FORUM_LIFE, 5);
        option.setTitle(getString(R.string.category_life));
        option.setSummary("分享你的酸甜苦辣");
        option.setId(FORUM_LIFE);
        lists.add(option);

        option = new Option(FORUM_STOCKS, 5);
        option.setTitle(getString(R.string.category_stocks));
        option.setSummary("你有炒股心得，我有好多赏金");
        option.setId(FORUM_STOCKS);
        lists.add(option);

        ForumGroupView forumItemView = new ForumGroupView(this, lists, this);
        mRecommendItemsView.addView(forumItemView);
    }

    /**
     * Headers for the followed and other sections start hidden; updatefollowForumItemView reveals
     * the followed header only if it adds a group.
     */
    private void initViews() {
        mTvOftenForum.setText(R.string.favoritemodule);
        mTvOftenForum.setVisibility(View.GONE);
        updatefollowForumItemView();

        mTvRecommendForum.setText(R.string.recommend_forum);
        initRecommendForumItemView();

        mTvOthersForum.setText(R.string.others_forum);
        mTvOthersForum.setVisibility(View.GONE);
    }

    /**
     * Shown when there is no network and no forum list was passed in; the refresh button restores
     * the views and retries the fetch, and each call replaces the button's earlier listener.
     */
    private void showEmptyView() {
        mDrawableCenterTextView.setVisibility(View.GONE);
        mRecommendItemsView.setVisibility(View.GONE);
        mTvRecommendForum.setVisibility(View.GONE);
        mNoNetworkEmptyView.setVisibility(View.VISIBLE);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmptyView();
                getCollectedData();
            }
        });
    }

    /**
     * Passes a night-mode change to every ForumGroupView in both the followed and the recommended
     * containers; other child views are left alone.
     */
    private void updateStyle() {
        int count = mOftenItemsView.getChildCount();
        int gCount = 0;
        for (int i = 0; i < count; i++) {
            View group = mOftenItemsView.getChildAt(i);
            if (group instanceof ForumGroupView) {
                ((ForumGroupView) group).onNightModeChanged();
            }
        }
        gCount = mRecommendItemsView.getChildCount();
        for (int i = 0; i < gCount; i++) {
            View group = mRecommendItemsView.getChildAt(i);
            if (group instanceof ForumGroupView) {
                ((ForumGroupView) group).onNightModeChanged();
            }
        }
    }

    /**
     * Appends a group of followed forums to the often container only when a user is logged in and
     * mCollectedCategory has entries. For example, a logged-out user with three collected modules
     * gets no group, and the header stays hidden.
     */
    private void updatefollowForumItemView() {
        List<Option> lists;
        Option option;
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        LoginUserManager.getLoginedUserId(mConfiguration);
        final List<ForumModule> categories = loginUser != null ? mCollectedCategory != null && mCollectedCategory.size() > 0 ?
                mCollectedCategory : null : null;
        if (categories != null && categories.size() > 0) {
            lists = new ArrayList<Option>();
            for (int i = 0; i < categories.size(); i++) {
                option = new Option(FORUM_TYPE_OFTEN, 5);
                ForumModule forumModule = categories.get(i);
                option.setTitle(forumModule.getName());
                // The module id becomes the Option id, which onOptionChanged returns as the forum
                // id.
                option.setId(forumModule.getId());
                lists.add(option);
            }
            ForumGroupView forumItemView = new ForumGroupView(this, lists, this);
            mOftenItemsView.addView(forumItemView);
            mTvOftenForum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int mId = view.getId();
        // Only the search box is handled here; searching requires login, otherwise the login
        // screen opens instead.
        if (mId == R.id.search_textview) {
            if (LoginUserManager.isLogined(mConfiguration)) {
                gotoForumSearchActivity();
            } else {
                gotoLoginActivity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_selector);
        mainView = (LinearLayout) findViewById(R.id.mainview);

        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, mainView);

        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        upbarView.setCenterButtonText(R.string.forum_selector);
        mNoNetworkEmptyView = findViewById(R.id.no_network_empty);
        mButton = (Button) findViewById(R.id.refresh_btn);
        mDrawableCenterTextView = (DrawableCenterTextView) findViewById(R.id.search_textview);
        mDrawableCenterTextView.setOnClickListener(this);
        mOftenItemsView = (LinearLayout) findViewById(R.id.often_items_view);
        mRecommendItemsView = (LinearLayout) findViewById(R.id.recommend_items_view);
        mTvOftenForum = (TextView) findViewById(R.id.tv_often_forum);
        mTvRecommendForum = (TextView) findViewById(R.id.tv_recommend_forum);
        mTvOthersForum = (TextView) findViewById(R.id.tv_others_forum);
        mConfiguration = ApplicationController.getConfiguration(this);
        // A non-empty list from the launching intent skips the network fetch entirely.
        mCollectedCategory = (List<ForumModule>) getIntent().getSerializableExtra("constant_forum_flag");
        if (mCollectedCategory == null || mCollectedCategory.size() == 0) {
            // Without a connection the empty view is shown, and the fetch waits for the refresh
            // button.
            if (!ContextUtils.checkNetworkConnection(this)) {
                showEmptyView();
            } else {
                getCollectedData();
            }
        }
        // The fetch result is delivered through the main thread after onCreate returns, so with no
        // passed list the followed section is empty here and is filled later by the fetch
        // callback.
        initViews();
        // Applies the current theme once at startup.
        onNightModeChanged();
        // Registration lets onEventMainThread close this screen on a BackFinishEvent; it is undone
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by EventBus on the main thread; the screen finishes only when the event's isFinish
     * flag is set.
     */
    public void onEventMainThread(BackFinishEvent event) {
        if (event.isFinish) {
            finish();
        }
    }

    /**
     * Recolors the upbar, background, section headers and search box for the current mode, then
     * the forum groups through updateStyle.
     */
    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mTvOftenForum.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
        mTvOftenForum.setBackgroundColor(StyleUtils.getColor(this, R.color.color_2f2f2f, R.color.title_bg));
        mTvRecommendForum.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
        mTvRecommendForum.setBackgroundColor(StyleUtils.getColor(this, R.color.color_2f2f2f, R.color.title_bg));
        mTvOthersForum.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mDrawableCenterTextView.setTextColor(getResources().getColor(StyleUtils.getSearchFontColorRes(this)));
        mDrawableCenterTextView.setBackground(StyleUtils.getDrawable(this, R.drawable.rounded_edittext, R.drawable.rounded_edittext_night));
        updateStyle();
    }

    /**
     * Called when any forum item in either group is tapped; it hands the title and id back to the
     * caller as the result and closes the screen.
     */
    @Override
    public void onOptionChanged(View view, Option option) {
        Log.d(TAG, "zzzz option.getTitle() = " + option.getTitle());
        Log.d(TAG, "zzzz option.getId() = " + option.getId());
        Intent data = new Intent();
        data.putExtra("constant_forumname", option.getTitle());
        data.putExtra("constant_forumid", option.getId());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onUpbarButtonClick(View button, int buttonId, String text) {
        // Only button id 0 is handled, and it closes the screen without setting a result.
        if (buttonId == 0) {
            finish();
        }
    }
}
