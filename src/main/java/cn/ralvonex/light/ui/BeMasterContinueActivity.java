/*
 * Lets the user set an amount in the expert application form, gated on how many answers they have
 * given. onResume reloads the expert record on an io thread, and the main-thread callback stores
 * answerNum, fieldId and introduce. Two paths read those fields. Focusing the amount field opens a
 * dialog while answerNum is under 20. The right "finish" button saves the amount only when
 * answerNum is at least 20; otherwise it just goes to MyQAActivity. Both requests are RxJava
 * chains whose Disposables are cancelled in onDestroy.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MasterInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.BeMasterDialog;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ToastUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 申请成为专家
 */
public class BeMasterContinueActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener {

    /**
     * View references bound in findview and recoloured by onNightModeChanged.
     */
    private UpbarView upbarView;
    private View mainView;
    private LinearLayout llMastertip;
    private TextView tvMastertip1;
    private TextView tvMastertip2;
    private TextView tvInvitetip;
    private RelativeLayout rlInvitation;
    private TextView tvInvitationname;
    private TextView tvInvitationunit;
    private EditText etInvitationnum;

    /**
     * Read on the io thread to look up the logged-in user for both requests.
     */
    private ConfigurationEx configuration;
    private BeMasterDialog answerNumDialog;

    /**
     * Filled from the getMasterInfo response and sent back unchanged by editMasterInfo. answerNum
     * stays 0 until the first successful response.
     */
    private String fieldId;
    private String introduce;
    private int answerNum;
    /**
     * Kept so onDestroy can stop callbacks that would otherwise touch a finished activity.
     */
    private Disposable mDisposable;
    private Disposable mEditDisposable;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MyQAActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.be_master2);
        configuration = ApplicationController.getConfiguration(this);

        mainView = findViewById(R.id.main_rlayout);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        upbarView.setWindowTitleCenter(R.string.bemaster);
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        upbarView.setLeftButtonStatus(UpbarView.UpbarButtonStatus.none);
        upbarView.setRightButtonType(UpbarView.UpbarButtonType.text);
        upbarView.setRightButtonText(R.string.finish);
        upbarView.setRightButtonTextColor(R.color.common_light_blue);
        // initDialog runs before findview so the focus listener finds a dialog. findview runs
        // before onNightModeChanged, which styles the views it binds.
        initDialog();
        findview();
        onNightModeChanged();
    }

    private void editMasterInfo() {
        // Offline only shows a toast; the request below is still built.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
        mEditDisposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> e) throws Exception {
                // The check is repeated on the io thread. If offline, or the connector returns
                // null, nothing is emitted, the consumer never runs and the screen stays open.
                if (ContextUtils.checkNetworkConnection(BeMasterContinueActivity.this)) {
                    User user = LoginUserManager.getLoginUser(configuration);
                    // Sends the trimmed amount text, the fieldId and introduce from the last
                    // fetch, and the constant 1.
                    ClientRecvObject clientRecvObject = ForumConnector.saveOrEditExpertInfo(BeMasterContinueActivity.this, user, fieldId,

                            etInvitationnum.getText().toString().trim(), introduce, 1);
                    if (clientRecvObject != null) {
                        e.onNext(clientRecvObject);
                        e.onComplete();
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject clientRecvObject) throws Exception {
                if (clientRecvObject != null) {
                    // Only a successful save leaves the page; a failed one shows nothing and keeps
                    // the user here.
                    if (clientRecvObject.isSuccess()) {
                        Intent intent = new Intent(BeMasterContinueActivity.this, MyQAActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    private void findview() {
        llMastertip = (LinearLayout) findViewById(R.id.ll_mastertip);
        tvMastertip1 = (TextView) findViewById(R.id.tv_mastertip1);
        tvMastertip2 = (TextView) findViewById(R.id.tv_mastertip2);
        tvInvitetip = (TextView) findViewById(R.id.tv_invitetip);
        rlInvitation = (RelativeLayout) findViewById(R.id.rl_invitation);
        tvInvitationname = (TextView) findViewById(R.id.tv_invitationname);
        tvInvitationunit = (TextView) findViewById(R.id.tv_invitationunit);
        etInvitationnum = (EditText) findViewById(R.id.et_invitationnum);
        // Dropping focus at start keeps the focus listener from opening the dialog as the screen
        // appears.
        etInvitationnum.clearFocus();
        etInvitationnum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gate at 20 answers. With answerNum 12 the dialog opens and is given 12; with
                    // 20 or more the user may type freely. The isShowing check stops a second
                    // dialog from stacking on the first.
                    if (answerNum < 20 && answerNumDialog != null && !answerNumDialog.isShowing()) {
                        answerNumDialog.setAnswerNum(answerNum);
                        answerNumDialog.show();
                    }
                }
            }
        });
        etInvitationnum.addTextChangedListener(new TextWatcher() {
            // Text before each edit, restored when the new value is too large.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //每次改变字符都会执行一次
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only five or more digits can pass 10000. Typing 1 after "1000" gives "10001",
                // which parses above 10000, so "1000" is restored and a toast shown; "10000" is
                // kept. Text that fails to parse is caught and left as typed.
                if (s.length() > 4) {
                    try {
                        if (Integer.parseInt(s.toString()) > 10000) {
                            etInvitationnum.setText(previousText);
                            ToastUtil.showToast(BeMasterContinueActivity.this, "金额不能超过10000贝");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //设置光标
                etInvitationnum.setSelection(etInvitationnum.getText().length());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both requests may be in flight; each is disposed only if it was started.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (mEditDisposable != null) {
            mEditDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {
        // Applies the current theme colours from StyleUtils to every bound view, then to the cover
        // view.
        upbarView.onNightModeChanged();
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        llMastertip.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        tvMastertip1.setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        tvMastertip2.setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        tvInvitetip.setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        rlInvitation.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        tvInvitationname.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        tvInvitationunit.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        etInvitationnum.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        etInvitationnum.setHintTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        onNightModeChangedCoverView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is cleared again and the record reloaded on every resume, so answerNum is fresh
        // after returning from the questions screen.
        etInvitationnum.clearFocus();
        getMasterInfo();
    }

    @Override
    public void onUpbarButtonClick(View v, int index, String tag) {
        // Closes the page after hiding the keyboard for the amount field.
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
            //左按钮
            ContextUtils.hideSoftInput(this,etInvitationnum);
            finish();
        } else if (index == TOPBUTTONINDEX_RIGHTBUTTON) {
            //右按钮
            if (answerNum >= 20) {
                editMasterInfo();
            } else {
                Intent intent = new Intent(this, MyQAActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void getMasterInfo() {
        // Same offline handling as editMasterInfo: toast here, silent no-op inside the
        // subscription.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
        mDisposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> e) throws Exception {
                if (ContextUtils.checkNetworkConnection(BeMasterContinueActivity.this)) {
                    User user = LoginUserManager.getLoginUser(configuration);
                    ClientRecvObject clientRecvObject = ForumConnector.getMasterInfo(BeMasterContinueActivity.this, user);
                    if (clientRecvObject != null) {
                        e.onNext(clientRecvObject);
                        e.onComplete();
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject clientRecvObject) throws Exception {
                if (clientRecvObject != null) {
                    if (clientRecvObject.isSuccess()) {
                        // The cast expects the master-info response to carry a MasterInfoBo as its
                        // client data.
                        MasterInfoBo clientData = (MasterInfoBo) clientRecvObject.getClientData();
                        // These three values decide both the dialog gate and what a later save
                        // sends.
                        answerNum = clientData.getAnswerNum();
                        fieldId = clientData.getTagId();
                        introduce = clientData.getRemark();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // Request errors are only printed; the fields keep their previous values.
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    private void initDialog() {
        // Created once and reused by the focus listener, which refreshes its count before each
        // show.
        answerNumDialog = new BeMasterDialog(this);
        answerNumDialog.setOnDialogClickListener(new BeMasterDialog.OnDialogClickListener() {
            @Override
            public void onItemSelect(int item) {
                // Both choices clear focus so the next tap on the field refocuses it and can show
                // the dialog again. Choice 2 also opens the questions screen, where the user can
                // raise answerNum.
                if (item == 1) {
                    etInvitationnum.clearFocus();
                    answerNumDialog.dismiss();
                } else if (item == 2) {
                    ActivityBuilder.showQuestionsActivity(BeMasterContinueActivity.this);
                    etInvitationnum.clearFocus();
                    answerNumDialog.dismiss();
                }
            }
        });
    }
}
