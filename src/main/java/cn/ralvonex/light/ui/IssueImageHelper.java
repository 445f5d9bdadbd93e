/*
 * Keeps the pictures attached to a post, up to nine, and the list of tiles that shows them.
 * mImageList holds the picture entries, and updateImageList rebuilds mImageShowList from it, adds
 * action tiles and refreshes the NotePicturePreview and IssueActivity that were handed that same
 * list object. Taps arrive through onPictureClicked and either start capture or gallery flows
 * through TakePictureHelper or another activity, or delete an entry. Results come back through
 * onPictureSelected and onActivityResult, and uploadImage later turns every entry into a PhotoBo.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.video.entity.LiveVideoEntity;
import cn.ralvonex.light.view.NotePicturePreview;
import cn.ralvonex.light.view.listener.OnPictureClickListener;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.PictureUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务类，提供照片的选择或拍摄，以及照片的上传
 * 对图片列表进行维护，对不同状态的IssueImageEntity提供不同的显示
 * 界面的显示通过NotePicturePreview实现
 */
public class IssueImageHelper implements TakePictureHelper.OnPictureSelectedEventListener, OnPictureClickListener {

    private static final String TAG = "IssueImageHelper";
    private static final String ISSUS_IMAGE_STATE_DATA = "ISSUS_IMAGE_STATE_DATA";

    /**
     * Picture entries only. Every add path stops at 9 and setPictureList refuses longer lists.
     */
    private final List<IssueImageEntity> mImageList = new ArrayList<>(9);

    /**
     * Pictures plus action tiles, or videos plus a trailing tile. The same object is handed to the
     * preview and IssueActivity, so it is only cleared and refilled, never reassigned.
     */
    private final List<IssueImageEntity> mImageShowList = new ArrayList<>(11);
    private final Handler mHandler = new Handler();
    private final Activity mActivity;
    private final TakePictureHelper takePictureHelper;
    private NotePicturePreview mNotePicturePreview;
    /**
     * When true, the preview is used, tiles are shown and limits count mImageList; when false,
     * most limits use mSeleted.
     */
    private boolean isFromTwitter;
    private int mSeleted;

    public IssueImageHelper(Activity activity, Bundle state, NotePicturePreview notePicturePreview,
                            TakePictureHelper takePictureHelper, boolean isFromTwitter) {

        this.mActivity = activity;
        this.mNotePicturePreview = notePicturePreview;
        this.takePictureHelper = takePictureHelper;

        this.isFromTwitter = isFromTwitter;

        // Fields are assigned first because a restore calls updateImageList, which reads
        // isFromTwitter and mNotePicturePreview.
        if (state != null) {
            onRestoreInstanceState(state);
        } else {
            // An empty start shows the three capture tiles, the same ones updateImageList builds
            // for an empty list outside IssueImageActivity.
            if (isFromTwitter) {
                mImageShowList.add(new IssueImageEntity(7));
                mImageShowList.add(new IssueImageEntity(8));
                mImageShowList.add(new IssueImageEntity(9));
            }
        }

        if (isFromTwitter) {
            this.mNotePicturePreview.setOnPicturePreviewClickListener(this);
            this.mNotePicturePreview.setData(activity, mImageShowList);
        }

        if (activity instanceof IssueActivity || activity instanceof IssueImageActivity) {
            ((IssueActivity) activity).setOnPictureClickListener(this);
            ((IssueActivity) activity).setDate(mImageShowList);
        }
    }

    public IssueImageHelper(Activity activity, Bundle state, TakePictureHelper takePictureHelper, boolean isFromTwitter) {
        this.mActivity = activity;
        this.takePictureHelper = takePictureHelper;
        this.isFromTwitter = isFromTwitter;
        if (state != null) {
            onRestoreInstanceState(state);
        }

        if (activity instanceof GalleryExActivity) {
            ((GalleryExActivity) activity).setOnPictureClickListener(this);
        }
    }

    /**
     * The entry already carries a PhotoBo and upload status 2, so uploadImage passes it through
     * without uploading.
     */
    public void addRalvonexPhoto(PhotoBo photoBo) {
        if (mImageList.size() >= 9) {
            return;
        }
        IssueImageEntity note = new IssueImageEntity(5);
        note.setPhotoBo(photoBo);
        note.setUploadStatus(2);
        mImageList.add(note);
        updateImageList();
    }

    /**
     * Replaces the whole show list with one type-10 entry per video and a trailing type-11 tile;
     * mImageList is untouched, and the next updateImageList wipes these entries.
     */
    public void addRalvonexVideos(ArrayList<LiveVideoEntity> videos) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        mImageShowList.clear();
        for (LiveVideoEntity entity : videos) {
            IssueImageEntity note = new IssueImageEntity(10);
            note.setLiveVideoEntity(entity);
            mImageShowList.add(note);
        }
        mImageShowList.add(new IssueImageEntity(11));
        mNotePicturePreview.updateItemsView();
    }

    public int getPictureCount() {
        return mImageList.size();
    }

    public List<IssueImageEntity> getPictureList() {
        return mImageList;
    }

    public int getmSeleted() {
        return mSeleted;
    }

    /**
     * The request code is not checked: any OK result carrying a "constant_data" list, from
     * PhotosDealActivity (3024) or GalleryExActivity (3026), replaces all pictures.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data != null) {
            ArrayList<IssueImageEntity> list = (ArrayList<IssueImageEntity>)
                    data.getSerializableExtra("constant_data");
            mImageList.clear();
            mImageList.addAll(list);
            updateImageList();
        }
    }

    @Override
    public void onPictureClicked(IssueImageEntity imageEntity, int deleteflag) {
        if (deleteflag == 0) {
            int count = mImageList.size();
            switch (imageEntity.getType()) {
                case 7:
                    // The remaining slots are 9 minus the base count. For example, with 4 pictures
                    // 5 more are requested, and at 9 the limit toast is shown.
                    if ((isFromTwitter ? count : mSeleted) >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                    } else {
                        takePictureHelper.directTakePicture(isFromTwitter ? 9 - count : 9 - mSeleted, 0);
                    }
                    break;
                // Inside IssueImageActivity the add tile opens GalleryExActivity with the limit
                // and the current count; elsewhere TakePictureHelper picks the pictures.
                case 6:
                    if (count >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                        return;
                    }
                    if (mActivity instanceof IssueImageActivity) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, GalleryExActivity.class);
                        intent.putExtra("constant_max_count", 9);
                        intent.putExtra("is_selected_photo", count);
                        mActivity.startActivityForResult(intent, 3026);
                    } else {
                        takePictureHelper.takePicture(9 - (isFromTwitter ? count : mSeleted));
                    }
                    break;
                case 8:
                    if (count >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                        return;
                    }
                    takePictureHelper.directTakePicture(9 - (isFromTwitter ? count : mSeleted), 1);
                    break;
                // Opens PhotosDealActivity on a copy of the list at the tapped index; the edited
                // list returns through onActivityResult.
                case 5:
                    Intent intent = new Intent(mActivity, PhotosDealActivity.class);
                    ArrayList<IssueImageEntity> list = new ArrayList<>();
                    list.addAll(mImageList);
                    intent.putExtra("constant_data", list);
                    intent.putExtra("constant_pageIndex", mImageList.indexOf(imageEntity));
                    mActivity.startActivityForResult(intent, 3024);
                    break;
                case 9:
                    if (count >= 9) {
                        ContextUtils.showToast(mActivity, R.string.maxpicturetips);
                        return;
                    }
                    takePictureHelper.directTakePicture(9 - (isFromTwitter ? count : mSeleted), 3);
                    break;
                case 11:
                    if (mActivity != null && mActivity instanceof IssueActivity) {
                        ((IssueActivity) mActivity).goChooseLiveVideoActivity();
                    }
                    break;
                default:
            }
        } else {
            // Video entries exist only in the show list, so they are removed there and
            // IssueActivity is told which video to uncheck; pictures go through mImageList and a
            // rebuild.
            if (imageEntity.getType() == 10) {
                mImageShowList.remove(imageEntity);
                if (mActivity != null && mActivity instanceof IssueActivity) {
                    ((IssueActivity) mActivity).updateCheckedVideos(imageEntity.getLiveVideoEntity());
                    ((IssueActivity) mActivity).updateItemsView();
                }
                if (isFromTwitter) {
                    mNotePicturePreview.updateItemsView();
                }
                if (mActivity instanceof IssueActivity) {
                    ((IssueActivity) mActivity).updateItemsView();
                }
            } else {
                mImageList.remove(imageEntity);
                updateImageList();
            }
        }
    }

    @Override
    public void onPictureSelected(String uri) {

        if (mImageList.size() >= 9) {
            return;
        }
        IssueImageEntity note = new IssueImageEntity(5);
        note.setLocalFileUri(uri);
        mImageList.add(note);
        updateImageList();
    }

    /**
     * 从保存的状态中恢复图片列表
     *
     * @param savedInstanceState the saved instance state
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        List<IssueImageEntity> entities = (List<IssueImageEntity>) savedInstanceState.getSerializable(ISSUS_IMAGE_STATE_DATA);
        if (entities != null) {
            mImageList.clear();
            mImageList.addAll(entities);
            updateImageList();
        }
    }

    /**
     * 保存图片列表，防止数据的丢失
     *
     * @param outstate 保存状态数据的Bundle
     */
    public void onSavaInstanceState(Bundle outstate) {
        // The cast holds because mImageList is the final ArrayList created in its initializer.
        ArrayList<IssueImageEntity> entities = (ArrayList<IssueImageEntity>) mImageList;
        outstate.putSerializable(ISSUS_IMAGE_STATE_DATA, entities);
    }

    /**
     * Returns false with no change for null or more than 9 entries. A true fromEdit skips the
     * refresh; outside the Twitter flow the upload in IssueActivity also starts.
     */
    public boolean setPictureList(List<IssueImageEntity> valueList, boolean fromEdit) {
        if (valueList == null || valueList.size() > 9) {
            return false;
        }
        mImageList.clear();
        mImageList.addAll(valueList);
        if (!fromEdit) {
            updateImageList();
        }

        if (!isFromTwitter && mActivity instanceof IssueActivity) {
            ((IssueActivity) mActivity).upLoadPhoto(false);
        }
        return true;
    }

    public void setmSeleted(int mSeleted) {
        this.mSeleted = mSeleted;
    }

    /**
     * Pictures come first, then an add tile while fewer than 9 remain (Twitter flow only). For
     * example, 3 pictures give 4 tiles and 9 give 9. An empty list gives one add tile in
     * IssueImageActivity, or the three capture tiles elsewhere.
     */
    public void updateImageList() {
        mImageShowList.clear();
        if (mImageList.size() > 0) {
            mImageShowList.addAll(mImageList);
            if (mImageList.size() < 9 && isFromTwitter) {
                mImageShowList.add(new IssueImageEntity(6));
            }
        } else {
            if (isFromTwitter) {
                if (mActivity instanceof IssueImageActivity) {
                    mImageShowList.add(new IssueImageEntity(6));
                } else {
                    mImageShowList.add(new IssueImageEntity(7));
                    mImageShowList.add(new IssueImageEntity(8));
                    mImageShowList.add(new IssueImageEntity(9));
                }
            }
        }

        if (isFromTwitter) {
            mNotePicturePreview.updateItemsView();
        }
        if (mActivity instanceof IssueActivity) {
            ((IssueActivity) mActivity).updateItemsView();
        }
    }

    /**
     * Returns PhotoBos in list order and uploads only the entries that lack one. It returns null
     * for an empty list or at the first failed upload; earlier entries keep their PhotoBo, so a
     * retry uploads only the rest.
     */
    public List<PhotoBo> uploadImage(boolean isCache) {
        int count = mImageList.size();
        if (count <= 0) {
            return null;
        }

        List<PhotoBo> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            IssueImageEntity entity = mImageList.get(i);
            if (entity.getPhotoBo() != null) {
                list.add(entity.getPhotoBo());
            } else {
                String imageFileName = entity.getLocalFileUri();

                if (imageFileName.startsWith("file://")) {
                    try {
                        imageFileName = URLDecoder.decode(imageFileName);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                imageFileName = ImageLoaderUtils.createImageLoader(mActivity).getDiskCache().get(imageFileName).getPath();
                int degree = PictureUtils.getPictureDegree(imageFileName);
                Log.v(TAG, "degree=" + degree);
                PhotoBo bo = takePictureHelper.uploadPicture(imageFileName, degree, isCache);
                if (bo == null) {
                    return null;
                }
                entity.setPhotoBo(bo);
                list.add(entity.getPhotoBo());
                entity.setUploadStatus(2);
                // Posted through mHandler so the preview refresh runs on the thread that built the
                // helper, even when the upload runs elsewhere.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNotePicturePreview.updateItemsView();
                    }
                });
            }
        }
        return list;
    }
}
