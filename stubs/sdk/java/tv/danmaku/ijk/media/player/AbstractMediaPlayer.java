/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player, with the ChinaNetCenter fork members), which no registry serves: no native player is here, so a player plays nothing (preparing ends in an error). */
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.player.hevc.OnHevcDecoderListener;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    protected OnPreparedListener mOnPreparedListener;
    protected OnCompletionListener mOnCompletionListener;
    protected OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected OnSeekCompleteListener mOnSeekCompleteListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnErrorListener mOnErrorListener;
    protected OnInfoListener mOnInfoListener;
    protected OnHevcDecoderListener mOnHevcDecoderListener;

    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnHevcDecodeListener(OnHevcDecoderListener listener) {
        mOnHevcDecoderListener = listener;
    }

    public void resetListeners() {
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnHevcDecoderListener = null;
    }

    /** Reports an error; when no listener takes it, the playback completes, as MediaPlayer does. */
    protected final void notifyOnError(int what, int extra) {
        // Here the fallback completion happens inside this call, which returns nothing; in
        // ijkplayer this method returns whether the listener handled the error, and its caller
        // triggers completion.
        boolean handled = mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
        if (!handled && mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }
}
