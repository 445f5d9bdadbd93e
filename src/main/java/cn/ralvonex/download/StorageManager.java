/*
 * Chooses where a download is written and decides whether it may go on, given the free space.
 * locateDestinationDirectory maps destination code 0 to a Download folder under the external files
 * dir and code 1 to the app cache dir. verifySpace maps a destination code and path to one of
 * those two roots and passes it to findSpace, which checks the mount state, the filesystem's free
 * blocks and, for the cache dir, a fixed 100 MB quota. verifySpaceBeforeWritingToFile limits how
 * often this runs with a byte counter kept in synchronized helpers, and getInstance hands out one
 * shared instance.
 */
package cn.ralvonex.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import cn.ralvonex.log.Log;
import cn.ralvonex.util.FileUtils;

import java.io.File;

/**
 * Locates download directories and checks the available storage space.
 */
/*package*/
class StorageManager {

    private static final String TAG = "StorageManager";
    private static final boolean DEBUG = false;

    /** sub directory of the external storage dir that receives downloads */
    private static final String DEFAULT_DL_SUBDIR = "/Download";

    /** maximum number of bytes of Downloads data directory that can be used */
    private final long mMaxDownloadDataDirSize;

    /**
     * Ten percent of the quota, 10,485,760 bytes: findSpace throws when the filesystem has less
     * than this free, and only logs a warning when the cache quota falls below it.
     */
    private final long mDownloadDataDirLowSpaceThreshold;

    /**
     * Quota size in megabytes; the constructor multiplies it out to get mMaxDownloadDataDirSize.
     */
    private final int mDownloadDataDirSize;

    /**
     * The app cache dir. It is the root for destination 1, and the only directory the quota in
     * mMaxDownloadDataDirSize is enforced on.
     */
    private final File mDownloadDataDir;

    /**
     * Root for destination 0; verifySpace also matches destination 2 paths against its path
     * prefix.
     */
    private final File mExternalStorageDir;

    /*
     * Space is re-verified only after this many bytes have been written since the last check,
     * so that we don't spend all of our time checking on disk space.
     */
    private static final int FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY = 1024 * 1024; // 1 MB

    /** Number of bytes downloaded since the last run of verifySpace(). */
    private int mBytesDownloadedSinceLastCheckOnSpace = 0;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static StorageManager sSingleton = null;

    /**
     * Context from the first getInstance call; contexts passed in later calls are ignored.
     */
    private final Context mContext;

    /**
     * Constructor
     */
    private StorageManager(Context context) {        
        // 100 MB quota: 100 * 1024 * 1024 = 104,857,600 bytes, which still fits in int arithmetic
        // before it is widened to long.
        this.mDownloadDataDirSize = 100;
        /*
         * The maximum amount of space that this download manager can use on the download
         * filesystem. This is the downloads directory.
         */
        mMaxDownloadDataDirSize = mDownloadDataDirSize * 1024 * 1024;

        mContext = context;

        /*
         * The place where the files behind the downloads database are stored.
         */
        this.mDownloadDataDir = mContext.getCacheDir();

        /*
         * The external storage location is the parent of the downloads directory -- get it and
         * remember it for later use when deciding where to place new downloads.
         */
        this.mExternalStorageDir = FileUtils.getExternalFileDir(context);

        /*
         * As a precaution, give ourselves 10% of slack when allocating the downloads data dir.
         */
        this.mDownloadDataDirLowSpaceThreshold = (mMaxDownloadDataDirSize * 10) / 100;
    }

    /**
     * Checks that the filesystem rooted at the given directory has enough space to store
     * the given size.
     * 
     * @param targetDir
     * @param requiredSpace
     */
    private synchronized void findSpace(File targetDir, long requiredSpace, int destination)
            throws Exception {
        // Zero means the total size is unknown, so every check is skipped, including the mount
        // check below.
        if (requiredSpace == 0) {
            // if there is no content specified for this transfer, we won't know the available space, so just exit
            // normally and proceed.
            return;
        }
        // destinations 2 (file uri) and 0 (external) need mounted external media
        if ((destination == 2 || destination == 0)
                && !"mounted".equals(Environment.getExternalStorageState())) {
            throw new Exception("external media not mounted");
        }
        // Returns the free bytes less a four-block margin, for the filesystem that holds
        // targetDir.
        long availableSpace = getAvailableBytesInFileSystemAtGivenRoot(targetDir);
        // Example: with 8,000,000 bytes free on the filesystem, this is below the 10,485,760
        // threshold, so the download is stopped whatever requiredSpace is.
        if (availableSpace < mDownloadDataDirLowSpaceThreshold) {
            throw new Exception("space in the filesystem rooted at: " + targetDir
                    + " is below 10% availability. stopping this download.");
        }
        /*
         * if the target directory is the downloads data dir, its own size limit applies.
         */
        if (targetDir.equals(mDownloadDataDir)) {
            // For the cache dir, the quota left over replaces the filesystem figure, so the
            // tighter limit is what the final comparison checks.
            availableSpace = getAvailableBytesInDownloadsDataDir(mDownloadDataDir);
            if (availableSpace < mDownloadDataDirLowSpaceThreshold) {
                Log.w(TAG, "Downloads data dir: " + targetDir + " is running low on space. space "
                        + "available (in bytes): " + availableSpace);
            }
            if (availableSpace < requiredSpace) {
                availableSpace = getAvailableBytesInDownloadsDataDir(mDownloadDataDir);
            }
        }
        // Example: requiredSpace 50,000,000 against 40,000,000 available throws; with no exception
        // the caller may go on writing.
        if (availableSpace < requiredSpace) {
            throw new Exception("not enough free space in the filesystem rooted at: " + targetDir
                    + " and unable to free any more");
        }
    }

    /**
     * Returns number of bytes available on the filesystem rooted at the given File
     * 
     * @param root, Root of the Filesystem for which we want to find available bytes
     * @return
     */
    private long getAvailableBytesInFileSystemAtGivenRoot(File root) {
        // StatFs reads the numbers for the whole filesystem containing root, not for the directory
        // alone.
        StatFs statFs = new StatFs(root.getPath());

        // put a bit of margin (in case creating the file grows the system by a few blocks)
        long availableBlocks = (long) statFs.getAvailableBlocks() - 4;
        // getBlockSize() is int but availableBlocks is long, so the product is computed in long.
        // Example: 4096-byte blocks with 1,000 free give (1000 - 4) * 4096 = 4,079,616.
        return statFs.getBlockSize() * availableBlocks;
    }

    /**
     * Returns number of bytes available on the downloads data dir.
     */
    private long getAvailableBytesInDownloadsDataDir(File downloadDataDir) {
        long dbMapSize = 0;
        // Only direct entries are summed, with no recursion into subdirectories; a null listing
        // (for example, a missing dir) counts as 0 bytes used.
        File[] files = downloadDataDir.listFiles();
        if (files != null) {
            // count up the size of files in the downloads data directory
            for (File f : files) {
                dbMapSize += f.length();
            }
        }
        // Quota minus bytes in use. Example: 30 MB of files gives 104,857,600 - 31,457,280 =
        // 73,400,320; the result goes negative once the files exceed the quota.
        long bytesAvailable = (mMaxDownloadDataDirSize - dbMapSize);
        return bytesAvailable;
    }

    /**
     * Initialises (if necessary) and returns the StorageManager singleton.
     */
    public synchronized static StorageManager getInstance(Context context) {
        // Synchronized on the class, so concurrent first calls still build only one instance.
        if (sSingleton == null) {
            sSingleton = new StorageManager(context);
        }
        return sSingleton;
    }

    /**
     * Returns the running total after adding, so the caller can compare it with the threshold
     * without a second locked read.
     */
    private synchronized int incrementBytesDownloadedSinceLastCheckOnSpace(long bytes) {
        mBytesDownloadedSinceLastCheckOnSpace += bytes;
        return mBytesDownloadedSinceLastCheckOnSpace;
    }

    private synchronized void resetBytesDownloadedSinceLastCheckOnSpace() {
        mBytesDownloadedSinceLastCheckOnSpace = 0;
    }

    // -----------------Methods That directly dealing with Downloads Data Dir ----

    /**
     * Get the directory containing downloads data files.
     * @return The directory For the files containing the data
     * for each download
     */ 
    public File getDownloadDataDirectory() {
        return mDownloadDataDir;
    }

    /**
     * Locates the destination for a file based on the given destination code.
     * 
     * @param destination, 0 for the external downloads directory, 1 for the downloads data dir
     * @param fullFileName, name of the file whose destination needs to be located
     * @return Returns the Full Path of destination folder of this file 
     * @throws Exception if the external downloads directory can't be created
     */
    File locateDestinationDirectory(String fullFileName, int destination, long fileSize) throws Exception {
    	
        // Only codes 0 and 1 yield a directory; any other code throws IllegalStateException.
        switch (destination) {
          case 0:
              // external storage
              File rootDir = mExternalStorageDir;
              // Plain string concatenation: the root path plus "/Download".
              File downloadDir = new File(rootDir.getPath() + DEFAULT_DL_SUBDIR);
              // mkdir creates only the last path element, so this throws if the external root
              // itself is missing.
              if (!downloadDir.isDirectory() && !downloadDir.mkdir()) {
                  throw new Exception("unable to create external downloads directory " + downloadDir.getPath());
              }
              return downloadDir;
          case 1:
        	  // Save to Cache.
              break;
          default:
              // Invalid value in the column.
              throw new IllegalStateException("unexpected value for destination: " + destination);
        }
        // Reached only from case 1.
        return mDownloadDataDir;
    }

    /**
     * Checks whether the filesystem is available and has enough space
     * to store the requested downloaded file
     * 
     * @param destination The destination of the file: 0 external, 1 cache, 2 file uri.
     * @param path, full path of the file, must not be null.
     * @param targetBytes, total size of the download.
     * @throws Exception if requested space is not available
     */
    void verifySpace(int destination, String path, long targetBytes) throws Exception {
        // Resets the counter before the null check, so a call that throws still restarts the 1 MB
        // throttle window.
        resetBytesDownloadedSinceLastCheckOnSpace();
        File baseFile = null;
        if (path == null) {
            throw new IllegalArgumentException("path can't be null");
        }
        // Destinations 0 and 1 use a fixed root; 2 infers the root from the path; any other code
        // leaves baseFile null.
        switch (destination) {
          case 0:
              baseFile = mExternalStorageDir;
              break;
          case 1:
              baseFile = mDownloadDataDir;
              break;
          case 2:
              // Checked before the cache dir, so a path under both prefixes counts as external.
              if (path.startsWith(mExternalStorageDir.getPath())) {
                  baseFile = mExternalStorageDir;
              } else if (path.startsWith(mDownloadDataDir.getPath())) {
                  baseFile = mDownloadDataDir;
              }
              break;
        }
        // Reached for an unknown destination code or a destination 2 path outside both roots.
        if (baseFile == null) {
            throw new IllegalStateException("invalid combination of destination: " + destination
                    + ", path: " + path);
        }
        // Passes the destination on so findSpace can require mounted media for codes 0 and 2.
        findSpace(baseFile, targetBytes, destination);
    }

    /**
     * Checks whether the filesystem is available and has enough space to store
     * the downloaded file
     *
     * @param destination The destination of the file: 0 external, 1 cache, 2 file uri.
     * @param path, full path of the file.
     * @param bytes, length of the downloaded chunk.
     * @throws Exception if requested space is not available
     */
    void verifySpaceBeforeWritingToFile(int destination, String path, long bytes) throws Exception {
        // Example: with 8,192-byte chunks, the total reaches 1,048,576 on the 128th call, so only
        // that call goes on to check space; the 127 before it return here.
        if (incrementBytesDownloadedSinceLastCheckOnSpace(bytes) <
                FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY) {
            return;
        }
        // verifySpace zeroes the counter, which starts the next 1 MB window.
        verifySpace(destination, path, bytes);
    }
}
