/*
 * Wraps one offline download row, kept as a DownloadBo, and decides when it may be queued.
 * startIfReady runs isReadyToStart, which needs the download to be absent from the handler's
 * queue, an active mobile or wifi network, and a READY or DOWNLOADING state. It then saves a READY
 * state and enqueues itself, while startDownloadThread runs an OfflineDownloadThread on this
 * object. The nested Reader builds instances from a cursor, and update refreshes them, taking only
 * the state for downloads already queued.
 */
package cn.ralvonex.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.offline.OfflineDBManager;

/**
 * 离线下载的信息。
 */
public class OfflineDownloadInfo extends DownloadInfo {
    /** 网络可用 */
    public static final int NETWORK_OK = 1;
    /** 没有网络 */
    public static final int NETWORK_NO_CONNECTION = 2;
    /** 网络类型不被允许 */
    public static final int NETWORK_TYPE_DISALLOWED_BY_REQUESTOR = 3;
    /** 移动网络 */
    public static final int NETWORK_MOBILE = 1;
    /** wifi 网络 */
    public static final int NETWORK_WIFI = 2;
    /** 下载信息 */
    public DownloadBo mDownloadBo;

    protected OfflineDownloadInfo(final Context context, final SystemFacade systemFacade) {
        super(context, systemFacade);
    }

    /**
     * 检查网络类型
     * 
     * @param networkType 网络类型
     * @return 是否为允许使用的网络
     */
    private int checkIsNetworkTypeAllowed(final int networkType) {
        // A flag of 0 marks any ConnectivityManager type other than mobile or wifi, which becomes
        // NETWORK_TYPE_DISALLOWED_BY_REQUESTOR; NETWORK_MOBILE shares the value 1 with NETWORK_OK,
        // but only zero versus nonzero is tested here.
        int flags = translateNetworkTypeToApiFlag(networkType);
        return (flags == 0 ? NETWORK_TYPE_DISALLOWED_BY_REQUESTOR : NETWORK_OK);
    }

    /**
     * 将本地数据库反应的信息更新到下载信息实例
     * 
     * @param reader 读取器
     */
    @Override
    void update(final DownloadInfo.Reader reader, final DownloadInfo info) {
        // A queued or running download keeps the DownloadBo its thread works on (the thread sets its
        // page count and state before it saves them, so a row read meanwhile is behind); only the
        // saved state is taken, which is how a stop reaches the thread.
        if (mDownloadHandler.hasDownloadInQueue(info.mId)) {
            ((OfflineDownloadInfo) info).mDownloadBo.setDownloadState(DownloadStateEnum.from(reader.getInt("DOWNLOADSTATE")));
            return;
        }
        // Outside the queue the whole record is rebuilt: the Reader replaces both mId and
        // mDownloadBo with values from the current row.
        reader.updateFromDatabase(info);
        OfflineDownloadInfo offlineDownloadInfo = (OfflineDownloadInfo)info;
        offlineDownloadInfo.mDownloadBo.getDownloadState();
        DownloadStateEnum dse = DownloadStateEnum.COMPLETED;
    }

    /**
     * 是否已经准备好要去下载
     * 
     * @return 是否已经准备好要去下载
     */
    private boolean isReadyToStart(final long now) {
        // 下载队列中已经存在
        if (mDownloadHandler.hasDownloadInQueue(mId)) {
            // A download already in the queue is not queued a second time.
            return false;
        }

        // 检查是否能使用网络
        if (checkCanUseNetwork() != NETWORK_OK) {
            // Both no connection and a disallowed network type keep the download from starting.
            return false;
        }

        final DownloadStateEnum state = mDownloadBo.getDownloadState();
        // STOPED and any other state leave the download unqueued.
        switch (state) {
        case READY:
        case DOWNLOADING:
            return true;
        case STOPED:
        default:
            return false;
        }

    }

    /**
     * 将网络类型转换为标志位
     * 
     * @param networkType 网络类型
     * @return 网络标志位，不支持的类型返回 0
     */
    private int translateNetworkTypeToApiFlag(final int networkType) {
        switch (networkType) {
        case ConnectivityManager.TYPE_MOBILE:
            return NETWORK_MOBILE;

        case ConnectivityManager.TYPE_WIFI:
            return NETWORK_WIFI;

        default:
            return 0;
        }
    }

    /**
     * 开始下载线程
     */
    @Override
    void startDownloadThread() {
        // Without a SystemFacade no thread can be started, so the call does nothing.
        if (mSystemFacade == null) {
            return;
        }

        // The thread gets this instance and the handler, so it works on this object's mDownloadBo.
        OfflineDownloadThread downloader = new OfflineDownloadThread(mContext, mSystemFacade, this, mDownloadHandler);
        mSystemFacade.startThread(downloader);
    }

    /**
     * 检查网络条件 如果条件允许则开始下载
     */
    @Override
    void startIfReady(final long now) {
        if (!isReadyToStart(now)) {
            return;
        }
        // 如果不是正在下载则重新设置
        if (mDownloadBo.getDownloadState() != DownloadStateEnum.DOWNLOADING) {
            // Besides DOWNLOADING only READY can reach here, because isReadyToStart allows no
            // other state; that READY is written to the database before queuing, while a
            // DOWNLOADING one is queued as it stands.
            mDownloadBo.setDownloadState(DownloadStateEnum.READY);
            OfflineDBManager.updateDownloadState(mContext, mDownloadBo);
        }
        mDownloadHandler.enqueueDownload(this);
    }

    /**
     * 删除下载的信息
     * 
     * @param obj 下载信息实例
     */
    @Override
    void delete(final DownloadInfo obj) {
        OfflineDownloadInfo info = (OfflineDownloadInfo)obj;
        DownloadStateEnum state = info.mDownloadBo.getDownloadState();
        if (state == DownloadStateEnum.DOWNLOADING) {
            // STOPED is set only in memory here, where a running thread sees it through the shared
            // DownloadBo; other states are left as they are.
            info.mDownloadBo.setDownloadState(DownloadStateEnum.STOPED);
        }
        // The notification is cancelled through this instance's facade, whatever state obj had.
        mSystemFacade.cancelActiveNotification();
    }

    /**
     * 检查是否可以使用网络
     * 
     * @return 网络状态
     */
    public int checkCanUseNetwork() {
        // A null active network means no connection at all; otherwise the network type decides.
        final NetworkInfo info = mSystemFacade.getActiveNetworkInfo();
        if (info == null) {
            return NETWORK_NO_CONNECTION;
        }
        // 如果当前网络状态 网络不允许则停止
        return checkIsNetworkTypeAllowed(info.getType());
    }

    /**
     * 从数据库游标读取下载信息
     */
    public static class Reader extends DownloadInfo.Reader {
        public Reader(final ContentResolver contentResolver, final Cursor cursor) {
            super(contentResolver, cursor);
        }

        @Override
        public void updateFromDatabase(final DownloadInfo info) {
            final OfflineDownloadInfo in = (OfflineDownloadInfo)info;
            in.mId = getLong("_id");
            // Each call builds a fresh DownloadBo from the cursor's current row, so a DownloadBo
            // held elsewhere is no longer the one on this info.
            in.mDownloadBo = DownloadBo.cursor2DownloadBo(mCursor);
        }

        @Override
        public OfflineDownloadInfo newDownloadInfo(final Context context, final SystemFacade systemFacade) {
            final OfflineDownloadInfo info = new OfflineDownloadInfo(context, systemFacade);
            // The info is filled at once, so a new instance has its id and DownloadBo set before
            // it is returned.
            updateFromDatabase(info);
            return info;
        }
    }

}
