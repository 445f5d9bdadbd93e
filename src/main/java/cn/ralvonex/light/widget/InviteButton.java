/*
 * A horizontal layout holding a note label and a fee label, built from an inflated layout by the
 * init method that both constructors call. The fee starts hidden; setFee shows it with its text
 * and setFeeGone hides it again, while the note and the colours are set directly.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

public class InviteButton extends LinearLayout {

    private TextView mNoteTv;

    private TextView mFeeTv;

    public InviteButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflating into this view attaches the layout's children to the button itself.
        View view = View.inflate(context, R.layout.view_invite_btn_layout, this);
        mNoteTv = (TextView) view.findViewById(R.id.text1);
        mFeeTv = (TextView) view.findViewById(R.id.text2);
        // The fee stays hidden until setFee is called.
        mFeeTv.setVisibility(GONE);
    }

    public void setNote(int strId) {
        mNoteTv.setText(strId);
    }

    public void setFee(String fee) {
        // Showing the label here means callers need no separate visibility call.
        mFeeTv.setVisibility(VISIBLE);
        mFeeTv.setText(fee);
    }

    public void setFeeGone() {
        mFeeTv.setVisibility(GONE);
    }

    public void setNoteTvTextColor(int color) {
        mNoteTv.setTextColor(color);
    }

    public void setFeeTvTextColor(int color) {
        mFeeTv.setTextColor(color);
    }

    /**
     * Used when inflated from XML; it runs the same setup as the code-only constructor.
     */
    public InviteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
