/*
 * Routes taps on links inside post text to the matching screen. onUrlClick handles article spans
 * at once by splitting them into a category and a note id. It sends web addresses to a background
 * LoadDataAsyncTaskEx and treats any other text as a user name. The task calls onGetAsyncLoadData
 * with the LoadDataType it was given to run the connector call, then calls
 * onGetAsyncLoadDataCompleted with that same LoadDataType and the result to pick a screen from the
 * resolved ShortUrlBo. When no known target comes back, the tapped address opens in the in-app web
 * view, rate-limited by a static timestamp that all instances share.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvonex.bo.BriefUserInfo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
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

/**
 * 帖子链接实体点击后对应页面跳转的类
 */
public class DefaultNoteUrlClickListener implements OnUrlClickListener, AsyncLoadDataListener {
    private static final String TAG = "DefaultTwitterUrlClickListener";
    private static final String HTTP_PREFIX_FORUM = "http://bbs.ralvonex.cn/list-"; //  天涯论坛的url前缀
    /**
     * Values for LoadDataType.type; the same value selects the connector call in
     * onGetAsyncLoadData and the branch in onGetAsyncLoadDataCompleted.
     */
    private static final int TYPE_LOAD_USERINFO = 1;
    private static final int TYPE_LOAD_SHORTURL = 2;
    private static final int TYPE_LOAD_LONGURL = 3;
    /**
     * Time in milliseconds of the last fallback web page; being static, the 50 ms gap checked at
     * the end of onGetAsyncLoadDataCompleted holds across every listener instance.
     */
    private static long sLastVisitTime = 0;
    private final Configuration configuration;
    private final Activity activity;

    public DefaultNoteUrlClickListener(Activity activity, Configuration configuration) {
        this.activity = activity;
        this.configuration = configuration;
    }

    @Override
    public void onUrlClick(ClickableSpan clickableSpan, View appWidget, String url) {
        // A url containing the image end marker is ignored with no feedback.
        if (url.contains("[imgend]")) {
            return;
        }
        Log.v(TAG, "onTwitterUrlClick-url=" + url);

        // Blank or whitespace-only urls get a toast instead of navigation.
        if (url == null || url.trim().length() == 0) {
            ContextUtils.showToast(activity, activity.getString(R.string.urlisnull));
            return;
        }
        if (clickableSpan instanceof ArticleURLSpan) {
            // Article targets are dash-separated, e.g. "news-123-x" gives category "news" and note
            // 123; fewer than three parts opens nothing, and a second part that is not a decimal
            // integer makes Integer.parseInt throw NumberFormatException.
            String[] news = url.split("-");
            if (news != null && news.length > 2) {
                String categoryId = news[0].substring(0);
                String noteIdString = news[1].substring(0);
                Log.v("itemId", categoryId + " " + noteIdString);
                if (categoryId != null && noteIdString != null) {
                    ForumNote openNote = new ForumNote();
                    openNote.setCategoryId(categoryId);
                    openNote.setNoteId(Integer.parseInt(noteIdString));
                    openNote.setSource("/v/q/read/getFeed");
                    ActivityBuilder.openNoteActivity(activity, configuration, openNote, false, false, false);
                }
            }
        } else {
            // Web addresses are not opened here; they are sent to the server as TYPE_LOAD_SHORTURL
            // so the reply can point to an in-app screen, and the task gets the loading string
            // while it runs.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) {
                LoadDataType loadDataType = new LoadDataType();
                loadDataType.type = TYPE_LOAD_SHORTURL;
                loadDataType.value = url;
                new LoadDataAsyncTaskEx(activity, configuration, this, loadDataType, activity.getString(R.string.loading)).execute();
            } else {
                // Other text is compared with the logged-in user's name: with no login the login
                // screen opens with 2 as its argument, a match opens the user's own profile, and
                // anything else gets the unsupported-link toast.
                User user = LoginUserManager.getLoginUser(configuration);
                if (user == null) { //未登录
                    ActivityBuilder.showLoginActivity(activity, 2);
                    return;
                }
                if (url.equals(user.getUserName())) { //我的用户主页
                    ActivityBuilder.showMyProfileActivity(activity, user);
                    return;
                }
                ContextUtils.showToast(activity, activity.getString(R.string.outurlnotsupport));
            }
        }
    }

    /**
     * Opens a forum module list from a url and returns true only when it did so; the caller falls
     * back to a web page on false. The url is taken to begin with typeName, and only typeName's
     * length is used to skip it, e.g. the prefix followed by "abc-1" yields module id "abc".
     */
    private boolean handleForumUrl(String typeName, String url) {
        if (HTTP_PREFIX_FORUM.equals(typeName) && !TextUtils.isEmpty(url)) {
            int len = typeName.length();
            int index = url.indexOf("-", len);
            // indexOf returns -1 when no dash follows the prefix, so a positive index means a
            // module id was found.
            if (index > 0) {
                String moduleId = url.substring(len, index);
                ForumModule module = new ForumModule();
                module.setId(moduleId);
                ActivityBuilder.showForumModuleActivity(activity, module);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        // A missing login is replaced by an empty User, so the connectors always receive a
        // non-null user.
        User user = LoginUserManager.getLoginUser(configuration);
        if (user == null) {
            user = new User();
        }

        // data is the LoadDataType handed to the task in onUrlClick. An unknown type yields null.
        LoadDataType loadDataType = (LoadDataType) data;
        if (TYPE_LOAD_USERINFO == loadDataType.type) {
            return UserConnector.getUserInfo(activity, loadDataType.value, user);
        } else if (TYPE_LOAD_SHORTURL == loadDataType.type) {
            if (user != null) {
                return TwitterConnector.getShortUrl(activity, loadDataType.value, user);
            }
        } else if (TYPE_LOAD_LONGURL == loadDataType.type) {
            if (user != null) {
                return TwitterConnector.getLongUrl(activity, loadDataType.value, user);
            }
        }
        return null;
    }

    /**
     * 点击链接后的具体跳转
     * 
     * @param data
     * @param result
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        LoadDataType loadDataType = (LoadDataType) data;
        // result is whatever onGetAsyncLoadData returned, so it is null for an unknown type.
        ClientRecvObject obj = (ClientRecvObject) result;
        if (TYPE_LOAD_USERINFO == loadDataType.type) {
            // On success a User is built from the returned brief info and its profile is shown;
            // otherwise showErrorMessage receives obj, which may be null.
            if (obj != null && obj.isSuccess()) {
                BriefUserInfo briefUserInfo = (BriefUserInfo) obj.getClientData();
                User user = new User();
                user.setLoginId(briefUserInfo.getUserId());
                user.setUserName(briefUserInfo.getUserName());
                ActivityBuilder.showMyProfileActivity(activity, user);
            } else {
                ClientMessageUtils.showErrorMessage(activity, obj);
            }
        } else if (TYPE_LOAD_SHORTURL == loadDataType.type || TYPE_LOAD_LONGURL == loadDataType.type) {
            // Each recognised kind opens its screen and returns; a failed call, a null ShortUrlBo
            // or an unrecognised kind falls through to the plain web page below.
            if (obj != null && obj.isSuccess()) {
                ShortUrlBo shortUrlBo = (ShortUrlBo) obj.getClientData();
                if (shortUrlBo != null) {
                    if (shortUrlBo.isTwitter()) {
                        TwitterBo twitter = new TwitterBo();
                        twitter.setAppId("twitter");
                        // Twitter and user ids arrive as strings and are parsed here; the detail
                        // screen gets the entity under Constants.FEED_ENTITY.
                        twitter.setId(Integer.valueOf(shortUrlBo.getTwitterId()));
                        twitter.setUserId(Integer.valueOf(shortUrlBo.getUserId()));
                        Intent intent = new Intent(activity, RalvonexDetailActivity.class);
                        intent.putExtra(Constants.FEED_ENTITY, twitter);
                        intent.putExtra("constant_type", "qing");
                        activity.startActivity(intent);
                        return;
                    } else if (shortUrlBo.isBBS()) {
                        // Forum results open the note when both ids are present; otherwise the url
                        // is tried as a forum module list and then opened as a web page. The
                        // method returns in every case.
                        if (shortUrlBo.getCategoryId() != null && shortUrlBo.getNoteId() != null) {
                            ForumNote openNote = new ForumNote();
                            openNote.setCategoryId(shortUrlBo.getCategoryId());
                            openNote.setNoteId(Integer.parseInt(shortUrlBo.getNoteId()));
                            ActivityBuilder.openNoteActivity(activity, configuration, openNote, false, false, false);
                        } else if (!handleForumUrl(HTTP_PREFIX_FORUM, shortUrlBo.getUrl())) {
                            ActivityBuilder.showWebActivity(activity, shortUrlBo.getUrl(), WebViewActivity.WebViewEnum.WEB);
                        }
                        return;
                    } else if (shortUrlBo.isBlog()) {
                        ActivityBuilder.openBlogActivity(activity, configuration, shortUrlBo.getBlogId(), Integer.parseInt(shortUrlBo.getPostId()), "", false);
                        return;
                    } else if (shortUrlBo.isPic()) {
                        ActivityBuilder.showPictureActivity((Context) activity, shortUrlBo.getPicUrl());
                        return;
                    } else if (shortUrlBo.isLaiba()) {
                        // The article id becomes the category id and the group id becomes the note
                        // id, with the last flag set to true; without both ids nothing opens, but
                        // the method still returns.
                        if (shortUrlBo.getArticleId() != null && shortUrlBo.getGroupId() != null) {
                            ForumNote openNote = new ForumNote();
                            openNote.setCategoryId(shortUrlBo.getArticleId());
                            openNote.setNoteId(Integer.parseInt(shortUrlBo.getGroupId()));
                            ActivityBuilder.openNoteActivity(activity, configuration, openNote, false, false, true);
                        }
                        return;
                    } else if (shortUrlBo.isUser()) {
                        int uid;
                        // A user id of 0 gets the no-user toast; a parse failure is only printed
                        // and falls through to opening the tapped url as a web page.
                        try {
                            uid = Integer.parseInt(shortUrlBo.getUserId());
                            if (uid != 0) {
                                User user = new User();
                                user.setLoginId(uid);
                                ActivityBuilder.showMyProfileActivity(activity, user);
                            } else {
                                ContextUtils.showToast(activity, R.string.nothing_user);
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The fallback opens the tapped url only if more than 50 ms have passed since the last
            // fallback, e.g. two completions 30 ms apart open a single page.
            if (System.currentTimeMillis() - sLastVisitTime > 50) {
                String url = loadDataType.value;
                if (url.contains("changba.com")) {
                    ActivityBuilder.showWebActivity(activity, url, WebViewActivity.WebViewEnum.VIDEO);
                } else {
                    if (url.startsWith("www.")) {
                        url = "http://" + url;
                    }
                    ActivityBuilder.showWebActivity(activity, url, WebViewActivity.WebViewEnum.WEB);
                }
                sLastVisitTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * The request carried through the async task: type is one of the TYPE_LOAD constants, and
     * value is the url or user name it concerns.
     */
    class LoadDataType {
        protected int type;

        protected String value;
    }
}
