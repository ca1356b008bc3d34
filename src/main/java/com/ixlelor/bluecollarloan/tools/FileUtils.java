/*
 * Recursive file helpers: delete and clearCacheDir call each other to remove a tree depth-first,
 * and getDirSize sums file lengths over the same kind of walk.
 */
package com.ixlelor.bluecollarloan.tools;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file or a directory with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            // A null or missing path gives false; otherwise the result is whether the file itself
            // was deleted at the end.
            return false;
        }
        // Children go first because a non-empty directory cannot be deleted; for a plain file
        // listFiles gives null and nothing happens. Failed child deletions are not reported.
        clearCacheDir(file);
        return file.delete();
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    public static void clearCacheDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // An unreadable directory, where listFiles gives null, adds 0.
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }
}
