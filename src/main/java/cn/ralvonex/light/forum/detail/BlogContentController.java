/*
 * Loads one blog post's content pages for the shared note-content base controller, fetching each
 * page from the blog service and rejecting replies that lack an author. The base drives it through
 * the overridden hooks; this class keeps no offline copy and asks for both last-page auto refresh
 * and history logging.
 */
package cn.ralvonex.light.forum.detail;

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

/**
 * Blog内容控制器
 */
public class BlogContentController extends NoteContentController {

    /**
     * Kept so the network call can be given the activity as its context.
     */
    protected final Activity mActivity;

    public BlogContentController(final Activity activity, final Configuration configuration, final ListView listView,
                                 final ForumNote bogNote, final NoteControlCallback callback) {
        super(activity, configuration, listView, bogNote, callback);
        this.mActivity = activity;
        setIsBlog();
    }


    @Override
    protected ClientRecvObject loadServerData(String categoryId, int noteId, int page, String source, boolean isReGetNewest) {
        // The base class asks for (category = blog id, note = post id, page): a blog post is read
        // by its post id and page alone; source and isReGetNewest are ignored.
        int id = noteId;
        ClientRecvObject clientRecvObject = BlogConnector.getBlogContent(mActivity, id, page);
        // A null reply is passed back unchanged; only a non-null reply is checked.
        if (clientRecvObject != null) {
            NoteContentList contentList = (NoteContentList) clientRecvObject.getClientData();
            // A missing content list or an empty author turns the reply into a failure with code
            // 61, which still carries the parsed list so the caller can read it.
            if (contentList == null || TextUtils.isEmpty(contentList.getAuthor())) {
                clientRecvObject = new ClientRecvObject(false, 61);
                clientRecvObject.setClientData(contentList);
            }
        }
        return clientRecvObject;
    }

    @Override
    protected NoteContentList loadOfflineData(int page) {
        // Blog posts are never read from or written to offline storage: this returns null and
        // saveOfflineData returns false.
        return null;
    }

    @Override
    public boolean isAutoRefreshLastPage(ForumNotePageList pageList) {
        return true;
    }

    @Override
    public boolean isLogHistory() {
        return true;
    }

    @Override
    protected boolean saveOfflineData(int nextPage, NoteContentList noteContentList) {
        return false;
    }


}
