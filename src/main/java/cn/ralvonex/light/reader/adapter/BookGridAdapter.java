/*
 * Shows a list of BookSummary entries as a three-column grid of cover images with titles, one
 * item_bookstore_grid cell each. onBindViewHolder places each cover left, centered or right inside
 * its cell by position, sets the title, loads the cover through Glide and wires a click that hands
 * the item to the IBookItemClick set by setBookGridAdapterClick. The list reference is shared with
 * the caller and swapped whole by refreshData.
 */
package cn.ralvonex.light.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.utils.GlideUtils;
import cn.ralvonex.light.reader.view.glide.GlideRoundTransform;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.List;

public class BookGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 上下文
    private Context context;
    /**
     * Rows shown in order; getItemCount and every bind read it directly, so it must not be null.
     */
    private List<BookSummary> data;
    /**
     * Receives clicked items; it has to be set before the first click, because onClick calls it
     * without a check.
     */
    private IBookItemClick storeModuleItemClick;


    public BookGridAdapter(Context context, List<BookSummary> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NormalItemViewHolder itemHolder = (NormalItemViewHolder) holder;
        // Column within a row of three: position 7 gives 7 % 3 = 1, so that cover is centered.
        int left = position % 3;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.ivBookImg.getLayoutParams();
        // All three rules are cleared first because holders are recycled; a view bound at position
        // 0 and reused at 1 would otherwise keep ALIGN_PARENT_LEFT beside CENTER_HORIZONTAL.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        switch (left) {
            case 0:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 1:
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 2:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                break;
        }
        itemHolder.ivBookImg.setLayoutParams(layoutParams);
        itemHolder.tvBookName.setText(data.get(position).getBooktitle());
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; the item is looked up in whatever
                // list data holds when tapped.
                storeModuleItemClick.onStoreModuleItemClick(data.get(position));
            }
        });
        DrawableRequestBuilder request = Glide.with(context).load(GlideUtils.getReferValidUrl(data.get(position).getPicname()));
        // Crop to the view first, then round the result, so the rounding applies to the cropped
        // image.
        request.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new GlideRoundTransform(context, 6));
        request.crossFade(100);
        request.into(itemHolder.ivBookImg);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bookstore_grid, parent, false));
    }


    public void refreshData(List<BookSummary> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    class NormalItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView ivBookImg;
        TextView tvBookName;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvBookName = (TextView) itemView.findViewById(R.id.tv_book_name);
            ivBookImg = (ImageView) itemView.findViewById(R.id.iv_book_img);
        }
    }


    public interface IBookItemClick {

        void onStoreModuleItemClick(BookSummary data);

    }

    public void setBookGridAdapterClick(IBookItemClick storeModuleItemClick) {
        this.storeModuleItemClick = storeModuleItemClick;
    }


}
