/*
 * Presenter for the login guide screen: each of the three button clicks becomes one navigation
 * call on its view, with no checks and no state of its own.
 */
package cn.ralvonex.light.mvp.presenter.login;

import cn.ralvonex.light.mvp.base.contract.login.LoginGuideContract;
import cn.ralvonex.light.mvp.model.DataManager;

public class LoginGuidePresenter implements LoginGuideContract.Presenter {

    private DataManager dataManager;

    private LoginGuideContract.View view;

    public LoginGuidePresenter(LoginGuideContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        // Registers itself with the view during construction, so the view must be able to accept
        // setPresenter before it is shown.
        view.setPresenter(this);
    }

    @Override
    public void onLoginClick() {
        view.gotoLogin();
    }

    @Override
    public void onRegistClick() {
        view.gotoRegister();
    }

    @Override
    public void onVisitorClick() {
        view.gotoMain();
    }

    @Override
    public void start() {

    }

    @Override
    public void destory() {

    }
}
