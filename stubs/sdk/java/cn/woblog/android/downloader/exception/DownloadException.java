/* Stand-in for AndroidDownloader (cn.woblog.android.downloader, seen obfuscated as b.a/b.b/c.a), which no registry serves: a plain HTTP file downloader with the same callbacks. */
package cn.woblog.android.downloader.exception;

public class DownloadException extends Exception {
    public static final int EXCEPTION_OTHER = 1;
    public static final int EXCEPTION_IO_EXCEPTION = 2;

    private final int code;

    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
