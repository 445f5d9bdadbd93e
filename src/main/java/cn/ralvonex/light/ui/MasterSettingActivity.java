/*
 * Lets the logged-in user set their answerer profile: an answer field picked from a server tag
 * list, an introduction, and a price per invitation. onCreate builds the views and starts loading
 * the tag list, and each onResume reloads the saved settings. Both loads run on the io scheduler
 * and may finish in either order. Whichever finishes second turns fieldId into the label shown in
 * tvAnswerField; isNoFieldList carries that hand-off. The submit button is enabled from text
 * watchers, the field picker dialog is built when the first tag list arrives, and all three
 * subscriptions are disposed in onDestroy.
 */
package cn.ralvonex.light.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.AnswerFiledList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MasterInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.BeMasterDialog;
import cn.ralvonex.light.view.TYQAFieldPicker;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the upbar buttons, to clicks on the field label (View.OnClickListener), and to the
 * picker dialog's buttons (DialogInterface.OnClickListener).
 */
public class MasterSettingActivity extends FragmentActivityBase
        implements UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener,
        DialogInterface.OnClickListener {
    private View mainView;
    private EditText etIntroduce;
    private EditText etInvitationnum;
    private TextView tvAnswerField;
    private TextView tvBemasterRequied;
    private TextView tvFieldName;
    private TextView tvIntroduceName;
    private TextView tvInvitetip;
    private TextView tvInvitationname;
    private TextView tvInvitationunit;
    private RelativeLayout rlField;
    private RelativeLayout rlIntroduce;
    private RelativeLayout rlInvitation;
    private UpbarView upbarView;
    /**
     * Null until the first tag list arrives; built together with tyqaFieldPicker in
     * initSelectCateDialog.
     */
    private RalvoNexCustomDialog mSelectFieldDialog;
    private TYQAFieldPicker tyqaFieldPicker;
    /**
     * Set once the picker dialog exists; onClick uses it to choose between showing the dialog and
     * fetching tags first.
     */
    private boolean isInitField;
    private ConfigurationEx configuration;
    private int price;
    /**
     * Count from the server; a value under 20 makes focusing the price field open answerNumDialog.
     * It stays 0 until getMasterInfo returns, so that dialog can also appear before the load
     * finishes.
     */
    private int answerNum;
    private BeMasterDialog answerNumDialog;
    private View divider;
    /**
     * Entries are cast to AnswerFiledList, and picker index i matches fieldList.get(i) because the
     * picker's names are built in this order.
     */
    private List<Entity> fieldList = new ArrayList<Entity>();
    private Disposable mDisposable;
    private Disposable mTagListDisposable;
    private Disposable mEditDisposable;
    /**
     * Set when master info arrives before any tags are loaded, so the tag callback can fill the
     * field label later.
     */
    private boolean isNoFieldList;
    private String introduce;
    /**
     * Tag id of the chosen field, from the server or from the picker; submit is refused while it
     * is empty.
     */
    private String fieldId;

    /**
     * Uses the same enable rule as the text watchers: both the field label and the trimmed
     * introduction must be non-empty.
     */
    private void init() {
        upbarView.setRightButtonClickable(!TextUtils.isEmpty(tvAnswerField.getText().toString().trim()) && !TextUtils.isEmpty(etIntroduce.getText().toString().trim())); // 设置右上角按钮是否可点击
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_answer_field: {
                // Ignores taps while the picker is already open.
                if (mSelectFieldDialog == null || !mSelectFieldDialog.isShowing()) {
                    if (isInitField) {
                        // Falls back to the first entry when fieldId matches no tag, for example
                        // when no field has been saved yet.
                        int index = 0;
                        for (int i = 0; i < fieldList.size(); i++) {
                            if (((AnswerFiledList) fieldList.get(i)).getId().equals(fieldId)) {
                                index = i;
                                break;
                            }
                        }
                        tyqaFieldPicker.setCurrentIndex(index);
                        mSelectFieldDialog.show();
                    } else {
                        // Tags are not loaded yet, so fetch them with isShow true; the dialog
                        // opens when they arrive.
                        getWendaTagList(true);
                    }
                }
            }
            break;
        }
    }

    /**
     * Fetches the tag list off the main thread, replaces fieldList, resolves a pending label, and
     * passes the names to initSelectCateDialog.
     */
    private void getWendaTagList(final boolean isShow) {
        // Only shows a toast; the request still starts, but the emitter checks the network again
        // and emits nothing while offline, so the consumer never runs.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }

        mTagListDisposable = Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Entity>> observableEmitter) throws Exception {
                if (ContextUtils.checkNetworkConnection(MasterSettingActivity.this)) {
                    User loginUser = LoginUserManager.getLoginUser(configuration);
                    ClientRecvObject cro = ForumConnector.getWendaTagList(MasterSettingActivity.this, 0, loginUser);
                    // A list is emitted only on a successful response with non-null data.
                    // Otherwise neither onNext nor onComplete is called, and the screen stays
                    // unchanged.
                    ArrayList<Entity> cardList = null;
                    if (cro != null && cro.isSuccess()) {
                        cardList = (ArrayList<Entity>) cro.getClientData();
                    }

                    if (cardList != null) {
                        observableEmitter.onNext(cardList);
                        observableEmitter.onComplete();
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Entity>>() {
            @Override
            public void accept(List<Entity> cateList) throws Exception {
                // An empty result leaves fieldList as it was but still passes an empty name list
                // on.
                ArrayList<String> contents = new ArrayList<>();
                if (cateList.size() != 0) {
                    if (fieldList.size() > 0) {
                        fieldList.clear();
                    }
                    fieldList.addAll(cateList);
                    // Master info arrived first, so its fieldId is turned into a label now.
                    if (isNoFieldList) {
                        for (int i = 0; i < fieldList.size(); i++) {
                            if (((AnswerFiledList) fieldList.get(i)).getId().equals(fieldId)) {
                                tvAnswerField.setText(((AnswerFiledList) fieldList.get(i)).getName());
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < fieldList.size(); ++i) {
                        contents.add(((AnswerFiledList) fieldList.get(i)).getName());
                    }
                }
                // Called even for an empty list, which still sets isInitField.
                initSelectCateDialog(contents, isShow);
            }
        });
    }

    @Override
    public void onUpbarButtonClick(View v, int buttonId, String action) {
        switch (buttonId) {
            case TOPBUTTONINDEX_LEFTBUTTON: {// 返回键
                // Hides the keyboard for the introduction field before leaving.
                ContextUtils.hideSoftInput(this, etIntroduce);
                this.finish();
            }
            break;
            case TOPBUTTONINDEX_RIGHTBUTTON: {
                // fieldId is checked as well because the button's enabled state only tracks the
                // two visible texts.
                if (TextUtils.isEmpty(fieldId) || TextUtils.isEmpty(tvAnswerField.getText().toString().trim()) || TextUtils.isEmpty(etIntroduce.getText().toString().trim())) {
                    ToastUtil.showToast(this, R.string.bemaster_required_toast);
                } else {
                    editMasterInfo();
                }
            }
            break;
            default: {
            }
        }
    }

    /**
     * Sends fieldId, the trimmed price text, the untrimmed introduction and the constant 1. On
     * success it opens MyQAActivity and closes this screen; on failure it shows the server's
     * message.
     */
    private void editMasterInfo() {// 保存答主设置
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }

        mEditDisposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> observableEmitter) throws Exception {
                if (ContextUtils.checkNetworkConnection(MasterSettingActivity.this)) {
                    User loginUser = LoginUserManager.getLoginUser(configuration);
                    ClientRecvObject cro = ForumConnector.saveOrEditExpertInfo(MasterSettingActivity.this, loginUser, fieldId, etInvitationnum.getText().toString().trim(), etIntroduce.getText().toString(), 1);
                    if (cro != null) {
                        observableEmitter.onNext(cro);
                        observableEmitter.onComplete();
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject expertInfoBoClientRecvObject) throws Exception {
                if (expertInfoBoClientRecvObject != null && expertInfoBoClientRecvObject.isSuccess()) {
                    Intent intent = new Intent(MasterSettingActivity.this, MyQAActivity.class);
                    startActivity(intent);
                    MasterSettingActivity.this.finish();
                } else if (expertInfoBoClientRecvObject != null) {
                    ToastUtil.showToast(MasterSettingActivity.this, expertInfoBoClientRecvObject.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_setting);
        configuration = ApplicationController.getConfiguration(MasterSettingActivity.this);
        mainView = findViewById(R.id.main_rlayout);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        upbarView.setWindowTitleCenter(R.string.master_setting);
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        upbarView.setRightButtonType(UpbarView.UpbarButtonType.text);
        upbarView.setRightButtonText(R.string.submit);
        // The right button starts greyed and disabled; init and the watchers enable it later.
        upbarView.setRightButtonTextColor(R.color.color_aaaaaa);
        upbarView.setRightButtonClickable(false);
        upbarView.setLeftButtonImage(R.drawable.actionbar_back_blue);
        // initDialog runs before findview because the price field's focus listener shows
        // answerNumDialog. findview must run before onNightModeChanged, which colours the views it
        // finds.
        initDialog();
        findview();
        onNightModeChanged();
        // Preloads tags without opening the picker.
        getWendaTagList(false);
        init();
    }

    /**
     * Builds the dialog shown to users with fewer than 20 answers. Item 1 only closes it; item 2
     * also opens the questions screen.
     */
    private void initDialog() {
        answerNumDialog = new BeMasterDialog(this);
        answerNumDialog
                .setOnDialogClickListener(new BeMasterDialog.OnDialogClickListener() {

                    @Override
                    public void onItemSelect(int id) {
                        // 1: 关闭对话框, 2: 去回答问题
                        if (id == 1) {
                            // Focus is cleared so the next tap on the price field fires the focus
                            // listener again; it reacts only on gaining focus.
                            etInvitationnum.clearFocus();
                            answerNumDialog.dismiss();
                        } else if (id == 2) {
                            etInvitationnum.clearFocus();
                            ActivityBuilder.showQuestionsActivity(MasterSettingActivity.this);
                            answerNumDialog.dismiss();
                        }
                    }
                });
    }

    private void findview() {
        tvAnswerField = (TextView) findViewById(R.id.tv_answer_field);
        // The field label works as a button that opens the picker.
        tvAnswerField.setOnClickListener(this);
        etIntroduce = (EditText) findViewById(R.id.et_introduce);

        // The field label and the introduction share this watcher logic, so changing either text
        // re-evaluates the submit button.
        tvAnswerField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                upbarView.setRightButtonClickable(!TextUtils.isEmpty(tvAnswerField.getText().toString().trim()) && !TextUtils.isEmpty(etIntroduce.getText().toString().trim())); // 设置右上角按钮是否可点击
            }
        });


        etIntroduce.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                upbarView.setRightButtonClickable(!TextUtils.isEmpty(tvAnswerField.getText().toString().trim()) && !TextUtils.isEmpty(etIntroduce.getText().toString().trim())); // 设置右上角按钮是否可点击
            }
        });
        tvBemasterRequied = (TextView) findViewById(R.id.tv_bemaster_requied);
        rlField = (RelativeLayout) findViewById(R.id.rl_field);
        tvFieldName = (TextView) findViewById(R.id.tv_field_name);
        divider = findViewById(R.id.divider);
        rlIntroduce = (RelativeLayout) findViewById(R.id.rl_introduce);
        tvIntroduceName = (TextView) findViewById(R.id.tv_introduce_name);
        tvInvitetip = (TextView) findViewById(R.id.tv_invitetip);
        rlInvitation = (RelativeLayout) findViewById(R.id.rl_invitation);
        tvInvitationname = (TextView) findViewById(R.id.tv_invitationname);
        tvInvitationunit = (TextView) findViewById(R.id.tv_invitationunit);

        etInvitationnum = (EditText) findViewById(R.id.et_invitationnum);
        etInvitationnum.clearFocus();
        // Shows the answer-count dialog when the price field gains focus, as long as answerNum is
        // under 20 and the dialog is not already open.
        etInvitationnum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 获得焦点
                if (hasFocus && answerNum < 20 && answerNumDialog != null && !answerNumDialog.isShowing()) {
                    answerNumDialog.setAnswerNum(answerNum);
                    answerNumDialog.show();
                }
            }
        });

        etInvitationnum.addTextChangedListener(new TextWatcher() {
            // Holds the text from before each edit so an over-limit value can be rolled back.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only values of five or more digits are parsed, since any four-digit number is at
                // most 9999. Typing "10001" gives 10001 > 10000, which reverts to "1000"; "10000"
                // itself is kept.
                if (s.length() > 4) {
                    try {
                        int money = Integer.parseInt(s.toString());
                        if (money > 10000) { // 限制金额最大为10000
                            // This setText runs the watcher again, but the restored text has
                            // already passed the check, so it is not rejected a second time.
                            etInvitationnum.setText(previousText);
                            ToastUtil.showToast(MasterSettingActivity.this, "金额不能超过10000贝");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after every change, including a rollback.
                etInvitationnum.setSelection(etInvitationnum.getText().length());
            }
        });

    }

    /**
     * Runs on every onResume and loads the saved field, introduction, price and answer count.
     */
    private void getMasterInfo() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }

        mDisposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> observableEmitter) throws Exception {
                if (ContextUtils.checkNetworkConnection(MasterSettingActivity.this)) {
                    User loginUser = LoginUserManager.getLoginUser(configuration);
                    ClientRecvObject cro = ForumConnector.getMasterInfo(MasterSettingActivity.this, loginUser);
                    if (cro != null) {
                        observableEmitter.onNext(cro);
                        observableEmitter.onComplete();
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject masterInfoBoClientRecvObject) throws Exception {
                if (masterInfoBoClientRecvObject != null && masterInfoBoClientRecvObject.isSuccess()) {
                    MasterInfoBo masterInfo = (MasterInfoBo) masterInfoBoClientRecvObject.getClientData();
                    answerNum = masterInfo.getAnswerNum();
                    fieldId = masterInfo.getTagId();
                    introduce = masterInfo.getRemark();
                    // The cast drops any fraction of the price.
                    price = (int) masterInfo.getPrice();
                    // Overwrites any unsaved introduction with the server value on each resume;
                    // the introduction watcher then re-evaluates the submit button.
                    etIntroduce.setText(introduce);
                    // A price of 0 leaves the field empty so its hint shows.
                    if (price > 0) {
                        etInvitationnum.setText("" + price);
                    }
                    // With tags already loaded the label is resolved here. Otherwise the flag
                    // defers it to the tag callback.
                    if (fieldList.size() > 0) {
                        for (int i = 0; i < fieldList.size(); i++) {
                            if (((AnswerFiledList) fieldList.get(i)).getId().equals(fieldId)) {
                                tvAnswerField.setText(((AnswerFiledList) fieldList.get(i)).getName());
                                break;
                            }
                        }
                    } else {
                        isNoFieldList = true;
                    }
                }
            }
        });
    }

    /**
     * Marks the picker as ready and builds it only on the first call. Later calls reuse the same
     * picker, so its names are those from the first tag list.
     */
    private void initSelectCateDialog(final List<String> contents, boolean isShow) {
        isInitField = true;
        if (mSelectFieldDialog == null) {
            mSelectFieldDialog = new RalvoNexCustomDialog(this);
            mSelectFieldDialog.setTitleVisible(false);
            tyqaFieldPicker = new TYQAFieldPicker(this, contents);
            mSelectFieldDialog
                    .setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {

                        @Override
                        public void onDialogCreate(boolean reject) {
                            // The picker view is attached when the dialog creates its content.
                            mSelectFieldDialog.addCustomView(tyqaFieldPicker);
                        }
                    });
            // The dialog's buttons are handled by onClick(DialogInterface, int) below.
            mSelectFieldDialog.setOnDialogClickListener(this);
        }
        // Opens the picker with the saved field preselected, or the first entry if none matches.
        if (isShow) {
            int index = 0;
            for (int i = 0; i < fieldList.size(); i++) {
                if (((AnswerFiledList) fieldList.get(i)).getId().equals(fieldId)) {
                    index = i;
                    break;
                }
            }
            tyqaFieldPicker.setCurrentIndex(index);
            mSelectFieldDialog.show();
        }
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        tvBemasterRequied.setTextColor(getResources().getColor(StyleUtils.getCommenColor44444(this)));
        rlField.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        tvFieldName.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        divider.setBackgroundResource(StyleUtils.getListDivRes(this));
        rlIntroduce.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        tvIntroduceName.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        tvAnswerField.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        etIntroduce.setTextColor(getResources().getColor(StyleUtils.getCommenColor00000(this)));
        tvAnswerField.setHintTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this))); // 设置hint的字体颜色
        etIntroduce.setHintTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        // Also re-evaluates the submit button with the same rule as init.
        upbarView.setRightButtonClickable(!TextUtils.isEmpty(tvAnswerField.getText().toString().trim()) && !TextUtils.isEmpty(etIntroduce.getText().toString().trim())); // 设置右上角按钮是否可点击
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
        // Clears focus from the price field, then reloads master info so the fields show the
        // server's values each time the screen returns.
        etInvitationnum.clearFocus();
        getMasterInfo();
    }

    @Override
    protected void onDestroy() {
        // Each request is disposed so that none of their callbacks touch views after the activity
        // is gone.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (mTagListDisposable != null) {
            mTagListDisposable.dispose();
        }
        if (mEditDisposable != null) {
            mEditDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which == 1 is treated as confirm. The bound check keeps the picker index within
        // fieldList before it is used to look up a tag.
        if (which == 1 && tyqaFieldPicker.getCurrentIndex() < fieldList.size()) {
            tvAnswerField.setText(tyqaFieldPicker.getCurrentCate());
            // The label and fieldId are updated together; setting the label also re-evaluates the
            // submit button through its watcher.
            fieldId = ((AnswerFiledList) fieldList.get(tyqaFieldPicker.getCurrentIndex())).getId();
        }
    }
}
