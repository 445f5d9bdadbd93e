/*
 * Shows a live red packet in a dialog. It picks a landscape or portrait layout from the host
 * activity's requested orientation, fills in the owner's name and avatar, and swaps the note text
 * for status 3. Both setLiveRedpacket and setOnClickListener must be called before the dialog is
 * first shown, because onCreate reads both fields. A null packet fails there. The close and
 * see-other-people buttons share the one listener, so it has to tell them apart by view id.
 */
package cn.ralvonex.light.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveRedpacket;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

public class LiveRedpacketDialog extends Dialog {

    private Context mContext;

    private TextView mRedpackedUserNameTv;

    private CircleAvatarImageView mRedpacketUserAvatarView;

    private LiveRedpacket liveRedpacket;

    private View.OnClickListener mOnClickListener;

    public LiveRedpacketDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public LiveRedpacket getLiveRedpacket() {
        return liveRedpacket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The context must be an Activity or this cast throws. Only the exact
        // SCREEN_ORIENTATION_LANDSCAPE value selects the landscape layout; any other requested
        // orientation falls to the portrait one.
        if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.live_redpacket_dialog_land);
        } else {
            setContentView(R.layout.live_redpacket_dialog);
        }
        // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes are visible
        // around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The listener is read once here at creation, so calling setOnClickListener after the
        // dialog is created does not rewire these buttons.
        findViewById(R.id.close_redpacket).setOnClickListener(mOnClickListener);
        findViewById(R.id.see_other_people).setOnClickListener(mOnClickListener);

        mRedpackedUserNameTv = (TextView) findViewById(R.id.user_name);
        mRedpackedUserNameTv.setText(mContext.getString(R.string.live_whose_redpacket,
                liveRedpacket.getHbUserName()));

        mRedpacketUserAvatarView = (CircleAvatarImageView) findViewById(R.id.user_avatar);

        AvatarImageUtils.showBigAvatar(mContext, mRedpacketUserAvatarView, liveRedpacket.getHbUserId());

        // Status 3 replaces the note with the expired-time string; every other status keeps the
        // layout's default note text.
        if (liveRedpacket.getStatus() == 3) {
            ((TextView) findViewById(R.id.note_tv)).setText(R.string.redpacket_time_expired);
        }
    }

    public void setLiveRedpacket(LiveRedpacket liveRedpacket) {
        this.liveRedpacket = liveRedpacket;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
