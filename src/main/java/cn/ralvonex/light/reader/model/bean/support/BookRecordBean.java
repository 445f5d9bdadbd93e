/*
 * A serializable record, keyed by book id, that stores where reading stopped as a chapter index
 * and a page position within that chapter.
 */
package cn.ralvonex.light.reader.model.bean.support;

import java.io.Serializable;

/**
 * Reading record of one book: the chapter index and the page position in it where reading stopped.
 */
public class BookRecordBean implements Serializable {

    private String bookId;
    /**
     * Both ints default to 0, so a fresh record points at position 0 of chapter 0.
     */
    private int chapter;
    private int pagePos;

    public String getBookId() {
        return bookId;
    }

    public int getChapter() {
        return chapter;
    }

    public int getPagePos() {
        return pagePos;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }
}
