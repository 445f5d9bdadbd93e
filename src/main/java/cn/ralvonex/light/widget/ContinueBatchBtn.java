/*
 * A compound view that inflates its layout into itself and exposes two text views, one for a label
 * taken from a string resource and one for a count. Every constructor calls init, so both text
 * views are found before any setter runs.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

public class ContinueBatchBtn extends LinearLayout {

    private TextView contentTv;

    private TextView numTv;

    public ContinueBatchBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children to this LinearLayout; text2
        // holds the label and text1 the count.
        View view = layoutInflater.inflate(R.layout.view_continue_batch_btn, this);
        this.contentTv = view.findViewById(R.id.text2);
        this.numTv = view.findViewById(R.id.text1);
    }

    public void setContent(int textResId) {
        this.contentTv.setText(textResId);
    }

    /**
     * String.valueOf is needed because an int passed to setText would be taken as a string
     * resource id.
     */
    public void setNum(int num) {
        this.numTv.setText(String.valueOf(num));
    }

    public ContinueBatchBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public ContinueBatchBtn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public ContinueBatchBtn(Context context) {
        super(context);
        init(context);
    }
}
