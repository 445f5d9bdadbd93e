/*
 * Builds search and hot-word request URLs from the configured service base URL and fetches them
 * with a parser that matches each result type. List results go through
 * TyClientDataUtils.getEntityList, and the rest through getServerData. A user's cookie is sent
 * only when a user is supplied. Short overloads fill in defaults and delegate to the fuller forms,
 * for example default filter and sort for in-module searches, or no user for forum and people
 * searches.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.BlogBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNoteList;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.PeopleList;
import cn.ralvonex.bo.SearchHotwordList;
import cn.ralvonex.bo.SearchResult;
import cn.ralvonex.bo.TushuoSearchHotwordList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.Utils;

/**
 * 题目：搜索网络访问类
 * 描述：完成搜索功能及搜索热词功能 
 *
 */

public class SearchConnector {

    private static final String SEARCH_HOTWORD = "search/hotWord?";

    private static final String TAG = "SearchConnector";

    private static final String SEARCH_HOTWORD_BLOG = "search/hotWordAndBlog?";

    private static final String BULU_SEARCH = "proxy/group/itemSearchByKey?";

    /**
     * Sent as both blogNum and hotNum in getSearchHotwordAndBlog.
     */
    private static final int SEARCH_COUNT = 5;

    /**
     * Default filter for searchNoteInModule. In the filter codes listed on the full overload, 3
     * means title.
     */
    private static final int TITLE_SEARCH = 3;

    private static final String SEARCH_SUM = "search/searchSum?";

    private static final String FORUM_SEARCH = "forumStand/search?";

    private static final String SEARCH_INMODULE = "search/bbs?";

    private static final String FORUM_NOTE_SEARCH = "forumStand/bbs?";

    private static final String SEARCH_PEOPLE = "search/findPeople?";

    private static final String SEARCH_BLOG = "blogStand/getBlogsByTitle?";

    /**
     * 搜索热词
     * 
     * @param context
     * @param cycle
     * @return Object
     */
    public static ClientRecvObject getSearchHotword(Context context, int cycle) {

        // A cycle of zero or below adds no parameter, so the URL ends at "?".
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(SEARCH_HOTWORD);
        if (cycle > 0) {
            url.append("cycle=");
            url.append(cycle);
        }

        return TyClientDataUtils.getServerData(context, url.toString(),
                TushuoSearchHotwordList.ENTITY_CREATOR);
    }

    /***
     * 搜索热词，周期默认为2
     * 
     * @param context 上下文
     * @return
     */
    public static ClientRecvObject getSearchHotword(Context context) {
        // Uses a cycle of 2.
        return getSearchHotword(context, 2);
    }

    /**
     * 搜索热词&搜索相关贴
     * 
     * @param context
     * @param cycle 1或者2，默认为2
     * @return
     */
    public static ClientRecvObject getSearchHotwordAndBlog(Context context, int cycle) {

        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(SEARCH_HOTWORD_BLOG);
        if (cycle > 0) {
            url.append("cycle=");
            url.append(cycle);
        }

        // Example: cycle 2 gives "search/hotWordAndBlog?cycle=2&blogNum=5&hotNum=5". With cycle 0,
        // "&blogNum" follows the "?" directly.
        url.append("&blogNum=").append(SEARCH_COUNT);
        url.append("&hotNum=").append(SEARCH_COUNT);
        return TyClientDataUtils.getServerData(context, url.toString(),
                SearchHotwordList.ENTITY_CREATOR);
    }

    /**
     * 搜索文章标题
     */
    public static ClientRecvObject searchBlog(Context context, String keyWord) {
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(SEARCH_BLOG);
        // The keyword is URL-encoded, and a fixed showNum of 9999 is sent.
        url.append("word=").append(Utils.encodeURL(keyWord));
        url.append("&showNum=9999");
        return TyClientDataUtils.getEntityList(context, url.toString(), BlogBo.ENTITY_CREATOR);
    }

    /**
     * 部落搜索
     * 
     * @param context 上下文
     * @param keyWord 搜索字段
     * @param user 用户信息
     * @param creator 结果解析器
     * @return
     */
    public static ClientRecvObject searchBulu(Context context, String keyWord, User user,
            JsonCreator.EntityJsonCreator creator) {
        // The caller's creator decides the type of the result entities. A null user sends no
        // cookie.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(BULU_SEARCH);
        urlBuilder.append("key=").append(Utils.encodeURL(keyWord));
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, urlBuilder.toString(), cookie, creator);
    }

    public static ClientRecvObject searchForum(Context context, String keyWord) {
        // Searches without a user, so no cookie is sent.
        return searchForum(context, keyWord, null);
    }

    /**
     * 帖子搜索
     * 
     * @param context
     * @param keyWord
     * @param type 0-主题+正文 1-用户名 2-标题 3-正文
     * @param pageSize
     * @param pageNo
     * @param order 0-时间降序 1-时间升序
     * @return
     */
    public static ClientRecvObject searchNote(Context context, String keyWord, int type,
            int pageSize, int pageNo, int order) {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(FORUM_NOTE_SEARCH);
        // Only the keyword is encoded. type, paging and order are appended as numbers.
        urlBuilder.append("word=").append(Utils.encodeURL(keyWord));
        urlBuilder.append("&type=").append(type);
        urlBuilder.append("&pageSize=").append(pageSize);
        urlBuilder.append("&pageNo=").append(pageNo);
        urlBuilder.append("&order=").append(order);

        return TyClientDataUtils.getServerData(context, urlBuilder.toString(),
                ForumNoteList.ENTITY_CREATOR);
    }

    /**
     * 用户搜索
     * 
     * @param pageSize
     * @param pageNo
     * @param context
     * @param keyWord
     * @return
     */
    public static ClientRecvObject searchPeople(Context context, String keyWord, int pageSize,
            int pageNo) {
        // Delegates with a null login user, so no cookie is sent.
        return searchPeople(context, null, keyWord, pageSize, pageNo);
    }

    /**
     * 模块内帖子搜索，默认按标题搜索
     * 
     * @param pageSize
     * @param pageNo
     * @param context
     * @param categoryId 传空表示全模块内搜索
     * @param keyWord
     * @return
     */
    public static ClientRecvObject searchNoteInModule(Context context, String keyWord,
            String categoryId, int pageSize, int pageNo) {
        // Defaults the filter to TITLE_SEARCH (3). The next overload then adds sort 0.
        return searchNoteInModule(context, keyWord, categoryId, pageSize, pageNo, TITLE_SEARCH);
    }

    /**
     * 模块内帖子搜索，默认排序
     */
    public static ClientRecvObject searchNoteInModule(Context context, String keyWord,
            String categoryId, int pageSize, int pageNo, int filter) {
        return searchNoteInModule(context, keyWord, categoryId, pageSize, pageNo, filter, 0);
    }

    /**
     * 题目：全网搜索 描述：全网搜索
     * 
     * @param context 上下文
     * @param searchWord 搜索关键字
     * @return Object
     */
    public static ClientRecvObject searchSum(Context context, String searchWord) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(SEARCH_SUM);
        urlBuilder.append("word=").append(Utils.encodeURL(searchWord));
        return TyClientDataUtils.getServerData(context, urlBuilder.toString(),
                SearchResult.ENTITY_CREATOR);
    }

    /**
     * 题目：社区搜索 描述：社区搜索
     * 
     * @param context 上下文
     * @param keyWord 搜索关键字
     * @param user 用户
     * @return Object
     */
    public static ClientRecvObject searchForum(Context context, String keyWord, User user) {
        // The application context is used for both the configuration lookup and the request.
        Context appContext = context.getApplicationContext();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(appContext).getServiceUrl());
        urlBuilder.append(FORUM_SEARCH);
        urlBuilder.append("word=").append(Utils.encodeURL(keyWord));
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(appContext, urlBuilder.toString(), cookie,
                ForumModule.ENTITY_CREATOR);
    }

    /**
     * 模块内帖子搜索
     * 
     * @param pageSize
     * @param pageNo
     * @param context
     * @param categoryId 传空表示全模块内搜索
     * @param keyWord
     * @param filter 搜索过滤条件 1其他 2楼主 3标题
     * @param sort 排序方式 默认按时间，1按升降序
     * @return
     */
    public static ClientRecvObject searchNoteInModule(Context context, String keyWord,
            String categoryId, int pageSize, int pageNo, int filter, int sort) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(SEARCH_INMODULE);
        urlBuilder.append("word=").append(Utils.encodeURL(keyWord));
        // A null or empty categoryId leaves the parameter out, which searches across all modules.
        if (!TextUtils.isEmpty(categoryId)) {
            urlBuilder.append("&categoryId=").append(categoryId);
        }
        urlBuilder.append("&pageSize=").append(pageSize);
        urlBuilder.append("&pageNo=").append(pageNo);
        // filter and sort are sent under the short names "f" and "s".
        urlBuilder.append("&f=").append(filter);
        urlBuilder.append("&s=").append(sort);
        return TyClientDataUtils.getServerData(context, urlBuilder.toString(),
                ForumNoteList.ENTITY_CREATOR);
    }

    /**
     * Searches users by name, with the keyword encoded, and pages with pageSize and pageNo. The
     * cookie is sent only when loginUser is non-null.
     */
    public static ClientRecvObject searchPeople(Context context, User loginUser, String keyWord,
            int pageSize, int pageNo) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(SEARCH_PEOPLE);
        urlBuilder.append("userName=").append(Utils.encodeURL(keyWord));
        urlBuilder.append("&pageSize=").append(pageSize);
        urlBuilder.append("&pageNo=").append(pageNo);
        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuilder.toString(), cookie,
                PeopleList.ENTITY_CREATOR);
    }
}
