/*
 * Shows a title-less VIP membership dialog with two choices: open the VIP detail page or confirm
 * with the open button. The context passed to the constructor is kept and later cast to Activity,
 * both to open the detail page and to resolve theme colors, so it must be an Activity. onCreate
 * inflates the layout and makes this dialog the click handler for both buttons. It then colors the
 * panel, dividers, button and texts through StyleUtils and WidgetUtils. Every click routed through
 * onClick dismisses the dialog afterwards, whether or not a listener was set.
 */
package cn.ralvonex.light.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.util.WidgetUtils;

public class OpenVipDialog extends Dialog implements View.OnClickListener {
    /**
     * Cast to Activity in onClickVip and onCreate, so a non-Activity context fails there with a
     * ClassCastException.
     */
    private final Context mContext;
    /**
     * Optional; while null, tapping the open button only dismisses the dialog.
     */
    private DialogInterface.OnClickListener mOnClickListener;

    public OpenVipDialog(Context context) {
        super(context);
        mContext = context;
    }

    private void onClickVip() {
        VipUtils.openVipDetail((Activity) mContext);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_check_vip_detail:
                onClickVip();
                break;
            case R.id.btOpen:
                if (mOnClickListener != null) {
                    // Reports the open button to the DialogInterface listener as which = 1.
                    mOnClickListener.onClick(this, 1);
                }
                break;
            default:
                break;
        }
        // Reached after every branch, including unknown ids, so any handled click closes the
        // dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window rejects feature requests once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.open_vip_dialog);
        // A transparent window lets the parentPanel background applied below define the visible
        // shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.btOpen).setOnClickListener(this);
        findViewById(R.id.tv_check_vip_detail).setOnClickListener(this);

        final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch-down on a title that has a left compound drawable (index 0) can
                // dismiss. The hit zone ends 40 px past getTotalPaddingLeft, which already
                // includes the drawable: with 60 there, x = 90 dismisses and x = 100 does not.
                // Returning false leaves normal TextView touch handling in place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawable = tvTitle.getCompoundDrawables()[0];
                    if (drawable != null) {
                        if ((event.getX() < tvTitle.getTotalPaddingLeft() + 40)) {
                            dismiss();
                        }
                    }
                }
                return false;
            }
        });

        View parentPanel = findViewById(R.id.parentPanel);
        parentPanel.setBackgroundResource(StyleUtils.getDialogBgRes(mContext));
        Activity context = (Activity) this.mContext;
        // Both dividers get the same theme-dependent color, resolved separately for each.
        findViewById(R.id.div1).setBackgroundColor(context.getResources().getColor(StyleUtils.getDialogDivColorRes(context)));
        findViewById(R.id.div2).setBackgroundColor(context.getResources().getColor(StyleUtils.getDialogDivColorRes(context)));
        WidgetUtils.setBackgroudResources
                (context, parentPanel, new int[]{R.id.btOpen},
                        R.drawable.btn_note_send_night, R.drawable.btn_note_send);
        WidgetUtils.setTextColor
                (context, parentPanel, new int[]{R.id.tvTitle,
                        R.id.tvSubTitle, R.id.tvIcon1, R.id.tvIcon2, R.id.tvIcon3}, StyleUtils.getDialogTitleColorRes(context));

        WidgetUtils.setTextColor
                (context, parentPanel, new int[]{R.id.tv_check_vip_detail},
                        StyleUtils.getDialogButtonBlueColorRes(context));

        WidgetUtils.setTextColor
                (context, parentPanel, new int[]{R.id.tvVipDes},
                        StyleUtils.getDialogMessageColorRes(context));
    }

    /**
     * Read when the button is clicked, so it may be set before or after show.
     */
    public void setOnDialogClickListener(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

}
