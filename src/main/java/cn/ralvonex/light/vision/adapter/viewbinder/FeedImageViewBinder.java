/*
 * Shows a feed item's pictures with Universal Image Loader. A single image goes into one ImageView
 * that starts as a 3:4 box the width of the screen; once loaded, the view is resized to the
 * picture's aspect ratio, capped at 3:4. A picture with a side larger than the box height is
 * replaced by a centre crop cut out with BitmapRegionDecoder. Several images go into a ViewPager
 * with a circle indicator, each page being a square view built by bindImage, and tapping a page
 * reports the feed entity to Callback. The screen width and display options given to the
 * constructor are shared by every row.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.vision.adapter.CirclePageIndicator;
import cn.ralvonex.light.vision.adapter.bo.FeedImage;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 图片区
 */

public class FeedImageViewBinder extends ItemViewBinder<FeedImage, FeedImageViewBinder.ViewHolder> {
    /**
     * The screen width in pixels is the base for every size computed here; the options are passed
     * to each displayImage call.
     */
    private int mScreenWidth;
    private DisplayImageOptions mOptions;
    private Callback mCallback;

    public FeedImageViewBinder(DisplayImageOptions options, int screenWidth, Callback callback) {
        this.mOptions = options;
        this.mScreenWidth = screenWidth;
        this.mCallback = callback;
    }

    /**
     * Builds a pager page as a square of screenWidth by screenWidth with centre-crop scaling and
     * starts loading the large URI into it. All four listener callbacks do nothing.
     */
    private ImageView bindImage(final Context context, RalvonexImage ralvonexImage, final int screenWidth) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenWidth));
        ImageLoaderUtils.createImageLoader(context).displayImage(ralvonexImage.getLargeUri(), imageView, mOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
        return imageView;
    }

    private boolean isImageNormal(Bitmap bitmap) {
        // From API 19 the real allocation size is used; before that it is estimated as row bytes
        // times height. For example, a 300x100 ARGB_8888 bitmap gives 1200 times 100, or 120000
        // bytes.
        int bigMemSize = Build.VERSION.SDK_INT >= 19 ? bitmap.getAllocationByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
        // 宽或高不小于200 且 占用内存不小于3kB 时认为是正常图片
        return (bitmap.getWidth() >= 200 || bitmap.getHeight() >= 200) && bigMemSize >= 3 * 1024;
    }

    /**
     * The comparison is strict on either side: with max 1440, a 1080x1440 bitmap is not large but
     * 1080x1441 is.
     */
    private boolean isLargeImage(Bitmap bitmap, int max) {
        return (bitmap.getWidth() > max || bitmap.getHeight() > max);
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 into an in-memory buffer, so the whole encoded
     * image is held in memory while it is read.
     */
    public InputStream bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_visionfeed_image, parent, false);
        return new ViewHolder(view, mScreenWidth);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FeedImage item) {
        holder.itemView.setTag(item);

        // Exactly one image uses the single view; any other count, zero included, goes to the
        // pager.
        if (item.getImage().size() == 1) {
            holder.indicator.setVisibility(View.GONE);
            holder.viewPager.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            // The starting box is 3:4, so the height is the width divided by 0.75. For example, a
            // width of 1080 gives 1440.
            layoutParams.height = (int) (mScreenWidth / 0.75F);
            layoutParams.width = mScreenWidth;
            holder.image.setLayoutParams(layoutParams);

            final RalvonexImage ralvonexImage = item.getImage().get(0);
            ImageLoaderUtils.createImageLoader(holder.image.getContext()).displayImage(ralvonexImage.getLargeUri(), holder.image, mOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            int reqHeight = (int) (mScreenWidth / 0.75F);
                            int reqWidth = mScreenWidth;
                            // The height follows the picture's aspect ratio. For example, a
                            // 1080x720 picture (ratio 1.5) gets a 720 height, while a 1000x2000
                            // picture (ratio 0.5, below 0.75) is capped at 1440.
                            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                            int bitmapHeight = (int) (mScreenWidth / ratio);
                            // 过高的图片按 3:4 的高度显示
                            if (ratio < 0.75F) {
                                bitmapHeight = (int) (mScreenWidth / 0.75F);
                            }

                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            layoutParams.height = bitmapHeight;
                            layoutParams.width = reqWidth;
                            view.setLayoutParams(layoutParams);
                            // The threshold is reqHeight, the 3:4 box height, applied to either
                            // side of the decoded bitmap.
                            if (isLargeImage(bitmap,reqHeight)) {
                                try {
                                    BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(bitmap2InputStream(bitmap), false);
                                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                                    // RGB_565 stores two bytes per pixel with no alpha, half of
                                    // ARGB_8888.
                                    options1.inPreferredConfig = Bitmap.Config.RGB_565;

                                    // The larger scale factor picks the side that fills the box
                                    // first, and the crop keeps that side whole. For example, with
                                    // a 2000x3000 bitmap and a 1080x1440 box, scaleW is 0.54 and
                                    // scaleH is 0.48, so the width stays 2000 and the height
                                    // becomes 1440/0.54, about 2666.
                                    float scaleW = reqWidth / (float) bitmap.getWidth();
                                    float scaleH = reqHeight / (float) bitmap.getHeight();

                                    int xTargetSize = 0;
                                    int yTargetSize = 0;
                                    if (scaleW > scaleH) {
                                        xTargetSize = bitmap.getWidth();
                                        yTargetSize = (int) (reqHeight / scaleW);
                                    } else {
                                        xTargetSize = (int) (reqWidth / scaleH);
                                        yTargetSize = bitmap.getHeight();
                                    }

                                    // The rectangle is centred on the bitmap. Continuing the
                                    // example, it is (0, 167, 2000, 2833), a 3:4 region across the
                                    // full width.
                                    Rect rect = new Rect((bitmap.getWidth() - xTargetSize) / 2, (bitmap.getHeight() - yTargetSize) / 2, (bitmap.getWidth() + xTargetSize) / 2, (bitmap.getHeight() + yTargetSize) / 2);
                                    Bitmap bitmap2 = regionDecoder.decodeRegion(rect, options1);
                                    ((ImageView) view).setImageBitmap(bitmap2);
                                } catch (IOException e) {
                                    // On failure the trace is printed and the view keeps the
                                    // bitmap the loader already displayed.
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

        } else {
            holder.image.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.VISIBLE);
            holder.viewPager.setVisibility(View.VISIBLE);
            // Each bind creates a new adapter for this item and attaches the indicator to the
            // pager.
            holder.viewPager.setAdapter(new TyImageViewPagerAdapter(item, mScreenWidth, mCallback));
            holder.indicator.setViewPager(holder.viewPager);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final CirclePageIndicator indicator;
        private final ViewPager viewPager;

        /**
         * The pager is made as tall as the screen width, matching the square pages from bindImage.
         */
        public ViewHolder(View view, int screenWidth) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = screenWidth;
            viewPager.setLayoutParams(layoutParams);
            indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        }
    }

    /**
     * Pages are created on demand and removed when the pager releases them, so a page brought back
     * is rebuilt and its image is requested again.
     */
    private class TyImageViewPagerAdapter extends PagerAdapter {
        private FeedImage image;
        private List<RalvonexImage> imageList;
        private int screenWidth;
        private Callback callback;

        public TyImageViewPagerAdapter(FeedImage image, int screenWidth, Callback callback) {
            this.image = image;
            this.imageList = image.getImage();
            this.screenWidth = screenWidth;
            this.callback = callback;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page shares one click behaviour: it reports the feed of the whole FeedImage,
            // not the tapped picture's position.
            ImageView imageView = bindImage(container.getContext(), imageList.get(position), screenWidth);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.OnImageClick(image.getFeed());
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * Receives the feed entity of the item whose pager image was tapped.
     */
    public interface Callback {
        void OnImageClick(Entity item);
    }

}
