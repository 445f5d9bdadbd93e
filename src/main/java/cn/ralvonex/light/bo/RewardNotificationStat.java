/*
 * Tracks, in serializable form, the newest reward notification id, how many times that id has
 * changed, and whether showing reward notices is allowed.
 */
package cn.ralvonex.light.bo;

import android.util.Log;

import java.io.Serializable;

/**
 * 移动平台打赏提醒服务帖子的通知信息
 */
public class RewardNotificationStat implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 打赏提醒列表中最新提醒ID
	 */
	private int lastNotificationId;
	/**
	 * 当前打赏帖子已经被通知了的次数
	 */
	private int notificationShowTimes;
	/**
	 * 当前是否允许显示打赏提醒
	 */
	private boolean isAllowed;
	
	
	/**
	 * Leaves isAllowed false, unlike the two-argument constructor, which sets it true.
	 */
	public RewardNotificationStat() {
	}
	
	
	public int getLastNotificationId() {
		return lastNotificationId;
	}


	public int getNotificationShowTimes() {
		return notificationShowTimes;
	}


	public boolean isAllowed() {
		return isAllowed;
	}


	public void setAllowed(boolean value) {
		this.isAllowed = value;
	}


	/**
	 * Logs the old and new id, then counts a change only when the id differs. E.g. last 5 and
	 * value 7 stores 7, increments the show count and returns true; a second call with 7 returns
	 * false and changes nothing.
	 */
	public boolean setLastNotificationId(int value) {
		Log.i("step", "setLastNotificationId lastid:" + lastNotificationId + " newid:" + value);
		if (lastNotificationId == value) {
			return false;
		}
		this.lastNotificationId = value;
		this.notificationShowTimes++;
		return true;
	}


	public void setNotificationShowTimes(int count) {
		this.notificationShowTimes = count;
	}


	public RewardNotificationStat(int lastNotificationId, int notificationShowTimes) {
		this.lastNotificationId = lastNotificationId;
		this.notificationShowTimes = notificationShowTimes;
		this.isAllowed = true;
	}
}
