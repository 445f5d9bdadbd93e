/*
 * Shows a pull-to-refresh list of live streams fetched from a server, and opens a live room when a
 * row is tapped. onCreate wires up the list, image options and adapter, then starts a load, and
 * each pull-down starts another. onGetAsyncLoadData requests and parses the list and publishes
 * non-empty results. onAsyncLoadUpdateDataProcess then replaces the contents of entityList and
 * redraws, and both it and the completion callback close the refresh indicator. The adapter, the
 * click handler and the update callback all share the single entityList.
 */
package cn.ralvonex.light;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ModuleLauncher;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.log.AppLog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity passes itself as the task listener, so the load, progress and completion callbacks
 * below all work on this activity's fields.
 */
public class YingKeLiveList extends ActionBarActivityBase implements AsyncLoadDataListenerEx {
    private static final String TAG = YingKeLiveList.class.getSimpleName();

    private PullToRefreshListView listView;

    private LiveListAdapter adapter;
    private DisplayImageOptions displayOptions;
    /**
     * Created once and never reassigned. The adapter keeps this same reference, so updates must
     * change its contents in place; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<Entity> entityList = new ArrayList<Entity>();
    private ImageLoader imageLoader;

    @Override
    public void applyThemeWithConfigArg() {
        super.applyThemeWithConfigArg();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yingke_live);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        ((ListView) listView.getRefreshableView()).setDivider(null);
        // Only pulling from the top is enabled, which matches the single onPullDownToRefresh
        // handler. Each pull starts a fresh load.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadLiveList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLog.debug(TAG, "yingke==>> click => position = " + position);

                // The click position is one ahead of the entityList index, so position 1 opens
                // entry 0. The cast holds because the loader builds every item with
                // YingKeListBo.PARSER.
                YingKeListBo bo = (YingKeListBo) entityList.get(position - 1);
                LiveRoomBo liveRoomBo = new LiveRoomBo();
                // The room is marked with live status 1, and its video id is the item's stream
                // address with "yingke" in front.
                liveRoomBo.setLiveStatus(1);
                liveRoomBo.setVideoId("yingke" + bo.getVideoId());
                // The item's cover path is appended to a fixed scaling-proxy query. getView builds
                // the identical string, so change both together.
                String coverURL = "http://image.scale.inke.com/imageproxy2/dimgm/scaleImage?url=http%3A%2F%2Fimg.meelive.cn%2F" + bo.getImgCover() + "&w=800&h=800&s=80&c=0&o=0";
                liveRoomBo.setCoverImageURL(coverURL);
                ModuleLauncher.openLiveRoom(YingKeLiveList.this, liveRoomBo);
            }
        });

        //设置显示的图片的设置信息
        displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(getResources().getDrawable(R.color.color_c6cacc))
            .showImageForEmptyUri(getResources().getDrawable(R.color.color_c6cacc))
            .showImageOnFail(getResources().getDrawable(R.color.color_c6cacc))
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        // The loader and displayOptions must both exist before setAdapter below, because getView
        // uses them as soon as rows are drawn.
        imageLoader = ImageLoaderUtils.createImageLoader(this);

        adapter = new LiveListAdapter(this, entityList);
        listView.setAdapter(adapter);
        applyThemeWithConfigArg();
        // The first load starts right away instead of waiting for a pull.
        loadLiveList();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null when the theme has no action bar, so setup is
        // skipped in that case.
        if (actionBar != null) {
            actionBar.setTitle("同播放器-YK流对比");
            actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the call still falls through to the superclass and
        // returns its result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call creates a new task, with this activity as both its context and its listener.
     */
    private void loadLiveList() {
        new LoadDataAsyncTaskEx(this, this).execute();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskdata, Object... values) {
        // Expects values[0] to be the entity list published by onGetAsyncLoadData. The list is
        // cleared and refilled in place so the adapter's shared reference sees the new rows before
        // notifyDataSetChanged.
        List<Entity> entities = (ArrayList<Entity>) values[0];
        entityList.clear();
        entityList.addAll(entities);
        adapter.notifyDataSetChanged();
        if (listView != null && listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadAsyncTask, Object taskdata) {
        // The request URL is the server base from a string resource followed by a fixed path and
        // query. The resource must end with "/", because "api/..." is appended directly.
        String url = getString(R.string.yingke_server_url) + "api/live/gettop?mtxid=000000000000&devi=000000000000000&uid=10000000&sid=YOUR_SESSION_ID&conn=WIFI&imei=000000000000000&mtid=YOUR_MTID&aid=YOUR_ANDROID_ID&cv=IK3.5.10_Android&smid=YOUR_SMID&osversion=android_19&proto=4&logid=&vv=1.0.3-201610291749.android&icc=&ua=XiaomiHMNOTE1S&lc=YOUR_LC&imsi=&cc=TG36008&count=5&r_c=1918828374&s_sg=YOUR_SIGNATURE&s_sc=100&s_st=1480093190";

        // Passing YingKeListBo.PARSER makes every item in the response a YingKeListBo, which the
        // casts below and in the click handler rely on.
        ClientRecvObject clientRecvObject = TyClientDataUtils.getEntityList(this, url, null, YingKeListBo.PARSER);
        AppLog.debug(TAG, "yingke==>> clientObject = " + clientRecvObject);

        // A null or unsuccessful response publishes nothing, and the response is still returned
        // below.
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            List<Entity> returnList = (ArrayList<Entity>) clientRecvObject.getClientData();
            // An empty list is not published either, so the rows already on screen stay as they
            // are.
            if (returnList != null && !returnList.isEmpty()) {
                // The loop only logs each item's fields and does not change the list.
                for (int i = 0; i < returnList.size(); i++) {
                    YingKeListBo bo = (YingKeListBo) returnList.get(i);
                    String title = bo.getTitle();
                    String imgCover = bo.getImgCover();
                    String videoId = bo.getVideoId();
                    AppLog.debug(TAG, "yingke==>> title = " + title + "; imgCover = " + imgCover + "; videoId = " + videoId);
                }
                // Handing the list over here is what leads to onAsyncLoadUpdateDataProcess
                // replacing entityList.
                loadAsyncTask.publishProcessData(returnList);
            }
        }
        // Returns the raw response, which may be null, whether or not anything was published.
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskdata, Object resultData) {
        // Closing the indicator here covers loads that published nothing, such as a failed request
        // or an empty list.
        if (listView != null && listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskdata) {

    }

    /**
     * Reads the list it was given by reference, so it shows whatever the activity puts into
     * entityList.
     */
    public class LiveListAdapter extends BaseAdapter {

        private Context context;
        private List<Entity> entities;

        public LiveListAdapter(Context context, List<Entity> entities) {
            this.context = context;
            this.entities = entities;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, giving zero rows.
            return (entities == null) ? 0 : entities.size();
        }

        @Override
        public Object getItem(int position) {
            return (entities == null) ? null : entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they do not stay tied to an item across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row layout is inflated only when there is no recycled view to reuse, and its
            // holder is kept in the view's tag so later reuses skip the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_yingke_list, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.coverView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Here the adapter position indexes entities directly, with no offset, unlike the
            // click handler.
            Entity entity = entities.get(position);
            AppLog.debug(TAG, "Yingke==>> getView , position = " +  position + "; entity = " + entity);
            // Only YingKeListBo rows get their title and cover set.
            if (entity instanceof YingKeListBo) {
                YingKeListBo bo = (YingKeListBo) entity;
                holder.titleView.setText(bo.getTitle());
                String coverURL = "http://image.scale.inke.com/imageproxy2/dimgm/scaleImage?url=http%3A%2F%2Fimg.meelive.cn%2F" + bo.getImgCover() + "&w=800&h=800&s=80&c=0&o=0";
                // The image loader applies displayOptions: a solid color while loading, on an
                // empty URI or on failure, memory and disk caching, and RGB_565 decoding at 2
                // bytes per pixel.
                imageLoader.displayImage(coverURL, holder.coverView, displayOptions);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView titleView;
            ImageView coverView;
        }
    }
}
