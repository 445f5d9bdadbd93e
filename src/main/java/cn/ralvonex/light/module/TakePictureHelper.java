/*
 * Runs the Android flow for getting one or more pictures, from camera, system gallery or the app's
 * own album, into a screen, then crops, previews and uploads them. The public entry methods show a
 * choice dialog or go straight to getPicture, which starts a camera, picker, album or crop
 * activity with an ActivityBuilder request code. The host must forward its results to
 * onActivityResult, which branches on that code and on the type field: it crops, opens
 * PictureDealActivity, hands a file URI to an OnPictureSelectedEventListener, or starts a
 * LoadDataAsyncTaskEx. That task calls back onGetAsyncLoadData off the UI thread and
 * onAsyncLoadUpdateDataProcess with a Bitmap, which becomes the preview and the mBitmap field.
 * mPictureFilePath, mPictureUploadPhotoBo, mBitmap, mRotate and mTempPicFilePath carry the picture
 * between these calls and into the upload and instance-state methods.
 */
package cn.ralvonex.light.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.fragment.LiveStartFragment;
import cn.ralvonex.light.my.profile.PhotoEditActivity;
import cn.ralvonex.light.profile.GalleryAblumActivity;
import cn.ralvonex.light.profile.UserProfileActivity;
import cn.ralvonex.light.ui.GalleryActivity;
import cn.ralvonex.light.ui.IssueActivity;
import cn.ralvonex.light.ui.PictureDealActivity;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.module.ProgressListener;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.PictureUtils;

import com.google.zxing.client.android.FinishListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 拍照帮助类
 * <p/>
 * 拍照流程:拍摄->剪裁压缩->预览
 */
public class TakePictureHelper implements AsyncLoadDataListenerEx, ProgressListener {

    /**
     * The PIC_FROM_* values are the arguments getPicture switches on; the first two also match the
     * first two rows of every picture dialog.
     */
    public static final int PIC_FROM_CAMERA = 0;
    public static final int PIC_FROM_PHONE = 1;
    public static final int PIC_FROM_OTHER = 2;
    public static final int PIC_FROM_MYGALLERY = 3;
    /**
     * The TYPE_* values pick what onActivityResult does with a new picture: square crop, cover
     * crop, PictureDealActivity, or a direct preview and listener hand-off.
     * onGetAsyncLoadDataCompleted also checks them.
     */
    public static final int TYPE_MICROBBSICON = 2213;
    public static final int TYPE_USERAVATAR = 2212;
    public static final int TYPE_MESSAGEPICTURE = 2214;
    public static final int TYPE_LIVEACHOR_PIC = 2215;
    public static final int TYPE_LIVEFORESHOW = 2216;
    public static final int TYPE_USER_COVER = 2217;
    public static final int NO_TITLE_RESID = 0;
    public static final int TYPE_ISSUEPICTURE = 2211;
    /**
     * MIME filter for the system crop intent; any image subtype matches.
     */
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Output size in pixels of the system crop started by cropIconFromGallery.
     */
    private static final int MICROBBSICONCROP_X = 160;
    private static final int MICROBBSICONCROP_Y = 160;
    private static final String TAG = "TakePictureHelper";
    /**
     * Bundle keys used by saveInstanceState and restoreInstanceState; both methods must use the
     * same key for each value.
     */
    private static final String INSTANCE_STATE_PHOTO_MURL = "instance_state_photo_murl";
    private static final String INSTANCE_STATE_PHOTO_LURL = "instance_state_photo_lurl";
    private static final String INSTANCE_STATE_PHOTO_SURL = "instance_state_photo_surl";
    private static final String INSTANCE_STATE_FILEPATH = "instance_state_filepath";
    private static final String INSTANCE_STATE_ROTATE = "instance_state_roate";
    private static final String INSTANCE_STATE_BITMAP = "instance_state_bitmap";
    // 自定义剪裁
    private static final boolean sIsCustomCrop = true;
    /**
     * Intent extra key telling GalleryAblumActivity that the pick comes from the issue screen.
     */
    private static final String IS_FROM_ISSUE = "isFromIssue";
    /**
     * The host screen. It starts most child activities and receives their results, unless
     * mFragment is set.
     */
    private final Activity activity;
    /**
     * Login user read once in the constructor; picture uploads send this user, not a later login.
     */
    private final User user;
    private final Configuration configuration;
    /**
     * Image loader options for previews: memory and disk cache, RGB_565 decoding to halve memory
     * per pixel compared with ARGB_8888.
     */
    private final DisplayImageOptions options;
    private int type = TYPE_ISSUEPICTURE;
    /**
     * Result of a finished upload. While it is non-null, uploadPicture returns it without
     * uploading again.
     */
    private PhotoBo mPictureUploadPhotoBo;
    /**
     * Local file of the picture to upload. It is cleared when a PhotoBo is set through setPicture.
     */
    private String mPictureFilePath;
    private ImageView mImageView;
    private ShowPictureGridviewListener mShowPictureGridviewListener;
    /**
     * Rotation in degrees added up by rotate and passed to the upload so the server-side image
     * matches the preview.
     */
    private int mRotate = 0;
    private boolean mIsNoteReply = false;
    /**
     * When true, the camera, phone and album choices only show the max-picture toast.
     */
    private boolean mIsMaxNum = false;
    /**
     * Current preview bitmap, set by the async task callbacks and by restoreInstanceState;
     * clearPicture recycles it.
     */
    private Bitmap mBitmap = null;
    /**
     * Target file for the camera or crop output. It must survive until the matching
     * onActivityResult, which reads it.
     */
    private String mTempPicFilePath = null;
    private boolean isFromIssue = false;
    /**
     * Upper limit passed to the multi-pick screens; takePicture() resets it to 0.
     */
    private int mMaxPictureCount;
    private boolean mMutilPicturePickupSupported;//是否支持多图片选择
    private OnPictureSelectedEventListener onPictureSelectedEventListener;
    /**
     * The clicked index is passed to getPicture, so the item order in the string arrays must match
     * the PIC_FROM_* values. Outside note reply, index 2 is the album entry.
     */
    private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            getPicture(which == PIC_FROM_OTHER && !mIsNoteReply ? PIC_FROM_MYGALLERY : which);
        }

    };
    private Fragment mFragment;
    private ImageCropListener mImageCropListener;

    /**
     * Uses TYPE_ISSUEPICTURE, so results go through the plain preview path.
     */
    public TakePictureHelper(Activity activity, Configuration configuration, ImageView imageView) {
        this(activity, configuration, imageView, TYPE_ISSUEPICTURE);
    }

    /**
     * The image view may be null; every preview update checks it, but savaBitmapToLocal, and
     * uploadAvatar when no bitmap is held, dereference it.
     */
    public TakePictureHelper(Activity activity, Configuration configuration, ImageView imageView, int type) {
        this.activity = activity;
        this.configuration = configuration;
        this.user = LoginUserManager.getLoginUser(configuration);
        this.mImageView = imageView;
        this.type = type;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
    }

    public TakePictureHelper(Activity activity, Configuration configuration, ImageView imageView, int type,
            ImageCropListener imageCropListener) {
        this.activity = activity;
        this.configuration = configuration;
        this.user = LoginUserManager.getLoginUser(configuration);
        this.mImageView = imageView;
        this.type = type;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        this.mImageCropListener = imageCropListener;
    }

    /**
     * No image view: results reach the caller only through the listeners and getters.
     */
    public TakePictureHelper(Activity activity, Configuration configuration, int type,
            ImageCropListener imageCropListener) {
        this(activity, configuration, null, type, imageCropListener);
    }

    public TakePictureHelper(Activity activity, Configuration configuration, int type) {
        this(activity, configuration, null, type);
    }

    public void setShowPictureGridviewListener(ShowPictureGridviewListener showPictureGridviewListener) {
        this.mShowPictureGridviewListener = showPictureGridviewListener;
    }

    public void setFromIssue(boolean bol) {
        isFromIssue = bol;
    }

    /**
     * Message and microbbs-icon types get the list without the album row; the other types include
     * it. Dialog rows map to getPicture in showTakePictureDialog.
     */
    public void takePicture() {
        mMaxPictureCount = 0;
        if (type == TYPE_MESSAGEPICTURE || type == TYPE_MICROBBSICON) {
            showTakePictureDialog(activity.getResources().getStringArray(R.array.pictureitems), NO_TITLE_RESID);
        } else {
            showTakePictureDialog(activity.getResources().getStringArray(R.array.pictureitemswithmyalbum),
                    NO_TITLE_RESID);
        }
    }

    public void takeLocalPicture() {
        showTakePictureDialog(activity.getResources().getStringArray(R.array.pictureitems), NO_TITLE_RESID);
    }

    /**
     * Keeps maxCount for the multi-pick path; in this dialog rows 1 and 2 are camera and phone,
     * not 0 and 1.
     */
    public void takeLocalPictureAndVideo(int maxCount) {
        mMaxPictureCount = maxCount;
        showTakePictureAndVideoDialog(activity.getResources().getStringArray(R.array.pictureitems_and_video),
                NO_TITLE_RESID, maxCount);
    }

    /**
     * Unlike takePicture(), only the message type drops the album row here, and the given max
     * count is kept.
     */
    public void takePicture(int maxCount) {
        mMaxPictureCount = maxCount;
        showTakePictureDialog(
                type == TYPE_MESSAGEPICTURE ? activity.getResources().getStringArray(R.array.pictureitems)
                        : activity.getResources().getStringArray(R.array.pictureitemswithmyalbum), NO_TITLE_RESID);
    }

    /**
     * Skips the dialog. pictureFrom must be a PIC_FROM_* value; any other value does nothing.
     */
    public void directTakePicture(int maxCount, int pictureFrom) {
        mMaxPictureCount = maxCount;
        getPicture(pictureFrom);
    }

    /**
     * Multi-pick opens GalleryActivity with mMaxPictureCount; single pick uses the system picker.
     */
    public void getPicFromPhone() {
        if (mMutilPicturePickupSupported) {
            pickPhotoFromGalleryMutils(mMaxPictureCount);
        } else {
            pickPhotoFromGallery();
        }
    }

    public void onlyTakePictureGallery() {
        showTakePictureGalleryDialog(activity.getResources().getStringArray(R.array.pictureitems_one),
                NO_TITLE_RESID);
    }

    /**
     * Stores the flags read later by getPicture and the shared onClickListener. With note reply,
     * row 2 opens the preview grid instead of the album.
     */
    public void takePicture(boolean isNoteReplyFlag, boolean isMaxNum, int maxCount) {
        mMaxPictureCount = maxCount;
        mIsNoteReply = isNoteReplyFlag;
        mIsMaxNum = isMaxNum;
        String[] pictureItems = null;
        if (isNoteReplyFlag) {
            pictureItems = activity.getResources().getStringArray(R.array.pictureitemswithpreview);
        } else {
            pictureItems = activity.getResources().getStringArray(R.array.pictureitemswithmyalbum);
        }
        new AlertDialog.Builder(activity).setTitle(R.string.picture).setItems(pictureItems, onClickListener).show();
    }

    /**
     * Camera and phone choices first go through the permission helper. When it returns false
     * nothing else happens here, so the host must retry the choice after the permission result for
     * request code 1021 or 1020.
     */
    public void getPicture(int pictureFrom) {
        switch (pictureFrom) {
            case PIC_FROM_CAMERA:
                if (mIsMaxNum) {
                    ContextUtils.showToast(activity, R.string.maxpicturetips);
                    break;
                }
                if (PermissionUtil.checkAndRequestPermission(Manifest.permission.CAMERA, activity, 1021)) {
                    takePhoto();
                }
                break;
            case PIC_FROM_PHONE:
                if (mIsMaxNum) {
                    ContextUtils.showToast(activity, R.string.maxpicturetips);
                    break;
                }
                if (PermissionUtil.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity,
                        1020)) {
                    getPicFromPhone();
                }
                break;
            // Only reached through the note-reply dialog; it does nothing if no grid listener is
            // set.
            case PIC_FROM_OTHER:
                if (mIsNoteReply && mShowPictureGridviewListener != null) {
                    mShowPictureGridviewListener.showPictureGridview();
                }
                break;
            case PIC_FROM_MYGALLERY:
                if (mIsMaxNum) {
                    ContextUtils.showToast(activity, R.string.maxpicturetips);
                    break;
                }
                Intent intent = new Intent(activity, GalleryAblumActivity.class);
                // View type 2 with a max count and the issue flag asks the album for multiple
                // pictures; view type 1 with -1 asks for one.
                if (mMutilPicturePickupSupported) {
                    intent.putExtra("photo_viewtype", 2);
                    intent.putExtra("constant_max_count", mMaxPictureCount);
                    intent.putExtra(IS_FROM_ISSUE, isFromIssue);
                } else {
                    intent.putExtra("photo_viewtype", 1);
                    intent.putExtra("constant_max_count", -1);
                }
                // A fragment, when set, starts the album so the result is delivered to that
                // fragment.
                if (mFragment != null) {
                    mFragment.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_GALLERYPICKUP);
                } else {
                    activity.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_GALLERYPICKUP);
                }
                UserEventStatistics.stateForumEvent(activity, R.string.stat_note_ralvonex_album);
                break;
            default:
                break;
        }
    }

    /**
     * True when there is a local file, an uploaded photo, or a preview bitmap not yet recycled.
     */
    public boolean hasPic() {
        return (!(mPictureFilePath == null) || !(mPictureUploadPhotoBo == null)) || ((mBitmap != null && (!mBitmap.isRecycled())) ? true : false);
    }

    /**
     * Clearing the file path makes the given PhotoBo the picture, so uploadPicture returns it
     * unchanged; the view shows its small URL.
     */
    public void setPicture(PhotoBo pictureUploadPhotoBo) {
        mPictureFilePath = null;
        mPictureUploadPhotoBo = pictureUploadPhotoBo;
        if (mImageView != null) {
            mImageView.setImageBitmap(null);
            mImageView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.createImageLoader(activity)
                    .displayImage(pictureUploadPhotoBo.getSmallUrl(), mImageView, this.options);
        }
    }

    /**
     * Resets all three picture sources so hasPic turns false.
     */
    public void clearPicture() {
        // 清除本地路径
        mPictureFilePath = null;
        mPictureUploadPhotoBo = null;
        // The view lets go of the bitmap before it is recycled below, so it never draws a recycled
        // bitmap.
        if (mImageView != null) {
            mImageView.setImageBitmap(null);
            mImageView.setVisibility(View.GONE);
        }
        // 清楚bitmap
        if (mBitmap != null && (!mBitmap.isRecycled())) {
            try {
                mBitmap.recycle();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        mBitmap = null;
    }

    /**
     * Row 0 is camera, 1 phone, 2 the app album; titleResId is not used.
     */
    private void showTakePictureDialog(String[] items, final int titleResId) {
        SingleListDialog singleListDialog = new SingleListDialog(activity);
        singleListDialog.setTitleVisible(false);
        singleListDialog.setListEntries(items, new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int selectedIndex) {
                switch (selectedIndex) {
                    case 0:
                        getPicture(PIC_FROM_CAMERA);
                        break;
                    case 1:
                        getPicture(PIC_FROM_PHONE);
                        break;
                    case 2:
                        getPicture(PIC_FROM_MYGALLERY);
                        break;
                    default:
                        break;
                }
            }
        });
        singleListDialog.show();
    }

    /**
     * Row 0 has no case and does nothing here; rows 1 and 2 are camera and phone.
     */
    private void showTakePictureAndVideoDialog(String[] items, final int titleResId, final int maxCount) {
        SingleListDialog singleListDialog = new SingleListDialog(activity);
        singleListDialog.setTitleVisible(false);
        singleListDialog.setListEntries(items, new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int selectedIndex) {
                switch (selectedIndex) {
                    case 1:
                        getPicture(PIC_FROM_CAMERA);
                        break;
                    case 2:
                        getPicture(PIC_FROM_PHONE);
                        break;
                    default:
                        break;
                }
            }
        });
        singleListDialog.show();
    }

    /**
     * The only row, 0, picks from the phone.
     */
    private void showTakePictureGalleryDialog(String[] items, final int titleResId) {
        SingleListDialog singleListDialog = new SingleListDialog(activity);
        singleListDialog.setTitleVisible(false);
        singleListDialog.setListEntries(items, new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int selectedIndex) {
                switch (selectedIndex) {
                    case 0:
                        getPicture(PIC_FROM_PHONE);
                        break;
                    default:
                        break;
                }
            }
        });
        singleListDialog.show();
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // If the camera cannot be opened, a dialog is shown and both its OK button and cancel go
        // to FinishListener with the host activity.
        if (!isCameraCanUse()) {
            displayFrameworkBugMessageAndExit();
            return;
        }
        // 需要判断是否有SD卡。
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // The capture is written to external storage, so without mounted media no intent is sent.
        if (!sdCardExist) {
            ContextUtils.showToast(activity, R.string.nosd);
            return;
        }
        try {
            // 保存在SD卡上
            mTempPicFilePath = PictureUtils.getStoreTempPicFilePathName(activity);
            // The file is created empty in advance; a failed create is only printed and the
            // capture intent is still sent.
            File tempFile = new File(mTempPicFilePath);
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(),
                        "cn.ralvonex.light.fileprovider", tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            }
            if (mFragment != null) {
                mFragment.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_TAKEPHOTO);
            } else if (activity instanceof IssueActivity) {
                activity.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_TAKEPHOTO);
            } else {
                activity.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_TAKEPHOTO);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            ContextUtils.showToast(activity, R.string.photoPickerNotFoundText);
        }
    }

    /**
     * 从相册选中一张照片
     */
    private void pickPhotoFromGallery() {
        // Before KitKat the openable GET_CONTENT picker is used, later MediaStore ACTION_PICK.
        // Both results come back under ACTIVITY_RESULT_TAKEPHOTO_GALLERY and are copied to a temp
        // file in onActivityResult.
        try {
            Intent intent = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
            }
            if (mFragment != null) {
                mFragment.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_TAKEPHOTO_GALLERY);
            } else {
                activity.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_TAKEPHOTO_GALLERY);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            ContextUtils.showToast(activity, R.string.photoPickerNotFoundText);
        }
    }
    /**
     * 从相册多选照片
     */
    private void pickPhotoFromGalleryMutils(int maxCount) {
        // Always started from the activity, even when a fragment is set, so the activity must
        // forward ACTIVITY_RESULT_GALLERYMUTILPICKUP here.
        Intent i = new Intent();
        i.setClass(activity, GalleryActivity.class);
        i.putExtra("constant_max_count", maxCount);
        activity.startActivityForResult(i, ActivityBuilder.ACTIVITY_RESULT_GALLERYMUTILPICKUP);
    }

    /**
     * 裁替iconfromgallery
     */
    private void cropIconFromGallery() {
        // 剪切的图片
        mTempPicFilePath = PictureUtils.getStoreTempPicFilePathName(activity);
        // The crop output goes to this file and mTempPicFilePath points to it, because the crop
        // result branch reads the picture back from that field.
        File tempFile = new File(mTempPicFilePath);
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 裁剪否
        cropPhotofromGallery(Uri.fromFile(tempFile), MICROBBSICONCROP_X, MICROBBSICONCROP_Y, ActivityBuilder.ACTIVITY_RESULT_CROP);
    }

    /**
     * 裁剪微吧图标
     */
    private void cropMicrobbsIconFromFilePath(String fileUri) {
        // Crops the file into a new temp file through the square crop screen. mTempPicFilePath is
        // set before starting so the ACTIVITY_RESULT_CROP branch can find the output.
        Uri imageUri = Uri.fromFile(new File(fileUri));
        String picturePath = PictureUtils.getStoreTempPicFilePathName(activity);
        File tempFile = new File(picturePath);
        Uri outPutUri = Uri.fromFile(tempFile);
        mTempPicFilePath = picturePath;
        // 裁剪否
        cropPhotofromUri(imageUri, outPutUri, MICROBBSICONCROP_X, MICROBBSICONCROP_Y, ActivityBuilder.ACTIVITY_RESULT_CROP);
    }

    /**
     * 裁剪用户封面图片
     */
    private void cropUserProfileCoverFromFilePath(String fileUri) {
        // Same as the icon crop, but always started from the activity, so the result never goes to
        // a fragment.
        Uri imageUri = Uri.fromFile(new File(fileUri));
        String picturePath = PictureUtils.getStoreTempPicFilePathName(activity);
        File tempFile = new File(picturePath);
        Uri outPutUri = Uri.fromFile(tempFile);
        mTempPicFilePath = picturePath;
        // 裁剪否
        beginCrop(activity, imageUri, outPutUri, ActivityBuilder.ACTIVITY_RESULT_CROP);
    }

    /**
     * The system picker is asked to crop to a 1:1 ratio scaled to outputX by outputY and to write
     * a JPEG to the given URI instead of returning data. Despite its name, inputUri is the
     * destination here.
     */
    private void cropPhotofromGallery(Uri inputUri, int outputX, int outputY, int requestCode) {
        Intent intent = null;
        // 调用系统裁剪
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            intent.setType(IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX, outputY 是裁剪图片宽高
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, inputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false); // no face detection
            if (mFragment != null) {
                mFragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            ContextUtils.showToast(activity, R.string.photoPickerNotFoundText);
        }
    }

    /**
     * 通过Crop类去裁剪,效果类似于系统的裁剪功能
     */
    private void cropPhotofromUri(Uri inputUri, Uri outputUri, int outputX, int outputY, int requestCode) {
        // Routing through the fragment makes the crop result arrive in that fragment's
        // onActivityResult.
        if (mFragment != null) {
            beginCrop(activity, mFragment, inputUri, outputUri, requestCode);
        } else {
            beginCrop(activity, inputUri, outputUri, requestCode);
        }
    }

    /**
     * Maps a request code to a failure toast; codes not listed, including the crop and
     * gallery-copy codes of other flows, show nothing.
     */
    public void showFailedMessage(int requestCode) {
        switch (requestCode) {
            case ActivityBuilder.ACTIVITY_RESULT_TAKEPHOTO:
                ContextUtils.showToast(activity, R.string.takephotofailed);
                break;
            case ActivityBuilder.ACTIVITY_RESULT_PHOTOPICKUP:
            case ActivityBuilder.ACTIVITY_RESULT_DOCUMENTPROVIDER:
            case ActivityBuilder.ACTIVITY_RESULT_GALLERYMUTILPICKUP:
                ContextUtils.showToast(activity, R.string.selectphotofailed);
                break;
            case ActivityBuilder.ACTIVITY_RESULT_CROP:
                ContextUtils.showToast(activity, R.string.cropphotofailed);
                break;
            default:
                break;
        }
    }

    /**
     * 处理拍摄照片回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 多图片选择回调
        if (requestCode == ActivityBuilder.ACTIVITY_RESULT_GALLERYMUTILPICKUP) {
            // Routes every activity result this helper started. Multi-pick is handled first
            // because a non-OK result there returns with no toast, while any other non-OK code
            // shows the failure message. Since non-OK has already returned, null data here always
            // shows the toast.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (data == null) {
                if (resultCode != Activity.RESULT_CANCELED) {
                    showFailedMessage(requestCode);
                }
                return;
            }
            // The extra is a map keyed by string; only its values are used, sorted by ImageItem's
            // own order.
            HashMap<String, ImageItem> maps = (HashMap<String, ImageItem>) data
                    .getSerializableExtra("constant_data");
            ArrayList<ImageItem> imageItems = new ArrayList<>();
            for (ImageItem imageItem : maps.values()) {
                imageItems.add(imageItem);
            }
            //选择的原始顺序
            Collections.sort(imageItems);
            for (ImageItem result : imageItems) {
                String picturePath = result.imagePath;
                if (TextUtils.isEmpty(picturePath)) {
                    continue;
                }
                // With a listener every picture is handed over as a file URI. Without one, each
                // picture starts its own preview task and the path field is overwritten, so it
                // ends as the last sorted item's path.
                if (onPictureSelectedEventListener != null) {
                    Uri imageUri = Uri.fromFile(new File(picturePath));
                    String fileUri = imageUri.toString();
                    onPictureSelectedEventListener.onPictureSelected(fileUri);
                } else {
                    mPictureFilePath = picturePath;
                    mPictureUploadPhotoBo = null;
                    mRotate = 0;
                    new LoadDataAsyncTaskEx(activity, configuration, this, mPictureFilePath,
                            activity.getString(R.string.submiting)).execute();
                }
            }
            // One issue upload call is made after the whole set, with false, where the camera path
            // passes true.
            if (isFromIssue) {
                if (activity instanceof IssueActivity) {
                    ((IssueActivity) activity).upLoadPhoto(false);
                }
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            showFailedMessage(requestCode);
            return;
        }
        // 从相册选中一张照片回调
        if (requestCode == ActivityBuilder.ACTIVITY_RESULT_PHOTOPICKUP) {
            // A null intent on an OK result is ignored silently.
            if (data == null) {
                return;
            }
            String picturePath = null;
            // A "localuri" extra takes priority over the intent data URI, which is resolved to a
            // path only when the extra is missing.
            picturePath = data.getStringExtra("localuri");
            if (picturePath == null) {
                Uri imageUri = data.getData();
                picturePath = selectPicture(imageUri);
            }
            if (picturePath == null) {
                return;
            }
            // Percent escapes are decoded, for example "/sdcard/my%20pic.jpg" becomes "/sdcard/my
            // pic.jpg"; URLDecoder also turns '+' into a space.
            mPictureFilePath = URLDecoder.decode(picturePath);
            mPictureUploadPhotoBo = null;
            mRotate = 0;
            // 头像类图片先复制到临时文件再裁剪
            if (type == TYPE_USERAVATAR || type == TYPE_LIVEACHOR_PIC || type == TYPE_LIVEFORESHOW) {
                // The picked file is copied so the crop works on a private copy. If copying fails
                // the method returns with the path already set to the original.
                String tmpPicturePath = PictureUtils.getStoreTempPicFilePathName(activity);
                File tempFile = new File(tmpPicturePath);
                try {
                    tempFile.createNewFile();
                    FileUtils.copyFile(new File(mPictureFilePath), tempFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mPictureFilePath = tmpPicturePath;
                cropMicrobbsIconFromFilePath(tmpPicturePath);
                return;
            } else if (type == TYPE_MESSAGEPICTURE) {// 消息图片
                showPictureDealActivity(mPictureFilePath);
                return;
            }
            // Remaining types reach the listener or the preview task with the decoded path.
            if (onPictureSelectedEventListener != null) {
                Uri imageUri = Uri.fromFile(new File(mPictureFilePath));
                String fileUri = imageUri.toString();
                onPictureSelectedEventListener.onPictureSelected(fileUri);
            } else {
                new LoadDataAsyncTaskEx(activity, configuration, this, mPictureFilePath,
                        activity.getString(R.string.submiting)).execute();
            }
        } else if (requestCode == ActivityBuilder.ACTIVITY_RESULT_CROP) {// 裁剪图片结果
            // Reads the crop output from mTempPicFilePath, set when the crop started. A file that
            // does not decode leaves no preview and no callback.
            mPictureFilePath = mTempPicFilePath;
            if (mPictureFilePath != null) {
                Bitmap bitmap = decodeUriAsBitmap(mPictureFilePath);
                if (bitmap != null) {
                    if (TYPE_MICROBBSICON == type) {
                        if (mImageCropListener != null) {
                            mImageCropListener.cropSuccess();
                        }
                    }
                    // The cropped bitmap is given to the task as a Bitmap, so it is published
                    // unchanged as the preview and stored in mBitmap.
                    new LoadDataAsyncTaskEx(activity, configuration, this, bitmap, activity.getString(R.string.submiting)).execute();
                }
            }
        } else if (requestCode == ActivityBuilder.ACTIVITY_RESULT_TAKEPHOTO) { // 拍照
            // The camera wrote to mTempPicFilePath. That field is not in saveInstanceState, so a
            // host that can be recreated while the camera is open must carry it with
            // getTempPicFilePath and setTempPicFilePath.
            String imageUri = null;
            if (!TextUtils.isEmpty(imageUri)) {
                mTempPicFilePath = null;

            }
            if (mTempPicFilePath == null) {
                showFailedMessage(requestCode);
                return;
            }
            // Square-crop types go to the crop screen and the cover type to the cover crop; the
            // message type opens PictureDealActivity. Each of these returns before the issue
            // upload below.
            if (type == TYPE_MICROBBSICON || type == TYPE_USERAVATAR || type == TYPE_LIVEACHOR_PIC
                    || type == TYPE_LIVEFORESHOW) {
                cropMicrobbsIconFromFilePath(mTempPicFilePath);
                return;
            } else if (type == TYPE_MESSAGEPICTURE) {
                showPictureDealActivity(mTempPicFilePath);
                return;
            } else if (type == TYPE_USER_COVER) {
                // 裁剪用户封面
                cropUserProfileCoverFromFilePath(mTempPicFilePath);
                return;
            } else {
                if (onPictureSelectedEventListener != null) {
                    if (!TextUtils.isEmpty(mTempPicFilePath)) {
                        Uri imageUri2 = Uri.fromFile(new File(mTempPicFilePath));
                        String fileUri = imageUri2.toString();
                        onPictureSelectedEventListener.onPictureSelected(fileUri);
                    }

                } else {
                    mPictureFilePath = mTempPicFilePath;
                    mPictureUploadPhotoBo = null;
                    mRotate = 0;
                    new LoadDataAsyncTaskEx(activity, configuration, this, mTempPicFilePath,
                            activity.getString(R.string.submiting)).execute();
                }
            }
            // Reached only for types that skip cropping; passes true to mark a camera picture.
            if (isFromIssue) {
                if (activity instanceof IssueActivity) {
                    ((IssueActivity) activity).upLoadPhoto(true);
                }
            }

        }
        // A separate if, not part of the chain above, because the single system pick is handled
        // after the common RESULT_OK check.
        if (requestCode == ActivityBuilder.ACTIVITY_RESULT_TAKEPHOTO_GALLERY) {
            if (data == null)
                return;
			// The content stream is copied into a temp file, so the later steps always work on a
			// local path whatever provider returned the URI. Any failure, including a null stream,
			// is only printed.
			try {
				mTempPicFilePath = PictureUtils.getStoreTempPicFilePathName(activity);
				File imgFile = new File(mTempPicFilePath);
				InputStream inStream = activity.getContentResolver().openInputStream(data.getData());
				FileOutputStream fs = new FileOutputStream(imgFile);
				copyStream(inStream, fs);
				fs.close();
				inStream.close();
				
				// Same routing by type as the camera result, but without the issue upload call.
				if (type == TYPE_MICROBBSICON || type == TYPE_USERAVATAR || type == TYPE_LIVEACHOR_PIC
						|| type == TYPE_LIVEFORESHOW) {
					cropMicrobbsIconFromFilePath(mTempPicFilePath);
				} else if (type == TYPE_MESSAGEPICTURE) {
					showPictureDealActivity(mTempPicFilePath);
				} else if (type == TYPE_USER_COVER) {
					// 裁剪用户封面
					cropUserProfileCoverFromFilePath(mTempPicFilePath);
				} else {
					if (onPictureSelectedEventListener != null) {
							Uri imageUri2 = Uri.fromFile(new File(mTempPicFilePath));
							String fileUri = imageUri2.toString();
							onPictureSelectedEventListener.onPictureSelected(fileUri);
					} else {
						mPictureFilePath = mTempPicFilePath;
						mPictureUploadPhotoBo = null;
						mRotate = 0;
						new LoadDataAsyncTaskEx(activity, configuration, this, mTempPicFilePath,
								activity.getString(R.string.submiting)).execute();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * closes both.
     */
    public static void copyStream(InputStream is, OutputStream os)
    throws IOException
    { 
    byte[] buffer = new byte[(int) 1024];
    int read = 0;
    while((read = is.read(buffer))!=-1)
    {
        os.write(buffer,0,read);
    } 
    }
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Angles add up modulo 360 with Java's sign-keeping remainder: 270 then 180 gives 450 % 360 =
     * 90, and -90 stays -90. With no file path the bitmap is rotated now on the calling thread and
     * published as is; otherwise the task rotates mBitmap by only this step's angle, since mBitmap
     * already shows the earlier steps.
     */
    @SuppressWarnings("deprecation")
    public void rotate(int angel) {
        if (mBitmap == null) {
            return;
        }
        mRotate += angel;
        mRotate = mRotate % 360;
        final String tempPictureFile = mPictureFilePath;
        if (tempPictureFile == null) {
            Bitmap tempBitmap = BitmapUtils.rotateBitmap(mBitmap, angel);
            new LoadDataAsyncTaskEx(activity, configuration, this, tempBitmap, activity.getString(R.string.submiting))
                    .execute();
        } else {
            new LoadDataAsyncTaskEx(activity, configuration, this, Integer.valueOf(angel),
                    activity.getString(R.string.submiting)).execute();
        }

    }

    /**
     * Prefers what the view currently draws over mBitmap, so the saved file matches the screen;
     * needs a non-null image view.
     */
    public String savaBitmapToLocal() {
        mImageView.buildDrawingCache();
        Bitmap tempBitmap = mImageView.getDrawingCache();
        if (tempBitmap != null) {
            mBitmap = tempBitmap;
        }
        return BitmapUtils.saveAndGetBitmapPath(activity, mBitmap);
    }

    /**
     * Saves the bitmap, or the view's drawing cache when none is held, at quality 100 and uploads
     * it as the avatar. Returns null if saving failed, else the server response.
     */
    public ClientRecvObject uploadAvatar(User avatarUser) {
        // 先将bitmap保存为本地文件，再执行上传
        ClientRecvObject clientRecvObject = null;
        if (mBitmap == null) {
            mImageView.buildDrawingCache();
            mBitmap = mImageView.getDrawingCache();
        }
        mPictureFilePath = BitmapUtils.saveAndGetBitmapPathCompress(activity, mBitmap, 100);
        if (mPictureFilePath != null) {
            File file = new File(mPictureFilePath);
            clientRecvObject = FileUploadHelper.uploadAvatar(activity, file, avatarUser);
            // On success the cached avatar for this login id is deleted and the uploaded file is
            // copied into the download name, so the new avatar shows without downloading it again.
            // Copy errors are only printed.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // 上传成功删除本地缓存图像，替换新的图像
                int userId = avatarUser.getLoginId();
                PictureUtils.deleteAvatarFile(activity, userId);
                String downloadFile = PictureUtils.getAvatarDownloadName(activity, userId);
                InputStream inputStream;
                OutputStream out;
                File defaultFile = new File(downloadFile);
                try {
                    inputStream = new FileInputStream(file);
                    out = new FileOutputStream(defaultFile);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = inputStream.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    inputStream.close();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return clientRecvObject;
    }

    /**
     * Returns null when the source file is missing, when resizing fails or when the resized file
     * is absent; otherwise uploads the resized copy, not the original.
     */
    public ClientRecvObject uploadMessagePicture(User sender, int userId, String picturePath) {
        ClientRecvObject clientRecvObject;
        File tempFile = new File(picturePath);
        if (!tempFile.exists()) {
            return null;
        }
        // The EXIF-style degree is passed to fixPicSize so the saved copy is turned upright.
        int degree = PictureUtils.getPictureDegree(picturePath);
        // 保存local
        String saveName = PictureUtils.getStoreTempPicFilePathName(activity);
        // Connection type 2 allows a larger file before shrinking is asked: a 120000-byte picture
        // passes false there but true on any other connection, where the limit is 86000 bytes.
        if (ContextUtils.getConnectionType(activity) == 2) {
            // 需要考虑低像素的手机拍摄的图片像素也较低情况，需要做判断
            if (PictureUtils.fixPicSize(activity, picturePath, saveName, (tempFile.length() <= 160000L ? false : true), degree)) {
                tempFile = new File(saveName);
            } else {
                return null;
            }
        } else {
            // 需要考虑低像素的手机拍摄的图片像素也较低情况，需要做判断
            if (PictureUtils.fixPicSize(activity, picturePath, saveName, (tempFile.length() <= 86000L ? false : true), degree)) {
                tempFile = new File(saveName);
            } else {
                return null;
            }
        }
        if (!tempFile.exists()) {
            return null;
        }
        clientRecvObject = FileUploadHelper.uploadMessagePictureFile(activity, userId, sender.getCookie(), tempFile, null);
        return clientRecvObject;
    }

    /**
     * A cached PhotoBo is returned first; otherwise the current file is uploaded with the summed
     * rotation. Null means no picture or a failed upload.
     */
    public PhotoBo uploadPicture(boolean saveToAlbum) {
        if (mPictureUploadPhotoBo != null) {
            return mPictureUploadPhotoBo;
        }
        if (mPictureFilePath != null) {
            PhotoBo photoBo = FileUploadHelper.uploadPicture(activity, user, mPictureFilePath, mRotate, this,
                    saveToAlbum);
            if (photoBo == null) {
                return null;
            }
            // A result carrying a ClientRecvObject is returned but not cached, so the next call
            // uploads again.
            if (photoBo.getClientRecvObject() == null) {
                mPictureUploadPhotoBo = photoBo;
            }
            return photoBo;
        }
        return null;
    }

    /**
     * Uploads any path with the given angle; no fields are read or changed.
     */
    public PhotoBo uploadPicture(String path, int angel, boolean saveToAlbum) {
        return FileUploadHelper.uploadPicture(activity, user, path, angel, this, saveToAlbum);
    }

    public String getPictureFilePath() {
        return mPictureFilePath;
    }

    public PhotoBo getPictureUploadPhotoBo() {
        return mPictureUploadPhotoBo;
    }

    /**
     * Decodes the whole file at full size with no sampling. Null if the file cannot be opened or
     * decodeStream cannot decode it.
     */
    private Bitmap decodeUriAsBitmap(String strUri) {
        Bitmap bitmap = null;
        Uri uri = Uri.fromFile(new File(strUri));
        try {
            bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public int getRotate() {
        return mRotate;
    }

    public void setImageView(ImageView imageView) {
        this.mImageView = imageView;
    }

    public interface ShowPictureGridviewListener {
        void showPictureGridview();
    }

    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(activity.getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(activity));
        builder.setOnCancelListener(new FinishListener(activity));
        builder.show();
    }

    /**
     * Opens and at once releases the camera; any exception counts as not usable. A null result
     * from open still counts as usable.
     */
    private boolean isCameraCanUse() {
        boolean canUse = true;
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse && camera != null) {
            camera.release();
            camera = null;
        }
        return canUse;
    }

    /**
     * Runs off the UI thread and turns each input kind into a preview Bitmap published to
     * onAsyncLoadUpdateDataProcess. A String path is scaled to 120 by 120, an Integer rotates
     * mBitmap, a Bitmap is passed on, and a Uri is decoded. Returns null in every case.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask synLoadTaskEx, Object loadDataPara) {
        if (loadDataPara instanceof String) {
            Bitmap tempBitmap = BitmapUtils.resizeBitmap((String) loadDataPara, 120, 120);
            if (tempBitmap != null) {
                synLoadTaskEx.publishProcessData(tempBitmap);
            }
        }
        if (loadDataPara instanceof Integer) {
            if (mBitmap == null) {
                return null;
            }
            Bitmap tempBitmap = BitmapUtils.rotateBitmap(mBitmap, ((Integer) loadDataPara).intValue());
            if (tempBitmap != null) {
                synLoadTaskEx.publishProcessData(tempBitmap);
            }
        }
        if (loadDataPara instanceof Bitmap) {
            Bitmap tempBitmap = (Bitmap) loadDataPara;
            if (tempBitmap != null) {
                synLoadTaskEx.publishProcessData(tempBitmap);
            }
        }
        if (loadDataPara instanceof Uri) {
            Uri uri = (Uri) loadDataPara;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapUtils.getBitmapFromUri(activity, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // For the message type a decoded Uri is saved to a file and PictureDealActivity is
                // opened from this background call instead of being previewed.
                if (type == TYPE_MESSAGEPICTURE) {
                    mPictureFilePath = BitmapUtils.saveAndGetBitmapPath(activity, bitmap);
                    showPictureDealActivity(mPictureFilePath);
                } else {
                    synLoadTaskEx.publishProcessData(bitmap);
                }
            }
        }
        return null;
    }

    /**
     * Every publishProcessData call in this class sends a Bitmap as the first value, which the
     * cast relies on. The published bitmap becomes mBitmap, so hasPic, rotate and uploadAvatar use
     * it afterwards.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object loadDataPara, Object... processData) {
        Bitmap tempBitmap = (Bitmap) processData[0];
        if (mImageView != null) {
            mImageView.setImageBitmap(tempBitmap);
            mImageView.setVisibility(View.VISIBLE);
        }
        mBitmap = tempBitmap;

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object loadDataPara) {

    }

    /**
     * An Exception result shows the save-failure toast. Otherwise the live-anchor type needs
     * mFragment to be a LiveStartFragment, or the cast fails, and the cover type only acts inside
     * UserProfileActivity.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object loadDataPara, Object result) {
        if (result != null && result instanceof Exception) {
            ContextUtils.showToast(activity, R.string.downloadsavefault);
        } else {
            if (activity instanceof PhotoEditActivity) {

            }
            if (TYPE_LIVEACHOR_PIC == type) {
                ((LiveStartFragment) mFragment).upLoadLiveAchorPic();
            } else if (TYPE_USER_COVER == type) {
                if (activity instanceof UserProfileActivity) {
                    ((UserProfileActivity) activity).uploadUserProfileCover();
                }
            }
        }
    }

    /**
     * Starts the square crop screen from the activity, so its result comes back there under
     * requestCode.
     */
    private void beginCrop(Activity activity, Uri source, Uri destination, int requestCode) {
        Crop crop = new Crop(source);
        crop.output(destination);
        crop.asSquare();
        // android-crop 0.9.10 starts the crop screen only with its own request code; the
        // caller's request code is kept by starting the same intent here.
        activity.startActivityForResult(cropIntent(activity, source, destination), requestCode);
    }

    /**
     * Same crop, started from the fragment so the fragment receives the result.
     */
    private void beginCrop(Activity activity, Fragment fragment, Uri source, Uri destination,
            int requestCode) {
        Crop crop = new Crop(source);
        crop.output(destination);
        crop.asSquare();
        fragment.startActivityForResult(cropIntent(activity, source, destination), requestCode);
    }

    /**
     * The intent Crop.start builds for a square crop of source into destination.
     */
    private static Intent cropIntent(Activity activity, Uri source, Uri destination) {
        // Equal aspect_x and aspect_y make the crop square; EXTRA_OUTPUT names the file the crop
        // screen writes.
        return new Intent(activity, com.soundcloud.android.crop.CropImageActivity.class).setData(source)
                .putExtra(MediaStore.EXTRA_OUTPUT, destination).putExtra("aspect_x", 1).putExtra("aspect_y", 1);
    }

    /**
     * Turns a picker URI into a file path. A content URI is looked up through MediaStore's DATA
     * column, and any failure there leaves null. A file URI uses its path. An unknown scheme or a
     * null scheme gives null.
     */
    private String selectPicture(Uri imageUri) {
        String collection = imageUri.getScheme();
        if (collection == null) {
            return null;
        }
        String picturePath = null;
        if (collection.equals("content")) {
            try {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(imageUri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                picturePath = cursor.getString(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (collection.equals("file")) {
            picturePath = imageUri.getPath();

            if (!new File(picturePath).exists()) {
                String imagePath = imageUri.toString();
                if (imagePath.startsWith("file:///")) {
                    picturePath = imagePath.substring(7);
                } else if (imagePath.startsWith("file://")) {
                    picturePath = imagePath.substring(6);
                } else {
                    picturePath = null;
                }
                if (picturePath != null && !new File(picturePath).exists()) {
                    return null;
                }
            }
        }
        return picturePath;
    }

    /**
     * Always started from the activity with ACTIVITY_RESULT_PICTUREDEAL; onActivityResult here has
     * no branch for that code, so the host handles its result.
     */
    private void showPictureDealActivity(String picturePath) {
        Intent intent = new Intent(activity, PictureDealActivity.class);
        intent.putExtra("constant_data", picturePath);
        activity.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_PICTUREDEAL);
    }

    /**
     * Shows the best source in order: a live bitmap, then the uploaded photo's middle URL, then
     * the local file.
     */
    public void restoreImageView() {
        if (mImageView == null) {
            return;
        }
        mImageView.setImageBitmap(null);
        mImageView.setVisibility(View.VISIBLE);
        if (mBitmap != null && (!mBitmap.isRecycled())) {
            mImageView.setImageBitmap(mBitmap);
        } else if (mPictureUploadPhotoBo != null) {
            ImageLoaderUtils.createImageLoader(activity).displayImage(mPictureUploadPhotoBo.getMiddleurl(), mImageView,
                    options);
        } else if (mPictureFilePath != null) {
            Uri imageUri = Uri.fromFile(new File(mPictureFilePath));
            ImageLoaderUtils.createImageLoader(activity).displayImage(imageUri.toString(), mImageView, options);
        }
    }

    /**
     * The three URLs are stored only when a PhotoBo exists. Rotation and bitmap are stored only
     * with a file path, and the bitmap only when not recycled.
     */
    public void saveInstanceState(Bundle outState) {
        // PictureUploadPhotoBo
        if (mPictureUploadPhotoBo != null) {
            outState.putString(INSTANCE_STATE_PHOTO_SURL, mPictureUploadPhotoBo.getSmallUrl());
            outState.putString(INSTANCE_STATE_PHOTO_MURL, mPictureUploadPhotoBo.getMiddleurl());
            outState.putString(INSTANCE_STATE_PHOTO_LURL, mPictureUploadPhotoBo.getLargeUrl());
        }

        if (mPictureFilePath != null) {
            outState.putString(INSTANCE_STATE_FILEPATH, mPictureFilePath);
            outState.putInt(INSTANCE_STATE_ROTATE, mRotate);
            if (mBitmap != null && (!mBitmap.isRecycled())) {
                outState.putParcelable(INSTANCE_STATE_BITMAP, mBitmap);
            }
        }
    }

    /**
     * A PhotoBo is rebuilt only if the middle-URL key exists. Missing keys leave the path and
     * bitmap null and the rotation 0, so restoring from an empty bundle clears these fields.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(INSTANCE_STATE_PHOTO_MURL)) {
            mPictureUploadPhotoBo = new PhotoBo();
            mPictureUploadPhotoBo.setLargeUrl(savedInstanceState.getString(INSTANCE_STATE_PHOTO_LURL));
            mPictureUploadPhotoBo.setMiddleurl(savedInstanceState.getString(INSTANCE_STATE_PHOTO_MURL));
            mPictureUploadPhotoBo.setSmallUrl(savedInstanceState.getString(INSTANCE_STATE_PHOTO_SURL));
        }
        mPictureFilePath = savedInstanceState.getString(INSTANCE_STATE_FILEPATH);
        mRotate = savedInstanceState.getInt(INSTANCE_STATE_ROTATE);
        Bitmap bitmap = savedInstanceState.getParcelable(INSTANCE_STATE_BITMAP);
        mBitmap = bitmap;
        if (bitmap != null && mImageView != null) {
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * Lets the host save and restore the camera or crop target path, which saveInstanceState
     * leaves out.
     */
    public String getTempPicFilePath() {
        return mTempPicFilePath;
    }

    public void setTempPicFilePath(String tempPicFilePath) {
        this.mTempPicFilePath = tempPicFilePath;
    }

    /**
     * Chooses multi-pick in getPicFromPhone and the album's view type in getPicture; set it before
     * the dialog is shown.
     */
    public void setMutilPicturePickupSupported(boolean mutilPicturePickupSupported) {
        this.mMutilPicturePickupSupported = mutilPicturePickupSupported;
    }

    /**
     * Once set, pictures that skip cropping and PictureDealActivity go to this listener as file
     * URIs instead of starting the preview task.
     */
    public void setPictureSelectedEventListener(OnPictureSelectedEventListener onPictureSelectedEventListener) {
        this.onPictureSelectedEventListener = onPictureSelectedEventListener;
    }

    @Override
    public void onProgress(int progress) {

    }

    public interface OnPictureSelectedEventListener {
        void onPictureSelected(String fileUri);
    }

    /**
     * 图片裁剪完成之后的回调接口
     */
    public static interface ImageCropListener {
        /**
         * Called from the crop result only for the microbbs-icon type, after the output decodes
         * and before the preview task starts.
         */
        public void cropSuccess();
    }
}
