/*
 * Shows forum sections as tabs: a tab strip picks one child of a ViewFlipper, and each child is
 * either a pull-to-refresh list (flat or grouped and expandable) or the MarkupModuleView with the
 * user's collected sections. Loading runs through LoadDataAsyncTaskEx tasks. onGetAsyncLoadData
 * reads a per-tab cache and, when that is missing or older than seven days, asks the server. Each
 * list it publishes is copied by onAsyncLoadUpdateDataProcess into tabViewListMap, and
 * notifyDataChanged then refreshes the matching adapter in tabViewAdapterMap. mCollectedCategory
 * is one list shared by every adapter and kept in step by the mark/unmark task, and ads fetched
 * after the last tab loads go into the static adMap read by the row builder. The host drives the
 * view through onResume, onSaveInstanceState, onNightModeChanged and the two visibility setters.
 */
package cn.ralvonex.light.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.CitySortAdapter;
import cn.ralvonex.light.adapter.ForumModuleAdapter;
import cn.ralvonex.light.adapter.ForumModuleGroupAdapter;
import cn.ralvonex.light.bo.MarkupModuleInfo;
import cn.ralvonex.light.bo.ModuleEntityObject;
import cn.ralvonex.light.bo.RefreshPreferViewEvent;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.notify.OpenNotifyUtils;
import cn.ralvonex.light.pulltorefresh.PullToRefreshAdapterViewBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.ForumTabScrollView;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ForumModuleUtils;
import cn.ralvonex.util.ListUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for its own per-tab load tasks, list item, child and group clicks, mark
 * requests, login and data change events, tab selection and the city adapter's callback, so most
 * work reaches it through these interface methods.
 */
public class ForumView extends LinearLayout implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener, EventSimpleListener.OnDataChangedEventListener, MarkModuleListener,
        EventSimpleListener.OnLoginStatusChangedEventListener, ForumTabGroupView.IForumButtonSelectedListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ForumTabGroupView.IOnScrollListener, CitySortAdapter.CityLocationCallBack {

    /**
     * Tab key of the collected-sections tab. It is also the fallback type from getPagerType and
     * the tag set on the MarkupModuleView.
     */
    public static final String MODULE_TYPE_MARKUPMODULE = "MARKUP_MODULE";

    /**
     * TaskData type of per-tab list loads; onAsyncLoadUpdateDataProcess reads the tab key from the
     * task only when the type equals this value.
     */
    private static final int KEY_LOAD = 0;
    /**
     * Used both as the TaskData type of mark tasks and, turned into a string, as the progress
     * value that tells the mark listener a mark succeeded.
     */
    private static final int KEY_MARK = 1;
    /**
     * Sent as a string in mark-task progress to report that an unmark succeeded, so the listener
     * removes the module from the collected list.
     */
    private static final int KEY_UNMARK = 2;
    private static final String FRAGMENT_ADD_KEY = "fragment_add";
    /**
     * Maps a section id (the ad title) to its ad. It is static so the static row builder can read
     * it, which means every ForumView instance shares it. It is cleared on each ad load and on
     * each login change.
     */
    private static final HashMap<String, CYAdvertisement> adMap = new HashMap<>();
    /**
     * Height in dp of the blank footer added under each list by initListViewData.
     */
    public static final int IMAGE_SPACE_IN_DP = 16;
    private final boolean mIsFragmentAdded = false;
    private ForumTabScrollView mTabGroupView;
    private Context mContext;
    /**
     * Set to true whenever a mark or unmark progress update arrives; saved and restored with the
     * instance state.
     */
    private boolean mCollectedChanged = false;
    /**
     * The user's collected sections. The same list object is handed to every adapter and to the
     * markup view, so it is only changed in place (clear, addAll, add, remove) and never
     * reassigned; otherwise those views would keep showing the old list.
     */
    private List<Entity> mCollectedCategory = new ArrayList<>();
    private View mEmptyView;
    private View mMainView;
    private Button mRefreshButton;
    private EmptyViewHelper mEmptyViewHelper;
    private ConfigurationEx mConfiguration;
    /**
     * One view per tab, in the order of the tab labels. loadContent adds them to the flipper in
     * this order, so an index here is also the flipper child index used by getDisplayIndex.
     */
    private List<View> mViewList = new ArrayList<>();
    /**
     * Tab key to adapter. The markup tab maps to null because its view has no adapter.
     */
    private HashMap<String, Object> tabViewAdapterMap = new HashMap<>();
    /**
     * Tab key to the list backing that tab's adapter. Each list is created once in initListView
     * and then refilled in place, so the adapter sees new data after a notify.
     */
    private HashMap<String, List<Entity>> tabViewListMap = new HashMap<>();
    private ViewFlipper mViewFlipper;
    private MarkupModuleView markView;
    /**
     * Allows only one mark or unmark request at a time; set in onMarkModule and reset on
     * completion or cancel of the mark task.
     */
    private boolean mIsMarkRunning = false;
    /**
     * Whether the collected tab button is visible; also gates refreshes of the markup view and
     * decides which tab onResume selects first.
     */
    private boolean mShowMarkupModuleView = true;
    /**
     * True from construction until the first onResume has run its first-time setup; passed to
     * loadData as its isInit argument.
     */
    private boolean isInit = false;
    /**
     * Set when a collected list is found in the cache or received from the server; together with
     * the two visibility flags it permits the prompt to open notifications.
     */
    private boolean haveMsg;
    /**
     * Set by onLoginStatusChanged so that the next non-initial loadData reloads the collected list
     * with the refresh argument set to true.
     */
    private boolean loginChangedStatus = false;
    /**
     * Key of the tab last shown. onResume uses it to move away from the collected tab after
     * logout.
     */
    private String preListType;

    /**
     * Visibility reported by the host's parent; setUserVisible only takes effect while this is
     * true.
     */
    private boolean parentVisible = true;

    private boolean userVisible = true;

    /**
     * Receives loaded ads. It rebuilds adMap and refreshes the tabs whose rows may now show an ad
     * image in place of the arrow.
     */
    private final CyAdvertisementCallBack cyAdvertisementCallBack = new CyAdvertisementCallBack() {
        @Override
        public void onAdLoaded(List<CYAdvertisement> adList, final int[] adPositions) {
            adMap.clear();
            if (adList != null && adList.size() > 0) {
                for (CYAdvertisement ad : adList) {
                    if (ad != null) {
                        // Finds the tab that holds a section with the ad's title as id. If no tab
                        // holds it, the result is null, notifyDataChanged(null) finds no adapter
                        // and does nothing.
                        String forumModuleId = ForumView.this.getForumModuleById(ad.getTitle());
                        adMap.put(String.valueOf(ad.getTitle()), ad);
                        notifyDataChanged(forumModuleId);
                    }
                }
            }
            // The collected tab is refreshed even when no ad arrived, so ads removed by the clear
            // above disappear there too.
            notifyDataChanged(MODULE_TYPE_MARKUPMODULE);
        }
    };

    /**
     * Both constructors finish by running init, which inflates the layout and builds every tab.
     */
    public ForumView(Context context) {
        super(context);
        init(context);
    }

    public ForumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shortens counts longer than four characters by dropping the last four and formatting the
     * rest with R.string.wan. For example, "123456" gives "12" inside that string, while "9999" is
     * returned unchanged. count must not be null.
     */
    public static String getCount(Context mContext, String count) {
        int length = count.length();
        if (length > 4) {
            return mContext.getString(R.string.wan, count.substring(0, length - 4));
        } else {
            return count;
        }
    }

    /**
     * Same row builder with isInLeft set to false, so the group header stays hidden and the
     * divider is indented unless isFullLine is set.
     */
    public static View getAllForumModuleAdapterView(View convertView, final Context context, String type, final ForumModule forumModule,
                                                    List<Entity> collectedCatagory, OnClickListener markupLayoutListener, boolean isFullLine, int drawableId) {
        return getAllForumModuleAdapterView(convertView, context, type, forumModule, collectedCatagory, markupLayoutListener, false, isFullLine, drawableId);
    }

    /**
     * Builds or reuses one section row. A convertView is reused only if it carries a tag, and new
     * rows are tagged with type. The star reflects membership in collectedCatagory, except that a
     * MarkupModuleInfo uses its own markup flag. The arrow slot shows a rounded ad picture when
     * adMap holds a decodable local file for the section id. The mark area passes clicks to
     * markupLayoutListener with the module as its tag. context must be an Activity because of the
     * cast near the end.
     */
    @SuppressLint("ResourceAsColor")
    public static View getAllForumModuleAdapterView(View convertView, final Context context, String type, final ForumModule forumModule,
                                                    List<Entity> collectedCatagory, OnClickListener markupLayoutListener, boolean isInLeft, boolean isFullLine, int drawableId) {
        View view = null;
        if (convertView != null && convertView.getTag() != null) {
            view = convertView;
        } else {
            view = View.inflate(context, R.layout.forum_module_list, null);
            view.setTag(type);
        }

        final TextView txtViewName = (TextView) view.findViewById(R.id.title);
        final ImageView imgViewMark = (ImageView) view.findViewById(R.id.mark);
        final View viewDivider = view.findViewById(R.id.divider);
        View vgGroup = view.findViewById(R.id.group);
        TextView txtViewGroupTitle = (TextView) view.findViewById(R.id.grouptitle);

        // The group header is shown only for the left-column layout; its background is set further
        // down under the same condition.
        vgGroup.setVisibility(isInLeft ? View.VISIBLE : View.GONE);
        if (forumModule != null) {
            txtViewName.setText(forumModule.getName());
            imgViewMark.setTag(forumModule);
            // Membership uses the list's contains, so it depends on how the Entity classes define
            // equality.
            if (collectedCatagory != null && collectedCatagory.contains(forumModule)) {
                imgViewMark.setImageResource(R.drawable.star_on);
            } else {
                imgViewMark.setImageResource(R.drawable.star_off);
            }

            // A MarkupModuleInfo replaces the star chosen above with its own flag and never shows
            // counts; a ForumSection shows counts only when its article count is not empty.
            if (forumModule instanceof MarkupModuleInfo) {
                if (((MarkupModuleInfo) forumModule).isMarkup()) {
                    imgViewMark.setImageResource(R.drawable.star_on);
                } else {
                    imgViewMark.setImageResource(R.drawable.star_off);
                }
                WidgetUtils.setGone(view, R.id.count_layout);
            } else if (forumModule instanceof ForumSection) {
                final ForumSection forumSection = (ForumSection) forumModule;
                String articalCount = forumSection.getArticleCount();
                if (TextUtils.isEmpty(articalCount)) {
                    WidgetUtils.setGone(view, R.id.count_layout);
                } else {
                    WidgetUtils.setVisible(view, R.id.count_layout);
                    // Both counts go through getCount, so the reply count must not be null
                    // whenever the article count is present.
                    WidgetUtils.setTextForTextView(null, view, R.id.articalcount, context.getString(R.string.artical_count, getCount(context, articalCount)));
                    WidgetUtils.setTextForTextView(null, view, R.id.replaycount, context.getString(R.string.reply_count, getCount(context, forumSection.getReplyCount())));
                }
            }

            final ImageView imgviewArrow = (ImageView) view.findViewById(R.id.arrow);
            final ImageView imgViewAd = (ImageView) view.findViewById(R.id.ad);

            final String forumId = forumModule.getId();
            // The ad picture replaces the arrow only when the section has an ad, the ad names a
            // local file, and that file decodes. Every other case sets the usual state-list
            // drawable and hides the ad marker.
            if (adMap.containsKey(forumId)) {
                CYAdvertisement ad = adMap.get(forumId);
                if (ad != null && !TextUtils.isEmpty(ad.getLocalPicFileName())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(ad.getLocalPicFileName());
                    if (bitmap != null) {
                        // The decoded picture is given rounded corners of radius 10 before it is
                        // placed in the arrow slot.
                        bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 10.0F);
                        imgviewArrow.setImageBitmap(bitmap);
                        imgViewAd.setVisibility(View.VISIBLE);
                    } else {
                        StateListDrawableHelper.setStateListDrawableToImageView(context, forumId, imgviewArrow, drawableId);
                        imgViewAd.setVisibility(View.GONE);
                    }
                } else {
                    StateListDrawableHelper.setStateListDrawableToImageView(context, forumId, imgviewArrow, drawableId);
                    imgViewAd.setVisibility(View.GONE);
                }
            } else {
                StateListDrawableHelper.setStateListDrawableToImageView(context, forumId, imgviewArrow, drawableId);
                imgViewAd.setVisibility(View.GONE);
            }

            final View groupView = view.findViewById(R.id.mark_layout);
            groupView.setTag(forumModule);
            groupView.setOnClickListener(markupLayoutListener);
        }

        // Runs even when forumModule is null, so such a row still gets the listener, with a null
        // tag.
        final View groupView = view.findViewById(R.id.mark_layout);
        groupView.setTag(forumModule);
        groupView.setOnClickListener(markupLayoutListener);
        view.findViewById(R.id.child).setBackgroundResource(StyleUtils.getListItemBgRes(context));
        txtViewGroupTitle.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));

        // StyleUtils picks between white and the main font color, depending on the current theme.
        int textColorId = StyleUtils.getColorOrDrawable(context, R.color.white, R.color.font_maincolor);
        txtViewName.setTextColor(context.getResources().getColor(textColorId));
        viewDivider.setBackgroundResource(StyleUtils.getSectionLine(context));
        view.setBackgroundResource(StyleUtils.getListItemBgRes(context));
        if (isInLeft) {
            vgGroup.setBackgroundResource(StyleUtils.getListDivRes(context));
        }
        // The divider is one pixel high. It is indented from the left only for ordinary rows, and
        // spans the full width for full-line or left-column rows.
        int height = context.getResources().getDimensionPixelOffset(R.dimen.divider_height_1px);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        if (!isFullLine && !isInLeft) {
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.forum_view_item_divider_marginleft);
        }
        viewDivider.setLayoutParams(layoutParams);
        int[] textviewid = new int[]{R.id.articalcount, R.id.replaycount};
        // Sets theme-dependent colors on the two count views; this cast is why the context passed
        // in must be an Activity.
        WidgetUtils.setTextColor((Activity) context, view, textviewid, R.color.color_b5b5b5, R.color.font_thirdcolor);
        return view;
    }


    /**
     * Returns null when the current flipper child is not a list, as with the collected tab, so
     * callers check before stopping the refresh indicator.
     */
    private PullToRefreshListView getCurListView() {
        View curView = mViewFlipper.getCurrentView();
        if (curView != null && curView instanceof PullToRefreshListView) {
            return (PullToRefreshListView) curView;
        }
        return null;
    }

    /**
     * Every child added in initListView is tagged with its tab key, so the tag identifies the tab
     * on display.
     */
    private String getCurPagerTab() {
        return (String) mViewFlipper.getCurrentView().getTag();
    }

    /**
     * Linear search over mViewList by tag. When no tab matches, it returns 0, so an unknown key
     * falls back to the first tab.
     */
    private int getDisplayIndex(String tabtag) {
        int count = mViewList.size();
        int index = 0;
        for (int i = 0; i < count; i++) {
            View tabView = mViewList.get(i);
            String tag = (String) tabView.getTag();
            if (tag.equals(tabtag)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Scans every tab list for a section with the given id and returns the key of the first tab
     * holding it, or null. Every entity is cast to ForumSection, so the lists are expected to hold
     * only sections.
     */
    private String getForumModuleById(String id) {
        for (String key : tabViewListMap.keySet()) {
            List<Entity> entityList = tabViewListMap.get(key);
            for (Entity entity : entityList) {
                ForumSection forumSection = (ForumSection) entity;
                if (id.equals(forumSection.getId())) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Maps a displayed tab label to a tab key by checking which type's display name contains the
     * label, taking the first match in the order of getForumModuleTabs. Labels that match nothing
     * become the collected tab.
     */
    private String getPagerType(CharSequence charSequence) {
        List<String> types = ForumModuleUtils.getForumModuleTabs();
        for (String type : types) {
            String typeName = ForumModuleUtils.getForumModuleTypeName(type);
            if (typeName.contains(charSequence)) {
                return type;
            }
        }
        return MODULE_TYPE_MARKUPMODULE;
    }

    /**
     * Opens the recommend page from a string resource in the app's web activity; used by tab
     * selection and by the login result.
     */
    private void gotoWebViewForRecommend() {
        final String url = mContext.getString(R.string.forumview_recommend_tag_url);
        ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.RALVONEX);
    }

    private void hideMarkupModuleView() {
        setMarkupModuleViewVisiblity(false);
    }

    /**
     * The configuration must be set before initContentView, because adapters, the markup view and
     * the load tasks all read it. isInit turns true only after every tab is built.
     */
    private void init(Context context) {
        mContext = context;
        mConfiguration = ApplicationController.getConfiguration(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.view_forumview_root, this);
        initContentView(view);
        isInit = true;
    }

    /**
     * Builds one view and one adapter per tab label. City, travel, tech, profession and campus use
     * an expandable list: city gets CitySortAdapter with a group click listener, the others
     * ForumModuleGroupAdapter. The collected tab gets a MarkupModuleView and no adapter. Any other
     * type gets a flat ForumModuleAdapter. Each view is tagged with its key and stored in
     * mViewList in label order.
     */
    private void initListView(CharSequence[] charSequences) {
        final Context context = mContext;
        mViewList.clear();
        CitySortAdapter citySortAdapter = null;
        for (CharSequence charSequence : charSequences) {
            String pagerType = getPagerType(charSequence);
            List<Entity> list = new ArrayList<>();
            // The list is put in the map before the adapter is created, so the adapter is built
            // over the same list object that later loads refill.
            tabViewListMap.put(pagerType, list);
            View view;
            Object adapter = null;
            if ("travel".equals(pagerType)
                    || "tech".equals(pagerType)
                    || "profession".equals(pagerType)
                    || "campus".equals(pagerType)
                    || "city".equals(pagerType)) {
                view = View.inflate(context, R.layout.forum_exp_pulltorefreshlistview, null);
                if ("city".equals(pagerType)) {
                    citySortAdapter = new CitySortAdapter(context, tabViewListMap.get(pagerType), mCollectedCategory, this, this, mConfiguration);
                    adapter = citySortAdapter;
                    citySortAdapter.setListType(pagerType);
                    PullToRefreshAdapterViewBase listView = (PullToRefreshListView) view;
                    listView.setAdapter(citySortAdapter);
                    listView.setGroupIndicator(null);
                    listView.setOnGroupClickListener(this);
                } else {
                    ForumModuleGroupAdapter moduleGroupAdapter = new ForumModuleGroupAdapter(context, tabViewListMap.get(pagerType), mCollectedCategory, this);
                    adapter = moduleGroupAdapter;
                    moduleGroupAdapter.setListType(pagerType);
                    PullToRefreshAdapterViewBase listView = (PullToRefreshListView) view;
                    listView.setAdapter(moduleGroupAdapter);
                    listView.setGroupIndicator(null);
                }
            } else if (MODULE_TYPE_MARKUPMODULE.equals(pagerType)) {
                markView = new MarkupModuleView(mContext, this);
                markView.init(mCollectedCategory, this);
                markView.setTag(MODULE_TYPE_MARKUPMODULE);
                view = markView;
            } else {
                view = View.inflate(context, R.layout.forum_pulltorefreshlistview, null);
                ForumModuleAdapter moduleAdapter = new ForumModuleAdapter(context, tabViewListMap.get(pagerType), mCollectedCategory, this, false);
                adapter = moduleAdapter;
                ((PullToRefreshListView) view).setAdapter(moduleAdapter);
            }

            // Only list tabs get the refresh listener, click listeners and footer spacer; the
            // markup view handles its own input.
            if (view instanceof PullToRefreshListView) {
                initListViewData((PullToRefreshListView) view);
            }
            view.setTag(pagerType);
            tabViewAdapterMap.put(pagerType, adapter);
            mViewList.add(view);
        }
        // The city adapter's map update runs once, after all tabs exist, and only when a city tab
        // was built.
        if (citySortAdapter != null) {
            citySortAdapter.updateBaiduMap();
        }
    }

    /**
     * Configures one tab list: pull-down refresh only, item and child click routed to this view,
     * and a blank footer of IMAGE_SPACE_IN_DP.
     */
    private void initListViewData(final PullToRefreshListView listView) {
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnChildClickListener(this);
        // The spacer footer has no data item, so its clicks reach onItemClick as a null item and
        // are ignored there.
        View footerView = new View(mContext);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ContextUtils.dip2px(mContext, IMAGE_SPACE_IN_DP)));
        listView.getRefreshableView().addFooterView(footerView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull indicator is closed at once and the reload runs in the background
                // through loadList; completion or cancel of that task also stops the current
                // list's indicator.
                listView.onRefreshComplete();
                String tagName = getCurPagerTab();
                // For the city tab, the adapter's map update runs before the list reload.
                if (tagName.equals("city")) {
                    ((CitySortAdapter) tabViewAdapterMap.get("city")).updateBaiduMap();
                }
                loadList(tagName);
            }
        });
    }


    /**
     * mMainView must be set and mViewList filled before this runs, since loadContent copies the
     * tab views into the flipper.
     */
    private void initViewPager() {
        mViewFlipper = (ViewFlipper) mMainView.findViewById(R.id.pager_content);
        mViewFlipper.setDisplayedChild(0);
        loadContent();
    }

    /**
     * Clears the cache color hint and divider so that the new background shows through while
     * scrolling and no divider line is drawn.
     */
    private void listViewNightModeChanged(PullToRefreshListView listView, int backgroundColor) {
        listView.setNightModeChanged();
        listView.getRefreshableView().setBackgroundColor(backgroundColor);
        listView.getRefreshableView().setCacheColorHint(0);
        listView.getRefreshableView().setDivider(null);
    }

    /**
     * Starts the ad request for the fixed list of positions; results arrive on
     * cyAdvertisementCallBack.
     */
    private void loadAd() {
        final LoadCyAdvertisementTask task = new LoadCyAdvertisementTask(mContext, cyAdvertisementCallBack, "forum_origin", new int[]{
                10030132,
                10030133,
                10030134,
                10030135,
                10030136,
        });
        task.execute();
    }

    /**
     * Starts one independent load task per tab key; tasks can finish in any order.
     */
    private void loadAllList() {
        List<String> types = ForumModuleUtils.getForumModuleTabs();
        for (String tabKey : types) {
            loadList(tabKey);
        }
    }

    /**
     * Re-adds the tab views in mViewList order, keeping flipper indexes aligned with
     * getDisplayIndex.
     */
    private void loadContent() {
        mViewFlipper.removeAllViews();
        for (View view : mViewList) {
            mViewFlipper.addView(view);
        }
    }

    /**
     * Always marks the task as a refresh, so a failed load with an empty tab shows the server
     * error in onGetAsyncLoadDataCompleted.
     */
    private void loadList(String type) {
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(mContext, mConfiguration, this, new TaskData(KEY_LOAD, type, true));
        loadDataAsyncTask.execute();
    }

    /**
     * Refreshes one tab by key. For grouped tabs it also expands the first group, and for the city
     * tab the first two groups when there is more than one group and a GPS city module exists; for
     * example, 3 groups with a GPS module expand groups 0 and 1. The collected key re-inits the
     * markup view, and any other key notifies the flat adapter if one exists.
     */
    private void notifyDataChanged(String dataTabKey) {

        if ("city".equals(dataTabKey)) {
            CitySortAdapter citySortAdapter = (CitySortAdapter) tabViewAdapterMap.get(dataTabKey);
            citySortAdapter.notifyDataSetChanged();
            // The city refresh also rebuilds the markup view from the collected list.
            markView.init(mCollectedCategory, this);
            int groupcount = citySortAdapter.getGroupCount();

            int tabIndex = getDisplayIndex("city");
            PullToRefreshListView pullListView = (PullToRefreshListView) mViewList.get(tabIndex);
            if (groupcount > 0) {
                int num;
                if (groupcount > 1 && citySortAdapter.getGPSCityForumModule() != null) {
                    num = 2;
                } else {
                    num = 1;
                }

                for (int i = 0; i < num; i++) {
                    ((ExpandableListView) pullListView.getRefreshableView()).expandGroup(i);
                }
            }
        } else if (MODULE_TYPE_MARKUPMODULE.equals(dataTabKey)) {
            updateMarkupModuleView();
        } else if ("travel".equals(dataTabKey)
                || "tech".equals(dataTabKey)
                || "profession".equals(dataTabKey)
                || "campus".equals(dataTabKey)) {

            ForumModuleGroupAdapter adapter = (ForumModuleGroupAdapter) tabViewAdapterMap.get(dataTabKey);
            adapter.notifyDataSetChanged();
            int tabIndex = getDisplayIndex(dataTabKey);
            int groupcount = ((ForumModuleGroupAdapter) tabViewAdapterMap.get(dataTabKey)).getGroupCount();
            PullToRefreshListView pullListView = (PullToRefreshListView) mViewList.get(tabIndex);
            if (groupcount > 0) {
                ((ExpandableListView) pullListView.getRefreshableView()).expandGroup(0);
            }
        } else {
            // Keys without a flat adapter, such as the collected key or null, give null here and
            // are skipped.
            ForumModuleAdapter adapter = (ForumModuleAdapter) tabViewAdapterMap.get(dataTabKey);
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies the theme background to every list tab, passes the change to the markup view, and
     * then refreshes each tab so its rows pick up the new colors.
     */
    private void onListViewsNightModeChanged() {
        final int backgroundColor = StyleUtils.getAppBackgroundColor(mContext);
        for (int i = 0; i < mViewList.size(); i++) {
            View view = mViewList.get(i);
            if (view instanceof PullToRefreshListView) {
                listViewNightModeChanged((PullToRefreshListView) view, backgroundColor);
            } else if (view instanceof MarkupModuleView) {
                ((MarkupModuleView) view).onNightModeChanged();
            }
            String tag = (String) view.getTag();
            notifyDataChanged(tag);
        }
    }

    /**
     * Reads back what onSaveInstanceState stored. When tab data is present, it merges that data
     * into tabViewListMap, refreshes every tab and returns true. Only when it is absent does it
     * append the saved collected list to mCollectedCategory and return false.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {

        mCollectedChanged = savedInstanceState.getBoolean("instance_state");
        mEmptyViewHelper.restoreInstanceState(savedInstanceState);

        HashMap<String, List<Entity>> data = (HashMap<String, List<Entity>>) savedInstanceState.getSerializable("instance_data");

        if (data != null) {
            tabViewListMap.putAll(data);
            for (String key : tabViewListMap.keySet()) {
                notifyDataChanged(key);
            }
            return true;
        }

        List<Entity> local = (List<Entity>) savedInstanceState.getSerializable("instance_data2");
        if (tabViewListMap != null) {
            mCollectedCategory.addAll(local);
        }
        return false;
    }

    /**
     * Sets each section's collected flag from membership in mCollectedCategory. It locks on the
     * tab list because onAsyncLoadUpdateDataProcess refills the same list object under the same
     * lock.
     */
    private void setMarkUpForumModule(String key) {
        if (tabViewListMap.get(key) != null) {
            List<Entity> list = tabViewListMap.get(key);
            synchronized (list) {
                for (Entity entity : list) {
                    ForumSection forum = (ForumSection) entity;
                    if (mCollectedCategory.size() > 0 && mCollectedCategory.contains(forum)) {
                        forum.setCollected(true);
                    } else {
                        forum.setCollected(false);
                    }
                }

            }
        }
    }

    /**
     * Recomputes the collected flags of every tab and refreshes it; onResume uses this after
     * logout, once the collected list has been cleared.
     */
    private void setMarkUpForumModuleAndRefresh() {
        List<String> types = ForumModuleUtils.getForumModuleTabs();
        for (String key : types) {
            setMarkUpForumModule(key);
            notifyDataChanged(key);
        }
    }

    /**
     * Changes only the tab button and the flag. The flipper's current child stays the same, so
     * callers that hide the tab also move the selection themselves.
     */
    private void setMarkupModuleViewVisiblity(boolean visibility) {
        mTabGroupView.setForumButtonVisibility(MODULE_TYPE_MARKUPMODULE, visibility ? View.VISIBLE : View.GONE);
        mShowMarkupModuleView = visibility;
    }

    private void showCollectedView() {
        if (mShowMarkupModuleView) {
            notifyDataChanged(MODULE_TYPE_MARKUPMODULE);
        }
    }

    private void showMarkupModuleView() {
        setMarkupModuleViewVisiblity(true);
    }

    /**
     * The prompt is shown only when the parent and the user both see the view and a collected list
     * was found, and only for a logged-in user.
     */
    private void toast2OpenNotify() {
        if (parentVisible && userVisible && haveMsg) {
            User user = LoginUserManager.getLoginUser(mConfiguration);
            if (user != null) {
                OpenNotifyUtils.getInstance().toast2Open(getContext(), user.getLoginId(), 2);
            }
        }
    }

    /**
     * Skipped while the collected tab is hidden, so logged-out users get no rebuild of the markup
     * view.
     */
    private void updateMarkupModuleView() {
        if (mShowMarkupModuleView) {
            markView.init(mCollectedCategory, this);
        }
    }

    /**
     * Scroll events from the tab group are ignored.
     */
    @Override
    public void onScroll(int upOrDown, int topDistance) {

    }

    /**
     * Looks up the empty view, main area and tab strip, then builds the tabs from the tab strip
     * labels. The empty-view refresh button restarts a full first-time load without cache.
     * onNightModeChanged runs last, because it needs the lists, the tab strip and the main view.
     */
    protected void initContentView(View rootView) {
        mEmptyView = rootView.findViewById(android.R.id.empty);
        mMainView = rootView.findViewById(R.id.main);
        mTabGroupView = (ForumTabScrollView) rootView.findViewById(R.id.button_group);
        mTabGroupView.setForumButtonSelectedListener(this);

        // 按标签初始化各页面
        initListView(mTabGroupView.getGroupValue());
        // 初始化并绑定.
        initViewPager();

        mEmptyViewHelper = new EmptyViewHelper(mContext, mEmptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mRefreshButton = (Button) mEmptyView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true, true);
            }

        });

        onNightModeChanged();
    }

    /**
     * Loads the collected sections for the logged-in user. In the background it publishes the
     * cached list and then the server list, writing the server list back to the cache. Progress
     * replaces mCollectedCategory when the list differs. On completion, loadAlllist starts every
     * tab load; otherwise every tab is only refreshed. Callers start it only when isLogined is
     * true, so the user read in the background is expected to be present.
     */
    public void loadCollectedForumModules(final boolean loadAlllist, final boolean refresh) {
        new LoadDataAsyncTaskEx(mContext, mConfiguration, new AsyncLoadDataListenerEx() {

            @Override
            public void onAsyncLoadUpdateDataProcess(Object object, Object... objects) {
                // Only objects[1] is read; objects[0] is just whatever the background step passed
                // first.
                List<Entity> local = (List<Entity>) objects[1];
                if (!ListUtils.checkEntityListEqual(mCollectedCategory, local)) {
                    mCollectedCategory.clear();
                    mCollectedCategory.addAll(local);
                    // When tabs are not about to be reloaded, the collected flags are set on the
                    // lists already loaded, and ads are requested again so rows are rebuilt.
                    if (!loadAlllist) {
                        List<String> types = ForumModuleUtils.getForumModuleTabs();
                        for (String key : types) {
                            setMarkUpForumModule(key);
                        }

                        loadAd();
                    }
                }
                showCollectedView();
            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object object) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                // The cache key includes the login id, so each user has a separate cached
                // collected list.
                final String cacheKey = "ForumTabFragment_data_" + MODULE_TYPE_MARKUPMODULE + "_" + user.getLoginId();
                EntityCacheject entittyCache = CacheDataManager.getDataFromCache(mContext, cacheKey);
                if (entittyCache != null && entittyCache.getCacheData() != null) {
                    final List<Entity> list = (List<Entity>) entittyCache.getCacheData();
                    if (list != null && list.size() > 0) {
                        haveMsg = true;
                        loadDataAsyncTask.publishProcessData(MODULE_TYPE_MARKUPMODULE, list);
                    }
                }

                ClientRecvObject clientRecvObject = MarkConnector.getCollectModuleList(mContext, user);

                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    final List<Entity> list = (List<Entity>) clientRecvObject.getClientData();
                    if (list != null) {
                        loadDataAsyncTask.publishProcessData(mCollectedCategory, list);
                        // The cache write runs on its own thread so the background step can return
                        // without waiting for it.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                CacheDataManager.setDataToCache(mContext, cacheKey, (Serializable) list);
                            }
                        }).start();
                        haveMsg = true;
                    }
                }
                return clientRecvObject;
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object object, Object result) {
                // The notification prompt is considered only after a collected list was seen in
                // the cache or from the server.
                if (haveMsg) {
                    toast2OpenNotify();
                }
                if (loadAlllist) {
                    loadAllList();
                } else {
                    List<String> types = ForumModuleUtils.getForumModuleTabs();
                    for (String key : types) {
                        notifyDataChanged(key);
                    }
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object object) {

            }

        }, new TaskData(KEY_LOAD, null, false), null).execute();
    }

    /**
     * With isInit set, it loads the tabs when online. Offline, it still loads when the public tab
     * has cached data, and otherwise swaps the tabs for the no-network empty view. Without isInit,
     * it only reloads the collected list, and only when online and logged in; the reload is forced
     * once after a login change.
     */
    public void loadData(boolean isInit, boolean useCache) {
        if (isInit) {
            if (ContextUtils.checkNetworkConnection(getContext())) {
                loadForums(useCache);
                mTabGroupView.setVisibility(View.VISIBLE);
                mViewFlipper.setVisibility(VISIBLE);
                mEmptyView.setVisibility(GONE);
                mEmptyViewHelper.setNoNetworkEmptyView(false);
            } else {
                // A cached public tab is taken as the sign that cached tab data exists for offline
                // display.
                EntityCacheject allListCache = CacheDataManager.getDataFromCache(mContext, "ForumTabFragment_data_public");
                boolean hasCache = false;
                if (allListCache != null && allListCache.getCacheData() != null) {
                    hasCache = true;
                }
                if (hasCache) {
                    loadForums(useCache);
                } else if (isInit) {
                    mTabGroupView.setVisibility(View.GONE);
                    mViewFlipper.setVisibility(GONE);
                    mEmptyView.setVisibility(VISIBLE);
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                    ContextUtils.showToast(getContext(), R.string.noconnectionremind);
                }
            }
        } else {
            if (ContextUtils.checkNetworkConnection(getContext()) && LoginUserManager.isLogined(mConfiguration)) {
                if (loginChangedStatus) {
                    loadCollectedForumModules(false, true);
                    loginChangedStatus = false;
                } else {
                    loadCollectedForumModules(false, false);
                }
            }
        }
    }

    /**
     * Logged-in users load the collected list first and then all tabs from its completion, so
     * stars are correct when lists arrive; useCache only sets the refresh argument. Logged-out
     * users load the tabs directly.
     */
    public void loadForums(boolean useCache) {
        if (LoginUserManager.isLogined(mConfiguration)) {
            if (useCache) {
                loadCollectedForumModules(true, false);
            } else {
                loadCollectedForumModules(true, true);
            }
        } else {
            loadAllList();
        }
    }

    /**
     * Request code 102 is the one passed to the login activity from the recommend tab; a
     * successful login then opens the recommend page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 102:
                    gotoWebViewForRecommend();
                    break;
            }
        }
    }

    /**
     * Handles a published pair for a tab load: result[0] is the target list and result[1] the new
     * data. The data is copied only when result[0] is the very list object now stored for that
     * tab, and each section's collected flag is then set. Because cached and server data can both
     * be published for one load, the last tab can trigger loadAd twice.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object object, Object... result) {
        TaskData taskData = (TaskData) object;
        String type = null;
        if (taskData.getType() == KEY_LOAD) {
            type = (String) taskData.getObjectData();
        }
        List<Entity> entitys = (List<Entity>) result[0];
        List<Entity> newList = (List<Entity>) result[1];

        if (entitys == tabViewListMap.get(type) && entitys != null) {
            List<Entity> list = tabViewListMap.get(type);
            synchronized (list) {
                tabViewListMap.get(type).clear();
                tabViewListMap.get(type).addAll(newList);

                for (Entity entity : list) {
                    ForumSection forum = (ForumSection) entity;

                    if (mCollectedCategory.size() > 0 && mCollectedCategory.contains(forum)) {
                        forum.setCollected(true);
                    } else {
                        forum.setCollected(false);
                    }
                }
            }

        }
        if (tabViewListMap.get(type) != null) {
            notifyDataChanged(type);
        }

        // 最后一个板块加载后再加载广告
        if (tabViewListMap.get(type) != null) {
            // Ads are requested only after the tab named by getLastForumModule publishes data,
            // since the callback needs the lists to locate each ad's tab.
            if (type.equals(ForumModuleUtils.getLastForumModule())) {
                loadAd();
            }
        }
    }

    /**
     * Shows the tab whose key arrives as preListType; currentListType is used only for the
     * statistics event. The recommend tab never becomes a flipper child: it opens the recommend
     * page, or the login screen with request code 102 when logged out.
     */
    @Override
    public void onButtonSelected(View preSelectedView, View currentSelectedView, String preListType
            , String currentListType) {
        if (mViewFlipper != null) {
            if ("recommend".equals(preListType)) {
                if (LoginUserManager.isLogined(mConfiguration)) {
                    gotoWebViewForRecommend();
                } else {
                    ActivityBuilder.showLoginActivityForResult((Activity) mContext, 2, 102);
                }
            } else {
                mViewFlipper.setDisplayedChild(getDisplayIndex(preListType));
                this.preListType = preListType;
            }

            final String event = mContext.getString(R.string.stat_forum_tab, currentListType);
            UserEventStatistics.stateForumEvent(mContext, event);
        }
    }

    /**
     * The child row's tag is taken as the tab key to find the adapter, which must be expandable.
     * It returns true so the list does no further handling of the click.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        String tag = (String) v.getTag();
        BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) tabViewAdapterMap.get(tag);
        ForumModule module = (ForumModule) adapter.getChild(groupPosition, childPosition);
        ActivityBuilder.showForumModuleActivity((Activity) mContext, module);

        UserEventStatistics.stateForumEvent(mContext, module.getChannelName() + "-" + module.getName());

        return true;
    }

    /**
     * Only change id 1 is handled. Tabs are refreshed on the UI thread because the event may
     * arrive on another thread; this needs an Activity context.
     */
    @Override
    public void onDataChanged(int resId) {
        if (resId == 1) {
            if (tabViewAdapterMap.size() > 0) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String key : tabViewAdapterMap.keySet()) {
                            notifyDataChanged(key);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs in the background for one tab. It publishes the cached list first if it is not empty.
     * The server is asked only when no fetch time is cached, the time is more than seven days old,
     * or no list is cached. For example, a cached list fetched 3 days ago means no request and a
     * success result, while 9 days means a new request. A non-empty server list is published and
     * cached along with the current time.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object object) {
        TaskData taskData = (TaskData) object;
        String type = (String) taskData.getObjectData();
        User user = LoginUserManager.getLoginUser(mConfiguration);
        boolean useDataInLocal = false;
        EntityCacheject localTimeEntity = null;
        EntityCacheject serverTimeEntity = null;
        ArrayList<Entity> localNewList = null;
        // Two cache entries per tab: the "_data_" key holds the list, and the other holds the Date
        // of the last server fetch.
        localTimeEntity = CacheDataManager.getDataFromCache(mContext, "ForumTabFragment_data_" + type);
        if (localTimeEntity != null && localTimeEntity.getCacheData() != null) {
            localNewList = (ArrayList<Entity>) localTimeEntity.getCacheData();
        }
        if (localNewList != null && localNewList.size() > 0) {
            useDataInLocal = true;
            loadDataAsyncTask.publishProcessData(tabViewListMap.get(type), localNewList);
        }
        serverTimeEntity = CacheDataManager.getDataFromCache(mContext, "ForumTabFragment_" + type);
        boolean useServerList = false;
        if (serverTimeEntity == null || serverTimeEntity.getCacheData() == null) {
            useServerList = true;
        } else if (DateUtils.checkExpireByDay((Date) serverTimeEntity.getCacheData(), 7)) {
            useServerList = true;
        }
        boolean needLoadList = false;
        if (useServerList) {
            needLoadList = true;
        } else if (!useDataInLocal) {
            needLoadList = true;
        }
        ClientRecvObject clientObject = null;
        if (needLoadList) {
            if ("travel".equals(type)) {
                clientObject = QingConnecor.getLeftTravelNavByTopLevel(mContext);
            } else if ("city".equals(type)) {
                clientObject = QingConnecor.getLeftAreaForumById(mContext, user);
            } else if ("recommend".equals(type)) {
                // The recommend tab makes no request and uses the shared success object, so the
                // tab is not reported as failing.
                clientObject = ClientRecvObject.clientRecvObjectSuccessed;
            } else if ("service".equals(type)) {
                clientObject = QingConnecor.getServiceModule(mContext);
            } else {
                clientObject = QingConnecor.getChannelModuleList(mContext, type);
            }
            if (clientObject != null && clientObject.isSuccess()) {
                ArrayList<Entity> newList = (ArrayList<Entity>) clientObject.getClientData();
                // An empty or missing server list leaves both cache entries unchanged, so the next
                // load asks the server again.
                if (newList != null && newList.size() > 0) {
                    loadDataAsyncTask.publishProcessData(tabViewListMap.get(type), newList);
                    CacheDataManager.setDataToCache(mContext, "ForumTabFragment_" + type, new Date());
                    CacheDataManager.setDataToCache(mContext, "ForumTabFragment_data_" + type, newList);
                }
            }
        } else {
            clientObject = ClientRecvObject.clientRecvObjectSuccessed;
        }
        return clientObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {
        // Only the list on display has its indicator stopped, whichever tab's task ended.
        if (getCurListView() != null) {
            getCurListView().OnRefreshSuccess();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object object, Object result) {
        // The refresh indicator on the current tab is cleared before the outcome is checked.
        if (getCurListView() != null) {
            getCurListView().OnRefreshSuccess();
        }

        TaskData taskData = (TaskData) object;
        String type = (String) taskData.getObjectData();

        final ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        // 如果没有数据并且刷新不成功的情况下，才会tost
        if ((clientRecvObject == null || !clientRecvObject.isSuccess()) && tabViewListMap.get(type) != null && tabViewListMap.get(type).size() == 0) {
            if (taskData.isRefresh() && mContext != null) {
                ClientMessageUtils.showErrorMessage((Activity) mContext, clientRecvObject);
            }
            // 没有网络的情况
            if (!ContextUtils.checkNetworkConnection(getContext())) {
                mEmptyViewHelper.setNoNetworkEmptyView(true);
            } else {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                mEmptyViewHelper.setErrorEmptyView();
            }
        }
    }

    /**
     * Group 0 of the city tab opens the GPS city module when one exists. It returns false so the
     * list still expands or collapses the group.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        String pagetag = (String) v.getTag();
        if ("city".equals(pagetag)) {
            CitySortAdapter citySortAdapter = (CitySortAdapter) tabViewAdapterMap.get("city");
            if (groupPosition == 0) {
                ForumModule forumModule = citySortAdapter.getGPSCityForumModule();
                if (forumModule != null) {
                    ActivityBuilder.showForumModuleActivity((Activity) mContext, forumModule);
                    UserEventStatistics.stateForumEvent(mContext, forumModule.getChannelName() + "-" + forumModule.getName());
                }
            }
        }
        return false;
    }

    /**
     * Items may be sections or ModuleEntityObject wrappers and are unwrapped before the section
     * screen opens; null items, such as the footer spacer, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        ForumModule forum = null;
        if (object == null) {
            return;
        } else if (object instanceof ModuleEntityObject) {
            ModuleEntityObject temp = (ModuleEntityObject) object;
            forum = (ForumModule) temp.getEntity();
        } else {
            forum = (ForumModule) object;
        }
        ActivityBuilder.showForumModuleActivity((Activity) mContext, forum);
        UserEventStatistics.stateForumEvent(mContext, forum.getChannelName() + "-" + forum.getName());

    }

    /**
     * Ads are cleared, and the collected list is reloaded on the next loadData without isInit.
     */
    @Override
    public void onLoginStatusChanged() {
        adMap.clear();
        loginChangedStatus = true;
    }

    /**
     * Requires a login and a network connection, and starts nothing while a mark request is
     * running. The toast and the background step both decide between mark and unmark by whether
     * the module is already in mCollectedCategory.
     */
    @Override
    public void onMarkModule(ForumModule module) {
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity((Activity) mContext, 2);
            return;
        }

        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, R.string.noconnection);
            return;
        }

        if (!mIsMarkRunning) {
            mIsMarkRunning = true;
            if (mCollectedCategory.contains(module)) {
                ContextUtils.showToast(mContext, R.string.unmarking);
            } else {
                ContextUtils.showToast(mContext, R.string.marking);
            }
            LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(mContext, mConfiguration, markUpAsyncLoadDataListenerEx, new TaskData(KEY_MARK, module));
            loadDataAsyncTask.execute();

            final String stateId = mContext.getString(R.string.stat_forum_mark, module.getName());
            UserEventStatistics.stateForumEvent(mContext, stateId);
        }
    }

    /**
     * Mark/unmark task listener. The background step calls the server, progress updates
     * mCollectedCategory, and completion caches the list or reports the failure. A task with a
     * null module comes from onResume and adds the default section.
     */
    AsyncLoadDataListenerEx markUpAsyncLoadDataListenerEx = new AsyncLoadDataListenerEx() {
        public void onGetAsyncLoadDataCanceled(Object object) {
            TaskData taskData = (TaskData) object;
            if (taskData.getType() == KEY_MARK) {
                mIsMarkRunning = false;
            }
        }

        public void onAsyncLoadUpdateDataProcess(Object object, Object... result) {
            TaskData taskData = (TaskData) object;
            mCollectedChanged = true;
            ForumModule curModule = null;
            curModule = (ForumModule) taskData.getObjectData();

            Object object1 = result[0];
            // The string is the action that succeeded. A mark puts the module at the front of the
            // collected list, an unmark removes it, and both post RefreshPreferViewEvent. A null
            // module instead reloads the whole collected list from the server.
            if (object1 != null && object1 instanceof String && curModule != null) {
                int key = Integer.parseInt((String) object1);
                if (KEY_MARK == key) {
                    if (mCollectedCategory.size() == 0) {
                        mCollectedCategory.add(curModule);
                    } else {
                        mCollectedCategory.add(0, curModule);
                    }

                    EventBus.getDefault().post(new RefreshPreferViewEvent());
                } else if (KEY_UNMARK == key) {
                    mCollectedCategory.remove(curModule);
                    EventBus.getDefault().post(new RefreshPreferViewEvent());
                }
            } else if (curModule == null) {
                loadCollectedForumModules(false, true);
            }

            // Refreshes the tab on display, then the other side: from the collected tab every
            // section tab is refreshed so stars update, otherwise the collected tab is.
            String curKey = getCurPagerTab();
            notifyDataChanged(curKey);

            if (curKey.equals(MODULE_TYPE_MARKUPMODULE)) {
                List<String> forumModuleTabs = ForumModuleUtils.getForumModuleTabs();
                for (String item : forumModuleTabs) {
                    notifyDataChanged(item);
                }
            } else {
                if (mShowMarkupModuleView) {
                    notifyDataChanged(MODULE_TYPE_MARKUPMODULE);
                } else {
                    showCollectedView();
                }
            }
        }

        @Override
        public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object object) {
            TaskData taskData = (TaskData) object;
            ForumModule forumModule = (ForumModule) taskData.getObjectData();

            User user = LoginUserManager.getLoginUser(mConfiguration);
            ClientRecvObject recvObject = null;
            // The choice between quit and add uses current membership, read at the time the
            // background step runs.
            if (mCollectedCategory.contains(forumModule)) {
                recvObject = MicrobbsConnector.quitMicrobbs(mContext, forumModule.getId(), user);
                if (recvObject != null && recvObject.isSuccess()) {
                    loadDataAsyncTask.publishProcessData(String.valueOf(KEY_UNMARK), forumModule);
                }
            } else {
                // A null module, from onResume's default mark, is sent as the fixed id "lookout".
                String forumId = forumModule == null ? "lookout" : forumModule.getId();
                recvObject = MicrobbsConnector.addMicrobbs(mContext, forumId, user);
                if (recvObject != null && recvObject.isSuccess()) {
                    loadDataAsyncTask.publishProcessData(String.valueOf(KEY_MARK), forumModule);
                }
            }
            return recvObject;
        }

        public void onGetAsyncLoadDataCompleted(Object object, Object result) {
            final TaskData taskData = (TaskData) object;
            final ClientRecvObject clientObject = (ClientRecvObject) result;
            // Builds the per-user cache key, which requires a logged-in user at completion time.
            final String markCacheKey = "ForumTabFragment_data_" + MODULE_TYPE_MARKUPMODULE + "_" + LoginUserManager.getLoginUser(mConfiguration).getLoginId();
            final ForumModule module = (ForumModule) taskData.getObjectData();

            if (clientObject != null && clientObject.isSuccess()) {
                // After a successful default mark, the user's "markdefault" setting is saved as
                // true, so onResume stops starting that task.
                if (module == null) {
                    UserConfigurationUtils.saveConfig(getContext(), LoginUserManager.getLoginedUserId(mConfiguration) + "_markdefault", Boolean.toString(true));
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CacheDataManager.setDataToCache(mContext, markCacheKey, (Serializable) mCollectedCategory);
                    }
                }).start();
            } else {
                // After a failure, the toast depends on membership: unmark failed, the over-limit
                // message when the server message contains the fixed phrase, or a general mark
                // failure.
                if (mCollectedCategory.contains(module)) {
                    ContextUtils.showToast(mContext, R.string.unmarkfailed);
                } else if (module != null) {
                    if (clientObject != null) {
                        if (!TextUtils.isEmpty(clientObject.getMessage()) && clientObject.getMessage().contains("超过30个！")) {
                            ContextUtils.showToast(mContext, R.string.markfailed_over);
                        } else {
                            ContextUtils.showToast(mContext, R.string.markfailed);
                        }
                    } else {
                        ClientMessageUtils.showErrorMessage((Activity) mContext, clientObject);
                    }
                }
            }

            // Reset on every completion path so the next mark can start.
            mIsMarkRunning = false;
        }
    };

    /**
     * Rethemes the tabs, the tab strip, the main background and the empty view;
     * onListViewsNightModeChanged also refreshes every tab's rows.
     */
    public void onNightModeChanged() {
        onListViewsNightModeChanged();
        mTabGroupView.onNightModeChanged();
        final int backgroundResId = StyleUtils.getAppBackgroundColor(mContext);
        mMainView.setBackgroundColor(backgroundResId);
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    /**
     * Does nothing until the flipper exists. For a logged-in user whose default mark is not yet
     * done, it starts that mark task. It then loads data; on the first run it picks the starting
     * tab, and afterwards it shows or hides the collected tab according to login. After logout it
     * also clears the collected list and resets every section's star.
     */
    public void onResume() {
        if (mViewFlipper != null) {
            if (LoginUserManager.isLogined(mConfiguration)) {
                // The user configuration is loaded with force first, so the default-mark flag
                // reflects the latest saved value.
                UserConfigurationUtils.loadUserConfigForce(getContext(), RalvonexUserConfigurationImpl.class);
                RalvonexUserConfiguration ralvonexUserConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.loadUserConfig(getContext(), RalvonexUserConfigurationImpl.class);
                if (!ralvonexUserConfiguration.isMarkDefault()) {
                    LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(mContext, mConfiguration, markUpAsyncLoadDataListenerEx, new TaskData(KEY_MARK, null));
                    loadDataAsyncTask.execute();
                }
            }
            loadData(isInit, false);

            if (isInit) { // 如果没有登录,则显示公共板块
                if (!LoginUserManager.isLogined(mConfiguration)) { // 没有登录,则隐藏栏目
                    hideMarkupModuleView();
                }
                // The first tab is the collected tab when it is visible, and "public" otherwise;
                // recording it in preListType lets a later logout move away from it.
                String tagName = null;
                if (mShowMarkupModuleView) {
                    tagName = MODULE_TYPE_MARKUPMODULE;
                } else {
                    tagName = "public";
                }
                preListType = tagName;
                isInit = false;
                mTabGroupView.setSelection(tagName);

            } else {
                if (LoginUserManager.isLogined(mConfiguration)) {
                    if (!mShowMarkupModuleView) {
                        showMarkupModuleView();
                    }
                } else {
                    if (mShowMarkupModuleView) {
                        hideMarkupModuleView(); // 退出登录，隐藏栏目
                        if (MODULE_TYPE_MARKUPMODULE.equals(preListType)) {
                            mTabGroupView.setSelection("public");
                        }
                    }
                    // 清除收藏的栏目
                    mCollectedCategory.clear();
                    // 重置收藏栏目的状态
                    setMarkUpForumModuleAndRefresh();
                }
            }
        }
    }

    /**
     * Saves the tab lists, the collected list and the changed flag under the keys
     * restoreInstanceState reads. The cast holds because mCollectedCategory is only ever assigned
     * an ArrayList.
     */
    public void onSaveInstanceState(Bundle outState) {
        mEmptyViewHelper.saveInstanceState(outState);
        outState.putSerializable("instance_data", tabViewListMap);
        outState.putSerializable("instance_data2", (ArrayList<Entity>) mCollectedCategory);
        outState.putBoolean("instance_state", mCollectedChanged);
        outState.putBoolean(FRAGMENT_ADD_KEY, false);
    }

    /**
     * Each visibility change re-checks whether the notification prompt should be shown.
     */
    public void setParentVisible(boolean visible) {
        this.parentVisible = visible;
        toast2OpenNotify();
    }

    /**
     * Ignored while the parent is hidden, so the user flag changes only when the parent is
     * visible.
     */
    public void setUserVisible(boolean visible) {
        if (parentVisible) {
            this.userVisible = visible;
            toast2OpenNotify();
        }
    }

    @Override
    public void showCityForum() {
        notifyDataChanged("city");
    }

    /**
     * Pager adapter over a fixed list of views: pages are the views themselves, moved into and out
     * of the container.
     */
    public static class ForumTabPagerAdapter extends PagerAdapter {
        public List<View> mViewList;

        public ForumTabPagerAdapter(List<View> viewList) {
            mViewList = viewList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Out-of-range positions are ignored rather than raising an error.
            if (position >= 0 && position < mViewList.size()) {
                container.removeView(mViewList.get(position));
            }
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        /**
         * Detaches the view from its current parent first, because a view can have only one
         * parent. That parent must be a ForumViewPager for the cast to work. The view itself is
         * returned as the page object.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position >= 0 && position < mViewList.size()) {
                View view = mViewList.get(position);
                if (view.getParent() != null) {
                    ((ForumViewPager) view.getParent()).removeView(view);
                }
                container.addView(view, 0);
                return mViewList.get(position);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Page objects are the views themselves, so identity comparison matches a page to its
            // view.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }
    }
}
