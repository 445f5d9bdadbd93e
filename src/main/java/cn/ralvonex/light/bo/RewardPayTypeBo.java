/*
 * Describes one payment channel offered for a reward: its icon, title, optional subtitle resource
 * and sort order. getRewardPayTypeBo maps a RewardPayType to these values using Android resources
 * and records the channel type on the enum constant. compareTo sorts instances by ascending order,
 * so the first-order channels come ahead of the rest.
 */
package cn.ralvonex.light.bo;

import android.app.Activity;

import cn.ralvonex.light.R;

public class RewardPayTypeBo implements  Comparable<RewardPayTypeBo>{

    /**
     * TIANYABEI and TIANTASHANG share PAYTYPE_FIRST_ORDER (1); ALIPAY, WEIXINPAY and UNIPAY use 3,
     * 4 and 5.
     */
    private static final int ALIPAY_ORDER = 3;
    private static final int WEIXINPAY_ORDER = 4;
    public static final int UNIPAY_ORDER = 5;
    public static final int PAYTYPE_FIRST_ORDER = 1;

    private final int iconResId;
    private final int subTitleResId;
    private final RewardPayType payType;
    private String title;
    private int order;
    // 是否可用
    private boolean isAvailable;

    public enum RewardPayType {
        TIANYABEI, TIANTASHANG, ALIPAY, WEIXINPAY, UNIPAY;

        /**
         * Enum constants are single shared instances, so every holder of a constant sees this one
         * value; each getRewardPayTypeBo call overwrites it, and the last call wins.
         */
        private String channelType;

        public String getChannelType() {
            return channelType;
        }

        public void setChannelType(String channelType) {
            this.channelType = channelType;
        }
    }

    public RewardPayTypeBo(int iconResId, String title, int subTitleResId, int order, RewardPayType payType) {
        this.iconResId = iconResId;
        this.title = title;
        this.subTitleResId = subTitleResId;
        this.order = order;
        this.payType = payType;
        // New entries start available; setAvailable is the only way to turn one off.
        this.isAvailable = true;
    }


    /**
     * For ALIPAY, WEIXINPAY and UNIPAY the strPayType argument is replaced by a resource string,
     * so only TIANYABEI and TIANTASHANG keep the caller's title. The first two take their channel
     * type from a string resource, the other three from an integer resource turned into a String.
     */
    public static RewardPayTypeBo getRewardPayTypeBo(final Activity activity, RewardPayType payType, String strPayType) {
        int order;
        int iconResId;
        int subTitleResId;
        String channelType = null;
        // A null payType throws NullPointerException here, since switching on an enum needs a
        // non-null value.
        switch (payType) {
            case TIANYABEI:
                channelType = activity.getString(R.string.wallet_payment_channel_tyb);
                iconResId = R.drawable.ic_tianyapay;
                // These channels are given 0 rather than a subtitle resource id; getSubTitle
                // returns that 0 unchanged.
                subTitleResId = 0;
                order = PAYTYPE_FIRST_ORDER;
                break;


            case TIANTASHANG:
                channelType = activity.getString(R.string.wallet_payment_channel_shang);
                iconResId = R.drawable.icon_shangjin;
                subTitleResId = 0;
                order = PAYTYPE_FIRST_ORDER;
                break;

            case ALIPAY:
                channelType = String.valueOf(activity.getResources().getInteger(R.integer.wallet_payment_channel_alipay));
                strPayType = activity.getString(R.string.wallet_payment_zhifubao_note);
                iconResId = R.drawable.ic_alipay;
                subTitleResId = R.string.wallet_payment_zhifubao_note_sub;
                order = ALIPAY_ORDER;
                break;

            case WEIXINPAY:
                channelType = String.valueOf(activity.getResources().getInteger(R.integer.wallet_payment_channel_wechat));
                strPayType = activity.getString(R.string.wallet_payment_wechat_note);
                iconResId = R.drawable.ic_wechatpay;
                subTitleResId = R.string.wallet_payment_wechat_note_sub;
                order = WEIXINPAY_ORDER;
                break;
            case UNIPAY:
                channelType = String.valueOf(activity.getResources().getInteger(R.integer.wallet_payment_channel_unipay));
                strPayType = activity.getString(R.string.wallet_payment_unipay_note);
                iconResId = R.drawable.wallet_payment_unipay_icon;
                subTitleResId = R.string.wallet_payment_unipay_note_sub;
                order = UNIPAY_ORDER;
                break;
            default:
                iconResId = R.drawable.star_on;
                subTitleResId = 0;
                order = PAYTYPE_FIRST_ORDER;
                break;
        }
        // Mutates the shared enum constant before the new object is built.
        payType.setChannelType(channelType);
        return new RewardPayTypeBo(iconResId, strPayType, subTitleResId, order, payType);
    }


    public int getIconResId() {
        return iconResId;
    }

    public int getOrder() {
        return order;
    }

    public RewardPayType getPayType() {
        return payType;
    }

    public int getSubTitle() {
        return subTitleResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean value) {
        this.isAvailable = value;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int compareTo(RewardPayTypeBo another) {
        if (another.getOrder() < order) {
            return 1;
        } else {
            return -1;
        }
    }
}
