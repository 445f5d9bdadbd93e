/*
 * Video share dialog that adds copy-link, report and hide-note actions to the base video sharing.
 * shareItem handles those three keys itself. For a platform key it logs a per-platform vision stat
 * and then hands the item to the base class. updateItems appends the author or viewer item set
 * from XML to the list it is given. The listener registered through setOnShareItemClickListener
 * receives hide-note clicks.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ReportHelper;
import cn.ralvonex.light.util.CategoryXmlHelper;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClipboardUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import java.util.List;

/**
 * 视频页面使用的分享帮助类
 * */
public class VideoPlayShareDialogHelper extends VideoShareDialogHelper {
    public final static String HIDE_NOTE = "hidenote";
    private static final String REPORT = "report";
    private static final String COPY_LINK = "copylink";
    /**
     * Page index passed to reportNote, so every report names page 1.
     */
    private static final int PAGE_INDEX = 1;
    private static final String TAG = VideoShareDialogHelper.class.getSimpleName();
    private final NoteContent noteContent;
    /**
     * Chooses between the author_video_share and video_share item lists in updateItems.
     */
    private boolean isAuthor;
    private OnShareItemClickListener mOnShareItemClickListener;

    public VideoPlayShareDialogHelper(Activity context, SharePlatformActions shareAction,
            ShareContent shareContent, NoteContent content, boolean isAuthor) {
        // Passes an empty string as the title.
        this(context, shareAction, "", shareContent, content, isAuthor);
    }

    public VideoPlayShareDialogHelper(Activity context, SharePlatformActions shareAction,
            String title, ShareContent shareContent, NoteContent noteContent, boolean isAuthor) {
        super(context, shareAction, title, shareContent);
        this.noteContent = noteContent;
        this.isAuthor = isAuthor;
    }

    /**
     * Bitmap作为视频封面
     */
    public VideoPlayShareDialogHelper(Activity context, SharePlatformActions shareAction, Bitmap coverBitmap,
            ShareContent shareContent, NoteContent noteContent, boolean isAuthor) {
        super(context, shareAction, coverBitmap, shareContent);
        this.noteContent = noteContent;
        this.isAuthor = isAuthor;
    }

    /**
     * Must be called before a hide-note item is clicked, because that branch calls the listener
     * directly.
     */
    public void setOnShareItemClickListener(OnShareItemClickListener itemClickListener) {
        mOnShareItemClickListener = itemClickListener;
    }

    @Override
    public void shareItem(final ShareItem shareItem) {
        if (COPY_LINK.equals(shareItem.getKey())) {
            UserEventStatistics.stateVisionEvent(mActivity, R.string.stat_share_more_copy_link);
            // Copies the share content's mobile URL and then confirms with a toast.
            ClipboardUtils.copy(mActivity, shareContent.getMobileUrl());
            ContextUtils.showToast(mActivity, R.string.copy_success);
        } else if (REPORT.equals(shareItem.getKey())) {
            UserEventStatistics.stateVisionEvent(mActivity, R.string.stat_share_more_report);
            User user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(mActivity));
            // A logged-out user is reported with an empty nickname.
            String nickName = user == null ? "" : user.getUserName();
            // The note id string is parsed to an int. The other report fields come from the note
            // content, with the time formatted as a full date string.
            ReportHelper.reportNote(mActivity, Integer.valueOf(shareContent.getNoteId()), shareContent.getCategoryId(),
                    noteContent.getStepNumber(), PAGE_INDEX, noteContent.getAuthor(), noteContent.getAuthorId(),
                    DateUtils.convertDateToFullString(noteContent.getTime()), nickName, noteContent.getReplyId());
        } else if (HIDE_NOTE.equals(shareItem.getKey())) {
            mOnShareItemClickListener.onShareItemClicked(shareItem);
        } else {
            // Only five platforms get a vision stat. Any other key is passed to the base class
            // without one.
            SharePlatformActions.PlatformEnumType type = SharePlatformActions.PlatformEnumType.from(shareItem.getKey());
            if (SharePlatformActions.PlatformEnumType.SINAWEIBO_TYPE == type) {
                UserEventStatistics.stateVisionEvent(mActivity, R.string.stat_share_more_weibo);
            } else if (SharePlatformActions.PlatformEnumType.WXCHAT_TYPE == type) {
                UserEventStatistics.stateVisionEvent(mActivity, R.string.stat_share_more_wechat);
            } else if (SharePlatformActions.PlatformEnumType.WXMOMENTS_TYPE == type) {
                UserEventStatistics.stateVisionEvent(mActivity, R.string.stat_share_more_friend);
            } else if (SharePlatformActions.PlatformEnumType.QZONE_TYPE == type) {
                UserEventStatistics.stateVisionEvent(mActivity, R.string.stat_share_more_qzone);
            } else if (SharePlatformActions.PlatformEnumType.QQ_TYPE == type) {
                UserEventStatistics.stateVisionEvent(mActivity, R.string.stat_share_more_QQ);
            }
            super.shareItem(shareItem);
        }
    }

    @Override
    public void updateItems(List<Entity> shareItems) {
        // Appends to the caller's list and keeps that same list, so items already in it stay ahead
        // of the XML items.
        shareItems.addAll(isAuthor ? CategoryXmlHelper.getShareItemList(mActivity, R.xml.author_video_share)
                : CategoryXmlHelper.getShareItemList(mActivity, R.xml.video_share));
        this.mShareItemList = shareItems;
    }

    public interface OnShareItemClickListener {
        void onShareItemClicked(ShareItem shareItem);
    }
}
