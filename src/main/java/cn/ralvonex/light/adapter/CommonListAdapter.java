/*
 * Binds a list of entities to common_list_item rows, each with an avatar image and a name. getView
 * reuses the recycled row, picks the image URL and name by entity type, and sets a placeholder
 * drawable. It then stores the display options for that type in the shared options field and
 * starts an asynchronous load through ImageLoaderUtils. When a square bitmap arrives, its corners
 * are rounded. setDataAndNotifyChanged swaps in a new list and redraws.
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
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.BitmapUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Shows MicrobbsBo and RalvonexUserBo entities as an avatar plus a name. Rows for any other entity
 * type get an empty name and start no image load.
 */
public class CommonListAdapter extends BaseAdapter {
    private static final String TAG = CommonListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * getCount calls size() on this list with no null check, so the list must not be null.
     */
    private List<Entity> entities;

    /**
     * Shared by every row and rebuilt on each MicrobbsBo or RalvonexUserBo bind; other rows leave
     * the last built value in place but never use it, because their URL stays empty.
     */
    private DisplayImageOptions options;

    public CommonListAdapter(Context context, List<Entity> entities) {
        this.mContext = context;
        this.entities = entities;
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) mContext;
        DisplayMetrics metric = new DisplayMetrics();
        // get metrics
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
    }

    public int getCount() {
        return entities.size();
    }

    public Object getItem(int position) {
        return entities.get(position);
    }

    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is replaced.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object entity = getItem(position);
        // A view is inflated only when there is no recycled row, so every later step must
        // overwrite all the row's content.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.common_list_item, null);
        }
        final ImageView avatarImg = (ImageView) convertView.findViewById(R.id.avatar);
        TextView textView = (TextView) convertView.findViewById(R.id.name);

        String imageUrl = "";
        String name = "";
        if (entity instanceof MicrobbsBo) {
            MicrobbsBo microbbsBo = (MicrobbsBo) entity;

            imageUrl = microbbsBo.getIconImageUrl();
            name = microbbsBo.getName();

            // The placeholder is set before the load starts, so a recycled row never shows the
            // previous entity's avatar while the new one loads.
            avatarImg.setImageResource(StyleUtils.getDefaultMicrobbsIconRes(mContext));
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory();
            // The stub keeps the default icon visible during loading. The user branch has no stub
            // and relies only on the setImageResource call.
            builder.showStubImage(StyleUtils.getDefaultMicrobbsIconRes(mContext));
            builder.cacheOnDisc();
            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha
            // channel.
            builder.bitmapConfig(Bitmap.Config.RGB_565);

            options = builder.build();
        } else if (entity instanceof RalvonexUserBo) {
            RalvonexUserBo ralvonexUserBo = (RalvonexUserBo) entity;
            // The user's avatar URL is built from the user id, not read from the entity.
            imageUrl = AvatarImageUtils.getSmallAvatarUrl(mContext, ralvonexUserBo.getUserId());
            name = ralvonexUserBo.getName();

            avatarImg.setImageResource(R.drawable.useravatar);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory();
            builder.cacheOnDisc();
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            options = builder.build();
        }

        // TextUtils.isEmpty is true for both null and "", so a null icon URL also skips the load.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoaderUtils.createImageLoader(mContext).displayImage(imageUrl, avatarImg, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only square bitmaps get rounded corners with radius 4: a 100x100 image is
                    // rounded, while a 100x80 one stays as loaded. avatarImg is final so this
                    // listener can capture it.
                    if (loadedImage != null && loadedImage.getWidth() == loadedImage.getHeight()) {
                        BitmapUtils.setRoundedCornerBitmap(avatarImg, 4.0F);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        textView.setText(name);

        // The text colour and background are applied on every bind, so style changes also reach
        // recycled rows.
        textView.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));

        convertView.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        return convertView;
    }

    public void setDataAndNotifyChanged(List<Entity> entities) {
        // Keeps the caller's list reference. notifyDataSetChanged then makes the list call
        // getCount and getView again.
        this.entities = entities;
        notifyDataSetChanged();
    }
}
