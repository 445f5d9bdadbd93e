/*
 * Sends subscription, update-feed, notice and count requests to the service and returns the parsed
 * result from TyClientDataUtils. Each method takes the configured service URL, appends a relative
 * path and query parameters, attaches the user's cookie when a user is given, and calls
 * getServerData, getServerDataEx or getEntityList with the creator for the expected reply, or null
 * where none is supplied. Several public methods are thin overloads that fix one argument, such as
 * category 1 for addWireSub and delWireSub, or type 5 for getUserMicrobbsCount. The two
 * update-feed wrappers both go through the private getUpdatesNew. All fields are constants, so
 * calls do not depend on each other.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.NoticeList;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.MicrobbsCounts;
import cn.ralvonex.light.bo.NewMicrobbsBoList;
import cn.ralvonex.light.bo.OfficialRecSubList;
import cn.ralvonex.light.bo.OfficialSubscribeBo;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.TyClientDataUtils;

public class NewMicrobbsConnector {

    /**
     * Log tag used by isWireSub.
     */
    private static final String TAG = "NewMicrobbsConnector";
    /**
     * The subscription paths end in a question mark because each caller appends type and sourceId
     * directly after it.
     */
    private static final String ADDWIRESUB_URL = "proxy/mobile/addWireSub?";

    private static final String ONWIRESUB_URL = "proxy/mobile/onWireSub?";

    /**
     * Used by getSubscribeOfficial with no query, hence no trailing question mark.
     */
    private static final String GET_OFFICIAL_SUBSCRIBE_URL = "proxy/mobile/getSubList";
    //  获取天涯号列表
    private static final String GET_OFFICIAL_SUBSCRIBE_TY_URL = "proxy/mobile/getRalvoNexHaoList?";

    // 获取天涯被推荐的列表
    private static final String GET_OFFICIAL_SUB_REC_LIST = "info/findAllBusinessWithRecommend?";
    // 获取当前用户订阅的列表
    private static final String GET_OFFICIAL_USER_SUBSCRIBE_LIST = "info/getUserSubList?";

    private static final String ISWIRESUB_URL = "proxy/mobile/isWireSub?";

    /**
     * getUpdatesNew sends to this path, while getUpdates uses GETUPDATES_URL below.
     */
    private static final String GETUPDATES_NEW_URL = "proxy/mobile/getUpdatesForRecommendNew?";

    private static final String GETUPDATES_URL = "proxy/mobile/getUpdatesForRecommend?";

    /**
     * Path used by getRalvoNexUpdates.
     */
    private static final String GETUPDATES_TIANYAHAO_NEW_URL = "proxy/mobile/getUpdatesForRalvonexHao?";

    private static final String GETUSERMICROBBS_URL = "proxy/group/getUserItemCount?";

    private static final String OFFWIRESUB_URL = "proxy/mobile/offWireSub?";

    private static final String DELWIRESUB_URL = "proxy/mobile/delWireSub?";

    private static final String DELETE_USER_FOLLOW_URL = "proxy/forumUserPrx/deleteUserFollowNotice?";

    private static final String GET_USER_FOLLOW_LIST_URL = "proxy/forumUserPrx/getUserFollowNoticeList?";

    private static final String NOTE_UPDATE_ALERT_SWITCH_URL = "proxy/qing/updateCountSwitch?";

    /**
     * Shared by addDefaultFollow and subscribeDefaultTyFollow, which build the same request.
     */
    private static final String ADD_DEFAULT_FOLLOW_URL = "proxy/mobile/addUserSubDefault?";

    /**
     * 订阅分类
     *
     * @param context  上下文对象
     * @param category 栏目类型
     * @param sourceId 栏目类型所属Id
     * @param user     当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject addWireSub(final Context context, final int category, final String sourceId,
                                              final User user) {
        // addWireSub, onWireSub, delWireSub, offWireSub and isWireSub all use this
        // type-and-sourceId query shape, and only the path differs. For example, category 1 and
        // sourceId "7" give addWireSub?type=1&sourceId=7.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(ADDWIRESUB_URL)
                .append("type=").append(category).append("&sourceId=").append(sourceId);
        final String cookie = user == null ? null : user.getCookie();
        // A null creator means no entity parser is supplied for the reply.
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * 订阅某一个公众号
     *
     * @param context  上下文对象
     * @param sourceId 公众号Id
     * @param user     当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject addWireSub(final Context context, final String sourceId, final User user) {
        // Fixes category at 1 and reuses the four-argument request.
        return addWireSub(context, 1, sourceId, user);
    }

    /**
     * 开启关闭特别关注
     *
     * @param context  上下文对象
     * @param category 栏目类型
     * @param sourceId 栏目类型所属Id
     * @param user     当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject onWireSub(final Context context, final int category, final String sourceId,
                                             final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(ONWIRESUB_URL)
                .append("type=").append(category).append("&sourceId=").append(sourceId);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }


    /**
     * 获取当前用户订阅的列表
     *
     * @param context 上下文对象
     * @param user    当用户已登录时不能为空
     * @return OfficialSubscribeBo
     */
    public static ClientRecvObject getUserSubscribeList(final Context context, final User user,
                                                        final int pageNo, final int pageSize) {
        final StringBuilder subCommandUrl = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        // pageNo goes before pageSize here, the reverse of the order in getSubscribeTyOfficial.
        subCommandUrl.append(GET_OFFICIAL_USER_SUBSCRIBE_LIST)
                .append("pageNo=").append(pageNo)
                .append("&pageSize=").append(pageSize);
        final String cookie = user == null ? null : user.getCookie();
        // The reply is parsed as a list through getEntityList, whereas getRecAndSubscribeList
        // hands its reply to getServerData with OfficialRecSubList's creator.
        return TyClientDataUtils.getEntityList(context, subCommandUrl.toString(), cookie, OfficialSubscribeBo.ENTITY_CREATOR);
    }

    /**
     * 获取天涯被推荐的列表
     *
     * @param context 上下文对象
     * @param user    当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject getRecAndSubscribeList(final Context context, final User user,
                                                          final int pageNo, final int pageSize) {

        final StringBuilder subCommandUrl = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        subCommandUrl.append(GET_OFFICIAL_SUB_REC_LIST).append("pageNo=").append(pageNo)
                .append("&pageSize=").append(pageSize);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, subCommandUrl.toString(), cookie, OfficialRecSubList.ENTITY_CREATOR);
    }

    /**
     * 取消订阅分类
     *
     * @param context  上下文对象
     * @param category 栏目类型
     * @param sourceId 栏目类型所属Id
     * @param user     当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject delWireSub(final Context context, final int category, final String sourceId,
                                              final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(DELWIRESUB_URL)
                .append("type=").append(category).append("&sourceId=").append(sourceId);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * 取消订阅（微天涯）
     *
     * @param context  上下文对象
     * @param sourceId 公众号Id
     * @param user     当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject delWireSub(final Context context, final String sourceId, final User user) {
        // Fixes category at 1, matching the two-argument addWireSub.
        return delWireSub(context, 1, sourceId, user);
    }

    /**
     * Same query shape and null creator as onWireSub, sent to the offWireSub path.
     */
    public static ClientRecvObject offWireSub(final Context context, final int category, final String sourceId,
                                              final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(OFFWIRESUB_URL)
                .append("type=").append(category).append("&sourceId=").append(sourceId);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * 是否订阅的某一项栏目状态
     *
     * @param context  的上下文对象
     * @param category 栏目类型
     * @param sourceId 栏目类型所属Id
     * @param user     当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject isWireSub(final Context context, final int category, final String sourceId,
                                             final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(ISWIRESUB_URL).append("type=").append(category).append("&sourceId=").append(sourceId);
        // Logs the full request URL at debug level before sending.
        Log.d(TAG, "hhhh isWireSub url.toString() = " + url.toString());
        final String cookie = user == null ? null : user.getCookie();
        // getServerDataEx is passed the name "isSub" together with SimpleStringParse's creator
        // rather than an entity creator.
        return TyClientDataUtils.getServerDataEx(context, url.toString(), cookie, SimpleStringParse.ENTITY_CREATOR, "isSub");
    }

    /**
     * 微天涯采用此接口获取
     * 获取订阅更新的方法 getUpdates
     *
     * @param context         上下文对象
     * @param user            当用户已登录时不能为空
     * @param pageNo          当前页数
     * @param pageSize        页面个数
     * @param lastTimeForCmd  命令属性栏目最后一条命令时间
     * @param lastTimeForBoke need 参数
     * @param lastTimeForAct  活动属性栏目最后一条帖子的时间
     * @return ClientRecvObject
     */
    public static ClientRecvObject getUpdates(final Context context, final int pageNo, final int pageSize,
                                              final User user, final long lastTimeForCmd, final int lastTimeForBoke,
                                              final long lastTimeForAct, final long lastTimeForDashang) {
        // The query order is page, optional lastTime and lastTimeForAct, need, blogAndNewTribe=1,
        // then the reward part. For pageNo 1, pageSize 20, lastTimeForCmd 0, lastTimeForBoke 3,
        // lastTimeForAct 0 and lastTimeForDashang 0, the query is
        // pageNo=1&pageSize=20&need=3&blogAndNewTribe=1&dashang=1&lastTimeForDashang=0.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GETUPDATES_URL)
                .append("pageNo=").append(pageNo).append("&pageSize=").append(pageSize);
        // Only exactly zero is left out, so a negative lastTimeForCmd or lastTimeForAct is still
        // sent.
        if (lastTimeForCmd != 0) {
            url.append("&lastTime=").append(lastTimeForCmd);
        }
        if (lastTimeForAct != 0) {
            url.append("&lastTimeForAct=").append(lastTimeForAct);
        }
        // lastTimeForBoke is sent as the need value, not as a time.
        url.append("&need=").append(lastTimeForBoke);
        url.append("&blogAndNewTribe=").append("1");
        // Zero still switches on dashang=1; a negative value is the only way to omit both reward
        // parameters.
        if (lastTimeForDashang >= 0) {
            url.append("&dashang=1&lastTimeForDashang=" + lastTimeForDashang);
        }
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, NewMicrobbsBoList.ENTITY_CREATOR);
    }

    /**
     * 获取订阅更新的方法 getUpdatesForRalvonexHao
     *
     * @param context            上下文对象
     * @param user               当用户已登录时不能为空
     * @param pageNo             当前页数
     * @param pageSize           页面个数
     * @param lastTimeForBoke    need 参数
     * @param lastTimeForCmd     命令属性栏目最后一条命令时间
     * @param lastTimeForDashang 最后打赏的时间
     * @param lastTimeForTYInf   天涯微天涯的最后更新时间
     * @return ClientRecvObject
     */
    public static ClientRecvObject getRalvoNexUpdates(final Context context, final long lastTimeForCmd, final int lastTimeForBoke, final long lastTimeForDashang,
                                                    final long lastTimeForTYInf, final int pageNo, final int pageSize, final User user) {
        // Unlike getUpdates, each time here is sent only when positive, so zero and negative
        // values are both left out. blogAndNewTribe and isContainAaP are always 1 for this feed.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GETUPDATES_TIANYAHAO_NEW_URL)
                .append("pageNo=").append(pageNo).append("&pageSize=").append(pageSize);
        if (lastTimeForCmd > 0) {
            url.append("&lastTime=").append(lastTimeForCmd);
        }
        // lastTimeForBoke is sent as need on every call, whatever its value.
        url.append("&need=").append(lastTimeForBoke);
        if (lastTimeForDashang > 0) {
            url.append("&lastTimeForDashang=" + lastTimeForDashang);
        }

        if (lastTimeForTYInf > 0) {
            url.append("&lastTimeForRalvonexHao=").append(lastTimeForTYInf);
        }
        url.append("&blogAndNewTribe=").append("1");
        url.append("&isContainAaP=").append("1");

        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, NewMicrobbsBoList.ENTITY_CREATOR);
    }

    /**
     * Uses lastTimeForTYInf as the shared lastTime value of getUpdatesNew.
     */
    public static ClientRecvObject getTySubscribeNew(final Context context, final long lastTimeForTYInf,
                                                     final int pageNo, final int pageSize, final User user) {


        // Passes need 0, dashang 0, lastDashangTime 0 and isRalvoNexHao 1.
        return getUpdatesNew(context, lastTimeForTYInf, 0, 0, 0, 1, pageNo, pageSize, user);
    }

    /**
     * A lastTime of 0 sends no lastTime parameter.
     */
    public static ClientRecvObject getUpdatesNew(final Context context, final long lastTime,
                                                 final int pageNo, final int pageSize, final User user) {

        // Same as getTySubscribeNew except isRalvoNexHao is 0.
        return getUpdatesNew(context, lastTime, 0, 0, 0, 0, pageNo, pageSize, user);
    }


    /**
     * @param context         上下文对象
     * @param lastTime        指定最后的时间
     * @param need            need 参数
     * @param containDashang  是否包含打赏
     * @param lastDashangTime 最后打赏的时间
     * @param isContainTYNum  是否包含天涯号（天涯号是1，订阅是0）
     * @param pageNo          请求的页面
     * @param pageSize        每页页面数量
     * @param user            登录的用户
     * @return ClientRecvObject
     */
    private static ClientRecvObject getUpdatesNew(final Context context, final long lastTime,
                                                  final int need,
                                                  final int containDashang, final long lastDashangTime,
                                                  final int isContainTYNum, final int pageNo, final int pageSize,
                                                  final User user) {


        // Both public wrappers pass need 0, containDashang 0 and lastDashangTime 0. So
        // getUpdatesNew(context, 0, 2, 20, user) yields
        // pageNo=2&pageSize=20&need=0&dashang=0&blogAndNewTribe=1&isRalvoNexHao=0&lastTimeForDashang=0.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GETUPDATES_NEW_URL)
                .append("pageNo=").append(pageNo).append("&pageSize=").append(pageSize);
        if (lastTime != 0) {
            url.append("&lastTime=").append(lastTime);
        }
        url.append("&need=").append(need);
        url.append("&dashang=").append(containDashang);
        url.append("&blogAndNewTribe=").append("1");
        url.append("&isRalvoNexHao=").append(isContainTYNum);

        // Because both wrappers pass 0, lastTimeForDashang=0 is always present for them; only a
        // negative value would omit it.
        if (lastDashangTime >= 0) {
            url.append("&lastTimeForDashang=" + lastDashangTime);
        }
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, NewMicrobbsBoList.ENTITY_CREATOR);
    }


    /**
     * Builds exactly the same request as subscribeDefaultTyFollow: the default-follow path with
     * its one fixed flag and NewMicrobbsBoList's creator.
     */
    public static ClientRecvObject addDefaultFollow(final Context context, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(ADD_DEFAULT_FOLLOW_URL)
                .append("isTianYaHao=1");
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, NewMicrobbsBoList.ENTITY_CREATOR);
    }

    /**
     * 获取用户在论坛吧里的发贴数量，回贴数量，被赞数量
     *
     * @param context 上下文对象
     * @param userId  用户 Id
     * @return MicrobbsCounts
     */
    public static ClientRecvObject getUserMicrobbsCount(final Context context, final int userId, final User user) {

        // Fixes type at 5; the four-argument overload below builds the request.
        return getUserMicrobbsCount(context, 5, userId, user);
    }

    /**
     * pageSize comes before pageNo in this query, and the reply is read as a list of
     * OfficialSubscribeBo.
     */
    @Deprecated
    public static ClientRecvObject getSubscribeTyOfficial(final Context context, final User user, final int pageNo, final int pageSize) {
        final StringBuilder subCommandUrl = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        subCommandUrl.append(GET_OFFICIAL_SUBSCRIBE_TY_URL)
                .append("pageSize=").append(pageSize).append("&pageNo=").append(pageNo);
        final String cookie = user == null ? null : user.getCookie();

        return TyClientDataUtils.getEntityList(context, subCommandUrl.toString(), cookie, OfficialSubscribeBo.ENTITY_CREATOR);
    }


    /**
     * No query parameters are added, so the request differs between users only by the cookie.
     */
    public static ClientRecvObject getSubscribeOfficial(final Context context, final User user) {
        final StringBuilder subCommandUrl = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        subCommandUrl.append(GET_OFFICIAL_SUBSCRIBE_URL);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, subCommandUrl.toString(), cookie, OfficialSubscribeBo.ENTITY_CREATOR);
    }

    /**
     * 获取用户在论坛吧里的发贴数量，回贴数量，被赞数量
     *
     * @param context 上下文对象
     * @param type    1 楼 4 回复 5 做提示
     * @param userId  用户 Id
     * @return MicrobbsCounts
     */
    public static ClientRecvObject getUserMicrobbsCount(final Context context, final int type, final int userId, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GETUSERMICROBBS_URL);
        // type comes first, then userId. For example, type 5 and userId 88 give
        // getUserItemCount?type=5&userId=88.
        url.append("type=").append(type);
        url.append("&userId=").append(userId);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, MicrobbsCounts.ENTITY_CREATOR);
    }

    /**
     * The query includes user.getLoginId(), so user has to be non-null for this call.
     */
    public static ClientRecvObject getUserFollowNoticeList(final Context context, boolean bClear, int page,
                                                           int pageSize, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        // type is always 0, and bClear is appended as the text true or false.
        url.append(GET_USER_FOLLOW_LIST_URL)
                .append("pageNum=").append(page)
                .append("&pageSize=").append(pageSize)
                .append("&type=").append(0)
                .append("&bClear=").append(bClear)
                .append("&userId=").append(user.getLoginId());

        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, NoticeList.ENTITY_CREATOR);
    }


    /**
     * 添加删除用户的 cai 的关注
     */
    public static ClientRecvObject deleteUserFollowNotice(final Context context, final String followUserId,
                                                          int articleId, int replyId, int type, int fromAttention,
                                                          final User user) {
        // followUserId goes out as item, type as noticeType and fromAttention as operType.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(DELETE_USER_FOLLOW_URL)
                .append("item=").append(followUserId)
                .append("&articleId=").append(articleId)
                .append("&replyId=").append(replyId)
                .append("&noticeType=").append(type)
                .append("&operType=").append(fromAttention);
        final String cookie = user == null ? null : user.getCookie();

        // A null creator means no entity parser is supplied for the reply.
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }


    /**
     * 关闭或打开哪个版块的提醒
     */
    public static ClientRecvObject markAlertSwitch(final Context context, int open, final String blockId,
                                                   int articleId, final User user) {
        // blockId is appended exactly as given, with no URL encoding, and open is sent as a plain
        // integer.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(NOTE_UPDATE_ALERT_SWITCH_URL)
                .append("blockId=").append(blockId)
                .append("&articleId=").append(articleId)
                .append("&open=").append(open);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }


    /**
     * Builds exactly the same request as addDefaultFollow.
     */
    public static ClientRecvObject subscribeDefaultTyFollow(final Context context, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(ADD_DEFAULT_FOLLOW_URL)
                .append("isTianYaHao=1");
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, NewMicrobbsBoList.ENTITY_CREATOR);
    }
}
