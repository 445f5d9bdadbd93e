/*
 * A ListView that shows a list of Entity items and loads further pages on a background AsyncTask,
 * with one footer row that shows the loading, failed or "more" state. The single pageEntity
 * instance plays two roles: it holds the status code and it is the footer's data item, so the
 * scroll and click handlers find the footer by identity. Callers must run initListView, then
 * initAdapter, then initNotes, and the last two throw if this order is broken. Scrolling onto the
 * footer, or clicking it, sets status 1 and starts a LoadPageDataAsyncTask, which hands the live
 * list and pageEntity to the listener on a worker thread. Footer and adapter updates made off the
 * main looper are posted to the Handler.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.IAsyncLoadDataPublishable;

import java.util.ArrayList;
import java.util.List;

public class AysncLoadDataListView extends ListView {
    protected static final String TAG                       = AysncLoadDataListView.class.getSimpleName();
    /**
     * The one list handed both to the adapter through onCreateAdapter and to the listener in
     * doInBackground. It is always changed in place, so the adapter sees each change once
     * notifyDataSetChanged is called.
     */
    private final List<Entity> noteShowEntitys              = new ArrayList<Entity>();
    private BaseAdapter baseAdapter                         = null;
    private final PageEntity pageEntity                     = new PageEntity();
    private final Handler hander                            = new Handler();
    private LoadPageDataAsyncTask loadDataTask              = null;
    private boolean initRunned                              = false;
    private boolean mIsAutoLoadData                         = true;
    /**
     * Holds the last value from onScrollStateChanged. 0 is AbsListView's idle state, so onScroll
     * events that arrive while idle never start a load.
     */
    private int scrollState;

    final private Context mContext;

    private View pageFooterView;

    private AsyncLoadDataListEventListener listener;

    /**
     * publishProcessData lets listener code running in doInBackground send values to
     * onProgressUpdate, which runs on the UI thread.
     */
    private class LoadPageDataAsyncTask extends AsyncTask<Void, Object, Void> implements IAsyncLoadDataPublishable {

        @Override
        protected void onProgressUpdate(final Object... values) {
            listener.onProgressUpdate(values);
        }

        @Override
        public void publishProcessData(final Object... values) {
            publishProgress(values);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Runs on the worker thread with the live list and pageEntity. refresh and
            // updatePageFooterView can be called from here because they post to the Handler when
            // they are not on the main looper.
            listener.onLoadNextPageData(this, noteShowEntitys, pageEntity);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Runs on the UI thread only when the task is not cancelled, so a task stopped by
            // reset never reaches onAfterLoadNextPageData.
            listener.onAfterLoadNextPageData(pageEntity);
        }
    }

    public AysncLoadDataListView(Context context){
        super(context);
        this.mContext = context;
    }

    public AysncLoadDataListView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
    }

    public AysncLoadDataListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.mContext = context;

    }

    /**
     * pageEntity is final and never null, so the check always passes. Status 1 shows the spinner
     * before the task starts.
     */
    private void loadWithPageEntity() {
        if (pageEntity != null) {
            pageEntity.setStatus(1);
            updatePageFooterView(pageEntity.getStatus());
            loadNextData();
        }
    }

    /**
     * Carries the status captured when the update was posted, so the UI change applies that value
     * rather than whatever pageEntity holds when the Runnable runs.
     */
    private class RunUpdate implements Runnable {
        private final int status;

        public RunUpdate(int status){
            super();
            this.status = status;
        }

        @Override
        public void run() {
            updatePageFooterViewInUI(status);
        }
    }

    public AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer was added with pageEntity as its data item, so the footer row returns
            // that same instance here.
            Entity note = (Entity) parent.getItemAtPosition(position);
            if (note == pageEntity) {
                // 2: load failed, 4: more data can be requested
                if ((pageEntity.getStatus() == 2)
                        || (pageEntity.getStatus() == 4)) {
                    pageEntity.setStatus(1);
                    updatePageFooterView(pageEntity.getStatus());
                    loadNextData();
                }
            }
        }

    };

    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean isLoadData = true;
            // firstVisibleItem + visibleItemCount - 1 is the index of the last visible row. For
            // example, with first 10, visible 5 and total 15, it gives 14, which equals 14, so the
            // checks go on.
            if (scrollState == 0 || (firstVisibleItem + visibleItemCount - 1 != totalItemCount - 1)) {
                isLoadData = false;

            } else if (view.getItemAtPosition(view.getLastVisiblePosition()) != pageEntity) {
                isLoadData = false;
            } else if (pageEntity.getStatus() != 0) {
                isLoadData = false;
            } else if (!listener.onBeforeLoadNextPageData(pageEntity)) {
                isLoadData = false;
            }
            if (isLoadData) {
                loadWithPageEntity();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            AysncLoadDataListView.this.scrollState = scrollState;

        }

    };

    public List<Entity> getEntityList() {
        return noteShowEntitys;
    }

    public void initListView(AsyncLoadDataListEventListener listener) {
        initListView(listener, true);
    }

    /**
     * Sets status -1 and tags the footer with itself so that findViewWithTag can later tell
     * whether it is attached. In auto mode the footer is added once here and is not selectable.
     * Otherwise it is attached only when it is shown.
     */
    public void initListView(AsyncLoadDataListEventListener listener, boolean isAutoLoadData) {
        this.initRunned = true;
        this.listener = listener;
        this.mIsAutoLoadData = isAutoLoadData;

        // 滚动事件
        setOnScrollListener(onScrollListener);
        this.pageEntity.setStatus(-1);
        pageFooterView = View.inflate(getContext(), R.layout.listloaditem, null);
        pageFooterView.setTag(pageFooterView);
        if (mIsAutoLoadData) {
            addFooterView(pageFooterView, pageEntity, !mIsAutoLoadData);
        }
        pageFooterView.setVisibility(View.GONE);
    }

    /**
     * The adapter must already exist from initAdapter, or the notify call throws.
     */
    public void addNotes(final List<Entity> notes) {
        if (notes != null) {
            noteShowEntitys.addAll(notes);
        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * The footer status is not changed here: auto mode only hides the footer, while the other mode
     * detaches it.
     */
    public void clearNotes() {
        noteShowEntitys.clear();
        if (pageFooterView != null) {
            if (mIsAutoLoadData) {
                pageFooterView.setVisibility(View.GONE);
            } else {
                removeFooterView(pageFooterView);
            }
        }
        refresh();
    }

    public void enableClickToReload() {
        this.mClickToReloadEnabled = true;
    }

    /**
     * Each view allows only one adapter, created after initListView. A status of 3 set before this
     * point is applied to the footer again now that the adapter exists.
     */
    public void initAdapter() {
        if (baseAdapter != null) {
            throw new IllegalAccessError("baseAdapter must be null");
        }
        if (!initRunned) {
            throw new IllegalAccessError("initListView must be invoked first!");
        }
        baseAdapter = this.listener.onCreateAdapter(this.noteShowEntitys);
        this.setAdapter(baseAdapter);

        Log.i(TAG, "pageEntity.getStatus()" + pageEntity.getStatus());
        if (pageEntity.getStatus() == 3) {
            updatePageFooterView(3);
        }

    }

    /**
     * Must run on the UI thread. Statuses 3 and -1 hide the footer. Auto mode keeps it attached
     * but sets it GONE and pulls it up by its own height through negative top padding, while the
     * other mode removes it. Every other status makes the footer visible. Only 1, 2 and 4 change
     * its text and spinner, so for example status 0 just shows whatever was drawn last.
     */
    private void updatePageFooterViewInUI(int status) {
        if (pageFooterView == null) {
            return;
        }
        if ((status == 3) || (status == -1)) {
            if (mIsAutoLoadData) {
                pageFooterView.setVisibility(View.GONE);
                pageFooterView.setPadding(0, 0 - pageFooterView.getHeight(), 0, 0);
            } else {
                this.removeFooterView(pageFooterView);
            }
            return;
        }
        pageFooterView.setVisibility(View.VISIBLE);
        if (mIsAutoLoadData) {
            pageFooterView.setPadding(0, 0, 0, 0);
        } else {
            // The footer is its own tag, so this finds it only when it is among the list's current
            // views, which keeps it from being added a second time.
            if (this.findViewWithTag(pageFooterView) != pageFooterView) {
                this.addFooterView(pageFooterView, pageEntity, true);
            }
        }

        ProgressBar pb = (ProgressBar) pageFooterView.findViewById(R.id.progressbar);
        TextView data = (TextView) pageFooterView.findViewById(R.id.textview);

        if (status == 2) {
            pb.setVisibility(View.GONE);
            // In status 2 the text color is not set, so it keeps the color from the last status 1
            // or 4.
            data.setText(mClickToReloadEnabled ? R.string.loadfailed_retry : R.string.loadfailed);

            if (mClickToReloadEnabled) {
                data.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Detach so the reload runs only once per click
                        v.setOnClickListener(null);
                        loadWithPageEntity();
                    }
                });
            } else {
                // Clears any retry handler left over from an earlier failure.
                data.setOnClickListener(null);
            }
        } else if (status == 1) {
            pb.setVisibility(View.VISIBLE);
            data.setText(R.string.loading);
            data.setTextColor(StyleUtils.getAysncLoadDataListViewLoadingTextColor(mContext));
        } else if (status == 4) {
            pb.setVisibility(View.GONE);
            data.setText(R.string.moretitle);
            data.setTextColor(Color.BLACK);
        }
    }

    /**
     * Off by default. Only enableClickToReload sets it, and nothing in this class clears it.
     */
    private boolean mClickToReloadEnabled = false;

    /**
     * Creates a new task on each call because an AsyncTask instance can be executed only once.
     * Setting the footer status is up to the callers.
     */
    public void loadNextData() {
        loadDataTask = new LoadPageDataAsyncTask();
        loadDataTask.execute();
    }

    public PageEntity getPageEntity() {
        return pageEntity;
    }

    /**
     * Does nothing before initAdapter. Off the main thread it posts refreshRunnable, which checks
     * the adapter again when it runs.
     */
    public void refresh() {
        if (baseAdapter == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            baseAdapter.notifyDataSetChanged();
        } else {
            hander.post(refreshRunnable);
        }
    }

    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Hides the footer by setting status -1 and cancels any running task with interruption. The
     * cancelled task then skips onAfterLoadNextPageData.
     */
    public void reset() {
        hidePageFooterView();
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
            loadDataTask = null;
        }

    }

    public void removeNote(final Entity entity) {
        noteShowEntitys.remove(entity);
        refresh();
    }

    /**
     * Ignored while the footer is GONE, so a failure reported after hidePageFooterView or
     * clearNotes in auto mode shows nothing.
     */
    public void setLoadFailure() {
        if (pageFooterView == null || pageFooterView.getVisibility() == View.GONE) {
            return;
        }

        pageEntity.setStatus(2);
        updatePageFooterView(pageEntity.getStatus());
    }

    /**
     * Does nothing, not even storing the status, before initListView has created the footer.
     * Otherwise the status is stored at once and the view update runs inline or is posted.
     */
    public void updatePageFooterView(int status) {
        if (pageFooterView == null) {
            return;
        }
        pageEntity.setStatus(status);

        if (Looper.getMainLooper() == Looper.myLooper()) {
            updatePageFooterViewInUI(status);
        } else {
            hander.post(new RunUpdate(status));
        }
    }

    public void hidePageFooterView() {
        if (pageFooterView == null) {
            return;
        }
        pageEntity.setStatus(-1);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updatePageFooterViewInUI(-1);
        } else {
            hander.post(new RunUpdate(-1));
        }
    }

    /**
     * Replaces the whole content in place and scrolls back to the first row when it is not empty.
     */
    public void initNotes(final List<Entity> notes) {
        if (baseAdapter == null) {
            throw new IllegalAccessError("initAdapter must be invoked first.");
        }
        if (!initRunned) {
            throw new IllegalAccessError("initListView must be invoked first!");
        }

        noteShowEntitys.clear();
        if (notes != null) {
            noteShowEntitys.addAll(notes);
        }
        baseAdapter.notifyDataSetChanged();
        if (noteShowEntitys.size() > 0) {
            this.setSelection(0);
        }
    }

    /**
     * Callbacks that drive loading: the adapter factory, the page loader, an approval check for
     * scroll-triggered loads, and completion and progress notices.
     */
    public interface AsyncLoadDataListEventListener {

        public BaseAdapter onCreateAdapter(List<Entity> entities);

        /**
         * 在调用了IAsyncLoadDataPublishable的publishProcessData后调用。
         */
        public void onProgressUpdate(Object... values);

        /**
         * Called on the worker thread, with the live list and pageEntity and the task for
         * publishing progress.
         */
        public void onLoadNextPageData(IAsyncLoadDataPublishable task, List<Entity> entities, PageEntity pageEntity);

        /**
         * Consulted only by the scroll path; footer clicks and retries skip it.
         */
        public boolean onBeforeLoadNextPageData(PageEntity pageEntity);

        /**
         * Called on the UI thread once the background load returns without being cancelled.
         */
        public void onAfterLoadNextPageData(PageEntity pageEntity);

    }

}
