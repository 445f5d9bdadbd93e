package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.parse.ParseBase;
import cn.ralvonex.util.HtmlUtils;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类CommonNoteBase.java的实现描述： CMS 通用类
 */

public abstract class CommonNoteBase extends ParseBase implements JsonParsable {

    /**
     * 作者ID
     */
    protected int _authorId;

    /**
     * 作者名
     */
    protected String _author;

    /**
     * 标题
     */
    protected String _title;

    /**
     * 原始标题
     */
    protected String _originTitle;

    /**
     * 摘要
     */
    protected String _summary;

    /**
     * Neither readed nor source is read by parse or written by toJson; they exist only on the
     * object.
     */
    private boolean readed;

    protected String source;

    /**
     * 获取作者
     *
     * @return a {@link java.lang.String} object.
     */
    public String getAuthor() {
        return _author;
    }

    /**
     * 获取作者Id
     *
     * @return a int.
     */
    public int getAuthorId() {
        return _authorId;
    }

    /**
     * 获取原始标题
     *
     * @return a {@link java.lang.String} object.
     */
    public String getOriginTitle() {
        return _originTitle;
    }

    public String getSource() {
        return source;
    }

    /**
     * 获取摘要
     *
     * @return a {@link java.lang.String} object.
     */
    public String getSummary() {
        return _summary;
    }

    /**
     * 获取标题
     *
     * @return a {@link java.lang.String} object.
     */
    public String getTitle() {
        return _title;
    }

    /**
     * 是否已经阅读
     *
     * @return a boolean.
     */
    public boolean isReaded() {
        return readed;
    }


    /** {@inheritDoc} */
    @Override
    public void parse(@NonNull JSONObject jsonObj) throws JSONException {
        // _originTitle keeps the raw title and _title gets the HTML-filtered copy. Both are null
        // when the key is missing or JSON null.
        _originTitle = jsonObj.has("title") && !jsonObj.isNull("title") ? jsonObj
                .getString("title") : null;
        if (null != _originTitle) {
            _title = HtmlUtils.filterHtml(_originTitle);
        } else {
            _title = _originTitle;
        }
        _summary = jsonObj.has("summary") && !jsonObj.isNull("summary") ?

                jsonObj.getString("summary") : null;
        // authorId is read as text and then parsed, so 12 and "12" both work. A missing, null or
        // empty value leaves _authorId unchanged (0 on a new object). Text such as "12.0" or "abc"
        // throws NumberFormatException, not JSONException.
        String authorIdText = jsonObj.has("authorId") && !jsonObj.isNull("authorId") ? jsonObj
                .getString("authorId") : "";
        if (authorIdText.length() > 0) {
            this._authorId = Integer.parseInt(authorIdText);
        }
        _author = jsonObj.has("author") && !jsonObj.isNull("author") ? jsonObj
                .getString("author") : null;

    }

    /**
     * 设置作者
     *
     * @param author a {@link java.lang.String} object.
     */
    public void setAuthor(String author) {
        this._author = author;
    }

    /**
     * 设置作者Id
     *
     * @param authorId a int.
     */
    public void setAuthorId(int authorId) {
        this._authorId = authorId;
    }

    /**
     * 设置原标题
     *
     * @param originTitle a {@link java.lang.String} object.
     */
    public void setOriginTitle(String originTitle) {
        this._originTitle = originTitle;
    }

    /**
     * 是否阅读
     *
     * @param readed a boolean.
     */
    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 设置摘要
     *
     * @param title a {@link java.lang.String} object.
     */
    public void setSummary(String title) {
        this._summary = title;
    }

    /**
     * 设置标题
     *
     * @param title a {@link java.lang.String} object.
     */
    public void setTitle(String title) {
        this._title = title;
    }

    /** {@inheritDoc} */
    @Override
    public void toJson(JSONObject jsonObj) throws JSONException {
        // An empty title or author is left out, but authorId is always written, 0 included.
        // summary and originTitle are not written, and the title written is the filtered one.
        if (!TextUtils.isEmpty(_title)) {
            jsonObj.put("title", _title);
        }
        jsonObj.put("authorId", _authorId);
        if (!TextUtils.isEmpty(_author)) {
            jsonObj.put("author", _author);
        }
    }


}
