/*
 * Builds the profile tab: a list whose header shows the friend, follow and fan counts and a
 * message badge, followed by entry rows whose titles and icons come from resource arrays chosen by
 * feature switches. onCreate settles the Index_ fields and fills list_item_titles and
 * list_item_icons. initContentView then builds the header, the header helper and the adapter, and
 * the adapter constructor reads both arrays. onResume and onRefresh start background loads through
 * LoadDataAsyncTaskEx with this fragment as listener: onGetAsyncLoadData branches on the TaskData
 * type and fetches, and onGetAsyncLoadDataCompleted writes the results into the header, the rows
 * and the configuration. Row taps are routed by the row's title resource id, and header taps by
 * view id.
 */
package cn.ralvonex.light.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.AchievementInfoBo;
import cn.ralvonex.bo.AdvertisementList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.FastRegisterUser;
import cn.ralvonex.bo.IsMasterBo;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.SendZuanCountBo;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserBlackRelation;
import cn.ralvonex.bo.UserComposeCount;
import cn.ralvonex.bo.UserMobileInviteBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.SwitchConfig;
import cn.ralvonex.config.SysConfig;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.AndroidConfiguration;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.data.IMMessageDataManager;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.MessageAsyncTask;
import cn.ralvonex.light.R;
import cn.ralvonex.light.advertisement.AdvertisementCallBack;
import cn.ralvonex.light.advertisement.AdvertisementManager;
import cn.ralvonex.light.advertisement.LoadAdvertisementTask;
import cn.ralvonex.light.bo.FenPower;
import cn.ralvonex.light.bo.MicrobbsCounts;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.microbbs.MicroBBSTabActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.ServiceConnector;
import cn.ralvonex.light.profile.ForumActivity;
import cn.ralvonex.light.profile.FriendListActivity;
import cn.ralvonex.light.profile.MessageListActivity;
import cn.ralvonex.light.profile.NearbyPeopleActivity;
import cn.ralvonex.light.profile.RefreshAvatarBroadcastReceiver;
import cn.ralvonex.light.profile.SystemMsgActivity;
import cn.ralvonex.light.profile.UpdateUserNameListener;
import cn.ralvonex.light.profile.UserHeaderHelper;
import cn.ralvonex.light.profile.UserProfileCallback;
import cn.ralvonex.light.profile.UserProfileController;
import cn.ralvonex.light.profile.UserTwitterActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.reader.ui.main.MainReaderActivity;
import cn.ralvonex.light.reader.utils.ScreenUtils;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.reader.view.tipcoverview.TipCoverHelper;
import cn.ralvonex.light.tab.TabEnum;
import cn.ralvonex.light.tab.TabFragmentBase;
import cn.ralvonex.light.ui.AccountManagementActivity;
import cn.ralvonex.light.ui.DownloadListActivity;
import cn.ralvonex.light.ui.FriendRecommendActivity;
import cn.ralvonex.light.ui.HistoryActivity;
import cn.ralvonex.light.ui.MarkAndDownloadActivity;
import cn.ralvonex.light.ui.MicrobbsApplyDialog;
import cn.ralvonex.light.ui.MyQAActivity;
import cn.ralvonex.light.ui.QuickReplyActivity;
import cn.ralvonex.light.ui.WalletActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.user.MyUserManager;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.CreationLevelView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.offline.OfflineDBManager;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.NewTwitterCountBo;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.twitter.network.NoticeConnector;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ApplicationVersionUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import cn.ralvonex.util.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyFragment extends TabFragmentBase implements EventSimpleListener.OnLoginStatusChangedEventListener, EventSimpleListener.OnMessageCountChangedListener, View.OnClickListener,
        AsyncLoadDataListenerEx, AdapterView.OnItemClickListener, AdvertisementCallBack, UpdateUserNameListener, FenUtil.GetFenPower {
    private static final String TAG = MyFragment.class.getSimpleName();


    /**
     * The message task types are tested as bit masks in both async callbacks. MSG_ALL (0x1111)
     * contains every bit of the four message masks, so a MSG_ALL task runs all four parts.
     * MSG_KEFU (0x101) is the union of the MSG_NEWS and MSG_SYS_WALLET bits, so its test passes
     * for any type that carries both.
     */
    private final int MSG_NEWS = 0x01;
    private final int MSG_SYS_FAV_ZHANDUAN = 0x10;
    private final int MSG_SYS_WALLET = 0x100;
    private final int MSG_KEFU = 0x101;
    private final int MSG_ALL = 0x1111;
    /**
     * USER_INFO, CLEAR_MARK and ACHIEVEMENT_UPDATE are matched with == and handled before the mask
     * section, so USER_INFO and CLEAR_MARK always return before any mask test.
     */
    private final int USER_INFO = 0x10000;
    private final int CLEAR_MARK = 0x10001;
    private final int ACHIEVEMENT_UPDATE = 0x10010; // 等级更新
    /**
     * Row 0 keeps this position under every index layout; the adapter starts its NewMessageCount
     * at -1 and fillInMessageNews writes the unread total into it.
     */
    private final static int Index_WDXX = 0;
    /**
     * SysConfig flag that is set just before showGuide runs, so the guide appears only on the
     * first logged-in entry.
     */
    private final static String CONFIG_FIRST_ENTRY_MY = "config_first_entry_my";
    /**
     * These three keys name persistent booleans in mConfiguration recording that a hint was
     * dismissed; checkValueNotified loads them into the static g* flags.
     */
    private final static String NIGHT_MODE_NOTIFIED_KEY = "CONFIG_NIGHT_MODE_NOTIFIED_KEY";
    private final static String RECENT_RECORD_NOTIFIED_KEY = "CONFIG_RECENT_RECORD_NOTIFIED_KEY";
    private final static String READ_CACHE_NOTE_NOTIFIED_KEY = "CONFIG_READ_CACHE_NOTE_NOTIFIED_KEY";
    /**
     * Written into the wallet row's Arg1 instead of a balance when the account info reports that
     * the account is not open.
     */
    private final static String TIAYABEI_NOTOPEN_FLAG = "NOTOPEN";
    /**
     * Stays false until the reader row is tapped; while false, the Index_WDSJ row shows the
     * new-function tip.
     */
    public static final String SP_IS_MY_READER_NEW = "is_my_reader_new";
    /**
     * Intent extra key under which onClickWallet passes the adapter's isHaveSendZuan flag.
     */
    public static final String ISHAVEZUAN = "ISHAVE";
    private PullToRefreshListView mListView;
    private EntryListAdapter mEntryListAdapter;
    private UserHeaderHelper mUserHeaderHelper;
    private ConfigurationEx mConfiguration;
    /**
     * Parallel arrays: entry i of the titles and entry i of the icons make up row i, so both must
     * be built by the same rules and have the same length.
     */
    private int[] list_item_icons;
    private int[] list_item_titles;
    private RefreshAvatarBroadcastReceiver mReceiver;
    private View mVisitorView;
    private RelativeLayout mAdContainer;
    /**
     * Both flags are recomputed only in refreshBottomRedPoint and are read by refreshNewEvents to
     * decide the bottom tab marker.
     */
    private boolean mIsHasNewVersion;
    private boolean mIsVipShowOver; // vip 过期未读
    /**
     * Created from the first fen callback and then updated field by field; the vote row's
     * description is its toString.
     */
    private FenPower mFenPower;
    /**
     * Holds the latest isMaster subscription so that onDestroy can dispose it.
     */
    private Disposable mDisposable;
    /**
     * Static, so the values outlive one fragment instance; true means the hint needs no marker.
     * checkValueNotified can clear or reset them, and the click handlers set them back to true.
     */
    private static boolean gNightModeNotified = true;
    private static boolean gRecentRecordNotified = true;
    private static boolean gReadCacheNoteNotified = true;
    /**
     * -1 means no news fetch has succeeded yet. The loading branch writes the server's last time
     * here, and onClickNewLog persists it only when it is not -1.
     */
    private long mLastSucceedUpdateNewsTime = -1;
    /**
     * True when the last message count was not -1; while true, refreshNewEvents leaves the bottom
     * tab marker to the message count.
     */
    private boolean mIsHasTotalNews;
    /**
     * Set by checkIsFastRegisterUser and passed to the profile screen by onClickProfile; a failed
     * check leaves the previous value.
     */
    private boolean mIsFastUserAndNameChangeable; // 是快速注册用户且可修改昵称

    private TextView tvMyForum; //我的帖子
    private TextView tvMyMark; //我的收藏
    private TextView tvMyMsg; //我的消息
    private TextView tvMyWrite; //我的发表
    private RelativeLayout llMyFriends; //我的好友
    private TextView mTvFriends;
    private TextView mTvFriendsCount;
    private RelativeLayout llMyFollows; //我的关注
    private TextView mTvFollows;
    private TextView mTvFollowsCount;
    private RelativeLayout llMyFans; //我的粉丝
    private TextView mTvFans, mTvFansCount;
    private TextView tvMsgTip; //消息提示的数量
    private ImageView ivMsgTip; //消息的红点
    private TextView tvTyNumber; //账号
    private View mRoot;
    private View mProfileView; //我的头部布局
    /**
     * Filled by the USER_INFO load and read by the completion handler, by getView for the
     * achievement row and by onClickProfile; it stays null until the first load succeeds.
     */
    private RalvonexUserBo mRalvonexUserBo;
    private RalvonexUserBo mMyUserBo;
    /**
     * Row positions used by getView, the wallet and message code and the guide. The initial values
     * are those of the full layout; onCreate renumbers them when the fen feature is off.
     */
    private int Index_HYZX = 1;
    private int Index_VOTE = 2;
    private int Index_ACHIEVEMENT = 3;
    private int Index_LEVEL = 4;
    private int Index_WDQB = 5;
    private int Index_WDSJ = 6;
    private int Index_WDTZ = 7;
    private int Index_WDZJ = 8;
    private int Index_SCXZ = 9;
    private int Index_WDCG = 10;
    private int Index_SETTINGS = 11;
    private int Index_YJFK = 12;
    /**
     * A login cookie containing this fragment keeps the last array entry as a row; any other
     * cookie, or no login, drops that entry.
     */
    private final String tianStaffCookie = "right=web4=y&portal=y";
    /**
     * Read from SwitchConfig in onCreate before the arrays are built; it chooses the array variant
     * and shows the new-function tip on the wallet row.
     */
    private boolean baibeigezi_eanbled = false;

    /**
     * One list row. titleId is the string resource id, and it doubles as the item id that
     * onItemClick dispatches on. NewMessageCount is used only for row 0, where -1 hides the badge,
     * 0 shows a red dot and a positive value shows a number.
     */
    private static class EntryData {
        private int titleId;
        private String Title;
        private int IconID;
        private String Arg1;
        private int NewMessageCount;
    }


    /**
     * Ad callback that renders the ads when data arrived. When the data is empty, or building the
     * ads throws, it starts a LoadAdvertisementTask whose result goes to this fragment's own
     * doWithAdData. That outer method only renders and never refetches, so the fallback cannot
     * loop.
     */
    private final AdvertisementCallBack mRalvoNexHuoDong_QuDao = new AdvertisementCallBack() {

        @Override
        public void doWithAdData(AdvertisementList al, List<Entity> data) {
            // Clears the container first, so old ads disappear even when nothing new is shown.
            mAdContainer.removeAllViews();
            if (null != al && null != data && data.size() > 0) {
                try {
                    new AdvertisementManager(getActivity(), mConfiguration, mAdContainer, al, data, 9).loadAdFromScratch();
                    // Returning here skips the fallback fetch once the ads are built.
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The fallback request uses the same argument 9 as the render call and reports back to
            // MyFragment.this.
            new LoadAdvertisementTask(getActivity(), MyFragment.this, 9).execute();
        }
    };

    @Override
    protected TabEnum getTab() {
        return TabEnum.PROFILE;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.profile_main;
    }

    @Override
    protected void initialize() {
    }

    /**
     * Computes the highlight rectangle for the guide, from 10dp to 134dp across. Its top is the
     * header height plus the height of the rows before Index_WDSJ plus 5dp, and its bottom is the
     * header height plus the rows through Index_WDSJ plus 10dp. For example, a 300px header, rows
     * of 50px and Index_WDSJ = 6 give top = 600px + 5dp and bottom = 650px + 10dp. This must run
     * after initContentView has created mProfileView and the adapter.
     */
    public RectF getReaderRectF() {
        // The header is measured with unspecified specs, so this works before the list has been
        // laid out.
        int[] tempReaderRectf = unDisplayViewSize(mProfileView);
        int[] tempEntryListAdapter = measureReaderLocation();
        RectF myRectF = new RectF(ScreenUtils.dpToPx(10),
                tempReaderRectf[1] + tempEntryListAdapter[0] + ScreenUtils.dpToPx(5),
                ScreenUtils.dpToPx(134),
                tempReaderRectf[1] + tempEntryListAdapter[1] + ScreenUtils.dpToPx(10));
        return myRectF;
    }

    @Override
    protected void initContentView(View mRoot, Bundle savedInstanceState) {
        // Kept for refreshVisitor, which toggles main_content under this root.
        this.mRoot = mRoot;
        // Top padding equal to the status bar height keeps the content below the status bar.
        mRoot.findViewById(R.id.main_content).setPadding(0, SystemBarCompatUtils.getStatusBarHeight(getContext()), 0, 0);
        mVisitorView = mRoot.findViewById(R.id.visitor_content);
        TextView tv = mRoot.findViewById(R.id.emptytip);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // The visitor view's button opens login with request code 102, which onActivityResult
        // handles.
        Button btn = (Button) mRoot.findViewById(R.id.create_btn);
        btn.setOnClickListener(this);
        tv.setText(getString(R.string.profile_tab_visitor_msg));
        ImageView imageView = mRoot.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.visit_profile_tab_login);

        // Fetched again here because the rest of this method and the adapter read mConfiguration.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        // Loads the persistent hint flags into the static fields before any row is drawn.
        checkValueNotified();
        mAdContainer = (RelativeLayout) mRoot.findViewById(R.id.rlAdLayer);
        mListView = mRoot.findViewById(R.id.profile_listview);
        ListView realListView = mListView.getRefreshableView();
        EntityListView.initList(realListView);
        // Pulling is disabled; the list is refreshed only from code (onResume, onRefresh and the
        // async results).
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(this);
        // Must come before the UserHeaderHelper is created, because it creates the mProfileView
        // that the helper receives.
        setHeaderView();

        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        mUserHeaderHelper = new UserHeaderHelper(getActivity(), savedInstanceState, mConfiguration, true, false, mProfileView, loginUser, this, false);
        // The header is added before setAdapter; ListView on older platform levels rejects
        // addHeaderView after an adapter has been set.
        mListView.getRefreshableView().addHeaderView(mProfileView);
        realListView.setVerticalScrollBarEnabled(false);

        // The constructor reads list_item_titles and list_item_icons, so onCreate must already
        // have filled them.
        mEntryListAdapter = new EntryListAdapter(getActivity(), mConfiguration);
        mListView.setAdapter(mEntryListAdapter);
        // Runs after the helper, adapter, visitor view and header fields exist, because it
        // recolors all of them.
        onNightModeChanged();
        // The flag is saved before the guide is shown, so even a guide that is interrupted is not
        // shown again.
        if (MyUserManager.isLogined() && !SysConfig.get(getContext(), CONFIG_FIRST_ENTRY_MY, false)) {
            SysConfig.set(getContext(), CONFIG_FIRST_ENTRY_MY, true);
            showGuide();
        }
    }

    /**
     * Picks the title array by the fen switch. When the box feature is off, the
     * slidingmenu_baobeigezi id is passed as an extra argument to WidgetUtils.getResourceIds.
     * getProfileEntryIconArray must follow the same rules so that titles and icons stay paired by
     * index.
     */
    private int[] getProfileEntryTitleArray() {
        int arrayRes;
        if (SwitchConfig.get().isFenAvailable()) {
            arrayRes = R.array.profile_entry_title_array;
        } else {
            arrayRes = R.array.profile_entry_title_array_without_fen;
        }
        if (baibeigezi_eanbled) {
            return WidgetUtils.getResourceIds(getActivity(), arrayRes);
        } else {
            return WidgetUtils.getResourceIds(getActivity(), arrayRes, R.string.slidingmenu_baobeigezi);
        }
    }

    /**
     * Mirrors getProfileEntryTitleArray, passing the matching ic_p_baobeigezi drawable when the
     * box feature is off.
     */
    private int[] getProfileEntryIconArray() {
        int arrayRes;
        if (SwitchConfig.get().isFenAvailable()) {
            arrayRes = R.array.profile_entry_icon_array;
        } else {
            arrayRes = R.array.profile_entry_icon_array_without_fen;
        }
        if (baibeigezi_eanbled) {
            return WidgetUtils.getResourceIds(getActivity(), arrayRes);
        } else {
            return WidgetUtils.getResourceIds(getActivity(), arrayRes, R.drawable.ic_p_baobeigezi);
        }
    }

    /**
     * Adapter over EntryData rows built once from the two arrays. changeAccount can later add or
     * drop the last row. The outer fragment writes NewMessageCount, Arg1, mMessageCountBo and
     * isHaveSendZuan directly and then calls notifyDataSetChanged.
     */
    private class EntryListAdapter extends BaseAdapter {
        private MessageCountBo mMessageCountBo;
        private final ArrayList<EntryData> mEntryDataArray = new ArrayList<EntryData>();
        private boolean isHaveSendZuan;
        private final Activity mActivity;

        EntryListAdapter(Activity activity, ConfigurationEx configuration) {
            // Example: with 14 array entries, a cookie containing tianStaffCookie gives 14 rows
            // and any other cookie gives 13, leaving out the last entry.
            int listItemCount = list_item_titles.length;
            // An empty cookie when logged out never contains the fragment, so a visitor gets the
            // shorter list.
            String cookie = "";
            if (LoginUserManager.isLogined(configuration)) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                cookie = user.getCookie();
            }
            boolean isTianChengRes = cookie.contains(tianStaffCookie);
            int count = isTianChengRes ? listItemCount : listItemCount - 1;
            mActivity = activity;
            for (int i = 0; i < count; i++) {
                EntryData data = new EntryData();
                data.titleId = list_item_titles[i];
                data.Title = mActivity.getString(list_item_titles[i]);
                data.NewMessageCount = 0;
                data.IconID = list_item_icons[i];
                mEntryDataArray.add(data);
            }
            // Row 0 starts at -1 so that no badge shows until a message count arrives.
            mEntryDataArray.get(Index_WDXX).NewMessageCount = -1;
        }

        /**
         * Only the vote row gets a description, the text of mFenPower; a null return makes getView
         * hide the text view.
         */
        private String getDesc(int position, EntryData data) {
            switch (data.titleId) {
                case R.string.slidingmenu_vote:
                    if (null != mFenPower) {
                        return mFenPower.toString();
                    } else {
                        return null;
                    }
                default:
                    return null;
            }
        }

        /**
         * Sets a 1px divider that spans the full width, or is indented by profile_marginleft minus
         * 5dp when padding is true, and colors it for the current mode.
         */
        private void paddingDivider(View v, int resId, boolean padding) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            if (padding) {
                lp.leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.profile_marginleft) - ContextUtils.dip2px(mActivity, 5);
            }
            v.findViewById(resId).setLayoutParams(lp);
            int dividerRes = StyleUtils.getMyTabListDivRes(mActivity);
            v.findViewById(resId).setBackgroundColor(mActivity.getResources().getColor(dividerRes));
        }

        /**
         * Shows or hides the gap view and recolors it for the current day or night style.
         */
        private void showDivider(View v, int resId, boolean show) {
            v.findViewById(resId).setVisibility(show ? View.VISIBLE : View.GONE);
            int dividerRes = StyleUtils.getGapViewBgRes(mActivity);
            v.findViewById(resId).setBackgroundColor(mActivity.getResources().getColor(dividerRes));
        }

        /**
         * 根据登录用户的cookie增删最后一个入口
         */
        public void changeAccount() {
            String cookie = "";
            // Starts as the full array length, the row count when the last entry is shown.
            int length = list_item_icons.length;
            // When logged out, the rows are left as they are.
            if (!LoginUserManager.isLogined(mConfiguration)) {
                return;
            }
            User user = LoginUserManager.getLoginUser(mConfiguration);
            cookie = user.getCookie();
            // The last row is removed only when the list is at full length, so repeated calls
            // remove it at most once.
            if (!cookie.contains(tianStaffCookie)) {
                if (mEntryListAdapter.getCount() == length) {
                    mEntryDataArray.remove(mEntryDataArray.size() - 1);
                }
            }
            if (cookie.contains(tianStaffCookie)) {
                // length now indexes the last array entry. The entry is appended only when the
                // list is exactly one short, for example 13 rows of 14 entries, which restores 14.
                length--;
                if (mEntryListAdapter.getCount() == length) {
                    EntryData data = new EntryData();
                    data.titleId = list_item_titles[length];
                    data.Title = mActivity.getString(list_item_titles[length]);
                    data.NewMessageCount = 0;
                    data.IconID = list_item_icons[length];
                    mEntryDataArray.add(data);
                }
            }
            // Runs the adapter's override, which calls refreshVipItem before redrawing.
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return mEntryDataArray.size();
        }

        @Override
        public EntryData getItem(int position) {
            return mEntryDataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The title resource id serves as the row id, and onItemClick compares against it.
            return mEntryDataArray.get(position).titleId;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Views are recycled, so each optional widget below is reset to GONE before being
            // shown again for this row.
            if (null == convertView) {
                convertView = View.inflate(mActivity, R.layout.profile_entry_item, null);
            }

            // The gap above a row is shown at the start of each group: rows 0, Index_HYZX,
            // Index_WDSJ and Index_SETTINGS.
            showDivider(convertView, R.id.TopDividerLayer, pos == Index_WDXX || pos == Index_HYZX || pos == Index_WDSJ || pos == Index_SETTINGS);

            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
            EntryData data = getItem(pos);
            ImageView entryIcon = (ImageView) convertView.findViewById(R.id.imageViewEntryIcon);
            entryIcon.setImageResource(data.IconID);

            ImageView newMsgImg = (ImageView) convertView.findViewById(R.id.imageViewNewMsg);
            TextView unreadNumber = (TextView) convertView.findViewById(R.id.tv_my_unread_number);
            ImageView vipNewImg = (ImageView) convertView.findViewById(R.id.vip_new_icon);
            CreationLevelView creationLevelView = (CreationLevelView) convertView.findViewById(R.id.creation_level);
            newMsgImg.setVisibility(View.GONE);
            unreadNumber.setVisibility(View.GONE);
            vipNewImg.setVisibility(View.GONE);
            creationLevelView.setVisibility(View.GONE);
            // The achievement row shows the creation level only once the USER_INFO load has
            // produced the user bo.
            if (pos == Index_ACHIEVEMENT && mRalvonexUserBo != null) {
                creationLevelView.setVisibility(View.VISIBLE);
                creationLevelView.bindView(mRalvonexUserBo.getGrowGrade());
            }
            // The feedback row gets a red dot while the stored service message count is positive.
            if (pos == Index_YJFK && mConfiguration.getKefuMessageCount() > 0) {
                newMsgImg.setVisibility(View.VISIBLE);
                newMsgImg.setImageResource(R.drawable.ic_redpoint);
            }

            // The wallet row gets a red dot on the first visit or when the send count reported
            // items.
            if (pos == Index_WDQB && (mConfiguration.isFirstVisitPage("FirstVisitStock") || isHaveSendZuan)) {
                newMsgImg.setVisibility(View.VISIBLE);
                newMsgImg.setImageResource(R.drawable.ic_redpoint);
            }
            // Row 0 badge: a count of 1 to 99 shows the number, more than 99 shows "...", 0 shows
            // a red dot, and -1 or any other negative value shows nothing. For example, 120 shows
            // "...".
            if (pos == 0) {
                if (data.NewMessageCount >= 0) {
                    if (data.NewMessageCount > 0) {
                        newMsgImg.setVisibility(View.GONE);
                        unreadNumber.setVisibility(View.VISIBLE);
                        if (data.NewMessageCount <= 99) {
                            unreadNumber.setText(String.valueOf(data.NewMessageCount));
                        } else {
                            unreadNumber.setText("...");
                        }
                    } else {
                        unreadNumber.setVisibility(View.GONE);
                        newMsgImg.setVisibility(View.VISIBLE);
                        newMsgImg.setImageResource(R.drawable.ic_redpoint);
                    }
                } else {
                    unreadNumber.setVisibility(View.GONE);
                    newMsgImg.setVisibility(View.GONE);
                    newMsgImg.setImageResource(0);
                }
            }

            ImageView func_tip = convertView.findViewById(R.id.iv_new_func_tip);
            // The new-function tip appears on the wallet row when the box feature is on, and on
            // the reader row until SP_IS_MY_READER_NEW becomes true.
            if ((baibeigezi_eanbled && pos == Index_WDQB) || (pos == Index_WDSJ && !SharedPreUtils.getInstance().getBoolean(SP_IS_MY_READER_NEW, false))) {
                func_tip.setVisibility(View.VISIBLE);
            } else {
                func_tip.setVisibility(View.GONE);
            }

            TextView entryTitle = (TextView) convertView.findViewById(R.id.textViewEntryTitle);
            entryTitle.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
            entryTitle.setText(data.Title);
            TextView textViewDesc = (TextView) convertView.findViewById(R.id.textViewDesc);
            textViewDesc.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
            String desc = getDesc(pos, data);
            textViewDesc.setText(desc);
            // INVISIBLE, rather than GONE, keeps the description's space, so rows with and without
            // it keep the same layout.
            textViewDesc.setVisibility(null == desc ? View.INVISIBLE : View.VISIBLE);
            int dividerRes = StyleUtils.getListDivRes(mActivity);
            convertView.findViewById(R.id.divider).setBackgroundResource(dividerRes);//颜色
            convertView.findViewById(R.id.dividerTop).setBackgroundResource(dividerRes);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // refreshVipItem runs before the base class tells the list to redraw.
            refreshVipItem();
            super.notifyDataSetChanged();
        }

        private void refreshVipItem() {
        }
    }

    /**
     * Inflates the header and points every clickable block at this fragment, whose onClick
     * dispatches by view id. The text fields kept here are recolored by onNightModeChanged and
     * filled by the USER_INFO completion.
     */
    private void setHeaderView() {
        mProfileView = View.inflate(getActivity(), R.layout.profile_header2, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mProfileView.setLayoutParams(lp);
        RelativeLayout ll_my_forum = mProfileView.findViewById(R.id.my_forum);
        ll_my_forum.setOnClickListener(this);
        tvMyForum = mProfileView.findViewById(R.id.tv_forum);
        tvMyForum.setText(R.string.profile_mynote);
        RelativeLayout ll_my_mark = mProfileView.findViewById(R.id.my_mark);
        ll_my_mark.setOnClickListener(this);
        tvMyMark = mProfileView.findViewById(R.id.tv_mark);
        tvMyMark.setText(R.string.slidingmenu_mark);
        RelativeLayout ll_my_msg = mProfileView.findViewById(R.id.my_msg);
        ll_my_msg.setOnClickListener(this);
        tvMyMsg = mProfileView.findViewById(R.id.tv_msg);
        tvMyMsg.setText(R.string.tab_message_message);
        RelativeLayout ll_my_write = mProfileView.findViewById(R.id.my_write);
        ll_my_write.setOnClickListener(this);
        tvMyWrite = mProfileView.findViewById(R.id.tv_write);
        tvMyWrite.setText(R.string.new_actions_page_title_mine);

        llMyFriends = mProfileView.findViewById(R.id.my_friends);
        llMyFriends.setOnClickListener(this);
        mTvFriends = mProfileView.findViewById(R.id.tv_title_friends);
        mTvFriends.setText(R.string.friends);
        mTvFriendsCount = mProfileView.findViewById(R.id.tv_friends_count);
        llMyFollows = mProfileView.findViewById(R.id.my_follows);
        llMyFollows.setOnClickListener(this);
        mTvFollows = mProfileView.findViewById(R.id.tv_title_follows);
        mTvFollows.setText(R.string.follows);
        mTvFollowsCount = mProfileView.findViewById(R.id.tv_follows_count);
        llMyFans = mProfileView.findViewById(R.id.my_fans);
        llMyFans.setOnClickListener(this);
        mTvFans = mProfileView.findViewById(R.id.tv_title_fans);
        mTvFans.setText(R.string.fans);
        mTvFansCount = mProfileView.findViewById(R.id.tv_fans_count);

        tvMsgTip = mProfileView.findViewById(R.id.tv_msg_tip);
        ivMsgTip = mProfileView.findViewById(R.id.iv_msg_tip);
        tvTyNumber = mProfileView.findViewById(R.id.tv_ty_number);
        LinearLayout ll_pro_head = mProfileView.findViewById(R.id.ll_pro_head);
        ll_pro_head.setOnClickListener(this);
    }

    /**
     * Uses the device's local hour: 22:00 through 04:59 counts as night, so 22:30 is true and
     * 05:00 is false.
     */
    private static boolean isInNightTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 5;
    }

    /**
     * True only when the night-mode hint was not yet dismissed and the current hour is at night.
     */
    private static boolean shouldShowNotify_SZ() {
        return !gNightModeNotified && isInNightTime();
    }

    /**
     * True only when the recent-record hint was not dismissed and a recent module name is stored.
     */
    private static boolean shouldShowNotify_ZJFW(ConfigurationEx config) {
        return !gRecentRecordNotified && getRecentVisitModuleName(config) != null;
    }

    private static boolean shouldShowNotify_LXYD() {
        return !gReadCacheNoteNotified;
    }

    private static String getRecentVisitModuleName(ConfigurationEx config) {
        return config.loadCustomString("CONFIG_RECENT_VISIT_MODULE_KEY");
    }

    /**
     * The night flag is cleared only at night and only when the hint was never dismissed or the
     * app's version code differs from the stored one; this method never sets it back to true. The
     * recent-record flag follows its stored value but is forced to true when no recent module
     * exists, so there is nothing to point at.
     */
    private void checkValueNotified() {
        int currentAppVersion = ApplicationVersionUtils.getApplicationVersionInfo(getActivity()).getVersionCode();
        if (!mConfiguration.loadCustomBoolean(NIGHT_MODE_NOTIFIED_KEY) || currentAppVersion != mConfiguration.getCurrentVersionCode()) {
            if (isInNightTime()) {
                gNightModeNotified = false;
            }
        }
        gRecentRecordNotified = mConfiguration.loadCustomBoolean(RECENT_RECORD_NOTIFIED_KEY);
        if (null == getRecentVisitModuleName(mConfiguration)) {
            gRecentRecordNotified = true;
        }
        updateReadCacheNoteNotified();
    }

    private void updateReadCacheNoteNotified() {
        // A pending read-cache hint is dropped when no download has reached COMPLETED, so the
        // marker appears only when cached content exists.
        gReadCacheNoteNotified = mConfiguration.loadCustomBoolean(READ_CACHE_NOTE_NOTIFIED_KEY);
        if (!gReadCacheNoteNotified) {
            if (!OfflineDBManager.queryDataWithStateExist(getActivity(), DownloadStateEnum.COMPLETED)) {
                gReadCacheNoteNotified = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 102) {
            refreshVisitor();
            ((MainActivity) getActivity()).refreshTopMenuItem(2, LoginUserManager.isLogined(mConfiguration));
            return;
        }
        if (resultCode == Activity.RESULT_OK && (requestCode == 104 || requestCode == 2106 || requestCode == 1012)) {
            onRefresh();
        }
    }

    /**
     * Shows the visitor placeholder when logged out. main_content becomes INVISIBLE rather than
     * GONE, so it keeps its layout.
     */
    private void refreshVisitor() {
        if (LoginUserManager.isLogined(mConfiguration)) {
            mVisitorView.setVisibility(View.GONE);
            mRoot.findViewById(R.id.main_content).setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).refreshTopMenuItem(2, LoginUserManager.isLogined(mConfiguration));
        } else {
            mVisitorView.setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.main_content).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        Log.d(TAG, "onClick: " + view.getId());
        if (view.getId() == R.id.tip_text_view) {
            Intent intent = new Intent(getActivity(), FriendRecommendActivity.class);
            intent.putExtra("recommect_select_follow", true);
            startActivityForResult(intent, 1012);
        } else if (view.getId() == R.id.create_btn) {
            ActivityBuilder.showLoginActivityForResult(((Activity) getContext()), 2, 102);
            return;
        } else if (view.getId() == R.id.my_forum) {
            onClickForum();
        } else if (view.getId() == R.id.my_mark) {
            onClickMark();
        } else if (view.getId() == R.id.my_msg) {
            onClickZhanDuan();
        } else if (view.getId() == R.id.my_write) {
            onClickTwitter();
        } else if (view.getId() == R.id.ll_pro_head) {
            Log.d(TAG, "onClick: onClickProfile");
            onClickProfile();
        } else if (view.getId() == R.id.my_friends) {
            onClickMyFriends();
        } else if (view.getId() == R.id.my_follows) {
            onClickMyFollows();
        } else if (view.getId() == R.id.my_fans) {
            onClickMyFans();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        if (mConfiguration == null) {
            return;
        }
        User user = LoginUserManager.getLoginUser(mConfiguration);
        baibeigezi_eanbled = SwitchConfig.get().isMyWalletBabyBoxEnabled();
        // The invite lookup runs only for a user with a mobile number.
        if (user != null && !TextUtils.isEmpty(user.getMobileNumber())) {
            queryMobileInvite(user);
        }

        getUserValidateKey();
        // On the avatar refresh broadcast, the avatar and name in the header helper are reloaded.
        mReceiver = new RefreshAvatarBroadcastReceiver() {

            @Override
            protected void refreshCallback() {
                mUserHeaderHelper.updateAvatar();
                mUserHeaderHelper.updateUserName();
            }
        };
        // Registered on the activity here and unregistered in onDestroy.
        registerBroadcastReceiver();
        // With fen unavailable, the layout has no vote row and the later rows move up by one. With
        // fen available but the box feature off, resetIndex renumbers from Index_HYZX.
        if (!SwitchConfig.get().isFenAvailable()) {
            resetIndexFenUnAvailable();
        } else if (!baibeigezi_eanbled) {
            resetIndex();
        }
        list_item_titles = getProfileEntryTitleArray();
        list_item_icons = getProfileEntryIconArray();

        // Every callback is empty, so this fragment applies nothing from the profile load itself.
        new UserProfileController(getActivity(), mConfiguration, user, new UserProfileCallback() {
            @Override
            public void onErrorMessage(int dataSize, int start, String tip) {

            }

            @Override
            public void onUpdateUserInfo(RalvonexUserBo pUserInfoBo) {

            }

            @Override
            public void onUpdateRelation(boolean isFollow, boolean isFans) {

            }

            @Override
            public void onLoadMood(TwitterBo mood) {

            }

            @Override
            public void onIsFastRegisterUser(boolean fastRegisterUser) {

            }

            @Override
            public void onUpdateFriendBtn() {

            }

            @Override
            public void onUpdateNoteCount(UserComposeCount countBo) {

            }

            @Override
            public void onUpdateBuluoCount(MicrobbsCounts info) {

            }

            @Override
            public void onUpdateBlackBtn(boolean isBlankBlock) {

            }

            @Override
            public void onUpdateBlackRelation(UserBlackRelation mUserBlackRelation) {

            }

            @Override
            public void onUpdateMoreUserInfo(RalvonexUserBo ralvonexUserBo) {

            }
        }).loadUserInfo();
    }

    /**
     * Listens for the avatar refresh action on the host activity.
     */
    private void registerBroadcastReceiver() {
        if (mReceiver != null) {
            IntentFilter filter = new IntentFilter("cn.ralvonex.light.refresh.avatar");
            getActivity().registerReceiver(mReceiver, filter);
        }
    }

    private void unRegisterBroadcastReceiver() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * Resulting positions: HYZX 1, ACHIEVEMENT 2, LEVEL 3, WDQB 4, WDSJ 5, WDTZ 6, WDZJ 7, SCXZ 8,
     * WDCG 9, SETTINGS 10, YJFK 11; Index_VOTE keeps its initial 2.
     */
    private void resetIndexFenUnAvailable() {
        Index_HYZX = Index_WDXX + 1;
        Index_ACHIEVEMENT = Index_HYZX + 1;
        Index_LEVEL = Index_ACHIEVEMENT + 1;
        Index_WDQB = Index_LEVEL + 1;
        if (baibeigezi_eanbled) {
            Index_WDSJ = Index_WDQB + 1;
        } else {
            Index_WDSJ = Index_WDQB + 1;
        }
        Index_WDTZ = Index_WDSJ + 1;
        Index_WDZJ = Index_WDTZ + 1;
        Index_SCXZ = Index_WDZJ + 1;
        Index_WDCG = Index_SCXZ + 1;
        Index_SETTINGS = Index_WDCG + 1;
        Index_YJFK = Index_SETTINGS + 1;
    }


    /**
     * Starting from Index_HYZX = 1, this yields VOTE 2, ACHIEVEMENT 3, LEVEL 4, WDQB 5, WDSJ 6,
     * WDTZ 7, WDZJ 8, SCXZ 9, WDCG 10, SETTINGS 11 and YJFK 12.
     */
    private void resetIndex() {
        Index_VOTE = Index_HYZX + 1;
        Index_ACHIEVEMENT = Index_VOTE + 1;
        Index_LEVEL = Index_ACHIEVEMENT + 1;
        Index_WDQB = Index_LEVEL + 1;
        if (baibeigezi_eanbled) {
            Index_WDSJ = Index_WDQB + 1;
        } else {
            Index_WDSJ = Index_WDQB + 1;
        }
        Index_WDTZ = Index_WDSJ + 1;
        Index_WDZJ = Index_WDTZ + 1;
        Index_SCXZ = Index_WDZJ + 1;
        Index_WDCG = Index_SCXZ + 1;
        Index_SETTINGS = Index_WDCG + 1;
        Index_YJFK = Index_SETTINGS + 1;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and the isMaster subscription disposed before the base
        // class tears down.
        unRegisterBroadcastReceiver();
        if (mDisposable != null) mDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object dataParam) {
        // Returning null when detached or logged out makes the completion handler only stop the
        // refresh indicator.
        if (getActivity() == null) return null;
        if (!LoginUserManager.isLogined(mConfiguration)) {
            return null;
        }
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        TaskData taskData = (TaskData) dataParam;
        int type = taskData.getType();
        if (type == ACHIEVEMENT_UPDATE) {
            // On success, the first list element, expected to be an AchievementInfoBo, goes into
            // the ext data for the completion handler.
            ClientRecvObject clientRecvObj = MessageConnector.getAchievementUpdate(getActivity(), user);
            if (clientRecvObj != null && clientRecvObj.isSuccess() && clientRecvObj.getClientData() instanceof List && !((List) clientRecvObj.getClientData()).isEmpty()) {
                taskData.setExtData(((List) clientRecvObj.getClientData()).get(0));
                return clientRecvObj;
            }
        }
        if (type == USER_INFO) {
            ClientRecvObject userInfoAllCount;
            Log.d(TAG, "USER_INFO");
            userInfoAllCount = RelationConnector.getUserInfoAllCount(getActivity(), user, user.getLoginId());
            if (userInfoAllCount != null && userInfoAllCount.isSuccess()) {
                // Assigned during loading and read on the UI side by the completion handler and
                // getView.
                mRalvonexUserBo = (RalvonexUserBo) userInfoAllCount.getClientData();
            }
            return userInfoAllCount;
        }

        if (type == CLEAR_MARK) {
            return MessageConnector.clearNoticeBatch(getActivity(), 32, user);
        }

        ClientRecvObject[] clientRecvObjectArray;
        // Four result slots: 0 holds the new tweet count, 1 the message counts, 2 the wallet
        // account and 3 the service reply count. The array is stored in TaskData before filling,
        // so the completion handler reads the same array.
        taskData.setExtData((clientRecvObjectArray = new ClientRecvObject[4]));

        if ((type & MSG_NEWS) == MSG_NEWS || (type & MSG_ALL) == MSG_ALL) {
            // Counts new tweets since the stored time. The server's last time is kept in
            // mLastSucceedUpdateNewsTime and saved only when the user opens the new-activity list.
            long lastUpdateTime = mConfiguration.getLastUpdateNewsTime();
            ClientRecvObject clientRecvObject = TwitterConnector.getNewTweetCount(getActivity(), user, lastUpdateTime);
            NewTwitterCountBo data = (NewTwitterCountBo) clientRecvObject.getClientData();
            clientRecvObjectArray[0] = clientRecvObject;
            if (data != null) {
                mLastSucceedUpdateNewsTime = data.getLastTime();

                TwitterEntityBoList list = (TwitterEntityBoList) TwitterConnector.getFeed(getActivity(), user, 1, 1, null, true, false, true, true).getClientData();
                if (list != null && list.getEntityList().size() == 1) {
                    ((TwitterBo) list.getEntityList().get(0)).getUserId();
                    user.getLoginId();
                }
            }
        }

        if ((type & MSG_SYS_FAV_ZHANDUAN) == MSG_SYS_FAV_ZHANDUAN || (type & MSG_ALL) == MSG_ALL) {
            FragmentActivity activity = getActivity();
            if (activity != null && user != null) {
                // Message counts come from the shared MessageAsyncTask loader and are skipped when
                // detached or without a user.
                clientRecvObjectArray[1] = MessageAsyncTask.getTask().loadClientRecvObject(activity, user, true);
            }
        }

        if ((type & MSG_SYS_WALLET) == MSG_SYS_WALLET || (type & MSG_ALL) == MSG_ALL) {
            FragmentActivity activity = getActivity();
            // The slot is null when detached, and the completion handler then skips the wallet
            // part.
            clientRecvObjectArray[2] = activity == null || user == null ? null : TybConnector.getTybAccountInfo(activity, user);
        }

        // A service reply count is requested only when the newest cached IM message has an
        // advisory id; it counts from that message's creation date to now. A non-numeric advisory
        // id makes Integer.parseInt throw.
        if ((type & MSG_KEFU) == MSG_KEFU || (type & MSG_ALL) == MSG_ALL) {
            FragmentActivity activity = getActivity();
            ClientRecvObject clientRecvObject = null;
            if (null != activity && null != user) {
                List<MessageBo> cacheMessages = IMMessageDataManager.getLastedMessage(activity, LoginUserManager.getLoginedUserId(mConfiguration));
                if (null != cacheMessages && cacheMessages.size() > 0) {
                    MessageBo messageBo = cacheMessages.get(0);
                    if (messageBo != null && !TextUtils.isEmpty(messageBo.getAdvisoryId())) {
                        clientRecvObject = ServiceConnector.getReplyCountAtTimes(activity, user, Integer.parseInt(messageBo.getAdvisoryId()),
                                messageBo.getCreateDate(), DateUtils.convertDateToFullString(new Date()));
                    }
                }
            }
            clientRecvObjectArray[3] = clientRecvObject;
        }

        // Returns the shared success marker rather than null, so the completion handler runs; the
        // real results travel in the ext data array.
        return ClientRecvObject.clientRecvObjectSuccessed;

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object dataParam, Object resultParam) {
        if (getActivity() == null) return;
        if (resultParam == null) {
            mListView.onRefreshComplete();
            return;
        }
        TaskData taskData = (TaskData) dataParam;
        int type = taskData.getType();
        if (type == ACHIEVEMENT_UPDATE) {
            if (taskData.getExtData() instanceof AchievementInfoBo) {
                AchievementInfoBo achievementInfoBo = (AchievementInfoBo) taskData.getExtData();
                // The dialog needs a grade above the stored level and an earlier update time. For
                // example, with stored level 3, new grade 4 and no time yet, the level and time
                // are saved without a dialog; a later rise to 5 shows it. The time changes only
                // when the grade rises.
                if (achievementInfoBo != null && achievementInfoBo.getGrade() > ((AndroidConfiguration) mConfiguration).getAchievementLevel()) {
                    ((AndroidConfiguration) mConfiguration).setAchievementLevel(achievementInfoBo.getGrade());
                    if (((AndroidConfiguration) mConfiguration).getAchievementUpdateTime() > 0) {
                        String achievement = String.format(getString(R.string.user_achievement_data), achievementInfoBo.getArticleCount(), achievementInfoBo.getLiveCount(),
                                achievementInfoBo.getFansCount(), achievementInfoBo.getShangCount());
                        showAchievementDialog(achievementInfoBo.getGradeName(), achievement);
                    }
                    ((AndroidConfiguration) mConfiguration).setAchievementUpdateTime(System.currentTimeMillis());
                }
            }
            return;
        }
        // The header helper refreshes even when the load failed; the counts and account number are
        // filled only when the user bo exists.
        if (type == USER_INFO) {
            if (mUserHeaderHelper != null) {
                mUserHeaderHelper.refreshDataWithoutResetHead(true);
            }
            if (mRalvonexUserBo != null) {
                mTvFriendsCount.setText(String.valueOf(mRalvonexUserBo.getFriendCount()));
                mTvFollowsCount.setText(String.valueOf(mRalvonexUserBo.getFollowCount()));
                mTvFansCount.setText(String.valueOf(mRalvonexUserBo.getFansCount()));
                // The account number line is shown only for a positive user id.
                if (mRalvonexUserBo.getUserId() > 0) {
                    tvTyNumber.setText(String.format(getString(R.string.ralvonex_account_space), String.valueOf(mRalvonexUserBo.getUserId())));
                    tvTyNumber.setVisibility(View.VISIBLE);
                } else {
                    tvTyNumber.setVisibility(View.GONE);
                }
                mEntryListAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (type == CLEAR_MARK) {
            return;
        }

        // The array is produced by the mask section of onGetAsyncLoadData; a null leaves the rows
        // unchanged.
        ClientRecvObject[] clientRecvObjectArray = (ClientRecvObject[]) taskData.getExtData();

        if (clientRecvObjectArray == null) {
            return;
        }

        if ((type & MSG_NEWS) == MSG_NEWS) {
            ClientRecvObject clientRecvObject = clientRecvObjectArray[0];
            if (clientRecvObject != null) {
                NewTwitterCountBo data = (NewTwitterCountBo) clientRecvObject.getClientData();
                if (data != null) {
                    data.getHasNew();
                }
            }
        }

        // Message counts update the header badge and row 0 through fillInMessageNews.
        if ((type & MSG_SYS_FAV_ZHANDUAN) == MSG_SYS_FAV_ZHANDUAN) {
            ClientRecvObject clientRecvObject = clientRecvObjectArray[1];
            if (clientRecvObject != null) {
                final MessageCountBo mcb = (MessageCountBo) clientRecvObject.getClientData();
                if (mcb != null) {
                    fillInMessageNews(mcb);
                }
            }
        }

        if ((type & MSG_SYS_WALLET) == MSG_SYS_WALLET) {
            ClientRecvObject clientRecvObject = clientRecvObjectArray[2];
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                TybAccountInfoBo data = (TybAccountInfoBo) clientRecvObject.getClientData();
                if (data != null) {
                    // The wallet row's Arg1 holds the balance, or TIAYABEI_NOTOPEN_FLAG when the
                    // account is not open.
                    mEntryListAdapter.mEntryDataArray.get(Index_WDQB).Arg1 = data.isOpenAcctount() ? data.getTybBalance() : TIAYABEI_NOTOPEN_FLAG;
                }
            }
        }

        if ((type & MSG_KEFU) == MSG_KEFU) {
            ClientRecvObject clientRecvObject = clientRecvObjectArray[3];
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                SimpleStringParse simpleStringParse = (SimpleStringParse) clientRecvObject.getClientData();
                // The server count minus one is stored. For example, "3" stores 2; "1" stores 0,
                // which removes the feedback row's dot. A non-numeric string throws.
                int count = Integer.parseInt(simpleStringParse.getSimpleStr()) - 1;
                mConfiguration.setKefuMessageCount(count);
            }
        }

        // One redraw covers all four parts before the list reports refresh success.
        mEntryListAdapter.notifyDataSetChanged();
        mListView.OnRefreshSuccess();
    }


    @Override
    public void onGetAsyncLoadDataCanceled(Object dataParam) {
        if (getActivity() == null) return;
        this.mListView.onRefreshComplete();
    }

    @Override
    public void onLoginStatusChanged() {
        // Login changes are passed to the header helper; the rows change on the next onResume.
        mUserHeaderHelper.changeLoginStatusChanged();
    }

    @Override
    public void onMessageCountChanged(MessageCountBo data) {
        // Pushed counts go through the same path as loaded ones, but only while attached.
        if (data != null && getActivity() != null) {
            fillInMessageNews(data);
            mEntryListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNightModeChanged() {
        Activity activity = getActivity();
        int gapViewBgRes = StyleUtils.getGapViewBgRes(activity);
        int entryItemBgRes = StyleUtils.getListItemBgRes(activity);
        int listDivRes = StyleUtils.getListDivRes(activity);
        int topColumnBgRes = StyleUtils.getListItemBgRes(activity);
        mListView.setNightModeChanged();
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setBackgroundColor(activity.getResources().getColor(gapViewBgRes));
        mListView.getRefreshableView().setCacheColorHint(0);
        mListView.getRefreshableView().setDivider(null);
        mUserHeaderHelper.refreshUI();
        mEntryListAdapter.notifyDataSetChanged();
        mVisitorView.setBackgroundColor(StyleUtils.getAppBackgroundColor(activity));

        TextView name = mProfileView.findViewById(R.id.name);
        int textColor = StyleUtils.getProfileTopSpc(activity, R.color.color_444444);
        name.setTextColor(getResources().getColor(textColor));
        mProfileView.findViewById(R.id.ll_pro_head).setBackgroundResource(entryItemBgRes);
        mProfileView.findViewById(R.id.ll_topcolumn).setBackgroundResource(topColumnBgRes);
        mProfileView.setBackgroundColor(StyleUtils.getAppBackgroundColor(activity));
        mProfileView.findViewById(R.id.ll_div_pro2).setBackgroundResource(listDivRes);
        mProfileView.findViewById(R.id.ll_div_pro3).setBackgroundResource(listDivRes);
        tvMyForum.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(activity)));
        tvMyMark.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(activity)));
        tvMyMsg.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(activity)));
        tvMyWrite.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(activity)));
        mProfileView.findViewById(R.id.ll_topcolumn2).setBackgroundResource(topColumnBgRes);
        mTvFriends.setTextColor(getResources().getColor(StyleUtils.getProfileTopSpc(activity, R.color.color_aaaaaa)));
        mTvFollows.setTextColor(getResources().getColor(StyleUtils.getProfileTopSpc(activity, R.color.color_aaaaaa)));
        mTvFans.setTextColor(getResources().getColor(StyleUtils.getProfileTopSpc(activity, R.color.color_aaaaaa)));
        mTvFriendsCount.setTextColor(getResources().getColor(StyleUtils.getMyTabUserNameColorRes(activity)));
        mTvFollowsCount.setTextColor(getResources().getColor(StyleUtils.getMyTabUserNameColorRes(activity)));
        mTvFansCount.setTextColor(getResources().getColor(StyleUtils.getMyTabUserNameColorRes(activity)));
        tvTyNumber.setTextColor(getResources().getColor(StyleUtils.getProfileTopSpc(activity, R.color.color_aaaaaa)));
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A full MSG_ALL reload plus a fresh VIP check on a background thread.
        loadData();
        getUserValidateKey();
    }

    @Override
    protected void resetHeaderBar() {
    }

    @Override
    public void onResume() {
        super.onResume();
        checkUserInfo();
        handleVipChange();
        loadData();
        getUserValidateKey();
        checkIsFastRegisterUser();

        refreshVisitor();

        // Adds or drops the cookie-dependent last row after an account switch.
        mEntryListAdapter.changeAccount();

        FragmentActivity activity = getActivity();
        if (SwitchConfig.get().isShangZuan()) {
            getSendZuanCount();
        }
        if (SwitchConfig.get().isFenAvailable()) {
            FenUtil.getUserEnergy(activity, WidgetUtils.getLoginUser(activity), this);
        }

    }

    private void checkIsFastRegisterUser() {
        // Logged-out users skip the check, keeping the last known flag.
        if (!LoginUserManager.isLogined(mConfiguration)) {
            return;
        }
        // 检查快速注册用户
        new LoadDataAsyncTaskEx(getActivity(), mConfiguration, new AsyncLoadDataListener() {

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object dataParam) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                // The login id is sent as a string together with the user name.
                return UserConnector.isFastRegisterUser(getActivity(), "" + user.getLoginId(), user.getUserName());
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object dataParam, Object resultParam) {
                ClientRecvObject recvObject = (ClientRecvObject) resultParam;
                // Only a successful result updates the flag; a failure keeps the previous value.
                if (recvObject != null && recvObject.isSuccess()) {
                    FastRegisterUser fastRegisterUser = (FastRegisterUser) recvObject.getClientData();
                    mIsFastUserAndNameChangeable = fastRegisterUser.isFastUserAndNameChangeable();
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object dataParam) {

            }
        }, new TaskData(0)).execute();
    }


    /**
     * 检查用户个人信息
     */
    private void checkUserInfo() {
        // Runs through this fragment's own listener, so results land in the USER_INFO branches of
        // both async callbacks.
        TaskData taskData = new TaskData(USER_INFO);
        new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData).execute();
    }

    /**
     * 强制更新用户配置
     */
    private void handleVipChange() {
        // Forces a reload of the user configuration and redraws so that VIP-dependent rows reflect
        // it.
        UserConfigurationUtils.loadUserConfigForce(getActivity(), RalvonexUserConfigurationImpl.class);
        mEntryListAdapter.notifyDataSetChanged();
    }


    private void clearMark() {
        // Runs a CLEAR_MARK task through this fragment's listener; the completion handler does
        // nothing with its result.
        TaskData taskData = new TaskData(CLEAR_MARK);
        new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData).execute();
    }

    /**
     * Header badge: a positive count shows the number, capped as "99+" (150 shows "99+"); 0 shows
     * a dot; a negative count shows neither. A count of -1 lets refreshNewEvents decide the bottom
     * marker; any other count is sent to MainActivity with first argument 2. Row 0 then receives
     * the same count.
     */
    private synchronized void fillInMessageNews(MessageCountBo data) {
        if (data == null) {
            return;
        }
        int unReadCount = data.getShowTotal();
        if (unReadCount > 0) {
            ivMsgTip.setVisibility(View.GONE);
            tvMsgTip.setVisibility(View.VISIBLE);
            String count = unReadCount > 99 ? "99+" : Integer.valueOf(unReadCount).toString();
            tvMsgTip.setText(String.valueOf(count));
        } else {
            tvMsgTip.setVisibility(View.GONE);
            if (unReadCount == 0) {
                ivMsgTip.setVisibility(View.VISIBLE);
            } else {
                ivMsgTip.setVisibility(View.GONE);
            }
        }
        if (unReadCount == -1) {
            mIsHasTotalNews = false;
            refreshNewEvents((MainActivity) getActivity());
        } else {
            mIsHasTotalNews = true;
            ((MainActivity) getActivity()).onNewEventsHappen(2, unReadCount);
        }
        mEntryListAdapter.mMessageCountBo = data;
        mEntryListAdapter.mEntryDataArray.get(Index_WDXX).NewMessageCount = unReadCount;
        mEntryListAdapter.notifyDataSetChanged();
    }

    private boolean loadData(int taskType, boolean needUpdateNewsTime, int start, boolean showDialog) {
        // Packs the type, the news-time flag and the page index into the TaskData read by
        // onGetAsyncLoadData. A loading dialog text is passed only when showDialog is set. The
        // header is refreshed and the read-cache hint re-evaluated on every call, and the method
        // always returns true.
        TaskData taskData = new TaskData(taskType, null, needUpdateNewsTime);
        taskData.setPageIndex(start);
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, showDialog ? getString(R.string.loading) : null);
        loadDataAsyncTask.execute();
        if (null != mUserHeaderHelper) {
            mUserHeaderHelper.refreshDataWithoutResetHead(false);
        }
        updateReadCacheNoteNotified();
        return true;
    }


    private boolean loadData() {
        // The default reload fetches every message part for page 1 without a dialog.
        return loadData(MSG_ALL, false, 1, false);
    }


    /**
     * Shows a toast when offline but still subscribes. The observable emits only when online with
     * a logged-in user and a non-null result; otherwise it never emits. On the main thread, answer
     * type 1 hides the given view and any other type shows it.
     */
    private void isMaster(TextView tvBemaster) {
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
        }
        mDisposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                if (ContextUtils.checkNetworkConnection(getActivity())) {
                    User user = LoginUserManager.getLoginUser(mConfiguration);
                    if (user != null) {
                        ClientRecvObject clientRecvObject = ForumConnector.isMaster(getActivity(), user);
                        if (clientRecvObject != null) {
                            emitter.onNext(clientRecvObject);
                            emitter.onComplete();
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject clientRecvObject) {
                if (null != clientRecvObject) {
                    if (clientRecvObject.isSuccess()) {
                        IsMasterBo ism = (IsMasterBo) clientRecvObject.getClientData();
                        if (ism.getAnswerType() == 1) {
                            tvBemaster.setVisibility(View.GONE);
                        } else {
                            tvBemaster.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }


    private void onClickMyNotes() {
        Log.d(TAG, "onClickMyNotes");
        // Opens the profile of the logged-in user.
        ActivityBuilder.showProfileActivity(getActivity(), LoginUserManager.getLoginUser(mConfiguration));
    }

    private void onClickFeedBack() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_feedback);
        ActivityBuilder.showNewFeedbackActivity(getActivity());
    }

    private void onClickChangeAccount() {
        // Opens account management flagged as launched from the profile.
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_changeaccount);
        Intent intent = new Intent(getActivity(), AccountManagementActivity.class);
        intent.putExtra("FROM_PROFILE_ACCOUNT", true);
        startActivity(intent);
    }

    private void onClickSystem() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_system_msg);
        // The count update runs on its own thread while the system message screen opens at once;
        // the two are not ordered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                NoticeConnector.updateSysCount(getActivity(), loginUser);
            }
        }).start();

        Intent intent = new Intent(getActivity(), SystemMsgActivity.class);
        // The current counts are passed along when a count has been received.
        if (mEntryListAdapter.mMessageCountBo != null) {
            intent.putExtra("constant_data", mEntryListAdapter.mMessageCountBo);
        }
        startActivity(intent);
    }

    private void onClickDraft() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_draft);
        startActivity(new Intent(getActivity(), QuickReplyActivity.class));
    }


    private void onClickZhanDuan() {
        Log.d(TAG, "onClickZhanDuan");
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_zhanduan);
        // Logged-out users are sent to login instead.
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        Intent intent = new Intent(getActivity(), MessageListActivity.class);
        // The count extras are added only when counts exist.
        if (mEntryListAdapter.mMessageCountBo != null) {
            intent.putExtra("constant_data", mEntryListAdapter.mMessageCountBo);
            intent.putExtra("SHOW_LIST_TYPE", 0);
        }
        startActivity(intent);
    }


    private void onClickTwitter() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_twitter);
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        Intent intent = new Intent(getActivity(), UserTwitterActivity.class);
        // false opens the user's own posts; onClickNewLog passes true.
        intent.putExtra("is_friend_twitter", false);
        startActivity(intent);
    }

    private void onClickReadCacheNote() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_download);
        // Only the persistent flag is saved here; the static flag follows on the next loadData
        // through updateReadCacheNoteNotified.
        if (shouldShowNotify_LXYD()) {
            mConfiguration.saveCustomBoolean(READ_CACHE_NOTE_NOTIFIED_KEY, true);
        }
        startActivity(new Intent(getActivity(), DownloadListActivity.class));
    }

    private void onClickHistory() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_navigation_history);
        // Both the persistent and static flags are set, so the marker clears immediately.
        if (shouldShowNotify_ZJFW(mConfiguration)) {
            mConfiguration.saveCustomBoolean(RECENT_RECORD_NOTIFIED_KEY, true);
            gRecentRecordNotified = true;
        }
        startActivity(new Intent(getActivity(), HistoryActivity.class));
    }


    private void onClickMyQA() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_my_qa);
        User user = LoginUserManager.getLoginUser(mConfiguration);
        Intent intent = new Intent(getActivity(), MyQAActivity.class);
        // The login user is passed as an extra.
        intent.putExtra("constant_user", user);
        startActivity(intent);
    }

    private void onClickBaobeigezi() {
        // Logged-out users get no response.
        if (!LoginUserManager.isLogined(mConfiguration)) {
            return;
        }
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_baobeigezi);
        User user = LoginUserManager.getLoginUser(mConfiguration);
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("constant_webview_url", "http://open.forum.example/v2/oauth2/authorize.do?client_id=YOUR_CLIENT_ID&redirect_uri=http://m.partner.example/&client=touch");
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
        startActivity(intent);
    }

    private void onClickSetting() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_setting);
        // The night-mode hint clears in memory and in storage together.
        if (shouldShowNotify_SZ()) {
            gNightModeNotified = true;
            mConfiguration.saveCustomBoolean(NIGHT_MODE_NOTIFIED_KEY, true);
        }
        ActivityBuilder.showOptionActivity(getActivity());
    }

    private void onClickCrowdFunding() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_crowd);
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("constant_webview_url", "https://crowd.forum.example/m/?t=android&t=us");
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
        startActivity(intent);
    }

    private void certification() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The page opens only when checkAndRequestPermission returns true for the camera.
        if (!PermissionUtil.checkAndRequestPermission("android.permission.CAMERA", activity)) {
            return;
        }
        ActivityBuilder.showWebActivity(getActivity(), "http://auth.forum.example/auth/", WebViewActivity.WebViewEnum.WEB);
    }

    private void onClickVip() {
        // Opens VIP details and marks the expired-VIP notice as read; onItemClick follows with
        // refreshBottomRedPoint.
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_vip);
        VipUtils.openVipDetail(getActivity());
        VipUtils.setVipOverReaded(getActivity());
        mConfiguration.setFirstEntryVip(false);
    }

    private void onClickProfile() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_profile);
        // Logged-out users are sent to login. The profile screen receives the loaded user bo,
        // which is null before the first USER_INFO success, and the fast-user flag.
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        ActivityBuilder.showMyProfileActivity(getActivity(), LoginUserManager.getLoginUser(mConfiguration), mRalvonexUserBo, mIsFastUserAndNameChangeable, true);
    }

    private void onClickForum() {
        Log.d(TAG, "onClickForum");
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_note);
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        Intent intent = new Intent(getActivity(), ForumActivity.class);
        intent.putExtra("constant_user", LoginUserManager.getLoginUser(mConfiguration));
        startActivity(intent);
    }

    private void onClickWallet() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_wallet);
        Intent intent = new Intent(getActivity(), WalletActivity.class);
        // Passes the send-count flag so the wallet screen knows whether items are waiting.
        intent.putExtra(ISHAVEZUAN, mEntryListAdapter.isHaveSendZuan);
        startActivity(intent);
    }

    private void onClickLevel() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_my_level);
        // Offline taps show a toast and open nothing.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnection);
            return;
        }
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("constant_webview_url", "http://www.forum.example/m/grade_my.jsp");
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.LEVEL.value());
        getActivity().startActivity(intent);
    }


    private void onClickNewLog() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_newaction);
        Intent intent = new Intent(getActivity(), UserTwitterActivity.class);
        intent.putExtra("is_friend_twitter", true);
        startActivity(intent);
        // Saves the server time from the last successful count, so the next count starts from it;
        // -1 means no fetch succeeded and leaves the stored time alone.
        if (mLastSucceedUpdateNewsTime != -1) {
            mConfiguration.setLastUpdateNewsTime(mLastSucceedUpdateNewsTime);
        }
    }

    private void onClickRewarList() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_reward_list);
        // The reward ranking opens in the in-app web view.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("constant_webview_url", "http://reward.forum.example/rank/m/dsRanking.do?from=app&type=1");
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
        startActivity(intent);
    }

    private void onClickClans() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_my_clans);
        // Opens the clan tab screen.
        startActivity(new Intent(getActivity(), MicroBBSTabActivity.class));
    }

    private void onClickNearBy() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_nearby_tianyaer);
        // Until the reminder is accepted, a dialog is shown first. Only button value 1 records the
        // reminder, enables location upload and opens the nearby screen; any other choice opens
        // nothing and the dialog returns on the next tap.
        if (!mConfiguration.isNearyPeopleReminded()) {
            MessageDialog dialog = new MessageDialog(getActivity());
            dialog.setTitle(R.string.get_location);
            dialog.setSubTitle(R.string.get_location_notity);
            dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 1) {
                        mConfiguration.setNearyPeopleReminded(true);
                        RalvonexUserConfiguration userConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(getActivity());
                        userConfig.setUploadLocation(true);
                        Intent intent = new Intent(getActivity(), NearbyPeopleActivity.class);
                        startActivity(intent);
                    }
                }
            });
            dialog.show();
        } else {
            startActivity(new Intent(getActivity(), NearbyPeopleActivity.class));
        }
    }

    /**
     * 获取我绑定的邀请码
     */
    private void queryMobileInvite(final User user) {
        // Runs on a plain thread. getActivity() is read at the start, and again before building
        // the intent, because the fragment may detach while the request runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = getActivity().getBaseContext();
                ClientRecvObject recvObject = QingConnecor.queryUserMobileInvite(context, user.getMobileNumber(), user);
                UserMobileInviteBo userMobileInviteBo = (UserMobileInviteBo) recvObject.getClientData();
                if (userMobileInviteBo == null) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                // The invite dialog opens only when the lookup returned a block id.
                if (!TextUtils.isEmpty(userMobileInviteBo.getBlockId())) {
                    // 根据绑定关系显示 弹窗口界面
                    Intent intent = new Intent(getActivity(), MicrobbsApplyDialog.class);
                    intent.putExtra("TITLE_TEXT", context.getString(R.string.microbbs_invite_title));
                    String notify = userMobileInviteBo.getInviteUserName() + context.getString(R.string.microbbs_invite_notify, userMobileInviteBo.getBlockName());
                    intent.putExtra("MESSAGE", notify);
                    intent.putExtra("YES_TEXT", context.getString(R.string.microbbs_join));
                    intent.putExtra("NO_TEXT", context.getString(R.string.microbbs_ignore));
                    intent.putExtra("IS_EDITABLE", false);
                    intent.putExtra("MOBILE", user.getMobileNumber());
                    intent.putExtra("CategoryId", userMobileInviteBo.getBlockId());
                    // Started with a new-task flag from this background thread.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }).start();
    }

    private void onClickMark() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_mark_and_download);
        // Logged-out users are sent to login.
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        startActivity(new Intent(getActivity(), MarkAndDownloadActivity.class));
        // The marks are cleared on the server after the screen opens.
        clearMark();
    }

    private void onClickMyFriends() {
        // Friends, follows and fans all open FriendListActivity and differ in title and type
        // string.
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_friends);
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        Intent intent = new Intent(getActivity(), FriendListActivity.class);
        intent.putExtra("constant_title", getString(R.string.my_friends));
        intent.putExtra("constant_type", "friend");
        intent.putExtra("IS_PINYIN_SORTED", true);
        intent.putExtra("Launch_parent", "ProfileTabFragment");
        startActivity(intent);
    }

    private void onClickMyFollows() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_follows);
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        Intent intent = new Intent(getActivity(), FriendListActivity.class);
        intent.putExtra("constant_title", getString(R.string.follows));
        intent.putExtra("constant_type", "follow");
        intent.putExtra("IS_PINYIN_SORTED", true);
        intent.putExtra("Launch_parent", "ProfileTabFragment");
        startActivity(intent);
    }

    private void onClickMyFans() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_fans);
        Log.d(TAG, "onClickMyFans: " + MyUserManager.isLogined());
        // This check uses MyUserManager, while the friend and follow handlers use
        // LoginUserManager.
        if (!MyUserManager.isLogined()) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        Intent intent = new Intent(getActivity(), FriendListActivity.class);
        intent.putExtra("constant_title", getString(R.string.fans));
        intent.putExtra("constant_type", "fans");
        intent.putExtra("IS_PINYIN_SORTED", true);
        intent.putExtra("Launch_parent", "ProfileTabFragment");
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick: " + id);
        if (id == 2131756854L) {
            onClickNewLog();
        } else if (id == 2131756206L) {
            onClickZhanDuan();
        } else if (id == 2131756370L) {
            onClickHistory();
        } else if (id == 2131756367L) {
            onClickReadCacheNote();
        } else if (id == 2131756202L) {
            onClickSystem();
        } else if (id == 2131755589L) {
            onClickDraft();
        } else if (id == 2131757407L) {
            onClickWallet();
        } else if (id == 2131757389L) {
            onClickCrowdFunding();
        } else if (id == 2131757387L) {
            onClickBaobeigezi();
        } else if (id == 2131756119L) {
            onClickChangeAccount();
        } else if (id == 2131756120L) {
            onClickSetting();
            // After the settings screen opens, the bottom tab marker is recomputed.
            refreshBottomRedPoint();
        } else if (id == 2131757397L || id == 2131757404L || id == 2131757405L) {
            onClickVip();
            refreshBottomRedPoint();
        } else if (id == 2131757393L) {
            onClickLevel();
        } else if (id == 2131756369L) {
            onClickMyFriends();
        } else if (id == 2131756845L) {
            onClickMark();
        } else if (id == 2131756851L) {
            onClickZhanDuan();
        } else if (id == 2131757391L) {
            onClickMyNotes();
        } else if (id == 2131755262L) {
            onClickFeedBack();
        } else if (id == 2131756320L) {
            onClickNearBy();
        } else if (id == 2131757109L) {
            onClickRewarList();
        } else if (id == 2131756850L) {
            onClickClans();
        } else if (id == 2131757403L) {
            ActivityBuilder.showWebActivity(getActivity(), "http://www.forum.example/m/portalforum/index.jsp", WebViewActivity.WebViewEnum.WEB);
        } else if (id == 2131757398L) {
            onClickMyQA();
        } else if (id == 2131757386L) {
            // 我的成就等级
            ActivityBuilder.showWebActivity(getActivity(), "http://www.forum.example/m/my_level.jsp", WebViewActivity.WebViewEnum.WEB);
        } else if (id == 2131757401L) {
            onClickSetting();
        } else if (id == 2131757400L) {
            // 阅读器
            SharedPreUtils.getInstance().putBoolean(SP_IS_MY_READER_NEW, true);
            mEntryListAdapter.notifyDataSetChanged();
            startActivity(new Intent(getActivity(), MainReaderActivity.class));
        } else if (id == 2131757390L) {
            UserEventStatistics.stateBaiduEvent(getActivity(), R.string.stat_forum_history);
            startActivity(new Intent(getActivity(), HistoryActivity.class));
        } else if (id == 2131757406L) {
            ActivityBuilder.showWebActivity(getActivity(), "http://wallet.forum.example/wallet/m/votingStrength.do", WebViewActivity.WebViewEnum.WEB);
        } else if (id == 2131757395L) {
            ActivityBuilder.showWebActivity(getActivity(), "http://www.forum.example/m/vip/", WebViewActivity.WebViewEnum.WEB);
        } else if (id == 2131757388L) {
            Log.d(TAG, "R.string.slidingmenu_certification");
            certification();
        }

    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object dataParam, Object... process) {

    }


    /**
     * The last character of grade is shown as the level number and the rest as the name, so "abc3"
     * gives "abc" and "3". An empty or one-character grade returns without showing anything.
     * Tapping the open link, the close icon or the background dismisses the dialog.
     */
    private void showAchievementDialog(String grade, String dataInfo) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_achievement, null);
        TextView tvGrade = (TextView) view.findViewById(R.id.tv_grade);
        tvGrade.getPaint().setFakeBoldText(true);
        if (TextUtils.isEmpty(grade) || grade.length() <= 1) {
            return;
        }
        String gradeLevel = grade.substring(grade.length() - 1);
        String gradeStr = grade.substring(0, grade.length() - 1);
        tvGrade.setText(gradeStr);
        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        tvText.setText(dataInfo);
        TextView tvGradeNumber = (TextView) view.findViewById(R.id.tv_grade_number);
        tvGradeNumber.setText(gradeLevel);
        view.findViewById(R.id.tv_open_achievement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityBuilder.showWebActivity(getActivity(), "http://www.forum.example/m/my_level.jsp", WebViewActivity.WebViewEnum.WEB);
            }
        });
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The custom view is installed after show(), once the dialog window exists; the null
        // background removes the default frame.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(view);
    }

    public void getSendZuanCount() {
        // Logged-out users skip the request and keep the last flag.
        if (!LoginUserManager.isLogined(mConfiguration)) {
            return;
        }
        new LoadDataAsyncTaskEx(getActivity(), mConfiguration, new AsyncLoadDataListener() {

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object dataParam) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                return RewardConnector.getSendZuanCount(getActivity(), user);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object dataParam, Object resultParam) {
                ClientRecvObject recvObject = (ClientRecvObject) resultParam;
                // Every outcome sets the flag and redraws: a positive count sets it true; zero, a
                // failure or a null result sets it false.
                if (recvObject != null && recvObject.isSuccess()) {
                    SendZuanCountBo data = (SendZuanCountBo) recvObject.getClientData();
                    if (data.getCount() > 0) {
                        mEntryListAdapter.isHaveSendZuan = true;
                        mEntryListAdapter.notifyDataSetChanged();
                    } else {
                        mEntryListAdapter.isHaveSendZuan = false;
                        mEntryListAdapter.notifyDataSetChanged();
                    }
                } else {
                    mEntryListAdapter.isHaveSendZuan = false;
                    mEntryListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object dataParam) {

            }
        }, new TaskData(0)).execute();
    }

    @Override
    public void updateUserName(String pUserName) {
    }

    @Override
    public void doWithAdData(AdvertisementList al, List<Entity> data) {
        // Only renders; unlike mRalvoNexHuoDong_QuDao, it starts no fallback request.
        mAdContainer.removeAllViews();
        if (null != al && null != data && data.size() > 0) {
            try {
                new AdvertisementManager(getActivity(), mConfiguration, mAdContainer, al, data, 9).loadAdFromScratch();

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    private void getUserValidateKey() {
        // A new thread is started on every call, from onCreate, onResume and onRefresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                VipUtils.checkVipUser(getActivity(), user);
            }
        }).start();
    }


    @Override
    public void setFenPower(FenPower fenPower) {
        if (mFenPower == null) {
            mFenPower = fenPower;
        } else {
            mFenPower.setPower(fenPower.getPower());
        }
        mEntryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFenEnergy(FenPower fenPower) {
        if (mFenPower == null) {
            mFenPower = fenPower;
        } else {
            mFenPower.setEnergy(fenPower.getEnergy());
        }
        mEntryListAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing while a real message total drives the marker. Otherwise an expired unread VIP,
     * a new version, a pending night-mode or read-cache hint, or a first wallet visit sends 0;
     * with none of these it sends -1. For example, at 23:00 with the night hint pending it sends
     * 0.
     */
    private void refreshNewEvents(MainActivity activity) {
        if (activity == null) {
            return;
        }
        if (mIsHasTotalNews) {
            return;
        }
        boolean isShouldHasNewEvent = mIsVipShowOver || mIsHasNewVersion || shouldShowNotify_SZ() || shouldShowNotify_LXYD() ||
                mConfiguration.isFirstVisitPage("FirstVisitStock");
        int unReadCount = isShouldHasNewEvent ? 1 : 0;
        activity.onNewEventsHappen(2, unReadCount == 0 ? -1 : 0);
    }

    /**
     * Re-reads the version and VIP states and reports the bottom marker again.
     */
    private void refreshBottomRedPoint() {
        mIsHasNewVersion = ApplicationUtils.isHasNewVerion(getActivity());
        mIsVipShowOver = VipUtils.isVipOver(getActivity()) && !VipUtils.isVipOverReaded(getActivity());
        refreshNewEvents((MainActivity) getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, the achievement check may run.
        if (isVisibleToUser) {
            showAchievementDialog();
        }
    }

    private void showAchievementDialog() {
        // This hint can arrive before onCreate has set mConfiguration.
        if (mConfiguration == null) {
            return;
        }
        long updateHintLastTime = ((AndroidConfiguration) mConfiguration).getAchievementUpdateTime();
        // With a recorded update time, the request is skipped when TimeUtil.checkTwitterTime
        // accepts that time and now; with none, it always runs.
        if (updateHintLastTime > 0) {
            if (TimeUtil.checkTwitterTime(updateHintLastTime, System.currentTimeMillis())) {
                return;
            }
        }
        new LoadDataAsyncTaskEx(getActivity(), this, new TaskData(ACHIEVEMENT_UPDATE)).execute();
    }

    /**
     * Anchors the guide on the activity's bottom layout and draws an oval dashed outline around
     * getReaderRectF. The tip layout sits under the outline's bottom with no right margin, and a
     * tap removes the guide. It measures views before layout, so it can run straight from
     * initContentView.
     */
    public void showGuide(){
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        LinearLayout bottomLayout = activity.findViewById(R.id.bottom_layout);
        TipCoverHelper tipCoverHelper = new TipCoverHelper(getActivity()).setAnchor(bottomLayout)
                .setIntercept(true)
                .setShadow(false)
                .setIsNeedBorder(false)
                .setRadius(60)
                .setMyBroderType(TipCoverHelper.MyType.DASH_LINE)//虚线边框
                .addTipCover(getReaderRectF(), R.layout.reader_oprate_guide1, true, (tipView, anchorView, markRectF, marginInfo) -> {
                            marginInfo.rightMargin = 0;
                            marginInfo.topMargin = markRectF.bottom;
                        }
                        , TipCoverHelper.MyShape.OVAL);
        tipCoverHelper.show();
        tipCoverHelper.setOnClickCallback(() -> tipCoverHelper.remove());
    }

    /**
     * Inflates a fresh view for each row with a null convertView and measures it with an
     * unspecified 0 spec. The result is [height of the rows before Index_WDSJ, height through
     * Index_WDSJ]. For example, rows of 50px with Index_WDSJ = 6 give [300, 350].
     */
    private int[] measureReaderLocation() {
        if (mEntryListAdapter == null) {
            return null;
        }
        int count = mEntryListAdapter.getCount();
        int markHeight = 0;
        int markHeightEnd = 0;
        // 测量ListView中的Item
        for (int i = 0; i < count; i++) {
            View itemView = mEntryListAdapter.getView(i, null, mListView);
            itemView.measure(0, 0);
            // The loop stops at the Index_WDSJ row, adding only its height to the end value.
            if (i >= Index_WDSJ) {
                markHeightEnd += itemView.getMeasuredHeight();
                break;
            }
            markHeight += itemView.getMeasuredHeight();
            markHeightEnd += itemView.getMeasuredHeight();
        }
        return new int[]{markHeight, markHeightEnd};
    }

    /**
     * Measures a view that may not be laid out yet, with unspecified width and height, and returns
     * [width, height].
     */
    public int[] unDisplayViewSize(View views) {
        int[] iam_size = new int[2];
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        views.measure(width, height);
        int my_width1 = views.getMeasuredWidth();
        int my_height1 = views.getMeasuredHeight();
        iam_size[0] = my_width1;
        iam_size[1] = my_height1;
        return iam_size;
    }

}
