/*
 * Handles taps on links and user names inside note content. onUrlClick sorts the tapped text:
 * blank text shows a toast, an "@" mention or a bare name opens a profile, and an http or https
 * link is first resolved as a short URL. Server lookups run through LoadDataAsyncTaskEx with this
 * object as listener and a LoadDataType as parameter; onGetAsyncLoadData makes the request and
 * onGetAsyncLoadDataCompleted gets the same parameter with its result and opens the matching
 * screen.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvonex.bo.BriefUserInfo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.microbbs.SecretMicroBBSUserInfoActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.ShortUrlBo;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.light.ui.RalvonexDetailActivity;

/**
 * URL操作
 */
public class OnNoteContentUrlClickListener implements OnUrlClickListener, AsyncLoadDataListener {

    private static final String TAG = "NoteContentUrlClickListener";
    /**
     * context is cast to Activity on the profile, login, error and secret-user paths, so it must
     * be an Activity whenever those are reached.
     */
    private final Context context;
    private final Configuration configuration;
    /**
     * When true, mentions open the secret microbbs user screen with mMicrobbsBo instead of looking
     * the user up by name.
     */
    private final boolean mIsSeretMicrobbs;
    private final MicrobbsBo mMicrobbsBo;
    private static final int TYPE_LOAD_USERINFO = 1;

    private static final int TYPE_LOAD_SHORTURL = 2;

    public OnNoteContentUrlClickListener(Context context, Configuration configuration, boolean isSeretMicrobbs,
                                         MicrobbsBo bo) {
        this.context = context;
        this.configuration = configuration;
        this.mIsSeretMicrobbs = isSeretMicrobbs;
        mMicrobbsBo = bo;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        // A missing login user is replaced by an empty User so the connectors always receive a
        // non-null user.
        User loginUser = LoginUserManager.getLoginUser(configuration);
        if (loginUser == null) {
            loginUser = new User();
        }
        ClientRecvObject clientRecvObject = null;
        // param is the LoadDataType built in onUrlClick; its type selects the request and value
        // carries the name or URL, and an unknown type returns null.
        LoadDataType loadDataType = (LoadDataType) param;
        int type = loadDataType.type;
        if (TYPE_LOAD_USERINFO == type) {
            clientRecvObject = UserConnector.getUserInfo(context, loadDataType.value, loginUser);

        } else if (TYPE_LOAD_SHORTURL == type) {
            clientRecvObject = TwitterConnector.getShortUrl(context, loadDataType.value, loginUser);
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        LoadDataType loadDataType = (LoadDataType) param;
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        int type = loadDataType.type;
        if (TYPE_LOAD_USERINFO == type) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                BriefUserInfo userInfo = (BriefUserInfo) clientRecvObject.getClientData();
                // A reply with user id 0 and an empty name counts as no such user and ends
                // silently, with neither a profile nor an error message.
                if (userInfo.getUserId() == 0 && TextUtils.isEmpty(userInfo.getUserName())) {
                    return;
                }
                User user = new User();
                user.setLoginId(userInfo.getUserId());
                user.setUserName(userInfo.getUserName());
                ActivityBuilder.showMyProfileActivity((Activity) context, user);
            } else {
                // Reached when the reply is null or reports failure; showErrorMessage receives the
                // possibly null object.
                ClientMessageUtils.showErrorMessage((Activity) context, clientRecvObject);
            }
        } else if (TYPE_LOAD_SHORTURL == type) {
            String url = loadDataType.value;
            // success means "open the raw URL in the web view": it starts true, is cleared once
            // the server returns a ShortUrlBo, and is set again only when that ShortUrlBo matches
            // none of the known kinds. So a failed or empty lookup still opens the link.
            boolean success = true;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                ShortUrlBo shortUrlBo = (ShortUrlBo) clientRecvObject.getClientData();
                if (shortUrlBo != null) {
                    success = false;
                    if (shortUrlBo.isTwitter()) {
                        TwitterBo twitter = new TwitterBo();
                        twitter.setAppId("twitter");

                        // Only the app id, id and user id are filled in; the detail screen gets
                        // this TwitterBo under Constants.FEED_ENTITY with type "qing".
                        twitter.setId(Integer.valueOf(shortUrlBo.getTwitterId()));
                        twitter.setUserId(Integer.valueOf(shortUrlBo.getUserId()));
                        Intent intent = new Intent(context, RalvonexDetailActivity.class);
                        intent.putExtra(Constants.FEED_ENTITY, twitter);
                        intent.putExtra("constant_type", "qing");
                        context.startActivity(intent);
                    } else if (shortUrlBo.isBBS()) {
                        // If either id is null nothing opens, since success is already false.
                        if (shortUrlBo.getCategoryId() != null && shortUrlBo.getNoteId() != null) {
                            ForumNote note = new ForumNote();
                            note.setCategoryId(shortUrlBo.getCategoryId());
                            // The note id text must be a decimal int, e.g. "123" gives note id
                            // 123, or parseInt throws.
                            note.setNoteId(Integer.parseInt(shortUrlBo.getNoteId()));
                            ActivityBuilder.openNoteActivity(context, configuration, note, false, false, false);
                        }

                    } else if (shortUrlBo.isBlog()) {
                        String webUrl = context.getString(R.string.blog_url_for_mobile, shortUrlBo.getPostId());
                        ActivityBuilder.showWebActivity(context, webUrl, WebViewActivity.WebViewEnum.BLOG);

                    } else if (shortUrlBo.isPic()) {
                        ActivityBuilder.showPictureActivity(context, shortUrlBo.getPicUrl());
                    } else if (shortUrlBo.isLaiba()) {
                        if (shortUrlBo.getArticleId() != null && shortUrlBo.getGroupId() != null) {
                            ForumNote note = new ForumNote();
                            // This kind reuses ForumNote: the article id goes into the category
                            // id, the group id parsed as an int into the note id, and the last
                            // openNoteActivity argument is true rather than false.
                            note.setCategoryId(shortUrlBo.getArticleId());
                            note.setNoteId(Integer.parseInt(shortUrlBo.getGroupId()));
                            ActivityBuilder.openNoteActivity(context, configuration, note, false, false, true);
                        }

                    } else {
                        success = true;
                    }
                }
            }
            if (success) {
                // Opens the URL exactly as tapped, not a resolved address.
                ActivityBuilder.showWebActivity(context, url, WebViewActivity.WebViewEnum.WEB);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
    }

    class LoadDataType {

        protected int type;

        protected String value;
    }

    /**
     * 点用户名时跳转到用户资料界面, 点链接时先解析短链接
     */
    @Override
    public void onUrlClick(ClickableSpan clickableSpan, View v, String url) {
        // Blank input such as null, "" or "  " shows the urlisnull toast instead.
        if (url != null && url.trim().length() != 0) {
            boolean isAts = url.startsWith("@");
            if (isAts) // 点用户名后，直接弹出该用户的资料界面。
            {
                if (LoginUserManager.isLogined(configuration)) {
                    // The secret path needs the tapped view's tag to be a NoteComment, otherwise
                    // the tap does nothing; the result returns to the hosting Activity with
                    // request code 105.
                    if (mIsSeretMicrobbs) {
                        Object obj = v.getTag();
                        if (obj != null && obj instanceof NoteComment) {
                            Intent intent = new Intent(context, SecretMicroBBSUserInfoActivity.class);
                            intent.putExtra("constant_data", mMicrobbsBo);
                            intent.putExtra("constant_userid", ((NoteComment) obj).getAuthorId());
                            ((Activity) context).startActivityForResult(intent, 105);
                        }
                    } else {
                        User loginUser = LoginUserManager.getLoginUser(configuration);
                        if (loginUser == null) {
                            return;
                        }
                        // Strips the leading "@", so "@alice" becomes "alice", the name compared
                        // with the login user and sent to the lookup.
                        url = url.substring(1);
                        // Tapping one's own name opens one's own profile directly, without a
                        // server request.
                        if (!url.equals(loginUser.getUserName())) {
                            LoadDataType param = new LoadDataType();
                            param.type = TYPE_LOAD_USERINFO;
                            param.value = url;
                            new LoadDataAsyncTaskEx(context, configuration, this, param, null).execute();
                        } else {
                            ActivityBuilder.showMyProfileActivity((Activity) context, loginUser);
                        }
                    }
                } else {
                    // Logged-out users get the login screen instead, and no lookup is made.
                    ActivityBuilder.showLoginActivity((Activity) context, 2);
                }
            } else {
                // Only these two schemes are resolved as short URLs; any other text, such as
                // "alice", is treated as a user name below.
                boolean isWebUrl = url.startsWith("http://") || url.startsWith("https://");
                if (isWebUrl) {
                    LoadDataType param = new LoadDataType();
                    param.type = TYPE_LOAD_SHORTURL;
                    param.value = url;
                    new LoadDataAsyncTaskEx(context, configuration, this, param, null).execute();
                } else {
                    // A bare name also needs a login, because it is compared with the login user's
                    // name; when logged out the login screen opens and the method returns.
                    User user = LoginUserManager.getLoginUser(configuration);
                    if (user == null) {
                        ActivityBuilder.showLoginActivity((Activity) context, 2);
                        return;
                    }
                    if (url.equals(user.getUserName())) {
                        ActivityBuilder.showMyProfileActivity((Activity) context, user);
                    } else {
                        LoadDataType param = new LoadDataType();
                        param.type = TYPE_LOAD_USERINFO;
                        param.value = url;
                        new LoadDataAsyncTaskEx(context, configuration, this, param, null).execute();
                    }
                }
            }

        } else {
            ContextUtils.showToast(context, context.getString(R.string.urlisnull));
        }
    }
}
