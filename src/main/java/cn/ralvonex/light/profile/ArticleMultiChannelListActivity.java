/*
 * Abstract base for lists of the logged-in user's posts or replies, split across three channels
 * chosen from a button group. initView leaves the activity when no user is logged in and otherwise
 * starts on the main channel. A button selection resets the list, stores the new channel and
 * reloads. getServerData picks one of six ForumConnector calls by the subclass's article type and
 * the current channel, paging 20 items at a time from the next id of the last loaded item. The
 * channel survives state restore under the key listview_channel.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ArticleListAdapter;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.ButtonGroupView;
import cn.ralvonex.light.view.RalvonexButton;
import cn.ralvonex.module.OnPictureClickedListener;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.user.LoginUserManager;

import java.util.List;

/**
 * 多个版面列表
 */
public abstract class ArticleMultiChannelListActivity extends ListActivityBase
        implements ButtonGroupView.OnGroupButtonSelectedEventListener {
    private PullToRefreshListView listView;
    private Configuration configuration;
    private ButtonGroupView btnGroupBar;
    private String channel;
    /**
     * Channel names are compared ignoring case and must match the channel strings that the button
     * group reports.
     */
    private static final String CHANNEL_MAIN = "activity_main";
    private static final String CHANNEL_OTHERS = "others";
    private static final String CHANNEL_CITY = "city";
    private ArticleListAdapter articleListAdapter;

    /**
     * 获取发表类型
     *
     * @return 1:主题 其他:回复
     */
    protected abstract int getArticleType();

    protected String getChannel() {
        return channel;
    }

    @Override
    public List<Entity> getEntityList(Object clientRecvObject) {
        // Unchecked cast: a List is returned as it is, assumed to hold Entity items; anything else
        // gives null.
        if (clientRecvObject instanceof List) {
            return (List<Entity>) clientRecvObject;
        } else {
            return null;
        }
    }

    @Override
    public ClientRecvObject getServerData(Object loadingControl) {
        // Page size; getArticleListNextId reads the seek id from the item at index count − 1.
        final int count = 20;
        final int seekId = getArticleListNextId(loadingControl, count);
        int userId = LoginUserManager.getLoginedUserId(configuration);
        ClientRecvObject result = null;
        // Any article type other than 1 counts as replies, and a channel that matches none of the
        // three names leaves result null.
        if (getArticleType() == 1) {// 我的发表
            if (getChannel().equalsIgnoreCase(CHANNEL_MAIN)) {// 主站
                result = ForumConnector.getMyArticlePublic(this, userId, seekId);
            } else if (getChannel().equalsIgnoreCase(CHANNEL_OTHERS)) {// 其它版
                result = ForumConnector.getMyArticleTech(this, userId, seekId);
            } else if (getChannel().equalsIgnoreCase(CHANNEL_CITY)) {// 城际
                result = ForumConnector.getMyArticleCity(this, userId, seekId);
            }
        } else {// 我的回复
            if (getChannel().equalsIgnoreCase(CHANNEL_MAIN)) {
                result = ForumConnector.getMyReplyPublic(this, userId, seekId);
            } else if (getChannel().equalsIgnoreCase(CHANNEL_OTHERS)) {
                result = ForumConnector.getMyReplyTech(this, userId, seekId);
            } else if (getChannel().equalsIgnoreCase(CHANNEL_CITY)) {
                result = ForumConnector.getMyReplyCity(this, userId, seekId);
            }
        }
        return result;
    }

    /**
     * Returns 0 for a first load, when loadingControl is not a List. Otherwise the list must hold
     * at least count items, or get throws, and the item at count − 1 must be a ForumNote. Example:
     * after a page of 20 notes, the next id of the 20th note seeds the next request.
     */
    private int getArticleListNextId(Object loadingControl, int count) {
        int seekId = 0;
        if (loadingControl instanceof List) {
            List<Entity> listData = (List<Entity>) loadingControl;
            seekId = ((ForumNote) listData.get(count - 1)).getNextId();
        }
        return seekId;
    }

    protected int getLoginUserId() {
        return LoginUserManager.getLoginedUserId(configuration);
    }

    @Override
    protected boolean initView(ConfigurationEx configuration, PullToRefreshListView listView) {
        this.configuration = configuration;
        this.listView = listView;
        // Without a login the activity finishes and returns false before the button bar is wired
        // up.
        if (!LoginUserManager.isLogined(this.configuration)) {
            finish();
            return false;
        }
        btnGroupBar = (ButtonGroupView) findViewById(R.id.buttongroup);
        btnGroupBar.setOnButtonSelectedEventListener(this);
        // 设置默认频道
        setChannel(CHANNEL_MAIN);
        return true;
    }

    @Override
    public int getLoadDataMode() {
        return 3;
    }

    @Override
    public void onButtonSelected(String sender, RalvonexButton button, String channel) {
        // The list view is reset before the channel is stored and refreshData reloads for it.
        listView.resetOriginMode();
        this.channel = channel;
        refreshData();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public BaseAdapter onCreateListViewAdapter(ListView listView, List<Entity> listData, OnPictureClickedListener pictureClickListener) {
        // The adapter is kept so that onDestroy can clear its data.
        articleListAdapter = new ArticleListAdapter(this, listData, listView, getArticleType());
        return articleListAdapter;
    }

    @Override
    protected void onDestroy() {
        // The adapter exists only after onCreateListViewAdapter has run, hence the null check.
        if (articleListAdapter != null) {
            articleListAdapter.clearData();
        }
        super.onDestroy();
    }

    @Override
    public void onListItemSelected(Entity entity, long idWrapper) {
        ActivityBuilder.openNoteActivity(this, configuration, entity);
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        btnGroupBar.refreshUI();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved channel is read back and the button bar is set to match it, so the selection
        // and the data source stay in step.
        setChannel(savedInstanceState.getString("listview_channel"));
        btnGroupBar.setSelection(getChannel());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("listview_channel", getChannel());
        super.onSaveInstanceState(outState);
    }

    protected void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.article_list_activity;
    }
}
