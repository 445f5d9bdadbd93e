/*
 * Implements the login form's view: it binds the layout's widgets, forwards every click, text
 * change, focus change and drawer event to the presenter, and offers small setters and getters
 * that the presenter calls back. Navigation goes through the host activity (changeLoginState on
 * LoginActivity2) or by starting MainActivity or RegisterActivity. The presenter must be set
 * through setPresenter before any listener added in onViewCreated fires, since each one calls it.
 * The history-account panel slides open and closed by animating its bottom margin between minus
 * its measured height and zero, and the form is dimmed while the panel is open.
 */
package cn.ralvonex.light.mvp.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.mvp.base.contract.login.LoginContract;
import cn.ralvonex.light.ui.RegisterActivity;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.DrawerRelativeLayout;

/**
 * Activity Login Fragment
 */
public class LoginFragment extends BaseFragment implements LoginContract.View {

    private View rootView;
    private Button btnCancel;// 账号取消登录按钮
    private CircleImageView civUserImg;// 账号取消登录以前的用户头像
    private TextView tvLoginErrorTips;// 账号登录错误提示
    private ImageButton ibClearUsername;// 去除账号文本的按钮
    private ImageButton ibExpandHistoryUser;// 登录账号展开对话框按钮
    private EditText etUsername;// 账号登录框
    private LinearLayout historyUserContainer;// 账号登录部分
    private LinearLayout passwordOperateContainer;// 密码登录部分
    private ImageButton idLoginExPasswordDel;//去除密码文本的按钮
    private EditText etPassword;// 密码登录框
    private LinearLayout validCodeContainer;// 验证码部分
    private EditText etValidCode;// 验证码登录框
    private ImageView ivValidPic;// 验证码图片
    private ProgressBar progressBar;// 登录时等待框
    private Button btnLogin;// 登录按钮
    private TextView tvRegister;// 新用户注册按钮
    private DrawerRelativeLayout idDrawerLayout;// 第三方登录抽屉布局
    private FrameLayout thirdLoginContainer;// 可点击打开第三方登录的布局
    private TextView tvThirdLoginHeader;// 第三方登录按钮
    private ImageButton ibWechatLogin;// 微信第三方登录按钮
    private ImageButton ibQQLogin;// qq第三方登录按钮
    private ImageButton ibWeiboLogin;// 微博第三方登录按钮
    private View thirdLoginContainerDivider;// 第三方登录状态分隔线
    /**
     * Set from the presenter's constructor through setPresenter.
     */
    private LoginContract.Presenter presenter;
    /**
     * A value of -1 means not measured yet. getAccountContainerHeight caches the measured height
     * here, and both slide animations read the field directly, so that getter needs to run before
     * either animation.
     */
    private int accountContainerHeight = -1;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Touches no widgets, so it can run before the fragment's view exists, as it does when the
     * presenter is built in the activity's onCreate.
     */
    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes from the XML are not
        // resolved against a container; the view is also kept in rootView.
        return rootView = inflater.inflate(R.layout.fragment_login, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each cast assumes the widget type given to that id in fragment_login.
        idDrawerLayout = (DrawerRelativeLayout)view.findViewById(R.id.id_drawerLayout);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        civUserImg = (CircleImageView) view.findViewById(R.id.civ_user_img);
        tvLoginErrorTips = (TextView) view.findViewById(R.id.tv_login_error_tips);
        ibClearUsername = (ImageButton) view.findViewById(R.id.ib_clear_username);
        ibExpandHistoryUser = (ImageButton) view.findViewById(R.id.ib_expand_history_user);
        etUsername = (EditText) view.findViewById(R.id.et_username);
        historyUserContainer = (LinearLayout) view.findViewById(R.id.history_user_container);
        passwordOperateContainer = (LinearLayout) view.findViewById(R.id.password_operate_container);
        idLoginExPasswordDel = (ImageButton) view.findViewById(R.id.ib_clear_password);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        validCodeContainer = (LinearLayout) view.findViewById(R.id.valid_code_container);
        etValidCode = (EditText) view.findViewById(R.id.et_valid_code);
        ivValidPic = (ImageView) view.findViewById(R.id.iv_valid_pic);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        tvRegister = (TextView) view.findViewById(R.id.tv_register);
        thirdLoginContainer = (FrameLayout) view.findViewById(R.id.third_login_container);
        thirdLoginContainerDivider = view.findViewById(R.id.third_login_container_divider);
        tvThirdLoginHeader = (TextView) view.findViewById(R.id.tv_third_login_header);
        ibWechatLogin = (ImageButton) view.findViewById(R.id.ib_wechat_login);
        ibQQLogin = (ImageButton) view.findViewById(R.id.ib_qq_login);
        ibWeiboLogin = (ImageButton) view.findViewById(R.id.ib_weibo_login);

        // Every listener only reports to the presenter, which decides what the view does next.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onBackClick();
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRegistClick();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLoginClick();
            }
        });
        thirdLoginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onThirdTopContainerClick();
            }
        });
        idDrawerLayout.setOnDrawerListener(new DrawerRelativeLayout.DrawerListener() {
            @Override
            public void onDrawerOpen() {
                presenter.onDrawerLayoutOpen();
            }

            @Override
            public void onDrawerClose() {
                presenter.onDrawerLayoutClose();
            }
        });
        // Only afterTextChanged is used; it receives the whole current text, including text set
        // programmatically through setUserNameText.
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 满足条件才展示清除按钮
                presenter.afterUserNameTextChanged(editable.toString());
            }
        });
        // Focus is reported separately because the clear button depends on both the text and the
        // focus.
        etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                presenter.onUserNameTextFocusChanged(hasFocus);
            }
        });
        ibClearUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onUserNameDelBtnClick();
            }
        });

        // Same arrangement as the username field, driving the password clear button.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.afterPasswordTextChanged(editable.toString());
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                presenter.onPasswordTextFocusChanged(hasFocus);
            }
        });
        idLoginExPasswordDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onPasswordDelBtnClick();
            }
        });

        // When the third-party login check fails, both the clickable header and third_login_layout
        // are set to GONE, so they take no layout space.
        if (!VersionUtils.isThirdPartLoginEnabled(getActivity())) {
            thirdLoginContainer.setVisibility(View.GONE);
            view.findViewById(R.id.third_login_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public int getAccountContainerHeight() {
        // Measures once with an UNSPECIFIED spec, which lets the panel take its full wanted height
        // whatever its parent allows, then caches the result; later calls return the cached value.
        // The field briefly holds the spec itself before the height replaces it.
        if(accountContainerHeight == -1){
            accountContainerHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            historyUserContainer.measure(accountContainerHeight, accountContainerHeight);
            accountContainerHeight = historyUserContainer.getMeasuredHeight();
        }
        return accountContainerHeight;
    }

    @Override
    public void changeThirdLoginModuleState(boolean isExpanded) {
        // Called by the presenter from the drawer's open and close callbacks. The header's start
        // icon follows the state, and the divider is shown only while expanded; when collapsed it
        // is GONE, not just hidden.
        if (isExpanded) {
            tvThirdLoginHeader.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_expansion, 0, 0, 0);
            thirdLoginContainerDivider.setVisibility(View.VISIBLE);
        } else {
            tvThirdLoginHeader.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_collapse, 0, 0, 0);
            thirdLoginContainerDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeAccountContainer() {
        // Slides the panel away over 300 ms by moving its bottom margin from 0 to minus its
        // height: a 240 px panel ends at bottomMargin -240, so it takes no net space in the
        // layout.
        ValueAnimator animator = ValueAnimator.ofInt(0, -accountContainerHeight).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bottom = (int) animation.getAnimatedValue();
                // The params are set again on each frame because setLayoutParams requests the new
                // layout that makes the margin change appear.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) historyUserContainer.getLayoutParams();
                layoutParams.bottomMargin = bottom;
                historyUserContainer.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Normal colours come back only once the slide has finished, undoing the dimming
                // applied at the end of openAccountContainer.
                etUsername.setTextColor(getResources().getColor(R.color.black));
                etPassword.setTextColor(getResources().getColor(R.color.black));
                etValidCode.setTextColor(getResources().getColor(R.color.black));
                civUserImg.setColorFilter(null);
                idDrawerLayout.setBackgroundColor(Color.WHITE);
            }
        });
        animator.start();
        // Turns the expand arrow back to 0 degrees, timed to match the 300 ms slide.
        ibExpandHistoryUser.animate().rotation(0)
                .setDuration(300)
                .start();
    }

    @Override
    public void openAccountContainer() {
        // Reverse of closeAccountContainer: the margin runs from minus the height to 0, for
        // example -240 to 0 for a 240 px panel, so the panel takes its full space again.
        ValueAnimator animator = ValueAnimator.ofInt(-accountContainerHeight, 0).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bottom = (int) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) historyUserContainer.getLayoutParams();
                layoutParams.bottomMargin = bottom;
                historyUserContainer.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing focus fires the focus listeners, and the presenter then hides both
                // clear buttons while the history panel is open.
                etUsername.clearFocus();
                etPassword.clearFocus();
                etValidCode.clearFocus();

                etUsername.setTextColor(getResources().getColor(R.color.login_edit_text_hint));
                etPassword.setTextColor(getResources().getColor(R.color.login_edit_text_hint));
                etValidCode.setTextColor(getResources().getColor(R.color.login_edit_text_hint));
                // Applies a colour filter to the avatar; closeAccountContainer removes it with
                // setColorFilter(null).
                civUserImg.setColorFilter(Color.parseColor("#4C000000"));
                idDrawerLayout.setBackgroundColor(getResources().getColor(R.color.login_bg_grey));
            }
        });
        animator.start();
        // The arrow points the other way, at 180 degrees, while the panel is open.
        ibExpandHistoryUser.animate().rotation(180)
                .setDuration(300)
                .start();
    }

    /**
     * The presenter hides the arrow when no saved accounts were found.
     */
    @Override
    public void setExpandHistoryUserVisibility(int visibility) {
        ibExpandHistoryUser.setVisibility(visibility);
    }

    @Override
    public void setPassWordDelBtnVisibility(int visibility) {
        idLoginExPasswordDel.setVisibility(visibility);
    }

    @Override
    public void setUserNameDelBtnVisibility(int visibility) {
        ibClearUsername.setVisibility(visibility);
    }

    /**
     * Fires the username text watcher, which reports back to afterUserNameTextChanged.
     */
    @Override
    public void setUserNameText(String userName) {
        etUsername.setText(userName);
    }

    @Override
    public void setPasswordText(String password) {
        etPassword.setText(password);
    }

    /**
     * Read by the presenter on the main thread before a login request starts.
     */
    @Override
    public String getUserNameText() {
        return etUsername.getText().toString();
    }

    @Override
    public String getPasswordText() {
        return etPassword.getText().toString();
    }

    @Override
    public boolean isUserNameTextFocused() {
        return etUsername.isFocused();
    }

    @Override
    public boolean isPasswordTextFocused() {
        return etPassword.isFocused();
    }

    /**
     * Casts the host to LoginActivity2, so this fragment must be hosted by that activity for the
     * cancel button to return to the guide.
     */
    @Override
    public void showLoginGuide() {
        ((LoginActivity2)getActivity()).changeLoginState(LoginActivity2.STATE_GUIDE);
    }

    @Override
    public void showMain() {
        // If the host is a LoginActivity whose onLoginSuccess returns true, the host has handled
        // the outcome and nothing more happens. Otherwise a stat_visitor event is recorded,
        // MainActivity starts, and the host finishes.
        if (getActivity() instanceof LoginActivity && ((LoginActivity) getActivity()).onLoginSuccess()) {
            return;
        }
        UserEventStatistics.stateAccountEvent(getContext(), R.string.stat_visitor);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // MainActivity receives the same data URI the host was started with, or none if it had
        // none.
        intent.setData(getActivity().getIntent().getData());
        startActivity(intent);
        // Finishing the host keeps back from MainActivity from returning to the login screen.
        getActivity().finish();
    }

    @Override
    public void showRegister() {
        // Register opens on top without finishing the host, so back returns to this form.
        UserEventStatistics.stateAccountEvent(getContext(), R.string.stat_login_register);
        startActivity(new Intent(getActivity(), RegisterActivity.class));
    }

    @Override
    public void toggleDrawer() {
        // Opening or closing the drawer reaches the presenter through the drawer listener set in
        // onViewCreated.
        idDrawerLayout.toggle();
    }
}
