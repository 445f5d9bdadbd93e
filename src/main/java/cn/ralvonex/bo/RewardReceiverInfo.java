package cn.ralvonex.bo;

/**
 * 获取打赏收入的共有接口
 */
public interface RewardReceiverInfo {
    /**
     * 获取被打赏人ID
     */
    int getRewardReceiverId();

    /**
     * 获取被打赏人名
     */
    String getRewardReceiverName();
}
