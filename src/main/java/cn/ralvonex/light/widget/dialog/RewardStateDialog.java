/*
 * Reward message dialog preset with the reward_state_tip string and a single OK button, set in the
 * inherited fields after the parent constructor.
 */
package cn.ralvonex.light.widget.dialog;

import android.app.Activity;

import cn.ralvonex.light.R;

/**
 * 问答帖第一次进入、帖子没有悬赏时弹出的悬赏说明框，只有确定按钮。
 */
public class RewardStateDialog extends RewardMessageDialog {

    public RewardStateDialog(Activity activity) {
        super(activity);
        message = activity.getString(R.string.reward_state_tip);
        onlyOkButton = true;
    }
}
