/*
 * Shows a title-less red-packet popup whose close control and main image report to one
 * caller-supplied click listener. The listener is read only in onCreate, so setOnClickListener
 * must be called before the dialog is first shown; later calls don't reach the views. Neither
 * click dismisses the dialog by itself.
 */
package cn.ralvonex.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.ralvonex.light.R;

public class RedpacketDialog extends Dialog {
    private View.OnClickListener mOnClickListener;

    public RedpacketDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hong_bao_pop_window);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both views share one listener, which must tell them apart by view id.
        findViewById(R.id.close_hongbao).setOnClickListener(mOnClickListener);
        findViewById(R.id.hong_bao_big).setOnClickListener(mOnClickListener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }
}
