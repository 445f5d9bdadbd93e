/*
 * Reply screen for a note: it tags the text as a note reply and attaches the target entity, so
 * IssueReplyService can tell it apart from other posts.
 */
package cn.ralvonex.light.ui;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.IssueReplyService.IssueData;
import cn.ralvonex.light.R;
import cn.ralvonex.light.view.UpbarView;

/**
 * 回帖所用的Activity
 */
public class ReplyNoteActivity extends IssueActivity {
    final String tag = ReplyNoteActivity.class.getSimpleName();

    @Override
    protected IssueData getIssueObject(String title, String content, Entity sub) {
        // Only the content and the target entity are stored; the title argument is ignored for
        // note replies.
        IssueData data = new IssueData(content);
        data.setFrom(IssueReplyService.FROM_REPLY_NOTE);
        data.setEntity(sub);
        return data;
    }

    @Override
    protected void onUpdateUpbarView(int forumId, UpbarView upbarView, Entity entity) {
        upbarView.setWindowTitle(R.string.reply);
        upbarView.setRightButtonText(R.string.reply);
    }

    @Override
    protected int getIssueMode() {
        return -2;
    }
}
