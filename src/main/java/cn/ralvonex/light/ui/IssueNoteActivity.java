/*
 * Configures the IssueActivity composer for a forum post. getIssueObject packs the text into an
 * IssueData tagged FROM_ISSUE_NOTE with kind 0, and the other overrides set the toolbar labels,
 * the forum label and a visible, focused title field.
 */
package cn.ralvonex.light.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.view.UpbarView;

/**
 * Class Name: IssueNoteActivity.
 * Class Description: 发布论坛帖子
 */
public class IssueNoteActivity extends IssueActivity {

    @Override
    protected IssueReplyService.IssueData getIssueObject(String content, String photo, Entity entity) {
        IssueReplyService.IssueData data = new IssueReplyService.IssueData(photo);
        data.setFrom(IssueReplyService.FROM_ISSUE_NOTE);
        data.setEntity(entity);
        // The content argument is stored as the title.
        data.setTitle(content);
        data.setKind(0);
        data.setSubItem("");
        return data;
    }

    @Override
    protected void onUpdateUpbarView(int btnId, UpbarView upbarView, Entity forumModule) {
        upbarView.setWindowTitle("");
        upbarView.setRightButtonText(R.string.send);
        upbarView.setCenterButtonText(R.string.post);
    }

    @Override
    protected void setCategoryName(TextView mTvCategoryName, Entity entity) {
        // The label changes only for a ForumModule outside the Laiba channel; an empty forum name
        // falls back to the chose_forum prompt.
        if (entity instanceof ForumModule) {
            ForumModule forumModule = (ForumModule) entity;
            if (!mIsLaibaChannel) {
                mTvCategoryName.setVisibility(View.VISIBLE);
                if (!"".equals(forumModule.getName())) {
                    mTvCategoryName.setText(forumModule.getName());
                } else {
                    mTvCategoryName.setText(getResources().getString(R.string.chose_forum));
                }
            }
        }
    }

    @Override
    protected void setViewByMode(Entity entity, int btnId, View mVgIssueTitle, EditText mEditTitle, EditText mEditContent) {
        // Runs after the base layout so the title group ends up visible and focused whatever the
        // base decided.
        super.setViewByMode(entity, btnId, mVgIssueTitle, mEditTitle, mEditContent);
        mVgIssueTitle.setVisibility(View.VISIBLE);
        mEditTitle.requestFocus();
    }
}
