/*
 * Builds GET request URLs for blog listings and blog update feeds and hands each one to
 * TyClientDataUtils for fetching and parsing. Every public method starts from the service URL in
 * the context's configuration, appends one of the relative paths below and its query parameters,
 * then passes the user's cookie (or null when no user is given) along with a creator for the
 * reply. The methods share no mutable state and can be called in any order. The three
 * getUpdateContents overloads all funnel into the eight-argument one.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.bo.NewMicrobbsCategory;
import cn.ralvonex.network.TyClientDataUtils;

public class NewMicrobbsBlogConnector {

    //获取列表
    private static final String GETBLOGSBYCATEGORYID_URL = "proxy/mobile/getBlogsByCategoryId?";

    //获取订阅的博客列表
    private static final String GETSUBBLOGSBYUSERID_URL = "proxy/mobile/getSubBlogsByUserId?";

    //获取博客用户更新的所有博文
    private static final String BLOG_UPDATE_CONTENTS_URL = "proxy/mobile/getUpdateContents?";

    //新微天涯圈子（达人）
    private static final String SELECTEXPERTBLOGNUMBATCH_URL = "blogStand/selectexpertblogNumBatch";

    //获取用户发表的博文列表
    private static final String GETBLOGSBYUSERID_URL = "proxy/mobile/getBlogsByUserId?";

    /**
     * Path for clearUpdateCount; its query is appended directly after the trailing question mark,
     * like the other paths here that take parameters.
     */
    private static final String CLEARUPDATECOUNT_URL = "proxy/mobile/clearUpdateCount?";

    /**
     * 获取博客/博主的更新连接
     *
     * @param context     上下文如：Activity
     * @param sourceId    ：表示博客Id,博主用户ID
     * @param type        ：表示类型, 1表示博客，2表示博主
     * @param userCreator 博客文章类型
     * @param user        当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject getUpdateContents(final Context context, final String sourceId,
                                                     final int type,
                                                     final JsonCreator.EntityJsonCreator userCreator,
                                                     final User user) {
        // Passes nextId as null and both sort and inclueSelfPost as -1, so the query holds only
        // sourceId and type.
        return getUpdateContents(context, sourceId, null, type, -1, -1, userCreator, user);
    }

    public static ClientRecvObject getUpdateContents(final Context context, final String sourceId,
                                                     final String nextId, final int type,
                                                     final JsonCreator.EntityJsonCreator userCreator,
                                                     final User user) {
        // Fixes sort at 1, so the query gains pageSize=1, while -1 keeps includePostTime out;
        // nextId becomes lastTime only when non-empty.
        return getUpdateContents(context, sourceId, nextId, type, -1, 1, userCreator, user);
    }
    /**
     * 获取博客/博主的更新连接
     *
     * @param context     上下文如：Activity
     * @param type        ：表示类型, 1表示博客，2表示博主
     * @param userCreator 博客文章类型
     * @param user        当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject getUpdateContents(final Context context, final String sourceId,
                                                     final String nextId, final int type,
                                                     final int inclueSelfPost, final int sort,
                                                     final JsonCreator.EntityJsonCreator userCreator,
                                                     final User user) {
        // The query is built in a fixed order: sourceId, then type, then the optional parts. For
        // sourceId "42", type 2, sort 1, inclueSelfPost -1 and nextId "900", the path ends
        // getUpdateContents?sourceId=42&type=2&pageSize=1&lastTime=900.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(BLOG_UPDATE_CONTENTS_URL);
        url.append("sourceId=").append(sourceId);
        url.append("&type=").append(type);

        // sort is sent as pageSize, and only when it is positive; zero or a negative value leaves
        // pageSize out.
        if (sort > 0) {
            url.append("&pageSize=").append(sort);
        }
        // inclueSelfPost goes out as includePostTime. Zero still counts here, so includePostTime=0
        // is sent; only a negative value drops the parameter.
        if(inclueSelfPost>=0){
            url.append("&includePostTime=").append(inclueSelfPost);
        }
        // TextUtils.isEmpty is true for both null and "", so either one drops the lastTime
        // parameter.
        if (!TextUtils.isEmpty(nextId)) {
            url.append("&lastTime=").append(nextId);
        }

        // A null user sends the request with no cookie.
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, userCreator);
    }

    /**
     * 获取订阅的博客列表
     *
     * @param context 上下文如：Activity
     * @param user    当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject getSubBlogsByUserId(final Context context, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GETSUBBLOGSBYUSERID_URL);
        // Without a user the URL ends at the bare question mark, and neither userId nor a cookie
        // is sent.
        if (user != null) {
            url.append("userId=").append(user.getLoginId());
        }
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, BlogInfoBo.BLOGLIST_CREATOR);
    }

    /**
     * 新微天涯圈子（达人）
     *
     * @param context 上下文如：Activity
     * @return ClientRecvObject
     */
    public static ClientRecvObject selectexpertblogNumBatch(final Context context) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(SELECTEXPERTBLOGNUMBATCH_URL);

        // This request is always sent without a cookie, and the reply is parsed as
        // NewMicrobbsCategory entries.
        return TyClientDataUtils.getEntityList(context, url.toString(), null, NewMicrobbsCategory.CREATOR);
    }

    /**
     * 通过博文ID获取博文列表
     *
     * @param context     上下文如：Activity
     * @param categoryId  ：博主或博客ID
     * @param pageSize    ：页数
     * @param pageNo      : 上一页最后一条的Id
     * @return ClientRecvObject
     */
    public static ClientRecvObject getBlogsByCategoryId(final Context context, final String categoryId, final int pageSize, final String pageNo) {
        final StringBuilder subCommandUrl = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        subCommandUrl.append(GETBLOGSBYCATEGORYID_URL);
        subCommandUrl.append("categoryId=").append(categoryId);
        subCommandUrl.append("&pageSize=").append(pageSize);
        // pageNo is sent as lastId, and only when non-empty; categoryId and pageSize are always
        // present.
        if (!TextUtils.isEmpty(pageNo))
            subCommandUrl.append("&lastId=").append(pageNo);
        // No cookie is passed for this listing.
        return TyClientDataUtils.getEntityList(context, subCommandUrl.toString(), null, BlogInfoBo.BLOGLIST_CREATOR);
    }

    /**
     * 获取用户所发表的博文列表
     *
     * @param context 上下文如：Activity
     * @param userId  用户Id
     * @param user    当用户已登录时不能为空
     * @return ClientRecvObject
     */
    public static ClientRecvObject getBlogsByUserId(final Context context, final int userId, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GETBLOGSBYUSERID_URL);
        // userId picks the author whose posts are listed; it is separate from the user whose
        // cookie goes with the request.
        url.append("userId=").append(userId);
        final String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, BlogInfoBo.BLOGLIST_CREATOR);
    }


    /*
    清空博客更新记录
      */
    public static ClientRecvObject clearUpdateCount(final Context context, final String categoryId, final int pageSize, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(CLEARUPDATECOUNT_URL);
        // The pageSize argument goes out as type, and categoryId goes out as sourceId. For
        // example, pageSize 1 and categoryId "42" give type=1&sourceId=42.
        url.append("type=").append(pageSize);
        url.append("&sourceId=").append(categoryId);
        String cookie = user == null ? null : user.getCookie();
        // Calls getServerData with a null creator, so no entity parser is supplied for the reply.
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }
}
