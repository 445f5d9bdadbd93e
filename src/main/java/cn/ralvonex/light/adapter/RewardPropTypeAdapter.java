/*
 * Builds grid cells for reward props in one of two layouts, chosen once by the PropType given to
 * the constructor. NOTE cells show an icon, name, price and a frame that turns orange for the
 * selected prop; LIVE cells show an icon, price and a combo marker, with the orange frame on the
 * whole cell. Only entries that are DaoJuBo are filled in; any other Entity gets an empty freshly
 * inflated cell, or the recycled view returned as it is. Remote icons go through one ImageLoader
 * with shared display options. The selection is kept as a prop id, and setSeclection does not
 * refresh, so the caller must call notifyDataSetChanged for the grid to redraw.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.DaoJuBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RewardPropTypeAdapter extends BaseAdapter {

    private final PropType propType;

    private final ImageLoader imageLoader;

    private final Context context;

    private final ArrayList<Entity> list;

    private final DisplayImageOptions options;

    /**
     * -1 stands for no selection; a cell is framed only when its prop id equals this value.
     */
    private int selectedPropId = -1;

    public enum PropType {
        NOTE, LIVE
    }

    public RewardPropTypeAdapter(Context ctx, ArrayList<Entity> daojuList, PropType prop) {
        this.context = ctx;
        this.list = daojuList;
        // Shows one drawable while an icon loads and another if loading fails, keeps loaded images
        // in memory, and decodes them as RGB_565, two bytes per pixel instead of four for
        // ARGB_8888.
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.picloaddefault);
        builder.showImageOnFail(R.drawable.picloaderror);
        builder.cacheInMemory();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        imageLoader = ImageLoaderUtils.createImageLoader(ctx);
        this.propType = prop;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so getView, which reads the list without a check, is never
        // reached for it.
        return list != null ? list.size() : 0;
    }

    public List<Entity> getDaoJuList() {
        return list;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Entity bo = list.get(position);
        View view = convertView;
        // The layout depends only on propType, so every cell in one adapter uses the same holder
        // class, and the tag cast on recycled views holds.
        switch (propType) {
        case NOTE:
            view = getNotePropView(convertView, bo);
            break;
        case LIVE:
            view = getLivePropView(convertView, bo);
            break;
        default:
            break;
        }
        return view;
    }

    class ViewHolder {
        ImageView image;
        View bgView;
        TextView name;
        TextView price;
    }

    class LiveViewHolder {
        ImageView image;
        TextView price;
        ImageView continueIcon;
    }

    private View getNotePropView(View convertView, Entity entity) {
        // Any other entity leaves the cell unfilled; a fresh cell is still inflated with its holder.
        if (entity instanceof DaoJuBo) {
            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                view = View.inflate(context, R.layout.rewardproptype_grid_item_note, null);
                holder = new ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.photo);
                holder.bgView = view.findViewById(R.id.photo_bg);
                holder.name = (TextView) view.findViewById(R.id.text1);
                holder.price = (TextView) view.findViewById(R.id.text2);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            DaoJuBo prop = (DaoJuBo) entity;

            // 属性值的UI设置
            if (prop.isFen()) {
                holder.image.setImageResource(prop.getIconResId());
                String fenValue = WidgetUtils.removeDotZeroForDoubleStr(String.valueOf(prop.getPrice()));
                setPrice(holder, fenValue, R.string.ralvonex_fen_unit);
            } else {
                setBitmap(holder.image, prop.getMobileIconURL());
                String beiValue = WidgetUtils.removeDotZeroForDoubleStr(String.valueOf(prop.getPrice() / 100.0));
                setPrice(holder, beiValue, R.string.reward_price_bei);
            }

            holder.name.setText(prop.getPropName());

            // 设置选择状态的UI
            if (selectedPropId == prop.getPropId()) {
                holder.bgView.setBackgroundResource(R.drawable.bg_reward_orange_round_rect_shape);
            } else {
                // StyleUtils chooses between the two gray frame drawables.
                int resid = StyleUtils.getColorOrDrawable(context, R.drawable.bg_reward_gray_round_rect_night_shape,
                        R.drawable.bg_reward_gray_round_rect_shape);
                holder.bgView.setBackgroundResource(resid);
            }

            holder.price.setTextColor(StyleUtils.getColor(context, R.color.rewardtext_night, R.color.reward_price));
            holder.name.setTextColor(StyleUtils.getColor(context, R.color.reward_name_night, R.color.rewardtext_black));
            int resid = StyleUtils.getColorOrDrawable(context, R.drawable.rewardsetting_gridview_item_night_selector,
                    R.drawable.rewardsetting_gridview_item_selector);
            view.setBackgroundResource(resid);
            return view;
        }
        // A non-DaoJuBo entry still needs a view with a ViewHolder tag, so a later DaoJuBo bound
        // to the recycled cell can read its holder.
        if (convertView == null) {
            View view = View.inflate(context, R.layout.rewardproptype_grid_item_note, null);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.photo);
            holder.bgView = view.findViewById(R.id.photo_bg);
            holder.name = (TextView) view.findViewById(R.id.text1);
            holder.price = (TextView) view.findViewById(R.id.text2);
            view.setTag(holder);
            return view;
        }
        return convertView;
    }

    private View getLivePropView(final View convertView, final Entity bo) {
        if (bo instanceof DaoJuBo) {
            View view = null;
            LiveViewHolder holder = null;
            if (convertView == null) {
                view = View.inflate(context, R.layout.rewardproptype_grid_item, null);
                holder = new LiveViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.photo);
                holder.price = (TextView) view.findViewById(R.id.text2);
                holder.continueIcon = (ImageView) view.findViewById(R.id.continue_img);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (LiveViewHolder) view.getTag();
            }

            DaoJuBo prop = (DaoJuBo) bo;
            setBitmap(holder.image, prop.getMobileIconURL());
            // Live cells always use the divided price, with no unit text, so 1200 gives the string
            // "12.0" before formatting.
            String beiValue = WidgetUtils.removeDotZeroForDoubleStr(String.valueOf(prop.getPrice() / 100.0));
            holder.price.setText(beiValue);
            // Unselected cells get the transcolor background on each bind, which clears the orange
            // frame left on a recycled cell.
            if (selectedPropId == prop.getPropId()) {
                view.setBackgroundResource(R.drawable.bg_reward_orange_round_rect_shape);
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.transcolor));
            }
            // The combo marker appears only for props whose isCombo is true.
            holder.continueIcon.setVisibility(prop.isCombo() ? View.VISIBLE : View.GONE);
            // Casts the context to Activity, so in LIVE mode the adapter must be built with an
            // Activity; in landscape the cell gets a larger minimum height.
            if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                view.setMinimumHeight(context.getResources().getDimensionPixelOffset(R.dimen.view_live_reward_window_item_height_land));
            }
            return view;
        }
        if (convertView == null) {
            View view = View.inflate(context, R.layout.rewardproptype_grid_item, null);
            LiveViewHolder holder = new LiveViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.photo);
            holder.price = (TextView) view.findViewById(R.id.text2);
            holder.continueIcon = (ImageView) view.findViewById(R.id.continue_img);
            view.setTag(holder);
            return view;
        }
        return convertView;
    }

    private void setBitmap(ImageView img, String url) {
        // Loads asynchronously with the shared options, so the placeholder shows until the image
        // arrives.
        imageLoader.displayImage(url, img, options);
    }

    // 设置价格值
    private void setPrice(ViewHolder holder, String price, int stringId) {
        // The formatted price is inserted into the given string resource as its format argument.
        String priceString = context.getString(stringId, price);
        holder.price.setText(priceString);
    }

    /**
     * Stores the id only; the grid redraws the frames after the next notifyDataSetChanged.
     */
    public void setSeclection(int propId) {
        selectedPropId = propId;
    }
}
