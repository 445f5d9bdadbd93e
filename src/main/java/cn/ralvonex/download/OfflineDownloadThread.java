/*
 * Runs one offline download on a background thread. run opens the item's SD-card offline database
 * when the DownloadBo has a non-negative file index, holds a partial wake lock, and calls
 * executeDownload. executeDownload walks the item's pages and stores each one through
 * DownloadManagerHelper. Progress is written to OfflineDBManager and, when a database is open,
 * also through DownloadDBAccessor. A StopRequestException carries a numeric status out of the page
 * loop. run turns that status, or 0 on success, into a final state, then dequeues the download and
 * releases the database, its helper and the wake lock.
 */
package cn.ralvonex.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.offline.DownloadDBAccessor;
import cn.ralvonex.offline.OfflineDBManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.EntityUtils;

/**
 * Keeps no progress of its own: page index, state and completion all live in mInfo.mDownloadBo and
 * the databases, so a later thread resumes from whatever page index the DownloadBo then holds.
 */
class OfflineDownloadThread extends Thread {
    /**
     * When true, run logs each stage of the download at error level.
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "OfflineDownloadThread";

    private final Context mContext;

    private final OfflineDownloadInfo mInfo;

    private final SystemFacade mSystemFacade;

    private final DownloadHandler mDownloadHandler;

    public OfflineDownloadThread(Context context, SystemFacade systemFacade, OfflineDownloadInfo info,
                                 DownloadHandler handler) {
        mContext = context;
        mSystemFacade = systemFacade;
        mInfo = info;
        mDownloadHandler = handler;
    }

    /**
     * Downloads a blog item in one call and records COMPLETED or FAILED. With a non-negative file
     * index it opens the SD offline helper only to confirm it exists; the content call still gets
     * a null database, and results go to both OfflineDBManager and DownloadDBAccessor. Any
     * Throwable in that branch is printed and swallowed. With a negative index only
     * OfflineDBManager is updated and exceptions propagate to the caller.
     */
    private void blogDownload(DownloadBo bo) throws StopRequestException {
        SQLiteOpenHelper offlineHelper = null;
        if (bo.getFileIndex() >= 0) {
            try {
                offlineHelper = DownloadDBAccessor.getSDOfflineSQLiteOpenHelper(mContext, bo.getFileIndex());
                if (offlineHelper == null) {
                    bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                    OfflineDBManager.updateDownloadState(mContext, bo);
                    DownloadDBAccessor.updateDownloadState(mContext, null, bo);
                    return;
                }
                if (DownloadManagerHelper.downloadBlogContent(mContext, null, bo)) {
                    bo.setDownloadState(DownloadStateEnum.COMPLETED); // 下载完成
                    bo.setDownloadCompleted(true);
                    OfflineDBManager.updateDownloadCompleteFlag(mContext, bo);
                    DownloadDBAccessor.updateDownloadCompleteFlag(mContext, null, bo);
                } else {
                    bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                    OfflineDBManager.updateDownloadState(mContext, bo);
                    DownloadDBAccessor.updateDownloadState(mContext, null, bo);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early return when the helper is missing, since
                // offlineHelper is then null.
                if (offlineHelper != null) {
                    offlineHelper.close();
                }
            }
        } else {
            if (DownloadManagerHelper.downloadBlogContent(mContext, null, bo)) {
                // 下载完
                bo.setDownloadState(DownloadStateEnum.COMPLETED); // 下载完成
                bo.setDownloadCompleted(true);
                OfflineDBManager.updateDownloadCompleteFlag(mContext, bo);
            } else {
                bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                OfflineDBManager.updateDownloadState(mContext, bo);
            }
        }
    }

    /**
     * Downloads a book page by page from the stored page index. It persists the index before
     * fetching each page, so a restart resumes at the page that was being fetched. Before each
     * page it polls the stop flag that OfflineDBManager holds for this id. A final state is
     * written after the loop only if the DownloadBo is still DOWNLOADING, so a STOPED or FAILED
     * set inside the loop is kept.
     */
    private void bookDownload(DownloadBo bo) throws StopRequestException {
        int startIndex = bo.getPageIndex();
        // Pages are numbered from 1 up to getPageCount() inclusive, so an index of 0 starts at
        // page 1.
        if (startIndex == 0) {
            startIndex = 1;
        }
        SQLiteOpenHelper offlineHelper = null;
        SQLiteDatabase db = null;
        if (bo.getFileIndex() >= 0) {
            try {
                offlineHelper = DownloadDBAccessor.getSDOfflineSQLiteOpenHelper(mContext, bo.getFileIndex());
                if (offlineHelper == null) {
                    bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                    OfflineDBManager.updateDownloadState(mContext, bo);
                    DownloadDBAccessor.updateDownloadState(mContext, null, bo);
                    return;
                }
                // The same writable database is passed to every page download and every state
                // update in this branch, then closed in finally.
                db = offlineHelper.getWritableDatabase();
                for (int i = startIndex; i <= bo.getPageCount(); i++) {
                    // 检查强制终止标志
                    Boolean breakDown = OfflineDBManager.getDownloadStopFlag(mContext, bo.getId());
                    // In the SD branch a missing (null) flag stops the download just as true does.
                    if (breakDown == null || breakDown) {
                        bo.setDownloadState(DownloadStateEnum.STOPED); // 强制终止下载
                        OfflineDBManager.updateDownloadStateToStop(mContext, bo);
                        DownloadDBAccessor.updateDownloadStateToStop(mContext, db, bo);
                        break;
                    }
                    bo.setPageIndex(i);
                    OfflineDBManager.updateDownloadPage(mContext, bo);
                    DownloadDBAccessor.updateDownloadPage(mContext, db, bo);
                    if (!DownloadManagerHelper.downloadBookContent(mContext, db, bo, i)) {
                        bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                        OfflineDBManager.updateDownloadState(mContext, bo);
                        DownloadDBAccessor.updateDownloadState(mContext, db, bo);
                        break;
                    }
                }
                if (bo.getDownloadState() == DownloadStateEnum.DOWNLOADING) { // 当前正在下载
                    // Example: pageCount 4, pageIndex 0 fetches pages 1 to 4 and ends with
                    // pageIndex 4, so the state becomes COMPLETED. With pageCount 0 the loop never
                    // runs and 0 >= 0 also counts as complete.
                    if (bo.getPageIndex() >= bo.getPageCount()) { // 下载完
                        bo.setDownloadState(DownloadStateEnum.COMPLETED); // 下载完成
                        bo.setDownloadCompleted(true);
                        bo.setPageIndex(bo.getPageCount());
                        OfflineDBManager.updateDownloadCompleteFlag(mContext, bo);
                        DownloadDBAccessor.updateDownloadCompleteFlag(mContext, db, bo);
                    } else { // 下载中断
                        bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                        OfflineDBManager.updateDownloadState(mContext, bo);
                        DownloadDBAccessor.updateDownloadState(mContext, db, bo);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The database is closed before the helper that opened it.
                if (db != null && db.isOpen()) {
                    db.close();
                }
                if (offlineHelper != null) {
                    offlineHelper.close();
                }
            }
        } else {
            // Without a file index no database is opened: a null db is passed, only
            // OfflineDBManager records progress, and exceptions propagate.
            for (int i = startIndex; i <= bo.getPageCount(); i++) {
                // 检查强制终止标志
                Boolean breakDown = OfflineDBManager.getDownloadStopFlag(mContext, bo.getId());
                // Here only an explicit true stops; a null flag lets the download continue.
                if (breakDown != null && breakDown) {
                    bo.setDownloadState(DownloadStateEnum.STOPED); // 强制终止下载
                    OfflineDBManager.updateDownloadStateToStop(mContext, bo);
                    break;
                }
                bo.setPageIndex(i);
                OfflineDBManager.updateDownloadPage(mContext, bo); // 保存当前页码
                if (!DownloadManagerHelper.downloadBookContent(mContext, null, bo, i)) {
                    bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                    OfflineDBManager.updateDownloadState(mContext, bo);
                    break;
                }
            }
            if (bo.getDownloadState() == DownloadStateEnum.DOWNLOADING) { // 当前正在下载
                if (bo.getPageIndex() >= bo.getPageCount()) { // 下载完
                    bo.setDownloadState(DownloadStateEnum.COMPLETED); // 下载完成
                    bo.setDownloadCompleted(true);
                    bo.setPageIndex(bo.getPageCount());
                    OfflineDBManager.updateDownloadCompleteFlag(mContext, bo);
                } else { // 下载中断
                    bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                    OfflineDBManager.updateDownloadState(mContext, bo);
                }
            }
        }
    }

    /**
     * Downloads all pages of the current offline item, retrying once the network connection type changes.
     */
    private void executeDownload(SQLiteDatabase db) throws StopRequestException {

        // Drives the page loop that run uses. Each failure exits through a StopRequestException
        // whose status run passes to notifyThroughDatabase. A normal return means success.
        int type = mInfo.mDownloadBo.getType();

        mInfo.mDownloadBo.setNeedReCheckPage(true);

        // 记录当前网络类型
        ContextUtils.setPreviousConectionType(mContext);

        // 检查下载条件
        if (!DownloadManagerHelper.checkPage(mContext, mInfo.mDownloadBo)
            && mInfo.mDownloadBo.getDownloadState() != DownloadStateEnum.NOEXISTS) {
            // check failed
            mInfo.mDownloadBo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
            // Reached only when checkPage fails and the state is not NOEXISTS; a NOEXISTS item
            // goes on to the page-count check. Status 1 is recorded as FAILED.
            throw new StopRequestException(1, "download Failed");
        }

        // 页数为0时无法下载
        if (mInfo.mDownloadBo.getPageCount() == 0) {
            throw new StopRequestException(1, "getPageCount is 0, download Failed");
        }

        // 更新下载状态为下载中
        mInfo.mDownloadBo.setDownloadState(DownloadStateEnum.DOWNLOADING); // 正在下载
        // Written only to OfflineDBManager; the SD database gets the state when run calls
        // notifyThroughDatabase.
        OfflineDBManager.updateDownloadState(mContext, mInfo.mDownloadBo);

        int startIndex = mInfo.mDownloadBo.getPageIndex();
        // 从第1页开始
        if (startIndex == 0) {
            startIndex = 1;
        }
        int endIndex = mInfo.mDownloadBo.getPageCount();
        // Type 1 limits the loop to one pass. Example: pageCount 3 and pageIndex 0 give one pass
        // with i = 1, and the blog call does not take i.
        if (1 == type) {
            endIndex = 1; // 博客只下载一页
        }
        // Counts pages fetched in this call from 0, whatever startIndex is. It is passed and then
        // incremented, and restarts at 0 in a retried call.
        int noteIndex = 0; // 楼层
        for (int i = startIndex; i <= endIndex; i++) {

            // The in-memory state is checked only at the top of each page, so a stop takes effect
            // between pages, not during one. Status 3 is recorded as STOPED.
            boolean isStop = mInfo.mDownloadBo.getDownloadState() == DownloadStateEnum.STOPED;
            if (isStop) {
                throw new StopRequestException(3, "Abort Downloads mId="
                    + mInfo.mDownloadBo.getId());
            }
            // Stored before the download so that a failed or interrupted page i is fetched again
            // on the next attempt.
            mInfo.mDownloadBo.setPageIndex(i);
            // 更新下载页码
            OfflineDBManager.updateDownloadPage(mContext, mInfo.mDownloadBo);
            boolean state = false;
            switch (type) {
            case EntityUtils.ENTITY_TYPE_FORUM:
                UserConfiguration config = UserConfigurationUtils.getConfig(mContext);
                // 下载帖子所有楼
                String imgSavePath = null;
                // Forum pages get a picture path only when the user configuration enables
                // pictures; otherwise null is passed.
                if (config.isDownloadWithPicture()) {
                    imgSavePath = DownloadManagerHelper.getDownloadPicturePath(mContext);
                }
                state = DownloadManagerHelper.downloadNoteContent(mContext, db, mInfo.mDownloadBo, i, imgSavePath, noteIndex++);
                break;
            case EntityUtils.ENTITY_TYPE_BOOK:
                // 下载书籍数据
                state = DownloadManagerHelper.downloadBookContent(mContext, db, mInfo.mDownloadBo, i);
                break;
            case EntityUtils.ENTITY_TYPE_BLOG:
                state = DownloadManagerHelper.downloadBlogContent(mContext, db, mInfo.mDownloadBo);
                break;
            // An unknown type leaves state false, so it takes the failure path below.
            default:
                break;
            }
            if (state == false) {
                try {
                    // Short pause before the network is checked again; an interrupt only cuts the
                    // pause short.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int result = mInfo.checkCanUseNetwork();
                // Any result other than 1 ends with status 3, which run records as STOPED rather
                // than FAILED.
                if (result != 1) {

                    Log.i("step", "still no connection!");
                    throw new StopRequestException(3, "Network error");
                }
                if (!ContextUtils.isConnectionTypeChanged(mContext)) {
                    // An unchanged connection type means the failure is not blamed on a network
                    // switch, so the download ends with status 1 (FAILED).
                    throw new StopRequestException(1, "downloadBookContent() is failed");
                }

                Log.i("step", "ConnectionTypeChanged retry!");
                // The retry re-reads pageIndex, which is still i, so it resumes at the failed
                // page. When it returns, this call ends as well.
                executeDownload(db);
                // Each connection switch adds one level of recursion. The nested call re-runs
                // checkPage and records the current connection type again, so only a further
                // switch triggers another retry.
                return;
            }
        }
        // 判断离线下载是否完成
        if (mInfo.mDownloadBo.getDownloadState() == DownloadStateEnum.DOWNLOADING) {
            // Example: a blog with pageCount 3 has endIndex 1; after the pass pageIndex 1 >= 1,
            // and pageIndex is then set to 3. The state stays DOWNLOADING here; run's status 0
            // makes notifyThroughDatabase store COMPLETED.
            if (mInfo.mDownloadBo.getPageIndex() >= endIndex) {
                mInfo.mDownloadBo.setDownloadCompleted(true); // 下载完成
                mInfo.mDownloadBo.setPageIndex(mInfo.mDownloadBo.getPageCount());
            } else {
                // Status 1 is recorded by run as FAILED.
                throw new StopRequestException(1, "getSDOfflineSQLiteOpenHelper() is Null");
            }
        }
    }

    /**
     * Follows the same page loop as bookDownload, but fetches forum notes. noteIndex counts pages
     * from 0 within this call, and a null picture path is always passed.
     */
    private void forumDownload(DownloadBo bo) throws StopRequestException {
        int startIndex = bo.getPageIndex();
        // 从第1页开始
        if (startIndex == 0) {
            startIndex = 1;
        }
        if (bo.getFileIndex() >= 0) {
            SQLiteOpenHelper offlineHelper = null;
            SQLiteDatabase db = null;
            try {
                offlineHelper = DownloadDBAccessor.getSDOfflineSQLiteOpenHelper(mContext, bo.getFileIndex());
                if (offlineHelper == null) {
                    bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                    OfflineDBManager.updateDownloadState(mContext, bo);
                    DownloadDBAccessor.updateDownloadState(mContext, null, bo);
                    return;
                }
                db = offlineHelper.getWritableDatabase();

                int noteIndex = 0; // 楼层
                for (int i = startIndex; i <= bo.getPageCount(); i++) {

                    Boolean breakDown = OfflineDBManager.getDownloadStopFlag(mContext, bo.getId());
                    // As in bookDownload's SD branch, a null flag is treated as a stop request.
                    if (breakDown == null || breakDown) {
                        bo.setDownloadState(DownloadStateEnum.STOPED); // 强制终止下载
                        OfflineDBManager.updateDownloadStateToStop(mContext, bo);
                        DownloadDBAccessor.updateDownloadStateToStop(mContext, db, bo);
                        break;
                    }
                    bo.setPageIndex(i);
                    OfflineDBManager.updateDownloadPage(mContext, bo);
                    DownloadDBAccessor.updateDownloadPage(mContext, db, bo);
                    if (!DownloadManagerHelper.downloadNoteContent(mContext, db, bo, i, null, noteIndex++)) {
                        bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                        OfflineDBManager.updateDownloadState(mContext, bo);
                        DownloadDBAccessor.updateDownloadState(mContext, db, bo);
                        break;
                    }
                }
                if (bo.getDownloadState() == DownloadStateEnum.DOWNLOADING) { // 当前正在下载
                    if (bo.getPageIndex() >= bo.getPageCount()) { // 下载完
                        bo.setDownloadState(DownloadStateEnum.COMPLETED); // 下载完成
                        bo.setDownloadCompleted(true);
                        bo.setPageIndex(bo.getPageCount());
                        OfflineDBManager.updateDownloadCompleteFlag(mContext, bo);
                        DownloadDBAccessor.updateDownloadCompleteFlag(mContext, db, bo);
                    } else { // 下载中断
                        bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                        OfflineDBManager.updateDownloadState(mContext, bo);
                        DownloadDBAccessor.updateDownloadState(mContext, db, bo);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
                if (offlineHelper != null) {
                    offlineHelper.close();
                }
            }
        } else {
            int noteIndex = 0;
            for (int i = startIndex; i <= bo.getPageCount(); i++) {
                // 检查强制终止标志
                Boolean breakDown = OfflineDBManager.getDownloadStopFlag(mContext, bo.getId());
                // In the branch without a file index only an explicit true stops.
                if (breakDown != null && breakDown) {
                    bo.setDownloadState(DownloadStateEnum.STOPED); // 强制终止下载
                    OfflineDBManager.updateDownloadStateToStop(mContext, bo);
                    break;
                }
                bo.setPageIndex(i);
                OfflineDBManager.updateDownloadPage(mContext, bo);
                if (!DownloadManagerHelper.downloadNoteContent(mContext, null, bo, i, null, noteIndex++)) {
                    bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                    OfflineDBManager.updateDownloadState(mContext, bo);
                    break;
                }
            }
            if (bo.getDownloadState() == DownloadStateEnum.DOWNLOADING) { // 当前正在下载
                if (bo.getPageIndex() >= bo.getPageCount()) { // 下载完
                    bo.setDownloadState(DownloadStateEnum.COMPLETED); // 下载完成
                    bo.setDownloadCompleted(true);
                    bo.setPageIndex(bo.getPageCount());
                    OfflineDBManager.updateDownloadCompleteFlag(mContext, bo);
                } else { // 下载中断
                    bo.setDownloadState(DownloadStateEnum.FAILED); // 下载失败
                    OfflineDBManager.updateDownloadState(mContext, bo);
                }
            }
        }
    }

    /**
     * Called just before the thread finishes, regardless of status, to record the final download state.
     */
    private void notifyDownloadCompleted(SQLiteDatabase db, int status) {

        notifyThroughDatabase(db, status);

    }

    /**
     * Always writes the state to OfflineDBManager; it writes through DownloadDBAccessor only when
     * run opened an SD database, that is when db is non-null.
     */
    private void notifyThroughDatabase(SQLiteDatabase db, int status) {
        // Status 0 is stored as COMPLETED, -12 and 1 (DownloadManager.DOWNLOAD_STATUS_FAILE, the
        // status of the failure StopRequestExceptions) as FAILED, and 3 as STOPED. Any other
        // status writes nothing here.
        switch (status) {
        case 0: // 下载完成
            // 更新下载完成标志
            mInfo.mDownloadBo.setDownloadState(DownloadStateEnum.COMPLETED); // 下载完成
            // The completion flag itself is set in executeDownload; this case only sets the
            // COMPLETED state and persists the flag.
            OfflineDBManager.updateDownloadCompleteFlag(mContext, mInfo.mDownloadBo);
            if (db != null) {
                DownloadDBAccessor.updateDownloadCompleteFlag(mContext, db, mInfo.mDownloadBo);
            }
            break;
        case -12:
        case 1:
            // 更新下载错误标志
            mInfo.mDownloadBo.setDownloadState(DownloadStateEnum.FAILED); // 下载错误
            OfflineDBManager.updateDownloadState(mContext, mInfo.mDownloadBo);
            if (db != null) {
                DownloadDBAccessor.updateDownloadState(mContext, db, mInfo.mDownloadBo);
            }
            break;
        case 3:
            // 更新下载终止标志
            mInfo.mDownloadBo.setDownloadState(DownloadStateEnum.STOPED); // 强制终止下载
            OfflineDBManager.updateDownloadStateToStop(mContext, mInfo.mDownloadBo);
            if (db != null) {
                DownloadDBAccessor.updateDownloadStateToStop(mContext, db, mInfo.mDownloadBo);
            }
            break;
        default:
            break;
        }
    }

    /*
     * Executes the download in a separate thread
     */
    @Override
    public void run() {
        // Background priority keeps the download from competing with foreground threads for CPU.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Starts at -12 so that any exit not caught as a StopRequestException is recorded as
        // FAILED.
        int finalStatus = -12;

        SQLiteDatabase db = null;
        SQLiteOpenHelper offlineHelper = null;
        PowerManager.WakeLock wakeLock = null;

        try {
            // With a negative file index no SD database is opened, and db stays null for the whole
            // download.
            if (mInfo.mDownloadBo.getFileIndex() >= 0) {
                offlineHelper = DownloadDBAccessor.getSDOfflineSQLiteOpenHelper(mContext,
                        mInfo.mDownloadBo.getFileIndex());
                if (offlineHelper == null) {
                    // Thrown before the wake lock is created, so finally sees a null wakeLock and
                    // skips releasing it.
                    throw new StopRequestException(1, "getSDOfflineSQLiteOpenHelper() is Null");
                } else {
                    db = offlineHelper.getWritableDatabase();
                }
            }

            // A partial wake lock keeps the CPU running while the screen is off, for the length of
            // the download.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();

            if (DEBUG)
                Log.e(TAG, "initiating download for " + mInfo.mId);

            boolean finished = false;
            // The loop runs exactly once; retries after a connection change happen inside
            // executeDownload.
            while (!finished) {
                if (DEBUG)
                    Log.e(TAG, "Initiating request for download " + mInfo.mId);
                executeDownload(db);
                finished = true;
            }
            // Reached only when executeDownload returns normally.
            finalStatus = 0;
            if (DEBUG)
                Log.e(TAG, "download completed for " + mInfo.mId);

        } catch (StopRequestException error) {
            String msg = "Aborting request for download " + mInfo.mId + ": " + error.getMessage();
            Log.w(TAG, msg);
            Log.e(TAG, msg, error);

            // The exception's status decides the stored state, for example 1 gives FAILED and 3
            // gives STOPED.
            finalStatus = error.mFinalStatus;
            // fall through to finally block
        } catch (Throwable ex) {
            finalStatus = -12;
            // Rethrown after setting -12, so finally still stores FAILED before the thread ends
            // with the error.
            throw ex;
        } finally {
            // Must run before the database is closed, because it writes through db.
            notifyDownloadCompleted(db, finalStatus);
            // The download is dequeued on every exit, whether it succeeded, failed or was stopped.
            mDownloadHandler.dequeueDownload(mInfo.mId);
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (offlineHelper != null) {
                offlineHelper.close();
            }
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }
}
