package cn.ralvonex.light.audio;

import android.os.Handler;

/**
 * 录音时间接口
 */
public interface IRecordTimerEvent {

	/**
	 * 设置Handler
	 * 
	 * @param handler
	 */
	public void setHandler(Handler handler);

	/**
	 * 开始录音的事件
	 */
	public void startRecord();

	/**
	 * 停止录音事件
	 */
	public void stopRecord();

}
