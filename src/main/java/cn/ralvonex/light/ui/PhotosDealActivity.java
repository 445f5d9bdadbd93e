/*
 * Shows a list of image entities, passed in the "constant_data" extra, as a swipeable full-screen
 * pager with an "index/total" counter. The starting page comes from "constant_pageIndex", or from
 * the saved "position" when the activity is recreated. PhotoPagerAdapter inflates one zoomable
 * PhotoView per page and loads it through the image loader using the path from getImageURL.
 * Tapping an image toggles the upbar, and both the upbar button at index 0 and the back key return
 * the list as the result before finishing.
 */
package cn.ralvonex.light.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotosDealActivity extends ActivityBase implements ViewPager.OnPageChangeListener, UpbarSimpleListener.OnUpbarButtonClickListener {

    /**
     * Shared by every page; options cache on disc and decode to RGB_565, which stores 2 bytes per
     * pixel instead of the 4 of ARGB_8888.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private ViewPager pager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Page currently shown; the counter and deletePic both read it.
     */
    private int curPosition = 0;
    private TextView photoIndexView;
    private ArrayList<Entity> mPhotoBoList;
    private UpbarView mUpbarView;
    /**
     * Value of the "is_from_local" extra; when it equals NONE_UPBAR_PREVIEW the upbar starts
     * hidden.
     */
    private String mLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoBoList = (ArrayList<Entity>) getIntent().getSerializableExtra("constant_data");
        // With no photos the activity finishes before any layout is set, so onInitView never runs.
        if (mPhotoBoList == null || mPhotoBoList.isEmpty()) {
            finish();
            return;
        }
        curPosition = getIntent().getIntExtra("constant_pageIndex", 0);
        // A saved position takes priority over the intent's index, which restores the same page
        // after recreation.
        if (savedInstanceState != null) {
            curPosition = savedInstanceState.getInt("position", curPosition);
        }
        mLocal = getIntent().getStringExtra("is_from_local");

        // 图片配置
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisc();
        Bitmap.Config config = Bitmap.Config.RGB_565;
        builder.bitmapConfig(config);
        options = builder.build();
        // Created before setContentView, because instantiateItem uses imageLoader and options as
        // soon as the pager gets its adapter.
        imageLoader = ImageLoaderUtils.createImageLoader(this);

        setContentView(R.layout.activity_photos_deal_pager);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        onInitView();
    }

    private void onInitView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        // The constant is on the left, so a null mLocal simply leaves the upbar visible.
        if (NONE_UPBAR_PREVIEW.equals(mLocal)) {
            mUpbarView.setVisibility(View.GONE);
        } else {
            mUpbarView.setVisibility(View.VISIBLE);
        }
        photoIndexView = (TextView) findViewById(R.id.photoIndex);
        if (mPhotoBoList != null && mPhotoBoList.size() > 0) {
            photoIndexView.setVisibility(View.VISIBLE);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setVisibility(View.VISIBLE);
        // The counter is set by hand for the first page, because setting the current item before
        // the listener is attached does not call onPageSelected.
        pagerAdapter = new PhotoPagerAdapter(mPhotoBoList);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(curPosition);
        setPhotoIndex(curPosition);
        pager.setOnPageChangeListener(this);
    }

    private void setPhotoIndex(int curPosition) {
        int pageSize = pagerAdapter.getCount();
        // Shows a one-based index: page 0 of 5 reads "1/5".
        photoIndexView.setText((curPosition + 1) + "/" + pageSize);
    }

    @Override
    public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        curPosition = position;
        setPhotoIndex(curPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's own current item under "position", the key onCreate reads back.
        outState.putInt("position", pager.getCurrentItem());
    }

    /**
     * 页面适配器
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        /**
         * The list here is the same object the activity holds, so removals in deletePic show up in
         * getCount.
         */
        private final LayoutInflater inflater;
        private ArrayList<Entity> mPhotoBoList;
        /**
         * Overwritten on every instantiateItem call, so it always points at the most recently
         * inflated page, not necessarily the visible one.
         */
        private View itemHairLayout;
        /**
         * The page the pager last marked as primary; getPhotoView reads its image.
         */
        private View currentView;

        PhotoPagerAdapter(ArrayList<Entity> photoBoList) {
            if (photoBoList != null) {
                this.mPhotoBoList = photoBoList;
            } else {
                this.mPhotoBoList = new ArrayList<>();
            }
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The constructor never leaves the list null, so the count is the list size.
            return mPhotoBoList != null ? mPhotoBoList.size() : 1;
        }

        public PhotoView getPhotoView() {
            if (currentView != null) {
                return (PhotoView) currentView.findViewById(R.id.image);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with attachToRoot false; the page is added to the pager below and removed
            // again in destroyItem.
            itemHairLayout = inflater.inflate(R.layout.item_photo_pager, container, false);
            PhotoView imageView = (PhotoView) itemHairLayout.findViewById(R.id.image);
            // Tapping any image shows or hides the upbar through toggleActionBar.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleActionBar();
                }
            });
            String imageURL = "";
            if (mPhotoBoList != null) {
                Entity entity = mPhotoBoList.get(position);
                imageURL = getImageURL(entity);
            }
            // A null or empty path from getImageURL is handed to the loader as it is.
            imageLoader.displayImage(imageURL, imageView, options);
            ((ViewPager) container).addView(itemHairLayout, 0);
            return itemHairLayout;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * Records the page the pager treats as current, so getPhotoView returns that page's
         * PhotoView.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentView = (View) object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on
            // notifyDataSetChanged, which keeps pages right after an item is removed.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned from instantiateItem is the page view itself, so identity of the
            // view is the test.
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; the activity saves the position itself.
            return null;
        }
    }

    /**
     * Returns null for any entity that is not an IssueImageEntity.
     */
    private String getImageURL(Entity entity) {
        String path = null;
        if (entity instanceof IssueImageEntity) {
            IssueImageEntity issueImage = (IssueImageEntity) entity;
            path = issueImage.getLocalFileUri();
            // A local file URI is preferred; the photo's middle-size URL is used only when it is
            // empty.
            if (TextUtils.isEmpty(path)) {
                path = issueImage.getPhotoBo().getMiddleurl();
            }
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("file://")) {
                    try {
                        path = URLDecoder.decode(path);
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }
            }
        }
        return path;
    }

    private void toggleActionBar() {
        if (mUpbarView.getVisibility() == View.GONE) {
            mUpbarView.setVisibility(View.VISIBLE);
        } else {
            mUpbarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpbarButtonClick(View v, int index, String text) {
        // Only the button at index 0 reacts; it exits the same way as the back key.
        if (index == 0) {
            exitWithPhotoListUpdate();
        }
    }

    /**
     * Asks for confirmation and then removes the photo on the current page from the shared list.
     */
    private void deletePic() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind).setMessage(R.string.deletepicremind).setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPhotoBoList.remove(curPosition);
                // Keeps the index in range after removing the last page: with 3 photos at position
                // 2, removal leaves 2 photos and curPosition becomes 1.
                if (curPosition == mPhotoBoList.size()) {
                    curPosition = curPosition - 1;
                }
                // Once the list is empty, the now-empty list is returned as the result and the
                // activity finishes.
                if (mPhotoBoList.size() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("constant_data", mPhotoBoList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                pagerAdapter.notifyDataSetChanged();
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        exitWithPhotoListUpdate();
    }

    /**
     * Sends back the list, including any removals, under the same "constant_data" key it arrived
     * in.
     */
    private void exitWithPhotoListUpdate() {
        Intent intent = new Intent();
        intent.putExtra("constant_data", mPhotoBoList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 当前本地进入查看，不绘制upbar
    private static final String NONE_UPBAR_PREVIEW = "0";

}
