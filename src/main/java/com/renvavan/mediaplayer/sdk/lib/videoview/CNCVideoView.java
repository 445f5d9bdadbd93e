/*
 * Hosts video playback in a FrameLayout. Each open builds a new IjkMediaPlayer, which can be
 * wrapped for texture output, and plays it into a render view that can be swapped at any time. The
 * player's callbacks are turned into listener events, status codes and stats reports. Playback
 * needs two things: a URI, set through setVideoPath or setVideoURI, and a surface holder,
 * delivered by the render callback. openVideo runs when the second of these arrives. After
 * prepareAsync, onPrepared starts playback only if start() was requested, so callers may call
 * start() before the player is ready. playState, targetState, recordState and the static instance
 * are shared across callbacks. Constructing a new view destroys any view still held in instance.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cnc.cad.validsdk.ValidListener;

import com.renvavan.mediaplayer.sdk.core.auth.AuthChecker;
import com.renvavan.mediaplayer.sdk.internal.info.MediaInfoReader;
import com.renvavan.mediaplayer.sdk.internal.info.MediaInfo;
import com.renvavan.mediaplayer.sdk.core.settings.AdvanceOptions;
import com.renvavan.mediaplayer.sdk.core.settings.SdkSettings;
import com.renvavan.mediaplayer.sdk.core.status.ErrorCode;
import com.renvavan.mediaplayer.sdk.error.messages.ErrorMessages;
import com.renvavan.mediaplayer.sdk.core.utils.decoder.DecoderConfig;
import com.renvavan.mediaplayer.sdk.core.utils.decoder.HevcSupportProbe;
import com.renvavan.mediaplayer.sdk.core.utils.hevc.HevcServerConfig;
import com.renvavan.mediaplayer.sdk.core.utils.log.AppInitializer;
import com.renvavan.mediaplayer.sdk.core.utils.log.CacheDirProvider;
import com.renvavan.mediaplayer.sdk.core.utils.log.Logger;
import com.renvavan.mediaplayer.sdk.lib.renderview.RenderView;
import com.renvavan.mediaplayer.sdk.lib.renderview.SurfaceRenderView;
import com.renvavan.mediaplayer.sdk.lib.renderview.TextureRenderView;
import com.renvavan.mediaplayer.sdk.lib.services.MediaPlayerService;
import com.renvavan.mediaplayer.sdk.lib.stats.LiveStatsReporter;
import com.renvavan.mediaplayer.sdk.lib.stats.ProbeThread;
import com.renvavan.mediaplayer.sdk.lib.stats.StatsReporter;
import com.renvavan.mediaplayer.sdk.lib.stats.VodStatsReporter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;
import tv.danmaku.ijk.media.player.hevc.OnHevcDecoderListener;

public class CNCVideoView extends FrameLayout implements MediaPlayerControl {
    public static final int CNC_LIB_TYPE_FULL = 0;
    public static final int CNC_LIB_TYPE_LIVE = 1;
    /**
     * Application context, reassigned by every init. The static DecoderConfig calls and the
     * AudioManager lookups read it, so it must be set before any of them run.
     */
    public static Context mAppContext;
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    /**
     * The most recently initialized view. init destroys it before replacing it, and onDestroy
     * clears it, so at most one view here keeps a player.
     */
    private static CNCVideoView instance;
    /**
     * toggleAspectRatio cycles through these values in order, and setAspectRatio accepts only
     * values found here. Index 0 is the starting ratio.
     */
    private static final int[] aspectRatios = new int[]{0, 1, 3, 4, 5};
    private boolean prepared;
    private AdvanceOptions advanceOptions;
    private boolean buffering;
    private boolean inBackground;
    private boolean keepPause;
    private FileRecodingListener fileRecodingListener;
    private StatusCodeListener statusCodeListener;
    private boolean hevcStream;
    private Map<String, String> headers;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private int videoRotation;
    private int bufferPercentage;
    private int seekWhenPrepared;
    private RenderView renderView;
    private Uri videoUri;
    private int videoSarNum;
    private int videoSarDen;
    private MediaEventsListener mediaEventsListener;
    private String logTag = getClass().getSimpleName();
    /**
     * State the player has reached, as set by the code: 0 after init or release, 1 after
     * prepareAsync, 2 in onPrepared, 3 after start, 4 after pause, 5 on completion and -1 on
     * error.
     */
    private int playState = 0;
    /**
     * State the caller asked for: 3 from start, 4 from pause, 0 when release clears it. onPrepared
     * and onSurfaceChanged read it to decide whether to start playback on their own.
     */
    private int targetState = 0;
    private RenderView.RenderViewHolder renderHolder = null;
    /**
     * prepareStartTime is stamped just before prepareAsync. loadCost and firstScreenCost are both
     * measured from it. For example, a start at 1000 and prepared at 1350 give a loadCost of 350
     * ms.
     */
    private long prepareStartTime = 0;
    private long prepareEndTime = 0;
    private long loadCost = 0;
    private long firstScreenCost = 0;
    private long seekStartTime = 0;
    private long seekEndTime = 0;
    private long seekCost = 0;
    /**
     * Snapshot of playState taken by onPause or setKeepPause. restoreLastStateIfNeed restarts
     * playback only when the snapshot is 3, then resets it to 0.
     */
    private int savedPlayState = 0;
    /**
     * Any value other than IDLE counts as recording for isFileRecoding, including both stopping
     * states.
     */
    private Record.RecordState recordState = Record.RecordState.IDLE;
    private Record.RecordStopReason recordStopReason = Record.RecordStopReason.NORMAL;
    /**
     * Full path of the last file handed to the native recorder. When the recording finishes, the
     * info callback checks the size of this file.
     */
    private String recordPath = "none";
    /**
     * Builds the default recording file name: the current time down to milliseconds, as 17 digits.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
    private StatsReporter statsReporter = null;
    private ProbeThread probeThread = null;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Reads the size and sample aspect ratio from the player rather than from the callback
            // arguments. The render view is updated only when both dimensions are nonzero, which
            // avoids laying out a zero-sized video.
            CNCVideoView.this.videoWidth = mp.getVideoWidth();
            CNCVideoView.this.videoHeight = mp.getVideoHeight();
            CNCVideoView.this.videoSarNum = mp.getVideoSarNum();
            CNCVideoView.this.videoSarDen = mp.getVideoSarDen();
            if (CNCVideoView.this.videoWidth != 0 && CNCVideoView.this.videoHeight != 0) {
                if (CNCVideoView.this.renderView != null) {
                    CNCVideoView.this.renderView.setVideoSize(CNCVideoView.this.videoWidth, CNCVideoView.this.videoHeight);
                    CNCVideoView.this.renderView.setVideoSampleAspectRatio(CNCVideoView.this.videoSarNum, CNCVideoView.this.videoSarDen);
                }
                CNCVideoView.this.requestLayout();
            }
        }
    };
    /**
     * Runs once prepareAsync completes. It records timing, marks the view prepared, applies a
     * pending seek, and starts playback if start() was requested earlier. It also starts the
     * live-delay polling loop when that option is on.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            CNCVideoView.this.prepareEndTime = System.currentTimeMillis();
            CNCVideoView.this.loadCost = CNCVideoView.this.prepareEndTime - CNCVideoView.this.prepareStartTime;
            Logger.info(CNCVideoView.this.logTag, "开始播放，时间=" + CNCVideoView.this.prepareEndTime + "ms， prepare耗时=" + CNCVideoView.this.loadCost + "ms");
            CNCVideoView.this.playState = 2;
            CNCVideoView.this.prepared = true;
            if (CNCVideoView.this.mediaEventsListener != null) {
                CNCVideoView.this.mediaEventsListener.onMediaPrepared();
            }
            CNCVideoView.this.videoWidth = mp.getVideoWidth();
            CNCVideoView.this.videoHeight = mp.getVideoHeight();
            // The pending seek is kept in a local before seekTo runs. seekTo, now in playback
            // state, resets seekWhenPrepared to 0, while the branch below still needs the original
            // value.
            int seekToPosition = CNCVideoView.this.seekWhenPrepared;
            if (seekToPosition != 0) {
                CNCVideoView.this.seekTo(seekToPosition);
            }
            if (CNCVideoView.this.videoWidth != 0 && CNCVideoView.this.videoHeight != 0) {
                if (CNCVideoView.this.renderView != null) {
                    CNCVideoView.this.renderView.setVideoSize(CNCVideoView.this.videoWidth, CNCVideoView.this.videoHeight);
                    CNCVideoView.this.renderView.setVideoSampleAspectRatio(CNCVideoView.this.videoSarNum, CNCVideoView.this.videoSarDen);
                    // When the render view must wait for a resize, start is deferred until the
                    // surface size matches the video. onSurfaceChanged then performs the start.
                    if (!CNCVideoView.this.renderView.shouldWaitForResize() || (CNCVideoView.this.surfaceWidth == CNCVideoView.this.videoWidth && CNCVideoView.this.surfaceHeight == CNCVideoView.this.videoHeight)) {
                        if (CNCVideoView.this.targetState == 3) {
                            CNCVideoView.this.start();
                        } else if (!CNCVideoView.this.isPlaying() && seekToPosition == 0) {
                            CNCVideoView.this.getCurrentPosition();
                        }
                    }
                }
            } else if (CNCVideoView.this.targetState == 3) {
                CNCVideoView.this.start();
            }
            CNCVideoView.this.notifyStatus(5401);
            // Posts the first message 1 to the handler. From then on, the handler re-posts it
            // every 500 ms while the live catch-up conditions hold.
            if (CNCVideoView.this.sdkSettings != null && CNCVideoView.this.sdkSettings.isLive() && CNCVideoView.this.sdkSettings.isUsingCatchLiveDelay() && CNCVideoView.this.handler != null) {
                CNCVideoView.this.handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    };
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both states are set to 5, so a later surface change does not start playback again.
            // An active recording is stopped on a background thread with reason PLAY_END.
            CNCVideoView.this.playState = 5;
            CNCVideoView.this.targetState = 5;
            if (CNCVideoView.this.isFileRecoding()) {
                CNCVideoView.this.stopRecordingAsync(Record.RecordStopReason.PLAY_END);
            }
            if (CNCVideoView.this.mediaEventsListener != null) {
                CNCVideoView.this.mediaEventsListener.onMediaCompletion();
            }
        }
    };
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Codes 3 and 700 to 902 are handled as the standard player info codes (the
            // first-video-frame case and the ones logged by name). The 99xxx codes carry
            // recording, stream-change and error events, and are handled here before being
            // forwarded.
            switch (what) {
                case 3:
                    // First video frame shown. firstScreenCost is measured from prepareStartTime,
                    // not from the prepared time, so it includes loadCost.
                    CNCVideoView.this.firstScreenCost = System.currentTimeMillis() - CNCVideoView.this.prepareStartTime;
                    Logger.info(CNCVideoView.this.logTag, "首帧视频渲染，首屏耗时=" + CNCVideoView.this.firstScreenCost);
                    CNCVideoView.this.statsReporter.reportEvent("DECODE_TO_SHOW_FIRST", CNCVideoView.this);
                    if (CNCVideoView.this.sdkSettings.isUsingProbe()) {
                        // The probe thread is created only once per view and started only if it is
                        // not already running. onDestroy interrupts it and drops it.
                        if (CNCVideoView.this.probeThread == null) {
                            CNCVideoView.this.probeThread = new ProbeThread(CNCVideoView.this, CNCVideoView.this.statsReporter);
                        }
                        if (!CNCVideoView.this.probeThread.isAlive()) {
                            CNCVideoView.this.probeThread.start();
                        }
                    }
                    break;
                case 700:
                    Logger.info(CNCVideoView.this.logTag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case 701:
                    // The buffering flag makes the live catch-up handler skip clearing buffers
                    // while the player is refilling.
                    CNCVideoView.this.buffering = true;
                    if (CNCVideoView.this.mediaEventsListener != null) {
                        CNCVideoView.this.mediaEventsListener.onMediaBufferingStart();
                    }
                    CNCVideoView.this.statsReporter.reportEvent("BUFFERING_START", CNCVideoView.this);
                    break;
                case 702:
                    CNCVideoView.this.buffering = false;
                    if (CNCVideoView.this.mediaEventsListener != null) {
                        CNCVideoView.this.mediaEventsListener.onMediaBufferingEnd();
                    }
                    CNCVideoView.this.statsReporter.reportEvent("BUFFERING_END", CNCVideoView.this);
                    break;
                case 703:
                    Logger.debug(CNCVideoView.this.logTag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case 800:
                    Logger.debug(CNCVideoView.this.logTag, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case 801:
                    Logger.debug(CNCVideoView.this.logTag, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case 802:
                    Logger.debug(CNCVideoView.this.logTag, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case 901:
                    Logger.debug(CNCVideoView.this.logTag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case 902:
                    Logger.debug(CNCVideoView.this.logTag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case 10001:
                    // The rotation is kept so that setRenderView can apply it to a render view
                    // created later.
                    CNCVideoView.this.videoRotation = extra;
                    Logger.debug(CNCVideoView.this.logTag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (CNCVideoView.this.renderView != null) {
                        CNCVideoView.this.renderView.setVideoRotation(extra);
                    }
                    break;
                case 10002:
                    Logger.info(CNCVideoView.this.logTag, "首帧音频渲染");
                    break;
                // A change in video or audio parameters, or a new stream, is handled by a full
                // reconnect: release, reopen, and for VOD a seek back to the old position.
                case 99800:
                    Logger.warn(CNCVideoView.this.logTag, "视频参数发生变化");
                    CNCVideoView.this.reconnect();
                    break;
                case 99801:
                    Logger.warn(CNCVideoView.this.logTag, "音频参数发生变化");
                    CNCVideoView.this.reconnect();
                    break;
                case 99802:
                    Logger.warn(CNCVideoView.this.logTag, "播放过程中发现新的音视频流");
                    CNCVideoView.this.reconnect();
                    break;
                case 99990:
                    CNCVideoView.this.notifyStatus(1114);
                    break;
                // Recording finished. extra is the recorded duration in ms. The file size stays -1
                // if the file at recordPath is missing or is not a regular file.
                case 99994:
                    File file = new File(CNCVideoView.this.recordPath);
                    long fileSize = -1;
                    if (file.exists() && file.isFile()) {
                        fileSize = file.length();
                    }
                    String message = "录制正常完成，文件名 = " + CNCVideoView.this.recordPath + ",视频时长 = " + extra + " ms,文件大小 = " + fileSize + " byte,原因：" + CNCVideoView.this.recordStopReason.getDescription();
                    if (CNCVideoView.this.fileRecodingListener != null) {
                        CNCVideoView.this.fileRecodingListener.onFileRecodingFinished(CNCVideoView.this.recordPath, extra, fileSize, CNCVideoView.this.recordStopReason);
                    }
                    CNCVideoView.this.notifyStatusWithMessage(1003, message);
                    break;
                case 99995:
                    CNCVideoView.this.stopRecordingAsync(Record.RecordStopReason.UNKNOW);
                    break;
                // extra 1 only records PERIOD_EXCEEDS and notifies nothing. extra 2 reports a
                // failure: it keeps any reason already set (PERIOD_EXCEEDS or a stop reason) and
                // replaces only NORMAL with PERIOD_NOT_ENOUGH.
                case 99996:
                    if (extra == 1) {
                        CNCVideoView.this.recordStopReason = Record.RecordStopReason.PERIOD_EXCEEDS;
                        break;
                    }
                    if (extra == 2) {
                        if (CNCVideoView.this.recordStopReason == Record.RecordStopReason.NORMAL) {
                            CNCVideoView.this.recordStopReason = Record.RecordStopReason.PERIOD_NOT_ENOUGH;
                        }
                        CNCVideoView.this.notifyStatusWithMessage(1110, "录制失败，原因：" + CNCVideoView.this.recordStopReason.getDescription());
                        if (CNCVideoView.this.fileRecodingListener != null) {
                            CNCVideoView.this.fileRecodingListener.onFileRecodingError(CNCVideoView.this.recordPath, CNCVideoView.this.recordStopReason);
                        }
                    }
                    break;
                case 99998:
                    Logger.info(CNCVideoView.this.logTag, "首次媒体数据到达");
                    CNCVideoView.this.statsReporter.reportEvent("MEDIADATA_ARRIVE", CNCVideoView.this);
                    break;
                case 99999:
                    // The native error code in extra is mapped to an SDK status code by
                    // reportErrorCode.
                    CNCVideoView.this.reportErrorCode(extra);
                    break;
                default:
                    break;
            }
            // Every info code, handled or not, reaches the app listener after the internal
            // handling. Returning true marks it consumed.
            if (CNCVideoView.this.mediaEventsListener != null) {
                CNCVideoView.this.mediaEventsListener.onMediaInfo(what, extra);
            }
            return true;
        }
    };
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int frameworkErr, int implErr) {
            // Both states become -1, so isInPlaybackState is false and start() does nothing until
            // the view is reopened. An active recording is stopped with reason PLAY_ERROR.
            CNCVideoView.this.playState = -1;
            CNCVideoView.this.targetState = -1;
            if (CNCVideoView.this.isFileRecoding()) {
                CNCVideoView.this.stopRecordingAsync(Record.RecordStopReason.PLAY_ERROR);
            }
            if (CNCVideoView.this.mediaEventsListener != null) {
                CNCVideoView.this.mediaEventsListener.onMediaError(frameworkErr, implErr);
                // The stop event is reported only when a media events listener is set. An implErr
                // of 110 or -110 counts as a timeout and any other value as a data error. The (1,
                // 0) call from openVideo therefore reports DATA_ERR.
                if (Math.abs(implErr) == 110) {
                    CNCVideoView.this.statsReporter.reportStopEvent("PLAY_STOP", CNCVideoView.this, StatsReporter.ReportReason.TIMEOUT.toString());
                } else {
                    CNCVideoView.this.statsReporter.reportStopEvent("PLAY_STOP", CNCVideoView.this, StatsReporter.ReportReason.DATA_ERR.toString());
                }
            }
            return true;
        }
    };
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // getBufferPercentage returns this value only while a player exists. openVideo resets
            // it to 0 for each new player.
            CNCVideoView.this.bufferPercentage = percent;
        }
    };
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            // seekStartTime is set by seekTo only when the player is in playback state, so
            // seekCost covers a direct seek and not one deferred until prepare.
            CNCVideoView.this.seekEndTime = System.currentTimeMillis();
            CNCVideoView.this.seekCost = CNCVideoView.this.seekEndTime - CNCVideoView.this.seekStartTime;
            if (!CNCVideoView.this.sdkSettings.isLive()) {
                ((VodStatsReporter) CNCVideoView.this.statsReporter).reportEvent("SEEKING_END", CNCVideoView.this);
            }
        }
    };
    private IMediaPlayer mediaPlayer = null;
    RenderView.RenderViewCallback renderCallback = new RenderView.RenderViewCallback() {
        @Override
        public void onSurfaceChanged(@NonNull RenderView.RenderViewHolder holder, int format, int w, int h) {
            // Each callback ignores holders that belong to a render view other than the current
            // one, so a replaced view cannot rebind or release the active player.
            if (holder.getRenderView() != CNCVideoView.this.renderView) {
                Logger.error(CNCVideoView.this.logTag, "onSurfaceChanged: unmatched render callback\n");
                return;
            }
            // Playback starts here when start() was requested and either no resize wait is needed
            // or the new surface size equals the video size. A positive pending seek is applied
            // first.
            CNCVideoView.this.surfaceWidth = w;
            CNCVideoView.this.surfaceHeight = h;
            boolean isValidState = CNCVideoView.this.targetState == 3;
            boolean hasValidSize = !CNCVideoView.this.renderView.shouldWaitForResize() || (CNCVideoView.this.videoWidth == w && CNCVideoView.this.videoHeight == h);
            if (CNCVideoView.this.mediaPlayer != null && isValidState && hasValidSize) {
                if (CNCVideoView.this.seekWhenPrepared > 0) {
                    CNCVideoView.this.seekTo(CNCVideoView.this.seekWhenPrepared);
                }
                CNCVideoView.this.start();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderView.RenderViewHolder holder) {
            if (holder.getRenderView() != CNCVideoView.this.renderView) {
                Logger.error(CNCVideoView.this.logTag, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }
            // Destroying the surface only detaches the display. The player and its state survive,
            // so onSurfaceCreated can rebind later.
            CNCVideoView.this.renderHolder = null;
            CNCVideoView.this.releaseWithoutStop();
        }

        @Override
        public void onSurfaceCreated(@NonNull RenderView.RenderViewHolder holder, int width, int height) {
            if (holder.getRenderView() != CNCVideoView.this.renderView) {
                Logger.error(CNCVideoView.this.logTag, "onSurfaceCreated: unmatched render callback\n");
                return;
            }
            // If a player exists, it is simply rebound to the new surface. Otherwise this callback
            // is the second half of the URI-plus-holder pair, and openVideo can now run.
            CNCVideoView.this.renderHolder = holder;
            if (CNCVideoView.this.mediaPlayer != null) {
                CNCVideoView.this.bindDisplay(CNCVideoView.this.mediaPlayer, holder);
            } else {
                CNCVideoView.this.openVideo();
            }
        }
    };
    private SdkSettings sdkSettings;
    private int aspectRatioIndex = 0;
    private int aspectRatio = aspectRatios[0];
    /**
     * initRenderTypes fills this list in the order surface, texture, none. renderTypeIndex is only
     * ever 0 here, so the first enabled type is the one used.
     */
    private List<Integer> renderTypes = new ArrayList<>();
    private int renderTypeIndex = 0;
    private int currentRenderType = 0;
    // message 1 periodically checks the cached duration to catch up on live delay
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loop stops by returning without re-posting when there is no player or live
            // catch-up is off. A later onPrepared starts it again.
            if (msg.what == 1) {
                if (CNCVideoView.this.mediaPlayer == null || CNCVideoView.this.sdkSettings == null || !CNCVideoView.this.sdkSettings.isLive() || !CNCVideoView.this.sdkSettings.isUsingCatchLiveDelay()) {
                    Logger.info(CNCVideoView.this.logTag, "error, mMediaPlayer == null || !mSDKSettings.isLive() || !mSDKSettings.isUsingCatchLiveDelay()");
                    return;
                }
                if (!CNCVideoView.this.buffering && CNCVideoView.this.mediaPlayer != null) {
                    IjkMediaPlayer ijkMediaPlayer = CNCVideoView.this.getIjkMediaPlayer();
                    long audioCachedDuration = ijkMediaPlayer.getAudioCachedDuration();
                    long videoCachedDuration = ijkMediaPlayer.getVideoCachedDuration();
                    int catchLiveDelayTimeInMs = CNCVideoView.this.sdkSettings.getCatchLiveDelayTime();
                    // Buffered data is cleared when the video cache exceeds the threshold, or when
                    // no track of type 1 is selected and the audio cache exceeds it. For example,
                    // with a threshold of 6000 and a video cache of 6500 ms, clearAVBuffer is
                    // called.
                    if (videoCachedDuration > ((long) catchLiveDelayTimeInMs) || (ijkMediaPlayer.getSelectedTrack(1) < 0 && audioCachedDuration > ((long) catchLiveDelayTimeInMs))) {
                        Logger.info(CNCVideoView.this.logTag, "开始延时追赶, audioCachedDuration = " + audioCachedDuration + ", videoCachedDuration = " + videoCachedDuration + ", catchLiveDelayTimeInMs = " + catchLiveDelayTimeInMs);
                        CNCVideoView.this.clearAVBuffer2();
                    }
                }
                // Removing any queued message first keeps at most one poll pending, even if
                // onPrepared posted another one.
                removeMessages(1);
                sendEmptyMessageDelayed(1, 500);
            }
        }
    };
    private OnHevcDecoderListener hevcDecoderListener = new OnHevcDecoderListener() {
        @Override
        public void OnHevcHwDecodeSuccess(boolean isDecodeSuccess, String codecInfo) {
            Logger.debug(CNCVideoView.this.logTag, "OnHevcHwDecodeSuccess：" + isDecodeSuccess + " codecinfo: " + codecInfo);
            // Acts only after onIsHevcStream has reported an HEVC stream. A successful hardware
            // decode reports result 1 and clears the counter if earlier failures were recorded.
            // Result 1 is also reported once per device when the stored state, default 0, is 0 or
            // 2.
            if (isDecodeSuccess && CNCVideoView.this.hevcStream) {
                int preferredDecoder = DecoderConfig.getDecoderState(CNCVideoView.mAppContext, 0);
                if (DecoderConfig.getFailedTimes(CNCVideoView.mAppContext) != 0) {
                    HevcServerConfig.reportDecodeResult(1);
                    DecoderConfig.clearFailedTimes(CNCVideoView.mAppContext);
                }
                if ((preferredDecoder == 2 || preferredDecoder == 0) && !DecoderConfig.isReported(CNCVideoView.mAppContext)) {
                    HevcServerConfig.reportDecodeResult(1);
                    DecoderConfig.setReported(CNCVideoView.mAppContext);
                }
            }
        }

        @Override
        public void onHevcHwDecoderSupported(boolean isHevcHardWareDecoderSupported) {
            Logger.debug(CNCVideoView.this.logTag, "onHevcHwDecoderSupported: " + isHevcHardWareDecoderSupported);
            // For an HEVC stream without hardware support, a stored state of 1 (the default)
            // counts a failure, reports result 2 only on the first failure, and sets the state to
            // 2. The stream is then reloaded from the H.264 URL. Status 3441 is sent in every
            // case.
            if (!isHevcHardWareDecoderSupported && CNCVideoView.this.hevcStream) {
                if (DecoderConfig.getDecoderState(CNCVideoView.mAppContext, 1) == 1) {
                    int failedTimes = DecoderConfig.getFailedTimes(CNCVideoView.mAppContext);
                    Logger.debug("failedTimes,", "" + failedTimes);
                    if (failedTimes == 0) {
                        HevcServerConfig.reportDecodeResult(2);
                    }
                    DecoderConfig.increaseFailedTimes(CNCVideoView.mAppContext);
                    DecoderConfig.setDecoderState(CNCVideoView.mAppContext, 2, 1);
                }
                CNCVideoView.this.reloadWithH264();
            }
            CNCVideoView.this.notifyStatus(3441);
        }

        @Override
        public void onIsHevcStream(boolean isHevcStream) {
            // Sets the flag that the two HEVC callbacks above require before they act.
            Logger.debug(CNCVideoView.this.logTag, "onIsHevcStream: " + isHevcStream);
            CNCVideoView.this.hevcStream = isHevcStream;
        }
    };
    /**
     * Fallback URL used by reloadWithH264 and by setVideoUrlByDecoder. setH264VideoUrl stores it
     * only when HEVC auto-switch is enabled.
     */
    private String h264VideoUrl = "";
    private ValidListener validListener = new ValidListener() {
        @Override
        public void onError(int errCode, String msg) {
            // A nonzero authorization error is turned into a status code through AuthChecker. It
            // is sent both as a status event and as a media error with framework code 0.
            if (errCode != 0) {
                CNCVideoView.this.notifyStatus(AuthChecker.toStatusCode(errCode));
                if (CNCVideoView.this.mediaEventsListener != null) {
                    CNCVideoView.this.mediaEventsListener.onMediaError(0, AuthChecker.toStatusCode(errCode));
                }
            }
        }

        @Override
        public void onInfo(int infoCode, String msg) {
        }

        @Override
        public void onComplete(int cnt, String status) {
            // A completion count of -2 is treated as an error and routed through onError with the
            // status string.
            if (cnt == -2) {
                onError(cnt, status);
            }
        }
    };

    public void onStart() {
    }

    public void onStop() {
        // Stores the current player in MediaPlayerService. The next init reads it back through
        // startPlayerService.
        Logger.log(this.logTag, "onStop", true);
        stopPlayerService();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Only status 1103 is reported here. No playback state is restored from the parcel.
        Logger.error(this.logTag, "onRestoreInstanceState");
        notifyStatus(1103);
    }

    public CNCVideoView(Context context) {
        super(context);
        init(context);
    }

    public CNCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CNCVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends in init, so each one replaces the previously held instance.
     */
    @TargetApi(21)
    public CNCVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Maps setting levels 0, 1 and 2 to Logger levels 0, 3 and 5. Any other value maps to 0.
     */
    private int mapSdkLogLevel(int logLevel) {
        switch (logLevel) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Maps the same setting levels to the native player's log levels 2, 5 and 8. Any other value
     * maps to 2.
     */
    private int mapIjkLogLevel(int logLevel) {
        switch (logLevel) {
            case 0:
                return 2;
            case 1:
                return 5;
            case 2:
                return 8;
            default:
                return 2;
        }
    }

    private void init(Context context) {
        // A previous view that was not destroyed is released and its service stopped before this
        // view takes over the shared static state.
        if (instance != null) {
            Logger.warn(this.logTag, "上次播放器未销毁，此处作销毁");
            instance.onDestroy();
        }
        mAppContext = context.getApplicationContext();
        HevcServerConfig.init();
        AppInitializer.getInstance().init(mAppContext);
        this.sdkSettings = SdkSettings.getInstance();
        // The stats reporter is chosen once from isLive at construction. seekTo and onSeekComplete
        // cast it to VodStatsReporter whenever the setting reads as not live.
        if (this.sdkSettings.isLive()) {
            this.statsReporter = LiveStatsReporter.getInstance();
        } else {
            this.statsReporter = VodStatsReporter.getInstance();
        }
        Logger.init(mAppContext);
        Logger.setEnabled(true);
        Logger.setLevel(mapSdkLogLevel(this.sdkSettings.getLogLevel()));
        // Picks up any player the service holds (stored by onStop). Creating the render view in
        // initRenderTypes later leads to the surface callback that opens video.
        startPlayerService();
        initRenderTypes();
        this.videoWidth = 0;
        this.videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.playState = 0;
        this.targetState = 0;
        // Runs before instance is set. It fills in the default record directory that
        // startRecordingInternal relies on.
        prepareRecordDir();
        instance = this;
        Logger.info(this.logTag, "SDK版本号：V1.4.0001");
        Logger.info(this.logTag, "手机型号：" + Build.MODEL + "，手机标识：" + Build.FINGERPRINT);
    }

    private void startPlayerService() {
        MediaPlayerService.startService(getContext());
        this.mediaPlayer = MediaPlayerService.getMediaPlayer();
    }

    private void stopPlayerService() {
        MediaPlayerService.setMediaPlayer(this.mediaPlayer);
    }

    private void unbindPlayerService() {
        MediaPlayerService.setMediaPlayer(null);
    }

    private void setDataSourceAndOpen(Uri uri, Map<String, String> headers2) {
        this.videoUri = uri;
        this.headers = headers2;
        // A new source drops any pending seek and the prepared flag. validateOptions and openVideo
        // run only when the URI has a path. openVideo itself waits for a surface holder.
        this.seekWhenPrepared = 0;
        this.prepared = false;
        if (checkUri()) {
            validateOptions();
            openVideo();
            requestLayout();
            invalidate();
        }
    }

    private void validateOptions() {
        // Each setting found out of range is reset to a default and triggers status 1101, so one
        // call can notify several times. The allowed minimum buffering time is 0 to 5000 ms.
        int cachedBufferSize = this.sdkSettings.getMinBufferingTime();
        if (cachedBufferSize < 0 || cachedBufferSize > 5000) {
            this.sdkSettings.setMinBufferingTime(0);
            notifyStatus(1101);
        }
        if (this.sdkSettings.isLive() && this.sdkSettings.isUsingCatchLiveDelay()) {
            int catchLiveDelayTime = this.sdkSettings.getCatchLiveDelayTime();
            // The live catch-up delay must be 1000 to 10000 ms. It must also exceed the minimum
            // buffering time by at least 1000 ms: for example, a minimum of 5000 and a delay of
            // 5500 leave a gap of 500, so the delay is reset to 6000 and the minimum to 0.
            if (catchLiveDelayTime < 1000 || catchLiveDelayTime > 10000) {
                this.sdkSettings.setCatchLiveDelayTime(6000);
                notifyStatus(1101);
            }
            if (this.sdkSettings.getCatchLiveDelayTime() - this.sdkSettings.getMinBufferingTime() < 1000) {
                this.sdkSettings.setCatchLiveDelayTime(6000);
                this.sdkSettings.setMinBufferingTime(0);
                notifyStatus(1101);
            }
        }
        if (this.sdkSettings.isUsingTimeout()) {
            int timeout = this.sdkSettings.getTimeout();
            // The timeout is in seconds and must be 5 to 300, else it becomes 30.
            // createMediaPlayer multiplies it by one million, so 30 is passed as 30,000,000.
            if (timeout < 5 || timeout > 300) {
                this.sdkSettings.setTimeout(30);
                notifyStatus(1101);
            }
        }
        int frameDrop = this.sdkSettings.getFrameDrop();
        if (frameDrop < -1 || frameDrop > 120) {
            this.sdkSettings.setFrameDrop(3);
            notifyStatus(1101);
        }
        // A record minimum under 3000 ms or a maximum over 60000 ms resets both bounds to 3000 and
        // 60000.
        if (this.sdkSettings.getMinRecordDuration() < 3000 || this.sdkSettings.getMaxRecordDuration() > 60000) {
            this.sdkSettings.setMinRecordDuration(3000);
            this.sdkSettings.setMaxRecordDuration(60000);
            notifyStatus(1101);
        }
        // A GIF minimum under 100 ms or a maximum over 30000 ms sets only the maximum to 30000.
        if (this.sdkSettings.getMinGifRecordDuration() < 100 || this.sdkSettings.getMaxGifRecordDuration() > 30000) {
            this.sdkSettings.setMaxGifRecordDuration(30000);
            notifyStatus(1101);
        }
    }

    private boolean prepareRecordDir() {
        File recordDir = null;
        String cfgRecodingPath = this.sdkSettings.getRecordPath();
        // Uses the configured path, else a "recoding" folder in the cache directory. mkdir creates
        // only the last level. A defaulted path is written back to the settings, because
        // startRecordingInternal reads the directory from there.
        if (!TextUtils.isEmpty(cfgRecodingPath)) {
            recordDir = new File(cfgRecodingPath);
        } else {
            File cacheDir = CacheDirProvider.getCacheDir(mAppContext);
            if (cacheDir != null) {
                recordDir = new File(cacheDir, "recoding");
            }
        }
        boolean canWrite = false;
        if (recordDir != null) {
            if (!recordDir.exists()) {
                recordDir.mkdir();
            }
            if (recordDir.canWrite()) {
                canWrite = true;
                if (TextUtils.isEmpty(cfgRecodingPath)) {
                    this.sdkSettings.setRecordPath(recordDir.getAbsolutePath());
                }
            }
        }
        if (!canWrite) {
            Logger.error(this.logTag, "初始化录制路径出错，无效路径");
            return false;
        }
        // remove leftover temporary recording files
        for (File file : recordDir.listFiles()) {
            // Deletes files ending in the temporary suffix that startRecordingInternal appends to
            // its in-progress paths.
            if (file.isFile() && file.getName().endsWith(".cncmediaplayer.tmp")) {
                file.delete();
            }
        }
        return true;
    }

    @TargetApi(23)
    private void openVideo() {
        // Both a URI and a surface holder are required. setDataSourceAndOpen and onSurfaceCreated
        // each call this, and whichever completes the pair does the work. A failed authorization
        // returns and leaves the current player untouched.
        if (this.videoUri != null && this.renderHolder != null) {
            if (!checkAuthorization()) {
                return;
            }
            // release(false) keeps targetState, so a start() requested before opening still takes
            // effect in onPrepared. Audio focus is then requested with whatever listener was set,
            // possibly none.
            release(false);
            ((AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            try {
                this.mediaPlayer = createMediaPlayer();
                getContext();
                // All listeners are attached before setDataSource and prepareAsync, so early
                // prepare, info and error callbacks reach this view.
                this.mediaPlayer.setOnPreparedListener(this.preparedListener);
                this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
                this.mediaPlayer.setOnCompletionListener(this.completionListener);
                this.mediaPlayer.setOnErrorListener(this.errorListener);
                this.mediaPlayer.setOnInfoListener(this.infoListener);
                this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
                this.mediaPlayer.setOnSeekCompleteListener(this.seekCompleteListener);
                if (this.sdkSettings.isUsingHevcAutoSwitch()) {
                    this.mediaPlayer.setOnHevcDecodeListener(this.hevcDecoderListener);
                }
                this.bufferPercentage = 0;
                // Above API 14 the headers travel with the URI. The older path passes only the URI
                // string.
                if (Build.VERSION.SDK_INT > 14) {
                    this.mediaPlayer.setDataSource(mAppContext, this.videoUri, this.headers);
                } else {
                    this.mediaPlayer.setDataSource(this.videoUri.toString());
                }
                bindDisplay(this.mediaPlayer, this.renderHolder);
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mediaPlayer.setScreenOnWhilePlaying(true);
                this.prepareStartTime = System.currentTimeMillis();
                Logger.info(this.logTag, "启动播放器，时间=" + this.prepareStartTime + "ms");
                // The player was created with start-on-prepared set to 0, so it only prepares
                // here. Playback is started from onPrepared or onSurfaceChanged.
                this.mediaPlayer.prepareAsync();
                this.playState = 1;
            } catch (IOException ex) {
                Logger.warnWithException(this.logTag, "Unable to open content: " + this.videoUri, ex);
                this.playState = -1;
                this.targetState = -1;
                this.errorListener.onError(this.mediaPlayer, 1, 0);
            } catch (IllegalArgumentException ex) {
                Logger.warnWithException(this.logTag, "Unable to open content: " + this.videoUri, ex);
                this.playState = -1;
                this.targetState = -1;
                this.errorListener.onError(this.mediaPlayer, 1, 0);
            } finally {
                Logger.error(this.logTag, "openVideo finally...");
            }
        }
    }

    private void bindDisplay(IMediaPlayer mp, RenderView.RenderViewHolder holder) {
        // A null holder clears the display. Otherwise the holder binds its own surface or texture
        // to the player.
        if (mp != null) {
            if (holder == null) {
                mp.setDisplay(null);
            } else {
                holder.bindToMediaPlayer(mp);
            }
        }
    }

    private boolean checkAuthorization() {
        // Results -1 and -2 fail without a status from this method. A result of 0 reports status
        // 2001. Any other value passes.
        int optionCode = AuthChecker.check(getContext().getApplicationContext(), this.validListener);
        if (optionCode == -2 || optionCode == -1) {
            return false;
        }
        if (optionCode == 0) {
            notifyStatus(2001);
            return false;
        }
        Logger.debug(this.logTag, "鉴权成功");
        return true;
    }

    private void stopRecordingAsync(final Record.RecordStopReason stopReason) {
        // A new thread is started for each call, so a stop triggered from a player callback does
        // not block it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(CNCVideoView.this.logTag, "结束录制的thread id = " + Thread.currentThread().getId());
                CNCVideoView.this.stopRecordingSync(stopReason);
            }
        }).start();
    }

    private boolean stopRecordingSync(Record.RecordStopReason stopReason) {
        if (this.mediaPlayer == null) {
            return false;
        }
        // Returns true when there is nothing to stop or a stop is already running. The reason is
        // set before listeners are notified so they and the later info callbacks see it. STOPING
        // is held during the native call, and the state returns to IDLE whatever the call returns.
        // Success means a result of 0 or more.
        if (!isFileRecoding() || isFileRecodingStoping()) {
            return true;
        }
        this.recordStopReason = stopReason;
        notifyRecordingStopping();
        IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer();
        this.recordState = Record.RecordState.STOPING;
        int ret = ijkMediaPlayer.stopFileRecoding();
        this.recordState = Record.RecordState.IDLE;
        if (ret >= 0) {
            return true;
        }
        return false;
    }

    private void setVideoUrlByDecoder(String path) {
        // Chooses the URL from the stored decoder state, which defaults to 1. -1 always uses the
        // H.264 URL, 1 uses the given URL, and 0 checks HEVC support first.
        int preferredDecoder = DecoderConfig.getDecoderState(mAppContext, 1);
        if (preferredDecoder != -1) {
            switch (preferredDecoder) {
                case 0:
                    if (HevcSupportProbe.isHevcSupported()) {
                        setVideoURI(Uri.parse(path));
                        return;
                    } else {
                        setVideoURI(Uri.parse(getH264VideoUrl()));
                        return;
                    }
                case 1:
                    setVideoURI(Uri.parse(path));
                    return;
                case 2:
                    // State 2 plays H.264 now and decides the next state. If the device was
                    // already probed, the state becomes -1. Otherwise five probes vote, for
                    // example 3 supported against 2 not sets state 1, and with five votes a tie
                    // cannot occur.
                    setVideoURI(Uri.parse(getH264VideoUrl()));
                    if (DecoderConfig.isProbed(mAppContext)) {
                        DecoderConfig.setDecoderState(mAppContext, -1, 1);
                    } else {
                        int hevcPlayTimes = 0;
                        int h264PlayTimes = 0;
                        for (int i = 0; i < 5; i++) {
                            if (HevcSupportProbe.isHevcSupported()) {
                                hevcPlayTimes++;
                            } else {
                                h264PlayTimes++;
                            }
                        }
                        if (hevcPlayTimes > h264PlayTimes) {
                            DecoderConfig.setDecoderState(mAppContext, 1, 1);
                        } else {
                            DecoderConfig.setDecoderState(mAppContext, -1, 1);
                        }
                    }
                    // Afterwards, result 2 is reported once per device if the state, read with
                    // default 0, is 0 or 1.
                    int preferredDecoder2 = DecoderConfig.getDecoderState(mAppContext, 0);
                    if (preferredDecoder2 == 1 || preferredDecoder2 == 0) {
                        if (!DecoderConfig.isReported(mAppContext)) {
                            HevcServerConfig.reportDecodeResult(2);
                            DecoderConfig.setReported(mAppContext);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else {
            setVideoURI(Uri.parse(getH264VideoUrl()));
        }
    }

    private void setBackground(boolean back) {
        // The background flag is updated only when a player exists. Without a player it keeps its
        // previous value.
        if (this.mediaPlayer != null) {
            this.inBackground = back;
            getIjkMediaPlayer().setBackgroundOrFront(back);
        }
    }

    private boolean isEmptyString(String s) {
        return s == null || "".equals(s);
    }

    private boolean checkUri() {
        // The URI must have a non-empty path. A URI with a host but no path is rejected with
        // status 1108.
        if (this.videoUri != null && !TextUtils.isEmpty(this.videoUri.getPath())) {
            return true;
        }
        notifyStatus(1108);
        return false;
    }

    private boolean isInstantStopping() {
        return this.recordState == Record.RecordState.STOPING_INSTANT;
    }

    private boolean stopRecordingInstant(Record.RecordStopReason stopReason) {
        if (this.mediaPlayer == null) {
            return false;
        }
        // Unlike stopRecordingSync, this returns early only for an instant stop already under way,
        // so it can run while a normal stop is in progress. The state goes back to IDLE after the
        // native call.
        if (!isFileRecoding() || isInstantStopping()) {
            return true;
        }
        this.recordStopReason = stopReason;
        notifyRecordingStopping();
        IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer();
        this.recordState = Record.RecordState.STOPING_INSTANT;
        int ret = ijkMediaPlayer.stopFileRecodingInstant();
        this.recordState = Record.RecordState.IDLE;
        if (ret >= 0) {
            return true;
        }
        return false;
    }

    private void notifyRecordingStopping() {
        Logger.info(this.logTag, "onFileRecodingStoping");
        // The recording listener is told first, then status 1002 is sent.
        if (this.fileRecodingListener != null) {
            this.fileRecodingListener.onFileRecodingStoping(this.recordPath);
        }
        notifyStatus(1002);
    }

    private void notifyStatus(int code) {
        // The message comes from ErrorMessages. notifyStatusWithMessage drops any code whose
        // message is null, so such codes are neither logged nor delivered.
        notifyStatusWithMessage(code, ErrorMessages.describeError(code));
    }

    private void notifyStatusWithMessage(int code, String message) {
        if (message != null) {
            Logger.info(this.logTag, "[状态码] " + code + ": " + message);
            if (this.statusCodeListener != null) {
                this.statusCodeListener.onStatusCodeEvent(code, message);
            }
        }
    }

    public int getRenderViewTopHeight() {
        // Only a texture render view reports its position. A surface render view or no view gives
        // 0.
        if (this.renderView == null || !(this.renderView instanceof TextureRenderView)) {
            return 0;
        }
        return this.renderView.getView().getTop();
    }

    public int getRenderViewToLeft() {
        if (this.renderView == null || !(this.renderView instanceof TextureRenderView)) {
            return 0;
        }
        return this.renderView.getView().getLeft();
    }

    public void setMediaEventsListener(MediaEventsListener eventsListener) {
        this.mediaEventsListener = eventsListener;
    }

    public void setAudioFocusChangeListene(AudioManager.OnAudioFocusChangeListener listener) {
        // A null listener is ignored, so the previous one stays in use.
        if (listener != null) {
            this.audioFocusListener = listener;
        }
    }

    private void initRenderTypes() {
        this.renderTypes.clear();
        if (this.sdkSettings != null) {
            if (this.sdkSettings.isUsingSurfaceRender()) {
                this.renderTypes.add(1);
            }
            if (this.sdkSettings.isUsingTextureRender() && Build.VERSION.SDK_INT >= 14) {
                this.renderTypes.add(2);
            }
            if (this.sdkSettings.isUsingNoneRender()) {
                this.renderTypes.add(0);
            }
        }
        // If no type is enabled, or the settings are null, the surface view is used. For example,
        // with surface and texture both enabled, surface wins because it is added first.
        if (this.renderTypes.isEmpty()) {
            this.renderTypes.add(1);
        }
        this.currentRenderType = this.renderTypes.get(this.renderTypeIndex).intValue();
        setRender(this.currentRenderType);
    }

    private IMediaPlayer createMediaPlayer() {
        IMediaPlayer player = null;
        // Without a URI, no IjkMediaPlayer is created. Options here use the player's categories: 1
        // for format, 2 for codec and 4 for player.
        if (this.videoUri != null) {
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
            IjkMediaPlayer.native_setLogLevel(mapIjkLogLevel(this.sdkSettings.getLogLevel()));
            // Auto-start is disabled, so the view decides in onPrepared whether to start, based on
            // targetState.
            ijkMediaPlayer.setOption(4, "start-on-prepared", 0);
            ijkMediaPlayer.setOption(4, "mediacodec-handle-resolution-change", 1);
            if (this.sdkSettings != null) {
                ijkMediaPlayer.setOption(4, "mediacodec", (long) (this.sdkSettings.isUsingMediaCodec() ? 1 : 0));
                ijkMediaPlayer.setOption(4, "mediacodec-hevc", (long) (this.sdkSettings.isUsingMediaCodec() ? 1 : 0));
                ijkMediaPlayer.setOption(4, "mediacodec-auto-rotate", (long) (this.sdkSettings.isUsingMediaCodecAutoRotate() ? 1 : 0));
                ijkMediaPlayer.setOption(4, "opensles", (long) (this.sdkSettings.isUsingOpenSLES() ? 1 : 0));
                ijkMediaPlayer.setOption(4, "cnc-disable-decode-video-in-background", (long) (this.sdkSettings.isDisableDecodeVideoInBackground() ? 1 : 0));
                // The loop filter is skipped with value 48 unless it is enabled, in which case 0
                // is used.
                ijkMediaPlayer.setOption(2, "skip_loop_filter", this.sdkSettings.isUsingLoopFilter() ? 0 : 48);
                ijkMediaPlayer.setOption(4, "framedrop", (long) this.sdkSettings.getFrameDrop());
                if (this.sdkSettings.isUsingTimeout()) {
                    ijkMediaPlayer.setOption(1, "timeout", (long) (this.sdkSettings.getTimeout() * 1000 * 1000));
                }
                int cachedBufferSize = this.sdkSettings.getMinBufferingTime();
                ijkMediaPlayer.setOption(4, "cnc-min-buffering-time-ms", (long) cachedBufferSize);
                // A minimum buffering time of 0 also turns packet buffering off.
                if (cachedBufferSize == 0) {
                    ijkMediaPlayer.setOption(4, "packet-buffering", 0);
                }
                String overlayFormat = this.sdkSettings.getOverlayFormat();
                if (TextUtils.isEmpty(overlayFormat)) {
                    ijkMediaPlayer.setOption(4, "overlay-format", 842225234);
                } else {
                    ijkMediaPlayer.setOption(4, "overlay-format", overlayFormat);
                }
                ijkMediaPlayer.setOption(1, "cnc_mp4_drm_head_key", this.sdkSettings.getMp4DrmHeadKey());
                ijkMediaPlayer.setOption(1, "cnc_mp4_drm_body_key", this.sdkSettings.getMp4DrmBodyKey());
                if (this.sdkSettings.isUsingFirstScreenAcceleration()) {
                    ijkMediaPlayer.setOption(1, "fpsprobesize", 0);
                    ijkMediaPlayer.setOption(1, "max_ts_probe", 0);
                    ijkMediaPlayer.setOption(1, "cnc_first_screen_acceleration", 1);
                }
                if (this.sdkSettings.isHlsEncryption()) {
                    ijkMediaPlayer.setOption(1, "cnc_is_hls_encryption", this.sdkSettings.isHlsEncryption() ? 1 : 0);
                    ijkMediaPlayer.setOption(1, "cnc_hls_video_id", this.sdkSettings.getHlsVideoId());
                } else {
                    ijkMediaPlayer.setOption(1, "cnc_is_hls_encryption", this.sdkSettings.isHlsEncryption() ? 1 : 0);
                }
                ijkMediaPlayer.setOption(1, "cnc_mp4_drm_head_key", this.sdkSettings.isUsingMp4Drm() ? 1 : 0);
                if (this.sdkSettings.isUsingSocks5()) {
                    ijkMediaPlayer.setOption(1, "cnc_use_socks5", this.sdkSettings.isUsingSocks5() ? 1 : 0);
                    ijkMediaPlayer.setOption(1, "cnc_socks5_hostname", this.sdkSettings.getProxyHost());
                    ijkMediaPlayer.setOption(1, "cnc_socks5_port", this.sdkSettings.getProxyPort());
                    ijkMediaPlayer.setOption(1, "cnc_socks5_username", this.sdkSettings.getProxyUsername());
                    ijkMediaPlayer.setOption(1, "cnc_socks5_password", this.sdkSettings.getProxyPassword());
                }
                // An HTTP or HTTPS proxy URL is built from host and port, with username and
                // password included only when both are non-empty. The HTTP proxy is preferred when
                // both flags are set.
                if (this.sdkSettings.isUsingHttpProxy() || this.sdkSettings.isUsingHttpsProxy()) {
                    String socks5Url;
                    if (!isEmptyString(this.sdkSettings.getProxyUsername()) && !isEmptyString(this.sdkSettings.getProxyPassword())) {
                        socks5Url = "http://" + this.sdkSettings.getProxyUsername() + ":" + this.sdkSettings.getProxyPassword() + "@" + this.sdkSettings.getProxyHost() + ":" + this.sdkSettings.getProxyPort();
                    } else {
                        socks5Url = "http://" + this.sdkSettings.getProxyHost() + ":" + this.sdkSettings.getProxyPort();
                    }
                    if (this.sdkSettings.isUsingHttpProxy()) {
                        ijkMediaPlayer.setOption(1, "http_proxy", socks5Url);
                    } else {
                        ijkMediaPlayer.setOption(1, "https_proxy", socks5Url);
                    }
                }
                if (this.sdkSettings.isUsingSocks4()) {
                    ijkMediaPlayer.setOption(1, "cnc_use_socks4", this.sdkSettings.isUsingSocks4() ? 1 : 0);
                    ijkMediaPlayer.setOption(1, "cnc_socks4_hostname", this.sdkSettings.getProxyHost());
                    ijkMediaPlayer.setOption(1, "cnc_socks4_port", this.sdkSettings.getProxyPort());
                }
            } else {
                notifyStatus(1104);
            }
            // Advance options are applied after all settings-based options.
            if (this.advanceOptions != null) {
                this.advanceOptions.apply();
            }
            player = ijkMediaPlayer;
        }
        // The IjkMediaPlayer is wrapped when texture playback is enabled. The other methods reach
        // the IjkMediaPlayer through getIjkMediaPlayer.
        if (this.sdkSettings != null && this.sdkSettings.isUsingTextureMediaPlayer()) {
            player = new TextureMediaPlayer(player);
        }
        notifyStatus(1001);
        return player;
    }

    @Override
    public int getCurrentPosition() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return (int) this.mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return (int) this.mediaPlayer.getDuration();
    }

    public int getVideoSarNum() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        // Reads the ratio from the native player, unlike getVideoWidth and getVideoHeight, which
        // return the values cached from callbacks.
        return getIjkMediaPlayer().getVideoSarNum();
    }

    public int getVideoSarDen() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getVideoSarDen();
    }

    public long getSeekEndTime() {
        return this.seekEndTime;
    }

    public int getLastSeekWhenPrepared() {
        return this.seekWhenPrepared;
    }

    public long getSeekStartTime() {
        return this.seekStartTime;
    }

    public void suspend() {
        // Keeps targetState, so a later resume can open the video again and start it once
        // prepared.
        release(false);
    }

    @Override
    public void restart() {
        // Clears the target and reopens through setVideoPath, so HEVC decoder selection runs
        // again. start() then sets the target so playback begins on prepare.
        release(true);
        if (this.videoUri != null) {
            setVideoPath(this.videoUri.toString());
            start();
        }
    }

    public void resume() {
        // Does nothing until both a URI and a surface holder exist.
        openVideo();
    }

    public float getVideoOutputFramesPerSecond() {
        if (this.mediaPlayer == null) {
            return 0.0f;
        }
        return getIjkMediaPlayer().getVideoOutputFramesPerSecond();
    }

    public float getVideoDecodeFramesPerSecond() {
        if (this.mediaPlayer == null) {
            return 0.0f;
        }
        return getIjkMediaPlayer().getVideoDecodeFramesPerSecond();
    }

    public long getTcpSpeed() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getTcpSpeed();
    }

    public synchronized void release(boolean cleartargetstate) {
        // The recording is stopped instantly before the player is torn down. A PLAY_STOP stats
        // event is reported even when there is no player.
        if (isFileRecoding()) {
            stopRecordingInstant(Record.RecordStopReason.PLAYER_CLOSE);
        }
        this.statsReporter.reportStopEvent("PLAY_STOP", this, StatsReporter.ReportReason.PLAY_STOP.toString());
        if (this.mediaPlayer != null) {
            // The HEVC listener is removed before stop, reset and release. After this, playState
            // is 0 and audio focus is abandoned only if a player existed.
            this.mediaPlayer.setOnHevcDecodeListener(null);
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.playState = 0;
            if (cleartargetstate) {
                this.targetState = 0;
            }
            ((AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this.audioFocusListener);
        }
    }

    public void releaseWithoutStop() {
        // Only detaches the display. Playback and state are left as they are.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void pause() {
        // Pauses only a player that is actually playing. targetState is set to 4 regardless, so a
        // pending prepare or surface change will not start playback.
        if (isInPlaybackState() && this.mediaPlayer.isPlaying()) {
            this.statsReporter.reportStopEvent("PLAY_STOP", this, StatsReporter.ReportReason.PLAY_PAUSE.toString());
            this.mediaPlayer.pause();
            this.playState = 4;
            if (this.mediaEventsListener != null) {
                this.mediaEventsListener.onMediaPause();
            }
        }
        this.targetState = 4;
    }

    @Override
    public int toggleAspectRatio() {
        // Advances cyclically: index 4 gives (4 + 1) % 5 = 0, which returns to aspectRatios[0].
        this.aspectRatioIndex = (this.aspectRatioIndex + 1) % aspectRatios.length;
        this.aspectRatio = aspectRatios[this.aspectRatioIndex];
        if (this.renderView != null) {
            this.renderView.setAspectRatio(this.aspectRatio);
        }
        return this.aspectRatio;
    }

    public void setRender(int render) {
        // 0 removes the render view and 1 creates a surface view. For 2, a texture view is
        // pre-bound to any existing player and given its size, sample ratio and aspect ratio. Any
        // other value is only logged.
        if (render != 0) {
            if (render == 1) {
                setRenderView(new SurfaceRenderView(getContext()));
            } else if (render != 2) {
                Logger.error(this.logTag, String.format(Locale.getDefault(), "invalid render %d\n", new Object[]{Integer.valueOf(render)}));
            } else {
                TextureRenderView textureRenderView = new TextureRenderView(getContext());
                if (this.mediaPlayer != null) {
                    textureRenderView.getSurfaceHolder().bindToMediaPlayer(this.mediaPlayer);
                    textureRenderView.setVideoSize(this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
                    textureRenderView.setVideoSampleAspectRatio(this.mediaPlayer.getVideoSarNum(), this.mediaPlayer.getVideoSarDen());
                    textureRenderView.setAspectRatio(this.aspectRatio);
                }
                setRenderView(textureRenderView);
            }
        } else {
            setRenderView((RenderView) null);
        }
    }

    public void setRenderView(RenderView renderView) {
        // The old view is detached from the player, and its callback is removed before the view is
        // removed, so its teardown events do not reach this view.
        if (this.renderView != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setDisplay(null);
            }
            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(this.renderCallback);
            this.renderView = null;
            removeView(renderUIView);
        }
        if (renderView != null) {
            this.renderView = renderView;
            // The new view receives the cached aspect ratio, size, sample ratio and rotation. Its
            // callback is added after addView, and surface creation then arrives through that
            // callback.
            renderView.setAspectRatio(this.aspectRatio);
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                renderView.setVideoSize(this.videoWidth, this.videoHeight);
            }
            if (this.videoSarNum > 0 && this.videoSarDen > 0) {
                renderView.setVideoSampleAspectRatio(this.videoSarNum, this.videoSarDen);
            }
            View newRenderUIView = this.renderView.getView();
            newRenderUIView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addView(newRenderUIView);
            this.renderView.addRenderCallback(this.renderCallback);
            this.renderView.setVideoRotation(this.videoRotation);
        }
    }

    public void setVideoPath(String url) {
        // A null URL is ignored. With HEVC auto-switch on, the stored decoder state decides
        // between this URL and the H.264 one.
        if (url != null) {
            if (this.sdkSettings.isUsingHevcAutoSwitch()) {
                setVideoUrlByDecoder(url);
            } else {
                setVideoURI(Uri.parse(url));
            }
        }
    }

    public void setVideoURI(Uri uri) {
        setDataSourceAndOpen(uri, null);
        // PLAY_START is reported as soon as the URI is set, whether or not opening went ahead.
        // start() reports it again when playback begins.
        this.statsReporter.reportEvent("PLAY_START", this);
    }

    public void setIjkOption(int category, String name, long value) {
        // Applies only to the current player. openVideo creates a fresh player whose options come
        // from createMediaPlayer, so options set here are not carried over.
        if (this.mediaPlayer == null) {
            Logger.error(this.logTag, "setIjkOption error, mMediaPlayer is null");
            return;
        }
        getIjkMediaPlayer().setOption(category, name, value);
    }

    public void setIjkOption(int category, String name, String value) {
        if (this.mediaPlayer == null) {
            Logger.error(this.logTag, "setIjkOption error, mMediaPlayer is null");
            return;
        }
        getIjkMediaPlayer().setOption(category, name, value);
    }

    public String getUrl() {
        return this.videoUri != null ? this.videoUri.toString() : "";
    }

    public void setAdvanceOptionsSetting(AdvanceOptions options) {
        this.advanceOptions = options;
    }

    public int getCurrentPlayState() {
        return this.playState;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && this.mediaPlayer.isPlaying();
    }

    public boolean isInPlaybackState() {
        // True for states 2 to 5 with a player present, meaning prepared, started, paused or
        // completed.
        return (this.mediaPlayer == null || this.playState == -1 || this.playState == 0 || this.playState == 1) ? false : true;
    }

    @Override
    public int getBufferPercentage() {
        if (this.mediaPlayer != null) {
            return this.bufferPercentage;
        }
        return 0;
    }

    public void restoreLastStateIfNeed() {
        // Restores only when playback in the background is allowed or the view is in front,
        // keepPause is off, and the player is ready. The snapshot is cleared afterwards.
        if ((!this.inBackground || this.sdkSettings.isPlayInBackground()) && !this.keepPause && isInPlaybackState()) {
            if (this.savedPlayState == 3) {
                start();
            }
            this.savedPlayState = 0;
        }
    }

    public synchronized void onDestroy() {
        Logger.log(this.logTag, "onDestroy", true);
        // Releases the player, empties and stops the service, stops the probe thread and clears
        // instance, so the next constructed view starts fresh.
        release(true);
        unbindPlayerService();
        MediaPlayerService.stopService(getContext());
        if (this.probeThread != null && this.probeThread.isAlive()) {
            this.probeThread.interrupt();
            this.probeThread.setRunning(false);
        }
        this.probeThread = null;
        instance = null;
    }

    public void onPause() {
        // While keepPause is on, the snapshot taken by setKeepPause is kept. The state is saved
        // before pause() so that it is still 3 when playback was running.
        if (!this.keepPause) {
            this.savedPlayState = getCurrentPlayState();
        }
        setBackground(true);
        if (!this.sdkSettings.isPlayInBackground() && isInPlaybackState()) {
            pause();
        }
        // Unless recording in the background is enabled, an active recording is stopped instantly
        // with reason SUSPEND.
        if (!this.sdkSettings.isRecordInBackground() && isFileRecoding()) {
            stopRecordingInstant(Record.RecordStopReason.SUSPEND);
        }
    }

    public void onResume() {
        setBackground(false);
        restoreLastStateIfNeed();
    }

    public void setOnStatusCodeEventListener(StatusCodeListener listener) {
        this.statusCodeListener = listener;
    }

    public void setKeepPause(boolean keepPause) {
        this.keepPause = keepPause;
        // A snapshot is taken only if none is pending. Turning keepPause on also pauses playback,
        // and restoreLastStateIfNeed skips restoring while it is on.
        if (this.savedPlayState == 0) {
            this.savedPlayState = getCurrentPlayState();
        }
        if (keepPause) {
            pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        // In playback state, the seek is sent only when the duration is positive, and the pending
        // seek is cleared either way. Otherwise the position is kept and applied in onPrepared or
        // onSurfaceChanged.
        if (isInPlaybackState()) {
            this.seekStartTime = System.currentTimeMillis();
            if (!this.sdkSettings.isLive()) {
                ((VodStatsReporter) this.statsReporter).reportEvent("SEEKING_START", this);
            }
            if (getDuration() > 0) {
                this.mediaPlayer.seekTo((long) msec);
            }
            this.seekWhenPrepared = 0;
            return;
        }
        this.seekWhenPrepared = msec;
    }

    @Override
    public void reconnect() {
        // The position is read before release. After reopening, the player is not yet prepared, so
        // seekTo stores the position as a pending seek, which onPrepared applies. setVideoPath
        // resets the pending seek, so the seekTo call must come after it.
        int currentPosition = this.mediaPlayer != null ? (int) this.mediaPlayer.getCurrentPosition() : 0;
        release(true);
        if (this.videoUri != null) {
            setVideoPath(this.videoUri.toString());
            start();
            if (this.sdkSettings != null && !this.sdkSettings.isLive() && currentPosition != 0) {
                seekTo(currentPosition);
                Logger.info(this.logTag, "重连, seekto " + currentPosition);
            }
        }
    }

    public long getLoadCost() {
        return this.loadCost;
    }

    public long getFirstScreenCost() {
        return this.firstScreenCost;
    }

    public long getSeekCost() {
        return this.seekCost;
    }

    public void checkHevcSupportFromServer() {
        // Fetches the HEVC configuration only when auto-switch is enabled.
        if (SdkSettings.getInstance().isUsingHevcAutoSwitch()) {
            HevcServerConfig.init();
            new HevcServerConfig();
            HevcServerConfig.fetchConfig(mAppContext);
        }
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public long getSeekLoadDuration() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getSeekLoadDuration();
    }

    public MediaInfo getMediaMetaEntry() {
        if (this.mediaPlayer == null) {
            return null;
        }
        // Returns null without a player. Otherwise a fresh MediaInfo is read from the native
        // player on each call.
        return new MediaInfoReader(getIjkMediaPlayer()).extract();
    }

    void reloadWithH264() {
        // Releasing clears the target, and start() sets it again, so the H.264 stream starts once
        // prepared.
        release(true);
        setVideoURI(Uri.parse(getH264VideoUrl()));
        start();
    }

    public void setH264VideoUrl(String url) {
        if (SdkSettings.getInstance().isUsingHevcAutoSwitch()) {
            this.h264VideoUrl = url;
        }
    }

    private void clearAVBuffer2() {
        if (this.mediaPlayer != null) {
            getIjkMediaPlayer().clearAVBuffer();
        }
    }

    private IjkMediaPlayer getIjkMediaPlayer() {
        // Unwraps the texture wrapper that createMediaPlayer may add. With no player it returns
        // null, which is why callers check mediaPlayer first.
        IMediaPlayer player = this.mediaPlayer;
        if (player instanceof TextureMediaPlayer) {
            player = ((TextureMediaPlayer) player).getInternalMediaPlayer();
        }
        return (IjkMediaPlayer) player;
    }

    private String getH264VideoUrl() {
        return TextUtils.isEmpty(this.h264VideoUrl) ? "" : this.h264VideoUrl;
    }

    @Override
    public void start() {
        // The target is recorded first, so a call made before prepare is honored later. The player
        // is started only when ready and not already in state 3, so repeated calls do not report
        // twice.
        this.targetState = 3;
        if (isInPlaybackState() && this.playState != 3) {
            this.mediaPlayer.start();
            this.playState = 3;
            this.statsReporter.reportEvent("PLAY_START", this);
            if (this.mediaEventsListener != null) {
                this.mediaEventsListener.onMediaStart();
            }
        }
    }

    public int getVideoDecoder() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getVideoDecoder();
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        // A value not found in aspectRatios leaves the ratio and index unchanged.
        int i = 0;
        while (true) {
            if (i >= aspectRatios.length) {
                return;
            } else if (aspectRatios[i] == aspectRatio) {
                break;
            } else {
                i++;
            }
        }
        this.aspectRatioIndex = i;
        this.aspectRatio = aspectRatio;
        if (this.renderView != null) {
            this.renderView.setAspectRatio(aspectRatio);
        }
    }

    public boolean isPlayingState(int what) {
        return what == 3;
    }

    @Override
    public int getFileRecodingCurrentDuration() {
        // -1 signals that there is no player to ask.
        if (this.mediaPlayer == null) {
            return -1;
        }
        return getIjkMediaPlayer().getFileRecodingCurrentDuration();
    }

    @Override
    public boolean startFileRecoding(String path, String format) {
        return startFileRecoding(path, format, 1);
    }

    @Override
    public boolean startFileRecoding(String path, String format, int channelMode) {
        // Status 1110 is sent on failure. startRecordingInternal may already have sent 1110
        // itself.
        boolean started = startRecordingInternal(path, format, channelMode);
        if (!started) {
            notifyStatus(1110);
        }
        return started;
    }

    @Override
    public void closePlayer() {
        release(true);
    }

    @Override
    public boolean stopFileRecoding() {
        return stopRecordingSync(Record.RecordStopReason.NORMAL);
    }

    @Override
    public void stopFileRecodingAsync() {
        stopRecordingAsync(Record.RecordStopReason.NORMAL);
    }

    @Override
    public boolean stopFileRecodingInstant() {
        return stopRecordingInstant(Record.RecordStopReason.NORMAL);
    }

    private boolean startRecordingInternal(String path, String format, int channelMode) {
        int minDuration;
        int maxDuration;
        if (this.mediaPlayer == null) {
            return false;
        }
        // The player must be prepared and the format must be mp4, flv or gif. The directory comes
        // only from the settings, which prepareRecordDir fills in when no path is configured.
        if (!isPrepared()) {
            Logger.error(this.logTag, "视频还未准备就绪，无法录制");
            return false;
        } else if (TextUtils.isEmpty(format) || (!format.equals("mp4") && !format.equals("flv") && !format.equals("gif"))) {
            Logger.error(this.logTag, "录制的格式不正确");
            return false;
        } else {
            String recordCfgPath = this.sdkSettings.getRecordPath();
            File recordDir = null;
            if (!TextUtils.isEmpty(recordCfgPath)) {
                recordDir = new File(recordCfgPath);
            }
            boolean canWrite = false;
            if (recordDir != null) {
                if (!recordDir.exists()) {
                    recordDir.mkdir();
                }
                canWrite = recordDir.canWrite();
            }
            if (!canWrite) {
                notifyStatus(1501);
                return false;
            }
            IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer();
            // mp4 and flv use the general duration bounds, and gif uses the GIF bounds, as checked
            // in validateOptions.
            if (format.equals("mp4") || format.equals("flv")) {
                minDuration = this.sdkSettings.getMinRecordDuration();
                maxDuration = this.sdkSettings.getMaxRecordDuration();
            } else {
                minDuration = this.sdkSettings.getMinGifRecordDuration();
                maxDuration = this.sdkSettings.getMaxGifRecordDuration();
            }
            String videoFileName;
            if (!TextUtils.isEmpty(path)) {
                videoFileName = path;
            } else {
                videoFileName = "" + getCurrentDataString();
            }
            // The file name defaults to the timestamp string, giving a path of the form
            // directory/timestamp.mp4. The temporary path adds the suffix that prepareRecordDir
            // deletes at the next init.
            String videoFullPath = recordDir.getAbsolutePath() + "/" + videoFileName + "." + format;
            String tmpFullPath = videoFullPath + ".cncmediaplayer.tmp";
            this.recordPath = videoFullPath;
            // A native result of 0 or more marks the recording as started. The result is then
            // reported through the listener, or through status 1110 if recording is not active.
            if (ijkMediaPlayer.startFileRecoding(format, recordDir.getAbsolutePath(), videoFullPath, tmpFullPath, minDuration, maxDuration, channelMode, 100) >= 0) {
                this.recordState = Record.RecordState.STARTED;
            }
            if (isFileRecoding()) {
                if (this.fileRecodingListener != null) {
                    this.fileRecodingListener.onFileRecodingStart(this.recordPath);
                }
            } else {
                notifyStatus(1110);
            }
            return isFileRecoding();
        }
    }

    public void setMute(boolean enable) {
        if (this.mediaPlayer != null) {
            // Sets both channels to 0 to mute, or back to full volume 1.0.
            if (enable) {
                this.mediaPlayer.setVolume(0.0f, 0.0f);
            } else {
                this.mediaPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    @Override
    public void selectTrack(int channel) {
        if (this.mediaPlayer != null) {
            getIjkMediaPlayer().selectTrack(channel);
        }
    }

    @Override
    public void deselectTrack(int channel) {
        if (this.mediaPlayer != null) {
            getIjkMediaPlayer().deselectTrack(channel);
        }
    }

    @Override
    public boolean isFileRecoding() {
        // True while started and while stopping, so new stop calls see a recording in progress
        // until the state returns to IDLE.
        return this.recordState != Record.RecordState.IDLE;
    }

    @Override
    public boolean isFileRecodingStoping() {
        return this.recordState == Record.RecordState.STOPING || this.recordState == Record.RecordState.STOPING_INSTANT;
    }

    public long getAudioCachedDuration() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getAudioCachedDuration();
    }

    public long getAudioCachedBytes() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getAudioCachedBytes();
    }

    public long getAudioCachedPackets() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getAudioCachedPackets();
    }

    public long getVideoCachedDuration() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getVideoCachedDuration();
    }

    public long getVideoCachedBytes() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getVideoCachedBytes();
    }

    public long getVideoCachedPackets() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getVideoCachedPackets();
    }

    public long getBitRate() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return getIjkMediaPlayer().getBitRate();
    }

    public Bitmap getVideoViewScreenShot() {
        // Only a texture render view on API 14 or later can return a frame. Every other case
        // reports status 1113 and returns null.
        if (this.renderView != null && this.renderView instanceof TextureRenderView) {
            Logger.debug(this.logTag, "getVideoViewScreenShot TextureRenderView");
            if (Build.VERSION.SDK_INT >= 14) {
                return ((TextureRenderView) this.renderView).getBitmap();
            }
        }
        notifyStatus(1113);
        return null;
    }

    @Override
    public long getCachedDuration() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        IjkMediaPlayer ijkPlayer = getIjkMediaPlayer();
        // If a track of type 1 or 2 is not selected, the larger cache is returned, for example 0
        // and 1200 give 1200. With both selected, the smaller is returned, for example 800 and
        // 1200 give 800.
        if (ijkPlayer.getSelectedTrack(1) < 0 || ijkPlayer.getSelectedTrack(2) < 0) {
            return Math.max(ijkPlayer.getVideoCachedDuration(), ijkPlayer.getAudioCachedDuration());
        }
        return Math.min(ijkPlayer.getVideoCachedDuration(), ijkPlayer.getAudioCachedDuration());
    }

    public long getTotalLoadedData() {
        if (this.mediaPlayer != null) {
            return getIjkMediaPlayer().getTotalDataTillStop();
        }
        return 0;
    }

    protected String getCurrentDataString() {
        // Falls back to raw milliseconds if no formatter is set.
        if (this.dateFormat != null) {
            return this.dateFormat.format(new Date(System.currentTimeMillis()));
        }
        return "" + System.currentTimeMillis();
    }

    public static int getCNCLibType() {
        // The native libraries are loaded before the library type is queried.
        IjkMediaPlayer.loadLibrariesOnce(null);
        return IjkMediaPlayer.getCNCLibType();
    }

    // maps native error codes to SDK status codes
    private void reportErrorCode(int errorCode) {
        // Codes 3441 to 3444 pass through unchanged. Listed HTTP codes become 400, 401, 403, 404,
        // 499 or 599, and data errors become 1116. Other codes are matched by absolute value: 2
        // gives 3402, 5 and 101 give 1503, and 110 gives 3403, so -110 becomes 3403. Anything else
        // becomes 0 and is dropped.
        int statusCode = errorCode;
        if (errorCode != 3441 && errorCode != 3442 && errorCode != 3443 && errorCode != 3444) {
            if (errorCode == ErrorCode.HTTP_400) {
                statusCode = 400;
            } else if (errorCode == ErrorCode.HTTP_401) {
                statusCode = 401;
            } else if (errorCode == ErrorCode.HTTP_403) {
                statusCode = 403;
            } else if (errorCode == ErrorCode.HTTP_404) {
                statusCode = 404;
            } else if (errorCode == ErrorCode.HTTP_4XX) {
                statusCode = 499;
            } else if (errorCode == ErrorCode.HTTP_5XX) {
                statusCode = 599;
            } else if (errorCode == ErrorCode.DATA_ERROR || errorCode == ErrorCode.DATA_ERROR_EXTRA) {
                statusCode = 1116;
            } else {
                int absCode = Math.abs(errorCode);
                if (absCode == 2) {
                    statusCode = 3402;
                } else if (absCode == 5) {
                    statusCode = 1503;
                } else if (absCode == 110) {
                    statusCode = 3403;
                } else if (absCode == 101) {
                    statusCode = 1503;
                } else {
                    statusCode = 0;
                }
            }
        }
        if (statusCode != 0) {
            notifyStatus(statusCode);
            // Code 3441 also sends status 5441 after its own notification.
            if (statusCode == 3441) {
                notifyStatus(5441);
            }
        }
    }
}
