/*
 * Click listener that opens a user's profile through the base class and, when its type equals the
 * microbbs recommend constant, also records a statistics event.
 */
package cn.ralvonex.light.util;

import cn.ralvonex.util.UserEventStatistics;
import android.app.Activity;
import android.view.View;

import cn.ralvonex.light.R;

public class OnClickUserExtListener extends OnClickUserListener {

    public static final String TYPE_NEW_MICRO_BBS_RECOMMAND = "microbbs_recommand";

    private Activity mContext;
    private String mType;

    public OnClickUserExtListener(Activity context, String type) {
        super(context);
        mContext = context;
        mType = type;
    }

    @Override
    public void onClick(View view) {
        // Navigation runs first, so the event is recorded only if super.onClick returns without
        // throwing.
        super.onClick(view);
        if (TYPE_NEW_MICRO_BBS_RECOMMAND.equals(mType)) {
            UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_microbbs_recommand_userid);
        }
    }

    /**
     * Lets a reused listener switch type; any other string, or null, turns the statistics event
     * off.
     */
    public void setType(String type) {
        mType = type;
    }
}
