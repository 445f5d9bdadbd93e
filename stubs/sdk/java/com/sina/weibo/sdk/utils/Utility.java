/* Stand-in for the Sina Weibo SDK 4.x API (com.sina.weibo.sdk), which no registry serves (the served 11.x has another API): no Weibo client is here, sign-in answers cancelled and a share is cancelled. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
