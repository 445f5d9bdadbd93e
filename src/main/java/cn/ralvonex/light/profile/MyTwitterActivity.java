/*
 * Shows a scrollable, pull-to-refresh list of feed posts and routes each tapped item to a forum,
 * blog or detail screen. Every load builds a TaskData whose type picks the work.
 * onGetAsyncLoadData fetches in the background, and onAsyncLoadUpdateDataProcess merges the page
 * into mProfileEntityList. onGetAsyncLoadDataCompleted then ends the refresh and sets the empty
 * view. The adapter holds the same list instance, so the list is changed in place and followed by
 * notifyDataSetChanged. List contents, empty-view flags and the helper's paging state are saved
 * and restored, so a recreated screen shows its old data without reloading.
 */
package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.UserProfileAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnMutilImageClickedListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.IssueTwitterActivity;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.PictureInternalHelper;
import cn.ralvonex.twitter.TwitterDataLoadHelper;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MyTwitterActivity，用来展示轻博<br>
 */
public class MyTwitterActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        OnMutilImageClickedListener, AdapterView.OnItemClickListener, AsyncLoadDataListenerEx {
    /**
     * Passed by reference to the adapter in onCreate, so it is cleared and refilled rather than
     * reassigned. It must stay an ArrayList because onSaveInstanceState casts it to one.
     */
    private final List<Entity> mProfileEntityList = new ArrayList<>();
    /**
     * Created on the first picture click and reused after that.
     */
    private PictureInternalHelper pictureInternalHelper = null;
    private static final String TAG = MyTwitterActivity.class.getSimpleName();

    /**
     * Type codes carried in TaskData and matched in the async callbacks. A load replaces the list,
     * a next load appends to it, and a praise only reports the server message.
     */
    private static final int TASK_TWITTER_LOAD = 4;
    private static final int TASK_TWITTER_NEXTLOAD = 5;
    private static final int TASK_TWITTER_PRAISE = 6;
    private static final int TASK_TWITTER_REWARD = 7;

    private PullToRefreshListView mListView;
    private UserProfileAdapter mTwitterAdapter;

    // 加载数据
    private TwitterDataLoadHelper twitterLoadHelper;

    private AvatarAdapterHelper mAvatarAdapterHelper;

    private UpbarView upbarView;

    // 数据为空时视图
    private View mEmptyView;
    // 数据为空时的状态
    private boolean mIsEmptyVisible;
    /**
     * Copies of the last arguments to updateEmptyView, kept so onSaveInstanceState can persist
     * what is currently shown.
     */
    private boolean mIsEmptyError;
    private ConfigurationEx configuration;

    private void initContentView(Bundle savedInstanceState) {
        mListView = findViewById(R.id.profile_listview);
        mListView.setOnItemClickListener(this);
        mEmptyView = findViewById(android.R.id.empty);
        // The list shows mEmptyView by itself whenever the adapter has no rows; updateEmptyView
        // only decides what that view contains.
        mListView.setEmptyView(mEmptyView);
        upbarView = (UpbarView) findViewById(R.id.top);
    }

    private void initUpbarView() {
        upbarView.setUpbarCallbackListener(this);
        upbarView.setLeftButtonStatus(UpbarView.UpbarButtonStatus.back);
        upbarView.setLeftButtonType(UpbarView.UpbarButtonType.image);
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
        upbarView.setRightButtonType(UpbarView.UpbarButtonType.image);
        upbarView.setWindowTitle(R.string.profile_newlog);
    }

    /**
     * Reapplies the day or night colors. onCreate calls it only after the adapter is set, because
     * it calls notifyDataSetChanged on mTwitterAdapter.
     */
    private void refreshUI() {
        upbarView.onNightModeChanged();
        ListView listView = mListView.getRefreshableView();
        // A transparent cache hint keeps scrolling from painting a solid block over the themed
        // background.
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        listView.setDivider(listView.getResources().getDrawable(StyleUtils.getListDivRes(this)));
        mTwitterAdapter.notifyDataSetChanged();
        mListView.setNightModeChanged();
    }

    /**
     * 更新列表为空时的view
     */
    private void updateEmptyView(boolean isEmpty, boolean isError) {
        // The flags are recorded before the views are touched, so a later state save matches the
        // requested state.
        mIsEmptyVisible = isEmpty;
        mIsEmptyError = isError;
        ImageView imageView = mEmptyView.findViewById(R.id.image);
        TextView textView = mEmptyView.findViewById(R.id.tip);
        if (isEmpty) {
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            // Both branches show the same image, but the error branch leaves the tip text as it
            // was and only the non-error branch sets the empty message.
            if (isError) {
                imageView.setImageResource(R.drawable.error);
            } else {
                imageView.setImageResource(R.drawable.error);
                textView.setText(R.string.empty_issue);
            }
        } else {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnMutilImageClicked(List<Entity> entityList) {
        ActivityBuilder.showPictureActivity(this, null, entityList);
    }

    /**
     * Always returns true, because the private loadData always does. So pulling down never ends
     * the refresh early here; the task callbacks end it instead.
     */
    public boolean loadData() {
        return loadData(TASK_TWITTER_LOAD, true, 1, false);
    }

    /**
     * Returns false when the helper reports no further page, which lets the pull-up listener stop
     * the spinner at once.
     */
    public boolean loadNextData() {
        if (twitterLoadHelper.isAbletoLoadNextData()) {
            return loadData(TASK_TWITTER_NEXTLOAD, true, 1, false);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2106 with RESULT_OK (the detail screen opened from onItemClick) triggers a
        // reload with a loading dialog. Other results, such as 104 from the compose screen, change
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2106) {
                // 从详情页返回后重新加载
                loadData(TASK_TWITTER_LOAD, true, 1, true);
                return;
            }
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskParam, Object... values) {
        // values[0] is expected to be the TwitterEntityBoList returned by onGetAsyncLoadData for
        // both load types.
        TaskData taskData = (TaskData) taskParam;
        if ((taskData.getType() == TASK_TWITTER_LOAD) || (taskData.getType() == TASK_TWITTER_NEXTLOAD)) {
            TwitterEntityBoList twitterList = (TwitterEntityBoList) values[0];
            // Each page overwrites the adapter's picture URL bases; onItemClick later forwards
            // these same bases to the detail screen.
            mTwitterAdapter.setMobilePicUrlBase(twitterList.getMiddlePictureUrlBase());
            mTwitterAdapter.setSmallPicUrlBase(twitterList.getSmallPictureUrlBase());
            // The helper turns the page into entities and updates its paging state, so the
            // isAbletoLoadNextData check below reflects this page.
            List<Entity> entities = twitterLoadHelper.updateDataProcess(values[0]);
            if (!twitterLoadHelper.isAbletoLoadNextData()) {
                mListView.stopLoadingFooterDynamical();
            }
            // A null result leaves the shown list unchanged.
            if (entities != null) {
                // A first-page load replaces the list and a next-page load appends. For example,
                // with 20 rows shown, a next page of 10 gives 30, while a reload returning 10
                // gives 10.
                if (taskData.getType() == TASK_TWITTER_LOAD) {
                    mProfileEntityList.clear();
                }
                mProfileEntityList.addAll(entities);
                mTwitterAdapter.notifyDataSetChanged();
                // 重新加载后回到列表顶部
                if (taskData.getType() == TASK_TWITTER_LOAD) {
                    // Any failure while scrolling to the top is caught so the rest of the update
                    // still runs.
                    try {
                        mListView.getRefreshableView().setSelection(0);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only first-page loads re-check emptiness here; the completion callback checks again
            // for every successful load.
            if (taskData.getType() == TASK_TWITTER_LOAD) {
                updateEmptyView(mProfileEntityList.size() == 0, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_main);
        configuration = ApplicationController.getConfiguration(this);
        initContentView(savedInstanceState);
        initUpbarView();
        User loginUser = LoginUserManager.getLoginUser(configuration);
        // The helper gets the user who is logged in when the screen is created. The praise task
        // instead reads the login user at the moment it runs.
        twitterLoadHelper = new TwitterDataLoadHelper(this, configuration, true, false, loginUser);
        mAvatarAdapterHelper = new AvatarAdapterHelper(this);
        // The adapter receives the same list instance that the load callbacks change later.
        mTwitterAdapter = new UserProfileAdapter(this, configuration, mListView.getRefreshableView(),
                mProfileEntityList, mAvatarAdapterHelper, this, null, null,
                3);
        mListView.setAdapter(mTwitterAdapter);
        // 恢复之前保存的状态
        if (savedInstanceState != null) {
            mIsEmptyVisible = savedInstanceState.getBoolean("instance_state1");
            mIsEmptyError = savedInstanceState.getBoolean("instance_state2");
            List<Entity> dataList = (List<Entity>) savedInstanceState.getSerializable("instance_data");
            if (dataList != null) {
                mProfileEntityList.clear();
                mProfileEntityList.addAll(dataList);
            }
            twitterLoadHelper.restoreInstanceState(savedInstanceState);
            mTwitterAdapter.notifyDataSetChanged();
            updateEmptyView(mIsEmptyVisible, mIsEmptyError);
        } else {
            updateEmptyView(false, false);
            loadData(TASK_TWITTER_LOAD, false, 1, false);
        }
        // If a pull starts no task, the refresh indicator is completed at once so it does not stay
        // visible.
        mListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if (!loadData()) {
                            mListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if (!loadNextData()) {
                            mListView.onRefreshComplete();
                        }
                    }
                });
        refreshUI();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object taskParam) {
        TaskData taskData = (TaskData) taskParam;
        if (taskData.getType() == TASK_TWITTER_LOAD) {
            return twitterLoadHelper.loadData(asyncTask, taskData.isRefresh());
        } else if (taskData.getType() == TASK_TWITTER_NEXTLOAD) {
            return twitterLoadHelper.loadNextPageData(asyncTask);
        } else if (taskData.getType() == TASK_TWITTER_PRAISE) {
            TwitterBo twitterBo = (TwitterBo) taskData.getObjectData();
            return TwitterConnector.addPraise(MyTwitterActivity.this, twitterBo.getId(), twitterBo.getUserId(),
                    LoginUserManager.getLoginUser(configuration));
        }
        // Load, next-load and praise return their own results above; any other task type gets the
        // shared success object.
        return ClientRecvObject.clientRecvObjectSuccessed;
    }

    /**
     * A cancelled task still ends the pull-to-refresh state.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object taskParam) {
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskParam, Object result) {
        // The refresh indicator is ended for every completed task, praise included, before the
        // result is checked.
        mListView.OnRefreshSuccess();
        TaskData taskData = (TaskData) taskParam;
        ClientRecvObject recvObject = (ClientRecvObject) result;
        // A praise only shows the server's reply and never touches the list or the empty view.
        if (taskData.getType() == TASK_TWITTER_PRAISE) {
            ClientMessageUtils.showServerMessage(this, recvObject);
            return;
        }
        // A null result counts as a failure and goes through the error message path.
        if (recvObject != null && recvObject.isSuccess()) {
            updateEmptyView(mProfileEntityList.size() == 0, false);
        } else {
            ClientMessageUtils.showErrorMessage(this, recvObject);
            // A failed next-page load keeps the current rows and the empty view as they are; only
            // a failed first-page load marks the empty view as an error.
            if (taskData.getType() == TASK_TWITTER_LOAD) {
                updateEmptyView(mProfileEntityList.size() == 0, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        // Rows with no item behind them are ignored.
        if (obj == null) {
            return;
        }
        if (obj instanceof TwitterBo) {
            TwitterBo twitterBo = (TwitterBo) obj;
            // Items are routed by app id, ignoring case: "bbs" opens a forum note and "blog" opens
            // a blog post. Any other app id opens the detail screen. Note and post ids are parsed
            // with Integer.parseInt, which throws NumberFormatException on non-numeric text.
            if (twitterBo.getAppId().equalsIgnoreCase("bbs")) {
                ForumNote note = new ForumNote();
                note.setCategoryId(twitterBo.getCategoryId());
                note.setNoteId(Integer.parseInt(twitterBo.getNoteId()));
                note.setTitle(twitterBo.getTitle());
                ActivityBuilder.openNoteActivity(MyTwitterActivity.this, configuration, note);
            } else if (twitterBo.getAppId().equalsIgnoreCase("blog")) {
                ActivityBuilder.openBlogActivity(MyTwitterActivity.this, configuration, twitterBo.getBlogId(),
                        Integer.parseInt(twitterBo.getPostId()), twitterBo.getTitle(), false);
            } else {
                Intent intent = new Intent(this, RalvonexDetailActivity.class);
                intent.putExtra(Constants.FEED_ENTITY, twitterBo);
                intent.putExtra("constant_type", "qing");
                intent.putExtra("constant_small_url", mTwitterAdapter.getSmallPicUrlBase());
                intent.putExtra("constant_middle_url", mTwitterAdapter.getMobilePicUrlBase());
                // Request code 2106 is the one onActivityResult answers with a reload.
                startActivityForResult(intent, 2106);
            }
        } else if (obj instanceof MarkBo) {
            MarkBo markBo = (MarkBo) obj;
            // Bookmark items open their note directly.
            ActivityBuilder.openNoteActivity(MyTwitterActivity.this, configuration, markBo);
        }
    }

    @Override
    public void onNightModeChanged() {
        refreshUI();
    }

    @Override
    public void onPictureClicked(String originalImageUrl, String middleImageUrl, String hdImageUrl) {
        if (pictureInternalHelper == null) {
            pictureInternalHelper = new PictureInternalHelper(this);
        }
        // Only the middle-size URL is shown; the original and HD URLs are not used here.
        pictureInternalHelper.showPicture(middleImageUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("instance_state1", mIsEmptyVisible);
        outState.putBoolean("instance_state2", mIsEmptyError);
        // The cast holds because the field is created as an ArrayList.
        outState.putSerializable("instance_data", (ArrayList<Entity>) mProfileEntityList);
        // Paired with restoreInstanceState in onCreate, so paging continues from the same point
        // after recreation.
        twitterLoadHelper.saveInstanceState(outState);
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonId, String tag) {
        // Button 1 opens the compose screen (request 104) only for a logged-in user; otherwise it
        // opens login with request 2 and stops. Button 0 closes the screen.
        if (buttonId == 1) {
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(this, 2);
                return;
            }
            Intent intent = new Intent(MyTwitterActivity.this, IssueTwitterActivity.class);
            startActivityForResult(intent, 104);
        } else if (buttonId == 0) {
            finish();
        }
    }

    /**
     * favorVersion is stored as the page index, and every caller passes 1. isDialog selects the
     * constructor that shows a loading message. The method returns true once the task has been
     * started.
     */
    private boolean loadData(int taskType, boolean isRefresh, int favorVersion, boolean isDialog) {
        TaskData taskData = new TaskData(taskType, null, isRefresh);
        taskData.setPageIndex(favorVersion);
        if (isDialog) {
            new LoadDataAsyncTaskEx(this, configuration, MyTwitterActivity.this, taskData,
                    getString(R.string.loading)).execute();
        } else {
            new LoadDataAsyncTaskEx(this, configuration, MyTwitterActivity.this, taskData).execute();
        }
        return true;
    }
}
