/*
 * Pager adapter built on InfinitePagerAdapter that shows one picture per RecommendQA and reports
 * taps by position to an OnViewClickListener. notifyDataSetChanged sets a counter so that the next
 * getItemPosition calls return POSITION_NONE. This makes the pager rebuild its pages instead of
 * keeping ones bound to old data.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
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

public class ResponderLoopScrollAdapter extends InfinitePagerAdapter {

    private static final String TAG = "ResponderLoopScrollAdapter";
    private final Context mContext;
    private final List<Entity> mList;
    private final DisplayImageOptions options;
    private ImageLoader imageLoader;
    private OnViewClickListener mListener;
    /**
     * Number of POSITION_NONE answers still pending after the last data change.
     */
    private int mClildCount;

    public ResponderLoopScrollAdapter(Context context, List<Entity> list, OnViewClickListener listener) {
        super();
        this.mContext = context;
        this.mList = list;
        mListener = listener;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        options = builder.build();
        imageLoader = ImageLoaderUtils.createImageLoader(mContext);

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // after a data change, force the pages to be recreated once per child
        if (mClildCount > 0) {
            mClildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        // Every entry is cast to RecommendQA, so the list must hold only that type.
        final RecommendQA recommendQA = (RecommendQA) mList.get(position);
        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_qa_loop, null);
            holder.imageView = (ImageView) view.findViewById(R.id.pic);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // The default picture is set first so a recycled page never shows the previous image, and
        // it stays when the URL is empty.
        holder.imageView.setImageResource(R.drawable.live_pre_default);
        String url = recommendQA.getPicUrl();
        if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImage(url, holder.imageView, options);
        }
        // A new listener is attached on each bind so a recycled page reports its current position
        // rather than the one it was first built for.
        view.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onClickNoDouble(View v) {
                mListener.onPrevViewClick(position);
            }
        });

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The counter is set before super so it is ready when the pager queries item positions
        // during the notification.
        mClildCount = getCount();
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView imageView;
    }

    public interface OnViewClickListener {
        void onPrevViewClick(int position);
    }
}
