/*
 * Diamond helpers for posts: network loads for the balance, a post's diamond rewards, paying
 * diamonds on a post and recharging, plus dialogs and a fixed note. Each network helper wraps one
 * DiamondConnector call in an RxUtils.Connector and hands it to RxUtils.rxLoad with the caller's
 * listener. Each returns the resulting DisposableObserver so the caller can dispose of it. The
 * diamond rate lives under one cache key: cacheDiamondRate stores a Diamond and getDiamondRate
 * reads its price back, so a rate exists only after something has cached it.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.DiamondConnector;
import cn.ralvonex.light.ui.WalletPwSettingActivity;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;

import io.reactivex.observers.DisposableObserver;

public class DiamondUtil {

    //密码错误码
    public static final int PWD_FALSE_ERRORCODE = -3;

    //本地缓存钻石汇率
    private final static String DIAMOND_RATE_CACHE_KEY = "diamond_rate";

    /**
     * 缓存钻石汇率
     *
     * @param context 上下文
     * @param diamond 钻石实体类
     */
    public static void cacheDiamondRate(Context context, Diamond diamond) {
        // Overwrites any rate cached earlier under the same key.
        CacheDataManager.setDataToCache(context, DIAMOND_RATE_CACHE_KEY, diamond);
    }

    /**
     * 获取用户可用钻石余额
     *
     * @param context     上下文
     * @param user        用户实体类
     * @param listener    接口回调
     * @param showLoading 是否显示加载
     */
    public static DisposableObserver getDiamondNumByUser(final Context context, final User user,
                                                   RxUtils.OnFinishListener<Diamond> listener, boolean showLoading) {
        // The user is read only when connect() runs; showLoading and a null message are passed on
        // to rxLoad, and the listener receives a Diamond.
        return RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return DiamondConnector.getDiamondNumByUser(context, user);
            }
        }, listener, showLoading, null, RxUtils.CodeType.NEW);
    }

    /**
     * 获取本地缓存的钻石汇率
     *
     * @param context 上下文
     * @return 钻石汇率
     */
    public static double getDiamondRate(Context context) {
        // Returns 0 when nothing is cached or the cached entry holds no data, so callers cannot
        // tell a missing rate from a zero price.
        EntityCacheject diamondCache =
                CacheDataManager.getDataFromCache(context, DIAMOND_RATE_CACHE_KEY);
        if (diamondCache == null || diamondCache.getCacheData() == null) {
            return 0;
        }

        return ((Diamond) diamondCache.getCacheData()).getPrice();
    }

    /**
     * 根据帖子获取钻石打赏数据
     *
     * @param context             上下文
     * @param forumNotePageList   帖子数据类
     * @param onFinishListener    接口回调
     */
    public static DisposableObserver getNoteOrderByDiamond(final Context context, final ForumNotePageList forumNotePageList, RxUtils.OnFinishListener<Diamond> onFinishListener) {
        // The note and category ids are read from forumNotePageList only when connect() runs;
        // showLoading is always true here.
        return RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return DiamondConnector.getNoteOrderByDiamond(context, forumNotePageList.getNoteId(), forumNotePageList.getCategoryId());
            }
        }, onFinishListener, true, null, RxUtils.CodeType.NEW);
    }

    /**
     * 打赏钻石
     *
     * @param context           上下文
     * @param user              用户数据类
     * @param forumNotePageList 帖子数据类
     * @param password          支付密码
     * @param onFinishListener  接口回调
     */
    public static DisposableObserver payDiamondOnNote(final Context context,
                                               final User user,
                                               final ForumNotePageList forumNotePageList,
                                               final int time,
                                               final String rate,
                                               final String password,
                                               final int amount,
                                               RxUtils.OnFinishListener<Diamond> onFinishListener) {
        // Sends the post's id, title, category and author fields along with time, rate, password
        // and amount; unlike the other loads, it passes the loading string as the message.
        return RxUtils.rxLoad(context,
                new RxUtils.Connector() {
                    @Override
                    public ClientRecvObject connect() {
                        return DiamondConnector.payDiamondOnNote(context,
                                user,
                                forumNotePageList.getNoteId(),
                                forumNotePageList.getTitle(),
                                forumNotePageList.getCategoryId(),
                                forumNotePageList.getCategoryName(),
                                forumNotePageList.getAuthorId(),
                                forumNotePageList.getAuthor(),
                                time,
                                rate, password,
                                amount);
                    }
                },
                onFinishListener,
                true,
                context.getString(R.string.loading),
                RxUtils.CodeType.NEW);
    }

    /**
     * 钻石充值
     *
     * @param context          上下文
     * @param user             用户数据类
     * @param onFinishListener 接口回调
     * @param channelType      支付类型
     * @param password         支付密码
     * @param amount           充值金额
     */
    public static DisposableObserver rechargeDiamond(final Context context,
                                               final User user,
                                               RxUtils.OnFinishListener<RewardResultBo> onFinishListener,
                                               final String channelType,
                                               final String password,
                                               final int amount
    ) {
        // Passes CodeType.DIAMOND_RECHARGE instead of NEW, and the listener receives a
        // RewardResultBo rather than a Diamond.
        return RxUtils.rxLoad(context,
                new RxUtils.Connector() {
                    @Override
                    public ClientRecvObject connect() {
                        return DiamondConnector.rechargeDiamond(context, user, channelType, password, amount);
                    }
                },
                onFinishListener, true, null,
                RxUtils.CodeType.DIAMOND_RECHARGE);
    }

    /**
     * Shows a single-OK dialog with the remind title and the wx pay-type client message.
     */
    public static void showNoWxClientMessageDialog(Activity activity) {
        new RewardMessageDialog(activity)
                .hasTitle()
                .onlyOkButton()
                .setTitleResId(R.string.remind)
                .setSubTitleResId(R.string.reward_confirm_plus_paytype_wx_nowx_client_message)
                .show();
    }

    /**
     * Records a stat event, then offers to open WalletPwSettingActivity with boolean_value set to
     * true; the result returns to act's onActivityResult under request code 2018.
     */
    public static void showSettingPwdDialog(final Activity act) {
        RewardHelper.statRewardOperationNoPostfix(act, R.string.stat_reward_event_pwdsetting_dialogshow);
        new RewardMessageDialog(act)
                .setTitleResId(R.string.reward_confirm_plus_set_pwd_title)
                .setSubmitTextResId(R.string.reward_confirm_plus_set_pwd_submit_text)
                .setSubmitOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, WalletPwSettingActivity.class);
                        intent.putExtra("boolean_value", true);
                        act.startActivityForResult(intent, 2018);
                    }
                })
                .show();
    }

    /**
     * Opens the fixed note 560709 in category "lookout", using the Configuration taken from the
     * application controller.
     */
    public static void toProtocolNoteContent(Activity activity) {
        ForumNote note = new ForumNote();
        note.setCategoryId("lookout");
        note.setNoteId(560709);
        ActivityBuilder.openNoteActivity(activity, ApplicationController.getConfiguration(activity), note);
    }
}
