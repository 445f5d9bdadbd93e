/*
 * Shows a grid of avatar images from drawable ids and marks the selected position with a small
 * overlay image. Position 0 can show a bitmap given through setBitmap instead of its drawable.
 * Selection starts at position 1. Neither setSelectItem nor setBitmap redraws the grid, so the
 * caller has to refresh it.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ralvonex.light.R;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * 头像选择适配器
 */
public class AvatarAdapter extends BaseAdapter {

    private Bitmap bitmap;
    private int selectItem = 1;
    private final int[] ids;
    private final Activity activity;
    private final ImageSize mImageSize;

    public AvatarAdapter(Activity activity, int[] ids, ImageSize imageSize) {
        this.activity = activity;
        this.ids = ids;
        bitmap = null;
        mImageSize = imageSize;
    }

    @Override
    public int getCount() {
        return ids == null ? 0 : ids.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed as an Integer.
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectItem() {
        return selectItem;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(activity, R.layout.item_personal_avatar_activity, null);
            holder.image = (ImageView) view.findViewById(R.id.image);
            // Both sides take the width of mImageSize, making each cell square; this size is set
            // only when a row is first inflated.
            ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
            lp.height = mImageSize.getWidth();
            lp.width = mImageSize.getWidth();
            holder.image.setLayoutParams(lp);
            holder.smallImage = (ImageView) view.findViewById(R.id.smallimage);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (position == selectItem) {
            holder.smallImage.setVisibility(View.VISIBLE);
        } else {
            holder.smallImage.setVisibility(View.GONE);
        }
        // The image view's plain tag holds either the custom bitmap or the Integer position, so
        // code that reads it must check which. A second tag, keyed by the layout id, holds the
        // ViewHolder.
        if (position == 0 && bitmap != null) {
            holder.image.setImageBitmap(bitmap);
            holder.image.setTag(bitmap);
        } else {
            holder.image.setImageResource(ids[position]);
            holder.image.setTag(position);
        }
        holder.image.setTag(R.layout.item_personal_avatar_activity, holder);
        return view;
    }

    public void selectItem(int position) {
        setSelectItem(position);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    static class ViewHolder {
        ImageView image;
        ImageView smallImage;
    }
}
