/*
 * Feeds a looping pager with one picture page per RecommendQA entry, loading each picture from its
 * URL and reporting page taps by position through OnViewClickListener. notifyDataSetChanged and
 * getItemPosition work as a pair. The first sets a counter from getCount(), and the second then
 * answers POSITION_NONE that many times, so the pager rebuilds its pages instead of keeping old
 * ones.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RecommendQA;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.OnClickNoDoubleListener;
import cn.ralvonex.light.widget.InfinitePagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 轮播适配器
 */
public class QALoopScrollAdapter extends InfinitePagerAdapter {

    private static final String TAG = "QALoopScrollAdapter";
    private final Context mContext;
    private final List<Entity> mList;
    private OnViewClickListener mListener;
    private int mClildCount;
    private ImageLoader imageLoader;
    private final DisplayImageOptions options;
    /**
     * item点击事件
     */
    public interface OnViewClickListener {
        /**
         * item点击事件
         * @param position 位置
         */
        void onPrevViewClick(int position);
    }

    public QALoopScrollAdapter(Context context, List<Entity> list, OnViewClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.showStubImage(R.drawable.live_pre_default);
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        imageLoader = ImageLoaderUtils.createImageLoader(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Each call uses up one unit of mClildCount. For example, if getCount() returned 3 at the last
     * notifyDataSetChanged, the next three calls return POSITION_NONE and the fourth defers to the
     * superclass.
     */
    public int getItemPosition(Object object) {
        if (mClildCount > 0) {
            mClildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public View getView(int position, View convertView, ViewGroup container) {
        RecommendQA qa = (RecommendQA) mList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_qa_loop, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Setting the placeholder first keeps a recycled page from showing its previous picture
        // while the new one downloads. An empty URL leaves the placeholder in place.
        viewHolder.imageView.setImageResource(R.drawable.live_pre_default);
        String picUrl = qa.getPicUrl();
        if (!TextUtils.isEmpty(picUrl)) {
            imageLoader.displayImage(picUrl, viewHolder.imageView, options);
        }

        // A new listener is attached on each bind, so a recycled view reports the position it now
        // shows.
        convertView.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onClickNoDouble(View view) {
                mListener.onPrevViewClick(position);
            }
        });
        return convertView;
    }

    @Override public void notifyDataSetChanged() {
        // The counter must be set before the superclass notifies, because the pager refresh that
        // follows asks getItemPosition about its pages.
        mClildCount = getCount();
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView imageView;
    }
}
