/*
 * Shows a RewardWindowView as its whole content, anchored to the bottom of the window and built
 * from the entity, reward type and amount in the launching intent. The view reports clicks and its
 * own finishing through OnRewardListener. Every activity this one starts for a result gets the
 * reward type and entry extras added, and results 1011 and 1012 either return data to the caller
 * or refresh the view.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WalletHelper;

/**
 * 打赏对话框的Activity
 */
public class RewardDialogActivity extends ActivityBase implements RewardWindowView.OnRewardListener {
    private static final String TAG = RewardDialogActivity.class.getSimpleName();
    private RewardWindowView rewardView;
    private String rewardType;
    private String rewardEntry;
    /**
     * From the distract_issue extra, or -1 when that extra is absent; passed to the view.
     */
    private int mReward;

    private void onClickWallet() {
        UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet);
        Intent intent = new Intent(this, WalletActivity.class);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Result 1011 hands the returned intent back to this
        // activity's caller, with the view's reply text added under constant_data when it is
        // non-empty, and then closes. Result 1012 keeps the dialog open and has the view reload.
        if (resultCode == RESULT_OK) {
            if (1011 == requestCode) {
                String content = rewardView.getReplyContent();
                if (!TextUtils.isEmpty(content)) {
                    data.putExtra("constant_data", content);
                }
                setResult(RESULT_OK, data);
                finish();
            }
            if (1012 == requestCode) {
                rewardView.loadTianyabeiAndShangjin();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard after the back press and plays the same exit animation.
        super.onBackPressed();
        rewardView.hideInputMethod();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onClick(int itemId) {
        if (itemId == R.id.iv_close) {
            rewardView.hideInputMethod();
            finish();
        } else if (itemId == R.id.ly_price) {
            onClickWallet();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        Entity entity = (Entity) intent.getSerializableExtra("constant_data");
        rewardType = intent.getStringExtra("reward_type");
        rewardEntry = intent.getStringExtra("reward_entry");
        mReward = intent.getIntExtra("distract_issue", -1);

        //statistic
        RewardHelper.statRewardOperationNoPostfix(this, R.string.stat_reward_setting_view);

        String zhanduanType = getString(R.string.stat_reward_type_zhanduan);
        // The last argument is true only when the reward type equals the stat_reward_type_zhanduan
        // string.
        rewardView = new RewardWindowView(this, entity, this, mReward, zhanduanType.equals(rewardType));
        setContentView(rewardView);
        getWindow().setGravity(Gravity.BOTTOM);
        rewardView.onNightModeChanged();
        WalletHelper.getInstance().getWalletUserInfo(this, ApplicationController.getConfiguration(this));

    }

    @Override
    public void onFinish() {
        rewardView.unregisterEventBus();
        finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!TextUtils.isEmpty(rewardType)) {
            intent.putExtra("reward_type", rewardType);
        }
        if (!TextUtils.isEmpty(rewardEntry)) {
            intent.putExtra("reward_entry", rewardEntry);
        }
        super.startActivityForResult(intent, requestCode);
    }
}
