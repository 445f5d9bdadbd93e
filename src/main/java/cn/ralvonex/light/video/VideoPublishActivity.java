/*
 * Previews a recorded video in a loop, collects a summary and a target section, and hands the
 * actual work to VideoUploadService through intents that carry a numeric "command" and the
 * parcelled UploadEntity. onCreate checks the entity's file first and finishes at once if it is
 * unusable; otherwise it registers on EventBus, binds the views and applies day or night colours.
 * The service reports back through UploadStatus events, which show or hide a loading dialog, show
 * toasts, open playback after a successful publish, or send the user to login. Back and Cancel
 * both pass through a save-draft prompt, except when a draft's summary is left unchanged.
 * onDestroy has to cope with the early finish, when no views were bound.
 */
package cn.ralvonex.light.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.light.R;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.live.player.widget.media.IjkVideoView;
import cn.ralvonex.light.module.LiveRoomLauncher;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.profile.SectionSelectActivity;
import cn.ralvonex.light.recordvideo.FinishEvent;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.StatisticsUtils;
import cn.ralvonex.light.video.entity.UploadEntity;
import cn.ralvonex.light.video.play.VideoPlayActiviy;
import cn.ralvonex.light.video.service.VideoUploadService;
import cn.ralvonex.light.view.NoteTitleTextWatcher;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.ConfirmDialog;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Implements the upbar callback so that the top bar's buttons lead into publishing or into the
 * exit prompt.
 */
public class VideoPublishActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener {
    private IjkVideoView videoView;
    /**
     * Comes from the "entity" extra. Its file path drives validation, preview and playback, and
     * its summary is overwritten before a publish or a draft save.
     */
    private UploadEntity uploadEntity;
    private EditText summaryEdit;
    private NoteTitleTextWatcher summaryWatcher;
    private LoadDataAsyncTaskDialog loadingDialog;
    /**
     * Together with categoryName, decides whether the section is shown as a fixed label or as a
     * picker. It is also forwarded to the service on publish.
     */
    private boolean fromForum;
    private String categoryId;
    private String categoryName;
    private UpbarView upbarView;
    private TextView categoryNameView;
    private TextView sectionView;
    /**
     * When set, the section picker is always shown, and leaving without a prompt is allowed if the
     * summary is unchanged.
     */
    private boolean fromDraft;
    private View rootLayout;
    /**
     * The summary as it was loaded, which confirmExit compares against the current text.
     */
    private String originalSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
        fromForum = getIntent().getBooleanExtra("from_forum", false);
        fromDraft = getIntent().getBooleanExtra("from_draft", false);
        uploadEntity = getIntent().getParcelableExtra("entity");
        // Finishing here happens before setContentView, so no view fields are set. For that reason
        // onDestroy tests videoView for null.
        if (uploadEntity == null || !isVideoFileValid(uploadEntity.getFile_path())) {
            ToastUtils.showToast(getApplicationContext(), R.string.video_file_invalid);
            finish();
            return;
        }
        originalSummary = uploadEntity.getSummary();
        setContentView(R.layout.activity_video_publish);
        // The native ijkplayer libraries are loaded before initViews prepares the video view.
        // native_profileBegin is paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // Registering lets onEventMainThread receive the service's UploadStatus events. The
        // matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
        boolean autoUpload = getIntent().getBooleanExtra("autoUpload", false);
        initViews();
        // Must run after initViews, because it sets colours and backgrounds on views bound there.
        onNightModeChanged();
        // Automatic upload starts only on Wi-Fi. On any other connection nothing is sent until the
        // user publishes.
        if (autoUpload && ToastUtils.isWifiConnected(this)) {
            Intent intent = new Intent(this, VideoUploadService.class);
            intent.putExtra("command", 1);
            intent.putExtra("entity", (Parcelable) uploadEntity);
            startService(intent);
        }
        BitmapUtils.refreshMedia(this, uploadEntity.getFile_path());
    }

    /**
     * A path is valid only if it is non-empty and names an existing, readable file longer than
     * 1024 bytes. For example, a 1024-byte file fails the check and a 1025-byte file passes.
     */
    public static boolean isVideoFileValid(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists() && file.canRead() && file.length() > 1024L;
        }
        return false;
    }

    private void initViews() {
        rootLayout = findViewById(R.id.activity_video_publish);
        videoView = (IjkVideoView) findViewById(R.id.id_video_publish_view);
        upbarView = (UpbarView) findViewById(R.id.id_video_publish_top);
        upbarView.setUpbarCallbackListener(this);
        summaryEdit = (EditText) findViewById(R.id.id_video_publish_edit_text);
        categoryNameView = (TextView) findViewById(R.id.category_name);
        sectionView = (TextView) findViewById(R.id.publish_to_section);
        // The picker is shown for drafts, or when the screen was not opened from a forum and no
        // category name came in. For example, fromForum false with categoryName "x" shows the
        // fixed label instead.
        if (fromDraft || (!fromForum && TextUtils.isEmpty(categoryName))) {
            categoryNameView.setVisibility(View.GONE);
            sectionView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(categoryName)) {
                sectionView.setText(categoryName);
            } else {
                sectionView.setText(getString(R.string.publish_section));
            }
            sectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsUtils.stateIssueEvent(VideoPublishActivity.this,
                            R.string.stat_issue_plus_video_selversion);
                    Intent intent = new Intent(VideoPublishActivity.this, SectionSelectActivity.class);
                    intent.putExtra("constant_forumname", categoryName);
                    intent.putExtra("constant_issuetype", "video");
                    // Request code 2448 is matched in onActivityResult, which reads the chosen
                    // section back.
                    startActivityForResult(intent, 2448);
                }
            });
        } else {
            categoryNameView.setVisibility(View.VISIBLE);
            categoryNameView.setText(categoryName);
            sectionView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(uploadEntity.getSummary())) {
            summaryEdit.setText(uploadEntity.getSummary());
        }
        // The keyboard's Send action triggers the same publish checks as the top bar's publish
        // button.
        summaryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    tryPublish();
                    return true;
                }
                return false;
            }
        });
        // The watcher is kept in a field so that onDestroy can remove it.
        summaryWatcher = new NoteTitleTextWatcher(summaryEdit);
        summaryEdit.addTextChangedListener(summaryWatcher);
        videoView.init();
        videoView.setVideoPath(uploadEntity.getFile_path());
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
                ITrackInfo[] trackInfo = videoView.getTrackInfo();
                int i = 0;
                // select the first audio track
                for (int length = trackInfo.length; i < length; i++) {
                    // The search stops at the first match. If no track has type 2, no track is
                    // selected explicitly.
                    if (trackInfo[i].getTrackType() == 2) {
                        videoView.selectTrack(i);
                        break;
                    }
                }
            }
        });
        summaryEdit.requestFocus();
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on DOWN keeps the gesture coming to this view so that UP arrives.
                // UP opens VideoActivity with a shared-element transition named "video", passing
                // the file path and, if not empty, the current summary as the title.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(VideoPublishActivity.this, videoView, "video");
                        Intent intent = new Intent(VideoPublishActivity.this, VideoActivity.class);
                        intent.putExtra("file_path", uploadEntity.getFile_path());
                        String summary = summaryEdit.getText().toString();
                        if (!TextUtils.isEmpty(summary)) {
                            intent.putExtra("title", summary);
                        }
                        startActivity(intent, options.toBundle());
                        return true;
                    default:
                        return false;
                }
            }
        });
        setupUpbarTitles();
    }

    /**
     * Checks run in order: network available, summary not empty, then Wi-Fi. On a non-Wi-Fi
     * connection a confirm dialog appears: button 0 goes back (which itself leads to the exit
     * prompt) and button 1 publishes.
     */
    private void tryPublish() {
        if (!ToastUtils.isNetworkAvailable(this)) {
            ToastUtils.showNoNetworkToast(this);
        } else {
            if (TextUtils.isEmpty(summaryEdit.getText().toString())) {
                Toast.makeText(this, R.string.summary_not_null, Toast.LENGTH_LONG).show();
            } else {
                if (!ToastUtils.isWifiConnected(this)) {
                    // ask before uploading over a mobile connection
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitle(R.string.connect_type_mobile);
                    confirmDialog.setButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    VideoPublishActivity.this.onBackPressed();
                                    break;
                                case 1:
                                    startPublish();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    confirmDialog.show();
                } else {
                    startPublish();
                }
            }
        }

    }

    /**
     * The summary is checked again because this method also runs from the dialog callback, after
     * the text may have changed.
     */
    private void startPublish() {
        String summary = summaryEdit.getText().toString();
        if (TextUtils.isEmpty(summary)) {
            Toast.makeText(this, R.string.summary_not_null, Toast.LENGTH_LONG).show();
        } else {
            // The summary is stored on the entity before it is parcelled into the intent, so the
            // service receives the edited text.
            uploadEntity.setSummary(summary);
            Intent intent = new Intent(this, VideoUploadService.class);
            intent.putExtra("command", 2);
            intent.putExtra("entity", (Parcelable) uploadEntity);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("category_name", categoryName);
            intent.putExtra("from_forum", fromForum);
            // Command 2 carries the category extras. Progress and the result come back as
            // UploadStatus events.
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the preview when the activity becomes visible again. onStop pauses it.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.pause();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the exit dialog appears over it.
        ToastUtils.hideSoftInput(this, summaryEdit);
        confirmExit();
    }

    /**
     * For a draft, the screen closes without a prompt when the summary is unchanged: both texts
     * equal and non-empty, or both empty. For example, original "a" and text "a" finishes at once,
     * original null and text "" finishes, and original "a" with text "b" prompts. Screens that are
     * not drafts always prompt.
     */
    private void confirmExit() {
        if (fromDraft) {
            if (!TextUtils.isEmpty(originalSummary) && originalSummary.equals(summaryEdit.getText().toString())) {
                finish();
                return;
            } else if (TextUtils.isEmpty(originalSummary) && TextUtils.isEmpty(summaryEdit.getText().toString())) {
                finish();
                return;
            }
        }
        ConfirmDialog dlg = new ConfirmDialog(this);
        dlg.setTitle(R.string.issue_save_infomation);
        dlg.setButtonClickListener(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Button 1 saves the draft and posts FinishEvent. Any button finishes this screen.
                if (which == 1) {
                    saveDraft();
                    EventBus.getDefault().post(new FinishEvent());
                }
                finish();
            }
        });
        dlg.show();
    }

    /**
     * Command 3 asks the service to keep the entity as a draft. An empty summary leaves the
     * entity's previous summary in place.
     */
    private void saveDraft() {
        Intent intent = new Intent(this, VideoUploadService.class);
        intent.putExtra("command", 3);
        intent.putExtra("entity", (Parcelable) uploadEntity);
        String summary = summaryEdit.getText().toString();
        if (!TextUtils.isEmpty(summary)) {
            uploadEntity.setSummary(summary);
        }
        // from_forum is sent as true whenever a category name exists, even if fromForum is false.
        // For example, fromForum false with categoryName "x" still sends from_forum true.
        if (fromForum || !TextUtils.isEmpty(categoryName)) {
            intent.putExtra("category_name", categoryName);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("from_forum", true);
        }
        startService(intent);
    }

    /**
     * EventBus calls this on the main thread. Status 1 dismisses the dialog and goes back through
     * the superclass, which skips the save prompt. Status 2 shows the loading dialog, 3 hides it,
     * 4 shows the message, 5 handles a successful publish, and 16 sends the user to login.
     */
    public void onEventMainThread(VideoUploadService.UploadStatus uploadStatus) {
        switch (uploadStatus.getStatus()) {
            case 1:
                dismissLoadingDialog();
                super.onBackPressed();
                break;
            case 2:
                // The loading dialog is created on the first status 2 and reused for later ones.
                if (loadingDialog == null) {
                    loadingDialog = new LoadDataAsyncTaskDialog(this, getString(R.string.loading_wait));
                }
                loadingDialog.show();
                break;
            case 3:
                dismissLoadingDialog();
                break;
            case 4:
                Toast.makeText(this, uploadStatus.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                dismissLoadingDialog();
                Toast.makeText(this, uploadStatus.getMessage(), Toast.LENGTH_SHORT).show();
                ToastUtils.hideSoftInput(this, summaryEdit);
                // The playback screen opens only when a user is logged in. The activity finishes
                // whether or not a user is found.
                User user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(this));
                if (user != null) {
                    ForumNote item = new ForumNote();
                    item.setAuthor(user.getUserName());
                    item.setComposetime(DateUtils.formatDate(new Date()));
                    item.setAuthorId(user.getLoginId());
                    item.setTitle(summaryEdit.getText().toString());
                    VideoInfo info = new VideoInfo();
                    info.setVideoPath(uploadEntity.getFile_path());
                    ArrayList<VideoInfo> list = new ArrayList<>();
                    list.add(info);
                    item.setVideoInfoList(list);
                    JSONObject data = uploadStatus.getNoteInfo();
                    String cid = null;
                    int noteId = 0;
                    if (data != null) {
                        cid = data.optString("categoryId");
                        noteId = data.optInt("noteId");
                    }
                    Intent intent = new Intent(this, VideoPlayActiviy.class);
                    // The server's ids are used only when categoryId is non-empty and noteId is
                    // above 0. Otherwise the note is marked LocalVideo and plays from the local
                    // file path. For example, a missing noteInfo gives noteId 0, so the LocalVideo
                    // path is taken.
                    if (!TextUtils.isEmpty(cid) && noteId > 0) {
                        item.setCategoryId(cid);
                        item.setNoteId(noteId);
                    } else {
                        intent.putExtra("LocalVideo", true);
                    }
                    intent.putExtra("constant_note", item);
                    startActivity(intent);
                }
                // FinishEvent is posted before finishing, as in the draft-save path.
                EventBus.getDefault().post(new FinishEvent());
                finish();
                break;
            case 16:
                Toast.makeText(this, R.string.login_time_out, Toast.LENGTH_SHORT).show();
                // Request code 2 is passed to the login launcher.
                LiveRoomLauncher.startLoginActivity(this, 2);
                break;
            default:
                break;
        }
    }


    private void setupUpbarTitles() {
        upbarView.setWindowTitle("");
        upbarView.setRightButtonText(R.string.publish);
        upbarView.setCenterButtonText(R.string.short_video);
        upbarView.setLeftButtonText(R.string.cancel);
    }

    private void dismissLoadingDialog() {
        // The null check is needed because the dialog only exists after a status 2 event has
        // arrived.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A null videoView means onCreate finished early. Registration, player setup and the text
        // watcher never happened then, so teardown is skipped.
        if (videoView == null) {
            super.onDestroy();
            return;
        }
        EventBus.getDefault().unregister(this);
        videoView.stopPlayback();
        // The view is stopped, released and has background play stopped before the native profile
        // is ended.
        videoView.release(true);
        videoView.stopBackgroundPlay();
        IjkMediaPlayer.native_profileEnd();
        summaryEdit.removeTextChangedListener(summaryWatcher);
        summaryWatcher = null;
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {
        // If the config is null, the day colours are applied.
        RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        if (config != null && config.isNightMode()) {
            rootLayout.setBackgroundResource(R.color.color_393939);
            summaryEdit.setTextColor(getResources().getColor(R.color.white));
            summaryEdit.setHintTextColor(getResources().getColor(R.color.color_thirty_percent_white));
        } else {
            rootLayout.setBackgroundResource(R.color.white);
            summaryEdit.setTextColor(getResources().getColor(R.color.black));
            summaryEdit.setHintTextColor(getResources().getColor(R.color.color_thirty_percent_black));
        }
        // StyleUtils picks between the day drawable and the night drawable for each section view.
        categoryNameView.setBackground(StyleUtils
                .getDrawable(this, R.drawable.category_chose_textview_bg, R.drawable.category_chose_textview_bg_night));
        sectionView.setBackground(StyleUtils
                .getDrawable(this, R.drawable.bg_e0e0e0_40dp_cornors, R.drawable.bg_e0e0e0_40dp_cornors_night));
        upbarView.onNightModeChanged();
    }


    @Override
    public void onUpbarButtonClick(View v, int tag, String title) {
        // Tag 1 runs the publish checks and tag 0 runs the back/exit prompt, each after recording
        // a statistics event. Any other tag is ignored.
        if (tag == 1) {
            StatisticsUtils.stateVisionEvent(this, R.string.stat_publish);
            tryPublish();
        } else if (tag == 0) {
            StatisticsUtils.stateVisionEvent(this, R.string.stat_publish_cancel);
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with data for request 2448 updates the name and id used by publish and draft
        // save.
        if (2448 == requestCode && data != null) {
            categoryName = data.getStringExtra("constant_forumname");
            categoryId = data.getStringExtra("constant_forumid");
            // The icon resource defaults to -1. An id that cannot be resolved makes getDrawable
            // throw, and the catch then shows ic_forum, the same as a null drawable does.
            int resId = data.getIntExtra("constant_forumimage", -1);
            sectionView.setText(categoryName);
            try {
                Drawable img = null;
                img = getResources().getDrawable(resId);
                if (img != null) {
                    // Bounds must be set explicitly because setCompoundDrawables, unlike the
                    // intrinsic-bounds variant, draws nothing for a drawable without bounds.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    sectionView.setCompoundDrawables(img, null, null, null);
                } else {
                    img = getResources().getDrawable(R.drawable.ic_forum);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    sectionView.setCompoundDrawables(img, null, null, null);
                }
            } catch (Exception e) {
                Drawable img = getResources().getDrawable(R.drawable.ic_forum);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                sectionView.setCompoundDrawables(img, null, null, null);
                e.printStackTrace();
            }
        }
    }
}
