/*
 * A payment-status panel built as a LinearLayout rather than a Dialog. It shows a progress bar
 * while a payment runs, then a result row with an icon and a message. initView picks a night or
 * day background from the user configuration and styles the title and divider. onProgress,
 * onSuccess and both onFailed overloads switch between the progress bar and the result row. The
 * caller supplies the close button's listener.
 */
package cn.ralvonex.light.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

public class WalletPayProgressDialog extends LinearLayout {

    private ProgressBar progress;
    private TextView tip;
    private LinearLayout tipView;
    private Context context;
    private TextView title;
    private View divider;
    private ImageView tipImg;
    private ImageView btnClose;

    public WalletPayProgressDialog(Context context){
        // This delegates with null attributes, so both constructors reach initView exactly once.
        this(context,null);
    }
    public WalletPayProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.wallet_progress_dialog, this);
        // The configuration is cast to RalvonexUserConfiguration; true selects the night
        // background, false the day one.
        boolean dayOrNight = ((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context)).isNightMode();
        if (dayOrNight) {
            view.setBackgroundResource(R.drawable.ralvonex_dialog_bg_night);
        }else{
            view.setBackgroundResource(R.drawable.ralvonex_dialog_bg_day);
        }

        title = (TextView)view.findViewById(R.id.title);
        title.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        tip = (TextView) view.findViewById(R.id.tv_tip);

        tipImg =  (ImageView) view.findViewById(R.id.img_tip);
        progress = (ProgressBar) view.findViewById(R.id.progress);

        tipView = (LinearLayout) view.findViewById(R.id.tip_layout);
        btnClose = (ImageView) view.findViewById(R.id.close);
        divider = findViewById(R.id.divider);
        divider.setBackgroundResource(StyleUtils.getListDivRes(context));
    }


    public void onSuccess(){

        progress.setVisibility(GONE);
        tipView.setVisibility(VISIBLE);
        tipImg.setBackgroundResource(R.drawable.icon_pay_success);
        tip.setText(R.string.wallet_payment_success);
        // Only the success path sets the tip color.
        tip.setTextColor(getResources().getColor(R.color.tyb_pay_success));

        // The icon turns about its vertical axis from -90 to 0 degrees over 800 ms, starting
        // edge-on and ending face-on.
        ObjectAnimator anim = ObjectAnimator.ofFloat(tipImg, "rotationY", -90f, 0f);
        anim.setDuration(800);
        anim.start();
    }

    public void onFailed(){
        progress.setVisibility(GONE);
        tipView.setVisibility(VISIBLE);
        tipImg.setBackgroundResource(R.drawable.icon_pay_fail);
        // The message is a fixed literal here, and the text color is not changed, so the tip keeps
        // its current color.
        tip.setText("支付失败");

        ObjectAnimator anim = ObjectAnimator.ofFloat(tipImg, "rotationY", -90f, 0f);
        anim.setDuration(800);
        anim.start();
    }

    /**
     * The text argument is a string resource id, passed straight to setText.
     */
    public void onFailed(int text){
        progress.setVisibility(GONE);
        tipView.setVisibility(VISIBLE);
        tipImg.setBackgroundResource(R.drawable.icon_pay_fail);
        tip.setText(text);

        ObjectAnimator anim = ObjectAnimator.ofFloat(tipImg, "rotationY", -90f, 0f);
        anim.setDuration(800);
        anim.start();
    }

    /**
     * This shows the spinner again and hides the result row; the row's icon and text stay as set
     * until the next result call.
     */
    public void onProgress(){
        progress.setVisibility(VISIBLE);
        tipView.setVisibility(GONE);

    }

    public void setOnCloseButtonClickListener(OnClickListener listener){
        btnClose.setOnClickListener(listener);
    }
}
