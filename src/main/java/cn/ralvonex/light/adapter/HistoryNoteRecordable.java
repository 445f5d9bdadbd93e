/*
 * Callback through which a list adapter restyles a row's view once its note has been read.
 */
package cn.ralvonex.light.adapter;

import android.view.View;

import cn.ralvonex.bo.ForumNote;

public interface HistoryNoteRecordable {
    /**
     * 统一更改已阅读的视图逻辑
     */
    void onNoteReaded(View noteInfoView, ForumNote forumNote);
}
