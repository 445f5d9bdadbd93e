/*
 * Hosts one MicroBBSTabFragment and forwards theme changes to it before recolouring the cover
 * view. onCreate puts a new fragment instance into fragment_container each time, replacing any
 * restored one. The back key finishes the activity explicitly and still passes the event to the
 * base class, and onStop calls the fragment's onDetach directly.
 */
package cn.ralvonex.light.microbbs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.ralvonex.light.R;
import cn.ralvonex.light.tab.MicroBBSTabFragment;
import cn.ralvonex.light.ui.FragmentActivityBase;

/**
 * 微吧的Tab主页面
 */
public class MicroBBSTabActivity extends FragmentActivityBase {
    private MicroBBSTabFragment microBBSTabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microbbs_tab_act);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        microBBSTabFragment = new MicroBBSTabFragment();
        // replace rather than add, so a fragment restored by the system does not stay stacked
        // under the new one.
        transaction.replace(R.id.fragment_container, microBBSTabFragment);
        transaction.commit();
        onNightModeChangedCoverView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNightModeChanged() {
        microBBSTabFragment.onNightModeChanged();
        onNightModeChangedCoverView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        microBBSTabFragment.onDetach();
    }
}
