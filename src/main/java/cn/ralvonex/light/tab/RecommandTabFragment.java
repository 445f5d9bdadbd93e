/*
 * Hosts one RecommandView, created with argument 1, in the content frame and reloads it by
 * classification. Classification changes arrive through the action bar's grid callback in
 * onChanged: it notifies an optional listener, stores the value and refreshes the view.
 * refreshPrefer reloads with the stored value. EventBus delivers User posts for login refresh and
 * Integer posts, and only the value 1 has an effect.
 */
package cn.ralvonex.light.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ForumActionBarController;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.RecommandView;

import de.greenrobot.event.EventBus;

/**
 * 精华
 */
public class RecommandTabFragment extends TabFragmentBase implements ForumActionBarController.OnGridViewChangedEventListener {
    private FrameLayout content;
    private RecommandView mRecommendView;
    /**
     * Last classification received; it is an empty string until the first onChanged, and
     * refreshPrefer reuses it.
     */
    private String recommendClassify = "";
    private OnRecommendClassifyListener onRecommendClassifyListener;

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
        mRecommendView = new RecommandView(getActivity(), 1);
        content.addView(mRecommendView);
        onNightModeChanged();
    }

    @Override
    public void onChanged(String classify, int subposition, Entity entity) {
        if (onRecommendClassifyListener != null) {
            onRecommendClassifyListener.onClassifyChanged(subposition, classify);
        }
        recommendClassify = classify;
        if (mRecommendView != null) {
            mRecommendView.clickToRefresh(classify);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mRecommendView != null) {
            mRecommendView.onDestroy();
        }
    }

    public void onEventMainThread(User user) {
        if (mRecommendView != null) {
            mRecommendView.onLoginStatusChanged();
        }
    }

    @Override
    public void onNightModeChanged() {
        int appBackgroundColor = StyleUtils.getAppBackgroundColor(getActivity());
        content.setBackgroundColor(appBackgroundColor);
        mRecommendView.onNightModeChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRecommendView != null) {
            // Pausing is posted to the view, so its onPause runs after the current main-thread
            // message rather than inside the fragment's pause.
            mRecommendView.post(() -> pauseRecommendView());
        }
    }

    private void pauseRecommendView() {
        mRecommendView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshPrefer() {
        if (mRecommendView != null) {
            mRecommendView.clickToRefresh(recommendClassify);
        }
    }

    /**
     * Implemented by whoever must mirror classification changes; it receives the grid sub-position
     * and the classification string.
     */
    public interface OnRecommendClassifyListener {
        void onClassifyChanged(int position, String classify);
    }

    public void setOnRecommendClassifyListener(OnRecommendClassifyListener onRecommendClassifyListener) {
        this.onRecommendClassifyListener = onRecommendClassifyListener;
    }

    /**
     * EventBus sends every posted Integer here; only 1 acts, and only once the view exists.
     */
    public void onEventMainThread(Integer position) {
        if (position == 1) {
            if (mRecommendView != null) {
                mRecommendView.setBeZierViewEnable();
            }
        }
    }

}
