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
import cn.ralvonex.light.vision.adapter.bo.FeedVideo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A video cell of the three-column vision grid: the video's cover, square at the given width, with
 * the video type icon. Sibling of VisionImageThumbnailViewBinder, on the same layout.
 */
public class VisionVideoThumbnailViewBinder extends ItemViewBinder<FeedVideo, VisionVideoThumbnailViewBinder.ViewHolder> {

    private DisplayImageOptions options;
    private int itemWidth;

    public VisionVideoThumbnailViewBinder(DisplayImageOptions options, int itemWidth) {
        this.options = options;
        this.itemWidth = itemWidth;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FeedVideo item) {
        holder.initViewSize(itemWidth);
        holder.itemView.setTag(item);
        VideoInfo videoInfo = item.getVideoInfo();
        if (videoInfo != null) {
            ImageLoaderUtils.createImageLoader(holder.ivThumb.getContext()).displayImage(videoInfo.getThumbUrl(),
                    holder.ivThumb, options);
        }
        holder.ivType.setImageResource(R.drawable.ico_video);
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

        public void initViewSize(int width) {
            ivThumb.getLayoutParams().width = width;
            ivThumb.getLayoutParams().height = width;
            ivThumb.requestLayout();
            ivType.requestLayout();
        }
    }
}
