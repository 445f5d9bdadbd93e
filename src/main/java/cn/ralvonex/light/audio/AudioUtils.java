/*
 * Manages voice message files on disk and their download. getAudioPath builds the audio directory
 * and creates it if needed. getAudioFileName maps a voice id to an .amr file in that directory
 * after stripping characters that are not letters or digits. checkAndPlay plays the local file
 * when it exists, or queues a download task when the network is up. downVoiceFile fetches the
 * voice URL over HttpURLConnection, through a proxy host when one is set and with the user's
 * cookie, and streams the body into that file. The remaining helpers size, clear and delete these
 * files.
 */
package cn.ralvonex.light.audio;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.R;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.PictureUtils;

import cn.ralvonex.config.UserConfigurationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.PatternSyntaxException;

/**
 * 音频文件管理类。
 *
 */
public class AudioUtils {


    private final static String TAG = AudioUtils.class.getSimpleName();

    public static final int AUDIO_PLAYING = 100;
    public static final int AUDIO_COMPLETED = 101;
    public static final int AUDIO_STOP = 102;
    /**
     * 默认连接超时时间。
     */
    private static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
    /**
     * 默认读取超时时间。
     */
    private static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000;


    /**
     * 屏蔽字符，只允许字母和数字
     *
     * @Title: StringFilter
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        Log.v(TAG, "str---" + str);
        // Removes everything except ASCII letters and digits, so "ab-12 c" becomes "ab12c"; a null
        // input throws here.
        str = str.replaceAll("[^0-9a-zA-Z]", "");
        return str.trim();
    }

    /**
     * 计算音频文件所占的空间
     *
     * @param context
     * @return
     */
    public static long calculateAudioFiles(final Context context) {

        long bytesTotal = 0;
        String picFilePath = getAudioPath(context);
        // Sizing goes to the shared file helper, with the audio directory as its root.
        bytesTotal += FileUtils.calculatePictureFiles(context, picFilePath);
        return bytesTotal;
    }

    public static void checkAndPlay(Context context, User loginUser, AudioLocalManager audioLocalManager,
                                    String voiceId) {
        if (audioLocalManager == null) {
            return;
        }

        String fileName = getAudioFileName(context, voiceId);
        File file = new File(fileName);
        // 记录最后一次点击的音频文件名
        audioLocalManager.setLastClickAudioFile(fileName);

        // 本地文件存在
        if (file.exists()) {
            audioLocalManager.startPlay(voiceId);
        } else {
            // With no network connection the user sees a toast and nothing is queued.
            if (ContextUtils.checkNetworkConnection(context)) {
                AudioDownloadExcuter.DowmloadTask downloadWorker = new AudioDownloadExcuter.DowmloadTask(context, loginUser, audioLocalManager, voiceId);
                AudioDownloadExcuter.getInstance().addDownLoadTask(downloadWorker);

            } else {
                ContextUtils.showToast(context, R.string.noconnection);
            }
        }

    }

    public static void clearAuduioFiles(final Context context) {
        String audioFilePath = getAudioPath(context);
        FileUtils.clearPictureFiles(context, audioFilePath);
    }


    private static HttpURLConnection connectTo(String url, String ip, String cookie) throws IOException {
        HttpURLConnection connection;
        if (!TextUtils.isEmpty(ip)) {
            // With a proxy ip, the URL's host is replaced by ip:80 and the real host is sent in
            // X-Online-Host. For host h and ip p, the request goes to p:80 with header
            // X-Online-Host: h. The host is read from after "//" up to the next "/", so the URL
            // needs a path after the host or substring throws.
            String ipPortion = String.format("%s:%d", ip, 80);
            int indexOfHost = url.indexOf("//") + 2;
            String orignalHost = url.substring(indexOfHost, url.indexOf("/", indexOfHost));
            url = url.replace(orignalHost, ipPortion);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // add header
            connection.setRequestProperty("X-Online-Host", orignalHost);
        } else {
            connection = (HttpURLConnection) new URL(url).openConnection();
        }
        // Allows 5 seconds to connect and 20 seconds of silence between reads.
        connection.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
        connection.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.addRequestProperty("Referer", "http://khd.3g.ralvonex.cn");
        // add cookie
        if (cookie != null) {
            connection.addRequestProperty("Cookie", cookie);
        }
        // Connects before returning, so callers get an open connection to read from.
        connection.connect();
        return connection;
    }


    public static void deleteFile(Context context, String fileName) {
        String fileFullName = getAudioFileName(context, fileName);
        File file = new File(fileFullName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean downVoiceFile(Context context, User loginUser, String voiceId) throws IOException {
        Log.v(TAG, "start to download voice file");
        String urlStr = getURL(context, voiceId);
        // Passes the configured proxy and the user's cookie through; loginUser must be non-null.
        HttpURLConnection httpURLConnection = connectTo(urlStr, UserConfigurationUtils.getConnectProxy(context), loginUser.getCookie());
        InputStream inputStream = httpURLConnection.getInputStream();
        if (inputStream == null) {
            httpURLConnection.disconnect();
            Log.v(TAG, "网络文件不存在");
            return false;
        }
        Log.v(TAG, "网络文件存在");
        String fileName = getAudioFileName(context, voiceId);
        // need close
        FileOutputStream fileOutputStream = new FileOutputStream(fileName);
        // Copies 1 KB chunks until read returns -1 at end of stream, then flushes and closes both
        // streams.
        byte[] bytes = new byte[1024];
        int size;

        while ((size = inputStream.read(bytes)) != -1) {
            fileOutputStream.write(bytes, 0, size);
        }
        inputStream.close();

        fileOutputStream.flush();
        fileOutputStream.close();
        httpURLConnection.disconnect();

        return true;
    }


    public static String getAudioFileName(Context context, String user) {
        return getAudioPath(context) + File.separator + StringFilter(user) + ".amr";
    }


    public static String getAudioPath(Context context) {
        // Uses the external cache path when storage is mounted, otherwise the internal files
        // directory, then appends the configured audio subdirectory.
        boolean isExist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        StringBuilder audioPath = new StringBuilder();
        if (isExist) {
            audioPath.append(PictureUtils.getCachePath(context));
        } else {
            audioPath.append(context.getFilesDir().getPath());
        }
        audioPath.append(File.separator);
        audioPath.append(ConfigurationFactory.getSetting(context).getAudioPath());
        File file = new File(audioPath.toString());
        // Returns null only when the directory is missing and mkdirs fails;
        // AudioRecorder.getFilePath checks for this.
        if (!(file.exists() || file.mkdirs())) {
            return null;
        }
        return audioPath.toString();
    }

    public static String getURL(Context context, String voiceUrl) {
        // Substitutes the voice id into the message_voice_url format string resource.
        return context.getString(R.string.message_voice_url, voiceUrl);
    }
}
