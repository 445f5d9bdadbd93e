/*
 * Supplies image pages of recommended lives to an infinite pager, loading each RecommendLive's
 * picture URL with Universal Image Loader. The options and the loader are built once in the
 * constructor and reused for every page. notifyDataSetChanged and getItemPosition share
 * mClildCount, so a data change forces the pager to rebuild its pages. Clicks report the page
 * position to the OnViewClickListener.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RecommendLive;
import cn.ralvonex.light.module.OnClickNoDoubleListener;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.InfinitePagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LiveLoopScrollAdapter extends InfinitePagerAdapter {

    private static final String TAG = "LiveLoopScrollAdapter";

    private final Context mContext;
    private final List<Entity> mList;
    private OnViewClickListener mListener;
    private ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public LiveLoopScrollAdapter(Context context, List<Entity> list, final OnViewClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
        // Images are cached in memory and on disk as RGB_565, and live_pre_default is shown while
        // a picture downloads.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.showImageOnLoading(R.drawable.live_pre_default);
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        imageLoader = ImageLoaderUtils.createImageLoader(context);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Counts down the getItemPosition calls that still return POSITION_NONE after
     * notifyDataSetChanged.
     */
    private int mClildCount;

    @Override
    public int getItemPosition(Object object) {
        // With a count of 2, two calls return POSITION_NONE and then the superclass decides.
        if (mClildCount > 0) {
            mClildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every item must be a RecommendLive, otherwise this cast throws ClassCastException.
        RecommendLive recommendLive = (RecommendLive) mList.get(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_live_loop, null);
            holder.imageView = (ImageView) view.findViewById(R.id.pic);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Reset before loading so that a recycled page never shows the previous picture; an empty
        // URL leaves this image in place.
        holder.imageView.setImageResource(R.drawable.bg_hotarticle);
        if (!TextUtils.isEmpty(recommendLive.getPicUrl())) {
            imageLoader.displayImage(recommendLive.getPicUrl(), holder.imageView, options);
        }


        view.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onClickNoDouble(View v) {
                // Reports the same position that was used to read mList, so a listener can index
                // the list with it.
                mListener.onPrevViewClick(position);
            }
        });

        return view;
    }

    static class ViewHolder {
        ImageView imageView;
        CircleImageView icon_first;
        CircleImageView icon_second;
        CircleImageView icon_third;
        TextView title;
        TextView desc;
        View layoutView;
        View lineView;

    }

    public interface OnViewClickListener {
        void onPrevViewClick(int position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before the superclass call, which leads the pager to ask getItemPosition about its
        // pages.
        this.mClildCount = getCount();
        super.notifyDataSetChanged();
    }
}
