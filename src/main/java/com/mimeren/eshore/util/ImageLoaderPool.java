/*
 * A fixed pool of two daemon worker threads that run the image tasks.
 */
package com.mimeren.eshore.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The loader's worker threads, taking tasks from TaskQueue in priority order.
 */
class ImageLoaderPool extends ThreadPoolExecutor {

    ImageLoaderPool() {
        // Core and maximum are both 2, so at most two tasks run at once. Idle threads end after 30
        // seconds because core threads may time out, and new ones are made on demand.
        super(2, 2, 30, TimeUnit.SECONDS, new TaskQueue(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ImageLoader-" + RemoteImageLoader.nextId.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        allowCoreThreadTimeOut(true);
    }
}
