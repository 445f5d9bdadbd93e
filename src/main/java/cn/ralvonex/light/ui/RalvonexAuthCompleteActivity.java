/*
 * Shows a completion screen whose only action closes it: the button wired in initView and the
 * action bar's up arrow both call finish.
 */
package cn.ralvonex.light.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;

public class RalvonexAuthCompleteActivity extends ActionBarActivityBase implements View.OnClickListener {

    private Button btnCompleted;
    private ConfigurationEx configuration;

    @Override
    public void onNightModeChanged() {
    }

    private void initView() {
        btnCompleted = (Button)this.findViewById(R.id.btn_completed);
        btnCompleted.setOnClickListener(this);
        onNightModeChanged();
    }

    /**
     * Styled like the auth screen's bar, but with the back string as the title next to the blue up
     * arrow.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        int color = getResources().getColor(R.color.application_bg);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back_blue);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.back);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    /**
     * Only the completed button is registered with this listener; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_completed:
                finish();
                break;
        }
    }

    /**
     * The layout must be set before initView, because initView looks up the button in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_auth_complete);
        configuration = ApplicationController.getConfiguration(this);
        initView();
    }

    /**
     * Up finishes directly instead of going through onBackPressed; the menu is closed first, and
     * the item still goes on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
