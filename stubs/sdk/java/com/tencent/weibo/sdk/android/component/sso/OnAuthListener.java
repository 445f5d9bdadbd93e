/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android), discontinued and served by no registry: no client, sign-in answers cancelled (auth fails), posts do not go out. */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
    void onWeiboVersionMisMatch();

    void onWeiBoNotInstalled();

    void onAuthPassed(String name, WeiboToken token);

    void onAuthFail(int result, String err);
}
