/*
 * Searches for microbbs by a typed keyword and shows the matches in a paged list that loads 20
 * entries per request. onGetAsyncLoadData dispatches on the TaskData type: search,
 * create-eligibility check or membership check. Its results come back through
 * onAsyncLoadUpdateDataProcess for published progress and onGetAsyncLoadDataCompleted for the
 * final result. Later pages are requested through aysncLoadListener, which reuses
 * getForumDataFromServer with the next page number kept as a string in the list's PageEntity.
 * searchKey is the shared state: search sets it, paging depends on it, and it is saved and
 * restored with the list contents.
 */
package cn.ralvonex.light.microbbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MicrobbsListAdapter;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserIsMircobbsMember;
import cn.ralvonex.light.bo.UsercanCreateMircobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.AysncLoadDataListView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MicrobbsBoSearchBox;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索一个微吧的Activity界面
 */

public class MicroBBSSearchActivity extends ActivityExBase implements AsyncLoadDataListenerEx, View.OnClickListener, AdapterView.OnItemClickListener, UpbarSimpleListener.OnUpbarButtonClickListener {
    private AysncLoadDataListView aysnListView;
    private EditText editText;
    private TextView remindTv;
    private UpbarView upbarView;
    /**
     * Page size sent to the server; a page that returns at least this many entries is taken to
     * mean another page may follow.
     */
    private static final int SEARCH_PAGESIZE = 20;
    /**
     * Task type codes carried in TaskData and matched in onGetAsyncLoadData,
     * onAsyncLoadUpdateDataProcess and onGetAsyncLoadDataCompleted.
     */
    private static final int LOADTYPE_SEARCH = 113;
    private static final int LOADTYPE_JUDGE = 112;    //判断是不是可以创建微吧
    private static final int LOADTYPE_ISMEMBER = 114; //判断是否是成员
    private MicrobbsBoSearchBox searchBox;
    /**
     * Null until the first accepted search or a restore; holds the untrimmed text the user typed.
     */
    private String searchKey;
    private View mEmptyView;
    /**
     * Child index in the list's parent where the inflated empty view is inserted, so the parent
     * must already hold at least this many children.
     */
    private static final int EMPTY_VIEW_POSITION = 3;
    private ConfigurationEx configuration;
    private final AysncLoadDataListView.AsyncLoadDataListEventListener aysncLoadListener = new AysncLoadDataListView.AsyncLoadDataListEventListener() {
        @Override
        public BaseAdapter onCreateAdapter(List<Entity> list) {
            return new MicrobbsListAdapter(MicroBBSSearchActivity.this, list);
        }

        @Override
        public boolean onBeforeLoadNextPageData(PageEntity pageEntity) {
            // Blocks paging until a search has stored a non-empty key.
            return !TextUtils.isEmpty(searchKey);
        }

        @Override
        public void onLoadNextPageData(IAsyncLoadDataPublishable aysncLoadDataPublishable, List<Entity> list, PageEntity pageEntity) {
            // nextData is null after a short or failed page, which stops further requests.
            if (pageEntity.getNextData() != null) {
                // nextData holds the next page number as a string, for example "2" after page 1
                // came back full.
                int page = Integer.parseInt((String) pageEntity.getNextData());
                getForumDataFromServer(aysncLoadDataPublishable, searchKey, page);
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            // A null task marks these entries as a later page, so onAsyncLoadUpdateDataProcess
            // appends them instead of replacing the list.
            onAsyncLoadUpdateDataProcess(null, values);
        }

        @Override
        public void onAfterLoadNextPageData(PageEntity pageEntity) {
        }
    };

    private void initView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        searchBox = (MicrobbsBoSearchBox) findViewById(R.id.searchbox);
        searchBox.setListener(this);
        this.editText = searchBox.getEditText();
        remindTv = (TextView) findViewById(R.id.remind);
        remindTv.getPaint().setFakeBoldText(true);
        aysnListView = (AysncLoadDataListView) findViewById(R.id.listview);
        // Must run before initListView and the adapter setup so the extra view sits in the layout
        // from the start.
        setEmptyView(aysnListView);
        aysnListView.setOnItemClickListener(this);
        aysnListView.initListView(aysncLoadListener);
        registerForContextMenu(aysnListView);
        aysnListView.setFadingEdgeLength(0);
        // Set after setEmptyView has already registered mEmptyView, so mEmptyView is shown and
        // hidden directly through showEmptyView and hideEmptyView.
        aysnListView.setEmptyView(remindTv);
        aysnListView.initAdapter();
        // Applies the current theme colours once at startup, using the same path as a later theme
        // switch.
        onNightModeChanged();
    }

    /**
     * Fetches one page of results, publishes any entries, and updates the list's paging state and
     * footer. For example, a page of 20 entries sets nextData to pageindex+1, while 7 entries
     * clear nextData and hide the footer. Footer status 3 is used for error code -2, and status 2
     * for any other failure or a null response. The raw response is returned so the caller can
     * publish or inspect it.
     */
    private ClientRecvObject getForumDataFromServer(IAsyncLoadDataPublishable loadDataPublishable, String key, int pageindex) {
        ClientRecvObject clientRecvObject = MicrobbsConnector
                .searchMicrobbs(this, key, pageindex, SEARCH_PAGESIZE, LoginUserManager.getLoginUser(configuration));
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            List<MicrobbsBo> list = (List<MicrobbsBo>) clientRecvObject.getClientData();
            int size = list == null ? 0 : list.size();
            if (size > 0) {
                // Entries are published only when at least one came back, so an empty result
                // leaves the list as it is.
                loadDataPublishable.publishProcessData(list);
            }

            if (size >= SEARCH_PAGESIZE) {
                aysnListView.getPageEntity().setNextData(String.valueOf(pageindex + 1));
                aysnListView.updatePageFooterView(0);
            } else {
                aysnListView.getPageEntity().setNextData(null);
                aysnListView.hidePageFooterView();
            }
        } else {
            if (clientRecvObject != null && clientRecvObject.getErrorCode() == -2) {
                aysnListView.getPageEntity().setNextData(null);
                aysnListView.updatePageFooterView(3);
            } else {
                aysnListView.getPageEntity().setNextData(null);
                aysnListView.updatePageFooterView(2);
            }
        }
        return clientRecvObject;
    }

    /**
     * Inflates the search-specific empty view, inserts it next to the list and starts it hidden,
     * with its own create button removed.
     */
    private void setEmptyView(AysncLoadDataListView listView) {
        LayoutInflater inflater = getLayoutInflater();
        mEmptyView = inflater.inflate(R.layout.microbbs_search_list_empty_view, null);
        ViewGroup root = (ViewGroup) listView.getParent();
        root.addView(mEmptyView, EMPTY_VIEW_POSITION);
        listView.setEmptyView(mEmptyView);
        // 自己处理默认的创建论坛/圈子
        View createBtnView = mEmptyView.findViewById(R.id.create_btn);
        createBtnView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void onRefresh() {
        // Nothing runs without a stored key.
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        // Clears the old results and paging state so the new search starts at page 1.
        aysnListView.clearNotes();
        aysnListView.reset();
        LoadDataAsyncTaskEx refreshTask = new LoadDataAsyncTaskEx(MicroBBSSearchActivity.this, configuration, this,
                new TaskData(LOADTYPE_SEARCH, searchKey), getString(R.string.searching));
        refreshTask.execute();
    }

    private void search() {
        String key = editText.getText().toString();
        // Rejects null, empty or whitespace-only input; the key itself is kept untrimmed.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
            ContextUtils.showToast(this, R.string.search_info);
            return;
        }
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnection);
            return;
        }
        // 搜索之前，必须要隐藏Empty的View
        hideEmptyView();
        // Stored only after the checks pass, so a rejected input leaves the previous key and
        // results in place.
        searchKey = key;
        editText.clearFocus();
        aysnListView.hidePageFooterView();
        ContextUtils.hideSoftInput(this, editText);
        onRefresh();
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        if (!mEmptyView.isShown()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the key, paging status, next page and entries only when the key, type marker and
     * data are all present. onSaveInstanceState writes the type marker only when a key exists, so
     * a state saved before any search restores nothing. It is called from both onCreate and
     * onRestoreInstanceState, so on recreation it runs twice and initNotes replaces the list with
     * the same data. It always returns true.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        String type = savedInstanceState.getString("instance_state");
        List<Entity> data = (List<Entity>) savedInstanceState
                .getSerializable("instance_data");
        String searchKey = savedInstanceState.getString("instance_search_key");
        if (type != null && data != null && searchKey != null) {
            this.searchKey = searchKey;
            String nextData = savedInstanceState.getString("instance_page_next");
            int status = savedInstanceState.getInt("instance_page_status");
            // Status is set before updatePageFooterView so the footer shows the saved state.
            aysnListView.getPageEntity().setStatus(status);
            aysnListView.getPageEntity().setNextData(nextData);
            aysnListView.updatePageFooterView(status);
            aysnListView.initNotes(data);
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchmicrobbs);
        configuration = ApplicationController.getConfiguration(this);
        initView();
        if (savedInstanceState != null) {
            // The result has no effect here; the call is made for its side effects.
            if (restoreInstanceState(savedInstanceState)) {
            }
        }
    }


    /**
     * Handles published progress. With a search task, or a null task from next-page loading, a
     * List holds entries: a non-null task replaces the list and a null one appends. A
     * ClientRecvObject is the full search response, published after the entries. A successful
     * search with no entries shows mEmptyView. For a membership task, a successful reply saying
     * the user is not a member opens the apply dialog, and a failure shows the error.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object object, Object... values) {
        // 更新加载数据的进度
        TaskData taskData = (TaskData) object;
        Object obj = values[0];
        if (taskData == null || taskData.getType() == LOADTYPE_SEARCH) {
            if (obj instanceof List) {
                List<Entity> items = (List<Entity>) obj;
                if (object != null) {
                    aysnListView.initNotes(items);
                } else {
                    aysnListView.addNotes(items);
                }
            } else if (obj instanceof ClientRecvObject) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) obj;
                Object clientData = clientRecvObject.getClientData();
                // Assumes successful client data is an ArrayList; any other type would throw
                // ClassCastException here.
                if (clientRecvObject.isSuccess() && (clientData == null || ((ArrayList) clientData).size() == 0)) {
                    showEmptyView();
                }
            }
        } else if (taskData.getType() == LOADTYPE_ISMEMBER) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) obj;
            MicrobbsBo bo = (MicrobbsBo) taskData.getObjectData();
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                UserIsMircobbsMember userIsMircobbsMember = (UserIsMircobbsMember) clientRecvObject.getClientData();
                if (!userIsMircobbsMember.isUserMicrobbsMember()) {
                    showApplyDialog(bo);
                }
            } else {
                ClientMessageUtils.showErrorMessage(MicroBBSSearchActivity.this, clientRecvObject);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cleariv button either searches or, when the box is blank, closes the screen.
        int id = v.getId();
        if (id == R.id.cleariv) {
            String key = editText.getText().toString();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
                finish();
            } else {
                search();
            }
        } else if (id == R.id.create_btn) {
            // Creating needs a logged-in user; otherwise the login screen opens with request code
            // 2.
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(this, 2);
                return;
            }
            TaskData taskData = new TaskData(LOADTYPE_JUDGE, null, true);
            LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, taskData);
            loadDataAsyncTask.execute();
            //统计创建一个微吧的用户数
            UserEventStatistics.stateBulusEvent(MicroBBSSearchActivity.this, R.string.createmicrobbs);
        }
    }


    /**
     * Does the network work for each task type and returns the response as the task result. A
     * search always fetches page 1 and then publishes the whole response so the empty-result check
     * can run. The eligibility check opens MicroBBSCreateActivity itself when creation is allowed,
     * and shows the error when the request fails. The membership check publishes its response so
     * the dialog decision happens in onAsyncLoadUpdateDataProcess.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loader, Object object) {
        TaskData taskData = (TaskData) object;
        Object resultObject = null;
        if (taskData.getType() == (LOADTYPE_SEARCH)) {
            resultObject = getForumDataFromServer(loader, (String) taskData.getObjectData(), 1);
            // Published after getForumDataFromServer has published the entries, so the list is
            // filled before the empty check runs.
            loader.publishProcessData(resultObject);
        } else if (taskData.getType() == (LOADTYPE_JUDGE)) {
            ClientRecvObject clientRecvObject = MicrobbsConnector.isAbletoCreateMicrobbs(this, LoginUserManager.getLoginUser(configuration));
            resultObject = clientRecvObject;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                UsercanCreateMircobbsBo usercanCreateMircobbsBo = (UsercanCreateMircobbsBo) clientRecvObject.getClientData();
                boolean isAble = usercanCreateMircobbsBo.isAbletoCreateMicrobbs();
                if (isAble) {
                    Intent intent = new Intent(this, MicroBBSCreateActivity.class);
                    startActivity(intent);
                }
            } else {
                ClientMessageUtils.showErrorMessage(MicroBBSSearchActivity.this, clientRecvObject);
            }
        } else if (taskData.getType() == LOADTYPE_ISMEMBER) {
            ClientRecvObject userIsMircobbsMemberRecvObject = MicrobbsConnector
                    .checkIsMember(this, (((MicrobbsBo) taskData.getObjectData()).getId()), LoginUserManager.getLoginUser(configuration));
            loader.publishProcessData(userIsMircobbsMemberRecvObject);
            resultObject = userIsMircobbsMemberRecvObject;
        }
        return resultObject;
    }

    /**
     * For a search, success hides remindTv, a failed response shows the server message and a null
     * response shows the generic search error. For the eligibility check, only a failed response
     * with a non-empty message is reported.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object object, Object result) {
        TaskData taskData = (TaskData) object;
        if (taskData.getType() == LOADTYPE_SEARCH) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            if (clientRecvObject != null) {
                if (clientRecvObject.isSuccess()) {
                    remindTv.setVisibility(View.GONE);
                } else {
                    remindTv.setText(clientRecvObject.getMessage());
                    remindTv.setVisibility(View.VISIBLE);
                }
            } else {
                remindTv.setText(R.string.searcherror);
                remindTv.setVisibility(View.VISIBLE);
            }
        } else if (taskData.getType() == LOADTYPE_JUDGE) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            if (clientRecvObject != null && !clientRecvObject.isSuccess()) {
                if (!StringUtils.isEmpty(clientRecvObject.getMessage())) {
                    ClientMessageUtils.showErrorMessage(MicroBBSSearchActivity.this, clientRecvObject);
                }
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Opening a microbbs requires login; the list item is assumed to be a MicrobbsBo.
        if (LoginUserManager.isLogined(configuration)) {
            Object object = adapterView.getItemAtPosition(position);
            ActivityBuilder.showMicroBBSActivity(this, (MicrobbsBo) object, null);
        } else {
            ActivityBuilder.showLoginActivity(this, 2);
        }
    }

    @Override
    public void onNightModeChanged() {
        // Re-applies theme colours to the top bar, background, list, search box and remindTv, and
        // refreshes the list so existing rows redraw.
        upbarView.onNightModeChanged();
        findViewById(R.id.main).setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        EntityListView.initList(aysnListView);
        aysnListView.refresh();
        searchBox.onNightModeChanged();
        remindTv.setBackgroundResource(StyleUtils.getListItemBgRes(this));
        remindTv.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the list before the base class handles the rest of the state.
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存搜索主页的数据
        if (searchKey != null) {
            outState.putString("instance_search_key", searchKey);
            outState.putString("instance_state", String.valueOf(LOADTYPE_SEARCH));
        }
        // Saved even when no search has run; restoreInstanceState ignores it without a key.
        // getEntityList must return an ArrayList or this cast throws.
        outState.putSerializable("instance_data", (ArrayList) aysnListView.getEntityList());
        if (aysnListView.getPageEntity().getNextData() != null) {
            outState.putString("instance_page_next", (String) aysnListView.getPageEntity().getNextData());
        }
        // The footer status is always saved so the footer can be redrawn on restore.
        outState.putInt("instance_page_status", aysnListView.getPageEntity().getStatus());
    }

    @Override
    public void onUpbarButtonClick(View v, int index, String tabTag) {
        // Only the left top button is handled; it closes the screen and hides the keyboard.
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
            finish();
            ContextUtils.hideSoftInput(getApplicationContext(), editText);
        }
    }

    /**
     * Tells the user they are not a member. The neutral button opens MicroBBSApplyActivity with
     * the microbbs under "constant_data", and the negative button only closes the dialog.
     */
    private void showApplyDialog(final MicrobbsBo bo) {
        AlertDialog dialog = new AlertDialog.Builder(MicroBBSSearchActivity.this).setMessage(R.string.notmembertips)
                .setNeutralButton(R.string.applyjoin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(MicroBBSSearchActivity.this, MicroBBSApplyActivity.class);
                        intent.putExtra("constant_data", bo); // 将微吧的传进去
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

}
