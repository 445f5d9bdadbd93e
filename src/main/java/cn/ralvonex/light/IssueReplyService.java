/*
 * Publishes forum posts, articles, replies, comments and short-feed posts, forwards and replies
 * from a serialized IssueData, or saves that data as a local draft, one Intent at a time on the
 * IntentService worker thread. A publish runs in a fixed order: posting notification, voice
 * upload, vote creation, picture upload, dispatch on getFrom() in sendNote, then noticeActivity
 * turns the server result into dialogs, notifications and an EventBus Bundle. Flags copied from
 * each Intent into fields steer endpoints, dialogs and draft types. Each step mutates the
 * IssueData in place, so later steps read the voice, vote and picture data that earlier ones
 * stored.
 */
package cn.ralvonex.light;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.ralvonex.bo.BBSReplyReceiver;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessageResult;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VoteBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.QuickIssueShowEvent;
import cn.ralvonex.light.bo.RalvonexAccountArticleBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.event.IssueEditFinishEvent;
import cn.ralvonex.light.login.RefreshLoginHelper;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.IssueArticleModule;
import cn.ralvonex.light.notify.NotifyManager;
import cn.ralvonex.light.notify.OpenNotifyUtils;
import cn.ralvonex.light.ui.QuickReplyActivity;
import cn.ralvonex.light.ui.ReplyDialogActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.ProgressListener;
import cn.ralvonex.network.BlogConnector;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.VoteConnector;
import cn.ralvonex.twitter.bo.TwComposeBo;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.JSONUtil;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布回帖
 */
public class IssueReplyService extends IntentService implements ProgressListener {

    public static final int MAX_PICTURE_COUNT = 9;
    /**
     * One id is shared by every notification this service posts, so a new message replaces the one
     * showing and a single cancel on this id removes whichever is current.
     */
    public static final int NOTIFICATION_ID = 415755841;
    private static final String TAG = "IssueReplyService";
    // 发布失败
    public static final int SEND_FAILED = 2;
    /**
     * Stored under SEND_RETURN in the Bundle that noticeActivity posts on EventBus after a
     * successful send.
     */
    public static final int SEND_SUCCESS = 1;
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    public static final String SERVICE_FROM = "SERVICE_FROM";
    /**
     * These keys name Intent extras that onHandleIntent reads into the flag fields, and that the
     * two dialog launchers write back so ReplyDialogActivity receives the same flags and the same
     * IssueData.
     */
    public static final String SERVICE_IMAGE_SUPPORTED = "isUploadImageSupported";
    public static final String SERVICE_IS_SERET_BULU = "mIsSeretbulu";
    public static final String SERVICE_IS_PUBLIC_BULU = "mIsPublicBulu";
    /**
     * Key under which a reply or comment's IssueData is put in the success Bundle.
     */
    public static final String DATA_IssueData = "DATA_IssueData";
    public static final String SERVICE_IS_BLOG = "mIsBlog";
    public static final String SERVER_IS_IMAGE_ISSUE = "mIsImageIssue";
    public static final String SEND_RETURN = "SEND_RETURN";
    public static final String SERVICE_DATA = "SERVICE_DATA";
    public static final String IS_FROM_PUBLISH = "isFromPublish";
    /**
     * Static, so the static postIssueObject can reach it; it is set in onCreate before any Intent
     * is handled.
     */
    private static Context mContext;
    /**
     * Loaded only on the publish branch of onHandleIntent; the draft branch leaves whatever value
     * an earlier publish stored.
     */
    private static User mUser;
    private static ConfigurationEx mConfiguration;
    /**
     * These flags are overwritten at the start of every onHandleIntent, so they always describe
     * the Intent currently being handled; the worker handles one Intent at a time.
     */
    private boolean mIsUploadImageSupported = true;
    private boolean mIsSeretBulu = false;
    private boolean mIsPublicBulu = false;
    private boolean mIsBlog = false;
    private boolean mIsIssueImage = false;
    private boolean mIsFromPublish = false;
    private boolean mIsFromIssue = false;
    private boolean mIsFromQA = false;
    private String mError;

    //EVENT 0发布1保存草稿
    public static final String EVENT_TYPE = "EVENT_TYPE";
    /**
     * Anything other than EVENT_SAVE_DRAFT, including a missing extra, is treated as a publish.
     */
    public static final int EVENT_PUBLISH = 0;
    public static final int EVENT_SAVE_DRAFT = 1;

    // 从不同页面进入的类型
    public static final int FROM_ISSUE_NOTE = 0;
    /**
     * Compared with IssueData.getFrom() to pick the send method, the progress text, the success
     * handling, whether a draft is saved and whether a failure dialog opens.
     */
    public static final int FROM_ISSUE_TWITTER = 1;
    public static final int FROM_REPLY_NOTE = 2;
    public static final int FROM_FORWARD_TWITTER = 3;
    public static final int FROM_NOTE_COMMENT = 4;
    public static final int FROM_REPLY_TWITTER = 5;
    public static final int FROM_QUICK_ISSUE_NOTE = 6;
    public static final int FROM_ISSUE_IMAGE = 7;
    public static final int FROM_ISSUE_ARTICLE = 8;

    /**
     * Set by callers whose pictures are uploaded elsewhere; when true, onHandleIntent skips
     * sendImage.
     */
    public static final String IS_FROM_ISSUE = "isFromIssue";
    public static final String IS_FROM_QA = "isFromQA";
    /**
     * Prefix that marks the cover picture inside the comma-separated image lists of a saved draft.
     */
    public static final String COVER_HEAD = "cover";

    //发布帖子后弹出dialog页面，返回的code 100发布成功 101发帖成功，审核中 102发帖失败
    public static final int CODE_PUBLISH_SUCCESS = 100;
    /**
     * Passed as "constant_value" to ReplyDialogActivity only for quick issues: 100 success, 101
     * success with a server message, 102 failure.
     */
    public static final int CODE_PUBLISH_SUCCESS_BUT_LOOK = 101;
    public static final int CODE_PUBLISH_ERROR = 102;

    /**
     * Built when the service is constructed on the main thread, so the delayed notification cancel
     * and the draft toasts run on the main looper rather than on a worker thread that may have
     * finished.
     */
    private final Handler mHandle = new Handler();

    /**
     * The name passed to IntentService labels its single worker thread.
     */
    public IssueReplyService() {
        super("IssueReplyService");
    }

    public void onCreate() {
        super.onCreate();
        // The application context outlives this service instance, which matters because it is kept
        // in a static field and used by the activities started from here.
        mContext = getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every flag has a default, so an Intent carrying only SERVICE_DATA publishes as a plain
        // forum post with picture upload on.
        mIsUploadImageSupported = intent.getBooleanExtra(SERVICE_IMAGE_SUPPORTED, true);
        mIsSeretBulu = intent.getBooleanExtra(SERVICE_IS_SERET_BULU, false);
        mIsPublicBulu= intent.getBooleanExtra(SERVICE_IS_PUBLIC_BULU,false);
        mIsFromIssue = intent.getBooleanExtra(IS_FROM_ISSUE, false);
        mIsFromQA = intent.getBooleanExtra(IS_FROM_QA, false);
        mIsBlog = intent.getBooleanExtra(SERVICE_IS_BLOG, false);
        mIsIssueImage = intent.getBooleanExtra(SERVER_IS_IMAGE_ISSUE, false);
        mIsFromPublish = intent.getBooleanExtra(IS_FROM_PUBLISH, false);
        mError = intent.getStringExtra(ERROR_MESSAGE);
        // Without IssueData there is nothing to send or save, so the Intent is dropped with no
        // notification or dialog.
        final IssueData data = (IssueData) intent.getSerializableExtra(SERVICE_DATA);
        if (data == null) {
            return;
        }

        // Draft path: only the configuration is loaded, because autoSaveToDraft needs it for the
        // logged-in user id; no network call is made.
        if (EVENT_SAVE_DRAFT == intent.getIntExtra(EVENT_TYPE, EVENT_PUBLISH)) {
            mConfiguration = ApplicationController.getConfiguration(mContext);
            autoSaveToDraft(data, null);
        } else {
            //显示发布中通知
            notificationFrom(data.getFrom());
            // Loaded before any upload because the user's cookie and login state are needed by
            // every connector call below.
            mConfiguration = ApplicationController.getConfiguration(mContext);
            mUser = LoginUserManager.getLoginUser(mConfiguration);

            //发语音
            if (mIsSeretBulu || mIsPublicBulu) {
                // Both branches call sendVoice and differ only in the isSeret argument, which
                // picks the per-id audio upload for either bulu kind; any failure aborts the whole
                // publish with the saved-to-draft message.
                if (!sendVoice(data, true)) {
                    showReplyDialogActivity(mContext, data, getResources().getString(R.string.note_issue_failed_save_to_draft_success));
                    return;
                }
            } else {
                if (!sendVoice(data, false)) {
                    showReplyDialogActivity(mContext, data, getResources().getString(R.string.note_issue_failed_save_to_draft_success));
                    return;
                }
            }

            //发布投票
            ClientRecvObject voteObject = sendVote(data);
            // sendVote returns null when there is nothing to create, so only a real failed vote
            // creation stops the publish here.
            if (voteObject != null && !voteObject.isSuccess()) {
                String message = ClientMessageUtils.getErrorMessage(this, voteObject);
                // Error code 10002 swaps the server text for the local dataerror_for_reply string
                // before it is shown.
                if (voteObject.getErrorCode() == 10002) {
                    message = mContext.getResources().getString(R.string.dataerror_for_reply);
                }
                // Quick issues report failure through the code-carrying dialog; every other source
                // goes through showReplyDialogActivity, which may fall back to a notification.
                if (data.getFrom() == FROM_QUICK_ISSUE_NOTE) {
                    showIssueReplyDialogActivity(mContext, data, message, CODE_PUBLISH_ERROR);
                } else {
                    showReplyDialogActivity(mContext, data, message + " ");
                }
                return;
            }

            // mIsFromIssue时不在此上传图片
            if (!mIsFromIssue) {

                // A null or empty string means every picture was uploaded or there was nothing to
                // upload; any other value is the message to show.
                String isSendImageError = sendImage(data);
                if (!TextUtils.isEmpty(isSendImageError)) {
                    // The broadcast goes out before the dialog, so receivers learn that the
                    // attempt ended even on this early failure.
                    sendBroadcast();
                    showReplyDialogActivity(mContext, data, isSendImageError + " ");
                    clearNotification();
                    return;
                }
            }

            // This event and the one after sendNote bracket the network call: true before it
            // starts, false once it returns, success or not.
            if (data.getFrom() == FROM_QUICK_ISSUE_NOTE) {
                EventBus.getDefault().post(new QuickIssueShowEvent(true));
            }

            //发布内容
            ClientRecvObject result = sendNote(data);

            if (data.getFrom() == FROM_QUICK_ISSUE_NOTE) {
                EventBus.getDefault().post(new QuickIssueShowEvent(false));
            }

            // The posting notification is removed at once; noticeActivity may then post a fresh
            // result notification under the same id.
            NotifyManager.get(this).getNotificationManager().cancel(NOTIFICATION_ID);
            sendBroadcast();

            // Runs even when result is null; noticeActivity treats null as a failure and opens the
            // failure dialog.
            noticeActivity(result, data);

        }
    }

    /**
     * Only acts when issueMode is -2; it builds a display copy of the reply and puts it into the
     * Bundle that noticeActivity later posts on EventBus.
     */
    protected void dealWithReplyNoteClientObject(Bundle data, IssueData issueData, ClientRecvObject result) {
        if (issueData.getIssueMode() == -2) {
            StringBuilder rawData = new StringBuilder();
            String issueContent = issueData.getContent();
            if (!TextUtils.isEmpty(issueContent)) {
                rawData.append(("　　" + issueContent.replace("\n　　", "\n").replace("\n",
                        "\n　　")).replaceAll(
                        "((?<=\\[imgend\\])[^\\S\\n]*)", "").replaceAll(
                        "(\\n?[^\\S\\n]*\\[imgstart\\])", "\n[imgstart]"));
            }
            // Uploaded pictures are appended after the text, one per line, in upload order.
            if (issueData.getUploadPictures() != null && issueData.getUploadPictures().size() > 0) {
                for (PhotoBo photoBo : issueData.getUploadPictures()) {
                    rawData.append("\n").append(photoBo.buildImageText());
                }
            }
            // A voice-only reply with no text or pictures still gets a visible placeholder line.
            if (rawData.length() == 0 && issueData.getVoiceBo() != null) {
                rawData.append("　　" + getString(R.string.reply_voice));
            }
            data.putCharSequence("forum_reply_note", rawData.toString());
            if (issueData.getVoiceBo() != null) {
                data.putSerializable("forum_reply_note_voice", issueData.getVoiceBo());
            }
            // message为空串时显示回复成功通知
            if (TextUtils.isEmpty(result.getMessage())) {
                // Only an empty server message counts as a plain success here; a non-empty one is
                // shown later by noticeActivity.
                notification(R.string.replysuccess, false);
                clearNotification();
            }
        }
    }

    private void clearNotification() {
        // Each call schedules another cancel 7 seconds later on the main looper; several calls
        // just cancel the same id several times.
        mHandle.postDelayed(runnable, 7000);
    }

    /**
     * Resolves a string resource and shows it; the String overload below passes text through
     * unchanged.
     */
    private void notification(int resId, boolean isCanQuickReply) {
        showNotification(getString(resId), isCanQuickReply);
    }

    private void notification(String text, boolean isCanQuickReply) {
        showNotification(text, isCanQuickReply);
    }

    /**
     * Picks the in-progress text: postingnewnote for forum notes and image posts, postingnew for
     * every other source. Quick issues show no notification, because their progress is signalled
     * by QuickIssueShowEvent instead.
     */
    private void notificationFrom(int from) {
        int stringId = R.string.postingnew;
        switch (from) {
            case FROM_FORWARD_TWITTER:
            case FROM_ISSUE_TWITTER:
            case FROM_REPLY_TWITTER:
                break;
            case FROM_ISSUE_NOTE:
            case FROM_ISSUE_IMAGE:
                stringId = R.string.postingnewnote;
                break;
            default:
                break;
        }

        if (from != FROM_QUICK_ISSUE_NOTE) {
            notification(stringId, false);
        }
    }

    /**
     * Builds a notification with the app name as title and the message as ticker and text. It is
     * posted only when OpenNotifyUtils reports that notifications are enabled, so with them
     * disabled every progress, success and error notice of this service is silently skipped.
     */
    private synchronized void showNotification(String message, boolean isCanQuickReply) {
        String appName = getString(R.string.app_name);
        NotificationCompat.Builder mBuilder = NotifyManager.get(this).newBuilder();
        mBuilder.setSmallIcon(R.drawable.notify_icon);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setTicker(message);
        mBuilder.setContentTitle(appName);
        mBuilder.setContentText(message);

        if (isCanQuickReply) {
            Intent quickReplyIntent = new Intent(mContext, QuickReplyActivity.class);
            PendingIntent pintent = PendingIntent.getActivity(mContext, 0, quickReplyIntent, 0);
            mBuilder.setContentIntent(pintent);
        }
        // Auto-cancel removes the notification when it is tapped, independent of the delayed
        // cancel.
        mBuilder.setAutoCancel(true);
        if (OpenNotifyUtils.getInstance().isNotificationEnabled(this)) {
            NotifyManager.get(this).notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Uploads the IssueData's pictures in order and, only when all succeed, replaces data's upload
     * list with the resulting PhotoBo objects. It stops at the first failure. Example: with three
     * images and the second failing, the first keeps its PhotoBo and status 2, the upload list
     * stays as it was, and the failure text is returned.
     */
    private String sendImage(IssueData data) {
        if (!mIsUploadImageSupported) {
            return null;
        }
        // Checked before the image list, so with no connection a post without pictures is also
        // reported as a failure here.
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            return mContext.getResources().getString(R.string.noconnectionremind);
        }
        //设置了图片
        if (data.getImageEntity().size() > 0) {
            // Sized to the image count; it is filled in the same order as the entity list.
            List<PhotoBo> uploadImageList = new ArrayList<PhotoBo>(data.getImageEntity().size());
            for (int i = 0; i < data.getImageEntity().size(); i++) {
                PhotoBo photoBo;

                //首先查找一次 当前图片是否已经上传
                IssueImageEntity issueImage = data.getImageEntity().get(i);
                // An entity that already holds a PhotoBo was uploaded before, so it is reused with
                // its current description instead of being uploaded again.
                if (issueImage.getPhotoBo() != null) {
                    photoBo = issueImage.getPhotoBo();
                    photoBo.setDescribe(issueImage.getDescribe());
                    uploadImageList.add(photoBo);
                    continue;
                }

                String imagePath = data.getImageEntity().get(i).getLocalFileUri();

                if (imagePath != null) {
                    if (imagePath.startsWith("file://")) {
                        try {
                            imagePath = URLDecoder.decode(imagePath);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // The image loader's disk cache supplies the local file that is actually
                    // uploaded, looked up by the URI string.
                    String filePath = ImageLoaderUtils.createImageLoader(getApplicationContext()).getDiskCache().get(imagePath)
                            .getPath();
                    // The picture's rotation angle is passed along with the upload, and this
                    // service is the progress listener.
                    int degree = PictureUtils.getPictureDegree(filePath);
                    photoBo = FileUploadHelper.uploadPicture(mContext, mUser, filePath, degree, this,
                            mIsSeretBulu);
                } else {
                    photoBo = null;
                }

                // A null PhotoBo, including an entity with no local URI, is a failure. The 2
                // second sleep runs on the worker thread before the message is returned.
                if (photoBo == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return getString(R.string.uploadpicfailed);
                } else {
                    // A PhotoBo that carries a ClientRecvObject also counts as a failure; the
                    // message becomes the upload-failed text, a dash, then the server message.
                    ClientRecvObject clientRecvObject = photoBo.getClientRecvObject();
                    if (clientRecvObject != null) {
                        String picTips = getString(R.string.uploadpicfailed) + "-" + clientRecvObject.getMessage();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return picTips;
                    } else {
                        photoBo.setDescribe(issueImage.getDescribe());
                        issueImage.setPhotoBo(photoBo);
                        uploadImageList.add(issueImage.getPhotoBo());
                        // Status 2 marks the entity as uploaded; issueArticle's listener uses the
                        // same value to drop entities from the pending list.
                        issueImage.setUploadStatus(2);
                    }
                }
            }
            // Runs only after every entity succeeded, so a partial failure never leaves a
            // shortened upload list.
            data.setUploadPictures(uploadImageList);
        }

        return null;
    }

    /**
     * Reads the upload list filled by sendImage, so it stays false until pictures are uploaded.
     */
    protected boolean isContentwithPic(IssueData data) {
        return data.getUploadPictures().size() > 0;
    }

    /**
     * True once sendVoice has stored the uploaded voice.
     */
    protected boolean isContentwithVoice(IssueData data) {
        return (data.getVoiceBo() == null ? false : true);
    }

    /**
     * Rewrites each [imgstart]…[imgend] block in content to a single URL, then appends the
     * uploaded pictures. content must not be null, since indexOf is called on it directly. Replies
     * keep the markers around the URL; posts wrap it in \r characters.
     */
    public static String getIssueContent(String content, List<PhotoBo> uploadPictures, boolean isReply) {
        StringBuilder sb = new StringBuilder();
        //先添加内容
        int start = 0;
        // end is where the next search starts; start always ends up equal to it.
        int end = 0;
        while (true) {
            int imgstart = content.indexOf("[imgstart]", end);
            if (imgstart < 0) {
                sb.append(content.substring(end));
                break;
            }
            sb = sb.append(content.substring(end, imgstart));
            // An unclosed [imgstart] keeps the rest of the text with only the marker removed, and
            // the scan ends.
            int imgend = content.indexOf("[imgend]", imgstart);
            if (imgend < 0) {
                sb = sb.append(content.substring(imgstart + "[imgstart]".length()));
                break;
            }

            String imgStr = content.substring(imgstart + "[imgstart]".length(), imgend);
            // Tag fragments and every ']' are stripped, then the text is split on ';'. Example:
            // "[img:a;b;c]" becomes "a;b;c" and the third field "c" is chosen; with two fields the
            // second is chosen, with one field the first.
            imgStr = imgStr.replaceAll("\\[imgstart\\]|\\[imgend\\]|\\[img:|\\]", "").trim();
            String[] subAttr = imgStr.split(";");
            int attrLength = subAttr.length;
            String url = attrLength > 2 ? subAttr[2] : attrLength > 1 ? subAttr[1] : subAttr[0];
            // A newline separates the picture from any text already written; a picture at the very
            // start gets none.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            // Example: "hi[imgstart][img:a;b;c][imgend]yo" gives "hi\n[imgstart]c[imgend]yo" for a
            // reply and "hi\n\rc\r" followed by "yo" for a post.
            if (isReply) {
                sb.append("[imgstart]" + url + "[imgend]");
            } else {
                sb.append("\r" + url + "\r");
            }

            // The scan resumes just past the closing marker.
            start = imgend + "[imgend]".length();
            end = start;
        }

        // Uploaded pictures follow any text, separated by a blank line each.
        if (uploadPictures != null && uploadPictures.size() > 0) {
            for (PhotoBo bo : uploadPictures) {
                if (sb.length() > 0) {
                    sb.append("\n\n");
                }
                if (isReply) {
                    sb.append(bo.buildSingleImageText());
                } else {
                    // With a description, a post gets "\r" + URL + "\r\n\n\r" + description +
                    // "\r\n\n\r"; without one, just the URL wrapped in \r.
                    if (!TextUtils.isEmpty(bo.getDescribe())) {
                        sb.append("\r" + bo.getLargeUrl() + "\r\n\n" + "\r" + bo.getDescribe()
                                + "\r\n\n" + "\r");
                    } else {
                        sb.append("\r" + bo.getLargeUrl() + "\r");
                    }
                }
            }
        }

        return  sb.toString();
    }


    /**
     * 发布帖子或者微论
     *
     * @param data
     */
    private ClientRecvObject issueNote(IssueData data) {
        // Blank content becomes a placeholder, picture text before voice text, and is written back
        // to data, so a later dialog or draft sees the placeholder as well.
        String content = data.getContent();
        if (StringUtils.isBlank(content)) {
            if (isContentwithPic(data)) {
                content = getString(R.string.issue_image);
            } else if (isContentwithVoice(data)) {
                content = getString(R.string.issue_voice);
            }
            data.setContent(content);
        }
        ClientRecvObject result;
        // Markers are rewritten in post form, with uploaded pictures appended.
        content = getIssueContent(data.getContent(), data.getUploadPictures(), false);
        // The entity is cast to ForumModule; a null entity passes as a null forum, which
        // composeNote's non-bulu branch turns into an empty forum id.
        ForumModule forum = (ForumModule) data.getEntity();
        String voiceId = null;
        long voiceTime = 0;
        if (data.getVoiceBo() != null) {
            voiceId = data.getVoiceBo().getId();
            voiceTime = data.getVoiceBo().getTime();
        }
        // 0 means no vote; otherwise it is the id that sendVote stored on the VoteBo.
        int voteId = 0;
        if (data.getVoteBo() != null) {
            voteId = data.getVoteBo().getVoteId();
        }

        result = composeNote(data, content, null, forum, voiceId, voiceTime, voteId);
        // A failure whose message contains the account_login_failed text triggers one re-login and
        // one retry. If re-login fails, the login screen opens and the first failure is returned.
        if (result != null && !result.isSuccess()
                && !TextUtils.isEmpty(result.getMessage())
                && result.getMessage().indexOf(mContext.getString(R.string.account_login_failed)) >= 0) {
            // The earlier result is passed in, but composeNote replaces it in every branch.
            if (RefreshLoginHelper.login(this, mConfiguration)) {
                result = composeNote(data, content, result, forum, voiceId, voiceTime, voteId);
            } else {
                ActivityBuilder.showLoginActivity(mContext, 2);
            }
        }
        return result;
    }

    /**
     * Same as the full overload with no vote.
     */
    private ClientRecvObject composeNote(IssueData data, String content, ClientRecvObject result, ForumModule forum, String voiceId, long voiceTime) {
        return composeNote(data, content, result, forum, voiceId, voiceTime, 0);
    }

    /**
     * Bulu posts go through insertArticle with only title, content and voice, and need a non-null
     * forum. Other posts go through newNote and may carry short videos, vote, tag and article
     * kind.
     */
    private ClientRecvObject composeNote(IssueData data, String content, ClientRecvObject result, ForumModule forum, String voiceId, long voiceTime, int voteId) {
        if (mIsSeretBulu || mIsPublicBulu) {
            result = ForumConnector.insertArticle(this, mUser, forum.getId(), data.getTitle(), content, voiceId, voiceTime);
        } else {
            List<String> videoIds = data.getVideoIds();
            String sVideos = null;
            // Video ids become a JSON object with "sVideoType" set to "short" and the ids in the
            // "sVideoIds" array; if building it throws, no videos are sent.
            if (videoIds != null && !videoIds.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sVideoType", "short");
                    JSONArray jsonArray = new JSONArray();
                    for (String videoId : videoIds) {
                        jsonArray.put(videoId);
                    }
                    jsonObject.put("sVideoIds", jsonArray);
                    sVideos = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null forum becomes an empty id.
            String forumId = forum == null ? "" : forum.getId();

            //连载
            if (data.getArticleKind() == 1) {
                // Only this branch turns a null forum id into an empty string.
                if (forumId == null) {
                    forumId = "";
                }
                // Article kind 1 is checked first, so it wins over the image flag and the article
                // source.
                result = ForumConnector.newNote(this, mUser, forumId, data.getSubItem(), data.getTitle(),
                        content, voiceId, voiceTime, data.getKind(), "", sVideos,
                        voteId, data.getTagId(), data.getArticleKind(), data.getFuncinfo());
            } else if (mIsIssueImage) { //图说
                // Image posts are sent with article kind 4 and no function info.
                result = ForumConnector.newNote(this, mUser, forumId, data.getSubItem(), data.getTitle(),
                        content, voiceId, voiceTime, data.getKind(), "", sVideos,
                        voteId, data.getTagId(), 4);
            } else if (data.getFrom() == FROM_ISSUE_ARTICLE) {
                // Articles reach newNote with the same arguments as the kind-1 branch.
                result = ForumConnector.newNote(this, mUser, forumId, data.getSubItem(), data.getTitle(),
                        content, voiceId, voiceTime, data.getKind(), "", sVideos,
                        voteId, data.getTagId(), data.getArticleKind(), data.getFuncinfo());
            } else {
                // Any other post uses the overload without article kind.
                result = ForumConnector.newNote(this, mUser, forumId, data.getSubItem(), data.getTitle(),
                        content, voiceId, voiceTime, data.getKind(), "", sVideos,
                        voteId, data.getTagId());
            }
        }
        return result;
    }

    /**
     * 发布文章
     *
     * @param data
     */
    private ClientRecvObject issueArticle(IssueData data) {
        // Uploads the pending article images, then sends content merged with cover and images
        // through composeNote, with no voice and no vote.
        ClientRecvObject result;

        // The listener drops each entity reported with upload status 2 from the pending list;
        // progress callbacks are ignored.
        IssueArticleModule.uploadImgListener listener = new IssueArticleModule.uploadImgListener() {
            @Override
            public void onProgress(IssueImageEntity imageEntity, int progress) {
            }

            @Override
            public void onFinished(IssueImageEntity issueImageEntity) {
                if (issueImageEntity.getUploadStatus() == 2) {
                    if (data.getUnuploadImageList().contains(issueImageEntity)) {
                        data.getUnuploadImageList().remove(issueImageEntity);
                    }
                }
            }
        };

        // At most three upload passes run (i = 0, 1, 2); if images are still pending at the fourth
        // check, the shared upload-failure result is returned and nothing is posted. The loop ends
        // early only once the pending list is empty.
        int i = 0;
        while (!data.getUnuploadImageList().isEmpty()) {
            if (i > 2) {
                return FileUploadHelper.clientRecvObjectUploadFileFailed;
            }
            IssueArticleModule.sendImgs(data.getUnuploadImageList(), getApplicationContext(), listener);
            i++;
        }

        // Same blank-content placeholder rule as issueNote, also written back to data.
        String content = data.getContent();
        if (StringUtils.isBlank(content)) {
            if (isContentwithPic(data)) {
                content = getString(R.string.issue_image);
            } else if (isContentwithVoice(data)) {
                content = getString(R.string.issue_voice);
            }
            data.setContent(content);
        }

        // The article body is built from the cover, every image entity and the text by
        // IssueArticleModule.
        String dataContent = IssueArticleModule.parseArticleContent(data.getCoverImg(), data.getImageEntity(), content);
        // Logs the full article body at error level under the "devtag" tag.
        Log.e("devtag", "issuearticle, content=" + dataContent);
        ForumModule forum = (ForumModule) data.getEntity();
        // Same one-shot re-login retry as issueNote, using the overload without a vote.
        result = composeNote(data, dataContent, null, forum, null, 0, 0);
        if (result != null && !result.isSuccess()
                && !TextUtils.isEmpty(result.getMessage())
                && result.getMessage().indexOf(mContext.getString(R.string.account_login_failed)) >= 0) {
            if (RefreshLoginHelper.login(this, mConfiguration)) {
                result = composeNote(data, dataContent, result, forum, null, 0);
            } else {
                ActivityBuilder.showLoginActivity(mContext, 2);
            }
        }
        return result;
    }

    /**
     * 转发帖子到天涯
     *
     * @param data
     */
    private ClientRecvObject forwardTwitter(IssueData data) {
        // Shares an existing feed item: TwComposeBo type 2, and blank content is replaced by the
        // forward text. It retries once only when the message exactly equals "未登录" and re-login
        // succeeds; no login screen opens otherwise.
        ClientRecvObject result;
        TwComposeBo composeBo = getTwComposeBo(data.getEntity());
        String content = data.getContent();
        composeBo.setContent(StringUtils.isBlank(content) ? getString(R.string.forward) : content);
        result = TwitterConnector.shareTwitter(this, mUser, composeBo.getContent(),
                composeBo.getSharedId(), composeBo.getSharedUserId(), composeBo.getParentId(),
                composeBo.getParentUserId(), composeBo.getType(), "qing");
        if (result != null && "未登录".equals(result.getMessage()) && RefreshLoginHelper.login(this, mConfiguration)) {
            result = TwitterConnector.shareTwitter(this, mUser, composeBo.getContent(),
                    composeBo.getSharedId(), composeBo.getSharedUserId(), composeBo.getParentId(),
                    composeBo.getParentUserId(), composeBo.getType(), "qing");
        }
        return result;
    }

    /**
     * 回复帖子或者微论
     *
     * @param data
     */
    private ClientRecvObject replyNote(IssueData data) {
        // Finds the board and note ids from the entity. Types other than the three checked fall
        // through to a BBSReplyReceiver cast, whose inner entity is treated as ForumNote unless it
        // is a ForumNotePageList; any other type throws ClassCastException.
        ClientRecvObject result = null;
        int noteId;
        String boardId;
        if (data.getEntity() instanceof ForumNotePageList) {
            ForumNotePageList node = (ForumNotePageList) data.getEntity();
            boardId = node.getCategoryId();
            noteId = node.getNoteId();
        } else if (data.getEntity() instanceof ForumNote) {
            ForumNote node = (ForumNote) data.getEntity();
            boardId = node.getCategoryId();
            noteId = node.getNoteId();
        } else if (data.getEntity() instanceof RalvonexAccountArticleBo) {
            RalvonexAccountArticleBo node = (RalvonexAccountArticleBo) data.getEntity();
            boardId = node.getCategoryId();
            noteId = node.getNoteId();
        } else {
            BBSReplyReceiver node = (BBSReplyReceiver) data.getEntity();
            if (node.getNoteEntity() instanceof ForumNotePageList) {
                ForumNotePageList reply = (ForumNotePageList) node.getNoteEntity();
                boardId = reply.getCategoryId();
                noteId = reply.getNoteId();
            } else {
                ForumNote reply = (ForumNote) node.getNoteEntity();
                boardId = reply.getCategoryId();
                noteId = reply.getNoteId();
            }
        }

        // Markers are kept in reply form; empty text (no content and no pictures) becomes the
        // voice-reply placeholder.
        String reply = getIssueContent(data.getContent(), data.getUploadPictures(), true);
        if (TextUtils.isEmpty(reply)) {
            reply = mContext.getString(R.string.reply_voice);
        }
        String voiceId = null;
        // Stays null and 0 unless sendVoice stored a voice on data.
        int voiceTime = 0;
        if (data.getVoiceBo() != null) {
            voiceId = data.getVoiceBo().getId();
            voiceTime = data.getVoiceBo().getTime();
        }
        // Blog replies parse the board id as an int, so a non-numeric category id throws
        // NumberFormatException. Each branch except the answer update retries once after re-login
        // on the account_login_failed message.
        if (mIsBlog) {
            result = BlogConnector.replyBlog(mContext, Integer.parseInt(boardId), noteId, reply, mUser);
            if (result != null && !result.isSuccess() && !TextUtils.isEmpty(result.getMessage())
                    && result.getMessage().indexOf(mContext.getString(R.string.account_login_failed)) >= 0) {
                if (RefreshLoginHelper.login(mContext, mConfiguration)) {
                    result = BlogConnector.replyBlog(mContext, Integer.parseInt(boardId), noteId, reply, mUser);
                } else {
                    ActivityBuilder.showLoginActivity(mContext, 2);
                }
            }
        } else if (mIsSeretBulu || mIsPublicBulu) {
            // The bulu reply API takes the note id as a string.
            String newNoteId = noteId + "";
            result = ForumConnector.replyBuluNote(mContext, mUser, newNoteId, boardId, reply, voiceId, voiceTime);
            if (result != null && !result.isSuccess() && !TextUtils.isEmpty(result.getMessage())
                    && result.getMessage().indexOf(mContext.getString(R.string.account_login_failed)) >= 0) {
                if (RefreshLoginHelper.login(mContext, mConfiguration)) {
                    result = ForumConnector.replyBuluNote(mContext, mUser, newNoteId, boardId, reply, voiceId, voiceTime);
                } else {
                    ActivityBuilder.showLoginActivity(mContext, 2);
                }
            }
        } else {
            // Only when both flags are set is an earlier answer updated, using the note id, reply
            // id and floor stored in data rather than the entity's ids; this path has no login
            // retry.
            if (data.mIsFromWenDa && data.mIsAnswerBefore) {
                result = ForumConnector.updateAnswer(mContext,mUser,boardId, data.getNoteId(), data.getReplyId(), data.getFloor(), reply, 0);
            } else {
                // Normal replies also carry the payment amount stored in data.
                result = ForumConnector.replyNote(mContext, mUser, boardId, noteId, reply, voiceId, voiceTime, data.getPayment());
                if (result != null && !result.isSuccess() && !TextUtils.isEmpty(result.getMessage())
                        && result.getMessage().indexOf(mContext.getString(R.string.account_login_failed)) >= 0) {
                    if (RefreshLoginHelper.login(mContext, mConfiguration)) {
                        result = ForumConnector.replyNote(mContext, mUser, boardId, noteId, reply, voiceId, voiceTime, data.getPayment());
                    } else {
                        ActivityBuilder.showLoginActivity(mContext, 2);
                    }
                }
            }

        }
        return result;
    }

    /**
     * Uploads the recorded voice and stores the server's voice object on data; returns true when
     * there is no voice file. The target id comes from the entity. Any entity type not matched
     * below leaves it null, which fails even the isSeret=false upload, since the null check comes
     * first.
     */
    private boolean sendVoice(IssueData data, boolean isSeret) {
        String id = null;

        if (TextUtils.isEmpty(data.getVoiceFilePath()))
            return true;

        if (data.getEntity() instanceof ForumModule) {
            id = ((ForumModule) data.getEntity()).getId();
        } else if (data.getEntity() instanceof BBSReplyReceiver) {
            BBSReplyReceiver node = (BBSReplyReceiver) data.getEntity();
            if (node.getNoteEntity() instanceof ForumNotePageList) {
                ForumNotePageList reply = (ForumNotePageList) node.getNoteEntity();
                id = reply.getCategoryId();
            } else {
                ForumNote reply = (ForumNote) node.getNoteEntity();
                id = reply.getCategoryId();
            }
        } else if (data.getEntity() instanceof ForumNotePageList) {
            ForumNotePageList node = (ForumNotePageList) data.getEntity();
            id = node.getCategoryId();
            // For a bulu page list the note id replaces the category id as the upload target.
            if(node.isBulu()) {
                int noteId = node.getNoteId();
                id = String.valueOf(noteId);
            }
        }
        // A missing id is reported as an audio upload failure, and nothing is uploaded.
        if (id == null) {
            notification(R.string.upload_audio_failed, false);
            return false;
        }
        File audioFile = new File(data.getVoiceFilePath());
        ClientRecvObject result;
        // The isSeret path sends the id with the cookie; the other path sends only cookie and
        // file.
        if (isSeret) {
            result = FileUploadHelper.uploadWeilunAudioFile(this, id, mUser.getCookie(), audioFile); //公共部落与私有部落同等处理
        } else {
            result = FileUploadHelper.uploadNoteAudioFile(this, mUser.getCookie(), audioFile);
        }
        // A null or unsuccessful result shows the failure notification; onHandleIntent then opens
        // the failure dialog.
        if (result == null || !result.isSuccess()) {
            notification(R.string.upload_audio_failed, false);
            return false;
        }
        // The client data is cast to MessageResult and its message object to MessageVoice;
        // issueNote and replyNote later read the id and time from it.
        MessageResult messageResult = (MessageResult) result.getClientData();
        MessageBo.MessageVoice messageVoice = (MessageBo.MessageVoice) messageResult.getMessageObject();

        data.setVoiceBo(messageVoice);
        return true;
    }

    /**
     * 发布内容
     *
     * @param data
     */
    private ClientRecvObject sendNote(IssueData data) {
        // Dispatches on getFrom(). Image posts and quick posts share issueNote with normal posts,
        // and an unknown value returns null, which noticeActivity treats as a failure.
        ClientRecvObject result = null;
        switch (data.getFrom()) {
            case FROM_ISSUE_ARTICLE:
                result = issueArticle(data);
                break;
            case FROM_ISSUE_NOTE:
                result = issueNote(data);
                break;
            case FROM_ISSUE_IMAGE:
                result = issueNote(data);
                break;
            case FROM_REPLY_NOTE:
                result = replyNote(data);
                break;
            case FROM_NOTE_COMMENT:
                result = commentNote(data);
                break;
            case FROM_FORWARD_TWITTER:
                result = forwardTwitter(data);
                break;
            case FROM_ISSUE_TWITTER:
                result = issueTwitterNote(data);
                break;
            case FROM_REPLY_TWITTER:
                result = replyTwitter(data);
                break;
            case FROM_QUICK_ISSUE_NOTE:
                result = issueNote(data);

                break;
        default:
            break;
        }
        return result;
    }

    private ClientRecvObject replyTwitter(IssueData data) {

        // Posts the comment first; the forward runs after it only when the forward flag is set,
        // and its outcome does not change the returned result.
        ClientRecvObject result = postIssueObject(data);
        if (data.getIsForwardToTwitter()) {
            ForwardIssueObject(data);
        }
        return result;
    }

    private ClientRecvObject commentNote(IssueData data) {
        // Only a ForumNotePageList entity provides board and note ids; any other entity sends a
        // null board id and note id 0.
        ClientRecvObject result = null;

        int noteId;
        String boardId;
        if (data.getEntity() instanceof ForumNotePageList) {
            ForumNotePageList node = (ForumNotePageList) data.getEntity();
            boardId = node.getCategoryId();
            noteId = node.getNoteId();
        } else {
            boardId = null;
            noteId = 0;
        }

        // The content string is sent as the gid argument of commentNote.
        String gid = data.getContent();
        result = ForumConnector.commentNote(this, mUser, boardId, noteId, data.getReplyId(), gid);
        return result;
    }

    private ClientRecvObject issueTwitterNote(IssueData data) {
        ClientRecvObject result;
        String content = data.getContent();
        StringBuilder picturesUrls = new StringBuilder();
        // Blank content is replaced only when pictures were uploaded; a blank text-only post keeps
        // its blank content.
        if (StringUtils.isBlank(content)) {
            if (isContentwithPic(data)) {
                content = getResources().getString(R.string.sharepicture);
            }
        }
        // URLs are joined with commas and the trailing one is removed; example: "a" and "b" give
        // "a,b". Statistics events record image versus text-only posts.
        List<PhotoBo> list = data.getUploadPictures();
        if (list != null && list.size() > 0) {
            UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_twiiter_image);
            for (int i = 0; i < list.size(); i++) {
                picturesUrls.append(list.get(i).getLargeUrl());
                picturesUrls.append(",");
            }
            picturesUrls.deleteCharAt(picturesUrls.length() - 1);
        } else {
            UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_twiiter_text_only);
        }
        String title = data.getTitle();
        // A missing title is sent as an empty string and is logged only when present.
        if (!TextUtils.isEmpty(title)) {
            UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_twiiter_title);
        } else {
            title = "";
        }
        result = TwitterConnector.newRalvonexWithOptionalParams(this, content, picturesUrls.toString(), mUser, "", title);
        // Retries once only when the message exactly equals "未登录" and re-login succeeds.
        if (result != null && "未登录".equals(result.getMessage()) && RefreshLoginHelper.login(this, mConfiguration)) {
            result = TwitterConnector.newRalvonexWithOptionalParams(this, content, picturesUrls.toString(), mUser, "", title);
        }
        return result;
    }

    /**
     * 取消发布通知
     */
    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Posted with a 7 second delay by clearNotification, on the main-thread Handler.
            NotifyManager.get(IssueReplyService.this).getNotificationManager().cancel(NOTIFICATION_ID);
        }

    };


    /**
     * Saves data as a draft on a new background thread. Feed forwards, feed replies and blog posts
     * are not saved; they only get a notification with the error text. When content, title,
     * images, voice and cover are all empty, a toast asks for content and nothing is saved.
     */
    private void autoSaveToDraft(final IssueData data, String error) {
        // 直接转发和回复天涯不保存草稿
        int from = data.getFrom();
        if (from == FROM_FORWARD_TWITTER || from == FROM_REPLY_TWITTER || mIsBlog) {
            notification(error, false);
            clearNotification();
            return;
        }
        // Values are captured into finals before the thread starts, so the saved draft reflects
        // data at this moment.
        final Entity entity = data.getEntity();
        final String content = data.getContent();
        final String title = data.getTitle();
        final List<IssueImageEntity> imgEntity = data.getImageEntity();
        final String voiceFilePath = data.getVoiceFilePath();
        final String id = data.getDraftDatabaseId();
        final int videolength = data.getVoiceTime();
        final String videoIdString = JSONUtil.list2String(data.getVideoIds());
        final VoteBo voteBo = data.getVoteBo();
        final int payNum = data.getPayment();
        // A null image list counts as zero images.
        int imgSize = 0;
        final IssueImageEntity coverImg = data.getCoverImg();
        if (imgEntity != null) {
            imgSize = data.getImageEntity().size();
        }
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title) && imgSize <= 0
                && TextUtils.isEmpty(voiceFilePath) && coverImg == null) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return;
        }
        // The save runs on its own Thread, so this method, and onHandleIntent with it, returns
        // before the draft is written; results come back through EventBus and toasts posted on
        // mHandle.
        Runnable saveDraft = new Runnable() {
            @Override
            public void run() {
                Draft draft = new Draft();
                StringBuilder sbImgUrl = new StringBuilder("");
                StringBuilder sbImgPath = new StringBuilder("");//存储本地图片路径

                // Draft content is a JSON array: {"content": text} first, then one {path:
                // description} per image. Example: text "hi" and one uploaded image with URL U and
                // description "d" give [{"content":"hi"},{"U":"d"}].
                JSONArray jsonArray = new JSONArray();
                try {//将文字内容放入jsonArray里
                    jsonArray.put(new JSONObject().put("content", content));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // sbImgUrl and sbImgPath are parallel comma-separated lists with one entry per
                // picture, cover first with the "cover" prefix. The uploaded URL is preferred in
                // the first list, the local URI in the second.
                if (coverImg != null) {
                    String path = coverImg.getLocalFileUri();
                    sbImgUrl.append(COVER_HEAD
                            + (coverImg.getPhotoBo() != null ? coverImg.getPhotoBo().getLargeUrl() : path));
                    sbImgUrl.append(",");

                    // "null" fills a missing local path, keeping both lists aligned. Example: a
                    // cover with local P and no PhotoBo plus one uploaded image with URL U and no
                    // local URI gives "coverP,U," and "coverP,null,".
                    if (!TextUtils.isEmpty(coverImg.getLocalFileUri())) {
                        sbImgPath.append(COVER_HEAD + coverImg.getLocalFileUri());
                        sbImgPath.append(",");
                    } else {
                        sbImgPath.append("null");//如果没有图片，将"null"字符串加入记录中,以便key-value一一对应
                        sbImgPath.append(",");
                    }
                }

                if (imgEntity != null) {
                    int count = imgEntity.size();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            IssueImageEntity issueImageEntity = imgEntity.get(i);
                            String path = issueImageEntity.getLocalFileUri();
                            // Once uploaded, the large URL replaces the local URI both in the URL
                            // list and as the JSON key.
                            if (issueImageEntity.getPhotoBo() != null) {
                                path = issueImageEntity.getPhotoBo().getLargeUrl();
                                // Image posts store all three sizes, large, middle and small,
                                // joined by '-'.
                                if (mIsIssueImage) {
                                    PhotoBo photoBo = issueImageEntity.getPhotoBo();
                                    path += "-" + photoBo.getMiddleurl() + "-" + photoBo.getSmallUrl();
                                }
                            }
                            sbImgUrl.append(path);
                            sbImgUrl.append(",");

                            if (!TextUtils.isEmpty(issueImageEntity.getLocalFileUri())) {
                                sbImgPath.append(issueImageEntity.getLocalFileUri());
                                sbImgPath.append(",");
                            } else {
                                sbImgPath.append("null");//如果没有图片，将"null"字符串加入记录中,以便key-value一一对应
                                sbImgPath.append(",");
                            }

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put(path, issueImageEntity.getDescribe());
                                jsonArray.put(jsonObject);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                draft.setTitle(title);
                // The JSON array, image descriptions included, is stored only when there is text;
                // otherwise the empty content itself is stored.
                if (!TextUtils.isEmpty(content)) {
                    draft.setContent(jsonArray.toString());
                } else {
                    draft.setContent(content);
                }
                draft.setImagepath(sbImgUrl.toString());
                draft.setLocalImagePath(sbImgPath.toString());
                draft.setVoicepath(voiceFilePath);
                draft.setVoiceTime(videolength);
                draft.setPayNum(payNum);
                if (voteBo != null) {
                    try {
                        draft.setVote(voteBo.toJsonString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(videoIdString))
                    draft.setVideoIds(videoIdString);

                // The draft type and category depend first on the entity's class and then on the
                // flags; within each branch the first matching check wins.
                if (entity instanceof MicrobbsBo) {
                    if (mIsSeretBulu) {
                        draft.setType(3);
                    } else {
                        draft.setType(12);
                    }
                    draft.setCategoryid(((MicrobbsBo) entity).getId());
                    draft.setCategory(((MicrobbsBo) entity).getChannelName());
                    draft.setName(((MicrobbsBo) entity).getName());
                } else if (entity instanceof ForumModule) {
                    // Order matters: the image flag beats QA, which beats publish, which beats the
                    // article source.
                    if (mIsIssueImage) {
                        draft.setType(16);
                    } else if (mIsFromQA) {
                        draft.setType(15);
                    } else if (mIsFromPublish) {
                        draft.setType(19);//自动保存草稿
                    } else if (FROM_ISSUE_ARTICLE == from) {
                        draft.setType(17);
                    } else {
                        draft.setType(0);
                    }
                    draft.setCategoryid(((ForumModule) entity).getId());
                    draft.setCategory(((ForumModule) entity).getChannelName());
                    draft.setName(((ForumModule) entity).getName());
                } else if (entity instanceof ForumNotePageList) {
                    // Replies to a page list store the note id in the category field and record 1,
                    // 2 or 0 for secret bulu, public bulu or neither.
                    draft.setType(13);
                    draft.setCategoryid(((ForumNotePageList) entity).getCategoryId());
                    draft.setCategory(((ForumNotePageList) entity).getNoteId() + "");
                    draft.setName(((ForumNotePageList) entity).getCategoryName());

                    if (mIsSeretBulu) {
                        draft.setIsSecretbuluo(1);
                    } else if (mIsPublicBulu) {
                        draft.setIsSecretbuluo(2);
                    } else {
                        draft.setIsSecretbuluo(0);
                    }
                } else if (entity instanceof ForumNote) {//保存草稿本地帖范围不同,文章只能属于文章范围
                    // A ForumNote whose note type is "文章" gets type 18; any other note type gets
                    // 13, like the page-list reply.
                    if ("文章".equals(((ForumNote) entity).getNoteType()))
                        draft.setType(18);
                    else
                        draft.setType(13);
                    draft.setCategoryid(((ForumNote) entity).getCategoryId());
                    draft.setCategory(((ForumNote) entity).getNoteId() + "");
                    draft.setName(((ForumNote) entity).getCategoryName());

                    if (mIsSeretBulu) {
                        draft.setIsSecretbuluo(1);
                    } else if (mIsPublicBulu) {
                        draft.setIsSecretbuluo(2);
                    } else {
                        draft.setIsSecretbuluo(0);
                    }
                } else if (mIsFromIssue) {
                    if (FROM_ISSUE_ARTICLE == from) {
                        draft.setType(17);
                    } else {
                        draft.setType(0);
                    }
                    draft.setName("");
                } else if (mIsIssueImage) {
                    draft.setType(0);
                    draft.setName("");
                    draft.setCategory("tushuo");
                } else {
                    // Anything left is saved as a feed post named after the ralvonex_twitter
                    // string.
                    draft.setType(10);
                    draft.setName(getResources().getString(R.string.ralvonex_twitter));
                }
                // The draft is stored under the logged-in user's id from the configuration, with
                // the draft id carried in IssueData.
                boolean result = DraftDataManager.addDraft(getApplicationContext(),
                        LoginUserManager.getLoginedUserId(mConfiguration), draft, id);
                if (result) {
                    // On success a minimal IssueData carries DraftDataManager.getCurrentId(), read
                    // right after addDraft, and the source value over EventBus.
                    IssueData issueData = new IssueData("");
                    issueData.setDraftDatabaseId(DraftDataManager.getCurrentId());
                    issueData.setFrom(data.getFrom());
                    EventBus.getDefault().post(issueData);
                    // Toasts are posted to the main-thread Handler because this code runs on the
                    // save thread.
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            ContextUtils.showToast(mContext, R.string.draft_save_successed);
                        }
                    });
                } else {
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            ContextUtils.showToast(mContext, R.string.draft_save_failed);
                        }
                    });
                }
            }
        };
        Thread mSaveDraft;
        mSaveDraft = new Thread(saveDraft);
        mSaveDraft.start();
        // The statistics event is recorded when the thread starts, before the save outcome is
        // known.
        UserEventStatistics.stateMyEvent(this, R.string.stat_publish_auto_save_draft);
    }

    private void noteContentClientObject(Bundle data, ClientRecvObject result, IssueData issueData) {
        // issueMode -1, the default, is the new-post path; any other mode goes to
        // dealWithReplyNoteClientObject.
        if (issueData.getIssueMode() == -1) {
            // message为空串时显示发帖成功
            if (TextUtils.isEmpty(result.getMessage())) {
                //快速发帖
                if (issueData.getFrom() == FROM_QUICK_ISSUE_NOTE) {
                    // An empty message is a plain success; quick posts report it through the
                    // dialog with CODE_PUBLISH_SUCCESS and get no notification.
                    Log.d(TAG, "noteContentClientObject 发帖成功");
                    showIssueReplyDialogActivity(mContext, issueData, getResources().getString(R.string
                            .issuesuccess), CODE_PUBLISH_SUCCESS );
                } else {
                    // When the server returns a ForumNote, it is filled in locally with the author
                    // from mUser and the title, sub item and responder from data before the note
                    // screen opens.
                    if (result.getClientData() != null && result.getClientData() instanceof ForumNote) {
                        ForumNote note = (ForumNote) result.getClientData();
                        note.setAuthorId(mUser.getLoginId());
                        note.setAuthor(mUser.getUserName());
                        note.setTitle(issueData.getTitle());
                        note.setSubItem(issueData.subItem);
                        // IssueEditFinishEvent(true) is posted only when a ForumNote came back;
                        // the success notification below shows either way.
                        EventBus.getDefault().post(new IssueEditFinishEvent(true));
                        note.setResponder(issueData.getResponder());
                        // The image flag beats the article source, and a "连载" type is set only for
                        // article kind 1; other notes keep the server's type.
                        if (mIsIssueImage) {
                            note.setNoteType("图说");
                        } else if (FROM_ISSUE_ARTICLE == issueData.getFrom()) {
                            note.setNoteType("文章");
                        } else {
                            if (issueData.getArticleKind() == 1) {
                                note.setNoteType("连载");
                            }
                        }

                        ActivityBuilder.openNoteCentActivityFormIssue(mContext, mConfiguration, note, true);
                    }
                    // The "issue success" notification is scheduled to disappear after 7 seconds.
                    notification(R.string.issuesuccess, false);
                    clearNotification();
                }
            }
        } else {
            dealWithReplyNoteClientObject(data, issueData, result);
        }
    }

    private void noticeActivity(ClientRecvObject result, IssueData issueData) {
        // A null result comes from an unknown source or an empty connector reply, and is reported
        // as the generic failed-and-saved-to-draft message.
        if (result == null) {
            //快速发帖
            if (issueData.getFrom() == FROM_QUICK_ISSUE_NOTE) {
                showIssueReplyDialogActivity(mContext, issueData, getResources().getString(R
                        .string.note_issue_failed_save_to_draft_success), CODE_PUBLISH_ERROR);
            } else {
                showReplyDialogActivity(mContext, issueData, getResources().getString(R.string.note_issue_failed_save_to_draft_success));
            }
            return;
        } else if (!result.isSuccess()) {
            // Error codes 1 and 121 open the user activation screen; the error dialog below may
            // still follow.
            if (result.getErrorCode() == 1 || result.getErrorCode() == 121) {
                ActivityBuilder.showUserActivateActivity(mContext);
            }
            String msg = ClientMessageUtils.getErrorMessage(this, result);
            // When ClientMessageUtils handles the result itself, only the notification cancel is
            // scheduled and no dialog opens.
            if (ClientMessageUtils.showCheckMessage(mContext, result)) {
                clearNotification();
                return;
            }
            // As in onHandleIntent, code 10002 replaces the server text with dataerror_for_reply.
            if (result.getErrorCode() == 10002) {
                msg = mContext.getResources().getString(R.string.dataerror_for_reply);
            }
            //快速发帖
            if (issueData.getFrom() == FROM_QUICK_ISSUE_NOTE) {
                showIssueReplyDialogActivity(mContext, issueData, msg, CODE_PUBLISH_ERROR);
            } else {
                showReplyDialogActivity(mContext, issueData, msg + " ");
            }
            return;
        }

        // Success Bundle: SEND_SUCCESS plus the draft id, filled further below per source and
        // always posted on EventBus last.
        Bundle data = new Bundle();
        data.putInt(SEND_RETURN, SEND_SUCCESS);
        data.putString("issue_reply_draft_id", issueData.getDraftDatabaseId());
        // Feed forwards and feed replies have no case here; they only get the message handling
        // below and the posted Bundle.
        switch (issueData.getFrom()) {
            case FROM_ISSUE_ARTICLE:
            case FROM_ISSUE_NOTE:
            case FROM_ISSUE_TWITTER:
            case FROM_QUICK_ISSUE_NOTE:
            case FROM_ISSUE_IMAGE:
                noteContentClientObject(data, result, issueData);
                break;

            case FROM_NOTE_COMMENT:
            case FROM_REPLY_NOTE:
                // Replies and comments carry their IssueData in the Bundle.
                data.putSerializable(DATA_IssueData, issueData);
                // message为空串时显示回复成功通知
                if (TextUtils.isEmpty(result.getMessage())) {
                    notification(R.string.replysuccess, false);
                    clearNotification();
                }
                break;
        }
        // Image-post success is counted whether or not the server added a message.
        if (mIsIssueImage) {
            UserEventStatistics.stateIssueEvent(this, R.string.stat_issue_plus_image_success);
        }

        // message不为空时提示message
        if (!TextUtils.isEmpty(result.getMessage())) {
            // A non-empty message on success is shown separately: quick posts get the dialog with
            // CODE_PUBLISH_SUCCESS_BUT_LOOK, other sources an IssueEditFinishEvent carrying the
            // message and a notification.
            if (issueData.getFrom() == FROM_QUICK_ISSUE_NOTE) { //如果是快速发送，返回审核中
                Log.d(TAG, "发帖成功 审核");
                showIssueReplyDialogActivity(mContext, issueData, result.getMessage(), CODE_PUBLISH_SUCCESS_BUT_LOOK);
            } else {
                EventBus.getDefault().post(new IssueEditFinishEvent(true, result.getMessage()));
                //公告一下发帖结果
                notification(result.getMessage(), false);
                clearNotification();
            }
        }
        // Posted on every success path, after any notification or dialog above.
        EventBus.getDefault().post(data);
    }

    private void sendBroadcast() {
        Intent intent = new Intent();
        // The broadcast carries only this action and no extras.
        intent.setAction("com.ralvonex.mobiletianya.android.issue");
        sendBroadcast(intent);
    }

    /**
     * Upload progress passed in by FileUploadHelper is ignored.
     */
    @Override
    public void onProgress(int progress) {
    }

    /**
     * Payload carried in Intent extras from the caller to this service and back to
     * ReplyDialogActivity, so every field's type has to be Serializable. Its lists are final and
     * the setters copy into them, so the getters return live lists that sendImage and
     * issueArticle's listener change in place.
     */
    public static class IssueData implements Serializable {

        private String content;
        private int replyId;
        private int floor;
        private Entity mEntity;
        private String title;
        private String voiceFilePath;
        private IssueImageEntity mCoverImg;
        /**
         * Filled by sendImage or by callers; read when building content and drafts.
         */
        private final List<PhotoBo> mPhotoBoList = new ArrayList<PhotoBo>();
        private final List<IssueImageEntity> mImageList = new ArrayList<>();
        private int kind;
        private int step;
        private List<String> videoIds;
        private int noteId;
        private MessageBo.MessageVoice mVoiceBo;
        private VoteBo mVoteBo;
        private String tagId;//标签id
        private boolean isTuShuo;
        private int voiceTime;
        private int from;
        private Entity responder;
        private int articleKind;
        private String subItem;
        private int mPayment;
        /**
         * -1 selects the new-post success path in noteContentClientObject; -2 selects the reply
         * display text in dealWithReplyNoteClientObject.
         */
        private int issueMode = -1;
        private String funcinfo;
        private boolean mIsForwardToTwitter = false;
        private String mDraftDatabaseId = null;
        /**
         * Read directly by replyNote; only with both of these set does a reply update an earlier
         * answer.
         */
        private boolean mIsFromWenDa;
        private boolean mIsAnswerBefore;
        //未上传的图片
        private final List<IssueImageEntity> mUnuploadImageList = new ArrayList<>();

        public IssueData(String content) {
            this.content = content;
            // step starts at -1 here.
            this.step = -1;
        }

        public int getArticleKind() {
            return articleKind;
        }

        public String getContent() {
            return content;
        }

        public IssueImageEntity getCoverImg() {
            return mCoverImg;
        }

        public String getDraftDatabaseId() {
            return mDraftDatabaseId;
        }

        public Entity getEntity() {
            return mEntity;
        }

        public int getFloor() {
            return floor;
        }

        public int getFrom() {
            return from;
        }

        public String getFuncinfo() {
            return funcinfo;
        }

        public List<IssueImageEntity> getImageEntity() {
            return mImageList;
        }

        public boolean getIsForwardToTwitter() {
            return mIsForwardToTwitter;
        }

        public int getIssueMode() {
            return issueMode;
        }

        public int getKind() {
            return kind;
        }

        public int getNoteId() {
            return noteId;
        }

        public int getPayment() {
            return mPayment;
        }

        /**
         * Always the same "posting" string, whatever the data holds.
         */
        public int getProgressId() {
            return R.string.postingnew;
        }

        public int getReplyId() {
            return replyId;
        }

        public Entity getResponder() {
            return responder;
        }

        public int getStep() {
            return step;
        }

        public String getSubItem() {
            return subItem;
        }

        public String getTagId() {
            return tagId;
        }

        public String getTitle() {
            return title;
        }

        public List<IssueImageEntity> getUnuploadImageList() {
            return mUnuploadImageList;
        }

        public List<PhotoBo> getUploadPictures() {
            return mPhotoBoList;
        }

        public List<String> getVideoIds() {
            return videoIds;
        }

        public MessageBo.MessageVoice getVoiceBo() {
            return mVoiceBo;
        }

        public String getVoiceFilePath() {
            return voiceFilePath;
        }

        public int getVoiceTime() {
            return voiceTime;
        }

        public VoteBo getVoteBo() {
            return mVoteBo;
        }

        public boolean isTuShuo() {
            return isTuShuo;
        }

        public boolean ismIsAnswerBefore() {
            return mIsAnswerBefore;
        }

        public boolean ismIsFromWenDa() {
            return mIsFromWenDa;
        }

        public void setArticleKind(int articleKind) {
            this.articleKind = articleKind;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCoverImg(IssueImageEntity mCoverImg) {
            this.mCoverImg = mCoverImg;
        }

        public void setDraftDatabaseId(String mDraftDatabaseId) {
            this.mDraftDatabaseId = mDraftDatabaseId;
        }

        public void setEntity(Entity entity) {
            this.mEntity = entity;
        }

        public void setFloor(int floor) {
            this.floor = floor;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setFuncinfo(String funcinfo) {
            this.funcinfo = funcinfo;
        }

        /**
         * Copies the given items into the internal list; null just clears it.
         */
        public void setImageEntity(List<IssueImageEntity> imageEntity) {
            this.mImageList.clear();
            if (imageEntity != null)
                this.mImageList.addAll(imageEntity);
        }

        public void setIsForwardToTwitter(boolean isForwardToTwitter) {
            this.mIsForwardToTwitter = isForwardToTwitter;
        }

        public void setIssueMode(int issueMode) {
            this.issueMode = issueMode;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public void setNoteId(int noteId) {
            this.noteId = noteId;
        }

        public void setPayment(int mPayment) {
            this.mPayment = mPayment;
        }

        public void setReplyId(int replyId) {
            this.replyId = replyId;
        }

        public void setResponder(Entity responder) {
            this.responder = responder;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setSubItem(String subItem) {
            this.subItem = subItem;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTuShuo(boolean isTuShuo) {
            this.isTuShuo = isTuShuo;
        }

        /**
         * Copies into the pending list that issueArticle drains; null leaves it empty.
         */
        public void setUnuploadImageList(List<IssueImageEntity> unuploadImageList) {
            this.mUnuploadImageList.clear();
            if (unuploadImageList != null)
                this.mUnuploadImageList.addAll(unuploadImageList);
        }

        /**
         * Replaces the upload list in place; null clears it.
         */
        public void setUploadPictures(List<PhotoBo> uploadPictures) {
            this.mPhotoBoList.clear();
            if (uploadPictures != null)
                this.mPhotoBoList.addAll(uploadPictures);
        }

        public void setVideoIds(List<String> videoIds) {
            this.videoIds = videoIds;
        }

        public void setVoiceBo(MessageBo.MessageVoice voiceBo) {
            this.mVoiceBo = voiceBo;
        }

        public void setVoiceFilePath(String voiceFilePath) {
            this.voiceFilePath = voiceFilePath;
        }

        public void setVoiceTime(int voiceTime) {
            this.voiceTime = voiceTime;
        }

        public void setVoteBo(VoteBo voteBo) {
            this.mVoteBo = voteBo;
        }


        public void setmIsAnswerBefore(boolean mIsAnswerBefore) {
            this.mIsAnswerBefore = mIsAnswerBefore;
        }

        public void setmIsFromWenDa(boolean mIsFromWenDa) {
            this.mIsFromWenDa = mIsFromWenDa;
        }
    }

    /**
     * Used for quick issues: starts ReplyDialogActivity in a new task, as required when starting
     * an activity from a service context, with the message and a result code. Unlike
     * showReplyDialogActivity it does not pass the issue, QA and image flags.
     */
    public void showIssueReplyDialogActivity(Context context, IssueData data, String text, int constant_value) {//快速发帖使用弹窗
        Intent intent = new Intent(context,
                ReplyDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SERVICE_IMAGE_SUPPORTED, mIsUploadImageSupported);
        intent.putExtra(SERVICE_IS_SERET_BULU, mIsSeretBulu);
        intent.putExtra(SERVICE_IS_PUBLIC_BULU,mIsPublicBulu);
        intent.putExtra(IS_FROM_PUBLISH, mIsFromPublish);
        intent.putExtra(SERVICE_IS_BLOG, mIsBlog);
        intent.putExtra(SERVICE_DATA, data);
        intent.putExtra("constant_data", text);
        intent.putExtra("constant_value", constant_value);
        context.startActivity(intent);
    }

    public void showReplyDialogActivity(Context context, IssueData data,
                                        String text) {

        int from = data.getFrom();
        // For feed forwards, feed replies and blog posts, the message is shown as a notification
        // and no dialog opens.
        if (from == FROM_FORWARD_TWITTER || from == FROM_REPLY_TWITTER || mIsBlog) {
            notification(text, false);
            clearNotification();
            return;
        }
        // The dialog receives every flag plus the IssueData, so it has what it needs to resubmit
        // the same data.
        Intent intent = new Intent(context,
                ReplyDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SERVICE_IMAGE_SUPPORTED, mIsUploadImageSupported);
        intent.putExtra(SERVICE_IS_SERET_BULU, mIsSeretBulu);
        intent.putExtra(SERVICE_IS_PUBLIC_BULU,mIsPublicBulu);
        intent.putExtra(IS_FROM_PUBLISH, mIsFromPublish);
        intent.putExtra(SERVICE_IS_BLOG, mIsBlog);
        intent.putExtra(SERVICE_DATA, data);
        intent.putExtra("constant_data", text);
        intent.putExtra(IS_FROM_ISSUE, mIsFromIssue);
        intent.putExtra(IS_FROM_QA, mIsFromQA);
        intent.putExtra(SERVER_IS_IMAGE_ISSUE, mIsIssueImage);
        context.startActivity(intent);
    }

    /**
     * Posts a comment on a feed item from the entity. Static: it uses the static context, user and
     * configuration, which must already have been set by onCreate and the publish branch. Retries
     * once on the exact "未登录" message after re-login.
     */
    public static ClientRecvObject postIssueObject(IssueData data) {
        ClientRecvObject result;
        // Type 1 for a plain comment, or 3 when the forward flag is set.
        TwComposeBo composeBo = getIssueTwComposeBo(data);
        composeBo.setContent(data.getContent());
        result = TwitterConnector.newComment(mContext, mUser,
                composeBo.getActId(), composeBo.getActUserId(),
                composeBo.getActUserName(), composeBo.getReceivedUserId(),
                composeBo.getReceivedUserName(), composeBo.getContent(),
                composeBo.getAppId(), composeBo.getShareActId(),
                composeBo.getShareActUserId(), composeBo.getShareActUserName(),
                composeBo.getType());
        if (result != null && "未登录".equals(result.getMessage()) && RefreshLoginHelper.login(mContext, mConfiguration)) {
            result = TwitterConnector.newComment(mContext, mUser,
                    composeBo.getActId(), composeBo.getActUserId(),
                    composeBo.getActUserName(), composeBo.getReceivedUserId(),
                    composeBo.getReceivedUserName(), composeBo.getContent(),
                    composeBo.getAppId(), composeBo.getShareActId(),
                    composeBo.getShareActUserId(),
                    composeBo.getShareActUserName(), composeBo.getType());
        }
        return result;
    }

    private void ForwardIssueObject(IssueData data) {
        // Shares the commented feed item with type 3; blank content becomes the forward text.
        TwComposeBo composeBo = getForwardTwComposeBo(data.getEntity());
        String content = data.getContent();
        composeBo
                .setContent(StringUtils.isBlank(content) ? getString(R.string.forward)
                        : content);
        ClientRecvObject result = TwitterConnector.shareTwitter(this, mUser,
                composeBo.getContent(), composeBo.getSharedId(),
                composeBo.getSharedUserId(), composeBo.getParentId(),
                composeBo.getParentUserId(), composeBo.getType(), "qing");
        // Re-login reads the configuration fresh instead of using the field, and the retry's
        // result is discarded.
        if (result != null && "未登录".equals(result.getMessage())
                && RefreshLoginHelper.login(this, ApplicationController.getConfiguration(this))) {
            TwitterConnector.shareTwitter(this, mUser,
                    composeBo.getContent(), composeBo.getSharedId(),
                    composeBo.getSharedUserId(), composeBo.getParentId(),
                    composeBo.getParentUserId(), composeBo.getType(), "qing");
        }
    }

    /**
     * For a TwitterBo that itself shares another feed, the shared fields point to the original and
     * the parent fields to this item; otherwise this item is the shared one and the parent ids are
     * 0. Any other entity yields a TwComposeBo with only its defaults.
     */
    private TwComposeBo getForwardTwComposeBo(Entity entity) {
        TwComposeBo composeBo = new TwComposeBo();
        if (entity instanceof TwitterBo) {
            TwitterBo node = (TwitterBo) entity;
            composeBo.setType(3);


            if (node.getShareFeed() != null) {
                composeBo.setSharedId(node.getShareFeed().getId());
                composeBo.setSharedUserId(node.getShareFeed()
                        .getUserId());
                composeBo.setParentId(node.getId());
                composeBo.setParentUserId(node.getUserId());
            } else {
                composeBo.setSharedId(node.getId());
                composeBo.setSharedUserId(node.getUserId());
                composeBo.setParentId(0);
                composeBo.setParentUserId(0);
            }

        }
        return composeBo;
    }

    private static TwComposeBo getIssueTwComposeBo(IssueData data) {
        TwitterBo node = null;
        TwitterBo twitterBo = null;
        Entity entity = data.getEntity();

        TwComposeBo composeBo = new TwComposeBo();
        // For a comment entity, the act fields come from the comment's feed and the received user
        // is the comment's author; for a feed entity they come from the feed itself. Any other
        // entity leaves them unset.
        if (entity instanceof TwitterCommentBo) {
            TwitterCommentBo commentBo = (TwitterCommentBo) entity;
            node = commentBo.getFeedBo();
            twitterBo = node;
            composeBo.setReceivedUserId(commentBo.getUserId());
            composeBo.setReceivedUserName(commentBo.getUserName());
        } else if (entity instanceof TwitterBo) {
            node = (TwitterBo) entity;
            twitterBo = node;
        }
        composeBo.setType(1);
        if (data.getIsForwardToTwitter()) {
            composeBo.setType(3);
        }
        if (twitterBo != null) {
            composeBo.setActId(twitterBo.getId());
            composeBo.setActUserId(twitterBo.getUserId());
            composeBo.setActUserName(twitterBo.getUserName());
        }
        return composeBo;
    }

    /**
     * Same shared and parent logic as getForwardTwComposeBo, but with type 2, as used by
     * forwardTwitter.
     */
    private static TwComposeBo getTwComposeBo(Entity entity) {


        TwComposeBo composeBo = new TwComposeBo();
        if (entity instanceof TwitterBo) {
            TwitterBo node = (TwitterBo) entity;

            composeBo.setType(2);

            if (node.getShareFeed() != null) {
                composeBo.setSharedId(node.getShareFeed().getId());
                composeBo.setSharedUserId(node.getShareFeed()
                        .getUserId());
                composeBo.setParentId(node.getId());
                composeBo.setParentUserId(node.getUserId());
            } else {
                composeBo.setSharedId(node.getId());
                composeBo.setSharedUserId(node.getUserId());
                composeBo.setParentId(0);
                composeBo.setParentUserId(0);
            }

        }

        return composeBo;
    }


    /**
     * Creates the vote before the post so its id can be sent with the post. Returns null when
     * there is no vote, or when the VoteBo already holds a nonzero id, so a vote created earlier
     * is not added again.
     */
    public ClientRecvObject sendVote(IssueData data) {

        VoteBo voteBo = data.getVoteBo();
        if (voteBo == null) return null;
        if (voteBo.getVoteId() != 0) return null;
        ClientRecvObject result = VoteConnector.add(this, mUser, voteBo);
        // On success the returned vote id is written into the VoteBo, where issueNote reads it;
        // the result is returned for onHandleIntent to check.
        VoteBo.VoteInfoBo info = (VoteBo.VoteInfoBo) result.getClientData();
        if (info != null) {
            voteBo.setVoteId(info.getVoteId());
        }
        return result;
    }

}
