/*
 * Lets the user pick pictures or videos from the device's albums and hands the choice back to the
 * calling activity as a result. onCreate reads the limits from the launching intent. Once storage
 * permission is granted, a LoadDataAsyncTaskEx calls onGetAsyncLoadData, which fills mBuckets and
 * mImageList, and then onGetAsyncLoadDataCompleted, which pushes them into the grid adapter and
 * the album popup. Taps on grid cells toggle items into mSelectedImages, an insertion-ordered map
 * keyed by file path, while mPhotoSelected enforces the maximum. The album popup swaps the grid's
 * list and moves the row flag kept in mHashMap and mPosition. In video mode, thumbnails are built
 * on an io thread after loading, and grid cells are refreshed as they arrive.
 */
package cn.ralvonex.light.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.GalleryRecyclerAdapter;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.GalleryDataHelper;
import cn.ralvonex.light.data.GalleryDataHelper.ImageBucket;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.listener.OnPictureClickListener;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GalleryExActivity extends ActivityExBase implements AsyncLoadDataListener,
        View.OnClickListener, GalleryRecyclerAdapter.GalleryItemClickListener {
    /**
     * Values of the "constant_type" extra, which onCreate stores in mSelectMediaType.
     */
    public static final int SELECT_MEDIA_TYPE_IMG = 0;
    public static final int SELECT_MEDIA_TYPE_VIDEO = 1;
    private static final String TAG = GalleryExActivity.class.getSimpleName(); // log tag
    /**
     * Selected items keyed by imagePath. Insertion order is kept, so the preview screen and the
     * returned map list items in the order they were picked. Selecting a second item with the same
     * path replaces the first entry.
     */
    private final LinkedHashMap<String, ImageItem> mSelectedImages = new LinkedHashMap<>();
    /**
     * Count of items already chosen before this screen opened, read from the "is_selected_photo"
     * extra. It seeds mPhotoSelected and is subtracted from the maximum in the remaining-count
     * text.
     */
    private int mSelected;
    private int mSelectMediaType;
    private RelativeLayout mLayoutTop;
    private RelativeLayout mLayoutDown;
    private TextView mPreviewTxt;
    private TextView mCountTxt;
    private TextView mTopTitle;
    private ImageView mArrow;
    private ImageView mBackImg;
    private ListView mMoreListView;
    private ImageView mMenuItemPreChecked;
    private PopupWindow mMoreDialog;
    private GalleryRecyclerAdapter mGalleryRecyclerAdapter;
    /**
     * Upper bound on picks, from "constant_max_count". The default of 0 disables the limit check
     * in OnGalleryItemClick.
     */
    private int mMaxPictureCount;
    private List<ImageItem> mImageList;
    private List<ImageBucket> mBuckets;
    private GalleryDataHelper mGalleryDataHelper;
    private DisplayImageOptions mOptions;
    private DialogMoreAdapter mDialogAdapter;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * From the "NoRalvoNexPhoto" extra. When set, grid position 1 in image mode is handled as an
     * ordinary item instead of the fixed entry.
     */
    private boolean mIsNoRalvonexPhoto;
    private TakePictureHelper mTakePictureHelper = null;
    /**
     * Static, so the counter keeps rising across instances of this activity while the class stays
     * loaded. Each newly selected item takes the next value as its order.
     */
    private static int imageItemOrder = 0;
    private IssueImageHelper mIssueImageHelper;
    private OnPictureClickListener mOnPictureClickListener;
    /**
     * Running total of picked items, including the mSelected ones carried in. It is compared
     * against mMaxPictureCount before a new pick is allowed.
     */
    private int mPhotoSelected;
    /**
     * Index in mBuckets of the album shown in the grid. 0 is the combined bucket, and
     * loadVideoThumbs only notifies single grid cells while it stays 0.
     */
    private int mPosition = 0;
    /**
     * Per-row flag telling the popup's getView which album row is marked. initHashMap fills it
     * with exactly one true entry, and the popup click listener updates it in pairs.
     */
    private final HashMap<Integer, Boolean> mHashMap = new HashMap<>();
    /**
     * Set when storage permission was still pending in onCreate, so the grant callback knows it
     * owes one requestData call. It is cleared after that call, so a later grant does not reload.
     */
    private boolean mRequestData;
    /**
     * From the "constant_state_flag" extra. It changes how a camera result is returned in
     * onActivityResult.
     */
    private boolean mReplyState;

    // Builds thumbnails for the videos of the "all" bucket and shares them with the other buckets
    private void loadVideoThumbs(ObservableEmitter<Integer> emitter) throws Exception {
        // Runs on an io scheduler thread through getVideoThumbBitmap. The list read here is the
        // combined bucket that onGetAsyncLoadData put at index 0.
        List<ImageItem> videos = mBuckets.get(0).mImageList;
        List<ImageItem> filterVideos = new ArrayList<>();
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                ImageItem imageItem = videos.get(i);
                // Only items whose duration parses to a positive number get a thumbnail. A
                // non-numeric duration makes parseInt throw; Observable.create routes that to
                // onError and the loop stops there.
                if (!TextUtils.isEmpty(imageItem.duration) && Integer.parseInt(imageItem.duration) > 0) {
                    imageItem.videoThumb = ThumbnailUtils.createVideoThumbnail(imageItem.imagePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                    filterVideos.add(imageItem);
                    // i is a position in the combined list, so single-cell refreshes are sent only
                    // while the combined album is shown. Otherwise the notifyDataSetChanged in
                    // onComplete covers the change.
                    if (mPosition == 0) {
                        emitter.onNext(i);
                    }
                }
            }
        }
        // Copies each new thumbnail into later buckets holding an item with the same imageId. The
        // labelled break stops at the first match, so at most one other bucket receives each
        // thumbnail.
        if (mBuckets.size() > 1 && filterVideos.size() > 0) {
            for (int i = 0; i < filterVideos.size(); ++i) {
                ImageItem imageItemFilter = filterVideos.get(i);
                search:
                for (int j = 1; j < mBuckets.size(); ++j) {
                    List<ImageItem> imageVideoItems = mBuckets.get(j).mImageList;
                    if (imageVideoItems != null && imageVideoItems.size() > 0) {
                        for (int k = 0; k < imageVideoItems.size(); ++k) {
                            if (imageItemFilter.imageId.equals(imageVideoItems.get(k).imageId)) {
                                imageVideoItems.get(k).videoThumb = imageItemFilter.videoThumb;
                                break search;
                            }

                        }
                    }

                }
            }
        }
        // Tells the observer to redraw the whole grid once every thumbnail has been built.
        emitter.onComplete();

    }

    private void toEditPreview(Context context, String videoPath, String outpath) {
    }

    /**
     * Makes sure the first two entries are placeholder items carrying only the hongbao_right
     * drawable. For [A, B], one is inserted at 0, giving [P, A, B], then another at 1 because
     * index 1 is A, giving [P, P, A, B]. A one-item list [A] takes the else branch and becomes [P,
     * P, A], and an already prepared [P, P, A] is left unchanged. The list must be mutable.
     */
    private void fillImages(List<ImageItem> data) {
        if (data.size() >= 2) {
            if (data.get(0).resId != R.drawable.hongbao_right) {
                ImageItem image = new ImageItem();
                image.resId = R.drawable.hongbao_right;
                data.add(0, image);
            }
            if (data.get(1).resId != R.drawable.hongbao_right) {
                ImageItem image = new ImageItem();
                image.resId = R.drawable.hongbao_right;
                data.add(1, image);
            }
        } else {
            ImageItem image = new ImageItem();
            image.resId = R.drawable.hongbao_right;
            data.add(0, image);
            ImageItem image2 = new ImageItem();
            image2.resId = R.drawable.hongbao_right;
            data.add(1, image2);
        }
    }

    /**
     * Installed as the popup's dismiss listener, so the arrow points down again however the popup
     * closes.
     */
    private void restoreArrowIcon() {
        mArrow.setImageResource(StyleUtils.getTopDrawableOnMode(GalleryExActivity.this, R.drawable.item_arrow_bottom));
    }

    /**
     * Each onNext index refreshes one grid cell on the main thread, and onComplete redraws the
     * whole grid. An error is only printed, leaving the remaining items without thumbnails.
     */
    private void getVideoThumbBitmap() {
        Observable.<Integer>create(emitter -> {
            loadVideoThumbs(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Integer>() {
            @Override
            public void onComplete() {
                mGalleryRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(@NotNull Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(@NotNull Integer integer) {
                mGalleryRecyclerAdapter.notifyItemChanged(integer);
            }
        });

    }

    /**
     * Needs initView to have run first, because it touches mArrow and hands mDialogAdapter to the
     * new list. An existing PopupWindow is reused, but a fresh content view and list are inflated
     * on every call.
     */
    private void initPopwindow(Context context) {
        View contentView = getLayoutInflater().inflate(R.layout.view_dialog_gallery_more_menu, null);
        if (mMoreDialog == null) {
            mMoreDialog = new PopupWindow(context);
        }
        mMoreListView = (ListView) contentView.findViewById(R.id.listview);
        mArrow.setImageResource(StyleUtils.getTopDrawableOnMode(GalleryExActivity.this, R.drawable.item_arrow_bottom));
        mMoreDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mMoreDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMoreDialog.setBackgroundDrawable(null);
        mMoreDialog.setContentView(contentView);
        mMoreDialog.setOnDismissListener(() -> restoreArrowIcon());
        mMoreListView.setOnItemClickListener(this.mListViewItemClickListener);
        mMoreListView.setAdapter(this.mDialogAdapter);
    }

    /**
     * Creates the grid adapter through the constructor that matches the media type, then wires the
     * views. It also creates mDialogAdapter, which initPopwindow and onNightModeChanged rely on.
     */
    private void initView() {
        if (mSelectMediaType == SELECT_MEDIA_TYPE_IMG) {
            mGalleryRecyclerAdapter = new GalleryRecyclerAdapter(this, mScreenHeight, mScreenWidth, mIsNoRalvonexPhoto);
        } else {
            mGalleryRecyclerAdapter = new GalleryRecyclerAdapter(this, mScreenHeight, mScreenWidth, SELECT_MEDIA_TYPE_VIDEO);
        }

        mArrow = findViewById(R.id.more);
        mGalleryRecyclerAdapter.setOnItemClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setAdapter(mGalleryRecyclerAdapter);
        // Four staggered columns, scrolling vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        mTopTitle = (TextView) findViewById(R.id.top_title);
        LinearLayout layoutTitle = (LinearLayout) findViewById(R.id.layout_title);
        mLayoutTop = findViewById(R.id.layout_top);
        mLayoutDown = findViewById(R.id.rl_preview_done);
        layoutTitle.setOnClickListener(this);
        mDialogAdapter = new DialogMoreAdapter();
        mCountTxt = (TextView) findViewById(R.id.count);
        mCountTxt.setOnClickListener(this);
        mPreviewTxt = (TextView) findViewById(R.id.preview);
        mPreviewTxt.setOnClickListener(this);
        // Remaining-count text at start: 0 picked and mMaxPictureCount minus mSelected left. For
        // example, a maximum of 9 with 3 carried in formats the arguments 0 and 6. A maximum of 1
        // uses a fixed string instead.
        mCountTxt.setText(mMaxPictureCount == 1 ? getString(R.string.image_selected_max_is_one) : MessageFormat
                .format(getResources().getString(R.string.image_selected), 0, mMaxPictureCount - mSelected));
        mCountTxt.setTextColor(getResources().getColor(R.color.text_gray));
        mPreviewTxt.setTextColor(getResources().getColor(R.color.text_gray));
        // Preview and confirm stay grey and unclickable until something is picked;
        // OnGalleryItemClick enables them.
        mPreviewTxt.setClickable(false);
        mCountTxt.setClickable(false);
        if (mSelectMediaType == SELECT_MEDIA_TYPE_VIDEO) {
            mPreviewTxt.setVisibility(View.GONE);
        }
        TextView btnCancel = findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(this);
        mBackImg = findViewById(R.id.back_btn);
        mBackImg.setImageResource(StyleUtils.getTopDrawableOnMode(GalleryExActivity.this, R.drawable.title_back));
        mBackImg.setOnClickListener(this);
    }

    /**
     * Passes the carried-in count to the issue helper, then reports a type 7 entity at index 0 to
     * the listener set through setOnPictureClickListener.
     */
    private void onCameraItemClick() {
        mIssueImageHelper.setmSeleted(mSelected);
        IssueImageEntity issueImageEntity = new IssueImageEntity(7);
        mOnPictureClickListener.onPictureClicked(issueImageEntity, 0);
    }

    /**
     * The task calls back into this activity through AsyncLoadDataListener: onGetAsyncLoadData
     * builds the lists, then onGetAsyncLoadDataCompleted shows them.
     */
    private void requestData() {
        final LoadDataAsyncTaskEx loadTask = new LoadDataAsyncTaskEx(this, this);
        loadTask.execute();
    }

    public static final int CLICK_TYPE_PICTURE = 0;

    /**
     * Opens the picker for a result under requestCode. count becomes the maximum. type is stored
     * under "is_selected_photo", which onCreate reads as the count already chosen. isReplyState
     * turns on the reply flow for camera shots.
     */
    public static void startActivity(Activity activity, int count, int type, int requestCode, boolean isReplyState) {
        Intent intent = new Intent();
        intent.setClass(activity, GalleryExActivity.class);
        intent.putExtra("constant_max_count", count);
        intent.putExtra("is_selected_photo", type);
        intent.putExtra("constant_state_flag", isReplyState);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the default drawable first, so a recycled view never keeps an older picture. Image
     * mode loads the file itself and video mode its thumbnail path, wrapped as a file URI for the
     * image loader. A null path leaves the default drawable in place.
     */
    private void setBitmap(ImageView imageView, ImageItem item) {
        imageView.setImageResource(R.drawable.picloaddefault);
        String path = mSelectMediaType == SELECT_MEDIA_TYPE_IMG ? item.imagePath : item.thumbnailPath;
        String url = null;
        if (path != null) {
            url = ImageDownloader.Scheme.FILE.wrap(path);
        }

        if (url != null) {
            ImageLoaderUtils.createImageLoader(this).displayImage(url, imageView, mOptions);
        }
    }

    private void setChecked(ImageView mImageCheck, Boolean isChecked) {
        if (isChecked) {
            mImageCheck.setBackgroundResource(R.drawable.ic_contact_checkbox_on);
        } else {
            mImageCheck.setBackgroundResource(R.drawable.ic_contact_checkbox_off);
        }
    }

    /**
     * Toggles the album popup: it either opens under the top bar and flips the arrow up, or closes
     * and flips it down. On Android N and later, the popup is placed at an explicit y equal to the
     * top bar's window y plus its height (72 plus 56 gives 128) instead of being anchored with
     * showAsDropDown.
     */
    private void showPopupWindow() {
        if (!mMoreDialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                mLayoutTop.getLocationInWindow(location);
                mMoreDialog.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + mLayoutTop.getHeight());
            } else {
                mMoreDialog.showAsDropDown(mLayoutTop);
            }
            mArrow.setImageResource(StyleUtils.getTopDrawableOnMode(GalleryExActivity.this, R.drawable.item_arrow_up));

        } else {
            mMoreDialog.dismiss();
            mArrow.setImageResource(StyleUtils.getTopDrawableOnMode(GalleryExActivity.this, R.drawable.item_arrow_bottom));
        }
    }

    /**
     * Same as the five-argument form, with the reply flow off.
     */
    public static void startActivity(Activity activity, int count, int type, int requestCode) {
        startActivity(activity, count, type, requestCode, false);
    }

    @Override
    public void OnGalleryItemClick(View view, int position) {
        ImageView imageCheck = (ImageView) view.findViewById(R.id.selected);
        // In image mode, position 0 is the camera cell. Position 1 is a second fixed entry unless
        // mIsNoRalvonexPhoto is set. Neither is a selectable picture.
        if (mSelectMediaType == SELECT_MEDIA_TYPE_IMG && position == CLICK_TYPE_PICTURE) {
            // If permission is not yet granted, the tap ends here, and onRequestPermissionsResult
            // with code 1021 opens the camera after a grant.
            if (!PermissionUtil.checkAndRequestPermission(Manifest.permission.CAMERA, this, 1021)) {
                return;
            }
            onCameraItemClick();
            return;
        } else if (mSelectMediaType == SELECT_MEDIA_TYPE_IMG && position == 1 && !mIsNoRalvonexPhoto) {
            mIssueImageHelper.setmSeleted(mSelected);
            IssueImageEntity imageEntity = new IssueImageEntity(9);
            mOnPictureClickListener.onPictureClicked(imageEntity, 0);
            return;
        }
        // From here on, position refers to a real item in the adapter's current list.
        ImageItem item = (ImageItem) mGalleryRecyclerAdapter.getItem(position);
        boolean isChecked = item.isSelected;
        // Refuses a new pick when a limit is set and reached; unchecking is always allowed. With a
        // maximum of 9 and 3 carried in, mPhotoSelected starts at 3 and reaches 9 after six picks.
        // The next new pick is refused, and the toast shows 9 minus 3, which is 6.
        if (!isChecked && mMaxPictureCount > 0 && mPhotoSelected >= mMaxPictureCount) {
            ContextUtils.showToast(this, getString(R.string.maxpicturetipsdespendrest, mMaxPictureCount - mSelected));
            return;
        }
        isChecked = !isChecked;
        item.isSelected = isChecked;
        setChecked(imageCheck, isChecked);
        // Keeps mPhotoSelected, the item's flag and mSelectedImages in step. Removal uses
        // imagePath, the same key used on insert.
        if (item.isSelected) {
            mPhotoSelected++;
            item.order = (imageItemOrder++);
            mSelectedImages.put(item.imagePath, item);
            imageCheck.setVisibility(View.VISIBLE);
        } else {
            mPhotoSelected--;
            mSelectedImages.remove(item.imagePath);
            imageCheck.setVisibility(View.GONE);
        }

        String template = getResources().getString(R.string.image_selected);
        // Preview and confirm are active exactly when the map holds at least one item.
        if (mSelectedImages.size() > 0) {
            mCountTxt.setTextColor(StyleUtils.getTabCircleColor(GalleryExActivity.this));
            mPreviewTxt.setTextColor(StyleUtils.getTabCircleColor(GalleryExActivity.this));
            mPreviewTxt.setClickable(true);
            mCountTxt.setClickable(true);
        } else {
            mCountTxt.setTextColor(getResources().getColor(R.color.text_gray));
            mPreviewTxt.setTextColor(getResources().getColor(R.color.text_gray));
            mPreviewTxt.setClickable(false);
            mCountTxt.setClickable(false);
        }
        // Shows the picks made here and the room left after the carried-in ones. For example, 2
        // picks with a maximum of 9 and 3 carried in formats the arguments 2 and 6.
        mCountTxt.setText(mMaxPictureCount == 1 ? getString(R.string.image_selected_max_is_one) : MessageFormat
                .format(template, mSelectedImages.size(), mMaxPictureCount - mSelected));
    }

    /**
     * Marks row 0, the combined album, as chosen and every other row as not chosen. size must
     * equal the popup's row count, because getView unboxes the flag for every row.
     */
    public void initHashMap(int size) {
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                mHashMap.put(i, true);
            } else {
                mHashMap.put(i, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3023 passes its data straight back, using the request code as the result code, and
        // closes. A null intent leaves the picker open.
        if (requestCode == 3023) {
            if (data != null) {
                setResult(requestCode, data);
                finish();
            }
        } else if (requestCode == 3022 && resultCode != 0) {
            if (mReplyState) {
                mSelectedImages.clear();
                ImageItem imageItem = new ImageItem();
                imageItem.imageId = "";
                imageItem.imagePath = mTakePictureHelper.getTempPicFilePath();
                imageItem.thumbnailPath = mTakePictureHelper.getTempPicFilePath();
                imageItem.duration = "0";
                mSelectedImages.put(mTakePictureHelper.getTempPicFilePath(), imageItem);
                onReturn();
            } else {
                Intent intent = new Intent();
                intent.putExtra("localuri", mTakePictureHelper.getTempPicFilePath());
                setResult(requestCode, intent);
                finish();
            }

        }
        // Reached for every request code, including the handled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Drops the selection, so nothing picked here survives a back press.
        mSelectedImages.clear();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_title) {
            showPopupWindow();
        } else if (view.getId() == R.id.preview) {
            // Preview receives every selected item, in pick order, as a type 8 entity with a file
            // URI, starting at page 0. Result code 3024 has no branch in onActivityResult.
            Intent intent = new Intent(this, PhotosDealActivity.class);
            ArrayList<IssueImageEntity> imageList = new ArrayList<>();
            for (Map.Entry<String, ImageItem> item : mSelectedImages
                    .entrySet()) {
                ImageItem imageItem = item.getValue();
                IssueImageEntity fileImage = new IssueImageEntity(8);
                fileImage.setLocalFileUri("file://" + imageItem.imagePath);
                imageList.add(fileImage);
            }
            intent.putExtra("constant_data", imageList);
            intent.putExtra("constant_pageIndex", 0);
            intent.putExtra("is_from_local", "0");
            startActivityForResult(intent, 3024);
        } else if (view.getId() == R.id.cancel_btn) {
            finish();
        } else if (view.getId() == R.id.count) {
            onReturn();
        } else if (view.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReplyState = getIntent().getBooleanExtra("constant_state_flag", false);
        setContentView(R.layout.activity_gallery_ex);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // Screen size is handed to the grid adapter's constructor in initView.
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        ConfigurationEx config = ApplicationController.getConfiguration(this);
        Intent intent = getIntent();
        mMaxPictureCount = intent.getIntExtra("constant_max_count", 0);
        mSelectMediaType = intent.getIntExtra("constant_type", 0);
        mSelected = intent.getIntExtra("is_selected_photo", 0);
        mIsNoRalvonexPhoto = intent.getBooleanExtra("NoRalvoNexPhoto", false);
        // The running count starts from what was chosen before this screen.
        mPhotoSelected = mSelected;
        mGalleryDataHelper = GalleryDataHelper.getHelper();
        mGalleryDataHelper.init(this);
        DisplayImageOptions.Builder cacheBuilder = new DisplayImageOptions.Builder();
        // RGB_565 drops alpha and uses two bytes per pixel instead of four for ARGB_8888. Empty
        // URIs and load failures show fixed drawables, and loaded images are cached on disk.
        cacheBuilder.showImageForEmptyUri(R.drawable.picloaddefault).showImageOnFail(R.drawable.picloaderror).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = cacheBuilder.build();
        mTakePictureHelper = new TakePictureHelper(this, config, 2211);
        mTakePictureHelper.setFromIssue(true);
        mTakePictureHelper.setMutilPicturePickupSupported(true);
        // The issue helper is registered as the camera helper's selection listener, and
        // onCameraItemClick later feeds it the carried-in count.
        mIssueImageHelper = new IssueImageHelper(this, savedInstanceState, mTakePictureHelper, false);
        mTakePictureHelper.setPictureSelectedEventListener(mIssueImageHelper);
        // Order matters: initView creates the views and mDialogAdapter, initPopwindow builds the
        // popup list, and onNightModeChanged then styles both.
        initView();
        initPopwindow(this);
        onNightModeChanged();
        // Loading waits for storage permission. When it is not yet granted, mRequestData records
        // that the grant callback must start the load.
        if (!PermissionUtil.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this, 1020)) {
            Log.v(TAG, "checkAndRequestPermission");
            mRequestData = true;
        } else {
            requestData();
            mRequestData = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        // Fills mBuckets for the current media type. The list is modified below, so it must be
        // mutable.
        if (mSelectMediaType == SELECT_MEDIA_TYPE_IMG) {
            mBuckets = mGalleryDataHelper.getImagesBucketList(false);
        } else {
            mBuckets = mGalleryDataHelper.getVideosBucketList(false);
        }

        // One flag per album plus the combined album inserted below, which matches the popup's row
        // count after the insert.
        initHashMap(mBuckets.size() + 1);
        // Leading bucket that holds the items of every album
        ImageBucket imageBucket = mGalleryDataHelper.new ImageBucket();
        imageBucket.mBucketName = "全部相册";
        List<ImageItem> totalList = new ArrayList<>();
        // addAll copies references, so the combined list holds the same item objects as the
        // albums. Flags and thumbnails set through one list show in the other.
        for (int i = 0; i < mBuckets.size(); ++i) {
            totalList.addAll(mBuckets.get(i).mImageList);
        }
        imageBucket.mImageList = totalList;
        imageBucket.mCount = totalList.size();
        mBuckets.add(0, imageBucket);
        if (mBuckets != null && mBuckets.size() > 0) {
            mImageList = mBuckets.get(0).mImageList;
            // Video mode keeps only files whose extension is mp4, 3gpp or mov in any letter case,
            // and drops items without a path. The grid gets this filtered list, while the buckets
            // and the popup keep every item.
            if (mSelectMediaType == SELECT_MEDIA_TYPE_VIDEO) {
                try {
                    List<ImageItem> temp = new ArrayList<>();
                    String ext = null;
                    for (ImageItem imagePathItem : mImageList) {
                        if (!TextUtils.isEmpty(imagePathItem.imagePath)) {
                            // Takes everything after the last '.' in the path. "/a/clip.mp4" and
                            // "/a.b/clip.v2.mp4" both give "mp4".
                            ext = imagePathItem.imagePath.substring(imagePathItem.imagePath.lastIndexOf('.') + 1);
                            // A path with no '.' makes lastIndexOf return -1, so substring(0)
                            // yields the whole path, which then fails the extension test unless it
                            // is exactly one of those words.
                            if (!TextUtils.isEmpty(ext) && (ext.equalsIgnoreCase("mp4") ||
                                    ext.equalsIgnoreCase("3gpp") || ext.equalsIgnoreCase("mov"))) {
                                temp.add(imagePathItem);
                            }
                        }
                    }
                    mImageList = temp;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The results stay in fields; onGetAsyncLoadDataCompleted does not use the returned value.
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        // The grid, the title and the popup all start on the combined album at index 0. Video
        // thumbnails are requested only after the grid has its list.
        mGalleryRecyclerAdapter.setDatas(mImageList);
        mTopTitle.setText(mBuckets.get(0).mBucketName);
        mDialogAdapter.setDatas(mBuckets);
        if (mSelectMediaType == SELECT_MEDIA_TYPE_VIDEO) {
            getVideoThumbBitmap();
        }

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
    }

    @Override
    public void onNightModeChanged() {
        // Restyles the bars, the background, the popup list and the back icon for the current day
        // or night mode. onCreate also calls it once after the views exist.
        mLayoutTop.setBackgroundResource(StyleUtils.getUpbarViewBackground(this));
        mLayoutDown.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        findViewById(R.id.main).setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        onNightModeChangedCoverView();
        // Guards the popup styling until mDialogAdapter exists; when called from onCreate,
        // initPopwindow has already created mMoreListView.
        if (mDialogAdapter != null) {
            mDialogAdapter.notifyDataSetChanged();
            mMoreListView.setDivider(StyleUtils.getDrawable(this, R.drawable.list_divider_day, R.drawable.list_divider_night));
            mMoreListView.setDividerHeight(1);
        }
        if (mBackImg != null) {
            mBackImg.setImageResource(StyleUtils.getTopDrawableOnMode(GalleryExActivity.this, R.drawable.title_back));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        // 1021 is the camera request from a grid tap, and 1020 is the storage request from
        // onCreate. Empty results, as when a request is interrupted, are treated like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (1021 == requestCode) {
                onCameraItemClick();
            } else if (requestCode == 1020) {
                if (mRequestData) {
                    requestData();
                    mRequestData = false;
                }
            }

        } else {
            // On denial, either dialog button closes the picker and clears the shared listener, so
            // the listener does not keep holding this activity.
            PermissionUtil.setListener(new PermissionUtil.IOnDlgClickListener() {
                @Override
                public void onOK() {
                    GalleryExActivity.this.finish();
                    PermissionUtil.setListener(null);
                }

                @Override
                public void onCanceled() {
                    GalleryExActivity.this.finish();
                    PermissionUtil.setListener(null);
                }
            });
            PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /**
     * Video mode sends the first non-empty path to toEditPreview. Image mode returns the whole map
     * under "constant_data" with RESULT_OK and closes. With nothing selected, it falls back to the
     * default back handling, which skips the onBackPressed override above.
     */
    public void onReturn() {
        if (mSelectedImages.size() > 0) {
            if (mSelectMediaType == SELECT_MEDIA_TYPE_VIDEO) {
                String videoUri = null;
                for (String uri : mSelectedImages.keySet()) {
                    videoUri = uri;
                    if (!TextUtils.isEmpty(videoUri)) {
                        break;
                    }
                }
                if (videoUri != null) {
                    toEditPreview(this, videoUri, null);
                }
            } else {
                Intent data = new Intent();
                data.putExtra("constant_data", mSelectedImages);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void setOnPictureClickListener(OnPictureClickListener mOnPictureClickListener) {
        this.mOnPictureClickListener = mOnPictureClickListener;
    }

    /**
     * Rows of the album popup: the name, the item count in parentheses, a cover from the first
     * item, and a check mark for the row flagged in mHashMap.
     */
    class DialogMoreAdapter extends BaseAdapter {
        List<ImageBucket> mItems;

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Expects setDatas to have been called; before that, getCount reports 0, so the list
            // asks for no rows.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(GalleryExActivity.this, R.layout.item_gallery_dialog_menu, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image_view);
                viewHolder.selected = (ImageView) convertView.findViewById(R.id.selected);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ImageBucket item = mItems.get(position);
            convertView.setBackgroundResource(StyleUtils.getCommenColorfffff(GalleryExActivity.this));
            viewHolder.count.setText("(" + item.mCount + ")");
            viewHolder.title.setText(item.mBucketName);
            if (item.mImageList != null && item.mImageList.size() > 0) {
                String uri = item.mImageList.get(0).imagePath;
                // The tag records which path the cover image belongs to.
                viewHolder.image.setTag(uri);
                setBitmap(viewHolder.image, item.mImageList.get(0));
            } else {
                viewHolder.image.setImageBitmap(null);
            }
            // Unboxes the row's flag, so mHashMap needs an entry for every position shown.
            boolean isSelected = mHashMap.get(position);
            if (isSelected) {
                viewHolder.selected.setVisibility(View.VISIBLE);
                viewHolder.title.setTextColor(GalleryExActivity.this.getResources().getColor(StyleUtils.getNoteWriterColorRes(GalleryExActivity.this)));
                viewHolder.count.setTextColor(GalleryExActivity.this.getResources().getColor(StyleUtils.getNoteWriterColorRes(GalleryExActivity.this)));
            } else {
                viewHolder.selected.setVisibility(View.GONE);
                viewHolder.title.setTextColor(GalleryExActivity.this.getResources().getColor(StyleUtils.getNoteContentTextColor(GalleryExActivity.this)));
                viewHolder.count.setTextColor(GalleryExActivity.this.getResources().getColor(StyleUtils.getNoteContentTextColor(GalleryExActivity.this)));
            }
            return convertView;
        }

        public void setDatas(List<ImageBucket> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView image;
            ImageView selected;
            TextView count;
            TextView title;
        }
    }

    /**
     * Switches the grid to the tapped album. Tapping the row already checked only closes the
     * popup. Otherwise the old row's mark and flag are cleared, the new index goes into mPosition
     * and mHashMap, and the grid receives that album's full list before the popup closes.
     */
    private final AdapterView.OnItemClickListener mListViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageBucket item = (ImageBucket) mDialogAdapter.getItem(position);
            List<ImageItem> list = item.mImageList;
            ImageView itemChecked = (ImageView) view.findViewById(R.id.selected);
            // mMenuItemPreChecked starts null, so the first tap always switches, even on the
            // combined row.
            if (mMenuItemPreChecked == itemChecked) {
                mMoreDialog.dismiss();
                return;
            }
            mTopTitle.setText(item.mBucketName);
            if (mMenuItemPreChecked != null) {
                mMenuItemPreChecked.setVisibility(View.GONE);
            }
            mHashMap.put(mPosition, false);
            mPosition = position;
            mHashMap.put(mPosition, true);
            mMenuItemPreChecked = itemChecked;
            itemChecked.setVisibility(View.VISIBLE);
            mGalleryRecyclerAdapter.setDatas(list);
            mMoreDialog.dismiss();
        }
    };
}
