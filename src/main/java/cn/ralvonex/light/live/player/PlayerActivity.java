/*
 * Plays the stream of the anchor room passed in the intent under "baseroom", either a replay URL
 * or a live pull address built from the room's video id. A blurred cover image is shown until the
 * first frame arrives, and a ControlFragment with the same room info is laid over the video. When
 * the player reports an error, a timer thread polls the room status once a minute. It posts to the
 * handler, which on the main thread either restarts the same stream or closes this screen and
 * reopens the room. The isResumed and needsRetry flags tie the lifecycle callbacks to that
 * polling.
 */
package cn.ralvonex.light.live.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.util.ToastUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.fragment.ControlFragment;
import cn.ralvonex.light.live.player.widget.media.AndroidMediaController;
import cn.ralvonex.light.live.player.widget.media.AspectRatioHelper;
import cn.ralvonex.light.live.player.widget.media.IjkVideoView;
import cn.ralvonex.light.live.streampusher.util.DrawerHelper;
import cn.ralvonex.light.module.LiveRoomLauncher;
import cn.ralvonex.light.network.LiveRoomApi;
import cn.ralvonex.light.util.BlurUtils;
import cn.ralvonex.log.Log;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, IjkVideoView.OnStartPlayListener, IMediaPlayer.OnErrorListener {
    private String              videoPath;
    private IjkVideoView        videoView;
    private AndroidMediaController mediaController;
    /**
     * Set in onCreate just before playback begins; onStartPlay subtracts it from endTime to toast
     * the startup delay in milliseconds.
     */
    private long                startTime;
    private long                endTime;
    private ControlFragment     controlFragment;
    /**
     * Set only by onBackPressed, and read in onStop to pick between releasing the player and
     * letting it go to the background.
     */
    private boolean             backPressed;
    private DrawerLayout        drawerLayout;
    private String              coverImageUrl;
    private ImageView           anchorPicView;
    /**
     * Cleared in onStop and set in onResume; the polling task cancels its timer on any tick where
     * this is false, so polling stops while the screen is not in front.
     */
    private boolean             isResumed         = true;
    private AnchorRoomBaseInfo    anchorRoomInfo;
    /**
     * While set, each polling tick adds 60000 ms to waitTime, and the wait is given up once
     * waitTime passes 300000 ms.
     */
    private boolean             isWaitingDelay    = false;
    private int                 waitTime;
    /**
     * True from a player error until the handler acts on a poll result, so onResume knows to start
     * polling again.
     */
    private boolean             needsRetry        = false;
    private boolean             isReplay        = false;

    /**
     * Runs on the main thread the results that the timer thread posts: what 0 restarts the same
     * stream, and what 1 closes this screen and reopens the room.
     */
    private Handler             handler           = new Handler() {
                                                      public void handleMessage(android.os.Message msg) { switch (msg.what) {
                                                          case 0:
                                                              // Clearing isResumed and needsRetry here means a
                                                              // second queued 0 cannot restart twice, and onResume
                                                              // will not start polling again.
                                                              if (isResumed) {
                                                                  isResumed = false;
                                                                  needsRetry = false;
                                                                  startPlayback();
                                                              }
                                                              break;
                                                          case 1:
                                                              isResumed = false;
                                                              needsRetry = false;
                                                              finish();
                                                              // Passes the room info this screen was started with,
                                                              // not the fresh result from the poll.
                                                              LiveRoomLauncher.openLiveRoom(PlayerActivity.this, anchorRoomInfo, true);
                                                              break;
                                                      };
                                                      }
                                                  };

    // restart the stream after it has come back
    private void startPlayback() {
        // The old player is released before the path is set again, so the restart opens a new
        // connection rather than resuming the failed one.
        videoView.release(true);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		setContentView(R.layout.live_activity_player);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		Intent intent = getIntent();
        if (intent != null) {
            anchorRoomInfo = (AnchorRoomBaseInfo) getIntent().getSerializableExtra("baseroom");
            if (anchorRoomInfo != null && anchorRoomInfo.getLiveRoomBo() != null) {
				LiveRoomBo live = (LiveRoomBo)anchorRoomInfo.getLiveRoomBo();
				// Status 3 is a recorded stream: its URL is used as is, and only this case gets a
				// media controller and the replay flag.
				if (live.getLiveStatus() == 3) {//播放video
					videoPath = live.getVideoStreamURL();
					mediaController = new AndroidMediaController(this,false,this);
					isReplay = true;
				} else {
					String videoId = live.getVideoId();
					// An id with this prefix carries the address after it, so for example
					// "yingkeabc" becomes "abc"; any other id is put into the pull URL string
					// resource.
					if (videoId != null && videoId.startsWith("yingke")) {
						videoPath = videoId.substring(6);
					} else {
						videoPath = getString(R.string.pull_rtmp_url_before, live.getVideoId());
					}
				}
                coverImageUrl = live.getCoverImageURL();
            }
        }

        Log.d("VideoActivity", "logtest---->>> mVideoPath = " + videoPath);

        // init UI
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        DrawerHelper.setDrawerEdgeSize(this, drawerLayout, 1.0f);
        // Replays get no swipe gesture on the drawer.
        if (isReplay) {//如果是回放 禁用手势
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
        drawerLayout.openDrawer(Gravity.RIGHT);
        anchorPicView = (ImageView) findViewById(R.id.anchor_pic);
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        findViewById(R.id.quit_live_icon).setOnClickListener(this);
        startTime = System.currentTimeMillis();
        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        // Only replays set a controller, so live streams play without playback controls.
        if (mediaController != null)
        	videoView.setMediaController(mediaController);
        videoView.setOnErrorListener(this);
        // Without a path there is nothing to play, so the screen closes at once; this happens when
        // the intent or its room info is missing.
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
            showControlFragment();
            loadCoverImage();
            videoView.setOnStartPlayListener(this);
            videoView.start();
        } else {
            finish();
        }
    }

    /**
     * Shrinks the bitmap by integer division before blurring, so a 400x300 image with inSampleSize
     * 2 becomes 200x150, and then blurs it with the given radius.
     */
    private void blurImageInto(int inSampleSize, int blurRadius, Bitmap bitmap, ImageView imageView) {
        // for缩放
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / inSampleSize, bitmap.getHeight() / inSampleSize, false);
        bitmap = BlurUtils.blur(thumbnail, blurRadius, true);
        imageView.setImageBitmap(bitmap);
    }

    private void loadCoverImage() {
        // The default avatar is blurred and shown first, so something is on screen even if the
        // cover URL is empty or fails to load.
        Bitmap defaultBm = BitmapFactory.decodeResource(getResources(), R.drawable.userbigavatar);

        blurImageInto(2, 30, defaultBm, anchorPicView);
        anchorPicView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(coverImageUrl)) {
            ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(this);
            imageLoader.loadImage(coverImageUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String s, View view) {

                }

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Only a successful load replaces the default image; a failed or cancelled
                    // load leaves it in place.
                    blurImageInto(2, 30, bitmap, anchorPicView);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Must be set before super, because the default back handling finishes the activity and so
        // leads to onStop.
        backPressed = true;
        super.onBackPressed();
    }

    private void showControlFragment() {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        controlFragment = new ControlFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("baseroom", anchorRoomInfo);
        controlFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.live_control_container, controlFragment);
        // Allows state loss, so the commit does not throw when it runs after the activity state
        // has been saved.
        fragmentTransaction.commitAllowingStateLoss();


    }
    /**
     * start play
     */
    @Override
    public void onStartPlay() {
        // The first frame has arrived, so the cover is hidden.
        anchorPicView.setVisibility(View.GONE);
		if (mediaController != null)
				mediaController.showController(0);
		endTime = System.currentTimeMillis();
        long delay = endTime - startTime;
        ToastUtils.showToast(this, "" + delay + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // Polling tasks cancel themselves while the screen is not resumed, so a retry that was
        // still pending has to be scheduled again here.
        if (needsRetry) {
            scheduleLiveCheck();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Clearing this makes any running poll timer cancel itself on its next tick.
            isResumed = false;
            if (backPressed) {
                stopPlayerSafely();
            } else {
                videoView.enterBackground();
            }
            // Ends the profiling begun in onCreate; errors in this sequence are caught and printed
            // so that stopping never crashes.
            IjkMediaPlayer.native_profileEnd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops playback, then releases the player, then ends background play, so nothing keeps
     * running after the user leaves with back.
     */
    private void stopPlayerSafely() {
        videoView.stopPlayback();
        videoView.release(true);
        videoView.stopBackgroundPlay();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.live_menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_toggle_ratio) {
            // Cycles the video to its next aspect ratio mode.
            int aspectRatio = videoView.toggleAspectRatio();
            AspectRatioHelper.getAspectRatioText(this, aspectRatio);
            return true;
        } else if (id == R.id.action_toggle_player) {
            int player = videoView.togglePlayer();
            IjkVideoView.getPlayerText(this, player);
            return true;
        } else if (id == R.id.action_toggle_render) {
            int render = videoView.toggleRender();
            IjkVideoView.getRenderText(this, render);
            return true;
        } else if (id == R.id.action_show_info) {
            // After showing the info this branch does not return, so it goes on to the superclass
            // handler.
            videoView.showMediaInfo();
        } else if (id == R.id.action_settings) {
            PlayerSettingsActivity.launch(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Each error restarts the wait count, and returning true tells the player the error has
        // been handled.
        waitTime = 0;
        needsRetry = true;

        scheduleLiveCheck();
        return true;
    }

    /**
     * Each call makes its own Timer, whose task runs on a background thread, first after 60 s and
     * then every 60 s. The blocking room info request is made on that thread. Results reach the
     * main thread only as handler messages, and each outcome that ends the check also cancels the
     * timer.
     */
    private void scheduleLiveCheck() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (isResumed) {
                    if (isWaitingDelay) {
                        waitTime += 60000;
                    }
                    // With no network or a failed request the tick does nothing, and the next tick
                    // tries again.
                    if (ToastUtils.isNetworkAvailable(PlayerActivity.this)) {
                        ConfigurationEx appConfig = ApplicationController.getConfiguration(PlayerActivity.this);
                        User user = LoginUserManager.getLoginUser(appConfig);
                        LiveRoomBo  liveRoom = (LiveRoomBo) anchorRoomInfo.getLiveRoomBo();
                        ClientRecvObject obj = LiveRoomApi.getAnchorRoomInfo(PlayerActivity.this, liveRoom.getAnchorId(), user);
                        if (obj != null && obj.isSuccess()) {
                            AnchorRoomBaseInfo baseRoomInfo = (AnchorRoomBaseInfo) obj.getClientData();
                            LiveRoomBo rt = (LiveRoomBo) baseRoomInfo.getLiveRoomBo();

                            // Status 1 means the room is streaming. The same video id means the
                            // old stream is back and can be restarted in place, while a new id
                            // means a new session, so the room is reopened.
                            if (rt.getLiveStatus() == 1) { //拉流
                                if (liveRoom.getVideoId().equals(rt.getVideoId())) {
                                    handler.sendEmptyMessage(0);
                                    timer.cancel();
                                } else {
                                    handler.sendEmptyMessage(1);
                                    timer.cancel();
                                }

                                // 重置
                                if (isWaitingDelay) {
                                    isWaitingDelay = false;
                                    waitTime = 0;
                                }

                            } else { //没有拉流
                                // A room that is not streaming is reopened at once, unless a
                                // delayed wait is in progress.
                                if (!isWaitingDelay) {
                                    handler.sendEmptyMessage(1);
                                    timer.cancel();
                                }
                            }
                        }
                    }
                    // For example, five ticks bring waitTime to exactly 300000, which is not past
                    // the limit; the sixth tick, at 360000, ends the wait by reopening the room.
                    if (isWaitingDelay && waitTime > (300000L)) {
                        handler.sendEmptyMessage(1);
                        waitTime = 0;
                        isWaitingDelay = false;
                        timer.cancel();
                    }
                } else
                    timer.cancel();
            }
        };
        timer.schedule(task, 60000L, 60000L);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both quit icons go through onBackPressed, so backPressed is set and onStop releases
            // the player fully.
            case R.id.quit_live_icon:
				case R.id.playback_quit_live_icon:
				this.onBackPressed();
                break;
            case R.id.playback_share_live_icon:
				// Share and gift actions are handled by the control fragment created in
				// showControlFragment.
				controlFragment.shareLive();
				break;
            case R.id.playback_gift_icon:
				controlFragment.showGiftPanel();
				break;
        }
    }

}
