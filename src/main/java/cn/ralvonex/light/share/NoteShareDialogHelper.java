/*
 * Specializes the share dialog for a note. It shares note text by building a link from the
 * ShareContent and handing it to the platform action. It sends the tianyafriend entry to a
 * separate activity instead of the executor, and it adjusts the menu list. The mIsBulu flag, set
 * through setIsBulu, changes the card type sent to that activity and decides whether the entries
 * from R.xml.note_share are appended. The dialog builds its list once, in onCreate through
 * updateItems, so the flag should be set before the dialog is shown.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.profile.ShareToFriendActivity;
import cn.ralvonex.light.util.CategoryXmlHelper;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

public class NoteShareDialogHelper extends ShareDialogHelper {
    /**
     * Key of the menu entry handled here rather than by the executor; the base class also removes
     * this key for several share types.
     */
    private final String ShareToFriendKey = "tianyafriend";
    /**
     * Format string whose first %s receives the note id and whose second receives the category id.
     */
    private static final String share_address = "https://bbs.forum.example/m/post_share_weilun.jsp?id=%s&item=%s";
    final String tag = NoteShareDialogHelper.class.getSimpleName();

    public NoteShareDialogHelper(final Activity activity, final SharePlatformActions shareAction) {
        super(activity, shareAction);
    }

    public NoteShareDialogHelper(final Activity activity, final SharePlatformActions shareAction,
                                 final ShareTypeEnum shareType) {
        super(activity, shareAction, shareType);
    }

    /**
     * Opens the share-to-friend screen for the current content and does nothing if no ShareContent
     * was set. By default it sends a note card with the category id as block name and the note id
     * as data. With mIsBulu it sends a tribe card and swaps the two.
     */
    private void shareNoteToFriendByZhanDuan() {
        if (shareContent == null) {
            return;
        }
        String blockName = shareContent.getCategoryId();
        int type = ShareToFriendActivity.TYPE_NOTE_CARD;
        // getNoteId already returns a String; String.valueOf turns a null id into the text "null"
        // rather than null.
        String noteData = String.valueOf(shareContent.getNoteId());
        if (mIsBulu) {
            type = ShareToFriendActivity.TYPE_TRIBE_CARD;
            blockName = noteData;
            noteData = shareContent.getCategoryId();
        }
        String title = shareContent.getTitle();
        ActivityBuilder.showShareToFriendActivity(mActivity, type, blockName, noteData, title);
    }

    private boolean mIsBulu;

    public void setIsBulu(final boolean isbulu) {
        mIsBulu = isbulu;
    }

    @Override
    public void shareItem(final ShareItem item) {
        // Comparing from the constant side lets a null key fall through to the base dispatch; the
        // friend entry also records a statistics event after opening the screen.
        if (ShareToFriendKey.equals(item.getKey())) {
            shareNoteToFriendByZhanDuan();
            UserEventStatistics.stateBaiduEvent(mActivity, R.string.stat_note_share_to_friend);
        } else {
            super.shareItem(item);
        }

    }

    @Override
    public void shareText(final ShareItem item) {
        if (shareContent == null) {
            return;
        }

        String title = shareContent.getTitle();
        String url = null;

        // The mobile URL is used as is only when it is non-empty and contains "group" after its
        // first character, since indexOf > 0 excludes a match at position 0. Otherwise the link is
        // built from the note id and the category id.
        if (!TextUtils.isEmpty(shareContent.getMobileUrl()) && shareContent.getMobileUrl().indexOf("group") > 0) {
            url = shareContent.getMobileUrl();
        } else {
            url = String.format(share_address, shareContent.getNoteId(), shareContent.getCategoryId());

        }

        if (url == null) {
            ContextUtils.showToast(mActivity, R.string.note_empty_share);
            return;
        }
        // Adds an f=a query parameter unless the text f=a already appears anywhere in the URL;
        // e.g. a URL ending in ?id=5 becomes ?id=5&f=a, and a URL with no query gets ?f=a.
        if (!url.contains("f=a")) {
            url += (url.contains("?") ? "&" : "?");
            url += "f=a";
        }
        String content = shareContent.getSummary();
        // The platform type comes from the menu item key; the image path slot is null for a text
        // share, and the category and note ids are passed after the summary.
        ShareAction.ShareActionArg arg = new ShareAction.ShareActionArg(
                SharePlatformActions.PlatformEnumType.from(item.getKey()), title, url, null, content,
                shareContent.getCategoryId(), shareContent.getNoteId());
        mShareAction.share(arg);
    }

    @Override
    public void updateItems(final List<Entity> items) {
        // 获取是否支持移动网络
        final boolean mobileEnable = ContextUtils.isSupportMobileConnect(mActivity);
        // 如果不支持移动网络，就不显示收藏
        if (items != null && !mobileEnable) {
            // Removing inside a for-each works here only because the loop breaks right after the
            // removal; continuing would make the iterator fail on its next step. Only the first
            // matching entry is removed.
            for (Entity data : items) {
                ShareItem it = (ShareItem) data;
                if ("favorite".equals(it.getKey())) {
                    items.remove(it);
                    break;
                }
            }

        }
        // 如果不支持移动网络，就不显示手机短信
        if (items != null && !mobileEnable) {
            for (Entity data : items) {
                ShareItem it = (ShareItem) data;
                if ("sms".equals(it.getKey())) {
                    items.remove(it);
                    break;
                }
            }
        }
        // Note entries are appended after the base list, so they appear at the end of the grid;
        // nothing is appended in the mIsBulu case.
        if (!mIsBulu) {
            // 追加帖子分享项
            final List<Entity> otherItems = CategoryXmlHelper.getShareItemList(mActivity, R.xml.note_share);
            if (otherItems != null) {
                items.addAll(otherItems);
            }
        }

        // Stores the same list object that was passed in, now edited in place, as the adapter's
        // source.
        mShareItemList = items;
    }

}
