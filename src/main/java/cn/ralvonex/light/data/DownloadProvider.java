/*
 * Configures the UsuallyDownloadProvider base with a fixed authority string and names
 * UsuallyDownloadService as the class it starts.
 */
package cn.ralvonex.light.data;

import cn.ralvonex.download.UsuallyDownloadProvider;
import cn.ralvonex.light.download.UsuallyDownloadService;

public final class DownloadProvider extends UsuallyDownloadProvider {

    private final static String AUTHORITY = "cn.ralvonex.light.downloads";

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Class getStartServerClassName() {
        return UsuallyDownloadService.class;
    }
}
