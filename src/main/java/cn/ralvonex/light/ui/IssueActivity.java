package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.BBSReplyReceiver;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VoteBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioPlayer;
import cn.ralvonex.light.audio.AudioRecorder;
import cn.ralvonex.light.audio.ErrorEvent;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.event.IssueEditFinishEvent;
import cn.ralvonex.light.event.SearchResultEvent;
import cn.ralvonex.light.module.IssueUploadVoiceHelper;
import cn.ralvonex.light.module.OnNoteMoreListener;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.profile.ContactSelectActivity;
import cn.ralvonex.light.profile.HottopicSelectActivity;
import cn.ralvonex.light.profile.MultiContactSelectActivity;
import cn.ralvonex.light.profile.SectionSelectActivity;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.video.ChooseLiveVideoActivity;
import cn.ralvonex.light.video.entity.LiveVideoEntity;
import cn.ralvonex.light.view.BubbleLayout;
import cn.ralvonex.light.view.CircleProgressIndicatorView;
import cn.ralvonex.light.view.CircularIndicator;
import cn.ralvonex.light.view.NotePicturePreview;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.view.ResizeLinearLayout;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.view.listener.OnPictureClickListener;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.NoteMoreWindow;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base activity that is its own click, key and focus listener, its own title TextWatcher,
 * and the record-error and playback listener for AudioLocalManager. Many unrelated callbacks
 * therefore meet in the shared fields below. Subclasses must implement onUpdateUpbarView and may
 * override the protected hooks.
 */
public abstract class IssueActivity extends ActivityExBase implements View.OnClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener, View.OnKeyListener, View.OnFocusChangeListener,
        OnNoteMoreListener, AudioRecorder.IRecordErrorListener, AudioPlayer.IPlayListener, TextWatcher {
    private static final String TAG = IssueActivity.class.getSimpleName();
    /**
     * Upper bound on the pictures in one post. onClick refuses to add more once the count equals
     * it, issue() rejects any count above it, and startGalleryExActivity passes it to the gallery
     * as its limit.
     */
    public static final int MAX_PICTURE_COUNT = 9;
    public static final int CLICK_TYPE_PICTURE = 0;
    /**
     * onImageCloseClick sends this value with the removed entity to mOnPictureClickListener.
     */
    public static final int CLICK_TYPE_DELETE = 1;
    /**
     * Static, so every instance shares it. onCreate resets it to false, the iv_choosebtn checkbox
     * toggles it, and issue() copies it into IssueData.
     */
    protected static boolean mIsForwardToTwitter = false;
    protected LinearLayout llNoteTitle;
    /** 这里写文章标题 */
    protected EditText mEditTitle;
    /** 这里写文章内容 */
    protected EditText mEditContent;
    /**
     * Intent extra read only for drafts. When it is true, neither saving on exit nor a finished
     * edit reopens QuickReplyActivity.
     */
    private static final String IS_FROM_QUICK = "IS_FROM_QUICK";
    /** 头部条上的文章类型选择 */
    protected TextView mCategoryChose;
    protected UpbarView upbarView;
    /** 快速发帖 */
    private ImageButton btnQuick;
    /** 保存草稿 */
    private ImageButton btnDraft;
    /** 插入图片 */
    private ImageButton btnInsertImg;
    /** 插入话题 */
    private ImageButton btnInsertPound;
    /** 切换键盘和图片 */
    private ImageButton mBtnKeyboard;
    /** 草稿箱 */
    private ImageButton btnDraftBox;
    /** 图片预览 */
    private NotePicturePreview mNotePicturePreview;
    /**
     * Bound only in the twitter-style layouts (mIsFromIssueTwitterActivity). showLaibaBtn hides it
     * only under the same flag.
     */
    private ImageButton btnAt;
    /** 图片数目 */
    private TextView mBtnImgPoint;
    /** 选中分区按钮 */
    private ImageView mSelectedSectionIV;
    /** 选中分区文字 */
    private TextView mSelectedSectionTV;

    /**
     * Placeholder that the pound button inserts. insertTextToContent selects the text between the
     * two # marks so the next keystrokes replace it. POUND wraps a topic name passed in the intent
     * instead.
     */
    private static final String DOUBLE_POUND = "#请输入话题#";
    private static final String POUND = "#";
    /** 转发到圈子复选框 */
    private ImageView mChooseForward;
    /** 可输入字数 */
    private TextView mLeftInputNum;
    /** 外层布局包含图片 */
    private LinearLayout mRlContent;

    /**
     * Dot on the mic button that hideVoiceView shows while a recording is attached.
     */
    private ImageView mBtnMaikePoint;
    /** 转发到圈含说明文字 */
    private TextView mChooseForwardTip;
    /** 转发到圈内容框 */
    private RelativeLayout mRlChooseForward;
    /**
     * Progress view of the caption row most recently built by createImageLayout. setImage uses it
     * together with mRlReload and tvReload, so setImage must run right after createImageLayout for
     * the same row, as addImageViewAtIndex does.
     */
    private CircleProgressIndicatorView indicator;
    /**
     * Where the post goes: a ForumModule, MicrobbsBo, TwitterBo or BBSReplyReceiver. It comes from
     * the intent or is rebuilt from a draft in onCreate, and forum selection or a
     * SearchResultEvent may replace it. Its kind picks the draft type in saveDraftToDatabase.
     */
    private Entity mEntity;
    /** 用户名选择 */
    private static final int REQUEST_CODE_SELECT_CONTACT = 2457;
    /** 话题选择 */
    private static final int REQUEST_CODE_SELECT_HOT_TOPIC = 2452;
    /** 分区选择 */
    private static final int REQUEST_CODE_SELECT_SECTION = 2448;
    /** 快速回复 */
    private static final int REQUEST_CODE_SELECT_QUICK_REPLY = 2456;
    /**
     * Protected so subclasses can start the forum picker with the same code. onActivityResult then
     * creates or updates a ForumModule from the result.
     */
    protected static final int REQUEST_CODE_SELECT_FORUM = 2455;
    /**
     * goChooseLiveVideoActivity starts the video picker with this code.
     */
    protected static final int REQUEST_CODE_SELECT_VIDEO = 0x1110;
    private static final int REQUEST_CODE_SELECT_VOTE = 2454;

    /**
     * Turns on the voice recording UI. It comes from the constant_laiba_flag extra, and onCreate
     * forces it on for type 3 and type 12 drafts and for any draft that has a voice path.
     */
    protected boolean mIsLaibaChannel = false;
    private boolean mIsSecretMicroBBS = false;
    /**
     * Title limits are counted with calculateLength, where an ASCII character counts as half.
     * mIsIssue screens allow 40 units and the rest allow 20, so a 20-unit title may be 40 ASCII
     * letters or 20 Chinese characters.
     */
    private static final int NOTE_TITLE_LENGTH_MAX = 40;
    private static final int TITLE_LENGTH_MAX = 20;
    /**
     * Body limit in raw characters. It is enforced only while mRlChooseForward is visible, which
     * setViewByMode does in modes 1 and 2.
     */
    private static final int CONTENT_LENGTH_MAX = 140;
    /** 上传图片失败的错误信息 */
    private String message;
    /**
     * Single-picture view bound to TakePictureHelper when isArrowMutilImages is false.
     */
    private ImageView mImageUpload;
    public OnPictureClickListener mOnPictureClickListener;
    /**
     * Picture list given through setDate. upLoadPhoto scans it for pictures not yet uploaded and
     * updateItemsView builds the rows from it. It must be set before upLoadPhoto runs.
     */
    private List<IssueImageEntity> mImageList;
    /** 照片/添加照片的监听工具类 */
    public TakePictureHelper takePictureHelper = null;
    /**
     * Created only when isArrowMutilImages is true. Many paths call it without a null check, so
     * subclasses that turn multi-image off must avoid those paths.
     */
    private IssueImageHelper mIssueImageHelper;
    private IssueUploadVoiceHelper mIssueUploadVoiceHelper = null;
    private ConfigurationEx mConfiguration = null;
    /**
     * Logged-in user from onCreate. sendImage passes it to FileUploadHelper, and when it is null
     * onCreate finishes the screen unless isFromQA is set.
     */
    private User mLoginUser = null;
    /**
     * Picture action popup, created the first time a picture exists. Its commands come back
     * through onCommand.
     */
    private NoteMoreWindow noteMoreWindow = null;
    /**
     * Maps each row's delete icon to the caption EditText of the same row, so onImageCloseClick
     * can read the caption before removing the row.
     */
    private final Map<ImageView, EditText> mImageHashMap = new HashMap<>();
    /**
     * Maps each picture entity to its caption EditText. The draft save, change check, preview
     * preparation and issue() all read captions through it.
     */
    private final Map<IssueImageEntity, EditText> mEntityWordTextMap = new HashMap<>();
    /**
     * Work list rebuilt on every upLoadPhoto call: entities that have a local file but no PhotoBo
     * yet.
     */
    private final List<IssueImageEntity> mImageUploadList = new ArrayList<>();
    /**
     * PhotoBo returned by a successful upload, keyed by entity and written from upload threads.
     * The draft save, change check, preview preparation and issue() use it before
     * entity.getPhotoBo().
     */
    private final HashMap<IssueImageEntity, PhotoBo> mPhotoHashMap = new HashMap<>();
    /**
     * Set on every edit of the body or a caption, cleared after a draft save, and kept across
     * recreation through onSaveInstanceState.
     */
    private boolean mEditContentChanged = false;
    /**
     * Guards the delayed displayPicturePreview. hidePicturePreview clears it, so a preview posted
     * 300 ms earlier does nothing if the user moved on first.
     */
    private boolean mIsShowingPicture = false;
    private TextView mPlayingVoiceTime;
    private AnimationDrawable mAnimDrawable;
    private ImageView mRecordBtn;
    private ImageView mPlayingBtn;
    private ImageView mStopPlayBtn;
    private ImageView mRecordAnimView;
    private TextView mRestartRecord;
    /**
     * Database id of the current draft as a string, or null until the first save. It also arrives
     * through the draft_openid extra or an IssueData event. isContentNeedSaveToDraft parses it
     * with Integer.parseInt.
     */
    private String mDraftDatabaseId = null;
    /** 点击语音的时候出现的提示语 */
    private TextView mRecordPrompt;
    /**
     * Becomes true when a recording starts. A touch up or cancel stops the recorder only when this
     * is set.
     */
    private boolean mIsRecorded;
    /**
     * Path of the accepted recording. issue() passes it to the service as the voice file.
     */
    private String mVoiceFilePath;
    /**
     * The EditText that last gained focus, either the body or a caption. addAtUserToContent
     * inserts mentions there outside twitter mode.
     */
    private EditText mEditTextView;
    /**
     * Maps each entity to its row layout. sendImage uses it to find the row's progress widgets
     * when no row is passed in.
     */
    private final HashMap<IssueImageEntity, LinearLayout> mUploadHashMap = new HashMap<>();
    /**
     * Voice panel. adjustVoiceBackgroundHeight sizes it to match the keyboard height.
     */
    private ScrollView mLaibaVoiceBg;
    private ImageButton mLaibaMaikeBtn;
    /**
     * Layout height recorded the first time the layout shrinks. Once it is non-zero,
     * adjustVoiceBackgroundHeight stops resizing the panel.
     */
    private int mAboveHeight = 0;

    /**
     * Badge on the vote button showing the option count of mVoteBo.
     */
    private TextView mBtnVotePoint;
    private VoteBo mVoteBo;

    /**
     * When set, restoreInstanceState shows its time and issue() passes it to the service.
     */
    private MessageBo.MessageVoice mVoiceBo;

    /**
     * The first resize callback reports the first layout rather than a keyboard change, so
     * onKeyboardLayoutChanged skips it.
     */
    private boolean mIsFirst;
    private boolean mIsFromIssueTwitterActivity;
    private IssueReceiver mIssueReceiver;
    /**
     * Set when the screen opens straight into taking a picture (PICTURE_SRC). A later failed or
     * cancelled picture result then closes the screen, and any successful result clears it.
     */
    private boolean mQuitWhenFailedToGetPicture = false;
    private String mAuthorName;
    /**
     * Main-thread handler for the delayed preview, the voice panel and the keyboard-hiding
     * runnable.
     */
    private final Handler mHandler = new Handler();
    /**
     * editStart and editEnd are shared by the title watcher and the body watcher. Each
     * afterTextChanged call reads and writes them within one call, so they carry no meaning
     * between calls.
     */
    private int editStart;
    private int editEnd;
    /** 编辑框发送的内容 */
    private CharSequence contentTemp;
    /**
     * Match-parent height is used when the body is the only content. Wrap-content is used once
     * picture rows exist, so the rows show below the body.
     */
    private LinearLayout.LayoutParams mMatchParams;
    private LinearLayout.LayoutParams mWrapParams;
    /** 录音和播放的实例 */
    private AudioLocalManager mAudioLocalManager;
    private boolean mHasVoiceSub;
    /**
     * Set for ReplyTwitterActivity. Back and close then skip the save-draft prompt.
     */
    private boolean mIsReplyTwitter = false;
    /**
     * Picks the 40-unit title limit. It is true for IssueImageActivity and for the default branch
     * in onCreate.
     */
    private boolean mIsIssue;
    /**
     * What the keyboard_icon toggle believes is showing. Focus changes and onKeyboardLayoutChanged
     * keep it in step with the keyboard.
     */
    private boolean mIsShowKeyBord = true;
    /**
     * True while the screen is built from a draft. createImageLayout then reads captions from the
     * draft JSON, and updateItemsView clears it after the first full build.
     */
    private boolean mIsFromDraft = false;
    /**
     * Set when the post button is pressed during playback. The stop or complete callback then
     * clears it and runs issue().
     */
    private boolean mIsPosting = false;
    /** 进度条 */
    private LoadDataAsyncTaskDialog mDialog;
    /**
     * Draft from the intent. It is read in onCreate and again by createImageLayout for captions.
     */
    private Draft mDraft;
    /**
     * Marks a vote change since the last successful save. It makes an otherwise empty post worth
     * saving, and isContentNeedSaveToDraft reports a change whenever it is true.
     */
    private boolean mVoteUpdated = false;
    private boolean mIsFromQuickReply;
    /**
     * Videos chosen for the post. They are written to drafts as JSON, restored only for forum
     * drafts, and passed to the service as id strings.
     */
    private ArrayList<LiveVideoEntity> mCheckVideoIds;
    protected String mSelectedSection = null;
    protected String mSelectedSectionId = null;
    private ViewGroup mVideoInsertContainer;
    private ImageButton mKeyBoard;
    private BubbleLayout mTipBubbleLayout;
    /**
     * Set for IssueImageActivity. That subclass also sets mIsFromIssueTwitterActivity, so branches
     * that check only the twitter flag apply to image posts too.
     */
    private boolean mIsFromIssueImageActivity = false;
    private boolean mIsFromPublish;
    private DisplayImageOptions mOptions;
    private ResizeLinearLayout mainView;
    private RelativeLayout mRlReload;
    private TextView tvReload;
    /**
     * Tag given to each new caption row, counting up from 1 for the life of the activity.
     */
    private int mViewTagIndex = 1;
    /**
     * Modules the user has collected, filled on an io thread by fetchCollectedModules and passed
     * to the forum picker. It may still be empty if the picker opens before the fetch ends.
     */
    private final List<ForumModule> mCollectedCategory = new ArrayList<>();

    /**
     * onResume posts this when the picture-mode keyboard button is visible. It hides the keyboard
     * for both fields 500 ms later.
     */
    private final Runnable mHideKeyBoardRunnable = new Runnable() {

        @Override
        public void run() {
            ContextUtils.hideSoftInput(IssueActivity.this, mEditTitle);
            ContextUtils.hideSoftInput(IssueActivity.this, mEditContent);
        }
    };

    /**
     * Handles the end of a recording. The callback below decides whether the clip is kept or
     * thrown away.
     */
    private final AudioRecorder.IRecordListener mIRecordListener = new AudioRecorder.IRecordListener() {

        @Override
        public void startRecord() {
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void stopRecord() {
            // 录音小于1秒则认为录音时间太短.
            if (mAudioLocalManager.getRecordTime() < 1) {
                // Too-short clips are not kept: the prompt resets and nothing is passed to
                // mIssueUploadVoiceHelper.
                mRecordPrompt.setText(R.string.press_to_record);
                ContextUtils.showToast(IssueActivity.this, R.string.voice_time_illegal);
            } else {
                // Keeps the clip: the flag, path and duration go into the upload helper, the
                // record button becomes a play button, and the restart option appears.
                mHasVoiceSub = true;
                mVoiceFilePath = mAudioLocalManager.getCurrentRecordFileUrl();
                if (mVoiceFilePath != null) {
                    mPlayingVoiceTime.setVisibility(View.VISIBLE);
                    mPlayingVoiceTime.setText(mAudioLocalManager.getRecordTime() + "\"");
                    mIssueUploadVoiceHelper.setHasVoiceSub(mHasVoiceSub);
                    mIssueUploadVoiceHelper.setVoiceTime(mAudioLocalManager.getRecordTime());
                    mIssueUploadVoiceHelper.setVoiceFilepath(mVoiceFilePath);
                    mRecordBtn.setVisibility(View.GONE);
                    mPlayingBtn.setVisibility(View.VISIBLE);
                    mStopPlayBtn.setVisibility(View.GONE);
                    mRestartRecord.setVisibility(View.VISIBLE);
                    mRecordPrompt.setText(R.string.playing_voice);
                } else {
                    // A missing file path means no usable file was produced, so all voice state is
                    // reset through restartRecord.
                    mRecordPrompt.setText(R.string.press_to_record);
                    ContextUtils.showToast(IssueActivity.this, R.string.voice_record_size_fail);
                    restartRecord();
                }
            }
        }
    };

    /**
     * Shared by the body and every caption EditText (createImageLayout adds it to each caption).
     * Edits anywhere in the post therefore mark the content as changed.
     */
    private final TextWatcher contentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Keeps the latest text so afterTextChanged can check it against the body limit.
            contentTemp = charSequence;
            if (mIsFromIssueTwitterActivity) {
                return;
            }
            // The text from the change position to the end equals "@" only when the "@" was typed
            // as the last character. For "hi@", start is 2 and the substring is "@", which opens
            // the contact picker; typing "@" mid-text leaves trailing text and opens nothing.
            String inserTextc = charSequence.toString().substring(start);
            if (getString(R.string.at).equals(inserTextc)) {
                Intent intent = new Intent(IssueActivity.this, ContactSelectActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The remaining-character counter and the 140 limit apply only when the forward row is
            // visible, which is modes 1 and 2.
            mEditContentChanged = true;
            if (mLeftInputNum != null && mRlChooseForward != null) {
                if (mRlChooseForward.getVisibility() == View.VISIBLE) {
                    int contentLength = editable.length();
                    // For example, 130 characters shows 10 and 141 would briefly show -1 before
                    // the trim below.
                    int num = (CONTENT_LENGTH_MAX - contentLength);
                    mLeftInputNum.setText(String.valueOf(num));

                    editStart = mEditContent.getSelectionStart();
                    editEnd = mEditContent.getSelectionEnd();
                    if (contentTemp != null) {
                        // When the text passes 140, the character just before the body's cursor is
                        // deleted, the text is set again, and the cursor is put back.
                        if (contentTemp.length() > CONTENT_LENGTH_MAX) {
                            editable.delete(editStart - 1, editEnd);
                            int tempSelection = editEnd;
                            mEditContent.setText(editable);
                            mEditContent.setSelection(tempSelection);
                        }
                    }
                }
            }
        }
    };

    /** 上传草稿错误提示 */
    private void showDraftSaveFailedToast() {
        // May be called from the draft worker thread, so saveDraftToDatabase posts it through
        // runOnUiThread.
        Toast.makeText(this, this.getString(R.string.draft_save_failed), Toast.LENGTH_LONG).show();
    }

    /** 上传草稿成功提示 */
    private void showDraftSaveSuccessToast() {
        Toast.makeText(this, this.getString(R.string.draft_save_successed), Toast.LENGTH_LONG).show();
    }

    /**
     * Both onCreate (when there is a saved bundle) and onRestoreInstanceState call this. Each
     * helper reads the keys it wrote in onSaveInstanceState. It always returns true.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        mEditContentChanged = savedInstanceState.getBoolean("instance_state");
        if (takePictureHelper != null) {
            takePictureHelper.restoreInstanceState(savedInstanceState);
        }
        if (mIssueUploadVoiceHelper != null) {
            mIssueUploadVoiceHelper.onRestoreInstanceState(savedInstanceState);
        }

        if (mIssueImageHelper != null) {
            mIssueImageHelper.onRestoreInstanceState(savedInstanceState);
        }
        // A restored recording counts as recorded, the panel closes, and the clip length comes
        // from mVoiceBo when set or else from the helper.
        if (mIssueUploadVoiceHelper != null && mIssueUploadVoiceHelper.hasVoiceSub()) {
            mIsRecorded = true;
            hideVoiceView();
            if (mVoiceBo != null) {
                mPlayingVoiceTime.setText(mVoiceBo.getTime() + "\"");
            } else {
                mPlayingVoiceTime.setText(mIssueUploadVoiceHelper.getVoiceTime() + "\"");
            }
        }
        return true;
    }

    /**
     * Title focus closes the voice panel and picture preview and marks the keyboard as shown.
     * Losing focus clears focus from the view.
     */
    private void onTitleFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            hideVoiceView();
            hidePicturePreview();
            if (!mIsFromIssueTwitterActivity) {
                mKeyBoard.setImageResource(R.drawable.btn_issue_keyboard_on);
                mIsShowKeyBord = true;
            }
        } else {
            view.clearFocus();
        }
    }

    private void onRestartRecordDialogClick(DialogInterface dialog, int which) {
        // Only button index 1 restarts the recording; any other button leaves the clip as it is.
        if (which == 1) {
            restartRecord();
        }
    }

    /** 判断输入内容是否为空 */
    protected boolean check(String title, String content) {
        // Returns true when the post must not be sent, after showing the reason. Checks run in
        // order: HTML in an image-post title, a missing title when the title row is visible, and
        // then blank content.
        if (this instanceof IssueImageActivity) {
            if (!TextUtils.isEmpty(title) && HtmlUtils.hasTitleHtml(title)) {
                ContextUtils.showToast(this, R.string.tushuo_html_message);
                return true;
            }
        }
        if (!(this instanceof IssueTwitterActivity)) {
            if (llNoteTitle.getVisibility() == LinearLayout.VISIBLE
                    && (title == null || title.trim().length() == 0)) {
                ContextUtils.showToast(this, R.string.titlerequest);
                llNoteTitle.requestFocus();
                return true;
            }
        }
        // Blank text is still allowed when pictures are attached, a voice clip exists in the laiba
        // channel, or the subclass allows blank content.
        if (StringUtils.isBlank(content) && !isBlankContentwithPic()
                && !isAllowBlankContent() && !isBlankContentwithVoice()) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return true;
        }
        return false;
    }

    /**
     * Hook that lets subclasses accept posts with no text at all. The default refuses them.
     */
    protected boolean isAllowBlankContent() {
        return false;
    }

    protected boolean isBlankContentwithPic() {
        // In multi-image mode the picture count comes from IssueImageHelper. Otherwise, or when
        // that count is 0, the single-picture helper's hasPic decides.
        String content = mEditContent.getText().toString();
        boolean isArrowMutilImages = isArrowMutilImages();
        if (isArrowMutilImages && StringUtils.isBlank(content)
                && mIssueImageHelper.getPictureCount() > 0) {
            return true;
        }
        return StringUtils.isBlank(content) && takePictureHelper.hasPic();
    }

    protected boolean isBlankContentwithVoice() {
        String content = mEditContent.getText().toString();
        // A voice clip stands in for text only in the laiba channel.
        return mIsLaibaChannel && StringUtils.isBlank(content) && mIssueUploadVoiceHelper.hasVoiceSub();
    }

    private void restartRecord() {
        // Clears all voice state, including the upload helper's data, and returns the panel to its
        // record button.
        mIsRecorded = false;
        mHasVoiceSub = false;
        mVoiceFilePath = null;
        mIssueUploadVoiceHelper.resetData();
        mRestartRecord.setVisibility(View.INVISIBLE);
        mBtnMaikePoint.setVisibility(View.GONE);
        mPlayingBtn.setVisibility(View.GONE);
        mRecordBtn.setVisibility(View.VISIBLE);
        mPlayingVoiceTime.setVisibility(View.GONE);
        mRecordPrompt.setText(R.string.press_to_record);
    }

    /**
     * Runs on the worker thread started by saveDraft and builds a Draft from the current state. It
     * passes the result to DraftDataManager and shows toasts through runOnUiThread.
     */
    private void saveDraftToDatabase(final String text, final boolean isShowDialog) {
        final String content = text;
        String title = mEditTitle.getText().toString();
        Draft draft = new Draft();
        StringBuilder builder = new StringBuilder();
        // The local path list is kept one entry per picture, with "null" for pictures that have no
        // local file, so that onCreate can pair entries of both lists by index.
        StringBuilder localbuilder = new StringBuilder();
        // The first element is {"content": body}. Each picture then adds {imageKey: caption},
        // which createImageLayout looks up when the draft is reopened.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(new JSONObject().put("content", content));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mIssueImageHelper != null) {
            List<IssueImageEntity> list = mIssueImageHelper.getPictureList();
            String imageKey = null;
            if (list != null) {
                int pics = list.size();
                if (pics > 0) {
                    for (int i = 0; i < pics; i++) {
                        IssueImageEntity entity = list.get(i);
                        String localImageUri = entity.getLocalFileUri();
                        if (mPhotoHashMap.get(entity) != null) {
                            PhotoBo picbo = mPhotoHashMap.get(entity);
                            if (picbo != null) {
                                builder.append(picbo.getLargeUrl());
                                imageKey = picbo.getLargeUrl();
                                // Image posts store all three sizes joined by "-"
                                // (large-middle-small). getMoreImageUrl splits them again when the
                                // draft loads.
                                if (mIsFromIssueImageActivity) {
                                    builder.append("-").append(picbo.getMiddleurl()).append("-").append(picbo.getSmallUrl());
                                    imageKey = picbo.getLargeUrl() + "-" + picbo.getMiddleurl() + "-" + picbo.getSmallUrl();
                                }
                                builder.append(",");
                            }
                        } else {
                            if (entity.getPhotoBo() != null) {
                                PhotoBo photoBo = entity.getPhotoBo();
                                builder.append(photoBo.getLargeUrl());
                                imageKey = entity.getPhotoBo().getLargeUrl();
                                if (mIsFromIssueImageActivity) {
                                    builder.append("-").append(photoBo.getMiddleurl()).append("-").append(photoBo.getSmallUrl());
                                    imageKey = photoBo.getLargeUrl() + "-" + photoBo.getMiddleurl() + "-" + photoBo.getSmallUrl();
                                }
                                builder.append(",");
                            } else {
                                if (localImageUri != null) {
                                    builder.append(localImageUri);
                                    builder.append(",");
                                    imageKey = localImageUri;
                                }
                            }
                        }
                        if (localImageUri != null) {
                            localbuilder.append(localImageUri).append(",");
                        } else {
                            localbuilder.append("null").append(",");
                        }
                        // Twitter-style screens save no caption objects, so their JSON holds only
                        // the body.
                        if (!mIsFromIssueTwitterActivity) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(imageKey, mEntityWordTextMap.get(entity).getText().toString());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        draft.setTitle(title);

        draft.setContent(jsonArray.toString());
        draft.setLocalImagePath(localbuilder.toString());

        draft.setImagepath(builder.toString());

        // Voice path and length are always copied from the upload helper, so a restarted recording
        // is saved as having no voice.
        draft.setVoicepath(mIssueUploadVoiceHelper.getVoiceFilepath());
        draft.setVoiceTime(mIssueUploadVoiceHelper.getVoiceTime());

        if (mVoteBo != null) {
            try {
                // The vote is stored as its JSON string. onCreate restores it with
                // VoteBo.fromJsonString for forum drafts.
                draft.setVote(mVoteBo.toJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each chosen video becomes one JSON object from LiveVideoEntity.toJson. onCreate rebuilds
        // the entities from this array.
        if (mCheckVideoIds != null && !mCheckVideoIds.isEmpty()) {
            JSONObject jsonObject;
            JSONArray jsonArray1 = new JSONArray();
            for (LiveVideoEntity entity : mCheckVideoIds) {
                jsonObject = new JSONObject();
                try {
                    entity.toJson(jsonObject);
                    jsonArray1.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            draft.setVideoIds(jsonArray1.toString());
        }
        // The draft type comes from the target. A MicrobbsBo gives 3 when secret or else 12. A
        // ForumModule gives 16 on twitter-style screens or else 0. No target on a non-image
        // twitter screen gives 10. Anything else gives 0, or 16 on image posts. onCreate maps 10,
        // 3 and 12 back to their entity kinds and treats every other type as a forum.
        if (mEntity instanceof MicrobbsBo) {
            if (mIsSecretMicroBBS) {
                draft.setType(3);
            } else {
                draft.setType(12);
            }
            draft.setCategoryid(((MicrobbsBo) mEntity).getId());
            draft.setCategory(((MicrobbsBo) mEntity).getChannelName());
            draft.setName(((MicrobbsBo) mEntity).getName());
        } else if (mEntity instanceof ForumModule) {
            if (mIsFromIssueTwitterActivity) {
                draft.setType(16);
            } else {
                draft.setType(0);
            }
            draft.setCategoryid(((ForumModule) mEntity).getId());
            draft.setCategory(((ForumModule) mEntity).getChannelName());
            draft.setName(((ForumModule) mEntity).getName());
        } else if (mIsFromIssueTwitterActivity && !mIsFromIssueImageActivity) {
            draft.setType(10);
            draft.setName(getResources().getString(R.string.ralvonex_twitter));
        } else {
            draft.setType(0);
            draft.setName("");
            draft.setCategoryid("");
            if (mIsFromIssueImageActivity) {
                draft.setType(16);
            }

        }

        // These subclass checks run last, so question and publish screens always store 15 and 19
        // whatever the target.
        if (this instanceof IssueQuestionActivity) {
            draft.setType(15);
        }
        if (this instanceof IssuePublishActivity) {
            draft.setType(19);
        }
        // Passes the current id (null on the first save) and then reads back getCurrentId, so
        // later saves from this screen use the id the manager reports.
        boolean result = DraftDataManager.addDraft(getApplicationContext(), LoginUserManager.getLoginedUserId(mConfiguration),
                draft, mDraftDatabaseId);
        mDraftDatabaseId = DraftDataManager.getCurrentId();
        // Cleared whether or not the save succeeded, so a failed save does not trigger another
        // prompt from the edit flag alone.
        mEditContentChanged = false;

        // Toasts only when the caller asked for feedback. The vote-change flag is cleared only
        // after such a save succeeds.
        if (isShowDialog) {
            if (result) {
                mVoteUpdated = false;
                runOnUiThread(() -> showDraftSaveSuccessToast());
            } else {
                runOnUiThread(() -> showDraftSaveFailedToast());
            }
        }
    }

    private void showImageUploadError(CircleProgressIndicatorView indicator, TextView reload, RelativeLayout reloadLayout, IssueImageEntity mEntity, LinearLayout parent) {
        // Used when the server answered with an error. The spinner hides and the retry text
        // appears, and tapping it uploads the same row again through onSecondReloadClick.
        indicator.hide();
        reload.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.INVISIBLE);
        reload.setOnClickListener(v -> onSecondReloadClick(reload, reloadLayout, indicator, mEntity, parent, v));
    }

    /** 当点二次加载 */
    private void onSecondReloadClick(TextView reload, RelativeLayout reloadLayout, CircleProgressIndicatorView indicator, IssueImageEntity mEntity, LinearLayout parent, View v) {
        // Retrying switches the row back to its spinner and uploads on a new thread. sendImage
        // then posts success or failure UI for this row itself.
        if (reload.getVisibility() == View.VISIBLE) {
            reload.setVisibility(View.GONE);
        }
        reloadLayout.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        new Thread(() -> uploadImageInBackground(mEntity, parent)).start();
    }

    /** 当图片上传失败时会弹出. */
    private void showFirstReloadError(CircleProgressIndicatorView indicator, RelativeLayout reloadLayout, TextView reload, IssueImageEntity mEntity, LinearLayout mReloadLayout) {
        // Used when the upload returned no PhotoBo at all. The UI matches showImageUploadError,
        // but the retry goes through retryImageUpload, which calls sendImage the same way.
        indicator.hide();
        reloadLayout.setVisibility(View.INVISIBLE);
        reload.setVisibility(View.VISIBLE);
        reload.setOnClickListener(v -> onFirstReloadClick(reload, reloadLayout, indicator, mEntity, mReloadLayout, v));
    }

    /** 点击一次加载显示 */
    private void onFirstReloadClick(TextView reload, RelativeLayout reloadLayout, CircleProgressIndicatorView indicator, IssueImageEntity mEntity, LinearLayout parent, View v) {
        // Same retry steps as onSecondReloadClick, passing the row so sendImage does not need
        // mUploadHashMap.
        if (reload.getVisibility() == View.VISIBLE) {
            reload.setVisibility(View.GONE);
        }
        reloadLayout.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        new Thread(() -> retryImageUpload(mEntity, parent)).start();
    }

    private void onSaveDraftDialogClick(DialogInterface dialog, int which) {
        // Button 1 saves with a toast and, unless on a twitter-style screen or opened from quick
        // reply, opens QuickReplyActivity. Every button then hides the keyboard and finishes, so
        // any other choice discards the edits.
        if (which == 1) {
            UserEventStatistics.stateMyEvent(this, R.string.stat_publish_save_draft);
            saveDraft(true);
            if (!mIsFromIssueTwitterActivity && !mIsFromQuickReply) {
                startActivity(new Intent(this, QuickReplyActivity.class));
            }

        }
        hideKeyboard();
        finish();
    }

    /** 编辑内容焦点改变 */
    private void onContentFocusChanged(View view, boolean hasFocus) {
        // Body focus resets the counter to the full 140 whatever the text length, closes the side
        // panels, and makes the body the target for mentions.
        if (hasFocus) {
            hideVoiceView();
            if (mLeftInputNum != null) {
                mLeftInputNum.setText(String.valueOf(CONTENT_LENGTH_MAX));
            }
            hidePicturePreview();
            mEditTextView = (EditText) view;
        } else {
            view.clearFocus();
        }

    }

    private void showPicturePreview() {
        // The preview is posted 300 ms after hiding the keyboard so the keyboard is gone before
        // the panel or gallery opens. hidePicturePreview clears the flag in between to cancel it.
        mIsShowingPicture = true;
        hideKeyboard();
        mHandler.postDelayed(() -> displayPicturePreview(), 300L);
    }

    private void displayPicturePreview() {
        // Exits when the pending preview was cancelled by hidePicturePreview.
        if (!mIsShowingPicture) {
            return;
        }
        Log.d(TAG, "showPicturePreview");
        mBtnKeyboard.setVisibility(View.VISIBLE);
        btnInsertImg.setVisibility(View.GONE);
        mBtnImgPoint.setVisibility(View.GONE);
        mIssueImageHelper.updateImageList();
        if (mNotePicturePreview != null) {
            if (mIsFromIssueTwitterActivity) {
                mNotePicturePreview.setVisibility(View.VISIBLE);
            }
        }
        // The mic stays disabled while pictures are being picked, because pictures and voice are
        // kept apart on this screen.
        mLaibaMaikeBtn.setEnabled(false);
        mIsShowingPicture = false;
        // Non-twitter screens never show the inline preview. They hide it and open the gallery
        // activity instead.
        if (!mIsFromIssueTwitterActivity) {
            mNotePicturePreview.setVisibility(View.GONE);
            startGalleryExActivity();
        }
    }

    private void showKeyboard() {
        Log.e(TAG, "showKeyboard");
        // Posting on the decor view with a 100 ms delay lets the current layout pass finish before
        // the body asks for focus and the keyboard.
        getWindow().getDecorView().postDelayed(() -> showSoftInputForContent(), 100L);
    }

    private void showSoftInputForContent() {
        mEditContent.requestFocus();
        ContextUtils.showSoftInput(this, mEditContent);
    }

    private void showVoiceView() {
        // Voice input exists only in the laiba channel, so elsewhere the mic button does nothing.
        if (!mIsLaibaChannel) {
            return;
        }
        hideKeyboard();
        mHandler.postDelayed(() -> toggleVoiceView(), 300L);
    }

    /** 当点击语音按钮时出现语音界面 */
    private void toggleVoiceView() {
        // Toggles the panel. Closing it brings the keyboard back. The image button is disabled
        // either way, and hideVoiceView enables it again when no clip is attached.
        Log.d(TAG, "showVoiceView");
        if (mLaibaVoiceBg.getVisibility() == View.VISIBLE) {
            mLaibaVoiceBg.setVisibility(View.GONE);
            showKeyboard();
        } else {
            mLaibaVoiceBg.setVisibility(View.VISIBLE);
        }
        mBtnMaikePoint.setVisibility(View.GONE);
        btnInsertImg.setEnabled(false);
    }

    private void hideKeyboard() {
        Log.e(TAG, "hideKeyboard");
        // Hides the keyboard for both fields because either one may hold focus.
        ContextUtils.hideSoftInput(getApplicationContext(), mEditContent);
        ContextUtils.hideSoftInput(getApplicationContext(), mEditTitle);

    }

    private void hideBottom() {
        // Run before posting: focus returns to the body and the keyboard, voice panel and picture
        // preview all close.
        mEditContent.requestFocus();
        hideKeyboard();
        hideVoiceView();
        hidePicturePreview();
    }

    private void hideVoiceView() {
        // The panel is always hidden. The button changes below apply only in the laiba channel,
        // where the mic exists.
        mLaibaVoiceBg.setVisibility(View.GONE);
        if (!mIsLaibaChannel) {
            return;
        }
        mBtnKeyboard.setVisibility(View.GONE);
        mLaibaMaikeBtn.setVisibility(View.VISIBLE);
        // With a clip attached the image button stays disabled and any playback stops. Without
        // one, pictures may be added again.
        if (mIssueUploadVoiceHelper.hasVoiceSub()) {
            mBtnMaikePoint.setVisibility(View.VISIBLE);
            btnInsertImg.setEnabled(false);
            mRecordPrompt.setText(R.string.playing_voice);
            stopPlay();
        } else {
            mBtnMaikePoint.setVisibility(View.GONE);
            btnInsertImg.setEnabled(true);
            mRecordPrompt.setText(R.string.press_to_record);
        }
    }

    private void stopPlay() {
        if (mAudioLocalManager != null && mAudioLocalManager.isPlaying()) {
            mAudioLocalManager.stopPlay();
        }
    }

    /** 隐藏图片预览 */
    private void hidePicturePreview() {
        // Image posts keep their preview at all times, so nothing is hidden for them.
        if (mIsFromIssueImageActivity) {
            return;
        }
        if (mIsShowingPicture) {
            mIsShowingPicture = false;

        }

        // The image button is hidden in modes 1 and 2, matching setViewByMode.
        btnInsertImg.setVisibility(getIssueMode() == 1
                || getIssueMode() == 2 ? View.GONE : View.VISIBLE);
        mBtnKeyboard.setVisibility(View.GONE);
        if (mNotePicturePreview != null) {
            mNotePicturePreview.setVisibility(View.GONE);
        }
        // With pictures attached the badge shows the count, for example "3" for three pictures,
        // and the mic is disabled. With none the mic is enabled again.
        if (mIssueImageHelper != null && mIssueImageHelper.getPictureCount() > 0) {
            mBtnImgPoint.setVisibility(View.VISIBLE);
            mLaibaMaikeBtn.setEnabled(false);
            if (!mIsFromIssueTwitterActivity) {
                int count = mIssueImageHelper.getPictureCount();
                if (count != 0) {
                    showImageCount(count);
                }
            }
            Log.d("wu", "count>>" + mIssueImageHelper.getPictureCount());
        } else {
            mBtnImgPoint.setVisibility(View.GONE);
            mLaibaMaikeBtn.setEnabled(true);
        }
    }

    /** 准备预览图片 */
    private void preparePicturePreview() {
        // Copies each row's caption and any uploaded PhotoBo into the entities before giving the
        // list back to the helper, so the preview or gallery starts from the current captions and
        // upload results.
        List<IssueImageEntity> list = new ArrayList<>();
        IssueImageEntity entity;
        for (int index = 0; index < mIssueImageHelper.getPictureList().size(); index++) {
            entity = mIssueImageHelper.getPictureList().get(index);
            entity.setDescribe(mEntityWordTextMap.get(entity).getText().toString());
            if (mPhotoHashMap.size() > 0) {
                if (mPhotoHashMap.get(entity) != null) {
                    entity.setPhotoBo(mPhotoHashMap.get(entity));
                }

            }
            list.add(entity);
        }
        mIssueImageHelper.setPictureList(list, true);
        showPicturePreview();
    }

    /**
     * Trims the body to 140 characters and refreshes the counter. For example, 150 characters
     * deletes 140..150, puts the cursor at 140 and shows 0. It does nothing in layouts without a
     * counter.
     */
    public void updateInputNum() {
        if (mLeftInputNum != null) {
            Editable newEditable = mEditContent.getText();
            int len = newEditable.length();
            if (len > CONTENT_LENGTH_MAX) {
                newEditable.delete(CONTENT_LENGTH_MAX, len);
                mEditContent.setText(newEditable);
                mEditContent.setSelection(CONTENT_LENGTH_MAX);
            }
            int num = (CONTENT_LENGTH_MAX - mEditContent.getText().length());
            mLeftInputNum.setText(String.valueOf(num));
        }
    }

    /**
     * Receives the issue broadcast registered in onCreate and dismisses the progress dialog from
     * issue().
     */
    public class IssueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The skipped case is a twitter-style or laiba screen that is not an image post. That
            // is exactly the case where issue() shows no progress dialog.
            if (mIsFromIssueTwitterActivity || mIsLaibaChannel) {
                if (!mIsFromIssueImageActivity) {
                    return;
                }
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    private void registerReceiver() {
        // Registered before the login check in onCreate, so onDestroy can always unregister it,
        // even when onCreate finished early.
        mIssueReceiver = new IssueReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvonex.mobiletianya.android.issue");
        registerReceiver(mIssueReceiver, intentFilter);
    }

    public void upLoadPhoto(final boolean isForeSave) {
        // Collects pictures with a local file but no PhotoBo and uploads them one after another on
        // a single thread. isForeSave becomes sendImage's isBackGround, which adds a one-second
        // pause before each upload.
        mImageUploadList.clear();
        for (int i = 0; i < mImageList.size(); i++) {
            if (mImageList.get(i).getPhotoBo() == null && mImageList.get(i).getLocalFileUri() != null) {
                mImageUploadList.add(mImageList.get(i));
            }
        }
        // When nothing is waiting, no thread starts.
        if (mImageUploadList.size() > 0) {
            new Thread(() -> uploadAllImages(isForeSave)).start();
        }
    }

    private void uploadAllImages(boolean isForeSave) {
        // The last non-empty error wins in message. A later success does not clear an earlier
        // error.
        for (int i = 0; i < mImageUploadList.size(); i++) {
            IssueImageEntity imageEntity = mImageUploadList.get(i);
            String result = sendImage(imageEntity, null, isForeSave);
            if (!TextUtils.isEmpty(result)) {
                message = result;
            }
        }
    }

    /**
     * Also called by onCreate to replay a picture result handed in through the intent extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result codes 3022 and 3023 carry picture data even though they are not RESULT_OK, so
        // they are handled before the OK check.
        if (resultCode != RESULT_OK) {
            // 本地图片返回
            if (resultCode == 3022) {
                // The path from "localuri" (or "" when missing) is set first, and the result is
                // forwarded as RESULT_OK so the helper accepts it.
                if (TextUtils.isEmpty(intent.getStringExtra("localuri"))) {
                    takePictureHelper.setTempPicFilePath("");
                } else {
                    takePictureHelper.setTempPicFilePath(intent.getStringExtra("localuri"));
                }
                takePictureHelper.onActivityResult(resultCode, RESULT_OK, intent);
                mQuitWhenFailedToGetPicture = false;
                int count = mIssueImageHelper.getPictureCount();
                if (count != 0) {
                    showImageCount(count);
                    if (!mIsFromIssueTwitterActivity) {
                        mEditContent.setLayoutParams(mWrapParams);
                    }
                }
                return;
            }
            // 相册图片返回
            if (resultCode == 3023) {
                if (intent != null) {
                    final Serializable obj = intent.getSerializableExtra("constant_data");
                    if (null != obj) {
                        if (obj instanceof PhotoBo) {
                            PhotoBo bo = (PhotoBo) intent.getSerializableExtra("constant_data");
                            if (isArrowMutilImages()) {
                                if (mIssueImageHelper != null) {
                                    mIssueImageHelper.addRalvonexPhoto(bo);
                                } else {
                                    takePictureHelper.setPicture(bo);
                                }
                            } else {
                                takePictureHelper.setPicture(bo);
                            }
                        } else if (obj instanceof List && isArrowMutilImages() && mIssueImageHelper != null) {
                            List<PhotoBo> list = (ArrayList<PhotoBo>) obj;
                            Collections.sort(list);
                            for (PhotoBo photoBo : list) {
                                mIssueImageHelper.addRalvonexPhoto(photoBo);
                            }
                        }
                    }
                    if (mIssueImageHelper != null) {
                        int picturecount = mIssueImageHelper.getPictureCount();
                        if (picturecount != 0) {
                            showImageCount(picturecount);
                            if (!mIsFromIssueTwitterActivity) {
                                mEditContent.setLayoutParams(mWrapParams);
                            }
                        }
                    }
                }
                return;
            }
            if (takePictureHelper != null) {
                // Other failures let the helper show its message, except request 3026. A cancelled
                // 3026 only refreshes the badge.
                if (requestCode != 3026 && resultCode != 0) {
                    takePictureHelper.showFailedMessage(requestCode);
                } else if (requestCode == 3026 && resultCode == 0 && !mIsFromIssueTwitterActivity) {
                    int count = mIssueImageHelper.getPictureCount();
                    if (count != 0) {
                        showImageCount(count);
                    }
                }
            }
            // When the screen opened straight into capture, a failed or cancelled pick closes it.
            if (mQuitWhenFailedToGetPicture) {
                finish();
            }
            return;
        }
        mQuitWhenFailedToGetPicture = false;
        if (REQUEST_CODE_SELECT_CONTACT == requestCode) {
            if (intent != null) {
                String username = intent.getStringExtra("constant_username");
                addAtUserToContent(username);
            }
        } else if (REQUEST_CODE_SELECT_HOT_TOPIC == requestCode) {
            if (intent != null) {
                String hottopic = intent.getStringExtra("constant_hottopic");
                addTextToContent(hottopic);
            }
        } else if (REQUEST_CODE_SELECT_SECTION == requestCode) {
            if (intent != null) {
                mSelectedSection = intent.getStringExtra("constant_forumname");
                mSelectedSectionId = intent.getStringExtra("constant_forumid");
                mSelectedSectionTV.setText(mSelectedSection);
                // The extra defaults to -1, which getDrawable cannot resolve. The catch then shows
                // the default forum icon.
                int resid = intent.getIntExtra("constant_forumimage", -1);
                try {
                    Drawable drawable = getResources().getDrawable(resid);
                    if (drawable != null) {
                        mSelectedSectionIV.setImageDrawable(drawable);
                    } else {
                        mSelectedSectionIV.setImageResource(R.drawable.ic_forum);
                    }
                } catch (Exception e) {
                    mSelectedSectionIV.setImageResource(R.drawable.ic_forum);
                    e.printStackTrace();
                }
            }
        } else if (REQUEST_CODE_SELECT_QUICK_REPLY == requestCode) {
            if (intent != null) {
                // Quick reply returns either a plain reply, which is inserted and ends handling,
                // or a whole Draft.
                String reply = intent.getStringExtra("quick_reply");
                if (reply != null) {
                    addTextToContent(reply);
                    return;
                }
                Draft draft = (Draft) intent.getSerializableExtra("constant_data");
                if (draft != null) {
                    // Mode -1 fills the title only when it is empty and appends the draft body.
                    // Mode -2 appends only the body. Other modes ignore the draft.
                    if (getIssueMode() == -1) {
                        if (TextUtils.isEmpty(mEditTitle.getText().toString())) {
                            mEditTitle.setText(draft.getTitle());
                        }
                        addTextToContent(draft.getContent());
                    } else if (getIssueMode() == -2) {
                        addTextToContent(draft.getContent());
                    }
                }
            }
        } else if (REQUEST_CODE_SELECT_FORUM == requestCode) {
            if (intent != null) {
                String forumname = intent.getStringExtra("constant_forumname");
                String forumid = intent.getStringExtra("constant_forumid");
                // With no target a ForumModule is created. An existing ForumModule has its name
                // and id replaced. Any other kind is left unchanged, but the category name is
                // refreshed.
                if (mEntity == null) {
                    ForumModule forumModule = new ForumModule();
                    forumModule.setId(forumid);
                    forumModule.setName(forumname);
                    forumModule.setChannelName(forumname);
                    mEntity = forumModule;
                } else if (mEntity instanceof ForumModule) {
                    ((ForumModule) mEntity).setName(forumname);
                    ((ForumModule) mEntity).setId(forumid);
                }
                setCategoryName(mCategoryChose, mEntity);
                showKeyboard();
            }
        } else if (3023 == requestCode) {
            if (null != intent) {
                final Serializable obj = intent.getSerializableExtra("constant_data");
                if (null != obj) {
                    if (obj instanceof PhotoBo) {
                        PhotoBo bo = (PhotoBo) intent.getSerializableExtra("constant_data");
                        if (isArrowMutilImages()) {
                            if (mIssueImageHelper != null) {
                                mIssueImageHelper.addRalvonexPhoto(bo);
                                return;
                            }
                        }
                        takePictureHelper.setPicture(bo);
                    } else if (obj instanceof List) {
                        if (isArrowMutilImages()) {
                            if (mIssueImageHelper != null) {
                                List<PhotoBo> list = (ArrayList<PhotoBo>) obj;
                                Collections.sort(list);
                                for (PhotoBo photoBo : list) {
                                    mIssueImageHelper.addRalvonexPhoto(photoBo);
                                }
                            }
                        }
                    }
                }
            }
        } else if (3024 == requestCode) {
            mIssueImageHelper.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == REQUEST_CODE_SELECT_VOTE) {
            // A null result removes the vote and still counts as a change, so the removal is saved
            // or prompted on exit.
            if (intent == null) {
                mVoteBo = null;
                mVoteUpdated = true;
                mBtnVotePoint.setVisibility(View.GONE);
                mBtnVotePoint.setText("");
            } else {
                mVoteBo = (VoteBo) intent.getSerializableExtra("constant_vote");
                mVoteUpdated = intent.getBooleanExtra("constant_vote_updated", false);
                mBtnVotePoint.setVisibility(View.VISIBLE);
                mBtnVotePoint.setText(String.valueOf(mVoteBo.getCount()));
            }
        } else {
            takePictureHelper.onActivityResult(requestCode, resultCode, intent);
            if (!mIsFromIssueTwitterActivity) {
                int count = mIssueImageHelper.getPictureCount();
                if (count != 0) {
                    showImageCount(count);
                    if (!mIsFromIssueTwitterActivity) {
                        mEditContent.setLayoutParams(mWrapParams);
                    }
                }
            }
        }
    }

    /** 当@别人时在text中增加相关内容 */
    private void addAtUserToContent(String username) {
        // Mentions go into the last-focused field, or the body on twitter-style screens.
        int editStart;
        Editable text;
        if (!mIsFromIssueTwitterActivity) {
            editStart = mEditTextView.getSelectionStart();
            text = mEditTextView.getEditableText();
        } else {
            editStart = mEditContent.getSelectionStart();
            text = mEditContent.getEditableText();
        }
        // Only twitter-style screens add the "@" prefix themselves. A trailing space always
        // separates the name from the text that follows.
        if (!mIsFromIssueTwitterActivity) {
            username = username + " ";
        } else {
            username = getString(R.string.at) + username + " ";
        }
        // A cursor inside the text inserts there, while a cursor at the end or -1 appends. For "hi
        // there" with the cursor at 3 and user "bob", this gives "hi bob there", or "hi @bob
        // there" on twitter screens.
        if (editStart >= 0 && editStart < text.length()) {
            text.insert(editStart, username);
        } else {
            text.append(username);
        }
    }

    /** 添加图片链接 */
    private void addPictureUrlToContent(PhotoBo photo) {
        // The image token is drawn as a 50 by 50 placeholder while the token text stays in the
        // body.
        String pictureUrl = photo.buildImageText();
        int editStart = mEditContent.getSelectionStart();
        SpannableString pic = new SpannableString(pictureUrl);
        Drawable default_drawable = getResources().getDrawable(R.drawable.picloaddefault);
        default_drawable.setBounds(0, 0, 50, 50);
        ImageSpan imgSpan = new ImageSpan(default_drawable, ImageSpan.ALIGN_BOTTOM);
        pic.setSpan(imgSpan, 0, pictureUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable text = mEditContent.getEditableText();
        // All three inserts use the same index, so each one lands in front of the previous one.
        // With the cursor at 5 the text becomes the first 5 characters, then newline, image,
        // newline, then the rest. At position 0 the leading newline is skipped.
        if (editStart >= 0 && editStart < text.length()) {
            text.insert(editStart, "\n");
            text.insert(editStart, pic);
            if (editStart > 0)
                text.insert(editStart, "\n");
        } else {
            text.append("\n");
            text.append(pic);
        }
    }

    private void addTextToTitle(String title) {
        // Inserts at the cursor, or appends when the cursor is at the end or missing. Image tokens
        // in the text become placeholders through getContentSpanable, and any error is logged and
        // ignored.
        int editStart = mEditTitle.getSelectionStart();
        Editable text = mEditTitle.getEditableText();
        try {
            SpannableStringBuilder contentSpanable = getContentSpanable(title);
            if (editStart >= 0 && editStart < text.length()) {
                text.insert(editStart, contentSpanable);
            } else {
                text.append(contentSpanable);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** 在输入框添加文字内容 */
    private void addTextToContent(String content) {
        // Used for hot topics, quick replies and draft bodies, with the same cursor and
        // image-token rules as addTextToTitle.
        int editStart = mEditContent.getSelectionStart();
        Editable text = mEditContent.getEditableText();
        try {
            SpannableStringBuilder contentSpanable = getContentSpanable(content);
            if (editStart >= 0 && editStart < text.length()) {
                text.insert(editStart, contentSpanable);
            } else {
                text.append(contentSpanable);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** 根据图片地址获取其spanableString */
    private SpannableStringBuilder getContentSpanable(String content) {
        // Copies the plain text between matches of NOTE_IMAGE_EXPRESSION_PATERN and wraps each
        // match in a placeholder ImageSpan. For "ab" plus a 5-character match plus "cd", it
        // appends "ab", spans the 5 characters, moves start to 7, and appends "cd" after the loop.
        SpannableStringBuilder spanableString = new SpannableStringBuilder();
        Matcher m = NoteContentUtils.NOTE_IMAGE_EXPRESSION_PATERN.matcher(content);
        boolean result = m.find();
        int start = 0;
        while (result) {
            String pictureUrl = m.group();
            int index = m.start();
            spanableString.append(content.substring(start, index));
            start = index + pictureUrl.length();
            SpannableString pic = new SpannableString(pictureUrl);
            Drawable default_drawable = this.getResources().getDrawable(R.drawable.picloaddefault);
            default_drawable.setBounds(0, 0, 50, 50);
            ImageSpan imgSpan = new ImageSpan(default_drawable, ImageSpan.ALIGN_BOTTOM);
            pic.setSpan(imgSpan, 0, pictureUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableString.append(pic);
            result = m.find();
        }
        if (start < content.length()) {
            spanableString.append(content.subSequence(start, content.length()));
        }
        return spanableString;
    }

    /** 补全草稿中图片的大中小三种地址 */
    private String[] getMoreImageUrl(String[] urls) {
        // Drafts from image posts should hold large-middle-small. When the split does not give
        // three parts, the middle and small URLs are made by replacing "/l/" in the first URL, so
        // ".../l/x.jpg" gives ".../m/x.jpg" and ".../s/x.jpg".
        if (urls.length == 3) {
            return urls;
        }
        String[] moreUrls = new String[3];
        moreUrls[0] = urls[0];
        moreUrls[1] = urls[0].replace("/l/", "/m/");
        moreUrls[2] = urls[0].replace("/l/", "/s/");
        return moreUrls;
    }

    public void goChooseLiveVideoActivity() {
        Intent intent = new Intent(this, ChooseLiveVideoActivity.class);
        // The current choice is passed so the picker opens with those videos already checked.
        if (mCheckVideoIds != null && !mCheckVideoIds.isEmpty()) {
            intent.putParcelableArrayListExtra("key_check_video_ids", mCheckVideoIds);
        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
    }

    public List<IssueImageEntity> getDate() {
        // Returns the list given to setDate, which may still be null.
        return mImageList;
    }

    public int getLastIndex() {
        // Counting children gives the index just past the last row, so adding at it appends.
        return mRlContent.getChildCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: " + this);
        if (this instanceof IssueTwitterActivity) {
            this.setContentView(R.layout.activity_issue_twitter);
            // Twitter-style and image screens use their own layouts, which lack several views of
            // activity_issue, so initView and later code check this flag before touching them.
            mIsFromIssueTwitterActivity = true;
        } else if (this instanceof IssueImageActivity) {
            this.setContentView(R.layout.activity_issue_image);
            mIsFromIssueTwitterActivity = true;
            mIsFromIssueImageActivity = true;
            mIsIssue = true;
        } else if (this instanceof IssuePublishActivity) {
            mIsFromPublish = true;
            this.setContentView(R.layout.activity_issue);
        } else {
            mIsIssue = true;
            this.setContentView(R.layout.activity_issue);
        }

        registerReceiver();
        // Registers the onEventAsync and onEventMainThread handlers below. onDestroy unregisters
        // them.
        EventBus.getDefault().register(this);
        if (this instanceof ReplyTwitterActivity) {
            mIsReplyTwitter = true;
        }

        this.mIsFirst = true;
        // Resets the static forward flag so a choice made on an earlier screen does not carry
        // over.
        mIsForwardToTwitter = false;
        mConfiguration = ApplicationController.getConfiguration(this);
        mAudioLocalManager = new AudioLocalManager(this);
        mAudioLocalManager.registerRecordErrorListener(this);
        mAudioLocalManager.registerPlayListener(this);
        mAudioLocalManager.registerRecordListener(mIRecordListener);
        // Display options for picture rows: placeholder and error images, EXIF rotation, disk and
        // memory caching, exact scaling, and RGB_565 to halve bitmap memory. sendImage later reads
        // the disk-cached file.
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.picloaddefault);
        builder.considerExifParams(true);
        builder.showImageOnFail(R.drawable.picloaderror);
        builder.cacheOnDisc(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        this.mOptions = builder.build();
        mIsLaibaChannel = getIntent().getBooleanExtra("constant_laiba_flag", false);
        mIsSecretMicroBBS = getIntent().getBooleanExtra("constant_secretbbs_flag", false);
        mAuthorName = getIntent().getStringExtra("author");
        mLoginUser = LoginUserManager.getLoginUser(mConfiguration);
        // 若是从问答发起提问，则不需判断是否登陆
        if (!getIntent().getBooleanExtra("isFromQA", false)) {
            if (mLoginUser == null) {
                finish();
                return;
            }
        }
        mIssueUploadVoiceHelper = new IssueUploadVoiceHelper();
        mIsFromDraft = getIntent().getBooleanExtra("from_draft", false);
        if (mIsFromDraft) {
            mDraft = (Draft) getIntent().getSerializableExtra("constant_data");
            mIsFromQuickReply = getIntent().getBooleanExtra(IS_FROM_QUICK, false);
            mDraftDatabaseId = getIntent().getStringExtra("draft_openid");
            if (mDraft != null) {
                // The draft type picks the target: 10 gives a TwitterBo, 3 a secret laiba
                // MicrobbsBo, 12 a laiba MicrobbsBo, and anything else a ForumModule, which also
                // gets its vote and videos back.
                if (mDraft.getType() == 10) {
                    mEntity = new TwitterBo();
                } else if (mDraft.getType() == 3) {
                    mIsSecretMicroBBS = true;
                    mIsLaibaChannel = true;
                    MicrobbsBo microbbs = new MicrobbsBo();
                    microbbs.setId(mDraft.getCategoryid());
                    microbbs.setChannelName(mDraft.getCategory());
                    microbbs.setName(mDraft.getName());
                    mEntity = microbbs;
                } else if (mDraft.getType() == 12) {
                    mIsLaibaChannel = true;
                    MicrobbsBo microbbs = new MicrobbsBo();
                    microbbs.setId(mDraft.getCategoryid());
                    microbbs.setChannelName(mDraft.getCategory());
                    microbbs.setName(mDraft.getName());
                    mEntity = microbbs;
                } else {
                    ForumModule module = new ForumModule();
                    module.setId(mDraft.getCategoryid());
                    module.setChannelName(mDraft.getCategory());
                    module.setName(mDraft.getName());
                    mEntity = module;
                    mVoteBo = VoteBo.fromJsonString(mDraft.getVote());
                    String videoStr = mDraft.getVideoIds();
                    if (!TextUtils.isEmpty(videoStr)) {
                        try {
                            JSONArray jsonArray = new JSONArray(videoStr);
                            mCheckVideoIds = new ArrayList<>();
                            int itemCount = jsonArray.length();
                            for (int i = 0; i < itemCount; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                mCheckVideoIds.add(new LiveVideoEntity(jsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Without a draft the target comes from the intent and may be null until a forum is
            // chosen.
            mEntity = (Entity) getIntent().getSerializableExtra("constant_data");
        }
        initView();
        if (isArrowMutilImages()) {
            // The multi-image helper listens for picked pictures. A picture result handed in
            // through pictureview_data is replayed through onActivityResult, which needs initView
            // and the helpers to be ready.
            takePictureHelper = new TakePictureHelper(this, mConfiguration, 2211);
            takePictureHelper.setMutilPicturePickupSupported(true);
            mIssueImageHelper = new IssueImageHelper(this, savedInstanceState, mNotePicturePreview, takePictureHelper, mIsFromIssueTwitterActivity || mIsFromIssueImageActivity);
            takePictureHelper.setPictureSelectedEventListener(mIssueImageHelper);
            Intent data = getIntent().getParcelableExtra("pictureview_data");
            int requesetCode = getIntent().getIntExtra("requestcode", -1);
            int resultCode = getIntent().getIntExtra("resultcode", 0);
            if (data != null) {
                onActivityResult(requesetCode, resultCode, data);
            }
        } else {
            // Single-picture screens show their one picture in mImageUpload.
            takePictureHelper = new TakePictureHelper(this, mConfiguration, mImageUpload);
        }
        ForumModule searchModule = (ForumModule) getIntent().getSerializableExtra("constant_search_result");
        if (!mIsFromIssueTwitterActivity) {
            this.takePictureHelper.setFromIssue(true);
            // Starts the async fetch of collected modules so the forum picker can list them.
            getColletModuleList();
            if (searchModule != null) {
                mCategoryChose.setText(searchModule.getName());
            }
        }
        if (mIsFromDraft) {
            String title = mDraft.getTitle();
            try {
                // Only "content" objects are copied into the body here. Caption objects are read
                // later by createImageLayout while mIsFromDraft is still true.
                JSONArray jsonarray = new JSONArray(mDraft.getContent());
                JSONObject jos;
                for (int i = 0; i < jsonarray.length(); i++) {
                    jos = jsonarray.getJSONObject(i);

                    if (jos.has("content")) {
                        String value = jos.optString("content");

                        addTextToContent(value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            addTextToTitle(title);
            String imagepath = mDraft.getImagepath();
            String localImagepath = mDraft.getLocalImagePath();
            String voicepath = mDraft.getVoicepath();
            int voiceTime = mDraft.getVoiceTime();
            if (!TextUtils.isEmpty(imagepath)) {
                List<IssueImageEntity> list = new ArrayList<>();
                String[] imageList = imagepath.split(",");
                String[] localImageList = new String[imageList.length];
                if (!TextUtils.isEmpty(localImagepath)) {
                    localImageList = localImagepath.split(",");
                }
                String[] tempUrl;
                for (int i = 0; i < imageList.length; i++) {
                    IssueImageEntity entity = new IssueImageEntity(5);
                    if (imageList[i].startsWith("file://")) {
                        entity.setLocalFileUri(imageList[i]);
                    } else {
                        if (mIsFromIssueImageActivity) {
                            PhotoBo photoBo = new PhotoBo();
                            tempUrl = imageList[i].split("-");
                            tempUrl = getMoreImageUrl(tempUrl);
                            photoBo.setLargeUrl(tempUrl[0]);
                            photoBo.setMiddleurl(tempUrl[1]);
                            photoBo.setSmallUrl(tempUrl[2]);
                            entity.setPhotoBo(photoBo);
                        } else if (!mIsFromIssueTwitterActivity) {
                            PhotoBo photoBo = new PhotoBo();
                            photoBo.setLargeUrl(imageList[i]);
                            entity.setPhotoBo(photoBo);
                        }

                    }
                    if (!TextUtils.isEmpty(localImageList[i])) {
                        if (localImageList[i].startsWith("file://")) {
                            entity.setLocalFileUri(localImageList[i]);
                        }
                    }

                    list.add(entity);
                }
                mIssueImageHelper.setPictureList(list, false);
                if (!mIsFromIssueTwitterActivity) {
                    mEditContent.setLayoutParams(mWrapParams);
                }
            }
            // A saved voice path turns on the laiba UI and restores the clip in the upload helper.
            // The length is shown only when it is at least 1.
            if (!TextUtils.isEmpty(voicepath)) {
                mIsLaibaChannel = true;
                mHasVoiceSub = true;
                mVoiceFilePath = voicepath;
                mIssueUploadVoiceHelper.setHasVoiceSub(true);
                mIssueUploadVoiceHelper.setVoiceFilepath(voicepath);
                mIssueUploadVoiceHelper.setVoiceTime(voiceTime);
                if (voiceTime >= 1) {
                    mPlayingVoiceTime.setVisibility(View.VISIBLE);
                    mPlayingVoiceTime.setText(String.valueOf(voiceTime) + '"');
                }
            }
            if (mIssueUploadVoiceHelper.hasVoiceSub()) {
                mIsRecorded = true;
                hideVoiceView();
                setVoiceViewStatusForDraft();
            }

            // The video area is shown for forum drafts outside the laiba and secret channels.
            // Other draft targets leave it as the layout set it.
            if (mEntity instanceof ForumModule) {
                if (mVideoInsertContainer != null) {
                    if (mIsSecretMicroBBS || mIsLaibaChannel) {
                        mVideoInsertContainer.setVisibility(View.GONE);
                    } else {
                        mVideoInsertContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (mVideoInsertContainer != null) {
                if (mIsSecretMicroBBS || mIsLaibaChannel) {
                    mVideoInsertContainer.setVisibility(View.GONE);
                } else {
                    mVideoInsertContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        // The body watcher is attached only after the state restore or the prefill, so restored or
        // prefilled text neither opens the contact picker nor marks the post as changed.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            mEditContent.addTextChangedListener(contentTextWatcher);
            initContentView(mEntity);

        } else {
            refreshData(mEntity);
            initContentView(mEntity);
            mEditContent.addTextChangedListener(contentTextWatcher);
            int request = getIntent().getIntExtra("PICTURE_SRC", -1);
            // The extra is removed so a recreated activity does not open the camera again. The
            // quit flag makes a cancelled capture close the screen.
            if (request != -1) {
                getIntent().removeExtra("PICTURE_SRC");
                mQuitWhenFailedToGetPicture = true;
                takePictureHelper.directTakePicture(9, request);
            }
            String topicName = getIntent().getStringExtra("constant_topic_name");
            // A topic name is prefilled as "#name#" only when the pound button is visible after
            // setViewByMode. The cursor moves to the end and the body limit is applied.
            if (topicName != null) {
                if (btnInsertPound != null && btnInsertPound.getVisibility() == View.VISIBLE) {
                    mEditContent.setText(POUND + topicName + POUND);
                    Spannable text = mEditContent.getText();
                    Selection.setSelection(text, text.length());
                    updateInputNum();
                }
            }
        }
    }

    private void refreshData(Entity entity) {
        // Only reply receivers prefill the body. Content with pictures goes through
        // getContentSpanable so image tokens show as placeholders, and the cursor moves to the
        // end.
        if (entity instanceof BBSReplyReceiver) {
            BBSReplyReceiver receiver = (BBSReplyReceiver) entity;
            String content = receiver.getContent();
            if (TextUtils.isEmpty(content)) {
                mEditContent.setText("");
            } else if (receiver.isHasPicture()) {
                try {
                    SpannableStringBuilder spanableString = getContentSpanable(content);
                    mEditContent.setText(spanableString);
                    mEditContent.setSelection(spanableString.length());
                    updateInputNum();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                mEditContent.setText(content);
                mEditContent.setSelection(content.length());
                updateInputNum();
            }
        }
    }

    protected void setViewByMode(Entity mEntity, int modeIssue, View notetitle,
                                 EditText title, EditText content) {
        // The title row is always hidden here. Subclasses override this method to show it.
        notetitle.setVisibility(View.GONE);
        content.requestFocus();

        int mVisibility;
        // Modes -1 and -2 show the draft save and draft box buttons. All other modes hide them.
        if (modeIssue == -1 || modeIssue == -2) {
            mVisibility = View.VISIBLE;
        } else {
            mVisibility = View.GONE;
        }
        if (btnDraft != null) {
            btnDraft.setVisibility(mVisibility);
        }

        if (btnDraftBox != null) {
            btnDraftBox.setVisibility(mVisibility);
        }

        int mInsertVisibility;
        // Modes 1 and 2 hide the image and pound buttons and show the forward row. The hint is set
        // only when the pound button ends up visible.
        if (modeIssue == 1 || modeIssue == 2) {
            mInsertVisibility = View.GONE;
        } else {
            mInsertVisibility = View.VISIBLE;
        }
        if (btnInsertImg != null) {
            btnInsertImg.setVisibility(mInsertVisibility);
        }

        if (btnInsertPound != null) {
            btnInsertPound.setVisibility(mInsertVisibility);
            if (btnInsertPound.getVisibility() == View.VISIBLE) {
                if (this.mIsFromIssueImageActivity) {
                    content.setHint(R.string.talk_image_hint);
                } else {
                    content.setHint(R.string.talk_hint);
                }
            }
        }
        if (mRlChooseForward != null) {
            mRlChooseForward.setVisibility((modeIssue == 2 || modeIssue == 1) ? View.VISIBLE : View.GONE);
        }
        if (mChooseForward != null) {
            // Mode 1 hides both the checkbox and its tip, while mode 2 shows the
            // forward-to-twitter tip.
            if (modeIssue == 1) {
                mChooseForward.setVisibility(View.GONE);
            }
        }
        if (mChooseForwardTip != null) {
            if (modeIssue == 2) {
                mChooseForwardTip.setText(R.string.chooseforwardtotwitter);
            } else if (modeIssue == 1) {
                mChooseForwardTip.setText(R.string.choosecommenttotwitter);
                mChooseForwardTip.setVisibility(View.GONE);
            }
        }

    }

    private void initContentView(Entity mEntity) {
        // Must run after initView and after mEntity is known, because the subclass upbar and the
        // category name both read the target.
        int modeIssue = getIssueMode();
        onUpdateUpbarView(modeIssue, upbarView, mEntity);
        setCategoryName(mCategoryChose, mEntity);
        setViewByMode(mEntity, modeIssue, llNoteTitle, mEditTitle, mEditContent);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Many views exist only in some of the three layouts, so optional ones are null-checked or
        // bound under the screen-type flags.
        mainView = (ResizeLinearLayout) findViewById(R.id.main);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        final View btnInsertPerson = findViewById(R.id.insert_at_person);
        if (null != btnInsertPerson) {
            btnInsertPerson.setOnClickListener(this);
        }
        final View btnJoinHottopic = findViewById(R.id.insert_join_hottopic);
        if (null != btnJoinHottopic) {
            btnJoinHottopic.setOnClickListener(this);
        }
        final View btnSelectSection = findViewById(R.id.publish_to_section);
        if (null != btnSelectSection) {
            btnSelectSection.setOnClickListener(this);
        }
        if (mIsFromIssueTwitterActivity) {
            this.btnAt = (ImageButton) findViewById(R.id.insert_at);
            this.btnAt.setOnClickListener(this);
        }
        this.btnQuick = (ImageButton) findViewById(R.id.insert_postquilkly);
        this.btnDraft = (ImageButton) findViewById(R.id.insert_draft);
        this.btnDraftBox = (ImageButton) findViewById(R.id.draftbox);
        this.btnInsertPound = (ImageButton) findViewById(R.id.insert_pound);
        // The keyboard toggle, vote button, vote badge and category chooser exist only in the full
        // layout.
        if (!mIsFromIssueTwitterActivity) {
            this.mKeyBoard = (ImageButton) findViewById(R.id.keyboard_icon);
            ImageButton btnInsertVote = (ImageButton) findViewById(R.id.insert_vote);
            mKeyBoard.setOnClickListener(this);
            btnInsertVote.setOnClickListener(this);
            mBtnVotePoint = (TextView) findViewById(R.id.insert_vote_point);
            if (mVoteBo != null) {
                mBtnVotePoint.setVisibility(View.VISIBLE);
                mBtnVotePoint.setText(String.valueOf(mVoteBo.getCount()));
            }
            mCategoryChose = findViewById(R.id.category_chose);
            mCategoryChose.setOnClickListener(this);
            mCategoryChose.setBackground(StyleUtils.getDrawable(this, R.drawable.category_chose_textview_bg, R.drawable.category_chose_textview_bg_night));
        }
        mMatchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mKeyBoard = (ImageButton) findViewById(R.id.keyboard_icon);
        ImageButton btnInsertVote = (ImageButton) findViewById(R.id.insert_vote);
        this.mBtnImgPoint = (TextView) findViewById(R.id.insert_img_point);
        this.btnInsertImg = (ImageButton) findViewById(R.id.insert_img);
        // The value set here is overwritten a few lines below, where the image button is hidden.
        // setViewByMode gives it its final state.
        btnInsertImg.setVisibility(isUploadImageSupported() ? View.VISIBLE : View.GONE);
        this.mImageUpload = (ImageView) findViewById(R.id.image);
        this.mImageUpload.setOnClickListener(this);
        this.mTipBubbleLayout = (BubbleLayout) findViewById(R.id.TipBubbleLayout);
        this.mBtnKeyboard = (ImageButton) findViewById(R.id.insert_keyboard);
        this.mTipBubbleLayout = (BubbleLayout) findViewById(R.id.TipBubbleLayout);
        this.llNoteTitle = (LinearLayout) findViewById(R.id.llnotetitle);
        this.mEditTitle = (EditText) findViewById(R.id.notetitle);
        this.mEditContent = (EditText) findViewById(R.id.content);
        // Replies to an author start with "@name" in the body.
        if (!TextUtils.isEmpty(mAuthorName)) {
            mEditContent.setText("@" + mAuthorName);
        }
        this.mRlChooseForward = (RelativeLayout) findViewById(R.id.rlchooseforward);
        this.mChooseForward = (ImageView) findViewById(R.id.iv_choosebtn);
        if (mChooseForward != null) {
            this.mChooseForward.setOnClickListener(this);
        }
        this.mChooseForwardTip = (TextView) findViewById(R.id.tv_forwardtip);
        this.mLeftInputNum = (TextView) findViewById(R.id.tv_leftinputnum);
        this.mRlContent = (LinearLayout) findViewById(R.id.issue_rlcontent);
        if (mRlContent != null) {
            mRlContent.setOnClickListener(this);
        }

        this.mLaibaVoiceBg = (ScrollView) findViewById(R.id.issue_record_bg);
        this.mLaibaMaikeBtn = (ImageButton) findViewById(R.id.insert_maike);
        this.mBtnMaikePoint = (ImageView) findViewById(R.id.insert_maike_point);
        this.mRecordBtn = (ImageView) findViewById(R.id.issue_record_btn);
        this.mPlayingBtn = (ImageView) findViewById(R.id.issue_playing_voice);
        this.mStopPlayBtn = (ImageView) findViewById(R.id.issue_stop_voice);
        this.mRecordPrompt = (TextView) findViewById(R.id.record_prompt);
        this.mPlayingVoiceTime = (TextView) findViewById(R.id.playing_voice_time);
        this.mRestartRecord = (TextView) findViewById(R.id.restart_record_voice);
        this.mRecordAnimView = (ImageView) findViewById(R.id.record_anim);

        mSelectedSectionTV = (TextView) findViewById(R.id.tv_section);
        mSelectedSectionIV = (ImageView) findViewById(R.id.section);

        mNotePicturePreview = (NotePicturePreview) findViewById(R.id.picture_preview_main);
        this.mEditTitle.getPaint().setFakeBoldText(true);

        this.btnQuick.setOnClickListener(this);
        this.btnDraft.setOnClickListener(this);
        this.btnInsertImg.setOnClickListener(this);
        this.mBtnKeyboard.setOnClickListener(this);
        this.mEditContent.setOnClickListener(this);
        this.mEditTitle.setOnClickListener(this);
        this.mLaibaMaikeBtn.setOnClickListener(this);
        this.mRestartRecord.setOnClickListener(this);
        this.mPlayingBtn.setOnClickListener(this);
        this.mStopPlayBtn.setOnClickListener(this);
        if (this.btnInsertPound != null) {
            this.btnInsertPound.setOnClickListener(this);
        }
        // The draft save and image buttons start hidden. setViewByMode shows them for the modes
        // that use them.
        this.btnDraft.setVisibility(View.GONE);
        this.btnInsertImg.setVisibility(View.GONE);

        if (this.btnDraftBox != null) {
            this.btnDraftBox.setOnClickListener(this);
            this.btnDraftBox.setVisibility(View.GONE);
        }

        // Title and body focus use their own handlers. onFocusChange, the listener shared with the
        // captions, handles only caption rows.
        mEditTitle.setOnFocusChangeListener((view, hasFocus) -> onTitleFocusChanged(view, hasFocus));
        // The activity itself watches the title. Its afterTextChanged enforces the title limit.
        mEditTitle.addTextChangedListener(this);
        mEditContent.setOnFocusChangeListener((view, hasFocus) -> onContentFocusChanged(view, hasFocus));
        if (!mIsFromIssueTwitterActivity) {
            // Only the full layout reacts to keyboard resizes, and it uses them to update the
            // keyboard toggle icon.
            mainView.setIResizeLinearLayoutListener((w, h, oldw, oldh) -> onKeyboardLayoutChanged(w, h, oldw, oldh));
        }
        // The laiba channel hides the vote and category controls, shows the mic, records while the
        // button is held, and sets the resize listener to adjustVoiceBackgroundHeight.
        if (mIsLaibaChannel) {
            btnInsertVote.setVisibility(View.GONE);
            mCategoryChose.setVisibility(View.GONE);
            showLaibaBtn();
            this.mRecordBtn.setOnTouchListener((view, event) -> onVoiceButtonTouch(view, event));
            mainView.setIResizeLinearLayoutListener((w, h, oldw, oldh) -> adjustVoiceBackgroundHeight(w, h, oldw, oldh));
        }

        // Image posts open the picture preview as soon as the screen starts.
        if (this.mIsFromIssueImageActivity) {
            showPicturePreview();
        }
        if ((this instanceof IssueQuestionActivity) || (this instanceof IssuePublishActivity)) {
            btnInsertVote.setVisibility(View.GONE);
        }
        // Applies the current day or night colours once at start.
        onNightModeChanged();
    }

    private void showLaibaBtn() {
        // The voice channel removes mention, quick reply, image and pound input and shows the mic
        // instead.
        if (mIsFromIssueTwitterActivity) {
            btnAt.setVisibility(View.GONE);
        }
        btnQuick.setVisibility(View.GONE);
        btnInsertImg.setVisibility(View.GONE);
        if (btnInsertPound != null) {
            btnInsertPound.setVisibility(View.GONE);
        }
        mLaibaMaikeBtn.setVisibility(View.VISIBLE);
    }

    private void onKeyboardLayoutChanged(int w, int h, int oldw, int oldh) {
        //如果软键盘被取下的时候
        if (h > oldh && !mIsFirst) {
            mKeyBoard.setImageResource(R.drawable.btn_issue_keyboard_off);
            mIsShowKeyBord = false;
        }
        mIsFirst = false;
    }

    private boolean onVoiceButtonTouch(View view, MotionEvent event) {
        // Pressing stops any playback and starts recording. Releasing or cancelling stops the
        // recorder only if recording actually began. Returning true keeps the gesture, so the up
        // and cancel events still arrive.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mAudioLocalManager != null) {
                    stopPlay();
                    startRecord();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsRecorded) {
                    if (mAudioLocalManager != null) {
                        stopRecord();
                    }
                }
                break;
            default:
                break;
        }
        return true;

    }

    private void adjustVoiceBackgroundHeight(int w, int h, int oldw, int oldh) {
        // The first time the layout shrinks, that is, the keyboard appears, the panel height
        // becomes screen height minus layout height minus status bar. For example, 1920 - 1100 -
        // 60 gives 760, so the panel can take the keyboard's place.
        if (h <= oldh) {
            if (mAboveHeight == 0) {
                mAboveHeight = h;
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int statusbarHeight = rect.top;
                // 获取屏幕的高度
                int screenHeight = ContextUtils.getScreenHeight(this);
                int popuHeight = screenHeight - h - statusbarHeight;
                mLaibaVoiceBg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, popuHeight));
            }
        }
    }

    /** 插入话题 */
    private void insertTextToContent(String pound) {
        // Inserts the placeholder at the cursor, or appends it, and then selects the part inside
        // the # marks. With the cursor at 4 and the 7-character placeholder, 5..10 is selected.
        // When appending, start equals the old length, so the selection still lands inside it.
        int start = mEditContent.getSelectionStart();
        int end = start + pound.length();
        Editable text = mEditContent.getEditableText();
        if (start >= 0 && start < text.length()) {
            text.insert(start, pound);
        } else {
            text.append(pound);
        }
        Selection.setSelection(mEditContent.getText(), start + 1, end - 1);
    }

    /** 当内容被改变时: condition比较 */
    private boolean isContentNeedSaveToDraft() {
        // Builds the same content JSON that saveDraftToDatabase writes, except that image keys are
        // always the large URL, and compares it with the stored draft. It returns false when
        // nothing is worth saving or an error occurs, and true when there is no stored draft yet
        // or anything differs.
        String content = mEditContent.getEditableText().toString();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(new JSONObject().put("content", content));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mIssueImageHelper != null) {
            List<IssueImageEntity> list = mIssueImageHelper.getPictureList();
            String imageKey = null;
            if (list != null) {
                int pics = list.size();
                if (pics > 0) {
                    for (int i = 0; i < pics; i++) {
                        IssueImageEntity entity = list.get(i);
                        String localImageUri = entity.getLocalFileUri();
                        PhotoBo photoBo = entity.getPhotoBo();
                        if (mPhotoHashMap.get(entity) != null) {
                            imageKey = mPhotoHashMap.get(entity).getLargeUrl();
                        } else if (photoBo != null) {
                            imageKey = photoBo.getLargeUrl();
                        } else if (localImageUri != null) {
                            imageKey = localImageUri;
                        }
                        if (!mIsFromIssueTwitterActivity) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(imageKey, mEntityWordTextMap.get(entity).getText().toString());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        String jsonContent = jsonArray.toString();

        String title = mEditTitle.getText().toString();
        try {
            // With no title, body, pictures or voice, only a changed vote makes the post worth
            // saving.
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
                if ((mIssueImageHelper == null || mIssueImageHelper.getPictureCount() <= 0)) {
                    if (mIssueUploadVoiceHelper == null || TextUtils.isEmpty(mIssueUploadVoiceHelper.getVoiceFilepath())) {
                        if (mVoteBo == null || !mVoteUpdated) {
                            return false;
                        }
                    }
                }
            }
            if (mDraftDatabaseId != null) {
                // Image paths are rebuilt with the same precedence as the draft save (uploaded,
                // own PhotoBo, local) so they match a stored path when nothing changed.
                Draft draft = DraftDataManager.getDraft(this, Integer.parseInt(mDraftDatabaseId));
                String imagePath = "";
                StringBuilder builder = new StringBuilder();
                if (mIssueImageHelper != null) {
                    List<IssueImageEntity> list = mIssueImageHelper.getPictureList();
                    if (list != null) {
                        int pictureCount = list.size();
                        if (pictureCount > 0) {
                            for (int i = 0; i < pictureCount; i++) {
                                IssueImageEntity entity = list.get(i);
                                String uri;
                                if (mPhotoHashMap.get(entity) != null) {
                                    uri = mPhotoHashMap.get(entity).getLargeUrl();
                                } else {
                                    if (entity.getPhotoBo() != null) {
                                        uri = entity.getPhotoBo().getLargeUrl();
                                    } else {
                                        uri = entity.getLocalFileUri();
                                    }
                                }
                                builder.append(uri);
                                builder.append(",");
                            }
                        }
                    }
                    imagePath = builder.toString();
                }
                // A saved clip counts even after the current one is cleared. voicepath then stays
                // "", so a removed recording (draft "a.amr", now none) compares as changed.
                int hasVoice = 0;
                String voicepath = "";
                if (mIssueUploadVoiceHelper != null) {
                    String voiceFilepath = mIssueUploadVoiceHelper.getVoiceFilepath();
                    if (voiceFilepath == null) {
                        if (draft.getVoicepath() != null) {
                            hasVoice = 1;
                        }
                    } else {
                        voicepath = voiceFilepath;
                        hasVoice = 1;
                    }
                }
                return !title.equals(draft.getTitle()) || !jsonContent.equals(draft.getContent())
                        || !imagePath.equals(draft.getImagepath())
                        || (hasVoice != 0 && !voicepath.equals(draft.getVoicepath()))
                        || mVoteUpdated;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onImageCloseClick(View view) {
        // view is a delete icon, tagged with its entity, that sits two levels inside its row. Its
        // caption is kept by moving it into the previous row's caption or, when the previous child
        // is not a row, onto the end of the body after a newline.
        LinearLayout imageLayout = (LinearLayout) view.getParent().getParent();
        IssueImageEntity closedEntity = (IssueImageEntity) view.getTag();
        StringBuilder builder = new StringBuilder(mEditContent.getText().toString());
        String word = mImageHashMap.get(view).getText().toString();
        int index = mRlContent.indexOfChild(imageLayout);
        if (mRlContent.getChildAt(index - 1) instanceof LinearLayout) {
            if (!TextUtils.isEmpty(word)) {
                EditText previousWordText = (EditText) mRlContent.getChildAt(index - 1).findViewById(R.id.et_issue_insert);
                StringBuilder previousWordBuilder = new StringBuilder(previousWordText.getText().toString());
                if (!TextUtils.isEmpty(previousWordBuilder)) {
                    previousWordBuilder.append("\n").append(word);
                } else {
                    previousWordBuilder.append(word);
                }
                previousWordText.setText(previousWordBuilder);
            }
        } else {
            if (!TextUtils.isEmpty(word)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append("\n").append(word);
                } else {
                    builder.append(word);
                }
                mEditContent.setText(builder);
            }
        }
        mRlContent.removeView(imageLayout);
        mImageHashMap.remove(view);
        // updateItemsView keeps the first three children as fixed content, so a count of 3 means
        // no picture rows remain and the body fills the space again.
        if (mRlContent.getChildCount() == 3 && !mIsFromIssueTwitterActivity) {
            mEditContent.setLayoutParams(this.mMatchParams);
        }
        if (!mIsFromIssueTwitterActivity) {
            // Rebuilds the helper's list with the current captions and uploaded PhotoBos. The
            // helper's list still includes the removed entity, which is reported through
            // CLICK_TYPE_DELETE just below.
            List<IssueImageEntity> list = new ArrayList<>();
            IssueImageEntity imageEntity;
            for (int k = 0; k < mIssueImageHelper.getPictureList().size(); k++) {
                imageEntity = mIssueImageHelper.getPictureList().get(k);
                imageEntity.setDescribe(mEntityWordTextMap.get(imageEntity).getText().toString());
                if (mPhotoHashMap.size() > 0) {
                    if (mPhotoHashMap.get(imageEntity) != null) {
                        imageEntity.setPhotoBo(mPhotoHashMap.get(imageEntity));
                    }
                }
                list.add(imageEntity);
            }
            mIssueImageHelper.setPictureList(list, true);
        }
        if (closedEntity != null && mOnPictureClickListener != null) {
            mOnPictureClickListener.onPictureClicked(closedEntity, CLICK_TYPE_DELETE);
        }
        hidePicturePreview();
        // Rescans mImageList and starts uploads for any picture still without a PhotoBo.
        upLoadPhoto(false);
    }

    /** 退出时的弹出框 */
    private boolean onReadyFinish(boolean finish) {
        // true hides the keyboard and lets the caller finish. false shows the save prompt and
        // returns false, and the prompt's own handler finishes the screen.
        if (finish) {
            hideKeyboard();
            return true;
        } else {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(R.string.issue_save_infomation);
            dialog.setOnDialogClickListener((dialog1, which) -> onSaveDraftDialogClick(dialog1, which));
            dialog.show();
            return false;
        }
    }

    protected void onClickPost() {
        // During playback the post waits: playback is stopped, and the stop or complete callback
        // runs issue() through mIsPosting.
        if (mAudioLocalManager != null && mAudioLocalManager.isPlaying()) {
            mIsPosting = true;
            mAudioLocalManager.stopPlay();
        } else {
            hideBottom();
            issue();
        }

    }

    /** 点击发表按钮 */
    private void issue() {
        // Validates, counts pictures, collects captions and uploaded photos, fills IssueData and
        // starts IssueReplyService. It returns early with a toast at each failed check.
        String title = mEditTitle.getText().toString();
        String content = mEditContent.getText().toString();

        if (check(title, content)) {
            return;
        }
        int pictureCount = 0;
        // The count comes from IssueImageHelper in multi-image mode, or is 0 or 1 from the
        // single-picture helper. More than 9 is rejected, and image posts need at least one.
        if (isUploadImageSupported()) {
            if (isArrowMutilImages()) {
                pictureCount = mIssueImageHelper.getPictureCount();
            } else if (takePictureHelper.hasPic()) {
                pictureCount = 1;
            }
            if (pictureCount > MAX_PICTURE_COUNT) {
                ContextUtils.showToast(this, getString(R.string.issuespicoverload, MAX_PICTURE_COUNT));
                return;
            }
            if (mIsFromIssueImageActivity && pictureCount < 1) {
                ContextUtils.showToast(this, getString(R.string.issue_image_no_pic));
                return;
            }
        }
        UserEventStatistics.stateNoteEvent(this, mIsSecretMicroBBS ? getString(R.string.stat_note_publish_microbbs) : (mIsLaibaChannel ? getString(R.string.stat_note_publish_secret_microbbs)
                : getString(R.string.stat_note_publish_note)));
        // Subclasses may override getIssueObject to change the target. The forum check below reads
        // the returned entity.
        IssueReplyService.IssueData data = getIssueObject(title, content, mEntity);
        Entity entity = data.getEntity();
        if (entity instanceof ForumModule) {
            ForumModule module = (ForumModule) entity;
            // The forum named by tushuo_forum accepts only posts that carry a picture.
            if (getResources().getString(R.string.tushuo_forum).equals(module.getName()) && pictureCount < 1) {
                ContextUtils.showToast(this, getString(R.string.issue_image_no_pic));
                return;
            }
        }

        List<IssueImageEntity> uploadImageEntity = mIssueImageHelper != null ? mIssueImageHelper.getPictureList() : new ArrayList<IssueImageEntity>();
        List<IssueImageEntity> list = new ArrayList<>();

        List<PhotoBo> tempPhotoList = new ArrayList<>();
        IssueImageEntity imageEntity;
        // For each picture that has a caption row, the caption is copied. The uploaded PhotoBo is
        // preferred, marked with status 2 and attached, or else the entity's own PhotoBo is used.
        // Pictures with neither are left out of tempPhotoList.
        for (int i = 0; i < uploadImageEntity.size(); i++) {
            imageEntity = uploadImageEntity.get(i);
            EditText wordEdit = mEntityWordTextMap.get(imageEntity);
            if (wordEdit != null) {
                imageEntity.setDescribe(wordEdit.getText().toString());
                PhotoBo photo = mPhotoHashMap.get(imageEntity);
                if (photo != null) {
                    photo.setDescribe(imageEntity.getDescribe());
                    tempPhotoList.add(photo);
                    imageEntity.setUploadStatus(2);
                    imageEntity.setPhotoBo(photo);
                } else {
                    if (imageEntity.getPhotoBo() != null) {
                        PhotoBo photoBo = imageEntity.getPhotoBo();
                        photoBo.setDescribe(imageEntity.getDescribe());
                        tempPhotoList.add(photoBo);
                    }
                }
            }
            list.add(imageEntity);
        }
        // Non-twitter posts wait until every picture is uploaded. For example, 3 pictures with 2
        // uploaded gives 2 < 3, which shows the toast and stops.
        if (!mIsFromIssueTwitterActivity && tempPhotoList.size() < uploadImageEntity.size()) {
            Toast.makeText(this, R.string.uploadpictoastfaile, Toast.LENGTH_LONG).show();
            return;
        }
        if (mIssueImageHelper != null) {
            data.setImageEntity(list);
        }
        data.setVoiceFilePath(mVoiceFilePath);
        if (!mIsFromIssueTwitterActivity) {
            data.setUploadPictures(tempPhotoList);
        }
        data.setVoiceBo(mVoiceBo);
        data.setVoteBo(mVoteBo);
        data.setIssueMode(getIssueMode());
        data.setIsForwardToTwitter(mIsForwardToTwitter);
        data.setDraftDatabaseId(mDraftDatabaseId);
        if (mCheckVideoIds != null && !mCheckVideoIds.isEmpty()) {
            List<String> videoIds = new ArrayList<>();
            for (LiveVideoEntity videoEntity : mCheckVideoIds) {
                videoIds.add(videoEntity.getVideoId());
            }
            data.setVideoIds(videoIds);
        }
        // The length is the manager's last recording time, or 0 when there is no manager.
        int voiceTime = mAudioLocalManager != null ? mAudioLocalManager.getRecordTime() : 0;
        data.setVoiceTime(voiceTime);
        if (mIsFromIssueImageActivity) {
            data.setSubItem("图说");
        }
        final Intent intent = new Intent(this, IssueReplyService.class);
        intent.putExtra("isUploadImageSupported", isUploadImageSupported());
        intent.putExtra("mIsSeretbulu", mIsSecretMicroBBS);
        intent.putExtra("mIsPublicBulu", mIsLaibaChannel);
        intent.putExtra("mIsImageIssue", mIsFromIssueImageActivity);
        intent.putExtra("SERVICE_DATA", data);
        // The service is told where the post came from: a question post (sub item set by a
        // subclass), a publish screen, or a normal issue, which also carries the last upload
        // error.
        if ("问答".equals(data.getSubItem())) {
            intent.putExtra("isFromQA", true);
        } else if (mIsFromPublish) {
            intent.putExtra("isFromPublish", true);
        } else if (!mIsFromIssueTwitterActivity) {
            intent.putExtra("isFromIssue", true);
            intent.putExtra("ERROR_MESSAGE", message);
        }
        // The dialog appears when the screen is neither twitter-style nor laiba, or is an image
        // post. IssueReceiver applies the same condition before dismissing it.
        if (!mIsFromIssueTwitterActivity && !mIsLaibaChannel || mIsFromIssueImageActivity) {
            showIssueProgress(this, getResources().getString(R.string.load_issue));
        }
        startService(intent);
        // Twitter and laiba screens close at once. Others stay open until IssueEditFinishEvent
        // arrives.
        if (this instanceof IssueTwitterActivity || mIsLaibaChannel) {
            finish();
        }
    }

    protected IssueReplyService.IssueData getIssueObject(String title, String content, Entity entity) {
        // Default payload of content, title and target. Subclasses override this to add their own
        // fields.
        IssueReplyService.IssueData data = new IssueReplyService.IssueData(content);
        data.setTitle(title);
        data.setEntity(entity);
        return data;
    }

    /**
     * Hook for subclasses that show the target name. The default does nothing.
     */
    protected void setCategoryName(TextView mCategoryChose, Entity entity) {

    }

    protected abstract void onUpdateUpbarView(int modeIssue, UpbarView mTopView, Entity mEntity);

    private void startForumSelectorActivity() {
        // Passes the collected modules, which may still be empty if the background fetch has not
        // finished.
        Intent intent = new Intent(this, ForumSelectorActivity.class);
        intent.putExtra("constant_forum_flag", (Serializable) mCollectedCategory);
        startActivityForResult(intent, REQUEST_CODE_SELECT_FORUM);
    }

    /** 后台获取用户收藏的版块 */
    private void getColletModuleList() {
        // Runs the fetch on an io thread with no subscriber callbacks. Its only effect is filling
        // mCollectedCategory.
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        Observable.create(emitter -> fetchCollectedModules(loginUser, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    private void fetchCollectedModules(User user, ObservableEmitter<Object> emitter) throws Exception {
        // A successful result replaces the list contents. A failed or null result keeps the
        // earlier list, and the emitter always completes.
        ClientRecvObject result = MarkConnector.getCollectModuleList(this, user);
        if (result != null && result.isSuccess()) {
            List<ForumModule> modules = (List<ForumModule>) result.getClientData();
            if (modules != null) {
                mCollectedCategory.clear();
                mCollectedCategory.addAll(modules);
            }
        }
        emitter.onComplete();
    }

    /** 是否支持图片多选 */
    protected boolean isArrowMutilImages() {
        // Hook for multi-picture mode, which the default enables. Turning it off switches to the
        // single picture shown in mImageUpload.
        return true;
    }

    protected boolean isUploadImageSupported() {
        // Hook deciding whether pictures are counted and checked in issue() and shown in initView.
        // The default enables them.
        return true;
    }

    protected int getIssueMode() {
        // Hook returning the issue mode used by setViewByMode, hidePicturePreview and the
        // quick-reply draft merge. The default is -1.
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the picture-mode keyboard button is showing, the keyboard is hidden 500 ms after
        // resuming so the returning window does not reopen it.
        if (this.mBtnKeyboard != null && this.mBtnKeyboard.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "onResume");
            mHandler.postDelayed(mHideKeyBoardRunnable, 500L);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Helpers are restored before super, which restores the view text. The body is then parsed
        // again so its image tokens show as placeholder spans.
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
        String content = mEditContent.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            try {
                SpannableStringBuilder spanableString = getContentSpanable(content);
                mEditContent.setText(spanableString);
                mEditContent.setSelection(spanableString.length());
                updateInputNum();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and clears picture and voice helper data.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.takePictureHelper != null) {
            this.takePictureHelper.clearPicture();
        }
        if (mIssueUploadVoiceHelper != null) {
            mIssueUploadVoiceHelper.resetData();
        }
        unregisterReceiver(mIssueReceiver);
    }

    private void retryImageUpload(IssueImageEntity mEntity, LinearLayout mReloadLayout) {
        // Worker-thread wrapper for the first retry. Any error text becomes the message sent with
        // the next post.
        String result = sendImage(mEntity, mReloadLayout, false);
        if (!TextUtils.isEmpty(result)) {
            message = result;
        }
    }

    private void uploadImageInBackground(IssueImageEntity mEntity, LinearLayout mReloadLayout) {
        // Worker-thread wrapper for later retries, behaving exactly like retryImageUpload.
        String result = sendImage(mEntity, mReloadLayout, false);
        if (!TextUtils.isEmpty(result)) {
            message = result;
        }
    }

    /** 上传图片 */
    public String sendImage(IssueImageEntity mEntity, LinearLayout mReloadLayout, boolean isBackGround) {
        // Runs on worker threads. It uploads the cached copy of one picture and updates its row on
        // the UI thread. It returns the error text, or null after storing the PhotoBo in
        // mPhotoHashMap.
        PhotoBo bo;
        CircleProgressIndicatorView indicator;
        TextView reload;
        RelativeLayout reloadLayout;
        String fileUri = mEntity.getLocalFileUri();
        // Decoding matches the key setImage used when it displayed the same URI, so the disk-cache
        // lookup below finds the file.
        if (fileUri.startsWith("file://")) {
            try {
                fileUri = URLDecoder.decode(fileUri);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (mReloadLayout != null) {
            indicator = (CircleProgressIndicatorView) mReloadLayout.findViewById(R.id.av_indicator);
            reload = (TextView) mReloadLayout.findViewById(R.id.tv_reload);
            reloadLayout = (RelativeLayout) mReloadLayout.findViewById(R.id.rl_reload);
        } else {
            // With no row given, the row comes from mUploadHashMap, so the entity must already
            // have one from addImageViewAtIndex.
            indicator = (CircleProgressIndicatorView) mUploadHashMap.get(mEntity).findViewById(R.id.av_indicator);
            reload = (TextView) mUploadHashMap.get(mEntity).findViewById(R.id.tv_reload);
            reloadLayout = (RelativeLayout) mUploadHashMap.get(mEntity).findViewById(R.id.rl_reload);
        }
        // Uploads the file the image loader cached when setImage displayed the picture, which is
        // why setImage caches on disk.
        final String localImageUri = ImageLoaderUtils.createImageLoader(getApplicationContext()).getDiskCache().get(fileUri).getPath();
        if (isBackGround) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The picture's rotation angle is read from the cached file and sent with the upload.
        int degree = PictureUtils.getPictureDegree(localImageUri);
        bo = FileUploadHelper.uploadPicture(this, mLoginUser, localImageUri, degree, progress -> {
        }, mIsSecretMicroBBS);
        Log.v(TAG, "" + bo);
        // No PhotoBo means the upload failed outright. After a short pause the row shows its first
        // retry state.
        if (bo == null) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> showFirstReloadError(indicator, reloadLayout, reload, mEntity, mReloadLayout));
            return getString(R.string.uploadpicfailed);
        } else {
            // A PhotoBo carrying a ClientRecvObject is a server error. The returned text is the
            // upload-failed string, a dash, and the server message.
            ClientRecvObject recvObject = bo.getClientRecvObject();
            if (recvObject != null) {
                String error = getString(R.string.uploadpicfailed) + "-" + recvObject.getMessage();
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(() -> showImageUploadError(indicator, reload, reloadLayout, mEntity, mReloadLayout));
                return error;
            }
        }
        runOnUiThread(() -> {
            indicator.hide();
            reloadLayout.setVisibility(View.INVISIBLE);
            reload.setVisibility(View.INVISIBLE);
        });
        // Only successful uploads are recorded. issue() and the draft code treat entities missing
        // from this map as not uploaded.
        mPhotoHashMap.put(mEntity, bo);
        return null;
    }

    /** 保存草稿 */
    private void saveDraft(final boolean isShowDialog) {
        // The text is read on the UI thread, and the database write then runs on a worker thread.
        // Empty posts with no pictures, voice or vote change are refused with a toast.
        final String content = this.mEditContent.getEditableText().toString();
        final String title = this.mEditTitle.getText().toString();
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
            if ((this.mIssueImageHelper == null || this.mIssueImageHelper.getPictureCount() <= 0)
                    && (this.mIssueUploadVoiceHelper == null
                    || TextUtils.isEmpty(this.mIssueUploadVoiceHelper.getVoiceFilepath()))
                    && !this.mVoteUpdated) {
                ContextUtils.showToast(this, R.string.contentrequest);
                return;
            }
        }

        new Thread(() -> saveDraftToDatabase(content, isShowDialog)).start();
    }

    @Override
    public void onBackPressed() {
        // Changed content prompts to save. Otherwise, or on reply screens, the screen simply
        // closes.
        if (!mIsReplyTwitter && isContentNeedSaveToDraft()) {
            onReadyFinish(false);
        } else {
            if (onReadyFinish(true)) {
                finish();
            }
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int type, String name) {
        // Upbar button type 1 posts and type 0 leaves, with the same save prompt as the back key.
        if (type == 1) {
            onClickPost();
        } else if (type == 0) {
            if (!mIsReplyTwitter && isContentNeedSaveToDraft()) {
                onReadyFinish(false);
            } else if (onReadyFinish(true)) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Routes every click from buttons, fields and picture rows wired to this activity.
        int id = view.getId();
        if (id == R.id.insert_img) {
            Log.v(TAG, "点击发送图片");
            // Twitter-style screens show their inline preview instead of opening the gallery.
            if (mIsFromIssueTwitterActivity) {
                showPicturePreview();
                return;
            }
            if (mIssueImageHelper.getPictureCount() == MAX_PICTURE_COUNT) {
                Toast.makeText(this, R.string.maxpicturetips, Toast.LENGTH_LONG).show();
                return;
            }
            // Without storage permission the request is made with code 1020.
            // onRequestPermissionsResult then carries on with preparePicturePreview.
            if (!PermissionUtil.checkAndRequestPermission("android.permission.WRITE_EXTERNAL_STORAGE", this, 1020)) {
                return;
            }
            preparePicturePreview();
        } else if (id == R.id.insert_keyboard) {
            // Non-twitter screens reopen the gallery. Twitter-style screens swap back to the
            // keyboard.
            if (mIsFromIssueTwitterActivity) {
                mBtnKeyboard.setImageResource(R.drawable.pic_icon);
            }
            if (!mIsFromIssueTwitterActivity) {
                startGalleryExActivity();
            } else {
                hideVoiceView();
                showKeyboard();
            }
            hidePicturePreview();
        } else if (id == R.id.publish_to_section) {
            if (!mEditContent.isFocused()) {
                mEditContent.requestFocus();
            }
            UserEventStatistics.stateIssueEvent(this, R.string.stat_issue_plus_image_selversion);
            Intent intent = new Intent(this, SectionSelectActivity.class);
            intent.putExtra("constant_forumname", mSelectedSection);
            intent.putExtra("constant_issuetype", "tushuo");
            startActivityForResult(intent, REQUEST_CODE_SELECT_SECTION);
        } else if (id == R.id.insert_at_person) {
            if (!mEditContent.isFocused()) {
                mEditContent.requestFocus();
            }
            startActivityForResult(new Intent(this, MultiContactSelectActivity.class), REQUEST_CODE_SELECT_CONTACT);
        } else if (id == R.id.insert_join_hottopic) {
            UserEventStatistics.stateIssueEvent(this, R.string.stat_issue_image_hottopic);
            if (!mEditContent.isFocused()) {
                mEditContent.requestFocus();
            }
            startActivityForResult(new Intent(this, HottopicSelectActivity.class), REQUEST_CODE_SELECT_HOT_TOPIC);
        } else if (id == R.id.insert_at) {
            if (!mEditContent.isFocused()) {
                mEditContent.requestFocus();
            }
            startActivityForResult(new Intent(this, ContactSelectActivity.class), REQUEST_CODE_SELECT_CONTACT);
        } else if (id == R.id.insert_postquilkly) {
            startActivityForResult(new Intent(this, QuickReplyActivity.class), REQUEST_CODE_SELECT_QUICK_REPLY);
        } else if (id == R.id.insert_draft) {
            saveDraft(true);
            UserEventStatistics.stateMyEvent(this, R.string.stat_publish_save_draft);
        } else if (id == R.id.image) {
        } else if (id == R.id.iv_delete) {
            showDeleteDialog(view);
        } else if (id == R.id.rl_indicator) {
            // Tapping a row's progress area only hides the keyboard.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (id == R.id.image) {
            if (noteMoreWindow == null) {
                if (!takePictureHelper.hasPic()) {
                    return;
                }
                noteMoreWindow = new NoteMoreWindow(this, 4, this);
            }
            if (!noteMoreWindow.isShowing()) {
                if (!takePictureHelper.hasPic()) {
                    return;
                }
                noteMoreWindow.show(mImageUpload);
            } else {
                noteMoreWindow.dismiss();
            }
        } else if (id == R.id.draftbox) {
            Intent intent = new Intent(this, QuickReplyActivity.class);
            intent.putExtra("DRAFT", 1);
            startActivityForResult(intent, REQUEST_CODE_SELECT_QUICK_REPLY);
        } else if (id == R.id.insert_maike) {
            showVoiceView();
        } else if (id == R.id.notetitle || id == R.id.content || id == R.id.et_issue_insert) {
            hideVoiceView();
            hidePicturePreview();
            if (mTipBubbleLayout != null) {
                mTipBubbleLayout.setVisibility(View.GONE);
            }
            if (!mIsFromIssueTwitterActivity) {
                mKeyBoard.setImageResource(R.drawable.btn_issue_keyboard_on);
                mIsShowKeyBord = true;
            }
        } else if (id == R.id.rlcontent) {
            mEditContent.requestFocus();
            showKeyboard();
            hideVoiceView();
            hidePicturePreview();
            if (!mIsFromIssueTwitterActivity) {
                mKeyBoard.setImageResource(R.drawable.btn_issue_keyboard_on);
                mIsShowKeyBord = true;
            }
        } else if (id == R.id.restart_record_voice) {
            NoteReplyInputBar.showRestartRecordVoiceDialog(this, (dialog, which) -> onRestartRecordDialogClick(dialog, which));
        } else if (id == R.id.issue_playing_voice) {
            // Plays the accepted clip and starts the panel animation. playStop or playCompelete
            // stops the animation.
            mAudioLocalManager.startPlayDire(mIssueUploadVoiceHelper.getVoiceFilepath());
            startRecordAnim();
        } else if (id == R.id.issue_stop_voice) {
            stopPlay();
        } else if (id == R.id.insert_pound) {
            insertTextToContent(DOUBLE_POUND);
        } else if (id == R.id.iv_choosebtn) {
            // Flips the shared forward flag and its checkbox image.
            if (mIsForwardToTwitter) {
                mIsForwardToTwitter = false;
                mChooseForward.setImageResource(R.drawable.select_box_normal);
            } else {
                mIsForwardToTwitter = true;
                mChooseForward.setImageResource(R.drawable.select_box_selected);
            }
        } else if (id == R.id.keyboard_icon) {
            // Toggles the keyboard according to mIsShowKeyBord, not the real keyboard state.
            // onKeyboardLayoutChanged keeps that flag in step.
            if (mIsShowKeyBord) {
                hideKeyboard();
                mIsShowKeyBord = false;
                mKeyBoard.setImageResource(R.drawable.btn_issue_keyboard_off);
            } else {
                showKeyboard();
                mIsShowKeyBord = true;
                mKeyBoard.setImageResource(R.drawable.btn_issue_keyboard_on);
            }
        } else if (id == R.id.insert_vote) {
            if (!mEditContent.isFocused()) {
                mEditContent.requestFocus();
            }
            // The vote editor receives the current vote, or null for a new one.
            Intent intent = new Intent(this, VoteEditActivity.class);
            intent.putExtra("constant_vote", mVoteBo);
            startActivityForResult(intent, REQUEST_CODE_SELECT_VOTE);
        } else if (id == R.id.category_chose) {
            startForumSelectorActivity();
        }
    }

    /**
     * Asks before removing a picture. Only button 1 in onDeleteImageDialogClick removes it.
     */
    private void showDeleteDialog(final View view) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.delete_image_title);
        dialog.setOnDialogClickListener((dialog1, which) -> onDeleteImageDialogClick(view, dialog1, which));
        dialog.show();
    }

    private void onDeleteImageDialogClick(View view, DialogInterface dialog, int which) {
        if (which == 1) {
            onImageCloseClick(view);
        }
    }

    public void addImageViewAtIndex(int index, IssueImageEntity entity) {
        // Registers the row for sendImage, binds the picture through the fields createImageLayout
        // just set, and then inserts the row.
        LinearLayout imageLayout = createImageLayout(entity);
        mUploadHashMap.put(entity, imageLayout);
        setImage(entity, imageLayout);
        mRlContent.addView(imageLayout, index);
    }

    /** 创建单个图片布局 */
    private LinearLayout createImageLayout(IssueImageEntity mEntity) {
        // Inflates one picture row, gives it the next tag, and wires its caption field to this
        // activity's key, focus, click and text listeners. It also stores the row's progress
        // widgets in fields that setImage reads next.
        LinearLayout mReloadLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_issue_picture, null);
        mReloadLayout.setTag(this.mViewTagIndex++);
        ImageView mDeleteImage = (ImageView) mReloadLayout.findViewById(R.id.iv_delete);
        EditText mWordText = (EditText) mReloadLayout.findViewById(R.id.et_issue_insert);

        mRlReload = (RelativeLayout) mReloadLayout.findViewById(R.id.rl_reload);
        tvReload = (TextView) mReloadLayout.findViewById(R.id.tv_reload);
        indicator = (CircleProgressIndicatorView) mReloadLayout.findViewById(R.id.av_indicator);
        indicator.setIndicator(new CircularIndicator());
        mReloadLayout.findViewById(R.id.rl_indicator).setOnClickListener(this);


        mWordText.setOnFocusChangeListener(this);
        mWordText.setOnKeyListener(this);
        mWordText.setOnClickListener(this);
        mWordText.setTextColor(this.getResources().getColor(StyleUtils.getMainColorRes(this)));
        mWordText.addTextChangedListener(this.contentTextWatcher);
        this.mImageHashMap.put(mDeleteImage, mWordText);
        mEntityWordTextMap.put(mEntity, mWordText);

        // While building from a draft, the caption is looked up by the image key saved with it:
        // the large URL when there is a PhotoBo, or else the local URI.
        if (mIsFromDraft) {
            String imageName;
            if (mEntity.getPhotoBo() != null) {
                imageName = mEntity.getPhotoBo().getLargeUrl();
            } else {
                imageName = mEntity.getLocalFileUri();
            }

            String word = null;
            try {
                String message = mDraft.getContent();
                JSONArray jsonarray = new JSONArray(message);
                JSONObject jos;
                for (int i = 0; i < jsonarray.length(); i++) {
                    jos = jsonarray.getJSONObject(i);
                    // If several objects carry the same key, the last one wins.
                    if (jos.has(imageName)) {
                        word = jos.optString(imageName);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty caption shows the insert-word icon as a hint, and a non-empty caption
            // clears it.
            if ("".equals(word)) {
                Drawable drawable = this.getResources().getDrawable(R.drawable.item_insert_word);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mWordText.setCompoundDrawables(drawable, null, null, null);
            } else {
                mWordText.setText(word);
                mWordText.setCompoundDrawables(null, null, null, null);
            }
        } else {
            // Outside drafts the caption comes from the entity's description, which
            // preparePicturePreview and issue() keep current.
            mWordText.setText(mEntity.getDescribe());
            if ("".equals(mWordText.getText().toString())) {
                Drawable drawable = this.getResources().getDrawable(R.drawable.item_insert_word);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mWordText.setCompoundDrawables(drawable, null, null, null);
            } else {
                mWordText.setCompoundDrawables(null, null, null, null);
            }
        }
        mDeleteImage.setTag(mEntity);
        mDeleteImage.setOnClickListener(this);
        return mReloadLayout;
    }

    private void setImage(final IssueImageEntity mEntity, LinearLayout mReloadLayout) {
        ImageView mImageView = (ImageView) mReloadLayout.findViewById(R.id.issue_image);
        // Types 6, 7, 8, 9 and 11 show fixed button drawables, type 10 shows a video thumbnail,
        // and every other type is treated as a picture.
        switch (mEntity.getType()) {
            case 6:
            case 11:
                mImageView.setImageResource(R.drawable.selector_btn_issue_pic_add_day);
                break;
            case 7:
                mImageView.setImageResource(R.drawable.btn_issue_photo);
                break;
            case 8:
                mImageView.setImageResource(R.drawable.btn_issue_album);
                break;
            case 9:
                mImageView.setImageResource(R.drawable.btn_issue_ralvonex_album);
                break;
            case 10:
                mImageView.setImageResource(R.drawable.picloaddefault);
                ImageLoaderUtils.createImageLoader(this).displayImage(mEntity.getLiveVideoEntity().getThumbUrl(), mImageView, mOptions);
                break;
            default:
                mImageView.setImageResource(R.drawable.picloaddefault);
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
                ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(this);
                // An uploaded picture shows its local file when known, or else its remote large
                // image cropped. Its progress widgets are hidden.
                if (mEntity.getPhotoBo() != null) {
                    if (mEntity.getLocalFileUri() != null) {
                        String localUri = mEntity.getLocalFileUri();
                        if (localUri.startsWith("file://")) {
                            try {
                                localUri = URLDecoder.decode(localUri);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        imageLoader.displayImage(localUri, mImageView, mOptions);
                    } else {
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageLoader.displayImage(mEntity.getPhotoBo().getLargeUrl(), mImageView, mOptions);
                    }
                    mRlReload.setVisibility(View.INVISIBLE);
                    indicator.hide();
                    tvReload.setVisibility(View.INVISIBLE);
                } else {
                    // A picture that is not uploaded yet shows the spinner and its local file.
                    // Displaying it also puts the file in the disk cache that sendImage reads.
                    if (mEntity.getLocalFileUri() != null) {
                        mRlReload.setVisibility(View.VISIBLE);
                        indicator.setIndicator(new CircularIndicator());
                        indicator.show();
                        tvReload.setVisibility(View.INVISIBLE);
                        String localUri = mEntity.getLocalFileUri();
                        if (localUri.startsWith("file://")) {
                            try {
                                localUri = URLDecoder.decode(localUri);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        imageLoader.displayImage(localUri, mImageView, mOptions);
                    }
                }
                break;
        }
    }

    public void updateCheckedVideos(LiveVideoEntity liveVideoEntity) {
        // Removes the first chosen video with the same thumbnail URL. Returning right after the
        // removal keeps the for-each loop from going on over the changed list.
        if (mCheckVideoIds != null && !mCheckVideoIds.isEmpty()) {
            for (LiveVideoEntity tempEntity : mCheckVideoIds) {
                if (tempEntity.getThumbUrl().equals(liveVideoEntity.getThumbUrl())) {
                    mCheckVideoIds.remove(tempEntity);
                    return;
                }
            }
        }
    }

    public void onEventAsync(IssueReplyService.IssueData data) {
        // Delivered by EventBus on a background thread. It keeps the draft id reported with the
        // service data so later saves target it.
        mDraftDatabaseId = data.getDraftDatabaseId();
    }

    public void onEventMainThread(IssueEditFinishEvent event) {
        // Closes every screen except plain twitter ones. When event.isIssue is false and the
        // screen was not opened from quick reply, QuickReplyActivity opens first. Messages
        // containing "审核" are shown as a toast.
        if (!mIsFromIssueTwitterActivity || mIsFromIssueImageActivity) {
            if (!event.isIssue && !mIsFromQuickReply) {
                startActivity(new Intent(this, QuickReplyActivity.class));
            }
            if (event.message != null && event.message.contains("审核")) {
                Toast.makeText(getApplicationContext(), event.message, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    public void onEventMainThread(SearchResultEvent event) {
        // Acts only for events that start a post from search. The chosen forum becomes the target,
        // created or updated the same way as in the forum picker result.
        if (event.isStartIssueFromSearch) {
            String atName = event.atName;
            String atId = event.atId;
            if (mEntity == null) {
                ForumModule forumModule = new ForumModule();
                forumModule.setId(atId);
                forumModule.setName(atName);
                forumModule.setChannelName(atName);
                mEntity = forumModule;
            } else if (mEntity instanceof ForumModule) {
                ((ForumModule) mEntity).setName(atName);
                ((ForumModule) mEntity).setId(atId);
            }
            setCategoryName(mCategoryChose, mEntity);
            showKeyboard();
        }
    }

    @Override
    public void onNightModeChanged() {
        // Recolours the shared views for the current day or night style. The mic icon follows the
        // user configuration, with the day icon used when there is none.
        this.upbarView.onNightModeChanged();
        this.mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        this.mLaibaVoiceBg.setBackgroundColor(this.getResources()
                .getColor(StyleUtils.getGapViewBgRes(this)));
        this.mPlayingVoiceTime.setTextColor(this.getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
        this.mRecordPrompt.setTextColor(this.getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
        this.mRestartRecord.setTextColor(this.getResources().getColor(R.color.common_light_blue));
        if (this.mNotePicturePreview != null) {
            this.mNotePicturePreview.onNightModeChanged();
        }
        if (this.mChooseForwardTip != null) {
            this.mChooseForwardTip.setTextColor(this.getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
        }
        if (this.mLeftInputNum != null) {
            this.mLeftInputNum.setTextColor(this.getResources().getColor(StyleUtils.getSecondaryColorRes(this)));
        }
        this.mEditTitle.setTextColor(this.getResources().getColor(StyleUtils.getDateColorRes(this)));
        this.mEditTitle.setHintTextColor(this.getResources().getColor(StyleUtils.getMyTabAboutMeColorRes(this)));
        this.mEditContent.setHintTextColor(this.getResources().getColor(StyleUtils.getMyTabAboutMeColorRes(this)));
        this.mEditContent.setTextColor(this.getResources().getColor(StyleUtils.getDateColorRes(this)));

        final UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils
                .getConfig(this);
        if (config != null && config.isNightMode()) {
            mLaibaMaikeBtn.setImageResource(R.drawable.btn_issue_maike_night);
        } else {
            mLaibaMaikeBtn.setImageResource(R.drawable.btn_issue_maike);
        }
        onNightModeChangedCoverView();
    }

    public void setDate(List<IssueImageEntity> date) {
        // Sets the list that upLoadPhoto and updateItemsView read.
        this.mImageList = date;
    }

    public void updateItemsView() {

        // Removes every child after the first three, then adds one row per picture in list order.
        // For example, with 5 children, indices 4 and 3 are removed. Clearing mIsFromDraft means
        // draft captions are read only on the first build.
        if (mRlContent != null) {
            for (int i = this.mRlContent.getChildCount() - 1; i > 2; i--) {
                this.mRlContent.removeViewAt(i);
            }

            int num = 0;
            if (this.mImageList != null) {
                num = this.mImageList.size();
            }
            for (int i = 0; i < num; i++) {
                IssueImageEntity entity = this.mImageList.get(i);
                addImageViewAtIndex(this.getLastIndex(), entity);
            }

            this.mIsFromDraft = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the screen is no longer visible.
        if (mAudioLocalManager != null && mAudioLocalManager.isPlaying()) {
            mAudioLocalManager.stopPlay();
        }
    }

    @Override
    public void onCommand(int cmd, String data) {
        // Commands 21 and 22 rotate the single picture by -90 and 90 degrees, which is refused
        // once it is uploaded. Command 24 removes it.
        if (cmd == 21) {
            if (takePictureHelper.getPictureUploadPhotoBo() != null) {
                ContextUtils.showToast(this, R.string.turnisforbidden);
                return;
            }
            this.takePictureHelper.rotate(-90);
        } else if (cmd == 22) {
            if (takePictureHelper.getPictureUploadPhotoBo() != null) {
                ContextUtils.showToast(this, R.string.turnisforbidden);
                return;
            }
            this.takePictureHelper.rotate(90);
        } else if (cmd == 24) {
            this.takePictureHelper.clearPicture();
        }
    }

    /** 获取上送字数的数量 */
    private long calculateLength(CharSequence c) {
        // Characters with codes 1 to 126 count half and all others count one, and the total is
        // rounded. For example, "abc中文" gives 1.5 + 2 = 3.5, which rounds to 4.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // On caption fields, a pressed delete key may merge or remove the row before it. Returning
        // false lets the field still delete normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                onBackspacePress((EditText) view);
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Any field using this listener becomes the mention target when it gains focus.
        if (hasFocus) {
            mEditTextView = (EditText) view;
        }
        // While a caption is focused its hint icon is hidden. When focus leaves, the icon returns
        // if the caption is empty.
        if (view.getId() == R.id.et_issue_insert) {
            EditText temp = (EditText) view;
            if (hasFocus) {
                hideVoiceView();
                if (mLeftInputNum != null) {
                    mLeftInputNum.setText((String.valueOf(CONTENT_LENGTH_MAX)));
                }
                hidePicturePreview();
                temp.setCompoundDrawables(null, null, null, null);
                mEditTextView = (EditText) view;
            } else {
                if ("".equals(temp.getText().toString())) {
                    Drawable drawable = this.getResources().getDrawable(
                            R.drawable.item_insert_word);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    temp.setCompoundDrawables(drawable, null, null, null);
                } else {
                    temp.setCompoundDrawables(null, null, null, null);
                }
                view.clearFocus();
            }
        }
    }

    private void onBackspacePress(EditText mEdit) {
        // Runs only with the cursor at 0. It looks at the child just before this caption's row: a
        // RelativeLayout goes to onImageCloseClick, and an EditText takes this text appended to
        // its own. For example, "ab" plus "cd" gives "abcd" with the cursor at 2.
        if (mEdit.getSelectionStart() == 0) {
            int num = mRlContent.indexOfChild((View) mEdit.getParent().getParent());
            View lastView = mRlContent.getChildAt(num - 1);
            if (lastView != null) {
                if (lastView instanceof RelativeLayout) {
                    onImageCloseClick(lastView);
                } else {
                    if (lastView instanceof EditText) {
                        String mPreText = mEdit.getText().toString();
                        EditText mPreviousEdit = (EditText) lastView;
                        String lastText = mPreviousEdit.getText().toString();
                        mRlContent.removeView(mEdit);
                        mPreviousEdit.setText(lastText + mPreText);
                        mPreviousEdit.requestFocus();
                        mPreviousEdit.setSelection(lastText.length(), lastText.length());
                    }
                }
            }
        }
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        // The listener receives the entity and CLICK_TYPE_DELETE when a picture row is removed.
        this.mOnPictureClickListener = listener;
    }

    private void startGalleryExActivity() {
        // The gallery gets the 9-picture limit, the current count and request code 3026, which
        // onActivityResult handles.
        GalleryExActivity.startActivity(this, MAX_PICTURE_COUNT, mIssueImageHelper.getPictureCount(), 3026);
    }

    @Override
    public void recordError(ErrorEvent errorEvent) {
        // Recorder errors may arrive off the main thread, so the toast is posted to the UI thread.
        runOnUiThread(() -> showRecordError(errorEvent));
    }

    private void showRecordError(ErrorEvent errorEvent) {
        ContextUtils.showToast(IssueActivity.this, errorEvent.getmErrorMessage());
    }

    @Override
    public void playCompelete(String path) {
        // Player callbacks are moved to the UI thread before touching views.
        runOnUiThread(() -> onPlaybackCompleted());
    }

    private void onPlaybackCompleted() {
        // Resets the panel to the play state and stops the animation. A post waiting on playback
        // then runs.
        mStopPlayBtn.setVisibility(View.INVISIBLE);
        mPlayingBtn.setVisibility(View.VISIBLE);
        mRecordPrompt.setText(R.string.playing_voice);
        mRestartRecord.setVisibility(View.VISIBLE);
        mAnimDrawable.stop();
        if (mIsPosting) {
            mIsPosting = false;
            hideBottom();
            issue();
        }
    }

    @Override
    public void playStart(String path) {
        runOnUiThread(() -> onPlaybackStarted());
    }

    private void onPlaybackStarted() {
        mStopPlayBtn.setVisibility(View.VISIBLE);
        mPlayingBtn.setVisibility(View.INVISIBLE);
        mRecordPrompt.setText(R.string.stop_playing);
        mRestartRecord.setVisibility(View.INVISIBLE);
    }

    @Override
    public void playStop(String path) {
        // Stopped playback is handled like completion, including the waiting post.
        runOnUiThread(() -> onPlaybackStopped());
    }

    private void onPlaybackStopped() {
        mStopPlayBtn.setVisibility(View.INVISIBLE);
        mPlayingBtn.setVisibility(View.VISIBLE);
        mRecordPrompt.setText(R.string.playing_voice);
        mAnimDrawable.stop();
        mRestartRecord.setVisibility(View.VISIBLE);
        if (mIsPosting) {
            mIsPosting = false;
            hideBottom();
            issue();
        }
    }

    /** 动画显示播放条 */
    private void startRecordAnim() {
        // Sets mAnimDrawable, which stopRecord and both playback callbacks stop later.
        mRecordAnimView.setImageResource(R.drawable.issue_record_anim);
        mAnimDrawable = (AnimationDrawable) mRecordAnimView.getDrawable();
        mAnimDrawable.start();
    }

    /** 从草稿中得到的数据给视图赋值 */
    private void setVoiceViewStatusForDraft() {
        // A voice clip restored from a draft starts in the play state with the restart option.
        mRecordBtn.setVisibility(View.GONE);
        mPlayingBtn.setVisibility(View.VISIBLE);
        mRestartRecord.setVisibility(View.VISIBLE);
    }

    private void showIssueProgress(Context context, String title) {
        // Keeps the dialog so IssueReceiver can dismiss it.
        mDialog = new LoadDataAsyncTaskDialog(context, title);
        mDialog.show();
    }

    protected boolean isQuickIssue() {
        // Hook that subclasses may override. The default is false.
        return false;
    }

    public void startRecord() {
        // Only a recording that actually starts begins the animation and sets mIsRecorded, which
        // the touch up needs to stop it.
        if (mAudioLocalManager.startRecord()) {
            startRecordAnim();
            mRecordPrompt.setText(R.string.recording);
            mIsRecorded = true;
        }
    }

    public void stopRecord() {
        // Stops the recorder and the animation started in startRecord.
        mAudioLocalManager.stopRecord();
        mAnimDrawable.stop();
    }

    /** 图片按钮上的个数 */
    private void showImageCount(int count) {
        // Switches the bar from the keyboard button back to the image button with the count badge.
        mBtnKeyboard.setVisibility(View.GONE);
        btnInsertImg.setVisibility(View.VISIBLE);
        mBtnImgPoint.setVisibility(View.VISIBLE);
        mBtnImgPoint.setText(String.valueOf(count));
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Title watcher. It detaches itself while trimming so its own deletes do not call it again.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        editStart = mEditTitle.getSelectionStart();
        editEnd = mEditTitle.getSelectionEnd();
        mEditTitle.removeTextChangedListener(this);
        long content = calculateLength(editable.toString());
        // Deletes the character before the cursor until the title fits. For example, with limit 20
        // and 21 Chinese characters typed at the end, one delete(20, 21) gives 20. Non-issue
        // screens also show a toast once the title passes 20.
        int limit = mIsIssue ? NOTE_TITLE_LENGTH_MAX : TITLE_LENGTH_MAX;
        if (!mIsIssue) {
            if (content > TITLE_LENGTH_MAX) {
                ContextUtils.showToast(this, R.string.limit_title_length);
            }
        }
        while (calculateLength(editable.toString()) > limit) {
            editable.delete(editStart - 1, editEnd);
            editStart--;
            editEnd--;
        }
        mEditTitle.setSelection(editStart);
        mEditTitle.addTextChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones restoreInstanceState reads back. The helpers save
        // before super.
        outState.putBoolean("instance_state", this.mEditContentChanged);

        if (this.takePictureHelper != null) {
            this.takePictureHelper.saveInstanceState(outState);
        }
        if (this.mIssueUploadVoiceHelper != null) {
            this.mIssueUploadVoiceHelper.onSavaInstanceState(outState);
        }

        if (this.mIssueImageHelper != null) {
            this.mIssueImageHelper.onSavaInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Picture picking continues once every permission requested with 1020 is granted. If any
        // is refused, nothing happens.
        if (requestCode == 1020 && PermissionUtil.isAllPermissionsGranted(this, permissions, grantResults)) {
            preparePicturePreview();
        }
    }
}
