/*
 * A Presenter backed by an Activity. Each getConfiguration call asks ApplicationController again
 * with the stored activity, so nothing is cached here, and the activity stays referenced for as
 * long as this presenter lives.
 */
package cn.ralvonex.light.presenter.impl;

import android.app.Activity;

import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.presenter.Presenter;

/**
 * Activity 的 Presenter：配置取自该 Activity 所在的应用。
 */
public class ActivityPresenter implements Presenter {

    private final Activity mActivity;

    public ActivityPresenter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Configuration getConfiguration() {
        return ApplicationController.getConfiguration(mActivity);
    }
}
