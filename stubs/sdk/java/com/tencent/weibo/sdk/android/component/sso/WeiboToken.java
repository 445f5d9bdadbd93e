/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android), discontinued and served by no registry: no client, sign-in answers cancelled (auth fails), posts do not go out. */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
    public String accessToken;
    public long expiresIn;
    public String openID;
    public String omasToken;
    public String omasKey;
    public String refreshToken;
}
