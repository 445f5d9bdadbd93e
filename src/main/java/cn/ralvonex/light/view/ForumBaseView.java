/*
 * Base LinearLayout for pull-to-refresh forum lists. The constructor reads the configuration and
 * login user, inflates the subclass layout, wires the list, empty view and refresh button, and
 * starts the first load. Each load runs through AsyncLoadDataListener. onGetAsyncLoadData takes
 * the cached list unless a refresh is asked, or else calls sendRequestData. A non-empty list is
 * handed to processRequestData and written to the cache under getCacheKey. Completion ends the
 * refresh, sets the empty view's network state and calls requestDataComplete. Subclasses supply
 * the layout, row views, requests and the statistics label.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ModuleTypeEnum;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.ModuleEntityObject;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * View基类
 */
public abstract class ForumBaseView extends LinearLayout {

    private static final String TAG = ForumBaseView.class.getSimpleName();

    /**
     * Created in initContentView, after onNightModeChanged has run.
     */
    protected ImageLoader mImageLoader = null;//图片加载器

    /**
     * Rounded corners with radius 10 and RGB_565 bitmaps; the loading drawable is also shown when
     * an image fails.
     */
    protected DisplayImageOptions mOptions;

    /**
     * Rows drawn by ListAdapter, in list order.
     */
    protected List<Entity> mList = new ArrayList<>();

    /**
     * Read at construction and again in onLoginStatusChanged; its user name is part of every cache
     * key.
     */
    protected User mUser;

    protected ConfigurationEx mCfg;

    /**
     * Field initializers run before the constructor body, so the listener exists when
     * initContentView starts the first load.
     */
    protected AsyncLoadDataListener mListener = new AsyncLoadDataListener();

    protected PullToRefreshListView mListView;

    protected ListAdapter mListAdapter;

    protected EmptyViewHelper mEmptyViewHelper;

    protected View mMainView;

    protected View mEmptyView;

    protected View mRefreshButton;

    protected OnListViewFirstVisibleItemChangedListener mOnListViewFirstVisibleItemChangedListener;

    protected abstract View getListItemView(int position, View itemView, ViewGroup viewGroup,
                                            Object object);

    /**
     * Called from the base constructor, so implementations run before subclass fields are
     * initialized.
     */
    protected abstract int getLayoutResId();

    /**
     * Called only when the cache gives nothing or a refresh is asked. It may return null, and only
     * a successful reply whose data is a List is shown and cached.
     */
    protected abstract ClientRecvObject sendRequestData(TaskData taskData);

    /**
     * Receives the non-empty list that onGetAsyncLoadData published.
     */
    protected abstract void processRequestData(int type, Object obj);

    /**
     * Also called from the base constructor, before subclass fields are initialized.
     */
    protected abstract void requestData(boolean isRefresh);

    /**
     * Sent with the forum event when a list item is clicked.
     */
    protected abstract String getStatisticsLabel();

    /**
     * Order matters: mCfg is needed to read the user, and the layout must be inflated into this
     * view before initContentView looks up views in it.
     */
    public ForumBaseView(Context context) {
        super(context);
        mCfg = ApplicationController.getConfiguration(getContext());
        mUser = LoginUserManager.getLoginUser(mCfg);
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        initContentView(this);
    }

    /**
     * The layout must hold views with the ids main, empty and listview, and a refresh_btn inside
     * the empty view. The adapter is created before initListView because the base initListView
     * sets it on the list.
     */
    protected void initContentView(View rootView) {
        mMainView = rootView.findViewById(R.id.main);
        mEmptyView = rootView.findViewById(android.R.id.empty);
        mListAdapter = new ListAdapter();
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        initListView(mListView);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnRefreshListener(refreshView -> onPullRefresh(refreshView));
        mListView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));

        mEmptyViewHelper = new EmptyViewHelper(getContext(), mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mRefreshButton = mEmptyView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(v -> onRefreshButtonClick(v));

        // Applies the background colors and also issues a cache-first load through
        // requestData(false).
        onNightModeChanged();
        mImageLoader = ImageLoaderUtils.createImageLoader(getContext());
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default_loading)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.drawable.image_default_loading).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Starts the initial cache-first load.
        requestData(false);
    }

    /**
     * Serves mList to the list and hands row building to getListItemView. Every item id is 0.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getListItemView(position, convertView, parent, getItem(position));
        }
    }

    /**
     * For example, type 1 with user name u1 gives "ForumTabFragment_data_1-u1", and with no user
     * gives "ForumTabFragment_data_1-". Each user therefore gets separate cache entries.
     */
    protected String getCacheKey(int type) {
        return "ForumTabFragment_data_" + type + "-" + (mUser == null ? "" : mUser.getUserName());
    }

    public class AsyncLoadDataListener implements AsyncLoadDataListenerEx {

        @Override
        public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
            // The task data is assumed to be a TaskData.
            TaskData taskData = (TaskData) data;
            // values[0] is the list published in onGetAsyncLoadData.
            processRequestData(taskData.getType(), values[0]); // update data
        }

        @Override
        public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
            TaskData taskData = (TaskData) data;
            String key = getCacheKey(taskData.getType());
            boolean refresh = taskData.isRefresh();

            ClientRecvObject toClientObject = null;
            List<?> mailListData = null;
            // A refresh skips the cache lookup entirely.
            if (!refresh) {
                EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(getContext(), key);
                // Cached data is cast to a List, so anything else stored under this key throws
                // ClassCastException.
                if (entityCacheject != null && entityCacheject.getCacheData() != null) {
                    mailListData = (List<?>) entityCacheject
                            .getCacheData();// 从缓存中获取数据
                }
            }

            // The network is used only when the cache gave nothing.
            if (mailListData == null) {
                // network
                toClientObject = sendRequestData(taskData); // 得到数据
                // A failed reply, or one whose data is not a List, leaves the list null.
                if (toClientObject != null && toClientObject.isSuccess() && toClientObject.getClientData() instanceof List<?>) {
                    mailListData = (List<?>) toClientObject.getClientData();
                }
            }

            // Missing or empty lists are neither published nor cached. On a cache hit the reply is
            // null, so requestDataComplete then receives null.
            if (mailListData == null || mailListData.size() == 0) {
                return toClientObject;
            }

            // For example, a cached list of 3 modules is published, written back to the cache, and
            // a null reply is returned.
            task.publishProcessData(mailListData);
            CacheDataManager.setDataToCache(getContext(), key, (Serializable) mailListData);

            return toClientObject;
        }

        /**
         * Cancelling only ends the pull-to-refresh state.
         */
        @Override
        public void onGetAsyncLoadDataCanceled(Object data) {
            mListView.onRefreshComplete();
        }

        /**
         * Runs after every load, whether it succeeded or not. The network check chooses the empty
         * view state before the subclass hook runs.
         */
        @Override
        public void onGetAsyncLoadDataCompleted(Object data, Object result) {
            mListView.OnRefreshSuccess();
            if (!ContextUtils.checkNetworkConnection(getContext())) {
                mEmptyViewHelper.setNoNetworkEmptyView(true);
                mEmptyViewHelper.setErrorEmptyView();
                Log.e(TAG,"网络异常");
                ContextUtils.showToast(getContext(),
                        R.string.noconnectionremind);
            } else {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                Log.e(TAG,"网络正常");
            }
            requestDataComplete((TaskData) data, (ClientRecvObject) result);
        }
    }

    /**
     * No-op by default. The reply is null after a cache hit or when sendRequestData returned null.
     */
    protected void requestDataComplete(TaskData taskData,
                                       ClientRecvObject toClientObject) {
    }

    /**
     * A pull always bypasses the cache.
     */
    private void onPullRefresh(PullToRefreshBase refreshView) {
        Log.v(TAG, "刷新");
        requestData(true);
    }


    /**
     * Items may be ModuleEntityObject wrappers; the ForumModule inside them is used. LAIBA modules
     * open the micro BBS screen with only the id set, and all others open the module screen, which
     * needs an Activity context. The statistics event is recorded after navigation starts.
     */
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        ForumModule forumModule = null;
        if (object instanceof ModuleEntityObject) {
            forumModule = (ForumModule) ((ModuleEntityObject) object).getEntity();
        } else {
            forumModule = (ForumModule) object;
        }
        if (forumModule.getType() == ModuleTypeEnum.LAIBA) {
            MicrobbsBo aboutMe = new MicrobbsBo();
            aboutMe.setId(forumModule.getId());
            ActivityBuilder.showMicroBBSActivity(getContext(), aboutMe, null);
        } else {
            ActivityBuilder.showForumModuleActivity((Activity) getContext(), forumModule);
        }
        UserEventStatistics.stateForumEvent(getContext(), getStatisticsLabel());
    }

    /**
     * The empty view's refresh button also bypasses the cache.
     */
    private void onRefreshButtonClick(View view) {
        requestData(true);
    }

    /**
     * 登录状态发生变化
     */
    public void onLoginStatusChanged() {
        // The user is updated before the request, so the new user's cache key is used.
        mUser = LoginUserManager.getLoginUser(mCfg);
        requestData(true);
    }

    public interface OnListViewFirstVisibleItemChangedListener {
        void onChanged(int index, String label);
    }

    /**
     * Subclasses that override this must call super so the adapter gets set.
     */
    protected void initListView(PullToRefreshListView refreshListView) {
        refreshListView.setAdapter(mListAdapter);
    }

    /**
     * 夜间模式发生变化
     */
    public void onNightModeChanged() {
        // Besides recoloring, this issues a cache-first load each time it runs.
        int backgroundColor = StyleUtils.getAppBackgroundColor(getContext(), R.color.white);
        mMainView.setBackgroundColor(backgroundColor);
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setBackgroundColor(backgroundColor);
        // A cache color hint of 0 lets the list's background color show while scrolling.
        mListView.getRefreshableView().setCacheColorHint(0);
        mListView.getRefreshableView().setDivider(null);
        requestData(false);
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    /**
     * Only stores the listener.
     */
    public void setOnListViewFirstVisibleItemChangedListener(OnListViewFirstVisibleItemChangedListener listener) {
        this.mOnListViewFirstVisibleItemChangedListener = listener;
    }
}
