/*
 * Shows the logged-in user's videos as a three-column grid of thumbnails, lets the user tick any
 * of them, and returns the ticked entities to the caller. onCreate seeds the selection from the
 * incoming intent extra and asks the presenter for the first page. The presenter answers through
 * the view methods at the bottom, and refreshList appends each page to mDataList, which MyAdapter
 * renders inside LoadMoreWrapper. The wrapper's load-more callback requests the next page, and the
 * finish menu item sends mCheckedVideoIds back under the same extra key.
 */
package cn.ralvonex.light.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.video.entity.LiveVideoEntity;
import cn.ralvonex.light.video.widget.LoadMoreWrapper;
import cn.ralvonex.light.widget.CheckedImageView;
import cn.ralvonex.light.widget.StatusBarUtil;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频
 */
public class ChooseLiveVideoActivity extends AppCompatActivity implements LiveVideoConstract.ChooseLiveVideoView {

    /**
     * Extra key used both to pass the preselected videos in and to hand the final selection back,
     * in each case as a parcelable list of LiveVideoEntity.
     */
    public static final String KEY_CHECK_VIDEO_IDS = "key_check_video_ids";

    public static final String KEY_CHECK_VIDEO_URLS = "key_check_video_urls";

    private LayoutInflater mLayoutInflater;

    private Toolbar mToolbar;

    private RecyclerView mListView;

    private LoadMoreWrapper mLoadMoreWrapper;

    /**
     * Every page received so far, in arrival order; refreshList appends to it and nothing here
     * clears it, so positions stay stable across pages.
     */
    private List<LiveVideoEntity> mDataList = new ArrayList<>();

    /**
     * Current selection, kept in the order items were checked. Lookups go through contains and
     * remove, which use LiveVideoEntity.equals, so preselected entities from the intent only show
     * as checked if they compare equal to the freshly loaded ones.
     */
    private ArrayList<LiveVideoEntity> mCheckedVideoIds = new ArrayList<>();

    private DisplayImageOptions mOptions;

    private ChooseLiveVideoPresenter mPresenter;

    private ProgressDialog mProgressDialog;

    private GridLayoutManager mLayoutManager;

    private TextView mEmptyView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_live_video);
        StatusBarUtil.transparencyBar(this);

        mLayoutInflater = LayoutInflater.from(this);
        init();
        // Restores the caller's earlier selection before any data arrives, so onBindViewHolder can
        // mark those items on first bind; a null or empty extra leaves the selection empty.
        List<LiveVideoEntity> videoEntities = getIntent().getParcelableArrayListExtra(KEY_CHECK_VIDEO_IDS);
        if (videoEntities != null && !videoEntities.isEmpty()) {
            mCheckedVideoIds.addAll(videoEntities);
        }
        // The presenter is given the application context rather than the activity, plus this
        // activity as its view callback.
        mPresenter = new ChooseLiveVideoPresenter(getApplicationContext(), this);
        // First page request; the presenter shows the progress dialog only while pageNo is 1.
        mPresenter.listVideoByUser();
    }

    private void init() {
        mToolbar = findViewById(R.id.id_toolBar);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory at
        // the cost of alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));
        getSupportActionBar().setTitle(R.string.short_video);

        mListView = findViewById(R.id.id_video_list);
        // Three columns; onCreateViewHolder divides the parent width by this span count to size
        // each cell.
        mLayoutManager = new GridLayoutManager(ChooseLiveVideoActivity.this, 3);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        MyAdapter adapter = new MyAdapter();
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mLoadMoreWrapper.setHasNomore(true);
        mLoadMoreWrapper.setLoadMoreView(R.layout.default_loading);
        // Shows the loading footer and requests the next page. The presenter ignores the call
        // while a request is in flight, so repeated triggers do not send duplicate requests.
        // Clearing the tag keeps a footer click from being treated as a retry.
        mLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override public void onLoadMoreRequested() {
                mLoadMoreWrapper.setLoadMoreVisible(true);
                mLoadMoreWrapper.setLoadMoreText(getString(R.string.loading));
                mPresenter.listVideoByUser();
                mLoadMoreWrapper.setLoadMoreTag(null);
            }
        });
        mListView.setAdapter(mLoadMoreWrapper);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live_video, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.id_finish:
                Intent intent = new Intent();
                // Returns the entities in the order they were checked, including any preselected
                // ones that were never unchecked.
                intent.putParcelableArrayListExtra(KEY_CHECK_VIDEO_IDS, mCheckedVideoIds);
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override public int getItemCount() {
            return mDataList.size();
        }

        @Override public void onBindViewHolder(MyViewHolder holder, int position) {
            LiveVideoEntity videoEntity = mDataList.get(position);
            // Resets to the placeholder first so a recycled cell does not keep showing the
            // previous item's thumbnail while the new one loads.
            holder.imageView.setImageResource(R.drawable.default_video_thumb);
            ImageLoaderUtils.createImageLoader(ChooseLiveVideoActivity.this).displayImage(videoEntity.getThumbUrl(), holder.imageView, mOptions);
            // The checked listener reads this tag to learn which entity a recycled view currently
            // shows.
            holder.imageView.setTag(videoEntity);
            // Checked state is reapplied on every bind because views are recycled between
            // positions.
            if (mCheckedVideoIds.contains(videoEntity)) {
                holder.imageView.setChecked(true);
            } else {
                holder.imageView.setChecked(false);
            }
        }

        @Override public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckedImageView imageView = new CheckedImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundResource(R.color.color_808080);
            // Cell height is the parent width over the span count; for example a 1080 px wide list
            // gives 1080 / 3 = 360 px, about the width of one column.
            int w = parent.getWidth();
            int h = w / mLayoutManager.getSpanCount();
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h)));
            imageView.setCheckedMark(R.drawable.check_pic_tip);
            imageView.setOnCheckedChangedListener(new CheckedImageView.OnCheckedChangeListener() {
                @Override public void onChecked(CheckedImageView view, boolean checked) {
                    // Entity comes from the tag set in onBindViewHolder, so it tracks whichever
                    // position this view is bound to now.
                    LiveVideoEntity entity = (LiveVideoEntity) view.getTag();
                    if (checked) {
                        // Guard keeps the selection free of duplicates when a cell reports checked
                        // more than once.
                        if (!mCheckedVideoIds.contains(entity)) {
                            mCheckedVideoIds.add(entity);
                        }
                        // 0x4c alpha is 76/255, roughly a 30% black overlay to mark a picked
                        // thumbnail.
                        view.setColorFilter(Color.parseColor("#4c000000"));
                    } else {
                        if (mCheckedVideoIds.contains(entity)) {
                            mCheckedVideoIds.remove(entity);
                        }
                        view.setColorFilter(null);
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    CheckedImageView imageView = (CheckedImageView) v;
                    // Tapping anywhere on the cell flips its checked state.
                    imageView.toggle();
                }
            });
            MyViewHolder holder = new MyViewHolder(imageView);
            return holder;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckedImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (CheckedImageView) itemView;
        }
    }

    /**
     * Receives one page from the presenter and appends it, hiding the empty view if a previous
     * attempt had shown it.
     */
    @Override public void refreshList(List<LiveVideoEntity> list) {
        if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        mLoadMoreWrapper.showLoadMoreView(true);
        mLoadMoreWrapper.setLoadMoreTag(null);
        mDataList.addAll(list);
        // Sizes are equal only when mDataList was empty before this page. For example, 20 existing
        // plus 20 new gives 40, so the insert starts at 40 - 20 = 20 with count 20.
        if (mDataList.size() == list.size()) { // 第一次，直接全部刷新
            mLoadMoreWrapper.notifyDataSetChanged();
        } else {
            mLoadMoreWrapper.notifyItemRangeInserted(mDataList.size() - list.size(), list.size());
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated TextView is kept and later calls just
     * make it visible again; inflating it shows it immediately.
     */
    @Override public void showEmptyView() {
        if (mEmptyView == null) {
            ViewStub viewStub = findViewById(R.id.id_empty_view);
            mEmptyView = (TextView) viewStub.inflate();
            mEmptyView.setTextColor(Color.BLACK);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is reused while it is still held, so calling this twice does not stack dialogs.
     */
    @Override public void showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadDataAsyncTaskDialog(this, getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    /**
     * Dropping the reference after cancel makes the next showLoading build a fresh dialog.
     */
    @Override public void dismissLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    @Override public void showErrorMessage(String message) {
        Toast.makeText(ChooseLiveVideoActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override public void goToLoginPage() {
        Toast.makeText(ChooseLiveVideoActivity.this, R.string.login_time_out, Toast.LENGTH_SHORT).show();
        ActivityBuilder.showLoginActivity(this, 2);
    }

    /**
     * Hides the loading footer, shows the no-more text, and clears the tag so clicks on the footer
     * do nothing.
     */
    @Override public void hasNoMore() {
        Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
        mLoadMoreWrapper.setLoadMoreVisible(false);
        mLoadMoreWrapper.setLoadMoreText(getString(R.string.no_more));
        mLoadMoreWrapper.setLoadMoreTag(null);
    }

    /**
     * The "click" tag set here is what the listener below checks before retrying.
     * onLoadMoreRequested, refreshList and hasNoMore set it back to null.
     */
    @Override public void reloadMore(String errorMessage) {
        mLoadMoreWrapper.setLoadMoreTag("click");
        mLoadMoreWrapper.setLoadMoreVisible(false);
        mLoadMoreWrapper.setLoadMoreText(getString(R.string.reload_tips, errorMessage));
        mLoadMoreWrapper.setLoadMoreClick(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // Retries with the presenter's current pageNo, which is not advanced on error, so
                // the failed page is requested again.
                if ("click".equals(v.getTag())) {
                    mLoadMoreWrapper.setLoadMoreVisible(true);
                    mLoadMoreWrapper.setLoadMoreText(getString(R.string.loading));
                    mPresenter.listVideoByUser();
                }
            }
        });
    }
}
