/*
 * Shows the live start screen once pushing is ready, handing it the room this activity was opened
 * with.
 */
package cn.ralvonex.light.live.streampusher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.LiveStartFragment;

/**
 * Base of the live-pushing screen (StreamPushActivity): an AppCompat activity, so that the screen
 * has the support fragment manager and action bar it uses.
 */
public abstract class StreamPushBaseActivity extends AppCompatActivity {

    /**
     * Called by the screen once the push SDK has been set up: the start screen (picture, topic,
     * "start") goes into startLive_container with the anchor's room the screen was opened on.
     */
    protected void onPushInitialized() {
        LiveStartFragment startFragment = new LiveStartFragment();
        Bundle args = new Bundle();
        // The room travels on unchanged under the same key "baseroom"; if the intent lacks the
        // extra, the fragment gets a null argument.
        args.putSerializable("baseroom", getIntent().getSerializableExtra("baseroom"));
        startFragment.setArguments(args);
        // replace drops any start fragment already in the container, so a repeated call still
        // leaves one screen; commitAllowingStateLoss lets the call run after the state was saved,
        // and such a change is lost if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.startLive_container, startFragment)
                .commitAllowingStateLoss();
    }
}
