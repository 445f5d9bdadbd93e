/*
 * Shows a QR code for either a forum or a user, and lets the user save it or share it. The code
 * encodes mUrl, with a rounded icon in the middle, and is drawn by createQRImage. For a forum,
 * mUrl is fixed and the icon is redrawn once the image loader delivers it. For a user, a
 * background thread posts to mHandler every 10 seconds, and each post starts an async key request.
 * When that request completes, showUserQRCode builds a new mUrl from the key and draws the code
 * again. onDestroy ends the polling loop and frees the bitmap.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserValidateKeyBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareImageExecutor;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.RoundedImageView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.MD5Util;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import cn.ralvonex.zxing.QRCodeGeneratorUtil;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 显示微论坛或用户的二维码
 */
public class QRcodeActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListenerEx, View.OnClickListener {
    private static final String TAG = QRcodeActivity.class.getSimpleName();
    /**
     * Type tag carried by the TaskData of key requests. onGetAsyncLoadData and
     * onGetAsyncLoadDataCompleted act only on tasks that carry this value.
     */
    private static final int LOAD_KEY_TYPE = 0x9C;
    private ConfigurationEx configuration;
    /**
     * The most recently generated code, replaced on each createQRImage call. savaQRcodeImage and
     * saveQRcodeShareImage return null while it is null, and onDestroy recycles it.
     */
    private Bitmap qrCodeBitmap = null;
    private ShareDialogHelper mShareDialogHelper;
    private View mainview;
    private TextView name;
    private UpbarView upbarView;
    private ImageView imageView;
    /**
     * Set only when the extra is a User; showMore uses it to pick which menu to show.
     */
    private boolean mIsUserCode = false;
    /**
     * Starts as the optional intent extra and may be null. onGetAsyncLoadData overwrites it after
     * each successful request, and showUserQRCode puts it into the user URL.
     */
    private String mUserValidateKey;
    private TextView qrinfo;
    private User mUser;
    /**
     * Loop condition of the polling thread, cleared in onDestroy. The loop checks it only after a
     * sleep and post have finished, so the sleep already in progress still ends with one post.
     */
    private boolean mThreadFlag = true;
    /**
     * Text encoded into the code. It is also hashed into the file names used by save and share, so
     * it must be set before the code is drawn or saved.
     */
    private String mUrl;
    private String mName;
    RoundedImageView headerIcon;
    /**
     * Runs every time the polling thread posts, about every 10 seconds while a user code is shown.
     * Each run requests a new key. mUrl and the code are rebuilt when that request completes.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Requests a fresh key. mUrl is rebuilt in onGetAsyncLoadDataCompleted once the
            // request finishes.
            getUserValidateKey();
        }
    };

    /**
     * Builds the share file path. It uses the external picture folder when storage is mounted and
     * the internal one otherwise, creating the folder if needed, and names the file with the MD5
     * of url plus "_share.jpg". It returns null when url contains no '.' or when the hash comes
     * back empty.
     */
    public static String getSharePicName(Context context, String url) {
        if (url.lastIndexOf('.') < 0) {
            return null;
        }
        String sdcardPicPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdcardPicPath = PictureUtils.getStorePicPath(context);
        } else {
            sdcardPicPath = PictureUtils.getStorePicPathInRAM(context);
        }
        File path = new File(sdcardPicPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        String name = MD5Util.MD5(url);
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        return sdcardPicPath + File.separator + name + "_share.jpg";
    }

    /**
     * Shared by the forum icon load and the user avatar load. Only a completed load matters: it
     * redraws the code with the real image in place of the fallback icon drawn earlier. A failed
     * or cancelled load leaves the fallback code as it is.
     */
    private final ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            createQRImage(bitmap);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Scales the icon to a logoWidth square, rounds its corners, and encodes the current mUrl
     * around it at qrDimension by qrDimension. If generation returns null, the view keeps its
     * previous image. It is synchronized because both onCreate and the image-loader callback may
     * call it.
     */
    private synchronized void createQRImage(Bitmap bitmap) {
        Resources resources = getResources();
        int qrDimension = resources.getDimensionPixelOffset(R.dimen.qrcode_width);
        int logoWidth = resources.getDimensionPixelOffset(R.dimen.qrcode_inside_image_width);
        Bitmap smallBitmap = BitmapUtils.resizeBitmap(bitmap, logoWidth, logoWidth);
        int corners = resources.getDimensionPixelOffset(R.dimen.qrcode_inside_image_corner_radius);
        smallBitmap = BitmapUtils.getRoundedCornerBitmap(smallBitmap, corners);
        qrCodeBitmap = QRCodeGeneratorUtil.createQRCodeBitmapWithPortrait(mUrl, smallBitmap, qrDimension, qrDimension);
        if (qrCodeBitmap != null) {
            imageView.setImageBitmap(qrCodeBitmap);
        }
    }

    /**
     * Must run after setContentView, since every lookup here reads from that layout. The header
     * starts with the default forum icon until a loader replaces it.
     */
    private void initView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        upbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        headerIcon = (RoundedImageView) findViewById(R.id.header_image);
        name = (TextView) findViewById(R.id.name);
        headerIcon.setImageResource(StyleUtils.getDefaultMicrobbsIconRes(this));
        imageView = (ImageView) findViewById(R.id.ivqrcode);
        qrinfo = (TextView) findViewById(R.id.qrcodeinfo);
        imageView.setOnClickListener(this);
        mainview = findViewById(R.id.mainview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(this);
        // 取数据
        Serializable serializable = getIntent().getSerializableExtra("constant_data");
        mUserValidateKey = getIntent().getStringExtra("User_ValiDate_Key");
        // Any extra that is neither a forum nor a user ends the screen before the layout is set.
        // The return stops initView and the rest of setup from running.
        if (serializable == null || (!(serializable instanceof MicrobbsBo) && !(serializable instanceof User))) {
            finish();
            return;
        }
        setContentView(R.layout.activity_qrcode);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.mainview));
        initView();
        if (serializable instanceof MicrobbsBo) {
            MicrobbsBo microbbsBo = (MicrobbsBo) serializable;
            mName = microbbsBo.getName();
            name.setText(mName);
            // Set before any createQRImage call below, because every call encodes mUrl.
            mUrl = RalvonexUrlHandler.generateMicrobbsUrl(microbbsBo);

            // A forum without an icon URL gets its code with the default forum icon.
            if (TextUtils.isEmpty(microbbsBo.getIconImageUrl())) {
                createQRImage(BitmapFactory.decodeResource(getResources(), R.drawable.microbbs_defaulticon));
            } else {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                DisplayImageOptions options = builder.cacheInMemory().cacheOnDisc()
                        .showImageForEmptyUri(StyleUtils.getDefaultMicrobbsIconRes(this))
                        .showImageOnFail(StyleUtils.getDefaultMicrobbsIconRes(this))
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                // displayImage works asynchronously. The memory-cache lookup that follows draws a
                // code right away with a cached copy, or with the default icon when none is
                // cached. The listener then redraws once the real icon arrives.
                com.nostra13.universalimageloader.core.ImageLoader iconLoader = ImageLoaderUtils.createImageLoader(this);
                iconLoader.displayImage(microbbsBo.getIconImageUrl(), headerIcon, options, mImageLoadingListener);
                java.util.List<Bitmap> cachedIcons = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(microbbsBo.getIconImageUrl(), iconLoader.getMemoryCache());
                Bitmap smallBitmap = cachedIcons.isEmpty() ? null : cachedIcons.get(0);
                if (smallBitmap != null) {
                    createQRImage(smallBitmap);
                } else {
                    smallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.microbbs_defaulticon);
                    createQRImage(smallBitmap);
                }
            }
        } else if (serializable instanceof User) {
            mUser = (User) serializable;
            mName = mUser.getUserName();
            name.setText(mName);
            qrinfo.setText(R.string.userqrcodetips);
            mIsUserCode = true;
            // The first code is drawn with the key passed in the intent, before any polling has
            // happened.
            showUserQRCode();
            // 开始轮询，定时刷新userKey并重新生成二维码
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mThreadFlag) {
                        try {
                            Thread.sleep(10000L);
                            Message message = mHandler.obtainMessage();
                            mHandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
        // Only the forum menu uses this helper, through shareQRcodeImage.
        mShareDialogHelper = new ShareDialogHelper(this, new ShareImageExecutor(this), ShareDialogHelper.ShareTypeEnum.QRCODE);
        // Applies the current day or night colours now that all the views exist.
        onNightModeChanged();
    }

    @Override
    protected MenuDialogHelper onCreateMenuDialog() {
        return new MenuDialogHelper(this, R.xml.menu_common, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mThreadFlag = false;
        if (qrCodeBitmap != null) {
            try {
                // Detaches the bitmap from the view before recycling it, so the view does not draw
                // a recycled bitmap.
                imageView.setImageBitmap(null);
                qrCodeBitmap.recycle();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Writes the code as a JPEG to the path PictureUtils derives from mUrl, then broadcasts a
     * media scan for it. If a file over 100 bytes already exists there, it returns that path
     * without writing. It returns the path on success and null on an IO error. showResult controls
     * whether toasts are shown.
     */
    private String savaQRcodeImage(boolean showResult) {
        if (qrCodeBitmap == null) {
            return null;
        }
        String picFileMD5Name = PictureUtils.getPicMD5NameFromUrl(this, mUrl);
        try {
            File picFile = new File(picFileMD5Name);
            // Files of 100 bytes or less, such as an empty file left by a failed write, are
            // written again.
            if (picFile.exists() && picFile.length() > 100) {
                if (showResult) {
                    ContextUtils.showToast(this, R.string.picalreadysaved);
                }
                return picFileMD5Name;
            }
            picFile.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picFile));
            qrCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // 通知图库更新
            Uri uri = Uri.parse("file://" + picFileMD5Name);
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(scanIntent);
            if (showResult) {
                ContextUtils.showToast(this, R.string.downloadpicsuccess);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        }
        return picFileMD5Name;
    }

    /**
     * Works like savaQRcodeImage but writes to the getSharePicName path and never shows toasts.
     */
    private String saveQRcodeShareImage() {
        if (qrCodeBitmap == null) {
            return null;
        }
        String picFileMD5Name = getSharePicName(this, mUrl);
        try {
            File picFile = new File(picFileMD5Name);
            if (picFile.exists() && picFile.length() > 100) {
                return picFileMD5Name;
            }
            picFile.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picFile));
            qrCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // 通知图库更新
            Uri uri = Uri.parse("file://" + picFileMD5Name);
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(scanIntent);
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        }
        return picFileMD5Name;
    }

    /**
     * Any failure to produce a file ends in a share_fail toast instead of opening the share
     * dialog.
     */
    private void shareQRcodeImage() {
        String picFileMD5Name = saveQRcodeShareImage();
        if(TextUtils.isEmpty(picFileMD5Name)){
            ContextUtils.showToast(this, R.string.share_fail);
            return;
        }
        mShareDialogHelper.showShareDialog(picFileMD5Name);
    }

    /**
     * Entry indices follow the order of the string arrays. In the user menu, 0 saves. In the forum
     * menu, 0 saves and 1 shares; any other index does nothing.
     */
    private void showMore() {
        final SingleListDialog dialog = new SingleListDialog(QRcodeActivity.this);
        dialog.setTitleVisible(false);
        if (mIsUserCode) {
            final String[] entries = getResources().getStringArray(R.array.profile_qrcodemenu);
            dialog.setListEntries(entries, new OnDialogItemClickListener() {
                @Override
                public void onItemClickListener(int which) {
                    if (which == 0) {
                        savaQRcodeImage(true);
                    }
                }
            });
        } else {
            final String[] entries = getResources().getStringArray(R.array.qrcodemenu);
            dialog.setListEntries(entries, new OnDialogItemClickListener() {
                @Override
                public void onItemClickListener(int which) {
                    switch (which) {
                        case 0:
                            savaQRcodeImage(true);
                            break;
                        case 1:
                            shareQRcodeImage();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        // The right button image is set again because its drawable depends on the current mode.
        upbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        mainview.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.color.application_bg_night,
                R.color.application_bg));
        onNightModeChangedCoverView();
    }

    /**
     * Requests a key for the logged-in user. Only a successful reply updates mUserValidateKey, and
     * the raw reply is returned either way. The completion handler checks only the task type, so a
     * failed request redraws the code with the previous key.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        int type = ((TaskData) param).getType();
        Object result = null;
        if (type == LOAD_KEY_TYPE) {
            result = MicrobbsConnector.getUserValidateKey(this, LoginUserManager.getLoginUser(configuration));
            if (null != result && ((ClientRecvObject) result).isSuccess()) {
                UserValidateKeyBo validateKeyBo = (UserValidateKeyBo) ((ClientRecvObject) result).getClientData();
                mUserValidateKey = validateKeyBo.getKey();
                Log.d(TAG, "the user key:" + mUserValidateKey);
            }
        }
        return result;
    }

    /**
     * Starts one key request tagged with LOAD_KEY_TYPE. mHandler calls it on each poll.
     */
    public void getUserValidateKey() {
        TaskData taskData = new TaskData(LOAD_KEY_TYPE);
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, configuration, this, taskData, null);
        task.execute();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... progresses) {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        // Redraws whether or not the request succeeded.
        if (((TaskData) param).getType() == LOAD_KEY_TYPE) {
            showUserQRCode();
        }
    }

    /**
     * Builds mUrl from the user and the current key before drawing. If showBigAvatar returns no
     * bitmap, the default avatar is used, and the listener redraws once the avatar loads.
     */
    private void showUserQRCode() {
        mUrl = RalvonexUrlHandler.generateUserKeyUrl(mUser, mUserValidateKey);
        Bitmap smallBitmap = AvatarImageUtils.showBigAvatar(this, headerIcon, mUser.getLoginId(), mImageLoadingListener, false);
        if (smallBitmap != null) {
            createQRImage(smallBitmap);
        } else {
            smallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.useravatar);
            createQRImage(smallBitmap);
        }
    }

    @Override
    public void onUpbarButtonClick(View button, int index, String tag) {
        // Index 0 is the left button, which closes the screen; index 1 is the right button, which
        // opens the menu.
        if (index == 0) {
            finish();
        } else if (index == 1) {
            showMore();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the QR image opens the same menu as the right button.
        showMore();
    }
}
