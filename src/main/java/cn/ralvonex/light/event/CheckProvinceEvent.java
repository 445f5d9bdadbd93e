/*
 * Wraps one ForumSection given at construction and exposes it read-only through its getter; null
 * is accepted unchecked.
 */
package cn.ralvonex.light.event;

import cn.ralvonex.bo.ForumSection;

/**
 * 点击省市事件
 */
public class CheckProvinceEvent {

	private ForumSection mForumSection;

	public CheckProvinceEvent(ForumSection forumSection) {
		this.mForumSection = forumSection;
	}

	public ForumSection getForumSection() {
		return mForumSection;
	}
}
