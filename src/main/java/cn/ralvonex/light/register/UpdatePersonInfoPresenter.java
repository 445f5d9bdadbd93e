/*
 * Validates a chosen username and submits it through UpdateUserNameCase on the shared
 * UseCaseHandler, reporting each outcome back to the PersonInfoView. Type 3 selects separate
 * statistics events and an alternate back dialog, and after a successful rename it goes to the
 * password page instead of finishing. Both use-case callbacks first dismiss the loading shown
 * before the request.
 */
package cn.ralvonex.light.register;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.usecase.UpdateUserNameCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.util.ContextUtils;

/**
 * 个人信息保存
 */

public class UpdatePersonInfoPresenter {
    /**
     * Application context, used for statistics, the network check and the success toast.
     */
    private Context mApplicationContext;
    private RegisterContract.PersonInfoView mView;
    private UpdateUserNameCase updateUserNameCase;
    private UseCaseHandler mUseCaseHandler;
    /**
     * Entry type from the screen; the value 3 selects the third-party-login branches throughout.
     */
    private int type;

    public UpdatePersonInfoPresenter(Context applicationContext, RegisterContract.PersonInfoView view, int type) {
        mApplicationContext = applicationContext;
        mView = view;
        this.type = type;
        mUseCaseHandler = UseCaseHandler.getInstance();
        updateUserNameCase = new UpdateUserNameCase(applicationContext);
    }

    public void goEditAvatraPage() {
        if (this.type == 3) {
            UserEventStatistics.stateAccountEvent(mApplicationContext, R.string.stat_sso_update_avatar);
        } else {
            UserEventStatistics.stateAccountEvent(mApplicationContext, R.string.stat_register_update_avatar);
        }
        mView.goEditAvatarPage();
    }


    public void onAvatarImageRefresh() {
        mView.updateAvatarImage();
    }

    public void onBack() {
        if (this.type == 3) {
            mView.onSSOBack();
            // 统计
            UserEventStatistics.stateAccountEvent(mApplicationContext, R.string.stat_sso_update_cancel);
        } else {
            mView.onBack();
        }
    }


    /**
     * isEmpty is true only for null or zero length, so a name made only of spaces still enables
     * the button; submit checks the rest.
     */
    public void refreshSubmitButtonStatus(String username) {
        mView.changeSubmitButtonStatus(!TextUtils.isEmpty(username));
    }

    /**
     * 提交用户名
     */
    public void submit(User user, String username) {

        // Statistics are recorded before validation, so rejected taps are counted too.
        if (this.type == 3) {
            UserEventStatistics.stateAccountEvent(mApplicationContext, R.string.stat_sso_update_username);
        } else {
            UserEventStatistics.stateAccountEvent(mApplicationContext, R.string.stat_register_update_username);
        }
        if (TextUtils.isEmpty(username)) {
            mView.showErrorMessage(R.string.check_username_empty);
            return;
        }
        // Length is counted in single-byte units: each character outside \x00-\xff becomes two
        // asterisks before counting. Example: eight Chinese characters count as 16 and pass, while
        // nine count as 18 and are rejected.
        String newName = username.replaceAll("[^\\x00-\\xff]", "**");
        if (newName.length() > 16) {
            mView.showErrorMessage(R.string.check_username_len);
            return;
        }


        // Every part of the pattern is optional, so replaceAll strips any mix of CJK ideographs,
        // ASCII letters, digits, underscores and whitespace. Anything left over, such as the "-"
        // in "a-b", rejects the name.
        String reg = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*_*\\s*";
        if (username.replaceAll(reg, "").length() != 0) {
            mView.showErrorMessage(R.string.check_username_content);
            return;
        }

        // Checked last, so the loading dialog appears only for a request that will actually be
        // sent.
        if (!ContextUtils.checkNetworkConnection(mApplicationContext)) {
            mView.showErrorMessage(R.string.no_net_work);
            return;
        }

        mView.showPageLoading();
        UpdateUserNameCase.RequestValues requestValues = new UpdateUserNameCase.RequestValues();
        requestValues.setCurrentUser(user);
        // The old name comes from the user object, and the new name is the raw text rather than
        // the asterisk-padded copy used for length.
        requestValues.setOldUserName(user.getUserName());
        requestValues.setNewUserName(username);

        mUseCaseHandler.execute(updateUserNameCase, requestValues, new UseCase.UseCaseCallback<UpdateUserNameCase.ResponseValue>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                mView.dismissPageLoading();
                // An empty server message falls back to a string resource mapped from the error
                // code.
                if (TextUtils.isEmpty(errorMsg)) {
                    mView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
                } else {
                    mView.showErrorMessage(errorMsg);
                }
            }

            @Override
            public void onSuccess(UpdateUserNameCase.ResponseValue value) {
                mView.dismissPageLoading();
                // Code 1 shows the server message. Its comma-separated string, e.g. "a1,a2",
                // becomes clickable suggestions; when that string is absent, the usernameisreged
                // text is shown instead.
                if (value.getCode() == 1) {
                    mView.showErrorMessage(value.getMessage());
                    // 检索用户名返回的提示，以及提示用户名
                    if (value.getSimpleStringParse() != null
                            && !TextUtils.isEmpty(value.getSimpleStringParse().getSimpleStr())) {
                        String[] suggestNames = value.getSimpleStringParse().getSimpleStr().split(",");
                        mView.suggestNames(suggestNames);
                    } else {
                        mView.suggestTextView(R.string.usernameisreged);
                    }
                } else if (value.getCode() == 2) { // 提示用户修改用户名成功
                    // Code 2 is success: a message plus a centered custom toast inflated from
                    // toast_tip with the application context. Any other code only dismisses the
                    // loading.
                    mView.showMessage(R.string.change_username_success);
                    LayoutInflater inflater = (LayoutInflater) mApplicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.toast_tip, null);
                    TextView message = (TextView) view.findViewById(R.id.message);
                    ImageView drawable = (ImageView) view.findViewById(R.id.id_toast_drawable);
                    message.setText(R.string.complete);
                    drawable.setImageResource(R.drawable.toast_complete);
                    Toast toast = new Toast(mApplicationContext);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    // After success, type 3 goes on to set a password, and other types finish the
                    // flow.
                    if (UpdatePersonInfoPresenter.this.type == 3) {// type==3就是第三方授权登录的时候需要设置密码
                        mView.goPwdSetPage();
                    } else {
                        mView.complete();
                    }
                }
            }
        });
    }
}
