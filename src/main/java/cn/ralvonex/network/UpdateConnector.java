/*
 * Sends version checks, feedback and usage statistics to the service URL from
 * ConfigurationFactory's settings. Every call builds its full query string itself and hands it to
 * TyClientDataUtils. checkNewVersion reads and parses a VersionBo, while the other calls post with
 * an empty or null parameter map, so all their data travels in the URL. The statistics helpers
 * share uploadForServerCount, which appends a caller-supplied query string to the log endpoint.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.VersionBo;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class UpdateConnector {


    private static final String SERVER_CHECK = "mobileFestival/festival";

    private static final String FEEDBACK = "service/recomStand";

    private static final String SERVER_LOG = "android/log";

    private static final String SOURCE_FLAG_PAGECHANGE = "/v/forumStand/page/request";

    private static final String SOURCE_FLAG_DOWNLOAD = "/v/forumStand/offline/reading";

    private static final String SOURCE_FLAG_VISITOR = "/v/activity_main/visitors/browse";

    /**
     * 远程检查版本。
     *
     * @param context    上下文
     * @param resolution 分辨率
     * @param status     初始化标志
     */
    public static ClientRecvObject checkNewVersion(Context context, String resolution, int status) {
        // For example, resolution "720x1280" and status 1 give
        // <service>mobileFestival/festival?resolution=720x1280&status=1. resolution is not
        // URL-encoded.
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(SERVER_CHECK);
        urlBuilder.append("?resolution=").append(resolution);
        urlBuilder.append("&status=").append(status);
        return TyClientDataUtils.getServerData(context, urlBuilder.toString(), VersionBo.ENTITY_CREATOR);
    }

    /**
     * contact, content and userName are URL-encoded into the query, and the posted map stays
     * empty. The cookie is passed through unchanged.
     */
    public static ClientRecvObject feedback(Context context, String contact, String content, String type, String userName,
                                            String cookie) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(FEEDBACK);
        Map<String, String> params = new HashMap<String, String>();
        urlBuilder.append("?contact=").append(Utils.encodeURL(contact));
        urlBuilder.append("&content=").append(Utils.encodeURL(content));
        urlBuilder.append("&type=");
        // An empty type falls back to "experience". A given type is appended without encoding.
        if (StringUtils.isEmpty(type)) {
            urlBuilder.append("experience");
        } else {
            urlBuilder.append(type);
        }
        // userName is optional and is left out entirely when empty.
        if (!StringUtils.isEmpty(userName)) {
            urlBuilder.append("&userName=").append(Utils.encodeURL(userName));
        }
        return TyClientDataUtils.postDataFromServer(context, urlBuilder.toString(),
                cookie, params, null);
    }

    /**
     * 向服务器发送离线打包的记录。
     *
     * @param context    上下文
     * @param time       时间戳
     * @param parameters 参数
     */
    public static boolean sendDownloadNotify(Context context, String time, String parameters) {
        // For example, time "123" and parameters "a" give
        // ?url=/v/forumStand/offline/reading&type=DL&t=123&typeurl=a. Neither value is encoded, so
        // both must already be URL-safe.
        String urlPath = "?url=" + SOURCE_FLAG_DOWNLOAD + "&type=DL&t=" + time + "&typeurl=" + parameters;
        ClientRecvObject clientRecvObject = uploadForServerCount(context, urlPath);
        // Returns false both when no reply object came back and when the server reported failure.
        return clientRecvObject != null && clientRecvObject.isSuccess();
    }

    /**
     * 向服务器发送使用者的访问记录。
     *
     * @param context 上下文
     */
    public static boolean sendVisitNotify(Context context) {
        StringBuilder urlPathBuilder = new StringBuilder("?url=");
        urlPathBuilder.append(SOURCE_FLAG_VISITOR);
        String urlPath = urlPathBuilder.toString();
        ClientRecvObject clientRecvObject = uploadForServerCount(context, urlPath);
        return clientRecvObject != null && clientRecvObject.isSuccess();
    }

    /**
     * 统计记录页面切换
     *
     * @param context    上下文
     * @param categoryId 板块
     * @param id         帖文id
     * @param title      标题
     * @param pageIndex  页面
     * @return 服务器的记录
     */
    public static ClientRecvObject sentPageChange(Context context, String categoryId, int id, String title,
                                                  int pageIndex) {

        // Only the title is URL-encoded. categoryId is appended as given, so a null categoryId is
        // sent as the text "null".
        StringBuilder urlPathBuilder = new StringBuilder("?url=");
        urlPathBuilder.append(SOURCE_FLAG_PAGECHANGE);
        urlPathBuilder.append("&categoryId=").append(categoryId);
        urlPathBuilder.append("&noteId=").append(id);
        urlPathBuilder.append("&title=").append(Utils.encodeURL(title));
        urlPathBuilder.append("&pageIndex=").append(pageIndex);
        return uploadForServerCount(context, urlPathBuilder.toString());
    }

    /**
     * parameters must begin with "?" because it is appended directly after the log path. No cookie
     * is sent, and the posted map is empty.
     */
    public static ClientRecvObject uploadForServerCount(Context context, String parameters) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(SERVER_LOG);
        Map<String, String> params = new HashMap<String, String>();
        urlBuilder.append(parameters);
        return TyClientDataUtils.postDataFromServer(context, urlBuilder.toString(), null, params, null);
    }

    public static ClientRecvObject uploadForServerSendMessage(Context context, String remindId, int remindType) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(SERVER_LOG);
        String path = "/remind/setRemind";
        // Uses sourceAddress instead of url to name the logged path. remindId is appended without
        // encoding.
        urlBuilder.append("?sourceAddress=").append(path).append("&remindId=").append(remindId).append("&remindType=")
                .append(remindType);
        // Passes null for the parameter map, where the other log calls pass an empty map.
        return TyClientDataUtils.postDataFromServer(context, urlBuilder.toString(), null, null, null);
    }

    public static ClientRecvObject uploadReg(Context context, int err) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(SERVER_LOG);
        Map<String, String> params = new HashMap<String, String>();
        urlBuilder.append("?url=").append("/v/userStand/regStandWeb");
        // userId is always 0 here. An err of -1 leaves the err parameter out; any other value is
        // logged, e.g. err 3 adds &err=3.
        urlBuilder.append("&userId=").append(0);
        if (err != -1) {
            urlBuilder.append("&err=").append(err);
        }
        return TyClientDataUtils.postDataFromServer(context, urlBuilder.toString(), null, params, null);
    }

}
