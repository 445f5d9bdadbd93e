/*
 * Fetches one page of twitter entries for a topic from the getTwitterByTopic path and returns the
 * ClientRecvObject from TyClientDataUtils.getEntityBoList. The topic is URL-encoded into the key
 * parameter, the request carries no cookie, and the TwitterBo and TwitterEntityBoList creators are
 * both handed over for the reply.
 */
package cn.ralvonex.twitter.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.util.Utils;

/**
 * 操作twitter 相关内容的类
 * 
 */
public class TopicConnector {
	private static final String TAG = "TopicConnector";
	private static final String TOPIC_GET = "q/topic/getTwitterByTopic?";

	/**
	 * 获取某个topic相关的twitter
	 * 
	 * @param context
	 * @param topic
	 * @param pagenum
	 * @param pagesize
	 * @return
	 */
	public static ClientRecvObject getTwByTopic(final Context context, final String topic, final int pagenum,
			final int pagesize) {
		String topicEncode = Utils.encodeURL(topic);
		StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
		urlSb.append(TOPIC_GET);
		urlSb.append("key=").append(topicEncode);
		urlSb.append("&pageSize=").append(pagesize);
		// A page number below 1 is sent as 1, so pagenum 0 gives '&pageNo=1', but getEntityBoList
		// below still receives the caller's pagenum.
		urlSb.append("&pageNo=").append(pagenum > 0 ? pagenum : 1);

		return TyClientDataUtils.getEntityBoList(context,
				urlSb.toString(),
				null, pagenum, pagesize,
				TwitterBo.ENTITY_CREATOR,
				TwitterEntityBoList.ENTITY_CREATOR);
	}
}
