/*
 * Builds a list row holding one centered, padded refresh label that fills the row's width;
 * initView creates the label and bindView restyles the row each time the list reuses it. The row
 * keeps no data of its own, so every bind shows the same label, only recoloured to the current
 * style.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

/**
 * Tips-bar row ("last seen here, tap to refresh") that lists put between the newly loaded rows and the
 * older ones; the list's item click on it starts a header refresh.
 */
public class PreferRefreshView extends BaseConverView {

    private TextView mRefreshView;
    private Context context;
    private ConfigurationEx configuration;

    public PreferRefreshView(Context context, ConfigurationEx configuration) {
        super(context);
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    protected void initView(Context paramContext) {
        mRefreshView = new TextView(paramContext);
        mRefreshView.setGravity(Gravity.CENTER);
        // Padding is 10 dp turned into pixels, for example 20 px on each side at density 2.0; the
        // int cast drops any fraction.
        int pad = (int) (10 * paramContext.getResources().getDisplayMetrics().density);
        mRefreshView.setPadding(pad, pad, pad, pad);
        mRefreshView.setText(R.string.btn_refresh_content);
        addView(mRefreshView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The entity and index are ignored. Colors are re-read from the current style on every bind.
     */
    @Override
    public void bindView(Entity entity, int position) {
        // Background and text colour are set on each bind rather than once in initView, so a
        // reused row picks up a style change made since it was built.
        setBackgroundResource(StyleUtils.getSectionLine(context));
        mRefreshView.setTextColor(getResources().getColor(StyleUtils.getMyTabTextRes(context)));
    }
}
