/*
 * Hosts a LandingPageActivity inside a real Android Activity and forwards each lifecycle call to
 * it.
 */
package com.by.kp;

import android.app.Activity;
import android.os.Bundle;

/**
 * The SDK's host activity: it runs the landing page (LandingPageActivity) and forwards its
 * lifecycle to it.
 */
public class AppActivity extends Activity {

    private ActivityLifecycle screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen gets the activity before its own onCreate runs, so it can call getActivity
        // during creation.
        screen = new LandingPageActivity();
        screen.setActivity(this);
        screen.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.onResume();
    }

    @Override
    protected void onPause() {
        // Teardown calls go to the screen before super, while creation and resume calls go after
        // super. The screen therefore always runs inside a live activity.
        screen.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        screen.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        screen.onDestroy();
        super.onDestroy();
    }
}
