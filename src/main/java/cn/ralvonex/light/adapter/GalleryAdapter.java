/*
 * Shows photos in a square grid and tracks the checked ones in mSelectedList, keyed by photo id
 * and optionally seeded from a map the caller passes in. getView loads each thumbnail through the
 * image loader and shows the check overlay either always (pick-up mode) or only in edit mode.
 * clickImage toggles a tapped cell, enforces an optional maximum and stamps each new pick with a
 * class-wide order counter. The selection can be read back as a list or as a comma-joined id
 * string, or saved into a Bundle.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {
    private static final String GALLERY_INSTANCE_SELECT_DATA = "GALLERY_INSTANCE_SELECT_DATA";
    /**
     * Subtracted from the cell width to size the photo: a 120 px cell holds a 117 by 117 photo.
     */
    private static final int IMAGE_PADDING = 3;
    /**
     * Static, so it is shared by all instances and never reset here. Only the relative order of
     * the values is meaningful.
     */
    private static int order = 0;
    private final DisplayImageOptions options;
    /**
     * A map owned by this adapter. The constructor copies the caller's entries into it, so later
     * picks do not change the caller's map.
     */
    private final Map<String, PhotoBo> mSelectedList = new HashMap<String, PhotoBo>();
    private final List<Entity> list;
    private final Context context;
    private final int gridItemWidth;
    private boolean mIsEdit = false;
    private final boolean mIsPickup;
    /**
     * In issue mode an unchecked box is hidden rather than drawn empty, and the limit toast names
     * the maximum.
     */
    private boolean isFromIssue = false;

    public GalleryAdapter(Context context, Map<String, PhotoBo> selectedList, List<Entity> list, int gridItemWidth, boolean isPickup,
            boolean isFromIssue) {
        this.context = context;
        this.gridItemWidth = gridItemWidth;
        this.list = list;
        this.isFromIssue = isFromIssue;
        this.mIsPickup = isPickup;
        // RGB_565 uses 2 bytes per pixel instead of 4, halving thumbnail memory. The two drawables
        // cover an empty URL and a failed load.
        DisplayImageOptions.Builder utilbuilder = new DisplayImageOptions.Builder();
        utilbuilder.showImageForEmptyUri(R.drawable.picloaddefault);
        utilbuilder.showImageOnFail(R.drawable.picloaderror);
        utilbuilder.cacheOnDisc();
        utilbuilder.bitmapConfig(Bitmap.Config.RGB_565);
        options = utilbuilder.build();
        if (selectedList != null) {
            mSelectedList.putAll(selectedList);
        }
    }

    /**
     * The placeholder is set first so a recycled cell does not show the previous photo while the
     * new one loads.
     */
    private void setBitmap(ImageView imageView, String url, int width) {
        imageView.setImageResource(R.drawable.picloaddefault);// 默认背景图片
        ImageLoaderUtils.createImageLoader(context).displayImage(url, imageView, options);
    }

    /**
     * The state is also stored in a keyed tag because clickImage reads the current state from the
     * view, not from the map.
     */
    private void setChecked(ImageView imageView, Boolean checked) {
        imageView.setTag(R.id.galleryitemcheck, checked);
        if (checked) {
            if (!isFromIssue) {
                imageView.setBackgroundResource(R.drawable.ic_contact_checkbox_on);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.ic_contact_checkbox_on);
            }

        } else {
            if (!isFromIssue) {
                imageView.setBackgroundResource(R.drawable.ic_contact_checkbox_off);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flips the state read from the tag, treating a missing tag as unchecked. A new check is
     * refused with a toast once the count reaches maxFinal; with maxFinal 9 and 9 picked, a tenth
     * tap changes nothing. Unchecking is always allowed, and a maxFinal of 0 or less means there
     * is no limit.
     */
    public void clickImage(View view, int maxFinal) {

        ImageView checkView = (ImageView) view.findViewById(R.id.check_view);

        Boolean isChecked = (Boolean) checkView.getTag(R.id.galleryitemcheck);

        isChecked = isChecked == null ? false : isChecked;
        isChecked = !isChecked;
        if (isChecked && maxFinal > 0) {
            if (getSelectCount() >= maxFinal) {
                ContextUtils.showToast(context, isFromIssue ? context.getString(R.string.maxpicturetipsdespendrest, maxFinal) : context
                        .getString(R.string.maxpicturetips));
                return;
            }
        }
        setChecked(checkView, isChecked);
        // The PhotoBo was put in this tag by getView.
        PhotoBo item = (PhotoBo) checkView.getTag();
        if (isChecked) {
            // Records the pick order, since the map itself keeps no order.
            item.setOrder(order++);
            mSelectedList.put(item.getId(), item);
        } else {
            mSelectedList.remove(item.getId());
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Entity> getPhotoList() {
        return list;
    }

    public int getSelectCount() {
        return mSelectedList.size();
    }

    /**
     * Returns null rather than an empty list when nothing is picked. The order follows HashMap
     * iteration, not the taps; the stored order values reflect the tap sequence.
     */
    public final List<PhotoBo> getSelectList() {
        int size = mSelectedList.size();
        if (size > 0) {
            List<PhotoBo> photoList = new ArrayList<PhotoBo>(size);
            List<String> strings = new ArrayList<String>(mSelectedList.keySet());
            for (String key : strings) {
                photoList.add(mSelectedList.get(key));
            }
            return photoList;
        } else {
            return null;
        }
    }

    /**
     * Joins ids with commas, so picks "a" and "b" give "a,b" in HashMap iteration order. Returns
     * null when nothing is picked.
     */
    public final String getSelectListId() {
        if (mSelectedList.size() > 0) {
            String imgIds = "";
            Iterator iter = mSelectedList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                PhotoBo val = (PhotoBo) entry.getValue();
                if (TextUtils.isEmpty(imgIds)) {
                    imgIds = val.getId();
                } else {
                    imgIds = imgIds + "," + val.getId();
                }
            }
            return imgIds;
        } else {
            return null;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cell and photo sizes are set only when a view is inflated; recycled views keep the
        // sizes they already have.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.gallery_grid_item, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.photo);
            convertView.setLayoutParams(new AbsListView.LayoutParams(gridItemWidth, gridItemWidth));
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(gridItemWidth - IMAGE_PADDING, gridItemWidth - IMAGE_PADDING));
        }

        Entity entity = list.get(position);

        // An entity that is not a PhotoBo gets the cell back without any binding.
        if (!(entity instanceof PhotoBo)) {
            return convertView;
        }

        PhotoBo item = (PhotoBo) entity;

        ImageView imageView = (ImageView) convertView.findViewById(R.id.photo);
        imageView.setTag(item.getSmallUrl());

        setBitmap(imageView, item.getSmallUrl(), gridItemWidth);
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(context));

        ImageView checkView = (ImageView) convertView.findViewById(R.id.check_view);
        // The check view carries the item so clickImage can update the map for this photo.
        checkView.setTag(item);

        // In pick-up mode the box is always shown. Otherwise it appears only in edit mode, and its
        // state is refreshed only then.
        if (mIsPickup) {
            checkView.setVisibility(View.VISIBLE);
            setChecked(checkView, mSelectedList.get(item.getId()) != null);

        } else {
            checkView.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
            if (mIsEdit) {
                setChecked(checkView, mSelectedList.get(item.getId()) != null);
            }
        }

        return convertView;
    }

    public void saveInstanceState(Bundle outState) {
        // The cast holds because mSelectedList is always created as a HashMap, which is
        // Serializable.
        outState.putSerializable(GALLERY_INSTANCE_SELECT_DATA, (HashMap) mSelectedList);
    }

    /**
     * Leaving edit mode clears the picks only when the adapter is not in pick-up mode, where the
     * selection is the result the caller wants.
     */
    public void setEditMode(boolean isEdit) {
        mIsEdit = isEdit;
        if (!isEdit && !mIsPickup) {
            mSelectedList.clear();
        }
        notifyDataSetChanged();
    }
}
