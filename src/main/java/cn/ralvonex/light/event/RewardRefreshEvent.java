/*
 * Field-less marker; an instance carries nothing but its type.
 */
package cn.ralvonex.light.event;

/**
 * 刷新打赏详情事件
 */
public class RewardRefreshEvent {

	public RewardRefreshEvent() {

	}
}
