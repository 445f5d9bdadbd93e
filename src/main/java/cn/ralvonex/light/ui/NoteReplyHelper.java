/*
 * Runs the reply box on a note page. It keeps the reply text, up to nine picked pictures, an
 * optional voice recording, a target NoteContent and a payment amount, then packs them into an
 * IssueReplyService.IssueData and starts that service. When a reply targets a floor and is sent
 * directly, a LoadDataAsyncTaskEx is used instead: onGetAsyncLoadData posts the comment and
 * fetches the first comment page, and onGetAsyncLoadDataCompleted refreshes the note controller
 * and resets the box. It also handles page navigation through the bar and a seek-bar popup, the
 * whitelist check before the payment dialog, and the answer flow for question posts.
 */
package cn.ralvonex.light.ui;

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
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.TakePictureHelper;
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

import de.greenrobot.event.c;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * note页面的回复助手类，封装了帖子回复功能。
 */
public class NoteReplyHelper implements VoicePressRecordButton.OnAudioPostMessageListener,
        NoteReplyInputBar.OnNoteReplyInputBarCallbackListener, TakePictureHelper.OnPictureSelectedEventListener, OnPictureClickListener,
        AsyncLoadDataListenerEx, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Load type codes stored in TaskData. Both async callbacks compare against them to pick a
     * branch, so each value must be distinct from the others.
     */
    private static final int LOADTYPE_COMMENT = 5;
    private static final int LOADTYPE_WHITEUSER = 6;
    private static final int LOADTYPE_QUESTION = 7;
    private static final int LOADTYPE_UPDATE_ANSWER = 8;
    /**
     * Name of the SharedPreferences file opened by getSharedPreferences in private mode (0).
     */
    private static final String CONFIGURATION_NAME = "note";
    /**
     * Bundle keys written by saveInstanceState and read back in the constructor when the activity
     * is recreated.
     */
    private static final String NOTE_INSTANTE_STATE_REPLYCONTENT_DATA = "NOTE_INSTANTE_STATE_REPLYCONTENT_DATA";
    private static final String NOTE_INSTANTE_STATE_REPLYPICTRE_DATA = "NOTE_INSTANTE_STATE_REPLYPICTRE_DATA";
    /**
     * Preference key for draft reply text. The constructor reads it on a fresh start, and
     * saveReplyText writes it or removes it.
     */
    private static final String NOTE_INSTANTE_STATE_TEXT = "note_instante_state_text"; // 当前回复的内容
    /**
     * Cache key for the last payment amount saved in the payment dialog. onSaveClicked writes it,
     * and the dialog's onCreate reads it as the default.
     */
    private static final String CACHE_PAY_DEFAULT_VALUE = "CACHE_PAY_DEFAULT_VALUE";

    /**
     * Maps author ids to display names. Where an entry exists it is used instead of
     * NoteContent.getAuthor for "@" hints and mentions. It may be null, and every use checks for
     * that first.
     */
    private final SparseArray<String> userTrueNamelist;
    private final Activity mActivity; // 上下文对象
    /**
     * Created on first use by getSharedPreferences. Go through that method rather than reading
     * this field directly.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Only sumit, saveInstanceState and the picture callbacks read this list. The add paths stop
     * at nine entries.
     */
    private final List<IssueImageEntity> mImgList = new ArrayList<>(9); // 图片数据链表，也是发贴专用的链表，在显示时，还会增加一到三个静态的图片载入的连接图片显示。
    /**
     * Rebuilt in place from mImgList by updateImageList and refreshImageList. Entries of type 6
     * open the gallery picker. Types 7, 8 and 9 call directTakePicture with modes 0, 1 and 3 (see
     * onPictureClicked).
     */
    private final List<IssueImageEntity> mImageShowList = new ArrayList<>(9 + 2); // 显示的链表
    private Entity mEntity; // 当前的帖子，用于回帖使用
    private final INoteController mNoteController; // 使用回复对象的控制器
    /**
     * A non-null value means the reply targets a specific floor. sumit then either sends it as a
     * comment or prefixes the quoted content.
     */
    private NoteContent mReplyNoteContent; // 回复帖子
    private DraftSaver draftSaver;
    /**
     * Set by onAudioPostMessage and setVoiceInfo, and cleared by onRestartRecordClick and
     * clearReplyContent. sumit checks the path to decide whether a voice reply exists.
     */
    private String mVoiceFilePath; // 语音文件路径
    private int mVoiceTime; // 语音文件的长度，单位秒
    /**
     * dealWithReplyNoteClientObject reads this to attach voice id and length to the locally added
     * floor.
     */
    private MessageBo.MessageVoice mVoiceBo;

    private final ConfigurationEx configuration; // 配置对象
    private final boolean mIsSeretMicrobbs; // 是否秘密八卦
    /**
     * Not final, because setLaibaChannel can change it after construction. It selects the comment
     * endpoint and the voice placeholder text.
     */
    private boolean mIsLaibaChannel; // 是否来八频道的帖子
    /**
     * Set after construction through setFromWenDa. It switches the reply button to the answer
     * check and forces the answer hint.
     */
    private boolean mIsFromWenDa = false; // 是否来自问答
    private PopupWindow popupWindow;
    private TextView tv_begin_page;
    private TextView tv_current_page;
    private TextView tv_end_page;
    private TextSeekBar seekbar_jump_page;
    /**
     * Caches a successful whitelist check, so onPaySettingClick opens the payment dialog without
     * another request.
     */
    private boolean isUserWhite = false; // 用户是否是白名单
    /**
     * Sent with every post through setDraftDatabaseId. It stays null until setDraftDBItemId is
     * called.
     */
    private String mDraftDatabaseId = null; // 草稿id
    /**
     * replyId, floor and articleId are filled from AnswerInfoBo when the user has answered before.
     * sumit sends replyId and articleId with each post.
     */
    private int replyId = 0;
    private int floor = 0;
    private int pageIndex = 1;
    private int articleId;

    private final NoteReplyInputBar mNoteReplyInputBar; // 回复对象
    private final TakePictureHelper mTakePictureHelper; // 拍摄助手
    /**
     * Created on first show. The dialog's own dismiss sets this back to null, so the next show
     * builds a fresh dialog and re-reads the cached default.
     */
    private ReplyPaySettingDialog mReplyPaySettingDialog;

    public NoteReplyHelper(Activity activity, Bundle savedInstanceState, INoteController noteController, ForumNote forumNote,
                           ConfigurationEx configuration, MicrobbsBo bo, boolean isSeretMicrobbs, boolean isLaiBaChannel,
                           SparseArray<String> userTrueNamelist, NoteReplyInputBar noteReplyInputBar) {
        // Wires the input bar and the picture helper to call back into this object. It then
        // restores any unfinished reply before setting the default hint.
        mActivity = activity;
        this.configuration = configuration;
        mNoteController = noteController;
        mIsLaibaChannel = isLaiBaChannel;
        mIsSeretMicrobbs = isSeretMicrobbs;
        mNoteReplyInputBar = noteReplyInputBar;
        this.userTrueNamelist = userTrueNamelist;
        mTakePictureHelper = new TakePictureHelper(activity, configuration, 2211);
        // Lets the picture helper return several pictures in one pick.
        mTakePictureHelper.setMutilPicturePickupSupported(true);

        mNoteReplyInputBar.setOnPicturePreviewClickListener(this);
        mNoteReplyInputBar.setPicturePreviewDate(activity, mImageShowList);

        mNoteReplyInputBar.setOnNoteReplyInputBarCallbackListener(this); // 设置回调监听器

        mTakePictureHelper.setPictureSelectedEventListener(this); // 设置拍照事件监听器

        // The send button is enabled while there is text or at least one picture. For example,
        // empty text with two picked pictures keeps it enabled. Voice does not count here; voice
        // paths enable it themselves.
        mNoteReplyInputBar.setInputTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0 && mImgList.size() <= 0) {
                    mNoteReplyInputBar.setBtnSendEnabled(false);
                } else {
                    mNoteReplyInputBar.setBtnSendEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A null bundle means a fresh start, so the draft comes from preferences. Otherwise the
        // target floor and pictures come from the bundle.
        if (savedInstanceState == null) {
            // 第一次进入时，获取存储的回复内容
            String replyText = getSharedPreferences().getString(NOTE_INSTANTE_STATE_TEXT, null);
            // replyText is null when nothing was saved.
            mNoteReplyInputBar.setText(replyText, true);
        } else {
            mReplyNoteContent = (NoteContent) savedInstanceState.getSerializable(NOTE_INSTANTE_STATE_REPLYCONTENT_DATA);
            if (mReplyNoteContent != null) {
                // The author's true name, when known, wins over the plain author name in the "@"
                // hint.
                if (userTrueNamelist != null && userTrueNamelist.get(mReplyNoteContent.getAuthorId()) != null) {
                    mNoteReplyInputBar.setHint("@" + userTrueNamelist.get(mReplyNoteContent.getAuthorId()));
                } else {
                    mNoteReplyInputBar.setHint("@" + mReplyNoteContent.getAuthor());
                }
            }

            // Unchecked cast. The value is the ArrayList that saveInstanceState put under this
            // key.
            List<IssueImageEntity> issueImageEntities = (List<IssueImageEntity>) savedInstanceState.getSerializable(NOTE_INSTANTE_STATE_REPLYPICTRE_DATA);
            if (issueImageEntities != null && issueImageEntities.size() > 0) {
                mImgList.addAll(issueImageEntities);
            }
        }
        // Must run after the pictures are restored, so the preview and the send button match the
        // restored list.
        updateImageList(); // 更新图片列表的显示

        // Blog replies and normal replies use different default hints. A question post overrides
        // both below.
        if (mNoteReplyInputBar.isBlogReply()) {
            mNoteReplyInputBar.setHint(R.string.reply_blog_owner);
        } else {
            mNoteReplyInputBar.setHint(R.string.reply_owner);
        }

        if (mIsFromWenDa) {
            mNoteReplyInputBar.setHint(R.string.answer_owner);
        }
    }

    // 恢复初始状态
    private void clearReplyContent() {
        // Resets the box after a post. Text, pictures, voice, target floor, hint and payment
        // return to their defaults, and sending is disabled.
        mNoteReplyInputBar.setText("", NoteContentUtils.hasContentImage(""), true);
        mImgList.clear();
        mVoiceBo = null;
        mVoiceFilePath = null;
        mVoiceTime = 0;
        // 结束回复二次编辑,恢复hint
        if (mNoteReplyInputBar.isBlogReply()) {
            mNoteReplyInputBar.setHint(R.string.reply_blog_owner);
        } else {
            mNoteReplyInputBar.setHint(R.string.reply_owner);
        }
        if (mIsFromWenDa) {
            mNoteReplyInputBar.setHint(R.string.answer_owner);
        }
        //还原回复数据
        mReplyNoteContent = null;
        // Runs after mImgList is cleared, so it shows the three empty-state tiles and hides the
        // preview.
        updateImageList();
        //清除悬赏
        mNoteReplyInputBar.setPayNum(0);
        // 设置发表功能不可用
        mNoteReplyInputBar.setBtnSendEnabled(false);
        mNoteReplyInputBar.clearData();
        // Under a HideContentController the whole bar is hidden; any other controller gets its
        // bottom toolbar back.
        if (mNoteController instanceof HideContentController) {
            mNoteReplyInputBar.setVisibility(View.GONE);
        } else {
            mNoteReplyInputBar.showNoteBottomToolbar();
        }
    }

    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            // The mode argument 0 is Context.MODE_PRIVATE.
            sharedPreferences = mActivity.getSharedPreferences(CONFIGURATION_NAME, 0);
        }
        return sharedPreferences;
    }

    private void gotoEditAnswer(String content) {
        // 发表回复
        mNoteReplyInputBar.onEditAnswer(content);
    }

    private void gotoReplyNote() {
        // Opens a fixed note in the "lookout" category. The whitelist dialog uses it both from its
        // OK button and from its link.
        ForumNote forumNote = new ForumNote();
        forumNote.setCategoryId("lookout");
        forumNote.setNoteId(519852);
        ActivityBuilder.openNormalNoteActivity(mActivity, configuration, forumNote, false, mIsSeretMicrobbs, mIsLaibaChannel);
    }

    private void initPopupWindow(int pop_menu_height) {
        // Builds a new popup on every call. Colors follow the night or day style through
        // StyleUtils.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.bottom_seekbar_pop_menu, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, pop_menu_height);
        view.setBackgroundColor(
                mActivity.getResources()
                        .getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.input_bar_night, R.color.input_bar_normal)));
        view.findViewById(R.id.note_bottom_pop_divertop)
                .setBackgroundColor(
                        mActivity.getResources()
                                .getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.color_323232, R.color.color_d8d8d8)));
        tv_begin_page = (TextView) view.findViewById(R.id.tv_begin_page);
        tv_current_page = (TextView) view.findViewById(R.id.tv_current_page);
        // The current-page label stays hidden until the thumb moves; onProgressChanged shows it.
        tv_current_page.setVisibility(View.GONE);
        tv_end_page = (TextView) view.findViewById(R.id.tv_end_page);
        seekbar_jump_page = (TextSeekBar) view.findViewById(R.id.seekbar_jump_page);
        tv_current_page.setText(String.format(mActivity.getString(R.string.pop_current_page), mNoteController.getCurrentPageIndex()));
        int current = mNoteController.getCurrentPageIndex();
        int total = mNoteController.getCurrentPageCount();
        // The seek bar is zero-based while pages start at 1. For example, page 3 of 10 gives max
        // 9, progress 2 and label "3".
        seekbar_jump_page.setMax(total - 1);
        seekbar_jump_page.setProgress(current - 1);
        seekbar_jump_page.setValue(current + "");
        tv_begin_page.setOnClickListener(this);
        tv_end_page.setOnClickListener(this);

        // Only a NoteContentController is asked to color the first-page and last-page buttons by
        // whether they can be clicked.
        if (mNoteController instanceof NoteContentController) {
            int isClickColor = mActivity.getResources().getColor(R.color.color_7189ac);
            int notClickColor = mActivity.getResources().getColor(R.color.color_e0e0e0);
            ((NoteContentController) mNoteController).setBeginEndPageBtnStatus(tv_begin_page, tv_end_page, isClickColor, notClickColor);
        }

        seekbar_jump_page.setOnSeekBarChangeListener(this);
        // 响应点击事件必须设置的属性：
        // 如果不设置下面两个属性，pop页面内的点击事件都不会响应
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // 点击外边可以关闭Window
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Touches outside the popup close it; this works together with the background drawable set
        // just above.
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Same rebuild as updateImageList, except it leaves the preview's visibility alone.
     * onPictureClicked uses it after a removal so an open preview stays open.
     */
    private void refreshImageList() {
        mImageShowList.clear();
        if (mImgList.size() > 0) {
            mImageShowList.addAll(mImgList);
            // The add tile is appended only while there is room. For example, three pictures give
            // four entries, and nine pictures give nine entries with no tile.
            if (mImgList.size() < 9) {
                mImageShowList.add(new IssueImageEntity(6));
            }
            // Only enables sending; the empty branch leaves the button's current state as it is.
            mNoteReplyInputBar.setBtnSendEnabled(true);
        } else {
            // With no pictures, the three capture tiles (types 7, 8, 9) are shown instead of the
            // add tile.
            mImageShowList.add(new IssueImageEntity(7));
            mImageShowList.add(new IssueImageEntity(8));
            mImageShowList.add(new IssueImageEntity(9));
        }
        mNoteReplyInputBar.updatePicturePreviewItemsView(mImgList.size());
    }

    private void saveReplyText() {
        // Persists the current text, or removes the key when the box is empty. commit writes to
        // disk synchronously before returning.
        String replyText = mNoteReplyInputBar.getText();
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (TextUtils.isEmpty(replyText)) {
            editor.remove(NOTE_INSTANTE_STATE_TEXT);
        } else {
            editor.putString(NOTE_INSTANTE_STATE_TEXT, replyText);
        }
        editor.commit();
    }

    private void showApplyWhiteUserDialog() {
        // Shown when the whitelist check returns "0". Button 0 closes the dialog, and button 1
        // opens the application note.
        RalvoNexCustomDialog ralvoNexCustomDialog = new RalvoNexCustomDialog(mActivity);
        ralvoNexCustomDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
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
        ralvoNexCustomDialog.setOkButtonText(R.string.note_apply_white);
        ralvoNexCustomDialog.setCancelButtonText(R.string.abandon);
        ralvoNexCustomDialog.setTitle(R.string.note_apply_pay);
        String tipMessage = mActivity.getString(R.string.note_apply_subtitle);
        String urlText = "天涯付费看付费作者申请贴";
        // The link span starts where the fixed phrase first appears in the resource text, so that
        // text must contain the phrase. A missing phrase gives -1, which setSpan rejects.
        int start = tipMessage.indexOf(urlText);
        SpannableString ss = new SpannableString(tipMessage);
        RalvonexClickableSpan clickSpan = new RalvonexClickableSpan(urlText, new OnUrlClickListener() {

            @Override
            public void onUrlClick(ClickableSpan clickSpan, View view, String url) {
                gotoReplyNote();
            }
        }) {

            // Drops the underline and applies the link color to the clickable phrase.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(R.color.color_4982b6));
            }
        };
        ss.setSpan(clickSpan, start, start + urlText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ralvoNexCustomDialog.setSubTitle(ss);
        ralvoNexCustomDialog.show();

    }

    private void showEditAnswerDialog(String content) {
        // Shown when the user has already answered this question. Choosing edit opens the answer
        // editor prefilled with the earlier content.
        RalvoNexCustomDialog ralvoNexCustomDialog = new RalvoNexCustomDialog(mActivity);
        ralvoNexCustomDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dialog.dismiss();
                }
                if (which == 1) {
                    // The editor is opened through a 50 ms delayed post on the input bar rather
                    // than called directly from the click handler.
                    mNoteReplyInputBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoEditAnswer(content);
                        }
                    }, 50);
                }
            }
        });
        ralvoNexCustomDialog.setOkButtonText(R.string.edit);
        ralvoNexCustomDialog.setCancelButtonText(R.string.cancel);
        ralvoNexCustomDialog.setTitle(R.string.note_question_title);
        ralvoNexCustomDialog.show();
    }

    private void showPopupWindow() {
        // Places the popup directly above the input bar, at the bar's top edge minus the popup
        // height. For example, a bar top at 1800 px and a height of 120 px give y = 1680.
        int pop_menu_height = mActivity.getResources().getDimensionPixelSize(R.dimen.bottom_seekbar_pop_menu_height);
        initPopupWindow(pop_menu_height);
        int[] location = new int[2];
        mNoteReplyInputBar.getLocationOnScreen(location);
        int popupWindowX = location[0];
        int popupWindowY = location[1] - pop_menu_height;
        popupWindow.showAtLocation(mNoteReplyInputBar, Gravity.NO_GRAVITY, popupWindowX, popupWindowY); // 显示PopupWindow
    }

    /**
     * Rebuilds the display list from mImgList. It also shows the preview when there are pictures
     * and hides it when there are none.
     */
    private void updateImageList() {
        mImageShowList.clear();
        if (mImgList.size() > 0) {
            mImageShowList.addAll(mImgList);
            if (mImgList.size() < 9) {
                mImageShowList.add(new IssueImageEntity(6));
            }
            // Enables sending whenever pictures exist. It never disables sending;
            // clearReplyContent does that separately.
            mNoteReplyInputBar.setBtnSendEnabled(true);
            mNoteReplyInputBar.showPicturePreview();
        } else {
            mImageShowList.add(new IssueImageEntity(7));
            mImageShowList.add(new IssueImageEntity(8));
            mImageShowList.add(new IssueImageEntity(9));
            mNoteReplyInputBar.hidePicturePreview();
        }
        // Passes the real picture count, not the display-list size that includes tiles.
        mNoteReplyInputBar.updatePicturePreviewItemsView(mImgList.size());
    }

    /**
     * 回帖成功之后，显示回帖内容，回帖的内容可能会出现：4种情况，1.正常回帖，2.回复的回复，3.纯图片回帖，4.图文并茂回帖
     */
    protected void dealWithReplyNoteClientObject(IssueReplyService.IssueData replyIssueData) {
        // Builds the text of the reply that was just posted and, when the controller already shows
        // entries, appends it as a local floor.
        StringBuilder builder = new StringBuilder();
        String originContent = replyIssueData.getContent();
        if (!TextUtils.isEmpty(originContent)) {
            originContent = originContent.replace("\n\u3000\u3000", "\n").replace("\n", "\n\u3000\u3000");
            // The lookbehind removes horizontal whitespace directly after [imgend]. [^\S\n]
            // matches any whitespace except a newline, so line breaks are kept.
            originContent = originContent.replaceAll("((?<=\\[imgend\\])[^\\S\\n]*)", "");
            // Moves each [imgstart] to the start of its own line. An optional newline plus spaces
            // collapses into one newline; for example, "x  [imgstart]" becomes "x\n[imgstart]".
            originContent = originContent.replaceAll("(\\n?[^\\S\\n]*\\[imgstart\\])", "\n[imgstart]");
            builder.append(originContent);
        }
        List<PhotoBo> uploadPictures = replyIssueData.getUploadPictures();
        if (uploadPictures != null && uploadPictures.size() > 0) {
            // 回复图片，增加图片到列表中
            for (PhotoBo photo : uploadPictures) {
                // Each uploaded photo goes on its own line after the text, as the markup returned
                // by buildImageText.
                builder.append("\n");
                builder.append(photo.buildImageText());
            }
        }

        // The voice label is used only when there is neither text nor pictures.
        if (builder.length() == 0 && replyIssueData.getVoiceBo() != null) { // 构建回复语音信息标示
            builder.append(mActivity.getString(R.string.reply_voice));
        }

        String content = builder.toString();
        // A controller showing no entries gets no local floor; the text is built and then dropped.
        if (mNoteController != null && mNoteController.getNoteShowEntitys().size() > 0) { // 将回帖添加到帖子内容列表中
            NoteContent noteContent = new NoteContent();
            noteContent.setAuthor(LoginUserManager.getLoginUserName(configuration));
            noteContent.setAuthorId(LoginUserManager.getLoginedUserId(configuration));
            noteContent.setTime(new Date());
            // Step -1 is set instead of a floor number taken from the server.
            noteContent.setStepNumber(-1);
            if (mVoiceBo != null) { // 回复语音的标示
                noteContent.setVoiceId(mVoiceBo.getId());
                noteContent.setVoiceTime(mVoiceBo.getTime());
            }

            String replyContent = content;
            String originReplyContent = null;
            if (!TextUtils.isEmpty(content)) {
                String boundaryMark = NoteContentUtils.NOTE_REPLY_SPLT_CHARS_WITHBLANK2;
                // Splits at the last quote boundary, trying the blank-padded mark first and the
                // plain mark second. For example, content "Q" + mark + "A" gives quoted part "Q"
                // and reply "A". A mark at index 0 is simply dropped. With no mark (-1), the whole
                // content is the reply.
                int boundaryIndex = content.lastIndexOf(boundaryMark);
                if (boundaryIndex < 0) {
                    boundaryMark = NoteContentUtils.NOTE_REPLY_SPLT_CHARS;
                    boundaryIndex = content.lastIndexOf(boundaryMark);
                }
                // The length comes from whichever mark was matched, so the substring skips exactly
                // that mark.
                int length = boundaryMark.length();
                if (boundaryIndex > 0) { // 存在引用的回帖
                    originReplyContent = content.substring(0, boundaryIndex);
                    replyContent = content.substring(boundaryIndex + length);
                } else if (boundaryIndex == 0) {
                    replyContent = content.substring(length);
                }
            }

            noteContent.setContent(replyContent); // 引用之后的回帖内容
            noteContent.setOriginContent(originReplyContent); // 引用处的内容
            noteContent.setHasPicture(NoteContentUtils.hasContentImage(replyContent));
            noteContent.setHasOriginPicture(NoteContentUtils.hasContentImage(originReplyContent));

            mNoteController.addNoteContent(noteContent);
        }
    }

    public void dismissPaySettingDialog() {
        // The dialog's dismiss override also sets this field back to null.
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

    /**
     * 获取悬赏数
     */
    public int getPayNum() {
        return mNoteReplyInputBar.getPayNum();
    }

    /**
     * 获取选中图片的个数
     */
    public int getPictureCount() {
        return mImgList.size();
    }

    public List<IssueImageEntity> getPictureList() {
        // Returns the helper's own list. Callers that change it bypass updateImageList, so the
        // display list is not rebuilt.
        return mImgList;
    }

    /**
     * 获取回复内容
     */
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

    public void hideOrShowPicBtn(boolean bool) {
        if (mNoteReplyInputBar != null) {
            mNoteReplyInputBar.hideOrShowImageBtn(bool);
        }
    }

    public boolean isFromWenDa() {
        return mIsFromWenDa;
    }

    public boolean isPaySettingDialogShowing() {
        // Reports false when no dialog has been created, or after the last one was dismissed.
        if (mReplyPaySettingDialog != null) {
            return mReplyPaySettingDialog.isShowing();
        }
        return false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK is reported through the picture helper and then ignored,
        // whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            if (mTakePictureHelper != null) {
                mTakePictureHelper.showFailedMessage(requestCode);
            }
            return;
        }
        // Request code 3023 carries either a single PhotoBo or a list of them under
        // "constant_data". Every other code is passed on to TakePictureHelper.
        if (3023 == requestCode) {
            if (data == null) {
                return;
            }
            Serializable mSelectedImage = data.getSerializableExtra("constant_data");// value为选择图片集合
            if (mSelectedImage != null) {
                if (mSelectedImage instanceof PhotoBo) {
                    PhotoBo photo = (PhotoBo) mSelectedImage;
                    IssueImageEntity entity = new IssueImageEntity(5);
                    entity.setPhotoBo(photo);
                    mImgList.add(entity);
                    updateImageList();
                } else if (mSelectedImage instanceof List) {
                    List<PhotoBo> mPhotoBoList = (ArrayList<PhotoBo>) mSelectedImage;
                    // Collections.sort uses PhotoBo's natural ordering, so the selection is added
                    // in that order.
                    Collections.sort(mPhotoBoList);
                    for (PhotoBo photo : mPhotoBoList) {
                        // Additions stop at nine. For example, with seven pictures already picked
                        // and four selected, only the first two after sorting are added.
                        if (mImgList.size() < 9) {
                            IssueImageEntity entity = new IssueImageEntity(5);
                            entity.setPhotoBo(photo);
                            mImgList.add(entity);
                            updateImageList();
                        }
                    }
                }
            }
        } else {
            mTakePictureHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAudioPostMessage(String filePath, int seconds) {
        // Records a finished recording and enables sending even when there is no text.
        mVoiceFilePath = filePath;
        mVoiceTime = seconds;
        mNoteReplyInputBar.setBtnSendEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before either jump. The statistics event is logged even when the
        // controller is not a NoteContentController.
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.tv_begin_page: // 首页
                if (mNoteController instanceof NoteContentController) {
                    ((NoteContentController) mNoteController).jumpToBeginStep();
                }
                UserEventStatistics.stateNoteEvent(mActivity, R.string.stat_note_bottom_jump_begin);
                break;
            case R.id.tv_end_page: // 末页
                if (mNoteController instanceof NoteContentController) {
                    ((NoteContentController) mNoteController).jumpToEndStep();
                }
                UserEventStatistics.stateNoteEvent(mActivity, R.string.stat_note_bottom_jump_end);
                break;
        }
    }

    public void onDestroy() {
        // Releases the helper's picture state; call it when the page is destroyed.
        if (mTakePictureHelper != null) {
            mTakePictureHelper.clearPicture();
        }
    }

    @Override
    public void onEditBoxFocusLost(EditText editText) {
        // 输入框失去焦点时触发事件
        String replyContentText = editText.getText().toString();
        // Leaving an empty box drops the target floor, so the next reply goes to the note itself.
        if ((mReplyNoteContent != null) && (TextUtils.isEmpty(replyContentText))) {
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
            // Returns a box left in comment mode with no target to plain reply mode, with the
            // reply title, quote on and comment off.
            if (!mNoteReplyInputBar.isReplyQuote() && mReplyNoteContent == null) {
                mNoteReplyInputBar.setTitleText(R.string.reply);
                mNoteReplyInputBar.setIsReplyQuote(true);
                mNoteReplyInputBar.setIsCommentReply(false);
            }
        }
    }

    /**
     * 回帖异步请求处理
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataTask, Object data) {
        // Picks the request by TaskData type. The ClientRecvObject returned here becomes the
        // result that onGetAsyncLoadDataCompleted casts. Unhandled cases return null, which the
        // completion handler treats as a failure.
        TaskData taskData = (TaskData) data;
        User user = LoginUserManager.getLoginUser(configuration);

        ClientRecvObject clientReceiveObj = null;
        if (taskData.getType() == LOADTYPE_COMMENT) { // 评论或回复
            // A comment needs a target floor and a loaded page list. Without them, null is
            // returned and the completion handler shows the failure path.
            if ((mReplyNoteContent != null) && mNoteController != null && mNoteController.getForumNotePageList() != null) {
                IssueReplyService.IssueData issueData = (IssueReplyService.IssueData) taskData.getObjectData();
                // Secret and public channels use the bulu comment endpoint with string ids. Other
                // notes use commentNote with a big-fan flag.
                if (mIsSeretMicrobbs || mIsLaibaChannel) {
                    String noteId = String.valueOf(mNoteController.getForumNotePageList().getNoteId());
                    String categoryId = mNoteController.getForumNotePageList().getCategoryId();
                    clientReceiveObj = ForumConnector.commentBuluNote(mActivity, user, noteId, categoryId,
                            mReplyNoteContent.getReplyId(), issueData.getContent());
                    if (clientReceiveObj != null && clientReceiveObj.isSuccess()) {
                        // After a successful comment, page 1 of that floor's comments is fetched
                        // and passed to publishProcessData.
                        taskData.setPageIndex(1);
                        if (mReplyNoteContent != null) {
                            // 取出当前回复所在页的评论
                            ClientRecvObject commentPageObj = ForumConnector.getCommentByPage(mActivity, categoryId, noteId, mReplyNoteContent.getReplyId(),
                                    taskData.getPageIndex(), user);
                            if (commentPageObj != null && commentPageObj.isSuccess()) {
                                loadDataTask.publishProcessData(commentPageObj.getClientData());
                            }
                        }
                    }
                } else {
                    // Sends 1 when the target floor has a big-fan content mode, and 0 otherwise.
                    int bigFanNoteMode = mReplyNoteContent.getBigFanNotContentMode() != null ? 1 : 0;
                    // 回复评论获取评论ID
                    clientReceiveObj = ForumConnector.commentNote(mActivity, // 这个是回复请求，不是读取回复列表
                            user, mNoteController.getForumNotePageList().getCategoryId(), mNoteController.getForumNotePageList().getNoteId(),
                            mReplyNoteContent.getReplyId(), issueData.getContent(), bigFanNoteMode);
                    if ((clientReceiveObj != null) && clientReceiveObj.isSuccess()) {
                        taskData.setPageIndex(1);
                        ClientRecvObject commentListObj = ForumConnector.getNoteCommentList(mActivity,
                                mNoteController.getForumNotePageList().getCategoryId(), mNoteController.getForumNotePageList().getNoteId(),
                                mReplyNoteContent.getReplyId(), taskData.getPageIndex(), user);

                        if (commentListObj != null && commentListObj.isSuccess()) {
                            loadDataTask.publishProcessData(commentListObj.getClientData());
                        }
                    }
                }
            }
        } else if (taskData.getType() == LOADTYPE_WHITEUSER) {// 检查是否是白名单用户
            clientReceiveObj = ForumConnector.isUserWhite(mActivity, user);
        } else if (taskData.getType() == LOADTYPE_QUESTION) {// 继续回答
            // Asks whether this user already answered the question. The trailing 0 is passed as
            // given.
            clientReceiveObj = ForumConnector.isQuestionAnsweredBefore(mActivity, user, mNoteController.getForumNotePageList().getCategoryId(),
                    mNoteController.getForumNotePageList().getNoteId(), 0);
        } else if (taskData.getType() == LOADTYPE_UPDATE_ANSWER) {// 修改回答
        }
        return clientReceiveObj;
    }

    /**
     * 回帖后，触发任务完成后，显示处理结果
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        // The comment branch handles success and failure. The whitelist branch opens one of two
        // dialogs. The question branch opens the edit dialog or a fresh editor.
        TaskData taskData = (TaskData) data;
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        if (taskData.getType() == LOADTYPE_COMMENT) {// 评论
            if (clientRecvObject != null && clientRecvObject.isSuccess()) { // 回帖成功
                ContextUtils.showToast(mActivity, R.string.comment_issue_ok);
                if (mNoteController instanceof NoteContentController) {
                    if (mReplyNoteContent != null) {
                        if (mReplyNoteContent.getBigFanNotContentMode() != null) {
                            // Big-fan floors are marked as replied and the list is redrawn,
                            // without reloading a page.
                            mReplyNoteContent.setBigFanReplied(true);
                            UserEventStatistics.stateNoteEvent(mActivity, R.string.stat_bigfan_comment_success);
                            ((NoteContentController) mNoteController).notifyDataSetChanged();
                        } else {
                            // 正常帖子回复
                            int replyDestPage = (Math.min((mReplyNoteContent.getStepNumber() + 99) / 100, mNoteController.getCurrentPageIndex()));
                            ((NoteContentController) mNoteController).saveStepIndex();
                            ((NoteContentController) mNoteController).refreshNote(replyDestPage, true, mReplyNoteContent.getStepNumber());
                        }
                    }
                }
                // Runs for every successful comment, even when the controller is not a
                // NoteContentController.
                clearReplyContent();
                c.f().m(new Bundle());
            } else {
                // When showCheckMessage returns true it has handled the response, and neither the
                // retry dialog nor the login screen is shown.
                if (ClientMessageUtils.showCheckMessage(mActivity, clientRecvObject)) {
                    return;
                }
                showRetryDialog(mActivity, ClientMessageUtils.getErrorMessage(mActivity, clientRecvObject));
                if (clientRecvObject != null && !clientRecvObject.isSuccess()) {
                    // The login screen opens only when the failure message equals the login-failed
                    // string.
                    if (mActivity.getString(R.string.account_login_failed).equals(clientRecvObject.getMessage())) {
                        ActivityBuilder.showLoginActivity(mActivity, 2);
                    }
                }
            }
        } else if (taskData.getType() == LOADTYPE_WHITEUSER) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                SimpleStringParse simpleStringParse = (SimpleStringParse) clientRecvObject.getClientData();
                // "1" means whitelisted and opens the payment dialog; "0" opens the application
                // dialog. Any other string leaves the flag unchanged and shows nothing.
                if (simpleStringParse.getSimpleStr().equals("1")) {
                    // 白名单用户，显示悬赏设置
                    isUserWhite = true;
                    showReplyPaySettingDialog();
                } else if (simpleStringParse.getSimpleStr().equals("0")) {
                    isUserWhite = false;
                    showApplyWhiteUserDialog();
                }
            } else {
                ContextUtils.showToast(mActivity, ClientMessageUtils.getErrorMessage(mActivity, clientRecvObject));
            }
        } else if (taskData.getType() == LOADTYPE_QUESTION) {
            // 问答逻辑
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                AnswerInfoBo answerInfoBo = (AnswerInfoBo) clientRecvObject.getClientData();
                // Non-empty earlier content means an answer exists. Its ids are stored so sumit
                // later sends them with the edit.
                if (answerInfoBo != null && !TextUtils.isEmpty(answerInfoBo.getContent())) {
                    showEditAnswerDialog(answerInfoBo.getContent());
                    replyId = answerInfoBo.getReplyId();
                    floor = answerInfoBo.getFloor();
                    articleId = answerInfoBo.getArticle_id();
                } else {
                    // With no earlier answer, a blank editor opens after the same 50 ms delay used
                    // by the edit dialog.
                    mNoteReplyInputBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoEditAnswer(null);
                        }
                    }, 50);
                }
            } else {
                ContextUtils.showToast(mActivity, ClientMessageUtils.getErrorMessage(mActivity, clientRecvObject));
            }
        } else if (taskData.getType() == LOADTYPE_UPDATE_ANSWER) {

        }
    }

    /**
     * 帖子内部下一页动作
     */
    @Override
    public void onNextPageClick() {
        if (mNoteController != null) {
            // Asks for the next page within the page count. For example, on page 5 of 5 the target
            // 6 exceeds 5, so only the last-page toast appears.
            int currentPageIndex = mNoteController.getCurrentPageIndex();
            currentPageIndex += 1;
            int currentPageCount = mNoteController.getCurrentPageCount();
            if (currentPageIndex > currentPageCount) {
                ContextUtils.showToast(mActivity, R.string.toast_lasttpage);
                return;
            }
            if (mNoteController instanceof NoteContentController) {
                // Search-dehydration notes pass true as refreshNote's second argument; normal
                // notes pass false.
                if (((NoteContentController) mNoteController).isSearchDehydration()) { // 脱水帖的下一页
                    ((NoteContentController) mNoteController).refreshNote(Math.min(currentPageIndex, currentPageCount), true);
                } else { // 普通帖的下一页
                    ((NoteContentController) mNoteController).refreshNote(Math.min(currentPageIndex, currentPageCount), false);
                }
            }
            UserEventStatistics.stateBaiduEvent(mActivity, R.string.bde_note_nextpage);
        }
    }

    /**
     * 帖子内部显示页码popupview.
     */
    @Override
    public void onPagerClick() {
        showPopupWindow();
    }

    /**
     * 设置悬赏数
     */
    @Override
    public void onPaySettingClick() {
        // 检查白名单，判断是否显示设置悬赏
        if (isUserWhite || mNoteReplyInputBar.isQuizAnswer()) {
            showReplyPaySettingDialog();
        } else {
            new LoadDataAsyncTaskEx(mActivity, configuration, this, new TaskData(LOADTYPE_WHITEUSER), "处理中").execute();
        }
    }

    @Override
    public void onPaySettingEditClick() {
        showReplyPaySettingDialog();
    }

    @Override
    public void onPictureClick() {
        // Picking the picture button reopens the preview when pictures exist. Otherwise it opens
        // the gallery with a limit of 9, the current count and request code 3026.
        if (mImgList.size() > 0) {
            mNoteReplyInputBar.showPicturePreview();
        } else {
            GalleryExActivity.startActivity(mActivity, 9, mImgList.size(), 3026, true);
        }
    }

    @Override
    public void onPictureClicked(IssueImageEntity imageIssueEntity, int position) {
        // Position 0 is a click on the tile itself, handled by the tile's type. Any other position
        // removes that picture.
        if (position == 0) { // 点击图片区域
            int size = mImgList.size();
            switch (imageIssueEntity.getType()) {
                case 5: // 选中的图片
                    // A picked picture opens PhotosDealActivity with a copy of the list and that
                    // picture's index, using request code 3024.
                    Intent deleteIntent = new Intent(mActivity, PhotosDealActivity.class);
                    List<IssueImageEntity> deleteImages = new ArrayList<>();
                    deleteImages.addAll(mImgList);
                    deleteIntent.putExtra("constant_data", (Serializable) deleteImages);
                    deleteIntent.putExtra("constant_pageIndex", (int) mImgList.indexOf(imageIssueEntity));
                    mActivity.startActivityForResult(deleteIntent, 3024);
                    break;
                case 6:
                    if (size >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                        return;
                    }
                    mNoteReplyInputBar.hideBigText();
                    GalleryExActivity.startActivity(mActivity, 9, mImgList.size(), 3026, true);
                    break;
                case 7:
                    if (size >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                        return;
                    }
                    // Each capture path passes the free slots. For example, four picked pictures
                    // give 9 - 4 = 5.
                    mTakePictureHelper.directTakePicture(9 - size, 0);
                    break;
                case 8:
                    if (size >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                        return;
                    }
                    mNoteReplyInputBar.hideBigText();
                    mTakePictureHelper.directTakePicture(9 - size, 1);
                    break;
                case 9:
                    if (size >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                        return;
                    }
                    mNoteReplyInputBar.hideBigText();
                    mTakePictureHelper.directTakePicture(9 - size, 3);
                    break;
                default:
                    break;
            }

        } else {
            // refreshImageList is used instead of updateImageList so the preview stays open after
            // a removal.
            mImgList.remove(imageIssueEntity);
            refreshImageList();
        }
    }

    /**
     * 根据路径选择图片，并更新显示图片
     */
    @Override
    public void onPictureSelected(String imagePath) {
        // Paths that arrive after nine pictures are ignored.
        if (mImgList.size() >= 9) {
            return;
        }
        // 添加图片到列表中
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Decoding options for the one-off ImageView, using the RGB_565 bitmap config.
        com.nostra13.universalimageloader.core.c options = new com.nostra13.universalimageloader.core.c.a().v().x()
                .t(Bitmap.Config.RGB_565).u();
        ImageLoaderUtils.createImageLoader(mActivity).k(imagePath, imageView, options);
        IssueImageEntity entity = new IssueImageEntity(5);
        entity.setLocalFileUri(imagePath);
        // Inserting at index size() appends the picture at the end.
        mImgList.add(mImgList.size(), entity);
        updateImageList();
        if (mImgList.size() > 0) {
            // 显示图片预览
            mNoteReplyInputBar.showPicturePreview();
        }
    }

    /**
     * 帖子内部前一页动作
     */
    @Override
    public void onPrePageClick() {
        if (mNoteController != null) {
            // Steps back one page. For example, from page 1 the target 0 is below 1, so only the
            // first-page toast appears.
            int currentPageIndex = mNoteController.getCurrentPageIndex();
            currentPageIndex -= 1;
            if (currentPageIndex < 1) {
                ContextUtils.showToast(mActivity, R.string.toast_firstpage);
                return;
            }
            if (mNoteController instanceof NoteContentController) {
                ((NoteContentController) mNoteController).refreshNote(Math.max(1, currentPageIndex), false);
            }
            UserEventStatistics.stateBaiduEvent(mActivity, R.string.bde_note_prepage);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows the page under the thumb as a 1-based number and blanks the bar's own value text
        // while dragging.
        int progessPage = seekBar.getProgress();
        int showPage = progessPage + 1;
        tv_current_page.setText(String.format(mActivity.getString(R.string.pop_current_page), showPage));
        tv_current_page.setVisibility(View.VISIBLE);
        seekbar_jump_page.setValue("");
    }

    /**
     * 回复按钮监听动作
     */
    @Override
    public void onReplyBtnClick() {
        if (mIsFromWenDa) {
            if (LoginUserManager.isLogined(configuration)) {
                new LoadDataAsyncTaskEx(mActivity, configuration, this, new TaskData(LOADTYPE_QUESTION), "处理中").execute();
            } else {
                ActivityBuilder.showLoginActivity(mActivity, 2);
            }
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

    /**
     * 发表事件
     */
    @Override
    public void onSendClick(boolean directSend) {
        sumit(directSend);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Jumps on release only when the chosen page is within 1..count and differs from the
        // current page.
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
        int progressPage = seekBar.getProgress();
        int jumpPage = progressPage + 1;
        int totalPageCount = mNoteController.getCurrentPageCount();
        int currentPageIndex = mNoteController.getCurrentPageIndex();
        if (jumpPage <= totalPageCount && jumpPage > 0) {
            if (jumpPage != currentPageIndex) {
                if (mNoteController instanceof NoteContentController) {
                    ((NoteContentController) mNoteController).refreshNote(jumpPage, false);
                }
            }
        }
    }

    /**
     * 保存当前回复信息
     */
    void saveInstanceState(Bundle outSate) {
        // The target floor is saved only when set. The picture list is always saved, even when
        // empty.
        if (mReplyNoteContent != null) {
            outSate.putSerializable(NOTE_INSTANTE_STATE_REPLYCONTENT_DATA, mReplyNoteContent);
        }
        // mImgList：小于9： 对发表的图片链表
        outSate.putSerializable(NOTE_INSTANTE_STATE_REPLYPICTRE_DATA, (ArrayList<IssueImageEntity>) mImgList);
    }

    public void setAudioTrue() {
        // Shows the voice control and registers this helper as the recorder's listener.
        mNoteReplyInputBar.setVoiceVisibility(true);
        mNoteReplyInputBar.setAudioLocalManager(mActivity, this);
    }

    public void setDraftDBItemId(String draftDBItemId) {
        mDraftDatabaseId = draftDBItemId;
    }

    public void setDraftSaver(DraftSaver mDraftSaver) {
        draftSaver = mDraftSaver;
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

    public void setPayInfo(int payNum) {
        // The payment button is made visible only for a positive amount. The amount and the
        // payment view are updated for any value.
        if (payNum > 0) {
            mNoteReplyInputBar.setBtnPaySettingVisible();
        }
        mNoteReplyInputBar.setPayNum(payNum);
        mNoteReplyInputBar.showPaySettingView();
    }

    /**
     * 参数为空或超过9张图片时返回false
     */
    public boolean setPictureList(List<IssueImageEntity> issueImageEntities) {
        // Replaces the whole list. An empty list is accepted and clears the pictures; null or more
        // than nine returns false and leaves the list unchanged.
        if (issueImageEntities != null && issueImageEntities.size() <= 9) {
            mImgList.clear();
            mImgList.addAll(issueImageEntities);
            updateImageList();
            return true;
        }
        return false;
    }

    public void setRecordStatus(boolean isRecorded) {
        mNoteReplyInputBar.setIsRecorded(isRecorded);
    }

    public void setReplyNoteContent(boolean isReplyQuote, String pageId, NoteContent replyContent) {
        // Prepares the box either to quote a floor (isReplyQuote) or to comment on one. The text
        // is cleared first in both cases.
        mNoteReplyInputBar.showKeyBoard();
        mNoteReplyInputBar.setIsReplyQuote(isReplyQuote);
        mNoteReplyInputBar.setText("");
        if (isReplyQuote) { // 控制按钮属性的变换：回复和评论
            mNoteReplyInputBar.setIsCommentReply(false);
            mNoteReplyInputBar.setTitleText(R.string.reply);
            // A non-main floor becomes the target with an "@name" hint. Main content sets no
            // target and instead puts "@name" plus two spaces into the text.
            if (!replyContent.isMainCotent()) {
                mReplyNoteContent = replyContent;
                if (userTrueNamelist != null && userTrueNamelist.get(replyContent.getAuthorId()) != null) {
                    mNoteReplyInputBar.setHint("@" + userTrueNamelist.get(replyContent.getAuthorId()));
                } else {
                    mNoteReplyInputBar.setHint("@" + replyContent.getAuthor());
                }
            } else if (replyContent.isMainCotent()) {
                if (userTrueNamelist != null && userTrueNamelist.get(replyContent.getAuthorId()) != null) {
                    mNoteReplyInputBar.setText("@" + userTrueNamelist.get(replyContent.getAuthorId()) + "  ");
                } else {
                    mNoteReplyInputBar.setText("@" + replyContent.getAuthor() + "  ");
                }
            }

        } else {
            if (!TextUtils.isEmpty(pageId)) {
                // Secret and public channels prefill "@pageId ". Others prefill the comment label,
                // the id and a full-width colon. The cursor is then moved to the end.
                if (mIsSeretMicrobbs || mIsLaibaChannel) {
                    mNoteReplyInputBar.setText("@" + pageId + " ");
                } else {
                    mNoteReplyInputBar.setText(mActivity.getResources().getString(R.string.comment) + " " + pageId + "：");
                }
                mNoteReplyInputBar.setSelection(mNoteReplyInputBar.getText().length());
            }
            mReplyNoteContent = replyContent;
            mNoteReplyInputBar.setTitleText(R.string.replyedithint);
            // The hint shows getFloorNum under a HideContentController and getStepNumber
            // otherwise.
            if (mNoteController instanceof HideContentController) {
                mNoteReplyInputBar.setHint(mActivity.getString(R.string.note_commet_title, replyContent.getFloorNum()));
            } else {
                mNoteReplyInputBar.setHint(mActivity.getString(R.string.note_commet_title, replyContent.getStepNumber()));
            }
            mNoteReplyInputBar.setIsCommentReply(true);
        }
    }

    public void setText(String text) {
        // The image flag is derived from the text's markup.
        setText(text, NoteContentUtils.hasContentImage(text), false);
    }

    public boolean setVoiceInfo(String filePath, int seconds) {
        // Sets and shows a recording without the recorder. It returns true in every case, and the
        // length is shown only when it is at least one second.
        mVoiceFilePath = filePath;
        mVoiceTime = seconds;
        mNoteReplyInputBar.setBtnSendEnabled(true);
        mNoteReplyInputBar.setVoiceVisibility(true);
        mNoteReplyInputBar.setVoiceFilePath(mVoiceFilePath);
        if (seconds >= 1) {
            mNoteReplyInputBar.setVoiceTime(seconds);
        }
        mNoteReplyInputBar.hideVoiceView();
        return true;
    }

    @Override
    public boolean shouldShowPaySetting() {
        // Question posts always allow a payment. Other notes allow one only when the logged-in
        // user is the note's author and the note is in neither the secret nor the public channel.
        if (mNoteController != null) {
            if (mIsFromWenDa) {
                return true;
            }
            if (LoginUserManager.getLoginUser(configuration).getLoginId() == mNoteController.getForumNotePageList().getAuthorId() && !mIsLaibaChannel
                    && !mIsSeretMicrobbs) {
                return true;
            }
            return false;

        } else {
            return false;
        }
    }

    public void showReplyPaySettingDialog() {
        // Reuses the current dialog, or creates one after dismiss has set the field back to null.
        if (mReplyPaySettingDialog == null) {
            mReplyPaySettingDialog = new ReplyPaySettingDialog(mActivity);
        }
        mReplyPaySettingDialog.show();
    }

    public void showRetryDialog(Activity activity, String content) {
        RalvoNexCustomDialog ralvoNexCustomDialog = new RalvoNexCustomDialog(activity);
        ralvoNexCustomDialog.setOkButtonText(R.string.retry);
        ralvoNexCustomDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            // Button 0, labeled save-to-draft, calls the draft saver when one is set. Button 1
            // sends again with directSend true, so the box is not cleared.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 保存至草稿
                if (which == 0) {
                    if (draftSaver != null) {
                        draftSaver.saveDraft();
                    }
                }
                if (which == 1) {
                    // 重试
                    sumit(true);
                }
            }
        });
        ralvoNexCustomDialog.setCancelButtonText(R.string.save_to_draft);
        ralvoNexCustomDialog.setTitle(R.string.comment_failed);
        ralvoNexCustomDialog.setSubTitle(content);
        ralvoNexCustomDialog.show();
    }

    public void sumit(boolean directSend) {
        // Validates, logs statistics and hands the reply to IssueReplyService. A direct comment on
        // a target floor takes the async task path instead.
        String replyText = mNoteReplyInputBar.getText();
        // 若回复内容，回复图片，语音都为空的状态下，提示：内容不能为空
        if ((!TextUtils.isEmpty(replyText) && !TextUtils.isEmpty(replyText.trim())) || !TextUtils.isEmpty(mVoiceFilePath)
                || mImgList.size() >= 1) {
        } else {
            ContextUtils.showToast(mActivity, R.string.contentrequest);
            return;
        }
        // A user who is not logged in is sent to login and nothing is posted.
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(mActivity, 2);
            return;
        }

        if (mReplyNoteContent != null) {
            if (directSend) {
                IssueReplyService.IssueData replyListener = new IssueReplyService.IssueData(replyText);
                new LoadDataAsyncTaskEx(mActivity, configuration, this, new TaskData(LOADTYPE_COMMENT, replyListener),
                        mActivity.getString(replyListener.getProgressId())).execute();
                mNoteReplyInputBar.hideKeyBoard();
                return;
            } else {
                // Builds the quoted prefix from the target floor. A null result leaves the text
                // unquoted.
                String replyContent = NoteContentUtils.getReplyContent(mActivity, mReplyNoteContent, userTrueNamelist, 200,
                        DeviceUtils.isNoteAlterMode());
                if (replyContent != null) {
                    // 利用引用的内容，构建新的回帖内容
                    StringBuilder builder = new StringBuilder(replyContent);
                    // When there is only voice, the voice label replaces the missing text after
                    // the quote.
                    if (TextUtils.isEmpty(replyText) && !TextUtils.isEmpty(mVoiceFilePath)) { // 处理发表语音
                        if (mIsLaibaChannel || mIsSeretMicrobbs) {
                            builder.append(mActivity.getResources().getString(R.string.reply_voice));
                        } else {
                            builder.append(mActivity.getResources().getString(R.string.reply_voice_note));
                        }
                    } else {
                        builder.append(replyText);
                    }
                    replyText = builder.toString();
                }
            }
        }

        // 发表后，统计处理部分
        String category;
        // Secret takes priority over public when choosing the statistics category label.
        if (mIsSeretMicrobbs) {
            category = mActivity.getString(R.string.microbbstitle);
        } else if (mIsLaibaChannel) {
            category = mActivity.getString(R.string.mymicrobbs);
        } else {
            category = mActivity.getString(R.string.stat_note_forum_name);
        }
        String action;
        // Pictures decide the action first, then voice, then text. For example, a picture plus
        // voice with no text logs the image-only action.
        if (mImgList.size() > 0 && TextUtils.isEmpty(replyText)) {
            // 回复的内容，只有图片，没有文字
            action = mActivity.getString(R.string.stat_note_reply_image, category);
        } else if (mImgList.size() > 0 && !TextUtils.isEmpty(replyText)) {
            // 回复的内容，既有图片，又有文字
            action = mActivity.getString(R.string.stat_note_reply_img_and_txt, category);
        } else if (!TextUtils.isEmpty(mVoiceFilePath)) {
            action = mActivity.getString(R.string.stat_note_reply_voice, category);
        } else { // 默认的，都是文本笔记
            action = mActivity.getString(R.string.stat_note_reply_txt, category);
        }

        UserEventStatistics.stateNoteEvent(mActivity, action);
        // 开始发表时，隐藏键盘
        mNoteReplyInputBar.hideKeyBoard();

        IssueReplyService.IssueData replyListener = new IssueReplyService.IssueData(replyText);
        // The controller's page list is preferred. mEntity is used only when there is no
        // controller.
        if (mNoteController != null) {
            replyListener.setEntity(mNoteController.getForumNotePageList());
        } else if (mEntity != null) {
            // 不在详情帖页面，要去回复帖子
            replyListener.setEntity(mEntity);
        }

        replyListener.setFrom(2);
        replyListener.setImageEntity(mImgList); // 设置发表图片列表
        replyListener.setVoiceFilePath(mVoiceFilePath); // 设置发表语音的本地路径
        replyListener.setVoiceTime(mVoiceTime); // 设置发表语音的本地时长
        replyListener.setDraftDatabaseId(mDraftDatabaseId); // 设置草稿id
        replyListener.setPayment(mNoteReplyInputBar.getPayNum());
        replyListener.setmIsFromWenDa(mIsFromWenDa); // 是否来自问答
        replyListener.setReplyId(replyId); // 问答id
        replyListener.setNoteId(articleId);
        replyListener.setmIsAnswerBefore(mNoteReplyInputBar.isAnsweredBefore());

        if (mNoteController != null && mNoteController.getForumNotePageList() != null) {
            replyListener.setSubItem(mNoteController.getForumNotePageList().getSubItem());
        }

        // Blank text with a voice file is replaced by the voice label for the channel.
        if (TextUtils.isEmpty(replyText) || (TextUtils.isEmpty(replyText.trim()))) {
            if (!TextUtils.isEmpty(mVoiceFilePath)) {
                if (mIsLaibaChannel || mIsSeretMicrobbs) {
                    replyListener.setContent(mActivity.getResources().getString(R.string.reply_voice));
                } else {
                    replyListener.setContent(mActivity.getResources().getString(R.string.reply_voice_note));
                }
            }
        }

        // The target floor's step is sent so the service knows which floor is answered.
        if (mReplyNoteContent != null) {
            replyListener.setStep(mReplyNoteContent.getStepNumber()); // 设置回复的楼层
        }

        // 转化成为intent传递给Service服务。
        Intent innerIntent = new Intent(mActivity, IssueReplyService.class);
        innerIntent.putExtra("isUploadImageSupported", true);
        innerIntent.putExtra("mIsSeretbulu", mIsSeretMicrobbs);
        innerIntent.putExtra("mIsPublicBulu", mIsLaibaChannel);
        innerIntent.putExtra("mIsBlog", mNoteReplyInputBar.isBlogReply());
        innerIntent.putExtra("SERVICE_DATA", replyListener); // 回复的数据
        // 开始服务，完成发表动作。
        mActivity.startService(innerIntent);
        // Only non-direct sends clear the box; the retry path passes true and keeps the content.
        if (!directSend) {
            clearReplyContent(); // 回复完成后，清除内容，等待下次使用
        }
    }

    public void setText(String text, boolean isAnswerOwn) {
        setText(text, NoteContentUtils.hasContentImage(text), isAnswerOwn);
    }

    public void setText(String text, boolean isContainImage, boolean isAnswerOwn) {
        // Passes false as the bar's third argument and then raises the keyboard.
        mNoteReplyInputBar.setText(text, isContainImage, false);
        mNoteReplyInputBar.showKeyBoard();
    }

    public void setReplyNoteContent(NoteContent noteContent) {
        // Sets the target only; text and hint are left as they are.
        mReplyNoteContent = noteContent;
    }

    public void close() {
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object arg0, Object... arg1) {
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object arg0) {
    }

    @Override
    public void onVoiceClick() {
    }

    /**
     * 悬赏设置对话框
     */
    private class ReplyPaySettingDialog extends AlertDialog implements View.OnClickListener {
        /**
         * Payment dialog fields are bound in onCreate, which runs on the first show. They are null
         * before that.
         */
        private TextView mTvProtocol; // 协议部分
        private EditText mEtMoney; // 悬赏金额输入框
        private TextView mTvHelp; // 悬赏帮助
        private TextView mBtnCancel; // 取消
        private TextView mBtnSave; // 保存
        private CheckBox mCheckBoxAgree; // 是否同意协议

        private View mContentView;
        private TextView mTvTyb;
        private final Context mContext;

        public ReplyPaySettingDialog(Context context) {
            super(context, R.style.share_dialog);
            this.mContext = context;
        }

        @Override
        public void dismiss() {
            // Sets the outer field to null so the next showReplyPaySettingDialog builds a new
            // dialog. It then tells the bar the dialog is gone and payment is editable.
            mReplyPaySettingDialog = null;
            mEtMoney.clearFocus();
            // 设置当前界面显示出来
            mNoteReplyInputBar.setIsPaySettingDialogShow(false);
            mNoteReplyInputBar.setIsEditPay(true);
            super.dismiss();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel: // 取消
                    // Cancel hides the amount keyboard, restores the reply keyboard and informs
                    // the bar before closing.
                    ContextUtils.hideSoftInput(mActivity, mEtMoney);
                    mNoteReplyInputBar.showKeyBoard();
                    mNoteReplyInputBar.onPaySettingCancle();
                    dismiss();
                    break;
                case R.id.tv_save: // 保存
                    onSaveClicked();
                    break;
                case R.id.tv_protocol: // 跳转协议
                    ActivityBuilder.showWebActivity(mActivity, mActivity.getString(R.string.note_pay_protocol_url), WebViewActivity.WebViewEnum.WEB);
                    break;
                case R.id.tv_pay_help: // 悬赏帮助贴
                    ForumNote forumNote = new ForumNote();
                    forumNote.setCategoryId("lookout");
                    forumNote.setNoteId(519862);
                    ActivityBuilder.openNormalNoteActivity(mActivity, configuration, forumNote, false, mIsSeretMicrobbs, mIsLaibaChannel);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.notecontent_replypay_dialog, null);
            setContentView(mContentView);
            mTvTyb = (TextView) mContentView.findViewById(R.id.tv_pay_tyb);
            mTvTyb.setTextColor(mActivity.getResources()
                    .getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.template_11_subtitle_textcolor, R.color.font_maincolor)));
            mEtMoney = ((EditText) mContentView.findViewById(R.id.et_money));
            mEtMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the amount
                    // field.
                    if (hasFocus) {
                        Window window = getWindow();
                        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
                }
            });
            mEtMoney.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        // Shows the amount divided by 10 with two decimals. For example, "25"
                        // becomes 2.50.
                        double money = Integer.valueOf(s.toString()) * 1.0f / 10f;
                        mTvTyb.setText(mActivity.getString(R.string.note_pay_tyb, String.format("%.2f", money)));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        int money = Integer.valueOf(s.toString());
                        // Amounts above 99999 are replaced by 99999 with the cursor moved to the
                        // end. An empty field shows 0.00.
                        if (money > 99999) {
                            mEtMoney.setText("99999");
                            mEtMoney.setSelection(mEtMoney.getText().length());
                            mTvTyb.setText(mActivity.getString(R.string.note_pay_tyb, "99999.00"));
                        }
                    } else {
                        mTvTyb.setText(mActivity.getString(R.string.note_pay_tyb, "0.00"));
                    }

                }
            });

            // A cached amount beats the bar's current one. With neither, the field starts at 1.
            EntityCacheject cacheObject = CacheDataManager.getDataFromCache(mActivity, CACHE_PAY_DEFAULT_VALUE);
            if (cacheObject != null) {
                // The cache holds an Integer boxed from the int that onSaveClicked stored.
                int payment = Integer.valueOf((Integer) cacheObject.getCacheData());
                mEtMoney.setText(payment + "");
            } else {
                if (mNoteReplyInputBar.getPayNum() == 0) {
                    mEtMoney.setText("1");
                } else {
                    mEtMoney.setText(mNoteReplyInputBar.getPayNum() + "");
                }
            }
            mBtnCancel = (TextView) mContentView.findViewById(R.id.tv_cancel);
            mBtnSave = (TextView) mContentView.findViewById(R.id.tv_save);
            mCheckBoxAgree = (CheckBox) mContentView.findViewById(R.id.checkbox_agree);
            // The agreement box starts checked.
            mCheckBoxAgree.setChecked(true);
            mBtnCancel.setOnClickListener(this);
            mBtnSave.setOnClickListener(this);
            mTvProtocol = (TextView) this.findViewById(R.id.tv_protocol);
            mTvProtocol.setOnClickListener(this);
            mTvHelp = (TextView) this.findViewById(R.id.tv_pay_help);
            mTvHelp.setOnClickListener(this);

            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The dialog window is stretched to the full screen width and pinned to the bottom.
            int width = dm.widthPixels;

            Window window = getWindow();
            window.setBackgroundDrawableResource(R.color.white);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.share_dialog_animation);
            setCanceledOnTouchOutside(false);

            ((TextView) this.findViewById(R.id.tvTitle))
                    .setTextColor(mActivity.getResources()
                            .getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.template_11_subtitle_textcolor, R.color.font_maincolor)));
            ((TextView) this.findViewById(R.id.tv_pay_tyb))
                    .setTextColor(mActivity.getResources()
                            .getColor(StyleUtils.getColorOrDrawable(mActivity, R.color.template_11_subtitle_textcolor, R.color.font_maincolor)));
        }

        @Override
        public void show() {
            // super.show must run first, since the first show triggers onCreate and creates
            // mEtMoney and mContentView.
            super.show();
            mNoteReplyInputBar.setIsPaySettingDialogShow(true);
            mEtMoney.requestFocus();
            mContentView.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getShareDialogBg(mContext)));
        }

        private void onSaveClicked() {
            // Checks in order: empty field, then an amount of zero or less, then an unchecked
            // agreement. For example, "0" gives the range toast. Only a positive, agreed amount is
            // stored, cached and closes the dialog.
            if (TextUtils.isEmpty(mEtMoney.getText())) {
                ContextUtils.showToast(mActivity, R.string.note_pay_setting_empty);
            } else {
                int number = Integer.valueOf(mEtMoney.getText().toString());
                if (number > 0) {
                    if (mCheckBoxAgree.isChecked()) {
                        int money = Integer.valueOf(mEtMoney.getText().toString());
                        mNoteReplyInputBar.setPayNum(money);
                        mNoteReplyInputBar.showPaySettingView();
                        CacheDataManager.setDataToCache(mActivity, CACHE_PAY_DEFAULT_VALUE, money);
                        dismiss();
                    } else {
                        ContextUtils.showToast(mActivity, R.string.note_pay_setting_agree);
                    }
                } else {
                    ContextUtils.showToast(mActivity, R.string.note_pay_setting_range);
                }
            }
        }
    }

    public interface DraftSaver {
        /**
         * Called by the retry dialog's save-to-draft button.
         */
        void saveDraft();
    }
}
