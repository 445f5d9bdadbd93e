/*
 * Base for the steps of the microbbs creation flow. It binds the hosting activity as the listener
 * that receives each step's data, repaints the main view on night-mode change, and accepts Next by
 * default.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.view.View;

import cn.ralvonex.light.microbbs.MicroBBSCreateActivity;
import cn.ralvonex.light.module.OnDataUpdateListener;
import cn.ralvonex.light.util.StyleUtils;

public class MicrobbsCreateBaseFragment extends BaseFragment implements MicroBBSCreateActivity.OnNextClickListener {

    protected OnDataUpdateListener onDataUpdateListener;

    protected View                 mainView;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any activity that does not implement OnDataUpdateListener fails here at attach time, so
        // subclasses can call onDataUpdateListener without a null or type check.
        try {
            onDataUpdateListener = (OnDataUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onDataUpdateListener");
        }
    }

    @Override
    public void onNightModeChanged() {
        if (mainView != null) {
            int gapViewBgRes = StyleUtils.getGapViewBgRes(getActivity());
            mainView.setBackgroundColor(getResources().getColor(gapViewBgRes));
        }
    }

    @Override
    public boolean onNextClick() {
        return true;
    }

}
