/*
 * Shows the follows screen: an UpbarView titled R.string.follows with no right button, above a
 * TYAttentionFragment in R.id.content. initFragment reuses the fragment the FragmentManager
 * already holds in that container and adds a new one only when none is found, so recreation does
 * not stack a second copy. Tapping the left button, id 0, closes the screen.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ralvonex.fragment.TYAttentionFragment;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.util.SystemBarCompatUtils;

public class MarkListMessageActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener {
    private UpbarView mUpbarView;
    private TYAttentionFragment newMicroBBSTabFragment = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_list);
        // Pads the main view so content clears the immersive status bar.
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this,findViewById(R.id.main));
        initUpbarView();
        initFragment();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (newMicroBBSTabFragment == null) {
            newMicroBBSTabFragment = (TYAttentionFragment) fragmentManager.findFragmentById(R.id.content);
        }
        if (newMicroBBSTabFragment == null) {
            newMicroBBSTabFragment = new TYAttentionFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.content, newMicroBBSTabFragment);
            ft.commit();
        }
        // Runs after the fragment is in place, and mUpbarView is already set by initUpbarView, so
        // the bar is restyled too.
        onNightModeChanged();
    }

    private void initUpbarView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setVisibility(View.VISIBLE);
        mUpbarView.setWindowTitle(R.string.follows);
        mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
        mUpbarView.setUpbarCallbackListener(this);
    }
    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        if (mUpbarView != null) {
            mUpbarView.onNightModeChanged();
        }
        onNightModeChangedCoverView();
    }

    /**
     * Only button id 0, the left back button, acts; other ids are ignored.
     */
    @Override
    public void onUpbarButtonClick(View view, int buttonId, String tag) {
        // 左侧返回按钮
        if (buttonId == 0) {
            finish();
        }
    }
}
