/*
 * Holds one book row; only isSerializing adds logic on top of the plain getters and setters.
 */
package cn.ralvonex.light.reader.model.bean;

/**
 * What a book row of a server list shows (the store modules, the search results): title, author,
 * introduction, cover, clicks and the serialization state.
 */
public class BookItemBean {

    private String booktitle;
    private String author;
    private String content;
    private String picname;
    /**
     * The click count is stored as a string, so showing it needs no conversion, but comparing or
     * summing it does.
     */
    private String click;
    private String showtypestr;

    public String getBooktitle() {
        return booktitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getPicname() {
        return picname;
    }

    public String getClick() {
        return click;
    }

    public String getShowtypestr() {
        return showtypestr;
    }

    public boolean isSerializing() {
        // The constant is on the left, so a null showtypestr gives false instead of throwing.
        return BookSummary.SERIALIZE_STATE_ING.equals(showtypestr);
    }

    public void setBooktitle(String booktitle) {
        this.booktitle = booktitle;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPicname(String picname) {
        this.picname = picname;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public void setShowtypestr(String showtypestr) {
        this.showtypestr = showtypestr;
    }
}
