package cn.ralvonex.light.event;

import cn.ralvonex.bo.ForumSection;

/**
 * 点击省市事件
 */
public class CheckProvinceEvent {

	private ForumSection mForumModule;

	/**
	 * The section is stored unchecked, so receivers may get null.
	 */
	public CheckProvinceEvent(ForumSection mForumModule) {
		this.mForumModule = mForumModule;
	}

	public ForumSection getmForumModule() {
		return mForumModule;
	}
}
