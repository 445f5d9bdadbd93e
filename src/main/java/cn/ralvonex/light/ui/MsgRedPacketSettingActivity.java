/*
 * Sets up the red-packet screen for a one-to-one message by reusing the parent's setup and then
 * changing the recipient label, the note and the amount rules. The count is fixed at one, the
 * amount is capped by hbMsgSingleLimit, and closing opens the message screen for the same user.
 */
package cn.ralvonex.light.ui;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.WidgetUtils;

public class MsgRedPacketSettingActivity extends LiveRedPacketSettingActivity {

    @Override
    protected void init() {
        super.init();
        // Runs after super.init() so the parent's setup comes first; the label reads "发给" followed
        // by the recipient's user name.
        WidgetUtils.setTextForTextView(this, null, R.id.to_tv, "发给" + toUser.getUserName());
        // The count row is hidden because getRedPacketNumber always returns 1 here.
        WidgetUtils.setGone(this, R.id.red_num_layout);
        WidgetUtils.setTextForTextView(this, null, R.id.red_note, R.string.red_note_msg);

    }

    @Override
    protected void requestFocus() {
        requestFocus(redPriceEdit);
    }

    @Override
    protected void close(double price) {
        // The price is not used; the screen goes back to the message screen for the same recipient
        // and then finishes itself.
        ActivityBuilder.showIssueMessageActivity(this, toUser.getLoginId(), toUser.getUserName(), -1);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liveredpacket_setting_root;
    }

    @Override
    protected boolean isLive() {
        return false;
    }

    @Override
    protected int getRedPacketNumber() {
        return 1;
    }

    @Override
    protected int getDiamondLimited() {
        return hbMsgSingleLimit;
    }

    @Override
    protected int getPriceLengthLimited() {
        // Caps the typed length at the digit count of the limit, e.g. a limit of 500 gives 3
        // characters.
        return String.valueOf(hbMsgSingleLimit).length();
    }

    @Override
    protected String getDiamondPriceError1Str(double price) {
        // The price argument is ignored and a fixed message is always returned.
        return getString(R.string.red_price_diamond_limit_error_msg);
    }
}
