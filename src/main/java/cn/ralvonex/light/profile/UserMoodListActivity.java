/*
 * Shows a user's mood posts in a pull-to-refresh list under an avatar and name header, and lets
 * the login user praise or un-praise them. All network work goes through one UserMoodHelper, and
 * this screen registers as its listener for list pages, praise results and praise records. Those
 * replies update moodList and the adapter. pageNo holds the next page to request: refreshData
 * resets it to 1, each non-empty page increments it, and a pull up requests it. Destroying the
 * screen disposes the helper's pending requests.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.HongDingBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.UserMoodListAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserMoodListActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        UserMoodHelper.OnLoadMoodListListener, UserMoodListAdapter.OnMoodPraiseListener, UserMoodHelper.OnMoodPraiseListener,
        UserMoodHelper.OnLoadBiaohongListener, EventSimpleListener.OnLoginStatusChangedEventListener {

    ConfigurationEx configuration;
    User user;
    PullToRefreshListView listView;
    /**
     * Backs moodAdapter directly, so every change here needs notifyDataSetChanged.
     */
    List<Entity> moodList = new ArrayList<Entity>();
    EmptyViewHelper emptyViewHelper;
    UserMoodListAdapter moodAdapter;
    /**
     * Next page to request; for example, after pages 1 and 2 arrive it is 3, and a pull down sets
     * it back to 1.
     */
    int pageNo = 1;

    UserMoodHelper userMoodHelper;

    TextView tvUsername;

    UpbarView upbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mood_list);
        configuration = ApplicationController.getConfiguration(this);
        // The user to show must be in the intent under "constant_user", since initialView reads
        // its fields directly.
        user = (User) getIntent().getSerializableExtra("constant_user");
        userMoodHelper = new UserMoodHelper(user, this);
        // All listeners are registered before any request starts, so no reply is missed.
        userMoodHelper.setOnLoadMoodListListener(this);
        userMoodHelper.setOnMoodPraiseListener(this);
        userMoodHelper.setOnLoadBiaohongListener(this);
        // initialView must run before onNightModeChanged, which styles the views it creates.
        initialView();
        onNightModeChanged();
        refreshData(true);
        // Praise records are fetched only for a logged-in user; onLoginStatusChanged fetches them
        // after a later login.
        if (LoginUserManager.getLoginUser(configuration) != null) {
            userMoodHelper.loadBiaohong();
        }
    }

    private void initialView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        // Comparing the logged-in id with the shown user's id chooses between the own-moods title
        // and the other-user title.
        if (LoginUserManager.getLoginedUserId(configuration) == user.getLoginId()) {
            upbarView.setWindowTitle(R.string.user_my_mood);
        } else {
            upbarView.setWindowTitle(R.string.user_mood);
        }
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        ListView refreshableView = listView.getRefreshableView();
        refreshableView.setSelector(getResources().getDrawable(R.color.transparent));
        View empty = findViewById(R.id.empty);
        emptyViewHelper = new EmptyViewHelper(this, empty);
        View headerView = View.inflate(this, R.layout.layout_user_mood_list_header, null);
        // The header is added before the adapter is set, which older ListView versions require.
        refreshableView.addHeaderView(headerView);
        CircleImageView avatarView = (CircleImageView) headerView.findViewById(R.id.avatar);
        tvUsername = (TextView) headerView.findViewById(R.id.tv_username);
        AvatarImageUtils.showBigAvatar(this, avatarView, user.getLoginId());
        tvUsername.setText(user.getUserName());
        moodAdapter = new UserMoodListAdapter(this, moodList, this);
        listView.setAdapter(moodAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Without a network no reply will end the refresh, so the indicator is stopped
                // here.
                if (ContextUtils.checkNetworkConnection(UserMoodListActivity.this)) {
                    userMoodHelper.loadMoodList(pageNo, false);
                } else {
                    listView.onRefreshComplete();
                    ContextUtils.showToast(UserMoodListActivity.this, R.string.noconnectionremind);
                }
            }
        });
    }

    /**
     * Restarts from page 1; the list is only cleared when page 1 arrives in onBindData, so old
     * items stay visible when offline.
     */
    private void refreshData(boolean isLoading) {
        pageNo = 1;
        if (!ContextUtils.checkNetworkConnection(this)) {
            emptyViewHelper.setNoNetworkEmptyView(true);
            listView.onRefreshComplete();
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return;
        } else {
            emptyViewHelper.setNoNetworkEmptyView(false);
        }
        userMoodHelper.loadMoodList(pageNo, isLoading);
        listView.resetOriginMode();
    }

    @Override
    public void onUpbarButtonClick(final View target, final int position, final String params) {
        if (position == 0) {
            finish();
        }
    }

    @Override
    public void onBindData(final List<Entity> entitys, final int requestPageNo) {
        if (requestPageNo == 1) {
            moodList.clear();
        }
        if (entitys != null && entitys.size() > 0) {
            moodList.addAll(entitys);
            // pageNo advances only when items arrived, so an empty page is requested again on the
            // next pull up.
            pageNo++;
            moodAdapter.notifyDataSetChanged();
            if (entitys.size() < 20) {
                listView.stopLoadingFooterDynamical();
            }
        } else {
            listView.stopLoadingFooterDynamical();
        }
        listView.onRefreshComplete();
        if (moodList.size() == 0) {
            emptyViewHelper.showEmptyView(listView);
            emptyViewHelper.setErrorEmptyView();
            emptyViewHelper.setTipText("暂无心情数据");
        }
    }

    /**
     * A failure only ends the refresh indicator; pageNo and the list stay as they were.
     */
    @Override
    public void onError() {
        listView.onRefreshComplete();
    }

    @Override
    public void onPraise(final TwitterBo twitterBo) {
        if (LoginUserManager.getLoginUser(configuration) == null) {
            ActivityBuilder.showLoginActivity(this, 2);
            return;
        }
        if (!twitterBo.isPraisedByUser()) {
            userMoodHelper.moodAddPraise(twitterBo);
        } else {
            userMoodHelper.moodCancelPraise(twitterBo);
        }

    }

    @Override
    public void onAddPraiseSuccess(final TwitterBo twitterBo) {
        // Updates the post locally instead of reloading; it is the same instance held in moodList,
        // handed back by the helper.
        twitterBo.setLikeCount(twitterBo.getLikeCount() + 1);
        twitterBo.setPraisedByUser(true);
        moodAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPraiseFailure(final int code, final String message) {
        ContextUtils.showToast(this, message);
    }

    @Override
    public void onCancelPraiseSuccess(final TwitterBo twitter) {
        twitter.setLikeCount(twitter.getLikeCount() - 1);
        twitter.setPraisedByUser(false);
        moodAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBiaohong(List<HongDingBo> hongList) {
        if (hongList != null && hongList.size() > 0) {
            moodAdapter.setPraiseList(hongList);
        }
    }

    @Override
    public void onNightModeChanged() {
        emptyViewHelper.onNightModeChanged();
        listView.setNightModeChanged();
        upbarView.onNightModeChanged();
        tvUsername.setTextColor(StyleUtils.getAuthTextColor(this));
    }

    @Override
    protected void onDestroy() {
        // Pending requests are disposed before the activity is torn down, so their callbacks do
        // not touch its views.
        userMoodHelper.onDestory();
        super.onDestroy();
    }

    @Override
    public void onLoginStatusChanged() {
        userMoodHelper.loadBiaohong();
    }
}
