/*
 * Hosts MoreTabFragment under an action bar with an up button. Intent extras arrive as
 * "constant_data", a Serializable passed to the fragment as arguments under the same key, and
 * "constant_title", used as the title. The title is read before super.onCreate, so it is set if
 * the base class builds the action bar there.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import cn.ralvonex.light.R;
import cn.ralvonex.light.tab.MoreTabFragment;

import java.io.Serializable;

public class MoreActivity extends ActionBarActivityBase {
    private MoreTabFragment mMoreTabFragment;
    private String mTitle;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // mTitle may be null when the Intent carries no "constant_title" extra.
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(mTitle);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(supportActionBar, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Serializable object = intent.getSerializableExtra("constant_data");
        mTitle = intent.getStringExtra("constant_title");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_other_list);

        // The fragment gets the data as arguments rather than through a method call, so it reads
        // them itself from its Bundle.
        Bundle bundle = new Bundle();
        bundle.putSerializable("constant_data", object);
        mMoreTabFragment = new MoreTabFragment();
        mMoreTabFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in fragment_container instead of stacking a new
        // one on top.
        transaction.replace(R.id.fragment_container, mMoreTabFragment);
        transaction.commit();
        // Applies the theme once, after the content and fragment are in place.
        onNightModeChanged();

    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
