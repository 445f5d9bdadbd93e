/*
 * Routes taps on links inside feed text to the matching screen; for web links it first asks the
 * server what the link points to. onUrlClick tries, in order, article spans, the user's own name,
 * @mentions, http(s) links, LONGCLICK: values and #topic# tags, and shows a toast for anything
 * else. It does nothing when no user is logged in. Lookups run through LoadDataAsyncTaskEx with
 * this object as the listener. A LoadDataType carries the lookup kind and its value,
 * onGetAsyncLoadData fetches through the connectors, and onGetAsyncLoadDataCompleted opens a
 * screen from the reply or falls back to a web view of the original value.
 */
package cn.ralvonex.light.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvonex.bo.BriefUserInfo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.profile.UserTwitterActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.ShortUrlBo;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.url.ArticleURLSpan;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.util.Constants;

public class DefaultTwitterUrlClickListener implements OnUrlClickListener, AsyncLoadDataListener {

    private final Activity activity;
    private final Configuration configuration;
    /**
     * Lookup kinds stored in LoadDataType.type and checked by both async callbacks.
     */
    private static final int TYPE_LOAD_USERINFO = 1;
    private static final int TYPE_LOAD_SHORTURL = 2;
    private static final int TYPE_LOAD_LONGURL = 3;
    /**
     * Prefix of live-share links; the rest of such a link is parsed as a numeric live id.
     */
    public static final String CONSTANT_LIVE_SHARE_URL = "http://ralvonex.cn/m/show/share/";
    private static final String TAG = "DefaultTwitterUrlClickListener";

    public DefaultTwitterUrlClickListener(Activity activity, Configuration configuration) {
        this.activity = activity;
        this.configuration = configuration;
    }

    @Override
    public void onUrlClick(ClickableSpan span, View view, String url) {
        Log.v(TAG, "onTwitterUrlClick-url=" + url);
        User user = LoginUserManager.getLoginUser(configuration);
        // With no logged-in user every link is ignored, before even the empty-URL toast.
        if (user == null) {
            return;
        }

        if (url == null || url.trim().length() == 0) {
            ContextUtils.showToast(activity, activity.getString(R.string.urlisnull));
            return;
        }

        if (span instanceof ArticleURLSpan) {
            // Article span text is dash-separated with at least three parts; the first is the
            // category id and the second the note id, which must parse as an int. For example
            // 12-345-x opens note 345 in category 12, while 12-345 is ignored.
            String array[] = url.split("-");
            if (array == null || array.length <= 2) {
                return;
            }
            String itemId = array[0].substring(0);
            String articleId = array[1].substring(0);
            Log.v("itemId", itemId + " " + articleId);
            if (itemId == null || articleId == null) {
                return;
            }
            ForumNote forumNote = new ForumNote();
            forumNote.setCategoryId(itemId);
            forumNote.setNoteId(Integer.parseInt(articleId));
            forumNote.setSource("/v/q/read/getFeed");
            ActivityBuilder.openNoteActivity(activity, configuration, forumNote, false, false, false);
            return;
        }

        // A link equal to the user's own name opens their own profile without a lookup.
        if (url.equals(user.getUserName())) {
            ActivityBuilder.showMyProfileActivity(activity, user);
            return;
        }

        if (url.startsWith("@")) {
            // Mentions are ignored unless isLogined reports a login; the leading @ is stripped,
            // and a mention of oneself skips the lookup.
            if (LoginUserManager.isLogined(configuration)) {
                String userName = url.substring(1);
                if (userName.equals(user.getUserName())) {
                    ActivityBuilder.showMyProfileActivity(activity, user);
                } else {
                    // Other names need a user-info lookup, and the reply opens that user's
                    // profile.
                    LoadDataType loadDataType = new LoadDataType();
                    loadDataType.type = TYPE_LOAD_USERINFO;
                    loadDataType.value = userName;
                    LoadDataAsyncTaskEx loadShortUrlTask = new LoadDataAsyncTaskEx(activity, configuration, this, loadDataType,
                            activity.getString(R.string.loading));
                    loadShortUrlTask.execute();
                }
            }
            return;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Web links are sent for short-URL resolution; the URL is kept as the value so that a
            // failed or unrecognised lookup can still open it in a web view.
            LoadDataType loadDataType = new LoadDataType();
            loadDataType.type = TYPE_LOAD_SHORTURL;
            loadDataType.value = url;
            LoadDataAsyncTaskEx loadShortUrlTask = new LoadDataAsyncTaskEx(activity, configuration, this, loadDataType,
                    activity.getString(R.string.loading));
            loadShortUrlTask.execute();
            return;
        }

        if (url.startsWith("LONGCLICK:")) {
            LoadDataType loadDataType = new LoadDataType();
            loadDataType.type = TYPE_LOAD_LONGURL;
            // Strips the 10-character LONGCLICK: prefix, so LONGCLICK:abc looks up abc as a long
            // URL.
            loadDataType.value = url.substring(10);
            LoadDataAsyncTaskEx loadLongUrlTask = new LoadDataAsyncTaskEx(activity, configuration, this, loadDataType,
                    activity.getString(R.string.loading));
            loadLongUrlTask.execute();
            return;
        }

        if (url.startsWith("#") && url.endsWith("#")) {
            // Needs text between the hashes: #news# opens topic news, while a lone # passes both
            // checks but gets the unsupported toast.
            if (url != null && url.length() > 2) {
                Intent topicActivity = new Intent(activity, UserTwitterActivity.class);
                topicActivity.putExtra("constant_topic_name", url.substring(1,url.length() - 1));
                activity.startActivity(topicActivity);
            } else {
                ContextUtils.showToast(activity, activity.getString(R.string.outurlnotsupport));
            }
            return;
        }

        // Any other text is treated as an unsupported link.
        ContextUtils.showToast(activity, activity.getString(R.string.outurlnotsupport));
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {
        User loginUser = LoginUserManager.getLoginUser(configuration);
        ClientRecvObject recvObject = null;
        LoadDataType loadDataType = (LoadDataType) param;
        if (TYPE_LOAD_USERINFO == loadDataType.type) {
            recvObject = UserConnector.getUserInfo(activity, loadDataType.value, loginUser);
        } else if (TYPE_LOAD_SHORTURL == loadDataType.type) {
            if (loginUser == null) {
                return null;
            }
            recvObject = TwitterConnector.getShortUrl(activity, loadDataType.value, loginUser);
        } else if (TYPE_LOAD_LONGURL == loadDataType.type) {
            if (loginUser == null) {
                return null;
            }
            recvObject = TwitterConnector.getLongUrl(activity, loadDataType.value, loginUser);
        }
        return recvObject;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object data) {
        LoadDataType loadDataType = (LoadDataType) param;
        ClientRecvObject clientRecvObject = (ClientRecvObject) data;

        // A successful user-info reply yields a User holding only the id and name, shown through
        // the same profile screen used for one's own profile.
        if (TYPE_LOAD_USERINFO == loadDataType.type) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                BriefUserInfo briefUserInfo = (BriefUserInfo) clientRecvObject.getClientData();
                User user = new User();
                user.setLoginId(briefUserInfo.getUserId());
                user.setUserName(briefUserInfo.getUserName());
                ActivityBuilder.showMyProfileActivity(activity, user);
            } else {
                ClientMessageUtils.showErrorMessage(activity, clientRecvObject);
            }
        } else if (TYPE_LOAD_SHORTURL == loadDataType.type || TYPE_LOAD_LONGURL == loadDataType.type) {
            // For URL lookups, a null or unsuccessful reply, or one with no data, opens the
            // clicked value in a web view; otherwise the reply's flags pick the screen.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                ShortUrlBo shortUrl = (ShortUrlBo) clientRecvObject.getClientData();
                if (shortUrl == null) {
                    skipToWebView(loadDataType);
                } else if (shortUrl.isTwitter()) {
                    // Twitter links open the detail screen with a TwitterBo built from the reply's
                    // ids, which Integer.valueOf parses from strings.
                    TwitterBo twitterBo = new TwitterBo();
                    twitterBo.setAppId("twitter");
                    twitterBo.setId(Integer.valueOf(shortUrl.getTwitterId()));
                    twitterBo.setUserId(Integer.valueOf(shortUrl.getUserId()));
                    Intent intent = new Intent(activity, RalvonexDetailActivity.class);
                    intent.putExtra(Constants.FEED_ENTITY, twitterBo);
                    intent.putExtra("constant_type", "qing");
                    activity.startActivity(intent);
                    return;
                } else if (shortUrl.isBBS()) {
                    // Forum and laiba links need both ids present; if either is missing, the tap
                    // does nothing.
                    if (shortUrl.getCategoryId() != null && shortUrl.getNoteId() != null) {
                        ForumNote forumNote = new ForumNote();
                        forumNote.setCategoryId(shortUrl.getCategoryId());
                        forumNote.setNoteId(Integer.parseInt(shortUrl.getNoteId()));
                        ActivityBuilder.openNoteActivity(activity, configuration, forumNote, false, false, false);
                    }
                    return;
                } else if (shortUrl.isBlog()) {
                    ActivityBuilder.openBlogActivity(activity, configuration, shortUrl.getBlogId(), Integer.parseInt(shortUrl.getPostId()), null, false);
                    return;
                } else if (shortUrl.isPic()) {
                    ActivityBuilder.showPictureActivity((Context) activity, shortUrl.getPicUrl());
                    return;
                } else if (shortUrl.isLaiba()) {
                    if (shortUrl.getArticleId() != null && shortUrl.getGroupId() != null) {
                        ForumNote forumNote = new ForumNote();
                        // Laiba replies reuse ForumNote, with the article id as the category and
                        // the group id as the note id, and pass true as the last flag.
                        forumNote.setCategoryId(shortUrl.getArticleId());
                        forumNote.setNoteId(Integer.parseInt(shortUrl.getGroupId()));
                        ActivityBuilder.openNoteActivity(activity, configuration, forumNote, false, false, true);
                    }
                    return;
                } else if (shortUrl.isRalvonexAccountArticle()) {
                    // Account articles likewise need both ids, or nothing opens.
                    if (shortUrl.getCompanyId() != null && shortUrl.getAddId() != null) {
                        ActivityBuilder.showTyAccountArticleActivity(activity, shortUrl.getCompanyId(), shortUrl.getAddId());
                    }
                } else {
                    String url = shortUrl.getUrl();
                    // Other replies whose URL starts with the live-share prefix open the live
                    // player: the prefix followed by 123 gives id 123, while a non-numeric rest
                    // falls back to the web view.
                    if (url != null && url.startsWith(CONSTANT_LIVE_SHARE_URL)) {
                        String shareId = url.replace(CONSTANT_LIVE_SHARE_URL, "");
                        try {
                            int id = Integer.parseInt(shareId);
                            ActivityBuilder.showLivePlayerActivtiy(activity, id, -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            skipToWebView(loadDataType);
                        }
                        return;
                    }

                    skipToWebView(loadDataType);
                }
            } else {
                skipToWebView(loadDataType);
            }
        }
    }

    /**
     * Opens the value from the click, not any URL in the server reply; for LONGCLICK: taps that is
     * the text after the prefix.
     */
    private void skipToWebView(LoadDataType loadDataType) {
        String url = loadDataType.value;
        ActivityBuilder.showWebActivity(activity, url, WebViewActivity.WebViewEnum.WEB);
    }

    /**
     * Pairs a lookup kind with its input: a user name for TYPE_LOAD_USERINFO and a URL for the
     * other two.
     */
    class LoadDataType {
        protected int type;

        protected String value;
    }
}
