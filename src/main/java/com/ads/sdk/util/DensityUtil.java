/*
 * Unrelated static helpers for the ad code: pixel conversion and screen size, the splash
 * orientation choice, network queries through ConnectivityManager, WebView and dialog set-up,
 * system downloads, and AES encryption with Base64 output. The methods share no state; each reads
 * what it needs from the Context passed in.
 */
package com.ads.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad SDK's helpers: sizes, network state, web view set-up, downloads, and the request
 * encryption.
 */
public class DensityUtil {

    /** Base64 without line breaks. */
    public static class Base64Codec {
        public static byte[] encode(byte[] data) {
            return Base64.encode(data, Base64.NO_WRAP);
        }
    }

    /** AES/CBC with a key made from the password and the timestamp as the IV (16 bytes). */
    public static class Encryptor {
        public static byte[] encrypt(String password, byte[] data, byte[] iv) throws Exception {
            // The key and IV are cut or zero-padded to 16 bytes. Password "abc" gives a key of
            // those three bytes followed by 13 zeros, and any bytes past the sixteenth are
            // ignored, so this is always AES-128.
            byte[] key = new byte[16];
            byte[] pwd = password.getBytes("utf-8");
            System.arraycopy(pwd, 0, key, 0, Math.min(pwd.length, 16));
            byte[] iv16 = new byte[16];
            System.arraycopy(iv, 0, iv16, 0, Math.min(iv.length, 16));
            // PKCS5 padding rounds the output up to the next 16-byte block, so 20 bytes of data
            // encrypt to 32.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv16));
            return cipher.doFinal(data);
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 2.75
        // is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The splash layout for the container: 1 (portrait) when it is taller than wide, else 0. */
    public static int measureContainer(Activity activity, ViewGroup container) {
        // Before layout the container's size is 0, so the screen's size is used instead; a square
        // area counts as portrait.
        int w = container.getWidth() > 0 ? container.getWidth() : getScreenWidth(activity);
        int h = container.getHeight() > 0 ? container.getHeight() : getScreenHeight(activity);
        return h >= w ? 1 : 0;
    }

    /** Digits that pad a timestamp to 16 characters. */
    public static String paddingString() {
        return "0000000000000000";
    }

    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    public static String getCurrentTime() {
        // A 24-hour time such as "09:05", taken from the device clock and time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public static String toJson(String[] values) {
        JSONArray array = new JSONArray();
        // A null array gives "[]".
        if (values != null) {
            for (String v : values) {
                array.put(v);
            }
        }
        return array.toString();
    }

    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its declared width and zooms it
        // out to fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is unavailable or no network is active; the methods below
        // treat both cases as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The type of the active network (ConnectivityManager.TYPE_*), -1 without one. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? -1 : info.getType();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Requires the connected state, so a Wi-Fi network that is still connecting reads as
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void showConfirmDialog(Activity activity, int iconId, String title, String message,
                                         DialogInterface.OnClickListener onConfirm) {
        // The cancel button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setIcon(iconId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Hands the file to the system download manager, saved under Downloads/fileName. */
    public static long startDownload(Context context, String title, String fileName, String description, String url) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        // The notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // The returned id identifies the download to DownloadManager for later queries or removal.
        return dm.enqueue(request);
    }
}
