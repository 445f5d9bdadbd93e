/* Stand-in for AndroidDownloader (cn.woblog.android.downloader, seen obfuscated as b.a/b.b/c.a), which no registry serves: a plain HTTP file downloader with the same callbacks. */
package cn.woblog.android.downloader.callback;

/** A download listener; the callbacks run on the download thread. */
public abstract class AbsDownloadListener implements DownloadListener {
}
