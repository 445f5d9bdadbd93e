/*
 * Runs the first step of a multi-step authentication form. It loads authentication type labels in
 * the background, shows up to eight of them as radio buttons, and collects an introduction text
 * and an agreement toggle. onCreateView inflates and wires the views, takes the AuthObjBo from the
 * hosting RalvonexAuthActivity, and then either starts the label load or redraws labels it already
 * holds. When the load finishes, the buttons are filled and any type id and introduction held by
 * the activity's AuthObjBo are restored. Picking a button writes its type id into the AuthObjBo,
 * and the next button validates that object before asking the activity to switch to fragment index
 * 1.
 */
package cn.ralvonex.light.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AuthObjBo;
import cn.ralvonex.light.bo.AuthType;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.ui.RalvonexAuthActivity;
import cn.ralvonex.light.util.HttpURLSpan;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.AppMsg;
import cn.ralvonex.light.widget.CompoundRadioGroup;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 天涯个人认证第一个页面。选择标签，填写简介等
 */
@SuppressLint("ValidFragment")
public class RalvonexLiveAuthInfo1Fragment extends BaseFragment
        implements View.OnClickListener, AsyncLoadDataListener,
        CompoundRadioGroup.OnCheckedChangeListener {
    private static final int CONTENT_LENGHT_MAX = 30;

    /*获取所有的标签*/
    private static final String AUTH_GET_LABEL = "auth_get_label";

    //认证信息
    private AuthObjBo authObjBo;

    /**
     * Set in onCreate; used to build the load task and to look up the logged-in user for the label
     * request.
     */
    private ConfigurationEx configuration;

    private Button btnNext;
    private EditText et_my_intro;
    // 显示数字
    private TextView et_my_intro_number;

    /**
     * Labels received from the server, in server order; index i fills radio button i.
     */
    private List<AuthType> labelList;

    private EmptyViewHelper mEmptyViewHelper;

    private ImageView selectBox;
    private View emptyView;
    private View mContontView;
    private View mainLayoutView;
    private CompoundRadioGroup mAuthRadioGroup;
    /**
     * The eight radio buttons in layout order, rebuilt on every initView so they always belong to
     * the current view.
     */
    private List<RadioButton> mRadioButtonList;
    /**
     * Starts true, so the agreement counts as accepted until the user taps the box; btnNext's
     * enabled state follows it.
     */
    private boolean isReadAgreement = true;


    /**
     * Both lists are created per fragment instance rather than per view, so labels already loaded
     * survive view recreation and onCreateView can skip the reload.
     */
    public RalvonexLiveAuthInfo1Fragment() {
        super();
        mRadioButtonList = new ArrayList<RadioButton>();
        labelList = new ArrayList<AuthType>();
    }

    /**
     * The AUTH_GET_LABEL key routes the work to onGetAsyncLoadData and the result to
     * onGetAsyncLoadDataCompleted on this fragment; the load_data string is passed to the task as
     * its loading text.
     */
    private void authGetLabelByTask() {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(),
                configuration, this, AUTH_GET_LABEL, getString(R.string.load_data));
        task.execute();
    }

    private void initLabel() {
        // With more labels than buttons, count is fixed at 8, the number of buttons added in
        // initView; for example 11 labels show the first 8 and drop the rest.
        int count;
        if ((labelList.size() > mRadioButtonList.size()))
            count = 8;
        else
            count = labelList.size();

        for (int i = 0; i < count; i++) {
            AuthType label = labelList.get(i);
            // A null entry leaves its button as it was, with no text, tag or visibility change.
            if (label != null) {
                mRadioButtonList.get(i).setText(label.getTypeName());
                mRadioButtonList.get(i).setTag(label);
                mRadioButtonList.get(i).setVisibility(View.VISIBLE);
            }

        }
        // Unused buttons are hidden: with 3 labels, button 3 becomes INVISIBLE and keeps its
        // space, while buttons 4 to 7 become GONE; with 6 labels, buttons 6 and 7 are only
        // INVISIBLE.
        for (int i = count; i < mRadioButtonList.size(); i++) {
            if (count < 5 && i >= 4)
                //标签不足5个时，隐藏后四个按钮
                mRadioButtonList.get(i).setVisibility(View.GONE);
            else
                //隐藏没有标签的按钮
                mRadioButtonList.get(i).setVisibility(View.INVISIBLE);

        }
    }


    /**
     * Must run before initLabel or the load callback, because both dereference the views found
     * here.
     */
    private void initView(final View view) {
        emptyView = view.findViewById(android.R.id.empty);
        mainLayoutView = view.findViewById(R.id.main_layout);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        Button refresh_btn = (Button) view.findViewById(R.id.refresh_btn);
        if (refresh_btn != null) {
            refresh_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the label load from the empty view shown after a failed request.
                    authGetLabelByTask();

                }
            });

        }
        TextView textView = (TextView) view.findViewById(R.id.agreementtext);
        setAgreementText(textView);

        mAuthRadioGroup = (CompoundRadioGroup) view.findViewById(R.id.auth_radiogroup);
        mAuthRadioGroup.setOnCheckedChangeListener(this);
        // Cleared first so a recreated view does not append its buttons after the stale ones.
        mRadioButtonList.clear();
        mRadioButtonList.add((RadioButton) view.findViewById(R.id.auth_radiobtn_1));
        mRadioButtonList.add((RadioButton) view.findViewById(R.id.auth_radiobtn_2));
        mRadioButtonList.add((RadioButton) view.findViewById(R.id.auth_radiobtn_3));
        mRadioButtonList.add((RadioButton) view.findViewById(R.id.auth_radiobtn_4));
        mRadioButtonList.add((RadioButton) view.findViewById(R.id.auth_radiobtn_5));
        mRadioButtonList.add((RadioButton) view.findViewById(R.id.auth_radiobtn_6));
        mRadioButtonList.add((RadioButton) view.findViewById(R.id.auth_radiobtn_7));
        mRadioButtonList.add((RadioButton) view.findViewById(R.id.auth_radiobtn_8));
        et_my_intro = (EditText) view.findViewById(R.id.et_my_intro);
        et_my_intro_number = (TextView) view.findViewById(R.id.et_my_intro_number);
        et_my_intro.addTextChangedListener(contentTextWatcher);
        selectBox = (ImageView) view.findViewById(R.id.selectbox);
        selectBox.setOnClickListener(RalvonexLiveAuthInfo1Fragment.this);
        btnNext = (Button) view.findViewById(R.id.next_btn);
        btnNext.setOnClickListener(RalvonexLiveAuthInfo1Fragment.this);
        // updateInputNum shortens any text over maxLength and writes the initial counter.
        btnNext.setEnabled(true);
        updateInputNum();
        onNightModeChanged();
    }

    /**
     * The string resource takes the anchor start and end tags as format arguments, and
     * Html.fromHtml turns the marked text into URLSpans. Each URLSpan is then replaced over the
     * same range by an HttpURLSpan plus a color span. LinkMovementMethod is required for taps to
     * reach those spans.
     */
    private void setAgreementText(TextView textView) {
        final String start = "<a href=\"http://legal.example/xieyi/zhiboguanli/index.shtml\">";
        final String end = "</a>";
        Spannable spannable = (Spannable) Html.fromHtml(getString(R.string.ralvonex_auth_info1_tip, start, end));
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(spannable);
        // clearSpans drops the spans copied from the parsed text, so the ranges below are read
        // from the original spannable; both hold the same text, so the offsets match.
        style.clearSpans();//should clear old spans
        for (URLSpan urlSpan : urlSpans) {
            HttpURLSpan httpURLSpan = new HttpURLSpan(
                    getActivity(), urlSpan.getURL());
            style.setSpan(httpURLSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_4982b6));
            style.setSpan(foregroundColorSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(style);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 验证是否已选择标签并同意协议
     */
    private boolean validateRadioBtnAndAgree() {
        // A type id of 0 is read as no label chosen; each warning stays up for 3000 ms.
        if (authObjBo.getTypeId() == 0) {
            AppMsg.makeText(getActivity(), R.string.auth_baseinfo_choose_label, new AppMsg.Style(3000,
                    R.color.alert_e94f40)).show();
            return false;
        }

        if (!isReadAgreement) {
            AppMsg.makeText(getActivity(), R.string.read_agreement_ralvonex_auth, new AppMsg.Style(3000,
                    R.color.alert_e94f40)).show();
            return false;
        }

        // The introduction is copied into authObjBo only after both checks pass.
        authObjBo.setMark(et_my_intro.getText().toString());
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundRadioGroup group, int checkedId) {
        // Finds the button whose id matches checkedId and copies the id of its AuthType tag, set
        // in initLabel; a button without a tag leaves the type id unchanged.
        for (int i = 0; i < mRadioButtonList.size(); i++) {
            RadioButton item = mRadioButtonList.get(i);
            if (item == null)
                continue;
            if (checkedId == item.getId()) {
                AuthType label = (AuthType) item.getTag();
                if (label != null) {
                    authObjBo.setTypeId(label.getId());

                }
                break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before validation, so it is closed whether or not the step
                // advances.
                imm.hideSoftInputFromWindow(et_my_intro.getWindowToken(), 0);
                // On success, the updated object goes back to the activity, which moves to the
                // step at index 1.
                if (validateRadioBtnAndAgree()) {
                    ((RalvonexAuthActivity) getActivity()).setAuthObjBo(authObjBo);//更新最新得到的信息
                    ((RalvonexAuthActivity) getActivity()).switchFragment(1, true);
                }
                break;
            case R.id.selectbox:
                if (selectBox == null)
                    return;
                // Each tap flips both the icon and the flag, and the next button is disabled while
                // the agreement is unchecked.
                if (!isReadAgreement) {
                    selectBox.setImageResource(R.drawable.ralvonex_auth_selectbox_selected);
                    isReadAgreement = true;
                } else {
                    selectBox.setImageResource(R.drawable.ralvonex_auth_selectbox_normal);
                    isReadAgreement = false;
                }
                btnNext.setEnabled(isReadAgreement);
                // Records a statistics event on every toggle, in either direction.
                UserEventStatistics.stateLiveEvent(getActivity(), R.string.stat_live_auth_click_agreement);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before onCreateView, because the label load started there needs it.
        configuration = ApplicationController.getConfiguration(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mContontView = inflater.inflate(R.layout.fragment_ralvonex_live_auth_info1, null);
        initView(mContontView);
        // Read after initView; selections and the introduction are later written into the object
        // returned here.
        authObjBo = ((RalvonexAuthActivity) getActivity()).getAuthObjBo();
        // An empty list means no labels are held yet, so a load starts; otherwise the held labels
        // are redrawn without a request.
        if (labelList.size() == 0) {
            authGetLabelByTask();
        } else {
            initLabel();
        }
        return mContontView;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object key) {
        // For the label key, fetches the auth types for the logged-in user; any other key yields
        // null.
        if (key.equals(AUTH_GET_LABEL)) {
            return LiveConnector.getAuthTypes(getActivity(), LoginUserManager.getLoginUser(configuration));
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object key, Object result) {
        ClientRecvObject recvObject = (ClientRecvObject) result;
        if (key.equals(AUTH_GET_LABEL)) {
            // A null or unsuccessful result hides the form and shows the no-network empty view,
            // which holds the refresh button.
            if (recvObject == null || !recvObject.isSuccess()) {
                mainLayoutView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                mEmptyViewHelper.setNoNetworkEmptyView(getActivity(), true);
                return;
            }
            mainLayoutView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mEmptyViewHelper.setNoNetworkEmptyView(getActivity(), false);


            // The client data is treated as a list of AuthType and appended to labelList; a null
            // or empty list leaves it unchanged, so every button ends up hidden.
            List<AuthType> list = (ArrayList<AuthType>) recvObject.getClientData();
            if (list != null && list.size() > 0) {
                for (Entity entity : list) {
                    AuthType label = (AuthType) entity;
                    labelList.add(label);
                }
            }

            initLabel();
            // Restores earlier choices: the button whose label id equals the activity's stored
            // type id is checked, and the loop stops at the first match.
            AuthObjBo authObjBo0 = ((RalvonexAuthActivity) getActivity()).getAuthObjBo();
            if (authObjBo0 == null)
                return;
            int typeId = authObjBo0.getTypeId();
            for (int i = 0; i < mRadioButtonList.size(); i++) {
                RadioButton item = mRadioButtonList.get(i);
                if (item == null || item.getTag() == null)
                    continue;
                if (((AuthType) item.getTag()).getId() == typeId) {
                    item.setChecked(true);
                    break;
                }
            }
            // Only a non-empty stored introduction replaces the field's text.
            if (!TextUtils.isEmpty(authObjBo0.getMark()))
                et_my_intro.setText(authObjBo0.getMark());
        }
    }


    @Override
    public void onGetAsyncLoadDataCanceled(Object key) {

    }

    @Override
    public void onNightModeChanged() {
        // Adds nothing beyond the base class handling.
        super.onNightModeChanged();
    }

    // 最大总字数
    private static final int maxLength = 30;

    /**
     * Refreshes only the counter after each edit, for example 12 characters gives "12/30"; it
     * never shortens the text.
     */
    private final TextWatcher contentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            et_my_intro_number.setText(s.length() + "/30");

        }
    };

    /**
     * Shortens overlong text and rewrites the counter; the null check returns early if the counter
     * view has not been found yet.
     */
    public void updateInputNum() {
        if (et_my_intro_number == null)
            return;

        int editEnd = et_my_intro.getText().length();
        // For example, 35 characters delete positions 30 to 35, leaving 30, and the caret moves to
        // the end at 30, a valid position because exactly 30 characters remain.
        if (editEnd > maxLength) {
            Editable editable = et_my_intro.getText();
            // 截掉超出最大字数的部分
            Editable deletable = editable.delete(maxLength, editEnd);
            et_my_intro.setText(deletable);
            et_my_intro.setSelection(maxLength);//设置光标
        }
        // The length is read again after any trimming, so the counter shows at most maxLength over
        // maxLength, as in "30/30".
        et_my_intro_number.setText(String.valueOf(editEnd = et_my_intro.getText().length()) + "/" + maxLength);

    }

}
