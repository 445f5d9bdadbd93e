/*
 * Shows one HotQATabView inside the layout's content frame; it is built in initContentView and
 * then coloured for night mode. EventBus User posts refresh its login state. Resume work is posted
 * to the view, and refreshPrefer lets callers reload it.
 */
package cn.ralvonex.light.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.HotQATabView;

import de.greenrobot.event.EventBus;

/**
 * 在问首页
 */

public class HotQATabFragment extends TabFragmentBase {
    private FrameLayout content;
    private HotQATabView mHotQATabView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recommand_list;
    }

    @Override
    protected TabEnum getTab() {
        return null;
    }

    @Override
    protected void initContentView(View root, Bundle savedInstanceState) {
        content = root.findViewById(R.id.content);
        // content must be found and the view added before onNightModeChanged, which uses both.
        mHotQATabView = new HotQATabView(getActivity());
        content.addView(mHotQATabView);
        onNightModeChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, before the view's own onDestroy runs.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mHotQATabView != null) {
            mHotQATabView.onDestroy();
        }
    }

    public void onEventMainThread(User user) {
        if (mHotQATabView != null) {
            mHotQATabView.onLoginStatusChanged();
        }
    }

    @Override
    public void onNightModeChanged() {
        int appBackgroundColor = StyleUtils.getAppBackgroundColor(getActivity());
        // Requires that initContentView has run, since both content and the view are dereferenced.
        content.setBackgroundColor(appBackgroundColor);
        mHotQATabView.onNightModeChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHotQATabView != null) {
            // Posting defers the view's onResume until the current main-thread message has
            // finished.
            mHotQATabView.post(new Runnable() {
                @Override
                public void run() {
                    mHotQATabView.onResume();
                }
            });
        }
    }

    public void refreshPrefer() {
        if (mHotQATabView != null) {
            mHotQATabView.clickToRefresh();
        }
    }

}
