/*
 * Stateless helpers for the file log: free space on the data partition, recursive folder size, a
 * folder's files sorted oldest first, and the folder to store in. Each method stands alone, and
 * callers combine the results.
 */
package com.renvavan.mediaplayer.sdk.internal.util.log;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {
    /**
     * Measures the partition holding Environment.getDataDirectory(), which is not always the
     * partition of the folder returned by getStorageDir.
     */
    public static long getAvailableDataBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long before multiplying keeps the product from overflowing int, e.g.
        // 2,000,000 blocks of 4096 bytes is 8,192,000,000.
        return stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    /**
     * 计算目录大小
     */
    public static long getDirectorySize(String dirName) {
        // Recurses into subfolders; a path that is not a directory gives 0.
        long sizes = 0;
        File f = new File(dirName);
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File sf : files) {
                if (sf.isDirectory()) {
                    sizes += getDirectorySize(sf.getPath());
                } else {
                    // Only file lengths in bytes are summed, so folder entries add nothing of
                    // their own.
                    sizes += sf.length();
                }
            }
        }
        return sizes;
    }

    /**
     * Returns null when dirPath is not a directory, so callers must check before indexing the
     * array.
     */
    public static File[] listFilesSorted(String dirPath) {
        File file = new File(dirPath);
        if (!file.isDirectory()) {
            return null;
        }

        File[] files = file.listFiles();
        // Oldest first: files[0] is the least recently modified and the last element the most
        // recent.
        Arrays.sort(files, new ModifiedTimeComparator());
        return files;
    }

    /**
     * 按最后修改时间升序排列文件
     */
    static class ModifiedTimeComparator implements Comparator {
        public int compareModified(File o1, File o2) {
            // Reducing the difference to its sign avoids the overflow that casting a long
            // difference to int could cause.
            long diff = o1.lastModified() - o2.lastModified();
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        }

        /**
         * Takes raw Objects because the comparator is declared without a type parameter, so an
         * element that is not a File throws ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compareModified((File) o1, (File) o2);
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }

    /**
     * 得到存储目录
     */
    public static File getStorageDir(Context context) {
        // A null context gives null rather than a folder.
        if (context == null) {
            return null;
        }
        String cachePath = null;
        // Uses the app's external files folder when storage is mounted or built in, otherwise the
        // internal app data folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            // getExternalFilesDir can return null even when the state check passes, and then the
            // internal data folder is used.
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null) {
                cachePath = externalDir.getPath();
            }
        }
        if (cachePath == null) {
            cachePath = context.getApplicationInfo().dataDir;
        }
        // Reached only when dataDir is also null. The folder is not created here, so it may not
        // exist on disk yet.
        if (cachePath == null) {
            return null;
        }
        File dataDir = new File(cachePath);
        return dataDir;
    }
}
