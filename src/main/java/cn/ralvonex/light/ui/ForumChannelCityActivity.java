/*
 * Shows the forum modules of one channel, picked by the "constant_type" intent extra, as a list
 * grouped and sorted by the first letter of each name's spelling. The screen also has a search
 * box, a side letter bar, an optional row for the located city, and a star on each row to collect
 * or uncollect a module. Loading and marking both run through LoadDataAsyncTaskEx.
 * onGetAsyncLoadData reads the local database and a cache timestamp, calls the server when needed,
 * and passes lists through publishProcessData into onAsyncLoadUpdateDataProcess, which rewrites
 * mChannels and mCollectedCategory in place. CitySortAdapter holds those same two list objects, so
 * each change reaches the screen through its notifyDataSetChanged, which rebuilds the sorted rows
 * and reapplies any search text.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.ModuleCollectDBDataManager;
import cn.ralvonex.light.data.ModuleMainDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ForumFavoriteHelper;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.custom.CharacterParser;
import cn.ralvonex.light.ui.custom.ClearEditText;
import cn.ralvonex.light.ui.custom.PinyinComparator;
import cn.ralvonex.light.profile.SideBar;
import cn.ralvonex.light.ui.custom.SortModel;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own task listener, item click listener, title bar listener and mark listener, so
 * star clicks in the adapter and every task callback come back to this one object.
 */
public class ForumChannelCityActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        AdapterView.OnItemClickListener, UpbarSimpleListener.OnUpbarButtonClickListener, MarkModuleListener,
        View.OnClickListener {
    /**
     * Task types carried in TaskData: KEY_LOAD loads the module lists and KEY_MARK toggles one
     * module's collected state. KEY_UNMARK is never a task type; it is only sent as a string in a
     * KEY_MARK progress message to say the module was removed.
     */
    private static final int KEY_MARK = 1;
    private static final int KEY_UNMARK = 2;
    private static final int KEY_LOAD = 0;
    /**
     * Also the prefix of the cache key, so for channel "city" the key is "ForumChannelCityActivity
     * _city".
     */
    private static final String TAG = "ForumChannelCityActivity";
    private UpbarView upbarView;
    private ConfigurationEx configuration;
    private PullToRefreshListView mListView;
    private ClearEditText mClearEditText;// 搜索关键字输入框
    private String mChannelType;
    private SideBar mSideBar;
    private TextView mDialogTextView;
    private CharacterParser characterParser;
    private Button mSearchButton;
    private CitySortAdapter mCitySortAdapter = null;
    /**
     * Channel modules shown in the list. It is final because the adapter keeps this same object,
     * so updates must clear and refill it rather than replace it; its monitor also guards both
     * lists during progress updates.
     */
    private final List<Entity> mChannels = new ArrayList<>();
    /**
     * Modules the logged-in user has collected; it drives each row's star icon and decides whether
     * a KEY_MARK task adds or removes a module.
     */
    private final List<Entity> mCollectedCategory = new ArrayList<>();
    /**
     * City name from the location callback; its row sits at adapter position 0 only while
     * mShowGPSCity is true, which shifts every module row down by one.
     */
    private String mGPSCity;
    private boolean mShowGPSCity = false;

    /**
     * Turns the channel list into SortModel rows grouped by sort letter, with an optional first
     * row for the located city. mCityList is what is shown, possibly a search result, while
     * mAllCitiesList is the full sorted list kept for filtering.
     */
    public class CitySortAdapter extends BaseAdapter implements SectionIndexer {
        private final Context mContext;
        private final List<Entity> mAllCategoryList;
        private List<SortModel> mAllCitiesList = null;
        private List<SortModel> mCityList = null;
        private final List<Entity> mCollectedCategory;

        private final MarkModuleListener mListener;
        private final boolean mIsShowGroup;

        /**
         * Builds the shown rows at once from the given lists and keeps those list objects
         * themselves, so later in-place changes show after notifyDataSetChanged.
         */
        public CitySortAdapter(Context context, List<Entity> allCategoryList, List<Entity> collectedCategory,
                               MarkModuleListener listener, boolean isShowGroup) {
            this.mContext = context;
            this.mAllCategoryList = allCategoryList;
            this.mCollectedCategory = collectedCategory;
            this.mListener = listener;
            this.mIsShowGroup = isShowGroup;
            mCityList = makeSortList();
        }

        /**
         * Wraps each entity, cast to ForumModule, in a SortModel whose letter is the upper-cased
         * first character of the name's spelling from CharacterParser; anything outside A to Z
         * becomes "#", and the rows are ordered by pinyinComparator. It also sets the activity's
         * characterParser, which filterData uses, so the adapter must exist before any filtering.
         * A null source list gives an empty list.
         */
        private List<SortModel> makeSortList() {
            final List<SortModel> sortList = new ArrayList<SortModel>();
            characterParser = CharacterParser.getInstance();
            if (mAllCategoryList != null) {
                for (int i = 0; i < mAllCategoryList.size(); i++) {
                    ForumModule category = (ForumModule) mAllCategoryList.get(i);
                    SortModel model = new SortModel();
                    model.setObject(category);
                    model.setName(category.getName());

                    String sortString = characterParser.getSelling(category.getName()).substring(
                            0, 1).toUpperCase();
                    // Names with this prefix are put in section C whatever the parser returns for
                    // them; filterData has the matching rule for search text starting with C.
                    if (category.getName().startsWith("重庆")) {
                        sortString = "C";
                    }
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        model.setSortLetters(sortString);
                    } else {
                        model.setSortLetters("#");
                    }

                    sortList.add(model);
                }
                // 根据a-z进行排序
                Collections.sort(sortList, pinyinComparator);
            }
            return sortList;
        }

        public List<SortModel> getAllSortList() {
            // This list is built on first use and reused by later filters until the data changes.
            if (mAllCitiesList == null) {
                mAllCitiesList = makeSortList();
            }
            return mAllCitiesList;
        }

        /**
         * Rebuilds the rows from the current source lists and drops the cached full list so the
         * next filter sees new data. With search text present the filter runs again and
         * setDataList does the view refresh; otherwise the plain refresh is used. mClearEditText
         * is still null while onCreate restores saved state, hence the null check.
         */
        @Override
        public void notifyDataSetChanged() {
            mCityList = makeSortList();
            mAllCitiesList = null;

            if (mClearEditText != null && mClearEditText.getText().length() > 0) {
                filterData(mClearEditText.getText().toString());
            } else {
                super.notifyDataSetChanged();
            }
        }

        /**
         * Shows the given list as it is, with no sorting or copying; filterData sorts it before
         * calling this.
         */
        public void setDataList(List<SortModel> cityList) {
            mCityList = cityList;
            super.notifyDataSetChanged();
        }

        /**
         * The located city adds one row: 20 modules with the city row shown give a count of 21.
         */
        @Override
        public int getCount() {
            int count = mCityList == null ? 0 : mCityList.size();
            if (mShowGPSCity) {
                count = count + 1;
            }
            return count;
        }

        /**
         * Returns null for the located city row and otherwise shifts past it, so with that row
         * shown position 3 maps to mCityList index 2.
         */
        @Override
        public SortModel getItem(int position) {
            if (mShowGPSCity) {
                if (position == 0) {
                    return null;
                }
                position = position - 1;
            }
            return mCityList != null ? mCityList.get(position) : null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Rows are recycled, so each branch sets every view it touches: the city row clears the
         * star's listener and hides the divider and arrow, and module rows set the listener and
         * divider back.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(mContext, R.layout.modulelist_item, null);
            }

            final TextView title = (TextView) view.findViewById(R.id.title);
            final TextView grouptitle = (TextView) view.findViewById(R.id.grouptitle);
            final ImageView mark = (ImageView) view.findViewById(R.id.mark);
            final View group = view.findViewById(R.id.group);
            int cityPosition = position;
            if (mShowGPSCity) {
                // The located city row reuses the item layout with its group header always
                // visible, the location icon in place of the star, and no click handling on that
                // icon.
                if (position == 0) {
                    grouptitle.setText(R.string.gpslocatedcity);
                    title.setText(mGPSCity);
                    mark.setImageResource(R.drawable.location);
                    mark.setBackgroundColor(getResources().getColor(R.color.note_page_bg_color));
                    view.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
                    mark.setOnClickListener(null);

                    group.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.child).setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
                    group.setBackgroundColor(mContext.getResources().getColor(
                            StyleUtils.getTitleBarBgColorRes(mContext)));
                    grouptitle.setTextColor(mContext.getResources().getColor(
                            StyleUtils.getMainColorRes(mContext)));
                    title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
                    view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                    return view;
                }
                cityPosition = cityPosition - 1;
            }

            // The city row has already returned, so this lookup always reaches a module row.
            SortModel sortModel = getItem(position);
            final ForumModule forumModule = (ForumModule) sortModel.getObject();
            // Section helpers index mCityList directly, so they take cityPosition, which excludes the
            // GPS row. getItem takes the raw position and shifts it itself.
            final int section = getSectionForPosition(cityPosition);
            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (cityPosition == getPositionForSection(section)) {
                // A header shows only on the first row of each letter: with letters A, A, B at
                // indexes 0 to 2, index 2 finds B first at 2 and shows "B", while index 1 finds A
                // at 0 and hides its header.
                group.setVisibility(View.VISIBLE);
                grouptitle.setText(sortModel.getSortLetters());
            } else {
                group.setVisibility(View.GONE);
            }

            title.setText(sortModel.getName());
            // The star carries its module as a tag so one shared click listener knows which module
            // to toggle.
            mark.setTag(forumModule);

            // The star state comes from the collected list, which is filled by progress updates
            // and mark results.
            if (mCollectedCategory != null && mCollectedCategory.contains(forumModule)) {
                mark.setImageResource(R.drawable.star_on);
            } else {
                mark.setImageResource(R.drawable.star_off);
            }
            mark.setBackgroundColor(Color.TRANSPARENT);
            mark.setOnClickListener(onClickListener);

            view.findViewById(R.id.child).setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
            group.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getTitleBarBgColorRes(mContext)));
            grouptitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            title.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            view.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);

            final View divider = view.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));

            return view;
        }

        /**
         * Shared by all stars; views with no ForumModule tag, such as the city row's icon, are
         * ignored, and the module is handed to the activity's onMarkModule.
         */
        private final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag();
                if (object == null) {
                    return;
                }
                if (object instanceof ForumModule) {
                    ForumModule module = (ForumModule) object;

                    mListener.onMarkModule(module);
                }
            }
        };

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Scans the shown rows in order for the first whose sort letter equals the section char.
         * Returns -1 when the list is null or no row has that letter. Sections are char codes, as
         * made by getSectionForPosition.
         */
        @Override
        public int getPositionForSection(int section) {
            if (mCityList == null) {
                return -1;
            }

            for (int i = 0, length = mCityList.size(); i < length; i++) {
                String sortStr = mCityList.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The section number is the first char of the row's sort letter, so section A is 65. The
         * position indexes mCityList and excludes the located city row.
         */
        @Override
        public int getSectionForPosition(int position) {
            return mCityList.get(position).getSortLetters().charAt(0);
        }
    }

    /**
     * Order matters here: views first, then the search bar moved into the list, then the adapter,
     * then restored state, and only then a load if no channels are held.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChannelType = getIntent().getStringExtra("constant_type");
        configuration = ApplicationController.getConfiguration(this);
        setContentView(R.layout.activity_forumchannelcity);
        initView();
        // The search bar is taken from its layout parent and added as a list header so it scrolls
        // with the rows; it needs AbsListView layout params, here 55dp tall.
        LinearLayout llcitysearch = (LinearLayout) findViewById(R.id.llcitysearch);
        ((LinearLayout) llcitysearch.getParent()).removeView(llcitysearch);
        llcitysearch.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp2pix(55)));
        mListView.getRefreshableView().addHeaderView(llcitysearch);

        boolean isShowGroup = !"city".equals(mChannelType) && !"memory".equals(mChannelType);
        // The adapter gets the activity's own lists, so all later updates change them in place.
        mCitySortAdapter = new CitySortAdapter(this, mChannels, mCollectedCategory, this, isShowGroup);
        mListView.setAdapter(mCitySortAdapter);

        if (savedInstanceState != null) {
            // After recreation the saved lists are shown and no load is started unless the saved
            // channel list is empty.
            restoreInstanceState(savedInstanceState);
        }
        // A fresh start, or a restore that brought no channels, starts a non-refresh load that may
        // be served from the database.
        if (mChannels.isEmpty()) {
            loadData(false);
        }

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mSearchButton = (Button) findViewById(R.id.buttonSearch);
        mSearchButton.setOnClickListener(this);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        mDialogTextView = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(mDialogTextView);
        mListView.requestFocus();

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit reruns the filter, including clearing the text, which brings back the
                // full list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 触摸侧边字母时跳转到对应分类的位置
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // The letter's first char is the section; -1 means no row has that letter and the
                // list does not move. The index found is into the shown rows of mCityList.
                int position = mCitySortAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    ListView lv = (ListView) mListView.findViewById(android.R.id.list);
                    if (lv != null) {
                        lv.setSelection(position);
                    }
                }
            }
        });
        // Location is requested last, after the adapter exists, because showLocatedCity refreshes
        // it.
        initBaiduMap();
    }

    /**
     * Used by makeSortList and filterData; as a field initializer it is set before onCreate runs.
     */
    private PinyinComparator pinyinComparator = new PinyinComparator();

    private void initBaiduMap() {
        ((LightApplication) getApplication()).startLocation(new LightApplication.OnLocationListener() {
            @Override
            public void onLocationEnd(LocationBo bd, int resultState) {
                // Only result state 1 with a location object shows a city; any error while showing
                // it is printed and ignored.
                if (resultState == 1 && bd != null) {
                    try {
                        showLocatedCity(bd.getCity());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the rows for a search text and shows them through setDataList. A row matches when its
     * name contains the text or its spelling from characterParser starts with the lower-cased
     * text, so "Be" keeps names whose spelling begins with "be". Names with the special prefix are
     * also kept for any text starting with C or c, matching their forced C section.
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        if (TextUtils.isEmpty(filterStr)) {
            // For empty text the cached full list itself is used, so the sort below reorders the
            // cache in place and mCityList becomes that same object until the next
            // notifyDataSetChanged.
            filterDateList = mCitySortAdapter.getAllSortList();
        } else {
            for (SortModel sortModel : mCitySortAdapter.getAllSortList()) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr) != -1
                        || characterParser.getSelling(name).startsWith(filterStr.toLowerCase())) {
                    filterDateList.add(sortModel);
                } else if (filterStr.toUpperCase().startsWith("C") && name.startsWith("重庆")) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        mCitySortAdapter.setDataList(filterDateList);
    }

    /**
     * Scales by screen density and rounds to the nearest pixel: 55dp at density 1.5 gives 82.5 +
     * 0.5, cast to 83, and at density 2.0 gives 110.
     */
    private int dp2pix(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) ((dp) * scale + 0.5f);
    }

    /**
     * Pulling is allowed only from the top. Night mode styling is applied here, before the adapter
     * exists, which is why onNightModeChanged checks the adapter for null.
     */
    private void initView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        initUpbarView(upbarView);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull indicator closes right after the task starts; the task's completed and
                // cancelled callbacks also call OnRefreshSuccess.
                loadData(true);
                mListView.onRefreshComplete();
            }
        });
        onNightModeChanged();
    }

    /**
     * A refresh, or a channel with no rows in the local database, shows the loading message.
     * Otherwise the task runs without a message, and the stored rows are published early in its
     * run.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh || !ModuleMainDBDataManager.hasForumModuleData(this, mChannelType)) {
            LoadDataAsyncTaskEx dataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(KEY_LOAD,
                    null, isRefresh), getString(R.string.loading));
            dataAsyncTask.execute();
        } else {
            LoadDataAsyncTaskEx dataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(KEY_LOAD,
                    null, isRefresh));
            dataAsyncTask.execute();
        }
    }

    /**
     * The right button is a text button with empty text. Titles are set only for four channel
     * types; any other type keeps the layout's title.
     */
    private void initUpbarView(UpbarView upbarView) {
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        upbarView.setRightButtonType(UpbarView.UpbarButtonType.text);
        upbarView.setRightButtonText("");
        upbarView.setUpbarCallbackListener(this);

        if ("tech".equals(mChannelType)) {
            upbarView.setWindowTitle(R.string.forum_channel_tech);
        } else if ("city".equals(mChannelType)) {
            upbarView.setWindowTitle(R.string.forum_channel_city);
        } else if ("travel".equals(mChannelType)) {
            upbarView.setWindowTitle(R.string.forum_channel_travel);
        } else if ("memory".equals(mChannelType)) {
            upbarView.setWindowTitle(R.string.ralvonex_memory);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object data) {
        TaskData td = (TaskData) data;
        // May be null when nobody is logged in; the collected list step below checks for that.
        User user = LoginUserManager.getLoginUser(configuration);
        // A mark task toggles: a module already collected is removed on the server, and any other
        // module is added. Only after server success is the change published, with KEY_UNMARK or
        // KEY_MARK as a string, and written to the local collect table under the user's login id.
        // onMarkModule starts this only after a login check.
        if (td.getType() == KEY_MARK) {
            ForumModule module = (ForumModule) td.getObjectData();
            ClientRecvObject recvObject = null;
            if (mCollectedCategory.contains(module)) {
                recvObject = MicrobbsConnector.quitMicrobbs(this, module.getId(), user);
                if (recvObject != null && recvObject.isSuccess()) {
                    asyncTask.publishProcessData(String.valueOf(KEY_UNMARK), module);
                    ModuleCollectDBDataManager.delete(this, module, user.getLoginId());
                }
            } else {
                recvObject = MicrobbsConnector.addMicrobbs(this, module.getId(), user);
                if (recvObject != null && recvObject.isSuccess()) {
                    asyncTask.publishProcessData(String.valueOf(KEY_MARK), module);
                    ModuleCollectDBDataManager.insert(this, module, user.getLoginId());
                }
            }
            return recvObject;
        }
        ClientRecvObject recvObject = null;
        List<Entity> result = null;
        boolean hasCacheLocal = false;
        // 如果没有强行更新才会去取本地数据库，否则重新去网络加载
        if (!td.isRefresh()) {
            result = ModuleMainDBDataManager.getForumModuleList(this, mChannelType);
            if (result != null && result.size() > 0) {
                asyncTask.publishProcessData(mChannels, result);
                hasCacheLocal = true;
            }
        }
        boolean needLoadData = true;
        // Per-channel cache key that holds the time of the last server load that changed the list.
        String id = TAG + " _" + mChannelType;

        // 校验版块数据的缓存时间
        EntityCacheject entityCacheject = hasCacheLocal ? CacheDataManager.getDataFromCache(this, id) : null;
        if (hasCacheLocal && entityCacheject != null && entityCacheject.getCacheData() != null
                && !DateUtils.checkExpireByHour((Date) entityCacheject.getCacheData(), 6)) {

            needLoadData = false;

        }
        if (needLoadData) {

            // 访问服务器获取所有的论坛板块信息
            if ("city".equals(mChannelType)) {
                // City and memory channels use their own endpoints; every other type asks for the
                // channel module list by type.
                recvObject = ForumConnector.getCityModules(this);
            } else if ("memory".equals(mChannelType)) {
                recvObject = QingConnecor.getChannelModuleSingleList(this, mChannelType);
            } else {
                recvObject = QingConnecor.getChannelModuleList(this, mChannelType);
            }
            if (recvObject != null && recvObject.isSuccess() && recvObject.getClientData() != null) {
                final List<Entity> list = (List<Entity>) recvObject.getClientData();
                // 只有当列表不相等的时候，才去更新界面
                if (list != null && !ListUtils.checkEntityListEqual(mChannels, list)) {
                    // Only a list that differs from the current channels is published, stamped in
                    // the cache and written to the database on a separate thread, so an equal
                    // result changes none of them.
                    asyncTask.publishProcessData(mChannels, recvObject.getClientData());

                    // 将数据缓存在本地
                    CacheDataManager.setDataToCache(this, id, new Date());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ModuleMainDBDataManager.updateForumModuleList(ForumChannelCityActivity.this, list, false,
                                    mChannelType);
                        }
                    }).start();
                }
            }
            // With stored rows on screen the task reports success even if the server call failed,
            // so no error is shown over the old data.
            if (hasCacheLocal) {
                recvObject = ClientRecvObject.clientRecvObjectSuccessed;
            }
        } else {
            recvObject = ClientRecvObject.clientRecvObjectSuccessed;
        }

        // The collected list is loaded only for a logged-in user: from the database when none is
        // held, then from the server on a refresh or while it is still empty. A server list is
        // also saved to the database on a separate thread.
        if (user != null) {
            if (mCollectedCategory.size() == 0) {
                List<Entity> localMarkModules = ModuleCollectDBDataManager.getModuleList(this, user);
                if (localMarkModules != null) {
                    asyncTask.publishProcessData(mCollectedCategory, localMarkModules);
                }
            }
            // 刷新时或收藏列表为空时从网络更新收藏列表
            if (td.isRefresh() || mCollectedCategory.size() == 0) {
                ClientRecvObject collectRecvObject = MarkConnector.getCollectModuleList(this, user);
                if (collectRecvObject != null && collectRecvObject.isSuccess()) {
                    result = (List<Entity>) collectRecvObject.getClientData();
                    if (result != null) {
                        asyncTask.publishProcessData(mCollectedCategory, result);

                        final List<Entity> list = result;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ModuleCollectDBDataManager.updateCollect(ForumChannelCityActivity.this
                                        .getApplicationContext(), list, user);
                            }
                        }).start();
                    }
                }
            }
        }
        // For a load this is null or a failure only when no rows were stored and the server gave
        // nothing usable.
        return recvObject;
    }

    /**
     * Ends the pull indicator, then reports failures only.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        mListView.OnRefreshSuccess();
        TaskData td = (TaskData) data;
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        if (td.getType() == KEY_MARK) {
            // A failed mark is described by the module's state before the call: still collected
            // means removing failed, otherwise adding failed. A server message containing the
            // given limit text gets its own toast, and a null result goes to the generic error
            // display.
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ForumModule module = (ForumModule) td.getObjectData();
                if (mCollectedCategory.contains(module)) {
                    ContextUtils.showToast(ForumChannelCityActivity.this, R.string.unmarkfailed);
                } else {
                    if (clientRecvObject != null) {
                        if (!TextUtils.isEmpty(clientRecvObject.getMessage())
                                && clientRecvObject.getMessage().contains("超过30个！")) {
                            ContextUtils.showToast(ForumChannelCityActivity.this, R.string.markfailed_over);
                        } else {
                            ContextUtils.showToast(ForumChannelCityActivity.this, R.string.markfailed);
                        }
                    } else {
                        ClientMessageUtils.showErrorMessage(ForumChannelCityActivity.this, clientRecvObject);
                    }
                }
            }
        } else {
            // A failed load shows an error only when no channels are on screen, so stored or
            // earlier rows stay without a message.
            if ((clientRecvObject == null || !clientRecvObject.isSuccess()) && mChannels.size() == 0) {
                ClientMessageUtils.showErrorMessage(ForumChannelCityActivity.this, clientRecvObject);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAsyncLoadUpdateDataProcess(Object updateData, Object... message) {
        TaskData td = (TaskData) updateData;
        if (td.getType() == KEY_MARK) {
            ForumModule module = (ForumModule) td.getObjectData();
            int key = Integer.parseInt((String) message[0]);
            if (KEY_MARK == key) {
                if (module instanceof ForumSection) {
                    ((ForumSection) module).setCollected(true);
                }
                // A newly collected module goes to the front of the list; both branches give that
                // result.
                if (mCollectedCategory.size() == 0) {
                    mCollectedCategory.add(module);
                } else {
                    mCollectedCategory.add(0, module);
                }
            } else if (KEY_UNMARK == key) {
                if (module instanceof ForumSection) {
                    ((ForumSection) module).setCollected(false);
                }
                mCollectedCategory.remove(module);
            }
            // Rebuilds the rows so the tapped star shows its new state.
            mCitySortAdapter.notifyDataSetChanged();
            // 通知更新收藏模块
            EventHandlerManager.getInstance().notifyDataChanged(2);
        } else {
            boolean needRefresh = false;
            // The lists are told apart by identity, not by content. A changed collection is copied
            // in and each ForumSection in mChannels gets its collected flag from it; an equal one
            // is ignored.
            if ((Object) mCollectedCategory == message[0]) {
                List<Entity> list = (List<Entity>) message[1];
                // Both branches lock the same object, mChannels, while changing either list.
                synchronized (mChannels) {
                    if (!ListUtils.checkEntityListEqual(mCollectedCategory, list)) {
                        mCollectedCategory.clear();
                        mCollectedCategory.addAll(list);

                        // 更新板块的收藏属性
                        for (Entity entity : mChannels) {
                            if (entity instanceof ForumSection) {
                                ForumSection fs = (ForumSection) entity;
                                if (mCollectedCategory.size() > 0 && mCollectedCategory.contains(fs)) {
                                    fs.setCollected(true);
                                } else {
                                    fs.setCollected(false);
                                }
                            }
                        }
                        needRefresh = true;
                    }
                }
            }
            // New channel rows replace the old ones in place and are flagged collected only when
            // they appear in the current collection.
            if ((Object) mChannels == message[0]) {
                List<Entity> list = (List<Entity>) message[1];
                synchronized (mChannels) {
                    if (!ListUtils.checkEntityListEqual(mChannels, list)) {
                        mChannels.clear();
                        mChannels.addAll(list);

                        // 更新板块的收藏属性
                        for (Entity entity : mChannels) {
                            if (entity instanceof ForumSection) {
                                ForumSection fs = (ForumSection) entity;
                                if (mCollectedCategory.size() > 0 && mCollectedCategory.contains(fs)) {
                                    fs.setCollected(true);
                                } else {
                                    fs.setCollected(false);
                                }
                            }
                        }
                        needRefresh = true;
                    }
                }
            }
            // The adapter is rebuilt once, and only when either list actually changed.
            if (mCitySortAdapter != null && needRefresh) {
                mCitySortAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 跳转到对应的模块页
        ForumModule module = null;
        if (mShowGPSCity && position == 2) {
            module = ForumFavoriteHelper.getModuleByCity(mGPSCity);
            if (module == null) {
                return;
            }
        }
        if (module == null) {
            SortModel sortModel = mCitySortAdapter.getItem(position - 2);
            module = (ForumModule) sortModel.getObject();
        }
        String channelName = module.getName();
        // Opening a module whose name contains a gpsnotifycity entry is also recorded as an area
        // event.
        if (checkContainsWithCity(channelName)) {
            UserEventStatistics.stateAreaEvent(this, channelName);
        }

        ActivityBuilder.showForumModuleActivity(ForumChannelCityActivity.this, module);
    }

    /**
     * True when the name contains any entry of the gpsnotifycity string array as a substring; an
     * empty array gives false.
     */
    private boolean checkContainsWithCity(String channelName) {
        String[] notifyCity = getResources().getStringArray(R.array.gpsnotifycity);
        for (String a : notifyCity) {
            if (channelName.contains(a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both lists are saved whole; the casts hold because both fields are created as ArrayList.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("instance_data", (ArrayList<Entity>) mChannels);
        outState.putSerializable("instance_data2", (ArrayList<Entity>) mCollectedCategory);
    }

    /**
     * Collected modules are restored before channels so the adapter's refresh can already show
     * stars. Returns true only when a channel list was saved.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        List<Entity> list = (List<Entity>) savedInstanceState.getSerializable("instance_data2");
        if (list != null) {
            mCollectedCategory.addAll(list);
        }
        list = (List<Entity>) savedInstanceState.getSerializable("instance_data");
        if (list != null) {
            mChannels.addAll(list);
            mCitySortAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Only button id 0 does anything: it closes the screen.
     */
    @Override
    public void onUpbarButtonClick(View view, int id, String text) {
        switch (id) {
            case 0:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the adapter's star listener. A user who is not logged in is sent to the login
     * screen and nothing is toggled; otherwise a KEY_MARK task runs with no loading message.
     */
    @Override
    public void onMarkModule(ForumModule module) {
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(this, 2);
        } else {
            LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(KEY_MARK,
                    module));
            asyncTask.execute();
        }
    }

    /**
     * Reapplies theme colours to the title bar, list, rows and search bar. It first runs from
     * initView before the adapter exists, so the adapter refresh is guarded.
     */
    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        EntityListView.initList(mListView.getRefreshableView());
        mListView.getRefreshableView().setDivider(null);
        upbarView.refreshUI();
        if (mCitySortAdapter != null) {
            mCitySortAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.llcitysearch).setBackgroundColor(
                getResources().getColor(StyleUtils.getTitleBarBgColorRes(this)));
    }

    /**
     * Keeps the city name and turns on its row only when the name matches a gpsnotifycity entry;
     * the adapter is refreshed only in that case.
     */
    private void showLocatedCity(String city) {
        if (city == null) {
            return;
        }
        mGPSCity = city;
        mShowGPSCity = checkContainsWithCity(mGPSCity);
        if (mShowGPSCity) {
            mCitySortAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The search button reruns the filter for non-empty text; empty text is already handled by the
     * text watcher.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSearch) {
            if (mClearEditText.getText().length() > 0) {
                filterData(mClearEditText.getText().toString());
            }
        }

    }
}
