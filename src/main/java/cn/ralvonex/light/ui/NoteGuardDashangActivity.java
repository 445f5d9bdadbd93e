/*
 * Lets the user buy gold or silver guard status for a post, paid from the "tyb" account balance.
 * onCreate builds the views, reads the post fields from the intent extras and starts loading the
 * account info into mTybb. Picking a medal or a grid cell updates guardType, prognum and
 * totalprice, which later steps read. A buy click checks the balance, may ask for a wallet
 * password, then runs TASK_REWARD through LoadDataAsyncTaskEx. onGetAsyncLoadData sends the reward
 * request built from that shared state, and onGetAsyncLoadDataCompleted reports the result,
 * finishing with RESULT_OK on success.
 */
package cn.ralvonex.light.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.GuardnumAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.TianyabeiAndShangjinAsyncLoader;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.RewardPwdDialog;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.view.FixedGridView;

public class NoteGuardDashangActivity extends ActivityExBase implements AsyncLoadDataListener, View.OnClickListener, UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener {

    private ConfigurationEx configuration;

    private RelativeLayout mainView;
    private UpbarView upbarView;
    private Button guard_dashang_bt;
    private ImageView guard_gold_iv;
    private ImageView guard_silver_iv;
    private ImageView gold_ok_iv;
    private ImageView silver_ok_iv;
    private FixedGridView guard_num_gv;
    GuardnumAdapter adapter;
    private TextView buy_tip_tv;
    private TextView guard_introduce_tv;
    private String articleId;
    private String authorname;
    /**
     * Price last read from the adapter by setBtnText; the buy check divides it by 100 before
     * comparing it with the balance.
     */
    private int totalprice;
    /**
     * Intent extra keys; callers should put values under these constants, since the NOTEURL and
     * NOTETITLE key strings differ from the constant names.
     */
    public static final String ITEMID = "ITEMID";
    public static final String ARTICLEID = "ARTICLEID";
    public static final String AUTHORNAME = "AUTHORNAME";
    public static final String NOTEURL = "NOTRURL";
    public static final String NOTETITLE = "NOTRTITLE";
    private String itemId;
    /**
     * 1 selects gold and 2 silver; it starts at 1 to match the gold check mark that initView
     * shows.
     */
    private int guardType=1;  
    private int guardNum=1;
    private static final int TASK_REWARD = 101;
    private String noteUrl;
    private String noteTitle;
    private RewardPwdDialog mPwdDialog;
    private EditText mEditText;
    /**
     * Password from the confirm dialog, kept here so onGetAsyncLoadData can pass it to the
     * request; it stays null on paths that skip the dialog.
     */
    private String mPasswordContent;
    private final String mPayType = "tyb";
    /**
     * Stays null until loadTianyabeiAndShangjin returns a non-null account, and a buy click while
     * it is null only reloads it.
     */
    private TybAccountInfoBo mTybb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before onNightModeChanged styles them, so initView runs first.
        setContentView(R.layout.activity_art_guard_dashang);
        initView();
        onNightModeChanged();
        articleId = getIntent().getStringExtra(ARTICLEID);
        itemId = getIntent().getStringExtra(ITEMID);
        authorname = getIntent().getStringExtra(AUTHORNAME);
        noteUrl =  getIntent().getStringExtra(NOTEURL);
        noteTitle = getIntent().getStringExtra(NOTETITLE);
        configuration = ApplicationController.getConfiguration(NoteGuardDashangActivity.this);
        // All five extras are required, and an empty one of any of them closes the screen with a
        // toast.
        if (TextUtils.isEmpty(articleId) || TextUtils.isEmpty(itemId) || TextUtils.isEmpty(authorname) || TextUtils.isEmpty(noteUrl) || TextUtils.isEmpty(noteTitle)){
            Toast.makeText(NoteGuardDashangActivity.this, "获取帖子信息失败，请重试", Toast.LENGTH_SHORT).show();
            NoteGuardDashangActivity.this.finish();
        }
        loadTianyabeiAndShangjin();
    }

    private void initView() {
        mainView = (RelativeLayout) findViewById(R.id.main);
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        guard_gold_iv = (ImageView) findViewById(R.id.guard_gold_iv);
        guard_silver_iv = (ImageView) findViewById(R.id.guard_silver_iv);
        gold_ok_iv = (ImageView) findViewById(R.id.gold_ok_iv);
        silver_ok_iv = (ImageView) findViewById(R.id.silver_ok_iv);
        
        guard_num_gv = (FixedGridView) findViewById(R.id.guard_num_gv);
        guard_num_gv.setOnItemClickListener(this);
        buy_tip_tv = (TextView) findViewById(R.id.buy_tip_tv);
        guard_introduce_tv = (TextView) findViewById(R.id.guard_introduce_tv);
        guard_introduce_tv.setOnClickListener(this);
        
        adapter = new GuardnumAdapter(NoteGuardDashangActivity.this);
        guard_num_gv.setAdapter(adapter);
        guard_num_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

        guard_dashang_bt = (Button) findViewById(R.id.guard_dashang_bt);
        guard_gold_iv.setOnClickListener(this);
        guard_silver_iv.setOnClickListener(this);
        guard_dashang_bt.setOnClickListener(this);

        // Gold is the default choice, matching guardType = 1.
        gold_ok_iv.setVisibility(View.VISIBLE);
        silver_ok_iv.setVisibility(View.GONE);
        
        // Shows the adapter's starting total on the button before the user picks anything.
        setBtnText();
    }

    /**
     * The adapter owns the pricing, so this re-reads the total after any change to type or count
     * and puts it into the button label.
     */
    private void setBtnText() {
        totalprice = adapter.getTotalPrice();
        guard_dashang_bt.setText(getString(R.string.buy_guard_btn, totalprice));
    }

    /**
     * Does nothing when the type is unchanged. Type 1 maps to adapter select type 0 and type 2 to
     * select type 1, and any other value only updates guardType and the price.
     */
    private void setGuardType(int type) {
        if (guardType != type) {
            guardType = type;
            if (type == 1) {
                adapter.setSelectType(0);
                gold_ok_iv.setVisibility(View.VISIBLE);
                silver_ok_iv.setVisibility(View.GONE);
            } else if (type == 2) {
                adapter.setSelectType(1);
                gold_ok_iv.setVisibility(View.GONE);
                silver_ok_iv.setVisibility(View.VISIBLE);
            }
            setBtnText();
        }
    }
    
    /*************************************天涯杯支付相关*******************************/
    
    private void setTybBalance(){
        if(mTybb != null){
            WidgetUtils.getAfterDotDigit(String.valueOf(mTybb.getTybBalance()), 2);
        }
    }
    
    /**
     * Not cancelable, so the user must use the recharge button or the back key. The submit button
     * opens RechargeTybActivity without closing this screen.
     */
    private void showRechargeDialog() {
        Dialog dialog = new RewardMessageDialog(this)
                .setTitleResId(R.string.guard_tyb_insufficient)
                .setSubmitTextResId(R.string.wallet_list_recharge)
                .setSubmitOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NoteGuardDashangActivity.this, RechargeTybActivity.class);
                        startActivity(intent);
                    }
                });

        // With cancel turned off, a tap outside the dialog cannot close it.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    public void loadTianyabeiAndShangjin() {
        // Only the tyb account info is kept, and the shangjin info is ignored. A null result
        // leaves any earlier mTybb in place.
        RewardHelper.loadRalvonexBeiAndShangjin(this, new TianyabeiAndShangjinAsyncLoader.OnLoadFinished() {
            @Override
            public void onLoadFinished(TybAccountInfoBo tybAccountInfoBo, ShangJinAccountInfoBo shangjinAccountInfoBo) {
                if (tybAccountInfoBo != null) {
                    mTybb = tybAccountInfoBo;
                    setTybBalance();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guard_gold_iv:
                // 选择金牌
                setGuardType(1);
                break;
            case R.id.guard_silver_iv:
                // 选择银牌
                setGuardType(2);
                break;
            case R.id.guard_dashang_bt:
                // 购买守护
                if (mTybb == null) {
                    loadTianyabeiAndShangjin();
                    break;
                }
                // The balance is parsed to a double and compared with totalprice in units of 100;
                // for example, totalprice 500 needs a balance of at least 5.0, so "4.99" opens the
                // recharge dialog.
                if (WidgetUtils.parseDouble(mTybb.getTybBalance()) < totalprice / 100.0) {
                    showRechargeDialog();
                } else if (WalletHelper.getInstance().hasWalletPw()) {
                    WalletHelper.getInstance().getWalletUserInfo(this, configuration, new WalletHelper.OnCheckCompleteListener() {
                        @Override
                        public void onComplete() {
                            boolean isFreePwd = WalletHelper.getInstance().isNoPassWord(totalprice);
                            if(!isFreePwd){
                                // The dialog and its listeners are built once and reused on later
                                // clicks.
                                if(mPwdDialog == null ){
                                    mPwdDialog = new RewardPwdDialog(NoteGuardDashangActivity.this)
                                            .builder().setCancelable(true).setCanceledOnTouchOutside(true);
                                    mPwdDialog.setOnBtnClickListener(new RewardPwdDialog.OnBtnConfirmListener() {

                                        @Override
                                        public void onConfirm(String password) {
                                            // An empty password only shows a toast, and the dialog
                                            // stays open.
                                            if(TextUtils.isEmpty(password)){
                                                ContextUtils.showToast(NoteGuardDashangActivity.this,R.string.please_input_reward_password);
                                                return;
                                            }
                                            // Turning off confirm stops a second request while
                                            // this one runs; it is turned back on each time the
                                            // dialog is shown again.
                                            mPwdDialog.setConfirmEnable(false);
                                            mPasswordContent = password;
                                            TaskData td = new TaskData(TASK_REWARD);
                                            new LoadDataAsyncTaskEx(NoteGuardDashangActivity.this, NoteGuardDashangActivity.this, td).execute();
                                        }

                                        
                                    });
                                    mPwdDialog.setOnPwDismissListener(new RewardPwdDialog.OnPwDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            
                                        }
                                    });
                                }

                                if(mEditText == null) {
                                    mEditText = mPwdDialog.getPasswordEditText();
                                }
                                mEditText.setFocusable(true);
                                // Re-enables confirm, which an earlier submit may have turned off.
                                mPwdDialog.setConfirmEnable(true);
                                mPwdDialog.show();
                            }else{
                                // Password-free path: the disabled button works as a guard, so a
                                // second completion callback cannot send a duplicate request.
                                if (!guard_dashang_bt.isEnabled()) {
                                    return;
                                }
                                guard_dashang_bt.setEnabled(false);
                                TaskData td = new TaskData(TASK_REWARD);
                                new LoadDataAsyncTaskEx(NoteGuardDashangActivity.this, NoteGuardDashangActivity.this, td).execute();
                                RewardHelper.statRewardOperationNoPostfix(NoteGuardDashangActivity.this, R.string.stat_reward_submit_confirm);
                            }
                        }
                    }, true);
                } else {
                    // No wallet password set: the request goes out at once, with the button
                    // disabled until completion or cancel turns it back on.
                    guard_dashang_bt.setEnabled(false);
                    TaskData td = new TaskData(TASK_REWARD);
                    new LoadDataAsyncTaskEx(this, this, td).execute();
                    RewardHelper.statRewardOperationNoPostfix(this, R.string.stat_reward_submit_confirm);
                }
                break;
            case R.id.guard_introduce_tv:
                // 守护神介绍
                ActivityBuilder.showWebActivity(this, getString(R.string.art_guard_intro_url), WebViewActivity.WebViewEnum.WEB);
                break;
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object data) {
        User user = LoginUserManager.getLoginUser(configuration);
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == TASK_REWARD) {
            // The target id joins the two extras, for example item "12" and article "34" give
            // "12-34".
            String protectTarget = itemId + "-" + articleId;
            String pid = "77";
            // guardType 1 sends pid "77" and 2 sends "78"; any other value keeps "77".
            if (guardType == 1) {
                pid = "77";
            } else if (guardType == 2) {
                pid = "78";
            }
            // Sent as 1 or 0 in the last argument, together with the password (which may be null),
            // the fixed pay type, the price in hundredths and the chosen count prognum.
            boolean hasWalletPwd = WalletHelper.getInstance().isMicropaymentNoPassword();
            return RewardConnector.rewardGuard(this, user, mPasswordContent, "帖子守护", protectTarget, authorname,mPayType, totalprice, "", null, pid, prognum, noteUrl, noteTitle, hasWalletPwd ? 1 : 0);
        } else {
            return null;
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object task, Object bo) {
        ClientRecvObject clientRecvObject = (ClientRecvObject) bo;
        TaskData taskData = (TaskData) task;
        if (taskData.getType() == TASK_REWARD) {
            // The button is turned back on for every TASK_REWARD result, whether it worked or
            // failed.
            guard_dashang_bt.setEnabled(true);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // A reply counts as a purchase only when isSuccess is true and the error code is
                // 1; otherwise the server message is shown, or a generic retry toast when the
                // message is empty.
                if (clientRecvObject.getErrorCode() == 1) {
                    //成功
                    Toast.makeText(NoteGuardDashangActivity.this, "恭喜你成为守护神", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    NoteGuardDashangActivity.this.finish();
                } else if (!TextUtils.isEmpty(clientRecvObject.getMessage())) {//失败
                    Toast.makeText(NoteGuardDashangActivity.this, clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(NoteGuardDashangActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }else if (clientRecvObject != null && !TextUtils.isEmpty(clientRecvObject.getMessage())) {//失败
                Toast.makeText(NoteGuardDashangActivity.this, clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(NoteGuardDashangActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        // Turns the buy button back on so the user can try again after a cancelled task.
        guard_dashang_bt.setEnabled(true);

    }

    @Override
    public void onUpbarButtonClick(View v, int index, String tag) {
        if (index == 0) {
            finish();
        }
    }

    /**
     * Count sent with the request, starting at "1" for the first grid cell.
     */
    private String prognum = "1";
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectPosition(position);
        // Grid positions count from 0, so position 2 gives "3".
        prognum = "" + (position + 1);
        setBtnText();
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        // Replaces the background color set in initView with the list item background resource for
        // the current mode.
        mainView.setBackgroundResource(StyleUtils.getListItemBgRes(this));
        buy_tip_tv.setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        guard_dashang_bt.setTextColor(getResources().getColor(StyleUtils.getCommenColorfffff(this)));
    }
}
