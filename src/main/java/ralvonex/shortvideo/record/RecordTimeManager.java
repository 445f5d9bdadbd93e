/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo.record;

import java.util.ArrayList;
import java.util.List;

/** The durations of the recorded parts (ms); told to its listener as they change. */
public final class RecordTimeManager {
    public interface OnTimeChangeListener {
        void onTimeChanged(int time);
    }

    /**
     * One shared instance, so the parts list outlives any single screen until clear is called.
     */
    private static final RecordTimeManager INSTANCE = new RecordTimeManager();

    /**
     * Kept in recording order; the last entry is the one removeLastPart drops.
     */
    private final List<Long> parts = new ArrayList<Long>();
    private OnTimeChangeListener listener;

    public static RecordTimeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called while the lock is held and on the caller's thread, before addPart
     * returns.
     */
    public synchronized void addPart(long durationMs) {
        parts.add(durationMs);
        notifyChanged();
    }

    /**
     * Sums every part, for example 3000 and 2500 give 5500; with no parts the result is 0.
     */
    public synchronized long getDuration() {
        long sum = 0;
        for (long p : parts) {
            sum += p;
        }
        return sum;
    }

    /**
     * On an empty list nothing is removed and the listener is not called.
     */
    public synchronized void removeLastPart() {
        if (!parts.isEmpty()) {
            parts.remove(parts.size() - 1);
            notifyChanged();
        }
    }

    /**
     * Notifies even when the list was already empty, reporting 0.
     */
    public synchronized void clear() {
        parts.clear();
        notifyChanged();
    }

    private void notifyChanged() {
        if (listener != null) {
            // The long total is narrowed to int, which holds totals up to about 24.8 days of
            // milliseconds. getDuration can be called here because Java locks are reentrant and
            // every caller already holds this one.
            listener.onTimeChanged((int) getDuration());
        }
    }
}
