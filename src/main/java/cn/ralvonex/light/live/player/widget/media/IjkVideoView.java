/*
 * Wraps a SurfaceView and an IjkMediaPlayer in a FrameLayout. openVideo runs only when both a URI
 * and a live surface exist, so a path set before the surface appears is opened from
 * surfaceCreated, and the other way round. Each open replaces the player, routes its events to the
 * listeners stored here and prepares it asynchronously. onPrepared enables the controller and
 * starts playback if start or resume set mTargetPlaying in the meantime. The MediaPlayerControl
 * methods ask the player only once mPrepared is true.
 */
package cn.ralvonex.light.live.player.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * A video view on ijkplayer: a surface in a frame, the player that draws on it, and the
 * MediaPlayerControl an IMediaController drives. A path given with setVideoPath opens once the
 * surface exists; the player's events go to the listeners set here.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * Told when playback has been started.
     */
    public interface OnStartPlayListener {
        void onStartPlay();
    }

    /**
     * Each ratio value equals its index, so a value returned by toggleAspectRatio is also a valid
     * index into ASPECT_RATIO_TEXTS.
     */
    private static final int[] ASPECT_RATIOS = {0, 1, 2, 3, 4, 5};
    static final String[] ASPECT_RATIO_TEXTS = {"Aspect / Fit parent", "Aspect / Fill parent",
            "Aspect / Wrap content", "Free / Fill parent", "16:9 / Fit parent", "4:3 / Fit parent"};

    private Uri mUri;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Replaced on every open; null after release or stopPlayback.
     */
    private IMediaPlayer mMediaPlayer;
    private IMediaController mMediaController;
    /**
     * True from the player's onPrepared until the next open or release; the control methods check
     * it before touching the player.
     */
    private boolean mPrepared;
    /**
     * Whether playback should run. start sets it even before preparation so onPrepared can start
     * later; pause, completion and errors clear it.
     */
    private boolean mTargetPlaying;
    /**
     * Records enterBackground; a player opened later is not given setKeepInBackground by
     * openVideo.
     */
    private boolean mBackgroundPlay;
    private int mCurrentAspectRatioIndex;
    /**
     * Last percentage the player reported; it is not reset when a new video opens.
     */
    private int mCurrentBufferPercentage;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private OnStartPlayListener mOnStartPlayListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private boolean mMute;

    public IjkVideoView(Context context) {
        super(context);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Adds the surface once; later calls change nothing.
     */
    public void init() {
        // Every constructor calls this and it is public, so the check keeps a second surface from
        // being added.
        if (mSurfaceView != null) {
            return;
        }
        mSurfaceView = new SurfaceView(getContext());
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                // A player that already exists gets the new surface; otherwise any path set
                // earlier is opened now.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                } else {
                    openVideo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player loses its display but is not released, so its playback state survives
                // until a new surface arrives.
                mSurfaceHolder = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        // A null path clears the URI; openVideo then returns early and leaves any current player
        // as it is.
        mUri = path == null ? null : Uri.parse(path);
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // Opening waits for both, so whichever of setVideoPath and surfaceCreated comes second
        // does the work.
        if (mUri == null || mSurfaceHolder == null) {
            return;
        }
        // false keeps mTargetPlaying, so a start requested before this reopen still happens once
        // the new player is prepared.
        release(false);
        mPrepared = false;
        IjkMediaPlayer player = new IjkMediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                if (mMediaController != null) {
                    mMediaController.setEnabled(true);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // Starts a play that was requested before preparation finished.
                if (mTargetPlaying) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mTargetPlaying = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mTargetPlaying = false;
                // Returns the listener's answer, or false when no listener is set.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
                }
            }
        });
        // Applies the stored mute flag to the new player, which is already held in mMediaPlayer.
        setMute();
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                mCurrentBufferPercentage = percent;
            }
        });
        try {
            player.setDataSource(getContext(), mUri);
            player.setDisplay(mSurfaceHolder);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // A failure to set the source or to prepare is reported as MEDIA_ERROR_UNKNOWN with
            // extra 0, and the controller is not rebound.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            // The controller stays disabled until onPrepared enables it.
            mMediaController.setEnabled(false);
        }
    }

    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            // The old controller is hidden before it is replaced.
            mMediaController.hide();
        }
        mMediaController = controller;
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            // Enabled at once only if the current player is already prepared.
            mMediaController.setEnabled(mPrepared);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setIjkOnSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * Keeps whether the sound is off; setMute() applies it to the player.
     */
    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setMute() {
        if (mMediaPlayer != null) {
            // Full volume 1 or silence 0, on both channels.
            float volume = mMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Only the surface renderer is here, so it stays the renderer.
     */
    public void setRenderTextureViewFirst() {
    }

    /**
     * Opens the current video again and plays it once prepared (a reconnect after an error).
     */
    public void resume() {
        // Setting the target first makes the reopened player start as soon as it is prepared.
        mTargetPlaying = true;
        openVideo();
    }

    public void setOnStartPlayListener(OnStartPlayListener listener) {
        mOnStartPlayListener = listener;
    }

    @Override
    public void start() {
        mTargetPlaying = true;
        // Before preparation only the target is recorded. The start listener fires each time the
        // player is actually started, including the start from onPrepared.
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            if (mOnStartPlayListener != null) {
                mOnStartPlayListener.onStartPlay();
            }
        }
    }

    @Override
    public void pause() {
        // Clearing the target also cancels a start that is still waiting for preparation.
        mTargetPlaying = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // Unlike release, this stops the player first and always clears the target.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        mTargetPlaying = false;
    }

    /**
     * Frees the player; with clearTargetState a pending start is forgotten too.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        if (clearTargetState) {
            mTargetPlaying = false;
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return mBackgroundPlay;
    }

    /**
     * Keeps the player playing without a surface while the screen is away.
     */
    public void enterBackground() {
        mBackgroundPlay = true;
        // Only the current player is told; the flag itself is kept for isBackgroundPlayEnabled.
        if (mMediaPlayer != null) {
            mMediaPlayer.setKeepInBackground(true);
        }
    }

    public void stopBackgroundPlay() {
        mBackgroundPlay = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.setKeepInBackground(false);
        }
    }

    public void setAspectRation(int aspectRatio) {
        // A value not found in ASPECT_RATIOS leaves the index as it was; layout is requested
        // either way.
        for (int i = 0; i < ASPECT_RATIOS.length; i++) {
            if (ASPECT_RATIOS[i] == aspectRatio) {
                mCurrentAspectRatioIndex = i;
            }
        }
        requestLayout();
    }

    public int toggleAspectRatio() {
        // Cycles through the six ratios; e.g. from index 5 the next is (5 + 1) % 6 = 0.
        mCurrentAspectRatioIndex = (mCurrentAspectRatioIndex + 1) % ASPECT_RATIOS.length;
        requestLayout();
        return ASPECT_RATIOS[mCurrentAspectRatioIndex];
    }

    /**
     * Only ijkplayer is here, so the player stays the same.
     */
    public int togglePlayer() {
        return 1;
    }

    /**
     * Only the surface renderer is here, so the renderer stays the same.
     */
    public int toggleRender() {
        return 1;
    }

    public void showMediaInfo() {
        // Without a path only the player name is shown; otherwise the player and renderer names,
        // then the URI on a second line.
        String text = mUri == null ? getPlayerText(getContext(), 1)
                : getPlayerText(getContext(), 1) + " / " + getRenderText(getContext(), 1) + "\n" + mUri;
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    public static String getPlayerText(Context context, int player) {
        // Both arguments are ignored and the name is fixed.
        return "IjkMediaPlayer";
    }

    public static String getRenderText(Context context, int render) {
        return "SurfaceView";
    }

    public ITrackInfo[] getTrackInfo() {
        // Without a player an empty array is returned.
        if (mMediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mMediaPlayer).getTrackInfo();
        }
        return new ITrackInfo[0];
    }

    public void selectTrack(int stream) {
        if (mMediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mMediaPlayer).selectTrack(stream);
        }
    }

    @Override
    public int getDuration() {
        // -1 means unknown while there is no prepared player; the player's long millisecond value
        // is cast to int.
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mCurrentBufferPercentage;
    }

    @Override
    public boolean canPause() {
        // Always true, so pausing and seeking in both directions are offered for every stream.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Always 0; no audio session id is read from the player.
        return 0;
    }
}
