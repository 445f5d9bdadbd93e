package cn.ralvonex.light.offline;

import android.content.Intent;

import cn.ralvonex.light.download.OfflineDownloadService;
import cn.ralvonex.offline.OfflineContentProvider;

/**
 * 适配天涯论坛离线功能，同时启动服务以实现离线功能
 */
public class RalvonexOfflineContentProvider extends OfflineContentProvider {

    /**
     * A ContentProvider is created when the app process starts, so starting the service here
     * brings it up with every process launch that is allowed to start a service.
     */
    @Override
    public boolean onCreate() {

        Intent service = new Intent(getContext(), OfflineDownloadService.class);
        try {
            getContext().startService(service);
        } catch (IllegalStateException e) {
            // background start not allowed on this platform version; skip it
        }

        return super.onCreate();
    }

}
