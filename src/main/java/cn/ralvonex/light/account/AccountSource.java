/*
 * Declares what an account source hands out: a context and the configuration read through it.
 */
package cn.ralvonex.light.account;

import android.content.Context;

import cn.ralvonex.config.ConfigurationEx;

/**
 * 账号信息的来源：AccountUtil 从这里读取登录用户、主题等。
 */
public interface AccountSource {

    Context getContext();

    ConfigurationEx getConfiguration();
}
