/*
 * Lets the user view, replace, rotate and upload their avatar. On creation it loads the login
 * user's large avatar, using the cached file first and downloading it if needed, and hands the
 * bitmap to TakePictureHelper. Picking, rotating and uploading go through that helper. Loading and
 * uploading both run through LoadDataAsyncTaskEx, tagged by a TaskData type. onGetAsyncLoadData
 * does the work and onGetAsyncLoadDataCompleted applies the result, so both must switch on the
 * same two type constants. A successful upload returns RESULT_OK with the picture path and
 * finishes.
 */
package cn.ralvonex.light.my.profile;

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

import io.reactivex.annotations.NonNull;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class PhotoEditActivity extends ActivityExBase implements View.OnClickListener, AsyncLoadDataListener, UpbarSimpleListener.OnUpbarButtonClickListener {
    public static final String FILEPATH = "filepath";
    /**
     * Task type tags matched in both async callbacks; they must stay distinct.
     */
    private static final int REFRESH_AVATAR = 1;
    private static final int UPLOAD_AVATAR = 2;
    final String tag = PhotoEditActivity.class.getSimpleName();
    private View mainView;
    private UpbarView upbarView;
    private Button btnSelectPhoto;
    private RelativeLayout mLayoutView;
    private ImageView imageUpload, btnRotateLeft, btnRotateRight;
    private TakePictureHelper takePictureHelper;
    private LinearLayout newuserguidebar_layout, guideBar;
    private User mCurrentUser;
    /**
     * Set only after a successful upload; back and the upbar back button then return RESULT_OK
     * with "constant_data" true.
     */
    private boolean mIsUploadPhoto = false;
    private ConfigurationEx configuration = null;

    /**
     * Returns {bitmap, path}, which onGetAsyncLoadDataCompleted reads by index. It tries the
     * cached file first; if that is missing or decodes to null, it downloads to the same path and
     * decodes only when the download returns 1, otherwise the bitmap slot stays null.
     */
    private Object[] initAvatar(User user) {
        int uid = user.getLoginId();
        String avatarPath = PictureUtils.getLargeAvatarDownloadName(this, uid);
        File file = new File(avatarPath);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapUtils.resizeNoteBitmap(avatarPath, 0);
        }
        if (bitmap == null) {
            int ret = AvatarUtils.downloadBigAvatar(this, uid, avatarPath);
            if (ret == 1) {
                bitmap = BitmapUtils.resizeNoteBitmap(avatarPath, 0);
            }
        }
        return new Object[]{bitmap, avatarPath};
    }

    /**
     * Measures a view outside a layout pass. The width spec comes from a zero parent spec and the
     * view's layout width. The height is exact when positive, for example 10 gives EXACTLY 10,
     * otherwise UNSPECIFIED.
     */
    private void measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Starts the REFRESH_AVATAR task with a loading message; the decoded avatar is applied in
     * onGetAsyncLoadDataCompleted.
     */
    private void refreshAvatar() {
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(REFRESH_AVATAR), getString(R.string.loading));
        loadDataAsyncTask.execute();
    }

    /**
     * Returns mainView, which onCreate must assign before calling this. configuration must also
     * already be set, because TakePictureHelper is built with it here.
     */
    public View initView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        mLayoutView = (RelativeLayout) findViewById(R.id.rl_view);
        btnSelectPhoto = findViewById(R.id.select_photo);
        btnSelectPhoto.setOnClickListener(this);
        findViewById(R.id.confirm_update).setOnClickListener(this);
        imageUpload = findViewById(R.id.edit_avatar);
        takePictureHelper = new TakePictureHelper(this, configuration, imageUpload, 2212);
        btnRotateRight = findViewById(R.id.rotate_right);
        btnRotateLeft = findViewById(R.id.rotate_left);
        btnRotateRight.setOnClickListener(this);
        btnRotateLeft.setOnClickListener(this);
        // The progress bar spans the screen width minus the guide bar's horizontal margins
        newuserguidebar_layout = (LinearLayout) findViewById(R.id.newuserguidebar_layout);
        RelativeLayout.LayoutParams uGuideLayoutParams = (RelativeLayout.LayoutParams) newuserguidebar_layout
                .getLayoutParams();
        int leftMargin = uGuideLayoutParams.leftMargin;
        int rightMargin = uGuideLayoutParams.rightMargin;
        guideBar = findViewById(R.id.progressbar);
        ViewGroup.LayoutParams guideBarParams = guideBar.getLayoutParams();
        // For example, a 1080-pixel screen with margins of 30 and 30 gives a bar width of 1020.
        int width = ContextUtils.getScreenWidth(this) - (leftMargin + rightMargin);
        guideBarParams.width = width;
        guideBarParams.height = 10;
        guideBar.setLayoutParams(guideBarParams);

        // Measured after the new params are set so the measured size reflects the width and height
        // just assigned.
        measureView(guideBar);
        return mainView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, request 3023 carries a PhotoBo under "constant_data" that is handed
        // straight to the helper; every other code is delegated. On failure, cancellation is
        // silent and any other result shows the helper's failure message.
        if (resultCode == RESULT_OK) {
            if (3023 == requestCode) {
                if (data != null) {
                    PhotoBo photo = (PhotoBo) data.getSerializableExtra("constant_data");
                    takePictureHelper.setPicture(photo);
                }
            } else {
                takePictureHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (takePictureHelper != null && resultCode != RESULT_CANCELED)
                takePictureHelper.showFailedMessage(requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsUploadPhoto) {
            Intent intent = new Intent();
            intent.putExtra("constant_data", true);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Rotation is ignored until the helper holds a picture; right turns +90 degrees and left
        // turns -90.
        switch (v.getId()) {
            case R.id.select_photo: {
                takePictureHelper.takeLocalPicture();
                break;
            }
            case R.id.confirm_update: {
                uploadAvatar();
                break;
            }
            case R.id.rotate_right: {
                if (takePictureHelper.hasPic()) {
                    int rotateTo = 90;
                    takePictureHelper.rotate(rotateTo);
                }
                break;
            }
            case R.id.rotate_left: {
                if (takePictureHelper.hasPic()) {
                    int rotateTo = -90;
                    takePictureHelper.rotate(rotateTo);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configuration must be loaded before initView and refreshAvatar, which both pass it on.
        // mCurrentUser may be null; uploading then falls back to the login user.
        configuration = ApplicationController.getConfiguration(this);
        mCurrentUser = (User) getIntent().getSerializableExtra("constant_user");
        setContentView(R.layout.activity_edit_avatar_form);
        mainView = findViewById(R.id.main);
        // Pads mainView for the status bar before initView returns it.
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, mainView);
        initView();
        // Runs after initView because the completed callback writes to imageUpload and
        // takePictureHelper. onNightModeChanged likewise needs upbarView and mLayoutView.
        refreshAvatar();
        onNightModeChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the helper is created only in initView.
        if (takePictureHelper != null) {
            takePictureHelper.clearPicture();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object methodData) {
        // The refresh path always uses the login user from configuration, while the upload path
        // prefers the user passed in the intent. Unknown types return null.
        TaskData obj = (TaskData) methodData;
        if (obj.getType() == REFRESH_AVATAR) {
            User user = LoginUserManager.getLoginUser(configuration);
            return initAvatar(user);
        } else if (obj.getType() == UPLOAD_AVATAR) {
            User user = (mCurrentUser == null) ? LoginUserManager.getLoginUser(configuration) : mCurrentUser;
            return takePictureHelper.uploadAvatar(user);
        }

        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object methodData, Object result) {
        TaskData data = (TaskData) methodData;
        if (data.getType() == REFRESH_AVATAR) {
            // Assumes the array shape from initAvatar. The image is replaced only when a bitmap
            // was decoded and the path is non-empty; otherwise the view keeps its layout content.
            Object[] resultData = (Object[]) result;
            Bitmap bmp = (Bitmap) resultData[0];
            String avatarPath = (String) resultData[1];
            if (bmp != null && StringUtils.isNotEmpty(avatarPath)) {
                imageUpload.setImageBitmap(bmp);
                takePictureHelper.setBitmap(bmp);
            }

        } else if (data.getType() == UPLOAD_AVATAR) {
            // On success the flag is set, a toast is shown, and the picture path is attached only
            // when the helper has one before finishing. A null result shows no message; a failed
            // result shows its client data, message and error code.
            ClientRecvObject resultObject = (ClientRecvObject) result;
            if (resultObject != null && resultObject.isSuccess()) {
                mIsUploadPhoto = true;
                ContextUtils.showToast(this, R.string.upload_avatar_succes);
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(takePictureHelper.getPictureFilePath())) {
                    intent.putExtra("pic_path", takePictureHelper.getPictureFilePath());
                }
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (resultObject != null) {
                    ContextUtils.showToast(this, getString(R.string.upload_avatar_failed) + "-" + resultObject.getClientData().toString() + "-" + resultObject.getMessage() + "-" + resultObject.getErrorCode());
                }
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object oMethodData) {
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies theme colors to the upbar and the content background.
        upbarView.onNightModeChanged();
        mLayoutView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        // Continues only when PermissionUtil reports the request granted. 1021 resumes taking a
        // photo and 1020 resumes picking one from the phone.
        if (PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this)) {
            if (1021 == requestCode) {
                if (takePictureHelper != null) {
                    takePictureHelper.takePhoto();
                }
            } else if (1020 == requestCode) {
                if (takePictureHelper != null) {
                    takePictureHelper.getPicFromPhone();
                }
            }
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonIndex, String buttonName) {
        // Index 0 behaves like back, reporting an earlier upload before finishing; index 1 uploads
        // like the confirm button.
        if (buttonIndex == 0) {
            if (mIsUploadPhoto) {
                Intent intent = new Intent();
                intent.putExtra("constant_data", true);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (buttonIndex == 1) {
            uploadAvatar();
        }
    }

    public void uploadAvatar() {
        // Without a picture no task starts and the user is asked to select one.
        if (takePictureHelper.hasPic()) {
            LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(UPLOAD_AVATAR), getString(R.string.submiting));
            loadDataAsyncTask.execute();
        } else {
            ContextUtils.showToast(this, R.string.please_select_picture);
        }
    }

}
