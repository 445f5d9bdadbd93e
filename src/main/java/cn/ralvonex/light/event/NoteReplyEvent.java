/*
 * Marker object with no fields, so it carries no data beyond its type.
 */
package cn.ralvonex.light.event;

/**
 * 回复事件
 */
public class NoteReplyEvent {

	public NoteReplyEvent() {
	}
}
