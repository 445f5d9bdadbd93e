/*
 * Stores bitmaps for the image loader as compressed files in a disk LRU cache, keyed by the
 * decimal string of the URL's hashCode. The constructor opens the cache in a directory chosen by
 * getCacheDirectory; putBitmap compresses through writeBitmap into an editor and then commits or
 * aborts, while getBitmap decodes from a snapshot. If opening fails the cache stays null, and put,
 * get and containsKey then do nothing.
 */
package com.android.thinkive.framework.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.android.thinkive.framework.cache.DiskLruCache.Editor;
import com.android.thinkive.framework.util.DeviceUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.SDCardInfo;
import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class DiskBitmapCache implements ImageLoader.ImageCache {
	private DiskLruCache diskLruCache;
	/**
	 * These defaults remain if opening the disk cache throws, since the constructor assigns the
	 * given format and quality only after open succeeds.
	 */
	private Bitmap.CompressFormat compressFormat = CompressFormat.JPEG;
	private int quality = 70;
	private static int bufferSize  = 8 * 1024;

	public DiskBitmapCache(Context context, String uniqueName, int diskCacheSize, CompressFormat compressFormat, int quality) {
		try {
			diskLruCache = DiskLruCache.open(getCacheDirectory(context, uniqueName), 1, 1, diskCacheSize);
			this.compressFormat = compressFormat ;
			this.quality = quality ;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private boolean writeBitmap(Bitmap bitmap, Editor editor) throws IOException, FileNotFoundException {
	    OutputStream out = null;
	    try {
	        // Stream index 0 is the only value slot this class reads or writes; the stream is
	        // closed in finally even when compress throws, and compress's result decides between
	        // commit and abort.
	        out = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
	        return bitmap.compress(compressFormat, quality, out);
	    } finally {
	        if (out != null) {
	            out.close();
	        }
	    }
	}
	private static File getCacheDirectory(Context context, String uniqueName) {
		// Starts from the app's internal cache dir; external storage, when available, replaces it
		// with a thinkive folder under its root.
		String externalDir = context.getCacheDir().getPath() ;
		if(DeviceUtil.isExternalStorageAvailable()){
			externalDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "thinkive" ;
		} else {
			//尝试获取sdcard
			HashMap<String, SDCardInfo> sdCardInfo = DeviceUtil.getSDCardInfo(context);
			Set<String> keys = sdCardInfo.keySet();
			// With no primary external storage, each mounted card found overwrites the choice, so
			// the last one in the map's iteration order is used.
			for (String key : keys) {
				SDCardInfo info = sdCardInfo.get(key);
				Log.i("sdcard info = " + info.getMountPoint() + " isMounted = "  + info.isMounted());
				if(info.isMounted()){
					externalDir = info.getMountPoint() + File.separator + "thinkive";
				}
			}
		}
		File cacheDir = new File(externalDir + File.separator + uniqueName);
		return cacheDir;
	}
	@Override
	public void putBitmap(String url, Bitmap bmp) {
		if (diskLruCache == null) {
			return;
		}
		Editor editor = null;
		try {
			editor = diskLruCache.edit(String.valueOf(url.hashCode()));
			// A null editor skips the write.
			if(editor != null){
				boolean success = writeBitmap(bmp, editor) ;
				if(success){
					diskLruCache.flush();
					editor.commit();
					android.util.Log.d("cache_test_DISK_", "image put on disk cache " + url);
				} else {
					// A failed compress aborts instead of committing the written data.
					editor.abort();
					android.util.Log.d("cache_test_DISK_", "ERROR on: image put on disk cache " + url);
				}
			}
			
		} catch (IOException e) {
			android.util.Log.d("cache_test_DISK_", "ERROR on: image put on disk cache " + url);
			// An IOException while writing also aborts the open edit; a failure during that abort
			// is ignored.
			try {
				if (editor != null) {
	                editor.abort();
	            }
			} catch (IOException ex) {
				
			}
		}
	}
	@Override
	public Bitmap getBitmap(String url) {
		if (diskLruCache == null) {
			return null;
		}
		DiskLruCache.Snapshot snapshot = null;
		Bitmap bitmap = null;
		try {
			snapshot = diskLruCache.get(String.valueOf(url.hashCode()));
			// A missing entry returns null; the finally block still runs but has no snapshot to
			// close.
			if(snapshot == null){
				return bitmap;
			}
			InputStream in = null;
			in = snapshot.getInputStream(0);
			if(in != null){
				bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in, bufferSize));
			}
		} catch (IOException e){
			e.printStackTrace();
		}finally {
            // Any snapshot obtained is closed, including after a read or decode failure that
            // leaves bitmap null.
            if (snapshot != null) {
                snapshot.close();
            }
        }
		android.util.Log.d("cache_test_DISK_", bitmap == null ? "" : "image read from disk " + url);
		return bitmap;
	}
	
	public boolean containsKey(String key){
	    if (diskLruCache == null) {
	        return false;
	    }
	    
	    DiskLruCache.Snapshot snapshot = null;
	    try{
	        // Looks the key up as given, unlike putBitmap and getBitmap, which hash the URL first.
	        snapshot = diskLruCache.get(key);
	        return snapshot != null;
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            if(snapshot != null){
                snapshot.close();
            }
        }
	    
	    return false;
	}
	
	public void clearCache(){
		
		android.util.Log.d("cache_test_DISK_", "disk cache CLEARED");
        try {
            diskLruCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	public File getCacheFolder() {
        return diskLruCache.getDirectory();
    }
}
