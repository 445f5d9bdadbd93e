/*
 * Runs network diagnosis steps as a tree that writes into one shared StringBuilder. exec runs this
 * step and turns a thrown exception into an error line and a false result. It then runs each next
 * task in the order added, and each of those finishes its own next tasks first: with A → B, C and
 * B → D, the order is A, B, D, C. markStart must come before getTimeLast in the same task.
 */
package cn.ralvonex.light.network.diagnosis;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络诊断任务：先执行自己（execInternal），再依次执行后续任务；结果写入同一个 StringBuilder。
 * 后续任务不论前面的结果如何都执行，全部成功才返回 true。
 */
public abstract class NetDiagnosisTask implements Task {

    private final List<Task> mNextTasks = new ArrayList<>();

    private long mStartTime;

    public abstract boolean execInternal(StringBuilder sb);

    public NetDiagnosisTask addNextTask(Task task) {
        mNextTasks.add(task);
        return this;
    }

    @Override
    public boolean exec(StringBuilder sb) {
        boolean result;
        try {
            result = execInternal(sb);
        } catch (Exception e) {
            sb.append(getClass().getSimpleName()).append(" error: ").append(e).append('\n');
            result = false;
        }
        for (Task task : mNextTasks) {
            // On booleans, &= always evaluates its right side, so every next task runs even after
            // a failure, and one false makes the whole result false.
            result &= task.exec(sb);
        }
        return result;
    }

    /**
     * 开始计时
     */
    protected void markStart() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return 自 markStart 起经过的毫秒数
     */
    protected long getTimeLast() {
        return SystemClock.elapsedRealtime() - mStartTime;
    }
}
