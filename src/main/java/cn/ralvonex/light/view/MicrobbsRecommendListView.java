/*
 * Displays a pull-to-refresh list of ranked forums under a header that holds a rotating picture
 * banner and five fixed entrance tiles. init inflates the layout, attaches the header, and wires
 * up the item clicks and the pull-down refresh. loadData then runs two RxJava pipelines on the io
 * scheduler and delivers their results on the main thread. The banner pipeline reads a cache of up
 * to one hour first and then the network, and feeds updateRecMicrobbsView; the ranked-list
 * pipeline uses only the network and feeds updateEntityList. The host drives reloads and restyling
 * through onResume, onRefresh, onLoginStatusChanged and onNightModeChanged.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MicrobbsListAdapter;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.MicrobbsRecPic;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.bo.UserAllMicrobbsList;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.microbbs.MicroBBSListActivity;
import cn.ralvonex.light.microbbs.MicroBBSTabActivity;
import cn.ralvonex.light.microbbs.MicroBBSTypeListActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.AdGalleryHelper;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐Tab
 */
public class MicrobbsRecommendListView extends LinearLayout {
    private static final String TAG = "MicroBBSTabActivity";

    private Context mContext;

    /**
     * These two values only fix the banner's aspect ratio in initEditorRecMicrobbsViewParams; the
     * banner's actual pixel size comes from the screen width.
     */
    private static final int picWidth = 450; // 图片宽
    private static final int picHeight = 130; // 图片高

    private EmptyViewHelper mEmptyViewHelper;
    private PullToRefreshListView mMicrobbsRecommendListView;
    private RelativeLayout mEditorRecommandMicrobbsView;

    private View mRecMicrobbsheadView;
    private AdGalleryHelper mGalleryHelper;
    private ImageSize mEditorRecMicrobbsViewItemSize;

    private MicrobbsListAdapter mRecommendAdapter;
    /**
     * Backing list shared with mRecommendAdapter; updateEntityList changes it in place, so the
     * adapter has to be notified after every change.
     */
    private final List<Entity> mRecommendList = new ArrayList<>();

    private UserAllMicrobbsList mAllMicrobbsList = new UserAllMicrobbsList();
    private final PageEntity mPageObject = new PageEntity();

    private static final String MICROBBS_KEY_RECOMMEND = "MicroBBSTabActivity_microbbstype";
    /**
     * Cache key under which the banner pictures are stored and read back in loadData.
     */
    private static final String MICROBBS_KEY_REC = "MicroBBSTabActivity_recmicrobbs";

    /**
     * Holds the banner pictures currently shown; while it is empty, loadData tries the cache
     * before the network.
     */
    private final List<Entity> mRecMicrobbsList = new ArrayList<>();

    /**
     * Subscriptions created by loadData; each call to loadData overwrites both handles.
     */
    private Disposable mRec;
    private Disposable mRecommend;
    private ConfigurationEx mConfiguration;
    private TextView mTvEntranceMyQA;
    private TextView mTvEntranceGegu;
    private TextView mTvEntranceZhongda;
    private TextView mTvEntranceGuangchang;
    private TextView mTvEntranceQuanbu;
    private View mHeaderTable;
    private View mDevider;

    /**
     * Ids of the header dividers that dividersNightMode recolors.
     */
    private final int[] mDividers = {R.id.top_divider};
    /**
     * Request code handed to the login screen when the empty view's button is tapped.
     */
    private static final int BBS_RESULT = 7;

    /**
     * 是否加载. *
     */
    private boolean mIsLoad;

    public MicrobbsRecommendListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 分割线夜间模式.
     */
    private void dividersNightMode(final Activity activity, final View view) {
        // Gives each divider listed in mDividers, looked up inside view, the current section-line
        // resource from StyleUtils.
        int len = mDividers.length;
        for (int i = 0; i < len; i++) {
            view.findViewById(mDividers[i]).setBackgroundResource(StyleUtils.getSectionLine(mContext));
        }
    }

    /**
     * The adapter is created before inflation so it can be set on the list, and the header is
     * sized and wired before it is added with addHeaderView.
     */
    private void init(Context context) {
        mContext = context;
        mConfiguration = ApplicationController.getConfiguration(mContext);
        mRecommendAdapter = new MicrobbsListAdapter(mContext, mRecommendList);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing this as the root attaches the inflated views directly to this LinearLayout.
        View view = inflater.inflate(R.layout.view_recommendview_root, this);

        //空页面及登录按钮设置
        final View empty = view.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(mContext, empty);
        Button loginButton = empty.findViewById(R.id.btn_tip);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is cast to Activity because a result-returning launch needs one, so
                // this view must be built with an Activity context; the result comes back to that
                // activity with BBS_RESULT as its request code.
                ActivityBuilder.showLoginActivityForResult((Activity) mContext, 2, BBS_RESULT);
            }
        });

        mMicrobbsRecommendListView = view.findViewById(R.id.qa_listview);
        mMicrobbsRecommendListView.setAdapter(mRecommendAdapter);

        //设置推荐列表的头部
        mRecMicrobbsheadView = View.inflate(mContext, R.layout.microbbs_main_header_recmicrobbs_recommend, null);
        mEditorRecommandMicrobbsView = mRecMicrobbsheadView.findViewById(R.id.editor_recommand_microbbs);
        // Must run after mEditorRecommandMicrobbsView is found, because it rewrites that view's
        // layout params.
        mEditorRecMicrobbsViewItemSize = initEditorRecMicrobbsViewParams();

        //设置头部的几个固定模块和初始化事件
        mHeaderTable = mRecMicrobbsheadView.findViewById(R.id.ll_recommend_module);
        mTvEntranceMyQA = mRecMicrobbsheadView.findViewById(R.id.tv_entrance_mine);
        mTvEntranceGegu = mRecMicrobbsheadView.findViewById(R.id.tv_entrance_gegu);
        mTvEntranceZhongda = mRecMicrobbsheadView.findViewById(R.id.tv_entrance_zhongda);
        mTvEntranceGuangchang = mRecMicrobbsheadView.findViewById(R.id.tv_entrance_guangchang);
        mTvEntranceQuanbu = mRecMicrobbsheadView.findViewById(R.id.tv_entrance_quanbu);
        mDevider = mRecMicrobbsheadView.findViewById(R.id.divider);
        initRecTableItem(mRecMicrobbsheadView);

        // The header takes row 0 of the ListView, which shifts adapter positions. The click
        // handler therefore reads the clicked item with getItemAtPosition and uses the instanceof
        // check instead of indexing mRecommendList, so a tap on the header row is ignored.
        mMicrobbsRecommendListView.getRefreshableView().addHeaderView(mRecMicrobbsheadView);
        mMicrobbsRecommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object itemAtPosition = adapterView.getItemAtPosition(position);
                if (itemAtPosition instanceof MicrobbsBo) {
                    MicrobbsBo microbbsBo = (MicrobbsBo) itemAtPosition;
                    ActivityBuilder.showMicroBBSActivity(mContext, microbbsBo, null);
                }
            }
        });

        // 列表刷新监听事件
        PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // onRefresh only starts the asynchronous loads, so the refresh indicator is reset
                // here without waiting for any data to arrive.
                onRefresh();
                mMicrobbsRecommendListView.onRefreshComplete();
            }
        };
        mMicrobbsRecommendListView.setOnRefreshListener(onRefreshListener);

        // Refresh is triggered only by pulling down from the top; no pull-up paging is set.
        mMicrobbsRecommendListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Sizes the banner container to the full screen width with a height in the picHeight:picWidth
     * ratio. For example, a width of 1080 gives 1080*130/450 = 312, and the integer division
     * truncates. The returned ImageSize is later given to AdGalleryHelper.
     */
    private ImageSize initEditorRecMicrobbsViewParams() {
        int windowWidth = getResources().getDisplayMetrics().widthPixels; // 屏幕宽
        final int windowHeight = windowWidth * picHeight / picWidth; // 按图片比例计算的高
        ViewGroup.LayoutParams layoutParams = mEditorRecommandMicrobbsView.getLayoutParams();
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        mEditorRecommandMicrobbsView.setLayoutParams(layoutParams);
        return new ImageSize(windowWidth, windowHeight);
    }

    /**
     * When first is true, the banner is fetched from the network even after a cache hit; every
     * caller shown here passes true.
     */
    private void loadData(final boolean first) {
        //加载推荐的轮播图片
        mRec = Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Entity>> e) throws Exception {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                List list = null;
                // 缓存中加载
                if (mRecMicrobbsList.size() == 0) {
                    EntityCacheject entityObject = CacheDataManager.getDataFromCache(mContext, MICROBBS_KEY_REC);
                    if (entityObject != null && entityObject.getCacheData() != null) {
                        if (!DateUtils.checkExpireByHour(entityObject.getLastUpdateDate(), 1)) {
                            list = (ArrayList) entityObject.getCacheData();
                            e.onNext(list);
                        }
                    }
                }

                // 缓存中没有或需要刷新,从网络获取
                if (list == null || first) {
                    // 网络请求
                    if (ContextUtils.checkNetworkConnection(mContext)) {
                        ClientRecvObject recvObject = MicrobbsConnector.getRecMicrobbsPics(mContext, user);
                        if (recvObject != null && recvObject.isSuccess()) {
                            list = (ArrayList) recvObject.getClientData();
                            if (list != null) {
                                // A successful network list is written back under
                                // MICROBBS_KEY_REC, which refreshes the timestamp used by the next
                                // cache check.
                                CacheDataManager.setDataToCache(mContext, MICROBBS_KEY_REC, list);
                                e.onNext(list);
                            }
                        }
                    }
                }
                // Reached even with no connection or a failed request; in that case nothing is
                // emitted and the current banner stays as it is.
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Entity>>() {
            @Override
            public void accept(List<Entity> list) throws Exception {
                // Only a non-empty list replaces the banner.
                if (!list.isEmpty() && list != null) {
                    updateRecMicrobbsView(list);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });

        // The ranked list has no cache, so when offline nothing is emitted and the list keeps its
        // current rows.
        mRecommend = Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Entity>> e) throws Exception {

                User user = LoginUserManager.getLoginUser(mConfiguration);

                //判断网络情况
                if (ContextUtils.checkNetworkConnection(mContext)) {
                    ClientRecvObject recvObject = MicrobbsConnector.getMicrobbsRanklist(mContext, user);
                    if (recvObject != null && recvObject.isSuccess()) {
                        List<Entity> entityList = (List<Entity>) recvObject.getClientData();
                        e.onNext(entityList);
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Entity>>() {
            @Override
            public void accept(List<Entity> list) throws Exception {
                if (!list.isEmpty() && list != null) {
                    // reset is true here, so each network result replaces the whole list instead
                    // of being appended.
                    updateEntityList(true, list);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Reapplies night-mode styling to the list, then clears the divider after
     * EntityListView.initList so the rows show no divider lines, and redraws the rows if an
     * adapter is given.
     */
    private void pullToRefreshListViewNightModeChanged(final PullToRefreshListView pullToRefreshListView, final BaseAdapter adapter) {
        pullToRefreshListView.setNightModeChanged();
        EntityListView.initList(pullToRefreshListView.getRefreshableView());
        pullToRefreshListView.getRefreshableView().setDivider(null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void tableNightMode(final Activity activity, final View view) {
        // Selects the night or day list-item background for the tile row; each entrance label then
        // gets the current main color.
        int bg = StyleUtils.getColorOrDrawable(activity, R.drawable.listitem_bg_night, R.drawable.listitem_bg);
        view.setBackgroundResource(bg);
        mTvEntranceMyQA.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        mTvEntranceGegu.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        mTvEntranceZhongda.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        mTvEntranceGuangchang.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        mTvEntranceQuanbu.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
    }

    /**
     * 更新表列数据.
     *
     * @param reset      是否重新显示第一页
     * @param entityList 新增实体数据
     */
    private void updateEntityList(final boolean reset, final List<Entity> entityList) {
        // A null list leaves both the data and the adapter untouched.
        if (entityList == null) {
            return;
        }
        // With reset, the contents are replaced. Otherwise only items not already present by
        // equals are appended: current [A,B] plus incoming [B,C] gives [A,B,C].
        if (reset) {
            mRecommendList.clear();
            mRecommendList.addAll(entityList);
        } else {
            final List<Entity> nList = new ArrayList<>(entityList.size());
            for (Entity item : entityList) {
                if (!mRecommendList.contains(item)) {
                    nList.add(item);
                }
            }
            mRecommendList.addAll(nList);
        }
        mRecommendAdapter.notifyDataSetChanged();
        if (reset) {
            // After a reset to a non-empty list, the list jumps back to position 0, which is the
            // header row.
            if (mRecommendList.size() > 0) {
                mMicrobbsRecommendListView.getRefreshableView().setSelection(0);
            }
        }
    }

    /**
     * 更新编辑推荐轮播图.
     */
    private void updateRecMicrobbsView(List<Entity> list) {
        // The copy is kept so that loadData's empty check knows a banner has been shown.
        mRecMicrobbsList.clear();
        mRecMicrobbsList.addAll(list);
        List<AdGalleryItem> adList = new ArrayList<>();
        for (Entity entity : mRecMicrobbsList) {
            // Every entity has to be a MicrobbsRecPic, or this cast throws on the main thread.
            MicrobbsRecPic microbbsRecPic = (MicrobbsRecPic) entity;
            adList.add(new AdMicrobbsGalleryItem(microbbsRecPic));
        }
        // An empty list returns before the existing gallery is touched, so the old banner keeps
        // running.
        if (adList.size() < 1) {
            return;
        }
        Activity activity = (Activity) mContext;
        // Each call replaces the previous gallery layout in the banner container and starts its auto switch.
        if (activity != null) {
            if (mGalleryHelper != null) {
                mGalleryHelper.detach();
            }
            mGalleryHelper = new AdGalleryHelper(activity, adList, mEditorRecMicrobbsViewItemSize);
            mGalleryHelper.setGalleryClickListener(new AdGalleryHelper.OnGalleryClickListener() {

                @Override
                public void onGalleryClick(int position) {
                    // position indexes the adList captured by this listener, so each gallery maps
                    // clicks to its own items. The forum is opened from the picture's category id
                    // with permission 1, and a statistics event is then logged.
                    MicrobbsRecPic curMicrobbsRecPic = ((AdMicrobbsGalleryItem) adList.get(position)).getMicrobbsRecPic();
                    MicrobbsBo microbbsBo = new MicrobbsBo();
                    microbbsBo.setId(curMicrobbsRecPic.getCategoryId());
                    microbbsBo.setPermission(1);
                    ActivityBuilder.showMicroBBSActivity(mContext, microbbsBo, null);
                    UserEventStatistics.stateBulusEvent(mContext, mContext.getString(R.string.stat_microbbs_editor));
                }
            });
            mEditorRecommandMicrobbsView.addView(mGalleryHelper.getLayout());
            // The banner shows only pictures, with no guide title text under them.
            mGalleryHelper.setGuideTitleVisibility(GONE);
            mGalleryHelper.startAutoSwitch();
        }
    }

    /**
     * Adapts a MicrobbsRecPic for the gallery: the title and the image url are both read from the
     * wrapped picture.
     */
    private class AdMicrobbsGalleryItem extends AdGalleryItem {

        MicrobbsRecPic mMicrobbsRecPic;

        public AdMicrobbsGalleryItem(MicrobbsRecPic microbbsRecPic) {
            mMicrobbsRecPic = microbbsRecPic;
        }

        public MicrobbsRecPic getMicrobbsRecPic() {
            return mMicrobbsRecPic;
        }

        @Override
        public String getTitle() {
            return mMicrobbsRecPic.getTitle();
        }

        @Override
        public void setUrl(String url) {

        }

        @Override
        public String getUrl() {
            return mMicrobbsRecPic.getPic();
        }

    }

    /**
     * Wires the five header tiles. Tile 0 opens MicroBBSTabActivity; tiles 1 and 2 open
     * MicroBBSListActivity with a MicrobbsTag in the "constant_data" extra; tile 3 opens a forum
     * directly through ActivityBuilder; tile 4 opens MicroBBSTypeListActivity. Tiles 1, 2 and 4
     * also log a statistics event that includes the tag name.
     */
    public void initRecTableItem(final View view) {
        LinearLayout item0 = view.findViewById(R.id.table_item0);
        item0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventStatistics.stateMyEvent(mContext, R.string.stat_profile_my_clans);
                Intent intent = new Intent(mContext, MicroBBSTabActivity.class);
                mContext.startActivity(intent);
            }
        });

        LinearLayout item1 = view.findViewById(R.id.table_item1);
        item1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MicrobbsTag microbbsType = new MicrobbsTag();
                microbbsType.setId("13195");
                microbbsType.setName(getResources().getString(R.string.microbbs_rec_table_item_gegu));

                Intent intent = new Intent(mContext, MicroBBSListActivity.class);
                // putExtra accepts the tag object only if MicrobbsTag is Serializable or
                // Parcelable.
                intent.putExtra("constant_data", microbbsType);
                mContext.startActivity(intent);
                UserEventStatistics.stateBulusEvent(mContext, mContext.getString(R.string.stat_microbbs_banner, microbbsType.getName()));
            }
        });

        LinearLayout item2 = view.findViewById(R.id.table_item2);
        item2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MicrobbsTag microbbsType = new MicrobbsTag();
                microbbsType.setId("10189");
                microbbsType.setName(getResources().getString(R.string.microbbs_rec_table_item_zhongda));

                Intent intent = new Intent(mContext, MicroBBSListActivity.class);
                intent.putExtra("constant_data", microbbsType);
                mContext.startActivity(intent);

                UserEventStatistics.stateBulusEvent(mContext, mContext.getString(R.string.stat_microbbs_banner, microbbsType.getName()));
            }
        });

        LinearLayout item3 = view.findViewById(R.id.table_item3);
        item3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MicrobbsBo microbbsBo = new MicrobbsBo();
                microbbsBo.setId("163497");
                microbbsBo.setName(getResources().getString(R.string.microbbs_rec_table_item_guangchang));
                ActivityBuilder.showMicroBBSActivity(mContext, microbbsBo, null);
            }
        });

        LinearLayout item4 = view.findViewById(R.id.table_item4);
        item4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MicrobbsTag microbbsType = new MicrobbsTag();
                microbbsType.setId("10189");
                microbbsType.setName(getResources().getString(R.string.microbbs_rec_table_item_quanbu));

                Intent intent = new Intent(mContext, MicroBBSTypeListActivity.class);
                intent.putExtra("constant_data", microbbsType);
                mContext.startActivity(intent);

                UserEventStatistics.stateBulusEvent(mContext, mContext.getString(R.string.stat_microbbs_banner, microbbsType.getName()));
            }
        });

    }

    /**
     * Marks the view as loaded and forces a full reload, including a network banner fetch, so the
     * content matches the new login state.
     */
    public void onLoginStatusChanged() {
        mIsLoad = true;
        loadData(true);
    }

    /**
     * Restyles the list, then the header dividers, the tile row, the header background and the
     * single divider, each taking the color for the current mode.
     */
    public void onNightModeChanged() {
        pullToRefreshListViewNightModeChanged(mMicrobbsRecommendListView, mRecommendAdapter);
        final Activity activity = ((Activity) mContext);
        dividersNightMode(activity, mRecMicrobbsheadView);
        tableNightMode(activity, mHeaderTable); // 中间table模块
        mRecMicrobbsheadView.setBackgroundResource(StyleUtils.getColorOrDrawable(activity, R.color.upbarview_night_bg, R.color.transparent));
        mDevider.setBackgroundColor(StyleUtils.getColor(mContext, R.color.color_1c1c1c, R.color.color_efefef));
    }

    public void onRefresh() {
        loadData(true);
    }

    /**
     * When logged out, the list is hidden and the login empty view is shown. When logged in, both
     * branches reload and show the list; loadData checks the connection itself, so offline the
     * banner can still come from the cache while the ranked list keeps its current rows.
     */
    public void onResume() {
        if (!LoginUserManager.isLogined(mConfiguration)) {
            mMicrobbsRecommendListView.setVisibility(GONE);
            mEmptyViewHelper.setTribeLoginView(true); // 未登录时显示登录view
        } else {
            if (!ContextUtils.checkNetworkConnection(mContext)) {
                loadData(true);
                mMicrobbsRecommendListView.setVisibility(VISIBLE);
            } else {
                // 执行一次数据请求.
                loadData(true);
                mMicrobbsRecommendListView.setVisibility(VISIBLE);
            }
        }
    }

}
