/*
 * Lets the signed-in user create, edit or delete a live-show preview made of a short intro text, a
 * start time from a date picker, and either a cover picture or a video. On create it loads any
 * existing preview in the background and fills the form; if none is usable, the submit button is
 * relabeled for publishing and delete is hidden. Picking media goes through TakePictureHelper and
 * comes back in onActivityResult, which either keeps a video UploadEntity or uploads the picture
 * and keeps its URL. Submit validates the form, then picks one of three paths from mIsCanModify
 * and mIsVideo. Video uploads go to VideoUploadService, whose progress returns as EventBus events
 * handled on the main thread.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveForeshowBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.tab.LiveTabFragment;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.video.entity.UploadEntity;
import cn.ralvonex.light.video.service.VideoUploadService;
import cn.ralvonex.light.view.AppMsg;
import cn.ralvonex.light.view.LiveFroeShowDateItemPicker;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

public class LiveForeShowSettingActivity extends ActionBarCenterTitleActivityBase implements View.OnClickListener {
    /**
     * Request code given to takeLocalPictureAndVideo; an OK result carrying it is treated as a
     * chosen video rather than a picture.
     */
    private static final int REQUEST_CODE_RECORD = 1100;
    ImageView foreShowCover;
    EditText editText;
    LiveFroeShowDateItemPicker mLiveFroeShowDateItemPicker;
    private String mAnchorPicUrl;
    /**
     * Chooses the video or picture branch in submit; set true by a video result or a loaded
     * preview with a video URL, and set false after a picture upload succeeds.
     */
    private boolean mIsVideo = false;
    private View mVideoViewPanel;
    private ConfigurationEx configuration;
    private Button submitBtn;
    private Button deleteBtn;
    /**
     * Preview as loaded from the server, kept so submit can compare the form against it and detect
     * edits.
     */
    private LiveForeshowBo mLiveForeshowBo;
    /**
     * True means submit sends data. It is false after an existing preview loads or a submit
     * succeeds, and submit sets it true again when the intro or time differs from mLiveForeshowBo.
     */
    private boolean mIsCanModify = true;
    private TakePictureHelper mTakePictureHelper;
    /**
     * Set only from an OK video result; when non-null it satisfies the cover check and makes
     * submit hand off to the upload service instead of calling LiveConnector.
     */
    private UploadEntity mUploadEntity;
    /**
     * Created on the first status 2 upload event and reused for later ones.
     */
    private LoadDataAsyncTaskDialog mProgressDialog;
    /**
     * Video id of the loaded preview, sent back when a video preview is resubmitted without a new
     * upload.
     */
    private String mVideoId;
    /**
     * Video URL of the loaded preview; a non-empty value puts the screen into video mode.
     */
    private String mVideoUrl;

    /**
     * Deletes the user's preview in the background with a loading dialog. On success it toasts and
     * posts LiveTabFragment.LiveForeshowSetting so EventBus subscribers can react, then finishes.
     */
    private void delete() {
        new LoadDataAsyncTaskEx(this, configuration, new AsyncLoadDataListenerEx() {
            @Override
            public void onGetAsyncLoadDataCanceled(Object tag) {

            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object tag) {
                return LiveConnector.deleteLiveForeshow(LiveForeShowSettingActivity.this,
                        WidgetUtils.getLoginUser(LiveForeShowSettingActivity.this));
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object tag, Object... values) {

            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object tag, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                // A null result and an unsuccessful one both end in the failure toast, and the
                // activity stays open.
                if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                    ContextUtils.showToast(LiveForeShowSettingActivity.this, R.string.deleteSuccess);
                    EventBus.getDefault().post(new LiveTabFragment.LiveForeshowSetting());
                    // finish runs 100 ms after the toast and event instead of being called
                    // directly.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);

                } else {
                    ContextUtils.showToast(LiveForeShowSettingActivity.this, R.string.deletefailue);
                }
            }
        }, new TaskData(0), getString(R.string.loading)).execute();
    }

    @Override
    protected int getActionBarCustomViewGravity() {
        return Gravity.LEFT;
    }

    /**
     * The subtitle view is turned into a blue "back" label whose click does the same as the back
     * key.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        displayActionBack(actionBar);
        actionBarTitleTv.setText(R.string.live_foreshow_setting_title);
        actionBarTitleTv.setTextColor(getResources().getColor(R.color.black));
        actionBarSubTitleTv.setVisibility(View.VISIBLE);
        actionBarSubTitleTv.setText(R.string.back);
        actionBarSubTitleTv.setTextColor(getResources().getColor(R.color.common_light_blue));
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back_blue);
        actionBarSubTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Three kinds of result are told apart: videos by REQUEST_CODE_RECORD, picture results passed
     * to the helper, and code 3023, which only sets the flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result ends here. Only codes other than RESULT_CANCELED get the helper's
        // failure message, so a user cancel stays silent.
        if (resultCode != Activity.RESULT_OK) {
            if (null != mTakePictureHelper && resultCode != Activity.RESULT_CANCELED) {
                mTakePictureHelper.showFailedMessage(requestCode);
            }
            return;
        }
        // Any OK result marks the form as changed, so the next submit goes to the server even if
        // text and time match the loaded preview.
        mIsCanModify = true;
        if (requestCode == REQUEST_CODE_RECORD) {
            mIsVideo = true;
            foreShowCover.setVisibility(View.GONE);
            mVideoViewPanel.setVisibility(View.VISIBLE);
            // The chosen video arrives as the "entity" parcelable; submit later passes it to
            // VideoUploadService.
            mUploadEntity = data.getParcelableExtra("entity");
        } else {
            // Results with code 3023 are not passed to the picture helper, and nothing else is
            // done with them beyond the flag set above.
            if (3023 != requestCode) {
                // The helper handles the result before the 4023 upload below, which calls the same
                // helper's uploadPicture.
                mTakePictureHelper.onActivityResult(requestCode, resultCode, data);
                // upload the picked cover picture
                if (4023 == requestCode) {
                    // Uploads the picked picture in the background. A null result, or a PhotoBo
                    // carrying a ClientRecvObject, counts as failure. On failure the add
                    // placeholder comes back only if no earlier cover URL exists, so a loaded
                    // cover stays visible.
                    new LoadDataAsyncTaskEx(this, configuration, new AsyncLoadDataListenerEx() {
                        @Override
                        public void onGetAsyncLoadDataCanceled(Object tag) {

                        }

                        @Override
                        public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object tag) {
                            return mTakePictureHelper.uploadPicture(false);
                        }

                        @Override
                        public void onAsyncLoadUpdateDataProcess(Object tag, Object... values) {

                        }

                        @Override
                        public void onGetAsyncLoadDataCompleted(Object tag, Object result) {
                            if (result != null) {
                                PhotoBo photoBo = (PhotoBo) result;
                                if (photoBo.getClientRecvObject() != null) {
                                    ContextUtils.showToast(LiveForeShowSettingActivity.this, R.string.live_upload_cover_pic_failed);
                                    if (TextUtils.isEmpty(mAnchorPicUrl)) {
                                        foreShowCover.setImageResource(R.drawable.live_foreshow_cover_add);
                                    }
                                } else {
                                    // On success the cover replaces any video panel, and submit
                                    // takes the picture path.
                                    mIsVideo = false;
                                    mAnchorPicUrl = photoBo.getMiddleurl();
                                    foreShowCover.setVisibility(View.VISIBLE);
                                    mVideoViewPanel.setVisibility(View.GONE);
                                }
                            } else {
                                ContextUtils.showToast(LiveForeShowSettingActivity.this, R.string.live_upload_cover_pic_failed);
                                if (TextUtils.isEmpty(mAnchorPicUrl)) {
                                    foreShowCover.setImageResource(R.drawable.live_foreshow_cover_add);
                                }
                            }
                        }
                    }, new TaskData(0), getString(R.string.load_data_2)).execute();
                }
            }
        }
    }

    /**
     * configuration must exist before init, because TakePictureHelper and every task take it. init
     * must run before loadDate, because the load callback writes into views that init looks up.
     * Registering on EventBus lets onEventMainThread receive upload status events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveforeshowsetting_root);
        configuration = ApplicationController.getConfiguration(this);
        init();
        onNightModeChanged();
        loadDate();
        EventBus.getDefault().register(this);
    }

    /**
     * Fetches the preview for the login user and login id and fills the form. A failed call, a
     * null preview or one that is not available all switch the screen to publish mode instead.
     */
    private void loadDate() {
        new LoadDataAsyncTaskEx(this, configuration, new AsyncLoadDataListenerEx() {
            @Override
            public void onGetAsyncLoadDataCanceled(Object tag) {

            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object tag) {
                return LiveConnector.getLiveForeshow(LiveForeShowSettingActivity.this,
                        WidgetUtils.getLoginUser(LiveForeShowSettingActivity.this),
                        WidgetUtils.getLoginId(LiveForeShowSettingActivity.this));
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object tag, Object... values) {

            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object tag, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                    LiveForeshowBo liveForeshowBo = (LiveForeshowBo) clientRecvObject.getClientData();
                    if (null != liveForeshowBo && liveForeshowBo.isAvailable()) {
                        editText.setText(liveForeshowBo.getContent());
                        mLiveFroeShowDateItemPicker.setDate(liveForeshowBo.getStartTime());
                        // The new image URL wins, and the notice image URL is the fallback when it
                        // is empty.
                        String imageUrl = liveForeshowBo.getNewImageUrl();
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = liveForeshowBo.getNoticeImageUrl();
                        }
                        mAnchorPicUrl = imageUrl;
                        mVideoId = liveForeshowBo.getNoticeVideoId();
                        mVideoUrl = liveForeshowBo.getVideoUrl();
                        // The video URL alone decides which panel shows, and the cover image is
                        // loaded only in picture mode.
                        if (!TextUtils.isEmpty(mVideoUrl)) {
                            mIsVideo = true;
                            foreShowCover.setVisibility(View.GONE);
                            mVideoViewPanel.setVisibility(View.VISIBLE);
                        } else {
                            foreShowCover.setVisibility(View.VISIBLE);
                            mVideoViewPanel.setVisibility(View.GONE);
                            WidgetUtils.displayUrlIcon(LiveForeShowSettingActivity.this, R.id.foreshow_cover, mAnchorPicUrl);
                        }
                        // Clearing the flag means an unchanged form, submitted again, finishes
                        // without a server call.
                        mIsCanModify = false;
                        mLiveForeshowBo = liveForeshowBo;
                    } else {
                        setPublish();
                    }
                } else {
                    setPublish();
                }
            }
        }, new TaskData(0), getString(R.string.loading)).execute();
    }

    /**
     * Used when there is no usable preview: the button reads as publish and delete is hidden,
     * since there is nothing to remove.
     */
    private void setPublish() {
        submitBtn.setText(R.string.live_foreshow_setting_submit_publish);
        deleteBtn.setVisibility(View.GONE);
    }

    /**
     * The action bar background is white whatever isNightMode is.
     */
    @Override
    public void applyTheme(boolean isNightMode) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int bgColor = getResources().getColor(R.color.white);
            actionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
            refreshCompatActionBar(actionBar);
        }
    }

    /**
     * Finds the views, adds the date picker to its container, and wires the cover, video panel,
     * submit and delete clicks.
     */
    private void init() {
        editText = (EditText) findViewById(R.id.intro_edit);
        // Caps the intro at 20 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        editText.setFilters(filters);
        mLiveFroeShowDateItemPicker = new LiveFroeShowDateItemPicker(this);
        LinearLayout content = (LinearLayout) findViewById(R.id.datepicker_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        content.addView(mLiveFroeShowDateItemPicker, layoutParams);
        foreShowCover = (ImageView) findViewById(R.id.foreshow_cover);
        mTakePictureHelper = new TakePictureHelper(this, configuration, foreShowCover, 2216);
        foreShowCover.setOnClickListener(this);
        submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, each shown for 3000 ms:
                // empty intro, the picker's isOneHourBefore and isIn3Days checks, then a cover. A
                // cover is either a picture URL or a pending video entity.
                String string = editText.getText().toString();
                if (TextUtils.isEmpty(string)) {
                    AppMsg.makeText(LiveForeShowSettingActivity.this, R.string.live_foreshow_intro_warn, new AppMsg.Style(3000, R.color.alert_e94f40)).show();
                } else if (!mLiveFroeShowDateItemPicker.isOneHourBefore()) {
                    AppMsg.makeText(LiveForeShowSettingActivity.this, R.string.live_foreshow_time_warn, new AppMsg.Style(3000, R.color.alert_e94f40)).show();
                } else if (!mLiveFroeShowDateItemPicker.isIn3Days()) {
                    AppMsg.makeText(LiveForeShowSettingActivity.this, R.string.live_foreshow_time_warn2, new AppMsg.Style(3000, R.color.alert_e94f40)).show();
                } else if (TextUtils.isEmpty(mAnchorPicUrl) && mUploadEntity == null) {
                    AppMsg.makeText(LiveForeShowSettingActivity.this, R.string.live_foreshow_cover_warn, new AppMsg.Style(3000, R.color.alert_e94f40)).show();
                } else {
                    // Edit detection only runs when a loaded preview has not yet been touched. For
                    // example, loaded content "hi" and typed "hello" set the flag, so the data is
                    // sent. An empty stored content or start time never counts as a change.
                    if (!mIsCanModify && mLiveForeshowBo != null) {
                        String content = mLiveForeshowBo.getContent();
                        if (!TextUtils.isEmpty(content) && !content.equals(string)) {
                            mIsCanModify = true;
                        }
                        String startTime = mLiveForeshowBo.getStartTime();
                        // The zero-padded time is used for this comparison against the stored
                        // start time, while submit receives the unpadded getLiveTime value.
                        String liveTime = mLiveFroeShowDateItemPicker.getLiveTimeAddZero();
                        if (!TextUtils.isEmpty(startTime) && !startTime.equals(liveTime)) {
                            mIsCanModify = true;
                        }
                    }
                    submit(mLiveFroeShowDateItemPicker.getLiveTime(), string);
                }

            }
        });
        deleteBtn = (Button) findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventStatistics.stateLiveEvent(LiveForeShowSettingActivity.this, R.string.stat_live_foreshow_delete);
                delete();
            }
        });
        mVideoViewPanel = findViewById(R.id.liveforeshow_video_view_panel);
        mVideoViewPanel.setOnClickListener(this);
    }

    /**
     * Only clears the flag and the activity stays open; pressing submit again without edits takes
     * the no-request path and finishes.
     */
    private void onSubmitSuccess() {
        mIsCanModify = false;
    }

    /**
     * Three paths. Unchanged form: finish after a local delay. Picture mode: send the cover URL.
     * Video mode: either send the stored video id or start a new upload.
     */
    private void submit(final String liveTime, final String content) {
        if (!mIsCanModify) {
            // No request is made here. The background step waits one second and builds a
            // successful ClientRecvObject locally, so the completion always finishes the activity.
            new LoadDataAsyncTaskEx(this, configuration, new AsyncLoadDataListenerEx() {
                @Override
                public void onGetAsyncLoadDataCanceled(Object tag) {

                }

                @Override
                public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object tag) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return new ClientRecvObject(true, 0);
                }

                @Override
                public void onAsyncLoadUpdateDataProcess(Object tag, Object... values) {

                }

                @Override
                public void onGetAsyncLoadDataCompleted(Object tag, Object result) {
                    ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                    if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                        mIsCanModify = false;
                        finish();
                    } else {
                        ContextUtils.showToast(LiveForeShowSettingActivity.this, R.string.network_busy_try_again);
                    }

                }
            }, new TaskData(0), getString(R.string.loading)).execute();
        } else if (!mIsVideo) {
            // Picture path: the statistics event is publish when the helper holds a picture and
            // modify otherwise. The request carries mAnchorPicUrl and a null video id.
            new LoadDataAsyncTaskEx(this, configuration, new AsyncLoadDataListenerEx() {
                @Override
                public void onGetAsyncLoadDataCanceled(Object tag) {

                }

                @Override
                public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object tag) {
                    int stat;
                    if (mTakePictureHelper.hasPic()) {
                        stat = R.string.stat_live_foreshow_publish;
                    } else {
                        stat = R.string.stat_live_foreshow_modify;
                    }
                    UserEventStatistics.stateLiveEvent(LiveForeShowSettingActivity.this, stat);
                    return LiveConnector.setLiveForeshow(LiveForeShowSettingActivity.this,
                            WidgetUtils.getLoginUser(LiveForeShowSettingActivity.this), liveTime, content, mAnchorPicUrl, null);
                }

                @Override
                public void onAsyncLoadUpdateDataProcess(Object tag, Object... values) {

                }

                @Override
                public void onGetAsyncLoadDataCompleted(Object tag, Object result) {
                    ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                    if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                        onSubmitSuccess();
                    } else {
                        ContextUtils.showToast(LiveForeShowSettingActivity.this, R.string.network_busy_try_again);
                    }

                }
            }, new TaskData(0), getString(R.string.loading)).execute();
        } else {
            // Video mode with no new upload resends the loaded mVideoId with a null picture URL,
            // logged as a modify.
            if (mUploadEntity == null) {
                new LoadDataAsyncTaskEx(this, configuration, new AsyncLoadDataListenerEx() {
                    @Override
                    public void onGetAsyncLoadDataCanceled(Object tag) {

                    }

                    @Override
                    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object tag) {
                        String videoId = mAnchorPicUrl;
                        UserEventStatistics.stateLiveEvent(LiveForeShowSettingActivity.this, R.string.stat_live_foreshow_modify);
                        return LiveConnector.setLiveForeshow(LiveForeShowSettingActivity.this,
                                WidgetUtils.getLoginUser(LiveForeShowSettingActivity.this), liveTime, content, null, mVideoId);
                    }

                    @Override
                    public void onAsyncLoadUpdateDataProcess(Object tag, Object... values) {

                    }

                    @Override
                    public void onGetAsyncLoadDataCompleted(Object tag, Object result) {
                        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                        if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                            onSubmitSuccess();
                        } else {
                            ContextUtils.showToast(LiveForeShowSettingActivity.this, R.string.network_busy_try_again);
                        }

                    }
                }, new TaskData(0), getString(R.string.loading)).execute();
            } else {
                // A new video goes to the upload service; the outcome comes back through
                // onEventMainThread rather than a task callback.
                publishVideo(mUploadEntity);
            }

        }

    }


    /**
     * Both the cover and the video panel open the same picker with REQUEST_CODE_RECORD. The
     * result's request code then decides the branch in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.liveforeshow_video_view_panel:
            case R.id.foreshow_cover:
                mTakePictureHelper.takeLocalPictureAndVideo(REQUEST_CODE_RECORD);
                break;
        }
    }

    /**
     * Receives UploadStatus events on the main thread and acts on status codes. 16 toasts and
     * opens the login screen; 2 shows the shared dialog; 3 hides it; 4 toasts the event's message;
     * 5 hides it and finishes. 1 hides it and calls the superclass onBackPressed. Other codes are
     * ignored.
     */
    public void onEventMainThread(VideoUploadService.UploadStatus status) {
        int code = status.getStatus();
        switch (code) {
            case 16:
                Toast.makeText(this, R.string.login_time_out, Toast.LENGTH_SHORT).show();
                ActivityBuilder.showLoginActivity(this, 2);
                break;
            case 2:
                if (mProgressDialog == null) {
                    mProgressDialog = new LoadDataAsyncTaskDialog(this, getString(R.string.loading_wait));
                }

                mProgressDialog.show();

                break;
            case 3:
                dismissLoading();
                break;
            case 4:
                Toast.makeText(this, status.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                dismissLoading();
                finish();
                break;
            case 1:
                dismissLoading();
                super.onBackPressed();
                break;
        }

    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so any status may call
     * it.
     */
    private void dismissLoading() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Copies the form into the entity, then starts VideoUploadService with command 2 and the
     * mUploadEntity field as the "entity" extra.
     */
    private void publishVideo(UploadEntity entity) {
        setForeShowInfo();
        Intent intent = new Intent(this, VideoUploadService.class);
        intent.putExtra("command", 2);
        intent.putExtra("entity", (Parcelable) mUploadEntity);
        startService(intent);
    }

    /**
     * The summary is copied only when non-empty. The time is set only when isOneHourBefore returns
     * true; otherwise the entity keeps its earlier time. The publish type is always set to 1.
     */
    private void setForeShowInfo() {
        if (mUploadEntity != null) {
            String summary = editText.getText().toString();
            if (!TextUtils.isEmpty(summary)) {
                mUploadEntity.setSummary(summary);
            }
            if (mLiveFroeShowDateItemPicker.isOneHourBefore()) {
                mUploadEntity.setLiveForeShowTime(mLiveFroeShowDateItemPicker.getLiveTime());
            }
            mUploadEntity.setPublishType(1);
        }
    }

    /**
     * Unregistering here matches the register in onCreate, so upload events stop reaching this
     * activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
