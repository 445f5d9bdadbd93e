/*
 * MultiType binder. onCreateViewHolder inflates the three-column cell and wraps it in the image
 * binder's view holder. onBindViewHolder sizes the cell, tags it with the item, loads the cover
 * through the shared image loader with the given options and sets the video icon.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.vision.adapter.bo.FeedVideo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A video cell of the three-column vision grid: the video's cover, square at the given width, with
 * the video type icon. Sibling of VisionImageThumbnailViewBinder, on the same layout and view holder.
 */
public class VisionVideoThumbnailViewBinder
        extends ItemViewBinder<FeedVideo, VisionImageThumbnailViewBinder.ViewHolder> {

    private DisplayImageOptions options;
    /**
     * Cell width in pixels, handed to the holder on every bind.
     */
    private int itemWidth;

    public VisionVideoThumbnailViewBinder(DisplayImageOptions options, int itemWidth) {
        this.options = options;
        this.itemWidth = itemWidth;
    }

    @Override
    protected void onBindViewHolder(@NonNull VisionImageThumbnailViewBinder.ViewHolder holder, @NonNull FeedVideo item) {
        // Sized on every bind, because recycled holders come from the same layout.
        holder.initViewSize(itemWidth);
        // The row's view carries its FeedVideo, so code that holds only the view can get the item
        // back.
        holder.itemView.setTag(item);
        VideoInfo videoInfo = item.getVideoInfo();
        // Without video info no cover is requested; the type icon is still set.
        if (videoInfo != null) {
            ImageLoaderUtils.createImageLoader(holder.ivThumb.getContext()).displayImage(videoInfo.getThumbUrl(),
                    holder.ivThumb, options);
        }
        holder.ivType.setImageResource(R.drawable.ico_video);
    }

    @NonNull
    @Override
    protected VisionImageThumbnailViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater,
                                                                          @NonNull ViewGroup viewGroup) {
        final View root = layoutInflater.inflate(R.layout.recyclerview_item_vision_three_column, viewGroup, false);
        return new VisionImageThumbnailViewBinder.ViewHolder(root);
    }
}
