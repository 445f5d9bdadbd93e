/*
 * Supplies the action codes for a site-wide post and passes the chosen code to IssueBo's
 * constructor. The codes are 0 to 4 plus -3, and the no-argument constructor picks ACTION_TWISSUE
 * (0), a plain new post.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.IssueBo;

/**
 * 封装了全站发布信息的结构
 * 
 *
 */
public class TwIssueBo extends IssueBo {

    private static final long serialVersionUID = 1L;

    /**
     * 原始微数的发布
     */
    public static final int ACTION_TWISSUE = 0;

    /**
     * 转发微数
     */
    public static final int ACTION_TWFORWARD = 1;

    /**
     * 评论微数
     */
    public static final int ACTION_TWCOMMENT = 2;

    /**
     * 回复动作
     */
    public static final int ACTION_LAIBAREPLY = 3;

    /**
     * 转发动作
     */
    public static final int ACTION_LAIBAFORWARD = 4;

    /**
     * 转发笔记
     */
    public static final int ACTION_NOTEFORWARD = -3;

    /**
     *
     * 默认构造
     *
     */
    public TwIssueBo() {
        super(ACTION_TWISSUE);
    }

    /**
     *
     * 制定动作和参数构造
     *
     * @param action
     *            动作类型
     */
    public TwIssueBo(final int action) {
        // The action is passed to IssueBo unchecked, so values outside the constants declared here
        // are also accepted.
        super(action);
    }

}
