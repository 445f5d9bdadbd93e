/*
 * Shows pages of recommended users, lets the user toggle a selection on each one, and follows all
 * selected users in one request. Both jobs run through LoadDataAsyncTaskEx with a string key.
 * onGetAsyncLoadData makes the network calls, and onGetAsyncLoadDataCompleted updates the screen.
 * Each click on the footer button replaces the visible page with the next one. Before that,
 * selections are merged from entityData into selectedData, which builds up across pages and is
 * kept with entityData in the saved instance state. A flag in the launching intent decides whether
 * leaving sets RESULT_OK or just finishes.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.FriendRecommendAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.twitter.bo.PopularUser;
import cn.ralvonex.twitter.bo.PopularUserList;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐关注好友的界面
 */
public class FriendRecommendActivity extends ActivityExBase implements
        AsyncLoadDataListener, UpbarSimpleListener.OnUpbarButtonClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG                  = FriendRecommendActivity.class.getSimpleName();
    private static final String FETCH_RECOMMEND_FRIENDS = "fetch_recommend_friends";
    private static final String FOLLOW_THEM      = "follow_them";
    /**
     * Number of users requested per page. The server may return fewer, and startIndex moves on by
     * the count actually returned.
     */
    private static final int    PAGE_SIZE = 6;
    /**
     * Intent extra. When true, leaving only finishes; otherwise back() sets RESULT_OK first.
     */
    public static final String  RECOMMEND_SELECTFOLLOW = "recommect_select_follow";
    /**
     * Users of the current page only; the list is replaced on each successful fetch.
     */
    private final List<PopularUser> entityData       = new ArrayList<PopularUser>();
    /**
     * Selected users from every page seen so far, kept unique by id by saveSelectedData.
     */
    private  List<PopularUser> selectedData            = new ArrayList<PopularUser>(12);
    private BaseAdapter         adapter;
    private PullToRefreshListView listView;
    private UpbarView             upbarView;
    private EmptyViewHelper       emptyViewHelper;
    private Button                next;
    private ConfigurationEx       configuration;
    /**
     * 1-based offset of the next page. For example, after a first page of 6 users it becomes 7.
     */
    private int                   startIndex          = 1;
    private boolean               mIsRecommendSelect  = false;
    
    @Override
    public void onUpbarButtonClick(View view, int buttonIndex, String value) {
        // 0: 左侧返回按钮, 1: 右侧完成按钮
        if (buttonIndex == 0) {
            if (mIsRecommendSelect) {
                finish();
            }else {
                back();                
            }
        } else if (buttonIndex == 1) {
            // Follows when anything is selected on this page or an earlier one; with nothing
            // selected, the finish button just leaves the screen.
            if (selectedData()) {
                new LoadDataAsyncTaskEx(this, this, FOLLOW_THEM,
                        getString(R.string.submiting)).execute();
            } else {
                if (mIsRecommendSelect) {
                    finish();
                }else {
                    back();
                }
            }
        }
    }

    /**
     * Finishes with RESULT_OK and an intent that carries no extras.
     */
    private void back() {
        Intent it = new Intent();

        this.setResult(RESULT_OK, it);

        finish();
    }
    
    @Override
    public void onBackPressed() {
        // In select mode the default back handling runs, and no result is set here.
        if (mIsRecommendSelect) {
            super.onBackPressed();
        }else {
            back();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_main);
        mIsRecommendSelect =  getIntent().getBooleanExtra(RECOMMEND_SELECTFOLLOW, false);
        // The views and the adapter must exist before the restore below calls
        // notifyDataSetChanged.
        initContentView(savedInstanceState);
        // On recreation, the saved lists are restored instead of fetched again. Any failure, such
        // as a missing key that passes null to addAll, clears both lists and loads a fresh page.
        if (savedInstanceState != null) {
            try {
                this.selectedData.clear();
                this.selectedData.addAll((List<PopularUser>) savedInstanceState
                        .getSerializable("instance_data"));
                this.entityData.clear();
                this.entityData.addAll((List<PopularUser>) savedInstanceState
                        .getSerializable("instance_data2"));
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                this.selectedData.clear();
                this.entityData.clear();

                fetchData(getString(R.string.load_data));
            }
        } else {
            fetchData(getString(R.string.load_data));
        }

        upbarView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The casts rely on both fields holding ArrayList instances, which are Serializable.
        outState.putSerializable("instance_data", (Serializable) selectedData);
        outState.putSerializable("instance_data2", (Serializable) entityData);
    }

    private void fetchData(String message) {
        new LoadDataAsyncTaskEx(this, this, FETCH_RECOMMEND_FRIENDS,
                message).execute();
    }

    private void initContentView(Bundle savedInstanceState) {
        configuration = ApplicationController.getConfiguration(this);
        upbarView = findViewById(R.id.top);
        upbarView.setWindowTitle(R.string.follow_recommend);
        upbarView.setRightButtonText(R.string.finish);
        upbarView.setRightButtonType(UpbarView.UpbarButtonType.text);
        upbarView.setLeftButtonImage(StyleUtils.getTopDrawableOnMode(this,
                R.drawable.title_back));
        upbarView.setUpbarCallbackListener(this);
        listView = findViewById(R.id.forum_listview);
        // Pull gestures are off, and paging is driven only by the footer button, so the refresh
        // listener below has empty callbacks.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 设置onItemClickListener
        listView.setOnItemClickListener(this);

        View emptyView = findViewById(android.R.id.empty);
        emptyViewHelper = new EmptyViewHelper(this, emptyView);
        listView.setEmptyView(emptyView);
        View footerView = LayoutInflater.from(this).inflate(
                R.layout.friend_recommend_footer, null);
        next = (Button) footerView.findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Loads the following page. The current page's selections are merged into
                // selectedData before the request goes out.
                fetchData(getString(R.string.load_data));
            }
        });

        // The footer is added before setAdapter, which older ListView versions require.
        listView.getRefreshableView().addFooterView(footerView);
        adapter = new FriendRecommendAdapter(this, entityData);

        listView.setAdapter((FriendRecommendAdapter) adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            
        });

        // Runs last because it uses upbarView, listView and next, all assigned above.
        onNightModeChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ImageView selected = (ImageView) view.findViewById(R.id.follow);
        PopularUser entity = (PopularUser) parent.getItemAtPosition(position);
        // The icon is chosen from the state before the toggle, and then the flag is flipped. The
        // adapter is not notified, so only this row's icon is changed directly.
        if (!entity.isSelected()) {
            selected.setImageResource(R.drawable.recommend_follow_selected);
        } else {
            selected.setImageResource(R.drawable.recommend_follow_unselected);
        }
        entity.setSelected(!entity.isSelected());
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object key) {
        if (FETCH_RECOMMEND_FRIENDS.equals(key)) {
            // Merges the current page's selections into selectedData before the fetch result
            // replaces the page.
            saveSelectedData();
            // 获取推荐用户列表
            return TwitterConnector.getPopularUsers(this, startIndex, PAGE_SIZE);
        } else if (FOLLOW_THEM.equals(key)) {
            User user = LoginUserManager.getLoginUser(configuration);
            saveSelectedData();
            // Builds a comma-separated id list. For example, selected ids 12 and 34 give "12,"
            // then "12,34,", and the trailing comma is removed to send "12,34".
            StringBuilder sb = new StringBuilder(64);
            List<String> followIds = new ArrayList<>();
            for (Entity entity : selectedData) {
                if (entity instanceof PopularUser) {
                    PopularUser popularUser = (PopularUser) entity;
                    if (popularUser != null) {
                        sb.append(popularUser.getId() + ",");
                        followIds.add(String.valueOf(popularUser.getId()));
                    }
                }
            }

            // Without this guard, an empty selection would make deleteCharAt receive -1 and throw.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            // The result goes back to onGetAsyncLoadDataCompleted whether or not it succeeded.
            ClientRecvObject clientRecvObject = RelationConnector.addFollowingMulti(this, user, sb.toString());
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // 清除缓存同时更新缓存数据
                RelationUserHelper.clear();
                RelationUserHelper.updateUserRelationReference(FriendRecommendActivity.this, user);
                RelationBo relationBo = RelationUserHelper.getUserRelationReference(user);
                if (relationBo == null) {
                    relationBo = new RelationBo();
                    relationBo.getFollowList().addAll(followIds);
                    RelationUserHelper.setUserRelationReference(user, relationBo);
                }
            }

            return clientRecvObject;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object key) {
        if (FETCH_RECOMMEND_FRIENDS.equals(key)) {
           // Ends the list's refresh state when a page fetch is cancelled.
           listView.onRefreshComplete();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object key, Object data) {
        if (FETCH_RECOMMEND_FRIENDS.equals(key)) {
            if (data != null && data instanceof ClientRecvObject) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) data;
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    Object obj = clientRecvObject.getClientData();
                    if (obj != null && obj instanceof PopularUserList) {
                        PopularUserList popularUserList = (PopularUserList) obj;
                        if (null != popularUserList
                                && null != popularUserList.getUserList()) {
                            // The list shows only the newest page; earlier selections live on in
                            // selectedData, not here.
                            entityData.clear();
                            for (Entity entity : popularUserList.getUserList()) {
                                if ((entity instanceof PopularUser)) {
                                    entityData.add((PopularUser) entity);
                                }
                            }
                            // Advances by the number of entries returned. For example, with
                            // startIndex at 7 and 4 users back, it becomes 11.
                            startIndex += popularUserList.getUserList().size();
                            listView.OnRefreshSuccess();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A failed response shows the error empty view and the server message; a null
                    // result, or one that is not a ClientRecvObject, changes nothing.
                    emptyViewHelper.setErrorEmptyView();
                    ClientMessageUtils.showErrorMessage(
                            FriendRecommendActivity.this, clientRecvObject);
                }
            }
        } else if (FOLLOW_THEM.equals(key)) {
            ClientRecvObject rc = (ClientRecvObject) data;
            if (rc != null && rc.isSuccess()) {
                ContextUtils.showToast(this,
                        getString(R.string.follow_successfully));
                // On success the screen always leaves through back(), so RESULT_OK is set even in
                // select mode.
                back();
            } else {
                ClientMessageUtils.showErrorMessage(this, rc);
            }
        }
    }

    /**
     * For each non-null user on the current page, removes any saved entry with the same id and
     * adds the user back only if it is still selected. Deselecting therefore drops it, and
     * reselecting never makes a duplicate. Example: with id 5 saved, an unselected page user 5 is
     * removed, and a selected page user 9 is added.
     */
    private void saveSelectedData() {
        for (PopularUser entity : entityData) {
            if (entity == null) {
                continue;
            }
            for (Iterator<PopularUser> it = selectedData.iterator(); it.hasNext();) {
                PopularUser saved = it.next();
                if (saved != null && saved.getId() == entity.getId()) {
                    it.remove();
                }
            }
            if (entity.isSelected()) {
                selectedData.add(entity);
            }
        }
    }

    // 是否有已选中要关注的用户
    private boolean selectedData() {
        // Saved selections from earlier pages are checked first. Otherwise the current page is
        // scanned, because its flags may not have been merged yet.
        if (selectedData.size() > 0) {
            return true;
        }
        Object entity = null;
        for (Iterator<PopularUser> it = entityData.iterator(); it.hasNext();) {
            entity = it.next();
            if (entity instanceof PopularUser) {
                PopularUser select = (PopularUser) entity;
                if (select != null && select.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        listView.setNightModeChanged();
        EntityListView.initList(listView.getRefreshableView());
        EntityListView.changeDivider(listView.getRefreshableView());
        upbarView.refreshUI();
        upbarView.setLeftButtonImage(StyleUtils.getTopDrawableOnMode(this,
                R.drawable.title_back));
        // The footer button takes the upbar background for the current mode.
        next.setBackgroundResource(StyleUtils.getUpbarViewBackground(this));

        if (adapter != null) {
            // Redraws the rows so they match the current mode.
            adapter.notifyDataSetChanged();
        }
    }

}
