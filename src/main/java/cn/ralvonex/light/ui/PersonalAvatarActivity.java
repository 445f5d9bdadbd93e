/*
 * Lets a user pick an avatar and a sex, uploads both, then closes with RESULT_OK. The avatar is
 * either a bundled drawable from ids or, at grid position 0, a picture held by TakePictureHelper.
 * The finish button checks connectivity and starts an UPLOAD_AVATAR task; onGetAsyncLoadData does
 * the upload work and onGetAsyncLoadDataCompleted then starts an UPLOAD_SEX task, whose completion
 * calls onBack. The adapter's selected position decides which upload path runs, and
 * takePictureHelper keeps the chosen picture across onActivityResult, the upload and onDestroy.
 * The back key is swallowed, so the activity closes through that chain's onBack.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.AvatarAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.PictureUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * 头像上传界面
 */
public class PersonalAvatarActivity extends ActivityExBase implements AsyncLoadDataListener, View.OnClickListener, UpbarSimpleListener.OnUpbarButtonClickListener {

    /**
     * Temporary file holding the saved copy of a bundled drawable; it is uploaded and then copied
     * over the local avatar file.
     */
    private File pickfile;
    private ImageView male;
    private ImageView female;
    private Button finish;
    private ConfigurationEx configuration = null;
    /**
     * User passed in the "constant_user" extra; it may be null, and the upload step then falls
     * back to the logged-in user.
     */
    private User mCurrentUser;
    /**
     * The object sent by updateUserInfo in the UPLOAD_SEX step; only its sex is filled in later,
     * from sexChoice.
     */
    private RalvonexUserBo mMyUserBo;
    /**
     * Text of the chosen sex, taken from the male or female string resource; onCreate starts it at
     * male.
     */
    private String sexChoice;
    /**
     * Drawables shown in the grid, in grid order; the upload uses ids[selectedPosition] for any
     * position except 0, which stands for the user's own picture.
     */
    private final int[] ids = {R.drawable.recommend_avatar_0, R.drawable.recommend_avatar_1, R.drawable.recommend_avatar_2,
            R.drawable.recommend_avatar_3, R.drawable.recommend_avatar_4, R.drawable.recommend_avatar_5, R.drawable.recommend_avatar_6,
            R.drawable.recommend_avatar_7, R.drawable.recommend_avatar_8, R.drawable.recommend_avatar_9,
            R.drawable.recommend_avatar_10, R.drawable.recommend_avatar_11, R.drawable.recommend_avatar_12,
            R.drawable.recommend_avatar_13, R.drawable.recommend_avatar_14, R.drawable.recommend_avatar_15};
    /**
     * Task types carried in TaskData; they route both onGetAsyncLoadData and
     * onGetAsyncLoadDataCompleted.
     */
    private static final int UPLOAD_SEX = 0x01;
    private static final int UPLOAD_AVATAR = 0x02;
    private GridView gridView;
    /**
     * Square cell size worked out by measureGridView and handed to AvatarAdapter.
     */
    private ImageSize mImageSize;
    public static final int IMAGE_SPACE_IN_DP = 16;
    private AvatarAdapter adapter;
    private TakePictureHelper takePictureHelper;
    private UpbarView upbarView;
    private View scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_avatar_activity);
        configuration = ApplicationController.getConfiguration(this);
        mCurrentUser = (User) getIntent().getSerializableExtra("constant_user");
        mMyUserBo = new RalvonexUserBo();
        mMyUserBo.setAboutMe(" ");
        mMyUserBo.setCity(" ");
        mMyUserBo.setProvince(" ");
        mMyUserBo.setBirthday(" ");
        scrollView = findViewById(R.id.scrollView1);
        sexChoice = getString(R.string.male);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        gridView = (GridView) findViewById(R.id.gridview);
        male = (ImageView) findViewById(R.id.male);
        female = (ImageView) findViewById(R.id.female);
        finish = (Button) findViewById(R.id.finish_btn);
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        finish.setOnClickListener(this);
        // Must run before the adapter is built, because it sets mImageSize, which the adapter
        // constructor receives.
        measureGridView();
        adapter = new AvatarAdapter(this, ids, mImageSize);
        gridView.setAdapter(adapter);
        // The listener reads takePictureHelper only when a cell is tapped, which happens after
        // onCreate has assigned it below.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();
                // Position 0 is the own-picture cell; tapping it starts a local picture pick, and
                // the result comes back through onActivityResult.
                if (position == 0) {
                    takePictureHelper.takeLocalPicture();
                }
            }
        });
        takePictureHelper = new TakePictureHelper(this, configuration, 2212);
        // Applies the current theme colours once, now that upbarView and scrollView exist.
        onNightModeChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (takePictureHelper != null) {
            // Releases the picture the helper still holds when the screen goes away.
            takePictureHelper.clearPicture();
        }
    }

    @Override
    public void onUpbarButtonClick(View v, int position, String text) {
    }

    /**
     * Fits four square cells per row with a gap on both outer edges and between cells, so five
     * gaps share the width.
     */
    private void measureGridView() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int screenWidth = outMetrics.widthPixels;
        int space = ContextUtils.dip2px(this, IMAGE_SPACE_IN_DP);
        // Example: if the screen is 1080 px wide and dip2px turns 16 dp into 48 px, the cell width
        // is (1080 - 5 * 48) / 4 = 210 px.
        int imageWidth = (screenWidth - (5 * space)) / 4;
        mImageSize = new ImageSize(imageWidth, imageWidth);
        gridView.setSelector(new ColorDrawable(R.color.transparent));
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);
        gridView.setPadding(space, space, space, space);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.male) {
            if (mMyUserBo != null) {
                sexChoice = getString(R.string.male);
                male.setBackgroundResource(R.drawable.male_selected);
                female.setBackgroundResource(R.drawable.female_unselected);
            }
        } else if (view.getId() == R.id.female) {
            if (mMyUserBo != null) {
                sexChoice = getString(R.string.female);
                male.setBackgroundResource(R.drawable.male_unselected);
                female.setBackgroundResource(R.drawable.female_selected);
            }
        } else if (view.getId() == R.id.finish_btn) {
            // Without a connection only a toast appears and no task starts.
            boolean hasConnection = ContextUtils.checkNetworkConnection(this);
            if (!hasConnection) {
                ContextUtils.showToast(this, R.string.noconnection);
            } else {
                uploadAvatar();
            }
        }
    }

    /**
     * Reached only after the sex update finishes, whether it succeeded or failed.
     */
    private void onBack() {
        setResult(RESULT_OK);
        finish();
    }

    private void uploadAvatar() {
        // The own-picture cell needs a picture before uploading; any other cell uploads its
        // bundled drawable directly.
        if (adapter.getSelectItem() == 0) {
            if (takePictureHelper.hasPic()) {
                LoadDataAsyncTaskEx uploadTask = new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(UPLOAD_AVATAR),
                        getString(R.string.submiting));
                uploadTask.execute();
            } else {
                ContextUtils.showToast(this, R.string.please_select_picture);
            }
        } else {
            LoadDataAsyncTaskEx uploadTask = new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(UPLOAD_AVATAR),
                    getString(R.string.submiting));
            uploadTask.execute();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is silent, while any other non-OK result lets the helper show its
        // failure message for that request code.
        if (resultCode != RESULT_OK) {
            if (resultCode != RESULT_CANCELED && takePictureHelper != null) {
                takePictureHelper.showFailedMessage(requestCode);
            }
            return;
        }
        // Result code 3023 returns a PhotoBo in the "constant_data" extra and hands it to the
        // helper; every other code goes to the helper's own result handling.
        if (3023 == requestCode) {
        // 图片选择内部处理
        if (data != null){
            PhotoBo photoBo = (PhotoBo) data.getSerializableExtra("constant_data");
            takePictureHelper.setPicture(photoBo);
        }
        }else{
            takePictureHelper.onActivityResult(requestCode, resultCode, data);
            if (takePictureHelper.getPictureFilePath() != null){
                Bitmap mbitmap = takePictureHelper.getBitmap();
                Uri uri = Uri.fromFile(new File(takePictureHelper.getPictureFilePath()));
                try {
                    // Decodes the file at the helper's path again. If the file is not found,
                    // mbitmap keeps the helper's own bitmap.
                    mbitmap =  BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A null decode leaves the grid unchanged.
                if(mbitmap != null){
                    adapter.setBitmap(mbitmap);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object object) {
        TaskData taskData = (TaskData) object;
        // Prefers the user from the intent, otherwise the one LoginUserManager returns for this
        // configuration.
        User loginuser = mCurrentUser;
        if (loginuser == null) {
            loginuser = LoginUserManager.getLoginUser(configuration);
        }
        ClientRecvObject result = null;
        if (taskData.getType() == UPLOAD_AVATAR) {
            // The own-picture cell is uploaded entirely by the helper, and its result is returned
            // at once.
            if (adapter.getSelectItem() == 0) {
                return  result = takePictureHelper.uploadAvatar(loginuser);
            } else {
                // Saves the chosen drawable to a file first; if decoding or saving yields no path,
                // result stays null and the completion step shows the failure toast.
                String str = saveBitmapToLocal(ids[adapter.getSelectItem()]);
                if (str != null) {
                    pickfile = new File(str);
                    if (pickfile != null) {
                        result = FileUploadHelper.uploadAvatar(this, pickfile, loginuser);
                        // Only a successful upload replaces the local avatar cache, so a failed
                        // upload leaves the old avatar file in place.
                        if (result != null && result.isSuccess()) {
                            if (adapter.getSelectItem() != 0) {
                                int id = loginuser.getLoginId();
                                // Deletes the user's stored avatar, then writes the uploaded file
                                // to the same download name, so the local copy matches what was
                                // uploaded.
                                PictureUtils.deleteAvatarFile(this, id);
                                String saveDir = PictureUtils.getAvatarDownloadName(this, id);
                                File saveFile = new File(saveDir);
                                File file = pickfile;
                                InputStream in;
                                try {
                                    in = new FileInputStream(file);
                                    @SuppressWarnings("resource")
                                    OutputStream out = new FileOutputStream(saveFile);
                                    // Copies in 1024-byte chunks until read returns -1 at end of
                                    // file; any I/O error is only printed and the upload result is
                                    // still returned.
                                    byte bytes[] = new byte[1024];// /1k byte
                                    int len;
                                    while ((len = in.read(bytes)) > 0) {
                                        out.write(bytes, 0, len);
                                    }
                                    in.close();
                                    out.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } else if (taskData.getType() == UPLOAD_SEX) {
            // sexChoice is copied in here, when the task runs, so the last male or female tap
            // before finish is what gets sent.
            if (mMyUserBo != null) {
                mMyUserBo.setSex(sexChoice);
            } else {
                mMyUserBo = new RalvonexUserBo();
            }
            result = UserConnector.updateUserInfo(this, mMyUserBo, loginuser);
        }
        return result;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object object, Object result) {
        TaskData taskData = (TaskData) object;
        ClientRecvObject recv = (ClientRecvObject) result;
        if (taskData.getType() == UPLOAD_SEX) {
            // Success or failure, the screen then closes through onBack.
            if ((recv != null) && recv.isSuccess()) {
                ContextUtils.showToast(this, R.string.edit_success);
            } else {
                ClientMessageUtils.showErrorMessage(this, recv);
            }
            onBack();
        } else if (taskData.getType() == UPLOAD_AVATAR) {
            // The avatar result only decides which toast appears; the sex update task below starts
            // in both cases, with a message such as "failed-reason" when the server sent one.
            if ((recv != null) && recv.isSuccess()) {
                ContextUtils.showToast(this, R.string.upload_avatar_succes);
            } else {
                ContextUtils.showToast(this, getString(R.string.upload_avatar_failed) + (recv != null ? "-" + recv.getMessage() : ""));
            }
            // 继续上传性别
            new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(UPLOAD_SEX), getString(R.string.submiting)).execute();
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning true for KEYCODE_BACK consumes the key, so back does not close this screen;
        // other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public void onNightModeChanged() {
        // Refreshes the upbar's own colours and repaints the scroll area with the app background
        // colour from StyleUtils.
        upbarView.onNightModeChanged();
        scrollView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        // Acts only when PermissionUtil reports the request as handled: 1021 leads to takePhoto
        // and 1020 to getPicFromPhone.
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

    /**
     * 将图片存储到本地
     */
    public String saveBitmapToLocal(int id) {
        String path = null;
        // Returns null when the resource cannot be decoded; otherwise it returns the path
        // BitmapUtils wrote the bitmap to.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        if (bitmap != null) {
            path = BitmapUtils.saveAndGetBitmapPath(this, bitmap);
        }
        return path;
    }
}
