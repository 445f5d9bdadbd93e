/* Stand-in for the Sina Weibo SDK 4.x API (com.sina.weibo.sdk), which no registry serves (the served 11.x has another API): no Weibo client is here, sign-in answers cancelled and a share is cancelled. */
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject extends BaseMediaObject {
    public Uri videoPath;
    public Uri coverPath;
    public long during;
}
