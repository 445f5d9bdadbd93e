/*
 * Carries the action code and source text for posting or replying; the no-argument constructor
 * selects ACTION_NOTEISSUE.
 */
package cn.ralvonex.bo;

/**
 * 发微博参数BO.
 */
public class IssueBo extends Entity {

    // -5 博客转发 -4 博客评论 -1 微博发布 -2 微博评论
    public static final int ACTION_BLOGFORWARD = -5;

    public static final int ACTION_BLOGREPLY = -4;

    public static final int ACTION_NOTEISSUE = -1;

    public static final int ACTION_NOTEREPLY = -2;

    private static final long serialVersionUID = 1L;

    private int actionId;

    private String source;

    public IssueBo() {
        this(ACTION_NOTEISSUE);// 默认就是发微博
    }

    public int getActionId() {
        return actionId;
    }

    public String getSource() {
        return source;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Stores actionId as given, with no check that it matches one of the ACTION_ constants.
     */
    public IssueBo(int actionId) {
        this.actionId = actionId;
    }
}
