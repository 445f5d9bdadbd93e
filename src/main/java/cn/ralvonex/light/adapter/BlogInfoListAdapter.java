/*
 * Feeds a list of blog rows, each with a name, an icon loaded from a URL, and a subscribe panel
 * and a cancel panel of which only one is shown. The isManage flag, read on every getView call,
 * chooses between the manage layout and the normal one. Both panels carry the row's BlogInfoBo as
 * their tag and share one click listener passed in from outside, so that listener can tell which
 * entry was tapped. Every list entry must be a BlogInfoBo.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.BitmapUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BlogInfoListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Entity> mList;
    private boolean isManage = false;
    private final View.OnClickListener mOrderClickListener;
    /**
     * Built once in the constructor: shows the theme's default blog icon while loading, caches in
     * memory and on disc, and decodes as RGB_565.
     */
    private final DisplayImageOptions options;

    public BlogInfoListAdapter(List<Entity> list, Context context, View.OnClickListener orderClickListener) {
        this.mList = list;
        this.mContext = context;
        this.mOrderClickListener = orderClickListener;
        DisplayImageOptions.Builder oBuilder = new DisplayImageOptions.Builder();
        oBuilder.cacheInMemory();
        oBuilder.showStubImage(StyleUtils.getDefaultBlogIconRes(context));
        oBuilder.cacheOnDisc();
        oBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        options = oBuilder.build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps in a new backing list, then notifies observers so every row is rebuilt from it.
     */
    public void notifyDataSetChanged(List list) {
        this.mList = list;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BlogInfoBo item = (BlogInfoBo) getItem(position);
        View v;
        // Each call inflates a fresh row, choosing the layout from the current isManage value.
        if (isManage) {
            v = android.view.View.inflate(mContext, R.layout.manage_bloginfo_of_list_item, null);
        } else {
            v = android.view.View.inflate(mContext, R.layout.bloginfo_of_list_item, null);
        }

        final ImageView headImage = (ImageView) v.findViewById(R.id.blog_info_image);
        TextView nameText = (TextView) v.findViewById(R.id.blog_info_name);
        View orderPanel = v.findViewById(R.id.order_blog_panel);
        View cancelPanel = v.findViewById(R.id.order_blog_cancle_panel);
        
        orderPanel.setTag(item);
        cancelPanel.setTag(item);
        
        orderPanel.setOnClickListener(mOrderClickListener);
        cancelPanel.setOnClickListener(mOrderClickListener);

        String name = item.getName();
        String imageUrl = item.getIconResUrl();
        boolean isOrder = item.isSubscribe();
        nameText.setText(name);
        // The default icon is set and rounded first, so the row is complete when the URL is empty
        // or the download has not arrived yet.
        headImage.setImageResource(StyleUtils.getDefaultBlogIconRes(mContext));
        BitmapUtils.setRoundedCornerBitmap(headImage, 6);

        // An empty or null URL skips loading and leaves the default icon in place.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
            imageLoader.displayImage(imageUrl, headImage, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Rounding is applied again only for square results: a 120x120 bitmap is
                    // rounded again, while a 120x80 one keeps what the loader drew.
                    if(loadedImage != null){
                        if(loadedImage.getWidth() == loadedImage.getHeight()){
                            BitmapUtils.setRoundedCornerBitmap(headImage, 6);
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

            });
        }
        // A subscribed entry shows only the cancel panel and an unsubscribed one only the order
        // panel, so exactly one visible panel per row reaches the shared listener.
        if (isOrder) {
            orderPanel.setVisibility(View.GONE);
            cancelPanel.setVisibility(View.VISIBLE);
        } else {
            orderPanel.setVisibility(View.VISIBLE);
            cancelPanel.setVisibility(View.GONE);
        }
        
        nameText.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        
        v.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(this.mContext));
        v.setBackgroundResource(StyleUtils.getListItemBgRes(this.mContext));
        return v;
    }

    public boolean isManage() {
        return isManage;
    }

    /**
     * Only stores the flag; rows switch layout the next time getView runs, for example after
     * notifyDataSetChanged.
     */
    public void setManage(boolean isManage) {
        this.isManage = isManage;
    }
}
