/*
 * Renders one ForumNote as a row in a recycled list. initView inflates the layout into this view,
 * keeps references to its child views and builds one image-display option set that every bind
 * reuses. bindView then fills those views from the note it is given. The picture goes through
 * LoadImage, which tags the ImageView, starts an asynchronous load and checks the finished
 * bitmap's size. Colors and backgrounds are read from StyleUtils again on each bind, so a rebind
 * also picks up the current theme.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class RecommandActivityListItemView extends BaseConverView {
    private View mDivider;
    private TextView mTvTitle;
    private TextView mTvWriter;
    private TextView mTvTime;
    private TextView mTvBrower;
    private View mTimeDiv;
    private TextView mTvReply;
    private ImageView hotNoteIv;
    private CircleAvatarImageView mAvatarImg;// 用户头像
    /**
     * Built once in initView and shared by every picture this row loads.
     */
    private DisplayImageOptions mOption;// 文章图片option
    /**
     * Holds the entity from the latest bindView, which is passed on to LoadImage to choose the
     * picture's tag.
     */
    private Entity mEntity;
    private ImageView mIvActivityPic;
    private Context mContext;
    /**
     * Created after super returns, from the constructor's context, which must be an Activity or
     * the cast throws ClassCastException.
     */
    private final View.OnClickListener mOnClickUserListener;

    public RecommandActivityListItemView(Context context) {
        super(context);
        mOnClickUserListener = new OnClickUserListener((Activity) context);
    }

    /**
     * Tags img with the entity for CYAdvertisement and VideoInfo and with url for anything else,
     * then starts an asynchronous display. The size check does not run before this method returns;
     * it runs later, in onLoadingComplete.
     */
    private void LoadImage(String url, ImageView img, DisplayImageOptions option, final Entity entity,
                           final ImageCheckListener listener) {

        if (entity instanceof CYAdvertisement) {
            img.setTag(entity);
        } else if (entity instanceof VideoInfo) {
            img.setTag(entity);
        } else {
            img.setTag(url);

        }
        ImageLoaderUtils.createImageLoader(mContext).displayImage(url, img, option, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // 图片尺寸或占用内存过小时通知监听器
                if (loadedImage != null) {
                    // getAllocationByteCount exists from KITKAT on, and older releases estimate
                    // the size as row bytes times height. With RGB_565 a 200x200 bitmap gives 400
                    // * 200 = 80000 bytes.
                    int byteCount;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        byteCount = loadedImage.getAllocationByteCount();
                    } else {
                        byteCount = loadedImage.getRowBytes() * loadedImage.getHeight();
                    }
                    // Any one test is enough to notify. A 100x300 image trips the width test,
                    // while a 200x200 RGB_565 image passes all three. A null listener skips the
                    // notification.
                    if (loadedImage.getWidth() < 160 || loadedImage.getHeight() < 160
                            || byteCount < 3072) {
                        if (listener != null)
                            listener.OnImageSizeTooSmall();
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Callback for pictures that finish loading below 160 pixels on a side or under 3072 bytes.
     */
    protected interface ImageCheckListener {
        void OnImageSizeTooSmall();
    }

    /**
     * Runs at the end of initView. bindView sets the same two listeners again on each bind.
     */
    private void addListener() {
        // add listener
        mAvatarImg.setOnClickListener(null);
        mTvWriter.setOnClickListener(mOnClickUserListener);
    }

    @Override
    public void bindView(Entity paramEntity, int position) {
        this.mEntity = paramEntity;
        ForumNote entity = (ForumNote) paramEntity;

        setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        AvatarImageUtils.showAvatar(mContext, mAvatarImg, entity.getUserId());
        mAvatarImg.setUserId(entity.getUserId());
        mAvatarImg.setUserName(entity.getUserName());
        mAvatarImg.setOnClickListener(null);

        String title = entity.getTitle();
        // A null or empty title falls back to the original title.
        if (TextUtils.isEmpty(title)) {
            title = entity.getOriginTitle();
        }
        // The hot badge is shown only when the hot type contains the marker text.
        if (entity.getHotType().contains("热帖")) {
            hotNoteIv.setVisibility(View.VISIBLE);
        } else {
            hotNoteIv.setVisibility(View.GONE);
        }
        mTvTitle.setText(title);
        // Only an exact empty string hides the picture. A null URL is not equal to "" and goes to
        // the loader, whose showImageForEmptyUri option then shows the default loading drawable.
        if (!"".equals(entity.getPictureUrl())) {
            mIvActivityPic.setVisibility(View.VISIBLE);
            ImageCheckListener listener = new ImageCheckListener() {

                @Override
                public void OnImageSizeTooSmall() {
                }
            };
            // mEntity was set to this same note at the top of the method.
            LoadImage(entity.getPictureUrl(), mIvActivityPic, mOption, mEntity, listener);
        } else {
            mIvActivityPic.setVisibility(View.GONE);
        }

        String strTime = DateUtils.getEventMsgTime(entity.getComposetime());
        mTvTime.setText(strTime);

        // The user id is stored as the writer view's tag, next to the shared user click listener.
        mTvWriter.setTag(entity.getUserId());
        mTvWriter.setText(entity.getUserName());
        mTvWriter.setOnClickListener(mOnClickUserListener);
        // Click and reply counts pass through bigNumberFormat before display.
        mTvBrower.setText(StringUtils.bigNumberFormat(entity.getClickCount()));

        mTvReply.setText(StringUtils.bigNumberFormat(entity.getReplyCount()));

        // A read note gets the theme's read color and an unread one the main color. Both are
        // looked up again on each bind.
        if (entity.isReaded()) {
            mTvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        } else {
            mTvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        }

        mDivider.setBackgroundResource(StyleUtils.getSectionLine(mContext));

        mTimeDiv.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(mContext));
    }

    @Override
    protected void initView(Context paramContext) {
        // Inflating with this as the root attaches the layout's views under this row, so the
        // findViewById calls below search only this row.
        mContext = paramContext;
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_activity_item, this);
        mTvTitle = (TextView) convertView.findViewById(R.id.title);
        mTvWriter = (TextView) convertView.findViewById(R.id.writer);
        mTvTime = (TextView) convertView.findViewById(R.id.time_tv);

        mTvBrower = (TextView) convertView.findViewById(R.id.brower_count_tv);
        mTvReply = (TextView) convertView.findViewById(R.id.reply_count_tv);
        mAvatarImg = (CircleAvatarImageView) convertView.findViewById(R.id.avartar);
        mIvActivityPic = (ImageView) convertView.findViewById(R.id.iv_activity_pic);
        hotNoteIv = (ImageView) convertView.findViewById(R.id.hot_note_iv);
        mDivider = convertView.findViewById(R.id.divider);
        mTimeDiv = convertView.findViewById(R.id.time_div);

        // Sets placeholders for empty or failed URLs, turns on memory and disk caching, and
        // decodes as RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        mOption = builder.build();

        // Uses mAvatarImg and mTvWriter, so it must stay after the lookups above.
        addListener();
    }

}
