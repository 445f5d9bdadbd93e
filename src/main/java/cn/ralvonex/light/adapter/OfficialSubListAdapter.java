/*
 * Shows a list of official subscription entries, each row with an icon, name, latest content
 * title, a new marker and a subscribe or unsubscribe button. The constructor fixes the image
 * loading options once. getView reuses rows through a ViewHolder kept in the row tag and rebinds
 * every field on each call, because a recycled row still holds the previous item's state. Both
 * buttons carry the bound item as their tag and share one caller-supplied click listener, which
 * reads the tag to know which entry was tapped. notifyDataSetChanged(List) swaps in a new list
 * before the list view refreshes.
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
import cn.ralvonex.light.bo.OfficialSubscribeBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.BitmapUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 官方订阅适配器
 */
public class OfficialSubListAdapter extends BaseAdapter {
    /**
     * Image loader settings shared by every row: memory and disk caching, the default icon as the
     * placeholder while loading, and RGB_565 decoding, which uses two bytes per pixel instead of
     * four.
     */
    private final DisplayImageOptions options;
    /**
     * Caller-supplied handler for both buttons; the clicked button's tag is the row's
     * OfficialSubscribeBo.
     */
    private final View.OnClickListener mOrderClickListener;
    private final Context mContext;
    /**
     * Backing data. Every element is cast to OfficialSubscribeBo in getView, and the list must be
     * non-null because getCount calls size on it.
     */
    private List<Entity> mList;

    public OfficialSubListAdapter(List<Entity> entities, Context context,
                                  View.OnClickListener orderPanelClickListener) {
        this.mList = entities;
        this.mContext = context;
        this.mOrderClickListener = orderPanelClickListener;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.showStubImage(StyleUtils.getDefaultNewMicrobbsIconRes(mContext));
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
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
     * Cached child views of one row, stored as the row's tag so findViewById runs only when a row
     * is first inflated.
     */
    static class ViewHolder {
        ImageView header;
        TextView headerText;
        TextView tvName;
        TextView tvLastestTitle;
        TextView orderPanel;
        TextView canclePanel;
        TextView tvNew;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.officialinfo_of_list_item, null);
            viewHolder.header = (ImageView) view.findViewById(R.id.blog_info_image);
            viewHolder.headerText = (TextView) view.findViewById(R.id.image_head_text);
            viewHolder.tvName = (TextView) view.findViewById(R.id.blog_info_name);
            viewHolder.tvLastestTitle = (TextView) view.findViewById(R.id.sub_lastest_content_title);
            viewHolder.tvNew = (TextView) view.findViewById(R.id.tv_new);
            viewHolder.orderPanel = (TextView) view.findViewById(R.id.txt_subscribe_text);
            viewHolder.canclePanel = (TextView) view.findViewById(R.id.txt_unsubscribe_text);
            // The subscribe button takes the width and height of the unsubscribe button's layout
            // params, so the two buttons, which replace each other, occupy the same space.
            ViewGroup.LayoutParams layoutParams = viewHolder.canclePanel.getLayoutParams();
            viewHolder.orderPanel.getLayoutParams().width = layoutParams.width;
            viewHolder.orderPanel.getLayoutParams().height = layoutParams.height;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        Entity entity = (Entity) getItem(position);

        OfficialSubscribeBo subscribe = (OfficialSubscribeBo) entity;
        // Both buttons get the item as their tag, so the shared listener can recover which entry
        // was tapped and which action was chosen.
        viewHolder.orderPanel.setTag(subscribe);
        viewHolder.canclePanel.setTag(subscribe);
        viewHolder.orderPanel.setOnClickListener(mOrderClickListener);
        viewHolder.canclePanel.setOnClickListener(mOrderClickListener);

        String name = subscribe.getName();
        String imageUrl = subscribe.getImageUrl();
        boolean isSubscribe = subscribe.getSubscribe();

        viewHolder.tvName.setText(name);
        String content = subscribe.getLatestContentTitle();
        viewHolder.tvLastestTitle.setText(content);
        // Icon, new marker and fallback letter are reset first because this row may be recycled
        // from another entry. The new marker is then shown only when getIsNew returns 1.
        viewHolder.header.setImageResource(StyleUtils.getDefaultNewMicrobbsIconRes(mContext));
        viewHolder.tvNew.setVisibility(View.GONE);
        if (subscribe.getIsNew() == 1) {
            viewHolder.tvNew.setVisibility(View.VISIBLE);
        }
        viewHolder.headerText.setText(null);
        BitmapUtils.setRoundedCornerBitmap(viewHolder.header, 6);
        // 设置图标
        if (!TextUtils.isEmpty(imageUrl)) {
            // With a URL the loader fetches the icon. On failure the first character of the name
            // is shown over the icon area, so a name of Weather shows W. A successful non-null
            // bitmap clears that letter again.
            ImageLoaderUtils.createImageLoader(mContext).displayImage(imageUrl, viewHolder.header,
                    options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // 图片加载失败，显示用户昵称首个字符
                            if (!TextUtils.isEmpty(name)) {
                                String headerText = name.charAt(0) + "";
                                viewHolder.headerText.setText(headerText);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                viewHolder.headerText.setText(null);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        } else {
            // 图片取不到URL，显示用户昵称首个字符
            if (!TextUtils.isEmpty(name)) {
                String headerText = name.charAt(0) + "";
                viewHolder.headerText.setText(headerText);
            }
        }

        // Entries whose name equals the wonderful_activities string resource show neither button.
        // All others show unsubscribe when already subscribed and subscribe otherwise.
        String showName = mContext.getResources().getString(R.string.wonderful_activities);
        // 如果是精彩活动
        if (showName.equals(name)) {
            viewHolder.orderPanel.setVisibility(View.GONE);
            viewHolder.canclePanel.setVisibility(View.GONE);
        } else {
            if (isSubscribe) {
                viewHolder.orderPanel.setVisibility(View.GONE);
                viewHolder.canclePanel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.orderPanel.setVisibility(View.VISIBLE);
                viewHolder.canclePanel.setVisibility(View.GONE);
            }
        }

        // Name color, divider and row background come from StyleUtils on each bind, so rows follow
        // the current day or night style.
        viewHolder.tvName.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        view.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

        return view;
    }

    /**
     * Replaces the backing list with the given raw list, then lets BaseAdapter notify observers so
     * the list view redraws from the new data.
     */
    public void notifyDataSetChanged(List list) {
        this.mList = list;
        super.notifyDataSetChanged();
    }
}
