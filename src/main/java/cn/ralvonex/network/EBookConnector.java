/*
 * Builds GET URLs for the e-book service and hands each one to TyClientDataUtils together with the
 * creator meant to read the reply. Each method reads the service URL through ConfigurationFactory
 * on every call, appends one endpoint path, then adds query parameters built from its arguments.
 * The category, rank, chapter-list and chapter-content calls go through getEntityList. The
 * bookshelf, mark, book-detail, channel and search calls go through getServerData, and addMark and
 * delMark pass no creator at all. No state is kept between calls, so the methods can be called in
 * any order.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.Book;
import cn.ralvonex.bo.BookCategory;
import cn.ralvonex.bo.BookChannel;
import cn.ralvonex.bo.BookList;
import cn.ralvonex.bo.BookMarkList;
import cn.ralvonex.bo.Chapter;
import cn.ralvonex.bo.ChapterContent;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;

import java.net.URLEncoder;

/**
 * 电子书数据接口类
 */
public class EBookConnector {

    /**
     * 获取书籍分类数据URL
     */
    private static final String CATEGORY = "ebookStand/category";

    /**
     * 获取书籍章节内容URL
     */
    private static final String CHAPTER = "ebookStand/chapter";

    /**
     * 获取书籍章节目录URL
     */
    private static final String CHAPTERLIST = "ebookStand/chapterList";

    /**
     * 获取书籍榜单数据URL
     */
    private static final String RANK = "ebookStand/rank";

    /**
     * 获取书架列表URL
     */
    private static final String QUERY_BAG = "ebookStand/bag";

    /**
     * 获取书籍详细信息URL
     */
    private static final String BOOK_INFO = "ebookStand/bookInfo";

    /**
     * 获取书籍频道URL
     */
    private static final String QUERY_CHANNEL = "ebookStand/channel";

    /**
     * 添加阅读历史纪录URL
     */
    private static final String ADD_MARK = "ebookStand/addMark";

    /**
     * 删除阅读历史纪录URL
     */
    private static final String DEL_MARK = "ebookStand/delMark";

    /**
     * search URL
     */
    private static final String SEARCH = "ebookStand/search";

    /**
     * 分类ID
     */
    private static final String CATEGORYLIST_ARRAY_ID = "category";

    /**
     * 章节目录ID
     */
    private static final String CHAPTERLIST_ARRAY_ID = "chapterList";

    /**
     * 章节内容ID
     */
    private static final String CHAPTER_ARRAY_ID = "content";

    /**
     * 榜单ID
     */
    private static final String RANK_ARRAY_ID = "rank";

    /**
     * 获得Search列表的ID
     */
    private static final String SEARCH_ARRAY_ID = "search";

    /**
     * 获得所有分类
     * 
     * @param context 上下文
     * @return 分类列表
     */
    public static ClientRecvObject getCategories(Context context) {
        // The endpoint paths have no leading slash, so the configured service URL must already end
        // with the separator; the same holds for every method here.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(CATEGORY);
        final String url = urlBuilder.toString();
        // The ClientRecvObject is returned exactly as getEntityList produced it. Nothing here
        // checks for success, so callers must inspect the result themselves.
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, BookCategory.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获得某分类下的榜单
     * 
     * @param context 上下文
     * @param categoryid 分类ID
     * @return 分类列表
     */
    public static ClientRecvObject getRank(Context context, int categoryid) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(RANK);
        // categoryid is sent under the key type. For example, categoryid 4 gives
        // 'ebookStand/rank?type=4', and the items are requested with Book.ENTITY_CREATOR.
        urlBuilder.append("?type=");
        urlBuilder.append(categoryid);
        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, Book.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获取章节目录
     * 
     * @param context 上下文
     * @param bookid 书籍ID
     * @return ClientRecvObject 章节目录
     */
    public static ClientRecvObject getChapterList(Context context, int bookid) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(CHAPTERLIST);
        // For example, bookid 12 gives 'ebookStand/chapterList?bookId=12'.
        urlBuilder.append("?bookId=");
        urlBuilder.append(bookid);
        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, Chapter.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获取书籍章节内容
     * 
     * @param context 上下文
     * @param bookid 书籍ID
     * @param chapterid 章节ID
     * @param currentPage 当前页面，-1 时不传
     * @param pageSize 每页大小，-1 时不传
     * @return ClientRecvObject 书籍章节内容
     */
    public static ClientRecvObject getChapterContent(Context context, int bookid, int chapterid,
            int currentPage, int pageSize) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(CHAPTER);
        urlBuilder.append("?bookId=");
        urlBuilder.append(bookid);
        urlBuilder.append("&chapterId=");
        urlBuilder.append(chapterid);
        // Only -1 drops a paging parameter; any other number, including 0 or -2, is appended. For
        // example, bookid 7, chapterid 3, currentPage -1 and pageSize 20 give
        // 'ebookStand/chapter?bookId=7&chapterId=3&pageSize=20'.
        if (currentPage != -1) {
            urlBuilder.append("&pageNo=");
            urlBuilder.append(currentPage);
        }
        // pageSize is checked separately from currentPage, so either one can be sent without the
        // other.
        if (pageSize != -1) {
            urlBuilder.append("&pageSize=");
            urlBuilder.append(pageSize);
        }

        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ChapterContent.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获取书架列表
     * 
     * @param context 上下文
     * @param userId 用户ID
     * @param needId 需要ID
     */
    public static ClientRecvObject queryBag(Context context, int userId,
            String needId) {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append(QUERY_BAG);
        urlBuffer.append("?userId=");
        urlBuffer.append(userId);
        // needId is added only when StringUtils.isNotEmpty accepts it. The single-argument
        // URLEncoder.encode used here escapes it with the platform default charset, so a space or
        // '&' in it cannot split the query.
        if (StringUtils.isNotEmpty(needId)) {
            urlBuffer.append("&needId=");
            urlBuffer.append(URLEncoder.encode(needId));
        }
        final String url = urlBuffer.toString();
        // The bookshelf reply goes through getServerData with BookMarkList.ENTITY_CREATOR, not
        // through getEntityList.
        ClientRecvObject listData = TyClientDataUtils.getServerData(
                context, url, BookMarkList.ENTITY_CREATOR);

        return listData;
    }

    /**
     * 添加阅读历史
     * 
     * @param context 上下文
     * @param bookId 书籍ID
     * @param chapterId 章节 ID
     * @param userId 用户 ID
     * @param pageNo 页码
     */
    public static ClientRecvObject addMark(Context context, int bookId, int chapterId, int userId,
            int pageNo) {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append(ADD_MARK);
        // All four values are always sent. For example, bookId 7, chapterId 3, userId 100 and
        // pageNo 2 give 'ebookStand/addMark?bookId=7&chapterId=3&userId=100&pageNo=2'.
        urlBuffer.append("?bookId=");
        urlBuffer.append(bookId);
        urlBuffer.append("&chapterId=");
        urlBuffer.append(chapterId);
        urlBuffer.append("&userId=");
        urlBuffer.append(userId);
        urlBuffer.append("&pageNo=");
        urlBuffer.append(pageNo);
        final String url = urlBuffer.toString();
        // A null creator is passed here, unlike the reading calls above, and the result is
        // returned unchanged.
        ClientRecvObject listData = TyClientDataUtils.getServerData(
                context, url, null);
        return listData;
    }

    /**
     * 删除阅读历史纪录
     * 
     * @param context 上下文
     * @param bagId 书架ID
     * @param userId 用户ID
     * @return ClientRecvObject 删除阅读历史
     */
    public static ClientRecvObject delMark(Context context, int bagId,
            int userId) {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append(DEL_MARK);
        // The mark to delete is named by bagId together with userId, not by a book id.
        urlBuffer.append("?bagId=");
        urlBuffer.append(bagId);
        urlBuffer.append("&userId=");
        urlBuffer.append(userId);
        final String url = urlBuffer.toString();
        ClientRecvObject listData = TyClientDataUtils.getServerData(
                context, url, null);
        return listData;
    }

    /**
     * 获取书籍详细信息数据
     * 
     * @param context 上下文
     * @param bookid 书籍ID
     * @return ClientRecvObject 书籍详细信息
     */
    public static ClientRecvObject getBookInfo(Context context, int bookid) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(BOOK_INFO);
        urlBuilder.append("?bookId=");
        urlBuilder.append(bookid);
        final String url = urlBuilder.toString();
        // Book details use Book.BOOKINFO_CREATOR, a different creator from the Book.ENTITY_CREATOR
        // used for rank items, and they go through getServerData.
        ClientRecvObject listData = TyClientDataUtils.getServerData(
                context, url, Book.BOOKINFO_CREATOR);
        return listData;
    }

    /**
     * 获取书籍频道推荐
     * 
     * @param context 上下文
     * @param typeId 频道类型ID
     * @param pageNo 当前页
     * @return ClientRecvObject BookChannel
     */
    public static ClientRecvObject queryChannel(Context context, int typeId, int pageNo) {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append(QUERY_CHANNEL);
        // Both values are always sent. For example, typeId 1 and pageNo 2 give
        // 'ebookStand/channel?typeId=1&pageNo=2'.
        urlBuffer.append("?typeId=");
        urlBuffer.append(typeId);
        urlBuffer.append("&pageNo=");
        urlBuffer.append(pageNo);
        final String url = urlBuffer.toString();
        ClientRecvObject clientRecvObject = TyClientDataUtils.getServerData(
                context, url, BookChannel.ENTITY_CREATOR);
        return clientRecvObject;
    }

    /**
     * 搜索书籍
     * 
     * @param context 上下文
     * @param type 搜索方式 (如作者名字，还是书籍名字)
     * @param content 搜索内容
     * @param needId 需要ID
     */
    public static ClientRecvObject searchBook(Context context, int type,
            String content, String needId) {
        String serviceUrl = ConfigurationFactory.getSetting(context).getServiceUrl();
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(serviceUrl);
        strBuilder.append(SEARCH);
        strBuilder.append("?content=");
        // The search text passes through Utils.encodeURL before it is placed in the query.
        strBuilder.append(Utils.encodeURL(content));
        strBuilder.append("&type=");
        strBuilder.append(type);
        // Only null is filtered out here, and needId is appended without encoding, so an empty
        // string still adds '&needId='.
        if (needId != null) {
            strBuilder.append("&needId=");
            strBuilder.append(needId);
        }
        String url = strBuilder.toString();
        // The reply is requested with BookList.ENTITY_CREATOR and returned unchanged.
        ClientRecvObject clientRecvObject = TyClientDataUtils.getServerData(
                context, url, BookList.ENTITY_CREATOR);
        return clientRecvObject;
    }
}
