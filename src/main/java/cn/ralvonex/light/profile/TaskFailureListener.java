/*
 * Callback that receives the view a failed follow or unfollow started from.
 */
package cn.ralvonex.light.profile;

import android.view.View;

/**
 * Told when a task started from a view (follow, unfollow) has failed, so the view can be reset.
 */
public interface TaskFailureListener {

    void onTaskDealtFailed(View source);
}
