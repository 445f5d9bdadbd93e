/*
 * Binds a list row that shows a post's title, its time as natural text and, when allowed, one
 * rounded thumbnail. initView finds the row's views in the inflated layout, and bindView fills
 * them for each item. Only TwitterBo items are filled, while every item, whatever its type, gets
 * the row background from the current style. Tapping the thumbnail opens the picture viewer on the
 * post's whole image list.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.reader.utils.GlideUtils;
import cn.ralvonex.light.reader.view.glide.GlideRoundTransform;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.twitter.bo.TwitterBo;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * 帖子型列表项
 *
 */
public class TyUserArticleSingleImgItemView extends  BaseConverView {

    TextView tvTitle;

    ImageView ivImage;

    TextView tvTime;

    Context context;

    View layoutItem;
    
    /**
     * Keeps the context for colour lookups, Glide loads and the click handler in bindView;
     * initView works from its own context argument.
     */
    public TyUserArticleSingleImgItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bindView(Entity item, int position) {

        if (item instanceof TwitterBo) {
            TwitterBo twitterBo  = (TwitterBo) item;

            // Colours are fetched on every bind rather than once in initView, so each bind uses
            // whatever StyleUtils returns at that moment.
            tvTitle.setTextColor(context.getResources().getColor(StyleUtils.getDateColorRes(context)));
            tvTime.setTextColor(StyleUtils.getAuthTextInfoColor(context));
            tvTitle.setText(twitterBo.getTitle());
            tvTime.setText(TimeUtil.parseNatureTime(twitterBo.getTimeStamp()));
            // The thumbnail is hidden when the user's picture mode is NONE or the post has no
            // images; the null check comes before size(), so a null list never reaches it.
            if (UserConfigurationUtils.getConfig(context).getViewPicMode().equals(
                    ViewPictureModeEnum.NONE) || twitterBo.getImageList() == null || twitterBo.getImageList().size()==0) {
                ivImage.setVisibility(GONE);
            } else {
                ivImage.setVisibility(VISIBLE);
                // Only the first image is shown, and the cast assumes the list holds RalvonexImage
                // entries.
                RalvonexImage ralvonexImage = (RalvonexImage) twitterBo.getImageList().get(0);
                String imgUrl = ralvonexImage.getMiddleUri();
                // GlideUtils adjusts the middle-size URI before loading. Centre-crop runs first,
                // then the corners are rounded with radius 5, and the result goes into ivImage.
                DrawableRequestBuilder<?> requestBuilder = Glide.with(context).load(GlideUtils.getReferValidUrl(imgUrl));
                requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new GlideRoundTransform(context, 5));
                requestBuilder.into(ivImage);
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets the full image list and starts at index 0, matching the
                        // thumbnail shown.
                        ActivityBuilder.showPictureActivity(context, null, twitterBo.getImageList(),
                                0, null);
                    }
                });
            }
          }
        // Runs outside the type check, so a non-TwitterBo item still gets the list background but
        // leaves the text and image views as they last were.
        layoutItem.setBackgroundResource(StyleUtils.getListItemBgRes(context));
    }

    @Override
    protected void initView(Context context) {
        // The layout is inflated into this view itself, and the three child views are then looked
        // up under layout_item.
        layoutItem = LayoutInflater.from(context).inflate(R.layout.listview_item_ty_user_profile_article_single_img, this).findViewById(
                R.id.layout_item);
        tvTitle = layoutItem.findViewById(R.id.tv_title);
        ivImage = layoutItem.findViewById(R.id.iv_image);
        tvTime = layoutItem.findViewById(R.id.tv_time);
    }
}
