package cn.ralvonex.light.reader.utils;

import java.io.File;

import cn.ralvonex.QingApplication;

/**
 * 读书模块的常量。
 */
public class Constant {

    /**
     * 每页请求的条数
     */
    public static final int DEFALT_REQUEST_SIZE = 20;

    /**
     * 书籍缓存文件的后缀
     */
    public static final String SUFFIX_NB = ".nb";

    /**
     * 书籍缓存目录（以 / 结尾）：应用私有目录下的 book_cache
     */
    public static final String BOOK_CACHE_PATH = QingApplication.getsContext().getFilesDir().getPath()
            + File.separator + "book_cache" + File.separator;
}
