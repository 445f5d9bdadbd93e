/*
 * Hosts a friend-list fragment and refreshes it after the user returns from a screen opened from
 * it. onCreate copies the launching intent's extras into the fragment's arguments and attaches the
 * fragment to the layout's content container. startActivityForResult records whether a refresh
 * will be needed, and onResume acts on that flag once and then clears it. onDataSetChanged, called
 * through the adapter listener interface, refreshes the fragment straight away.
 */
package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RelationListViewAdapter;
import cn.ralvonex.light.fragment.FriendListFragment;
import cn.ralvonex.light.my.profile.MyProfileActivity;
import cn.ralvonex.light.ui.FragmentActivityBase;
import cn.ralvonex.util.SystemBarCompatUtils;

/**
 * 好友列表 粉丝列表
 */
public class FriendListActivity extends FragmentActivityBase implements RelationListViewAdapter.OnDataSetChangedListener {

    private final static String TAG = FriendListActivity.class.getSimpleName();
    private FriendListFragment mFriendListFragment;
    private boolean isDataChanged;

    @Override
    public void finish() {
        // The soft keyboard is hidden after finishing, using the decor view's window token;
        // peekDecorView returns null when no decor view has been created, so the keyboard is left
        // alone in that case.
        super.finish();
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setting the fragment needs travels in this bundle: the type only when non-empty, a
        // title that falls back to friend_center, a user id defaulting to -1, the launch parent,
        // pinyin sorting defaulting to false and a page size defaulting to 0.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("constant_type"))) {
            bundle.putString("constant_type",
                    getIntent().getStringExtra("constant_type"));
        }
        String title = getString(R.string.friend_center);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("constant_title"))) {
            title = getIntent().getStringExtra("constant_title");
        }
        int userId = getIntent().getIntExtra("constant_userid", -1);
        bundle.putInt("constant_userid", userId);
        bundle.putString("constant_title", title);
        bundle.putString("Launch_parent", getIntent().getStringExtra("Launch_parent"));
        bundle.putBoolean("IS_PINYIN_SORTED",
                getIntent().getBooleanExtra("IS_PINYIN_SORTED", false));
        bundle.putInt("PAGESIZE", getIntent().getIntExtra("PAGESIZE", 0));
        mFriendListFragment = new FriendListFragment();
        // The layout must be set before the transaction runs so that the R.id.content container
        // the fragment is added to exists.
        setContentView(R.layout.activity_frame_layout);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this,findViewById(R.id.main));
        mFriendListFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content, mFriendListFragment);
        fragmentTransaction.commit();
        // Starts cleared so that the first onResume after creation does not trigger an extra
        // reload.
        isDataChanged = false;
    }


    @Override
    public void onDataSetChanged() {
        // Refreshes at once, unlike the deferred reload that onResume performs from isDataChanged.
        mFriendListFragment.onRefresh();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set only by startActivityForResult, so the reload happens once per return from a
        // launched screen and the flag is reset straight after.
        if (isDataChanged) {
            mFriendListFragment.onRefreshData(true, 1, true);
            isDataChanged = false;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle bundle) {
        super.startActivityForResult(intent, requestCode, bundle);
        // The shared static flag becomes true only while the fragment shows the "follow" view,
        // letting the profile screen know its relation data may have changed.
        MyProfileActivity.isRelationChanged = "follow".equals(mFriendListFragment.getCurrentViewType());
        // When launched from RalvonexAccountListInfoActivity, returning to this screen never
        // triggers a refresh.
        if ("RalvonexAccountListInfoActivity".equals(mFriendListFragment.getCurrentLaunchParent())) {
            isDataChanged = false;
        } else {
            // Only the "fans" and "friend" views are reloaded on return; any other view type
            // leaves the list as it is.
            isDataChanged = "fans".equals(mFriendListFragment.getCurrentViewType())
                    || "friend".equals(mFriendListFragment.getCurrentViewType());
        }

    }
}
