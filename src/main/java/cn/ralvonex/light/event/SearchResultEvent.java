/*
 * Bundles a public isStartIssueFromSearch flag with the atName and atId strings, all assigned by
 * the one constructor.
 */
package cn.ralvonex.light.event;

/**
 * 搜索结果事件
 */
public class SearchResultEvent {
	public boolean isStartIssueFromSearch;
	public String atName;
	public String atId;

	public SearchResultEvent(boolean isStartIssueFromSearch, String atName, String atId) {
		this.isStartIssueFromSearch =isStartIssueFromSearch;
		this.atName = atName;
		this.atId = atId;
	}
}
