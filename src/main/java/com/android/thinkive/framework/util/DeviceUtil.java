/*
 * Both methods compare a storage state with MEDIA_MOUNTED: one for the primary external storage,
 * the other for each app-specific external directory.
 */
package com.android.thinkive.framework.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * Storage state of the device.
 */
public class DeviceUtil {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The app-specific external volumes, keyed by their path. */
    public static HashMap<String, SDCardInfo> getSDCardInfo(Context context) {
        HashMap<String, SDCardInfo> result = new HashMap<String, SDCardInfo>();
        // Entries are null for volumes that are not currently available, and those are skipped.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String state = Environment.getExternalStorageState(dir);
                // Both the key and the mount point are the app's files directory on that volume,
                // not the volume root.
                result.put(dir.getPath(), new SDCardInfo(dir.getPath(), Environment.MEDIA_MOUNTED.equals(state)));
            }
        }
        return result;
    }
}
