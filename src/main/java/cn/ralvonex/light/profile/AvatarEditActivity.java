/*
 * Lets the user pick, rotate and upload an avatar image. onCreate builds the views and then starts
 * a background REFRESH_AVATAR task, which loads the large avatar from the local cache or downloads
 * it; the completion callback shows the bitmap and hands it to TakePictureHelper. Picking,
 * rotating and uploading all go through that one helper instance. An upload runs as an
 * UPLOAD_AVATAR task; on success it sets mIsUploadAvatar, returns RESULT_OK with the picture path
 * and finishes. Leaving by back press or the bar's back button reports the upload flag to the
 * caller under "constant_data".
 */
package cn.ralvonex.light.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.AvatarUtils;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * 用户头像设置界面
 */
public class AvatarEditActivity extends ActivityExBase implements View.OnClickListener,
        AsyncLoadDataListener, UpbarSimpleListener.OnUpbarButtonClickListener {
    public static final String FILEPATH = "filepath";
    final String tag = AvatarEditActivity.class.getSimpleName();
    /**
     * Task types carried in TaskData. Both async callbacks branch on these values, so they must
     * stay distinct; any other type falls through both branches and returns null.
     */
    private static final int REFRESH_AVATAR = 0x01;// 刷新头像
    private static final int UPLOAD_AVATAR = 0x02;// 提交头像

    private ConfigurationEx configuration = null;// 配置对象
    private User mCurrentUser;// 当前用户
    /************ view **********/
    private UpbarView upbarView;// 标题
    private Button btnSetAvatar;// 选择头像
    private ImageView imageUpload;// 上传的图片
    private RelativeLayout mLayoutView;// 主框架
    private View mainView;
    /**
     * Becomes true only after a successful upload. The two back paths read it to decide whether to
     * return RESULT_OK with "constant_data" set to true.
     */
    private boolean mIsUploadAvatar = false;// 是否已经上传头像
    private ImageView btnRotateRight;
    private ImageView btnRotateLeft;
    private LinearLayout guideBar, newuserguidebar_layout;
    /******* 拍照 ********/
    private TakePictureHelper takePictureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(this);
        // May be null when the caller sent no user. The upload branch then falls back to the
        // logged-in user.
        mCurrentUser = (User) getIntent().getSerializableExtra("constant_user");
        setContentView(R.layout.activity_edit_avatar_form);
        mainView = findViewById(R.id.main);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, mainView);
        // initView must run before refreshAvatar, because the task's completion writes into
        // imageUpload and takePictureHelper. It must also run before onNightModeChanged, which
        // uses upbarView and mLayoutView.
        initView();
        refreshAvatar();
        onNightModeChanged();
    }

    /**
     * Called on the task's background step. It returns {bitmap or null, path}, and
     * onGetAsyncLoadDataCompleted reads index 0 as the Bitmap and index 1 as the path, so the
     * order must match. A download is attempted only when the cached file is missing or fails to
     * decode.
     */
    private Object[] initAvatar(User loginUser) {
        int userId = loginUser.getLoginId();
        String path = PictureUtils.getLargeAvatarDownloadName(this, userId);
        File file = new File(path);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapUtils.resizeNoteBitmap(path, 0);
        }
        if (bitmap == null) {// 如果本地文件不存在，先去下载
            if (AvatarUtils.downloadBigAvatar(this, userId, path) == 1) {// 文件下载成功
                bitmap = BitmapUtils.resizeNoteBitmap(path, 0);
            }
        }
        return new Object[]{bitmap, path};
    }

    /**
     * Measures the view in advance so its measured size is known before a layout pass. With a
     * parent spec of 0 and a non-negative p.width, getChildMeasureSpec returns an EXACTLY spec of
     * that width. A positive height is also exact: the 10 set in initView gives EXACTLY 10. Zero
     * or negative heights are measured UNSPECIFIED.
     */
    private void measureView(View guideBar) {
        ViewGroup.LayoutParams p = guideBar.getLayoutParams();
        // A view without layout params is measured as match-parent width and wrap-content height.
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        guideBar.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 刷新头像
     */
    private void refreshAvatar() {
        // Runs the REFRESH_AVATAR branch of onGetAsyncLoadData with this activity as the listener,
        // and shows the loading string while it works.
        new LoadDataAsyncTaskEx(this, configuration,
                this, new TaskData(REFRESH_AVATAR),
                getString(R.string.loading)).execute();
    }

    public View initView() {
        upbarView = findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        mLayoutView = findViewById(R.id.rl_view);
        btnSetAvatar = findViewById(R.id.selectavatar);
        btnSetAvatar.setOnClickListener(this);
        findViewById(R.id.update_headimg).setOnClickListener(this);
        imageUpload = findViewById(R.id.edit_avatar);
        // The helper shares imageUpload with this activity and holds the picture that later rotate
        // and upload calls act on.
        takePictureHelper = new TakePictureHelper(this, configuration, imageUpload,
                2212);

        btnRotateRight = findViewById(R.id.rotate_right);
        btnRotateLeft = findViewById(R.id.rotate_left);
        btnRotateRight.setOnClickListener(this);
        btnRotateLeft.setOnClickListener(this);

        newuserguidebar_layout = findViewById(R.id.newuserguidebar_layout);
        // The cast requires that the guide layout's parent be a RelativeLayout.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) newuserguidebar_layout
                .getLayoutParams();
        int margin = relativeParams.leftMargin + relativeParams.rightMargin;
        guideBar = findViewById(R.id.progressbar);
        ViewGroup.LayoutParams params = guideBar.getLayoutParams();
        // Makes the bar fit inside the guide layout's horizontal margins. For example, a 1080 px
        // screen with margins of 20 and 20 gives a width of 1040. The height is fixed at 10 px.
        params.width = ContextUtils.getScreenWidth(this) - margin;
        params.height = 10;
        guideBar.setLayoutParams(params);
        measureView(guideBar);
        return mainView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request is silent, while other non-OK codes show the helper's failure text
        // for that request. The early return keeps failed results from reaching the helper.
        if (resultCode != RESULT_OK) {// 如果不是成功返回
            if (takePictureHelper != null && resultCode != RESULT_CANCELED) {
                takePictureHelper.showFailedMessage(requestCode);
            }
            return;
        }
        // The edited photo arrives as a PhotoBo under "constant_data". Any other successful
        // request code is passed to the helper unchanged.
        if (3023 == requestCode) {// 头像编辑完成
            if (data != null) {
                final PhotoBo photoBo = (PhotoBo) data.getSerializableExtra("constant_data");
                takePictureHelper.setPicture(photoBo);
            }
        } else {
            takePictureHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 重写 onBackPressed()方法
     */
    @Override
    public void onBackPressed() {
        // Without an upload, no result is set, so the caller gets Android's default
        // RESULT_CANCELED.
        if (mIsUploadAvatar) {
            final Intent intent = new Intent();
            intent.putExtra("constant_data", true);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectavatar:// 选择图片
                takePictureHelper.takeLocalPicture();
                break;
            case R.id.update_headimg:// 提交
                uploadAvatar();
                break;
            case R.id.rotate_right:// 向右旋转
                // Rotation is ignored until a picture is loaded. Right rotates by +90 degrees and
                // left by -90.
                if (takePictureHelper.hasPic()) {
                    takePictureHelper.rotate(90);
                }
                break;
            case R.id.rotate_left:// 向左旋转
                if (takePictureHelper.hasPic()) {
                    takePictureHelper.rotate(-90);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (takePictureHelper != null) {
            takePictureHelper.clearPicture();// 回收图片资源
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        Object object = null;
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == REFRESH_AVATAR) {// 刷新头像
            User loginUser = LoginUserManager.getLoginUser(configuration);
            object = initAvatar(loginUser);
        } else if (taskData.getType() == UPLOAD_AVATAR) {// 上传头像
            User recvUser = mCurrentUser;
            if (recvUser == null) {
                recvUser = LoginUserManager.getLoginUser(configuration);
            }
            object = takePictureHelper.uploadAvatar(recvUser);
        }
        return object;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == REFRESH_AVATAR) {// 加载头像完成
            Object[] objects = (Object[]) result;
            Bitmap bitmap = (Bitmap) objects[0];
            String filepath = (String) objects[1];

            // The view is only replaced when both parts came back. Otherwise imageUpload keeps its
            // layout image, and the helper has no bitmap, so hasPic gates further actions.
            if (bitmap != null && StringUtils.isNotEmpty(filepath)) {
                imageUpload.setImageBitmap(bitmap);
                takePictureHelper.setBitmap(bitmap);
            }
        } else if (taskData.getType() == UPLOAD_AVATAR) {// 上传头像完成
            ClientRecvObject recvObject = (ClientRecvObject) result;
            // A null result shows nothing. A non-null failure shows the failure text, client data,
            // message and error code, joined by "-".
            if (recvObject != null && recvObject.isSuccess()) {
                mIsUploadAvatar = true;
                ContextUtils.showToast(this, R.string.upload_avatar_succes);
                final Intent intent = new Intent();
                // The picture path is added only when non-empty, so the caller must handle a
                // RESULT_OK without "pic_path".
                if(!TextUtils.isEmpty(takePictureHelper.getPictureFilePath())) {
                    intent.putExtra("pic_path", takePictureHelper.getPictureFilePath());
                }
                setResult(RESULT_OK, intent);
                finish();
            } else if (recvObject != null) {
                final StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.upload_avatar_failed)).append("-")
                        .append(recvObject.getClientData().toString()).append("-")
                        .append(recvObject.getMessage()).append("-")
                        .append(recvObject.getErrorCode());
                ContextUtils.showToast(this, builder.toString());
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {

    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        mLayoutView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions,
                                           @NotNull int[] grantResults) {
        // Acts only when PermissionUtil reports the request as granted. Code 1021 goes on to take
        // a photo and code 1020 to pick from the phone; other codes do nothing.
        if (PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this)) {
            if (1021 == requestCode && takePictureHelper != null) {
                takePictureHelper.takePhoto();
            } else if (1020 == requestCode && takePictureHelper != null) {
                takePictureHelper.getPicFromPhone();
            }
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int id, String tag) {
        // Id 0 mirrors onBackPressed but calls finish directly. Id 1 submits the same way as the
        // update_headimg button.
        if (id == 0) {// 点击返回
            if (mIsUploadAvatar) {
                final Intent intent = new Intent();
                intent.putExtra("constant_data", true);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (id == 1) {//点击提交
            uploadAvatar();
        }
    }

    public void uploadAvatar() {
        // Uploading without a loaded picture only shows a prompt, so no task is started.
        if (takePictureHelper.hasPic()) {
            new LoadDataAsyncTaskEx(this, configuration,
                    this, new TaskData(UPLOAD_AVATAR),
                    getString(R.string.submiting)).execute();
        } else {
            ContextUtils.showToast(this, R.string.please_select_picture);
        }
    }

}
