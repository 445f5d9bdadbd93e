/*
 * Builds and starts the Intents for the app's screens, putting extras under string keys that the
 * target activities read, and launching either directly or for a result with the request codes
 * defined below. Note-opening calls pass through chains of overloads into a private
 * openNormalNoteActivity. That method sends a note to a web view, live player, video player,
 * picture-story or article screen, or the article-detail screen, and then records history. Many
 * launchers first check login, network or user activation, and redirect or show a toast when the
 * check fails. The user lookup, profile and live-room paths load data asynchronously and start the
 * target screen from a callback.
 */
package cn.ralvonex.light.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.BBSReplyReceiver;
import cn.ralvonex.bo.BriefUserInfo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumModuleInfoBo;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.data.HistoryUtils;
import cn.ralvonex.data.ModuleHistoryDBDataManager;
import cn.ralvonex.light.live.player.PlayerActivity;
import cn.ralvonex.light.live.streampusher.StreamPushActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.AuthObjBo;
import cn.ralvonex.light.bo.BlogItem;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.forum.list.ArticleListActivity;
import cn.ralvonex.light.microbbs.MicroBBSActivity;
import cn.ralvonex.light.microbbs.MicroBBSMemberListActivity;
import cn.ralvonex.light.my.profile.MyProfileActivity;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.profile.FriendRequestActivity;
import cn.ralvonex.light.profile.MessageViewActivity;
import cn.ralvonex.light.profile.ProfileEditActivity;
import cn.ralvonex.light.profile.PublishMoodActivity;
import cn.ralvonex.light.profile.ShareToFriendActivity;
import cn.ralvonex.light.profile.UserMoodListActivity;
import cn.ralvonex.light.profile.UserProfileActivity;
import cn.ralvonex.light.profile.UserRelationHelper;
import cn.ralvonex.light.ui.AnchorLiveTerminationActivity;
import cn.ralvonex.light.ui.AnswersActivity;
import cn.ralvonex.light.ui.ArticleActivity;
import cn.ralvonex.light.ui.BigPhotoViewActivity;
import cn.ralvonex.light.ui.BlogHistoryListActivity;
import cn.ralvonex.light.ui.BlogInfoActivity;
import cn.ralvonex.light.ui.BlogViewActivity;
import cn.ralvonex.light.ui.DownloadListActivity;
import cn.ralvonex.light.ui.FastRegisterActivity;
import cn.ralvonex.light.ui.FeedbackActivity;
import cn.ralvonex.light.ui.ForumModuleProfileActivity;
import cn.ralvonex.light.ui.ImageNodeReaderActivity;
import cn.ralvonex.light.ui.IssueNoteActivity;
import cn.ralvonex.light.ui.IssuePriPublishActivity;
import cn.ralvonex.light.ui.IssuePublishActivity;
import cn.ralvonex.light.ui.IssueQuestionActivity;
import cn.ralvonex.light.ui.IssueQuickNoteActivity;
import cn.ralvonex.light.ui.JoinRewardListActivity;
import cn.ralvonex.light.ui.LiveForeShowActivity;
import cn.ralvonex.light.ui.LiveSightListActivity;
import cn.ralvonex.light.ui.LiveTerminationActivity;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.light.ui.MarkAndDownloadActivity;
import cn.ralvonex.light.ui.MarkupActivity;
import cn.ralvonex.light.ui.MarkupUpdatePromptAcitivity;
import cn.ralvonex.light.ui.NewFeedbackActivity;
import cn.ralvonex.light.ui.NewPhotosViewActivity;
import cn.ralvonex.light.ui.NoteHotReplyActivity;
import cn.ralvonex.light.ui.OpenAccountActivity;
import cn.ralvonex.light.ui.PhotosViewActivity;
import cn.ralvonex.light.ui.QuestionsActivity;
import cn.ralvonex.light.ui.RegisterActivity;
import cn.ralvonex.light.ui.ReplyNoteActivity;
import cn.ralvonex.light.ui.RespondentActivity;
import cn.ralvonex.light.ui.ResponderListActivity;
import cn.ralvonex.light.ui.RewardDetailActivity;
import cn.ralvonex.light.ui.RewardListActivity;
import cn.ralvonex.light.ui.RewardObtainListActivity;
import cn.ralvonex.light.ui.RewardPayListActivity;
import cn.ralvonex.light.ui.SettingActivity;
import cn.ralvonex.light.ui.RalvonexAccountArticleActivity;
import cn.ralvonex.light.ui.RalvonexAccountColumnActivity;
import cn.ralvonex.light.ui.RalvonexAuthActivity;
import cn.ralvonex.light.ui.TuShuoActiviy;
import cn.ralvonex.light.ui.UserPostListActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.FollowTyIdsUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.video.play.VideoPlayActiviy;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import com.google.zxing.client.android.QrCodeCaptureActivity;
import com.google.zxing.client.android.QrCodeCaptureActivity2;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity生成类
 */
@SuppressLint("DefaultLocale")
public class ActivityBuilder {


    /**
     * Log tag used by showPostActivity's debug line; the per-branch verbose logs there use their
     * own literal tag.
     */
    private static final String TAG = "ActivityBuilder";


    /**
     * Request codes handed to startActivityForResult; callers compare them in onActivityResult.
     * REPLY is used when showPostActivity opens the reply screen for a BBSReplyReceiver item.
     */
    public final static int ACTIVITY_RESULT_REPLY = 101;
    /**
     * 登录返回码
     */
    public final static int ACTIVITY_RESULT_LOGIN = 102;
    /**
     * Shared by the post, quick-post, question, private-publish and publish launchers, so a single
     * onActivityResult branch in the caller covers all of them.
     */
    public final static int ACTIVITY_RESULT_ISSU_NOTE = 103;
    public final static int ACTIVITY_RESULT_ISSU_MESSAGE = 104;

    public final static int ACTIVITY_RESULT_UPDATEUSERCARD = 105;
    /**
     * Request code used by showProfileActivity when it opens the user profile screen.
     */
    public final static int ACTIVITY_RESULT_SHOW_PROFILE = 106;
    public final static int ACTIVITY_RESULT_MEMBERLIST = 107;

    /**
     * Request code for the hidden-note detail screen opened by showHideNoteContentActivity.
     */
    public final static int ACTIVITY_RESULT_HIDENOTECONTENT = 108;
    public final static int ACTIVITY_RESULT_LOGIN2 = 109;

    /**
     * Request code used by the picture viewers that are started from an Activity, including the
     * image-node reader.
     */
    public final static int ACTIVITY_RESULT_VIEWPIC = 1000;
    public final static int ACTIVITY_RESULT_ABNORMAL_USER_SUCCESS = 1002; // 异常用户成功

    public final static int ACTIVITY_RESULT_EDIT_USER = 1012; // 编辑资料
    public final static int ACTIVITY_RESULT_ACCOUNTMANAGER = 1020;
    /**
     * 忘记密码
     */
    public final static int ACTIVITY_RESULT_FORGET_PWD = 1021;

    /**
     * Nothing here enforces that codes are distinct. Two codes with the same value would be
     * indistinguishable inside one caller's onActivityResult.
     */
    public final static int OTHER_APP_LOGIN_REQUEST_CODE = 2108;

    public final static int BLOG_INFO_REQUEST_CODE = 2109;

    public final static int SCREENSHOT_REQUEST_CODE = 2110;


    /**
     * Used by both registration launchers and also by showRewardDetailActivity, so a caller
     * handling this code may be returning from any of those screens.
     */
    public final static int ACTIVITY_RESULT_REGISTER_SUCCESS = 1001; // 注册

    public final static int ACTIVITY_RESULT_DETAIL = 2106;
    public final static int ACTIVITY_RESULT_SMS_QUICK_LOGIN = 2107;

    public final static int ACTIVITY_RESULT_BIGFAN_COMMENTED = 4106;

    public final static int REQ_CODE_REFRESH_COMMENT = 4101;

    public final static int ACTIVITY_REQUESTCODE_SELECT_FORUM = 4108;

    /**
     * Request code for both showForumModuleProfile overloads.
     */
    public final static int ACTIVITY_RESULT_FORUMMODULE_PROFILE = 4102;

    /**
     * Request code used whenever showForumModuleActivity opens the article list of a forum module.
     */
    public final static int ACTIVITY_RESULT_MARK_FORUM = 4103;

    /**
     * Passed by showLoginActivityForResultOnRewardClick so the caller can resume the reward action
     * after login returns.
     */
    public final static int ACTIVITY_RESULT_REWARD_LOGIN = 4104;

    public final static int ACTIVITY_RESULT_REWARD_ACTIVATE = 4105;

    public final static int ACTIVITY_RESULT_LIVE_LOGIN = 4107;


    /**
     * Request codes for the image crop, capture and pick flows; the values sit in the 3021–3027
     * range plus 4023.
     */
    public final static int ACTIVITY_RESULT_CROP = 4023;
    public final static int ACTIVITY_RESULT_GALLERYPICKUP = 3023;
    public final static int ACTIVITY_RESULT_TAKEPHOTO = 3022;
    public final static int ACTIVITY_RESULT_PHOTOPICKUP = 3021;
    public final static int ACTIVITY_RESULT_PICTUREDEAL = 3024;
    public final static int ACTIVITY_RESULT_DOCUMENTPROVIDER = 3025;
    public final static int ACTIVITY_RESULT_GALLERYMUTILPICKUP = 3026;
    public final static int ACTIVITY_RESULT_TAKEPHOTO_GALLERY = 3027;

    /**
     * 主播直播间上下文
     */
    public static final int LIVE_PLAYER_CONTEXT_NEWMICROBBSTABFRAGMENT = 0;
    //主播直播列表页
    public static final int LIVE_PLAYER_CONTEXT_LIVESIGHTLISTFRAGMENT = 1;
    //视界tab预加载页
    public static final int LIVE_PLAYER_CONTEXT_LIVETABFRAGMENT_PRE = 2;
    //主播直播结束详情页推荐列表
    public static final int LIVE_PLAYER_CONTEXT_LIVETERMINATIONACTIVITY = 4;
    //推送
    public static final int LIVE_PLAYER_CONTEXT_PUSH = 3;

    //通知列表
    public static final int LIVE_PLAYER_CONTEXT_NOTE_STATUS = 5;

    //视界关注列表
    public static final int LIVE_PLAYER_CONTEXT_VISION_FOLLOW_STATUS = 6;
    //论坛关注列表
    public static final int LIVE_PLAYER_CONTEXT_FORUM_FOLLOW_STATUS = 7;


    /**
     * 调用zxing自带的包扫码
     *
     * @param context activity对象
     */
    public static void showBarCodeCaptureActivity(Activity context, int requestCode) {
        // Chooses which capture activity to launch. The alternate activity is chosen only when the
        // SDK is below FROYO and the lowercased brand starts with the fixed prefix; every other
        // device gets the standard one.
        boolean useOldApi = false;
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
                && (android.os.Build.BRAND.toLowerCase().startsWith("moto"))) {
            useOldApi = true;
        }

        Intent intent;
        if (useOldApi) {
            intent = new Intent(context, QrCodeCaptureActivity2.class);
        } else {
            intent = new Intent(context, QrCodeCaptureActivity.class);
        }

        // The scan result comes back to this activity's onActivityResult under the caller's
        // requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用zxing自带的包扫码
     *
     * @param fragment fragment对象
     */
    public static void showBarCodeCaptureActivity(Fragment fragment, int requestCode) {
        // Uses the same device test as the Activity overload, so both overloads pick the same
        // capture activity on a given device.
        boolean useOldApi = false;
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
                && (android.os.Build.BRAND.toLowerCase().startsWith("moto"))) {
            useOldApi = true;
        }

        Intent intent;
        if (useOldApi) {
            // The Intent is built from fragment.getActivity(), so the fragment has to be attached
            // when this is called.
            intent = new Intent(fragment.getActivity(), QrCodeCaptureActivity2.class);
        } else {
            intent = new Intent(fragment.getActivity(), QrCodeCaptureActivity.class);
        }

        // Started through the fragment, so the result is delivered to the fragment's
        // onActivityResult, not only to its host activity.
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * Shortest entry point: it defaults fromIssue to false and ends in the private overload that
     * computes the floor page.
     */
    public static void openNoteActivity(Context context, Configuration config, Entity item) {

        openNoteActivity(context, config, item,
                Boolean.FALSE);
    }

    /**
     * 正常的帖子
     */
    public static void openNoteActivity(Context context, Configuration config, Entity item,
                                        Boolean fromIssue) {
        // Resolves to the private 8-argument overload with addHistory true, no secret or laiba
        // flags and fromTwitter false, so floor-based paging applies.
        openNoteActivity(context, config, item, true, false, false, false, fromIssue.booleanValue());
    }

    /**
     * 打开帖子，非小纸条且非来吧的帖子才添加到记录中
     */
    public static void openNoteActivity(Context context, Configuration config, Entity item,
                                        boolean secretBbs, boolean laiba) {
        // History is kept only for ordinary notes. For example, secretBbs=false and laiba=false
        // give addHistory true, while either flag set gives false. This overload also goes through
        // floor-based paging.
        openNoteActivity(context, config, item, !secretBbs && !laiba, secretBbs, laiba, false, false);
    }

    /**
     * Unlike the 5-argument overload, this one skips the floor-to-page step and passes no page or
     * floor, so the detail screen receives page -1.
     */
    public static void openNoteActivity(Context context, Configuration config, Entity item,
                                        boolean addHistory, boolean secretBbs, boolean laiba) {
        if (item == null) {
            return;
        }
        openNormalNoteActivity(context, config, item, addHistory, secretBbs, laiba);
    }

    /**
     * 打开帖子，有楼层时定位到楼层所在的页
     */
    private static void openNoteActivity(Context context, Configuration config, Entity item,
                                         boolean addHistory, boolean secretBbs, boolean laiba,
                                         boolean fromTwitter, boolean fromIssue) {
        // Shared core for the public overloads that may jump to a floor. It turns a ForumNote's
        // floor into a page number and a floor string before delegating.
        if (item == null) {
            return;
        }
        Integer pageNo;
        String stepStr;
        // Paging applies only when getFloorNumber() is not -1, yet the page is computed from
        // getFloor(). Other entities, and notes without a floor, pass null page and step.
        if (item instanceof ForumNote && ((ForumNote) item).getFloorNumber() != -1) {
            ForumNote forumNote = (ForumNote) item;
            // 每页100楼
            pageNo = (int) Math.ceil(forumNote.getFloor() / 100.0);
            // Example with 100 floors per page: floor 250 gives ceil(2.5) = page 3 and step "250";
            // floor 100 gives page 1; floor 101 gives page 2.
            stepStr = "" + forumNote.getFloor();
        } else {
            pageNo = null;
            stepStr = null;
        }
        openNormalNoteActivity(context, config, item, pageNo, stepStr, addHistory, secretBbs, laiba, fromTwitter,
                false, null, fromIssue);
    }


    /**
     * 只显示键盘，打开的是正常的帖子
     */
    public static void openNoteActivityShowKeyBoard(Context context, Configuration config, Entity item) {
        // Same as a normal open except that the fromTwitter slot is true, so the detail screen
        // receives from_twitter=true. Floor paging still applies.
        openNoteActivity(context, config, item, true, false, false, true, false);
    }

    /**
     * 从版块打开帖子
     */
    public static void openNoteActivityFormMoudle(Context context, Configuration config, Entity item) {
        // Passes fromModule=true and addHistory=true with no page or floor. The floor of a note
        // opened from a module list is therefore never used to pick a page.
        openNormalNoteActivity(context, config, item, null, null, true, false, false, false, true, null, false);
    }

    public static void openNormalNoteActivity(Context context, Configuration config, Entity item,
                                              boolean addHistory, boolean secretBbs, boolean laiba) {
        // No page, floor or auto-reply user name, so the page extra becomes -1 and user_name_at is
        // not set.
        openNormalNoteActivity(context, config, item, null, null, addHistory, secretBbs, laiba, false, false, null, false);
    }

    /**
     * 打开正常的帖子，并且可以指定打开的页码和楼层
     */
    public static void openNormalNoteActivity(Context context, Configuration config, Entity item,
                                              Integer pageNo, String stepStr, boolean addHistory, boolean secretBbs,
                                              boolean laiba, String autoBackUserName) {
        // Lets callers choose the page and floor directly and name a user for the detail screen
        // (user_name_at). This overload adds no twitter, module or issue flags.
        openNormalNoteActivity(context, config, item, pageNo, stepStr, addHistory, secretBbs, laiba, false, false, autoBackUserName, false);
    }

    /**
     * Routing order for a ForumNote: a forward URL goes to live or web; then spread fields may
     * retarget the note; then video; then picture-story or article. Anything left, including every
     * non-ForumNote entity, falls through to ArticleDetailActivity. Every branch that opens a note
     * returns after starting its screen, so each call opens at most one screen.
     */
    private static void openNormalNoteActivity(Context context, Configuration config, Entity item,
                                               Integer pageNo, String stepStr, boolean addHistory, boolean secretBbs,
                                               boolean laiba, boolean fromTwitter, boolean fromModule,
                                               String autoBackUserName, boolean fromIssue) {
        if (item == null) {
            return;
        }
        boolean isForumNote = item instanceof ForumNote;
        boolean fromMarkSelect;
        if (isForumNote) {
            ForumNote forumNote = (ForumNote) item;
            String forwardUrl = forumNote.getForwardURL();
            // 有跳转地址的帖子用网页打开
            if (!TextUtils.isEmpty(forwardUrl)) {
                // Forward-URL notes need a logged-in user. Otherwise login is shown with type 2,
                // which casts context to Activity, and nothing else happens.
                if (!LoginUserManager.isLogined(config)) {
                    showLoginActivity((Activity) context, 2);
                    return;
                }
                try {
                    // On a decode failure the exception is only printed and the raw, undecoded URL
                    // is used from here on.
                    forwardUrl = URLDecoder.decode(forwardUrl, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is true only for a live-share URL with a numeric room id. That case starts
                // the async room lookup, records the module and returns without opening the web
                // view.
                if (showLivePlayerActivtiyFromUrl(context, forwardUrl)) {
                    // The live path records only the note's module, not the note itself, whatever
                    // addHistory says.
                    ForumModule module = new ForumModule();
                    module.setId(forumNote.getCategoryId());
                    module.setName(forumNote.getCategoryName());
                    HistoryUtils.addModuleToHistory(context, module, LoginUserManager.getLoginedUserId(config), 0);
                    return;
                }
                String url = forwardUrl;
                // A substring check: "x?id=1" becomes "x?id=1&f=a", "x" becomes "x?f=a", and any
                // URL already containing "f=a" anywhere is left as it is.
                if (!forwardUrl.contains("f=a")) {
                    url = forwardUrl + (forwardUrl.contains("?") ? "&" : "?") + "f=a";
                }
                // Goes through showWebActivity, which checks the network and may switch the type
                // from WEB to BOOK for the site's own hosts.
                showWebActivity(context, url, WebViewActivity.WebViewEnum.WEB);
                // History is recorded after the screen starts. Ordinary notes use the note
                // history; secret or laiba notes use the buluo history.
                if (addHistory) {
                    if (!secretBbs && !laiba) {
                        HistoryUtils.addNoteToHistory(context, forumNote, LoginUserManager.getLoginedUserId(config));
                    } else {
                        HistoryUtils.addBuluoToHistory(context, forumNote, LoginUserManager.getLoginedUserId(config));
                    }
                }
                // The module is added to history even when addHistory is false, on every
                // forward-URL path that reaches here.
                ForumModule module = new ForumModule();
                module.setId(forumNote.getCategoryId());
                module.setName(forumNote.getCategoryName());
                HistoryUtils.addModuleToHistory(context, module, LoginUserManager.getLoginedUserId(config), 0);
                return;
            }
            // 推广帖子打开实际的帖子
            int spreadArtid = forumNote.getSpreadArtid();
            // A spread note is retargeted in place only when both the spread article id is
            // non-zero and the spread item is non-empty. The caller's object is modified, so the
            // extras and history below use the spread target.
            String spreadItem = forumNote.getSpreadItem();
            if (spreadArtid != 0 && !TextUtils.isEmpty(spreadItem)) {
                forumNote.setCategoryId(spreadItem);
                forumNote.setNoteId(spreadArtid);
            }
            // This source value marks a note picked from the mark-select list; it feeds the
            // FromMarkupUpdate extra further down.
            fromMarkSelect = "v/q/mark/bbsMarkSelect".equals(forumNote.getSource());
            // Either a note type equal to the fixed short-video string, or a video type of
            // "vision" (both compared ignoring case), sends the note to the video player.
            if ("\u77ed\u89c6\u9891".equalsIgnoreCase(forumNote.getNoteType())
                    || "vision".equalsIgnoreCase(forumNote.getVideoType())) {
                Intent intent = new Intent(context, VideoPlayActiviy.class);
                intent.putExtra("constant_note", item);
                context.startActivity(intent);
                if (addHistory) {
                    HistoryUtils.addNoteToHistory(context, forumNote, LoginUserManager.getLoginedUserId(config));
                }
                return;
            }
            // Picture-story is tested before article, so a note flagged as both opens
            // TuShuoActiviy.
            if (forumNote.isTushuo() || forumNote.isArticle()) {
                Intent intent;
                if (forumNote.isTushuo()) {
                    intent = new Intent(context, TuShuoActiviy.class);
                } else {
                    intent = new Intent(context, ArticleActivity.class);
                }
                // NEW_TASK lets this start from a non-Activity context; CLEAR_TOP reuses an
                // existing instance of the target lower in the task instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("constant_note", item);
                context.startActivity(intent);
                if (addHistory) {
                    HistoryUtils.addNoteToHistory(context, forumNote, LoginUserManager.getLoginedUserId(config));
                }
                return;
            }
        } else {
            // Non-ForumNote entities never count as coming from mark-select.
            fromMarkSelect = false;
        }
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        // Only posts opened right after issuing get NEW_TASK|CLEAR_TOP and the constant_issue_flag
        // extra; other opens leave both unset.
        if (fromIssue) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("constant_issue_flag", fromIssue);
        }
        // SENDER_ID is set to 1 only when the caller is the markup screen; the same test also
        // suppresses FromMarkupUpdate below.
        boolean isMarkup = context instanceof MarkupActivity;
        if (isMarkup) {
            intent.putExtra("SENDER_ID", 1);
        }
        intent.putExtra("from_twitter", fromTwitter);
        intent.putExtra("constant_note", item);
        intent.putExtra("constant_secretbbs_flag", secretBbs);
        intent.putExtra("constant_laiba_flag", laiba);
        intent.putExtra("is_from_module", fromModule);
        // CareProvider is set when the caller is the download list, or MarkAndDownloadActivity
        // showing index 1; any other caller leaves the extra absent.
        if (context instanceof DownloadListActivity) {
            intent.putExtra("CareProvider", true);
        }
        if (context instanceof MarkAndDownloadActivity && ((MarkAndDownloadActivity) context).getCurrentIndex() == 1) {
            intent.putExtra("CareProvider", true);
        }
        // FromMarkupUpdate is true only when the caller is not MarkupActivity and either is the
        // update prompt or the note came from mark-select.
        boolean fromMarkupUpdate = context instanceof MarkupUpdatePromptAcitivity || fromMarkSelect;
        intent.putExtra("FromMarkupUpdate", !isMarkup && fromMarkupUpdate);
        // -1 stands for "no page requested", matching the null pageNo from the overloads that skip
        // paging.
        intent.putExtra("redirect_arg_page_no", pageNo == null ? -1 : pageNo.intValue());
        intent.putExtra("redirect_arg_step_str", stepStr);
        // user_name_at is added only for a non-empty name, so an empty string behaves like null.
        if (!TextUtils.isEmpty(autoBackUserName)) {
            intent.putExtra("user_name_at", autoBackUserName);
        }
        context.startActivity(intent);
        // History is recorded after the launch and only for ForumNote items, split between note
        // history and buluo history by the secret and laiba flags.
        if (addHistory && isForumNote) {
            if (!secretBbs && !laiba) {
                HistoryUtils.addNoteToHistory(context, (ForumNote) item, LoginUserManager.getLoginedUserId(config));
            } else {
                HistoryUtils.addBuluoToHistory(context, (ForumNote) item, LoginUserManager.getLoginedUserId(config));
            }
        }
    }

    /**
     * 发帖完成后打开帖子
     */
    public static void openNoteCentActivityFormIssue(Context context, Configuration config, Entity item,
                                                     boolean fromIssue) {
        // Boxes the flag for the Boolean overload, which opens with addHistory true and floor
        // paging.
        openNoteActivity(context, config, item, Boolean.valueOf(fromIssue));
    }

    /**
     * 打开小纸条帖子
     */
    public static void openSecretNoteActivity(Context context, Configuration config, Entity item,
                                              List<Entity> userList, MicrobbsBo microbbsBo, boolean addHistory) {
        // Secret notes set both the secret and laiba flags to true and pass the MicrobbsBo under
        // constant_data.
        if (item == null) {
            return;
        }
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("constant_note", item);
        intent.putExtra("constant_secretbbs_flag", true);
        intent.putExtra("constant_laiba_flag", true);
        intent.putExtra("constant_data", microbbsBo);
        if (userList != null) {
            // userList is cast to ArrayList to be stored as a Serializable extra, so callers have
            // to pass an ArrayList.
            intent.putExtra("secret_note_user_list", (ArrayList<Entity>) userList);
        }
        // Unlike the other note paths, history is written here before the activity is started, and
        // always as buluo history.
        if (addHistory && item instanceof ForumNote) {
            HistoryUtils.addBuluoToHistory(context, (ForumNote) item, LoginUserManager.getLoginedUserId(config));
        }
        context.startActivity(intent);
    }


    /**
     * 打开没有预览图的帖子
     */
    public static void openBLogContentActivity(Context context, Configuration config,
                                               Entity item, boolean addHistory) {
        // Opens a note as a blog (is_blog true) with secret and laiba false and no page or floor
        // extras. Forward URLs, spread fields and note types are not examined.
        if (item == null) {
            return;
        }

        Intent intent = new Intent(context, ArticleDetailActivity.class);

        // The same markup and download-list extras as the normal path, so the detail screen treats
        // these callers alike.
        if (context instanceof MarkupActivity) {
            intent.putExtra("SENDER_ID", 1);
        }

        intent.putExtra("constant_note", item);
        intent.putExtra("constant_secretbbs_flag", false);
        intent.putExtra("constant_laiba_flag", false);

        if (context instanceof DownloadListActivity) {
            intent.putExtra("CareProvider", true);
        }

        intent.putExtra("is_blog", true); // 标识打开的帖子是博客
        context.startActivity(intent);

        // Only ForumNote items are recorded, and into the blog history.
        if (addHistory && item instanceof ForumNote) {// 添加到记录中
            HistoryUtils.addBlogToHistory(context, (ForumNote) item, LoginUserManager.getLoginedUserId(config));
        }
    }

    /***
     * 隐藏帖子启动
     */
    public static void showHideNoteContentActivity(Activity activity, Entity item, int foldCount) {

        // Opens a folded or hidden note for a result under ACTIVITY_RESULT_HIDENOTECONTENT.
        // foldCount is passed through and the page is fixed at -1.
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        // 是否是从twitter过来的
        intent.putExtra("from_twitter", false);
        intent.putExtra("constant_note", item);
        intent.putExtra("constant_secretbbs_flag", false); // 是否是进入小纸条帖子
        intent.putExtra("is_hide", true); // 隐藏帖子标识
        intent.putExtra("is_from_module", false); // 查看从哪个页面过来的
        intent.putExtra("constant_fold_count", foldCount);
        intent.putExtra("redirect_arg_page_no", -1);
        activity.startActivityForResult(intent, ACTIVITY_RESULT_HIDENOTECONTENT);
    }

    /***
     * 根据地址类型打开对应的页面
     */
    public static void displayEntityByNoteUI(Context context, Configuration config, BlogItem blogItem,
                                             String url) {
        // The host prefix is matched case-insensitively on url, but the forum and group branches
        // parse blogItem's content URL, not url. A URL matching no prefix opens in the web view.
        if (url.toLowerCase().startsWith("http://bbs.ralvonex.cn")) { // 子版ID
            UserEventStatistics.stateNewMicroBBSEvent(context, R.string.stat_new_microbbs_blog_item);
            // A null result (a content URL with fewer than three '-' parts) opens nothing. The
            // 6-argument call below adds history without floor paging.
            ForumNote forumNote = convertUrlToForumNote(blogItem.getContentUrl(), false);
            if (forumNote != null) {
                openNoteActivity(context, config, forumNote, true, false, false);
            }
        } else if (url.toLowerCase().startsWith("http://blog.ralvonex.cn")) { // 博客ID
            UserEventStatistics.stateNewMicroBBSEvent(context, R.string.stat_new_microbbs_buluo_item);
            // The content id has to be numeric, or Integer.parseInt throws NumberFormatException
            // here.
            openBlogActivity(context, config, blogItem.getCategoryId(),
                    Integer.parseInt(blogItem.getContentID()), blogItem.getTitle(), false);
        } else if (url.toLowerCase().startsWith("http://groups.ralvonex.cn")) {
            // 小组
            ForumNote forumNote = convertUrlToForumNote(blogItem.getContentUrl(), true);
            if (forumNote != null) {
                openNoteActivity(context, config, forumNote, true, false, true);
            }

        } else { // 内嵌Web页面打开url
            ActivityBuilder.showWebActivity(context, url, WebViewActivity.WebViewEnum.WEB);
        }
    }

    /**
     * Splits on '-' and needs at least three parts, using parts 1 and 2. For example "post-12-345"
     * gives category "12" and note 345, or category "345" and note 12 when isSecretBBS is true. A
     * non-numeric note part throws NumberFormatException.
     */
    public static ForumNote convertUrlToForumNote(String url, boolean isSecretBBS) {
        ForumNote forumNote = null;
        if (!TextUtils.isEmpty(url)) {
            String[] splits = url.split("-");
            if (splits != null && splits.length > 2) {
                String categoryId = splits[1];
                String noteId = splits[2];
                if (categoryId != null && noteId != null) {
                    forumNote = new ForumNote();
                    if (!isSecretBBS) {
                        forumNote.setCategoryId(categoryId);
                        forumNote.setNoteId(Integer.parseInt(noteId));
                    } else {
                        forumNote.setCategoryId(noteId);
                        forumNote.setNoteId(Integer.parseInt(categoryId));
                    }
                }
            }
        }

        return forumNote;
    }

    /**
     * Builds a minimal note from ids and title and opens it as a blog without recording history.
     */
    public static void openBlogActivity(Context context, Configuration config, String categoryId,
                                        int noteId, String title, boolean isSecretBBS) {
        ForumNote forumNote = new ForumNote();
        forumNote.setCategoryId(categoryId);
        forumNote.setNoteId(noteId);
        forumNote.setTitle(title);

        openBLogContentActivity(context, config, forumNote, false);
    }

    /**
     * 打开热门回复
     */
    public static void openHotReplyActivity(Context context, Configuration config, Entity hotNote, Entity note) {
        Intent intent = new Intent(context, NoteHotReplyActivity.class);
        intent.putExtra("constant_note_hot", hotNote);
        intent.putExtra("constant_note_forum", note);
        context.startActivity(intent);
    }

    /**
     * 打开回复者列表
     */
    public static void openResponderListActivity(Context context, ForumNotePageList pageList) {
        Intent intent = new Intent(context, ResponderListActivity.class);
        intent.putExtra("constant_data", pageList);
        context.startActivity(intent);
    }

    /***
     * 启动查看大图
     */
    public static void openBigPhotoViewActivity(Activity context, String url) {
        // Opens a single image, passing only its URL.
        Intent intent = new Intent(context, BigPhotoViewActivity.class);
        intent.putExtra("constant_photo_url", url);
        context.startActivity(intent);
    }

    /***
     * 显示查看图片列表
     */
    public static void showPictureActivity(Activity activity, String url) {
        // Started for a result under ACTIVITY_RESULT_VIEWPIC, unlike the Context overload just
        // below, which starts without one.
        Intent photoIntent = new Intent(activity, PhotosViewActivity.class);
        photoIntent.putExtra("pictureview_data", url);
        activity.startActivityForResult(photoIntent, ACTIVITY_RESULT_VIEWPIC);
    }

    /***
     * 显示查看图片列表
     */
    public static void showPictureActivity(Context context, String url) {
        Intent photoIntent = new Intent(context, PhotosViewActivity.class);
        photoIntent.putExtra("pictureview_data", url);
        context.startActivity(photoIntent);
    }

    /***
     * 显示查看图片列表
     */
    public static void showPictureActivity(Activity activity, String url, List<Entity> list) {
        // -1 leaves the page unspecified, since only values above 0 are forwarded.
        showPictureActivity(activity, url, list, -1);
    }

    /***
     * 显示查看图片列表
     */
    public static void showPictureActivity(Activity activity, String url, List<Entity> list,
                                           int pageIndex) {

        showPictureActivity(activity, url, list, pageIndex, null);
    }

    /***
     * 显示查看图片列表
     */
    public static void showPictureActivity(Activity activity, String url, List<Entity> list,
                                           int pageIndex, String baseUrl) {
        Intent photoIntent = new Intent(activity, PhotosViewActivity.class);
        photoIntent.putExtra("pictureview_data", url);
        // The list is cast to ArrayList for the Serializable extra, so callers have to pass an
        // ArrayList or null.
        photoIntent.putExtra("constant_data", (ArrayList<Entity>) list);

        // Only a page index above 0 is forwarded; 0 or negative leaves constant_pageIndex absent
        // and the viewer uses its own default.
        if (pageIndex > 0) {
            photoIntent.putExtra("constant_pageIndex", pageIndex);
        }
        photoIntent.putExtra("constant_base_url", baseUrl);
        activity.startActivityForResult(photoIntent, ACTIVITY_RESULT_VIEWPIC);
    }


    /***
     * 显示查看图片列表
     *
     * @param pageIndex 表示从第几页展示, 不大于0时不指定
     */
    public static void showPictureActivity(Context context, String url, List<Entity> list,
                                           int pageIndex, String baseUrl) {
        Intent photoIntent = new Intent(context, PhotosViewActivity.class);
        photoIntent.putExtra("pictureview_data", url);
        photoIntent.putExtra("constant_data", (ArrayList<Entity>) list);

        if (pageIndex > 0) {
            photoIntent.putExtra("constant_pageIndex", pageIndex);
        }
        photoIntent.putExtra("constant_base_url", baseUrl);
        context.startActivity(photoIntent);
    }


    /**
     * Defaults fromNoteContent and isPainContent to false and opens the newer photo viewer.
     */
    public static void showPictureActivity(Context context, String url, List<Entity> list,
                                           int pageIndex, String baseUrl,
                                           Entity note) {
        showPictureActivity(context, url, list, pageIndex, baseUrl, note, false, false);
    }

    /***
     * 显示查看图片列表
     *
     * @param pageIndex 表示从第几页展示, 不大于0时不指定
     */
    public static void showPictureActivity(Context context, String url, List<Entity> list,
                                           int pageIndex, String baseUrl, Entity note, boolean fromNoteContent, boolean isPainContent) {
        // Uses NewPhotosViewActivity and additionally passes the owning note and two content
        // flags.
        Intent photoIntent = new Intent(context, NewPhotosViewActivity.class);
        photoIntent.putExtra("pictureview_data", url);
        photoIntent.putExtra("constant_data", (ArrayList<Entity>) list);

        if (pageIndex > 0) {
            photoIntent.putExtra("constant_pageIndex", pageIndex);
        }
        photoIntent.putExtra("constant_base_url", baseUrl);
        photoIntent.putExtra("forum_note", note);
        photoIntent.putExtra("from_note_content", fromNoteContent);
        photoIntent.putExtra("constant_ispaincontent", isPainContent);
        context.startActivity(photoIntent);
    }


    /***
     * 显示图片节点列表
     */
    public static void showImageNodeReaderActivity(Activity activity, String url, List<Entity> list,
                                                   int pageIndex, String baseUrl) {
        // The selected image URL goes under its own key, and the page index follows the same
        // above-zero rule as the picture viewers.
        Intent photoIntent = new Intent(activity, ImageNodeReaderActivity.class);
        photoIntent.putExtra("constant_extra_select_current_image_url", url);
        photoIntent.putExtra("constant_data", (ArrayList<Entity>) list);
        if (pageIndex > 0) {
            photoIntent.putExtra("constant_pageIndex", pageIndex);
        }
        photoIntent.putExtra("constant_base_url", baseUrl);
        activity.startActivityForResult(photoIntent, ACTIVITY_RESULT_VIEWPIC);
    }

    /**
     * 打开web打开地址
     *
     * @param type 地址属于.ralvonex.cn或.laibafile.cn且类型为WEB时改用WebViewEnum.BOOK
     */
    public static void showWebActivity(Context context, String url, WebViewActivity.WebViewEnum type) {
        // Starts without a result; the request code 0 is ignored because forResult is false.
        showWebActivityForResult(context, url, type, false, 0);
    }

    /***
     * 显示发帖
     */
    public static void showPostActivity(Activity context, Entity item) {
        // Defaults both laiba and secretbbs to false.
        showPostActivity(context, item, false, false);
    }

    /***
     * 显示发帖
     */
    public static void showPostActivity(Activity context, Entity item, boolean laiba,
                                        boolean secretbbs) {
        Log.d(TAG, "showPostActivity: " + item);
        // When the user is not logged in, login is shown and the activation check never runs.
        if (context == null) {
            return;
        }
        ConfigurationEx config = ApplicationController.getConfiguration(context);
        if (!LoginUserManager.isLogined(config)) {
            ActivityBuilder.showLoginActivity(context, 2);
            return;
        }
        // Captured before the asynchronous activation check, so the module-history lookup uses the
        // user logged in at call time.
        final int loginUserId = LoginUserManager.getLoginedUserId(config);
        // The activation callback may arrive after the activity has gone, so it holds the activity
        // only weakly and does nothing once it has been collected or the check fails.
        WeakReference<Activity> weakContext = new WeakReference<>(context);
        CheckActivedUtils.checkUserActived(context, config, b -> {
            if (!b || weakContext == null) {
                return;
            }
            Activity activity = weakContext.get();
            if (activity == null) {
                return;
            }

            // Chooses the screen by item type: reply receivers open the reply editor, forum
            // modules open the post editor, and anything else opens the quick-post editor.
            if (item instanceof BBSReplyReceiver) {
                Log.v("showPostActivity", "ReplyNoteActivity");

                Intent intent = new Intent(activity, ReplyNoteActivity.class);
                intent.putExtra("constant_data", item);
                intent.putExtra("constant_laiba_flag", laiba);
                intent.putExtra("constant_secretbbs_flag", secretbbs);
                activity.startActivityForResult(intent, ACTIVITY_RESULT_REPLY);
            } else if (item instanceof ForumModule) {
                Log.v("showPostActivity", "IssueNoteActivity");
                Intent intent = new Intent(activity, IssueNoteActivity.class);
                intent.putExtra("constant_data", item);
                intent.putExtra("constant_laiba_flag", laiba);
                intent.putExtra("constant_secretbbs_flag", secretbbs);
                activity.startActivityForResult(intent, ACTIVITY_RESULT_ISSU_NOTE);
            } else {
                Log.v("showPostActivity", "IssueQuickNoteActivity");

                Intent intent = new Intent(activity, IssueQuickNoteActivity.class);
                // For quick posts the target module is the first entry from the user's module
                // history. When the history is empty, a default module with id "water" and a fixed
                // name is used.
                List<Entity> moduleList = ModuleHistoryDBDataManager.getModuleListByNoEntityList(activity, null, loginUserId, 1);

                ForumModule module;
                if (moduleList != null && moduleList.size() > 0) {
                    module = (ForumModule) moduleList.get(0);
                } else {
                    module = new ForumModule();
                    module.setId("water");
                    module.setName("\u704c\u6c34\u4e13\u533a");
                }
                intent.putExtra("constant_data", module);
                activity.startActivityForResult(intent, ACTIVITY_RESULT_ISSU_NOTE);
            }
        });

    }

    /**
     * 显示站内信
     */
    public static void showIssueMessageActivity(Activity context, int toId, String toName,
                                                int requestCode) {
        // Defaults isFriend to false; a negative requestCode starts the message screen without
        // expecting a result.
        showIssueMessageActivity(context, toId, toName, requestCode, false);
    }

    /**
     * 显示站内信
     */
    public static void showIssueMessageActivity(Activity context, int toId, String toName,
                                                int requestCode, boolean isFriend) {

        Intent intent = new Intent(context, MessageViewActivity.class);
        intent.putExtra("constant_userid", toId);
        intent.putExtra("constant_username", toName);
        intent.putExtra("profile_friend_flag", isFriend);
        // A negative request code means the caller wants no result back.
        if (requestCode < 0) {
            context.startActivity(intent);
        } else {
            context.startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Like the 5-argument overload, and also passes the blacklist flag to the message screen.
     */
    public static void showIssueMessageActivity(Activity context, int toId, String toName,
                                                int requestCode, boolean isFriend, boolean isBlacklist) {

        Intent intent = new Intent(context, MessageViewActivity.class);
        intent.putExtra("constant_userid", toId);
        intent.putExtra("constant_username", toName);
        intent.putExtra("profile_friend_flag", isFriend);
        intent.putExtra("profile_blacklist_flag", isBlacklist);
        if (requestCode < 0) {
            context.startActivity(intent);
        } else {
            context.startActivityForResult(intent, requestCode);
        }

    }

    /***
     * 显示用户信息
     *
     * @param forumUser 用户名
     */
    public static void showUserProfileActivity(Context context, final String forumUser) {

        // The network check comes before the login check, so an offline user sees the
        // no-connection toast even when not logged in.
        if (!ContextUtils.checkNetworkConnection(context)) {
            ContextUtils.showToast(context, R.string.noconnectionremind);
            return;
        }
        if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(context))) {
            ActivityBuilder.showLoginActivity((Activity) context, 2);
            return;
        }

        // Looks the user up by name. On success with a non-zero id, it opens the non-editable
        // profile through showMyProfileActivity. A zero id or no data shows a toast, and a failed
        // or null response shows the error message. context has to be an Activity for these casts.
        AsyncLoadDataListener loadData =
                new AsyncLoadDataListener() {

                    @Override
                    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
                        ClientRecvObject clientResult = (ClientRecvObject) result;
                        if (clientResult != null && clientResult.isSuccess()) {

                            BriefUserInfo user = (BriefUserInfo) clientResult.getClientData();
                            if (user != null && user.getUserId() != 0) {
                                User tmpUser = new User();
                                tmpUser.setLoginId(user.getUserId());
                                tmpUser.setUserName(user.getUserName());
                                ActivityBuilder.showMyProfileActivity((Activity) context, tmpUser);
                            } else {
                                ContextUtils.showToast(context, R.string.nothing_user);
                            }
                        } else {
                            ClientMessageUtils.showErrorMessage((Activity) context, clientResult);
                        }

                    }

                    @Override
                    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {
                        User user = LoginUserManager.getLoginUser(ApplicationController
                                .getConfiguration(context));
                        // Looks the named user up using the currently logged-in user.
                        return UserConnector.getUserInfo(context, forumUser, user);
                    }

                    @Override
                    public void onGetAsyncLoadDataCanceled(Object param) {
                    }
                };

        // The task is built with the loading string and then started; the completion callback
        // receives this method's return value.
        LoadDataAsyncTaskEx loadTask = new LoadDataAsyncTaskEx(context, loadData, null, context.getString(R.string
                .loading));
        loadTask.execute();
    }

    /***
     * 打开直播排行列表页面
     */
    public static void showLiveSightListActivity(final Context context, List<Entity> richerRankingList, int page) {
        // Redirects to login by casting context to Activity, so callers without a login session
        // have to pass an Activity.
        if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(context))) {
            ActivityBuilder.showLoginActivity((Activity) context, 2);
            return;
        }

        Intent intent = new Intent(context, LiveSightListActivity.class);
        // The ranking list is cast to ArrayList for the Serializable extra, so it has to be an
        // ArrayList or null.
        intent.putExtra("richer_ranking", (ArrayList<Entity>) richerRankingList);
        intent.putExtra("ranking_page", page);
        context.startActivity(intent);
    }

    /***
     * 打开主播直播页
     *
     * @param roomId      主播的用户id
     * @param contextType 打开直播页的入口，-1表示不统计入口
     */
    public static void showLivePlayerActivtiy(final Context context, final int roomId, final int contextType) {
        //对主要入口添加统计
        if (contextType != LIVE_PLAYER_CONTEXT_NEWMICROBBSTABFRAGMENT) {
            // Entry statistics for the non-home entries. For example, contextType -1 (used by the
            // URL path) matches none of these and records nothing here, yet still reaches the
            // viewer-enter event below.
            if (contextType == LIVE_PLAYER_CONTEXT_LIVETABFRAGMENT_PRE) {
                UserEventStatistics.stateLiveEvent(context, R.string.stat_live_tab_pre_click);
            } else if (contextType == LIVE_PLAYER_CONTEXT_PUSH) {
                UserEventStatistics.stateLiveEvent(context, R.string.stat_live_start_push_click);
            } else if (contextType == LIVE_PLAYER_CONTEXT_VISION_FOLLOW_STATUS) {
                UserEventStatistics.stateVisionEvent(context, R.string.stat_vision_follow_list_click_live);
            } else if (contextType == LIVE_PLAYER_CONTEXT_FORUM_FOLLOW_STATUS) {
                UserEventStatistics.stateVisionEvent(context, R.string.stat_forum_follow_list_click_live);
            }
        }


        // Recorded before the network, login and own-room checks, so it counts even attempts that
        // are then stopped.
        UserEventStatistics.stateLiveEvent(context, R.string.stat_live_viewer_enter);

        if (!ContextUtils.checkNetworkConnection(context)) {
            ContextUtils.showToast(context, R.string.noconnectionremind);
            return;
        }

        ConfigurationEx config = ApplicationController.getConfiguration(context);
        if (!LoginUserManager.isLogined(config)) {
            showLoginActivity((Activity) context, 2);
            return;
        }
        int loginId = LoginUserManager.getLoginedUserId(config);
        // Viewers cannot enter their own room: the room id is compared with the logged-in user id
        // and a toast is shown instead.
        if (loginId == roomId) {
            ContextUtils.showToast(context, R.string.can_not_see_myselg);
            return;
        }

        AsyncLoadDataListener loadData = new AsyncLoadDataListener() {

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {
                return getBaseRoomeInfo(context, roomId);
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object param) {
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object param, Object result) {
                // Routing by live status: REST opens the viewer end screen (liveStatus 0),
                // ANNOUNCE opens the preview screen, and any other status opens the player. A
                // failed or null response shows the error message through an Activity cast.
                ClientRecvObject clientResult = (ClientRecvObject) result;
                if (clientResult != null && clientResult.isSuccess()) {
                    AnchorRoomBaseInfo anchorRoom = (AnchorRoomBaseInfo) clientResult.getClientData();

                    LiveRoomBo liveRoomBo = (LiveRoomBo) anchorRoom.getLiveRoomBo();
                    if (liveRoomBo.getLiveStatus() == LiveRoomBo.REST_STATUS) {//已结束
                        openLiveOverActivity(context, anchorRoom, true, 0);
                    } else if (liveRoomBo.getLiveStatus() == LiveRoomBo.ANNOUNCE_STATUS) {//预告
                        if (contextType == LIVE_PLAYER_CONTEXT_NEWMICROBBSTABFRAGMENT) {
                            UserEventStatistics.stateLiveEvent(context, R.string.stat_live_home_notice);
                        }
                        openLiveForeshowActivity(context, anchorRoom);
                    } else { //直播中
                        // Only PLAYING from the home tab gets the extra home-tab statistic;
                        // playback and PLAYING both get the combined playing-and-playback event.
                        if (liveRoomBo.getLiveStatus() == LiveRoomBo.PLAYING_STATUS) {
                            if (contextType == LIVE_PLAYER_CONTEXT_NEWMICROBBSTABFRAGMENT) {
                                UserEventStatistics.stateLiveEvent(context, R.string.stat_live_home_tab_playing);
                            }
                        }
                        UserEventStatistics.stateLiveEvent(context, R.string.stat_live_playing_and_playback);
                        play(clientResult);
                    }
                } else {
                    ClientMessageUtils.showErrorMessage((Activity) context, clientResult);
                }
            }

            // Passes the fetched AnchorRoomBaseInfo to the player under "baseroom".
            private void play(ClientRecvObject cro) {
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("baseroom", (AnchorRoomBaseInfo) cro.getClientData());
                context.startActivity(intent);
            }
        };
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(context, loadData, null,
                context.getString(R.string.loading));
        task.execute();
    }

    /**
     * 打开主播直播页
     */
    public static boolean showLivePlayerActivtiyFromUrl(final Context context, String url) {
        // Only URLs with the fixed share prefix are handled. For example prefix+"123" starts room
        // 123 with contextType -1 and returns true, meaning the lookup has started, not that the
        // player opened.
        if (!url.startsWith("http://www.ralvonex.cn/m/show/share/")) {
            return false;
        } else {
            // A non-numeric remainder (such as a trailing query) makes parseInt throw; the
            // exception is printed and false is returned, so the caller falls back to the web
            // view.
            String roomId = url.replace("http://www.ralvonex.cn/m/show/share/", "");
            try {
                ActivityBuilder.showLivePlayerActivtiy(context, Integer.parseInt(roomId), -1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Fetches the room's base info on behalf of the logged-in user; the returned object is
     * expected to be a ClientRecvObject in the completion callback.
     */
    @Nullable
    private static Object getBaseRoomeInfo(Context context, int roomId) {
        ConfigurationEx configuration = ApplicationController.getConfiguration(context);
        User user = LoginUserManager.getLoginUser(configuration);
        return LiveConnector.getAnchorRoomBaseInfo(context, roomId, user);
    }

    /***
     * 预告页面
     */
    public static void openLiveForeshowActivity(final Context context, AnchorRoomBaseInfo data) {

        // The preview screen gets the whole room info under constant_data.
        Intent intent = new Intent(context, LiveForeShowActivity.class);
        intent.putExtra("constant_data", data);
        context.startActivity(intent);
    }

    /***
     * 主播结束页
     */
    public static void openLiveOverActivity(Context context, AnchorRoomBaseInfo data, boolean showLianmai) {
        // The 3-argument overload defaults liveStatus to 1, which opens the anchor's end screen
        // rather than the viewer's.
        openLiveOverActivity(context, data, showLianmai, 1);
    }

    /***
     * 直播结束页
     *
     * @param liveStatus 0 打开观众的结束页，其它打开主播的结束页
     */
    public static void openLiveOverActivity(Context context, AnchorRoomBaseInfo data, boolean showLianmai, int liveStatus) {

        Intent intent = null;
        // 0 selects the viewer end screen; any other value selects the anchor end screen. The
        // value is also passed on as extra_live_status.
        if (liveStatus == 0) {
            intent = new Intent(context, LiveTerminationActivity.class);
        } else {
            intent = new Intent(context, AnchorLiveTerminationActivity.class);
        }
        // Stored inverted: showLianmai=true puts false under boolean_value.
        intent.putExtra("boolean_value", !showLianmai);
        intent.putExtra("constant_data", data);
        intent.putExtra("extra_live_status", liveStatus);
        context.startActivity(intent);
    }

    /***
     * 去主播直播页面
     */
    public static void openLiveRoom(final Context context) {

        // Loads the logged-in user's own room, keyed by their login id. The push screen is started
        // from inside the load step when the lookup succeeds, so the completion callback has
        // nothing to do, and a failure shows nothing.
        AsyncLoadDataListener loadData = new AsyncLoadDataListener() {

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {
                ConfigurationEx configuration = ApplicationController.getConfiguration(context);

                User loginUser = LoginUserManager.getLoginUser(configuration);
                ClientRecvObject clientResult = LiveConnector.getAnchorRoomBaseInfo(context, loginUser.getLoginId(), loginUser);
                if (clientResult != null && clientResult.isSuccess()) {
                    startLive(clientResult);
                }
                return clientResult;
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object param) {
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object param, Object result) {
            }

            private void startLive(ClientRecvObject cro) {
                // the anchor's own room goes to the push screen, as a viewer's goes to the player
                Intent intent = new Intent(context, StreamPushActivity.class);
                intent.putExtra("baseroom", (AnchorRoomBaseInfo) cro.getClientData());
                context.startActivity(intent);
            }
        };
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(context, loadData, null,
                context.getString(R.string.loading));
        task.execute();
    }

    /**
     * 去主播认证
     */
    public static void showRalvonexAuth(Activity activity, AuthObjBo data) {
        // The statistic is recorded after the auth screen has been started.
        Intent intent = new Intent(activity, RalvonexAuthActivity.class);
        intent.putExtra("constant_data", data);
        activity.startActivity(intent);
        UserEventStatistics.stateLiveEvent(activity, R.string.stat_live_auth_start);
    }

    /**
     * 显示登录页面
     */
    public static void showLoginActivity(Activity activity, int loginType) {
        // Plain login with no result expected; the login type chooses what the login screen shows.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("show_login_type", loginType);
        activity.startActivity(intent);
    }

    /***
     * 用户打赏点击时，去登录
     */
    public static void showLoginActivityForResultOnRewardClick(Activity activity) {
        // Login type 2, with the reward request code so the caller knows the reward flow triggered
        // it.
        showLoginActivityForResult(activity, 2, ACTIVITY_RESULT_REWARD_LOGIN);
    }

    /**
     * resultCode is used as the request code. login_result=true tells the login screen that the
     * caller is waiting for a result.
     */
    public static void showLoginActivityForResult(Activity activity, int loginType, int resultCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("show_login_type", loginType);
        intent.putExtra("login_result", true);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * The fragment variant routes the result to the fragment's onActivityResult.
     */
    public static void showLoginActivityForResult(Fragment fragment, int loginType, int resultCode) {
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        intent.putExtra("show_login_type", loginType);
        intent.putExtra("login_result", true);
        fragment.startActivityForResult(intent, resultCode);
    }

    /**
     * 在新任务中显示登录页面
     */
    public static void showLoginActivity(Context context, int loginType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("show_login_type", loginType);
        // NEW_TASK lets this start from a non-Activity Context such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 显示登录页面，并带上数据地址
     */
    public static void showLoginActivity(Activity activity, int loginType, Uri data) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("show_login_type", loginType);
        // The Uri is attached as the Intent's data for the login screen to read.
        intent.setData(data);
        activity.startActivity(intent);
    }


    /**
     * <p>显示登录页面，并带上登录后要打开的数据</p>
     *
     * @param context       activity
     * @param data          参数
     * @param isLaiba       是否laiba
     * @param isSecretCouch 是否小纸条
     */
    public static void showLoginActivity(Context context, Entity data, boolean isLaiba, boolean isSecretCouch) {
        // Carries the entity to reopen after login, with login type 2 and the caller's laiba and
        // secret flags.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("show_login_type", 2);
        intent.putExtra("constant_data", data);
        intent.putExtra("constant_laiba_flag", isLaiba);
        intent.putExtra("constant_secretbbs_flag", isSecretCouch);
        context.startActivity(intent);
    }

    /**
     * <p>显示登录页面，并带上登录后要打开的数据</p>
     */
    public static void showLoginActivity(Context context, Entity data) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Login type 6 instead of 2, with both flags fixed to false.
        intent.putExtra("show_login_type", 6);
        intent.putExtra("constant_data", data);
        intent.putExtra("constant_laiba_flag", false);
        intent.putExtra("constant_secretbbs_flag", false);
        context.startActivity(intent);
    }


    /***
     * 去微论坛
     */
    public static void showMicroBBSActivity(Context context, MicrobbsBo microbbsBo, Boolean isMember) {
        Intent intent = new Intent(context, MicroBBSActivity.class);
        intent.putExtra("constant_data", microbbsBo);
        // A null isMember leaves the extra absent so the target can tell "unknown" from false; a
        // non-null value is unboxed.
        if (isMember != null) {
            intent.putExtra("microbbs_ismember", (boolean) isMember);
        }
        context.startActivity(intent);
    }

    /***
     * 查看会员列表
     */
    public static void showMicroBBSMemberListActivity(Context context, MicrobbsBo microbbsBo) {
        Intent intent = new Intent(context, MicroBBSMemberListActivity.class);
        // Only the MicroBBS id is passed, so microbbsBo has to be non-null.
        intent.putExtra("constant_data", microbbsBo.getId());
        context.startActivity(intent);
    }

    /**
     * 打开论坛模块
     */
    public static void showForumModuleProfile(Context context, String data, CYAdvertisement advertisement) {
        // Both overloads cast context to Activity to start for a result; the module is given
        // either by id string or as ForumModuleInfoBo under the same key.
        Intent intent = new Intent(context, ForumModuleProfileActivity.class);
        intent.putExtra("constant_data", data);
        intent.putExtra("constant_value", advertisement);
        ((Activity) context).startActivityForResult(intent, ACTIVITY_RESULT_FORUMMODULE_PROFILE);
    }

    /**
     * 打开论坛模块
     */
    public static void showForumModuleProfile(Context context, ForumModuleInfoBo bo, CYAdvertisement advertisement) {
        Intent intent = new Intent(context, ForumModuleProfileActivity.class);
        intent.putExtra("constant_data", bo);
        intent.putExtra("constant_value", advertisement);
        ((Activity) context).startActivityForResult(intent, ACTIVITY_RESULT_FORUMMODULE_PROFILE);
    }

    /**
     * 打开论坛版块
     */
    public static void showForumModuleActivity(Activity activity, ForumModule module) {
        // Defaults to recording history with no launch flags and value 0.
        showForumModuleActivity(activity, module, true);
    }

    /**
     * 打开论坛版块
     *
     * @param flag 启动标识
     */
    public static void showForumModuleActivity(Activity activity, ForumModule module, boolean isHistory, int flag) {
        // value defaults to 0.
        showForumModuleActivity(activity, module, isHistory, flag, 0);
    }

    /**
     * 打开论坛版块
     *
     * @param flag  启动标识
     * @param value 传给版块页面的值
     */
    public static void showForumModuleActivity(Activity activity, ForumModule module, boolean isHistory, int flag,
                                               int value) {
        int loginUserId = LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(activity));
        Intent intent = new Intent(activity, ArticleListActivity.class);
        // 设置版块页面的启动模式
        if (flag > 0) {
            intent.setFlags(flag);
        }
        intent.putExtra("constant_data", module);
        intent.putExtra("constant_value", value);
        // 打开论坛
        activity.startActivityForResult(intent, ACTIVITY_RESULT_MARK_FORUM);

        // The module is recorded under the login user id read before the launch; not logged in
        // passes whatever id the manager returns.
        if (isHistory) {// 添加到记录中
            HistoryUtils.addModuleToHistory(activity, module, loginUserId, 0);
        }
    }

    /**
     * flag defaults to 0, which keeps the default launch mode.
     */
    public static void showForumModuleActivity(Activity activity, ForumModule module, boolean isHistory) {
        showForumModuleActivity(activity, module, isHistory, 0);
    }

    /***
     * 显示意见反馈
     */
    public static void showFeedbackActivity(Activity context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /***
     * 显示意见反馈
     */
    public static void showNewFeedbackActivity(Activity context) {
        Intent intent = new Intent(context, NewFeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Settings are reachable only when logged in; otherwise login type 2 is shown.
     */
    public static void showOptionActivity(Activity context) {

        if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(context))) {
            ActivityBuilder.showLoginActivity(context, 2);
            return;
        }
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }


    /***
     * 打开用户激活页面
     */
    public static void showUserActivateActivity(Context context) {

        // The activation URL comes from the stored settings and opens in the web view as type
        // ACTIVE.
        String activeURL = ConfigurationFactory.getSetting(context).getActiveUrl();
        Intent intent = new Intent(context, WebViewActivity.class);
        // NEW_TASK allows starting from a non-Activity context; the for-result variant below
        // leaves it out and starts from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("constant_webview_url", activeURL);
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.ACTIVE.value());

        context.startActivity(intent);
    }


    /***
     * 打开用户激活页面，并等待返回结果
     */
    public static void showUserActivateActivityForResult(Activity context, int resultCode) {

        String activeURL = ConfigurationFactory.getSetting(context).getActiveUrl();
        Intent intent = new Intent(context, WebViewActivity.class);

        intent.putExtra("constant_webview_url", activeURL);
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.ACTIVE.value());
        context.startActivityForResult(intent, resultCode);
    }


    /***
     * 完善注册信息
     */
    public static void showUserCompleteRegisterActivity(Activity context) {
        // Both registration screens report back under ACTIVITY_RESULT_REGISTER_SUCCESS.
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivityForResult(intent, ACTIVITY_RESULT_REGISTER_SUCCESS);
    }

    /***
     * 快速注册
     */
    public static void showUserRegisterActivity(Activity context) {
        Intent intent = new Intent(context, FastRegisterActivity.class);
        context.startActivityForResult(intent, ACTIVITY_RESULT_REGISTER_SUCCESS);
    }

    /***
     * 通用提问模式
     */
    public static void showQuestionActivity(Activity context, Entity item) {
        // General question mode: login is required, and the result comes back under
        // ACTIVITY_RESULT_ISSU_NOTE with secret and laiba false.
        if (context == null) {
            return;
        }
        if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(context))) {
            ActivityBuilder.showLoginActivity(context, 2);
            return;
        }
        Intent intent = new Intent(context, IssueQuestionActivity.class);
        intent.putExtra("constant_data", item);
        intent.putExtra("constant_laiba_flag", false);
        intent.putExtra("constant_secretbbs_flag", false);
        context.startActivityForResult(intent, ACTIVITY_RESULT_ISSU_NOTE);
    }

    /***
     * 向指定的回答者提问
     */
    public static void showQuestionActivity(Activity context, int respondentId, int respondentMoney,
                                            String respondentName) {
        // Asking a specific respondent passes their id, price and name and starts without a
        // result, unlike the general overload.
        if (context == null) {
            return;
        }
        if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(context))) {
            ActivityBuilder.showLoginActivity(context, 2);
            return;
        }
        Intent intent = new Intent(context, IssueQuestionActivity.class);
        intent.putExtra("respondent_id", respondentId);
        intent.putExtra("respondent_money", respondentMoney);
        intent.putExtra("respondent_name", respondentName);
        context.startActivity(intent);
    }

    /***
     * 显示回答列表
     */
    public static void showAnswersActivity(Activity context) {
        Intent intent = new Intent(context, AnswersActivity.class);
        context.startActivity(intent);
    }

    /***
     * 显示提问列表
     */
    public static void showQuestionsActivity(Activity context) {
        // Opens the questions list on tab index 0.
        showQuestionsActivity(context, 0);
    }

    /***
     * 显示提问列表
     */
    public static void showQuestionsActivity(Activity context, int defaultIndex) {
        Intent intent = new Intent(context, QuestionsActivity.class);
        intent.putExtra(Constants.CONSTANT_CUR_PAGE_ITEM, defaultIndex);
        context.startActivity(intent);
    }

    /***
     * 显示回答用户
     */
    public static void showResondentActivity(Activity context) {
        Intent intent = new Intent(context, RespondentActivity.class);
        context.startActivity(intent);
    }

    /***
     * 开通账户
     */
    public static void showOpenAccountActivity(Context context, User user) {
        Intent intent = new Intent(context, OpenAccountActivity.class);
        intent.putExtra("constant_data", user);
        context.startActivity(intent);
    }

    /***
     * 显示用户的帖子列表
     */
    public static void showUserPostListActivity(Activity context, Integer user, String text) {
        Intent intent = new Intent(context, UserPostListActivity.class);
        // The account id is passed as a boxed Integer, so a null user gives a null extra.
        intent.putExtra("ralvonex_account_id", user);
        intent.putExtra("ralvonex_account_title", text);
        context.startActivity(intent);
    }

    /***
     * 显示博客
     */
    public static void showBlogListActivity(Context context, Entity entity) {
        Intent intent = new Intent(context, BlogViewActivity.class);
        intent.putExtra("extra_blog_entity", entity);
        context.startActivity(intent);
    }

    /**
     * 显示博客历史列表
     */
    public static void showBlogInfoHistoryActivity(Context context, String title, String id, int type) {
        Intent intent = new Intent(context, BlogHistoryListActivity.class);
        intent.putExtra("extra_blog_title", title);
        intent.putExtra("extra_blog_category_id", id);
        intent.putExtra("extra_blog_category_type", type);
        context.startActivity(intent);
    }

    /**
     * 显示博客信息
     */
    public static void showBlogInfoActivity(Activity context, String id, int type, boolean attention,
                                            int requestCode) {
        Intent intent = new Intent(context, BlogInfoActivity.class);
        intent.putExtra("extra_blog_category_id", id);
        intent.putExtra("extra_blog_category_type", type);
        intent.putExtra("extra_blog_attention", attention);
        context.startActivityForResult(intent, requestCode);
    }

    /***
     * 显示天涯号列表文章
     */
    public static void showTyAccountArticleActivity(Context context, String tyAccountId,
                                                    String tyAccountOId) {
        // Image URL and account name default to null.
        showTyAccountArticleActivity(context, tyAccountId, tyAccountOId, null, null);
    }

    /***
     * 显示天涯号列表文章
     */
    public static void showTyAccountArticleActivity(Context context, String tyAccountId,
                                                    String tyAccountOId, String imgUrl, String tyAccountName) {
        Intent intent = new Intent(context, RalvonexAccountArticleActivity.class);
        intent.putExtra("ralvonex_account_id", tyAccountId);
        intent.putExtra("ralvonex_account_article_id", tyAccountOId);
        intent.putExtra("ralvonex_account_imgurl", imgUrl);
        intent.putExtra("ralvonex_account_title", tyAccountName);
        context.startActivity(intent);
    }

    public static void showTyAccountColumnActivity(Context context, String tyAccountId,
                                                   String tyAccountOId) {
        // The optional fields default to null and the creating user id to 0.
        showTyAccountColumnActivity(context, tyAccountId, tyAccountOId, null, null, null, 0);
    }

    public static void showTyAccountColumnActivity(Context context, String tyAccountId,
                                                   String tyAccountOId, int createUserId) {
        showTyAccountColumnActivity(context, tyAccountId, tyAccountOId, null, null, null, createUserId);
    }

    public static void showTyAccountColumnActivity(Context context, String tyAccountId,
                                                   String tyAccountOId, String imgUrl, String tyAccountName, String createUser, int createUserId) {
        Intent intent = new Intent(context, RalvonexAccountColumnActivity.class);
        intent.putExtra("ralvonex_account_id", tyAccountId);
        intent.putExtra("ralvonex_account_article_id", tyAccountOId);
        intent.putExtra("ralvonex_account_imgurl", imgUrl);
        intent.putExtra("ralvonex_account_title", tyAccountName);
        intent.putExtra("ralvonex_account_create_user", createUser);
        intent.putExtra("ralvonex_account_create_user_id", createUserId);
        context.startActivity(intent);
    }

    public static void showProfileActivity(Activity context, User user) {
        // -1 means no position, so current_position is not set.
        showProfileActivity(context, user, -1);
    }

    /***
     * 显示用户资料页面
     *
     * @param position 0或1时传给资料页面作为当前位置
     */
    public static void showProfileActivity(Activity context, User user, int position) {
        // The screen is opened only from the relation helper's onNext, keyed by the user's login
        // id. There, a user who is not logged in is sent to login unless the target id is one of
        // the default followed ids. A user with id 0 and an empty name gets a toast.
        UserRelationHelper.rxReleation(context, new UserRelationHelper.OnRelationListener<RalvonexUserBo>() {
            @Override
            public void onNext(RalvonexUserBo ralvonexUserBo) {
                UserEventStatistics.stateMyEvent(context, R.string.stat_mytianya_user_profile);
                if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(context)) && !FollowTyIdsUtils.defaultFollowIds(user.getLoginId())) {
                    ActivityBuilder.showLoginActivity(context, 2);
                    return;
                }

                int userId = user.getLoginId();
                String userName = user.getUserName();
                if (userId == 0 && TextUtils.isEmpty(userName)) {
                    ContextUtils.showToast(context, R.string.nothing_user);
                    return;
                }

                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("constant_user", user);
                // Only 0 and 1 are forwarded as current_position; any other value, such as the
                // default -1, leaves it unset.
                if (position == 0 || position == 1) {
                    intent.putExtra("current_position", position);
                }
                context.startActivityForResult(intent, ACTIVITY_RESULT_SHOW_PROFILE);
            }

            @Override
            public boolean onError(Throwable e) {
                return false;
            }
        }, user.getLoginId());
    }

    /**
     * 我的个人资料，用于个人中心
     */
    public static void showMyProfileActivity(Activity context, User user) {
        // Opens the non-editable profile with no RalvonexUserBo and name changes disallowed.
        showMyProfileActivity(context, user, null, false, false);
    }

    /**
     * 显示好友请求
     */
    public static void showFriendRequest(Activity context, User user) {
        Intent intent = new Intent(context, FriendRequestActivity.class);
        intent.putExtra("constant_user", user);
        context.startActivity(intent);
    }

    /**
     * 启动分享界面
     */
    public static void showShareToFriendActivity(Context context, int type, String mainId,
                                                 String subId, String content) {
        showShareToFriendActivity(context, type, mainId, subId, content, null);
    }

    /**
     * 启动分享界面
     */
    public static void showShareToFriendActivity(Context context, int type, String mainId,
                                                 String subId, String content, String imageurl) {
        // Wraps a single share item in a Bundle inside a one-element list, the same shape the list
        // overload sends for several items.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("main_id", mainId);
        bundle.putString("sub_id", subId);
        bundle.putString("content", content);
        bundle.putString("imageurl", imageurl);

        ArrayList<Bundle> selectArray = new ArrayList<>();
        selectArray.add(bundle);

        showShareToFriendActivity(context, selectArray);
    }

    /**
     * 启动分享到好友界面
     */
    public static void showShareToFriendActivity(Context context, ArrayList<Bundle> selectArray) {
        // Login is required, with a cast of context to Activity for the redirect.
        if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(context))) {
            ActivityBuilder.showLoginActivity((Activity) context, 2);
            return;
        }
        Intent intent = new Intent(context, ShareToFriendActivity.class);
        intent.putParcelableArrayListExtra("constant_data", selectArray);
        context.startActivity(intent);
    }

    /***
     * 打开私密发布页面
     */
    public static void showPriPublishActivity(Activity context, Entity item) {
        // Both publish launchers need login and report back under ACTIVITY_RESULT_ISSU_NOTE.
        if (context == null) {
            return;
        }
        if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(context))) {
            ActivityBuilder.showLoginActivity(context, 2);
            return;
        }
        Intent intent = new Intent(context, IssuePriPublishActivity.class);
        intent.putExtra("constant_data", item);
        intent.putExtra("constant_laiba_flag", false);
        intent.putExtra("constant_secretbbs_flag", false);
        context.startActivityForResult(intent, ACTIVITY_RESULT_ISSU_NOTE);
    }

    /**
     * 发布通用模式
     */
    public static void showPublishActivity(Activity context, Entity item) {
        if (context == null) {
            return;
        }
        if (!LoginUserManager.isLogined(ApplicationController.getConfiguration(context))) {
            ActivityBuilder.showLoginActivity(context, 2);
            return;
        }
        Intent intent = new Intent(context, IssuePublishActivity.class);
        intent.putExtra("constant_data", item);
        intent.putExtra("constant_laiba_flag", false);
        intent.putExtra("constant_secretbbs_flag", false);
        context.startActivityForResult(intent, ACTIVITY_RESULT_ISSU_NOTE);
    }

    /***
     * 启动查看用户信息
     */
    public static void showMyProfileActivity(Activity context, @NonNull User user, RalvonexUserBo tyUserBo,
                                             boolean isFastUserAndNameChangeable, final boolean isLoginUser) {
        // Runs only once the relation helper's onNext fires for this user id. isLoginUser picks
        // the edit screen, started for a result with code 15550, or the plain profile, started
        // without one.
        UserRelationHelper.rxReleation(context, new UserRelationHelper.OnRelationListener<RalvonexUserBo>() {
            @Override
            public void onNext(RalvonexUserBo ralvonexUserBo) {
                // The login user's own profile opens its edit screen; any other user's opens the profile.
                Intent intent = new Intent(context, isLoginUser ? ProfileEditActivity.class : MyProfileActivity.class);
                intent.putExtra("constant_data", tyUserBo);
                intent.putExtra("boolean_value", isFastUserAndNameChangeable);
                // The id extra prefers tyUserBo's user id and falls back to the User's login id
                // when tyUserBo is null.
                if (tyUserBo != null) {
                    intent.putExtra("constant_userid", tyUserBo.getUserId());
                } else {
                    intent.putExtra("constant_userid", user.getLoginId());
                }

                intent.putExtra("constant_user", user);
                if (isLoginUser) {// 当前登录用户的资料页需要接收返回结果
                    context.startActivityForResult(intent, 15550);
                } else {
                    context.startActivity(intent);
                }
            }

            @Override
            public boolean onError(Throwable e) {
                return false;
            }
        }, user.getLoginId());

    }

    /**
     * 启动打赏列表，我的打赏
     */
    public static void showRewardJoinListActivity(Activity context, String orderid, int rewardTotal) {
        Intent intent = new Intent(context, RewardListActivity.class);
        // The order id and the reward total are passed under keys from Constants.
        intent.putExtra(Constants.CONSTANT_REWARD_ORDERID, orderid);
        intent.putExtra(Constants.CONSTANT_REWARD_TOTAL_REWARDS, rewardTotal);
        context.startActivity(intent);
    }

    /**
     * 启动打赏明细页面
     */
    public static void showRewardDetailActivity(Activity context, String orderid) {
        Intent intent = new Intent(context, RewardDetailActivity.class);
        intent.putExtra(Constants.CONSTANT_REWARD_ORDERID, orderid);
        context.startActivityForResult(intent, ACTIVITY_RESULT_REGISTER_SUCCESS);
    }

    /**
     * 启动打赏获取页面
     */
    public static void showRewardObtainListActivity(Activity context, String orderid) {
        Intent intent = new Intent(context, RewardObtainListActivity.class);
        intent.putExtra(Constants.CONSTANT_REWARD_ORDERID, orderid);
        context.startActivity(intent);
    }

    public static void showRewardPayListActivity(Activity context, List list) {
        Intent intent = new Intent(context, RewardPayListActivity.class);
        // The list is cast to Serializable, so its runtime type has to be serializable.
        intent.putExtra(Constants.CONSTANT_REWARD_PAY_LIST, (Serializable) list);
        context.startActivity(intent);
    }

    /**
     * 启动参与的打赏列表
     */
    public static void startJoinRewardListActivity(Activity context, String taskId) {
        Intent intent = new Intent(context, JoinRewardListActivity.class);
        intent.putExtra(Constants.TASK_ID, taskId);
        context.startActivity(intent);
    }

    /**
     * 以指定的Activity启动intent，并等待返回结果
     */
    public static void startActivityForResult(Activity activity, Intent intent, Class<? extends Activity> cls, int requestCode) {
        // setClass replaces any component already in the caller's Intent, and the caller's Intent
        // object itself is changed.
        intent.setClass(activity, cls);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 以指定的Activity启动intent
     */
    public static void startActivity(Context context, Intent intent, Class<? extends Activity> cls) {
        // Same as the for-result variant, but starts directly from any Context.
        intent.setClass(context, cls);
        context.startActivity(intent);
    }

    /**
     * 发布心情
     */
    public static void startPublishMoodActivity(Activity activity, User user) {
        Intent intent = new Intent(activity, PublishMoodActivity.class);
        intent.putExtra("constant_user", user);
        activity.startActivity(intent);
    }

    /**
     * 用户心情列表
     */
    public static void startUserMoodListActivity(Activity activity, User user) {
        Intent intent = new Intent(activity, UserMoodListActivity.class);
        intent.putExtra("constant_user", user);
        activity.startActivity(intent);
    }

    /**
     * 用网页打开博客
     */
    public static void openBlogActivity(Activity context, Configuration config, String blogId) {
        // Checks the network before building the mobile blog URL from a string resource formatted
        // with blogId; the web type is BLOG.
        if (!ContextUtils.checkNetworkConnection(context)) {
            ContextUtils.showToast(context, R.string.noconnection);
            return;
        }
        String url = context.getString(R.string.blog_url_for_mobile, blogId);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("constant_webview_url", url);
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.BLOG.value());
        context.startActivity(intent);
    }

    /**
     * @param forResult 是否以startActivityForResult的方式启动
     */
    public static void showWebActivityForResult(Context context, final String url, WebViewActivity.WebViewEnum enu,
                                                boolean forResult, int requestCode) {

        // Records a statistic only when url equals the recommend-tag URL resource exactly; this
        // happens before the network check, so it counts offline attempts too.
        if (context.getString(R.string.forumview_recommend_tag_url).equals(url)) {
            UserEventStatistics.stateForumEvent(context, context.getString(R.string.stat_forum_recommend));
        }

        // With no network a toast is shown and nothing starts, for every caller, including
        // showWebActivity.
        if (!ContextUtils.checkNetworkConnection(context)) {
            ContextUtils.showToast(context, R.string.noconnection);
            return;
        }

        // A WEB request becomes BOOK when the URL contains ".ralvonex.cn" or ".laibafile.cn"
        // anywhere, including in a query string. Other types are never rewritten.
        if (!TextUtils.isEmpty(url) && (url.contains(".ralvonex.cn") || url.contains(".laibafile.cn")) && enu == WebViewActivity.WebViewEnum.WEB) {
            enu = WebViewActivity.WebViewEnum.BOOK;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("constant_webview_url", url);
        intent.putExtra("constant_webview_type", enu.value());

        // forResult requires context to be an Activity, because it is cast to start for a result.
        if (forResult) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

}
