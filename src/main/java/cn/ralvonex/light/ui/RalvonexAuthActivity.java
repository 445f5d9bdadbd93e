/*
 * Hosts a two-step authentication flow in one container by swapping between two fragments kept in
 * a fixed list, where index 0 is the first step and index 1 the second. onCreate reads the
 * AuthObjBo passed under the "constant_data" extra, or starts an empty one, and then shows step 0.
 * The step fragments share that object and a temporary token through the public getters and
 * setters, and switchFragment is public so steps can be changed from outside. Back and the up
 * arrow return from step 1 to step 0 and otherwise close the activity. Results from launched
 * activities are forwarded to the step-1 fragment.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AuthObjBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.RalvonexLiveAuthInfo1Fragment;
import cn.ralvonex.light.fragment.RalvonexLiveAuthInfo2Fragment;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.util.UserEventStatistics;

import java.util.ArrayList;
import java.util.List;

public class RalvonexAuthActivity extends ActionBarActivityBase {

    private MenuItem introduceMenuItem;
    private MenuItem demoMenuItem;
    private ConfigurationEx configuration;
    /**
     * Filled in onCreate with exactly two fragments; other methods address them by index, so their
     * order must not change.
     */
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * The fragment last passed to switchFragment; back handling and menu visibility test its type.
     */
    private Fragment mCurrentFragment;
    private AuthObjBo authObjBo;
    private String tmpToken;

    /**
     * Wraps the text in a span builder and colours its whole length; a colour of 0 leaves the text
     * uncoloured. For example, "Demo" with a blue colour gets one span covering characters 0 to 4.
     */
    private SpannableStringBuilder addColor(CharSequence text, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (color != 0) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    @Override
    public void onNightModeChanged() {
    }

    /**
     * Gives the action bar the app background colour, a blue back arrow and an empty title, so
     * only the up indicator and menu items appear.
     */
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = this.getSupportActionBar();
        int color = getResources().getColor(R.color.application_bg);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back_blue);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");
        actionBar.setDisplayUseLogoEnabled(false);
        onNightModeChanged();
    }

    /**
     * Every result goes to the fragment at index 1 whatever the request code, so that fragment has
     * to filter by requestCode itself.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Fragment fragment = mFragments.get(1);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * From step 1 this returns to step 0 by replacing the fragment without animation; from any
     * other fragment the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentFragment instanceof RalvonexLiveAuthInfo2Fragment) {
            switchFragment(0, false);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_auth);
        configuration = ApplicationController.getConfiguration(this);
        // The launching intent must carry an extras bundle; a missing "constant_data" entry falls
        // back to an empty AuthObjBo.
        Bundle bundle = this.getIntent().getExtras();
        authObjBo = (AuthObjBo) bundle.getSerializable("constant_data");
        if (authObjBo == null) {
            authObjBo = new AuthObjBo();
        }

        // Index 0 is the first step and index 1 the second; switchFragment and onActivityResult
        // rely on these positions.
        mFragments.add(new RalvonexLiveAuthInfo1Fragment());
        mFragments.add(new RalvonexLiveAuthInfo2Fragment());
        switchFragment(0, false);
    }

    /**
     * Shared state for the step fragments: a token and the auth object, which they read and
     * replace through these accessors.
     */
    public void setTmpToken(String tmpToken) {
        this.tmpToken = tmpToken;
    }

    public String getTmpToken() {
        return tmpToken;
    }

    public void setAuthObjBo(AuthObjBo authObjBo) {
        this.authObjBo = authObjBo;
    }

    public AuthObjBo getAuthObjBo() {
        return authObjBo;
    }

    /**
     * Visibility is decided from mCurrentFragment at the moment the menu is built. On step 0 both
     * items are hidden, and on step 1 only the demo item shows; the introduce item is hidden in
     * either case. The demo title is tinted light blue through addColor.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_ralvonex_auth, menu);
        introduceMenuItem = menu.findItem(R.id.ralvonex_auth_introduce);
        demoMenuItem = menu.findItem(R.id.ralvonex_auth_demo);
        demoMenuItem.setTitle(addColor(getString(R.string.ralvonex_auth_demo), getResources().getColor(R.color.common_light_blue)));
        if (introduceMenuItem != null && demoMenuItem != null) {
            if (mCurrentFragment instanceof RalvonexLiveAuthInfo1Fragment) {
                introduceMenuItem.setVisible(false);
                demoMenuItem.setVisible(false);
            } else {
                introduceMenuItem.setVisible(false);
                demoMenuItem.setVisible(true);
            }
        }
        return true;
    }

    /**
     * which is an index into mFragments (0 or 1). Index 0 is committed without a back-stack entry,
     * while higher indexes are added to the back stack. isShowCollapse adds the slide
     * right-to-left animations, with the reverse pair used when popping. commit only schedules the
     * transaction, so mCurrentFragment changes before the new fragment is actually attached.
     */
    public void switchFragment(int which, boolean isShowCollapse) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isShowCollapse) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        transaction.replace(R.id.fragment_container, mFragments.get(which));
        if (which > 0) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        mCurrentFragment = mFragments.get(which);
    }

    /**
     * Closes the overflow menu first, then routes the up arrow through onBackPressed so it steps
     * back like the back key. Introduce and demo each open their URL in the web activity, and only
     * introduce also records a statistics event. Every item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.ralvonex_auth_introduce:
                ActivityBuilder.showWebActivity(this, getString(R.string.ralvonex_auth_introduce_url), WebViewActivity.WebViewEnum.WEB);
                UserEventStatistics.stateLiveEvent(this, R.string.stat_live_auth_goto_introduce);
                break;
            case R.id.ralvonex_auth_demo:
                ActivityBuilder.showWebActivity(this, getString(R.string.ralvonex_auth_demo_url), WebViewActivity.WebViewEnum.WEB);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
