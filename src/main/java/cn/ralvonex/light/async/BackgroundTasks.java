/*
 * Runs queued groups of tasks on worker threads, one group at a time, and delivers each task's
 * result and each group's summary on the thread that owns the handler. put only queues a group,
 * with priority groups going ahead of ordinary ones. start launches the head group with one new
 * thread per task. The last task of a group to finish then takes the next group on that same
 * thread and spawns threads for the rest of its tasks. mThreadNum and mIsBusy, guarded by this
 * object's lock, count live worker threads and make a second start return while a chain is
 * running, so groups put while busy are drained by the running chain.
 */
package cn.ralvonex.light.async;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.ralvonex.log.Log;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * 后台任务
 */
public class BackgroundTasks<Param, Result> implements Handler.Callback, DialogInterface.OnCancelListener {

    private static final String TAG = BackgroundTasks.class.getSimpleName();
    /**
     * Message codes that handleMessage switches on: one task's result, a group's summary, and
     * showing or dismissing the progress dialog.
     */
    private final int ONE_TASK_FINISHED = 0;
    private final int ALL_TASKS_FINISHED = 1;
    private final int SHOW_PROGRESS_DLG = 2;
    private final int DISMISS_PROGRESS_DLD = 3;
    /**
     * Upper bound on worker threads; a group that would push mThreadNum past it is not started and
     * stays at the head of the queue.
     */
    private final int MAX_THREAD_NUM = 10;
    /**
     * Built with this object as callback, so its messages come back to handleMessage on the Looper
     * of the thread that constructs this object.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Pending groups in FIFO order, except that priority groups go ahead of the first ordinary
     * group; read and changed only under this object's lock.
     */
    private final ArrayList<ParaTask> mTaskQueue = new ArrayList<>();
    /**
     * Set and cleared on the handler thread; one dialog is shared by all progress tasks.
     */
    private Dialog mProgressDlg = null;
    /**
     * Worker threads still running; it drops by one whenever a thread ends without taking on the
     * next group.
     */
    private int mThreadNum = 0;
    /**
     * True from a successful start until mThreadNum falls back to zero; while it is set, start
     * returns at once.
     */
    private boolean mIsBusy = false;

    /**
     * Callers hold this object's lock and remove the same head group that peekQueue returned.
     */
    private void consumeQueue() {
        mTaskQueue.remove(0);
    }

    /**
     * Called when a worker thread is about to end; reaching zero clears mIsBusy so that a later
     * start can launch the queue again.
     */
    private synchronized void decThreadNum() {
        if (--mThreadNum == 0) {
            mIsBusy = false;
        }

        Log.v(TAG, "线程数：" + mThreadNum + "  Is busy: " + mIsBusy);
    }

    /**
     * Runs on the thread that finished its group last, which takes on the next group instead of
     * ending. Example: with mThreadNum 1 and a head group of three tasks, threadNum becomes 1 + 3
     * - 1 = 3, two new threads run tasks 1 and 2, and task 0 runs here.
     */
    private void next() {
        ParaTask group;

        synchronized (this) {
            if (mTaskQueue.isEmpty()) {
                decThreadNum();
                return;
            }

            group = peekQueue();

            // A one-task group reuses this thread, so the count stays the same; larger groups add
            // one thread per extra task.
            if (group.mTaskNum > 1) {
                int threadNum = mThreadNum + group.mTaskNum - 1;

                // Over the limit this thread ends and the group stays queued until a later start,
                // which only proceeds once the count reaches zero.
                if (threadNum > MAX_THREAD_NUM) {
                    decThreadNum();
                    return;
                }

                mThreadNum = threadNum;
            }

            consumeQueue();
        }

        // The other tasks get their own threads before task 0 occupies this one in doInBackground.
        if (group.mTasks.length > 1) {
            group.start(1);
        }

        group.runInThread((Task) group.mTasks[0]);
    }

    private ParaTask peekQueue() {
        return mTaskQueue.get(0);
    }

    /**
     * Inserts before the first non-priority group, so priority groups keep their order among
     * themselves: [P1, N1] plus P2 gives [P1, P2, N1]. With no ordinary group it appends.
     */
    private void putPriorTask(ParaTask task) {
        for (int i = 0; i < mTaskQueue.size(); ++i) {
            if (!mTaskQueue.get(i).mPriority) {
                mTaskQueue.add(i, task);
                return;
            }
        }

        mTaskQueue.add(task);
    }

    /**
     * Called from handleMessage and onCancel; with no dialog it does nothing. Clearing the field
     * lets the next progress task show a new dialog.
     */
    public void dismissProgressDlg() {
        if (null != mProgressDlg) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Every message this class sends carries an object, so a message without one, such as from
        // sendMessage(int), is ignored.
        if (null == msg.obj) {
            return true; // skip
        }

        switch (msg.what) {
            case ONE_TASK_FINISHED: {
                // onPostExecute runs here on the handler thread, after doInBackground returned on
                // a worker thread.
                @SuppressWarnings("unchecked")
                TaskResult taskResult = (TaskResult) msg.obj;
                taskResult.mTheTask.onPostExecute(taskResult.mResult);
                break;
            }
            case ALL_TASKS_FINISHED: {
                // group.mResult is true only if no task in the group returned null or Boolean
                // false.
                ParaTask group = (ParaTask) msg.obj;

                if (null != group.mListener) {
                    group.mListener.onFinished(group.mResult);
                }

                break;
            }
            case SHOW_PROGRESS_DLG: {
                Task task = (Task) msg.obj;
                // Several progress tasks may post this before the first dialog exists; only the
                // first creates one.
                if (null == mProgressDlg) {
                    showProgressDlg(task.mContext);
                }
                break;
            }
            case DISMISS_PROGRESS_DLD: {
                dismissProgressDlg();
                break;
            }
            default:
                break;
        }

        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissProgressDlg();
    }

    public interface TaskListener {
        void onFinished(boolean result);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute later runs on the handler thread
     * with its return value. The default result, null, counts as a failure for the group.
     */
    public class Task {

        protected Context mContext;
        protected Object  mParam;
        protected boolean mShowProgress = false;

        public Task(Object param) {
            mParam = param;
        }

        /**
         * The progress flag takes effect only when param is a Context, which then also serves the
         * dialog.
         */
        public Task(Object param, boolean show_progress) {
            mParam = param;

            if (show_progress && mParam instanceof Context) {
                mContext = (Context) mParam;
                mShowProgress = true;
            }
        }

        public Object doInBackground(Object param) {
            return null;
        }

        public void onPostExecute(Object ret) {
        }
    }

    /**
     * Carries a task and its result to the handler thread for onPostExecute.
     */
    private class TaskResult {

        private final Result mResult;
        private final Task   mTheTask;

        private TaskResult(Task task, Result ret) {
            mResult = ret;
            mTheTask = task;
        }
    }

    /**
     * One queue entry: tasks that run in parallel, each on its own thread, with a countdown of
     * unfinished tasks and a combined result that becomes false if any task fails.
     */
    public class ParaTask {

        private final Object[] mTasks;
        private final boolean  mPriority;
        /**
         * Counts down as tasks finish; the thread that brings it to zero goes on with the next
         * group.
         */
        private int mTaskNum;
        private boolean mResult = true;
        private TaskListener mListener;

        private ParaTask(Task[] tasks, @Nullable TaskListener listener, boolean priority) {
            mTasks = tasks;
            mListener = listener;
            mPriority = priority;
            mTaskNum = tasks.length;
        }

        /**
         * A single task has no listener, so no ALL_TASKS_FINISHED is posted for it.
         */
        private ParaTask(Task task, boolean priority) {
            mTasks = new Object[] {task};
            mPriority = priority;
            mTaskNum = 1;
        }

        private void runTask(Task task) {
            runInThread(task);
        }

        /**
         * Runs on the worker thread; the ParaTask lock keeps the countdown and the mResult update
         * atomic across the group's threads.
         */
        private void onTaskFinished(Task the_task, Result ret) {
            synchronized (this) {
                // Any other result, including a list, counts as success.
                if (null == ret) {
                    mResult = false;
                } else if (ret instanceof Boolean && !(Boolean) ret) {
                    mResult = false;
                }

                mHandler.sendMessage(ONE_TASK_FINISHED, new TaskResult(the_task, ret));
                --mTaskNum;

                // When this is not the last task, the thread ends and the scheduler's count drops.
                if (0 != mTaskNum) {
                    decThreadNum();
                    return;
                }
            }

            // Posted before next, so the summary reaches the handler ahead of the next group's
            // messages.
            if (null != mListener) {
                mHandler.sendMessage(ALL_TASKS_FINISHED, this);
            }

            next();
        }

        @SuppressWarnings("unchecked")
        private void runInThread(Task task) {
            // mProgressDlg is assigned on the handler thread. Dismissal is always posted for a
            // progress task; it does nothing when no dialog is shown.
            if (task.mShowProgress && null == mProgressDlg) {
                mHandler.sendMessage(SHOW_PROGRESS_DLG, task);
            }

            Object ret = task.doInBackground(task.mParam);

            if (task.mShowProgress) {
                mHandler.sendMessage(DISMISS_PROGRESS_DLD, task);
            }

            // With erased generics this cast checks nothing, so any object is passed on to
            // onTaskFinished.
            onTaskFinished(task, (Result) ret);
        }

        /**
         * begin is 0 from start, where every task needs a thread, and 1 from next, where task 0
         * runs on the calling thread. Null entries get no thread.
         */
        private void start(int begin) {
            for (int i = begin; i < mTasks.length; ++i) {
                Task task = (Task) mTasks[i];

                if (null != task) {
                    new Thread(() -> runTask(task)).start();
                }
            }
        }
    }

    public BackgroundTasks() {
    }

    /**
     * Builds a cancelable loading dialog; with a null context nothing is shown and mProgressDlg
     * stays null.
     */
    public void showProgressDlg(Context context) {
        if (null == context) {
            return;
        }

        mProgressDlg = new LoadDataAsyncTaskDialog(context, "正在载入...");
        mProgressDlg.setOnCancelListener(this);
        mProgressDlg.setCancelable(true);
        mProgressDlg.show();
    }

    /**
     * Only queues; nothing runs until start. Returning this lets calls chain, as test does.
     */
    public synchronized BackgroundTasks<Param, Result> put(@NonNull Task task, boolean priority) {
        ParaTask group = new ParaTask(task, priority);

        if (priority) {
            putPriorTask(group);
        } else {
            mTaskQueue.add(group);
        }

        return this;
    }

    /**
     * listener may be null, in which case no group summary is posted.
     */
    public synchronized BackgroundTasks<Param, Result> put(@NonNull Task[] tasks, @Nullable TaskListener listener, boolean priority) {
        ParaTask group = new ParaTask(tasks, listener, priority);

        if (priority) {
            putPriorTask(group);
        } else {
            mTaskQueue.add(group);
        }

        return this;
    }

    /**
     * Launches the head group only when no chain is running. Groups put while busy are taken by
     * next as groups finish.
     */
    public synchronized void start() {
        if (mIsBusy) {
            return;
        }

        if (mTaskQueue.isEmpty()) {
            return;
        }

        ParaTask group = peekQueue();

        // A head group wider than MAX_THREAD_NUM is not started and stays queued.
        if (group.mTaskNum > MAX_THREAD_NUM) {
            return;
        }

        mIsBusy = true;
        mThreadNum = group.mTaskNum;
        consumeQueue();
        group.start(0);
    }

    /**
     * On a fresh instance, task_1 runs alone for 1 s, then task_2 to task_4 run in parallel until
     * 5 s, when the listener logs. task_5 follows until 10 s and task_6 until 16 s, each on the
     * thread that finished before it. Every task returns null, so the listener receives false.
     */
    public void test() {
        BackgroundTasks.TaskListener task_listener = done -> Log.v(TAG, "Tasks finished        " + new Date());

        BackgroundTasks<String, Boolean> t = new BackgroundTasks<>();

        BackgroundTasks<String, Boolean>.Task task_1 = createTask(t, "task_1", 1000);
        BackgroundTasks<String, Boolean>.Task task_2 = createTask(t, "task_2", 2000);
        BackgroundTasks<String, Boolean>.Task task_3 = createTask(t, "task_3", 3000);
        BackgroundTasks<String, Boolean>.Task task_4 = createTask(t, "task_4", 4000);
        BackgroundTasks<String, Boolean>.Task task_5 = createTask(t, "task_5", 5000);
        BackgroundTasks<String, Boolean>.Task task_6 = createTask(t, "task_6", 6000);

        Log.v(TAG, "*** Testing hybrid module ***");

        BackgroundTasks.Task[] tasks = new BackgroundTasks.Task[] {task_2, task_3, task_4};

        t.put(task_1, false).put(tasks, task_listener, false).put(task_5, false).put(task_6, false).start();
    }

    /**
     * Builds a Task bound to t that logs and sleeps millis milliseconds in doInBackground;
     * requireNonNull throws for a null t.
     */
    private BackgroundTasks<String, Boolean>.Task createTask(BackgroundTasks<String, Boolean> t, String arg, final int millis) {
        return Objects.requireNonNull(t).new Task(arg) {
            @Override
            public Object doInBackground(Object param) {
                Log.v(TAG, param + ": doInBackground" + new Date());
                delay(millis);
                return null;
            }

            @Override
            public void onPostExecute(Object ret) {
                Log.v(TAG, arg + ": onPostExecute " + new Date());
            }

            private void delay(int time) {
                try {
                    Thread.sleep(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
