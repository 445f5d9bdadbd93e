/*
 * Configures the IssueActivity composer for an article. It marks the IssueData with article kind
 * 1, labels the center toolbar button as serial, uses an article content hint and shows a focused
 * title field.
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
 * Class Name: IssuePublishActivity.
 * Class Description: 发布文章
 */
public class IssuePublishActivity extends IssueActivity {

    @Override
    protected IssueReplyService.IssueData getIssueObject(String content, String photo, Entity entity) {
        IssueReplyService.IssueData data = new IssueReplyService.IssueData(photo);
        data.setFrom(IssueReplyService.FROM_ISSUE_NOTE);
        data.setEntity(entity);
        data.setTitle(content);
        data.setKind(0);
        data.setSubItem("");
        // This article kind is the only difference from the plain post payload built in
        // IssueNoteActivity.
        data.setArticleKind(1);
        return data;
    }

    @Override
    protected void onUpdateUpbarView(int btnId, UpbarView upbarView, Entity forumModule) {
        upbarView.setWindowTitle("");
        upbarView.setRightButtonText(R.string.send);
        upbarView.setCenterButtonText(R.string.serial);
    }

    @Override
    protected void setCategoryName(TextView mTvCategoryName, Entity entity) {
        // The forum name is shown only for a ForumModule outside the Laiba channel, with the
        // chose_forum prompt when the name is empty.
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
        // Applied on every call, independent of the entity branch above.
        mEditContent.setHint(R.string.publish_content_hint);
    }

    @Override
    protected void setViewByMode(Entity entity, int btnId, View mVgIssueTitle, EditText mEditTitle, EditText mEditContent) {
        super.setViewByMode(entity, btnId, mVgIssueTitle, mEditTitle, mEditContent);
        // Forced after super so the title group is always shown in this mode.
        mVgIssueTitle.setVisibility(View.VISIBLE);
        mEditTitle.requestFocus();
    }
}
