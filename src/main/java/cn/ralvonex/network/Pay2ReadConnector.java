/*
 * Requests paid-post info from the configured service URL and parses the server's array reply with
 * an entity creator. Both methods hit the same paidInfo endpoint and differ only in merId and
 * result type.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MessagePayInfo;
import cn.ralvonex.bo.ReplyPayInfo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;

/**
 * 付费帖回复接口类。
 * 
 */
public class Pay2ReadConnector {

	private static final String GETPAYINFO = "paidInfo/getPaidInfo";

	
	/**
	 * 获取回复主题付费帖付费相关的信息
	 * 参数：merId=BBS&merMark=...
	 * @param context
	 * @return
	 */
	public static ClientRecvObject getPayInfo(Context context,String merMark, User user) {
		StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		// merMark "abc" yields
		// "<serviceUrl>paidInfo/getPaidInfo?merId=BBS&richHtml=0&merMark=abc".
		url.append(GETPAYINFO).append("?merId=BBS").append("&richHtml=0");
		url.append("&merMark=").append(merMark);
		// With no user, the request still goes out, just with a null cookie.
		String cookie = (user == null) ? null : user.getCookie();
		return TyClientDataUtils.getServerArrayData(context, url.toString(), cookie, ReplyPayInfo.ENTITY_CREATOR);
	}
	
	/**
	 * 获取消息付费帖付费相关的信息
	 * @param context
	 * @return
	 */
	public static ClientRecvObject getPayMsgInfo(Context context,String merMark, User user) {
		StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		// Same query as getPayInfo except merId=MSG, and the reply is parsed as MessagePayInfo.
		url.append(GETPAYINFO).append("?merId=MSG").append("&richHtml=0");
		url.append("&merMark=").append(merMark);
		String cookie = (user == null) ? null : user.getCookie();
		return TyClientDataUtils.getServerArrayData(context, url.toString(), cookie, MessagePayInfo.ENTITY_CREATOR);
	}
	
}
