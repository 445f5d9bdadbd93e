/*
 * Runs queued items one at a time on a background HandlerThread and routes results back through a
 * Handler on the constructing thread. Each empty message 0 to queueHandler performs one blocking
 * take and passes the item with uiHandler to the listener, so a further item is processed only
 * after sendMsgToQueueHandler posts another message. The constructor posts the first message, so
 * the first added item needs no trigger.
 */
package cn.ralvonex.light.animation;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/*********
 * 阻塞队列工具类：在后台线程逐个取出任务，通过ui Handler回调
 */
public class AnimationBlockedQueueThread<T> {
    private HandlerThread handlerThread;
    private BlockingQueue<T> queue;
    private Handler queueHandler;
    private Handler uiHandler;


    public interface AnimationBlockedQueueThreadInterface<T> {

        void handleQueueMessage(T message, Handler handler);

        void handleUiMessage(Message message);
    }

    /***********
     *
     * @param name 名称
     * @param listener 回调
     */
    public AnimationBlockedQueueThread(String name, final AnimationBlockedQueueThreadInterface listener) {
        queue = new LinkedBlockingQueue<>();
        //创建线程，非ui
        handlerThread = new HandlerThread(name);
        //开启线程
        handlerThread.start();
        //从队列取出任务并处理
        queueHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    T item = queue.take();
                    if (listener != null) {
                        listener.handleQueueMessage(item, uiHandler);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        //手动回调ui
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    listener.handleUiMessage(msg);
                }
            }
        };
        // Posted only after uiHandler is assigned, so the listener never receives a null handler.
        queueHandler.sendEmptyMessage(0);
    }

    /*********
     * 添加任务
     */
    public void add(T item) {
        queue.add(item);
    }

    /**********
     * 启动任务
     */
    public void sendMsgToQueueHandler() {
        queueHandler.sendEmptyMessage(0);
    }

    /**********
     * 停止回收资源
     */
    public void stop() {
        handlerThread.quitSafely();
        // quitSafely alone cannot end a looper blocked inside take, so the interrupt wakes it; the
        // resulting InterruptedException is caught in handleMessage.
        handlerThread.interrupt();
        queueHandler.removeMessages(0);
        uiHandler.removeMessages(0);
        queue.clear();
    }


}
