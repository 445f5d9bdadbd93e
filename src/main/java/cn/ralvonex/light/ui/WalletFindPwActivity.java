/*
 * Shows a chooser screen with two tappable rows that open either the mobile-based or the
 * email-based reward password recovery screen. onCreate finds both rows, makes the activity their
 * click listener and then calls onNightModeChanged, which needs the rows already bound because it
 * sets their backgrounds. onClick tells the rows apart by object identity.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

public class WalletFindPwActivity extends ActionBarActivityBase implements View.OnClickListener {
    private View mFindPwBymobileLayout;
    private View mFindPwByemailLayout;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle(getString(R.string.reward_find_pw_title));
        displayActionBack(actionBar);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so only the two row views bound in onCreate trigger
        // navigation; any other view is ignored.
        if (v == mFindPwBymobileLayout) {
            Intent intent = new Intent(this, WalletFindPwByMobileActivity.class);
            startActivity(intent);
        } else if (v == mFindPwByemailLayout) {
            Intent intent = new Intent(this, WalletFindPwByEmailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_findpw);
        mFindPwBymobileLayout = this.findViewById(R.id.find_pw_bymobile_layout);
        mFindPwBymobileLayout.setOnClickListener(this);
        mFindPwByemailLayout = this.findViewById(R.id.find_pw_byemail_layout);
        mFindPwByemailLayout.setOnClickListener(this);
        // Must come after both rows are assigned, since onNightModeChanged dereferences them to
        // set their backgrounds.
        onNightModeChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any open options menu is closed first so it does not stay visible while the back action
        // runs.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (item.getItemId()) {
        case android.R.id.home:
            this.onBackPressed();
            break;
        }
        // The home item is still passed on to the superclass after onBackPressed, so the base
        // class sees every selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        // Both rows take their background from StyleUtils for this context, so they follow the
        // theme applied just above.
        mFindPwBymobileLayout.setBackgroundResource(StyleUtils.getListItemBgRes(this));
        mFindPwByemailLayout.setBackgroundResource(StyleUtils.getListItemBgRes(this));
    }
}
