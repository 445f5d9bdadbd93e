/*
 * Builds request URLs for the relation service and hands them to TyClientDataUtils, returning its
 * ClientRecvObject to the caller. Each method starts from the configured service URL and appends
 * one path constant. It then adds query parameters, often the login id from User.getLoginId() plus
 * a target id, and sends User.getCookie() with the request. Follow, multi-follow, unfollow and
 * friend-request creation go through postDataFromServer; paged lists go through getEntityBoList,
 * unpaged lists through getEntityList, and the rest through getServerData. The only JSON parsing
 * defined here is RELATION_USER_ENTITY_CREATOR, which getAllRelationList uses to turn the reply
 * into SimpleUser objects.
 */
package cn.ralvonex.twitter.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.SimpleUser;
import cn.ralvonex.bo.RalvonexCategoryList;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.twitter.bo.FriendRequestBo;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationConnector {
	/**
	 * Every path constant except SELECTCAREERCATEGARY ends in '?', so callers append the first
	 * parameter directly and each later one after '&'.
	 */
	private static final String RELATION_GETFANS = "q/relation/followerSelect?"; // 查询登陆用户的所有粉丝,用户id为源用户
	private static final String RELATION_GETFOLLOW = "q/relation/select?"; // 查询登陆用户所关注的用户,用户id为源用户
	private static final String RELATION_ADDFOLLOWING = "q/relation/insert?"; // 以登录用户为源用户,将关注用户插入数据库
	private static final String RELATION_ADDFOLLOWINGMULTI = "q/relation/insertMulti?"; // 以登录用户为源用户,将关注用户插入数据库
	private static final String RELATION_DELFOLLOWING = "q/relation/delete?"; // 以登录用户为源用户,取消关注指定用户,即删除数据库中关注记录
	private static final String RELATION_GETALLSIMPLEUSER = "q/relation/selectAllName?"; // 获取所有关注的用户列表,包括拼音
	private static final String RELATION_DELFANS = "q/relation/followerDelete?"; // 将指定用户从粉丝列表里删除
	private static final String RELATION_USERINFO = "q/relation/relationCount?"; // 取得指定用户的详细信息：用户id、用户昵称、用户描述、粉丝数、关注数
	private static final String RELATION_URL_GETRELATIONCOUNT = "q/relation/relationCountAll?"; // 获取帖子、收藏、访问量、粉丝数、关注数
	private static final String RELATION_FRIENDREQUEST_ADD = "q/relation/friendAddFriendRequest?"; // 添加好友请求
	private static final String RELATION_FRIENDREQUEST_LIST = "q/relation/inviteSelect?"; // 获取好友请求列表
	private static final String RELATION_FRIENDREQUEST_ACCEPT = "q/relation/inviteAccept?"; // 接收此邀请请求，互为好友关系
	private static final String RELATION_FRIENDREQUEST_IGNORE = "q/relation/inviteIgnore?"; // 忽略此条好友请求
	private static final String RELATION_GETMYFRIEND = "q/relation/friendSelect?";
	/**
	 * The proxy/qing paths serve delMyFriend, getAllFriend, getCommonFriends, getCategoryList,
	 * setCareerInfo and deleteFriendInvite, and none of those methods puts the login id in the
	 * URL.
	 */
	private static final String RELATION_DELFRIEND = "proxy/qing/deleteFriend?";
	private static final String RELATION_GETRELATION = "q/relation/getRelation?";
	private static final String RELATION_SELECTALL = "q/relation/selectAll?"; // 获取我的可用的互动关系
	private static final String RELATION_GETALLFRIEND = "proxy/qing/selectAllFriend?";

	private static final String RELATION_GETCOMMONFRIENDS = "proxy/qing/getCommonFriends?";

	private static final String SELECTCAREERCATEGARY = "proxy/qing/selectCareerCategory";

	private static final String INSERTUSERCAREER = "proxy/qing/insertUserCareer?";
	private static final String DELETE_FRIEND_INVITE = "proxy/qing/deleteFriendInvite?";
	/**
	 * 获得用户基本信息
	 * 
	 * @param context
	 * @param user
	 * @param userId
	 * @return
	 */
	public static ClientRecvObject getUserInfo(final Context context, final User user, final int userId) {
		// Passes a null name, so a userId of 0 or less falls to the name branch with a null name.
		return getUserInfo(context, user, userId, null);
	}
	
	/**
	 * Same delegation as the int getUserInfo overload, but routed to the relationCountAll path.
	 */
	public static ClientRecvObject getUserInfoAllCount(final Context context, final User user, final int userId) {
        return getUserInfoAllCount(context, user, userId, null);
    }

	/**
	 * 获得用户基本信息
	 * 
	 * @param user
	 * @param userName
	 * @return
	 */
	public static ClientRecvObject getUserInfo(final Context context, final User user, final String userName) {
		// A userId of 0 forces the name branch, so this overload always looks the user up by
		// userName.
		return getUserInfo(context, user, 0, userName);
	}
	
	public static ClientRecvObject getUserInfoAllCount(final Context context, final User user, final String userName) {
        return getUserInfoAllCount(context, user, 0, userName);
    }

	/**
	 * 获得用户基本信息，userId大于0时按userId查询，否则按userName查询
	 * 
	 * @param user
	 * @param userId
	 * @param userName
	 * @return
	 */
	public static ClientRecvObject getUserInfo(final Context context, final User user, final int userId,
			final String userName) {
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		urlSb.append(RELATION_USERINFO);
		// A positive userId takes priority, and userName is then ignored; userName is URL-encoded
		// before it is appended.
		if (userId > 0) {
			urlSb.append("userId=").append(userId);
		} else {
			urlSb.append("userName=").append(Utils.encodeURL(userName));
		}
		// Unlike most methods here, a null user is accepted and simply sends no cookie; otherwise
		// the ternary yields user.getCookie() unchanged.
		String cookie = (user != null && user.getCookie() != null) ? user.getCookie() : null;
		return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, RalvonexUserBo.TWITTERUSER_CREATOR);
	}
	
	public static ClientRecvObject getUserInfoAllCount(final Context context, final User user, final int userId,
            final String userName) {
        // Builds its URL exactly like getUserInfo, with the same userId-over-userName rule and
        // null-user handling, but hits relationCountAll and parses with the same
        // TWITTERUSER_CREATOR.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(RELATION_URL_GETRELATIONCOUNT);
        if (userId > 0) {
            urlSb.append("userId=").append(userId);
        } else {
            urlSb.append("userName=").append(Utils.encodeURL(userName));
        }
        String cookie = (user != null && user.getCookie() != null) ? user.getCookie() : null;
        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, RalvonexUserBo.TWITTERUSER_CREATOR);
    }
	
	/**
	 * 获得登录用户所有的互动关系
	 * 
	 * @param context
	 * @param user
	 * @return
	 */
	public static ClientRecvObject getRelationList(final Context context, final User user) {
		// user must be non-null here and in every later method except getFans and getFollows,
		// because getCookie or getLoginId is called on it unguarded.
		String cookie = user.getCookie();
		// The list is always for the login user, whose id comes from getLoginId rather than a
		// parameter; RelationBo.ENTITY_CREATOR parses the reply.
		String urlPath = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_SELECTALL)
				.append("userId=").append(user.getLoginId()).toString();

		return TyClientDataUtils.getServerData(context,
				urlPath,
				cookie, RelationBo.ENTITY_CREATOR);
	}

	/**
	 * 查询登陆用户的所有粉丝
	 * 
	 * @param context
	 * @param followingUserLid
	 *            : 用户id,为用户Lid
	 * @param pageSize
	 *            : 每页返回的条数
	 * @param pageNo
	 *            : 分页时的页号，从1开始，小于1时按1查询
	 * @param user
	 */
	public static ClientRecvObject getFans(final Context context, final int followingUserLid, final int pageSize,
			final int pageNo, final User user) {
		// userId here is the passed followingUserLid, not the login id, so any user's fans can be
		// listed; the login user only supplies the cookie.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_GETFANS)
				.append("userId=").append(followingUserLid)
				.append("&pageSize=").append(pageSize);

		int _pageNo;
		// Page numbers below 1 are sent as 1, so pageNo 0 or -3 gives '&pageNo=1'; only the URL
		// gets this clamp, and getEntityBoList below still receives the caller's pageNo.
		_pageNo = pageNo > 0 ? pageNo : 1;

		urlSb.append("&pageNo=").append(_pageNo);

		// A null user, or a user whose cookie is null, leaves cookie null, so the list is
		// requested with no cookie at all.
		String cookie = null;
		if (user != null) {
			cookie = user.getCookie() != null ? user.getCookie() : null;
		}

		return TyClientDataUtils.getEntityBoList(context,
				urlSb.toString(),
				cookie, pageNo, pageSize,
				RalvonexUserBo.ENTITY_CREATOR);
	}

	/**
	 * 以登录用户为源用户,将关注用户插入数据库
	 * 
	 * @param context
	 * @param user
	 * @param followingUserLId
	 *            被关注用户的lid号
	 * @return
	 */
	public static ClientRecvObject addFollowing(final Context context, final User user, final int followingUserLId) {
		String cookie = user.getCookie();

		// For login id 5 following user 9 this yields
		// '...q/relation/insert?userId=5&followingUserId=9'; the parameters stay in the URL even
		// though it is sent through postDataFromServer with null for its last two arguments.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_ADDFOLLOWING)
				.append("userId=").append(user.getLoginId()).append("&followingUserId=").append(followingUserLId);
		return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), cookie, null, null);
	}

	/**
	 * 以登录用户为源用户,将关注用户插入数据库
	 * 
	 * @param context
	 * @param user
	 * @param followingUserLids
	 *            被关注用户的lid号，多个关注Id由逗号隔开
	 * @return
	 */
	public static ClientRecvObject addFollowingMulti(final Context context, final User user,
			final String followingUserLids) {
		String cookie = user.getCookie();

		// The whole comma-separated id list is URL-encoded as one followingUserIds value, so ids
		// travel as a single string like '3,8,15' rather than as repeated parameters.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_ADDFOLLOWINGMULTI)
				.append("userId=")
				.append(user.getLoginId())
				.append("&followingUserIds=")
				.append(Utils.encodeURL(followingUserLids));
		return TyClientDataUtils.postDataFromServer(context, urlSb.toString(),
		cookie == null ? null : cookie, null, null);
	}

	/**
	 * 取消关注指定用户,即删除数据库中关注记录
	 * 
	 * @param context
	 * @param user
	 * @param followingUserId
	 * @return
	 */
	public static ClientRecvObject delFollowing(final Context context, final User user, final int followingUserId) {
		String cookie = user.getCookie();

		// Uses the same two parameters as addFollowing, so a follow and its undo differ only in
		// the path.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_DELFOLLOWING).append("userId=").append(user.getLoginId())
				.append("&followingUserId=").append(followingUserId);
		return TyClientDataUtils.postDataFromServer(context, urlSb.toString(),
		cookie, null, null);

	}

	/**
	 * 获取所有关注的用户列表,用户id为源用户，包括昵称、拼音
	 * 
	 * @param context
	 * @param user
	 *            登录用户,被查询用户为登录用户
	 * 
	 * @return
	 */
	public static ClientRecvObject getAllRelationList(final Context context, final User user) {
		String cookie = user.getCookie();

		String urlPath = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_GETALLSIMPLEUSER)
				.append("userId=").append(user.getLoginId()).toString();
		// RELATION_USER_ENTITY_CREATOR below turns the reply into a List<SimpleUser> holding the
		// id, name and p value of each followed user.
		return TyClientDataUtils.getServerData(context, urlPath, cookie, RELATION_USER_ENTITY_CREATOR);
	}

	/**
	 * 将指定用户从粉丝列表里删除
	 * 
	 * @param context
	 * 
	 * @param user
	 * @param followerUserLid
	 *            被del的用户id,为用户lid
	 * @return
	 */
	public static ClientRecvObject delMyFans(final Context context, final int followerUserLid, final User user) {
		String cookie = user.getCookie();

		// The login user's fan list is the one affected; followerUserLid names the fan to remove,
		// and the request goes through getServerData with no creator.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_DELFANS)
				.append("userId=").append(user.getLoginId())
				.append("&followerUserId=").append(followerUserLid);
		return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, null);
	}

	/**
	 * 查询登陆用户所关注的用户
	 * 
	 * @param context
	 * @param followingUserLid
	 * @param pageSize
	 * @param pageNo
	 * @param user
	 * @return
	 */
	public static ClientRecvObject getFollows(final Context context, final int followingUserLid, final int pageSize,
			final int pageNo, final User user) {
		// Mirrors getFans on the select path, with the same parameters, the same URL-only clamp of
		// pageNo to 1 and the same tolerance of a null user.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_GETFOLLOW)
				.append("userId=").append(followingUserLid)
				.append("&pageSize=").append(pageSize);
		int _pageNo;
		_pageNo = pageNo > 0 ? pageNo : 1;

		urlSb.append("&pageNo=").append(_pageNo);

		String cookie = null;
		if (user != null) {
			cookie = user.getCookie() != null ? user.getCookie() : null;
		}

		return TyClientDataUtils.getEntityBoList(context,
				urlSb.toString(),
				cookie, pageNo, pageSize,
				RalvonexUserBo.ENTITY_CREATOR);
	}

	/**
	 * 添加好友请求
	 * 
	 * @param context
	 * @param content
	 * @param friendUserLid
	 * @param user
	 * @return
	 */
	public static ClientRecvObject addFriendRequest(final Context context, final String content, final int friendUserLid,
			final User user) {
		String cookie = user.getCookie();
		// content is URL-encoded so free text can sit in the query string, while the two ids are
		// appended as plain numbers.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_FRIENDREQUEST_ADD)
				.append("userId=").append(user.getLoginId())
				.append("&friendUserId=").append(friendUserLid)
				.append("&content=").append(Utils.encodeURL(content));
		return TyClientDataUtils.postDataFromServer(context,
				urlSb.toString(),
				cookie, null, null);
	}

	/**
	 * 获取好友请求列表
	 * 
	 * @param context
	 * @param pageSize
	 * @param pageNo
	 * @param user
	 * @return
	 */
	public static ClientRecvObject getFriendRequestList(final Context context, final int pageSize, final int pageNo,
			final User user) {
		// Unlike getFans and getFollows, pageNo is sent as given with no clamp to 1, and the list
		// is always for the login user.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_FRIENDREQUEST_LIST)
				.append("userId=").append(user.getLoginId())
				.append("&pageSize=").append(pageSize)
				.append("&pageNo=").append(pageNo);

		String cookie = user.getCookie();

		return TyClientDataUtils.getEntityBoList(context,
				urlSb.toString(),
				cookie, pageNo, pageSize,
				FriendRequestBo.ENTITY_CREATOR);
	}

	/**
	 * 接收此邀请请求，互为好友关系
	 * 
	 * @param context
	 * @param inviteId
	 * @param fromUserLId
	 * @param user
	 * @return
	 */
	public static ClientRecvObject acceptFriendRequest(final Context context, final int inviteId, final int fromUserLId,
			final User user) {
		String cookie = user.getCookie();
		// Accepting needs both the invite id and the sender's id, while ignoreFriendRequest needs
		// only the invite id.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_FRIENDREQUEST_ACCEPT)
				.append("userId=").append(user.getLoginId()).append("&fromUserId=").append(fromUserLId)
				.append("&id=").append(inviteId);

		return TyClientDataUtils.getServerData(context,
				urlSb.toString(),
				cookie, null);
	}

	/**
	 * 忽略此条好友请求
	 * 
	 * @param context
	 * @param inviteId
	 * @param user
	 * @return
	 */
	public static ClientRecvObject ignoreFriendRequest(final Context context, final int inviteId, final User user) {
		String cookie = user.getCookie();
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_FRIENDREQUEST_IGNORE)
				.append("userId=").append(user.getLoginId())
				.append("&id=").append(inviteId);
		return TyClientDataUtils.getServerData(context,
				urlSb.toString(),
				cookie, null);
	}

	/**
	 * 好友列表
	 * 
	 * @param user
	 * @return
	 */
	public static ClientRecvObject getMyFriends(final Context context, final int pageSize, final int pageNo,
			final User user) {
		// Paging works like getFriendRequestList: pageNo goes into the URL unclamped, and the same
		// value is passed to getEntityBoList.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_GETMYFRIEND).append("userId=").append(user.getLoginId())
				.append("&pageSize=").append(pageSize)
				.append("&pageNo=").append(pageNo);
		String cookie = user.getCookie();

		return TyClientDataUtils.getEntityBoList(context,
				urlSb.toString(),
				cookie, pageNo, pageSize,
				RalvonexUserBo.ENTITY_CREATOR);
	}

	public static ClientRecvObject delMyFriend(final Context context, final int friendUserLid, final User user) {
		String cookie = user.getCookie();
		// Only the friend's id is in the URL; the login user appears only through the cookie.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(RELATION_DELFRIEND)
				.append("friendUserId=").append(friendUserLid);
		return TyClientDataUtils.getServerData(context,
				urlSb.toString(),
				cookie, null);
	}

	/**
	 * 获得两个用户之间的关系
	 * 
	 * @param context
	 *            上下文环境变量，方便读取配置信息
	 * @param userId
	 *            用户lid
	 * @param user
	 *            登录用户身份信息
	 * @return
	 */
	public static ClientRecvObject getRelationWithSb(final Context context, final int userId, final User user) {
		StringBuilder urlSb = new StringBuilder();

		urlSb.append(ConfigurationFactory.getSetting(context).getServiceUrl());

		// userId is the other user in the pair, the login side appears only through the cookie,
		// and UserRelation.ENTITY_CREATOR parses the reply.
		urlSb.append(RELATION_GETRELATION).append("userId=").append(userId);
		String cookie = user.getCookie();
		return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, UserRelation.ENTITY_CREATOR);
	}

	/**
	 * 获取所有好友
	 * 
	 * @param context
	 * @param user
	 * @return
	 */
	public static ClientRecvObject getAllFriend(final Context context, final User user) {
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		urlSb.append(RELATION_GETALLFRIEND);
		// No paging here: getEntityList is called without page arguments, and each item is built
		// by RalvonexUserBo.SIMPLE_USER_CREATOR.
		return TyClientDataUtils.getEntityList(
				context,
				urlSb.toString(),
				user.getCookie(),
				RalvonexUserBo.SIMPLE_USER_CREATOR);
	}

	/**
	 * 获取两个用户的共同好友
	 * 
	 * @param context
	 * @param userA
	 * @param userB
	 * @param user
	 * @return
	 */
	public static ClientRecvObject getCommonFriends(final Context context, final int userA, final int userB,
			final User user) {
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		// The two ids are sent as userId1 and userId2 in the order given, neither is checked
		// against the login user, and the cookie still goes with the request.
		urlSb.append(RELATION_GETCOMMONFRIENDS).append("userId1=").append(userA).append("&userId2=").append(userB);
		return TyClientDataUtils.getEntityList (
				context,
				urlSb.toString(),
				user.getCookie(),
				RalvonexUserBo.SIMPLE_USER_CREATOR);
	}

	/**
	 * 获取所有的职位分类信息
	 * 
	 * @param context
	 * @param user
	 * @return
	 */
	public static ClientRecvObject getCategoryList(final Context context, final User user) {
		String cookie = user.getCookie();

		// This is the only path with no trailing '?' and no parameters, so the URL is just the
		// service URL plus the path.
		String urlPath = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(SELECTCAREERCATEGARY).toString();
		return TyClientDataUtils.getServerData(context, urlPath, cookie, RalvonexCategoryList.ENTITY_CREATOR);
	}

	/**
	 * 设置职位信息
	 * 
	 * @param context
	 * @param user
	 * @param careerName
	 * @param careerCategoryId
	 */
	public static ClientRecvObject setCareerInfo(final Context context, final User user, final String careerName,
			final String careerCategoryId) {
		String cookie = user.getCookie();
		// Both values go into the query string as careerName and careerCategory; no user id is
		// added, so the cookie is the only link to the user.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(INSERTUSERCAREER)
				.append("careerName=").append(careerName)
				.append("&careerCategory=").append(careerCategoryId);
		return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, null);
	}

	/**
	 * 删除好友请求
	 * 
	 * @param context
	 * @param inviteId
	 * @param user
	 * @return
	 */
	public static ClientRecvObject deleteFriendInvite(final Context context, final String inviteId, final User user) {
		String cookie = user.getCookie();
		// inviteId is a String here, unlike the int invite ids of acceptFriendRequest and
		// ignoreFriendRequest, and it is sent as the id parameter.
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
				.append(DELETE_FRIEND_INVITE)
				.append("id=").append(inviteId);
		return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, null);

	}
	
	/**
	 * Though declared last, this static field is set during class initialization, before any
	 * static method here can run, so getAllRelationList never sees it null.
	 */
	private final static JsonCreator<List<SimpleUser>> RELATION_USER_ENTITY_CREATOR =
			new JsonCreator<List<SimpleUser>>() {
				@Override
				public List<SimpleUser> createFromJSONObject(JSONObject json) throws JSONException {
					List<SimpleUser> users = new ArrayList<SimpleUser>();

					// A reply without a 'user' key, or with an empty array, yields an empty list
					// rather than null.
					if (json.has("user")) {
						JSONArray array = json.getJSONArray("user");
						if (array != null && array.length() > 0) {
							JSONObject jsonObject = null;
							SimpleUser user = null;
							for (int i = 0; i < array.length(); i++) {
								// Each element must carry 'id', 'n' and 'p'; org.json's getInt and
								// getString throw JSONException when one is missing, which aborts
								// the whole list, not just that entry.
								jsonObject = array.getJSONObject(i);
								user = new SimpleUser();
								user.setUserId(jsonObject.getInt("id"));
								user.setUserName(jsonObject.getString("n"));
								user.setPingYing(jsonObject.getString("p"));
								users.add(user);
							}
						}
					}
					return users;
				}
			};
}
