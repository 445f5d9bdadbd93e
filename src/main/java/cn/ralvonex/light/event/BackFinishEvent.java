/*
 * Value holder with one public flag, set by the constructor but writable afterwards.
 */
package cn.ralvonex.light.event;

/**
 * 返回关闭fragment 事件
 */
public class BackFinishEvent {

	public boolean isFinish;

	public BackFinishEvent(boolean isFinish) {
		this.isFinish = isFinish;
	}
}
