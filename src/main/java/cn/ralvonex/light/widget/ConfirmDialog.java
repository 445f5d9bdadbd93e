/*
 * Shows a centred title above Cancel and OK buttons of equal width, all built in code. Both
 * buttons share onClick, which turns the clicked button into which and hands it to the listener
 * set through either setter.
 */
package cn.ralvonex.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-button question dialog. The button listener is called with which = 0 for cancel and 1 for ok.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final TextView mTitleView;
    private final Button mCancelButton;
    private final Button mOkButton;
    private DialogInterface.OnClickListener mButtonClickListener;

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView, since the platform does not accept window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, e.g. 32 px at density 2.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextSize(17);
        root.addView(mTitleView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        mCancelButton = new Button(context);
        mCancelButton.setText(android.R.string.cancel);
        mCancelButton.setOnClickListener(this);
        mOkButton = new Button(context);
        mOkButton.setText(android.R.string.ok);
        mOkButton.setOnClickListener(this);
        buttons.addView(mCancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mOkButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }

    public void setOkButtonText(int resId) {
        mOkButton.setText(resId);
    }


    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        mButtonClickListener = listener;
    }

    /**
     * Same as setOnButtonClickListener.
     */
    public void setButtonClickListener(DialogInterface.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the OK button counts as cancel.
        int which = v == mOkButton ? 1 : 0;
        // With a listener set, the dialog stays open until the listener dismisses it; without one,
        // either button only dismisses it.
        if (mButtonClickListener != null) {
            mButtonClickListener.onClick(this, which);
        } else {
            dismiss();
        }
    }
}
