/*
 * Pairs a passive view and a presenter for the login screen. The presenter receives user events
 * such as clicks, focus changes and text edits. It drives the view through navigation, field text,
 * delete-button visibility, the account container and the history-user toggle. The view also
 * answers queries back to the presenter, such as the current field text, focus and container
 * height.
 */
package cn.ralvonex.light.mvp.base.contract.login;

import cn.ralvonex.light.mvp.base.BasePresenter;
import cn.ralvonex.light.mvp.base.BaseView;

public interface LoginContract {

    interface View extends BaseView<Presenter> {
        void showMain();
        void showRegister();
        void showLoginGuide();
        void toggleDrawer();//切换登录页面
        /**
         * Lets the presenter read the container's height from the view instead of measuring the
         * layout itself.
         */
        int getAccountContainerHeight();
        void changeThirdLoginModuleState(boolean enable);
        void setUserNameText(String userName);
        String getUserNameText();
        void setPasswordText(String pwd);
        String getPasswordText();
        void setUserNameDelBtnVisibility(int visibility);
        void setPassWordDelBtnVisibility(int visibility);
        boolean isUserNameTextFocused();
        boolean isPasswordTextFocused();
        void closeAccountContainer();
        void openAccountContainer();
        void setExpandHistoryUserVisibility(int visibility);
    }

    interface Presenter extends BasePresenter {
        void onLoginClick();//当用户点击登录按纽
        void onRegistClick();//点击注册按纽
        void onBackClick();
        void onDrawerLayoutOpen();
        void onDrawerLayoutClose();
        void onUserNameDelBtnClick();//清空用户名栏
        void onPasswordDelBtnClick();//清空密码栏
        void onThirdTopContainerClick();//点击隐藏或显示第三方登录界面
        void onUserNameTextFocusChanged(boolean zoomIn);
        void onPasswordTextFocusChanged(boolean zoomIn);
        /**
         * Receives the field's text after each edit, so the presenter can react, for example by
         * setting the delete button's visibility.
         */
        void afterUserNameTextChanged(String userName);
        void afterPasswordTextChanged(String password);
        void login();
        void initLoginAccount();//初始化用户名密码
    }
}
