/*
 * Shows incoming gift messages in a fixed pool of animation item views, one gift per idle item.
 * Plain gifts go straight into a priority queue. A background thread blocks until there is both a
 * pending gift and an idle item, then posts the pair through EventBus so the item plays it on the
 * main thread. When the item's animation ends, its end callback returns it to the idle queue. For
 * a combo, only the first gift for a queue id enters the main queue; later gifts wait in a per-id
 * queue that callers drain through getGift. close() unregisters from EventBus, stops the thread
 * and empties every queue.
 */
package cn.ralvonex.light.animation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvonex.bo.DaoJuBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveMessageGift;
import cn.ralvonex.light.view.LiveRewardWindowView;
import cn.ralvonex.log.Log;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LiveGiftAnimationLayout extends LinearLayout
    implements LiveGiftAnimationItem.OnGiftAnimationEndListener, LiveGiftAnimationItem.ContinueGiftListener,
    LiveRewardWindowView.ContinuedGiftAnimation {

    /**
     * Cast to Activity in init, so the constructors need an Activity context; cleared in close.
     */
    private Context mContext;
    /**
     * Item views looked up in the inflated layout; only the first one gets an explicit priority.
     */
    private int[] itemResIds = new int[]{R.id.gift_animation_item0,
        R.id.gift_animation_item1};

    /**
     * Pending gifts in the order of LiveMessageGift's own comparison; combo starters carry
     * PRIORITY_MY_COMBO.
     */
    private PriorityBlockingQueue<LiveMessageGift> queue;

    private GiftLoadThread giftLoadThread;

    /**
     * Idle items; the loader's take() blocks while all items are busy.
     */
    private PriorityBlockingQueue<LiveGiftAnimationItem> giftAnimationQueue;

    /**
     * Follow-up gifts for each running combo, keyed by queue id.
     */
    private HashMap<Long, PriorityBlockingQueue<LiveMessageGift>> continuedGiftQueueMap;

    public LiveGiftAnimationLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LiveGiftAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LiveGiftAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // Needed so onEventMainThread receives the Gift events posted by the loader thread; undone
        // in close.
        EventBus.getDefault().register(this);
        int layoutId;
        // Only a requested landscape orientation picks the landscape layout; any other value,
        // unspecified included, uses the portrait one.
        int screenOrientation = ((Activity) mContext).getRequestedOrientation();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutId = R.layout.view_livegift_animation_layout_landscape;
        } else {
            layoutId = R.layout.view_livegift_animation_layout;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);

        giftAnimationQueue = new PriorityBlockingQueue<>();
        for (int i = 0; i < itemResIds.length; i++) {
            LiveGiftAnimationItem item = (LiveGiftAnimationItem) view.findViewById(itemResIds[i]);
            // Items missing from the chosen layout are skipped and never join the pool.
            if (item != null) {
                item.setGiftAnimationEndListener(this);
                item.setContinueGiftListener(this);
                // Priority 1 goes to the first item only, which changes where it sorts in the idle
                // queue through the item's own comparison.
                if (i == 0) {
                    item.setPriority(1);
                }
                giftAnimationQueue.add(item);
            }
        }

        queue = new PriorityBlockingQueue<>();
        continuedGiftQueueMap = new HashMap<>();
        // Must run after both queues exist, because the thread starts taking from them at once.
        read();
    }

    // 取出待显示的礼物和空闲的item, 交给主线程播放
    private class GiftLoadThread extends Thread {
        @Override
        public void run() {
            LiveMessageGift bo;
            LiveGiftAnimationItem item;
            try {
                while (true) {
                    bo = queue.take();
                    item = giftAnimationQueue.take();
                    // Posted from this background thread; EventBus hands it to onEventMainThread
                    // on the main thread.
                    EventBus.getDefault().post(new Gift(item, bo));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i("step", "GiftLoadThread InterruptedException");
            }
        }
    }

    /**
     * 礼物item 动画结束后放回空闲队列
     */
    @Override
    public void onGiftAnimationEnd(LiveGiftAnimationItem itemView) {
        // Puts the item back where the loader thread can take it again.
        giftAnimationQueue.add(itemView);
    }

    public void setLiveGiftUserIconOnClickListener(LiveGiftUserIconOnClickListener liveGiftUserIconOnClickListener) {
        // Walks the idle queue, so it reaches only items that are idle at call time.
        for (LiveGiftAnimationItem item : giftAnimationQueue) {
            item.setLiveGiftUserIconOnClickListener(liveGiftUserIconOnClickListener);
        }
    }

    public interface LiveGiftUserIconOnClickListener {

        void onClickGiftUserIcon(String userId, int uid);
    }

    /**
     * Carries a message and the item chosen for it across the EventBus handoff.
     */
    private class Gift {

        private LiveMessageGift bo;

        private LiveGiftAnimationItem item;

        public Gift(LiveGiftAnimationItem item, LiveMessageGift bo) {
            this.item = item;
            this.bo = bo;
        }

        public void animation() {
            item.addGift(bo);
        }
    }

    /**
     * 添加一个普通的礼物显示
     */
    public void addGift(LiveMessageGift liveMessageGift) {
        // Non-blocking; the loader thread picks the gift up in priority order.
        queue.add(liveMessageGift);
    }

    /**
     * 添加一个连击的礼物
     */
    @Override
    public void addGift(DaoJuBo propBo, User user, int propCount, long queueId) {
        LiveMessageGift liveMessageGift = new LiveMessageGift(propBo, user);
        liveMessageGift.setPropCount(propCount);
        liveMessageGift.setQueueId(queueId);
        // Example: ids 7, 7, 7 arrive. The first creates an empty queue for 7 and enters the main
        // queue at combo priority. The next two wait in queue 7.
        if (continuedGiftQueueMap.containsKey(queueId)) {
            PriorityBlockingQueue<LiveMessageGift> queue = continuedGiftQueueMap.get(queueId);
            queue.offer(liveMessageGift);
        } else {
            PriorityBlockingQueue<LiveMessageGift> queue = new PriorityBlockingQueue<>();
            continuedGiftQueueMap.put(queueId, queue);
            liveMessageGift.setPriority(LiveMessageGift.PRIORITY_MY_COMBO);
            this.queue.add(liveMessageGift);
        }
    }

    /**
     * 获取连击的礼物
     *
     * @throws InterruptedException
     */
    @Override
    public LiveMessageGift getGift(long queueId) throws InterruptedException {
        // Waits up to 2300 ms for the next follow-up. Returns null on timeout, or when no queue
        // exists for the id because it never started or was removed.
        PriorityBlockingQueue<LiveMessageGift> giftQueue = continuedGiftQueueMap.get(queueId);
        if (giftQueue != null) {
            return giftQueue.poll(2300L, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /**
     * 连击队列, 移除
     */
    @Override
    public void removeContinueQueue(long queueId) {
        // After removal, the next gift with this id starts a new combo through the main queue.
        continuedGiftQueueMap.remove(queueId);
    }

    public void onEventMainThread(Gift liveGift) {
        liveGift.animation();
    }

    public void read() {
        // The thread is created only once, and Thread.start may run once per thread, so a second
        // call throws IllegalThreadStateException.
        if (giftLoadThread == null) {
            giftLoadThread = new GiftLoadThread();
        }
        giftLoadThread.start();
    }

    /**
     * 关闭
     */
    public void close() {
        EventBus.getDefault().unregister(this);
        mContext = null;

        // 停止再接收消息
        giftLoadThread.interrupt();
        // Only items idle at this moment are reached and closed.
        for (LiveGiftAnimationItem item : giftAnimationQueue) {
            item.close();
        }

        giftAnimationQueue.clear();
        continuedGiftQueueMap.clear();
        queue.clear();
    }

    /**
     * 设置礼物图片地址的获取回调
     */
    public void setImageUrlGetter(LiveGiftAnimationItem.ImageUrlGetter imageUrlGetter) {
        // Like the click listener, this reaches only items currently in the idle queue.
        for (LiveGiftAnimationItem item : giftAnimationQueue) {
            item.setImageUrlGetter(imageUrlGetter);
        }
    }
}
