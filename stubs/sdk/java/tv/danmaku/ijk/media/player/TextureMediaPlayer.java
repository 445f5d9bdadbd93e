/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player, with the ChinaNetCenter fork members), which no registry serves: no native player is here, so a player plays nothing (preparing ends in an error). */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.hevc.OnHevcDecoderListener;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/** Wraps a player; every call goes to the wrapped one. */
public class TextureMediaPlayer implements IMediaPlayer {
    private final IMediaPlayer mBackEndMediaPlayer;

    public TextureMediaPlayer(IMediaPlayer backEndMediaPlayer) {
        mBackEndMediaPlayer = backEndMediaPlayer;
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return mBackEndMediaPlayer;
    }

    /**
     * Always forwards, whereas ijkplayer's TextureMediaPlayer ignores setDisplay and setSurface
     * while it holds a SurfaceTexture, which it gets through setSurfaceTexture, a method this stub
     * does not have.
     */
    @Override public void setDisplay(SurfaceHolder sh) { mBackEndMediaPlayer.setDisplay(sh); }
    @Override public void setDataSource(Context c, Uri uri) throws IOException { mBackEndMediaPlayer.setDataSource(c, uri); }
    @Override public void setDataSource(Context c, Uri uri, Map<String, String> h) throws IOException { mBackEndMediaPlayer.setDataSource(c, uri, h); }
    @Override public void setDataSource(FileDescriptor fd) throws IOException { mBackEndMediaPlayer.setDataSource(fd); }
    @Override public void setDataSource(String path) throws IOException { mBackEndMediaPlayer.setDataSource(path); }
    @Override public String getDataSource() { return mBackEndMediaPlayer.getDataSource(); }
    @Override public void prepareAsync() { mBackEndMediaPlayer.prepareAsync(); }
    @Override public void start() { mBackEndMediaPlayer.start(); }
    @Override public void stop() { mBackEndMediaPlayer.stop(); }
    @Override public void pause() { mBackEndMediaPlayer.pause(); }
    @Override public void setScreenOnWhilePlaying(boolean on) { mBackEndMediaPlayer.setScreenOnWhilePlaying(on); }
    @Override public int getVideoWidth() { return mBackEndMediaPlayer.getVideoWidth(); }
    @Override public int getVideoHeight() { return mBackEndMediaPlayer.getVideoHeight(); }
    @Override public boolean isPlaying() { return mBackEndMediaPlayer.isPlaying(); }
    @Override public void seekTo(long msec) { mBackEndMediaPlayer.seekTo(msec); }
    @Override public long getCurrentPosition() { return mBackEndMediaPlayer.getCurrentPosition(); }
    @Override public long getDuration() { return mBackEndMediaPlayer.getDuration(); }
    /**
     * Only forwards, whereas ijkplayer's TextureMediaPlayer also releases the SurfaceTexture it
     * holds after both release and reset.
     */
    @Override public void release() { mBackEndMediaPlayer.release(); }
    @Override public void reset() { mBackEndMediaPlayer.reset(); }
    @Override public void setVolume(float l, float r) { mBackEndMediaPlayer.setVolume(l, r); }
    @Override public int getAudioSessionId() { return mBackEndMediaPlayer.getAudioSessionId(); }
    @Override public void setLogEnabled(boolean enable) { mBackEndMediaPlayer.setLogEnabled(enable); }
    @Override public boolean isPlayable() { return mBackEndMediaPlayer.isPlayable(); }
    @Override public void setOnPreparedListener(OnPreparedListener l) { mBackEndMediaPlayer.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(this)); }
    @Override public void setOnCompletionListener(OnCompletionListener l) { mBackEndMediaPlayer.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this)); }
    @Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { mBackEndMediaPlayer.setOnBufferingUpdateListener(l == null ? null : (mp, p) -> l.onBufferingUpdate(this, p)); }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { mBackEndMediaPlayer.setOnSeekCompleteListener(l == null ? null : mp -> l.onSeekComplete(this)); }
    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { mBackEndMediaPlayer.setOnVideoSizeChangedListener(l == null ? null : (mp, w, h, n, d) -> l.onVideoSizeChanged(this, w, h, n, d)); }
    @Override public void setOnErrorListener(OnErrorListener l) { mBackEndMediaPlayer.setOnErrorListener(l == null ? null : (mp, w, e) -> l.onError(this, w, e)); }
    @Override public void setOnInfoListener(OnInfoListener l) { mBackEndMediaPlayer.setOnInfoListener(l == null ? null : (mp, w, e) -> l.onInfo(this, w, e)); }
    @Override public void setOnHevcDecodeListener(OnHevcDecoderListener l) { mBackEndMediaPlayer.setOnHevcDecodeListener(l); }
    @Override public void setAudioStreamType(int t) { mBackEndMediaPlayer.setAudioStreamType(t); }
    @Override public void setKeepInBackground(boolean k) { mBackEndMediaPlayer.setKeepInBackground(k); }
    @Override public int getVideoSarNum() { return mBackEndMediaPlayer.getVideoSarNum(); }
    @Override public int getVideoSarDen() { return mBackEndMediaPlayer.getVideoSarDen(); }
    @Override public void setWakeMode(Context c, int mode) { mBackEndMediaPlayer.setWakeMode(c, mode); }
    @Override public void setLooping(boolean looping) { mBackEndMediaPlayer.setLooping(looping); }
    @Override public boolean isLooping() { return mBackEndMediaPlayer.isLooping(); }
    @Override public ITrackInfo[] getTrackInfo() { return mBackEndMediaPlayer.getTrackInfo(); }
    @Override public void setSurface(Surface surface) { mBackEndMediaPlayer.setSurface(surface); }
}
