/*
 * Builds request URLs for the video endpoints on the configured service base and passes them to
 * TyClientDataUtils, returning its ClientRecvObject. Both public token methods go through one
 * private getToken and differ only in the type parameter, while the user list call parses pages of
 * LiveVideoEntity.
 */
package cn.ralvonex.light.video.service;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.video.entity.LiveVideoEntity;
import cn.ralvonex.light.video.entity.UploadEntity;
import cn.ralvonex.network.TyClientDataUtils;

public class VideoConnector {

    /**
     * Sent as the "type" query parameter: 1 for the app token and 2 for the play-record token.
     */
    private static final int GET_TOKEN_TYPE_APP = 1;

    private static final int GET_TOKEN_TYPE_VIDEOPLAY_RECORD = 2;

    public static ClientRecvObject getToken(Context context, String loginName) {
        return getToken(context, loginName, GET_TOKEN_TYPE_APP);
    }

    /**
     * The path is appended to the service URL with no separator added. Example: userId 5, pageNo 1
     * and pageSize 20 give base + "proxy/sVideo/listByUser?userId=5&pageNo=1&pageSize=20"; the
     * paging values are also passed to the list parser.
     */
    public static ClientRecvObject getUserVideoList(Context context, int userId, String loginName, int pageNo, int pageSize) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append("proxy/sVideo/listByUser");
        url.append("?userId=").append(userId);
        url.append("&pageNo=").append(pageNo);
        url.append("&pageSize=").append(pageSize);
        return TyClientDataUtils.getEntityBoList(context, url.toString(), loginName, pageNo, pageSize, LiveVideoEntity.ENTITY_CREATOR);
    }

    public static ClientRecvObject getVideoPlayRecordToken(Context context, String loginName) {
        return getToken(context, loginName, GET_TOKEN_TYPE_VIDEOPLAY_RECORD);
    }

    /**
     * The response of either token type is parsed as an UploadEntity.
     */
    private static ClientRecvObject getToken(Context context, String loginName, final int token_type) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append("proxy/sVideo/getToken?type=" + token_type);
        return TyClientDataUtils.getServerData(context, url.toString(), loginName, UploadEntity.ENTITY_CREATOR);
    }
}
