/*
 * Requests liked-content counts, recommended categories, recommended lists and a user's liked
 * articles from the forum service, and returns the parsed results. Each method builds a URL from
 * the configured service URL, a relative path and query parameters, adds the user's cookie when a
 * user is given, and passes it to TyClientDataUtils with the matching creator. The three public
 * like-list methods funnel into two private builders. getUserLikeList parses two named sections of
 * the reply, and getUserLikeList2 parses one.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.RecommendClassifyBo;
import cn.ralvonex.bo.RecommendClassifyListBo;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.TyClientDataUtils;

import java.util.HashMap;
import java.util.Map;

public class PreferConnector {

    /**
     * Used by getLikeNewNum, which URL-encodes its lastTime value before appending it.
     */
    private static final String GET_LIKE_NEW_NUM = "forumStand/getBBSLikeHasNew?";

    private static final String GET_RECOMMEND_ART = "forumStand/getRecommendArt?";

    /**
     * Used without a query, hence no trailing question mark.
     */
    private static final String GET_RECOMMEND_CLASSIFY = "forumStand/getRecommendItem";

    private static final String GET_RECOMMEND_CLASSIFY_LIST = "cms/getHotBbs?";

    public static ClientRecvObject getLikeNewNum(final Context context, final String lastTime, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        // Uri.encode percent-escapes lastTime, so a space or an ampersand in it cannot split the
        // query.
        url.append(GET_LIKE_NEW_NUM).append("lastTime=").append(Uri.encode(lastTime));
        final String cookie = user == null ? null : user.getCookie();
        // getServerDataEx is passed the name "new" together with SimpleStringParse's creator
        // rather than an entity creator.
        return TyClientDataUtils.getServerDataEx(context, url.toString(), cookie, SimpleStringParse.ENTITY_CREATOR, "new");
    }

    /**
     * 获取推荐的内容目录
     *
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject getRecommendClassifyList(final Context context, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_RECOMMEND_CLASSIFY);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, RecommendClassifyBo.ENTITY_CREATOR);
    }

    /**
     * 获取栏目列表
     *
     * @param context
     * @param user
     * @param pageSize
     * @param sectionId
     * @param order
     * @param lastId
     * @return
     */
    public static ClientRecvObject getRecommendNewList(final Context context, final User user, final int pageSize, final String sectionId, final int order,
                                                       final int lastId, final int sort, final int type, final String pageTime, final int pageFlag) {
        // Take pageSize 20, sectionId "a b", order 1, lastId 0, sort 5, type 2, an empty pageTime
        // and pageFlag 1. The query is then
        // pageSize=20&itemName=a%20b&order=1&firstId=5&type=2&upCount=1.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_RECOMMEND_CLASSIFY_LIST).append("pageSize=").append(pageSize)
                .append("&itemName=").append(Uri.encode(sectionId))
                .append("&order=").append(order);
        // lastId goes out as nextId and sort goes out as firstId, each only when nonzero.
        if (lastId != 0) {
            url.append("&nextId=").append(lastId);
        }
        if (sort != 0) {
            url.append("&firstId=").append(sort);
        }
        url.append("&type=").append(type);
        // A null or empty pageTime drops lastUpdateTime; otherwise pageTime is URL-encoded.
        if (!TextUtils.isEmpty(pageTime)) {
            url.append("&lastUpdateTime=").append(Uri.encode(pageTime));
        }
        url.append("&upCount=").append(pageFlag);
        final String cookie = user == null ? null : user.getCookie();
        // Logs the full request URL at debug level.
        Log.d("RecommendView", "getRecommendNewList@PreferConnector: " + url.toString());
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, RecommendClassifyListBo.ENTITY_CREATOR);
    }

    /**
     * Only pageSize, pageNo and hasActivity reach the query, and a pageNo of 0 is
     * left out. The map pairs each response name with its creator: "items" goes to ForumNote and
     * "live" goes to LiveRoomBo.
     */
    private static ClientRecvObject getUserLikeList(final Context context, final User user, final int pageSize, final int pageNo, final String lastId,
                                                    final int type, final int hasActivity) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_RECOMMEND_ART).append("pageSize=").append(pageSize);
        if (pageNo != 0L) {
            url.append("&pageNo=").append(pageNo);
        }
        url.append("&hasActivity=").append(hasActivity);
        final String cookie = user == null ? null : user.getCookie();
        final Map<String, JsonCreator.EntityJsonCreator> creatorMap = new HashMap<String, JsonCreator.EntityJsonCreator>();
        creatorMap.put("items", ForumNote.ENTITY_CREATOR);
        creatorMap.put("live", LiveRoomBo.ENTITY_CREATOR);
        // getMultiEntityList receives the whole map, so each named reply section is paired with
        // its own creator.
        return TyClientDataUtils.getMultiEntityList(context, url.toString(), cookie, creatorMap);
    }

    /**
     * Differs from getUserLikeList in two ways: it sends no hasActivity, and it maps only the
     * "list" section to ForumNote.
     */
    private static ClientRecvObject getUserLikeList2(final Context context, final User user, final int pageSize, final int pageNo, final String lastId,
                                                     final int type, final int hasActivity) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_RECOMMEND_ART).append("pageSize=").append(pageSize);
        if (pageNo != 0L) {
            url.append("&pageNo=").append(pageNo);
        }
        final String cookie = user == null ? null : user.getCookie();
        final Map<String, JsonCreator.EntityJsonCreator> creatorMap = new HashMap<String, JsonCreator.EntityJsonCreator>();
        creatorMap.put("list", ForumNote.ENTITY_CREATOR);
        Log.d("RecommendView", "getUserLikeList2@PreferConnector: " + url.toString());
        return TyClientDataUtils.getMultiEntityList(context, url.toString(), cookie, creatorMap);
    }

    public static ClientRecvObject getUserLikeListByPage(final Context context, final User user, final int pageSize, final int pageNo, final int hasActivity) {
        // Passes an empty lastId and type 0.
        return getUserLikeList(context, user, pageSize, pageNo, "", 0, hasActivity);
    }

    public static ClientRecvObject refreshUserLikeList(final Context context, final User user, final int pageSize, final int pageNo,
                                                       final String lastId, final int hasActivity) {
        // Builds the same request as getUserLikeListByPage for equal pageSize, pageNo and
        // hasActivity, since the query holds only those.
        return getUserLikeList(context, user, pageSize, pageNo, lastId, 0, hasActivity);
    }

    public static ClientRecvObject refreshUserLikeListOnMarkChanged(final Context context, final User user, final int pageSize, final int pageNo,
                                                                    final int hasActivity) {
        // Goes through getUserLikeList2, so the query carries only pageSize and a nonzero pageNo,
        // and the reply is read from its "list" section.
        return getUserLikeList2(context, user, pageSize, pageNo, null, 1, hasActivity);
    }
}
