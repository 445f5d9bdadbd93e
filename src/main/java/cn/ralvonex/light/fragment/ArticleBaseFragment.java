/*
 * Shows one channel's article list in a pull-to-refresh list and feeds it through the
 * OnLoadListDataListener callbacks, which LoadPageHelper uses for caching, paging and refresh.
 * Subclasses pick the channel, the layout and the server request. onCreate loads the
 * configuration, onCreateView inflates the layout and finds the list, and onActivityCreated styles
 * the views and starts a refresh. refreshUI reuses the views from onCreateView, so it must not run
 * before them. The night-mode hook runs the same restyle without reloading.
 */
package cn.ralvonex.light.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ArticleListAdapter;
import cn.ralvonex.light.bo.EmptyViewTypeEnum;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadPageHelper;
import cn.ralvonex.light.facade.OnLoadListDataListener;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.OnPictureClickedListener;
import cn.ralvonex.user.LoginUserManager;

import java.io.Serializable;
import java.util.List;

/**
 * 社区首页加载的文章列表fragment
 * <p/>
 */
public abstract class ArticleBaseFragment extends BaseFragment implements OnLoadListDataListener {
    static final String tag = "ArticleBaseFragment";

    private View contentView;
    private PullToRefreshListView listView;
    /**
     * Holds the loading state; notifyDataChange and refreshData only delegate to it.
     */
    private LoadPageHelper loadPageHelper = null;

    protected static final String CHANNEL_MAIN = "activity_main";
    /**
     * 频道:同城
     **/
    protected static final String CHANNEL_CITY = "city";
    protected static final String CHANNEL_OTHERS = "others";
    /**
     * Set in onCreate and read by getUserId and the subclasses' requests to find the logged-in
     * user.
     */
    protected Configuration configuration;
    private ArticleListAdapter articleListAdapter;

    private int getArticleType() {
        return 1;

    }

    private void initialListview() {

    }

    private int getUserId() {
        return LoginUserManager.getLoginedUserId(configuration);
    }

    protected abstract String getChannel();

    /**
     * 当前频道的缓存key,登录状态下包含用户id
     *
     * @return 缓存key
     */
    @Override
    public String getCacheKey() {
        // A user id of 0 is treated as not logged in.
        int userId = getUserId();
        // Logged-in users get their own cache per channel, e.g. user 42 on "city" gives
        // "cache_article42city", and anonymous users give "cache_articlecity".
        if (userId != 0) {
            return "cache_article" + userId + getChannel();
        }
        return "cache_article" + getChannel();
    }

    /**
     * 获取fragment的布局id
     *
     * @return layout id
     */
    protected abstract int getFragmentLayoutId();

    private void initListView(PullToRefreshListView mListView) {
        mListView.setNightModeChanged();
        // The divider drawable comes from the current theme, so calling this again after a
        // night-mode switch recolours the list; the transparent cache hint keeps the list
        // background from showing during scrolling.
        mListView.getRefreshableView().setDivider(getResources().getDrawable(StyleUtils.getListDivRes(getActivity())));
        mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        mListView.setPadding(0, 0, 0, 0);
        mListView.getRefreshableView().setDividerHeight(2);

    }

    @Override
    public List<Entity> getEntityList(Object data) {
        // The cast is unchecked, so elements are taken as Entity without a check; anything that is
        // not a List yields null.
        if (data instanceof List) {
            return (List<Entity>) data;
        }
        return null;
    }

    /**
     * Subclasses override this to build the channel's request and page cursor; the base returns no
     * request.
     */
    @Override
    public ClientRecvObject getServerData(Object data) {
        return null;
    }

    @Override
    public int getPageIndex(Object data) {
        return 0;
    }

    @Override
    public int getPageCount(Object data) {
        return 0;
    }

    @Override
    public String getTimeStamp(Object data) {
        return null;
    }

    @Override
    public int getLoadDataMode() {
        return 0;
    }

    @Override
    public void onCacheLoaded(Serializable data) {

    }

    @Override
    public void onLoadPageDataSuccess() {

    }

    @Override
    public void onLoadPageDataFail() {

    }

    @Override
    public EmptyViewTypeEnum getEmptyViewSource() {
        return null;
    }

    /**
     * 刷新UI
     */
    private void notifyDataChange() {
        loadPageHelper.notifyDataChange();
    }

    /**
     * 刷新请求服务器数据
     */
    private void refreshData() {
        loadPageHelper.refreshData();
    }

    /**
     * 刷新UI
     */
    private void refreshUI() {

        // The layout from getFragmentLayoutId must contain a LinearLayout with id main_test, or
        // this cast or the next call fails.
        final LinearLayout llMainTestBg = (LinearLayout) contentView.findViewById(R.id.main_test);
        llMainTestBg.setBackgroundColor(StyleUtils.getAppBackgroundColor(getActivity()));
        initListView(listView);
        // Tells the helper to redraw so the adapter rows pick up the new theme colours as well.
        notifyDataChange();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(tag, "onActivityCreated");
        refreshUI();
        // A restored fragment skips the server refresh; only a fresh start loads data.
        if (savedInstanceState == null) {
            refreshData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(tag, "onCreate");
        // Must run before any getCacheKey or getServerData call, because both read configuration.
        configuration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public BaseAdapter onCreateListViewAdapter(ListView listView, List<Entity> entityList, OnPictureClickedListener pictureClickedListener) {
        // Article type is fixed at 1 by getArticleType; the adapter reference is kept in a field.
        articleListAdapter = new ArticleListAdapter(getActivity(), entityList, listView, getArticleType());
        return articleListAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(tag, "onCreateView");
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        contentView = inflater.inflate(getFragmentLayoutId(), null);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.listview);

        initialListview();

        return contentView;
    }

    @Override
    public void onItemLongClick(long id) {

    }

    @Override
    public void onListItemSelected(Entity entity, long tag) {
        // Tapping a row opens that entity in the note screen with both flags off.
        ActivityBuilder.openNoteActivity(getActivity(), configuration, entity,
                false, false);

    }

    /**
     * 设置日夜间模式,重新加载颜色
     */
    public void setOnNightModeChanged() {
        // Only restyles the current views; the data is not fetched again.
        refreshUI();
    }


}
