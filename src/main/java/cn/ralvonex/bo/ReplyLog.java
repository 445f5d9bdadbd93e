/*
 * Plain holder of an id, a title and content, set and read only through its accessors; a new
 * instance starts with id 0 and null text.
 */
package cn.ralvonex.bo;

/**
 * 描述 回复日志
 * 
 */
public final class ReplyLog {

    private int    _id;
    private String _title;
    private String _content;

    public String getContent() {
        return _content;
    }

    public int getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public void setContent(final String content) {
        this._content = content;
    }

    public void setId(final int id) {
        this._id = id;
    }

    public void setTitle(final String title) {
        this._title = title;
    }

}
