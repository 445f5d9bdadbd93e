/*
 * Static helpers for inviting responders to answer a forum note. The network calls (invite, paid
 * invite, question types, responder list, responder types) are wrapped in RxUtils.rxLoad, which
 * reports to the caller's OnFinishListener. The question-type list is shared through one cache
 * key: loadQuestionTypeFromServer writes it and loadQuestionType reads it before falling back to
 * the server. Invite failures become a RewardMessageDialog whose submit action depends on the
 * server error code. The paid-invite dialog starts with REQUEST_CODE_INVITE_PAID, so the calling
 * Activity must match that code in onActivityResult.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.InviteResultBo;
import cn.ralvonex.light.bo.QuestionType;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.QuestionConnector;
import cn.ralvonex.light.ui.RechargeTybActivity;
import cn.ralvonex.light.ui.ResponderInvitePaidDialog;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

/**
 * 答主辅助类
 */
public class QuestionUtils {
    /**
     * Request code passed to startActivityForResult by showInvitePaidDialog; the calling Activity
     * compares its onActivityResult requestCode against it.
     */
    public static final int REQUEST_CODE_INVITE_PAID = 915;
    /**
     * These public server error codes may be compared by callers; -318 also selects the
     * price-change branch in handleInviteError.
     */
    public static final int INVITE_RESPONDER_ERROR_CODE_PRICE_CHANGE = -318;
    public static final int INVITE_RESPONDER_ERROR_CODE_PWD_ERROR1 = -331;//支付密码错误
    public static final int INVITE_RESPONDER_ERROR_CODE_PWD_ERROR2 = -332;
    public static final int REQUEST_RESPONDER_ERROR_CODE_NO_RESPONDER = -317;//没有答主

    /**
     * Private error codes, each mapped to its own submit-button action in handleInviteError.
     */
    private static final int INVITE_RESPONDER_ERROR_CODE_NOTE_INVALID = -306;//邀请答主错误，微文无效
    private static final int INVITE_RESPONDER_ERROR_CODE_HAS_INVITED = -319;//已经邀请的
    private static final int INVITE_RESPONDER_ERROR_CODE_HAS_ANSWERED = -322;//已经回答的
    private static final int INVITE_RESPONDER_ERROR_CODE_NOT_ENOUGH_BEI = -329;
    private static final int INVITE_RESPONDER_ERROR_CODE_NOT_ENOUGH_BEI_PAID = -333;
    private static final int INVITE_RESPONDER_ERROR_CODE_PRICE_FREE = -328;//邀请免费
    /**
     * Cache key shared by loadQuestionType (read) and loadQuestionTypeFromServer (write); both
     * must use the same key for the cache to be hit.
     */
    private static final String CACHE_KEY_QUESTION_TYPE = "question_type";//问题种类缓存

    /**
     * 错误信息
     */
    public static void handleInviteError
            (
                    final Activity act,
                    Throwable t,
                    final boolean isAfterPaid,
                    final OnInvitePriceChangeListener onInvitePriceChangeListener,
                    final String categoryId,
                    final int rechargeType) {

        // Passes null for the has-invited and has-answered listeners, so for codes -319 and -322
        // the submit button calls nothing extra.
        handleInviteError(act, t, isAfterPaid, onInvitePriceChangeListener, categoryId, rechargeType, null, null);
    }


    /**
     * 自动会显示对话框.
     */
    public static void handleInviteError
    (
            final Activity act,
            Throwable t,
            final boolean isAfterPaid,
            final OnInvitePriceChangeListener onInvitePriceChangeListener,
            final String categoryId,
            final int rechargeType,
            final OnHasInvitedListener onHasInvitedListener,
            final OnHasAnsweredListener onHasAnsweredListener) {
        // The dialog starts with the generic network-error text, which stays when t is not a
        // ClientRecvErrorException, for example a plain I/O failure.
        final RewardMessageDialog rewardMessageDialog = new RewardMessageDialog(act);
        View.OnClickListener onClickListener = null;
        // While this is true, onlyOkButton() is called before showing; only the not-enough-balance
        // branch clears it, so that is the only case that keeps a second button.
        boolean hideOkBtn = true;
        rewardMessageDialog.setMessage(act.getString(R.string.networkconnecterror));
        if (t instanceof RxUtils.ClientRecvErrorException) {
            final ClientRecvObject clientRecvObject = ((RxUtils.ClientRecvErrorException) t).getClientRecvObject();
            // For server-side errors the server's own message replaces the generic network text,
            // whatever the error code.
            rewardMessageDialog.setMessage(clientRecvObject.getMessage());
            switch (clientRecvObject.getErrorCode()) {
                // Note invalid: the button opens the forum module page built from the categoryId
                // argument alone.
                case INVITE_RESPONDER_ERROR_CODE_NOTE_INVALID:
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForumModule forumModule = new ForumModule();
                            forumModule.setId(categoryId);
                            ActivityBuilder.showForumModuleActivity(act, forumModule);
                        }
                    };
                    break;
                // Example: code -319 with onHasInvitedListener null shows the server message with
                // one button whose click does nothing beyond the dialog's own handling.
                case INVITE_RESPONDER_ERROR_CODE_HAS_INVITED:
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onHasInvitedListener != null) {
                                onHasInvitedListener.onHasInvited();
                            }
                        }
                    };
                    break;
                case INVITE_RESPONDER_ERROR_CODE_HAS_ANSWERED:
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onHasAnsweredListener != null) {
                                onHasAnsweredListener.onHasAnswered();
                            }
                        }
                    };
                    break;
                // Both balance codes relabel the submit button as recharge and open
                // RechargeTybActivity, with rechargeType passed as the "recharge_type" extra.
                case INVITE_RESPONDER_ERROR_CODE_NOT_ENOUGH_BEI:
                case INVITE_RESPONDER_ERROR_CODE_NOT_ENOUGH_BEI_PAID:
                    rewardMessageDialog.setSubmitTextResId(R.string.wallet_list_recharge);
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(act, RechargeTybActivity.class);
                            intent.putExtra("recharge_type", rechargeType);
                            act.startActivity(intent);
                        }
                    };
                    hideOkBtn = false;
                    break;
                // Free-invite and price-change codes hand the whole server response to the caller,
                // with isAfterPaid passed as withPwd, so the caller can re-read the price.
                case INVITE_RESPONDER_ERROR_CODE_PRICE_FREE:
                case INVITE_RESPONDER_ERROR_CODE_PRICE_CHANGE:
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onInvitePriceChangeListener != null) {
                                onInvitePriceChangeListener.onChange(clientRecvObject, isAfterPaid);
                            }
                        }
                    };
                    break;
                // Any other code just shows the server message with the dialog's default button
                // behaviour.
                default:
                    break;
            }
        }

        // A submit listener is installed only when one of the cases above chose one.
        if (onClickListener != null) {
            rewardMessageDialog.setSubmitOnClickListener(onClickListener);
        }

        if (hideOkBtn) {
            rewardMessageDialog.onlyOkButton();
        }
        rewardMessageDialog.show();
    }



    /**
     * 邀请答主
     */
    public static DisposableObserver inviteResponder(
            final Context context,
            final ForumNotePageList forumNotePageList,
            final Responder responder,
            RxUtils.OnFinishListener<InviteResultBo> onFinishListener) {
        // The connector reads the logged-in user when connect() runs, not when this method is
        // called. It shows a progress dialog with the loading string.
        return RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return QuestionConnector.inviteResponder(context, WidgetUtils.getLoginUser(context),
                        forumNotePageList.getNoteId(), forumNotePageList.getCategoryId(), responder);
            }
        }, onFinishListener, true, context.getString(R.string.loading));
    }

    /**
     * 邀请答主--付费
     */
    public static DisposableObserver inviteResponderPay(
            final Context context,
            final ForumNotePageList forumNotePageList,
            final String payPassword,
            final Responder responder,
            RxUtils.OnFinishListener<InviteResultBo> onFinishListener) {
        // Same flow as inviteResponder, but sends the pay password; its errors are meant for
        // handleInviteError with isAfterPaid true.
        return RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return QuestionConnector.inviteResponderPay(context, WidgetUtils.getLoginUser(context),
                        forumNotePageList.getNoteId(), forumNotePageList.getCategoryId(), payPassword, responder);
            }
        }, onFinishListener, true, context.getString(R.string.loading));
    }

    /**
     * 加载问题种类
     */
    public static DisposableObserver loadQuestionType
    (
            final Context context,
            RxUtils.OnFinishListener<ArrayList<Entity>> onFinishListener,
            boolean isShowProgressDialog,
            String loadingMessage) {
        return RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                // Checks the cache first; a missing entry or one with null data counts as a miss.
                EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(context, CACHE_KEY_QUESTION_TYPE);
                ArrayList<Entity> entityArrayList = null;
                if (entityCacheject != null && entityCacheject.getCacheData() != null) {
                    entityArrayList = (ArrayList<Entity>)entityCacheject.getCacheData();
                }
                // On a miss the server response is returned unchanged and is not cached here; only
                // loadQuestionTypeFromServer stores the list.
                if (entityArrayList == null) {
                    return QuestionConnector.getQuestionTypeList(context);
                }
                // clientRecvObjectSuccessed is a static field, so the cached list is set onto that
                // one shared instance and stays on it after this call.
                ClientRecvObject clientRecvObject = ClientRecvObject.clientRecvObjectSuccessed;
                clientRecvObject.setClientData(entityArrayList);
                return clientRecvObject;
            }
        }
        , onFinishListener, isShowProgressDialog, loadingMessage);
    }

    /**
     * 从服务器加载问题种类，不走缓存
     */
    public static void loadQuestionTypeFromServer(final Context context) {
        // A background refresh with no progress dialog and no loading message; the observer is not
        // returned to the caller.
        RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return QuestionConnector.getQuestionTypeList(context);
            }
        }, new RxUtils.OnFinishListener<ArrayList<Entity>>() {
            @Override
            public void onNext(ArrayList<Entity> result) {
                // Each successful fetch overwrites the list that loadQuestionType later serves
                // from the cache.
                CacheDataManager.setDataToCache(context, CACHE_KEY_QUESTION_TYPE, result);
            }

            @Override
            public boolean onError(Throwable throwable) {
                return false;
            }
        }, false, null);
    }

    /**
     * 加载答主列表
     */
    public static DisposableObserver loadResponderList(
            final Context context,
            final QuestionType type,
            final RxUtils.OnFinishListener<ArrayList<Entity>> onFinishListener,
            final int pageNo) {
        // The user and tag id are captured once, when the load is requested. The tag id comes from
        // parsing the type's string id with WidgetUtils.parseInt.
        final User user = WidgetUtils.getLoginUser(context);
        final int tagId = WidgetUtils.parseInt(type.getId());
        return RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                // Example: type id "0" matches FOLLOWED_RESPONDER_TYPE and calls the
                // followed-responder endpoint with the full User; type id "5" calls
                // getResponderList with the login id and tagId 5.
                if (tagId == FOLLOWED_RESPONDER_TYPE) {
                    return QuestionConnector.getFollowedResponderList(context, user, tagId, type.getNoteId(), type.getCategoryId(), pageNo);
                }
                return QuestionConnector.getResponderList(
                        context, user.getLoginId(), tagId, type.getNoteId(), type.getCategoryId(), pageNo);
            }
        }, onFinishListener, true, null);
    }

    /**
     * 加载答主种类
     */
    public static DisposableObserver loadResponderType(
            final Context context,
            RxUtils.OnFinishListener<ArrayList<Entity>> onFinishListener
    ) {
        // Responder types always come from the server; there is no caching here.
        return RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return QuestionConnector.getResponderTypeList(context, WidgetUtils.getLoginUser(context));
            }
        }, onFinishListener, true, null);
    }

    /**
     * 显示付费邀请对话框
     */
    public static void showInvitePaidDialog(Activity activity, Responder responder, TybAccountInfoBo tybAccountInfoBo,
        ForumNotePageList forumNotePageList, int boo) {
        // The responder, account info and note travel as Intent extras under shared key names. The
        // int boo becomes a boolean: 0 gives true, any other value gives false.
        Intent intent = new Intent(activity, ResponderInvitePaidDialog.class);
        intent.putExtra("constant_data", responder);
        intent.putExtra("from_draft", tybAccountInfoBo);
        intent.putExtra("draft_data", forumNotePageList);
        intent.putExtra("boolean_value", boo == 0);
        activity.startActivityForResult(intent, REQUEST_CODE_INVITE_PAID);
    }

    /**
     * 显示邀请成功对话框
     */
    public static void showInviteSuccessDialog(final Activity activity) {
        // A one-button dialog with the fixed invite-success text.
        new RewardMessageDialog(activity).setMessage(activity.getString(R.string.question_invite_success)).onlyOkButton().show();
    }

    /**
     * 邀请答主
     */
    public static void inviteResponder
            (
                    final Activity activity,
                    final Responder responder,
                    RxUtils.OnFinishListener<InviteResultBo> onFinishListener,
                    CompositeDisposable compositeDisposable,
                    ForumNotePageList forumNotePageList
            ) {
        // Registering the observer with the caller's CompositeDisposable lets the caller cancel
        // the invite by disposing that container.
        compositeDisposable.add(inviteResponder(activity, forumNotePageList, responder, onFinishListener));
    }


    /**
     * Tag id that routes loadResponderList to the followed-responder endpoint.
     */
    private static final int FOLLOWED_RESPONDER_TYPE = 0;

    /**
     * 悬赏邀请价格变化的回调.
     */
    public interface OnInvitePriceChangeListener {
        /**
         * withPwd receives handleInviteError's isAfterPaid flag, which tells whether the failed
         * call was the paid, password-bearing invite.
         */
        void onChange(ClientRecvObject clientRecvObject, boolean withPwd);
    }


    /**
     * Called from handleInviteError's submit button for error code -322.
     */
    public interface OnHasAnsweredListener {
        void onHasAnswered();
    }

    /**
     * Called from handleInviteError's submit button for error code -319.
     */
    public interface OnHasInvitedListener {
        void onHasInvited();
    }
}
