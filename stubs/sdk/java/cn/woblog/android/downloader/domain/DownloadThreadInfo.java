/* Stand-in for AndroidDownloader (cn.woblog.android.downloader, seen obfuscated as b.a/b.b/c.a), which no registry serves: a plain HTTP file downloader with the same callbacks. */
package cn.woblog.android.downloader.domain;

public class DownloadThreadInfo {
    private final long start;
    private final long end;
    private long progress;

    public DownloadThreadInfo(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
