/* Stand-in for danikula AndroidVideoCache (com.danikula.videocache), which no registry serves: no caching proxy runs; a URL is played as it is. */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    /**
     * Always false here, where AndroidVideoCache reports whether the whole file is on disk.
     */
    public boolean isCached(String url) {
        return false;
    }

    public void shutdown() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
