/*
 * Shows the note's picture entries as a grid of fixed-size square cells inside the GridLayout with
 * id sv_content, reusing the horizontal-strip base class for entry types and the click callback.
 * setData stores the Activity and the entry list, finds the grid and calls updateItemsView, which
 * inflates one cell per entry and has setDeleteBtn, setTextView and setImage fill it by entry
 * type. Every touch passes through dispatchTouchEvent into onMoveEvent, which scrolls by hand and
 * sets a moving flag that makes the click listeners drop the tap ending a drag. The list is held
 * by reference, so its owner edits it and calls updateItemsView again to redraw.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.URLDecoder;
import java.util.List;

/**
 * 网格图片预览
 */
public class NotePictureGridPreview extends NotePicturePreview {
    /**
     * 最大添加图片数量
     */
    public static final int MAX_PICTURE_COUNT = 9;
    /**
     * 图片预览按钮点击
     */
    public static final int CLICK_TYPE_PICTURE = 0;
    /**
     * 删除图片按钮点击
     */
    public static final int CLICK_TYPE_DELETE = 1;
    /**
     * Context, options, grid and touch state are declared again here; the methods of this class
     * read these copies, not the base class fields.
     */
    private final Context mContext;
    private int mHeight;
    private final DisplayImageOptions mOptions;
    private GridLayout mContent;

    /**
     * Last x used for drag scrolling; -1 until the first ACTION_DOWN.
     */
    private float mOldX = -1;
    /**
     * Becomes true once a drag has scrolled the view and stays true until the next ACTION_DOWN, so
     * every click in that gesture is ignored.
     */
    private boolean mIsMoving = false;
    private Activity mActivity;
    /**
     * The same list object given to setData; each rebuild reads it afresh.
     */
    List<IssueImageEntity> mImageList;


    public NotePictureGridPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Memory and disc caching with RGB_565 bitmaps (two bytes per pixel, no alpha), plus
        // EXACTLY scaling so each image is decoded scaled down to the square cell size.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        mOptions = builder.build();
    }

    /**
     * 返回 “添加”图片按钮drawbaleid
     *
     * @return int
     */
    private int getAddDrawableId() {
        // Read on every call, so a rebuild picks up a theme switch; a null configuration gives the
        // day icon.
        UserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(getContext());
        if (configuration != null && configuration.isNightMode()) {
            return R.drawable.add_my_photo_night;
        } else {
            return R.drawable.add_my_photo;
        }
    }

    /**
     * 该方法会分发视图和控件的事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch, so drag scrolling and the moving flag are updated even for
        // touches that a child cell consumes.
        onMoveEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据事件坐标判断当前移动的方向
     */
    @Override
    public void onMoveEvent(MotionEvent ev) {
        // Example: down at x=100 resets the flag; a move to x=105 is only 5 px, so nothing happens
        // and mOldX stays 100; a move to x=110 gives 10, scrolls by -10 so the content follows the
        // finger, records 110 and sets mIsMoving. Only changes larger than 8 px either way count.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIsMoving = false;
            mOldX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int newScrollX = (int) (ev.getX() - mOldX);
            if ((newScrollX > 8 || newScrollX < -8)) {
                scrollBy(-1 * newScrollX, 0);
                mOldX = ev.getX();
                mIsMoving = true;
            }
        }
    }

    @Override
    public void setData(Activity activity, List<IssueImageEntity> data) {
        this.mActivity = activity;
        this.mImageList = data;
        mHeight = activity.getResources().getDimensionPixelOffset(R.dimen.note_picture_preview_item_height);
        mContent = findViewById(R.id.sv_content);
        // -1 is MATCH_PARENT for width and height, so this view fills its parent instead of taking
        // the base class's fixed strip height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        setLayoutParams(params);
        setHorizontalScrollBarEnabled(false);
        // onNightModeChanged is empty here, so no background color is set; updateItemsView needs
        // the grid found above.
        onNightModeChanged();
        updateItemsView();
    }

    /**
     * Only types 5 and 10 get a working delete icon, tagged with its entry so the listener knows
     * what to remove; other types hide it with INVISIBLE, which keeps its layout space.
     */
    @Override
    protected void setDeleteBtn(IssueImageEntity item, ImageView view) {
        int type = item.getType();
        if (type == 5 || type == 10) {
            view.setTag(item);
            view.setOnClickListener(mOnDeleteClickListener);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the cell picture by entry type: 6 and 11 the add icon for the current theme, 7 to 9
     * fixed action icons, 10 a placeholder replaced by the live video thumbnail, any other type a
     * placeholder replaced by the uploaded photo's small URL if present, else by the local file
     * URI. An entry with neither keeps the placeholder.
     */
    @Override
    protected void setImage(IssueImageEntity item, ImageView view) {
        switch (item.getType()) {
            case 6:
            case 11:
                // “添加”图片按钮
                view.setImageResource(getAddDrawableId());
                break;
            case 7:
                view.setImageResource(R.drawable.btn_issue_photo);
                break;
            case 8:
                view.setImageResource(R.drawable.btn_issue_album);
                break;
            case 9:
                view.setImageResource(R.drawable.btn_issue_ralvonex_album);
                break;
            case 10:
                view.setImageResource(R.drawable.picloaddefault);
                ImageLoader mImageLoader = ImageLoaderUtils.createImageLoader(mContext);
                mImageLoader.displayImage(item.getLiveVideoEntity().getThumbUrl(), view, mOptions);
                break;
            default:
                view.setImageResource(R.drawable.picloaddefault);
                ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
                if (item.getPhotoBo() != null) {
                    imageLoader.displayImage(item.getPhotoBo().getSmallUrl(), view, mOptions);
                } else if (item.getLocalFileUri() != null) {
                    // 处理带汉字的文件路径
                    String localFileUri = item.getLocalFileUri();
                    if (localFileUri.startsWith("file://")) {
                        try {
                            // Percent escapes are turned back into characters using the platform
                            // default charset; if decoding throws, the raw URI is loaded instead.
                            localFileUri = URLDecoder.decode(localFileUri);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    imageLoader.displayImage(localFileUri, view, mOptions);
                }
                break;

        }
    }

    /**
     * Every cell gets the secondary text color; only types 7, 8 and 9 get a label, others empty
     * text.
     */
    @Override
    protected void setTextView(IssueImageEntity item, TextView tv) {
        tv.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        int type = item.getType();
        switch (type) {
            case 7:
                tv.setText(R.string.photo);
                break;
            case 8:
                tv.setText(R.string.gallery);
                break;
            case 9:
                tv.setText(R.string.ralvonex_mygallery);
                break;
            default:
                tv.setText("");
                break;
        }
    }

    /**
     * 图片点击事件
     */
    private final OnClickListener mOnPictureClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap that ends a drag is dropped.
            if (mIsMoving)
                return;
            IssueImageEntity item = (IssueImageEntity) view.getTag();
            if (item != null && mOnPicturePreviewClickListener != null) {
                mOnPicturePreviewClickListener.onPictureClicked(item, CLICK_TYPE_PICTURE);
            }
        }
    };

    /**
     * 删除图片按钮点击事件
     */
    private final OnClickListener mOnDeleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The statistics event is recorded before the drag check, so it also counts taps that
            // are then dropped.
            UserEventStatistics.stateIssueEvent(mContext, R.string.stat_issue_image_del_image);
            if (mIsMoving)
                return;
            IssueImageEntity item = (IssueImageEntity) view.getTag();
            if (item != null && mOnPicturePreviewClickListener != null) {
                mOnPicturePreviewClickListener.onPictureClicked(item, CLICK_TYPE_DELETE);
            }
        }
    };

    @Override
    public void updateItemsView() {
        // Returns quietly if setData has not yet found the grid.
        if (mContent == null) {
            return;
        }
        mContent.removeAllViews();
        int itemWidth = mActivity.getResources().getDimensionPixelOffset(R.dimen.tushuo_note_picture_preview_item_width);
        int offset = mActivity.getResources().getDimensionPixelOffset(R.dimen.tushuo_note_picture_preview_item_padding);
        for (IssueImageEntity item : mImageList) {
            // Inflated without a parent, so the root's XML layout parameters are ignored and the
            // ones built below apply.
            View temp = LayoutInflater.from(mActivity).inflate(R.layout.note_picture_grid_preview_item, null);
            temp.setTag(item);
            temp.setOnClickListener(mOnPictureClickListener);
            ImageView picture = temp.findViewById(R.id.picture);
            TextView tv = temp.findViewById(R.id.name);
            ImageView icdel = temp.findViewById(R.id.icdel);
            setDeleteBtn(item, icdel);
            setTextView(item, tv);
            setImage(item, picture);

            // Each cell is itemWidth square with offset on all four sides, so neighbours sit 2 *
            // offset apart. With width 100 and offset 5, a cell takes 110 in each direction.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemWidth);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(params);
            layoutParams.topMargin = offset;
            layoutParams.bottomMargin = offset;
            layoutParams.leftMargin = offset;
            layoutParams.rightMargin = offset;

            mContent.addView(temp, layoutParams);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Never intercepts, so taps reach the cells; scrolling is done by onMoveEvent from
     * dispatchTouchEvent instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Left empty, so a theme change leaves the grid's background as it is.
     */
    @Override
    public void onNightModeChanged() {

    }

}
