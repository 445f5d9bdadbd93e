/*
 * Fetches the followed-video feed, followed live streams, discovery videos, a fixed CMS hot list,
 * and video details for a set of ids. Each method appends a path and query to the configured
 * service URL and takes the cookie from the passed User when present. The paths carry no '?', so
 * each method starts its own query. The three paged methods send pageNo 1 whenever the given
 * pageNo is zero or below, and the list creator and TyClientDataUtils method chosen decide how
 * each reply is read.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.VersionHotCmsBo;
import cn.ralvonex.light.bo.VisionFindBo;
import cn.ralvonex.light.bo.VisionFollowLiveBo;
import cn.ralvonex.light.bo.VisionFollowVideoBo;
import cn.ralvonex.network.TyClientDataUtils;

public class VisionConnector {


    /**
     * No trailing '?': the paged methods append "?pageSize=" themselves.
     */
    private static final String VISION_FOLLOW_VIDEO = "q/read/getFeed";


    private static final String VISION_FOLLOW_LIVE = "live/getUserZhibo";


    private static final String VISION_FIND_VIDEO = "sVideo/fx";


    /**
     * Carries its complete query with a section id, page 1 and a page size of 6, so getHotCmsList
     * adds no parameters.
     */
    private static final String VERSION_HOT_CMS = "cms/getDataBySize?sectionIds=29434&pageNo=1&pageSize=6";

    private static final String VERSION_HOT_CMS_VIDEO_INFOS = "proxy/sVideo/getByIds";

    public static ClientRecvObject getFollowVideoList(Context context, int pageNo, int pageSize, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(VISION_FOLLOW_VIDEO);
        url.append("?pageSize=").append(pageSize);
        url.append("&pageNo=");
        // A pageNo of zero or below is sent as 1; for example, pageNo -1 with pageSize 10 gives
        // "?pageSize=10&pageNo=1".
        if (pageNo > 0) {
            url.append(pageNo);
        } else {
            url.append(1);
        }

        // Only the followed-video feed adds a source filter, limited to 天涯视界.
        url.append("&filterSourceName=").append("天涯视界");
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, VisionFollowVideoBo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getFollowLiveList(Context context, int pageNo, int pageSize, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(VISION_FOLLOW_LIVE);
        url.append("?pageSize=").append(pageSize);
        url.append("&pageNo=");
        if (pageNo > 0) {
            url.append(pageNo);
        } else {
            url.append(1);
        }
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, VisionFollowLiveBo.ENTITY_CREATOR);
    }


    public static ClientRecvObject getFindVideoList(Context context, int pageNo, int pageSize, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(VISION_FIND_VIDEO);
        url.append("?pageSize=").append(pageSize);
        url.append("&pageNo=");
        if (pageNo > 0) {
            url.append(pageNo);
        } else {
            url.append(1);
        }
        String cookie = user == null ? null : user.getCookie();
        // Unlike the two follow lists, which use getEntityList, discovery replies are read with
        // getEntityListwithArrayinData.
        return TyClientDataUtils.getEntityListwithArrayinData(context, url.toString(), cookie, VisionFindBo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getHotCmsList(Context context, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(VERSION_HOT_CMS);
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, VersionHotCmsBo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getHotCmsVideoInfos(Context context, User user,String videoIds) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(VERSION_HOT_CMS_VIDEO_INFOS);
        // videoIds appears both in the query and as its own argument to getVideosInfoByIds, and it
        // is appended as given.
        url.append("?videoIds=").append(videoIds);
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getVideosInfoByIds(context, url.toString(), videoIds,cookie, VideoInfo.ENTITY_CREATOR);
    }

}
