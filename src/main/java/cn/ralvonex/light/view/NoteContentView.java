package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.event.NoteReplyEvent;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.VoteBo;
import cn.ralvonex.bo.VoteOptionBo;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioPlayer;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.CollapsibleNoteContentTextView;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.note.view.NoteEditText;
import cn.ralvonex.note.view.NoteLayoutView;
import cn.ralvonex.ad.cy.CYAdvertisement;
import de.greenrobot.event.EventBus;

/**
 * One floor of a thread (the post or a reply): author, floor and time, the quoted original text,
 * the body (as collapsible text, or as a picture layout in multi-image mode), an optional voice
 * message, likes and comments, and the blocks the main post may carry (video, vote, reward, quiz).
 * The list adapter and the comment screen fill it part by part with the fill* methods.
 */
public class NoteContentView extends LinearLayout {

    /** Told when the like count of a floor changed (the user liked it). */
    public interface OnUpdateNumListener {
        void onUpdateNum(NoteContent noteContent);
    }

    private static NoteContentView sLastOpenedMenuView;

    private final boolean mIsInList;
    private final boolean mIsFromWenDa;
    private boolean mIsBlog;
    private boolean mIsBulu;
    private boolean mIsHideNoteContent;
    private boolean mIsRalvonexAccountReplyList;
    private boolean mIsDehydration;
    private boolean mNotePower;
    private boolean mNeedsms;
    private boolean mIsArtGuard;
    private boolean mIsFromComment;
    private boolean mIsInComment;
    private OnUpdateNumListener mOnUpdateNumListener;

    private final TextView mHotView;
    private final TextView mAuthorView;
    private final TextView mFloorView;
    private final TextView mTimeView;
    private final LinearLayout mOriginLayout;
    private final NoteEditText mOriginView;
    private final CollapsibleNoteContentTextView mContentView;
    private final NoteLayoutView mExtraViewGroup;
    private final ImageView mPlayView;
    private final TextView mAudioView;
    private final TextView mPaymentView;
    private final TextView mLikeView;
    private final TextView mReplyView;
    private final LinearLayout mCommentLayout;
    private final TextView mCommentCountView;
    private final LinearLayout mVoteLayout;
    private final LinearLayout mRewardLayout;
    private final LinearLayout mQuizLayout;
    private final View mMaskLayout;
    private final View mAdCloseLayout;
    private final View mSplitView;
    private final LinearLayout mMenuLayer;

    public NoteContentView(Context context, boolean isInList, boolean isFromWenDa) {
        super(context);
        mIsInList = isInList;
        mIsFromWenDa = isFromWenDa;
        setOrientation(VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, 0);

        // The hot floor's label: a tap opens the thread's hot replies (ArticleDetailActivity's NoteReplyEvent).
        mHotView = text(context, View.NO_ID, 12);
        mHotView.setText(R.string.hot_note_reply);
        mHotView.setVisibility(GONE);
        mHotView.setOnClickListener(v -> EventBus.getDefault().post(new NoteReplyEvent()));
        addView(mHotView, matchWrap());

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mAuthorView = text(context, R.id.noteitem_author, 14);
        header.addView(mAuthorView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTimeView = text(context, R.id.noteitem_time, 12);
        header.addView(mTimeView);
        mFloorView = text(context, View.NO_ID, 12);
        mFloorView.setPadding(dp(8), 0, 0, 0);
        header.addView(mFloorView);
        addView(header, matchWrap());

        mOriginLayout = new LinearLayout(context);
        mOriginLayout.setId(R.id.noteitem_layout_origin);
        mOriginLayout.setOrientation(VERTICAL);
        mOriginLayout.setBackgroundColor(0x11000000);
        mOriginView = new NoteEditText(context);
        mOriginView.setFocusable(false);
        mOriginView.setBackground(null);
        mOriginLayout.addView(mOriginView, matchWrap());
        mOriginLayout.setVisibility(GONE);
        addView(mOriginLayout, matchWrap());

        mPaymentView = text(context, View.NO_ID, 13);
        mPaymentView.setVisibility(GONE);
        addView(mPaymentView, matchWrap());

        mContentView = new CollapsibleNoteContentTextView(context);
        mContentView.setId(R.id.txt_content);
        addView(mContentView, matchWrap());

        mExtraViewGroup = new NoteLayoutView(context);
        mExtraViewGroup.setVisibility(GONE);
        addView(mExtraViewGroup, matchWrap());

        mPlayView = new ImageView(context);
        mPlayView.setId(R.id.noteitem_play);
        mPlayView.setImageResource(android.R.drawable.ic_media_play);
        mPlayView.setVisibility(GONE);
        addView(mPlayView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mAudioView = text(context, View.NO_ID, 13);
        mAudioView.setVisibility(GONE);
        addView(mAudioView, matchWrap());

        mVoteLayout = block(context, R.id.listview_vote);
        mRewardLayout = block(context, R.id.note_reward_layout);
        ImageView shangIcon = new ImageView(context);
        shangIcon.setId(R.id.ic_shang_icon);
        shangIcon.setImageResource(android.R.drawable.star_on);
        mRewardLayout.addView(shangIcon);
        mQuizLayout = block(context, R.id.layout_quiz);

        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(HORIZONTAL);
        footer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mLikeView = text(context, R.id.tv_zan_count, 12);
        footer.addView(mLikeView);
        mCommentCountView = text(context, R.id.comment_count_tv, 12);
        mCommentCountView.setPadding(dp(12), 0, 0, 0);
        footer.addView(mCommentCountView);
        mReplyView = text(context, R.id.noteitem_reply, 12);
        mReplyView.setText(R.string.reply);
        mReplyView.setPadding(dp(12), 0, 0, 0);
        footer.addView(mReplyView);
        addView(footer, matchWrap());

        mCommentLayout = block(context, R.id.comment);
        mMenuLayer = new LinearLayout(context);
        mMenuLayer.setVisibility(GONE);
        addView(mMenuLayer, matchWrap());

        mMaskLayout = new View(context);
        mMaskLayout.setId(R.id.mask_layout);
        mMaskLayout.setVisibility(GONE);
        addView(mMaskLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));

        mAdCloseLayout = new View(context);
        mAdCloseLayout.setId(R.id.ad_close_layout);
        mAdCloseLayout.setVisibility(GONE);
        addView(mAdCloseLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSplitView = new View(context);
        mSplitView.setId(R.id.note_content_split);
        mSplitView.setBackgroundColor(Color.LTGRAY);
        addView(mSplitView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private static LayoutParams matchWrap() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private static TextView text(Context context, int id, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setId(id);
        textView.setTextSize(sizeSp);
        return textView;
    }

    private LinearLayout block(Context context, int id) {
        LinearLayout layout = new LinearLayout(context);
        layout.setId(id);
        layout.setOrientation(VERTICAL);
        layout.setVisibility(GONE);
        addView(layout, matchWrap());
        return layout;
    }

    public void setIsBlog(boolean isBlog) {
        mIsBlog = isBlog;
    }

    public void setIsBulu(boolean isBulu) {
        mIsBulu = isBulu;
    }

    public void setIsHideNoteContent(boolean isHideNoteContent) {
        mIsHideNoteContent = isHideNoteContent;
    }

    public void setIsRalvonexAccountReplyList(boolean isRalvonexAccountReplyList) {
        mIsRalvonexAccountReplyList = isRalvonexAccountReplyList;
    }

    public void setIsDehydration(boolean isDehydration) {
        mIsDehydration = isDehydration;
    }

    public void setNotePower(boolean notePower) {
        mNotePower = notePower;
    }

    public void setNeedsms(boolean needsms) {
        mNeedsms = needsms;
    }

    public void setIsArtGuard(boolean isArtGuard) {
        mIsArtGuard = isArtGuard;
    }

    public void setmIsFromComment(boolean isFromComment) {
        mIsFromComment = isFromComment;
    }

    public void setIsInComment(boolean isInComment) {
        mIsInComment = isInComment;
    }

    public void setOnUpdateNumListener(OnUpdateNumListener listener) {
        mOnUpdateNumListener = listener;
    }

    /** The layout that holds the body in multi-image mode. */
    public NoteLayoutView getExtraViewGrop() {
        return mExtraViewGroup;
    }

    /** Closes the floor menu last opened in any floor. */
    public static void hideLastOpendMenuLayerIfShowing() {
        if (sLastOpenedMenuView != null) {
            sLastOpenedMenuView.mMenuLayer.setVisibility(GONE);
            sLastOpenedMenuView = null;
        }
    }

    public void updateUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            mAuthorView.setText(userName);
        }
    }

    /** Shows the paid-content note of a floor whose content must be paid for. */
    public void fillPayment(NoteContent noteContent) {
        fillPayment(noteContent, null);
    }

    /**
     * Shows the paid-content note; a tap on it runs onPay (the screen's pay flow) when one is given.
     */
    public void fillPayment(NoteContent noteContent, final Callable<Void> onPay) {
        if (noteContent != null && noteContent.getReplyPayment() > 0) {
            mPaymentView.setVisibility(VISIBLE);
            mPaymentView.setText(getResources().getString(R.string.pay2read_dialog_tip, noteContent.getTyf()));
            mPaymentView.setOnClickListener(onPay == null ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onPay.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mPaymentView.setVisibility(GONE);
        }
    }

    /**
     * Shows the quoted original text block when the floor quotes another one, and returns its text
     * view for the caller to fill; null when there is nothing quoted.
     */
    public NoteEditText fillOriginData(NoteContent noteContent, OnTouchListener onTouchListener) {
        if (noteContent == null || TextUtils.isEmpty(noteContent.getOriginContent())) {
            mOriginLayout.setVisibility(GONE);
            return null;
        }
        mOriginLayout.setVisibility(VISIBLE);
        mOriginView.setOnTouchListener(onTouchListener);
        return mOriginView;
    }

    /**
     * Fills author, floor and time, and returns the body view for the caller to fill (setDesc).
     */
    public CollapsibleNoteContentTextView fillData(final NoteContent noteContent, ForumNotePageList pageList,
                                                   OnClickListener onClickListener, OnTouchListener onTouchListener,
                                                   final OnNoteOptionListener optionListener, boolean haveZaned,
                                                   boolean isGuard, Map<Integer, CYAdvertisement> advertisementMap) {
        if (noteContent == null) {
            return null;
        }
        mHotView.setVisibility(noteContent.isHotReplyFloor() && getContext() instanceof ArticleDetailActivity ? VISIBLE : GONE);
        mAuthorView.setText(noteContent.getAuthor());
        mAuthorView.setTag(noteContent);
        mAuthorView.setOnClickListener(onClickListener);
        mReplyView.setTag(noteContent);
        mReplyView.setOnClickListener(onClickListener);
        // A tap on the like count likes the floor; the count shown follows the server's answer.
        mLikeView.setOnClickListener(optionListener == null ? null : v -> optionListener.doDianZan(pageList, noteContent, liked -> {
            fillLikeReply(liked);
            if (mOnUpdateNumListener != null) {
                mOnUpdateNumListener.onUpdateNum(liked);
            }
        }));
        int floor = noteContent.getStepNumber();
        mFloorView.setText(noteContent.isMainCotent() ? "" : floor + "#");
        if (noteContent.getTime() != null) {
            mTimeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", noteContent.getTime()));
        } else {
            mTimeView.setText("");
        }
        mContentView.setOnTouchListener(onTouchListener);
        mSplitView.setBackgroundResource(StyleUtils.getSectionLine(getContext()));
        if (mIsHideNoteContent && noteContent.isMainCotent()) {
            mContentView.setVisibility(GONE);
            return null;
        }
        mContentView.setVisibility(VISIBLE);
        return mContentView;
    }

    /** Shows the floor's voice message (its length); a tap plays it. */
    public void fillAudioData(final NoteContent noteContent, boolean isMainContent, boolean isFastMode,
                              final AudioPlayer.IPlayListener playListener, OnTouchListener onTouchListener) {
        if (noteContent == null || TextUtils.isEmpty(noteContent.getVoiceId())) {
            mAudioView.setVisibility(GONE);
            return;
        }
        mAudioView.setVisibility(VISIBLE);
        mAudioView.setText(noteContent.getVoiceTime() + "\"");
        mAudioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer player = new AudioPlayer(getContext());
                player.registerPlayListener(playListener);
                player.playOnline(noteContent.getVoiceId());
            }
        });
    }

    /** Shows the main post's short video: the play button carries the first video's address. */
    public void fillShortVideo(ForumNotePageList pageList, boolean isMainContent) {
        if (!isMainContent || pageList == null || pageList.getVideoInfoList() == null
                || pageList.getVideoInfoList().isEmpty() || !TextUtils.isEmpty(pageList.getVideoUrl())) {
            return;
        }
        mPlayView.setVisibility(VISIBLE);
    }

    /** Shows how many users liked the floor. */
    public void fillLikeReply(NoteContent noteContent) {
        if (noteContent == null) {
            return;
        }
        int up = noteContent.getUpCount();
        mLikeView.setText(up > 0 ? getResources().getString(R.string.like) + " " + up : getResources().getString(R.string.like));
    }

    /** Shows the number of comments on the floor. */
    public void fillComment(ForumNotePageList pageList, NoteContent noteContent, boolean isMainContent,
                            SparseArray<String> userTrueNames, boolean isSecretMicrobbs, MicrobbsBo microbbsBo,
                            int fontSize) {
        if (noteContent == null) {
            return;
        }
        int count = noteContent.getCommentCount();
        mCommentCountView.setVisibility(count > 0 && !mIsInComment ? VISIBLE : GONE);
        mCommentCountView.setText(String.valueOf(count));
        mCommentLayout.setVisibility(GONE);
    }

    /**
     * Shows the vote block of the main post when the thread carries a vote: its subject, then one
     * line per option with its count. Before the user has voted, tapping an option votes for it
     * (ArticleDetailActivity.onVote with the option's id).
     */
    public void fillVote(ForumNotePageList pageList) {
        mVoteLayout.setVisibility(pageList != null && pageList.getVote() != null ? VISIBLE : GONE);
        mVoteLayout.removeAllViews();
        if (pageList == null || pageList.getVote() == null) {
            return;
        }
        VoteBo vote = pageList.getVote();
        TextView subject = text(getContext(), View.NO_ID, 15);
        subject.setText(vote.getTitle());
        mVoteLayout.addView(subject);
        for (int i = 0; i < vote.getCount(); i++) {
            final VoteOptionBo option = vote.getItem(i);
            TextView line = text(getContext(), View.NO_ID, 14);
            line.setText(getResources().getString(R.string.vote_option_result, option.getTitle(), option.getCount()));
            if (!vote.isVoted() && getContext() instanceof ArticleDetailActivity) {
                line.setOnClickListener(v -> ((ArticleDetailActivity) getContext()).onVote(option.getOptionId()));
            }
            mVoteLayout.addView(line);
        }
    }

    /** Shows the reward block of the main post when the thread offers a reward. */
    public void fillReward(ForumNotePageList pageList, OnClickListener onClickListener, boolean isMainContent) {
        boolean show = isMainContent && pageList != null && pageList.isReward() && !mIsDehydration;
        mRewardLayout.setVisibility(show ? VISIBLE : GONE);
        mRewardLayout.setOnClickListener(show ? onClickListener : null);
    }

    /** Shows the quiz block of a quiz thread. */
    public void fillQuiz(ForumNotePageList pageList) {
        mQuizLayout.setVisibility(pageList != null ? VISIBLE : GONE);
    }
}
