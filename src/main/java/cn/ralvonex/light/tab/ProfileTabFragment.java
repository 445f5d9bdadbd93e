/*
 * Builds the personal-center tab: a pull-to-refresh list whose header holds shortcut buttons and
 * friend/follow/fan counts, above rows built from parallel title and icon resource arrays.
 * onResume starts several background loads through LoadDataAsyncTaskEx, which call
 * onGetAsyncLoadData on a worker and onGetAsyncLoadDataCompleted afterwards. Each task carries a
 * TaskData whose type picks the branch; for message polling, a four-slot ClientRecvObject array in
 * the TaskData's extra data carries results from the worker half to the UI half. Row positions
 * live in Index_* fields that onCreate recomputes to match the chosen arrays. Static flags plus
 * saved config booleans decide which notice dots appear on rows and the bottom tab.
 */
package cn.ralvonex.light.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Build;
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
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.CircleImageView;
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

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 个人中心页面主模块
 */
public class ProfileTabFragment extends TabFragmentBase implements EventSimpleListener.OnLoginStatusChangedEventListener, EventSimpleListener.OnMessageCountChangedListener
        , View.OnClickListener, AsyncLoadDataListenerEx, AdapterView.OnItemClickListener, AdvertisementCallBack, UpdateUserNameListener, FenUtil.GetFenPower {
    /**
     * Shared-preference key that onItemClick sets to true when the reader entry is opened; getView
     * shows the new-feature tip on the Index_WDSJ row only while it is still false.
     */
    public static final String SP_IS_MY_READER_NEW = "is_my_reader_new";
    private static final String TAG = ProfileTabFragment.class.getSimpleName();
    /**
     * Written into the wallet row's Arg1 in place of a balance when the account info reports the
     * account as not open.
     */
    private static final String TIAYABEI_NOTOPEN_FLAG = "NOTOPEN";
    public static final String ISHAVEZUAN = "ISHAVE";
    /**
     * Each of these three flags means "no notice pending" when true. They are static, so they live
     * for the whole process rather than per fragment instance, and are reloaded from saved config
     * in checkValueNotified and updateReadCacheNoteNotified.
     */
    private static boolean gNightModeNotified = true; // 会话内的通知标记
    private static boolean gReadCacheNoteNotified = true; // 会话内的通知标记
    private static boolean gRecentRecordNotified = true; // 会话内的通知标记
    /**
     * Service codes are tested as bit masks with (service & X) == X. MSG_ALL is 0x1111, which
     * contains 0x1, 0x10 and 0x100, so every branch runs for it. MSG_KEFU is 257 = 0x101 =
     * MSG_NEWS | MSG_SYS_WALLET, so a MSG_KEFU-only task also passes the news and wallet tests.
     */
    private final int MSG_NEWS = 1;
    private final int MSG_SYS_FAV_ZHANDUAN = 16;
    private final int MSG_SYS_WALLET = 256;
    private final int MSG_KEFU = 257;
    private final int MSG_ALL = 0x1111;
    /**
     * These three types are matched with == in both task callbacks before any bit test, and they
     * return early from those callbacks when handled.
     */
    private final int USER_INFO = 0x10000;
    private final int CLEAR_MARK = 0x10001;
    private final int ACHIEVEMENT_UPDATE = 0x10010;
    /**
     * Advertisement callback used as the first receiver. When data is present it builds an
     * AdvertisementManager for slot value 9; otherwise it falls back to a fresh
     * LoadAdvertisementTask.
     */
    private final AdvertisementCallBack mRalvoNexHuoDong_QuDao = new AdvertisementCallBack() {

        @Override
        public void doWithAdData(AdvertisementList adList, List<Entity> entities) {
            // Any previous ad views are removed first, so repeated callbacks never stack ads in
            // the container.
            mAdContainer.removeAllViews();
            if (adList != null && entities != null && entities.size() > 0) {
                try {
                    final AdvertisementManager adManager = new AdvertisementManager(getActivity(), configuration, mAdContainer, adList, entities,
                            9);
                    adManager.loadAdFromScratch();
                    // A successful load returns here, so the fallback task below runs only when
                    // the data is missing or the manager throws.
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The fallback task reports to this fragment's own doWithAdData rather than to this
            // callback. That handler never starts another task, so a failure leads to at most one
            // extra request.
            new LoadAdvertisementTask(getActivity(), ProfileTabFragment.this, 9).execute();
        }
    };
    private static final String NIGHT_MODE_NOTIFIED_KEY = "CONFIG_NIGHT_MODE_NOTIFIED_KEY";
    private static final String READ_CACHE_NOTE_NOTIFIED_KEY = "CONFIG_READ_CACHE_NOTE_NOTIFIED_KEY";
    private static final String RECENT_RECORD_NOTIFIED_KEY = "CONFIG_RECENT_RECORD_NOTIFIED_KEY";
    private PullToRefreshListView mListView;
    private EntryListAdapter mEntryListAdapter;
    private Activity mAct;
    private ConfigurationEx configuration;
    /**
     * Time stamp from the newest successful news poll; -1 means no poll has succeeded yet, and
     * method_onClickNewLog then skips saving it.
     */
    private long mLastSucceedUpdateNewsTime = -1L;
    private User mUser;
    private RalvonexUserBo mRalvonexUserBo;
    private View mProfileView;
    private UserHeaderHelper mUserHeaderHelper;
    private RelativeLayout llMyForum, llMyMark, llMyMsg, llMyWrite, llMyFriends, llMyFollows, llMyFans;
    private TextView tvMyForum, tvMyMark, tvMyMsg, tvMyWrite;
    private TextView mTvFriends, mTvFollows, mTvFans;
    private TextView mTvFriendsCount, mTvFollowsCount, mTvFansCount;
    private UserProfileController mController;
    private RalvonexUserBo ralvonexUserBo;
    private TextView mVisitorTipTv;
    private Button mVisitorLoginBtn;
    private RefreshAvatarBroadcastReceiver mReceiver;
    /**
     * Row positions in the entry list, with the header excluded. With these defaults HYZX=1,
     * VOTE=2, ACHIEVEMENT=3, LEVEL=4, WDQB=5, WDSJ=6, WDTZ=7, WDZJ=8, SCXZ=9, WDCG=10,
     * SETTINGS=11, YJFK=12, GZLT=13. onCreate may rewrite them.
     */
    private int Index_HYZX = 1;
    private int Index_VOTE = Index_HYZX + 1;
    private int Index_ACHIEVEMENT = Index_VOTE + 1;
    private int Index_LEVEL = Index_ACHIEVEMENT + 1;
    private int Index_WDQB = Index_LEVEL + 1;
    private int Index_WDSJ = Index_WDQB + 1;
    private int Index_WDTZ = Index_WDSJ + 1;
    private int Index_WDZJ = Index_WDTZ + 1;
    private int Index_SCXZ = Index_WDZJ + 1;
    private int Index_WDCG = Index_SCXZ + 1;
    private int Index_SETTINGS = Index_WDCG + 1;
    private int Index_YJFK = Index_SETTINGS + 1;
    private int Index_GZLT = Index_YJFK + 1;
    private View mRoot;
    /**
     * Author id of the newest feed item when that author is someone other than the logged-in user;
     * set on the worker thread and reset to 0 when the news entry is opened.
     */
    private int newsUserId = 0;
    private TextView tvTyNumber;
    /**
     * Filled in onCreate from resource arrays; the adapter pairs title i with icon i, so both
     * arrays must have the same order and length.
     */
    private int[] list_item_titles;
    private int[] list_item_icons;
    private TextView tvMsgTip;
    private ImageView ivMsgTip;
    /**
     * Cookie substring that marks a staff account; only such accounts get the last entry of the
     * title and icon arrays.
     */
    private final String tianStaffCookie = "right=web4=y&portal=y";
    private LinearLayout profileLayout;
    private RelativeLayout mAdContainer;
    /**
     * Built up by setFenEnergy and setFenPower; while null, the vote row shows no description.
     */
    private FenPower mFenPower;
    /**
     * 标记当前登陆的用户是否是快速注册用户及昵称可修改
     */
    private boolean mIsFastUserAndNameChangeable;

    /**
     * Subscription from isMaster, disposed in onDestroy so the callback cannot touch views after
     * the fragment is gone.
     */
    private Disposable mDisposable;
    private View mVisitorView;
    /**
     * True while the message count poll reported a real total (anything other than -1); while
     * true, refreshNewEvents leaves the bottom tab badge alone.
     */
    private boolean mIsHasTotalNews;
    private boolean mIsHasNewVersion;
    private boolean mIsVipShowOver;

    /**
     * Read from SwitchConfig in onCreate before the arrays and indexes are chosen, because both
     * depend on it.
     */
    private boolean baibeigezi_eanbled = false;// 默认不显示

    /**
     * 检查当前用户是否为快速注册用户
     */
    private void checkIsFastRegisterUser() {
        // Logged-out users are never checked, so the flag keeps its default of false.
        if (!LoginUserManager.isLogined(configuration)) {
            return;
        }
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), configuration, new AsyncLoadDataListener() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
                User user = LoginUserManager.getLoginUser(configuration);
                // The login id is sent as a string, built by concatenating it with "".
                return UserConnector.isFastRegisterUser(getActivity(), user.getLoginId() + "", user.getUserName());
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object param, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                // A null or unsuccessful reply leaves mIsFastUserAndNameChangeable as it was.
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    FastRegisterUser fastRegisterUser = (FastRegisterUser) clientRecvObject.getClientData();
                    mIsFastUserAndNameChangeable = fastRegisterUser.isFastUserAndNameChangeable();
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object param) {
            }
        }
                , new TaskData(0)
        );
        task.execute();
    }

    /**
     * 检查用户信息
     */
    private void checkUserInfo() {
        // Runs through this fragment's own callbacks; the worker side fills mRalvonexUserBo and
        // the completion side writes the friend, follow and fan counts into the header.
        int type = USER_INFO;
        TaskData data = new TaskData(type);
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), configuration, this, data);
        task.execute();
    }

    /**
     * 某些特殊入口第一次点击回有通知显示
     */
    private void checkValueNotified() {
        // The night-mode notice is re-armed when it was never saved as shown, or when it was saved
        // under a different app version. Even then it is re-armed only during night hours.
        // Example: saved true but version code changed, at 23:00, gives gNightModeNotified =
        // false, so the settings dot appears.
        int versionCode = ApplicationVersionUtils.getApplicationVersionInfo(getActivity()).getVersionCode();
        if (!(configuration.loadCustomBoolean(NIGHT_MODE_NOTIFIED_KEY) && versionCode == configuration.getCurrentVersionCode())) {
            if (isInNightTime()) {
                gNightModeNotified = false;
            }
        }
        // The recent-record notice follows the saved flag, but is suppressed when no recently
        // visited module has been recorded, since there is nothing to point at.
        gRecentRecordNotified = configuration.loadCustomBoolean(RECENT_RECORD_NOTIFIED_KEY);
        if (getRecentVisitModuleName(configuration) == null) {
            gRecentRecordNotified = true;
        }
        // Also reloads the offline-reading flag, which depends on whether completed downloads
        // exist.
        updateReadCacheNoteNotified();
    }

    /**
     * 清除mark
     */
    private void clearMark() {
        // Sent after MarkAndDownloadActivity is opened; its completion branch returns at once, so
        // nothing on screen changes from it.
        int type = CLEAR_MARK;
        TaskData data = new TaskData(type);
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), configuration, this, data);
        task.execute();
    }

    /**
     * 填入消息数量
     *
     * @param objResult
     */

    private synchronized void fillInMessageNews(MessageCountBo objResult) {
        // A null count is ignored and leaves both the header badge and row 0 as they were.
        if (objResult != null) {
            int total = objResult.getShowTotal();
            // Header badge rules: a positive total shows a number, 0 shows a plain dot, and any
            // negative total hides both views.
            if (total > 0) {
                ivMsgTip.setVisibility(View.GONE);
                tvMsgTip.setVisibility(View.VISIBLE);
                // Totals above 99 are capped: 150 becomes "99+", while 42 is shown as "42".
                String tip = String.valueOf(total > 99 ? "99+" : total);
                tvMsgTip.setText(tip);
            } else {
                tvMsgTip.setVisibility(View.GONE);
                if (total == 0) {
                    ivMsgTip.setVisibility(View.VISIBLE);
                } else {
                    ivMsgTip.setVisibility(View.GONE);
                }
            }
            // -1 means no total is known. The tab badge is then left to refreshNewEvents, which
            // weighs the other notices. Any other value is passed straight to MainActivity as the
            // badge for tab 2.
            if (total == -1) {
                mIsHasTotalNews = false;
                refreshNewEvents((MainActivity) getActivity());
            } else {
                mIsHasTotalNews = true;
                ((MainActivity) getActivity()).onNewEventsHappen(2, total);
            }
            // The count object is kept so the message and system-message screens can receive it.
            // Row 0 mirrors the total: -1 hides its badge, 0 shows a dot, and a positive number is
            // shown.
            mEntryListAdapter.mMessageCountBo = objResult;
            mEntryListAdapter.mEntryDataArray.get(0).NewMessageCount = total;
            mEntryListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the icon array that has or lacks the energy (fen) entries, matching
     * getProfileEntryTitleArray. When the box entry is disabled, its icon id is handed to the
     * helper, just as the title method hands over the box title id, so the two arrays stay aligned
     * index by index.
     */
    private int[] getProfileEntryIconArray() {
        int arrayId;
        if (SwitchConfig.get().isFenAvailable()) {
            arrayId = R.array.profile_entry_icon_array;
        } else {
            arrayId = R.array.profile_entry_icon_array_without_fen;
        }
        int[] resIds;
        if (baibeigezi_eanbled) {
            resIds = WidgetUtils.getResourceIds(getActivity(), arrayId);
        } else {
            resIds = WidgetUtils.getResourceIds(getActivity(), arrayId, R.drawable.ic_p_baobeigezi);
        }
        return resIds;
    }

    private int[] getProfileEntryTitleArray() {
        int arrayId;
        if (SwitchConfig.get().isFenAvailable()) {
            arrayId = R.array.profile_entry_title_array;
        } else {
            arrayId = R.array.profile_entry_title_array_without_fen;
        }
        int[] resIds;
        if (baibeigezi_eanbled) {
            resIds = WidgetUtils.getResourceIds(getActivity(), arrayId);
        } else {
            resIds = WidgetUtils.getResourceIds(getActivity(), arrayId, R.string.slidingmenu_baobeigezi);
        }
        return resIds;
    }

    /**
     * Returns null when no recent module is saved; both notice checks treat null as "nothing to
     * show".
     */
    private static String getRecentVisitModuleName(ConfigurationEx configuration) {
        return configuration.loadCustomString("CONFIG_RECENT_VISIT_MODULE_KEY");
    }

    /**
     * 取得用户验证key
     */
    private void getUserValidateKey() {
        // Runs on a plain thread because the VIP check does network work; nothing here waits for
        // it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                VipUtils.checkVipUser(getActivity(), LoginUserManager.getLoginUser(configuration));
            }
        }).start();
    }

    private void handleVipChange() {
        // Reloads the user configuration synchronously before the list redraws, so VIP-dependent
        // rows use fresh values.
        UserConfigurationUtils.loadUserConfigForce(getActivity(), RalvonexUserConfigurationImpl.class);
        mEntryListAdapter.notifyDataSetChanged();
    }

    private static boolean isInNightTime() {
        // Night is 22:00 to 04:59. Hour 22 or 3 counts; hour 5 or 21 does not.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 5;
    }

    private void isMaster(final TextView tvBemaster) {
        // The toast only warns the user; the request is still created and simply emits nothing
        // when offline.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
        }
        mDisposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> e) throws Exception {
                // Nothing is emitted when offline, when no user is logged in, or when the
                // connector returns null, so the label keeps its current visibility.
                if (ContextUtils.checkNetworkConnection(getActivity())) {
                    User user = LoginUserManager.getLoginUser(configuration);
                    if (user != null) {
                        ClientRecvObject clientRecvObject = ForumConnector.isMaster(getActivity(), user);
                        if (clientRecvObject != null) {
                            e.onNext(clientRecvObject);
                            e.onComplete();
                        }
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject clientRecvObject) throws Exception {
                // Answer type 1 hides the label; any other successful answer shows it.
                // Unsuccessful replies change nothing.
                if (clientRecvObject != null) {
                    if (clientRecvObject.isSuccess()) {
                        IsMasterBo isMasterBo = (IsMasterBo) clientRecvObject.getClientData();
                        if (isMasterBo.getAnswerType() == 1) {
                            tvBemaster.setVisibility(View.GONE);
                        } else {
                            tvBemaster.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    private boolean loadData() {
        // Full refresh: every message branch runs, with no report flag, page index 1, and no
        // progress text.
        return loadData(MSG_ALL, false, 1, false);
    }

    /**
     * Sums measured row heights to locate the Index_WDSJ row. Returns {height of rows above it,
     * that total plus its own height}, or null before the adapter exists.
     */
    private int[] measureReaderLocation() {
        if (mEntryListAdapter == null) return null;
        int allTopMargin = 0;
        int itemMargin = 0;
        int count = mEntryListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each row is inflated without recycling and measured with zero specs (unspecified),
            // so the result is the row's natural height, not its on-screen position.
            View view = mEntryListAdapter.getView(i, null, mListView);
            view.measure(0, 0);
            // Example with Index_WDSJ = 6 and rows 60px tall: rows 0 to 5 add 360 to both sums;
            // row 6 adds 60 to itemMargin only, giving {360, 420}.
            if (i >= Index_WDSJ) {
                itemMargin += view.getMeasuredHeight();
                break;
            }

            allTopMargin += view.getMeasuredHeight();
            itemMargin += view.getMeasuredHeight();
        }

        // On Android 6.0 and above, both values also include the status bar height, matching the
        // top padding set on the main layout in initContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allTopMargin += SystemBarCompatUtils.getStatusBarHeight(getContext());
            itemMargin += SystemBarCompatUtils.getStatusBarHeight(getContext());
        }
        return new int[]{allTopMargin, itemMargin};

    }

    /**
     * 抱贝个子
     */
    private void method_onClickBaobeigezi() {
        // Silently does nothing for logged-out users; unlike the other entries, it does not open
        // the login screen.
        if (!LoginUserManager.isLogined(configuration)) {
            return;
        }
        String boUrl = "http://open.portal.example/v2/oauth2/authorize.do?client_id=YOUR_CLIENT_ID&redirect_uri=http://3g.partner.example/&client=touch";
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_baobeigezi);

        User user = LoginUserManager.getLoginUser(configuration);
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("constant_webview_url", boUrl);
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
        startActivity(intent);
    }

    /**
     * 切换账户
     */
    private void method_onClickChangeAccount() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_changeaccount);
        Intent intent = new Intent(getActivity(), AccountManagementActivity.class);
        // The extra tells AccountManagementActivity that it was opened from this tab.
        intent.putExtra("FROM_PROFILE_ACCOUNT", true);
        startActivity(intent);
    }

    /**
     * 部落
     */
    private void method_onClickClans() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_my_clans);
        Intent intent = new Intent(getActivity(), MicroBBSTabActivity.class);
        startActivity(intent);
    }

    /**
     * 天涯众筹
     */
    private void method_onClickCrowdFunding() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_crowd);
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
        intent.putExtra("constant_webview_url", "https://zc.portal.example/m/?t=android&t=us");
        startActivity(intent);
    }

    /**
     * 编辑中跟帖
     */
    private void method_onClickDraft() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_draft);
        startActivity(new Intent(getActivity(), QuickReplyActivity.class));
    }

    /**
     * 点击了意见反馈
     */
    private void method_onClickFeedBack() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_feedback);
        ActivityBuilder.showNewFeedbackActivity(getActivity());
    }

    private void method_onClickForum() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_note);

        // The click is counted before the login check, so logged-out taps are recorded too; login
        // is opened with request code 2.
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        Intent intent = new Intent(getActivity(), ForumActivity.class);
        User loginUser = LoginUserManager.getLoginUser(configuration);
        intent.putExtra("constant_user", loginUser);
        startActivity(intent);
    }

    /**
     * 浏览历史
     */
    private void method_onClickHistory() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_navigation_history);
        // The saved flag and the static flag are set only when the notice was actually showing;
        // otherwise the visit leaves them untouched.
        if (shouldShowNotify_ZJFW(configuration)) {
            configuration.saveCustomBoolean(RECENT_RECORD_NOTIFIED_KEY, true);
            gRecentRecordNotified = true;
        }
        Intent intent = new Intent(getActivity(), HistoryActivity.class);
        startActivity(intent);
    }

    /**
     * 天牛等级排行
     */
    private void method_onClickLevel() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_my_level);

        // Offline taps only show a toast and open nothing.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnection);
        } else {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("constant_webview_url", "http://www.portal.example/m/grade_my.jsp");
            intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.LEVEL.value());
            getActivity().startActivity(intent);
        }
    }

    /**
     * 书签和本地缓存
     */
    private void method_onClickMark() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_mark_and_download);

        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        // The mark screen opens first, then the CLEAR_MARK task runs in the background.
        startActivity(new Intent(getActivity(), MarkAndDownloadActivity.class));
        clearMark();
    }

    /**
     * 我的粉丝
     */
    private void method_onClickMyFans() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_fans);

        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        // The three relation lists share one activity and differ only in their title and
        // constant_type extra ("fans", "follow" or "friend").
        Intent intent = new Intent(getActivity(), FriendListActivity.class);
        intent.putExtra("constant_title", getString(R.string.fans));
        intent.putExtra("constant_type", "fans");
        intent.putExtra("IS_PINYIN_SORTED", true);
        intent.putExtra("Launch_parent", "ProfileTabFragment");
        startActivity(intent);
    }

    /**
     * 用户关注
     */
    private void method_onClickMyFollows() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_follows);

        if (!LoginUserManager.isLogined(configuration)) {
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

    /**
     * 我的好友
     */
    private void method_onClickMyFriends() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_friends);

        if (!LoginUserManager.isLogined(configuration)) {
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

    /**
     * 我的发言
     */
    private void method_onClickMyNotes() {
        // No login check here; the current login user is passed as is.
        User user = LoginUserManager.getLoginUser(configuration);
        ActivityBuilder.showProfileActivity(getActivity(), user);
    }

    /**
     * 我的问答
     */
    private void method_onClickMyQA() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_my_qa);

        User user = LoginUserManager.getLoginUser(configuration);
        Intent intent = new Intent(getActivity(), MyQAActivity.class);
        intent.putExtra("constant_user", user);
        startActivity(intent);
    }

    /**
     * 附近的人
     */
    private void method_onClickNearBy() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_profile_nearby_tianyaer);

        // 发现首次进入
        if (!configuration.isNearyPeopleReminded()) {
            // 首次进入弹出提示框
            MessageDialog dlg = new MessageDialog(getActivity());
            dlg.setTitle(R.string.get_location);
            dlg.setSubTitle(R.string.get_location_notity);
            dlg.setOnDialogClickListener(new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only button value 1 records the reminder, turns on location upload and opens
                    // the screen. Any other button leaves the reminder unset, so the dialog
                    // returns on the next tap.
                    if (which == 1) {
                        configuration.setNearyPeopleReminded(true);
                        RalvonexUserConfiguration userConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(getActivity());
                        userConfig.setUploadLocation(true);
                        Intent intent = new Intent(getActivity(), NearbyPeopleActivity.class);
                        startActivity(intent);
                    }
                }
            });
            dlg.show();
        } else {
            Intent intent = new Intent(getActivity(), NearbyPeopleActivity.class);
            startActivity(intent);
        }


    }

    /**
     * 我的动态
     */
    private void method_onClickNewLog() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_newaction);

        Intent newsIntent = new Intent(getActivity(), UserTwitterActivity.class);
        newsIntent.putExtra("is_friend_twitter", true);
        startActivity(newsIntent);

        // The stored news time moves forward only after a successful poll, so the next poll counts
        // new items from the time seen last.
        if (mLastSucceedUpdateNewsTime != -1) {
            configuration.setLastUpdateNewsTime(mLastSucceedUpdateNewsTime);
        }
        // Cleared so the news row no longer points at the previous author.
        newsUserId = 0;
    }

    /**
     * 点击个人资料
     */
    private void method_onClickProfile() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_my_profile);

        // Opens login with request code 2 when logged out; otherwise opens the user's own profile.
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
        } else {
            User user = LoginUserManager.getLoginUser(configuration);
            ActivityBuilder.showMyProfileActivity(getActivity(), user, null, false, true);
        }
    }

    private void method_onClickReadCacheNote() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_download);

        // Only the saved flag is written here; the static flag catches up on the next loadData,
        // through updateReadCacheNoteNotified.
        if (shouldShowNotify_LXYD()) {
            configuration.saveCustomBoolean(READ_CACHE_NOTE_NOTIFIED_KEY, true);
        }

        startActivity(new Intent(getActivity(), DownloadListActivity.class));
    }

    /**
     * 打赏帖子排行榜
     */
    private void method_onClickRewarList() {
        // 统计
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_reward_list);
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("constant_webview_url", "http://shang.portal.example/rank/m/dsRanking.do?from=app&type=1");
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
        startActivity(intent);
    }

    private void method_onClickSetting() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_setting);

        // Clears the night notice both for this process and in saved config; onItemClick then
        // recomputes the bottom dot.
        if (shouldShowNotify_SZ()) {
            gNightModeNotified = true;
            configuration.saveCustomBoolean(NIGHT_MODE_NOTIFIED_KEY, true);
        }
        ActivityBuilder.showOptionActivity(getActivity());
    }

    private void method_onClickSystem() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_system_msg);
        // The system-message count is updated on a background thread while the screen opens at
        // once, so the two run in parallel.
        new Thread(new Runnable() {

            @Override
            public void run() {
                NoticeConnector.updateSysCount(getActivity(), LoginUserManager.getLoginUser(configuration));
            }
        }).start();
        Intent intent = new Intent(getActivity(), SystemMsgActivity.class);
        // The cached counts are passed only if a poll or broadcast has already supplied them.
        if (mEntryListAdapter.mMessageCountBo != null) {
            intent.putExtra("constant_data", mEntryListAdapter.mMessageCountBo);
        }
        startActivity(intent);
    }

    private void method_onClickTwitter() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_twitter);

        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        // The false extra selects the user's own posts; the news entry passes true instead.
        Intent newsIntent = new Intent(getActivity(), UserTwitterActivity.class);
        newsIntent.putExtra("is_friend_twitter", false);
        startActivity(newsIntent);
    }

    private void method_onclickVip() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_vip);
        // Opening the VIP page also marks the VIP-expiry notice as read and clears the first-entry
        // flag, which together remove the VIP dot.
        VipUtils.openVipDetail(getActivity());
        VipUtils.setVipOverReaded(getActivity());
        configuration.setFirstEntryVip(false);
    }

    private void method_onClickWallet() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_wallet);
        Intent intent = new Intent(getActivity(), WalletActivity.class);
        // The flag comes from getSendZuanCount and tells the wallet screen whether rewards were
        // received.
        intent.putExtra(ISHAVEZUAN, mEntryListAdapter.isHaveSendZuan);
        startActivity(intent);
    }

    /**
     * 点击了站短
     */
    private void method_onClickZhanDuan() {
        UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_mytianya_zhanduan);

        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        Intent intent = new Intent(getActivity(), MessageListActivity.class);
        if (mEntryListAdapter.mMessageCountBo != null) {
            intent.putExtra("constant_data", mEntryListAdapter.mMessageCountBo);
            // The list type extra is set only together with the count data; without counts the
            // activity gets neither.
            intent.putExtra("SHOW_LIST_TYPE", 0);
        }
        startActivity(intent);
    }

    /**
     * 查询手机号收到的部落邀请，有邀请时弹出加入对话框
     */
    private void queryMobileInvite(final User user) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The network query runs on this thread, and getActivity() is read before any
                // check, so it relies on the fragment still being attached when the thread starts.
                Context context = getActivity().getBaseContext();
                UserMobileInviteBo inviteBo = (UserMobileInviteBo) QingConnecor.queryUserMobileInvite(context, user.getMobileNumber(), user).getClientData();
                // The dialog opens only if an invite with a non-empty block id came back and the
                // fragment is still attached; otherwise nothing is shown.
                if (inviteBo != null && getActivity() != null && !TextUtils.isEmpty(inviteBo.getBlockId())) {
                    Intent intent = new Intent(getActivity(), MicrobbsApplyDialog.class);
                    intent.putExtra("TITLE_TEXT", context.getString(R.string.microbbs_invite_title));
                    intent.putExtra("MESSAGE", inviteBo.getInviteUserName() + context.getString(R.string.microbbs_invite_notify, inviteBo.getBlockName()));
                    intent.putExtra("YES_TEXT", context.getString(R.string.microbbs_join));
                    intent.putExtra("NO_TEXT", context.getString(R.string.microbbs_ignore));
                    intent.putExtra("IS_EDITABLE", false);
                    intent.putExtra("MOBILE", user.getMobileNumber());
                    intent.putExtra("CategoryId", inviteBo.getBlockId());
                    // NEW_TASK is added because the intent is started from a background thread.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }).start();
    }

    /**
     * 刷新底部红点
     */
    private void refreshBottomRedPoint() {
        // Both flags are recomputed before the badge is redrawn, since clicks on settings or VIP
        // may have just changed them.
        mIsHasNewVersion = ApplicationUtils.isHasNewVerion(getActivity());
        mIsVipShowOver = VipUtils.isVipOver(getActivity()) && !VipUtils.isVipOverReaded(getActivity());
        refreshNewEvents((MainActivity) getActivity());
    }


    /**
     * 没有新消息时，根据其他提醒刷新底部Tab红点
     */
    private void refreshNewEvents(MainActivity activity) {
        // Skipped while a real message total owns the badge.
        if (activity == null || mIsHasTotalNews) return;
        boolean isShowVip;
        // Any one pending notice is enough: an unread VIP expiry, a new app version, the night
        // notice, the offline-reading notice, or a first visit to the stock page.
        if (mIsVipShowOver || mIsHasNewVersion || shouldShowNotify_SZ() || shouldShowNotify_LXYD() || configuration.isFirstVisitPage("FirstVisitStock")) {
            isShowVip = true;
        } else {
            isShowVip = false;
        }
        // 0 asks for a plain dot and -1 for no badge, the same scale fillInMessageNews uses.
        activity.onNewEventsHappen(2, isShowVip ? 0 : -1);
    }

    private void refreshVisitor() {
        // Logged-out users see the visitor panel; the main content is made INVISIBLE, not GONE, so
        // its layout space is kept.
        if (!LoginUserManager.isLogined(configuration)) {
            mVisitorView.setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.main_content).setVisibility(View.INVISIBLE);
        } else {
            mVisitorView.setVisibility(View.GONE);
            mRoot.findViewById(R.id.main_content).setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).refreshTopMenuItem(2, LoginUserManager.isLogined(configuration));
        }
    }

    private void registerBroadcastReceiver() {
        // Registered against the activity in onCreate and removed in onDestroy, which use the same
        // null check, so registration and removal stay paired.
        if (mReceiver != null) {
            IntentFilter intentFilter = new IntentFilter("cn.ralvonex.light.refresh.avatar");
            getActivity().registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Layout used when energy is available. Every index follows from Index_HYZX, giving the
     * default values 1 to 13 listed at the fields.
     */
    private void resetIndex() {
        Index_VOTE = Index_HYZX + 1;
        Index_ACHIEVEMENT = Index_VOTE + 1;
        Index_LEVEL = Index_ACHIEVEMENT + 1;
        Index_WDQB = Index_LEVEL + 1;
        Index_WDSJ = baibeigezi_eanbled ? Index_WDQB + 1 : Index_WDQB + 1;
        Index_WDTZ = Index_WDSJ + 1;
        Index_WDZJ = Index_WDTZ + 1;
        Index_SCXZ = Index_WDZJ + 1;
        Index_WDCG = Index_SCXZ + 1;
        Index_SETTINGS = Index_WDCG + 1;
        Index_YJFK = Index_SETTINGS + 1;
        Index_GZLT = Index_YJFK + 1;
    }

    /**
     * Layout without energy, so no vote row follows Index_HYZX. With HYZX=1 this gives
     * ACHIEVEMENT=2, LEVEL=3, WDQB=4, WDSJ=5, up to GZLT=12; Index_VOTE keeps its old value.
     */
    private void resetIndexFenUnAvailable() {
        Index_HYZX = 1;
        Index_ACHIEVEMENT = Index_HYZX + 1;
        Index_LEVEL = Index_ACHIEVEMENT + 1;
        Index_WDQB = Index_LEVEL + 1;
        Index_WDSJ = (baibeigezi_eanbled ? Index_WDQB + 1 : Index_WDQB + 1);
        Index_WDTZ = Index_WDSJ + 1;
        Index_WDZJ = Index_WDTZ + 1;
        Index_SCXZ = Index_WDZJ + 1;
        Index_WDCG = Index_SCXZ + 1;
        Index_SETTINGS = Index_WDCG + 1;
        Index_YJFK = Index_SETTINGS + 1;
        Index_GZLT = Index_YJFK + 1;
    }

    private void setHeaderView() {
        // The header is inflated without a parent, so it gets explicit list layout params before
        // being added as a list header.
        mProfileView = View.inflate(getActivity(), R.layout.profile_header2, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mProfileView.setLayoutParams(layoutParams);
        llMyForum = (RelativeLayout) mProfileView.findViewById(R.id.my_forum);
        llMyForum.setOnClickListener(this);
        tvMyForum = (TextView) mProfileView.findViewById(R.id.tv_forum);
        tvMyForum.setText(R.string.profile_mynote);
        llMyMark = (RelativeLayout) mProfileView.findViewById(R.id.my_mark);
        llMyMark.setOnClickListener(this);
        tvMyMark = (TextView) mProfileView.findViewById(R.id.tv_mark);
        tvMyMark.setText(R.string.slidingmenu_mark);
        llMyMsg = (RelativeLayout) mProfileView.findViewById(R.id.my_msg);
        llMyMsg.setOnClickListener(this);
        tvMyMsg = (TextView) mProfileView.findViewById(R.id.tv_msg);
        tvMyMsg.setText(R.string.tab_message_message);
        llMyWrite = (RelativeLayout) mProfileView.findViewById(R.id.my_write);
        llMyWrite.setOnClickListener(this);
        tvMyWrite = (TextView) mProfileView.findViewById(R.id.tv_write);
        tvMyWrite.setText(R.string.new_actions_page_title_mine);
        llMyFriends = (RelativeLayout) mProfileView.findViewById(R.id.my_friends);
        llMyFriends.setOnClickListener(this);
        mTvFriends = (TextView) mProfileView.findViewById(R.id.tv_title_friends);
        mTvFriends.setText(R.string.friends);
        mTvFriendsCount = (TextView) mProfileView.findViewById(R.id.tv_friends_count);

        llMyFollows = (RelativeLayout) mProfileView.findViewById(R.id.my_follows);
        llMyFollows.setOnClickListener(this);
        mTvFollows = (TextView) mProfileView.findViewById(R.id.tv_title_follows);
        mTvFollows.setText(R.string.follows);
        mTvFollowsCount = (TextView) mProfileView.findViewById(R.id.tv_follows_count);

        llMyFans = (RelativeLayout) mProfileView.findViewById(R.id.my_fans);
        llMyFans.setOnClickListener(this);
        mTvFans = (TextView) mProfileView.findViewById(R.id.tv_title_fans);
        mTvFans.setText(R.string.fans);
        mTvFansCount = (TextView) mProfileView.findViewById(R.id.tv_fans_count);

        // The number badge and the dot on the message shortcut, toggled by fillInMessageNews.
        tvMsgTip = (TextView) mProfileView.findViewById(R.id.tv_msg_tip);
        ivMsgTip = (ImageView) mProfileView.findViewById(R.id.iv_msg_tip);
        // Account-number line, filled or hidden when USER_INFO completes.
        tvTyNumber = (TextView) mProfileView.findViewById(R.id.tv_ty_number);
        profileLayout = (LinearLayout) mProfileView.findViewById(R.id.ll_pro_head);
        profileLayout.setOnClickListener(this);
    }

    private static boolean shouldShowNotify_LXYD() {
        // True only while the offline-reading notice is pending.
        return !gReadCacheNoteNotified;
    }

    private static boolean shouldShowNotify_SZ() {
        // The night notice shows only during night hours, so the same flag state gives no dot in
        // the daytime.
        return !gNightModeNotified && isInNightTime();
    }

    private static boolean shouldShowNotify_ZJFW(ConfigurationEx config) {
        // Needs both an unshown notice and a saved recent module.
        return !gRecentRecordNotified && getRecentVisitModuleName(config) != null;
    }

    private void showAchievementDialog() {
        // A stored time of 0 or less means no check has ever run, so the query always starts;
        // otherwise it starts when TimeUtil's check of the stored time against now returns false.
        long lastUpdateTime = ((AndroidConfiguration) configuration).getAchievementUpdateTime();
        if (lastUpdateTime <= 0 || !TimeUtil.checkTwitterTime(lastUpdateTime, System.currentTimeMillis())) {
            LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(getActivity(), this, new TaskData(ACHIEVEMENT_UPDATE));
            asyncTask.execute();
        }
    }

    private void unRegisterBroadcastReceiver() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    private void updateReadCacheNoteNotified() {
        // A pending notice is dropped when no download has reached COMPLETED, because there is
        // nothing to read offline.
        gReadCacheNoteNotified = configuration.loadCustomBoolean(READ_CACHE_NOTE_NOTIFIED_KEY);
        if (gReadCacheNoteNotified == false && !OfflineDBManager.queryDataWithStateExist(getActivity(), DownloadStateEnum.COMPLETED)) {
            gReadCacheNoteNotified = true;
        }
    }

	@Override
	public void doWithAdData(AdvertisementList adList, List<Entity> entities) {
		mAdContainer.removeAllViews();
		if (adList != null && entities != null && entities.size() > 0) {
			try {
				final AdvertisementManager adManager = new AdvertisementManager(getActivity(), configuration, mAdContainer, adList, entities,
						9);
				adManager.loadAdFromScratch();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void updateUserName(String name) {

    }

    /**
     * Screen rectangle around the Index_WDSJ row. It runs from 10dp to 134dp horizontally; top is
     * header height + rows above + 5dp, and bottom is header height + rows through that row +
     * 10dp.
     */
    public RectF getReaderRectF() {
        // Index 1 is the header's measured height, since the header sits above every entry row.
        int[] unDisplayViewSize = unDisplayViewSize(mProfileView);
        int[] readerLocation = measureReaderLocation();
        return new RectF(ScreenUtils.dpToPx(10), unDisplayViewSize[1] + readerLocation[0] + ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(134), unDisplayViewSize[1] + readerLocation[1] + ScreenUtils.dpToPx(10));
    }

    public void getSendZuanCount() {
        // Logged-out users keep whatever isHaveSendZuan already holds.
        if (!LoginUserManager.isLogined(configuration)) {
            return;
        }
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), configuration, new AsyncLoadDataListener() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
                User user = LoginUserManager.getLoginUser(configuration);
                return RewardConnector.getSendZuanCount(getActivity(), user);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object param, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    SendZuanCountBo countBo = (SendZuanCountBo) clientRecvObject.getClientData();
                    // Any positive count turns the wallet dot on; zero, a failed request or a null
                    // reply turn it off, and each path redraws the list.
                    if (countBo.getCount() > 0) {// 有被打赏
                        mEntryListAdapter.isHaveSendZuan = true;
                        mEntryListAdapter.notifyDataSetChanged();
                    } else {// 无被打赏
                        mEntryListAdapter.isHaveSendZuan = false;
                        mEntryListAdapter.notifyDataSetChanged();
                    }
                } else {// 请求失败 清空标记
                    mEntryListAdapter.isHaveSendZuan = false;
                    mEntryListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object param) {
            }
        }
                , new TaskData(0)
        );
        task.execute();
    }

    @Override
    protected TabEnum getTab() {
        return TabEnum.PROFILE;
    }

    @Override
    protected void initContentView(View root, Bundle savedInstanceState) {
        // Kept for refreshVisitor, which switches between the visitor panel and the main content.
        mRoot = root;
        // 将 layout 整体下移状态栏的高度 以免被遮挡
        mRoot.findViewById(R.id.main).setPadding(0, SystemBarCompatUtils.getStatusBarHeight(getContext()), 0, 0);
        mVisitorView = mRoot.findViewById(R.id.visitor_content);
        mVisitorTipTv = (TextView) mRoot.findViewById(R.id.emptytip);
        mVisitorTipTv.setGravity(Gravity.CENTER_HORIZONTAL);
        mVisitorLoginBtn = (Button) mRoot.findViewById(R.id.create_btn);
        mVisitorLoginBtn.setOnClickListener(this);
        mVisitorTipTv.setText(getString(R.string.profile_tab_visitor_msg));
        ImageView icon = (ImageView) mRoot.findViewById(R.id.image);
        icon.setImageResource(R.drawable.visit_profile_tab_login);

        // configuration must be set before checkValueNotified, which reads saved flags from it.
        configuration = ApplicationController.getConfiguration(getActivity());
        checkValueNotified();

        mAdContainer = (RelativeLayout) mRoot.findViewById(R.id.rlAdLayer);
        mListView = (PullToRefreshListView) mRoot.findViewById(R.id.profile_listview);
        EntityListView.initList((ListView) mListView.getRefreshableView());
        // Pull-to-refresh is disabled, so refreshes come only from onRefresh and onResume.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(this);
        // The header must exist before UserHeaderHelper is built, because the helper receives
        // mProfileView.
        setHeaderView();
        User user = LoginUserManager.getLoginUser(configuration);
        mUserHeaderHelper = new UserHeaderHelper(getActivity(), savedInstanceState, configuration, true, false, mProfileView, user, this, false);
        // The header is added before setAdapter; older ListView versions reject addHeaderView
        // after an adapter is set.
        mListView.getRefreshableView().addHeaderView(mProfileView);
        mListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        // The adapter reads list_item_titles and list_item_icons, which onCreate fills, so
        // onCreate must have run first.
        mEntryListAdapter = new EntryListAdapter(getActivity(), configuration);
        mListView.setAdapter(mEntryListAdapter);
        // Called last because it styles the list, the header helper and the adapter, all of which
        // must already exist.
        onNightModeChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 102 is the login started from the visitor button. Refreshing the visitor state swaps in
        // the main content once the user is logged in.
        if (requestCode == 102) {
            refreshVisitor();
            ((MainActivity) getActivity()).refreshTopMenuItem(2, LoginUserManager.isLogined(configuration));
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 104 || requestCode == 2106 || requestCode == 1012)) {
            // 1012 comes from the friend recommendation screen opened in onClick; any of these
            // codes triggers a full data refresh.
            onRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.tip_text_view) {
            Intent intent = new Intent(getActivity(), FriendRecommendActivity.class);
            intent.putExtra("recommect_select_follow", true);
            startActivityForResult(intent, 1012);
        } else if (vid == R.id.create_btn) {
            // Login is started from the hosting activity, so the result returns through the
            // activity, not this fragment.
            ActivityBuilder.showLoginActivityForResult(((Activity) getContext()), 2, 102);
        } else if (vid == R.id.my_forum) {
            method_onClickForum();
        } else if (vid == R.id.my_mark) {
            method_onClickMark();
        } else if (vid == R.id.my_msg) {
            method_onClickZhanDuan();
        } else if (vid == R.id.my_write) {
            method_onClickTwitter();
        } else if (vid == R.id.ll_pro_head) {
            method_onClickProfile();
        } else if (vid == R.id.my_friends) {
            method_onClickMyFriends();
        } else if (vid == R.id.my_follows) {
            method_onClickMyFollows();
        } else if (vid == R.id.my_fans) {
            method_onClickMyFans();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = getActivity();
        configuration = ApplicationController.getConfiguration(mAct);
        mUser = LoginUserManager.getLoginUser(configuration);
        baibeigezi_eanbled = SwitchConfig.get().isMyWalletBabyBoxEnabled();
        if (mUser != null && !TextUtils.isEmpty(mUser.getMobileNumber())) {
            // 微社区
            queryMobileInvite(mUser);
        }
        getUserValidateKey();

        mReceiver = new RefreshAvatarBroadcastReceiver() {
            @Override
            protected void refreshCallback() {
                mUserHeaderHelper.updateAvatar();
                mUserHeaderHelper.updateUserName();
            }
        };
        registerBroadcastReceiver();
        if (!SwitchConfig.get().isFenAvailable()) {
            resetIndexFenUnAvailable();
        } else {// 重新排序
            if (!baibeigezi_eanbled) {
                resetIndex();
            }
        }
        list_item_titles = getProfileEntryTitleArray();
        list_item_icons = getProfileEntryIconArray();
        mController = new UserProfileController(getActivity(), configuration, mUser, new UserProfileCallback() {

            @Override
            public void onLoadMood(final TwitterBo mood) {

            }

            @Override
            public void onUpdateRelation(boolean isFollower, boolean isFriend) {

            }

            @Override
            public void onIsFastRegisterUser(boolean isFastRegisterUser) {

            }

            @Override
            public void onErrorMessage(int type, int statusCode, String msg) {

            }

            @Override
            public void onUpdateMoreUserInfo(RalvonexUserBo user) {

            }

            @Override
            public void onUpdateUserInfo(RalvonexUserBo user) {
                // A null user keeps the previous ralvonexUserBo.
                if (user == null) return;
                ralvonexUserBo = user;
            }

            @Override
            public void onUpdateBlackRelation(UserBlackRelation blackRelation) {

            }

            @Override
            public void onUpdateNoteCount(UserComposeCount composeCount) {

            }

            @Override
            public void onUpdateBlackBtn(boolean isBlacked) {

            }

            @Override
            public void onUpdateFriendBtn() {

            }

            @Override
            public void onUpdateBuluoCount(MicrobbsCounts microbbsCounts) {

            }
        });
        mController.loadUserInfo();

    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first, then any pending isMaster subscription is disposed,
        // before the fragment is torn down.
        unRegisterBroadcastReceiver();
        Disposable disposable = mDisposable;
        if (disposable != null) {
            disposable.dispose();
        }

        super.onDestroy();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        // Worker side of every task. Returning null makes the completion side just end the
        // refresh.
        if (getActivity() == null) {
            return null;
        }
        if (!LoginUserManager.isLogined(configuration)) {
            return null;
        }
        int service;
        User user = LoginUserManager.getLoginUser(configuration);
        TaskData taskData = (TaskData) param;
        service = taskData.getType();
        if (service == ACHIEVEMENT_UPDATE) {
            ClientRecvObject clientRecvObject = MessageConnector.getAchievementUpdate(getActivity(), user);
            // Only the first achievement in the list is kept, attached to the TaskData for the
            // completion side.
            if (clientRecvObject != null && clientRecvObject.isSuccess() && clientRecvObject.getClientData() instanceof List) {
                List achievementList = (List) clientRecvObject.getClientData();
                if (achievementList != null && !achievementList.isEmpty()) {
                    AchievementInfoBo achievementInfoBo = (AchievementInfoBo) achievementList.get(0);
                    taskData.setExtData(achievementInfoBo);
                    return clientRecvObject;
                }
            }
        }

        if (service == USER_INFO) {
            Log.d(TAG, "zzzz USER_INFO");
            ClientRecvObject clientRecvObject = RelationConnector.getUserInfoAllCount(getActivity(), user, user.getLoginId());
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // Written from the worker thread; the UI side reads it only in the completion
                // callback and in getView.
                mRalvonexUserBo = (RalvonexUserBo) clientRecvObject.getClientData();
            }
            return clientRecvObject;
        }

        if (service == CLEAR_MARK) {
            return MessageConnector.clearNoticeBatch(getActivity(),
                    32, user);
        }
        // Slots: 0 news count, 1 message counts, 2 wallet account, 3 support reply count. A slot
        // stays null when its branch does not run or its request is skipped.
        ClientRecvObject[] recvObjects = new ClientRecvObject[4];
        taskData.setExtData(recvObjects);
        // 瞬间提醒
        if ((service & MSG_NEWS) == MSG_NEWS || (service & MSG_ALL) == MSG_ALL) {
            // New items are counted since the stored news time, which moves forward only when the
            // news entry is opened.
            long lastTweetId = configuration.getLastUpdateNewsTime();
            ClientRecvObject clientRecvObjectNews = TwitterConnector.getNewTweetCount(getActivity(), user, lastTweetId);
            NewTwitterCountBo newCount = (NewTwitterCountBo) clientRecvObjectNews.getClientData();
            recvObjects[0] = clientRecvObjectNews;
            if (newCount != null) {
                mLastSucceedUpdateNewsTime = newCount.getLastTime();
                ClientRecvObject clientRecvObjectUser = TwitterConnector.getFeed(getActivity(), user, 1, 1, null, true, false, true, true);
                TwitterEntityBoList twitterEntityBoList = (TwitterEntityBoList) clientRecvObjectUser.getClientData();
                // The author is kept only when exactly one entry came back and it was posted by
                // someone other than the logged-in user.
                if (twitterEntityBoList != null && twitterEntityBoList.getEntityList().size() == 1) {
                    TwitterBo twitterBo = (TwitterBo) twitterEntityBoList.getEntityList().get(0);
                    int otherUserId = twitterBo.getUserId();
                    if (otherUserId != user.getLoginId()) {
                        newsUserId = otherUserId;
                    }
                }
            }

        }
        // 站短
        if ((service & MSG_SYS_FAV_ZHANDUAN) == MSG_SYS_FAV_ZHANDUAN
                || (service & MSG_ALL) == MSG_ALL) {
            FragmentActivity activity = getActivity();
            if (activity != null && user != null) {
                recvObjects[1] = MessageAsyncTask.getTask().loadClientRecvObject(activity, user, true);
            }
        }
        // 天牛贝
        if ((service & MSG_SYS_WALLET) == MSG_SYS_WALLET
                || (service & MSG_ALL) == MSG_ALL) {
            FragmentActivity activity = getActivity();
            recvObjects[2] = activity != null && user != null ? TybConnector.getTybAccountInfo(activity, user) : null;
        }
        // 在线客服
        if ((service & MSG_KEFU) == MSG_KEFU
                || (service & MSG_ALL) == MSG_ALL) {
            FragmentActivity activity = getActivity();
            ClientRecvObject recvObject = null;
            if (activity != null && user != null) {
                // Uses the newest stored support message; its advisory id is parsed as an int and
                // replies are counted from its creation time until now.
                List<MessageBo> histoyList = IMMessageDataManager.getLastedMessage(activity, LoginUserManager.getLoginedUserId(configuration));
                if (histoyList != null && histoyList.size() > 0) {
                    MessageBo message = histoyList.get(0);
                    if (message != null && !TextUtils.isEmpty(message.getAdvisoryId())) {
                        recvObject = ServiceConnector.getReplyCountAtTimes(activity, user, Integer.parseInt(message.getAdvisoryId()), message.getCreateDate(), DateUtils.convertDateToFullString(new Date()));
                    }
                }
            }
            recvObjects[3] = recvObject;
        }

        // A shared success marker is returned because the real results travel in the array, not in
        // the return value.
        return ClientRecvObject.clientRecvObjectSuccessed;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        if (getActivity() == null) return;
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        // Skipped once the fragment is detached. A null result, from logout or detachment on the
        // worker side, only ends the refresh.
        if (getActivity() == null) return;
        if (result == null) {
            mListView.onRefreshComplete();
            return;
        }
        TaskData taskData = (TaskData) param;
        int service = taskData.getType();
        if (service == ACHIEVEMENT_UPDATE) {
            if (taskData.getExtData() instanceof AchievementInfoBo) {
                AchievementInfoBo achievementInfo = (AchievementInfoBo) taskData.getExtData();
                // Only a grade above the stored level counts. The new level is saved, but the
                // dialog appears only if an earlier check left a time stamp. Example: stored level
                // 2, grade 3, time 0 means level 3 is saved silently, then the time is set.
                if (achievementInfo != null && achievementInfo.getGrade() > ((AndroidConfiguration) configuration).getAchievementLevel()) {
                    ((AndroidConfiguration) configuration).setAchievementLevel(achievementInfo.getGrade());
                    if (((AndroidConfiguration) configuration).getAchievementUpdateTime() > 0) {
                        String msg = String.format(getString(R.string.user_achievement_data), achievementInfo.getArticleCount(), achievementInfo.getLiveCount(), achievementInfo.getFansCount(), achievementInfo.getShangCount());
                        showAchievementDialog(achievementInfo.getGradeName(), msg);
                    }
                    ((AndroidConfiguration) configuration).setAchievementUpdateTime(System.currentTimeMillis());
                }
            }
            return;
        }
        if (service == CLEAR_MARK) {
            return;
        }
        // 更新USER_INFO
        if (service == USER_INFO) {
            if (mUserHeaderHelper != null) {
                mUserHeaderHelper.refreshDataWithoutResetHead(true);
            }
            // A failed USER_INFO reply leaves the last counts on screen; the header helper is
            // refreshed either way.
            if (mRalvonexUserBo != null) {
                mTvFriendsCount.setText(String.valueOf(mRalvonexUserBo.getFriendCount()));
                mTvFollowsCount.setText(String.valueOf(mRalvonexUserBo.getFollowCount()));
                mTvFansCount.setText(String.valueOf(mRalvonexUserBo.getFansCount()));
                // A user id of 0 or less hides the account-number line.
                if (mRalvonexUserBo.getUserId() > 0) {
                    String uuid = String.format(getString(R.string.ralvonex_account_space), String.valueOf(mRalvonexUserBo.getUserId()));
                    tvTyNumber.setText(uuid);
                    tvTyNumber.setVisibility(View.VISIBLE);
                } else {
                    tvTyNumber.setVisibility(View.GONE);
                }
                mEntryListAdapter.notifyDataSetChanged();
            }
            return;
        }

        ClientRecvObject[] recvObjects = (ClientRecvObject[]) taskData.getExtData();
        // Null when the task's type took an early-return path on the worker side.
        if (recvObjects == null) return;
        // 说说提醒
        if ((service & MSG_NEWS) == MSG_NEWS) {
            ClientRecvObject clientRecvObjectNews = recvObjects[0];
            if (clientRecvObjectNews != null) {
                NewTwitterCountBo newCount = (NewTwitterCountBo) clientRecvObjectNews.getClientData();
                if (newCount != null) {
                    newCount.getHasNew();
                }
            }
        }
        // 站短
        if ((service & MSG_SYS_FAV_ZHANDUAN) == MSG_SYS_FAV_ZHANDUAN) {
            ClientRecvObject clientRecvObjectNoticeMessage = recvObjects[1];
            if (clientRecvObjectNoticeMessage != null) {
                MessageCountBo messageCountBo = (MessageCountBo) clientRecvObjectNoticeMessage.getClientData();
                if (messageCountBo != null) {
                    fillInMessageNews(messageCountBo);
                }
            }
        }
        // 天牛贝
        if ((service & MSG_SYS_WALLET) == MSG_SYS_WALLET) {
            ClientRecvObject clientRecvObjectAccountInfo = recvObjects[2];
            if (clientRecvObjectAccountInfo != null && clientRecvObjectAccountInfo.isSuccess()) {
                TybAccountInfoBo tybAccountInfoBo = (TybAccountInfoBo) clientRecvObjectAccountInfo.getClientData();
                if (tybAccountInfoBo != null) {
                    // The balance or the not-open marker goes into the Index_WDQB row's Arg1, so
                    // the row positions must match the array chosen in onCreate.
                    EntryData entryData = mEntryListAdapter.mEntryDataArray.get(Index_WDQB);
                    entryData.Arg1 = tybAccountInfoBo.isOpenAcctount() ? tybAccountInfoBo.getTybBalance() : TIAYABEI_NOTOPEN_FLAG;
                }
            }
        }
        // 在线客服
        if ((service & MSG_KEFU) == MSG_KEFU) {
            ClientRecvObject clientRecvObjectkefu = recvObjects[3];
            if (clientRecvObjectkefu != null && clientRecvObjectkefu.isSuccess()) {
                SimpleStringParse stringParse = (SimpleStringParse) clientRecvObjectkefu.getClientData();
                // The reply is a numeric string and one is subtracted before saving; for example,
                // "3" stores 2. getView shows the feedback dot only while the stored value is
                // above 0.
                int count = Integer.parseInt(stringParse.getSimpleStr());
                int mesCount = count - 1;
                configuration.setKefuMessageCount(mesCount);
            }
        }

        // Redrawn once after all branches, then the list is told the refresh succeeded.
        mEntryListAdapter.notifyDataSetChanged();
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long position) {
        // The last argument is the row id from the adapter's getItemId, which returns the entry's
        // titleId; each branch compares that id against a resource id.
        if (position == R.id.NewLogLayer) { // 最新动态
            method_onClickNewLog();
        } else if (position == R.id.HuoDongZhanDuanLayer) { // 站短
            method_onClickZhanDuan();
        } else if (position == R.id.HistoryLayer) { // 浏览历史
            method_onClickHistory();
        } else if (position == R.id.DownloadListLayer) {// 缓存列表
            method_onClickReadCacheNote();
        } else if (position == R.id.SystemLayer) { // 系统消息
            method_onClickSystem();
        } else if (position == R.id.SendMessageDraft) { // 编辑中跟帖
            method_onClickDraft();
        } else if (position == R.id.EntryMywalletLayout) { // 我的钱包
            method_onClickWallet();
        } else if (position == R.id.EntryCrowdFunding) { // 天涯众筹
            method_onClickCrowdFunding();
        } else if (position == R.id.EntryBaobeigezi) { // 抱贝个子
            method_onClickBaobeigezi();
        } else if (position == R.id.changeaccount) { // 切换账户
            method_onClickChangeAccount();
        } else if (position == R.id.SettingLayer) { // 设置
            method_onClickSetting();
            // Settings and VIP clicks clear notice flags, so the bottom-tab dot is recomputed
            // right after them.
            refreshBottomRedPoint();
        } else if (position == 2131757394L || position == 2131757401L || position == 2131757402L) {
            method_onclickVip(); // 天涯VIP
            refreshBottomRedPoint();
        } else if (position == R.id.tvTyLevel) {// 等级排行
            method_onClickLevel();
        } else if (position == R.id.EntryMyLifeLayer) {// 我的好友
            method_onClickMyFriends();
        } else if (position == R.id.EntryMarkLayer) {// 本地缓存
            method_onClickMark();
        } else if (position == R.id.BiaoQianLayer) {
            method_onClickZhanDuan();
        } else if (position == R.id.NoteLayer) {// 我的发言
            method_onClickMyNotes();
        } else if (position == R.id.FeedbackLayer) {// 意见反馈
            method_onClickFeedBack();
        } else if (position == R.id.EntryNearByLayer) {// 附近的人
            method_onClickNearBy();
        } else if (position == R.id.EntryRewardLayout) {
            method_onClickRewarList();
        } else if (position == R.id.EntryMyClansLayout) {
            method_onClickClans();
        } else if (position == R.id.mywealth_layout) {
            ActivityBuilder.showWebActivity(getActivity(), "http://www.portal.example/m/portalforum/index.jsp", WebViewActivity.WebViewEnum.WEB);
        } else if (position == R.id.myquestion_layout) {
            method_onClickMyQA();
        } else if (position == R.id.mylevel_layout) {
            ActivityBuilder.showWebActivity(getActivity(), "http://www.portal.example/m/my_level.jsp", WebViewActivity.WebViewEnum.WEB);
        } else if (position == R.id.night_toggle_button) {
            method_onClickSetting();
        } else if (position == R.id.EntryReaderLayout) {
            // Marks the reader entry as seen and redraws, so its new-feature tip disappears before
            // the reader opens.
            SharedPreUtils.getInstance().putBoolean(SP_IS_MY_READER_NEW, true);
            mEntryListAdapter.notifyDataSetChanged();
            startActivity(new Intent(getActivity(), MainReaderActivity.class));
        } else if (position == R.id.HistoryLayout) {
            //新增统计 页面打开量
            UserEventStatistics.stateBaiduEvent(getActivity(), R.string.stat_forum_history);
            startActivity(new Intent(getActivity(), HistoryActivity.class));
        } else if (position == R.id.vote_layout) {
            ActivityBuilder.showWebActivity(getActivity(), "http://bei.portal.example/wallet/m/votingStrength.do", WebViewActivity.WebViewEnum.WEB);
        } else if (position == R.id.EntryLifeVip) {
            ActivityBuilder.showWebActivity(getActivity(), "http://www.portal.example/m/vip/", WebViewActivity.WebViewEnum.WEB);
        }

    }

    @Override
    public void onLoginStatusChanged() {
        // Only the header reacts to login changes here; onResume handles the rows and the visitor
        // panel.
        mUserHeaderHelper.changeLoginStatusChanged();
    }

    @Override
    public void onMessageCountChanged(MessageCountBo messageCountBo) {
        // Ignored when the count is null or the fragment is detached; fillInMessageNews casts
        // getActivity() to MainActivity.
        if (messageCountBo == null) return;
        Activity act = getActivity();
        if (act == null) return;
        fillInMessageNews(messageCountBo);
        mEntryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNightModeChanged() {
        Activity act = getActivity();
        // Re-applies day or night colors to the list, header and visitor panel; StyleUtils picks
        // each resource for the current mode.
        int listDividerRes = StyleUtils.getListDivRes(act);
        mListView.setNightModeChanged();
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setBackgroundColor(act.getResources().getColor(StyleUtils.getGapViewBgRes(act)));
        // A zero cache color hint and a null divider keep the list background uniform; rows draw
        // their own dividers in getView.
        mListView.getRefreshableView().setCacheColorHint(0);
        mListView.getRefreshableView().setDivider(null);
        mUserHeaderHelper.refreshUI();
        mEntryListAdapter.notifyDataSetChanged();
        mVisitorView.setBackgroundColor(StyleUtils.getAppBackgroundColor(act));
        TextView nameText = (TextView) mProfileView.findViewById(R.id.name);
        nameText.setTextColor(getResources().getColor(StyleUtils.getProfileTopSpc(act, R.color.color_444444)));
        mProfileView.findViewById(R.id.ll_pro_head).setBackgroundResource(StyleUtils.getListItemBgRes(act));
        mProfileView.findViewById(R.id.ll_topcolumn).setBackgroundResource(StyleUtils.getListItemBgRes(act));
        mProfileView.setBackgroundColor(StyleUtils.getAppBackgroundColor(act));
        mProfileView.findViewById(R.id.ll_div_pro2).setBackgroundResource(listDividerRes);
        mProfileView.findViewById(R.id.ll_div_pro3).setBackgroundResource(listDividerRes);
        tvMyForum.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(act)));
        tvMyMark.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(act)));
        tvMyMsg.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(act)));
        tvMyWrite.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(act)));
        mProfileView.findViewById(R.id.ll_topcolumn2).setBackgroundResource(StyleUtils.getListItemBgRes(act));
        mTvFriends.setTextColor(getResources().getColor(StyleUtils.getProfileTopSpc(act, R.color.color_aaaaaa)));
        mTvFollows.setTextColor(getResources().getColor(StyleUtils.getProfileTopSpc(act, R.color.color_aaaaaa)));
        mTvFans.setTextColor(getResources().getColor(StyleUtils.getProfileTopSpc(act, R.color.color_aaaaaa)));
        mTvFriendsCount.setTextColor(getResources().getColor(StyleUtils.getMyTabUserNameColorRes(act)));
        mTvFollowsCount.setTextColor(getResources().getColor(StyleUtils.getMyTabUserNameColorRes(act)));
        mTvFansCount.setTextColor(getResources().getColor(StyleUtils.getMyTabUserNameColorRes(act)));
        tvTyNumber.setTextColor(getResources().getColor(StyleUtils.getProfileTopSpc(act, R.color.color_aaaaaa)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Manual refresh: reloads every message branch and rechecks VIP status.
        loadData();
        getUserValidateKey();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads user info, VIP config, messages, VIP status and the fast-register
        // flag, then the visitor panel and the staff-only row.
        checkUserInfo();
        handleVipChange();
        loadData();
        getUserValidateKey();
        checkIsFastRegisterUser();
        refreshVisitor();
        mEntryListAdapter.changeAccount();

        FragmentActivity act = getActivity();
        // The reward count and energy loads run only when their feature switches are on; otherwise
        // the wallet dot and vote description keep their last values.
        if (SwitchConfig.get().isShangZuan()) {// 1.需要 更新数据
            getSendZuanCount();
        }
        if (SwitchConfig.get().isFenAvailable()) {// 2.需要 更新数据
            FenUtil.getUserEnergy(act, WidgetUtils.getLoginUser(act), this);
        }
    }

    @Override
    public void setFenEnergy(FenPower fenPower) {
        // The first callback adopts the object as is; later calls copy only their own field, so
        // energy and power can arrive in either order.
        if (this.mFenPower == null) {
            this.mFenPower = fenPower;
        } else {
            this.mFenPower.setEnergy(fenPower.getEnergy());
        }
        mEntryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFenPower(FenPower fenPower) {
        if (this.mFenPower == null) {
            this.mFenPower = fenPower;
        } else {
            this.mFenPower.setPower(fenPower.getPower());
        }
        mEntryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The achievement check runs each time the tab becomes visible, and is limited by the
        // stored update time.
        if (isVisibleToUser) {
            showAchievementDialog();
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.profile_main;
    }

    public int[] unDisplayViewSize(final View view) {
        // Unspecified specs give the view's natural size regardless of its parent, which works
        // even for the header before layout.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * 加载初始化数据
     */
    private boolean loadData(int service, boolean isreportMessage, int loadType, boolean canShowProgressBar) {
        // The load type is stored as the page index; a progress message is shown only when
        // requested.
        TaskData taskData = new TaskData(service, null, isreportMessage);
        taskData.setPageIndex(loadType);
        LoadDataAsyncTask task;
        String message = canShowProgressBar ? getString(R.string.loading) : null;
        task = new LoadDataAsyncTaskEx(getActivity(), configuration, this, taskData, message);
        task.execute();
        // The header is refreshed without resetting its head view, together with the
        // offline-reading notice, each time data loads.
        if (mUserHeaderHelper != null) {
            mUserHeaderHelper.refreshDataWithoutResetHead(false);
        }
        updateReadCacheNoteNotified();
        return true;
    }

    private void showAchievementDialog(String grade, String message) {
        // 创建等级权益dialog
        final AlertDialog gradeDialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_achievement, null);
        TextView tvGradeName = (TextView) dialogView.findViewById(R.id.tv_grade);
        tvGradeName.getPaint().setFakeBoldText(true);
        // Needs at least two characters: the last one is shown as the grade number and the rest as
        // the name. For "ABC5", the name is "ABC" and the number "5"; null, empty or
        // single-character grades show no dialog.
        if (TextUtils.isEmpty(grade) || grade.length() <= 1) {
            return;
        }
        String gradeNumber = grade.substring(grade.length() - 1);
        tvGradeName.setText(grade.substring(0, grade.length() - 1));
        ((TextView) dialogView.findViewById(R.id.tv_text)).setText(message);
        ((TextView) dialogView.findViewById(R.id.tv_grade_number)).setText(gradeNumber);
        dialogView.findViewById(R.id.tv_open_achievement).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gradeDialog.dismiss();
                String url = "http://www.portal.example/m/my_level.jsp";
                ActivityBuilder.showWebActivity(getActivity(), url, WebViewActivity.WebViewEnum.WEB);
            }
        });
        dialogView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gradeDialog.dismiss();
            }
        });
        // Tapping anywhere on the card, the close icon or the link button dismisses the dialog.
        dialogView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gradeDialog.dismiss();
            }
        });
        gradeDialog.show();
        // The content view is set after show(), because AlertDialog installs its own layout when
        // first shown and a view set earlier would be replaced.
        gradeDialog.getWindow().setBackgroundDrawable(null);
        gradeDialog.getWindow().setContentView(dialogView);
    }

    /**
     * One list row. NewMessageCount matters only on row 0, where -1 hides the badge, 0 shows a dot
     * and a positive value shows a number. titleId doubles as the row id.
     */
    private static class EntryData {
        private String Title;
        private int IconID;
        private int NewMessageCount;
        private String Arg1;
        private int userId;

        private int titleId;
    }

    private class EntryListAdapter extends BaseAdapter {
        private final ArrayList<EntryData> mEntryDataArray = new ArrayList<EntryData>();
        private final Activity mActivity;
        private final ConfigurationEx mConfig;
        private MessageCountBo mMessageCountBo; // 站短数据对象
        private boolean isHaveSendZuan;

        /**
         * Staff check: logged-out or non-staff users get one row fewer. Example: 14 titles give 13
         * rows, and the last array entry is left out.
         */
        EntryListAdapter(Activity act, ConfigurationEx config) {
            int length = list_item_titles.length;
            // 非内部员工账号不显示最后一项
            if (!LoginUserManager.isLogined(config) || !LoginUserManager.getLoginUser(configuration).getCookie().contains(tianStaffCookie)) {
                length--;
            }

            mActivity = act;
            mConfig = config;

            for (int i = 0; i < length; i++) {
                EntryData entryData = new EntryData();
                entryData.titleId = list_item_titles[i];
                entryData.Title = mActivity.getString(list_item_titles[i]);

                entryData.NewMessageCount = 0;
                entryData.IconID = list_item_icons[i];
                mEntryDataArray.add(entryData);
            }
            // Row 0 starts at -1 so no badge shows before the first count arrives.
            mEntryDataArray.get(0).NewMessageCount = -1;
        }

        private String getDesc(int position, EntryData item) {
            String desc = null;
            // Only the vote row gets a description, and only after energy data has arrived.
            if (item.titleId == R.string.slidingmenu_vote && mFenPower != null) {
                desc = mFenPower.toString();
            }
            return desc;
        }

        private void paddingDivider(View convertView, int id, boolean valid) {
            LinearLayout.LayoutParams params;
            // A 1px-high full-width divider, indented by the profile left margin minus 5dp when
            // valid is true.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            int leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.profile_marginleft) - ContextUtils.dip2px(mActivity, 5);
            if (valid) {
                params.leftMargin = leftMargin;
            }
            convertView.findViewById(id).setLayoutParams(params);
            int listDividerRes = StyleUtils.getMyTabListDivRes(mActivity);
            convertView.findViewById(id).setBackgroundColor(mActivity.getResources().getColor(listDividerRes));
        }

        private void showDivider(View convertView, int id, boolean valid) {
            convertView.findViewById(id).setVisibility(valid ? View.VISIBLE : View.GONE);
            int listDividerRes = StyleUtils.getGapViewBgRes(mActivity);
            convertView.findViewById(id).setBackgroundColor(mActivity.getResources().getColor(listDividerRes));
        }

        public void changeAccount() {
            // Syncs the staff-only last row with the current account. A logout returns early, so
            // the row is left as it was until a new login.
            int length = list_item_icons.length;
            boolean isLogined = LoginUserManager.isLogined(configuration);
            if (!isLogined) {
                return;
            }
            boolean c1 = !isLogined || !LoginUserManager.getLoginUser(configuration).getCookie().contains(tianStaffCookie);
            boolean c2 = mEntryListAdapter.getCount() == length;
            // A non-staff user with every row present loses the last one; for example, 14 rows
            // become 13.
            if (c1 && c2) {
                mEntryDataArray.remove(mEntryDataArray.size() - 1);
            }
            length--;
            boolean c3 = isLogined && LoginUserManager.getLoginUser(configuration).getCookie().contains(tianStaffCookie);
            boolean c4 = mEntryListAdapter.getCount() == length;
            // A staff user who has one row fewer gets the last array entry appended back at the
            // end, so the list matches the full arrays again.
            if (c3 && c4) {
                EntryData entryData = new EntryData();
                entryData.titleId = list_item_titles[length];
                entryData.Title = mActivity.getString(list_item_titles[length]);
                entryData.NewMessageCount = 0;
                entryData.IconID = list_item_icons[length];
                mEntryDataArray.add(entryData);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mEntryDataArray.size();
        }

        @Override
        public long getItemId(int position) {
            return mEntryDataArray.get(position).titleId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertView2 = convertView;

            if (convertView2 == null) {
                convertView2 = View.inflate(mActivity, R.layout.profile_entry_item, null);
            }

            // Group gaps go above positions 0, Index_HYZX, Index_WDSJ and Index_SETTINGS; with the
            // default indexes these are 0, 1, 6 and 11.
            boolean showTopDivider = position == 0 || position == Index_HYZX || position == Index_WDSJ || position == Index_SETTINGS;
            showDivider(convertView2, R.id.TopDividerLayer, showTopDivider);

            convertView2.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
            EntryData item = getItem(position);

            final ImageView icon = (ImageView) convertView2.findViewById(R.id.imageViewEntryIcon);
            icon.setImageResource(item.IconID);

            ImageView newMsgView = (ImageView) convertView2.findViewById(R.id.imageViewNewMsg);
            TextView tv_messages = (TextView) convertView2.findViewById(R.id.tv_my_unread_number);
            ImageView vipNewIcon = (ImageView) convertView2.findViewById(R.id.vip_new_icon);
            CircleImageView avatarView = (CircleImageView) convertView2.findViewById(R.id.user_avatar);
            TextView bemasterView = (TextView) convertView2.findViewById(R.id.tv_bemaster);
            CreationLevelView creationLevel = (CreationLevelView) convertView2.findViewById(R.id.creation_level);
            //隐藏所有的图标
            newMsgView.setVisibility(View.GONE);
            tv_messages.setVisibility(View.GONE);
            vipNewIcon.setVisibility(View.GONE);
            creationLevel.setVisibility(View.GONE);
            if (position == Index_ACHIEVEMENT && mRalvonexUserBo != null) {
                creationLevel.setVisibility(View.VISIBLE);
                creationLevel.bindView(mRalvonexUserBo.getGrowGrade());
            }
            //意见反馈item
            if (position == Index_YJFK && configuration.getKefuMessageCount() > 0) {
                newMsgView.setVisibility(View.VISIBLE);
                newMsgView.setImageResource(R.drawable.ic_redpoint);
            }
            //我的钱包小红点
            if (position == Index_WDQB) {
                // The wallet dot shows on a first visit to the stock page or when rewards were
                // received.
                if (configuration.isFirstVisitPage("FirstVisitStock") || isHaveSendZuan) {
                    newMsgView.setVisibility(View.VISIBLE);
                    newMsgView.setImageResource(R.drawable.ic_redpoint);
                }
            }

            if (position == 0) {
                if (item.NewMessageCount >= 0) {
                    if (item.NewMessageCount > 0) {
                        newMsgView.setVisibility(View.GONE);
                        tv_messages.setVisibility(View.VISIBLE);
                        // Up to 99 is shown as a number; larger counts show "...", unlike the
                        // header badge, which shows "99+".
                        if (item.NewMessageCount <= 99) {
                            tv_messages.setText(String.valueOf(item.NewMessageCount));
                        } else {
                            tv_messages.setText("...");
                        }
                    } else {
                        tv_messages.setVisibility(View.GONE);
                        newMsgView.setVisibility(View.VISIBLE);
                        newMsgView.setImageResource(R.drawable.ic_redpoint);
                    }
                } else {
                    tv_messages.setVisibility(View.GONE);
                    newMsgView.setVisibility(View.GONE);
                    newMsgView.setImageResource(0);
                }
            }
            ImageView new_func_tip = (ImageView) convertView2.findViewById(R.id.iv_new_func_tip);
            // && binds tighter than ||, so the tip shows on the wallet row when the box entry is
            // enabled, or on the reader row until the reader has been opened.
            if (baibeigezi_eanbled && position == Index_WDQB
                    || position == Index_WDSJ && !SharedPreUtils.getInstance().getBoolean(SP_IS_MY_READER_NEW, false)) {
                new_func_tip.setVisibility(View.VISIBLE);
            } else {
                new_func_tip.setVisibility(View.GONE);
            }

            TextView titleView = (TextView) convertView2.findViewById(R.id.textViewEntryTitle);
            titleView.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
            titleView.setText(item.Title);
            TextView arg1TextView = (TextView) convertView2.findViewById(R.id.textViewDesc);
            arg1TextView.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
            String desc = getDesc(position, item);
            arg1TextView.setText(desc);
            // INVISIBLE keeps the description's space, so rows without text keep the same height.
            arg1TextView.setVisibility(desc == null ? View.INVISIBLE : View.VISIBLE);

            int listDividerRes = StyleUtils.getListDivRes(mActivity);
            convertView2.findViewById(R.id.divider).setBackgroundResource(listDividerRes);
            convertView2.findViewById(R.id.dividerTop).setBackgroundResource(listDividerRes);

            return convertView2;
        }

        @Override
        public void notifyDataSetChanged() {
            // The VIP row hook runs before every redraw.
            refreshVipItem();
            super.notifyDataSetChanged();
        }

        @Override
        public EntryData getItem(int position) {
            return mEntryDataArray.get(position);
        }

        private void refreshVipItem() {
        }
    }
}
