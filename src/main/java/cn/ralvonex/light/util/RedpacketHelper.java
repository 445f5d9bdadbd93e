/*
 * Sends and grabs red packets in one of two modes fixed by the constructor: live (a merMark,
 * isLive true) or message (a toUser, isLive false). Sending passes through login and mobile
 * checks, then loads the wallet, then checks the wallet password, then opens the mode's setting
 * screen with the Diamond set by setDiamond. Grabbing stores the packet in mLiveRedpacket and runs
 * a LoadDataAsyncTaskEx with this helper as its listener; the completion callback maps the server
 * result to toasts, dialogs, the result screen and EventBus events. context is cast to Activity in
 * several paths, so it must be an Activity.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessageRedpacketBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.bo.EventRedpacketAnimation;
import cn.ralvonex.light.bo.LiveRedpacket;
import cn.ralvonex.light.bo.UserMobile;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.live.event.LiveRedpacketEvent;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.DiamondConnector;
import cn.ralvonex.light.network.LiveRedpacketConnector;
import cn.ralvonex.light.register.BindingMobilePresenter;
import cn.ralvonex.light.ui.LiveRedPacketResultActivity;
import cn.ralvonex.light.ui.LiveRedPacketSettingActivity;
import cn.ralvonex.light.ui.MsgRedPacketSettingActivity;
import cn.ralvonex.light.ui.WalletPwSettingActivity;
import cn.ralvonex.light.widget.LiveRedpacketDialog;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

public class RedpacketHelper implements AsyncLoadDataListener, View.OnClickListener
{
    private Context context;
    private ConfigurationEx configuration;
    /**
     * The packet being grabbed, set by robRedpacket; the async call and the completion callback
     * read it, and it also fills in sender fields the server leaves out.
     */
    private LiveRedpacket mLiveRedpacket;
    /**
     * The most recent no-grab dialog; onClick acts on it only while it is showing.
     */
    private LiveRedpacketDialog mLiveRedpacketDialog;
    /**
     * Passed to the setting screen as "draft_data"; it is null unless setDiamond was called first.
     */
    private Diamond mDiamond;
    private boolean isLive;
    private User toUser;
    private String merMark;
    /**
     * Live-mode grab result kept so showLiveRedpacketResultActivity() can open it after the
     * animation event.
     */
    private LiveRedpacket resultRedpacket;
    OnMsgRedpacketResultListener onMsgRedpacketResultListener;

    public RedpacketHelper(Context context, ConfigurationEx configuration, User toUser)
    {
        this.context = context;
        this.configuration = configuration;
        this.toUser = toUser;
        isLive = false;
    }

    public RedpacketHelper(Context context, ConfigurationEx configuration, String merMark)
    {
        this.context = context;
        this.configuration = configuration;
        this.merMark = merMark;
        isLive = true;
    }

    /**
     * 通过服务器返回的zuanSwitch字段判断是否有开关
     */
    public io.reactivex.observers.DisposableObserver checkRedPacket(
            final Context context,
            RxUtils.OnFinishListener<Diamond> onFinishListener) {
        // Uses the context argument rather than the field. Unlike the other rxLoad calls, it
        // passes RxUtils.CodeType.NEW.
        return RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return DiamondConnector.getZuanSwitch(context);
            }
        }, onFinishListener, true, null, RxUtils.CodeType.NEW);
    }

    /**
     * Request code 2015 sent here is the only code that onActivityResult acts on.
     */
    private void handelWalletPw()
    {
        if (WalletHelper.getInstance().hasWalletPw() == false)
        {
            Intent intent = new Intent(context, WalletPwSettingActivity.class);
            ((Activity) context).startActivityForResult(intent, 2015);
        }
        else
        {
            startRedpacketSetting();
        }
    }

    public void sendRedPacket()
    {
        // Stops silently here because isUserValidated has already started the login or mobile
        // screens it needs.
        if (isUserValidated() == false)
        {
            return;
        }

        // If the wallet is not loaded it is fetched first and checked again; if it is still null a
        // toast is shown and the flow ends.
        if (WalletHelper.getInstance().getWallet() == null)
        {
            WalletHelper.getInstance().getWalletUserInfo(context, configuration, new WalletHelper.OnCheckCompleteListener()
            {
                @Override
                public void onComplete()
                {
                    if (WalletHelper.getInstance().getWallet() == null)
                    {
                        ContextUtils.showToast(context, R.string.addBagFail);
                    }
                    else
                    {
                        handelWalletPw();
                    }
                }
            }, true);
        }
        else
        {
            handelWalletPw();
        }

    }

    /**
     * Error codes with no case here, including any code not listed, produce no feedback at all.
     */
    private void handleGrabRedpacketResult(ClientRecvObject object, final LiveRedpacket clientData, Object obj)
    {
        switch (object.getErrorCode())
        {
            case -1:
            case -2:
            case -4:
                ContextUtils.showToast(context, R.string.live_grab_error);
                break;
            case -3:
            case -9:
                ClientMessageUtils.showErrorMessage((Activity) context, object);
                break;
            // -5: in message mode the stored packet is marked status 3 and shown in the dialog; in
            // live mode the server message is shown.
            case -5:
                if (isLive == false)
                {
                    mLiveRedpacket.setStatus(3);
                    showNoRobRedpacketDialog(mLiveRedpacket);
                }
                else
                {
                    ClientMessageUtils.showErrorMessage((Activity) context, object);
                }
                break;
            // -6: live mode gives the returned packet a fixed greeting and shows the dialog;
            // message mode opens the result screen.
            case -6:
                if (isLive)
                {
                    clientData.setRedpacketDes("恭喜发财，大吉大利！");
                    showNoRobRedpacketDialog(clientData);
                }
                else
                {
                    showLiveRedpacketResultActivity(clientData);
                }
                break;
            // -7: the packet is marked as the user's own and the result screen opens.
            case -7:
                clientData.setMyRedpacket(true);
                showLiveRedpacketResultActivity(clientData);
                break;
            // -8: a toast in live mode; in message mode the result screen opens for the stored
            // packet, not the server's.
            case -8:
                if (isLive)
                {
                    ContextUtils.showToast(context, R.string.live_grab_error);
                }
                else
                {
                    showLiveRedpacketResultActivity(mLiveRedpacket);
                }
                break;
        }
    }

    /**
     * Returns true only for a logged-in user whose mobile record has the same login id and reports
     * isMobile. With no login user it opens login. With a missing or different mobile record it
     * opens login and starts mobile identification with no callback. With an unverified mobile it
     * starts identification, and a failure opens the activation screen.
     */
    private boolean isUserValidated()
    {
        UserMobile userMobile = WalletHelper.getInstance().getUserMobile();
        User loginUser = LoginUserManager.getLoginUser(configuration);
        boolean isCer = false;
        if (loginUser == null)
        {
            ActivityBuilder.showLoginActivity(context, 2);
            return isCer;
        }

        if (userMobile == null || loginUser.getLoginId() != userMobile.getUser().getLoginId())
        {
            ActivityBuilder.showLoginActivity(context, 2);
            BindingMobilePresenter bindingMobilePresenter = new BindingMobilePresenter(context);
            bindingMobilePresenter.setCookieFromCurrentUser(false);
            bindingMobilePresenter.setUser(LoginUserManager.getLoginUser(configuration));
            bindingMobilePresenter.identityMobile(4, null);
            return isCer;
        }
        else
        {
            if (loginUser.getLoginId() == userMobile.getUser().getLoginId())
            {
                isCer = userMobile.isMobile() ? true : false;
            }
            if (isCer == false)
            {
                //验证手机
                BindingMobilePresenter bindingMobilePresenter = new BindingMobilePresenter(context);
                bindingMobilePresenter.identityMobile(4, new BindingMobilePresenter.Callback()
                {
                    @Override
                    public void fail()
                    {
                        ActivityBuilder.showUserActivateActivity(context);
                    }
                });
            }
        }
        return isCer;
    }

    /**
     * Only RESULT_OK for request 2015 continues; cancelling the password screen ends the send.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 2015:
                    startRedpacketSetting();
                    break;
            }
        }
    }

    /**
     * The live setting screen with merMark is the default. Message mode switches to the message
     * setting screen and sends toUser under the same "constant_data" key.
     */
    private void startRedpacketSetting()
    {
        Intent intent = new Intent();
        Class<?> RedPacketActivity = LiveRedPacketSettingActivity.class;
        if (isLive)
        {
            intent.putExtra("constant_data", merMark);
        }
        else
        {
            RedPacketActivity = MsgRedPacketSettingActivity.class;
            intent.putExtra("constant_data", toUser);
        }

        intent.putExtra("draft_data", mDiamond);
        intent.setClass(context, RedPacketActivity);
        context.startActivity(intent);
    }

    /**
     * Handles the no-grab dialog's buttons, which are wired by showNoRobRedpacketDialog. Neither
     * button does anything once the dialog is no longer showing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.close_redpacket:
                if (mLiveRedpacketDialog != null &&
                        mLiveRedpacketDialog.isShowing())
                {
                    mLiveRedpacketDialog.dismiss();
                }
                break;
            case R.id.see_other_people:
                if (mLiveRedpacketDialog != null &&
                        mLiveRedpacketDialog.isShowing())
                {
                    mLiveRedpacketDialog.dismiss();
                    LiveRedpacket liveRedpacket = mLiveRedpacketDialog.getLiveRedpacket();
                    showLiveRedpacketResultActivity(liveRedpacket);
                }
                break;
        }
    }

    /**
     * isLive travels as "boolean_value" so the result screen knows which mode it is in.
     */
    private void showLiveRedpacketResultActivity(LiveRedpacket clientData)
    {
        Intent intent = new Intent(context, LiveRedPacketResultActivity.class);
        intent.putExtra("boolean_value", isLive);
        intent.putExtra("redpacket_info_data", clientData);
        context.startActivity(intent);
    }

    /**
     * Without a MessageBo, the completion callback never notifies onMsgRedpacketResultListener.
     */
    public void robRedpacket(LiveRedpacket liveRedpacket)
    {
        robRedpacket(liveRedpacket, null);
    }

    /**
     * The MessageBo is handed to the task and returns as obj in onGetAsyncLoadDataCompleted. A
     * second call before completion replaces mLiveRedpacket, which the first task's callbacks
     * read.
     */
    public void robRedpacket(LiveRedpacket liveRedpacket, MessageBo messageBo)
    {
        if (ContextUtils.checkNetworkConnection(context))
        {
            this.mLiveRedpacket = liveRedpacket;
            new LoadDataAsyncTaskEx(context, this, messageBo, null).execute();
        }
        else
        {
            ContextUtils.showToast(context, R.string.networkconnecterror);
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object obj)
    {
        User user = LoginUserManager.getLoginUser(configuration);
        // The grab uses the current login user and the stored packet's hb code.
        return LiveRedpacketConnector.grabRedpacket(context, user, mLiveRedpacket.getHbCode());
    }

    /**
     * Live mode keeps the result and only posts the animation start event; the screen is opened
     * later through showLiveRedpacketResultActivity(). Message mode opens it at once.
     */
    private void robRedpacketSuccess(LiveRedpacket clientData)
    {
        if (isLive)
        {
            resultRedpacket = clientData;
            EventBus.getDefault().post(EventRedpacketAnimation.setStartEvent());
        }
        else
        {
            showLiveRedpacketResultActivity(clientData);
        }
    }


    @Override
    public void onGetAsyncLoadDataCompleted(Object obj, Object obj1)
    {
        // obj1 is the ClientRecvObject returned from onGetAsyncLoadData; obj is the MessageBo
        // passed to robRedpacket, or null.
        ClientRecvObject object = (ClientRecvObject) obj1;
        final LiveRedpacket clientData = object != null ? (LiveRedpacket) object.getClientData() : null;
        // When the server returns a packet without a sender name, the code, name and id are copied
        // from the stored packet so the dialogs and result screen can show them.
        if (clientData != null && TextUtils.isEmpty(clientData.getHbUserName()))
        {
            clientData.setHbCode(mLiveRedpacket.getHbCode());
            clientData.setHbUserName(mLiveRedpacket.getHbUserName());
            clientData.setHbUserId(mLiveRedpacket.getHbUserId());
        }

        if (object != null && object.isSuccess())
        {
            // On success the packet is marked as the user's own, routed by mode, and announced
            // through a LiveRedpacketEvent carrying the grabbed amount.
            clientData.setMyRedpacket(true);
            robRedpacketSuccess(clientData);

            LiveRedpacketEvent e = new LiveRedpacketEvent(clientData.getGetAmount(), true);
            EventBus.getDefault().post(e);

            if(onMsgRedpacketResultListener != null && obj != null &&
                    obj instanceof MessageBo){
                onMsgRedpacketResultListener.onMsgRobSuccess((MessageBo) obj, MessageRedpacketBo.RECEIVED);
            }
        }
        else if (object != null)
        {
            // After the error handling the message listener is still called, with the same
            // RECEIVED status as on success.
            handleGrabRedpacketResult(object, clientData, obj);

            if(onMsgRedpacketResultListener != null && obj != null &&
                    obj instanceof MessageBo){
                onMsgRedpacketResultListener.onMsgRobSuccess((MessageBo) obj, MessageRedpacketBo.RECEIVED);
            }
        }
        else
        {
            // Reached only when no response object came back at all.
            ClientMessageUtils.showErrorMessage((Activity) context, object);
        }

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object obj)
    {

    }

    public void setDiamond(Diamond mDiamond)
    {
        this.mDiamond = mDiamond;
    }

    /**
     * Builds a new dialog each time and replaces the field; clicks come back to onClick in this
     * helper.
     */
    private void showNoRobRedpacketDialog(LiveRedpacket liveRedpacket)
    {
        mLiveRedpacketDialog = new LiveRedpacketDialog(context);
        mLiveRedpacketDialog.setLiveRedpacket(liveRedpacket);
        mLiveRedpacketDialog.setOnClickListener(this);
        mLiveRedpacketDialog.show();
    }

    public interface OnMsgRedpacketResultListener
    {
        void onMsgRobSuccess(MessageBo target, int robStatus);
    }

    /**
     * Must be set before robRedpacket is called with a MessageBo for the callback to happen.
     */
    public void setOnMsgRedpacketResultListener(OnMsgRedpacketResultListener onMsgRedpacketResultListener)
    {
        this.onMsgRedpacketResultListener = onMsgRedpacketResultListener;
    }

    public void setToUser(User user)
    {
        this.toUser = user;
    }

    /**
     * Opens the result saved by the last live-mode success; resultRedpacket is null if none has
     * succeeded.
     */
    public void showLiveRedpacketResultActivity()
    {
        showLiveRedpacketResultActivity(resultRedpacket);
    }
}
