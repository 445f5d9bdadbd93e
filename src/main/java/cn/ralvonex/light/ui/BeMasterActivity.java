/*
 * Shows a form where the logged-in user picks an answer field from a server-fetched list, writes
 * an introduction, and submits both. `onCreate` sets up the top bar with a disabled submit button,
 * binds the views, fetches the field list in the background without showing it, and pre-fills the
 * introduction from locally stored user info. Text watchers enable submit while both texts are
 * non-blank. Tapping the field text opens the picker dialog, fetching the list first if the dialog
 * is not ready. A dialog click with `which` equal to 1 copies the picked name and its id.
 * Submitting also needs that id and saves on the io thread; on success it opens
 * `BeMasterContinueActivity` and finishes. Both subscriptions are disposed in `onDestroy`.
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
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.UserInfoDBManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.TYQAFieldPicker;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import cn.ralvonex.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/***
 * 成为二当家
 */
public class BeMasterActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener, View.OnClickListener, DialogInterface.OnClickListener {
    private View mainView;
    private UpbarView upbarView;
    private TextView tvAnswerField;
    private EditText etIntroduce;
    private TYQAFieldPicker tyqaFieldPicker;
    private RalvoNexCustomDialog mSelectFieldDialog;
    /**
     * Set to true once `initSelectCateDialog` has run, even if the fetched list was empty.
     */
    private boolean isInitField;
    /**
     * Same order as the names given to the picker, so the picker's current index selects the
     * matching entity here.
     */
    private List<Entity> fieldList = new ArrayList<>();
    private ConfigurationEx configuration;
    private TextView tvBemasterRequied;
    private RelativeLayout rlField;
    private TextView tvFieldName;
    private View divider;
    private RelativeLayout rlIntroduce;
    private TextView tvIntroduceName;
    /**
     * Stays null until the dialog click copies a selection. Submitting requires it to be
     * non-empty.
     */
    private String fieldId;
    private Disposable mDisposable;
    private Disposable mSaveDisposable;

    private void findview() {
        tvAnswerField = (TextView) findViewById(R.id.tv_answer_field);
        tvAnswerField.setOnClickListener(this);
        etIntroduce = (EditText) findViewById(R.id.et_introduce);
        // This watcher and the one on `etIntroduce` evaluate the same condition, so a change to
        // either text re-checks whether submit is allowed.
        tvAnswerField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes whitespace-only text count as empty. For example, "  " keeps
                // submit disabled.
                upbarView.setRightButtonClickable(!TextUtils.isEmpty(tvAnswerField.getText().toString().trim())
                                                          && !TextUtils.isEmpty(etIntroduce.getText().toString().trim()));
            }
        });
        etIntroduce.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                upbarView.setRightButtonClickable(!TextUtils.isEmpty(tvAnswerField.getText().toString().trim())
                                                          && !TextUtils.isEmpty(etIntroduce.getText().toString().trim()));
            }
        });
        tvBemasterRequied = (TextView) findViewById(R.id.tv_bemaster_requied);
        rlField = (RelativeLayout) findViewById(R.id.rl_field);
        tvFieldName = (TextView) findViewById(R.id.tv_field_name);
        divider = findViewById(R.id.divider);
        rlIntroduce = (RelativeLayout) findViewById(R.id.rl_introduce);
        tvIntroduceName = (TextView) findViewById(R.id.tv_introduce_name);
    }

    /**
     * @param isshow true 为点击事件调用
     */
    private void getWendaTagList(final boolean isshow) {
        // `isshow` controls only whether the dialog is shown after the fetch. The list and the
        // dialog are prepared either way.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
        // Disposes any earlier fetch, so only the latest one can fill `fieldList`.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Entity>> subscriber) throws Exception {
                // Runs on the io thread. When offline or when the reply is unsuccessful, nothing
                // is emitted and the consumer never runs, so `isInitField` stays false.
                if (ContextUtils.checkNetworkConnection(BeMasterActivity.this)) {
                    User loginUser = LoginUserManager.getLoginUser(configuration);
                    ClientRecvObject request = ForumConnector.getWendaTagList(BeMasterActivity.this, 0, loginUser);
                    ArrayList<Entity> data = null;
                    if (request != null && request.isSuccess()) {
                        // The elements are later cast to `AnswerFiledList` to read each name and
                        // id.
                        data = (ArrayList<Entity>) request.getClientData();
                    }
                    if (data != null) {
                        subscriber.onNext(data);
                        subscriber.onComplete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) // 切换到UI线程接收回调
                .subscribe(new Consumer<List<Entity>>() {
                    @Override
                    public void accept(List<Entity> datas) throws Exception {
                        List<String> categoryNames = new ArrayList<>();
                        // For an empty reply, `fieldList` is left unchanged and an empty names
                        // list is passed on, so the dialog is still set up.
                        if (datas.size() != 0) {
                            // The old contents are cleared before adding, so `fieldList` holds
                            // only the latest reply.
                            if (fieldList.size() > 0) {
                                fieldList.clear();
                            }
                            fieldList.addAll(datas);
                            for (int i = 0; i < fieldList.size(); i++) {
                                categoryNames.add(((AnswerFiledList) fieldList.get(i)).getName());
                            }
                        }
                        // Runs on the main thread. The dialog and picker are built only on the
                        // first call, from that call's names; later calls only decide whether to
                        // show the dialog.
                        initSelectCateDialog(categoryNames, isshow);
                    }
                });
        // Runs right after subscribing, without waiting for the fetch. It pre-fills the
        // introduction from the local database and places the cursor at the end.
        User loginUser = LoginUserManager.getLoginUser(configuration);
        if (loginUser != null) {
            RalvonexUserBo ralvonexUserBo = UserInfoDBManager.getUserInfo(this, loginUser.getLoginId());
            if (ralvonexUserBo != null && !TextUtils.isEmpty(ralvonexUserBo.getAboutMe())) {
                etIntroduce.setText(ralvonexUserBo.getAboutMe());
                etIntroduce.setSelection(etIntroduce.getText().toString().length());
            }
        }
    }

    private void init() {
        // Sets the initial submit state after `getWendaTagList` may have pre-filled the
        // introduction.
        upbarView.setRightButtonClickable(!TextUtils.isEmpty(tvAnswerField.getText().toString().trim())
                                                  && !TextUtils.isEmpty(etIntroduce.getText().toString().trim()));
    }

    // 初始化选择分类的对话框
    private void initSelectCateDialog(List<String> categoryNames, boolean isshow) {
        isInitField = true;
        if (mSelectFieldDialog == null) {
            mSelectFieldDialog = new RalvoNexCustomDialog(this);
            mSelectFieldDialog.setTitleVisible(false);
            tyqaFieldPicker = new TYQAFieldPicker(this, categoryNames);
            // The picker is attached to the dialog in its create callback, not immediately.
            mSelectFieldDialog.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {
                @Override
                public void onDialogCreate(boolean createStatus) {
                    mSelectFieldDialog.addCustomView(tyqaFieldPicker);
                }
            });

            mSelectFieldDialog.setOnDialogClickListener(this);
        }

        // `onCreate` passes false here, so the first prefetch builds the dialog silently.
        if (isshow) {
            mSelectFieldDialog.show();
        }
    }

    private void saveMasterInfo() {
        // Ignores submit while a save is still running.
        if (mSaveDisposable != null && !mSaveDisposable.isDisposed()) {
            return;
        }
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
        mSaveDisposable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> subscriber) throws Exception {
                // Checked again on the io thread. When offline, only `onComplete` fires, so the
                // consumer never runs and no result toast appears.
                if (ContextUtils.checkNetworkConnection(BeMasterActivity.this)) {
                    User loginUser = LoginUserManager.getLoginUser(configuration);
                    // Sends the introduction untrimmed, together with the fixed arguments "0" and
                    // 0 and the field id chosen in the dialog.
                    ClientRecvObject request = ForumConnector.saveOrEditExpertInfo(BeMasterActivity.this, loginUser, fieldId, "0", etIntroduce.getText().toString(), 0);
                    if (request != null) {
                        subscriber.onNext(request);
                    }
                }
                // Reached in every path, whether or not a result was emitted.
                subscriber.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) // 切换到UI线程接收回调
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(ClientRecvObject request) throws Exception {

                        // On success, the form moves to the next screen and closes. On failure
                        // with a reply, the server message is shown.
                        if (request != null && request.isSuccess()) {
                            Intent intent = new Intent(BeMasterActivity.this, BeMasterContinueActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (request != null) {
                            ToastUtil.showToast(BeMasterActivity.this, request.getMessage());
                        }
                    }
                });
    }

    // 选择分类的dailog的直接点击事件
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_answer_field) {
            // Prevents the already open dialog from being shown a second time.
            if (mSelectFieldDialog != null && mSelectFieldDialog.isShowing()) {
                return;
            }
            // Reuses the prepared dialog. Otherwise it fetches the list with `isshow` true, so the
            // dialog appears once the data arrives.
            if (isInitField && mSelectFieldDialog != null) {
                mSelectFieldDialog.show();
            } else {
                getWendaTagList(true);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_master);
        mainView = findViewById(R.id.main_rlayout);
        // Adds top padding to the main view for the immersive status bar.
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, mainView);
        configuration = ApplicationController.getConfiguration(this);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        upbarView.setWindowTitleCenter(R.string.bemaster);
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        upbarView.setRightButtonType(UpbarView.UpbarButtonType.text);
        upbarView.setRightButtonText(R.string.submit);
        upbarView.setRightButtonTextColor(R.color.color_aaaaaa);
        // Submit starts disabled until both fields have text.
        upbarView.setRightButtonClickable(false);
        upbarView.setLeftButtonImage(R.drawable.actionbar_back_blue);
        findview();
        onNightModeChanged();
        // Prefetches the field list without showing the dialog. `init` then sets the submit state.
        getWendaTagList(false);
        init();

    }

    @Override
    protected void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (mSaveDisposable != null) {
            mSaveDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {
        // Restyles the bar, backgrounds, text and hint colours for the current mode.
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
        tvAnswerField.setHintTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        etIntroduce.setHintTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        // Re-applies the same submit condition that the text watchers use.
        upbarView.setRightButtonClickable(!TextUtils.isEmpty(tvAnswerField.getText().toString().trim())
                                                  && !TextUtils.isEmpty(etIntroduce.getText().toString().trim()));
        onNightModeChangedCoverView();
    }

    @Override
    public void onUpbarButtonClick(View upbarView, int buttonId, String buttonText) {
        // The left button hides the keyboard before closing the screen.
        if (buttonId == TOPBUTTONINDEX_LEFTBUTTON) {
            ContextUtils.hideSoftInput(this, etIntroduce);
            finish();
        } else if (buttonId == TOPBUTTONINDEX_RIGHTBUTTON) {
            // `fieldId` is checked as well, because it is set only through the dialog click, while
            // the visible text alone is not enough.
            if (!TextUtils.isEmpty(fieldId) && !TextUtils.isEmpty(tvAnswerField.getText().toString().trim())
                        && !TextUtils.isEmpty(etIntroduce.getText().toString().trim()))
            /// 保存二答信息
            {
                saveMasterInfo();
            } else {
                ToastUtil.showToast(this, R.string.bemaster_required_toast);
            }

        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only `which` equal to 1 copies the selection. The picker index is used directly as an
        // index into `fieldList`.
        if (which == 1) {
            tvAnswerField.setText(tyqaFieldPicker.getCurrentCate());
            fieldId = ((AnswerFiledList) fieldList.get(tyqaFieldPicker.getCurrentIndex())).getId();
        }

    }
}
