/*
 * Keeps one context and looks the configuration up through ApplicationController on every call;
 * nothing is cached here.
 */
package cn.ralvonex.light.account.impl;

import android.content.Context;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.account.AccountSource;
import cn.ralvonex.light.context.ApplicationController;

/**
 * 以应用的配置为账号信息来源。
 */
public class AccountSourceImpl implements AccountSource {

    private final Context mContext;

    public AccountSourceImpl(Context context) {
        // The application context is kept when there is one, so this object does not hold on to an
        // Activity; otherwise the given context is used.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public ConfigurationEx getConfiguration() {
        return ApplicationController.getConfiguration(mContext);
    }
}
