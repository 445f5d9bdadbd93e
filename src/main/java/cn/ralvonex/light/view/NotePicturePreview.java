/*
 * Shows the note's picture entries as a horizontal strip of fixed-width cells inside the
 * LinearLayout with id sv_content, and reports taps on a cell or its delete icon to one
 * OnPictureClickListener. setData must run first: it stores the Activity and the list, sets the
 * strip height, colors the background and calls updateItemsView, which rebuilds every cell from
 * the list through the overridable setDeleteBtn, setTextView and setImage. Touches go through
 * dispatchTouchEvent to onMoveEvent, which scrolls by hand and raises a moving flag that the click
 * listeners check. The list is kept by reference, so its owner edits it and calls updateItemsView
 * to redraw.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.listener.OnPictureClickListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.List;

/**
 * 图片预览
 */
public class NotePicturePreview extends HorizontalScrollView {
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
    protected final Context mContext;
    protected int mHeight;
    /**
     * Memory and disc caching with RGB_565 bitmaps (two bytes per pixel, no alpha); no scale type
     * is set, so the library default applies.
     */
    protected final DisplayImageOptions mOptions;
    protected LinearLayout mContent;

    /**
     * Last x used for drag scrolling; -1 until the first ACTION_DOWN.
     */
    private float mOldX = -1;
    /**
     * Set by a drag and cleared only by the next ACTION_DOWN; while true, both click listeners do
     * nothing.
     */
    private boolean mIsMoving = false;
    protected Activity mActivity;
    /**
     * Receives both click kinds; while null, taps are ignored.
     */
    protected OnPictureClickListener mOnPicturePreviewClickListener;

    public interface OnPictureStateChangedListener {
        void onPictureStateChanged(IssueImageEntity issueImageEntity, int preIndex);
    }

    /**
     * The same list object passed to setData; updateItemsView reads it on each rebuild.
     */
    List<IssueImageEntity> mImageList;

    public NotePicturePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        mOptions = builder.build();
    }

    /**
     * 该方法会分发视图和控件的事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch so drag scrolling happens even when a cell consumes the
        // touch.
        onMoveEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据事件坐标判断当前移动的方向
     */
    public void onMoveEvent(MotionEvent ev) {
        // A move counts only when x differs from the last recorded x by more than 8 px; then the
        // content scrolls with the finger, the new x is recorded and clicks are blocked. Example:
        // from a down at 50, a move to 55 does nothing, and a move to 62 scrolls by -12.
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

    public void onNightModeChanged() {
        // Reads mActivity, so it depends on setData having stored it; StyleUtils picks the color
        // resource from the Activity.
        setBackgroundColor(mContext.getResources().getColor(StyleUtils.getGapViewBgRes(mActivity)));
    }


    public void setData(Activity activity, List<IssueImageEntity> data) {
        this.mActivity = activity;
        this.mImageList = data;
        mHeight = activity.getResources().getDimensionPixelOffset(R.dimen.note_picture_preview_item_height);
        mContent = (LinearLayout) findViewById(R.id.sv_content);
        // 设置父容器的高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        // -1 is MATCH_PARENT width; the height becomes the item-height dimension, so the strip is
        // one row of cells tall.
        params.height = mHeight;
        setLayoutParams(params);
        setHorizontalScrollBarEnabled(false);
        // Must follow the assignment of mActivity above, which onNightModeChanged reads.
        onNightModeChanged();
        updateItemsView();
    }

    /**
     * Only types 5 and 10 get a live delete icon tagged with their entry; other types hide it but
     * keep its space.
     */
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
     * Same type mapping as the grid subclass, except 6 and 11 use the
     * selector_btn_issue_pic_add_day drawable whatever the theme; a photo's small URL wins over
     * its local file URI.
     */
    protected void setImage(IssueImageEntity item, ImageView view) {
        switch (item.getType()) {
            case 6:
            case 11:
                // “添加”图片按钮
                view.setImageResource(R.drawable.selector_btn_issue_pic_add_day);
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
                            // Restores percent-escaped characters with the platform default
                            // charset; if decoding throws, the raw URI is loaded.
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
     * 设置图片点击事件
     */
    public void setOnPicturePreviewClickListener(OnPictureClickListener listener) {
        // Replaces any earlier listener; it can be set before or after setData because the
        // listeners read it on each tap.
        this.mOnPicturePreviewClickListener = listener;
    }

    /**
     * 图片点击事件
     */
    protected final OnClickListener mOnPictureClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap that ends a drag is dropped.
            if (mIsMoving)
                return;
            // Each cell root carries its entry as the tag, set in updateItemsView.
            IssueImageEntity item = (IssueImageEntity) view.getTag();
            if (item != null && mOnPicturePreviewClickListener != null) {
                mOnPicturePreviewClickListener.onPictureClicked(item, CLICK_TYPE_PICTURE);
            }
        }
    };

    /**
     * 删除图片按钮点击事件
     */
    protected final OnClickListener mOnDeleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsMoving)
                return;
            IssueImageEntity item = (IssueImageEntity) view.getTag();
            if (item != null && mOnPicturePreviewClickListener != null) {
                mOnPicturePreviewClickListener.onPictureClicked(item, CLICK_TYPE_DELETE);
            }
        }
    };

    /**
     * Every cell gets the secondary text color; only types 7, 8 and 9 get a label, others empty
     * text.
     */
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

    public void updateItemsView() {
        // Requires setData to have run, since mContent and mActivity are only set there.
        mContent.removeAllViews();
        int itemWidth = mActivity.getResources().getDimensionPixelOffset(R.dimen.note_picture_preview_item_width);
        for (IssueImageEntity item : mImageList) {
            // Inflated without a parent, so the XML root's layout parameters are ignored in favour
            // of those built below.
            View temp = LayoutInflater.from(mActivity).inflate(R.layout.note_picture_preview_item, null);
            temp.setTag(item);
            temp.setOnClickListener(mOnPictureClickListener);
            ImageView picture = temp.findViewById(R.id.picture);
            TextView tv = temp.findViewById(R.id.name);
            ImageView icdel = temp.findViewById(R.id.icdel);
            setDeleteBtn(item, icdel);
            setTextView(item, tv);
            setImage(item, picture);

            // Width is fixed to the item-width dimension; height wraps the cell, while setData
            // sizes the strip itself.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = itemWidth;

            mContent.addView(temp, params);
        }
    }

    public View getView() {
        return this;
    }

    /**
     * Never intercepts, so taps reach the cells; scrolling comes from onMoveEvent instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

}
