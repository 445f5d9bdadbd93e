/*
 * Runs an Android screen for writing an article with a title, a cover image, a forum section and a
 * rich-text HTML body, which it then publishes or saves as a draft through IssueReplyService. The
 * editor's text-change callback keeps mContent as the current body. IssueArticleModule holds the
 * cover and inline images, whether picked through GalleryExActivity or restored from a draft's
 * comma-separated image paths. Both publish and saveDraft build an IssueData with getIssueObject
 * and start the service with it as an extra; a broadcast receiver dismisses the progress dialog,
 * and EventBus events reload the saved draft or close the screen. Keyboard state is inferred from
 * changes in the window's visible frame, and it drives the keyboard icon and scrolling to the
 * cursor.
 */
package cn.ralvonex.light.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.event.IssueEditFinishEvent;
import cn.ralvonex.light.event.SearchResultEvent;
import cn.ralvonex.light.module.IssueArticleModule;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarExView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import de.greenrobot.event.EventBus;

import richtext.editor.control.EditorController;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvonex.richtextlib.view.RTPopupSettingView;
import ralvonex.richtextlib.view.RichEditor;

/**
 * Receives clicks for the cover, section row and bottom-bar icons, and up-bar button clicks.
 * Registers a broadcast receiver and an EventBus subscription in onCreate and releases both in
 * onDestroy.
 */
public class IssueArticleActivity extends ActivityExBase implements View.OnClickListener, UpbarSimpleListener.OnUpbarButtonClickListener {

    /**
     * Not final. initView copies the current value into the title's length filter, so a later
     * change does not affect an editor that is already built.
     */
    public static int ARTICLE_TITLE_LENGHT_MAX = 35;
    /**
     * Storage-permission request code for inline images; onRequestPermissionsResult uses it to
     * resume opening the image picker after the grant.
     */
    public static final int CONTENT_STORAGE_RESULT_CODE = 1021;
    /**
     * Storage-permission request code for the cover; a grant resumes the cover picker.
     */
    public static final int COVER_STORAGE_RESULT_CODE = 1020;
    private UpbarExView mUpbarView;
    private View mPublishView;
    private TextView mTvSection;
    private TextView mTvSeledSection;
    private ImageView mIvSection;
    private ImageView mCoverView;
    private EditText mTitleView;
    private RichEditor mEditor;
    private View mCoverRL;
    private View mBottomView;
    private ImageView mIvKeyboardIcon;
    private ImageView mIvImageIcon;
    private ImageView mIvRTIcon;
    private ImageView mIvSaveIcon;
    /**
     * Set only by updateKeyboardStatus; onClickKeyboardIcon reads it to decide between hiding and
     * showing the keyboard.
     */
    private boolean mIsShowKeyBord = false;
    protected String mSelectedForumId = null;
    protected String mSelectedForumName = null;
    /**
     * Latest HTML body as reported by the editor or extracted from a draft. It stays null until
     * one of these sets it, and check and shouldSaveDraft read this field rather than the editor.
     */
    private String mContent = null;
    private RTPopupSettingView mPopupSetView;
    private EditorController mEditorCtrller;
    private IssueArticleModule mModule;
    private ScrollView mScroller;
    private IssueReceiver mIssueReceiver;
    private LoadDataAsyncTaskDialog mDialog;
    /**
     * Draft being edited. It is set from the intent in dealDraft and replaced by the database copy
     * after each save in onEventAsync.
     */
    private Draft mDraft;
    private boolean mIsFromDraft = false;
    /**
     * Bottom of the visible window frame at the last layout pass. Because it starts at 0, the
     * first layout always counts as the frame growing, and the keyboard is marked hidden.
     */
    private int lastWindowY = 0;
    private int lastEditorY = 0;
    /**
     * Display options for the cover image, built once in the constructor.
     */
    DisplayImageOptions options;

    /**
     * Shows placeholder images for an empty URI and for a failed load, caches on disc, applies
     * EXIF rotation, and decodes to RGB_565 scaled exactly to the view.
     */
    public IssueArticleActivity() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.picloaddefault);
        builder.considerExifParams(true);
        builder.showImageOnFail(R.drawable.picloaderror);
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        options = builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initRichEditor, which uses mEditor and mPopupSetView. mModule
        // must exist before dealDraft, because parseDraftImgs stores the draft's images in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_article);
        initView();
        initRichEditor();
        mModule = new IssueArticleModule(this);

        mIsFromDraft = getIntent().getBooleanExtra("from_draft", false);
        if (mIsFromDraft) {
            dealDraft();
        }
        registerReceiver();

        EventBus.getDefault().register(this);
        // updateScrollUI() posts to this handler.
        mHandler = new Handler();
    }

    private Handler mHandler;

    /**
     * Tests the trimmed title, then the body, then the cover, and shows a toast for the first rule
     * that fails. A title of only spaces or a null or empty body stops publishing.
     */
    private boolean check() {
        String title = mTitleView.getText().toString().trim();
        if (title == null || title.isEmpty()) {
            ContextUtils.showToast(this, R.string.titlerequest);
            return false;
        }
        if (mContent == null || mContent.isEmpty()) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return false;
        }
        if (mModule.getCoverImg() == null) {
            ContextUtils.showToast(this, R.string.coverrequest);
            return false;
        }
        return true;
    }

    /**
     * Draft content is stored as a JSON array of objects. The last object that has a "content" key
     * supplies the HTML, so [{"content":"a"},{"x":1},{"content":"b"}] gives "b". If parsing fails,
     * mContent keeps its earlier value.
     */
    private void dealDraft() {
        mDraft = (Draft) getIntent().getSerializableExtra("constant_data");
        dbId = getIntent().getStringExtra("draft_openid");
        if (mDraft == null) {
            return;
        }
        mTitleView.setText(mDraft.getTitle());
        if (mDraft.getContent() != null) {
            try {
                JSONArray reader = new JSONArray(mDraft.getContent());
                for (int i = 0; i < reader.length(); i++) {
                    JSONObject jsonObject = reader.getJSONObject(i);
                    if (jsonObject.has("content")) {
                        mContent = jsonObject.optString("content");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mContent = "";
        }
        mEditor.setHtml(mContent);
        // Replaces the stored JSON with the extracted HTML, so that shouldSaveDraft compares HTML
        // with HTML.
        mDraft.setContent(mContent);

        parseDraftImgs();
        // A local copy of the cover is preferred for display; the remote large URL is used only
        // when no local URI was recorded.
        if (mModule.getCoverImg() != null) {
            if (StringUtils.isNotEmpty(mModule.getCoverImg().getLocalFileUri())) {
                updateCover(mModule.getCoverImg().getLocalFileUri());
            } else {
                PhotoBo photoBo = mModule.getCoverImg().getPhotoBo();
                if (photoBo != null) {
                    updateCover(mModule.getCoverImg().getPhotoBo().getLargeUrl());
                }
            }
        }
        mSelectedForumId = mDraft.getCategoryid();
        mSelectedForumName = mDraft.getName();
        mTvSeledSection.setText(mSelectedForumName);
    }

    /**
     * The keyboard is hidden before finish so it does not stay open over the previous screen.
     */
    private void exit() {
        hideKeyboard();
        finish();
    }

    /**
     * Hides the keyboard from both editable views, since either may hold focus. The icon is
     * updated at once rather than waiting for the layout listener.
     */
    private void hideKeyboard() {
        ContextUtils.hideSoftInput(getApplicationContext(), mEditor);
        ContextUtils.hideSoftInput(getApplicationContext(), mTitleView);
        updateKeyboardStatus(false);
    }

    private void initBottomBar() {
        mBottomView = findViewById(R.id.llbottom);
        mPopupSetView = (RTPopupSettingView) findViewById(R.id.popup_set);
        mIvKeyboardIcon = (ImageView) findViewById(R.id.keyboard_icon);
        mIvImageIcon = (ImageView) findViewById(R.id.insert_img);
        mIvRTIcon = (ImageView) findViewById(R.id.rt_set);
        mIvSaveIcon = (ImageView) findViewById(R.id.insert_draft);
        mIvKeyboardIcon.setOnClickListener(this);
        mIvImageIcon.setOnClickListener(this);
        mIvRTIcon.setOnClickListener(this);
        mIvSaveIcon.setOnClickListener(this);
    }

    private void initRichEditor() {
        // onTextChange records the body and runs it through IssueArticleModule.dealContent. Only a
        // result that differs is written back with setHtml.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {

            @Override
            public void onTextChange(String text) {
                Log.e("IssueEditor", "onTextChange, text=" + text);
                mContent = text;
                String dealedContent = IssueArticleModule.dealContent(mContent);
                if(!dealedContent.equals(mContent)){
                    mEditor.setHtml(dealedContent);
                }
            }

            @Override
            public void onCursorChange(int x, int y) {
                // Cursor coordinates from the editor drive the scroll calculation in
                // updateScrollUI(x, y).
                updateScrollUI(x, y);
            }
        });
        // The formatting popup acts on the editor through this controller, which insertImg also
        // uses to place images.
        mEditorCtrller = new EditorController(mEditor);
        mPopupSetView.setEditorController(mEditorCtrller);
    }

    private void initView() {
        mUpbarView = (UpbarExView) findViewById(R.id.upbar);
        mPublishView = findViewById(R.id.publish_to_section);
        mCoverView = (ImageView) findViewById(R.id.add_cover_iv);
        mTitleView = (EditText) findViewById(R.id.notetitle);
        mEditor = (RichEditor) findViewById(R.id.editor);
        mCoverRL = findViewById(R.id.cover_rl);
        mPublishView.setOnClickListener(this);
        mCoverView.setOnClickListener(this);

        mTvSection = (TextView) findViewById(R.id.tv_publish_to_section);
        mTvSeledSection = (TextView) findViewById(R.id.tv_section);
        mIvSection = (ImageView) findViewById(R.id.iv_publish_to_section);
        // Editor placeholder text shown while the body is empty.
        mEditor.setPlaceholder("正文");
        mEditor.setPadding(10, 0, 10, 0);

        updateUpbarView();
        initBottomBar();
        // While the title has focus, the image and formatting icons are hidden and the popup is
        // closed, because those controls act on the body.
        mTitleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mIvRTIcon.setVisibility(View.INVISIBLE);
                    mIvImageIcon.setVisibility(View.INVISIBLE);
                    mPopupSetView.setVisibility(View.GONE);
                } else {
                    mIvRTIcon.setVisibility(View.VISIBLE);
                    mIvImageIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        mTitleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ARTICLE_TITLE_LENGHT_MAX)});
        mScroller = (ScrollView) findViewById(R.id.scoller);
        // A smaller visible-frame bottom than last time means the keyboard opened, and a larger
        // one means it closed. For example, 1920 to 1100 marks it shown and, if the body has text
        // and focus, schedules a cursor lookup. An equal bottom leaves the status unchanged.
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that area still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                if (r.bottom < lastWindowY) {
                    if (StringUtils.isNotEmpty(mContent) && mEditor.isFocused()) {
                        updateScrollUI();
                    }
                    updateKeyboardStatus(true);
                } else if (r.bottom > lastWindowY) {
                    updateKeyboardStatus(false);
                }
                lastWindowY = r.bottom;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // Applies the theme colours. It needs every view above to be found first.
        onNightModeChanged();
    }

    private void onClickAddCover() {
        // Cover picker: a single image, with request code 3023 routed through onActivityResult to
        // dealPicResult.
        startGalleryExActivity(3023, 1);
    }

    private void onClickImageIcon() {
        // Body image picker: up to 9 images, with request code 3026.
        startGalleryExActivity(3026, 9);
    }

    private void onClickKeyboardIcon() {
        if (mIsShowKeyBord) {
            hideKeyboard();
        } else {
            showKeyboard();
        }
    }

    private void onClickPublishToSection() {
        // The chosen section comes back in onActivityResult under request code 4108.
        Intent intent = new Intent(this, ForumSelectorActivity.class);
        startActivityForResult(intent, 4108);
    }

    private void onClickRtSetIcon() {
        if (mPopupSetView.getVisibility() == View.VISIBLE) {
            mPopupSetView.setVisibility(View.GONE);
        } else {
            mPopupSetView.setVisibility(View.VISIBLE);
        }
    }

    private void onClickSaveIcon() {
        // Passing false makes shouldSaveDraft actually save or show a toast, not just report
        // whether a save is needed.
        shouldSaveDraft(false);
    }

    private void parseDraftImgs() {
        if (mDraft == null) {
            return;
        }
        String mImgLocalPath = mDraft.getLocalImagePath();

        String imagepath = mDraft.getImagepath();
        if (imagepath == null || imagepath.isEmpty()) {
            return;
        }
        String[] imgs = imagepath.split(",");
        String[] localImgs = null;
        if (mImgLocalPath != null && !mImgLocalPath.isEmpty()) {
            localImgs = mImgLocalPath.split(",");
        }
        for (int i = 0; i < imgs.length; i++) {
            String rawImg = imgs[i];
            String localImg = null;

            if (localImgs != null && i < localImgs.length) {
                localImg = localImgs[i];
            }
            if (i == 0 && "cover".equals(rawImg.substring(0, 5))) {
                String raw = rawImg.substring(5);
                if (localImg != null && !localImg.equals("null")) {
                    String local = localImg.substring(5);
                    // When the local and remote strings match, the single string is stored through
                    // the String overload instead of an entity.
                    if (raw.equals(local)) {
                        mModule.setCoverImg(local);
                    } else {
                        IssueImageEntity imageEntity = new IssueImageEntity(12);
                        imageEntity.setLocalFileUri(local);
                        PhotoBo photoBo = new PhotoBo();
                        photoBo.setLargeUrl(raw);
                        imageEntity.setPhotoBo(photoBo);
                        imageEntity.setUploadStatus(2);
                        mModule.setCoverImg(imageEntity);
                    }
                } else {
                    PhotoBo photoBo = new PhotoBo();
                    photoBo.setLargeUrl(raw);
                    mModule.setCoverImg(photoBo);
                }

            } else {
                if (localImg != null && !localImg.equals("null")) {
                    if (rawImg.equals(localImg)) {
                        mModule.addPicture(rawImg);
                    } else {
                        IssueImageEntity imageEntity = new IssueImageEntity(5);
                        imageEntity.setLocalFileUri(localImg);
                        PhotoBo photoBo = new PhotoBo();
                        photoBo.setLargeUrl(rawImg);
                        imageEntity.setPhotoBo(photoBo);
                        imageEntity.setUploadStatus(2);
                        mModule.addPicture(imageEntity);
                    }
                } else {
                    PhotoBo photoBo = new PhotoBo();
                    photoBo.setLargeUrl(rawImg);
                    mModule.addPicture(photoBo);
                }
            }
        }
    }

    /**
     * Does nothing unless check passes. The title goes in untrimmed, and images still waiting for
     * upload are included. The progress dialog stays up until IssueReceiver gets the service's
     * broadcast.
     */
    private void publish() {
        if (!check()) {
            return;
        }
        IssueReplyService.IssueData issueData = getIssueObject(mTitleView.getText().toString(), mContent);
        issueData.setCoverImg(mModule.getCoverImg());
        issueData.setImageEntity(mModule.getImgList());
        issueData.setUnuploadImageList(mModule.getUnuploadImgList());
        Intent service = new Intent(this, IssueReplyService.class);
        service.putExtra("SERVICE_DATA", issueData);
        service.putExtra("isFromIssue", true);
        showIssueProgress(this, getResources().getString(R.string.load_issue));
        startService(service);
    }

    private void registerReceiver() {
        // Any broadcast with this action dismisses the progress dialog, whatever its result.
        mIssueReceiver = new IssueReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvonex.mobiletianya.android.issue");
        registerReceiver(mIssueReceiver, intentFilter);
    }

    /**
     * Unlike publish, this uses the trimmed title, sends no unuploaded-image list and shows no
     * progress dialog. The draft database id is attached only when a draft is being edited, so the
     * service can tell an existing record from a new draft.
     */
    private void saveDraft() {
        IssueReplyService.IssueData issueData = getIssueObject(mTitleView.getText().toString().trim(), mContent);
        issueData.setCoverImg(mModule.getCoverImg());
        issueData.setImageEntity(mModule.getImgList());
        if (mDraft != null) {
            issueData.setDraftDatabaseId(dbId);
        }
        Intent service = new Intent(this, IssueReplyService.class);
        service.putExtra("SERVICE_DATA", issueData);
        service.putExtra("isFromIssue", true);
        service.putExtra(IssueReplyService.EVENT_TYPE, IssueReplyService.EVENT_SAVE_DRAFT);
        startService(service);
    }

    /**
     * Set when images are picked, cleared in onEventAsync after a save. It makes a draft count as
     * changed even when its title and body match.
     */
    private boolean isNeedSave;

    /**
     * With isIgnore true, only reports whether there is something worth saving, with no toast and
     * no save. With false, it saves or shows a toast. For a new article, a title "Hi" with an
     * empty body gives true. For a reopened draft with the same title and body and no new images,
     * it gives false and shows the draft-saved message.
     */
    private boolean shouldSaveDraft(boolean isIgnore) {
        boolean saveDraft = false;
        String mTitle = mTitleView.getText().toString().trim();
        String mContent = this.mContent;
        if (!StringUtils.isEmpty(mTitle) || !StringUtils.isEmpty(mContent)) {
            if (mDraft != null) {
                // For a reopened draft, a change is a different trimmed title, different non-empty
                // stored content, or isNeedSave. isNeedSave is set when images were picked. Empty
                // stored content counts as changed once the body has text.
                if (!mTitle.equals(mDraft.getTitle()) || (StringUtils.isNotEmpty(mDraft.getContent()) ? !mDraft.getContent().equals(mContent) : StringUtils.isNotEmpty(mContent)) || isNeedSave) {
                    saveDraft = true;
                }
            } else {
                if (StringUtils.isNotEmpty(mTitle) || StringUtils.isNotEmpty(mContent)) {
                    saveDraft = true;
                }
            }
            if (isIgnore) {
                return saveDraft;
            }
            if (saveDraft) {
                saveDraft();
            } else {
                if (mDraft == null) {
                    ContextUtils.showToast(this, R.string.article_input_hint);
                } else {
                    ContextUtils.showToast(this, R.string.draft_save_successed);
                }
            }
        } else {
            if (isIgnore) {
                return false;
            }
            ContextUtils.showToast(this, R.string.article_input_hint);
        }
        return saveDraft;
    }

    private void showExitDlg() {
        // Which 1 saves the draft before leaving; any other button leaves without saving.
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle(R.string.issue_save_infomation);
        messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    saveDraft();
                }
                exit();
            }
        });
        messageDialog.show();
    }

    /**
     * The dialog is kept in mDialog so IssueReceiver can dismiss it.
     */
    private void showIssueProgress(Context context, String title) {
        mDialog = new LoadDataAsyncTaskDialog(context, title);
        mDialog.show();
    }

    private void showKeyboard() {
        // The 100 ms delay lets the current event finish before the editor asks for the soft
        // input. The icon is switched together with the request.
        getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {
                ContextUtils.showSoftInput(getApplicationContext(), mEditor);
                updateKeyboardStatus(true);
            }
        }, 100);
    }

    private void startGalleryExActivity(int requestCode, int maxCount) {
        Intent intent = new Intent();
        intent.setClass(this, GalleryExActivity.class);
        intent.putExtra("constant_max_count", maxCount);
        // The picker reads the maximum count from these extras; each caller passes its own request
        // code.
        intent.putExtra("is_selected_photo", 0);
        startActivityForResult(intent, requestCode);
    }

    private void updateKeyboardStatus(boolean isShow) {
        if (isShow) {//显示
            mIsShowKeyBord = true;
            mIvKeyboardIcon.setImageResource(R.drawable.btn_issue_keyboard_on);
        } else {
            mIsShowKeyBord = false;
            mIvKeyboardIcon.setImageResource(R.drawable.btn_issue_keyboard_off);
        }
    }

    /**
     * After 400 ms, asks the editor for the cursor position. The return value is discarded;
     * scrolling itself happens in updateScrollUI(x, y), which the editor's onCursorChange calls.
     */
    private void updateScrollUI() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditor.getCursorPos();
            }
        }, 400);
    }

    private int lastCursorPos = 0;
    /**
     * The cursor's offset in the scroll content is the heights of the cover, title and section
     * rows plus the cursor y converted by dip2px. The visible height is the window frame minus the
     * bottom bar and up bar. Example: rows 600 and y giving 600 make 1200; a frame of 1300 minus
     * 100 and 100 leaves 1100, so distance is 100, and from scrollY 0 it scrolls to 100.
     */
    private void updateScrollUI(int x, int y) {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int titleHeight = mUpbarView.getHeight();
        int titleHeight1 = mCoverRL.getHeight() + mTitleView.getHeight() + mPublishView.getHeight();
        int height = mBottomView.getHeight();
        int visibleHeight = r.bottom - r.top - height - titleHeight;
        int dip2px = ContextUtils.dip2px(this, y);
        dip2px = titleHeight1 + dip2px;
        int distance = dip2px - visibleHeight;
        int scrollY = mScroller.getScrollY();
        // Scrolls when the cursor is below the view beyond the current scroll, when the view has
        // scrolled past the cursor, or when the cursor moved up since the last call.
        if ((distance > 0 && distance > mScroller.getScrollY()) || scrollY > dip2px || dip2px < lastCursorPos) {
            mScroller.scrollTo(0, distance);
        }
        lastCursorPos = dip2px;
    }

    /**
     * A section is attached only when a section name is set, so an article with no chosen section
     * goes out without a forum entity.
     */
    protected IssueReplyService.IssueData getIssueObject(String title, String content) {
        IssueReplyService.IssueData issueData = new IssueReplyService.IssueData(content);
        if (mSelectedForumName != null && !mSelectedForumName.isEmpty()) {
            ForumModule mForumModule = new ForumModule();
            mForumModule.setName(mSelectedForumName);
            mForumModule.setId(mSelectedForumId);
            issueData.setEntity(mForumModule);
            issueData.setFuncinfo("" + 2);
        }

        issueData.setFrom(IssueReplyService.FROM_ISSUE_ARTICLE);
        issueData.setTitle(title);
        issueData.setContent(content);
        issueData.setArticleKind(5);
        return issueData;
    }

    /**
     * If the photo's EXIF rotation is non-zero, the path to a corrected copy from amendRotatePhoto
     * is inserted instead. A scroll to the cursor is then scheduled.
     */
    public void insertImg(String path) {
        int degree = BitmapUtils.readPictureDegree(path);
        String mInputString = path;
        if (degree != 0) {
            mInputString = BitmapUtils.amendRotatePhoto(IssueArticleActivity.this, path);
        }
        mEditorCtrller.insertImage(mInputString);
        updateScrollUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only a null intent is skipped, which keeps the previous
        // section.
        if (4108 == requestCode) {
            if (data != null) {
                mSelectedForumName = data.getStringExtra("constant_forumname");
                mSelectedForumId = data.getStringExtra("constant_forumid");
                mTvSeledSection.setText(mSelectedForumName);
            }
        } else if (requestCode == 3023 || requestCode == 3026) {
            dealPicResult(data, requestCode);
        }
    }

    /**
     * Handles three result forms in turn: a List of PhotoBo, a map of ImageItem local files, and a
     * single "localuri" string. The list form returns early. For the cover, each item overwrites
     * the last, so the last item after sorting wins.
     */
    private void dealPicResult(Intent data,int requestCode){
        if (data != null) {
            Serializable object = data.getSerializableExtra("constant_data");
            if (object != null && object instanceof List) {
                List<PhotoBo> items = (ArrayList<PhotoBo>) object;
                Collections.sort(items);
                for (final PhotoBo bo : items) {
                    if (3023 == requestCode) {

                        mModule.setCoverImg(bo);
                        isNeedSave = true;
                        updateCover(bo.getLargeUrl());
                    } else {
                        // Remote body images are downloaded in the background first. The entity is
                        // added and inserted into the editor only in onNext, with the local URI
                        // that was returned.
                        RxUtils.rxLoad(this, new RxUtils.Task<String>() {
                            @Override
                            public String run() {
                                return PictureUtils.downLoadImage(IssueArticleActivity.this, bo.getLargeUrl());
                            }
                        }, new RxUtils.OnFinishListener<String>() {
                            @Override
                            public void onNext(String localUri) {
                                IssueImageEntity imageEntity = new IssueImageEntity(5);
                                imageEntity.setPhotoBo(bo);
                                imageEntity.setUploadStatus(2);
                                imageEntity.setLocalFileUri(localUri);
                                mModule.addPicture(imageEntity);

                                isNeedSave = true;
                                insertImg(localUri);
                            }

                            @Override
                            public boolean onError(Throwable throwable) {
                                return false;
                            }
                        }, true, null);
                    }
                }
                return;
            }

            Map<String, ImageItem> temp = (HashMap<String, ImageItem>) data.getSerializableExtra("constant_data");
            if (temp != null) {
                ArrayList<ImageItem> items = new ArrayList<>();
                for (ImageItem item : temp.values()) {
                    items.add(item);
                }
                Collections.sort(items);

                for (final ImageItem item : items) {
                    // The picker gives plain file paths, so they are used as they are.
                    File storageFile = new File(item.imagePath);
                    Uri uri = Uri.fromFile(storageFile);

                    if (3023 == requestCode) {
                        mModule.setCoverImg(uri.toString());
                        // The cover display uses the image loader's file scheme around the raw
                        // path, while the module stores the file URI.
                        updateCover(ImageDownloader.Scheme.FILE.wrap(item.imagePath));
                    } else {
                        mModule.addPicture(uri.toString());
                        insertImg(uri.toString());
                    }
                    isNeedSave = true;
                }
            }

            String local = data.getStringExtra("localuri");
            if (!TextUtils.isEmpty(local)) {
                // The extra is percent-decoded before it becomes a file path.
                String path = URLDecoder.decode(local);
                File storageFile = new File(path);
                Uri uri = Uri.fromFile(storageFile);
                if (3023 == requestCode) {
                    mModule.setCoverImg(uri.toString());
                    updateCover(uri.toString());
                } else {
                    mModule.addPicture(uri.toString());
                    insertImg(uri.toString());
                }
            }

            // Set after any non-null result, even when no image was found in it.
            isNeedSave = true;
        }
    }

    /**
     * Accepts any URI the image loader can display, such as a local file or a remote large URL.
     */
    public void updateCover(String path) {
        ImageLoaderUtils.createImageLoader(this).displayImage(path, mCoverView, options);
    }

    @Override
    public void onBackPressed() {
        // Asks without side effects; only unsaved changes bring up the save prompt.
        boolean show = shouldSaveDraft(true);
        if (show) {
            showExitDlg();
        } else {
            exit();
        }
    }

    @Override
    public void onClick(View v) {
        // If storage permission is missing, the check requests it and the picker opens later from
        // onRequestPermissionsResult under the same code.
        String[] per = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int vId = v.getId();
        switch (vId) {
            case R.id.add_cover_iv:
                if (PermissionUtil.checkAndRequestPermission(per, this, COVER_STORAGE_RESULT_CODE)) {
                    onClickAddCover();
                }
                break;
            case R.id.insert_img:
                if (PermissionUtil.checkAndRequestPermission(per, this, CONTENT_STORAGE_RESULT_CODE)) {
                    onClickImageIcon();
                }
                break;
            case R.id.rt_set:
                onClickRtSetIcon();
                break;
            case R.id.keyboard_icon:
                onClickKeyboardIcon();
                break;
            case R.id.insert_draft:
                onClickSaveIcon();
                break;
            case R.id.publish_to_section:
                onClickPublishToSection();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registrations in onCreate.
        unregisterReceiver(mIssueReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Non-static inner class so it can reach mDialog; it only dismisses the dialog.
     */
    public class IssueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

    }

    /**
     * Database id of the draft being edited. It comes from the intent or from the service's save
     * event, and saveDraft sends it so the same record is updated.
     */
    private String dbId;

    /**
     * EventBus calls this on a background thread after the service saves a draft. It clears
     * isNeedSave and reloads the stored draft by id, extracting the HTML as dealDraft does, so the
     * next shouldSaveDraft compares against what was saved.
     */
    public void onEventAsync(IssueReplyService.IssueData data) {
        isNeedSave = false;
        dbId = data.getDraftDatabaseId();
        mDraft = DraftDataManager.getDraft(this, Integer.parseInt(dbId));
        if (mDraft != null && mDraft.getContent() != null) {
            try {
                JSONArray reader = new JSONArray(mDraft.getContent());
                for (int i = 0; i < reader.length(); i++) {
                    JSONObject jsonObject = reader.getJSONObject(i);
                    if (jsonObject.has("content")) {
                        mContent = jsonObject.optString("content");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mContent = "";
        }
        if (mDraft != null) {
            mDraft.setContent(mContent);
        }
    }

    public void onEventMainThread(SearchResultEvent event) {
        // Only events flagged as starting an issue from search change the section.
        if (event.isStartIssueFromSearch) {
            mSelectedForumName = event.atName;
            mSelectedForumId = event.atId;
            mTvSeledSection.setText(mSelectedForumName);
        }
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies the theme-dependent colours and the arrow icon to each styled view and to the
        // editor's font.
        mIvSection.setImageDrawable(getResources().getDrawable(StyleUtils.getPictureIssueItemArrow(this)));
        mTvSection.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        mTvSeledSection.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        mScroller.setBackgroundResource(StyleUtils.getCommenColorefefef(this));
        mPublishView.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        mCoverRL.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        mTitleView.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        mBottomView.setBackgroundResource(StyleUtils.getCommenColore1f1f1f(this));
        mEditor.setBackgroundColor(getResources().getColor(StyleUtils.getCommenColorfffff(this)));
        mTitleView.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        mEditor.setEditorFontColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the popup and keyboard whenever the screen leaves the foreground.
        mPopupSetView.setVisibility(View.GONE);
        hideKeyboard();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        // Only a grant resumes the action; the request code picks which picker to open.
        boolean isGrant = PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (isGrant) {
            if (COVER_STORAGE_RESULT_CODE == requestCode) {
                onClickAddCover();
            } else if (CONTENT_STORAGE_RESULT_CODE == requestCode) {
                onClickImageIcon();
            }
        }
    }

    /**
     * Closes the editor once publishing has finished; a message mentioning review is shown first.
     *
     * @param event
     */
    public void onEventMainThread(IssueEditFinishEvent event) {
        if (event.message != null && event.message.contains("审核")) {
            Toast.makeText(getApplicationContext(), event.message, Toast.LENGTH_LONG).show();
        }

        finish();
    }

    @Override
    public void onUpbarButtonClick(View v, int buttonPosition, String type) {
        // Position 1 publishes; 0 goes through onBackPressed, so unsaved changes still bring up
        // the prompt.
        if (buttonPosition == 1) {//发布
            publish();
        } else if (buttonPosition == 0) {
            onBackPressed();
        }
    }

    /**
     * Shows the logged-in user's avatar in the up bar and registers this activity for its button
     * clicks. Does nothing if the up bar is missing.
     */
    protected void updateUpbarView() {
        if (mUpbarView == null) {
            return;
        }
        int userId = LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(this));
        AvatarImageUtils.showBigAvatar(this, mUpbarView.getCenterImgView(), userId);
        mUpbarView.setUpbarCallbackListener(this);
    }

}
