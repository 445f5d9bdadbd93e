/*
 * Empty marker object holding no data at all.
 */
package cn.ralvonex.light.event;

/**
 * 发帖页面裁剪视频成功返回事件
 */
public class VideoTrimSuccessEvent {

	public VideoTrimSuccessEvent() {

	}
}
