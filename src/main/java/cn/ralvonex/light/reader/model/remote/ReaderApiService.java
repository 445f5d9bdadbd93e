/*
 * Declares the reader server's HTTP endpoints for Retrofit. Retrofit turns each method into a GET
 * request on a path relative to the base URL. It appends every @Query argument as a URL-encoded
 * query parameter and leaves out String arguments passed as null. Gson converts the JSON reply
 * into the declared bean type. The RxJava2 adapter returns a cold Observable or Single that sends
 * nothing until subscribed, then emits the bean or an error. RemoteRepository creates this service
 * and forwards its calls to it.
 */
package cn.ralvonex.light.reader.model.remote;

import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.bean.AuthorRecommandBean;
import cn.ralvonex.light.reader.model.bean.BaseBean;
import cn.ralvonex.light.reader.model.bean.BookContentsBean;
import cn.ralvonex.light.reader.model.bean.BookInfoBean;
import cn.ralvonex.light.reader.model.bean.BookShelfListBean;
import cn.ralvonex.light.reader.model.bean.BookStoreMainBean;
import cn.ralvonex.light.reader.model.bean.ChapterContentBean;
import cn.ralvonex.light.reader.model.bean.CheckBookInShelfResultBean;
import cn.ralvonex.light.reader.model.bean.DonationInfoBean;
import cn.ralvonex.light.reader.model.bean.SearchResultBean;
import cn.ralvonex.light.reader.model.bean.SubCategoryListBean;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Parameter order differs between methods. searchBook takes size before page, while
 * getMoreRecommendBooksList, getFreeBooksList and getSubCategoryBookList take page before size,
 * and getCenterShelfPage takes pageSize before pageNumber. Callers must match each signature,
 * since swapped ints still compile. Paths have no leading slash, so they resolve under the base
 * URL's last segment only when that URL ends in a slash.
 */
public interface ReaderApiService {

    /**
     * 书籍列表
     *
     * @param keyword      关键字
     * @param size         size
     * @param pageNumber   页码
     */
    @GET("search/")
    Observable<SearchResultBean> searchBook(@Query("k") String keyword,
                                                @Query("size") int size,
                                                @Query("page") int pageNumber);

    /**
     * 获取阅读器首页数据
     */
    @GET("index530/")
    Observable<BookStoreMainBean> getBookStoreMainData();

    /**
     * 获取频道首页数据
     *
     * @param catBigId 频道id
     */
    @GET("cat_sex530/")
    Observable<BookStoreMainBean> getChannelMainData(@Query("cat_bigid") String catBigId);

    /**
     * 获取精品来源列表
     *
     * @param typeId      页面类型
     * @param pageNumber  页码
     * @param size        size
     */
    @GET("index_more_recommend/")
    Observable<SubCategoryListBean> getMoreRecommendBooksList(@Query("typeid") int typeId,
                                                              @Query("page") int pageNumber,
                                                              @Query("size") int size);

    /**
     * 获取相关书籍
     *
     * @param bookId 书籍id
     * @param size   size
     */
    @GET("content_recommend/")
    Observable<AuthorRecommandBean> getRelativeRecommendBooks(@Query("bookid") String bookId,
                                                     @Query("size") int size);

    /**
     * 获取书籍简介
     *
     * @param bookId 书籍id
     */
    @GET("bookinfo/")
    Observable<BookInfoBean> getBookInfo(@Query("bookid") String bookId);

    /**
     * 获取书籍打赏信息
     *
     * @param bookId 书籍id
     */
    @GET("dsdata/")
    Observable<DonationInfoBean> getDonationInfo(@Query("bookid") String bookId);

    /**
     * @param pageNumber 页码
     * @param size       size
     */
    @GET("free/")
    Observable<SubCategoryListBean> getFreeBooksList(@Query("page") int pageNumber, @Query("size") int size);

    /**
     * 获取目录
     *
     * @param bookId 书籍id
     */
    @GET("bookdir/")
    Observable<BookContentsBean> getBookContents(@Query("bookid") String bookId, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 获取章节详情
     *
     * @param bookId    书籍id
     * @param chapterId 章节id
     */
    @GET("bookcontent620/")
    Single<ChapterContentBean> getChapterContent(@Query("bookid") String bookId, @Query("chapterid") int chapterId);

    /**
     * 加入书架
     */
    @GET("addBookmark/")
    Observable<BaseBean> addBookToShelf(@Query("bookid") String bookId, @Query("chapterid") String chapterId);

    /**
     * 获取栏目分类
     */
    @GET("Home_cat/")
    Observable<AllCategoriesBean> getAllCategoriesList();

    /**
     * 获取子栏目下的书籍下列表
     */
    @GET("cat_list/")
    Observable<SubCategoryListBean> getSubCategoryBookList(@Query("cat_id") int catId,
                                                           @Query("showtype") int serializeType,
                                                           @Query("feetype") int feeType,
                                                           @Query("sort") String sort,
                                                           @Query("page") int pageNumber,
                                                           @Query("size") int size);

    /**
     * 购买书籍指定章节
     */
    @GET("orderchapter620/")
    Observable<BaseBean> orderChapter(@Query("bookid") String bookId, @Query("chapterid") String chapterId, @Query("autoorder") int autoorder);

    /**
     * 获取书架列表
     */
    @GET("bookapi/getCenterShelfPage/")
    Observable<BookShelfListBean> getCenterShelfPage(@Query("doflag") int doflag, @Query("pageSize") int pageSize, @Query("pageNumber") int pageNumber);

    /**
     * Removes a book from the shelf through a GET request that sends flag and bookid. The path
     * sits one level deeper, under bookapi/, beneath the base URL. The reply is a plain BaseBean
     * rather than a dedicated result type.
     */
    @GET("bookapi/delCenterShelfData/")
    Observable<BaseBean> delBookFromShelf(@Query("flag") int flag, @Query("bookid") String bookId);

}
