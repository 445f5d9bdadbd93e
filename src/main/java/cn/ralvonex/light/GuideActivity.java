/*
 * Shows a guide screen whose button, when present in the layout, opens SplashActivity and finishes
 * this one. Back asks to exit through a confirm dialog instead of leaving. Key presses and pausing
 * also pass through ActivityBase's alarm hooks before the default handling.
 */
package cn.ralvonex.light;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.ralvonex.light.ui.ActivityBase;
import cn.ralvonex.light.util.ApplicationUtils;

/**
 * 功能简介类等导航页
 * 
 */
public class GuideActivity extends ActivityBase implements View.OnClickListener {

    private void initView() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.guide_button);

        // Null when the guide layout has no such button; then no click handler is attached.
        if (imageButton != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(this);
        }

    }

    @Override
    public void onBackPressed() {
        ApplicationUtils.showExitConfirmDialog(this);
    }

    @Override
    public void onClick(View v) {
        int rid = v.getId();
        if (rid == R.id.guide_button) {
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setContentView must run before initView, since findViewById searches the view it
        // inflates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        checkNeedAlarm(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        handleAlarm();
        super.onPause();
    }
}
