/*
 * Shows one gift notice as an animated row. addGift fills in the sender, gift name, image and
 * avatar. The whole row slides in, the gift image slides in after it, and the "xN" count scales up
 * again and again while the count climbs. Each scale end picks the next step: a continued gift
 * asks a background HandlerThread for the next queued gift and gets the reply on a UI-thread
 * handler, and any other gift steps toward its prop count. Counting ends with a slide-out and
 * fade-out run together. setImageUrlGetter must be called before addGift, and close stops the
 * thread.
 */
package cn.ralvonex.light.animation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveMessageGift;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.ContextUtils;

import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.FadeOutAnimation;
import com.easyandroidanimations.library.ParallelAnimator;
import com.easyandroidanimations.library.ParallelAnimatorListener;

/**
 * 动画的item
 *
 */
public class LiveGiftAnimationItem extends LinearLayout implements Comparable {

  /**
   * 礼物显示的最大长度
   */
  private static final int GIFT_TEXT_LENGTH_LIMITED = 10;
  /**
   * Extra pixels added to the clamped width in setTextItemWidth.
   */
  private static final int GIFT_TEXT_SPACE_MARGIN = 13;
  ImageView giftImg; // 礼物图片
  LinearLayout textItem; // 动画内部线性布局
  TextView giftnameTv; // 礼物名字
  TextView giftText; // 礼物数目
  TextView nameText; // 姓名
  SlideInAnimation giftSlideInAnimation;
  ImageView doImg; // 发礼物者头像
  SlideInAnimation slideInAnimation; // 入动画
  SlideOutAnimation slideOutAnimation; // 出动画
  ParallelAnimator parallelAnimator;
  FadeOutAnimation fadeOutAnimation;
  ScaleAnimation scaleBigAnimation;
  // 放大动画监听器
  ScaleBigAnimationEndListener scaleBigAnimationEndListener;
  /**
   * Gift now shown; replaced by each addGift and updated in place when a continued gift gets its
   * final total.
   */
  LiveMessageGift mGift;
  OnGiftAnimationEndListener giftAnimationEndListener;
  private Context mContext;
  // 礼物展示的最大/小长度
  private int giftTextMinLength;
  private int giftTextMaxLength;
  private ContinueGiftListener continueGiftListener;
  /**
   * 处理延时动画与数量显示
   */
  private Handler giftContinuedHandler;
  /**
   * 异步处理数量显示与防止动画阻塞
   */
  private HandlerThread giftContinuedTheard;
  /**
   * 排序优先级
   */
  private int priority;
  private View mGiftLayout;
  private LiveGiftAnimationLayout.LiveGiftUserIconOnClickListener liveGiftUserIconOnClickListener;
  private ImageUrlGetter imageUrlGetter;
  /**
   * Made in a field initializer, so it is bound to the looper of the thread that builds the view.
   * obj is the fetched gift or null, arg1 the count to show and arg2 that gift's prop count.
   */
  private Handler giftContinuedUIHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      int showCount = msg.arg1;
      int propCount = msg.arg2;
      if (msg.obj != null) {
        // A positive prop count ends continued mode: the gift takes the new total, and later scale
        // ends step the count toward it through getShowCount instead of asking the worker thread.
        if (propCount > 0) {
          mGift.setConinued(false);
          mGift.setPropCount(propCount);
          continueGiftListener.removeContinueQueue(mGift.getQueueId());
        }
        giftText.setText("x" + showCount);
        scaleBigAnimation.animate();
      } else {
        // 数目缓存队列移除
        continueGiftListener.removeContinueQueue(mGift.getQueueId());
        // 延时出动画
        postDelayed(new Runnable() {
          public void run() {
            parallelAnimator.animate(); // 出动画
          }

        }, 1000L);
      }

    }

  };

  public LiveGiftAnimationItem(Context context) {
    super(context);
    mContext = context;
    init();
  }

  public LiveGiftAnimationItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  public LiveGiftAnimationItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    init();
  }

  /**
   * 获取需要显示的礼物数
   */
  private int getShowCount(int currCount, int maxCount) {
    // Steps grow with the count so large totals need fewer rounds: below 50 the step is 1, below
    // 200 it is 10, otherwise 50, and the result is capped at maxCount. With a total of 300, 45
    // gives 46, 190 gives 200, and 280 gives 300 rather than 330.
    int offset = 1;
    if (currCount < 50) {
      offset = 1;
    } else if (currCount < 200) {
      offset = 10;
    } else {
      offset = 50;
    }
    currCount = currCount + offset;
    currCount = (currCount <= maxCount) ? currCount : maxCount;
    
    return currCount;
  }

  private int getMaxLength(String str1, String str2) {
    // The string with more bytes in the default charset wins, but its character count is returned,
    // and ties go to str2. In UTF-8, "abcd" (4 bytes) loses to two CJK characters (6 bytes), so 2
    // is returned.
    int len1 = str1.getBytes().length;
    int len2 = str2.getBytes().length;
    return len1 > len2 ? str1.length() : str2.length();
  }

  private String getPropIdStr(int prodId) {
    // Pads with zeros to at least three digits: 14 gives "014", 201 stays "201" and 1234 stays
    // "1234".
    return String.format("%03d", prodId);
  }

  private void init() {
    // 加载布局
    mGiftLayout = LayoutInflater.from(mContext).inflate(R.layout.view_livereward_animation_item,
        this);
    // 隐藏视图
    mGiftLayout.setVisibility(View.INVISIBLE);
    // The click sends the current gift's sender, so it depends on addGift having run. With no
    // listener set, nothing happens.
    doImg = (ImageView) mGiftLayout.findViewById(R.id.anchor_image_header);
    doImg.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (liveGiftUserIconOnClickListener != null) {
          liveGiftUserIconOnClickListener.onClickGiftUserIcon(mGift.getDoUserName(), mGift.getDoUserId());          
        }
      }
    });


    // Each item owns one worker thread until close. The handler below runs on it, so a blocking
    // getGift call does not hold up the UI thread.
    giftContinuedTheard = new HandlerThread("giftContinuedThread");
    giftContinuedTheard.start();
    // 延时消息处理
    giftContinuedHandler = new Handler(giftContinuedTheard.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        int currCount = msg.arg1;
        LiveMessageGift giftTemp = null;
        // An interrupted wait leaves giftTemp null, which the UI handler treats as no further gift
        // and so starts the exit.
        try {
          giftTemp = continueGiftListener.getGift(mGift.getQueueId());
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        int propCount = (giftTemp != null) ? giftTemp.getPropCount() : 0;
        // 更新UI
        Message newMsg = giftContinuedUIHandler.obtainMessage();
        newMsg.obj = giftTemp;
        newMsg.arg1 = currCount;
        newMsg.arg2 = propCount;
        giftContinuedUIHandler.sendMessage(newMsg);
      }
    };
    // These views must be found before initAnimation, which builds its animations on them.
    giftImg = (ImageView) mGiftLayout.findViewById(R.id.img);
    giftText = (TextView) mGiftLayout.findViewById(R.id.gift_num_tv);
    nameText = (TextView) mGiftLayout.findViewById(R.id.name_tv);
    giftnameTv = (TextView) mGiftLayout.findViewById(R.id.giftname_tv);
    textItem = (LinearLayout) mGiftLayout.findViewById(R.id.item1);

    initAnimation();

  }

  /**
   * 动画定义
   */
  private void initAnimation() {
    // One listener instance serves every scale round, so its count carries from round to round
    // until addGift resets it.
    scaleBigAnimationEndListener = new ScaleBigAnimationEndListener(); // 礼物放大效果

    // 淡出动画
    fadeOutAnimation = new FadeOutAnimation(mGiftLayout);
    fadeOutAnimation.setDuration(1000L);

    // 推出效果
    slideOutAnimation = new SlideOutAnimation(mGiftLayout).setDirection(3)
        .setDuration(2000L);

    // 两个动画和并
    parallelAnimator = new ParallelAnimator();
    // Hiding the row at the end means the next addGift starts from an invisible row. The owner is
    // then told which item finished.
    parallelAnimator.setListener(new ParallelAnimatorListener() {
      @Override
      public void onAnimationEnd(ParallelAnimator animation) {
        mGiftLayout.setVisibility(INVISIBLE);
        if (giftAnimationEndListener != null) {
          giftAnimationEndListener.onGiftAnimationEnd(LiveGiftAnimationItem.this);
        }
      }
    });
    parallelAnimator.add(slideOutAnimation);
    parallelAnimator.add(fadeOutAnimation);

    // 缩放比例
    scaleBigAnimation = new ScaleAnimation(giftText, 2.5f);
    // Every round's end callback runs the counting loop in ScaleBigAnimationEndListener.
    scaleBigAnimation.setInterpolator(new AnticipateInterpolator());
    scaleBigAnimation.setDuration(450L).setListener(scaleBigAnimationEndListener);

    // 礼物移进来的效果
    giftSlideInAnimation = new SlideInAnimation(giftImg).setDirection(1)
        .setListener(new AnimationListener() {
          @Override
          public void onAnimationEnd(Animation animation) {
            // 设置显示
            giftImg.setVisibility(View.VISIBLE);
            giftText.setVisibility(View.VISIBLE);
            // 开始执行放大动画
            scaleBigAnimation.animate();
          }
        });

    // 整体移入
    slideInAnimation = new SlideInAnimation(mGiftLayout).setDirection(1)
        .setDuration(500L).setListener(new AnimationListener() {
          @Override
          public void onAnimationEnd(Animation animation) {
            mGiftLayout.setVisibility(VISIBLE);
            // 开启礼物动画
            giftSlideInAnimation.animate();
          }
        });
    giftTextMinLength = mContext.getResources().getDimensionPixelSize(R.dimen.live_gift_animatino_item_min_length);
    // The context must be an Activity, or this cast throws. The maximum is the screen width less a
    // fixed side space.
    giftTextMaxLength = ContextUtils.getScreenWidth((Activity) mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.live_gift_animation_item_space);
  }

  private void initGift(LiveMessageGift gift) {

    mGift = gift;

    // 设置礼物图片
    giftImg.setImageBitmap(null);
    // A null or empty URL from the getter falls back to a URL string resource filled with the
    // zero-padded prop id.
    String giftUrl = imageUrlGetter.getImageUrl(gift.getPropId());
    if (TextUtils.isEmpty(giftUrl)) {
      final String idStr = getPropIdStr(gift.getPropId()); // 201->201, 14->014
      giftUrl = mContext.getString(R.string.live_gift_url, idStr);
    }
    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(giftUrl, giftImg);

    giftImg.setVisibility(View.INVISIBLE); // 此时还不可见，待动画执行完毕
    // The text starts at x1 to match the listener's count, which addGift resets to 1.
    giftText.setText("x1");
    giftText.setVisibility(View.INVISIBLE);

    String currentName = gift.getDoUserName();
    String giftMsg = mContext.getString(R.string.live_gift_animation_gift_msg_item, gift.getPropUnit() + gift.getPropName());
    nameText.setText(currentName);
    giftnameTv.setText(giftMsg);
    // The row width follows the longer of the sender name and the gift message.
    setTextItemWidth(getMaxLength(currentName, giftMsg));
    AvatarImageUtils.showAvatar(mContext, doImg, gift.getDoUserId());

  }

  /**
   * 清空变量
   */
  private void releaseAnimation() {
    // After this, addGift and the animation callbacks would reach the cleared fields, so the item
    // cannot be reused.
    fadeOutAnimation = null;
    slideOutAnimation = null;
    parallelAnimator = null;
    scaleBigAnimation = null;
    giftSlideInAnimation = null;
    slideInAnimation = null;
    giftImg = null;
    giftText = null;
    nameText = null;
    giftnameTv = null;
  }

  private void setTextItemWidth(int textLength) {
    // Text longer than 10 characters is sized as 10. Width is a base dimension plus one text-size
    // dimension per character, clamped to the min and max, then 13 px is added. For example, base
    // 100, text size 20 and 4 characters give 180, which lies in range and becomes 193.
    textLength = textLength > GIFT_TEXT_LENGTH_LIMITED ? GIFT_TEXT_LENGTH_LIMITED : textLength;
    ViewGroup.LayoutParams layoutParams = textItem.getLayoutParams();
    final int width = mContext.getResources().getDimensionPixelOffset(R.dimen.live_gift_animation_item_length) + textLength * mContext.getResources().getDimensionPixelOffset(R.dimen.live_gift_animation_item_textsize);
    if (width < giftTextMinLength) {
      layoutParams.width = giftTextMinLength;
    } else {
      layoutParams.width = width > giftTextMaxLength ? giftTextMaxLength : width;
    }
    layoutParams.width += GIFT_TEXT_SPACE_MARGIN;

  }

  public void addGift(LiveMessageGift gift) {
    // Order matters: the views and the x1 text are set first, the count is reset to match, and
    // only then does the slide-in start the chain.
    initGift(gift);
    scaleBigAnimationEndListener.reset();
    slideInAnimation.animate();
  }

  public void close() {
    releaseAnimation();
    mContext = null;
    giftAnimationEndListener = null;
    continueGiftListener = null;
    liveGiftUserIconOnClickListener = null;
    imageUrlGetter = null;
    // quitSafely lets messages that are already due finish. Pending messages with what 0 are then
    // dropped from the worker handler, and all pending messages and callbacks from the UI handler.
    giftContinuedTheard.quitSafely();
    giftContinuedHandler.removeMessages(0);
    giftContinuedUIHandler.removeCallbacksAndMessages(null);

  }

  @Override
  public int compareTo(Object object) {
    if (object instanceof LiveGiftAnimationItem) {
      // Higher priority sorts first. Equal priorities, and any other type of object, give 0.
      int other = ((LiveGiftAnimationItem) object).priority;
      if (other != priority) {
        return other > priority ? 1 : -1;
      }
    }
    return 0;
  }

  public void setContinueGiftListener(ContinueGiftListener continueGiftListener) {
    this.continueGiftListener = continueGiftListener;
  }

  public void setGiftAnimationEndListener(OnGiftAnimationEndListener giftAnimationEndListener) {
    this.giftAnimationEndListener = giftAnimationEndListener;

  }

  public void setImageUrlGetter(ImageUrlGetter imageUrlGetter) {
    this.imageUrlGetter = imageUrlGetter;
  }

  public void setLiveGiftUserIconOnClickListener(LiveGiftAnimationLayout.LiveGiftUserIconOnClickListener listener) {
    this.liveGiftUserIconOnClickListener = listener;
  }

  /**
   * Read by compareTo; higher values sort ahead.
   */
  public void setPriority(int priority) {
    this.priority = priority;
  }

  /**
   * 扩展动画定义 礼物数字放大 动画结束动作（监听） 计数动画
   */
  private class ScaleBigAnimationEndListener implements AnimationListener {
    /**
     * The count shown in the text. The continued path raises it by one per round, and the stepped
     * path moves it by getShowCount.
     */
    int count = 1;

    @Override
    public void onAnimationEnd(Animation animation) {
      giftText.setVisibility(View.VISIBLE);

      // A continued gift passes the next count to the worker thread. The worker's reply through
      // giftContinuedUIHandler either scales again or starts the exit.
      if (mGift.isConinued()) { // 连续
        Message msg = giftContinuedHandler.obtainMessage();
        msg.arg1 = ++count;
        giftContinuedHandler.sendMessage(msg);
      } else if (count < mGift.getPropCount()) { // 还未加完
        count = getShowCount(count, mGift.getPropCount());
        giftText.setText("x" + count);
        scaleBigAnimation.animate(); // 再多放大一次
      } else { // 加完
        // 延时出动画
        giftContinuedUIHandler.postDelayed(new Runnable() {
          public void run() {
            parallelAnimator.animate(); // 出动画
          }
        }, 1000);
      }

    }

    public void reset() {
      count = 1;
    }
  }

  public interface ImageUrlGetter {
    /**
     * A null or empty result makes initGift build the URL from the zero-padded id.
     */
    String getImageUrl(int prodId);
  }

  public interface ContinueGiftListener {
    /**
     * Keyed by the gift's queue id and called on the worker thread, so it may block. A null result
     * ends a continued gift's counting.
     */
    LiveMessageGift getGift(long id) throws InterruptedException;

    /**
     * Called on the UI thread once a continued gift ends, whether by a new total or by null.
     */
    void removeContinueQueue(long id);
  }

  public interface OnGiftAnimationEndListener {
    /**
     * Called after both exit animations finish, with the row already hidden.
     */
    void onGiftAnimationEnd(LiveGiftAnimationItem giftAnimationItem);
  }
}
