package com.android.thinkive.framework.site;

/**
 * The socket counterpart of the dynamic site helper; its class serves as the lock under which
 * GenericDynamicSiteHelper creates its instance.
 */
public class SocketDynamicSiteHelper {
}
