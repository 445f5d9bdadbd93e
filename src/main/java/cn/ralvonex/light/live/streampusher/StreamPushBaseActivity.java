package cn.ralvonex.light.live.streampusher;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the live-pushing screen (StreamPushActivity): an AppCompat activity, so that the screen
 * has the support fragment manager and action bar it uses.
 */
public abstract class StreamPushBaseActivity extends AppCompatActivity {

    /**
     * Called by the screen once the push SDK has been set up; nothing more is set up at this level.
     */
    protected void onPushInitialized() {
    }
}
