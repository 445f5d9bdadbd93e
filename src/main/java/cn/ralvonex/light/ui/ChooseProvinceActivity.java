/*
 * Hosts a province picker: the activity sets up its top bar, adds the picker fragment into the
 * content container and applies night-mode styling to the bar and cover view. A static helper
 * reads the last chosen province back from the data cache under a fixed key.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.ChooseProvinceFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.util.SystemBarCompatUtils;

public class ChooseProvinceActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Cache key read by getLastChooseProvince.
     */
    public static final String PROVINCE_KEY = "last_choose_province";
    private ChooseProvinceFragment fragment;
    private UpbarView mUpbarView;

    public static ForumSection getLastChooseProvince(Context context) {
        // Returns null when nothing is cached under the key or the entry holds no data; otherwise
        // the cached data is cast to ForumSection, so any other type stored under this key throws
        // ClassCastException.
        EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(context, PROVINCE_KEY);
        if (entityCacheject != null && entityCacheject.getCacheData() != null) {
            return (ForumSection) entityCacheject.getCacheData();
        }
        return null;
    }

    private void initFragment() {
        if (fragment == null) {
            fragment = new ChooseProvinceFragment();
        }
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.content, fragment);
        transaction.commit();
        // Runs right after the commit is scheduled, so the bar and cover view are styled on
        // creation.
        onNightModeChanged();
    }

    private void initUpbarView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setVisibility(View.VISIBLE);
        mUpbarView.setWindowTitle(R.string.choose_province);
        mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
        mUpbarView.setUpbarCallbackListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_list);
        // Status bar padding is applied to the main view before the bar and fragment are set up.
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // The bar is set up first so that onNightModeChanged, reached from initFragment, finds
        // mUpbarView non-null and recolors it.
        initUpbarView();
        initFragment();
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        if (mUpbarView != null) {
            mUpbarView.onNightModeChanged();
        }
        onNightModeChangedCoverView();
    }

    @Override
    public void onUpbarButtonClick(View view, int id, String tag) {
        // Only button id 0 closes the screen; other ids are ignored, and the right button is set
        // to none above.
        if (id == 0) {
            finish();
        }
    }
}
