/*
 * A TextView used as a selectable tab button that switches between a focused look and a normal
 * look, each made of a background resource and a text colour. Callers first set the background
 * resources and, optionally, text colour ids and an alpha, then call setFocusState or
 * setNormalState, or the left-side variants, to apply them. A text colour id of 0 means unset; it
 * defaults to white when focused and blue when normal.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

public class ForumButton extends TextView {

    /**
     * Marks that no alpha override has been set; the state methods compare against -1 directly.
     */
    private static final int INVALID_ALPHA_VALUE = -1;
    private int customAlpha = INVALID_ALPHA_VALUE;
    /**
     * Backgrounds used by setFocusState and setNormalState. They stay 0 until their setters are
     * called.
     */
    private int mFocusBackgroudRes;
    private int mNormalBackgroudRes;
    private int textFocusClolorId;
    private int textNormalColorId;
    /**
     * Position value held for callers; no code in this class reads it.
     */
    private int index;

    public ForumButton(Context context) {
        super(context);
    }

    public ForumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCustomAlpha() {
        return customAlpha;
    }

    public void setCustomAlpha(int customAlpha) {
        this.customAlpha = customAlpha;
    }

    public void setFocusBackgroudRes(int FocusBackgroudRes) {
        mFocusBackgroudRes = FocusBackgroudRes;
    }
    public void setFocusState() {
        setBackgroundResource(mFocusBackgroudRes);
        // The alpha applies to the background that was just installed, using the Drawable range 0
        // to 255.
        if (customAlpha != -1) getBackground().setAlpha(customAlpha);
        // The default is written back into the field, so the colour stays white until
        // setTextFocusClolorId is called.
        if (textFocusClolorId == 0) textFocusClolorId = R.color.white;
        setTextColor(getContext().getResources().getColor(textFocusClolorId));
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The left variants take their backgrounds from StyleUtils instead of the stored resources,
     * and they ignore customAlpha.
     */
    public void setLeftFocusState() {
        setBackgroundResource(StyleUtils.getLeftFocusBackgroundResource(getContext()));
        if (textFocusClolorId == 0) textFocusClolorId = R.color.white;
        setTextColor(getContext().getResources().getColor(textFocusClolorId));
    }

    public void setLeftNormalState() {
        setBackgroundResource(StyleUtils.getLeftNormalBackgroundResource(getContext()));
        if (textNormalColorId == 0) textNormalColorId = R.color.blue;
        setTextColor(getContext().getResources().getColor(textNormalColorId));
    }

    public void setNormalBackgroudRes(int normalBackgroudRes) {mNormalBackgroudRes = normalBackgroudRes;}

    public void setNormalState() {
        setBackgroundResource(mNormalBackgroudRes);
        if (customAlpha != -1) getBackground().setAlpha(customAlpha);
        if (textNormalColorId == 0) textNormalColorId = R.color.blue;
        setTextColor(getContext().getResources().getColor(textNormalColorId));
    }

    public void setTextFocusClolorId(int textFocusClolorId) {
        this.textFocusClolorId = textFocusClolorId;
    }

    public void setTextNormalColorId(int textNormalColorId) {
        this.textNormalColorId = textNormalColorId;
    }
}
