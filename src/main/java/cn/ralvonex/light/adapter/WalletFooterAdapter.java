/*
 * Feeds the wallet page's module list. Each ExpandMoreItem becomes a row inflated from
 * wallet_main_footer_item. The row shows the item's name and either a bundled drawable or an icon
 * fetched by URL through the image loader. getView recycles rows through ViewHolder, so every
 * visual property it sets has to be set again for each position. A configuration read once in the
 * constructor decides whether the shares entry shows its new-message badge. The row's position in
 * the list decides which of its two divider views show.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.ExpandMoreItem;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.util.StyleUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 钱包页面中模块的适配
 */

public class WalletFooterAdapter extends BaseAdapter {

    /**
     * Read once from ApplicationController in the constructor. It is consulted only for the
     * first-visit flag of the shares entry.
     */
    private ConfigurationEx mConfiguration;

    private Context context;

    private List<ExpandMoreItem> list;

    public WalletFooterAdapter(Context context, List<ExpandMoreItem> list) {
        this.context = context;
        this.list = list;
        mConfiguration = ApplicationController.getConfiguration(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the framework never calls getItem or getView for it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered. The holder stored as the tag saves the
        // findViewById lookups on later binds of the same view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.wallet_main_footer_item, null);
            holder = new ViewHolder();
            holder.icon_iv = convertView.findViewById(R.id.icon_iv);
            holder.title_tv = convertView.findViewById(R.id.title_tv);
            holder.imageViewNewMsg = convertView.findViewById(R.id.imageViewNewMsg);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.divider_hor = convertView.findViewById(R.id.divider_hor);
            holder.item_rl = convertView.findViewById(R.id.item_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item_rl.setBackgroundResource(StyleUtils.getListItemBgRes(context));
        String title = list.get(position).getName();
        if (!TextUtils.isEmpty(title)) {
            holder.title_tv.setText(title);
            holder.title_tv.setTextColor(context.getResources().getColor(StyleUtils.getCommenColor00000(context)));
        }

        // Local items supply a drawable resource id, where 0 leaves the image view as it is.
        // Network items take the icon URL from their find module instead.
        if (!list.get(position).isIconFromNet()) {
            int ico = list.get(position).getDrawableResId();
            if (ico != 0) {
                holder.icon_iv.setImageResource(ico);
            }

        } else {
            String icoUrl = list.get(position).getFindModule().getIconUrl();

            // The options cache the bitmap in memory and on disc. RGB_565 stores two bytes per
            // pixel instead of four, so an icon takes half the memory at the cost of transparency.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory();
            builder.cacheOnDisc();
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            DisplayImageOptions displayOptions = builder.build();
            // Every callback of the listener has an empty body, so loading start, failure,
            // completion or cancellation change nothing else in the row.
            ImageLoaderUtils.createImageLoader(context).displayImage(icoUrl, holder.icon_iv, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        // 判断是否是股票条目
        if (context.getString(R.string.wallet_list_shares).equals(title)) {
            // The badge shows only on the row whose title equals the wallet_list_shares string,
            // and only while the FirstVisitStock flag reports a first visit. A null title never
            // matches, so that row's badge is hidden.
            if (mConfiguration.isFirstVisitPage("FirstVisitStock")) {
                holder.imageViewNewMsg.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewNewMsg.setVisibility(View.GONE);
            }
        } else {
            holder.imageViewNewMsg.setVisibility(View.GONE);
        }

        // Divider colors are reapplied on each bind, so recycled rows follow the current style.
        holder.divider.setBackgroundResource(StyleUtils.getDialogDivColorRes(context));
        holder.divider_hor.setBackgroundResource(StyleUtils.getDialogDivColorRes(context));
        //根据实际UI展示的效果，对条目的分割线做重新设置
        if (position % 2 == 0 && list.size() - position > 2) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider_hor.setVisibility(View.VISIBLE);
        }

        if (position % 2 == 1 && list.size() - position > 2) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider_hor.setVisibility(View.GONE);
        }

        if (position % 2 == 0 && list.size() - position <= 2) {
            holder.divider.setVisibility(View.GONE);
            holder.divider_hor.setVisibility(View.VISIBLE);
        }

        if (position % 2 == 1 && list.size() - position <= 2) {
            holder.divider.setVisibility(View.GONE);
            holder.divider_hor.setVisibility(View.GONE);
        }

        return convertView;
    }


    class ViewHolder {

        TextView title_tv;

        ImageView icon_iv;

        ImageView imageViewNewMsg;

        View divider;
        View divider_hor;

        /**
         * Root of the row; its background is set from StyleUtils on every bind.
         */
        RelativeLayout item_rl;

    }

}
