package cn.ralvonex.download;

import java.util.Collection;

/**
 * 通知接口类
 *
 */

public interface INotification<K extends DownloadInfo> {

    /**
     * 更新下载通知
     *
     */
    void updateNotification(Collection<K> infos);
}
