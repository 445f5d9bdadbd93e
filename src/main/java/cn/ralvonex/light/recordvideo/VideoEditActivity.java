/*
 * Lets the user preview a recorded clip, choose a range on it, and merge that range into a new
 * file that is then handed to the publish screen. onCreate binds the views and initialises the
 * shared ShortVideoEditor singleton with the GL view, the input path, the range widget and a
 * callback. Tapping OK runs mergeVideo, which stores the output path in mPath. When the callback
 * reports state 3, openPublish checks that file and launches VideoPublishActivity with upload set
 * to start automatically. Lifecycle calls are forwarded to the editor, and a FinishEvent on the
 * EventBus closes the screen.
 */
package cn.ralvonex.light.recordvideo;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.ToastUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.video.VideoPublishActivity;
import cn.ralvonex.light.video.entity.UploadEntity;

import de.greenrobot.event.EventBus;

import java.io.File;

import ralvonex.shortvideo.ShortVideoEditor;
import ralvonex.shortvideo.bean.MergeInfo;
import ralvonex.shortvideo.callback.EditCallback;
import ralvonex.shortvideo.util.VideoConfig;
import ralvonex.shortvideo.videorange.VideoRangeLL;

public class VideoEditActivity extends Activity implements View.OnClickListener {

    /**
     * Intent key for the source video path. VideoActivity.openEditor puts it, and onCreate reads
     * it before initEditor needs it.
     */
    public static String EXTRA_INPUT_PATH = "inputPath";
    private GLSurfaceView mPlayView;
    private VideoRangeLL mVideoRangeLL;
    private String mInputPath;
    /**
     * Tracks whether the preview is running. initEditor sets it true, so the first tap on the
     * preview pauses.
     */
    private boolean mPlay;
    /**
     * Output path of the latest merge. mergeVideo writes it, and the editor callback reads it when
     * state 3 arrives.
     */
    private String mPath;
    private View mClickToPause;
    private String categoryId;
    private String categoryName;
    private boolean fromForum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ty_edit);
        Bundle bdl = getIntent().getExtras();
        // The intent must carry extras, and the input path must be read before initEditor passes
        // it to the editor.
        mInputPath = bdl.getString(EXTRA_INPUT_PATH);
        initViews();
        initEditor();

        // Registered here and unregistered in onDestroy, so a FinishEvent posted while this screen
        // exists finishes it.
        EventBus.getDefault().register(this);
        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
        fromForum = getIntent().getBooleanExtra("from_forum", false);
    }

    private void initViews() {
        mPlayView = (GLSurfaceView) this.findViewById(R.id.camerapreview);
        this.findViewById(R.id.btnok).setOnClickListener(this);
        this.findViewById(R.id.btncancel).setOnClickListener(this);
        this.findViewById(R.id.camerapreview).setOnClickListener(this);
        mVideoRangeLL = (VideoRangeLL) this.findViewById(R.id.video_range_choose);
        mClickToPause = this.findViewById(R.id.click_to_pause);
        mClickToPause.setOnClickListener(this);
    }

    private void initEditor() {
        // The editor is a process-wide singleton, and its view, source, range widget and callback
        // are all set here before any preview toggle or merge uses it.
        ShortVideoEditor.getInstance().init(this, mPlayView, mInputPath);
        ShortVideoEditor.getInstance().setVideoRange(mVideoRangeLL);
        ShortVideoEditor.getInstance().setCallback(new EditCallback() {

            @Override
            public void onError(int trackIndex, String aacPath) {
                ToastUtils.showToast(getApplicationContext(), R.string.video_record_failed);
                finish();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStateChanged(int progress, String savePath) {
                // Only the value 3 is acted on; every other state is ignored.
                switch (progress) {
                    case 3:
                        openPublish(mPath);
                        break;
                }
            }
        });
        mPlay = true;
    }

    /**
     * 合并视频
     */
    private void mergeVideo() {
        File file = FileUtils.getVideoDir(this, "");
        String mSaveDir = file.getAbsolutePath();
        // The name is merger_ followed by the current millisecond count with no extension, so each
        // tap on OK writes a distinct file in the video directory.
        mPath = mSaveDir + File.separator + "merger_" + System.currentTimeMillis() + "";
        MergeInfo info = new MergeInfo.Builder()
            .setVideoWidth(VideoConfig.VIDEO_WIDTH)
            .setVideoHeight(VideoConfig.VIDEO_HEIGHT)
            .setVideoBitrate(VideoConfig.VIDEO_BITRATE)
            .setFrameRate(VideoConfig.FRAME_RATE)
            .setAudioSampleRate(VideoConfig.AUDIO_SAMPLE_RATE)
            .setAudioBitrate(VideoConfig.AUDIO_BITRATE)
            .setAudioChannels(VideoConfig.AUDIO_CHANNELS)
            .setOutputPath(mPath)
            .build();
        ShortVideoEditor.getInstance().merge(mInputPath, info);
    }

    /**
     * 打开视频上传的界面
     */
    private void openPublish(String path) {
        // A missing or invalid merge output ends the screen with the failure toast instead of
        // opening publish.
        if (!FileUtils.isValidFile(path)) {
            ToastUtils.showToast(getApplicationContext(), R.string.video_record_failed);
            finish();
        } else {
            Intent intent = new Intent();
            UploadEntity entity = new UploadEntity();
            entity.setFile_path(path);
            intent.putExtra("entity", (Parcelable) entity);
            // Unlike VideoActivity.publish, this path asks the publish screen to upload at once.
            // The category extras read in onCreate are passed through unchanged.
            intent.putExtra("autoUpload", true);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("category_name", categoryName);
            intent.putExtra("from_forum", fromForum);
            intent.setClass(this, VideoPublishActivity.class);
            startActivity(intent);
        }
    }

    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flcamerapreview:
            case R.id.camerapreview:
            // The preview and the pause overlay share one toggle: pausing shows the overlay over
            // the preview, and tapping either one resumes and hides it again.
            case R.id.click_to_pause: {
                if (mPlay) {
                    ShortVideoEditor.getInstance().pausePlay();
                    mPlay = false;
                    mClickToPause.setVisibility(View.VISIBLE);
                } else {
                    ShortVideoEditor.getInstance().resumePlay();
                    mPlay = true;
                    mClickToPause.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.btncancel:
                finish();
                break;
            case R.id.btnok:
                onOkClick();
                break;
        }
    }

    private void onOkClick() {
        mergeVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        ShortVideoEditor.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ShortVideoEditor.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShortVideoEditor.getInstance().onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
