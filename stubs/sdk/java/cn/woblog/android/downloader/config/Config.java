/* Stand-in for AndroidDownloader (cn.woblog.android.downloader, seen obfuscated as b.a/b.b/c.a), which no registry serves: a plain HTTP file downloader with the same callbacks. */
package cn.woblog.android.downloader.config;

public class Config {
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private int downloadThread = 2;
    private int retryDownloadCount = 2;
    private int detectUnfinishedOnStart;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /** ms */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /** ms */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getDownloadThread() {
        return downloadThread;
    }

    /** How many downloads run at once. */
    public void setDownloadThread(int downloadThread) {
        this.downloadThread = downloadThread;
    }

    public int getRetryDownloadCount() {
        return retryDownloadCount;
    }

    public void setRetryDownloadCount(int retryDownloadCount) {
        this.retryDownloadCount = retryDownloadCount;
    }

    public int getDetectUnfinishedOnStart() {
        return detectUnfinishedOnStart;
    }

    /** 1: look for unfinished downloads each time the manager starts. */
    public void setDetectUnfinishedOnStart(int detect) {
        this.detectUnfinishedOnStart = detect;
    }
}
