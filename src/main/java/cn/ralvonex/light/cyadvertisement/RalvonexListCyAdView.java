/*
 * Ad view for feed lists, extended by RalvonexNoteCyAdView. It switches to a row of three equal
 * square thumbnails when all three picture URLs are present. It overrides CyAdBaseView hooks:
 * getLayoutInflate supplies the layout, and initView looks up the three image views and sizes them
 * from the screen width. setImageView chooses between the three-image row and the base picture.
 * onNightModeChanged recolors the backgrounds and applies the top-divider flag.
 */
package cn.ralvonex.light.cyadvertisement;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RalvonexListCyAdView extends CyAdBaseView {

    private ImageView img1, img2, img3;
    private LinearLayout imgLayout;
    private int mImageSize = 0;
    /**
     * Read only in onNightModeChanged, so a change made through setIsShowTopDivider takes effect
     * the next time that method runs.
     */
    private boolean isShowTopDivider = false;

    public RalvonexListCyAdView(Context context) {
        super(context);
    }

    public RalvonexListCyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RalvonexListCyAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getLayoutInflate() {
        return View.inflate(mContext, R.layout.notecontent_cy_ad2, this);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        img1 = (ImageView) contentView.findViewById(R.id.image_1);
        img2 = (ImageView) contentView.findViewById(R.id.image_2);
        img3 = (ImageView) contentView.findViewById(R.id.image_3);
        imgLayout = (LinearLayout) contentView.findViewById(R.id.pics_layout);
        initImageView();
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        contentView.findViewById(R.id.note_ad_top_divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        if (!isShowTopDivider) {
            contentView.findViewById(R.id.note_ad_top_divider).setVisibility(GONE);
        } else {
            contentView.findViewById(R.id.note_ad_top_divider).setVisibility(VISIBLE);
        }
        contentView.setBackgroundColor(StyleUtils.getColor(mContext, R.color.upbarview_night_bg, R.color.white));
        contentView.findViewById(R.id.ad_close_layout).setBackgroundColor(StyleUtils.getColor(mContext, R.color.upbarview_night_bg, R.color.white));
        contentView.findViewById(R.id.note_ad_bottom_divider).setBackgroundColor(
                StyleUtils.getColor(mContext, R.color.common_light_gap_bg_night, R.color.sectionline_normal_bg));
    }

    private void initImageView() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The three images share the screen width minus 42dp of margins, and the second and third
        // get a 9dp left margin. For example, on a 1080 px screen where 42dp converts to 126 px,
        // each image is (1080 - 126) / 3 = 318 px square.
        mImageSize = (metrics.widthPixels - ContextUtils.dip2px(mContext, 42)) / 3;
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        // params2 is shared by img2 and img3, which both need the same size and margin.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        params2.leftMargin = ContextUtils.dip2px(mContext,9);
        img1.setLayoutParams(params1);
        img2.setLayoutParams(params2);
        img3.setLayoutParams(params2);
    }

    @Override
    protected void setImageView() {
        super.setImageView();
        String pic1 = ad.getPic1();
        String pic2 = ad.getPic2();
        String pic3 = ad.getPic3();
        if (TextUtils.isEmpty(pic1) || pic1.equals("http://") || TextUtils.isEmpty(pic2) ||
                pic2.equals("http://") || TextUtils.isEmpty(pic3)
                || pic3.equals("http://")) {
            imgLayout.setVisibility(GONE);
        } else {
            ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
            imageLoader.displayImage(pic1, img1, option);
            imageLoader.displayImage(pic2, img2, option);
            imageLoader.displayImage(pic3, img3, option);
            imgLayout.setVisibility(VISIBLE);
            // The base picture is hidden only when the three-image row is shown; the other branch
            // leaves its visibility unchanged.
            adPicture.setVisibility(GONE);
        }
    }

    public void setIsShowTopDivider(boolean isShowTopDivider) {
        this.isShowTopDivider = isShowTopDivider;
    }
}
