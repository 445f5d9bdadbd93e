/*
 * An immutable pair built by DeviceUtil.getSDCardInfo; mounted records the state at creation and
 * is never refreshed.
 */
package com.android.thinkive.framework.util;

/**
 * A storage volume: where it is mounted and whether it is mounted now.
 */
public class SDCardInfo {

    private final String mountPoint;
    private final boolean mounted;

    public SDCardInfo(String mountPoint, boolean mounted) {
        this.mountPoint = mountPoint;
        this.mounted = mounted;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public boolean isMounted() {
        return mounted;
    }
}
