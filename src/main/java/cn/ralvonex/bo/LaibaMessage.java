/*
 * Adds a blog id and a post id to CommonNoteBase; getArticleid and setArticleid read and write the
 * _postid field.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人来吧
 */
public final class LaibaMessage extends CommonNoteBase {
    private static final long serialVersionUID = 1L;

    private int _blogid;

    private int _postid;

    public int getArticleid() {
        return _postid;
    }

    public int getBlogid() {
        return _blogid;
    }

    public void setArticleid(int articleid) {
        this._postid = articleid;
    }

    public void setBlogid(int blogid) {
        this._blogid = blogid;
    }

    public LaibaMessage() {
        super();
    }

    /**
     * Fills the fields through the parse method inherited from CommonNoteBase.
     */
    public LaibaMessage(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

}
