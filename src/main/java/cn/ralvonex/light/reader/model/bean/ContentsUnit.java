/*
 * Describes one chapter entry: its ids, titles, author note and two int flags. isFree and
 * isOrdered turn those flags into booleans by comparing each with its private constant, so only
 * the value 1 counts as true.
 */
package cn.ralvonex.light.reader.model.bean;

public class ContentsUnit {
    /**
     * Compared against isfree and isorder; any other value, including the default 0, reads as not
     * free or not ordered.
     */
    private static final int PAYMENT_FREE = 1;

    private static final int ORDER_YES = 1;

    private String author;

    private String author_say;

    private String bookid;

    private int chapterid;

    private int isfree;

    private int isorder;

    private String title;

    private String volumetitle;

    public String getAuthor() {
        return author;
    }

    public String getAuthor_say() {
        return author_say;
    }

    public String getBookid() {
        return bookid;
    }

    /**
     * Accessor names use chapterId while the field is chapterid, so tools that go by property
     * names and tools that read fields see different keys.
     */
    public int getChapterId() {
        return chapterid;
    }

    public int getIsfree() {
        return isfree;
    }

    public int getIsorder() {
        return isorder;
    }

    public String getTitle() {
        return title;
    }

    public String getVolumetitle() {
        return volumetitle;
    }

    public boolean isFree() {
        return isfree == PAYMENT_FREE;
    }

    public boolean isOrdered() {
        return isorder == ORDER_YES;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthor_say(String author_say) {
        this.author_say = author_say;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public void setChapterId(int chapterid) {
        this.chapterid = chapterid;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }

    public void setIsorder(int isorder) {
        this.isorder = isorder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVolumetitle(String volumetitle) {
        this.volumetitle = volumetitle;
    }
}
