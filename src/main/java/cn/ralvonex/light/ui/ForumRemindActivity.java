/*
 * Hosts ForumRemindFragment and keeps the upbar's right button in step with the fragment's select
 * mode. onCreate runs in a fixed order: views first, then the fragment, then night-mode colours.
 * Because the views come first, the button's first label is computed while fRemind is still null.
 * The right button and the back key both toggle select mode and then recompute the label. Back
 * only leaves the screen when the list is not in select mode.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.ForumRemindFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;

/**
 * 论坛提醒页面: hosts ForumRemindFragment. The upbar's right button switches the list between
 * browsing and selecting reminds to clear or delete; its text follows the fragment's mode.
 */
public class ForumRemindActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener {
    private UpbarView mUpbarView;
    private View mMainView;
    /**
     * Null until initFramgentList runs, so every use checks it first.
     */
    private ForumRemindFragment fRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_remind);
        initialView();
        initFramgentList();
        onNightModeChanged();
    }

    private void initFramgentList() {
        fRemind = ForumRemindFragment.newInstance();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace drops any fragment already in R.id.content. commit schedules the transaction
        // rather than running it at once.
        transaction.replace(R.id.content, fRemind);
        transaction.commit();
    }

    private void initialView() {
        this.mMainView = findViewById(R.id.main);
        this.mUpbarView = findViewById(R.id.top);
        this.mUpbarView.setUpbarCallbackListener(this);
        // fRemind is still null at this point, so the first label is always "edit".
        setUpbarViewImageStatus();
    }

    /**
     * Shows "cancel" on the right button while the list is in select mode, "edit" otherwise.
     */
    public void setUpbarViewImageStatus() {
        boolean selectMode = fRemind != null && fRemind.isSelectMode();
        this.mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        this.mUpbarView.setRightButtonText(selectMode ? R.string.cancel : R.string.edit);
    }

    @Override
    public void onUpbarButtonClick(View buttonView, int index, String buttonName) {
        // Index 0 is the left button. It calls super.onBackPressed directly, which bypasses this
        // class's override, so the screen leaves even in select mode.
        if (index == 0) {
            super.onBackPressed();
        } else if (fRemind != null) {
            fRemind.changeSelectMode();
            setUpbarViewImageStatus();
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode, back only leaves select mode and refreshes the label.
        if (fRemind != null && fRemind.isSelectMode()) {
            fRemind.changeSelectMode();
            setUpbarViewImageStatus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNightModeChanged() {
        this.mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        this.mUpbarView.onNightModeChanged();
        if (fRemind != null)
            fRemind.onNightModeChanged();
        onNightModeChangedCoverView();
    }
}
