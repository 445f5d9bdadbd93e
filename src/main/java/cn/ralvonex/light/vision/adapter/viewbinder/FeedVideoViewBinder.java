/*
 * Binds a feed video item as a thumbnail with a play icon, sizing the thumbnail from the screen
 * width and the video's aspect ratio. Image options and screen width are fixed at construction.
 * When a holder is detached, recycled or fails to recycle, it calls release on the shared
 * VisionVideoManager instance, so that shared state is released whichever video row leaves.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.vision.VisionVideoManager;
import cn.ralvonex.light.vision.adapter.bo.FeedVideo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import me.drakeet.multitype.ItemViewBinder;

public class FeedVideoViewBinder extends ItemViewBinder<FeedVideo, FeedVideoViewBinder.ViewHolder> {

    private DisplayImageOptions mOptions;
    private int mScreenWidth;

    public FeedVideoViewBinder(DisplayImageOptions options, int screenWidth) {
        this.mOptions = options;
        this.mScreenWidth = screenWidth;
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FeedVideo item) {
        // The holder is stored under the layout id key and the item under the default tag, so code
        // that has only the item view can reach both.
        holder.itemView.setTag(R.layout.item_visionfeed_video, holder);
        holder.itemView.setTag(item);
        final VideoInfo videoInfo = item.getVideoInfo();
        // Both views are made visible on every bind, overwriting whatever visibility a recycled
        // view had.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.playIv.setVisibility(View.VISIBLE);

        if (videoInfo != null) {
            // Sizing is skipped when either dimension is 0, since a zero height would make the
            // ratio infinite; the view then keeps whatever height it had before.
            if (videoInfo.getHeight() != 0 && videoInfo.getWidth() != 0) {
                holder.initVideoViewSize(mScreenWidth, videoInfo.getHeight(), videoInfo.getWidth());
            }
            // With a null videoInfo nothing is loaded, so a recycled holder keeps its earlier
            // thumbnail.
            ImageLoaderUtils.createImageLoader(holder.itemView.getContext()).displayImage(videoInfo.getThumbUrl(), holder.imageView,
                    mOptions);
        }
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater,
                                            @NonNull ViewGroup viewGroup) {
        final View root = layoutInflater.inflate(R.layout.item_visionfeed_video, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        if (holder != null) {
            holder.release();
        }
    }

    @Override
    protected boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
        if (holder != null) {
            holder.release();
        }
        // Returning false tells RecyclerView not to reuse this holder.
        return false;
    }

    @Override
    protected void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    protected void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder != null) {
            holder.release();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView playIv;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.video_iv);
            this.playIv = itemView.findViewById(R.id.play_iv);
        }

        /**
         * Height is the screen width divided by the width-to-height ratio, with the ratio clamped
         * to at least 3/4. For a 1080 px screen, a 1920x1080 video gives 1080 / 1.78 = 607, while
         * a 720x1280 video (ratio 0.5625) is clamped and gives 1080 / 0.75 = 1440.
         */
        public void initVideoViewSize(int imageVideoScreenWidth, int height, int width) {
            int finalHeight;
            float radio = (float) width / height;
            if (radio < (float) 3 / 4) {
                finalHeight = (int) (imageVideoScreenWidth / ((float) 3 / 4));
            } else {
                finalHeight = (int) (imageVideoScreenWidth / radio);
            }
            // Edits the existing layout params in place; requestLayout is needed for the new
            // height to take effect.
            this.imageView.getLayoutParams().height = finalHeight;
            this.imageView.requestLayout();
        }

        /**
         * Releases the single shared manager, not anything owned by this holder alone.
         */
        public void release() {
            VisionVideoManager.INSTANCE.release();
        }
    }
}
