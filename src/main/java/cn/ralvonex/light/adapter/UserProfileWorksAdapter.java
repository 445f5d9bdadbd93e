/*
 * Binds a list of entities to grid cells that show a cover image, a title and a click count, one
 * cell per entry. The constructor builds image options and a loader once, and every getView call
 * reuses them. getView recycles cells through a holder kept in each cell's tag. A cell whose entry
 * is the account-list type gets that entry's data. It also gets a delete icon that opens a web
 * page for the item, but only when the logged-in user's id equals the userId given at
 * construction.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.user.LoginUserManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserProfileWorksAdapter extends BaseAdapter {

    private final Context mContext;
    private final Configuration mConfiguration;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private List<Entity> list;
    /**
     * The profile owner's id, compared with the logged-in user's id to decide whether delete icons
     * show.
     */
    private int userId;

    public UserProfileWorksAdapter(Context context, List<Entity> list, int userId) {
        this.mContext = context;
        this.list = list;
        this.userId = userId;
        mConfiguration = ApplicationController.getConfiguration(mContext);
        // The same placeholder colour covers an empty URI, loading and failure, so a cover slot
        // always shows something. RGB_565 uses two bytes per pixel instead of four and gives up
        // alpha.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(context.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnLoading(mContext.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnFail(mContext.getResources().getDrawable(R.color.color_c6cacc));
        builder.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);

        mOptions = builder.build();
        mImageLoader = ImageLoaderUtils.createImageLoader(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only a null list gives null here; a position outside a non-null list throws from
        // List.get.
        return list != null ? list.get(position) : null;
    }

    public List<Entity> getList() {
        return list;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when setList replaces the list or
        // entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its child views are looked up once; a recycled cell reuses
        // the holder stored in its tag.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_grid_works, null);
            holder = new ViewHolder();
            holder.mIvCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.mUserName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.mCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.mIvDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.mIvVideo = (ImageView) convertView.findViewById(R.id.iv_video);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cover resets to the placeholder first, so a recycled cell does not show the previous
        // item's cover while the new one loads.
        holder.mIvCover.setImageDrawable(mContext.getResources().getDrawable(R.color.color_c6cacc));
        Entity entity = list.get(position);
        if ((null != entity) && (entity instanceof RalvonexAccountListInfoBo)) {
            final RalvonexAccountListInfoBo ralvonexAccountListInfoBo = (RalvonexAccountListInfoBo) entity;

            mImageLoader.displayImage(ralvonexAccountListInfoBo.getThumbUrl(), holder.mIvCover, mOptions);
            holder.mUserName.setText(ralvonexAccountListInfoBo.getTitle());
            holder.mCount.setText(String.valueOf(ralvonexAccountListInfoBo.getClickNum()));

            // Only the owner of the profile may delete works
            if (LoginUserManager.getLoginedUserId(mConfiguration) == userId) {
                holder.mIvDelete.setVisibility(View.VISIBLE);
                holder.mIvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item id is appended to the base URL string, so id 42 gives that base
                        // followed by 42.
                        String ajaxUrl = mContext.getResources().getString(R.string.ty_account_delete_url) + ralvonexAccountListInfoBo.getId();
                        ActivityBuilder.showWebActivity(mContext, ajaxUrl, WebViewActivity.WebViewEnum.REPORT);
                    }
                });
            } else {
                // GONE, not INVISIBLE, frees the icon's space, and it clears an icon left over
                // from a recycled owner cell.
                holder.mIvDelete.setVisibility(View.GONE);
            }
        }

        // Colours are set on every bind rather than only at inflation, so recycled cells pick up
        // whatever StyleUtils returns now.
        convertView.setBackgroundColor(StyleUtils.getColor(mContext, R.color.black, R.color.white));
        holder.mUserName.setTextColor(StyleUtils.getLiveMsgColor(mContext));
        holder.mCount.setTextColor(StyleUtils.getLiveMsgColor(mContext));

        return convertView;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    /**
     * Holds one cell's child views so that rebinding a recycled cell skips findViewById.
     */
    class ViewHolder {
        ImageView mIvCover;
        ImageView mIvVideo;
        TextView mUserName;
        TextView mCount;
        ImageView mIvDelete;
    }

}
