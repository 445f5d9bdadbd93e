/*
 * Shows a post whose header is a swipeable carousel of its images, built on BaseMediaActiviy's
 * hooks. onCreate prepares image-loader options, the screen width and a maximum header height, and
 * finds the pager and its dot indicator. Later, updateView pulls the image list out of the first
 * NoteContent, shows the remaining text and attaches a pager adapter. Each page loads its large
 * image, and on completion scaleImageView resizes the page and, once only, the pager itself. The
 * sticky layout's scroll position drives the action bar style and bottom bar visibility, and a
 * single tap opens the current image at full size.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.VideoPlayShareDialogHelper;
import cn.ralvonex.light.share.VideoShareDialogHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.vision.adapter.CirclePageIndicator;
import cn.ralvonex.light.widget.BaseStickyNavLayout;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 图说帖，顶部为轮播图片
 */
public class TuShuoActiviy extends BaseMediaActiviy implements BaseStickyNavLayout.onSingleTapListener {

    private static final String TAG = TuShuoActiviy.class.getSimpleName();
    /**
     * Width-to-height ratio of the tallest allowed header; dividing the screen width by it gives
     * that height, so a 1080 px width gives 1440 px.
     */
    private static final float IMAGE_HEADE_SCALE = 0.75f;
    private int screenWidth;
    private int imageHeight;
    private CirclePageIndicator indicator;
    private ViewPager viewPager;
    private ViewGroup topView;
    private DisplayImageOptions options;
    /**
     * Images extracted by updateView; this stays null until then, and onSingleTap indexes into it
     * by the pager's current page.
     */
    private List<RalvonexImage> pics;
    private View actionbarbgView;
    /**
     * Set after the first completed image resizes the pager, so later images only resize their own
     * pages.
     */
    boolean flag = false;
    
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_tushuo);
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);
    }

    @Override
    protected void initShareUI() {
        // Builds both helpers together when either one is missing. With no note content it returns
        // early and leaves them unset, so a later call can try again. Both share one ShareContent
        // made from the list's category, id, title and URL plus the first item's content, and both
        // use the TUSHUO share type.
        if (mShareDialogHelper == null || mMenuMoreDialogHelper == null) {

            List<Entity> list = mNoteContentList.getList();
            if (list == null || list.size() <= 0) {
                return;
            }
            NoteContent noteContent = (NoteContent) list.get(0);
            ShareContent shareContent = new ShareContent(mNoteContentList.getCategoryId(), String.valueOf(mNoteContentList.getId()), mNoteContentList.getTitle(), mNoteContentList.getUrl(),
                    noteContent.getContent());
            mMenuMoreDialogHelper = new VideoPlayShareDialogHelper(this, new ShareNoteExecutor(this), shareContent, noteContent, mIsAuthor);
            mMenuMoreDialogHelper.setShareType(ShareDialogHelper.ShareTypeEnum.TUSHUO);
            mMenuMoreDialogHelper.setOnShareItemClickListener(new VideoPlayShareDialogHelper.OnShareItemClickListener() {

                @Override
                public void onShareItemClicked(ShareItem shareItem) {
                    // Only the item keyed "hidenote" is handled here; it opens the hide-note
                    // popup, and other keys are ignored by this listener.
                    if ("hidenote".equals(shareItem.getKey())) {
                        popupHideNoteWindow();
                    }
                }
            });

            mShareDialogHelper = new VideoShareDialogHelper(this, new ShareNoteExecutor(this), shareContent);
            mShareDialogHelper.setShareType(ShareDialogHelper.ShareTypeEnum.TUSHUO);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The placeholder shows while loading, on failure and for empty URIs. Images are cached in
        // memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead of the
        // four of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.resetViewBeforeLoading(true);
        builder.considerExifParams(true);
        builder.showImageOnLoading(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();

        screenWidth = ContextUtils.getScreenWidth(this);
        // Maximum header height; for example, a 720 px width gives 960 px. initBottombarView
        // compares this value against the screen height.
        imageHeight = (int)(screenWidth / IMAGE_HEADE_SCALE);

        topView = (ViewGroup)findViewById(R.id.id_top_view);
        topView.requestLayout();
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        
        // Registers this activity for single taps and hands the pager to the sticky layout's
        // gesture handling.
        mStickyNavLayout.setOnSingleTapListener(this);
        mStickyNavLayout.setGestureDetector(viewPager);
    }

    /**
     * Creates one ImageView per image on demand. instantiateItem returns the view itself as the
     * page key, which is why isViewFromObject compares by identity and destroyItem removes that
     * same view.
     */
    private class TyImageViewPagerAdapter extends PagerAdapter {

        private List<RalvonexImage> imageList;
        private int screenWidth;

        public TyImageViewPagerAdapter(List<RalvonexImage> imageList, int screenWidth) {
            this.imageList = imageList;
            this.screenWidth = screenWidth;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setBackgroundColor(StyleUtils.getAppBackgroundColor(TuShuoActiviy.this));
            // Each page starts square at the screen width; scaleImageView replaces this size once
            // the bitmap arrives.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenWidth));
            bindImage(container.getContext(), imageList.get(position), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

    }

    /**
     * Starts an asynchronous load of the image's large URI into the view using the shared options.
     * Only completion is acted on, where the bitmap's size drives scaleImageView. The method
     * returns the same view it was given.
     */
    private ImageView bindImage(Context context, RalvonexImage ralvonexImage, final ImageView imageView) {
        // 显示网络图片
        ImageLoaderUtils.createImageLoader(context).displayImage(ralvonexImage.getLargeUri(), imageView, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (!isImageNormal(bitmap)) {
                    view.setVisibility(View.GONE);
                    return;
                }
                scaleImageView(view, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        return imageView;
    }
    
    /**
     * Computes the bitmap's byte size, using the allocation count from KitKat on and row bytes
     * times height before, alongside its dimensions.
     */
    private boolean isImageNormal(Bitmap bitmap) {
        int size = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            size = bitmap.getAllocationByteCount();
        } else {
            size = bitmap.getRowBytes() * bitmap.getHeight();
        }
        // 小图检查目前不影响结果，始终视为正常
        if ((bitmap.getWidth() < 200 && bitmap.getHeight() < 200) || size < 1024 * 3) {
        }
        return true;
    }

    /**
     * Fits a loaded bitmap to the screen width without exceeding the header height. With a 1080 px
     * screen the cap is 1440. A 600x1000 image (ratio 0.6, taller than 3:4) gets 1440, while a
     * 1000x500 image (ratio 2) gets 1080 / 2 = 540.
     */
    private void scaleImageView(View view, Bitmap bitmap) {
        if (view == null) {
            return;
        }
        int orginalHeight = (int)(screenWidth / IMAGE_HEADE_SCALE);
        float ratio = (float)bitmap.getWidth() / bitmap.getHeight();
        int targetHeight = 0;
        if (ratio < IMAGE_HEADE_SCALE) { // 长图
            targetHeight = (int)(screenWidth / IMAGE_HEADE_SCALE);
        } else { // 宽图
            targetHeight = (int)(screenWidth / ratio);
        }
        // Keeps every page within the header height computed from the screen width.
        if (targetHeight > orginalHeight) {
            targetHeight = orginalHeight;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = targetHeight;
            params.width = screenWidth;
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, targetHeight));
        }
        // Only the first completed load sets the pager height, so the carousel takes the height of
        // whichever image finished first, which is not necessarily page 0.
        if(!flag) {
            ViewGroup.LayoutParams paramss = viewPager.getLayoutParams();
            paramss.height = targetHeight;
            viewPager.setLayoutParams(paramss);
            viewPager.requestLayout();
            flag = true;
        }
    }
    
    /**
     * Relies on imageHeight set in onCreate. On a 1080x1920 screen, 1440 < 1920 * 4 / 5 = 1536, so
     * the bar shows from the start, and bDefaultShowBtmBar stops the scroll listener from hiding
     * it.
     */
    @Override
    protected void initBottombarView() {
        int screenHeight = ContextUtils.getScreenHeight(this);
        //当图片高度小于屏幕高度的4/5时显示底部操作栏
        if (imageHeight < screenHeight * 4 / 5) {
            mBottomView.setVisibility(View.VISIBLE);
            bDefaultShowBtmBar = true;
        }
    }

    @Override
    protected boolean isTuShuo() {
        return true;
    }

    /**
     * Fills the tushuo view-count string with the counts supplied by the base class.
     */
    @Override
    protected void updateCountView(StringBuilder countList) {
        mViewCount.setText(getString(R.string.tushuo_viewcount,countList.toString()));
    }

    /**
     * Runs the base update, then takes images only from the first NoteContent. That item's text,
     * with image URLs removed, is shown only when the content has images and some text remains. If
     * pics is still null afterwards, the pager is left untouched.
     */
    @Override
    protected void updateView() {
        super.updateView();
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);

        if (mNoteContentList != null && mNoteContentList.getList() != null && !mNoteContentList.getList().isEmpty()) {
            NoteContent noteContent = (NoteContent) mNoteContentList.getList().get(0);
            pics = NoteContentUtils.getNoteContentImage(noteContent.getContent());
            if (NoteContentUtils.hasContentImage(noteContent.getContent())) {
                String text = NoteContentUtils.removeNoteContentImageUrlAndWrap(noteContent.getContent());
                if (!TextUtils.isEmpty(text)) {
                    mTvContent.setVisibility(View.VISIBLE);
                    mTvContent.setText(HtmlUtils.filterTitleHtml(text));
                }
            }
        }
        if (pics == null) {
            return;
        }
        // The indicator is hidden only when there is exactly one image.
        if (pics.size() == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(new TyImageViewPagerAdapter(pics, screenWidth));
        indicator.setViewPager(viewPager);
    }

    /**
     * After the base night styling, a scroll listener maps the scroll fraction to an alpha from 0
     * to 255. Below 40 (a fraction under about 0.16), the blue bar shows and the bottom bar hides
     * unless it was shown by default. From 40 to 199, for example a fraction of 0.5 giving 127,
     * the bottom bar shows. At 200 and above the blue bar shows.
     */
    @Override
    protected void setNightUI() {
    	super.setNightUI();
        showBlueActionBarUI();

        mStickyNavLayout.setOnScrollListener(new BaseStickyNavLayout.OnScrollListener() {
            @Override
            public void onScroll(float fraction, int scrollHeight) {
                int alpha = (int)(255 * fraction);
                if (alpha < 40) {
                    showBlueActionBarUI();
                    if(!bDefaultShowBtmBar) {
                        mBottomView.setVisibility(View.GONE);
                    }
                } else if (alpha < 200){
                    mBottomView.setVisibility(View.VISIBLE);
                } else {
                    showBlueActionBarUI();
                }
            }
        });
    }

	/**
	 * Opens the current page's large image with the author id. Any exception, such as pics still
	 * being null before updateView has run, is caught, and the method then returns false to report
	 * the tap as not handled.
	 */
	@Override
	public boolean onSingleTap() {
		try {
			browerLargeImage(pics.get(viewPager.getCurrentItem()).getLargeUri(), mForumNote.getAuthorId());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
