/*
 * Note-page variant of the list ad view. It inflates notecontent_cy_ad instead and, after the
 * inherited night-mode recoloring, sets the spread label's text to the secondary color from
 * StyleUtils.
 */
package cn.ralvonex.light.cyadvertisement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

/**
 * Same behavior as RalvonexListCyAdView with a different layout. The inherited id lookups must still
 * resolve in notecontent_cy_ad.
 */
public class RalvonexNoteCyAdView extends RalvonexListCyAdView {
    public RalvonexNoteCyAdView(Context context) {
        super(context);
    }

    public RalvonexNoteCyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RalvonexNoteCyAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected View getLayoutInflate() {
        return View.inflate(mContext, R.layout.notecontent_cy_ad, this);
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        int textColor = StyleUtils.getSecondaryColorRes(mContext);
        // getSecondaryColorRes returns a resource id, so it is turned into a color through
        // Resources before use.
        adSpreadTv.setTextColor(this.mContext.getResources().getColor(textColor));
    }
}
