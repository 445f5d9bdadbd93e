/*
 * Shares a post or comment as a link through the platform picked in the dialog, keeping the
 * NoteShareDialogHelper setup and replacing only the text share.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.util.Log;

import cn.ralvonex.light.R;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.util.ContextUtils;

/**
 * 评论分享管理
 */
public class CommentShareDialogHelper extends NoteShareDialogHelper {
    public CommentShareDialogHelper(Activity context, SharePlatformActions sharePlatformActions) {
        super(context, sharePlatformActions);
    }

    public CommentShareDialogHelper(Activity context, SharePlatformActions sharePlatformActions, ShareTypeEnum shareTypeEnum) {
        super(context, sharePlatformActions, shareTypeEnum);
    }

    // 分享帖子或帖子详情的评论
    @Override
    public void shareText(ShareItem shareItem) {
        // Does nothing until share content is set. A missing mobile URL shows a toast instead,
        // since the link is what gets shared.
        if (shareContent == null) {
            return;
        }
        String title = shareContent.getTitle();
        String url = shareContent.getMobileUrl();
        if (url == null) {
            ContextUtils.showToast(mActivity, R.string.note_empty_share);
            return;
        }
        Log.i("step", "CommentShareDialogHelper shareText" + "title:" + title + " url:" + url);
        String summary = shareContent.getSummary();
        // No image path is passed, so only the title, link and summary are sent.
        mShareAction.share(new ShareAction.ShareActionArg(SharePlatformActions.PlatformEnumType.from(shareItem.getKey()), title, url, null, summary));
    }


}
