/* Stand-in for AndroidDownloader (cn.woblog.android.downloader, seen obfuscated as b.a/b.b/c.a), which no registry serves: a plain HTTP file downloader with the same callbacks. */
package cn.woblog.android.downloader;

import android.content.Context;

import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.config.Config;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.domain.DownloadThreadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gives out one shared manager that runs each download as a single HTTP GET on a fixed thread pool
 * and retries the whole transfer on failure. Every attempt starts again from byte zero, unlike
 * AndroidDownloader, which splits a file into ranges and resumes from saved progress.
 */
public class DownloadService {
    private static DownloadManager instance;

    public static synchronized DownloadManager getDownloadManager(Context context, Config config) {
        if (instance == null) {
            instance = new Manager(config == null ? new Config() : config);
        }
        return instance;
    }

    private static final class Manager implements DownloadManager {
        private final Config config;
        private final ExecutorService executor;
        private final Map<Integer, DownloadInfo> infos = new ConcurrentHashMap<Integer, DownloadInfo>();

        Manager(Config config) {
            this.config = config;
            this.executor = Executors.newFixedThreadPool(Math.max(1, config.getDownloadThread()));
        }

        @Override
        public void download(final DownloadInfo info) {
            infos.put(info.getId(), info);
            info.setStatus(DownloadInfo.STATUS_DOWNLOADING);
            final DownloadListener l = info.getDownloadListener();
            if (l != null) {
                l.onWaited();
            }
            executor.execute(() -> run(info));
        }

        private void run(DownloadInfo info) {
            DownloadListener l = info.getDownloadListener();
            if (l != null) {
                l.onStart();
            }
            Exception last = null;
            for (int attempt = 0; attempt <= config.getRetryDownloadCount(); attempt++) {
                if (info.getStatus() != DownloadInfo.STATUS_DOWNLOADING) {
                    return;
                }
                try {
                    fetch(info, l);
                    info.setStatus(DownloadInfo.STATUS_COMPLETED);
                    info.setDownloadThreadInfos(null);
                    if (l != null) {
                        l.onDownloadSuccess();
                    }
                    return;
                } catch (Exception e) {
                    last = e;
                }
            }
            info.setStatus(DownloadInfo.STATUS_ERROR);
            if (l != null) {
                l.onDownloadFailed(new DownloadException(DownloadException.EXCEPTION_IO_EXCEPTION,
                        String.valueOf(last == null ? null : last.getMessage()), last));
            }
        }

        private void fetch(DownloadInfo info, DownloadListener l) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getUri()).openConnection();
            try {
                conn.setConnectTimeout(config.getConnectTimeout());
                conn.setReadTimeout(config.getReadTimeout());
                long size = conn.getContentLength();
                info.setSize(size);
                info.setDownloadThreadInfos(Collections.singletonList(new DownloadThreadInfo(0, size)));
                File file = new File(info.getPath());
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long progress = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    progress += n;
                    info.setProgress(progress);
                    if (l != null) {
                        l.onDownloading(progress, size);
                    }
                }
                out.close();
                in.close();
            } finally {
                conn.disconnect();
            }
        }

        @Override
        public void pause(DownloadInfo info) {
            // Only the status changes here, so a transfer already under way keeps writing to the
            // end, because run checks the status only before each attempt; the library itself
            // stops the transfer.
            info.setStatus(DownloadInfo.STATUS_PAUSED);
            if (info.getDownloadListener() != null) {
                info.getDownloadListener().onPaused();
            }
        }

        @Override
        public void resume(DownloadInfo info) {
            download(info);
        }

        @Override
        public void remove(DownloadInfo info) {
            info.setStatus(DownloadInfo.STATUS_NONE);
            infos.remove(info.getId());
            if (info.getDownloadListener() != null) {
                info.getDownloadListener().onRemoved();
            }
        }

        @Override
        public DownloadInfo getDownloadById(int id) {
            return infos.get(id);
        }
    }
}
