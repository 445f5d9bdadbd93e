/*
 * Renders a ForumNote row with up to three pictures, plus hot badge, title, view count and
 * relative time. initView inflates the layout, caches the views and builds one image loader and
 * display options per view instance. bindView fills two or three image slots from the note's image
 * list. Tapping any picture opens the same picture viewer for the last bound note.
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

import java.util.List;

/**
 * 天涯号用户动态列表多张图片
 */
public class RalvonexAccountMovementPicsItemView extends BaseConverView implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvBrowerCount;
    private TextView tvTime;
    private ImageView ivImage1;
    private ImageView ivImage2;
    private ImageView ivImage3;
    private LinearLayout layoutItem;
    private View vDivider;
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions option;

    /**
     * The last ForumNote bound; onClick reads it for all three image slots.
     */
    private ForumNote forumNote;

    private ImageView ivHotNote;

    public RalvonexAccountMovementPicsItemView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see cn.ralvonex.light.view.BaseConverView#bindView(cn.ralvonex.bo.Entity, int)
     */
    @Override
    public void bindView(Entity e, int position) {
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
            // Picture mode NONE hides all three slots and skips loading. Otherwise the first two
            // slots are always shown with the placeholder set before their loads start.
            if (UserConfigurationUtils.getConfig(context).getViewPicMode().equals(ViewPictureModeEnum.NONE)) {
                ivImage1.setVisibility(View.GONE);
                ivImage2.setVisibility(View.GONE);
                ivImage3.setVisibility(View.GONE);
            } else {
                ivImage1.setVisibility(View.VISIBLE);
                ivImage2.setVisibility(View.VISIBLE);
                ivImage1.setImageResource(R.drawable.image_default_loading);
                ivImage2.setImageResource(R.drawable.image_default_loading);
                // At least two URLs are required, since get(0) and get(1) are called
                // unconditionally; a one-image list throws IndexOutOfBoundsException.
                List<String> urlList = forumNote.getImageList();
                String url1 = urlList.get(0);
                imageLoader.displayImage(url1, ivImage1, option);
                String url2 = urlList.get(1);
                imageLoader.displayImage(url2, ivImage2, option);

                // With exactly two URLs the third slot becomes INVISIBLE rather than GONE, so it
                // keeps its space in the layout; with three or more only the first three are used.
                if (urlList.size() > 2) {
                    String url3 = urlList.get(2);
                    ivImage3.setImageResource(R.drawable.image_default_loading);
                    imageLoader.displayImage(url3, ivImage3, option);
                    ivImage3.setVisibility(View.VISIBLE);
                } else {
                    ivImage3.setVisibility(View.INVISIBLE);
                }
            }
            WidgetUtils.addAQIcon(context, forumNote.getTitle(), forumNote.getSubItem(), forumNote.getState(),
                    forumNote.getReward(), tvTitle);
            int browerCount = forumNote.getClickCount();
            // Values of 10000 or more show whole 万 units: 48000 gives 4 and "4万".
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
        View view = layoutInflater.inflate(R.layout.ralvonex_account_movement_pics_item, this);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvBrowerCount = (TextView) view.findViewById(R.id.tv_brower_count);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
        vDivider = view.findViewById(R.id.v_divider);
        ivImage1 = (ImageView) view.findViewById(R.id.iv_image1);
        ivImage2 = (ImageView) view.findViewById(R.id.iv_image2);
        ivImage3 = (ImageView) view.findViewById(R.id.iv_image3);
        // All three slots share this listener, and onClick treats them the same.
        ivImage1.setOnClickListener(this);
        ivImage2.setOnClickListener(this);
        ivImage3.setOnClickListener(this);
        ivHotNote = (ImageView) view.findViewById(R.id.iv_hot_note);

        // 设置图片加载控件
        imageLoader = ImageLoaderUtils.createImageLoader(this.context);
        // Same options as the single-picture row: placeholder on load and failure, memory and disk
        // caching, and RGB_565 to halve bitmap memory.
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
        // All three image ids fall through to one branch, so the viewer always opens at index 0
        // whichever picture was tapped.
        switch (view.getId()) {
            case R.id.iv_image1:
            case R.id.iv_image2:
            case R.id.iv_image3:
                // Nothing happens if no ForumNote has been bound yet.
                if (forumNote != null) {
                    String viewUrl =
                            QingConnecor.getBaseSlidePictureURL(context, forumNote.getCategoryId(),
                                    forumNote.getNoteId(), forumNote.getAuthorId(), true, 50, "1");
                    ActivityBuilder.showPictureActivity(context, null, null, 0, viewUrl, forumNote);
                }
                break;
        }
    }
}
