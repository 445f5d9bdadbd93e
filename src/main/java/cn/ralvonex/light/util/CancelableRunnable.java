/*
 * Wraps a task so that run skips doRun once cancel has been called.
 */
package cn.ralvonex.light.util;

/**
 * 可具备取消功能的Runnable
 */
public abstract class CancelableRunnable implements Runnable {
    private volatile boolean canceled;

    /**
     * 取消执行
     */
    public void cancel() {
        canceled = true;
    }

    @Override
    public void run() {
        // Checked once before doRun; cancelling after it starts does not stop it.
        if (!canceled) {
            doRun();
        }
    }

    /**
     * 实际执行的任务
     */
    public abstract void doRun();
}
