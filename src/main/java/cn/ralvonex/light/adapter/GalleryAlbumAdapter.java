/*
 * Lists photo albums, each row showing a cover image, a caption and a photo count. Covers are
 * loaded through the image loader with display options built once in the constructor.
 * setImageBucketList swaps in a new list and redraws, and a null list is shown as empty.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.PhotoGalleryBo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class GalleryAlbumAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    private List<PhotoGalleryBo> dataList;
    private final Activity act;
    /**
     * Placeholder for an empty URL, error image on failure, disk caching, and RGB_565 at 2 bytes
     * per pixel to keep cover memory low.
     */
    private final DisplayImageOptions mOptions;

    public GalleryAlbumAdapter(Activity act, List<PhotoGalleryBo> list) {
        this.act = act;
        this.dataList = list;
        DisplayImageOptions.Builder utilbuilder = new DisplayImageOptions.Builder();
        utilbuilder.showImageForEmptyUri(R.drawable.picloaddefault);
        utilbuilder.showImageOnFail(R.drawable.picloaderror);
        utilbuilder.cacheOnDisc();
        utilbuilder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = utilbuilder.build();

    }

    /**
     * The placeholder is set first so a recycled row does not show the previous album's cover
     * while loading.
     */
    private void setBitmap(ImageView imageView, String url) {
        imageView.setImageResource(R.drawable.picloaddefault);// 默认背景图片
        ImageLoaderUtils.createImageLoader(act).displayImage(url, imageView, mOptions);
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when none is recycled, and its holder is kept in the row's tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.gallery_image_bucket, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        PhotoGalleryBo galleryBo = (PhotoGalleryBo) dataList.get(position);
        // Concatenating with an empty string turns the count into text, so setText gets a
        // CharSequence rather than a number.
        holder.count.setText("" + galleryBo.getCount());
        holder.name.setText(galleryBo.getCaption());
        // The selection marker in this layout is always hidden here.
        holder.selected.setVisibility(View.GONE);
        // An album with no cover gets a null bitmap, so a recycled row does not keep another
        // album's cover.
        if (!TextUtils.isEmpty(galleryBo.getCover())) {
            holder.iv.setTag(galleryBo.getCover());
            setBitmap(holder.iv, galleryBo.getCover());
        } else {
            holder.iv.setImageBitmap(null);
        }

        return convertView;
    }

    /**
     * The new list replaces the old one outright; passing null makes getCount return 0.
     */
    public void setImageBucketList(List<PhotoGalleryBo> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views for recycling.
     */
    public class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView name;
        private TextView count;
    }
}
