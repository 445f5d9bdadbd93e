/*
 * Searches the posts of one forum module, taken from the intent extra "constant_data", either by
 * title or by user name. A search checks the keyword, stores it in the history for the current
 * type and starts an async load whose background step fetches page 1. Later pages are fetched by
 * the list's load-more listener, using the next page number kept in the list's PageEntity. Each
 * fetched page is published as a ForumNoteList, which replaces the list when a loader is given and
 * is appended when it is null. A history list shows while the edit box has focus, and
 * mCurrentViewType, shared by every fetch and every history call, picks both the query form and
 * the history bucket.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNoteList;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.PeopleBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.HistoryDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumNoteListViewAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.SearchHistoryProvider;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.tab.SearchFragment;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.AysncLoadDataListView;
import cn.ralvonex.light.view.ButtonGroupView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.RalvonexButton;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.SearchTypeSpinner;
import cn.ralvonex.network.SearchConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于根据板块查找帖子
 * 
 */
public class SearchModuleActivity extends ActivityExBase implements AsyncLoadDataListenerEx, View.OnClickListener,
        AdapterView.OnItemClickListener, UpbarSimpleListener.OnUpbarButtonClickListener,
        ButtonGroupView.OnGroupButtonSelectedEventListener, SearchTypeSpinner.SearchTypeSpinnerSelectedListener {

    /**
     * Used as the page size, as the largest keyword length search() accepts, and as the count that
     * signals more pages may follow.
     */
    private static final int SEARCH_PAGESIZE = 20;
    private AysncLoadDataListView aysnListView;
    private AvatarAdapterHelper avatarAdapterHelper;
    private ConfigurationEx configuration;
    /**
     * Sets the empty-view text after a load finishes and is saved and restored with the instance
     * state.
     */
    private EmptyViewHelper mEmptyViewHelper;
    /** 所在板块 */
    private ForumModule moduleEntity;
    /** 关键词 */
    private String searchKey;
    private UpbarView upbarView;
    private EditText editText; // 文本框
    private SearchFragment.SearchHistoryAdapter mSearchHistoryAdapter;
    private ListView mHistoryListView;
    private View mSearchHistoryHeader;
    private TextView mSearchHistoryFooterTv;
    private static final String SEARCH_TYPE_TITLE = "title";
    private static final String SEARCH_TYPE_USERNAME = "user";
    private SearchHistoryProvider mSearchHistoryProvider;
    private SearchTypeSpinner mSearchTypeSpinner;
    /**
     * Only ever holds one of the two type constants above, so the reference comparison in
     * spinnerSelected is enough to detect a change.
     */
    private String mCurrentViewType = SEARCH_TYPE_TITLE;
    /**
     * Shared with the history adapter, so it is cleared and refilled in place rather than
     * replaced, which lets notifyDataSetChanged show the new entries.
     */
    private final ArrayList<String> mHistoryStrs = new ArrayList<String>();

    private final AysncLoadDataListView.AsyncLoadDataListEventListener aysncLoadListener = new AysncLoadDataListView.AsyncLoadDataListEventListener() {
        @Override
        public boolean onBeforeLoadNextPageData(PageEntity pageEntity) {
            // With no keyword no further page is requested, so an unused list never triggers a
            // fetch.
            return !TextUtils.isEmpty(searchKey);
        }

        @Override
        public BaseAdapter onCreateAdapter(List<Entity> entityList) {
            return new ForumNoteListViewAdapter(SearchModuleActivity.this, configuration, entityList, avatarAdapterHelper,
                    null, markModuleListener, true);
        }

        @Override
        public void onProgressUpdate(Object... progress) {
            // Passes a null loader, which makes onAsyncLoadUpdateDataProcess append the page
            // instead of replacing the list.
            onAsyncLoadUpdateDataProcess(null, progress);
        }

        @Override
        public void onLoadNextPageData(IAsyncLoadDataPublishable asyncTask, List<Entity> lastEntityList,
                PageEntity pageEntity) {
            if (pageEntity.getNextData() != null) {
                // nextData is written by getForumDataFromServer as a decimal page number, for
                // example "3" becomes 3; null means the last page was reached, so nothing is
                // fetched.
                int pageIndex = Integer.parseInt((String) pageEntity.getNextData());
                getForumDataFromServer(asyncTask, searchKey, pageIndex);
            }
        }

        @Override
        public void onAfterLoadNextPageData(PageEntity pageEntity) {
        }
    };

    /**
     * Fetches one page for the given keyword and publishes its notes, then updates the paging
     * state and footer from the result; called with page 1 from onGetAsyncLoadData and with later
     * pages from the load-more listener.
     */
    private ClientRecvObject getForumDataFromServer(IAsyncLoadDataPublishable asyncTask, String searchKey, int pageIndex) {
        ClientRecvObject clientRecvObject = null;
        // If the type matched neither constant the result would stay null and fall through to the
        // error branch below.
        if (mCurrentViewType.equals(SEARCH_TYPE_TITLE)) {
            clientRecvObject = SearchConnector.searchNoteInModule(getApplicationContext(), searchKey, moduleEntity.getId(),
                    SEARCH_PAGESIZE, pageIndex);
        } else if (mCurrentViewType.equals(SEARCH_TYPE_USERNAME)) {
            // User-name searches use the overload with the extra argument 2; everything else
            // matches the title search.
            clientRecvObject = SearchConnector.searchNoteInModule(getApplicationContext(), searchKey, moduleEntity.getId(),
                    SEARCH_PAGESIZE, pageIndex, 2);
        }

        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            ForumNoteList noteList = (ForumNoteList) clientRecvObject.getClientData();
            // A missing payload or missing list counts as zero results, so nothing is published
            // but paging is still updated.
            int datasize = (noteList == null || noteList.getList() == null) ? 0 : noteList.getList().size();

            if (datasize > 0) {
                // 检查浏览过的帖子
                HistoryDBDataManager.checkNoteListReaded(SearchModuleActivity.this, noteList.getList());
                asyncTask.publishProcessData(noteList);
            }

            // A full page means another may exist: 20 notes on page 3 store "4" and footer state
            // 0, while 13 notes clear nextData and hide the footer. A last page of exactly 20
            // costs one more request, which then ends the paging.
            if (datasize >= SEARCH_PAGESIZE) { // 可能还有更多数据
                aysnListView.getPageEntity().setNextData(String.valueOf(pageIndex + 1));
                aysnListView.updatePageFooterView(0);
            } else {
                aysnListView.getPageEntity().setNextData(null);
                aysnListView.hidePageFooterView();
            }

        } else if (clientRecvObject != null && clientRecvObject.getErrorCode() == -2) {
            // Error code -2 stops paging with footer state 3; any other failure, including a null
            // result, stops it with state 2.
            aysnListView.getPageEntity().setNextData(null);
            aysnListView.updatePageFooterView(3);
        } else { // 出错
            aysnListView.getPageEntity().setNextData(null);
            aysnListView.updatePageFooterView(2);
        }
        return clientRecvObject;
    }

    /**
     * Built lazily on the first showSearchHistoryListView call. The header is added before
     * setAdapter, and it takes position 0, which is why onItemClick subtracts one from history
     * positions.
     */
    private void initSearchHistoryListView() {
        mSearchHistoryAdapter = new SearchFragment.SearchHistoryAdapter(this, mHistoryStrs, true);
        mSearchHistoryAdapter.setInsideModule(true);

        mSearchHistoryHeader = View.inflate(this, android.R.layout.simple_expandable_list_item_1, null);
        mSearchHistoryHeader.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.search_history_note_height));
        TextView tv = (TextView) mSearchHistoryHeader.findViewById(android.R.id.text1);
        tv.setText(R.string.search_history_note);
        tv.setTextColor(getResources().getColor(R.color.font_secondarycolor));
        // The dimension is read in pixels and converted, because setTextSize(float) takes scaled
        // units, not pixels.
        tv.setTextSize(ContextUtils.px2dip(this,
                getResources().getDimensionPixelSize(R.dimen.search_history_note_textsize)));
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.search_history_layout_marginleft), ContextUtils.dip2px(this, 10), 0,
                ContextUtils.dip2px(this, 10));

        mSearchHistoryFooterTv = new TextView(this);
        mSearchHistoryFooterTv.setGravity(Gravity.CENTER);
        mSearchHistoryFooterTv.setPadding(0, ContextUtils.dip2px(this, 10), 0, ContextUtils.dip2px(this, 10));
        mSearchHistoryFooterTv.setTextSize(ContextUtils.px2dip(this,
                getResources().getDimensionPixelSize(R.dimen.search_history_clearbtn_textsize)));
        mSearchHistoryFooterTv.setText(R.string.clear_search_history);
        mSearchHistoryFooterTv.setTextColor(getResources().getColor(R.color.common_light_blue));
        mSearchHistoryFooterTv.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.drawable.listitem_bg_night,
                R.drawable.listitem_bg));

        mHistoryListView.addHeaderView(mSearchHistoryHeader);
        mHistoryListView.addFooterView(mSearchHistoryFooterTv);
        mHistoryListView.setAdapter(mSearchHistoryAdapter);
        mHistoryListView.setOnItemClickListener(this);
    }
    
    /**
     * Clears the result list and its paging, then starts an async task with this activity as
     * listener, which loads page 1 through onGetAsyncLoadData; nothing happens before a keyword
     * exists.
     */
    private void onRefresh() {
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        hideSearchHistoryListView();
        aysnListView.clearNotes();
        aysnListView.reset();
        UserEventStatistics.stateForumEvent(this, R.string.stat_search_module);
        new LoadDataAsyncTaskEx(this, configuration, this, null, getString(R.string.searching)).execute();
    }

    /**
     * Logged-out users are sent to login with request code 2; otherwise a new async task reloads
     * page 1 for the current keyword.
     */
    private final MarkModuleListener markModuleListener = new MarkModuleListener() {
        @Override
        public void onMarkModule(ForumModule moduleEntity) {
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(SearchModuleActivity.this, 2);
                return;
            }
            new LoadDataAsyncTaskEx(SearchModuleActivity.this, configuration, SearchModuleActivity.this).execute();
        }
    };

    /**
     * Called from onCreate and again from onRestoreInstanceState with the same bundle, reading the
     * keys written by onSaveInstanceState.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        mEmptyViewHelper.restoreInstanceState(savedInstanceState);

        List<Entity> lastDataList = (List<Entity>) savedInstanceState.getSerializable("instance_data");
        String tempSearchKey = savedInstanceState.getString("instance_search_key");

        // This always returns true; onCreate still goes on to set up the history list, the
        // spinner and the night-mode styling afterwards.
        if (lastDataList == null || tempSearchKey == null) {
            // Without both the saved entities and the keyword the list is left empty and searchKey
            // stays null, so load-more and refresh do nothing.
            return true;
        }

        searchKey = tempSearchKey;
        String nextData = savedInstanceState.getString("instance_page_next");
        int pageStatus = savedInstanceState.getInt("instance_page_status");

        // Paging state is set before the notes are loaded, so the footer matches the restored page
        // position.
        aysnListView.getPageEntity().setStatus(pageStatus);
        aysnListView.getPageEntity().setNextData(nextData);
        aysnListView.updatePageFooterView(pageStatus);

        aysnListView.initNotes(lastDataList);
        return true;
    }

    /**
     * Checks run in order: an empty keyword, then one longer than 20 characters (21 characters are
     * rejected), then a missing network connection, each ending with a toast.
     */
    private void search(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            ContextUtils.showToast(this, R.string.search_info);
        } else if (searchKey.length() > SEARCH_PAGESIZE) {
            ContextUtils.showToast(this, R.string.search_override);
        } else if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnection);
        } else {
            this.searchKey = searchKey;
            // Losing focus fires the focus listener, which hides the history list before the
            // results load.
            editText.clearFocus();
            aysnListView.hidePageFooterView();
            ContextUtils.hideSoftInput(SearchModuleActivity.this, editText);
            // The keyword is filed under the current search type before the load starts.
            mSearchHistoryProvider.putSearchHistory(mCurrentViewType, searchKey);
            onRefresh();
        }
    }

    public void hideSearchHistoryListView() {
        if (mHistoryListView != null) {
            mHistoryListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object loader, Object... progress) {
        // Only the first progress value is read, and anything other than a ForumNoteList is
        // ignored.
        Object object = progress[0];
        if (object instanceof ForumNoteList) {
            ForumNoteList forumNoteList = (ForumNoteList) object;
            if (loader != null) {
                // 这是第一次进入时的数据
                aysnListView.initNotes(forumNoteList.getList());
            } else {
                // 这是后面加载更多的数据的
                aysnListView.addNotes(forumNoteList.getList());
            }
        }
    }

    /**
     * Changing the type through the button group reruns the search at once with the current text,
     * so empty text only shows the prompt toast.
     */
    @Override
    public void onButtonSelected(String groupId, RalvonexButton btn, String btnTag) {
        if (btnTag.equals(SEARCH_TYPE_TITLE)) {
            mCurrentViewType = SEARCH_TYPE_TITLE;
        } else if (btnTag.equals(SEARCH_TYPE_USERNAME)) {
            mCurrentViewType = SEARCH_TYPE_USERNAME;
        }
        search(editText.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.searchiv || id == R.id.ok) {
            search(editText.getText().toString().trim());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a module the activity finishes before setContentView, so none of the views or
        // helpers below are created.
        moduleEntity = (ForumModule) this.getIntent().getSerializableExtra("constant_data");
        if (moduleEntity == null) {
            finish();
            return;
        }
        setContentView(R.layout.search_module);

        configuration = ApplicationController.getConfiguration(this);
        avatarAdapterHelper = new AvatarAdapterHelper(this);

        upbarView = (UpbarView) this.findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.searchedit);

        aysnListView = (AysncLoadDataListView) this.findViewById(R.id.listview);
        aysnListView.setOnItemClickListener(this);
        View emptyView = findViewById(android.R.id.empty);

        aysnListView.initListView(aysncLoadListener);
        this.registerForContextMenu(aysnListView);
        aysnListView.setFadingEdgeLength(0);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        aysnListView.setEmptyView(emptyView);
        aysnListView.initAdapter();
        // Restoring runs after the list and its adapter exist, because it writes the saved notes
        // and paging state into them.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            // On a fresh start the empty view helper is disabled, so no empty-result text shows
            // before any search.
            mEmptyViewHelper.setViewEnabled(false);
        }
        // History is kept separately for each of the two search types.
        mSearchHistoryProvider = new SearchHistoryProvider(this, new String[] { SEARCH_TYPE_USERNAME, SEARCH_TYPE_TITLE });
        mHistoryListView = (ListView) findViewById(R.id.search_histoty);
        mHistoryListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mHistoryListView.setDivider(getResources().getDrawable(StyleUtils.getListDivRes(this)));
        mHistoryListView.setDividerHeight(1);
        // Gaining focus shows the history without forcing a reload when it is already visible;
        // losing focus hides it.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSearchHistoryListView(false);
                } else {
                    hideSearchHistoryListView();
                }
            }
        });
        mSearchTypeSpinner = (SearchTypeSpinner) findViewById(R.id.type_spinner);
        mSearchTypeSpinner.setTypeSrcs(R.array.search_type_list);
        mSearchTypeSpinner.setSelectedListener(this);
        mSearchTypeSpinner.setAnchor(findViewById(R.id.search_layout));
        // Runs last because it styles mHistoryListView and mSearchTypeSpinner, which are only
        // assigned just above.
        onNightModeChanged();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object data) {
        // The first load always asks for page 1; later pages go through the list's load-more
        // listener.
        return getForumDataFromServer(asyncTask, searchKey, 1);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object loader, Object data) {
        // A success and the server's "no user" or empty-result messages get the same two-line
        // empty text; any other failure or a null result only switches to the error empty view.
        ClientRecvObject clientRecvObject = (ClientRecvObject) data;
        if (clientRecvObject != null) {
            if (clientRecvObject.isSuccess()) {
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.empty_search_line1);
                mEmptyViewHelper.setSecondTipText(R.string.empty_search_line2);
            } else if ("NO User".equals(clientRecvObject.getMessage()) || "搜索结果为空".equals(clientRecvObject.getMessage())) { // 没有
                                                                                                                    // 此人
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.empty_search_line1);
                mEmptyViewHelper.setSecondTipText(R.string.empty_search_line2);
            } else {
                mEmptyViewHelper.setErrorEmptyView();
            }
        } else {
            mEmptyViewHelper.setErrorEmptyView();
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One handler serves both lists, told apart by the parent view.
        if (parent != mHistoryListView) {
            Entity entity = (Entity) parent.getItemAtPosition(position);
            if (entity instanceof ForumNote) {
                ForumNote note = (ForumNote) entity;
                // Marking the note read locally and refreshing updates its look without another
                // request.
                if (!note.isReaded()) {
                    note.setReaded(true);
                    aysnListView.refresh();
                }
                ActivityBuilder.openNoteActivity(this, configuration, note);
            } else if (entity instanceof ForumModule) {
                ForumModule forumModule = (ForumModule) entity;
                ActivityBuilder.showForumModuleActivity(this, forumModule);
                
            } else if (entity instanceof PeopleBo) {
                PeopleBo people = (PeopleBo) entity;
                // The profile screen is given a User built only from the person's id and name.
                User p = new User();
                p.setLoginId(people.getUserId());
                p.setUserName(people.getUserName());
                ActivityBuilder.showMyProfileActivity(this, p);
            }
        } else {
            if (view == mSearchHistoryFooterTv) {
                // Clearing affects only the history of the current search type.
                mSearchHistoryProvider.clearSearchHistory(mCurrentViewType);
            } else {
                // 减去列表头
                int historyPosition = position - 1;
                if (historyPosition < 0) {
                    return;
                }
                String str = (String) mSearchHistoryAdapter.getItem(historyPosition);
                editText.setText(str);
                search(str);

            }
            hideSearchHistoryListView();
        }

    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        findViewById(R.id.main).setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mHistoryListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mHistoryListView.setDivider(getResources().getDrawable(StyleUtils.getListDivRes(this)));
        mHistoryListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.search_listview_divider_height));
        EntityListView.initList(aysnListView);
        aysnListView.setDivider(null);
        aysnListView.refresh();
        mSearchTypeSpinner.onNightModeChanged();
        // The history adapter is only refreshed while its list is shown, since it may not exist
        // yet.
        if (mSearchHistoryAdapter != null && mHistoryListView != null && mHistoryListView.getVisibility() == View.VISIBLE) {
            mSearchHistoryAdapter.notifyDataSetChanged();
        }
        editText.setTextColor(getResources().getColor(StyleUtils.getColorOrDrawable(this, R.color.text_white, R.color.text_black)));
        if (mSearchHistoryFooterTv != null) {

            mSearchHistoryFooterTv.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.drawable.listitem_bg_night,
                    R.drawable.listitem_bg));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the saved state before calling the superclass.
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // nextData is stored only when present; a missing key reads back as null, which
        // restoreInstanceState treats as no further pages.
        super.onSaveInstanceState(outState);
        mEmptyViewHelper.saveInstanceState(outState);
        if (searchKey != null) {
            outState.putString("instance_search_key", searchKey);
        }
        outState.putSerializable("instance_data", (ArrayList<Entity>) aysnListView.getEntityList());
        if (aysnListView.getPageEntity().getNextData() != null) {
            outState.putString("instance_page_next", (String) aysnListView.getPageEntity().getNextData());
        }
        outState.putInt("instance_page_status", aysnListView.getPageEntity().getStatus());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The history entries gathered with putSearchHistory are recorded whenever the activity
        // stops.
        mSearchHistoryProvider.recordSearchHistory();
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonId, String buttonTitle) {
        // Button 0 closes the screen and hides the keyboard; button 1 repeats the last search.
        if (buttonId == 0) {
            finish();
            ContextUtils.hideSoftInput(getApplicationContext(), editText);
        } else if (buttonId == 1) {
            onRefresh();
        }
    }

    /**
     * Unless forcus is true, an already visible history list is left as is. Otherwise the current
     * type's entries are reloaded, and the list shows only when there is at least one.
     */
    public void showSearchHistoryListView(boolean forcus) {
        if (mHistoryListView.getVisibility() == View.VISIBLE && !forcus) {
            return;
        }

        ArrayList<String> tempStrs = mSearchHistoryProvider.getSearchHistory(mCurrentViewType);
        mHistoryStrs.clear();
        mHistoryStrs.addAll(tempStrs);
        if (mSearchHistoryAdapter == null) {
            initSearchHistoryListView();
        } else {
            mSearchHistoryAdapter.notifyDataSetChanged();
        }

        if (tempStrs.size() > 0) {
            mHistoryListView.setVisibility(View.VISIBLE);
        } else {
            mHistoryListView.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 selects title search and any other position selects user search. A changed type
     * forces the history list to reload with the other type's entries. Unlike the button group,
     * this does not rerun the search.
     */
    @Override
    public void spinnerSelected(int position) {
        boolean isDataChanged = false;
        String currentViewType = mCurrentViewType;
        if (position == 0) {
            mCurrentViewType = SEARCH_TYPE_TITLE;
        } else {
            mCurrentViewType = SEARCH_TYPE_USERNAME;
        }
        if (currentViewType != mCurrentViewType) {
            isDataChanged = true;
        }
        showSearchHistoryListView(isDataChanged);
    }
}
