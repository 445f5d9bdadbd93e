package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.QARemindFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.RemindConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.user.LoginUserManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 功能描述：问答提醒页面，进入时清除未读提醒数
 * <p/>
 */
public class QARemindActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener {
    private UpbarView mUpbarView;
    private View mMainView;
    private QARemindFragment fRemind;
    private Configuration mConfiguration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mConfiguration = ApplicationController.getConfiguration(this);
        setContentView(R.layout.activity_qa_remind);
        initialView();
        initFramgentList();
        // The unread count is cleared each time the page is created, as the class comment
        // describes.
        clearUnReadTask();
        // Runs after fRemind is assigned, so the fragment's night-mode update is not skipped.
        onNightModeChanged();
    }

    private void clearUnReadTask() {
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> e) throws Exception {
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                // Clears the remind count for type 20.
                e.onNext(RemindConnector.clearRemindCountByType(QARemindActivity.this, loginUser, 20));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                // 结果无需处理
            }
        });
    }

    private void initFramgentList() {
        fRemind = QARemindFragment.newInstance();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace rather than add, so only one fragment occupies R.id.content.
        transaction.replace(R.id.content, fRemind);
        transaction.commit();
    }

    @Override
    public void onUpbarButtonClick(View buttonView, int index, String buttonName) {
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
            // Only the left button, index 0, is handled, and it acts as back.
            super.onBackPressed();
        }
    }

    private void initialView() {
        this.mMainView = findViewById(R.id.main);
        this.mUpbarView = findViewById(R.id.top);
        // The right button is hidden on this page.
        this.mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);
        this.mUpbarView.setUpbarCallbackListener(this);
    }

    @Override
    public void onNightModeChanged() {
        this.mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        this.mUpbarView.onNightModeChanged();
        if (fRemind != null)
            fRemind.onNightModeChanged();
        onNightModeChangedCoverView();
    }


}
