/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android), discontinued and served by no registry: no client, sign-in answers cancelled (auth fails), posts do not go out. */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/** Every post answers an unsuccessful ModelResult: the service is gone. */
public class WeiboAPI {
    private final AccountModel account;

    public WeiboAPI(AccountModel account) {
        this.account = account;
    }

    private void fail(final HttpCallback callback) {
        if (callback == null) {
            return;
        }
        final ModelResult result = new ModelResult();
        result.setSuccess(false);
        result.setError_message("Tencent Weibo is not available");
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    /**
     * Content, location, flags and the account are all ignored and nothing goes over the network,
     * unlike the SDK, which posts them to its service.
     */
    public void addWeibo(Context context, String content, String format, double longitude, double latitude,
                         int syncflag, int compatibleflag, HttpCallback callback, Class<?> mClass, int resultType) {
        fail(callback);
    }

    public void addPic(Context context, String content, String format, double longitude, double latitude,
                       Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> mClass,
                       int resultType) {
        fail(callback);
    }

    public void addPicUrl(Context context, String content, String format, double longitude, double latitude,
                          String picUrl, int syncflag, int compatibleflag, HttpCallback callback, Class<?> mClass,
                          int resultType) {
        fail(callback);
    }
}
