/*
 * Shares a notice for an upcoming live broadcast by reusing LiveShareDialogHelper's share flow and
 * overriding the text, cover and flag hooks it calls. The constructor switches to the LIVEFORESHOW
 * type, type code 3 and its own statistics label. setLiveForeshowBo must be called before sharing,
 * because shareText returns early without it and the summary and cover read from it. QQ and WeChat
 * chat get the title and summary separately; every other platform gets them joined in the title,
 * with an empty summary.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveForeshowBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.sso.SharePlatformActions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LiveForeshowShareDialogHelper extends LiveShareDialogHelper {

    LiveForeshowBo liveForeshowBo;

    public LiveForeshowShareDialogHelper(Activity context, SharePlatformActions sharePlatformActions, LiveRoomBo liveRoomBo, long liveTime, boolean isAnchor) {
        super(context, sharePlatformActions, liveRoomBo, liveTime, isAnchor);
        mShareType = ShareTypeEnum.LIVEFORESHOW;
        this.baiduStatAttentionLabelResId = R.string.stat_live_foreshow_share;
        // This code goes to ShareActionArg with the live time, in place of the 1 for anchor or 2
        // for viewer that the parent constructor set.
        this.shareType = 3;
    }

    public void setLiveForeshowBo(LiveForeshowBo liveForeshowBo) {
        this.liveForeshowBo = liveForeshowBo;
    }

    @Override
    public void shareText(ShareItem shareItem) {
        if (liveForeshowBo == null) return;
        super.shareText(shareItem);
    }

    @Override
    protected String getTitle(SharePlatformActions.PlatformEnumType platformEnumType) {
        if (SharePlatformActions.PlatformEnumType.QQ_TYPE == platformEnumType ||
                SharePlatformActions.PlatformEnumType.WXCHAT_TYPE == platformEnumType) {
            return getTitle();
        }
        return getTitle() + getSummary();
    }

    @Override
    protected String getSummary(SharePlatformActions.PlatformEnumType platformEnumType) {
        if (SharePlatformActions.PlatformEnumType.QQ_TYPE == platformEnumType ||
                SharePlatformActions.PlatformEnumType.WXCHAT_TYPE == platformEnumType) {
            return getSummary();
        }
        return "";
    }

    /**
     * Prefers the notice's new image URL and falls back to its video picture URL when that is null
     * or empty.
     */
    @Override
    protected String getCoverImageURL() {
        String coverImageUrl = liveForeshowBo.getNewImageUrl();
        if (TextUtils.isEmpty(coverImageUrl)) coverImageUrl = liveForeshowBo.getVideoPicUrl();
        return coverImageUrl;
    }

    private String getSummary() {
        return mActivity.getString(R.string.live_foreshow_share_summary2, liveForeshowBo.getContent(), getStartTime(liveForeshowBo.getStartTime()));
    }

    private String getTitle() {
        return mActivity.getString(R.string.live_foreshow_share_summary1, liveRoomBo.getTyUserName());
    }


    /**
     * Parses startTime as yyyy-MM-dd HH:mm:ss and fills the start-time string resource with month,
     * day, hour and a zero-padded minute, so minute 5 becomes 05. If the text can't be parsed, the
     * stack trace is logged and an empty string is returned, so the summary still builds.
     */
    private String getStartTime(String startTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateString = "";
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar months count from 0, so 1 is added.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            dateString = mActivity.getString(R.string.live_foreshow_share_starttime, month, day, hour, String.format("%02d", minute));
        }
        return dateString;
    }

    @Override
    protected boolean shouldDrawLiveIcon() {
        return false;
    }

    /**
     * Returning true would replace the WeChat Moments title with the summary, which getSummary
     * leaves empty there because the title already carries it.
     */
    @Override
    protected boolean shouldChangeTile(SharePlatformActions.PlatformEnumType platformEnumType) {
        return false;
    }
}
