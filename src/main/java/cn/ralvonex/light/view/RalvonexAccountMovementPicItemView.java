/*
 * Renders a ForumNote row that carries one picture, with hot badge, title, view count and relative
 * time. initView inflates the layout, caches the views and builds one image loader and display
 * options per view instance. bindView reuses those for every note. Tapping the picture opens a
 * picture viewer for the note most recently bound, read from the forumNote field.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.option.ViewPictureModeEnum;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 天涯号用户动态列表单张图片
 */
public class RalvonexAccountMovementPicItemView extends BaseConverView implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvBrowerCount;
    private TextView tvTime;
    private ImageView ivImage;
    private LinearLayout layoutItem;
    private View vDivider;
    private Context context;

    /**
     * Created once in initView and reused across binds, together with the options below.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions option;

    /**
     * The last ForumNote bound; onClick uses it to build the picture viewer URL.
     */
    private ForumNote forumNote;

    private ImageView ivHotNote;

    public RalvonexAccountMovementPicItemView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see cn.ralvonex.light.view.BaseConverView#bindView(cn.ralvonex.bo.Entity, int)
     */
    @Override
    public void bindView(Entity e, int position) {
        // Entities other than ForumNote leave the row exactly as it was last bound.
        if (e instanceof ForumNote) {
            forumNote = (ForumNote) e;
            layoutItem.setBackgroundResource(StyleUtils.getCommenColorfffff(context));
            vDivider.setBackgroundResource(StyleUtils.getListDivRes(context));
            tvTitle.setTextColor(StyleUtils.getAuthTextColor(context));
            WidgetUtils.setTextColor((Activity) context, layoutItem, new int[]{R.id.tv_time, R.id.tv_brower_count},
                    R.color.color_aaaaaa, R.color.color_8e8e8e);

            if (forumNote.getHotType().contains("热帖")) {
                ivHotNote.setVisibility(View.VISIBLE);
            } else {
                ivHotNote.setVisibility(View.GONE);
            }
            // When the user's picture mode is NONE the image is hidden and no load starts.
            // Otherwise the placeholder is set first so a reused row does not show the previous
            // note's picture while loading.
            if (UserConfigurationUtils.getConfig(context).getViewPicMode().equals(ViewPictureModeEnum.NONE)) {
                ivImage.setVisibility(View.GONE);
            } else {
                ivImage.setVisibility(View.VISIBLE);
                ivImage.setImageResource(R.drawable.image_default_loading);
                // The note's image list must hold at least one URL, or get(0) throws; only the
                // first URL is shown.
                String url = forumNote.getImageList().get(0);
                imageLoader.displayImage(url, ivImage, option);
            }
            WidgetUtils.addAQIcon(context, forumNote.getTitle(), forumNote.getSubItem(), forumNote.getState(),
                    forumNote.getReward(), tvTitle);
            int browerCount = forumNote.getClickCount();
            // Same 万 rounding as the other rows: 15300 views show "1万", 800 show "800".
            int wan = (browerCount / 10000);
            if (wan >= 1) {
                tvBrowerCount.setText(wan + "万");
            } else {
                tvBrowerCount.setText(browerCount + "");
            }
            tvTime.setText(TimeUtil.parseNatureTime(forumNote.getComposetime()));
        }
    }

    /* (non-Javadoc)
     * @see cn.ralvonex.light.view.BaseConverView#initView(android.content.Context)
     */
    @Override
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.ralvonex_account_movement_pic_item, this);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvBrowerCount = (TextView) view.findViewById(R.id.tv_brower_count);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
        vDivider = view.findViewById(R.id.v_divider);
        ivImage = (ImageView) view.findViewById(R.id.iv_image);
        // Only the picture is clickable; title and counts have no listener in this view.
        ivImage.setOnClickListener(this);
        ivHotNote = (ImageView) view.findViewById(R.id.iv_hot_note);

        // 设置图片加载控件
        imageLoader = ImageLoaderUtils.createImageLoader(this.context);
        // The placeholder is used both while loading and on failure. Results are cached in memory
        // and on disk, and RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving
        // bitmap memory.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.cacheInMemory();
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_image:
                // A click before the first ForumNote bind does nothing.
                if (forumNote != null) {
                    // The viewer URL is built from the note's category, note and author ids and
                    // passed with the note to showPictureActivity at index 0.
                    String viewUrl =
                            QingConnecor.getBaseSlidePictureURL(context, forumNote.getCategoryId(),
                                    forumNote.getNoteId(), forumNote.getAuthorId(), true, 50, "1");

                    ActivityBuilder.showPictureActivity(context, null, null, 0, viewUrl, forumNote);
                }
                break;
        }
    }
}
