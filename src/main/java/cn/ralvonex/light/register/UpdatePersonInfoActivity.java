/*
 * Screen where a newly signed-in user completes their profile by choosing a username. It hands
 * every decision to UpdatePersonInfoPresenter and carries out the presenter's callbacks through
 * the PersonInfoView methods. Taps on back, complete and the avatar, and each edit of the name
 * field, go to the presenter. The presenter calls back to show loading, errors or name
 * suggestions, or to leave for MainActivity or PasswordSetActivity. A global layout listener
 * watches the visible window height and hides the avatar and its tip while the soft keyboard is
 * up. onCreate must set type and configuration before init runs, because init loads the avatar
 * with the logged-in user id at once.
 */
package cn.ralvonex.light.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.SuggestNameURLSpan;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.StatusBarUtil;
import cn.ralvonex.light.widget.dialog.ConfirmDialog;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 完善/补全用户信息页面，1、修改用户名（补全用户头像），2、跳转到设置密码页面
 */
public class UpdatePersonInfoActivity extends ActivityExBase implements RegisterContract.PersonInfoView {

    private UpdatePersonInfoPresenter mPresenter;

    private ConfigurationEx configuration;

    private CircleImageView mImageAvatar;

    private EditText mEtUsername;

    private TextView mTvSuggestUsername;

    private Button mBtnComplete, mBtnBack;

    /**
     * Entry type read from the "type_key" extra, 1 when the extra is absent; the presenter
     * branches on it and goPwdSetPage forwards it unchanged.
     */
    private int type;

    private ViewGroup mContainer;

    /**
     * Bottom of the visible window frame seen on the previous layout pass; it stays 0 until the
     * first pass, so that pass only records a baseline.
     */
    private int lastBottom;

    /**
     * Created lazily by showPageLoading and reused afterwards; onDestroy nulls it, after which
     * dismissPageLoading does nothing.
     */
    private LoadDataAsyncTaskDialog mProgressDialog;

    private TextView mTvTips;

    private void init() {
        mContainer = (ViewGroup) findViewById(R.id.id_container);

        mBtnBack = (Button) findViewById(R.id.id_back_button);

        mImageAvatar = (CircleImageView) findViewById(R.id.id_user_avatar);

        mEtUsername = (EditText) findViewById(R.id.id_person_info_username);

        mTvSuggestUsername = (TextView) findViewById(R.id.id_person_info_suggest_username);

        mBtnComplete = (Button) findViewById(R.id.id_person_info_complete);
        mTvTips = (TextView) findViewById(R.id.id_person_info_tip_avatar);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBack();
            }
        });
        // The name text is read at tap time and sent with the logged-in user; the presenter
        // validates it again before any request is made.
        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 完成完善个人信息 */
                mPresenter.submit(LoginUserManager.getLoginUser(configuration), mEtUsername.getText().toString());
            }
        });

        // Only afterTextChanged is used: after every edit the presenter enables the complete
        // button exactly when the text is non-empty.
        mEtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPresenter.refreshSubmitButtonStatus(s.toString());
            }
        });

        // 加载用户头像
        AvatarImageUtils.showBigAvatar(this, mImageAvatar, LoginUserManager.getLoginedUserId(configuration));
        mImageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.goEditAvatraPage();
            }
        });
        // A change in the visible frame larger than a quarter of the container height counts as
        // the keyboard opening or closing, and smaller changes are ignored. Example: with a 1600
        // px container, a bottom moving from 2000 to 1200 differs by 800, which is more than 400;
        // since the frame shrank, the avatar and tip are hidden.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mContainer.getWindowVisibleDisplayFrame(rect);
                int bottom = rect.bottom;

                if (lastBottom > 0 && bottom > 0) {
                    // 键盘弹出或隐藏事件
                    if (bottom != lastBottom && Math.abs(bottom - lastBottom) > mContainer.getHeight() / 4) {
                        boolean isHide = bottom < lastBottom;
                        toggleAvatarVisible(isHide);
                    }
                }

                // Updated on every pass, including ignored ones, so each comparison is made
                // against the latest frame.
                lastBottom = bottom;
            }
        });

    }

    /**
     * 提示用户暂不支持更换头像
     */
    private void showNotSupportDialog() {
        String title = "友情提示：";
        String msg = "抱歉，暂不支持更换头像，不便之处敬请谅解！";
        ConfirmDialog.showConfirmDialog(this, title, msg);
    }

    /**
     * 根据键盘显示或隐藏显示头像
     *
     * @param isHide
     */
    private void toggleAvatarVisible(boolean isHide) {
        // isHide is true while the keyboard is shown; GONE then removes both views from the layout
        // and gives the name field room, and false restores them.
        int visible = isHide ? View.GONE : View.VISIBLE;
        mImageAvatar.setVisibility(visible);
        mTvTips.setVisibility(visible);
    }

    @Override
    public void changeSubmitButtonStatus(boolean isEnabled) {
        mBtnComplete.setEnabled(isEnabled);
    }

    /**
     * Final step for a normal entry: after the statistics, keyboard and login broadcast steps, it
     * opens MainActivity with tab_index 2 and finishes this screen so that back does not return
     * here.
     */
    @Override
    public void complete() {
        // 统计
        UserEventStatistics.stateAccountEvent(this, R.string.stat_my_regist_success);

        // 关闭键盘
        ContextUtils.hideSoftInput(this, mEtUsername);

        // 通知登录状态改变
        EventHandlerManager.getInstance().notifyLoginStatusChanged();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab_index", 2);
        startActivity(intent);
        finish();
    }

    @Override
    public void dismissPageLoading() {
        // The null check makes a dismiss before any show, or after onDestroy, a no-op.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Avatar changes are not offered: an avatar tap passes through the presenter and ends here in
     * an information dialog.
     */
    @Override
    public void goEditAvatarPage() {
        showNotSupportDialog();
    }

    /**
     * Used for type 3 after a successful rename: it passes type_key, mode UPDATE and the logged-in
     * user's name and cookie to PasswordSetActivity, then finishes this screen.
     */
    @Override
    public void goPwdSetPage() {
        Intent intent = new Intent(this, PasswordSetActivity.class);
        intent.putExtra("type_key", this.type);
        intent.putExtra("type", PasswordSetActivity.Type.UPDATE);
        User loginedUser = LoginUserManager.getLoginUser(configuration);
        intent.putExtra("loginName", loginedUser.getUserName());
        intent.putExtra("loginCookie", loginedUser.getCookie());
        startActivity(intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择头像图片后返回
        if (resultCode == RESULT_OK && requestCode == 272) {
            String iconPath = data.getStringExtra("pic_path");
            if (!TextUtils.isEmpty(iconPath)) {
                ImageLoader.getInstance()
                        .displayImage("file://" + iconPath,
                                mImageAvatar);
            }

            mPresenter.onAvatarImageRefresh();
        }
    }

    /**
     * Shown for entries other than type 3 when the user leaves early; only a click reported with
     * which 1 finishes the flow through complete(), and any other value does nothing here.
     */
    @Override
    public void onBack() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.person_update_not_finish_tips);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    complete();
                }

            }
        });
        dialog.show();

    }

    /**
     * The system back key goes through the presenter so it gets the same type-dependent dialog as
     * the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        mPresenter.onBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_person_info);
        StatusBarUtil.transparencyBar(this);
        // The status bar is white when StatusBarLightMode returns nonzero and black otherwise.
        if (StatusBarUtil.StatusBarLightMode(this) != 0) {
            StatusBarUtil.setStatusBarColor(this, android.R.color.white);
        } else {
            StatusBarUtil.setStatusBarColor(this, R.color.black);
        }
        type = getIntent().getIntExtra("type_key", 1);
        mPresenter = new UpdatePersonInfoPresenter(this.getApplicationContext(), this, type);

        configuration = ApplicationController.getConfiguration(this);
        init();

    }

    @Override
    protected void onDestroy() {
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {

    }

    /**
     * Type 3 version of leaving early: the buttons read skip and continue, and only which 1 moves
     * on to the password page.
     */
    @Override
    public void onSSOBack() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.person_update_not_finish_sso_tips);
        dialog.setOkButtonText(R.string.skip);
        dialog.setCancelButtonText(R.string.continues);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    goPwdSetPage();
                }
            }
        });
        dialog.show();

    }

    @Override
    public void showPageLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadDataAsyncTaskDialog(this, getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    /**
     * Builds the prompt followed by each name separated by " 、 " and makes each name a clickable
     * SuggestNameURLSpan tied to the name field. Offsets are taken before each append, so every
     * span covers exactly its name. Example: with a 3-character prompt and the names {"ab","cd"},
     * the spans are [3,5) and [8,10).
     */
    @Override
    public void suggestNames(String[] names) {
        StringBuilder content = new StringBuilder(getString(R.string.suggest_use));
        int len = names.length;
        int[] startPos = new int[len];
        int[] endPos = new int[len];
        for (int i = 0; i < len; i++) {
            startPos[i] = content.length();
            endPos[i] = startPos[i] + names[i].length();

            content.append(names[i]).append(" 、 ");
        }

        // Removes the 、 of the trailing separator so that no mark follows the last name; the
        // spaces around it stay.
        content.delete(content.length() - 2, content.length() - 1);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        for (int i = 0; i < len; i++) {
            ssb.setSpan(new SuggestNameURLSpan(mEtUsername, names[i], new SuggestNameURLSpan.OnSuggestNameURLSpanClickedListener() {
                @Override
                public void onSuggestNameURLSpanClick(View v) {
                }

            }), startPos[i], endPos[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvSuggestUsername.setText(ssb);
        // LinkMovementMethod is required for the spans to receive clicks.
        mTvSuggestUsername.setMovementMethod(LinkMovementMethod.getInstance());
        mTvSuggestUsername.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a plain message from a string resource in the suggestion area; it is used when no
     * suggested names come back.
     */
    @Override
    public void suggestTextView(int textId) {
        mTvSuggestUsername.setVisibility(View.VISIBLE);
        mTvSuggestUsername.setText(textId);
    }

    /**
     * Hides the tip under the avatar and reloads the logged-in user's avatar.
     */
    @Override
    public void updateAvatarImage() {
        mTvTips.setVisibility(View.GONE);
        AvatarImageUtils.showBigAvatar(this, mImageAvatar, LoginUserManager.getLoginedUserId(configuration), null, true);
    }
}
