/*
 * Renders a profile list that mixes three entity kinds: posts (TwitterBo), bookmarks (MarkBo), and
 * photo groups (PhotoGroupBo). getItemViewType and getViewTypeCount map each kind to its own view
 * type, so a recycled row always comes from the same kind, and getView sends each kind to its
 * builder. For four adapter types, posts are drawn by the base class; otherwise
 * getProfileTwitterView draws them and compares each post with the row above to decide whether a
 * date header shows. The constructor fixes the image options and the grid cell width shared by all
 * builders. Comment and forward actions first pass an activation check, then go to the reply bar,
 * a reply helper, or the DealWithTwitterListener.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.PhotoGroupBo;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.DealWithTwitterListener;
import cn.ralvonex.light.twitter.TwitterControlHelper;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.TwitterReplyInputBar;
import cn.ralvonex.module.OnPictureClickedListener;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.MoodImageGetter;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserProfileAdapter extends TwitterListViewAdapterBase {
    final String tag = UserProfileAdapter.class.getSimpleName();
    private final AvatarAdapterHelper mAvatarAdapterHelper;
    private final int mImageWidth;
    private final Activity mActivity;
    /**
     * Pixels taken off each side of a grid cell, leaving a small gap between thumbnails.
     */
    private static final int IMAGE_PADDING = 3;
    private final MoodImageGetter imageGetter;
    private final DisplayImageOptions options;
    /**
     * Selects between the base class's post rows and this class's profile post rows in getView.
     */
    private final int mAdapterType;
    private final DealWithTwitterListener dealWithTwitterListener;
    private final ConfigurationEx configuration;
    /**
     * Optional; when it is null, comments fall back to TwitterControlHelper.
     */
    private TwitterReplyInputBar mTwitterReplyInputBar;

    public UserProfileAdapter(Activity activity, ConfigurationEx configuration, ListView listView, List<Entity> list,
                              AvatarAdapterHelper avatarAdapterHelper, OnPictureClickedListener onPictureClickedListener,
                              OnUrlClickListener onUrlClickListener,
                              final DealWithTwitterListener dealWithTwitterListener, final int adapterType) {
        super(activity, configuration, listView, list, avatarAdapterHelper, onPictureClickedListener, onUrlClickListener, adapterType);
        mActivity = activity;
        mAvatarAdapterHelper = avatarAdapterHelper;
        // mActivity must already be set when this runs, because getGridItemWidth reads the window
        // through it.
        imageGetter = new MoodImageGetter(activity);
        mImageWidth = getGridItemWidth();
        // Uses a placeholder for empty URIs and an error image on failure, caches on disk, and
        // decodes to RGB_565, which takes two bytes per pixel instead of four.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.picloaddefault);
        builder.showImageOnFail(R.drawable.picloaderror);
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        mAdapterType = adapterType;
        this.dealWithTwitterListener = dealWithTwitterListener;
        this.configuration = configuration;
    }

    /**
     * Shows up to three thumbnails of a photo group in one row. The photo list must hold at least
     * one photo, because the first entry is read without a check.
     */
    private View getAlbumView(Entity entity, int position, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.gallery_group_item, null);
        }
        PhotoGroupBo photoGroupBo = (PhotoGroupBo) entity;
        ImageView img = (ImageView) convertView.findViewById(R.id.photo);
        ImageView img1 = (ImageView) convertView.findViewById(R.id.photo1);
        ImageView img2 = (ImageView) convertView.findViewById(R.id.photo2);
        setBitmap(img, (PhotoBo) photoGroupBo.getPhotoList().get(0));
        // The second and third cells are hidden and cleared before being shown again, so a
        // recycled row never shows stale photos. For example, a two-photo group leaves only the
        // third cell hidden. INVISIBLE keeps their space, so the first cell stays in place.
        img1.setVisibility(View.INVISIBLE);
        img2.setVisibility(View.INVISIBLE);
        img1.setImageDrawable(null);
        img2.setImageDrawable(null);
        if (photoGroupBo.getPhotoList().size() > 1) {
            img1.setVisibility(View.VISIBLE);
            setBitmap(img1, (PhotoBo) photoGroupBo.getPhotoList().get(1));
        }
        if (photoGroupBo.getPhotoList().size() > 2) {
            img2.setVisibility(View.VISIBLE);
            setBitmap(img2, (PhotoBo) photoGroupBo.getPhotoList().get(2));
        }
        // 设置列表背景
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
        return convertView;
    }

    /**
     * Splits the screen width into three cells after a fixed 40-pixel margin. For example, a width
     * of 1080 gives (1080 - 40) / 3 = 346 with integer division.
     */
    private int getGridItemWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (metrics.widthPixels - 4 * 10) / 3;
    }

    /**
     * Fills a bookmark row with the title, the category name, and the collection time in theme
     * colors.
     */
    private View getMarkView(Entity entity, int position, View convertView) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(mActivity, R.layout.history_and_mark_item, null);
        }
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView writer = (TextView) view.findViewById(R.id.writer);
        TextView time = (TextView) view.findViewById(R.id.time);
        title.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
        writer.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        time.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));

        MarkBo mark = (MarkBo) entity;
        // An empty category name is written as an empty string, so a recycled row drops the
        // previous row's category.
        if (TextUtils.isEmpty(mark.getCategoryName())) {
            writer.setText("");
        } else {
            writer.setText(mark.getCategoryName());
        }
        title.setText(mark.getTitle());
        time.setText(DateUtils.getCustomizedDateString(mark.getCollectTime()));
        return view;
    }

    /**
     * previousEntity is the item one row above, or null for the first row. When given, it must also be a
     * TwitterBo. Each branch sets the visibility of both the plain and the quoted views, so a
     * recycled row only ever shows one of them.
     */
    private View getProfileTwitterView(Entity entity, Entity previousEntity, int position, View convertView) {
        View view = null;
        if (convertView == null) {
            view = View.inflate(mActivity, R.layout.profile_twitter_item, null);
        } else {
            view = convertView;
        }
        View contentView = view.findViewById(R.id.content);
        View shareView = view.findViewById(R.id.share);

        View timelayout = view.findViewById(R.id.time);
        TextView dateText = (TextView) view.findViewById(R.id.date);

        TextView contentTxt = (TextView) view.findViewById(R.id.profile_twitter_content);
        ImageView contentImg = (ImageView) view.findViewById(R.id.profile_twitter_image);

        TextView shareTitle = (TextView) view.findViewById(R.id.share_title);
        TextView shareContent = (TextView) view.findViewById(R.id.share_content);
        ImageView shareImgage = (ImageView) view.findViewById(R.id.share_image);

        TwitterBo twitterBo = (TwitterBo) entity;
        TwitterBo oTwitterBo = twitterBo.getShareFeed();

        // A quoted post shows the quote block and hides the plain content block. The other branch
        // does the reverse.
        if (oTwitterBo != null) {
            contentView.setVisibility(View.GONE);

            shareView.setVisibility(View.VISIBLE);
            shareTitle.setVisibility(View.VISIBLE);

            if (oTwitterBo.isBBS()) {
                // 如果原推是论坛的微博, 则取title
                StringBuilder citeTitlebuild = new StringBuilder(oTwitterBo.getoTitle());
                // A forum original's title is cut to 140 characters and "..." is appended. For
                // example, a 200-character title becomes 143 characters. The poster's name is put
                // in front of it.
                if (citeTitlebuild.length() > 140) {
                    citeTitlebuild.setLength(140);
                    citeTitlebuild.append("...");
                }
                String oTxt = oTwitterBo.getUserName() + citeTitlebuild.toString();
                shareContent.setText(FeedViewUtil.buildSpanned(mActivity, oTxt, imageGetter, null, false));
            } else {
                String content = oTwitterBo.getUserName() + oTwitterBo.getTitle();
                shareContent.setText(FeedViewUtil.buildSpanned(mActivity, content, imageGetter, null, false));
            }

            if (twitterBo.isBBS()) {
                shareTitle.setText(
                        FeedViewUtil.buildSpanned(mActivity, twitterBo.getoTitle(), imageGetter, null, false, true));
            } else {
                shareTitle.setText(
                        FeedViewUtil.buildSpanned(mActivity, twitterBo.getTitle(), imageGetter, null, false, true));
            }

            shareTitle.setText(FeedViewUtil.buildSpanned(mActivity, twitterBo.getTitle(), imageGetter, null, false, true));

            // Only the first image is shown. The default picture is set before the asynchronous
            // load so that a recycled row does not show its old image while loading. A null or
            // empty list hides the image.
            List<Entity> twitterImages = oTwitterBo.getImageList();
            if (twitterImages != null) {
                if (oTwitterBo.getImageList().size() > 0) {
                    shareImgage.setVisibility(View.VISIBLE);
                    shareImgage.setImageResource(R.drawable.dongtai_default);

                    RalvonexImage img = (RalvonexImage) twitterImages.get(0);
                    ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mActivity);
                    if (options != null) {
                        imageLoader.displayImage(img.getLargeUri(),
                                shareImgage, options);
                    }
                } else {
                    shareImgage.setVisibility(View.GONE);
                }
            } else {
                shareImgage.setVisibility(View.GONE);
            }

        } else {
            contentView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.GONE);
            shareTitle.setVisibility(View.GONE);

            if (twitterBo.isBBS()) {
                contentTxt.setText(twitterBo.getoTitle());
            } else {
                contentTxt.setText(FeedViewUtil.buildSpanned(mActivity, twitterBo.getTitle(), imageGetter, null, false, true));
            }

            List<Entity> twitterImages = twitterBo.getImageList();
            if (twitterImages != null) {
                if (twitterBo.getImageList().size() > 0) {
                    contentImg.setVisibility(View.VISIBLE);
                    contentImg.setImageResource(R.drawable.dongtai_default);

                    RalvonexImage img = (RalvonexImage) twitterImages.get(0);
                    ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mActivity);
                    if (options != null) {
                        imageLoader.displayImage(img.getLargeUri(),
                                contentImg, options);
                    }
                } else {
                    contentImg.setVisibility(View.GONE);
                }
            } else {
                contentImg.setVisibility(View.GONE);
            }
        }


        // The first row has no row above it, so its date header is always shown when the day label
        // resolves.
        if (previousEntity == null) {
            //第一条
            timelayout.setVisibility(View.VISIBLE);
            String day = TimeUtil.getTwitterDay(twitterBo.getPostTime());
            if (day != null) {
                // The two literal labels compared here get the larger recent-day size and are
                // shown alone. Any other day gets the history size and has the month name
                // appended.
                if (day.equals("今天") || day.equals("昨天")) {
                    dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.user_twitter_recent_font_size));
                    dateText.setText(day);
                } else {
                    int month = TimeUtil.getTwitterMonth(twitterBo.getPostTime());
                    // The month value is used directly as an index into the month-name array, so
                    // it must fall within that array's bounds.
                    String chinese_month = mActivity.getResources().getStringArray(R.array.chinese_month)[month];
                    dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.user_twitter_history_font_size));
                    dateText.setText(day + chinese_month);
                }
            } else {
                // A day that does not resolve hides the header with INVISIBLE, which keeps its
                // space so that rows stay aligned.
                timelayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // The row above is cast to TwitterBo. When checkTwitterTime reports the same period
            // for both posts, this row's header is hidden, so a date appears only where the period
            // changes.
            TwitterBo uTwitterBo = (TwitterBo) previousEntity;
            if (TimeUtil.checkTwitterTime(twitterBo.getPostTime(), uTwitterBo.getPostTime())) {
                timelayout.setVisibility(View.INVISIBLE);
            } else {
                timelayout.setVisibility(View.VISIBLE);
                String day = TimeUtil.getTwitterDay(twitterBo.getPostTime());
                if (day != null) {
                    if (day.equals("今天") || day.equals("昨天")) {
                        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.user_twitter_recent_font_size));
                        dateText.setText(day);
                    } else {
                        int month = TimeUtil.getTwitterMonth(twitterBo.getPostTime());
                        String chinese_month = mActivity.getResources().getStringArray(R.array.chinese_month)[month];
                        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.user_twitter_history_font_size));
                        dateText.setText(day + chinese_month);
                    }
                } else {
                    timelayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        //设置背景和字体颜色
        contentTxt.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
        // Theme colors are reapplied on every bind, including for the hidden block, so either
        // branch shows correct colors on a recycled row.
        shareContent.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
        shareTitle.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
        shareView.setBackgroundColor(mActivity.getResources().getColor(StyleUtils.getQuoteBgColor(mActivity)));
        return view;
    }

    /**
     * Sizes the view as a square of cell width minus the padding; for example, 346 - 3 = 343
     * pixels. It then clears the old picture and loads the small image asynchronously.
     */
    private void setBitmap(ImageView imageView, PhotoBo photoBo) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mImageWidth - IMAGE_PADDING,
                mImageWidth - IMAGE_PADDING);
        imageView.setLayoutParams(params);
        // The URL is stored as the tag, which ties the view to the image it is loading.
        imageView.setTag(photoBo.getSmallUrl());
        imageView.setImageDrawable(null);
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mActivity);
        imageLoader.displayImage(photoBo.getSmallUrl(), imageView, options);
    }

    /**
     * Must agree with getViewTypeCount. Unknown entity kinds fall back to type 0.
     */
    @Override
    public int getItemViewType(int position) {
        Entity entity = (Entity) super.getItem(position);
        if (entity instanceof TwitterBo) {
            return 0;
        } else if (entity instanceof MarkBo) {
            return 1;
        } else if (entity instanceof PhotoGroupBo) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = (Entity) super.getItem(position);
        if (entity instanceof TwitterBo) {
            // For these four adapter types, the base class builds the post row. Any other type
            // uses the profile layout with a date header.
            if (mAdapterType == 3 || mAdapterType == 2 || mAdapterType == 4
                    || mAdapterType == 5) {
                convertView = super.getView(position, convertView, parent);
            } else {
                // The row above is passed in so the header can be compared with it; row 0 passes
                // null.
                if (position == 0) {
                    convertView = getProfileTwitterView(entity, null, position, convertView);
                } else {
                    convertView = getProfileTwitterView(entity, (Entity) super.getItem(position - 1), position,
                            convertView);
                }
            }
        } else if (entity instanceof MarkBo) {
            convertView = getMarkView(entity, position, convertView);
        } else if (entity instanceof PhotoGroupBo) {
            convertView = getAlbumView(entity, position, convertView);
        }
        // An entity of none of the three kinds returns the passed view unchanged.
        return convertView;
    }

    @Override
    public void onDeleteClick(final TwitterBo bo) {
    }

    @Override
    public void onAvatarClick(int loginId, String userName) {
        // Only the login id and name are set, which is all this call passes to open the profile.
        User user = new User();
        user.setLoginId(loginId);
        user.setUserName(userName);
        ActivityBuilder.showMyProfileActivity(mActivity, user);
    }

    @Override
    protected void onComment(final TwitterBo twitterBo) {
        // Nothing happens unless the user is activated. The callback may run later, so the post is
        // captured as final.
        CheckActivedUtils.checkUserActived(mActivity, configuration, new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean actived) {
                if (actived) {
                    // A forum post opens its note with the keyboard shown. getNoteId must be
                    // numeric, because Integer.parseInt throws NumberFormatException otherwise.
                    if (twitterBo.getAppId().equals("bbs")) {
                        ForumNote bbsNote = new ForumNote();
                        bbsNote.setCategoryId(twitterBo.getCategoryId());
                        bbsNote.setNoteId(Integer.parseInt(twitterBo.getNoteId()));
                        bbsNote.setTitle(twitterBo.getTitle());
                        ActivityBuilder.openNoteActivityShowKeyBoard(mActivity, configuration, bbsNote);
                    } else {
                        // The inline reply bar is preferred when it has been set; otherwise
                        // TwitterControlHelper opens a reply.
                        if (mTwitterReplyInputBar != null) {
                            mTwitterReplyInputBar.showBar(twitterBo);
                        } else {
                            TwitterControlHelper.replyTwitter(mActivity, twitterBo);
                        }
                    }
                    UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_newaction_recomment);
                }
            }
        });
    }

    @Override
    protected void onForward(final TwitterBo twitterBo) {
        CheckActivedUtils.checkUserActived(mActivity, configuration, new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean actived) {
                if (actived) {
                    if (dealWithTwitterListener != null) {
                        dealWithTwitterListener.onForwardTwitter(twitterBo);
                    }
                    // The statistic is recorded whenever the user is activated, even if there is
                    // no listener.
                    UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_newaction_repost);
                }
            }
        });
    }

    @Override
    protected void onReward(TwitterBo twitterBo) {
        // No activation check and no statistic here, unlike forward and comment.
        if (dealWithTwitterListener != null) {
            dealWithTwitterListener.onRewardTwitter(twitterBo);
        }
    }

    @Override
    protected void onPraise(final TwitterBo twitterBo) {
        if (dealWithTwitterListener != null) {
            dealWithTwitterListener.onPraiseTwitter(twitterBo);
            // The statistic is recorded only when a listener exists to handle the praise.
            UserEventStatistics.stateMyEvent(mActivity, R.string.stat_mytianya_newaction_praise);
        }
    }

    /**
     * Passing null restores the fallback reply path in onComment.
     */
    public void setTwitterReplyInputBar(TwitterReplyInputBar bar) {
        mTwitterReplyInputBar = bar;
    }
}
