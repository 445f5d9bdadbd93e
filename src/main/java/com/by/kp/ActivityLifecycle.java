/*
 * Contract for an object that runs screen logic for an Activity: it holds that Activity, receives
 * its lifecycle callbacks and is launched through start.
 */
package com.by.kp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public interface ActivityLifecycle {

    //获取activity
    Activity getActivity();

    //设置activity
    void setActivity(Activity activity);

    void onCreate(@Nullable Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void start(Context context);
}
