/*
 * Handles a follow-reminder click by opening the post at the floor that was followed. When rc is 0
 * it opens the post page holding that floor. Otherwise it builds note, reply and page objects and
 * opens NoteCommentActivity for that reply. In-app display stays on, and notifications are always
 * allowed.
 */
package cn.ralvonex.light.receiver.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.NoteCommentActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 关注提醒消息对象
 */
public class FollowNoticeReceiverMessage extends EmptyReceiverMessage {

    public FollowNoticeReceiverMessage() {
        needShowInner = true;
    }

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        UserEventStatistics.statePushEvent(context, R.string.stat_push_follow_notice); //统计事件
        String title = data.optString("title");
        // Keeps only the text between the first 《 and the last 》. For "回复《标题》", start is 2+1 = 3
        // and end is 5, so the result is "标题". With no brackets, start is 0 and end is -1, so the
        // title is kept whole.
        title = title.indexOf("《") + 1 > title.lastIndexOf("》") ? title : title.substring(title.indexOf("《") + 1, title.lastIndexOf("》"));
        // optInt and optString give 0 and "" for missing keys, so a payload without "rc" takes the
        // page branch.
        int rc = data.optInt("rc");
        String categoryId = data.optString("c");
        int noteId = data.optInt("n");
        int replyId = data.optInt("r");
        int noteType = data.optInt("no");
        String forumType = data.optString("ft");
        int floor = data.optInt("fn");
        int userId = data.optInt("userId");
        if (rc == 0) {
            // 每页100楼
            int pageIndex = floor % 100 == 0 ? floor / 100 : floor / 100 + 1;
            ForumNote forumNote = new ForumNote();
            forumNote.setCategoryId(categoryId);
            forumNote.setNoteId(noteId);
            forumNote.setNoteType(forumType);
            ActivityBuilder.openNormalNoteActivity(context, pushSetting, forumNote, pageIndex, String.valueOf(floor), true, false, false, null);
        } else {
            NoteContent replyInfo = new NoteContent();
            replyInfo.setStepNumber(floor);
            replyInfo.setReplyId(replyId);

            ForumNote forumNote = new ForumNote();
            forumNote.setCategoryId(categoryId);
            forumNote.setNoteId(noteId);
            forumNote.setNoteType(forumType);
            forumNote.setFloor(floor);
            forumNote.setReplyId(replyId);

            ForumNotePageList note = new ForumNotePageList();
            note.setCategoryId(categoryId);
            note.setTitle(title);
            note.setNoteId(noteId);

            // This branch casts the context to Activity to start for a result, so it must run with
            // an Activity context; any other Context throws ClassCastException.
            Intent itent = new Intent(context, NoteCommentActivity.class);

            itent.putExtra("constant_secretbbs_flag", false);
            itent.putExtra("constant_laiba_flag", false);
            itent.putExtra("boolean_value", true);
            itent.putExtra("constant_note", note);
            itent.putExtra("constant_data", replyInfo);
            itent.putExtra("constant_forumid", forumNote);
            itent.putExtra("is_comment", true);

            ((Activity) context).startActivityForResult(itent, 4101);
        }
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }
}
