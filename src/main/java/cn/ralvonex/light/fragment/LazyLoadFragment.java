/*
 * Defers a subclass's data loading until the page both has a view and is visible to the user.
 * Whichever of onCreateView or setUserVisibleHint sees both conditions first calls lazyload, and
 * mIsFirst keeps it to once per view lifetime. The inflated root is kept and reused when the view
 * is created again, and initView runs each time.
 */
package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyLoadFragment extends BaseFragment {
    protected View mRootView;
    /**
     * Set once lazyload has run for the current view. It is cleared in onDestroyView and onDestroy
     * so that a recreated view loads again.
     */
    public boolean mIsFirst;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null)
            mRootView = inflater.inflate(getLayoutResource(), container, false);
        initView();

        if (getUserVisibleHint() && !mIsFirst) {
            mIsFirst = true;
            lazyload();
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsFirst = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsFirst = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint can arrive before onCreateView. In that case mRootView is still null,
        // and onCreateView makes the call later instead.
        if (isVisibleToUser && !mIsFirst && mRootView != null) {
            mIsFirst = true;
            lazyload();
        }
    }

    protected abstract int getLayoutResource();

    protected abstract void initView();

    protected void lazyload() {
    }
}
