/*
 * Extends CommonNoteBase with a blog id and a post id. parse reads these under either camel-case
 * or lowercase key spellings before the base parse runs, and toJson writes them back under the
 * camel-case keys. compareTo defers to the base comparison and uses the two ids only when that
 * comparison is nonzero.
 */
package cn.ralvonex.bo;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class Blog extends CommonNoteBase {
    private static final long serialVersionUID = 1L;

    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new Blog(obj);
        }
    };

    /**
     * Post id; getArticleid and setArticleid also read and write it.
     */
    private int _postid;

    private int _blogid;

    public Blog() {
        super();
    }

    private Blog(JSONObject jsonBlog) throws JSONException {
        parse(jsonBlog);
    }

    @Override
    public int compareTo(Object blog) {
        // A base result of zero settles the order without looking at the ids.
        int ret = super.compareTo(blog);
        if (ret == 0) {
            return 0;
        }
        if (blog instanceof Blog) {
            // Returns -1 when both ids are less than or equal and at least one is smaller, 1 when
            // either id is greater, and 0 when both match. For example, (blog 2, post 5) against
            // (3, 7) gives -1, and (3, 5) against (2, 7) gives 1. Any non-Blog argument gives -1.
            if (_blogid <= ((Blog)blog)._blogid && _postid <= ((Blog)blog)._postid) {
                if (_blogid >= ((Blog)blog)._blogid && _postid >= ((Blog)blog)._postid) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * 取文章ID
     * 
     * @return
     */
    public int getArticleid() {
        return _postid;
    }

    /**
     * 取Blog ID
     * 
     * @return blog id
     */
    public int getBlogid() {
        return _blogid;
    }

    @Override
    public void parse(@NonNull JSONObject obj) throws JSONException {
        // blogId wins over blogid. A JSON null or both keys being absent gives 0, and a
        // non-numeric value makes getInt throw.
        if (obj.has("blogId")) {
            _blogid = (obj.isNull("blogId") ? 0 : obj.getInt("blogId"));
        } else if (obj.has("blogid")) {
            _blogid = (obj.isNull("blogid") ? 0 : obj.getInt("blogid"));
        } else {
            _blogid = 0;
        }

        // postId wins over articleid, with the same rules for null and missing values.
        if (obj.has("postId")) {
            _postid = (obj.isNull("postId") ? 0 : obj.getInt("postId"));
        } else if (obj.has("articleid")) {
            _postid = (obj.isNull("articleid") ? 0 : obj.getInt("articleid"));
        } else {
            _postid = 0;
        }

        // The base fields are parsed from the same object after the ids.
        super.parse(obj);
    }

    /**
     * 设置文章ID
     * 
     * @param articleid
     */
    public void setArticleid(int articleid) {
        _postid = articleid;
    }

    /**
     * 设置 Blog ID
     * 
     * @param _blogid
     */
    public void setBlogid(int _blogid) {
        this._blogid = _blogid;
    }

    @Override
    public void toJson(JSONObject toJson) throws JSONException {
        // The ids are written under the camel-case keys, so a later parse reads them through the
        // first branch.
        super.toJson(toJson);
        toJson.put("blogId", _blogid);
        toJson.put("postId", _postid);
    }
}
