/*
 * Lists the payment choices on the pay page. Each PayChoiceItem is bound to a
 * WalletPayChoiceItemView that is created in code rather than inflated, and the view serves as its
 * own holder through its tag. getView hides the divider on the last row and shows it on every
 * other row, then lets the item view render the item. PayChoiceItem carries the chosen flag, a
 * balance, a count and a PayTypeEnum whose string code names the payment channel.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvonex.light.view.WalletPayChoiceItemView;

import java.util.List;

/**
 * 支付类型的适配器
 */

public class WalletPayChoiceAdapter extends BaseAdapter {

    private Context context;

    private List<PayChoiceItem> list;

    public WalletPayChoiceAdapter(Context context, List<PayChoiceItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list, though getCount is then 0, so the framework makes no such
        // call.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View lView=null;
        final PayChoiceItem lItem = list.get(position);
        WalletPayChoiceItemView holder;
        if (convertView == null) {
            holder = new WalletPayChoiceItemView(context);
            lView=holder;
            // The view tags itself, so the later cast of getTag recovers the very view that was
            // returned for that row.
            holder.setTag(holder);
        } else {
            lView=convertView;
            holder = (WalletPayChoiceItemView) convertView.getTag();

        }

        // Divider visibility is set in both branches because a recycled view may have been used at
        // any other position.
        if(position==list.size()-1){
            holder.dismissDivider();
        }else{
            holder.showDivider();
        }
        holder.bindView(lItem);

        return lView;
    }


    /**
     * 支付页面支付类型的实体类封装
     */
    public static class PayChoiceItem {
        /**
         * A Boolean object, so an item whose flag was never set reports null rather than false.
         */
        private Boolean isChosen;  // ：是否选中

        private int balance;

        private int payNum; // 支付的个数

        private PayTypeEnum payType; // 支付的类型枚举

        /**
         * 支付的类型
         */
        public enum PayTypeEnum {
            /**
             * Each constant keeps a lowercase string code, read through getPayType.
             */
            ALIPAY("alipay"),
            WECHATPAY("wechat"),
            CARDPAY("cardpay"),
            BALANCEPAY("balancepay"),
            UNIPAY("unipay"),
            TMALL("tmall");

            private String payType;


            PayTypeEnum(String payType) {
                this.payType = payType;
            }

            public String getPayType() {
                return payType;
            }
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public  PayTypeEnum getPayType() {
            return payType;
        }

        public  void setPayType(PayTypeEnum payType) {
            this.payType = payType;
        }


        public Boolean getIsChosen() {
            return isChosen;
        }


        public void setIsChosen(Boolean isChosen) {
            this.isChosen = isChosen;
        }


        public int getPayNum() {
            return payNum;
        }

        public void setPayNum(int payNum) {
            this.payNum = payNum;
        }
    }

}
