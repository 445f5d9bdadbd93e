/*
 * Supplies a gallery with image items that repeat almost endlessly: the count is inflated, and
 * each position wraps onto the real list by modulo. Images load from each item's URL through an
 * image loader. The display options are set once in the constructor with memory and disk caching,
 * a placeholder drawable and RGB_565 bitmaps.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.view.AdGalleryItem;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**图片切换适配器
 */
public class AdGalleryAdapter<K extends AdGalleryItem> extends BaseAdapter {
    private ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions options;
    private final List<K> enyitys;
    private final Context mContext;
    private final ImageSize imageSize;

    public AdGalleryAdapter(Context context, List<K> entities, ImageSize imageSize) {
        this.enyitys = entities;
        this.mContext = context;
        this.imageSize=imageSize;
        // The display options are built once and reused for every row; RGB_565 stores two bytes
        // per pixel instead of four.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.showImageOnLoading(R.drawable.bg_hotarticle);
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options=builder.build();
        imageLoader= ImageLoaderUtils.createImageLoader(context);
    }

    @Override
    public int getCount() {
        int size = enyitys.size();
        // Returns the largest multiple of size that is not above Integer.MAX_VALUE, so position %
        // size runs through whole rounds without overflow. With 3 items: 3 * 715827882 =
        // 2147483646. An empty list gives 0.
        return size == 0 ? size : size * (Integer.MAX_VALUE / size);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The modulo maps each inflated position onto a real item; with 3 items, position 4 maps
        // to item 1.
        AdGalleryItem item = enyitys.get(position % enyitys.size());
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adgallery_image, null);
            holder.imageview = (ImageView) view.findViewById(R.id.gallery_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // An optional fixed size overrides the image view's layout size on every bind.
        if (imageSize != null) {
            ViewGroup.LayoutParams lp = holder.imageview.getLayoutParams();
            lp.width = imageSize.getWidth();
            lp.height = imageSize.getHeight();
            holder.imageview.setLayoutParams(lp);
        }
        // The placeholder is set before loading so that a recycled view does not keep the previous
        // item's image while the new one loads; an empty URL leaves only the placeholder.
        holder.imageview.setImageResource(R.drawable.bg_hotarticle);
        String url = item.getUrl();
        if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImage(url, holder.imageview, options);
        }
        return view;
    }

    class ViewHolder {
        ImageView imageview;
    }
}
