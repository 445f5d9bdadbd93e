/*
 * Describes one slot in the image list for a new post, which is either an action button or a
 * picked image or video, told apart by a type fixed at construction. The entity also tracks upload
 * progress through the UPLOAD_STATUS values. It carries the local file uri, the PhotoBo, an
 * optional LiveVideoEntity and a description, all set later through setters.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.light.video.entity.LiveVideoEntity;

/**
 * 发帖需要添加的图片
 * <p/>
 */
public class IssueImageEntity extends Entity {

    /**
     * Type codes run from 5 to 12. The constructor stores whatever int it is given, and no setter
     * changes the type afterwards.
     */
    public static final int IMAGE_TYPE_ISSUE_BTN = 5;

    public static final int IMAGE_TYPE_ADD_BTN = 6;

    public static final int IMAGE_TYPE_PHOTO_BTN = 7;

    private LiveVideoEntity liveVideoEntity;

    public static final int IMAGE_TYPE_ALBUM_BTN = 8;

    public static final int IMAGE_TYPE_MYGALLERY_BTN = 9;

    public static final int IMAGE_TYPE_VIDEO_BTN = 10;

    public static final int IMAGE_TYPE_VIDEO_ADD_BTN = 11;

    public static final int IMAGE_TYPE_COVER_BTN = 12;

    public static final int UPLOAD_STATUS_NONE = 0;

    public static final int UPLOAD_STATUS_UPLOADING = 1;

    public static final int UPLOAD_STATUS_UPLOADED = 2;

    public static final int UPLOAD_STATUS_FAILED = 3;

    private static final long serialVersionUID = 1L;

    /**
     * Starts at UPLOAD_STATUS_NONE, and the values 0 to 3 are defined. setUploadStatus accepts any
     * int, and nothing here checks the order of changes.
     */
    private int uploadStatus = UPLOAD_STATUS_NONE;

    /**
     * The only constructor assigns mType, so this initial value is always replaced by the
     * constructor argument.
     */
    private int mType = IMAGE_TYPE_ISSUE_BTN;

    private String localFileUri;

    private String mDescribe;

    private PhotoBo photoBo;

    public IssueImageEntity(int type) {
        mType = type;
    }

    public LiveVideoEntity getLiveVideoEntity() {
        return liveVideoEntity;
    }

    public String getLocalFileUri() {
        return localFileUri;
    }

    public PhotoBo getPhotoBo() {
        return photoBo;
    }

    public int getType() {
        return mType;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public String getDescribe() {
        return mDescribe;
    }

    /**
     * Only IMAGE_TYPE_ADD_BTN counts; IMAGE_TYPE_VIDEO_ADD_BTN returns false.
     */
    public boolean isAddButton() {
        return mType == IMAGE_TYPE_ADD_BTN;
    }

    public void setLiveVideoEntity(LiveVideoEntity liveVideoEntity) {
        this.liveVideoEntity = liveVideoEntity;
    }

    public void setLocalFileUri(String localFile) {
        this.localFileUri = localFile;
    }

    public void setPhotoBo(PhotoBo photoBo) {
        this.photoBo = photoBo;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }


    public void setDescribe(String describe) {
        this.mDescribe = describe;
    }
}
