/*
 * Lets the logged-in user pick photos by way of their galleries, shown in a grid that loads
 * PAGE_SIZE galleries per page from AlbumConnector and asks for the next page when a scroll
 * reaches the last cell. A load runs through LoadDataAsyncTaskEx, which calls onGetAsyncLoadData
 * with the current pageIndex and hands the result to onGetAsyncLoadDataCompleted. That method
 * appends the galleries and sets pageObject's status, and onScroll reads the status to decide
 * whether another page may be requested. Tapping a gallery opens GalleryActivity with the current
 * selection, and the selection it sends back replaces mSelectList. That list goes back to the
 * caller under "constant_data".
 */
package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.PhotoGalleryBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.GalleryAlbumAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.AlbumConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的相册页面,用于选择相册。
 */
public class GalleryAblumActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListener,
        AbsListView.OnScrollListener {
    private GalleryAlbumAdapter mGalleryAlbumAdapter;

    /**
     * Shared with the adapter, so it must be changed only in place. Each page is appended to it,
     * and a grid position indexes it directly when a gallery is opened.
     */
    private final List<PhotoGalleryBo> mPhotoGalleryBoList = new ArrayList<PhotoGalleryBo>();

    private GridView mGridView;

    private UpbarView mUpbarView;
    /**
     * Paging state: onScroll starts a new page only at status 0 and sets 1 while that page loads.
     * Completion sets 0 if more pages may follow or 3 if not, and restorePageAfterFailure turns 1
     * back into 0.
     */
    private final PageEntity pageObject = new PageEntity();

    private static final int PAGE_SIZE = 40;

    /**
     * -1 when the caller passes no "constant_max_count"; this screen only forwards it to
     * GalleryActivity.
     */
    private int mMaxPictureCount; // 显示最多可以选择的图片数

    private int mCurrentViewType;

    private ConfigurationEx mConfiguration;

    private static final String EXTRA_PHOTOGALLERY_ID = "PHOTOGALLERY_ID";

    private static final String GALLERY_INSTANCE_SELECT_DATA = "GALLERY_INSTANCE_SELECT_DATA";

    private static final String IS_FROM_ISSUE = "isFromIssue";

    /**
     * The photos chosen so far. It is replaced by GalleryActivity's result, saved across
     * recreation under "instance_data" and returned to the caller under "constant_data".
     */
    private final ArrayList<PhotoBo> mSelectList = new ArrayList<>();

    private EmptyViewHelper mEmptyViewHelper;

    /**
     * One-based page number sent to the server; onScroll raises it before a load-more, and a
     * failed load-more lowers it again.
     */
    private int pageIndex = 1;

    /**
     * Last state reported by onScrollStateChanged, so onScroll only loads more while the user is
     * actually scrolling or flinging.
     */
    private int scrollState;

    private boolean isFromIssue;

    /**
     * 获取列表数据的回调函数
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        // Reads pageIndex when the task runs, which is why onScroll increments it before calling
        // initData.
        return AlbumConnector.getGalleryPhotos(this, pageIndex, PAGE_SIZE, LoginUserManager.getLoginUser(mConfiguration));
    }

    /**
     * 数据加载完成的回调函数
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object data) {
        // A null result is treated like a failed request: any pending load-more is undone so the
        // same page can be requested again.
        if (data == null) {
            restorePageAfterFailure();
            ClientMessageUtils.showErrorMessage(this, null);
            mEmptyViewHelper.setErrorEmptyView();
            return;
        }
        if (data instanceof ClientRecvObject) {
            ClientRecvObject recvObject = (ClientRecvObject) data;
            if (recvObject != null && recvObject.isSuccess()) {
                if (recvObject.getClientData() != null) {
                    Object obj = recvObject.getClientData();
                    if (obj instanceof ArrayList<?>) {
                        ArrayList<PhotoGalleryBo> boList = (ArrayList<PhotoGalleryBo>) obj;

                        // Pages are appended, never replaced, so the grid keeps earlier pages
                        // while later ones arrive.
                        mPhotoGalleryBoList.addAll(boList);

                        mGalleryAlbumAdapter.notifyDataSetChanged();
                        pageObject.setPageIndex(pageIndex);
                        // A short page means the end: page 1 with 40 items sets status 0 and
                        // allows page 2, and a page 2 with 12 items sets 3, so onScroll stops
                        // asking.
                        if (boList.size() < PAGE_SIZE) {
                            pageObject.setStatus(3);
                        } else {
                            pageObject.setStatus(0);
                        }
                        // Decided by this page alone: if a later page comes back empty, the empty
                        // view is set up while the earlier galleries are still in the grid.
                        if (boList.size() > 0) {
                            mEmptyViewHelper.setViewEnabled(false);
                        } else {
                            mEmptyViewHelper.setErrorEmptyView();
                            mEmptyViewHelper.setTipText(R.string.empty_album_his);
                            mEmptyViewHelper.setSecondTipText(R.string.ralvonex_album_tips);
                        }
                    }
                }

            } else {
                // On a server-side failure the page step is undone as well, and the empty view
                // shows the generic empty-album tip.
                restorePageAfterFailure();
                ClientMessageUtils.showErrorMessage(this, recvObject);
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.empty_album);
                mEmptyViewHelper.setSecondTipText(R.string.ralvonex_album_tips);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object exception) {

    }

    /**
     * Undoes a load-more step that did not complete, so the same page can be requested again.
     */
    private void restorePageAfterFailure() {
        // Only acts when a load-more is pending (status 1), so a failure of the first load or of a
        // refresh leaves pageIndex unchanged.
        if (pageObject.getStatus() == 1) {
            pageObject.setStatus(0);
            pageIndex--;
        }
    }

    /**
     * 设置actionBar回调函数
     */
    @Override
    public void onUpbarButtonClick(View view, int buttonId, String data) {
        // Button 0 returns the selection only when it is non-empty. With nothing selected it just
        // finishes, leaving whatever result was set before.
        if (buttonId == 0) {

            if (mSelectList.size() > 0) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("constant_data", mSelectList);
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        } else if (buttonId == 1) {
            // Button 1 always reports RESULT_OK, even when the selection is empty.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("constant_data", mSelectList);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3023 is the request code used when a gallery is opened; only a RESULT_OK reply with a
        // non-null list changes the selection.
        if (resultCode == RESULT_OK && requestCode == 3023) {
            if (data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<PhotoBo> galleryBonus = (ArrayList<PhotoBo>) data.getSerializableExtra("constant_data");
                if (galleryBonus != null) {
                    // The returned list is the full new selection, so it replaces the old one
                    // rather than adding to it.
                    mSelectList.clear();
                    mSelectList.addAll(galleryBonus);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as upbar button 0: back returns the selection only if something is selected,
        // otherwise it behaves normally.
        if (mSelectList.size() > 0) {
            Intent data1 = new Intent();
            data1.putExtra("constant_data", mSelectList);
            setResult(RESULT_OK, data1);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(this);
        mMaxPictureCount = getIntent().getIntExtra("constant_max_count", -1);
        mCurrentViewType = getIntent().getIntExtra("photo_viewtype", 0);
        isFromIssue = getIntent().getBooleanExtra(IS_FROM_ISSUE, false);
        // Finishes before setContentView, so no view or helper is set up for a user who is not
        // logged in.
        if (!LoginUserManager.isLogined(mConfiguration)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_gallery_select);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // Brings back the selection stored by onSaveInstanceState; the gallery list itself is
        // loaded again.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            ArrayList<PhotoBo> data = (ArrayList<PhotoBo>) savedInstanceState.getSerializable("instance_data");
            if (data != null) {
                mSelectList.addAll(data);
            }
        }
        // Views must exist before initData and onNightModeChanged, which use the empty-view helper
        // and the upbar.
        initView();
        initUpbarView();
        // Keeps the empty view hidden until the first load gives a result, so an error or empty
        // state does not flash while loading.
        mEmptyViewHelper.setViewEnabled(false);
        initData();
        onNightModeChanged();
    }

    private void initUpbarView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        mUpbarView.setWindowTitle(R.string.ralvonex_mygallery);

    }

    private void initView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGalleryAlbumAdapter = new GalleryAlbumAdapter(this, mPhotoGalleryBoList);
        mGridView.setAdapter(mGalleryAlbumAdapter);

        View emptyView = findViewById(android.R.id.empty);

        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        Button refresh = (Button) findViewById(R.id.refresh_btn);
        // Retries with the current pageIndex, so after a failed load-more it asks again for the
        // page that failed.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        mGridView.setEmptyView(emptyView);
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryAblumActivity.this, GalleryActivity.class);
                intent.putExtra("photo_viewtype", mCurrentViewType);
                intent.putExtra("constant_max_count", mMaxPictureCount);
                intent.putExtra(IS_FROM_ISSUE, isFromIssue);

                // GalleryActivity receives the selection as a map keyed by photo id, so photos
                // sharing an id collapse into one entry.
                HashMap<String, PhotoBo> mImageBoList = new HashMap<String, PhotoBo>();
                for (PhotoBo photoBo : mSelectList) {
                    mImageBoList.put(photoBo.getId(), photoBo);
                }
                intent.putExtra(GALLERY_INSTANCE_SELECT_DATA, mImageBoList);
                intent.putExtra(EXTRA_PHOTOGALLERY_ID, mPhotoGalleryBoList.get(position).getGid());
                startActivityForResult(intent, 3023);
            }
        });
    }

    /**
     * 检查网络后加载相册列表
     */
    private void initData() {
        // Without a connection no task starts, so the page step from onScroll is undone here
        // instead of in the completion callback.
        if (!ContextUtils.checkNetworkConnection(this)) {
            restorePageAfterFailure();
            ContextUtils.showToast(this, R.string.noconnectionremind);
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(this, null, this, null, getString(R.string.loading));
            asyncTask.execute();
        }
    }

    /**
     * 保存当前选择的list
     * 
     * @param outState
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads when the activity is recreated.
        outState.putSerializable("instance_data", mSelectList);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItem = view.getLastVisiblePosition();
        // The load-more check fires when the last visible cell is the last item, e.g. cell 39 of
        // 40, and only while status 0 shows that no load is pending and more pages exist.
        if (scrollState != SCROLL_STATE_IDLE) {// 判断滚动到底部
            if (totalItemCount > 0) {
                if (lastItem == totalItemCount - 1) {
                    if (pageObject.getStatus() == 0) {
                        pageObject.setStatus(1);
                        pageIndex++;
                        initData();
                    }
                }
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        // Called from onCreate after the views exist; it recolors the upbar and background and
        // redraws the cells for the current mode.
        mUpbarView.onNightModeChanged();
        findViewById(R.id.main).setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        if (mGalleryAlbumAdapter != null) {
            mGalleryAlbumAdapter.notifyDataSetChanged();
        }
        onNightModeChangedCoverView();
    }
}
