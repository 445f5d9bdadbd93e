/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android), discontinued and served by no registry: no client, sign-in answers cancelled (auth fails), posts do not go out. */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
    void onResult(Object result);
}
