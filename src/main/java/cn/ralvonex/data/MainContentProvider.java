/*
 * A generic SQLite-backed content provider that routes each URI to a ContentAdapter from a
 * factory. The adapter supplies the table name, the projection map and sort order, and may handle
 * insert, query or update itself. When it does not, the provider runs the SQL directly. URIs whose
 * last segment is numeric address one row, whose id is taken from the second path segment.
 * Subclasses supply the database helper, and onCreate must run before any other call, because
 * every operation uses the helper and the factory.
 */
package cn.ralvonex.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public abstract class MainContentProvider extends ContentProvider {

	private static final String TAG = MainContentProvider.class.getSimpleName();
	private SQLiteDataBaseHelper mOpenHelper;
	private ContentAdapterFactory contentAdapterFactory = null;


	/**
	 * Runs the whole batch in one transaction on the shared writable database. Each operation
	 * calls back into insert, update or delete on the same connection, so one thrown exception
	 * rolls all of them back.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			// Reached only if every operation succeeded; endTransaction in finally commits when
			// this is set and rolls back otherwise.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        ContentAdapter contentAdapter = contentAdapterFactory.getContentAdapter(getContext(),uri);
        if(isUriAsItem(uri)){
            String rowId = uri.getPathSegments().get(1);
            count = db.delete(contentAdapter.getTableName(), "ROWID="+rowId
                            +(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        } else {
            count = db.delete(contentAdapter.getTableName(), selection, selectionArgs);
        }
        // Observers of this URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
		ContentAdapter contentAdapter = contentAdapterFactory.getContentAdapter(getContext(),uri);
		return contentAdapter.getContentType(getContext(),uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (initialValues == null) {
            throw new IllegalArgumentException("initialValues can not be null");
        }
		ContentAdapter contentAdapter = contentAdapterFactory.getContentAdapter(getContext(),uri);
		// Inserts must target the collection URI; a numeric last segment or a URI the adapter
		// refuses both throw.
		if (isUriAsItem(uri) || !contentAdapter.isInsertable(getContext(),uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

		// The adapter gets the first chance at the insert, and a null result means it left the
		// insert to the plain table insert below.
		Uri result = contentAdapter.insert(getContext(),uri, initialValues);
		if(result!=null){
			return result;
		}

		ContentValues values = new ContentValues(initialValues);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(contentAdapter.getTableName(), null, values);
		// SQLiteDatabase.insert returns -1 on failure; a positive id such as 12 gives
		// .../modules/12, and that URI is notified.
		if (rowId > 0) {
			Uri resultUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(resultUri, null);
			return resultUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
    }

    protected final boolean isUriAsItem(Uri uri){
		// Decides item versus collection form for delete, insert, query and update alike.
		if(TextUtils.isDigitsOnly(uri.getLastPathSegment())){
			return true;
		}
		return false;
	}

    @Override
    public boolean onCreate() {
        // The helper and the factory must be set before any other call, because every other method
        // dereferences them.
        mOpenHelper = onCreateSQLiteDataBaseHelper();
		contentAdapterFactory = onCreateContentAdapterFactory();
        return true;
    }

	protected ContentAdapterFactory onCreateContentAdapterFactory(){
		return new ContentAdapterFactory();
	}

	protected abstract SQLiteDataBaseHelper onCreateSQLiteDataBaseHelper();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
		ContentAdapter contentAdapter = contentAdapterFactory.getContentAdapter(getContext(),uri);
		// A non-null cursor from the adapter is returned as is, skipping the projection map, the
		// default sort and the notification URI.
		Cursor cursor = contentAdapter.query(getContext(),mOpenHelper,uri,projection,selection,selectionArgs,sortOrder);
		if(cursor!=null){
			return cursor;
		}

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(contentAdapter.getTableName());
        // Requested columns are resolved through the adapter's map, so a query can only name
        // columns listed there.
        qb.setProjectionMap(contentAdapter.getColumItemProjectionMap());
		
		if(isUriAsItem(uri)){
			qb.appendWhere("ROWID="+uri.getPathSegments().get(1));
		}
		
		// Sort order falls back from the caller's value to the adapter's, then to "_id".
		if (TextUtils.isEmpty(sortOrder)) {
			if ( TextUtils.isEmpty(contentAdapter.getSortOrder())) {
				sortOrder = "_id";
			} else {
				sortOrder = contentAdapter.getSortOrder();
			}
		}
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		cursor = qb.query(db,projection, selection, selectionArgs, null, null, sortOrder);
		// Lets a later notifyChange on this URI from delete, insert or update reach whoever holds
		// this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentAdapter contentAdapter = contentAdapterFactory.getContentAdapter(getContext(),uri);
		// A negative result means the adapter did not handle the update, and the provider then
		// runs it against the table itself; zero or more is returned as the count.
		int result = contentAdapter.update(getContext(),db,uri,values,selection,selectionArgs);
		if(result<0){
			if(isUriAsItem(uri)){
				String rowId = uri.getPathSegments().get(1);
				result = db.update(contentAdapter.getTableName(), values, "ROWID="+rowId
						+(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			} else {
				result = db.update(contentAdapter.getTableName(), values, selection, selectionArgs);
			}
		}
        // Notifies on the request URI whichever path performed the update.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

}
