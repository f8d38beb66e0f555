/*
 * Opens the loader's disk cache on a worker thread, then wakes every thread blocked in the
 * loader's disk read or write methods.
 */
package com.mimeren.eshore.util;

import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

class DiskCacheInitTask extends PriorityTask {
    final RemoteImageLoader imageLoader;
    File cacheDir;

    DiskCacheInitTask(RemoteImageLoader imageLoader, File dir) {
        super(imageLoader);
        this.imageLoader = imageLoader;
        cacheDir = dir;
    }

    @Override
    int getPriority() {
        // -1 is lower than AppIconTask's 0 and 1, and TaskQueue takes lower values first.
        return -1; /* first loaded */
    }

    @Override
    public void run() {
        synchronized (imageLoader.diskCacheLock) {
            final File dir = cacheDir;

            // 10 MB when external storage is not mounted, 30 MB when it is.
            int diskCacheSize = 10 * 1024 * 1024; /* 10M */

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                diskCacheSize = 30 * 1024 * 1024; /* 30M */
            }

            try {
                // One value per entry. If opening throws, diskCache is left unassigned, and the
                // readers treat null as having no disk cache.
                imageLoader.diskCache = DiskLruCache.open(dir, 1, 1, diskCacheSize);

            } catch (IOException e) {
                Logger.info("RemoteImageLoader", e.toString());

            } catch (IllegalArgumentException e) {
                Logger.info("RemoteImageLoader", e.toString());
            }

            // Cleared and signalled even after a failure, because waiters loop on this flag and
            // would otherwise block forever.
            imageLoader.diskCacheInitializing = false;
            imageLoader.diskCacheLock.notifyAll();
        }
    }
}
