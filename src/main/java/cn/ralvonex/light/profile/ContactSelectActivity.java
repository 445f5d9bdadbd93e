/*
 * Lets the logged-in user pick from their relation list. In one mode a single tapped friend's name
 * and id are returned at once; in the other, several checked users' names are joined and returned
 * by the up bar's second button. Loading goes through LoadDataAsyncTaskEx with this activity as
 * its listener, so the task's callbacks land in the AsyncLoadDataListenerEx methods below.
 * onGetAsyncLoadData publishes the cached database list first and may then fetch from the network,
 * and each published list arrives in onAsyncLoadUpdateDataProcess, which creates the list adapter
 * on the first arrival. Search box text goes to the adapter's filter, which matches on user name
 * or pinyin, and the result stays RESULT_CANCELED unless a selection finishes the screen.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.SimpleUser;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ContactListAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.SearchBox;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.CustomFilter;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.data.RelationUserDBDataManager;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

public class ContactSelectActivity extends ActivityExBase
        implements SearchBox.ISearchBoxTextListener, AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener {
    public static final String CONTACT_SELECT_FRIEND = "contact_select_friend";

    private static final String TAG = ContactSelectActivity.class.getSimpleName();
    private static final int MAX_FOLLOWING_NUM = 500;
    private static int RELATIONPAGESIZE = 50;
    private SearchBox mSearchBox;

    private ListView mListView;
    private ContactListAdapter listAdapter;
    private ConfigurationEx configuration;
    private AvatarAdapterHelper avatarAdapterHelper;
    private UpbarView upbarView;

    /**
     * Read from the CONTACT_SELECT_FRIEND extra in onCreate. True means a single tap returns that
     * user; false means taps toggle check boxes and the up bar's second button returns all
     * selected names.
     */
    private boolean mIsSelectFriend = false;

    private void initUpbarView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
    }

    private void initViews() {
        mSearchBox = (SearchBox) findViewById(R.id.searchbox);
        mListView = (ListView) findViewById(R.id.friends_list);
        mListView.setOnItemClickListener(this);
        mSearchBox.setSearchBoxTextListener(this);
        mSearchBox.showSearchText(true);
        mSearchBox.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.cleariv) {
                    mSearchBox.clearText();
                }
            }
        });
        // Sets the default result, so leaving by back or by the up bar's first button reports
        // RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * onGetAsyncLoadData reads its load key as this manual-request flag.
     */
    private void loadData(boolean isManualRequest) {
        new LoadDataAsyncTaskEx(this, configuration, this, isManualRequest, getString(R.string.loading)).execute();
    }

    private void match(String keyword) {
        if (listAdapter != null) {
            listAdapter.getFilter().filter(keyword);
        }
    }

    private String mergeToString(List<SimpleUser> userlist) {
        StringBuilder sb = new StringBuilder();
        if (userlist != null) {
            for (SimpleUser user : userlist) {
                if (sb.length() > 0) {
                    sb.append(" @");
                }
                sb.append(user.getUserName());
            }
        }
        return sb.toString();
    }

    /**
     * Fetches the full relation list from the network. On success with a non-null list it
     * stores the list for this login id, and publishes it when asyncTask is non-null. It returns
     * the list, or null on failure.
     */
    private List<SimpleUser> updateRelationFollows(LoadDataAsyncTask asyncTask, User loginedUser) {
        ClientRecvObject clientObject =
                RelationConnector.getAllRelationList(ContactSelectActivity.this, loginedUser);
        if (clientObject != null && clientObject.isSuccess()) {
            List<SimpleUser> userlist = (List<SimpleUser>) clientObject.getClientData();
            if (userlist != null) {
                // The list is published before the database write, so it reaches the screen before
                // the store is updated.
                if (asyncTask != null) {
                    asyncTask.publishProcessData(userlist);
                }
                RelationUserDBDataManager
                        .updateAllUserList(this, loginedUser.getLoginId(), userlist);
            }
            return userlist;
        }
        return null;
    }

    /**
     * Returns null at once when no user is logged in. Otherwise a non-empty cached list is
     * published first so the screen fills without waiting. A manual request then fetches from the
     * network and returns that result. An automatic one starts a plain thread that refreshes only
     * the database, passing no task so nothing more is published, and returns null.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, final Object loadDatakey) {
        ConfigurationEx configuration = ApplicationController.getConfiguration(this);
        if (!LoginUserManager.isLogined(configuration)) {
            return null;
        }
        final User loginedUser = LoginUserManager.getLoginUser(configuration);
        // The load key is unboxed as the manual flag, so a null key or a non-Boolean key would
        // throw here.
        boolean isManualRequest = (Boolean) loadDatakey;

        List<SimpleUser> dbList = RelationUserDBDataManager.getAllUserList(this, loginedUser.getLoginId());
        boolean isreloaded = false;
        if (dbList != null && dbList.size() > 0) {
            asyncTask.publishProcessData(dbList);
            if (isManualRequest) {
                return updateRelationFollows(asyncTask, loginedUser);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateRelationFollows(null, loginedUser);
                    }
                }).start();
                return null;
            }
        }

        // isreloaded is still false at this point, so with an empty or missing cache both manual
        // and automatic requests fetch from the network and publish the fetched list through
        // asyncTask.
        if (isreloaded && !isManualRequest) {
            return null;
        } else {
            return updateRelationFollows(asyncTask, loginedUser);
        }
    }

    @Override
    public synchronized void onAsyncLoadUpdateDataProcess(Object loadDataKey, Object... objects) {
        List<Entity> userList = (List<Entity>) objects[0];
        if (listAdapter == null) {
            listAdapter = new ContactListAdapter(this, userList, avatarAdapterHelper, mIsSelectFriend);
            listAdapter.setCustomeFilter(new CustomFilter() {
                @Override
                public boolean isMatch(String key, String filterKey, Object entity) {
                    if (entity instanceof SimpleUser) {
                        SimpleUser simpleUser = (SimpleUser) entity;
                        //进行模糊匹配
                        String userName = simpleUser.getUserName();
                        String pingYing = simpleUser.getPingYing();
                        if (pingYing != null) {
                            if (userName.contains(key) || pingYing.contains(key)) {
                                return true;
                            }
                        } else {
                            return userName.contains(key);
                        }
                    }
                    return false;
                }
            });
            mListView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object loadDataKey, Object object) {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object loadDataKey) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_select_main);
        configuration = ApplicationController.getConfiguration(this);
        mIsSelectFriend = getIntent().getBooleanExtra(CONTACT_SELECT_FRIEND, false);
        avatarAdapterHelper = new AvatarAdapterHelper(this);
        initUpbarView();
        initViews();
        loadData(false);
        // Runs only after initUpbarView and initViews, because it uses upbarView and mListView.
        onNightModeChanged();
        // The edit text starts as InputType.TYPE_NULL so the soft keyboard does not open with the
        // screen. The first touch restores the saved type and requests focus, and returning false
        // lets the touch continue to the view as usual.
        final int inputType = mSearchBox.getEditText().getInputType();
        mSearchBox.getEditText().setInputType(InputType.TYPE_NULL);
        mSearchBox.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mSearchBox.getEditText().setInputType(inputType);
                mSearchBox.getEditText().requestFocus();
                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In single-friend mode the tapped user's name and id go back under constant_username and
        // constant_userid with RESULT_OK. Otherwise only the row's check box is toggled and the
        // screen stays open.
        Entity relation = (Entity) adapterView.getItemAtPosition(position);
        if (relation instanceof SimpleUser) {
            SimpleUser selectedUser = (SimpleUser) relation;
            if (mIsSelectFriend) {
                Intent intent = new Intent();
                intent.putExtra("constant_username", selectedUser.getUserName());
                intent.putExtra("constant_userid", selectedUser.getUserId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.selected);
                if (checkBox != null) {
                    checkBox.toggle();
                }
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        EntityListView.initList(mListView);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The hint text shows only while the trimmed text is empty, but the filter receives the
        // untrimmed text, so typing only spaces still filters by those spaces.
        if (s.toString().trim().length() > 0) {
            mSearchBox.showSearchText(false);
        } else {
            mSearchBox.showSearchText(true);
        }
        match(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onUpbarButtonClick(View button, int index, String label) {
        if (index == 0) {
            finish();
        } else if (index == 1) {
            // Done button: with no adapter yet or nothing selected, a toast is shown and the
            // screen stays open. Otherwise the merged names alone are returned under
            // constant_username with RESULT_OK; no user ids are sent in this mode.
            if (listAdapter == null || listAdapter.getSelectUser().size() == 0) {
                ContextUtils.showToast(this, R.string.selectednofriend);
                return;
            }
            List<SimpleUser> selectedUserList = listAdapter.getSelectUser();
            Intent intent = new Intent();
            // 点击了完成按钮
            String names = mergeToString(selectedUserList);
            intent.putExtra("constant_username", names);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
