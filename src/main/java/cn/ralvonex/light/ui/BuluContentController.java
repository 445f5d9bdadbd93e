/*
 * Fetches pages of bulu note content through ForumConnector for the shared NoteContentController,
 * passing the current login user and the hot flag. Offline storage is off, so every page comes
 * from the server. Unlike the blog controller, it logs no history.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.user.LoginUserManager;

class BuluContentController extends NoteContentController {

    protected final Activity mActivity;
    private final Configuration mConfiguration;

    public BuluContentController(Activity activity,
                                 Configuration newconfig, ListView listView, ForumNote item, NoteControlCallback callback) {
        super(activity, newconfig, listView, item, callback);
        this.mActivity = activity;
        this.mConfiguration = newconfig;
        setIsBulu();
    }

    @Override
    protected ClientRecvObject loadServerData(String currentEntityId,
                                              int pageIndex, int pageSize, String authorId, boolean isHot) {
        ClientRecvObject toClientObject;
        // The login user is read from the configuration on each load, so a change of login applies
        // from the next page on.
        User user = LoginUserManager.getLoginUser(mConfiguration);
        String boardId;
        // The page index goes into the board id argument as its decimal string, so page 3 gives
        // "3". authorId is not used.
        boardId = "" + pageIndex;
        toClientObject = ForumConnector.getBuluNoteContent(mActivity, boardId, currentEntityId,
                pageSize, user, isHot);
        return toClientObject;
    }

    /**
     * Returning false here and null below means no page is ever stored or read offline.
     */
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
        return false;
    }

}
