/*
 * Routes links that the app meets, by their fixed URL prefixes, either to native screens (profile,
 * forum list, post, group, wallet, feedback, live player) or to an in-app web view, and falls back
 * to the web view when a link cannot be parsed. Links that need server or database data are packed
 * into a UrlHandlerType and handed to a LoadDataAsyncTaskEx with this handler as listener.
 * onGetAsyncLoadData then fetches a forum module, group info, membership, user info or a resolved
 * short link, and onGetAsyncLoadDataCompleted picks the screen from the type field and from the
 * class of the result. The only state kept between calls is the host activity, the configuration
 * and a lazily built listener for short links.
 */
package cn.ralvonex.light.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.ralvonex.bo.BriefUserInfo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.ModuleTypeEnum;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.facade.login.LoginAsyncHelper;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.HuiliDashang;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.UserIsMircobbsMember;
import cn.ralvonex.light.data.MicrobbsDBDataManager;
import cn.ralvonex.light.data.ModuleMainDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.microbbs.MicroBBSApplyActivity;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.twitter.DefaultTwitterUrlClickListener;
import cn.ralvonex.light.ui.NewFeedbackActivity;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.ui.WalletActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.ShortUrlBo;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.ContextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 天涯URL处理
 */
public class RalvonexUrlHandler implements AsyncLoadDataListener {

    /**
     * Public and used twice in handleSystemMessageUrl: once as the prefix that is tested and once
     * as the page that is opened, so any query on the incoming link is dropped.
     */
    public static final String HTTP_URL_ACHIEVEMENT = "http://www.ralvonex.cn/m/my_level.jsp";
    /**
     * Only used as a prefix test; a match opens a different fixed page with the LEVEL web view
     * type.
     */
    public static final String HTTP_URL_LEVELUP = "http://shang.ralvonex.cn/jsp/v2/knight.html";
    /**
     * Not a URL but a marker type value: it tells both async callbacks that the link must be
     * resolved through the short-link lookup.
     */
    private static final String HTTP_SYSTEM_MESSAGE_URL = "system_url";
    /**
     * HTTP_PREFIX_USER_3, HTTP_PREFIX_USER_TOUCH and HTTP_PREFIX_USER_ADD_MICROBBS all start with
     * this text, so every dispatch method must test those longer prefixes before this one.
     */
    private static final String HTTP_PREFIX_USER = "http://www.ralvonex.cn/";
    private static final String HTTP_PREFIX_TWITTER = "http://tysurl.com/";
    private static final String HTTP_PREFIX_BLOG = "http://blog.ralvonex.cn";
    /**
     * The list prefix ends in a dash, so the forum id is the text between the prefix and the next
     * dash.
     */
    private static final String HTTP_PREFIX_FORUM = "http://bbs.ralvonex.cn/list-";
    /**
     * Post links after this prefix have the form category-noteId[-page].shtml, parsed by the
     * two-argument handlePostUrl.
     */
    private static final String HTTP_PREFIX_POST = "http://bbs.ralvonex.cn/post-";
    private static final String HTTP_PREFIX_BULU = "http://groups.ralvonex.cn/list-";
    private static final String HTTP_PREFIX_BULU_POST = "http://groups.ralvonex.cn/post-";
    /**
     * The query after this prefix carries item= and id= pairs that handlerReplyUrl turns into a
     * note to open.
     */
    private static final String HTTP_REPLY_POST = "http://bbs.ralvonex.cn/go_reply_position.jsp?";

    /**
     * Everything after this prefix is taken as the group id, with no further parsing.
     */
    private static final String HTTP_PREFIX_SERECT_BULU = "http://groups.ralvonex.cn/m/weilun_post.jsp?item=";
    /**
     * Its length is also used to cut the id in the else branches of handleBuluUrl and
     * handleForumUrl, whatever prefix the link really had.
     */
    private static final String HTTP_PREFIX_PUBLIC_BULU = "http://groups.ralvonex.cn/m/list.jsp?item=";
    private static final String HTTP_PREFIX_MOBILE_BULU = "http://groups.ralvonex.cn/m/list-";
    private static final String HTTP_PREFIX_USER_TOUCH = "http://www.ralvonex.cn/m/home.jsp?uid=";
    /**
     * Both the https and the http forms are accepted, but the request type is always stored as
     * this https constant so the callbacks test one value.
     */
    private static final String HTTPS_PREFIX_PASSPORT = "https://passport.ralvonex.cn/loginapi/loginqr.do";
    private static final String HTTP_PREFIX_TOUCH_POST = "http://bbs.ralvonex.cn/m/post-";
    private static final String HTTP_PREFIX_PASSPORT = "http://passport.ralvonex.cn/loginapi/loginqr.do";
    /**
     * Name of a query parameter whose value is a further link; handleUrl unwraps it and dispatches
     * that inner link instead.
     */
    private static final String KEY_URL = "url";

    /**
     * Matched by exact equality, so a query or trailing slash makes it fall through to the
     * short-link lookup.
     */
    private static final String HTTP_FEEDBACK_URL = "http://service.ralvonex.cn/question/list";


    /**
     * Same site without the leading host label; handleMessageUrl tests it only after
     * HTTP_PREFIX_USER, and checks HTTP_PREFIX_USER_4 inside it first.
     */
    private static final String HTTP_PREFIX_USER_2 = "http://ralvonex.cn/";
    private static final String HTTP_PREFIX_TRAVEL = "http://travel.ralvonex.cn/";
    private static final String HTTP_PREFIX_USER_3 = "http://www.ralvonex.cn/n/";
    private static final String HTTP_PREFIX_USER_4 = "http://ralvonex.cn/n/";
    private static final String HTTP_PREFIX_BLOG_YAOQING = "http://blog.ralvonex.cn/blog/";
    /**
     * 添加微吧的链接
     */
    private static final String HTTP_PREFIX_USER_ADD_MICROBBS = "http://www.ralvonex.cn/m/home.jsp?uid=";
    /**
     * 打赏详情页面
     */
    private static final String HTTP_PREFIX_DASHANG_DETAIL = "http://shang.ralvonex.cn/q/dsDetails.do";
    /**
     * 回粒打赏页面
     */
    private static final String HTTP_DASHANG_HUILI = "http://shang.ralvonex.cn/order/index.do";
    private static final String TAG = "RalvonexUrlHandler";
    /**
     * Case-insensitive pattern for any plain http link on a subdomain of a fixed host; matches()
     * needs the whole string to fit, so the path part is required (at least a slash).
     */
    private static final String RALVONEX_EXPRESS = "http://((\\S)*)\\.tianya\\.cn/.*";
    /**
     * Compiled once and shared by all instances; a compiled Pattern may be used from any thread,
     * each call getting its own Matcher.
     */
    private static final Pattern mMicrobbsExpressPatten = Pattern.compile(RALVONEX_EXPRESS, Pattern.CASE_INSENSITIVE);
    /**
     * Used as the context for every intent, dialog, toast, string lookup and database call, and as
     * the target of all startActivity calls.
     */
    private final Activity mActivity;
    private final Configuration mConfiguration;
    /**
     * Built only on the first short link seen by handleMessageUrl and reused after that.
     */
    private DefaultTwitterUrlClickListener mTwitterUrlListener;

    public RalvonexUrlHandler(Activity activity, Configuration configuration) {
        this.mActivity = activity;
        this.mConfiguration = configuration;
    }


    /**
     * Gives the same text as HTTP_PREFIX_MOBILE_BULU followed by the group id and -1.shtml, so id
     * 42 ends in list-42-1.shtml.
     */
    public static String generateMicrobbsUrl(MicrobbsBo microbbs) {
        return "http://groups.ralvonex.cn/m/list-" + microbbs.getId() + "-1.shtml";
    }

    public static String generateUserUrl(User user) {
        return HTTP_PREFIX_USER_TOUCH + user.getLoginId();
    }

    /**
     * The result has the shape handleInviteAddMicrobbsUrl parses: user id up to the first '&' and
     * the key after the first '='.
     */
    public static String generateUserKeyUrl(User user, String key) {
        return HTTP_PREFIX_USER_TOUCH + user.getLoginId() + "&key=" + key;
    }

    /**
     * Pulls the group id out of a list link and queues a load; returns false only when a
     * HTTP_PREFIX_BULU link has no dash after the id.
     */
    private boolean handleBuluUrl(String type, String url) {
        String forum;
        if (HTTP_PREFIX_BULU.equals(type)) {
            // The search starts after the prefix, whose own trailing dash would otherwise be
            // found; for prefix plus "88-1.shtml" the id is "88", and with no dash indexOf gives
            // -1 and the method returns false.
            int dashPos = url.indexOf("-",
                    HTTP_PREFIX_BULU.length());
            if (dashPos <= 0) return false;
            forum = url.substring(HTTP_PREFIX_BULU.length(), dashPos);
        } else {
            forum = url.substring(HTTP_PREFIX_PUBLIC_BULU.length());
        }
        UrlHandlerType urlHandlerType = new UrlHandlerType();
        // The type is always stored as HTTP_PREFIX_BULU, so the completion callback shows the
        // group screen and not the forum screen.
        urlHandlerType.type = HTTP_PREFIX_BULU;
        urlHandlerType.forum = forum;
        urlHandlerType.url = url;
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, urlHandlerType, mActivity.getString(R.string.loading)).execute();
        return true;
    }

    /**
     * Same id extraction as handleBuluUrl but keeps the caller's type, so HTTP_PREFIX_FORUM and
     * HTTP_PREFIX_PUBLIC_BULU links follow different branches in both callbacks.
     */
    private boolean handleForumUrl(String type, String url) {
        String forum;
        if (HTTP_PREFIX_FORUM.equals(type) && !TextUtils.isEmpty(url)) {
            int dashPos = url.indexOf("-",
                    HTTP_PREFIX_FORUM.length());
            if (dashPos <= 0) return false;
            // For prefix plus "funinfo-1.shtml" the forum id is "funinfo".
            forum = url.substring(HTTP_PREFIX_FORUM.length(), dashPos);
        } else {
            // Reached for HTTP_PREFIX_PUBLIC_BULU links, and also for an empty url; everything
            // after that prefix's length becomes the id.
            forum = url.substring(HTTP_PREFIX_PUBLIC_BULU.length());
        }
        UrlHandlerType urlHandlerType = new UrlHandlerType();
        urlHandlerType.type = type;
        urlHandlerType.forum = forum;
        urlHandlerType.url = url;
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, urlHandlerType, mActivity.getString(R.string.loading)).execute();
        return true;
    }

    /**
     * Handles a resolved reward link: reads the merchant number and receiver name from fixed query
     * positions and starts the reward flow. Returns false for other links or when parsing throws,
     * so the caller opens the web page instead.
     */
    private boolean handleHuili(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith(HTTP_DASHANG_HUILI)) {
            try {
                // The split keeps '?' on element 0, so elements 1 and 2 are the second and third
                // parameters; a fixed number of leading characters is cut from each, and a short
                // query makes the indexing throw into the catch.
                String queryString = url.substring(url.indexOf("?"));
                String[] queryStrings = queryString.split("&");
                String merNum = queryStrings[1].substring(7);
                String receiveUserName = URLDecoder.decode(queryStrings[2].substring(8), "utf-8");
                // Without a network only a toast is shown, but true is still returned, so the
                // caller does not fall back to the web view.
                if (ContextUtils.checkNetworkConnection(mActivity)) {
                    HuiliDashang huiliDashang = new HuiliDashang();
                    huiliDashang.setMerNum(merNum);
                    huiliDashang.setReceiveUserName(receiveUserName);
                    RewardHelper.rewardHuiliUser(mActivity, huiliDashang);
                } else {
                    ContextUtils.showToast(mActivity, R.string.noconnectionremind);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Always queues the request and returns true, so the openRalvonexWebView fallback in handleUrl
     * is never reached.
     */
    private boolean handlePassportUrl(String type, String url) {
        UrlHandlerType urlHandlerType = new UrlHandlerType();
        urlHandlerType.type = HTTPS_PREFIX_PASSPORT;
        urlHandlerType.url = url;
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, urlHandlerType, mActivity.getString(R.string.loading)).execute();
        return true;
    }

    /**
     * An empty id after the prefix returns false, and handleUrl then opens the link as a web page.
     */
    private boolean handleSerectBBSUrl(String url) {
        String forum = url.substring(HTTP_PREFIX_SERECT_BULU.length());
        if (TextUtils.isEmpty(forum))
            return false;
        UrlHandlerType urlHandlerType = new UrlHandlerType();
        urlHandlerType.type = HTTP_PREFIX_SERECT_BULU;
        urlHandlerType.forum = forum;
        urlHandlerType.url = url;
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, urlHandlerType, mActivity.getString(R.string.loading)).execute();
        return true;
    }

    /**
     * Treats the rest of the link as a user name and queues a lookup; both HTTP_PREFIX_USER_3 and
     * HTTP_PREFIX_USER_4 are stored as type HTTP_PREFIX_USER_3. An empty name does nothing, and
     * because there is no return value the callers never fall back to a web view.
     */
    private void handleUserNameUrl(String prefix, String url) {
        String userName = url.substring(prefix.length());
        if (TextUtils.isEmpty(userName))
            return;
        UrlHandlerType urlHandlerType = new UrlHandlerType();
        urlHandlerType.type = HTTP_PREFIX_USER_3;
        urlHandlerType.userName = userName;
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, urlHandlerType, mActivity.getString(R.string.loading)).execute();
    }

    /**
     * Opens a profile when the text after the prefix is a numeric id, for example "12345", or a
     * numeric id followed by '&', for example "12345&key=x". Anything else returns false so the
     * caller can open a web page.
     */
    private boolean handleUserUrl(String prefix, String url) {
        String userId = url.substring(prefix.length());
        if (userId == null || userId.length() == 0)
            return false;
        if (TextUtils.isDigitsOnly(userId)) {
            // A digit run beyond the int range makes parseInt throw NumberFormatException, which
            // is not caught here.
            int uid = Integer.parseInt(userId);
            User user = new User();
            user.setLoginId(uid);
            ActivityBuilder.showMyProfileActivity(mActivity, user);
            return true;
        } else {
            // ampPos > 0 needs at least one character before the '&'; text with no '&' at all
            // skips this branch and returns false.
            int ampPos = userId.indexOf("&");
            if (ampPos > 0) {
                String leadingUserId = userId.substring(0, ampPos);
                if (TextUtils.isDigitsOnly(leadingUserId)) {
                    int uid = Integer.parseInt(leadingUserId);
                    User user = new User();
                    user.setLoginId(uid);
                    ActivityBuilder.showMyProfileActivity(mActivity, user);
                    return true;
                } else {
                    openWebView(url, false);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Scans the query pairs in order and opens the note as soon as both item= and id= have been
     * seen. For "item=free&id=99" it opens category "free", note 99; if either is missing it
     * returns false.
     */
    private boolean handlerReplyUrl(String prefix, String url) {
        String replyInfo = url.substring(prefix.length());
        String[] replyInfos = replyInfo.split("&");
        String item = null, id = null;
        for (String data : replyInfos) {
            if (data.startsWith("item=")) {
                item = data.substring(5);
            } else if (data.startsWith("id=")) {
                id = data.substring(3);
            }
            if (item != null && id != null) {
                ForumNote mark = new ForumNote();
                mark.setCategoryId(item);
                // id must be all digits within int range, or parseInt throws out of this method.
                mark.setNoteId(Integer.parseInt(id));
                ActivityBuilder.openNoteActivity(mActivity, mConfiguration, mark, false, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Same prefix test as the first branch of handleUrl, exposed so callers can check before
     * dispatching.
     */
    public final static boolean isPassportUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.startsWith(HTTPS_PREFIX_PASSPORT)
                    || url.startsWith(HTTP_PREFIX_PASSPORT);
        } else {
            return false;
        }
    }

    /**
     * Marks the link as belonging to the site itself, so openWebView chooses between the VIP and
     * RALVONEX page types.
     */
    private void openRalvonexWebView(String url) {
        openWebView(url, true);
    }

    /**
     * Opens WebViewActivity for the link; the page type is VIP for the one exact VIP link,
     * RALVONEX for site links or links that match mMicrobbsExpressPatten, and WEB for anything
     * else.
     */
    private void openWebView(String url, boolean isRalvonexUrl) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("constant_webview_url", url);
        if (isRalvonexUrl) {
            // Exact match with the link that handleSystemMessageUrl rewrites every VIP link to, so
            // that rewrite ends here with the VIP type.
            if ("http://www.ralvonex.cn/m/vip/?f=a".equals(url)) {
                intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.VIP.value());
            } else {
                intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.RALVONEX.value());
            }
        } else {
            if (mMicrobbsExpressPatten.matcher(url).matches()) {
                intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.RALVONEX.value());
            } else {
                intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
            }
        }
        mActivity.startActivity(intent);
    }

    /**
     * Told to a logged-in user who is not a member of a private group: the neutral button opens
     * the apply screen with the group as its extra, and the negative button only closes the
     * dialog.
     */
    private void showApplyDialog(final MicrobbsBo microbbsBo) {
        new AlertDialog.Builder(mActivity).setMessage(R.string.notmembertips)
                .setNeutralButton(R.string.applyjoin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent starter = new Intent(mActivity, MicroBBSApplyActivity.class);
                        starter.putExtra("constant_data", microbbsBo);
                        mActivity.startActivity(starter);
                    }
                }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create().show();
    }

    /**
     * Shows tab 2 of MainActivity, in place when the host already is one, otherwise by starting
     * MainActivity with the tab_index extra.
     */
    private void switchToMyTab() {
        if (mActivity instanceof MainActivity)
            ((MainActivity) mActivity).switchTo(2);
        else {
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.putExtra("tab_index", 2);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Parses an invite link built like generateUserKeyUrl and queues a join request for the given
     * forum. For the remainder "123&key=abc" the uid is "123" and the key is "abc"; if either is
     * empty it returns false.
     */
    public boolean handleInviteAddMicrobbsUrl(String url, String forum) {
        String param = url.substring(HTTP_PREFIX_USER_ADD_MICROBBS.length());
        int ampIndex = param.indexOf("&");
        int equalsIndex = param.indexOf("=");
        // A remainder with no '&' gives index -1 here, and substring then throws
        // StringIndexOutOfBoundsException.
        String uid = param.substring(0, ampIndex);
        // The key is everything after the first '=', including any later parameters.
        String mykey = param.substring(equalsIndex + 1);
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mykey)) {

            UrlHandlerType urlHandlerType = new UrlHandlerType();
            urlHandlerType.type = HTTP_PREFIX_USER_ADD_MICROBBS;
            urlHandlerType.forum = forum;
            urlHandlerType.url = url;
            urlHandlerType.userKey = mykey;
            urlHandlerType.userId = uid;
            new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, urlHandlerType, mActivity.getString(R.string.loading)).execute();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dispatches links from messages. User links try a numeric id and fall back to the site web
     * view, forum and post links go to their parsers, short links go to the short-link listener,
     * and any other link opens in the site web view with an f=a marker added.
     */
    public void handleMessageUrl(String url) {
        Log.v(TAG, "url=" + url);
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(HTTP_PREFIX_USER)) {
                // Tested first because this prefix also starts with HTTP_PREFIX_USER, and
                // user-name links must not reach the numeric-id parser.
                if (url.startsWith(HTTP_PREFIX_USER_3)) {
                    handleUserNameUrl(HTTP_PREFIX_USER_3, url);
                } else if (!handleUserUrl(HTTP_PREFIX_USER, url)) {
                    openRalvonexWebView(url);
                }
            } else if (url.startsWith(HTTP_PREFIX_FORUM)) {
                handleForumUrl(HTTP_PREFIX_FORUM, url);
            } else if (url.startsWith(HTTP_PREFIX_POST)) {
                handlePostUrl(HTTP_PREFIX_POST, url);
            } else if ((url.equals("http://service.ralvonex.cn/question/questionlist.do")) ||  url.startsWith(HTTP_PREFIX_BLOG_YAOQING)) {
                openRalvonexWebView(url);
            } else if (url.startsWith(HTTP_PREFIX_TRAVEL)) {
                openRalvonexWebView(url);
            } else if (url.startsWith(HTTP_PREFIX_USER_2)) {
                if (url.startsWith(HTTP_PREFIX_USER_4)) {
                    handleUserNameUrl(HTTP_PREFIX_USER_4, url);
                } else if (!handleUserUrl(HTTP_PREFIX_USER_2, url)) {
                    openRalvonexWebView(url);
                }
            } else if (url.startsWith(HTTP_PREFIX_TWITTER)) {
                // Created on first use and kept in the field, so later short links reuse the same
                // listener.
                if (mTwitterUrlListener == null) {
                    mTwitterUrlListener = new DefaultTwitterUrlClickListener(mActivity, mConfiguration);
                }
                mTwitterUrlListener.onUrlClick(null, null, url);
            } else {
                // The marker is added only once: "…/a" becomes "…/a?f=a" and "…?x=1" becomes
                // "…?x=1&f=a".
                if (!url.contains("f=a")) {
                    url += url.contains("?") ? "&" : "?";
                    url += "f=a";
                }
                openRalvonexWebView(url);
            }
        }
    }

    /**
     * Returns true as soon as the prefix matches, even when the two-argument parser rejects the
     * rest of the link.
     */
    public boolean handlePostUrl(String url) {
        if (url.startsWith(HTTP_PREFIX_POST)) {
            handlePostUrl(HTTP_PREFIX_POST, url);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dispatches links from system messages: VIP links are first rewritten to one fixed VIP page,
     * known prefixes go to native screens, and any link not recognised is resolved through the
     * short-link lookup in the background.
     */
    public void handleSystemMessageUrl(String url) {
        // The rewritten link starts with HTTP_PREFIX_USER and has no "/t/", so it reaches
        // handleUserUrl, fails the numeric check and opens through openRalvonexWebView with the
        // VIP type.
        if (url.contains("http://www.ralvonex.cn/vip")) {
            url = "http://www.ralvonex.cn/m/vip/?f=a";
        }
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(HTTP_PREFIX_USER)) {
                // For prefix plus "12345/t/678", splitting on '/' gives "http:", "", the host,
                // "12345", "t", "678", so index 3 is the user id and index 5 the item id.
                if (url.contains("/t/")) {
                    // path segments: user id at index 3, twitter id at index 5
                    try {
                        String[] links = url.split("/");
                        Intent intent = new Intent(mActivity, RalvonexDetailActivity.class);
                        TwitterBo twitterBo = new TwitterBo();
                        twitterBo.setUserId(Integer.valueOf(links[3]));
                        twitterBo.setId(Integer.valueOf(links[5]));
                        intent.putExtra(Constants.FEED_ENTITY, twitterBo);
                        intent.putExtra("constant_type", "qing");
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        // A non-numeric or missing segment lands here and the link is handled as
                        // an ordinary user link.
                        if (!handleUserUrl(HTTP_PREFIX_USER, url)) {
                            openRalvonexWebView(url);
                        }
                    }
                } else {
                    if (!handleUserUrl(HTTP_PREFIX_USER, url)) {
                        openRalvonexWebView(url);
                    }
                }
            } else if (url.startsWith(HTTP_PREFIX_FORUM)) {
                handleForumUrl(HTTP_PREFIX_FORUM, url);
            } else if (url.startsWith(HTTP_PREFIX_POST)) {
                handlePostUrl(HTTP_PREFIX_POST, url);
            } else if (url.startsWith(HTTP_PREFIX_DASHANG_DETAIL)) {
                // Links with fenDetail open a fixed wallet detail page as a plain web page; any
                // other reward-detail link opens the native wallet.
                if (url.contains("fenDetail")) {
                    ActivityBuilder.showWebActivity(mActivity, "http://bei.ralvonex.cn/wallet/m/fenDetail.do", WebViewActivity.WebViewEnum.WEB);
                } else {
                    Intent walletIntent = new Intent(mActivity, WalletActivity.class);
                    mActivity.startActivity(walletIntent);
                }
            } else if (url.startsWith(HTTP_PREFIX_BLOG)) {
                // blog links are ignored
            } else if (url.startsWith(HTTP_PREFIX_BULU)) {
                handleBuluUrl(HTTP_PREFIX_BULU, url);
            } else if (url.startsWith(HTTP_PREFIX_BULU_POST)) {
                handlePostUrl(HTTP_PREFIX_BULU_POST, url);
            } else if (url.equals(HTTP_FEEDBACK_URL)) {
                Intent feekbackIntent = new Intent(mActivity, NewFeedbackActivity.class);
                mActivity.startActivity(feekbackIntent);
            } else if (url.startsWith(HTTP_REPLY_POST)) {
                handlerReplyUrl(HTTP_REPLY_POST, url);
            } else if (url.startsWith(RalvonexUrlHandler.HTTP_URL_ACHIEVEMENT)) {
                // Opens the constant and not the incoming link, so any query it carried is
                // dropped.
                ActivityBuilder.showWebActivity(mActivity, RalvonexUrlHandler.HTTP_URL_ACHIEVEMENT, WebViewActivity.WebViewEnum.WEB);
            } else if (url.startsWith(HTTP_URL_LEVELUP)) {
                // Opens a fixed grade page with the LEVEL type, not the incoming link.
                Intent wallet = new Intent(mActivity, WebViewActivity.class);
                wallet.putExtra("constant_webview_url", "http://www.ralvonex.cn/m/grade_my.jsp");
                wallet.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.LEVEL.value());
                mActivity.startActivity(wallet);
            } else {
                // Anything not matched above is handed to the background short-link lookup; the
                // completion callback decides the screen, or opens the link as a web page.
                UrlHandlerType urlHandlerType = new UrlHandlerType();
                urlHandlerType.type = HTTP_SYSTEM_MESSAGE_URL;
                urlHandlerType.url = url;
                // Unlike the other loads, this one passes null as the loading message.
                new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, urlHandlerType, null).execute();
            }
        }
    }

    /**
     * Says whether handleSystemMessageUrl should be offered a link. Blog links return false before
     * the general http test, any other http link returns true, and an https or empty link returns
     * false because the pattern also needs http.
     */
    public boolean handleSystemMessageUrlEnabled(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(HTTP_PREFIX_USER)) {
                return true;
            } else if (url.startsWith(HTTP_PREFIX_FORUM)) {
                return true;
            } else if (url.startsWith(HTTP_PREFIX_POST)) {
                return true;
            } else if (url.equals("http://service.ralvonex.cn/question/questionlist.do")) {
                return true;
            } else if (url.startsWith(HTTP_PREFIX_BLOG)) {
                return false;
            } else if (url.startsWith("http://daily.ralvonex.cn")) {
                return true;
            } else if (url.startsWith("http://")) {
                return true;
            } else if (mMicrobbsExpressPatten.matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches links that are tapped or scanned, in a fixed order where longer prefixes come
     * before the prefixes they extend. A link that is not recognised is either unwrapped from its
     * url= parameter and dispatched again, or opened as an external web page.
     */
    public void handleUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(HTTPS_PREFIX_PASSPORT)
                    || url.startsWith(HTTP_PREFIX_PASSPORT)) {
                if (!handlePassportUrl(HTTPS_PREFIX_PASSPORT, url)) {
                    openRalvonexWebView(url);
                }
            } else if (url.startsWith("http://www.ralvonex.cn/m/show/share/")) {
                ActivityBuilder.showLivePlayerActivtiyFromUrl(mActivity, url);
            } else if (url.startsWith(HTTP_PREFIX_POST)) {
                if (!handlePostUrl(HTTP_PREFIX_POST, url)) {
                    openRalvonexWebView(url);
                }
            } else if (url.startsWith(HTTP_PREFIX_TOUCH_POST)) {
                // Mobile post links are parsed the same way, and handlePostUrl stores their type
                // as HTTP_PREFIX_POST.
                if (!handlePostUrl(HTTP_PREFIX_TOUCH_POST, url)) {
                    openRalvonexWebView(url);
                }
            } else if (url.startsWith(HTTP_PREFIX_PUBLIC_BULU)) {
                if (!handleForumUrl(HTTP_PREFIX_PUBLIC_BULU, url)) {
                    openRalvonexWebView(url);
                }
            } else if (url.startsWith(HTTP_PREFIX_FORUM)) {
                if (!handleForumUrl(HTTP_PREFIX_FORUM, url)) {
                    openRalvonexWebView(url);
                }
            } else if (url.startsWith(HTTP_PREFIX_SERECT_BULU)) {
                // Private groups are only loaded for a logged-in user; guests get the web page.
                if (!LoginUserManager.isLogined(mConfiguration)) {
                    openRalvonexWebView(url);
                } else {
                    if (!handleSerectBBSUrl(url)) {
                        openRalvonexWebView(url);
                    }
                }
            } else if (url.startsWith(HTTP_PREFIX_USER_TOUCH)) {
                if (!handleUserUrl(HTTP_PREFIX_USER_TOUCH, url)) {
                    // Passed as not belonging to the site, so openWebView picks the page type from
                    // the pattern.
                    openWebView(url, false);
                }
            } else if (url.startsWith(HTTP_PREFIX_USER)) {
                if (!handleUserUrl(HTTP_PREFIX_USER, url)) {
                    openWebView(url, false);
                }
            } else {
                // A link like "…?url=X" is dispatched again as X; each level of nesting adds one
                // recursive call.
                HashMap<String, String> params = WidgetUtils.getUrlParams(url);
                if (params.containsKey(KEY_URL)) { // 处理参数中嵌套的URL
                    url = params.get(KEY_URL);
                    handleUrl(url);
                } else {
                    openWebView(url, false);
                }
            }
        }
    }

    /**
     * 获取异步加载的数据
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object params) {
        // Runs the data step for a queued request and returns whatever the completion callback
        // needs to pick a screen; the branch is chosen only by urlHandlerType.type.
        UrlHandlerType urlHandlerType = (UrlHandlerType) params;
        // May be null for a guest: the passport and user-name branches then fall through and
        // return null.
        User masterUser = LoginUserManager.getLoginUser(mConfiguration);
        if (HTTP_SYSTEM_MESSAGE_URL.equals(urlHandlerType.type)) {
            return TwitterConnector.getShortUrl(mActivity, urlHandlerType.url,
                    masterUser);
        } else if (masterUser != null && HTTPS_PREFIX_PASSPORT.equals(urlHandlerType.type)) {
            return TyClientDataUtils.getHttpsServerData(mActivity,
                    urlHandlerType.url, masterUser.getCookie(),
                    null);
        } else if (masterUser != null && HTTP_PREFIX_USER_3.equals(urlHandlerType.type)) {
            return UserConnector.getUserInfo(
                    mActivity,
                    urlHandlerType.userName, masterUser);
        } else if (HTTP_PREFIX_USER_ADD_MICROBBS.equals(urlHandlerType.type)) {
            // userId was checked as non-empty but not as numeric, so a non-numeric id makes
            // Long.valueOf throw.
            return MicrobbsConnector.addByQRCode(
                    mActivity,
                    LoginUserManager.getLoginUser(mConfiguration),
                    urlHandlerType.forum, urlHandlerType.userKey, Long.valueOf(urlHandlerType.userId));
        } else if (HTTP_PREFIX_FORUM.equals(urlHandlerType.type) || HTTP_PREFIX_POST.equals(urlHandlerType.type) || HTTP_PREFIX_SERECT_BULU.equals(urlHandlerType.type) || HTTP_PREFIX_BULU.equals(urlHandlerType.type)|| HTTP_PREFIX_BULU_POST.equals(urlHandlerType.type) || HTTP_PREFIX_PUBLIC_BULU.equals(urlHandlerType.type)) {
            String categoryId = urlHandlerType.forum;
            // For group posts handlePostUrl put the first path segment into noteId, so that number
            // is the id used for the lookup here.
            if (HTTP_PREFIX_BULU_POST.equals(urlHandlerType.type)) {
                categoryId = urlHandlerType.noteId + "";
            }
            // Private groups skip the forum module table and always go to the group lookup.
            if (!HTTP_PREFIX_SERECT_BULU.equals(urlHandlerType.type)) {
                ForumModule moduleRet = ModuleMainDBDataManager.getForumModule(mActivity, categoryId);
                if (moduleRet != null) {
                    return moduleRet;
                }
                // A post whose forum is not cached still returns an empty ForumModule, so the
                // completion callback opens the note directly without a group lookup.
                if (HTTP_PREFIX_POST.equals(urlHandlerType.type)) {
                    return new ForumModule();
                } else if (HTTP_PREFIX_FORUM.equals(urlHandlerType.type)) {
                    // A forum not found locally comes back as a module holding only its id.
                    ForumModule forumModule = new ForumModule();
                    forumModule.setId(categoryId);
                    return forumModule;
                }
            }
            // The database copy is tried first; a successful server answer is stored so the next
            // request for this id is served locally.
            MicrobbsBo microbbsBo = MicrobbsDBDataManager.getMicrobbs(mActivity, categoryId);
            if (microbbsBo == null) {
                ClientRecvObject recvObject = MicrobbsConnector.getMicrobbsInfo(mActivity, categoryId, LoginUserManager.getLoginUser(mConfiguration));
                if (recvObject != null && recvObject.isSuccess()) {
                    microbbsBo = (MicrobbsBo) recvObject.getClientData();
                    MicrobbsDBDataManager.addMicrobbs(mActivity, microbbsBo);
                }
            }
            if (microbbsBo != null) {
                // Membership is only worked out for logged-in users and for groups of type LAIBA;
                // for other groups isMicrobbsMemeber stays null.
                if (masterUser != null) {
                    if (microbbsBo.getModuleType() == ModuleTypeEnum.LAIBA) {
                        // The server check wins when it succeeds, and its answer is written both
                        // to the object and to the database.
                        ClientRecvObject obj = MicrobbsConnector.checkIsMember(mActivity, categoryId, masterUser);
                        if (obj != null && obj.isSuccess()) {
                            UserIsMircobbsMember member = (UserIsMircobbsMember) obj.getClientData();
                            urlHandlerType.isMicrobbsMemeber = member.isUserMicrobbsMember();
                            microbbsBo.setMember(member.isUserMicrobbsMember());
                            MicrobbsDBDataManager.setMicrobbsIsMember(mActivity, categoryId, member.isUserMicrobbsMember());
                        } else if (microbbsBo.getPermission() == MicrobbsBo.PERMISSION_SERECT) {
                            // If the server check fails, a private group counts as joined only
                            // when it is in the user's local list of private groups.
                            if (MicrobbsDBDataManager.getSecretMicrobbs(mActivity, masterUser.getLoginId(), categoryId) != null) {
                                urlHandlerType.isMicrobbsMemeber = true;
                                microbbsBo.setMember(true);
                            } else {
                                urlHandlerType.isMicrobbsMemeber = false;
                            }
                        } else {
                            // The local answer may be null, and then isMicrobbsMemeber stays null
                            // and the group object is left unchanged.
                            Boolean isMember = MicrobbsDBDataManager.isMyMicrobbs(mActivity, masterUser.getLoginId(), masterUser, categoryId);
                            urlHandlerType.isMicrobbsMemeber = isMember;
                            if (isMember != null) {
                                microbbsBo.setMember(isMember);
                            }
                        }
                    }
                }
                return microbbsBo;
            } else {
                // Returned when the group is found neither locally nor on the server; the
                // completion branches check it as a ClientRecvObject.
                return ClientRecvObject.clientRecvObjectDataParseError;
            }
        } else {
            // Other types need no background data, and their completion branches do not read the
            // result.
            return null;
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object params) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object params, Object result) {
        UrlHandlerType urlHandlerType = (UrlHandlerType) params;
        // A resolved short link opens the native screen for its kind; a failed lookup, or a kind
        // handled by no branch, ends in a plain web view of the original link.
        if (HTTP_SYSTEM_MESSAGE_URL.equals(urlHandlerType.type)) {
            ClientRecvObject clientRecvObject;
            String url = urlHandlerType.url;
            clientRecvObject = (ClientRecvObject) result;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                ShortUrlBo shortUrlBo = (ShortUrlBo) clientRecvObject
                        .getClientData();
                if (shortUrlBo != null) {
                    if (shortUrlBo.isTwitter()) {
                        TwitterBo twitterBo = new TwitterBo();
                        twitterBo.setAppId("twitter");
                        // The item and user ids come as strings, and Integer.valueOf throws if
                        // they are not numeric.
                        twitterBo.setId(Integer.valueOf(shortUrlBo
                                .getTwitterId()));
                        twitterBo.setUserId(Integer.valueOf(shortUrlBo
                                .getUserId()));
                        Intent intent = new Intent(mActivity, RalvonexDetailActivity.class);
                        intent.putExtra(Constants.FEED_ENTITY, twitterBo);
                        intent.putExtra("constant_type", "qing");
                        mActivity.startActivity(intent);
                        return;
                    } else if (shortUrlBo.isBBS()) {
                        // With both ids the note opens directly; otherwise the resolved target is
                        // parsed as a forum list link, and if that fails it is opened in the site
                        // web view.
                        if (shortUrlBo.getCategoryId() != null && shortUrlBo.getNoteId() != null) {
                            ForumNote mark = new ForumNote();
                            mark.setCategoryId(shortUrlBo.getCategoryId());
                            mark.setNoteId(Integer.parseInt(shortUrlBo.getNoteId()));
                            ActivityBuilder.openNoteActivity(mActivity, mConfiguration, mark, false, false, false);
                        } else {
                            if (!handleForumUrl(HTTP_PREFIX_FORUM, shortUrlBo.getUrl())) {
                                openRalvonexWebView(shortUrlBo.getUrl());
                            }
                        }
                        return;
                    } else if (shortUrlBo.isBlog()) {
                        ActivityBuilder.openBlogActivity(mActivity, mConfiguration, shortUrlBo.getBlogId(), Integer.parseInt(shortUrlBo.getPostId()), null, false);
                        return;
                    } else if (shortUrlBo.isPic()) {
                        ActivityBuilder.showPictureActivity(mActivity, shortUrlBo.getPicUrl());
                        return;
                    } else if (shortUrlBo.isLaiba()) {
                        // Group posts use getArticleId as the category and getGroupId as the note
                        // number; if either is missing nothing opens, but the method still
                        // returns.
                        if (shortUrlBo.getArticleId() != null && shortUrlBo.getGroupId() != null) {
                            ForumNote mark = new ForumNote();
                            mark.setCategoryId(shortUrlBo.getArticleId());
                            mark.setNoteId(Integer.parseInt(shortUrlBo.getGroupId()));
                            ActivityBuilder.openNoteActivity(mActivity, mConfiguration, mark, false, false, true);
                        }
                        return;
                    }
                }
                // Reached when the result is successful but holds no data or has none of the kinds
                // above; an empty string makes handleHuili return false, so the web view fallback
                // runs.
                if (handleHuili(shortUrlBo != null ? shortUrlBo.getUrl() : "")) {
                    return;
                }
            }
            ActivityBuilder.showWebActivity(mActivity, url, WebViewActivity.WebViewEnum.WEB);
        }
        // A successful QR login confirmation shows a toast, then logs the stored user in again in
        // the background with their saved name and password.
        if (HTTPS_PREFIX_PASSPORT.equals(urlHandlerType.type)) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                ContextUtils.showToast(mActivity,
                        R.string.login_qrcode_successed);
                User user = LoginUserManager.getLoginUser(mConfiguration);
                if (user != null) {
                    String username = user.getUserName();
                    // The saved password is kept in an encoded hex form and is turned back into
                    // plain text before the login call.
                    String password = CompressEncrypt.decrypthexstring(user.getPassword());
                    LoginAsyncHelper asyncHelper = new LoginAsyncHelper(mActivity,
                            mConfiguration, username, password, null, null,
                            null);
                    LoadDataAsyncTaskEx loadDataAsyncLoadHelper = new LoadDataAsyncTaskEx(mActivity,
                            asyncHelper, "reLogin", null);

                    asyncHelper.execute(loadDataAsyncLoadHelper);
                }
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, clientRecvObject);
            }
        }
        // A found user name opens that user's profile with the returned id and name; a failed or
        // empty lookup shows the server error.
        if (HTTP_PREFIX_USER_3.equals(urlHandlerType.type)) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                BriefUserInfo briefUserInfo = (BriefUserInfo) clientRecvObject.getClientData();
                User user = new User();
                user.setLoginId(briefUserInfo.getUserId());
                user.setUserName(briefUserInfo.getUserName());
                ActivityBuilder.showMyProfileActivity(mActivity, user);
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, clientRecvObject);
            }
        }
        // The join request only reports back: a server message on success, an error message
        // otherwise; no screen is opened.
        if (HTTP_PREFIX_USER_ADD_MICROBBS.equals(urlHandlerType.type)) {
            ClientRecvObject recvObject = (ClientRecvObject) result;
            if (recvObject != null && recvObject.isSuccess()) {
                ClientMessageUtils.showServerMessage(mActivity, recvObject);
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, recvObject);
            }
        } else if (HTTP_PREFIX_FORUM.equals(urlHandlerType.type) || HTTP_PREFIX_BULU.equals(urlHandlerType.type) || HTTP_PREFIX_PUBLIC_BULU.equals(urlHandlerType.type)) {
            boolean opened = false;
            if (result != null) {
                if (result instanceof MicrobbsBo) {
                    MicrobbsBo microbbs = (MicrobbsBo) result;
                    if (!HTTP_PREFIX_BULU.equals(urlHandlerType.type) && !HTTP_PREFIX_PUBLIC_BULU.equals(urlHandlerType.type)) {
                        ActivityBuilder.showForumModuleActivity(mActivity, microbbs);
                    } else {
                        ActivityBuilder.showMicroBBSActivity(mActivity, microbbs, urlHandlerType.isMicrobbsMemeber);
                        // Records a usage event whenever a group screen is opened from a link; the
                        // same call is repeated on every path that opens one.
                        UserEventStatistics.stateBaiduEvent(mActivity, R.string.mymicrobbs);
                    }
                    opened = true;
                } else if (result instanceof ForumModule) {
                    ForumModule forumModule = (ForumModule) result;
                    ActivityBuilder.showForumModuleActivity(mActivity, forumModule);
                    opened = true;
                } else if (result instanceof ClientRecvObject) {
                    ClientRecvObject recvObject = (ClientRecvObject) result;
                    if (recvObject.isSuccess()) {
                        MicrobbsBo microbbsBo = (MicrobbsBo) recvObject.getClientData();
                        if (microbbsBo.getModuleType() == ModuleTypeEnum.LAIBA) {
                            ActivityBuilder.showMicroBBSActivity(mActivity, microbbsBo, urlHandlerType.isMicrobbsMemeber);
                            UserEventStatistics.stateBaiduEvent(mActivity, R.string.mymicrobbs);
                        } else {
                            ActivityBuilder.showForumModuleActivity(mActivity, microbbsBo);
                        }
                        opened = true;
                    }
                }
            }
            if (!opened) {
                ContextUtils.showToast(mActivity, R.string.note_empty_microbbs);
            }
        } else if (HTTP_PREFIX_SERECT_BULU.equals(urlHandlerType.type)) {
            boolean opened = false;
            if (result != null) {
                if (result instanceof MicrobbsBo) {
                    MicrobbsBo microbbs = (MicrobbsBo) result;
                    ActivityBuilder.showMicroBBSActivity(mActivity, microbbs, urlHandlerType.isMicrobbsMemeber);
                    opened = true;
                    UserEventStatistics.stateBaiduEvent(mActivity, R.string.mymicrobbs);
                }
            }
            if (!opened) {
                openRalvonexWebView(urlHandlerType.url);
            }
        } else if (HTTP_PREFIX_POST.equals(urlHandlerType.type) || HTTP_PREFIX_BULU_POST.equals(urlHandlerType.type)) {
            boolean find = false;
            if (result != null) {
                if (result instanceof MicrobbsBo) {
                    MicrobbsBo microbbs = (MicrobbsBo) result;
                    // A group counts as private either by its permission code or by a fixed
                    // permission status text compared literally.
                    if (microbbs.getPermission() == MicrobbsBo.PERMISSION_SERECT || "\u79c1\u5bc6".equals(microbbs.getPermissionStatus())) {
                        // A null membership, meaning unknown, is treated here the same as not a
                        // member.
                        if (urlHandlerType.isMicrobbsMemeber != null && urlHandlerType.isMicrobbsMemeber) {
                            ForumNote mark = new ForumNote();
                            mark.setCategoryId(urlHandlerType.forum);
                            mark.setNoteId(urlHandlerType.noteId);
                            ActivityBuilder.openSecretNoteActivity(mActivity, mConfiguration, mark, null, microbbs, false);
                        } else {
                            ActivityBuilder.showMicroBBSActivity(mActivity, microbbs, urlHandlerType.isMicrobbsMemeber);
                            UserEventStatistics.stateBaiduEvent(mActivity, R.string.mymicrobbs);
                        }
                    } else {
                        // markBo is set only when the link carried a numeric page segment, so it
                        // keeps the page and floor to jump to.
                        MarkBo mark = urlHandlerType.markBo;
                        if (mark != null) {
                            ActivityBuilder.openNoteActivity(mActivity, mConfiguration, mark, false, true);
                        } else {
                            ForumNote forumNote = new ForumNote();
                            forumNote.setCategoryId(urlHandlerType.forum);
                            forumNote.setNoteId(urlHandlerType.noteId);
                            ActivityBuilder.openNoteActivity(mActivity, mConfiguration, forumNote, false, true);
                        }
                    }
                    find = true;
                } else if (result instanceof ForumModule) {
                    // A forum module result means the post belongs to an ordinary forum, so the
                    // note opens without any membership check.
                    MarkBo markBo = urlHandlerType.markBo;
                    if (markBo != null) {
                        ActivityBuilder.openNoteActivity(mActivity, mConfiguration, markBo, false, false, false);
                    } else {
                        ForumNote forumNote = new ForumNote();
                        forumNote.setCategoryId(urlHandlerType.forum);
                        forumNote.setNoteId(urlHandlerType.noteId);
                        ActivityBuilder.openNoteActivity(mActivity, mConfiguration, forumNote);
                    }
                    find = true;
                } else if (result instanceof ClientRecvObject) {
                    ClientRecvObject recvObject = (ClientRecvObject) result;
                    if (recvObject.isSuccess()) {
                        MicrobbsBo microbbs = (MicrobbsBo) recvObject.getClientData();
                        if (microbbs.getModuleType() == ModuleTypeEnum.LAIBA) {
                            if (microbbs.getPermission() == MicrobbsBo.PERMISSION_SERECT || "\u79c1\u5bc6".equals(microbbs.getPermissionStatus())) {
                                if (urlHandlerType.isMicrobbsMemeber) {
                                    ForumNote mark = new ForumNote();
                                    mark.setCategoryId(urlHandlerType.forum);
                                    mark.setNoteId(urlHandlerType.noteId);
                                    ActivityBuilder.openSecretNoteActivity(mActivity, mConfiguration, mark, null, microbbs, false);
                                } else if (LoginUserManager.isLogined(mConfiguration)) {
                                    try {
                                        showApplyDialog(microbbs);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                ForumNote forumNote = new ForumNote();
                                forumNote.setCategoryId(urlHandlerType.forum);
                                forumNote.setNoteId(urlHandlerType.noteId);
                                ActivityBuilder.openNoteActivity(mActivity, mConfiguration, forumNote, false, true);
                            }
                        } else {
                            ForumNote mark = new ForumNote();
                            mark.setCategoryId(urlHandlerType.forum);
                            mark.setNoteId(urlHandlerType.noteId);
                            ActivityBuilder.openNoteActivity(mActivity, mConfiguration, mark);
                        }
                        find = true;
                    }
                }
            }
            if (!find) {
                openRalvonexWebView(urlHandlerType.url);
            }
        }
    }

    /**
     * Parses a post link and queues a load, returning false when the link has no '.' after the
     * prefix or too few segments. For HTTP_PREFIX_POST plus "free-12345-3.shtml#7" the segments
     * are "free", "12345", "3": category free, note 12345, page 3, floor 7.
     */
    public boolean handlePostUrl(String type, String url) {
        // format: <prefix><category>-<noteId>[-<page>].shtml
        int dotPos = url.indexOf(".",
                type.length());
        if (dotPos < 0)
            return false;
        // The split covers only the text between the prefix and the first '.', so ".shtml" and any
        // "#" part are left out.
        String[] infos = url.substring(type.length(), dotPos)
                .split("-");
        // Ordinary posts need a numeric second segment (the note id); group posts only need two
        // segments and are parsed with parseInt below, which throws if the first one is not
        // numeric.
        if (!type.equals(HTTP_PREFIX_BULU_POST)) {
            if (infos == null || infos.length < 2
                    || !TextUtils.isDigitsOnly(infos[1]))
                return false;
        } else {
            if (infos == null || infos.length < 2)
                return false;
        }

        UrlHandlerType urlHandlerType = new UrlHandlerType();
        urlHandlerType.type = type;
        // HTTP_PREFIX_TOUCH_POST and any other post prefix are stored as HTTP_PREFIX_POST, so the
        // callbacks only see the two post types.
        if (!type.equals(HTTP_PREFIX_BULU_POST)) {
            urlHandlerType.type = HTTP_PREFIX_POST;
        }

        if (infos.length >= 3 && TextUtils.isDigitsOnly(infos[2])) {
            MarkBo markBo = new MarkBo();
            // Group post links put the note number first and the group id second, so
            // "100-2000-2.shtml" gives note 100 in group 2000, page 2.
            if (type.equals(HTTP_PREFIX_BULU_POST)) {
                markBo.setCategoryId(infos[1]);
                markBo.setNoteId(Integer.parseInt(infos[0]));
            } else {
                markBo.setCategoryId(infos[0]);
                markBo.setNoteId(Integer.parseInt(infos[1]));
            }
            markBo.setMarkPageIndex(Integer.parseInt(infos[2]));
            // Only a part after '#' that is all digits becomes the floor; "#abc" is ignored and
            // the page alone is kept.
            int pos2 = url.indexOf("#", dotPos);
            if (pos2 > 0) {
                String floorStr = url.substring(pos2 + 1);
                if (!TextUtils.isEmpty(floorStr) && TextUtils.isDigitsOnly(floorStr)) {
                    markBo.setMarkFloorId(Integer.parseInt(floorStr));
                }
            }
            urlHandlerType.pageIndex = Integer.parseInt(infos[2]);
            urlHandlerType.markBo = markBo;
        }

        // The same segment order as the markBo above sets forum and noteId, which
        // onGetAsyncLoadData and the completion callback read.
        if (type.equals(HTTP_PREFIX_BULU_POST)) {
            urlHandlerType.forum = infos[1];
            urlHandlerType.noteId = Integer.parseInt(infos[0]);
            urlHandlerType.url = url;
        } else {
            urlHandlerType.forum = infos[0];
            urlHandlerType.noteId = Integer.parseInt(infos[1]);
            urlHandlerType.url = url;
        }
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, urlHandlerType, mActivity.getString(R.string.loading)).execute();
        return true;
    }

    /**
     * Request record passed as the task parameter: the dispatch methods fill the type and the link
     * data, onGetAsyncLoadData adds the membership result, and onGetAsyncLoadDataCompleted reads
     * both to choose a screen.
     */
    private static class UrlHandlerType {
        /**
         * Holds one of the prefix constants or HTTP_SYSTEM_MESSAGE_URL; both callbacks compare it
         * with equals to choose their branch.
         */
        String type;
        String url;
        String forum;
        String userName;
        String userId;
        String userKey;
        /**
         * Boxed so that null can mean membership was never worked out or is unknown, as opposed to
         * a definite no.
         */
        Boolean isMicrobbsMemeber;
        int noteId;
        int pageIndex;
        /**
         * Set only when a post link has a numeric page segment; null means open the note at its
         * start.
         */
        MarkBo markBo;
    }
}
