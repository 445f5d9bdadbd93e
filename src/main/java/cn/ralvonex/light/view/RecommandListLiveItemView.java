/*
 * Renders a recommendation row that shows either a live room (LiveRoomBo) or a forum post
 * (ForumNote) in one shared layout. initView inflates the layout, keeps references to the child
 * views and creates the image loader and display options. bindView picks setLiveRoomBo or
 * setForumNote by entity type. Each of those switches between the scrolling cover and the article
 * cover, moves and re-icons the status badge, and attaches the user click listener. bindView then
 * calls onNightModeChanged to restyle the dividers, the title color and the background. The last
 * ForumNote bound is kept in forumNote and decides the title color.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.cyadvertisement.CyAdBaseView;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommandListLiveItemView extends BaseConverView implements View.OnClickListener {

    public static final String TAG = CyAdBaseView.class.getSimpleName();

    /**
     * Set by setForumNote; onNightModeChanged reads its read flag to choose the title color.
     */
    protected ForumNote forumNote;
    /**
     * Set by setLiveRoomBo to the last room shown.
     */
    protected LiveRoomBo liveRoomBo;
    protected ScrollImageView coverImage;
    private ImageView ivArticleCover;
    protected TextView liveTitle;
    protected TextView liveAuthor;
    private CircleAvatarImageView liveHeadImage;
    protected View contentView;
    protected Context mContext;
    protected DisplayImageOptions option;
    private ImageView ivLiveStatus;
    private ImageLoader imageLoader;
    /**
     * Created in initView from the Activity context. setOnClickUserListener can replace it, and
     * each set* method attaches whichever listener is current when it runs.
     */
    private View.OnClickListener onClickUserListener;
    private ImageView ivTyhTitle;
    private TextView tvBrower;

    public RecommandListLiveItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecommandListLiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommandListLiveItemView(Context context) {
        super(context);
    }

    /**
     * Binds the room immediately. setLiveRoomBo uses coverImage, ivLiveStatus, tvBrower and other
     * views assigned in initView, so those views must already exist when super returns.
     */
    public RecommandListLiveItemView(Context context, LiveRoomBo liveRoomBo) {
        super(context);
        setLiveRoomBo(liveRoomBo);
    }


    @Override
    public void bindView(Entity paramEntity, int position) {
        if (paramEntity instanceof LiveRoomBo) {
            setLiveRoomBo((LiveRoomBo) paramEntity);
        } else if (paramEntity instanceof ForumNote) {
            final ForumNote entity = (ForumNote) paramEntity;
            setForumNote(entity);
        }
        // Restyles after the content is set, so the title color reflects a note that was just
        // bound.
        onNightModeChanged();

    }

    public TextView getLiveTitle() {
        return liveTitle;
    }

    @Override
    protected void initView(Context mContext) {
        this.mContext = mContext;
        // Casts the context to Activity; any other context throws ClassCastException.
        onClickUserListener = new OnClickUserListener((Activity) mContext);
        contentView = LayoutInflater.from(this.mContext).inflate(R.layout.recommand_list_live_item, this);
        coverImage = (ScrollImageView) contentView.findViewById(R.id.cover_img);
        liveTitle = (TextView) contentView.findViewById(R.id.live_title);
        liveHeadImage = (CircleAvatarImageView) contentView.findViewById(R.id.live_icon);
        liveAuthor = (TextView) contentView.findViewById(R.id.live_author);
        ivArticleCover = (ImageView) contentView.findViewById(R.id.iv_article_cover);
        // Stays hidden until setForumNote meets a post without a usable cover URL.
        ivTyhTitle = contentView.findViewById(R.id.iv_tyh_title);
        ivTyhTitle.setVisibility(GONE);
        coverImage.setOnClickListener(this);

        // Runs before any note is set, so the title starts in the main color. It needs liveTitle
        // and mContext, which are both assigned above.
        onNightModeChanged();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        option = builder.build();

        imageLoader = ImageLoaderUtils.createImageLoader(this.mContext);
        // Default drawable for the scrolling cover, kept until a live room supplies a cover URL.
        coverImage.getImageView().setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ty_default_image_big));
        ivLiveStatus = (ImageView) contentView.findViewById(R.id.live_status_iv);
        tvBrower=contentView.findViewById(R.id.brower_count_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    public void onNightModeChanged() {
        // The top divider is hidden here but still gets the theme's divider color.
        findViewById(R.id.note_ad_top_divider).setVisibility(View.GONE);
        findViewById(R.id.note_ad_top_divider).setBackgroundColor(getContext().getResources().getColor(StyleUtils.getListDivRes(getContext())));

        findViewById(R.id.note_ad_bottom_divider).setBackgroundColor(getContext().getResources().getColor(StyleUtils.getListDivRes(getContext())));
        // Only a bound note that is read uses the read color; when no note is bound, the main
        // color applies.
        if ((forumNote != null && forumNote.isReaded())) {
            liveTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        } else {
            liveTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        }
        setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
    }


    /**
     * Switches the row to post mode: the article cover replaces the scrolling cover, and the badge
     * gets the post icon with 10dp left and top margins. The placeholder is set before any load,
     * so a reused row does not keep the previous picture. Null input leaves the row unchanged.
     */
    public void setForumNote(ForumNote v) {
        if (v == null)
            return;
        forumNote = v;
        ivArticleCover.setVisibility(VISIBLE);
        coverImage.setVisibility(GONE);
        ivArticleCover.setImageResource(R.drawable.image_default_loading);
        ivLiveStatus.setVisibility(View.VISIBLE);
        // The cast requires the badge's parent to be a ConstraintLayout. Margins are converted
        // from dp with dip2px.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivLiveStatus.getLayoutParams();
        layoutParams.setMargins(ContextUtils.dip2px(mContext, 10), ContextUtils.dip2px(mContext, 10), 0, 0);
        ivLiveStatus.setLayoutParams(layoutParams);
        ivLiveStatus.setImageResource(R.drawable.tyh);
        liveTitle.setText(v.getTitle());
        AvatarImageUtils.showAvatar(mContext, liveHeadImage, v.getAuthorId());
        liveHeadImage.setUserId(v.getAuthorId());
        liveHeadImage.setUserName(v.getAuthor());
        // A post whose first cover URL is non-empty shows that picture. Otherwise the cover and
        // badge are hidden and ivTyhTitle appears in their place.
        if (v.getImageList() != null && v.getImageList().size() > 0) {
            String url = v.getImageMList().get(0);
            if (!TextUtils.isEmpty(url)) {
                imageLoader.displayImage(url, ivArticleCover, option);
                ivTyhTitle.setVisibility(GONE);
            } else {
                ivArticleCover.setVisibility(GONE);
                ivLiveStatus.setVisibility(GONE);
                ivTyhTitle.setVisibility(VISIBLE);
            }
        } else {
            ivArticleCover.setVisibility(GONE);
            ivLiveStatus.setVisibility(GONE);
            ivTyhTitle.setVisibility(VISIBLE);
        }
        liveAuthor.setText(v.getAuthor());
        // The author id is stored as the tag, next to the user click listener attached below.
        liveAuthor.setTag(v.getAuthorId());
        liveHeadImage.setOnClickListener(onClickUserListener);
        liveAuthor.setOnClickListener(onClickUserListener);
        tvBrower.setText(StringUtils.bigNumberFormat(v.getClickCount()));

    }

    /**
     * Switches the row to live mode: the scrolling cover is shown, the article cover is hidden,
     * and the badge gets the live icon with only a top margin. Null input leaves the row
     * unchanged. The title shows the anchor nickname, while the author line shows the user name.
     */
    public void setLiveRoomBo(LiveRoomBo v) {
        if (v == null)
            return;
        liveRoomBo = v;
        coverImage.setVisibility(VISIBLE);
        ivArticleCover.setVisibility(GONE);
        ivLiveStatus.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivLiveStatus.getLayoutParams();
        layoutParams.setMargins(0, ContextUtils.dip2px(mContext, 10), 0, 0);
        ivLiveStatus.setLayoutParams(layoutParams);
        ivLiveStatus.setImageResource(R.drawable.ic_index_zhibo);
        liveTitle.setText(v.getAnchorNickName());
        AvatarImageUtils.showAvatar(mContext, liveHeadImage, v.getAnchorId());
        liveHeadImage.setUserId(v.getAnchorId());
        liveHeadImage.setUserName(v.getTyUserName());


        final String COVERURL = v.getCoverImageURL();
        // Only a non-empty cover URL is loaded. When it is empty, no load starts and the cover
        // keeps the drawable it last displayed.
        if (!TextUtils.isEmpty(COVERURL)) {

            imageLoader.displayImage(COVERURL, coverImage.getImageView(), option);
        }

        liveAuthor.setText(v.getTyUserName());
        liveAuthor.setTag(v.getAnchorId());
        liveHeadImage.setOnClickListener(onClickUserListener);
        liveAuthor.setOnClickListener(onClickUserListener);
        // The viewer count goes into the same counter view that posts use for their click count.
        tvBrower.setText(StringUtils.bigNumberFormat(v.getPeopleCount()));
    }

    /**
     * The new listener only takes effect on later setForumNote or setLiveRoomBo calls, which
     * attach it to the avatar and author views.
     */
    public void setOnClickUserListener(OnClickUserListener onClickUserListener) {
        this.onClickUserListener = onClickUserListener;
    }
}
