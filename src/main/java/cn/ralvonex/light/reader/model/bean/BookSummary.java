/*
 * Holds one book's listing data: author, title, id, cover name, text content, a mark flag and the
 * chapter list. Serialization status arrives as display text in showtypestr. isSerializing turns
 * that text into a boolean by matching it against the Chinese literal for serializing.
 */
package cn.ralvonex.light.reader.model.bean;

import java.io.Serializable;
import java.util.List;

public class BookSummary implements Serializable {

    /**
     * Literal labels compared against showtypestr; they must equal the text the data source sends,
     * character for character.
     */
    public static final String SERIALIZE_STATE_END = "完本";
    public static final String SERIALIZE_STATE_ING = "连载";

    private String author;

    private List<ContentsUnit> bookChapterList;

    private String bookid;

    private String booktitle;

    private String content;

    /**
     * Kept as an int here, while CheckBookInShelfResultBean carries its ismark as a String.
     */
    private int ismark;

    private String picname;

    private String showtypestr;

    public String getAuthor() {
        return author;
    }

    public List<ContentsUnit> getBookChapterList() {
        return bookChapterList;
    }

    public String getBookid() {
        return bookid;
    }

    public String getBooktitle() {
        return booktitle;
    }

    public String getContent() {
        return content;
    }

    public int getIsmark() {
        return ismark;
    }

    public String getPicname() {
        return picname;
    }

    public String getShowtypestr() {
        return showtypestr;
    }

    /**
     * True only on an exact match with SERIALIZE_STATE_ING; a null, the finished label or any
     * other text yields false, because equals is called on the constant.
     */
    public boolean isSerializing() {
        return SERIALIZE_STATE_ING.equals(getShowtypestr());
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookChapterList(List<ContentsUnit> bookChapterList) {
        this.bookChapterList = bookChapterList;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public void setBooktitle(String booktitle) {
        this.booktitle = booktitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsmark(int ismark) {
        this.ismark = ismark;
    }

    public void setPicname(String picname) {
        this.picname = picname;
    }

    public void setShowtypestr(String showtypestr) {
        this.showtypestr = showtypestr;
    }
}
