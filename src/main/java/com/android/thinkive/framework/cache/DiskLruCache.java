/*
 * Keeps each key as valueCount numbered files in one flat directory, with matching ".tmp" files
 * while an edit is open, and uses file modification times as the order of use. get opens and
 * touches every numbered file of a key. An Editor writes the ".tmp" files, and commit renames them
 * over the old ones and then trims the directory; flush only trims. No journal is kept, so every
 * size and eviction pass lists the directory again. The cache methods and commit hold the cache's
 * lock, but newOutputStream and abort do not.
 */
package com.android.thinkive.framework.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A size-bounded cache of files in one directory. Each key has valueCount files ("key.0",
 * "key.1", ...); an edit writes them to ".tmp" files that a commit moves into place. When the
 * directory grows past maxSize, the least recently used keys are removed.
 */
public final class DiskLruCache {

    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // Bad arguments are rejected before the disk is touched; an existing directory is reused
        // with whatever files it already holds.
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize <= 0 or valueCount <= 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    public File getDirectory() {
        return directory;
    }

    private File cleanFile(String key, int index) {
        // The key is used as the file name prefix unchanged, e.g. key "a" and index 1 give "a.1".
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    /**
     * Returns null unless all valueCount files exist. The caller owns the returned snapshot's
     * streams and must close them.
     */
    public synchronized Snapshot get(String key) throws IOException {
        InputStream[] ins = new InputStream[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File f = cleanFile(key, i);
            if (!f.exists()) {
                // Closes the streams opened for the earlier indices before giving up, so a partial
                // entry leaks no file handles.
                for (int j = 0; j < i; j++) {
                    ins[j].close();
                }
                return null;
            }
            // Touching the file makes a read count as recent use, which moves it later in
            // trimToSize's oldest-first order.
            f.setLastModified(System.currentTimeMillis());
            ins[i] = new FileInputStream(f);
        }
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) throws IOException {
        // Nothing stops two editors from being opened on the same key at once.
        return new Editor(key);
    }

    public synchronized void flush() throws IOException {
        trimToSize();
    }

    public synchronized boolean remove(String key) {
        boolean removed = false;
        // Returns true if at least one numbered file was deleted. Pending ".tmp" files are left in
        // place.
        for (int i = 0; i < valueCount; i++) {
            removed |= cleanFile(key, i).delete();
        }
        return removed;
    }

    public synchronized long size() {
        long size = 0;
        // Counts every top-level file, including ".tmp" files of open edits.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * Deletes single files, oldest first, until the total fits. For example, with maxSize 100 and
     * files a (40, oldest), b (50) and c (30), the total is 120, so a is deleted, leaving 80, and
     * the loop stops.
     */
    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<File> list = new ArrayList<File>(Arrays.asList(files));
        java.util.Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // size() lists the directory a second time to get the starting total.
        long size = size();
        for (File f : list) {
            if (size <= maxSize) {
                break;
            }
            // The size is reduced even if the delete fails, so one pass never loops on a file it
            // cannot remove.
            size -= f.length();
            f.delete();
        }
    }

    /** Deletes the cache directory and everything in it. */
    public synchronized void delete() throws IOException {
        // Only top-level files are removed; the directory itself is deleted only if it is then
        // empty.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        directory.delete();
    }

    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            // index must be below valueCount, or this throws ArrayIndexOutOfBoundsException.
            return ins[index];
        }

        public void close() {
            for (InputStream in : ins) {
                try {
                    // Closes every stream, and a failure on one does not stop the rest from
                    // closing.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws FileNotFoundException {
            // Only indices below valueCount are ever moved into place by commit.
            return new FileOutputStream(dirtyFile(key, index));
        }

        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                // An index with no ".tmp" file keeps its old committed file, so an edit may
                // replace only some values.
                for (int i = 0; i < valueCount; i++) {
                    File dirty = dirtyFile(key, i);
                    if (dirty.exists()) {
                        File clean = cleanFile(key, i);
                        // The old file is deleted first so that the rename never meets an existing
                        // target.
                        clean.delete();
                        if (!dirty.renameTo(clean)) {
                            throw new IOException("cannot commit " + clean);
                        }
                    }
                }
                // Trims under the same lock, so the new files count towards the limit at once.
                trimToSize();
            }
        }

        public void abort() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                // Removes only the ".tmp" files; values already committed are untouched.
                dirtyFile(key, i).delete();
            }
        }
    }
}
