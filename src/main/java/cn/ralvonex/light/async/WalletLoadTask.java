/*
 * Adapts the LoadDataAsyncTaskEx constructor to take a Presenter and pass on its configuration;
 * every other argument is forwarded unchanged.
 */
package cn.ralvonex.light.async;

import android.content.Context;

import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.presenter.Presenter;
import cn.ralvonex.task.AsyncLoadDataListener;

/**
 * 钱包数据的加载任务：配置取自 Presenter，加载前按配置每天自动登录一次。
 * infoText 不为空时加载期间显示等待框。
 */
public class WalletLoadTask extends LoadDataAsyncTaskEx {

    public WalletLoadTask(Context context, Presenter presenter, AsyncLoadDataListener listener, Object taskData,
                          String infoText) {
        // A null presenter is accepted and yields a null configuration rather than an exception.
        super(context, presenter == null ? null : presenter.getConfiguration(), listener, taskData, infoText);
    }
}
