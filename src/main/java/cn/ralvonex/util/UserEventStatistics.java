/*
 * Sends custom events to the statistics SDK's StatService from com.baidu.mobstat. Most public
 * methods pair a fixed event id constant with a label, given either as text or as a string
 * resource id. Resource-id overloads resolve the label with context.getString, and every call ends
 * in the private stateEvent or onEventDuration wrappers. With a null context the String path
 * writes only a debug log line, while the resource-id path of stateEvent sends nothing and logs
 * nothing.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;

/**
 * 描述：用户事件统计.
 */
public class UserEventStatistics {

    /**
     * Tag for the debug line written when an event cannot be sent because no context was given.
     */
    private static final String LOG_TAG = "UserEventStatistics";

    //百度统计的自定义事件ID

    private static final String BAIDU_EVENTID_AD = "广告";

    /**
     * These constants are passed verbatim as the eventId to StatService; the label argument tells
     * actions apart within one id.
     */
    private static final String BAIDU_EVENTID_AREA = "区域";

    private static final String BAIDU_EVENTID_BULUS = "部落";

    /**
     * Generic id used by both stateBaiduEvent overloads rather than by a screen-specific method.
     */
    private static final String BAIDU_EVENTID_CLICK = "click";

    private static final String BAIDU_EVENTID_FORUM = "论坛";

    private static final String BAIDU_EVENTID_FOUND = "发现";

    private static final String BAIDU_EVENTID_ISSUE = "发布tab";

    private static final String BAIDU_EVENTID_LIVE = "直播";

    private static final String BAIDU_EVENTID_MAJIA = "马甲";

    private static final String BAIDU_EVENTID_MYTIANYA = "我的";

    private static final String BAIDU_EVENTID_NEW_MICROBBS = "V5微论";

    private static final String BAIDU_EVENTID_NOTE = "正文";

    private static final String BAIDU_EVENTID_OFTENDO = "常去";

    private static final String BAIDU_EVENTID_PUSH = "推送";

    private static final String BAIDU_EVENTID_REWARD = "打赏";

    private static final String BAIDU_EVENTID_SEARCH = "搜索";

    private static final String BAIDU_EVENTID_SETTINGS = "设置";

    private static final String BAIDU_EVENTID_RALVONEX_ACOCUNT = "天涯号";

    private static final String BAIDU_EVENTID_VISION = "视界";

    /**
     * Sent only through stateAccountEvent, which has just a resource-id overload.
     */
    private static final String BAIDU_EVENT_ACCOUNT = "帐号";

    /**
     * Sent only by statePlayEvent, whose pushType argument becomes the label.
     */
    private static final String BAIDU_EVENT_PLAY = "播放";

    /**
     * Reports a timed event, passing timeDuration through unchanged. Both callers resolve the
     * label with context.getString first, so a null context fails before this point.
     */
    private static void onEventDuration(Context context, String eventId, String props, long timeDuration) {
        StatService.onEventDuration(context, eventId, props, timeDuration);
    }

    private static void stateEvent(Context context, String eventId, int msgId) {
        // A null context cannot resolve the resource id, so the event is dropped silently, without
        // the debug line the String overload writes.
        if (context != null) {
            stateEvent(context, eventId, context.getString(msgId));
        }
    }

    /**
     * 统计自定义事件
     *
     * @param context .
     * @param eventId .
     * @param label   .
     */
    private static void stateEvent(Context context, String eventId, String label) {
        // Only a non-null context reaches StatService; otherwise the id and label are logged at
        // debug level.
        if (context != null) {
            StatService.onEvent(context, eventId, label);
        } else {
            Log.d(LOG_TAG, "stateEvent:" + eventId + "-" + label);
        }
    }

    public static void statEvent(Context context, int eventId, int label) {
        // Here the event id is also a string resource, and both are resolved before any null
        // check, so the context must be non-null.
        stateEvent(context, context.getString(eventId), context.getString(label));
    }

    public static void stateAccountEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENT_ACCOUNT, msgId);
    }

    public static void stateAdEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_AD, msgId);
    }

    public static void stateAdEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_AD, msg);
    }

    public static void stateAreaEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_AREA, msgId);
    }

    public static void stateAreaEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_AREA, msg);
    }

    public static void stateBaiduEvent(Context context, int msgId) {
        // Sends under the generic click id, so the label alone identifies the action.
        stateEvent(context, BAIDU_EVENTID_CLICK, msgId);
    }

    public static void stateBaiduEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_CLICK, msg);
    }

    public static void stateBulusEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_BULUS, msgId);
    }

    public static void stateBulusEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_BULUS, msg);
    }

    public static void stateForumEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_FORUM, msgId);
    }

    public static void stateForumEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_FORUM, msg);
    }

    public static void stateFoundEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_FOUND, msgId);
    }

    public static void stateFoundEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_FOUND, msg);
    }

    public static void stateIssueEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_ISSUE, msgId);
    }

    public static void stateIssueEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_ISSUE, msg);
    }

    public static void stateLiveEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_LIVE, msgId);
    }

    public static void stateLiveEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_LIVE, msg);
    }

    public static void stateLiveEventDuration(Context context, int msgId, long timeDuration) {
        // The label is resolved from msgId before the duration call, so the context must be
        // non-null.
        onEventDuration(context, BAIDU_EVENTID_LIVE, context.getString(msgId), timeDuration);
    }

    public static void stateMaJiaEvent(Context context, int msgId) {
        // This event id has only a resource-id overload.
        stateEvent(context, BAIDU_EVENTID_MAJIA, msgId);
    }

    public static void stateMyEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_MYTIANYA, msgId);
    }

    public static void stateMyEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_MYTIANYA, msg);
    }

    public static void stateNewMicroBBSEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_NEW_MICROBBS, msgId);
    }

    public static void stateNewMicroBBSEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_NEW_MICROBBS, msg);
    }

    public static void stateNoteEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_NOTE, msgId);
    }

    public static void stateNoteEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_NOTE, msg);
    }

    public static void stateOftenDoEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_OFTENDO, msgId);
    }

    public static void stateOftenDoEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_OFTENDO, msg);
    }

    public static void statePlayEvent(Context context, String pushType) {
        // The pushType text is sent as the label under the play event id.
        stateEvent(context, BAIDU_EVENT_PLAY, pushType);
    }

    public static void statePushEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_PUSH, msgId);
    }

    public static void statePushEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_PUSH, msg);
    }

    public static void stateRewardEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_REWARD, msgId);
    }

    public static void stateRewardEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_REWARD, msg);
    }

    public static void stateSearchEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_SEARCH, msgId);
    }

    public static void stateSearchEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_SEARCH, msg);
    }

    public static void stateSettingsEvent(Context context, int msgId) {
        // Settings events have only the resource-id overload.
        stateEvent(context, BAIDU_EVENTID_SETTINGS, msgId);
    }

    public static void stateRalvonexAccountEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_RALVONEX_ACOCUNT, msgId);
    }

    public static void stateRalvonexAccountEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_RALVONEX_ACOCUNT, msg);
    }

    public static void stateVisionEvent(Context context, int msgId) {
        stateEvent(context, BAIDU_EVENTID_VISION, msgId);
    }

    public static void stateVisionEvent(Context context, String msg) {
        stateEvent(context, BAIDU_EVENTID_VISION, msg);
    }

    public static void stateVisionEventDuration(Context context, int msgId, long timeDuration) {
        // Timed event under the vision id, with the same non-null-context requirement as
        // stateLiveEventDuration.
        onEventDuration(context, BAIDU_EVENTID_VISION, context.getString(msgId), timeDuration);
    }

}
