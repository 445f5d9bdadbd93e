/*
 * Carries a public isIssue flag and an optional message; the one-argument constructor leaves
 * message null.
 */
package cn.ralvonex.light.event;

/**
 * 发帖页面标题是否编辑完毕标记
 */
public class IssueEditFinishEvent {

	public boolean isIssue;
	public String message;

	public IssueEditFinishEvent(boolean isIssue) {
		this.isIssue = isIssue;
	}

	public IssueEditFinishEvent(boolean isIssue, String message) {
		this.isIssue = isIssue;
		this.message = message;
	}
}
