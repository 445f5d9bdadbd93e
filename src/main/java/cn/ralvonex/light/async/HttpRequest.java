/*
 * Fetches a URL on a worker thread through a shared BackgroundTasks, parses the response as a JSON
 * list of the given class, and reports the list or a failure to a LoadDataListener on the handler
 * thread. Each request is queued as its own ordinary single-task group and start is called right
 * away, so requests run one after another in the order they were made.
 */
package cn.ralvonex.light.async;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.cache.ReadCache;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.light.user.MyUserManager;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.parse.ParseBase;
import cn.ralvonex.parse.ParseJson;

import java.util.List;

/**
 * 页面请求
 */
public class HttpRequest<T extends ParseBase> {

    /**
     * Static, so every HttpRequest shares one queue, and its MyHandler is bound to the thread that
     * initializes this class.
     */
    private static final BackgroundTasks<Context, Object> mBackgroundTask = new BackgroundTasks<>();

    /**
     * Marks items found in ReadCache as read and never clears a flag; it stops at the first item
     * that is not a ForumNote.
     */
    private void recoverReadState(@NonNull Context context, List<T> items) {
        for (T item : items) {
            if (!(item instanceof ForumNote)) {
                break;
            }

            ForumNote forumNote = (ForumNote) item;
            boolean readed = ReadCache.isRead(context, String.valueOf(forumNote.getNoteId()));

            if (readed) {
                forumNote.setReaded(true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void request(@NonNull Context context, @NonNull final String url, @NonNull final Class<T> clazz, @NonNull final LoadDataListener listener,
            boolean showDialog, final boolean usePrivateCookie) {
        // Passing context as param with showDialog lets the task show the progress dialog; the
        // same context reaches doInBackground.
        mBackgroundTask.put(mBackgroundTask.new Task(context, showDialog) {
            @Override
            public Object doInBackground(Object param) {
                Context context = (Context) param;
                User user;
                String cookie = null;

                // The user's cookie is sent only when requested and a user is current; otherwise
                // cookie stays null.
                if (usePrivateCookie && null != (user = MyUserManager.getCurrentUser())) {
                    cookie = user.getCookie();
                }

                String ret = TyClientDataUtils.getServerRawData(context, url, cookie);

                // A null, blank or unparsable response returns null, which onPostExecute turns
                // into onFailed.
                if (null == ret) {
                    return null;
                }

                ret = ret.trim();

                if (ret.length() == 0) {
                    return null;
                }

                Log.d("TYAttentionFragment", ret);

                ParseJson<T> parseJson = new ParseJson<>();
                List<T> list = parseJson.parseList(clazz, ret, null);

                if (null == list) {
                    return null;
                }

                // Compared by simple name, so read state is restored only for ForumNote lists.
                if (clazz.getSimpleName().contentEquals(ForumNote.class.getSimpleName())) {
                    recoverReadState(context, list);
                }

                return list;
            }

            @Override
            public void onPostExecute(Object ret) {
                if (null != ret) {
                    listener.onSuccess((List<T>) ret);
                } else {
                    listener.onFailed();
                }
            }
        }, false).start();
    }
}
