/*
 * Extends the picture preview strip so each image item also carries a reupload button. setData
 * stores the activity and image list, fixes the strip height and calls updateItemsView, which
 * rebuilds one item per image. setData must run before updateItemsView, since that reads mContent,
 * mActivity and mImageList. A reupload tap reaches the shared OnPictureClickListener with
 * CLICK_TYPE_UPLOAD, while taps elsewhere on an item use the inherited picture click listener.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.view.listener.OnPictureClickListener;

import java.util.List;

/**
 * 图片预览，带重新上传按钮
 */
public class MediaNotePicturePreview extends NotePicturePreview {

    /**
     * Click type passed to the listener for a reupload tap.
     */
    public static final int CLICK_TYPE_UPLOAD = 2;

    /**
     * The image comes from the button's tag, which setReloadBtn sets; a button without a tag is
     * ignored.
     */
    protected final View.OnClickListener mOnUploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IssueImageEntity image = (IssueImageEntity) view.getTag();
            if (null == image) {
                return;
            }

            OnPictureClickListener listener = mOnPicturePreviewClickListener;
            if (listener != null) {
                listener.onPictureClicked(image, CLICK_TYPE_UPLOAD);
            }
        }
    };

    public MediaNotePicturePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(Activity context, List<IssueImageEntity> imageList) {
        Resources resources = context.getResources();
        mActivity = context;
        mImageList = imageList;
        // Only the height comes from the dimension; the width stays MATCH_PARENT.
        mHeight = resources.getDimensionPixelOffset(R.dimen.media_note_picture_preview_item_height);
        mContent = (LinearLayout) this.findViewById(R.id.sv_content);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.height = mHeight;
        this.setLayoutParams(linearLayoutParams);
        this.setHorizontalScrollBarEnabled(false);
        onNightModeChanged();
        this.updateItemsView();
    }

    protected void setReloadBtn(IssueImageEntity image, ImageView imgReload) {
        // Only image types 5 and 10 get the tag and click listener; for other types the button is
        // hidden.
        if (image.getType() == 5 || image.getType() == 10) {
            imgReload.setTag(image);
            imgReload.setOnClickListener(mOnUploadClickListener);
        } else {
            imgReload.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateItemsView() {
        // Rebuilds from scratch, so a second call replaces every item with views built from the
        // current list.
        mContent.removeAllViews();
        int itemWidth = mActivity.getResources().getDimensionPixelOffset(R.dimen.tushuo_note_picture_preview_item_width);
        int paddingMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.tushuo_note_picture_preview_item_padding);
        for (IssueImageEntity image : mImageList) {
            View item = LayoutInflater.from(mActivity).inflate(R.layout.medie_note_picture_preview_item, null);
            item.setTag(image);
            item.setOnClickListener(mOnPictureClickListener);
            ImageView imgView = (ImageView) item.findViewById(R.id.picture);
            ImageView imgReload = (ImageView) item.findViewById(R.id.ivreload);// 重新上传
            TextView name = (TextView) item.findViewById(R.id.name);
            ImageView imgDel = (ImageView) item.findViewById(R.id.icdel);

            setDeleteBtn(image, imgDel);
            setTextView(image, name);
            setImage(image, imgView);
            setReloadBtn(image, imgReload);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each item has a fixed width and the same margin on all four sides.
            linearLayoutParams.width = itemWidth;
            linearLayoutParams.topMargin = paddingMargin;
            linearLayoutParams.bottomMargin = paddingMargin;
            linearLayoutParams.leftMargin = paddingMargin;
            linearLayoutParams.rightMargin = paddingMargin;

            mContent.addView(item, linearLayoutParams);
            // 按上传状态显示删除和重新上传按钮
            int status = image.getUploadStatus();
            // Runs after the set helpers and can override their visibility: status 3 shows the
            // reupload button even for a type that setReloadBtn hid, and statuses outside 1 to 3
            // keep what the helpers set.
            switch (status) {
                case 1:
                    imgDel.setVisibility(View.INVISIBLE);
                    imgReload.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    imgDel.setVisibility(View.VISIBLE);
                    imgReload.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    imgDel.setVisibility(View.VISIBLE);
                    imgReload.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
