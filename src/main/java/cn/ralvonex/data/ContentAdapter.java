package cn.ralvonex.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.ralvonex.R;

import java.util.Map;

/**
 * Base class for the table specific adapters served by the data provider.
 */
public abstract class ContentAdapter {

    /**
     * Return the authority of this provider.
     * 
     * @return the base content URI.
     */
    public String getAuthority(Context context) {
        // The authority comes from a string resource, so every adapter shares one provider
        // authority. URIs and matchers must be built from this value.
        return context.getString(R.string.authority_data);
    }

    /**
     * Return a Map that converts column names to the projection for that name.
     * 
     * @return a map of projections.
     */
    protected abstract Map<String, String> getColumItemProjectionMap();

    /**
     * Return the sort order to be used for the query.
     * 
     * @return return a string representing the sort column and order.
     */
    protected String getSortOrder() {
        // Null leaves the ordering unspecified.
        return null;
    }

    /**
     * Return the content URI that can be used to look up this provider.
     * 
     * @return the content URI to this provider.
     */
    public abstract Uri getContentUri(Context context);

    /**
     * Returns the URI matching rules used to match against incoming Uris.
     * 
     * @return the URI matching rules.
     */
    protected abstract UriMatcher getUriMatcher(Context context);

    /**
     * Return the content provider type.
     * 
     * @param uri the URI to return the type.
     * @return the type associated with this URI.
     */
    public String getContentType(Context context, Uri uri) {
        // The item or directory type depends only on whether the last path segment parses as an
        // id.
        if (isUriAsItem(uri)) {
            return "vnd.android.cursor.item/vnd.google.note";
        } else {
            return "vnd.android.cursor.dir/vnd.google.note";
        }
    }

    /**
     * Return true if the URI refers to an item.
     * 
     * @return if the URI refers to an item TRUE is returned; if it does not
     *         FALSE is returned.
     */
    protected boolean isUriAsItem(Uri uri) {
        // ContentUris.parseId returns -1 when there is no last segment, so the table URI counts as
        // a directory. A non-numeric last segment also counts as a directory.
        try {
            return ContentUris.parseId(uri) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Return true if inserts are allowed
     * 
     * @return true if inserts are allowed; false if inserts are not allowed.
     */
    protected abstract boolean isInsertable(Context context, Uri uri);

    /**
     * Return a matrix of columns being queried
     * 
     * @param projection list of columns being queried; <code>null</code> if all
     *            columns are being queried; an empty list if no columns are
     *            being queried.
     * @param dbHelper the database helper that references the database.
     * @return a matrix of columns being queried.
     */
    protected Cursor query(final Context context, SQLiteDataBaseHelper dbHelper, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        // The base implementation returns no cursor.
        return null;
    }

    /**
     * Return the database table metadatas.
     * 
     * @return the database table metadatas.
     */
    public abstract String getTableName();

    /**
     * Insert a row by URI and values.
     * 
     * @param uri the content URI.
     * @param values the values to place in the row.
     */
    protected Uri insert(Context context, Uri uri, ContentValues values) {
        // The base implementation returns null, meaning no row URI was created.
        return null;
    }

    protected int update(Context context, SQLiteDatabase db, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // The base implementation returns -1, which no real row count can be.
        return -1;
    }
}
