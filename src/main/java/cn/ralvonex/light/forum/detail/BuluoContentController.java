/*
 * Loads a tribe thread's content for the shared note-content base controller, fetching each batch
 * through the forum connector on behalf of the logged-in user. Offline storage and history logging
 * are both off, while last-page auto refresh is on.
 */
package cn.ralvonex.light.forum.detail;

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

/**
 * Buluo内容控制器
 */
public class BuluoContentController extends NoteContentController {

    protected final Activity mActivity;
    /**
     * Read on every load to find the logged-in user.
     */
    private final Configuration mConfiguration;

    public BuluoContentController(final Activity activity, final Configuration configuration, final ListView listView,
                                  final ForumNote bogNote, final NoteControlCallback callback) {
        super(activity, configuration, listView, bogNote, callback);
        this.mActivity = activity;
        this.mConfiguration = configuration;
        setIsBulu();
    }

    /**
     * The base's five arguments are read here as viewer id, start offset, page size, order and
     * update flag; order is not sent.
     */
    @Override
    protected ClientRecvObject loadServerData(String viewerid, int startIndex, int pageSize, String order, boolean isUpdate) {
        User loginuser = LoginUserManager.getLoginUser(mConfiguration);
        // The connector takes the offset as text, so 20 becomes "20".
        String begin = startIndex + "";

        ClientRecvObject clientRecvObject = ForumConnector.getBuluNoteContent(mActivity, begin, viewerid, pageSize,
                loginuser, isUpdate);

        return clientRecvObject;
    }

    @Override
    protected NoteContentList loadOfflineData(int page) {
        return null;
    }

    @Override
    public boolean isAutoRefreshLastPage(ForumNotePageList pageList) {
        return true;
    }

    @Override
    public boolean isLogHistory() {
        // Unlike the blog controller, visits here are not logged to history.
        return false;
    }

    @Override
    protected boolean saveOfflineData(int nextPage, NoteContentList noteContentList) {
        return false;
    }


}
