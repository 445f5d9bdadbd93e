/*
 * Plays a video full-screen with IjkVideoView, either a local file or a remote URL routed through
 * the app's caching proxy. In edit mode it also checks the clip's length and size to decide how it
 * may be shared. onCreate reads the intent extras, loads the native player, wires the prepared,
 * info, error, touch and completion listeners, and initialises the shared ShortVideoEditor
 * singleton with the file path. Clips that need trimming go to VideoEditActivity through
 * openEditor, while short, small ones can be merged directly from the toolbar menu; mergeVideo
 * records mergedPath, and when the editor callback reports state 3, publish checks that file and
 * opens VideoPublishActivity without auto-upload. The backPressed flag set in onBackPressed
 * decides in onStop whether playback moves to the background or is released.
 */
package cn.ralvonex.light.video;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.ToastUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.event.VideoMergedEvent;
import cn.ralvonex.light.live.player.widget.media.IjkVideoView;
import cn.ralvonex.light.recordvideo.VideoEditActivity;
import cn.ralvonex.light.register.helper.RegisterHelper;
import cn.ralvonex.light.video.entity.UploadEntity;

import com.danikula.videocache.HttpProxyCacheServer;

import de.greenrobot.event.EventBus;

import java.io.File;

import ralvonex.shortvideo.ShortVideoEditor;
import ralvonex.shortvideo.bean.MergeInfo;
import ralvonex.shortvideo.callback.EditCallback;
import ralvonex.shortvideo.util.VideoConfig;
import ralvonex.shortvideo.util.VideoFormatUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放界面，会使用IjkVideoView来进行在线视频播放以及本地视频播放
 */
public class VideoActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private IjkVideoView videoView;
    private ImageView startPauseTip;
    private ProgressBar loadingBar;
    private TextView exitTip;
    private View errorView;
    private View editView;
    /**
     * Read from the "edit" extra. It decides whether the edit overlay is inflated, what a tap on
     * the video does and which checks run once the video is prepared.
     */
    private boolean editMode;
    private TextView editButton;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Local source from the "file_path" extra. It takes precedence over the url extra and is the
     * input for both the editor and the merge.
     */
    private String filePath;
    /**
     * Set by mergeVideo and read by publish once the editor reports state 3.
     */
    private String mergedPath;

    private String categoryId;
    private String categoryName;
    private boolean fromForum;
    /**
     * Kept so that a new blink animation can cancel the previous one and onDestroy can stop the
     * endlessly repeating animation.
     */
    private ObjectAnimator exitTipAnim;

    /**
     * 每次启动这个界面都需要传播放的地址
     */
    public static void launch(Context context, String url) {
        // Delegates with a null title, which onCreate replaces with the short_video string.
        launchWithTitle(context, url, null);
    }

    /**
     * 每次启动这个界面都需要传播放的地址
     */
    public static void launchWithTitle(Context context, String url,String title) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("url", url);
        // Both launchers set edit to false, so screens opened through them only play the video.
        intent.putExtra("edit", false);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        context.startActivity(intent);
    }

    /**
     * Forwards the category extras so VideoEditActivity can hand them on to the publish screen.
     */
    public void openEditor(@NonNull final Context context, @NonNull String path) {
        Intent intent = new Intent(context,VideoEditActivity.class);
        intent.putExtra(VideoEditActivity.EXTRA_INPUT_PATH, path);
        intent.putExtra("category_id",categoryId);
        intent.putExtra("category_name",categoryName);
        intent.putExtra("from_forum",fromForum);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
        fromForum = getIntent().getBooleanExtra("from_forum", false);
        setContentView(R.layout.activity_video);
        RegisterHelper.check(VideoActivity.this);

        // The native libraries must be loaded before the IjkVideoView is used. The profiling
        // started on the next line is ended in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        toolbar = (Toolbar) findViewById(R.id.id_toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ActionBar supportActionBar = getSupportActionBar();
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.short_video);
        }
        supportActionBar.setTitle(title);
        startPauseTip = (ImageView) findViewById(R.id.id_video_start_pause_tip);
        videoView = (IjkVideoView) findViewById(R.id.id_video_view);
        loadingBar = (ProgressBar) findViewById(R.id.id_video_loading);

        // edit
        editMode = getIntent().getBooleanExtra("edit", false);
        // The edit overlay is a ViewStub inflated only in edit mode. Otherwise editButton,
        // titleText and subtitleText stay null, and the prepared listener touches them only when
        // editMode is true.
        if (editMode) {
            ViewStub v = (ViewStub) findViewById(R.id.id_video_edit);
            editView = v.inflate();
            editButton = (TextView) editView.findViewById(R.id.tv_edit);
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For formats that VideoFormatUtils rejects, the user gets a toast and the
                    // screen stays open.
                    if (VideoFormatUtils.isSupported(filePath)) {
                        openEditor(VideoActivity.this, filePath);
                        onBackPressed();
                        finish();
                    } else {
                        Toast.makeText(VideoActivity.this,R.string.edit_wrong_format_hint,Toast.LENGTH_SHORT).show();
                    }
                }
            });
            titleText = (TextView) editView.findViewById(R.id.tv_title);
            subtitleText = (TextView) editView.findViewById(R.id.tv_subtitle);
            titleText.setVisibility(View.INVISIBLE);
            subtitleText.setVisibility(View.INVISIBLE);
        }
        videoView.init();
        exitTip = (TextView) findViewById(R.id.id_video_exit_tip);

        filePath = getIntent().getStringExtra("file_path");

        String url = getIntent().getStringExtra("url");

        // An empty filePath falls back to url. If both are empty, no source is set.
        if (!TextUtils.isEmpty(filePath)) {
            videoView.setVideoPath(filePath);
        } else if (!TextUtils.isEmpty(url)) {
            loadingBar.setVisibility(View.VISIBLE);
            // The proxy returns a local URL that streams the remote file while caching it, so
            // replays can be served from the cache.
            HttpProxyCacheServer proxy = getProxyServer();
            String proxyUrl = proxy.getProxyUrl(url);
            videoView.setVideoPath(proxyUrl);
        }

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Looping is turned on so a prepared clip repeats without user action.
                iMediaPlayer.setLooping(true);
                iMediaPlayer.start();
                loadingBar.setVisibility(View.GONE);

                if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                }

                if (!editMode) {
                    exitTip.setVisibility(View.VISIBLE);

                    // a video prepared again (back from the background) replaces the running blink
                    if (exitTipAnim != null) {
                        exitTipAnim.cancel();
                    }
                    exitTipAnim = ObjectAnimator.ofFloat(exitTip, "alpha", 1f, 0).setDuration(1000);
                    exitTipAnim.setRepeatCount(ValueAnimator.INFINITE);
                    exitTipAnim.setRepeatMode(ValueAnimator.REVERSE);
                    exitTipAnim.start();
                } else {
                    // Duration is in milliseconds. A 700000 clip exceeds 600000 and gets the
                    // ten-minute hint, and so does nothing else. A 2500 clip is below 3000 and
                    // hides the edit button. A 20000 clip at 1280x720 keeps the edit button. A
                    // 20000 clip at 480x480 adds the finish menu. A clip of exactly 30000, or
                    // exactly 600000, falls to the last branch with the thirty-second hint.
                    long duration = iMediaPlayer.getDuration();
                    if (duration > 600 * 1000) {
                        titleText.setVisibility(View.VISIBLE);
                        subtitleText.setVisibility(View.VISIBLE);
                        titleText.setText("");
                        subtitleText.setText("不支持编辑超过10分钟的视频");
                    } else if (duration < 30 * 1000) {
                        if (duration < 3 * 1000) {
                            editButton.setVisibility(View.INVISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                            subtitleText.setVisibility(View.VISIBLE);
                            titleText.setText("");
                            subtitleText.setText("不能分享小于3秒的视频");
                        } else {
                            // A side over 640 pixels still sends the user to the editor, even when
                            // the length is fine. A clip within 640 on both sides may be merged
                            // directly.
                            if (iMediaPlayer.getVideoWidth() > 640|| iMediaPlayer.getVideoHeight() > 640) {
                                titleText.setVisibility(View.INVISIBLE);
                                subtitleText.setVisibility(View.INVISIBLE);
                                editButton.setVisibility(View.VISIBLE);
                            } else {
                                titleText.setVisibility(View.INVISIBLE);
                                subtitleText.setVisibility(View.INVISIBLE);
                                // This is the only branch that allows sharing without the editor,
                                // and the menu is inflated on each prepare that reaches it.
                                toolbar.inflateMenu(R.menu.live_video);
                                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        boolean handled = false;
                                        if (item.getItemId() == R.id.id_finish) {
                                            handled = true;
                                            // Starts the merge. Publishing then follows from the
                                            // editor callback set in initShortVideo.
                                            mergeVideo();
                                        }
                                        return handled;
                                    }
                                });
                            }
                        }
                    } else {
                        titleText.setVisibility(View.VISIBLE);
                        subtitleText.setVisibility(View.VISIBLE);
                        titleText.setText("");
                        subtitleText.setText("只能分享30秒内的视频，需进行编辑");
                    }
                }
            }
        });
        videoView.setAspectRation(0);
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Only buffering start and end toggle the spinner. Returning false leaves all info
                // codes unconsumed.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        loadingBar.setVisibility(View.VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        loadingBar.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {

                // The error stub is inflated on the first error and only made visible again on
                // later ones. onPrepared hides it once playback recovers.
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    ViewStub v = (ViewStub) findViewById(R.id.id_video_error);
                    errorView = v.inflate();
                }

                loadingBar.setVisibility(View.GONE);

                // Returning true reports the error as handled by this listener.
                return true;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Consuming ACTION_DOWN is what lets the view receive the matching
                        // ACTION_UP.
                        handled = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // In edit mode, a tap toggles pause and the tip icon. In play mode, a tap
                        // leaves the screen like the back key.
                        if (editMode) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                startPauseTip.setVisibility(View.VISIBLE);
                            } else {
                                videoView.start();
                                startPauseTip.setVisibility(View.GONE);
                            }
                            handled = true;
                        } else {
                            VideoActivity.this.onBackPressed();
                            handled = true;
                        }
                        break;
                }
                return handled;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Restarts playback on completion, in addition to the looping set on prepare.
                iMediaPlayer.start();
            }
        });
        initShortVideo();
    }

    /**
     * Set only in onBackPressed. onStop uses it to tell leaving the screen apart from going to the
     * background.
     */
    private boolean backPressed;

    private HttpProxyCacheServer getProxyServer() {
        return LightApplication.getProxyCacheServer(this);
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //如果当前视频不是播放状态，则进行播放
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        // Without a back press and with background play enabled, the player only enters the
        // background. Otherwise it is stopped, released and background play is ended.
        if (!backPressed&& videoView.isBackgroundPlayEnabled()) {
            videoView.enterBackground();
        } else {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }
        try {
            // Pairs with native_profileBegin in onCreate. A missing native symbol is caught and
            // only printed.
            IjkMediaPlayer.native_profileEnd();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitTipAnim != null) {
            exitTipAnim.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int menu_id = item.getItemId();

        switch (menu_id) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void initShortVideo() {
        // Initialised with no preview view, only the file path, because in this class the editor
        // is used only by mergeVideo.
        ShortVideoEditor.getInstance().init(this, null, filePath);
        ShortVideoEditor.getInstance().setCallback(new EditCallback() {

            @Override
            public void onError(int trackIndex, String aacPath) {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStateChanged(int progress, String savePath) {
                // Only state 3 triggers publishing; errors and other states are ignored here.
                switch (progress) {
                    case 3:
                        publish();
                        break;
                }
            }
        });
    }

    /**
     * 合并视频
     */
    private void mergeVideo() {
        File file = FileUtils.getVideoDir(this, "");
        String mSaveDir = file.getAbsolutePath();
        // The output is merger_ plus the current millisecond count, with no extension, in the
        // video directory. The encode settings are the same VideoConfig values that
        // VideoEditActivity uses.
        mergedPath = mSaveDir + File.separator + "merger_" + System.currentTimeMillis() + "";
        MergeInfo info = new MergeInfo.Builder()
                .setVideoWidth(VideoConfig.VIDEO_WIDTH)
                .setVideoHeight(VideoConfig.VIDEO_HEIGHT)
                .setVideoBitrate(VideoConfig.VIDEO_BITRATE)
                .setFrameRate(VideoConfig.FRAME_RATE)
                .setAudioSampleRate(VideoConfig.AUDIO_SAMPLE_RATE)
                .setAudioBitrate(VideoConfig.AUDIO_BITRATE)
                .setAudioChannels(VideoConfig.AUDIO_CHANNELS)
                .setOutputPath(mergedPath)
                .build();
        ShortVideoEditor.getInstance().merge(filePath, info);
    }

    private void publish() {
        // A missing, unreadable or empty merge result closes the screen instead of publishing.
        if (!isFileValid(mergedPath)) {
            ToastUtils.showToast(getApplicationContext(), "");
            onBackPressed();
            finish();
        } else {
            // The VideoMergedEvent is posted before the publish screen starts.
            EventBus.getDefault().post(new VideoMergedEvent());
            Intent intent = new Intent();
            UploadEntity entity = new UploadEntity();
            entity.setFile_path(mergedPath);
            intent.putExtra("entity", (Parcelable) entity);
            // autoUpload is false here, unlike VideoEditActivity.openPublish, which passes true.
            intent.putExtra("autoUpload", false);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("category_name", categoryName);
            intent.putExtra("from_forum", fromForum);
            intent.setClass(this, VideoPublishActivity.class);
            startActivity(intent);
            onBackPressed();
            finish();
        }
    }

    private boolean isFileValid(String path) {
        File file = new File(path);
        // A zero-length file counts as invalid, as does a file that exists but cannot be read.
        return file.exists() && file.canRead() && file.length() > 0L;
    }
}
