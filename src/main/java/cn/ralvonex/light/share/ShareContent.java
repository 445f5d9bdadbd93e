/*
 * Holds what a share sends: category id, note id, title, mobile URL and summary. The dialog
 * helpers read these to build links and share arguments. With the no-argument constructor every
 * field starts null and is filled through the setters.
 */
package cn.ralvonex.light.share;

import cn.ralvonex.bo.Entity;

/**
 * ShareContent
 *
 * @add 分享内容
 */
public class ShareContent extends Entity {
    private static final long serialVersionUID = 1L;
    private String categoryId;
    private String mobileUrl;
    private String noteId;
    private String summary;
    private String title;

    public ShareContent() {
    }

    /**
     * The first argument, named clickId, is stored as the category id; the remaining arguments
     * come in the order note id, title, mobile URL, summary, which differs from the field order.
     */
    public ShareContent(final String clickId, final String noteId, final String title, final String mobileUrl, final String summary) {
        this.categoryId = clickId;
        this.noteId = noteId;
        this.title = title;
        this.mobileUrl = mobileUrl;
        this.summary = summary;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public void setMobileUrl(final String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setNoteId(final String noteId) {
        this.noteId = noteId;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Static accessor for the serialization version constant, which is 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
