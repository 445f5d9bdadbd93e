/*
 * Tracks one video file from upload through publishing. It holds the upload credentials (put_url,
 * token, videoId) taken from a JSON reply, plus local draft data such as file path, summary and a
 * timestamp. Upload state and publish state live in separate AtomicIntegers and are coordinated
 * through synchronized methods: beginUploadCondition claims the upload, getPreparedPublishStatus
 * marks it done, and setPreparedPublishStatus records the publish request, so whichever of the
 * last two runs second learns that the other has already happened. JSON covers only the
 * credentials, while the Parcel form carries the local fields and the upload status.
 */
package cn.ralvonex.light.video.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadEntity extends Entity implements JsonParsable, Parcelable {

    //设置为即时发布
    public static final int TYPE_DEFAULT = 0;
    //设置为预发布直播的视频
    public static final int TYPE_LIVE_FORESHOW = 1;
    //设置为录制视频
    public static final int TYPE_VIDEO_PLAY_RECORD = 2;

    //上传状态 0-默认 1-上传成功 2-上传中 3-上传失败
    public static final int STATUS_UPLOAD_DEFAULT = 0;
    public static final int STATUS_UPLOAD_SUCCESS = 1;
    public static final int STATUS_UPLOAD_ING = 2;
    public static final int STATUS_UPLOAD_FAIL = 3;
    // 发布准备好提交
    public static final int STATUS_PUBLISH_DEFAULT = 0;
    public static final int STATUS_PUBLISH_PREPARED_SUBMIT = 1;
    public static final int STATUS_PUBLISH_PREPARED_SAVE_LOCAL = 2;
    public static final int STATUS_PUBLISH_FINISHED = 3;

    private int publishType = 0;

    /**
     * Upload state, one of the STATUS_UPLOAD_ values. It is read from several threads, and its
     * check-then-set sequences run inside synchronized methods.
     */
    private volatile AtomicInteger isUpload = new AtomicInteger(STATUS_UPLOAD_DEFAULT);
    private volatile AtomicInteger errorCount = new AtomicInteger(0);
    private volatile AtomicInteger publishStatus = new AtomicInteger(STATUS_PUBLISH_DEFAULT);
    private String put_url;
    private String token;
    private String videoId;
    private String file_path;
    private String summary;
    // 草稿箱Id
    private int draftId;
    /**
     * Epoch milliseconds set by the no-arg constructor and the Parcel constructor and shown by
     * getDateString. The JSON constructor does not set it, so there it stays 0.
     */
    private long currentTimeMillis;
    //是否直接提交
    private volatile boolean isDirectSubmit = false;
    //预发布直播时间
    private String liveForeShowTime;

    public UploadEntity() {
        this.currentTimeMillis = System.currentTimeMillis();
    }

    /**
     * 已在上传中时返回true，否则标记为上传中并返回false
     */
    public synchronized boolean beginUploadCondition() {
        // Because the method is synchronized, the check and the set form one step: of two threads
        // racing here, only one gets false and goes on to upload.
        if (isUpload.get() == STATUS_UPLOAD_ING) {
            return true;
        }
        isUpload.set(STATUS_UPLOAD_ING);
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadEntity that = (UploadEntity) o;

        // Two entries with the same file path are equal whatever their upload state, so a lookup
        // in a collection finds the upload by its file.
        return file_path != null ? file_path.equals(that.file_path) : that.file_path == null;

    }

    // 首次调用时按与当前时间的差距确定显示格式
    private SimpleDateFormat mSimpleDateFormat;

    /**
     * The pattern is chosen on the first call and then cached. It compares today's year, month and
     * day with the stored time in that order, and getYear plus 1900 gives the full year. A later
     * setCurrentTimeMillis is therefore formatted with the old pattern. Example: a time from March
     * viewed in May of the same year gives MM-dd HH:mm:ss, while one from last year gives
     * yyyy-MM-dd HH:mm:ss.
     */
    public String getDateString() {
        Date date = new Date(currentTimeMillis);
        if (mSimpleDateFormat == null) {
            String formatPattern;
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.YEAR) > date.getYear() + 1900) {
                formatPattern = "yyyy-MM-dd HH:mm:ss";
            } else if (calendar.get(Calendar.MONTH) > date.getMonth()) {
                formatPattern = "MM-dd HH:mm:ss";
            } else if (calendar.get(Calendar.DATE) > date.getDate()) {
                formatPattern = "dd HH:mm:ss";
            } else {
                formatPattern = "HH:mm:ss";
            }
            mSimpleDateFormat = new SimpleDateFormat(formatPattern);
        }
        return mSimpleDateFormat.format(date);
    }

    public int getDraftId() {
        return draftId;
    }

    /**
     * Each call increments the counter and returns the new value, so the first call after
     * resetErrorCount returns 1.
     */
    public int getErrorCount() {
        return errorCount.incrementAndGet();
    }

    public String getFile_path() {
        return file_path;
    }

    public String getLiveForeShowTime() {
        return liveForeShowTime;
    }

    /**
     * Marks the upload as succeeded and returns the publish status stored earlier by
     * setPreparedPublishStatus. For example, it gives STATUS_PUBLISH_PREPARED_SUBMIT if a submit
     * was requested during the upload, or STATUS_PUBLISH_DEFAULT if none was.
     */
    public synchronized int getPreparedPublishStatus() {
        isUpload.set(STATUS_UPLOAD_SUCCESS);
        return publishStatus.get();
    }

    public int getPublishType() {
        return publishType;
    }

    public String getPut_url() {
        return put_url;
    }

    /**
     * Never returns null: a missing summary comes back as an empty string.
     */
    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public String getToken() {
        return token;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public int hashCode() {
        return file_path != null ? file_path.hashCode() : 0;
    }

    /**
     * True when either token or videoId is null or empty, meaning the credentials from parse are
     * incomplete.
     */
    public boolean ifRequestToken() {
        return TextUtils.isEmpty(token) || TextUtils.isEmpty(videoId);
    }

    public boolean isDirectSubmit() {
        return isDirectSubmit;
    }

    public boolean isPreparedSubmit() {
        return publishStatus.get() == STATUS_PUBLISH_PREPARED_SUBMIT;
    }

    public boolean isUploadedSuccess() {
        return isUpload.get() == STATUS_UPLOAD_SUCCESS;
    }

    public boolean isUploading() {
        return isUpload.get() == STATUS_UPLOAD_ING;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        if (json.has("put_url")) {
            this.put_url = json.getString("put_url");
        }
        if (json.has("token")) {
            this.token = json.getString("token");
        }
        if (json.has("videoId")) {
            this.videoId = json.getString("videoId");
        }
    }

    public void resetErrorCount() {
        this.errorCount.set(0);
    }

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public void setDirectSubmit(boolean directSubmit) {
        isDirectSubmit = directSubmit;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setLiveForeShowTime(String liveForeShowTime) {
        this.liveForeShowTime = liveForeShowTime;
    }

    public synchronized boolean setPreparedPublishStatus(int status) {
        // If the upload has already succeeded, the request is settled at once: status becomes
        // FINISHED and true reports that the upload is done. Otherwise the requested status is
        // stored for getPreparedPublishStatus to return later.
        if (isUpload.get() == STATUS_UPLOAD_SUCCESS) {
            publishStatus.set(STATUS_PUBLISH_FINISHED);
            return true;
        }
        publishStatus.set(status);
        return false;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public void setPut_url(String put_url) {
        this.put_url = put_url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadStatusFail() {
        isUpload.set(STATUS_UPLOAD_FAIL);
    }

    public void setUploadedStatus(boolean b) {
        isUpload.set(b ? STATUS_UPLOAD_SUCCESS : STATUS_UPLOAD_DEFAULT);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        // Always writes all three keys, unlike parse, which accepts any subset.
        json.put("token", token);
        json.put("put_url", put_url);
        json.put("videoId", videoId);
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new UploadEntity(json);
        }
    };

    public UploadEntity(JSONObject jsonObject) {
        try {
            this.parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Carries the local draft fields and the upload status, but not put_url, errorCount,
        // publishStatus or isDirectSubmit, which come back at their initial values. The order must
        // match the Parcel constructor.
        dest.writeString(this.token);
        dest.writeString(this.videoId);
        dest.writeString(this.file_path);
        dest.writeString(this.summary);
        dest.writeInt(this.isUpload.get());
        dest.writeInt(this.draftId);
        dest.writeLong(this.currentTimeMillis);
        dest.writeInt(this.publishType);
        dest.writeString(liveForeShowTime);
    }

    protected UploadEntity(Parcel in) {
        this.token = in.readString();
        this.videoId = in.readString();
        this.file_path = in.readString();
        this.summary = in.readString();
        // isUpload already exists here because field initializers run before the constructor body,
        // so only its value needs restoring.
        this.isUpload.set(in.readInt());
        this.draftId = in.readInt();
        this.currentTimeMillis = in.readLong();
        this.publishType = in.readInt();
        this.liveForeShowTime = in.readString();
    }

    public static final Parcelable.Creator<UploadEntity> CREATOR = new Parcelable.Creator<UploadEntity>() {
        @Override
        public UploadEntity createFromParcel(Parcel source) {
            return new UploadEntity(source);
        }

        @Override
        public UploadEntity[] newArray(int size) {
            return new UploadEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
