/*
 * Renders expert entries with an avatar, a name, an optional remark line and either a priced quiz
 * button or a no-price button. Both buttons and the quiz container share one click listener
 * supplied by the caller. On each bind the buttons are tagged with the current
 * RespondentSubscribeBo so the listener can read the entry. Image options are built once in the
 * constructor, and the backing list can be swapped through notifyDataSetChanged(List).
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RespondentSubscribeBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.BitmapUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 答主列表的Adapter
 */
public class RespondentListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Built once and shared by every row: memory and disk caching, a theme stub image while
     * loading, and RGB_565 bitmaps, which use half the memory of ARGB_8888.
     */
    private final DisplayImageOptions options;
    private final View.OnClickListener mQustionClickListener;
    /**
     * Not final because notifyDataSetChanged(List) replaces it.
     */
    private List<Entity> mList;

    public RespondentListAdapter(List<Entity> list, Context context, View.OnClickListener onQustionClickListener) {
        this.mList = list;
        this.mContext = context;
        this.mQustionClickListener = onQustionClickListener;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.showStubImage(StyleUtils.getDefaultNewMicrobbsIconRes(context));
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        options = builder.build();

    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reaches this only for positions below getCount, which is 0 when mList is null.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.respontent_of_list_item, null);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.info_name);
            holder.title = (TextView) view.findViewById(R.id.sub_content_title);
            holder.quizBtn = (TextView) view.findViewById(R.id.quiz_tv);
            holder.money = (TextView) view.findViewById(R.id.money_tv);
            holder.nomoneybtn = (TextView) view.findViewById(R.id.quiz_tv_no_money);
            holder.quizContainer = (LinearLayout) view.findViewById(R.id.quzi_layout);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();

        }

        RespondentSubscribeBo respondentSubscribeBo = (RespondentSubscribeBo) getItem(position);
        // Listeners are set on every bind; the same listener instance serves all rows, so the
        // entry is told apart by the view's tag.
        holder.quizBtn.setOnClickListener(mQustionClickListener);
        holder.nomoneybtn.setOnClickListener(mQustionClickListener);
        holder.quizContainer.setOnClickListener(mQustionClickListener);

        if (respondentSubscribeBo != null) {
            // Tags are reset each bind so a recycled button points at the current entry.
            holder.quizBtn.setTag(respondentSubscribeBo);
            holder.nomoneybtn.setTag(respondentSubscribeBo);
            String remark = respondentSubscribeBo.getRemark();
            String name = respondentSubscribeBo.getExpertName();
            String url = respondentSubscribeBo.getExpertPic();
            // The price is truncated to an int: 9.9 shows as 9, and 0.5 becomes 0, which selects
            // the no-price button.
            int money = (int) (respondentSubscribeBo.getPrice());

            holder.name.setText(name);
            // Both branches set the top margin, 26 px without a remark and 4 px with one, because
            // a recycled row's layout params keep the previous row's value.
            if (TextUtils.isEmpty(remark)) {
                holder.title.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
                params.setMargins(0, 26, 0, 0);
                holder.name.setLayoutParams(params);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(remark);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
                params.setMargins(0, 4, 0, 0);
                holder.name.setLayoutParams(params);
            }
            if (money != 0) {
                holder.money.setVisibility(View.VISIBLE);
                holder.money.setText(mContext.getString(R.string.question_price, money));
                holder.quizBtn.setVisibility(View.VISIBLE);
                holder.nomoneybtn.setVisibility(View.GONE);
            } else {
                holder.money.setVisibility(View.GONE);
                holder.quizBtn.setVisibility(View.GONE);
                holder.nomoneybtn.setVisibility(View.VISIBLE);
            }
            // The default icon is set before loading so a recycled row does not show the old
            // picture while loading or when the URL is empty; corners are rounded with radius 6.
            holder.avatar.setImageResource(StyleUtils.getDefaultNewMicrobbsIconRes(mContext));
            BitmapUtils.setRoundedCornerBitmap(holder.avatar, 6f);
            if (!TextUtils.isEmpty(url)) {
                // An image loader is obtained on each bind through ImageLoaderUtils and uses the
                // shared options.
                ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
                imageLoader.displayImage(url, holder.avatar, options, null);
            }
        }
        // Theme colors and backgrounds are applied outside the null check, so even a null entry
        // gets the current style.
        holder.name.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        view.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));


        return view;
    }

    /**
     * Swaps the list reference (a raw List) and then notifies, so the next getCount and getView
     * read the new list.
     */
    public void notifyDataSetChanged(List list) {
        this.mList = list;
        super.notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and reused on every
     * rebind.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView title;
        TextView quizBtn;
        TextView nomoneybtn;
        TextView money;

        LinearLayout quizContainer;
    }
}
