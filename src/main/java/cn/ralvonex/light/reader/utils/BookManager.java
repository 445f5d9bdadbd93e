/*
 * Maps a book folder and file name to its .nb cache file, which is the same path
 * BookRepository.saveChapterInfo writes to. A chapter counts as cached only when that file exists.
 */
package cn.ralvonex.light.reader.utils;

import java.io.File;

/**
 * 书籍缓存文件：BOOK_CACHE_PATH/folder/fileName.nb
 */
public class BookManager {

    public static File getBookFile(String folder, String fileName) {
        return new File(Constant.BOOK_CACHE_PATH + folder + File.separator + fileName + Constant.SUFFIX_NB);
    }

    /**
     * 章节是否已缓存
     */
    public static boolean isChapterCached(String folder, String fileName) {
        return getBookFile(folder, fileName).exists();
    }
}
