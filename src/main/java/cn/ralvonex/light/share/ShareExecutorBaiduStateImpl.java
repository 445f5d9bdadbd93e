/*
 * Note share executor that also records a statistics event for each share, labelled by platform.
 * statBaiduEvnet maps the platform type to a string resource that names the action. It formats
 * that label into the event name resource set through setBaiduEventName. An unset event name (0)
 * or an unmapped type records nothing.
 */
package cn.ralvonex.light.share;

import android.content.Context;

import cn.ralvonex.light.R;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.sso.SharePlatformActions;

/**
 * ShareExecutorBaiduStateImpl
 *
 * @add 帖子分享实现类，带百度事件统计
 */
public class ShareExecutorBaiduStateImpl extends ShareNoteExecutor {
    /**
     * String resource id of the event name; it is used as a format string that receives the
     * platform label, and 0 turns recording off.
     */
    private int baiduEventNameResId;

    public int getBaiduEventName() {
        return baiduEventNameResId;
    }

    public void setBaiduEventName(final int eventNameResId) {
        this.baiduEventNameResId = eventNameResId;
    }

    public ShareExecutorBaiduStateImpl(final Context context) {
        super(context);
    }

    @Override
    public void statBaiduEvnet(final SharePlatformActions.PlatformEnumType type) {
        // -1 marks a type with no label; email stays at -1 so it is not counted, and so does any
        // type not listed below.
        int actionType = -1;
        if (SharePlatformActions.PlatformEnumType.SMS_TYPE == type) {
            actionType = R.string.share_sms;
        } else if (SharePlatformActions.PlatformEnumType.EMAIL_TYPE == type) {
            // 邮件不统计
        } else if (SharePlatformActions.PlatformEnumType.SINAWEIBO_TYPE == type) {
            actionType = R.string.share_sinaweibo;
        } else if (SharePlatformActions.PlatformEnumType.TENCENTWEIBO_TYPE == type) {
            actionType = R.string.share_tencentweibo;
        } else if (SharePlatformActions.PlatformEnumType.WXCHAT_TYPE == type) {
            actionType = R.string.share_wxchat;
        } else if (SharePlatformActions.PlatformEnumType.WXMOMENTS_TYPE == type) {
            actionType = R.string.share_wxmoment;
        } else if (SharePlatformActions.PlatformEnumType.TWITTER_TYPE == type) {
            actionType = R.string.share_twitter;
        } else if (SharePlatformActions.PlatformEnumType.QZONE_TYPE == type) {
            actionType = R.string.share_qzone;
        } else if (SharePlatformActions.PlatformEnumType.RENREN_TYPE == type) {
            actionType = R.string.share_renren;
        } else if (SharePlatformActions.PlatformEnumType.QQ_TYPE == type) {
            actionType = R.string.share_qq;
        }

        // Example: for the SMS type with an event name set, the label from R.string.share_sms
        // fills the event name's format argument, and the resulting text is recorded as a note
        // event.
        if (actionType != -1 && baiduEventNameResId != 0) {
            String actionName = mContext.getString(actionType);
            UserEventStatistics.stateNoteEvent(mContext,
                    mContext.getString(baiduEventNameResId, actionName));
        }

    }

}
