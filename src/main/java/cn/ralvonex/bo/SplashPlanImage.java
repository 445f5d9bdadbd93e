/*
 * Describes one scheduled splash image: a remote URL, a local file path, and a begin/end window
 * given as strings parsed with DateUtils.FORMAT_01. isValidImage decides whether the current time
 * falls inside the window, and isNeedDelete decides whether the window has passed. getBitmap
 * decodes the local file only while the plan is not expired. The isDeleteImage flag is only stored
 * and read; none of these checks consult it.
 */
package cn.ralvonex.bo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.ralvonex.util.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public final class SplashPlanImage implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 是否要删除图片;
     */
    private boolean isDeleteImage;
    /**
     * 闪屏活动Id
     */
    private String festivalId;

    /**
     * 闪屏图片地址
     */
    private String imageUrl;

    /**
     * 闪屏图片本地路径
     */
    private String imagePath;
    /**
     * 开始时间
     */
    private String beginTime;
    /**
     * 结束时间
     */
    private String endTime;

    public String getBeginTime() {
        return beginTime;
    }

    public Bitmap getBitmap() {
        // Each call decodes the file afresh with no caching. BitmapFactory.decodeFile returns null
        // when the file is missing or cannot be decoded.
        if (isNeedDelete()) {
            return null;
        }
        if (imagePath != null && !imagePath.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            return bitmap;
        }

        return null;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFestivalId() {
        return festivalId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isDeleteImage() {
        return isDeleteImage;
    }

    /**
     * 判断该图片是否已过期需要删除(时间无法解析时也视为需要删除)
     */
    public boolean isNeedDelete() {
        Date now = new Date(System.currentTimeMillis());
        Date begin = DateUtils.parseDate(getBeginTime(), DateUtils.FORMAT_01);
        Date end = DateUtils.parseDate(getEndTime(), DateUtils.FORMAT_01);

        if (begin == null || end == null) {
            return true;
        }

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);
        // Only the end bound is compared. With the end at hour 12, a time of hour 9 is kept and
        // hour 13 is expired. Exactly hour 12 is not expired, because after is strict.
        return nowCal.after(endCal);
    }


    /**
     * 判断该图片是否满足闪屏条件
     */
    public boolean isValidImage() {
        Date now = new Date(System.currentTimeMillis());
        Date begin = DateUtils.parseDate(getBeginTime(), DateUtils.FORMAT_01);
        Date end = DateUtils.parseDate(getEndTime(), DateUtils.FORMAT_01);

        if (begin == null || end == null) {
            return false;
        }

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);

        Calendar beginCal = Calendar.getInstance();
        beginCal.setTime(begin);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);
        // Both comparisons are strict, so a window from hour 10 to hour 12 accepts hour 11 but
        // rejects exactly 10 or 12. A time before begin is neither valid nor due for deletion.
        return nowCal.after(beginCal) && nowCal.before(endCal);
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setDeleteImage(boolean isDeleteImage) {
        this.isDeleteImage = isDeleteImage;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFestivalId(String festivalId) {
        this.festivalId = festivalId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
