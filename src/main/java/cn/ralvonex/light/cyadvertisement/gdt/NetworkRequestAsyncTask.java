/*
 * Runs one HTTP GET off the main thread. doInBackground fetches only the first URL given to
 * execute and returns the whole body decoded as UTF-8. It returns null for a missing URL, any
 * status but 200, or any exception. The result reaches whatever onPostExecute a subclass supplies.
 */
package cn.ralvonex.light.cyadvertisement.gdt;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL it is executed with and hands the body to onPostExecute (null on failure).
 */
public class NetworkRequestAsyncTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Ten-second limits on connecting and on each read, so a stalled server ends as null
            // instead of blocking the task.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns inside the try.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
