/*
 * Shows the device's local image albums in a grid and keeps a map of selected images that is
 * shared with the per-album screen and returned to the caller. Albums load through
 * LoadDataAsyncTaskEx: onGetAsyncLoadData fills mImageBucketList from GalleryDataHelper, and
 * onGetAsyncLoadDataCompleted hands that list to the adapter. Tapping an album opens
 * GalleryGridActivity with the album id, the max count and the current selection, and a RESULT_OK
 * reply replaces the selection. The selection survives recreation through the saved state and goes
 * back to the caller as "constant_data".
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ImageBucketAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.GalleryDataHelper;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册
 */
public class GalleryActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListener {

    private ConfigurationEx mConfiguration;

    private GridView mGridView;

    private UpbarView mUpbarView;

    private List<GalleryDataHelper.ImageBucket> mImageBucketList;

    private GalleryDataHelper mGalleryDataHelper;

    private ImageBucketAdapter mImageBucketAdapter;

    private static final String EXTRA_BUCKET_ID = "BUCKET_ID";

    /**
     * Taken from the caller, 0 when the extra is absent, and only forwarded to the album screen;
     * no limit is enforced here.
     */
    private int mMaxPictureCount;

    /**
     * Selected images keyed by string; it is a HashMap so it can be cast and passed as a
     * Serializable extra or saved state.
     */
    private final Map<String, ImageItem> mSelectMap = new HashMap<String, ImageItem>();

    private int mUserId;

    private User mOtherUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOtherUser = (User) this.getIntent().getSerializableExtra("constant_user");
        mConfiguration = ApplicationController.getConfiguration(this);
        // Uses the passed user's login id when a "constant_user" extra is present, otherwise the
        // logged-in user's id.
        mUserId = mOtherUser == null ? LoginUserManager.getLoginedUserId(mConfiguration) : mOtherUser.getLoginId();
        mMaxPictureCount = this.getIntent().getIntExtra("constant_max_count", 0);
        // With no passed user and nobody logged in, the screen closes before any layout or loading
        // is done.
        if (mOtherUser == null && !LoginUserManager.isLogined(mConfiguration)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_gallery_select);

        mGalleryDataHelper = GalleryDataHelper.getHelper();
        mGalleryDataHelper.init(this);
        // After recreation the selection is restored from the map that onSaveInstanceState stored
        // under "instance_data".
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            final Map<String, ImageItem> selectMap = (Map<String, ImageItem>) savedInstanceState.getSerializable(
                    "instance_data");
            if (selectMap != null) {
                mSelectMap.putAll(selectMap);
            }
        }
        initView();
        initUpbarView();
        initData();
        onNightModeChanged();
    }

    private void initData() {
        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, this);
        loadDataAsyncTaskEx.execute();
    }

    private void initUpbarView() {
        mUpbarView = (UpbarView) this.findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
    }

    private void initView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mGridView = (GridView) findViewById(R.id.gridview);
        // The adapter is built while mImageBucketList is still null; the loaded list arrives later
        // through setImageBucketList.
        mImageBucketAdapter = new ImageBucketAdapter(this, mImageBucketList);
        mGridView.setAdapter(mImageBucketAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long rowArg) {
                Intent intent = new Intent(GalleryActivity.this, GalleryGridActivity.class);
                // The grid position indexes mImageBucketList directly, so the adapter order must
                // match that list.
                final String bucketId = mImageBucketList.get(position).mBucketId;
                intent.putExtra(EXTRA_BUCKET_ID, bucketId);
                intent.putExtra("constant_max_count", mMaxPictureCount);
                intent.putExtra("constant_data", (HashMap<String, ImageItem>) mSelectMap);
                // 3021 is the request code that onActivityResult checks for this album screen.
                startActivityForResult(intent, 3021);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 3021) {
            if (data != null) {
                Map<String, ImageItem> selectMap = (Map<String, ImageItem>) data.getSerializableExtra("constant_data");
                if (selectMap != null) {
                    // Clears before copying so the returned map replaces the selection, and images
                    // deselected in the album screen are dropped rather than merged back.
                    mSelectMap.clear();
                    mSelectMap.putAll(selectMap);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a selection, back returns it with RESULT_OK; with none it falls through to the
        // default back handling and sets no result here.
        if (mSelectMap.size() > 0) {
            final Intent intent = new Intent();
            intent.putExtra("constant_data", (HashMap<String, ImageItem>) mSelectMap);
            this.setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Object onGetAsyncLoadData(final LoadDataAsyncTask loadDataAsyncTask, Object data) {
        // The list is stored in the field rather than returned; the completion callback reads it
        // from there.
        mImageBucketList = mGalleryDataHelper.getImagesBucketList(false);
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        mImageBucketAdapter.setImageBucketList(mImageBucketList);
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        View mainLayout = findViewById(R.id.main);
        mainLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        // Zeroes the padding of the main layout each time the styling is reapplied.
        mainLayout.setPadding(0, 0, 0, 0);
        if (mImageBucketAdapter != null) {
            mImageBucketAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Saves the selection under the key that onCreate reads back after recreation.
        outState.putSerializable("instance_data", (HashMap<String, ImageItem>) mSelectMap);
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String title) {
        // 0: left button, 1: right button
        if (index == 0) {
            // The left button returns the selection only when it is non-empty, while the right
            // button below always sets RESULT_OK, even with an empty map.
            if (mSelectMap.size() > 0) {
                final Intent intent = new Intent();
                intent.putExtra("constant_data", (HashMap<String, ImageItem>) mSelectMap);
                this.setResult(RESULT_OK, intent);
            }
            finish();
        } else if (index == 1) {
            final Intent intent = new Intent();
            intent.putExtra("constant_data", (HashMap<String, ImageItem>) mSelectMap);
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }
}
