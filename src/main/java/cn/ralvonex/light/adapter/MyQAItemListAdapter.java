/*
 * Binds forum notes from an Entity list into list rows that show a title, reply, read and time
 * figures, and up to three pictures or video thumbnails. getView reuses rows through ViewHolder
 * and sizes the picture tiles from the screen width. It then picks either a single-image layout or
 * a tile strip, depending on how many videos or images the note carries. LoadImage starts each
 * download and, once a bitmap arrives, reports through ImageCheckListener when it falls below
 * MIN_SIZE or MIN_BYTES; the callbacks built in getView then hide or rearrange the pictures.
 * Tapping a row opens the note, or the login screen first when no user is logged in.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyQAItemListAdapter extends BaseAdapter {
    /**
     * Request code passed when the login screen is started for a result, so the hosting activity
     * can tell this result apart in its result callback.
     */
    private final int REQUESTCODE_QA = 5;
    /**
     * Pixel threshold for each side: a bitmap narrower or shorter than 160 pixels is reported as
     * too small.
     */
    private static final int MIN_SIZE = 160;
    // minimum in-memory size of a loaded bitmap, in bytes
    private static final int MIN_BYTES = 3072;
    private ImageLoader mImageLoader;
    /**
     * Display options built once in the constructor and passed to every LoadImage call made from
     * getView.
     */
    private DisplayImageOptions mOptions;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Entity> list;
    /**
     * Read once at construction; getView checks its picture mode on every row, so a mode change is
     * only seen by a newly built adapter.
     */
    private UserConfiguration mUserConfiguration;
    /**
     * When 1, titles are rendered through WidgetUtils.addAQIcon with the note's sub item, state
     * and reward; any other value sets the plain title text.
     */
    private int mType;
    private boolean isFromQA = true;
    /**
     * Used on row taps, both for the login check and for opening the note.
     */
    private ConfigurationEx configuration;

    /**
     * Builds shared display options that show the same colour resource while loading, on failure
     * and for an empty URI, and that cache in memory and on disk. It also keeps the inflater and
     * user configuration that getView reads for each row.
     */
    public MyQAItemListAdapter(List<Entity> list, Context context, ConfigurationEx configuration, int type) {
        this.list = list;
        mContext = context;
        this.configuration = configuration;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(mContext.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnLoading(mContext.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnFail(mContext.getResources().getDrawable(R.color.color_c6cacc));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // RGB_565 stores 2 bytes per pixel, so a 160 by 160 bitmap takes about 51200 bytes, well
        // above MIN_BYTES; the byte test mostly matters when a side is small.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();
        mImageLoader = ImageLoaderUtils.createImageLoader(context);
        mInflater = LayoutInflater.from(context);
        mUserConfiguration = UserConfigurationUtils.getConfig(context);
        mType = type;
    }

    /**
     * Starts an asynchronous load of one URL into imageView and calls the listener back only after
     * a successful load whose bitmap is too small. Failed or cancelled loads leave the placeholder
     * from the options and never reach the listener.
     */
    private void LoadImage(String thumbImgUrl, ImageView imageView, DisplayImageOptions options, Entity entity,
                           final ImageCheckListener listener) {
        // Advertisements and video thumbnails are tagged with their entity, and every other image
        // is tagged with its URL string, so code reading the tag must check its type.
        if (entity instanceof CYAdvertisement) {
            imageView.setTag(entity);
        } else if (entity instanceof VideoInfo) {
            imageView.setTag(entity);
        } else {
            imageView.setTag(thumbImgUrl);
        }
        ImageLoaderUtils.createImageLoader(mContext).displayImage(thumbImgUrl, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Stays -1 only when no bitmap arrived, and in that case the size check below is
                // skipped.
                int mImageInMemorySize = -1;
                if (loadedImage != null) {
                    // getAllocationByteCount exists from API 19; older devices estimate the size
                    // as row bytes times height.
                    if (Build.VERSION.SDK_INT >= 19) {
                        mImageInMemorySize = loadedImage.getAllocationByteCount();
                    } else {
                        mImageInMemorySize = loadedImage.getRowBytes() * loadedImage.getHeight();
                    }
                    // Example: a 200 by 150 bitmap in RGB_565 has 400 row bytes and 60000 bytes in
                    // all, but its height 150 is under 160, so the listener fires.
                    if (loadedImage.getWidth() < MIN_SIZE || (loadedImage.getHeight() < MIN_SIZE)
                            || mImageInMemorySize < MIN_BYTES) {
                        if (null != listener) {
                            listener.OnImageSizeTooSmall();
                        }
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Side length in pixels of each square picture tile; it is recomputed by initImageView on
     * every getView call.
     */
    private int mImageSize;

    /**
     * Splits the screen width, minus the value ContextUtils.dip2px gives for 42, into three equal
     * square tiles. For example, if that value is 126 on a 1080-pixel-wide screen, each tile is
     * (1080 - 126) / 3 = 318 pixels.
     */
    private void initImageView(ViewHolder finalHolder) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mImageSize = (dm.widthPixels - ContextUtils.dip2px(mContext, 42)) / 3;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        // One LayoutParams object with a left margin is shared by img, image_2 and image_3;
        // image_1 gets the margin-free params so the first tile sits flush left.
        FrameLayout.LayoutParams marginParams = new FrameLayout.LayoutParams(mImageSize, mImageSize);
        marginParams.leftMargin = ContextUtils.dip2px(mContext, 9);
        finalHolder.img.setLayoutParams(marginParams);
        finalHolder.image_1.setLayoutParams(params);
        finalHolder.image_2.setLayoutParams(marginParams);
        finalHolder.image_3.setLayoutParams(marginParams);
    }

    /**
     * An argument of 0 shows the single image with ll_forum_module1 and sets a loading
     * placeholder. Any other value (callers pass 8, the value of View.GONE) hides the single image
     * and shows ll_forum_module2 instead.
     */
    private void setSingleImgVisibility(int num, ViewHolder finalHolder) {

        if (0 == num) {
            finalHolder.img.setVisibility(View.VISIBLE);
            finalHolder.img.setImageResource(R.drawable.image_default_loading);
            finalHolder.ll_forum_module2.setVisibility(View.GONE);
            finalHolder.ll_forum_module1.setVisibility(View.VISIBLE);
        } else {
            finalHolder.img.setVisibility(View.GONE);
            finalHolder.ll_forum_module2.setVisibility(View.VISIBLE);
            finalHolder.ll_forum_module1.setVisibility(View.GONE);
        }
    }


    @Override
    public int getCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list throw from List.get, as usual for an adapter index.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup viewGroup) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.myqa_list_item, null, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.ll_forum_module1 = (RelativeLayout) convertView.findViewById(R.id.ll_forum_module1);
            // Both stat modules use the same child ids, so each text view is looked up inside its
            // own module to keep the two copies apart.
            holder.tv_time1 = (TextView) holder.ll_forum_module1.findViewById(R.id.tv_time);
            holder.tx_answernum1 = (TextView) holder.ll_forum_module1.findViewById(R.id.tx_answernum);
            holder.tv_readnum1 = (TextView) holder.ll_forum_module1.findViewById(R.id.tv_readnum);

            holder.ll_forum_module2 = (RelativeLayout) convertView.findViewById(R.id.ll_forum_module2);
            holder.tv_time2 = (TextView) holder.ll_forum_module2.findViewById(R.id.tv_time);
            holder.tx_answernum2 = (TextView) holder.ll_forum_module2.findViewById(R.id.tx_answernum);
            holder.tv_readnum2 = (TextView) holder.ll_forum_module2.findViewById(R.id.tv_readnum);
            holder.pics_layout = (LinearLayout) convertView.findViewById(R.id.pics_layout);
            holder.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
            holder.image_2 = (ImageView) convertView.findViewById(R.id.image_2);
            holder.image_3 = (ImageView) convertView.findViewById(R.id.image_3);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalHolder = holder;

        // Runs for recycled rows too, because layout params may need resetting after the screen
        // size changes.
        initImageView(finalHolder);
        if (this.list.get(position) instanceof ForumNote) {
            final ForumNote forum = (ForumNote) this.list.get(position);
            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

            // An empty title falls back to the original title.
            String title = forum.getTitle();
            if (TextUtils.isEmpty(title))
                title = forum.getOriginTitle();
            // Every full-width "Re：" occurrence is removed, not just a leading one.
            if (title.contains("Re：")) {
                title = title.replace("Re：", "");
            }
            if (mType == 1) {
                WidgetUtils.addAQIcon(mContext, title, forum.getSubItem(), forum.getState(), forum.getReward(), holder.title);
            } else {
                finalHolder.title.setText(title);
            }

            // Both stat modules get the same values; setSingleImgVisibility decides which of them
            // is visible.
            finalHolder.tx_answernum1.setText(String.format(mContext.getString(R.string.my_qa_info2), forum.getReplyCount()));
            finalHolder.tx_answernum2.setText(String.format(mContext.getString(R.string.my_qa_info2), forum.getReplyCount()));
            finalHolder.tv_readnum1.setText(String.format(mContext.getString(R.string.my_qa_info1_read), forum.getClickCount()));
            finalHolder.tv_readnum2.setText(String.format(mContext.getString(R.string.my_qa_info1_read), forum.getClickCount()));
            finalHolder.tv_time1.setText(TimeUtil.parseNatureTime(forum.getReplytime()));
            finalHolder.tv_time2.setText(TimeUtil.parseNatureTime(forum.getReplytime()));

            // With pictures turned off, both the single image and the tile strip are hidden, and
            // only module2 stats are shown.
            if (mUserConfiguration.getViewPicMode() == ViewPictureModeEnum.NONE) {
                setSingleImgVisibility(8, finalHolder);
                finalHolder.pics_layout.setVisibility(View.GONE);
            } else {
                final List<String> imgList = forum.getImageList();
                final List<VideoInfo> videoInfoList = forum.getVideoInfoList();
                // Videos take precedence: when a note has any, its image list is ignored.
                if (null != videoInfoList && videoInfoList.size() > 0) {
                    // Picture views are made non-clickable so that taps on a video thumbnail fall
                    // through to the row click listener.
                    finalHolder.img.setClickable(false);
                    finalHolder.image_1.setClickable(false);
                    finalHolder.image_2.setClickable(false);
                    finalHolder.image_3.setClickable(false);
                    // One or two videos show only the first thumbnail in the single image slot.
                    if (videoInfoList.size() < 3) {
                        setSingleImgVisibility(0, finalHolder);
                        finalHolder.pics_layout.setVisibility(View.GONE);
                        LoadImage(videoInfoList.get(0).getThumbUrl(), finalHolder.img, mOptions, videoInfoList.get(0), new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                // With exactly two videos, a too-small first thumbnail is retried
                                // with the second one; if that is small too, or there was only one
                                // video, the single image is hidden.
                                if (videoInfoList.size() == 2) {
                                    LoadImage(videoInfoList.get(1).getThumbUrl(), finalHolder.img, mOptions, videoInfoList.get(1), new ImageCheckListener() {
                                        @Override
                                        public void OnImageSizeTooSmall() {
                                            setSingleImgVisibility(8, finalHolder);
                                        }
                                    });
                                } else {
                                    setSingleImgVisibility(8, finalHolder);
                                }
                            }
                        });

                    } else {
                        // Three or more videos fill the three tiles with the first three
                        // thumbnails.
                        setSingleImgVisibility(8, finalHolder);
                        finalHolder.pics_layout.setVisibility(View.VISIBLE);
                        finalHolder.image_1.setImageResource(R.drawable.image_default_loading);
                        finalHolder.image_2.setImageResource(R.drawable.image_default_loading);
                        finalHolder.image_3.setImageResource(R.drawable.image_default_loading);
                        // Shared by the three tiles: any one thumbnail that is too small hides the
                        // whole strip.
                        ImageCheckListener listener = new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                finalHolder.pics_layout.setVisibility(View.GONE);
                            }
                        };
                        finalHolder.image_1.setVisibility(View.VISIBLE);
                        finalHolder.image_2.setVisibility(View.VISIBLE);
                        finalHolder.image_3.setVisibility(View.VISIBLE);
                        LoadImage(videoInfoList.get(0).getThumbUrl(), finalHolder.image_1, mOptions, videoInfoList.get(0), listener);
                        LoadImage(videoInfoList.get(1).getThumbUrl(), finalHolder.image_2, mOptions, videoInfoList.get(1), listener);
                        LoadImage(videoInfoList.get(2).getThumbUrl(), finalHolder.image_3, mOptions, videoInfoList.get(2), listener);
                    }
                } else if (null != imgList && !imgList.isEmpty()) {
                    // Exactly one image goes to the single image slot and is hidden if it proves
                    // too small.
                    if (imgList.size() < 2) {
                        setSingleImgVisibility(0, finalHolder);
                        finalHolder.pics_layout.setVisibility(View.GONE);
                        finalHolder.img.setImageResource(R.drawable.image_default_loading);
                        setSingleImgVisibility(0, finalHolder);
                        LoadImage(imgList.get(0), finalHolder.img, mOptions, list.get(position), new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                setSingleImgVisibility(8, finalHolder);
                            }
                        });

                    } else if (imgList.size() < 3) {
                        // Exactly two images fill the first two tiles while the third tile is
                        // hidden. If either image is too small, the row falls back to the single
                        // image slot showing the other image.
                        setSingleImgVisibility(8, finalHolder);
                        finalHolder.pics_layout.setVisibility(View.VISIBLE);
                        finalHolder.image_1.setImageResource(R.drawable.image_default_loading);
                        finalHolder.image_2.setImageResource(R.drawable.image_default_loading);
                        finalHolder.image_1.setVisibility(View.VISIBLE);
                        finalHolder.image_2.setVisibility(View.VISIBLE);
                        finalHolder.image_3.setVisibility(View.GONE);
                        LoadImage(imgList.get(0), finalHolder.image_1, mOptions, list.get(position), new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                // Once the strip has been hidden by the first too-small callback,
                                // a later callback from the other tile returns early and does not
                                // redo the fallback.
                                if (finalHolder.pics_layout.getVisibility() != View.VISIBLE) {
                                    return;
                                }
                                // In this branch the list always holds exactly two images, so the
                                // fallback loads the second image.
                                if (imgList.size() == 2) {
                                    setSingleImgVisibility(0, finalHolder);
                                    finalHolder.pics_layout.setVisibility(View.GONE);
                                    finalHolder.img.setImageResource(R.drawable.image_default_loading);
                                    setSingleImgVisibility(0, finalHolder);
                                    LoadImage(imgList.get(1), finalHolder.img, mOptions, list.get(position), new ImageCheckListener() {
                                        @Override
                                        public void OnImageSizeTooSmall() {
                                            setSingleImgVisibility(8, finalHolder);
                                        }
                                    });
                                } else {
                                    setSingleImgVisibility(8, finalHolder);
                                }
                            }
                        });
                        LoadImage(imgList.get(1), finalHolder.image_2, mOptions, list.get(position), new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                                // The same guard as for the first tile applies; here the fallback
                                // loads the first image instead.
                                if (finalHolder.pics_layout.getVisibility() != View.VISIBLE) {
                                    return;
                                }
                                setSingleImgVisibility(0, finalHolder);
                                finalHolder.pics_layout.setVisibility(View.GONE);
                                finalHolder.img.setImageResource(R.drawable.image_default_loading);
                                setSingleImgVisibility(0, finalHolder);
                                LoadImage(imgList.get(0), finalHolder.img, mOptions, list.get(position), new ImageCheckListener() {
                                    @Override
                                    public void OnImageSizeTooSmall() {
                                        setSingleImgVisibility(8, finalHolder);
                                    }
                                });

                            }
                        });
                    } else {
                        // Three or more images fill the three tiles with the first three entries.
                        // The listener does nothing, so small images stay visible.
                        setSingleImgVisibility(8, finalHolder);
                        finalHolder.pics_layout.setVisibility(View.VISIBLE);
                        finalHolder.image_1.setImageResource(R.drawable.image_default_loading);
                        finalHolder.image_2.setImageResource(R.drawable.image_default_loading);
                        finalHolder.image_3.setImageResource(R.drawable.image_default_loading);
                        finalHolder.image_1.setVisibility(View.VISIBLE);
                        finalHolder.image_2.setVisibility(View.VISIBLE);
                        finalHolder.image_3.setVisibility(View.VISIBLE);
                        ImageCheckListener listener = new ImageCheckListener() {
                            @Override
                            public void OnImageSizeTooSmall() {
                            }
                        };
                        LoadImage(imgList.get(0), finalHolder.image_1, mOptions, list.get(position), listener);
                        LoadImage(imgList.get(1), finalHolder.image_2, mOptions, list.get(position), listener);
                        LoadImage(imgList.get(2), finalHolder.image_3, mOptions, list.get(position), listener);
                    }
                } else {
                    // A note with neither videos nor images shows no pictures, and its stats
                    // appear in module2.
                    setSingleImgVisibility(8, finalHolder);
                    finalHolder.pics_layout.setVisibility(View.GONE);
                }
            }
            // A new listener is attached on each bind, so a recycled row always opens the note it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!LoginUserManager.isLogined(configuration)) {
                        // mContext is cast to Activity here, so this path requires the adapter to
                        // be built with an Activity context.
                        ActivityBuilder.showLoginActivityForResult((Activity) mContext, 2, REQUESTCODE_QA);
                    } else {
                        ActivityBuilder.openNoteActivity(mContext, configuration, forum);
                    }
                }
            });
            // Read notes get a different title colour; the colour is set on every bind so recycled
            // rows do not keep the previous note's colour.
            if (forum.isReaded())
                finalHolder.title.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
            else
                finalHolder.title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));

            // Stat colours and the divider are taken from StyleUtils on each bind so rows follow
            // the current style.
            finalHolder.tv_readnum1.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
            finalHolder.tv_readnum2.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
            finalHolder.tv_time1.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
            finalHolder.tv_time2.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
            finalHolder.tx_answernum1.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
            finalHolder.tx_answernum2.setTextColor(mContext.getResources().getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
            finalHolder.divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
            return convertView;
        }
        return null;
    }

    /**
     * Holds the row's views. The time, answer and read views exist twice, once in each module,
     * because only one module is visible at a time.
     */
    class ViewHolder {
        ImageView img;
        TextView tv_time1;//时间
        TextView tx_answernum1;//回答数
        TextView tv_readnum1;//阅读数
        TextView tv_time2;//时间
        TextView tx_answernum2;//回答数
        TextView tv_readnum2;//阅读数
        TextView title;
        RelativeLayout ll_forum_module1;
        RelativeLayout ll_forum_module2;
        LinearLayout pics_layout;
        ImageView image_1;
        ImageView image_2;
        ImageView image_3;
        View divider;
    }

    /**
     * Callback used only from LoadImage's completion handler, when a loaded bitmap is under
     * MIN_SIZE on a side or under MIN_BYTES in memory.
     */
    protected interface ImageCheckListener {
        void OnImageSizeTooSmall();
    }
}
