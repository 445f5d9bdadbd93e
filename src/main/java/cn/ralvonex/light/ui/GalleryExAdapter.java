/*
 * Binds ImageItem records to the cells of a multi-select picker grid, with each cell sized to a
 * quarter of the screen width. In image mode (media type 0) the grid begins with one or two button
 * cells: a camera cell at position 0 and, unless the album button is turned off, an album cell at
 * position 1. Every later position is shifted back by imageBtnNumber to index mItems. Any other
 * media type maps positions straight to items and also shows video durations. Data arrives only
 * through setDatas, and getCount, getItem and getView must apply the same offset so positions stay
 * aligned.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * 选择多图的适配器类
 */
public class GalleryExAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so changes the caller makes to it show on the next
     * redraw.
     */
    protected List<ImageItem> mItems;
    private Context mContext;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Built once in the constructor and reused for every load in setBitmap.
     */
    private DisplayImageOptions mOptions;
    /**
     * 0 selects image mode with leading button cells; any other value selects the media branches
     * that read thumbnails and durations.
     */
    private int mMediaType;

    /**
     * 是否不显示天涯相册按钮
     */
    private boolean isNoRalvonexPhoto;
    /**
     * 图片按钮的数目
     */
    private int imageBtnNumber = 2;

    /**
     * Image mode with both the camera and the album buttons.
     */
    public GalleryExAdapter(Context context, int screenHeight, int screenWidth) {
        this(context, screenHeight, screenWidth, 0);
    }

    /**
     * With isNoRalvonexPhto only the camera button is kept, so item positions are offset by 1
     * instead of 2.
     */
    public GalleryExAdapter(Context context, int screenHeight, int screenWidth, boolean isNoRalvonexPhto) {
        // Chains to image mode and then lowers the offset to 1 when the album button is hidden;
        // both fields must change together because getView tests the flag while getCount and
        // getItem use the count.
        this(context, screenHeight, screenWidth, 0);
        this.isNoRalvonexPhoto = isNoRalvonexPhto;

        if (isNoRalvonexPhto) {
            imageBtnNumber = 1;
        }
    }

    public GalleryExAdapter(Context context, int screenHeight, int screenWidth, int mediaType) {
        this.mContext = context;
        mScreenHeight = screenHeight;
        mScreenWidth = screenWidth;

        // Empty URIs and failed loads fall back to bundled drawables, and results are cached on
        // disk. EXIF orientation is honoured, and RGB_565 stores 2 bytes per pixel instead of the
        // 4 of ARGB_8888.
        DisplayImageOptions.Builder defaultOptions = new DisplayImageOptions.Builder();
        defaultOptions.showImageForEmptyUri(R.drawable.picloaddefault);
        defaultOptions.showImageOnFail(R.drawable.picloaderror);
        defaultOptions.cacheOnDisc();
        defaultOptions.considerExifParams(true);
        defaultOptions.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = defaultOptions.build();
        mMediaType = mediaType;
    }

    private void setBitmap(ImageView image, ImageItem item) {
        // The placeholder is set first so a recycled cell never keeps the previous item's picture
        // while the new one loads, and an item with no path still shows something.
        image.setImageResource(R.drawable.picloaddefault);
        String imageUri = null;
        if (mMediaType == 0) {
            if (item.imagePath != null) {
                imageUri = ImageDownloader.Scheme.FILE.wrap(item.imagePath);
            }
            if (imageUri != null) {
                ImageLoaderUtils.createImageLoader(mContext).displayImage(imageUri, image, mOptions);
            }
        } else {
            // In media mode a thumbnail path wins; only when it is null is a ready videoThumb
            // bitmap shown directly, bypassing the loader.
            String thumbnailPath = item.thumbnailPath;
            if (thumbnailPath == null && item.videoThumb != null) {
                image.setImageBitmap(item.videoThumb);
                return;
            }
            if (thumbnailPath != null) {
                imageUri = ImageDownloader.Scheme.FILE.wrap(thumbnailPath);
            }
            if (imageUri != null) {
                ImageLoaderUtils.createImageLoader(mContext).displayImage(imageUri, image, mOptions);
            }
        }

    }

    /**
     * checkState is unboxed, so it must not be null; GONE also removes the overlay from layout.
     */
    private void setChecked(ImageView image, Boolean checkState) {
        if (checkState) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Example: image mode with 10 items gives 12 cells with both buttons or 11 with one, while
        // media mode gives 10. Before setDatas runs the count is 0.
        int size = 0;
        if (mMediaType == 0) {
            if (mItems != null) {
                size = mItems.size() + imageBtnNumber;
            }
        } else {
            if (mItems != null) {
                size = mItems.size();
            }
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        if (mMediaType == 0) {
            // With two buttons, position 2 maps to mItems index 0; button positions would give a
            // negative index, so callers must not ask for them.
            return mItems.get(position - imageBtnNumber);
        } else {
            return mItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_grid_gallery_ex, null);
            holder.img = (ImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.selected);
            holder.tImage = (ImageView) convertView.findViewById(R.id.iv_item_image);
            holder.tTitle = (TextView) convertView.findViewById(R.id.tv_item_word);
            holder.llCamera = (LinearLayout) convertView.findViewById(R.id.ll_camera);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // One params object, a square a quarter of the screen width wide (270 by 270 pixels at
        // 1080), is applied to both the photo and the button container on every bind, so recycled
        // cells are resized too.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
        params.height = mScreenWidth / 4;
        params.width = mScreenWidth / 4;

        holder.img.setLayoutParams(params);
        holder.llCamera.setLayoutParams(params);

        // Re-applied on every bind so recycled cells pick up the current style resource after
        // notifyDataSetChanged.
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

        // Position 0 is always the camera button. Position 1 is the album button unless
        // isNoRalvonexPhoto, matching imageBtnNumber.
        if (mMediaType == 0 && (position == 0 || (!isNoRalvonexPhoto && position == 1))) {
            // 第一张照片按钮和天涯相册按钮
            holder.llCamera.setVisibility(View.VISIBLE);
            // A recycled item cell may have left the photo and check mark visible, so button cells
            // hide them.
            holder.selected.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);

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
            // Uses the same offset as getItem.
            ImageItem item = null;
            if (mMediaType == 0) {
                item = mItems.get(position - imageBtnNumber);
            } else {
                item = mItems.get(position);
            }
            // Each visibility is set in both branches because convertView may have been either a
            // button cell or an item cell.
            holder.llCamera.setVisibility(View.GONE);
            holder.img.setVisibility(View.VISIBLE);
            // A nonzero resId is drawn as the view background and skips the loader entirely.
            if (item.resId != 0) {
                holder.img.setBackgroundResource(item.resId);
            } else {
                String path = item.imagePath;
                holder.img.setTag(path);
                setBitmap(holder.img, item);
            }

            // Durations appear only in media mode; the duration string must hold an integer for
            // Integer.valueOf before Utils.stringForTime formats it.
            if (mMediaType == 0) {
                holder.duration.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(item.duration)) {
                    holder.duration.setText(Utils.stringForTime(Integer.valueOf(item.duration)));
                    holder.duration.setVisibility(View.VISIBLE);
                } else {
                    holder.duration.setVisibility(View.GONE);
                }
            }
            setChecked(holder.selected, item.isSelected);
        }

        return convertView;
    }

    /**
     * Replaces the list reference (null gives an empty grid) and asks attached views to redraw.
     */
    public void setDatas(List<ImageItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Holds the looked-up child views of one inflated cell, attached through setTag, so
     * findViewById runs once per cell rather than on every bind.
     */
    public class ViewHolder {
        private ImageView img;
        private ImageView selected;
        private ImageView tImage;
        private TextView tTitle;
        private LinearLayout llCamera;
        private TextView duration;
    }

}
