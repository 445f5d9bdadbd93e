/*
 * Fetches remote content with HttpURLConnection. load decodes a bitmap synchronously; its callback
 * overload runs that on a new thread and posts the result to the main thread through MAIN.
 * download streams the content to a file with retries, and each attempt opens and disconnects its
 * own connection.
 */
package com.ads.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.by.kp.BitmapCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads ad images and files over HTTP.
 */
public class BitmapLoader {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Blocking: the decoded image, or null. */
    public static Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // An HTTP error status makes getInputStream throw, and undecodable data makes
            // decodeStream return null; both end as null.
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** In the background; the callback runs on the main thread. */
    public static void load(final String url, final BitmapCallBack callBack) {
        // Every call starts its own thread. callBack must not be null, because it is invoked
        // without a check.
        new Thread(() -> {
            final Bitmap bitmap = load(url);
            MAIN.post(() -> {
                if (bitmap != null) {
                    callBack.onBitmapLoaded(bitmap);
                } else {
                    callBack.onBitmapLoadedFail();
                }
            });
        }, "ad-bitmap").start();
    }

    /**
     * Blocking: saves the URL's content to the file, trying up to retries times; reports to the
     * callback (may be null) whether it succeeded.
     */
    public static boolean download(String url, File file, com.by.kp.BoolCallback callback, int retries) {
        boolean ok = false;
        // A retries value of zero or less still makes one attempt. The loop ends at the first
        // success, so retries 3 with two failures and then a success makes three attempts and
        // returns true.
        for (int i = 0; i < Math.max(1, retries) && !ok; i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                InputStream in = conn.getInputStream();
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    out.write(b, 0, n);
                }
                out.close();
                in.close();
                ok = true;
            } catch (Exception e) {
                // A failed attempt deletes whatever it had written before the next try.
                file.delete();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (callback != null) {
            // The callback runs on the calling thread, not on the main thread.
            callback.onChanged(ok);
        }
        return ok;
    }
}
