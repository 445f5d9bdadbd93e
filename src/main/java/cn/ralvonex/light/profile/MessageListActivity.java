package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.fragment.MessageListFragment;
import cn.ralvonex.light.ui.FragmentActivityBase;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

/**
 * 消息列表Activity
 */
public class MessageListActivity extends FragmentActivityBase {

    private MessageListFragment mMessageListFragment;

    /**
     * 清除站短
     */
    private void clearZhanduan() {
        // Runs on a background thread started in onCreate. It clears the unread flag of the
        // logged-in user's "zhanduan" entry, writing only when the flag was set.
        ConfigurationEx configuration = ApplicationController.getConfiguration(this);
        NewMicrobbsBo microbbsBo = NewMicobbsDBDataManager.queryItem(this, "zhanduan", LoginUserManager.getLoginedUserId(configuration));
        if (microbbsBo != null && microbbsBo.isUnreadFlag()) {
            microbbsBo.setUnreadFlag(false);
            NewMicobbsDBDataManager.insertOrUpdate(this, microbbsBo, LoginUserManager.getLoginUser(configuration));
        }
        // Posted every time, even when nothing changed, so EventBus subscribers recount messages.
        MessageCountBo messageCountBo = new MessageCountBo();
        EventBus.getDefault().post(messageCountBo);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment created in onCreate.
        mMessageListFragment.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MessageCountBo messageCountBo = (MessageCountBo) getIntent().getSerializableExtra("constant_data");
        int type = getIntent().getIntExtra("SHOW_LIST_TYPE", 0);
        // Type 1 only adds a statistics event; the type is also passed to the fragment.
        if (type == 1) {
            UserEventStatistics.stateMyEvent(MessageListActivity.this, R.string.stat_my_strange_list);
        }

        mMessageListFragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("constant_data", messageCountBo);
        bundle.putInt("SHOW_LIST_TYPE", type);
        bundle.putBoolean("IS_SHOW_UPBAR", true);
        // Must precede the transaction so R.id.content exists when the fragment is added.
        setContentView(R.layout.activity_frame_layout);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        mMessageListFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, mMessageListFragment);
        transaction.commit();
        onNightModeChanged();
        new Thread(new Runnable() {

            @Override
            public void run() {
                clearZhanduan();
            }
        }).start();
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        onNightModeChangedCoverView();
    }
}
