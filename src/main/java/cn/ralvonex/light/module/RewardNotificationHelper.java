/*
 * Decides whether to fetch and show a reward notification for a forum note and keeps per-user
 * daily stats. The constructor fixes shouldShow from the note's category id. loadNotification
 * looks up the current user's RewardNotificationStat, first in a static map shared by all
 * instances and then in a cache keyed by login id and date, and stops unless the stat allows
 * display. If it passes, it fetches from WalletConnector in the background and calls the listener
 * only when the stat accepts the new id. cacheUserRewardNotificationStat writes every map entry
 * back to the cache.
 */
package cn.ralvonex.light.module;

import android.content.Context;
import android.util.Log;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.RewardNotificationBo;
import cn.ralvonex.light.bo.RewardNotificationStat;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.DateUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RewardNotificationHelper implements AnimationUtils.OnClickRewardNotificationExitListener {

    public interface ShowRewardNotificationListener {
        void showRewardNotification(RewardNotificationBo rewardNotificationBo);
    }

    protected int notificationId;
    /**
     * Static, so entries outlive any one helper and are shared across notes; after an entry is
     * loaded it changes only in memory until it is written back.
     */
    private final static HashMap<User, RewardNotificationStat> urnsMap = new HashMap<User, RewardNotificationStat>();
    private final ShowRewardNotificationListener showRewardNotificationListener;
    private final ConfigurationEx mConfiguration;
    private final boolean shouldShow;
    /**
     * loadNotification stops fetching once the stat's show count reaches this value.
     */
    private final static int MAX_NOTIFICATION_NUM = 10;

    private final Context mContext;

    public RewardNotificationHelper(Context context, ShowRewardNotificationListener listener, ForumNote note) {
        mContext = context;
        mConfiguration = ApplicationController.getConfiguration(context);
        this.showRewardNotificationListener = listener;
        // Computed once here; a note outside the allowed categories never fetches.
        this.shouldShow = checkShouldShow(note);
    }

    private boolean checkShouldShow(ForumNote note) {
        // The note's category id must exactly match one entry of this resource array.
        String[] tigerInitModuleKeys = mContext.getResources().getStringArray(R.array.reward_notification_show_module_categoryids);
        List<String> allowShowModuleList = Arrays.asList(tigerInitModuleKeys);
        return allowShowModuleList.contains(note.getCategoryId());
    }

    private RewardNotificationStat getCachedUserRewardNotificationStat(Context context, User user) {
        RewardNotificationStat urn = null;
        // The date string is part of the key, so each day reads a different entry, and a missing
        // entry starts as new RewardNotificationStat(0, 0).
        String dateStr = DateUtils.convertDateToString3(new Date());
        String cacheKey = context.getString(R.string.reward_notification_cachekey, user.getLoginId(), dateStr);
        EntityCacheject cacheJect = CacheDataManager.getDataFromCache(context, cacheKey);
        if (cacheJect == null || cacheJect.getCacheData() == null) {
            urn = new RewardNotificationStat(0, 0);
        } else {
            urn = (RewardNotificationStat) cacheJect.getCacheData();
        }
        return urn;
    }

    private RewardNotificationStat getRewardNotificationStat() {
        User user = LoginUserManager.getLoginUser(mConfiguration);
        // Logged-out sessions use a new User with login id 1, so they all read and write the cache
        // key built for login id 1.
        if (user == null) {
            user = new User();
            user.setLoginId(1);
        }
        RewardNotificationStat userRewardNotificationStat = urnsMap.get(user);

        // On a map miss the stat is read from the cache and stored in the map for later lookups.
        if (userRewardNotificationStat == null) {
            userRewardNotificationStat = getCachedUserRewardNotificationStat(mContext, user);
            urnsMap.put(user, userRewardNotificationStat);
        }

        return userRewardNotificationStat;
    }

    public void cacheUserRewardNotificationStat() {
        // Each entry is saved under the current date's key, so an entry loaded on an earlier day
        // is written to today's key.
        for (User user : urnsMap.keySet()) {
            cacheUserRewardNotificationStat(mContext, user, urnsMap.get(user));
        }
    }

    private void cacheUserRewardNotificationStat(final Context context, final User user, final RewardNotificationStat rns) {
        String dateStr = DateUtils.convertDateToString3(new Date());
        final String cacheKey = context.getString(R.string.reward_notification_cachekey, user.getLoginId(), dateStr);
        // The write runs on a new thread, so this method returns before the cache holds the value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheDataManager.setDataToCache(context, cacheKey, rns);
            }
        }).start();
    }

    public void loadNotification() {
        final RewardNotificationStat rns = this.getRewardNotificationStat();
        // Stops without a network call when the category is not allowed, the stat is disabled, or
        // the show count has reached MAX_NOTIFICATION_NUM.
        if (rns == null || !shouldShow || !rns.isAllowed() || rns.getNotificationShowTimes() >= MAX_NOTIFICATION_NUM) {
            return;
        }
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(mContext, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                return WalletConnector.getRewardNotification(mContext);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object data, Object result) {
                ClientRecvObject cro = (ClientRecvObject) result;
                // A null or failed response is ignored.
                if (cro != null && cro.isSuccess()) {
                    RewardNotificationBo mRewardNotificationBo = (RewardNotificationBo) cro.getClientData();
                    if (mRewardNotificationBo != null) {
                        int notificationId = mRewardNotificationBo.getNotificationId();
                        // setLastNotificationId runs before the listener check, so the id is
                        // recorded even when there is no listener; the notification is shown only
                        // when it returns true.
                        if (rns.setLastNotificationId(notificationId) && showRewardNotificationListener != null) {
                            showRewardNotificationListener.showRewardNotification(mRewardNotificationBo);
                        }
                    }
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object data) {

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object data, Object... data2) {

            }
        }, new TaskData(0), null);
        task.execute();

    }

    @Override
    public void onClickExit() {
        Log.i("step", "onClickExit");
        // Disables display for the current user in memory, so later loadNotification calls stop
        // early; the flag reaches the cache only through cacheUserRewardNotificationStat.
        this.getRewardNotificationStat().setAllowed(false);
    }
}
