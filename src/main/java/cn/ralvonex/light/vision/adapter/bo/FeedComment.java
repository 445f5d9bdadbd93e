/*
 * Comment row item that the splitter builds only for a record whose reply count is positive,
 * copying its category id, note id and reply count. The comment list and loaded flag are not
 * filled by the splitter and start as null and false.
 */
package cn.ralvonex.light.vision.adapter.bo;

import cn.ralvonex.bo.Entity;

import java.util.List;

/**
 * 评论
 */
public class FeedComment extends FeedBase {

    private String categoryId;
    private int noteId;
    private List<Entity> commets;
    private int replyCount;
    /**
     * Starts false; only setLoaded changes it.
     */
    private boolean isLoaded = false;

    public String getCategoryId() {
        return categoryId;
    }

    public List<Entity> getCommets() {
        return commets;
    }

    public int getNoteId() {
        return noteId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCommets(List<Entity> commets) {
        this.commets = commets;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
}
