/*
 * Shows a list of blog entries as themed rows. Each row has an avatar, a name, a rank, a
 * plain-text description and a subscribe or unsubscribe button. The constructor builds one set of
 * image-loading options that every row shares. getView reads each BlogInfoBo, loads its icon
 * asynchronously, and shows only the button that matches its subscription state. Both buttons
 * carry the row's BlogInfoBo as their tag and report to the single click listener passed in, which
 * must tell the item and the action apart from the view it receives. setDataAndNotifyChanged swaps
 * in a new list and redraws.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import cn.ralvonex.util.HtmlUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ProfileBlogInfoListAdapter extends BaseAdapter {
    
    private static final String TAG = ProfileBlogInfoListAdapter.class.getSimpleName();
    
    private Context mContext;
    private List<Entity> entities;
    private View.OnClickListener listener;
    private final DisplayImageOptions options;
    
    /**
     * The context is cast to Activity here, so any other Context throws ClassCastException. The
     * list is kept as given and must not be null, because getCount calls size on it directly.
     */
    public ProfileBlogInfoListAdapter(Context context, List<Entity> myBlogInfos, final View.OnClickListener listener) {
        this.mContext = context;
        this.entities = myBlogInfos;
        this.listener = listener;
        // The options cache images in memory and on disc and use RGB_565, which takes 2 bytes per
        // pixel against 4 for ARGB_8888. They show the theme's default icon while a download is
        // pending.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.showStubImage(StyleUtils.getDefaultMicrobbsIconRes(context));
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        // 手机分辨率
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }
    
    @Override
    public int getCount() {
        return entities.size();
    }
    
    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The element at this position must be a BlogInfoBo, or the cast fails.
        final BlogInfoBo bloginfo = (BlogInfoBo) getItem(position);
        View infoItemView;
        // A recycled row is reused as it is, and each child is looked up again with findViewById
        // on every call, so everything shown must be reset below.
        if (convertView == null) {
            infoItemView = View.inflate(mContext, R.layout.profile_blog_info_item, null);
        } else {
            infoItemView = convertView;
        }
        final ImageView avatarImg = (ImageView) infoItemView.findViewById(R.id.avatar);
        TextView blogNameView = (TextView) infoItemView.findViewById(R.id.blog_name);
        TextView blogRankView = (TextView) infoItemView.findViewById(R.id.blog_rank);
        TextView blogDescTitleView = (TextView) infoItemView.findViewById(R.id.blog_desc_title);
        TextView blogDescContentView = (TextView) infoItemView.findViewById(R.id.blog_desc_content);
        ImageView blogOptionOrder = (ImageView) infoItemView.findViewById(R.id.blog_status_order);
        ImageView blogOptionCancelOrder = (ImageView) infoItemView.findViewById(R.id.blog_status_cancel);
        blogOptionOrder.setClickable(true);
        blogOptionOrder.setOnClickListener(listener);
        blogOptionCancelOrder.setClickable(true);
        blogOptionCancelOrder.setOnClickListener(listener);
        // Because both buttons carry the same bean, the shared listener can find the row's blog
        // without knowing its position.
        blogOptionOrder.setTag(bloginfo);
        blogOptionCancelOrder.setTag(bloginfo);
        boolean isOrdered = bloginfo.isSubscribe();
        String imgUrl = bloginfo.getIconResUrl();
        int rank = bloginfo.getRank();
        String name = bloginfo.getName();
        String desc = bloginfo.getDes();
        // HTML is stripped only from a non-empty description, so a null or empty value reaches the
        // text view unchanged.
        if (!TextUtils.isEmpty(desc)) {
            desc = HtmlUtils.filterHtml(desc);
        }
        // Setting the default icon before loading clears whatever image a recycled row last
        // showed.
        avatarImg.setImageResource(StyleUtils.getDefaultBlogIconRes(mContext));
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoaderUtils.createImageLoader(mContext).displayImage(imgUrl, avatarImg, options, new ImageLoadingListener() {
                        
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Corners are rounded, with radius 4f, only for a non-null square
                            // bitmap. For example, a 120x120 result is rounded, while a 120x80 one
                            // stays as loaded.
                            if (loadedImage == null) {
                                return;
                            }
                            if (loadedImage.getWidth() != loadedImage.getHeight()) {
                                return;
                            }
                            BitmapUtils.setRoundedCornerBitmap(avatarImg, 4f);
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
        // Exactly one of the two buttons is visible: a subscribed blog shows the cancel button,
        // and any other blog shows the subscribe button.
        if (isOrdered) {
            blogOptionOrder.setVisibility(View.GONE);
            blogOptionCancelOrder.setVisibility(View.VISIBLE);
        } else {
            blogOptionOrder.setVisibility(View.VISIBLE);
            blogOptionCancelOrder.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(name)) {
            blogNameView.setText(name);
        }
        // A rank of 0 or below hides the rank view, but its text is still formatted from the rank,
        // so a rank of 0 is written into the string behind a hidden view.
        if (rank < 1) {
            blogRankView.setVisibility(View.GONE);
        } else {
            blogRankView.setVisibility(View.VISIBLE);
        }
        blogRankView.setText(mContext.getResources().getString(R.string.profile_blog_info_rank, rank));
        blogDescContentView.setText(desc);
        
        // Colours, dividers and backgrounds are applied again on every bind, so recycled rows
        // follow the current StyleUtils theme for this context.
        blogNameView.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        blogDescTitleView.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        blogRankView.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        blogDescContentView.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        infoItemView.findViewById(R.id.div1).setBackgroundResource(StyleUtils.getListDivRes(mContext));
        infoItemView.findViewById(R.id.div2).setBackgroundResource(StyleUtils.getListDivRes(mContext));
        infoItemView.findViewById(R.id.div3).setBackgroundResource(StyleUtils.getListDivRes(mContext));
        infoItemView.findViewById(R.id.mainlayout).setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        infoItemView.findViewById(R.id.item_layout).setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        return infoItemView;
    }
    
    /**
     * The list reference is replaced rather than copied, so later changes to the caller's list
     * show after the next notify.
     */
    public void setDataAndNotifyChanged(List<Entity> entities) {
        this.entities = entities;
        this.notifyDataSetChanged();
    }
    
}
