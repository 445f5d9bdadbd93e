/*
 * A wrapper around an Android Dialog that shows rules, five level avatar slots and a buy entry.
 * builder() inflates the views and creates the dialog, so it must run before setCancelable,
 * setCanceledOnTouchOutside, setCurUserLevel or show, which all use what it creates. The object is
 * its own click listener: the close icon dismisses the dialog, while the buy entry opens a web
 * page and then dismisses.
 */
package cn.ralvonex.light.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.ContextUtils;

public class ZanRuleDialog implements View.OnClickListener {

    private final Context mContext;
    private Dialog mDialog;
    private ImageView mIvClose;
    private View mBuyZuanV;
    private RoundedImageView mIvLevel1;
    private RoundedImageView mIvLevel2;
    private RoundedImageView mIvLevel3;
    private RoundedImageView mIvLevel4;
    private RoundedImageView mIvLevel5;

    public ZanRuleDialog(Context context) {
        mContext = context;
    }

    /**
     * This opens a fixed address in the app's web activity through ActivityBuilder, in WEB mode.
     */
    private void gotoBuyZuan() {
        String url = "http://pay.example/z/m/zuanBuy.do";
        ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.WEB);
    }

    public ZanRuleDialog builder() {
        // The view is inflated with no parent, so its minimum size below is set by hand instead of
        // through layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.zan_rule_dialog, null);
        // The 280 by 320 dp minimum is converted to pixels with ContextUtils.dip2px.
        view.setMinimumWidth(ContextUtils.dip2px(mContext, 280));
        view.setMinimumHeight(ContextUtils.dip2px(mContext, 320));
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);

        mIvLevel1 = (RoundedImageView) view.findViewById(R.id.level1_image);
        mIvLevel2 = (RoundedImageView) view.findViewById(R.id.level2_image);
        mIvLevel3 = (RoundedImageView) view.findViewById(R.id.level3_image);
        mIvLevel4 = (RoundedImageView) view.findViewById(R.id.level4_image);
        mIvLevel5 = (RoundedImageView) view.findViewById(R.id.level5_image);
        mBuyZuanV = view.findViewById(R.id.buy_zuan);
        mIvClose.setOnClickListener(this);
        mBuyZuanV.setOnClickListener(this);

        mDialog = new Dialog(mContext, R.style.dialog_activity_style);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            // The window is centered, and the same 280 by 320 dp size is written into the
            // attributes object obtained from it.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width = ContextUtils.dip2px(mContext, 280);
            lp.height = ContextUtils.dip2px(mContext, 320);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both clickable views, so the clicked view's id picks the action;
        // other ids do nothing.
        int id = v.getId();
        if (id == R.id.buy_zuan) {
            // The web page is started before the dialog is dismissed.
            gotoBuyZuan();
            mDialog.dismiss();
        } else if (id == R.id.iv_close) {
            mDialog.dismiss();
        }
    }

    public ZanRuleDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }


    public ZanRuleDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }


    /**
     * Levels 1 to 5 reveal the matching slot and load the user's avatar into it; any other value,
     * such as 0 or 7, falls back to slot 1. No slot is hidden here, so a later call with a
     * different level leaves the earlier slot visible. The user is dereferenced in every branch.
     */
    public void setCurUserLevel(int level, User user) {
        switch (level) {
            case 1:
                mIvLevel1.setVisibility(View.VISIBLE);
                AvatarImageUtils.showAvatar(mContext, mIvLevel1, user.getLoginId(), true);
                break;
            case 2:
                mIvLevel2.setVisibility(View.VISIBLE);
                AvatarImageUtils.showAvatar(mContext, mIvLevel2, user.getLoginId(), true);
                break;
            case 3:
                mIvLevel3.setVisibility(View.VISIBLE);
                AvatarImageUtils.showAvatar(mContext, mIvLevel3, user.getLoginId(), true);
                break;

            case 4:
                mIvLevel4.setVisibility(View.VISIBLE);
                AvatarImageUtils.showAvatar(mContext, mIvLevel4, user.getLoginId(), true);
                break;

            case 5:
                mIvLevel5.setVisibility(View.VISIBLE);
                AvatarImageUtils.showAvatar(mContext, mIvLevel5, user.getLoginId(), true);
                break;
            default:
                mIvLevel1.setVisibility(View.VISIBLE);
                AvatarImageUtils.showAvatar(mContext, mIvLevel1, user.getLoginId(), true);
                break;
        }
    }

    /**
     * The dialog must already exist, so builder() has to be called first.
     */
    public void show() {
        mDialog.show();
    }

}
