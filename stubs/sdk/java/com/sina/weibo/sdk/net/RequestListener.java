/* Stand-in for the Sina Weibo SDK 4.x API (com.sina.weibo.sdk), which no registry serves (the served 11.x has another API): no Weibo client is here, sign-in answers cancelled and a share is cancelled. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
