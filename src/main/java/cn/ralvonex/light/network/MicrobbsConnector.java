/*
 * Builds request URLs for the micro-forum (tribe) service and hands each one to TyClientDataUtils,
 * returning the ClientRecvObject it produces. Every method except getRewardApplyInfo starts from
 * the service URL given by ConfigurationFactory.getSetting(context), appends one of the path
 * constants below, and then adds query parameters. When a User is passed, its cookie goes with the
 * request; otherwise null is passed. The TyClientDataUtils call (getEntityList, getServerData,
 * getServerDataEx or getEntityBoList) and the ENTITY_CREATOR passed with it choose how the reply
 * is parsed. The class keeps no state beyond constants, so its methods can be called in any order.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserValidateKeyBo;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.ArticleListBo;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.MicrobbsInvite;
import cn.ralvonex.light.bo.MicrobbsManagerList;
import cn.ralvonex.light.bo.MicrobbsRecPic;
import cn.ralvonex.light.bo.MicrobbsRewardBo;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.bo.MicrobbsUserList;
import cn.ralvonex.light.bo.UserIsMircobbsMember;
import cn.ralvonex.light.bo.UserMircobbsCountBo;
import cn.ralvonex.light.bo.UsercanCreateMircobbsBo;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微论坛相关的链接路径
 */
public class MicrobbsConnector {
    /**
     * TAG
     */
    private static final String TAG = MicrobbsConnector.class.getSimpleName();

    /**
     * Path constants are appended straight after the service URL. Those ending in "?" expect the
     * method to append the first parameter with no leading "&". Those without "?" are either sent
     * with no query or have "?" added by the method, as getMicrobbsTagList does.
     */
    private static final String MICROBBS_GETRANKLIST = "proxy/group/WLItem"; // 获取推荐微论坛列表

    private static final String MICROBBS_GETTOPPICS = "proxy/group/wlPic?"; // 获取首页置顶推荐图
    private static final String MICROBBS_GETTAGLIST = "proxy/group/getCategoryList"; // 获取微论坛标签列表
    private static final String MICROBBS_GETLISTBYTAG = "proxy/group/getGroupItemBycategoryId?"; // 根据标签获取微论坛列表
    private static final String MICROBBS_GETCATEGORYLIST = "forumStand/getAppNavCategory?"; // 获取 移动端 导航 置顶
    private static final String MICROBBS_CHECKNAME = "proxy/group/isExistByItemName?"; // 检查微论坛名字是否被使用

    private static final String MICROBBS_CREATE = "proxy/group/insertGroupItem?"; // 创建微论坛
    private static final String MICROBBS_ADDBYQRCODE = "proxy/group/addByQRCode?"; // 扫描二维码加入微论坛
    private static final String MICROBBS_DELETE_INVITE_INFO = "/proxy/group/deleteInvite?"; // 删除邀请消息

    private static final String MICROBBS_ADD = "proxy/group/insertUser?"; // 加入微论坛
    private static final String MICROBBS_QUIT = "proxy/qing/quitWeilun?"; // 退出微论坛
    private static final String MICROBBS_GETMEMBERS = "proxy/group/getUserList?"; // 获取微论坛成员列表
    private static final String MICROBBS_GETINFO = "proxy/group/getGroupInfo?"; // 获取微论坛信息

    private static final String MICROBBS_UPDATEINFO = "proxy/group/updateGroupItem?"; // 更新微论坛信息
    private static final String MICROBBS_GETUSERVALIDATEKEY = "proxy/qing/getUserValidateKey?"; // 获取token

    private static final String MICROBBS_GETCOMMON = "proxy/group/getCommonItem?"; // 获取共同部落
    private static final String MICROBBS_GETMICROBBSSOFUSER = "proxy/qing/getUserBlock?"; // 获取用户的部落列表
    private static final String FORUM_GETMANAGERLIST = "proxy/group/getSortedMembers?"; // 获取管理员列表

    private static final String MICROBBS_GETUSERWEILUNCOUNT = "/proxy/group/getUserGroupCount"; // 获取用户微论坛数
    private static final String MICROBBS_SAVE = "/proxy/qing/addWeilun?"; // 保存微论坛
    private static final String MICROBBS_SEARCH = "proxy/qing/searchWeilun?"; // 搜索微论坛

    private static final String MICROBBS_SEARCHNEARBY = "proxy/qing/searchNearWeilun?"; // 搜索周边微论坛

    private static final String MICROBBS_ISABLETOCREATE = "proxy/group/isUserCanCreateItem"; // 能否创建微论坛
    private static final String MICROBBS_REMOVEMEMBER = "proxy/qing/removeBlockUser?"; // 删除微论坛成员
    private static final String MICROBBS_SETUSERSTATUS = "proxy/qing/setUserWeilunState?"; // 设置微论坛用户状态

    private static final String MICROBBS_HANDLEAPPLY = "proxy/group/handleApply?"; // 处理微论坛申请
    private static final String MICROBBS_HANDLEINVITE = "proxy/group/handleInvite?"; // 处理微论坛邀请

    private static final String MICROBBS_INSERTAPPLY = "proxy/group/insertApply?"; // 微论坛申请
    private static final String MICROBBS_INSERTINVITE = "proxy/qing/insertInvite?"; // 微论坛邀请
    private static final String MICROBBS_GETINVITE = "proxy/group/selectMyInvite?"; // 获取微论坛邀请消息

    private static final String FORUM_APPNAVLIST = "forumStand/getAppNavList?"; // 获取分类列表
    private static final String MICROBBS_CHECKISMEMBER = "proxy/group/getUserState?"; // 检查用户加入微论坛
    private static final String MICROBBS_UPDATE_ITEM_POSITION = "forumStand/updateItemPosition?"; // 更新位置信息
    private static final String MICROBBS_UserPostList = "forumStand/getUserPostList?"; // 获取用户楼层列表
    /**
     * blockState value that the two short getMicrobbsofUser overloads send, so their lists are
     * filtered by state 1.
     */
    private static final int BLOCKSTATE_MICROBBS = 1; // 已经加入的部落

    /**
     * 获取推荐微论坛列表
     *
     * @param context Context
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsRanklist(final Context context, User user) {
        // The same cookie step recurs in most methods: it stays null when no user is given, and
        // that null is what reaches TyClientDataUtils.
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // No query parameters are added, so the request is the service URL plus
        // proxy/group/WLItem.
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_GETRANKLIST).toString();
        return TyClientDataUtils.getEntityList(context, url, cookie, MicrobbsBo.ENTITY_CREATOR);
    }

    /**
     * 获取最新拉吧
     *
     * @param context Context
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getNewLaibaList(final Context context, final String categoryId) {
        // With categoryId "5" the URL is the service URL plus
        // forumStand/getAppNavList?typeId=2&categoryId=5. typeId is fixed at 2 here, and the
        // cookie-less getEntityList overload is used.
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                FORUM_APPNAVLIST).append("typeId").append("=").append(2).append("&categoryId=").append(categoryId).toString();
        return TyClientDataUtils.getEntityList(context, url, MicrobbsBo.ENTITY_CREATOR);
    }

    /**
     * 获取微论坛分类置顶
     *
     * @param context Context
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsCategoryList(final Context context, User user, final int typeId) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // typeId is the caller's value, unlike getNewLaibaList, which fixes it at 2. For example,
        // typeId 3 gives forumStand/getAppNavCategory?typeId=3.
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_GETCATEGORYLIST).append("typeId").append("=").append(typeId).toString();
        return TyClientDataUtils.getEntityList(context, url, cookie, MicrobbsTag.ENTITY_CREATOR);
    }

    /**
     * 获取首页置顶推荐图
     *
     * @param context context
     * @return ClientRecvObject
     */
    public static ClientRecvObject getRecMicrobbsPics(final Context context, User user) {
        // The page size is read as text from the string resource microbbs_rec_pic_pagesize and
        // appended as it is, so it can be changed in resources without touching this code.
        String pageSize = context.getResources().getString(R.string.microbbs_rec_pic_pagesize);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_GETTOPPICS).append("pageSize").append("=").append(pageSize).toString();
        return TyClientDataUtils.getEntityList(context, url, cookie, MicrobbsRecPic.ENTITY_CREATOR);
    }

    /**
     * 获取微论坛标签列表
     *
     * @param context Context
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsTagList(final Context context, User user) {
        // Plain listing: delegates with isCreate false, so no type parameter is sent.
        return getMicrobbsTagList(context, user, false);
    }

    /**
     * MicrobbsTag为创建微论坛用
     *
     * @param context Context
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsTagListForCreateMicrobbs(final Context context, User user) {
        // Same endpoint as getMicrobbsTagList, but delegates with isCreate true so that the
        // request carries type=1.
        return getMicrobbsTagList(context, user, true);
    }

    /**
     * 获取微论坛标签列表
     *
     * @return ClientRecvObject ClientRecvObject
     */
    private static ClientRecvObject getMicrobbsTagList(final Context context, User user, final boolean isCreate) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_GETTAGLIST);
        // MICROBBS_GETTAGLIST has no trailing "?", so the "?" is added here. Creation requests end
        // in getCategoryList?type=1; plain requests end in getCategoryList with no query.
        if (isCreate) {
            builder.append("?type=1");
        }
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getEntityList(context, builder.toString(), cookie, MicrobbsTag.ENTITY_CREATOR);
    }

    /**
     * 根据标签获取微论坛列表
     *
     * @param context Context
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsListbyTag(final Context context, final String tagId, final int pageNo,
                                                        final int pageSize, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Example: tagId "7", pageNo 2, pageSize 20 give
        // proxy/group/getGroupItemBycategoryId?categoryId=7&pageNo=2&pageSize=20, parsed as a list
        // of MicrobbsBo.
        return TyClientDataUtils.getEntityList(
                context,
                new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                        MICROBBS_GETLISTBYTAG).append("categoryId=").append(tagId).append("&pageNo=").append(pageNo).append("&pageSize=")
                        .append(pageSize).toString(), cookie, MicrobbsBo.ENTITY_CREATOR);
    }

    /**
     * 根据微论坛名字 从服务器校验微论坛名是否重复
     *
     * @param context Context
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject checkMicrobbsName(final Context context, final String microbbsName, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // The name is URL-encoded with Utils.encodeURL. A null creator is passed, and the reply's
        // client data is read further down as a raw JSONObject.
        ClientRecvObject recvObject = TyClientDataUtils.getServerData(context, new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_CHECKNAME).append("itemName=").append(Utils.encodeURL(microbbsName)).toString(), cookie, null);

        // The cast assumes that, with a null creator, getClientData holds the reply as a
        // JSONObject.
        JSONObject clientData = (JSONObject) recvObject.getClientData();
        // 检查微论坛名字
        if (recvObject.isSuccess() && recvObject.getErrorCode() == 1) {
            // isExist is only inspected when the call succeeded with error code 1. Any other
            // result is returned unchanged.
            try {
                int isExist = clientData.getInt("isExist");
                // isExist 1 means the name is taken. The server result is replaced by a failed
                // ClientRecvObject with error code -1 and a user-facing message, so callers can
                // treat a taken name like any other failure.
                if (isExist == 1) {
                    recvObject = new ClientRecvObject(false, -1);
                    recvObject.setMessage("抱歉，该部落名称已经被使用");
                }
            } catch (JSONException e) {
                // When isExist is missing or not an int, the exception is only printed. The
                // original successful object is then returned, so the name counts as available.
                e.printStackTrace();
            }
        }
        // Three outcomes: the untouched server result, the same result when the name is free, or
        // the synthetic failure with code -1 when the name is taken.
        return recvObject;
    }

    /**
     * 检查用户是否已加入微论坛
     *
     * @param context    Context
     * @param microbbsId String 微论坛编号
     * @param user       User
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject checkIsMember(Context context, String microbbsId, User user) {
        // The microforum id goes in as itemId. The reply is parsed into UserIsMircobbsMember, and
        // the cookie identifies which user is being checked.
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context,
                new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(MICROBBS_CHECKISMEMBER).append("itemId=").append(microbbsId)
                        .toString(), cookie, UserIsMircobbsMember.ENTITY_CREATOR);
    }

    /**
     * 创建微论坛
     *
     * @param context Context
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject createMicrobbs(final Context context, final String microbbsName,
                                                  final int permission, final double latitude, final double longitude, final String categoryId,
                                                  final String pic, final String position, final String desc, User user) {
        // Only itemName and permission are always present. Every other field is appended only when
        // it has a usable value, so the server sees just the fields the caller filled in.
        StringBuilder createUrl = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        createUrl.append(MICROBBS_CREATE);
        createUrl.append("itemName=").append(Utils.encodeURL(microbbsName)).append("&permission=").append(permission);
        // Coordinates are sent only when both are non-zero, as a pair. For example, latitude 0.0
        // with longitude 116.4 sends neither value.
        if (latitude != 0 && longitude != 0) {
            createUrl.append("&latitude=").append(latitude).append("&longitude=").append(longitude);
        }
        // StringUtils.isEmpty skips both null and empty strings for categoryId, pic, position and
        // desc. Each value that is kept is URL-encoded.
        if (!StringUtils.isEmpty(categoryId)) {
            createUrl.append("&categoryId=").append(Utils.encodeURL(categoryId));
        }
        if (!StringUtils.isEmpty(pic)) {
            createUrl.append("&pic=").append(Utils.encodeURL(pic));
        }
        // userId comes from getLoginId and userName is encoded. Both are left out when no user is
        // given.
        if (user != null) {
            createUrl.append("&userId=").append(user.getLoginId());
            createUrl.append("&userName=").append(Utils.encodeURL(user.getUserName()));
        }
        if (!StringUtils.isEmpty(position)) {
            createUrl.append("&position=").append(Utils.encodeURL(position));
        }
        if (!StringUtils.isEmpty(desc)) {
            createUrl.append("&desc=").append(Utils.encodeURL(desc));
        }
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // getServerDataEx is given the extra key "item" together with
        // SimpleStringParse.ENTITY_CREATOR, so the parsed result is taken under that key.
        return TyClientDataUtils.getServerDataEx(context, createUrl.toString(), cookie, SimpleStringParse.ENTITY_CREATOR,
                "item");
    }

    /**
     * 扫描二维码添加微论坛
     *
     * @param context Context
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject addByQRCode(Context context, User user, String itemId, String inviteType, long userId) {

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // inviteType travels as the "key" parameter. userId is passed separately from the user,
        // whose only role here is to supply the cookie.
        return TyClientDataUtils.getServerData(context, new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_ADDBYQRCODE).append("itemId=").append(itemId).append("&key=").append(inviteType).append("&userId=").append(userId).toString(), cookie, null);
    }

    /**
     * Deletes the invite message whose id is inviteId. A null creator is passed, so the caller
     * gets the raw result object with no parsed entity.
     */
    public static ClientRecvObject deleteInviteInfo(Context context, User user, int inviteId) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_DELETE_INVITE_INFO).append("id=").append(inviteId).toString(), cookie, null);
    }

    /**
     * 添加到微论坛
     *
     * @param microbbsId String 微论坛编号
     * @param user       User 已经登录的用户
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject addMicrobbs(Context context, String microbbsId, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // This uses addWeilun with a blockId parameter. joinMicrobbs instead uses insertUser with
        // itemId.
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_SAVE).append("blockId=").append(microbbsId).toString();
        ClientRecvObject clientRecvObject = TyClientDataUtils.getServerData(context, url, cookie, null);
        // The full URL and the server message are logged at verbose level before the result is
        // returned unchanged.
        Log.v(TAG, url + "--> " + clientRecvObject.getMessage());
        return clientRecvObject;
    }

    /**
     * 加入微论坛
     *
     * @param microbbsId String
     * @param user       User
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject joinMicrobbs(Context context, String microbbsId, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Join request: proxy/group/insertUser?itemId=<microbbsId>. The cookie decides which user
        // joins.
        return TyClientDataUtils.getServerData(context,
                new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(MICROBBS_ADD).append("itemId=").append(microbbsId).toString(),
                cookie, null);
    }

    /**
     * 退出微论坛
     *
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject quitMicrobbs(Context context, String microbbsId, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Quitting names the forum as blockId, following the qing endpoints, whereas the group
        // endpoints use itemId.
        return TyClientDataUtils.getServerData(context,
                new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(MICROBBS_QUIT).append("blockId=").append(microbbsId)
                        .toString(), cookie, null);
    }

    /**
     * 获取某个微论坛的成员列表
     *
     * @param context  Context context
     * @param microbbs String 微论坛编号
     * @param pageNo   int 页号
     * @param pageSize int 页大小
     * @param user     User user
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsMembers(Context context, String microbbs, int type, int pageNo, int pageSize, int topicCount, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Only itemId, pageNo and pageSize are placed in the URL. The reply is parsed as a single
        // MicrobbsUserList object, not through getEntityList.
        return TyClientDataUtils.getServerData(
                context,
                new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(MICROBBS_GETMEMBERS).append("itemId=").append(microbbs)
                        .append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString(), cookie,
                MicrobbsUserList.ENTITY_CREATOR);
    }

    /**
     * 获取微论坛的管理列表
     *
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getModuleManager(Context context, String microbbsId, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Asks getSortedMembers for the forum given as itemId and parses the reply into
        // MicrobbsManagerList.
        return TyClientDataUtils.getServerData(context,
                new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(FORUM_GETMANAGERLIST).append("itemId=").append(microbbsId)
                        .toString(), cookie, MicrobbsManagerList.ENTITY_CREATOR);
    }

    /**
     * 获取某个微论坛的具体信息
     *
     * @param context  Context context
     * @param microbbs String 微论坛编号
     * @param user     User user
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsInfo(Context context, String microbbs, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // position=1 is always appended after itemId, so callers cannot turn it off. The reply is
        // parsed as one MicrobbsBo.
        return TyClientDataUtils.getServerData(context,
                new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(MICROBBS_GETINFO).append("itemId=").append(microbbs)
                        .append("&position=1").toString(), cookie, MicrobbsBo.ENTITY_CREATOR);
    }

    /**
     * 更新微论坛信息
     *
     * @param context Context context MicrobbsBo bo
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject updateMicrobbsInfo(Context context, MicrobbsBo bo, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Every field of bo is sent on each update, so bo must be non-null with a non-null
        // description. Only itemName (Utils.encodeURL, UTF-8) and desc (URLEncoder.encode) are
        // URL-encoded; the other fields are sent as they are.
        return TyClientDataUtils.getServerData(context,
                new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(MICROBBS_UPDATEINFO).append("itemId=").append(bo.getId())
                        .append("&itemName=").append(Utils.encodeURL(bo.getName())).append("&pic=").append(bo.getIconImageUrl()).append("&desc=")
                        .append(URLEncoder.encode(bo.getDesc()))
                        .append("&latitude=").append(bo.getLatitude()).append("&longitude=").append(bo.getLongitude())
                        .append("&position=").append(bo.getPosition()).append("&categoryId=").append(bo.getCategoryId()).toString(), cookie,
                null);
    }

    /**
     * 获取Token
     *
     * @param context Context context User user
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getUserValidateKey(Context context, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // No query parameters are sent. The cookie is what identifies the user whose key is
        // fetched into UserValidateKeyBo.
        return TyClientDataUtils.getServerData(context, new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_GETUSERVALIDATEKEY).toString(), cookie, UserValidateKeyBo.ENTITY_CREATOR);
    }

    /**
     * 获取共同部落信息
     *
     * @param userId    int 对方用户编号
     * @param loginUser User 当前登录用户
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsCommon(Context context, int userId, User loginUser) {
        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }
        // The other user's id is sent as otherUserId. The logged-in user is conveyed only through
        // the cookie, and the result is a list of MicrobbsBo.
        return TyClientDataUtils.getEntityList(context, new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(MICROBBS_GETCOMMON).append("&otherUserId=").append(userId).toString(),
                cookie, MicrobbsBo.ENTITY_CREATOR);
    }

    /**
     * 获取用户的已加入的并已通过 的微论坛列表
     *
     * @param context Context,User user
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsofUser(Context context, User user) {
        // Current user's joined forums: state 1, userId 0, page 1, size 100. Because userId is 0,
        // the general overload leaves userId out of the URL.
        return getMicrobbsofUser(context, BLOCKSTATE_MICROBBS, 0, 1, 100, user);
    }

    /**
     * 获取用户的已加入的并已通过 的微论坛列表
     *
     * @param context   Context,int userId,User loginUser
     * @param loginUser User 获取当前登录用户的相关信息，如果未登录，传null
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsofUser(Context context, int userId, User loginUser) {
        // Same as above for another user's id: state 1, page 1, up to 100 entries. loginUser only
        // supplies the cookie.
        return getMicrobbsofUser(context, BLOCKSTATE_MICROBBS, userId, 1, 100, loginUser);
    }

    /**
     * 获取用户的微论坛列表
     *
     * @param context    Context
     * @param state      int
     * @param userId     int
     * @param pageNumber 页号
     * @param pageSize   页大小
     * @param loginUser  loginUser获取当前登录用户的相关信息，如果未登录，传null
     * @return ClientRecvObject ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsofUser(Context context, int state, int userId, int pageNumber,
                                                     int pageSize, User loginUser) {
        // Paging parameters are always sent. blockState and userId are optional filters added
        // after them.
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_GETMICROBBSSOFUSER);
        builder.append("pageNo=").append(pageNumber);
        builder.append("&pageSize=").append(pageSize);
        // Only states 0 and 1 become a blockState filter. Any other value, for example -1, drops
        // the filter entirely.
        if (state == 0 || state == 1) {
            builder.append("&blockState=").append(state);
        }

        // userId is sent only when positive, so 0 or a negative id leaves the parameter out.
        if (userId > 0) {
            builder.append("&userId=").append(userId);
        }

        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }

        return TyClientDataUtils.getEntityList(context, builder.toString(), cookie, MicrobbsBo.ENTITY_CREATOR);
    }

    /**
     * Fetches the user's forum count. The URL carries no query; only the cookie goes with it, and
     * the reply is parsed into UserMircobbsCountBo.
     */
    public static ClientRecvObject getUserWeiLunCount(Context context, int userId, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_GETUSERWEILUNCOUNT).toString();
        return TyClientDataUtils.getServerData(context, url, cookie, UserMircobbsCountBo.ENTITY_CREATOR);
    }

    /**
     * 搜索微论坛
     *
     * @param context        Context
     * @param key            String
     * @param currentPageNo  int
     * @param currentPageNum int
     * @param user           User
     * @return ClientRecvObject
     */
    public static ClientRecvObject searchMicrobbs(Context context, String key, int currentPageNo, int currentPageNum,
                                                  User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // key, pageNo and pageSize are appended in that order, and the results are parsed as a
        // MicrobbsBo list.
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_SEARCH).append("key=").append(key).append("&pageNo=").append(currentPageNo).append("&pageSize=")
                .append(currentPageNum).toString();
        return TyClientDataUtils.getEntityList(context, url, cookie, MicrobbsBo.ENTITY_CREATOR);
    }

    /**
     * 搜索周边微论坛
     *
     * @param context  Context
     * @param latitude double
     * @param pageSize int
     * @return ClientRecvObject
     */
    public static ClientRecvObject searchMicrobbsNearby(Context context, double latitude, double longitude, int meters,
                                                        int pageSize) {
        // Nearby search sends latitude, longitude, meters and pageSize, and uses the cookie-less
        // getEntityList overload, so it works without a logged-in user.
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_SEARCHNEARBY).append("latitude=").append(latitude).append("&longitude=").append(longitude)
                .append("&meters=").append(meters).append("&pageSize=").append(pageSize).toString();
        return TyClientDataUtils.getEntityList(context, url, MicrobbsBo.ENTITY_CREATOR);
    }

    /**
     * 判断当前用户能否创建微论坛
     *
     * @param context Context
     * @return ClientRecvObject
     */
    public static ClientRecvObject isAbletoCreateMicrobbs(Context context, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // No query parameters are sent. The reply is parsed into UsercanCreateMircobbsBo, and the
        // cookie decides whose permission is checked.
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(
                MICROBBS_ISABLETOCREATE).toString();
        return TyClientDataUtils.getServerData(context, url, cookie, UsercanCreateMircobbsBo.ENTITY_CREATOR);
    }

    /**
     * 移除成员
     *
     * @param context User
     * @return ClientRecvObject
     */
    public static ClientRecvObject removeMember(Context context, String microbbsId, String userId, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // The forum goes as blockId, and the userId string is passed as the userIds parameter
        // exactly as given.
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_REMOVEMEMBER);
        builder.append("blockId=").append(microbbsId).append("&");
        builder.append("userIds=").append(userId);
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    /**
     * 设置用户状态
     *
     * @param context Context
     * @param state   int
     * @param user    User
     * @return ClientRecvObject
     */
    public static ClientRecvObject setMicrobbsUserStatus(Context context, String microbbsId, int userId, int state,
                                                         User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Sends blockId, userId and state in that order. Unlike the other write requests, this one
        // goes through getEntityList with the MicrobbsBo creator.
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_SETUSERSTATUS);
        builder.append("blockId=").append(microbbsId).append("&");
        builder.append("userId=").append(userId).append("&");
        builder.append("state=").append(state);
        return TyClientDataUtils.getEntityList(context, builder.toString(), cookie, MicrobbsBo.ENTITY_CREATOR);
    }

    /**
     * 处理微论坛的申请
     *
     * @param context       Context
     * @param applyId       int
     * @param microbbsId    String
     * @param replyedUserId int
     * @param state         state
     * @param user          User
     * @return ClientRecvObject
     */
    public static ClientRecvObject handleMicrobbsApply(Context context, int applyId, String microbbsId,
                                                       int replyedUserId, int state, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // replyedUserId is sent as applyUserId. Callers should note the argument order (applyId,
        // microbbsId, replyedUserId, state), which differs from handleMicrobbsInvite.
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_HANDLEAPPLY);
        builder.append("id=").append(applyId).append("&");
        builder.append("itemId=").append(microbbsId).append("&");
        builder.append("applyUserId=").append(replyedUserId).append("&");
        builder.append("state=").append(state);
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    /**
     * 处理微论坛的邀请
     *
     * @param context       Context
     * @param id            int
     * @param microbbsId    String
     * @param state         state
     * @param replyedUserId int
     * @param user          User
     * @return ClientRecvObject
     */
    public static ClientRecvObject handleMicrobbsInvite(Context context, int id, String microbbsId,
                                                        int state, int replyedUserId, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Here state comes before replyedUserId in the arguments, and replyedUserId is sent as
        // inviteUserId. The id is the invite record's id.
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_HANDLEINVITE);
        builder.append("id=").append(id).append("&");
        builder.append("itemId=").append(microbbsId).append("&");
        builder.append("state=").append(state).append("&");
        builder.append("inviteUserId=").append(replyedUserId);
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    /**
     * 添加微论坛的申请
     *
     * @param context     Context
     * @param microbbsId  String
     * @param description String
     * @param user        User
     * @return ClientRecvObject
     */
    public static ClientRecvObject insertMicrobbsApply(Context context, String microbbsId, String description, User user) {
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_INSERTAPPLY);
        builder.append("itemId=").append(microbbsId).append("&");
        // Only the free-text description is URL-encoded. The forum id is appended as it is.
        String encodeDesc = Utils.encodeURL(description);
        builder.append("content=").append(encodeDesc);
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    /**
     * 添加微论坛的邀请
     *
     * @param context       Context
     * @param inviteType    int 邀请类型
     * @param userInfo      String 邀请用户的内容
     * @param microbbsId    String
     * @param description   String
     * @param loginUserInfo User
     * @return ClientRecvObject
     */
    public static ClientRecvObject insertMicrobbsInvite(Context context, int inviteType, String userInfo,
                                                        String microbbsId, String description, User loginUserInfo) {
        String cookie = null;
        if (loginUserInfo != null) {
            cookie = loginUserInfo.getCookie();
        }
        // The invite goes to the qing endpoint using blockId. userInfo is passed as userIds
        // exactly as given, and only the content text is encoded.
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_INSERTINVITE);
        builder.append("blockId=").append(microbbsId).append("&");
        builder.append("type=").append(inviteType).append("&");
        builder.append("userIds=").append(userInfo).append("&");
        String encodeDesc = Utils.encodeURL(description);
        builder.append("content=").append(encodeDesc);
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    /**
     * 获取用户邀请微论坛信息
     *
     * @param context     Context
     * @param currentNum  int
     * @param currentPage int
     * @param user        user
     * @return ClientRecvObject
     */
    public static ClientRecvObject getMicrobbsInvite(Context context, int currentNum, int currentPage, User user) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_GETINVITE);
        builder.append("pageSize=").append(currentNum).append("&");
        // Page numbers below 1 are raised to 1 before use, so 0 or -3 both request page 1. Both
        // the URL and getEntityBoList receive the adjusted value.
        if (currentPage < 1) {
            currentPage = 1;
        }
        builder.append("pageNo=").append(currentPage);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Unlike the other list calls, getEntityBoList also receives the page number and page size
        // alongside the URL and cookie.
        return TyClientDataUtils.getEntityBoList(context, builder.toString(), cookie, currentPage, currentNum,
                MicrobbsInvite.ENTITY_CREATOR);
    }

    /**
     * This request ignores the configured service URL, uses the setting reward_api_url and sends no
     * cookie.
     */
    public static ClientRecvObject getRewardApplyInfo(Context context, String itemId) {
        // The string resource is followed by the fixed method path, and itemId is appended as
        // propId.
        String url = context.getString(R.string.reward_api_url) + "api/call.do?method=shang.props.getPropInfo&propId=" + itemId;
        return TyClientDataUtils.getServerData(context, url, null, MicrobbsRewardBo.ENTITY_CREATOR);
    }

    /**
     * 获取用户回帖列表
     *
     * @param context  Context
     * @param userId   int
     * @param nextId   String
     * @param pageSize int
     * @return ClientRecvObject
     */
    public static ClientRecvObject searchMicrobbsReplyList(Context context, int userId, String microbbsId, String itemId, String nextId,
                                                           int pageSize) {
        // Fixed filters are sent on every call: type=2, kindId=-1 and bReadReplyContent=true.
        // nextId is the paging marker. No cookie is sent.
        String url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(MICROBBS_UserPostList)
                .append("userId=").append(userId)
                .append("&nextId=").append(nextId)
                .append("&pageSize=").append(pageSize)
                .append("&type=").append(2)
                .append("&kindId=").append(-1)
                .append("&bReadReplyContent=").append(true)
                .toString();
        return TyClientDataUtils.getServerData(context, url, ArticleListBo.ENTITY_CREATOR);
    }

    /**
     * Variant without nextId: nextSize is sent as pageSize, the same fixed type, kindId and
     * bReadReplyContent filters follow, and the user's cookie is included.
     */
    public static ClientRecvObject searchMicrobbsReplyList(Context context, int userId, int nextSize, User user) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_UserPostList).append("userId=").append(userId).append("&");
        builder.append("pageSize").append("=").append(nextSize).append("&");
        builder.append("type").append("=").append(2).append("&");
        builder.append("kindId").append("=").append(-1).append("&");
        builder.append("bReadReplyContent").append("=").append(true);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, ArticleListBo.ENTITY_CREATOR);
    }

    /**
     * Updates a forum's location. itemId is sent under the parameter name categoryId. Unlike
     * createMicrobbs, both coordinates are always sent, even when zero.
     */
    public static ClientRecvObject updateItemPosition(Context context, User user, String itemId, double latitude, double longitude, String position) {

        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(MICROBBS_UPDATE_ITEM_POSITION);
        builder.append("categoryId=").append(itemId).append("&");
        builder.append("latitude=").append(latitude).append("&");
        builder.append("longitude=").append(longitude);
        // position is added only when TextUtils.isEmpty is false, that is, when it is neither null
        // nor empty. It is URL-encoded when added.
        if (!TextUtils.isEmpty(position)) {
            builder.append("&position=").append(Utils.encodeURL(position));
        }

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }
}
