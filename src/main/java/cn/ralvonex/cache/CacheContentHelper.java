/*
 * Builds the content URIs of the provider's three tables from its authority and table names, so
 * each URI matches one path registered in the provider's UriMatcher.
 */
package cn.ralvonex.cache;

import android.content.Context;
import android.net.Uri;

/**
 * The content URIs of the temporary content cache (CacheContentProvider).
 */
public class CacheContentHelper {

    public static Uri getNoteContentUri(Context context) {
        return Uri.parse("content://" + CacheContentProvider.AUTHORITY + "/" + CacheContentProvider.TABLE_NOTE);
    }

    public static Uri getBlogContentUri(Context context) {
        return Uri.parse("content://" + CacheContentProvider.AUTHORITY + "/" + CacheContentProvider.TABLE_BLOG);
    }

    public static Uri getBookContentUri(Context context) {
        return Uri.parse("content://" + CacheContentProvider.AUTHORITY + "/" + CacheContentProvider.TABLE_BOOK);
    }
}
