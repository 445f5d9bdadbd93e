/*
 * Shows either a user's works list or article list in a single fragment container, chosen by the
 * 'constant_value' extra, for the profile whose id arrives in 'constant_userid'. The title reads
 * as mine or his depending on whether that id matches the logged-in user's id. The action-bar menu
 * offers up navigation, a day/night toggle that saves the setting and announces the change, and a
 * refresh that is handed to whichever fragment is shown. Night-mode changes re-tint the menu's
 * more icon and then the rest of the page.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.UserProfileArticleFragment;
import cn.ralvonex.light.fragment.UserProfileWorkFragment;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.user.LoginUserManager;

public class UserProfileArticleActivity extends ActionBarActivityBase {
    private final static String TAG = UserProfileArticleActivity.class.getSimpleName();
    private ConfigurationEx mConfiguration;
    /**
     * Set once in onCreate; the refresh menu item checks its concrete type to call refresh.
     */
    private BaseFragment baseFragment;

    /**
     * Null until onCreateOptionsMenu runs, hence the null checks wherever it is tinted.
     */
    private MenuItem mMoreItem;
    /**
     * Zero means no id was passed, and onCreate then closes the page.
     */
    private int mUserId; // 当前profile的id
    /**
     * 0 selects the works fragment; any other value selects the articles fragment.
     */
    private int mType;
    private boolean mIsLoginUser = false;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Shows only an up arrow and an empty title; onCreate sets the real title after choosing
        // the fragment.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");
        actionBar.setDisplayUseLogoEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getIntent().getIntExtra("constant_userid", 0);
        mType = getIntent().getIntExtra("constant_value", 0);
        // Exits before any layout or fragment work when no profile id was passed.
        if (mUserId == 0) {
            finish();
            return;
        }
        setContentView(R.layout.layout_user_profile_list);
        mConfiguration = ApplicationController.getConfiguration(this);
        if (mType == 0) {
            baseFragment = UserProfileWorkFragment.newInstance(mUserId);
        } else {
            baseFragment = UserProfileArticleFragment.newInstance(mUserId);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container instead of stacking a new one on
        // it.
        fragmentTransaction.replace(R.id.fragment_container, baseFragment);
        fragmentTransaction.commit();
        // Decides between the my and his wording of the title.
        if (LoginUserManager.getLoginedUserId(mConfiguration) == mUserId) {
            mIsLoginUser = true;
        }

        ActionBar actionBar = getSupportActionBar();
        if (baseFragment != null) {
            if (baseFragment instanceof UserProfileWorkFragment) {
                if (mIsLoginUser) {
                    actionBar.setTitle(getString(R.string.my_works));
                } else {
                    actionBar.setTitle(getString(R.string.his_works));
                }
            } else if (baseFragment instanceof UserProfileArticleFragment) {
                if (mIsLoginUser) {
                    actionBar.setTitle(getString(R.string.my_articles));
                } else {
                    actionBar.setTitle(getString(R.string.his_articles));
                }
            }
        }
        onNightModeChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_user_profile_article_menu, menu);
        mMoreItem = menu.findItem(R.id.main_menu_more);
        if (mMoreItem != null) {
            // Tinted when the menu is created and again on each mode change, since either can
            // happen first.
            mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNightModeChanged() {
        if (mMoreItem != null) {
            mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        }
        super.onNightModeChanged();
        onNightModeChangedCoverView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any open option menu is closed before the item is handled.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_daynightmode) {
            RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
            // Saved as the text 'true' or 'false', the opposite of the current mode, then the
            // change is announced through EventHandlerManager.
            UserConfigurationUtils.saveConfig(this, "nightmode", String.valueOf(!configuration.isNightMode()));
            EventHandlerManager.getInstance().notifyNightModeChanged();
        } else if (item.getItemId() == R.id.menu_refresh) {
            if (baseFragment != null) {
                if (baseFragment instanceof UserProfileWorkFragment) {
                    ((UserProfileWorkFragment) baseFragment).refresh();
                } else if (baseFragment instanceof UserProfileArticleFragment) {
                    ((UserProfileArticleFragment) baseFragment).refresh();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
