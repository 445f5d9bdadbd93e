/*
 * Shows the outcome of a finished reward: the receiver's avatar, two highlighted text lines and a
 * title, all built from the launch intent's extras. The user id comes from the int extra
 * constant_data, defaulting to 0. The texts come from the prop_num, prop_name, prop_unit and
 * from_draft string extras. The action bar's home and up controls are turned off and the back key
 * does nothing. That leaves the OK button, which sets RESULT_OK and finishes, as the way back to
 * the caller.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;

public class RewardSuccessActivity extends ActionBarCenterTitleActivityBase {

    private void setRewardText(Intent intent) {
        // 设置文字
        String propNum = intent.getStringExtra("prop_num");
        String propName = intent.getStringExtra("prop_name");
        String propUnit = intent.getStringExtra("prop_unit");
        String draftUser = intent.getStringExtra("from_draft");

        // 设置打赏文字
        TextView tv = (TextView) findViewById(R.id.text1);
        // The first line highlights the from_draft name inside the reward_success_note1 text,
        // using the username color and the highlight text size.
        String text = getString(R.string.reward_success_note1, draftUser);
        WidgetUtils.setTextInDeffrientColorsAndTextSize(
                this, new String[]{draftUser},
                text,
                new int[]{R.color.username},
                new int[]{R.dimen.reward_success_hilight_textsize},
                new int[]{3},
                tv);

        // 设置打赏文字
        tv = (TextView) findViewById(R.id.text2);
        // The second line joins number, unit and name with no separators. For example, prop_num
        // "3" comes first, followed directly by the unit and the prop name. Only the leading
        // number is highlighted, in the reward button color.
        text = propNum + propUnit + propName;
        WidgetUtils.setTextInDeffrientColorsAndTextSize(
                this, new String[]{propNum},
                text,
                new int[]{R.color.reward_button_color},
                new int[]{R.dimen.reward_success_hilight_textsize},
                new int[]{0},
                tv);

        // 设置标题
        text = getString(R.string.reward_success_title, draftUser);
        // The action bar title also names the from_draft user, through reward_success_title.
        actionBarTitleTv.setText(text);
    }

    private void setUserAvatar(Intent intent) {
        // 设置头像
        ImageView iv = (ImageView) findViewById(R.id.img);
        // A missing extra gives id 0, which is still passed to showBigAvatar.
        int userId = intent.getIntExtra("constant_data", 0);
        RewardHelper.showBigAvatar(this, iv, userId);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Home, up and the home button are all disabled, so the action bar offers no way back.
        ActionBar rightBar = getSupportActionBar();
        rightBar.setDisplayHomeAsUpEnabled(false);
        rightBar.setDisplayShowHomeEnabled(false);
        rightBar.setHomeButtonEnabled(false);
    }

    /**
     * Without this override, the back key would close the screen with the default canceled result
     * instead of RESULT_OK.
     */
    @Override
    public void onBackPressed() {//禁止使用返回键

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardsuccess_root);

        Intent intent = getIntent();

        // 设置头像
        setUserAvatar(intent);
        // 设置文字
        setRewardText(intent);

        // 确定按钮
        Button buttonOk = (Button) findViewById(R.id.submit);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports success to the caller before closing.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Applied once at startup so the first layout matches the current mode.
        onNightModeChanged();

        // 统计打赏成功界面
        RewardHelper.statRewardOperationNoPostfix(this, R.string.stat_reward_event_screen_rewardsuccess);
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        // Re-applies the root and item1 backgrounds, and the main text color for both lines, each
        // time the mode changes.
        WidgetUtils.setBackgroudResources(this, new int[]{R.id.root},
                StyleUtils.getColorOrDrawable(this, R.color.application_bg_night, R.color.reward_normal_bg));
        WidgetUtils.setBackgroudResources(this, new int[]{R.id.item1},
                StyleUtils.getColorOrDrawable(this, R.color.application_bg_night, R.color.white));
        int color = StyleUtils.getMainColorRes(this);
        WidgetUtils.setTextColor(this, new int[]{R.id.text1, R.id.text2}, color);
    }
}
