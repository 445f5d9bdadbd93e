/*
 * Supplies a base for screens that run inside AppActivity. The host must call setActivity before
 * findViewById, finish or startActivity, because they all dereference the stored activity. The
 * lifecycle hooks do nothing by default, so subclasses override only those they need.
 */
package com.by.kp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A screen the SDK runs inside its host activity (AppActivity): it reaches the activity through
 * {@link #getActivity()}; the host forwards the lifecycle.
 */
public abstract class BaseViewHolder implements ActivityLifecycle {

    private Activity activity;

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void start(Context context) {
        Intent intent = new Intent(context, AppActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as a service or the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the call site.
        return (T) activity.findViewById(id);
    }

    public void finish() {
        activity.finish();
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }
}
