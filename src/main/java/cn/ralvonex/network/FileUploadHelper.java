/*
 * Uploads audio, picture, avatar and paid-picture files to configured server endpoints as
 * single-file multipart POST requests, and turns the replies into ClientRecvObject or PhotoBo
 * results. Each upload method that takes a File first checks connectivity, directly or through the
 * overload it delegates to. It then builds the request URL from a configured endpoint plus query
 * parameters, wraps the file in a FormFile and hands it to post, which writes the multipart body
 * and returns the reply text or null. Replies go either to TyClientDataUtils.parseResultData or,
 * for picture uploads, through getUrlData, which first extracts the JSON between body tags. The
 * picture and avatar paths overwrite the message of the single shared
 * clientRecvObjectUploadFileFailed before returning it, and the path-based picture methods
 * re-encode non-GIF images to a temp file before uploading.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.R;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MessagePayPicture;
import cn.ralvonex.bo.MessageResult;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.ProgressListener;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.MD5Util;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传封装类
 */
public class FileUploadHelper {

    private final static String TAG = "FileUploadHelper";

    /**
     * Milliseconds allowed to establish the connection in post; waiting for the reply uses the
     * separate, longer ReaddataTimeout.
     */
    private static final int ConnectTimeout = 8000;

    /**
     * Chunk size in bytes for copying the file into the request body, and also the step added to
     * the progress counter on each read.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Read timeout in milliseconds, applied while post waits for the server's reply to an upload.
     */
    private static final int ReaddataTimeout = 90000;

    /**
     * Holds one file part for post: the form field name, the filename sent in Content-Disposition,
     * the content type and an input stream over the file. The stream is opened in the constructor
     * and closed by post after copying, so reusing an instance in a second post would read from a
     * closed stream.
     */
    protected static class FormFile {

        /**
         * Replaced only by setContentType or by a non-null constructor argument; a null
         * contentType passed to the constructor keeps this default.
         */
        private String contentType = "application/octet-stream"; //内容类型

        private final File file;

        /**
         * Opened eagerly in the constructor; it stays null when the file cannot be opened, and
         * post then fails inside its try block and returns null.
         */
        private InputStream inStream;

        private String fileName;

        private String parameterName;

        public FormFile(final String fileName, final File file, final String parameterName, final String contentType) {
            this.fileName = fileName;
            this.parameterName = parameterName;
            this.file = file;
            // If the file is missing, the exception is only printed; construction still succeeds,
            // leaving a null stream.
            try {
                inStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (contentType != null)
                this.contentType = contentType;
        }

        public String getContentType() {
            return contentType;
        }

        public File getFile() {
            return file;
        }

        public String getFilname() {
            return fileName;
        }

        public InputStream getInStream() {
            return inStream;
        }

        public String getParameterName() {
            return parameterName;
        }

        public void setContentType(final String contentType) {
            this.contentType = contentType;
        }

        public void setFilname(final String fileName) {
            this.fileName = fileName;
        }

        public void setParameterName(final String parameterName) {
            this.parameterName = parameterName;
        }

    }

    /**
     * Returns the first capture group of regex matched against the response, or an empty string
     * when nothing matches. With the body pattern, <html><body>{"a":1}</body></html> yields
     * {"a":1}, while text with no body tags yields an empty string.
     */
    private static String getBody(String regex, String response) {
        // Line feeds are stripped first because '.' in the non-greedy group does not match them by
        // default, so JSON spread over several lines would otherwise fail to match.
        Matcher m = Pattern.compile(regex).matcher(response.replaceAll("\n", ""));
        if (m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * Extracts the JSON between body tags and parses it, reporting the outcome as an error code.
     * The code is 0 with the parsed object, 10000 for a null or empty reply, and 10002 when the
     * extracted text is not a JSON object. A reply that is bare JSON without body tags extracts to
     * an empty string and so ends as 10002.
     */
    private static RemoteDataType getUrlData(String response) {
        RemoteDataType remoteDataType = new RemoteDataType();
        if (response != null && response.length() > 0) {
            String requestURL = "<body>(.*?)</body>";
            response = getBody(requestURL, response); // 取body中的json数据
            try {
                JSONObject rtnObj = new JSONObject(response);
                remoteDataType.setErrorType(0);
                remoteDataType.setJsonData(rtnObj);
            } catch (JSONException e) {
                remoteDataType.setErrorType(10002);
                e.printStackTrace();
                return remoteDataType;
            }
        } else {
            remoteDataType.setErrorType(10000);
        }
        return remoteDataType;
    }

    /**
     * Sends uploadFile as the only part of a multipart/form-data POST and returns the reply body
     * decoded as UTF-8, or null when any step inside the connection block throws. Content-Length
     * is computed in advance from the header, the file length and the closing delimiter, so the
     * bytes written afterwards must match it exactly. A non-200 reply is reported through
     * NetWorkErrorReporter but still returned, and an optional progressListener receives
     * percentages during the copy.
     */
    protected static String post(final Context context, String requestURL, final FormFile uploadFile, final String cookie,
            ProgressListener progressListener) throws Exception {
        int totalSize = 0;
        final StringBuilder sb = new StringBuilder();
        final String boundary = "---------------------------7da2137580612";
        final String end = "\r\n";
        final String twoHyphens = "--";
        // The part header is the boundary line, a Content-Disposition line with the field name and
        // filename, a Content-Type line and a blank line; nothing else comes before the file
        // bytes.
        sb.append(twoHyphens);
        sb.append(boundary);
        sb.append(end);
        sb.append("Content-Disposition: form-data;"
                + "name=\"" + uploadFile.getParameterName() + "\";" + "filename=\"" + uploadFile.getFilname() + "\"");
        sb.append(end);
        sb.append("Content-Type: " + uploadFile.getContentType());
        sb.append(end);
        sb.append(end);
        // The header byte count and the header bytes written later both come from this one array,
        // so they always agree whatever the default charset encodes.
        final byte[] header = sb.toString().getBytes();
        totalSize += header.length;
        // The file length is counted only when a stream was opened; when it was not, the later
        // read throws and the request fails inside the try block.
        if (uploadFile.getInStream() != null) {
            // The compound += narrows the long file length to int, so a length past
            // Integer.MAX_VALUE would wrap.
            totalSize += uploadFile.getFile().length();
        }
        // The closing delimiter is CRLF, two hyphens, the boundary, two hyphens, CRLF, CRLF, which
        // is the boundary length plus 10 bytes. A 180-byte header and a 5000-byte file therefore
        // give 5190 plus the boundary length.
        totalSize += (end + twoHyphens + boundary + twoHyphens + end + end).getBytes().length;
        HttpURLConnection conn = null;
        try {
            final URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // Android's connection accepts a POST body without it; the JVM's refuses one.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The boundary named here must be the same constant used in the part header and the
            // trailer, or the server cannot split the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            conn.setRequestProperty("Content-Length", String.valueOf(totalSize));
            conn.setConnectTimeout(ConnectTimeout);
            conn.setReadTimeout(ReaddataTimeout);
            // Opening the output stream sends the request headers, so every request property must
            // be set before this line. The header, the file bytes and the trailer are then written
            // in that order.
            final DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(header);
            final InputStream is = uploadFile.getInStream();
            final byte[] bytes = new byte[BUFFER_SIZE];
            int len = 0;
            int totalBytes = 0;
            // Each read adds BUFFER_SIZE rather than len to the counter, and totalSize includes
            // the header and trailer. For a 3000-byte file with totalSize 3250, the callbacks
            // receive 31, 63 and 94.
            while ((len = is.read(bytes, 0, BUFFER_SIZE)) != -1) {
                out.write(bytes, 0, len);
                if (progressListener != null) {
                    totalBytes += BUFFER_SIZE;
                    progressListener.onProgress((int) ((100 * totalBytes) / totalSize));
                }
            }
            is.close();
            // Writes the closing delimiter that was counted into totalSize; its leading CRLF ends
            // the file part.
            out.write((end + twoHyphens + boundary + twoHyphens + end + end).getBytes());
            out.flush();
            out.close();
            // 定义输入流来读取URL的响应
            final InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            int ch = 0;
            final StringBuffer buffer = new StringBuffer();
            // The reply is read one character at a time until end of stream, so the whole body is
            // buffered in memory before it is returned.
            while ((ch = reader.read()) != -1) {
                buffer.append((char) ch);
            }
            reader.close();
            String data = buffer.toString();
            // A reply that is not 200 is reported with its body and status code but still
            // returned, so callers parse it like a success reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                NetWorkErrorReporter.reportError(context, null, data, requestURL, "" + conn.getResponseCode());
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestURL);
        } finally {
            // Runs on both paths and releases the connection after the reply has been fully read
            // or the request has failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * 上传消息语音文件
     * 
     * @param context
     * @param targetUserId
     * @param cookie
     * @param file 语音文件
     * @return
     */
    public static ClientRecvObject uploadMessageAudioFile(Context context, int targetUserId, String cookie, File file) {
        // Without a network connection, the shared no-connection result is returned before the
        // file is ever opened.
        if (!ContextUtils.checkNetworkConnection(context)) {
            return ClientRecvObject.clientRecvObjectNoConnection;
        }
        String receiveURL = ConfigurationFactory.getSetting(context).getUploadMessageAudioUrl();
        StringBuilder sb = new StringBuilder(receiveURL);
        // The target user goes into the query as receiveUserId, and the file is sent in the
        // 'audio' form field.
        sb.append("?receiveUserId=").append(targetUserId);
        String requestURL = sb.toString();
        final FormFile uploadFile = new FormFile(file.getName(), file, "audio", "application/octet-stream");
        String resultdata = null;
        try {
            resultdata = post(context, requestURL, uploadFile, cookie, null);
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestURL);
        }
        // 解析返回的JSon
        if (resultdata != null && resultdata.length() > 0) {
            try {
                return TyClientDataUtils.parseResultData(resultdata, MessageResult.AUDIO_ENTITY_CREATOR);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, resultdata, requestURL);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        } else {
            return ClientRecvObject.clientRecvObjectConnectError;
        }
    }

    /**
     * 上传消息图片文件
     * 
     * @param context
     * @param targetUserId
     * @param cookie
     * @param file 图片文件
     * @param progressListener
     * @return
     */
    public static ClientRecvObject uploadMessagePictureFile(Context context, int targetUserId, String cookie, File file,
            ProgressListener progressListener) {
        if (!ContextUtils.checkNetworkConnection(context)) {
            return ClientRecvObject.clientRecvObjectNoConnection;
        }
        String receiveURL = ConfigurationFactory.getSetting(context).getUploadMessagePictureUrl();
        StringBuilder sb = new StringBuilder(receiveURL);
        sb.append("?receiveUserId=").append(targetUserId);
        String requestURL = sb.toString();
        // Same flow as the audio message upload, except that the file goes in the 'img' field,
        // progress is reported to the listener, and the reply is parsed with the picture entity
        // creator.
        final FormFile uploadFile = new FormFile(file.getName(), file, "img", "application/octet-stream");
        String resultdata = null;
        try {
            resultdata = post(context, requestURL, uploadFile, cookie, progressListener);
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, receiveURL);
        }
        // 解析返回的JSon
        if (resultdata != null && resultdata.length() > 0) {
            try {
                return TyClientDataUtils.parseResultData(resultdata, MessageResult.PICTURE_ENTITY_CREATOR);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, resultdata, requestURL);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        } else {
            return ClientRecvObject.clientRecvObjectConnectError;
        }
    }

    /**
     * 客户端音频文件上传
     * 
     * @param context
     * @param cookie
     * @param file
     * @return
     */
    public static ClientRecvObject uploadNoteAudioFile(Context context, String cookie, File file) {
        if (!ContextUtils.checkNetworkConnection(context)) {
            return ClientRecvObject.clientRecvObjectNoConnection;
        }
        // The configured URL is used unchanged, with no query parameters, and the reply is parsed
        // with the audio entity creator.
        String requestURL = ConfigurationFactory.getSetting(context).getUploadNoteAudioUrl();
        final FormFile uploadFile = new FormFile(file.getName(), file, "audio", "application/octet-stream");
        String resultdata = null;
        try {
            resultdata = post(context, requestURL.toString(), uploadFile, cookie, null);
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestURL.toString());
        }
        // 解析返回的JSon
        if (resultdata != null && resultdata.length() > 0) {
            try {
                return TyClientDataUtils.parseResultData(resultdata, MessageResult.AUDIO_ENTITY_CREATOR);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, resultdata, requestURL.toString());
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        } else {
            return ClientRecvObject.clientRecvObjectConnectError;
        }
    }

    /**
     * 
     * 上传图片
     * 
     * @param context
     * @param file
     * @param user
     * @param progressListener
     * @param isWeilun 是否是微论
     * @param addRalvonexWatermark 是否需要天涯水印
     * @return
     */
    public static ClientRecvObject uploadPicture(Context context, File file, User user,
            ProgressListener progressListener, boolean isWeilun, boolean addRalvonexWatermark) {
        Log.d(TAG, "xx:" + file.getAbsolutePath());
        // Each early failure returns the shared clientRecvObjectUploadFileFailed after overwriting
        // its message, so the message reflects whichever call set it most recently.
        if (!ContextUtils.checkNetworkConnection(context)) {
            clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.api_noconnectionremind));
            return clientRecvObjectUploadFileFailed;
        }
        // Files that FileUtils.isMoreThan5M flags are rejected before any request is made, with
        // the image-too-big message.
        if (FileUtils.isMoreThan5M(file)) {
            clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.api_image_bigger));
            return clientRecvObjectUploadFileFailed;
        }
        String uploadUrl = ConfigurationFactory.getSetting(context).getUploadImgUrl();
        // 标志
        MD5Util.MD5("mobile" + String.valueOf(user.getLoginId()) + "mobile@mail.example");
        // Parameters are appended with '&', so they form a valid query only when the configured
        // upload URL already contains '?'.
        StringBuilder sb = new StringBuilder(uploadUrl);
        // app=weilun
        if (isWeilun) {
            sb.append("&app=weilun");
        }
        // 添加天涯水印
        if (addRalvonexWatermark) {
            // A watermark parameter is always sent: 1 when requested, otherwise 0.
            sb.append("&watermark=1");
        } else {
            sb.append("&watermark=0");
        }
        RemoteDataType remoteDataType = null;
        try {
            String cookie = user.getCookie();
            final FormFile uploadFile = new FormFile(file.getName(), file, "picture", "application/octet-stream");
            String requestURL = sb.toString();
            String resultData = post(context, requestURL, uploadFile, cookie, progressListener);
            // Set before the checks below, so the null, 10000 and 10003 returns carry the
            // network-error message. The catch path also keeps it when the reply's result is 1 or
            // missing.
            clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.api_networkconnecterror));
            Log.d(TAG, "resultdata:" + resultData);
            if (resultData == null) {
                return clientRecvObjectUploadFileFailed;
            }
            // The picture endpoint's reply is JSON wrapped in HTML, so getUrlData extracts it from
            // the body element before parsing.
            remoteDataType = getUrlData(resultData);
            if (remoteDataType.getErrorType() == 10000) {// 远程请求异常
                return clientRecvObjectUploadFileFailed;
            } else if (remoteDataType.getErrorType() == 10002 || remoteDataType.getJsonData() == null) {
                // 内容解析异常
                clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.upload_pic_failed));
                return clientRecvObjectUploadFileFailed;
            } else if (remoteDataType.getErrorType() == 10003) {
                return clientRecvObjectUploadFileFailed;
            }
            final JSONObject rtnObj = remoteDataType.getJsonData();
            ClientRecvObject clientRecvObject = new ClientRecvObject();
            // Expected success layout is data.photo[0] with bigurl, mediumurl, url and pid. A
            // missing key throws a JSONException, which the catch below handles.
            JSONObject data = rtnObj.getJSONObject("data");
            JSONArray photo = data.getJSONArray("photo");
            JSONObject root = photo.getJSONObject(0);
            String originalUrl = root.getString("bigurl");
            String middleUrl = root.getString("mediumurl");
            String thumbUrl = root.getString("url");
            String pid = root.getString("pid");
            // PhotoBo takes the thumbnail, medium and original URLs in that order, which are url,
            // mediumurl and bigurl in the reply.
            PhotoBo photoBo = new PhotoBo(thumbUrl, middleUrl, originalUrl);
            photoBo.setId(pid);// 照片ID
            clientRecvObject.setClientData(photoBo);
            return clientRecvObject;
        } catch (Throwable e) {
            if (remoteDataType != null) {
                final JSONObject rtnObj = remoteDataType.getJsonData();
                try {
                    int result = rtnObj.getInt("result");
                    if (result != 1) {
                        clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.upload_pic_failed));
                        return clientRecvObjectUploadFileFailed;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    NetWorkErrorReporter.reportError(context, e1, remoteDataType.getJsonData().toString(), sb.toString());
                }
            }
            e.printStackTrace();
            return clientRecvObjectUploadFileFailed;
        }
    }

    /**
     * 上传头像
     * 
     * @param context
     * @param file
     * @param user
     * @return
     */
    public static ClientRecvObject uploadAvatar(Context context, File file, User user) {
        if (!ContextUtils.checkNetworkConnection(context)) {
            clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.api_noconnectionremind));
            return clientRecvObjectUploadFileFailed;
        }
        String uploadUrl = ConfigurationFactory.getSetting(context).getUploadAvatarUrl();

        StringBuilder sb = new StringBuilder(uploadUrl);
        // The user ID and the URL-encoded cookie go into the query, and the raw cookie is also
        // sent as the Cookie header by post.
        sb.append("?userid=").append(user.getLoginId());
        sb.append("&cookie=").append(Utils.encodeURL(user.getCookie()));

        String requestURL = sb.toString();
        // The avatar is sent in the 'portrait' form field.
        final FormFile uploadFile = new FormFile(file.getName(), file, "portrait", "application/octet-stream");
        String resultdata = null;
        try {
            resultdata = post(context, requestURL, uploadFile, user.getCookie(), null);
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestURL);
        }
        // Set before parsing, so both the empty-reply return and the parse-failure return carry
        // the network-error message.
        clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.api_networkconnecterror));
        if (resultdata != null && resultdata.length() > 0) {
            try {
                // Unlike the picture uploads, this reply is parsed directly as JSON, with no
                // body-tag extraction.
                final JSONObject rtnObj = new JSONObject(resultdata);
                // A success value of 1 gives result code 0; any other value makes the server's
                // code field the result code, so success 0 with code 3 yields a ClientRecvObject
                // built with 3. A missing success or code key throws and returns the shared
                // failure.
                boolean success = rtnObj.getInt("success") == 1;
                ClientRecvObject clientRecvObject = new ClientRecvObject(
                        success ? 0 : rtnObj.getInt("code"));
                if (rtnObj.has("message")) {// 成功或者失败都有可能有消息
                    clientRecvObject.setMessage(rtnObj.getString("message"));
                }
                // The new avatar URL comes from data.headurl and is set only when success is 1 and
                // data is present.
                if (success && rtnObj.has("data")) {
                    JSONObject data = rtnObj.getJSONObject("data");
                    String url = data.getString("headurl");
                    clientRecvObject.setClientData(url);
                }
                return clientRecvObject;
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, resultdata, requestURL);
                return clientRecvObjectUploadFileFailed;
            }
        }
        return clientRecvObjectUploadFileFailed;
    }

    /**
     * 上传付费消息图片
     * 
     * @param context
     * @param cookie
     * @param file
     * @return
     */
    public static ClientRecvObject uploadPayMessagePictureFile(Context context, String cookie, File file) {
        if (!ContextUtils.checkNetworkConnection(context)) {
            return ClientRecvObject.clientRecvObjectNoConnection;
        }
        String uploadUrl = ConfigurationFactory.getSetting(context).getUploadPayMessagePictureUrl();
        StringBuilder sb = new StringBuilder(uploadUrl);
        // The app parameter is fixed to 'shang', the file goes in the 'payimg' field, and the
        // reply is parsed with MessagePayPicture.ENTITY_CREATOR.
        sb.append("?app=shang");
        String requestURL = sb.toString();
        final FormFile uploadFile = new FormFile(file.getName(), file, "payimg", "application/octet-stream");
        String resultdata = null;
        try {
            resultdata = post(context, requestURL, uploadFile, cookie, null);
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, uploadUrl);
        }
        if (resultdata != null && resultdata.length() > 0) {
            try {
                return TyClientDataUtils.parseResultData(resultdata, MessagePayPicture.ENTITY_CREATOR);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, resultdata, sb.toString());
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        } else {
            return ClientRecvObject.clientRecvObjectConnectError;
        }
    }

    /**
     * Shared failure result with code 10006. Several picture and avatar methods set its message
     * just before returning it, so every such caller receives this same instance.
     */
    public static final ClientRecvObject clientRecvObjectUploadFileFailed = new ClientRecvObject(10006);
    public static final ClientRecvObject clientRecvObjectUploadAudioFailed;
    static {
        clientRecvObjectUploadFileFailed.setMessage("上传图片失败");
        clientRecvObjectUploadAudioFailed = new ClientRecvObject(10006);
    }

    /**
     * Result of getUrlData. errorType 0 means jsonData holds the parsed reply, 10000 means the
     * reply was empty and 10002 means parsing failed, so callers branch on the code before reading
     * jsonData.
     */
    private static class RemoteDataType {

        private String error;

        private int errorType;

        private JSONObject jsonData;

        public String getError() {
            return error;
        }

        public int getErrorType() {
            return errorType;
        }

        public JSONObject getJsonData() {
            return jsonData;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        public void setJsonData(JSONObject jsonData) {
            this.jsonData = jsonData;
        }

    }

    /**
     * 客户端语音消息的上传
     * 
     * @param context
     * @param cookie
     * @param audioFile
     * @return
     */
    public static ClientRecvObject uploadServiceAudioFile(Context context, String cookie, File audioFile) {
        if (!ContextUtils.checkNetworkConnection(context)) {
            return ClientRecvObject.clientRecvObjectNoConnection;
        }
        String uploadServiceAudioUrl = ConfigurationFactory.getSetting(context).getUploadServiceAudioUrl();
        StringBuilder sb = new StringBuilder(uploadServiceAudioUrl);
        // fromApp=1 is the only query parameter added to the configured service audio URL.
        sb.append("?fromApp=1");
        String requestURL = sb.toString();
        final FormFile uploadFile = new FormFile(audioFile.getName(), audioFile, "audio", "application/octet-stream");
        String resultData = null;
        try {
            resultData = post(context, requestURL, uploadFile, cookie, null);
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, sb.toString());
        }
        if (resultData != null && resultData.length() > 0) {
            try {
                // Unlike the other audio uploads, the reply's JSON is first extracted from the
                // body element before parseResultData sees it.
                String requestURLPattern = "<body>(.*?)</body>";
                return TyClientDataUtils.parseResultData(getBody(requestURLPattern, resultData),
                        MessageResult.AUDIO_ENTITY_CREATOR);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, resultData, requestURL);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        } else {
            return ClientRecvObject.clientRecvObjectConnectError;
        }
    }

    /**
     * 上传图片
     * 
     * @param context
     * @param user
     * @param newFileName
     * @param maxSize
     *            控制上传图片的最大值
     * @param progressListener
     * @param isWeilun 是否是微论
     * @return
     */
    public static PhotoBo uploadPicture(Context context, User user, String newFileName, int maxSize,
            ProgressListener progressListener, boolean isWeilun) {
        // Returns null when the source file or the re-encoded temp file is missing, or when
        // PictureUtils.fixPicSize reports failure; otherwise returns a PhotoBo.
        File srcFile = new File(newFileName);
        // Size threshold in bytes that decides the isCompress flag passed to fixPicSize.
        int imgSize = 160000;
        if (!srcFile.exists()) {
            return null;
        }
        String dstTmpFilePath = PictureUtils.getStoreTempPicFilePathName(context);
        // Any path containing '.gif' (case-sensitive) is uploaded unchanged. Every other image
        // goes through fixPicSize into the temp path, even when it is below the threshold, using
        // the same maxSize.
        if (!newFileName.contains(".gif")) {
            // 自动压缩图片。
            File file = new File(newFileName);
            long length = file.length();

            boolean isCompress = false;
            // A 200000-byte file exceeds 160000 and sets isCompress, while a 100000-byte file is
            // still re-encoded, but with isCompress false.
            if (length > imgSize) {
                isCompress = true;
            }
            if (!PictureUtils.fixPicSize(context, newFileName, dstTmpFilePath, isCompress, maxSize)) {
                return null;
            }
            srcFile = new File(dstTmpFilePath);
        }
        if (!srcFile.exists()) {
            return null;
        }
        // This delegates to the overload that passes addRalvonexWatermark false, so the request
        // carries watermark=0.
        ClientRecvObject cro = uploadPicture(context, srcFile, user, progressListener, isWeilun);
        // On failure the returned PhotoBo is empty apart from the failed ClientRecvObject, so a
        // non-null result does not by itself mean the upload succeeded.
        PhotoBo bo = new PhotoBo();
        if (cro != null && cro.isSuccess()) {
            bo = (PhotoBo) cro.getClientData();
        } else {
            // 网络错误或者其他问题
            bo.setClientRecvObject(cro);
        }
        return bo;
    }

    /**
     * Defaults addRalvonexWatermark to false.
     */
    public static ClientRecvObject uploadPicture(Context context, File file, User user,
            ProgressListener progressListener, boolean isWeilun) {
        return uploadPicture(context, file, user, progressListener, isWeilun, false);
    }

    /**
     * Uses isWeilun false and addRalvonexWatermark true, so the request carries watermark=1 and no
     * app parameter.
     */
    public static ClientRecvObject uploadPicture(Context context, File file, User user,
            ProgressListener progressListener) {
        return uploadPicture(context, file, user, progressListener, false, true);
    }

    /**
     * Has no progress reporting, uses isWeilun false and sends watermark=0.
     */
    public static ClientRecvObject uploadPictureWithoutWatermark(Context context, File file, User user) {
        return uploadPicture(context, file, user, null, false, false);
    }

    /**
     * 客户端音频文件上传
     * 
     * @param context
     * @param blockId
     * @param cookie
     * @param file
     * @return
     */
    public static ClientRecvObject uploadWeilunAudioFile(Context context, String blockId, String cookie, File file) {
        if (!ContextUtils.checkNetworkConnection(context)) {
            return ClientRecvObject.clientRecvObjectNoConnection;
        }
        // Reuses the note audio endpoint, distinguished from uploadNoteAudioFile only by the
        // blockId query parameter.
        String receiveURL = ConfigurationFactory.getSetting(context).getUploadNoteAudioUrl();
        StringBuilder sb = new StringBuilder(receiveURL);
        sb.append("?blockId=").append(blockId);
        String requestURL = sb.toString();
        final FormFile uploadFile = new FormFile(file.getName(), file, "audio", "application/octet-stream");
        String resultData = null;
        try {
            resultData = post(context, requestURL, uploadFile, cookie, null);
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestURL);
        }
        // 解析返回的JSon
        if (resultData != null && resultData.length() > 0) {
            try {
                return TyClientDataUtils.parseResultData(resultData, MessageResult.AUDIO_ENTITY_CREATOR);
            } catch (JSONException e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, resultData, requestURL);
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        } else {
            return ClientRecvObject.clientRecvObjectConnectError;
        }
    }

    /**
     * 用于天涯认证直播图片上传
     * 
     * @param context
     * @param newFileName
     * @param user
     * @param maxSize
     *            控制上传图片的最大值
     * @param progressListener
     * @return
     */
    public static ClientRecvObject uploadRalvonexAuthLivePicture(Context context, String newFileName, User user,
            int maxSize, ProgressListener progressListener) {
        File srcFile = new File(newFileName);
        int imgSize;
        // Returns null when the source file is missing, re-encoding fails or the temp file is
        // missing; otherwise returns the result of uploadRalvonexAuthPicture.
        if (!srcFile.exists()) {
            return null;
        }
        String dstTmpFilePath = PictureUtils.getStoreTempPicFilePathName(context);
        if (!newFileName.contains(".gif")) {
            // 获取网络连接类型
            // 自动压缩图片。
            File originalFile = new File(newFileName);
            long length = originalFile.length();
            int connectionType = ContextUtils.getConnectionType(context);
            boolean isCompress = false;
            // On Wi-Fi (CONNECTION_WIFI, 2) the compression threshold is 160000 bytes; for any
            // other type it is 86000 bytes. A 100000-byte file is therefore compressed only when
            // the type is not 2. Both branches re-encode to the same temp path.
            if (connectionType == ContextUtils.CONNECTION_WIFI) {
                imgSize = 160000;
                if (length > imgSize) {
                    isCompress = true;
                }
                if (!PictureUtils.fixPicSize(context, newFileName, dstTmpFilePath, isCompress, maxSize)) {
                    return null;
                }
                srcFile = new File(dstTmpFilePath);
            } else {
                imgSize = 86000;
                if (length > imgSize) {
                    isCompress = true;
                }
                if (!PictureUtils.fixPicSize(context, newFileName, dstTmpFilePath, isCompress, maxSize)) {
                    return null;
                }
                srcFile = new File(dstTmpFilePath);
            }
        }
        if (!srcFile.exists()) {
            return null;
        }
        // Unlike the PhotoBo-returning uploadPicture, this passes the ClientRecvObject back
        // unchanged, including failures.
        return uploadRalvonexAuthPicture(context, srcFile, user, progressListener);

    }

    /**
     * 专门用于天涯认证图片上传
     * 
     * @param context
     * @param file
     * @param user
     * @param progressListener
     * @return
     */
    public static ClientRecvObject uploadRalvonexAuthPicture(Context context, File file, User user,
            ProgressListener progressListener) {
        Log.d(TAG, "xx:" + file.getAbsolutePath());
        if (!ContextUtils.checkNetworkConnection(context)) {
            clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.api_noconnectionremind));
            return clientRecvObjectUploadFileFailed;
        }
        if (FileUtils.isMoreThan5M(file)) {
            clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.api_image_bigger));
            return clientRecvObjectUploadFileFailed;
        }
        // Uses the user-identity picture endpoint. The serverapp and key parameters are appended
        // with '&', so the configured URL must already contain a query.
        String uploadUrl = ConfigurationFactory.getSetting(context).getUploadUserIdentifyPictureUrl();
        // The key input is a fixed prefix, the user's login ID and a fixed suffix, hashed as
        // UTF-8, so the key changes with the logged-in user.
        StringBuilder originalKeyBuilder = new StringBuilder("tianyahao");
        originalKeyBuilder.append(user.getLoginId()).append("private@mail.example");
        // 校验码：32位md5
        String key = MD5Util.MD5(originalKeyBuilder.toString(), "UTF-8");
        StringBuilder sb = new StringBuilder(uploadUrl);
        sb.append("&serverapp=tianyahao");
        sb.append("&key=").append(key);
        RemoteDataType remoteDataType = null;
        try {
            String cookie = user.getCookie();
            final FormFile uploadFile = new FormFile(file.getName(), file, "picture", "application/octet-stream");
            String requestURL = sb.toString();
            String resultData = post(context, requestURL, uploadFile, cookie, progressListener);
            clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.api_networkconnecterror));
            if (resultData == null) {
                return clientRecvObjectUploadFileFailed;
            }
            remoteDataType = getUrlData(resultData);
            if (remoteDataType.getErrorType() == 10000) {// 远程请求异常
                return clientRecvObjectUploadFileFailed;
            } else if (remoteDataType.getErrorType() == 10002 || remoteDataType.getJsonData() == null) {
                // 内容解析异常
                clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.upload_pic_failed));
                return clientRecvObjectUploadFileFailed;
            } else if (remoteDataType.getErrorType() == 10003) {
                return clientRecvObjectUploadFileFailed;
            }
            final JSONObject rtnObj = remoteDataType.getJsonData();
            // 服务端返回的错误信息
            String error = rtnObj.optString("error");
            if (!"".equals(error)) {
                clientRecvObjectUploadFileFailed.setMessage(error);
                return clientRecvObjectUploadFileFailed;
            }
            // Same data.photo[0] layout as uploadPicture, but pid is not read, so this PhotoBo
            // gets no ID.
            ClientRecvObject clientRecvObject = new ClientRecvObject();
            JSONObject data = rtnObj.getJSONObject("data");
            JSONArray photo = data.getJSONArray("photo");
            JSONObject root = photo.getJSONObject(0);
            String originalUrl = root.getString("bigurl");
            String middleUrl = root.getString("mediumurl");
            String thumbUrl = root.getString("url");
            PhotoBo photoBo = new PhotoBo(thumbUrl, middleUrl, originalUrl);
            clientRecvObject.setClientData(photoBo);
            return clientRecvObject;
        } catch (Throwable e) {
            if (remoteDataType != null) {
                final JSONObject rtnObj = remoteDataType.getJsonData();
                try {
                    int result = rtnObj.getInt("result");
                    if (result != 1) {
                        clientRecvObjectUploadFileFailed.setMessage(context.getString(R.string.upload_pic_failed));
                        return clientRecvObjectUploadFileFailed;
                    }
                } catch (JSONException e1) {
                    NetWorkErrorReporter.reportError(context, e1, null, sb.toString());
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
            return clientRecvObjectUploadFileFailed;
        }
    }

}
