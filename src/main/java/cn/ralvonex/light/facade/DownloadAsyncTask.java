/*
 * Saves an image from a URL to the app's picture folder on a background thread, with an optional
 * modal progress dialog that the Back key can cancel. execute takes the URL as its first
 * parameter. doInBackground picks a non-clashing file name with getPicName, downloads through
 * ImageUtils, and returns the saved path, or null on any failure. onPostExecute reports the result
 * as a toast.
 */
package cn.ralvonex.light.facade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.R;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.ImageUtils;

import java.io.File;

public class DownloadAsyncTask extends AsyncTask<String, Void, String> {
	private Context context;
	private ProgressDialog progressDialog;
	private String infoText;

	public DownloadAsyncTask(Context context, String infoText) {
		this.context = context;
		this.infoText = infoText;
	}

	/**
	 * Returns null when the URL's last path segment has no '.', so callers treat null as failure.
	 * .jpeg and .bmp both become .jpg. Example: "…/Photo.JPEG" gives "<dir>/photo.jpg"; if that
	 * exists, "photo0.jpg", then "photo1.jpg", until a free name is found.
	 */
	public static String getPicName(Context context, String picSavePath, String url) {
		// The last '.' anywhere in the url is taken as the extension start.
		int pos = url.lastIndexOf('.');
		if (pos < 0 || pos < url.lastIndexOf('/')) {
			return null;
		} else {
			// A null or empty picSavePath falls back to the configured folder resolved by
			// getPicPath.
			if (TextUtils.isEmpty(picSavePath)) {
				picSavePath = getPicPath(context);
			}
			String picName;
			String endString = url.substring(pos).toLowerCase();
			String name = url.substring(url.lastIndexOf('/') + 1, pos).toLowerCase();
			if (endString.equals(".jpeg") || endString.equals(".bmp")) {
				picName = picSavePath + '/' + name + ".jpg";
			} else {
				picName = picSavePath + '/' + name + endString;
			}
			File file = new File(picName);
			int count = 0;
			while (file.exists()) {
				// Numbered candidates apply the same .jpeg/.bmp to .jpg mapping as the first
				// attempt, so the extension never changes between tries.
				if (endString.equals(".jpeg") || endString.equals(".bmp")) {
					picName = picSavePath + '/' + name + count + ".jpg";
				} else {
					picName = picSavePath + '/' + name + count + endString;
				}
				file = new File(picName);
				count++;
			}
			return picName;
		}
	}

	/**
	 * Builds "<sdcard path>/<picture save path>", dropping the prefix when the SD-card path is
	 * null, and returns the absolute path of the File that FileUtils.createExternalFileFolder
	 * gives back for it.
	 */
	public static String getPicPath(Context context) {
		String dir = ConfigurationFactory.getSetting(context).getApplicationSDCardPath();
		StringBuilder path = new StringBuilder();
		if (dir != null) {
			path.append(dir);
			path.append("/");
		}
		String pictureSavePath = ConfigurationFactory.getSetting(context).getPictureSavePath();
		path.append(pictureSavePath);
		dir = path.toString();
		File file = FileUtils.createExternalFileFolder(context, dir);
		return file.getAbsolutePath();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = null;
		// A null or empty infoText shows no dialog, so progressDialog stays null and onPostExecute
		// skips dismissing it.
		if (infoText != null && infoText.length() > 0) {
			progressDialog = ProgressDialog.show(context, "", infoText, true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
					// Acting only on the first, non-repeated Back event avoids repeated cancel
					// calls while the key is held; the dialog closes only if cancel succeeded.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						boolean ret = DownloadAsyncTask.this.cancel(true);
						if (ret) {
							dialog.dismiss();
						}
					}
					// Returning false leaves the key event unconsumed, so the dialog's own key
					// handling still applies.
					return false;
				}

			});
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is read; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		String uri = params[0];
		String picName = getPicName(context, null, uri);
		if (picName != null) {
			int result = ImageUtils.downloadBitmap(context, uri, picName);
			// Only a result of 1 from ImageUtils.downloadBitmap counts as success; any other code
			// makes the task return null, which is shown as the failure toast.
			if (result == 1) {
				return picName;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (isCancelled()) {
			return;
		}
		if (result != null) {
			String message = context.getString(R.string.downloadpicsuccess, result);
			ContextUtils.showToast(context, message);
		} else {
			ContextUtils.showToast(context, R.string.downloadpicfault);
		}
	}
}
