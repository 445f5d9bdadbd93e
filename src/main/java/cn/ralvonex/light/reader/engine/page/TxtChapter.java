/*
 * Holds one table-of-contents entry, filled by PageLoader.openBook from the book's chapter list
 * and passed to the listeners when content is requested, reloaded or bought.
 */
package cn.ralvonex.light.reader.engine.page;

/**
 * 书的一章（目录中的一项）：所属书、章节 id、标题、作者，是否免费、是否已订购、是否收费章节。
 */
public class TxtChapter {

    private String bookId;
    /**
     * An int; PageLoader uses its decimal string as the chapter's file name and cache key.
     */
    private int chapterId;
    private String title;
    private String author;
    private boolean free;
    private boolean order;
    /**
     * openBook always sets charged to the opposite of free, so the two flags change together.
     */
    private boolean charged;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 免费章节
     */
    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * 用户已订购
     */
    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    /**
     * 收费章节
     */
    public boolean isCharged() {
        return charged;
    }

    public void setCharged(boolean charged) {
        this.charged = charged;
    }
}
