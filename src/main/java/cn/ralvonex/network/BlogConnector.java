/*
 * Requests blog posts, post replies, blog info, a blog's history and help content. Every URL
 * starts with the configured service URL. Post content is fetched without a cookie, while the
 * other reads send the user's cookie when a user is given. replyBlog is the only call that POSTs,
 * sending its values as a form map. For blog info, history and help, the caller supplies the
 * parser, so the item type is set outside this class.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.BlogContentList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 博客连接类：博文内容、博文回复、博客信息、博客历史更新和帮助内容
 */
public class BlogConnector {
    //博文内容（分页）
    private static final String BLOG_POST_CONTENT_URL = "proxy/blog/getPostContent?";
    //回复博文
    private static final String BLOG_REPLY_URL = "proxy/blog/reply";
    //博客信息
    private static final String BLOG_INFO_URL = "proxy/mobile/getBlogByBlogId?";
    //博客的历史更新
    private static final String BLOG_HISTORY_CONTENTS_URL = "proxy/mobile/getHistoryContents?";
    //博客帮助内容
    private static final String BLOG_HELP_URL = "proxy/mobile/getHelp";

    /**
     * 获取博文一页的内容，client data 为 NoteContentList
     *
     * @param context 上下文
     * @param postId  博文Id
     * @param pageNo  页码，从1开始
     */
    public static ClientRecvObject getBlogContent(Context context, int postId, int pageNo) {
        // No cookie is sent for post content, even when someone is logged in.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(BLOG_POST_CONTENT_URL);
        url.append("postId=").append(postId);
        url.append("&pageNo=").append(pageNo);
        return TyClientDataUtils.getServerData(context, url.toString(), null, NoteContentList.ENTITY_CREATOR);
    }

    /**
     * 获取整篇博文（离线下载用），client data 为 BlogContentList
     *
     * @param context 上下文
     * @param blogId  博客Id
     * @param postId  博文Id
     */
    public static ClientRecvObject getBlogContentList(Context context, int blogId, int postId) {
        // Uses the same endpoint as getBlogContent, adds blogId and always asks for page 1, but
        // parses the result with BlogContentList instead of NoteContentList.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(BLOG_POST_CONTENT_URL);
        url.append("blogId=").append(blogId);
        url.append("&postId=").append(postId);
        url.append("&pageNo=1");
        return TyClientDataUtils.getServerData(context, url.toString(), null, BlogContentList.ENTITY_CREATOR);
    }

    /**
     * 回复博文
     *
     * @param context 上下文
     * @param blogId  博客Id
     * @param postId  博文Id
     * @param content 回复内容
     * @param user    登录用户，不能为空
     */
    public static ClientRecvObject replyBlog(Context context, int blogId, int postId, String content, User user) {
        // The URL has no "?" because all values go in the POST map; user is dereferenced for its
        // login id and cookie, so a null user throws a NullPointerException.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(BLOG_REPLY_URL);
        Map<String, String> requestItems = new HashMap<String, String>();
        requestItems.put("blogId", String.valueOf(blogId));
        requestItems.put("postId", String.valueOf(postId));
        // content goes into the map as given, so a null content becomes a null map value.
        requestItems.put("content", content);
        requestItems.put("userId", String.valueOf(user.getLoginId()));
        return TyClientDataUtils.postDataFromServer(context, url.toString(), user.getCookie(), requestItems, null);
    }

    /**
     * 获取博客信息
     *
     * @param context    上下文
     * @param user       登录用户，可为空
     * @param categoryId 博客Id
     * @param creator    博客信息的解析器
     */
    public static ClientRecvObject getBlogByBlogId(Context context, User user, String categoryId,
                                                   JsonCreator.EntityJsonCreator creator) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(BLOG_INFO_URL);
        // The categoryId argument is sent as the blogId parameter.
        url.append("blogId=").append(categoryId);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, creator);
    }

    /**
     * 获取博客的历史更新（按时间倒序）
     *
     * @param context    上下文
     * @param categoryId 博客Id
     * @param lastId     上一页最后一条的Id，第一页为空
     * @param lastTime   上一页最后一条的时间
     * @param pageNo     页码
     * @param pageSize   每页条数
     * @param creator    条目的解析器
     * @param user       登录用户，可为空
     */
    public static ClientRecvObject getBlogHistoryContents(Context context, String categoryId, String lastId,
                                                          String lastTime, int pageNo, int pageSize,
                                                          JsonCreator.EntityJsonCreator creator, User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(BLOG_HISTORY_CONTENTS_URL);
        // The blog id is sent as sourceId. lastId and lastTime are added only when non-empty, so a
        // first-page request leaves both out.
        url.append("sourceId=").append(categoryId);
        url.append("&pageNo=").append(pageNo);
        url.append("&pageSize=").append(pageSize);
        if (!TextUtils.isEmpty(lastId)) {
            url.append("&lastId=").append(lastId);
        }
        if (!TextUtils.isEmpty(lastTime)) {
            url.append("&lastTime=").append(lastTime);
        }
        final String cookie = user == null ? null : user.getCookie();
        // getEntityList is used because the response is a list of items built by the caller's
        // creator.
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, creator);
    }

    /**
     * 获取博客的帮助内容
     *
     * @param context 上下文
     * @param user    登录用户，可为空
     * @param creator 条目的解析器
     */
    public static ClientRecvObject getHelp(Context context, User user, JsonCreator.EntityJsonCreator creator) {
        // The help URL takes no query parameters.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(BLOG_HELP_URL);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, creator);
    }
}
