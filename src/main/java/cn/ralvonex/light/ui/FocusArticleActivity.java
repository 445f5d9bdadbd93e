/*
 * Shows focus articles in channels picked from a button group, with one entity list and adapter
 * per channel kept in mChannelMap under its type. loadArticle puts the channel's adapter on the
 * list and starts a LoadDataAsyncTaskEx. The task calls onGetAsyncLoadData, which runs
 * loadFocusData to pick cached or network rows and publish them; onAsyncLoadUpdateDataProcess then
 * copies those rows into the channel list. currentType names the visible channel and is read by
 * item clicks, night mode and the read-flag listener. The current type and every channel list are
 * written to the saved-state Bundle, and onCreate rebuilds from it instead of loading again.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumNoteListViewAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.ButtonGroupView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.RalvonexButton;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.FocusConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 焦点文章Activity
 *
 */
public class FocusArticleActivity extends ActivityExBase implements AsyncLoadDataListenerEx, ButtonGroupView.OnGroupButtonSelectedEventListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Item ids 0 and 1 given to the context menu entries added in onCreateContextMenu.
     */
    private static final int CONTEXTMENU_ITEM_OPEN = 0;
    private static final int CONTEXTMENU_ITEM_DOWNLOAD = CONTEXTMENU_ITEM_OPEN + 1;
    /**
     * Channel shown on first start and used in place of a null type.
     */
    private static final String DEFAULT_TYPE_HOT = "hot";
    /**
     * Also the prefix of every cache key, so changing it leaves lists cached under the old key
     * unreachable.
     */
    private static final String TAG = "FocusArticleActivity";
    private ConfigurationEx configuration;
    /**
     * Key of the channel on screen; replaced on button selection and on restore.
     */
    private String currentType = DEFAULT_TYPE_HOT;
    private PullToRefreshListView listView;
    private UpbarView upbarView;
    private ButtonGroupView linearLayoutButton;
    /**
     * One entry per channel loaded or restored, created lazily; each entry keeps its rows while
     * other channels are shown.
     */
    private final Map<String, FocusChannelData> mChannelMap = new HashMap<String, FocusChannelData>();
    private CheckEntityListReadFlagHelper checkEntityListReadFlagHelper;
    /**
     * Called after the helper has checked read flags; only the visible channel's adapter is
     * redrawn, and other channels show new flags when their adapter is next notified.
     */
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = new CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener() {
        @Override
        public void onEntityListReadFlagChecked() {
            FocusChannelData channelData = mChannelMap.get(currentType);
            if (channelData != null) {
                channelData.getListAdater().notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any FocusChannelData is built, because the adapters take
        // configuration.
        configuration = ApplicationController.getConfiguration(this);
        setContentView(R.layout.focus_main);
        initContentView(savedInstanceState);
        // Created before onRefresh below, since loadFocusData calls this helper on every list it
        // publishes.
        checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper(this, listReadedListener);
        if (savedInstanceState != null) {
            currentType = savedInstanceState.getString("instance_state");
            linearLayoutButton.setSelection(currentType);
            // Rebuilds channels from the Bundle and attaches the current one's adapter, so a
            // recreated activity shows its old rows without a network call.
            restoreInstanceState(savedInstanceState);
            FocusChannelData focusChannelData = mChannelMap.get(currentType);
            if (focusChannelData != null) {
                listView.setAdapter(focusChannelData.getListAdater());
            }
        } else {
            // First start: a forced load of the default channel that ignores any fresh cache.
            onRefresh();
        }
        // Applies theme styling once views and adapter are in place.
        onNightModeChanged();
    }

    private void initContentView(final Bundle savedInstanceState) {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.getRefreshableView().setFastScrollEnabled(true);
        linearLayoutButton = (ButtonGroupView) this.findViewById(R.id.buttongroup);
        linearLayoutButton.setOnButtonSelectedEventListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ForumNote entity = (ForumNote) parent.getItemAtPosition(position);
                openEntity(entity);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefresh();
            }

            // Pull-up is a no-op; there is no paging, and each load brings a channel's whole list.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    private void loadArticle(final String type, final boolean refresh) {
        NoteLoadDataType noteLoadDataType = new NoteLoadDataType();
        noteLoadDataType.type = type == null ? DEFAULT_TYPE_HOT : type;
        noteLoadDataType.refresh = refresh;
        // A channel is created on its first load and then reused, so switching back keeps its
        // rows.
        FocusChannelData focusChannelData = mChannelMap.get(type);
        if (focusChannelData == null) {
            focusChannelData = new FocusChannelData(this, type);
            mChannelMap.put(type, focusChannelData);
        }
        // The adapter is attached before the task starts, so the rows published for this channel
        // appear in the visible list.
        listView.setAdapter(focusChannelData.getListAdater());
        // When not refreshing and the cache entry for this type is under one hour old, the task is
        // built without the R.string.load_data text; every other load passes that text.
        if (!refresh && CacheDataManager.isKeyInTempCacheInHour(this, TAG + "_" + noteLoadDataType.type, 1)) {
            LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, noteLoadDataType);
            loadDataAsyncTask.execute();
        } else {
            LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, noteLoadDataType, getString(R.string.load_data));
            loadDataAsyncTask.execute();
        }
    }

    /**
     * Serves the list in three steps: a cache entry under one hour old (skipped when refresh is
     * true), then the network, then any cached list however old. When all three give nothing, the
     * failed result is returned and onGetAsyncLoadDataCompleted shows its error. The cache key is
     * TAG plus "_" plus the type, e.g. "FocusArticleActivity_hot", and a null type is read as "hot".
     */
    private ClientRecvObject loadFocusData(final LoadDataAsyncTask task, final String type, final boolean refresh) {
        // Normalised type, used both as the cache key suffix and as the type sent to
        // FocusConnector.
        final String contentKey = type == null ? DEFAULT_TYPE_HOT : type;
        final String cacheKey = TAG + "_" + contentKey;
        final EntityCacheject cacheObject = CacheDataManager.getDataFromCache(this, cacheKey);
        // A fresh cache hit returns at once with the shared success object and makes no network
        // request.
        if (!refresh && cacheObject != null && cacheObject.getCacheData() != null && (!DateUtils.checkExpireByHour(cacheObject.getLastUpdateDate(), 1))) {
            ArrayList<Entity> forumNoteList = (ArrayList<Entity>) cacheObject.getCacheData();
            // Sends the rows to onAsyncLoadUpdateDataProcess, which fills the channel list.
            task.publishProcessData(forumNoteList);
            checkEntityListReadFlagHelper.checkEntityList(forumNoteList);
            return ClientRecvObject.clientRecvObjectSuccessed;
        }
        ClientRecvObject recvObject = null;

        // Offline, no request is made and recvObject stays null, which leads to the stale-cache
        // branch below.
        if (ContextUtils.checkNetworkConnection(this)) {
            if (type == null) {
                recvObject = FocusConnector.getFocusByType(getApplicationContext(), DEFAULT_TYPE_HOT);
            } else {
                recvObject = FocusConnector.getFocusByType(getApplicationContext(), contentKey);
            }
        }

        if (recvObject != null && recvObject.isSuccess()) {
            ArrayList<Entity> forumNoteList = (ArrayList<Entity>) recvObject.getClientData();
            task.publishProcessData(forumNoteList);
            checkEntityListReadFlagHelper.checkEntityList(forumNoteList);
            // Only a successful network list is written back, which resets the age checked by the
            // one-hour rule.
            CacheDataManager.setDataToCache(this, cacheKey, forumNoteList);
            return recvObject;
        } else {
            // Stale fallback: for example, offline with a three-hour-old entry, the old rows are
            // still shown and success is reported.
            if (cacheObject != null && cacheObject.getCacheData() != null ) {
                ArrayList<Entity> forumNoteList = (ArrayList<Entity>) cacheObject.getCacheData();
                task.publishProcessData(forumNoteList);
                checkEntityListReadFlagHelper.checkEntityList(forumNoteList);
                return ClientRecvObject.clientRecvObjectSuccessed;
            }
            // Null when offline with no cache; onGetAsyncLoadDataCompleted shows the error for a
            // null result too.
            return recvObject;
        }
    }

    @Override
    public void onNightModeChanged() {
        // Restyles the inner ListView, the pull-to-refresh frame and the button group, then
        // redraws rows in the current channel.
        EntityListView.initList(listView.getRefreshableView());
        listView.setNightModeChanged();
        linearLayoutButton.onNightModeChanged();
        FocusChannelData focusChannelData = mChannelMap.get(currentType);
        if (focusChannelData != null) {
            focusChannelData.getListAdater().notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu entries are added only for the list view with adapter-position info; other views
        // get none.
        if (v == listView && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            menu.setHeaderTitle(R.string.menutitle);
            menu.add(0, CONTEXTMENU_ITEM_OPEN, 0, R.string.open);
            menu.add(0, CONTEXTMENU_ITEM_DOWNLOAD, 0, R.string.download);
        }
    }

    private void onRefresh() {
        // refresh=true skips the one-hour cache and makes the update callback clear the list
        // before adding rows.
        loadArticle(currentType, true);
    }

    private void openEntity(ForumNote entity) {
        CurrentSource source = new CurrentSource();
        // Source tag is this fixed path plus the current channel type.
        source.source_1 = "forumStand/hotw";
        source.source_2 = currentType;
        entity.setSource(source.getSource());
        ActivityBuilder.openNoteActivity(this, configuration, entity);
        // Marked read after the open call, and the adapter is notified so the row redraws as read.
        entity.setReaded(true);
        FocusChannelData focusChannelData = mChannelMap.get(currentType);
        if (focusChannelData != null) {
            focusChannelData.getListAdater().notifyDataSetChanged();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object params) {
        // params is the NoteLoadDataType given to the task in loadArticle.
        NoteLoadDataType noteLoadDataType = (NoteLoadDataType) params;
        return loadFocusData(task, noteLoadDataType.type, noteLoadDataType.refresh);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object params, Object... progress) {
        NoteLoadDataType noteLoadDataType = (NoteLoadDataType) params;
        // Looks up the channel by the loaded type, not currentType, so rows reach the right list
        // even if the user has switched channels since.
        FocusChannelData focusChannelData = mChannelMap.get(noteLoadDataType.type);
        if (focusChannelData != null) {
            // A non-refresh load only starts for a channel just created by onButtonSelected, so
            // its list is empty and appending puts in the full set; a refresh replaces the old
            // rows.
            if (noteLoadDataType.refresh) {
                focusChannelData.getEntityList().clear();
            }
            List<Entity> entityList = (List<Entity>) progress[0];
            focusChannelData.getEntityList().addAll(entityList);
            focusChannelData.getListAdater().notifyDataSetChanged();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object params, Object result) {
        // Ends the pull-to-refresh indicator whatever the outcome.
        listView.OnRefreshSuccess();
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        // Success results, including the cache fallbacks, show nothing; null or failed results
        // show an error.
        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
            ClientMessageUtils.showErrorMessage(this, clientRecvObject);
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object params) {
        // A cancelled load closes the refresh indicator without any message.
        listView.onRefreshComplete();
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String tag) {
        // Index 0 closes the screen, index 1 reloads the current channel, and any other index is
        // ignored.
        if (0 == index) {
            finish();
        } else if (1 == index) {
            onRefresh();
        }
    }

    @Override
    public void onButtonSelected(String text, RalvonexButton btn, String tag) {
        String oldType = currentType;
        currentType = tag;
        // A channel already in the map is shown as is, with no reload; a new one loads with
        // refresh=false, so a cache under one hour old serves it.
        FocusChannelData focusChannelData = mChannelMap.get(currentType);
        if (focusChannelData == null) {
            loadArticle(currentType, false);
        } else {
            listView.setAdapter(focusChannelData.getListAdater());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved keys: "instance_state" holds the current type, "instance_state1" the channel keys
        // joined by ";", and each channel's rows go under "instance_data_" plus its key; for
        // example channels hot and week give "hot;week" in map iteration order.
        outState.putString("instance_state", currentType);
        if (mChannelMap.size() > 0) {
            final StringBuilder builder = new StringBuilder();
            for (String key : mChannelMap.keySet()) {
                if (builder.length() > 0) {
                    builder.append(";");
                }
                builder.append(key);
                mChannelMap.get(key).saveInstanceState(outState);
            }
            outState.putString("instance_state1", builder.toString());
        }
        super.onSaveInstanceState(outState);
    }

    private boolean restoreInstanceState(final Bundle savedInstanceState) {
        // Empty or missing key list leaves the map empty, and onCreate then finds no adapter to
        // attach.
        final String state = savedInstanceState.getString("instance_state1");
        if (!TextUtils.isEmpty(state)) {
            // Each key from the ";"-joined list gets a channel built from its saved rows.
            final String[] typeList = state.split(";");
            if (typeList != null && typeList.length > 0) {
                for (final String key : typeList) {
                    mChannelMap.put(key, new FocusChannelData(this, key, savedInstanceState));
                }
            }
        }
        return true;
    }


    /**
     * Parameters carried by the task from loadArticle to the data and progress callbacks; type is
     * already defaulted to "hot".
     */
    private class NoteLoadDataType {
        private boolean refresh;
        private String type;
    }

    /**
     * Per-channel state; the adapter wraps this same entityList instance, so changes to the list
     * show after notifyDataSetChanged.
     */
    private class FocusChannelData {
        private final String key;
        private final PageEntity pageObject = new PageEntity();
        private final List<Entity> entityList = new ArrayList<Entity>();
        private final ForumNoteListViewAdapter listAdater;
        
        public FocusChannelData(Activity activity, String key) {
            super();
            this.key = key;
            listAdater = new ForumNoteListViewAdapter(activity, configuration, getEntityList());
            // The count view is turned off for every channel's adapter.
            listAdater.setCountViewEnabled(false);
        }

        public List<Entity> getEntityList() {
            return entityList;
        }

        public ForumNoteListViewAdapter getListAdater() {
            return listAdater;
        }

        /**
         * Appends saved rows to the current list instead of replacing it, then redraws.
         */
        public void restoreInstanceState(final Bundle savedInstanceState) {
            List<Entity> array = (List<Entity>) savedInstanceState.getSerializable("instance_data_" + key);
            if (array != null) {
                getEntityList().addAll(array);
                listAdater.notifyDataSetChanged();
            }
        }

        public void saveInstanceState(final Bundle outState) {
            // The cast holds because entityList is always created as an ArrayList, which the
            // Bundle can serialise.
            outState.putSerializable("instance_data_" + key, (ArrayList<Entity>) entityList);
        }

        /**
         * Restoring constructor: the saved rows are added before the adapter is built, so the
         * adapter starts with them and needs no notify.
         */
        public FocusChannelData(Activity activity, String key, Bundle savedInstanceState) {
            super();
            this.key =  key;
            List<Entity> array = (List<Entity>) savedInstanceState.getSerializable("instance_data_" + key);
            if (array != null) {
                getEntityList().addAll(array);
            }
            listAdater = new ForumNoteListViewAdapter(activity, configuration, getEntityList());
            listAdater.setCountViewEnabled(false);
        }
    }

}
