/*
 * Resolves the app's folders (internal, external, cache, video and the shared pictures folder),
 * creating them on demand through makeDir. It also offers copy, size, delete and clear helpers
 * over plain java.io files. External locations fall back to the matching internal ones when the
 * platform reports no external storage. Saving to the shared pictures folder goes through
 * permissionUtil, which initPermissionUtil must set beforehand for the permission to be asked;
 * while it is unset, fixPicDir goes ahead without asking. The delete and clear helpers ignore
 * failures on single files rather than reporting them.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * File and folder helpers: the app's folders, copying, sizes and clearing.
 */
public class FileUtils {

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes; isMoreThan5M needs strictly more than this.
     */
    private static final long SIZE_5M = 5L * 1024 * 1024;

    private static final String MEDIA_DIR = "ralvonex";

    /**
     * Asks for the storage permission before a picture is saved to the shared pictures folder.
     */
    private static PermissionUtilInterface permissionUtil;

    public static void initPermissionUtil(PermissionUtilInterface util) {
        // Kept in a static field, so one instance serves the whole process until it is replaced.
        permissionUtil = util;
    }

    public static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * The app's external files folder, else its internal one.
     */
    public static File getExternalFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, and the internal
        // files folder is used then.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    private static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * The result of mkdirs is not checked: the File comes back whether or not the folder could be
     * made.
     */
    private static File makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File createExternalFileFolder(Context context, String dir) {
        // A null dir becomes an empty child name, which resolves to the base folder itself.
        return makeDir(new File(getExternalFileDir(context), dir == null ? "" : dir));
    }

    public static File createExternalCacheFileFolder(Context context, String dir) {
        return makeDir(new File(getExternalCacheDir(context), dir == null ? "" : dir));
    }

    public static File getVideoDir(Context context, String dir) {
        // Nested as external files folder / video / dir, with each level created if missing.
        return makeDir(new File(createExternalFileFolder(context, "video"), dir == null ? "" : dir));
    }

    /**
     * The folder that saved pictures go to (with a trailing separator), or null while the
     * storage permission is not granted (it is asked for then).
     */
    public static String fixPicDir(Context context) {
        // Only a set permissionUtil can refuse; when it reports the permission missing, null is
        // returned and nothing is created.
        if (permissionUtil != null && !permissionUtil.requestStoragePermission(context)) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Falls back to the app's own external files folder when the platform gives no shared
        // pictures folder.
        if (dir == null) {
            dir = getExternalFileDir(context);
        }
        dir = makeDir(new File(dir, MEDIA_DIR));
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static String fixMediaDir(Context context) {
        return fixPicDir(context);
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Whether path names an existing, non-empty file.
     */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A folder, a missing path and a zero-length file are all invalid.
        return file.isFile() && file.length() > 0;
    }

    public static boolean isMoreThan5M(File file) {
        return file != null && file.length() > SIZE_5M;
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // False for null, for a missing file and when the delete itself fails.
        return file != null && file.exists() && file.delete();
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // FileOutputStream replaces any content the target already had.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the source; a count of 0 just writes nothing and loops
            // again.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static void fileChannelCopy(File source, File target) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            FileChannel inChannel = in.getChannel();
            // Copies from position 0 through the source size in one transferTo call between the
            // two channels.
            inChannel.transferTo(0, inChannel.size(), out.getChannel());
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * The total size of the files in dir (and its sub folders) that filter accepts (all when null).
     */
    public static long calculateFiles(Context context, String dir, FilenameFilter filter) {
        if (TextUtils.isEmpty(dir)) {
            return 0;
        }
        return calculateFiles(new File(dir), filter);
    }

    private static long calculateFiles(File dir, FilenameFilter filter) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing path or one that is not a folder, and that counts
        // as 0 bytes.
        if (files == null) {
            return 0;
        }
        long total = 0;
        for (File file : files) {
            // Sub folders are always descended into. The filter only decides which plain files
            // count, and it is given the parent folder and the file name.
            if (file.isDirectory()) {
                total += calculateFiles(file, filter);
            } else if (filter == null || filter.accept(dir, file.getName())) {
                total += file.length();
            }
        }
        return total;
    }

    public static long calculatePictureFiles(Context context, String dir) {
        return calculateFiles(context, dir, null);
    }

    /**
     * Deletes the files in dir that filter accepts (all when null); folders are kept.
     */
    public static void clearFiles(Context context, String dir, FilenameFilter filter) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File folder = new File(dir);
        // Only the top level is listed, so files inside sub folders stay; with a filter,
        // listFiles(filter) picks the entries to delete.
        File[] files = filter == null ? folder.listFiles() : folder.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // A failed delete is ignored and the loop moves on.
                file.delete();
            }
        }
    }

    public static void clearPictureFiles(Context context, String dir) {
        clearFiles(context, dir, null);
    }

    /**
     * Deletes everything inside the folder path (the folder itself stays).
     */
    public static void delAllFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are removed first because File.delete removes a folder only once it is
                // empty.
                delAllFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
