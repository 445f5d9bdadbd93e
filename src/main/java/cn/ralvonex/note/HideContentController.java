/*
 * Supplies the base note-content controller with pages of folded note content fetched from the
 * forum server. The activity and configuration are kept so that each load can look up the
 * logged-in user and pass the requested label, page index and page size to
 * ForumConnector.getFoldNoteContent.
 */
package cn.ralvonex.note;

import android.app.Activity;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.user.LoginUserManager;

/**
 * 折叠帖子内容控制器
 */
public class HideContentController extends NoteContentController {
    private final Activity mActivity;
    private final Configuration mConfiguration;

    public HideContentController(Activity activity, Configuration configuration, ListView listView, ForumNote forumNote,
                                 NoteControlCallback callback) {
        super(activity, configuration, listView, forumNote, callback);
        this.mActivity = activity;
        this.mConfiguration = configuration;
    }

    @Override
    protected ClientRecvObject loadServerData(String label, int pageIndex, int pageSize,
                                              String className, boolean isLastPage) {
        User user = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject recvObject = ForumConnector.getFoldNoteContent(mActivity, user, label, pageIndex,
                pageSize, 20, false);
        // A null response is returned unchanged. A response whose client data is null becomes a
        // failed ClientRecvObject with code 61, so callers see a failure instead of an empty
        // success.
        if (recvObject != null) {
            NoteContentList noteContentList = (NoteContentList) recvObject.getClientData();
            if (noteContentList == null) {
                recvObject = new ClientRecvObject(false, 61);
                recvObject.setClientData(noteContentList);
            }
        }
        return recvObject;
    }
}
