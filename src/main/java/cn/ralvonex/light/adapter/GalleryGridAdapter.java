/*
 * Shows local image files in a square grid with a check box in each cell, tracking picks in a map
 * keyed by file path that the caller supplies and shares. getView checks each cell against the map
 * and loads the file through the image loader as a file URI. Before loading, a path that
 * URLDecoder cannot decode is copied to a new file under the picture store directory, and the
 * item's path is replaced with the copy's path. onItemSelect toggles a tapped cell, enforces an
 * optional maximum and stamps each new pick with a class-wide order counter.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.PictureUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class GalleryGridAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();
    private static final int IMAGE_PADDING = 3;

    /**
     * Both counters are static and shared by all instances. gIndex keeps temporary file names
     * distinct even within the same millisecond.
     */
    private static int imageItemOrder = 0;
    private static int gIndex = 0;
    private List<ImageItem> mImageList;
    private final Context mContext;
    private final DisplayImageOptions mOptions;
    /**
     * The caller's map is used directly, not copied, so picks made here are visible to the caller
     * right away.
     */
    private final Map<String, ImageItem> mSelectMap;
    private final int mGridItemWidth;

    public GalleryGridAdapter(Context context, List<ImageItem> imageList, Map<String, ImageItem> select, int gridItemWidth) {
        this.mContext = context;
        this.mImageList = imageList;
        this.mGridItemWidth = gridItemWidth;
        this.mSelectMap = select;
        DisplayImageOptions.Builder utilbuilder = new DisplayImageOptions.Builder();
        utilbuilder.showImageForEmptyUri(R.drawable.picloaddefault);
        utilbuilder.showImageOnFail(R.drawable.picloaderror);
        utilbuilder.cacheOnDisc();
        utilbuilder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = utilbuilder.build();
    }

    /**
     * 确保imageUri是有效的：路径无法解码时，把图片复制到临时文件并改用该文件路径
     */
    private void ensureImageUriValid(ImageItem ii) {
        boolean isUriValid = true;
        try {
            // The decode serves only as a test: a '%' not followed by two hex digits, as in
            // "50%.jpg", throws IllegalArgumentException.
            URLDecoder.decode(ii.imagePath);
        } catch (Exception e) {
            isUriValid = false;
        }
        if (!isUriValid) {
            // If the copy fails, the error is printed and the original path is kept, so the loader
            // still receives the undecodable path.
            try {
                File file = new File(ii.imagePath);
                File picFile = getTempPictureFile();
                FileUtils.fileChannelCopy(file, picFile);
                ii.imagePath = picFile.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates the store directory if it is missing and returns a name such as "<millis>_3.jpg".
     * The file itself is created later by the copy.
     */
    private File getTempPictureFile() {
        String picUri = PictureUtils.getStorePicPath(mContext);
        File file;
        file = new File(picUri);
        if (!file.exists()) {
            file.mkdirs();
        }
        gIndex++;

        String frName;
        frName = System.currentTimeMillis() + "_" + gIndex + ".jpg";
        String nameStr = picUri + File.separator + frName;
        file = new File(nameStr);

        return file;
    }

    private void setBitmap(ImageView imageView, ImageItem imageItem) {
        imageView.setImageResource(R.drawable.picloaddefault);// 默认背景图片

        String uri = null;
        ensureImageUriValid(imageItem);
        // A null path leaves the URI null, so the loader shows the empty-URI placeholder.
        if (imageItem.imagePath != null) {
            uri = ImageDownloader.Scheme.FILE.wrap(imageItem.imagePath);
        }
        ImageLoaderUtils.createImageLoader(mContext).displayImage(uri, imageView, mOptions);
    }

    private void setChecked(ImageView imageView, Boolean checked) {
        if (checked) {
            imageView.setBackgroundResource(R.drawable.ic_contact_checkbox_on);
        } else {
            imageView.setBackgroundResource(R.drawable.ic_contact_checkbox_off);
        }

    }

    @Override
    public int getCount() {
        return mImageList != null ? mImageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mImageList != null ? mImageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cell size is set only on inflation, while the photo size is reapplied on every bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.gallery_grid_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(mGridItemWidth, mGridItemWidth));
        }

        ImageItem item = mImageList.get(position);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.photo);
        ImageView checkView = (ImageView) convertView.findViewById(R.id.check_view);
        checkView.setVisibility(View.VISIBLE);
        // The checked state comes from the shared map, looked up by path, and not from the item's
        // isSelected flag.
        if (mSelectMap.containsKey(item.imagePath)) {
            setChecked(checkView, true);
        } else {
            setChecked(checkView, false);
        }

        imageView.setLayoutParams(new RelativeLayout.LayoutParams(mGridItemWidth - IMAGE_PADDING, mGridItemWidth - IMAGE_PADDING));
        imageView.setTag(item.imagePath);
        // The cell carries its item so onItemSelect can recover it from the tapped view.
        convertView.setTag(item);
        setBitmap(imageView, item);
        return convertView;
    }

    /**
     * Flips isSelected first and reverts it if the limit is hit: with maxFinal 9 and 9 paths
     * already in the map, the flag goes back to false and a toast is shown. Unchecking always
     * passes, and a maxFinal of 0 or less means there is no limit.
     */
    public void onItemSelect(View view, int maxFinal) {
        ImageView checkView = (ImageView) view.findViewById(R.id.check_view);

        ImageItem imageItem = (ImageItem) view.getTag();

        imageItem.isSelected = !imageItem.isSelected;

        if (imageItem.isSelected && maxFinal > 0) {
            int count = mSelectMap.size();
            if (count >= maxFinal) {
                ContextUtils.showToast(mContext, R.string.maxpicturetips);
                // 已达上限，撤销本次选中
                imageItem.isSelected = false;
                return;
            }
        }

        setChecked(checkView, imageItem.isSelected);

        if (imageItem.isSelected) {
            // Records the pick sequence, since the map does not keep the order of the taps.
            imageItem.order = imageItemOrder++;
            mSelectMap.put(imageItem.imagePath, imageItem);
        } else {
            mSelectMap.remove(imageItem.imagePath);
        }

    }

    /**
     * Replaces the images and redraws. The shared selection map is left unchanged.
     */
    public void setDataList(List<ImageItem> imageList) {
        this.mImageList = imageList;
        notifyDataSetChanged();
    }

}
