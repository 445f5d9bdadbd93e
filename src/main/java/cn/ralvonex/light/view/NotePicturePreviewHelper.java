/*
 * Keeps the note's picture list and drives a NotePicturePreview from it. mImageList holds up to
 * MAX_PICTURE_COUNT picture entries (type 5); updateImageList copies them into mImageShowList, the
 * list object the preview was given in the constructor, adds a trailing add entry (type 6) while
 * there is room, and asks the preview to redraw. Pictures arrive from the gallery screen through
 * onActivityResult, and each local file starts a background upload whose status isAllImageUploaded
 * checks. Preview clicks reach onPictureClicked, which opens the gallery, deletes or retries an
 * upload, then passes the click on to an optional outer listener.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.ui.GalleryExActivity;
import cn.ralvonex.light.view.listener.OnPictureClickListener;
import cn.ralvonex.module.ProgressListener;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.PictureUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotePicturePreviewHelper implements OnPictureClickListener {


    private NotePicturePreview mNotePicturePreview;
    private final Activity mActivity;
    protected OnPictureClickListener mOnPicturePreviewClickListener;
    /**
     * Picture entries only; each add method checks the size first, so it never exceeds
     * MAX_PICTURE_COUNT.
     */
    private final List<IssueImageEntity> mImageList = new ArrayList<IssueImageEntity>(NotePicturePreview.MAX_PICTURE_COUNT);
    /**
     * Rebuilt by updateImageList; the preview reads this same object, so it is changed in place
     * and never replaced.
     */
    private final List<IssueImageEntity> mImageShowList = new ArrayList<IssueImageEntity>(NotePicturePreview.MAX_PICTURE_COUNT + 2);
    /**
     * Read once in the constructor and passed to every upload.
     */
    private User loginedUser = null;
    private ConfigurationEx configuration = null;

    public NotePicturePreviewHelper(Activity activity, NotePicturePreview notePicturePreview) {
        this.mActivity = activity;
        this.mNotePicturePreview = notePicturePreview;
        mNotePicturePreview.setOnPicturePreviewClickListener(this);
        // The preview gets the still-empty show list here, so no cell appears until
        // updateImageList runs.
        mNotePicturePreview.setData(mActivity, mImageShowList);
        configuration = ApplicationController.getConfiguration(mActivity);
        loginedUser = LoginUserManager.getLoginUser(configuration);
    }

    @SuppressWarnings("unchecked")
    private void dealPicData(Intent data) {
        Serializable obj = data.getSerializableExtra("constant_data");
        if (obj != null && (obj instanceof List<?>)) {// 云相册远程图片回显
            List<PhotoBo> pictureBos = (ArrayList<PhotoBo>) obj;
            // Sorted by natural ordering, which fixes the order of the cells.
            Collections.sort(pictureBos);
            for (PhotoBo pictureBo : pictureBos) {
                // Entries past the limit are dropped without notice; updateImageList runs once for
                // the whole batch.
                addRalvonexPhoto(pictureBo);
            }
            updateImageList();
        } else {
            Map<Integer, ImageItem> map = (HashMap<Integer, ImageItem>) data.getSerializableExtra("constant_data");
            if (map != null) {
                ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
                for (ImageItem item : map.values()) {
                    imageItems.add(item);
                }
                Collections.sort(imageItems);
                for (ImageItem item : imageItems) {
                    addPicture(Uri.fromFile(new File(item.imagePath)).toString());
                }
                updateImageList();
            }
        }
    }


    /**
     * Synchronized on the helper, so although each upload gets its own thread, uploads run one at
     * a time.
     */
    private synchronized void uploadImage(final IssueImageEntity imageItem) {
        String localFileUri = imageItem.getLocalFileUri();
        if (localFileUri.startsWith("file://")) {
            try {
                localFileUri = URLDecoder.decode(localFileUri);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Uploads the image loader's disk-cache file for the decoded URI, the same key setImage
        // gives the loader for this entry.
        String imagePath = ImageLoaderUtils.createImageLoader(mActivity.getApplicationContext()).getDiskCache().get(localFileUri).getPath();
        // The rotation read from the file is sent along with it.
        int degree = PictureUtils.getPictureDegree(imagePath);
        PhotoBo pictureBo = FileUploadHelper.uploadPicture(mActivity, loginedUser, imagePath, degree, new ProgressListener() {

            @Override
            public void onProgress(int percent) {
            }
        }, false);
        // 上传状态：1 上传中，2 上传成功，3 上传失败
        if (pictureBo == null) {
            imageItem.setUploadStatus(3);
        } else if (pictureBo.getClientRecvObject() != null) {
            // A response carrying a client receive object also counts as failed.
            imageItem.setUploadStatus(3);
        } else {
            // Once the PhotoBo is stored, setImage loads its small URL instead of the local file
            // on the next rebuild.
            imageItem.setPhotoBo(pictureBo);
            imageItem.setUploadStatus(2);
        }

        // The upload runs on a worker thread and views may only change on the main thread, so the
        // rebuild is posted there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateImageList();
            }
        });
    }

    private void uploadImageInThread(final IssueImageEntity imageItem) {
        // Status 1 is set on the caller's thread before the worker starts, so isAllImageUploaded
        // reports false at once.
        imageItem.setUploadStatus(1);

        new Thread(new Runnable() {

            @Override
            public void run() {
                uploadImage(imageItem);
            }
        }).start();
    }


    /**
     * 添加图片
     *
     * @return 是否可以添加图片，图片总数大于等于最大图片数时，不能再添加图片了
     */
    public boolean addPicture(String url) {
        // Example: with 8 pictures the entry is added and true returned; the next call sees 9 and
        // returns false. The caller must run updateImageList to show the entry.
        if (mImageList.size() >= NotePicturePreview.MAX_PICTURE_COUNT) {
            return false;
        } else {
            IssueImageEntity item = new IssueImageEntity(5);
            item.setLocalFileUri(url);
            mImageList.add(item);

            // 开始后台上传图片
            uploadImageInThread(item);

            return true;
        }
    }

    public void addRalvonexPhoto(PhotoBo photo) {
        if (mImageList.size() >= NotePicturePreview.MAX_PICTURE_COUNT) {
            return;
        } else {
            // Album photos are already on the server, so they are stored as uploaded (2) and start
            // no upload; past the limit they are ignored.
            IssueImageEntity item = new IssueImageEntity(5);
            item.setPhotoBo(photo);
            item.setUploadStatus(2);
            mImageList.add(item);
        }
    }


    /**
     * 返回当前图片总数
     */
    public int getPictureCount() {
        return mImageList.size();
    }


    /**
     * 获取当前图片列表
     */
    public List<IssueImageEntity> getPictureList() {
        // Returns the live list, so a caller's changes affect the helper.
        return mImageList;
    }


    /**
     * 判断所有图片是否上传成功
     *
     * @return true:所有原始图片都已上传成功  false:某张图片上传失败或正在上传中
     */
    public boolean isAllImageUploaded() {
        // Reads the shown list, so pictures added since the last updateImageList are not checked;
        // the add entry (type 6) is skipped.
        for (IssueImageEntity item : mImageShowList) {
            if (item.getType() == 5 && item.getUploadStatus() != 2) {
                return false;
            }
        }
        return true;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 3022) {
            String localFileUri = data.getStringExtra("localuri");
            if (!TextUtils.isEmpty(localFileUri)) {
                String imgFile = URLDecoder.decode(localFileUri);
                addPicture(Uri.fromFile(new File(imgFile)).toString());
                updateImageList();
            }
            return;
        }
        switch (requestCode) {
            case 3026:// 从相册
                if (data != null) {
                    dealPicData(data);
                }
                break;
        }
    }

    @Override
    public void onPictureClicked(IssueImageEntity item, int clickType) {
        if (clickType == NotePicturePreview.CLICK_TYPE_PICTURE) {
            int pictureSize = mImageList.size();
            // Only the add entry reacts to a plain tap here; other picture taps are just passed on
            // below.
            if (item.getType() == 6) {
                // 添加图片
                if (pictureSize >= NotePicturePreview.MAX_PICTURE_COUNT) {
                    ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                } else {
                    startPickGallery(pictureSize);
                }
            }
        } else if (clickType == NotePicturePreview.CLICK_TYPE_DELETE) {
            // 删除图片
            mImageList.remove(item);
            updateImageList();
        } else if (clickType == 2) {
            // 重新上传
            uploadImageInThread(item);
            updateImageList();
        }

        // The outer listener hears every click after the local handling, including deletes already
        // applied.
        if (mOnPicturePreviewClickListener != null) {
            mOnPicturePreviewClickListener.onPictureClicked(item, clickType);
        }
    }



    public void resetData() {
        // Both lists are emptied, so the preview shows no cells, not even the add entry, until
        // updateImageList runs.
        mImageList.clear();
        mImageShowList.clear();
        mNotePicturePreview.updateItemsView();
    }

    public void setOnPicturePreviewClickListener(OnPictureClickListener listener) {
        this.mOnPicturePreviewClickListener = listener;
    }


    /**
     * The parameter receives the current picture count from onPictureClicked; request code 3026
     * routes the result back through onActivityResult to dealPicData.
     */
    public void startPickGallery(int isSelectPhoto) {
        Intent intent = new Intent();
        intent.setClass(mActivity, GalleryExActivity.class);
        intent.putExtra("constant_max_count", NotePicturePreview.MAX_PICTURE_COUNT);
        intent.putExtra("is_selected_photo", isSelectPhoto);
        mActivity.startActivityForResult(intent, 3026);
    }

    public void updateImageList() {
        mImageShowList.clear();
        // 图片未满时在末尾追加“添加”按钮
        if (mImageList.size() > 0) {
            // Example: 0 pictures give just the add entry, 3 give 4 cells, and 9 give 9 cells with
            // no add entry.
            mImageShowList.addAll(mImageList);
            if (mImageList.size() < NotePicturePreview.MAX_PICTURE_COUNT) {
                mImageShowList.add(new IssueImageEntity(6));


            }
        } else {
            mImageShowList.add(new IssueImageEntity(6));

        }

        mNotePicturePreview.updateItemsView();
    }

}
