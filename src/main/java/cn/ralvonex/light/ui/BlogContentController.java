/*
 * Fetches blog note content pages from the server for the shared NoteContentController, which
 * calls these overrides. loadServerData turns a reply without an author into a failed result.
 * Offline storage is switched off. The controller always refreshes the last page and logs history.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.network.BlogConnector;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;

class BlogContentController extends NoteContentController {

    protected final Activity mActivity;

    /**
     * The base constructor runs first, then setIsBlog marks this controller as a blog.
     */
    public BlogContentController(Activity activity,
                                 Configuration newconfig, ListView listView, ForumNote item, NoteControlCallback callback) {
        super(activity, newconfig, listView, item, callback);
        this.mActivity = activity;
        setIsBlog();
    }

    @Override
    protected ClientRecvObject loadServerData(String currentEntityId,
                                              int pageIndex, int pageSize, String authorId, boolean isHot) {
        // Only the numeric entity id and the page index are sent; pageSize, authorId and isHot are
        // ignored. Integer.parseInt throws NumberFormatException for an id that is not a number.
        ClientRecvObject toClientObject = BlogConnector.getBlogContent(mActivity,
                Integer.parseInt(currentEntityId), pageIndex);
        if (toClientObject != null) {
            NoteContentList data = (NoteContentList) toClientObject.getClientData();
            // A null reply is returned unchanged. If the data is null or its author is empty, the
            // reply becomes a failure with code 61 that still carries that data.
            if (data == null || TextUtils.isEmpty(data.getAuthor())) {
                toClientObject = new ClientRecvObject(false, 61);
                toClientObject.setClientData(data);
            }
        }
        return toClientObject;
    }

    @Override
    protected boolean saveOfflineData(int pageIndex, NoteContentList resultList) {
        return false;
    }

    @Override
    protected NoteContentList loadOfflineData(int pageIndex) {
        return null;
    }

    @Override
    public boolean isAutoRefreshLastPage(ForumNotePageList forumNotePageList) {
        return true;
    }

    @Override
    public boolean isLogHistory() {
        return true;
    }

}
