/*
 * Shows a full-screen popup with a reward red-packet image over a translucent backdrop. Tapping
 * the image opens a fixed web page, records a statistics event and closes the popup, while the
 * close icon only closes it. The parent view given at construction is the anchor that show centres
 * the popup on.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.util.UserEventStatistics;

public class DashangHongBaoPopWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Fixed page opened in the in-app web activity when the image is tapped.
     */
    private static final String DA_SHANG_HONGBAO_URL =
            "http://reward.example/v/huodong/hongbao2016.do?f=a";

    private final Context mContext;
    private final View mContainer;

    public DashangHongBaoPopWindow(final Context context, final View parent) {
        super(context);
        mContext = context;
        mContainer = parent;
        final View view = initView();
        setContentView(view);
        // With match-parent width and height, the content covers the whole window, so the coloured
        // background serves as a dimmed backdrop.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        // Focus lets the popup take key events ahead of the activity. Outside touches are not
        // treated as dismissal taps.
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(
                context.getResources().getColor(R.color.alpha_bg)));
        update();
    }

    private View initView() {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.hong_bao_pop_window, null);
        View closeIc = view.findViewById(R.id.close_hongbao);
        closeIc.setOnClickListener(this);
        ImageView imageView = (ImageView) view.findViewById(R.id.hong_bao_big);
        imageView.setImageResource(R.drawable.dashang_hongbao);
        imageView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The click handler tells the two tap targets apart by view id. Opening the page, logging
        // the event and then dismissing keeps the popup from staying over the web activity.
        if (viewId == R.id.close_hongbao) {
            this.dismiss();
        } else if (viewId == R.id.hong_bao_big || viewId == R.id.hong_bao_small_ic) {
            ActivityBuilder.showWebActivity(mContext, DA_SHANG_HONGBAO_URL, WebViewActivity.WebViewEnum.RALVONEX);
            UserEventStatistics.stateBaiduEvent(mContext, R.string.stat_dashangqianghongbao);
            dismiss();
        }
    }

    /**
     * The popup is always centred on the parent's window, whatever tag is passed.
     */
    public void show(MicrobbsTag tag) {
        showAtLocation(mContainer, Gravity.CENTER, 0, 0);
    }
}
