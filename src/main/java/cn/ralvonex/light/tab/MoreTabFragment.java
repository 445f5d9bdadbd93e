package cn.ralvonex.light.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.FindModule;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.UserInfoDBManager;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.advertisement.AdvertisementManager;
import cn.ralvonex.light.bo.ExpandMoreItem;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.MicrobbsUnReadCount;
import cn.ralvonex.light.bo.MoreItem;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.microbbs.MicroBBSTabActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.FocusModuleHelper;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.profile.NearbyPeopleActivity;
import cn.ralvonex.light.profile.UserTwitterActivity;
import cn.ralvonex.light.ui.AboutActivity;
import cn.ralvonex.light.ui.AccountManagementActivity;
import cn.ralvonex.light.ui.BlogCategoryListActivity;
import cn.ralvonex.light.ui.DailyActivity;
import cn.ralvonex.light.ui.FocusArticle2Activity;
import cn.ralvonex.light.ui.FocusArticleActivity;
import cn.ralvonex.light.ui.HallOfNameActivity;
import cn.ralvonex.light.ui.HotArticleActivity;
import cn.ralvonex.light.ui.MoreActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.CategoryXmlHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.MoreItemGroup;
import cn.ralvonex.light.view.MoreItemView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.google.zxing.client.android.QrCodeCaptureActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 发现页
 */
@SuppressLint("HandlerLeak")
public class MoreTabFragment extends TabFragmentBase implements UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener, AsyncLoadDataListenerEx, EventSimpleListener.OnLoginStatusChangedEventListener {

    private static final int REQUESTCODE_BARCODE = 1159;
    private static final String KEY_FEEDBACK = "feedback"; //反馈
    private static final String KEY_ACCOUNT = "accounts"; //账号
    private static final String KEY_SEARCH = "search"; //搜索
    private static final String KEY_ABOUT = "about"; //关于
    private static final String KEY_HOT = "hot"; //热门文章
    private static final String KEY_FOCUS_ARTICLE = "focus_article";
    private static final String KEY_CLANS = "clans"; //来吧
    private static final String KEY_DAILY = "daily";
    private static final String KEY_HALL_OF_NAME = "hall_of_name"; //名人堂
    private static final String KEY_SCAN = "scan"; //扫一扫
    private static final String KEY_QR = "qrcode"; //二维码
    private static final String KEY_AUTOMATIC = "automatic";
    private static final String KEY_LIVE = "live"; //直播
    private static final String KEY_NEARBY = "nearby"; //附近的人
    private static final String KEY_PRODUCEADVICE = "produceadvice"; //产品建议
    private static final String KEY_APPRECOMMEND = "apprecommend"; //应用推荐
    private static final String KEY_BOOK = "book";
    private static final String KEY_BLOG = "blog"; //天涯博客
    private static final String KEY_TEST_LIVE = "test_live";
    private static final String KEY_MORE = "more";
    private static final String KEY_HUODONG = "huodong";
    private static final int LOADTYPE_ONLY_LOAD_MYMICROBBS = 113;

    private static final String AUTOMATIC_TYPE_HONGBAO = "红包";
    private static final String AUTOMATIC_TYPE_ACTION = "活动分享";
    private static final String AUTOMATIC_TYPE_TOPIC = "话题";
    private static final String AUTOMATIC_TYPE_NOTE = "帖子";
    private static final String AUTOMATIC_TYPE_CATEGORY = "版块";
    private static final String AUTOMATIC_NAME_REWARD = "打赏排行";

    public static final String AUTOMATIC_NAME_ACTPROMOTE = "直播间推广活动";

    private static final String GROUP = "group";
    private static final String GROUP1 = "group1";
    private static final String APPRCM_URL = "http://yy.ralvonex.cn/v/appStand/appRecommend";
    private static final String AUTOMATIC_TYPE_GAME = "专题";
    private ConfigurationEx configuration;
    private View mRoot;
    private MoreTabSearchListener moreTabSearchListener;
    private UpbarView upbarView;
    private Map<String, List<MoreItem>> mMap;
    private Map<String, List<MoreItem>> mAllMap;
    private LinearLayout mItemsWrapper;
    private List<JsonParsable> mAutoModuleData;
    /**
     * 活动
     */
    private List<JsonParsable> mHuoDongModule;
    /**
     * 更多
     */
    private List<JsonParsable> mMoreModule;
    private boolean mIsHaveLive;
    private MoreItem mLiveMoreItem;
    private FindModule mLiveFindModule;
    private MoreItemView mLiveMoreItemView;
    private MoreItemView mClansMoreItem;
    private RalvonexUrlHandler mRalvonexUrlHandler;
    private boolean mIsNewClans;
    private boolean mIsFirstEnterLive;
    private HashMap<String, Integer> mLabelMap;
    private boolean mIsFaXianPage;
    /**
     * 未登录前显示的按钮
     */
    private Button mVisitorLoginBtn;

    @Override
    protected TabEnum getTab() {
        return TabEnum.FOCUS;
    }

    @Override
    protected void resetHeaderBar() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.more_main;
    }

    /**
     * 获取MoreItemGroup中的直播、来吧的MoreItem
     *
     * @param moreItemGroup MoreItemGroup
     */
    private void getClanOrLiveMoreItemView(MoreItemGroup moreItemGroup) {
        if (moreItemGroup != null) {
            List<MoreItemView> moreItemViews = moreItemGroup.getMoreItems();
            for (MoreItemView moreItemView : moreItemViews) {
                String txt = moreItemView.getTitle();
                if (!TextUtils.isEmpty(txt)) {
                    if (txt.equals(getString(R.string.clans))) {
                        mClansMoreItem = moreItemView;
                    }
                    if ("天涯秀场".equals(txt)) {
                        mLiveMoreItemView = moreItemView;
                    }
                }
            }
        }
    }

    private void handleFocusModule(Map<String, List<MoreItem>> map) {
        List<MoreItem> moreItemList = null;
        if (mIsFaXianPage) {
            mIsHaveLive = false;
            moreItemList = map.get("group2");
            List<MoreItem> huodongItemList = map.get("group3");

            List<JsonParsable> data = configuration.getFocusModule();
            mAutoModuleData = new ArrayList<>();
            mHuoDongModule = new ArrayList<>();
            mMoreModule = new ArrayList<>();
            for (JsonParsable jsonBo : data) {
                if (jsonBo instanceof FindModule) {
                    FindModule findModule = (FindModule) jsonBo;
                    if ("活动".equals(findModule.getColumn())) {
                        mHuoDongModule.add(findModule);
                    } else if ("更多".equals(findModule.getColumn())) {
                        mMoreModule.add(findModule);
                    } else if ("天涯秀场".equals(findModule.getName())) {
                        mIsHaveLive = true;
                        mLiveMoreItem = map.get("group").get(0);
                        if (mLiveMoreItem != null) {
                            mLiveFindModule = findModule;
                            setLiveTip(findModule, mLiveMoreItem);
                        }
                    } else {
                        mAutoModuleData.add(findModule);
                    }
                }
            }
            if (!mIsHaveLive) {
                map.remove("group");
            }
            FindModule findModule = new FindModule();
            findModule.setName(getActivity().getString(R.string.more_blog));
            findModule.setType("blog");
            mMoreModule.add(findModule);
            for (int i = 0; i < 3; i++) {
                List<JsonParsable> dataList = null;
                if (i == 0) {
                    dataList = mAutoModuleData;
                }
                if (i == 1) {
                    dataList = mHuoDongModule;
                }
                if (i == 2) {
                    dataList = mMoreModule;
                }
                Collections.sort(dataList, new Comparator<JsonParsable>() {
                    @Override
                    public int compare(JsonParsable first, JsonParsable second) {
                        return ((FindModule) first).compareTo(second);
                    }
                });
            }
            if (huodongItemList != null) {
                if (mHuoDongModule.size() == 0 && mMoreModule.size() == 0) {
                    map.remove(huodongItemList);
                } else {
                    if (mHuoDongModule.size() == 0) {
                        huodongItemList.remove(0);
                    }
                    if (mMoreModule.size() == 0) {
                        huodongItemList.remove(1);
                    }
                }
            }
        }
        if (mAutoModuleData != null) {
            int size = mAutoModuleData.size() - 1;
            List<MoreItem> list = new ArrayList<>();
            for (int i = 0; i <= size; i++) {
                JsonParsable jsonParsable;
                if (mIsFaXianPage) {
                    jsonParsable = mAutoModuleData.get((size - i));
                } else {
                    jsonParsable = mAutoModuleData.get(i);
                }
                if (jsonParsable instanceof FindModule) {
                    FindModule findModule = (FindModule) jsonParsable;
                    ExpandMoreItem expandMoreItem;
                    if ("blog".equals(findModule.getType())) {
                        expandMoreItem = new ExpandMoreItem("blog", findModule.getName(), R.drawable.more_blog,
                                findModule.getType(),
                                findModule);
                        expandMoreItem.setIconFromNet(false);
                    } else {
                        expandMoreItem = new ExpandMoreItem(KEY_AUTOMATIC, findModule.getName(), R.drawable.more_tianyaicon,
                                findModule.getType(), findModule);
                    }
                    expandMoreItem.setColumn(findModule.getColumn());
                    if (AUTOMATIC_TYPE_ACTION.equals(findModule.getType())) {
                        expandMoreItem.setNewAction(true);
                    }
                    if (AUTOMATIC_NAME_REWARD.equals(findModule.getName())) {
                        expandMoreItem.setDrawableResId(R.drawable.more_reward);
                        expandMoreItem.setIconFromNet(false);
                    }
                    if (mIsFaXianPage) {
                        if (moreItemList != null) {
                            moreItemList.add(0, expandMoreItem);
                        }
                    } else {
                        list.add(expandMoreItem);
                    }
                }
            }
            if (!mIsFaXianPage) {
                map.put("group0", list);
            }
        }
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        mRoot = view;
        upbarView = (UpbarView) view.findViewById(R.id.top);
        mVisitorLoginBtn = (Button) view.findViewById(R.id.login_btn);
        mVisitorLoginBtn.setOnClickListener(this);
        upbarView.setUpbarCallbackListener(this);
        mItemsWrapper = (LinearLayout) view.findViewById(R.id.items);
        mItemsWrapper.setFocusableInTouchMode(true);
        if (mMap != null) {
            initialView(mMap);
        }
        onNightModeChanged();
    }

    private void initLabelMap() {
        mLabelMap = new HashMap<>();
        mLabelMap.put(KEY_LIVE, R.string.stat_faxian_live);
        mLabelMap.put(KEY_HOT, R.string.stat_faxian_hot);
        mLabelMap.put(KEY_NEARBY, R.string.stat_faxian_nearby);
        mLabelMap.put(KEY_APPRECOMMEND, R.string.stat_faxian_apprecommend);
        mLabelMap.put(KEY_PRODUCEADVICE, R.string.stat_faxian_produceadvice);
        mLabelMap.put(KEY_FOCUS_ARTICLE, R.string.stat_faxian_focus);
        mLabelMap.put(KEY_CLANS, R.string.stat_faxian_clans);
        mLabelMap.put(KEY_SCAN, R.string.stat_faxian_scan);
        mLabelMap.put(KEY_AUTOMATIC, R.string.stat_faxian_auto);
        mLabelMap.put(KEY_DAILY, R.string.stat_faxian_daily);
        mLabelMap.put(KEY_BLOG, R.string.stat_faxian_blog);
        mLabelMap.put(KEY_SEARCH, R.string.stat_faxian_search);
    }

    @Override
    protected void initialize() {
    }

    private void initialView(Map<String, List<MoreItem>> map) {
        mItemsWrapper.removeAllViews();
        if (LoginUserManager.isLogined(configuration)) {
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                List<MoreItem> moreList = map.get(str);
                if (moreList.size() > 0) {
                    MoreItemGroup moreItemGroup;
                    if ("group3".equals(str)) {
                        moreItemGroup = new MoreItemGroup(getActivity(),
                                moreList, this, 1, R.layout.more_item, false);
                    } else {
                        moreItemGroup = new MoreItemGroup(getActivity(),
                                moreList, this, 1, R.layout.more_item, true);
                    }
                    mItemsWrapper.addView(moreItemGroup);
                }
            }
        } else {
            if (mIsHaveLive) {
                MoreItemGroup hotItemGroup = new MoreItemGroup(getActivity(), map.get(GROUP), this, 1, R.layout.more_item, true);
                mItemsWrapper.addView(hotItemGroup);
            }
            MoreItemGroup normalItemGroup = new MoreItemGroup(getActivity(), map.get(GROUP1), this, 1, R.layout.more_item, false);
            mItemsWrapper.addView(normalItemGroup);
        }
        MoreItemGroup itemGroup = (MoreItemGroup) (mItemsWrapper.getChildAt(0));
        MoreItemGroup itemGroup1 = (MoreItemGroup) (mItemsWrapper.getChildAt(1));
        getClanOrLiveMoreItemView(itemGroup);
        getClanOrLiveMoreItemView(itemGroup1);

        mIsFirstEnterLive = configuration.isFirstEntryLive();
        refreshNewEvents();
    }

    private MicrobbsUnReadCount loadGroupsUnreadCount(User user, LoadDataAsyncTask loadDataAsyncTask) {
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            return null;
        }

        MicrobbsUnReadCount microbbsUnReadCount = null;
        ClientRecvObject result = SecretMicrobbsConnector.getUnReadCount(getActivity(), user);
        if (result != null && result.isSuccess()) {
            microbbsUnReadCount = (MicrobbsUnReadCount) result.getClientData();
        }
        return microbbsUnReadCount;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 102) {
            return;
        }
        if (requestCode == REQUESTCODE_BARCODE) {
            String url = intent.getStringExtra("constant_webview_url");
            mRalvonexUrlHandler.handleUrl(url);
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object dataParameter, Object... result) {
        TaskData taskData = (TaskData) dataParameter;
        Object processData = result[0];
        if (taskData.getType() == LOADTYPE_ONLY_LOAD_MYMICROBBS) {
            MicrobbsUnReadCount microbbsUnReadCount = (MicrobbsUnReadCount) processData;
            if (microbbsUnReadCount != null) {
                mIsNewClans = microbbsUnReadCount.getCount() > 0;
                if (mClansMoreItem != null) {
                    mClansMoreItem.updateMsgImg(mIsNewClans);
                }
                refreshNewEvents();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MoreTabSearchListener) {
            moreTabSearchListener = (MoreTabSearchListener) activity;
        }
    }

    @Override
    public void onClick(View view) {
        final Activity activity = getActivity();
        if (view.getId() == R.id.login_btn) {
            ActivityBuilder.showLoginActivityForResult(this, 2, 102);
        } else {
            Object tagObj = view.getTag();
            if (tagObj instanceof MoreItem) {
                MoreItem moreItem = (MoreItem) tagObj;
                String tagString = moreItem.getKey();
                stateFoundEvent(tagString, moreItem);
                if (!ContextUtils.checkNetworkConnection(activity)) {
                    ContextUtils.showToast(activity, R.string.noconnection);
                    if (!KEY_CLANS.equals(tagString) && !KEY_HOT.equals(tagString) && !KEY_LIVE.equals(tagString)) {
                        return;
                    }
                }
                if (KEY_NEARBY.equals(tagString)) {
                    if (!configuration.isNearyPeopleReminded()) {
                        MessageDialog messageDialog = new MessageDialog(getActivity());
                        messageDialog.setTitle(R.string.get_location);
                        messageDialog.setSubTitle(R.string.get_location_notity);
                        messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == 1) {
                                    configuration.setNearyPeopleReminded(true);
                                    ((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(activity)).setUploadLocation(true);
                                    Intent intent = new Intent(activity, NearbyPeopleActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        messageDialog.show();
                    } else {
                        startActivity(new Intent(activity, NearbyPeopleActivity.class));
                    }
                } else if (KEY_BLOG.equals(tagString)) {
                    startActivity(new Intent(activity, BlogCategoryListActivity.class));
                } else if (KEY_BOOK.equals(tagString)) {
                    ActivityBuilder.showWebActivity(activity,
                            getString(R.string.book_url),
                            WebViewActivity.WebViewEnum.BOOK);
                } else if (KEY_APPRECOMMEND.equals(tagString)) {
                    ActivityBuilder.showWebActivity(activity, APPRCM_URL,
                            WebViewActivity.WebViewEnum.APPRCM);
                } else if (KEY_ACCOUNT.equals(tagString)) {
                    Intent intent = new Intent(getActivity(), AccountManagementActivity.class);
                    startActivityForResult(intent, 102);
                } else if (KEY_ABOUT.equals(tagString)) {
                    Intent aboutIntent = new Intent(activity, AboutActivity.class);
                    startActivity(aboutIntent);
                } else if (KEY_FEEDBACK.equals(tagString)) {
                    ActivityBuilder.showFeedbackActivity(getActivity());
                } else if (KEY_SEARCH.equals(tagString)) {
                    if (moreTabSearchListener != null) {
                        moreTabSearchListener.clickSearch();
                    }
                } else if (KEY_QR.equals(tagString)) {
                    ActivityBuilder.showBarCodeCaptureActivity(this, REQUESTCODE_BARCODE);
                } else if (KEY_PRODUCEADVICE.equals(tagString)) {
                    ForumModule forumModule = new ForumModule();
                    forumModule.setId("797");
                    forumModule.setName("天涯实验场");
                    ActivityBuilder.showForumModuleActivity(activity, forumModule);
                } else if (KEY_HOT.equals(tagString)) {
                    if (configuration.isFocusEnabled()) {
                        Intent managerIntent = new Intent(activity, FocusArticleActivity.class);
                        startActivity(managerIntent);
                    } else {
                        Intent managerIntent = new Intent(activity, HotArticleActivity.class);
                        startActivity(managerIntent);
                    }
                } else if (KEY_FOCUS_ARTICLE.equals(tagString)) {
                    Intent managerIntent = new Intent(activity, FocusArticle2Activity.class);
                    startActivity(managerIntent);
                } else if (KEY_AUTOMATIC.equals(tagString)) {
                    if (tagObj instanceof ExpandMoreItem) {
                        ExpandMoreItem expandMoreItem = (ExpandMoreItem) tagObj;
                        FindModule findModule = expandMoreItem.getFindModule();
                        int statResId = 0;
                        String tipString = expandMoreItem.getText();
                        if (TextUtils.isEmpty(tipString)) {
                            tipString = expandMoreItem.getName();
                        }
                        if (AUTOMATIC_TYPE_HONGBAO.equals(findModule.getType())) {
                            statResId = R.string.stat_faxian_hongbao;
                            UserEventStatistics.stateBaiduEvent(getActivity(), statResId);
                        } else if (!TextUtils.isEmpty(tipString)) {
                            if (AUTOMATIC_TYPE_GAME.equals(findModule.getType())) {
                                statResId = R.string.stat_faxian_game;
                            } else {
                                statResId = R.string.stat_controllable_module;
                            }
                            UserEventStatistics.stateBaiduEvent(getActivity(), getString(statResId, tipString));
                        }
                        if (expandMoreItem.getType().equals(AUTOMATIC_TYPE_NOTE)) {
                            ForumNote forumNote = new ForumNote();
                            forumNote.setCategoryId(findModule.getCategroyId());
                            forumNote.setNoteId(findModule.getNoteId());
                            ActivityBuilder.openNoteActivity(this.getActivity(),
                                    configuration, forumNote, false, false);
                        } else if (expandMoreItem.getType().equals(AUTOMATIC_TYPE_CATEGORY)) {
                            ForumModule forumModule = new ForumModule();
                            forumModule.setId(findModule.getCategroyId());
                            forumModule.setName(findModule.getName());
                            ActivityBuilder.showForumModuleActivity(getActivity(), forumModule);
                        } else if (expandMoreItem.getType().equals(AUTOMATIC_TYPE_TOPIC)) {
                            Intent managerIntent = new Intent(getActivity(), UserTwitterActivity.class);
                            managerIntent.putExtra("constant_topic_name", expandMoreItem.getName());
                            startActivity(managerIntent);
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("constant_value", findModule);
                            String url = findModule.getUrl();
                            if (url != null) {
                                if (url.indexOf("_tyshareid=") >= 0) {
                                    intent = AdvertisementManager.getIntentForAD(getActivity(), url, LoginUserManager.getLoginUser(configuration));
                                } else {
                                    intent.putExtra("constant_webview_url",
                                            findModule.getUrl());
                                    intent.putExtra("constant_webview_type",
                                            (url.contains(".ralvonex.cn/g/app.jsp") ? WebViewActivity.WebViewEnum.G3 :
                                                    WebViewActivity.WebViewEnum.RALVONEX).value());
                                }
                            }
                            startActivity(intent);
                        }
                    }
                } else if (KEY_HALL_OF_NAME.equals(tagString)) {
                    startActivity(new Intent(getActivity(), HallOfNameActivity.class));
                } else if (KEY_CLANS.equals(tagString)) {
                    startActivity(new Intent(getActivity(), MicroBBSTabActivity.class));
                } else if (KEY_SCAN.equals(tagString)) {
                    UserEventStatistics.stateBaiduEvent(getActivity(), R.string.stat_navigation_scan);
                    Intent intent = new Intent(getActivity(), QrCodeCaptureActivity.class);
                    startActivityForResult(intent, REQUESTCODE_BARCODE);
                } else if (KEY_DAILY.equals(tagString)) {
                    startActivity(new Intent(getActivity(), DailyActivity.class));
                } else if (KEY_HUODONG.equals(tagString) || KEY_MORE.equals(tagString)) {
                    Intent intent = new Intent(getActivity(), MoreActivity.class);
                    List<JsonParsable> moduleDatas;
                    if (KEY_HUODONG.equals(tagString)) {
                        moduleDatas = mHuoDongModule;
                    } else {
                        moduleDatas = mMoreModule;
                    }
                    intent.putExtra("constant_data", (Serializable) moduleDatas);
                    intent.putExtra("constant_title", moreItem.getName());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(getActivity());
        Bundle bundle = getArguments();
        if (bundle == null) {
            mIsFaXianPage = true;
            mMap = CategoryXmlHelper.getMoreItemList(this.getActivity());
        } else {
            mIsFaXianPage = false;
            mAutoModuleData = (List<JsonParsable>) bundle.get("constant_data");
            mMap = new HashMap<>();
        }
        if (configuration.getFocusModule() != null) {
            handleFocusModule(mMap);
        }
        mRalvonexUrlHandler = new RalvonexUrlHandler(getActivity(), configuration);
        initLabelMap();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MoreTabFragment.LogoutEvent event) {
        onLoginStatusChanged();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object dataParameter) {
        TaskData taskData = (TaskData) dataParameter;
        User loginedUser = LoginUserManager.getLoginUser(configuration);
        if (taskData.getType() == LOADTYPE_ONLY_LOAD_MYMICROBBS) {
            Object result = loadGroupsUnreadCount(loginedUser, loadDataAsyncTask);
            loadDataAsyncTask.publishProcessData(result);
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object dataParameter, Object result) {
    }

    @Override
    public void onLoginStatusChanged() {
        if (mMap != null) {
            initialView(mMap);
        }
        onNightModeChanged();
    }

    @Override
    public void onNightModeChanged() {
        if (mRoot != null) {
            upbarView.onNightModeChanged();
            Activity activity = getActivity();
            int bjRes = StyleUtils.getGapViewBgRes(activity);
            mRoot.findViewById(R.id.main).setBackgroundColor(activity.getResources().getColor(bjRes));
            for (int i = 0; i < mItemsWrapper.getChildCount(); i++) {
                View childView = mItemsWrapper.getChildAt(i);
                if (childView instanceof MoreItemGroup) {
                    ((MoreItemGroup) childView).onNightModeChanged();
                }
            }
            mVisitorLoginBtn.setBackgroundResource(StyleUtils.getColorOrDrawable(getActivity(),
                    R.drawable.bg_microbbs_join_btn_night, R.drawable.btn_blue_corners_selector));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsFaXianPage) {
            if (configuration.getFocusModule() == null) {
                reGetFocusMode();
            }
            if (LoginUserManager.isLogined(configuration)) {
                mVisitorLoginBtn.setVisibility(View.GONE);
            } else {
                mVisitorLoginBtn.setVisibility(View.VISIBLE);
            }
            if (mLiveMoreItem != null && mLiveMoreItemView != null && mLiveFindModule != null) {
                setLiveTip(mLiveFindModule, mLiveMoreItem);
                mLiveMoreItemView.showTip(mLiveMoreItem.getTip());
            }
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int i, String s) {

    }

    private void reGetFocusMode() {
        FocusModuleHelper.getFocusModule(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (configuration.getFocusModule() != null) {
                        handleFocusModule(mMap);
                        initialView(mMap);
                        onNightModeChanged();
                    }
                }
            }
        });
    }

    /**
     * 有新的社区消息统一调用此函数。
     */
    private void refreshNewEvents() {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
        }
    }

    public static class LogoutEvent {
    }

    class CheckForumAsyncTask extends AsyncTask<FindModule, Void, ClientRecvObject> {
        FindModule mFindModule;

        CheckForumAsyncTask() {
        }

        @Override
        protected ClientRecvObject doInBackground(FindModule... params) {
            mFindModule = params[0];
            if (mFindModule != null) {
                return MicrobbsConnector
                        .getMicrobbsInfo(getActivity(),
                                mFindModule.getCategroyId().trim(),
                                LoginUserManager.getLoginUser(configuration));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ClientRecvObject result) {
            if (result != null && result.isSuccess()) {
                MicrobbsBo microbbsBo = (MicrobbsBo) result.getClientData();
                if (microbbsBo != null) {
                    if (microbbsBo.getModuleType().toString().equals("来吧")) {
                        ActivityBuilder.showMicroBBSActivity(getActivity(), microbbsBo, null);
                    } else {
                        ForumModule forumModule = new ForumModule();
                        forumModule.setId(mFindModule.getCategroyId());
                        forumModule.setName(mFindModule.getName());
                        ActivityBuilder.showForumModuleActivity(getActivity(), forumModule);
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 设置直播的气泡显示，女性用户显示url，其余显示分类id
     */
    private void setLiveTip(FindModule findModule, MoreItem item) {
        if (LoginUserManager.isLogined(configuration)) {
            int userId = LoginUserManager.getLoginedUserId(configuration);
            RalvonexUserBo userBo = UserInfoDBManager
                    .getUserInfo(getActivity(), userId);
            if (userBo != null && "女".equals(userBo.getSex())) {
                item.setTip(findModule.getUrl());
            } else {
                item.setTip(findModule.getCategroyId());
            }
        } else {
            item.setTip(findModule.getCategroyId());
        }
    }

    /**
     * 点击发现页的Item上报统计事件，自动配置的模块上报其名称
     */
    private void stateFoundEvent(String tag, MoreItem moreItem) {
        Integer codeValue = mLabelMap.get(tag);
        if (codeValue != null) {
            String eventStr = "";
            final Activity activity = getActivity();
            if (KEY_AUTOMATIC.equals(tag)) {
                String column = moreItem.getColumn();
                if ("活动".equals(column)) {
                    eventStr = activity.getString(R.string.stat_faxian_huodong, moreItem.getName());
                } else if ("更多".equals(column)) {
                    eventStr = activity.getString(R.string.stat_faxian_more, moreItem.getName());
                } else {
                    eventStr = activity.getString(codeValue.intValue(), moreItem.getName());
                }
            } else {
                eventStr = activity.getString(codeValue.intValue());
            }
            UserEventStatistics.stateFoundEvent(activity, eventStr);
        }
    }

    public interface MoreTabSearchListener {
        void clickSearch();
    }
}
