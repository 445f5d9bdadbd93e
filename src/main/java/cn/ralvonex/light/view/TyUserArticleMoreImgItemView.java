/*
 * List row for a user's article that shows a title, a natural-language time and a horizontal strip
 * of rounded images. bindView rebuilds the image strip from scratch on each call, creating one
 * ImageView per image loaded through Glide. Tapping an image opens the picture viewer at that
 * image's index over the whole list. The strip is hidden when the picture mode is NONE or when
 * there are no images.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.ralvonex.util.ContextUtils;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class TyUserArticleMoreImgItemView extends BaseConverView {
    View layoutItem;
    TextView tvTitle, tvTime;
    LinearLayout layoutImg;
    Context context;
    int imgMarginRight;
    HorizontalScrollView hsvImg;

    public TyUserArticleMoreImgItemView(Context context) {
        super(context);
        // The context field is assigned only after super(context) returns, and initView works from
        // its own parameter instead.
        this.context = context;
    }

    @Override
    protected void initView(Context context) {
        // The row layout is inflated into this view, then layoutItem is narrowed to the inner item
        // that the lookups and the background use; the 7dp image gap is converted to pixels once
        // here.
        layoutItem = LayoutInflater.from(context).inflate(R.layout.listview_item_ty_user_profile_article_more_img, this);

        layoutItem = layoutItem.findViewById(R.id.layout_item);
        tvTitle = layoutItem.findViewById(R.id.tv_title);
        hsvImg = layoutItem.findViewById(R.id.hsv_img);
        tvTime = layoutItem.findViewById(R.id.tv_time);
        layoutImg = layoutItem.findViewById(R.id.layout_img);
        imgMarginRight = ContextUtils.dip2px(context, 7);
    }

    @Override
    public void bindView(Entity object, int pos) {
        if (object instanceof TwitterBo) {
            TwitterBo twitterBo = (TwitterBo) object;
            //标题
            tvTitle.setTextColor(context.getResources().getColor(StyleUtils.getDateColorRes(context)));
            tvTime.setTextColor(StyleUtils.getAuthTextInfoColor(context));
            tvTitle.setText(twitterBo.getTitle());
            tvTime.setText(TimeUtil.parseNatureTime(twitterBo.getTimeStamp()));
            //根据无图模式设置图片区隐藏或者显示
            if (!UserConfigurationUtils.getConfig(context).getViewPicMode().equals(ViewPictureModeEnum.NONE) && twitterBo.getImageList() != null && twitterBo.getImageList().size() != 0) {
                hsvImg.setVisibility(View.VISIBLE);
                // Removing all old views first keeps a reused row from collecting images from
                // earlier binds.
                layoutImg.removeAllViews();
                for (int i = 0; i < twitterBo.getImageList().size(); i++) {
                    RalvonexImage image = (RalvonexImage) twitterBo.getImageList().get(i);
                    final ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Each image is 294dp wide and as tall as the strip. Only the last image has
                    // no right margin, so three images get margins of 7dp, 7dp and 0.
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ContextUtils.dip2px(context, 294), ViewGroup.LayoutParams.MATCH_PARENT);
                    if (i < twitterBo.getImageList().size() - 1) {
                        layoutParams.rightMargin = imgMarginRight;
                    } else {
                        layoutParams.rightMargin = 0;
                    }
                    imageView.setLayoutParams(layoutParams);
                    // The middle-size image URI goes through GlideUtils before loading, then is
                    // center-cropped and rounded with radius 5.
                    DrawableRequestBuilder<?> requestBuilder = Glide.with(context)
                            .load(GlideUtils.getReferValidUrl(image.getMiddleUri()));
                    requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                            new GlideRoundTransform(context, 5));
                    requestBuilder.into(
                            imageView);
                    //点击查看大图
                    final int imagePosition = i;
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityBuilder.showPictureActivity(context, null, twitterBo.getImageList(), imagePosition, null);
                        }
                    });
                    layoutImg.addView(imageView);
                }
            } else {
                hsvImg.setVisibility(View.GONE);
            }
        }
        // The background is applied even when the entity is not a TwitterBo.
        layoutItem.setBackgroundResource(StyleUtils.getListItemBgRes(context));

    }
}
