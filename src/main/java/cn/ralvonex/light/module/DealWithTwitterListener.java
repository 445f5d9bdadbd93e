package cn.ralvonex.light.module;

import cn.ralvonex.twitter.bo.TwitterBo;

/**
 * 处理微头条相关操作：打赏、点赞、转发
 */

public interface DealWithTwitterListener {
    /**
     * 打赏
     */
    void onRewardTwitter(TwitterBo twitter);

    /**
     * 点赞
     */
    void onPraiseTwitter(TwitterBo twitter);

    /**
     * 转发
     */
    void onForwardTwitter(TwitterBo twitter);
}
