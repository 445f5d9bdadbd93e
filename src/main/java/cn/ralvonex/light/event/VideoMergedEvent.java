package cn.ralvonex.light.event;

/**
 * 录制的视频片段已合成为一个文件。
 */
public class VideoMergedEvent {
}
