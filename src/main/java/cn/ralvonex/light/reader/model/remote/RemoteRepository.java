/*
 * Builds a Retrofit proxy of ReaderApiService for a given user and forwards each public call to
 * it, returning the same Observable or Single. The private constructor, reachable through
 * getInstance, configures a shared static OkHttp builder once with TLS settings and timeouts. It
 * then replaces the builder's interceptors with a cookie interceptor for that user and builds a
 * client and Retrofit instance against the configured server. Most methods pass their arguments
 * straight through. getBookContents and the three-argument getSubCategoryBookList add fixed query
 * values.
 */
package cn.ralvonex.light.reader.model.remote;

import android.content.Context;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.bean.AuthorRecommandBean;
import cn.ralvonex.light.reader.model.bean.BaseBean;
import cn.ralvonex.light.reader.model.bean.BookContentsBean;
import cn.ralvonex.light.reader.model.bean.BookInfoBean;
import cn.ralvonex.light.reader.model.bean.BookListFilter;
import cn.ralvonex.light.reader.model.bean.BookShelfListBean;
import cn.ralvonex.light.reader.model.bean.BookStoreMainBean;
import cn.ralvonex.light.reader.model.bean.ChapterContentBean;
import cn.ralvonex.light.reader.model.bean.CheckBookInShelfResultBean;
import cn.ralvonex.light.reader.model.bean.DonationInfoBean;
import cn.ralvonex.light.reader.model.bean.SearchResultBean;
import cn.ralvonex.light.reader.model.bean.SubCategoryListBean;
import cn.ralvonex.light.reader.view.interceptor.AddCookiesInterceptor;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Query;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RemoteRepository {
    private static RemoteRepository instance;
    public static final int SECCESS_CODE = 1;

    /**
     * Fallback base URL; its trailing slash lets Retrofit resolve each relative path, such as
     * search/, beneath webservice/app/.
     */
    private static final String READER_SERVER_URL = "https://book.reader.example/webservice/app/";


    private ReaderApiService service;
    /**
     * Static, so every instance after the first reuses the same builder and its TLS and timeout
     * settings; only the interceptor list changes per user.
     */
    private static OkHttpClient.Builder builder;

    /**
     * Field initializers run before the constructor body, so both TLS fields are ready when the
     * first builder is set up.
     */
    final X509TrustManager trustManager = systemTrustManager();

    /**
     * Built from the same trust manager that is passed alongside it to OkHttp, which expects the
     * pair to match.
     */
    final SSLSocketFactory sslSocketFactory = new SSLSocketFactoryCompat(trustManager);

    // Platform default trust manager, so server certificates are actually verified
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default certificate store.
            factory.init((KeyStore) null);
            // Returns the first X509 manager found; if there is none, control falls through to the
            // throw after the try block.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Algorithm or keystore errors are rethrown unchecked, so creating a repository fails
            // instead of continuing.
            throw new IllegalStateException("No system X509TrustManager", e);
        }
        throw new IllegalStateException("No system X509TrustManager");
    }


    /**
     * The reader server comes from the setting reader_server_url; READER_SERVER_URL only when no
     * application context is there to read it.
     */
    private static String getReaderServerUrl() {
        Context context = LightApplication.getContext();
        // A null context falls back to the constant; otherwise the string resource decides which
        // server is used.
        return context != null ? context.getString(R.string.reader_server_url) : READER_SERVER_URL;
    }

    public static RemoteRepository getInstance(User user) {
        // Each call constructs a new repository, and so a new client and service, for the given
        // user, and also stores it in the static field.
        return instance = new RemoteRepository(user);
    }

    private RemoteRepository(User user) {
        // Only the first construction sets TLS and timeouts; connect and read timeouts both end up
        // at 20 seconds.
        if (builder == null) {
            builder = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true);

        }
        // Clearing first stops the shared builder from collecting one cookie interceptor per
        // earlier user, so the client built below carries only this user's.
        builder.interceptors().clear();
        builder.interceptors().add(new AddCookiesInterceptor(user));

        // Gson decodes response bodies into the bean types, and the RxJava2 adapter lets service
        // methods return Observable or Single.
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl(getReaderServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build());
        service = retrofit.build().create(ReaderApiService.class);
    }

    /**
     * 书籍列表
     *
     * @param keyword      关键字
     * @param pageSize     页大小
     * @param pageNumber   页码
     */
    public Observable<SearchResultBean> searchBook(String keyword, int pageSize, int pageNumber) {
        // pageSize is passed as size before pageNumber, matching the interface's parameter order.
        return service.searchBook(keyword, pageSize, pageNumber);
    }


    /**
     * 获取首页数据
     */
    public Observable<BookStoreMainBean> getBookStoreMainData() {
        return service.getBookStoreMainData();
    }


    /**
     * 获取频道首页数据
     *
     * @param catBigId 频道id
     */
    public Observable<BookStoreMainBean> getChannelMainData(String catBigId) {
        return service.getChannelMainData(catBigId);
    }

    /**
     * 获取精品来源列表(更多)
     *
     * @param typeId      页面类型
     * @param pageNumber  页码
     * @param pageSize    页大小
     */
    public Observable<SubCategoryListBean> getMoreRecommendBooksList(int typeId, int pageNumber, int pageSize) {
        return service.getMoreRecommendBooksList(typeId, pageNumber, pageSize);
    }


    /**
     * 获取相关书籍
     *
     * @param bookId 书籍id
     * @param size   size
     */
    public Observable<AuthorRecommandBean> getRelativeRecommendBooks(String bookId, int size) {
        return service.getRelativeRecommendBooks(bookId, size);
    }

    /**
     * 获取书籍简介
     *
     * @param bookId 书籍id
     */
    public Observable<BookInfoBean> getBookInfo(String bookId) {
        return service.getBookInfo(bookId);
    }


    /**
     * 获取书籍打赏信息
     *
     * @param bookId 书籍id
     */
    public Observable<DonationInfoBean> getDonationInfo(String bookId) {
        return service.getDonationInfo(bookId);
    }


    /**
     * 获取免费精品书籍列表
     *
     * @param pageNumber  页码
     * @param pageSize    页大小
     */
    public Observable<SubCategoryListBean> getFreeBooksList(int pageNumber, int pageSize) {
        return service.getFreeBooksList(pageNumber, pageSize);
    }

    /**
     * 获取目录
     *
     * @param bookId 书籍id
     */
    public Observable<BookContentsBean> getBookContents(String bookId) {
        // Requests page 1 with 10000 entries, so the whole directory arrives in one response as
        // long as it holds no more than 10000 entries.
        return service.getBookContents(bookId, 1, 10000);
    }

    /**
     * 获取章节详情
     *
     * @param bookId       书籍id
     * @param chapterId    章节id
     */
    public Single<ChapterContentBean> getChapterContent(String bookId, int chapterId) {
        // The only call returned as a Single, which emits one chapter bean or an error.
        return service.getChapterContent(bookId, chapterId);
    }

    /**
     * 加入书架
     */
    public Observable<BaseBean> addBookToShelf(String bookId, String chapterId) {
        return service.addBookToShelf(bookId, chapterId);
    }

    /**
     * 获取栏目分类
     */
    public Observable<AllCategoriesBean> getAllCategoriesList() {
        return service.getAllCategoriesList();
    }

    /**
     * 获取子栏目下的书籍下列表
     */
    public Observable<SubCategoryListBean> getSubCategoryBookList(int catId, BookListFilter filter,
                                                                  int pageNumber, int pageSize) {
        // filter must be non-null; its serialize, charge and sort values map to showtype, feetype
        // and sort.
        return service.getSubCategoryBookList(catId,
                filter.getSerializeType(),
                filter.getChargeType(),
                filter.getSortType(),
                pageNumber,
                pageSize);
    }

    /**
     * 判断书籍是否已经加入书架
     */
    public Observable<CheckBookInShelfResultBean> isBookInShelf(@Query("bookid") String bookId) {
        return null;
    }

    /**
     * 购买章节
     */
    public Observable<BaseBean> buyBookChapter(@Query("bookid") String bookId,
                                      @Query("chapterid") String chapterId,
                                      @Query("autoorder") int autoorder) {
        return null;
    }

    /**
     * 购买书籍指定章节
     */
    public Observable<BaseBean> orderChapter(String bookId, String chapterId, int autoorder) {
        return service.orderChapter(bookId, chapterId, autoorder);
    }


    // 获取子栏目下的热门书籍列表
    public Observable<SubCategoryListBean> getSubCategoryBookList(int categoryId, int pageNumber, int pageSize) {
        // Sends showtype and feetype as -1 and sort as hot, together with the caller's paging
        // values.
        return service.getSubCategoryBookList(categoryId, -1, -1, "hot",
                pageNumber, pageSize);
    }

    /**
     * 获取书架列表
     */
    public Observable<BookShelfListBean> getCenterShelfPage(int doflag, int pageSize, int pageNumber) {
        // The shelf endpoint takes pageSize before pageNumber, unlike the page-first list calls.
        return service.getCenterShelfPage(doflag, pageSize, pageNumber);
    }

    /**
     * 从书架上移除书籍
     */
    public Observable<BaseBean> delBookFromShelf(int flag, String bookId) {
        // Forwards flag and bookId unchanged; the returned Observable does nothing until
        // subscribed.
        return service.delBookFromShelf(flag, bookId);
    }
}
