package cn.ralvonex.light.advertisement;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad image into the app's cache ("ad_images", named by the URL's hash) so the ad can
 * show it later without the network. Run it off the main thread.
 */
class ImageLoadTask implements Runnable {

    private final Context context;
    private final String url;

    ImageLoadTask(RalvonexNoteAdView adView, String url) {
        this.context = adView.getContext().getApplicationContext();
        this.url = url;
    }

    @Override
    public void run() {
        if (url == null || url.length() == 0) {
            return;
        }
        File dir = new File(context.getCacheDir(), "ad_images");
        File file = new File(dir, String.valueOf(url.hashCode()));
        if (file.exists()) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            InputStream in = conn.getInputStream();
            File tmp = new File(dir, file.getName() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            tmp.renameTo(file);
        } catch (Exception ignored) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
