/*
 * Hosts a single MarkupNoteFragment under an action bar titled R.string.slidingmenu_mark with a
 * home-as-up button. Each onCreate replaces the contents of R.id.fragment_container with a fresh
 * fragment. onNightModeChanged re-applies the theme and forwards the change to that fragment.
 * ActionPagerAdapter is a plain list-backed FragmentPagerAdapter.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.MarkupNoteFragment;

import java.util.List;

public class MarkupActivity extends ActionBarActivityBase {
    private static final String TAG = MarkupActivity.class.getSimpleName();

    public static final String EXTRA_NOTE_FRAGMENT = "extra_note_fragment";

    private MarkupNoteFragment mNoteFragment;
    private ConfigurationEx mConfiguration;

    /**
     * Page count and order come straight from the supplied list, and getItem throws for an index
     * outside it.
     */
    class ActionPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments;

        public ActionPagerAdapter(final FragmentManager fragmentManager, final List<Fragment> fragments) {
            super(fragmentManager);
            mFragments = fragments;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(final int position) {
            return mFragments.get(position);
        }

    }

    /**
     * The theme follows the night-mode flag of mUserConfiguration, not mConfiguration.
     */
    @Override
    public void applyThemeWithConfigArg() {
        applyTheme(mUserConfiguration.isNightMode());
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.slidingmenu_mark));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(actionBar, true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.markup_main);
        applyThemeWithConfigArg();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        mNoteFragment = new MarkupNoteFragment();
        // replace, not add, leaves one fragment in the container; after recreation, the restored
        // fragment gives way to the new one that mNoteFragment points at.
        ft.replace(R.id.fragment_container, mNoteFragment);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();

        if (mNoteFragment != null) {
            mNoteFragment.onNightModeChanged();
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Home finishes the screen and consumes the event; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
