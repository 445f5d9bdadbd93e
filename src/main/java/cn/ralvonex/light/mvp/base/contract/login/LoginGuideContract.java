/*
 * Contract for the login guide screen: the presenter handles login, register and visitor clicks,
 * and the view navigates to the matching screen.
 */
package cn.ralvonex.light.mvp.base.contract.login;

import cn.ralvonex.light.mvp.base.BasePresenter;
import cn.ralvonex.light.mvp.base.BaseView;

public interface LoginGuideContract {

    interface Presenter extends BasePresenter {
        void onLoginClick();
        void onRegistClick();
        void onVisitorClick();
    }

    interface View extends BaseView<Presenter> {
        void gotoMain();
        void gotoLogin();
        void gotoRegister();
    }
}
