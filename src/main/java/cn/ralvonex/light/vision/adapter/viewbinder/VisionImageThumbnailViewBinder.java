/*
 * Shows a feed image item as a square thumbnail of its first image, marked with a picture type
 * icon. Each bind sizes the thumbnail to itemWidth on both sides, stores the item on the item
 * view's tag, loads the first image's small URI with the given display options, and then sets the
 * type icon.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.vision.adapter.bo.FeedImage;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class VisionImageThumbnailViewBinder extends ItemViewBinder<FeedImage, VisionImageThumbnailViewBinder.ViewHolder> {

    private DisplayImageOptions options;
    private int itemWidth;

    public VisionImageThumbnailViewBinder(DisplayImageOptions options, int itemWidth) {
        this.options = options;
        this.itemWidth = itemWidth;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FeedImage item) {
        // Sized before loading so the image is shown in its square cell from the start.
        holder.initViewSize(itemWidth);
        // The item is kept as the view's tag for code that has only the item view.
        holder.itemView.setTag(item);
        // 获取第一张图片
        List<RalvonexImage> ralvonexImages = item.getImage();
        // With a null or empty list nothing is loaded, so a recycled holder keeps the thumbnail of
        // its earlier item.
        if (ralvonexImages != null && ralvonexImages.size() > 0) {
            RalvonexImage ralvonexImage = ralvonexImages.get(0);
            Context context = holder.ivThumb.getContext();
            ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(context);
            imageLoader.displayImage(ralvonexImage.getSmallUri(), holder.ivThumb, options);
        }
        // 设置类型
        holder.ivType.setImageResource(R.drawable.ico_vision_pic);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater,
                                            @NonNull ViewGroup viewGroup) {
        final View root = layoutInflater.inflate(R.layout.recyclerview_item_vision_three_column, viewGroup, false);
        return new ViewHolder(root);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        ImageView ivType;

        public ViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            ivType = itemView.findViewById(R.id.iv_type);
        }

        /**
         * Applies the same value to width and height to keep the cell square; the type icon is
         * laid out again even though its own params are not changed.
         */
        public void initViewSize(int width) {
            ivThumb.getLayoutParams().width = width;
            ivThumb.getLayoutParams().height = width;
            ivThumb.requestLayout();
            ivType.requestLayout();
        }
    }
}
