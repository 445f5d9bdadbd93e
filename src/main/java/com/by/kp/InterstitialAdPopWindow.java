/*
 * Shows a full-width popup with one ad image and a close button, inflated from a layout that is
 * looked up by name. showAd downloads the bid's first aurl image, then on the UI thread sizes it
 * to the screen width minus padding, caps its height at 70% of the screen, sets the divider line's
 * length and shows the window centred over the activity. The owner attaches the click, touch and
 * close listeners. The close button dismisses the window before it notifies the close listener.
 */
package com.by.kp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.by.kp.e.Bid;
import com.by.kp.e.BidExt;
import com.ads.sdk.util.BitmapLoader;
import com.ads.sdk.util.DensityUtil;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.ResourceUtil;

public class InterstitialAdPopWindow extends PopupWindow {
    private View rootView;
    /**
     * Divider whose size showAd sets to 0.5 dp wide and either 20 or 40 dp tall, depending on the
     * image's shape.
     */
    RelativeLayout lineLayout;
    ImageView popImage;
    private ImageButton closeButton;
    private PopOncloseListenr closeListener;

    /**
     * Horizontal margin in dp on each side of the image; showAd converts it to pixels.
     */
    int padding = 20;
    Context context;

    public InterstitialAdPopWindow(Activity context) {
        this.context = context;
        // The layout and view ids are resolved by name through ResourceUtil, so these strings must
        // match the resource names exactly.
        int id = ResourceUtil.getLayoutId(context, "ad_max_pop_interstitial_view");
        Log.d("RESOURECE", "getRsourece ad_max_pop_interstitial_view:" + id);
        rootView = LayoutInflater.from(context).inflate(id, null);

        lineLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "rl_line"));
        popImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "iv_pop_interstitial"));
        closeButton = (ImageButton) rootView.findViewById(ResourceUtil.getViewId(context, "ib_close_interstitial"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterstitialAdPopWindow.this.dismiss();
                if (InterstitialAdPopWindow.this.closeListener != null) {
                    InterstitialAdPopWindow.this.closeListener.onClose();
                }
            }
        });

        this.setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // set InterstitialAdPopWindow backgroud
        setBackgroundDrawable(new BitmapDrawable());
        // disable touch from outside of InterstitialAdPopWindow
        setOutsideTouchable(false);

        setTouchable(true);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        popImage.setOnClickListener(listener);
    }

    public void setImageTouchListener(View.OnTouchListener listener) {
        popImage.setOnTouchListener(listener);
    }

    /**
     * Returns without showing anything, and without any callback, when the bid has no extension or
     * an empty aurl list.
     */
    public void showAd(final Activity context, Bid bid) {
        BidExt adBidExt = bid.getExt();
        if (adBidExt == null) {
            return;
        }
        String[] aUrlList = adBidExt.getAurl();
        if (aUrlList.length == 0) {
            return;
        }
        BitmapLoader.load(aUrlList[0], new BitmapCallBack() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                Logger.debug("onBitmapLoaded1");
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("onBitmapLoaded2");
                        // The bitmap can arrive after the activity is finishing or destroyed, and
                        // then the popup is not shown; isDestroyed is only called from API 17 on.
                        if (context.isFinishing() || (Build.VERSION.SDK_INT >= 17 && context.isDestroyed())) {
                            return;
                        }
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        Logger.debug("bitmap w:" + w + " h:" + h);
                        int p = DensityUtil.dip2px(InterstitialAdPopWindow.this.context, padding);
                        int sw = DensityUtil.getScreenWidth(InterstitialAdPopWindow.this.context);
                        if (w != 0 && h != 0) {
                            // Example: with a 1080 px screen and p of 60 px, imageW is 960, and a
                            // 600×400 bitmap gives imageH = 960 × 400 / 600 = 640.
                            int imageW = sw - p * 2;
                            int imageH = (int) (imageW * ((double) h / (double) w));
                            // Only the height is clamped, to 70% of the screen height; the width
                            // stays imageW.
                            if (imageH > DensityUtil.getScreenHeight(InterstitialAdPopWindow.this.context) * 0.7) {
                                imageH = (int) (DensityUtil.getScreenHeight(InterstitialAdPopWindow.this.context) * 0.7);
                            }
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageW, imageH);
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                            popImage.setLayoutParams(layoutParams);
                            int lineHeight;

                            // Integer division: h / w is 0 only when h < w, so 400/600 gives 0 and
                            // a 40 dp line, while 600/600 or 900/600 gives 1 and a 20 dp line.
                            if (h / w < 1) {
                                lineHeight = 40;
                            } else {
                                lineHeight = 20;
                            }
                            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams
                                    (DensityUtil.dip2px(InterstitialAdPopWindow.this.context, 0.5f), DensityUtil.dip2px(InterstitialAdPopWindow.this.context, lineHeight));
                            lineLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                            lineLayout.setLayoutParams(lineLayoutParams);

                            popImage.setImageBitmap(bitmap);

                            // Anchored on the activity's decor view with CENTER gravity, so the
                            // window is centred on the whole window.
                            InterstitialAdPopWindow.this.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            if (Build.VERSION.SDK_INT != 24)
                                InterstitialAdPopWindow.this.update();
                        }
                    }
                });

            }

            // Left empty, so a failed download leaves the window hidden and sends no callback.
            @Override
            public void onBitmapLoadedFail() {

            }
        });
    }

    public void setCloseListener(PopOncloseListenr closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Implemented by InterstitialAD to forward onADClosed; called after the window has dismissed.
     */
    public interface PopOncloseListenr {
        public void onClose();
    }
}
