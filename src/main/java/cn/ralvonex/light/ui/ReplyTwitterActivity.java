/*
 * Comment screen for a microblog entry, built on IssueActivity. It tags the post as a microblog
 * reply and pre-fills an @-mention when the target is a comment. It also caps the text at 140
 * characters and returns false from isArrowMutilImages.
 */
package cn.ralvonex.light.ui;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.IssueReplyService.IssueData;
import cn.ralvonex.light.R;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.twitter.bo.TwitterCommentBo;

/**
 * 微博评论所用的Activity
 */
public class ReplyTwitterActivity extends IssueActivity {
    @Override
    protected IssueData getIssueObject(String title, String content, Entity sub) {
        // Unlike the note reply, this also keeps the title, sets kind to 0 and clears subItem.
        IssueData data = new IssueData(content);
        data.setFrom(IssueReplyService.FROM_REPLY_TWITTER);
        data.setEntity(sub);
        data.setTitle(title);
        data.setKind(0);
        data.setSubItem(null);
        return data;
    }

    @Override
    protected void onUpdateUpbarView(int forumId, UpbarView upbarView, Entity entity) {
        upbarView.setWindowTitle(R.string.comment);
        upbarView.setRightButtonText(R.string.twitter_issue);
    }

    @Override
    protected void setViewByMode(Entity entity, int titleMode, View subLinearLayout, final EditText mContentEditText, EditText mTitleEditText) {
        super.setViewByMode(entity, titleMode, subLinearLayout, mContentEditText, mTitleEditText);
        // Only comments get the prefix. The cursor is placed after it and the input count is
        // refreshed. With a user name of "abc", the prefix is 10 characters long.
        if (entity != null && entity instanceof TwitterCommentBo) {
            final String replyname = " 回复  @" + ((TwitterCommentBo) entity).getUserName() + ":";
            mContentEditText.setText(replyname);
            mContentEditText.setSelection(replyname.length());
            updateInputNum();
        }
        // The filter is set after the prefix is filled in, so the prefix counts toward the 140
        // limit. For "abc", 130 characters are left. setFilters also replaces any filters the base
        // class put on this field.
        mContentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)}); //最多140字
    }

    @Override
    protected int getIssueMode() {
        return 2;
    }

    @Override
    protected boolean isArrowMutilImages() {
        return false;
    }
}
