/*
 * Feeds a RecyclerView grid with mixed feed entities (found videos, hot CMS posts, followed lives,
 * followed videos or image posts, live rooms), with up to two optional header views placed before
 * the list rows. getItemCount and getItemViewType work out where the headers sit,
 * onCreateViewHolder wraps the header views or inflates an item layout, and onBindViewHolder turns
 * a row position back into a list index and fills the card according to the entity's runtime type.
 * Each card's content area carries its entity as a tag, and onClick reads it back to log a
 * statistic and open a note or the live player. For followed image posts the cover goes through a
 * size check that walks the image list until an image is big enough, with progress stored on the
 * entity so rebinds continue it rather than restart it. Header positions are derived only from
 * which of the two header fields is non-null.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.VersionHotCmsBo;
import cn.ralvonex.light.bo.VisionFindBo;
import cn.ralvonex.light.bo.VisionFollowLiveBo;
import cn.ralvonex.light.bo.VisionFollowVideoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ImageCheckListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.RoundedImageView;
import cn.ralvonex.log.Log;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is itself the View.OnClickListener, so one instance handles clicks for every card's
 * content area.
 */
public class VisionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final static String TAG = VisionRecyclerAdapter.class.getSimpleName();
    private final Context mContext;
    /**
     * Kept by reference as passed in, with no copy, so changes the caller makes to the list show
     * on the next bind.
     */
    private List<Entity> list;
    /**
     * Built once in the constructor and reused for every cover load, including the size-checked
     * ones.
     */
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    private ConfigurationEx mConfiguration;

    /**
     * A null header field means that header has no row, and every position calculation checks
     * these two fields.
     */
    private View mPreviewHeader;
    private View mRankHeader;

    /**
     * Affects only LiveRoomBo cards: when false, the title is hidden and the anchor nick name
     * appears in the comment text view instead.
     */
    private boolean hasHeader;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so the three values must stay distinct.
     */
    private static final int TYPE_HEADER_PREVIEW = 0;
    private static final int TYPE_HEADER_RANK = 1;
    private static final int TYPE_ITEM = 2;

    public VisionRecyclerAdapter(Context context, List<Entity> list) {
        this.mContext = context;
        this.list = list;
        // The configuration is used only when handing off to ActivityBuilder to open a note.
        mConfiguration = ApplicationController.getConfiguration(context);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The same color placeholder covers an empty URI, a load in progress and a failed load, so
        // a cover looks the same until a real image arrives.
        builder.showImageForEmptyUri(mContext.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnLoading(mContext.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnFail(mContext.getResources().getDrawable(R.color.color_c6cacc));

        // Memory and disk caching let recycled cards show covers again without refetching them;
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory but dropping
        // alpha.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();

        // This loader serves plain cover and thumbnail loads in onBindViewHolder, while loadImage
        // gets its own loader for each call.
        mImageLoader = ImageLoaderUtils.createImageLoader(mContext);
    }

    /**
     * Holds the child views of one item card; for a header view the constructor returns before any
     * lookup, so every field stays null and may only be read for TYPE_ITEM rows.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView mIvCover;
        CircleImageView mIcon;
        TextView mTitle;
        TextView mUserName;
        TextView mStatus;
        TextView mLiveOther;
        ImageView mGreenPoint;
        ImageView mImage;
        RelativeLayout mRlLiveStatus;
        RelativeLayout mRlContent;
        TextView liveCommentTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            // Header views are recognized by identity with the adapter's header fields, so a
            // header must be set before onCreateViewHolder is asked for its type.
            if (itemView == mPreviewHeader) {
                return;
            }
            if (itemView == mRankHeader) {
                return;
            }
            mIvCover = (RoundedImageView) itemView.findViewById(R.id.iv_live_cover);
            mIcon = (CircleImageView) itemView.findViewById(R.id.live_icon);

            mTitle = (TextView) itemView.findViewById(R.id.live_title);
            mUserName = (TextView) itemView.findViewById(R.id.live_username);

            mStatus = (TextView) itemView.findViewById(R.id.live_status);
            mLiveOther = (TextView) itemView.findViewById(R.id.live_other);

            mGreenPoint = (ImageView) itemView.findViewById(R.id.live_green_point);
            mImage = (ImageView) itemView.findViewById(R.id.iv_image);
            mRlLiveStatus = (RelativeLayout) itemView.findViewById(R.id.rl_live_status);
            mRlContent = (RelativeLayout) itemView.findViewById(R.id.rlContent);
            liveCommentTv = (TextView) itemView.findViewById(R.id.live_comment_tv);
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for each non-null header: with both headers and 10 entities the count is
        // 12.
        if (mPreviewHeader == null && mRankHeader == null) {
            return list.size();
        } else if (mPreviewHeader == null && mRankHeader != null) {
            return list.size() + 1;
        } else if (mPreviewHeader != null && mRankHeader == null) {
            return list.size() + 1;
        } else {
            return list.size() + 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The rank header sits after the preview header when there is one, and at position 0
        // otherwise.
        if (mPreviewHeader != null && position == 0) {
            return TYPE_HEADER_PREVIEW;
        } else if (mRankHeader != null && position == (mPreviewHeader != null ? 1 : 0)) {
            return TYPE_HEADER_RANK;
        }
        return TYPE_ITEM;
    }

    /**
     * 加载图片【增加最小值判断，避免加载显示无效图片】
     *
     * @param listener  : 图片尺寸不小于 160x160 且大小不小于 3k 时回调 OnImageSizeNormal，否则回调 OnImageSizeTooSmall；加载失败或取消时回调 OnImageSizeNormal
     */
    private void loadImage(String uri, ImageView imageView, DisplayImageOptions mOptions, final ImageCheckListener listener) {
        // Wraps the caller's ImageCheckListener in a loading listener; the library shows the
        // bitmap in the view whatever the size verdict, and the verdict only tells the caller
        // whether to try another image.
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
        com.nostra13.universalimageloader.core.listener.ImageLoadingListener mImageLoadingListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load reports normal, so the caller stops searching instead of moving on
                // to the next image.
                if (listener != null) {
                    listener.OnImageSizeNormal();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap returns without calling either listener method, so any flag the
                // caller set before the load stays as it was.
                if (loadedImage == null) {
                    return;
                }
                int mSize = 0;
                // getAllocationByteCount exists from API 19; older releases estimate the size as
                // bytes per row times rows, for example 320 * 160 = 51200 bytes for a 160x160
                // RGB_565 bitmap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mSize = loadedImage.getAllocationByteCount();
                } else {
                    mSize = loadedImage.getRowBytes() * loadedImage.getHeight();
                }
                // All three conditions must hold, so a 200x120 image reports too small because of
                // its height even though 200*120*2 = 48000 bytes is far above 3 KB.
                if (loadedImage.getWidth() >= 160 && loadedImage.getHeight() >= 160 && mSize >= 3 * 1024) {
                    if (listener != null) {
                        listener.OnImageSizeNormal();
                    }
                } else {
                    if (listener != null) {
                        listener.OnImageSizeTooSmall();
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load also reports normal, which ends the search for that entity.
                if (listener != null) {
                    listener.OnImageSizeNormal();
                }
            }
        };
        imageLoader.displayImage(uri, imageView, mOptions, mImageLoadingListener);

    }

    /**
     * 绑定直播状态【气泡、文字】
     */
    private void bindLiveStatus(int status, TextView mStatus, ImageView mGreenPoint) {
        // Status 0 hides the dot; any other value, including codes outside 0 to 3, shows it.
        if (status == 0) {
            mGreenPoint.setVisibility(View.GONE);
        } else {
            mGreenPoint.setVisibility(View.VISIBLE);
        }
        // Only 0 to 3 have a label, so any other status leaves whatever text the reused view
        // already had.
        switch (status) {
            case 0:
                mStatus.setText(mContext.getResources().getString(R.string.live_status_relax));
                break;
            case 1:
                mStatus.setText(mContext.getResources().getString(R.string.live_status_living));
                break;
            case 2:
                mStatus.setText(mContext.getResources().getString(R.string.live_status_announce));
                break;
            case 3:
                mStatus.setText(mContext.getResources().getString(R.string.live_status_playbakc));
                break;
        }
    }

    /**
     * 将 Entity 转换为 ForumNote，用于跳转打开贴子
     */
    private ForumNote convertToForumNote(Entity entity) {
        // Fills the note from whichever of three entity types is passed; any other type, such as
        // VisionFollowLiveBo or LiveRoomBo, gives back an empty ForumNote.
        ForumNote forumNote = new ForumNote();
        if (entity instanceof VisionFindBo) {
            VisionFindBo visionFindBo = (VisionFindBo) entity;
            forumNote.setTitle(visionFindBo.getTitle());
            forumNote.setCategoryId(visionFindBo.getCategoryId());
            forumNote.setNoteId(visionFindBo.getNoteId());
            forumNote.setAuthor(visionFindBo.getUserName());
            forumNote.setAuthorId(visionFindBo.getUserId());
            forumNote.setClickCount(visionFindBo.getClickCount());
            forumNote.setReplyCount(visionFindBo.getReplyCount());
            forumNote.setComposetime(DateUtils.convertDateToFullString(visionFindBo.getPostTime()));

            // ForumNote takes video info as a list, so the single video info is wrapped in a
            // one-element list and the entity's video source becomes the note's video type.
            ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
            videoInfoList.add(visionFindBo.getVideoInfo());
            forumNote.setVideoInfoList(videoInfoList);
            forumNote.setVideoType(visionFindBo.getVideoSource());

        } else if (entity instanceof VisionFollowVideoBo) {
            //关注中视频
            VisionFollowVideoBo visionFollowVideoBo = (VisionFollowVideoBo) entity;
            forumNote.setTitle(visionFollowVideoBo.getTitle());
            forumNote.setCategoryId(visionFollowVideoBo.getCategoryId());
            forumNote.setNoteId(visionFollowVideoBo.getNoteId());
            forumNote.setAuthor(visionFollowVideoBo.getUserName());
            forumNote.setComposetime(DateUtils.convertDateToFullString(visionFollowVideoBo.getPostTime()));
            forumNote.setReplyCount(visionFollowVideoBo.getReplyCount());
            // Followed image posts have no video info, so their note gets neither a video list nor
            // a video type.
            if (visionFollowVideoBo.getVideoInfo() != null) {
                ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
                videoInfoList.add(visionFollowVideoBo.getVideoInfo());
                forumNote.setVideoInfoList(videoInfoList);
                forumNote.setVideoType(visionFollowVideoBo.getVideoSource());
            }
        } else if (entity instanceof VersionHotCmsBo) {
            VersionHotCmsBo visionHotlistBo = (VersionHotCmsBo) entity;
            forumNote.setTitle(visionHotlistBo.getTitle());
            forumNote.setCategoryId(visionHotlistBo.getCategoryId());
            forumNote.setNoteId(visionHotlistBo.getNoteId());
            forumNote.setAuthor(visionHotlistBo.getUserName());
            forumNote.setAuthorId(visionHotlistBo.getUserId());
            forumNote.setClickCount(visionHotlistBo.getClickCount());
            forumNote.setReplyCount(visionHotlistBo.getReplyCount());
            forumNote.setComposetime(DateUtils.convertDateToFullString(visionHotlistBo.getPostTime()));

            //区别是视频(1)还是图说(2)
            if (1 == visionHotlistBo.getType()) {

                // Hot videos take their video type from a fixed string resource rather than from
                // the entity; a type other than 1 or 2 sets neither the video fields nor the sub
                // item.
                ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
                videoInfoList.add(visionHotlistBo.getVideoInfo());
                forumNote.setVideoInfoList(videoInfoList);
                forumNote.setVideoType(mContext.getResources().getString(R.string.video_type_vision));
            } else if (2 == visionHotlistBo.getType()) {
                //FIXME 暂时传固定值：图说

                forumNote.setSubItem("图说");
            }

        }
        return forumNote;
    }

    /**
     * Cuts the title at the first occurrence of the filter string from resources, so "Sunset"
     * followed by the filter and more text becomes "Sunset". The cut needs an index above 0, so a
     * title that starts with the filter or doesn't contain it comes back unchanged, as do null and
     * blank titles.
     */
    private String filterTitle(String title) {
        if (StringUtils.isNotBlank(title)) {
            String keyFilter = mContext.getString(R.string.vision_share_filter);
            int index = title.indexOf(keyFilter);
            if (index > 0) {
                title = title.substring(0, index);
            }
        }
        return title;
    }


    /**
     * 循环获取下一张尺寸合格的图片
     */
    private void getNextImage(final MyViewHolder holder, final VisionFollowVideoBo vision, final List<RalvonexImage> list) {
        // Moves the entity's image index on by one and loads that image; a too-small result calls
        // back into this method, so the walk continues image by image as each load finishes. When
        // the index is already at the last image nothing happens and the flag keeps the 0 the
        // caller set. With three images that are all too small, indices 0, 1 and 2 are tried, and
        // the walk stops at index 2 with flag 0.
        if (vision.getImageIndex() + 1 < list.size()) {
            // The index is stored on the entity so a later bind starts from the image reached here
            // instead of the first one.
            vision.setImageIndex(vision.getImageIndex() + 1);
            // Marks a check as in flight so onBindViewHolder doesn't start a second chain for this
            // entity while this load runs.
            vision.setLoadNextImage(1);
            Log.d(TAG, "i is " + vision.getImageIndex());
            final RalvonexImage tmRalvonexImage = list.get(vision.getImageIndex());
            Log.d(TAG, "URL is " + tmRalvonexImage.getMiddleUri());
            loadImage(tmRalvonexImage.getMiddleUri(), holder.mIvCover, mOptions, new ImageCheckListener() {
                @Override
                public void OnImageSizeTooSmall() {
                    //当前图片尺寸过小，继续加载
                    vision.setLoadNextImage(0);
                    getNextImage(holder, vision, list);
                }

                @Override
                public void OnImageSizeNormal() {
                    //图片大小正常，不会触发下次加载
                    vision.setLoadNextImage(2);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "getItemCount is " + getItemCount());
        Log.d(TAG, "position is " + position);
        Log.d(TAG, "getItemViewType is " + getItemViewType(position));

        // Header rows need no binding, because their views arrive already built through
        // setPreviewHeader and setRankHeader.
        if (getItemViewType(position) == TYPE_ITEM) {

            final MyViewHolder myHolder = (MyViewHolder) holder;
            // Cover and avatar are reset first because a recycled holder would otherwise show the
            // previous row's images until the new loads finish.
            myHolder.mIvCover.setImageDrawable(mContext.getResources().getDrawable(R.color.color_c6cacc));
            myHolder.mIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.useravatar));
            // The context must be an Activity or this cast throws; the default display width is
            // the full screen width in pixels.
            int mCoverWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            // The default cover is a square of half the screen; entities with known video
            // dimensions replace the width and height below, and only their ratio is used.
            int mCoverHeight = mCoverWidth;
            mCoverWidth = mCoverWidth / 2;
            mCoverHeight = mCoverHeight / 2;
            //封面显示宽度固定为半屏，高度按封面宽高比缩放
            int mItemWidth = mCoverWidth;
            // Item count minus list size is the number of headers, so subtracting it maps the row
            // to the list: with both headers, position 2 becomes index 0.
            int index = position - (getItemCount() - list.size());
            Entity entity = list.get(index);
            if (null != entity) {
                if (entity instanceof VisionFindBo) {
                    VisionFindBo visionFindBo = (VisionFindBo) entity;
                    VideoInfo videoInfo = visionFindBo.getVideoInfo();

                    if (null != videoInfo) {
                        mImageLoader.displayImage(videoInfo.getThumbUrl(), myHolder.mIvCover, mOptions);
                        // A zero or negative dimension keeps the default for that axis only, so a
                        // video with a known width but no height is sized against the half-screen
                        // height.
                        mCoverWidth = videoInfo.getWidth() > 0 ? videoInfo.getWidth() : mCoverWidth;
                        mCoverHeight = videoInfo.getHeight() > 0 ? videoInfo.getHeight() : mCoverHeight;

                    }
                    AvatarImageUtils.showAvatar(mContext, myHolder.mIcon, visionFindBo.getUserId());
                    myHolder.mTitle.setText(filterTitle(visionFindBo.getTitle()));
                    myHolder.mUserName.setText(visionFindBo.getUserName());

                    myHolder.mRlLiveStatus.setVisibility(View.GONE);
                    myHolder.mLiveOther.setVisibility(View.VISIBLE);
                    myHolder.mLiveOther.setText(Utils.parseClickCount(visionFindBo.getClickCount()));

                } else if (entity instanceof VersionHotCmsBo) {
                    //热点列表
                    VersionHotCmsBo visionHotlistBo = (VersionHotCmsBo) entity;

                    //区别是视频(1)还是图说(2)
                    if (1 == visionHotlistBo.getType()) {
                        VideoInfo videoInfo = visionHotlistBo.getVideoInfo();

                        if (null != videoInfo) {
                            mImageLoader.displayImage(videoInfo.getThumbUrl(), myHolder.mIvCover, mOptions);
                            mCoverWidth = videoInfo.getWidth() > 0 ? videoInfo.getWidth() : mCoverWidth;
                            mCoverHeight = videoInfo.getHeight() > 0 ? videoInfo.getHeight() : mCoverHeight;

                        }
                        myHolder.mRlLiveStatus.setVisibility(View.GONE);
                    } else if (2 == visionHotlistBo.getType()) {

                        // Image posts show their first picture, and the status area shows the
                        // image marker instead of the dot and status text.
                        mImageLoader.displayImage(visionHotlistBo.getFirstPicUrl(), myHolder.mIvCover, mOptions);
                        myHolder.mRlLiveStatus.setVisibility(View.VISIBLE);
                        myHolder.mGreenPoint.setVisibility(View.GONE);
                        myHolder.mStatus.setVisibility(View.GONE);
                        myHolder.mImage.setVisibility(View.VISIBLE);
                    }

                    AvatarImageUtils.showAvatar(mContext, myHolder.mIcon, visionHotlistBo.getUserId());
                    myHolder.mTitle.setText(filterTitle(visionHotlistBo.getTitle()));
                    myHolder.mUserName.setText(visionHotlistBo.getUserName());

                    myHolder.mLiveOther.setVisibility(View.VISIBLE);
                    myHolder.mLiveOther.setText(Utils.parseClickCount(visionHotlistBo.getClickCount()));

                } else if (entity instanceof VisionFollowLiveBo) {
                    //关注中
                    VisionFollowLiveBo visionFollowLiveBo = (VisionFollowLiveBo) entity;

                    mImageLoader.displayImage(visionFollowLiveBo.getLivePic(), myHolder.mIvCover, mOptions);
                    AvatarImageUtils.showAvatar(mContext, myHolder.mIcon, visionFollowLiveBo.getUserId());
                    myHolder.mTitle.setText(visionFollowLiveBo.getLiveContent());
                    myHolder.mUserName.setText(visionFollowLiveBo.getUserName());

                    //关注中全部为直播
                    myHolder.mRlLiveStatus.setVisibility(View.VISIBLE);
                    myHolder.mGreenPoint.setVisibility(View.VISIBLE);
                    myHolder.mStatus.setVisibility(View.VISIBLE);
                    myHolder.mImage.setVisibility(View.GONE);

                    //FIXME 写法较硬
                    bindLiveStatus(1, myHolder.mStatus, myHolder.mGreenPoint);
                    // Followed lives are always bound as status 1, and the extra text line is
                    // cleared.
                    myHolder.mLiveOther.setText("");

                } else if (entity instanceof VisionFollowVideoBo) {
                    //关注中视频
                    final VisionFollowVideoBo followVideoBo = (VisionFollowVideoBo) entity;

                    VideoInfo videoInfo = followVideoBo.getVideoInfo();

                    if (null != videoInfo) {
                        mImageLoader.displayImage(videoInfo.getThumbUrl(), myHolder.mIvCover, mOptions);
                        mCoverWidth = videoInfo.getWidth() > 0 ? videoInfo.getWidth() : mCoverWidth;
                        mCoverHeight = videoInfo.getHeight() > 0 ? videoInfo.getHeight() : mCoverHeight;

                        myHolder.mRlLiveStatus.setVisibility(View.GONE);
                    }
                    // A non-empty image list marks an image post; its cover check starts at the
                    // entity's stored image index, which getNextImage moves forward.
                    final List<RalvonexImage> list = followVideoBo.getImage();
                    if (null != list && list.size() > 0) {
                        //图说&&默认获取第一张
                        Log.d(TAG, "i is " + followVideoBo.getImageIndex());

                        // The flag on the entity tracks the cover check across rebinds: 1 means a
                        // check is in flight, 0 means the last image was too small, 2 means an
                        // image was accepted. While it is 1 this bind starts no new load, but the
                        // rest of the row is still bound.
                        if (followVideoBo.getLoadNextImage() != 1) {
                            // The flag is set before the load starts, so a rebind during the load skips
                            // this block instead of starting a second chain.
                            followVideoBo.setLoadNextImage(1);
                            // The image at the stored index is loaded, so a rebind after a
                            // finished walk reloads the image the walk ended on rather than the
                            // first.
                            final RalvonexImage tmRalvonexImage = list.get(followVideoBo.getImageIndex());
                            loadImage(tmRalvonexImage.getMiddleUri(), myHolder.mIvCover, mOptions, new ImageCheckListener() {
                                @Override
                                public void OnImageSizeTooSmall() {

                                    //当前图片尺寸过小，继续加载
                                    followVideoBo.setLoadNextImage(0);
                                    // Flag 0 records that this image failed the size check before
                                    // the walk moves on to the next one.
                                    getNextImage(myHolder, followVideoBo, list);

                                }

                                @Override
                                public void OnImageSizeNormal() {
                                    //图片大小正常，不会触发下次加载
                                    followVideoBo.setLoadNextImage(2);
                                }
                            });
                        }
                        myHolder.mRlLiveStatus.setVisibility(View.VISIBLE);
                        myHolder.mGreenPoint.setVisibility(View.GONE);
                        myHolder.mImage.setVisibility(View.VISIBLE);
                        //FIXME 暂时显示图说数量
                        int imageSize = list.size();
                        // The status text shows how many images the post has.
                        myHolder.mStatus.setText(String.valueOf(imageSize));
                    }

                    AvatarImageUtils.showAvatar(mContext, myHolder.mIcon, followVideoBo.getUserId());
                    //FIXME 后台推荐视频，title 包含 #天涯视界 等字符过滤掉
                    myHolder.mTitle.setText(filterTitle(followVideoBo.getTitle()));
                    myHolder.mUserName.setText(followVideoBo.getUserName());

                    myHolder.mLiveOther.setVisibility(View.VISIBLE);
                    myHolder.mLiveOther.setText(TimeUtil.parseNatureTime(followVideoBo.getPostTime()));
                } else if (entity instanceof LiveRoomBo) {
                    final LiveRoomBo liveRoomBo = (LiveRoomBo) entity;

                    mImageLoader.displayImage(liveRoomBo.getCoverImageURL(), myHolder.mIvCover, mOptions);
                    AvatarImageUtils.showAvatar(mContext, myHolder.mIcon, liveRoomBo.getAnchorId());
                    // The anchor nick name is used as the title only when it is non-null and
                    // differs from the user name, so the same name never appears twice on the
                    // card.
                    String nickName = liveRoomBo.getTyUserName();
                    String roomTitle = liveRoomBo.getAnchorNickName();
                    myHolder.mUserName.setText(nickName);
                    if (null != roomTitle && !roomTitle.equals(nickName)) {
                        myHolder.mTitle.setText(roomTitle);
                    } else {
                        myHolder.mTitle.setText("");
                    }

                    myHolder.mRlLiveStatus.setVisibility(View.VISIBLE);
                    myHolder.mGreenPoint.setVisibility(View.VISIBLE);
                    myHolder.mStatus.setVisibility(View.VISIBLE);
                    myHolder.mImage.setVisibility(View.GONE);

                    bindLiveStatus(liveRoomBo.getLiveStatus(), myHolder.mStatus, myHolder.mGreenPoint);
                    // Status 2 hides the extra line; every other status shows the people count.
                    if (2 == liveRoomBo.getLiveStatus()) {
                        myHolder.mLiveOther.setVisibility(View.GONE);
                    } else {
                        myHolder.mLiveOther.setVisibility(View.VISIBLE);
                        myHolder.mLiveOther.setText(Utils.parseClickCount(liveRoomBo.getPeopleCount()));
                    }

                    // Without headers, live room cards show the anchor nick name in the comment
                    // line instead of the title.
                    if (!hasHeader) {
                        myHolder.mTitle.setVisibility(View.GONE);
                        myHolder.liveCommentTv.setText(liveRoomBo.getAnchorNickName());
                        myHolder.liveCommentTv.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The entity is stored in the content view's tag so the shared onClick can tell which
            // row was tapped; a null entity stores null and onClick ignores it.
            myHolder.mRlContent.setOnClickListener(this);
            myHolder.mRlContent.setTag(entity);

            // Text colors come from StyleUtils on every bind, so a style change reaches each card
            // the next time it is bound.
            myHolder.mTitle.setTextColor(StyleUtils.getLiveMsgColor(mContext));
            myHolder.mUserName.setTextColor(StyleUtils.getLiveMsgColor(mContext));
            myHolder.mStatus.setTextColor(StyleUtils.getLiveMsgColor(mContext));
            myHolder.mLiveOther.setTextColor(StyleUtils.getLiveMsgColor(mContext));

            ViewGroup.LayoutParams lp = myHolder.mIvCover.getLayoutParams();
            lp.width = mItemWidth;
            // The height keeps the cover's ratio at half-screen width: on a 1080-pixel screen a
            // 1280x720 video gives width 540 and height 540*720/1280 = 303 after integer division.
            lp.height = mItemWidth * mCoverHeight / mCoverWidth;
            myHolder.mIvCover.setLayoutParams(lp);

        } else if (getItemViewType(position) == TYPE_HEADER_PREVIEW) {
            return;
        } else if (getItemViewType(position) == TYPE_HEADER_RANK) {
            return;
        }

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the content area's id is handled; clicks from any other view are ignored.
        if (vId == R.id.rlContent) {
            Entity entity = (Entity) v.getTag();
            if (null == entity) {
                return;
            }

            // Found videos and followed posts both open a note, and the statistic recorded depends
            // on whether a followed entry has video info.
            if (entity instanceof VisionFindBo || entity instanceof VisionFollowVideoBo) {
                if (entity instanceof VisionFindBo) {
                    UserEventStatistics.stateVisionEvent(mContext, R.string.stat_vision_hot_list_click_video);
                } else if (entity instanceof VisionFollowVideoBo) {
                    VisionFollowVideoBo info = (VisionFollowVideoBo) entity;
                    if (info.getVideoInfo() != null) {
                        UserEventStatistics.stateVisionEvent(mContext, R.string.stat_vision_follow_list_click_video);
                    } else {
                        UserEventStatistics.stateVisionEvent(mContext, R.string.stat_vision_follow_list_click_image);
                    }
                }
                ActivityBuilder.openNoteActivity(mContext, mConfiguration, convertToForumNote(entity));

            } else if (entity instanceof VisionFollowLiveBo) {
                VisionFollowLiveBo followLiveBo = (VisionFollowLiveBo) entity;
                // Followed lives open the live player for the entity's user id.
                ActivityBuilder.showLivePlayerActivtiy(mContext, followLiveBo.getUserId(), 6);
            } else if (entity instanceof LiveRoomBo) {
                // Live rooms only record a click statistic here.
                UserEventStatistics.stateVisionEvent(mContext, R.string.stat_vision_hot_list_click_live);
                LiveRoomBo roomBo = (LiveRoomBo) entity;
            } else if (entity instanceof VersionHotCmsBo) {

                // Hot CMS entries open a note without recording a statistic.
                ActivityBuilder.openNoteActivity(mContext, mConfiguration, convertToForumNote(entity));
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // In a staggered grid, header rows are set to span every column; under other layout
        // managers the params are left alone.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && isHeader(holder.getLayoutPosition())) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    private boolean isHeader(int position) {
        // Shares getItemViewType's position rules, so header placement is defined in one place.
        return getItemViewType(position) == TYPE_HEADER_PREVIEW
                || getItemViewType(position) == TYPE_HEADER_RANK;
    }

    public void setHasHeader(boolean hasHeader){
        // Only cards bound after this call are affected; cards already on screen keep their layout
        // until they are bound again.
        this.hasHeader = hasHeader;
    }

    public void setPreviewHeader(View header) {
        mPreviewHeader = header;
        // The preview header always takes position 0, so its insertion is announced there.
        notifyItemInserted(0);
    }

    public void setRankHeader(View header) {
        mRankHeader = header;
        // The rank header is announced at the row that getItemViewType checks.
        notifyItemInserted(mPreviewHeader != null ? 1 : 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header type is handled only while its header view is set; a type that matches none of
        // the branches returns null.
        if (mPreviewHeader != null && viewType == TYPE_HEADER_PREVIEW) {
            return new MyViewHolder(mPreviewHeader);
        } else if (mRankHeader != null && viewType == TYPE_HEADER_RANK) {
            return new MyViewHolder(mRankHeader);
        } else if (viewType == TYPE_ITEM) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_vision, parent, false));
        }
        return null;
    }
}
