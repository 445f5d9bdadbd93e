/*
 * Shows a dialog with a phone number and, when the user confirms, opens the system SMS composer
 * with a prefilled invite naming the circle, then watches the SMS store for a new sent message.
 * When the number of rows in the sent box rises above the count taken when the watcher was built,
 * it starts a background task that reports the number and block id to the server for the logged-in
 * user, and stops watching. The task calls onGetAsyncLoadData to do the request and
 * onGetAsyncLoadDataCompleted to show the server's message. Night-mode styling is applied at
 * creation and again on the night-mode event.
 */
package cn.ralvonex.light.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;

/**
 * 自定义邀请好友短信提示对话框
 */
public class ContactFriendInviteSendSmsDialog extends Dialog implements AsyncLoadDataListenerEx,
        View.OnClickListener, EventSimpleListener.OnNightModeChangedEventListener {

    private static final String TAG = "ContactFriendInviteSendSmsDialog";
    private final Context mContext;
    private TextView mContent;
    /**
     * Task type carried in TaskData and checked in both task callbacks; any other type makes the
     * load return null and shows no message.
     */
    private static final int UPLOADMOBILENUM = 1;
    private ConfigurationEx mConfiguration;
    private String mNumber;
    /**
     * Set only when the user confirms, and unregistered from inside its own onChange once a new
     * sent message is seen.
     */
    private SmsObserver mSmsObserver;
    private final String mMicrobbsName;
    private final String mMicrobbsBlockId;
    private TextView mCancel;
    private TextView mOk;
    private LinearLayout mMainView;
    private View mDivider1;
    private View mDivider2;

    /**
     * 构造函数
     *
     * @param context         上下文
     * @param number          手机号码
     * @param microbbsName    BBS圈名称
     * @param microbbsBlockId BBS圈版块ID
     */
    public ContactFriendInviteSendSmsDialog(Context context, String number, String microbbsName, String microbbsBlockId) {
        super(context);
        this.mContext = context;
        mNumber = number;
        // Number must be non-null. Spaces are stripped after trimming, e.g. "138 1234 5678"
        // becomes "13812345678"; a blank number is left as given.
        if (!TextUtils.isEmpty(mNumber.trim())) {
            mNumber = mNumber.trim().replaceAll(" ", "");
        }
        mMicrobbsName = microbbsName;
        mMicrobbsBlockId = microbbsBlockId;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            // The number is validated only on confirm; an invalid one shows a toast and closes
            // without opening the composer.
            if (!RegexpUtils.checkPhoneContent(mNumber.trim())) {
                ContextUtils.showToast(mContext, R.string.user_info_mobile_phone_error_message);
                dismiss();
                return;
            }
            // bbs圈推荐通讯录好友联系方式-邀请
            UserEventStatistics.stateBulusEvent(mContext, R.string.stat_microbbs_contact_invited);
            // The smsto URI addresses the composer to the number, and the sms_body extra prefills
            // the invite text.
            Uri uri = Uri.parse("smsto:" + mNumber);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", mContext.getString(R.string.sendsmscontent, mMicrobbsName));
            mContext.startActivity(intent);
            // Built after the composer is launched, so its constructor records the sent count
            // before the user sends. The Handler is bound to the calling thread, so onChange is
            // delivered there.
            mSmsObserver = new SmsObserver(mContext, mNumber, new Handler());
            mContext.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mSmsObserver);
            // Dismissing does not unregister the observer, which still holds this dialog, so the
            // upload can run after the dialog has closed.
            dismiss();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the window feature to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.contactfriendinvitesendsms_dialog);
        mMainView = this.findViewById(R.id.ll_main);
        mDivider1 = this.findViewById(R.id.divider1);
        mDivider2 = this.findViewById(R.id.divider2);
        mConfiguration = ApplicationController.getConfiguration(mContext);
        mContent = this.findViewById(R.id.tv_content);
        mOk = this.findViewById(R.id.tv_ok);
        mOk.setTextColor(getContext().getResources().getColor(R.color.common_light_blue));
        mCancel = this.findViewById(R.id.tv_cancel);
        mContent.setText(mContext.getString(R.string.contact_invite_sms, mNumber));
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // Must run after the views are looked up, since it styles them.
        onNightModeChanged();
    }

    /**
     * An inner class so onChange can call uploadMobileNum and reach mSmsObserver of the dialog.
     */
    public class SmsObserver extends ContentObserver {

        /**
         * Baseline count of sent messages; stays 0 if the query returns null.
         */
        private int oldtotalnum;
        private final Context context;
        private final String number;
        private final String[] SMS_PROJECTION = new String[]{"address"};

        public SmsObserver(Context context, String number, Handler handler) {
            super(handler);
            this.context = context;
            this.number = number;
            Log.d(TAG, "My Oberver on create");

            // 读取当前发送短信数目
            ContentResolver cr = context.getContentResolver();
            // Only the row count is used; the projection and sort order do not change it.
            Cursor cur = cr.query(Uri.parse("content://sms/sent"), SMS_PROJECTION, null, null, "date DESC");
            if (cur != null) {
                oldtotalnum = cur.getCount();
                Log.d(TAG, "the change--oldtotalnum is:" + oldtotalnum);
                cur.close();
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "sms onChange ");
            ContentResolver cr = context.getContentResolver();
            // onChange can fire several times while a message is drafted or queued; only a rise in
            // the sent count acts. Example: baseline 40, after sending 41 > 40, so the upload
            // starts once and the observer unregisters. The address column is not checked, so a
            // message sent to any number counts.
            Cursor cur = cr.query(Uri.parse("content://sms/sent"), SMS_PROJECTION, null, null, "date DESC");
            if (cur != null) {
                int totalNum = cur.getCount();
                Log.d(TAG, "the totalnum:" + totalNum);
                if (totalNum > oldtotalnum) {
                    Log.d(TAG, "send ok!");
                    uploadMobileNum();
                    mContext.getContentResolver().unregisterContentObserver(mSmsObserver);
                }
                cur.close();
            }
        }
    }


    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object taskObj) {
        // Runs on the task's worker; the login user is read before the type check but used only
        // for the upload type.
        TaskData data = (TaskData) taskObj;
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject cro = null;
        if (data.getType() == UPLOADMOBILENUM) {
            Log.d(TAG, "before call inviteUserByMobile interface");
            Log.d(TAG, "the MicrobbsName:" + mMicrobbsName + " MicrobbsBlockId:" + mMicrobbsBlockId + " Number:" + mNumber + "User name:" + loginUser.getUserName());
            cro = QingConnecor.inviteUserByMobile(mContext, mNumber, mMicrobbsBlockId, loginUser);
        }
        return cro;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskObj, Object resultObj) {
        TaskData data = (TaskData) taskObj;
        ClientRecvObject result = (ClientRecvObject) resultObj;
        boolean success = false;
        if (data.getType() == UPLOADMOBILENUM) {
            // A null result counts as failure and is passed as is to showErrorMessage.
            if (result != null && result.isSuccess()) {
                success = true;
            }
            if (success) {
                // Both branches cast the context, so the dialog must have been created with an
                // Activity.
                ClientMessageUtils.showServerMessage((Activity) mContext,result);
            } else {
                ClientMessageUtils.showErrorMessage((Activity) mContext,result);
            }
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskObj, Object... values) {

    }

    public void uploadMobileNum() {
        // A new task is created on each call, with this dialog as the listener for its callbacks.
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(mContext, mConfiguration, this, new TaskData(UPLOADMOBILENUM), null);
        loadDataAsyncTask.execute();
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskObj) {

    }

    @Override
    public void onNightModeChanged() {
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        mDivider1.setBackgroundResource(StyleUtils.getListDivRes(mContext));
        mDivider2.setBackgroundResource(StyleUtils.getListDivRes(mContext));
        // Only the night branch sets these colours and backgrounds; in day mode the layout's
        // values stay, with mOk's colour set in onCreate.
        if (((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mContext)).isNightMode()) {
            mContent.setTextColor(mContext.getResources().getColor(R.color.white));
            mCancel.setTextColor(mContext.getResources().getColor(R.color.white));
            mOk.setBackgroundResource(R.drawable.bg_listview_item_night);
            mCancel.setBackgroundResource(R.drawable.bg_listview_item_night);
        }
    }


    @Override
    public void onBrightnessChanged() {

    }
}
