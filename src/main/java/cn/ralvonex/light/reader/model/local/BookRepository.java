/*
 * Writes chapter text to cache files under BOOK_CACHE_PATH through one lazily created instance.
 * saveChapterInfo takes its path from BookManager.getBookFile, so BookManager.isChapterCached sees
 * those files. saveTempChapterInfo writes under the temp folder, which that check never looks at.
 * Both go through write, which creates any missing folders and stores the text as UTF-8.
 */
package cn.ralvonex.light.reader.model.local;

import cn.ralvonex.light.reader.utils.BookManager;
import cn.ralvonex.light.reader.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 书籍内容的本地缓存：已购章节与目录存为 BOOK_CACHE_PATH/folder/fileName.nb；
 * 试读（未购）章节存在 BOOK_CACHE_PATH/temp/folder/ 下，不算已缓存。
 */
public class BookRepository {

    private static final String TEMP_FOLDER = "temp";

    /**
     * Declared volatile so the double-checked lock in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile BookRepository sInstance;

    private BookRepository() {
    }

    public static BookRepository getInstance() {
        if (sInstance == null) {
            synchronized (BookRepository.class) {
                if (sInstance == null) {
                    sInstance = new BookRepository();
                }
            }
        }
        return sInstance;
    }

    public void saveChapterInfo(String folder, String fileName, String content) {
        write(BookManager.getBookFile(folder, fileName), content);
    }

    public void saveTempChapterInfo(String folder, String fileName, String content) {
        // Builds the temp path by hand with the same .nb suffix. For example, folder b1 and
        // fileName 3 give BOOK_CACHE_PATH followed by temp/b1/3.nb.
        write(new File(Constant.BOOK_CACHE_PATH + TEMP_FOLDER + File.separator + folder + File.separator + fileName
                + Constant.SUFFIX_NB), content);
    }

    private static void write(File file, String content) {
        File parent = file.getParentFile();
        // mkdirs creates the whole chain of folders, so the first write for a new book works. Its
        // result is not checked; a failure surfaces as an IOException when the file is opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream replaces any earlier file. Null content produces an empty file. An
        // IOException is only printed, so callers get no sign that the write failed.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(content == null ? "" : content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
