/*
 * A read-only EditText that shows note text: it never becomes editable or takes input-method
 * input, but on Honeycomb and later its text stays selectable. It keeps a list of animated GIF
 * drawables that callers register so they can all be released at once. It can also release bitmaps
 * held by image spans inside its text.
 */
package cn.ralvonex.note.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import cn.ralvonex.gif.AnimatedGifDrawable;
import cn.ralvonex.gif.AnimatedImageSpan;
import cn.ralvonex.note.NoteImageSpan;

import java.util.ArrayList;
import java.util.List;

public class NoteEditText extends EditText {

    private final List<AnimatedGifDrawable> mAnimatedGifDrawables = new ArrayList<AnimatedGifDrawable>();

    public NoteEditText(Context context) {
        super(context);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        // setTextIsSelectable only exists from API 11, hence the version check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            setTextIsSelectable(true);
        }
    }

    public void addAnimatedGifDrawable(AnimatedGifDrawable ad) {
        mAnimatedGifDrawables.add(ad);
    }

    /**
     * Recycles each registered drawable and then empties the list, so a second call does nothing.
     */
    public void clearAnimatedGifDrawables() {
        for (AnimatedGifDrawable ad : mAnimatedGifDrawables) {
            ad.recylceBitmap();
        }
        mAnimatedGifDrawables.clear();
    }

    /**
     * Animated image spans are always released; NoteImageSpan bitmaps are released only when
     * itemImage is true.
     */
    public void recycleBitmap(boolean itemImage) {
        Spannable sp = (Spannable) getText();
        int len = sp.length();
        AnimatedImageSpan[] animatedImageSpans = (AnimatedImageSpan[]) sp.getSpans(0, len,
                AnimatedImageSpan.class);
        if (animatedImageSpans != null && animatedImageSpans.length > 0) {
            for (AnimatedImageSpan an : animatedImageSpans) {
                an.recycleBitmaps();
            }
        }
        if (itemImage) {
            len = sp.length();
            NoteImageSpan[] noteImageSpans = (NoteImageSpan[]) sp.getSpans(0, len,
                    NoteImageSpan.class);
            if (noteImageSpans != null && noteImageSpans.length > 0) {
                for (NoteImageSpan an : noteImageSpans) {
                    an.recycleBitmaps();
                }
            }
        }
    }

    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected boolean getDefaultEditable() {
        return false;
    }

    /**
     * Returning false from getDefaultEditable and isInputMethodTarget, and null here, keeps the
     * soft keyboard from attaching, which leaves the view display-only.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return null;
    }

    @Override
    public boolean isInputMethodTarget() {
        return false;
    }
}
