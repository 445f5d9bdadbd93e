/*
 * Limits running downloads to five at once. `enqueueDownload` places a download in an
 * insertion-ordered pending map keyed by id and promotes as many as free slots allow.
 * `dequeueDownload` frees a slot when a download ends, promotes the next pending one, and wakes
 * waiters once both maps are empty. Every method that touches the maps is synchronized on the
 * instance, so the two maps change together.
 */
package cn.ralvonex.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DownloadHandler {

    private static final int mMaxConcurrentDownloadsAllowed = 5;

    private static final DownloadHandler mDownloadHandler = new DownloadHandler();

    private static final String TAG = "DownloadHandler";

    /**
     * Insertion order of the `LinkedHashMap` makes pending downloads start first in, first out.
     */
    private final LinkedHashMap<Long, DownloadInfo> mDownloadsQueue;

    private final HashMap<Long, DownloadInfo> mDownloadsInProgress;

    public DownloadHandler() {
        mDownloadsQueue = new LinkedHashMap<Long, DownloadInfo>();
        mDownloadsInProgress = new HashMap<Long, DownloadInfo>();
    }

    /**
     * Starts pending downloads while fewer than five are running. Keys are removed only after the
     * loop, because removing them from the map during the `keySet` iteration would throw
     * `ConcurrentModificationException`. For example, with 3 running and 4 pending, 2 start and 2
     * stay queued.
     */
    private synchronized void startDownloadThread() {
        Iterator<Long> iterator = mDownloadsQueue.keySet().iterator();
        ArrayList<Long> keysToRemove = new ArrayList<Long>();
        while (mDownloadsInProgress.size() < mMaxConcurrentDownloadsAllowed && iterator.hasNext()) {
            Long key = iterator.next();
            DownloadInfo info = mDownloadsQueue.get(key);
            info.startDownloadThread();
            keysToRemove.add(key);
            mDownloadsInProgress.put(key, mDownloadsQueue.get(key));
        }
        for (Long key : keysToRemove) {
            mDownloadsQueue.remove(key);
        }
    }

    /**
     * Returns at once when nothing is pending or running. Otherwise it waits up to 5000 ms or
     * until `dequeueDownload` calls `notifyAll`, so it can return while downloads remain and
     * callers must re-check.
     */
    public synchronized void WaitUntilDownloadsTerminate() throws InterruptedException {
        if (mDownloadsInProgress.size() == 0 && mDownloadsQueue.size() == 0) {
            return;
        }
        wait(5000);
    }

    /**
     * Must be called when a download finishes, so its slot is freed and the next pending download
     * can start.
     */
    synchronized void dequeueDownload(long id) {
        mDownloadsInProgress.remove(id);
        startDownloadThread();
        if (mDownloadsInProgress.size() == 0 && mDownloadsQueue.size() == 0) {
            notifyAll();
        }
    }

    synchronized void enqueueDownload(DownloadInfo info) {
        // Only the pending map is checked, so an id that is already running can be queued again,
        // while a duplicate pending id is ignored.
        if (!mDownloadsQueue.containsKey(info.mId)) {
            mDownloadsQueue.put(info.mId, info);
            startDownloadThread();
        }
    }

    synchronized boolean hasDownloadInQueue(long id) {
        return mDownloadsQueue.containsKey(id) || mDownloadsInProgress.containsKey(id);
    }

}
