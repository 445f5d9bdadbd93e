/*
 * Screen for forwarding a microblog post, built on IssueActivity. It tags the outgoing data as a
 * forward of the given entity and pre-fills the text with the original author and body when the
 * post is itself a share. Input is capped at 140 characters.
 */
package cn.ralvonex.light.ui;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.util.HtmlUtils;

/**
 * 转载微博的Activity
 */
public class ForwardTwitterActivity extends IssueActivity {
    private final String sharedauthor_format = " || @%1$s: ";

    /**
     * 获取发表的信息
     */
    @Override
    protected IssueReplyService.IssueData getIssueObject(String title, String cookie, Entity entity) {
        IssueReplyService.IssueData issueObject = new IssueReplyService.IssueData(cookie);
        issueObject.setFrom(IssueReplyService.FROM_FORWARD_TWITTER);
        issueObject.setEntity(entity);
        issueObject.setTitle(title);
        issueObject.setKind(0);
        issueObject.setSubItem(null);
        return issueObject;
    }

    @Override
    protected void onUpdateUpbarView(int flag, UpbarView upbarView, Entity entity) {
        upbarView.setWindowTitle(R.string.forward);
        upbarView.setRightButtonText(R.string.forward);

    }

    @Override
    protected void setViewByMode(Entity entity, int releaseMode, View releaseView, EditText fileNameEditText, EditText contentEditText) {
        super.setViewByMode(entity, releaseMode, releaseView, fileNameEditText, contentEditText);
        // The entity must be a TwitterBo, otherwise this cast throws.
        TwitterBo twitter = (TwitterBo) entity;
        if (twitter.getShareFeed() != null) {
            String sharedAuthor = String.format(sharedauthor_format, twitter.getUserName());
            String body = HtmlUtils.getFilterTags(twitter.getBody());
            contentEditText.setText(sharedAuthor + body);
            updateInputNum();
        }
        // Installed after the prefill, so it limits later edits; setFilters replaces any filters
        // already on the field.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(140);
        contentEditText.setFilters(filters);

    }

    @Override
    protected boolean isAllowBlankContent() {
        // A forward may be sent with no added text.
        return true;
    }

    @Override
    protected int getIssueMode() {
        return 1;
    }

    @Override
    protected boolean isArrowMutilImages() {
        return false;
    }
}
