/*
 * Lists gallery image buckets, showing each bucket's name, its image count and a thumbnail of its
 * first image. getView recycles rows through a Holder kept in the row tag. setBitmap passes the
 * first image's file path to Universal Image Loader with options built once in the constructor.
 * setImageBucketList replaces the data and triggers a redraw, and a null list is reported as zero
 * rows.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.data.GalleryDataHelper.ImageBucket;
import cn.ralvonex.light.data.ImageItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class ImageBucketAdapter extends BaseAdapter {
    private final Activity act;
    private List<ImageBucket> dataList;

    private final DisplayImageOptions mOptions;

    private final String TAG = getClass().getSimpleName();

    public ImageBucketAdapter(Activity context, List<ImageBucket> dataList) {
        act = context;
        this.dataList = dataList;
        // Shared loading options: picloaddefault for a null URI, picloaderror on failure, disk
        // caching, and RGB_565 bitmaps, which use 2 bytes per pixel instead of 4.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.picloaddefault);
        builder.showImageOnFail(R.drawable.picloaderror);
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();
    }

    @Override
    public int getCount() {
        if (dataList != null) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (dataList != null) {
            return dataList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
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
        // dataList is read without a null check; for a null list getCount returns 0, so the list
        // view requests no rows and this line is not reached.
        ImageBucket item = dataList.get(position);
        // Concatenating with an empty string turns the int count into text; passing the int itself
        // would make TextView treat it as a string resource id.
        holder.count.setText("" + item.mCount);
        holder.name.setText(item.mBucketName);
        // The selection mark is hidden on every row of this adapter.
        holder.selected.setVisibility(View.GONE);


        List<ImageItem> imageList = item.mImageList;
        // A bucket with a null or empty image list gets no thumbnail, and the image is cleared so
        // that a recycled row does not keep another bucket's picture.
        if (imageList != null && imageList.size() > 0) {
            String imageUri = item.mImageList.get(0).imagePath;
            holder.iv.setTag(imageUri);
            setBitmap(holder.iv, item);
        } else {
            holder.iv.setImageBitmap(null);
        }
        return convertView;
    }

    public class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView name;
        private TextView count;
    }

    private void setBitmap(ImageView iv, ImageBucket imageBucket) {
        // The placeholder is set first so that a recycled view shows it while the new image loads.
        iv.setImageResource(R.drawable.picloaddefault);
        String previewPath = imageBucket.mImageList.get(0).imagePath;
        String imageUri = null;
        if (previewPath != null) {
            imageUri = ImageDownloader.Scheme.FILE.wrap(previewPath);
        }
        if (imageUri != null) {
            ImageLoaderUtils.createImageLoader(act).displayImage(imageUri, iv, mOptions);
        }
    }

    public void setImageBucketList(List<ImageBucket> list) {
        dataList = list;
        notifyDataSetChanged();
    }
}
