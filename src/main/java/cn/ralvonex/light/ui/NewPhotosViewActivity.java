/*
 * Shows a set of images in a swipeable ViewPager, one full-screen PhotoView per page, with a
 * bottom bar to save, share, zoom, give a reward or open the related note. The images come either
 * from a list and a URL passed in the launching Intent, or, when a base URL is given, from a
 * server that is read one page at a time. In that paged mode, pulling the pager loads earlier or
 * later pages into the same adapter. The pull callbacks, loadPhotos, the background loader and its
 * completion callback share the page counters and the isFirst and isPrev flags, so they must run
 * in that order for the counters to stay right. Universal Image Loader fetches each page's image,
 * and a custom displayer animates GIF files from its disk cache on a Handler owned by the
 * activity.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteSlidePicture;
import cn.ralvonex.bo.NoteSlidePictureList;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.gif.AnimatedGifDrawable;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.ViewPagerFixed;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.ImageUtils;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览 Activity
 */

public class NewPhotosViewActivity extends ActivityBase implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ViewPagerFixed>, AsyncLoadDataListener,
        UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Log tag; it carries a different name from the class.
     */
    private static final String TAG = "PhotosViewActivity";

    /**
     * Set from the "constant_ispaincontent" extra; when true it turns on the extra leading page
     * and turns off server paging.
     */
    private boolean isFromPainContent;
    /**
     * List of photos taken from the Intent; it is handed to the adapter, which keeps using the
     * same list object.
     */
    private ArrayList<Entity> mPhotoBoList;
    private ImageLoader imageLoader;

    private ViewPager pager;

    /**
     * Single image URL from the Intent; the adapter shows it on any page that has no list entry
     * behind it.
     */
    private String currentPhotoImage;                      //需要显示的图像
    /**
     * Used as the description when a non-GIF image is inserted into the MediaStore.
     */
    private String imageTitle;
    private PhotoPagerAdapter pagerAdapter;
    private AnimationUtils mAnimationUtils;
    private PullToRefreshViewPager mPullToRefreshViewPager;
    /**
     * Built once in onCreate, with disk caching, EXIF orientation, RGB_565 bitmaps and the
     * GIF-aware ImageDisplayer.
     */
    DisplayImageOptions options;
    private RelativeLayout bottomBar;                // 底部 bottom
    private View btnReplyCountLL;                      // 回复数 container 布局
    private ImageView btnSave;                        //保存图片
    private ConfigurationEx configuration;
    private TextView btnReplyCount;
    boolean isShowDescription = false;
    private int pagerPosition = 0;
    /**
     * True only when a base URL was passed and the view is not from note content; it selects the
     * pull-to-refresh pager and server loading.
     */
    private boolean enableFlip; // 图片动态加载
    /**
     * Page number used by onGetAsyncLoadData to build the request URL; loadPhotos sets it, and a
     * completed load replaces it with the page the server reports.
     */
    private int mPageNO;
    /**
     * Lowest page loaded so far. Pulling down loads the page before it, and setPhotoIndex uses it
     * as the base for the displayed index.
     */
    private int mPrevNO = 1;
    /**
     * Highest page loaded so far; pulling up loads the page after it until mPageCount is reached.
     */
    private int mNextNO = 1;
    /**
     * Total number of images reported by the server; 0 until a load succeeds.
     */
    private int mTotal = 0;
    private String baseURL;
    /**
     * True until the first server result is put into the adapter. While true, the request carries
     * the wanted picture id and failures do not touch the page counters.
     */
    private boolean isFirst = true;
    /**
     * Direction of the latest page load: true means the new photos are put in front of the list
     * rather than appended.
     */
    private boolean isPrev = false;
    /**
     * Number of server pages, rounded up from mTotal and mPageSize.
     */
    private int mPageCount;
    private int mPageSize = 50;
    /**
     * Makes getCount reserve one extra page when the list is still empty.
     */
    private boolean showOriginalFirst; // 增加原始胆的显示。
    private TextView btnImageIndex;

    private Entity note;
    /**
     * Arguments of a save that could not run, kept so that onRequestPermissionsResult can repeat
     * it.
     */
    DownloadImgData downloadImgData;

    /**
     * Adapter that turns pager positions into photos. When originalEnable is set, position 0 is
     * the single Intent image and list entry i sits at position i + 1. Otherwise list entry i sits
     * at position i.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private View currentView;
        private final LayoutInflater inflater;
        /**
         * Holds the last page view inflated; each instantiateItem overwrites it.
         */
        private View itemHairLayout;
        /**
         * Shadows the activity field of the same name; all adapter methods work on this reference.
         */
        private ArrayList<Entity> mPhotoBoList;

        PhotoPagerAdapter(ArrayList<Entity> poList) {
            if (poList != null) {
                mPhotoBoList = poList;
            } else {
                mPhotoBoList = new ArrayList<Entity>();
            }
            inflater = getLayoutInflater();
        }

        /**
         * Merges a newly loaded server page into the list, in front when isPrev is set and at the
         * end otherwise. A null list adds nothing.
         */
        public void addPhotos(ArrayList<Entity> newPhotoList) {
            // Only on the first load with paging and the leading page both on does the leading
            // page count while the list is empty.
            if (isFirst && enableFlip && originalEnable) {
                showOriginalFirst = true;
            }
            if (isPrev) {
                if (newPhotoList != null) {
                    // Prepending shifts every existing photo forward by the size of the new page;
                    // notifyAdapter moves the current item to make up for it.
                    mPhotoBoList.addAll(0, newPhotoList);
                }
            } else {
                if (newPhotoList != null) {
                    mPhotoBoList.addAll(newPhotoList);
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // The count never drops below 1, so an empty list still shows one page, which falls
            // back to currentPhotoImage.
            int count = 1;
            if (mPhotoBoList != null && !mPhotoBoList.isEmpty()) {
                count = mPhotoBoList.size();
                // Example: with originalEnable and three photos, the count is 4, for the leading
                // page plus the three photos.
                if (originalEnable) {
                    count++;
                }
            } else if (showOriginalFirst) {
                count++;
            }
            return count;
        }

        /**
         * Gives either a list Entity or the currentPhotoImage String; getImageURL accepts both
         * kinds.
         */
        public Object getEntityByPosition(int position) {
            if (getCount() > 0) {
                if (originalEnable) {
                    // With the leading page, position 0 and any position past the list map to the
                    // single image. Example: with three photos, positions 1 to 3 give entries 0 to
                    // 2.
                    if (position == 0 || position > mPhotoBoList.size()) {
                        return currentPhotoImage;
                    } else {
                        return mPhotoBoList.get(position - 1);
                    }
                } else {
                    // Without the leading page, any position outside the list, such as an empty
                    // list at position 0, falls back to the single image.
                    if (position <= -1 || position >= mPhotoBoList.size()) {
                        return currentPhotoImage;
                    } else {
                        return mPhotoBoList.get(position);
                    }
                }
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // After an earlier page is prepended, every old view is in the wrong place. Returning
            // POSITION_NONE makes the pager drop and rebuild all pages on notifyDataSetChanged.
            if (isPrev) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        //获得图片查看 view
        public PhotoView getPhotoView() {
            // currentView is the page last set by setPrimaryItem; it is null until the pager has
            // chosen a primary page.
            View currentView = this.currentView;
            if (currentView != null) {
                return (PhotoView) currentView.findViewById(R.id.image);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh; destroyItem removes it from the container again when
            // the pager lets it go.
            itemHairLayout = inflater.inflate(R.layout.item_photo_pager, container, false);
            PhotoView image = (PhotoView) itemHairLayout.findViewById(R.id.image);
            ProgressBar progress = (ProgressBar) itemHairLayout.findViewById(R.id.progress);
            String uri = getImageURL(getEntityByPosition(position));
            // Tapping the image closes the viewer.
            image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {

                    finish();
                }
            });
            // A GIF URL is stored as a tag under the key Integer.MAX_VALUE. ImageDisplayer reads
            // that tag to decide whether to animate the cached file instead of showing the still
            // bitmap.
            if (ImageUtils.getExtensionName(uri).equalsIgnoreCase("gif")) {        //判断是否为 gif图像
                image.setTag(Integer.MAX_VALUE, uri);
            }
            if (LoginUserManager.isLogined(configuration)) {
                User user = LoginUserManager.getLoginUser(configuration);
                // The listener gets this page's own progress bar, so each page shows and hides its
                // own spinner.
                imageLoader.displayImage(uri, image, options, new MyImageLoadingListener(progress));
            } else {
                imageLoader.displayImage(uri, image, options, new MyImageLoadingListener(progress));
            }
            ((ViewPager) container).addView(itemHairLayout, 0);
            return itemHairLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so matching is by identity with the
            // returned object.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Remembers the page shown now, so the zoom buttons act on the visible image.
            currentView = (View) object;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Shows the page's progress bar while its image loads and hides it on success, failure or
     * cancel. A failure also shows a toast.
     */
    private class MyImageLoadingListener implements ImageLoadingListener {

        private final ProgressBar mProgressBar;

        public MyImageLoadingListener(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ContextUtils.showToast(NewPhotosViewActivity.this, R.string.downloadpicfault);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the leading page that shows currentPhotoImage. The background loader turns it off once
     * the wanted picture is found in the first server page.
     */
    private boolean originalEnable = false;

    /**
     * URL of the image on the current pager page; it is used by save and share.
     */
    private String getCurrentImage() {
        return getImageURL(pagerAdapter.getEntityByPosition(pager.getCurrentItem()));
    }

    /**
     * Picks the URL by the entity type: the middle size for PhotoBo and RalvonexImage, and the
     * picture URL for NoteSlidePicture. A String is used as it stands, and any other value gives
     * null.
     */
    private String getImageURL(Object item) {
        String uri = null;
        if (item instanceof Entity) {
            Entity entity = (Entity) item;
            if (entity instanceof PhotoBo) {
                uri = ((PhotoBo) entity).getMiddleurl();
            } else if (entity instanceof NoteSlidePicture) {
                uri = ((NoteSlidePicture) entity).getPicUrl();
            } else if (entity instanceof RalvonexImage) {
                uri = ((RalvonexImage) entity).getMiddleUri();
            }
        } else if (item instanceof String) {
            uri = (String) item;
        }
        return uri;
    }

    /**
     * Looks up the MIME type from the extension of the given string, and gives null when the
     * extension is unknown to MimeTypeMap.
     */
    private String getMimeType(String fileUrl) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String suffix = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if (mime.hasExtension(suffix))
            return mime.getMimeTypeFromExtension(suffix);
        else
            return null;
    }

    /**
     * Starts an asynchronous page request. Only the first request carries the wanted picture id
     * from pagerPosition; later pages send 0.
     */
    private void loadPhotos(int page) {
        LoadDataAsyncTask task = onCreateLoadDataAsyncTask(this, this,
                QingConnecor.getSlidePictureURL(baseURL, page, isFirst ? pagerPosition : 0),
                getString(R.string.api_loading));
        task.execute();
        // onGetAsyncLoadData builds its URL from this field and not from the task parameter.
        mPageNO = page;
    }

    public LoadDataAsyncTask onCreateLoadDataAsyncTask(Context context, AsyncLoadDataListener asyncLoadIndicatorListener, Object parameter,
                                                       String loadingMsg) {
        return new LoadDataAsyncTaskEx(context, configuration, asyncLoadIndicatorListener, parameter, loadingMsg);
    }


    /**
     * Called once a server page has arrived. It ends the pull indicator, merges the photos, and on
     * the first result attaches the adapter and jumps to the picture the server located.
     */
    private void notifyAdapter(NoteSlidePictureList slidePics) {
        mPullToRefreshViewPager.onRefreshComplete();
        pagerAdapter.addPhotos((ArrayList<Entity>) slidePics.getList());
        // No adapter on the pager means this is the first result in paged mode, because onCreate
        // attaches the adapter only when paging is off.
        if (pager.getAdapter() == null) {
            isFirst = false;
            // getPicIndex is where the wanted picture sits inside the returned list, as found by
            // onGetAsyncLoadData.
            pagerPosition = slidePics.getPicIndex();
            pager.setVisibility(View.VISIBLE);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(pagerPosition);
            // setCurrentItem(0) on a fresh adapter fires no page change, so the index label is set
            // by hand.
            if (pagerPosition == 0) {
                setPhotoIndex(0);
            }
        } else {
            pagerAdapter.notifyDataSetChanged();
            if (isPrev) {
                // Keeps the same image on screen after prepending. Example: with 50 new photos in
                // front, the old first photo moves from position 0 to position 50.
                pager.setCurrentItem(slidePics.getList().size(), false);
            }
        }
    }

    /**
     * Closes the refresh indicator after a failed request and gives back the page number that
     * loadPhotos had taken, so the same page can be requested again.
     */
    private void onLoadPhotosFailed() {
        mPullToRefreshViewPager.onRefreshComplete();
        // The first load changed no counters, so there is nothing to roll back.
        if (isFirst) {
            return;
        }
        if (isPrev) {
            // onPullDownToRefresh lowered mPrevNO and onPullUpToRefresh raised mNextNO before the
            // request, so each is moved back here.
            mPrevNO++;
        } else {
            mNextNO--;
        }
    }

    /**
     * Finds the bottom bar controls and sets the reply count from the note when it is a ForumNote
     * or a TwitterBo.
     */
    private void onInitView() {
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        btnSave = (ImageView) findViewById(R.id.save);
        btnSave.setOnClickListener(this);
        btnReplyCount = (TextView) findViewById(R.id.reply_count);
        btnReplyCountLL = findViewById(R.id.reply_count_ll);
        btnReplyCountLL.setOnClickListener(this);
        btnImageIndex = (TextView) findViewById(R.id.imageIndex);

        if (note != null) {
            if (note instanceof ForumNote) {
               	btnReplyCount.setText(((ForumNote) note).getReplyCount() + "");
            } else if (note instanceof TwitterBo) {
                btnReplyCount.setText(((TwitterBo) note).getReplyCount() + "");
            }
        }
    }

    /**
     * 打开实体(note 和 lick)
     */
    private void openEntity() {
        // When the viewer was opened from note content, closing it goes back to that note instead
        // of opening it again.
        if (getIntent().getBooleanExtra("from_note_content", false)) {
            finish();
        } else if (note != null) {
            CurrentSource currentSource = new CurrentSource();
            // Sets the source label on the note before it is opened.
            currentSource.source_1 = "forumStand/hotw";

            if (note instanceof ForumNote) {
                ((ForumNote) note).setSource(currentSource.getSource());
            } else if (note instanceof TwitterBo) {
                ((TwitterBo) note).setSource(currentSource.getSource());
            }
            ActivityBuilder.openNoteActivity(this, configuration, note);
        }
    }

    /**
     * Shows "index/total" for the current page. The index counts from the first loaded server
     * page: with mPrevNO 3, mPageSize 50 and position 4, it is 2 × 50 + 4 + 1 = 105.
     */
    private void setPhotoIndex(int position) {
        int totalCount = mTotal;
        if (totalCount == 0) {
            // Without a server total, for instance with a fixed list, the adapter count is used
            // instead.
            totalCount = pagerAdapter.getCount();
        }
        if (originalEnable) {
            totalCount++;
        }
        int index = (mPrevNO - 1) * mPageSize + position + 1;
        btnImageIndex.setText(index + "/" + totalCount);
    }
    
    /**
     * Sends the cached file of the image to a share chooser. It stops with a toast when the image
     * is not in the disk cache yet or its MIME type cannot be found.
     */
    private void share(String imageUrl){
    	 ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(this);
    	 File imageFile = imageLoader.getDiskCache().get(imageUrl);
    	 if (imageFile == null) {
             ContextUtils.showToast(this, R.string.picviewerror);
             return;
         }
    	 
    	 String mime = getMimeType(ImageUtils.getImageSuffix(imageUrl));
    	 if (TextUtils.isEmpty(mime)) {
    		 ContextUtils.showToast(this, R.string.toast_mimetype_error);
    		 return;
    	 }
    	 String tail = getString(R.string.androidtail);
    	  Intent intent = new Intent(Intent.ACTION_SEND);
    	  intent.setType(mime);
    	  intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
    	  intent.putExtra(Intent.EXTRA_TEXT, tail);
    	  // The stream is a file URI built from the disk cache path of the image.
    	  intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(ImageDownloader.Scheme.FILE.wrap(imageFile.getAbsolutePath())));
    	  startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }
    
    /**
     * Moves the scale by a quarter of the allowed range. Example: with minimum 1 and maximum 3 the
     * step is 0.5, so zooming in from 1.5 asks for 2.0, with animation.
     */
    private void zoomView(PhotoView imageView, boolean zoomIn) {
        float min = imageView.getMinimumScale();
        float max = imageView.getMaximumScale();
        float delta = (max - min) / 4;
        float current = imageView.getScale();
        if (zoomIn) {
            current += delta;
        } else {
            current -= delta;
        }
        imageView.setScale(current, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from request code 1011 with RESULT_OK passes its data to the reward animation
        // helper.
        if (resultCode == Activity.RESULT_OK && 1011 == requestCode) {
            mAnimationUtils.prepareAnimation(data);
        }
    }

    /**
     * Rewards only work for a ForumNote. A guest is sent to log in, and the note's own author gets
     * a refusal toast. Otherwise a page-list item with the author, category, note id and main
     * content is built for RewardHelper.
     */
    public void clickReward() {
        if (note instanceof ForumNote) {
            ForumNote note1 = (ForumNote) note;
            User user = LoginUserManager.getLoginUser(configuration);
            if (user == null) {
                ActivityBuilder.showLoginActivityForResultOnRewardClick(this);
                RewardHelper.statRewardOperation(this, R.string.stat_reward_event_login);
            } else {
                // Compares the login id with the note's author id to stop self-rewards.
                if (user.getLoginId() == note1.getAuthorId()) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                } else {
                    ForumNotePageList item = new ForumNotePageList();
                    item.setAuthor(note1.getAuthor());
                    item.setCategoryId(note1.getCategoryId());
                    item.setNoteId(note1.getNoteId());
                    NoteContent noteContent = new NoteContent();
                    noteContent.setAuthor(note1.getAuthor());
                    noteContent.setMainCotent(true);
                    item.setDaShangNoteContent(noteContent);
                    RewardHelper.rewardInPhotosView(this, item);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Can be null when no page is primary yet; only the zoom cases use it.
        PhotoView imageView = pagerAdapter.getPhotoView();
        switch (v.getId()) {
            case R.id.save:
                String image = getCurrentImage();
                // An empty URL means the current page has nothing loaded, so the toast explains
                // whether the network is down or the request failed.
                if (!TextUtils.isEmpty(image)) {
                    // The save works from the disk cache copy, which exists only after the image
                    // has been loaded.
                    File file = imageLoader.getDiskCache().get(image);
                    downloadImage(file, image);
                } else {
                    // 判断网络
                    if (!ContextUtils.checkNetworkConnection(this)) {
                        ContextUtils.showToast(this, R.string.noconnectionremind);
                    } else {
                        ContextUtils.showToast(this, R.string.networkconnecterror);
                    }
                }
                break;
            case R.id.reply_count_ll:
                // openEntity may start the note or finish; the viewer is closed in both cases.
                openEntity();
                finish();
                break;
            case R.id.zoomIn:
                zoomView(imageView, true);
                break;
            case R.id.zoomOut:
                zoomView(imageView, false);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.reward_btn:
                clickReward();
                break;
            case R.id.share:
            	String image2share = getCurrentImage();
                if (!TextUtils.isEmpty(image2share)) {
                    share(image2share);
                }
                break;
        }
    }


    /**
     * Saves a cached image to the device on a background task. A null file returns at once,
     * because the image was never cached.
     */
    protected void downloadImage(final File file, final String imageURL) {
        if (file == null) {
            return;
        }
        final String newPath = file.getPath();
        // The name derived from the URL is passed as the task parameter and becomes the saved file
        // or media name.
        String filename = PictureUtils.getUrlName(NewPhotosViewActivity.this, imageURL);
        AsyncLoadDataListener downloadImgT = new AsyncLoadDataListener() {

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
                try {
                    String webImageName = (String) param;
                    String result = null;

                    // Cleared first, so only a save that fails to find a folder leaves retry data
                    // behind.
                    downloadImgData = null;

                    String savePath = FileUtils.fixPicDir(NewPhotosViewActivity.this);

                    // With no save folder the arguments are kept for a later retry. The result is
                    // null, so no toast is shown.
                    if (savePath == null) {

                        downloadImgData = new DownloadImgData();
                        downloadImgData.file = file;
                        downloadImgData.imageURL = imageURL;


                        return null;

                    }

                    // GIFs are copied byte for byte so that the animation survives; the media scan
                    // then makes the copy visible.
                    if ("gif".equalsIgnoreCase(ImageUtils.getExtensionName(imageURL))) {
                        String localPath = savePath + webImageName;
                        File originFile = imageLoader.getDiskCache().get(imageURL);
                        if (originFile.exists()) {
                            try {
                                FileUtils.copyFile(originFile, new File(localPath));
                                BitmapUtils.refreshMedia(NewPhotosViewActivity.this, savePath);
                                result = localPath;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Other images are decoded from the cached path and inserted into the
                        // MediaStore. The result is the content URI string, or null.
                        result = MediaStore.Images.Media.insertImage(NewPhotosViewActivity.this.getContentResolver(), newPath,
                                webImageName, imageTitle);
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is returned as the result, and the completion callback turns
                    // it into a failure toast.
                    return e;
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object cancelParam) {

            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object param, Object result) {
                String webImageName = (String) param;
                // A String result means success. A null result, such as a missing folder or a
                // failed GIF copy, shows nothing.
                if (result != null && result instanceof Exception) {

                    ContextUtils.showToast(NewPhotosViewActivity.this, R.string.downloadsavefault);
                } else if (result != null) {
                    ContextUtils.showToast(NewPhotosViewActivity.this, R.string.downloadpicsuccess);
                }
            }
        };
        // Runs the save on the project's loading task, with a "saving" message while it works.
        new LoadDataAsyncTaskEx(this, configuration, downloadImgT, filename, getString(R.string.savingpic)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads every launch parameter before deciding the mode; enableFlip depends on whether a
        // base URL was passed.
        currentPhotoImage = getIntent().getStringExtra("pictureview_data"); //图像 URL
        mPhotoBoList = (ArrayList<Entity>) getIntent().getSerializableExtra("constant_data");
        imageTitle = getIntent().getStringExtra("constant_title");
        pagerPosition = getIntent().getIntExtra("constant_pageIndex", 0);
        mPageNO = getIntent().getIntExtra("constant_page_no", 1);
        baseURL = getIntent().getStringExtra("constant_base_url");
        note = (Entity) getIntent().getSerializableExtra("forum_note");
        isFromPainContent = getIntent().getBooleanExtra("constant_ispaincontent", false);
        enableFlip = !TextUtils.isEmpty(baseURL);

        // Views from note content always get the leading page and never page through the server.
        if (isFromPainContent) {// 来自于观点内容
            originalEnable = true;
            enableFlip = false;
        } else {
            originalEnable = originalEnable && enableFlip;
        }
        // Nothing to show and nothing to load: close the viewer before any layout is set.
        if (TextUtils.isEmpty(currentPhotoImage) && (mPhotoBoList == null || mPhotoBoList.isEmpty()) && !enableFlip) {
            finish();
            return;
        }
        configuration = ApplicationController.getConfiguration(this);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisc();
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new ImageDisplayer());
        options = builder.build();
        
        imageLoader = ImageLoaderUtils.createImageLoader(this);

        setContentView(R.layout.new_photos_pager);

        SystemBarCompatUtils.setScreenImmerse(this);

        onInitView();

        // Paging mode shows the pull-to-refresh pager and hides the plain one. The inner ViewPager
        // of the wrapper becomes pager, so the rest of the code works the same in both modes.
        if (enableFlip) {
            mPullToRefreshViewPager = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
            mPullToRefreshViewPager.setVisibility(View.VISIBLE);
            findViewById(R.id.pager).setVisibility(View.GONE);
            mPullToRefreshViewPager.setOnRefreshListener(this);
            mPullToRefreshViewPager.setNightModeChanged(false);
            // 显示动画。
            mPullToRefreshViewPager.showFooterRefreshing();
            pager = mPullToRefreshViewPager.getRefreshableView();
        } else {
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setVisibility(View.VISIBLE);
            findViewById(R.id.pull_refresh_viewpager).setVisibility(View.GONE);

        }

        pagerAdapter = new PhotoPagerAdapter(mPhotoBoList);
        // With a fixed list the adapter is attached at once. In paged mode notifyAdapter attaches
        // it when the first page arrives.
        if (!enableFlip) {
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(pagerPosition);
            setPhotoIndex(pagerPosition);
        }
        if (isFromPainContent) {
            btnImageIndex.setVisibility(View.GONE);
        }
        pager.setOnPageChangeListener(this);
        if (enableFlip) {
            // Page -1 is passed for the first request together with the wanted picture id. The
            // server's reply then gives the real page number.
            loadPhotos(-1);
        }
        mAnimationUtils = new AnimationUtils(this);
        mAnimationUtils.addDashangView((ViewGroup) findViewById(R.id.root));
        WidgetUtils.setOnClickListener(this, R.id.reward_btn, this);
    }

    @Override
    protected void onDestroy() {
        // Stops every pending GIF frame callback, so the animation loops end with the activity.
        mGifHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        String url = QingConnecor.getSlidePictureURL(baseURL, mPageNO, pagerPosition);
        // Only the first request asks for the wanted picture; later pages pass 0.
        ClientRecvObject clientReceive = QingConnecor.getNotePicSlide(this, !isFirst ? QingConnecor.getSlidePictureURL(baseURL, mPageNO, 0) : url);
        if (clientReceive != null && clientReceive.isSuccess()) {
            NoteSlidePictureList nslps = (NoteSlidePictureList) clientReceive.getClientData();
            if (nslps != null && nslps.getTotal() > 0) {
                if (isFirst) {
                    List<Entity> list = nslps.getList();
                    for (int i = 0; i < list.size(); i++) {
                        Entity item = list.get(i);
                        if (item instanceof NoteSlidePicture) {
                            // On the first load pagerPosition still holds the wanted picture id
                            // from the Intent, not a pager position.
                            if (((NoteSlidePicture) item).getPicId() == pagerPosition) {
                                nslps.setPicIndex(i);
                                // The wanted picture is in the list, so the leading single-image
                                // page is dropped.
                                originalEnable = false;
                                return nslps;
                            }
                        }
                    }
                }
                return nslps;
            }
        }
        return clientReceive;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {

    }


    @Override
    public void onGetAsyncLoadDataCompleted(Object clientReceiveObj, Object result) {
        // A null result means no response at all; the page counters are rolled back and a general
        // error is shown.
        if (result == null) {
            onLoadPhotosFailed();
            ClientMessageUtils.showErrorMessage(this, null);
        } else if (result instanceof NoteSlidePictureList) {
            NoteSlidePictureList nslps = (NoteSlidePictureList) result;
            if (nslps.getTotal() == 0) {
                if (isFirst && enableFlip && originalEnable) {
                    mTotal = 0;
                    mPageNO = 1;
                    mPageSize = nslps.getPageSize();
                    mPageCount = 1;
                    if (mPrevNO == mNextNO && mPrevNO == 1) {
                        mPrevNO = mNextNO = mPageNO;
                    }
                    notifyAdapter(nslps);
                }
            } else {
                mTotal = nslps.getTotal();
                mPageNO = nslps.getPageNo();
                mPageSize = nslps.getPageSize();
                // Ceiling division: with a total of 120 and 50 per page, 120 / 50 gives 2, and
                // since 120 is not 100 it rises to 3.
                mPageCount = mTotal / mPageSize;
                if (mTotal != mPageSize * mPageCount) {
                    mPageCount++;
                }

                // Both counters are still 1 only before the first page arrives; they then start at
                // the page the server returned.
                if (mPrevNO == mNextNO && mPrevNO == 1) {
                    mPrevNO = mNextNO = mPageNO;
                }
                notifyAdapter(nslps);
            }
        } else if (result instanceof ClientRecvObject) {
            // A response object here means the server answered without a usable list, so its
            // message is shown.
            onLoadPhotosFailed();
            ClientMessageUtils.showErrorMessage(this, (ClientRecvObject) result);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        pagerPosition = position + 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // Refreshes the index label each time a new page is selected.
        setPhotoIndex(index);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ViewPagerFixed> refreshView) {
        if (mPrevNO > 1) {
            isPrev = true;
            mPrevNO--;
            loadPhotos(mPrevNO);
        } else {
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ViewPagerFixed> refreshView) {
        // Pulling toward the end loads the next page until the last one; past it the indicator
        // just closes.
        if (mNextNO < mPageCount) {
            isPrev = false;
            mNextNO += 1;
            loadPhotos(mNextNO);
        } else {
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1020: when granted, the deferred save kept in downloadImgData runs again,
        // and when denied a save-failed toast is shown.
        if (1020 == requestCode) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                ContextUtils.showToast(this, R.string.downloadsavefault);
            } else {
                if (downloadImgData != null) {
                    downloadImage(downloadImgData.file, downloadImgData.imageURL);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current pager item under "position".
        outState.putInt("position", pager.getCurrentItem());
    }

    @Override
    public void onUpbarButtonClick(View view, int id, String tag) {
        // Button id 0 closes the viewer.
        if (id == 0) {
            finish();
        }
    }

    /**
     * Runs all GIF frame loops on the main thread; onDestroy clears it.
     */
    private final Handler mGifHandler = new Handler();

    /**
     * Displayer that replaces the still bitmap with an AnimatedGifDrawable built from the disk
     * cache file. It does so only when the view carries the GIF tag set in instantiateItem; other
     * images are shown as bitmaps.
     */
    private class ImageDisplayer implements BitmapDisplayer {
        /**
         * The Handler belongs to the activity and is cleared in onDestroy. Each run advances one
         * frame and reschedules itself after that frame's duration.
         */
        private void playGif(final AnimatedGifDrawable animatedGifDrawable) {
            final Handler mHandler = mGifHandler;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    animatedGifDrawable.nextFrame();
                    // Reschedules the same Runnable, so the loop runs until the Handler's
                    // callbacks are removed.
                    mHandler.postDelayed(this, animatedGifDrawable.getFrameDuration());
                }
            });
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {

            final PhotoView imageView = (PhotoView) imageAware.getWrappedView();
            Object o = imageView.getTag(Integer.MAX_VALUE);

            if (o != null) {
                String url = (String) o;
                if (ImageUtils.getExtensionName(url).equalsIgnoreCase("gif")) {
                    // Reads the whole GIF file from the disk cache, because the bitmap passed in
                    // holds only one frame.
                    File file = imageLoader.getDiskCache().get(url);
                    try {

                        if (file.exists()) {
                            // The drawable is sized to the decoded bitmap, so its frames fit the
                            // same bounds.
                            final AnimatedGifDrawable animatedGifDrawable = new AnimatedGifDrawable(file, null, new ImageSize(bitmap.getWidth(), bitmap.getHeight()), 0, getResources(), false);
                            imageView.setImageDrawable(animatedGifDrawable);
                            // Each frame change puts the new frame drawable into the view.
                            animatedGifDrawable.setListener(new AnimatedGifDrawable.UpdateListener() {
                                @Override
                                public void update() {
                                    imageView.setImageDrawable(animatedGifDrawable.getDrawable());
                                }
                            });
                            // The loop starts only when the GIF has at least one frame.
                            if (animatedGifDrawable.getFrameConut() > 0) {
                                playGif(animatedGifDrawable);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    imageView.setImageBitmap(bitmap);
                }

            } else {
                imageView.setImageBitmap(bitmap);
            }

        }
    }

    /**
     * Holds the file and URL of a save that is waiting for a retry.
     */
    class DownloadImgData {
        File file;
        String imageURL;
    }
}
