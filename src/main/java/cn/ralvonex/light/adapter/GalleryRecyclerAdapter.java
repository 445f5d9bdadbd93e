/*
 * Feeds a RecyclerView grid of either images or videos. In image mode (media type 0), one or two
 * entry tiles come before the images, and every item position is shifted by sureImageNumber.
 * setDatas installs the list and triggers a full refresh. onCreateViewHolder makes square tiles a
 * quarter of the screen width wide. onBindViewHolder either draws an entry tile or looks up the
 * item, then loads its thumbnail through setBitmap, shows the video duration and shows or hides
 * the selection mark. Every tile reports clicks with its raw adapter position to the listener
 * given to setOnItemClickListener.
 */
package cn.ralvonex.light.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.List;

public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.MyViewHolder> {
    protected List<ImageItem> mItems;
    /**
     * This is the number of leading entry tiles in image mode. It is 2 by default and 1 when
     * isNoRalvonexPhoto is set. For example, 10 items give 12 positions, and position 2 shows item
     * 0.
     */
    private int sureImageNumber = 2;
    private boolean isNoRalvonexPhoto; // 不开启天涯图片目录
    /**
     * Zero selects image mode with leading entry tiles. Any other value treats the list as videos
     * with no position offset.
     */
    private int mMediaType;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private int mScreenHeight, mScreenWidth;
    /**
     * Receives raw adapter positions, so in image mode positions below sureImageNumber are entry
     * tiles rather than items.
     */
    private GalleryItemClickListener mGalleryItemClickListener;

    /**
     * Delegates with media type 0, which gives image mode with two entry tiles.
     */
    public GalleryRecyclerAdapter(Context context, int screenHeight, int screenWidth) {
        this(context, screenHeight, screenWidth, 0);
    }

    /**
     * Also delegates with media type 0, so this form is always image mode. The flag is applied
     * after delegation; when it is true, only the camera tile precedes the images.
     */
    public GalleryRecyclerAdapter(Context context, int screenHeight, int screenWidth, boolean isNoRalvonexPhoto) {
        this(context, screenHeight, screenWidth, 0);
        this.isNoRalvonexPhoto = isNoRalvonexPhoto;
        if (isNoRalvonexPhoto) {
            sureImageNumber = 1;
        }
    }

    public GalleryRecyclerAdapter(Context context, int screenHeight, int screenWidth, int mediaType) {
        this.mContext = context;
        this.mScreenHeight = screenHeight;
        this.mScreenWidth = screenWidth;
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.picloaddefault);
        builder.showImageOnFail(R.drawable.picloaderror);
        builder.cacheInMemory();
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();
        mMediaType = mediaType;
    }

    /**
     * 设置bitmap. 视频优先使用已有缩略图, 否则加载缩略图路径.
     *
     * @param imageView   ImageView
     * @param imageItem 图片Uri,视频Uri
     */
    private void setBitmap(ImageView imageView, ImageItem imageItem) {
        // Resets the view to the default drawable before any asynchronous load, so a recycled tile
        // does not keep showing the previous item. A null path leaves this default in place.
        imageView.setImageResource(R.drawable.picloaddefault);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Image mode loads the file at imagePath. Video mode prefers the in-memory videoThumb
        // bitmap and falls back to the file at thumbnailPath.
        if (mMediaType == 0) {
            String imageUri = imageItem.imagePath;
            File file = null;
            if (imageUri != null) {
                file = new File(imageUri);
            }
            if (file != null) {
                // Glide shows the loading drawable while the file decodes and the default drawable
                // if it fails.
                DrawableRequestBuilder<File> requestBuilder = Glide.with(mContext).load(file);
                requestBuilder.placeholder(R.drawable.loading);
                requestBuilder.error(R.drawable.picloaddefault);
                requestBuilder.into(imageView);
            }
        } else {
            String url = imageItem.thumbnailPath;
            Bitmap videoThumb = imageItem.videoThumb;
            if (videoThumb != null) {
                imageView.setImageBitmap(videoThumb);
            } else {
                File file = null;
                if (url != null) {
                    file = new File(url);
                }
                if (file != null) {
                    DrawableRequestBuilder<File> requestBuilder = Glide.with(mContext).load(file);
                    requestBuilder.placeholder(R.drawable.loading);
                    requestBuilder.error(R.drawable.picloaddefault);
                    requestBuilder.into(imageView);
                }
            }
        }
    }

    private void setChecked(ImageView view, Boolean checked) {
        if (checked) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Maps an adapter position to a list index. With two entry tiles, position 5 returns item 3;
     * an entry-tile position gives a negative index, which List.get rejects with
     * IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        Object item = null;
        if (mMediaType == 0) {
            item = mItems.get(position - sureImageNumber);
        } else {
            item = mItems.get(position);
        }
        return item;
    }


    /**
     * A null list counts as zero even in image mode, so entry tiles appear only once setDatas has
     * supplied a list. An empty list still yields the one or two entry tiles.
     */
    @Override
    public int getItemCount() {
        if (mMediaType == 0) {
            return mItems == null ? 0 : mItems.size() + sureImageNumber;

        } else {
            return mItems == null ? 0 : mItems.size();
        }
    }

    /**
     * Keeps the caller's list reference and rebinds everything rather than reporting individual
     * changes.
     */
    public void setDatas(List<ImageItem> imageItems) {
        this.mItems = imageItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The listener captures the position from this bind, so it reports that value even if
        // items move before the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGalleryItemClickListener != null) {
                    mGalleryItemClickListener.OnGalleryItemClick(v, position);
                }
            }
        });
        // Position 0 is always the camera tile in image mode. Position 1 is the second tile only
        // when isNoRalvonexPhoto is false.
        if ((isNoRalvonexPhoto && mMediaType == 0 && position == 0)
                || (!isNoRalvonexPhoto && mMediaType == 0 && (position == 0 || position == 1))) {
            //点击拍照.
            holder.llCamera.setVisibility(View.VISIBLE);
            // Hides the image and selection overlay so a recycled holder does not show an old
            // photo behind the entry tile.
            holder.selected.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
            // Position 0 is the photo-taking tile. The other branch is reached only for position 1
            // when the second tile is enabled.
            if (position == 0) {
                holder.tTitle.setText(R.string.photo);
                holder.tImage.setImageResource(R.drawable.item_gallery_camera);
                holder.tTitle.setTextColor(StyleUtils.getTabCircleColor(mContext));
            } else {
                holder.tImage.setImageResource(R.drawable.item_gallery_ralvonex_camera);
                holder.tTitle.setText(R.string.ralvonex_mygallery);
                holder.tTitle.setTextColor(StyleUtils.getTabCircleColor(mContext));
            }
        } else {
            //展示图片
            ImageItem item = null;
            // Image positions are offset by the entry tiles, while video positions index the list
            // directly.
            if (mMediaType == 0) {

                item = mItems.get(position - sureImageNumber);
            } else {
                //视频数据
                item = mItems.get(position);
            }
            holder.llCamera.setVisibility(View.GONE);
            holder.img.setVisibility(View.VISIBLE);
            // A nonzero resId is drawn as the background from a bundled resource and skips file
            // loading entirely.
            if (item.resId != 0) {
                holder.img.setBackgroundResource(item.resId);
            } else {
                // 获取路径
                String packagePath = item.imagePath;
                setBitmap(holder.img, item);
            }
            //视频的时候,设置时长.
            if (mMediaType == 0) {
                holder.duration.setVisibility(View.GONE);
            } else {
                // An empty duration leaves the duration view as it was. Otherwise the string must
                // parse as an integer, or Integer.valueOf throws NumberFormatException.
                if (TextUtils.isEmpty(item.duration)) {
                } else {
                    holder.duration.setText(Utils.stringForTime(Integer.valueOf(item.duration)));
                    holder.duration.setVisibility(View.VISIBLE);
                }
            }
            // 判断是否选中
            setChecked(holder.selected, item.isSelected);
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout parameters are cast to RelativeLayout.LayoutParams, so the image must sit
        // inside a RelativeLayout in this layout. One params object, a quarter of the screen width
        // square (1080 gives 270), is shared by the image and the camera tile.
        View view = View.inflate(mContext, R.layout.item_grid_gallery_ex, null);
        MyViewHolder holder = new MyViewHolder(view);
        RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
        imageLp.height = mScreenWidth / 4;
        imageLp.width = mScreenWidth / 4;
        holder.img.setLayoutParams(imageLp);
        holder.llCamera.setLayoutParams(imageLp);
        return holder;
    }


    public void setOnItemClickListener(GalleryItemClickListener listener) {
        this.mGalleryItemClickListener = listener;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private ImageView selected;
        private ImageView tImage;
        private TextView tTitle;
        private LinearLayout llCamera;
        private TextView duration;

        public MyViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.image);
            selected = view.findViewById(R.id.selected);
            tImage = view.findViewById(R.id.iv_item_image);
            tTitle = view.findViewById(R.id.tv_item_word);
            llCamera = view.findViewById(R.id.ll_camera);
            duration = view.findViewById(R.id.tv_duration);
        }
    }

    public interface GalleryItemClickListener {
        void OnGalleryItemClick(View v, int position);
    }
}
