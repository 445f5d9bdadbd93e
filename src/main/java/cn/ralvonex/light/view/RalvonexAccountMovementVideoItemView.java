/*
 * A list row for a forum note that carries a video. initView inflates the row layout, caches its
 * child views and builds one image loader with its display options. bindView is then called for
 * each row with an entity and a position; it restyles the row for the current theme and fills in
 * the title, hot marker, thumbnail, view count and time. The bound video is kept in a field so
 * that the click handler can reach it; the thumbnail, the play icon and the image frame all share
 * that handler. bindView relies on initView having run first, because every view field is set
 * there.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.option.ViewPictureModeEnum;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RalvonexAccountMovementVideoItemView extends BaseConverView implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvBrowerCount;
    private TextView tvTime;
    private ImageView ivImage;
    private FrameLayout layoutImage;
    private LinearLayout layoutItem;
    private View vDivider;
    private Context context;
    private DisplayImageOptions option;
    private ImageLoader imageLoader;
    private ImageView ivHotNote;
    private VideoInfo videoBo;

    public RalvonexAccountMovementVideoItemView(Context context) {
        super(context);
    }

    @Override
    public void bindView(Entity entity, int position) {
        // An entity of any other type returns early and resets nothing, so the row keeps showing
        // whatever it held before.
        if (!(entity instanceof ForumNote)) {
            return;
        }
        ForumNote forumNote = (ForumNote) entity;
        layoutItem.setBackgroundResource(StyleUtils.getCommenColorfffff(context));
        vDivider.setBackgroundResource(StyleUtils.getListDivRes(context));
        tvTitle.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        // The cast needs the view to have been built with an Activity context. The time and
        // view-count labels are passed two gray color resources.
        WidgetUtils.setTextColor((Activity) context, layoutItem, new int[]{R.id.tv_time, R.id.tv_brower_count}, R.color.color_aaaaaa, R.color.color_8e8e8e);
        if (forumNote.getHotType().contains("热帖")) {
            ivHotNote.setVisibility(View.VISIBLE);
        } else {
            ivHotNote.setVisibility(View.GONE);
        }
        // Only the first video is shown. The note must carry at least one video, or get(0) throws.
        videoBo = (VideoInfo) forumNote.getVideoInfoList().get(0);
        // With picture mode NONE, the whole image frame is hidden and no thumbnail is requested.
        // Otherwise the placeholder is set first, so a reused row does not show its old picture
        // while the new one loads.
        if (UserConfigurationUtils.getConfig(context).getViewPicMode().equals(ViewPictureModeEnum.NONE)) {
            layoutImage.setVisibility(GONE);
        } else {
            ivImage.setImageResource(R.drawable.image_default_loading);
            layoutImage.setVisibility(VISIBLE);
            imageLoader.displayImage(videoBo.getThumbUrl(), ivImage, option);
        }
        tvTitle.setText(forumNote.getTitle());
        int count = videoBo.getViewCount();
        // Counts of 10000 or more are shown in whole units of ten thousand with the 万 suffix, and
        // integer division drops the rest: 25300 shows as "2万", while 9999 stays "9999".
        if (count / 10000 >= 1) {
            tvBrowerCount.setText((count / 10000) + "万");
        } else {
            tvBrowerCount.setText(count + "");
        }
        tvTime.setText(TimeUtil.parseNatureTime(forumNote.getComposetime()));
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        // Inflating with this view as the root attaches the layout directly to it, so the lookups
        // below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.ralvonex_account_movement_video_item, this);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvBrowerCount = (TextView) view.findViewById(R.id.tv_brower_count);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
        vDivider = view.findViewById(R.id.v_divider);
        ivImage = (ImageView) view.findViewById(R.id.iv_image);
        ivImage.setOnClickListener(this);
        view.findViewById(R.id.iv_play).setOnClickListener(this);
        layoutImage = (FrameLayout) view.findViewById(R.id.layout_image);
        layoutImage.setOnClickListener(this);
        ivHotNote = (ImageView) view.findViewById(R.id.iv_hot_note);

        imageLoader = ImageLoaderUtils.createImageLoader(this.context);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        // RGB_565 uses two bytes per pixel instead of four, which halves thumbnail memory but
        // drops alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image:
            case R.id.iv_play:
            case R.id.layout_image:
                // videoBo stays null until bindView has bound a note, so clicks before that do
                // nothing.
                if (videoBo != null) {
                    videoBo.getVideoUrl();
                }
                break;
        }
    }
}
