/*
 * Hosts the login guide and login fragments in one container, view_main, and switches between
 * them. onCreate builds one DataManager, reuses whichever fragment the fragment manager restored,
 * creates the other, and attaches a presenter to each. curState records which fragment is shown;
 * changeLoginState and onBackPressed keep it in step with the container, so pressing back on the
 * login form returns to the guide instead of leaving the activity.
 */
package cn.ralvonex.light.mvp.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import cn.ralvonex.light.R;
import cn.ralvonex.light.mvp.base.contract.login.LoginContract;
import cn.ralvonex.light.mvp.base.contract.login.LoginGuideContract;
import cn.ralvonex.light.mvp.model.DataManager;
import cn.ralvonex.light.mvp.model.db.DBHelperImpl;
import cn.ralvonex.light.mvp.model.http.HttpHelperImpl;
import cn.ralvonex.light.mvp.presenter.login.LoginGuidePresenter;
import cn.ralvonex.light.mvp.presenter.login.LoginPresenter;

public class LoginActivity2 extends AppCompatActivity {

    public static final int STATE_GUIDE = 0;
    public static final int STATE_LOGIN = 1;

    /**
     * Starts as the guide; onCreate changes it when the restored fragment is a LoginFragment.
     */
    private int curState = STATE_GUIDE;

    private LoginGuideContract.Presenter loginGuidePresenter;

    private LoginContract.Presenter loginPresenter;

    private LoginFragment loginFragment;

    private LoginGuideFragment loginGuideFragment;

    private void initDefaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.view_main, loginGuideFragment);
        transaction.commit();
        curState = STATE_GUIDE;
    }

    public void changeLoginState(int state){
        // Returning early avoids committing a replace of the fragment already on screen.
        if(curState == state){
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (state){
            case STATE_GUIDE:
                transaction.replace(R.id.view_main, loginGuideFragment);
                break;
            case STATE_LOGIN:
                transaction.replace(R.id.view_main, loginFragment);
                break;
        }
        curState = state;
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back from the login form swaps the guide in; only from the guide does back reach the
        // default handling.
        if(curState == STATE_LOGIN){
            changeLoginState(STATE_GUIDE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Being protected, it can be overridden by a subclass; both helpers receive this activity as
     * their context.
     */
    protected DataManager createDataManager() {
        return new DataManager(new DBHelperImpl(this), new HttpHelperImpl(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main2);
        DataManager dataManager = createDataManager();
        // After recreation the fragment manager re-adds the previous fragment. Looking it up here
        // keeps each presenter attached to the instance actually on screen, not to a new copy that
        // is never shown.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.view_main);
        loginGuideFragment = restored instanceof LoginGuideFragment
                ? (LoginGuideFragment) restored : LoginGuideFragment.newInstance();
        // Each presenter constructor calls setPresenter on its fragment, so both fragments are
        // wired before either is shown. Both presenters share one DataManager.
        loginGuidePresenter = new LoginGuidePresenter(loginGuideFragment, dataManager);
        loginFragment = restored instanceof LoginFragment
                ? (LoginFragment) restored : LoginFragment.newInstance();
        loginPresenter = new LoginPresenter(loginFragment, dataManager);
        // A restored login form is already in place, so only curState needs updating. Only a fresh
        // start, with nothing restored, commits the guide; a restored guide already matches the
        // default curState.
        if (restored instanceof LoginFragment) {
            curState = STATE_LOGIN;
        } else if (restored == null) {
            initDefaultFragment();
        }
    }
}
