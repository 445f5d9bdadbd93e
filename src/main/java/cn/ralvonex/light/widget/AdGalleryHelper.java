/*
 * Builds a banner view from a layout that holds an AdGallery, a RadioGroup of page marks and a
 * title, and keeps them in step as the gallery switches. The constructor inflates the layout, adds
 * one radio button per item and then sets up the adapter. The gallery's switch listener shows the
 * item's title and checks the matching mark. It shows the ad label only for banner items whose app
 * id is "ad". The item list is held by reference, so after the caller changes it, refreshGaller
 * rebuilds the marks and updates the gallery; startAutoSwitch, stopAutoSwitch and detach drive the
 * gallery's timer.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.AdGalleryAdapter;
import cn.ralvonex.light.ui.HotArticleActivity;
import cn.ralvonex.light.view.AdGalleryItem;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class AdGalleryHelper<K extends AdGalleryItem> {

    private AdGallery mAdGallery;
    private AdGalleryAdapter mAdGalleryAdapter;
    private final Context mContext;
    private final List<K> mEntitys;
    private final ImageSize imageSize;
    private final RelativeLayout mGalleryLayout;
    private final RadioGroup mRadioGroup;
    private final TextView mTitleView;

    public AdGalleryHelper(Context context, final List<K> list, ImageSize imageSize) {
        mContext = context;
        mEntitys = list;
        this.imageSize = imageSize;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent; the caller adds getLayout() to a container and
        // detach takes it out again.
        mGalleryLayout = (RelativeLayout) inflater.inflate(R.layout.adgallery_helper, null);
        mRadioGroup = (RadioGroup) mGalleryLayout.findViewById(R.id.gallery_mark);
        mTitleView = (TextView) mGalleryLayout.findViewById(R.id.recommand_microbbs_title);
        // The marks exist before initAdGallery installs the listener, which looks up a radio
        // button by position.
        refreshGallerMark(context, list);
        initAdGallery(context, list);
    }

    private void initAdGallery(final Context context, final List<K> list) {
        mAdGallery = (AdGallery) mGalleryLayout.findViewById(R.id.gallerypop);
        mAdGalleryAdapter = new AdGalleryAdapter(context, list, imageSize);
        mAdGallery.setAdapter(mAdGalleryAdapter);
        // The image count drives the modulo in AdGallery and must match the list size; an empty
        // list leaves it at zero, and the modulo then throws.
        mAdGallery.setImageNumber(list.size());
        // Five seconds between automatic steps; the value is read when startAutoScroll schedules
        // the timer.
        mAdGallery.setSwitchTime(5000);
        mAdGallery.setGallerySwitchListener(new OnGallerySwitchListener() {
            @Override
            public void onGallerySwitch(final int position) {
                K data = list.get(position);
                String title = data.getTitle();
                if (title != null) {
                    mTitleView.setText(title);
                }
                if (mRadioGroup != null) {
                    // The child index equals the position, because refreshGallerMark adds exactly
                    // one button per list item, in list order.
                    mRadioGroup.check(mRadioGroup.getChildAt(position).getId());
                }
                // This is an exact class comparison, so a subclass of AdBannerItem is treated as a
                // non-ad item and hides the label.
                if (data.getClass() == HotArticleActivity.AdBannerItem.class) {
                    HotArticleActivity.AdBannerItem item = (HotArticleActivity.AdBannerItem) data;
                    // The match ignores case, so "AD" or "Ad" also shows the label.
                    if (item.getCmsPictureBo().getAppId().equalsIgnoreCase("ad")) {
                        setAdTagVisibility(View.VISIBLE);
                    } else {
                        setAdTagVisibility(View.GONE);
                    }
                } else {
                    setAdTagVisibility(View.GONE);
                }
            }
        });
        // With an adapter count of 9 the gallery starts at position 4, which leaves items on both
        // sides.
        mAdGallery.setSelection(mAdGallery.getCount() / 2);// 设置开始zhong间的位置
    }

    private void refreshGallerMark(final Context context, final List<K> list) {
        // Clearing first lets refreshGaller rebuild the marks without duplicates when the list
        // size changes.
        mRadioGroup.removeAllViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            RadioButton radioButton = new RadioButton(context);
            // Each button gets the offset 0x1234 plus its index, a distinct id that check() can
            // select.
            radioButton.setId(i + 0x1234);
            Resources resources = context.getResources();
            Drawable drawable = resources.getDrawable(R.drawable.selector_ad_gallery_mark);
            radioButton.setButtonDrawable(drawable);
            RadioGroup.LayoutParams layoutParams =
                    new RadioGroup.LayoutParams(ContextUtils.dip2px(context, 13), RadioGroup.LayoutParams.WRAP_CONTENT);
            int margin = ContextUtils.dip2px(context, 5);
            mRadioGroup.addView(radioButton, layoutParams);
        }

    }

    public RelativeLayout getLayout() {
        return mGalleryLayout;
    }

    public void refreshGaller() {
        refreshGallerMark(mContext, mEntitys);
        mAdGalleryAdapter.notifyDataSetChanged();
        // The count is updated with the new list size so that the modulo positions fold onto the
        // current items.
        mAdGallery.setImageNumber(mEntitys.size());
        mAdGallery.setSelection(mAdGallery.getCount() / 2);// 设置开始zhong间的位置
    }

    public void setAdTagVisibility(final int visibility) {
        mGalleryLayout.findViewById(R.id.ad_label).setVisibility(visibility);
    }

    public void setGalleryClickListener(final OnGalleryClickListener galleryClickListener) {
        mAdGallery.setGalleryClickListener(galleryClickListener);
    }

    public void setGuideTitleVisibility(final int visibility) {
        mGalleryLayout.findViewById(R.id.editor_recommand_label).setVisibility(visibility);
    }

    public void startAutoSwitch() {
        // runflag is set before the timer starts, because the timer task only sends steps while it
        // is true.
        mAdGallery.setRunFlag(true);
        mAdGallery.startAutoScroll();
    }

    public void stopAutoSwitch() {
        mAdGallery.stopAutoScroll();
    }

    /**
     * Stops the auto switch and takes the layout out of the container it was added to, before a
     * new gallery replaces this one.
     */
    public void detach() {
        stopAutoSwitch();
        // Only a ViewGroup parent can remove a child, and a layout that was never added has no
        // parent, so both cases are skipped.
        if (mGalleryLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mGalleryLayout.getParent()).removeView(mGalleryLayout);
        }
    }

    /**
     * Receives the clicked image index, already folded by the image count.
     */
    public interface OnGalleryClickListener {
        void onGalleryClick(int position);
    }

    /**
     * Package-private, so only code in this package can install switch listeners; the helper uses
     * one to keep the title, marks and ad label in step.
     */
    interface OnGallerySwitchListener {
        void onGallerySwitch(int position);
    }
}
