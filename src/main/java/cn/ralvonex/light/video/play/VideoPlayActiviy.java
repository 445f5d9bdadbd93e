/*
 * Shows a video post on top of a shared media-post screen by filling in hooks of the base
 * activity. It reads the note from the intent, takes its first video entry, hands that video's
 * file path or proxied URL to the sticky layout that plays it, and builds the share dialogs. A
 * "LocalVideo" intent flag switches to a local mode that skips reward and follow lookups, hides
 * the bottom bar, shows a fixed empty-comment tip and suppresses the no-content view. Mute state
 * from a PlayingEvent is kept in a field so it is applied again whenever the layout is set up, and
 * start, stop and destroy are passed on to the layout.
 */
package cn.ralvonex.light.video.play;

import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.VideoPlayShareDialogHelper;
import cn.ralvonex.light.share.VideoShareDialogHelper;
import cn.ralvonex.light.ui.BaseMediaActiviy;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.BaseStickyNavLayout;
import cn.ralvonex.light.widget.StickyNavLayout;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

public class VideoPlayActiviy extends BaseMediaActiviy {

    private static final String TAG = VideoPlayActiviy.class.getSimpleName();

    /**
     * First video of the note. It is set from the intent note in initMediaContent and replaced
     * from the loaded content in updateView, and it stays null when the list is empty or its first
     * item is null.
     */
    private VideoInfo mVideoInfo;

    /**
     * True when the intent carries "LocalVideo"; every mode-dependent branch in this class reads
     * it.
     */
    private boolean mShowLocalVideo = false;

    /**
     * Typed view of the base mStickyNavLayout, cast on first use in initStickNavLayout; lifecycle
     * callbacks check it for null because they can run before that.
     */
    private StickyNavLayout mVideoStickyNavLayout;

    // 是否静音
    private boolean mIsMute = false;

    @Override
    protected void getRewarderAndCheckFollow() {
        // A local video has no server-side post, so the reward list and follow check are skipped.
        if (mShowLocalVideo) {
            return;
        }
        loadRewarder();
        checkFollow();
    }

    @Override
    protected void initBottombarView() {
        // 视频帖底部栏显示与否
        if (mVideoInfo != null) {
            // The video is scaled to full screen width, and the bar is shown only if it then fills
            // less than four-fifths of the screen height. Example: a 1080x1920 screen and a
            // 1280x720 video give 1080*720/1280 = 607, below 1536, so the bar shows. A zero width
            // leaves videoHeight 0, which always shows it. This branch only ever makes the bar
            // visible and never hides it.
            int screenHeight = ContextUtils.getScreenHeight(this);
            int screenWidth = ContextUtils.getScreenWidth(this);
            int videoHeight = 0;
            if (mVideoInfo.getWidth() != 0) {
                videoHeight = screenWidth * mVideoInfo.getHeight() / mVideoInfo.getWidth();
            }
            if (videoHeight < screenHeight * 4 / 5) {
                mBottomView.setVisibility(View.VISIBLE);
                bDefaultShowBtmBar = true;
            }
        }
        // Runs after the size check so that local mode always ends with the bar hidden.
        if (mShowLocalVideo) {
            mBottomView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initCommentEmptyView() {
        if (mShowLocalVideo) {
            mCommentEmptyView.setText(getString(R.string.comment_empty_localvideo_tip));
            mCommentEmptyView.setVisibility(View.VISIBLE);
            mLlCommentCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_videoplay);
    }

    @Override
    protected boolean initMediaContent() {
        // 先初始化创作内容
        mShowLocalVideo = getIntent().getBooleanExtra("LocalVideo", false);
        // Outside local mode the note comes from the intent unless one is already set. A missing
        // category or a note id below 1 finishes the activity and returns true; otherwise false is
        // returned. In local mode mForumNote is read as already set.
        if (!mShowLocalVideo) {
            if (mForumNote == null) {
                mForumNote = getForumNote(getIntent());
            }
            if (mForumNote == null || TextUtils.isEmpty(mForumNote.getCategoryId()) || mForumNote.getNoteId() < 1) {
                finish();
                return true;
            }
        }
        if (mForumNote.getVideoInfoList() != null && mForumNote.getVideoInfoList().size() > 0 && mForumNote.getVideoInfoList().get(0) != null) {
            mVideoInfo = mForumNote.getVideoInfoList().get(0);
        }
        return false;
    }

    @Override
    protected void initShareUI() {
        // Returns when there is no video or both helpers already exist, so repeated calls build
        // the dialogs only once.
        if (mVideoInfo == null || (mShareDialogHelper != null && mMenuMoreDialogHelper != null)) {
            return;
        }
        List<Entity> noteContentList = mNoteContentList.getList();
        if (noteContentList == null || noteContentList.size() <= 0) {
            return;
        }
        // The first content entry is cast to NoteContent and passed to the menu dialog.
        final NoteContent noteContent = (NoteContent) noteContentList.get(0);
        String summary = getString(R.string.vision_share_summary, mNoteContentList.getAuthor());
        // The share link is the resource prefix plus query parameters. Example: video id 7,
        // category 3 and post id 42 give "...videoIds=7&itemId=3&artId=42&f=a".
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.vision_share_link));
        sb.append("videoIds=").append(mVideoInfo.getVideoId()).append("&");
        sb.append("itemId=").append(mNoteContentList.getCategoryId()).append("&");
        sb.append("artId=").append(mNoteContentList.getId()).append("&");
        sb.append("f=").append("a");
        ShareContent shareContent = new ShareContent(mNoteContentList.getCategoryId(), String.valueOf(mNoteContentList.getId()), mNoteContentList.getTitle(), sb.toString(), summary);
        // A local file gets a thumbnail bitmap generated from the file at MINI_KIND size, and a
        // remote video passes its thumbnail URL. Choosing hide-note hides the post at once for a
        // local video, but opens the hide-note popup for a remote one.
        if (mVideoInfo.isLocalVideo()) {
            mMenuMoreDialogHelper = new VideoPlayShareDialogHelper(this, new ShareNoteExecutor(this), ThumbnailUtils.createVideoThumbnail(mVideoInfo.getVideoPath(), Thumbnails.MINI_KIND), shareContent, noteContent, mIsAuthor);
            mMenuMoreDialogHelper.setOnShareItemClickListener(new VideoPlayShareDialogHelper.OnShareItemClickListener() {

                @Override
                public void onShareItemClicked(ShareItem item) {
                    if ("hidenote".equals(item.getKey())) {
                        hideNote();
                    }
                }
            });
            mShareDialogHelper = new VideoShareDialogHelper(this, new ShareNoteExecutor(this), ThumbnailUtils.createVideoThumbnail(mVideoInfo.getVideoPath(), Thumbnails.MINI_KIND), shareContent);
        } else {
            mMenuMoreDialogHelper = new VideoPlayShareDialogHelper(this, new ShareNoteExecutor(this), mVideoInfo.getThumbUrl(), shareContent, noteContent, mIsAuthor);
            mMenuMoreDialogHelper.setOnShareItemClickListener(new VideoPlayShareDialogHelper.OnShareItemClickListener() {

                @Override
                public void onShareItemClicked(ShareItem item) {
                    if ("hidenote".equals(item.getKey())) {
                        popupHideNoteWindow();
                    }
                }
            });
            mShareDialogHelper = new VideoShareDialogHelper(this, new ShareNoteExecutor(this), mVideoInfo.getThumbUrl(), shareContent);
        }
    }

    @Override
    protected void initStickNavLayout() {
        if (mVideoStickyNavLayout == null) {
            mVideoStickyNavLayout = (StickyNavLayout) mStickyNavLayout;
        }
        // Reapplies the stored mute flag, so a PlayingEvent received earlier still holds after the
        // layout is set up again.
        mVideoStickyNavLayout.setMute(mIsMute);
        mVideoStickyNavLayout.setForumNote(mForumNote);
        if (mVideoInfo != null) {
            if (mVideoInfo.isLocalVideo()) {
                mVideoStickyNavLayout.setVideoUrl(mVideoInfo.getVideoPath());
            } else {
                // Remote videos are played through the application's proxy URL, while a local path
                // is passed as is.
                String videoProxyUrl = LightApplication.getProxy(this).getProxyUrl(mVideoInfo.getVideoUrl());
                mVideoStickyNavLayout.setVideoUrl(videoProxyUrl);
            }
            // The player height is sized only when both dimensions are known, which avoids scaling
            // by a zero width.
            if (mVideoInfo.getHeight() != 0 && mVideoInfo.getWidth() != 0) {
                mVideoStickyNavLayout.initVideoViewHeight(mVideoInfo.getHeight(), mVideoInfo.getWidth());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reward button may be absent from the layout; when it is present, this activity
        // handles its clicks.
        View rewardView = findViewById(R.id.id_video_btn_shang);
        if (null != rewardView) {
            rewardView.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoStickyNavLayout != null) {
            mVideoStickyNavLayout.onDestory();
        }
        // Reports the play event with the layout's record count, or with 1 when the base layout is
        // null.
        UserEventStatistics.statePlayEvent(this, String.valueOf(mStickyNavLayout == null ? 1 : mVideoStickyNavLayout.getBDRecordCount()));
    }

    /**
     * Mutes the player for the rest of this screen. The flag is stored as well as applied, so a
     * later initStickNavLayout keeps the sound off.
     */
    public void onEventMainThread(PlayingEvent event) {
        mIsMute = true;
        if (mVideoStickyNavLayout != null) {
            mVideoStickyNavLayout.setMute(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mVideoStickyNavLayout != null) {
            mVideoStickyNavLayout.onStrat();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoStickyNavLayout != null) {
            mVideoStickyNavLayout.onStop();
        }
    }

    @Override
    protected void setNightUI() {
        super.setNightUI();
        // In local mode, scrolling switches the action bar from white to blue once alpha reaches
        // 40 of 255, about 16% of the scroll. For example, a percent of 0.1 gives 25 and keeps it
        // white, and 0.2 gives 51 and turns it blue.
        if (mShowLocalVideo) {
            mStickyNavLayout.setOnScrollListener(new BaseStickyNavLayout.OnScrollListener() {

                @Override
                public void onScroll(float percent, int yVelocity) {
                    int alpha = (int) (255 * percent);
                    if (alpha < 40) {
                        showWhiteActionBarUI();
                    } else {
                        showBlueActionBarUI();
                    }
                }
            });
        }
    }

    @Override
    protected void showNoContentUI() {
        // 本地视频文件未显示loadview
        if (mShowLocalVideo) {
            return;
        }
        super.showNoContentUI();
    }

    @Override
    protected void updateView() {
        // 再初始化视频
        super.updateView();
        // Replaces mVideoInfo with the first video of the loaded content. The URL is set only if
        // the layout has none yet, so a URL already given by initStickNavLayout is kept. The
        // bottom bar is then rechecked with the new dimensions.
        if (mNoteContentList.getVideoInfoList() != null && mNoteContentList.getVideoInfoList().size() > 0 && mNoteContentList.getVideoInfoList().get(0) != null) {
            mVideoInfo = mNoteContentList.getVideoInfoList().get(0);
            if (mVideoInfo != null) {

                if (mVideoStickyNavLayout != null && TextUtils.isEmpty(mVideoStickyNavLayout.getVideoUrl())) {
                    // 设置视频url
                    if (mVideoInfo.isLocalVideo()) {
                        mVideoStickyNavLayout.setVideoUrl(mVideoInfo.getVideoPath());
                    } else {
                        String videoProxyUrl = LightApplication.getProxy(this).getProxyUrl(mVideoInfo.getVideoUrl());
                        mVideoStickyNavLayout.setVideoUrl(videoProxyUrl);
                    }
                    initBottombarView();
                }
            }
        }
    }

    /**
     * Empty marker event; its arrival is the only information it carries.
     */
    public static class PlayingEvent {

    }
}
