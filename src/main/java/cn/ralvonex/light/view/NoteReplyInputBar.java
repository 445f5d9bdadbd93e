/*
 * A reply bar for a note page, built as a LinearLayout that switches between a bottom toolbar
 * (reply, reward, mark and paging buttons) and an editing bar with text, image, voice and
 * pay-amount controls. One EditText is moved between a one-line slot and a full-height panel: the
 * host must call onInputMethodShow and onInputMethodHide when the soft keyboard opens or closes,
 * and focus changes drive the toolbar swap. Voice recording and playback go through an
 * AudioLocalManager that exists only after setAudioLocalManager has been called. User actions are
 * passed to OnNoteReplyInputBarCallbackListener or to the idle send listener. Shared flags such as
 * mIsInputMethodFullShow, mIsOpenBigText, mIsEditPay and mIsRemoveEditCauseLoseFocus pass state
 * between click, focus and keyboard callbacks.
 */
package cn.ralvonex.light.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.AdapterPhoneConfig;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioPlayer;
import cn.ralvonex.light.audio.AudioRecorder;
import cn.ralvonex.light.audio.ErrorEvent;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.listener.OnPictureClickListener;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.note.INoteController;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import cn.ralvonex.util.ToastUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章回复时的输入框
 */
public class NoteReplyInputBar extends LinearLayout implements View.OnClickListener {
    /**
     * The limit applies only when isReplyQuote is false: setLimitedCommentLength installs a
     * LengthFilter of this size, and the text watcher counts down from it.
     */
    public static final int MAX_COMMENT_LENGTH_140 = 140;// 评论字数上限
    /**
     * Matches one image tag whose body has at least one character and no ']', for example
     * "[imgstart]a.jpg[imgend]". getContentSpanable draws each match as a placeholder picture.
     */
    private static final String PATTERN_IMAGE_TAG = "\\[imgstart\\][^\\]]+\\[imgend\\]";
    private static final String TAG = NoteReplyInputBar.class.getSimpleName();
    /**
     * Registered on the AudioLocalManager in setAudioLocalManager. When a recording stops, it
     * either keeps the file and switches the voice panel into playback mode, or rejects the
     * recording with a toast.
     */
    private final AudioRecorder.IRecordListener mIRecordListener = new AudioRecorder.IRecordListener() {

        @Override
        public void startRecord() {
        }

        @Override
        public void stopRecord() {
            // A recording time below 1 is rejected. For example, a time of 0 shows
            // voice_time_illegal, and mVoiceFilePath keeps its previous value.
            if (mAudioLocalManager.getRecordTime() >= 1) {
                mVoiceFilePath = mAudioLocalManager.getCurrentRecordFileUrl();
                // A null path means the manager gave no file for a recording of valid length.
                // restartRecord then resets the panel and calls onRestartRecordClick.
                if (mVoiceFilePath != null) {
                    mPlayingVoiceTime.setVisibility(VISIBLE);
                    // The duration is shown with a trailing double quote, so a time of 12 displays
                    // as 12".
                    mPlayingVoiceTime.setText(mAudioLocalManager.getRecordTime() + "\"");
                    mOnAudioPostListener.onAudioPostMessage(mVoiceFilePath, mAudioLocalManager.getRecordTime());
                    mRecordBtn.setVisibility(GONE);
                    mPlayingBtn.setVisibility(VISIBLE);
                    mStopPlayBtn.setVisibility(GONE);
                    mRestartRecord.setVisibility(VISIBLE);
                    mRecordPrompt.setText(R.string.playing_voice);
                } else {
                    mRecordPrompt.setText(R.string.press_to_record);
                    ContextUtils.showToast(mActivity, R.string.voice_record_size_fail);
                    restartRecord();
                }
            } else {
                mRecordPrompt.setText(R.string.press_to_record);
                ContextUtils.showToast(mActivity, R.string.voice_time_illegal);
            }
        }
    };
    Context mContext;
    /**
     * Set when focus loss closes the full-height keyboard panel. onInputMethodHide reads it to
     * skip refocusing the EditText and then clears it, and onActivedAndFocusChange still calls
     * onEditBoxFocusLost while it is set.
     */
    protected boolean manullyCloseInputMethod;
    /**
     * While true, sendReply passes the click to mSendButtonIdleListener instead of onSendClick.
     * setBtnSendEnabled stores the inverse of its isBusy argument here.
     */
    private boolean mSendButtonIdle = true;
    /**
     * True while the EditText sits in the full-height panel. onInputMethodShow sets it,
     * onInputMethodHide clears it, and it picks the root height in setRootLayoutParams.
     */
    private boolean mIsInputMethodFullShow;
    /**
     * True between onInputMethodShow and onInputMethodHide. hideBigText reads it to choose between
     * hiding the keyboard and running the hide logic directly.
     */
    private boolean mIsShowKeyborad;
    private View.OnClickListener mSendButtonIdleListener;
    /**
     * The chosen pay amount. A value above 0 shows the red dot in showPaySettingView and counts as
     * pending content for the send-point dot.
     */
    private int mPayNum = 0;
    /**
     * The number of attached images, set by updatePicturePreviewItemsView. A value above 0 shows
     * the count badge and keeps the voice button disabled.
     */
    private int mImageCount = 0;
    /**
     * Gates showVoiceView and most of hideVoiceView. While false, the voice panel is only ever
     * hidden.
     */
    private boolean mIsShowVoice = false;
    /**
     * Non-null means a recorded voice is attached. It drives the voice dot, the disabled image
     * button and the send-point dot.
     */
    private String mVoiceFilePath = null;
    private AudioLocalManager mAudioLocalManager;
    private OnNoteReplyInputBarCallbackListener mOnNoteReplyInputBarCallbackListener;
    private TextView tvTitle;
    private TextView markToolbar;
    private TextView rewardToolbar;
    private TextView sendToolbar;
    private ImageButton sendToolbarPoint;
    private Button btnSend;
    private Button btnSendEx;
    private TextView mCancleTv;
    private ImageButton btnImg;
    private ImageButton tvImgNum;
    private ImageButton btnPrePage;
    private ImageButton btnPrepageToolbar;
    private TextView tvPageInfo;
    private TextView tvPageInfoToolbar;
    private ImageButton btnNextPage;
    private ImageButton btnNextpageToolbar;
    private ImageButton btnVoice;
    private RelativeLayout mRlVoice;
    private ImageButton btnKeyBoard;
    private ImageButton btnPaySetting;
    private ImageView btnPayRed;
    private ImageView mVoicePoint;
    private TextView mRecordPrompt;
    private TextView mContentNum;
    private EditText mEditText;
    private LinearLayout llFocus;
    private LinearLayout llOldInputbar;
    private View diverTop;
    private LinearLayout llNoteBottomToolbar;
    private LinearLayout llTurnPage;
    private LinearLayout llToolBar;
    private LinearLayout llNoteBottomToolbarSimple;
    private View dividerTopSimple;
    private TextView tvReplyTip;
    private TextView tvReplyCount;
    private ImageButton ibtReply;
    private ImageButton ibtReward;
    private boolean mIsAnsweredBefore = false;
    /**
     * Set when send is pressed while this bar's own voice is playing. The play listener's stop or
     * complete callback then clears it and calls sendReply.
     */
    private boolean mIsPosting = false;
    private boolean mIsBlogReply = false;
    private boolean mIsCommentReply;
    private NotePicturePreview mNotePicturePreview;
    private Activity mActivity;
    private boolean isQuizAnswer;
    private AudioLocalManager mContentAudioLocalManager;
    private ForumNote mForumNote;
    private boolean mIsCheckingActive = false;
    private boolean mIsMicrobbs = false;

    private LinearLayout mPaySettingView;
    private TextView mSettingCancel;
    private TextView mSettingEdit;
    private TextView mSettingResult;

    private ScrollView mLaibaVoiceBg;
    private ImageView mRecordBtn;
    private ImageView mPlayingBtn;
    private ImageView mStopPlayBtn;
    private TextView mPlayingVoiceTime;
    private TextView mRestartRecord;
    private ImageView mRecordAnimView;

    private AnimationDrawable mAnimDrawable;

    private boolean mIsRecorded;

    private VoicePressRecordButton.OnAudioPostMessageListener mOnAudioPostListener;

    private LinearLayout mEtinputLayoutOninputmethodshow;
    private RelativeLayout mEtinputLayoutOninputmethodshowExt;
    private LinearLayout mEtinputLayout;
    /**
     * Set just before the EditText is moved between containers, because removing the focused view
     * makes it lose focus. That focus loss then skips onEditBoxFocusLost unless
     * manullyCloseInputMethod is set. The next focus loss clears the flag.
     */
    private boolean mIsRemoveEditCauseLoseFocus;
    private boolean isReplyQuote;
    // 下次弹出输入法时强制显示大面板
    private boolean isForceShowBigPanel;
    /**
     * When true, the next onInputMethodHide call only clears the flag and returns, so the big
     * panel stays open.
     */
    private boolean mIsEditPay;
    /**
     * Prevents adding mCoverView to the WindowManager twice, or removing it when it was never
     * added.
     */
    private boolean mIsAddCoverView;
    /**
     * Set at the top of every onClick and cleared by a few branches. While true, onInputMethodHide
     * does not collapse the big panel, and it clears the flag at the end.
     */
    private boolean mIsOpenBigText = false;
    /**
     * Mirrors whether the host's pay-setting dialog is showing. While true, onInputMethodHide
     * keeps the big panel open.
     */
    private boolean isShowPaySetting = false;

    private WindowManager mWindowManager;
    private LinearLayout mCoverView;
    private TextView mReardAdd;

    /**
     * Chooses which bottom toolbar is shown when the editor is inactive: the simple one (reply
     * tip, count, reply and reward) or the full one.
     */
    private boolean isShowSimpleToolbar;

    public NoteReplyInputBar(Context context) {
        super(context);
    }

    /**
     * The context must be an Activity, because it is cast to one for the window manager, the cover
     * view and login redirects. The layout is inflated first, then every view is looked up and
     * this class is registered as the click handler for all buttons.
     */
    public NoteReplyInputBar(final Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.note_reply_inputbar, this, true);
        // The EditText is inflated on its own and added to mEtinputLayout below, so it can later
        // be moved into the full-height panel and back.
        mEditText = (EditText) View.inflate(context, R.layout.etinput, null);
        tvTitle = (TextView) findViewById(R.id.title_reply);
        markToolbar = (TextView) findViewById(R.id.note_bottom_toolbar_mark);
        rewardToolbar = (TextView) findViewById(R.id.note_bottom_toolbar_reward);
        sendToolbar = (TextView) findViewById(R.id.note_bottom_toolbar_post);
        sendToolbarPoint = (ImageButton) findViewById(R.id.note_bottom_toolbar_post_point);
        btnSend = (Button) findViewById(R.id.btnsend);
        btnSendEx = (Button) findViewById(R.id.btnsend_ext);
        mCancleTv = (TextView) findViewById(R.id.btnsend_cancle);
        btnImg = (ImageButton) findViewById(R.id.btnimg);
        tvImgNum = (ImageButton) findViewById(R.id.imgnum);
        btnPrePage = (ImageButton) findViewById(R.id.btnprepage);
        btnPrepageToolbar = (ImageButton) findViewById(R.id.note_bottom_toolbar_btnprepage);
        tvPageInfo = (TextView) findViewById(R.id.textViewPageInfo);
        tvPageInfoToolbar = (TextView) findViewById(R.id.note_bottom_toolbar_pageinfo);
        btnNextPage = (ImageButton) findViewById(R.id.btnnextpage);
        btnNextpageToolbar = (ImageButton) findViewById(R.id.note_bottom_toolbar_btnnextpage);
        btnVoice = (ImageButton) findViewById(R.id.btnvoice);
        mRlVoice = (RelativeLayout) findViewById(R.id.rl_voice);
        btnKeyBoard = (ImageButton) findViewById(R.id.btnkeyboard);
        btnPaySetting = (ImageButton) findViewById(R.id.btn_setpay);
        btnPayRed = (ImageView) findViewById(R.id.btn_pay_redpoint);
        mVoicePoint = (ImageView) findViewById(R.id.btnvoice_point);
        mRecordPrompt = (TextView) findViewById(R.id.record_prompt);
        mContentNum = (TextView) findViewById(R.id.content_num);
        llFocus = (LinearLayout) findViewById(R.id.llfocus);
        llOldInputbar = (LinearLayout) findViewById(R.id.ll_old_inputbar);
        diverTop = findViewById(R.id.note_bottom_toolbar_divertop);
        llNoteBottomToolbar = (LinearLayout) findViewById(R.id.note_bottom_toolbar);
        llTurnPage = (LinearLayout) findViewById(R.id.llturnpage);
        llToolBar = (LinearLayout) findViewById(R.id.toolbar);
        llNoteBottomToolbarSimple = (LinearLayout) findViewById(R.id.note_bottom_toolbar_simple);
        llNoteBottomToolbarSimple.setVisibility(View.GONE);
        dividerTopSimple = findViewById(R.id.dividerTopSimple);
        tvReplyTip = (TextView) findViewById(R.id.tvReplyTip);
        tvReplyCount = (TextView) findViewById(R.id.tvReplyCount);
        ibtReply = (ImageButton) findViewById(R.id.ibtReply);
        ibtReward = (ImageButton) findViewById(R.id.ibtReward);
        mNotePicturePreview = (NotePicturePreview) findViewById(R.id.picture_preview_main);
        mPaySettingView = (LinearLayout) findViewById(R.id.ll_paysetting);
        mSettingCancel = (TextView) findViewById(R.id.tv_set_cancel);
        mSettingEdit = (TextView) findViewById(R.id.tv_set_edit);
        mSettingResult = (TextView) findViewById(R.id.tv_payset_result);
        mLaibaVoiceBg = (ScrollView) findViewById(R.id.issue_record_bg);
        mRecordBtn = (ImageView) findViewById(R.id.issue_record_btn);
        mPlayingBtn = (ImageView) findViewById(R.id.issue_playing_voice);
        mStopPlayBtn = (ImageView) findViewById(R.id.issue_stop_voice);
        mRecordPrompt = (TextView) findViewById(R.id.record_prompt);
        mPlayingVoiceTime = (TextView) findViewById(R.id.playing_voice_time);
        mRestartRecord = (TextView) findViewById(R.id.restart_record_voice);
        mRecordAnimView = (ImageView) findViewById(R.id.record_anim);

        mRestartRecord.setOnClickListener(this);
        mPlayingBtn.setOnClickListener(this);
        mStopPlayBtn.setOnClickListener(this);
        mSettingCancel.setOnClickListener(this);
        mSettingEdit.setOnClickListener(this);

        btnImg.setOnClickListener(this);
        btnVoice.setOnClickListener(this);
        markToolbar.setOnClickListener(this);
        rewardToolbar.setOnClickListener(this);
        sendToolbar.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSendEx.setOnClickListener(this);
        btnKeyBoard.setOnClickListener(this);
        btnPaySetting.setOnClickListener(this);
        btnPrePage.setOnClickListener(this);
        btnPrepageToolbar.setOnClickListener(this);
        tvPageInfo.setOnClickListener(this);
        tvPageInfoToolbar.setOnClickListener(this);
        btnNextPage.setOnClickListener(this);
        btnNextpageToolbar.setOnClickListener(this);
        mCancleTv.setOnClickListener(this);
        tvReplyTip.setOnClickListener(this);
        ibtReply.setOnClickListener(this);
        ibtReward.setOnClickListener(this);

        mEtinputLayoutOninputmethodshow = (LinearLayout) findViewById(R.id.etinput_layout_oninputmethodshow);
        mEtinputLayoutOninputmethodshowExt = (RelativeLayout) findViewById(R.id.etinput_layout_oninputmethodshow_ext);
        mEtinputLayout = (LinearLayout) findViewById(R.id.etinput_layout);
        mEtinputLayout.addView(mEditText);
        mEditText.setOnClickListener(this);
        mEditText.setOnFocusChangeListener(mOnFocusChangeListener);

        // The initial layout follows focus: the tool row is shown when the EditText is focused,
        // and the page-turn row otherwise.
        if (mEditText.hasFocus()) {
            llToolBar.setVisibility(VISIBLE);
            llTurnPage.setVisibility(GONE);
        } else {
            hideSoftInput();
            llToolBar.setVisibility(GONE);
            llTurnPage.setVisibility(VISIBLE);
        }

        this.hideVoiceView();

        // Also calls setBtnSendEnabled(!mSendButtonIdle). With the default idle value of true, the
        // send buttons start styled and idle.
        onNightModeChanged(getContext());

        setTurnPagerMode(false);

        // The cover view is a separate window strip that is tinted with tip_textview_bg_color and
        // has its text hidden. addCoverView places it over the status and title bars while the big
        // panel is open.
        mWindowManager = ((Activity) mContext).getWindowManager();
        mCoverView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.float_layout, null);
        mCoverView.findViewById(R.id.textView).setVisibility(View.INVISIBLE);
        mCoverView.setBackgroundColor(mContext.getResources().getColor(R.color.tip_textview_bg_color));
        // Updates the remaining-character counter only for non-quote replies, because quote
        // replies have no length limit.
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null && charSequence.length() >= 0) {
                    if (!isReplyQuote) {
                        // The remaining count is clamped at 0. For example, 100 characters show
                        // 40, and 140 characters show 0 and raise the max-length toast on every
                        // change that keeps the text at the limit.
                        int remainingCount = MAX_COMMENT_LENGTH_140 - charSequence.length();
                        remainingCount = remainingCount < 0 ? 0 : remainingCount;
                        mContentNum.setText(mContext.getString(R.string.content_num_str, remainingCount));
                        if (charSequence.length() >= MAX_COMMENT_LENGTH_140) {
                            ContextUtils.showToast(mActivity, R.string.meet_max_comment_length);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The counter starts at the full 140. setIsReplyQuote(true) then installs an
        // Integer.MAX_VALUE filter, so by default typing is not limited.
        mContentNum.setText(mContext.getString(R.string.content_num_str, MAX_COMMENT_LENGTH_140));
        setIsReplyQuote(true);

        llOldInputbar.setVisibility(View.GONE);
    }

    /**
     * Skipped on two device models matched through AdapterPhoneConfig. The strip height is the
     * status bar height (the top of the visible frame) plus the ActionBar height, or, without an
     * ActionBar, the actionbar_height dimension minus the status bar height. For example, with
     * frame.top 72, no ActionBar and a dimension of 200, the title part is 128 and the window is
     * 200 px tall.
     */
    private void addCoverView() {
        if (!AdapterPhoneConfig.isNeedBrand("sm-g9006v") && !AdapterPhoneConfig.isNeedModel("vivo z1i")) {
            if (!mIsAddCoverView) {
                mIsAddCoverView = true;
                Rect frame = new Rect();
                ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                int titleBarHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.actionbar_height) - SystemBarCompatUtils.getStatusBarHeight(mContext);
                int contentViewTop;
                if (((Activity) mContext).getActionBar() != null) {
                    contentViewTop = ((Activity) mContext).getActionBar().getHeight();
                } else {
                    contentViewTop = titleBarHeight;
                }
                // FLAG_NOT_FOCUSABLE stops the strip from taking key input away from the EditText.
                // TYPE_APPLICATION ties the strip to the Activity's window.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        statusBarHeight + contentViewTop, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.y = 0;
                lp.x = 0;
                mWindowManager.addView(mCoverView, lp);
            }
        }
    }

    /**
     * Rebuilds the text with every image tag kept as characters but drawn as a 50x50 placeholder
     * ImageSpan. Because the tags stay in the text, getText().toString() still returns them. For
     * example, "hi[imgstart]x[imgend]yo" becomes "hi", then the tag shown as a picture, then "yo".
     */
    private SpannableStringBuilder getContentSpanable(String text) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        Pattern pattern = Pattern.compile(PATTERN_IMAGE_TAG);
        Matcher matcher = pattern.matcher(text);

        int start = 0;
        boolean found = matcher.find();
        while (found) {
            String s = matcher.group();
            // The matcher's own offset for this match; successive finds never start before the
            // previous match's end, so pos >= start.
            int pos = matcher.start();
            // Copies the plain text between the previous match's end and this match's start. With
            // adjacent tags, this is an empty append.
            span.append(text.substring(start, pos));

            start = pos + s.length();
            SpannableString emojiSpannableString = new SpannableString(s);
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.picloaddefault);
            drawable.setBounds(0, 0, 50, 50);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            emojiSpannableString.setSpan(imageSpan, 0, s.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append(emojiSpannableString);
            found = matcher.find();
        }

        // Appends any text after the last tag. When the text ends with a tag, start equals the
        // length and nothing is added.
        if (start < text.length()) {
            span.append(text.substring(start, text.length()));
        }
        return span;
    }

    /**
     * 设置回复内容加载图片
     */
    private Spannable getReplyContentSpanable(NoteContent noteContent, String text) {
        String replyBy = noteContent.getAuthor() + " " + noteContent.getStepNumber() + "楼";
        String url = "<a href='" + replyBy + "'>" + text + "</a>";
        SpannableStringBuilder span = (SpannableStringBuilder) Html.fromHtml(url);
        URLSpan[] spans = span.getSpans(0, span.length(), URLSpan.class);
        if (spans != null && spans.length > 0) {
            for (URLSpan urlSpan : spans) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.picloaddefault);
                drawable.setBounds(0, 0, 50, 50);
                // The span carries a null NoteContent here, so getNoteContent on spans made by
                // this method returns null.
                NoteContentURLSpan noteContentUrlSpan = new NoteContentURLSpan(drawable, null);
                int spanStart = span.getSpanStart(urlSpan);
                int spanEnd = span.getSpanEnd(urlSpan);
                span.removeSpan(urlSpan);
                span.setSpan(noteContentUrlSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /**
     * Gaining focus switches to the editing bar. The pay button is shown only when the listener
     * allows it and the reply is a plain quote reply (not blog, comment or quiz). Losing focus
     * closes the big panel, brings back the chosen bottom toolbar, resets the EditText to one line
     * with the caret at 0, and may notify the listener.
     */
    private void onActivedAndFocusChange(boolean hasFocus) {
        if (hasFocus) {
            if (!mIsBlogReply) {
                llToolBar.setVisibility(VISIBLE);
            }
            llTurnPage.setVisibility(GONE);
            llNoteBottomToolbar.setVisibility(GONE);
            llNoteBottomToolbarSimple.setVisibility(GONE);

            if (mOnNoteReplyInputBarCallbackListener != null
                    && mOnNoteReplyInputBarCallbackListener.shouldShowPaySetting()
                    && isReplyQuote && !mIsBlogReply && !mIsCommentReply && !isQuizAnswer) {
                btnPaySetting.setVisibility(View.VISIBLE);
            } else {
                btnPaySetting.setVisibility(View.GONE);
            }
            llOldInputbar.setVisibility(View.VISIBLE);
        } else {
            // If focus leaves while the big panel is open, the close is marked as manual before
            // the keyboard is hidden, so onInputMethodHide will not put focus back.
            if (mIsInputMethodFullShow) {
                manullyCloseInputMethod = true;
                hideSoftInput();
            }

            llToolBar.setVisibility(GONE);
            if (!mIsBlogReply) {
                llTurnPage.setVisibility(VISIBLE);
                if (!isShowSimpleToolbar) {
                    llNoteBottomToolbar.setVisibility(VISIBLE);
                    llNoteBottomToolbarSimple.setVisibility(GONE);
                } else {
                    llNoteBottomToolbar.setVisibility(GONE);
                    llNoteBottomToolbarSimple.setVisibility(VISIBLE);
                }

                // The send-point dot marks pending content: a recorded voice, attached images, a
                // pay amount or non-empty text.
                if (mVoiceFilePath == null && mImageCount <= 0
                        && mPayNum <= 0 && TextUtils.isEmpty(mEditText.getText().toString())) {
                    sendToolbarPoint.setVisibility(View.GONE);
                } else {
                    sendToolbarPoint.setVisibility(View.VISIBLE);
                }

                llOldInputbar.setVisibility(View.GONE);

                hidePicturePreview();
                // The voice panel is hidden only when the EditText is still in one-line mode.
                if (mEditText.getMaxLines() == 1) {
                    hideVoiceView();
                }
            }

            mEditText.setMaxLines(1);
            mEditText.setSelection(0);
            if (mOnNoteReplyInputBarCallbackListener != null) {
                // Focus losses caused by moving the EditText between containers are not reported,
                // unless the close was manual.
                if (manullyCloseInputMethod || !mIsRemoveEditCauseLoseFocus) {
                    mOnNoteReplyInputBarCallbackListener.onEditBoxFocusLost(mEditText);
                }
            }

            // The flag covers a single focus loss and is cleared here.
            if (mIsRemoveEditCauseLoseFocus) {
                mIsRemoveEditCauseLoseFocus = false;
            }
        }
    }

    /**
     * Users who are not logged in cannot focus the editor: focus is cleared and the login screen
     * opens. Clearing focus fires this listener again with false, which takes the normal
     * lost-focus path.
     */
    private final View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ConfigurationEx config = ApplicationController.getConfiguration(mContext);
            if (hasFocus && !LoginUserManager.isLogined(config)) {
                mEditText.clearFocus();
                ActivityBuilder.showLoginActivity((Activity) mContext, 2);
            } else {
                onActivedAndFocusChange(hasFocus);
            }
        }

    };

    /**
     * 点击图片
     */
    private void onImgClicked() {
        // Continues only when the storage permission is already granted. Otherwise a request is
        // started with request code 1020 and the picture callback is not called.
        if (PermissionUtil.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity, 1020)) {
            if (mOnNoteReplyInputBarCallbackListener != null) {
                mOnNoteReplyInputBarCallbackListener.onPictureClick();
            }
        }
    }

    /**
     * 关键输入按钮
     */
    private void onKeyBoardClicked() {
        mEditText.setVisibility(View.VISIBLE);
        btnKeyBoard.setVisibility(View.GONE);
        if (!mIsInputMethodFullShow) {
            btnSend.setVisibility(View.VISIBLE);
        }

        hidePicturePreview();
        hideVoiceView();
        showKeyBoard();
    }

    /**
     * 下一页
     */
    private void onNextPageClicked() {
        if (mOnNoteReplyInputBarCallbackListener != null)
            mOnNoteReplyInputBarCallbackListener.onNextPageClick();
    }

    /**
     * 中间纯文本翻页按钮
     */
    private void onPagerClicked() {
        if (mOnNoteReplyInputBarCallbackListener != null)
            mOnNoteReplyInputBarCallbackListener.onPagerClick();
    }

    private void onPaySettingClicked() {
        if (mOnNoteReplyInputBarCallbackListener != null) {
            mOnNoteReplyInputBarCallbackListener.onPaySettingClick();
        }
    }

    private void onPaySettingEdit() {
        if (mOnNoteReplyInputBarCallbackListener != null) {
            mOnNoteReplyInputBarCallbackListener.onPaySettingEditClick();
        }
    }

    /**
     * 上一页
     */
    private void onPrePageClicked() {
        if (mOnNoteReplyInputBarCallbackListener != null)
            mOnNoteReplyInputBarCallbackListener.onPrePageClick();
    }

    /**
     * If this bar's own voice is playing, playback is stopped and mIsPosting is set. The send then
     * happens in mIPlayListener through sendReply instead of immediately.
     */
    private void onSendClicked(boolean isQuoteReply) {
        if (mAudioLocalManager != null && mAudioLocalManager.isPlaying()) {
            mIsPosting = true;
            mAudioLocalManager.stopPlay();
        } else {
            sendReply(isQuoteReply);
        }
    }

    /**
     * Has the same playback handling as onSendClicked, but when nothing is playing it calls
     * onSendClick directly and skips the idle check in sendReply.
     */
    private void onSendClickedEx(boolean isQuoteReply) {
        if (mAudioLocalManager != null && mAudioLocalManager.isPlaying()) {
            mIsPosting = true;
            mAudioLocalManager.stopPlay();
        } else {
            if (mOnNoteReplyInputBarCallbackListener != null) {
                mOnNoteReplyInputBarCallbackListener.onSendClick(isQuoteReply);
            }
        }
    }

    /**
     * 点击语音时
     */
    private void onVoiceClicked() {
        btnKeyBoard.setVisibility(VISIBLE);
        showVoiceView();
        if (mOnNoteReplyInputBarCallbackListener != null) {
            mOnNoteReplyInputBarCallbackListener.onVoiceClick();
        }
    }

    /**
     * While the send button is idle, the click goes to the idle listener with btnSend as the view.
     * Otherwise the listener's onSendClick receives the quote flag.
     */
    private void sendReply(boolean isQuoteReply) {
        if (mSendButtonIdle) {
            if (mSendButtonIdleListener != null) {
                mSendButtonIdleListener.onClick(btnSend);
            }
        } else {
            if (mOnNoteReplyInputBarCallbackListener != null)
                mOnNoteReplyInputBarCallbackListener.onSendClick(isQuoteReply);
        }
    }

    /**
     * 调节EditView光标位置
     */
    private void setEditTextFocus() {
        String content = mEditText.getText().toString();
        if (!TextUtils.isEmpty(content))
            mEditText.setSelection(content.length());
        mEditText.requestFocus();
    }

    /**
     * The new filter replaces all existing filters. A quote reply gets Integer.MAX_VALUE, which
     * means no practical limit, and any other reply gets 140.
     */
    private void setLimitedCommentLength(boolean quoteReply) {
        // 是否限制评论长度
        int max = quoteReply ? Integer.MAX_VALUE : MAX_COMMENT_LENGTH_140;
        InputFilter filter = new InputFilter.LengthFilter(max);
        mEditText.setFilters(new InputFilter[]{filter});
    }

    /**
     * Uses MATCH_PARENT while the big panel is open and WRAP_CONTENT otherwise. The bar must
     * already have layout params, so it must be attached to a parent.
     */
    private void setRootLayoutParams(boolean isMaxHeight) {
        this.getLayoutParams().height = isMaxHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The dialog reports the pressed button index to the listener. The caller in onClick restarts
     * only on index 1.
     */
    public static void showRestartRecordVoiceDialog(Context context, DialogInterface.OnClickListener listener) {
        RalvoNexCustomDialog builder = new RalvoNexCustomDialog(context);
        builder.setTitle(R.string.notify_title);
        builder.setSubTitle(R.string.restart_record);
        builder.setOnDialogClickListener(listener);
        builder.show();
    }

    /**
     * Hides the keyboard and shows the recording panel. The image button is disabled while voice
     * is active. The audio permission request is started without waiting for its result.
     */
    private void showVoiceView() {
        if (!mIsShowVoice)
            return;
        hideKeyBoard();
        btnKeyBoard.setVisibility(View.VISIBLE);
        mLaibaVoiceBg.setVisibility(View.VISIBLE);
        mVoicePoint.setVisibility(View.GONE);
        btnVoice.setVisibility(GONE);
        btnImg.setEnabled(false);
        PermissionUtil.checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, mActivity);
    }

    /**
     * The same animation drawable is used both while recording and while playing back. stopRecord
     * and the play listener stop it.
     */
    private void startRecordAnim() {
        mRecordAnimView.setImageResource(R.drawable.issue_record_anim);
        mAnimDrawable = (AnimationDrawable) mRecordAnimView.getDrawable();
        mAnimDrawable.start();
    }

    /**
     * Stops the note content's player, set through setContentAudioLocalManager, before this bar
     * records or plays its own voice.
     */
    private void stopListPaly() {
        if (mContentAudioLocalManager != null && mContentAudioLocalManager.isPlaying()) {
            mContentAudioLocalManager.stopPlay();
        }
    }

    /**
     * Resets the voice, closes the picture and voice panels, and sets the pay amount to 0 with the
     * red dot hidden. The typed text is left as it is.
     */
    public void clearData() {
        restartRecord();
        hidePicturePreview();
        hideVoiceView();
        mPayNum = 0;
        showPaySettingView();
    }

    public AudioLocalManager getAudioLocalManager() {
        return mAudioLocalManager;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public ForumNote getForumNote() {
        return mForumNote;
    }

    public int getPayNum() {
        return mPayNum;
    }

    /**
     * Returns true when either the picture preview or the voice recording panel is showing.
     */
    public boolean getPicturePreviewVisibility() {
        return mNotePicturePreview.getVisibility() == View.VISIBLE || mLaibaVoiceBg.getVisibility() == VISIBLE;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Cancels the click-opened state. If the big panel is open and the keyboard is up, the
     * keyboard is hidden, and the bottom toolbar returns when there is no image badge and no text.
     * If the keyboard is already down, the collapse runs directly through onInputMethodHide.
     */
    public void hideBigText() {
        mIsOpenBigText = false;
        if (mIsInputMethodFullShow) {
            if (mIsShowKeyborad) {
                hideKeyBoard();
                if (tvImgNum.getVisibility() == GONE && TextUtils.isEmpty(mEditText.getText().toString())) {
                    showNoteBottomToolbar();
                }
            } else {
                onInputMethodHide();
            }
        }
    }

    public void hideCoverView() {
        if (mIsInputMethodFullShow) {
            removeCoverView();
        }
    }

    /**
     * Focus is requested before hiding, so the EditText is the view passed to
     * ContextUtils.hideSoftInput.
     */
    public void hideKeyBoard() {
        mEditText.requestFocus();
        hideSoftInput();
    }

    public void hideOrShowImageBtn(boolean hide) {
        if (btnImg != null) {
            if (hide) {
                tvImgNum.setVisibility(GONE);
                btnImg.setVisibility(GONE);
            } else {
                btnImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only when the preview is showing. It restores the image button and badge, and voice
     * stays disabled while any images are attached.
     */
    public void hidePicturePreview() {
        if (mNotePicturePreview.getVisibility() == View.VISIBLE) {
            btnImg.setVisibility(View.VISIBLE);
            btnKeyBoard.setVisibility(GONE);
            mNotePicturePreview.setVisibility(View.GONE);
            if (mImageCount > 0) {
                if (btnImg.getVisibility() == View.VISIBLE)
                    tvImgNum.setVisibility(View.VISIBLE);
                btnVoice.setEnabled(false);
            } else {
                tvImgNum.setVisibility(View.GONE);
                btnVoice.setEnabled(true);
            }

            btnPaySetting.setEnabled(true);
        }
    }

    public void hideSendButton() {
        sendToolbar.setVisibility(View.GONE);
    }

    public void hideSoftInput() {
        ContextUtils.hideSoftInput(mContext, mEditText);
    }

    /**
     * Applies only to blog replies, replacing the tool and page rows with blog_left_space.
     */
    public void hideToolBar() {
        if (mIsBlogReply) {
            llTurnPage.setVisibility(View.GONE);
            llToolBar.setVisibility(View.GONE);
            findViewById(R.id.blog_left_space).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always hides the recording panel, but the button updates run only when mIsShowVoice is true.
     * With a recorded voice, the voice dot shows, images stay disabled and playback is stopped.
     */
    public void hideVoiceView() {
        mLaibaVoiceBg.setVisibility(View.GONE);
        if (!mIsShowVoice)
            return;
        btnKeyBoard.setVisibility(GONE);
        if (isReplyQuote) {
            btnVoice.setVisibility(View.VISIBLE);
        }
        if (mVoiceFilePath != null) {
            mVoicePoint.setVisibility(View.VISIBLE);
            btnImg.setEnabled(false);
            mRecordPrompt.setText(R.string.playing_voice);
            stopPlay();
        } else {
            mVoicePoint.setVisibility(View.GONE);
            btnImg.setEnabled(true);
            mRecordPrompt.setText(R.string.press_to_record);
        }
        btnPaySetting.setEnabled(true);
    }

    public boolean isAnsweredBefore() {
        return mIsAnsweredBefore;
    }

    public boolean isBlogReply() {
        return mIsBlogReply;
    }

    public boolean isQuizAnswer() {
        return isQuizAnswer;
    }

    public boolean isReplyQuote() {
        return isReplyQuote;
    }

    /**
     * Views are matched by identity, and the record controls by id. mIsOpenBigText is set first,
     * so a keyboard hide caused by the click does not collapse the big panel. The pay-setting,
     * btnSendEx and EditText branches clear it again to allow that collapse.
     */
    @Override
    public void onClick(View v) {
        mIsOpenBigText = true;

        int id = v.getId();
        // 按钮.点回复、语音、点点点、点图片、中间纯文本翻页按钮
        if (v == btnImg) {
            onImgClicked();
        } else if (v == btnVoice) {
            // 已回答过的问题不支持编辑语音
            if (mIsAnsweredBefore) {
                ToastUtil.showLongToast(mContext, "不支持编辑语音");
            } else {
                stopPlay();
                stopListPaly();
                onVoiceClicked();
            }
        } else if (v == btnSend) {
            // The image count is reset before sending, so later focus changes do not show the
            // send-point dot for images.
            mImageCount = 0;
            onSendClicked(!isReplyQuote);
        } else if (v == sendToolbar) {
            if (mOnNoteReplyInputBarCallbackListener != null)
                mOnNoteReplyInputBarCallbackListener.onReplyBtnClick();
        } else if (v == rewardToolbar) {
            if (mSendButtonIdleListener != null) {
                mSendButtonIdleListener.onClick(rewardToolbar);
            }
        } else if (v == markToolbar) {
            if (mSendButtonIdleListener != null) {
                mSendButtonIdleListener.onClick(markToolbar);
            }
        } else if (v == btnKeyBoard) {
            onKeyBoardClicked();
        } else if (v == btnPaySetting) {
            if (mIsAnsweredBefore) {
                ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.no_edit_pay));
            } else {
                mIsOpenBigText = false;
                onPaySettingClicked();
            }
        } else if (v == tvPageInfo) {
            onPagerClicked();
        } else if (v == tvPageInfoToolbar) {
            onPagerClicked();
            UserEventStatistics.stateNoteEvent(mContext, R.string.stat_note_bottom_page);
        } else if (v == btnPrePage) {
            onPrePageClicked();
        } else if (v == btnPrepageToolbar) {
            onPrePageClicked();
        } else if (v == btnNextPage) {
            onNextPageClicked();
        } else if (v == btnNextpageToolbar) {
            onNextPageClicked();
        } else if (id == R.id.restart_record_voice) {
            showRestartRecordVoiceDialog(mActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 1) {
                        restartRecord();
                    }
                }
            });
        } else if (id == R.id.issue_playing_voice) {
            // Playback needs mVoiceFilePath and the manager from setAudioLocalManager. The
            // animation starts here, and the play listener stops it.
            mAudioLocalManager.startPlayDire(mVoiceFilePath);
            startRecordAnim();
        } else if (id == R.id.issue_stop_voice) {
            stopPlay();
        } else if (v == mCancleTv) {
            // Cancelling the big panel also clears a pending pay edit, so hideBigText's collapse
            // is not skipped.
            mIsEditPay = false;
            this.hideBigText();
        } else if (v == btnSendEx) {
            mIsOpenBigText = false;
            String content = mEditText.getText().toString();
            // The keyboard is hidden only when the text has non-whitespace content. For example, "
            // " keeps the keyboard open while the send is still passed on.
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
                hideKeyBoard();
            }
            onSendClickedEx(!isReplyQuote);

        } else if (v == tvReplyTip) {
            UserEventStatistics.stateRalvonexAccountEvent(mContext, R.string.stat_ralvonex_account_reply);
            showKeyBoard();
        } else if (v == ibtReward) {
            UserEventStatistics.stateRalvonexAccountEvent(mContext, R.string.stat_ralvonex_account_reward_article);
            if (mSendButtonIdleListener != null) {
                mSendButtonIdleListener.onClick(ibtReward);

            }
        } else if (v == ibtReply) {
            if (mSendButtonIdleListener != null) {
                mSendButtonIdleListener.onClick(ibtReply);
            }
        } else if (v == mEditText) {
            mIsOpenBigText = false;
            mIsEditPay = false;
        } else if (v == mSettingCancel) {
            onPaySettingCancle();
        } else if (v == mSettingEdit) {
            onPaySettingEdit();
        }

    }

    /**
     * An empty answer starts a new quiz answer. A non-empty one fills the editor and sets
     * mIsAnsweredBefore, which blocks voice and pay edits. onReplyClicked then needs mForumNote to
     * be set.
     */
    public void onEditAnswer(String answer) {
        if (TextUtils.isEmpty(answer)) {
            tvTitle.setText(R.string.quiz_answer);
            mIsAnsweredBefore = false;
        } else {
            tvTitle.setText(R.string.edit);
            mEditText.setText(answer);
            mIsAnsweredBefore = true;
        }

        onReplyClicked();
    }

    /**
     * Called by the host when the keyboard closes. A pending pay edit uses up this call. Otherwise
     * the big panel collapses only if it is open, was not just opened by a click and no pay dialog
     * is showing. It then moves the EditText back to the one-line slot.
     */
    public void onInputMethodHide() {

        if (mIsEditPay) {
            mIsEditPay = false;
            return;
        }

        if (mEtinputLayoutOninputmethodshow.getVisibility() == View.VISIBLE && !mIsOpenBigText && !isShowPaySetting) {
            // With nothing pending (no pay dot, no preview or voice panel, no image badge, empty
            // text), the bar goes back to the bottom toolbar.
            if (btnPayRed.getVisibility() == GONE
                    && !this.getPicturePreviewVisibility() && tvImgNum.getVisibility() == GONE
                    && TextUtils.isEmpty(mEditText.getText().toString())) {
                hideKeyBoard();
                showNoteBottomToolbar();
            }

            mIsInputMethodFullShow = false;
            mIsRemoveEditCauseLoseFocus = true;
            mEtinputLayoutOninputmethodshow.setVisibility(View.GONE);
            mEtinputLayoutOninputmethodshowExt.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
            mContentNum.setVisibility(View.GONE);

            mEtinputLayoutOninputmethodshow.removeView(mEditText);
            // The EditText is added back only when the slot is empty, so it is never added twice.
            if (mEtinputLayout.getChildCount() == 0) {
                mEditText.setMaxLines(1);
                mEtinputLayout.addView(mEditText);
                mEditText.setGravity(Gravity.CENTER_VERTICAL);
                // Refocuses the EditText after an ordinary keyboard close. A manual close only
                // clears manullyCloseInputMethod.
                if (!manullyCloseInputMethod) {
                    setEditTextFocus();
                } else {
                    manullyCloseInputMethod = false;
                }
            }
            removeCoverView();
        }

        // The click-opened flag covers a single keyboard hide and is cleared here.
        if (mIsOpenBigText) {
            mIsOpenBigText = false;
        }
        setRootLayoutParams(mIsInputMethodFullShow);
        mIsShowKeyborad = false;
    }

    /**
     * Called by the host when the keyboard opens. It opens the big panel when the panel is closed
     * and the EditText has focus, or when showKeyBoard forced it. In that case the EditText moves
     * in with MATCH_PARENT size, left gravity and unlimited lines. If the panel is already open,
     * it only closes the picture and voice panels.
     */
    public void onInputMethodShow() {
        if (mEtinputLayoutOninputmethodshow.getVisibility() == View.GONE && (mEditText.hasFocus() || isForceShowBigPanel)) {
            isForceShowBigPanel = false;
            mEditText.requestFocus();
            mEtinputLayoutOninputmethodshow.setVisibility(View.VISIBLE);
            mEtinputLayoutOninputmethodshowExt.setVisibility(View.VISIBLE);

            btnSend.setVisibility(View.GONE);
            if (mOnNoteReplyInputBarCallbackListener != null
                    && mOnNoteReplyInputBarCallbackListener.shouldShowPaySetting()
                    && isReplyQuote && !mIsBlogReply && !mIsCommentReply && !isQuizAnswer) {
                btnPaySetting.setVisibility(View.VISIBLE);
            } else {
                btnPaySetting.setVisibility(View.GONE);
            }

            if (!isReplyQuote) {
                mContentNum.setVisibility(View.VISIBLE);
            }

            // Set before the removal, so the focus loss it causes does not reach
            // onEditBoxFocusLost.
            mIsRemoveEditCauseLoseFocus = true;
            mEtinputLayout.removeView(mEditText);
            if (mEtinputLayoutOninputmethodshow.getChildCount() == 0) {
                LinearLayout.LayoutParams lpEt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mEtinputLayoutOninputmethodshow.addView(mEditText, lpEt);
                mEditText.setGravity(Gravity.LEFT);
                setEditTextFocus();
                mEditText.setMaxLines(Integer.MAX_VALUE);


                hidePicturePreview();
                hideVoiceView();
            }

            mIsInputMethodFullShow = true;

            // The cover strip is added only when the user's config does not have note full screen
            // enabled.
            if (!UserConfigurationUtils.getConfig(mContext).isNoteFullScreen()) {
                addCoverView();
            }
        } else if (mEtinputLayoutOninputmethodshow.getVisibility() == View.VISIBLE && mEditText.hasFocus() && !mIsOpenBigText) {
            hidePicturePreview();
            hideVoiceView();
        }

        mIsShowKeyborad = true;
        setRootLayoutParams(mIsInputMethodFullShow);
    }

    /**
     * Picks day or night colors and drawables through StyleUtils and the night-mode config, then
     * restyles the send buttons, the picture preview and the voice panel background.
     */
    public void onNightModeChanged(Context context) {
        setBackgroundColor(context.getResources().getColor(StyleUtils.getColorOrDrawable(context, R.color.color_393939, R.color.input_bar_normal)));
        mEditText.setBackgroundResource(StyleUtils.getColorOrDrawable(context, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape));
        mEditText.setTextColor(context.getResources().getColor(StyleUtils.getColorOrDrawable(context, R.color.template_22_subtitle_textcolor, R.color.content_black)));
        mEditText.setHintTextColor(getContext().getResources().getColor(StyleUtils.getColorOrDrawable(context, R.color.template_22_subtitle_textcolor,
                R.color.font_secondarycolor)));
        tvReplyTip.setBackgroundResource(StyleUtils.getColorOrDrawable(context, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape));
        tvReplyTip.setTextColor(context.getResources().getColor(StyleUtils.getColorOrDrawable(context, R.color.template_22_subtitle_textcolor, R.color.content_black)));
        mContentNum.setTextColor(context.getResources().getColor(StyleUtils.getColorOrDrawable(context, R.color.template_22_subtitle_textcolor,
                R.color.content_black)));

        UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        // Restyles the send buttons while passing the current idle state back in, so idleness does
        // not change.
        setBtnSendEnabled(!mSendButtonIdle);
        if (config != null && config.isNightMode()) {
            tvPageInfo.setTextColor(mContext.getResources().getColor(R.color.common_light_blue));
            btnVoice.setImageResource(R.drawable.btn_issue_maike_night);
            btnImg.setImageResource(R.drawable.btn_issue_camera_night);
            btnPaySetting.setImageResource(R.drawable.btn_note_pay_night);
            btnKeyBoard.setImageResource(R.drawable.btn_issue_keyboard_off_night);
            findViewById(R.id.bottom_seperator).setVisibility(VISIBLE);
            btnPrePage.setImageResource(R.drawable.btn_page_up_night);
            btnNextPage.setImageResource(R.drawable.btn_page_next_night);
            tvPageInfoToolbar.setTextColor(mContext.getResources().getColorStateList(R.color.pageinfo_textcolor_selector_night));
            rewardToolbar.setTextColor(mContext.getResources().getColorStateList(R.color.pageinfo_textcolor_selector_night));
            markToolbar.setTextColor(mContext.getResources().getColorStateList(R.color.pageinfo_textcolor_selector_night));
            sendToolbar.setTextColor(mContext.getResources().getColorStateList(R.color.pageinfo_textcolor_selector_night));

            Drawable drawableLeft = getResources().getDrawable(R.drawable.note_bottom_toolbar_mark_night);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            Drawable drawableRight = getResources().getDrawable(R.drawable.note_bottom_toolbar_reward_night);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            markToolbar.setCompoundDrawables(drawableLeft, null, null, null);
            rewardToolbar.setCompoundDrawables(drawableRight, null, null, null);

            Drawable sendRight = getResources().getDrawable(R.drawable.note_bottom_toolbar_send_night);
            sendRight.setBounds(0, 0, sendRight.getMinimumWidth(), sendRight.getMinimumHeight());
            sendToolbar.setCompoundDrawables(sendRight, null, null, null);

            diverTop.setBackgroundColor(mContext.getResources().getColor(R.color.color_323232));
            btnPrepageToolbar.setImageResource(R.drawable.btn_page_up_night);
            btnNextpageToolbar.setImageResource(R.drawable.btn_page_next_night);
            dividerTopSimple.setBackgroundColor(mContext.getResources().getColor(R.color.color_323232));

            ibtReward.setImageResource(R.drawable.note_bottom_toolbar_reward_night);
            ibtReply.setImageResource(R.drawable.ic_ralvonex_account_reply_night);
        } else {
            tvPageInfo.setTextColor(mContext.getResources().getColor(R.color.common_light_blue));
            btnVoice.setImageResource(R.drawable.btn_issue_maike);
            btnPaySetting.setImageResource(R.drawable.btn_note_pay);
            btnKeyBoard.setImageResource(R.drawable.btn_issue_keyboard_off);
            btnImg.setImageResource(R.drawable.btn_issue_camera);
            findViewById(R.id.bottom_seperator).setVisibility(INVISIBLE);
            btnPrePage.setImageResource(R.drawable.btn_page_up);
            btnNextPage.setImageResource(R.drawable.btn_page_next);
            diverTop.setBackgroundColor(mContext.getResources().getColor(R.color.color_d8d8d8));
            tvPageInfoToolbar.setTextColor(mContext.getResources().getColorStateList(R.color.pageinfo_textcolor_selector));
            markToolbar.setTextColor(mContext.getResources().getColorStateList(R.color.pageinfo_textcolor_selector));
            rewardToolbar.setTextColor(mContext.getResources().getColorStateList(R.color.pageinfo_textcolor_selector));
            sendToolbar.setTextColor(mContext.getResources().getColorStateList(R.color.pageinfo_textcolor_selector));
            Drawable drawableLeft = getResources().getDrawable(R.drawable.note_bottom_toolbar_mark);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            markToolbar.setCompoundDrawables(drawableLeft, null, null, null);

            Drawable drawableRight = getResources().getDrawable(R.drawable.note_bottom_toolbar_reward);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            rewardToolbar.setCompoundDrawables(drawableRight, null, null, null);

            Drawable sendRight = getResources().getDrawable(R.drawable.note_bottom_toolbar_send);
            sendRight.setBounds(0, 0, sendRight.getMinimumWidth(), sendRight.getMinimumHeight());
            sendToolbar.setCompoundDrawables(sendRight, null, null, null);

            btnPrepageToolbar.setImageResource(R.drawable.btn_page_up);
            btnNextpageToolbar.setImageResource(R.drawable.btn_page_next);
            dividerTopSimple.setBackgroundColor(mContext.getResources().getColor(R.color.color_d8d8d8));
            ibtReward.setImageResource(R.drawable.note_bottom_toolbar_reward);
            ibtReply.setImageResource(R.drawable.ic_ralvonex_account_reply);
        }
        mNotePicturePreview.onNightModeChanged();

        mLaibaVoiceBg.setBackgroundColor(getResources().getColor(StyleUtils.getGapViewBgRes(context)));
        ((TextView) findViewById(R.id.title_reply)).setTextColor(context.getResources().getColor(StyleUtils.getColorOrDrawable(context, R.color.template_22_subtitle_textcolor, R.color.content_black)));
        ((TextView) findViewById(R.id.tv_payresult_title)).setTextColor(context.getResources().getColor(StyleUtils.getColorOrDrawable(context, R.color.template_22_subtitle_textcolor, R.color.content_black)));
    }

    /**
     * Clearing the amount hides the red dot through showPaySettingView.
     */
    public void onPaySettingCancle() {
        mPayNum = 0;
        showPaySettingView();
    }

    /**
     * For ordinary replies the image button appears even when replying is refused. mForumNote must
     * be set beforehand, because isAllowReply is read from it.
     */
    public void onReplyClicked() {
        if (!mIsBlogReply && !mIsCommentReply) {
            btnImg.setVisibility(View.VISIBLE);
        }

        if (!mForumNote.isAllowReply()) {
            ContextUtils.showToast(mActivity, R.string.note_unallow_replay);
            return;
        }
        showKeyBoard();
    }

    public void removeCoverView() {
        if (mIsAddCoverView) {
            mIsAddCoverView = false;
            mWindowManager.removeView(mCoverView);
        }
    }

    /**
     * Clears the recorded path and flag, returns the panel to the record button, and calls
     * onRestartRecordClick.
     */
    public void restartRecord() {
        mIsRecorded = false;
        mVoiceFilePath = null;
        mRestartRecord.setVisibility(View.INVISIBLE);
        mVoicePoint.setVisibility(View.GONE);
        mPlayingBtn.setVisibility(View.GONE);
        mRecordBtn.setVisibility(View.VISIBLE);
        mPlayingVoiceTime.setVisibility(View.GONE);
        mRecordPrompt.setText(R.string.press_to_record);
        if (mOnNoteReplyInputBarCallbackListener != null)
            mOnNoteReplyInputBarCallbackListener.onRestartRecordClick();
    }

    /**
     * Must be called before any recording or playback, and before callbacks that use mActivity for
     * toasts and runOnUiThread. Each call creates a new manager and registers all three listeners
     * on it.
     */
    public void setAudioLocalManager(Activity activity, VoicePressRecordButton.OnAudioPostMessageListener listener) {
        this.mActivity = activity;
        mAudioLocalManager = new AudioLocalManager(activity);
        mAudioLocalManager.registerRecordErrorListener(mIRecordErrorListener);
        mAudioLocalManager.registerPlayListener(mIPlayListener);
        mAudioLocalManager.registerRecordListener(mIRecordListener);
        mRecordBtn.setOnTouchListener(mRecordOnTouchListener);
        mOnAudioPostListener = listener;
    }

    /**
     * -1 tells the two-argument overload to use the controller's current page.
     */
    public void setBtnPageState(INoteController noteController) {
        setBtnPageState(noteController, -1);
    }

    public void setBtnPaySettingVisible() {
        // 显示打赏金额设置按钮
        btnPaySetting.setVisibility(View.VISIBLE);
    }

    /**
     * Despite the name, the argument means busy: false makes the button idle, so clicks go to the
     * idle listener. Both send buttons get the same text and white color, with the background
     * chosen by night mode.
     */
    public void setBtnSendEnabled(boolean isBusy) {
        UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(getContext());
        boolean isNightMode = config != null && config.isNightMode();
        mSendButtonIdle = !isBusy;
        btnSend.setText(R.string.send);
        int color = getContext().getResources().getColor(android.R.color.white);
        btnSend.setTextColor(color);
        btnSend.setBackgroundResource(isNightMode ? R.drawable.btn_note_send_night : R.drawable.btn_note_send);

        if (btnSendEx != null) {
            btnSendEx.setText(R.string.send);
            btnSendEx.setTextColor(color);
            btnSendEx.setBackgroundResource(!isNightMode ? R.drawable.btn_note_send : R.drawable.btn_note_send_night);
        }
    }

    public void setContentAudioLocalManager(AudioLocalManager audioLocalManager) {
        this.mContentAudioLocalManager = audioLocalManager;
    }

    public void setForumNote(ForumNote note) {
        mForumNote = note;
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    /**
     * Adds another watcher alongside the counter watcher installed by the constructor.
     */
    public void setInputTextWatcher(TextWatcher watcher) {
        if (mEditText != null) {
            mEditText.addTextChangedListener(watcher);
        }
    }

    public void setIsBlogReply(boolean isBlogReply) {
        mIsBlogReply = isBlogReply;
    }

    /**
     * Comment replies hide voice and the tool row. Clearing the flag shows the tool row again but
     * does not restore btnVoice.
     */
    public void setIsCommentReply(boolean commentReply) {
        mIsCommentReply = commentReply;
        if (mIsCommentReply) {
            btnVoice.setVisibility(View.GONE);
            llToolBar.setVisibility(GONE);
        } else {
            llToolBar.setVisibility(VISIBLE);
        }
    }

    // 编辑打赏
    public void setIsEditPay(boolean editpay) {
        this.mIsEditPay = editpay;
    }

    public void setIsFromMicrobbs(boolean isFromMicrobbs) {
        mIsMicrobbs = isFromMicrobbs;
    }

    public void setIsPaySettingDialogShow(boolean isPayShow) {
        this.isShowPaySetting = isPayShow;
    }

    public void setIsQuizAnswer(boolean isQuizAnswer) {
        this.isQuizAnswer = isQuizAnswer;
    }

    public void setIsRecorded(boolean mIsRecorded) {
        this.mIsRecorded = mIsRecorded;
    }

    /**
     * true removes the length limit and keeps the counter hidden in the big panel. false limits
     * text to 140 characters.
     */
    public void setIsReplyQuote(boolean quote) {
        isReplyQuote = quote;
        setLimitedCommentLength(isReplyQuote);
    }

    public void setOnNoteReplyInputBarCallbackListener(OnNoteReplyInputBarCallbackListener listener) {
        mOnNoteReplyInputBarCallbackListener = listener;
    }

    public void setOnPicturePreviewClickListener(OnPictureClickListener onPicturePreviewClickListener) {
        mNotePicturePreview.setOnPicturePreviewClickListener(onPicturePreviewClickListener);
    }

    /**
     * Only updates the result text. The red dot changes only when showPaySettingView runs.
     */
    public void setPayNum(int payNum) {
        mPayNum = payNum;
        mSettingResult.setText(getContext().getString(R.string.note_pay_result, payNum));
    }

    public void setPicturePreviewDate(Activity activity, List<IssueImageEntity> list) {
        mNotePicturePreview.setData(activity, list);
    }

    /**
     * Any failure while building or setting the span is printed and ignored, leaving the EditText
     * as it was.
     */
    public void setReplyContent(NoteContent noteContent, String originContent) {
        try {
            Spannable span = getReplyContentSpanable(noteContent, originContent);
            mEditText.setText(span);
            int length = span.length();
            mEditText.setSelection(length);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shown only with the simple toolbar and a positive count. For example, 1200 shows "999+" and
     * 0 hides the label.
     */
    public void setReplyCount(int replyCount) {
        if (isShowSimpleToolbar && replyCount > 0) {
            this.tvReplyCount.setVisibility(View.VISIBLE);
            if (replyCount > 999) {
                this.tvReplyCount.setText("999+");
            } else {
                this.tvReplyCount.setText(String.valueOf(replyCount));
            }
        } else {
            this.tvReplyCount.setVisibility(View.GONE);
        }
    }

    public void setReplyText(String text) {
        if (text != null)
            sendToolbar.setText(text);
    }

    public void setSelection(int pos) {
        mEditText.setSelection(pos);
    }

    public void setSendButtonOnIdleListener(View.OnClickListener listener) {
        mSendButtonIdleListener = listener;
    }

    /**
     * The simple toolbar also hides the image button and its badge.
     */
    public void setShowSimpleToolbar(boolean is) {
        this.isShowSimpleToolbar = is;
        if (isShowSimpleToolbar) {
            llNoteBottomToolbar.setVisibility(GONE);
            llNoteBottomToolbarSimple.setVisibility(VISIBLE);
            this.hideOrShowImageBtn(true);
        } else {
            llNoteBottomToolbar.setVisibility(VISIBLE);
            llNoteBottomToolbarSimple.setVisibility(GONE);
        }
    }

    /**
     * Detects image tags and delegates as a non-draft, so the editor takes focus and the keyboard
     * opens.
     */
    public void setText(String text) {
        boolean containImages = NoteContentUtils.hasContentImage(text);
        setText(text, containImages, false);
    }

    public void setTitleText(int resId) {
        if (tvTitle != null) {
            tvTitle.setText(resId);
        }
    }

    /**
     * Scroll mode shows the previous and next arrows on both rows and hides the central page text.
     */
    public void setTurnPagerMode(boolean isTurnScrollMode) {
        tvPageInfo.setVisibility(isTurnScrollMode ? View.GONE : View.VISIBLE);
        btnPrePage.setVisibility(isTurnScrollMode ? View.VISIBLE : View.GONE);
        btnNextPage.setVisibility(isTurnScrollMode ? View.VISIBLE : View.GONE);

        btnPrepageToolbar.setVisibility(isTurnScrollMode ? View.VISIBLE : View.GONE);
        btnNextpageToolbar.setVisibility(isTurnScrollMode ? View.VISIBLE : View.GONE);
    }

    public void setVoiceFilePath(String voiceFilePath) {
        mVoiceFilePath = voiceFilePath;
    }

    /**
     * Restores the playback UI for an existing voice whose path was set with setVoiceFilePath, and
     * reports it to the audio post listener. mIsRecorded is not changed.
     */
    public void setVoiceTime(int voiceTime) {
        mPlayingVoiceTime.setVisibility(View.VISIBLE);
        mPlayingVoiceTime.setText(voiceTime + "\"");
        if (mOnAudioPostListener != null) {
            mOnAudioPostListener.onAudioPostMessage(mVoiceFilePath, voiceTime);
        }
        mRecordBtn.setVisibility(View.GONE);
        mPlayingBtn.setVisibility(View.VISIBLE);
        mStopPlayBtn.setVisibility(View.GONE);
        mRestartRecord.setVisibility(View.VISIBLE);
        mRecordPrompt.setText(R.string.playing_voice);
    }

    public void setVoiceVisibility(boolean isShow) {
        mIsShowVoice = isShow;
    }

    public void showCoverView() {
        if (mIsInputMethodFullShow) {
            addCoverView();
        }
    }

    /**
     * Users who are not logged in go to login instead. isForceShowBigPanel makes the next
     * onInputMethodShow open the big panel even if focus has not arrived yet.
     */
    public void showKeyBoard() {
        ConfigurationEx config = ApplicationController.getConfiguration(mContext);
        if (!LoginUserManager.isLogined(config)) {
            mEditText.clearFocus();
            ActivityBuilder.showLoginActivity((Activity) mContext, 2);
            return;
        }

        llOldInputbar.setVisibility(View.VISIBLE);
        isForceShowBigPanel = true;
        showSoftInput();
    }

    public void showMarkButton(boolean isShow) {
        if (isShow) {
            rewardToolbar.setVisibility(View.GONE);
            markToolbar.setVisibility(View.VISIBLE);
        } else {
            rewardToolbar.setVisibility(View.VISIBLE);
            markToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the editing bar, clears focus, and shows whichever bottom toolbar isShowSimpleToolbar
     * selects. On the full toolbar, the send-point dot reflects voice, images or text.
     */
    public void showNoteBottomToolbar() {
        if (mEditText == null || llNoteBottomToolbar == null || llOldInputbar == null || llNoteBottomToolbarSimple == null) {
            return;
        }
        llOldInputbar.setVisibility(View.GONE);
        mEditText.clearFocus();

        if (!isShowSimpleToolbar) {
            if (llNoteBottomToolbar.getVisibility() == GONE) {
                llNoteBottomToolbar.setVisibility(VISIBLE);
            }

            if (mVoiceFilePath == null && mImageCount <= 0 && TextUtils.isEmpty(mEditText.getText().toString())) {
                sendToolbarPoint.setVisibility(View.GONE);
            } else {
                sendToolbarPoint.setVisibility(View.VISIBLE);
            }
            llNoteBottomToolbarSimple.setVisibility(View.GONE);
        } else {
            if (llNoteBottomToolbarSimple.getVisibility() == GONE) {
                llNoteBottomToolbarSimple.setVisibility(VISIBLE);
            }
            llNoteBottomToolbar.setVisibility(View.GONE);
        }

    }

    public void showPaySettingView() {
        if (mPayNum > 0) {
            btnPayRed.setVisibility(View.VISIBLE);
        } else {
            btnPayRed.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the preview is hidden. It hides the keyboard and the image controls and
     * disables voice while pictures are shown.
     */
    public void showPicturePreview() {
        if (mNotePicturePreview.getVisibility() == GONE) {
            hideKeyBoard();
            btnKeyBoard.setVisibility(View.VISIBLE);
            btnImg.setVisibility(GONE);
            tvImgNum.setVisibility(GONE);
            mNotePicturePreview.setVisibility(VISIBLE);
            btnVoice.setEnabled(false);
        }
    }

    public void showSoftInput() {
        mEditText.requestFocus();
        ContextUtils.showSoftInput(mContext, mEditText);
    }

    /**
     * Makes the send button idle and disables the image and both page-turn button pairs.
     */
    public void shutDown() {
        setBtnSendEnabled(false);
        btnImg.setEnabled(false);
        btnPrePage.setEnabled(false);
        btnNextPage.setEnabled(false);

        btnPrepageToolbar.setEnabled(false);
        btnNextpageToolbar.setEnabled(false);
    }

    /**
     * Changes the UI only when the manager reports a successful start. mIsRecorded then allows the
     * touch listener to call stopRecord.
     */
    public void startRecord() {
        if (mAudioLocalManager.startRecord()) {
            startRecordAnim();

            mRecordPrompt.setText(R.string.recording);
            mIsRecorded = true;

        }
    }

    public void stopPlay() {
        if (mAudioLocalManager != null && mAudioLocalManager.isPlaying()) {
            mAudioLocalManager.stopPlay();
        }
    }

    /**
     * mAnimDrawable exists only after startRecordAnim, which the touch listener guarantees by
     * checking mIsRecorded first.
     */
    public void stopRecord() {
        mAudioLocalManager.stopRecord();
        mAnimDrawable.stop();
    }

    /**
     * The badge reappears for a positive count only while the image button is visible.
     */
    public void updatePicturePreviewItemsView(int countOfAttach) {
        mImageCount = countOfAttach;

        mNotePicturePreview.updateItemsView();
        if (mImageCount > 0) {
            if (btnImg.getVisibility() == View.VISIBLE)
                tvImgNum.setVisibility(View.VISIBLE);
        } else {
            tvImgNum.setVisibility(View.GONE);
        }
    }

    /**
     * 更新翻页按钮的状态
     */
    public void setBtnPageState(INoteController noteController, int targetPage) {
        if (noteController == null)
            return;
        int currentPage = noteController.getCurrentPageIndex();
        int pageCount = noteController.getCurrentPageCount();
        if (targetPage == -1)
            targetPage = currentPage;
        tvPageInfo.setText(String.format(mContext.getString(R.string.note_footer_page_info), targetPage, pageCount));
        btnPrePage.setEnabled(targetPage > 1);
        btnNextPage.setEnabled(targetPage < pageCount);

        if (pageCount == 0) {
            pageCount = 1;
        }
        tvPageInfoToolbar.setText(String.format(mContext.getString(R.string.note_footer_page_info), targetPage, pageCount));
        btnPrepageToolbar.setEnabled(targetPage > 1);
        btnNextpageToolbar.setEnabled(targetPage < pageCount);
    }

    public void setHint(int resId) {
        mEditText.setHint(resId);
    }

    public void setText(String text, boolean isFromDraft) {
        boolean containImages = NoteContentUtils.hasContentImage(text);
        setText(text, containImages, isFromDraft);
    }

    /**
     * Text with image tags gets placeholder spans, and on failure the previous text stays. Draft
     * text moves focus to llFocus and keeps one line without a keyboard. Other text focuses the
     * editor, allows 5 lines, puts the caret at the end and opens the keyboard.
     */
    public void setText(String text, boolean hasImage, boolean isFromDraft) {
        if (TextUtils.isEmpty(text)) {
            mEditText.setText("");
        } else {
            if (hasImage) {
                try {
                    SpannableStringBuilder span = getContentSpanable(text);
                    mEditText.setText(span);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                mEditText.setText(text);
            }
        }

        if (isFromDraft) {
            llFocus.requestFocus();
            mEditText.setMaxLines(1);
        } else {
            mEditText.requestFocus();
            mEditText.setMaxLines(5);
            mEditText.setSelection(mEditText.getText().length());
            showSoftInput();
        }
    }

    public void setTitleText(String text) {
        if (tvTitle != null && !TextUtils.isEmpty(text)) {
            tvTitle.setText(text);
        }
    }

    /**
     * Implemented by the host screen. This bar calls these methods for navigation, sending, media
     * and pay actions.
     */
    public interface OnNoteReplyInputBarCallbackListener {

        /**
         * Called when the editor loses focus, except when the loss comes from moving the EditText
         * between containers.
         */
        void onEditBoxFocusLost(EditText editText);

        void onNextPageClick();

        void onPagerClick();

        void onPaySettingClick();

        void onPaySettingEditClick();

        void onPictureClick();

        void onPrePageClick();

        void onReplyBtnClick();

        void onRestartRecordClick();

        void onSendClick(boolean isQuoteReply);

        void onVoiceClick();

        /**
         * Checked each time the editor gains focus or the big panel opens, to decide whether the
         * pay button is shown.
         */
        boolean shouldShowPaySetting();

    }

    /**
     * An ImageSpan that carries a NoteContent and draws with a red, non-underlined paint.
     */
    public static class NoteContentURLSpan extends ImageSpan {
        private final NoteContent noteContent;

        public NoteContentURLSpan(Drawable drawable, NoteContent noteContent) {
            super(drawable);
            this.noteContent = noteContent;
        }

        public NoteContent getNoteContent() {
            return noteContent;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(Color.RED);
            paint.setUnderlineText(false);
        }
    }

    /**
     * Playback callbacks are posted with runOnUiThread before any view is touched. Stop and
     * complete restore the play button and send any reply that was waiting for playback to end.
     */
    AudioPlayer.IPlayListener mIPlayListener = new AudioPlayer.IPlayListener() {

        @Override
        public void playCompelete(String path) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStopPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayingBtn.setVisibility(View.VISIBLE);
                    mRecordPrompt.setText(R.string.playing_voice);
                    mRestartRecord.setVisibility(View.VISIBLE);
                    mAnimDrawable.stop();

                    if (mIsPosting) {
                        mIsPosting = false;
                        sendReply(!isReplyQuote);
                    }
                }
            });
        }

        @Override
        public void playStart(String path) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStopPlayBtn.setVisibility(View.VISIBLE);
                    mPlayingBtn.setVisibility(View.INVISIBLE);
                    mRecordPrompt.setText(R.string.stop_playing);
                    mRestartRecord.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void playStop(String path) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStopPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayingBtn.setVisibility(View.VISIBLE);
                    mRecordPrompt.setText(R.string.playing_voice);
                    mRestartRecord.setVisibility(View.VISIBLE);
                    mAnimDrawable.stop();

                    if (mIsPosting) {
                        mIsPosting = false;
                        sendReply(!isReplyQuote);
                    }
                }
            });
        }
    };

    /**
     * Pressing starts recording after stopping any playback. Release or cancel stops it only if
     * recording actually started. Returning true takes the whole gesture, so the up event reaches
     * this listener.
     */
    private final View.OnTouchListener mRecordOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    stopListPaly();
                    if (mAudioLocalManager != null) {
                        stopPlay();
                        startRecord();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mIsRecorded && mAudioLocalManager != null) {
                        stopRecord();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mIsRecorded && mAudioLocalManager != null) {
                        stopRecord();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Shows the recorder's error message as a toast on the UI thread.
     */
    AudioRecorder.IRecordErrorListener mIRecordErrorListener = new AudioRecorder.IRecordErrorListener() {
        @Override
        public void recordError(final ErrorEvent e) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(mActivity, e.getmErrorMessage());
                }
            });

        }
    };
}
