/*
 * Builds service-URL requests for the secret microbbs (tribe) features and returns each server
 * reply as a ClientRecvObject. Every method starts from url, which puts the configured service
 * address in front of a fixed path ending in "?". Each method then adds its query parameters and
 * passes the cookie of the given user. Reads use getServerData or getEntityList with a creator for
 * the reply type, while actions pass no creator. getOtherUserAllMicrobbs alone reshapes the reply
 * before returning it.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.MicrobbsUnReadCount;
import cn.ralvonex.light.bo.SecretMicrobbsUserCard;
import cn.ralvonex.light.bo.UserAllMicrobbsList;
import cn.ralvonex.light.bo.UserNickName;
import cn.ralvonex.network.TyClientDataUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 私密部落（微论坛）：用户加入的全部部落、未读数、成员昵称与名片、邀请、退出、移除成员。
 */
public class SecretMicrobbsConnector {

    private static final String SECRET_GETUSERALLITEMS = "proxy/group/getUserAllGroupItem?"; // 用户加入和管理的全部部落
    private static final String SECRET_GETUNREADCOUNT = "proxy/group/getUnReadCount?"; // 部落未读数
    private static final String SECRET_UPDATEUNREADPOSITION = "proxy/group/updateUnReadPosition?"; // 清除部落未读
    private static final String SECRET_GETALLNICKNAME = "proxy/group/getAllNickName?"; // 部落成员昵称
    private static final String SECRET_GETCARDBATCH = "proxy/group/getCardBatch?"; // 成员名片
    private static final String SECRET_UPDATECARD = "proxy/group/updateCard?"; // 修改名片
    private static final String SECRET_INVITE = "proxy/group/inviteUser?"; // 邀请好友
    private static final String SECRET_QUIT = "proxy/group/quitGroupItem?"; // 退出部落
    private static final String SECRET_REMOVEMEMBER = "proxy/group/removeUser?"; // 移除成员

    /**
     * Shared cookie lookup that accepts null; a null user sends no cookie.
     */
    private static String cookie(User user) {
        return user == null ? null : user.getCookie();
    }

    /**
     * Returns a new builder on every call, so each method can append freely. The paths already end
     * in "?", so the first parameter needs no separator.
     */
    private static StringBuilder url(Context context, String path) {
        return new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(path);
    }

    private static String encode(String value) {
        // Null becomes an empty value, so a missing card field is sent as, for example, "&qq="
        // rather than "null".
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 登录用户加入和管理的全部部落（UserAllMicrobbsList）
     */
    public static ClientRecvObject getUserAllMicrobbs(Context context, User user) {
        StringBuilder url = url(context, SECRET_GETUSERALLITEMS);
        // With a null user no userId is appended and no cookie is sent.
        if (user != null) {
            url.append("userId=").append(user.getLoginId());
        }
        return TyClientDataUtils.getServerData(context, url.toString(), cookie(user), UserAllMicrobbsList.ENTITY_CREATOR);
    }

    /**
     * 别的用户加入和管理的全部部落: client data is one list, the managed circles before the joined
     * ones, as MicroBBSMyListActivity shows them.
     */
    public static ClientRecvObject getOtherUserAllMicrobbs(Context context, int userId, User loginUser) {
        // The other user's id goes in the query, while the cookie still comes from the login user.
        String url = url(context, SECRET_GETUSERALLITEMS).append("userId=").append(userId).toString();
        ClientRecvObject result = TyClientDataUtils.getServerData(context, url, cookie(loginUser), UserAllMicrobbsList.ENTITY_CREATOR);
        // Only a parsed UserAllMicrobbsList is reshaped; an error result or any other client data
        // is returned as received.
        if (result != null && result.getClientData() instanceof UserAllMicrobbsList) {
            UserAllMicrobbsList all = (UserAllMicrobbsList) result.getClientData();
            // Managed tribes come first, then joined ones, each in its own list order. Example:
            // managed [A] and joined [B, C] give [A, B, C]. A tribe that appears in both lists
            // appears twice.
            List<Entity> list = new ArrayList<Entity>(all.getManageMicroBBSlist());
            list.addAll(all.getJoinedMicroBBSList());
            // From here on, callers must read the client data as a List of Entity, not as a
            // UserAllMicrobbsList.
            result.setClientData(list);
        }
        return result;
    }

    /**
     * 部落未读数（MicrobbsUnReadCount）
     */
    public static ClientRecvObject getUnReadCount(Context context, User user) {
        StringBuilder url = url(context, SECRET_GETUNREADCOUNT);
        if (user != null) {
            url.append("userId=").append(user.getLoginId());
        }
        return TyClientDataUtils.getServerData(context, url.toString(), cookie(user), MicrobbsUnReadCount.ENTITY_CREATOR);
    }

    /**
     * Only itemId goes in the query; the user is represented solely by the cookie.
     */
    public static ClientRecvObject updateUnReadPosition(Context context, String itemId, User user) {
        String url = url(context, SECRET_UPDATEUNREADPOSITION).append("itemId=").append(itemId).toString();
        return TyClientDataUtils.getServerData(context, url, cookie(user), null);
    }

    /**
     * 部落全部成员的昵称（UserNickName 列表）
     */
    public static ClientRecvObject getMicrobbsAllNickName(Context context, String itemId, User user) {
        String url = url(context, SECRET_GETALLNICKNAME).append("itemId=").append(itemId).toString();
        return TyClientDataUtils.getEntityList(context, url, cookie(user), UserNickName.ENTITY_CREATOR);
    }

    /**
     * 成员名片（SecretMicrobbsUserCard 列表）；userIds 以逗号分隔
     */
    public static ClientRecvObject getCardBatch(Context context, String itemId, String userIds, User user) {
        // userIds is appended as given, for example "12,34,56", without encoding.
        String url = url(context, SECRET_GETCARDBATCH).append("itemId=").append(itemId)
                .append("&userIds=").append(userIds).toString();
        return TyClientDataUtils.getEntityList(context, url, cookie(user), SecretMicrobbsUserCard.ENTITY_CREATOR);
    }

    public static ClientRecvObject updateCard(Context context, SecretMicrobbsUserCard card, User user) {
        // The tribe id is taken from the card's category id. Text fields are URL-encoded and null
        // ones are sent empty, while userId and sex are appended as they are.
        String url = url(context, SECRET_UPDATECARD).append("itemId=").append(encode(card.getCategoryId()))
                .append("&userId=").append(card.getUserId())
                .append("&userTrueName=").append(encode(card.getUserTrueName()))
                .append("&sex=").append(card.getSex())
                .append("&mobile=").append(encode(card.getMobile()))
                .append("&phone=").append(encode(card.getPhone()))
                .append("&email=").append(encode(card.getEmail()))
                .append("&qq=").append(encode(card.getQq()))
                .append("&address=").append(encode(card.getAddress()))
                .append("&remark=").append(encode(card.getRemark())).toString();
        return TyClientDataUtils.getServerData(context, url, cookie(user), null);
    }

    /**
     * 邀请好友加入部落；ids 以逗号分隔
     */
    public static ClientRecvObject invite(Context context, String itemId, String ids, String content, User user) {
        // Only content is encoded; itemId and the comma-separated ids are appended as given.
        String url = url(context, SECRET_INVITE).append("itemId=").append(itemId).append("&userIds=").append(ids)
                .append("&content=").append(encode(content)).toString();
        return TyClientDataUtils.getServerData(context, url, cookie(user), null);
    }

    public static ClientRecvObject quitSecretMicrobbs(Context context, String itemId, User user) {
        // Only the tribe id is sent, together with the user's cookie.
        String url = url(context, SECRET_QUIT).append("itemId=").append(itemId).toString();
        return TyClientDataUtils.getServerData(context, url, cookie(user), null);
    }

    public static ClientRecvObject removeMember(Context context, String itemId, String userId, User user) {
        // Both ids are appended without encoding. The cookie belongs to the acting user, while
        // userId names the member to remove.
        String url = url(context, SECRET_REMOVEMEMBER).append("itemId=").append(itemId).append("&userId=")
                .append(userId).toString();
        return TyClientDataUtils.getServerData(context, url, cookie(user), null);
    }
}
