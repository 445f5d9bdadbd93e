/*
 * An ImageView acting as a two-state toggle, showing one of two drawable resources read from the
 * switchBtn attributes. The selected flag is its own field, changed only by setSelected,
 * setUnSelected and onClick, and isSelected reports that flag rather than the View's built-in
 * selected state.
 */
package ralvonex.richtextlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ralvonex.uilib.R;

public class SwitchButton extends ImageView {
    private int selectedImageRes;
    private int unselectedImageRes;
    /**
     * This class's own toggle state; View.setSelected(boolean) does not change it.
     */
    private boolean selected = false;
    /**
     * Gates only onClick; setSelected and setUnSelected still change the state when it is false.
     */
    private boolean clickable = true;

    /**
     * No attributes are read here, so both image resources stay 0.
     */
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Missing attributes default to resource id 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.switchBtn);
        if (typedArray != null) {
            selectedImageRes = typedArray.getResourceId(R.styleable.switchBtn_seletdImg, 0);
            unselectedImageRes = typedArray.getResourceId(R.styleable.switchBtn_unseletdImg, 0);
        }
    }

    public void setSelected() {
        selected = true;
        setImageResource(selectedImageRes);
    }

    public void setUnSelected() {
        selected = false;
        setImageResource(unselectedImageRes);
    }

    /**
     * Flips the state and the image, but does nothing while setOnClickable(false) is in force.
     */
    public void onClick() {
        if(!clickable){
            return;
        }
        if (selected) {
            setUnSelected();
        } else {
            setSelected();
        }
    }

    public void setOnClickable(boolean clickable){
        this.clickable = clickable;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
