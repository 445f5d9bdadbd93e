/*
 * Plays a video in a sticky-scrolling page's header and hands playback to a floating small player
 * once the header scrolls out of view. onFinishInflate binds the header views. setVideoUrl then
 * finds the floating player in the root view, loads the same url into both players and wires their
 * listeners. The scroll, tap, replay and lock-screen hooks switch between the two players through
 * the shared videoSmallMode flag. Each automatic start, replay and loop bumps mBDCount and reports
 * a click for the current ForumNote on a background thread, and onDestory releases both players.
 */
package cn.ralvonex.light.widget;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.R;
import cn.ralvonex.light.live.player.widget.media.IjkVideoView;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.util.ContextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The fields mTop, mTopViewHeight, screenWidth and mActiviy used below are inherited from
 * BaseStickyNavLayout.
 */
public class StickyNavLayout extends BaseStickyNavLayout {

    private static final String TAG = "StickyNavLayout";

    /**
     * 顶部视频容器
     */
    private ViewGroup mTopVideoContainer;
    private IjkVideoView mTopVideoView;
    /**
     * Saved when the user pauses by tapping; the header's prepared listener seeks back to it while
     * the play button is still showing.
     */
    private int mPausePosition = 0; //暂停播放的位置
    private ImageView mPauseImage;
    private ViewGroup mVideoCompleteContainer;
    private AtomicInteger playCount = new AtomicInteger(0);

    /**
     * Set once the header height is fixed, either by the grow animation or by initVideoViewHeight,
     * so later size-change events leave the header alone.
     */
    private boolean isTopVideoViewSizeChanged = false;
    /**
     * Armed by setVideoUrl and cleared after the first automatic start, so only the first prepare
     * of a url starts playback by itself; later prepares rewind and show the completion overlay.
     */
    private boolean shouldAutoStart;
    private String url;
    // 记录本次浏览中视频播放次数
    private AtomicInteger mBDCount = new AtomicInteger(0);

    private ProgressBar mVideoLoading;
    private TextView mLoadError;
    private ForumNote mForumNote;

    private boolean mIsMute;


    /**
     * The floating player is found in the root view by setVideoUrl, so it stays null until then;
     * resetVideoView, videoViewMoved and initVideoViewHeight need that call first.
     */
    private IjkVideoView mVideoView;

    private boolean mIsSmallVideoViewSizeChanged = false;
    private View mTranslateVideoView;
    private View mTranslateClose;

    /**
     * True when the user tapped play while the loading spinner was visible; the next prepare then
     * only clears it instead of seeking or auto-starting.
     */
    private volatile boolean isHandStart = false;

    // 界面锁屏后，标记是否需要重新开始播放
    private volatile boolean isLockScreen = false;

    // 小屏幕播放的标记
    private volatile boolean videoSmallMode = false;

    public StickyNavLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // 增加播放次数
    private void addPlayCount2Service() {
        // A new thread is made on each call; the null checks run on that thread, so a context or
        // note that is null at that moment simply skips the report.
        final Thread getPlayCountThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (getContext() == null || mForumNote == null) {
                    return;
                }
                ForumConnector.addForumNoteClick(getContext().getApplicationContext(), mForumNote.getCategoryId(), mForumNote.getNoteId());
            }
        });

        getPlayCountThread.start();
    }

    /**
     * If floating mode was on and the header is paused, the header resumes from where
     * videoViewMoved paused it; otherwise it is rewound to 0 with the completion overlay shown.
     * Either way the floating player is then hidden and paused.
     */
    private void resetVideoView() {
        isHandStart = false;
        mTopVideoContainer.setVisibility(View.VISIBLE);
        if (videoSmallMode && !mTopVideoView.isPlaying()) {
            mTopVideoView.start();
        } else {
            mVideoCompleteContainer.setVisibility(View.VISIBLE);
            mTopVideoView.seekTo(0);
        }

        mVideoView.setVisibility(View.GONE);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        mTranslateClose.setVisibility(View.GONE);
        videoSmallMode = false;
    }

    /**
     * The header is paused rather than rewound, so resetVideoView can later resume it from the
     * same point.
     */
    private void videoViewMoved() {
        mTopVideoContainer.setVisibility(View.GONE);
        if (mTopVideoView.isPlaying()) {
            mTopVideoView.pause();
        }
        mVideoView.setVisibility(VISIBLE);
        mVideoView.start();
        mTranslateClose.setVisibility(View.VISIBLE);
        videoSmallMode = true;
    }

    /**
     * Counts plays in this view: the automatic start, each replay, every loop of either player and
     * each prepare of the floating player.
     */
    public int getBDRecordCount() {
        return mBDCount.intValue();
    }

    public String getVideoUrl() {
        return url;
    }

    @Override
    protected void handleScrollPosition() {
        // A negative difference means the page has scrolled less than the header height, so part
        // of the header is still on screen.
        if (getScrollY() - mTopViewHeight < 0) {
            // 顶部显示模式
            if (videoSmallMode) {
                resetVideoView();
            } else {
                mTopVideoView.setVisibility(View.VISIBLE);
            }
        } else {
            // 小屏模式
            if (!videoSmallMode) {
                // Only a header that is playing moves to the floating player; a paused or finished
                // header just turns invisible.
                if (mTopVideoView.isPlaying()) {
                    videoViewMoved();
                } else {
                    mTopVideoView.setVisibility(INVISIBLE);
                }
            } else {
                mTopVideoView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected boolean handleSingleTabConfiremed() {
        // While the completion overlay is up, taps are left to its replay button.
        if (mVideoCompleteContainer.getVisibility() == VISIBLE) {
            return false;
        }
        if (mPauseImage.getVisibility() == VISIBLE) {
            // Tapping play while buffering marks the start as the user's, so the prepared listener
            // will not seek or auto-start over it.
            if (mVideoLoading.getVisibility() == View.VISIBLE) {
                isHandStart = true;
            }
            mTopVideoView.start();
            mPauseImage.setVisibility(View.GONE);
            if (mVideoCompleteContainer.getVisibility() == VISIBLE) {
                mVideoCompleteContainer.setVisibility(View.GONE);
            }

        } else {
            // A tap on a playing video pauses it and shows the play button; a tap on a stopped
            // video with no play button showing changes nothing. Both branches return false.
            if (mTopVideoView.isPlaying()) {
                mTopVideoView.pause();
                isHandStart = false;
                // 存储当前播放的位置
                mPausePosition = mTopVideoView.getCurrentPosition();
                mPauseImage.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    /**
     * 按视频宽高比修改顶部视图与浮动视频的高度
     */
    public void initVideoViewHeight(int videoWidth, int videoHeight) {
        //视频原始宽高比
        float scaleHeight = (videoWidth * 1.00f / videoHeight);
        // 视频播放高度等于屏幕宽度乘以视频比率
        int topHeight = (int) (screenWidth * scaleHeight);
        // The header height is screenWidth times videoWidth / videoHeight; the floating player
        // uses the same ratio on a 120 dp base.
        mTop.getLayoutParams().height = topHeight;
        mTop.requestLayout();

        // 浮动视频
        int floatHeight = (int) (scaleHeight * ContextUtils.dip2px(getContext(), 120));
        mVideoView.getLayoutParams().height = floatHeight;
        mVideoView.requestLayout();

        // 顶部的视频
        isTopVideoViewSizeChanged = true;
        // 浮动的视频
        mIsSmallVideoViewSizeChanged = true;
    }

    /**
     * 页面退出时视频资源销毁
     */
    public void onDestory() {
        // Each player is stopped, released and taken out of background play; the null checks allow
        // this call before setVideoUrl has found the floating player.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }

        if (mTopVideoView != null) {
            mTopVideoView.stopPlayback();
            mTopVideoView.release(true);
            mTopVideoView.stopBackgroundPlay();
        }

        // UnsatisfiedLinkError is caught because a native method throws it when its native library
        // is not loaded.
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the header's views are bound here; the floating player lives outside this layout
        // and is bound in setVideoUrl.
        mTopVideoView = (IjkVideoView) findViewById(R.id.id_top_video_view);
        // 优先使用 TextureView 渲染
        mTopVideoView.setRenderTextureViewFirst();
        mTopVideoView.setAspectRation(0);
        mTopVideoContainer = (ViewGroup) findViewById(R.id.id_top_video_container);
        mPauseImage = (ImageView) findViewById(R.id.id_video_btn_play);

        mVideoCompleteContainer = (ViewGroup) findViewById(R.id.id_video_complete_container);
        View replayBtn = mVideoCompleteContainer.findViewById(R.id.id_video_btn_replay);
        // Replay hides both overlays and restarts the header, reporting and counting it as a play
        // just like the automatic start.
        replayBtn.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                mVideoCompleteContainer.setVisibility(View.GONE);
                if (mPauseImage.getVisibility() == View.VISIBLE) {
                    mPauseImage.setVisibility(View.GONE);
                }
                mTopVideoView.start();
                addPlayCount2Service();
                mBDCount.incrementAndGet();
                // 上报重新播放
                UserEventStatistics.stateVisionEvent(getContext(), R.string.stat_vision_replay);
            }
        });
        mVideoLoading = (ProgressBar) findViewById(R.id.id_video_loading);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 锁屏后停止视频播放
     */
    public void onStop() {
        // Only the player of the current mode is paused, and isLockScreen is set only if it was
        // actually playing, so onStrat will not start a video the user had stopped.
        if (videoSmallMode) {
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.pause();
                isLockScreen = true;
            }
        } else {
            if (mTopVideoView != null && mTopVideoView.isPlaying()) {
                mTopVideoView.pause();
                isLockScreen = true;
            }
        }
    }

    /**
     * 解锁屏幕后，开启视频播放
     */
    public void onStrat() {
        // The player of the current mode is resumed, then the mark is cleared so a second call
        // does nothing.
        if (isLockScreen) {
            if (videoSmallMode) {
                if (mVideoView != null && !mVideoView.isPlaying()) {
                    mVideoView.start();
                }
            } else {
                if (mTopVideoView != null && !mTopVideoView.isPlaying()) {
                    mTopVideoView.start();
                }
            }
            isLockScreen = false;
        }
    }

    public void setForumNote(final ForumNote forumNote) {
        this.mForumNote = forumNote;
    }

    /**
     * 是否开启静音
     */
    public void setMute(final boolean isMuteSoundAlways) {
        // The flag is stored so that setVideoUrl applies it to players it sets up later.
        this.mIsMute = isMuteSoundAlways;
        if (mTopVideoView != null) {
            mTopVideoView.setMute(mIsMute);
            mTopVideoView.setMute();
        }
        if (mVideoView != null) {
            mVideoView.setMute(mIsMute);
            mVideoView.setMute();
        }
    }

    /**
     * 设置视频地址并初始化顶部与小屏播放器
     */
    public void setVideoUrl(final String url) {
        this.url = url;
        // A null url returns before shouldAutoStart is armed.
        if (this.url == null) {
            return;
        }

        shouldAutoStart = true;

        // Before inflation the url and the auto-start flag are kept, but no player is set up.
        if (mTopVideoView == null) {
            return;
        }

        // 小屏播放资源的加载
        mTranslateVideoView = getRootView().findViewById(R.id.id_video_view_with_del);
        mVideoView = (IjkVideoView) mTranslateVideoView.findViewById(R.id.id_video_view);
        mVideoView.setRenderTextureViewFirst();
        mVideoView.setAspectRation(0);
        mVideoView.setMute(mIsMute);
        mTranslateClose = mTranslateVideoView.findViewById(R.id.id_video_pause);
        mTranslateClose.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(final View v) {
                // Clearing the flag first makes resetVideoView take its rewind branch, so closing
                // the floating player rewinds the header and shows the completion overlay instead
                // of resuming it.
                videoSmallMode = false;
                resetVideoView();
            }
        });

        // Both players load the same url; the floating one starts itself once prepared.
        mVideoView.setVideoPath(url);

        // 顶部播放视频的加载
        mTopVideoView.setMute(mIsMute);
        mTopVideoView.setVideoPath(url);

        // info信息
        mTopVideoView.setOnInfoListener(new IjkMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(final IMediaPlayer iMediaPlayer, final int what, final int extra) {
                boolean retval = false;
                // Buffering start and end toggle the spinner and are reported as handled; every
                // other info code returns false.
                switch (what) {
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mVideoLoading.setVisibility(View.VISIBLE);
                        retval = true;
                        break;
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mVideoLoading.setVisibility(View.GONE);
                        retval = true;
                        break;
                    default:
                        retval = false;
                }
                return retval;
            }
        });

        // 错误信息
        mTopVideoView.setOnErrorListener(new IjkMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final IMediaPlayer iMediaPlayer, final int errorType, final int extra) {

                ViewStub vs;
                // The stub is inflated on the first error only; inflating replaces the stub in the
                // hierarchy, so later errors reuse the cached TextView.
                if (mLoadError == null) {
                    vs = (ViewStub) findViewById(R.id.id_video_load_error);
                    mLoadError = (TextView) vs.inflate();
                } else {
                    mLoadError.setVisibility(VISIBLE);
                }

                mVideoLoading.setVisibility(View.GONE);
                mVideoCompleteContainer.setVisibility(View.GONE);
                String errorMsg = getContext().getString(R.string.video_load_error);
                // The network message is used for IO errors or when ContextUtils reports no
                // connection; otherwise the general load-error text stays.
                if (errorType == IMediaPlayer.MEDIA_ERROR_IO) {
                    errorMsg = getContext().getString(R.string.network_busy_try_again);
                }
                if (!ContextUtils.checkNetworkConnection(getContext())) {
                    errorMsg = getContext().getString(R.string.network_busy_try_again);
                }

                // The chosen message is formatted into the reload text, and its last four
                // characters get the tap handler and the blue colour.
                String toastMsg = getContext().getString(R.string.video_reload_text, (errorMsg));
                SpannableStringBuilder ssb = new SpannableStringBuilder(toastMsg);
                ClickableSpan what = new ClickableSpan() {
                    @Override
                    public void onClick(final View widget) {
                        // A tap asks the header player to resume and swaps the error text for the
                        // spinner.
                        if (mTopVideoView != null) {
                            // 重新连接
                            mTopVideoView.resume();
                            mLoadError.setVisibility(GONE);
                            mVideoLoading.setVisibility(VISIBLE);
                        }
                    }
                };

                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue));
                int length = toastMsg.length();
                ssb.setSpan(what, length - 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(span, length - 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is needed for the TextView to pass taps on to the
                // ClickableSpan.
                mLoadError.setMovementMethod(LinkMovementMethod.getInstance());
                mLoadError.setText(ssb);

                return true;
            }
        });
        // 动画化拉伸动画,这里是当视频大小尺寸发生改变的时候触发
        mTopVideoView.setIjkOnSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(final IMediaPlayer iMediaPlayer, final int width, final int height, final int sarNum, final int sarDen) {
                // Runs the grow animation once per view. initVideoViewHeight also sets the flag,
                // so after an explicit resize the animation is skipped.
                if (!isTopVideoViewSizeChanged) {
                    // For example, a 1280x720 video on a 1080 px wide screen gives 720/1280 =
                    // 0.5625 and a final height of 607 px, animated from 200 dp over 500 ms.
                    float scaleHeight = iMediaPlayer.getVideoHeight() * 1.00f / iMediaPlayer.getVideoWidth();
                    final int finalHeight = (int) (screenWidth * scaleHeight);
                    ValueAnimator anim = ValueAnimator.ofInt(ContextUtils.dip2px(mActiviy, 200), finalHeight);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        private IntEvaluator mIntEvaluator = new IntEvaluator();

                        @Override
                        public void onAnimationUpdate(final ValueAnimator animation) {
                            // 当前动画进度比例，浮点型，0-1之间
                            float animatedFraction = animation.getAnimatedFraction();

                            // 按进度计算当前高度
                            int currentValue = mIntEvaluator.evaluate(animatedFraction,
                                    ContextUtils.dip2px(mActiviy, 200), finalHeight);
                            // Each frame writes the interpolated height straight into the header's
                            // layout params and asks for a new layout.
                            mTop.getLayoutParams().height = currentValue;
                            mTop.requestLayout();
                        }
                    });
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {

                        }
                    });
                    anim.setDuration(500);
                    anim.start();
                    isTopVideoViewSizeChanged = true;
                }
            }
        });
        // 视频准备完成时的回调
        mTopVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final IMediaPlayer iMediaPlayer) {
                // The order matters: a user start wins, then a tap pause, which seeks back to the
                // saved position, then the one-time auto start; any other prepare rewinds and
                // shows the completion overlay.
                if (isHandStart) {
                    isHandStart = false;
                } else if (mPauseImage.getVisibility() == View.VISIBLE) {
                    iMediaPlayer.seekTo((long) mPausePosition);
                } else if (shouldAutoStart) {
                    iMediaPlayer.start();
                    addPlayCount2Service();
                    if (shouldAutoStart) {
                        mBDCount.incrementAndGet();
                    }
                    // 自动播放的时候隐藏play按钮
                    if (mPauseImage.getVisibility() == VISIBLE) {
                        mPauseImage.setVisibility(View.GONE);
                    }
                    if (mVideoCompleteContainer.getVisibility() == VISIBLE) {
                        mVideoCompleteContainer.setVisibility(View.GONE);
                    }
                    shouldAutoStart = false;
                } else {
                    iMediaPlayer.seekTo(0);
                    // 结束时显示播放完毕图标
                    mVideoCompleteContainer.setVisibility(VISIBLE);
                }
                // 隐藏错误提示
                if (mLoadError != null && mLoadError.getVisibility() == VISIBLE) {
                    mLoadError.setVisibility(View.GONE);
                }

                if (mVideoLoading != null && mVideoLoading.getVisibility() == View.VISIBLE) {
                    mVideoLoading.setVisibility(GONE);
                }
            }
        });

        setGestureDetector(mTopVideoView);

        // 当前的视频播完完成之后，进行重新的播放
        mTopVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final IMediaPlayer mp) {
                // Restarting on completion makes the header loop, and each loop is reported and
                // counted as a play.
                mp.start();
                addPlayCount2Service();
                mBDCount.incrementAndGet();
            }
        });

        //　设置动画化拉伸视频大小
        mVideoView.setIjkOnSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(final IMediaPlayer iMediaPlayer, final int width, final int height, final int sarNum, final int sarDen) {
                // For example, if dip2px gives 360 px for 120 dp, a 1280x720 video yields 0.5625 *
                // 360 = 202 px, animated down from 360 px over 500 ms.
                if (!mIsSmallVideoViewSizeChanged) {
                    final int initialWidth = ContextUtils.dip2px(getContext(), 120);
                    final int finalHeight = (int)(iMediaPlayer.getVideoHeight() * 1.00f / iMediaPlayer.getVideoWidth() * initialWidth);
                    ValueAnimator anim = ValueAnimator.ofInt(initialWidth, finalHeight);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        private IntEvaluator mIntEvaluator = new IntEvaluator();

                        @Override
                        public void onAnimationUpdate(final ValueAnimator animation) {

                            // 当前动画进度比例，浮点型，0-1之间
                            float animatedFraction = animation.getAnimatedFraction();
                            int currentValue = mIntEvaluator.evaluate(animatedFraction, initialWidth, finalHeight);
                            mVideoView.getLayoutParams().height = currentValue;
                            mVideoView.requestLayout();
                        }
                    });
                    anim.setDuration(500);
                    anim.start();
                    mIsSmallVideoViewSizeChanged = true;
                }
            }
        });

        // 小视频准备完　开始播放
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final IMediaPlayer iMediaPlayer) {
                // The floating player starts as soon as it is prepared, whatever the mode, and
                // that start is counted as a play.
                iMediaPlayer.start();
                addPlayCount2Service();
                mBDCount.incrementAndGet();
            }
        });

        // 设置小视频完成之后的回调
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final IMediaPlayer mp) {
                // The floating player loops in the same way as the header, reporting and counting
                // each loop.
                mp.start();
                addPlayCount2Service();
                mBDCount.incrementAndGet();
            }
        });
    }
}
