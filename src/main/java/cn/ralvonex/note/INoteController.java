/*
 * Declares what note screens need from a note controller: the current page index and count and the
 * page list, the entities shown and those holding images, the show-owner-only filter,
 * content-change and comment-deletion hooks, cache saving, and finishing.
 */
package cn.ralvonex.note;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子接口类
 */
public  interface INoteController {
    ArrayList<Entity> getNodeImageEntitys();
    int getForumNoteId();
    void onNoteContentDataChanged();
    void addNoteContent(Entity content);
    boolean isDehydration();
    boolean isShowOwnerOnly();
    boolean changeShowOwnerOnly();
    int getCurrentPageCount();
    void updateForDeleteComment(NoteContent comment);
    void finish(Object object);
    void saveCurrentCacheDB();
    boolean isLogHistory();
    boolean isAutoRefreshLastPage(ForumNotePageList paramForumNotePageList);
    int getCurrentPageIndex();
    List<Entity> getNoteShowEntitys();
    ForumNotePageList getForumNotePageList();
}
