/*
 * Immutable event flag: true when a quick post starts sending, false once sending ends.
 */
package cn.ralvonex.light.bo;

/**
 * 快速发帖的发送过程：开始发送时 show 为 true，结束时为 false。
 */
public class QuickIssueShowEvent {

    private final boolean show;

    public QuickIssueShowEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
