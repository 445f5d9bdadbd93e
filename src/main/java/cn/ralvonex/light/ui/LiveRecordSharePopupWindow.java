/*
 * Shows a full-screen dialog that loops a recorded video muted and offers share targets. Building
 * the dialog immediately starts uploading the video through VideoUploadService. A share click
 * either copies the file into the DCIM Camera folder or waits for the upload and then shares a
 * link. Upload progress arrives as EventBus events on the main thread; these update the flags
 * isPublishing, isPublishSuccess and isPublishCanceled and replace the current UploadEntity. The
 * constructor registers with EventBus and builds the dialog, and dismissing the dialog runs
 * onDestroy. Callers should forward activity pause and resume to onPause and onResume.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RecordSharePageAdapter;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.VideoShareHelper;
import cn.ralvonex.light.util.CategoryXmlHelper;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.video.entity.UploadEntity;
import cn.ralvonex.light.video.service.VideoUploadService;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.ToastUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LiveRecordSharePopupWindow implements RecordSharePageAdapter.OnShareItemClickListener {

    private static final String TAG = LiveRecordSharePopupWindow.class.getSimpleName();

    /**
     * Keys compared against ShareItem.getKey(). SAVE_LOCAL picks the local-save path in onClick,
     * and every listed key picks one statistics event in statShareClick.
     */
    private static final String WECHAT_FRIEND = "wxchat";
    private static final String WECHAT_FRIENDS = "wxmoment";
    private static final String QZONE = "qzone";
    private static final String WEIBO = "sinaweibo";
    private static final String QQ_FRIEND = "qq";
    private static final String SAVE_LOCAL = "saveLocal";

    // Size of the placeholder cover that is treated as invalid
    private static final int DELETED_IMAGE_WIDTH = 180;
    private static final int DELETED_IMAGE_HEIGHT = 120;

    private Activity context;

    private View cancelBtn;
    private VideoView videoView;
    private ViewPager shareViewPager;
    private RecordSharePageAdapter sharePageAdapter;
    private List<ShareItem> shareItems;

    private VideoShareHelper shareHelper;
    private DialogInterface.OnDismissListener onDismissListener;

    private Dialog dialog;
    private LoadDataAsyncTaskDialog mProgressDialog;

    /**
     * Recorded video path: the upload source, the playback source and the copy source for
     * saveLocal. onDestroy deletes this file.
     */
    private final String videoOriginPath;
    private File originVideoFile;
    private boolean isPortraitOrientation;

    /**
     * Replaced by the entity carried in each upload status event, so the summary and video id that
     * shareItem reads come from the service's latest report.
     */
    private UploadEntity uploadEntity;
    private VideoUploadService uploadService;
    /**
     * Set only by the service connection callbacks; onDestroy unbinds only while this is true.
     */
    private boolean isBound;

    /**
     * The last clicked item, kept so onUploadSuccess can share it once the upload finishes.
     */
    private ShareItem shareItem;
    /**
     * isPublishing is true while a click waits on an upload. isPublishCanceled is set when a key
     * press closes the loading dialog, so a later success does not share automatically.
     */
    private boolean isPublishing;
    private boolean isPublishSuccess;
    private boolean isPublishCanceled;
    private final int anchorId;
    private Bitmap coverBitmap;


    /**
     * 获取手机相册图片地址
     */
    private static final File getLocalCameraDir() {
        // Returns the existing or newly created Camera folder under public DCIM. If mkdirs fails
        // it returns null, which saveLocal reports as a save error.
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (cameraDir.exists() || cameraDir.mkdirs()) {
            return cameraDir;
        } else {
            Log.e(TAG, "Failed to create camera dir");
        }
        return null;
    }

    /**
     * Holds the running upload service so onDestroy can remove this upload's entity from it before
     * unbinding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBound = true;
            uploadService = ((VideoUploadService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
            uploadService = null;
        }
    };


    /**
     * bo must be non-null; only its anchor id is read, and only for the share link. Registering
     * with EventBus before makeDialog lets the upload started by initData deliver status events to
     * this instance.
     */
    public LiveRecordSharePopupWindow(Activity activity,
                                      boolean isPortraitOrientation,
                                      String videoOriginPath,
                                      LiveRoomBo bo) {
        this.videoOriginPath = videoOriginPath;
        this.originVideoFile = new File(videoOriginPath);
        this.context = activity;
        this.isPortraitOrientation = isPortraitOrientation;
        this.anchorId = bo.getAnchorId();
        EventBus.getDefault().register(this);
        makeDialog();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Save-local skips the upload. For any other item: if the upload already succeeded, share at
     * once; if an upload is running, only show loading, and onUploadSuccess shares the stored
     * item; otherwise start a new upload, for example after onUploadError has cleared
     * isPublishing. Every click, save-local included, is counted.
     */
    @Override
    public void onClick(ShareItem item) {
        this.shareItem = item;
        if (SAVE_LOCAL.equals(item.getKey())) {
            saveLocal();
        } else {
            // Clearing the cancel flag re-arms automatic sharing after an earlier key-press
            // cancel.
            isPublishCanceled = false;
            if (isPublishSuccess()) {
                shareItem(item);
            } else {
                if (isPublishing) {
                    showLoading();
                } else {
                    isPublishing = true;
                    showLoading();
                    publishVideo(uploadEntity);
                }
            }
        }
        statShareClick(item);
    }

    /**
     * Runs from the dialog's dismiss listener. The entity is removed from the service before
     * unbinding, and the recorded file is deleted here.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        videoView.stopPlayback();
        FileUtils.deleteFile(videoOriginPath);
        EventBus.getDefault().unregister(this);
        if (isBound) {
            if (uploadService != null) {
                uploadService.remove(uploadEntity);
            }
            context.unbindService(serviceConnection);
            isBound = false;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted UploadStatus. A non-null entity in
     * the status replaces uploadEntity before the switch, so success handling sees the service's
     * video id. Codes 17 and 19 only log; 18 and 21 go to onUploadError; 22 goes to
     * onUploadSuccess; 16 clears isPublishing and opens the login screen. Other codes are ignored.
     */
    public void onEventMainThread(VideoUploadService.UploadStatus status) {
        if (status == null) {
            return;
        }
        Log.d(TAG, "onEventMainThread status: 0x" + Integer.toHexString(status.getStatus()));
        if (status.getEntity() != null) {
            uploadEntity = status.getEntity();
        }

        switch (status.getStatus()) {
            case 17:
                Log.d(TAG, "onEventMainThread getToken start");
                break;
            case 19:
                Log.d(TAG, "onEventMainThread getToken success");
                break;
            case 18:
                Log.e(TAG, "onEventMainThread getToken error.");
                onUploadError();
                break;
            case 22:
                Log.d(TAG, "onEventMainThread upload video success");
                onUploadSuccess();
                break;
            case 21:
                Log.d(TAG, "onEventMainThread upload video error");
                onUploadError();
                break;
            case 16:
                isPublishing = false;
                ToastUtil.showToast(context, R.string.login_time_out);
                ActivityBuilder.showLoginActivity(context, 2);
                break;
        }
    }

    /**
     * Does nothing unless the dialog is showing, so lifecycle calls after dismissal leave the
     * stopped VideoView alone; onResume uses the same guard.
     */
    public void onPause() {
        if (!isShowing()) {
            return;
        }

        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void onResume() {
        if (!isShowing()) {
            return;
        }

        videoView.start();
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void show() {
        dialog.show();
    }

    /**
     * A cover is used only if it is present, not recycled and not exactly 180 by 120. For example,
     * a 180x120 bitmap is rejected and a thumbnail is taken from the video instead, while 180x121
     * is accepted.
     */
    private boolean isCoverBitmapValid() {
        return coverBitmap != null
                && !coverBitmap.isRecycled()
                && !(coverBitmap.getWidth() == DELETED_IMAGE_WIDTH && coverBitmap.getHeight() == DELETED_IMAGE_HEIGHT);
    }

    private boolean isPublishSuccess() {
        return isPublishSuccess;
    }

    private void hideLoading() {
        mProgressDialog.dismiss();
    }

    /**
     * Starts the upload as soon as the dialog is built, so it runs while the user is still
     * choosing a target rather than after the first click.
     */
    private void initData() {
        uploadEntity = new UploadEntity();
        uploadEntity.setFile_path(videoOriginPath);
        publishVideo(uploadEntity);
    }

    private void initViews(View parentView) {
        cancelBtn = parentView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        videoView = (VideoView) parentView.findViewById(R.id.videoView_share);
        shareViewPager = (ViewPager) parentView.findViewById(R.id.viewpager_share);
        LinearLayout indicatorLayout = (LinearLayout) parentView.findViewById(R.id.panel_indicators);

        // The adapter takes the indicator layout and also serves as the page listener. Calling
        // onPageSelected with the current page sets the indicators before the first swipe.
        sharePageAdapter = new RecordSharePageAdapter(indicatorLayout);
        shareViewPager.setAdapter(sharePageAdapter);
        loadShareItems();
        sharePageAdapter.updateDatas(shareItems);
        shareViewPager.addOnPageChangeListener(sharePageAdapter);
        sharePageAdapter.onPageSelected(shareViewPager.getCurrentItem());

        sharePageAdapter.setOnShareItemClickListener(this);

        // This progress dialog is shared by the key listener, the click path and both upload
        // outcome handlers.
        mProgressDialog = new LoadDataAsyncTaskDialog(context, context.getString(R.string.uploading));
    }

    private void loadShareItems() {
        shareItems = CategoryXmlHelper.getShareItemListReal(context, R.xml.live_record_share);
    }

    private void makeDialog() {
        // Picks the portrait or landscape layout, and sizes the content to the full display.
        // initViews must run before initData because the key listener and upload handlers use
        // mProgressDialog.
        int layout = isPortraitOrientation ? R.layout.layout_record_share_window : R.layout.layout_record_share_window_land;
        final View parentView = LayoutInflater.from(context).inflate(layout, null);

        // 创建对话框
        dialog = new Dialog(context, R.style.record_share_dialog);
        Display defaultDisplay = dialog.getWindow().getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(defaultDisplay.getWidth(), defaultDisplay.getHeight());
        dialog.setContentView(parentView, params);
        dialog.setCanceledOnTouchOutside(false);

        // This animation applies while the dialog opens. 200 ms after it shows, the window
        // switches to record_share_dialog_animation_del_enter, and playback starts.
        dialog.getWindow().setWindowAnimations(R.style.record_share_dialog_animation);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key pressed while the loading dialog is up closes it, marks the publish as
                // canceled and consumes the event. Otherwise the key falls through to normal
                // dialog handling.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    isPublishCanceled = true;
                    return true;
                }
                return false;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                parentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LiveRecordSharePopupWindow.this.dialog.getWindow()
                                .setWindowAnimations(R.style.record_share_dialog_animation_del_enter);
                    }
                }, 200);
                startPlay();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // onDestroy runs before the caller's listener, so by then playback has stopped and
                // the recorded file has been deleted.
                onDestroy();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });

        initViews(parentView);
        initData();
    }

    private void makePublishEntity(UploadEntity entity) {
        entity.setSummary(context.getString(R.string.record_share_summary));
    }

    /**
     * The failure toast appears only if the loading dialog was showing, which means a click was
     * waiting. A background failure only clears isPublishing, so the next click starts a new
     * upload.
     */
    private void onUploadError() {
        isPublishing = false;
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            ToastUtil.showToast(context, R.string.upload_video_fail);
        }
    }

    /**
     * Success is recorded even with no waiting click, so later clicks share immediately. Automatic
     * sharing happens only when a click is waiting and no key press canceled it.
     */
    private void onUploadSuccess() {
        hideLoading();
        isPublishSuccess = true;
        if (isPublishing && !isPublishCanceled) {
            shareItem(shareItem);
            isPublishing = false;
        }
    }

    /**
     * Sets the summary, then starts and binds the service with the same intent. Starting lets the
     * upload run apart from the binding, and binding supplies the handle that onDestroy uses.
     */
    private void publishVideo(UploadEntity entity) {
        makePublishEntity(entity);

        Intent intent = new Intent(context, VideoUploadService.class);
        intent.putExtra("command", 1);
        intent.putExtra("entity", (Parcelable) entity);
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void saveLocal() {
        File localCameraDir = getLocalCameraDir();
        if (localCameraDir == null) {
            ToastUtil.showToast(context, R.string.save_to_gallery_error);
            return;
        }
        // The copy keeps the original file name. If the video already sits in the Camera folder or
        // a file with that name exists, success is reported without copying.
        File destFile = new File(localCameraDir, originVideoFile.getName());
        if (destFile.getAbsolutePath().equals(videoOriginPath) || destFile.exists()) {
            ToastUtil.showToast(context, R.string.save_to_gallery_success);
            return;
        }

        // 保存录好的原视频到相册，要考虑已经存在的问题
        Observable.just(destFile)
                .flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@NonNull File file) throws Exception {
                        try {
                            // The copy and the media-scan broadcast run on the io scheduler; the
                            // broadcast makes the copy appear in the gallery. On IOException the
                            // partial file is deleted and the error reaches the error consumer.
                            FileUtils.copyFile(originVideoFile, file);
                            Intent broadCast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            broadCast.setData(Uri.fromFile(file));
                            context.sendBroadcast(broadCast);
                            return Observable.just(file);
                        } catch (IOException e) {
                            // 失败之后删除已经创建过的文件
                            e.printStackTrace();
                            FileUtils.deleteFile(file);
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object result) throws Exception {
                        ToastUtil.showToast(context, R.string.save_to_gallery_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        ToastUtil.showToast(context, R.string.save_to_gallery_error);
                    }
                });
    }

    /**
     * The first successful share builds the VideoShareHelper; later shares reuse it, so title,
     * link and cover stay fixed from that call. The link is built from anchorId and the uploaded
     * video id, so this runs only after upload success. A null bitmap or a failure shows a toast
     * and leaves shareHelper null, so the next click tries again.
     */
    private void shareItem(final ShareItem item) {
        if (item == null) {
            return;
        }

        if (shareHelper == null) {
            final String title = uploadEntity.getSummary();
            final String url = context.getString(
                    R.string.play_video_record_share_link, anchorId, uploadEntity.getVideoId());

            Observable.just(originVideoFile)
                    .map(new Function<File, Bitmap>() {
                        @Override
                        public Bitmap apply(@NonNull File file) throws Exception {
                            // Thumbnail extraction runs off the main thread; createVideoThumbnail
                            // may return null, which the subscriber turns into a share-fail toast.
                            return isCoverBitmapValid() ?
                                    coverBitmap :
                                    ThumbnailUtils.createVideoThumbnail(originVideoFile.getAbsolutePath(),
                                            MediaStore.Images.Thumbnails.MINI_KIND);
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(@NonNull Bitmap bitmap) throws Exception {
                            if (bitmap == null) {
                                ToastUtil.showToast(context, R.string.share_fail);
                            } else {
                                shareHelper = new VideoShareHelper(context, new ShareNoteExecutor(context), title, url, "", bitmap);
                                shareHelper.setShareType(4);
                                shareHelper.share(item);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            ToastUtil.showToast(context, R.string.share_fail);
                        }
                    });
        } else {
            shareHelper.share(item);
        }
    }

    private void showLoading() {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void startPlay() {
        startPlay(videoOriginPath);
    }

    /**
     * Once the player is prepared, playback is muted and set to loop.
     */
    private void startPlay(String videoPath) {
        videoView.setVideoPath(videoPath);
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });
    }

    /**
     * Keys not listed here record no event.
     */
    private void statShareClick(ShareItem item) {
        switch (item.getKey()) {
            case WECHAT_FRIEND:
                UserEventStatistics.stateLiveEvent(context, R.string.stat_record_share_wechat_friend);
                break;
            case WECHAT_FRIENDS:
                UserEventStatistics.stateLiveEvent(context, R.string.stat_record_share_wechat_friends);
                break;
            case QZONE:
                UserEventStatistics.stateLiveEvent(context, R.string.stat_record_share_qzone);
                break;
            case QQ_FRIEND:
                UserEventStatistics.stateLiveEvent(context, R.string.stat_record_share_qq_friend);
                break;
            case WEIBO:
                UserEventStatistics.stateLiveEvent(context, R.string.stat_record_share_weibo);
                break;
            case SAVE_LOCAL:
                UserEventStatistics.stateLiveEvent(context, R.string.stat_record_share_save_local);
                break;
        }
    }
}
