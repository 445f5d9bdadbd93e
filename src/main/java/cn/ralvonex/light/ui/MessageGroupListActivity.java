/*
 * Hosts the private-message list: it adds a MessageGroupListFragment to R.id.content on first
 * creation, pads the layout for the immersive status bar, and applies the night-mode cover view at
 * creation and on every night-mode change.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.MessageGroupListFragment;
import cn.ralvonex.util.SystemBarCompatUtils;

/**
 * 私信列表界面
 */
public class MessageGroupListActivity extends FragmentActivityBase {

    /**
     * Set only when the fragment is first added; after recreation it stays null.
     */
    private MessageGroupListFragment mMessageGroupListFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));

        // The fragment is added to R.id.content only on first creation; on recreation the restored one is kept.
        if (savedInstanceState == null) {
            mMessageGroupListFragment = new MessageGroupListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, mMessageGroupListFragment);
            transaction.commit();
        }
        // Called once here so the current mode is applied at startup.
        onNightModeChanged();
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        onNightModeChangedCoverView();
    }
}
