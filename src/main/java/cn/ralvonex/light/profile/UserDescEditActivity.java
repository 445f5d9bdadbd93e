/*
 * Lets the user edit one text value and send it to the server: either the profile's about-me text
 * (MODE_DESC) or an account name (MODE_TYACCOUNT), chosen by the "constant_value" intent extra.
 * onCreate reads the mode and the starting value. initView fills the editor and attaches a live
 * counter that trims input beyond the limit. The finish button runs submitInfo, which validates
 * the text and starts a LoadDataAsyncTaskEx; that task calls back onGetAsyncLoadData to make the
 * request and onGetAsyncLoadDataCompleted to handle the reply. mEditSuccessed and the
 * "constant_data" result extra carry a successful edit back to the caller, whether the screen then
 * closes on success, cancel or back.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.io.UnsupportedEncodingException;

public class UserDescEditActivity extends ActivityExBase implements AsyncLoadDataListenerEx, View.OnClickListener {
    /**
     * Mode values read from the "constant_value" extra; any other value leaves the editor with no
     * preset text and no counter.
     */
    public static final int MODE_DESC = 100;
    public static final int MODE_TYACCOUNT = 111;
    private static final String TAG = UserDescEditActivity.class.getSimpleName();
    private Configuration mConfiguration;
    private int mCurrentMode;
    private RalvonexUserBo mMyUserBo;
    private View upbarView;
    private TextView tvMaxNum;
    private EditText mEtDesc;
    private TextView mTitle;
    private String mTyhName;
    private View mainView;
    private View mContentDividerTop;
    private View mContentDividerBottom;
    /**
     * Task type codes stored in TaskData so the callbacks can tell an about-me update (3) from a
     * name update (4).
     */
    private final int mSubmitType = 3;
    private final int mSubmitTyhType = 4;
    /**
     * Limits are compared against getWordCount halved, so a character above 0xFF counts as one and
     * a Latin-1 character as half; 60 means 120 units.
     */
    private final int INTRO_NUMLIMIT = 60;
    private final int TYH_NUMLIMIT = 10;
    /**
     * Set only after a successful server reply and saved across recreation, so cancel and back can
     * still return the result.
     */
    private boolean mEditSuccessed = false;


    /**
     * Counts width units by replacing each character above 0xFF with two, so "ab中" becomes "ab**"
     * and gives 4; null or empty gives 0.
     */
    private int getWordCount(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        } else {
            s = s.replaceAll("[^\\x00-\\xff]", "**");
            return s.length();
        }
    }

    /**
     * 介绍处理监听
     * @param content 内容
     * @param numlimit 限制字数
     */
    private void initLimitContentView(String content, final int numlimit) {
        tvMaxNum.setVisibility(View.VISIBLE);
        // Integer halving rounds down: "ab中" shows 2 and "a中" (3 units) shows 1.
        final int length = getWordCount(content) / 2;
        tvMaxNum.setText(length + "/" + numlimit);
        mEtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                Editable editable = mEtDesc.getText();
                // Example with limit 10 (20 units): ten ideographs plus "a" make 21 units, so the
                // loop removes the trailing "a". Characters are always removed from the end, not
                // at the cursor.
                if (getWordCount(editable.toString()) > numlimit * 2) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    StringBuffer buffer = new StringBuffer(str);
//不足一个汉字的整数倍的位置也应该被删除
                    while (getWordCount(buffer.toString()) > numlimit * 2) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    str = buffer.toString();
                    // setText fires this listener again, but the text now fits, so the nested call
                    // only refreshes the counter; the old cursor position is then clamped to the
                    // shorter text.
                    mEtDesc.setText(buffer.toString());
                    if (selEndIndex > str.length()) {
                        selEndIndex = str.length();
                    }
                    Selection.setSelection(mEtDesc.getText(), selEndIndex);
                }
                tvMaxNum.setText(getWordCount(mEtDesc.getText().toString()) / 2 + "/" + numlimit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // Drops input only when the inserted source is exactly a single space; pasted text
        // containing spaces among other characters passes. setFilters replaces any filters set
        // earlier, such as a maxLength from the layout.
        InputFilter noSpaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        mEtDesc.setFilters(new InputFilter[]{noSpaceFilter});
    }

    /**
     * Depends on mCurrentMode and on mMyUserBo or mTyhName already being set, which is why
     * onCreate reads the intent first.
     */
    private void initView() {

        View btnfinish = findViewById(R.id.btnfinish);
        View btncancel = findViewById(R.id.btncancel);
        btnfinish.setOnClickListener(this);
        btncancel.setOnClickListener(this);

        upbarView = findViewById(R.id.upbar);
        mEtDesc = (EditText) findViewById(R.id.etuserdesc);
        mTitle = (TextView) findViewById(R.id.windowtitle);
        tvMaxNum = (TextView) findViewById(R.id.tv_maxnum);
        if (mCurrentMode == MODE_DESC) {
            tvMaxNum.setVisibility(View.GONE);
            mEtDesc.setHint(R.string.recent_hint);
            mEtDesc.setText(mMyUserBo.getAboutMe());
            mTitle.setText(R.string.profile_desc_edit);
            // The counter starts from the same text that setText just placed in the editor.
            initLimitContentView(mMyUserBo.getAboutMe(), INTRO_NUMLIMIT);
        } else if (mCurrentMode == MODE_TYACCOUNT) {
            mEtDesc.setHint(R.string.tyh_name_hint);
            mEtDesc.setText(mTyhName);
            mTitle.setText(R.string.tyh_edit_name);
            initLimitContentView(mTyhName, TYH_NUMLIMIT);
        }
        mEtDesc.setSelectAllOnFocus(true);
        mEtDesc.requestFocus();
        mContentDividerTop = findViewById(R.id.content_dividertop);
        mContentDividerBottom = findViewById(R.id.content_dividerBottom);
    }

    /**
     * 提交信息到服务器
     */
    private void submitInfo() {
        // Counts GBK bytes, where an ideograph takes two bytes and ASCII one, so the 120-byte cap
        // matches the 60 limit in the editor's units. If GBK is unavailable, length stays 0 and
        // the empty-text toast is shown.
        if (mCurrentMode == MODE_DESC) {
            String desc = mEtDesc.getText().toString();
            int length = 0;
            try {
                length = mEtDesc.getText().toString().getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (length < 1) {
                ContextUtils.showToast(this, R.string.cannotempty);
                return;
            }
            if (length > 120) {
                ContextUtils.showToast(this, R.string.more_than_60_words);
                return;
            }
            // A false result from ContextUtils.showAboutme rejects the text with the contenthasad
            // message.
            if (!ContextUtils.showAboutme(desc)) {
                ContextUtils.showToast(this, R.string.contenthasad);
                return;
            }
        } else {
            if (mCurrentMode == MODE_TYACCOUNT) {
                if (!validateTyhName()) {
                    return;
                }
            }
        }
        // Network is checked only after validation, so format errors are reported even when
        // offline.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, getString(R.string.noconnection));
            return;
        }
        // The task type chosen here is what onGetAsyncLoadData and onGetAsyncLoadDataCompleted
        // branch on.
        if (mCurrentMode == MODE_DESC) {
            new LoadDataAsyncTaskEx(this, mConfiguration, this, new TaskData(mSubmitType), getString(R.string.submiting)).execute();
        } else if (mCurrentMode == MODE_TYACCOUNT) {
            new LoadDataAsyncTaskEx(this, mConfiguration, this, new TaskData(mSubmitTyhType), getString(R.string.submiting)).execute();
        }
    }

    /**
     * Rules run in order (too long, disallowed characters, empty), so the first failing rule
     * decides the toast. On success the trimmed name is stored in mTyhName, which is the value
     * sent and returned.
     */
    private boolean validateTyhName() {
        String name = mEtDesc.getText().toString().trim();
        int numlength = getWordCount(name);
        if (numlength > TYH_NUMLIMIT * 2) {
            ContextUtils.showToast(this, R.string.more_than_10_words);
            return false;
        }
        // Each match takes a run of ideographs in U+4E00 to U+9FA5, then lowercase, uppercase,
        // digits and underscores; repeated matching removes every such character in any order, so
        // whatever remains, such as "-" in "a-b", is disallowed.
        String str = name.replaceAll("[\u4E00-\u9FA5]*[a-z]*[A-Z]*\\d*_*", "");
        if (str.length() != 0) {
            ContextUtils.showToast(this, R.string.check_tyh_content);
            return false;
        }
        // An empty or whitespace-only name passes the two checks above, since there is nothing to
        // remove, and is caught here.
        if (TextUtils.isEmpty(name)) {
            ContextUtils.showToast(this, R.string.tyh_name_empty);
            return false;
        }
        mTyhName = name;
        return true;
    }

    @Override
    public void finish() {
        // Hides the keyboard before closing so it does not stay open over the previous screen.
        ContextUtils.hideSoftInput(this, mEtDesc);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // After a successful submit, back returns RESULT_OK with the edited value; otherwise the
        // default back handling runs.
        if (mCurrentMode == MODE_DESC) {
            if (mEditSuccessed && mMyUserBo != null) {
                Intent intent = new Intent();
                intent.putExtra("constant_data", mMyUserBo);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else if (mCurrentMode == MODE_TYACCOUNT) {
            if (mEditSuccessed) {
                Intent intent = new Intent();
                intent.putExtra("constant_data", mTyhName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnfinish:
                submitInfo();
                break;
            case R.id.btncancel:
                // Cancel sets the same result as back after a success, then closes in every case.
                if (mCurrentMode == MODE_DESC) {
                    if (mEditSuccessed && mMyUserBo != null) {
                        Intent intent = new Intent();
                        intent.putExtra("constant_data", mMyUserBo);
                        setResult(Activity.RESULT_OK, intent);
                    }
                } else if (mCurrentMode == MODE_TYACCOUNT) {
                    if (mEditSuccessed) {
                        Intent intent = new Intent();
                        intent.putExtra("constant_data", mTyhName);
                        setResult(Activity.RESULT_OK, intent);
                    }
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_desc);
        mainView = findViewById(R.id.main);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, mainView);
        // get intent data
        mCurrentMode = getIntent().getIntExtra("constant_value", MODE_DESC);
        if (mCurrentMode == MODE_DESC) {
            mMyUserBo = (RalvonexUserBo) getIntent().getSerializableExtra("constant_user");
            // The about-me screen closes at once when there is no user or its id is below 1.
            if (mMyUserBo == null || mMyUserBo.getId() < 1) {
                finish();
                return;
            }
        } else if (mCurrentMode == MODE_TYACCOUNT) {
            mTyhName = getIntent().getStringExtra("constant_data");
        }

        mConfiguration = ApplicationController.getConfiguration(this);
        initView();

        // restore data
        if (savedInstanceState != null) {
            mEditSuccessed = savedInstanceState.getBoolean("instance_state1");
            mMyUserBo = (RalvonexUserBo) savedInstanceState.getSerializable("instance_data");
        }
        // Needs the views found by setContentView and initView, so it runs last.
        onNightModeChanged();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object arg, Object... values) {
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object arg) {
        // Receives the TaskData built in submitInfo; a type that does not match the current mode
        // returns null.
        TaskData td = (TaskData) arg;
        User user = LoginUserManager.getLoginUser(mConfiguration);
        if (td.getType() == mSubmitType) {
            String content = mEtDesc.getText().toString();
            if (mCurrentMode == MODE_DESC) {
                // The text is written into mMyUserBo before the request, so the object later
                // returned in "constant_data" already holds it, and it keeps the new text even if
                // the request fails.
                mMyUserBo.setAboutMe(content);
                return UserConnector.updateUserInfo(this, mMyUserBo, user);
            }
        } else if (td.getType() == mSubmitTyhType) {
            if (mCurrentMode == MODE_TYACCOUNT) {
                return RalvonexAccountConnector.updateRalvonexAccountName(this, mTyhName, user);
            }
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object arg) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object arg, Object result) {
        TaskData td = (TaskData) arg;
        // A null result reaches showErrorMessage unchanged.
        ClientRecvObject cro = (ClientRecvObject) result;
        if (td.getType() == mSubmitType) {
            if (cro != null && cro.isSuccess()) {
                ContextUtils.showToast(this, R.string.edit_success);
                mEditSuccessed = true;
                if (mMyUserBo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("constant_data", mMyUserBo);
                    setResult(Activity.RESULT_OK, intent);
                }
                // Closing right after setResult hands the new value to the caller without waiting
                // for cancel or back.
                finish();
            } else {
                ClientMessageUtils.showErrorMessage(this, cro);
            }
        } else if (td.getType() == mSubmitTyhType) {
            if (cro != null && cro.isSuccess()) {
                ContextUtils.showToast(this, R.string.edit_success);
                mEditSuccessed = true;
                Intent intent = new Intent();
                // Returns mTyhName, the trimmed name stored by validateTyhName, not the raw editor
                // text.
                intent.putExtra("constant_data", mTyhName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ClientMessageUtils.showErrorMessage(this, cro);
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        // Each background and text colour is looked up through StyleUtils, so calling this again
        // repaints the screen for the current mode.
        upbarView.setBackgroundResource(StyleUtils.getUpbarViewBackground(this));
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mEtDesc.setBackgroundColor(getResources().getColor(StyleUtils.getListDivRes(this)));
        mEtDesc.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mContentDividerTop.setBackgroundColor(getResources().getColor(StyleUtils.getContentDividerColor(this)));
        mContentDividerBottom.setBackgroundColor(getResources().getColor(StyleUtils.getContentDividerColor(this)));
        onNightModeChangedCoverView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In name mode mMyUserBo is null, so nothing is stored and the restore in onCreate reads
        // back null.
        if (mMyUserBo != null) {
            outState.putSerializable("instance_data", mMyUserBo);
        }
        // Saved on every save so a recreated screen still reports a completed edit.
        outState.putBoolean("instance_state1", mEditSuccessed);
    }
}
