/*
 * Drives short-video posts through chained asynchronous steps: fetch an upload ticket (video id,
 * token, PUT address) with the login cookie, PUT the file there, then publish it as a forum thread
 * or live foreshow, or only mark the draft as uploaded. onStartCommand routes each command and
 * UploadEntity into getToken, saveLocal or publishVideo, and uploadSuccess picks the next step
 * from the entity's prepared publish status. Network and database work runs on the io scheduler;
 * results return on the main thread, where the shared queue mDataList changes. Progress is
 * broadcast as UploadStatus events on the default EventBus, and failed publishes are retried
 * before falling back to a draft.
 */
package cn.ralvonex.light.video.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.notify.NotifyManager;
import cn.ralvonex.light.profile.ForumActivity;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.light.ui.QuickReplyActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.video.entity.UploadEntity;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.user.LoginUserManager;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小视频上传及发布服务
 */
public class VideoUploadService extends Service {
    /**
     * Intent extra keys read by onStartCommand: KEY_COMMAND holds one of the FLAG_ values and
     * KEY_ENTITY holds the Parcelable UploadEntity.
     */
    public static final String KEY_COMMAND = "command";
    public static final String KEY_ENTITY = "entity";
    /**
     * Command codes for KEY_COMMAND; onStartCommand branches on FLAG_UPLOAD, FLAG_PUBLISH and
     * FLAG_SAVE_LOCAL, and a missing command reads as FLAG_COMMAND_DEFAULT, which takes none of
     * the branches.
     */
    public static final int FLAG_UPLOAD = 1;
    public static final int FLAG_PUBLISH = 2;
    public static final int FLAG_SAVE_LOCAL = 3;
    public static final int FLAG_CHECK_CLEAR = 4;
    public static final int FLAG_COMMAND_DEFAULT = 0;
    private static final String TAG = VideoUploadService.class.getSimpleName();
    /**
     * Returned from onBind, so bound clients reach this instance through MyBinder.getService.
     */
    private final MyBinder binder = new MyBinder();
    /**
     * Loaded in onCreate; every LoginUserManager lookup here passes it, and Android calls onCreate
     * before any onStartCommand or onBind, so it is set before commands run.
     */
    private Configuration configuration;
    /**
     * Category id and name are overwritten from every start intent that has extras; publishVideo
     * uses the id to choose the target category, and saveLocal copies both into the draft.
     */
    private String mCategoryId;
    private String mCategoryName;
    // 是否从论坛发布
    private boolean mIsFromForumNote;

    /**
     * Queue of entities known to the service, matched through UploadEntity.equals; the service's
     * own reads and writes happen on the main thread, in onStartCommand and in callbacks observed
     * on AndroidSchedulers.mainThread.
     */
    private List<UploadEntity> mDataList = new ArrayList<UploadEntity>();

    /**
     * Deletes the stored draft on the io scheduler without waiting for a result; ids of zero or
     * less return early and never reach DraftDataManager.
     */
    private void deleteDraft(final int draftId) {
        if (draftId <= 0) {
            return;
        }
        // The value returned by map is ignored; map only carries the delete onto the io thread.
        Observable.just(draftId).map(new Function<Integer, Integer>() {
            public Integer apply(@NonNull Integer integer) throws Exception {
                DraftDataManager.deleteDraft(VideoUploadService.this, integer);
                return 0;
            }
        }).subscribeOn(Schedulers.io()).subscribe();

    }

    /**
     * 查找works是否已经存在于队列中,存在则更新并返回,不存在则加入队列并返回null
     */
    private UploadEntity findEntity(UploadEntity works) {
        // Scans from the end of the list; on a match only the summary and the foreshow time are
        // copied onto the queued instance, so later steps work on that instance and its upload
        // state, not on the freshly parcelled copy.
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            UploadEntity _works = mDataList.get(i);
            if (_works.equals(works)) {
                _works.setSummary(works.getSummary());
                _works.setLiveForeShowTime(works.getLiveForeShowTime());
                return _works;
            }
        }
        // Either way the entity is in the queue after this call; a null return tells the caller
        // that the passed object itself was added.
        mDataList.add(works);
        return null;
    }

    /**
     * Maps queue position to a notification id: index 3 gives 3, while index 0 and an absent
     * entity (index -1) both give 1.
     */
    private int getNotificationId(UploadEntity entity) {
        int i = this.mDataList.indexOf(entity);
        return i < 1 ? 1 : i;
    }

    /**
     * Builds an auto-cancelling notification with the video's thumbnail as large icon; live
     * foreshow entities (publish type 1) never get one. FLAG_UPDATE_CURRENT replaces the extras of
     * an earlier PendingIntent with the same request code, so a tap opens the latest intent.
     */
    private void notifyMessage(UploadEntity entity, int id, String title, String content, String videoPath,
                               Intent intent, int requestCode) {
        if (entity != null && entity.getPublishType() == 1) {
            return;
        }
        NotificationCompat.Builder builder = NotifyManager.get(this).newBuilder();
        builder.setContentTitle(title).setContentText(content).setTicker(title)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.notify_icon)
                .setLargeIcon(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND))
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotifyManager.get(this).notify(id, builder.build());
    }

    /**
     * Shows an ongoing progress bar; the percentage uses integer math, so progress 30 of total 120
     * shows 25%, and a total of zero makes the division throw ArithmeticException.
     */
    private void notifyProgress(int id, String title, String content, String videoPath, int progress, int total) {
        NotificationCompat.Builder builder = NotifyManager.get(this).newBuilder();
        builder.setContentTitle(title).setContentText(content).setTicker(title)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.notify_icon)
                .setLargeIcon(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND))
                .setAutoCancel(true).setProgress(total, progress, false).setOngoing(true)
                .setContentInfo(progress * 100 / total + "%");
        NotifyManager.get(this).notify(id, builder.build());
    }

    /**
     * 将已上传的视频发布为帖子或直播预告
     */
    private void publishVideo(final UploadEntity entity) {
        // A live foreshow needs both a summary and a time; without them this returns silently and
        // posts no event.
        if (entity.getPublishType() == 1) {
            if (TextUtils.isEmpty(entity.getSummary()) || TextUtils.isEmpty(entity.getLiveForeShowTime())) {
                return;
            }
        }
        // The first subscribeOn puts the emission and the map on the io scheduler, while the later
        // main-thread subscribeOn makes the subscription, and so the doOnSubscribe events, happen
        // on the main thread before the network call starts.
        Observable.just(entity).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        if (entity.isDirectSubmit()) {
                            // 如果用户想直接发布出去
                            EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_LOADING));
                        }
                        EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_PUBLISH_VIDEO_START));
                    }
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<UploadEntity, ClientRecvObject>() {
                    public ClientRecvObject apply(@NonNull UploadEntity publishEntity) throws Exception {
                        // 使用json字符串构造小视频内容
                        String videoId = null;
                        String videoIds = null;
                        try {
                            // The video field is a JSON string such as
                            // {"sVideoType":"vision","sVideoIds":["abc"]}; on a JSON error both
                            // strings stay null and the request goes on with them.
                            JSONObject jsonString = new JSONObject();
                            jsonString.put("sVideoType", "vision");
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(publishEntity.getVideoId());
                            jsonString.put("sVideoIds", jsonArray);
                            videoIds = jsonString.toString();
                            // videoId is the same id as a plain string; only the live foreshow
                            // call uses it.
                            videoId = jsonArray.get(0) + "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Publish type 1 goes to LiveConnector as a foreshow; every other type
                        // becomes a forum thread.
                        if (publishEntity.getPublishType() == 1) {
                            return LiveConnector.setLiveForeshow(VideoUploadService.this,
                                            LoginUserManager.getLoginUser(configuration),
                                            publishEntity.getLiveForeShowTime(), publishEntity.getSummary(), null, videoId);
                        }
                        // The default category applies only when the post is not from a forum note
                        // and no category id came with the intent, and that default depends on
                        // whether the build channel is develop; a forum-note post keeps
                        // mCategoryId even when it is empty.
                        String categoryId = (!mIsFromForumNote
                                && TextUtils.isEmpty(mCategoryId)) ?
                                ("develop".equals(VersionUtils.getChannel(VideoUploadService.this))
                                        ? "tianyatopic" : "665")
                                : mCategoryId;
                        // The summary fills the two arguments after the fixed 短视频 text, and
                        // videoIds carries the JSON built above.
                        return ForumConnector.newNote(
                                        VideoUploadService.this,
                                        LoginUserManager.getLoginUser(configuration),
                                        categoryId, "短视频", publishEntity.getSummary(),
                                        publishEntity.getSummary(), null, 0L,
                                        0, null, videoIds, 2);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClientRecvObject>() {
                    public void accept(@NonNull ClientRecvObject result) throws Exception {
                        // A null reply counts as a failure with no message, which retryPublish
                        // replaces with the unknown-error text.
                        if (result == null) {
                            retryPublish(entity, null);
                            return;
                        }
                        // The server message is preferred; only an empty one falls back to the
                        // text mapped from the error code.
                        if (!result.isSuccess()) {
                            String msg = result.getMessage();
                            if (TextUtils.isEmpty(msg)) {
                                msg = getString(ClientUtil.getErrorMessageRes(result.getErrorCode()));
                            }
                            retryPublish(entity, msg);
                        } else {
                            // On success the entity leaves the queue; publish type 2 only reports
                            // success with the entity attached and skips draft deletion,
                            // notification and statistics.
                            mDataList.remove(entity);
                            if (entity.getPublishType() == 2) {
                                EventBus.getDefault().post(new UploadStatus(
                                        UploadStatus.STATUS_PUBLISH_VIDEO_SUCCESS).setEntity(entity));
                                return;
                            }

                            int notificationId = getNotificationId(entity);
                            deleteDraft(entity.getDraftId());
                            if (entity.isDirectSubmit()) {
                                String str = getString(R.string.issuesuccess);
                                UploadStatus uploadStatus = new UploadStatus(UploadStatus.STATUS_FINISHED, str);
                                // Note info reaches listeners in one of two shapes: a JSONObject
                                // is passed through, and a ForumNote is reduced to its categoryId
                                // and noteId; any other client data leaves noteInfo null.
                                if (result.getClientData() != null && result.getClientData() instanceof JSONObject) {
                                    uploadStatus.setNoteInfo((JSONObject) result.getClientData());
                                } else if (result.getClientData() instanceof ForumNote) {
                                    // newNote answers the new thread as a ForumNote
                                    ForumNote note = (ForumNote) result.getClientData();
                                    uploadStatus.setNoteInfo(new JSONObject().put("categoryId", note.getCategoryId())
                                            .put("noteId", note.getNoteId()));
                                }
                                EventBus.getDefault().post(uploadStatus);
                            }

                            // Tapping the success notification opens ForumActivity for the
                            // logged-in user.
                            Intent intent = new Intent(VideoUploadService.this, ForumActivity.class);
                            intent.putExtra("constant_user", LoginUserManager.getLoginUser(configuration));
                            notifyMessage(entity, notificationId, getString(R.string.issuesuccess), safeMsg(entity),
                                    entity.getFile_path(), intent, 273);
                            UserEventStatistics.stateVisionEvent(getApplicationContext(),
                                    R.string.stat_publish_success);
                        }
                    }
                }, new Consumer<Throwable>() {
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Any exception thrown upstream lands here, and two events go out with its
                        // message: a generic error first, then the publish-specific one.
                        int status = UploadStatus.STATUS_ERROR;
                        EventBus.getDefault().post(new UploadStatus(status, throwable.getMessage()));
                        UploadStatus uploadStatus = new UploadStatus(UploadStatus.STATUS_PUBLISH_VIDEO_ERROR, throwable.getMessage());
                        EventBus.getDefault().post(uploadStatus);
                    }
                }, new io.reactivex.functions.Action() {
                    // Runs only when the stream completes, so DISMISS_LOADING is not posted after
                    // onError.
                    public void run() throws Exception {
                        EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_DISMISS_LOADING));
                    }
                });
    }

    /**
     * 发布失败后重试,多次失败则保存为草稿并提示
     */
    private void retryPublish(UploadEntity entity, String errorMsg) {
        // Null, empty and whitespace-only messages are replaced, so the toast and the error event
        // always carry text.
        if (TextUtils.isEmpty(errorMsg) || TextUtils.isEmpty(errorMsg.trim())) {
            errorMsg = getString(R.string.unknowerror);
        }
        if (entity.isDirectSubmit()) {
            // 直接发布的情况下有错误直接提示吐司
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        } else {
            // 失败次数不足3次时延迟重试
            int errorCount = entity.getErrorCount();
            if (errorCount < 3) {
                // The delay doubles with the error count: 0 gives 1 second, 1 gives 2, 2 gives 4;
                // the count is read from the entity and not changed here.
                Observable.just(entity).delay((long) Math.pow(2, errorCount), TimeUnit.SECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<UploadEntity>() {
                            public void accept(@NonNull UploadEntity _entity) throws Exception {
                                // The retry is forced to be non-direct, so if it fails again it
                                // comes back to this delayed branch instead of only showing a
                                // toast.
                                _entity.setDirectSubmit(false);
                                publishVideo(_entity);
                            }
                        });
            } else {
                // please reset errorCount
                entity.resetErrorCount();
                // Once the count reaches 3 it is reset first, so a later publish of the same
                // entity starts again from a 1-second delay. Type 2 then only reports the error;
                // other types are saved as a draft, notified and toasted.
                if (entity.getPublishType() == 2) {
                    UploadStatus uploadStatus = new UploadStatus(UploadStatus.STATUS_PUBLISH_VIDEO_ERROR, errorMsg);
                    EventBus.getDefault().post(uploadStatus);
                    return;
                }
                int notificationId = getNotificationId(entity);
                // The notification id was taken above while the entity is still queued; saveLocal
                // removes it from the queue once the draft is written.
                saveLocal(entity);
                Intent intent = new Intent(this, QuickReplyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notifyMessage(entity, notificationId, getString(R.string.publish_error_title),
                        getString(R.string.publish_error_content), entity.getFile_path(),
                        intent, 272);
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When the summary is empty, the notification text falls back to a template filled with the
     * entity's date string.
     */
    private String safeMsg(UploadEntity entity) {
        String content = entity.getSummary();
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.default_notify_content, entity.getDateString());
        }
        return content;
    }

    /**
     * Writes a video draft on the io scheduler, posting STATUS_LOADING on the main thread at
     * subscription and STATUS_SAVE_LOCAL_SUCCESS when done; the map parameter shadows the outer
     * entity but holds the same object.
     */
    private void saveLocal(final UploadEntity entity) {
        Observable.just(entity).map(new Function<UploadEntity, UploadEntity>() {
            public UploadEntity apply(@NonNull UploadEntity entity) throws Exception {
                Draft draft = new Draft();
                draft.setVideo_path(entity.getFile_path());
                draft.setVideo_summary(entity.getSummary());
                draft.setUploaded(entity.isUploadedSuccess());
                draft.setVideoIds(entity.getVideoId());
                draft.setType(100);

                // The category id is stored only together with a category name; without a name the
                // draft is labelled with the short-video string and gets no category.
                if (!TextUtils.isEmpty(mCategoryName)) {
                    draft.setName(mCategoryName);
                    draft.setCategoryid(mCategoryId);
                } else {
                    draft.setName(getString(R.string.short_video));
                }
                // The entity's draft id is passed along with the new draft, and the draft is filed
                // under the logged-in user's id.
                DraftDataManager.addVideoDraft(getApplicationContext(),
                        LoginUserManager.getLoginedUserId(configuration), draft, entity.getDraftId());
                return entity;
            }

        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            public void accept(@NonNull Disposable disposable) throws Exception {
                EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_LOADING));
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadEntity>() {
                    public void accept(@NonNull UploadEntity uploadEntity) throws Exception {
                        // Removal follows the save, so the entity leaves the queue even when its
                        // upload is still running.
                        EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_SAVE_LOCAL_SUCCESS));
                        mDataList.remove(uploadEntity);
                    }
                });
    }

    /**
     * 上传成功后按视频路径更新草稿表中的上传状态
     */
    private void updateVideoStatus(String videoPath) {
        // Marks the drafts whose video path matches as uploaded; the Boolean result goes to an
        // empty consumer and is not used.
        Observable.just(videoPath).subscribeOn(Schedulers.io()).
                map(new Function<String, Boolean>() {
                    public Boolean apply(@NonNull String s) throws Exception {
                        return DraftDataManager.updateVideoUploadStatus(getApplicationContext(), true, s);
                    }
                }).subscribe(new Consumer<Boolean>() {
            public void accept(@NonNull Boolean aBoolean) throws Exception {
            }
        });
    }

    /**
     * An entity that already finished uploading goes straight to uploadSuccess; otherwise a true
     * beginUploadCondition() stops here with no event, and if it is false
     * STATUS_UPLOAD_VIDEO_START is posted and the PUT begins.
     */
    private void upload(UploadEntity entity) {
        if (entity.isUploadedSuccess()) {
            uploadSuccess(entity);
        } else {
            if (entity.beginUploadCondition()) {
                return;
            }
            EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_UPLOAD_VIDEO_START));
            putFile(entity);
        }

    }

    /**
     * 把视频文件 PUT 到上传凭证给出的地址，成功后按准备好的发布状态继续
     */
    private void putFile(final UploadEntity entity) {
        // The body is streamed with a fixed length equal to the file size, so HttpURLConnection
        // sends it without buffering the whole file, writing each 8192-byte read as it arrives.
        Observable.just(entity).subscribeOn(Schedulers.io()).map(new Function<UploadEntity, UploadEntity>() {
            public UploadEntity apply(@NonNull UploadEntity uploadEntity) throws Exception {
                File file = new File(uploadEntity.getFile_path());
                HttpURLConnection connection = (HttpURLConnection) new URL(uploadEntity.getPut_url()).openConnection();
                try {
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(file.length());
                    connection.setRequestProperty("Content-Type", "video/mp4");
                    InputStream in = new FileInputStream(file);
                    OutputStream out = connection.getOutputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // The inner finally closes both streams before the response code is read,
                        // and the outer finally disconnects even when the write or the status
                        // check throws.
                        in.close();
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Any status outside 200–299 fails the step: 201 gives 2 and passes, 403 gives
                    // 4 and throws InterfaceException with the code and reason phrase.
                    if (code / 100 != 2) {
                        throw new InterfaceException(code, connection.getResponseMessage());
                    }
                } finally {
                    connection.disconnect();
                }
                return uploadEntity;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<UploadEntity>() {
            public void accept(@NonNull UploadEntity uploadEntity) throws Exception {
                // Success is announced with the entity before uploadSuccess decides whether to
                // publish or only update the draft.
                EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_UPLOAD_VIDEO_SUCCESS).setEntity(uploadEntity));
                uploadSuccess(uploadEntity);
            }
        }, new Consumer<Throwable>() {
            public void accept(@NonNull Throwable throwable) throws Exception {
                // On failure the entity is marked as failed and two events follow: a localized
                // generic message, then the raw throwable message.
                entity.setUploadStatusFail();
                EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_ERROR, getString(R.string.upload_video_fail)));
                EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_UPLOAD_VIDEO_ERROR, throwable.getMessage()));
            }
        });
    }

    /**
     * 取上传凭证（视频 id、token、上传地址），取到后上传
     */
    private void requestToken(final UploadEntity entity, final String cookie) {
        // STATUS_GET_TOKEN_START is posted on the caller's thread before the request is scheduled.
        EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_GET_TOKEN_START));
        Observable.just(entity).subscribeOn(Schedulers.io()).map(new Function<UploadEntity, UploadEntity>() {
            public UploadEntity apply(@NonNull UploadEntity uploadEntity) throws Exception {
                // Play-record entities use their own ticket endpoint; the cookie captured by
                // getToken is sent with either request.
                ClientRecvObject result = uploadEntity.getPublishType() == UploadEntity.TYPE_VIDEO_PLAY_RECORD
                        ? VideoConnector.getVideoPlayRecordToken(VideoUploadService.this, cookie)
                        : VideoConnector.getToken(VideoUploadService.this, cookie);
                // A missing reply, a failed reply or client data of another type all end the chain
                // with InterfaceException; with no reply the code is 0 and the message null.
                if (result == null || !result.isSuccess() || !(result.getClientData() instanceof UploadEntity)) {
                    throw new InterfaceException(result == null ? 0 : result.getErrorCode(),
                            result == null ? null : result.getMessage());
                }
                // The ticket is a separate UploadEntity; only its token, PUT address and video id
                // are copied onto the queued entity, which then goes on to upload.
                UploadEntity ticket = (UploadEntity) result.getClientData();
                uploadEntity.setToken(ticket.getToken());
                uploadEntity.setPut_url(ticket.getPut_url());
                uploadEntity.setVideoId(ticket.getVideoId());
                return uploadEntity;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<UploadEntity>() {
            public void accept(@NonNull UploadEntity uploadEntity) throws Exception {
                EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_GET_TOKEN_SUCCESS));
                upload(uploadEntity);
            }
        }, new Consumer<Throwable>() {
            public void accept(@NonNull Throwable throwable) throws Exception {
                EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_ERROR, throwable.getMessage()));
                EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_GET_TOKEN_ERROR, throwable.getMessage()));
            }
        });
    }

    /**
     * Dispatches on the prepared publish status: 1 publishes as a non-direct submit, so failures
     * go to the delayed retries; 2 only sets the draft's upload flag; any other value does nothing
     * here.
     */
    private void uploadSuccess(UploadEntity entity) {
        Log.d(TAG, "uploadSuccess videoId: " + entity.getVideoId() + ", token: "
                + entity.getToken() + ", status: " + entity.getPreparedPublishStatus());
        // 判断当前状态是直接提交还是保存本地
        int status = entity.getPreparedPublishStatus();
        switch (status) {
            case 1:
                entity.setDirectSubmit(false);
                publishVideo(entity);
                break;
            case 2:
                updateVideoStatus(entity.getFile_path());
                break;
        }
    }

    /**
     * 检查上传状态与登录状态
     */
    public void getToken(UploadEntity entity) {
        // Public start of the upload path, also reachable through MyBinder. An entity flagged as
        // uploaded that has a video id skips to uploadSuccess; one flagged as uploaded without an
        // id has the flag cleared and is uploaded again.
        if (entity.isUploadedSuccess()) {
            if (!TextUtils.isEmpty(entity.getVideoId())) {
                uploadSuccess(entity);
                return;
            } else {
                entity.setUploadedStatus(false);
            }
        }
        // While an upload is running no second one starts; a pending submit only gets a
        // STATUS_FINISHED event with the issue_submit text.
        if (entity.isUploading()) {
            if (entity.isPreparedSubmit()) {
                // 上传时用户重新点击了提交则提示用户...
                EventBus.getDefault().post(new UploadStatus(UploadStatus.STATUS_FINISHED,
                        getString(R.string.issue_submit)));
            }
            Log.d(TAG, "uploading...");
            return;
        }
        Log.d(TAG, "getToken");

        // A missing user or an empty cookie posts STATUS_LOGIN_TIME_OUT and stops before any
        // network call.
        User loginUser = LoginUserManager.getLoginUser(configuration);
        String userCookie = loginUser == null ? null : loginUser.getCookie();
        if(TextUtils.isEmpty(userCookie)) {
            EventBus.getDefault()
                    .post(new UploadStatus(UploadStatus.STATUS_LOGIN_TIME_OUT));
            return;
        }
        requestToken(entity, userCookie);
    }

    public IBinder onBind(Intent intent) {
        return binder;

    }

    /**
     * Clears the queue and loads the configuration before any start command can arrive.
     */
    public void onCreate() {
        mDataList.clear();
        configuration = ApplicationController.getConfiguration(this);
    }

    public void onDestroy() {
        super.onDestroy();
        mDataList.clear();
    }

    /**
     * Intents without extras, including a null intent, change nothing; both paths return the
     * superclass result.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // The category values are replaced on every command, so an intent without them resets
            // both to null, while from_forum keeps its previous value when absent.
            mCategoryId = intent.getStringExtra("category_id");
            mCategoryName = intent.getStringExtra("category_name");
            mIsFromForumNote = intent.getBooleanExtra("from_forum", mIsFromForumNote);
            int command = intent.getIntExtra(KEY_COMMAND, FLAG_COMMAND_DEFAULT); // 发布的状态(可能保存至草稿,可能发布状态)
            UploadEntity entity = intent.getParcelableExtra(KEY_ENTITY);// 当前的实体模型
            // The entity joins the queue unless an equal one is already there, but the passed
            // instance, not the queued one, goes through getToken.
            if (command == FLAG_UPLOAD) {
                if (!mDataList.contains(entity)) {
                    mDataList.add(entity);
                }
                getToken(entity);
            } else if (command == FLAG_SAVE_LOCAL) {
                // A new entity starts uploading with status 2 and its draft is written at once;
                // for a known one the queued instance is marked 2 and saved, and its running or
                // finished upload is left as it is.
                UploadEntity existing = findEntity(entity);
                if (existing == null) {
                    entity.setPreparedPublishStatus(2);
                    getToken(entity);
                } else {
                    existing.setPreparedPublishStatus(2);
                    entity = existing;
                }
                saveLocal(entity);
            } else if (command == FLAG_PUBLISH) {
                // For a known entity setPreparedPublishStatus(1) returns a boolean: true sends it
                // to publishVideo as a direct submit, whose errors are toasted rather than
                // retried, and false runs getToken again on the queued instance.
                UploadEntity existing = findEntity(entity);
                if (existing == null) {
                    entity.setPreparedPublishStatus(1);
                    getToken(entity);
                } else {
                    //默认状态下直接提交到服务器发布的情况
                    if (existing.setPreparedPublishStatus(1)) {
                        // 1. already upload, submit to publish status.
                        existing.setDirectSubmit(true);
                        publishVideo(existing);
                    } else {
                        // 2、当第一次上传没有token的情况追加需要再次进行token
                        getToken(existing);
                    }
                }
            }
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Lets bound clients drop an entity from the queue; no chain already running for it is
     * stopped.
     */
    public void remove(UploadEntity entity) {
        mDataList.remove(entity);
    }

    // 上传状态事件
    public class UploadStatus {
        /**
         * Codes 0x00–0x05 are general states, and 0x10–0x19 mark the login check and the start,
         * error and success of the ticket, upload and publish steps.
         */
        public static final int STATUS_DEFAULT = 0x00;
        public static final int STATUS_SAVE_LOCAL_SUCCESS = 0x01;
        // 远程发布显示菊花提示
        public static final int STATUS_LOADING = 0x02;
        // 移除菊花
        public static final int STATUS_DISMISS_LOADING = 0x03;
        public static final int STATUS_ERROR = 0x04;// 小视频错误
        public static final int STATUS_FINISHED = 0x05;
        public static final int STATUS_LOGIN_TIME_OUT = 0x10;// 登录失效
        public static final int STATUS_GET_TOKEN_START = 0x11;
        public static final int STATUS_GET_TOKEN_ERROR = 0x12;
        public static final int STATUS_GET_TOKEN_SUCCESS = 0x13;
        public static final int STATUS_UPLOAD_VIDEO_START = 0x14;
        public static final int STATUS_UPLOAD_VIDEO_ERROR = 0x15;
        public static final int STATUS_UPLOAD_VIDEO_SUCCESS = 0x16;
        public static final int STATUS_PUBLISH_VIDEO_START = 0x17;
        public static final int STATUS_PUBLISH_VIDEO_SUCCESS = 0x18;
        public static final int STATUS_PUBLISH_VIDEO_ERROR = 0x19;
        /**
         * Only status is always set; message comes from the two-argument constructor, entity from
         * setEntity on upload success and on type-2 publish success, and noteInfo only from a
         * direct publish that finished.
         */
        int status;
        String message;
        UploadEntity entity;
        private JSONObject noteInfo;

        public UploadStatus(int status) {
            this.status = status;
        }

        public UploadStatus(int status, String error) {
            this.status = status;
            this.message = error;
        }

        public UploadEntity getEntity() {
            return entity;
        }

        public UploadStatus setEntity(UploadEntity entity) {
            this.entity = entity;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public int getStatus() {
            return status;
        }

        public JSONObject getNoteInfo() {
            return noteInfo;
        }

        public void setNoteInfo(JSONObject noteInfo) {
            this.noteInfo = noteInfo;
        }
    }

    /**
     * Carries a numeric code beside the message: the HTTP status from putFile, or the server error
     * code from requestToken with 0 when there was no reply. The listeners here only read the
     * message, through throwable.getMessage.
     */
    class InterfaceException extends Exception {
        private int code;

        public InterfaceException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * getService hands bound clients the running instance so they can call getToken and remove
     * directly.
     */
    public class MyBinder extends Binder {
        public VideoUploadService getService() {
            return VideoUploadService.this;
        }
    }
}
