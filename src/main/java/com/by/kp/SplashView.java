/*
 * Splash ad view that loads a bid's first image and inflates a vertical or horizontal layout
 * around it. It attaches itself to the caller's container and runs a roughly five-second
 * countdown. loadSplashAd fetches the bitmap, then posts to the container to call showSplash,
 * which picks the layout from the image's height-to-width ratio and the ad's stype, sizes the
 * image and starts the countdown. A Timer ticks once a second and posts each tick to the UI
 * thread, and ticks, clicks and the end are reported through TimeCountListener. finishCountdown is
 * the single end point for skip, click, timeout and load failure.
 */
package com.by.kp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.by.kp.e.Bid;
import com.by.kp.e.BidExt;
import com.ads.sdk.util.BitmapLoader;
import com.ads.sdk.util.DensityUtil;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏广告视图，支持横版与竖版样式
 */
public class SplashView extends FrameLayout {
    private Timer timer;
    /**
     * Milliseconds left. Each tick subtracts 1000, and nothing resets the value after the
     * countdown ends.
     */
    private int remainingTime = 5000;
    /**
     * Must be set before the countdown starts, because the tick runnables call it without a null
     * check.
     */
    private SplashView.TimeCountListener timeCountListener;
    private TextView skipView;
    private LinearLayout verticalContainer;
    View rootView;
    TextView titleView;
    TextView textView;
    ImageView imageView;
    //0 横版  1 竖版
    int splashType;
    public static final int VERTICAL_TYPE = 1;
    Activity activity;

    public void setTimeCountListener(SplashView.TimeCountListener timeCountListener) {
        this.timeCountListener = timeCountListener;
    }

    public SplashView(Activity context,int type) {
        super(context);
        splashType = type;
        activity = context;
    }
    /**
     * When provided, this caller-owned view acts as the skip control, and no skip button is
     * created.
     */
    private View clickView;
    public SplashView(Activity context, int type, View clickV) {
        super(context);
        splashType = type;
        activity = context;
        clickView = clickV;
    }

    /**
     * Countdown through the caller's view. Starting from 5000, the first tick at 0 ms reports
     * 4000, then 3000, 2000, 1000 and 0. The sixth tick, at about 5 s, sees 0 and finishes.
     */
    private void bindClickView(Context context) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeCountListener != null)
                    timeCountListener.onTimeClick();
                finishCountdown();
            }
        });
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                clickView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remainingTime > 0) {
                            remainingTime = remainingTime - 1000;
                            timeCountListener.onTimeCount(remainingTime);
                        }else{
                            finishCountdown();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Countdown through the built-in skip button. Starting from 5000, each tick shows and reports
     * the current value before subtracting, so the label goes from 5 down to 0. The seventh tick,
     * at about 6 s, sees -1000 and finishes.
     */
    private void createSkipButton(Context context){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are raw pixels, while the padding below is converted from dp.
        layoutParams.rightMargin = 20;
        layoutParams.topMargin = 20;
        layoutParams.gravity = Gravity.RIGHT;
        skipView = new TextView(context);
        skipView.setPadding(DensityUtil.dip2px(context, 10.0F), DensityUtil.dip2px(context, 5.0F),
                DensityUtil.dip2px(context, 10.0F), DensityUtil.dip2px(context, 5.0F));
        skipView.setLayoutParams(layoutParams);
        skipView.setGravity(Gravity.CENTER);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundResource(ResourceUtil.getDrawableId(context, "ad_max_count_corner_bg_white"));
        skipView.setEllipsize(TextUtils.TruncateAt.END);
        // Stays hidden until the first tick posts its label.
        skipView.setVisibility(View.GONE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeCountListener != null)
                    timeCountListener.onTimeClick();
                finishCountdown();
            }
        });
        addView(skipView);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer threads must not touch views, so each tick posts its work to the UI
                // thread. A tick already posted can still run after finishCountdown cancels the
                // timer.
                skipView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remainingTime >= 0) {
                            skipView.setVisibility(View.VISIBLE);
                            skipView.setText("" + (remainingTime / 1000) +"  跳过");
                            timeCountListener.onTimeCount(remainingTime);
                            remainingTime = remainingTime - 1000;
                        }else{
                            finishCountdown();
                        }
                    }
                });
            }
        }, 0, 1000);
    }


    private void startCountdown(Context context) {
        // The tick tasks scheduled by either helper run on this timer, and finishCountdown cancels
        // it.
        timer = new Timer();
        if (clickView == null) {
            createSkipButton(context);
        } else {
            bindClickView(context);
        }
    }

    /**
     * @param size 广告样式类型
     * @param per  比例
     */
    public void showSplash(Activity context, ViewGroup container,int size, float per,float per_img) {
        // The vertical layout is used only when this is a vertical-type view and the image's
        // height-to-width ratio is above 0.8. For example, a 1000x1600 image gives 1.6; anything
        // else gets the horizontal layout.
        if(splashType == VERTICAL_TYPE && per>0.8) {
            Logger.d("splash vertical");
           // Inflating with this view as root attaches the layout to it and returns it, so
           // rootView is this SplashView itself.
           rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ad_max_splash_view_vertical"), this);
            // Set only in the vertical branch. In horizontal mode it stays null, which is why the
            // full-screen path checks it.
            verticalContainer = findViewById(ResourceUtil.getId(context, "ll_vertical"));
        }else{
            Logger.d("splash horizontal");
            rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ad_max_splash_view_horizontal"), this);
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = rootView.findViewById(ResourceUtil.getId(context, "tv_title_splash"));
        textView = rootView.findViewById(ResourceUtil.getId(context, "tv_text_splash"));
        imageView = rootView.findViewById(ResourceUtil.getId(context, "iv_ad_splash"));
        // These stype values mark full-screen creatives: the image fills the view, and the title
        // and text are hidden.
        if (size == 901 || size == 929 || size == 933 || size == 936 || size == 937) {
            Logger.d("splash full screen");
            if(verticalContainer != null)
            verticalContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            titleView.setVisibility(GONE);
            textView.setVisibility(GONE);
        }else{
            Logger.d("splash no full screen");
            // Non-full-screen: image height is the container's measured width times the ratio,
            // capped at its measured height. For example, width 1080 and ratio 0.5 give 540. An
            // unmeasured container gives 0.
            int imageHeight = (int) (container.getMeasuredWidth()*per_img);
            if(imageHeight>container.getMeasuredHeight()){
                imageHeight = container.getMeasuredHeight();
            }
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));

        }




        // The countdown starts as soon as the layout is built, before loadSplashAd sets the bitmap
        // or attaches the view.
        startCountdown(context);
    }

    /**
     * 切换开屏广告图片，修改title和text等
     * @param container
     */
    public void loadSplashAd(Bid ab, ViewGroup container, View click) {
        BidExt ext = ab.getExt();
        // Only the first URL in getAurl() is loaded. Both callbacks post to the container so that
        // view work runs on its UI thread.
        BitmapLoader.load(ext.getAurl()[0], new BitmapCallBack() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        int stype = ext.getStype();
                        // Both ratios are height divided by width. For example, a 1080x1920 image
                        // gives about 1.78.
                        float per = (float) bitmap.getHeight() / bitmap.getWidth();
                        float per_img = (float) bitmap.getHeight() / bitmap.getWidth();
                        Logger.d("per:"+per+" per_img:"+per_img);
                        showSplash(activity, container, stype, per, per_img);
                        //如果是一般的图，设置文字，如果是长图，设置top bottom布局的话，不显示文字
                        if(splashType != VERTICAL_TYPE && per>0.7) {
                            titleView.setVisibility(GONE);
                            textView.setVisibility(GONE);
                        }else{
                            titleView.setText(ext.getTitle());
                            textView.setText(ext.getText());
                        }

                        imageView.setImageBitmap(bitmap);
                        // rootView is this SplashView, so this attaches the whole splash to the
                        // caller's container.
                        container.addView(rootView);
                        Logger.d("SplashView_adContainer_add_view");
                    }
                });

            }

            @Override
            public void onBitmapLoadedFail() {
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        finishCountdown();
                    }
                });
            }
        });
    }

    /**
     * 结束倒计时
     */
    public void finishCountdown() {
        Logger.d("TIME_COUNT_FINISH");
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (skipView != null)
            skipView.setVisibility(View.GONE);
        if (timeCountListener != null)
            timeCountListener.onTimeCountFinish();
    }


    /**
     * 开屏广告点击，UI更新回调
     */
    interface TimeCountListener {
        /**
         * Receives the remaining milliseconds, in the sequences traced for the two countdown
         * variants.
         */
        void onTimeCount(long millisSecond);

        void onTimeCountFinish();

        /**
         * Called when the skip button or the caller's click view is tapped, just before the
         * countdown finishes.
         */
        void onTimeClick();
    }
}
