/*
 * A centred TextView with 24sp black text; IOSBaseKeyboard creates one for its preview popup and
 * sets its background and text.
 */
package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The bubble that shows the pressed key's label above the key.
 */
public class KeyInputPreviewView extends TextView {

    public KeyInputPreviewView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(24);
        setTextColor(Color.BLACK);
    }
}
