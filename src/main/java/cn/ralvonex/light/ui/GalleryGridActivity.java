/*
 * Shows every image of one album bucket in a grid and lets the user pick up to a maximum count,
 * returning the picks to the caller. onCreate reads the bucket id, the limit and any earlier
 * selections from the intent or saved state into mSelectImageMap, builds the grid and then starts
 * an async load. That load fetches the bucket's images through GalleryDataHelper, and its
 * completion callback hands them to the adapter. The adapter shares mSelectImageMap with this
 * activity, so the selections made in the grid are what the confirm button returns in the
 * "constant_data" extra.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.GalleryGridAdapter;
import cn.ralvonex.light.data.GalleryDataHelper;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the second level activity to display all pictures of an album.
 */
public class GalleryGridActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        AsyncLoadDataListener {

    /**
     * Intent extra key; without a non-empty value the activity finishes at once.
     */
    private static final String EXTRA_BUCKET_ID = "BUCKET_ID";

    /**
     * Selected images, shared by reference with GalleryGridAdapter and saved across recreation. It
     * is final so that shared reference never goes stale.
     */
    private final Map<String, ImageItem> mSelectImageMap = new HashMap<String, ImageItem>();
    private GridView mGridView;
    private int mMaxPictureCount;
    private GalleryDataHelper mGalleryDataHelper;
    private List<ImageItem> mDataList;
    private GalleryGridAdapter mGalleryGridAdapter;
    private UpbarView mUpbarView;
    private String mBucketId;

    /**
     * Uses 3 columns in portrait and 5 in landscape, sets them and 10-pixel spacing on the grid,
     * and returns the width left for one cell after spacing on both edges and between columns.
     * Example: 1080 pixels in portrait gives (1080 - 10 * 4) / 3 = 346. mGridView must already be
     * found, which initView does before calling this.
     */
    private int getGridItemWidth() {
        int orientation = this.getResources().getConfiguration().orientation;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowWidth = dm.widthPixels;
        int columns = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 3;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 5;
        }
        mGridView.setNumColumns(columns);
        int horizontalSpacing = 10;
        int verticalSpacing = 10;
        mGridView.setHorizontalSpacing(horizontalSpacing);
        mGridView.setVerticalSpacing(verticalSpacing);
        int itemWidth = (windowWidth - (horizontalSpacing * (columns + 1))) / columns;
        return itemWidth;
    }

    private void initData() {
        // The task reports back through this activity's AsyncLoadDataListener methods, which use
        // the helper initialised earlier in onCreate.
        final LoadDataAsyncTaskEx loadMyProfileFromUrlAsyncTask = new LoadDataAsyncTaskEx(this, this);
        loadMyProfileFromUrlAsyncTask.execute();

    }

    private void initUpbarView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
    }

    private void initView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // mDataList is still null here; the real list reaches the adapter later through
        // setDataList.
        mGalleryGridAdapter = new GalleryGridAdapter(this, mDataList, mSelectImageMap, getGridItemWidth());
        mGridView.setAdapter(mGalleryGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter decides selection from the tapped view and the limit; the position
                // is not passed on.
                mGalleryGridAdapter.onItemSelect(view, mMaxPictureCount);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 后退的时候，销毁当前Activity
        if (mSelectImageMap.size() > 0) {
            // With any selection made, back closes the activity without setting a result.
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Stored before the empty check so the later bucket lookup uses this id.
        String bucketId = getIntent().getStringExtra(EXTRA_BUCKET_ID);
        mBucketId=bucketId;
        if (TextUtils.isEmpty(bucketId)) {
            finish();
            return;
        }

        // Set only after the id check, so a missing id finishes without inflating anything.
        setContentView(R.layout.gallery_multiple_select);

        // A missing limit defaults to 0.
        mMaxPictureCount = getIntent().getIntExtra("constant_max_count", 0);
        // Saved state takes precedence over the intent, so picks made before recreation are not
        // replaced by the caller's original set.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            Map<String, ImageItem> instanceData = (Map<String, ImageItem>) savedInstanceState.getSerializable(
                    "instance_data");
            if (instanceData != null) {
                mSelectImageMap.putAll(instanceData);
            }
        } else {
            @SuppressWarnings("unchecked")
            Map<String, ImageItem> intentData = (Map<String, ImageItem>) getIntent().getSerializableExtra(
                    "constant_data");
            if (intentData != null) {
                mSelectImageMap.putAll(intentData);
            }
        }

        // init must run before onGetAsyncLoadData asks the helper for the bucket.
        mGalleryDataHelper = GalleryDataHelper.getHelper();
        mGalleryDataHelper.init(this);

        // 初始化视图
        initView();
        // 初始化
        initUpbarView();
        // Needs mUpbarView and the content view, so it runs after both init methods.
        onNightModeChanged();

        initData();

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        // The list is stored in a field and null is returned; the completion callback reads the
        // field instead of the result.
        mDataList = mGalleryDataHelper.getImageBucketsListById(mBucketId);

        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        // Do nothing.
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object result, Object param) {
        // The grid stays empty until this hands the loaded list to the adapter.
        mGalleryGridAdapter.setDataList(mDataList);
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        // background
        View mainView = findViewById(R.id.main);
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mainView.setPadding(0, 0, 0, 0);
        // Redraws the cells so they pick up the new style.
        if (mGalleryGridAdapter != null) {
            mGalleryGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast holds because the field is created as a HashMap; onCreate reads this key back.
        outState.putSerializable("instance_data", (HashMap<String, ImageItem>) mSelectImageMap);
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonIndex, String text) {
        // Index 0 cancels without a result; index 1 confirms.
        if (buttonIndex == 0) { // Cancel the activity.
            mSelectImageMap.size();
            finish();
        } else if (buttonIndex == 1) {
            Intent it = new Intent();
            // Returns the whole selection, including picks passed in by the caller.
            it.putExtra("constant_data", (HashMap<String, ImageItem>) mSelectImageMap);
            setResult(Activity.RESULT_OK, it);
            finish();
        }
    }

}
