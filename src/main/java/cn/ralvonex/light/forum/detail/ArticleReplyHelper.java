/*
 * Manages the reply input bar of a forum note screen. It holds the reply draft (text, up to nine
 * pictures, a recorded voice clip, a pay amount and an optional target post), restores it when the
 * activity is recreated, and sends it. Sending follows one of two paths. A quick comment on a
 * target post goes through a LoadDataAsyncTaskEx whose work and result come back to this same
 * object, branched by TaskData type. Every other reply becomes an IssueData handed to
 * IssueReplyService. The class also drives page navigation through previous/next buttons and a
 * seek-bar popup, and shows the dialogs for pay settings, whitelist application and editing an
 * earlier answer; picture results and saved state reach it only through onActivityResult and
 * saveInstanceState.
 */
package cn.ralvonex.light.forum.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvonex.bo.AnswerInfoBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.IssueReplyService.IssueData;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.ui.GalleryExActivity;
import cn.ralvonex.light.ui.PhotosDealActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.DeviceUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.view.TextSeekBar;
import cn.ralvonex.light.view.VoicePressRecordButton;
import cn.ralvonex.light.view.listener.OnPictureClickListener;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.HideContentController;
import cn.ralvonex.note.INoteController;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexClickableSpan;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as the listener for the input bar, voice button, picture helper, picture
 * preview, async loader, popup page buttons and page seek bar, so all of those callbacks read and
 * write the same draft fields declared below.
 */
public class ArticleReplyHelper implements VoicePressRecordButton.OnAudioPostMessageListener, NoteReplyInputBar.OnNoteReplyInputBarCallbackListener, TakePictureHelper.OnPictureSelectedEventListener, OnPictureClickListener, AsyncLoadDataListenerEx, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Name of the private SharedPreferences file that holds the fresh-start draft text under
     * NOTE_INSTANTE_STATE_TEXT.
     */
    private final static String CONFIGURATION_NAME = "note";
    /**
     * Bundle keys written by saveInstanceState and read back by the constructor when the activity
     * is recreated.
     */
    private final static String NOTE_INSTANTE_STATE_REPLYCONTENT_DATA = "NOTE_INSTANTE_STATE_REPLYCONTENT_DATA";
    private final static String NOTE_INSTANTE_STATE_REPLYPICTRE_DATA = "NOTE_INSTANTE_STATE_REPLYPICTRE_DATA";
    private final static String NOTE_INSTANTE_STATE_TEXT = "note_instante_state_text";
    /**
     * Task type codes carried in TaskData; onGetAsyncLoadData and onGetAsyncLoadDataCompleted
     * branch on them because every task started here reports to this one listener.
     */
    private final static int LOADTYPE_COMMENT = 5;
    private final static int LOADTYPE_WHITEUSER = 6;
    private final static int LOADTYPE_QUESTION = 7;//如果问题回答过，就提供用户编辑
    private final static int LOADTYPE_UPDATE_ANSWER = 8;
    /**
     * CacheDataManager key for the last pay amount saved in the pay dialog, read back as the
     * dialog's default value the next time it is created.
     */
    private static final String CACHE_PAY_DEFAULT_VALUE = "CACHE_PAY_DEFAULT_VALUE";
    /**
     * Set from the whitelist query result; once it is true, onPaySettingClick opens the pay dialog
     * directly instead of querying again.
     */
    private boolean isUserWhite = false;
    private final NoteReplyInputBar mNoteReplyInputBar;
    /**
     * Maps author ids to display names; where an entry exists it replaces the post's own author
     * name in "@" hints and prefilled text. The map may be null, and every lookup checks for that.
     */
    private final SparseArray<String> userTrueNamelist;
    private final Activity mActivity;
	private final ConfigurationEx configuration;
    private DraftSaver draftSaver;
    /**
     * Passed unchanged into IssueData by sumit.
     */
    private String mDraftDatabaseId = null;
	private final boolean mIsSeretMicrobbs;
    private boolean mIsLaibaChannel;
    /**
     * The post being replied to or commented on; null means a plain reply. A non-null value
     * selects the comment path in sumit and is required by the comment branch of
     * onGetAsyncLoadData.
     */
    private NoteContent mReplyNoteContent;
    /**
     * Pictures picked for the reply. The list branch of onActivityResult, onPictureSelected and
     * setPictureList all stop at nine.
     */
    private final List<IssueImageEntity> mImgList = new ArrayList<>(9);
    /**
     * What the preview strip displays: the picked pictures plus action entries. The input bar was
     * given this exact list instance in the constructor, so it is cleared and refilled in place
     * and never replaced.
     */
    private final List<IssueImageEntity> mImageShowList = new ArrayList<>(11);
    private final TakePictureHelper mTakePictureHelper;
    private final INoteController mNoteController;
    /**
     * Path of the recorded voice clip; a non-empty path alone counts as content for sumit.
     */
    private String mVoiceFilePath;
    private int mVoiceTime;
    /**
     * Cleared together with the path in clearReplyContent and onRestartRecordClick; when set,
     * dealWithReplyNoteClientObject copies its id and time onto the locally added reply.
     */
    private MessageBo.MessageVoice mVoiceBo;
    /**
     * Filled from an earlier answer in the question flow; sumit copies replyId and articleId into
     * IssueData.
     */
    private int replyId = 0;
    private int floor = 0;
    private int articleId;
    private Entity mEntity;
    private TextSeekBar seekbar_jump_page;
    private TextView tv_begin_page, tv_end_page, tv_current_page;
    /**
     * Created on first show and set back to null by the dialog's own dismiss override, so every
     * showing after a dismissal builds and inflates a new dialog.
     */
    private ReplyPaySettingDialog mReplyPaySettingDialog;
    /**
     * Replaced by initPopupWindow every time the pager is opened.
     */
    private PopupWindow popupWindow;
    private int pageIndex = 1;
    private boolean mIsFromWenDa;
    private SharedPreferences sharedPreferences;

    /**
     * Wires the input bar and the picture helper to this object, then restores the draft. A fresh
     * start reloads only the text saved in SharedPreferences. A recreation restores the reply
     * target, with an "@" hint, and the picked pictures from the Bundle.
     */
    public ArticleReplyHelper(Activity activity, Bundle savedInstanceState, INoteController noteController, ForumNote note, ConfigurationEx configuration, MicrobbsBo mMicrobbsBo, boolean isSertBulu, boolean isLaibaChannel, SparseArray<String> userTrueNamelist, NoteReplyInputBar replyInputBar) {
        this.mActivity = activity;
        this.configuration = configuration;
        this.mNoteController = noteController;
		this.mIsLaibaChannel = isLaibaChannel;
        this.mIsSeretMicrobbs = isSertBulu;
        this.mNoteReplyInputBar = replyInputBar;
        this.userTrueNamelist = userTrueNamelist;
        // The helper is built with request code 2211 and multi-picture picking; onActivityResult
        // forwards to it every OK result other than the gallery code.
        mTakePictureHelper = new TakePictureHelper(activity, configuration, 2211);
        mTakePictureHelper.setMutilPicturePickupSupported(true);
        mNoteReplyInputBar.setOnPicturePreviewClickListener(this);
		// Hands the bar the mImageShowList instance itself, which is why the two rebuild methods
		// only clear and refill it.
		mNoteReplyInputBar.setPicturePreviewDate(mActivity, mImageShowList);
        mNoteReplyInputBar.setOnNoteReplyInputBarCallbackListener(this);
        mTakePictureHelper.setPictureSelectedEventListener(this);
        mNoteReplyInputBar.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send stays enabled while there is text or at least one picture. A voice clip
                // enables it separately through onAudioPostMessage and setVoiceInfo, but this
                // watcher only looks at text and pictures.
                if (s.length() > 0 || mImgList.size() > 0) {

                    mNoteReplyInputBar.setBtnSendEnabled(true);

                } else {
                    mNoteReplyInputBar.setBtnSendEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //Restore state
        if (savedInstanceState == null) {
            // getString yields null when no draft was saved; the extra true is passed through to
            // the bar's setText.
            mNoteReplyInputBar.setText(getSharedPreferences().getString(NOTE_INSTANTE_STATE_TEXT, null), true);
        } else {
            mReplyNoteContent = (NoteContent) savedInstanceState.getSerializable(NOTE_INSTANTE_STATE_REPLYCONTENT_DATA);
            if (mReplyNoteContent != null) {
                // Prefers the display name from userTrueNamelist and falls back to the author name
                // stored on the restored post.
                if (userTrueNamelist != null && userTrueNamelist.get(mReplyNoteContent.getAuthorId()) != null) {
                    mNoteReplyInputBar.setHint("@" + userTrueNamelist.get(mReplyNoteContent.getAuthorId()));
                } else {
                    mNoteReplyInputBar.setHint("@" + mReplyNoteContent.getAuthor());
                }
            }
            // The key holds the ArrayList written by saveInstanceState, so the unchecked cast
            // matches what was stored.
            List<IssueImageEntity> mImgeList = (List<IssueImageEntity>) savedInstanceState.getSerializable(NOTE_INSTANTE_STATE_REPLYPICTRE_DATA);
            if (mImgeList != null && mImgeList.size() > 0) {
                mImgList.addAll(mImgeList);
            }
        }
        // Rebuilds the strip so the restored pictures, or the three picture-source entries when
        // there are none, show with the preview panel opened or closed to match.
        updateImageList();
		// The default hint depends on the bar's blog mode; the question-answer hint set just after
		// takes precedence when mIsFromWenDa is true.
		if (mNoteReplyInputBar.isBlogReply()) {
			mNoteReplyInputBar.setHint(R.string.reply_blog_owner);
		} else {
			mNoteReplyInputBar.setHint(R.string.reply_owner);
		}
        if (mIsFromWenDa) {
            mNoteReplyInputBar.setHint(R.string.answer_owner);
        }
    }

    /**
     * Resets the whole draft after a send: text, pictures, voice, target, pay amount and send
     * button. mImgList is cleared before updateImageList runs, so the strip falls back to the
     * three source entries and the preview panel closes.
     */
    private void clearReplyContent() {
        mNoteReplyInputBar.setText("", NoteContentUtils.hasContentImage(""), true);
        mImgList.clear();

        mVoiceBo = null;
        mVoiceFilePath = null;
        mVoiceTime = 0;
		if (mNoteReplyInputBar.isBlogReply()) {
			mNoteReplyInputBar.setHint(R.string.reply_blog_owner);
		} else {
			mNoteReplyInputBar.setHint(R.string.reply_owner);
		}
        if (mIsFromWenDa) {
            mNoteReplyInputBar.setHint(R.string.answer_owner);
        }
        mReplyNoteContent = null;
        updateImageList();
        mNoteReplyInputBar.setPayNum(0);
        mNoteReplyInputBar.setBtnSendEnabled(false);
        mNoteReplyInputBar.clearData();
        // Under a HideContentController the bar is hidden entirely instead of being returned to
        // the bottom toolbar.
        if (mNoteController instanceof HideContentController) {
            mNoteReplyInputBar.setVisibility(View.GONE);
        } else {
            mNoteReplyInputBar.showNoteBottomToolbar();
        }
    }

    /**
     * Opens the private "note" preferences once and reuses the same instance afterwards.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = mActivity.getSharedPreferences(CONFIGURATION_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Lets the bar open its answer editor; the completion handler passes null when there is no
     * earlier answer to edit.
     */
    private void gotoEditAnswer(String content) {
        mNoteReplyInputBar.onEditAnswer(content);
    }

    /**
     * Opens a fixed note in the "lookout" category, reached from both the whitelist dialog's
     * button and its inline link.
     */
    private void gotoReplyNote() {
        ForumNote forumNote = new ForumNote();
        forumNote.setCategoryId("lookout");
        forumNote.setNoteId(519852);
        ActivityBuilder.openNormalNoteActivity(mActivity, configuration, forumNote, false, mIsSeretMicrobbs, mIsLaibaChannel);
    }

    /**
     * Inflates a new popup holding a page seek bar and begin/end buttons. It runs on every
     * showPopupWindow, so labels, progress and listeners are bound afresh each time.
     */
    private void initPopupWindow(int popWindowHeight) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.bottom_seekbar_pop_menu, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, popWindowHeight);
        contentView.setBackgroundColor(mActivity.getResources().getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.input_bar_night, R.color.input_bar_normal)));
        View divider_top = contentView.findViewById(R.id.note_bottom_pop_divertop);
        divider_top.setBackgroundColor(mActivity.getResources().getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.color_323232, R.color.color_d8d8d8)));
        tv_begin_page = (TextView) contentView.findViewById(R.id.tv_begin_page);
        tv_current_page = (TextView) contentView.findViewById(R.id.tv_current_page);
        tv_current_page.setVisibility(View.GONE);
        tv_end_page = (TextView) contentView.findViewById(R.id.tv_end_page);
        seekbar_jump_page = (TextSeekBar) contentView.findViewById(R.id.seekbar_jump_page);
        // tv_current_page is hidden just above and becomes visible only once the thumb moves in
        // onProgressChanged.
        tv_current_page.setText(String.format(mActivity.getString(R.string.pop_current_page), mNoteController.getCurrentPageIndex()));
        int max = mNoteController.getCurrentPageIndex();
        int total = mNoteController.getCurrentPageCount();
        // The seek bar is zero-based while pages start at 1. With 12 pages and page 4 open, max
        // becomes 11, progress 3 and the thumb value "4".
        seekbar_jump_page.setMax(total - 1);
        seekbar_jump_page.setProgress(max - 1);
        seekbar_jump_page.setValue(max + "");
        tv_begin_page.setOnClickListener(this);
        tv_end_page.setOnClickListener(this);
        // Only a NoteContentController can color the begin/end buttons, using the first color for
        // an active button and the second for an inactive one.
        if (mNoteController instanceof NoteContentController) {
            int activts = mActivity.getResources().getColor(R.color.color_7189ac);
            int defalt = mActivity.getResources().getColor(R.color.color_e0e0e0);
            ((NoteContentController) mNoteController).setBeginEndPageBtnStatus(tv_begin_page, tv_end_page, activts, defalt);
        }
        seekbar_jump_page.setOnSeekBarChangeListener(this);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Giving the popup a background drawable, together with setOutsideTouchable, is what lets
        // a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Performs the same rebuild as updateImageList but leaves the preview panel's visibility
     * alone; it runs after a picture is removed so the panel stays open. With 3 pictures the strip
     * holds 4 entries (3 plus the add-more entry); with 9 it holds 9 and the add-more entry is
     * left out.
     */
    private void refreshImageList() {
        mImageShowList.clear();
        if (mImgList.size() > 0) {
            mImageShowList.addAll(mImgList);
            if (mImgList.size() < 9) {
                mImageShowList.add(new IssueImageEntity(6));
            }
            mNoteReplyInputBar.setBtnSendEnabled(true);

        } else {
            // entries for the picture sources offered when nothing is picked yet
            mImageShowList.add(new IssueImageEntity(7));
            mImageShowList.add(new IssueImageEntity(8));
            mImageShowList.add(new IssueImageEntity(9));
        }
        mNoteReplyInputBar.updatePicturePreviewItemsView(mImgList.size());
    }

    /**
     * Stores the draft text that the constructor reloads on a fresh start. Empty text removes the
     * key so nothing stale comes back, and commit writes synchronously.
     */
    private void saveReplyText() {
        String replyText = mNoteReplyInputBar.getText();
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (TextUtils.isEmpty(replyText)) {
            editor.remove(NOTE_INSTANTE_STATE_TEXT);
        } else {
            editor.putString(NOTE_INSTANTE_STATE_TEXT, replyText);
        }
        editor.commit();
    }

    /**
     * Shown when the whitelist query returns "0". Button index 0 only dismisses the dialog; index
     * 1 opens the application note.
     */
    private void showApplyWhiteUserDialog() {
        RalvoNexCustomDialog dialog = new RalvoNexCustomDialog(mActivity);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dialog.dismiss();
                }
                if (which == 1) {
                    gotoReplyNote();
                }
            }
        });
        dialog.setOkButtonText(R.string.note_apply_white);
        dialog.setCancelButtonText(R.string.abandon);
        dialog.setTitle(R.string.note_apply_pay);
        String tot = mActivity.getString(R.string.note_apply_subtitle);
        String linkText = "天涯付费看付费作者申请贴";
        // Finds the link phrase inside the subtitle resource so that only that range is clickable;
        // it is drawn without underline in its own color and opens the same note as the OK button.
        int index = tot.indexOf(linkText);
        SpannableString ss = new SpannableString(tot);
        ClickableSpan clickable = new RalvonexClickableSpan(linkText, new OnUrlClickListener() {
            @Override
            public void onUrlClick(ClickableSpan span, View widget, String url) {
                gotoReplyNote();
            }
        }) {
            @Override
            public void updateDrawState(TextPaint ds) {// 重写此方法可以改变字体颜色和外观
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(R.color.color_4982b6));
            }
        };
        ss.setSpan(clickable, index, index + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setSubTitle(ss);
        dialog.show();
    }

    /**
     * Shown when the question already has an answer from this user. Button index 1 opens the
     * editor on the existing answer text, posted through the bar with a 50 ms delay.
     */
    private void showEditAnswerDialog(final String content) {
        RalvoNexCustomDialog dialog = new RalvoNexCustomDialog(mActivity);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dialog.dismiss();
                }
                if (which == 1) {
                    mNoteReplyInputBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoEditAnswer(content);
                        }
                    }, 50);
                }
            }
        });
        dialog.setOkButtonText(R.string.edit);
        dialog.setCancelButtonText(R.string.cancel);
        dialog.setTitle(R.string.note_question_title);
        dialog.show();
    }

    /**
     * Places the popup so its bottom edge meets the top of the bar. With the bar at y = 1700 and a
     * popup height of 300, the popup is shown at y = 1400, at the bar's left x.
     */
    private void showPopupWindow() {
        int popWindowHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.bottom_seekbar_pop_menu_height);
        initPopupWindow(popWindowHeight);
        int[] locations = new int[2];
        mNoteReplyInputBar.getLocationOnScreen(locations);
        int x = locations[0];
        int y = locations[1];
        popupWindow.showAtLocation(mNoteReplyInputBar, Gravity.NO_GRAVITY, x, y - popWindowHeight);
    }

    /**
     * Rebuilds mImageShowList from mImgList and opens or closes the preview panel to match. Picked
     * pictures come first, followed by the add-more entry while fewer than nine are picked; with
     * none picked, the three source entries are shown. Send is enabled here when pictures exist
     * but is never disabled here.
     */
    private void updateImageList() {
        mImageShowList.clear();
        if (mImgList.size() > 0) {
            mImageShowList.addAll(mImgList);
            if (mImgList.size() < 9) {
                mImageShowList.add(new IssueImageEntity(6));
            }
            mNoteReplyInputBar.setBtnSendEnabled(true);
            mNoteReplyInputBar.showPicturePreview();

        } else {
            mImageShowList.add(new IssueImageEntity(7));
            mImageShowList.add(new IssueImageEntity(8));
            mImageShowList.add(new IssueImageEntity(9));
            mNoteReplyInputBar.hidePicturePreview();
        }
        mNoteReplyInputBar.updatePicturePreviewItemsView(mImgList.size());
    }

    /**
     * Builds a local NoteContent for a reply just sent and adds it to the controller's content. It
     * normalizes the text, appends image markup per uploaded picture, substitutes the voice label
     * for a voice-only reply, and splits a quoted original from the new text.
     */
    protected void dealWithReplyNoteClientObject(IssueData data) {
        StringBuilder replyText = new StringBuilder();
        String text = data.getContent();
        if (!TextUtils.isEmpty(text)) {
            text = text.replace("\n\u3000\u3000", "\n").replace("\n", "\n\u3000\u3000");
            // Strips non-newline whitespace that follows each [imgend] marker, and rewrites an
            // [imgstart] together with an optional preceding newline and whitespace into a newline
            // followed by [imgstart], so each image marker begins a line.
            text = text.replaceAll("((?<=\\[imgend\\])[^\\S\\n]*)", "").replaceAll("(\\n?[^\\S\\n]*\\[imgstart\\])", "\n[imgstart]");
            replyText.append(text);
        }
        // Each uploaded picture adds a new line carrying the markup from buildImageText.
        if (data.getUploadPictures() != null && data.getUploadPictures().size() > 0) {
            for (PhotoBo body : data.getUploadPictures()) {
                replyText.append("\n");
                replyText.append(body.buildImageText());
            }
        }
        // A reply with no text and no pictures but a voice clip gets the voice label, so the local
        // copy is not empty.
        if (replyText.length() == 0 && data.getVoiceBo() != null) {
            replyText.append(mActivity.getString(R.string.reply_voice));
        }
        // The local copy is added only when the controller already shows entries.
        if (mNoteController != null && mNoteController.getNoteShowEntitys().size() > 0) {
            NoteContent replyContent = new NoteContent();
            replyContent.setAuthor(LoginUserManager.getLoginUserName(configuration));
            replyContent.setAuthorId(LoginUserManager.getLoginedUserId(configuration));
            replyContent.setTime(new Date());
            replyContent.setStepNumber(-1);//添加默认值
            if (mVoiceBo != null) {
                replyContent.setVoiceId(mVoiceBo.getId());
                replyContent.setVoiceTime(mVoiceBo.getTime());
            }

            String originStr = replyText.toString();
            String hasReplyContent = null;
            if (!TextUtils.isEmpty(originStr)) {
                // split the quoted part from the new reply at the last separator line
                String delim = NoteContentUtils.NOTE_REPLY_SPLT_CHARS_WITHBLANK2;
                int position = originStr.lastIndexOf(delim);
                // The spaced separator is tried first; the plain separator decides the split only
                // when the spaced one does not occur at all.
                if (position < 0) {
                    delim = NoteContentUtils.NOTE_REPLY_SPLT_CHARS;
                    position = originStr.lastIndexOf(delim);
                }
                int delimLen = delim.length();
                // A position above 0 splits at the last separator, so "Q<sep>hi" gives original
                // "Q" and content "hi". Position 0 means nothing is quoted, and the separator is
                // dropped. Position -1 keeps the whole text as content, with the original left
                // null.
                if (position > 0) {
                    String[] strings = new String[]{originStr.substring(0, position), originStr.substring(position + delimLen)};
                    hasReplyContent = strings[0];
                    originStr = strings[1];
                } else if (position == 0) {
                    originStr = originStr.substring(delimLen);
                }
            }
            replyContent.setContent(originStr);
            replyContent.setOriginContent(hasReplyContent);
            // The picture flags are computed separately for the new text and the quoted part;
            // hasContentImage receives null when nothing was quoted.
            replyContent.setHasPicture(NoteContentUtils.hasContentImage(originStr));
            replyContent.setHasOriginPicture(NoteContentUtils.hasContentImage(hasReplyContent));
            mNoteController.addNoteContent(replyContent);
        }

    }

    /**
     * Goes through the dialog's dismiss override, which also clears mReplyPaySettingDialog.
     */
    public void dismissPaySettingDialog() {
        if (mReplyPaySettingDialog != null) {
            mReplyPaySettingDialog.dismiss();
        }
    }

    public DraftSaver getDraftSaver() {
        return draftSaver;
    }

    public Entity getEntity() {
        return mEntity;
    }

    public int getPayNum() {
        return mNoteReplyInputBar.getPayNum();
    }

    public int getPictureCount() {
        return mImgList.size();
    }

	/**
	 * Returns the live list, not a copy, so a caller that changes it also changes the draft
	 * without rebuilding the preview strip.
	 */
	public List<IssueImageEntity> getPictureList() {
		return mImgList;
	}

	public String getReplyContentText() {
		return mNoteReplyInputBar.getText();
	}

	public NoteContent getReplyNoteContent() {
		return mReplyNoteContent;
	}

	public String getVoiceFilePath() {
		return mVoiceFilePath;
	}

	public int getVoiceTime() {
		return mVoiceTime;
	}

	public void hideOrShowPicBtn(boolean isSupport) {
        if (mNoteReplyInputBar != null) {
            mNoteReplyInputBar.hideOrShowImageBtn(isSupport);
        }
	}

	public boolean isFromWenDa() {
		return mIsFromWenDa;
	}

	/**
	 * Returns false when no dialog exists yet or the last one was dismissed, since dismiss nulls
	 * the field.
	 */
	public boolean isPaySettingDialogShowing() {
		if (mReplyPaySettingDialog != null) {
			return mReplyPaySettingDialog.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * A non-OK result only lets the picture helper show its failure message for that request code.
	 * Code 3023 carries a PhotoBo or a list of them in "constant_data"; every other code is passed
	 * to TakePictureHelper.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (mTakePictureHelper != null) {
                mTakePictureHelper.showFailedMessage(requestCode);
            }
            return;
        }
        if (3023 == requestCode) {
            if (data != null) {
                Serializable result = data.getSerializableExtra("constant_data");
                if (result != null) {
                    // A single PhotoBo is wrapped as a picked-picture entity (type 5) and
                    // appended, then the strip is rebuilt.
                    if (result instanceof PhotoBo) {
                        PhotoBo info = (PhotoBo) result;
                        IssueImageEntity issueImage = new IssueImageEntity(5);
                        issueImage.setPhotoBo(info);
                        mImgList.add(issueImage);
                        updateImageList();
                    } else if (result instanceof List<?>) {
                        final List<PhotoBo> resultList;
                        resultList = (ArrayList<PhotoBo>) result;
                        Collections.sort(resultList);
                        for (PhotoBo item : resultList) {
                            if (mImgList.size() < 9) {
                                IssueImageEntity issueImage = new IssueImageEntity(5);
                                issueImage.setPhotoBo(item);
                                mImgList.add(issueImage);
                                updateImageList();
                            }
                        }
                    }
                }
            }
        } else {
            // This object was registered in the constructor as the helper's picture-selected
            // listener, so pictures the helper accepts arrive through onPictureSelected.
            mTakePictureHelper.onActivityResult(requestCode, resultCode, data);
        }
	}

	@Override
	public void onAudioPostMessage(String recordFilePath, int time) {
		mVoiceFilePath = recordFilePath;
		mVoiceTime = time;
		mNoteReplyInputBar.setBtnSendEnabled(true);
	}

    @Override
    public void onClick(View v) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.tv_begin_page:
                if (mNoteController instanceof NoteContentController) {
                    ((NoteContentController) mNoteController).jumpToBeginStep();
                }
                UserEventStatistics.stateNoteEvent(mActivity, R.string.stat_note_bottom_jump_begin);
                break;
            case R.id.tv_end_page:
                if (mNoteController instanceof NoteContentController) {
                    ((NoteContentController) mNoteController).jumpToEndStep();
                }
                UserEventStatistics.stateNoteEvent(mActivity, R.string.stat_note_bottom_jump_end);
                break;
        }
    }

	/**
	 * Has the picture helper clear its picture state when the host is destroyed.
	 */
	public void onDestroy() {
		if (mTakePictureHelper != null) {
			mTakePictureHelper.clearPicture();
		}
	}

	@Override
	public void onEditBoxFocusLost(final EditText editText) {
		final String draftText = editText.getText().toString();
		if (mReplyNoteContent != null && TextUtils.isEmpty(draftText)) {
			mReplyNoteContent = null;
		}
		if (mNoteReplyInputBar != null) {
            if (mNoteReplyInputBar.isBlogReply()) {
                mNoteReplyInputBar.setHint(R.string.reply_blog_owner);
            } else {
                mNoteReplyInputBar.setHint(R.string.reply_owner);
            }

            if (mIsFromWenDa) {
                mNoteReplyInputBar.setHint(R.string.answer_owner);
            }
            if (!mNoteReplyInputBar.isReplyQuote() && mReplyNoteContent == null) {
                mNoteReplyInputBar.setTitleText(R.string.reply);
                mNoteReplyInputBar.setIsReplyQuote(true);
                mNoteReplyInputBar.setIsCommentReply(false);
            }
        }
	}

	@Override
	public Object onGetAsyncLoadData(final LoadDataAsyncTask sender, Object data) {
		TaskData taskData = (TaskData) data;
        final User oauth = LoginUserManager.getLoginUser(configuration);
        if (taskData.getType() == LOADTYPE_COMMENT) {
            if (mReplyNoteContent != null && mNoteController != null && mNoteController.getForumNotePageList() != null) {
                IssueData issueData = (IssueData) taskData.getObjectData();
                ClientRecvObject postResult;
                // The two channel modes use their own comment and fetch calls with the note id as
                // a string; other notes use commentNote with a fans-mode flag.
                if (mIsSeretMicrobbs || mIsLaibaChannel) {
                    final String noteId = "" + mNoteController.getForumNotePageList().getNoteId();
                    final String categoryIds = mNoteController.getForumNotePageList().getCategoryId();
                    postResult = ForumConnector.commentBuluNote(mActivity, oauth, noteId, categoryIds, mReplyNoteContent.getReplyId(), issueData.getContent());
                    if (postResult != null && postResult.isSuccess()) {
                        taskData.setPageIndex(1);
                        if (mReplyNoteContent != null) {
                            ClientRecvObject recvObject = ForumConnector.getCommentByPage(mActivity, categoryIds, noteId, mReplyNoteContent.getReplyId(), taskData.getPageIndex(), oauth);
                            if (recvObject != null && recvObject.isSuccess()) {
                                sender.publishProcessData(recvObject.getClientData());
                            }
                        }
                    }
                } else {
                    // The flag sent is 1 whenever the target carries a big-fan mode object and 0
                    // otherwise.
                    boolean isFansMode = false;
                    if (mReplyNoteContent.getBigFanNotContentMode() != null) {
                        isFansMode = true;
                    }
                    postResult = ForumConnector.commentNote(mActivity, oauth, mNoteController.getForumNotePageList().getCategoryId(), mNoteController.getForumNotePageList().getNoteId(), mReplyNoteContent.getReplyId(), issueData.getContent(), (isFansMode ? 1 : 0));
                    if (postResult != null && postResult.isSuccess()) {
                        taskData.setPageIndex(1);
                        ClientRecvObject recvObject = ForumConnector.getNoteCommentList(mActivity, mNoteController.getForumNotePageList().getCategoryId(), mNoteController.getForumNotePageList().getNoteId(), mReplyNoteContent.getReplyId(), taskData.getPageIndex(), oauth);
                        if (recvObject != null && recvObject.isSuccess())
                            sender.publishProcessData(recvObject.getClientData());
                    }
                }
                return postResult;
            }
        } else if (taskData.getType() == LOADTYPE_WHITEUSER) {
            // Whitelist query; completion reads its SimpleStringParse result.
            return (ForumConnector.isUserWhite(mActivity, oauth));
        } else if (taskData.getType() == LOADTYPE_QUESTION) {
            // Asks whether the logged-in user has already answered this note, passing 0 as the
            // last argument; completion reads an AnswerInfoBo.
            return (ForumConnector.isQuestionAnsweredBefore(mActivity, oauth, mNoteController.getForumNotePageList().getCategoryId(), mNoteController.getForumNotePageList().getNoteId(), 0));
        } else if (taskData.getType() == LOADTYPE_UPDATE_ANSWER) {

        }
        return null;
	}

	@Override
	public void onAsyncLoadUpdateDataProcess(Object data, Object... progress) {
	}

	@Override
	public void onGetAsyncLoadDataCanceled(Object data) {
	}

	@Override
	public void onGetAsyncLoadDataCompleted(Object data, Object result) {
		TaskData taskData = (TaskData) data;
		ClientRecvObject recvObject = (ClientRecvObject) result;
		if (taskData.getType() == LOADTYPE_COMMENT) {
			// On a failed or null post, showCheckMessage gets the first chance to handle it.
			// Otherwise the retry dialog opens, and the login screen opens as well when the
			// message equals the login-failed string.
			if (recvObject == null || !recvObject.isSuccess()) {
				if (ClientMessageUtils.showCheckMessage(mActivity, recvObject)) {
					return;
				}
				showRetryDialog(mActivity, ClientMessageUtils.getErrorMessage(mActivity, recvObject));
                if (recvObject != null && !recvObject.isSuccess() && mActivity.getString(R.string.account_login_failed).equals(recvObject.getMessage())) {
                    ActivityBuilder.showLoginActivity(mActivity, 2);
                }
				return;
			}
			ContextUtils.showToast(mActivity, R.string.comment_issue_ok);

            // After a successful comment, a big-fan target is marked as replied and the list
            // redrawn. Any other target saves the step index and reloads the page that holds the
            // target's step.
            if ((mNoteController instanceof NoteContentController) && mReplyNoteContent != null) {
                if (mReplyNoteContent.getBigFanNotContentMode() != null) {
                    mReplyNoteContent.setBigFanReplied(true);
                    UserEventStatistics.stateNoteEvent(mActivity, R.string.stat_bigfan_comment_success);
                    ((NoteContentController) mNoteController).notifyDataSetChanged();
                } else {
                    // The page is the step divided by 100, rounded up, and capped at the current
                    // page. Step 250 while on page 5 gives 349 / 100 = 3; step 100 gives 1 and
                    // step 101 gives 2.
                    int pageIndex = Math.min((mReplyNoteContent.getStepNumber() + 99) / 100, mNoteController.getCurrentPageIndex());
                    ((NoteContentController) mNoteController).saveStepIndex();
                    ((NoteContentController) mNoteController).refreshNote(pageIndex, true, mReplyNoteContent.getStepNumber());
                }
            }
            // The draft is cleared and an empty Bundle is posted on the default EventBus for its
            // subscribers.
            clearReplyContent();
            EventBus.getDefault().post(new Bundle());
        } else if (taskData.getType() == LOADTYPE_WHITEUSER) {
            if (recvObject == null || !recvObject.isSuccess()) {
                ContextUtils.showToast(mActivity, ClientMessageUtils.getErrorMessage(mActivity, recvObject));
                return;
            }
            SimpleStringParse whiteUserState = (SimpleStringParse) recvObject.getClientData();
            // The server string "1" marks the user whitelisted and opens the pay dialog; "0" opens
            // the application dialog; any other string changes nothing.
            if (whiteUserState.getSimpleStr().equals("1")) {
                isUserWhite = true;
                showReplyPaySettingDialog();
            } else if (whiteUserState.getSimpleStr().equals("0")) {
                isUserWhite = false;
                showApplyWhiteUserDialog();
            }
        } else if (taskData.getType() == LOADTYPE_QUESTION) {
            if (recvObject == null || !recvObject.isSuccess()) {
                ContextUtils.showToast(mActivity, ClientMessageUtils.getErrorMessage(mActivity, recvObject));
                return;
            }
            AnswerInfoBo answerInfoBo = (AnswerInfoBo) recvObject.getClientData();
            // An existing non-empty answer offers editing and keeps its reply id, floor and
            // article id for the next sumit. Without one, the empty answer editor opens after 50
            // ms.
            if (answerInfoBo != null && !TextUtils.isEmpty(answerInfoBo.getContent())) {
                showEditAnswerDialog(answerInfoBo.getContent());
                replyId = answerInfoBo.getReplyId();
                floor = answerInfoBo.getFloor();
                articleId = answerInfoBo.getArticle_id();
            } else {
                mNoteReplyInputBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoEditAnswer(null);
                    }
                }, 50);
            }
        } else if (taskData.getType() == LOADTYPE_UPDATE_ANSWER) {

        }

    }

    @Override
    public void onNextPageClick() {
        if (mNoteController != null) {
            int pageIndex = mNoteController.getCurrentPageIndex() + 1;
            int pageCount = mNoteController.getCurrentPageCount();
            if (pageIndex > pageCount) {
                ContextUtils.showToast(mActivity, R.string.toast_lasttpage);
                return;
            }
            if (mNoteController instanceof NoteContentController) {
                if (((NoteContentController) mNoteController).isSearchDehydration()) {
                    ((NoteContentController) mNoteController).refreshNote(Math.min(pageIndex, pageCount), true);
                } else {
                    ((NoteContentController) mNoteController).refreshNote(Math.min(pageIndex, pageCount), false);
                }
            }

            UserEventStatistics.stateBaiduEvent(mActivity, R.string.bde_note_nextpage);
        }
    }

    @Override
    public void onPagerClick() {
        showPopupWindow();
    }

    @Override
    public void onPaySettingClick() {
        if (!isUserWhite && !mNoteReplyInputBar.isQuizAnswer()) {//此处是问答的回答不用验证是否是白名单
            new LoadDataAsyncTaskEx(mActivity, configuration, this, new TaskData(LOADTYPE_WHITEUSER), "处理中").execute();
        } else {
            showReplyPaySettingDialog();
        }
    }

    @Override
    public void onPaySettingEditClick() {
        showReplyPaySettingDialog();
    }

    @Override
    public void onPictureClick() {
        if (mImgList.size() > 0) {
            mNoteReplyInputBar.showPicturePreview();
        } else {
            GalleryExActivity.startActivity(mActivity, 9, mImgList.size(), 3026, true);
        }

    }

    @Override
	public void onPictureClicked(IssueImageEntity image, int position) {
        if (position == 0) {
            // Every source entry checks the nine-picture cap and asks only for the remaining
            // slots: with 6 picked, the helper is asked for 3.
            final int currentPicSize = mImgList.size();
            switch (image.getType()) {
                case 5:
                    // an already picked picture: open the preview
                    Intent intent = new Intent(mActivity, PhotosDealActivity.class);
                    // PhotosDealActivity receives a copy of the picked list and the index of the
                    // tapped picture; its result goes to the host activity under
                    // ACTIVITY_RESULT_PICTUREDEAL.
                    ArrayList<IssueImageEntity> gt = new ArrayList<>();
                    gt.addAll(mImgList);
                    intent.putExtra("constant_data", gt);
                    intent.putExtra("constant_pageIndex", mImgList.indexOf(image));
                    mActivity.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_PICTUREDEAL);
                    break;
                case 7:
                    if (currentPicSize >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                    } else {
                        mTakePictureHelper.directTakePicture(9 - currentPicSize, 0);
                    }
                    break;
                case 9:
                    if (currentPicSize >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                    } else {
                        mNoteReplyInputBar.hideBigText();
                        mTakePictureHelper.directTakePicture(9 - currentPicSize, 3);
                    }

                    break;
                case 6:
                    // "add more" entry: pick from the gallery
                    if (currentPicSize >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                    } else {
                        mNoteReplyInputBar.hideBigText();
                        GalleryExActivity.startActivity(mActivity, 9, mImgList.size(), 3026, true);
                    }
                    break;
                case 8:
                    if (currentPicSize >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                    } else {
                        mNoteReplyInputBar.hideBigText();
                        mTakePictureHelper.directTakePicture(9 - currentPicSize, 1);
                    }
                    break;
            }

        } else {
            mImgList.remove(image);
            refreshImageList();
        }

	}

	@Override
	public void onPictureSelected(String imageUri) {
		if (mImgList.size() >= 9) {
			return;
		}
		ImageView iv = new ImageView(mActivity);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		builder.cacheInMemory();
		builder.cacheOnDisc();
		builder.bitmapConfig(Bitmap.Config.RGB_565);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = builder.build();
		ImageLoaderUtils.createImageLoader(mActivity).displayImage(imageUri, iv, options);
		IssueImageEntity issueImage = new IssueImageEntity(5);
		issueImage.setLocalFileUri(imageUri);
		mImgList.add(mImgList.size(), issueImage);
		updateImageList();
		if (mImgList.size() > 0) {
			mNoteReplyInputBar.showPicturePreview();
		}
	}

    @Override
    public void onPrePageClick() {
        if (mNoteController != null) {
            int pageIndex = mNoteController.getCurrentPageIndex() - 1;
            if (pageIndex < 1) {
                ContextUtils.showToast(mActivity, R.string.toast_firstpage);
                return;
            }
            if (mNoteController instanceof NoteContentController) {
                ((NoteContentController) mNoteController).refreshNote(Math.max(1, pageIndex), false);
            }

            UserEventStatistics.stateBaiduEvent(mActivity, R.string.bde_note_prepage);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int current = seekBar.getProgress() + 1;
        tv_current_page.setText(String.format(mActivity.getString(R.string.pop_current_page), current));
        tv_current_page.setVisibility(View.VISIBLE);
        seekbar_jump_page.setValue("");
    }

    @Override
    public void onReplyBtnClick() {
        if (mIsFromWenDa) {
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(mActivity, 2);
                return;
            }
            new LoadDataAsyncTaskEx(mActivity, configuration, this, new TaskData(LOADTYPE_QUESTION), "处理中").execute();//查询回答过问答贴

        } else {
            mNoteReplyInputBar.onReplyClicked();
        }
    }

	@Override
	public void onRestartRecordClick() {
		mVoiceBo = null;
		mVoiceFilePath = null;
		mVoiceTime = 0;
	}

	@Override
	public void onSendClick(boolean quickSend) {
		sumit(quickSend);
	}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        int currentPageIndex = seekBar.getProgress() + 1;
        int maxPageNumber = mNoteController.getCurrentPageCount();
        int oldCurrentPage = mNoteController.getCurrentPageIndex();
        if (currentPageIndex > maxPageNumber || currentPageIndex <= 0 || (currentPageIndex == oldCurrentPage)) {
            return;
        }
        if (mNoteController instanceof NoteContentController) {
            ((NoteContentController) mNoteController).refreshNote(currentPageIndex, false);
        }

    }

    @Override
    public void onVoiceClick() {
    }

    /**
     * The target is saved only when present, while the picture list is always saved, possibly
     * empty. The raw cast holds because mImgList is constructed as an ArrayList.
     */
    public void saveInstanceState(Bundle bundle) {
        if (mReplyNoteContent != null) {
            bundle.putSerializable(NOTE_INSTANTE_STATE_REPLYCONTENT_DATA, mReplyNoteContent);
        }
        bundle.putSerializable(NOTE_INSTANTE_STATE_REPLYPICTRE_DATA, (ArrayList) mImgList);
    }

    /**
     * Shows the voice control and gives the bar this activity and this object as the recording
     * listener.
     */
    public void setAudioTrue() {
        mNoteReplyInputBar.setVoiceVisibility(true);
        mNoteReplyInputBar.setAudioLocalManager(mActivity, this);
    }

    public void setDraftDBItemId(String draftDBItemId) {
        mDraftDatabaseId = draftDBItemId;
    }

    public void setDraftSaver(DraftSaver draftSaver) {
        this.draftSaver = draftSaver;
    }

	public void setEntity(Entity entity) {
		mEntity = entity;
	}

	public void setFromWenDa(boolean isFromWenDa) {
		mIsFromWenDa = isFromWenDa;
	}

	public void setLaibaChannel(boolean isLaibaChannel) {
		mIsLaibaChannel = isLaibaChannel;

	}

	/**
	 * A positive amount also reveals the pay button; the amount, including 0, is always stored and
	 * the pay view shown.
	 */
	public void setPayInfo(int pay) {
		if (pay > 0) {
			mNoteReplyInputBar.setBtnPaySettingVisible();
		}
		mNoteReplyInputBar.setPayNum(pay);
		mNoteReplyInputBar.showPaySettingView();
	}

	/**
	 * Rejects null or more than nine pictures and leaves the current ones untouched; otherwise
	 * replaces them and rebuilds the strip.
	 */
	public boolean setPictureList(List<IssueImageEntity> list) {
		if (list == null || list.size() > 9) {
			return false;
		} else {
			mImgList.clear();
			mImgList.addAll(list);
			updateImageList();
			return true;
		}
	}

	public void setRecordStatus(boolean isRecored) {
		mNoteReplyInputBar.setIsRecorded(isRecored);
	}

	public void setReplyNoteContent(boolean isQuestReplyQuote, final String content, final NoteContent note) {
		mNoteReplyInputBar.showKeyBoard();
		mNoteReplyInputBar.setIsReplyQuote(isQuestReplyQuote);

		mNoteReplyInputBar.setText("");
		if (isQuestReplyQuote) {
			mNoteReplyInputBar.setIsCommentReply(false);
			mNoteReplyInputBar.setTitleText(R.string.reply);
			if (!note.isMainCotent()) {
				mReplyNoteContent = note;
				if (userTrueNamelist != null && userTrueNamelist.get(note.getAuthorId()) != null) {
					mNoteReplyInputBar.setHint("@" + userTrueNamelist.get(note.getAuthorId()));
				} else {
					mNoteReplyInputBar.setHint("@" + note.getAuthor());
				}

			} else if (note.isMainCotent()) {
				if (userTrueNamelist != null && userTrueNamelist.get(note.getAuthorId()) != null) {
					mNoteReplyInputBar.setText("@" + userTrueNamelist.get(note.getAuthorId()) + "  ");
				} else {
					mNoteReplyInputBar.setText("@" + note.getAuthor() + "  ");
				}
			}

		} else {
			// The comment prefill is "@content " in the channel modes, and otherwise the comment
			// label, a space, the content and a full-width colon; the cursor is then moved to the
			// end.
			if (!TextUtils.isEmpty(content)) {
				if (mIsSeretMicrobbs || mIsLaibaChannel) {
					mNoteReplyInputBar.setText("@" + content + " ");
				} else {
					mNoteReplyInputBar.setText(mActivity.getResources().getString(R.string.comment) + " " + content + "\uff1a");
				}

				mNoteReplyInputBar.setSelection(mNoteReplyInputBar.getText().length());
			}
			mReplyNoteContent = note;
			mNoteReplyInputBar.setTitleText(R.string.replyedithint);
			// The hint numbers the target by floor under a HideContentController and by step
			// number otherwise.
			if (mNoteController instanceof HideContentController) {
                mNoteReplyInputBar.setHint(mActivity.getString(R.string.note_commet_title, note.getFloorNum()));
            } else {
                mNoteReplyInputBar.setHint(mActivity.getString(R.string.note_commet_title, note.getStepNumber()));
            }
			mNoteReplyInputBar.setIsCommentReply(true);
		}
	}

	public void setReplyNoteContent(NoteContent mNoteContent) {
		mReplyNoteContent = mNoteContent;
	}

	public void setText(final String text) {
		setText(text, NoteContentUtils.hasContentImage(text), false);
	}

	public void setText(final String text, boolean hasImage) {
		setText(text, NoteContentUtils.hasContentImage(text), hasImage);
	}

	/**
	 * Both other overloads end here. The bar receives the text, whether it holds image markup and
	 * false as its third argument, and then the keyboard is shown.
	 */
	public void setText(final String text, final boolean hasTextImage, boolean hasImage) {
		mNoteReplyInputBar.setText(text, hasTextImage, false);
		mNoteReplyInputBar.showKeyBoard();
	}

	/**
	 * Stores the clip and always returns true. The duration is passed to the bar only when it is
	 * at least 1, and the voice panel is hidden afterwards.
	 */
	public boolean setVoiceInfo(String filePath, int voiceTime) {
		mVoiceFilePath = filePath;
		mVoiceTime = voiceTime;
        mNoteReplyInputBar.setBtnSendEnabled(true);
        mNoteReplyInputBar.setVoiceVisibility(true);
        mNoteReplyInputBar.setVoiceFilePath(mVoiceFilePath);
        if (voiceTime >= 1) {
            mNoteReplyInputBar.setVoiceTime(voiceTime);
        }
        mNoteReplyInputBar.hideVoiceView();
		return true;
	}

	@Override
	public boolean shouldShowPaySetting() {
		boolean shouldShowPaySetting = false;
		if (mNoteController != null) {
            if (mIsFromWenDa) {//会话就不在乎你是不是作者了，所有的人都可以设置悬赏
                shouldShowPaySetting = true;
            } else {
                User user = LoginUserManager.getLoginUser(configuration);
                if (user.getLoginId() == mNoteController.getForumNotePageList().getAuthorId() && !mIsLaibaChannel && !mIsSeretMicrobbs) {
                    shouldShowPaySetting = true;

                }
            }
		}
		return shouldShowPaySetting;
	}

	/**
	 * Reuses the existing dialog until its dismiss clears the field, after which a new one is
	 * built.
	 */
	public void showReplyPaySettingDialog() {
		if (mReplyPaySettingDialog == null) {
			mReplyPaySettingDialog = new ReplyPaySettingDialog(mActivity);
		}
		mReplyPaySettingDialog.show();
	}

	/**
	 * The cancel button (index 0) saves a draft through the DraftSaver when one is set. The OK
	 * button (index 1) resubmits with quickSend true, so a failed comment is posted again through
	 * the async task and the resubmission does not clear the draft.
	 */
	public void showRetryDialog(final Activity activity, String subTitle) {
		RalvoNexCustomDialog dialog = new RalvoNexCustomDialog(activity);
		dialog.setOkButtonText(R.string.retry);
		dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// save draft
                    if (draftSaver != null) {
                        draftSaver.saveDraft();
                    }
				}
				if (which == 1) {
					//Retry
					sumit(true);
				}
			}

		});
		dialog.setCancelButtonText(R.string.save_to_draft);
		dialog.setTitle(R.string.comment_failed);
		dialog.setSubTitle(subTitle);
		dialog.show();

	}

	/**
	 * Validates the draft and requires login. A quick comment on a target goes to the async task;
	 * every other reply is prefixed with the target's quoted text, recorded as a statistics event,
	 * packed into IssueData and sent to IssueReplyService.
	 */
	public void sumit(boolean quickSend) {
		String text = mNoteReplyInputBar.getText();
        // Requires non-blank text, a voice file or at least one picture; whitespace-only text with
        // nothing else is rejected.
        if ((TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
				&& TextUtils.isEmpty(mVoiceFilePath) && mImgList.size() < 1) {
			ContextUtils.showToast(mActivity, R.string.contentrequest);
			return;
		}
		if (!LoginUserManager.isLogined(configuration)) {
			ActivityBuilder.showLoginActivity(mActivity, 2);
			return;
		}

		// A quick send with a target posts the comment directly and skips the service; the draft
		// is cleared only when the completion handler sees success.
		if (mReplyNoteContent != null) {
			if (quickSend) {
				// post the comment directly
                IssueData issueData = new IssueData(text);
                TaskData taskData = new TaskData(LOADTYPE_COMMENT, issueData);
				LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(mActivity, configuration, this, taskData,
						mActivity.getString(issueData.getProgressId()));
				task.execute();
				mNoteReplyInputBar.hideKeyBoard();
				return;
			}
            // The target's quoted text, built with 200 as the length argument, is prefixed to the
            // reply. A voice-only reply appends the voice label instead of the empty text. A null
            // quote leaves the text as typed.
            String content = NoteContentUtils.getReplyContent(mActivity, mReplyNoteContent, userTrueNamelist, 200, DeviceUtils.isNoteAlterMode());
            if (content != null) {
                StringBuilder builder = new StringBuilder(content);
                if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(mVoiceFilePath)) {
                    if (mIsLaibaChannel || mIsSeretMicrobbs) {
                        builder.append(mActivity.getResources().getString(R.string.reply_voice));
                    } else {
                        builder.append(mActivity.getResources().getString(R.string.reply_voice_note));
                    }
                } else {
                    builder.append(text);
                }
                text = builder.toString();
            }
		}

        // The statistics event combines a channel prefix with the kind of content, checked in
        // order: pictures only, pictures with text, voice, then text.
        String prefixNmae;
        if (mIsSeretMicrobbs) {
            prefixNmae = mActivity.getString(R.string.microbbstitle);
        } else if (mIsLaibaChannel) {
            prefixNmae = mActivity.getString(R.string.mymicrobbs);
        } else {
            prefixNmae = mActivity.getString(R.string.stat_note_forum_name);
        }
        String eventNmae;
        if (mImgList.size() > 0 && TextUtils.isEmpty(text)) {
            eventNmae = mActivity.getString(R.string.stat_note_reply_image, prefixNmae);
        } else if (mImgList.size() > 0 && !TextUtils.isEmpty(text)) {
            eventNmae = mActivity.getString(R.string.stat_note_reply_img_and_txt, prefixNmae);
        } else if (!TextUtils.isEmpty(mVoiceFilePath)) {
            eventNmae = mActivity.getString(R.string.stat_note_reply_voice, prefixNmae);
        } else {
            eventNmae = mActivity.getString(R.string.stat_note_reply_txt, prefixNmae);
        }
        UserEventStatistics.stateNoteEvent(mActivity, eventNmae);

		mNoteReplyInputBar.hideKeyBoard();

        // IssueData takes its entity from the controller's page list, or from mEntity given
        // through setEntity when there is no controller.
        IssueData issueData = new IssueData(text);
        if (mNoteController != null) {
            issueData.setEntity(mNoteController.getForumNotePageList());
        } else if (mEntity != null) {
            issueData.setEntity(mEntity);
        }
        issueData.setFrom(2);
        issueData.setImageEntity(mImgList);
        issueData.setVoiceFilePath(mVoiceFilePath);
        issueData.setVoiceTime(mVoiceTime);
        issueData.setDraftDatabaseId(mDraftDatabaseId);
        issueData.setPayment(mNoteReplyInputBar.getPayNum());
        issueData.setmIsFromWenDa(mIsFromWenDa);
        issueData.setReplyId(replyId);
        issueData.setNoteId(articleId);
        issueData.setmIsAnswerBefore(mNoteReplyInputBar.isAnsweredBefore());
        if (mNoteController != null && mNoteController.getForumNotePageList() != null) {
            issueData.setSubItem(mNoteController.getForumNotePageList().getSubItem());
        }

        // Blank text with a voice clip is sent as the voice label; after a quote prefix the text
        // is no longer blank, so this applies only to replies without a target.
        if ((TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
                && !TextUtils.isEmpty(mVoiceFilePath)) {
            if (mIsLaibaChannel || mIsSeretMicrobbs) {
                issueData.setContent(mActivity.getResources().getString(R.string.reply_voice));
            } else {
                issueData.setContent(mActivity.getResources().getString(R.string.reply_voice_note));
            }
        }

        if (mReplyNoteContent != null) {
            issueData.setStep(mReplyNoteContent.getStepNumber());
        }

        // The service gets the upload-supported flag, which is always true here, the two channel
        // flags and the blog flag as extras next to the IssueData.
        Intent intent = new Intent(mActivity, IssueReplyService.class);
        boolean isSupport = true;

        intent.putExtra("isUploadImageSupported", isSupport);
        intent.putExtra("mIsSeretbulu", mIsSeretMicrobbs);
        intent.putExtra("mIsPublicBulu", mIsLaibaChannel);
        intent.putExtra("mIsBlog", mNoteReplyInputBar.isBlogReply());
        intent.putExtra("SERVICE_DATA", issueData);

        mActivity.startService(intent);

        // Quick sends, such as a retry from the failure dialog, keep the draft; all others clear
        // it right after the service starts.
        if (!quickSend) {
            clearReplyContent();
        }
	}

    public void close() {

    }

    /**
     * Supplied by the host and called when the user picks save-to-draft in the retry dialog.
     */
    public interface DraftSaver {
        void saveDraft();
    }

    /**
     * Bottom dialog for entering the pay amount. On save it sets the bar's pay number and caches
     * the amount as the next default.
     */
    private class ReplyPaySettingDialog extends AlertDialog implements View.OnClickListener {

        private final Context mContext;
        private EditText mEtMoney;
        private TextView mTvTyb, mTvProtocol;
        private View mContentView;
        private TextView mBtnCancel, mBtnSave, mTvHelp;
        private CheckBox mCheckBoxAgree;

        public ReplyPaySettingDialog(Context context) {
            super(context, R.style.share_dialog);
            mContext = context;
        }

        @Override
        public void dismiss() {
            mReplyPaySettingDialog = null;
            mEtMoney.clearFocus();
            mNoteReplyInputBar.setIsPaySettingDialogShow(false);
            mNoteReplyInputBar.setIsEditPay(true);
            super.dismiss();
        }

		@Override
		public void onClick(View v) {
			// Cancel hides the money field's keyboard and returns focus and keyboard to the bar.
			// Help opens a fixed note, and the protocol link opens the URL from a string resource
			// in the web activity.
			switch (v.getId()) {
			case R.id.tv_cancel:
				ContextUtils.hideSoftInput(mActivity, mEtMoney);
				mNoteReplyInputBar.showKeyBoard();
				mNoteReplyInputBar.onPaySettingCancle();
				dismiss();
				break;
			case R.id.tv_save:
				onSaveClicked();
				break;
			case R.id.tv_pay_help:
				ForumNote forumNote = new ForumNote();
				forumNote.setCategoryId("lookout");
				forumNote.setNoteId(519862);
				ActivityBuilder.openNormalNoteActivity(mActivity, configuration, forumNote, false, mIsSeretMicrobbs, mIsLaibaChannel);
				break;
			case R.id.tv_protocol:
				ActivityBuilder.showWebActivity(mActivity, mActivity.getString(R.string.note_pay_protocol_url), WebViewActivity.WebViewEnum.WEB);
				break;
			}
		}

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.notecontent_replypay_dialog, null);
            setContentView(mContentView);
            mTvTyb = (TextView) mContentView.findViewById(R.id.tv_pay_tyb);
            mTvTyb.setTextColor(mActivity.getResources().getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.template_11_subtitle_textcolor, R.color.font_maincolor)));
            mEtMoney = (EditText) mContentView.findViewById(R.id.et_money);
            mEtMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Clearing FLAG_ALT_FOCUSABLE_IM when the money field gains focus lets the
                        // soft keyboard show for this dialog window.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
                }
            });
            mEtMoney.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The preview is the entered integer divided by ten with two decimals: 25
                    // shows "2.50".
                    if (!TextUtils.isEmpty(s.toString())) {
                        int integralOfMoneny = Integer.valueOf(s.toString());
                        double money = integralOfMoneny * 1.0f / 10.0f;
                        mTvTyb.setText(mActivity.getString(R.string.note_pay_tyb, String.format("%.2f", money)));
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        int integralOfMoneny = Integer.valueOf(s.toString());
                        // Amounts above 99999 are replaced by "99999" with the cursor moved to the
                        // end; an empty field shows "0.00".
                        if (integralOfMoneny > 99999) {
                            mEtMoney.setText("99999");
                            mEtMoney.setSelection(mEtMoney.getText().length());
                            mTvTyb.setText(mActivity.getString(R.string.note_pay_tyb, "99999.00"));
                        }
                    } else {
                        mTvTyb.setText(mActivity.getString(R.string.note_pay_tyb, "0.00"));
                    }
                }
            });

            // The default amount is the last saved one from the cache; without a cache entry it is
            // the bar's current pay number, or 1 when that is 0.
            EntityCacheject data = CacheDataManager.getDataFromCache(mActivity, CACHE_PAY_DEFAULT_VALUE);
            if (data != null) {
                int value = (int) (data.getCacheData());
                mEtMoney.setText("" + value);
            } else {//如果没任何缓存就把第一次的值 设置为1
                if (mNoteReplyInputBar.getPayNum() == 0) {
                    mEtMoney.setText("1");
                } else {
                    mEtMoney.setText(mNoteReplyInputBar.getPayNum() + "");
                }

            }

            mBtnCancel = (TextView) mContentView.findViewById(R.id.tv_cancel);
            mBtnSave = (TextView) mContentView.findViewById(R.id.tv_save);
            mCheckBoxAgree = (CheckBox) mContentView.findViewById(R.id.checkbox_agree);
            // The agreement box starts checked, and save refuses while it is unchecked.
            mCheckBoxAgree.setChecked(true);
            mBtnCancel.setOnClickListener(this);
            mBtnSave.setOnClickListener(this);
            mTvProtocol = (TextView) findViewById(R.id.tv_protocol);
            mTvProtocol.setOnClickListener(this);
            mTvHelp = (TextView) findViewById(R.id.tv_pay_help);
            mTvHelp.setOnClickListener(this);
            // Stretches the window to the full screen width, anchors it at the bottom center with
            // wrapped height, and keeps outside taps from closing it.
            DisplayMetrics d = new DisplayMetrics(); //获取屏幕宽、高度
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(d);
            int widths = d.widthPixels;//获取屏幕宽度
            Window window = getWindow();
            window.setBackgroundDrawableResource(R.color.white);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = widths;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.share_dialog_animation);
            setCanceledOnTouchOutside(false);
            TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
            mTvTitle.setTextColor(mActivity.getResources().getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.template_11_subtitle_textcolor, R.color.font_maincolor)));
            TextView mTypeTv = (TextView) findViewById(R.id.tv_pay_tyb);
            mTypeTv.setTextColor(mActivity.getResources().getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.template_11_subtitle_textcolor, R.color.font_maincolor)));

        }

        @Override
        public void show() {
            super.show();
            mNoteReplyInputBar.setIsPaySettingDialogShow(true);
            mEtMoney.requestFocus();
            mContentView.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getShareDialogBg(mContext)));
        }

        /**
         * An empty field, an amount of 0 or less, and an unchecked agreement each show their own
         * toast and keep the dialog open. Otherwise the amount goes to the bar, is cached as the
         * next default, and the dialog closes.
         */
        private void onSaveClicked() {
            if (TextUtils.isEmpty(mEtMoney.getText())) {
                ContextUtils.showToast(mActivity, R.string.note_pay_setting_empty);

            } else {
                final int money = Integer.valueOf(mEtMoney.getText().toString());
                if (money <= 0) {
                    ContextUtils.showToast(mActivity, R.string.note_pay_setting_range);
                    return;
                }
                if (!mCheckBoxAgree.isChecked()) {
                    ContextUtils.showToast(mActivity, R.string.note_pay_setting_agree);
                    return;
                }
                int payNum = Integer.valueOf(mEtMoney.getText().toString());
                mNoteReplyInputBar.setPayNum(payNum);
                mNoteReplyInputBar.showPaySettingView();
                CacheDataManager.setDataToCache(mActivity, CACHE_PAY_DEFAULT_VALUE, payNum); //数据缓存起来做下一次默认显示

                dismiss();
            }
        }

    }
}
