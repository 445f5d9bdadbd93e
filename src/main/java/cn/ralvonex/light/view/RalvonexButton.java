/*
 * A compound button that inflates a text label over an image strip and shows selection by coloring
 * that strip. Selection is kept in its own flag through setSelected and isSelected. The label is
 * exposed through getButton so callers can set its text.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

public class RalvonexButton extends RelativeLayout {

    private ImageView lvblue;
    private TextView button;

    private boolean isSelected = false;

    public RalvonexButton(Context context) {
        super(context);
        initView();
    }

    public RalvonexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the constructor used for XML inflation forces the view visible; the other
        // constructors keep the default visibility.
        this.setVisibility(VISIBLE);
        initView();
    }

    public RalvonexButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) getContext().getSystemService(inflater);
        li.inflate(R.layout.tianyabutton, this, true);
        lvblue = (ImageView) findViewById(R.id.llblue);
        button = (TextView) findViewById(R.id.tybutton);
        // Neither child takes clicks, so touches fall through to this layout and its own click
        // listener.
        button.setClickable(false);
        lvblue.setClickable(false);
    }

    public TextView getButton() {
        return button;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
        // A selected button paints the strip with the blue resource. An unselected one paints it
        // with the transcolor resource.
        if (selected) {
            lvblue.setBackgroundColor(getContext().getResources().getColor(R.color.button_bottom_blue));
        } else {
            lvblue.setBackgroundColor(getContext().getResources().getColor(R.color.transcolor));
        }
    }
}
