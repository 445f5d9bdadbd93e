package cn.ralvonex.light.recordvideo;

/**
 * Posted when a recorded video has been published or saved as a draft: the recording and editing
 * screens close on it.
 */
public class FinishEvent {
}
