/*
 * Wraps a cover URL in a GlideUrl that carries a fixed Referer header. A null url is passed on as
 * an empty string.
 */
package cn.ralvonex.light.reader.utils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

/**
 * 书籍封面图片要带 Referer 请求，否则图片服务器拒绝。
 */
public class GlideUtils {

    private static final String REFERER = "http://referer.example";

    public static GlideUrl getReferValidUrl(String url) {
        return new GlideUrl(url == null ? "" : url, new LazyHeaders.Builder().addHeader("Referer", REFERER).build());
    }
}
