/* Stand-in for AndroidDownloader (cn.woblog.android.downloader, seen obfuscated as b.a/b.b/c.a), which no registry serves: a plain HTTP file downloader with the same callbacks. */
package cn.woblog.android.downloader.domain;

import cn.woblog.android.downloader.callback.DownloadListener;

import java.util.List;

public class DownloadInfo {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_ERROR = 6;

    private int id;
    private String uri;
    private String path;
    private long size;
    private long progress;
    private int status;
    private List<DownloadThreadInfo> downloadThreadInfos;
    private DownloadListener downloadListener;

    /** The id is the hash of the URL. */
    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The ranges of a download begun and not finished; null before it begins. */
    public List<DownloadThreadInfo> getDownloadThreadInfos() {
        return downloadThreadInfos;
    }

    public void setDownloadThreadInfos(List<DownloadThreadInfo> infos) {
        this.downloadThreadInfos = infos;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public static class Builder {
        private String url;
        private String path;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public DownloadInfo build() {
            DownloadInfo info = new DownloadInfo();
            info.uri = url;
            info.path = path;
            info.id = url == null ? 0 : url.hashCode();
            return info;
        }
    }
}
