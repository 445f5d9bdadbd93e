/*
 * Supplies a flat list of circle rows from a caller-owned list, in one of two layouts chosen by
 * setSimpleMicrobbs. getView inflates a row only when no recycled view is given. It then fills the
 * name, the secret and unread markers and the icon. The full layout also gets the description,
 * member and article counts and update time. The simple flag must agree between inflating a row
 * and filling it, since the full-layout fields are looked up only when the flag is off.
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
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.util.BitmapUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 圈子列表adapter
 */
public class MicrobbsListAdapter extends BaseAdapter {
    /**
     * Held by reference, so the caller's later edits appear after notifyDataSetChanged; every item
     * must be a MicrobbsBo for getView's cast.
     */
    private final List<Entity> mList;
    private final Context mContext;
    /**
     * Shared by every row: memory and disk caching, RGB_565 decoding, and the style's default icon
     * for an empty URI.
     */
    private final DisplayImageOptions options;
    /**
     * False selects the full layout with description, counts and time; true selects the simple
     * item layout.
     */
    private boolean isSimpleMicrobbs = false;

    public MicrobbsListAdapter(final Context context, final List<Entity> list) {
        mList = list;
        mContext = context;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.showImageForEmptyUri(StyleUtils.getDefaultMicrobbsIconRes(context));
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();

        // The context must be an Activity, as the cast on the next line requires; any other
        // Context throws ClassCastException here.
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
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

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final MicrobbsBo microbbs = (MicrobbsBo)getItem(position);
        // 没有可以重用的view时，只能inflate出一个新的了
        if (view == null) {
            // The layout is picked only when a new row is inflated, and a recycled row keeps the
            // layout it was created with, so the flag has to be set before rows are first drawn.
            if (isSimpleMicrobbs) {
                view = View.inflate(mContext, R.layout.simple_microbbs_listitem, null);
            } else {
                view = View.inflate(mContext, R.layout.microbbs_listitem, null);
            }
        }

        final ImageView imageView = (ImageView)view.findViewById(R.id.img_head);
        final TextView title = (TextView)view.findViewById(R.id.title);
        final ImageView secretView = (ImageView)view.findViewById(R.id.secret_icon);
        final ImageView unreadView = (ImageView) view.findViewById(R.id.unread_icon);
        TextView subTitle = null;
        TextView memberNum = null;
        TextView articleNum = null;
        if (!isSimpleMicrobbs) {
            subTitle = (TextView)view.findViewById(R.id.subtitle);
            memberNum = (TextView)view.findViewById(R.id.member_count);
            articleNum = (TextView)view.findViewById(R.id.article_count);
            final TextView timeView = (TextView)view.findViewById(R.id.time);
            final String desc = microbbs.getDesc();
            // A null or empty description falls back to the default text; otherwise the text goes
            // through WidgetUtils.removeHtmlSymbol before display.
            if (!TextUtils.isEmpty(desc)) {
                subTitle.setText(WidgetUtils.removeHtmlSymbol(desc));
            } else {
                subTitle.setText(R.string.default_bbs_description);
            }
            memberNum.setText(String.valueOf(microbbs.getMemberCount()));
            articleNum.setText(String.valueOf(microbbs.getArticleCount()));
            final long updateTime = microbbs.getUpdateTime();
            if (updateTime != 0) {
                timeView.setText(FeedViewUtil.getTimeDesc(mContext, updateTime));
            }
        }
        title.setText(microbbs.getName());

        final int permission = microbbs.getPermission();
        final String logicIcon = microbbs.getIconImageUrl();
        if (permission == 3) {
            secretView.setVisibility(View.VISIBLE);
        } else {
            secretView.setVisibility(View.GONE);
        }

        int unreadCount = microbbs.getUnReadCount();

        // GONE frees the unread icon's space when there is nothing unread.
        if (unreadCount > 0) {
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
        // The default icon is set first so a reused row never shows the prior entry's image; a
        // remote load replaces it only for a non-empty URL.
        imageView.setImageResource(StyleUtils.getDefaultMicrobbsIconRes(mContext));
        if (!TextUtils.isEmpty(logicIcon)) {
            final ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
            imageLoader.displayImage(logicIcon, imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The rounded-corner call with 8.0f is made only for square bitmaps.
                    if (loadedImage != null && loadedImage.getWidth() == loadedImage.getHeight()) {
                        BitmapUtils.setRoundedCornerBitmap(imageView, 8.0f);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
        title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        // These three views stay null in the simple layout, so the same flag guards them here.
        if (!isSimpleMicrobbs) {
            subTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
            memberNum.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
            articleNum.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        }
        view.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        return view;
    }

    /**
     * Only sets the flag. Nothing is redrawn until the list asks for views again, and rows already
     * inflated keep their layout.
     */
    public void setSimpleMicrobbs(boolean isSimpleMicrobbs) {
        this.isSimpleMicrobbs = isSimpleMicrobbs;
    }
}
