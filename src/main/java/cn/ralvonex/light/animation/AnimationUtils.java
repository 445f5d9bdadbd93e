/*
 * Runs gift and reward animations on views the caller supplies. In the reward flight, an image
 * travels a curve, scales, and then shows a rising "+count" label. A top banner slides in, leaves
 * after six seconds or on a tap, and opens a note. Gift frame animations play one at a time
 * through a queue, and short pulse animations play on icons. Each group keeps lazily built views
 * or controllers in fields, so its setup call must come first: addDashangView before
 * prepareAnimation, addRewardNotificationView before showRewardNotificationViewAnimation, and
 * intFrameAnimation before fireFrameAnimation. threadInterrupt ends use by dropping the context
 * and stopping the frame queue.
 */
package cn.ralvonex.light.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.module.AnimFrame;
import cn.ralvonex.light.animation.utils.AnimLoadUtil;
import cn.ralvonex.light.bo.EventRedpacketAnimation;
import cn.ralvonex.light.bo.FrameAnimationGift;
import cn.ralvonex.light.bo.LiveMessageGift;
import cn.ralvonex.light.bo.RewardNotificationBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;

import com.easyandroidanimations.library.AnimationListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AnimationUtils {

    /**
     * Banner root, inflated once by addRewardNotificationView and null until then. Its tag holds
     * the RewardNotificationBo that was filled in last.
     */
    private View rewardNotificationView;
    /**
     * Slide animations for the banner, built in the same call as the banner, so they are null
     * exactly when the banner is.
     */
    private SlideInAnimation rewardNotificationViewSlideInAnimation;
    private SlideOutAnimation rewardNotificationViewSlideOutAnimation;
    private OnClickRewardNotificationExitListener rewardNotificationExitListener;
    private Context mContext;
    /**
     * Shared by startEmaoAnimator and startZanAnimator, which both call emaoAnimEnd when their
     * animator ends. A null value is skipped.
     */
    public onEmaoAnimCallBack mAnimEndCallBack;

    /**
     * Flying image and "+count" label, created once by addDashangView and reused by every
     * prepareAnimation call.
     */
    private ImageView dashangImageView;
    private TextView dashangTextView;

    /**
     * Built by intFrameAnimation. fireFrameAnimation uses it without a null check, and
     * threadInterrupt stops it.
     */
    private AnimationBlockedQueueThread<LiveMessageGift> frameAnimationController;
    /**
     * Gift whose frames were requested last. It is set on each UI message and cleared in onStop
     * only for prop id 91.
     */
    private LiveMessageGift currentAnimationGift;

    /**
     * For frame animations the context must be an Activity, because onStop casts it to reach the
     * UI thread.
     */
    public AnimationUtils(Context context) {
        mContext = context;
    }

    // 礼物数量达到该礼物的动画阈值时，触发帧动画并记录统计。
    public static void checkGiftFrameAnimation(Context context, int propId, int propNum) {
        int aniNum = AnimLoadUtil.getInstance().getDefaultNum(propId);
        // A threshold of zero or less means the prop has no frame animation, so nothing is posted.
        // For example, a threshold of 10 fires for propNum 10 or 12 but not for 9.
        if (aniNum > 0) {
            if (propNum >= aniNum) {
                EventBus.getDefault().post(new FrameAnimationGift(propId));
                UserEventStatistics.stateLiveEvent(context, R.string.stat_live_gift_animation);
            }
        }
    }

    /**
     * Chains three stages through end listeners. The image flies along a curve for 1500 ms, then
     * the scale animation runs for 700 ms, then the label becomes visible, rises 150 px over 1000
     * ms and is made invisible at the end. The later stages are built first so each earlier
     * listener can start the next one.
     */
    private void showDashangAnimation(final View fenPicImageView, final View ralvonexCountTextView) {

        float textViewDurationDistance = 150.0f;
        long textViewDurationTime = 1000;
        final TranslateAnimation dashangTextRanslateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                -textViewDurationDistance);
        dashangTextRanslateAnimation.setDuration(textViewDurationTime);
        dashangTextRanslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 打赏文字动画的结束
                ralvonexCountTextView.setVisibility(View.INVISIBLE);
            }
        });

        long scaleBigAnimationDuration = 700;
        float srcScale = 2;
        final ScaleAnimation scaleBigAnimation = new ScaleAnimation(fenPicImageView, srcScale)
                .setDuration(scaleBigAnimationDuration).setListener(new AnimationListener() {

                    @Override
                    public void onAnimationEnd(com.easyandroidanimations.library.Animation animation) {
                        // 放大动画结束，显示并上移打赏文字
                        ralvonexCountTextView.setVisibility(View.VISIBLE);
                        // Attaching and starting the translation only here keeps the label hidden
                        // and still until the scale stage ends.
                        ralvonexCountTextView.setAnimation(dashangTextRanslateAnimation);
                        dashangTextRanslateAnimation.start();
                    }
                });
        // 贝塞尔曲线
        PointF pointF1 = new PointF(900, 1000);
        // The points are absolute x/y values set on the view. With start (900,1000), end (250,350)
        // and control (500,0), the quadratic curve at t 0.5 gives x = 0.25*900 + 0.5*500 +
        // 0.25*250 = 537.5 and y = 0.25*1000 + 0 + 0.25*350 = 337.5. That is higher on screen than
        // the end point, so the path bulges upward.
        PointF pointF2 = new PointF(250, 350);
        BezierCurveAnimation bezierCurveAnimation = new BezierCurveAnimation(pointF1, pointF2, fenPicImageView);
        PointF pointF3 = new PointF(500, 0);
        bezierCurveAnimation.setControlPoint1(pointF3);
        bezierCurveAnimation.setInterpolator(new DecelerateInterpolator());
        bezierCurveAnimation.setListener(new BezierCurveAnimation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scaleBigAnimation.animate();
            }
        });
        bezierCurveAnimation.animate(1500);// 大图是运动1500毫秒到左上角
    }

    /**
     * Each view is created and added only while its field is null. Repeated calls therefore add
     * nothing and never move the views into a different container.
     */
    public void addDashangView(ViewGroup viewGroup) {
        Resources resources = mContext.getResources();
        RelativeLayout.LayoutParams params;
        if (dashangImageView == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The image starts at the container's bottom-right. The flight then places it by
            // absolute x/y.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dashangImageView = new ImageView(mContext);
            viewGroup.addView(dashangImageView, params);
        }

        if (dashangTextView == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.topMargin = 450;
            params.leftMargin = 375;
            // A FrameLayout parent needs FrameLayout params, so both variants carry the same
            // 375/450 margins and the parent's type picks one.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            frameLayoutParams.leftMargin = 375;
            frameLayoutParams.topMargin = 450;

            dashangTextView = new TextView(mContext);
            dashangTextView.setTextColor(resources.getColor(R.color.reward_button_color));
            dashangTextView.setTextSize(20);
            // Stays hidden until the scale stage of showDashangAnimation makes it visible.
            dashangTextView.setVisibility(View.INVISIBLE);
            if (viewGroup instanceof FrameLayout) {
                viewGroup.addView(dashangTextView, frameLayoutParams);
            } else {
                viewGroup.addView(dashangTextView, params);
            }
        }
    }

    /**
     * Builds the banner once. It starts GONE at the top of the container, slides in on demand, and
     * slides out on a timer, on a tap or on the exit button.
     */
    public void addRewardNotificationView(ViewGroup container) {
        if (rewardNotificationView == null) {
            rewardNotificationView = View.inflate(mContext, R.layout.view_rewardnotification_root, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rewardNotificationView.setVisibility(View.GONE);
            container.addView(rewardNotificationView, layoutParams);
            rewardNotificationViewSlideOutAnimation = new SlideOutAnimation(rewardNotificationView).setDirection(3);
            rewardNotificationViewSlideInAnimation = new SlideInAnimation(rewardNotificationView).setDirection(3).setListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(com.easyandroidanimations.library.Animation animation) {
                    // Six seconds after the slide-in ends, the banner slides out, unless it is no
                    // longer VISIBLE by then. The Handler is bound to the thread that runs this
                    // listener.
                    long duration = 6000;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rewardNotificationView.getVisibility() == View.VISIBLE) {
                                rewardNotificationViewSlideOutAnimation.animate();
                            }
                        }
                    }, duration);
                }
            });

            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    rewardNotificationViewSlideOutAnimation.animate();
                    // Relies on fillRewardNotificationView having stored a RewardNotificationBo as
                    // the tag. The bo's item id becomes the note's category id.
                    RewardNotificationBo rewardNotificationBo = (RewardNotificationBo) rewardNotificationView.getTag();
                    ForumNote forumNote = new ForumNote();
                    forumNote.setCategoryId(rewardNotificationBo.getItemId());
                    forumNote.setNoteId(rewardNotificationBo.getNoteId());
                    ActivityBuilder.openNoteActivity(mContext, ApplicationController.getConfiguration(mContext), forumNote);
                    UserEventStatistics.stateNoteEvent(mContext, R.string.stat_reward_notification_click);
                }
            };
            rewardNotificationView.setOnClickListener(clickListener);
            // The inner button shares the banner's listener, so both open the same note.
            WidgetUtils.setOnClickListener(rewardNotificationView, R.id.button, clickListener);
            WidgetUtils.setOnClickListener(rewardNotificationView, R.id.exit, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    rewardNotificationViewSlideOutAnimation.animate();
                    // The exit listener is optional. Without one, the banner only slides out and
                    // the click is counted.
                    if (rewardNotificationExitListener != null) {
                        rewardNotificationExitListener.onClickExit();
                    }
                    UserEventStatistics.stateNoteEvent(mContext, R.string.stat_reward_notification_exit);
                }
            });
        }
    }


    /**
     * Needs the banner from addRewardNotificationView. It writes the title and builds the subtitle
     * from the user name and the price divided by 10000, formatted with R.string.wan. It stores
     * the object as the tag for the click handler.
     */
    public void fillRewardNotificationView(RewardNotificationBo rewardNotificationBo) {
        WidgetUtils.setTextForTextView(null, rewardNotificationView, R.id.text1, rewardNotificationBo.getTitle());
        float price = rewardNotificationBo.getPrice() / 10000;
        String priceText = mContext.getString(R.string.wan, "" + price);
        String formatTextString = mContext.getString(R.string.reward_notification_subtitle, rewardNotificationBo.getUserName(), priceText);
        TextView tv_fbi_text = (TextView) rewardNotificationView.findViewById(R.id.text2);
        int[] forumListCategoryItemTitleColorRes = new int[]{R.color.reward_button_color};
        // Only the priceText substring is recoloured, using the single colour in the array.
        WidgetUtils.setTextInDeffirentColors(mContext, new String[]{priceText}, formatTextString, forumListCategoryItemTitleColorRes,
                tv_fbi_text);
        rewardNotificationView.setTag(rewardNotificationBo);
    }

    /**
     * Only enqueues the gift. intFrameAnimation must already have built the controller, and
     * playback happens later through the queue callbacks.
     */
    public void fireFrameAnimation(LiveMessageGift gift) {
        frameAnimationController.add(gift);
    }

    /**
     * Wires one FrameAnimation view to a new queue controller. A queued gift reaches
     * handleQueueMessage, which forwards it as a Message to handleUiMessage. That method loads the
     * gift's frames and hands them to the view. When playback stops, or when no frames exist,
     * onStop hides the view and calls sendMsgToQueueHandler.
     */
    public void intFrameAnimation(final FrameAnimation frameAnimation) {
        final FrameAnimation.OnFrameFinishedListener onFrameFinishedListener = new FrameAnimation.OnFrameFinishedListener() {
            @Override
            public void onStart() {

            }

            // Hiding goes through runOnUiThread so it reaches the UI thread whichever thread calls
            // onStop. The cast requires mContext to be an Activity.
            @Override
            public void onStop() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frameAnimation.setVisibility(View.INVISIBLE);
                    }
                });

                frameAnimationController.sendMsgToQueueHandler();
                if (null != currentAnimationGift) {
                    // Only prop id 91 posts the red-packet end event and clears the current gift.
                    // For other ids the field keeps its value until the next message replaces it.
                    if (currentAnimationGift.getPropId() == 91) {
                        EventBus.getDefault().post(EventRedpacketAnimation.setEndEvent());
                        currentAnimationGift = null;
                    }
                }
            }
        };
        frameAnimation.setOnFrameFinisedListener(onFrameFinishedListener);
        frameAnimationController = new AnimationBlockedQueueThread<>("frameAnimationThread", new AnimationBlockedQueueThread.AnimationBlockedQueueThreadInterface<LiveMessageGift>() {

            @Override
            public void handleUiMessage(Message msg) {
                currentAnimationGift = (LiveMessageGift) msg.obj;
                ArrayList<AnimFrame> frames = AnimLoadUtil.getInstance().getAimFrames(currentAnimationGift.getPropId());
                // With no frames, onStop runs at once, so the hide and sendMsgToQueueHandler steps
                // still happen even though nothing plays.
                if (WidgetUtils.isListEmpty(frames)) {
                    onFrameFinishedListener.onStop();
                } else {
                    frameAnimation.setFrames(frames);
                    frameAnimation.preLoadAinmationBitmap();
                }
            }

            @Override
            public void handleQueueMessage(LiveMessageGift liveMessageGift, Handler handler) {
                // obtainMessage takes a pooled Message bound to the supplied handler. The gift
                // travels as obj, and handleUiMessage casts obj back to LiveMessageGift.
                Message message = handler.obtainMessage();
                message.obj = liveMessageGift;
                handler.sendMessage(message);
            }

        });
    }


    /**
     * Needs addDashangView to have run. The boolean_value extra selects a fixed drawable.
     * Otherwise the from_draft extra is loaded as an image URL, with placeholders for empty and
     * failed URIs, disk caching and RGB_565 bitmaps. A missing constant_value extra produces the
     * label "+null".
     */
    public void prepareAnimation(Intent data) {
        boolean fromRalvonexBi = data.getBooleanExtra("boolean_value", false);
        if (fromRalvonexBi) {
            dashangImageView.setImageResource(R.drawable.fen_daoju);
        } else {
            String profileUrl = data.getStringExtra("from_draft");
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            imageOptions.showImageForEmptyUri(R.drawable.picloaddefault);
            imageOptions.showImageOnFail(R.drawable.picloaderror);
            imageOptions.cacheOnDisc(true);
            imageOptions.bitmapConfig(Bitmap.Config.RGB_565);
            com.nostra13.universalimageloader.core.DisplayImageOptions options = imageOptions.build();
            ImageLoader.getInstance().displayImage(profileUrl, dashangImageView, options);
        }
        dashangImageView.setVisibility(View.VISIBLE);
        String ralvonexCountTextViewString = data.getStringExtra("constant_value");
        dashangTextView.setText("+" + ralvonexCountTextViewString);
        showDashangAnimation(dashangImageView, dashangTextView);
    }


    public void setRewardNotificationExitListener(OnClickRewardNotificationExitListener rewardNotificationExitListener) {
        this.rewardNotificationExitListener = rewardNotificationExitListener;
    }

    /**
     * Shows the gift layout centred in a focusable popup over the given view's window and
     * dismisses it after 150 ms. The enter and exit animations come from
     * R.style.shang_emao_animation.
     */
    public void showEMaoAnimation(View view) {
        View gift = LayoutInflater.from(mContext).inflate(R.layout.emao_gift_layout, null);
        final PopupWindow animWindow = new PopupWindow(gift, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        animWindow.setOutsideTouchable(true);
        animWindow.setAnimationStyle(R.style.shang_emao_animation);
        animWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animWindow.dismiss();
            }
        }, 150);
    }

    /**
     * Does nothing until addRewardNotificationView has run. A banner already on screen is slid
     * out, refilled and slid in again, and both animations are started in this one call.
     */
    public void showRewardNotificationViewAnimation(RewardNotificationBo rewardNotificationBo) {
        if (rewardNotificationView != null) {
            if (rewardNotificationView.getVisibility() == View.VISIBLE) {
                rewardNotificationViewSlideOutAnimation.animate();
            }
            fillRewardNotificationView(rewardNotificationBo);
            rewardNotificationViewSlideInAnimation.animate();
        }
    }

    /**
     * Switches to the coloured icon and pulses scale 1 to 1.5 to 1 and alpha 1 to 0.1 to 1
     * together over 500 ms. It then shows the line icon and calls mAnimEndCallBack.
     */
    public void startEmaoAnimator(final Context context, final ImageView imageView) {
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.e_mao_color));

        PropertyValuesHolder pvHolder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f);
        PropertyValuesHolder pvHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f);
        PropertyValuesHolder pvHolder3 = PropertyValuesHolder.ofFloat("alpha", 1f, 0.1f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView, pvHolder1, pvHolder2, pvHolder3);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ermao_line));
                if (null != mAnimEndCallBack) {
                    mAnimEndCallBack.emaoAnimEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Grows from half scale and half alpha to full, then settles at 0.8 over 1000 ms, so the view
     * keeps 0.8 scale and alpha afterwards. It reports through the same emaoAnimEnd callback.
     */
    public void startZanAnimator(Context context, ImageView imageView) {

        PropertyValuesHolder pvHolder1 = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.0f, 0.8f);
        PropertyValuesHolder pvHolder2 = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.0f, 0.8f);
        PropertyValuesHolder pvHolder3 = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1.0f, 0.8f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView, pvHolder1, pvHolder2, pvHolder3);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != mAnimEndCallBack) {
                    mAnimEndCallBack.emaoAnimEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    public void setAnimEndCallBack(onEmaoAnimCallBack callBack) {
        mAnimEndCallBack = callBack;
    }

    /**
     * Teardown: drops the context and stops the frame queue if one was built. Methods that read
     * mContext cannot be used afterwards, so call this last.
     */
    public void threadInterrupt() {
        mContext = null;
        if (null != frameAnimationController) {
            frameAnimationController.stop();
        }
    }

    /**
     * Notified after the banner's exit button starts the slide-out.
     */
    public interface OnClickRewardNotificationExitListener {
        void onClickExit();
    }

    /**
     * Called when either startEmaoAnimator or startZanAnimator finishes.
     */
    public interface onEmaoAnimCallBack {
        void emaoAnimEnd();
    }

}
