/*
 * Builds on IssuePublishActivity and inherits its toolbar labels and title layout. It changes only
 * the IssueData it builds, which also sets funcinfo "2", and the prompt shown when no section name
 * is set.
 */
package cn.ralvonex.light.ui;

import android.view.View;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;

/**
 * Class Name: IssuePriPublishActivity.
 * Class Description: 发布文章
 */
public class IssuePriPublishActivity extends IssuePublishActivity {

    @Override
    protected IssueReplyService.IssueData getIssueObject(String content, String photo, Entity entity) {
        IssueReplyService.IssueData data = new IssueReplyService.IssueData(photo);
        data.setFrom(IssueReplyService.FROM_ISSUE_NOTE);
        data.setEntity(entity);
        data.setTitle(content);
        data.setKind(0);
        data.setSubItem("");
        data.setArticleKind(1);
        data.setFuncinfo("2");
        return data;
    }

    @Override
    protected void setCategoryName(TextView mTvCategoryName, Entity entity) {
        if (entity instanceof ForumModule) {
            ForumModule forumModule = (ForumModule) entity;
            if (!mIsLaibaChannel) {
                mTvCategoryName.setVisibility(View.VISIBLE);
                if (!"".equals(forumModule.getName())) {
                    mTvCategoryName.setText(forumModule.getName());
                } else {
                    // Used when the forum name is empty; the Laiba channel and non-forum entities
                    // leave the label untouched.
                    mTvCategoryName.setText(getResources().getString(R.string.publish_to_section));
                }
            }
        }
        // The content hint is set even when the label branch is skipped.
        mEditContent.setHint(R.string.publish_content_hint);
    }

}
