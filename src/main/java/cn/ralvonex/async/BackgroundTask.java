/*
 * Runs queued groups of tasks on worker threads, one group after another, and posts results back
 * to the handler's thread. Each ParaTask holds either one task or a set of tasks that run in
 * parallel. start launches the head group with one thread per task. The worker that finishes a
 * group last calls next, which dequeues the following group and runs its task 0 itself. mThreadNum
 * counts workers under the queue's lock and is capped by MAX_THREAD_NUM; mIsBusy stays true until
 * the count falls to zero. Task results reach onPostExecute, and group completion reaches
 * TaskListener, through the handler.
 */
package cn.ralvonex.async;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.ralvonex.log.Log;

import java.util.ArrayList;
import java.util.Date;

public class BackgroundTask<Param, Result> implements Handler.Callback {

    private static final String TAG = BackgroundTask.class.getSimpleName();

    public interface TaskListener {
        /**
         * Receives false if any task of the group returned null or Boolean.FALSE, and true
         * otherwise.
         */
        void onFinished(boolean isAllSuccess);
    }

    private final int ONE_TASK_FINISHED = 0;
    private final int ALL_TASKS_FINISHED = 1;

    /**
     * start will not launch a head group larger than this, and next will not take a group that
     * would push mThreadNum past it.
     */
    private final int MAX_THREAD_NUM = 10;

    /**
     * A group's last worker keeps its count and hands it to next instead of decrementing.
     */
    private int mThreadNum = 0;

    private boolean mIsBusy = false;

    /**
     * MyHandler calls the Handler() constructor, so it binds to the Looper of the thread
     * that constructs this object. That thread also receives every callback.
     */
    private final MyHandler mHandler = new MyHandler(this);

    private final ArrayList<ParaTask> mTaskQueue = new ArrayList<ParaTask>();

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        Object obj = msg.obj;
        // Messages that carry no object, such as those sent through MyHandler's int-only methods,
        // are dropped.
        if (obj == null) return true;

        if (msg.what == ONE_TASK_FINISHED) {
            TaskResult res = (TaskResult) obj;
            res.mTheTask.onPostExecute(res.mResult);
        } else if (msg.what == ALL_TASKS_FINISHED) {
            ParaTask task = (ParaTask) obj;
            if (task.mListener != null)
                task.mListener.onFinished(task.mResult);
        }
        return true;
    }

    /**
     * 1. 优先级为普通：把一个任务添加进队列尾部； 2.
     * 优先级为优先：如果队列头部不存在优先任务，则在头部添加；否则，则把自己插入到队列头第一个非优先级任务前面
     *
     * @param aTask
     *            要添加的任务
     * @param isPriority
     *            是否为优先级很高的任务
     * @return 返回队列方便链缩写以做同时初始化
     */
    public synchronized BackgroundTask<Param, Result> put(@NonNull Task aTask, boolean isPriority) {
        ParaTask paraTask = new ParaTask(aTask, isPriority);
        if (isPriority) {
            putPriorTask(paraTask);
        } else {
            mTaskQueue.add(paraTask);
        }
        return this;
    }

    /**
     * 把一组并行执行的任务作为一个整体添加进队列，全部完成后回调listener
     */
    public synchronized BackgroundTask<Param, Result> put(@NonNull Task[] tasks, @Nullable TaskListener listener,
            boolean isPriority) {
        // Putting a group starts nothing: while the queue runs, next picks the group up after the
        // current one; otherwise start must be called.
        ParaTask paraTask = new ParaTask(tasks, listener, isPriority);
        if (isPriority) {
            putPriorTask(paraTask);
        } else {
            mTaskQueue.add(paraTask);
        }
        return this;
    }

    public synchronized int size() {
        return mTaskQueue.size();
    }

    public synchronized void start() {
        if (mIsBusy){
            return;
        }
        if (mTaskQueue.isEmpty()) return;
        ParaTask task = peekQueue();
        // Such a group stays queued, and start returns without launching anything.
        if (task.mTaskNum > MAX_THREAD_NUM) {
            return;
        }
        mIsBusy = true;
        // The count starts at one thread per task, and the group leaves the queue before any of
        // its threads start.
        mThreadNum = task.mTaskNum;
        consumeQueue();
        task.start(0);
    }

    /**
     * t1 runs alone, then t2, t3 and t4 run together, then t5 and t6 run in turn. Every demo task
     * returns null, so the listener receives false.
     */
    public void test() {
        TaskListener listener = new TaskListener() {

            @Override
            public void onFinished(boolean isAllSuccess) {
                Log.v(TAG, "Tasks finished    " + (new Date()));
            }
        };

        BackgroundTask<String, Boolean> tasksQue = new BackgroundTask<String, Boolean>();
        BackgroundTask<String, Boolean>.Task t1 = createTask(tasksQue, "task_1", 1000);
        BackgroundTask<String, Boolean>.Task t2 = createTask(tasksQue, "task_2", 2000);
        BackgroundTask<String, Boolean>.Task t3 = createTask(tasksQue, "task_3", 3000);
        BackgroundTask<String, Boolean>.Task t4 = createTask(tasksQue, "task_4", 4000);
        BackgroundTask<String, Boolean>.Task t5 = createTask(tasksQue, "task_5", 5000);
        BackgroundTask<String, Boolean>.Task t6 = createTask(tasksQue, "task_6", 6000);

        Log.v(TAG, "*** Testing hybrid module ***");

        tasksQue
                .put(t1, false)
                .put(new BackgroundTask.Task[] { t2, t3, t4 }, listener, false)
                .put(t5, false)
                .put(t6, false).start();
    }

    public class ParaTask {

        private final Object mTasks[];
        private final boolean mPriority;

        private TaskListener mListener;

        private boolean mResult = true;
        /**
         * Counts the tasks not yet finished; only the thread whose decrement reaches zero goes on
         * to the listener and next.
         */
        private int mTaskNum;

        private void onTaskFinished(Task task, Result res) {
            // Tasks of one group finish on separate threads, so the result fold and the decrement
            // share this group's lock, and only one caller sees the count reach zero.
            synchronized (this) {
                if (res == null)
                    mResult = false;
                else {
                    // Non-null results of any other type count as success.
                    if (res instanceof Boolean) {
                        if (!(Boolean) res)
                            mResult = false;
                    }
                }
                // Sent before the decrement, so each task's onPostExecute message is queued ahead
                // of the group's finish message.
                mHandler.sendMessage(ONE_TASK_FINISHED, new TaskResult(task,
                        res));
                mTaskNum--;
                if (mTaskNum != 0) {
                    // 把当前线程数减1
                    decThreadNum();
                    return;
                }
            }
            // 任务全部完成
            // 调用自定义逻辑
            if (mListener != null)
                mHandler.sendMessage(ALL_TASKS_FINISHED, this);

            // 取下个任务
            next();
        }

        private void runInThread(Task task) {
            // Runs on the calling thread with the task's own mParam. The cast to Result is
            // unchecked, which is why onTaskFinished tests the type itself.
            onTaskFinished(task, (Result) task.doInBackground(task.mParam));
        }

        private void start(int startIndex) {
            // start passes 0, and next passes 1 because slot 0 runs on the worker thread already
            // present.
            for (int i = startIndex; i < mTasks.length; i++) {
                final Task task = (Task) mTasks[i];
                if (task != null)
                    (new Thread(new Runnable() {

                        @Override
                        public void run() {
                            runInThread(task);
                        }
                    })).start();
            }
        }

        private ParaTask(Task[] tasks, TaskListener listener, boolean priority) {
            // Null entries are left out, so every pending count has a task that finishes it and
            // slot 0 always holds a task.
            ArrayList<Task> nonNull = new ArrayList<Task>();
            for (Task task : tasks) {
                if (task != null)
                    nonNull.add(task);
            }
            mTasks = nonNull.toArray();
            mListener = listener;
            mPriority = priority;
            // One pending count per task.
            mTaskNum = mTasks.length;
        }

        private ParaTask(Task task, boolean priority) {
            mTasks = new Object[] { task };
            mPriority = priority;
            mTaskNum = 1;
        }
    }

    /**
     * Runs on the worker thread that just finished a group. That thread is reused for task 0 of
     * the next group. The queue and the counts are read and changed under the same lock as put
     * and start, which the caller's thread may run meanwhile; the tasks run outside it.
     */
    private void next() {
        ParaTask task;
        synchronized (this) {
            if (mTaskQueue.isEmpty()) {
                decThreadNum();
                return;
            }
            task = peekQueue();
            // 当前线程继续执行0号任务，只需再增加其余任务的线程数
            if (task.mTaskNum > 1) {
                // 下个任务超过限制
                int threadNum = mThreadNum + task.mTaskNum - 1;
                // Example: the finishing worker counts as 1, so a three-task group gives 1 + 3 - 1
                // = 3. Over the cap, the group stays at the head of the queue and this worker
                // gives back its count.
                if (threadNum > MAX_THREAD_NUM) {
                    decThreadNum();
                    return;
                }

                mThreadNum = threadNum;
            }

            consumeQueue();
        }
        // 先行开启除0以外的任务
        if (task.mTasks.length > 1)
            task.start(1);
        // 开启0号任务
        task.runInThread((Task) task.mTasks[0]);
    }

    private ParaTask peekQueue() {
        return mTaskQueue.get(0);
    }

    private void consumeQueue() {
        mTaskQueue.remove(0);
    }

    /**
     * next calls this inside its synchronized block on the same object, so the lock is simply
     * re-entered. Once the count reaches zero, start may launch again.
     */
    private synchronized void decThreadNum() {
        mThreadNum--;
        if (mThreadNum == 0) {
            mIsBusy = false;
        }

        Log.v(TAG, "线程数：" + mThreadNum + "  Is busy: " + mIsBusy);
    }

    /**
     * Inserts before the first non-priority group, so priority groups keep their own order: [P1,
     * N1] plus P2 gives [P1, P2, N1]. If no non-priority group is found, it appends.
     */
    private void putPriorTask(ParaTask task) {
        for (int i = 0; i < mTaskQueue.size(); i++) {
            if (!mTaskQueue.get(i).mPriority) {
                mTaskQueue.add(i, task);
                return;
            }
        }

        mTaskQueue.add(task);
    }

    /**
     * Carries a task and its result to the handler thread for that task's onPostExecute.
     */
    private class TaskResult {
        private final Result mResult;
        private final Task mTheTask;

        private TaskResult(Task task, Result res) {
            this.mResult = res;
            this.mTheTask = task;
        }

    }

    /**
     * Subclasses override doInBackground, which runs on a worker thread with mParam, and
     * onPostExecute, which runs on the handler thread with whatever doInBackground returned. The
     * default null result makes its group report false.
     */
    public class Task {

        protected Object mParam;

        public Task(Object aParam) {
            mParam = aParam;
        }

        public Object doInBackground(Object param) {
            return null;
        }

        public void onPostExecute(Object res) {
        }
    }

    // ******** Test scope *******//

    private BackgroundTask<String, Boolean>.Task createTask(BackgroundTask<String, Boolean> tasks,
                            final String name, final int exeTime) {
        // Each demo task sleeps exeTime milliseconds, logs, and returns null.
        return tasks.new Task(name) {

            private void delay(int delay) {
                try {
                    Thread.sleep(delay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public Boolean doInBackground(Object param) {
                Log.v(TAG, param + ": doInBackground" + (new Date()));
                delay(exeTime);
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                Log.v(TAG, String.format("%s: onPostExecute %s", name, (new Date())));
            }
        };
    }

}
