package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.share.NoteShareDialogHelper;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.ui.HotArticleActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.Utils;

/**
 * 处理天涯社区url协议的开放处理类
 */

public class OpenClientModuleUtils {
    /**
     * Handlers cut prefix.length() + 1 characters, so the one character after a prefix is dropped
     * whatever it is, and the URL must be longer than the prefix or substring throws.
     */
    public static final String CLIENT = "client://";
    public static final String CLIENT_FORUM = "client://forum";
    public static final String CLIENT_FORUM_NOTE = "client://forumnote";
    public static final String CLIENT_USERPROFILE = "client://userprofile";
    public static final String CLIENT_SHARE_NOTE = "client://share/note";
    public static final String CLIENT_HOTNOTE = "client://hotnote";
    public static final String CLIENT_MARK_CHANGE = "client://markchange";

    /**
     * CLIENT_SHANG is only the common stem of the routes below; toClientShang tests the longer
     * sub-prefixes, so a URL carrying just this stem is ignored after the network check.
     */
    public static final String CLIENT_SHANG = "client://shang";
    public static final String CLIENT_SHANG_TWITTER = "client://shang/twitter";
    public static final String CLIENT_SHANG_ZHANDUAN = "client://shang/zhanduan";
    public static final String CLIENT_SHANG_BLOG = "client://shang/blog";
    public static final String CLIENT_SHANG_NOTE = "client://shang/note";
    public static final String CLIENT_SHANG_BULU = "client://shang/group";
    public static final String CLIENT_SHANG_USER = "client://shang/user";

    /**
     * hot
     *
     * @param context
     */

    public static void toClientHotnote(final Activity context) {
        // The URL is not consulted at all: an explicit Intent with no extras starts
        // HotArticleActivity.
        context.startActivity(new Intent(context, HotArticleActivity.class));
    }

    /**
     * 解析帖子协议
     *
     * @param context
     * @param url     eg: client://forumnote?categoryId=...&noteId=...&title=...&categoryName=...&author=...&authorId=...
     *                或 client://forumnote?url=...
     * @param config
     */
    public static void toClientNote(Activity context, String url, ConfigurationEx config) {
        // 跳过协议前缀及其后的分隔符
        String params = url.substring(OpenClientModuleUtils.CLIENT_FORUM_NOTE.length() + 1);
        // A url= payload takes over the whole query. Everything after it, including any later '&',
        // is decoded as one value and handed to RalvonexUrlHandler, and no ForumNote is built.
        if (params.startsWith("url=")) {
            params = Utils.decodeURL(params.substring("url=".length()));
            RalvonexUrlHandler ralvonexUrlHandler = new RalvonexUrlHandler(context, config);
            ralvonexUrlHandler.handleUrl(params);
            return;
        }

        // Pieces with an unknown key or without '=' match no branch and are ignored; if a key
        // repeats, the last occurrence wins.
        String[] arrayParams = params.split("&");

        // These defaults reach the ForumNote unchanged for any key that is absent: empty strings
        // and 0 for both ids.
        String categoryId = "";
        int noteId = 0;
        String title = "";
        String categoryName = "";
        String author = "";
        int authorId = 0;
        for (String arrayParam : arrayParams) {
            // categoryId is copied raw, while title, categoryName and author are decoded.
            if (arrayParam.startsWith("categoryId=")) {
                categoryId = arrayParam.substring("categoryId=".length());
            } else if (arrayParam.startsWith("noteId=")) {
                try {
                    // A non-numeric or out-of-range value, for example noteId=abc or a value above
                    // Integer.MAX_VALUE, is logged and leaves noteId at 0.
                    noteId = Integer.parseInt(arrayParam.substring("noteId=".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arrayParam.startsWith("title=")) {
                title = Utils.decodeURL(arrayParam.substring("title=".length()));
            } else if (arrayParam.startsWith("categoryName=")) {
                categoryName = Utils.decodeURL(arrayParam.substring("categoryName=".length()));
            } else if (arrayParam.startsWith("author=")) {
                author = Utils.decodeURL(arrayParam.substring("author=".length()));
            } else if (arrayParam.startsWith("authorId=")) {
                try {
                    authorId = Integer.parseInt(arrayParam.substring("authorId=".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ForumNote forumNote = new ForumNote();
        forumNote.setCategoryId(categoryId);
        forumNote.setNoteId(noteId);
        forumNote.setAuthor(author);
        forumNote.setAuthorId(authorId);
        forumNote.setTitle(title);
        forumNote.setCategoryName(categoryName);
        ActivityBuilder.openNoteActivityFormMoudle(context, config, forumNote);
    }


    /**
     * 打赏
     *
     * @param activity
     * @param url
     */
    public static void toClientShang(Activity activity, String url) {
        // The network is checked before any parsing; when offline, only the noconnectionremind
        // toast appears.
        if (ContextUtils.checkNetworkConnection(activity)) {
            // Each branch strips the matched prefix plus one separator and passes the remaining
            // query to its helper. None of the sub-prefixes is a prefix of another, so the branch
            // order does not change which one matches.
            if (url.startsWith(CLIENT_SHANG_TWITTER)) {
                toClientShangTwitter(activity, url.substring(CLIENT_SHANG_TWITTER.length() + 1));
            } else if (url.startsWith(CLIENT_SHANG_NOTE)) {
                toClientShangNote(activity, url.substring(CLIENT_SHANG_NOTE.length() + 1), false, false);
            } else if (url.startsWith(CLIENT_SHANG_USER)) {
                toClientShangUser(activity, url.substring(CLIENT_SHANG_USER.length() + 1), false);
            } else if (url.startsWith(CLIENT_SHANG_BLOG)) {
                toClientShangBlog(activity, url.substring(CLIENT_SHANG_BLOG.length() + 1));
            } else if (url.startsWith(CLIENT_SHANG_ZHANDUAN)) {
                toClientShangZhanduan(activity, url.substring(CLIENT_SHANG_ZHANDUAN.length() + 1));
            } else if (url.startsWith(CLIENT_SHANG_BULU)) {
                toClientShangBulu(activity, url.substring(CLIENT_SHANG_BULU.length() + 1));
            }
        } else {
            ContextUtils.showToast(activity, R.string.noconnectionremind);
        }
    }

    /**
     * 打赏博客
     *
     * @param activity
     * @param params
     */
    private static void toClientShangBlog(Activity activity, String params) {
        // Blog rewards reuse the note parser with isBlog set, so blog URLs use the same
        // categoryId, noteId, title and author keys.
        toClientShangNote(activity, params, true, false);
    }

    /**
     * 打赏部落
     *
     * @param activity
     * @param params
     */
    private static void toClientShangBulu(Activity activity, String params) {
        // Bulu rewards also reuse the note parser, with only isBulu set.
        toClientShangNote(activity, params, false, true);
    }

    /**
     * 打赏帖子
     *
     * @param activity
     * @param params
     */
    private static void toClientShangNote(Activity activity, String params, boolean isBlog, boolean isBulu) {
        // Only four keys are read here, so authorId or categoryName in the URL never reach the
        // reward note.
        String[] arrayParams = params.split("&");
        String categoryId = "";
        int noteId = 0;
        String title = "";
        String author = "";
        for (String arrayParam : arrayParams) {
            if (arrayParam.startsWith("categoryId=")) {
                categoryId = arrayParam.substring("categoryId=".length());
            } else if (arrayParam.startsWith("noteId=")) {
                try {
                    noteId = Integer.parseInt(arrayParam.substring("noteId=".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arrayParam.startsWith("title=")) {
                title = Utils.decodeURL(arrayParam.substring("title=".length()));
            } else if (arrayParam.startsWith("author=")) {
                author = Utils.decodeURL(arrayParam.substring("author=".length()));
            }
        }

        // The callers set at most one of the two flags: note passes both false, blog passes isBlog
        // and bulu passes isBulu. No field is checked here, so empty or zero values are passed on
        // to rewardNote as they are.
        ForumNotePageList forumNote = new ForumNotePageList();
        forumNote.setCategoryId(categoryId);
        forumNote.setNoteId(noteId);
        forumNote.setAuthor(author);
        forumNote.setTitle(title);
        forumNote.setBlog(isBlog);
        forumNote.setBulu(isBulu);
        RewardHelper.rewardNote(activity, forumNote);
    }

    /**
     * 打赏吧友
     *
     * @param activity
     * @param param    userName=...&userId=...&id=...&title=...
     */
    private static void toClientShangTwitter(Activity activity, String param) {
        // The expected query is userName=...&userId=...&id=...&title=...; userName and title are
        // decoded, and the two ids are parsed as ints.
        String[] arrayParams = param.split("&");
        String userName = "";
        int userId = 0;
        String title = "";
        int id = 0;
        for (String arrayParam : arrayParams) {
            if (arrayParam.startsWith("userName=")) {
                userName = Utils.decodeURL(arrayParam.substring("userName=".length()));
            } else if (arrayParam.startsWith("title=")) {
                title = Utils.decodeURL(arrayParam.substring("title=".length()));
            } else if (arrayParam.startsWith("userId=")) {
                try {
                    userId = Integer.parseInt(arrayParam.substring("userId=".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arrayParam.startsWith("id=")) {
                // A bad number, as in id=x, is logged and leaves id at 0, which the check below
                // then rejects.
                try {
                    id = Integer.parseInt(arrayParam.substring("id=".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // userId, id and userName are all required. For example, userName=a&userId=5 with no id
        // stops here with the nothing_user toast.
        if (userId == 0 || id == 0 || TextUtils.isEmpty(userName)) {
            ContextUtils.showToast(activity, R.string.nothing_user);
            return;
        }
        TwitterBo tb = new TwitterBo();
        tb.setId(id);
        tb.setTitle(Utils.decodeURL(title));
        tb.setUserId(userId);
        tb.setUserName(userName);

        // Only a TwitterBo with nonzero ids and a non-empty userName gets this far.
        RewardHelper.rewardRalvonex(activity, tb);

    }

    /**
     * 打赏用户
     *
     * @param activity
     * @param param    userName=...&userId=...
     * @param flag     true 代表是占断
     */
    private static void toClientShangUser(Activity activity, String param, boolean flag) {
        // The expected query is userName=...&userId=...; any other key is ignored.
        String[] arrayParams = param.split("&");
        String userName = "";
        int userId = 0;
        for (String arrayParam : arrayParams) {
            if (arrayParam.startsWith("userName=")) {
                userName = Utils.decodeURL(arrayParam.substring("userName=".length()));
            } else if (arrayParam.startsWith("userId=")) {
                try {
                    userId = Integer.parseInt(arrayParam.substring("userId=".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A userId of 0, whether missing or unparsable, or an empty userName ends the flow with
        // the nothing_user toast.
        if (userId == 0 || TextUtils.isEmpty(userName)) {
            ContextUtils.showToast(activity, R.string.nothing_user);
            return;
        }

        User user = new User();
        user.setLoginId(userId);
        user.setUserName(userName);
        // flag picks the zhanduan reward. toClientShangZhanduan passes true, while the plain user
        // route from toClientShang passes false.
        if (flag) {
            RewardHelper.rewardZhanDuanUser(activity, user);
        } else {
            RewardHelper.rewardUser(activity, user);
        }
    }

    /**
     * 打赏占断
     *
     * @param activity
     * @param param
     */
    private static void toClientShangZhanduan(Activity activity, String param) {
        toClientShangUser(activity, param, true);
    }

    /**
     * 客户端url协议分享
     *
     * @param activity
     * @param url               eg: client://share/note?categoryId=...&noteId=...&title=...&mobileUrl=...&summary=...
     * @param shareTextExecutor
     */
    public static void toClientShareNote(Activity activity, String url,
                                         WebViewActivity.ShareTextExecutor shareTextExecutor) {

        // The network is checked first, as in toClientShang; when offline, no dialog is built.
        if (ContextUtils.checkNetworkConnection(activity)) {
            String params = url.substring(OpenClientModuleUtils.CLIENT_SHARE_NOTE.length() + 1);
            String[] arrayParams = params.split("&");
            String categoryId = "";
            String mobileUrl = "";
            String title = "";
            String summary = "";
            // noteId stays a string here. It is forwarded exactly as given and is never parsed or
            // replaced with 0.
            String noteId = "";
            for (String arrayParam : arrayParams) {
                if (arrayParam.startsWith("categoryId=")) {
                    // categoryId and noteId are copied raw, while title, mobileUrl and summary are
                    // decoded.
                    categoryId = arrayParam.substring("categoryId=".length());
                } else if (arrayParam.startsWith("noteId=")) {
                    noteId = arrayParam.substring("noteId=".length());
                } else if (arrayParam.startsWith("title=")) {
                    title = Utils.decodeURL(arrayParam.substring("title=".length()));
                } else if (arrayParam.startsWith("mobileUrl=")) {
                    mobileUrl = Utils.decodeURL(arrayParam.substring("mobileUrl=".length()));
                } else if (arrayParam.startsWith("summary=")) {
                    summary = Utils.decodeURL(arrayParam.substring("summary=".length()));
                }
            }
            ShareContent shareContent = new ShareContent(categoryId, noteId, title, mobileUrl,
                    summary);
            ShareDialogHelper.ShareTypeEnum shareType = ShareDialogHelper.ShareTypeEnum.NORMAL;
            // The share type is WEBVIEW only when both ids are empty. For example,
            // title=x&mobileUrl=y gives WEBVIEW, while noteId=7 alone keeps NORMAL.
            if (TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(noteId)) {
                shareType = ShareDialogHelper.ShareTypeEnum.WEBVIEW;
            }

            // The executor is passed through to NoteShareDialogHelper, and the content is attached
            // before showShareDialog is called.
            ShareDialogHelper shareDialogHelper = new NoteShareDialogHelper(activity, shareTextExecutor, shareType);
            shareDialogHelper.setShareContent(shareContent);
            shareDialogHelper.showShareDialog();
        } else {
            ContextUtils.showToast(activity, R.string.noconnectionremind);
        }
    }

    /**
     * 打开用户profile页面
     *
     * @param activity
     * @param url
     */
    public static void toClientUserProfile(Activity activity, String url) {
        // Unlike the reward and share entries, this one has no network check before it parses.
        String params = url.substring(CLIENT_USERPROFILE.length() + 1);
        String[] arrayParams = params.split("&");
        String userName = "";
        int userId = 0;
        for (String arrayParam : arrayParams) {
            if (arrayParam.startsWith("userName=")) {
                userName = Utils.decodeURL(arrayParam.substring("userName=".length()));
            } else if (arrayParam.startsWith("userId=")) {
                try {
                    userId = Integer.parseInt(arrayParam.substring("userId=".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The same rule as the reward user path applies: a nonzero userId and a non-empty
        // userName, or the nothing_user toast.
        if (userId == 0 || TextUtils.isEmpty(userName)) {
            ContextUtils.showToast(activity, R.string.nothing_user);
            return;
        }
        User user = new User();
        user.setLoginId(userId);
        user.setUserName(userName);

        // The User passed on carries only loginId and userName.
        ActivityBuilder.showMyProfileActivity(activity, user);

    }

    /**
     * 打开论坛
     *
     * @param context
     * @param url     eg: client://forum?categoryId=666&categoryName=%E5%A4%A9%E6%B6%
     *                AFAndroid&" + "url=http%253A%252F%252Fwww.baidu.com%252F
     * @param config
     * @return url中的论坛id
     */
    public static String toForum(Activity context, String url, ConfigurationEx config) {
        // Returns the raw categoryId so the caller knows which forum was opened.
        String params = url.substring(OpenClientModuleUtils.CLIENT_FORUM.length() + 1);
        String categoryId = "";
        if (params.startsWith("url=")) {
            params = Utils.decodeURL(params.substring("url=".length()));
            RalvonexUrlHandler ralvonexUrlHandler = new RalvonexUrlHandler(context, config);
            ralvonexUrlHandler.handleUrl(params);
            // After handing off a url= payload, the method returns the still empty categoryId, so
            // the caller gets an empty string, not the target's id.
            return categoryId;
        }

        String[] arrayParams = params.split("&");
        String categoryName = "";
        for (String arrayParam : arrayParams) {
            if (arrayParam.startsWith("categoryId=")) {
                // categoryId is kept undecoded because it is both the ForumModule id and the
                // return value.
                categoryId = arrayParam.substring("categoryId=".length());
            } else if (arrayParam.startsWith("categoryName=")) {
                categoryName = Utils.decodeURL(arrayParam.substring("categoryName=".length()));
            }
        }

        ForumModule forumModule = new ForumModule(categoryId, categoryName);
        ActivityBuilder.showForumModuleActivity(context, forumModule, true);
        return categoryId;
    }

}
