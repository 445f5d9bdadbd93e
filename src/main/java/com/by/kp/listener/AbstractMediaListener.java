/*
 * Adapter that gives empty bodies to six MediaPlayer listener interfaces, so one subclass can be
 * registered for all of them and override only what it needs.
 */
package com.by.kp.listener;

import android.media.MediaPlayer;

/**
 * MediaPlayer 监听适配类,实现对应监听接口，用户可以选择重写需要的方法。
 */
public abstract class AbstractMediaListener
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnVideoSizeChangedListener{

    @Override
    public void onCompletion(MediaPlayer mp) {}

    /**
     * Returning false tells MediaPlayer the error was not handled, so it goes on to call the
     * completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {}

    @Override
    public void onSeekComplete(MediaPlayer mp) {}

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {}

}
