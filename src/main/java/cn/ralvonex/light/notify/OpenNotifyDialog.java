/*
 * Title-less dialog that prompts the user to turn notifications on, tagged with the module id it
 * was raised from. The open button sends the user to the matching settings screen through
 * OpenNotifyUtils; the close button only dismisses. Both then record a push statistics event
 * chosen by that id, and ids other than the three module constants record nothing. When raised
 * from the message module it swaps in the message-settings wording.
 */
package cn.ralvonex.light.notify;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.util.UserEventStatistics;

/**
 * 功能描述：打开通知弹窗
 */

public class OpenNotifyDialog extends Dialog {
    private TextView openBtn;
    private TextView closeBtn;
    /**
     * One of the OpenNotifyUtils module constants; it selects both the statistics event and the
     * wording.
     */
    private int fromId;

    public OpenNotifyDialog(@NonNull Context context, int fromId) {
        super(context);
        this.fromId = fromId;
    }

    /**
     * Records the close event for the three known modules; any other id logs nothing.
     */
    private void close() {
        switch (fromId) {
            case OpenNotifyUtils.MODULE_BBS:
                UserEventStatistics.statePushEvent(getContext(), R.string.stat_notify_toast_close_1);
                break;
            case OpenNotifyUtils.MODULE_FROUM:
                UserEventStatistics.statePushEvent(getContext(), R.string.stat_notify_toast_close_1);
                break;
            case OpenNotifyUtils.MODULE_MESSAGE:
                UserEventStatistics.statePushEvent(getContext(), R.string.stat_notify_toast_close_1);
                break;
            default:
                break;
        }
    }

    /**
     * Each known module records its own open event, numbered 1, 2 and 3; any other id logs
     * nothing.
     */
    private void open() {
        switch (fromId) {
            case OpenNotifyUtils.MODULE_BBS:
                UserEventStatistics.statePushEvent(getContext(), R.string.stat_notify_toast_open_1);
                break;
            case OpenNotifyUtils.MODULE_FROUM:
                UserEventStatistics.statePushEvent(getContext(), R.string.stat_notify_toast_open_2);
                break;
            case OpenNotifyUtils.MODULE_MESSAGE:
                UserEventStatistics.statePushEvent(getContext(), R.string.stat_notify_toast_open_3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notfy_dialog_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        openBtn = (TextView) findViewById(R.id.notify_dialog_open_btn);
        closeBtn = (TextView) findViewById(R.id.notify_dialog_close_btn);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goToSetting picks the app's own setting screen if the in-app push switch is off,
                // otherwise the system page if system notifications are off, otherwise nothing.
                // The dialog closes and logs in every case.
                OpenNotifyUtils.getInstance().goToSetting(getContext());
                dismiss();
                open();
            }
        });

        // Other modules keep the default text from the layout.
        if (fromId == OpenNotifyUtils.MODULE_MESSAGE) {
            TextView message = (TextView) findViewById(R.id.notify_dialog_show);
            message.setText(R.string.notify_dialog_message_setting);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                close();
            }
        });
    }
}
