/*
 * Turns a file or content Uri into a filesystem path. File Uris give their path directly. Content
 * Uris are queried through the ContentResolver for the media DATA column, and any other scheme
 * yields null.
 */
package cn.ralvonex.light.video.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选择器返回的 Uri 换成本地文件路径。
 */
public class UriPathUtil {

    /**
     * file:// 直接取路径；content:// 查媒体库的 _data 列；取不到时为 null。
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the DATA column is requested; the first row's value is returned, and that
                // value may itself be null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                // Any query error, such as a missing column, is printed and the method falls
                // through to null.
                e.printStackTrace();
            } finally {
                // Runs after the return above as well, so the cursor is closed on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
