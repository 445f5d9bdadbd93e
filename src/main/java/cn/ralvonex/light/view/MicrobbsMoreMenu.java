/*
 * A drop-down menu under the top bar with create, search and QR code buttons. Each button forwards
 * to the matching method of the listener and then closes the menu. The window is sized when it is
 * built: full width, and the screen height minus the bar's height. Touching the empty list area
 * below the buttons also closes it.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.OnMicrobbsMoreMenuClickListener;

public class MicrobbsMoreMenu extends PopupWindow implements View.OnClickListener {
    private final Context mContext;
    private final OnMicrobbsMoreMenuClickListener onMenuClickListener;
    private final UpbarView mUpbarView;

    public MicrobbsMoreMenu(Context context, UpbarView upbarView, OnMicrobbsMoreMenuClickListener onClickListener) {
        super(context);
        mContext = context;
        mUpbarView = upbarView;
        onMenuClickListener = onClickListener;
        this.setContentView(initView());
        final int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        final int screenWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        // Uses the bar's height at construction time. If the bar has not been laid out yet, its
        // height is 0 and the popup covers the full screen height.
        final int popupHeight = screenHeight - upbarView.getHeight();
        this.setWidth(screenWidth);
        this.setHeight(popupHeight);
        this.setTouchable(true);
        this.setFocusable(false);
        // A transparent background is set on the popup window.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.update();
    }

    private View initView() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.microbbs_more_dialog, null);

        popupView.findViewById(R.id.btncreate).setOnClickListener(this);
        popupView.findViewById(R.id.btnsearch).setOnClickListener(this);
        popupView.findViewById(R.id.btnqrcode).setOnClickListener(this);


        ListView list = (ListView) popupView.findViewById(R.id.emptylist);
        // Touching the transparent area below the buttons closes the menu. Returning false lets
        // the list still receive the touch.
        list.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });

        return popupView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btncreate) {
            onMenuClickListener.createMicrobbs();
        } else if (v.getId() == R.id.btnsearch) {
            onMenuClickListener.searchMicrobbs();
        } else if (v.getId() == R.id.btnqrcode) {
            onMenuClickListener.qrcode();
        }
        // Runs after any click on the three buttons, so every choice also closes the menu.
        dismiss();
    }

    public void show() {
        // Anchors the popup directly below the top bar.
        this.showAsDropDown(mUpbarView);
    }
}
