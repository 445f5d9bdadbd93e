/*
 * Builds report URLs for a private chat message, a comment, a note and a microblog post, then
 * opens each URL in the web activity in REPORT mode. Each public report method passes its
 * arguments to a private builder. The builder starts from a string resource and appends query
 * parameters in a fixed order, sending free-text values through Utils.encodeURL. The comment and
 * note builders share the same base resource, and only the chat report adds a secret digest.
 */
package cn.ralvonex.light.module;

import android.content.Context;

import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.util.MD5Util;
import cn.ralvonex.util.Utils;

public class ReportHelper {

    /**
     * Keys are appended straight after the base resource with no separator, so that resource must
     * already end where a query can begin. The same holds for every builder here.
     */
    private static String getReportChatUrl(Context context, String msgId, String msgDate, int msgAuthorId, String msgAuthorName) {
        StringBuilder url = new StringBuilder();
        url.append(context.getResources().getString(R.string.report_chat_url));
        url.append("msgID=").append(msgId).append("&msgDate=").append(Utils.encodeURL(msgDate));
        url.append("&msgAuthorID=").append(msgAuthorId);
        url.append("&msgAuthorName=").append(Utils.encodeURL(msgAuthorName));
        // The digest is an MD5 over the unencoded author id, author name, message id and date,
        // concatenated in that order with a fixed suffix. Reordering these parts or hashing
        // encoded values instead would produce a different digest; for example, id 7 and name "a"
        // start the input as "7a".
        url.append("&secret=").append(MD5Util.MD5(String.valueOf(msgAuthorId) + msgAuthorName + msgId + msgDate + "CHAT_REPORT_SECRET_PLACEHOLDER"));
        return url.toString();
    }

    /**
     * Produces the same keys as getReportNoteUrl plus commentId. reportComment passes its
     * arguments by position, so page lands in page, replyTime in authorTime, preview in reporter,
     * replyid in replyid and pId in commentId, whatever this method's parameter names say.
     */
    private static String getReportCommentUrl(Context context, int itemId, String item, int floor, int commentId, String author, int authorId, String content, String contentId, int postId, int commentRootId) {
        StringBuilder url = new StringBuilder();
        url.append(context.getResources().getString(R.string.reportnote_url));
        url.append("item=").append(item);
        url.append("&artId=").append(itemId);
        url.append("&floor=").append(floor);
        url.append("&page=").append(commentId);
        url.append("&author=").append(Utils.encodeURL(author));
        url.append("&authorId=").append(authorId);
        url.append("&authorTime=").append(Utils.encodeURL(content));
        url.append("&reporter=").append(Utils.encodeURL(contentId));
        url.append("&replyid=").append(postId);
        url.append("&commentId=").append(commentRootId);
        return url.toString();
    }

    /**
     * Query order is item, artId, floor, page, author, authorId, authorTime, reporter, replyid.
     * Only author, authorTime and reporter go through Utils.encodeURL; the rest are appended in
     * their plain string or int form.
     */
    private static String getReportNoteUrl(Context context, int artId, String item, int floor, int page, String author, int authorId, String authorTime, String reporter, int replyid) {
        StringBuilder url = new StringBuilder();
        url.append(context.getResources().getString(R.string.reportnote_url));
        url.append("item=").append(item);
        url.append("&artId=").append(artId);
        url.append("&floor=").append(floor);
        url.append("&page=").append(page);
        url.append("&author=").append(Utils.encodeURL(author));
        url.append("&authorId=").append(authorId);
        url.append("&authorTime=").append(Utils.encodeURL(authorTime));
        url.append("&reporter=").append(Utils.encodeURL(reporter));
        url.append("&replyid=").append(replyid);
        return url.toString();
    }

    /**
     * Carries only the two ids: activityId 12 and activityUserId 5 append
     * activityId=12&activityUserId=5 to the base resource.
     */
    private static String getReportTwitterUrl(Context context, int activityId, int activityUserId) {
        StringBuilder url = new StringBuilder();
        url.append(context.getResources().getString(R.string.reporttwitter_url));
        url.append("activityId=").append(activityId);
        url.append("&activityUserId=").append(activityUserId);
        return url.toString();
    }

    /**
     * 举报私信
     *
     * @param context       上下文
     * @param msgId         信的ID
     * @param msgDate       信发布时间
     * @param msgAuthorId   信作者的id
     * @param msgAuthorName 信作者的name
     */
    public static void reportChat(Context context, String msgId, String msgDate, int msgAuthorId, String msgAuthorName) {
        // context is used twice, first to read the base URL resource and then to open the report
        // page.
        ActivityBuilder.showWebActivity(context, getReportChatUrl(context, msgId, msgDate, msgAuthorId, msgAuthorName), WebViewActivity.WebViewEnum.REPORT);
    }

    /**
     * 举报评论
     *
     * @param context   上下文
     * @param artId     帖子的Id
     * @param item      item
     * @param floor     楼层
     * @param page      页号
     * @param author    评论作者
     * @param authorId  评论作者Id
     * @param replyTime 回复时间
     * @param preview   举报人
     * @param replyid   回复Id
     * @param pId       评论Id
     */
    public static void reportComment(Context context, int artId, String item, int floor, int page, String author, int authorId, String replyTime, String preview, int replyid, int pId) {
        ActivityBuilder.showWebActivity(context, getReportCommentUrl(context, artId, item, floor, page, author, authorId, replyTime, preview, replyid, pId), WebViewActivity.WebViewEnum.REPORT);
    }

    /**
     * 举报文章
     *
     * @param context   上下文
     * @param artId     帖子的Id
     * @param item      item
     * @param floor     楼层
     * @param page      页号
     * @param author    作者
     * @param authorId  作者Id
     * @param replyTime 回复时间
     * @param preview   举报人
     * @param replyid   回复Id
     */
    public static void reportNote(Context context, int artId, String item, int floor, int page,
                                  String author, int authorId, String replyTime, String preview, int replyid) {
        ActivityBuilder.showWebActivity(context, getReportNoteUrl(context, artId, item, floor, page, author, authorId, replyTime, preview, replyid), WebViewActivity.WebViewEnum.REPORT);
    }

    /**
     * 微博举报
     *
     * @param context          上下文
     * @param objectId         帖子的id
     * @param objectAuthorId  帖子作者的id
     */
    public static void reportTwitter(Context context, int objectId, int objectAuthorId) {
        // The objectId and objectAuthorId arguments become activityId and activityUserId in the
        // query.
        ActivityBuilder.showWebActivity(context, getReportTwitterUrl(context, objectId, objectAuthorId), WebViewActivity.WebViewEnum.REPORT);
    }
}
