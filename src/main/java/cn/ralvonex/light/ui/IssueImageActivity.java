/*
 * Specialises the inherited issue-posting screen for image posts. It builds the issue data with
 * the chosen section, or a default forum from resources when none is chosen. It restyles the
 * screen's views for the current day or night mode whenever that mode changes, and labels the
 * upbar for publishing images. It also turns on the multi-image setting and reports -1 as the
 * issue mode.
 */
package cn.ralvonex.light.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;

public class IssueImageActivity extends IssueActivity {

    private RelativeLayout issueBody;
    private TextView tvAtPerson;
    private TextView tvSection;
    private TextView tvSeledSection;
    private ImageView ivAtPerson;
    private ImageView ivSection;
    private ScrollView mScrollView;
    private LinearLayout rlbottom;
    private TextView tvjionHot;
    private ImageView ivjionHot;
    @Override
    protected IssueReplyService.IssueData getIssueObject(String title, String content, Entity entity) {
        IssueReplyService.IssueData issueData = new IssueReplyService.IssueData(content);
        ForumModule forum = new ForumModule();
        // A null or empty section name falls back to the forum name and id held in string
        // resources.
        if (null != mSelectedSection && !mSelectedSection.isEmpty()) {
            forum.setName(mSelectedSection);
            forum.setId(mSelectedSectionId);
        } else {
            forum.setName(getResources().getString(R.string.tushuo_forum));
            forum.setId(getResources().getString(R.string.tushuo_forum_id));
        }
        issueData.setFrom(IssueReplyService.FROM_ISSUE_IMAGE);
        issueData.setEntity(forum);
        issueData.setTitle(title);
        // Kind 0 and sub item "15" are fixed for every image post, as is FROM_ISSUE_IMAGE as the
        // source.
        issueData.setKind(0);
        issueData.setSubItem("15");
        return issueData;
    }

    @Override
    public void onNightModeChanged() {
    	// The parent's handling runs first; the views are then looked up again on every call, so
    	// these fields hold valid references only after this method has run once.
    	super.onNightModeChanged();
        issueBody = (RelativeLayout) findViewById(R.id.layout_issue_image_body);
        tvAtPerson = (TextView) findViewById(R.id.tv_insert_at_person);
        tvSection = (TextView) findViewById(R.id.tv_publish_to_section);
        tvSeledSection = (TextView) findViewById(R.id.tv_section);
        ivSection = (ImageView) findViewById(R.id.iv_publish_to_section);
        ivAtPerson = (ImageView) findViewById(R.id.iv_insert_at_person);
        tvjionHot = (TextView) findViewById(R.id.tv_insert_join_hottopic);
        ivjionHot = (ImageView) findViewById(R.id.iv_insert_join_hottopic);
        mScrollView = (ScrollView) findViewById(R.id.slcontent);
        rlbottom = (LinearLayout) findViewById(R.id.rlbottom);
        View rlTitle = findViewById(R.id.picture_preview);
        View seperator1 = findViewById(R.id.title_content_seperator);
        View seperator2 = findViewById(R.id.bottom_seperator);
        View divider1 = findViewById(R.id.view_divider_1);
        View divider2 = findViewById(R.id.view_divider_2);
        View divider0 = findViewById(R.id.view_divider_0);
        // Every color comes from StyleUtils for this activity, so each call picks the set matching
        // the current mode.
        rlTitle.setBackgroundResource(StyleUtils.getCommenColorfffff(IssueImageActivity.this));
        issueBody.setBackgroundResource(StyleUtils.getCommenColorefefef(IssueImageActivity.this));
        ivSection.setImageDrawable(getResources().getDrawable(StyleUtils.getPictureIssueItemArrow(IssueImageActivity.this)));
        ivAtPerson.setImageDrawable(getResources().getDrawable(StyleUtils.getPictureIssueItemArrow(IssueImageActivity.this)));
        ivjionHot.setImageDrawable(getResources().getDrawable(StyleUtils.getPictureIssueItemArrow(IssueImageActivity.this)));
        tvjionHot.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(IssueImageActivity.this)));
        tvAtPerson.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(IssueImageActivity.this)));
        tvSection.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(IssueImageActivity.this)));
        tvSeledSection.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(IssueImageActivity.this)));
        mScrollView.setBackgroundResource(StyleUtils.getCommenColorfffff(IssueImageActivity.this));
        rlbottom.setBackgroundResource(StyleUtils.getCommenColorfffff(IssueImageActivity.this));
        seperator1.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(IssueImageActivity.this));
        seperator2.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(IssueImageActivity.this));
        divider1.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(IssueImageActivity.this));
        divider2.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(IssueImageActivity.this));
        divider0.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(IssueImageActivity.this));
        llNoteTitle.setBackgroundResource(StyleUtils.getCommenColorfffff(IssueImageActivity.this));
        // The hints are set again on every call, replacing any the parent applies to these fields.
        mEditTitle.setHint(R.string.issue_image_title_hint);
        mEditContent.setHint(R.string.issue_image_content_hint);

    }

    @Override
    public void onUpbarButtonClick(View buttonView, int index, String tag) {
        super.onUpbarButtonClick(buttonView, index, tag);
        // After the parent's handling, only the button at index 1 records the statistics event.
        if (index == 1) {
            UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_twiiter);
        }
    }

    @Override
    protected void onUpdateUpbarView(int mode, UpbarView upbarView, Entity reference) {
        // Empty window title, with the center button labeled for image posts and the right button
        // as publish.
        upbarView.setWindowTitle("");
        upbarView.setCenterButtonText(R.string.issue_images);
        upbarView.setRightButtonText(R.string.publish);
    }

    @Override
    protected void setViewByMode(Entity reference, int mode, View el, EditText evTitle, EditText evContent) {
        super.setViewByMode(reference, mode, el, evTitle, evContent);
        // After the parent's setup, the view el is always made visible and the title field takes
        // focus.
        el.setVisibility(View.VISIBLE);
        evTitle.requestFocus();
    }

    @Override
    protected boolean isArrowMutilImages() {
        // Always reports true to the parent.
        return true;
    }

	@Override
	protected int getIssueMode() {
		// Always reports -1 as the issue mode.
		return -1;
	}
}
