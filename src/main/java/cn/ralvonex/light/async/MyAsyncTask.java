/*
 * Runs a group of background tasks on new threads, either one thread per task or a single thread
 * that runs them in array order. Each result goes to the handler as message 0, and handleMessage
 * passes it to that task's onPostExecute. Each finished task decrements a shared counter in a
 * synchronized method. A null or false Boolean result marks the whole group as failed. When the
 * counter reaches zero and a listener exists, message 1 makes handleMessage call onFinished with
 * the combined result.
 */
package cn.ralvonex.light.async;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.ralvonex.log.Log;

/**
 * 封装异步任务
 */
public class MyAsyncTask<T> implements Handler.Callback {

    private static final String TAG = MyAsyncTask.class.getSimpleName();

    private final BackgroundTask<T>[] mTasks;

    private final TaskListener mListener;

    private final boolean mParallel;

    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Number of tasks not yet finished; it is set only in the constructor. With an empty array it
     * starts at zero, so setTaskFinished never runs and the listener is never called.
     */
    private int mTaskNum;

    //结果为true表示任务成功
    private boolean mTaskResult = true;

    public MyAsyncTask(@NonNull BackgroundTask<T>[] tasks, @Nullable TaskListener listener, boolean parallel) {
        mTasks = tasks;
        mListener = listener;
        mParallel = parallel;
        mTaskNum = tasks.length;
    }

    private void runTask(BackgroundTask task) {
        doInBackGround(task);
    }

    private void runSequentially() {
        for (BackgroundTask<T> task : this.mTasks) {
            doInBackGround(task);
        }
    }

    private void doInBackGround(BackgroundTask<T> task) {
        T t = task.doInBackground();
        // 消息0: 单个任务结果
        mHandler.sendMessage(0, new TaskResult(task, t));
        // The result message is sent before the decrement, so each task's message 0 goes out
        // before any message 1 that its own decrement triggers.
        setTaskFinished(t);
    }


    private class TaskResult {

        public T mT;
        private final BackgroundTask<T> mTask;

        public TaskResult(BackgroundTask<T> task, T t) {
            mT = t;
            mTask = task;
        }
    }

    /**
     * Demo that builds two Boolean tasks and runs them in parallel with a listener.
     */
    public static void main(String[] args) {

        Log.v(TAG, "loginAndLoadSplash");

        BackgroundTask loginTask = new BackgroundTask<Boolean>() {

            @Override
            public Boolean doInBackground() {
                System.out.println(TAG + "start login");
                return true;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                Log.v(TAG, "login end: " + aBoolean);
            }
        };

        BackgroundTask splashTask = new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                System.out.println(TAG + "start load splash");
                return true;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                Log.v(TAG, "loadSplash end : " + aBoolean);
            }
        };

        TaskListener finishTask = aBoolean -> {
            System.out.println(TAG + "tasks finished");
        };

        MyAsyncTask asyncTask = new MyAsyncTask(new BackgroundTask[]{loginTask, splashTask}, finishTask, true);
        asyncTask.run();

    }

    private synchronized void setTaskFinished(Object t) {
        mTaskNum--;
        // Any non-null, non-Boolean value counts as success; results true, null, true leave
        // mTaskResult false.
        if (t == null) {
            mTaskResult = false;
        } else if (t instanceof Boolean) {
            boolean result = (boolean) t;
            if (!result) {
                mTaskResult = false;
            }

        }

        // With two tasks the count goes 2, 1, 0, and only the step that reaches zero sends message
        // 1.
        if (mListener != null && mTaskNum == 0) {
            // 消息1: 全部任务结束
            mHandler.sendMessage(1);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                // A message 0 with no object is ignored.
                if (msg.obj != null) {
                    TaskResult result = (TaskResult) msg.obj;
                    result.mTask.onPostExecute(result.mT);
                }
                break;
            case 1:
                if(mListener != null){
                    mListener.onFinished(mTaskResult);
                }
                break;
        }
        // Returns true for every message, including unknown codes.
        return true;
    }

    /**
     * 执行任务组
     */
    public void run() {
        if (mParallel) {
            for (BackgroundTask task : this.mTasks) {
                // One thread per task with no join, so run returns at once and tasks finish in any
                // order.
                Thread thread = new Thread(() -> runTask(task));
                thread.start();
            }
        } else {
            // A single thread runs all tasks one after another.
            Thread thread = new Thread(() -> runSequentially());
            thread.start();
        }
    }

    public interface BackgroundTask<T> {
        //doInBackground 是在后台线程运行
        T doInBackground();

        void onPostExecute(T t);
    }

    /**
     * 任务队列结束回调
     */
    public interface TaskListener {
        //任务结束回调
        void onFinished(boolean result);
    }

}
