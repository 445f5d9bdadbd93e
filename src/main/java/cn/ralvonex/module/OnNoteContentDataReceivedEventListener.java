/*
 * Receives note content in stages: page data with a post id, arrays of content entities, then a
 * completion carrying status and a reload flag.
 */
package cn.ralvonex.module;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteContentList;

public interface OnNoteContentDataReceivedEventListener {
    void OnForumNotePageDataReceived(
            NoteContentList noteContentList, int hisPostId);

    void OnNoteContentReceived(Entity[] contents);

    void OnNoteDataReceiveCompleted(int status, boolean needReLoad,
                                    NoteContentList noteContent, int hisPostId);
}
