/*
 * Holds one recorded live video's metadata and moves it between three forms: a JSON object read by
 * parse and written by toJson, an Android Parcel written by writeToParcel and read back by the
 * Parcel constructor, and plain getters and setters. Both JSON entry points, the JSONObject
 * constructor and ENTITY_CREATOR, run parse on a fresh instance. Equality and hashing rest on
 * duration, fsize, videoUrl, videoId and thumbUrl only, so two entries that differ just in title,
 * counts, creation time or user still compare equal.
 */
package cn.ralvonex.light.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveVideoEntity extends Entity implements JsonParsable, Parcelable {

    private long createTime;
    private double duration;
    private String title;
    private String videoUrl;
    private int userId;
    private String videoId;
    private String thumbUrl;
    private long fsize;// 大小
    private String userName;
    private int viewCount;

    /**
     * A JSONException from parse is printed and swallowed, so the caller gets an object holding
     * whatever fields were set before the failing key. Because every read is guarded by has, the
     * failure can only come from a value of the wrong type, such as a userId of "abc".
     */
    public LiveVideoEntity(JSONObject jsonObject) {
        try {
            this.parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LiveVideoEntity liveVideoEntity = (LiveVideoEntity) o;

        // Double.compare is used rather than == so that two NaN durations match and 0.0 and -0.0
        // count as different, which agrees with the doubleToLongBits hash below.
        if (Double.compare(liveVideoEntity.duration, duration) != 0) return false;
        if (fsize != liveVideoEntity.fsize) return false;
        if (videoUrl != null ? !videoUrl.equals(liveVideoEntity.videoUrl) : liveVideoEntity.videoUrl != null)
            return false;
        if (videoId != null ? !videoId.equals(liveVideoEntity.videoId) : liveVideoEntity.videoId != null)
            return false;
        return thumbUrl != null ? thumbUrl.equals(liveVideoEntity.thumbUrl) : liveVideoEntity.thumbUrl == null;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getDuration() {
        return duration;
    }

    public long getFsize() {
        return fsize;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    @Override
    public int hashCode() {
        long temp;
        // Folds the 64-bit pattern of duration, and later fsize, into an int by XORing its high
        // and low halves. It then mixes in the same fields that equals compares, using factor 31,
        // so equal objects always hash alike.
        temp = Double.doubleToLongBits(duration);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (videoUrl != null ? videoUrl.hashCode() : 0);
        result = 31 * result + (videoId != null ? videoId.hashCode() : 0);
        result = 31 * result + (thumbUrl != null ? thumbUrl.hashCode() : 0);
        result = 31 * result + (int) (fsize ^ (fsize >>> 32));
        return result;
    }

    /**
     * Only keys present in json overwrite fields and absent keys keep their current value, so
     * parse can also patch an existing instance.
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        if (json.has("createTime")) {
            this.setCreateTime(json.getLong("createTime"));
        }
        if (json.has("duration")) {
            // Duration is read with getLong, so a JSON value of 12.7 arrives as 12, which the
            // setter widens back to 12.0.
            this.setDuration(json.getLong("duration"));
        }
        if (json.has("title")) {
            this.setTitle(json.getString("title"));
        }
        if (json.has("videoUrl")) {
            this.setVideoUrl(json.getString("videoUrl"));
        }
        if (json.has("userId")) {
            this.setUserId(json.getInt("userId"));
        }
        if (json.has("videoId")) {
            this.setVideoId(json.getString("videoId"));
        }
        if (json.has("thumbUrl")) {
            this.setThumbUrl(json.getString("thumbUrl"));
        }
        if (json.has("fsize")) {
            this.setFsize(json.getLong("fsize"));
        }
        if (json.has("userName")) {
            this.setUserName(json.getString("userName"));
        }
        if (json.has("viewCount")) {
            this.setViewCount(json.getInt("viewCount"));
        }
    }

    /**
     * Factory through which the JsonCreator machinery builds this type from JSON. It goes through
     * the swallowing constructor, so no JSONException escapes from here.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new LiveVideoEntity(json);
        }
    };

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setFsize(long size) {
        this.fsize = size;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * Numeric fields are written only when positive, so a zero createTime, duration, userId or
     * fsize is left out and a later parse keeps its default of 0. viewCount uses > -1, so a count
     * of 0 is still written. Null strings are skipped.
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
        if (this.createTime > 0) {
            json.put("createTime", createTime);
        }
        if (this.duration > 0) {
            json.put("duration", duration);
        }
        if (this.title != null) {
            json.put("title", title);
        }
        if (this.videoUrl != null) {
            json.put("videoUrl", videoUrl);
        }
        if (this.userId > 0) {
            json.put("userId", userId);
        }
        if (this.videoId != null) {
            json.put("videoId", videoId);
        }
        if (this.thumbUrl != null) {
            json.put("thumbUrl", thumbUrl);
        }
        if (this.fsize > 0) {
            json.put("fsize", fsize);
        }
        if (this.userName != null) {
            json.put("userName", userName);
        }
        if (this.viewCount > -1) {
            json.put("viewCount", viewCount);
        }
    }

    /**
     * The write order must match the read order in the Parcel constructor field by field. Moving
     * one write shifts every later read: putting userId before videoUrl, for example, would make
     * the reader take an int's bytes as videoUrl.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeDouble(this.duration);
        dest.writeString(this.title);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.userId);
        dest.writeString(this.videoId);
        dest.writeString(this.thumbUrl);
        dest.writeLong(this.fsize);
        dest.writeString(this.userName);
        dest.writeInt(this.viewCount);
    }

    /**
     * Leaves all numbers at 0 and all strings null, which toJson then omits.
     */
    public LiveVideoEntity() {
    }

    protected LiveVideoEntity(Parcel in) {
        this.createTime = in.readLong();
        this.duration = in.readDouble();
        this.title = in.readString();
        this.videoUrl = in.readString();
        this.userId = in.readInt();
        this.videoId = in.readString();
        this.thumbUrl = in.readString();
        this.fsize = in.readLong();
        this.userName = in.readString();
        this.viewCount = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel, for example when one is passed as an
     * Intent extra.
     */
    public static final Parcelable.Creator<LiveVideoEntity> CREATOR = new Parcelable.Creator<LiveVideoEntity>() {
        @Override
        public LiveVideoEntity createFromParcel(Parcel source) {
            return new LiveVideoEntity(source);
        }

        @Override
        public LiveVideoEntity[] newArray(int size) {
            return new LiveVideoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
