/*
 * Reward receiver record filled through setters. It satisfies RewardReceiverInfo by exposing
 * merNum as the receiver id and receiveUserName as the receiver name.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RewardReceiverInfo;
import cn.ralvonex.light.util.WidgetUtils;

import java.io.Serializable;

public class HuiliDashang extends Entity implements Serializable, RewardReceiverInfo {

    private static final long serialVersionUID = 1L;

    private String merNum;

    private String receiveUserName;

    public HuiliDashang() {

    }

    public String getMerNum() {
        return merNum;
    }

    public String getReceiveUserName() {
        return receiveUserName;
    }

    @Override
    public int getRewardReceiverId() {
        return WidgetUtils.parseInt(merNum);
    }

    @Override
    public String getRewardReceiverName() {
        return receiveUserName;
    }

    public void setMerNum(String merNum) {
        this.merNum = merNum;
    }

    public void setReceiveUserName(String receiveUserName) {
        this.receiveUserName = receiveUserName;
    }

}
