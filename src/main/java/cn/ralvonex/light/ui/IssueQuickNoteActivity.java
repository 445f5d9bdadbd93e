/*
 * Configures the IssueActivity composer for quick posting, which requires a forum. getIssueObject
 * refuses any other entity with a failure toast and returns null, and otherwise tags the IssueData
 * FROM_QUICK_ISSUE_NOTE. isQuickIssue returns true for the base class, and the title field is
 * shown and focused.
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
import cn.ralvonex.util.ContextUtils;

/**
 * Class Name: IssueQuickNoteActivity.
 * Class Description: 快速发布论坛帖子
 *
 */
public class IssueQuickNoteActivity extends IssueActivity {

    private static final String TAG = "IssueQuickNoteActivity";

    @Override
    protected IssueReplyService.IssueData getIssueObject(String content, String photo, Entity entity) {
        // 快速发帖必须选择版块
        if (!(entity instanceof ForumModule)) {
            ContextUtils.showToast(this, R.string.failedtosubmit);
            return null;
        }
        IssueReplyService.IssueData data = new IssueReplyService.IssueData(photo);
        data.setFrom(IssueReplyService.FROM_QUICK_ISSUE_NOTE);
        data.setEntity(entity);
        data.setTitle(content);
        data.setKind(0);
        // Unlike the other composers, which pass an empty string, the sub item here is null.
        data.setSubItem(null);
        return data;
    }

    @Override
    protected void onUpdateUpbarView(int btnId, UpbarView upbarView, Entity entity) {
        upbarView.setWindowTitle(R.string.post_hint);
        upbarView.setRightButtonText(R.string.issue);
    }

    @Override
    protected void setCategoryName(TextView mTvCategoryName, Entity entity) {
        // Unlike the other composers, the name is shown for any ForumModule, with no Laiba check
        // or empty-name fallback.
        if (entity instanceof ForumModule) {
            mTvCategoryName.setVisibility(View.VISIBLE);
            mTvCategoryName.setText(((ForumModule) entity).getName());
        }
    }

    @Override
    protected void setViewByMode(Entity entity, int btnId, View mVgIssueTitle, EditText mEditTitle, EditText mEditContent) {
        super.setViewByMode(entity, btnId, mVgIssueTitle, mEditTitle, mEditContent);
        mVgIssueTitle.setVisibility(View.VISIBLE);
        mEditTitle.requestFocus();
    }

    @Override
    protected boolean isQuickIssue() {
        return true;
    }
}
