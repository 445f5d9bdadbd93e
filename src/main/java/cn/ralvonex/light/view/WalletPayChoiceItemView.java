/*
 * A row view for one payment option. The constructors inflate a layout into this LinearLayout and
 * cache its child views. bindView then maps a PayChoiceItem's pay type to an icon, a title and an
 * optional subtitle, shows the check mark when the item is chosen, and applies the divider style.
 * Callers can also toggle the separator with showDivider and dismissDivider, or swap the check
 * drawable with setCheckView.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.WalletPayChoiceAdapter;
import cn.ralvonex.light.util.StyleUtils;

public class WalletPayChoiceItemView extends LinearLayout {

    private Context mContext;
    private ImageView img;
    private TextView tvPayChoice;
    private TextView tvSubPayChoice;
    private TextView tvCheck;
    private View divider;

    public WalletPayChoiceItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public WalletPayChoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly to this view, so
        // lookups through view or through this find the same children, as the divider lookup below
        // relies on.
        View view = LayoutInflater.from(mContext).inflate(R.layout.wallet_paychoice_item, this);
        img = (ImageView) view.findViewById(R.id.img);
        tvSubPayChoice = (TextView) view.findViewById(R.id.tv_subpaychoice);
        tvPayChoice = (TextView) view.findViewById(R.id.tv_paychoice);
        tvCheck = (TextView) view.findViewById(R.id.tv_check);
        // Both titles get the theme's main color once, at construction; bindView does not set it
        // again.
        tvPayChoice.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        tvSubPayChoice.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        divider = findViewById(R.id.divider);
    }

    /**
     * Each known pay type sets the subtitle's visibility itself, so rebinding to another item does
     * not keep an earlier item's subtitle. The default branch leaves the icon, the title and the
     * subtitle unchanged.
     */
    public void bindView(WalletPayChoiceAdapter.PayChoiceItem payChoiceItem) {

        switch (payChoiceItem.getPayType()) {
            case ALIPAY:
                setImgRes(R.drawable.wallet_payment_zhifubao_icon);
                setTitle(R.string.wallet_payment_zhifubao_note);

                tvSubPayChoice.setVisibility(View.GONE);

                break;
            case WECHATPAY:

                setImgRes(R.drawable.wallet_payment_wechat_icon);
                setTitle(R.string.wallet_payment_wechat_note);

                tvSubPayChoice.setVisibility(View.GONE);

                break;
            case UNIPAY:

                setImgRes(R.drawable.wallet_payment_unipay_icon);
                setTitle(R.string.wallet_payment_unipay_note);

                tvSubPayChoice.setVisibility(View.GONE);

                break;
            case BALANCEPAY:

                // Balance pay reuses the UNIPAY icon; only the title differs.
                setImgRes(R.drawable.wallet_payment_unipay_icon);
                setTitle(R.string.wallet_payment_balancepay_note);

                tvSubPayChoice.setVisibility(View.GONE);

                // The tip appears only when the balance is strictly below the amount. For example,
                // a balance of 50 against a payment of 80 shows it, while 80 against 80 keeps it
                // hidden.
                if(payChoiceItem.getBalance()<payChoiceItem.getPayNum()){
                    setSubTitle(R.string.reward_notenoughtip);
                    tvSubPayChoice.setVisibility(View.VISIBLE);
                }

                break;

            case TMALL:
                setImgRes(R.drawable.wallet_payment_tmall_icon);
                setTitle(R.string.wallet_payment_tmall_note);
                setSubTitle(R.string.wallet_payment_tmall_subtitle);

                tvSubPayChoice.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }

        if(payChoiceItem.getIsChosen()){
            tvCheck.setVisibility(View.VISIBLE);
        }else{
            tvCheck.setVisibility(View.GONE);
        }
        // The divider style is read from StyleUtils again on every bind.
        divider.setBackgroundResource(StyleUtils.getListDivRes(mContext));
    }

    /**
     * The icon is set as the background drawable, not as the image source.
     */
    private void setImgRes(int id) {
        img.setBackgroundResource(id);
    }


    private void setSubTitle(int id) {
        tvSubPayChoice.setText(id);
    }

    private void setTitle(int id) {
        tvPayChoice.setText(id);
    }

    public void dismissDivider(){
        divider.setVisibility(View.GONE);
    }
    public void showDivider(){
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * This replaces only the check mark's drawable; its visibility is still decided by bindView.
     */
    public void setCheckView(int id) {
        tvCheck.setBackgroundResource(id);
    }
}
