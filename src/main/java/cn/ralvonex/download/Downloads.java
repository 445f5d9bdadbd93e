package cn.ralvonex.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the download provider (cn.ralvonex.light.data.DownloadProvider): its URIs and the
 * meaning of the status column (190 pending, 192 running, 193 paused, 195/196 waiting for a
 * network, 198/199 storage trouble, 2xx success, 4xx/5xx failure, 490 cancelled).
 */
public final class Downloads {

    public static final String AUTHORITY = "cn.ralvonex.light.downloads";

    private Downloads() {
    }

    public static final class DownloadColumns implements BaseColumns {

        /** The downloads of the calling application. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

        /** Every download; the download service observes and reads this one. */
        public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

        private DownloadColumns() {
        }

        /** The download has ended: 2xx succeeded, 4xx and 5xx failed. */
        public static boolean isStatusCompleted(int status) {
            return (status >= 200 && status < 300) || (status >= 400 && status < 600);
        }
    }
}
