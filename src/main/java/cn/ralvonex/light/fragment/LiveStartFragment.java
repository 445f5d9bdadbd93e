/*
 * Runs the screen where an anchor picks a cover picture, enters a topic and starts a live show for
 * the room passed in the fragment arguments. onCreate reads the nickname and cover URL from that
 * room. onCreateView wires the views, shows the cover, asks for a location fix and uploads any
 * picture the helper already holds. Picture uploads go through this fragment's own listener
 * methods with a TaskData of type UPLOAD_LIVE_ACHOR_PIC, while starting the show uses a separate
 * anonymous listener. mAnchorPicUrl is the shared state: it gates starting, sharing and the topic
 * field, and it is replaced after each successful upload.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.StartLiveBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.live.streampusher.StreamPushActivity;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.share.LiveShareDialogHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.ui.LiveForeShowSettingActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 主播直播上传背景和话题
 */
public class LiveStartFragment extends BaseFragment implements View.OnClickListener, AsyncLoadDataListener {

    /**
     * Task type placed in TaskData so the listener methods act only on picture uploads; any other
     * type returns null in the background step and is ignored on completion.
     */
    private static final int UPLOAD_LIVE_ACHOR_PIC = 1;
    private static final String TAG = LiveStartFragment.class.getSimpleName();

    private View mRootView;

    /*添加主题*/
    private EditText addThemeEditText;

    /*上传主播背景图*/
    private TextView mAnchorPicTextView;
    private ImageView mAnchorImageView;
    /*屏幕方向按钮*/
    private ImageButton mShieftOrientationImgBtn;
    /*直播预告设置*/
    private TextView foreshowImageView;
    /*图片选择*/
    private TakePictureHelper mTakePictureHelper;
    /**
     * Built in onCreateView just before displayAnchor reads it, so displayAnchor must not run
     * before this is assigned.
     */
    public DisplayImageOptions mAnchorPicOptions;
    /*背景图url*/
    private String mAnchorPicUrl;
    /*分享按钮*/
    private ImageView shareImageView;
    /**
     * Taken from the "baseroom" argument and may be null; startLive returns early when it or its
     * LiveRoomBo is missing.
     */
    private AnchorRoomBaseInfo mAnchorRoomBaseInfo;
    /*主播昵称*/
    private String mAnchorNickName;

    /**
     * Set only by a location callback that reports code 1 with a non-null result; while it is
     * null, startLive sends empty strings for both coordinates.
     */
    private LocationBo mLocationBo;
    private TextView mPositionTextView;

    private ConfigurationEx mConfiguration;

    /**
     * 展示设置主播数据
     */
    private void displayAnchor() {
        // The topic field and share button appear only once a cover URL exists; INVISIBLE hides
        // them but keeps their layout space.
        if (!TextUtils.isEmpty(mAnchorPicUrl)) {
            shareImageView.setVisibility(View.VISIBLE);
            addThemeEditText.setVisibility(View.VISIBLE);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showSoftInput(getActivity(), addThemeEditText);
                }
            };
            // The 500 ms delay posts the keyboard request to the field's UI thread, so it runs
            // after this method returns rather than during view setup.
            addThemeEditText.postDelayed(runnable, 500);
            // The loader shows the options' placeholder while loading; on success the label
            // switches to the modify text and the bitmap is set directly.
            ImageLoaderUtils.createImageLoader(getActivity()).displayImage(mAnchorPicUrl, mAnchorImageView, mAnchorPicOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    Log.d(TAG, "ok");
                    mAnchorPicTextView.setVisibility(View.VISIBLE);
                    mAnchorPicTextView.setText(R.string.live_modify_anchor_pic);
                    mAnchorImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    // Only the label is hidden on failure; the image view keeps the fail drawable
                    // set in the options.
                    mAnchorPicTextView.setVisibility(View.INVISIBLE);
                    Log.d(TAG, "" + failReason.getType());
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
            }, null);
        } else {
            shareImageView.setVisibility(View.INVISIBLE);
            addThemeEditText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 开始主播直播
     */
    private void startLive() {
        // Checks run in order: missing cover gives a toast, then the start event is recorded, then
        // a missing room returns with no message.
        if (TextUtils.isEmpty(mAnchorPicUrl)) {
            ContextUtils.showToast(getActivity(), R.string.please_upload_pic);
            return;
        }
        UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_anchor_start_live);
        if (mAnchorRoomBaseInfo == null || mAnchorRoomBaseInfo.getLiveRoomBo() == null) {
            return;
        }
        final LiveRoomBo liveRoomBo = (LiveRoomBo) mAnchorRoomBaseInfo.getLiveRoomBo();
        // A topic is required only when the room has no anchor nickname. When a nickname exists,
        // onCreateView pre-fills the field with it, but the user may clear it. Example: empty
        // nickname and empty field gives the please_upload_topic toast and sends no request.
        if (TextUtils.isEmpty(liveRoomBo.getAnchorNickName())) {
            String content = addThemeEditText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ContextUtils.showToast(getActivity(), R.string.please_upload_topic);
                return;
            }
        }
        new LoadDataAsyncTaskEx(getActivity(), new AsyncLoadDataListener() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object arg) {
                // Runs off the UI thread. A non-empty topic is sent first; if that update fails,
                // null is returned, startShow is never called, and completion shows the error for
                // a null result.
                User user = LoginUserManager.getLoginUser(mConfiguration);
                String content = addThemeEditText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    ClientRecvObject clientRecvObject = LiveConnector.updateAnchorTopics(getActivity(), user, content);
                    if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                        return null;
                    }
                }
                // Coordinates go as decimal strings built by concatenation, for example a latitude
                // of 31.2 becomes "31.2". The landscape flag reflects the orientation at the
                // moment of the call.
                return LiveConnector.startShow(getActivity(), user,
                        mLocationBo != null ? "" + mLocationBo.getLatitude() : "", mLocationBo != null ? "" + mLocationBo.getLongitude() : "",
                        WidgetUtils.isScreenOrientationLandscape(getActivity()));
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object arg, Object data) {
                // On success the new video id is stored on the room, the viewer count is reset to
                // 0 and the viewer list is cleared before pushing begins. The cast requires the
                // host activity to be a StreamPushActivity.
                ClientRecvObject recvObject = (ClientRecvObject) data;
                if (recvObject != null && recvObject.isSuccess()) {
                    StartLiveBo clientData = (StartLiveBo) recvObject.getClientData();
                    liveRoomBo.setVideoId(clientData.getVideoId());
                    mAnchorRoomBaseInfo.setViewerCount(0);
                    if (mAnchorRoomBaseInfo.getViewers() != null) {
                        mAnchorRoomBaseInfo.getViewers().clear();
                    }
                    // the push screen starts streaming to the new show
                    ((StreamPushActivity) getActivity()).togglePush(clientData.getVideoId());
                } else {
                    // Also reached when the background step returned null after a failed topic
                    // update.
                    ClientMessageUtils.showErrorMessage(getActivity(), recvObject);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object arg) {

            }
        }, null, getActivity().getString(R.string.loading)).execute();
    }

    /**
     * 从用户当前地理位置，获取城市信息填充到主播地点
     */
    private void startLocation() {
        LightApplication application = (LightApplication) getActivity().getApplication();
        application.startLocation(new LightApplication.OnLocationListener() {
            @Override
            public void onLocationEnd(LocationBo locationBo, int errorCode) {
                // Code 1 counts as success; any other code leaves the previous location in place.
                // The city label changes only when a non-empty city name is present.
                if (errorCode == 1 && locationBo != null) {
                    try {
                        mLocationBo = locationBo;
                        if (!TextUtils.isEmpty(locationBo.getCity())) {
                            mPositionTextView.setText(locationBo.getCity());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }


        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored silently; any other non-OK code makes the helper show its
        // failure message for that request.
        if (resultCode != Activity.RESULT_OK) {
            if (mTakePictureHelper != null && resultCode != Activity.RESULT_CANCELED) {
                mTakePictureHelper.showFailedMessage(requestCode);
            }
            return;
        }
        // OK results with request code 3023 stop here; every other OK result goes to the picture
        // helper.
        if (3023 != requestCode) {
            mTakePictureHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_live:
                ContextUtils.hideSoftInput(getActivity(), addThemeEditText);
                startLive();
                break;
            // Quit finishes the host activity first and then hides the keyboard.
            case R.id.start_achor_quit_live:
                getActivity().finish();
                ContextUtils.hideSoftInput(getActivity(), addThemeEditText);
                break;
            // Tapping the cover opens gallery picking through the helper; the chosen picture comes
            // back through onActivityResult.
            case R.id.live_start_achor_pic:
                mTakePictureHelper.onlyTakePictureGallery();
                break;
            // Rotation is handed to WidgetUtils; onConfigurationChanged swaps this button's icon
            // when the configuration change reaches the fragment.
            case R.id.shift_orientation_imgbtn:
                WidgetUtils.changeOrientation(getActivity());
                break;
            case R.id.achor_share_ic:
                // Shares this room together with its live time.
                LiveRoomBo liveRoomBo = (LiveRoomBo) mAnchorRoomBaseInfo.getLiveRoomBo();
                LiveShareDialogHelper shareDialogHelper = new LiveShareDialogHelper(getActivity(),
                        new ShareNoteExecutor(getActivity()), liveRoomBo, mAnchorRoomBaseInfo.getLiveTime(), true);
                shareDialogHelper.showShareDialog();
                break;
            // Opens the preview settings, finishes the host and then records the statistics event.
            case R.id.iv_live_foreshow:
                startActivity(new Intent(getActivity(), LiveForeShowSettingActivity.class));
                getActivity().finish();
                UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_foreshow_setting);
                break;
            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the button shows the portrait drawable; in any other orientation it shows
        // the default drawable.
        if (WidgetUtils.isScreenOrientationLandscape(getActivity())) {
            mShieftOrientationImgBtn.setImageResource(R.drawable.bg_live_start_shift_orientation_portrait);
        } else {
            mShieftOrientationImgBtn.setImageResource(R.drawable.bg_live_start_shift_orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first because login-user lookups and the picture helper both take this
        // configuration.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        // the anchor's room, as the push screen hands it on
        mAnchorRoomBaseInfo = (AnchorRoomBaseInfo) getArguments().getSerializable("baseroom");
        // Nickname and cover URL are copied only when the room and its LiveRoomBo exist; otherwise
        // both stay null, and displayAnchor hides the topic field and share button.
        if (mAnchorRoomBaseInfo != null && mAnchorRoomBaseInfo.getLiveRoomBo() != null) {
            LiveRoomBo room = (LiveRoomBo) mAnchorRoomBaseInfo.getLiveRoomBo();
            mAnchorNickName = room.getAnchorNickName();
            mAnchorPicUrl = room.getCoverImageURL();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container argument is not used.
        mRootView = View.inflate(getContext(), R.layout.livestart, null);
        mPositionTextView = (TextView) mRootView.findViewById(R.id.achor_position);
        mAnchorPicTextView = (TextView) mRootView.findViewById(R.id.anchor_pic_tv);
        shareImageView = (ImageView) mRootView.findViewById(R.id.achor_share_ic);
        shareImageView.setOnClickListener(this);
        foreshowImageView = (TextView) mRootView.findViewById(R.id.iv_live_foreshow);
        foreshowImageView.setOnClickListener(this);
        addThemeEditText = (EditText) mRootView.findViewById(R.id.et_live_add_theme);
        if (!TextUtils.isEmpty(mAnchorNickName)) {
            addThemeEditText.setText(mAnchorNickName);
        }
        mAnchorImageView = (ImageView) mRootView.findViewById(R.id.live_start_achor_pic);
        mAnchorImageView.setOnClickListener(this);
        // Images are cached in memory and on disk. RGB_565 stores 2 bytes per pixel instead of
        // ARGB_8888's 4, and one avatar drawable serves as both the loading and failure image.
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.showImageOnLoading(R.drawable.userbigavatar);
        builder.showImageOnFail(R.drawable.userbigavatar);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mAnchorPicOptions = builder.build();
        // Needs the views and options assigned above, so it cannot move earlier.
        displayAnchor();
        // The helper must exist before setGetBaseRoominfo calls hasPic on it; 2215 is passed
        // through unchanged.
        mTakePictureHelper = new TakePictureHelper(getActivity(), mConfiguration, null, 2215);
        mTakePictureHelper.setFragment(this);
        startLocation();
        setGetBaseRoominfo();
        mRootView.findViewById(R.id.start_achor_quit_live).setOnClickListener(this);
        mRootView.findViewById(R.id.start_live).setOnClickListener(this);
        WidgetUtils.setOnClickListener(mRootView, R.id.achor_switch_camera_ic, this);
        mShieftOrientationImgBtn = (ImageButton) mRootView.findViewById(R.id.shift_orientation_imgbtn);
        mShieftOrientationImgBtn.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object arg) {
        // The helper uploads first. If the result carries no error object, the server is told the
        // new cover's middle URL. If that call fails, null is returned, so completion reports an
        // upload failure even though the picture itself was uploaded.
        final TaskData taskData = (TaskData) arg;
        if (taskData.getType() == UPLOAD_LIVE_ACHOR_PIC) {
            final PhotoBo photoBo = mTakePictureHelper.uploadPicture(false);
            if (photoBo != null && photoBo.getClientRecvObject() == null) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                ClientRecvObject clientRecvObject = LiveConnector.updateAnchorImage(getActivity(), user, photoBo.getMiddleurl());
                if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                    return null;
                }
            }
            return photoBo;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object arg, Object data) {
        // There are three outcomes. A null result shows the failed text. A photo holding a
        // response shows the failed text plus "-" and the server message. Otherwise the upload
        // counts as a success: the event recorded depends on whether a cover existed before, the
        // URL is replaced, the topic field and share button are shown, and the helper's bitmap is
        // displayed without reloading from the URL.
        final TaskData taskData = (TaskData) arg;
        if (taskData.getType() == UPLOAD_LIVE_ACHOR_PIC) {
            final PhotoBo photoBo = (PhotoBo) data;
            String message = null;
            if (photoBo == null) {
                message = getString(R.string.update_pic_failed);
            } else {
                final ClientRecvObject clientRecvObject = photoBo.getClientRecvObject();
                if (clientRecvObject != null) {
                    message = getString(R.string.update_pic_failed) + "-" + clientRecvObject.getMessage();
                } else {
                    if (TextUtils.isEmpty(mAnchorPicUrl)) {
                        UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_anchor_upload_pic_success);
                    } else {
                        UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_anchor_modify_pic_success);
                    }
                    mAnchorPicUrl = photoBo.getMiddleurl();
                    shareImageView.setVisibility(View.VISIBLE);
                    addThemeEditText.setVisibility(View.VISIBLE);
                    mAnchorImageView.setImageBitmap(mTakePictureHelper.getBitmap());
                }
            }
            if (message != null) {
                ContextUtils.showToast(getActivity(), message);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object arg) {

    }

    /**
     * Starts the same upload task as upLoadLiveAchorPic but records no statistics; onCreateView
     * calls it once.
     */
    public void setGetBaseRoominfo() {
        if (mTakePictureHelper.hasPic()) {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, LiveStartFragment.this,
                    new TaskData(UPLOAD_LIVE_ACHOR_PIC), getString(R.string.submiting)).execute();
        }
    }

    /**
     * Records an upload event when no cover URL exists yet, or a modify event when one does, then
     * starts the upload only if the helper holds a picture.
     */
    public void upLoadLiveAchorPic() {
        if (TextUtils.isEmpty(mAnchorPicUrl)) {
            UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_anchor_upload_pic);
        } else {
            UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_anchor_modify_pic);
        }
        if (mTakePictureHelper.hasPic()) {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, LiveStartFragment.this,
                    new TaskData(UPLOAD_LIVE_ACHOR_PIC), getString(R.string.submiting)).execute();
        }
    }
}
