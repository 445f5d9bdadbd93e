/*
 * Lets the logged-in user pick people, either from their whole friend list or from a people
 * search. It passes the picked ids and names, with the MicrobbsBo it was started with, to
 * MicroBBSInviteActivity. Both loads run through LoadDataAsyncTaskEx with a TaskData whose type
 * picks the work in onGetAsyncLoadData. The value each load publishes is read back as objects[0]
 * in onAsyncLoadUpdateDataProcess, which refills mEntitylist for the FriendAdapter. The selection
 * lives in selectedFriends, which the adapter also holds. It is cleared before every load, and a
 * RESULT_OK from the invite screen closes this screen too.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.PeopleBo;
import cn.ralvonex.bo.PeopleList;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.FriendAdapter;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.microbbs.MicroBBSInviteActivity;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.SearchBox;
import cn.ralvonex.network.SearchConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友界面
 * 
 */
public class FriendSelectActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener, SearchBox.ISearchBoxTextListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = FriendSelectActivity.class.getSimpleName();
    /**
     * Type tags carried in TaskData so the shared async callbacks can tell a friend-list load from
     * a search.
     */
    private static final int LOADTYPE_FRIENDS = 1111;
    private static final int LOADTYPE_SEARCH = 1112;
    /**
     * Fallback friend count used as the page size when the real count can't be read.
     */
    private static final int MAX_FIRENDS_NUM = 500;
    /**
     * Request code for the invite screen; a RESULT_OK with this code finishes this activity.
     */
    private final static int REQUESTCODE_INVITE = 1154;

    private EditText editText;
    private AvatarAdapterHelper avatarAdapterHelper;
    private UpbarView upbarView;
    private SearchBox searchBox;
    private EmptyViewHelper mEmptyViewHelper;
    private ListView mListView;
    /**
     * Backing list handed to FriendAdapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same list object.
     */
    private final List<Entity> mEntitylist = new ArrayList<Entity>();
    private FriendAdapter listAdapter;
    private User loginUser;
    private String searchKey;
    /**
     * Selected people as user id to display name; the same instance is given to FriendAdapter, so
     * notifyDataSetChanged is enough to redraw the check state after a toggle.
     */
    private final SparseArray<String> selectedFriends = new SparseArray<String>();
    private Configuration configuration = null;
    /**
     * Read from the "constant_data" extra and forwarded unchanged to the invite screen.
     */
    private MicrobbsBo microbbsBo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_select_main);
        microbbsBo = (MicrobbsBo) getIntent().getSerializableExtra("constant_data");
        configuration = ApplicationController.getConfiguration(this);
        // loginUser must be set before initView builds the adapter and before loadData, since the
        // friend load queries with it.
        loginUser = LoginUserManager.getLoginUser(configuration);
        avatarAdapterHelper = new AvatarAdapterHelper(this);
        initView();
        loadData(false);
        // Runs after initView because it styles upbarView, searchBox and mListView, which are null
        // before then.
        onNightModeChanged();
    }

    private void clearSelected() {
        // Called before every load so ids picked from the previous list don't stay selected after
        // the rows are replaced.
        selectedFriends.clear();
    }

    /**
     * Blocking network call, so it only runs from onGetAsyncLoadData. It returns MAX_FIRENDS_NUM
     * when the reply is null, unsuccessful or not a RalvonexUserBo, so a failed lookup still asks
     * for up to 500 friends.
     */
    private int getFriendsCount(final User user) {
        ClientRecvObject clientRecvObject = RelationConnector.getUserInfo(FriendSelectActivity.this, user, user.getLoginId());
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            Object clientObject = clientRecvObject.getClientData();
            if (clientObject instanceof RalvonexUserBo) {
                RalvonexUserBo ralvonexUserBo = (RalvonexUserBo) clientObject;
                return ralvonexUserBo.getFriendCount();
            }
        }
        return MAX_FIRENDS_NUM;
    }

    private void initView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        mListView = (ListView) findViewById(R.id.friends_list);
        mListView.setOnItemClickListener(this);
        searchBox = (SearchBox) findViewById(R.id.searchbox);
        searchBox.setListener(this);
        searchBox.setSearchBoxTextListener(this);
        editText = searchBox.getEditText();
        listAdapter = new FriendAdapter(this, loginUser, mEntitylist, avatarAdapterHelper, null, selectedFriends, true);
        mListView.setAdapter(listAdapter);
        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        // The empty view starts disabled; it is only switched to an error tip when a friend load
        // yields nothing or is canceled.
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
    }

    private void loadData(boolean isdeal) {
        clearSelected();
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, configuration, FriendSelectActivity.this, new TaskData(LOADTYPE_FRIENDS, null), getString(R.string.loading));
        loadDataAsyncTaskEx.execute();
    }

    private void search() {
        String searchText = editText.getText().toString();
        // Rejects both an empty field and one holding only spaces, for example "   ", with a toast
        // and no request.
        if (TextUtils.isEmpty(searchText) || TextUtils.isEmpty(searchText.trim())) {
            ContextUtils.showToast(this, R.string.search_info);
            return;
        }
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnection);
            return;
        }
        // The key is kept untrimmed and travels to the background load inside TaskData rather than
        // being read from the field again.
        searchKey = searchText;
        editText.clearFocus();
        ContextUtils.hideSoftInput(this, editText);
        clearSelected();
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, configuration, FriendSelectActivity.this, new TaskData(LOADTYPE_SEARCH, searchKey), getString(R.string.loading));
        loadDataAsyncTaskEx.execute();
    }

    /**
     * Asks for the friend count first, then requests page 1 with that count as the page size so
     * the whole list comes in one call. For example, a count of 37 becomes getMyFriends(this, 37,
     * 1, user). A count of 0 or less skips the request, and peoples stays null.
     */
    private List<Entity> updateFriends(final LoadDataAsyncTask task, User user) {
        int total = getFriendsCount(user);
        List<Entity> peoples = null;
        if (total > 0) {
            ClientRecvObject clientRecvObject = RelationConnector.getMyFriends(this, total, 1, user);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                Object clientObject = clientRecvObject.getClientData();
                if (clientObject != null && clientObject instanceof EntityBoList) {
                    EntityBoList fEntityBoList = (EntityBoList) clientObject;
                    if (fEntityBoList.getEntityList() != null) {
                        peoples = fEntityBoList.getEntityList();
                    }
                }
            }
        }
        // The list is published even when null, so the UI side can show the empty-friends tip.
        if (task != null) {
            task.publishProcessData(peoples);
        }
        return peoples;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUESTCODE_INVITE) {
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAsyncLoadUpdateDataProcess(Object object, Object... objects) {
        TaskData taskData = (TaskData) object;
        // Friend loads replace the list only when it is non-empty; a null or empty result shows
        // the error empty view with the no-friends tip instead.
        if (taskData.getType() == LOADTYPE_FRIENDS) {
            List<Entity> friends = (List<Entity>) objects[0];
            if (friends != null && friends.size() > 0) {
                mEntitylist.clear();
                mEntitylist.addAll(friends);
                listAdapter.notifyDataSetChanged();
            } else {
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.empty_friend);
            }
        } else if (taskData.getType() == LOADTYPE_SEARCH) {
            ClientRecvObject clientObject = (ClientRecvObject) objects[0];
            if (clientObject != null && clientObject.isSuccess()) {
                // On success the client data is cast to PeopleList, so the search reply is
                // expected to carry that type.
                PeopleList peopleList = (PeopleList) clientObject.getClientData();
                List<Entity> friends = peopleList.getList();
                if (friends != null && friends.size() > 0) {
                    mEntitylist.clear();
                    mEntitylist.addAll(friends);
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                ClientMessageUtils.showErrorMessage(this, clientObject);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.searchiv) {
            search();
        }
        // The clear icon closes the screen when the field is empty; otherwise it runs a search
        // with the current text.
        if (resId == R.id.cleariv) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                finish();
            } else {
                search();
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object object) {
        TaskData taskData = (TaskData) object;
        // The friend branch also returns the list, but only the published copy is used, since
        // onGetAsyncLoadDataCompleted does nothing.
        if (taskData.getType() == LOADTYPE_FRIENDS) {
            return updateFriends(loadDataAsyncTask, loginUser);
        } else if (taskData.getType() == LOADTYPE_SEARCH) {
            String searchKey = (String) taskData.getObjectData();
            // A search asks for page 1 with up to 50 people and hands the raw reply on unparsed.
            ClientRecvObject clientObject = SearchConnector.searchPeople(this, searchKey, 50, 1);
            loadDataAsyncTask.publishProcessData(clientObject);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {
        TaskData taskData = (TaskData) object;
        // Only a canceled friend load shows the empty tip; a canceled search leaves the list as it
        // was.
        if (taskData.getType() == LOADTYPE_FRIENDS) {
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(R.string.empty_friend);
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Friend-list rows are RalvonexUserBo, while search rows are PeopleBo. Both toggle the same
        // id-to-name map.
        Entity item = (Entity) parent.getItemAtPosition(position);
        if (item instanceof RalvonexUserBo) {
            RalvonexUserBo user = (RalvonexUserBo) item;
            int loginId = user.getId();
            // Toggle: a second tap on a selected row removes its id, and a first tap stores id and
            // name.
            if (selectedFriends.get(loginId) != null) {
                selectedFriends.remove(loginId);
            } else {
                selectedFriends.put(loginId, user.getName());
            }
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        } else if (item instanceof PeopleBo) {
            // PeopleBo is turned into a RalvonexUserBo so both row types store the same id and name
            // pair.
            PeopleBo peopleBo = (PeopleBo) item;
            RalvonexUserBo user = new RalvonexUserBo();
            user.setName(peopleBo.getUserName());
            user.setId(peopleBo.getUserId());
            int loginId = user.getUserId();
            // Same toggle as for friend rows, keyed by the id copied from the PeopleBo.
            if (selectedFriends.get(loginId) != null) {
                selectedFriends.remove(loginId);
            } else {
                selectedFriends.put(loginId, user.getName());
            }
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies the current day or night styling to the bar, search box and list, then redraws
        // the rows.
        upbarView.onNightModeChanged();
        searchBox.onNightModeChanged();
        EntityListView.initList(mListView);
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text made only of spaces counts as empty for showing the search text.
        if (s.toString().trim().length() > 0) {
            searchBox.showSearchText(true);
        } else {
            searchBox.showSearchText(false);
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int action, String text) {
        // 0: left button, 1: right button
        if (action == 0) {
            finish();
        } else if (action == 1) {
            // Pressing the right button with nothing selected only shows a toast and stays on this
            // screen.
            if (selectedFriends == null || selectedFriends.size() < 1) {
                ContextUtils.showToast(this, R.string.selectednofriend);
                return;
            }
            final Intent intent = new Intent(this, MicroBBSInviteActivity.class);
            intent.putExtra("constant_data", microbbsBo);
            List<RalvonexUserBo> userList = new ArrayList<RalvonexUserBo>();
            // Rebuilds plain RalvonexUserBo objects from the map; SparseArray keys iterate in
            // ascending order, so the list is sorted by id.
            for (int i = 0; i < this.selectedFriends.size(); i++) {
                int id = selectedFriends.keyAt(i);
                String name = selectedFriends.valueAt(i);
                RalvonexUserBo user = new RalvonexUserBo();
                user.setId(id);
                user.setName(name);
                userList.add(user);
            }
            // Cast to ArrayList so the list can be put as a Serializable extra.
            intent.putExtra("constant_user", (ArrayList) userList);
            // Started for a result so that onActivityResult can close this screen once the invite
            // succeeds.
            startActivityForResult(intent, REQUESTCODE_INVITE);
        }
    }
}
