/*
 * Shows a member's card in a secret micro-BBS board and, depending on who is looking, lets it be
 * edited and sent back to the server. onCreate reads the board and an optional card from the
 * Intent, fills in missing ids, picks an EditMode, builds the views and starts a background fetch.
 * Fetch and update both run through LoadDataAsyncTaskEx with a TaskData tag.
 * onAsyncLoadUpdateDataProcess binds fetched data into the fields, or refetches after a successful
 * update. The upbar buttons move between viewing, editing and submitting. finish() returns a
 * changed name to the caller.
 */
package cn.ralvonex.light.microbbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.SecretMicrobbsUserCard;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.CatchClickableRelativeLayout;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

/**
 * 机密版块的用户信息
 *
 */

public class SecretMicroBBSUserInfoActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener {
    public static final String MYUSERSTATE_KEY = "myuserstate";
    private static final String tag = SecretMicroBBSUserInfoActivity.class.getSimpleName();
    private UpbarView upbarView;

    private CheckBox cbSex;
    private EditText etName, etMobile, etOfficePhone, etEmail, etPersonNoteEt, etQQNumber, etAddress;

    /**
     * Divider views that are only restyled, in onNightModeChanged.
     */
    private View mDivider1, mDivider2, mDivider3, mDivider4, mDivider5, mDivider6;
    private View mNameView, mInfoGroupView;
    private View mMainView;

    /**
     * Row around the mobile field; a tap opens the call/SMS chooser, but setEditable turns its
     * clicks off while editing.
     */
    private CatchClickableRelativeLayout mCatchClickableRelativeLayout;

    private Configuration configuration;
    /**
     * Board from the Intent; its id becomes the card's category when none is set, and its user
     * state decides CHIEFEDIT in getMode.
     */
    private MicrobbsBo mMicrobbsBo;
    /**
     * Card on screen; created or completed in onCreate, overwritten in place by copy() after a
     * successful fetch, and used as the base of every update request.
     */
    private SecretMicrobbsUserCard mUserCard;
    /**
     * Logged-in user; its login id is the fallback card owner and the test for EDITSELF, and it
     * goes with every connector call.
     */
    private User user;

    /**
     * EDITSELF enables every field; CHIEFEDIT is someone else's card with only the name enabled;
     * VIEWOTHER is read-only, and its right button opens the profile instead of editing.
     */
    private enum EditMode {
        EDITSELF, CHIEFEDIT, VIEWOTHER,
    }

    // 当前模式
    private EditMode curMode = EditMode.VIEWOTHER;
    // 是否处于编辑状态
    private boolean isEditable = false;
    // 是否更改用户名，为了退出该界面时更新相关资料
    private boolean isUserTrueNameChanged = false;
    // 修改后的用户名
    private String userTrueName = null;

    /**
     * Order matters: getMode needs the user and the card id, initView needs curMode, and
     * getUserCard and onNightModeChanged need the views that initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_microbbs_user_info);

        configuration = ApplicationController.getConfiguration(this);

        // The board must be supplied under constant_data; its id and user state are read later
        // without a null check.
        mMicrobbsBo = (MicrobbsBo) getIntent().getSerializableExtra("constant_data");
        // 直接传递过来信息
        mUserCard = (SecretMicrobbsUserCard) getIntent().getExtras().getSerializable("constant_usercard");
        // Defaults to 0 when the extra is absent, which is then treated as "no user given".
        int userId = getIntent().getIntExtra("constant_userid", 0);
        // 获取当前登录用户
        user = LoginUserManager.getLoginUser(configuration);
        // Without a passed card a blank one is built with the login name, so the screen defaults
        // to the viewer's own card.
        if (mUserCard == null) {
            // 初始化
            mUserCard = new SecretMicrobbsUserCard();
            mUserCard.setUserName(LoginUserManager.getLoginUserName(configuration));
        }
        // The fetch needs a category id, so the board id fills it when the card has none.
        if (TextUtils.isEmpty(mUserCard.getCategoryId())) {
            mUserCard.setCategoryId(mMicrobbsBo.getId());
        }
        // Example: no card and no constant_userid gives userId 0, so the login id is used and
        // getMode then chooses EDITSELF.
        if (mUserCard.getUserId() == 0) {
            if (userId <= 0) {
                userId = user.getLoginId();
            }
            mUserCard.setUserId(userId);
        }
        getMode();
        if (userId > 0) {
            judgeIsMember(userId);
        }
        initView();
        getUserCard();
        onNightModeChanged();
    }

    /**
     * 绑定界面
     */
    private void bindView(SecretMicrobbsUserCard sc) {
        // Nothing is bound for a null card; fields keep their current text.
        if (sc == null) {
            return;
        }
        // 设置名称
        String tUsername = sc.getUserTrueName();
        if (!TextUtils.isEmpty(tUsername)) {
            etName.setText(tUsername);
        } else if (!TextUtils.isEmpty(sc.getUserName())) {
            etName.setText(sc.getUserName());
        }
        // 显示性别
        int sex = sc.getSex();
        // 1 leaves the box unchecked and 2 checks it; any other value leaves the checkbox as it
        // was.
        if (sex == 1) {
            cbSex.setChecked(false);
        } else if (sex == 2) {
            cbSex.setChecked(true);
        }
        // 常用电话
        String mobile = sc.getMobile();
        // Each field is written only when the card has a value, so empty values never clear text
        // already shown.
        if (!TextUtils.isEmpty(mobile)) {
            etMobile.setText(mobile);
        }



        //办公电话
        String officephone = (sc.getPhone());
        if (!TextUtils.isEmpty(officephone)) {
            etOfficePhone.setText(officephone);
        }

        // 邮箱
        String email = sc.getEmail();
        if (!TextUtils.isEmpty(email)) {
            etEmail.setText(email);
        }

        // 个人留言
        String remake = sc.getRemark();
        if (!TextUtils.isEmpty(remake)) {
            etPersonNoteEt.setText(remake);
        }
        // QQ 不显示0
        String qq = sc.getQq();
        // A stored QQ of "0" is treated as no number and left blank.
        if (!TextUtils.isEmpty(qq) && !qq.equals("0")) {
            etQQNumber.setText(qq);
        }

        // 地址
        String address = sc.getAddress();
        if (!TextUtils.isEmpty(address)) {
            etAddress.setText(address);
        }
    }

    /**
     * 拨打电话和发送短信界面
     */
    private void call() {
        // The number comes from the field text, trimmed, not from the card; an empty field opens
        // no dialog.
        final String phoneNumber = etMobile.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Item order matters: index 0 dials and index 1 sends SMS in onClick below.
            String[] items = new String[]{"拨打电话", "发短信"};
            new AlertDialog.Builder(SecretMicroBBSUserInfoActivity.this).setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    } else if (which == 1) {
                        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
                        // number.
                        Uri uri = Uri.parse("smsto:" + phoneNumber);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(intent);
                    }
                }
            }).create().show();

        }
    }

    /**
     * 检查输入有效性
     */
    private boolean checkAvailable(SecretMicrobbsUserCard sc) {
        // Each check runs only on a non-empty value, so blank fields pass; the first failing check
        // shows its own toast and returns false, so at most one message appears.
        boolean result = true;
        // 检查手机号码是否符合要求
        String mobile = sc.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            // Eleven digits starting 13, 15 or 18; in 15[^4,\D] the third digit is any digit
            // except 4. Example: 13812345678 passes, 15412345678 fails.
            result = mobile.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        }
        if (!result) {
            Toast.makeText(this, R.string.user_info_mobile_phone_error_message, Toast.LENGTH_SHORT).show();
            return false;
        }

        // 检测Email
        String email = sc.getEmail();
        if (!TextUtils.isEmpty(email)) {
            result = email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
        }
        if (!result) {
            Toast.makeText(this, R.string.user_info_email_error_message, Toast.LENGTH_SHORT).show();
            return false;
        }

        // 检测QQ
        String qq = sc.getQq();
        if (!TextUtils.isEmpty(qq)) {
            // Five to thirty digits with no leading zero: "10001" passes, "1234" (too short) and
            // "01234" fail.
            result = qq.matches("^[1-9][0-9]{4,29}$");
        }
        if (!result) {
            Toast.makeText(this, R.string.user_info_qqnumber_error_message, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 判空，输入是否完整
     */
    private boolean checkEmpty(SecretMicrobbsUserCard sc) {
        // Returns true when something is missing: a field that had a value on the card but whose
        // text is now empty gets a toast with its label and the "cannot be empty" text, checked in
        // the order below, and the first hit stops the scan.
        String ss = getString(R.string.cant_is_empty);
        sc.getUserTrueName();
        // An emptied name field is refilled with the account name rather than rejected.
        if (TextUtils.isEmpty(etName.getText().toString())) {
            etName.setText(sc.getUserName());
        }

        String mobilePhone = sc.getMobile();
        if (!TextUtils.isEmpty(mobilePhone) && TextUtils.isEmpty(etMobile.getText().toString())) {
            Toast.makeText(this, getString(R.string.mobile) + ss, Toast.LENGTH_SHORT).show();
            return true;
        }

        String officeNumber = sc.getPhone();
        if (!TextUtils.isEmpty(officeNumber)
                && TextUtils.isEmpty(etOfficePhone.getText().toString())) {
            Toast.makeText(this, getString(R.string.officephone) + ss, Toast.LENGTH_SHORT).show();
            return true;
        }

        String qqNumber = sc.getQq();
        if (!TextUtils.isEmpty(qqNumber) && !qqNumber.equals("0")
                && TextUtils.isEmpty(etQQNumber.getText().toString())) {
            Toast.makeText(this, getString(R.string.qqnumber) + ss, Toast.LENGTH_SHORT).show();
            return true;
        }

        String emailAdress = sc.getEmail();
        if (!TextUtils.isEmpty(emailAdress) && TextUtils.isEmpty(etEmail.getText().toString())) {
            Toast.makeText(this, getString(R.string.email) + ss, Toast.LENGTH_SHORT).show();
            return true;
        }

        String remark = sc.getRemark();
        if (!TextUtils.isEmpty(remark) && TextUtils.isEmpty(etPersonNoteEt.getText().toString())) {
            Toast.makeText(this, getString(R.string.personal_note) + ss, Toast.LENGTH_SHORT).show();
            return true;
        }

        String address = sc.getAddress();
        if (!TextUtils.isEmpty(address) && TextUtils.isEmpty(etAddress.getText().toString())) {
            Toast.makeText(this, getString(R.string.address) + ss, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * Uses the card's final user id, so onCreate must fill it first; a user id of 0 or below also
     * counts as the viewer's own card.
     */
    private void getMode() {
        int userId = mUserCard.getUserId();
        // 先默认是自己
        curMode = EditMode.EDITSELF;
        // 如果userId有效，且和自己的不相等，则表示在查看别人
        if (userId > 0 && userId != user.getLoginId()) {
            // Only user states 1 and 2 in this board allow editing someone else's card.
            if (mMicrobbsBo.getUserState() == 1 || mMicrobbsBo.getUserState() == 2) {
                curMode = EditMode.CHIEFEDIT;
            } else {
                curMode = EditMode.VIEWOTHER;
            }
        }
    }

    /**
     * TaskData tags this as a fetch, so the shared callbacks can tell it apart from an update.
     */
    private void getUserCard() {
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(TaskData.NetworkType.NETWORK_GETUSERCARD),
                getString(R.string.loading));
        loadDataAsyncTask.execute();
    }

    private void initView() {
        // 初始化导航条
        upbarView = (UpbarView) findViewById(R.id.upbar);
        upbarView.setUpbarCallbackListener(this);

        mMainView = findViewById(R.id.main_layout);
        mInfoGroupView = findViewById(R.id.rlInfo);
        mNameView = findViewById(R.id.rlname);

        mDivider1 = findViewById(R.id.div1);
        mDivider2 = findViewById(R.id.div2);
        mDivider3 = findViewById(R.id.div3);
        mDivider4 = findViewById(R.id.div4);
        mDivider5 = findViewById(R.id.div5);
        mDivider6 = findViewById(R.id.div6);

        // 性别
        cbSex = (CheckBox) findViewById(R.id.cbsex);
        // 姓名
        etName = (EditText) findViewById(R.id.etname);
        // 常用电话
        etMobile = (EditText) findViewById(R.id.etmobile);
        // 办公电话
        etOfficePhone = (EditText) findViewById(R.id.etphone);
        // 邮箱
        etEmail = (EditText) findViewById(R.id.etemail);
        // 个人留言
        etPersonNoteEt = (EditText) findViewById(R.id.etremarke);
        // QQ
        etQQNumber = (EditText) findViewById(R.id.etqq);
        // 地址
        etAddress = (EditText) findViewById(R.id.etadress);

        mCatchClickableRelativeLayout = (CatchClickableRelativeLayout) findViewById(R.id.rlmobile);
        mCatchClickableRelativeLayout.setOnClickListener(this);
        // VIEWOTHER gets an image button that opens the profile; the editable modes get a text
        // Edit button instead.
        if (curMode == EditMode.VIEWOTHER) {
            upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
            upbarView.setRightButtonType(UpbarView.UpbarButtonType.image);
            upbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this, R.drawable.blog_detail_info_btn));
            upbarView.setWindowTitle(R.string.othercard);
        } else {
            upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
            upbarView.setRightButtonType(UpbarView.UpbarButtonType.text);
            upbarView.setRightButtonText(R.string.edit);
            if (curMode == EditMode.EDITSELF) {
                upbarView.setWindowTitle(R.string.mycard);
            } else {
                upbarView.setWindowTitle(R.string.othercard);
                // Only CHIEFEDIT shows a second right button; onUpbarButtonClick maps its index 2
                // to showProfile.
                upbarView.setRightSecondButtonStatus(UpbarView.UpbarButtonStatus.normal);
                upbarView.setRightSecondButtonType(UpbarView.UpbarButtonType.smallimage);
                upbarView.setRightSecondButtonImage(R.drawable.home);
            }
        }

        // isEditable is still false here, so this puts every field into its read-only state before
        // any data arrives.
        setEditable(isEditable);
    }

    /**
     * 是否处于编辑状态
     */
    private void setEditable(boolean editable) {
        // Flips the shared flag that onUpbarButtonClick reads to choose between entering edit,
        // submitting and cancelling.
        isEditable = editable;
        if (isEditable) {// 如果是可编辑的，则标题栏显示为提交和取消
            upbarView.setRightButtonText(R.string.submit);
            upbarView.setLeftButtonText(R.string.cancel);
            etName.setEnabled(true);
            // 设置获取焦点
            etName.requestFocus();
            // The mobile row stops reacting to taps while editing, so tapping the field types
            // instead of opening the chooser.
            mCatchClickableRelativeLayout.setIsDragable(false);
            mCatchClickableRelativeLayout.setClickable(false);
            // 显示软键盘
            ContextUtils.showSoftInput(SecretMicroBBSUserInfoActivity.this, etName);
            // In CHIEFEDIT only the name was enabled above, so the other fields stay locked.
            if (curMode == EditMode.EDITSELF) {
                cbSex.setEnabled(true);
                etMobile.setEnabled(true);
                etOfficePhone.setEnabled(true);
                etEmail.setEnabled(true);
                etPersonNoteEt.setEnabled(true);
                etQQNumber.setEnabled(true);
                etAddress.setEnabled(true);
            }
        } else {
            // Leaving edit locks every field in every mode; the text typed so far stays in the
            // fields.
            ContextUtils.hideSoftInput(SecretMicroBBSUserInfoActivity.this, etName);
            upbarView.setRightButtonText(R.string.edit);
            upbarView.setLeftButtonText(R.string.back);
            mCatchClickableRelativeLayout.setIsDragable(true);
            mCatchClickableRelativeLayout.setClickable(true);
            etName.setEnabled(false);
            cbSex.setEnabled(false);
            etMobile.setEnabled(false);
            etOfficePhone.setEnabled(false);
            etEmail.setEnabled(false);
            etPersonNoteEt.setEnabled(false);
            etQQNumber.setEnabled(false);
            etAddress.setEnabled(false);
        }
    }

    private void judgeIsMember(int friendId) {
    }

    private void showProfile() {
        // Only the login id and name are set on this temporary User before it is handed to the
        // profile screen.
        User userTmp = new User();
        // 查看用户的个人信息
        userTmp.setLoginId(mUserCard.getUserId());
        userTmp.setUserName(mUserCard.getUserName());
        // 跳转到他人所在的信息
        ActivityBuilder.showMyProfileActivity(this, userTmp);
    }

    private void updateCard() {
        // Edits go into a copy, so mUserCard keeps the server values until the refetch after a
        // successful update.
        SecretMicrobbsUserCard tempSC = new SecretMicrobbsUserCard();
        if (mUserCard == null) {
            ContextUtils.showToast(this, "你无法执行此操作");
        } else {
            tempSC.copy(mUserCard);
            // 设置用户名
            String tuserTrueName = etName.getText().toString();
            // The entered name is compared with the account name, not the previous true name, so a
            // true name equal to the account name never counts as a change. The flag and
            // userTrueName feed the result set in finish(), and are cleared again if the form is
            // rejected or the update fails.
            tempSC.setUserTrueName(tuserTrueName);

            // 检查名字是否改变
            if (!mUserCard.getUserName().equals(tuserTrueName)) {
                isUserTrueNameChanged = true;
                userTrueName = tuserTrueName;
            }

            // In CHIEFEDIT only the name is taken from the form; every other field keeps the
            // copied card values.
            if (curMode == EditMode.EDITSELF) {
                // 设置性别
                boolean checkSex = cbSex.isChecked();
                // Unchecked maps to 1 and checked to 2, matching bindView.
                int sex = 1;
                if (!checkSex) {
                    sex = 1;
                } else {
                    sex = 2;
                }
                tempSC.setSex(sex);
                // 设置电话号码
                tempSC.setMobile(etMobile.getText().toString());
                // 设置办公电话
                tempSC.setPhone(etOfficePhone.getText().toString());
                // 设置QQ
                tempSC.setQq(etQQNumber.getText().toString());
                // 设置个人留言
                tempSC.setRemark(etPersonNoteEt.getText().toString());

                // 设置Email
                tempSC.setEmail(etEmail.getText().toString());
                // 设置地址
                tempSC.setAddress(etAddress.getText().toString());
            }
            // Validation failures have already shown a toast in checkAvailable; nothing is sent in
            // that case.
            if (checkAvailable(tempSC)) {
                LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this,
                        new TaskData(TaskData.NetworkType.NETWORK_UPDATECARD, tempSC), getString(R.string.loading));
                loadDataAsyncTask.execute();
            } else {
                // A rejected form must not report a name change when the screen closes.
                isUserTrueNameChanged = false;
                userTrueName = null;
            }
        }
    }

    @Override
    public void finish() {
        // 加入Intent用于编辑完后更新原来的显示效果
        if (isUserTrueNameChanged) {
            // A result is set only after a name change, so the caller can refresh that user's
            // displayed name.
            Intent intent = new Intent();
            // The key constant_data carries a boolean here, while on the way in it carries the
            // board.
            intent.putExtra("constant_data", isUserTrueNameChanged);
            intent.putExtra("constant_userid", mUserCard.getUserId());
            intent.putExtra("constant_username", userTrueName);
            this.setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Request tag passed through the async task: the type picks the connector call, and userCard
     * is only set for updates.
     */
    static class TaskData {
        private final NetworkType type;
        private final SecretMicrobbsUserCard userCard;

        enum NetworkType {
            NETWORK_GETUSERCARD, NETWORK_UPDATECARD,
        }

        public TaskData(NetworkType type) {
            this(type, null);
        }

        public NetworkType getNetworkType() {
            return this.type;
        }

        public SecretMicrobbsUserCard getUserCard() {
            return this.userCard;
        }

        public TaskData(NetworkType type, SecretMicrobbsUserCard tuserCard) {
            this.type = type;
            this.userCard = tuserCard;
        }
    }

    /**
     * Runs the connector call for the tag and publishes its result, so the UI work happens in
     * onAsyncLoadUpdateDataProcess; an unknown type returns null.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object data) {
        TaskData taskData = (TaskData) data;
        ClientRecvObject clientRecvObject = null;

        if (taskData.getNetworkType() == TaskData.NetworkType.NETWORK_GETUSERCARD) {
            // The user id is sent as a string built by concatenation, for example 42 becomes "42".
            clientRecvObject = SecretMicrobbsConnector.getCardBatch(this, mUserCard.getCategoryId(), "" + mUserCard.getUserId(), user);
            asyncTask.publishProcessData(clientRecvObject);
        } else if (taskData.getNetworkType() == TaskData.NetworkType.NETWORK_UPDATECARD) {
            clientRecvObject = SecretMicrobbsConnector.updateCard(this, taskData.getUserCard(), user);
            asyncTask.publishProcessData(clientRecvObject);
        }

        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {

    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
        TaskData taskData = (TaskData) data;
        // values[0] is the ClientRecvObject published in onGetAsyncLoadData.
        if (taskData.getNetworkType() == TaskData.NetworkType.NETWORK_GETUSERCARD) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) values[0];
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // Only the first card in the list is used; an empty or null list keeps the current
                // card but still binds it.
                List<SecretMicrobbsUserCard> userCardList = (List<SecretMicrobbsUserCard>) clientRecvObject.getClientData();
                if (userCardList != null && userCardList.size() > 0) {
                    SecretMicrobbsUserCard userCard = userCardList.get(0);
                    mUserCard.copy(userCard);
                }
                bindView(mUserCard);
            } else {
                // A null or failed response shows the error and leaves the fields as they were.
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        } else if (taskData.getNetworkType() == TaskData.NetworkType.NETWORK_UPDATECARD) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) values[0];
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // 成功更新
                ContextUtils.showToast(this, R.string.update_info_success);
                // Edit mode is left before the refetch so the fresh server values land in locked
                // fields.
                setEditable(false);
                // 更新完后，重新从服务器拉取资料
                getUserCard();
            } else {
                // A failed update must not report a name change when the screen closes.
                isUserTrueNameChanged = false;
                userTrueName = null;
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        }
    }

    @Override
    public void onUpbarButtonClick(View button, int buttonIndex, String params) {
        // The right button's meaning depends on the mode and the edit flag: profile, submit, or
        // enter edit.
        if (buttonIndex == TOPBUTTONINDEX_RIGHTBUTTON) {// 右侧按钮
            if (curMode == EditMode.VIEWOTHER) {
                showProfile();
            } else if (isEditable) {// 现在是可编辑状态
                updateCard();
            } else {// 现在不可编辑，点击后，进入编辑状态
                setEditable(true);
            }
        } else if (buttonIndex == TOPBUTTONINDEX_LEFTBUTTON) {// 左侧按钮
            // While editing, left means cancel; otherwise it closes the screen, which goes through
            // the finish() override.
            if (isEditable) {
                setEditable(false);
            } else {
                finish();
            }
        } else if (buttonIndex == 2) {// 右侧第二个按钮
            showProfile();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the mobile row is registered with this listener.
        if (v.getId() == R.id.rlmobile) {
            call();
        }
    }

    @Override
    public void onNightModeChanged() {
        // Also called once from onCreate, so the first styling and each theme switch share this
        // code.
        upbarView.onNightModeChanged();
        // The image is set again whatever the mode, even when the right button shows text.
        upbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this, R.drawable.blog_detail_info_btn));
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        mInfoGroupView.setBackgroundResource(StyleUtils.getProfileGroupBgRes(this));
        mNameView.setBackgroundResource(StyleUtils.getProfileGroupBgRes(this));

        // Labels get the secondary color, values the main color, and dividers the list divider
        // resource.
        int secColor = getResources().getColor(StyleUtils.getSecondaryColorRes(this));
        TextView nametitle = (TextView) findViewById(R.id.tvnametitle);
        nametitle.setTextColor(secColor);
        TextView sextitle = (TextView) mInfoGroupView.findViewById(R.id.tvsextitle);
        sextitle.setTextColor(secColor);
        TextView mobiletitle = (TextView) mInfoGroupView.findViewById(R.id.tvmobiletitle);
        mobiletitle.setTextColor(secColor);
        TextView phonetitle = (TextView) mInfoGroupView.findViewById(R.id.tvphonetitle);
        phonetitle.setTextColor(secColor);
        TextView qqtitle = (TextView) mInfoGroupView.findViewById(R.id.tvqqtitle);
        qqtitle.setTextColor(secColor);
        TextView emailtitle = (TextView) mInfoGroupView.findViewById(R.id.tvemailtitle);
        emailtitle.setTextColor(secColor);
        TextView adresstitle = (TextView) mInfoGroupView.findViewById(R.id.tvadresstitle);
        adresstitle.setTextColor(secColor);

        int mainColor = getResources().getColor(StyleUtils.getMainColorRes(this));
        etName.setTextColor(mainColor);
        etMobile.setTextColor(mainColor);
        etOfficePhone.setTextColor(mainColor);
        etEmail.setTextColor(mainColor);
        etPersonNoteEt.setTextColor(mainColor);
        etQQNumber.setTextColor(mainColor);
        etAddress.setTextColor(mainColor);

        int mListDivRes = StyleUtils.getListDivRes(this);
        mDivider1.setBackgroundResource(mListDivRes);
        mDivider2.setBackgroundResource(mListDivRes);
        mDivider3.setBackgroundResource(mListDivRes);
        mDivider4.setBackgroundResource(mListDivRes);
        mDivider5.setBackgroundResource(mListDivRes);
        mDivider6.setBackgroundResource(mListDivRes);
    }
}
