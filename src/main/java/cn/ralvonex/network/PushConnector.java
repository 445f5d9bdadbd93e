/*
 * Builds push-notification switch requests as GET URLs on the configured service URL and sends
 * them through TyClientDataUtils with the user's cookie. Three kinds of switch are covered:
 * per-block switches keyed by blockId, per-type switches keyed by the TYPE_REMIND_* names, and the
 * overall remind settings held in a PushSetting. The two getters parse the reply into
 * PushSwitchBos, while the setters pass no entity creator. Every path constant ends in "?", so the
 * first parameter is appended without an ampersand.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PushSetting;
import cn.ralvonex.bo.PushSwitchBos;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;

public class PushConnector {
	
	/**
	 * Unlike the mobilePush proxy paths below, this endpoint serves both the normal push settings
	 * and the logout reset.
	 */
	private static final String REMIND_SETREMIND= "remind/setRemind?";
	
	private static final String GET_TYPE_REMIND = "proxy/mobilePush/getTypeRemind?";
	
	private static final String GET_BLOCK_REMIND = "proxy/mobilePush/getBlockRemind?";
	
	private static final String SET_TYPE_REMIND = "proxy/mobilePush/setTypeRemind?";
	
	private static final String SET_BLOCK_REMIND = "proxy/mobilePush/setBlockRemind?";
	
	/** 好友申请 **/
	public static final String TYPE_REMIND_FRIENDAPPLY = "friendApply";
	
	/** 结伴同游 **/
	public static final String TYPE_REMIND_INVITEMSG = "inviteMsg";
	
	/** 关注论坛 **/
	public static final String TYPE_REMIND_SUBBBS = "subBBs";
	
	/** 网友最新 **/
	public static final String TYPE_REMIND_NEWREPLY = "newReply";
	
	/** 圈子最新 **/
	public static final String TYPE_REMIND_TOPIC = "topic";
	
	/** 系统通知 **/
	public static final String TYPE_REMIND_SYSMSG = "sysMsg";
	
	/** 私信 **/
	public static final String TYPE_REMIND_USERMSG = "userMsg";
	
	/** 广告消息 **/
	public static final String TYPE_REMIND_AD = "ad";
	
	/** 游戏周边推荐 **/
	public static final String TYPE_REMIND_APPCENTER = "appCenter";
	
	/** 论坛申请 **/
	public static final String TYPE_REMIND_BBSAPPLY = "bbsApply";
	
	/**推荐帖子**/
	public static final String TYPE_REMIND_RECOMMENDARTICLE = "recommendArticle";
	/**最新帖子**/
	public static final String TYPE_REMIND_NEWARTICLE = "newArticle";	
	/**游戏资讯**/
	public static final String TYPE_REMIND_ARTICLE = "article";
	/**推荐用户*/
	public static final String TYPE_REMIND_RECOMMENDUSER = "recommendUser";
	/**着迷于*/
	public static final String TYPE_REMIND_RECOMMENDWEILUN = "recommendWeilun";
	/**热度榜 */
	public static final String TYPE_REMIND_DAILYHOT = "dailyHot";
	/**游戏达人*/
	public static final String TYPE_REMIND_GAMEREWARD = "gameReward";
	/**
	 * 获取一级开关和二级开关的状态
	 * @param context 环境
	 * @param user 登录的用户
	 * @param blockId
	 * @return ClientRecvObject
	 */
	public static ClientRecvObject getBlockRemind(Context context, User user,String blockId) {
		// The user must be non-null, since its cookie is read unconditionally here. The same holds
		// for getTypeRemind, setBlockRemind and setSpecialTypeRemind.
		StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		url.append(GET_BLOCK_REMIND);
		url.append("blockId=");
		url.append(blockId);
		return TyClientDataUtils.getServerData(context,
				url.toString(),
				user.getCookie(), PushSwitchBos.ENTITY_CREATOR);
	}

	/**
	 * 获取三级开关的状态
	 * @param context 环境
	 * @param user 登录的用户
	 * @return ClientRecvObject
	 */
	public static ClientRecvObject getTypeRemind(Context context, User user) {
		StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		// The request carries no query parameters after the trailing "?".
		url.append(GET_TYPE_REMIND);
		return TyClientDataUtils.getServerData(context,
				url.toString(),
				user.getCookie(), PushSwitchBos.ENTITY_CREATOR);
	}

	/**
	 * 设置一级开关的状态 
	 * @param context
	 * @param blockId
	 * @param blockState
	 * @param user
	 * @return ClientRecvObject
	 */
	public static ClientRecvObject setBlockRemind(Context context, String blockId,boolean blockState, User user) {
		StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		url.append(SET_BLOCK_REMIND);
		url.append("blockId=");
		url.append(blockId);
		url.append("&blockState=");
		// The boolean is encoded as "1" or "0", so blockId "7" with false gives
		// "...setBlockRemind?blockId=7&blockState=0".
		if(blockState)
		{
			url.append("1");
		}else
		{
			url.append("0");
		}
		return TyClientDataUtils.getServerData(context,
				url.toString(),
				user.getCookie(), null);
	}
	
	/**
	 * 设置推送开关
	 * @param context
	 * @param pushSetting
	 * @param user
	 * @return ClientRecvObject
	 */
	public static ClientRecvObject setPush(Context context, PushSetting pushSetting, User user) { 
		StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		// Parameters are appended in a fixed order from the PushSetting getters. Each value goes
		// in as its string form, so a null reference becomes the text "null".
		url.append(REMIND_SETREMIND);
		url.append("type=");
		url.append(pushSetting.getType());
		url.append("&pushChanel=");
		url.append(pushSetting.getPushChanel());
		url.append("&pushUser=");
		url.append(pushSetting.getPushUser());
		url.append("&inviteMsg=");
		url.append(pushSetting.getInviteMsg());
		url.append("&applicationForum=");
		url.append(pushSetting.getApplicationForum());
		url.append("&newPosts=");
		url.append(pushSetting.getNewPosts());
		url.append("&tribe=");
		url.append(pushSetting.getTribe());
		url.append("&site=");
		url.append(pushSetting.getSite());
		url.append("&friends=");
		url.append(pushSetting.getFriends());
		url.append("&sys=");
		url.append(pushSetting.getSys());
		// Unlike the block and type methods, this one accepts a null user and then sends no
		// cookie; pushSetting itself must be non-null.
		String cookie = (user == null) ? null : user.getCookie();
		return TyClientDataUtils.getServerData(context,
				url.toString(),
				cookie, null);
	}
	
	/**
	 * 用户注销时设置推送开关
	 * @param context
	 * @param pushSetting
	 * @param user
	 * @return ClientRecvObject
	 */
	public static ClientRecvObject setPushUserLogout(Context context, PushSetting pushSetting, User user) {
		StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		url.append(REMIND_SETREMIND);
		// The logout variant forces type=0, sends only the channel and push user, and passes no
		// cookie.
		url.append("type=0");
		url.append("&pushChanel=");
		url.append(pushSetting.getPushChanel());
		url.append("&pushUser=");
		url.append(pushSetting.getPushUser());
		return TyClientDataUtils.getServerData(context,
				url.toString(),
				null, null);
	}
	
	/**
	 * 设置三级开关的状态
	 * @param context 环境
	 * @param user 登录的用户
	 * @param keyTypeRemind 三级开关，TYPE_REMIND_* 中的某个开关
	 * @param value 要把开关设置成的值
	 * 
	 * @return ClientRecvObject
	 */
	public final static ClientRecvObject setSpecialTypeRemind(Context context,
			User user, String keyTypeRemind, boolean value) {

		StringBuilder url = new StringBuilder(
				ConfigurationFactory.getSetting(context).getServiceUrl());

		url.append(SET_TYPE_REMIND);
		// The switch key itself becomes the parameter name, so TYPE_REMIND_DAILYHOT with value
		// true gives "...setTypeRemind?dailyHot=1". Any string is accepted here, not only the
		// TYPE_REMIND_* constants.
		url.append(keyTypeRemind);
		url.append("=");
		if(value)
			url.append("1");
		else
			url.append("0");

		return TyClientDataUtils.getServerData(context, url.toString(),
				user.getCookie(), null);
	}
	
}
