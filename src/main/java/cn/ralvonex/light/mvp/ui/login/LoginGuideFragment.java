/*
 * Shows the login guide screen and forwards its register, login and visitor button taps to the
 * presenter. It also implements the navigation calls the presenter makes back into it. The click
 * listeners use the presenter field without a null check, so setPresenter must be called before
 * the user can tap. gotoMain passes the host activity's launch data to MainActivity and finishes
 * the host. gotoLogin requires the host to be a LoginActivity2.
 */
package cn.ralvonex.light.mvp.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.mvp.base.contract.login.LoginGuideContract;
import cn.ralvonex.light.ui.RegisterActivity;
import cn.ralvonex.util.UserEventStatistics;

public class LoginGuideFragment extends BaseFragment implements LoginGuideContract.View {
    private Button registerGuide;
    private Button loginGuide;
    private View vistiorsLogin;
    private LoginGuideContract.Presenter presenter;
    private View rootView;

    public static LoginGuideFragment newInstance() {
        return new LoginGuideFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container; the view is kept in rootView as well as returned.
        rootView = inflater.inflate(R.layout.fragment_login_guide, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerGuide = view.findViewById(R.id.register_guide);
        loginGuide = view.findViewById(R.id.login_guide);
        vistiorsLogin = view.findViewById(R.id.vistiors_login);

        // Each listener only delegates to the presenter; the presenter decides which goto method
        // to call back.
        registerGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRegistClick();
            }
        });

        loginGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLoginClick();
            }
        });

        vistiorsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onVisitorClick();
            }
        });


    }

    @Override
    public void setPresenter(LoginGuideContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void gotoMain() {
        // The visitor event is recorded before navigating, so it is logged even if starting
        // MainActivity fails.
        UserEventStatistics.stateAccountEvent(getContext(), R.string.stat_visitor);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Forwards the Uri the host activity was launched with, which may be null, so MainActivity
        // receives the same data.
        Uri data = getActivity().getIntent().getData();
        intent.setData(data);
        startActivity(intent);
        // Finishing the host keeps back navigation from returning to the guide after entering as a
        // visitor.
        getActivity().finish();
    }

    @Override
    public void gotoLogin() {
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // LoginActivity2.
        UserEventStatistics.stateAccountEvent(getContext(), R.string.stat_splash_login);
        ((LoginActivity2) getActivity()).changeLoginState(1);
    }

    @Override
    public void gotoRegister() {
        UserEventStatistics.stateAccountEvent(getContext(), R.string.stat_my_regist);
        // The host is not finished, so back from registration returns here.
        startActivity(new Intent(getActivity(), RegisterActivity.class));
    }

}
