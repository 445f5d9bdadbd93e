/*
 * Collects front and back card photos plus a QQ number for an authentication step, uploads each
 * photo and then submits the gathered data held in an AuthObjBo shared with the host
 * RalvonexAuthActivity. Tapping a photo slot records which side is being set in isObverse and
 * opens a camera-or-gallery sheet. TakePictureHelper returns the picture through onActivityResult,
 * which shows the local file and starts an upload task. Both uploads and the final submit go
 * through LoadDataAsyncTaskEx, and the two callbacks tell them apart by the AUTH_UPLOAD or
 * AUTH_SUBMIT key. A successful submit opens RalvonexAuthCompleteActivity and finishes the host.
 */
package cn.ralvonex.light.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AuthObjBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.ui.RalvonexAuthActivity;
import cn.ralvonex.light.ui.RalvonexAuthCompleteActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.ActionSheetDialog;
import cn.ralvonex.light.view.AppMsg;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.PictureUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

@SuppressLint("ValidFragment")
public class RalvonexLiveAuthInfo2Fragment extends BaseFragment implements View.OnClickListener, AsyncLoadDataListener,
        View.OnFocusChangeListener {
    /**
     * Passed as the loadingDialogType of each task; onGetAsyncLoadData and
     * onGetAsyncLoadDataCompleted compare against these keys to decide between a photo upload and
     * the final submit.
     */
    private static final String AUTH_UPLOAD = "auth_upload";
    private static final String AUTH_SUBMIT = "auth_submit";
    private TakePictureHelper takePictureHelper;
    private ImageView imgPhotoObverse;
    private ImageView imgPhotoReverse;
    private ConfigurationEx configuration;
    private Button btnConfirm;
    /**
     * True while the front slot is being filled, false for the back. Set in onClick and read again
     * in onActivityResult and in the upload completion, so it must not change until an upload
     * finishes, or the returned URL lands in the wrong field.
     */
    boolean isObverse;
    /**
     * Same object the activity holds, so uploaded image URLs and the QQ text written here are what
     * LiveConnector.saveAuthInfo later sends.
     */
    private AuthObjBo authObjBo;
    private ImageLoader imageLoader;
    private DisplayImageOptions mEmceeOptions;
    private View mContontView;
    private TextView tvPhoneNumber;
    private TextView tvPhotoObverse;
    private TextView tvPhotoReverse;
    private EditText etPhotoQQ;
    private final String TAG = "TianyaLiveAuthInfo2Fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreateView, which runs after onCreate, passes it to
        // TakePictureHelper and the task callbacks use it to look up the login user.
        configuration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so returning to this fragment reuses the same
        // widgets and their state instead of inflating again.
        if (mContontView == null) {
            mContontView = inflater.inflate(R.layout.fragment_ralvonex_live_auth_info2, null);
        }
        
        // A cached view may still be attached to its old container; Android lets a view have only
        // one parent, and returning it while attached would throw IllegalStateException when the
        // fragment adds it again.
        ViewGroup parent = (ViewGroup) mContontView.getParent();
        if (parent != null) {
            parent.removeView(mContontView);
        }
        setHasOptionsMenu(true);
        // The host activity must be RalvonexAuthActivity, or this cast throws. The field and the
        // activity share the same AuthObjBo, so edits made here stay on the activity's object.
        authObjBo=((RalvonexAuthActivity)getActivity()).getAuthObjBo();
        takePictureHelper = new TakePictureHelper(getActivity(), configuration, 2211);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for the
        // photo previews at the cost of alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mEmceeOptions = builder.build();
        imageLoader = ImageLoaderUtils.createImageLoader(getActivity());
        initView(mContontView);
        return mContontView;
    }

    private void initView(View view) {
        btnConfirm = (Button) view.findViewById(R.id.confirm_btn);
        imgPhotoObverse = (ImageView) view.findViewById(R.id.iv_photo_obverse);
        imgPhotoReverse = (ImageView) view.findViewById(R.id.iv_photo_reverse);
        tvPhotoObverse= (TextView) view.findViewById(R.id.tv_phote_obverse_toast);
        tvPhotoReverse= (TextView) view.findViewById(R.id.tv_phote_reverse_toast);
        etPhotoQQ= (EditText) view.findViewById(R.id.et_photo_qq);
        tvPhoneNumber= (TextView) view.findViewById(R.id.tv_phone_number_value);
        btnConfirm.setOnClickListener(this);
        imgPhotoObverse.setOnClickListener(this);
        imgPhotoReverse.setOnClickListener(this);
        // Must run after the findViewById calls above, because it sets backgrounds and images on
        // these widgets and fills them from the shared AuthObjBo.
        onNightModeChanged();
    }

    private void showAddPhotoDialog(final Context mContext) {

        // Both sheet items clear any earlier picture before requesting a new one, so
        // getPictureFilePath in onActivityResult reflects only this pick.
        new ActionSheetDialog(mContext).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem(mContext.getString(R.string.photo),
                        ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (takePictureHelper != null) {
                                    takePictureHelper.clearPicture();
                                    // 0: take a photo with the camera
                                    takePictureHelper.getPicture(0);
                                }
                            }
                        })
                .addSheetItem(mContext.getString(R.string.photos_gallery),
                        ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (takePictureHelper != null) {
                                    takePictureHelper.clearPicture();
                                    // 1: pick from the gallery
                                    takePictureHelper.getPicture(1);
                                }
                            }
                        })
                .show();
    }


    private void submitByTask() {
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(getActivity(), configuration, this,
                AUTH_SUBMIT, getString(R.string.submiting));
        loadDataAsyncTaskEx.execute();
    }

    private void uploadPicByTask() {
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(getActivity(), configuration, this,
                AUTH_UPLOAD, getString(R.string.submiting));
        loadDataAsyncTaskEx.execute();
    }

    /**
     * A side counts as missing when its URL is empty or the literal string "false"; the front is
     * checked first, so with both missing only the front warning is shown for 3000 ms.
     */
    private boolean validateImage(AuthObjBo authObjBo) {
        if (TextUtils.isEmpty(authObjBo.getIdCardFrontImg()) || "false".equals(authObjBo.getIdCardFrontImg())) {
            AppMsg.makeText(getActivity(), R.string.check_pic_zm_serial,
                    new AppMsg.Style(3000, R.color.alert_e94f40)).show();
            return false;
        } else if (TextUtils.isEmpty(authObjBo.getIdCardBackImg()) || "false".equals(authObjBo.getIdCardBackImg())) {
            AppMsg.makeText(getActivity(), R.string.check_pic_fm_serial,
                    new AppMsg.Style(3000, R.color.alert_e94f40)).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than cancel or OK falls to the default branch and reports a
        // failure; a cancel returns silently; only RESULT_OK continues below.
        switch (resultCode) {
            default:
                if (takePictureHelper != null) {
                    takePictureHelper.showFailedMessage(requestCode);
                }
                return;
            case Activity.RESULT_CANCELED:
                return;
            case Activity.RESULT_OK:
                break;
        }
        // The helper must process the result first, since the file path read on the next line is
        // only set by it.
        takePictureHelper.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(takePictureHelper.getPictureFilePath())) {
            // The local file is shown at once as a preview; the shared field is only updated
            // later, when the upload task returns a URL.
            if (isObverse) {
                setImagePath(imgPhotoObverse, takePictureHelper.getPictureFilePath());
            } else {
                setImagePath(imgPhotoReverse, takePictureHelper.getPictureFilePath());
            }
            uploadPicByTask();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // The QQ text is copied into the shared object on every press, before validation,
                // so it is kept even when validation fails.
                authObjBo.setQq(String.valueOf(etPhotoQQ.getText()));
                if (validateImage(authObjBo)){
                    submitByTask();
                }
                // The submit event is recorded on every press, whether or not validation let the
                // task start.
                UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_auth_submit);
                break;
            case R.id.iv_photo_obverse:
                isObverse = true;
                showAddPhotoDialog(getActivity());
                UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_auth_upload_zm);

                break;
            case R.id.iv_photo_reverse:
                isObverse = false;
                showAddPhotoDialog(getActivity());
                UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_auth_upload_fm);

                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object loadingDialogType) {
        ClientRecvObject clientRecvObject = null;
        if (loadingDialogType.equals(AUTH_UPLOAD)) {
            String filePath = takePictureHelper.getPictureFilePath();
            // The rotation read from the picture is passed along with the file so the upload can
            // account for orientation.
            int degree = PictureUtils.getPictureDegree(filePath);
            clientRecvObject = FileUploadHelper.uploadRalvonexAuthLivePicture(getActivity(), filePath,
                    LoginUserManager.getLoginUser(configuration), degree, null);
        } else if (loadingDialogType.equals(AUTH_SUBMIT) && authObjBo != null) {
            clientRecvObject = LiveConnector.saveAuthInfo(getActivity(), LoginUserManager.getLoginUser(configuration),
                    authObjBo);
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object loadingDialogType, Object result) {
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        if (loadingDialogType.equals(AUTH_UPLOAD)) {
            // A success with no PhotoBo still counts as a failed upload, and the slot keeps
            // showing the local preview.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                PhotoBo photoBo = (PhotoBo) clientRecvObject.getClientData();
                if (photoBo == null) {
                    ContextUtils.showToast(getActivity(), R.string.uploadpicfailed);
                } else {
                    if (isObverse) {
                        // The middle-size URL returned by the server replaces the slot's value,
                        // which is what validateImage later checks and what submit sends.
                        authObjBo.setIdCardFrontImg(photoBo.getMiddleurl());
                        setImageUrl(imgPhotoObverse, authObjBo.getIdCardFrontImg());
                        UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_auth_upload_zm_ok);
                    } else {
                        authObjBo.setIdCardBackImg(photoBo.getMiddleurl());
                        setImageUrl(imgPhotoReverse, authObjBo.getIdCardBackImg());
                        UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_auth_upload_fm_ok);
                    }
                    ContextUtils.showToast(getActivity(), R.string.upload_pic_success);
                }
            } else {
                if (isObverse) {
                    // On failure the slot goes back to the placeholder image, but the shared field
                    // keeps its earlier value.
                    imgPhotoObverse.setImageResource(StyleUtils.getAuthImageRes(getActivity()));
                } else {
                    imgPhotoReverse.setImageResource(StyleUtils.getAuthImageRes(getActivity()));
                }
                String prompt = getString(R.string.uploadpicfailed);
                if (clientRecvObject != null) {
                    // The server message is appended after a dash, for example the failure text
                    // followed by "-" and the message; with a null result only the failure text is
                    // shown.
                    prompt = prompt + "-" + clientRecvObject.getMessage();
                }
                ContextUtils.showToast(getActivity(), prompt);
            }

        } else if (loadingDialogType.equals(AUTH_SUBMIT)) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                ContextUtils.showToast(getActivity(), R.string.auth_submit_code_1);
                Intent intent = new Intent(getActivity(), RalvonexAuthCompleteActivity.class);
                startActivity(intent);
                // The host is finished after starting the completion screen so going back does not
                // return to this form; the statistics call below still uses the activity
                // reference.
                getActivity().finish();
                UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_auth_submit_ok);
            } else {
                // Reached for a null result as well as for a server-side failure.
                ClientMessageUtils.showErrorMessage(getActivity(), clientRecvObject);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object loadingDialogType) {

    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        // Placeholders are set first; the block below then replaces them with the uploaded marker
        // or the stored URL for each side.
        imgPhotoObverse.setBackgroundColor(StyleUtils.getAuthImageBgColor(getActivity()));
        imgPhotoReverse.setBackgroundColor(StyleUtils.getAuthImageBgColor(getActivity()));
        imgPhotoObverse.setImageResource(StyleUtils.getAuthImageRes(getActivity()));
        imgPhotoReverse.setImageResource(StyleUtils.getAuthImageRes(getActivity()));
        AuthObjBo authObjBo=((RalvonexAuthActivity)getActivity()).getAuthObjBo();
        if (authObjBo!=null) {
            // The literal string "true" marks a side as already uploaded: its hint text is shown
            // with a fixed uploaded icon instead of loading a URL.
            if ("true".equals(authObjBo.getIdCardBackImg())) {
                tvPhotoReverse.setVisibility(View.VISIBLE);
                imgPhotoReverse.setImageResource(R.drawable.ic_uploaded);
            }else{
                // An empty URL leaves the placeholder in place, because setImageUrl skips empty
                // strings.
                setImageUrl(imgPhotoReverse,authObjBo.getIdCardBackImg());
                tvPhotoReverse.setVisibility(View.GONE);
            }
            if ("true".equals(authObjBo.getIdCardFrontImg())) {
                tvPhotoObverse.setVisibility(View.VISIBLE);
                imgPhotoObverse.setImageResource(R.drawable.ic_uploaded);
            }else{
                setImageUrl(imgPhotoObverse,authObjBo.getIdCardFrontImg());
                tvPhotoObverse.setVisibility(View.GONE);
            }

            // Only non-empty values overwrite the widgets, so an empty QQ or mobile leaves what
            // the user typed or the layout's text.
            if (!TextUtils.isEmpty(authObjBo.getQq()))
                etPhotoQQ.setText(authObjBo.getQq());

            if (!TextUtils.isEmpty(authObjBo.getMobile()))
                tvPhoneNumber.setText(authObjBo.getMobile());
        }
    }

    public void setImagePath(ImageView imageView, String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            // The local path is turned into a file URI string, which is the form the image loader
            // takes for files on disk.
            Uri uri = Uri.fromFile(new File(filepath));
            if (uri != null && imageLoader != null) {
                imageLoader.displayImage(uri.toString(), imageView, mEmceeOptions, null);
            }
        }
    }

    public void setImageUrl(ImageView imageView, String imageurl) {
        // Nothing is loaded for an empty URL or before onCreateView has created the image loader.
        if (!TextUtils.isEmpty(imageurl)  && imageLoader != null) {
                imageLoader.displayImage(imageurl, imageView, mEmceeOptions, null);
            }
    }

}
