/*
 * Renders a ForumNote as a list row with a square thumbnail that opens a picture viewer when
 * tapped. initView inflates the layout, sizes the thumbnail from the screen width, builds the
 * shared display options and wires the click handlers. bindView fills the text, hot badge, colors
 * and thumbnail for each note. LoadImage tags the thumbnail and starts the load. The click handler
 * later reads that tag, together with mEntity, to decide which picture screen to open.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class RecommandStickListItemView extends BaseConverView {
    private View mDivider;
    private TextView mTvTitle;
    private TextView mTvWriter;
    private TextView mTvBrower;
    private ImageView hotNoteIv;
    private CircleAvatarImageView mImgAvatar;// 用户头像
    private ImageView mImg;// 文章图片
    private DisplayImageOptions mOption;// 文章图片option
    /**
     * The latest bound entity. The thumbnail click handler uses it to choose between the note
     * slideshow and a single-image viewer.
     */
    private Entity mEntity;
    private Context mContext;
    /**
     * Not final, because setOnClickUserListener can replace it.
     */
    private View.OnClickListener mOnClickUserListener;

    public RecommandStickListItemView(Context context) {
        super(context);
        mOnClickUserListener = new OnClickUserListener((Activity) context);
        // Attaches the listener created just above, whatever value the field held when addListener
        // ran.
        mTvWriter.setOnClickListener(mOnClickUserListener);
    }

    private void LoadImage(String url, ImageView img, DisplayImageOptions option, final Entity entity,
                           final ImageCheckListener listener) {

        // The picture click handler reads this tag: a VideoInfo tag makes the click do nothing,
        // and a String tag feeds createRalvonexImage. bindView here always passes a ForumNote, so
        // the URL tag applies.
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
                    // getAllocationByteCount needs KITKAT; older releases estimate the size as row
                    // bytes times height. For a 160x200 RGB_565 bitmap that is 320 * 200 = 64000
                    // bytes.
                    int byteCount;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        byteCount = loadedImage.getAllocationByteCount();
                    } else {
                        byteCount = loadedImage.getRowBytes() * loadedImage.getHeight();
                    }
                    // A width or height under 160 pixels, or fewer than 3072 bytes, notifies the
                    // listener when one is given. A 200x120 image trips the height test.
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
     * Callback for thumbnails that load below the size or memory limits checked in LoadImage.
     */
    protected interface ImageCheckListener {
        void OnImageSizeTooSmall();
    }

    /**
     * The handlers are wired once, from initView. bindView only changes the data they read: the
     * tag and mEntity.
     */
    private void addListener() {
        // add listener
        mTvWriter.setOnClickListener(mOnClickUserListener);
        mImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<RalvonexImage> images = new ArrayList<>();
                // The click does nothing unless the thumbnail is visible.
                if (v.getVisibility() == View.VISIBLE) {
                    // 视频图片点击时不做处理
                    if (v.getTag() instanceof VideoInfo) {
                        VideoInfo video = (VideoInfo) v.getTag();
                        if (video != null) {
                            video.getVideoUrl();
                        }
                        return;
                    }
                    // A note opens the picture activity on the slideshow URL that QingConnecor
                    // builds from the note's category, note and user ids.
                    if (mEntity instanceof ForumNote) {
                        ForumNote note = (ForumNote) mEntity;
                        String url = QingConnecor.getBaseSlidePictureURL(mContext, note.getCategoryId(),
                                note.getNoteId(), note.getUserId(), false, 50, "1");
                        ActivityBuilder.showPictureActivity(mContext, null, null, 0, url, note);
                    } else {
                        // Any other entity opens only this thumbnail, rebuilt in three sizes from
                        // its URL tag.
                        images.add(createRalvonexImage(v));
                        if (images.size() > 0) {
                            ActivityBuilder.showPictureActivity(mContext, (String) null, new ArrayList<Entity>(images), 0, (String) null);
                        }
                    }
                }
            }
        });

    }

    /**
     * Expects the view's tag to be the String URL set by LoadImage; any other tag type throws
     * ClassCastException. Every "/s/" becomes "/m/" for the middle size and "/l/" for the large
     * size, so img/s/a.jpg gives img/m/a.jpg and img/l/a.jpg. A URL without "/s/" yields three
     * identical URIs.
     */
    private RalvonexImage createRalvonexImage(View view) {
        RalvonexImage ralvonexImage = new RalvonexImage();
        String url = (String) view.getTag();
        String mediumUrl = url.replaceAll("/s/", "/m/");
        String largeUrl = url.replaceAll("/s/", "/l/");

        ralvonexImage.setSmallUri(url);
        ralvonexImage.setMiddleUri(mediumUrl);
        ralvonexImage.setLargeUri(largeUrl);
        return ralvonexImage;
    }

    /**
     * Makes the thumbnail a square a third as wide as the screen, after subtracting dip2px of 42.
     * If dip2px gives 126 on a 1080-pixel-wide screen, each side is (1080 - 126) / 3 = 318 pixels;
     * integer division drops any remainder. The cast needs the thumbnail's parent to be a
     * RelativeLayout.
     */
    private void initImageView() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int width = (metrics.widthPixels - ContextUtils.dip2px(mContext, 42)) / 3;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImg.getLayoutParams();
        lp.width = width;
        lp.height = width;
        mImg.setLayoutParams(lp);
    }

    @Override
    public void bindView(Entity paramEntity, int position) {
        this.mEntity = paramEntity;
        ForumNote entity = (ForumNote) paramEntity;
        setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        AvatarImageUtils.showAvatar(mContext, mImgAvatar, entity.getUserId());
        mImgAvatar.setUserId(entity.getUserId());
        mImgAvatar.setUserName(entity.getUserName());
        mImgAvatar.setOnClickListener(null);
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

        // Only an exact empty string hides the thumbnail. The placeholder goes in first, so a
        // reused row does not keep the previous note's picture while the new one loads.
        if (!"".equals(entity.getPictureUrl())) {
            mImg.setVisibility(View.VISIBLE);
            mImg.setImageResource(R.drawable.image_default_loading);
            ImageCheckListener listener = new ImageCheckListener() {

                @Override
                public void OnImageSizeTooSmall() {
                }
            };

            LoadImage(entity.getPictureUrl(), mImg, mOption, mEntity, listener);
        } else {
            mImg.setVisibility(View.GONE);
        }
        mTvWriter.setText(entity.getUserName());
        mTvWriter.setTag(entity.getUserId());
        // The read-count label is the nm_read string followed by the formatted click count.
        mTvBrower.setText(mContext.getString(R.string.nm_read) + (StringUtils.bigNumberFormat(entity.getClickCount())));
        // A read note gets the theme's read color and an unread one the main color. Both are
        // looked up again on each bind.
        if (entity.isReaded()) {
            mTvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        } else {
            mTvTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        }
        mDivider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
    }

    @Override
    protected void initView(Context paramContext) {
        // Order matters here. Views are looked up first, then initImageView resizes mImg and
        // addListener attaches handlers to mImg and mTvWriter, so both calls depend on the
        // lookups.
        mContext = paramContext;
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_stick_item, this);
        mTvTitle = (TextView) convertView.findViewById(R.id.title);
        mTvWriter = (TextView) convertView.findViewById(R.id.writer);
        mTvBrower = (TextView) convertView.findViewById(R.id.brower_count_tv);
        hotNoteIv = (ImageView) convertView.findViewById(R.id.hot_note_iv);
        mImgAvatar = (CircleAvatarImageView) convertView.findViewById(R.id.avartar);
        mImg = (ImageView) convertView.findViewById(R.id.img);
        mDivider = convertView.findViewById(R.id.divider);
        // Sets placeholders for empty or failed URLs, turns on memory and disk caching, and
        // decodes as RGB_565, which uses 2 bytes per pixel.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        mOption = builder.build();

        initImageView();
        addListener();
    }

    public void setOnClickUserListener(OnClickUserListener mOnClickUserListener) {
        this.mOnClickUserListener = mOnClickUserListener;
    }

}
