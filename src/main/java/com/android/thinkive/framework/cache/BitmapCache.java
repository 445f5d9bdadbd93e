/*
 * Keeps decoded bitmaps for the image loader in one process-wide LRU cache keyed by URL, bounded
 * by an eighth of the maximum heap. getInstance builds the shared instance lazily, and get, put
 * and remove go straight to that cache.
 */
package com.android.thinkive.framework.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache;
	
	private static BitmapCache instance;
	
	private BitmapCache(){
        // Sizes are in kilobytes: a 64 MB heap gives 65536 KB here and an 8192 KB limit.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected final int sizeOf(String key, Bitmap value) {
                final int bitmapSize = value.getByteCount() / 1024;
                // A bitmap under 1 KB rounds down to 0, so it is counted as 1 and still weighs
                // against the limit.
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };
	}
	
	public synchronized static BitmapCache getInstance(){
		if(instance == null){
			instance = new BitmapCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bmp) {
		cache.put(url, bmp);
	}
	
	public void removeCache(String url){
		cache.remove(url);
	}
	
}
