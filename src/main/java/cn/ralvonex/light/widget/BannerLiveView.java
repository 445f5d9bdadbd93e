/*
 * Builds a banner from its inflated layout that, when tapped anywhere, opens the live player for
 * the id given at construction.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;

public class BannerLiveView extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = BannerLiveView.class.getSimpleName();
    private Context mContext;
    private View mParentView;
    private int mId;

    public BannerLiveView(Context context, View parentView, int Id) {
        super(context);
        mContext = context;
        mParentView = parentView;
        mId = Id;
        // Passing true attaches the layout's views to this banner, so the listener set on the
        // banner handles taps across the whole banner area.
        LayoutInflater.from(context).inflate(R.layout.banner_live_layout,this,true);
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActivityBuilder.showLivePlayerActivtiy(mContext, mId, 5);
    }

}
