/*
 * Callback contract between a note content controller and its host. The host receives refresh
 * results with page, count and step indices, builds the list adapter and the list's extra entries,
 * and supplies progress dialogs and load tasks. It also gets a hook before entities are added to
 * the list, page-list updates, server error objects and an owner-only notice.
 */
package cn.ralvonex.note;

import android.app.Dialog;
import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;

import java.util.List;

public interface NoteControlCallback {
    /**
     * Carries the page index, page count and step index of the load that just finished.
     */
    void onRefreshFinish(NoteContentList noteContentList, int pageIndex, int pageCount,  int stepIndex);

    void onRefreshFinishBeforeUpdate(NoteContentList noteContentList);

    NoteContentListAdapterBase onCreateNoteContentListAdapter(ForumNotePageList forumNotePageList, List<Entity> listData);

    void addVip(List<Entity> entityList);

    Dialog onCreateProgressDialog(Context context, String message);

    LoadDataAsyncTask onCreateLoadDataAsyncTask(Context context,
                                                AsyncLoadDataListener asyncLoadDataLister, Object data, String message);

    void onBeforeAddList(NoteContentController noteContentController, List<Entity> list);

    void onForumNotePageListUpdated(ForumNotePageList forumNotePageList);

    void onErrorMessage(ClientRecvObject clientRecvObject);

    void onOwnOnly();
}
