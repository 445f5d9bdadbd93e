/*
 * Abstract base for one download record, holding its id, context and system facade. The nested
 * `Reader` wraps a cursor and reads columns by name; subclasses turn its rows into download
 * objects and refresh them. The constructor lazily creates a `DownloadHandler` that every instance
 * then shares through a static field. Subclasses supply updating, starting and deleting.
 */
package cn.ralvonex.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public abstract class DownloadInfo {
	/**
	 * Key under which `DownloadHandler` tracks this download in its pending and running maps.
	 */
	public long mId;

	/**
	 * Static, so the first constructed `DownloadInfo` creates the handler and all later instances
	 * of any subclass reuse it.
	 */
	protected static DownloadHandler mDownloadHandler;

    protected final Context mContext;

	protected final SystemFacade mSystemFacade;

	public static abstract class Reader {

		protected final Cursor mCursor;

		/**
		 * The content resolver argument is not kept; only the cursor is stored.
		 */
		public Reader(ContentResolver contentResolver, Cursor cursor) {
			mCursor = cursor;
		}

		public abstract DownloadInfo newDownloadInfo(Context context, SystemFacade systemFacade);

		public abstract void updateFromDatabase(DownloadInfo info);

		/**
		 * Reads the cursor's current row; `getColumnIndexOrThrow` throws
		 * `IllegalArgumentException` when the column is absent.
		 */
		public Integer getInt(String column) {
			return mCursor.getInt(mCursor.getColumnIndexOrThrow(column));
		}

		public Long getLong(String column) {
			return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
		}

		public String getString(String column) {
			int index = mCursor.getColumnIndexOrThrow(column);
			String result = mCursor.getString(index);
			// Both an empty string and a NULL column come back as null.
			return (TextUtils.isEmpty(result)) ? null : result;
		}
	}

	protected DownloadInfo(Context context, SystemFacade systemFacade) {
		mContext = context;
		mSystemFacade = systemFacade;
		if (mDownloadHandler == null) {
			mDownloadHandler = new DownloadHandler();
		}
	}

	abstract void update(Reader reader, DownloadInfo oldInfo);
	abstract void startIfReady(long now);
	abstract void startDownloadThread();
	abstract void delete(DownloadInfo downloadInfo);
}
