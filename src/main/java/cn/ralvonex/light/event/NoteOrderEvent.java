/*
 * Holds one public int, order, assigned unchecked by the constructor.
 */
package cn.ralvonex.light.event;

/**
 * 排序事件
 */
public class NoteOrderEvent {

	public int order;

	public NoteOrderEvent(int order) {
		this.order = order;
	}
}
