/*
 * Static helpers that start each reward flow and log its statistics. Most public reward* methods
 * end in startRewardSettingActivity, which logs a type label, puts the target entity into an
 * Intent and opens RewardDialogActivity. When reward is true it is started for a result with
 * request code 1011. Note and photo rewards first pass an activation check, and its callback opens
 * that screen later. Web rewards and the rank page build URLs carrying a merchant id, number, key
 * and MD5 sign. The stat* methods turn string resources into labels for UserEventStatistics.
 */
package cn.ralvonex.light.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.HuiliDashang;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.reader.model.bean.DonationInfoBean;
import cn.ralvonex.light.ui.RechargeTybActivity;
import cn.ralvonex.light.ui.RewardDialogActivity;
import cn.ralvonex.light.ui.RewardWindowView;
import cn.ralvonex.light.ui.WalletFindPwByMobileActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EMaoDialog;
import cn.ralvonex.light.view.RewardPwdDialog;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.MD5Util;
import cn.ralvonex.util.Utils;

import com.unionpay.UPPayAssistEx;

/**
 * 打赏功能的工具类
 */
public class RewardHelper {

    /**
     * Public request code for a caller to match the UnionPay result; doStartUnionPayPlugin does
     * not pass it, since startPay is given no request code.
     */
    public static final int UNIPAY_REQUESTCODE = 0xA;

    /**
     * Merchant keys: each is sent in the URL as merKey and is also the final key= field of the MD5
     * sign input, so changing one changes every sign built with it.
     */
    private static final String MERKEY_BOOK = "YOUR_MERKEY_BOOK";
    private static final String MERKEY_FORUM = "YOUR_MERKEY_FORUM";

    private static final String MERKEY_USER = "YOUR_MERKEY_USER";
    private static final String MERKEY_TWITTER = "YOUR_MERKEY_TWITTER";

    /**
     * Merchant ids, one per reward source; the URLs carry them URL-encoded as merId, but the sign
     * input uses the raw text.
     */
    private static final String MERID_BOOK = "天涯文学";
    private static final String MERID_FORUM = "天涯论坛";
    private static final String MERID_USER = "个人主页";
    private static final String MERID_TWITTER = "天涯日志";

    private static final int CODE_EMAO_NOT_MONEY = -28;
    private static final int CODE_EMAO_NOT_SELF = -315;
    private static final int CODE_EMAO_REPEAT = -311;
    private static final int CODE_EMAO_MORE_ERROR = -316;

    private static final String TAG = "RewardHelper";

    /**
     * Gets the logged-in user from the configuration and passes it, with the note, its page list
     * and mUpdate, to FenUtil.doVote.
     */
    public static void doDianZan(final Activity activity, final ConfigurationEx configuration, final ForumNotePageList mForumNotePageList, final NoteContent mNoteContent, final OnNoteOptionListener.OnUpdateNum mUpdate) {
        User user = LoginUserManager.getLoginUser(configuration);
        FenUtil.doVote(activity, user, mForumNotePageList, mNoteContent, mUpdate);
    }

    /**
     * 开始银联支付插件
     */
    public static void doStartUnionPayPlugin(Activity activity, String tn) {
        // Mode string passed unchanged to UPPayAssistEx.startPay along with the transaction number
        // tn; the two null arguments leave the SDK's provider parameters unset.
        String serverMode = "00";
        UPPayAssistEx.startPay(activity, null, null, tn, serverMode);
    }

    /**
     * Builds the forum reward URL by appending to R.string.reward_url, which must already contain
     * a query because every field starts with &. merNum joins id and num with a dash: id "123" and
     * num 5 give merNum 123-5, ext1=5 and ext2=123.
     */
    private static String getRewardNoteUrl(Context mContext, int num, String id, String name) {
        StringBuilder sb = new StringBuilder(mContext.getResources().getString(R.string.reward_url));
        sb.append("&merId=").append(Utils.encodeURL(MERID_FORUM)).append("&merKey=").append(MERKEY_FORUM);
        sb.append("&merNum=").append(id + "-" + num);

        // One timestamp feeds both the sign input and the time parameter, so the time sent is
        // exactly the time that was signed.
        long date = System.currentTimeMillis();
        // The sign input lists raw, unencoded values in a fixed field order and ends with the key.
        // The URL carries an encoded merId and getName.
        String orgin = String.format("merId=%1$s&merNum=%2$s&getName=%3$s&time=%4$s&key=%5$s", MERID_FORUM, id
                + "-" + num, name, date, MERKEY_FORUM);
        String signString = MD5Util.MD5(orgin);

        sb.append("&sign=").append(signString).append("&time=").append(date).append("&getName=")
                .append(Utils.encodeURL(name));
        sb.append("&ext1=").append(num).append("&ext2=").append(id).append("&ext3=android");
        return sb.toString();
    }

    /**
     * Same scheme as getRewardNoteUrl with the diary merchant id and key, except that merKey is
     * URL-encoded here and id is an int.
     */
    private static String getRewardRalvonexUrl(Context mContext, int num, int id, String name) {
        StringBuilder sb = new StringBuilder(mContext.getResources().getString(R.string.reward_url));
        sb.append("&merId=").append(Utils.encodeURL(MERID_TWITTER)).append("&merKey=")
                .append(Utils.encodeURL(MERKEY_TWITTER));
        sb.append("&merNum=").append(id + "-" + num);

        long date = System.currentTimeMillis();
        String origin = String.format("merId=%1$s&merNum=%2$s&getName=%3$s&time=%4$s&key=%5$s", MERID_TWITTER, id
                + "-" + num, name, date, MERKEY_TWITTER);
        String signString = MD5Util.MD5(origin);

        sb.append("&sign=").append(signString).append("&time=").append(date).append("&getName=")
                .append(Utils.encodeURL(name));
        sb.append("&ext1=").append(num).append("&ext2=").append(id).append("&ext3=android");
        return sb.toString();
    }

    /**
     * User-page variant: merNum is the bare user id, with no dash or count, and there are no
     * ext1/ext2 fields; only ext3 is appended.
     */
    private static String getRewardUserUrl(Context mContext,  int userId, String userName) {
        StringBuilder sb = new StringBuilder(mContext.getResources().getString(R.string.reward_url));
        sb.append("&merId=").append(Utils.encodeURL(MERID_USER)).append("&merKey=").append(MERKEY_USER);
        sb.append("&merNum=").append(userId);

        long date = System.currentTimeMillis();
        String origin = String.format("merId=%1$s&merNum=%2$s&getName=%3$s&time=%4$s&key=%5$s", MERID_USER, userId,
                userName, date, MERKEY_USER);
        String signString = MD5Util.MD5(origin);

        sb.append("&sign=").append(signString).append("&time=").append(date).append("&getName=")
                .append(Utils.encodeURL(userName));
        sb.append("&ext3=android");
        return sb.toString();
    }

    /**
     * 获取账户信息(天涯豆、尚金)
     */
    public static TianyabeiAndShangjinAsyncLoader loadRalvonexBeiAndShangjin(Activity context) {
        // The returned loader is the same object the task uses as its listener; it is handed back
        // right after execute() is called.
        TianyabeiAndShangjinAsyncLoader manager = new TianyabeiAndShangjinAsyncLoader(context);
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(context, manager.getConfiguration(), manager, new TaskData(0), null);
        task.execute();
        return manager;
    }

    /**
     * Chapter rewards open the reward screen for a result and log it under the literature type
     * label.
     */
    public static void rewardChapterAuthor(Activity context, DonationInfoBean.DataBean bean) {
        RewardHelper.startRewardSettingActivity(context, bean, true, R.string.stat_reward_type_wenxue);
    }

    public static void rewardEMaoDianZan(final Activity activity, final ConfigurationEx configuration, final ForumNotePageList mForumNotePageList, final NoteContent mNoteContent, final OnNoteOptionListener.OnUpdateNum mUpdate) {
        // Without E-mao success in the configuration, the stat is logged and the vote waits behind
        // an EMaoDialog of type 0, running only from its button; otherwise the vote runs at once.
        if (!configuration.isEMaoSuccess()) {
            RewardHelper.statRewardOperationNoPostfix(activity, R.string.stat_reward_emao_dztq);

            new EMaoDialog(activity).builder().setType(0, new EMaoDialog.OnBtnClickListener() {
               @Override
               public void onClick() {
                   doDianZan(activity, configuration, mForumNotePageList,mNoteContent,mUpdate);
               }
           }).show();
        } else {
            doDianZan(activity, configuration, mForumNotePageList, mNoteContent, mUpdate);
        }
    }

    /**
     * typeRes 0 skips both the type statistic and the reward_type extra.
     */
    public static void rewardHuiliUser(Activity context, HuiliDashang data) {
        RewardHelper.startRewardSettingActivity(context, data, true, 0);
    }

    public static void rewardInPhotosView(final Activity context, final ForumNotePageList list) {
        // The reward screen opens only from the callback, and only when the user is reported
        // active; the second listener handles the activation prompt's buttons.
        CheckActivedUtils.checkUserActived(context, ApplicationController.getConfiguration(context), new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean actived) {
                if (actived) {
                    RewardHelper.startRewardSettingActivity(context, list, true, 0);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which 1 opens user activation for request code 4105 and logs the activation
                // event, 0 just dismisses, and any other value does nothing.
                if (1 == which) {
                    ActivityBuilder.showUserActivateActivityForResult(context, 4105);
                    RewardHelper.statRewardOperation(context, R.string.stat_reward_event_activate);
                } else if (which == 0) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the signed forum reward URL in the in-app web view in REWARD mode.
     */
    public static void rewardNote(Context mContext, String forumNoteId, int num, String name) {
        ActivityBuilder.showWebActivity(mContext, RewardHelper.getRewardNoteUrl(mContext, num, forumNoteId, name), WebViewActivity.WebViewEnum.REWARD);
    }

    public static void rewardRalvonex(Activity context, TwitterBo twitter) {
        RewardHelper.startRewardSettingActivity(context, twitter, true, R.string.stat_reward_type_suiji);
    }

    /**
     * Passes reward false, so the screen is started without a result, and typeRes 0, so no type is
     * logged.
     */
    public static void rewardUser(Activity context, User user) {
        RewardHelper.startRewardSettingActivity(context, user, false, 0);
    }

    public static void rewardZhanDuanUser(Activity context, User author) {
        RewardHelper.startRewardSettingActivity(context, author, true, R.string.stat_reward_type_zhanduan);
    }

    public static Bitmap showBigAvatar(Context context, ImageView imageView, int userId) {
        // Ids below 1 return null without building a URL or touching the image loader.
        if (userId < 1) {
            return null;
        }
        String url = AvatarImageUtils.getBigAvatarUrl(context, userId);

        // Returns whatever AvatarImageUtils.display returns, using a newly created loader and the
        // shared avatar options.
        return AvatarImageUtils.display(ImageLoaderUtils.createImageLoader(context), url, imageView, AvatarImageUtils.avartarOptions, null);
    }

    public static void showPwdErrorMessageDialog(final Activity activity, String data, final RewardPwdDialog dialog) {
        // data is the error text shown in the dialog; if it contains the
        // R.string.pwd_error_3_keyword text, the single-button form is used.
        boolean isPwdInvalid = data.contains(activity.getString(R.string.pwd_error_3_keyword));
        RewardMessageDialog messagePlusDialog = new RewardMessageDialog(activity)
                .setMessage(data).setMessageTextSize(activity.getResources().getInteger(R.integer.reward_confirmplus_messagetitle_textsize));
        // The submit button always opens mobile password recovery for request code 2020, with
        // boolean_value set to true.
        messagePlusDialog.setSubmitTextResId(R.string.reward_find_pw_title).setSubmitOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, WalletFindPwByMobileActivity.class);
                        intent.putExtra("boolean_value", true);
                        activity.startActivityForResult(intent, 2020);
                    }
                });

        if (isPwdInvalid) {
            messagePlusDialog.onlyOkButton();
        } else {
            // Otherwise the cancel button shows the given password dialog again with its confirm
            // button re-enabled, so the user can retry; a null dialog makes it do nothing.
            messagePlusDialog.setCancelTextResId(R.string.note_diamond_pwd_error_cancel_note).setCancelOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.setConfirmEnable(true);
                        dialog.show();
                    }
                }
            });
        }
        messagePlusDialog.setCancelable(true);
        messagePlusDialog.show();
    }
    public static void showRechargeDialog(final Activity activity, int resId, View.OnClickListener listener) {
        Dialog rechargeDialog = new RewardMessageDialog(activity).setTitleResId(resId)
                .setSubmitTextResId(R.string.wallet_list_recharge)
                .setSubmitOnClickListener(listener);

        // Back presses and outside touches cannot close this dialog; only its buttons and the
        // given listener act on it.
        rechargeDialog.setCancelable(false);
        rechargeDialog.show();
    }

    /**
     * The rank URL's sign is a plain concatenation of merId, merNum and key, with no time field,
     * so the same item always gets the same sign. For example, gotName "abc" and itemId 7 give
     * merNum abc-7 and the sign input MERID_FORUM + "abc-7" + MERKEY_FORUM.
     */
    public static void showRewardRank(Context mContext, int itemId, String gotName) {
        StringBuilder sb = new StringBuilder(mContext.getResources().getString(R.string.reward_rank_url));
        sb.append("&merId=").append(Utils.encodeURL(MERID_FORUM));
        sb.append("&merKey=").append(MERKEY_FORUM);

        sb.append("&merNum=").append(gotName + "-" + itemId);

        String origin = MERID_FORUM + (gotName + "-" + itemId) + MERKEY_FORUM;
        String signString = MD5Util.MD5(origin);

        sb.append("&sign=").append(signString);

        ActivityBuilder.showWebActivity(mContext,  sb.toString(), WebViewActivity.WebViewEnum.REWARD);
    }

    public static void startRechargeActivity(final Activity activity) {
        // Logs the recharge event first, then starts the recharge screen for a result with request
        // code 1012.
        RewardHelper.statRewardOperationNoPostfix(activity, R.string.stat_reward_emao_recharge);
        Intent intent = new Intent(activity, RechargeTybActivity.class);
        intent.putExtra("recharge_type", 620); //充值天涯币
        activity.startActivityForResult(intent, 1012);
    }

    private static void startRewardSettingActivity(final Activity activity, Entity entity, boolean reward, int typeRes) {
        // Short form: no entry label, and price -1.
        startRewardSettingActivity(activity, entity, reward, typeRes, 0, -1);
    }

    private static void statRewardEvent(Activity context, int eventTypeRes, String eventValue) {
        // Empty or null values are dropped without logging; otherwise eventValue is the format
        // argument of the eventTypeRes string.
        if (!TextUtils.isEmpty(eventValue)) {
            UserEventStatistics.stateRewardEvent(context, context.getString(eventTypeRes, eventValue));
        }
    }

    public static void statRewardOperation(Activity context, int operationTypeRes) {
        // The operation label is resolved first and then wrapped in the event-postfix format.
        statRewardEvent(context, R.string.label_reward_event_postfix, context.getString(operationTypeRes));
    }

    public static void statRewardOperationNoPostfix(Activity context, int operationTypeRes) {
        // Logs the label as it is, with no empty check and no format wrapper.
        UserEventStatistics.stateRewardEvent(context, context.getString(operationTypeRes));
    }

    public static void statRewardOperationSuccess(Activity context, int operationTypeRes) {
        statRewardEvent(context, R.string.label_reward_event_success_postfix, context.getString(operationTypeRes));
    }

    public static void statRewardPriceBtnClick(Activity context, String btnPriceLable) {
        statRewardEvent(context, R.string.stat_reward_event_price_btn_postfix, btnPriceLable);
    }

    public static void statRewardType(Activity context, String rewardType) {
        statRewardEvent(context, R.string.label_reward_type_postfix, rewardType);
    }

    public static void statRewardTypeSuccess(Activity context, String rewardType) {
        statRewardEvent(context, R.string.label_reward_type_success_postfix, rewardType);
    }

    public static void statRewardUser(Activity context, boolean isUser) {
        // Expects a logged-in user; the label depends on how that user signed in.
        User loginUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));

        String type;
        int stringRes;
        // SSO users get the qq or wx label for those types and the weibo label for any other SSO
        // type; non-SSO accounts get the site's own label.
        if (User.USER_SSO_TYPE == loginUser.getUserType()) {
            type = loginUser.getSsoType();
            if (User.QQ_TYPE.equals(type)) {
                stringRes = R.string.stat_reward_type_user_qq;
            } else if (User.WX_TYPE.equals(type)) {
                stringRes = R.string.stat_reward_type_user_wx;
            } else {
                stringRes = R.string.stat_reward_type_user_weibo;
            }
        } else {
            stringRes = R.string.stat_reward_type_user_ralvonex;
        }
        String key = context.getString(stringRes);

        // isUser true records a success event; false records a plain type event.
        if (isUser) {
            statRewardTypeSuccess(context, key);
        } else {
            statRewardType(context, key);
        }

    }

    /**
     * Unlike rewardUser(Activity, User), this starts the screen for a result and logs the given
     * type.
     */
    public static void rewardUser(Activity context, User user, int stat_reward_resId) {
        RewardHelper.startRewardSettingActivity(context, user, true, stat_reward_resId);
    }
    /**
     * Positive resource ids are logged through statRewardType and sent as reward_type or
     * reward_entry; 0 or negative ids add neither. The entity goes in as constant_data and price
     * as distract_issue, which is -1 from callers that have no price.
     */
    private static void startRewardSettingActivity(final Activity activity, Entity constantData, boolean reward, int typeRes,int entryRes,int price) {
        final Intent intent = new Intent(activity, RewardDialogActivity.class);
        String key;
        if (typeRes > 0) {
            key = activity.getString(typeRes);
            statRewardType(activity, key);
            intent.putExtra("reward_type", key);
        }
        if (entryRes > 0) {
            String entry = activity.getString(entryRes);
            statRewardType(activity, entry);
            intent.putExtra("reward_entry", entry);
        }
        intent.putExtra("constant_data", constantData);
        intent.putExtra("distract_issue",price);
        // reward true starts for request code 1011, so the caller's onActivityResult sees the
        // outcome; false starts without a result.
        if (reward) {
            activity.startActivityForResult(intent, 1011);
        } else {
            activity.startActivity(intent);
        }
    }
    /**
     * Same activation flow and button handling as rewardInPhotosView, carrying the type, entry and
     * price through to the screen. Returns null on every path, so the public rewardNote overloads
     * return null too.
     */
    private static RewardWindowView rewardNote(final Activity context, final ForumNotePageList list, final int stat_reward_resId,final int entryTypeRes,final int reward) {
        CheckActivedUtils.checkUserActived(context, ApplicationController.getConfiguration(context), new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean actived) {
                if (actived) {
                    RewardHelper.startRewardSettingActivity(context, list, true, stat_reward_resId,entryTypeRes,reward);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (1 == which) {
                    ActivityBuilder.showUserActivateActivityForResult(context, 4105);
                    RewardHelper.statRewardOperation(context, R.string.stat_reward_event_activate);
                } else if (which == 0) {
                    dialog.dismiss();
                }
            }
        });

        return null;
    }


    /**
     * String overload for labels that are already resolved; statRewardEvent drops empty ones.
     */
    public static void statRewardOperation(Activity context, String eventType) {
        RewardHelper.statRewardEvent(context, R.string.label_reward_event_postfix, eventType);
    }

    public static void loadRalvonexBeiAndShangjin(Activity context, TianyabeiAndShangjinAsyncLoader.OnLoadFinished onLoadFinishedListener) {
        // Returns quietly on a null context; the other two overloads have no such check.
        if (context == null)
            return;
        // The listener is attached before execute(), so it is in place before loading starts.
        TianyabeiAndShangjinAsyncLoader manager = new TianyabeiAndShangjinAsyncLoader(context).setmOnLoadFinishedListener(onLoadFinishedListener);
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(context, manager.getConfiguration(), manager, new TaskData(0), null);
        task.execute();
    }

    public static RewardWindowView rewardNote(final Activity context, final ForumNotePageList list,final int rewardEntryResId) {
        if (list == null) {
            return null;
        }

        // Type label: blog first, else bulu maps to microbbs, else note. A secret microbbs then
        // overrides whatever was chosen, so a bulu list that is also secret is logged as secret
        // microbbs.
        int resId = R.string.stat_reward_type_note;
        if (list.isBlog()) {
            resId = R.string.stat_reward_type_blog;
        } else if (list.isBulu()) {
            resId = R.string.stat_reward_type_microbbs;
        }

        if (list.isSecretMicrobbs()) {
            resId = R.string.stat_reward_type_secret_microbbs;
        }
        // Passes price -1, the same value the short startRewardSettingActivity form uses.
        return rewardNote(context, list, resId,rewardEntryResId,-1);
    }

    public static void loadRalvonexBeiAndShangjin(Activity context, TianyabeiAndShangjinAsyncLoader.OnLoadFinished onLoadFinishedListener, String jumpType) {
        TianyabeiAndShangjinAsyncLoader manager = new TianyabeiAndShangjinAsyncLoader(context).setmOnLoadFinishedListener(onLoadFinishedListener);
        // jumpType becomes the task's last argument, where the other overloads pass null.
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(context, manager.getConfiguration(), manager, new TaskData(0), jumpType);
        task.execute();
    }

    /**
     * Same label choice as the three-argument form, but the caller's reward value is sent as
     * distract_issue.
     */
    public static RewardWindowView rewardNote(final Activity context, final ForumNotePageList list,final int rewardEntryResId,final int reward) {

        if (list == null) {
            return null;
        }

        int resId = R.string.stat_reward_type_note;
        if (list.isBlog()) {
            resId = R.string.stat_reward_type_blog;
        } else if (list.isBulu()) {
            resId = R.string.stat_reward_type_microbbs;
        }

        if (list.isSecretMicrobbs()) {
            resId = R.string.stat_reward_type_secret_microbbs;
        }
        return rewardNote(context, list, resId,rewardEntryResId,reward);
    }

    public static RewardWindowView rewardNote(Activity context, ForumNotePageList list) {
        // Entry id 0 means no entry label is logged or sent.
        return rewardNote(context, list, 0);
    }


}
