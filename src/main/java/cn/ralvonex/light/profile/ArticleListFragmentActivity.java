/*
 * Shows the user's posts in one content area and switches among three fragments (main, other and
 * city) as buttons in a group bar are selected. onCreate builds the view, registers for night-mode
 * events, creates the three fragments once and shows the main one; later switches reuse those same
 * instances. Night-mode changes restyle the top bar and the background, and reach all three
 * fragments through the proxy.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.ArticleBaseFragment;
import cn.ralvonex.light.fragment.ArticleCityFragment;
import cn.ralvonex.light.fragment.ArticleMainFragment;
import cn.ralvonex.light.fragment.ArticleOtherFragment;
import cn.ralvonex.light.ui.FragmentActivityBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.ButtonGroupView;
import cn.ralvonex.light.view.RalvonexButton;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.module.EventHandlerManager;

/**
 * “我的发表”主Activity
 */
public class ArticleListFragmentActivity extends FragmentActivityBase implements ButtonGroupView.OnGroupButtonSelectedEventListener {
    private final String tag = ArticleListFragmentActivity.class.getSimpleName();
    private FragmentManager fragmentManager = null;
    private ArticleBaseFragment mainFragment;
    private ArticleBaseFragment otherFragment;
    private ArticleBaseFragment cityFragment;
    private ArticleFragmentProxy proxy;
    private ButtonGroupView buttonGroupView;
    private UpbarView upbarView;

    /**
     * Replaces whatever fragment is in the content container. commitAllowingStateLoss avoids the
     * exception that a normal commit throws once the state has been saved.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.article_and_reply_fragment_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Each fragment is also registered with the proxy, so night-mode changes reach it even while
     * it is not shown.
     */
    private void initialFramgents() {
        mainFragment = new ArticleMainFragment();
        otherFragment = new ArticleOtherFragment();
        cityFragment = new ArticleCityFragment();
        proxy.addArticleFragment(mainFragment);
        proxy.addArticleFragment(otherFragment);
        proxy.addArticleFragment(cityFragment);
    }

    private void initialView() {
        buttonGroupView = (ButtonGroupView) findViewById(R.id.buttongroup);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setWindowTitle(R.string.my_articles);
        buttonGroupView.setOnButtonSelectedEventListener(this);
    }

    /**
     * Public entry point for showing any fragment in the same container.
     */
    public void initFragment(Fragment articleActivity) {
        changeFragment(articleActivity);
    }

    @Override
    public void onButtonSelected(String sender, RalvonexButton button, String channel) {
        if (sender.equals(channel)) {
            return;
        }
        // Any channel other than "activity_main" or "others", "city" included, shows the city
        // fragment.
        if (channel.equals("activity_main")) {
            changeFragment(mainFragment);
        } else if (channel.equals("others")) {
            changeFragment(otherFragment);
        } else  {
            changeFragment(cityFragment);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //register night mode change event
        EventHandlerManager.getInstance().registerEventListener(this);
        setContentView(R.layout.article_and_reply_frament_main);
        this.fragmentManager = getSupportFragmentManager();
        // The proxy must exist before initialFramgents registers fragments with it, and
        // fragmentManager must be set before changeFragment uses it.
        proxy = new ArticleFragmentProxy();
        initialView();
        initialFramgents();
        changeFragment(mainFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unregister night mode change event
        EventHandlerManager.getInstance().unregisterEventListener(this);
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        // The background color is reapplied from the current style on each change.
        RelativeLayout main_rlayout = (RelativeLayout) findViewById(R.id.main_rlayout);
        main_rlayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        proxy.setOnNightModeChanged();
    }

    @Override
    public void onBrightnessChanged() {

    }
}
