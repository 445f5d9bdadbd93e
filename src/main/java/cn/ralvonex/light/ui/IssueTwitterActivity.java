/*
 * Supplies the settings for an issue screen built on IssueActivity. It builds issue data with a
 * fixed origin, kind 0 and no sub item, and allows multiple images. It labels the upbar title and
 * right button as "issue", keeps the title label visible, and uses mode 0.
 */
package cn.ralvonex.light.ui;

import android.view.View;
import android.widget.EditText;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;

public class IssueTwitterActivity extends IssueActivity {
    @Override
    protected IssueReplyService.IssueData getIssueObject(String title, String content, Entity entity) {
        IssueReplyService.IssueData issueData = new IssueReplyService.IssueData(content);
        // The origin constant tags the submission as coming from this screen, unlike the other
        // IssueActivity subclasses.
        issueData.setFrom(IssueReplyService.FROM_ISSUE_TWITTER);
        issueData.setEntity(entity);
        issueData.setTitle(title);
        issueData.setKind(0);
        issueData.setSubItem(null);
        return issueData;
    }

    @Override
    protected boolean isArrowMutilImages() {
        return true;
    }

    @Override
    public void onUpbarButtonClick(View v, int position, String text) {
        super.onUpbarButtonClick(v, position, text);
        // The base handler runs first. Position 1 only adds a usage statistic here and does not
        // change how the click is handled.
        if (position == 1) {
            UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_twiiter);
        }
    }

    @Override
    protected void onUpdateUpbarView(int mode, UpbarView mUpbarView, Entity entity) {
        mUpbarView.setWindowTitle(R.string.issue);
        mUpbarView.setRightButtonText(R.string.issue);
    }

    @Override
    protected void setViewByMode(Entity entity, int mode, View titleTextView,
                                 EditText titleEditView, EditText contentEditView) {
        super.setViewByMode(entity, mode, titleTextView, titleEditView, contentEditView);
        titleTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getIssueMode() {
        return 0;
    }
}
